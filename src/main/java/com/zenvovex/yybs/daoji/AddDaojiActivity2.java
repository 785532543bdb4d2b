/*
 * Edits one countdown entry. Three pickers set the duration, and other controls set the remark,
 * vibrate flag, alarm sound, own volume, background music, auto flag, count and loop. onCreate
 * binds the views, reads the "filepath" and "filename" extras and calls loadConfig, which fills
 * the controls from a seven-line record or from defaults. Each picker change re-runs
 * updateOkButton, which gates the OK button against short durations and countdowns that
 * CustomApplication reports as active. OK packs the controls into an Intent, saveConfig writes it
 * to a file named after the duration, and the activity finishes. Preview plays either through
 * CustomApplication or on a PreviewThread, which closes its dialog through messageHandler on the
 * main thread.
 */
package com.zenvovex.yybs.daoji;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.ai.EditInputDialog;
import com.zenvovex.yybs.ai.FileResultCallback;
import com.zenvovex.yybs.ai.LuyinButton;
import com.zenvovex.yybs.ai.OnTTSListener;
import com.zenvovex.yybs.ai.TtsHelper;
import com.zenvovex.yybs.dialog.OkDialog;
import com.zenvovex.yybs.tool.ConfirmDialog;
import com.zenvovex.yybs.tool.HighlightTouchListener;
import com.zenvovex.yybs.tool.MusicSelectCUSActivity;
import com.zenvovex.yybs.tool.NumberInputDialog;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.Finishable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Handles clicks on its own controls and value changes from the three duration pickers. The
 * preview fields playThread, playing and playingDialog are shared between the main thread and
 * PreviewThread.
 */
public class AddDaojiActivity2 extends OnTTSListener implements View.OnClickListener,
		NumberPicker.OnValueChangeListener {
	private TextView remarkText;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private NumberPicker secondPicker;
	private ToggleButton vibrateToggle;
	private Button countButton;
	private Button repeatButton;

	private TextView bgMusicText;
	private ToggleButton autoToggle;
	private CheckBox defaultMusicCheck;
	private CheckBox customMusicCheck;
	private String customMusicPath;
	private String bgMusicPath;
	/**
	 * Starts at 5, matching the "5" that loadConfig shows when the record has no count line or
	 * when a new entry is created.
	 */
	private int count = 5;
	/**
	 * Set from the loop line or the loop dialog, and clamped to at least 1 in both places. On a
	 * new entry it stays 0 while the button shows "1".
	 */
	private int repeatCount = 0;
	/**
	 * Cleared only while a volumeCheck click resets the bar to 0, so the bar's listener does not
	 * tick the box the user just unticked.
	 */
	private boolean volumeTouchEnabled = true;

	/**
	 * Path of the record being edited, or null when a new entry is created; saveConfig deletes it
	 * once a record with a different name is written.
	 */
	private String filePath = null;
	/**
	 * Name of the edited record in the form "HH-MM-SS". It presets the pickers and is checked
	 * against running countdowns.
	 */
	private String fileName = null;
	private PreviewThread playThread;
	private OkDialog playingDialog;
	private Handler messageHandler;

	private CheckBox volumeCheck;
	private SeekBar volumeSeek;
	/**
	 * True from the moment a preview starts until PreviewThread.run finishes; while it is true, a
	 * second preview click is ignored.
	 */
	private boolean playing = false;

	/**
	 * Plays one sound at the given music-stream volume and blocks its own thread until playback
	 * ends.
	 */
	private class PreviewThread extends Thread {
		private String path;
		private int volume;

		PreviewThread(String path, int volume) {
			this.path = path;
			this.volume = volume;
		}

		private MediaPlayer mp;

		/**
		 * mp is null until run creates it, so a call made before then does nothing. Stopping ends
		 * the isPlaying loop in run, which then does the cleanup; errors from stop, such as on a
		 * player not yet prepared, are swallowed.
		 */
		public void stopPlayback() {
			if (mp != null) {
				try {
					mp.stop();
				} catch (Throwable t) {
				}
			}
		}

		@Override
		public void run() {
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			try {
				mp = new MediaPlayer();
				// The music stream is set to the preview volume while the preview plays and
				// restored after playback ends.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				// A path containing "/" is a file on storage, and a missing file falls back to the
				// bundled asset youyang.mp3. A bare name such as "naoling.mp3" is read from the
				// yuyin asset folder.
				if (path.contains("/")) {
					if (new File(path).exists()) {
						mp.setDataSource(path);
					} else {
						AssetFileDescriptor afd = getAssets().openFd(
								"yuyin/" + "youyang.mp3");
						mp.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
						afd.close();
					}
				} else {
					AssetFileDescriptor afd = getAssets().openFd(
							"yuyin/" + path);
					mp.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
				}
				mp.prepare();
				mp.start();
				// Polls every 10 ms until playback completes or stopPlayback stops it.
				while (mp.isPlaying()) {
					Thread.sleep(10);
				}
			} catch (Throwable e) {
			}
			// Reached after a failure too, so the player is released, the volume put back and the
			// dialog closed on every exit.
			if (mp != null) {
				mp.release();
				mp = null;
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
			Message msg = new Message();
			msg.arg1 = 1;
			// messageHandler runs on the main thread, so the playing dialog is closed there rather
			// than from this thread.
			messageHandler.sendMessage(msg);
			// Cleared last, after the dialog-close message is queued, so a new preview cannot
			// start while this run is still cleaning up.
			playing = false;
		}
	}

	/**
	 * Disables OK in three cases: the edited entry (fileName) is counting down, the name the
	 * pickers now give is counting down, or the duration is under 5 s. For example, 0 h 0 min 4 s
	 * is disabled and 0 h 0 min 5 s is enabled. Without a fileName, only the duration rule is
	 * applied.
	 */
	private void updateOkButton() {
		if (fileName != null) {
			if (CustomApplication.isCountdownActive(fileName)) {
				// 正在倒计时
				findViewById(R.id.okbutton).setEnabled(false);
				findViewById(R.id.okbutton).setBackgroundResource(
						R.drawable.disenabled_button_selected);
			} else {
				// 不是正在倒计时中,查看新的名称是否正在倒计时中
				String newName = buildTimeString();
				if (CustomApplication.isCountdownActive(newName)) {
					// 新的名称的计时正在倒计时中
					findViewById(R.id.okbutton).setEnabled(false);
					findViewById(R.id.okbutton).setBackgroundResource(
							R.drawable.disenabled_button_selected);
				} else {
					// 新的名称的计时没有在倒计时中
					if (hourPicker.getValue() == 0
							&& minutePicker.getValue() == 0
							&& secondPicker.getValue() < 5) {
						findViewById(R.id.okbutton).setEnabled(false);
						findViewById(R.id.okbutton).setBackgroundResource(
								R.drawable.disenabled_button_selected);
					} else {
						findViewById(R.id.okbutton).setEnabled(true);
						findViewById(R.id.okbutton).setBackgroundResource(
								R.drawable.ok_button);
					}
				}
			}
		} else {

			if (hourPicker.getValue() == 0 && minutePicker.getValue() == 0
					&& secondPicker.getValue() < 5) {
				findViewById(R.id.okbutton).setEnabled(false);
				findViewById(R.id.okbutton).setBackgroundResource(
						R.drawable.disenabled_button_selected);
			} else {
				findViewById(R.id.okbutton).setEnabled(true);
				findViewById(R.id.okbutton).setBackgroundResource(
						R.drawable.ok_button);
			}

		}
	}

	/**
	 * Zero-pads each field, so 1 h 5 min 30 s gives "01-05-30". This is the same form saveConfig
	 * uses for file names, so the result can be compared with active countdown names.
	 */
	private String buildTimeString() {
		String hour = String.valueOf(hourPicker.getValue());
		if (hourPicker.getValue() < 10) {
			hour = "0" + hour;
		}

		String m = String.valueOf(minutePicker.getValue());
		if (minutePicker.getValue() < 10) {
			m = "0" + m;
		}
		String s = String.valueOf(secondPicker.getValue());
		if (secondPicker.getValue() < 10) {
			s = "0" + s;
		}
		return hour + "-" + m + "-" + s;
	}

	/**
	 * Keeps the text after the last "/", so "/sdcard/a/b.mp3" gives "b.mp3" and a bare "dida1.mp3"
	 * is unchanged (lastIndexOf returns -1, plus 1 is 0). An empty result shows the wubeijing
	 * text, and more than 25 characters are cut to 25 plus "...".
	 */
	private String shortenName(String name) {
		String work = name.substring(name.lastIndexOf("/") + 1);
		if (work.isEmpty()) {
			work = this.getResources().getString(R.string.wubeijing);
		}
		if (work.length() > 25) {
			work = work.substring(0, 25) + "...";
		}
		return work;
	}

	/**
	 * Uses unpadded fields, unlike the file names. With prefix P, 0 h 5 min 3 s gives "P-0-5-3".
	 */
	private String appendTime(String prefix) {
		String time = hourPicker.getValue() + "-" + minutePicker.getValue()
				+ "-" + secondPicker.getValue();
		return prefix + "-" + time;
	}

	/**
	 * Reads the label's current text, so it must run after bgMusicText changes to keep the
	 * accessibility description in step.
	 */
	private void updateMusicDescription() {
		String des = this.getResources().getString(R.string.des_didabeijingyinyue);
		des += " ";
		des += this.getResources().getString(R.string.des_dangqianyinyue);
		des += " ";
		des += ((TextView) this.findViewById(R.id.daobjtext)).getText();
		this.findViewById(R.id.daobeijingbutton).setContentDescription(des);
	}

	private void updateButtonDescriptions() {
		this.findViewById(R.id.xunhuansetbutton).setContentDescription(
				this.getResources().getString(R.string.des_baoshicishu) + ","
						+ this.getResources().getString(R.string.des_dangqiancishu)
						+ ((Button) this.findViewById(R.id.xunhuansetbutton)).getText());
		this.findViewById(R.id.numsetbutton).setContentDescription(
				this.getResources().getString(R.string.des_daojicishu) + ","
				+ this.getResources().getString(R.string.des_dangqiancishu)
				+ ((Button) this.findViewById(R.id.numsetbutton)).getText());
	}

	/**
	 * A name such as "00-05-03" is split on "-" into 0, 5 and 3; without a name the pickers start
	 * at 0 h 5 min 0 s. updateOkButton runs only after all three pickers are set, so it sees the
	 * full duration.
	 */
	private void loadConfig(String filePath, String fileName) {
		if (fileName != null) {
			String[] totalInfo = fileName.split("-");
			hourPicker.setValue(Integer.valueOf(totalInfo[0]));
			minutePicker.setValue(Integer.valueOf(totalInfo[1]));
			secondPicker.setValue(Integer.valueOf(totalInfo[2]));
		} else {
			hourPicker.setValue(0);
			minutePicker.setValue(5);
			secondPicker.setValue(0);
		}
		updateOkButton();
		if (filePath != null) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(
						new FileInputStream(filePath)));
				// Lines are read in the order saveConfig writes them; a shorter file leaves the
				// later strings null, and the defaults below cover that.
				String contentString = br.readLine();
				String musicString = br.readLine();
				String volumeString = br.readLine();
				String countString = br.readLine();
				String musicPathString = br.readLine();
				String autoString = br.readLine();
				String loopString = br.readLine();
				// Only the exact text "1" turns auto on; an empty line, which OK writes when auto
				// is off, leaves it off.
				if (autoString != null && autoString.equals("1")) {
					autoToggle.setChecked(true);
				} else {
					autoToggle.setChecked(false);
				}
				bgMusicPath = musicPathString;
				if (bgMusicPath == null) {
					bgMusicPath = "";
				}
				this.bgMusicText.setText(this.shortenName(bgMusicPath));
				customMusicPath = musicString;
				if (customMusicPath == null) {
					customMusicPath = "";
				}
				// An empty custom-music line means the default sound, so exactly one of the two
				// boxes is ticked.
				defaultMusicCheck.setChecked(customMusicPath.isEmpty());
				customMusicCheck.setChecked(!customMusicPath.isEmpty());

				String volume = volumeString;
				if (volume == null) {
					volume = "";
				}
				// A non-empty volume line ticks own volume and moves the bar; the listener is not
				// yet attached, so these calls cannot re-tick the box.
				volumeCheck.setChecked(!volume.isEmpty());
				if (volume == null || volume.isEmpty()) {
					volumeSeek.setProgress(0);
				} else {
					volumeSeek.setProgress(Integer.valueOf(volume));
				}

				if (contentString == null) {
					contentString = "1";
				}
				String vibrateFlag;
				// The first character is the vibrate flag and the rest is the remark, so "1Take
				// pills" gives vibrate on and remark "Take pills". A blank or space-only line
				// keeps vibrate on and shows that line unchanged as the remark.
				if (contentString.trim().length() >= 1) {
					vibrateFlag = contentString
							.substring(0, 1);
					contentString = contentString.substring(1);
				} else {
					vibrateFlag = "1";
				}
				remarkText.setText(contentString);
				vibrateToggle.setChecked(vibrateFlag.equals("1"));
				if (countString == null) {
					countString = "5";
				}
				// A non-numeric count throws here, and the catch below skips every later
				// assignment. The loop button then keeps its layout text.
				count = Integer.valueOf(countString);
				this.countButton.setText(countString);
				if (loopString == null) {
					loopString = "1";
				}
				this.repeatCount = Integer.valueOf(loopString);
				// A loop below 1 is clamped to 1 in both the field and the button text.
				if (this.repeatCount < 1) {
					this.repeatCount = 1;
					loopString = "1";
				}
				this.repeatButton.setText(loopString);
			} catch (Exception e) {
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
				}
			}
		} else {
			// New-entry defaults: auto on, background "dida1.mp3" shown as is, custom sound
			// "naoling.mp3" ticked, no own volume, vibrate on, count 5 and loop 1.
			this.autoToggle.setChecked(true);
			this.bgMusicPath = "dida1.mp3";
			this.bgMusicText.setText(this.bgMusicPath);
			this.defaultMusicCheck.setChecked(false);
			this.customMusicCheck.setChecked(true);
			this.customMusicPath = "naoling.mp3";
			this.volumeCheck.setChecked(false);
			this.volumeSeek.setProgress(0);
			this.vibrateToggle.setChecked(true);
			countButton.setText("5");
			repeatButton.setText("1");
		}
		// Attached after the fields are filled, so only later changes to the bar reach it.
		volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Moving the bar ticks own volume so the chosen level is saved. This is skipped
				// while volumeTouchEnabled is false.
				if (volumeTouchEnabled) {
					if (!volumeCheck.isChecked()) {
						volumeCheck.setChecked(true);
					}
				}
			}
		});

	}

	/**
	 * Writes the seven-line record that loadConfig reads back in the same order: vibrate flag plus
	 * remark, custom music, volume, count, background music, auto flag, loop. The file is named
	 * after the duration, so 0 h 5 min 3 s is stored as "00-05-03" under the countdown list
	 * directory. Returns false when the record could not be written; the old record is then kept.
	 */
	private boolean saveConfig(Intent i) {
		// Extras come from the OK branch of onClick: "auto" is "1" or empty, "vol" is a number or
		// empty, and "music" is absent when the default sound is chosen.
		String des = i.getStringExtra("des");
		String music = i.getStringExtra("music");
		String vol = i.getStringExtra("vol");
		String num = i.getStringExtra("num");
		String loop = i.getStringExtra("loop");
		String auto = i.getStringExtra("auto");
		String beijing = i.getStringExtra("beijing");
		String hour = String.valueOf(hourPicker.getValue());
		if (hourPicker.getValue() < 10) {
			hour = "0" + hour;
		}

		String m = String.valueOf(minutePicker.getValue());
		if (minutePicker.getValue() < 10) {
			m = "0" + m;
		}
		String s = String.valueOf(secondPicker.getValue());
		if (secondPicker.getValue() < 10) {
			s = "0" + s;
		}
		String nameOfFile = CustomApplication.getCountdownListDir()
				+ hour + "-" + m + "-" + s;
		File file = new File(nameOfFile);
		// Creates the countdown list directory if needed, so the first save does not fail for lack
		// of it.
		file.getParentFile().mkdirs();
		BufferedWriter bw = null;
		try {
			file.createNewFile();
			// FileOutputStream truncates an existing file, so saving the same duration overwrites
			// that record in place.
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file)));
			bw.write(des);
			bw.newLine();
			if (music == null) {
				music = "";
			}
			bw.write(music);
			bw.newLine();
			if (vol == null) {
				vol = "";
			}
			bw.write(vol);
			bw.newLine();
			bw.write(num);
			bw.newLine();
			if (beijing == null) {
				beijing = "";
			}
			bw.write(beijing);
			bw.newLine();
			if (auto == null) {
				// Written as "1" only when the extra is missing; OK itself passes an empty string
				// when auto is off, which loadConfig reads as off.
				auto = "1";
			}
			bw.write(auto);
			bw.newLine();
			// No line break follows the last line; readLine still returns it as the seventh line.
			bw.write(loop);
			bw.flush();
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
			}
		}
		// The old record is removed once the new one is written, so changing the duration renames
		// the entry instead of leaving a copy under the previous name. When the name is unchanged,
		// the same path has simply been rewritten.
		if (filePath != null && !new File(filePath).equals(file)) {
			File oldFile = new File(filePath);
			oldFile.delete();
		}
		return true;
	}

	@Override
	public void onTtsResult(String result) {
		// The converted speech becomes the custom sound and the custom box is ticked in place of
		// the default.
		customMusicPath = result;
		defaultMusicCheck.setChecked(false);
		customMusicCheck.setChecked(true);
	}

	/**
	 * Request 798 is the custom-sound picker and 888 the background picker, matching the
	 * startActivityForResult calls in onClick. Results other than RESULT_OK, or without a "file"
	 * extra, change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 798) {
				if (intent != null) {
					String file = intent
							.getStringExtra("file");
					if (file != null) {
						// Only the path changes here; no label shows the custom sound, unlike the
						// background branch below.
						customMusicPath = file;
					}
				}
			}
			if (requestCode == 888) {
				if (intent != null) {
					String file = intent
							.getStringExtra("file");
					if (file != null) {
						bgMusicPath = file;
						this.bgMusicText.setText(this.shortenName(file));
						this.updateMusicDescription();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.beizhulayout:
			new EditInputDialog(this, this.getResources().getString(
					R.string.beizhu), this.remarkText.getText().toString()) {

				@Override
				protected void onConfirm() {
					// Line breaks are removed so the remark stays on the first record line; a
					// break would shift every later line that loadConfig reads.
					String remark = this.getInputText().trim().replaceAll("\n", "").replaceAll("\r", "");
					remarkText.setText(remark);
					TtsHelper.showTtsDialog(AddDaojiActivity2.this,
							remarkText.getText().toString(),
							appendTime(AddDaojiActivity2.this.getResources()
									.getString(R.string.dzhuanyuyinhead)));
					AddDaojiActivity2.this.findViewById(R.id.beizhulayout).setContentDescription(
							AddDaojiActivity2.this.getResources().getString(R.string.des_beizhu) + remarkText.getText());

				}

				@Override
				protected void onCancel() {

				}
			}.show();
			break;
		case R.id.music1:
		case R.id.music2:
			// The clicked box always ends checked. A click that checked it clears the other box,
			// and a click that unchecked it checks it again.
			if ((v.getId() == R.id.music1) && defaultMusicCheck.isChecked()) {
				customMusicCheck.setChecked(false);
			} else if ((v.getId() == R.id.music2)
					&& customMusicCheck.isChecked()) {
				defaultMusicCheck.setChecked(false);
			} else if (v.getId() == R.id.music1) {
				defaultMusicCheck.setChecked(true);
			} else if (v.getId() == R.id.music2) {
				customMusicCheck.setChecked(true);
			}
			// A click on the custom box always opens the picker with the current path, even when
			// the box was already chosen.
			if (v.getId() == R.id.music2) {
				Intent i = new Intent(this,
						MusicSelectCUSActivity.class);
				i.putExtra("file", customMusicPath);
				this.startActivityForResult(i, 798);
			}
			break;
		case R.id.duliylbutton:
			// Unticking own volume puts the bar back to 0, with the listener muted so the box
			// stays unticked.
			if (!volumeCheck.isChecked()) {
				volumeTouchEnabled = false;
				volumeSeek.setProgress(0);
				volumeTouchEnabled = true;
			}
			break;
		case R.id.okbutton:
			Intent resultIntent = new Intent();
			// The vibrate flag is prefixed to the remark, the form that loadConfig splits apart
			// again.
			resultIntent.putExtra("des", (vibrateToggle.isChecked() ? "1"
					: "0") + remarkText.getText());
			// Omitted when the default sound is chosen; saveConfig then writes an empty line,
			// which loadConfig reads as the default.
			if ((customMusicPath != null) && customMusicCheck.isChecked()) {
				resultIntent.putExtra("music", customMusicPath);
			}
			if (volumeCheck.isChecked()) {
				resultIntent.putExtra("vol",
						String.valueOf(volumeSeek.getProgress()));
			} else {
				resultIntent.putExtra("vol", "");
			}
			resultIntent.putExtra("num", countButton.getText());
			resultIntent.putExtra("loop", repeatButton.getText());
			resultIntent.putExtra("beijing", bgMusicPath);
			resultIntent.putExtra("auto", autoToggle.isChecked() ? "1" : "");
			if (this.saveConfig(resultIntent)) {
				this.setResult(Activity.RESULT_OK);
				this.finish();
			} else {
				Toast.makeText(getApplicationContext(), R.string.baocunshibai, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.daobeijingbutton:
			Intent i = new Intent(this,
					MusicSelectCUSActivity.class);
			i.putExtra("file", this.bgMusicPath);
			this.startActivityForResult(i, 888);
			break;
		case R.id.shitingbutton:
			// The preview uses the own volume when it is ticked, otherwise CustomApplication's
			// current volume.
			int current = CustomApplication.instance.getVolume();
			int volume = -1;
			if (volumeCheck.isChecked()) {
				volume = volumeSeek.getProgress();
			} else {
				volume = current;
			}
			// The default sound is previewed through CustomApplication.startPlayback with the
			// dianjibaoshi text, a loop count of 1 and the chosen volume.
			if (defaultMusicCheck.isChecked()) {
			CustomApplication.instance.startPlayback(
						this,
						0,
						true,
						true,
						true,
						true,
						true,
						false,
						this.getResources().getString(R.string.dianjibaoshi),
						1,
						volume,
						null,
						null,
						null,
						null, true);
			} else {
				// Only one custom preview runs at a time; a click while one is playing is ignored.
				if (playThread != null) {
					if (playing) {
						return;
					}
				}
				playing = true;
				this.playThread = new PreviewThread(customMusicPath, volume);
				playThread.start();
				// OK in the dialog only stops the player; the thread then closes the dialog
				// through messageHandler.
				playingDialog = new OkDialog(this) {
					@Override
					protected void onOk() {
						if (playThread != null) {
							playThread.stopPlayback();
						}
					}
				};
				playingDialog.show();
			}
			break;
		case R.id.cancelbutton:
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		case R.id.xunhuansetbutton:
			// Edits the count. Values below 1 become 1, and non-numeric input is swallowed by the
			// catch, leaving the old value and its description.
			new NumberInputDialog(
					this,
					this.getResources()
							.getString(R.string.shichang1),
					this.countButton.getText().toString()) {
				@Override
				protected void onOkClicked() {
					try {
						count = Integer.valueOf(this.getInput().trim());
						if (count < 1) {
							count = 1;
						}
						countButton.setText(String.valueOf(count));
						AddDaojiActivity2.this.updateButtonDescriptions();
					} catch (Exception e) {
					}

				}

				@Override
				protected void onCancelClicked() {

				}
			}.show();
			break;
		case R.id.numsetbutton:
			// The loop dialog opens only from the onFinish callback of AdHelper.requestDonate.
			AdHelper.requestDonate(this, new Finishable() {
				
				@Override
				public void onFinish() {
					new NumberInputDialog(
							AddDaojiActivity2.this,
							AddDaojiActivity2.this.getResources()
									.getString(R.string.looplabel),
							AddDaojiActivity2.this.repeatButton.getText().toString()) {
						@Override
						protected void onOkClicked() {
							try {
								repeatCount = Integer.valueOf(this.getInput().trim());
								if (repeatCount < 1) {
									repeatCount = 1;
								}
								repeatButton.setText(String.valueOf(repeatCount));
								AddDaojiActivity2.this.updateButtonDescriptions();
							} catch (Exception e) {
							}

						}

						@Override
						protected void onCancelClicked() {

						}
					}.show();
					
					
				}
			});
			
			
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_daoji_time_layout2);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		findViewById(R.id.okbutton).setOnClickListener(this);
		findViewById(R.id.cancelbutton).setOnClickListener(this);
		remarkText = ((TextView) findViewById(R.id.beizhutext));
		vibrateToggle = ((ToggleButton) findViewById(R.id.zhendongbutton));
		countButton = ((Button) findViewById(R.id.xunhuansetbutton));
		repeatButton = ((Button) findViewById(R.id.numsetbutton));
		repeatButton.setOnClickListener(this);

		countButton.setOnClickListener(this);

		findViewById(R.id.beizhulayout).setOnTouchListener(
				new HighlightTouchListener());
		findViewById(R.id.beizhulayout).setOnClickListener(this);

		bgMusicText = ((TextView) findViewById(R.id.daobjtext));
		autoToggle = ((ToggleButton) findViewById(R.id.dautoliangbutton));
		this.findViewById(R.id.daobeijingbutton).setOnClickListener(this);

		defaultMusicCheck = ((CheckBox) findViewById(R.id.music1));
		defaultMusicCheck.setOnClickListener(this);
		customMusicCheck = ((CheckBox) findViewById(R.id.music2));
		customMusicCheck.setOnClickListener(this);

		volumeCheck = ((CheckBox) findViewById(R.id.duliylbutton));
		volumeCheck.setOnClickListener(this);
		volumeSeek = ((SeekBar) findViewById(R.id.voibutton));
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeSeek.setMax(max);

		hourPicker = ((NumberPicker) findViewById(R.id.hourtext));
		// Hours run 0 to 15, so the longest duration is 15 h 59 min 59 s and file names keep
		// two-digit fields.
		hourPicker.setMaxValue(15);
		hourPicker.setMinValue(0);
		hourPicker.setOnValueChangedListener(this);

		minutePicker = ((NumberPicker) findViewById(R.id.minutetext));
		minutePicker.setMaxValue(59);
		minutePicker.setMinValue(0);
		minutePicker.setOnValueChangedListener(this);

		secondPicker = ((NumberPicker) findViewById(R.id.secondtext));
		secondPicker.setMaxValue(59);
		secondPicker.setMinValue(0);
		secondPicker.setOnValueChangedListener(this);

		// The single-value, disabled pickers only show the unit labels in line with the duration
		// pickers.
		NumberPicker hourLabelPicker = ((NumberPicker) findViewById(R.id.shiext));
		hourLabelPicker.setMaxValue(0);
		hourLabelPicker.setMinValue(0);
		hourLabelPicker.setEnabled(false);
		hourLabelPicker.setDisplayedValues(new String[] { this.getResources()
				.getString(R.string.xiaoshi) });

		NumberPicker minuteLabelPicker = ((NumberPicker) findViewById(R.id.fentext));
		minuteLabelPicker.setMaxValue(0);
		minuteLabelPicker.setMinValue(0);
		minuteLabelPicker.setEnabled(false);
		minuteLabelPicker.setDisplayedValues(new String[] { this.getResources()
				.getString(R.string.fenzhong) });

		NumberPicker secondLabelPicker = ((NumberPicker) findViewById(R.id.miaotext));
		secondLabelPicker.setMaxValue(0);
		secondLabelPicker.setMinValue(0);
		secondLabelPicker.setEnabled(false);
		secondLabelPicker.setDisplayedValues(new String[] { this.getResources()
				.getString(R.string.miao) });

		NumberPicker otherPicker = ((NumberPicker) findViewById(R.id.othertext));
		otherPicker.setMaxValue(0);
		otherPicker.setMinValue(1);
		otherPicker.setEnabled(false);
		otherPicker.setDisplayedValues(new String[] { " " });
		// Without these extras the screen creates a new entry; with them it edits the record at
		// filePath.
		filePath = this.getIntent().getStringExtra("filepath");
		fileName = this.getIntent().getStringExtra("filename");
		// Must run after every view field above is assigned, since it writes to them and calls
		// updateOkButton.
		this.loadConfig(filePath, fileName);
		View shiting = this.findViewById(R.id.shitingbutton);
		shiting.setOnClickListener(this);
		shiting.setOnTouchListener(new TouchFeedbackListener(shiting));
		// 注册录音初始化
		LuyinButton luyin = (LuyinButton) this.findViewById(R.id.luyin);
		luyin.setActivity(this);
		luyin.setOnTouchListener(new TouchFeedbackListener(luyin));
		luyin.setOnFinishedRecordListener(new FileResultCallback() {

			@Override
			public void onResult(String path) {
				if (new File(path).exists()) {
					new ConfirmDialog(
							AddDaojiActivity2.this,
							AddDaojiActivity2.this.getResources().getString(
									R.string.shezhinaolingxunwen),
							AddDaojiActivity2.this.getResources().getString(
									R.string.quedingluyin)) {

						@Override
						protected void onOkClicked() {
							customMusicPath = path;
							defaultMusicCheck.setChecked(false);
							customMusicCheck.setChecked(true);
						}

						@Override
						protected void onCancelClicked() {
						}
					}.show();
				}
			}

			@Override
			public String getFileName() {
				return AddDaojiActivity2.this.appendTime(AddDaojiActivity2.this.getResources()
						.getString(R.string.daojishiluyin));
			}
		});

		// Created on the main thread and bound to its looper, so messages from PreviewThread run
		// here; arg1 1 closes the preview dialog.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					if (playingDialog != null) {
						playingDialog.cancel();
					}
				}
			}
		};
		// Set after loadConfig so the description includes the loaded remark.
		this.findViewById(R.id.beizhulayout).setContentDescription(
				this.getResources().getString(R.string.des_beizhu)
						+ this.remarkText.getText());
		this.updateButtonDescriptions();
		this.updateMusicDescription();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Each picker change re-checks the duration and the countdown names that gate OK.
		updateOkButton();
	}

	/**
	 * super is not called, so no view state is saved; on recreation onCreate reloads everything
	 * from the intent extras.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存页面状态
	}
}
