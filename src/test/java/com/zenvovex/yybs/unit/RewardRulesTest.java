/*
 * Tests the reward gate's open window. It is stored as a time in vtime.opt under the app's files
 * directory, and the main screen's first start writes it. Right after that start, the settings
 * view opens with no new dialog. The test then writes an expired time, and then an unreadable one,
 * into the file. Each time, the gated click must bring up the reward dialog again, and Cancel
 * starts nothing.
 */
package com.zenvovex.yybs.unit;

import android.app.Dialog;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.custom.CustomSetActivity;
import com.zenvovex.yybs.custom.CustomTimeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The reward gate's two-minute window (vtime.opt) that the main screen's first start opens. */
public class RewardRulesTest extends HostTestBase {

	@Test
	public void gateOpenTwoMinutesAfterTheFirstStartThenAsksAgain() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		// Building the main screen opens the window. Its own started activities are cleared so
		// they cannot be mistaken for the ones checked below.
		shadowOf(Robolectric.buildActivity(NongliActivity.class).setup().get()).clearNextStartedActivities();
		CustomTimeActivity list = Robolectric.buildActivity(CustomTimeActivity.class).setup().get();
		// The latest dialog is kept so the test can see that the click below shows no new one.
		Dialog before = ShadowDialog.getLatestDialog();
		list.findViewById(R.id.setimage).performClick();
		assertEquals(CustomSetActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertSame(before, ShadowDialog.getLatestDialog());
		// The window is kept as a time in vtime.opt: 121 s ago, or an unreadable time, asks again.
		File window = new File(CustomApplication.instance.getFilesDir(), "vtime.opt");
		// 121000 ms is one second past the two-minute window. "x" cannot be read as a time, and
		// either value must close the window.
		for (String time : new String[]{String.valueOf(System.currentTimeMillis() - 121000), "x"}) {
			CustomApplication.writeText(time, window);
			RewardJobTest.askReward(list, R.id.setimage).findViewById(R.id.cancelbutton).performClick();
			assertNull(shadowOf(list).getNextStartedActivity());
		}
	}
}
