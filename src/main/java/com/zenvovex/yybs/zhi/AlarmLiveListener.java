/*
 * Base activity that gives subclasses a spinner progress dialog they can show and hide from any
 * thread. onCreate builds a Handler that reads arg1 of each message: 101 replaces any open dialog
 * with a new one and 102 cancels it. showProgress and hideProgress only post those messages, so
 * they need onCreate to have run first; before that handler is null. Permission results for
 * request code 1024 are also routed through here.
 */
package com.zenvovex.yybs.zhi;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.dsocial.dzpq.all.R;

public abstract class AlarmLiveListener extends FragmentActivity
{
	/**
	 * Holds at most one dialog; each show replaces it, and only a 102 message closes it.
	 */
	private ProgressDialog progressDialog;
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1024)
		{
			allPermissionsGranted(grantResults);
		}	
	}
	
	 /**
	  * Returns false on the first denied entry. An empty array gives true.
	  */
	 private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }	
	
	protected Handler handler;//用于显示和关闭进度对话框

	/**
	 * Messages are queued in order, so a show followed by a hide always ends with the dialog
	 * closed.
	 */
	public void hideProgress()
	{
		Message msg=new Message();
		msg.arg1=102;
		handler.sendMessage(msg);
	}
	
	public void showProgress()
	{
		Message msg=new Message();
		msg.arg1=101;
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		handler=new Handler(new Handler.Callback()
				{

					@Override
					public boolean handleMessage(Message msg)
					{
						int msgid=msg.arg1;
						if(msgid==101)//正在加载中
						{
							// Cancelling the old dialog first keeps repeated show calls from
							// stacking several dialogs.
							if(progressDialog != null)
								progressDialog.cancel();
										
							progressDialog = new ProgressDialog(AlarmLiveListener.this)
							{					
								@Override
								public void onBackPressed()
								{
									super.onBackPressed();
								}
							};
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setMessage(getResources().getString(R.string.jiaoyanzhong));
							progressDialog.setIndeterminate(true);
							// Not cancelable, so back and outside taps leave it open until
							// hideProgress is called.
							progressDialog.setCancelable(false);

							progressDialog.show();
						}
						// A 102 message that arrives before any show does nothing, because of the
						// null check.
						if(msgid==102&&progressDialog!=null)
						{
							progressDialog.cancel();
						}
						return false;
					}
					
		});
	}
	
	
}
