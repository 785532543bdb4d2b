/*
 * Follows the phone call state so that alarm playback stops during a call. A ringing or active
 * call sets CustomApplication.playBlocked and stops the play thread, and an idle state clears the
 * flag again. Outgoing-call broadcasts are ignored, a null TelephonyManager does nothing, and any
 * error thrown is swallowed.
 */
package com.zenvovex.yybs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneStateAlarmreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// 不响应去电广播
			return;
		}
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephony != null) {
				switch(telephony.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:
					// 通话结束，允许播放
					CustomApplication.playBlocked = false;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// 停止播放
					CustomApplication.playBlocked = true;
					CustomApplication.instance.stopPlayThread();
					break;
				}
			}
		} catch (Throwable e) {
		}
	}

}
