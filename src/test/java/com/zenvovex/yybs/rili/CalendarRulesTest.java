package com.zenvovex.yybs.rili;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.SpokenClips;
import com.zenvovex.yybs.tool.SolarTermCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The month grid's rules, checked by hand against the almanac, and a day folder's odd files. */
@Config(qualifiers = "w360dp-h780dp")
public class CalendarRulesTest extends HostTestBase {
	static CalendarAdapter month(int year, int month) {
		CalendarAdapter adapter = new CalendarAdapter(CustomApplication.instance, new GregorianCalendar(year, month - 1, 1).getTime());
		adapter.buildMonth();
		return adapter;
	}

	static String labels(CalendarAdapter adapter, String month, int... days) {
		StringBuilder text = new StringBuilder();
		for (int day : days)
			text.append(adapter.dayInfos.get(month + day).label).append(' ');
		return text.toString().trim();
	}

	@Rule
	public SpokenClips.Clock clock = new SpokenClips.Clock();

	@Test
	public void lunarDaysSolarTermsAndHolidaysOfAMonth() {
		// The term table holds midnights of the zone the app started in (a test before may have
		// pinned another one).
		TimeZone.setDefault(((SimpleDateFormat) ReflectionHelpers.getStaticField(SolarTermCalendar.class, "dateFormat")).getTimeZone());
		// February 2026 starts on a Sunday; 腊月 (29 days) began on 19 January, 正月 begins on the 17th.
		CalendarAdapter february = month(2026, 2);
		assertEquals(new GregorianCalendar(2026, 1, 1).getTime(), february.dates.get(0));
		assertEquals(42, february.getCount());
		assertNull(february.dates.get(28));
		assertEquals("十四 立春 二十 廿九 正月 雨水 十二", labels(february, "2026-2-", 1, 4, 7, 16, 17, 18, 28));
		assertEquals(Color.RED, february.dayInfos.get("2026-2-4").textColor);
		assertEquals(Color.DKGRAY, february.dayInfos.get("2026-2-5").textColor);
		assertEquals("2/17  农历正月初一  星期二", february.dayInfos.get("2026-2-17").detail);
		assertEquals("2/18  农历正月初二(雨水)  星期三", february.dayInfos.get("2026-2-18").detail);
		// Bundled holidays: the 14th is a working Saturday, the 15th a day off, the 1st neither.
		int[] colors = {Color.RED, Color.RED, Color.parseColor("#008b00")};
		int[] days = {1, 14, 15};
		for (int i = 0; i < 3; i++) {
			TextView rest = february.getView(days[i] - 1, null, null).findViewById(R.id.xiutext);
			assertEquals(new String[]{"", "班", "休"}[i], rest.getText().toString());
			assertEquals(colors[i], rest.getCurrentTextColor());
		}
		// A recycled cell: the 15th's 休 is cleared on a blank cell, and a day is read out again.
		View cell = february.getView(14, null, null);
		february.getView(28, cell, null);
		assertEquals("", ((TextView) cell.findViewById(R.id.xiutext)).getText().toString());
		february.getView(0, cell, null);
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, cell.getImportantForAccessibility());
		// 2100 is no leap year: its February (one blank before the 1st) has 28 days.
		assertNull(month(2100, 2).dates.get(29));
		// July 2025 (two blanks before the 1st): 六月 ends on the 24th, 闰六月 starts on the 25th.
		CalendarAdapter july = month(2025, 7);
		assertNull(july.dates.get(1));
		assertEquals(new GregorianCalendar(2025, 6, 25).getTime(), july.dates.get(26));
		assertEquals("小暑 大暑 三十 闰六月 初二", labels(july, "2025-7-", 7, 22, 24, 25, 26));
		assertEquals("7/25  农历闰六月初一  星期五", july.dayInfos.get("2025-7-25").detail);
	}

	@Test
	public void aDayListsOnlyTimeNamedEntriesAndADefaultLabelClearsTheCustomOne() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		File day = new File(CustomApplication.getCalendarDir() + "2030-1-2");
		day.mkdirs();
		for (String name : new String[]{"08-00-00", "note", "8-x-0"})
			new File(day, name).createNewFile();
		RiliTimeActivity list = Robolectric.buildActivity(RiliTimeActivity.class, new Intent()
				.putExtra("dirname", "2030-1-2").putExtra("yangli", "2").putExtra("nongli", "廿九")).setup().get();
		assertEquals(1, ((ListView) list.findViewById(R.id.nllistview)).getAdapter().getCount());
		CustomApplication.instance.reloadSchedules(true);
		assertEquals(Arrays.asList(new GregorianCalendar(2030, 0, 2, 8, 0).getTimeInMillis()),
				Arrays.asList(CustomApplication.instance.riliTimes.keySet().toArray()));

		// The default text or a blank input stores no label, so the default shows again.
		String[][] inputs = {{"元旦", "2"}, {"春节", " "}};
		int[] fields = {R.id.yanglitext, R.id.yinlibutton};
		for (int i = 0; i < 2; i++)
			for (String input : inputs[i]) {
				list.findViewById(fields[i]).performClick();
				RiliJobTest.answer(input);
			}
		Date date = new GregorianCalendar(2030, 0, 2).getTime();
		assertEquals("", CustomApplication.readCustomYLabel(date) + CustomApplication.readCustomNLabel(date));
		assertEquals("2", ((TextView) list.findViewById(R.id.yanglitext)).getText().toString());
		assertEquals("廿九", ((TextView) list.findViewById(R.id.yinlitext)).getText().toString());
	}
}
