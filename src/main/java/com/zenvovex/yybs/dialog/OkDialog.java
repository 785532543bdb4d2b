/*
 * A dialog with a single OK button that sizes itself to 250 x 100 dp in the screen centre and dims
 * its owning activity while shown. show dims the activity window. cancel is reached through the OK
 * button or the back key; it restores the window and then runs the subclass's onOk.
 */
package com.zenvovex.yybs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.TouchFeedbackListener;

/**
 * 带确定按钮的对话框，显示时调暗所在的Activity
 * 
 */
public abstract class OkDialog extends Dialog implements android.view.View.OnClickListener{
	private Activity activity;
	public TextView okButton;

	private static int dialogWidth = 250, dialogHeight = 100;

	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public OkDialog(Activity activity) {
		super(activity, R.drawable.dialog_styles);
		this.activity = activity;
		setContentView(R.layout.play_dialog_layout);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		float density = getDensity(activity);
		// Example: at density 2.0 the window is 500 x 200 px; the int cast drops any fraction.
		layoutParams.width = (int) (dialogWidth * density);
		layoutParams.height = (int) (dialogHeight * density);
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);	
		okButton = (TextView) findViewById(R.id.okbutton);
		okButton.setOnTouchListener(new TouchFeedbackListener(okButton));		
		okButton.setOnClickListener(this);
		
		// Touches outside do nothing, so only the button or the back key closes it.
		setCanceledOnTouchOutside(false);

	}
	
	private void dimWindow(){
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = 0.5f;
		params.dimAmount = 0.5f;
		activity.getWindow().setAttributes(params);	
	}
	
	private void undimWindow(){
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = 1.0f;
		params.dimAmount = 1.0f;
		activity.getWindow().setAttributes(params);		
	}
	
	/**
	 * Dialog also calls cancel on a back press, so onOk runs then too, not only on a button click.
	 */
	@Override
	public void cancel() {
		super.cancel();
		undimWindow();
		onOk();
	}

	@Override
	public void onClick(View v) {
		// cancel() runs onOk(), so the OK action runs once.
		cancel();		
	}


	protected abstract void onOk();

	@Override
	public void show() {
		super.show();
		dimWindow();
	}

}
