/*
 * Builds the reminder list from the files in the open and close directories, lets the user add,
 * edit or delete reminders, and links to help and settings. loadTimeList parses each file name for
 * its schedule and reads the file's lines for its settings. It turns each reminder into a map of
 * display and edit values, then fills the ReminderAdapter. Entries whose first name part has no
 * "H" are listed first, ordered by time of day. "H" entries follow, ordered by their next-play
 * time. onStart reloads the list, so returning from AddTimeActivity or a delete shows current
 * files.
 */
package com.zenvovex.yybs.custom;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.AtTimePlayService;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HelpActivity;
import com.zenvovex.yybs.tool.CalendarUtils;
import com.zenvovex.yybs.tool.DateConverter;
import com.zenvovex.yybs.tool.DeleteDialog;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.Finishable;
import com.zenvovex.yybs.unit.MyAdActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CustomTimeActivity extends MyAdActivity implements View.OnClickListener {
	private ListView listView;
	private ReminderAdapter adapter;

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Rebuilds the adapter's items from disk on every call, which is why the list is cleared first
	 * and nothing is kept between calls.
	 */
	private void loadTimeList() {
		adapter.getItems().clear();
		Map<Integer, Map<String, File>> weeklyFiles = new TreeMap<Integer, Map<String, File>>();
		Map<Integer, Map<String, File>> datedFiles = new TreeMap<Integer, Map<String, File>>();
		// Both directories are scanned in one pass; whether a reminder is on is recovered later
		// from its parent directory name, not from which loop pass found it.
		for (String path : new String[] { CustomApplication.getOpenDir(), CustomApplication.getCloseDir() }) {
			File f = new File(path);
			File[] fs = f.listFiles();
			if (fs != null) {
				for (File file : fs) {
					String[] args = file.getName().split("-");
					// Only names with three or six dash-separated parts are used; other files are
					// silently skipped.
					if (args.length == 3 || args.length == 6) {
						try {
							// Parts 1 and 2 are hour and minute, folded into minutes of the day;
							// "09-05" gives 545, which is also the TreeMap key that orders the
							// rows.
							int time = Integer.valueOf(args[1]) * 60 + Integer.valueOf(args[2]);
							// A first part containing "H" puts the file in datedFiles; those
							// entries are later listed after all others, ordered by the datedRows key.
							if (!args[0].contains("H")) {
								Map<String, File> files = weeklyFiles.get(time);
								if (files == null) {
									files = new TreeMap<String, File>();
									weeklyFiles.put(time, files);
								}
								files.put(file.getName(), file);
							} else {
								Map<String, File> files = datedFiles.get(time);
								if (files == null) {
									files = new TreeMap<String, File>();
									datedFiles.put(time, files);
								}
								files.put(file.getName(), file);
							}
						} catch (Exception e) {
							// A non-numeric hour or minute drops just that file.
							e.printStackTrace();
						}
					}
				}
			}
		}
		Map<File, Integer> orderedFiles = new LinkedHashMap<File, Integer>();
		for (Map.Entry<Integer, Map<String, File>> entry : weeklyFiles.entrySet()) {
			File[] files = entry.getValue().values().toArray(new File[0]);
			// Within one time of day the names are added in reverse of their sorted order, so rows
			// sharing a time show in descending name order.
			for (int i = files.length - 1; i >= 0; i--) {
				orderedFiles.put(files[i], entry.getKey());
			}
		}
		Set<File> datedEntries = new HashSet<File>();
		for (Map.Entry<Integer, Map<String, File>> entry : datedFiles.entrySet()) {
			for (File file : entry.getValue().values()) {
				orderedFiles.put(file, entry.getKey());
				datedEntries.add(file);
			}
		}
		// Keyed by milliseconds so iterating values later gives the dated rows in time order.
		Map<Long, Map<String, Object>> datedRows = new TreeMap<Long, Map<String, Object>>();
		for (Map.Entry<File, Integer> entry : orderedFiles.entrySet()) {
			// date starts at the current time and is handed to the next-play helpers below.
			GregorianCalendar date = new GregorianCalendar();
			date.setTime(new Date());
			BufferedReader br = null;
			try {
				// each setting is stored on its own line
				br = new BufferedReader(new InputStreamReader(new FileInputStream(entry.getKey())));
				String deszhendong = br.readLine();
				String music = br.readLine();
				String vol = br.readLine();
				String dateRule = br.readLine();
				String year = br.readLine();
				String gong = br.readLine();
				String beijing = br.readLine();
				String qianzou = br.readLine();
				String houzou = br.readLine();
				String miao = br.readLine();
				String jiangemiao = br.readLine();

				// A missing or non-numeric seconds line leaves s at 0.
				int s = 0;
				if (miao != null) {
					try {
						s = Integer.valueOf(miao);
					} catch (Exception e) {
					}
				}
				int intervalSeconds = 0;
				if (jiangemiao != null) {
					try {
						intervalSeconds = Integer.valueOf(jiangemiao);
					} catch (Exception e) {
						intervalSeconds = 0;
					}
				}
				String beizhu;
				if (!deszhendong.isEmpty()) {
					// The first character of the first line is dropped to form the note text.
					beizhu = deszhendong.substring(1);
				} else {
					beizhu = "";
				}
				// Turns minutes of the day back into an "H:MM" label; 545 gives 9:05 and 540 gives
				// 9:00.
				int h = entry.getValue() / 60;
				int m = entry.getValue() % 60;
				String at = h + ":" + (m >= 10 ? m : "0" + m);

				String week = "";
				boolean monday;
				boolean tuesday;
				boolean wednesday;
				boolean thursday;
				boolean friday;
				boolean saturday;
				boolean sunday;
				String path = entry.getKey().getName();
				String[] names = path.split("-");
				// A seven-character flag part gives Monday to Sunday in order, with "1" meaning
				// on; "1010000" turns on Monday and Wednesday.
				if (!names[0].contains("H") && names[0].length() == 7) {
					monday = names[0].substring(0, 1).equals("1");
					tuesday = names[0].substring(1, 2).equals("1");
					wednesday = names[0].substring(2, 3).equals("1");
					thursday = names[0].substring(3, 4).equals("1");
					friday = names[0].substring(4, 5).equals("1");
					saturday = names[0].substring(5, 6).equals("1");
					sunday = names[0].substring(6, 7).equals("1");
					if (monday) {
						week += getResources().getString(R.string.zhouyi) + ",";
					}
					if (tuesday) {
						week += getResources().getString(R.string.zhouer) + ",";
					}
					if (wednesday) {
						week += getResources().getString(R.string.zhousan) + ",";
					}
					if (thursday) {
						week += getResources().getString(R.string.zhousi) + ",";
					}
					if (friday) {
						week += getResources().getString(R.string.zhouwu) + ",";
					}
					if (saturday) {
						week += getResources().getString(R.string.zhouliu) + ",";
					}
					if (sunday) {
						week += getResources().getString(R.string.zhouri) + ",";
					}
				} else {
					// Dated entries, and flag parts of any other length, count as every day.
					monday = tuesday = wednesday = thursday = friday = saturday = sunday = true;
				}
				if (!week.isEmpty()) {
					// The trailing comma is cut, every copy of the shared zhou string is removed
					// from the joined names, and one copy is put in front so it appears once.
					week = getResources().getString(R.string.zhou) + week.substring(0, week.length() - 1).replaceAll(getResources().getString(R.string.zhou), "");
				}
				// All seven days on replaces the day list with the every-day label, which also
				// covers the dated and malformed cases above.
				if (monday && tuesday && wednesday && thursday && friday && saturday && sunday) {
					week = getResources().getString(R.string.meitianlabel);
				}
				// 重复: a three-part name fires once, with no interval, as the schedule reads it.
				int repeatCount = names.length == 6 ? Integer.valueOf(names[4]) : 1;
				// Part 3 of a six-part name is the interval in minutes, and part 4 is the play
				// count.
				int intervalMinutes = names.length == 6 ? Integer.valueOf(names[3]) : 0;
				String chongfu = "";
				String chongfu2 = "";
				if (names.length == 6) {
					if (!names[4].equals("1")) {
						// The shown repeat count is one less than the play count, so a count of 3
						// shows 2 repeats; a count of "1" shows no repeat text at all.
						chongfu = getResources().getString(R.string.chongfu2) + ":" + String.valueOf(repeatCount - 1);
						// The interval text joins the minutes from the name with the seconds read
						// from the file.
						chongfu2 = getResources().getString(R.string.jiange2) + ":" + names[3] + ":" + String.valueOf(intervalSeconds);
					}
				}

				if (!chongfu.isEmpty()) {
					chongfu = " | " + chongfu + "  " + chongfu2;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				// Entries not in datedEntries go into the list straight away, in orderedFiles order.
				// datedEntries are collected in datedRows and appended after the loop.
				if (!datedEntries.contains(entry.getKey())) {
					adapter.getItems().add(map);
				}
				map.put("name", entry.getKey().getName());
				map.put("pathname", entry.getKey().getAbsolutePath());
				map.put("attime", at);
				map.put("week", week);
				map.put("beizhu", beizhu);
				map.put("music", music);
				map.put("vol", vol);
				map.put("date", dateRule);
				map.put("year", year);
				map.put("gong", gong);
				map.put("beijing", beijing);
				map.put("qianzou", qianzou);
				map.put("houzou", houzou);
				map.put("miao", miao);
				map.put("jiangemiao", String.valueOf(intervalSeconds));
				map.put("deszhendong", deszhendong);
				// A reminder is on only when its file sits in a directory named "open".
				boolean open = entry.getKey().getParentFile().getName().equals("open");
				map.put("open", open ? "1" : "0");
				// Converts to a 12-hour value with w as the half-day flag; 13 gives 1 with w 1, 12
				// stays 12, and 0 stays 0 with w 0.
				int hour12 = h % 12;
				if (h == 12) {
					hour12 = 12;
				}

				// A non-empty date line takes the date-rule path; otherwise the weekday path below
				// is used.
				if (dateRule != null && !dateRule.isEmpty()) {
					boolean isLunar = dateRule.contains("N");
					String startPart;
					String endPart;
					boolean isSingleDay;
					// dateRule "0" marks a one-time entry. "M-D" is a month and day. A lone value is
					// a day of the month. "N" marks lunar, and "F" counts the day from the end of
					// the month.
					if (!dateRule.equals("0")) {
						String dateLabel;
						if (dateRule.contains("-")) {
							// For "M-D" the month goes in startPart and the day in endPart, and
							// both keep any "N" or "F" markers for the next-play call.
							String[] dates = dateRule.split("-");
							String monthText = dates[0];
							String dayText = dates[1];
							if (monthText.contains("N")) {
								String[] lunarNames = DateConverter.getLunarNames(Integer.valueOf(monthText.replace("N", "")), Integer.valueOf(dayText.replace("N", "")));
								dateLabel = getResources().getString(R.string.nongli) + lunarNames[0] + getResources().getString(R.string.yuelabel) + lunarNames[1];
							} else {
								dateLabel = getResources().getString(R.string.yangli) + monthText + getResources().getString(R.string.yuelabel) + dayText + getResources().getString(R.string.rilabel);
							}
							map.put("week", dateLabel);
							startPart = monthText;
							endPart = dayText;
							isSingleDay = false;
						} else {
							if (dateRule.contains("N")) {
								if (dateRule.contains("F")) {
									// A lunar count from the month end shows its day number with
									// the "F" replaced by the daolabel text.
									dateLabel = getResources().getString(R.string.nongli) + dateRule.replace("F", getResources().getString(R.string.daolabel)).replace("N", "")
											+ getResources().getString(R.string.tian);
								} else {
									String[] lunarNames = DateConverter.getLunarNames(1, Integer.valueOf(dateRule.replace("N", "")));
									dateLabel = getResources().getString(R.string.nongli) + lunarNames[1];
								}
							} else if (!dateRule.contains("F")) {
								dateLabel = getResources().getString(R.string.yangli) + dateRule + getResources().getString(R.string.rilabel);
							} else {
								dateLabel = getResources().getString(R.string.yangli) + dateRule.replace("F", getResources().getString(R.string.daolabel)) + getResources().getString(R.string.tian);
							}
							map.put("week", dateLabel);
							// A lone day value goes in endPart, with startPart fixed at "1" and
							// isSingleDay set.
							endPart = dateRule;
							startPart = "1";
							isSingleDay = true;
						}
					} else {
						// A one-time entry also stores its clock fields and all seven day flags as
						// on, so its map has the same keys as a weekday entry.
						map.put("week", getResources().getString(R.string.xiangyiycigb));
						map.put("h", hour12);
						map.put("m", m);
						map.put("s", s);
						map.put("w", h >= 12 ? 1 : 0);
						map.put("z1", Boolean.TRUE);
						map.put("z2", Boolean.TRUE);
						map.put("z3", Boolean.TRUE);
						map.put("z4", Boolean.TRUE);
						map.put("z5", Boolean.TRUE);
						map.put("z6", Boolean.TRUE);
						map.put("z7", Boolean.TRUE);
						map.put("c", repeatCount);
						map.put("j", intervalMinutes);
						endPart = "1";
						startPart = "1";
						isSingleDay = false;
					}

					String chongfuselect;
					if (isLunar) {
						// The lunar next-play dates are taken for the current calendar year only.
						GregorianCalendar now = new GregorianCalendar();
						now.setTime(new Date());
						int nowYear = now.get(Calendar.YEAR);
						int month;
						if (isSingleDay) {
							// A single lunar day has no month, so -1 is passed to getDatesByYearRule
							// as the month.
							month = -1;
						} else {
							month = Integer.valueOf(startPart.replace("N", ""));
						}
						// The day number is passed with "N" and "F" stripped, and the presence of
						// "F" is passed as a separate flag.
						String[] next = CustomApplication.computeLabelsFromDates(CalendarUtils.getDatesByYearRule(nowYear, month,
								Integer.valueOf(endPart.replace("N", "").replace("F", "")), h, m, s, false, endPart.contains("F")), intervalMinutes, intervalSeconds, repeatCount, date);
						chongfuselect = next[0] + next[1];
					} else {
						// The dateRule.contains("-") argument tells the helper whether startPart
						// and endPart hold a month and day or a lone day.
						chongfuselect = CustomApplication.computeNextLabelAt(hour12, m, s, h >= 12 ? 1 : 0, monday, tuesday, wednesday, thursday, friday, saturday, sunday, dateRule.equals("0"), isSingleDay,
								dateRule.contains("-"), repeatCount, intervalMinutes, intervalSeconds, startPart, endPart, 0, date);
					}
					if (!dateRule.equals("0")) {
						// For date rules the repeat text is appended to the date label instead of
						// the next-play text.
						map.put("week", map.get("week") + chongfu);
						map.put("chongfu", chongfuselect);
						map.put("chongfu2", "");
					} else {
						chongfuselect = chongfuselect + chongfu;
						if (!open) {
							// A closed one-time entry shows the not-on label in place of its
							// next-play text; dated rules keep their next-play text even when
							// closed.
							chongfuselect = getResources().getString(R.string.weikaiqi);
						}
						map.put("chongfu", chongfuselect);
						map.put("chongfu2", chongfu);
					}
					if (datedEntries.contains(entry.getKey())) {
						// datedRows is a TreeMap keyed by the millisecond time in date after the
						// next-play call, so these rows are sorted by that time. Two rows with the
						// same key keep only the later one.
						datedRows.put(date.getTime().getTime(), map);
					}
				} else {
					map.put("h", hour12);
					map.put("m", m);
					map.put("s", s);
					map.put("w", h >= 12 ? 1 : 0);
					map.put("z1", monday);
					map.put("z2", tuesday);
					map.put("z3", wednesday);
					map.put("z4", thursday);
					map.put("z5", friday);
					map.put("z6", saturday);
					map.put("z7", sunday);
					map.put("c", repeatCount);
					map.put("j", intervalMinutes);
					// The per-file skip count is looked up by file name; no stored count means
					// nothing has been skipped.
					Integer ticks = CustomApplication.instance.getCustomCount(entry.getKey().getName());
					if (ticks == null) {
						ticks = 0;
					}
					// The skip count is passed to the helper as its last count argument, and date
					// is passed as in the dated branch.
					String nextText = CustomApplication.computeNextLabelAt(hour12, m, s, h >= 12 ? 1 : 0, monday, tuesday, wednesday, thursday, friday, saturday, sunday, false, false, false, repeatCount, intervalMinutes, intervalSeconds, "", "", ticks, date);
					String chongfuselect = nextText + chongfu;
					// Rounds ticks / repeatCount up; ticks 5 and repeatCount 2 give 3.
					Integer skippedRounds = ticks / repeatCount + (ticks % repeatCount == 0 ? 0 : 1);
					// When any rounds were skipped, the row shows the skipped-round count followed
					// by the next-play text, and the repeat text is left off.
					if (skippedRounds != 0) {
						chongfuselect = getResources().getString(R.string.yitiaoguo) + skippedRounds + getResources().getString(R.string.tiaoguoci) + "  " + nextText;
					}
					if (!open) {
						chongfuselect = getResources().getString(R.string.weikaiqi);
					}
					map.put("chongfu", chongfuselect);
					map.put("chongfu2", chongfu);
					if (datedEntries.contains(entry.getKey())) {
						datedRows.put(date.getTime().getTime(), map);
					}
				}
			} catch (Exception e) {
				// Any failure while reading or parsing a file is printed, and the loop moves on to
				// the next file.
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// Dated rows are appended after every weekday row, in ascending next-play time.
		for (Map<String, Object> map : datedRows.values()) {
			adapter.getItems().add(map);
		}

		// The adapter is set again before the change notice.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Edit values come from the row view's holder, not the adapter's map; several extra
			// keys ("path", "des", "gonggong") differ from the map keys.
			ItemViewHolder item = (ItemViewHolder) view.getTag();
			Intent intent = new Intent(CustomTimeActivity.this, AddTimeActivity.class);
			intent.putExtra("name", item.name);
			intent.putExtra("path", item.pathname);
			intent.putExtra("des", item.desc);
			intent.putExtra("music", item.music);
			intent.putExtra("vol", item.vol);
			intent.putExtra("date", item.date);
			intent.putExtra("year", item.year);
			intent.putExtra("gonggong", item.gong);
			intent.putExtra("beijing", item.beijing);
			intent.putExtra("qianzou", item.qianzou);
			intent.putExtra("houzou", item.houzou);
			intent.putExtra("miao", item.miao);
			intent.putExtra("jiangemiao", item.jiangemiao);
			// AddTimeActivity gets the file's name and path along with its settings, so it can
			// open that reminder for editing.
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageadd) {
			Intent intent = new Intent(this, AddTimeActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_time_layout);
		// When isHuaweiAllowed returns false, the activity finishes, the playback service is
		// stopped and the process exits before any view is wired.
		if(!CustomApplication.isHuaweiAllowed(this)){
			finish();
			stopService(new Intent(this, AtTimePlayService.class));
			System.exit(0);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// These flags are applied only from KitKat on, which is when translucent status and
			// navigation bars became available.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		ImageView imageback = (ImageView) findViewById(R.id.backview);
		imageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageback.setOnTouchListener(new TouchFeedbackListener(imageback));
		ImageView imagehelp = (ImageView) findViewById(R.id.helpview);
		imagehelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CustomTimeActivity.this, HelpActivity.class);
				CustomTimeActivity.this.startActivity(intent);
			}
		});
		imagehelp.setOnTouchListener(new TouchFeedbackListener(imagehelp));
		TextView imagesetting = (TextView) findViewById(R.id.setimage);
		imagesetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings screen opens only from the Finishable callback handed to
				// AdHelper.requestDonate.
				AdHelper.requestDonate(CustomTimeActivity.this, new Finishable() {
					@Override
					public void onFinish() {
						Intent intent = new Intent();
						intent.setClass(CustomTimeActivity.this, CustomSetActivity.class);
						CustomTimeActivity.this.startActivity(intent);
					}
				});
			}
		});
		imagesetting.setOnTouchListener(new TouchFeedbackListener(imagesetting));
		listView = (ListView) findViewById(R.id.nllistview);
		adapter = new ReminderAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
				// The item is looked up by the row id rather than by position.
				final Map<String, Object> item = (Map<String, Object>) adapter.getItem((int) id);
				if (item != null) {
					new DeleteDialog(CustomTimeActivity.this) {
						@Override
						protected void onDelete() {
							// The file and its skip count are removed before the schedule is refreshed
							// and the list is reloaded, so neither one still sees the entry.
							new File((String) item.get("pathname")).delete();
							CustomApplication.instance.removeCustomCount((String) item.get("name"));
							((CustomApplication) CustomTimeActivity.this.getApplication()).reloadSchedules(true);
							loadTimeList();
						}
					}.show();
				}
				// Returning true consumes the long press, so it does not also fire an item click.
				return true;
			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			}
		});
		imageback.setOnTouchListener(new TouchFeedbackListener(imageback));
		View imageadd = findViewById(R.id.imageadd);
		imageadd.setOnClickListener(this);
		imageadd.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.imageadd)));
	}

	@Override
	public void onResume() {
		super.onResume();
		CustomApplication.instance.resumeFromBackground(this);
	}

	@Override
	protected void onStart() {
		// The banner load, the toast and the list reload all run before super.onStart.
		AdHelper.loadBanner(this, AdHelper.getSplashCodeId(), (LinearLayout) findViewById(R.id.hengfu1));
		CustomApplication.showJingyinToast();
		// Reloading here rebuilds the list each time the screen becomes visible, so changes made
		// in AddTimeActivity appear on return.
		loadTimeList();
		super.onStart();
	}

	// The list is rebuilt in onStart, so no state is saved.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}
