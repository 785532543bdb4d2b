package com.zenvovex.yybs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.unit.AdHelper;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ScratchT1Test extends HostTestBase {
	@Test
	public void a() throws Exception {
		List<String> opened = Collections.synchronizedList(new ArrayList<>());
		DataSource.setFileDescriptorTransform((fd, off) -> { opened.add("" + off); return "@" + off; });
		Map<String, String> names = new HashMap<>();
		for (String n : RuntimeEnvironment.getApplication().getAssets().list("yuyin")) {
			AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("yuyin/" + n);
			names.put("" + afd.getStartOffset(), n);
		}
		CustomApplication.instance.checkAgreement(true);
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		long t0 = System.nanoTime();
		main.findViewById(R.id.startimage).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("next " + next);
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			if (!CustomApplication.instance.isPlayerPlaying() && i > 10) break;
		}
		System.out.println("ms " + (System.nanoTime() - t0) / 1000000);
		for (String o : opened) System.out.println(o + " " + names.get(o));
		System.out.println(CustomApplication.readAllLines(new java.io.File(AdHelper.getAppDir() + "log.log")).length);
		for (String l : CustomApplication.readAllLines(new java.io.File(AdHelper.getAppDir() + "log.log"))) System.out.println(l);
	}
}
