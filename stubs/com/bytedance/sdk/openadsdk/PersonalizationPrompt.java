// Ad SDK stand-in.
package com.bytedance.sdk.openadsdk;

public interface PersonalizationPrompt {
    String getName();
}
