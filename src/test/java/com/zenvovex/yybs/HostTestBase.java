package com.zenvovex.yybs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.zenvovex.yybs.servers.Servers;
import com.zenvovex.yybs.unit.AdHelper;

/**
 * The host's part that the start does too: the server replacements run, and Robolectric's
 * MediaPlayer accepts every clip (it plays nothing without media info). Robolectric keeps static
 * fields from test to test where a device would start a new process, so the app's play thread is
 * stopped (a stray one would log into the next test's files) and its instance and cached files
 * folder are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
	@Before
	public void host() throws Exception {
		Servers.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@After
	public void newProcess() throws Exception {
		if (CustomApplication.instance != null)
			SpokenClips.stop();
		CustomApplication.instance = null;
		java.lang.reflect.Field cachePath = AdHelper.class.getDeclaredField("cachePath");
		cachePath.setAccessible(true);
		cachePath.set(null, null);
	}
}
