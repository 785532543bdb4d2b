package com.zenvovex.yybs;

import static org.junit.Assert.*;

import android.content.Intent;
import java.io.File;
import java.util.*;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import com.nlf.calendar.*;
import com.zenvovex.yybs.custom.AlarmDriver;

/**
 * The next firing reloadSchedules asks the service for: from an alarm file as AddTimeActivity
 * writes it, for each kind of rule, and none for the hourly chime once it is switched off.
 */
public class ScheduleRulesTest extends HostTestBase {
	@Rule
	public final SpokenClips.Clock clock = new SpokenClips.Clock();
	private AlarmDriver driver;

	/** Noon: no alarm of these tests falls in the seconds a test runs. */
	@Before
	public void noon() {
		clock.pin(12, 0);
	}

	private long next(String name, String date) {
		new File(CustomApplication.getOpenDir()).mkdirs();
		for (File old : new File(CustomApplication.getOpenDir()).listFiles()) {
			old.delete();
		}
		CustomApplication.writeText("0\n\n\n" + date + "\n\n0\n\n\n\n0\n0", new File(CustomApplication.getOpenDir() + name));
		driver.app.reloadSchedules(true);
		Intent request = driver.request();
		assertEquals(name, new File(request.getStringExtra("file")).getName());
		assertEquals(3, request.getIntExtra("type", 0));
		return request.getLongExtra("nexttime", 0);
	}

	/** The first instant still ahead. */
	private static long first(GregorianCalendar... candidates) {
		long best = Long.MAX_VALUE;
		for (GregorianCalendar c : candidates) {
			if (c.getTimeInMillis() > System.currentTimeMillis()) {
				best = Math.min(best, c.getTimeInMillis());
			}
		}
		return best;
	}

	/** The next h:m on the given weekday. */
	private static GregorianCalendar nextOn(int h, int m, int weekday) {
		GregorianCalendar c = AlarmDriver.today(h, m, 0);
		while (c.get(Calendar.DAY_OF_WEEK) != weekday || c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c;
	}

	private static GregorianCalendar at(Solar day, int h) {
		return new GregorianCalendar(day.getYear(), day.getMonth() - 1, day.getDay(), h, 0);
	}

	@Test
	public void weekdayMaskPicksTheChosenDaysAndCarriesRepeatsPastMidnight() throws Exception {
		driver = AlarmDriver.ranBefore();
		assertEquals(first(nextOn(7, 30, Calendar.WEDNESDAY), nextOn(7, 30, Calendar.FRIDAY)), next("0010100-7-30-0-1-3", ""));
		// Sunday 23:50 and, 20 minutes later, Monday 0:10.
		assertEquals(first(nextOn(23, 50, Calendar.SUNDAY), nextOn(0, 10, Calendar.MONDAY)), next("0000001-23-50-20-2-3", ""));
	}

	@Test
	public void dateRulesFireOnTheirNextDay() throws Exception {
		driver = AlarmDriver.ranBefore();
		GregorianCalendar now = new GregorianCalendar();
		// Solar day 31, the last day in shorter months; and the second-last day of the month.
		GregorianCalendar[] day31 = new GregorianCalendar[3];
		GregorianCalendar[] secondLast = new GregorianCalendar[3];
		for (int i = 0; i < 3; i++) {
			GregorianCalendar month = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + i, 1, 8, 0);
			day31[i] = (GregorianCalendar) month.clone();
			day31[i].set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
			secondLast[i] = (GregorianCalendar) day31[i].clone();
			secondLast[i].add(Calendar.DAY_OF_MONTH, -1);
		}
		assertEquals(first(day31), next("31H-8-0-0-1-3", "31"));
		assertEquals(first(secondLast), next("F2H-8-0-0-1-3", "F2"));
		// Solar yearly on today's date at midnight: that has passed, so a year ahead (29 February: the 28th).
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		GregorianCalendar nextYear = new GregorianCalendar(now.get(Calendar.YEAR), month - 1, day);
		nextYear.add(Calendar.YEAR, 1);
		assertEquals(nextYear.getTimeInMillis(), next(month + "Y" + day + "H-0-0-0-1-3", month + "-" + day));
		// Lunar 12/30 is New Year's Eve, the 29th when the twelfth month is short.
		int lunarYear = new Solar(now.getTime()).getLunar().getYear();
		GregorianCalendar[] eve = new GregorianCalendar[2];
		for (int i = 0; i < 2; i++) {
			eve[i] = at(Lunar.fromYmd(lunarYear + i, 12, LunarYear.fromYear(lunarYear + i).getMonth(12).getDayCount()).getSolar(), 20);
		}
		assertEquals(first(eve), next("N12Y30H-20-0-0-1-3", "N12-30"));
		// Lunar monthly counted from the month end: the last day of the lunar month.
		Lunar today = new Solar(now.getTime()).getLunar();
		LunarMonth thisMonth = LunarMonth.fromYm(today.getYear(), today.getMonth());
		LunarMonth nextMonth = thisMonth.next(1);
		assertEquals(first(at(Lunar.fromYmd(today.getYear(), today.getMonth(), thisMonth.getDayCount()).getSolar(), 21),
				at(Lunar.fromYmd(nextMonth.getYear(), nextMonth.getMonth(), nextMonth.getDayCount()).getSolar(), 21)),
				next("FN1H-21-0-0-1-3", "FN1"));
	}

	@Test
	public void theChimeSwitchTakesTheChimeOutOfTheSchedule() throws Exception {
		driver = AlarmDriver.ranBefore();
		new File(CustomApplication.getZhengdianDir() + "9").createNewFile();
		driver.app.reloadSchedules(true);
		assertEquals(2, driver.request().getIntExtra("type", 0));
		driver.app.setZhengdianEnabled(false);
		assertEquals(0, driver.request().getLongExtra("nexttime", -1));
	}

	@Test
	public void anHourWithItsOwnSoundPlaysItInsteadOfTheTime() throws Exception {
		driver = AlarmDriver.ranBefore();
		File own = new File(CustomApplication.getZdMusicDir() + "113");
		own.getParentFile().mkdirs();
		CustomApplication.writeText("dida1.mp3\n3", own);
		driver.app.playZhengdianFile(driver.app, "113");
		assertEquals(Arrays.asList("dida1.mp3", "dida1.mp3"), driver.clips(2));
		SpokenClips.stop();
	}
}
