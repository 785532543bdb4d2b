/*
 * Runs one Robolectric test across the splash screen's privacy dialog and the alarm list's help
 * screen. Each started intent is read back from the shadow of the activity that started it and
 * built into the next activity, whose views are then checked. The dialog's two clickable spans are
 * fired in turn. The help screen's radio buttons, its copy action, the clipboard and the last
 * dialog are inspected in that order.
 */
package com.zenvovex.yybs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.custom.CustomTimeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agreement and the privacy policy, opened from the first start's privacy dialog, and the help
 * page, opened from the alarm list.
 */
public class HelpJobTest extends HostTestBase {
	@Test
	public void agreementPolicyAndHelp() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog privacy = ShadowDialog.getLatestDialog();
		// The message is cast to Spanned so its ClickableSpan objects can be found. The test
		// relies on links[0] being the agreement link and links[1] the policy link. The text
		// assertions below fail if that order differs.
		Spanned message = (Spanned) ((TextView) privacy.findViewById(R.id.messagetext)).getText();
		ClickableSpan[] links = message.getSpans(0, message.length(), ClickableSpan.class);
		assertEquals("《用户协议》", message.subSequence(message.getSpanStart(links[0]), message.getSpanEnd(links[0])).toString());
		assertEquals("《隐私政策》", message.subSequence(message.getSpanStart(links[1]), message.getSpanEnd(links[1])).toString());
		// The span is clicked with a null view. Only the activity it starts matters here, and that
		// is read back through the splash's shadow.
		links[0].onClick(null);
		Activity agreement = Robolectric.buildActivity(XieyiActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) agreement.findViewById(R.id.center_content)).getText().toString().startsWith("欢迎使用本应用"));
		links[1].onClick(null);
		Activity policy = Robolectric.buildActivity(PrivateActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		WebView page = policy.findViewById(R.id.taifengwebview);
		// Runs the tasks posted to the main looper before the last loaded URL is read. A load that
		// the activity posts, rather than makes at once, is then recorded too.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("http://policy.example/private-naozhong.html", shadowOf(page).getLastLoadedUrl());
		policy.finish();
		// The policy screen is finished before OK is pressed, so the dialog is answered in the
		// order a user returning to it would answer it.
		privacy.findViewById(R.id.okbutton).performClick();

		Activity list = Robolectric.buildActivity(CustomTimeActivity.class).setup().get();
		list.findViewById(R.id.helpview).performClick();
		Activity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		TextView text = help.findViewById(R.id.shoujileixingtext);
		// The text starts as R.string.huaweihelp. After the xiaomibutton click it becomes
		// R.string.xiaomihelp, and huaweibutton is unchecked, so the two buttons act as one group.
		assertEquals(help.getString(R.string.huaweihelp), text.getText().toString());
		help.findViewById(R.id.xiaomibutton).performClick();
		assertEquals(help.getString(R.string.xiaomihelp), text.getText().toString());
		assertFalse(((RadioButton) help.findViewById(R.id.huaweibutton)).isChecked());
		// kefuview puts R.string.qunhaoma on the clipboard and shows a dialog. That dialog's
		// message wraps the same string, so both checks read it from resources, not from a
		// literal.
		help.findViewById(R.id.kefuview).performClick();
		String group = help.getString(R.string.qunhaoma);
		assertEquals(group, ((ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("QQ群号" + group + "已复制到剪贴板",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messagetext)).getText().toString());
	}
}
