/*
 * Runs the app's main screen, which has two tabs: a month calendar paged through a ViewPager, and
 * a countdown area with a rotating dial, an apple view and a list of saved countdown files.
 * onCreate wires the click and touch listeners and then calls initViews, which builds the calendar
 * pager and loads the countdown list from files whose names encode hours-minutes-seconds. onStart
 * recomputes which promotion, isVip and upgrade views show, using isVip and the UMENG_CHANNEL
 * meta-data. Child screens started for a result report back through onActivityResult: request code
 * 3344 reloads the countdown list and 12345 refreshes the current calendar page. The rotating view
 * reports timer events through the DaojiListener callbacks, which mark the active row in the list
 * adapter.
 */
package com.zenvovex.yybs;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.ai.OnASRListener;
import com.zenvovex.yybs.custom.CustomTimeActivity;
import com.zenvovex.yybs.daoji.AddDaojiActivity;
import com.zenvovex.yybs.daoji.AddDaojiActivity2;
import com.zenvovex.yybs.daoji.AppleView;
import com.zenvovex.yybs.daoji.DaojiAdapter;
import com.zenvovex.yybs.daoji.DaojiListener;
import com.zenvovex.yybs.daoji.DaojiViewHolder;
import com.zenvovex.yybs.daoji.ZhuanDongView;
import com.zenvovex.yybs.kuai.YaoyaoSetActivity;
import com.zenvovex.yybs.rili.DayInfo;
import com.zenvovex.yybs.rili.DayViewHolder;
import com.zenvovex.yybs.rili.RiliPagerAdapter;
import com.zenvovex.yybs.rili.RiliTimeActivity;
import com.zenvovex.yybs.tool.DeleteDialog;
import com.zenvovex.yybs.tool.HolidayCalendar;
import com.zenvovex.yybs.tool.TipDialog;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.Finishable;
import com.zenvovex.yybs.unit.MyAdFragmentActivity;
import com.zenvovex.yybs.zhengdian.SelectTimeActivty;
import com.zenvovex.yybs.zhi.DeviceLicense;
import com.zenvovex.yybs.zhi.LoginActivity;
import com.zenvovex.yybs.zhi.VipAuthManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * 主页Activity
 */
public class NongliActivity extends OnASRListener implements OnClickListener, DaojiListener {
    private TextView radio1Text;
	private TextView radio2Text;
	private RelativeLayout moveLayout;
	/**
	 * Bound in initViews to appleView and the countdown text. Its timer is cancelled in both
	 * finish and onDestroy, so it cannot outlive the screen.
	 */
	private ZhuanDongView rotateView;
    private TextView addRiliButton;
    private TextView monthText;
	private TextView riliInfoText;
	/**
	 * Owns the calendar pages and the current date. The month arrows, the page listener and the
	 * add button all read and move the current date through it.
	 */
	private RiliPagerAdapter pagerAdapter;
	private ViewPager jieqiPager;
	private ToggleButton listToggle;
    private ImageView silentImage;
    /**
     * Must be assigned in onCreate before initViews runs, because the first statement of initViews
     * sets its checked state from getJingyinEnabled.
     */
    private CheckBox silentCheckBox;
	/**
	 * Holds one map per countdown file, rebuilt by loadDaojiList. The long-click handler reads its
	 * "name" and "pathname" keys.
	 */
	private DaojiAdapter daojiAdapter;
	private ListView daojiListView;
	private AppleView appleView;
	private CustomApplication application;
    /**
     * Created and shown when the handler message has arg1 101, and cancelled on 102. It stays null
     * until the first 101, so the cancel is guarded.
     */
    private ProgressDialog progressDialog;
    
    /**
     * The checked toggle shows the countdown list and hides the apple view; unchecked does the
     * reverse. INVISIBLE keeps both views' layout space, so switching does not reflow the screen.
     */
    private void updateListVisibility() {
		if (listToggle.isChecked()) {
			findViewById(R.id.daojilistrootview).setVisibility(View.VISIBLE);
			findViewById(R.id.pingguorootview).setVisibility(View.INVISIBLE);
		}
		else {
			findViewById(R.id.daojilistrootview).setVisibility(View.INVISIBLE);
			findViewById(R.id.pingguorootview).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The back key ends up here. It goes through the overridden finish, which cancels the rotating
	 * view's timer first.
	 */
	private void closeSelf() {
		finish();
	}

	/**
	 * Returns a store link only when the channel meta-data and Build.MANUFACTURER both contain the
	 * same vendor substring, compared in lower case. Otherwise it returns null, and so does a
	 * failed package lookup. onStart hides the upgrade view on null, and onClick falls back to
	 * LoginActivity.
	 */
	public static String getHuaweiStoreUrl(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			if (channel != null && channel.toLowerCase().contains("huawei")) {
				String manufacturer = Build.MANUFACTURER;
				if (manufacturer.toLowerCase().contains("huawei")) {
					return "http://appstore.huawei.com/app/C100129641";
				}
			}

			return null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	/**
	 * Picks a store page from the UMENG_CHANNEL meta-data by lower-case substring tests run in
	 * order, so the first matching key wins. The initial url is returned for a null channel, for
	 * the first key, for the qihu key, when nothing matches, and when the package lookup fails.
	 */
	private String getStoreUrl() {
		String url = "http://app.mi.com/details?id=com.zenvovex.android.nftq";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			if (channel == null || channel.toLowerCase().contains("xiaomi")) {
				return url;
			}

			// Must run before the plain huawei test below, because any channel containing
			// huaweipro also contains huawei and would otherwise take the other link.
			if (channel.toLowerCase().contains("huaweipro")) {
				url = "http://appstore.huawei.com/app/C100133457";
				return url;
			}

			if (channel.toLowerCase().contains("huawei")) {
				url = "http://appstore.huawei.com/app/C10775075";
				return url;
			}

			if (channel.toLowerCase().contains("oppo") || channel.toLowerCase().contains("vivo") || channel.toLowerCase().contains("sanxing")) {
				url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.zenvovex.android.nftq";
				return url;
			}

			if (channel.toLowerCase().contains("meizu")) {
				url = "http://app.flyme.cn/apps/public/detail?package_name=com.zenvovex.android.nftq";
				return url;
			}

			if (channel.toLowerCase().contains("qq")) {
				url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.zenvovex.android.nftq";
				return url;
			}

			if (channel.toLowerCase().contains("qihu")) {
				return url;
			}

			if (channel.toLowerCase().contains("baidu")) {
				url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.zenvovex.android.nftq";
				return url;
			}

			// Reached only after every earlier key failed. A channel containing the oppo key also
			// contains "pp" but has already returned through the earlier branch.
			if (channel.toLowerCase().contains("pp")) {
				url = "https://www.25pp.com/android/detail_7458837/";
				return url;
			}

			if (channel.toLowerCase().contains("google")) {
				url = "https://play.google.com/store/apps/details?id=com.zenvovex.android.nftq";
				return url;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return url;
	}
	
	private void initViews() {
		// Reads silentCheckBox, so onCreate must have assigned that field before calling this
		// method.
		silentCheckBox.setChecked(CustomApplication.instance.getJingyinEnabled());
		
        riliInfoText = (TextView) findViewById(R.id.riliinfo);
        View leftView = findViewById(R.id.zuoview);
        leftView.setOnClickListener(this);
        leftView.setOnTouchListener(new TouchFeedbackListener(leftView));
        View rightView = findViewById(R.id.youview);
        rightView.setOnClickListener(this);
        rightView.setOnTouchListener(new TouchFeedbackListener(rightView));
        addRiliButton = (TextView) findViewById(R.id.addrilinao);
        addRiliButton.setOnClickListener(this);
        addRiliButton.setOnTouchListener(new TouchFeedbackListener(addRiliButton));
        monthText = (TextView) findViewById(R.id.yueview);
        rotateView = (ZhuanDongView) findViewById(R.id.huadongview);
        appleView = (AppleView) findViewById(R.id.appleview);
        // Links the dial to the apple view and the countdown text view, so all three stay in step
        // while the dial turns.
        rotateView.bind(appleView, (TextView) findViewById(R.id.daojishi));
        rotateView.setLongClickable(true);
        rotateView.setOnDaojiListener(this);

        moveLayout = (RelativeLayout) findViewById(R.id.movelayout);
        LinearLayout moveView = (LinearLayout) findViewById(R.id.moveview);
        // Lets the user drag the panel. The listener moves moveLayout, not the view that is
        // touched.
        moveView.setOnTouchListener(new DragTouchListener());
        moveView.setLongClickable(true);
        jieqiPager = (ViewPager) findViewById(R.id.jieqi_content);
        // The adapter also receives riliInfoText and addRiliButton, which it updates as the
        // selected day changes.
        pagerAdapter = new RiliPagerAdapter(this, this.getSupportFragmentManager(), jieqiPager, riliInfoText, addRiliButton);
		jieqiPager.setAdapter(pagerAdapter);
		// Sets a 50-pixel gap between calendar pages.
		jieqiPager.setPageMargin(50);
		jieqiPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the adapter's current date in step with swipes, then redraws the month
				// title from it.
				pagerAdapter.selectPage(position);
				updateMonthTitle(pagerAdapter.getCurrentDate());
			}
		});
		daojiListView = (ListView) findViewById(R.id.daojilistview);
		daojiAdapter = new DaojiAdapter(this, rotateView);
		daojiListView.setAdapter(daojiAdapter);
		daojiListView.setOnItemClickListener(new DaojiItemClickListener());
		daojiListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is cast to int and used as the index into the adapter's items. A null
				// item does nothing but still consumes the long press.
				final Map<String, Object> item = (Map<String, Object>) daojiAdapter.getItem((int) id);
				if (item != null) {
					// A countdown whose file name is currently active cannot be deleted. The
					// warning dialog's OK button only closes it.
					if (CustomApplication.isCountdownActive((String) item.get("name"))) {
						new TipDialog(NongliActivity.this, NongliActivity.this.getResources().getString(R.string.jinggaolabel),
								NongliActivity.this.getResources().getString(R.string.buyunxushanchu)) {
							@Override
							protected void onOkClicked() {
							}

						}.show();
					}
					else {
						new DeleteDialog(NongliActivity.this) {
							@Override
							protected void onDelete() {
								// Deletes the backing file, then rebuilds the whole list from disk
								// rather than removing one row.
								new File((String) item.get("pathname")).delete();
								loadDaojiList();
							}
						}.show();
					}
				}
				// Returning true consumes the long press, so the item click that opens the editor
				// does not also fire.
				return true;
			}
		});
		daojiListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {

			}
		});
		// The list and the calendar both need the adapters created above, so these calls must come
		// last.
		loadDaojiList();
		refreshCalendar();
	}
	
	/**
	 * Asks once to exempt the app from battery optimisation on Android M and later. A connect.opt
	 * marker in the cache directory records that the step ran. The marker is created even when the
	 * app is already exempt, so clearing the cache brings the prompt back. Any exception is
	 * swallowed.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void requestIgnoreBatteryOptimization(final MyAdFragmentActivity activity) {
		try {
			File flagFile = new File(activity.getCacheDir() + "/connect.opt");
			if (!flagFile.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent intent = new Intent();
				String packageName = activity.getPackageName();
				PowerManager powerManager = (PowerManager) activity.getSystemService(POWER_SERVICE);
				if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));
					// Request code 777 has no branch in this class's onActivityResult, so the
					// result only reaches super.
					activity.startActivityForResult(intent, 777);
				}

				// Written whether or not the settings screen was shown, so the check runs at most
				// once while the marker exists.
				flagFile.createNewFile();
			}
		} catch (Exception e) {
		}

	}

	

	/**
	 * Jumps the pager to today and updates the title to match.
	 */
	private void refreshCalendar() {
		Date now = new Date();
		pagerAdapter.selectDate(now);
		updateMonthTitle(now);
	}

	/**
	 * Formats the title as year, a dash, and the month with no zero padding. Calendar.MONTH counts
	 * from 0, so a value of 2 displays as Y-3. The same text is then added to both arrow views'
	 * content descriptions for accessibility.
	 */
	private void updateMonthTitle(Date dateTime) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dateTime);
		monthText.setText(calendar.get(Calendar.YEAR) + "-" + String.valueOf(1 + calendar.get(Calendar.MONTH)));
		View leftView = findViewById(R.id.zuoview);
		leftView.setContentDescription(getResources().getString(R.string.des_shanggeyue) + " " + getResources().getString(R.string.des_dangqianshi) + monthText.getText());
		View rightView = findViewById(R.id.youview);
		rightView.setContentDescription(getResources().getString(R.string.des_xiageyue) + " " + getResources().getString(R.string.des_dangqianshi) + monthText.getText());
	}
	
	/**
	 * Rebuilds the countdown list from the countdown directory. It sorts the files by duration,
	 * parses each file's fields, and then notifies the adapter once.
	 */
	private void loadDaojiList() {
        daojiAdapter.getItems().clear();
        TreeMap<Integer, File> sortedFiles = new TreeMap<Integer, File>();
        File[] files = new File(CustomApplication.getCountdownListDir()).listFiles();
        // listFiles returns null when the directory is missing or unreadable, and an empty array
        // keeps the loops below simple.
        if (files == null) {
            files = new File[0];
        }

        int count = files.length;

        // file names are "hours-minutes-seconds"; sort them by total seconds
        for (int index = 0; index < count; ++index) {
        	File file = files[index];
            String[] parts = file.getName().split("-");
            // Names without exactly three parts are ignored, and non-numeric parts throw into the
            // empty catch and are skipped as well.
            if (parts.length == 3) {
                try {
                    // For example, 1-30-0 gives 1*3600 + 30*60 + 0 = 5400. Two files with the same
                    // total share a key, so the one listed later replaces the earlier one.
                    int seconds = Integer.valueOf(parts[0]).intValue() * 60 * 60 + Integer.valueOf(parts[1]).intValue() * 60 + Integer.valueOf(parts[2]).intValue();
                    sortedFiles.put(seconds, file);
                } catch (Exception e) {
                }
            }
        }

        // TreeMap iteration is in ascending key order, so the list runs from the shortest
        // countdown to the longest.
        Iterator<Entry<Integer, File>> iterator = sortedFiles.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<Integer, File> entry = iterator.next();
            BufferedReader reader = null;

            try {
            	reader = new BufferedReader(new InputStreamReader(new FileInputStream(entry.getValue())));
                String firstLine = reader.readLine();
                String music = reader.readLine();
                String vol = reader.readLine();
                String num = reader.readLine();

            	reader.readLine();
            	reader.readLine();
                String loop = reader.readLine();
                // A missing, empty or "0" loop value becomes "1".
                if (loop == null || loop.equals("") || loop.equals("0")) {
                	loop = "1";
                }

                String beizhu;
                // An empty first line gives an empty note. A null first line (an empty file)
                // throws here, so that file gets no row because the item is added only further
                // down.
                if (!firstLine.isEmpty()) {
                	beizhu = firstLine.substring(1);
                }
                else {
                	beizhu = "";
                }

                String timeText = "";
                // Splits the seconds back into parts. For 5400 that is hours 1, minutes 30 and
                // seconds 0.
                int hours = entry.getKey() / 60 / 60;
                int minutes = entry.getKey() / 60 % 60;
                int secs = entry.getKey() % 60;
                if (hours != 0) {
                	timeText = hours + getResources().getString(R.string.xiaoshi);
                }

                // The minutes are shown when they are nonzero, or whenever hours are shown. So
                // 2-0-0 gives 2 with the xiaoshi string plus 0 with the fenzhong string, 0-0-45
                // gives only 45 with the miao string, and 0-0-0 gives an empty string.
                if (minutes != 0 || hours != 0) {
                	timeText = timeText + minutes + getResources().getString(R.string.fenzhong);
                }

                if (secs != 0) {
                	timeText = timeText + secs + getResources().getString(R.string.miao);
                }

                // The map is added before it is filled. No statement after the add can throw, so a
                // row never appears half-filled.
                Map<String, Object> item = new HashMap<String, Object>();
                daojiAdapter.getItems().add(item);
                item.put("name", entry.getValue().getName());
                item.put("pathname", entry.getValue().getAbsolutePath());
                item.put("time", timeText);
                item.put("beizhu", beizhu);
                item.put("music", music);
                item.put("vol", vol);
                // "s" holds the total seconds as an Integer, while the other values are Strings.
                // "deszhendong" keeps the whole first line, including its leading flag character.
                item.put("s", entry.getKey());
                item.put("deszhendong", firstLine);
                item.put("num", num);
                item.put("loop", loop);
            } catch (Exception ignored) {
            } finally {
            	 if (reader != null) {
                     try {
						reader.close();
					} catch (IOException e) {
					}
                 }
			}
        }

        // A single notify after the loop, so the ListView redraws once per reload.
        daojiAdapter.notifyDataSetChanged();
    }

	/**
	 * Both finishing and resetting the dial clear the adapter's active-row marker.
	 */
	@Override
	public void onFinished() {
		daojiAdapter.resetActive();
	}

	@Override
	public void onTimeChanged(String label) {
		// Passes the dial's current label to the adapter so the matching row is shown as active.
		daojiAdapter.setActiveLabel(label);
	}

	@Override
	public void onReset() {
		daojiAdapter.resetActive();
	}
	
	/**
	 * Cancels the dial timer before the activity finishes, on every path, including the back key.
	 */
	@Override
	public void finish() {
		rotateView.cancelTimer();
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result from the countdown editor (request 3344) reloads the list. A
		// cancelled edit leaves it unchanged.
		if (resultCode == RESULT_OK && requestCode == 3344) {
			loadDaojiList();
		}
		
		// The calendar page is refreshed after RiliTimeActivity returns, whatever its result code.
		if (requestCode == 12345) {
            pagerAdapter.refreshCurrent();
        }
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Drags the panel by touch and keeps it inside the screen: it is clamped to x in 0 to
	 * screenWidth and y in 0 to maxBottom.
	 */
	private class DragTouchListener implements OnTouchListener {

		int lastRawX;
		int lastRawY;
		int left = 0, top = 0, right = 0, bottom = 0;
		/**
		 * The display metrics are read once, when the listener is constructed. onCreate locks the
		 * screen to portrait, so the width and height do not change afterwards.
		 */
		DisplayMetrics metrics = NongliActivity.this.getResources().getDisplayMetrics();
		final int screenWidth = metrics.widthPixels;
		/**
		 * Leaves 50 pixels at the bottom of the screen that the panel cannot cover.
		 */
		final int maxBottom = metrics.heightPixels - 50;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				// DOWN only records the start point. Movement is computed from it on the next MOVE
				// event.
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
			}
			else {
				if (action == MotionEvent.ACTION_MOVE) {
					int rawX = (int) event.getRawX();
					int rawY = (int) event.getRawY();
					int dx = rawX - lastRawX;
					int dy = rawY - lastRawY;
					// The new bounds are taken from the panel's current on-screen position plus
					// the finger's delta since the last event.
					left = (int) moveLayout.getX() + dx;
		            top = (int) moveLayout.getY() + dy;
		            right = left + moveLayout.getWidth();
		            bottom = top + moveLayout.getHeight();
		            
		            if (left < 0) {
	                    left = 0;
	                    right = left + moveLayout.getWidth();
	                }

		            // For example, with screenWidth 1080 and a 300-pixel panel, a computed left of
		            // 900 gives right 1200, which is clamped to 1080, so left becomes 780.
		            if (right > screenWidth) {
	                    right = screenWidth;
	                    left = right - moveLayout.getWidth();
	                }

		            if (top < 0) {
	                    top = 0;
	                    bottom = top + moveLayout.getHeight();
	                }

		            if (bottom > maxBottom) {
	                    bottom = maxBottom;
	                    top = bottom - moveLayout.getHeight();
	                }
		            // Each MOVE takes the delta since the previous event, because lastRawX and
		            // lastRawY are updated below, and puts the panel at the clamped bounds.
		            moveLayout.setTranslationX(left - moveLayout.getLeft());
		            // Translation is measured from the layout position, so subtracting getTop
		            // turns the absolute top into an offset.
		            moveLayout.setTranslationY(top - moveLayout.getTop());
		            lastRawX = rawX;
		            lastRawY = rawY;
				}
			}
			
			// Returning false leaves the event unconsumed, so long-press and other handling on the
			// view still run.
			return false;
		}
		
	}
	
	/**
	 * Opens the tapped countdown in the editor. The name and path come from the row's view holder
	 * tag, and request code 3344 makes a confirmed save reload the list.
	 */
	private class DaojiItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DaojiViewHolder tag = (DaojiViewHolder) view.getTag();
            Intent intent = new Intent(NongliActivity.this, AddDaojiActivity2.class);
            intent.putExtra("filename", tag.name);
            intent.putExtra("filepath", tag.path);
            NongliActivity.this.startActivityForResult(intent, 3344);
            return;
		}
	}

	/**
	 * Dispatches every click that this activity registered, by view id. The zhengdian ids reach
	 * the last else and the custom ids reach the inner else, because the middle tests are negated.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.startimage || view.getId() == R.id.starttext) {
			// Calls application.startPlayback with the dianjibaoshi string and the current
			// getVolume value. The other arguments are passed exactly as written.
			application.startPlayback(this, 0, true, true, true, true, true, false, getResources().getString(R.string.dianjibaoshi), 1, application.getVolume(), null, null, null, null, true);
        }
        else if (view.getId() == R.id.yaoyaoimage || view.getId() == R.id.yaoyaotext) {
            Intent intent = new Intent();
            intent.setClass(this, YaoyaoSetActivity.class);
            this.startActivity(intent);
        }
        else if (view.getId() != R.id.zhengdianimage && view.getId() != R.id.zhengdiantext) {
            if (view.getId() != R.id.customimage && view.getId() != R.id.customtext) {
                if (view.getId() == R.id.setimage) {
                    Intent intent = new Intent();
                    intent.setClass(this, SetActivity.class);
                    this.startActivity(intent);
                }
                else if (view.getId() == R.id.djingyinview) {
                	// Saves the checkbox state first. The device vibrates for 200 ms only when the
                	// box is turned on, and then the dial is told to update with
                	// changeStatus(true).
                	CustomApplication.instance.setJingyinEnabled(silentCheckBox.isChecked());
                	if (silentCheckBox.isChecked()) {
	                    Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	                    vibrator.vibrate(200L);
                	}
                    rotateView.changeStatus(true);
                }
                else if (view.getId() == R.id.resetview) {
                    // Resets the dial, runs its animation, and puts the apple view back at scroll
                    // position 0. invalidate is needed so the apple view is redrawn with the new
                    // position.
                    rotateView.chongzhi(false);
                    rotateView.dong_hua();
                    appleView.scrollPosition = 0;
                    appleView.invalidate();
                }
                else if (view.getId() == R.id.daojiset) {
                    Intent intent = new Intent();
                    intent.setClass(this, AddDaojiActivity.class);
                    this.startActivity(intent);
                }
                else if (view.getId() == R.id.radio1) {
                    findViewById(R.id.riliview).setVisibility(View.VISIBLE);
                    findViewById(R.id.daojishiview).setVisibility(View.INVISIBLE);
                    radio1Text.setBackgroundResource(R.drawable.tab_button_pressed_left);
                    radio2Text.setBackgroundResource(R.drawable.tab_button_selected_right);
                    radio2Text.setTextColor(Color.WHITE);
                    radio1Text.setTextColor(Color.rgb(63, 81, 117));
                    // Clears DayViewHolder.todayDay before the calendar is moved back to today.
                    DayViewHolder.todayDay = 0;
                    refreshCalendar();
                }
                else if (view.getId() == R.id.radio2) {
                    findViewById(R.id.daojishiview).setVisibility(View.VISIBLE);
                    findViewById(R.id.riliview).setVisibility(View.INVISIBLE);
                    radio1Text.setBackgroundResource(R.drawable.tab_button_selected_left);
                    radio2Text.setBackgroundResource(R.drawable.tab_button_pressed_right);
                    radio1Text.setTextColor(Color.WHITE);
                    radio2Text.setTextColor(Color.rgb(63, 81, 117));
                }
                else if (view.getId() == R.id.zuoview) {
                	// The adapter moves to the previous month and returns the date now shown,
                	// which becomes the title.
                	updateMonthTitle(pagerAdapter.moveToPreviousMonth());
                }
                else if (view.getId() == R.id.youview) {
                    updateMonthTitle(pagerAdapter.moveToNextMonth());
                }
                else if (view.getId() == R.id.addrilinao) {
                    Intent intent = new Intent(this, RiliTimeActivity.class);
					// Passes the current date text plus the selected day's dayString and label.
					// Request code 12345 makes onActivityResult refresh the page afterwards.
					intent.putExtra("dirname", pagerAdapter.getCurrentDateText());
					DayInfo dayInfo = pagerAdapter.getCurrentDayInfo();
					intent.putExtra("yangli", dayInfo.dayString);
					intent.putExtra("nongli", dayInfo.label);
					this.startActivityForResult(intent, 12345);
                }
                else if (view.getId() == R.id.zongjinyin) {
                    Intent intent = new Intent();
                    intent.setClass(this, JingyinActivity.class);
                    NongliActivity.this.startActivity(intent);
                }
                else if (view.getId() == R.id.tianqiview) {
                    // Opens the link chosen by getStoreUrl through ACTION_VIEW, so the system
                    // decides which app handles it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl()));
                    NongliActivity.this.startActivity(intent);
                }
                else if (view.getId() == R.id.imageadd) {
                    Intent intent = new Intent(this, AddDaojiActivity2.class);
                    this.startActivityForResult(intent, 3344);
                }
                else if (view.getId() == R.id.shengjiview) {
                	// A non-null vendor store link opens directly. Otherwise LoginActivity is
                	// started with request code 698, which has no branch in this class's
                	// onActivityResult.
                	String huaweiUrl = getHuaweiStoreUrl(this);
                	if (huaweiUrl != null) {
                		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(huaweiUrl));
	                    NongliActivity.this.startActivity(intent);
                	}
                	else {
	                    Intent loginIntent = new Intent(this, LoginActivity.class);
	                    this.startActivityForResult(loginIntent, 698);
                	}
                }
            }
            else {
                Intent intent = new Intent();
                intent.setClass(this, CustomTimeActivity.class);
                this.startActivity(intent);
            }
        }
        else {
            Intent intent = new Intent();
            intent.setClass(this, SelectTimeActivty.class);
            this.startActivity(intent);
        }
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	    super.setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The ad time files are created only when AdHelper allows ads and the channel is not
		// mytest.
		if (AdHelper.isAdAllowed(this)) {
			String channel = "";

			ApplicationInfo appInfo;
			try {
				appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				channel = appInfo.metaData.getString("UMENG_CHANNEL");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// channel stays "" when the meta-data lookup fails, and is null without the entry. Only
			// the "mytest" channel skips creating the ad time files.
			if (!"mytest".equals(channel)) {
				AdHelper.ensureRewardTimeFile();
				AdHelper.ensureBannerTimeFile();
			}
		}

        // Translucent status and navigation bars are set only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ((CustomApplication) this.getApplication()).setPoint(new Point(metrics.widthPixels, metrics.heightPixels - 90));
        application = (CustomApplication) this.getApplication();
        application.reloadSchedules(true);
        View view = findViewById(R.id.startimage);
        view.setOnClickListener(this);
        // Each text label passes the matching image to TouchFeedbackListener, so touching the
        // label gives feedback on the image.
        view.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.startimage)));
        view = findViewById(R.id.starttext);
        view.setOnClickListener(this);
        view.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.startimage)));
		view = findViewById(R.id.yaoyaoimage);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.yaoyaoimage)));
		view = findViewById(R.id.yaoyaotext);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.yaoyaoimage)));
		view = findViewById(R.id.zhengdianimage);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.zhengdianimage)));
		view = findViewById(R.id.zhengdiantext);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.zhengdianimage)));
		view = findViewById(R.id.customimage);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.customimage)));
		view = findViewById(R.id.customtext);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.customimage)));
		radio1Text = (TextView) findViewById(R.id.radio1);
		radio1Text.setOnClickListener(this);
		radio2Text = (TextView) findViewById(R.id.radio2);
		radio2Text.setOnClickListener(this);
		view = findViewById(R.id.customtext);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.customimage)));
		view = findViewById(R.id.setimage);
		view.setAlpha(0.8F);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.setimage)));
		listToggle = (ToggleButton) findViewById(R.id.liebiaobutton);
		// The saved state is applied before the listener is attached, so this initial setChecked
		// does not write the preference back.
		listToggle.setChecked(application.hasShowCountdownList());
		updateListVisibility();
		listToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				application.setShowCountdownList(listToggle.isChecked());
				updateListVisibility();
			}
		});

		view = findViewById(R.id.imageadd);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.imageadd)));
		view = findViewById(R.id.daojiset);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(view));
		view = findViewById(R.id.resetview);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(view));
		silentImage = (ImageView) findViewById(R.id.zongjinyin);
		silentImage.setOnClickListener(this);
		silentImage.setOnTouchListener(new TouchFeedbackListener(silentImage));
		// Assigned before initViews below, which reads this checkbox.
		silentCheckBox =(CheckBox) findViewById(R.id.djingyinview);
		silentCheckBox.setOnClickListener(this);
		silentCheckBox.setOnTouchListener(new TouchFeedbackListener(silentCheckBox));
		LinearLayout backLayout = (LinearLayout) this.findViewById(R.id.backlayout);
		backLayout.setAlpha(0.4F);
		view = findViewById(R.id.shangciview);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View clicked) {
				AdHelper.showDonate(NongliActivity.this, new Finishable() {
					public void onFinish() {
					}
				}, true);
			}
		});
		view.setAlpha(0.6F);
		view.setOnTouchListener(new TouchFeedbackListener(view));
		// Starts hidden, and onStart hides it again on every start.
		view.setVisibility(View.INVISIBLE);
		initViews();
		new Handler(new Callback() {
			public boolean handleMessage(Message msg) {
				if (msg.arg1 == 101) {
					NongliActivity.this.progressDialog = new ProgressDialog(NongliActivity.this) {
						public void onBackPressed() {
							super.onBackPressed();
						}
					};
					NongliActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					NongliActivity.this.progressDialog.setMessage(NongliActivity.this.getResources().getString(R.string.shujuchaxunzhong));
					NongliActivity.this.progressDialog.setIndeterminate(true);
					NongliActivity.this.progressDialog.setCancelable(false);
					NongliActivity.this.progressDialog.show();
				} else if (msg.arg1 == 102) {
					if (NongliActivity.this.progressDialog != null) {
						NongliActivity.this.progressDialog.cancel();
					}
				} else if (msg.arg1 == 103) {
					NongliActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}

				return false;
			}
		});
		AdHelper adHelper = new AdHelper();
		adHelper.checkVersion(this, false);
		CustomApplication.isActivityAllowed(this);
		// The scheduling service is started only for builds that isHuawei reports as not
		// Huawei.
		if (!CustomApplication.isHuawei(this)) {
			Intent serviceIntent = new Intent(this, AtTimePlayService.class);
			this.startService(serviceIntent);
		}
	
		requestIgnoreBatteryOptimization(this);
		DeviceLicense.checkLicensePeriodically(this, this);
		// The handler shows each message's obj, cast to String, as a short Toast.
		VipAuthManager.showVipReminder(this, new Handler() {
			public void handleMessage(Message msg) {
				String text = (String)msg.obj;
				Toast.makeText(NongliActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels the dial timer once more before the activity is destroyed.
		rotateView.cancelTimer();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed here and routed through closeSelf, so the system's default back
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.closeSelf();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the screen returns to the foreground, the activity is passed to
		// resumeFromBackground.
		CustomApplication.instance.resumeFromBackground(this);
	}

	/**
	 * Recomputes the top-bar views on every start. For a non-isVip user, tianqiView shows when
	 * huaweiChannel is true, when the ad period is active, or when isHuawei is true. upgradeView
	 * shows only on the huaweiChannel path when isHuawei is false, and only if getHuaweiStoreUrl
	 * also returns a link.
	 */
	@Override
	protected void onStart() {
	
		View upgradeView = this.findViewById(R.id.shengjiview);
		View vipView = this.findViewById(R.id.vipview);
		View tianqiView = this.findViewById(R.id.tianqiview);
		View lastView = this.findViewById(R.id.shangciview);
		lastView.setVisibility(View.INVISIBLE);
		boolean huaweiChannel = false;
		if (!VipAuthManager.isVip(this)) {
			vipView.setVisibility(View.INVISIBLE);
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				// A missing channel entry makes contains throw. The catch then leaves
				// huaweiChannel false.
				huaweiChannel = appInfo.metaData.getString("UMENG_CHANNEL").contains("huawei");
			} catch (Exception e) {
			}
			if (huaweiChannel || AdHelper.isAdPeriodActive(this)) {
				tianqiView.setVisibility(View.VISIBLE);
				tianqiView.setOnClickListener(this);
				tianqiView.setOnTouchListener(new TouchFeedbackListener(tianqiView));
				if (!CustomApplication.isHuawei(this)) {
					if (huaweiChannel) {
						upgradeView.setVisibility(View.VISIBLE);
						upgradeView.setOnClickListener(this);
						upgradeView.setOnTouchListener(new TouchFeedbackListener(upgradeView));
					}
					else {
						upgradeView.setVisibility(View.INVISIBLE);
					}
				}
				else {
					upgradeView.setVisibility(View.INVISIBLE);
				}
			} else {
				if (CustomApplication.isHuawei(this)) {
					tianqiView.setVisibility(View.VISIBLE);
					tianqiView.setOnClickListener(this);
					tianqiView.setOnTouchListener(new TouchFeedbackListener(tianqiView));
				}
				else {
					tianqiView.setVisibility(View.INVISIBLE);
				}
				upgradeView.setVisibility(View.INVISIBLE);
			}
		} else {
			vipView.setVisibility(View.VISIBLE);
			tianqiView.setVisibility(View.INVISIBLE);
			upgradeView.setVisibility(View.INVISIBLE);
		}
		
		// This check runs last, so it overrides any earlier branch that made the upgrade view
		// visible.
		if (getHuaweiStoreUrl(this) == null) {
			upgradeView.setVisibility(View.INVISIBLE);
		}
		
		AdHelper.loadFragmentBanner(this, AdHelper.getExpressBannerCodeId(), (LinearLayout) findViewById(R.id.guanggao));
		CustomApplication.playBlocked = false;
		CustomApplication.instance.loadAlarmState();
		// Mode 0 shows the jingyin1 icon with the des_wujingyin description, and any other mode
		// shows jingyin2 with des_yijingyin.
		if (CustomApplication.instance.getJingyinMode() == 0) {
			silentImage.setBackgroundResource(R.drawable.jingyin1);
			silentImage.setContentDescription(getResources().getString(R.string.des_jingyinshezhi) + " " + getResources().getString(R.string.des_wujingyin));
		} else {
			silentImage.setBackgroundResource(R.drawable.jingyin2);
			silentImage.setContentDescription(getResources().getString(R.string.des_jingyinshezhi) + " " + getResources().getString(R.string.des_yijingyin));
		}
		
		HolidayCalendar.checkUpdate();
		
		CustomApplication.showJingyinToast();
		// super.onStart runs only after all the view updates above.
		super.onStart();
		
	}

	/**
	 * Forwards the requested number of seconds to the dial, which runs the countdown and reports
	 * back through the DaojiListener callbacks.
	 */
	@Override
	protected void startCountdown(int seconds) {
		rotateView.startCountdown(seconds);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
}
