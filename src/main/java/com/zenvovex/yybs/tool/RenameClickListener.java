/*
 * Opens a RenameDialog for a row, titled with R.string.rename and prefilled with the holder's file
 * name as read at click time.
 */
package com.zenvovex.yybs.tool;

import android.view.View;

import com.dsocial.dzpq.all.R;

class RenameClickListener implements View.OnClickListener {
    final RowHolder holder;
    final FileListAdapter adapter;

    RenameClickListener(FileListAdapter fileListAdapter, RowHolder holder) {
        this.adapter = fileListAdapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String title = adapter.activity.getResources().getString(R.string.rename);
        new RenameDialog(this, adapter.activity, title, holder.fileName).show();
    }
}
