/*
 * Tests the reward gate with an ad service that never fills. It first checks that the banner
 * containers of two custom-time screens stay empty. It then opens the gate's reward dialog from
 * each screen: Cancel starts nothing, while OK starts the settings screen only after a real 15 s
 * wait and a load-error toast. A second test checks that cancelling a loading dialog stops its
 * countdown. askReward is shared with RewardRulesTest and always checks the dialog's type and
 * title.
 */
package com.zenvovex.yybs.unit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.LoadingDialog;
import com.zenvovex.yybs.custom.AddTimeActivity;
import com.zenvovex.yybs.custom.CustomSetActivity;
import com.zenvovex.yybs.custom.CustomTimeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: banners stay empty (no fill); a gated setting asks first with the reward dialog: Cancel
 * drops it, OK finds no ad and the setting opens after the loading dialog's 15 s.
 */
public class RewardJobTest extends HostTestBase {

	@Before
	public void agreed() {
		// Accepts the agreement before each test, so the screens reach their normal state.
		CustomApplication.instance.checkAgreement(true);
	}

	/** The reward dialog the gated view brings up. */
	static Dialog askReward(Activity screen, int gated) {
		// Clicking the gated view should show the reward dialog at once, so the latest dialog is
		// taken right away.
		screen.findViewById(gated).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof RewardDialog && ask.isShowing());
		assertEquals("开通高级功能", ((TextView) ask.findViewById(R.id.titletext)).getText().toString());
		return ask;
	}

	@Test
	public void bannersEmptyGateAsksCancelDropsOkGoesOnAfterTheWait() throws Exception {
		AddTimeActivity add = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
		CustomTimeActivity list = Robolectric.buildActivity(CustomTimeActivity.class).setup().get();
		// Runs the work posted to the main looper, so any banner loading has finished before the
		// child counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((LinearLayout) add.findViewById(R.id.heng1)).getChildCount());
		assertEquals(0, ((LinearLayout) list.findViewById(R.id.hengfu1)).getChildCount());

		// Cancel on the dialog from the add screen must start no activity, even after the looper
		// runs.
		askReward(add, R.id.gaojiview).findViewById(R.id.cancelbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(add).getNextStartedActivity());

		askReward(list, R.id.setimage).findViewById(R.id.okbutton).performClick();
		// The wait is measured in real time, because the loading dialog's 15 s runs on the wall
		// clock.
		long asked = System.nanoTime();
		Intent next = null;
		// Polls every 100 ms for up to 300 rounds (30 s), idling the looper each time so the
		// timeout callback posted there can run.
		for (int i = 0; i < 300 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(list).getNextStartedActivity();
		}
		assertEquals(CustomSetActivity.class.getName(), next.getComponent().getClassName());
		// Converts nanoseconds to milliseconds: the settings screen must not open before 15000 ms
		// have passed.
		assertTrue((System.nanoTime() - asked) / 1000000 >= 15000);
		assertEquals("加载异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLoadingDialogDismissedBeforeItsWaitDoesNotTimeOut() throws Exception {
		LoadingDialog loading = new LoadingDialog(Robolectric.buildActivity(CustomTimeActivity.class).setup().get());
		loading.show();
		List<Integer> timeouts = new ArrayList<>();
		// The listener records its which argument. An empty list after the wait shows that no
		// timeout fired.
		loading.startCountdown((dialog, which) -> timeouts.add(which), 1);
		loading.cancel();
		// Sleeps 1.5 s, then idles, so a countdown that cancel failed to stop would have posted
		// its callback by now.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ArrayList<Integer>(), timeouts);
	}
}
