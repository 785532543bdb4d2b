/*
 * Lets components register ads and destroy listeners with their activity, and check microphone
 * permission.
 */
package com.zenvovex.yybs.unit;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public interface AdHost {
    void addDestroyable(Destroyable listener);
    void addAd(TTNativeExpressAd ad);
    boolean checkRecordAudioPermission();
}
