/*
 * Handles the timed broadcasts whose action starts with a fixed prefix. Each one either starts
 * AtTimePlayService with a repeat flag, or plays one file directly and then calls refreshAlarm.
 */
package com.zenvovex.yybs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class PowerAlarmreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Matches on the action prefix. The suffix is logged, so
		// "com.zenvovex.yybs.powerattimeaction7" logs "attime7".
		if(intent.getAction().startsWith("com.zenvovex.yybs.powerattimeaction")) {
			
			CustomApplication.appendLog("attime" + intent.getAction().replaceAll("com.zenvovex.yybs.powerattimeaction", ""));
			
			boolean playOnTime = intent.getBooleanExtra("mohu", false);
			String file = intent.getStringExtra("file");
			int type = intent.getIntExtra("type", 0);
			
	        // A missing mohu extra counts as false and goes to the service, and type 4 always
	        // does; a missing type defaults to 0.
	        if(!playOnTime || type == 4) {
				// 拉起闹铃服务
				Intent serviceIntent = new Intent(context, AtTimePlayService.class);
		        serviceIntent.putExtra("repeat", true);
				context.startService(serviceIntent);
	        } else {
				// A null file plays nothing but still reaches refreshAlarm, as do types other than
				// 2, 3 and 5. Type 2 passes only the file's name, not its path.
				if(file != null) {
					if(type == 2) {
						CustomApplication.instance.playZhengdianFile(context, new File(file).getName());
					} else if(type == 3) {
						CustomApplication.instance.playCustomAlarm(context, new File(file));
					} else if(type == 5) {
						CustomApplication.instance.playRili(context, new File(file));
					}
				}
				
				CustomApplication.instance.refreshAlarm();
			}
		}
	}

}
