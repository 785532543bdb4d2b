package com.zenvovex.yybs.zhi;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class VipJobTest extends HostTestBase {

	@Test
	public void explore() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Button pay = login.findViewById(R.id.zhifubutton);
		System.out.println("pay: " + pay.getText() + " enabled " + pay.isEnabled());
		for (android.widget.Toast t : shadowOf(CustomApplication.instance).getShownToasts()) System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		System.out.println("latest toast " + ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.tongyibutton).performClick();
		System.out.println("pay enabled " + pay.isEnabled());
		pay.performClick();
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("latest toast " + ShadowToast.getTextOfLatestToast() + " vip " + VipAuthManager.isVip(login) + " timeid " + VipAuthManager.getTimeIdFile().exists());
	}
}
