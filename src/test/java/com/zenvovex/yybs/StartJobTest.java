/*
 * Drives the app's first start and its main screen under Robolectric. On the splash's privacy
 * dialog, OK seeds the app's data and schedules the next hourly chime, and cancel exits the
 * process. On the main screen, the speak-now button plays the clips of the time and date rows, and
 * the floating panel follows drags within the screen. The Clock rule shifts the default time zone
 * so clock readings are predictable, and restores it after each test. SpokenClips records which
 * clips the players open and finds the service requests the app sent.
 */
package com.zenvovex.yybs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartJobTest extends HostTestBase {
	@Rule
	public final SpokenClips.Clock clock = new SpokenClips.Clock();

	@Test
	public void firstRunOkSeedsDataSchedulesTheNextChimeAndOpensThisMonth() throws Exception {
		// The clock then reads 10:30:01, so the next chime is 11:00 and there is about half an
		// hour before that expectation could change.
		clock.pin(10, 30);
		CustomApplication app = CustomApplication.instance;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Calendar chime = Calendar.getInstance();
		chime.set(Calendar.MILLISECOND, 0);
		long now = chime.getTimeInMillis();
		chime.set(Calendar.MINUTE, 0);
		chime.set(Calendar.SECOND, 0);
		// Steps from the hour just begun to the first whole hour, not earlier than now, that lies
		// between 8 and 20. At 10:30:01 the start 10:00:00 is earlier, so one step gives 11:00:00;
		// at 21:15 the loop would run on to 8:00 the next day.
		while (chime.getTimeInMillis() < now || chime.get(Calendar.HOUR_OF_DAY) < 8 || chime.get(Calendar.HOUR_OF_DAY) > 20) {
			chime.add(Calendar.HOUR_OF_DAY, 1);
		}
		// Clicking OK is what writes the agreement file and all the seeded data checked below.
		dialog.findViewById(R.id.okbutton).performClick();

		assertTrue(new File(app.getFilesDir(), "xieyi.opt").exists());
		// One chime file per hour from 8 to 20, thirteen in all, the same hours the loop above
		// allows.
		assertEquals(new TreeSet<>(Arrays.asList("8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20")),
				new TreeSet<>(Arrays.asList(SpokenClips.appFile("zhengdian").list())));
		assertEquals(new TreeSet<>(Arrays.asList("1Y29H-10-0-5-1-3", "3Y30H-8-5-5-1-3", "5H-9-35-5-1-3")),
				new TreeSet<>(Arrays.asList(SpokenClips.appFile("open").list())));
		assertEquals(2, SpokenClips.appFile("close").list().length);
		assertEquals(new TreeSet<>(Arrays.asList("00-00-30", "00-01-00", "00-05-00", "00-10-00", "00-30-00", "01-00-00")),
				new TreeSet<>(Arrays.asList(SpokenClips.appFile("daojilist").list())));
		assertTrue(SpokenClips.appFile("daoji/0-0").exists());
		// lastSchedule drains every started-service intent and keeps the last one with resettime
		// set. It must carry type 2, the chime's time and that hour's file.
		Intent schedule = SpokenClips.lastSchedule(app);
		assertEquals(2, schedule.getIntExtra("type", 0));
		assertEquals(chime.getTimeInMillis(), schedule.getLongExtra("nexttime", 0));
		assertEquals(SpokenClips.appFile("zhengdian/" + chime.get(Calendar.HOUR_OF_DAY)).getPath(), schedule.getStringExtra("file"));

		// Running queued main-thread work lets the splash empty its container, start the main
		// screen and finish.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		// The main screen is built from the very intent the splash started.
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class, next).setup().get();
		Calendar today = Calendar.getInstance();
		// The month is shown 1-based and without padding.
		assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1),
				((TextView) main.findViewById(R.id.yueview)).getText().toString());
	}

	@Test
	public void cancelEndsTheAppWithoutData() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		List<Integer> exits = new ArrayList<>();
		// Any exit is recorded and turned into an exception so the test JVM keeps running.
		// checkPermission accepts everything else, including the reset of the manager in the
		// finally block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The cancel click ends in System.exit, which the manager aborts; the exception is
			// expected and swallowed.
			ShadowDialog.getLatestDialog().findViewById(R.id.cancelbutton).performClick();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		// Exactly one exit, with status 0.
		assertEquals(Arrays.asList(0), exits);
		assertTrue(splash.isFinishing());
		// Cancel also stops the service and leaves no agreement file, no seeded hours and no next
		// screen.
		assertEquals(AtTimePlayService.class.getName(),
				shadowOf(CustomApplication.instance).getNextStoppedService().getComponent().getClassName());
		assertFalse(new File(CustomApplication.instance.getFilesDir(), "xieyi.opt").exists());
		assertFalse(SpokenClips.appFile("zhengdian").exists());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void speakNowPlaysTheClipsOfTheTimeAndDateRows() throws Exception {
		// record must run before any playback so every clip opened from here on is captured in
		// order.
		List<String> opened = SpokenClips.record();
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		// The rows are taken both before and after the click because a minute or date turning in
		// between changes them; the played list must equal one of the two.
		List<String> before = clips();
		main.findViewById(R.id.startimage).performClick();
		List<String> after = clips();
		assertEquals("com.zenvovex.yybs.play.OpenActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Waits in 10 ms looper steps until as many clips as the later rows hold were opened. It
		// then stops the thread so no more are appended before the comparison.
		assertTrue(SpokenClips.until(() -> opened.size() >= after.size(), 10));
		app.stopPlayThread();
		assertTrue(opened.toString(), opened.equals(before) || opened.equals(after));
		Calendar now = Calendar.getInstance();
		// Clip names are the voice plus each character's hex code, so 上午 gives gp4e0a5348.mp3.
		assertEquals(SpokenClips.clip("gp", "现在时刻"), opened.get(0));
		assertEquals(SpokenClips.clip("gp", now.get(Calendar.HOUR_OF_DAY) < 12 ? "上午" : "下午"), opened.get(1));
		// DAY_OF_WEEK starts at SUNDAY = 1, so index 0 picks 天 for Sunday and index 6 picks 六 for
		// Saturday.
		assertTrue(opened.contains(SpokenClips.clip("gp", "星期" + "天一二三四五六".charAt(now.get(Calendar.DAY_OF_WEEK) - 1))));
		assertTrue(opened.contains(SpokenClips.clip("gp", "上一节气")));
	}

	@Test
	public void theMainScreenOpensWithoutAChannelEntry() throws Exception {
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		// Removes the channel entry from the app's manifest metadata before the main screen
		// starts; the screen must still open and not finish.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("UMENG_CHANNEL");
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		assertFalse(main.isFinishing());
	}

	/** The speak-now panel follows a drag and stops at the screen's edges (the bottom one 50 px in). */
	@Test
	public void theSpeakNowPanelFollowsADragAndStaysOnScreen() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		// Runs pending main-thread work before the panel's starting position is read.
		shadowOf(Looper.getMainLooper()).idle();
		View panel = main.findViewById(R.id.movelayout);
		View handle = main.findViewById(R.id.moveview);
		DisplayMetrics screen = main.getResources().getDisplayMetrics();
		float x = panel.getX(), y = panel.getY();
		int[][] moves = {{-10, -20}, {5000, 5000}, {-5000, -5000}};
		// The small move shifts the panel by the same amount. The huge ones clamp it to the right
		// edge and 50 px above the bottom, then to the top-left corner.
		float[][] expected = {{x - 10, y - 20}, {screen.widthPixels - panel.getWidth(), screen.heightPixels - 50 - panel.getHeight()}, {0, 0}};
		for (int i = 0; i < moves.length; i++) {
			// Each gesture presses at (100, 100), moves by the offset and lifts there; the panel
			// keeps its place between gestures.
			handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
			handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + moves[i][0], 100 + moves[i][1], 0));
			handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + moves[i][0], 100 + moves[i][1], 0));
			// A tolerance of 0 demands exact pixel positions.
			assertEquals(expected[i][0], panel.getX(), 0);
			assertEquals(expected[i][1], panel.getY(), 0);
		}
	}

	/** The clips of the rows the main screen's button asks for: lunar, week, solar and solar terms. */
	private static List<String> clips() {
		List<String> clips = new ArrayList<>();
		for (String[] row : CustomApplication.buildRiliOptions(false, true, true, true, true, true)) {
			for (String phrase : row) {
				// Each phrase is trimmed before naming, so blanks around a phrase never reach the
				// clip name.
				clips.add(SpokenClips.clip("gp", phrase.trim()));
			}
		}
		return clips;
	}
}
