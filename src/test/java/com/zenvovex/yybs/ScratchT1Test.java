package com.zenvovex.yybs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.zenvovex.yybs.unit.AdHelper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ScratchT1Test extends HostTestBase {
	@Test
	public void a() throws Exception {
		run();
	}
	@Test
	public void b() throws Exception {
		run();
	}
	void run() throws Exception {
		System.out.println("filesDir " + RuntimeEnvironment.getApplication().getFilesDir() + " appDir " + AdHelper.getAppDir()
				+ " now " + System.currentTimeMillis() + " " + new java.util.Date());
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(com.dsocial.dzpq.all.R.id.okbutton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("next " + shadowOf(a).getNextStartedActivity());
		Intent s;
		while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			System.out.println("svc " + s + " " + s.getExtras());
		System.out.println(Arrays.toString(new java.io.File(AdHelper.getAppDir()).list()));
		System.out.println(Arrays.toString(new java.io.File(AdHelper.getAppDir() + "zhengdian").list()));
	}
}
