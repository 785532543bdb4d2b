package com.zenvovex.yybs.zhengdian;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.AtTimePlayService;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.unit.AdHelper;

public class HourlyChimeJobTest extends HostTestBase {
	@Test
	public void explore() throws Exception {
		System.out.println("now sys=" + System.currentTimeMillis() + " date=" + new Date());
		CustomApplication app = CustomApplication.instance;
		System.out.println("app now=" + CustomApplication.formatCountdown(new Date(System.currentTimeMillis() + 3600_000L)));
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 86400_000L);
		System.out.println("after set sys=" + System.currentTimeMillis() + " date=" + new Date());
		System.out.println("app countdown to now+1h=" + CustomApplication.formatCountdown(new Date(System.currentTimeMillis() + 3600_000L)));
		app.checkAgreement(true);
		Intent svc = shadowOf(app).getNextStartedService();
		System.out.println("service: " + svc + " " + (svc == null ? "" : svc.getExtras()));
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		main.findViewById(R.id.zhengdianimage).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("next: " + next);
		System.out.println("files: " + Arrays.toString(new File(AdHelper.getAppDir() + "zhengdian").list()));
	}
}
