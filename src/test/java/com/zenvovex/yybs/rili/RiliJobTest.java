/*
 * Drives the calendar job end to end under Robolectric. The main screen's month grid is paged and
 * a day is long-pressed to open its list, entries are added through the edit page and its dialogs,
 * and the test checks the saved files, the list rows, the grid marks, the alarm armed as type 5
 * and the clips spoken when it fires. The static helpers cell, text and answer are shared with
 * other tests. openDay and addEntry must run in that order: addEntry pauses, stops, restarts and
 * resumes the controller that openDay returns.
 */
package com.zenvovex.yybs.rili;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.AtTimePlayService;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.SpokenClips;
import com.zenvovex.yybs.play.OpenActivity;
import com.zenvovex.yybs.tool.DateConverter;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.*;

/**
 * Job 5: the month grid, a day's entries (RiliTimeActivity, AddRiliTimeActivity), the type 5 alarm.
 * A phone-sized screen: on Robolectric's default 320x470 dp the grid lays out only two weeks.
 */
@Config(qualifiers = "w360dp-h780dp")
public class RiliJobTest extends HostTestBase {
	/**
	 * A JUnit rule field must be public; the test moves this clock with clock.pin before it opens
	 * any page.
	 */
	@Rule
	public SpokenClips.Clock clock = new SpokenClips.Clock();

	/** The grid cell of a day in the month page shown for the given first day. */
	public static View cell(View root, Date month, int day) {
		// Only a grid whose adapter holds the asked month is searched, so a neighbouring month
		// page in the same window is never matched. A grid of another month is not skipped,
		// though: it falls through to the child walk below, and its cells hold no grid, so that
		// walk finds nothing there.
		if (root instanceof GridView && ((CalendarAdapter) ((GridView) root).getAdapter()).month.equals(month)) {
			GridView grid = (GridView) root;
			// Only laid-out children are checked, which is why the class asks for a phone-sized
			// screen; on a smaller one the later weeks are never found.
			for (int i = 0; i < grid.getChildCount(); i++)
				if (((DayViewHolder) grid.getChildAt(i).getTag()).dayOfMonth == day)
					return grid.getChildAt(i);
		}
		// Depth-first over every child, and the first match wins.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = cell(((ViewGroup) root).getChildAt(i), month, day);
				if (found != null)
					return found;
			}
		// Null when no grid of that month holds the day; openDay then fails on cell.getParent().
		return null;
	}

	/**
	 * Reads a TextView's text under the given root; it throws if the id is not a TextView.
	 */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the decor view, so a view anywhere in the window is found.
	 */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Fills the newest dialog's edit text and presses its OK button, so the dialog the last click
	 * opened must be an input dialog with both ids.
	 */
	public static void answer(String input) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext)).setText(input);
		dialog.findViewById(R.id.okbutton).performClick();
	}

	/** Long-presses a day of the shown month and opens the day's list it starts. */
	static ActivityController<RiliTimeActivity> openDay(NongliActivity main, Date month, int day) {
		// Runs posted work first, so the grid has laid out its cells before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View cell = cell(main.getWindow().getDecorView(), month, day);
		GridView grid = (GridView) cell.getParent();
		// The long-click listener is called directly, with the cell's child index passed as the
		// position.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, grid.indexOfChild(cell), 0);
		// The day list is started for a result; its intent is taken from the main screen and built
		// into a new controller.
		return Robolectric.buildActivity(RiliTimeActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup();
	}

	/** Adds an entry from the day's list: time, remark, repeats and interval, then OK. */
	static void addEntry(ActivityController<RiliTimeActivity> day, int h, int m, int s, String remark, String repeats) {
		// The add button starts the edit page with a plain start, so the intent comes from the day
		// page's own shadow.
		day.get().findViewById(R.id.imageadd).performClick();
		Intent add = shadowOf(day.get()).getNextStartedActivity();
		// Moving the day page to the background first means the later restart and resume replay a
		// real return, which refreshes the rows the test reads afterwards.
		day.pause().stop();
		AddRiliTimeActivity edit = Robolectric.buildActivity(AddRiliTimeActivity.class, add).setup().get();
		((NumberPicker) edit.findViewById(R.id.hourtext)).setValue(h);
		((NumberPicker) edit.findViewById(R.id.minutetext)).setValue(m);
		((NumberPicker) edit.findViewById(R.id.secondtext)).setValue(s);
		// The remark dialog comes first; OK on it brings up a second dialog, which is cancelled.
		edit.findViewById(R.id.beizhulayout).performClick();
		answer(remark);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelbutton).performClick(); // no speech for the remark
		// With null the repeat count and the interval keep their defaults, as the 10-03-30 file
		// shows.
		if (repeats != null) {
			edit.findViewById(R.id.numsetbutton).performClick();
			answer(repeats);
			edit.findViewById(R.id.jiangesetbutton).performClick();
			// The interval is always 3 minutes, so the repeats fall at 10:02, 10:05 and 10:08.
			answer("3");
		}
		edit.findViewById(R.id.okbutton).performClick();
		// Restart and resume, then idle, so the list has reloaded and laid out its rows before the
		// caller reads them.
		day.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void entriesOfADayAreSavedScheduledAndFired() throws Exception {
		// The clock is pinned so that, for today, 10:02 and 10:03:30 still lie ahead.
		clock.pin(10, 0);
		// Clips are recorded from here on, so the alarm's speech can be awaited later.
		List<String> clips = SpokenClips.record();
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		GregorianCalendar now = new GregorianCalendar();
		// The first of the month is the key a grid page holds in its month field; cell compares
		// against it.
		GregorianCalendar first = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
		// The day key names both the day page's title and the folder the entries are saved in.
		String dayKey = AddRiliTimeActivity.formatDate(now.getTime());
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), text(main, R.id.yueview));
		assertTrue(text(main, R.id.riliinfo).startsWith("(今天)" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + "  农历"));

		// A date in the past: its entry is listed as expired and never scheduled.
		main.findViewById(R.id.zuoview).performClick();
		// A clone, so that first still stands for the current month when the test returns to it.
		GregorianCalendar previous = (GregorianCalendar) first.clone();
		previous.add(Calendar.MONTH, -1);
		assertEquals(previous.get(Calendar.YEAR) + "-" + (previous.get(Calendar.MONTH) + 1), text(main, R.id.yueview));
		// The 1st of last month is always in the past, whatever today is.
		ActivityController<RiliTimeActivity> past = openDay(main, previous.getTime(), 1);
		addEntry(past, 9, 0, 0, "旧事", null);
		View pastRow = ((ListView) past.get().findViewById(R.id.nllistview)).getChildAt(0);
		assertEquals("已过期", text(pastRow, R.id.timeinfoview));
		assertEquals("不重响", text(pastRow, R.id.chongfuview));
		main.findViewById(R.id.youview).performClick();

		// Today: a solar label and two entries (10:02 three times every 3 minutes, 10:03:30 once).
		ActivityController<RiliTimeActivity> today = openDay(main, first.getTime(), now.get(Calendar.DAY_OF_MONTH));
		assertEquals(dayKey, text(today.get(), R.id.titletext));
		today.get().findViewById(R.id.yanglibutton).performClick();
		answer("生日");
		assertEquals("生日", text(today.get(), R.id.yanglitext));
		// The later entry is added first; the rows and the scheduled times come out in time order
		// all the same.
		addEntry(today, 10, 3, 30, "交报告", null);
		addEntry(today, 10, 2, 0, "开会", "2");
		File dir = new File(CustomApplication.getCalendarDir() + dayKey);
		// The entry files are read as GBK. The repeat count "2" and the interval "3" land in the
		// last lines, beside the remark.
		assertEquals(Arrays.asList("1", "开会", "", "", "3", "3", "3"),
				Files.readAllLines(new File(dir, "10-02-00").toPath(), Charset.forName("GBK")));
		assertEquals(Arrays.asList("1", "交报告", "", "", "5", "1", "3"),
				Files.readAllLines(new File(dir, "10-03-30").toPath(), Charset.forName("GBK")));
		ListView list = today.get().findViewById(R.id.nllistview);
		// The list is sorted by time, so 10:02 is row 0 although it was added second.
		assertEquals(2, list.getChildCount());
		assertEquals("10:02|开会|重响:2  间隔分钟:3", text(list.getChildAt(0), R.id.timeview) + "|"
				+ text(list.getChildAt(0), R.id.beizhuview) + "|" + text(list.getChildAt(0), R.id.chongfuview));
		assertEquals("10:03|30秒|交报告", text(list.getChildAt(1), R.id.timeview) + "|"
				+ text(list.getChildAt(1), R.id.miaoview) + "|" + text(list.getChildAt(1), R.id.beizhuview));

		// Back on the grid the day shows the label and the alarm mark.
		today.get().finish();
		// Handing the result back to the main screen makes it redraw the grid with the new label
		// and alarm mark.
		shadowOf(main).receiveResult(today.get().getIntent(), Activity.RESULT_CANCELED, null);
		// Idle so that the redrawn grid is laid out before the cell is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View day = cell(main.getWindow().getDecorView(), first.getTime(), now.get(Calendar.DAY_OF_MONTH));
		assertEquals("生日", text(day, R.id.yanglitext));
		assertEquals(Color.RED, ((TextView) day.findViewById(R.id.yanglitext)).getCurrentTextColor());
		assertEquals(View.VISIBLE, day.findViewById(R.id.naotext).getVisibility());
		assertEquals("日历提醒", text(main, R.id.addrilinao));

		// Firings ahead: 10:02, 10:05, 10:08 and 10:03:30; the earliest is armed as type 5.
		GregorianCalendar at = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 10, 2);
		// Three firings, 0, 3 and 6 minutes after 10:02, plus 10:03:30, which is 90 s after it.
		// Sorted, they give 10:02, 10:03:30, 10:05 and 10:08, and riliTimes must hold the same
		// times in the same order.
		List<Long> firings = new ArrayList<>();
		for (int minutes : new int[]{0, 3, 6})
			firings.add(at.getTimeInMillis() + minutes * 60000L);
		firings.add(at.getTimeInMillis() + 90000L);
		Collections.sort(firings);
		assertEquals(firings, new ArrayList<>(app.riliTimes.keySet()));
		// The schedule intent last sent to the service is replayed into a fresh service, which
		// arms the alarm.
		Robolectric.buildService(AtTimePlayService.class, SpokenClips.lastSchedule(app)).create().startCommand(0, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The trigger time is whole seconds: 123456789 ms becomes 123456000.
		assertEquals(firings.get(0) / 1000 * 1000, alarm.triggerAtTime);
		// The alarm carries type 5 and the path of the earliest entry's file.
		Intent fire = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(5, fire.getIntExtra("type", 0));
		assertEquals(new File(dir, "10-02-00").getAbsolutePath(), fire.getStringExtra("file"));

		// The alarm goes off: the lock-screen page opens and the date rows are spoken.
		alarm.operation.send();
		// Waits for up to 12 clips, then drops the null slots; the first clip is the time intro,
		// and the lunar date rows follow later.
		List<String> spoken = SpokenClips.await(clips, 12);
		spoken.removeAll(Collections.singleton(null));
		assertEquals(SpokenClips.clip("gp", "现在时刻"), spoken.get(0));
		assertTrue(spoken.toString(), Collections.indexOfSubList(spoken,
				SpokenClips.clips("gp", new DateConverter(now).getLunarOption())) > 0);
		// Firing also starts the lock-screen page with type 5 and the remark under the 日历提醒
		// heading.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(OpenActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(5, open.getIntExtra("type", 0));
		assertEquals("日历提醒\n\n开会", open.getStringExtra("beizhu"));
	}
}
