/*
 * Lets the user browse folders below a root view and write a zip backup of the app's directory
 * into the chosen one. onCreate builds the list, the breadcrumb and a main-thread handler, then
 * shows the root. Item clicks, breadcrumb taps and the back key all pass through loadDirectory,
 * which sets currentDir. The select button zips on a worker thread and reports to the handler. The
 * handler shows a spinner, toasts the outcome, asks the media scanner to index the archive and
 * finishes on success. Creating folders and exporting are enabled only below the root.
 */
package com.zenvovex.yybs.file;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.InputDialog;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.tool.ZipUtil;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.MyAdActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 用于选择文件夹
 * 
 */
public class HIMA_DirSelectActivity extends MyAdActivity implements 
View.OnClickListener {
	private File currentDir;
	private ListView listView;
	private RootFile rootDir;
	private ProgressDialog progressDialog;
	private Button newDirButton, selectButton;
	/**
	 * Rows backing the list adapter; loadDirectory clears and refills this same list, so notifying
	 * the adapter is enough to show the change.
	 */
	private List<Map<String, Object>> dirItems = new ArrayList<Map<String, Object>>();
	private Handler handler;
	protected LinearLayout pathLayout;
	protected PathBreadcrumb pathNavigator;
	
	private class DirItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The row's "pathname" holds an absolute path. When rootDir hands back its own
			// sub-file for it, that object is used instead of a plain File. Tapping anything but a
			// folder does nothing.
			String pathname = (String) ((Map<String, Object>) adapterView
					.getAdapter().getItem(position)).get("pathname");
			File subFile = rootDir.getSubFile(pathname);
			File file = subFile == null ? new File(pathname) : subFile;
			if (file.isDirectory())
				loadDirectory(file, file.listFiles());
		}

	}
	
	/**
	 * Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI asks the media scanner to
	 * index the new archive.
	 */
	private void scanMediaFile(String fullpath){
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(fullpath);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		sendBroadcast(intent);		
	}

	@Override
	public void onClick(View view) {
		final String prefix = getResources().getString(R.string.naozhongbeifenlabel);
		if (view.getId() == R.id.selectok) {
			new Thread(){
				public void run(){
					// The stamp holds the date and the time to the minute, so two exports in one
					// minute into the same folder name the same destination file.
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmm");
					String filename = prefix + df.format(new Date()) + ".zip";
					Message message = new Message();
					// 101 opens the progress dialog and 102 closes it, reports success and
					// finishes; 103 closes it and reports the failure. The handler acts on no
					// other code.
					message.arg1 = 101;
					message.obj = filename;
					// Sent before zipping so the spinner is up while the archive is written; the
					// handler runs on the main thread, where onCreate created it.
					handler.sendMessage(message);					
						File appDir = new File(AdHelper.getAppDir());
						File destFile = new File( currentDir.getAbsolutePath() + "/" +  filename);
						int result = 102;
						try {
							ZipUtil.zip(appDir, destFile, false);
						} catch (IOException e) {
							// A partly written archive is no backup.
							destFile.delete();
							result = 103;
						}												
					
					message = new Message();
					message.arg1 = result;
					message.obj = destFile.getAbsolutePath();
					handler.sendMessage(message);
				}
			}.start();
		} else if (view.getId() == R.id.newdir) {
			new InputDialog(this,
					getResources().getString(R.string.mingcheng), "newdir") {

				@Override
				protected void onOkClicked() {
					// An existing name is not created again. Either way the list then opens that
					// path, and a path that cannot be listed shows as an empty list.
					String dirname = this.getInput().trim();
					Set<String> names = new HashSet<String>();
					// list() is null when the folder cannot be read, e.g. it is gone.
					String[] list = currentDir.list();
					if (list != null)
						for (String name : list)
							names.add(name);
					String path = currentDir.getAbsolutePath() + "/" + dirname;
					if (!names.contains(dirname))
						(new File(path)).mkdir();
					File file = new File(path);
					loadDirectory(file, file.listFiles());
				}

				@Override
				protected void onCancelClicked() {
				}
			}.show();
		}
	}

	private void initAd() {
		AdHelper.loadBanner(this, AdHelper.getInteractionCodeId(), (LinearLayout) findViewById(R.id.hengfu1));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_dir_select_activity);
		// Portrait only, keyboard hidden, and on API 19 and up translucent status and navigation
		// bars.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		initAd();
		ImageView backView = (ImageView) findViewById(R.id.backview);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		backView.setOnTouchListener(new TouchFeedbackListener(backView));
		// 101 carries the file name and 102 and 103 carry the full output path.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.arg1 == 101) {
					progressDialog = new ProgressDialog(HIMA_DirSelectActivity.this) {
						@Override
						public void onBackPressed() {
							super.onBackPressed();
						}
					};
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(msg.obj
							+ " " + getResources().getString(R.string.zhengzaidaochu));
					progressDialog.setIndeterminate(true);
					// The user cannot dismiss the spinner; only message 102 or 103 closes it.
					progressDialog.setCancelable(false);
					progressDialog.show();

				} else if (msg.arg1 == 102) {
					if(progressDialog != null)
						progressDialog.cancel();
					String message = getResources().getString(R.string.chenggongdaochu) + ":" + msg.obj;
					Toast.makeText(HIMA_DirSelectActivity.this, message,
							Toast.LENGTH_SHORT).show();
					scanMediaFile((String) msg.obj);
					finish();
				} else if (msg.arg1 == 103) {
					if(progressDialog != null)
						progressDialog.cancel();
					Toast.makeText(HIMA_DirSelectActivity.this, getResources().getString(R.string.daochushibai),
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});		
		pathLayout = (LinearLayout) findViewById(R.id.pathlayout);
		pathLayout.removeAllViews();
		pathNavigator = new PathBreadcrumb(this, pathLayout) {
			
			@Override
			protected void onFileSelected(File file) {
				navigateTo(file);
				
			}
		};		
		newDirButton = (Button) findViewById(R.id.newdir);
		newDirButton.setOnClickListener(this);
		selectButton = (Button) findViewById(R.id.selectok);
		selectButton.setOnClickListener(this);
		// Both buttons start disabled; loadDirectory enables them whenever the shown folder is not
		// the root.
		setButtonsEnabled(false);
		listView = (ListView) findViewById(R.id.filelistview);
		SimpleAdapter adapter = new SimpleAdapter(this, dirItems,
				R.layout.receive_dir_select_item, new String[] { "fileimg","filename", "filesize" },
				new int[] { R.id.fileimg,R.id.filename, R.id.filesize });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DirItemClickListener());
		// The "size" extra defaults to 0 when absent and is handed to rootDir.clearSmallDir before
		// the first listing.
		long size = getIntent().getLongExtra("size", 0);
		rootDir = RootFile.createRootFile(this);
		rootDir.clearSmallDir(size);
		File[] roots = rootDir.listFiles();
		loadDirectory(rootDir, roots);

	}
	@Override
	protected void onDestroy() {
		currentDir = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is handled here. At the root it falls through
		// to the default back handling. Elsewhere the press moves up one folder and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (handleBack())
				return super.onKeyDown(keyCode, event);
			else
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setButtonsEnabled(boolean enabled){
		newDirButton.setEnabled(enabled);
		newDirButton.setBackgroundResource(enabled  ? R.drawable.music_button : R.drawable.music_button_none);
		selectButton.setEnabled(enabled);
		selectButton.setBackgroundResource(enabled  ? R.drawable.music_button : R.drawable.music_button_none);		
	}

	private void loadDirectory(File file, File... files) {
		currentDir = file;
		// Root and current folder are compared by absolute path, so a different File object for
		// the same path still counts as the root.
		setButtonsEnabled(!currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath()));		
		dirItems.clear();
		if (files != null) {
			// The TreeMap sorts folders by name in String order, where uppercase letters come
			// before lowercase, and keeps one entry per name; hidden entries and files are left
			// out.
			Map<String, File> names = new TreeMap<String, File>();
			for (File sub : files)
				if (!sub.isHidden() && sub.isDirectory())
					names.put(sub.getName(), sub);
			for (File sub : names.values()) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("fileimg", R.drawable.dir);
				item.put("filename", sub.getName());
				item.put("pathname", sub.getAbsolutePath());
				// SDFile entries supply their own size text; other folders show an empty size.
				item.put("filesize", sub instanceof SDFile ? ((SDFile)sub).getSize() : "");
				dirItems.add(item);
			}
		}
		pathNavigator.showPath(currentDir, rootDir);
		SimpleAdapter adapter = (SimpleAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	
	/**
	 * True tells onKeyDown to let the back key through; false means the view moved up a level.
	 */
	public boolean handleBack(){
		if (currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath()))
			return true;
		else
			navigateTo(null);
		return false;		
	}
	
	/**
	 * null means one level up, and at the root it stays put. When rootDir maps the parent path to
	 * its own sub-file, that one is loaded. A parent that does not exist leaves the view
	 * unchanged.
	 */
	protected void navigateTo(File file){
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

}
