/*
 * Playback callbacks for the shown rewarded video. Closing the ad or a playback error ends the
 * flow through the dialog's Finishable. A reward verification shows a thank-you toast, worded by
 * VIP status, and restarts the reward cooldown.
 */
package com.zenvovex.yybs.unit;

import android.os.Bundle;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
    final RewardVideoLoadListener loadListener;
    RewardInteractionListener(RewardVideoLoadListener loadListener){
        this.loadListener=loadListener;
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdVideoBarClick() {
    }

    @Override
    public void onAdClose() {
        // onFinish here runs whether or not a reward was verified.
        loadListener.dialog.finishable.onFinish();
    }

    //视频播放完成回调
    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onVideoError() {
        Toast.makeText(loadListener.dialog.rewardActivity, "播放异常", Toast.LENGTH_SHORT).show();
        loadListener.dialog.finishable.onFinish();
    }

    //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {

        if (loadListener.dialog.isVip) {
            Toast.makeText(loadListener.dialog.rewardActivity, "非常感谢您的打赏", Toast.LENGTH_LONG).show();

        }
        else{
            Toast.makeText(loadListener.dialog.rewardActivity, "感谢您的打赏，可以使用VIP专业版全部高级功能了", Toast.LENGTH_LONG).show();

        }

        // Saved whatever rewardVerify says, so any verification callback starts the two-minute
        // cooldown that showDonate checks.
        AdHelper.saveRewardTime();
    }

    @Override
    public void onSkippedVideo() {
    }

    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

    }
}
