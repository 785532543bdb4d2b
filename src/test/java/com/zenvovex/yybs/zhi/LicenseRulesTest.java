/*
 * Tests the licence check's refusal and unreachable answers and the price's error paths. The
 * @Before method accepts the agreement. The @After method puts back the licence server address
 * saved in a field and clears servers.data. For the price tests, a helper writes the price into a
 * temp folder named by servers.data and opens the login screen. awaitTip returns a tip dialog's
 * message or null, so a silent answer can be told apart from one that shows a message.
 */
package com.zenvovex.yybs.zhi;

import android.app.Dialog;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.SpokenClips;
import com.zenvovex.yybs.tool.TipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

/** The licence check's answers (refused, unreachable) and the price's error paths. */
public class LicenseRulesTest extends HostTestBase {
	private final String server = ServerApi.baseUrl;

	@Before
	public void agreed() {
		CustomApplication.instance.checkAgreement(true);
	}

	@After
	public void stockServer() {
		ServerApi.baseUrl = server;
		System.clearProperty("servers.data");
	}

	/** The message of the tip dialog the check shows within 10 s, or null. */
	private static String awaitTip() throws Exception {
		// Returns null when no tip dialog shows within the wait, which is the expected outcome
		// after a refusal.
		SpokenClips.until(() -> ShadowDialog.getLatestDialog() instanceof TipDialog, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof TipDialog ? ((TextView) d.findViewById(R.id.messagetext)).getText().toString() : null;
	}

	@Test
	public void refusedAnswersNoUnreachableAsksToSignInAgain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SpokenClips.until(() -> ShadowToast.showedToast("授权失败"), 0);
		String account = "2088102000000001";
		// The licence server refuses the account, so validation fails and no tip is shown.
		assertFalse(VipAuthManager.validateAuth(login, account, true));
		VipAuthManager.verifyAuthorizationAsync(login, login);
		assertNull(awaitTip());
		// Unreachable: the check lets the account keep what it has, saves nothing and asks to sign in again.
		ServerApi.baseUrl = "http://127.0.0.1:1/service1/";
		assertTrue(VipAuthManager.validateAuth(login, account, true));
		// On the unreachable path, validation passes, but no time file is written and the account
		// is not VIP.
		assertFalse(VipAuthManager.getTimeIdFile().exists());
		assertFalse(VipAuthManager.isVip(login));
		VipAuthManager.verifyAuthorizationAsync(login, login);
		assertEquals("用户长时间未登陆，请重新授权登录VIP账号", awaitTip());
	}

	private static LoginActivity priced(String price) throws Exception {
		File dir = new File(Files.createTempDirectory("price").toFile(), "license.example/service1");
		dir.mkdirs();
		// The price is written in GBK, the encoding the price reader expects.
		Files.write(new File(dir, "getJiage").toPath(), price.getBytes("GBK"));
		System.setProperty("servers.data", dir.getParentFile().getParent());
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void priceZeroIsHiddenAnUnreadablePriceBlocksPaying() throws Exception {
		LoginActivity login = priced("0");
		// Waits until the price text ends in 元, which means the price answer has been handled.
		SpokenClips.until(() -> ((TextView) login.findViewById(R.id.zhifubutton)).getText().toString().endsWith("元"), 0);
		// A price of 0 leaves the amount out of the text, yet the agree button stays enabled.
		assertEquals("支付价格：元", ((TextView) login.findViewById(R.id.zhifubutton)).getText().toString());
		assertTrue(login.findViewById(R.id.tongyibutton).isEnabled());
		// "十八" is not a number, so the screen reports a network error and disables both agreeing
		// and paying.
		LoginActivity broken = priced("十八");
		SpokenClips.until(() -> ShadowToast.showedToast("网络连接断开，无法获取价格"), 0);
		assertTrue(ShadowToast.showedToast("网络连接断开，无法获取价格"));
		assertFalse(broken.findViewById(R.id.tongyibutton).isEnabled());
		assertFalse(broken.findViewById(R.id.zhifubutton).isEnabled());
	}
}
