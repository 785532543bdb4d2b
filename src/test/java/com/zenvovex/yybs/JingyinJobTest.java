/*
 * Follows one hourly chime through quiet mode. The playback service is started from the schedule
 * SpokenClips reads back, and the alarm it sets is captured as a reusable intent. Quiet mode is
 * then switched on from the quiet screen, and the chime is broadcast by hand. Opened clips go into
 * a shared recorded list, and the app log shows a held chime. The first line of jingyintype.opt
 * shows the mode after each step.
 */
package com.zenvovex.yybs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.RadioButton;

import com.dsocial.dzpq.all.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class JingyinJobTest extends HostTestBase {
	@Test
	public void alwaysQuietHoldsTheHourlyChimeUntilTheNotificationButtonLiftsIt() throws Exception {
		List<String> clips = SpokenClips.record();
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		ServiceController<AtTimePlayService> service = Robolectric.buildService(AtTimePlayService.class,
				SpokenClips.lastSchedule(app)).create().startCommand(0, 1);
		// This is the saved intent inside the next scheduled alarm's PendingIntent. It is reused
		// for every chime below, so all three sends carry the same request.
		Intent chime = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(2, chime.getIntExtra("type", 0));

		NongliActivity main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		main.findViewById(R.id.zongjinyin).performClick();
		JingyinActivity quiet = Robolectric.buildActivity(JingyinActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(((RadioButton) quiet.findViewById(R.id.bujingyinradio)).isChecked());
		quiet.findViewById(R.id.quanjingyinradio).performClick();
		quiet.findViewById(R.id.backview).performClick();
		// After the quanjingyinradio click and the back arrow, the file begins with mode 1.
		assertTrue(CustomApplication.readFirstLine(SpokenClips.appFile("jingyintype.opt")).startsWith("1-1-"));

		app.sendBroadcast(chime);
		shadowOf(Looper.getMainLooper()).idle();
		// A held request ends the log with the "-限" marker and opens no clip.
		assertTrue(SpokenClips.log().endsWith("-限"));
		assertTrue(clips.isEmpty());

		// This action acts as a toggle: here it turns quiet mode off (1 to 0), and the second send
		// below turns it back on.
		app.sendBroadcast(new Intent("tongzhilan_tiaoguo"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CustomApplication.readFirstLine(SpokenClips.appFile("jingyintype.opt")).startsWith("0-1-"));
		app.sendBroadcast(chime);
		assertTrue(SpokenClips.until(() -> !clips.isEmpty(), 10));
		// The play thread is stopped and the player waited on, so the chime is silent before quiet
		// mode is toggled again.
		app.stopPlayThread();
		assertTrue(SpokenClips.until(SpokenClips::playerIdle, 10));

		app.sendBroadcast(new Intent("tongzhilan_tiaoguo"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CustomApplication.readFirstLine(SpokenClips.appFile("jingyintype.opt")).startsWith("1-1-"));
		// Turning quiet mode on from the notification leaves the vibrator running.
		assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
	}
}
