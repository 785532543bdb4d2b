/*
 * Bottom-anchored, full-width confirmation dialog whose delete button hands control to the
 * subclass's onDelete. Showing it makes the owning activity's window half transparent, and
 * cancelling puts that window back to full opacity. A click on the delete button cancels first, so
 * the owner is restored before onDelete runs.
 */
package com.zenvovex.yybs.tool;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;

public abstract class DeleteDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Kept so the dimming helpers change the attributes of the activity's window, not the dialog's
	 * own.
	 */
	private Activity owner;
	
	public TextView deleteButton;
	
	public DeleteDialog(Activity owner) {
		super(owner, R.drawable.dialog_styles);
		this.owner = owner;
		setContentView(R.layout.delete_dialog_layout);
		// 设置dialog底端显示
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);

		deleteButton = (TextView) findViewById(R.id.deletebutton);
		deleteButton.setOnClickListener(this);
		deleteButton.setOnTouchListener(new TouchFeedbackListener(deleteButton));
		setCanceledOnTouchOutside(false);// 截获点击区域外的事件
	}
	
	private void applyDimming() {
		android.view.WindowManager.LayoutParams lp = owner.getWindow().getAttributes();
		lp.alpha = 0.5f;
		lp.dimAmount = 0.5f;
		owner.getWindow().setAttributes(lp);
	}
	private void removeDimming() {
		android.view.WindowManager.LayoutParams lp = owner.getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		owner.getWindow().setAttributes(lp);
	}
	
	@Override
	public void cancel() {
		super.cancel();
		removeDimming();
	}

	@Override
	public void onClick(View v) {
		// Cancelling before the id check means any view routed here closes the dialog, but only
		// the delete button triggers onDelete.
		DeleteDialog.this.cancel();
		if (v.getId() == R.id.deletebutton) {
			onDelete();
		}
	}
	
	@Override
	public void show() {
		super.show();
		applyDimming();
	}

	protected abstract void onDelete();
}
