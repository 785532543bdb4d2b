package com.zenvovex.yybs.zhi;

import android.widget.Button;

import com.alipay.sdk.app.AuthTask;
import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.SpokenClips;
import com.zenvovex.yybs.unit.AdHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: the VIP screen shows the licence server's price; sign-in and payment (Alipay stand-ins)
 * and the licence server (always refuses) leave the account unpaid, with ads on.
 */
public class VipJobTest extends HostTestBase {

	@After
	public void signedOut() {
		AuthTask.setAnswer(null);
	}

	static int toasts() {
		return shadowOf(CustomApplication.instance).getShownToasts().size();
	}

	/** The text of the toast that shows (within 10 s) after the first `shown` ones. */
	static String awaitToast(int shown) throws Exception {
		SpokenClips.until(() -> toasts() > shown, 0);
		return ShadowToast.getTextOfLatestToast();
	}

	private static LoginActivity openAndPay(String signInToast, String payToast) throws Exception {
		int shown = toasts();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(signInToast, awaitToast(shown));
		Button pay = login.findViewById(R.id.zhifubutton);
		SpokenClips.until(() -> pay.getText().toString().endsWith("元"), 0);
		assertEquals("支付价格：18元", pay.getText().toString());
		assertFalse(pay.isEnabled());
		login.findViewById(R.id.tongyibutton).performClick();
		assertTrue(pay.isEnabled());
		shown = toasts();
		pay.performClick();
		assertEquals(payToast, awaitToast(shown));
		return login;
	}

	@Test
	public void accountStaysUnpaid() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		// Sign-in cancelled: no account to pay for.
		openAndPay("授权失败", "授权失败");
		// Signed in: the licence server refuses the account and the payment answers unpaid.
		Map<String, String> signedIn = new HashMap<>();
		signedIn.put("resultStatus", "9000");
		signedIn.put("result", "success=true&user_id=2088102000000001&auth_code=x");
		AuthTask.setAnswer(signedIn);
		LoginActivity login = openAndPay("未获取到支付宝账号", "支付失败");
		assertFalse(login.isFinishing());
		assertFalse(VipAuthManager.getTimeIdFile().exists());
		assertFalse(VipAuthManager.isVip(login));
		assertTrue(AdHelper.isAdAllowed(login));
	}
}
