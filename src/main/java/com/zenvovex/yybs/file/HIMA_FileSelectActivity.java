/*
 * Lets the user browse from a root view and pick a zip archive, returning its absolute path to the
 * caller. Folders and .zip files are listed, folders first. Tapping a folder or a breadcrumb
 * entry, or pressing back, changes folder through loadDirectory. Tapping a file sets RESULT_OK
 * with the path in the "file" extra and finishes.
 */
package com.zenvovex.yybs.file;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.tool.ZipUtil;
import com.zenvovex.yybs.unit.MyAdActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 选择文件
 * 
 */
public class HIMA_FileSelectActivity extends MyAdActivity {

	protected ListView listView;
	protected FileListAdapter adapter;
	protected LinearLayout pathLayout;
	protected List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private RootFile rootDir;

	protected PathBreadcrumb pathNavigator;

	/**
	 * Folder on show; null until loadRoot runs from onCreate.
	 */
	private File currentDir;

	private void navigateTo(File file){
		if(file == null) {
			if(currentDir != null){
				if(currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath()))
					return;
					File parentFile = currentDir.getParentFile();
					File subFile = rootDir.getSubFile(parentFile.getAbsolutePath());
					File dir = subFile == null ? parentFile : subFile;
					if(dir != null && dir.exists())
						loadDirectory(dir, dir.listFiles());
			}
		}else{
			loadDirectory(file, file.listFiles());
		}
	}

	private FileListAdapter createAdapter() {
		return new FileListAdapter(this);
	}

	/**
	 * On the first call currentDir is null, so the root is shown with rootDir's own listing. If
	 * currentDir is already set, loadDirectory sees the same path and only refreshes the
	 * breadcrumb.
	 */
	private void loadRoot() {
		rootDir = RootFile.createRootFile(this);
		File[] roots = rootDir.listFiles();
		loadDirectory(currentDir == null ? rootDir : currentDir, roots);
	}

	private void loadDirectory(File file, File... files) {
		// Reopening the folder already on show only redraws the breadcrumb and leaves the rows as
		// they are.
		if (currentDir != null
				&& currentDir.getAbsolutePath().equals(file.getAbsolutePath())) {
			pathNavigator.showPath(file, rootDir);
			return;
		}
		currentDir = file;
		items.clear();
		if (files != null) {
			// Two TreeMaps keep folders and archives apart, each sorted by name, so all folders
			// come first. The ".zip" test is case-sensitive, so a name ending in ".ZIP" is not
			// listed, and other files never are.
			Map<String, File> dirMap = new TreeMap<String, File>();
			Map<String, File> zipMap = new TreeMap<String, File>();
			for (File sub : files) {
				if (!sub.isHidden()) {
					if (sub.isDirectory())
						dirMap.put(sub.getName(), sub);
					else {
						if(sub.getName().endsWith(".zip"))
							zipMap.put(sub.getName(), sub);
					}
				}
			}
			List<File> shown = new ArrayList<File>();
			shown.addAll(dirMap.values());
			shown.addAll(zipMap.values());
			for (File sub : shown) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("filename", sub.getName());
				item.put("pathname", sub.getAbsolutePath());
				// SDFile entries supply their own size text; other folders show none and archives
				// show ZipUtil.formatSize of their length.
				item.put("filesize",  sub instanceof SDFile ? ((SDFile)sub).getSize()
						: sub.isDirectory() ? "" : ZipUtil.formatSize(sub.length()));
				items.add(item);
			}
		}
		FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
		// The same items list is handed to the adapter each time, and the breadcrumb is redrawn
		// before the list is notified.
		adapter.setItems(items);
		pathNavigator.showPath(currentDir, rootDir);
		adapter.notifyDataSetChanged();
	}

	/**
	 * True lets the back key through at the root; otherwise the view moves up one folder and false
	 * is returned.
	 */
	public boolean handleBack(){
		if (currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath()))
			return true;
		else
			navigateTo(null);
		return false;		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.send_file_select_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		ImageView backView = (ImageView) findViewById(R.id.backview);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		backView.setOnTouchListener(new TouchFeedbackListener(backView));
		pathLayout = (LinearLayout) findViewById(R.id.pathlayout);
		pathLayout.removeAllViews();
		pathNavigator = new PathBreadcrumb(this, pathLayout) {
			
			@Override
			protected void onFileSelected(File file) {
				navigateTo(file);
				
			}
		};
		listView = (ListView) findViewById(R.id.imagelistview);
		// An adapter already set is reused, so createAdapter runs at most once per instance.
		if (adapter == null)
			adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FileItemClickListener());
		loadRoot();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (handleBack())
				return super.onKeyDown(keyCode, event);
			else
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class FileItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row's tag must be a FileItemHolder carrying the path, which the adapter
			// supplies; rootDir may map that path to its own sub-file.
			FileItemHolder holder = (FileItemHolder) view.getTag();
			String pathname = holder.path;
			File subFile = rootDir.getSubFile(pathname);
			File file = subFile == null ? new File(pathname) : subFile;
			if (file.isDirectory())
				loadDirectory(file, file.listFiles());
			else {
				Intent intent = new Intent();
				intent.putExtra("file", file.getAbsolutePath());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

		}

	}

}
