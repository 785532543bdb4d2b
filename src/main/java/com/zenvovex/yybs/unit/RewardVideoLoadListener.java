/*
 * Load callbacks for the rewarded video requested by RewardDialog. When the video is cached, it
 * closes the loading dialog, stores the ad in AdHelper.rewardVideoAd, attaches
 * RewardInteractionListener and shows the ad on the reward activity. On a load error, VIP users
 * just see the loading dialog close. Others get startCountdown with 15 and LoadErrorClickListener,
 * which later toasts and calls onFinish.
 */
package com.zenvovex.yybs.unit;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zenvovex.yybs.LoadingDialog;

class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {
    final RewardDialog dialog;
    final LoadingDialog loadingDialog;
    RewardVideoLoadListener(RewardDialog dialog, LoadingDialog loadingDialog){
        this.dialog=dialog;
        this.loadingDialog=loadingDialog;
    }
    @Override
    public void onError(int code, String message) {
        LoadErrorClickListener onTimeout=new LoadErrorClickListener(this);
        if (dialog.isVip) {
            loadingDialog.cancel();
        }
        else if (!AdHelper.isNetworkAvailable(dialog.rewardActivity)) {
            loadingDialog.startCountdown(onTimeout, 15);
        } else {
            loadingDialog.startCountdown(onTimeout, 15);
        }
    }

    //视频资源缓存到本地后的回调
    @Override
    public void onRewardVideoCached() {

    }

    //视频广告素材加载完成
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {

    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
        loadingDialog.cancel();
        AdHelper.rewardVideoAd = ad;
        AdHelper.rewardVideoAd.setRewardAdInteractionListener(new RewardInteractionListener(this));

        AdHelper.rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });

        //展示广告
        AdHelper.rewardVideoAd.showRewardVideoAd(dialog.rewardActivity);
    }

}
