package com.zenvovex.yybs.unit;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Message;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.SetActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The version comparison and the version check's error paths. */
public class VersionRulesTest extends HostTestBase {

	@After
	public void stockData() {
		System.clearProperty("servers.data");
	}

	/** True when the server's answer {ver, url, text} makes the update dialog show to version 5. */
	private static boolean offersUpdate(SetActivity set, String[] answer) {
		Message msg = new Message();
		msg.obj = answer;
		new VersionCheckHandler(new AdHelper(), 5, false, set).handleMessage(msg);
		return ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void onlyAHigherNumberOffersTheUpdate() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertFalse(offersUpdate(set, new String[]{"5", "http://a/", ""}));
		assertFalse(offersUpdate(set, new String[]{"4", "http://a/", ""}));
		assertFalse(offersUpdate(set, new String[]{" ", "http://a/", ""}));
		assertFalse(offersUpdate(set, new String[]{"五", "http://a/", ""}));
		assertFalse(offersUpdate(set, null));
		// A number the publisher saved with a final newline.
		assertTrue(offersUpdate(set, new String[]{"6\n", "http://a/", ""}));
		assertTrue(offersUpdate(set, new String[]{"12", "http://a/", ""}));
	}

	@Test
	public void errorPathsSayWhyThereIsNoUpdate() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// Robolectric's default network is mobile without an operator name: the code counts it as none.
		set.findViewById(R.id.shengjibutton).performClick();
		assertEquals("网络未连接，请检查网络后再试", VersionJobTest.awaitDialog(null));
		// Online, but the server publishes no version for this channel.
		ConnectivityManager cm = (ConnectivityManager) set.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		VersionJobTest.publish(null);
		Dialog before = ShadowDialog.getLatestDialog();
		set.findViewById(R.id.shengjibutton).performClick();
		assertEquals("未获取到新版本，当前已是最新版本", VersionJobTest.awaitDialog(before));
	}
}
