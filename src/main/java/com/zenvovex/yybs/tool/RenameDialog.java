package com.zenvovex.yybs.tool;

import android.app.Activity;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;

import java.io.File;
import java.util.Map;

/**
 * Renames a file inside the record directory and updates its row in place.
 */
class RenameDialog extends InputDialog {
    final RenameClickListener listener;

    RenameDialog(RenameClickListener listener, Activity activity, String title, String default_text) {
        super(activity, title, default_text);
        this.listener = listener;
    }

    @Override
    protected void onOkClicked() {
        String newname = getInput();
        // Trims the input, then removes CR and LF, so a pasted multi-line name becomes one line.
        newname = newname.trim();
        newname = newname.replaceAll("\n", "");
        newname = newname.replaceAll("\r", "");
        File f = new File(CustomApplication.getRecordDir() + newname);
        // Keeping the current name passes this check, so only a clash with another file is
        // refused.
        if (f.exists() && (!newname.equals(listener.holder.label))) {
            new RenameExistsDialog(this, listener.adapter.activity, listener.adapter.activity.getResources().getString(R.string.tishi), listener.adapter.activity.getResources().getString(R.string.yicunzai)).show();
        } else if (!newname.isEmpty()) {
            if (listener.holder.tag.startsWith(CustomApplication.getRecordDir())) {
                // The row keeps its old name when the file cannot be moved.
                File oldf = new File(listener.holder.tag);
                if (!oldf.renameTo(f))
                    return;
                Map<String, Object> item = listener.adapter.files.get(listener.holder.index);
                item.put("pathname", f.getAbsolutePath());
                item.put("filename", newname);

                // The picker's map and choice follow the file, as both are keyed by its path.
                listener.adapter.fileInfoMap.put(f.getAbsolutePath(), listener.adapter.fileInfoMap.remove(listener.holder.tag));
                MusicSelectCUSActivity picker = (MusicSelectCUSActivity) listener.adapter.activity;
                if (listener.holder.tag.equals(picker.selectedPath))
                    picker.selectedPath = f.getAbsolutePath();
                listener.holder.titleView.setText(newname);
                listener.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelClicked() {

    }
}
