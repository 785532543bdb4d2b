/*
 * Walks a user through making two custom alarms from the list screen, then checks what the app
 * wrote, listed, armed and played. A second test checks that the date dialog caps lunar days.
 * AlarmDriver builds each screen from the intent the app started, runs AtTimePlayService with the
 * last schedule request and fires the alarm it armed. SpokenClips records the clips the players
 * open, and the Clock rule pins the weekday and time. The picker helpers at the end peek each
 * request first, then hand a finished picker's result back to its opener.
 */
package com.zenvovex.yybs.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.Intent;
import android.widget.*;
import java.io.File;
import java.util.*;
import net.simonvt.numberpicker.NumberPicker;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import com.dsocial.dzpq.all.R;
import com.nlf.calendar.*;
import com.zenvovex.yybs.*;
import com.zenvovex.yybs.play.OpenActivity;
import com.zenvovex.yybs.tool.MusicSelectCUSActivity;

public class CustomAlarmJobTest extends HostTestBase {
	@Rule
	public final SpokenClips.Clock clock = new SpokenClips.Clock();

	/**
	 * A weekday alarm (Mon-Fri 6:45:10, remark, 2 more repeats 10:30 apart, loop 0 which the screen
	 * raises to 1, own volume, vibrate, a built-in sound, previewed, its own prelude) and a lunar
	 * birthday (8/15 19:00, born 1990). The list shows when each fires next, the weekday alarm is
	 * armed (type 3), firing it plays the prelude and the sound over the alarm screen, and editing
	 * its minute from the list keeps the rest. On a Wednesday at 6:00 the weekday alarm comes first.
	 */
	@Test
	public void twoAlarmsAreSavedListedScheduledAndFired() throws Exception {
		// Wednesday 6:00:01, so the Monday-to-Friday alarm at 6:45:10 is next due later this same
		// day.
		clock.pin(Calendar.WEDNESDAY, 6, 0);
		// An existing hours directory marks a device that ran before, as AlarmDriver.ranBefore
		// does. No sample alarms are then seeded, so the list holds only the two alarms made here.
		new File(CustomApplication.getZhengdianDir()).mkdirs();
		AlarmDriver driver = new AlarmDriver();
		NongliActivity main = driver.start();
		main.findViewById(R.id.customimage).performClick();
		CustomTimeActivity list = AlarmDriver.next(main, CustomTimeActivity.class);

		list.findViewById(R.id.imageadd).performClick();
		AddTimeActivity add = AlarmDriver.next(list, AddTimeActivity.class);
		((NumberPicker) add.findViewById(R.id.hourtext)).setValue(6);
		((NumberPicker) add.findViewById(R.id.minutetext)).setValue(45);
		((NumberPicker) add.findViewById(R.id.secondtext)).setValue(10);
		// A new alarm starts with all seven days on, so a default one saves as 1111111-…; tapping
		// the last two turns off Saturday and Sunday, giving 1111100.
		add.findViewById(R.id.week6text).performClick();
		add.findViewById(R.id.week7text).performClick();
		add.findViewById(R.id.beizhulayout).performClick();
		answer(R.id.edittext, "吃药");
		// Declines the question whether the remark should become speech, so the alarm keeps the
		// sound chosen below.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelbutton).performClick();
		add.findViewById(R.id.numsetbutton).performClick();
		answer(R.id.edittext, "2");
		add.findViewById(R.id.jiangesetbutton).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fenedittext)).setText("10");
		answer(R.id.miaoedittext, "30");
		// A loop of 0 is not kept; the button shows 1 afterwards.
		add.findViewById(R.id.xunhuansetbutton).performClick();
		answer(R.id.edittext, "0");
		assertEquals("1", ((TextView) add.findViewById(R.id.xunhuansetbutton)).getText().toString());
		((SeekBar) add.findViewById(R.id.voibutton)).setProgress(4);
		add.findViewById(R.id.zhendongbutton).performClick();
		add.findViewById(R.id.music2).performClick();
		choose(add, MusicSelectCUSActivity.class, "naoling.mp3");
		// The preview opens naoling.mp3. clips(1) waits for it and empties the record, so the
		// count asked for after firing starts afresh.
		add.findViewById(R.id.shitingbutton).performClick();
		assertEquals(Arrays.asList("naoling.mp3"), driver.clips(1));
		add.findViewById(R.id.gaojiview).performClick();
		// Peeked before next() pops it, so the same request can carry the settings screen's result
		// back.
		Intent gaojiRequest = shadowOf(add).peekNextStartedActivity();
		GaojiSetActivity gaoji = AlarmDriver.next(add, GaojiSetActivity.class);
		gaoji.findViewById(R.id.singleset).performClick();
		gaoji.findViewById(R.id.zhengqianzoubutton).performClick();
		choose(gaoji, MusicSelectCUSActivity.class, "dida1.mp3");
		// Finishing the settings screen fixes its result intent, which is handed to the alarm
		// editor as a returned result.
		gaoji.finish();
		shadowOf(add).receiveResult(gaojiRequest, Activity.RESULT_OK, shadowOf(gaoji).getResultIntent());
		add.findViewById(R.id.okbutton).performClick();
		// The saved lines hold the remark line, the sound, volume 4 and the prelude dida1.mp3, and
		// end with the interval's 10 minutes and 30 seconds.
		File weekday = new File(CustomApplication.getOpenDir() + "1111100-6-45-10-3-1");
		assertEquals(Arrays.asList("1吃药", "naoling.mp3", "4", "", "", "1", "", "dida1.mp3", "", "10", "30"),
				Arrays.asList(CustomApplication.readAllLines(weekday)));

		list.findViewById(R.id.imageadd).performClick();
		add = AlarmDriver.next(list, AddTimeActivity.class);
		((NumberPicker) add.findViewById(R.id.hourtext)).setValue(19);
		((NumberPicker) add.findViewById(R.id.minutetext)).setValue(0);
		// Yearly mode. In the date dialog the hour and minute pickers serve as month and day; the
		// lunar radio and the birthday box add a birth year.
		add.findViewById(R.id.nianyicitext).performClick();
		add.findViewById(R.id.datesetbutton).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		date.findViewById(R.id.nongliradio).performClick();
		((NumberPicker) date.findViewById(R.id.hourtext)).setValue(8);
		((NumberPicker) date.findViewById(R.id.minutetext)).setValue(15);
		date.findViewById(R.id.shengricheckbox).performClick();
		((NumberPicker) date.findViewById(R.id.niantext)).setValue(1990);
		date.findViewById(R.id.okbutton).performClick();
		add.findViewById(R.id.okbutton).performClick();
		// Entries 3 and 4, counted from 0, hold the lunar date and the birth year.
		File birthday = new File(CustomApplication.getOpenDir() + "N8Y15H-19-0-5-1-3");
		assertEquals(Arrays.asList("N8-15", "1990"), Arrays.asList(CustomApplication.readAllLines(birthday)).subList(3, 5));

		GregorianCalendar weekdayNext = AlarmDriver.today(6, 45, 10);
		// Finds the next Mid-Autumn by converting lunar 8/15 of this lunar year to a solar date,
		// or that of the next lunar year once 19:00 on that day has passed.
		Solar midAutumn = Lunar.fromYmd(new Solar(new Date()).getLunar().getYear(), 8, 15).getSolar();
		if (new GregorianCalendar(midAutumn.getYear(), midAutumn.getMonth() - 1, midAutumn.getDay(), 19, 0).getTimeInMillis() <= System.currentTimeMillis()) {
			midAutumn = Lunar.fromYmd(midAutumn.getLunar().getYear() + 1, 8, 15).getSolar();
		}
		// The countdown label is taken both before and after the list is built, since the shown
		// text may be made on either side of a second turning.
		String label = CustomApplication.formatCountdown(weekdayNext.getTime());
		// A fresh list screen reads the alarms back from their files.
		list = Robolectric.buildActivity(CustomTimeActivity.class).setup().get();
		ListView view = list.findViewById(R.id.nllistview);
		List<Map<String, Object>> rows = ((ReminderAdapter) view.getAdapter()).getItems();
		// On a Wednesday at 6:00 the weekday alarm is the first row.
		assertEquals(weekday.getName(), rows.get(0).get("name"));
		assertEquals("周一,二,三,四,五", rows.get(0).get("week"));
		String next = rows.get(0).get("chongfu").toString();
		assertTrue(next, next.startsWith(label) || next.startsWith(CustomApplication.formatCountdown(weekdayNext.getTime())));
		assertEquals("农历八月十五", rows.get(1).get("week"));
		next = rows.get(1).get("chongfu").toString();
		// The row ends with the solar date as zero-padded (MM-DD 周X).
		assertTrue(next, next.endsWith(String.format("(%02d-%02d 周%s)", midAutumn.getMonth(), midAutumn.getDay(), midAutumn.getWeekInChinese())));
		// The age is the current calendar year minus 1990.
		assertEquals("1990年\n属马\n" + (new GregorianCalendar().get(Calendar.YEAR) - 1990) + "周岁",
				((TextView) view.getAdapter().getView(1, null, view).findViewById(R.id.shengritext)).getText().toString());

		// armed() starts the service with the last schedule request and reads back the alarm it
		// set: 6:45:10 today, of type 3.
		ShadowAlarmManager.ScheduledAlarm alarm = driver.armed();
		assertEquals(weekdayNext.getTimeInMillis(), alarm.getTriggerAtMs());
		assertEquals(3, shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", 0));
		// Sending the alarm's pending intent delivers its broadcast; the prelude must then play
		// before the sound, over the alarm screen.
		driver.fire(alarm);
		assertEquals(Arrays.asList("dida1.mp3", "naoling.mp3"), driver.clips(2));
		assertEquals(OpenActivity.class.getName(), shadowOf(driver.app).getNextStartedActivity().getComponent().getClassName());
		// Stopping playback here keeps the thread from opening more clips during the edit that
		// follows.
		SpokenClips.stop();

		// Tapping the row opens the editor with the saved values, and only the minute is changed.
		// The lines are written under the new name unchanged, and the old file is removed.
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		add = AlarmDriver.next(list, AddTimeActivity.class);
		((NumberPicker) add.findViewById(R.id.minutetext)).setValue(50);
		add.findViewById(R.id.okbutton).performClick();
		assertEquals(Arrays.asList(CustomApplication.readAllLines(new File(CustomApplication.getOpenDir() + "1111100-6-50-10-3-1"))),
				Arrays.asList("1吃药", "naoling.mp3", "4", "", "", "1", "", "dida1.mp3", "", "10", "30"));
		assertFalse(weekday.exists());
	}

	/** Switching a date dialog between solar and lunar moves the day cap: lunar days end at 30. */
	@Test
	public void theDateDialogsCapLunarDaysAt30() throws Exception {
		// Marks the device as having run before and installs the agreement and the clip recorder.
		AlarmDriver.ranBefore();
		com.zenvovex.yybs.unit.AdHelper.ensureRewardTimeFile(); // as the main screen does: no reward gate yet
		AddTimeActivity add = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
		// Monthly and yearly modes share the date dialog and are checked in turn.
		for (int mode : new int[]{R.id.yueyicitext, R.id.nianyicitext}) {
			add.findViewById(mode).performClick();
			add.findViewById(R.id.datesetbutton).performClick();
			Dialog date = ShadowDialog.getLatestDialog();
			NumberPicker day = date.findViewById(R.id.minutetext);
			// Day 31 is valid in solar mode. Switching to lunar lowers both the cap and the value
			// to 30; switching back restores a cap of 31 without closing the dialog.
			day.setValue(31);
			date.findViewById(R.id.nongliradio).performClick();
			assertEquals(30, day.getValue());
			date.findViewById(R.id.yangliradio).performClick();
			assertEquals(31, day.getMaxValue());
			assertTrue(date.isShowing());
		}
	}

	/**
	 * Fills a field of the newest dialog and confirms it.
	 */
	private static void answer(int field, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.findViewById(R.id.okbutton).performClick();
	}

	private static void choose(Activity from, Class<? extends Activity> picker, String sound) {
		// Peeked before next() consumes started intents, so the result can be matched to its
		// request.
		Intent request = shadowOf(from).peekNextStartedActivity();
		Activity chooser = AlarmDriver.next(from, picker);
		// Picks the row whose pathname is the sound, or fails with an AssertionError if there is
		// none.
		AlarmDriver.pick(chooser, R.id.filelistview, sound);
		chooser.finish();
		// The chooser was finished first so its result intent is set; that intent is then
		// delivered to the opener.
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
	}
}
