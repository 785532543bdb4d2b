/*
 * Tests the hourly chime from the main screen through to a fired alarm. It starts from a first run
 * with 8 to 20 picked, at a clock pinned to 12:00. It picks 7:30 and 21:00, turns today's weekday
 * off and gives 21:00 its own sound. It then changes the chime settings and checks the files each
 * choice writes. Finally it reads the alarm that AlarmDriver armed, checks its time and extras,
 * and fires it to check the played clips and the vibration. The test depends on this order: the
 * alarm armed at the end reflects every earlier choice.
 */
package com.zenvovex.yybs.zhengdian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.content.*;
import android.graphics.Color;
import android.os.Vibrator;
import android.widget.*;
import java.io.File;
import java.util.*;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.*;
import com.zenvovex.yybs.custom.AlarmDriver;
import com.zenvovex.yybs.tool.*;

public class HourlyChimeJobTest extends HostTestBase {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) maps to week7text and Saturday (7) to
	 * week6text.
	 */
	private static final int[] WEEK_BOXES = {R.id.week7text, R.id.week1text, R.id.week2text, R.id.week3text,
			R.id.week4text, R.id.week5text, R.id.week6text};
	/**
	 * Uses the same order as WEEK_BOXES, so one index gives both the weekday's box and its spoken
	 * name.
	 */
	private static final String[] WEEK_NAMES = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * 7:30 and 21:00 picked instead of the first run's 8..20, today's weekday off, 21:00 with its own
	 * sound; settings: repeats 2 down to 0 (no lower) and up to 3, vibrate, no lit screen, no lunar
	 * row, a prelude. The next chime is tomorrow 7:30 (type 2); firing it speaks the time after the
	 * prelude.
	 */
	@Rule
	public final SpokenClips.Clock clock = new SpokenClips.Clock();

	@Test
	public void pickedHoursAreScheduledAndAnnounced() throws Exception {
		// Pinning the clock to noon makes the next chime predictable.
		clock.pin(12, 0);
		AlarmDriver driver = new AlarmDriver();
		NongliActivity main = driver.start();
		main.findViewById(R.id.zhengdianimage).performClick();
		Intent picked = shadowOf(main).getNextStartedActivity();
		SelectTimeActivty hours = Robolectric.buildActivity(SelectTimeActivty.class, picked).setup().get();
		// These hours are already on from the first run, so clicking each one turns it off; the id
		// is looked up by name because the ids run hour8 to hour20.
		for (int hour = 8; hour <= 20; hour++) {
			hours.findViewById(hours.getResources().getIdentifier("hour" + hour, "id", hours.getPackageName())).performClick();
		}
		hours.findViewById(R.id.hour7b5).performClick();
		hours.findViewById(R.id.hour21).performClick();
		int today = new GregorianCalendar().get(Calendar.DAY_OF_WEEK);
		// Turning today's weekday off means no chime is due for the rest of today, even at 21:00.
		hours.findViewById(WEEK_BOXES[today - 1]).performClick();
		// The zhengdian directory holds one file per picked time, so exactly two names must
		// remain.
		assertEquals(new TreeSet<>(Arrays.asList("107", "21")), new TreeSet<>(Arrays.asList(new File(CustomApplication.getZhengdianDir()).list())));

		// A long click opens that hour's own sound choice.
		hours.findViewById(R.id.hour21).performLongClick();
		MusicSelectZDActivity own = AlarmDriver.next(hours, MusicSelectZDActivity.class);
		AlarmDriver.pick(own, R.id.filelistview, "xiaoshimei.mp3");
		((SeekBar) own.findViewById(R.id.voibutton)).setProgress(5);
		own.finish();
		// The hour's file holds the sound name, then the volume from the seek bar.
		assertEquals(Arrays.asList("xiaoshimei.mp3", "5"),
				Arrays.asList(CustomApplication.readAllLines(new File(CustomApplication.getZdMusicDir() + "21"))));
		SelectTimeActivty again = Robolectric.buildActivity(SelectTimeActivty.class, picked).setup().get();
		// A fresh screen shows an hour that has its own sound in red.
		assertEquals(Color.RED, ((CheckBox) again.findViewById(R.id.hour21)).getCurrentTextColor());

		hours.findViewById(R.id.setimage).performClick();
		ZhengdianSetActivity settings = AlarmDriver.next(hours, ZhengdianSetActivity.class);
		// Three clicks down from 2 go 1, 0, 0, because the count stops at zero; three clicks up
		// then go 1, 2, 3.
		for (int i = 0; i < 6; i++) {
			settings.findViewById(i < 3 ? R.id.zhengnumjian : R.id.zhengnumjia).performClick();
		}
		// Each of these toggles flips one setting: vibration, the lit screen, and the lunar row;
		// the last opens the prelude choice.
		settings.findViewById(R.id.zhengdianzdbutton).performClick();
		settings.findViewById(R.id.zautoliangbutton).performClick();
		settings.findViewById(R.id.nonglitextz).performClick();
		settings.findViewById(R.id.zhengqianzoubutton).performClick();
		MusicSelectActivity prelude = AlarmDriver.next(settings, MusicSelectActivity.class);
		AlarmDriver.pick(prelude, R.id.filelistview, "dida1.mp3");
		prelude.finish();
		settings.finish();
		assertEquals("3", CustomApplication.readFirstLine(new File(CustomApplication.getZhengnumPath())));
		// All five chime switches are stored together as one string of 0s and 1s.
		assertEquals("01110", CustomApplication.readFirstLine(new File(CustomApplication.getZhengdianPath())));
		hours.finish();

		ShadowAlarmManager.ScheduledAlarm alarm = driver.armed();
		// 12:00 today is past 7:30, and today's weekday is off, so the first due chime is tomorrow
		// at 7:30.
		GregorianCalendar tomorrow = AlarmDriver.today(7, 30, 0);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(tomorrow.getTimeInMillis(), alarm.getTriggerAtMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(2, fired.getIntExtra("type", 0));
		// The alarm carries the file of the time it was armed for.
		assertEquals("107", new File(fired.getStringExtra("file")).getName());

		driver.fire(alarm);
		List<String> clips = driver.clips(8);
		// The prelude plays before the spoken time, so it comes first and "现在时刻" comes second.
		assertEquals("dida1.mp3", clips.get(0));
		assertEquals(SpokenClips.clip("gp", "现在时刻"), clips.get(1));
		assertTrue(clips.contains(SpokenClips.clip("gp", WEEK_NAMES[today - 1])));
		// With the lunar row off, no lunar clip is spoken.
		assertFalse(clips.contains(SpokenClips.clip("gp", "农历")));
		assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// Stops the playback that firing the alarm left running.
		SpokenClips.stop();
	}
}
