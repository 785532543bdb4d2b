/*
 * Walks the quick reports from setup to playback. First it sets the options on YaoyaoSetActivity
 * and checks the option files written. It then triggers a report by an accelerometer shake, by
 * screen on/off broadcasts, by a tap on the lock-screen page, and by the widget's listen button
 * after a colour is picked. Before each report the clock is pinned to 15:30. The expected clips
 * are built by SpokenClips.clips from a DateConverter made at that time, and each trigger speaks a
 * different subset of rows. The steps must run in this order: the lock-screen page is the activity
 * the screen broadcasts started, and the settings screen is reused for the colour pick.
 */
package com.zenvovex.yybs.kuai;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.AtTimePlayService;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.SpokenClips;
import com.zenvovex.yybs.tool.ColorPickerActivity;
import com.zenvovex.yybs.tool.ColorPickerView;
import com.zenvovex.yybs.tool.DateConverter;
import com.zenvovex.yybs.tool.MusicSelectActivity;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.zhi.AlarmWidgetProvider;
import com.zenvovex.yybs.zhi.WidgetHost;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick reports: set up from the main screen's shake settings, then a shake, power-button presses,
 * the lock-screen page and its tap, and the widget with its colour (a touch on the ring previews
 * one) and listen button.
 */
@Config(shadows = WidgetHost.class)
public class KuaiJobTest extends HostTestBase {
	@Rule
	public final SpokenClips.Clock clock = new SpokenClips.Clock();

	/**
	 * Waits until as many clips have been opened as are expected, then compares them in order.
	 */
	private static void expect(List<String> clips, List<String> opened) throws InterruptedException {
		assertEquals(clips, SpokenClips.await(opened, clips.size()));
	}

	@Test
	public void quickReportsSpeakTheirRows() throws Exception {
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		List<String> opened = SpokenClips.record();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Adds an accelerometer so getDefaultSensor returns one, and the shake events below go to
		// the app's listeners.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ServiceController<AtTimePlayService> service = Robolectric.buildService(AtTimePlayService.class).create();
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		main.findViewById(R.id.yaoyaoimage).performClick();
		Activity set = Robolectric.buildActivity(YaoyaoSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Clicks each option once. Afterwards needyaoyao.opt is absent while needsuoping.opt and
		// needdyplay.opt exist.
		for (int id : new int[]{R.id.yaoyaobutton, R.id.suopingshowbutton, R.id.dianyuanbutton, R.id.zhengnumjia,
				R.id.jieqitexty, R.id.xingqitexts, R.id.jieqitexts, R.id.nonglitexta, R.id.jieqitexta, R.id.yanglitextb, R.id.jieqitextb})
			set.findViewById(id).performClick();
		((SeekBar) set.findViewById(R.id.voibuttony)).setProgress(3);
		set.findViewById(R.id.yaoqianzoubutton).performClick();
		Activity sounds = Robolectric.buildActivity(MusicSelectActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		ListView list = sounds.findViewById(R.id.filelistview);
		// getView builds row 5 directly, so the sound is picked even if that row is not on screen.
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		sounds.finish();
		// Delivers the service requests the settings produced, so the service acts on them before
		// the option files are read.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
			service.withIntent(started).startCommand(0, 0);
		String dir = AdHelper.getAppDir();
		assertFalse(new File(dir + "needyaoyao.opt").exists());
		assertTrue(new File(dir + "needsuoping.opt").exists() && new File(dir + "needdyplay.opt").exists());
		// dianyuannum.opt holds "3".
		assertEquals("3", CustomApplication.readFirstLine(new File(dir + "dianyuannum.opt")));

		// Pinned again before each report, so a slow run stays in the same minute.
		clock.pin(15, 30);
		// Built after pinning, so its fields and options match what the app speaks at 15:30.
		DateConverter now = new DateConverter(Calendar.getInstance());
		String[] time = {"现在时刻"}, clockRow = {"下午", "三点", "三十"};
		String[] fields = now.getDateFields();
		String[] lunar = now.getLunarOption(), week = now.getWeekOption(), solar = now.getSolarOption();
		// Three readings of 30 on each axis; the report they start opens with tishiyin1.mp3, then
		// the time, clock, lunar, week and solar rows.
		for (int i = 0; i < 3; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30, 30, 30}).build());
		List<String> shake = SpokenClips.clips("gp", time, clockRow, lunar, week, solar);
		shake.add(0, "tishiyin1.mp3");
		expect(shake, opened);
		assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		SpokenClips.stop();

		clock.pin(15, 30);
		// On, off, on; the report these start has no lunar row.
		for (String action : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON})
			app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		expect(SpokenClips.clips("gp", time, clockRow, week, solar), opened);
		SpokenClips.stop();

		// The broadcasts also started the lock-screen page, and it is the next activity started.
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(SuopingActivity.class.getName(), page.getComponent().getClassName());
		Activity suoping = Robolectric.buildActivity(SuopingActivity.class, page).setup().get();
		assertEquals(fields[0], ((TextView) suoping.findViewById(R.id.nltextView)).getText().toString());
		// The solar line joins the third and fourth date fields with a full-width comma.
		assertEquals(fields[2] + "，" + fields[3], ((TextView) suoping.findViewById(R.id.yltextView)).getText().toString());
		assertTrue(((TextView) suoping.findViewById(R.id.backtextView)).getText().toString().startsWith("上一节气"));
		clock.pin(15, 30);
		// Tapping biaoquan speaks the time, clock, lunar and solar rows, without the week.
		suoping.findViewById(R.id.biaoquan).performClick();
		expect(SpokenClips.clips("gp", time, clockRow, lunar, solar), opened);
		View slide = suoping.findViewById(R.id.openlayout);
		// A swipe from y 800 up to 400 finishes the page; the test then waits for the player to
		// stop.
		for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 800}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0));
		assertTrue(suoping.isFinishing());
		SpokenClips.until(() -> !app.isPlayerPlaying());
		assertFalse(app.isPlayerPlaying());

		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int widget = shadowOf(widgets).createWidget(AlarmWidgetProvider.class, R.layout.alarm_widget);
		set.findViewById(R.id.yansebutton).performClick();
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
		// A touch on the ring's left edge, where onDraw puts it, previews cyan.
		ColorPickerView ring = picker.findViewById(R.id.color_selected_id);
		// The ring's size and radius are read from its private fields, so the touch lands at the
		// same point however the view was measured.
		float radius = ReflectionHelpers.getField(ring, "ringRadius");
		int width = ReflectionHelpers.getField(ring, "viewWidth"), height = ReflectionHelpers.getField(ring, "viewHeight");
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, width / 2 - radius, height / 2 - 80, 0));
		assertEquals(0xFF00FFFF, ring.getSelectedColor());
		((ViewGroup) picker.findViewById(R.id.layout_sample_colors_id)).getChildAt(0).performClick();
		picker.findViewById(R.id.bnt_color_ok_id).performClick();
		// Passes the picker's result code and intent back to the settings screen, which updates
		// the widget.
		shadowOf(set).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		View view = shadowOf(widgets).getViewFor(widget);
		TextView text = view.findViewById(R.id.yltextView);
		// The widget joins the first, third and fourth date fields with spaces, dropping the first
		// two characters of the fourth.
		assertEquals(fields[0] + " " + fields[2] + " " + fields[3].substring(2), text.getText().toString());
		assertTrue(((TextView) view.findViewById(R.id.jieqiView)).getText().toString().startsWith("上一节气"));
		assertEquals(0xFFFF0000, text.getCurrentTextColor());
		// The colour is stored as the decimal of a signed int, so 0xFFFF0000 is written as -65536.
		assertEquals(String.valueOf(0xFFFF0000), CustomApplication.readFirstLine(new File(dir + "zhuocolor.opt")));
		clock.pin(15, 30);
		// The listen button speaks the time, clock, lunar and week rows, without the solar row.
		view.findViewById(R.id.shitingbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		expect(SpokenClips.clips("gp", time, clockRow, lunar, week), opened);
		SpokenClips.stop();
	}
}
