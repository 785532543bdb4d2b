/*
 * Keeps the base selector's list, search and preview, but stores the chosen sound in a text file
 * named by the "file" extra, reading its first line on open and writing the selection back on
 * close.
 */
package com.zenvovex.yybs.tool;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;

import java.io.File;
import java.util.Map;

public class MusicSelectActivity extends MusicSelectCUSActivity {

	/**
	 * Path of the text file from the "file" extra; set in initSelection, which the base onCreate
	 * calls, and read again when closing.
	 */
	private String filePath = null;

	/**
	 * With nothing selected it falls back to the first soundMap entry, as the base finish does;
	 * any exception is swallowed so closing still goes ahead.
	 */
	private void saveSelection() {

		try {

			if (selectedPath == null)
				selectedPath = (String) ((Map) soundMap.values().toArray()[0]).get("pathname");

			CustomApplication.writeText(selectedPath, new File(filePath));
		} catch (Exception e) {
		}

	}

	@Override
	public void finish() {

		// Writing comes before super.finish, which puts the same selectedPath into the result
		// intent.
		saveSelection();

		super.finish();
	}

	@Override
	protected void initSelection() {
		filePath = getIntent().getStringExtra("file");
		// Unlike the base, an empty first line stays an empty string rather than null, and the
		// first default entry below has path "", so that row is selected; a first line of
		// "dida1.mp3" selects the dida1 row instead.
		selectedPath = CustomApplication.readFirstLine(new File(filePath));
	}

	@Override
	protected void addDefaultSounds() {
		// The empty-path entry is always added here, with no check of the "wu" extra.
		addEntry(getResources().getString(R.string.wubeijing), "", 1);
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
