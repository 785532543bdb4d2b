/*
 * A full-width dialog anchored to the bottom of the screen, with a close button and a skip button
 * that subclasses handle through two abstract hooks. Showing the dialog dims the owning activity's
 * window by setting its alpha and dim amount to 0.5. cancel sets both back to 1. A click on either
 * button first cancels the dialog, which restores the window, and then calls the matching hook.
 */
package com.zenvovex.yybs.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.TouchFeedbackListener;

public abstract class AlarmDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	
	protected abstract void onCloseClicked();
	protected abstract void onSkipClicked();
	public TextView closeButton;
	public TextView skipButton;

	public AlarmDialog(Activity context) {
		// The second argument is passed to Dialog as the theme resource id.
		super(context,R.drawable.dialog_styles);
		activity = context;
		setContentView(R.layout.alarm_dialog_layout);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		// Full width and content height, combined with bottom gravity, make the dialog span the
		// screen edge to edge at the bottom.
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		
		dialogWindow.setAttributes(lp);
					
		closeButton = (TextView)findViewById(R.id.closebutton);
		skipButton = (TextView)findViewById(R.id.tiaoguobutton);
		closeButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
 
		closeButton.setOnTouchListener(new TouchFeedbackListener(closeButton));
		skipButton.setOnTouchListener(new TouchFeedbackListener(skipButton));
		
		// Touches outside do not close the dialog. Cancel still happens through the buttons, or
		// through the back key, which Dialog routes to cancel.
		this.setCanceledOnTouchOutside(false);  
	}

	private void dimWindow(){
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = 0.5f;
		params.dimAmount = 0.5f;
		activity.getWindow().setAttributes(params);
	}
	
	private void restoreWindow(){
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = 1f;
		params.dimAmount = 1f;
		activity.getWindow().setAttributes(params);
	}
	
	@Override
	public void cancel() {
		super.cancel();
		// Only the cancel path restores the activity window; dismiss is not overridden here.
		restoreWindow();
	}

	@Override
	public void onClick(View v) {
		// The dialog is cancelled first, so the window is back at full opacity before either hook
		// runs.
		cancel();
		if(v.getId() == R.id.closebutton){
			onCloseClicked();
		}
		if(v.getId() == R.id.tiaoguobutton){
			onSkipClicked();
		}
	}
	
	@Override
	public void show() {
		super.show();
		// The activity window is dimmed after the dialog is shown, and it stays dim until cancel
		// restores it.
		dimWindow();
	}
}
