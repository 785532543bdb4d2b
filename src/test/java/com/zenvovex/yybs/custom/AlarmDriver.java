package com.zenvovex.yybs.custom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.zenvovex.yybs.AtTimePlayService;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.NongliActivity;

/**
 * Drives the app as the system and the user would: the main screen after the privacy OK, the
 * activity a screen starts, the service with the request the app sent, the alarm it armed, and the
 * clips the players open, in order (asset names under yuyin/, file paths as they are).
 */
public class AlarmDriver {
	private final List<DataSource> opened = Collections.synchronizedList(new ArrayList<>());
	private final Map<DataSource, String> names = new HashMap<>();
	public final CustomApplication app = CustomApplication.instance;
	private Intent request;
	private ServiceController<AtTimePlayService> service;

	public NongliActivity start() {
		engine();
		return Robolectric.buildActivity(NongliActivity.class).setup().get();
	}

	/** The privacy OK, without a screen. */
	public AlarmDriver engine() {
		app.checkAgreement(true);
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			opened.add(source);
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		return this;
	}

	/** The activity the screen started last, created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (!intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Picks the row of a sound list whose path is the given one. */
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

	/** Runs the service with the schedule requests the app sent and returns the alarm it armed. */
	public ShadowAlarmManager.ScheduledAlarm armed() {
		Intent last = request;
		if (service == null) {
			service = Robolectric.buildService(AtTimePlayService.class, request()).create().startCommand(0, 1);
		} else if (request() != last) {
			service.withIntent(request).startCommand(0, 1);
		}
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/** The system delivers the alarm's broadcast (PowerAlarmreceiver). */
	public void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops what still plays and waits for the play thread to end its round. */
	public void stop() throws Exception {
		app.stopPlayThread();
		for (int i = 0; i < 100 && app.isPlayerPlaying(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Lets the players run until count clips were opened (or 20 s passed) and names them. */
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
					// The bare folder yuyin/ (an empty sound name) opens on the host; it is no clip.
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
}
