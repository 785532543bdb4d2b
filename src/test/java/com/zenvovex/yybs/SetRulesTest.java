/*
 * Checks the spoken time row that buildRiliOptions builds as each settings switch changes, and how
 * restore treats good and bad zips. Before each test the agreement is accepted and the settings
 * screen is built directly. timeRow pins the clock and returns one row. restore writes a zip to
 * external storage, feeds its path back as the picker's result, and waits for the toast that
 * reports the outcome.
 */
package com.zenvovex.yybs;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.DateConverter;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.zhi.VipAuthManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The spoken time row as each setting of the settings screen shapes it, and restores that must fail. */
public class SetRulesTest extends HostTestBase {
	@Rule
	public final SpokenClips.Clock clock = new SpokenClips.Clock();

	private Activity set;

	@Before
	public void openSettings() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		set = Robolectric.buildActivity(SetActivity.class).setup().get();
	}

	/**
	 * Row 0 is the opening phrase and row 1 is the time itself.
	 */
	private String[] timeRow(int hour, int minute, int index) {
		clock.pin(hour, minute);
		return CustomApplication.buildRiliOptions(false, false, false, false, false, false)[index];
	}

	@Test
	public void spokenTimeFollowsTheSwitches() {
		// By default the time row has a morning or afternoon word, the hour and the minute.
		// fencheck adds a trailing minute word. banplaycheck turns :30 into a half word. ersicheck
		// drops the morning or afternoon word and uses 24-hour hours, with a whole-hour word at
		// :00.
		assertArrayEquals(new String[]{"现在时刻"}, timeRow(8, 5, 0));
		assertArrayEquals(new String[]{"上午", "八点", "零五"}, timeRow(8, 5, 1));
		assertArrayEquals(new String[]{"下午", "两点", "三十"}, timeRow(14, 30, 1));
		set.findViewById(R.id.fencheck).performClick();
		assertArrayEquals(new String[]{"上午", "八点", "零五", "分"}, timeRow(8, 5, 1));
		set.findViewById(R.id.banplaycheck).performClick();
		assertArrayEquals(new String[]{"下午", "两点", "半"}, timeRow(14, 30, 1));
		set.findViewById(R.id.ersicheck).performClick();
		assertArrayEquals(new String[]{"十四点", "半"}, timeRow(14, 30, 1));
		assertArrayEquals(new String[]{"二十点", "整"}, timeRow(20, 0, 1));
		// Index 6 of row 0 is the written time, "20:00" in 24-hour mode and "下午8:00" without it.
		assertEquals("20:00", CustomApplication.buildRiliOptions(true, false, false, false, false, false)[0][6]);
		set.findViewById(R.id.ersicheck).performClick();
		assertEquals("下午8:00", CustomApplication.buildRiliOptions(true, false, false, false, false, false)[0][6]);
		// Switching xianzaishikecheck makes row 0 the time row itself.
		set.findViewById(R.id.xianzaishikecheck).performClick();
		assertArrayEquals(new String[]{"下午", "八点", "整"}, timeRow(20, 0, 0));
	}

	/**
	 * Each entry "name=text" becomes a zip entry named name holding text, and a bare name holds
	 * "1". For example, "xiaohaonz/playsort.opt=2" plus "=1" splits into three parts, and the
	 * entry holds "2". With no entries no zip is written, so an existing file is used as it is.
	 */
	private void restore(String name, String... entries) throws Exception {
		File zip = new File(Environment.getExternalStorageDirectory(), name);
		zip.getParentFile().mkdirs();
		if (entries.length > 0) try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String entry : entries) {
				String[] nameAndText = (entry + "=1").split("=");
				out.putNextEntry(new ZipEntry(nameAndText[0]));
				out.write(nameAndText[1].getBytes());
			}
		}
		ShadowToast.reset();
		set.findViewById(R.id.huifubutton).performClick();
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		// The picker's result is faked as RESULT_OK with the zip path in the "file" extra.
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file", zip.getPath()));
		SpokenClips.until(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void restoreLoadsTheSettingsAndLeavesTheLicenceAsItWas() throws Exception {
		// Setting a fixed modified time makes any rewrite of the week cache by restore visible.
		File week = VipAuthManager.getWeekCacheFile();
		CustomApplication.writeText("kept", week);
		week.setLastModified(1000000L);
		restore("backup.zip", "xiaohaonz/", "xiaohaonz/open/1111111-7-0-5-1-3", "xiaohaonz/playsort.opt=2",
				"xiaohaonz/timeid.opt=1234567890123456", "xiaohaonz/weekc.opt=1234567890123456");
		assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(CustomApplication.getOpenDir(), "1111111-7-0-5-1-3").exists());
		// The restored play order 2 puts the solar date options at row 2.
		assertArrayEquals(new DateConverter(Calendar.getInstance()).getSolarOption(),
				CustomApplication.buildRiliOptions(false, true, true, true, false, false)[2]);
		// The backup's timeid.opt and weekc.opt are not applied: the app is not VIP, there is no
		// time-id file, and the week cache keeps its text and time.
		assertFalse(VipAuthManager.isVip(set));
		assertFalse(VipAuthManager.getTimeIdFile().exists());
		assertEquals("kept 1000000", CustomApplication.readFirstLine(week) + " " + week.lastModified());
	}

	@Test
	public void restoreRefusesWhatIsNotABackup() throws Exception {
		File alarms = new File(CustomApplication.getOpenDir());
		String[] before = alarms.list();
		// A zip whose top folder is not xiaohaonz is refused, even though it holds a valid alarm
		// path, and the alarm folder is left unchanged.
		restore("photos.zip", "photos/", "photos/a.jpg", "xiaohaonz/open/1111111-7-0-5-1-3");
		assertEquals("恢复失败：不是本应用的备份文件", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(before, alarms.list());
		// A file that is not a zip at all gets the same refusal.
		Files.write(new File(Environment.getExternalStorageDirectory(), "note.zip").toPath(), "not a zip".getBytes());
		restore("note.zip");
		assertEquals("恢复失败：不是本应用的备份文件", ShadowToast.getTextOfLatestToast());
		// An entry that climbs out of the folder with ".." is refused, and no escape.txt appears
		// beside the cache path.
		restore("escape.zip", "xiaohaonz/", "xiaohaonz/../../escape.txt");
		assertEquals("恢复失败：不是本应用的备份文件", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(AdHelper.getCachePath(), "../escape.txt").exists());
	}
}
