/*
 * Drives the countdown page of NongliActivity from end to end: it sets default settings, runs the
 * dial, adds, edits and deletes presets, then replays service requests against AtTimePlayService
 * until the looped firings end. The app keeps this state in files under the app directory, read
 * back with lines: daoji for defaults, daojilist for presets, daojiopen for the running copy, and
 * daojitime/0-0 and 0-1 for the next firing and the loop's end. editor reads the activity that
 * main last started for a result, and saved returns the result to main, so each editor call is
 * followed by its saved call. idle and lines are static so CountdownRulesTest can reuse them.
 */
package com.zenvovex.yybs.daoji;

import static org.junit.Assert.*;
import static com.zenvovex.yybs.rili.RiliJobTest.answer;
import static com.zenvovex.yybs.rili.RiliJobTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.AtTimePlayService;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.SpokenClips;
import com.zenvovex.yybs.unit.AdHelper;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.*;

/** Job 6: the dial, the preset list and the default settings; firings every interval until the loop ends. */
@Config(qualifiers = "w360dp-h780dp")
public class CountdownJobTest extends HostTestBase {
	CustomApplication app;
	ActivityController<NongliActivity> screen;
	NongliActivity main;

	/**
	 * Accepts the agreement, then opens the countdown page with radio2 and its list with
	 * liebiaobutton, before each test.
	 */
	@Before
	public void startApp() {
		app = CustomApplication.instance;
		app.checkAgreement(true);
		screen = Robolectric.buildActivity(NongliActivity.class).setup();
		main = screen.get();
		main.findViewById(R.id.radio2).performClick();
		main.findViewById(R.id.liebiaobutton).performClick();
		// Runs the work those clicks posted to the main looper, so the list is filled before the
		// test reads it.
		idle();
	}

	@After
	public void leave() {
		main.finish(); // stops the dial's timer
	}

	static void idle() {
		// Runs every task already queued on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> lines(String path) {
		// Paths are relative to the app directory; the returned list is fixed-size, so it can be
		// compared but not changed.
		return Arrays.asList(CustomApplication.readAllLines(new File(AdHelper.getAppDir() + path)));
	}

	/**
	 * All events share one time t and a fixed y of 10. The first is DOWN, the last is UP and any
	 * between are MOVE, so 0, 50, 100, 100 sends DOWN, MOVE, MOVE, UP. A single x sends only DOWN.
	 */
	static void drag(View dial, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++)
			dial.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], 10, 0));
	}

	/** Opens the preset editor the main screen started, sets the time, and returns it. */
	AddDaojiActivity2 editor(int m, int s) {
		// Builds the editor from the intent main last passed to startActivityForResult, so the
		// click that opens it must come just before.
		AddDaojiActivity2 edit = Robolectric.buildActivity(AddDaojiActivity2.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		NumberPicker seconds = edit.findViewById(R.id.secondtext);
		((NumberPicker) edit.findViewById(R.id.minutetext)).setValue(m);
		seconds.setValue(s);
		// The test calls onValueChange itself, with 0 as the old value, so the editor reacts to
		// the new time, which is what enables or disables okbutton.
		edit.onValueChange(seconds, 0, s);
		return edit;
	}

	void saved(AddDaojiActivity2 edit) {
		edit.findViewById(R.id.okbutton).performClick();
		// Hands the editor's launch intent back to main as a RESULT_OK result, then idles so the
		// list reloads.
		shadowOf(main).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		idle();
	}

	View row(int position) {
		// getChildAt counts only the rows on screen, so this holds only while the list is not
		// scrolled; the tall qualifier keeps these rows visible.
		return ((ListView) main.findViewById(R.id.daojilistview)).getChildAt(position);
	}

	@Test
	public void dialPresetsAndLoopedFirings() throws Exception {
		List<String> clips = SpokenClips.record();
		// Default settings: three loops for the dial.
		main.findViewById(R.id.daojiset).performClick();
		AddDaojiActivity defaults = Robolectric.buildActivity(AddDaojiActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		defaults.findViewById(R.id.numsetbutton).performClick();
		answer("3");
		defaults.finish();
		// The seventh line of the defaults file holds the loop count given in the dialog.
		assertEquals("3", lines("daoji/0-0").get(6));

		// Dial: two 40 px steps to the right set 2 minutes, release starts it.
		View dial = main.findViewById(R.id.huadongview);
		long before = System.currentTimeMillis();
		drag(dial, 0, 50, 100, 100);
		// The first clip after release is zhuan.mp3.
		assertEquals("zhuan.mp3", SpokenClips.await(clips, 1).get(0));
		long first = Long.parseLong(lines("daojitime/0-0").get(0));
		assertTrue(first >= before + 120000 && first <= System.currentTimeMillis() + 120000);
		// The running file holds the first firing and the interval in seconds, 120. With three
		// loops the end is two intervals later: first + 2 × 120000 = first + 240000.
		assertEquals(Arrays.asList(String.valueOf(first), "120"), lines("daojitime/0-0"));
		assertEquals(Arrays.asList(String.valueOf(first + 240000)), lines("daojitime/0-1"));
		assertEquals(lines("daoji/0-0"), lines("daojiopen/0-0"));
		assertNotNull(app.getAlarmPlayer());
		// The mute button creates the mute file and releases the player; a second press brings it
		// back.
		main.findViewById(R.id.djingyinview).performClick();
		assertTrue(new File(CustomApplication.getJingyinPath()).exists());
		assertNull(app.getAlarmPlayer());
		main.findViewById(R.id.djingyinview).performClick();
		assertNotNull(app.getAlarmPlayer());
		// Reset clears the display to 0分0秒0, empties the countdown open directory and writes 0, 0
		// as the next and end times.
		main.findViewById(R.id.resetview).performClick();
		assertEquals("0分0秒0", text(main, R.id.daojishi));
		assertEquals(0, new File(CustomApplication.getCountdownOpenDir()).list().length);
		assertEquals(Arrays.asList("0", "0"), lines("daojitime/0-0"));
		main.findViewById(R.id.djingyinview).performClick(); // no tick from here on

		// A new preset: under 5 seconds cannot be saved; 5 s, two loops, announced once.
		main.findViewById(R.id.imageadd).performClick();
		AddDaojiActivity2 add = editor(0, 3);
		// At 3 seconds okbutton is disabled, since a preset under 5 seconds cannot be saved.
		assertFalse(add.findViewById(R.id.okbutton).isEnabled());
		((NumberPicker) add.findViewById(R.id.secondtext)).setValue(5);
		add.onValueChange(add.findViewById(R.id.secondtext), 3, 5);
		assertTrue(add.findViewById(R.id.okbutton).isEnabled());
		add.findViewById(R.id.numsetbutton).performClick();
		answer("2");
		add.findViewById(R.id.xunhuansetbutton).performClick();
		answer("1");
		add.findViewById(R.id.beizhulayout).performClick();
		answer("泡茶");
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelbutton).performClick(); // no speech for the remark
		saved(add);
		// The preset is saved under its duration as hh-mm-ss, 00-00-05. Its seventh line is the
		// loop count 2 that the row shows as 循环:2.
		assertEquals(Arrays.asList("1泡茶", "naoling.mp3", "", "1", "dida1.mp3", "1", "2"), lines("daojilist/00-00-05"));
		assertEquals("5秒|泡茶|循环:2", text(row(0), R.id.timeview) + "|" + text(row(0), R.id.beizhu) + "|" + text(row(0), R.id.chongfuview));

		// Edit the 30 s preset into 2 minutes: the file is renamed.
		ListView list = main.findViewById(R.id.daojilistview);
		// Row 1 is the 30 s preset. Saving it as 2:00 deletes 00-00-30 and writes 00-02-00, with
		// the other lines unchanged.
		list.performItemClick(row(1), 1, 1);
		saved(editor(2, 0));
		assertFalse(new File(AdHelper.getAppDir() + "daojilist/00-00-30").exists());
		assertEquals(Arrays.asList("1", "naoling.mp3", "10", "5", "dida1.mp3", "1", "1"), lines("daojilist/00-02-00"));

		// Start the 5 s preset; a running one is not deleted, a stopped one is.
		while (shadowOf(app).getNextStartedService() != null)
			; // earlier requests (the dial) are past
		long start = System.currentTimeMillis();
		row(0).findViewById(R.id.openbutton).performClick();
		long next = Long.parseLong(lines("daojitime/0-0").get(0));
		// For two loops of 5 s the end is one interval after the first firing, next + 5000,
		// written to daojitime/0-1.
		assertTrue(next >= start + 5000 && next <= System.currentTimeMillis() + 5000);
		assertEquals(Arrays.asList(String.valueOf(next + 5000)), lines("daojitime/0-1"));
		assertEquals(lines("daojilist/00-00-05"), lines("daojiopen/00-00-05"));
		// A long press on the running row shows the refusal message and keeps its file; the
		// stopped 2-minute preset in row 2 is deleted.
		list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
		assertEquals("正在运行的倒计时不允许删除，请先停止它", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.messagetext));
		assertTrue(new File(AdHelper.getAppDir() + "daojilist/00-00-05").exists());
		list.getOnItemLongClickListener().onItemLongClick(list, row(2), 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.deletebutton).performClick();
		assertFalse(new File(AdHelper.getAppDir() + "daojilist/00-02-00").exists());

		// The app is left; the service fires at +5 s and +10 s, then the loop has ended.
		screen.pause().stop().destroy();
		ServiceController<AtTimePlayService> service = Robolectric.buildService(AtTimePlayService.class).create();
		List<Long> armed = new ArrayList<>();
		clips.clear();
		// Runs up to 300 rounds. Each round idles the looper 100 ms and sleeps 50 ms, continuing
		// while a countdown is still open or fewer than two naoling.mp3 clips have played.
		for (int i = 0; i < 300 && (new File(CustomApplication.getCountdownOpenDir()).list().length > 0
				|| Collections.frequency(clips, "naoling.mp3") < 2); i++) {
			// Delivers each queued start request to the service, with the round number as its
			// start id. It records each new nexttime carried by a type 4 request, so repeated
			// requests for one firing count once.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
				if (started.getIntExtra("type", 0) == 4 && !armed.contains(started.getLongExtra("nexttime", 0)))
					armed.add(started.getLongExtra("nexttime", 0));
				service.withIntent(started).startCommand(0, i);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		// Exactly two firings were armed, at next and next + 5000, in that order; afterwards the
		// time file is reset to 0, 0.
		assertEquals(Arrays.asList(next, next + 5000), armed);
		assertEquals(Arrays.asList("0", "0"), lines("daojitime/0-0"));
		assertEquals(2, Collections.frequency(clips, "naoling.mp3"));
	}
}
