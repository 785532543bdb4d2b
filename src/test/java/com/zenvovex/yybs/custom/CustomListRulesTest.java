package com.zenvovex.yybs.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;

/**
 * The list's actions on saved alarms (skip, turn off and on, delete) and what the schedule and
 * the firing make of them.
 */
public class CustomListRulesTest extends HostTestBase {
	private AlarmDriver driver;

	private static final String[] SOUND = {"0", "dida1.mp3", "", "", "", "0", "", "", "", "0", "0"};

	private File save(String dir, String name, String... lines) {
		File file = new File(dir + name);
		file.getParentFile().mkdirs();
		CustomApplication.writeText(String.join("\n", lines), file);
		return file;
	}

	private ListView list() {
		return Robolectric.buildActivity(CustomTimeActivity.class).setup().get().findViewById(R.id.nllistview);
	}

	private static Map<String, Object> row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Map<?, ?>) list.getAdapter().getItem(i)).get("name").equals(name)) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.openbutton).performClick();
				return (Map<String, Object>) list.getAdapter().getItem(i);
			}
		}
		throw new AssertionError(name);
	}

	private long scheduled() {
		driver.app.reloadSchedules(true);
		return driver.request().getLongExtra("nexttime", -1);
	}

	@Test
	public void skippedFiringsAreUsedUpAndADeletedAlarmKeepsNone() throws Exception {
		new File(CustomApplication.getZhengdianDir()).mkdirs();
		driver = new AlarmDriver().engine();
		String name = "1111111-7-0-0-1-1";
		File alarm = save(CustomApplication.getOpenDir(), name, SOUND);
		driver.app.reloadSchedules(true);
		row(list(), name);
		ShadowDialog.getLatestDialog().findViewById(R.id.tiaoguobutton).performClick();
		assertEquals("1", CustomApplication.readFirstLine(new File(CustomApplication.getSkipDir() + name)));
		assertTrue(alarm.exists());
		ShadowAlarmManager.ScheduledAlarm armed = driver.armed();
		driver.fire(armed);
		assertEquals(Collections.emptyList(), driver.clips(0));
		assertFalse(new File(CustomApplication.getSkipDir() + name).exists());
		driver.fire(armed);
		assertEquals(Arrays.asList("dida1.mp3"), driver.clips(1));

		row(list(), name);
		ShadowDialog.getLatestDialog().findViewById(R.id.tiaoguobutton).performClick();
		ListView list = list();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.deletebutton).performClick();
		assertFalse(alarm.exists());
		save(CustomApplication.getOpenDir(), name, SOUND);
		driver.app.reloadSchedules(true);
		driver.stop();
		driver.fire(driver.armed());
		assertEquals(Arrays.asList("dida1.mp3", "dida1.mp3"), driver.clips(2));
		driver.stop();
	}

	@Test
	public void turningOffTakesAnAlarmOutOfTheScheduleAndOnPutsItBack() throws Exception {
		new File(CustomApplication.getZhengdianDir()).mkdirs();
		driver = new AlarmDriver().engine();
		String weekly = "0111110-8-0-0-1-3";
		save(CustomApplication.getOpenDir(), weekly, SOUND);
		GregorianCalendar next = new GregorianCalendar();
		next.set(Calendar.HOUR_OF_DAY, 8);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		while (next.getTimeInMillis() <= System.currentTimeMillis() || next.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
				|| next.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		assertEquals(next.getTimeInMillis(), scheduled());
		row(list(), weekly);
		ShadowDialog.getLatestDialog().findViewById(R.id.closebutton).performClick();
		assertTrue(new File(CustomApplication.getCloseDir() + weekly).exists());
		assertEquals(0, scheduled());
		assertEquals("1", row(list(), weekly).get("open"));
		assertEquals(next.getTimeInMillis(), scheduled());

		// A one-time alarm turns off at once, and closes itself after its repeats have fired.
		String once = "1111111-9-0-0-2-1";
		File file = save(CustomApplication.getOpenDir(), once, "0", "dida1.mp3", "", "0", "", "0", "", "", "", "0", "0");
		assertEquals("0", row(list(), once).get("open"));
		assertTrue(new File(CustomApplication.getCloseDir() + once).exists());
		row(list(), once);
		assertTrue(file.exists());
		driver.app.playCustomAlarm(driver.app, file);
		assertTrue(file.exists());
		driver.app.playCustomAlarm(driver.app, file);
		assertFalse(file.exists());
		assertTrue(new File(CustomApplication.getCloseDir() + once).exists());
		assertEquals(next.getTimeInMillis(), scheduled());
		driver.stop();
	}

	@Test
	public void editingAnAlarmReplacesItsFileAndKeepsWhatWasNotChanged() throws Exception {
		new File(CustomApplication.getZhengdianDir()).mkdirs();
		driver = new AlarmDriver().engine();
		String[] lines = {"0起床", "naoling.mp3", "5", "", "", "1", "", "dida1.mp3", "", "0", "30"};
		File old = save(CustomApplication.getCloseDir(), "1111100-6-5-5-121-3", lines);
		CustomTimeActivity screen = Robolectric.buildActivity(CustomTimeActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.nllistview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AddTimeActivity edit = AlarmDriver.next(screen, AddTimeActivity.class);
		((NumberPicker) edit.findViewById(R.id.minutetext)).setValue(20);
		edit.findViewById(R.id.okbutton).performClick();
		assertFalse(old.exists());
		assertEquals(Arrays.asList(lines), Arrays.asList(CustomApplication.readAllLines(
				new File(CustomApplication.getCloseDir() + "1111100-6-20-5-121-3"))));
	}

	@Test
	public void malformedAlarmFilesAreSkippedOrReadWithDefaults() throws Exception {
		new File(CustomApplication.getZhengdianDir()).mkdirs();
		driver = new AlarmDriver().engine();
		save(CustomApplication.getOpenDir(), "readme.txt", "x");
		save(CustomApplication.getOpenDir(), "1111111-7-30-0-1-1", "0", "dida1.mp3", "", "", "", "0", "", "", "", "xx", "yy");
		GregorianCalendar next = new GregorianCalendar();
		next.set(Calendar.HOUR_OF_DAY, 7);
		next.set(Calendar.MINUTE, 30);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		assertEquals(next.getTimeInMillis(), scheduled());
		assertEquals(1, list().getAdapter().getCount());
	}
}
