package com.zenvovex.yybs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.zenvovex.yybs.servers.Servers;

/**
 * The host's part that the start does too: the server replacements run, and Robolectric's
 * MediaPlayer accepts every clip (it plays nothing without media info).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
	@Before
	public void host() throws Exception {
		Servers.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}
}
