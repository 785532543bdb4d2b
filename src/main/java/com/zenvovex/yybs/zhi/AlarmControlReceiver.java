/*
 * Handles the notification broadcast whose action is "tongzhilan_tiaoguo". It vibrates for 200 ms
 * only when the application's jingyin mode is 0, and it always forces a notification refresh
 * afterwards.
 */
package com.zenvovex.yybs.zhi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.zenvovex.yybs.CustomApplication;

public class AlarmControlReceiver extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action=intent.getAction();
		if(action!=null&&action.equals("tongzhilan_tiaoguo"))
		{
			//模式为0时振动提示
			if(CustomApplication.instance.getJingyinMode()==0)
			{
				Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
			}		
			
			// This runs whatever the mode is, so a silent mode still gets the refreshed
			// notification.
			CustomApplication.instance.refreshNotification(true);
		}
	}
}
