/*
 * A tip dialog that, when its OK button is pressed, starts an AuthLoginWorker thread so the
 * account re-authorization runs off the UI thread.
 */
package com.zenvovex.yybs.zhi;

import android.app.Activity;

import com.zenvovex.yybs.tool.TipDialog;

class AuthLoginDialog extends TipDialog {

    final AuthResultHandler resultHandler;

    AuthLoginDialog(AuthResultHandler resultHandler, Activity activity, String title, String msg) {
        super(activity, title, msg);
        this.resultHandler = resultHandler;
    }

    @Override
    protected void onOkClicked() {
        Thread thread = new AuthLoginWorker(this);
        thread.start();
    }
}
