package com.zenvovex.yybs.ai;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.custom.AddTimeActivity;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: an alarm's remark becomes speech (speech server replacement, espeak-ng) saved under amrs/
 * as the alarm's sound; the record button records under amrs/.
 */
public class TtsJobTest extends HostTestBase {

	/** What the app's MediaPlayers are given to play. */
	private final List<DataSource> played = new CopyOnWriteArrayList<>();

	@Before
	public void agreed() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		// The first run's privacy dialog answered OK.
		CustomApplication.instance.checkAgreement(true);
		// The main screen's first start opens a two-minute window without the reward dialog.
		Robolectric.buildActivity(NongliActivity.class).setup();
	}

	private static AddTimeActivity newAlarm(int hour, int minute) {
		AddTimeActivity add = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
		((NumberPicker) add.findViewById(R.id.hourtext)).setValue(hour);
		((NumberPicker) add.findViewById(R.id.minutetext)).setValue(minute);
		return add;
	}

	/** Types the remark; returns the dialog that shows next (the speech question), or null. */
	private static Dialog typeRemark(AddTimeActivity add, String remark) {
		add.findViewById(R.id.beizhulayout).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edittext)).setText(remark);
		edit.findViewById(R.id.okbutton).performClick();
		Dialog next = ShadowDialog.getLatestDialog();
		return next == edit ? null : next;
	}

	private static List<String> saved(String name) throws Exception {
		return Files.readAllLines(new File(CustomApplication.getOpenDir() + name).toPath());
	}

	@Test
	public void remarksAreSpokenIntoTheAlarmsSound() throws Exception {
		AddTimeActivity add = newAlarm(7, 30);
		Dialog ask = typeRemark(add, "记得吃药");
		assertEquals("是否把备注文字转换成语音，作为闹铃声音？", ((TextView) ask.findViewById(R.id.messagetext)).getText().toString());
		ask.findViewById(R.id.okbutton).performClick();
		File audio = new File(CustomApplication.getRecordPath("闹钟转语音-7-30"));
		CheckBox ownSound = add.findViewById(R.id.music2);
		for (int i = 0; i < 300 && !ownSound.isChecked(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		byte[] mp3 = Files.readAllBytes(audio.toPath());
		assertTrue(mp3.length > 1000 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
		// The preview plays it.
		add.findViewById(R.id.shitingbutton).performClick();
		for (int i = 0; i < 100 && !played.contains(DataSource.toDataSource(audio.getPath())); i++)
			Thread.sleep(50);
		assertTrue(played.contains(DataSource.toDataSource(audio.getPath())));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		add.findViewById(R.id.okbutton).performClick();
		List<String> lines = saved("1111111-7-30-5-1-3");
		assertEquals("0记得吃药", lines.get(0));
		assertEquals(audio.getPath(), lines.get(1));
		// A remark of blanks is not sent; the alarm keeps its default sound.
		add = newAlarm(9, 0);
		assertNull(typeRemark(add, "   "));
		add.findViewById(R.id.okbutton).performClick();
		assertEquals("", saved("1111111-9-0-5-1-3").get(1));
	}

	@Test
	public void speechThatCannotBeSavedLeavesTheSoundAndSaysSo() throws Exception {
		// amrs/ taken by a plain file: the audio has nowhere to go.
		File amrs = new File(CustomApplication.getRecordDir());
		amrs.delete();
		amrs.createNewFile();
		AddTimeActivity add = newAlarm(8, 15);
		typeRemark(add, "开会").findViewById(R.id.okbutton).performClick();
		for (int i = 0; i < 300 && !ShadowToast.showedToast("网络异常，请稍后再试"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowToast.showedToast("网络异常，请稍后再试"));
		assertFalse(((CheckBox) add.findViewById(R.id.music2)).isChecked());
	}

	private static void press(View button, int action) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void recordButtonRecordsUnderAmrs() throws Exception {
		AddTimeActivity add = newAlarm(6, 45);
		View record = add.findViewById(R.id.luyin);
		// Without the microphone permission a press only asks for it.
		press(record, MotionEvent.ACTION_DOWN);
		press(record, MotionEvent.ACTION_UP);
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
		Dialog before = ShadowDialog.getLatestDialog();
		// An interrupted request comes back with empty arrays: nothing granted, nothing to say.
		add.onRequestPermissionsResult(1024, new String[0], new int[0]);
		shadowOf(add.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Robolectric's MediaRecorder writes no file: a take with no file offers nothing.
		press(record, MotionEvent.ACTION_DOWN);
		press(record, MotionEvent.ACTION_UP);
		assertSame(before, ShadowDialog.getLatestDialog());
		// The bytes a device's recorder writes to the path it was given make the confirm dialog show.
		File take = new File(CustomApplication.getRecordPath("闹钟录音-6-45"));
		press(record, MotionEvent.ACTION_DOWN);
		Files.write(take.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
		press(record, MotionEvent.ACTION_UP);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定使用这段录音作为闹铃吗？", ((TextView) confirm.findViewById(R.id.messagetext)).getText().toString());
		confirm.findViewById(R.id.okbutton).performClick();
		add.findViewById(R.id.okbutton).performClick();
		assertEquals(take.getPath(), saved("1111111-6-45-5-1-3").get(1));
	}
}
