/*
 * Renames a recorded file to the text typed in the dialog. A name already taken by a different
 * existing file brings up RenameExistsDialog, and empty input does nothing. After a successful
 * File.renameTo, the row map, the fileInfoMap key and the picker's selectedPath all move to the
 * new path before the list redraws.
 */
package com.zenvovex.yybs.tool;

import android.app.Activity;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;

import java.io.File;
import java.util.Map;

class RenameDialog extends InputDialog {
    final RenameClickListener listener;

    RenameDialog(RenameClickListener listener, Activity activity, String title, String defaultText) {
        super(activity, title, defaultText);
        this.listener = listener;
    }

    @Override
    protected void onOkClicked() {
        String newName = getInput();
        newName = newName.trim();
        // Trimming runs first, and then inner line breaks are removed: " a\nb.wav " becomes
        // "ab.wav".
        newName = newName.replaceAll("\n", "");
        newName = newName.replaceAll("\r", "");
        File newFile = new File(CustomApplication.getRecordDir() + newName);
        // Re-entering the row's own name is not a clash. It falls through to a rename onto the
        // same path.
        if (newFile.exists() && (!newName.equals(listener.holder.fileName))) {
            new RenameExistsDialog(this, listener.adapter.activity, listener.adapter.activity.getResources().getString(R.string.tishi), listener.adapter.activity.getResources().getString(R.string.yicunzai)).show();
        } else if (!newName.isEmpty()) {
            if (listener.holder.path.startsWith(CustomApplication.getRecordDir())) {
                // The row keeps its old name when the file cannot be moved.
                File oldFile = new File(listener.holder.path);
                if (!oldFile.renameTo(newFile))
                    return;
                Map<String, Object> item = listener.adapter.files.get(listener.holder.index);
                item.put("pathname", newFile.getAbsolutePath());
                item.put("filename", newName);

                // The picker's map and choice follow the file, as both are keyed by its path.
                listener.adapter.fileInfoMap.put(newFile.getAbsolutePath(), listener.adapter.fileInfoMap.remove(listener.holder.path));
                // The adapter's activity must be a MusicSelectCUSActivity, or this cast throws
                // ClassCastException.
                MusicSelectCUSActivity picker = (MusicSelectCUSActivity) listener.adapter.activity;
                if (listener.holder.path.equals(picker.selectedPath))
                    picker.selectedPath = newFile.getAbsolutePath();
                listener.holder.titleView.setText(newName);
                listener.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelClicked() {

    }
}
