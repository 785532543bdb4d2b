/*
 * Confirmation dialog that starts the rewarded video. On OK it shows a loading dialog and requests
 * a reward ad through the application's shared ad native, and RewardVideoLoadListener takes over
 * from there. It carries the activity, Finishable and VIP flag that the later listeners read.
 */
package com.zenvovex.yybs.unit;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.LoadingDialog;
import com.zenvovex.yybs.tool.ConfirmDialog;

class RewardDialog extends ConfirmDialog {
    final Activity rewardActivity;
    final Finishable finishable;
    final boolean isVip;
    RewardDialog(Activity activity, String title, String msg, Activity adActivity, Finishable finishable, boolean isVip) {
        super(activity,title,msg);
        this.rewardActivity=adActivity;
        this.finishable=finishable;
        this.isVip=isVip;
    }
    @Override
    protected void onOkClicked() {
        final LoadingDialog progressDialog=new LoadingDialog(rewardActivity);
        // Cannot be dismissed by the user; RewardVideoLoadListener cancels it, either when the ad
        // is cached or on an error for VIP users.
        progressDialog.setCancelable(false);
        progressDialog.show();

        //创建激励视频广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdHelper.getRewardVideoCodeId())
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("") // 用户id
                .setOrientation(1) //期望视频的播放方向
                .setMediaExtra("") //用户透传的信息
                .build();
        //请求广告
        CustomApplication.instance.getAdNative().loadRewardVideoAd(adSlot, new RewardVideoLoadListener(this,progressDialog));

    }

    @Override
    protected void onCancelClicked() {

    }
}
