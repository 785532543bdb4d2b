/*
 * Checks the holiday job. When the bundled list is out of date, opening the main screen downloads
 * the server's list into a cache file and stamps the day, and the month grid then marks its days.
 * A failed download still writes the stamp, writes no cache and keeps the bundled days.
 * HolidayCalendar's statics are reset before each test, and the servers.data property, which the
 * second test points at an empty folder, is cleared afterwards.
 */
package com.zenvovex.yybs.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.rili.RiliJobTest;
import com.zenvovex.yybs.unit.AdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** Job 15: the holiday list is downloaded when the bundled one runs out, and the grid shows it. */
@Config(qualifiers = "w360dp-h780dp")
public class HolidayJobTest extends HostTestBase {
	/**
	 * A date the bundled list does not cover: it reads "" before a download and "休" after.
	 */
	static final Date NEW_YEAR_2027 = new GregorianCalendar(2027, 0, 1).getTime();

	@Before
	public void freshProcess() {
		// Robolectric keeps class statics between tests; a new process starts without them.
		ReflectionHelpers.setStaticField(HolidayCalendar.class, "holidayCache", null);
		// A latestDate of 0 makes the next check treat the list as out of date, as a fresh process
		// would.
		ReflectionHelpers.setStaticField(HolidayCalendar.class, "latestDate", 0);
		CustomApplication.instance.checkAgreement(true);
	}

	@After
	public void serverData() {
		// Cleared so later tests get the default server data again.
		System.clearProperty("servers.data");
	}

	/** The sync stamp the code writes: year*372 + month*31 + day. */
	static String stampOfToday() {
		GregorianCalendar now = new GregorianCalendar();
		// The month is zero-based, hence the +1. For 17 February 2026 the stamp is 2026*372 + 2*31
		// + 17 = 753751.
		return String.valueOf(now.get(Calendar.YEAR) * 372 + (now.get(Calendar.MONTH) + 1) * 31 + now.get(Calendar.DAY_OF_MONTH));
	}

	static File cache() {
		return new File(AdHelper.getAppDir() + "jieri");
	}

	static String stamp() {
		return CustomApplication.readFirstLine(new File(AdHelper.getAppDir() + "jierisyn"));
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 s), and returns even if the stamp never
	 * matched; the assertions after it then fail.
	 */
	static void awaitStamp() throws InterruptedException {
		for (int i = 0; i < 100 && !stamp().equals(stampOfToday()); i++)
			Thread.sleep(100);
	}

	@Test
	public void mainScreenDownloadsTheListAndTheGridShowsItsDays() throws Exception {
		// The bundled list ends more than 30 days ago, so opening the main screen fetches the server's.
		assertEquals("", HolidayCalendar.getHoliday(NEW_YEAR_2027));
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		awaitStamp();
		// The cache must be the server's file, byte for byte, read as UTF-8.
		assertEquals(new String(Files.readAllBytes(new File("stubs/data/holiday-data.example/tianqi/weather/jieri.txt").toPath()), "UTF-8"),
				new String(Files.readAllBytes(cache().toPath()), "UTF-8"));
		assertEquals("休", HolidayCalendar.getHoliday(NEW_YEAR_2027));

		GregorianCalendar now = new GregorianCalendar();
		// The number of month steps to January 2027: from March 2026 (MONTH 2) it is 12 - 2 = 10
		// taps forward. A negative count taps back instead.
		int steps = (2027 - now.get(Calendar.YEAR)) * 12 - now.get(Calendar.MONTH);
		for (int i = 0; i < Math.abs(steps); i++)
			main.findViewById(steps > 0 ? R.id.youview : R.id.zuoview).performClick();
		// Idle so the grid of the page reached is laid out before its cells are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-1", ((TextView) main.findViewById(R.id.yueview)).getText().toString());
		for (int day = 1; day <= 4; day++) {
			TextView rest = RiliJobTest.cell(main.getWindow().getDecorView(), NEW_YEAR_2027, day).findViewById(R.id.xiutext);
			// 1 to 3 January are days off, marked 休 in green; the 4th has no mark.
			assertEquals(day < 4 ? "休" : "", rest.getText().toString());
			if (day < 4)
				assertEquals(Color.parseColor("#008b00"), rest.getCurrentTextColor());
		}
	}

	@Test
	public void failedDownloadKeepsTheBundledListAndStampsTheTry() throws Exception {
		// An empty folder as the server's data makes the download fail.
		File empty = Files.createTempDirectory("no-holidays").toFile();
		System.setProperty("servers.data", empty.getPath());
		HolidayCalendar.checkUpdate();
		awaitStamp();
		// The try is stamped even though it failed.
		assertEquals(stampOfToday(), stamp());
		assertFalse(cache().exists());
		assertEquals("", HolidayCalendar.getHoliday(NEW_YEAR_2027));
		// The bundled list still answers for the days it covers: a day off and a working day in
		// October 2026.
		assertEquals("休", HolidayCalendar.getHoliday(new GregorianCalendar(2026, 9, 1).getTime()));
		assertEquals("班", HolidayCalendar.getHoliday(new GregorianCalendar(2026, 9, 10).getTime()));
	}
}
