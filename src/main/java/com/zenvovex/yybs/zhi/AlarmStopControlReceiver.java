/*
 * Handles the notification broadcast with action "tongzhilan_stop". It stops the application's
 * play thread first and only then asks for a notification refresh, passing true for both flags.
 */
package com.zenvovex.yybs.zhi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvovex.yybs.CustomApplication;

public class AlarmStopControlReceiver extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action=intent.getAction();
		if(action!=null&&action.equals("tongzhilan_stop"))
		{
			CustomApplication app=CustomApplication.instance;
			app.stopPlayThread();
			app.refreshNotificationIfNeeded(true,true);
		}
	}
}
