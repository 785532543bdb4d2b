package com.zenvovex.yybs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;

import com.dsocial.dzpq.all.R;

/**
 * Spinner dialog. startCountdown can cancel it after a number of seconds and then call the
 * listener with (null, 0), unless it was dismissed before then.
 */
public class LoadingDialog extends Dialog{

	DialogInterface.OnClickListener timeoutListener;
	volatile boolean countingDown = false;
	Handler timeoutHandler;
	
	public LoadingDialog(Context context) {
		super(context,R.style.CustomProgressDialog);
		setContentView(R.layout.view_progress);
		getWindow().getAttributes().gravity= Gravity.CENTER;
		// A Handler made without a Looper binds to the constructing thread's looper, so the dialog
		// must be built on a looper thread, and handleMessage runs there.
		timeoutHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) { 
				// A dialog dismissed before the wait ends has finished its work: no timeout.
				if(!isShowing())
					return;
				cancel();
				timeoutListener.onClick(null, 0);
			}
		};
	}
	
	/**
	 * The listener is replaced on every call, but a timer starts only when the dialog is showing
	 * and none is running. The wait is seconds * 1000 ms.
	 */
	public void startCountdown(final DialogInterface.OnClickListener onCancel, final int seconds)
	{
		timeoutListener = onCancel;
		if(!isShowing())
			return;
		if(countingDown)
			return ;
		countingDown = true;
		new Thread()
		{
			@Override
			public void run() {
				try
				{
					Thread.sleep(seconds * 1000);
					timeoutHandler.sendMessage(new Message());
					countingDown = false;
				}catch (Exception e) {
				}
			};
		}.start();
	}
	
	/**
	 * Restarts the frame animation on every focus change; the view's background must be an
	 * AnimationDrawable.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		//通过ImageView对象拿到背景显示的AnimationDrawable
		AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
		frameAnimation.start();
	}
}
