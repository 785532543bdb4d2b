package com.zenvovex.yybs.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.dsocial.dzpq.all.R;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.play.OpenActivity;
import com.zenvovex.yybs.tool.MusicSelectCUSActivity;
import com.zenvovex.yybs.zhengdian.ZhengdianSetActivity;

public class CustomAlarmJobTest extends HostTestBase {
	/**
	 * With the chime off and the sample alarms deleted from the list: a weekday alarm (Mon-Fri
	 * 6:45:10, remark, 2 more repeats 10:30 apart, loop 0 which the screen raises to 1, own volume,
	 * a built-in sound, its own prelude) and a lunar birthday (8/15 19:00, born 1990). The list
	 * shows when each fires next, the weekday alarm is armed (type 3) and firing it plays the
	 * prelude and the sound over the alarm screen.
	 */
	@Test
	public void twoAlarmsAreSavedListedScheduledAndFired() throws Exception {
		AlarmDriver driver = new AlarmDriver();
		NongliActivity main = driver.start();
		ZhengdianSetActivity chime = Robolectric.buildActivity(ZhengdianSetActivity.class).setup().get();
		chime.findViewById(R.id.zhengdianbutton).performClick();
		chime.finish();
		main.findViewById(R.id.customimage).performClick();
		CustomTimeActivity list = AlarmDriver.next(main, CustomTimeActivity.class);
		for (int row = firstRow(list, "/open/"); row >= 0; row = firstRow(list, "/open/")) {
			ListView view = list.findViewById(R.id.nllistview);
			view.getOnItemLongClickListener().onItemLongClick(view, null, row, row);
			ShadowDialog.getLatestDialog().findViewById(R.id.deletebutton).performClick();
		}
		assertEquals(0, new File(CustomApplication.getOpenDir()).list().length);

		list.findViewById(R.id.imageadd).performClick();
		AddTimeActivity add = AlarmDriver.next(list, AddTimeActivity.class);
		((NumberPicker) add.findViewById(R.id.hourtext)).setValue(6);
		((NumberPicker) add.findViewById(R.id.minutetext)).setValue(45);
		((NumberPicker) add.findViewById(R.id.secondtext)).setValue(10);
		add.findViewById(R.id.week6text).performClick();
		add.findViewById(R.id.week7text).performClick();
		add.findViewById(R.id.beizhulayout).performClick();
		answer(R.id.edittext, "吃药");
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelbutton).performClick();
		add.findViewById(R.id.numsetbutton).performClick();
		answer(R.id.edittext, "2");
		add.findViewById(R.id.jiangesetbutton).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fenedittext)).setText("10");
		answer(R.id.miaoedittext, "30");
		add.findViewById(R.id.xunhuansetbutton).performClick();
		answer(R.id.edittext, "0");
		assertEquals("1", ((TextView) add.findViewById(R.id.xunhuansetbutton)).getText().toString());
		((SeekBar) add.findViewById(R.id.voibutton)).setProgress(4);
		add.findViewById(R.id.zhendongbutton).performClick();
		add.findViewById(R.id.music2).performClick();
		choose(add, MusicSelectCUSActivity.class, "naoling.mp3");
		add.findViewById(R.id.shitingbutton).performClick();
		assertEquals(Arrays.asList("naoling.mp3"), driver.clips(1));
		add.findViewById(R.id.gaojiview).performClick();
		Intent gaojiRequest = shadowOf(add).peekNextStartedActivity();
		GaojiSetActivity gaoji = AlarmDriver.next(add, GaojiSetActivity.class);
		gaoji.findViewById(R.id.singleset).performClick();
		gaoji.findViewById(R.id.zhengqianzoubutton).performClick();
		choose(gaoji, MusicSelectCUSActivity.class, "dida1.mp3");
		gaoji.finish();
		shadowOf(add).receiveResult(gaojiRequest, Activity.RESULT_OK, shadowOf(gaoji).getResultIntent());
		add.findViewById(R.id.okbutton).performClick();
		File weekday = new File(CustomApplication.getOpenDir() + "1111100-6-45-10-3-1");
		assertEquals(Arrays.asList("1吃药", "naoling.mp3", "4", "", "", "1", "", "dida1.mp3", "", "10", "30"),
				Arrays.asList(CustomApplication.readAllLines(weekday)));

		list.findViewById(R.id.imageadd).performClick();
		add = AlarmDriver.next(list, AddTimeActivity.class);
		((NumberPicker) add.findViewById(R.id.hourtext)).setValue(19);
		((NumberPicker) add.findViewById(R.id.minutetext)).setValue(0);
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
		File birthday = new File(CustomApplication.getOpenDir() + "N8Y15H-19-0-5-1-3");
		assertEquals(Arrays.asList("N8-15", "1990"), Arrays.asList(CustomApplication.readAllLines(birthday)).subList(3, 5));

		GregorianCalendar weekdayNext = new GregorianCalendar();
		weekdayNext.set(Calendar.MILLISECOND, 0);
		for (int n = 0; n < 24; n++) {
			weekdayNext.set(Calendar.HOUR_OF_DAY, 6);
			weekdayNext.set(Calendar.MINUTE, 45);
			weekdayNext.set(Calendar.SECOND, 10 + n % 3 * 630);
			int day = weekdayNext.get(Calendar.DAY_OF_WEEK);
			if (day != Calendar.SATURDAY && day != Calendar.SUNDAY && weekdayNext.getTimeInMillis() > System.currentTimeMillis()) {
				break;
			}
			if (n % 3 == 2) {
				weekdayNext.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		Solar midAutumn = Lunar.fromYmd(new Solar(new java.util.Date()).getLunar().getYear(), 8, 15).getSolar();
		if (new GregorianCalendar(midAutumn.getYear(), midAutumn.getMonth() - 1, midAutumn.getDay(), 19, 0).getTimeInMillis() <= System.currentTimeMillis()) {
			midAutumn = Lunar.fromYmd(midAutumn.getLunar().getYear() + 1, 8, 15).getSolar();
		}
		String[] before = {CustomApplication.formatCountdown(weekdayNext.getTime())};
		list = Robolectric.buildActivity(CustomTimeActivity.class).setup().get();
		List<Map<String, Object>> rows = ((ReminderAdapter) ((ListView) list.findViewById(R.id.nllistview)).getAdapter()).getItems();
		assertEquals(Arrays.asList("1111100-6-5-5-121-3", "1111111-6-15-60-15-3", weekday.getName(), birthday.getName()), names(rows));
		assertTrue(rows.get(2).get("chongfu").toString().startsWith(before[0])
				|| rows.get(2).get("chongfu").toString().startsWith(CustomApplication.formatCountdown(weekdayNext.getTime())));
		assertEquals("周一,二,三,四,五", rows.get(2).get("week"));
		assertEquals("农历八月十五", rows.get(3).get("week"));
		ListView view = list.findViewById(R.id.nllistview);
		assertEquals("1990年\n马\n" + (new GregorianCalendar().get(Calendar.YEAR) - 1990) + "周岁",
				((TextView) view.getAdapter().getView(3, null, view).findViewById(R.id.shengritext)).getText().toString());
		assertTrue(rows.get(3).get("chongfu").toString().endsWith(String.format("(%02d-%02d %s)", midAutumn.getMonth(),
				midAutumn.getDay(), "周" + midAutumn.getWeekInChinese())));

		ShadowAlarmManager.ScheduledAlarm alarm = driver.armed();
		assertEquals(weekdayNext.getTimeInMillis(), alarm.getTriggerAtMs());
		assertEquals(3, shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", 0));
		driver.fire(alarm);
		assertEquals(Arrays.asList("naoling.mp3", "dida1.mp3", "naoling.mp3"), driver.clips(3));
		assertEquals(OpenActivity.class.getName(), shadowOf(driver.app).getNextStartedActivity().getComponent().getClassName());
		driver.stop();
	}

	private static List<Object> names(List<Map<String, Object>> rows) {
		List<Object> names = new java.util.ArrayList<>();
		for (Map<String, Object> row : rows) {
			names.add(row.get("name"));
		}
		return names;
	}

	private static int firstRow(CustomTimeActivity list, String dir) {
		List<Map<String, Object>> rows = ((ReminderAdapter) ((ListView) list.findViewById(R.id.nllistview)).getAdapter()).getItems();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).get("pathname").toString().contains(dir)) {
				return i;
			}
		}
		return -1;
	}

	private static void answer(int field, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.findViewById(R.id.okbutton).performClick();
	}

	private static void choose(Activity from, Class<? extends Activity> picker, String sound) {
		Intent request = shadowOf(from).peekNextStartedActivity();
		Activity chooser = AlarmDriver.next(from, picker);
		AlarmDriver.pick(chooser, R.id.filelistview, sound);
		chooser.finish();
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
	}
}
