package com.zenvovex.yybs.kuai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.AtTimePlayService;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.SpokenClips;
import com.zenvovex.yybs.unit.AdHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reports that must not play: a weak shake, a shake with the screen off when shakes count only
 * with the screen on, a shake in quiet mode (the lock-screen tap plays regardless), one press
 * short of the count (at most 8). The lock-screen page's slider and screen monitor.
 */
public class KuaiRulesTest extends HostTestBase {
	private SensorManager sensors;

	private void shake(float force) {
		for (int i = 0; i < 3; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{force, force, force}).build());
	}

	/** The types the play thread was asked to play, from the app's log. */
	private static String played() {
		return String.join("", CustomApplication.readAllLines(new File(AdHelper.getAppDir() + "log.log")))
				.replaceAll("(?s).*?响铃了(\\d)|(?s)[^响]*$", "$1");
	}

	@Test
	public void reportsThatMustNotPlay() throws Exception {
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ServiceController<AtTimePlayService> service = Robolectric.buildService(AtTimePlayService.class).create();
		Activity set = Robolectric.buildActivity(YaoyaoSetActivity.class).setup().get();
		for (int id : new int[]{R.id.yaoyaobutton, R.id.dianyuanbutton, R.id.suopingbutton, R.id.zhengnumjian})
			set.findViewById(id).performClick();
		for (int i = 0; i < 7; i++)
			set.findViewById(R.id.zhengnumjia).performClick();
		assertEquals("8", CustomApplication.readFirstLine(new File(AdHelper.getAppDir() + "dianyuannum.opt")));
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
			service.withIntent(started).startCommand(0, 0);

		shake(9);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		shake(30);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		app.setAlarmState("1", "1", new Date(0), new Date(0), new Date(0));
		shake(30);
		for (int i = 0; i < 7; i++)
			app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", played());
		app.playSuoping(app);
		assertEquals("6", played());
		SpokenClips.stop();
	}

	/** The lock-screen page: a drag up and back below its start springs back; shown twice, it leaves no screen receiver. */
	@Test
	public void lockScreenPageSpringsBackAndReleasesItsMonitor() {
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		ActivityController<SuopingActivity> page = Robolectric.buildActivity(SuopingActivity.class).setup();
		View slide = page.get().findViewById(R.id.openlayout);
		for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 800}, {MotionEvent.ACTION_MOVE, 700},
				{MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}})
			slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0));
		assertEquals(0f, page.get().findViewById(R.id.huadongview).getTranslationY(), 0f);
		page.pause().stop().restart().start().resume(); // the screen off and on again
		page.get().finish();
		assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
	}
}
