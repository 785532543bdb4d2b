package com.zenvovex.yybs.rili;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.*;

@org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp")
public class T3ScratchTest extends HostTestBase {
	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}
	static String texts(View v) { StringBuilder sb = new StringBuilder(); texts(v, sb); return sb.toString(); }
	static GridView grid(View v, Date month) {
		if (v instanceof GridView && ((CalendarAdapter) ((GridView) v).getAdapter()).month.equals(month)) return (GridView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { GridView g = grid(((ViewGroup) v).getChildAt(i), month); if (g != null) return g; }
		return null;
	}
	@Test public void a() throws Exception {
		ReflectionHelpers.setStaticField(AdHelper.class, "cachePath", null);
		SpokenClips.pinClock(10, 0);
		List<String> clips = SpokenClips.record();
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		AdHelper.ensureRewardTimeFile();
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		System.out.println("MAIN " + texts(main.findViewById(R.id.riliview)));
		GregorianCalendar now = new GregorianCalendar();
		GregorianCalendar first = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
		GridView g = grid(main.getWindow().getDecorView(), first.getTime());
		int day = now.get(Calendar.DAY_OF_MONTH);
		int pos = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
		View cell = g.getChildAt(pos);
		System.out.println("cell " + texts(cell));
		g.getOnItemLongClickListener().onItemLongClick(g, cell, pos, pos);
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		System.out.println("intent " + i.getExtras());
		ActivityController<RiliTimeActivity> rc = Robolectric.buildActivity(RiliTimeActivity.class, i).setup();
		RiliTimeActivity rili = rc.get();
		System.out.println("RILI " + texts(rili.getWindow().getDecorView()));
		rili.findViewById(R.id.yanglibutton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edittext)).setText("生日");
		d.findViewById(R.id.okbutton).performClick();
		System.out.println("RILI2 " + texts(rili.getWindow().getDecorView()));
		for (int k = 0; k < 2; k++) {
			rili.findViewById(R.id.imageadd).performClick();
			Intent ai = shadowOf(rili).getNextStartedActivity();
			rc.pause().stop();
			AddRiliTimeActivity add = Robolectric.buildActivity(AddRiliTimeActivity.class, ai).setup().get();
			System.out.println("ADD " + texts(add.getWindow().getDecorView()));
			((NumberPicker) add.findViewById(R.id.hourtext)).setValue(10);
			((NumberPicker) add.findViewById(R.id.minutetext)).setValue(2 + k);
			((NumberPicker) add.findViewById(R.id.secondtext)).setValue(30 * k);
			add.findViewById(R.id.beizhulayout).performClick();
			d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.edittext)).setText("开会" + k);
			d.findViewById(R.id.okbutton).performClick();
			d = ShadowDialog.getLatestDialog();
			System.out.println("tts dialog " + texts(d.getWindow().getDecorView()));
			d.findViewById(R.id.cancelbutton).performClick();
			add.findViewById(R.id.numsetbutton).performClick();
			d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.edittext)).setText("2");
			d.findViewById(R.id.okbutton).performClick();
			add.findViewById(R.id.jiangesetbutton).performClick();
			d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.edittext)).setText("3");
			d.findViewById(R.id.okbutton).performClick();
			System.out.println("ADD2 " + texts(add.getWindow().getDecorView()));
			add.findViewById(R.id.okbutton).performClick();
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
			rc.restart().resume();
		}
		System.out.println("RILI3 " + texts(rili.getWindow().getDecorView()));
		File dir = new File(CustomApplication.getCalendarDir());
		for (File f : dir.listFiles()) for (File x : f.listFiles()) System.out.println(x + " -> " + Arrays.toString(CustomApplication.readAllLines(x)));
		System.out.println("riliTimes " + app.riliTimes);
		shadowOf(main).receiveResult(i, android.app.Activity.RESULT_OK, null);
		System.out.println("MAIN2 " + texts(main.findViewById(R.id.riliview)));
		Intent svc = null;
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) { System.out.println("svc " + s.getExtras()); svc = s; }
		Robolectric.buildService(AtTimePlayService.class, svc).create().startCommand(0, 1);
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) System.out.println("alarm " + a.getTriggerAtMs() + " " + new Date(a.getTriggerAtMs()) + " " + shadowOf(a.operation).getSavedIntent().getExtras());
		ShadowAlarmManager.ScheduledAlarm next = am.getNextScheduledAlarm();
		next.operation.send();
		List<String> got = SpokenClips.await(clips, 30);
		System.out.println("clips " + got);
		System.out.println("started " + shadowOf(app).getNextStartedActivity());
	}
}
