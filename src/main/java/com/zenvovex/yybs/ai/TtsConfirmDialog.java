/*
 * Asks the user to confirm speech synthesis. Confirming passes through AdHelper.requestDonate with
 * a TtsFinishCallback, whose onFinish starts the download thread using this dialog's text and
 * filePath. Cancelling does nothing.
 */
package com.zenvovex.yybs.ai;

import android.app.Activity;

import com.zenvovex.yybs.tool.ConfirmDialog;
import com.zenvovex.yybs.unit.AdHelper;

class TtsConfirmDialog extends ConfirmDialog {
    final OnTTSListener listener;
    final String text;
    final String filePath;

    TtsConfirmDialog(Activity context, String title, String message,
                             OnTTSListener listener, String text, String filePath) {
        super(context, title, message);
        this.listener = listener;
        this.text = text;
        this.filePath = filePath;
    }

    @Override
    protected void onOkClicked() {
        AdHelper.requestDonate(listener, new TtsFinishCallback(this));
    }

    @Override
    protected void onCancelClicked() {

    }
}
