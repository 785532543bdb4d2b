package com.zenvovex.yybs.tool;

import android.app.Activity;

import com.zenvovex.yybs.CustomApplication;

import java.io.File;

/**
 * Deletes the file, then removes the row by index from files and by path from fileInfoMap, and
 * keeps the check mark on the row it was on.
 */
class DeleteConfirmDialog extends ConfirmDialog {
    final DeleteClickListener listener;
    DeleteConfirmDialog(DeleteClickListener listener, Activity activity, String title, String msg) {
        super(activity, title, msg);
        this.listener = listener;
    }

    @Override
    protected void onOkClicked() {
        // The path prefix is checked again here, so rows outside the record directory are never
        // touched.
        if (listener.holder.path.startsWith(CustomApplication.getRecordDir())) {
            File f = new File(listener.holder.path);
            f.delete();
            listener.adapter.files.remove(listener.holder.index);
            listener.adapter.fileInfoMap.remove(listener.holder.path);
            // The check mark stays on the chosen file: it goes with a deleted row and moves up with
            // the rows below it.
            int selected = listener.adapter.selectedIndex;
            if (selected >= listener.holder.index)
                listener.adapter.setSelectedIndex(selected == listener.holder.index ? -1 : selected - 1);

            listener.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCancelClicked() {

    }
}
