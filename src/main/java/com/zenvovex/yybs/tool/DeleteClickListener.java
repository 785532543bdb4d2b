/*
 * Handles a row's delete-button click. It builds a prompt from R.string.quedingyaoshanchu, the
 * holder's current file name and R.string.mawen, then shows a DeleteConfirmDialog that does the
 * deletion.
 */
package com.zenvovex.yybs.tool;

import android.view.View;

import com.dsocial.dzpq.all.R;

class DeleteClickListener implements View.OnClickListener {
    final RowHolder holder;
    final FileListAdapter adapter;

    DeleteClickListener(FileListAdapter fileListAdapter, RowHolder holder) {
        this.adapter = fileListAdapter;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        String title = adapter.activity.getResources().getString(R.string.tishi);
        String msg = v.getContext().getResources().getString(R.string.quedingyaoshanchu)
                + holder.fileName
                + v.getContext().getResources().getString(R.string.mawen);

        new DeleteConfirmDialog(this, adapter.activity, title, msg).show();
    }
}
