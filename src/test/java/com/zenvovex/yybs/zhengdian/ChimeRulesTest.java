package com.zenvovex.yybs.zhengdian;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.custom.AlarmDriver;

/**
 * The hourly chime's schedule from its files (hours, half hours, weekdays, the off switch) and an
 * hour's own sound.
 */
public class ChimeRulesTest extends HostTestBase {
	private static AlarmDriver chimesAt(String... keys) throws Exception {
		new File(CustomApplication.getZhengdianDir()).mkdirs();
		for (String key : keys) {
			new File(CustomApplication.getZhengdianDir() + key).createNewFile();
		}
		return new AlarmDriver().engine();
	}

	@Test
	public void onlyTheChosenWeekdaysChimeAndTheSwitchTurnsAllOff() throws Exception {
		AlarmDriver driver = chimesAt("9", "113");
		GregorianCalendar tomorrow = new GregorianCalendar();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		char[] week = "0000000".toCharArray();
		week[(tomorrow.get(Calendar.DAY_OF_WEEK) + 5) % 7] = '1';
		CustomApplication.writeText(new String(week), driver.app.getWeekdayFile());
		tomorrow.set(Calendar.HOUR_OF_DAY, 9);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		driver.app.reloadSchedules(true);
		Intent request = driver.request();
		assertEquals(2, request.getIntExtra("type", 0));
		assertEquals(tomorrow.getTimeInMillis(), request.getLongExtra("nexttime", 0));
		new File(CustomApplication.getZhengdianDir() + "9").delete();
		driver.app.reloadSchedules(true);
		tomorrow.set(Calendar.HOUR_OF_DAY, 13);
		tomorrow.set(Calendar.MINUTE, 30);
		assertEquals(tomorrow.getTimeInMillis(), driver.request().getLongExtra("nexttime", 0));
		assertEquals("113", new File(driver.request().getStringExtra("file")).getName());
		driver.app.setZhengdianEnabled(false);
		assertEquals(0, driver.request().getLongExtra("nexttime", -1));
	}

	@Test
	public void anHourWithItsOwnSoundPlaysItInsteadOfTheTime() throws Exception {
		AlarmDriver driver = chimesAt("113");
		File own = new File(CustomApplication.getZdMusicDir() + "113");
		own.getParentFile().mkdirs();
		CustomApplication.writeText("dida1.mp3\n3", own);
		driver.app.playZhengdianFile(driver.app, "113");
		assertEquals(Arrays.asList("dida1.mp3", "dida1.mp3"), driver.clips(2));
		driver.stop();
	}
}
