/*
 * Update prompt built by VersionCheckHandler. OK opens info[1], the download URL from the fetched
 * payload, through AdHelper.openUrl; cancel does nothing.
 */
package com.zenvovex.yybs.unit;

import android.app.Activity;

import com.zenvovex.yybs.tool.ConfirmDialog;

class UpdateDialog extends ConfirmDialog {
    final VersionCheckHandler handler;
    final String []info;
    UpdateDialog(VersionCheckHandler handler,Activity activity, String title, String msg,String []info) {
        super(activity, title, msg);
        this.info=info;
        this.handler=handler;
    }

    @Override
    protected void onOkClicked() {
        handler.helper.openUrl(handler.activity,info[1]);
    }

    @Override
    protected void onCancelClicked() {

    }
}
