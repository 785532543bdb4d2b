/*
 * A tip dialog whose OK button deletes the stored VIP time-id file and then opens LoginActivity,
 * so the user can bind an account again.
 */
package com.zenvovex.yybs.zhi;

import android.app.Activity;
import android.content.Intent;

import com.zenvovex.yybs.tool.TipDialog;

class RelogDialog extends TipDialog {

    final AuthResultHandler resultHandler;

    RelogDialog(AuthResultHandler resultHandler, Activity activity, String title, String msg) {
        super(activity, title, msg);
        this.resultHandler = resultHandler;
    }

    @Override
    protected void onOkClicked() {
        VipAuthManager.getTimeIdFile().delete();
        Intent intent = new Intent(resultHandler.activity, LoginActivity.class);
        resultHandler.activity.startActivity(intent);
    }
}
