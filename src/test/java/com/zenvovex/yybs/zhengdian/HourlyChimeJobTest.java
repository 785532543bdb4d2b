package com.zenvovex.yybs.zhengdian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.AtTimePlayService;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.tool.MusicSelectZDActivity;
import com.zenvovex.yybs.unit.AdHelper;

public class HourlyChimeJobTest extends HostTestBase {
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		System.out.println("opening " + next);
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	@Test
	public void explore() throws Exception {
		List<DataSource> opened = Collections.synchronizedList(new ArrayList<>());
		DataSource.setFileDescriptorTransform((fd, off) -> "@" + off + "@");
		ShadowMediaPlayer.setMediaInfoProvider(s -> { opened.add(s); return new ShadowMediaPlayer.MediaInfo(300, 0); });
		Map<DataSource, String> names = new HashMap<>();
		for (String n : RuntimeEnvironment.getApplication().getAssets().list("yuyin")) {
			AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("yuyin/" + n);
			names.put(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), n);
		}
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		main.findViewById(R.id.zhengdianimage).performClick();
		SelectTimeActivty sel = open(main, SelectTimeActivty.class);
		((CheckBox) sel.findViewById(R.id.hour9)).performClick();
		((CheckBox) sel.findViewById(R.id.hour7b5)).performClick();
		System.out.println("files: " + Arrays.toString(new File(AdHelper.getAppDir() + "zhengdian").list()));
		System.out.println("long " + sel.findViewById(R.id.hour10).performLongClick());
		MusicSelectZDActivity zd = open(sel, MusicSelectZDActivity.class);
		ListView list = zd.findViewById(R.id.filelistview);
		System.out.println("list count " + list.getAdapter().getCount());
		shadowOf(list).performItemClick(3);
		((SeekBar) zd.findViewById(R.id.voibutton)).setProgress(5);
		zd.finish();
		System.out.println("zd: " + Arrays.toString(CustomApplication.readAllLines(new File(CustomApplication.getZdMusicDir() + "10"))));
		sel.finish();
		Intent svc = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) { System.out.println("svc " + i.getExtras()); svc = i; }
		AtTimePlayService service = Robolectric.buildService(AtTimePlayService.class, svc).create().startCommand(0, 1).get();
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) System.out.println("alarm " + a.getType() + " " + new Date(a.getTriggerAtMs()) + " " + shadowOf(a.operation).getSavedIntent().getExtras());

		ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
		am.fireAlarm(alarm);
		for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(30);} 
		for (DataSource o : opened) System.out.println(names.get(o)); System.out.println("running " + app.isPlayerPlaying());
	}
}
