package com.zenvovex.yybs.custom;

import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.widget.ListView;
import java.io.File;
import java.time.Duration;
import java.util.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import com.zenvovex.yybs.*;

/**
 * Plays the system's and the user's part: the privacy OK, the activity a screen started, the
 * service run with the requests the app sent, the alarm it armed, and the clips the players open
 * (names under assets/yuyin/), in order.
 */
public class AlarmDriver {
	private final List<DataSource> opened = Collections.synchronizedList(new ArrayList<>());
	private final Map<DataSource, String> names = new HashMap<>();
	public final CustomApplication app = CustomApplication.instance;
	private Intent request;
	private ServiceController<AtTimePlayService> service;

	/** A device where the app ran before: no first-run hours and sample alarms. */
	public static AlarmDriver ranBefore() {
		new File(CustomApplication.getZhengdianDir()).mkdirs();
		return new AlarmDriver().engine();
	}

	public NongliActivity start() {
		engine();
		return Robolectric.buildActivity(NongliActivity.class).setup().get();
	}

	public AlarmDriver engine() {
		CustomApplication.playBlocked = false;
		app.checkAgreement(true);
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			opened.add(source);
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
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
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getBooleanExtra("resettime", false)) {
				request = i;
			}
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

	public void stop() throws Exception {
		app.stopPlayThread();
		for (int i = 0; i < 100 && app.isPlayerPlaying(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Lets the players run until count clips were opened (or 20 s passed). */
	public List<String> clips(int count) throws Exception {
		if (names.isEmpty()) {
			for (String name : app.getAssets().list("yuyin")) {
				AssetFileDescriptor fd = app.getAssets().openFd("yuyin/" + name);
				names.put(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()), name);
			}
		}
		List<String> result = new ArrayList<>();
		for (int i = 0; i < 400 && result.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			result.clear();
			synchronized (opened) {
				for (DataSource source : opened) {
					// An empty sound name opens the folder yuyin/ itself on the host: no clip.
					if (names.containsKey(source)) {
						result.add(names.get(source));
					}
				}
			}
		}
		return result;
	}

	/** The clip of a spoken phrase in the default voice. */
	public static String clip(String phrase) {
		String name = "gp";
		for (char ch : phrase.toCharArray()) {
			name += Integer.toHexString(ch);
		}
		return name + ".mp3";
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
