package com.zenvovex.yybs.unit;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.custom.AddTimeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class RewardJobTest extends HostTestBase {

	@Test
	public void explore() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		AddTimeActivity add = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout banner = add.findViewById(R.id.heng1);
		System.out.println("banner children " + banner.getChildCount() + " h " + banner.getLayoutParams().height);
		add.findViewById(R.id.gaojiview).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("dialog " + d + " " + ((TextView) d.findViewById(R.id.titletext)).getText() + " / " + ((TextView) d.findViewById(R.id.messagetext)).getText());
		d.findViewById(R.id.cancelbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("after cancel started " + shadowOf(add).getNextStartedActivity());
		add.findViewById(R.id.gaojiview).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.okbutton).performClick();
		long t0 = System.currentTimeMillis();
		Intent next = null;
		for (int i = 0; i < 400 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(add).getNextStartedActivity();
			Thread.sleep(100);
		}
		System.out.println("after ok started " + next + " after ms " + (System.currentTimeMillis() - t0) + " toast " + ShadowToast.getTextOfLatestToast());
	}
}
