/*
 * Robolectric tests that follow alarms from a saved schedule file to the armed AlarmManager entry,
 * the ongoing notification, the spoken clips and the ringing screen. Each test writes its alarms
 * with alarm(), reloads the schedules and starts AtTimePlayService with the intent
 * SpokenClips.lastSchedule returns; before checking the next armed alarm, the tests start the
 * service again with the latest schedule intent. text() and title() read the notification posted
 * under id 4233, and SpokenClips records the played clips and the log that the assertions check.
 */
package com.zenvovex.yybs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.play.OpenActivity;
import com.zenvovex.yybs.play.VoicePlayThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

public class AlarmJobTest extends HostTestBase {
	/** A weekly custom alarm on every day, seconds from now, as AddTimeActivity writes it; it rings naoling.mp3 20 times. */
	static Calendar alarm(int seconds, String remark) {
		Calendar at = Calendar.getInstance();
		// Milliseconds are zeroed so the instant equals the trigger time the service arms, which
		// the tests compare exactly.
		at.set(Calendar.MILLISECOND, 0);
		at.add(Calendar.SECOND, seconds);
		// The file name carries only hour and minute, so the second goes in the tenth line:
		// alarm(2, ...) called at 10:15:59 names the file ending -10-16-0-1-20 and stores second
		// 1.
		CustomApplication.writeLines(new String[]{"1" + remark, "naoling.mp3", "", "", "", "0", "", "", "",
				String.valueOf(at.get(Calendar.SECOND)), "0"}, SpokenClips.appFile("open/1111111-"
				+ at.get(Calendar.HOUR_OF_DAY) + "-" + at.get(Calendar.MINUTE) + "-0-1-20"));
		return at;
	}

	static String text(int id) {
		NotificationManager nm = CustomApplication.instance.getSystemService(NotificationManager.class);
		// The notification's RemoteViews are inflated so its text views can be read.
		View view = shadowOf(nm).getNotification(4233).contentView.apply(CustomApplication.instance, null);
		TextView text = view.findViewById(id);
		// A hidden view reads as (hidden), so one assertion checks both visibility and text.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "(hidden)";
	}

	static String title(Calendar at) {
		// Both times are cut to whole days since the epoch in UTC; only when those match is the
		// date left out of the expected title.
		boolean today = at.getTimeInMillis() / 86400000L == System.currentTimeMillis() / 86400000L;
		return "下次响铃：" + new SimpleDateFormat(today ? "HH:mm:ss" : "MM-dd HH:mm:ss").format(at.getTime());
	}

	@Test
	public void armsShowsFiresAndStopsFromTheNotification() throws Exception {
		List<String> clips = SpokenClips.record();
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		app.setZhengdianEnabled(false);
		// The first alarm rings two seconds on, the second ten minutes on and must be armed after
		// the first fires.
		Calendar first = alarm(2, "吃药");
		Calendar second = alarm(600, "开会");
		app.reloadSchedules(true);
		ServiceController<AtTimePlayService> service = Robolectric.buildService(AtTimePlayService.class,
				SpokenClips.lastSchedule(app)).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm armed = alarms.peekNextScheduledAlarm();
		// Only the earlier alarm is armed at first, the notification names its remark and the stop
		// control stays hidden.
		assertEquals(first.getTimeInMillis(), armed.getTriggerAtMs());
		assertEquals(title(first), text(R.id.tongzhititle));
		assertEquals("自定义闹钟:吃药", text(R.id.beizhutitle));
		assertEquals("(hidden)", text(R.id.stopalarm));

		// A second late, as a busy device may be: the next request is then past this alarm's second.
		while (System.currentTimeMillis() < first.getTimeInMillis() + 1000) {
			Thread.sleep(50);
		}
		// Sending the armed PendingIntent fires the alarm as the system would; one clip must then
		// play within the wait and the stop control appear.
		armed.operation.send();
		assertTrue(SpokenClips.until(() -> clips.size() == 1, 50));
		assertEquals("停止", text(R.id.stopalarm));
		// Started again with the newest schedule intent, the service arms the ten-minute alarm
		// although the request now falls past the first alarm's second.
		service.withIntent(SpokenClips.lastSchedule(app)).startCommand(0, 2);
		assertEquals(second.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(title(second), text(R.id.tongzhititle));
		assertEquals("自定义闹钟:开会", text(R.id.beizhutitle));

		// The notification's stop broadcast ends the ringing: of the 20 rings only one clip
		// played, and the log ends with -end.
		app.sendBroadcast(new Intent("tongzhilan_stop"));
		assertTrue(SpokenClips.until(SpokenClips::playerIdle, 0));
		assertEquals(Arrays.asList("naoling.mp3"), clips);
		assertTrue(SpokenClips.log().endsWith("-end"));
		assertEquals("(hidden)", text(R.id.stopalarm));
	}

	/** Quiet mode holds back a firing by the system alarm, a call drops one on the service thread: the next is armed all the same. */
	@Test
	public void aFiringHeldBackOrDroppedArmsTheNextAlarm() throws Exception {
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		app.setZhengdianEnabled(false);
		app.setAlarmState("1", "1", new Date(), new Date(), new Date());
		Calendar first = alarm(2, "");
		Calendar second = alarm(600, "");
		app.reloadSchedules(true);
		ServiceController<AtTimePlayService> service = Robolectric.buildService(AtTimePlayService.class,
				SpokenClips.lastSchedule(app)).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		PendingIntent armed = alarms.peekNextScheduledAlarm().operation;
		while (System.currentTimeMillis() < first.getTimeInMillis())
			Thread.sleep(5);
		armed.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SpokenClips.log().contains("-限"));
		// The held-back firing still leads to the ten-minute alarm being armed.
		service.withIntent(SpokenClips.lastSchedule(app)).startCommand(0, 2);
		assertEquals(second.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

		app.setAlarmState("0", "1", new Date(), new Date(), new Date());
		app.setMohuEnabled(false);
		// With playBlocked set, the firing of the new two-second alarm is dropped on the service
		// thread; the test waits until a service start is requested before reading its nexttime.
		CustomApplication.playBlocked = true;
		alarm(2, "");
		app.reloadSchedules(true);
		service.withIntent(SpokenClips.lastSchedule(app)).startCommand(0, 3);
		assertTrue(SpokenClips.until(() -> shadowOf(app).peekNextStartedService() != null, 50));
		CustomApplication.playBlocked = false;
		// The nexttime extra of the latest schedule intent still points at the ten-minute alarm.
		assertEquals(second.getTimeInMillis(), SpokenClips.lastSchedule(app).getLongExtra("nexttime", 0));
	}

	@Test
	public void theServiceThreadRingsOnTimeAndOpenActivitySlidUpStops() throws Exception {
		List<String> clips = SpokenClips.record();
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		app.setZhengdianEnabled(false);
		app.setMohuEnabled(false);
		Calendar at = alarm(2, "起床");
		app.reloadSchedules(true);
		Robolectric.buildService(AtTimePlayService.class, SpokenClips.lastSchedule(app)).create().startCommand(0, 1);
		ShadowAlarmManager.ScheduledAlarm repeat = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		// After the start the next entry is a repeating wake-up alarm on elapsed realtime every
		// 300000 ms, five minutes.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, repeat.getType());
		assertEquals(300000L, repeat.getIntervalMs());

		assertTrue(SpokenClips.until(() -> clips.size() == 1, 50));
		// The first clip may start late but never before the alarm's instant.
		assertTrue(SpokenClips.firstClipAt >= at.getTimeInMillis());
		Intent open = shadowOf(app).getNextStartedActivity();
		// The ringing screen is built from the activity start that the firing requested.
		ActivityController<OpenActivity> controller = Robolectric.buildActivity(OpenActivity.class, open).setup();
		OpenActivity screen = controller.get();
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		assertEquals("自定义闹钟\n\n起床", ((TextView) screen.findViewById(R.id.beizhuview)).getText().toString());
		// The user leaves and comes back while it rings: the first start's wake lock is let go.
		PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
		controller.pause().stop().restart().start().resume();
		assertFalse(firstLock.isHeld());
		View slide = screen.findViewById(R.id.openlayout);
		// A little up, then down past the rest position: the release puts the view back.
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 1500, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 1450, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, 1530, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 300, 1530, 0));
		assertEquals(0f, screen.findViewById(R.id.huadongview).getTranslationY(), 0f);
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 1500, 0));
		// A drag of 400 px up, from 1500 to 1100, then release finishes the screen once the main
		// looper has run its pending work.
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 1100, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 1100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertTrue(SpokenClips.until(SpokenClips::playerIdle, 0));
		// Stopping cut the ringing short of its 20 rings.
		assertTrue(clips.size() < 20);
		// No screen-off watch of either start is left behind.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			assertFalse(receiver.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF));
	}

	/** A request made before the play thread waits for one is played all the same. */
	@Test
	public void aRequestBeforeThePlayThreadWaitsStillPlays() throws Exception {
		List<String> clips = SpokenClips.record();
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		// Started right after configure, so the request exists before the loop waits; the one clip
		// SpokenClips.clip gives for gp and 现在时刻 must play and the thread must end.
		VoicePlayThread thread = new VoicePlayThread();
		thread.configure(0, app, new String[][]{{"现在时刻"}}, false, 1, 5, 1, null, null, null, null, null);
		thread.start();
		assertTrue(SpokenClips.until(() -> clips.size() == 1 && !thread.isRunning()));
		assertEquals(SpokenClips.clip("gp", "现在时刻"), clips.get(0));
	}

	/** The service ends and starts again (as it does in onDestroy), then a setting is saved: the alarm fires once. */
	@Test
	public void aServiceStartedAgainFiresTheAlarmOnce() throws Exception {
		List<String> clips = SpokenClips.record();
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		app.setZhengdianEnabled(false);
		app.setMohuEnabled(false);
		// Created without an intent, started later with the schedule and then destroyed.
		ServiceController<AtTimePlayService> service = Robolectric.buildService(AtTimePlayService.class).create();
		alarm(4, "");
		app.reloadSchedules(true);
		service.withIntent(SpokenClips.lastSchedule(app)).startCommand(0, 1).destroy();
		app.setMohuEnabled(false);
		Robolectric.buildService(AtTimePlayService.class, SpokenClips.lastSchedule(app)).create().startCommand(0, 1);
		boolean rang = SpokenClips.until(() -> !clips.isEmpty(), 50);
		// The extra 200 ms gives a second firing time to show up before playback is stopped.
		Thread.sleep(200);
		SpokenClips.stop();
		assertTrue(rang);
		// Firings are counted by log lines ending -wend; there must be exactly one.
		assertEquals(1, Arrays.stream(SpokenClips.log().split("\n")).filter(line -> line.endsWith("-wend")).count());
	}
}
