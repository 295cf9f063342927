// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk), which Maven Central does not serve.
package com.bytedance.sdk.openadsdk;

/**
 * One "not interested" reason.
 */
public class FilterWord {

    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
