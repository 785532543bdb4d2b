/*
 * Exercises the custom alarm list screen against alarm files written straight into the open
 * directory, then checks what the app records in the skip and close directories, what time it
 * hands the scheduler and which clips a firing plays. Each test first builds an AlarmDriver with
 * ranBefore and saves its files with save. It then works the rows found through list() and toggle,
 * and presses buttons on whichever dialog a tap leaves showing. scheduled reloads the schedules
 * and reads back the time the driver's latest request carries, so every expected time is checked
 * through that one path.
 */
package com.zenvovex.yybs.custom;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import java.io.File;
import java.util.*;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.*;

/** The list's actions on saved alarms and what the schedule and the firing make of them. */
public class CustomListRulesTest extends HostTestBase {
	/**
	 * Shared clock rule; noon pins it before each test, and the expected times below are worked
	 * out from System.currentTimeMillis.
	 */
	@Rule
	public final SpokenClips.Clock clock = new SpokenClips.Clock();

	/** Noon: no alarm of these tests falls in the seconds a test runs, and a minute ago is today. */
	@Before
	public void noon() {
		clock.pin(12, 0);
	}

	/**
	 * Assigned at the start of each test; scheduled and every firing go through it, so it must be
	 * set before either is used.
	 */
	private AlarmDriver driver;

	/**
	 * Eleven lines written as an alarm file's body; its second line names dida1.mp3, the clip a
	 * firing of such an alarm is expected to play.
	 */
	private static final String[] SOUND = {"0", "dida1.mp3", "", "", "", "0", "", "", "", "0", "0"};

	/**
	 * The path is plain concatenation, so dir must already end with a separator; mkdirs creates
	 * the directory on first use.
	 */
	private File save(String dir, String name, String... lines) {
		File file = new File(dir + name);
		file.getParentFile().mkdirs();
		CustomApplication.writeText(String.join("\n", lines), file);
		return file;
	}

	/**
	 * Builds a new CustomTimeActivity on every call, so its rows reflect the files on disk at that
	 * moment rather than an older list.
	 */
	private ListView list() {
		return Robolectric.buildActivity(CustomTimeActivity.class).setup().get().findViewById(R.id.nllistview);
	}

	/** Taps the on/off button of the row of that alarm file. */
	private static Map<String, Object> toggle(ListView list, String name) {
		// Searches the adapter rows for the one whose "name" entry equals the file name; if no row
		// matches, fails with that name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Map<?, ?>) list.getAdapter().getItem(i)).get("name").equals(name)) {
				// getView with a null convertView builds a fresh row for that position, and its
				// button runs the adapter's own click handling.
				list.getAdapter().getView(i, null, list).findViewById(R.id.openbutton).performClick();
				// The item is read again after the click, so the caller sees values such as "open"
				// as the tap left them.
				return (Map<String, Object>) list.getAdapter().getItem(i);
			}
		}
		throw new AssertionError(name);
	}

	private long scheduled() {
		// Reloads first, so the request read next reflects the files as they are now; a missing
		// "nexttime" extra reads as -1.
		driver.app.reloadSchedules(true);
		return driver.request().getLongExtra("nexttime", -1);
	}

	@Test
	public void skippedFiringsAreUsedUpAndADeletedAlarmKeepsNone() throws Exception {
		driver = AlarmDriver.ranBefore();
		String name = "1111111-7-0-0-1-1";
		File alarm = save(CustomApplication.getOpenDir(), name, SOUND);
		driver.app.reloadSchedules(true);
		toggle(list(), name);
		// The skip button records one skipped firing as "1" in a file of the same name under the
		// skip directory, and leaves the alarm file in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.tiaoguobutton).performClick();
		assertEquals("1", CustomApplication.readFirstLine(new File(CustomApplication.getSkipDir() + name)));
		assertTrue(alarm.exists());
		ShadowAlarmManager.ScheduledAlarm armed = driver.armed();
		// The first firing uses up the skip: nothing is played and the skip file is removed, so
		// the same armed alarm plays its clip the second time.
		driver.fire(armed);
		assertEquals(Collections.emptyList(), driver.clips(0));
		assertFalse(new File(CustomApplication.getSkipDir() + name).exists());
		driver.fire(armed);
		assertEquals(Arrays.asList("dida1.mp3"), driver.clips(1));

		toggle(list(), name);
		ShadowDialog.getLatestDialog().findViewById(R.id.tiaoguobutton).performClick();
		ListView list = list();
		// A long click on row 0 opens the delete dialog; a skip is already recorded for this alarm
		// when it is deleted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.deletebutton).performClick();
		assertFalse(alarm.exists());
		// Re-creating the alarm under the same name and firing it plays the clip at once, showing
		// that deleting the alarm also dropped its skip record.
		save(CustomApplication.getOpenDir(), name, SOUND);
		driver.app.reloadSchedules(true);
		// Stops any clip still playing so the count read after the next firing starts from the new
		// firing alone.
		SpokenClips.stop();
		driver.fire(driver.armed());
		assertEquals(Arrays.asList("dida1.mp3"), driver.clips(1));
		SpokenClips.stop();
	}

	@Test
	public void turningOffTakesAnAlarmOutOfTheScheduleAndOnPutsItBack() throws Exception {
		driver = AlarmDriver.ranBefore();
		String weekly = "0111110-8-0-0-1-3";
		save(CustomApplication.getOpenDir(), weekly, SOUND);
		// Captures the weekly alarm's next time so the later checks can show that turning it back
		// on restores exactly this value.
		long next = scheduled();
		assertTrue(next > System.currentTimeMillis());
		toggle(list(), weekly);
		// The close button writes a marker under the close directory, and the schedule then
		// reports 0, meaning nothing is armed.
		ShadowDialog.getLatestDialog().findViewById(R.id.closebutton).performClick();
		assertTrue(new File(CustomApplication.getCloseDir() + weekly).exists());
		assertEquals(0, scheduled());
		// Tapping the closed row turns it back on without a dialog; its row reports "1" for open.
		assertEquals("1", toggle(list(), weekly).get("open"));
		assertEquals(next, scheduled());

		// A one-time alarm turns off at once, and closes itself after its repeats have fired.
		String once = "1111111-9-0-0-2-1";
		// This body differs from SOUND, and for this alarm the tap turns it off at once with no
		// dialog, giving "0" and a close marker.
		File file = save(CustomApplication.getOpenDir(), once, "0", "dida1.mp3", "", "0", "", "0", "", "", "", "0", "0");
		assertEquals("0", toggle(list(), once).get("open"));
		assertTrue(new File(CustomApplication.getCloseDir() + once).exists());
		toggle(list(), once);
		assertTrue(file.exists());
		// Each call plays the alarm once; the file survives the first call and is gone after the
		// second, while the close marker remains.
		driver.app.playCustomAlarm(driver.app, file);
		assertTrue(file.exists());
		driver.app.playCustomAlarm(driver.app, file);
		assertFalse(file.exists());
		assertTrue(new File(CustomApplication.getCloseDir() + once).exists());
		// With the one-time alarm gone, the schedule falls back to the weekly alarm's time.
		assertEquals(next, scheduled());
		SpokenClips.stop();
	}

	@Test
	public void theListCountsTheIntervalSecondsOfRepeats() throws Exception {
		driver = AlarmDriver.ranBefore();
		// Firings a minute ago and 45, 90 and 135 seconds later: the next is under a minute away.
		GregorianCalendar first = new GregorianCalendar();
		// Truncates to the whole minute and steps back one: at 12:00:20 the first firing is
		// 11:59:00, so the alarm's name gets hour 11 and minute 59.
		first.setTimeInMillis(System.currentTimeMillis() / 60000 * 60000 - 60000);
		save(CustomApplication.getOpenDir(), "1111111-" + first.get(Calendar.HOUR_OF_DAY) + "-" + first.get(Calendar.MINUTE) + "-0-4-1",
				"0", "", "", "", "", "0", "", "", "", "0", "45");
		// The row text starts with the string budaoyifen when the next repeat is under a minute
		// away.
		assertTrue(list().getAdapter().getItem(0).toString(),
				((Map<?, ?>) list().getAdapter().getItem(0)).get("chongfu").toString().startsWith(driver.app.getString(R.string.budaoyifen)));
	}

	@Test
	public void malformedAlarmFilesAreSkippedOrReadWithDefaults() throws Exception {
		driver = AlarmDriver.ranBefore();
		// A name outside the alarm pattern; it is neither scheduled nor listed.
		save(CustomApplication.getOpenDir(), "readme.txt", "x");
		// Its last two lines are not numbers, yet the alarm is still scheduled for 7:30.
		save(CustomApplication.getOpenDir(), "1111111-7-30-0-1-1", "0", "dida1.mp3", "", "", "", "0", "", "", "", "xx", "yy");
		// A three-part name is the short form (one firing, no interval), listed like the rest.
		save(CustomApplication.getOpenDir(), "1111111-7-45", SOUND);
		GregorianCalendar next = AlarmDriver.today(7, 30, 0);
		// Under the noon pin 7:30 has already passed, so the expected firing moves to tomorrow at
		// 7:30; 7:45 comes later, so 7:30 stays the earliest.
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		assertEquals(next.getTimeInMillis(), scheduled());
		// Two rows: the 7:30 alarm and the three-part 7:45 one, with the readme file left out.
		assertEquals(2, list().getAdapter().getCount());
	}
}
