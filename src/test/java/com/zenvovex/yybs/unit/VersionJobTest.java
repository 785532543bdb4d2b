package com.zenvovex.yybs.unit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.SetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VersionJobTest extends HostTestBase {

	@Test
	public void explore() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		ConnectivityManager cm = (ConnectivityManager) CustomApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		File data = Files.createTempDirectory("ver").toFile();
		File v = new File(data, "server.example/version");
		v.mkdirs();
		Files.write(new File(v, "ver_com.dsocial.dzpq.all_local.txt").toPath(), "2".getBytes());
		Files.copy(new File("stubs/data/server.example/version/url_com.dsocial.dzpq.all_local.txt").toPath(), new File(v, "url_com.dsocial.dzpq.all_local.txt").toPath());
		System.setProperty("servers.data", data.getPath());
		try {
			NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
			Dialog d = null;
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				d = ShadowDialog.getLatestDialog();
				if (d instanceof UpdateDialog) break;
				Thread.sleep(50);
			}
			System.out.println("dialog " + d);
			if (d != null && d.findViewById(R.id.messagetext) != null) System.out.println(((TextView) d.findViewById(R.id.messagetext)).getText());
			d.findViewById(R.id.okbutton).performClick();
			Intent next;
			while ((next = shadowOf(main).getNextStartedActivity()) != null) System.out.println("started " + next);
		} finally {
			System.clearProperty("servers.data");
		}
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.shengjibutton).performClick();
		Dialog d = null;
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			d = ShadowDialog.getLatestDialog();
			if (d.getOwnerActivity() == set || i > 40) break;
			Thread.sleep(50);
		}
		System.out.println("dialog2 " + d + " " + ((TextView) d.findViewById(R.id.messagetext)).getText());
	}
}
