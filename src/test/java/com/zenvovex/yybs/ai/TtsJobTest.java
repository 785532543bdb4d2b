package com.zenvovex.yybs.ai;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.custom.AddTimeActivity;
import com.zenvovex.yybs.unit.AdHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TtsJobTest extends HostTestBase {

	@Test
	public void remarkBecomesTheAlarmsSpokenSound() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		AdHelper.ensureRewardTimeFile();
		AddTimeActivity add = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
		add.findViewById(R.id.beizhulayout).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edittext)).setText("记得吃药");
		edit.findViewById(R.id.okbutton).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		System.out.println("confirm: " + ((TextView) confirm.findViewById(R.id.messagetext)).getText());
		confirm.findViewById(R.id.okbutton).performClick();
		File amrs = new File(CustomApplication.getRecordPath("x")).getParentFile();
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String[] l = amrs.list();
			if (l != null && l.length > 0 && new File(amrs, l[0]).length() > 0) break;
			Thread.sleep(100);
		}
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("amrs: " + Arrays.toString(amrs.listFiles()));
		for (File f : amrs.listFiles()) System.out.println(f + " " + f.length());
		add.findViewById(R.id.okbutton).performClick();
		File open = new File(CustomApplication.getOpenDir());
		for (File f : open.listFiles()) System.out.println(f + " :\n" + new String(java.nio.file.Files.readAllBytes(f.toPath())));
	}
}
