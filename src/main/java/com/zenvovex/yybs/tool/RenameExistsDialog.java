package com.zenvovex.yybs.tool;

import android.app.Activity;

/**
 * Tells the user the chosen name is taken. OK only dismisses it.
 */
class RenameExistsDialog extends TipDialog {
    RenameExistsDialog(RenameDialog renameDialog, Activity activity, String tishi, String yicunzai) {
        super(activity, tishi, yicunzai);
    }

    @Override
    protected void onOkClicked() {

    }
}
