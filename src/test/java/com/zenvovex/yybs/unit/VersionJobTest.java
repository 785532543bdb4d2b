/*
 * Tests the version check against a version server whose data comes from the servers.data folder.
 * publish writes a version file and a copy of the stock download address into a temp tree and
 * points servers.data at that tree. The @After method clears the property so later tests use the
 * stock data. awaitDialog polls the main looper for a dialog newer than a given one;
 * VersionRulesTest also uses it. The test publishes version 2, starts the main screen, and expects
 * the update dialog, whose OK opens the download address.
 */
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: the version check asks the version server (replacement serving stubs/data, or the test's
 * own folder through servers.data); a newer version offers the download address.
 */
public class VersionJobTest extends HostTestBase {

	@Before
	public void onWifi() {
		// Accepts the agreement and reports a connected Wi-Fi network, since the check treats
		// Robolectric's default network as no connection.
		CustomApplication.instance.checkAgreement(true);
		ConnectivityManager cm = (ConnectivityManager) CustomApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stockData() {
		// Removes the property so the next test reads the stock data again.
		System.clearProperty("servers.data");
	}

	/** Serves version ver (and the stock download address) from a folder of the test's own. */
	static void publish(String ver) throws Exception {
		// The server host and path sit below a fresh temp directory, so each publish starts with
		// an empty folder.
		File dir = new File(Files.createTempDirectory("ver").toFile(), "server.example/version");
		dir.mkdirs();
		// With ver null the folder stays empty, so the server has no version for this channel.
		// VersionRulesTest uses this for its no-update path.
		if (ver != null) {
			Files.write(new File(dir, "ver_com.dsocial.dzpq.all_local.txt").toPath(), ver.getBytes());
			Files.copy(new File("stubs/data/server.example/version/url_com.dsocial.dzpq.all_local.txt").toPath(),
					new File(dir, "url_com.dsocial.dzpq.all_local.txt").toPath());
		}
		// Two levels up from the version folder is the temp directory, the root that servers.data
		// names.
		System.setProperty("servers.data", dir.getParentFile().getParent());
	}

	/** The message of the first dialog after `before` to show within 10 s, or null. */
	static String awaitDialog(Dialog before) throws Exception {
		// 200 rounds of 50 ms give the 10 s limit. Each round idles the main looper, so the
		// check's result handler can post the dialog.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// With before null, any showing dialog counts.
			if (d != before && d.isShowing())
				return ((TextView) d.findViewById(R.id.messagetext)).getText().toString();
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void newerVersionShowsTheUpdateDialogWhoseOkOpensTheDownload() throws Exception {
		publish("2");
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		assertEquals("发现新版本：2  修正了若干问题，是否打开下载地址？", awaitDialog(null));
		ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
		Intent open;
		while (!Intent.ACTION_VIEW.equals((open = shadowOf(main).getNextStartedActivity()).getAction())) ;
		assertEquals("http://server.example/version/app.apk", open.getDataString());
	}
}
