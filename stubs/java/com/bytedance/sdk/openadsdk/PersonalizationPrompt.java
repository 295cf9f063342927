// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk), which Maven Central does not serve.
package com.bytedance.sdk.openadsdk;

/**
 * The "why am I seeing this ad" entry of the dislike list.
 */
public class PersonalizationPrompt {

    private final String name;

    public PersonalizationPrompt(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
