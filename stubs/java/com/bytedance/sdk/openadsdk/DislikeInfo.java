// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk), which Maven Central does not serve.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * What an ad offers for "not interested": the reasons and the "why this ad" prompt.
 */
public interface DislikeInfo {

    List<FilterWord> getFilterWords();

    PersonalizationPrompt getPersonalizationPrompt();
}
