/*
 * Lets the user send a text, passed in through the "fenxiang" extra, to another app. onCreate sets
 * an optional title from the "title" extra and lays out each activity accepting text/plain
 * ACTION_SEND as a three-column grid, recording each real cell's ResolveInfo in itemInfos. A tap
 * sends the text with a fixed subject directly to that activity and finishes this screen.
 */
package com.zenvovex.yybs.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.unit.MyAdActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectTextActivity extends MyAdActivity implements
		OnClickListener {

	/**
	 * Scans all installed packages for this app's own package and returns its APK path from
	 * sourceDir, or null if the package isn't listed.
	 */
	public File findApkFile() {
		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		List<PackageInfo> apps = getPackageManager().getInstalledPackages(0);// 获取所有已安装程序的包信息
		for (PackageInfo pi : apps) {
			if (pi.applicationInfo.packageName.equals(getPackageName()))
				return new File(pi.applicationInfo.sourceDir);
		}
		return null;
	}

	/**
	 * Same query shape as the log screen but for text/plain, copied into a fresh list in the order
	 * the package manager returns.
	 */
	public List<ResolveInfo> queryTextShareApps(Context context) {
		List<ResolveInfo> appList = new ArrayList<ResolveInfo>();
		// 查询安装所有有支持分享功能的应用
		Intent it = new Intent(Intent.ACTION_SEND);
		it.addCategory(Intent.CATEGORY_DEFAULT);
		it.setType("text/plain");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> currAppList = pm.queryIntentActivities(it, 0);
		appList.addAll(currAppList);
		return appList;
	}

	private Map<LinearLayout, ResolveInfo> itemInfos = new HashMap<LinearLayout, ResolveInfo>();
	/**
	 * Overwritten in onCreate by the "fenxiang" extra. getStringExtra returns null when that extra
	 * is missing, and EXTRA_TEXT then carries that null.
	 */
	private String shareText = "无";
	@Override
	public void onClick(View v) {
		v.setBackgroundColor(Color.rgb(234, 234, 234));
		// The APK lookup only gates the share: a null result stops the tap, but the file itself is
		// not attached.
		File apkFile = findApkFile();
		if( apkFile == null )
			return;
		ActivityInfo target = itemInfos.get(v).activityInfo;
		String packageName = target.packageName;
		String className = target.name;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shareIntent.setType("text/plain");
		// The subject is fixed and the body comes from shareText, while setComponent below aims
		// the intent at the tapped activity alone.
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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

		// 始终隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// API 19 and above gets translucent status and navigation bars, as on the log screen.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// A missing or blank title leaves the layout's own title text in place.
		String title = getIntent().getStringExtra("title");
		if (title != null && !title.trim().isEmpty()) {
			TextView titleview = (TextView) findViewById(R.id.fenxiangtitle);
			titleview.setText(title);
		}

		ImageView backview = (ImageView) findViewById(R.id.backview);
		backview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SelectTextActivity.this.finish();
			}
		});
		backview.setOnTouchListener(new TouchFeedbackListener(backview));
		
		shareText = getIntent().getStringExtra("fenxiang");
		LinearLayout yycontainer = (LinearLayout) findViewById(R.id.yycontainer);
		List<ResolveInfo> apps = queryTextShareApps(this);
		// Number of placeholders needed to fill the last row. For example, 4 apps give 4%3 = 1, so
		// mod = 2 and the loop builds 6 cells in two rows of three.
		int mod = apps.size()%3;
		if( mod != 0 )
			mod = 3-mod;
		LinearLayout currLayout = null;
		// 占位项沿用最后一个应用的图标和名称
		ResolveInfo app = null;
		for (int i = 0; i < apps.size()+mod; ++i) {
			// Invisible filler keeps last-row widths equal. It runs only after at least one real
			// app, so app and currLayout are non-null.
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
				// Indexes 0, 3, 6 and so on open a new row, and the next two cells join it.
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
				// Weight 1 with fill width gives each of the three cells an equal share of the
				// row.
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
				// Only real cells are mapped and clickable, which onClick's lookup relies on.
				itemInfos.put(itemRoot, app);
			}
		}
	}
}
