/*
 * Checks which playback requests quiet mode holds back. A mode is chosen on the quiet screen, then
 * startPlayback is called directly with a chosen type. pick sets the window from the current clock
 * plus minute offsets, so every window is relative to when the test runs. held compares the app
 * log before and after each call. The last test writes the mode file by hand and reloads it.
 */
package com.zenvovex.yybs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dsocial.dzpq.all.R;

import java.util.Arrays;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class JingyinRulesTest extends HostTestBase {
	/**
	 * The index is the mode number that pick takes. Mode 0 reads back as getJingyinMode 0, and
	 * mode 1 as 1, so the order must stay as it is.
	 */
	private static final int[] RADIOS = {R.id.bujingyinradio, R.id.quanjingyinradio, R.id.jintianradio, R.id.zidingyijingyinradio};

	@Before
	public void agreed() {
		CustomApplication.instance.checkAgreement(true);
	}

	/** Picks a mode on JingyinActivity, the window minutes from now, and leaves by the back arrow. */
	private static void pick(int mode, int startMinutes, int endMinutes) {
		JingyinActivity quiet = Robolectric.buildActivity(JingyinActivity.class).setup().get();
		quiet.findViewById(RADIOS[mode]).performClick();
		// The end time is reached by adding the offset difference to the start. For example, at
		// 12:00, pick(3, -2, -3) sets 11:58 to 11:57: the end is earlier than the start, so the
		// window runs across midnight.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, startMinutes);
		((NumberPicker) quiet.findViewById(R.id.hourtext1)).setValue(at.get(Calendar.HOUR_OF_DAY));
		((NumberPicker) quiet.findViewById(R.id.minutetext1)).setValue(at.get(Calendar.MINUTE));
		at.add(Calendar.MINUTE, endMinutes - startMinutes);
		((NumberPicker) quiet.findViewById(R.id.hourtext2)).setValue(at.get(Calendar.HOUR_OF_DAY));
		((NumberPicker) quiet.findViewById(R.id.minutetext2)).setValue(at.get(Calendar.MINUTE));
		// The choice is saved on leaving by the back arrow, as JingyinJobTest also shows through
		// jingyintype.opt.
		quiet.findViewById(R.id.backview).performClick();
	}

	/** Asks to play a request of this type now; true when quiet mode held it back. */
	private static boolean held(int type) throws Exception {
		CustomApplication app = CustomApplication.instance;
		String log = SpokenClips.log();
		// Only the type changes between calls; all other arguments stay the same.
		app.startPlayback(app, type, false, false, false, false, false, false, "", 1, 50, null, null, null, null, false);
		// Only the text this call added is checked, taken from the old log length on. This works
		// only because the log only grows.
		if (SpokenClips.log().substring(log.length()).contains("-限")) {
			return true;
		}
		// A request that was not held must log that it rang with its own type. Stopping and
		// waiting leaves the player idle for the next call.
		assertTrue(SpokenClips.log().substring(log.length()).contains("-响铃了" + type));
		app.stopPlayThread();
		assertTrue(SpokenClips.until(SpokenClips::playerIdle, 10));
		return false;
	}

	@Test
	public void windowsHoldOnlyInsideIncludingAcrossMidnight() throws Exception {
		// For mode 3: a window round now holds the request, and one starting 2 minutes ahead does
		// not. Both inverted windows, (-2, -3) and (3, 2), wrap midnight and contain now. The
		// window (2, -2) covers the whole day except the 4 minutes around now, so it does not
		// hold.
		pick(3, -2, 2);
		assertEquals(true, held(3));
		pick(3, 2, 3);
		assertEquals(false, held(3));
		pick(3, -2, -3);
		assertEquals("across midnight, evening part", true, held(3));
		pick(3, 3, 2);
		assertEquals("across midnight, morning part", true, held(3));
		pick(3, 2, -2);
		assertEquals(false, held(3));
	}

	@Test
	public void quietHoldsTypesOneToThreeOnly() throws Exception {
		// In mode 1 the 0, 0 window is not used. Types 1 to 3 are held, while 0, 4 and 5 still
		// ring.
		pick(1, 0, 0);
		Boolean[] held = new Boolean[6];
		for (int type = 0; type < 6; type++) {
			held[type] = held(type);
		}
		assertEquals(Arrays.asList(false, true, true, true, false, false), Arrays.asList(held));
		pick(2, 0, 0);
		assertEquals(true, held(2));
		// Mode 0 holds nothing, even with a window round now.
		pick(0, -2, 2);
		assertEquals(false, held(2));
	}

	@Test
	public void aPastUntilTomorrowOrWindowGoesBackToOffOnLoad() throws Exception {
		CustomApplication app = CustomApplication.instance;
		long past = System.currentTimeMillis() - 60000;
		// The file holds mode 2 with all three times a minute or more in the past. Loading resets
		// it to 0 and rewrites the file.
		CustomApplication.writeText("2-1-" + past + "-" + (past - 60000) + "-" + past, SpokenClips.appFile("jingyintype.opt"));
		app.loadAlarmState();
		assertEquals(0, app.getJingyinMode());
		assertTrue(CustomApplication.readFirstLine(SpokenClips.appFile("jingyintype.opt")).startsWith("0-1-"));
		// Mode 1 with the same past times stays 1 on load.
		CustomApplication.writeText("1-1-" + past + "-" + (past - 60000) + "-" + past, SpokenClips.appFile("jingyintype.opt"));
		app.loadAlarmState();
		assertEquals(1, app.getJingyinMode());
		SpokenClips.appFile("jingyintype.opt").delete();
		// With no file, the mode is 0 and index 1 of the alarm window defaults to 14400000 ms,
		// which is 4 hours.
		app.loadAlarmState();
		assertEquals(0, app.getJingyinMode());
		assertEquals(14400000L, app.getAlarmWindow()[1]);
	}
}
