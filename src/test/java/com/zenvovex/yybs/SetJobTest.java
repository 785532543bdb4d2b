package com.zenvovex.yybs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.file.HIMA_DirSelectActivity;
import com.zenvovex.yybs.file.HIMA_FileSelectActivity;
import com.zenvovex.yybs.tool.DateConverter;
import com.zenvovex.yybs.tool.SelectApkActivity;
import com.zenvovex.yybs.tool.SelectTextActivity;
import com.zenvovex.yybs.unit.AdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened from the main screen: its switches change the spoken time, the play
 * order and the voice; backup and restore; the log, share and update buttons.
 */
public class SetJobTest extends HostTestBase {
	private final TimeZone zone = TimeZone.getDefault();

	/** AdHelper keeps the data folder in a static field; each test here has a data folder of its own. */
	@Before
	public void freshDataFolder() throws Exception {
		Field cachePath = AdHelper.class.getDeclaredField("cachePath");
		cachePath.setAccessible(true);
		cachePath.set(null, null);
	}

	@After
	public void restoreClock() {
		TimeZone.setDefault(zone);
	}

	private Activity main;

	private Activity openSettings() {
		CustomApplication.instance.checkAgreement(true);
		main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		main.findViewById(R.id.setimage).performClick();
		return Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void switchesChangeWhatIsSpoken() throws Exception {
		SpokenClips.pinClock(15, 30);
		CustomApplication app = CustomApplication.instance;
		Activity set = openSettings();
		List<String> opened = SpokenClips.record();
		for (int id : new int[]{R.id.ersicheck, R.id.banplaycheck, R.id.xianzaishikecheck, R.id.yuyin0, R.id.sortbutton})
			set.findViewById(id).performClick();
		Dialog sort = ShadowDialog.getLatestDialog();
		sort.findViewById(R.id.sort2).performClick();
		sort.findViewById(R.id.okbutton).performClick();
		SeekBar volume = set.findViewById(R.id.volumebar);
		volume.setProgress(4);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		String dir = AdHelper.getAppDir();
		assertEquals("2", read(dir + "playsort.opt"));
		assertEquals("4", read(dir + "vol.opt"));
		assertEquals("0", read(dir + "yuyin.opt"));

		set.finish();
		main.findViewById(R.id.startimage).performClick();
		DateConverter now = new DateConverter(Calendar.getInstance());
		List<String> clips = SpokenClips.await(opened, 10);
		assertEquals(SpokenClips.clips("", new String[]{"十五点", "半"}, now.getSolarOption(), now.getWeekOption(),
				now.getLunarOption(), new String[]{"上一节气"}), clips.subList(0, 10));
		SpokenClips.stop();
	}

	@Test
	public void restoreBringsBackWhatTheBackupHeld() throws Exception {
		Activity set = openSettings();
		File sample = new File(CustomApplication.getOpenDir(), "5H-9-35-5-1-3");
		assertTrue(sample.exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		for (File storage : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory()})
			ShadowStatFs.registerStats(storage, 1000, 500, 500);
		set.findViewById(R.id.beifenbutton).performClick();
		Activity dirs = Robolectric.buildActivity(HIMA_DirSelectActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		click(dirs.findViewById(R.id.filelistview), 0);
		dirs.findViewById(R.id.selectok).performClick();
		for (int i = 0; i < 100 && !dirs.isFinishing(); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("backup: " + ShadowToast.getTextOfLatestToast());
		File[] zips = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith(".zip"));
		assertEquals(1, zips.length);
		try (ZipFile zip = new ZipFile(zips[0])) {
			assertNotNull(zip.getEntry("xiaohaonz/open/5H-9-35-5-1-3"));
		}

		sample.delete();
		set.findViewById(R.id.huifubutton).performClick();
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		Activity files = Robolectric.buildActivity(HIMA_FileSelectActivity.class, pick).setup().get();
		click(files.findViewById(R.id.imagelistview), 0);
		click(files.findViewById(R.id.imagelistview), 0);
		ShadowToast.reset();
		shadowOf(set).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sample.exists());
	}

	/** A tap on a row of a list the way the list hands it to its listener. */
	static void click(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		System.out.println("row: " + ((TextView) row.findViewById(R.id.filename)).getText());
		list.performItemClick(row, position, position);
	}

	@Test
	public void logShareAndUpdate() throws Exception {
		Activity set = openSettings();
		for (String type : new String[]{"application/vnd.android.package-archive", "text/plain"}) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = "mail.example";
			app.activityInfo.name = "mail.example.Send";
			app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
			app.activityInfo.applicationInfo.packageName = "mail.example";
			shadowOf(set.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
					.addCategory(Intent.CATEGORY_DEFAULT).setType(type), app);
		}
		set.findViewById(R.id.rizhibutton).performClick();
		Activity log = Robolectric.buildActivity(SelectApkActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		((ViewGroup) ((ViewGroup) log.findViewById(R.id.yycontainer)).getChildAt(0)).getChildAt(0).performClick();
		Intent sent = shadowOf(log).getNextStartedActivity();
		System.out.println("log: " + sent + " " + sent.getExtras());
		assertTrue(read(AdHelper.getAppDir() + "log.log").contains("sysver:"));

		set.findViewById(R.id.fenxiangbutton).performClick();
		Activity share = Robolectric.buildActivity(SelectTextActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		System.out.println("share title: " + ((TextView) share.findViewById(R.id.fenxiangtitle)).getText());
		((ViewGroup) ((ViewGroup) share.findViewById(R.id.yycontainer)).getChildAt(0)).getChildAt(0).performClick();
		Intent text = shadowOf(share).getNextStartedActivity();
		System.out.println("share: " + text + " " + text.getStringExtra(Intent.EXTRA_TEXT));

		ConnectivityManager net = (ConnectivityManager) set.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		set.findViewById(R.id.shengjibutton).performClick();
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		Dialog update = ShadowDialog.getLatestDialog();
		System.out.println("update: " + ((TextView) update.findViewById(R.id.messagetext)).getText());
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath())).trim();
	}
}
