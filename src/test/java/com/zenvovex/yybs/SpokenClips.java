package com.zenvovex.yybs;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Looper;

import com.zenvovex.yybs.unit.AdHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The clips the app's players open, in order: each clip lies at its own offset in the package,
 * and Robolectric's MediaPlayer hands that offset to the transform set here. Also the host's other
 * parts the tests drive: the main looper, the schedule requests, the play thread, the app's files.
 */
public final class SpokenClips {
	private SpokenClips() {
	}

	/** Where each clip starts in the package; the same for every test of a run. */
	private static final Map<Long, String> names = new HashMap<>();
	/**
	 * Their descriptors, open for the run (closing one needs java.io opened to Robolectric): held,
	 * none is reported as leaked.
	 */
	private static final List<AssetFileDescriptor> held = new ArrayList<>();
	/** Wall time the first clip of the list was opened. */
	public static volatile long firstClipAt;

	public static List<String> record() throws IOException {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		if (names.isEmpty()) {
			for (String name : assets.list("yuyin"))
				note(assets, "yuyin/" + name, name);
			note(assets, "youyang.mp3", "youyang.mp3");
		}
		List<String> opened = Collections.synchronizedList(new ArrayList<>());
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			// An empty sound name opens "yuyin/" itself, which Robolectric serves as some entry.
			if (names.containsKey(offset)) {
				if (opened.isEmpty())
					firstClipAt = System.currentTimeMillis();
				opened.add(names.get(offset));
			}
			return "clip" + offset;
		});
		return opened;
	}

	private static void note(AssetManager assets, String path, String name) throws IOException {
		AssetFileDescriptor fd = assets.openFd(path);
		held.add(fd);
		names.put(fd.getStartOffset(), name);
	}

	/** The clip name the code gives a phrase in a voice ("" names the clip by the phrase itself). */
	public static String clip(String voice, String phrase) {
		StringBuilder name = new StringBuilder(voice);
		for (char ch : phrase.toCharArray())
			name.append(voice.isEmpty() ? String.valueOf(ch) : Integer.toHexString(ch));
		return name + ".mp3";
	}

	public static List<String> clips(String voice, String[]... rows) {
		List<String> names = new ArrayList<>();
		for (String[] row : rows)
			for (String phrase : row)
				names.add(clip(voice, phrase));
		return names;
	}

	/** Runs the main looper in steps of stepMs while the app's own threads work, until done holds; false after about 10 s. */
	public static boolean until(BooleanSupplier done, long stepMs) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	public static boolean until(BooleanSupplier done) throws InterruptedException {
		return until(done, 40);
	}

	/** Waits until the play thread has opened n clips; hands them over. */
	public static List<String> await(List<String> opened, int n) throws InterruptedException {
		until(() -> opened.size() >= n);
		synchronized (opened) {
			List<String> copy = new ArrayList<>(opened);
			opened.clear();
			return copy;
		}
	}

	/** Stops the play thread and waits (bounded) until it has put the audio back. */
	public static void stop() throws InterruptedException {
		CustomApplication.instance.stopPlayThread();
		until(() -> !CustomApplication.instance.isPlayerPlaying());
	}

	/** True once the app's play thread is parked again, waiting for its next request. */
	public static boolean playerIdle() {
		try {
			Field field = CustomApplication.class.getDeclaredField("playThread");
			field.setAccessible(true);
			Thread thread = (Thread) field.get(CustomApplication.instance);
			return thread == null || !CustomApplication.instance.isPlayerPlaying() && thread.getState() == Thread.State.WAITING;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The last schedule request the app sent to AtTimePlayService, or null. */
	public static Intent lastSchedule(Application app) {
		Intent last = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getBooleanExtra("resettime", false)) {
				last = i;
			}
		}
		return last;
	}

	public static File appFile(String name) {
		return new File(AdHelper.getAppDir() + name);
	}

	public static String log() {
		return String.join("\n", CustomApplication.readAllLines(appFile("log.log")));
	}

	/**
	 * Pins the clock through the default time zone, as if the app had started in that zone: its
	 * static date formats follow it. The zone comes back after the test.
	 */
	public static class Clock extends ExternalResource {
		private final TimeZone zone = TimeZone.getDefault();

		/** From now on the clock reads hour:minute and a second (the zone in whole seconds, as real ones are). */
		public void pin(int hour, int minute) {
			long day = 24 * 3600000L;
			long offset = (hour * 3600000L + minute * 60000L + 1000 - System.currentTimeMillis() % day) % day / 1000 * 1000;
			use(new SimpleTimeZone((int) offset, "pinned"));
		}

		/** From now on the clock reads that weekday (Calendar.SUNDAY to SATURDAY, within a week), hour:minute and a second. */
		public void pin(int weekday, int hour, int minute) {
			pin(hour, minute);
			int days = (weekday - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
			use(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + days * 24 * 3600000, "pinned"));
		}

		private static void use(TimeZone zone) {
			TimeZone.setDefault(zone);
			try {
				for (Field field : CustomApplication.class.getDeclaredFields())
					if (field.getType() == SimpleDateFormat.class && Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						((SimpleDateFormat) field.get(null)).setTimeZone(zone);
					}
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}

		@Override
		protected void after() {
			use(zone);
		}
	}
}
