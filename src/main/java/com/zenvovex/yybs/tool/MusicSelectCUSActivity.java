/*
 * Shows a searchable, single-choice list of sounds and returns the chosen path to the caller as
 * the "file" extra when the screen closes. onCreate fills soundMap from built-in asset names, then
 * the media store's audio files, then the app's recording folder. initSelection then picks the
 * starting entry and applyFilter builds the rows shown. The search box, a finished recording and
 * onPermissionGranted, also called on every onStart, each rebuild the rows through applyFilter. A
 * long press plays a preview on a PlaybackThread behind a dialog, and the UI handler closes that
 * dialog when the thread reports the end.
 */
package com.zenvovex.yybs.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.ai.FileResultCallback;
import com.zenvovex.yybs.ai.LuyinButton;
import com.zenvovex.yybs.dialog.OkDialog;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.MyAdActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MusicSelectCUSActivity extends MyAdActivity implements View.OnClickListener {

	/**
	 * All selectable sounds keyed by path, each value holding "filename" and "pathname"; insertion
	 * order is kept, so defaults come first, and adding a path already present replaces its map
	 * but keeps its first position.
	 */
	protected Map<String, Map<String,Object>> 	soundMap = new LinkedHashMap<String, Map<String,Object>>();
	
	/**
	 * Path of the chosen row; null means none yet, and then applyFilter takes row 0's path and
	 * finish takes the first soundMap entry.
	 */
	protected String selectedPath = null;

	private FileListAdapter adapter;
	private ListView listView;
	private OkDialog waitDialog;
	private PlaybackThread playThread;
	private Handler handler;

	/**
	 * Last query applied, lower-cased; applyFilter(false) does nothing while the text still equals
	 * it.
	 */
	private String lastQuery = "";
	
	private EditText searchEdit;
	/**
	 * Becomes true once the media scan has returned at least one row, which stops
	 * onPermissionGranted from scanning again.
	 */
	private boolean loaded = false;
	
	/**
	 * Rows currently shown, refilled in place by applyFilter and handed to the adapter.
	 */
	private List<Map<String, Object>> filteredList = new ArrayList<Map<String, Object>>();
	/**
	 * Maps a path to its row in the list applyFilter built, so the selected row can be found and
	 * scrolled to.
	 */
	private Map<String,Integer> indexMap = new HashMap<String, Integer>();

	/**
	 * Adds one entry per audio file in the media store, newest modified first, reading the path
	 * from the detailName column and using the file name as the label. Any failure, such as a
	 * denied permission or a null cursor, is swallowed and leaves loaded false.
	 */
	private void scanMediaColumn(ListView fileListView, Uri collection,
			String columnName , String detailName) {

		try {
			// 扫描媒体数据库
			ContentResolver cr = getContentResolver(); // 获取ContentResolver
			String[] projection = new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED };
			String sort = MediaStore.Audio.Media.DATE_MODIFIED + " desc";
			Cursor cursor = cr.query(collection, projection, null, null, sort);
			if (cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {

					String path = cursor.getString(cursor.getColumnIndexOrThrow(detailName));
					File file = new File(path);
					addEntry(file.getName(), file.getAbsolutePath(), 2);

					cursor.moveToNext();
					loaded = true;

				}
				cursor.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the rows when the query changed or forceRefresh is set. The selected entry, if in
	 * soundMap, goes first whatever the query; then each entry whose label contains the query,
	 * ignoring case, follows in soundMap order. With entries A, B, C, B selected and query "", the
	 * rows are B, A, C.
	 */
	private void applyFilter(boolean forceRefresh) { // 过滤

		String query = this.searchEdit.getText().toString().toLowerCase();

		if (!lastQuery.equals(query) || forceRefresh) {

			List<Map<String, Object>> targetList = new ArrayList<Map<String, Object>>();

			String selectedFilename = null;
			
			if (selectedPath != null) {

					Map<String,Object> map = soundMap.get(selectedPath);
					if (map != null) {
						targetList.add(map);
						selectedFilename = (String) map.get("filename");
						indexMap.put(selectedPath,targetList.size()-1);
					}
				}
			
			for (Map.Entry<String, Map<String, Object>> entry : soundMap.entrySet()) {

				String filename = (String) entry.getValue().get("filename");

				if (filename.toLowerCase().contains(query)) {

					// selectedFilename is non-null only when the selected entry was already placed
					// first, so only then is its key skipped to avoid a second row.
					if (selectedFilename == null || !entry.getKey().equals(selectedPath)) {
						targetList.add(entry.getValue());
						indexMap.put((String) entry.getValue().get("pathname"),targetList.size()-1);
					}
				}

			}

			filteredList.clear();
			filteredList.addAll(targetList);

			adapter.setData(filteredList, soundMap);
			adapter.notifyDataSetChanged();

			lastQuery = query;
			
			// When the selection is not among the rows, row 0 is selected and its path replaces
			// selectedPath.
			Integer selectedRow = selectedPath == null ? null : indexMap.get(selectedPath);
			if (selectedRow != null) {
				adapter.setSelectedIndex(selectedRow);
				listView.setSelection(selectedRow);
			} else {
				adapter.setSelectedIndex(0);
				listView.setSelection(0);
				selectedPath = filteredList.get(0).get("pathname").toString();
			}
		}
	}

/**
 * Returns the selection with RESULT_OK; with nothing chosen, the first soundMap entry in insertion
 * order is returned.
 */
@Override
public void finish(){
	Intent data = new Intent();
	if (selectedPath == null)
		selectedPath = (String) ((Map) soundMap.values().toArray()[0]).get("pathname");
	
	data.putExtra("file", selectedPath);
	setResult(RESULT_OK, data);
	super.finish();
}


/**
 * Runs on every onStart as well, so the media scan is retried until it finds a row; setAdapter and
 * a forced filter then show the new entries.
 */
@Override
protected void onPermissionGranted() {
	super.onPermissionGranted();
	if (!loaded) {
		scanMediaColumn(listView,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,"title_key",MediaStore.Audio.Media.DATA);
		listView.setAdapter(adapter);
		applyFilter(true);
	}
}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.deltext)
			searchEdit.setText(""); // 清空搜索
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_select_activity);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		ImageView backImage = (ImageView) findViewById(R.id.backview);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Goes through finish so the selection is returned, or saved first by a subclass.
				finish();
			}
		});
		backImage.setOnTouchListener(new TouchFeedbackListener(backImage));

		TextView titleView = (TextView) findViewById(R.id.musictexttitle);
		titleView.setText(this.getResources().getString(R.string.xuanzeyinyuetitle));

		LinearLayout bannerAdLayout = (LinearLayout) findViewById(R.id.hengfu1);
		AdHelper.loadBanner(this, AdHelper.getExpressBannerCodeId(), bannerAdLayout);

		listView = (ListView) findViewById(R.id.filelistview);
		adapter = new FileListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		// Stops the current preview, shows a dialog whose OK also stops the new one, then starts a
		// new thread; that thread waits for the one it replaces, so two previews do not play at
		// once.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {

				Map<String, Object> map = (Map<String, Object>) adapter.getItem((int) id);
				if (map != null) {
					String pathName = (String) map.get("pathname");
					if (playThread != null)
						playThread.stopPlayback();
					waitDialog = new OkDialog(MusicSelectCUSActivity.this) {
						@Override
						protected void onOk() {
							if (playThread != null)
								playThread.stopPlayback();

						}
					};
					waitDialog.show();
					// Replacing playThread also makes the handler ignore the end report of the old
					// thread.
					playThread = new PlaybackThread(pathName);
					playThread.start();
				}
				return true;
			}
		});

		// Filling order is defaults, media store, then recordings; a later source with the same
		// path replaces the label but keeps the earlier position.
		addDefaultSounds();

		scanMediaColumn(listView, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title_key", MediaStore.Audio.Media.DATA);

		File fileRecordDir = new File(CustomApplication.getRecordDir());

		// listFiles gives null when the folder is missing or unreadable, which the check below
		// skips.
		File files[] = fileRecordDir.listFiles();
		if (files != null)
		for (File file : files) {
				addEntry(file.getName(), file.getAbsolutePath(), 3);
		}

		// Created on the UI thread. PlaybackThread sends arg1 == 1 and itself when playback has
		// ended, and that closes the dialog if it is the current preview's.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// 你接收到了来自子线程的消息，处于UI线程中的哦
				if (msg.arg1 == 1 && waitDialog != null && msg.obj == playThread)
					waitDialog.cancel(); // 取消等待提示
			}
		};

		LuyinButton recordButton = (LuyinButton) this.findViewById(R.id.luyin);
		recordButton.setActivity(this);
		recordButton.setOnTouchListener(new TouchFeedbackListener(recordButton));
		// The label is the part after the last '/', or the whole result when it has none, so
		// "rec/a.amr" gives "a.amr". The list is rebuilt and scrolled to its last row, where a new
		// path matching the query lands unless it is the selected one.
		recordButton.setOnFinishedRecordListener(new FileResultCallback() {
			@Override
			public void onResult(String result) {
				int pos = result.lastIndexOf('/');
				String fileName = pos == -1 ? result : result.substring(pos + 1);
				addEntry(fileName, result, 3);
				applyFilter(true);
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - 1);
			}

			@Override
			public String getFileName() {
				return null;
			}
		});

		ImageView clearButton = (ImageView) findViewById(R.id.deltext);
		clearButton.setOnClickListener(this);
		clearButton.setOnTouchListener(new TouchFeedbackListener(clearButton));

		searchEdit = (EditText) findViewById(R.id.findedittext);
		searchEdit.setInputType(InputType.TYPE_CLASS_TEXT); // 设置输入法显示完整状态

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit, including clearing through the delete icon, comes here, but rows are
				// rebuilt only when the lower-cased text differs from lastQuery.
				applyFilter(false);
			}
		});

		// Runs after the list is filled and the views are found, since a subclass reads views here
		// and applyFilter needs searchEdit and adapter.
		initSelection();
		applyFilter(true);
		askStoragePermission();

	}

	@Override
	protected void onStart() {
		super.onStart();
		onPermissionGranted();		
	}
	
	
	
	/**
	 * Builds the two-key row map and stores it under its path, replacing any entry with the same
	 * path.
	 */
	protected void addEntry(String filename, String pathname, int type) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("filename", filename);
		map.put("pathname", pathname);
		soundMap.put(pathname, map);
	}

	/**
	 * The "file" extra gives the starting row; an empty string means no selection.
	 */
	protected void initSelection() {
		selectedPath = getIntent().getStringExtra("file");
		if (selectedPath.isEmpty())
			selectedPath = null;
	}

	protected void addDefaultSounds() {
		// With the "wu" extra true, an entry with an empty path is listed first.
		if (getIntent().getBooleanExtra("wu", false )) {
			addEntry(getResources().getString(R.string.wubeijing), "", 1);
		}
		// Paths without '/' are names inside the assets folder "yuyin/", which is how
		// PlaybackThread opens them.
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

	/**
	 * Not calling super means no view state is saved; onCreate rebuilds the list from its sources
	 * anyway.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private class ItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row view's tag carries the path and radio button, so the selection comes from
			// the tapped row itself.
			RowHolder rowHolder = (RowHolder) view.getTag();
			MusicSelectCUSActivity.this.selectedPath = rowHolder.path;
			MusicSelectCUSActivity.this.adapter.setSelectedIndex(position);
			rowHolder.radioButton.setChecked(true);
			MusicSelectCUSActivity.this.adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Plays one preview at half the maximum music volume, 7 when the maximum is 15, and restores
	 * the earlier volume afterwards, whether playback succeeded or failed.
	 */
	private class PlaybackThread extends Thread {
		private MediaPlayer player;
		private String path;
		/** The preview this one replaces, read before playThread is set to this one. */
		private Thread previous = playThread;

		PlaybackThread(String path) {
			this.path = path;
		}

		/**
		 * Stopping makes isPlaying false, which ends the polling loop in run so the player is
		 * released; before the player exists this does nothing, and a stop the player rejects is
		 * ignored.
		 */
		public void stopPlayback() {
			if (player != null)
				try {
					player.stop();
				} catch (Throwable t) {
				}
		}

		public void run() {

			try {
				// The preview this one replaces puts the music volume back before it is read here.
				if (previous != null)
					previous.join();
				player = new MediaPlayer();

				// get default music volume
				final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

				// get max music volume
				int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				// set music volume is half of max music volume
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
				try {
					// A path containing '/' is played as a file; a bare name is opened from the
					// assets folder.
					if (path.contains("/"))
						player.setDataSource(path);
					else {
						AssetFileDescriptor fileDescriptor = MusicSelectCUSActivity.this.getAssets().openFd("yuyin/" + path);
						player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
					}
					player.prepare();
					player.start();
					// Polls every 10 ms until playback ends or stopPlayback stops it.
					while (player.isPlaying())
						Thread.sleep(10);
					player.release();
				} finally {
					// restore default music volume, after a failure too
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
				}
				// Reached only when playback and release succeed; any exception jumps to the outer
				// catch and sends nothing.
				Message message = new Message();
				message.arg1 = 1;
				message.obj = this;
				// 使用Handler发送消息给主线程
				handler.sendMessage(message);

			} catch (Throwable t) {
			}
		}

	}

}
