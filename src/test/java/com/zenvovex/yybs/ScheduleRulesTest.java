package com.zenvovex.yybs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class ScheduleRulesTest extends HostTestBase {
	private static void expect(int type, long at, String file) {
		Intent schedule = ClipRecorder.lastSchedule(CustomApplication.instance);
		assertEquals(type, schedule.getIntExtra("type", -1));
		assertEquals(at, schedule.getLongExtra("nexttime", -1));
		assertEquals(file, schedule.getStringExtra("file"));
	}

	private static File weekly(Calendar at) {
		File file = ClipRecorder.appFile("open/1111111-" + at.get(Calendar.HOUR_OF_DAY) + "-" + at.get(Calendar.MINUTE));
		CustomApplication.writeLines(new String[]{"1", "", "", "", "", "0", "", "", "", String.valueOf(at.get(Calendar.SECOND)), "0"}, file);
		return file;
	}

	private static Calendar plus(Calendar base, int seconds) {
		Calendar at = (Calendar) base.clone();
		at.add(Calendar.SECOND, seconds);
		return at;
	}

	@Test
	public void theEarliestOfHourlyCustomCountdownCalendarAndDateRuleIsAskedFor() throws Exception {
		new ClipRecorder();
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		for (File file : ClipRecorder.appFile("open").listFiles()) {
			file.delete();
		}
		for (File file : ClipRecorder.appFile("zhengdian").listFiles()) {
			file.delete();
		}
		Calendar base = Calendar.getInstance();
		base.add(Calendar.MINUTE, 70);
		base.set(Calendar.MINUTE, 0);
		base.set(Calendar.SECOND, 0);
		base.set(Calendar.MILLISECOND, 0);
		File hourly = ClipRecorder.appFile("zhengdian/" + base.get(Calendar.HOUR_OF_DAY));
		hourly.createNewFile();
		File tie = weekly(base);
		File custom = weekly(plus(base, 60));
		Calendar countdown = plus(base, 120);
		app.scheduleCountdown(app.getDefaultCountdownFile().getPath(), "00-05-00", countdown.getTime(), 300, countdown.getTime());
		Calendar day = plus(base, 180);
		File rili = ClipRecorder.appFile("rili/" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "/"
				+ new SimpleDateFormat("HH-mm-ss").format(day.getTime()));
		rili.getParentFile().mkdirs();
		CustomApplication.writeLines(new String[]{"1", "会议", "", "", "5", "1", "3"}, rili);
		Calendar monthly = plus(base, 240);
		File rule = ClipRecorder.appFile("open/" + monthly.get(Calendar.DAY_OF_MONTH) + "H-"
				+ monthly.get(Calendar.HOUR_OF_DAY) + "-" + monthly.get(Calendar.MINUTE));
		CustomApplication.writeLines(new String[]{"1", "", "", "", "", "0", "", "", "", "0", "0"}, rule);
		// Names the schedule can't read are left out.
		ClipRecorder.appFile("open/1111111-7").createNewFile();
		new File(rili.getParentFile(), "bad").createNewFile();

		app.reloadSchedules(true);
		expect(2, base.getTimeInMillis(), hourly.getPath());
		app.setZhengdianEnabled(false);
		expect(3, base.getTimeInMillis(), tie.getPath());
		tie.delete();
		app.reloadSchedules(true);
		expect(3, base.getTimeInMillis() + 60000, custom.getPath());
		custom.delete();
		app.reloadSchedules(true);
		Intent schedule = ClipRecorder.lastSchedule(app);
		assertEquals(4, schedule.getIntExtra("type", -1));
		assertEquals(countdown.getTimeInMillis(), schedule.getLongExtra("nexttime", -1));
		assertEquals(300, schedule.getIntExtra("second", -1));
		app.clearCountdowns();
		expect(5, day.getTimeInMillis(), rili.getPath());
		rili.delete();
		app.reloadSchedules(true);
		expect(3, monthly.getTimeInMillis(), rule.getPath());
		rule.delete();
		app.reloadSchedules(true);
		expect(0, 0L, null);
	}
}
