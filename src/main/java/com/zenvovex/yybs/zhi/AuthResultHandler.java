/*
 * Receives messages on the thread whose Looper it was created on and turns them into dialogs: arg1
 * 0 asks the user to log in again, arg1 1 reports a rejected account; the dialogs read activity
 * and listener back through this object.
 */
package com.zenvovex.yybs.zhi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 授权结果处理对象
 */
class AuthResultHandler extends Handler {

    final Activity activity;
    final AlarmLiveListener listener;

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so this must be
     * constructed on a thread that has one.
     */
    AuthResultHandler(Activity activity, AlarmLiveListener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.arg1 == 0) {
            // 命令线程切换到主线程，才能显示对话框
            AuthLoginDialog dialog = new AuthLoginDialog(this, activity, "授权登录", "用户长时间未登陆，请重新授权登录VIP账号");
            dialog.show();
        }else if(msg.arg1 == 1) {
            RelogDialog dialog = new RelogDialog(this, activity, "授权异常", "当前账号未购买VIP服务，请打开升级支付页面，点击支付免费绑定已购买的账号，或用新账号购买。");
            dialog.show();
        }
    }

}
