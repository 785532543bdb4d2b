/*
 * Tests the sound picker opened from an alarm's sound button. A stub media provider supplies two
 * songs and two recording files are written, and the list is then searched, previewed by long
 * press, renamed, deleted, added to by recording and picked from. The helpers find a row by its
 * "filename" title and rebuild row views through the adapter, so clicks reach the listeners the
 * adapter sets. The AlarmDriver started first supplies the app, the clips heard and the pick and
 * next steps.
 */
package com.zenvovex.yybs.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.*;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.*;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.*;
import com.zenvovex.yybs.custom.*;

public class SoundPickerJobTest extends HostTestBase {
	/** The device's audio. */
	public static class Songs extends ContentProvider {
		/**
		 * Ignores the URI and selection and returns the same two rows for every query. Each row's
		 * values follow the order of the projection's columns: a path, then a number.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor songs = new MatrixCursor(projection);
			songs.addRow(new Object[]{"/sdcard/Music/晨曲.mp3", 2});
			songs.addRow(new Object[]{"/sdcard/Music/夜曲.mp3", 1});
			return songs;
		}

		/**
		 * Returning true keeps the provider usable once it is registered.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * From an alarm's sound button: built-in sounds, two songs and two recordings are listed, search
	 * narrows them (the selection stays on top), a long press previews one (a second one started
	 * meanwhile keeps its dialog; a song whose file is gone plays nothing and the music volume comes
	 * back), the chosen recording is renamed (a taken name or a missing folder is refused) and the
	 * other deleted, a new one recorded and chosen keeps its mark when a row above goes, and the song
	 * picked is handed back and listed again beside a recording of the same name.
	 */
	@Test
	public void soundsAreListedSearchedPreviewedRenamedDeletedAndPicked() throws Exception {
		AlarmDriver driver = new AlarmDriver();
		driver.start();
		// Storage permissions let the picker read the songs and the recordings.
		shadowOf(driver.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Registered under the media store's authority, so the picker's audio query reaches the
		// stub.
		Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
		File records = new File(CustomApplication.getRecordDir());
		records.mkdirs();
		// The recordings hold a few bytes only; the list goes by their names.
		CustomApplication.writeText("amr", new File(records, "录音1"));
		CustomApplication.writeText("amr", new File(records, "录音2"));
		AddTimeActivity add = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
		add.findViewById(R.id.music2).performClick();
		MusicSelectCUSActivity picker = AlarmDriver.next(add, MusicSelectCUSActivity.class);
		ListView list = picker.findViewById(R.id.filelistview);
		// 22 rows in all; the two songs and two recordings are four of them.
		assertEquals(22, list.getAdapter().getCount());
		assertTrue(titles(list).containsAll(Arrays.asList("晨曲.mp3", "夜曲.mp3", "录音1", "录音2")));

		EditText search = picker.findViewById(R.id.findedittext);
		search.setText("录音");
		// Searching for 录音 keeps the selected sound, 铃声一, at the top, above the two matches.
		assertEquals(Arrays.asList("铃声一", "录音1", "录音2"), titles(list));
		picker.findViewById(R.id.deltext).performClick();
		assertEquals(22, list.getAdapter().getCount());

		int preview = titles(list).indexOf("滴答声2");
		// Calls the long-click listener directly; the view is null and the position doubles as the
		// id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, preview, preview);
		Dialog playing = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("dida2.mp3"), driver.clips(1));
		// Up to 100 rounds, each moving looper time on 100 ms and sleeping 20 ms of real time,
		// until the preview dialog closes.
		for (int i = 0; i < 100 && playing.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertFalse(playing.isShowing());
		AudioManager audio = (AudioManager) picker.getSystemService(Context.AUDIO_SERVICE);
		// The music volume is set to 3, so it can be checked after the failed song preview.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		longPress(list, "滴答声3");
		assertEquals(Arrays.asList("dida3.mp3"), driver.clips(1));
		// Started while 滴答声3 still plays: the newer dialog stays up until its own clip ends.
		longPress(list, "滴答声4");
		Dialog second = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("dida4.mp3"), driver.clips(1));
		assertTrue(second.isShowing());
		assertTrue(SpokenClips.until(() -> !second.isShowing()));
		// Makes the media player throw IOException for this path, as if the file were gone.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/晨曲.mp3"), new IOException("gone"));
		longPress(list, "晨曲.mp3");
		((Thread) ReflectionHelpers.getField(picker, "playThread")).join(5000);
		// After the failed play the music volume is back at 3.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();

		// Picks the first recording by path, so the rename below also has to move the selection.
		AlarmDriver.pick(picker, R.id.filelistview, new File(records, "录音1").getPath());
		rowButton(list, "录音1", R.id.renamebutton);
		answer("晨练");
		assertTrue(new File(records, "晨练").exists());
		assertFalse(new File(records, "录音1").exists());
		// Renaming the chosen file carries the selection over to its new path.
		assertEquals(new File(records, "晨练").getPath(), picker.selectedPath);
		rowButton(list, "录音2", R.id.renamebutton);
		answer("晨练");
		// A name already taken is refused with the yicunzai message.
		assertEquals(picker.getString(R.string.yicunzai), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messagetext)).getText().toString());
		rowButton(list, "录音2", R.id.renamebutton);
		// A name inside a folder that does not exist changes nothing: the row and the file both
		// stay.
		answer("无此目录/晨读");
		assertTrue(titles(list).contains("录音2"));
		assertTrue(new File(records, "录音2").exists());
		rowButton(list, "录音2", R.id.delbutton);
		ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
		assertFalse(new File(records, "录音2").exists());
		// After the delete one row is gone, 22 - 1 = 21.
		assertEquals(21, list.getAdapter().getCount());
		assertTrue(titles(list).contains("晨练"));
		shadowOf(driver.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// A touch down then up on the record button makes a new recording; it is appended as row
		// 21, the last one, and its title starts with luyinhead.
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			picker.findViewById(R.id.luyin).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		}
		assertTrue(titles(list).get(21).toString().startsWith(picker.getString(R.string.luyinhead)));
		Object recorded = titles(list).get(21);
		// Selects the new recording; deleting 晨练, a row above it, must leave the mark on the
		// recording.
		list.performItemClick(list.getAdapter().getView(21, null, list), 21, 21);
		rowButton(list, "晨练", R.id.delbutton);
		ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
		assertEquals(Arrays.asList(recorded), checked(list));

		AlarmDriver.pick(picker, R.id.filelistview, "/sdcard/Music/夜曲.mp3");
		// Back hands the chosen song's path to the caller as the "file" extra.
		picker.findViewById(R.id.backview).performClick();
		assertEquals("/sdcard/Music/夜曲.mp3", shadowOf(picker).getResultIntent().getStringExtra("file"));
		shadowOf(add).receiveResult(new Intent(add, MusicSelectCUSActivity.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// A recording named like the song, so the next list holds two rows titled 夜曲.mp3.
		CustomApplication.writeText("amr", new File(records, "夜曲.mp3"));
		add.findViewById(R.id.music2).performClick();
		ListView again = AlarmDriver.next(add, MusicSelectCUSActivity.class).findViewById(R.id.filelistview);
		assertEquals(2, Collections.frequency(titles(again), "夜曲.mp3"));
		SpokenClips.stop();
	}

	private static void longPress(ListView list, String title) {
		// Uses the title's row index as both position and id; a missing title gives -1.
		int row = titles(list).indexOf(title);
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
	}

	/** The titles of the rows whose mark is set. */
	private static List<Object> checked(ListView list) {
		// Each row view is built fresh from the adapter, so the marks show the adapter's state and
		// not some recycled view.
		List<Object> checked = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((RadioButton) list.getAdapter().getView(i, null, list).findViewById(R.id.fileradio)).isChecked())
				checked.add(titles(list).get(i));
		}
		return checked;
	}

	/**
	 * Types into the newest dialog's edit text and presses its OK button.
	 */
	private static void answer(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext)).setText(text);
		dialog.findViewById(R.id.okbutton).performClick();
	}

	private static void rowButton(ListView list, String title, int button) {
		int row = titles(list).indexOf(title);
		// Clicks a button on a freshly built row view, which carries the listener the adapter sets
		// for that row.
		list.getAdapter().getView(row, null, list).findViewById(button).performClick();
	}

	private static List<Object> titles(ListView list) {
		List<Object> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is a map; its "filename" entry is the title shown in the row.
			titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("filename"));
		}
		return titles;
	}
}
