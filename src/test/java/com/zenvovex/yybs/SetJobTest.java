/*
 * Drives the settings screen through Robolectric. Each test opens it from the main screen with
 * openSettings, which accepts the agreement and keeps the main activity for later clicks. The
 * first test flips switches, picks a play order and sets the volume, then pins the clock and
 * checks the clips the start button opens. The second backs up to a zip, restores it, and makes an
 * export fail. The third sends the log, shares text and checks for an update. Background work is
 * awaited with SpokenClips.until, and results are read from toasts, dialogs and option files.
 */
package com.zenvovex.yybs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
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

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened from the main screen: its switches change the spoken time, the play
 * order and the voice; backup (a failed one says so) and restore; the log, share and update buttons.
 */
public class SetJobTest extends HostTestBase {
	/**
	 * The rule lets a test pin the clock, so the spoken time is fixed.
	 */
	@Rule
	public final SpokenClips.Clock clock = new SpokenClips.Clock();

	/**
	 * The main activity is kept because its start button is pressed again after the settings
	 * screen is finished.
	 */
	private Activity main;

	private Activity openSettings() {
		CustomApplication.instance.checkAgreement(true);
		main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		main.findViewById(R.id.setimage).performClick();
		return Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void switchesChangeWhatIsSpoken() throws Exception {
		CustomApplication app = CustomApplication.instance;
		Activity set = openSettings();
		List<String> opened = SpokenClips.record();
		// The clicks run in array order. sortbutton comes last because it opens the dialog that is
		// read next.
		for (int id : new int[]{R.id.ersicheck, R.id.banplaycheck, R.id.xianzaishikecheck, R.id.alarmstreamcheck, R.id.yuyin0,
				R.id.sortbutton})
			set.findViewById(id).performClick();
		Dialog sort = ShadowDialog.getLatestDialog();
		sort.findViewById(R.id.sort2).performClick();
		sort.findViewById(R.id.okbutton).performClick();
		SeekBar volume = set.findViewById(R.id.volumebar);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The seek bar's range matches the music stream's maximum volume.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		volume.setProgress(4);
		// setProgress does not call the stop-tracking callback, so the listener is called by hand
		// to apply the new volume.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		// The values come from this test: play order 2 from sort2, volume 4 from the seek bar, and
		// voice 0 from yuyin0.
		assertEquals("2 4 0", read("playsort.opt") + " " + read("vol.opt") + " " + read("yuyin.opt"));

		set.finish();
		// At 15:30 both the 24-hour and the half-hour switches show in the time row. SetRulesTest
		// shows each of them separately.
		clock.pin(15, 30);
		main.findViewById(R.id.startimage).performClick();
		DateConverter now = new DateConverter(Calendar.getInstance());
		List<String> clips = SpokenClips.await(opened, 10);
		// The expected rows come from the same DateConverter options, so only the time row and the
		// order of the first 10 clips are checked.
		assertEquals(SpokenClips.clips("", new String[]{"十五点", "半"}, now.getSolarOption(), now.getWeekOption(),
				now.getLunarOption(), new String[]{"上一节气"}), clips.subList(0, 10));
		// alarmstreamcheck moved playback to the alarm stream, so the chosen volume 4 shows there.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		SpokenClips.stop();
	}

	@Test
	public void restoreBringsBackWhatTheBackupHeld() throws Exception {
		Activity set = openSettings();
		File sample = new File(CustomApplication.getOpenDir(), "5H-9-35-5-1-3");
		assertTrue(sample.exists());
		// Mounted external storage and registered StatFs values (1000 blocks, 500 free, 500
		// available) give any space check non-zero figures for both volumes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		for (File storage : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory()})
			ShadowStatFs.registerStats(storage, 1000, 500, 500);
		set.findViewById(R.id.beifenbutton).performClick();
		Activity dirs = Robolectric.buildActivity(HIMA_DirSelectActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// Row 0 is clicked before selectok, and the export runs until the folder screen finishes.
		click(dirs.findViewById(R.id.filelistview), 0);
		dirs.findViewById(R.id.selectok).performClick();
		SpokenClips.until(dirs::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("成功导出"));
		File[] zips = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith(".zip"));
		assertEquals(1, zips.length);
		try (ZipFile zip = new ZipFile(zips[0])) {
			// The zip keeps the app folder's layout, so the alarm file sits under xiaohaonz/open/.
			assertNotNull(zip.getEntry("xiaohaonz/open/5H-9-35-5-1-3"));
		}

		sample.delete();
		set.findViewById(R.id.huifubutton).performClick();
		// Restore starts its picker for a result. The picker is built from that intent, and its
		// result is handed back to the settings screen by hand.
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		Activity files = Robolectric.buildActivity(HIMA_FileSelectActivity.class, pick).setup().get();
		// Row 0 is clicked twice: the first click changes the list, and the second chooses from
		// it.
		click(files.findViewById(R.id.imagelistview), 0);
		click(files.findViewById(R.id.imagelistview), 0);
		// Clearing the toasts lets the wait below see only the restore's toast.
		ShadowToast.reset();
		shadowOf(set).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		SpokenClips.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sample.exists());

		// A folder gone by the time it is used: a new folder in it is not made, and the export says it failed.
		File gone = new File(Environment.getExternalStorageDirectory(), "旧备份");
		gone.mkdir();
		set.findViewById(R.id.beifenbutton).performClick();
		dirs = Robolectric.buildActivity(HIMA_DirSelectActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		ListView rows = dirs.findViewById(R.id.filelistview);
		click(rows, 0);
		// The folder row is found by its title, as titles lists them after the first click.
		click(rows, titles(rows).indexOf("旧备份"));
		// The folder is deleted after it was chosen but before a new folder is made in it.
		gone.delete();
		dirs.findViewById(R.id.newdir).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
		ShadowToast.reset();
		dirs.findViewById(R.id.selectok).performClick();
		SpokenClips.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("导出失败", ShadowToast.getTextOfLatestToast());
		// A failed export keeps the folder screen open and does not recreate the deleted folder.
		assertFalse(dirs.isFinishing() || gone.exists());
	}

	/**
	 * Collects each row's "filename" value in adapter order. indexOf on the result gives -1 when
	 * no row has that name.
	 */
	private static List<Object> titles(ListView list) {
		List<Object> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("filename"));
		return titles;
	}

	private static void click(ListView list, int position) {
		// Builds the row view with no recycled view and passes the position as the row id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void logShareAndUpdate() throws Exception {
		Activity set = openSettings();
		// One handler is registered for each MIME type, so the chooser screens for the log and for
		// sharing each list one row.
		for (String type : new String[]{"application/vnd.android.package-archive", "text/plain"})
			shadowOf(set.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).addCategory(
					Intent.CATEGORY_DEFAULT).setType(type), ShadowResolveInfo.newResolveInfo("mail", "mail.example", "mail.example.Send"));
		set.findViewById(R.id.rizhibutton).performClick();
		Activity log = Robolectric.buildActivity(SelectApkActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		((ViewGroup) ((ViewGroup) log.findViewById(R.id.yycontainer)).getChildAt(0)).getChildAt(0).performClick();
		Intent sent = shadowOf(log).getNextStartedActivity();
		// The log is shared as a FileProvider content URI for log.log in the app folder.
		assertEquals("content://com.dsocial.dzpq.all.fileprovider/files/xiaohaonz/log.log",
				sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertTrue(String.join("\n", CustomApplication.readAllLines(new File(AdHelper.getAppDir() + "log.log"))).contains("sysver:"));

		set.findViewById(R.id.fenxiangbutton).performClick();
		Activity share = Robolectric.buildActivity(SelectTextActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		((ViewGroup) ((ViewGroup) share.findViewById(R.id.yycontainer)).getChildAt(0)).getChildAt(0).performClick();
		assertEquals(set.getString(R.string.fenxiangneirong), shadowOf(share).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		ConnectivityManager net = (ConnectivityManager) set.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected wifi network lets the update check go ahead.
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Clearing the dialogs lets the wait below see only the update result's dialog.
		ShadowDialog.reset();
		set.findViewById(R.id.shengjibutton).performClick();
		SpokenClips.until(() -> ShadowDialog.getLatestDialog() != null);
		// The stock data publishes version 1, the app's own version.
		assertEquals("未获取到新版本，当前已是最新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messagetext)).getText().toString());
	}

	/**
	 * Returns the first line of an option file in the app folder.
	 */
	private static String read(String name) {
		return CustomApplication.readFirstLine(new File(AdHelper.getAppDir() + name));
	}
}
