/*
 * Extends the base selector with an optional volume level and keeps both in a two-line option file
 * named by the "optfile" extra: the sound path first and, only while the checkbox is ticked, the
 * seek bar value second. initSelection loads the file and wires the checkbox and seek bar, and
 * finish writes it back before the base returns the path to the caller.
 */
package com.zenvovex.yybs.tool;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dsocial.dzpq.all.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;

public class MusicSelectZDActivity extends MusicSelectCUSActivity {

	private String optionFile;

	/**
	 * Despite its name, while false the seek bar listener leaves the checkbox alone; onClick
	 * lowers it only around its own reset to 0.
	 */
	private boolean suppressCheck = true;
	
	private CheckBox checkBox;
	private SeekBar seekBar;

/* write selection to file */
	private void saveOptions() {

		// Writes "dida1.mp3", a newline and "7" when ticked at 7, or the path and a newline when
		// not; reading that back gives a null second line, so the box comes back unticked. Errors
		// are swallowed and the writer is closed if it was opened.
		BufferedWriter writer = null;

		try {
			if (selectedPath == null)
				selectedPath = (String) ((Map) soundMap.values().toArray()[0]).get("pathname");

			File file = new File(optionFile);
			// Creates missing parent folders before the file is opened.
			file.getParentFile().mkdirs();
			file.createNewFile();
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			writer.write(this.selectedPath);
			writer.newLine();
			
			if (checkBox.isChecked()) {
				writer.write(String.valueOf(seekBar.getProgress()));
			}
			else {
				writer.write("");
			}
		} catch (Exception e) {
		} finally {
			try {
				if (writer != null) writer.close();
			} catch (Throwable t) {
			}
		}

	}
	
	
@Override
public void finish(){

	saveOptions();

	super.finish();
	
}

@Override
public void onClick(View v) {
	super.onClick(v);
	
	if (v.getId() == R.id.duliylbutton) {
		
		// Unticking resets the level to 0 with the flag lowered, so the listener does not tick the
		// box again.
		if (!checkBox.isChecked()) {
			suppressCheck = false;
			seekBar.setProgress(0);
			suppressCheck = true;
		}
	}
}

/* read selection from file */
	@Override
	protected void initSelection() {

		findViewById(R.id.duliylview).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		
		checkBox = (CheckBox) findViewById(R.id.duliylbutton);
		checkBox.setOnClickListener(this);
		
		seekBar =  (SeekBar) findViewById(R.id.voibutton);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The seek bar spans the music stream's steps, so the saved value is a stream volume.
		seekBar.setMax(maxVolume);

		optionFile = getIntent().getStringExtra("optfile");

		String volume = "";

		try {
			// An empty string, not null, when the file is missing or empty, so the default entry
			// with path "" is selected.
			selectedPath = "";

			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(optionFile))));
				String line = reader.readLine();
				if (line != null)
					selectedPath = line;
				else
					selectedPath = "";

				line = reader.readLine();
				if (line != null) {
					volume = line;
				}
				reader.close();
			} catch (Exception e) {
			}

			checkBox.setChecked(!volume.isEmpty());
			
			if (!volume.isEmpty())
				seekBar.setProgress(Integer.valueOf(volume));
			else
				seekBar.setProgress(0);
			// The listener is attached after the saved value is applied, so loading does not tick
			// the box; afterwards any change, by hand or by code, ticks it unless the flag is
			// lowered.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (!suppressCheck)
						return;
					if (!checkBox.isChecked())
						checkBox.setChecked(true);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});
		} catch (Exception e) {
		}

	}

	@Override
	protected void addDefaultSounds() {
		// The first entry has an empty path, matching the "" selection used when no option file
		// exists.
		addEntry(getResources().getString(R.string.morenbaoshi), "", 1);
		addEntry(getResources().getString(R.string.lingshengyi), "youyang.mp3", 1);
		addEntry(getResources().getString(R.string.lingshenger), "daziran.mp3", 1);
		addEntry(getResources().getString(R.string.xiaoshimei), "xiaoshimei.mp3", 1);
		addEntry(getResources().getString(R.string.meishaonv), "meinv.mp3", 1);
		addEntry(getResources().getString(R.string.tishiyin1), "tishiyin1.mp3", 1);
		addEntry(getResources().getString(R.string.tishiyin2), "tishiyin2.mp3", 1);
		addEntry(getResources().getString(R.string.tishiyin3), "tishiyin3.mp3", 1);
		addEntry(getResources().getString(R.string.tishiyin4), "tishiyin4.mp3", 1);
		addEntry(getResources().getString(R.string.tishiyin5), "tishiyin5.mp3", 1);
		addEntry(getResources().getString(R.string.naolingmp3), "naoling.mp3", 1);
		addEntry(getResources().getString(R.string.dida1), "dida1.mp3", 1);
		addEntry(getResources().getString(R.string.dida2), "dida2.mp3", 1);
		addEntry(getResources().getString(R.string.dida3), "dida3.mp3", 1);
		addEntry(getResources().getString(R.string.dida4), "dida4.mp3", 1);
		addEntry(getResources().getString(R.string.dididi1), "dididi1.mp3", 1);
		addEntry(getResources().getString(R.string.dididi2), "dididi2.mp3", 1);
		addEntry(getResources().getString(R.string.buguniao), "buguniao.mp3", 1);
		addEntry(getResources().getString(R.string.shengrige), "shengrikuaile.mp3", 1);
	}

}
