package com.zenvovex.yybs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import com.zenvovex.yybs.unit.AdHelper;

import dalvik.system.CloseGuard;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

/**
 * Host side of the t1 tests: notes the asset clips the app's MediaPlayers open, in order, and
 * drives the main Looper while the app's own threads run.
 */
final class ClipRecorder {
	/** Where each clip starts in the resource package; the same for every test of a run. */
	private static final Map<Long, String> byOffset = new HashMap<>();
	final List<String> clips = Collections.synchronizedList(new ArrayList<>());
	/** Wall time the first clip was opened. */
	volatile long firstClipAt;

	ClipRecorder() throws Exception {
		// AdHelper keeps the first files dir it saw in a static; each test has a new one.
		Field cache = AdHelper.class.getDeclaredField("cachePath");
		cache.setAccessible(true);
		cache.set(null, null);
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		if (byOffset.isEmpty()) {
			// The descriptors stay open for the run; no report on each of them.
			CloseGuard.setEnabled(false);
			for (String name : assets.list("yuyin")) {
				byOffset.put(assets.openFd("yuyin/" + name).getStartOffset(), name);
			}
			byOffset.put(assets.openFd("youyang.mp3").getStartOffset(), "youyang.mp3");
			CloseGuard.setEnabled(true);
		}
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			// Only real clips: the host answers openFd("yuyin/") (an empty sound name) with the folder.
			if (byOffset.containsKey(offset)) {
				if (clips.isEmpty()) {
					firstClipAt = System.currentTimeMillis();
				}
				clips.add(byOffset.get(offset));
			}
			return fd + "@" + offset;
		});
	}

	/** Runs the main Looper in steps of stepMs until done holds; false after about 10 s. */
	static boolean until(BooleanSupplier done, long stepMs) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	/** The last schedule request the app sent to AtTimePlayService, or null. */
	static Intent lastSchedule(Application app) {
		Intent last = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getBooleanExtra("resettime", false)) {
				last = i;
			}
		}
		return last;
	}

	/** True once the app's play thread is parked again, waiting for its next request. */
	static boolean playerIdle() {
		try {
			Field field = CustomApplication.class.getDeclaredField("playThread");
			field.setAccessible(true);
			Thread thread = (Thread) field.get(CustomApplication.instance);
			return thread == null || !CustomApplication.instance.isPlayerPlaying() && thread.getState() == Thread.State.WAITING;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static File appFile(String name) {
		return new File(AdHelper.getAppDir() + name);
	}

	static String log() {
		return String.join("\n", CustomApplication.readAllLines(appFile("log.log")));
	}
}
