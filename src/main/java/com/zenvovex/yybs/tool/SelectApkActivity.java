/*
 * Lets the user send a diagnostic log file to another app. onCreate lays out each activity that
 * accepts ACTION_SEND for the package-archive MIME type as a three-column grid of icon and label
 * cells, and maps each cell to its ResolveInfo in itemInfos. Tapping a cell appends device, build
 * and app details to the log and wraps log.log from the app directory in a URI suited to the API
 * level. It then sends the file straight to the chosen activity and closes this screen.
 */
package com.zenvovex.yybs.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.MyAdActivity;
import com.zenvovex.yybs.zhi.DeviceLicense;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectApkActivity extends MyAdActivity implements
		OnClickListener {

	/**
	 * Raw Build values; collectLogFile appends each one to the log with its own prefix.
	 */
	public static String getBrand() {
		return android.os.Build.BRAND;
	}
	public static String getModel() {
		return android.os.Build.MODEL;
	}
	public static String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Returns "lc" followed by the first line of the license file, or just "lc" when the file is
	 * empty. If opening or reading fails, deviceNumber stays null and concatenation yields
	 * "lcnull".
	 */
	private String readDeviceId() {
		String deviceNumber = null;
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(DeviceLicense.getLicenseFile())));
			deviceNumber = r.readLine();
			if( deviceNumber == null )
				deviceNumber = "";
			r.close();
		} catch (Exception e) {
		}
		return "lc"+deviceNumber;
	}

	/**
	 * Appends system version, model, brand, SDK level, version name, UMENG_CHANNEL metadata,
	 * device fingerprint and the readDeviceId value as log lines, then returns log.log in the app
	 * directory. A missing package leaves version and channel empty, and a fingerprint failure
	 * logs its message instead.
	 */
	public File collectLogFile() {
		PackageManager manager = getApplicationContext().getPackageManager();
		String versionName = "";
		String umengChannel = "";
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			umengChannel = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("UMENG_CHANNEL");
		} catch (NameNotFoundException e) {
		}
		CustomApplication.appendLog("sysver:" + getSystemVersion());
		CustomApplication.appendLog("sysmodel:" + getModel());
		CustomApplication.appendLog("factory:" + getBrand());
		CustomApplication.appendLog("android:"
				+ android.os.Build.VERSION.SDK_INT);
		CustomApplication.appendLog("softver:" + versionName);
		CustomApplication.appendLog("umeng:" + umengChannel);
		try {
			CustomApplication.appendLog(DeviceLicense
					.getDeviceFingerprint(this));
		} catch (Exception e) {
			CustomApplication.appendLog(e.getMessage());
		}
		CustomApplication.appendLog(readDeviceId());
		return new File(AdHelper.getAppDir() + "log.log");
	}

	/**
	 * Copies the resolved activities into a new list in the order queryIntentActivities returns
	 * them.
	 */
	public List<ResolveInfo> queryShareApps(Context context) {
		List<ResolveInfo> appList = new ArrayList<ResolveInfo>();
		// 查询安装所有有支持分享功能的应用
		Intent it = new Intent(Intent.ACTION_SEND);
		it.addCategory(Intent.CATEGORY_DEFAULT);
		it.setType("application/vnd.android.package-archive");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> currAppList = pm.queryIntentActivities(it, 0);
		appList.addAll(currAppList);
		return appList;
	}

	/**
	 * Maps each real app cell to its share target. Invisible placeholders are never added and get
	 * no click listener, so onClick only sees keys present here.
	 */
	private Map<LinearLayout, ResolveInfo> itemInfos = new HashMap<LinearLayout, ResolveInfo>();
	
	@Override
	public void onClick(View v) {
		// Greys the tapped cell as feedback; the activity finishes right after.
		v.setBackgroundColor(Color.rgb(234, 234, 234));
		File logFile = collectLogFile();
		if( logFile == null )
			return;
		ActivityInfo target = itemInfos.get(v).activityInfo;
		String packageName = target.packageName;
		String className = target.name;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shareIntent.setType("application/vnd.android.package-archive");

		if(android.os.Build.VERSION.SDK_INT>23) { //在API24以上版本使用当前的应用包名+.fileprovider去访问文件
			Uri fileUri = FileProvider.getUriForFile(this.getApplicationContext(),
					this.getPackageName() + ".fileprovider", logFile);
			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//设置读取Uri权限
		}else{
			Uri fileUri = Uri.fromFile(logFile);
			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		}
		// An explicit component sends the intent only to the tapped activity, with no system
		// chooser.
		shareIntent.setComponent(new ComponentName(packageName, className));
		startActivity(shareIntent);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不允许保存数据到本地
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectapk_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// On API 19 and above the status and navigation bars become translucent, so the layout
		// extends behind them.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// 始终隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		TextView title = (TextView) findViewById(R.id.fenxiangtitle);
		title.setText("发送日志给开发人员");

		ImageView backview = (ImageView) findViewById(R.id.backview);
		backview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SelectApkActivity.this.finish();
			}
		});
		backview.setOnTouchListener(new TouchFeedbackListener(backview));
		
		LinearLayout yycontainer = (LinearLayout) findViewById(R.id.yycontainer);
		List<ResolveInfo> apps = queryShareApps(this);
		// mod becomes the number of placeholders that complete the last row of three. For example,
		// 7 apps give 7%3 = 1, so mod = 2 and the loop builds 9 cells; 6 apps give 0 and no
		// placeholders.
		int mod = apps.size()%3;
		if( mod != 0 )
			mod = 3-mod;
		LinearLayout currLayout = null;
		// 占位项沿用最后一个应用的图标和名称
		ResolveInfo app = null;
		for (int i = 0; i < apps.size()+mod; ++i) {
			// Placeholder cell. INVISIBLE keeps its space, so with weight 1 the real items in the
			// last row keep the same width as the rows above. Placeholders only follow at least
			// one real app, because with no apps mod is 0, so app and currLayout are set.
			if( i>=apps.size() ) {
				LinearLayout itemRoot = new LinearLayout(this);
				itemRoot.setOrientation(LinearLayout.VERTICAL);
				itemRoot.setGravity(Gravity.CENTER);
				itemRoot.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
				itemRoot.setVisibility(View.INVISIBLE);
				currLayout.addView(itemRoot);
				
				ImageView iconView = new ImageView(this);
				itemRoot.addView(iconView);
				iconView.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				Drawable icon = app.loadIcon(getPackageManager());
				iconView.setImageDrawable(icon);

				TextView label = new TextView(this);
				itemRoot.addView(label);
				label.setGravity(Gravity.CENTER);
				label.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				label.setText(app.loadLabel(getPackageManager()));
			}else {
				app = apps.get(i);
				// Every third real app (indexes 0, 3, 6 and so on) opens a new horizontal row in
				// yycontainer, and the next two cells join that row.
				if( i%3 == 0 ) {
					currLayout = new LinearLayout(this);
					currLayout.setOrientation(LinearLayout.HORIZONTAL);
					currLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					yycontainer.addView(currLayout);
				}
				
				LinearLayout itemRoot = new LinearLayout(this);
				itemRoot.setOrientation(LinearLayout.VERTICAL);
				itemRoot.setGravity(Gravity.CENTER);
				// Fill width plus weight 1 splits each row into three equal shares.
				itemRoot.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
				itemRoot.setOnClickListener(this);
				currLayout.addView(itemRoot);

				ImageView iconView = new ImageView(this);
				itemRoot.addView(iconView);
				iconView.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				Drawable icon = app.loadIcon(getPackageManager());
				iconView.setImageDrawable(icon);

				TextView label = new TextView(this);
				itemRoot.addView(label);
				label.setGravity(Gravity.CENTER);
				label.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				label.setText(app.loadLabel(getPackageManager()));
				itemInfos.put(itemRoot, app);
			}
		}
	}
}
