package com.zenvovex.yybs.daoji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.AtTimePlayService;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.SpokenClips;
import com.zenvovex.yybs.unit.AdHelper;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.*;

@org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp")
public class T3ScratchTest extends HostTestBase {
	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}
	static String texts(View v) { StringBuilder sb = new StringBuilder(); texts(v, sb); return sb.toString(); }
	static void dump(String dir) {
		File[] fs = new File(AdHelper.getAppDir() + dir).listFiles();
		System.out.println("DIR " + dir + " " + (fs == null ? "null" : ""));
		if (fs != null) for (File f : fs) System.out.println("  " + f.getName() + " -> " + Arrays.toString(CustomApplication.readAllLines(f)));
	}
	static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
	}
	@Test public void a() throws Exception {
		ReflectionHelpers.setStaticField(AdHelper.class, "cachePath", null);
		List<String> clips = SpokenClips.record();
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		AdHelper.ensureRewardTimeFile();
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		main.findViewById(R.id.radio2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("MAIN " + texts(main.findViewById(R.id.daojishiview)));
		dump("daoji"); dump("daojilist"); dump("daojiopen"); dump("daojitime");
		View dial = main.findViewById(R.id.huadongview);
		touch(dial, MotionEvent.ACTION_DOWN, 0);
		touch(dial, MotionEvent.ACTION_MOVE, 50);
		touch(dial, MotionEvent.ACTION_MOVE, 100);
		System.out.println("after drag " + ((TextView) main.findViewById(R.id.daojishi)).getText() + " count " + app.count + " clips " + clips);
		touch(dial, MotionEvent.ACTION_UP, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		System.out.println("after up " + ((TextView) main.findViewById(R.id.daojishi)).getText() + " tick " + app.getAlarmPlayer());
		dump("daojiopen"); dump("daojitime");
		main.findViewById(R.id.djingyinview).performClick();
		System.out.println("muted " + new File(CustomApplication.getJingyinPath()).exists() + " tick " + app.getAlarmPlayer());
		main.findViewById(R.id.djingyinview).performClick();
		System.out.println("unmuted " + new File(CustomApplication.getJingyinPath()).exists() + " tick " + app.getAlarmPlayer());
		main.findViewById(R.id.resetview).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		System.out.println("after reset " + ((TextView) main.findViewById(R.id.daojishi)).getText() + " tick " + app.getAlarmPlayer());
		dump("daojiopen"); dump("daojitime");
		// add preset
		main.findViewById(R.id.imageadd).performClick();
		Intent ai = shadowOf(main).getNextStartedActivityForResult().intent;
		AddDaojiActivity2 add = Robolectric.buildActivity(AddDaojiActivity2.class, ai).setup().get();
		System.out.println("ADD " + texts(add.getWindow().getDecorView()));
		((NumberPicker) add.findViewById(R.id.minutetext)).setValue(0);
		((NumberPicker) add.findViewById(R.id.secondtext)).setValue(3);
		add.onValueChange((NumberPicker) add.findViewById(R.id.secondtext), 0, 3);
		System.out.println("ok enabled at 3s? " + add.findViewById(R.id.okbutton).isEnabled());
		((NumberPicker) add.findViewById(R.id.secondtext)).setValue(5);
		add.onValueChange((NumberPicker) add.findViewById(R.id.secondtext), 0, 3);
		System.out.println("ok enabled at 3s? " + add.findViewById(R.id.okbutton).isEnabled());
		add.findViewById(R.id.numsetbutton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edittext)).setText("2");
		d.findViewById(R.id.okbutton).performClick();
		add.findViewById(R.id.okbutton).performClick();
		dump("daojilist");
		shadowOf(main).receiveResult(ai, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = main.findViewById(R.id.daojilistview);
		System.out.println("LIST " + lv.getAdapter().getCount() + " " + texts(lv));
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) ;
		View row = lv.getChildAt(0);
		System.out.println("row0 " + texts(row));
		long t0 = System.currentTimeMillis();
		row.findViewById(R.id.openbutton).performClick();
		dump("daojiopen"); dump("daojitime");
		ServiceController<AtTimePlayService> svc = Robolectric.buildService(AtTimePlayService.class).create();
		List<String> log = new ArrayList<>();
		for (int i = 0; i < 300; i++) {
			for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
				log.add((System.currentTimeMillis() - t0) + ": " + s.getExtras());
				svc.withIntent(s).startCommand(0, i);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			if (i % 20 == 0) System.out.println("t+" + (System.currentTimeMillis() - t0) + " " + texts(row) + " clips " + clips);
		}
		for (String l : log) System.out.println("SVC " + l);
		dump("daojiopen"); dump("daojitime");
		System.out.println("row0 " + texts(row) + " " + ((TextView) main.findViewById(R.id.daojishi)).getText());
	}
}
