package com.zenvovex.yybs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;
import com.zenvovex.yybs.custom.AlarmDriver;

/**
 * What reloadSchedules computes from the alarm files AddTimeActivity writes: the next firing the
 * app asks the service for, for each kind of rule, with nothing else scheduled.
 */
public class ScheduleRulesTest extends HostTestBase {
	private AlarmDriver driver;

	private AlarmDriver engine() {
		new File(CustomApplication.getZhengdianDir()).mkdirs();
		return driver = new AlarmDriver().engine();
	}

	/** Saves one open alarm (replacing the others) and returns the firing the app schedules. */
	private long next(String name, String... lines) {
		new File(CustomApplication.getOpenDir()).mkdirs();
		for (File old : new File(CustomApplication.getOpenDir()).listFiles()) {
			old.delete();
		}
		CustomApplication.writeText(String.join("\n", lines), new File(CustomApplication.getOpenDir() + name));
		driver.app.reloadSchedules(true);
		Intent request = driver.request();
		assertEquals(name, new File(request.getStringExtra("file")).getName());
		assertEquals(3, request.getIntExtra("type", 0));
		return request.getLongExtra("nexttime", 0);
	}

	/** The first of the given instants (ms) still ahead of now. */
	private static long first(GregorianCalendar... candidates) {
		long best = Long.MAX_VALUE;
		for (GregorianCalendar c : candidates) {
			if (c.getTimeInMillis() > System.currentTimeMillis()) {
				best = Math.min(best, c.getTimeInMillis());
			}
		}
		return best;
	}

	/** The next time of day h:m on one of the given weekdays (Calendar.SUNDAY..SATURDAY). */
	private static GregorianCalendar nextOn(int h, int m, int... weekdays) {
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		for (; ; c.add(Calendar.DAY_OF_MONTH, 1)) {
			for (int day : weekdays) {
				if (c.get(Calendar.DAY_OF_WEEK) == day && c.getTimeInMillis() > System.currentTimeMillis()) {
					return c;
				}
			}
		}
	}

	private static GregorianCalendar at(Solar day, int h, int m) {
		return new GregorianCalendar(day.getYear(), day.getMonth() - 1, day.getDay(), h, m);
	}

	@Test
	public void weekdayMaskPicksTheChosenDaysAndCarriesRepeatsPastMidnight() {
		engine();
		assertEquals(nextOn(7, 30, Calendar.WEDNESDAY, Calendar.FRIDAY).getTimeInMillis(),
				next("0010100-7-30-0-1-3", "0", "", "", "", "", "0", "", "", "", "0", "0"));
		// Sunday 23:50 and 20 minutes later, Monday 0:10.
		assertEquals(first(nextOn(23, 50, Calendar.SUNDAY), nextOn(0, 10, Calendar.MONDAY)),
				next("0000001-23-50-20-2-3", "0", "", "", "", "", "0", "", "", "", "0", "0"));
	}

	@Test
	public void dateRulesFireOnTheirNextDay() {
		engine();
		GregorianCalendar now = new GregorianCalendar();
		// Solar day 31 of each month, the last day in shorter months; and the second-last day.
		GregorianCalendar[] day31 = new GregorianCalendar[3];
		GregorianCalendar[] secondLast = new GregorianCalendar[3];
		for (int i = 0; i < 3; i++) {
			GregorianCalendar month = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + i, 1, 8, 0);
			int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
			day31[i] = new GregorianCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH), last, 8, 0);
			secondLast[i] = new GregorianCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH), last - 1, 8, 0);
		}
		assertEquals(first(day31), next("31H-8-0-0-1-3", "0", "", "", "31", "", "0", "", "", "", "0", "0"));
		assertEquals(first(secondLast), next("F2H-8-0-0-1-3", "0", "", "", "F2", "", "0", "", "", "", "0", "0"));
		// Solar yearly: today's date at midnight has passed, so it is a year ahead.
		GregorianCalendar yearAhead = new GregorianCalendar(now.get(Calendar.YEAR) + 1, now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH), 0, 0);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		assertEquals(yearAhead.getTimeInMillis(), next(month + "Y" + day + "H-0-0-0-1-3", "0", "", "", month + "-" + day, "", "0", "", "", "", "0", "0"));
		// Lunar 12/30 is New Year's Eve, the 29th when the twelfth month is short.
		int lunarYear = new Solar(now.getTime()).getLunar().getYear();
		GregorianCalendar[] eve = new GregorianCalendar[2];
		for (int i = 0; i < 2; i++) {
			int days = LunarYear.fromYear(lunarYear + i).getMonth(12).getDayCount();
			eve[i] = at(Lunar.fromYmd(lunarYear + i, 12, days).getSolar(), 20, 0);
		}
		assertEquals(first(eve), next("N12Y30H-20-0-0-1-3", "0", "", "", "N12-30", "", "0", "", "", "", "0", "0"));
		// Lunar monthly, counted from the month end: the last day of the lunar month.
		Lunar today = new Solar(now.getTime()).getLunar();
		LunarMonth thisMonth = LunarMonth.fromYm(today.getYear(), today.getMonth());
		LunarMonth nextMonth = thisMonth.next(1);
		assertEquals(first(at(Lunar.fromYmd(today.getYear(), today.getMonth(), thisMonth.getDayCount()).getSolar(), 21, 0),
						at(Lunar.fromYmd(nextMonth.getYear(), nextMonth.getMonth(), nextMonth.getDayCount()).getSolar(), 21, 0)),
				next("FN1H-21-0-0-1-3", "0", "", "", "FN1", "", "0", "", "", "", "0", "0"));
	}
}
