package com.zenvovex.yybs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on, screen off and unlock through a receiver registered at runtime. start must
 * get a non-null listener; setCallback registers at once. registered is true while a receiver is
 * registered.
 */
public class ScreenStateMonitor {
	private Context context;
	private ScreenReceiver receiver;
	private ScreenStateListener listener ;
	public boolean registered = false;
	public boolean stopOnTrigger;

	public ScreenStateMonitor(Context context) {
		this.context = context;
	}

	public interface ScreenStateListener {// 返回给调用者屏幕状态信息
		public void onScreenOn();

		public void onScreenOff();

		public void onUserPresent();
	}

	public interface Callback {
		void onTriggered();

		void onStopRequested();

		void onCancelled();
	}

	private void register() {
		if (context != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			// ACTION_SCREEN_ON and ACTION_SCREEN_OFF are only delivered to receivers registered at
			// runtime, which is why they are not declared in a manifest.
			context.registerReceiver(receiver, filter);
			registered = true;
		}
	}

	private void unregister() {
		// unregisterReceiver throws for a receiver that is not registered; every Throwable is
		// swallowed, so stop can be called more than once or before start.
		try {
			if (context != null && receiver != null) {
				context.unregisterReceiver(receiver);
			}
			registered = false;
		} catch (Throwable t) {
		}
	}

	public void stop() {
		unregister();
	}

	/**
	 * Call stop before each new start: every start makes a new receiver, and stop only unregisters
	 * the latest one.
	 */
	public void start(ScreenStateListener listener) { 
		receiver = new ScreenReceiver();
		this.listener = listener;
		register();
	}

	/**
	 * Starts at once: screen on calls onTriggered, screen off (the power key) onStopRequested and
	 * unlock onCancelled.
	 */
	public void setCallback(final Callback callback) {
		start(new ScreenStateListener() {
			public void onScreenOn() {
				callback.onTriggered();
			}

			public void onScreenOff() {
				callback.onStopRequested();
			}

			public void onUserPresent() {
				callback.onCancelled();
			}
		});
	}

	private class ScreenReceiver extends BroadcastReceiver {

		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();

			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				listener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
				listener.onUserPresent();
			}
		}
	}
}
