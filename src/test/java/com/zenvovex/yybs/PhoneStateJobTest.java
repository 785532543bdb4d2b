/*
 * Checks that a ringing or active call stops playback and blocks new starts until the line is idle
 * again. In the first round the phone-state broadcast is sent by hand after each shadow call-state
 * change. In the second round the playback service is created and only the call state is changed,
 * so the service's own listener must react. The static CustomApplication.playBlocked that it sets
 * is cleared after each test.
 */
package com.zenvovex.yybs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dsocial.dzpq.all.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

public class PhoneStateJobTest extends HostTestBase {
	@Test
	public void aCallStopsAndBlocksPlaybackUntilTheLineIsIdle() throws Exception {
		List<String> clips = SpokenClips.record();
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

		main.findViewById(R.id.startimage).performClick();
		// Waits until the start button's playback has opened a clip, so the call really interrupts
		// sound.
		assertTrue(SpokenClips.until(() -> !clips.isEmpty(), 10));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(phoneState);
		assertTrue(SpokenClips.until(SpokenClips::playerIdle, 10));
		// The log is unchanged after the click, which proves the click during a ringing call
		// started nothing.
		String log = SpokenClips.log();
		main.findViewById(R.id.startimage).performClick();
		assertEquals(log, SpokenClips.log());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(phoneState);
		// Lets the idle broadcast be handled before the second round begins.
		shadowOf(Looper.getMainLooper()).idle();

		// The service is only created, not started, and no broadcast is sent below. The call-state
		// changes reach the app through the listener that creation registers.
		ServiceController<AtTimePlayService> service = Robolectric.buildService(AtTimePlayService.class).create();
		main.findViewById(R.id.startimage).performClick();
		assertTrue(SpokenClips.until(() -> !clips.isEmpty(), 10));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(SpokenClips.until(SpokenClips::playerIdle, 10));
		assertTrue(CustomApplication.playBlocked);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(CustomApplication.playBlocked);
		// An ended service no longer listens.
		service.destroy();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(CustomApplication.playBlocked);
	}

	@After
	public void lineIdle() {
		// Static fields survive between Robolectric tests, so the flag is cleared even when a test
		// fails while blocked.
		CustomApplication.playBlocked = false;
	}
}
