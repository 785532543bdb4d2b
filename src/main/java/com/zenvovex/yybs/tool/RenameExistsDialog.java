/*
 * Tip dialog shown when a rename target already exists; OK does nothing further.
 */
package com.zenvovex.yybs.tool;

import android.app.Activity;

class RenameExistsDialog extends TipDialog {
    RenameExistsDialog(RenameDialog renameDialog, Activity activity, String title, String message) {
        super(activity, title, message);
    }

    @Override
    protected void onOkClicked() {

    }
}
