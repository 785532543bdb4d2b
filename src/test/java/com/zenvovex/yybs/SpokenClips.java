package com.zenvovex.yybs;

import android.content.res.AssetManager;
import android.os.Looper;

import dalvik.system.CloseGuard;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The clips the app's players open, in order: each yuyin/ asset lies at its own offset in the
 * package, and Robolectric's MediaPlayer hands that offset to the transform set here.
 */
public final class SpokenClips {
	private SpokenClips() {
	}

	/** Where each clip starts in the package; the same for every test of a run. */
	private static final Map<Long, String> names = new HashMap<>();

	public static List<String> record() throws IOException {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		if (names.isEmpty()) {
			// The descriptors stay open for the run; no report on each of them.
			CloseGuard.setEnabled(false);
			for (String name : assets.list("yuyin"))
				names.put(assets.openFd("yuyin/" + name).getStartOffset(), name);
			CloseGuard.setEnabled(true);
		}
		List<String> opened = Collections.synchronizedList(new ArrayList<>());
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			// An empty sound name opens "yuyin/" itself, which Robolectric serves as some entry.
			if (names.containsKey(offset))
				opened.add(names.get(offset));
			return "clip" + offset;
		});
		return opened;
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

	/** Runs the main looper while the app's own threads work, until done holds (about 10 s at most). */
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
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

	/** Pins the clock through the default time zone; the zone comes back after the test. */
	public static class Clock extends ExternalResource {
		private final TimeZone zone = TimeZone.getDefault();

		/** From now on the clock reads hour:minute and a second. */
		public void pin(int hour, int minute) {
			long day = 24 * 3600000L;
			long offset = (hour * 3600000L + minute * 60000L + 1000 - System.currentTimeMillis() % day) % day;
			TimeZone.setDefault(new SimpleTimeZone((int) offset, "pinned"));
		}

		@Override
		protected void after() {
			TimeZone.setDefault(zone);
		}
	}
}
