package com.zenvovex.yybs.kuai;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.*;

import static org.robolectric.Shadows.shadowOf;

public class KuaiJobTest extends HostTestBase {
	@Test
	public void explore() throws Exception {
		List<String> opened = Collections.synchronizedList(new ArrayList<>());
		DataSource.setFileDescriptorTransform((fd, off) -> "off" + off);
		ShadowMediaPlayer.setMediaInfoProvider(s -> { opened.add(s.toString()); return new ShadowMediaPlayer.MediaInfo(300, 0); });
		long t = System.currentTimeMillis();
		Map<String, String> names = new HashMap<>();
		for (String n : RuntimeEnvironment.getApplication().getAssets().list("yuyin")) {
			AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("yuyin/" + n);
			names.put("off" + afd.getStartOffset(), n);
			afd.close();
		}
		System.out.println("map " + names.size() + " in " + (System.currentTimeMillis() - t));
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		app.playSuoping(app);
		for (int i = 0; i < 50 && opened.size() < 5; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50);} 
		Thread.sleep(500);
		for (String o : opened) System.out.println(o + " " + names.get(o.replaceAll("^.*?(off\\d+).*$", "$1")));
	}
}
