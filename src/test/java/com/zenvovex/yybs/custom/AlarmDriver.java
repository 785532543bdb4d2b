package com.zenvovex.yybs.custom;

import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.widget.ListView;
import java.io.File;
import java.util.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import com.zenvovex.yybs.*;

/**
 * Plays the system's and the user's part: the privacy OK, the activity a screen started, the
 * service run with the requests the app sent, the alarm it armed, and the clips the players open
 * (names under assets/yuyin/), in order.
 */
public class AlarmDriver {
	private List<String> opened;
	public final CustomApplication app = CustomApplication.instance;
	private Intent request;
	private ServiceController<AtTimePlayService> service;

	/** A device where the app ran before: no first-run hours and sample alarms. */
	public static AlarmDriver ranBefore() throws Exception {
		new File(CustomApplication.getZhengdianDir()).mkdirs();
		return new AlarmDriver().engine();
	}

	public NongliActivity start() throws Exception {
		engine();
		return Robolectric.buildActivity(NongliActivity.class).setup().get();
	}

	public AlarmDriver engine() throws Exception {
		app.checkAgreement(true);
		opened = SpokenClips.record();
		return this;
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (!intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the row of a sound list whose path is the given one. */
	public static void pick(Activity picker, int listId, String path) {
		ListView list = picker.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (path.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("pathname"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + path);
	}

	/** The last schedule request the app sent to the service (type, file, nexttime). */
	public Intent request() {
		Intent last = SpokenClips.lastSchedule(app);
		if (last != null) {
			request = last;
		}
		return request;
	}

	public ShadowAlarmManager.ScheduledAlarm armed() {
		Intent last = request;
		if (service == null) {
			service = Robolectric.buildService(AtTimePlayService.class, request()).create().startCommand(0, 1);
		} else if (request() != last) {
			service.withIntent(request).startCommand(0, 1);
		}
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/** The system delivers the alarm's broadcast (to PowerAlarmreceiver). */
	public void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the players run until count more clips were opened (or about 10 s passed). */
	public List<String> clips(int count) throws Exception {
		return SpokenClips.await(opened, count);
	}

	/** A point in time today at h:m:s (a lenient calendar, so s may run over). */
	public static GregorianCalendar today(int h, int m, int s) {
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, s);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
