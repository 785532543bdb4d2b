/*
 * Turns activity start and stop callbacks into app-level foreground and background events for one
 * listener. register stores the listener and hooks the callbacks into the Application, and the
 * start counter then decides when each event fires.
 */
package com.zenvovex.yybs.tool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForegroundWatcher {
	public interface ForegroundListener {
		public void onForeground();

		public void onBackground();
	}

	private ForegroundListener listener;

	public void register(Application application, ForegroundListener listener) {
		this.listener = listener;
		application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		// Counts activities that have started but not yet stopped: going from 0 to 1 fires
		// onForeground, and going from 1 to 0 fires onBackground. Between two activities the new
		// one starts before the old one stops, so the count goes 1, 2, 1 and nothing fires.
		private int startCount = 0;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			startCount++;
			if (startCount == 1 && listener != null)
				listener.onForeground();
		}

		@Override
		public void onActivityStopped(Activity activity) {
			startCount--;
			if (startCount == 0 && listener != null)
				listener.onBackground();
		}
	};
}
