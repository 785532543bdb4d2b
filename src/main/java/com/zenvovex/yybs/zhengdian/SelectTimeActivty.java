/*
 * Shows a grid of weekday boxes and 48 slot boxes and keeps them in step with the application's
 * stored schedule. In onStart, loadHourStates records which slot files exist in hourStates.
 * bindHourBox then copies those states onto the boxes while filling hourBoxes and viewIdToHour,
 * and updateHourLabelColors tints each label from the files in the music directory. Every box
 * click, and finish(), runs saveSettings, which writes the weekdays to the app, creates or deletes
 * one file per slot and asks the app to reload schedules. A context menu on a slot box opens
 * MusicSelectZDActivity for that slot's music file, and the settings text opens
 * ZhengdianSetActivity.
 */
package com.zenvovex.yybs.zhengdian;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.AtTimePlayService;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HelpActivity;
import com.zenvovex.yybs.tool.MusicSelectZDActivity;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.Finishable;
import com.zenvovex.yybs.unit.MyAdActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 选择时间界面
 */
public class SelectTimeActivty extends MyAdActivity implements OnClickListener,
        OnCreateContextMenuListener {
    /**
     * Seven weekday boxes: onStart reads them from zhengdianDay1 to zhengdianDay7, and
     * saveSettings passes them in the same order to setZhengdianWeekdays, so the argument position
     * is what ties each box to its stored day.
     */
    private CheckBox week1CheckBox;
    private CheckBox week2CheckBox;
    private CheckBox week3CheckBox;
    private CheckBox week4CheckBox;
    private CheckBox week5CheckBox;
    private CheckBox week6CheckBox;
    private CheckBox week7CheckBox;
    // hour -> CheckBox
    private Map<Integer, CheckBox> hourBoxes = new HashMap<Integer, CheckBox>();
    /**
     * Cached on/off state for each slot key, true when that slot's file exists. Keys are 0–23 for
     * the hourN boxes and 100–123 for the hourNb5 boxes, so hour 5 is key 5 and its b5 box is key
     * 105. loadHourStates refills it and saveSettings updates it after each write.
     */
    private Map<Integer, Boolean> hourStates = new HashMap<Integer, Boolean>();
    // CheckBox viewId -> hour for context menu
    private Map<Integer, Integer> viewIdToHour = new HashMap<Integer, Integer>();

    /**
     * Assigned in onCreate and used by loadHourStates and saveSettings to resolve each slot key to
     * its file.
     */
    private CustomApplication app;

    /** 预读所有时点状态 */
    private void loadHourStates() {
        // Clearing first stops a key from an earlier pass from surviving, so after the loop the
        // map holds exactly 48 entries.
        hourStates.clear();
        for (int i = 0; i < 24; i++) {
            // A slot counts as enabled only by whether its file exists, and its contents are not
            // read here. Keys 100+i share the loop, so for i = 7 this pass fills keys 7 and 107.
            File hourFile = app.getZhengdianFile(i);
            hourStates.put(Integer.valueOf(i), Boolean.valueOf(hourFile.exists()));
            File halfHourFile = app.getZhengdianFile(100 + i);
            hourStates.put(Integer.valueOf(100 + i), Boolean.valueOf(halfHourFile.exists()));
        }
    }

    /** 从预缓存读取时点checkbox状态 */
    private void bindHourBox(int viewId, int hour) {
        CheckBox cb = (CheckBox)findViewById(viewId);
        // The Boolean from hourStates is unboxed, so this key must already be present, and a
        // missing key would fail here. That is why onStart calls loadHourStates before any
        // bindHourBox.
        cb.setChecked(hourStates.get(Integer.valueOf(hour)));
        // Registering the box in hourBoxes makes saveSettings write this slot and lets
        // updateHourLabelColors find it. The reverse entry in viewIdToHour is what
        // onCreateContextMenu uses to turn a view back into its key.
        hourBoxes.put(Integer.valueOf(hour), cb);
        viewIdToHour.put(Integer.valueOf(viewId), Integer.valueOf(hour));
    }

    /**
     * Writes the whole screen back at once, not just the clicked box, so storage matches every box
     * after any click. Each slot's file is created when its box is checked and deleted when it is
     * not, mirroring the existence test in loadHourStates. createNewFile on an existing file and
     * delete on a missing one both just return false, so repeated saves do no harm. Any exception
     * jumps to the empty catch, and the remaining steps, including reloadSchedules, are then
     * skipped.
     */
    private void saveSettings() {
        try {
            // 保存星期设置到 app
            app.setZhengdianWeekdays(
                week1CheckBox.isChecked(),
                week2CheckBox.isChecked(),
                week3CheckBox.isChecked(),
                week4CheckBox.isChecked(),
                week5CheckBox.isChecked(),
                week6CheckBox.isChecked(),
                week7CheckBox.isChecked()
            );
            // Only boxes registered by bindHourBox are visited, so nothing is written for slots
            // before onStart has bound them.
            for (Entry<Integer, CheckBox> entry : hourBoxes.entrySet()) {
                if (entry.getValue().isChecked()) {
                    app.getZhengdianFile(entry.getKey()).createNewFile();
                } else {
                    app.getZhengdianFile(entry.getKey()).delete();
                }
                // Keeps the cache equal to the files just written, so hourStates stays current
                // without reading the disk again.
                hourStates.put(entry.getKey(), Boolean.valueOf(entry.getValue().isChecked()));
            }
            ((CustomApplication)getApplication()).reloadSchedules(true);
        } catch (Exception e) {
        }
    }

    /** 根据时点音乐文件内容更新标签颜色 */
    private void updateHourLabelColors() {
        // Each file in the music directory is named by a slot key, and its first line decides that
        // label's colour: red when the line has text, black when the file is empty or the line is
        // blank. For example, a file named 107 whose first line is a path turns the hour7b5 label
        // red.
        int redColor = Color.rgb(255, 0, 0);
        int blackColor = Color.rgb(0, 0, 0);
        File dir = new File(CustomApplication.getZdMusicDir());
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then every label
        // keeps its current colour.
        if (files != null) {
            for (File file : files) {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    String line = reader.readLine();
                    // The file name is parsed as the slot key. A non-numeric name throws
                    // NumberFormatException, and a number with no bound box gives a null cb that
                    // throws at setTextColor; in both cases the catch moves on to the next file.
                    CheckBox cb = hourBoxes.get(Integer.valueOf(file.getName()));
                    if (line == null || line.isEmpty()) {
                        cb.setTextColor(blackColor);
                    } else {
                        cb.setTextColor(redColor);
                    }
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Saving here covers every way of leaving, since both the back image and the system back key
     * end in finish().
     */
    @Override
    public void finish() {
        saveSettings();
        super.finish();
    }

    /**
     * Shared by all seven weekday boxes and all 48 slot boxes. The box has already toggled when
     * the click listener runs, so saveSettings sees its new state.
     */
    @Override
    public void onClick(View v) {
        saveSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeselect);
        // When the application's check fails, the screen finishes, stops AtTimePlayService and
        // ends the process, so nothing below runs.
        if (!CustomApplication.isHuaweiAllowed(this)) {
            finish();
            stopService(new Intent(this, AtTimePlayService.class));
            System.exit(0);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (CustomApplication)getApplication();
        // Translucent status and navigation bars are requested only from API 19 on, where these
        // window flags exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                 WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // 返回按钮点击事件
        ImageView backButton = (ImageView) this.findViewById(R.id.backview);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 返回按钮触摸视觉反馈
        backButton.setOnTouchListener(new TouchFeedbackListener(backButton));
        // 设置按钮点击事件
        TextView setImageView = (TextView) this.findViewById(R.id.setimage);
        setImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // ZhengdianSetActivity is started from the Finishable callback handed to
                // AdHelper.requestDonate, not directly from the click.
                AdHelper.requestDonate(SelectTimeActivty.this, new Finishable() {
                    @Override
                    public void onFinish() {
                        Intent intent = new Intent();
                        intent.setClass(SelectTimeActivty.this, ZhengdianSetActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
        // 设置按钮触摸视觉反馈
        setImageView.setOnTouchListener(new TouchFeedbackListener(setImageView));
        // 帮助按钮图标点击事件
        ImageView helpIcon = (ImageView) findViewById(R.id.helpview);
        helpIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SelectTimeActivty.this, HelpActivity.class);
                startActivity(intent);
            }

        });
        // 帮助按钮图标触摸视觉反馈
        helpIcon.setOnTouchListener(new TouchFeedbackListener(helpIcon));
        // 帮助按钮文字点击事件
        TextView helpTextView = (TextView) findViewById(R.id.helpwenzi);
        helpTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SelectTimeActivty.this, HelpActivity.class);
                startActivity(intent);
            }

        });
        // 帮助按钮文字触摸视觉反馈
        helpTextView.setOnTouchListener(new TouchFeedbackListener(helpTextView));

        // The weekday boxes are kept in fields because saveSettings and onStart read them. Their
        // checked state is set later in onStart, not here.
        week1CheckBox = (CheckBox)findViewById(R.id.week1text);
        week1CheckBox.setOnClickListener(this);
        week2CheckBox = (CheckBox)findViewById(R.id.week2text);
        week2CheckBox.setOnClickListener(this);
        week3CheckBox = (CheckBox)findViewById(R.id.week3text);
        week3CheckBox.setOnClickListener(this);
        week4CheckBox = (CheckBox)findViewById(R.id.week4text);
        week4CheckBox.setOnClickListener(this);
        week5CheckBox = (CheckBox)findViewById(R.id.week5text);
        week5CheckBox.setOnClickListener(this);
        week6CheckBox = (CheckBox)findViewById(R.id.week6text);
        week6CheckBox.setOnClickListener(this);
        week7CheckBox = (CheckBox)findViewById(R.id.week7text);
        week7CheckBox.setOnClickListener(this);

        // 整点时点checkbox点击事件
        findViewById(R.id.hour0).setOnClickListener(this);
        findViewById(R.id.hour1).setOnClickListener(this);
        findViewById(R.id.hour2).setOnClickListener(this);
        findViewById(R.id.hour3).setOnClickListener(this);
        findViewById(R.id.hour4).setOnClickListener(this);
        findViewById(R.id.hour5).setOnClickListener(this);
        findViewById(R.id.hour6).setOnClickListener(this);
        findViewById(R.id.hour7).setOnClickListener(this);
        findViewById(R.id.hour8).setOnClickListener(this);
        findViewById(R.id.hour9).setOnClickListener(this);
        findViewById(R.id.hour10).setOnClickListener(this);
        findViewById(R.id.hour11).setOnClickListener(this);
        findViewById(R.id.hour12).setOnClickListener(this);
        findViewById(R.id.hour13).setOnClickListener(this);
        findViewById(R.id.hour14).setOnClickListener(this);
        findViewById(R.id.hour15).setOnClickListener(this);
        findViewById(R.id.hour16).setOnClickListener(this);
        findViewById(R.id.hour17).setOnClickListener(this);
        findViewById(R.id.hour18).setOnClickListener(this);
        findViewById(R.id.hour19).setOnClickListener(this);
        findViewById(R.id.hour20).setOnClickListener(this);
        findViewById(R.id.hour21).setOnClickListener(this);
        findViewById(R.id.hour22).setOnClickListener(this);
        findViewById(R.id.hour23).setOnClickListener(this);

        // 半点时点checkbox点击事件
        findViewById(R.id.hour0b5).setOnClickListener(this);
        findViewById(R.id.hour1b5).setOnClickListener(this);
        findViewById(R.id.hour2b5).setOnClickListener(this);
        findViewById(R.id.hour3b5).setOnClickListener(this);
        findViewById(R.id.hour4b5).setOnClickListener(this);
        findViewById(R.id.hour5b5).setOnClickListener(this);
        findViewById(R.id.hour6b5).setOnClickListener(this);
        findViewById(R.id.hour7b5).setOnClickListener(this);
        findViewById(R.id.hour8b5).setOnClickListener(this);
        findViewById(R.id.hour9b5).setOnClickListener(this);
        findViewById(R.id.hour10b5).setOnClickListener(this);
        findViewById(R.id.hour11b5).setOnClickListener(this);
        findViewById(R.id.hour12b5).setOnClickListener(this);
        findViewById(R.id.hour13b5).setOnClickListener(this);
        findViewById(R.id.hour14b5).setOnClickListener(this);
        findViewById(R.id.hour15b5).setOnClickListener(this);
        findViewById(R.id.hour16b5).setOnClickListener(this);
        findViewById(R.id.hour17b5).setOnClickListener(this);
        findViewById(R.id.hour18b5).setOnClickListener(this);
        findViewById(R.id.hour19b5).setOnClickListener(this);
        findViewById(R.id.hour20b5).setOnClickListener(this);
        findViewById(R.id.hour21b5).setOnClickListener(this);
        findViewById(R.id.hour22b5).setOnClickListener(this);
        findViewById(R.id.hour23b5).setOnClickListener(this);

        // 上下文菜单
        findViewById(R.id.hour0).setOnCreateContextMenuListener(this);
        // Registering a context-menu listener is what lets each slot box raise
        // onCreateContextMenu, which maps the view id back to its key.
        findViewById(R.id.hour1).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour2).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour3).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour4).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour6).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour7).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour8).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour9).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour10).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour11).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour12).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour13).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour14).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour15).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour16).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour17).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour18).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour19).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour20).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour21).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour22).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour23).setOnCreateContextMenuListener(this);

        // The b5 boxes get the same hook, so their menus resolve to keys 100–123 through
        // viewIdToHour.
        findViewById(R.id.hour0b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour1b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour2b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour3b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour4b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour5b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour6b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour7b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour8b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour9b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour10b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour11b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour12b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour13b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour14b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour15b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour16b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour17b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour18b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour19b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour20b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour21b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour22b5).setOnCreateContextMenuListener(this);
        findViewById(R.id.hour23b5).setOnCreateContextMenuListener(this);
    }

    /**
     * No menu items are added; the event only serves to open MusicSelectZDActivity from the
     * requestDonate callback. The optfile extra is the music directory plus the slot key. For
     * hour7b5, that gives key 107 and a path ending in /107, the same file updateHourLabelColors
     * reads. The key comes from viewIdToHour, which onStart fills, so this relies on onStart
     * having bound the boxes.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, final View view, ContextMenuInfo menuInfo) {
        AdHelper.requestDonate(this, new Finishable() {
            @Override
            public void onFinish() {
                Intent intent = new Intent(SelectTimeActivty.this, MusicSelectZDActivity.class);
                intent.putExtra("optfile", CustomApplication.getZdMusicDir() + "/" + viewIdToHour.get(view.getId()));
                startActivity(intent);
            }
        });
    }

    /**
     * Left empty without calling super, so no view state is saved; onStart rebuilds every box from
     * the app and the slot files instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomApplication.instance.resumeFromBackground(this);
    }

    @Override
    protected void onStart() {
        // Loads a banner into the heng1 layout each time the screen becomes visible.
        AdHelper.loadBanner(this, AdHelper.getFeedCodeId(), (LinearLayout)findViewById(R.id.heng1));
        CustomApplication.showModeToast();
        // 预读时点状态到缓存
        loadHourStates();
        // 同步星期复选框状态
        week1CheckBox.setChecked(CustomApplication.instance.zhengdianDay1);
        // The weekday boxes are reset from the application's stored flags on every start,
        // overwriting whatever they showed before.
        week2CheckBox.setChecked(CustomApplication.instance.zhengdianDay2);
        week3CheckBox.setChecked(CustomApplication.instance.zhengdianDay3);
        week4CheckBox.setChecked(CustomApplication.instance.zhengdianDay4);
        week5CheckBox.setChecked(CustomApplication.instance.zhengdianDay5);
        week6CheckBox.setChecked(CustomApplication.instance.zhengdianDay6);
        week7CheckBox.setChecked(CustomApplication.instance.zhengdianDay7);

        // 从预缓存读取时点状态
        bindHourBox(R.id.hour0, 0);
        bindHourBox(R.id.hour1, 1);
        bindHourBox(R.id.hour2, 2);
        bindHourBox(R.id.hour3, 3);
        bindHourBox(R.id.hour4, 4);
        bindHourBox(R.id.hour5, 5);
        bindHourBox(R.id.hour6, 6);
        bindHourBox(R.id.hour7, 7);
        bindHourBox(R.id.hour8, 8);
        bindHourBox(R.id.hour9, 9);
        bindHourBox(R.id.hour10, 10);
        bindHourBox(R.id.hour11, 11);
        bindHourBox(R.id.hour12, 12);
        bindHourBox(R.id.hour13, 13);
        bindHourBox(R.id.hour14, 14);
        bindHourBox(R.id.hour15, 15);
        bindHourBox(R.id.hour16, 16);
        bindHourBox(R.id.hour17, 17);
        bindHourBox(R.id.hour18, 18);
        bindHourBox(R.id.hour19, 19);
        bindHourBox(R.id.hour20, 20);
        bindHourBox(R.id.hour21, 21);
        bindHourBox(R.id.hour22, 22);
        bindHourBox(R.id.hour23, 23);

        // Each b5 box maps to 100 + hour, matching the keys loadHourStates reads with
        // getZhengdianFile(100 + i).
        bindHourBox(R.id.hour0b5, 100);
        bindHourBox(R.id.hour1b5, 101);
        bindHourBox(R.id.hour2b5, 102);
        bindHourBox(R.id.hour3b5, 103);
        bindHourBox(R.id.hour4b5, 104);
        bindHourBox(R.id.hour5b5, 105);
        bindHourBox(R.id.hour6b5, 106);
        bindHourBox(R.id.hour7b5, 107);
        bindHourBox(R.id.hour8b5, 108);
        bindHourBox(R.id.hour9b5, 109);
        bindHourBox(R.id.hour10b5, 110);
        bindHourBox(R.id.hour11b5, 111);
        bindHourBox(R.id.hour12b5, 112);
        bindHourBox(R.id.hour13b5, 113);
        bindHourBox(R.id.hour14b5, 114);
        bindHourBox(R.id.hour15b5, 115);
        bindHourBox(R.id.hour16b5, 116);
        bindHourBox(R.id.hour17b5, 117);
        bindHourBox(R.id.hour18b5, 118);
        bindHourBox(R.id.hour19b5, 119);
        bindHourBox(R.id.hour20b5, 120);
        bindHourBox(R.id.hour21b5, 121);
        bindHourBox(R.id.hour22b5, 122);
        bindHourBox(R.id.hour23b5, 123);

        // Must run after every bindHourBox call, because it looks boxes up in hourBoxes by file
        // name.
        updateHourLabelColors();

        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
