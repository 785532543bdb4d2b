/*
 * Keeps the app's process-wide state and drives alarm scheduling and playback from small settings
 * files under AdHelper.getAppDir(). onCreate stores the singleton and loads localized unit and
 * weekday strings; once the agreement file exists, initData migrates and seeds files and then
 * calls reloadSchedules. reloadSchedules rebuilds four time maps: zhengdian and weekly keys in
 * seconds of the week, and rili and holiday keys in absolute milliseconds. scheduleNextAlarm picks
 * the earliest entry, or a pending countdown, and hands it to AtTimePlayService through
 * startAlarmService. When a firing arrives, the play methods read the matching file and call
 * startPlayback or launchPlay, which pass the request to one shared VoicePlayThread. Most settings
 * are kept either as the first line of a file or as whether a marker file exists, and most file
 * errors are swallowed.
 */
package com.zenvovex.yybs;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.play.OpenActivity;
import com.zenvovex.yybs.play.VoicePlayThread;
import com.zenvovex.yybs.rili.AddRiliTimeActivity;
import com.zenvovex.yybs.tool.CalendarUtils;
import com.zenvovex.yybs.tool.DateConverter;
import com.zenvovex.yybs.tool.ForegroundWatcher;
import com.zenvovex.yybs.tool.SolarTermCalendar;
import com.zenvovex.yybs.tool.TimestampedText;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.zhi.AlarmWidgetProvider;
import com.zenvovex.yybs.zhi.DeviceLicense;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CustomApplication extends Application {
    /**
     * Set in onCreate; most static helpers here, such as buildRiliOptions, getRecordPath and the
     * toast methods, read it without a null check, so they need the Application to exist first.
     * appendLog is the exception and skips its prefix when this is null.
     */
    public static CustomApplication instance;
    /**
     * Guards initOnce so that initHooks and initData run at most once through that path;
     * checkAgreement calls initData on its own, without looking at this flag.
     */
    private static boolean initialized;
    public static SimpleDateFormat logTimeFormat = new SimpleDateFormat("HHmmss");
    public static String splashCodeId = "YOUR_SPLASH_CODE_ID";
    public static String splashCodeIdAlt = "YOUR_SPLASH_CODE_ID_ALT";
    public static String splashCodeIdHuawei = "YOUR_SPLASH_CODE_ID_HUAWEI";
    /**
     * When true, startPlayback drops every request and only moves the schedule on to the next
     * alarm.
     */
    public static boolean playBlocked = false;
    /**
     * Recomputed in onCreate from whether the app_name resource contains a fixed Chinese word.
     */
    public static boolean isAlarmClockApp = true;
    public static SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Maps Calendar.DAY_OF_WEEK values (1 is Sunday through 7 is Saturday) to localized names.
     * onCreate fills it, and computeNextLabelAt and computeLabelsFromDates use it for their
     * weekday suffixes.
     */
    private static Map<Integer, String> weekdayNames = new HashMap<>();
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * These unit strings for formatCountdown stay empty until onCreate loads them from resources,
     * so a label built before then has bare numbers.
     */
    private static String dayUnit = "";
    private static String hourUnit = "";
    private static String minuteUnit = "";
    private static String underOneMinute = "";
    private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    /**
     * The single playback worker. startPlayback or playWith creates it lazily, and it is reused
     * for every later request, so only one playback runs at a time.
     */
    private VoicePlayThread playThread;
    /**
     * Partial wake lock with a 60-second timeout from acquireShortWakeLock. It is used only while
     * the long-lived wakeLock is absent.
     */
    private PowerManager.WakeLock shortWakeLock;
    public MediaPlayer player;
    /**
     * Looping tick-sound player for a running countdown; only updateTickSound creates, stops and
     * releases it.
     */
    private MediaPlayer alarmPlayer;
    private TTAdNative adNative;
    /**
     * Long-lived partial wake lock. appendLog tags each line with its state, and scheduleNextAlarm
     * takes it when savePowerEnabled is off.
     */
    private PowerManager.WakeLock wakeLock;
    public Notification notification;
    public boolean alarmStreamEnabled = true;
    public boolean waifangEnabled = false;
    Point point = new Point();
    /**
     * In-memory copy of the first line of countdown file 0-0, the next countdown firing. It is
     * null until initData restores it or saveNextAlarm stores one, and clearCountdowns sets it to
     * time 0.
     */
    private Date nextAlarmTime = null;
    /**
     * In-memory copy of countdown file 0-1, the countdown end time, kept in step with the file by
     * saveAlarmTimes.
     */
    private Date countdownEndTime = null;
    public int countdownMinutes = 0;
    /**
     * Remaining firings for each limited custom alarm, keyed by absolute file path.
     * playCustomAlarm fills and drains it, and reloadSchedules drops entries whose file is gone.
     */
    public Map<String, Integer> repeatCounts = new HashMap<>();
    /**
     * Absolute firing times in milliseconds, mapped to rili time-file paths; only future firings
     * are kept at reload time.
     */
    public TreeMap<Long, String> riliTimes = new TreeMap<>();
    /**
     * Keys are seconds since the start of the week, with Monday 00:00 at 86400, mapped to
     * zhengdian files. It also holds a copy of the first key one week later.
     */
    public TreeMap<Long, String> zhengdianTimes = new TreeMap<>();
    /**
     * Same seconds-of-week keys for weekly open alarms. It stays null until the first
     * reloadSchedules, and scheduleNextAlarm needs it non-null because it locks and reads this
     * map.
     */
    public TreeMap<Long, String> weekTimes = null;
    /**
     * Absolute milliseconds for open alarms whose rule contains H, mapped to their file paths.
     */
    public TreeMap<Long, String> holidayTimes = new TreeMap<>();
    public boolean mohuEnabled = true;
    public boolean erjiEnabled = true;
    /**
     * Last time and file sent by startAlarmService, kept so an identical request is not sent
     * twice.
     */
    public long nextTime = 0L;
    public String nextFile = "";
    /**
     * Next firing shown in the notification title; 0 makes updateNotification show the app name
     * instead.
     */
    public long nextAlarmMillis = 0L;
    public String remarkText = "";
    public long interval = 60000L;
    public boolean pending = false;
    public Intent openIntent = null;
    /**
     * Order of the date fields and options in buildRiliOptions, from 0 to 5, persisted in
     * playsort.opt.
     */
    private int playSort = 0;
    /**
     * Jingyin state that loadAlarmState reads from one dash-separated line: mode, ying flag, until
     * time and window bounds.
     */
    private int jingyinMode = 0;
    private int jingyinYing = 1;
    private long jingyinUntil = 0L;
    /**
     * Start and end times in milliseconds of the window that blocks playback when jingyin mode is
     * 3.
     */
    private long[] alarmWindow = new long[2];
    private boolean yaoAutoVolume = true;
    private boolean zAutoVolume = true;
    private boolean cAutoVolume = true;
    private boolean riliAutoVolume = true;
    public boolean zhengdianDay1 = true;
    public boolean zhengdianDay2 = true;
    public boolean zhengdianDay3 = true;
    public boolean zhengdianDay4 = true;
    public boolean zhengdianDay5 = true;
    public boolean zhengdianDay6 = true;
    public boolean zhengdianDay7 = true;
    /**
     * Skip counts per custom alarm file name. While a name has a count, playCustomAlarm uses up
     * one skip instead of playing.
     */
    private Map<String, Integer> customCounts = new HashMap<>();
    private boolean jingyinEnabled = false;
    private boolean yaoyaoEnabled = true;
    private boolean suopingEnabled = false;
    private boolean dianyuanEnabled = false;
    private boolean savePowerEnabled = true;
    private boolean xiaoqiangEnabled = false;
    private int yaoyaoSen = 3;
    private int defaultDianyuanNum = 2;
    private int dianyuanSen = 15;
    private int dianyuanNum = 2;
    private int yuyinType = 1;
    private boolean powerStopEnabled = true;
    private int volume = 50;
    private int zhuoColor = -1;
    private boolean zhengdianEnabled = true;
    private boolean zhuodianEnabled = true;
    private boolean zhengdianZdEnabled = true;
    private int zhengdianNum = 2;
    /**
     * Five-entry on/off arrays from readFlags. The play methods pass entries 0 to 4 as the nongli,
     * xingqi, yangli, jieqi and otherLabel switches.
     */
    private Boolean[] zhuoShowsFlags = null;
    private Boolean[] zhuoPlaysFlags = null;
    private Boolean[] yaoyaoFlags = null;
    private Boolean[] suopingFlags = null;
    private Boolean[] dianyuanFlags = null;
    private Boolean[] zhengdianFlags = null;
    private Boolean[] customFlags = null;
    private String nextTimeLabel = "";
    private String appName = "";
    public boolean adSdkStarted = false;
    /**
     * Time the app last went to the background or recordActivityTime last ran;
     * resumeFromBackground compares it with the current time.
     */
    private long backgroundTime = System.currentTimeMillis();
    private boolean wentBackground = false;

    public CustomApplication() {
        boolean adEnabled = AdHelper.enabled;
    }

    public static String getOpenDir() {
        return AdHelper.getAppDir() + "open/";
    }

    /**
     * Reads the first line of path as a string of 0 and 1 characters, and a missing or unreadable
     * file counts as "11111". The list is padded with true up to five entries, so "101" becomes
     * true, false, true, true, true; a longer line keeps every character. The parent directory is
     * created as a side effect.
     */
    private Boolean[] readFlags(String path) {
        BufferedReader br = null;
        String flags = "11111";
        List<Boolean> result = new ArrayList<>();
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            if (line != null) {
                flags = line;
            }
        } catch (Exception e) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
        }
        // Each character equal to "1" becomes true and any other character becomes false.
        for (int i = 0; i < flags.length(); i++) {
            result.add(flags.substring(i, i + 1).equals("1"));
        }
        int length = result.size();
        for (int i = 0; i < 5 - length; i++) {
            result.add(true);
        }
        return result.toArray(new Boolean[0]);
    }

    /**
     * Appends one line to log.log. A file over 32768 bytes is first moved to log1.log, replacing
     * the older one, so there are at most these two files. It is synchronized, so concurrent
     * callers cannot interleave a rotation with a write. Every error is ignored.
     */
    public static synchronized void appendLog(String message) {
        try {
            File file = new File(AdHelper.getAppDir() + "log.log");
            if (file.length() > 32768L) {
                new File(AdHelper.getAppDir() + "log1.log").delete();
                file.renameTo(new File(AdHelper.getAppDir() + "log1.log"));
            }
            String line = logTimeFormat.format(new Date());
            CustomApplication application = instance;
            if (application != null) {
                // The 0- prefix means no wakeLock object exists, 1- means it is held, and 2- means
                // it exists but is not held. Before onCreate sets instance, no prefix is added.
                if (application.wakeLock == null) {
                    line = "0-" + line;
                } else {
                    line = (instance.wakeLock.isHeld() ? "1-" : "2-") + line;
                }
            }
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            // Line format is prefix, HHmmss time, a dash, then the message.
            bw.write(line + "-" + message);
            bw.newLine();
            bw.close();
        } catch (Exception e) {
        }
    }

    public static String getZhuoPlaysPath() {
        return AdHelper.getAppDir() + "zhuoplays.opt";
    }

    public static String getCustomPath() {
        return AdHelper.getAppDir() + "custom.opt";
    }

    public static File getMohuFile() {
        return new File(AdHelper.getAppDir() + "mohu.opt");
    }

    public static String getCountdownDir() {
        return AdHelper.getAppDir() + "daoji/";
    }

    public static String getSplashCodeId(Context context) {
        // The isHuawei package check comes before the license check; otherwise the default id is
        // returned.
        if (isHuawei(context)) {
            return splashCodeIdHuawei;
        }
        if (DeviceLicense.isLicensed(context)) {
            return splashCodeIdAlt;
        }
        return splashCodeId;
    }

    public static String getGroupNumber(Context context) {
        return context.getResources().getString(R.string.qunhaoma);
    }

    public static String getZhuoShowsPath() {
        return AdHelper.getAppDir() + "zhuoshows.opt";
    }

    /**
     * Reads up to seven lines, using the defaults 1, naoling.mp3, 10, 5, dida1.mp3, 1 and 0 for
     * lines the file lacks; these are the same values createDefaultCountdown writes. From how
     * playCountdown and updateTickSound use them, entry 0 is a vibrate digit followed by the
     * remark, then come music, volume, play count, tick sound and open-screen flag.
     */
    public static String[] readCountdownConfig(String path) {
        BufferedReader br = null;
        List<String> result = new ArrayList<>();
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("1");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("naoling.mp3");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("10");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("5");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("dida1.mp3");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("1");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("0");
            }
        } catch (Exception e) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
        }
        // A file that cannot be opened reads nothing, so the result becomes "1" padded with empty
        // strings to four entries, and callers see empty music, volume and count.
        if (result.isEmpty()) {
            result.add("1");
        }
        int length = result.size();
        for (int i = 0; i < 4 - length; i++) {
            result.add("");
        }
        return result.toArray(new String[0]);
    }

    private static File getHuaweiFile() {
        return new File(AdHelper.getAppDir() + "huaw.opt");
    }

    public static String getJingyinPath() {
        return AdHelper.getAppDir() + "daojijingyin.opt";
    }

    public static String getRiliAutoVolumePath() {
        return AdHelper.getAppDir() + "riliautoliang.opt";
    }

    public static String getZhuoVolumePath() {
        return AdHelper.getAppDir() + "zhuoyinliang.opt";
    }

    public static String getCountdownListDir() {
        return AdHelper.getAppDir() + "daojilist/";
    }

    public static String getRecordDir() {
        return AdHelper.getAppDir() + "amrs/";
    }

    public static boolean isHuaweiAllowed(Context context) {
        // Outside the isHuawei package every caller is allowed; inside it, only when huaw.opt
        // exists.
        if (isHuawei(context)) {
            return getHuaweiFile().exists();
        }
        return true;
    }

    /**
     * Unpacks the extras that startPlayback puts on openIntent and starts playback with the
     * Application as context. Every boolean switch defaults to true, customnum to 1, and vol and
     * type to 0.
     */
    private void startFromIntent(Intent intent, ScreenStateMonitor screenStateMonitor) {
        boolean nongli = intent.getBooleanExtra("nongli", true);
        boolean xingqi = intent.getBooleanExtra("xingqi", true);
        boolean yangli = intent.getBooleanExtra("yangli", true);
        boolean jieqi = intent.getBooleanExtra("jieqi", true);
        boolean otherLabel = intent.getBooleanExtra("zhenyue", true);
        boolean vibrate = intent.getBooleanExtra("zhendong", true);
        String file = intent.getStringExtra("file");
        String bjmusic = intent.getStringExtra("bjmusic");
        String qzmusic = intent.getStringExtra("qzmusic");
        String hzmusic = intent.getStringExtra("hzmusic");
        int num = intent.getIntExtra("customnum", 1);
        int vol = intent.getIntExtra("vol", 0);
        launchPlay(this, intent.getIntExtra("type", 0), nongli, xingqi, yangli, jieqi, otherLabel, vibrate, num, vol, file,
                bjmusic, qzmusic, hzmusic, screenStateMonitor);
    }

    public static String getCountdownOpenDir() {
        return AdHelper.getAppDir() + "daojiopen/";
    }

    public static String getCalendarDir() {
        return AdHelper.getAppDir() + "rili/";
    }

    public static String getShowCountdownListPath() {
        return AdHelper.getAppDir() + "showdaojilist.opt";
    }

    public static String getCountdownTimeDir() {
        return AdHelper.getAppDir() + "daojitime/";
    }

    private void initAdCallbacks() {
        // Only the move to the background is recorded; resumeFromBackground later reads
        // wentBackground and backgroundTime.
        new ForegroundWatcher().register(this, new ForegroundWatcher.ForegroundListener() {
            @Override
            public void onBackground() {
                wentBackground = true;
                backgroundTime = System.currentTimeMillis();
            }

            @Override
            public void onForeground() {
            }
        });
    }

    public static String getDianyuanNumPath() {
        return AdHelper.getAppDir() + "dianyuannum.opt";
    }

    public static String getDianyuanPath() {
        return AdHelper.getAppDir() + "dianyuan.opt";
    }

    public static String getSuopingYinLiangPath() {
        return AdHelper.getAppDir() + "suoyinliang.opt";
    }

    public static String getSuopingPath() {
        return AdHelper.getAppDir() + "suoping.opt";
    }

    public static String getDianyuanSenPath() {
        return AdHelper.getAppDir() + "dianyuansen.opt";
    }

    /**
     * True only when daojiopen holds name and the countdown start file either has at most one line
     * or starts with a future time in milliseconds. A missing start file, a past time or an
     * unparsable first line all give false. For example, start lines "1000" and "30" give false,
     * because time 1000 has long passed.
     */
    public static boolean isCountdownActive(String name) {
        boolean exists = new File(getCountdownOpenDir() + name).exists();
        if (exists) {
            File file = getCountdownStartFile();
            if (file.exists()) {
                String[] lines = readAllLines(file);
                try {
                    if (lines.length <= 1) {
                        return exists;
                    }
                    if (new Date(Long.valueOf(lines[0])).getTime() > System.currentTimeMillis()) {
                        return exists;
                    }
                } catch (Exception e) {
                }
            }
            exists = false;
        }
        return exists;
    }

    public static String getSkipDir() {
        return AdHelper.getAppDir() + "tiaoguo/";
    }

    public static String readCustomNLabel(Date date) {
        // Label files are named by day in yyyy-MM-dd form; mkdir creates only the last directory
        // level, and "" means no label.
        File file = new File(AdHelper.getAppDir() + "customnlabel/" + dayFormat.format(date));
        file.getParentFile().mkdir();
        return readFirstLine(file);
    }

    public static String getVolumePath() {
        return AdHelper.getAppDir() + "vol.opt";
    }

    public static String readCustomYLabel(Date date) {
        File file = new File(AdHelper.getAppDir() + "customylabel/" + dayFormat.format(date));
        file.getParentFile().mkdir();
        return readFirstLine(file);
    }

    /**
     * Returns the first line, or "" when the file cannot be opened or is empty. An error while
     * closing is ignored and the line read is still returned. Many getters treat the "" as unset.
     */
    public static String readFirstLine(File file) {
        String text = "";
        BufferedReader br;
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            line = br.readLine();
        } catch (IOException e) {
            return text;
        }
        try {
            br.close();
            if (line == null) {
                return text;
            }
        } catch (IOException e) {
        }
        text = line;
        return text;
    }

    /**
     * Returns every line in order. A read error keeps the lines read so far, and a missing file
     * gives an empty array, which is why its callers index the result inside try blocks or check
     * its length first.
     */
    public static String[] readAllLines(File file) {
        BufferedReader br = null;
        List<String> result = new ArrayList<>();
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = null;
            while ((line = br.readLine()) != null) {
                result.add(line);
            }
        } catch (IOException e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return result.toArray(new String[0]);
    }

    public static String getXiaoqiangPath() {
        return AdHelper.getAppDir() + "xiaoqiang.opt";
    }

    private File getAgreementFile() {
        // The agreement marker lives in the internal files directory, not the app directory;
        // checkAgreement decides from its existence whether to initialize.
        return new File(getFilesDir() + "/xieyi.opt");
    }

    public static String getYaoAutoVolumePath() {
        return AdHelper.getAppDir() + "yautoliang.opt";
    }

    public static String getNeedDianyuanPlayPath() {
        return AdHelper.getAppDir() + "needdyplay.opt";
    }

    public static boolean isHuawei(Context context) {
        return context.getPackageName().equals("com.zenvovex.android.pro.huawei");
    }

    public static String getPowerStopPath() {
        return AdHelper.getAppDir() + "powerstop.opt";
    }

    /**
     * Writes the seven default countdown lines, the same values readCountdownConfig falls back to;
     * an existing file is overwritten.
     */
    private void createDefaultCountdown(String countdownName) {
        File file = new File(getCountdownDir() + countdownName);
        try {
            file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write("1");
            bw.newLine();
            bw.write("naoling.mp3");
            bw.newLine();
            bw.write("10");
            bw.newLine();
            bw.write("5");
            bw.newLine();
            bw.write("dida1.mp3");
            bw.newLine();
            bw.write("1");
            bw.newLine();
            bw.write("0");
            bw.flush();
            bw.close();
        } catch (IOException e) {
        }
    }

    public static String getNeedSavePath() {
        return AdHelper.getAppDir() + "needsavep.opt";
    }

    /**
     * Stores the next countdown firing in memory and as the two lines of file 0-0: the time in
     * milliseconds, then the interval in seconds. refreshAlarm then lets scheduleNextAlarm pick it
     * up as a type 4 alarm, and playCountdown reads the interval back.
     */
    private void saveNextAlarm(Date nextAlarm, int alarmSecond) {
        nextAlarmTime = nextAlarm;
        File countdownStartFile = getCountdownStartFile();
        countdownStartFile.getParentFile().mkdir();
        writeLines(new String[]{String.valueOf(nextAlarmTime.getTime()), String.valueOf(alarmSecond)}, countdownStartFile);
        refreshAlarm();
    }

    public static String getYaoyinLiangPath() {
        return AdHelper.getAppDir() + "yaoyinliang.opt";
    }

    /**
     * The end time goes to file 0-1 and the next firing to file 0-0. updateTickSound and
     * playCountdown compare the two.
     */
    private void saveAlarmTimes(Date nextAlarm, int alarmSecond, Date endTime) {
        countdownEndTime = endTime;
        File countdownEndFile = getCountdownEndFile();
        writeText(String.valueOf(countdownEndTime.getTime()), countdownEndFile);
        saveNextAlarm(nextAlarm, alarmSecond);
    }

    public static File getAlarmStreamFile() {
        return new File(AdHelper.getAppDir() + "alarmstream.opt");
    }

    public static String getNeedSuopingPath() {
        return AdHelper.getAppDir() + "needsuoping.opt";
    }

    public static String getYaoyaoPath() {
        return AdHelper.getAppDir() + "yaoyao.opt";
    }

    /**
     * Returns null when date is not in the future, and callers take that null to mean the time has
     * passed. Otherwise the whole minutes left are split into days, hours and minutes. Hours are
     * printed whenever days are, so 1 day and 5 minutes gives 1, day, 0, hour, 5, minute, while 90
     * minutes gives 1 hour 30 minutes. Less than one full minute gives underOneMinute alone.
     */
    public static String formatCountdown(Date date) {
        long time = date.getTime();
        long current = System.currentTimeMillis();
        String result = null;
        if (time > current) {
            // Seconds are truncated, so 119 seconds ahead counts as 1 minute.
            long minutes = (time - current) / 1000 / 60;
            long day = minutes / 1440;
            minutes = minutes % 1440;
            long hour = minutes / 60;
            long min = minutes % 60;
            result = "";
            if (day != 0) {
                result += (day + dayUnit);
            }
            if (hour != 0 || day != 0) {
                result += (hour + hourUnit);
            }
            if (hour == 0 && day == 0 && min == 0) {
                result = underOneMinute;
            } else {
                result += (min + minuteUnit);
            }
        }
        return result;
    }

    private TTAdConfig buildAdConfig(Context context) {
        // initAdSdk passes this configuration to TTAdSdk.init; the app id comes from
        // AdHelper.getAppId and the name from the app_name resource.
        return new TTAdConfig.Builder()
                .appId(AdHelper.getAppId())
                .titleBarTheme(1)
                .useTextureView(false)
                .allowShowNotify(true)
                .appName(getResources().getString(R.string.app_name))
                .debug(false)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build();
    }

    public static String getNeedYaoyaoPath() {
        return AdHelper.getAppDir() + "needyaoyao.opt";
    }

    public static String getYaoyaoSenPath() {
        return AdHelper.getAppDir() + "yaoyaosen.opt";
    }

    public static void showJingyinToast() {
        // The hint is shown only in jingyin mode 1, the mode in which startPlayback blocks every
        // affected alarm.
        if (instance.getJingyinMode() == 1) {
            Toast.makeText(instance,
                    instance.getResources().getString(R.string.jingyintishi),
                    Toast.LENGTH_LONG).show();
        }
    }

    public static void showModeToast() {
        // The zhengdian warning takes precedence; the jingyin hint appears only while zhengdian is
        // enabled.
        if (!instance.getZhengdianEnabled()) {
            Toast.makeText(instance,
                    instance.getResources().getString(R.string.zhengdianjinggao),
                    Toast.LENGTH_LONG).show();
        } else {
            showJingyinToast();
        }
    }

    public static String getNeedZhengdianPath() {
        return AdHelper.getAppDir() + "needzhengdian.opt";
    }

    /**
     * Needs instance set by onCreate. It runs initHooks and then initData once, while the static
     * flag stays true.
     */
    public static void initOnce() {
        if (!initialized) {
            instance.initHooks();
            instance.initData();
            initialized = true;
        }
    }

    /**
     * Copies an asset to the same relative path under the app directory, creating parent
     * directories. initData uses it to seed sample alarms, and any failure is ignored.
     */
    private void copyAsset(String file) {
        try {
            InputStream is = getAssets().open(file);
            byte[] buffer = new byte[1024];
            int size = is.read(buffer);
            is.close();
            File target = new File(AdHelper.getAppDir() + file);
            target.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(target);
            fos.write(buffer, 0, size);
            fos.close();
        } catch (Exception e) {
        }
    }

    public static String getNeedZhengdianZdPath() {
        return AdHelper.getAppDir() + "needzhengdianzd.opt";
    }

    public static String getYuyinPath() {
        return AdHelper.getAppDir() + "yuyin.opt";
    }

    /**
     * Writes the same seven default lines as createDefaultCountdown, but into daojilist under the
     * given name.
     */
    private void createCountdownList(String name) {
        try {
            File file = new File(getCountdownListDir() + name);
            file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write("1");
            bw.newLine();
            bw.write("naoling.mp3");
            bw.newLine();
            bw.write("10");
            bw.newLine();
            bw.write("5");
            bw.newLine();
            bw.write("dida1.mp3");
            bw.newLine();
            bw.write("1");
            bw.newLine();
            bw.write("0");
            bw.flush();
            bw.close();
        } catch (IOException e) {
        }
    }

    public static String getZAutoVolumePath() {
        return AdHelper.getAppDir() + "zautoliang.opt";
    }

    public static String getNeedZhuodianPath() {
        return AdHelper.getAppDir() + "needzhuodian.opt";
    }

    private void loadPlaySort() {
        // An empty file means sort 0; a non-numeric line throws NumberFormatException, which
        // initData does not catch.
        String text = readFirstLine(getPlaySortFile());
        playSort = Integer.valueOf(text.isEmpty() ? "0" : text);
    }

    /**
     * Creates the amrs directory. A null name gives the luyinhead resource prefix followed by the
     * current time in yyyyMMdd-HHmmss form.
     */
    public static String getRecordPath(String name) {
        new File(getRecordDir()).mkdir();
        if (name != null) {
            return getRecordDir() + name;
        }
        String time = fileTimeFormat.format(new Date());
        return getRecordDir() + instance.getResources().getString(R.string.luyinhead) + time;
    }

    public static String getZhengdianDir() {
        return AdHelper.getAppDir() + "zhengdian/";
    }

    public static File getCountdownStartFile() {
        // File 0-0 holds the next countdown firing, and 0-1, from getCountdownEndFile, holds the
        // end time.
        return new File(getCountdownTimeDir() + "0-0");
    }

    /**
     * Replaces fixed Chinese phrases, as produced by buildRiliOptions and the date helpers, with
     * the matching string resources, so the text follows the current resources. Each replace runs
     * on the result of the previous one.
     */
    public static String localizeRiliText(Context context, String text) {
        String nongli = context.getResources().getString(R.string.nongli);
        String xingqi = context.getResources().getString(R.string.xingqi);
        String yangli = context.getResources().getString(R.string.yangli);
        String hao = context.getResources().getString(R.string.hao);
        String liangtian = context.getResources().getString(R.string.liangtian);
        String shangyijieqi = context.getResources().getString(R.string.shangyijieqi);
        String haiyou = context.getResources().getString(R.string.haiyou);
        String layue = context.getResources().getString(R.string.layue);
        String jingzhe = context.getResources().getString(R.string.jingzhename);
        String guyu = context.getResources().getString(R.string.guyuname);
        String xiaoman = context.getResources().getString(R.string.xiaomanname);
        String mangzhong = context.getResources().getString(R.string.mangzhongname);
        String chushu = context.getResources().getString(R.string.chushuname);
        return text.replace("农历", nongli).replace("腊月", layue).replace("星期", xingqi)
                .replace("阳历", yangli).replace("上一节气", shangyijieqi)
                .replace("惊蛰", jingzhe).replace("谷雨", guyu).replace("小满", xiaoman)
                .replace("芒种", mangzhong).replace("处暑", chushu).replace("还有", haiyou)
                .replace("两天", liangtian).replace("惊蛰", jingzhe).replace("谷雨", guyu)
                .replace("小满", xiaoman).replace("芒种", mangzhong).replace("号", hao);
    }

    public static String getZdMusicDir() {
        return AdHelper.getAppDir() + "zdmusic/";
    }

    /**
     * Loads each file in tiaoguo as its name mapped to the integer on its first line. An empty or
     * non-numeric file throws NumberFormatException, which initData does not catch.
     */
    private void loadCustomCounts() {
        File[] files = new File(getSkipDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                String text = readFirstLine(file);
                customCounts.put(file.getName(), Integer.valueOf(text));
            }
        }
    }

    public static File getCountdownEndFile() {
        return new File(getCountdownTimeDir() + "0-1");
    }

    /**
     * Applies the same replacements as localizeRiliText, field by field: entries 0, 2, 3, 4 and 5
     * get only the phrases handled for that position, and entry 1 is copied unchanged. It needs at
     * least six fields and always returns six.
     */
    public static String[] localizeRiliFields(Context context, String[] fields) {
        List<String> result = new ArrayList<>();
        String nongli = context.getResources().getString(R.string.nongli);
        String xingqi = context.getResources().getString(R.string.xingqi);
        String yangli = context.getResources().getString(R.string.yangli);
        String liangtian = context.getResources().getString(R.string.liangtian);
        String shangyijieqi = context.getResources().getString(R.string.shangyijieqi);
        String haiyou = context.getResources().getString(R.string.haiyou);
        String layue = context.getResources().getString(R.string.layue);
        String jingzhe = context.getResources().getString(R.string.jingzhename);
        String guyu = context.getResources().getString(R.string.guyuname);
        String xiaoman = context.getResources().getString(R.string.xiaomanname);
        String mangzhong = context.getResources().getString(R.string.mangzhongname);
        String chushu = context.getResources().getString(R.string.chushuname);
        result.add(fields[0].replace("农历", nongli).replace("腊月", layue));
        result.add(fields[1]);
        result.add(fields[2].replace("星期", xingqi));
        result.add(fields[3].replace("阳历", yangli));
        result.add(
                fields[4].replace("上一节气", shangyijieqi).replace("惊蛰", jingzhe)
                        .replace("谷雨", guyu).replace("小满", xiaoman).replace("芒种", mangzhong).replace("处暑", chushu));
        result.add(fields[5].replace("还有", haiyou).replace("两天", liangtian).replace("惊蛰", jingzhe)
                .replace("谷雨", guyu).replace("小满", xiaoman).replace("芒种", mangzhong)
        );
        return result.toArray(new String[0]);
    }

    /**
     * Converts rili entries stored as one plain file named by day (yyyy-MM-dd) into a directory of
     * that name with one file per time. Each new file is named hour-minute-00, with hour and
     * minute zero-padded. The old file is deleted before mkdirs because the new directory takes
     * its exact path. The new file keeps config entries 0 to 3 and 6 to 8; hour and minute move
     * into its name. For example, hour 7 and minute 5 give the file 07-05-00.
     */
    private void migrateRiliFiles() {
        File[] files = new File(getCalendarDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files whose names have three dash parts are old-style entries;
                // directories made by an earlier run are skipped, so running this again leaves
                // them alone.
                if (file.isFile() && file.getName().split("-").length == 3) {
                    List<String> config = AddRiliTimeActivity.loadRiliTimeFile(file.getName());
                    String hour = config.get(4);
                    if (hour.length() == 1) {
                        hour = "0" + hour;
                    }
                    String minute = config.get(5);
                    if (minute.length() == 1) {
                        minute = "0" + minute;
                    }
                    File target = new File(file.getAbsolutePath() + "/" + hour + "-" + minute + "-00");
                    file.delete();
                    target.getParentFile().mkdirs();
                    try {
                        target.createNewFile();
                        writeLines(new String[]{config.get(0), config.get(1), config.get(2), config.get(3), config.get(6),
                                config.get(7), config.get(8)}, target);
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Builds the date and time text for playback. With single set, it returns one row: the four
     * DateConverter date fields in playSort order, the previous solar term, the next term or
     * today's, and the clock text. Otherwise each row is one option: an optional 现在时刻 row when
     * xianzaishike.opt is missing, the time option, the lunar, week and solar options allowed by
     * the flags in playSort order, and two term rows when jieqi is set.
     */
    public static String[][] buildRiliOptions(boolean single, boolean nongli, boolean xingqi, boolean yangli,
                                              boolean jieqi, boolean otherLabel) {
        int sort = instance.getPlaySort();
        List<String> timeList = new ArrayList<>();
        // Maps day gaps 1 to 18 to fixed Chinese words for the next solar term phrase.
        Map<Long, String> dayNumMap = new HashMap<>();
        dayNumMap.put(1L, "一天");
        dayNumMap.put(2L, "两天");
        dayNumMap.put(3L, "三天");
        dayNumMap.put(4L, "四天");
        dayNumMap.put(5L, "五天");
        dayNumMap.put(6L, "六天");
        dayNumMap.put(7L, "七天");
        dayNumMap.put(8L, "八天");
        dayNumMap.put(9L, "九天");
        dayNumMap.put(10L, "十天");
        dayNumMap.put(11L, "十一天");
        dayNumMap.put(12L, "十二天");
        dayNumMap.put(13L, "十三天");
        dayNumMap.put(14L, "十四天");
        dayNumMap.put(15L, "十五天");
        dayNumMap.put(16L, "十六天");
        dayNumMap.put(17L, "十七天");
        dayNumMap.put(18L, "十八天");
        Calendar calendar = Calendar.getInstance();
        DateConverter dateConverter = new DateConverter(calendar);
        String[] fields = dateConverter.getDateFields();
        // Sort 0 and any value outside 1 to 5 give the same order, and field 1 stays second in
        // every order. For example, sort 2 gives fields 3, 1, 2, 0.
        if (sort == 0) {
            timeList.add(fields[0]);
            timeList.add(fields[1]);
            timeList.add(fields[2]);
            timeList.add(fields[3]);
        } else if (sort == 1) {
            timeList.add(fields[0]);
            timeList.add(fields[1]);
            timeList.add(fields[3]);
            timeList.add(fields[2]);
        } else if (sort == 2) {
            timeList.add(fields[3]);
            timeList.add(fields[1]);
            timeList.add(fields[2]);
            timeList.add(fields[0]);
        } else if (sort == 3) {
            timeList.add(fields[3]);
            timeList.add(fields[1]);
            timeList.add(fields[0]);
            timeList.add(fields[2]);
        } else if (sort == 4) {
            timeList.add(fields[2]);
            timeList.add(fields[1]);
            timeList.add(fields[3]);
            timeList.add(fields[0]);
        } else if (sort == 5) {
            timeList.add(fields[2]);
            timeList.add(fields[1]);
            timeList.add(fields[0]);
            timeList.add(fields[3]);
        } else {
            timeList.add(fields[0]);
            timeList.add(fields[1]);
            timeList.add(fields[2]);
            timeList.add(fields[3]);
        }
        TimestampedText[] termsText = SolarTermCalendar.nearestTerms(calendar.getTime());
        timeList.add("上一节气" + termsText[0].text);
        // A gap of 0 days means the next term is today, so the phrase switches to 今天是 with no day
        // count.
        if (termsText[1].days != 0L) {
            timeList.add("还有" + dayNumMap.get(termsText[1].days) + termsText[1].text);
        } else {
            timeList.add("今天是" + termsText[1].text);
        }
        timeList.add(dateConverter.getClockText(instance.hasErsiFile()));
        if (single) {
            return new String[][]{timeList.toArray(new String[0])};
        }
        String[] jieqi1 = new String[]{"上一节气", termsText[0].text};
        String[] jieqi2;
        if (termsText[1].days == 0L) {
            jieqi2 = new String[]{"今天是", termsText[1].text};
        } else {
            jieqi2 = new String[]{"还有", dayNumMap.get(termsText[1].days), termsText[1].text};
        }
        List<String[]> result = new ArrayList<>();
        // The 现在时刻 row is added while xianzaishike.opt is absent; setXianzaiShikeMissing(true)
        // deletes that file.
        if (instance.isXianzaiShikeMissing()) {
            result.add(new String[]{"现在时刻"});
        }
        result.add(dateConverter.getTimeOption(instance.hasBanPlayFile(), instance.hasErsiFile(), instance.hasFenFile()));
        // The three options follow the same six orders as the date fields: sort 0 is lunar, week,
        // solar; 1 is lunar, solar, week; 2 is solar, week, lunar; 3 is solar, lunar, week; 4 is
        // week, solar, lunar; 5 is week, lunar, solar.
        if (sort == 0) {
            if (nongli) {
                result.add(dateConverter.getLunarOption());
            }
            if (xingqi) {
                result.add(dateConverter.getWeekOption());
            }
            if (yangli) {
                result.add(dateConverter.getSolarOption());
            }
        } else if (sort == 1) {
            if (nongli) {
                result.add(dateConverter.getLunarOption());
            }
            if (yangli) {
                result.add(dateConverter.getSolarOption());
            }
            if (xingqi) {
                result.add(dateConverter.getWeekOption());
            }
        } else if (sort == 2) {
            if (yangli) {
                result.add(dateConverter.getSolarOption());
            }
            if (xingqi) {
                result.add(dateConverter.getWeekOption());
            }
            if (nongli) {
                result.add(dateConverter.getLunarOption());
            }
        } else if (sort == 3) {
            if (yangli) {
                result.add(dateConverter.getSolarOption());
            }
            if (nongli) {
                result.add(dateConverter.getLunarOption());
            }
            if (xingqi) {
                result.add(dateConverter.getWeekOption());
            }
        } else if (sort == 4) {
            if (xingqi) {
                result.add(dateConverter.getWeekOption());
            }
            if (yangli) {
                result.add(dateConverter.getSolarOption());
            }
            if (nongli) {
                result.add(dateConverter.getLunarOption());
            }
        } else if (sort == 5) {
            if (xingqi) {
                result.add(dateConverter.getWeekOption());
            }
            if (nongli) {
                result.add(dateConverter.getLunarOption());
            }
            if (yangli) {
                result.add(dateConverter.getSolarOption());
            }
        } else {
            if (nongli) {
                result.add(dateConverter.getLunarOption());
            }
            if (xingqi) {
                result.add(dateConverter.getWeekOption());
            }
            if (yangli) {
                result.add(dateConverter.getSolarOption());
            }
        }
        if (jieqi) {
            result.add(jieqi1);
            result.add(jieqi2);
        }
        return result.toArray(new String[0][]);
    }

    public static File getWaifangFile() {
        return new File(AdHelper.getAppDir() + "waifang.opt");
    }

    public static File getErjiFile() {
        return new File(AdHelper.getAppDir() + "erji.opt");
    }

    public static String computeNextLabel(int hour, int minute, int second, int amPm, boolean monday,
                                          boolean tuesday, boolean wednesday, boolean thursday, boolean friday,
                                          boolean saturday, boolean sunday, boolean everyDay, boolean monthly,
                                          boolean yearly, int count, int minuteStep, int secondStep, String month,
                                          String day, int skip) {
        // Same as computeNextLabelAt, with a fresh calendar, so the caller gets only the text.
        return computeNextLabelAt(hour, minute, second, amPm, monday, tuesday, wednesday, thursday, friday, saturday,
                sunday, everyDay, monthly, yearly, count, minuteStep, secondStep, month, day, skip,
                new GregorianCalendar());
    }

    /**
     * A blank label deletes the day's file, so readCustomNLabel returns "" again.
     */
    public static void saveCustomNLabel(String customLabel, Date date) {
        File file = new File(AdHelper.getAppDir() + "customnlabel/" + dayFormat.format(date));
        file.getParentFile().mkdir();
        if (customLabel.trim().isEmpty()) {
            file.delete();
        } else {
            writeText(customLabel, file);
        }
    }

    /**
     * Finds the next firing of an alarm given by its fields and returns formatCountdown's text for
     * it, or "" when none is found. calendar receives the chosen time, or the current time when
     * nothing matched. Monthly and yearly results get a suffix with the lunar date and weekday.
     * The search starts today at the given time, keeping the current milliseconds.
     */
    public static String computeNextLabelAt(int hour, int minute, int second, int amPm, boolean monday,
                                            boolean tuesday, boolean wednesday, boolean thursday, boolean friday,
                                            boolean saturday, boolean sunday, boolean everyDay, boolean monthly,
                                            boolean yearly, int count, int minuteStep, int secondStep, String month,
                                            String day, int skip, GregorianCalendar calendar) {
        GregorianCalendar start = new GregorianCalendar();
        start.setTime(new Date());
        // Converts 12-hour input: amPm 1 adds 12, then 12 becomes 0 and 24 becomes 12. So 12 with
        // amPm 0 is midnight, 12 with amPm 1 is noon, and 3 with amPm 1 is 15.
        if (amPm == 1) {
            hour += 12;
        }
        if (hour == 12) {
            hour = 0;
        }
        start.set(Calendar.HOUR_OF_DAY, hour == 24 ? 12 : hour);
        start.set(Calendar.MINUTE, minute);
        start.set(Calendar.SECOND, second);
        Set<Integer> days = new HashSet<>();
        if (monday) {
            days.add(Calendar.MONDAY);
        }
        if (tuesday) {
            days.add(Calendar.TUESDAY);
        }
        if (wednesday) {
            days.add(Calendar.WEDNESDAY);
        }
        if (thursday) {
            days.add(Calendar.THURSDAY);
        }
        if (friday) {
            days.add(Calendar.FRIDAY);
        }
        if (saturday) {
            days.add(Calendar.SATURDAY);
        }
        if (sunday) {
            days.add(Calendar.SUNDAY);
        }
        // everyDay overrides the single-day switches and selects all seven days.
        if (everyDay) {
            days.clear();
            days.add(Calendar.MONDAY);
            days.add(Calendar.TUESDAY);
            days.add(Calendar.WEDNESDAY);
            days.add(Calendar.THURSDAY);
            days.add(Calendar.FRIDAY);
            days.add(Calendar.SATURDAY);
            days.add(Calendar.SUNDAY);
        }
        // This calendar stays at the current time, and it is what reaches calendar when no firing
        // qualifies.
        GregorianCalendar found = new GregorianCalendar();
        String result = "";
        GregorianCalendar target;
        if (monthly) {
            target = new GregorianCalendar();
            target.setTime(start.getTime());
            // A day with F is a 1-based index into the list that CalendarUtils.getDaysInMonth
            // returns for this month, clamped to the last entry; without F, the number is the day
            // of the month. For example, F9 with a six-entry list picks the sixth entry.
            if (day.contains("F")) {
                List<Integer> monthDays = CalendarUtils.getDaysInMonth(target.get(Calendar.YEAR),
                        target.get(Calendar.MONTH) + 1);
                int index = Integer.valueOf(day.replace("F", "")) - 1;
                target.set(Calendar.DAY_OF_MONTH, monthDays.get(index >= monthDays.size() ? monthDays.size() - 1 : index));
            } else {
                target.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day.replace("F", "")));
            }
            Date firstDate = target.getTime();
            boolean hit = false;
            // Tries count firings spaced minuteStep minutes and secondStep seconds apart and stops
            // at the first one still in the future.
            for (int i = 0; i < count; i++) {
                result = formatCountdown(target.getTime());
                if (result != null) {
                    found = target;
                    hit = true;
                    break;
                }
                target.add(Calendar.MINUTE, minuteStep);
                target.add(Calendar.SECOND, secondStep);
            }
            if (!hit) {
                result = "";
            }
            // When this month's series has nothing left and its first firing has passed, only the
            // first firing of next month is tried; its repeats are not checked.
            if (hit || firstDate.getTime() > new Date().getTime()) {
                target = found;
            } else {
                // no time left this month: try the same day next month
                target.setTime(firstDate);
                // Without F, the day of month carried over from firstDate is kept; with F, the
                // index is looked up again in the new month's list.
                target.add(Calendar.MONTH, 1);
                if (day.contains("F")) {
                    List<Integer> monthDays = CalendarUtils.getDaysInMonth(target.get(Calendar.YEAR),
                            target.get(Calendar.MONTH) + 1);
                    int index = Integer.valueOf(day.replace("F", "")) - 1;
                    target.set(Calendar.DAY_OF_MONTH, monthDays.get(index >= monthDays.size() ? monthDays.size() - 1 : index));
                }
                String text = formatCountdown(target.getTime());
                if (text == null) {
                    target = found;
                } else {
                    result = text;
                }
            }
        } else if (yearly) {
            target = new GregorianCalendar();
            target.setTime(start.getTime());
            // month is 1-based; any F in day is stripped, and the number is used directly as the
            // day of month.
            target.set(Calendar.MONTH, Integer.valueOf(month) - 1);
            target.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day.replace("F", "")));
            Date firstDate = target.getTime();
            boolean hit = false;
            for (int i = 0; i < count; i++) {
                String text = formatCountdown(target.getTime());
                if (text != null) {
                    result = text;
                    found = target;
                    hit = true;
                    break;
                }
                target.add(Calendar.MINUTE, minuteStep);
                target.add(Calendar.SECOND, secondStep);
            }
            // Mirrors the monthly case: with nothing left this year and the first firing passed,
            // the same date next year is tried once.
            if (!hit && firstDate.getTime() <= new Date().getTime()) {
                // already passed this year: try the same date next year
                target.setTime(firstDate);
                target.add(Calendar.YEAR, 1);
                String text = formatCountdown(target.getTime());
                if (text != null) {
                    result = text;
                } else {
                    target = found;
                }
            } else {
                target = found;
            }
        } else {
            // Weekly search over up to (skip + 1) * 8 days from today. A day whose weekday is not
            // selected is dropped at its first firing, but later firings of a selected day keep
            // counting even after the steps cross midnight. Each future firing before the wanted
            // one uses up one skip. For example, with every day, count 1 and skip 1, and today's
            // time already past, tomorrow uses the skip and the day after is returned.
            int remaining = skip;
            boolean hit = false;
            for (int dayIndex = 0; dayIndex < (skip + 1) * 8; dayIndex++) {
                GregorianCalendar candidate = new GregorianCalendar();
                candidate.setTime(start.getTime());
                candidate.add(Calendar.HOUR_OF_DAY, dayIndex * 24);
                for (int n = 0; n < count; n++) {
                    int dayOfWeek = candidate.get(Calendar.DAY_OF_WEEK);
                    if (!days.contains(dayOfWeek) && n == 0) {
                        break;
                    }
                    if (days.contains(dayOfWeek) || n != 0) {
                        String text = formatCountdown(candidate.getTime());
                        if (text != null) {
                            if (remaining == 0) {
                                result = text;
                                found = candidate;
                                hit = true;
                                break;
                            }
                            remaining--;
                        }
                    }
                    candidate.add(Calendar.MINUTE, minuteStep);
                    candidate.add(Calendar.SECOND, secondStep);
                }
                if (hit) {
                    break;
                }
            }
            target = found;
        }
        // The suffix is added only for monthly and yearly results that found a time: lunar option
        // entries 0 to 2 and the weekday name, in parentheses.
        if ((monthly || yearly) && !result.isEmpty()) {
            int dayOfWeek = target.get(Calendar.DAY_OF_WEEK);
            String[] lunar = new DateConverter(target).getLunarOption();
            String suffix = "(" + lunar[0] + lunar[1] + lunar[2] + " " + weekdayNames.get(dayOfWeek) + ")";
            result = result + suffix;
        }
        calendar.setTime(target.getTime());
        return result;
    }

    public static String getZhengdianPath() {
        return AdHelper.getAppDir() + "zhengdian.opt";
    }

    /**
     * A blank label deletes the day's file, the counterpart of saveCustomNLabel for the
     * customylabel directory.
     */
    public static void saveCustomYLabel(String customLabel, Date date) {
        File file = new File(AdHelper.getAppDir() + "customylabel/" + dayFormat.format(date));
        file.getParentFile().mkdir();
        if (customLabel.trim().isEmpty()) {
            file.delete();
        } else {
            writeText(customLabel, file);
        }
    }

    public static String getAnyVolumePath() {
        return AdHelper.getAppDir() + "anyinliang.opt";
    }

    /**
     * Same search as computeNextLabel, with secondStep fixed at 0.
     */
    public static String computeNextLabelQuick(int hour, int minute, int second, int amPm, boolean monday,
                                               boolean tuesday, boolean wednesday, boolean thursday, boolean friday,
                                               boolean saturday, boolean sunday, boolean everyDay, boolean monthly,
                                               boolean yearly, int count, int minuteStep, String month, String day,
                                               int skip) {
        return computeNextLabelAt(hour, minute, second, amPm, monday, tuesday, wednesday, thursday, friday, saturday,
                sunday, everyDay, monthly, yearly, count, minuteStep, 0, month, day, skip, new GregorianCalendar());
    }

    /**
     * Replaces the whole file with text, without a trailing newline. Parent directories are not
     * created, so callers that need them call mkdir first; errors are ignored.
     */
    public static void writeText(String text, File file) {
        try {
            file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(text);
            bw.close();
        } catch (IOException e) {
        }
    }

    /**
     * Like computeNextLabelQuick, but the chosen time is written into the caller's calendar.
     */
    public static String computeNextLabelWithCalendar(int hour, int minute, int second, int amPm, boolean monday,
                                                      boolean tuesday, boolean wednesday, boolean thursday,
                                                      boolean friday, boolean saturday, boolean sunday,
                                                      boolean everyDay, boolean monthly, boolean yearly, int count,
                                                      int minuteStep, String month, String day, int skip,
                                                      GregorianCalendar calendar) {
        return computeNextLabelAt(hour, minute, second, amPm, monday, tuesday, wednesday, thursday, friday, saturday,
                sunday, everyDay, monthly, yearly, count, minuteStep, 0, month, day, skip, calendar);
    }

    /**
     * Overwrites the file, ending every line with the platform line separator; readAllLines reads
     * it back line by line.
     */
    public static void writeLines(String[] lines, File file) {
        try {
            file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            for (String line : lines) {
                bw.write(line);
                bw.newLine();
            }
            bw.close();
        } catch (IOException e) {
        }
    }

    public static String getCAutoVolumePath() {
        return AdHelper.getAppDir() + "cautoliang.opt";
    }

    /**
     * Keeps only the text pair; secondStep is 0 and the chosen time is discarded.
     */
    public static String[] computeNextLabels(List<Date> dates, int minuteStep, int count) {
        return computeNextLabelsAt(dates, minuteStep, 0, count);
    }

    public static String getZhengnumPath() {
        return AdHelper.getAppDir() + "zhengnum.opt";
    }

    public static String getCloseDir() {
        return AdHelper.getAppDir() + "close/";
    }

    public static String[] computeNextLabelsAt(List<Date> dates, int minuteStep, int secondStep, int count) {
        return computeLabelsFromDates(dates, minuteStep, secondStep, count, new GregorianCalendar());
    }

    /**
     * Writes entries 0 to 4 as a 0/1 string, the format readFlags reads back. With fewer than five
     * entries the exception is caught and nothing is written; extra entries are not saved.
     */
    private void writeFlags(Boolean[] newValue, String path) {
        try {
            String flags = "";
            flags += newValue[0] ? "1" : "0";
            flags += newValue[1] ? "1" : "0";
            flags += newValue[2] ? "1" : "0";
            flags += newValue[3] ? "1" : "0";
            flags += newValue[4] ? "1" : "0";
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(path))));
            bw.write(flags);
            bw.close();
        } catch (Exception e) {

        }
    }

    /**
     * Reads up to eleven lines of an open alarm file. A missing first line becomes "1", the next
     * eight become "", and the last two become "0"; a file that cannot be opened gives "1"
     * followed by ten empty strings. From how playCustomAlarm and reloadSchedules use them, entry
     * 0 is a vibrate digit plus remark, 1 music, 2 volume, 3 a limited-alarm marker, 5 the
     * custom-music switch, 6 to 8 custom music, 9 the second, and 10 the second step.
     */
    public static String[] readAlarmConfig(String path) {
        BufferedReader br = null;
        List<String> result = new ArrayList<>();
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("1");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("0");
            }
            line = br.readLine();
            if (line != null) {
                result.add(line);
            } else {
                result.add("0");
            }
        } catch (Exception e) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
        }
        if (result.isEmpty()) {
            result.add("1");
        }
        int length = result.size();
        for (int i = 0; i < 11 - length; i++) {
            result.add("");
        }
        return result.toArray(new String[0]);
    }

    /**
     * Goes through dates in list order, trying count firings spaced by minuteStep and secondStep,
     * and returns at the first firing later than now. Entry 0 is its formatCountdown text, entry 1
     * is "(MM-dd weekday)", and calendar is set to it. The first list entry with a future firing
     * wins, so it is the earliest only when dates are ascending. With no future firing, both
     * strings stay "" and calendar is left as it was.
     */
    public static String[] computeLabelsFromDates(List<Date> dates, int minuteStep, int secondStep, int count,
                                                  GregorianCalendar calendar) {
        String[] result = new String[]{"", ""};
        Date now = new Date();
        for (Date date : dates) {
            GregorianCalendar candidate = new GregorianCalendar();
            candidate.setTime(date);
            for (int n = 0; n < count; n++) {
                Date firing = candidate.getTime();
                if (firing.getTime() > now.getTime()) {
                    int dayOfWeek = candidate.get(Calendar.DAY_OF_WEEK);
                    String weekday = weekdayNames.get(dayOfWeek);
                    result[1] = "(" + monthDayFormat.format(firing) + " " + weekday + ")";
                    result[0] = formatCountdown(firing);
                    calendar.setTime(firing);
                    return result;
                }
                candidate.add(Calendar.MINUTE, minuteStep);
                candidate.add(Calendar.SECOND, secondStep);
            }
        }
        return result;
    }

    public static String[] computeLabelsFromDatesWithCalendar(List<Date> dates, int minuteStep, int count,
                                                              GregorianCalendar calendar) {
        // Same as computeLabelsFromDates with secondStep 0.
        return computeLabelsFromDates(dates, minuteStep, 0, count, calendar);
    }

    public static String getZhuoColorPath() {
        return AdHelper.getAppDir() + "zhuocolor.opt";
    }

    public Boolean[] getZhuoPlaysFlags() {
        return zhuoPlaysFlags;
    }

    public void setShowCountdownList(boolean show) {
        // The marker file's presence means the countdown list is shown; hasShowCountdownList reads
        // it back.
        File file = new File(getShowCountdownListPath());
        if (!show) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    public String readZhengdianHz() {
        // Each of these read helpers returns "" when its file is absent, through readFirstLine.
        return readFirstLine(getZhengdianHzFile());
    }

    public Boolean[] getCustomFlags() {
        return customFlags;
    }

    public int getPlaySort() {
        return playSort;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public String readZhengdianQz() {
        return readFirstLine(getZhengdianQzFile());
    }

    public File getPlaySortFile() {
        return new File(AdHelper.getAppDir() + "playsort.opt");
    }

    public Boolean[] getZhuoShowsFlags() {
        return zhuoShowsFlags;
    }

    /**
     * Stored as plain text; readSuopingYinLiang returns it, or "" when the file is absent.
     */
    public void writeSuopingYinLiang(String yinliang) {
        try {
            File file = new File(getSuopingYinLiangPath());
            file.createNewFile();
            writeText(yinliang, file);
        } catch (Exception e) {
        }
    }

    public String readNaozhongBj() {
        return readFirstLine(getNaozhongBjFile());
    }

    public void setSuopingYaoEnabled(boolean enable) {
        // The marker file's presence means enabled; hasSuopingYao reads it.
        if (enable) {
            try {
                getSuopingYaoFile().createNewFile();
            } catch (IOException e) {
            }
        } else {
            getSuopingYaoFile().delete();
        }
    }

    public String readZhuoVolume() {
        try {
            return readFirstLine(new File(getZhuoVolumePath()));
        } catch (Exception e) {
            return "";
        }
    }

    public String readNaozhonghz() {
        return readFirstLine(getNaozhonghzFile());
    }

    public void setSuopingFlags(Boolean[] value) {
        suopingFlags = value;
        writeFlags(value, getSuopingPath());
    }

    public String readNaozhongqz() {
        return readFirstLine(getNaozhongqzFile());
    }

    /**
     * Updates memory and vol.opt; reloadSchedules reads the file back with readVolume on every
     * reload.
     */
    public void setVolume(int value) {
        volume = value;
        BufferedWriter bw = null;
        try {
            File file = new File(getVolumePath());
            file.getParentFile().mkdirs();
            file.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(String.valueOf(value));
        } catch (Exception e) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void setWaifangEnabled(boolean enabled) {
        // Memory and the waifang.opt marker are updated together; initData reads the marker at
        // startup.
        waifangEnabled = enabled;
        if (!enabled) {
            getWaifangFile().delete();
        } else {
            try {
                getWaifangFile().createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Runs only when AdHelper.isAdAllowed allows it. adSdkStarted limits TTAdSdk.init and start to
     * one call per process, even though checkAgreement can call this more than once. The start
     * callback only logs its result.
     */
    public void initAdSdk() {
        if (AdHelper.isAdAllowed(this)) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
            if (!adSdkStarted) {
                initHooks();
                TTAdSdk.init(this, buildAdConfig(this));
                TTAdSdk.start(new TTAdSdk.Callback() {
                    @Override
                    public void fail(int code, String msg) {
                        Log.i("tts", "fail:  code = " + code + " msg = " + msg);
                    }

                    @Override
                    public void success() {
                        Log.i("tts", "success: " + TTAdSdk.isInitSuccess());
                    }
                });
                try {
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    appInfo.metaData.getString("UMENG_CHANNEL");
                    appInfo.metaData.getString("UMENG_APPKEY");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adSdkStarted = true;
            }
        }
    }

    /**
     * Builds the multi-row options and hands them to playWith with the stored yuyin type. Unlike
     * startPlayback, it applies no jingyin check and does not check whether playback is busy.
     */
    public void launchPlay(Context context, int type, boolean nongli, boolean xingqi, boolean yangli, boolean jieqi,
                           boolean otherLabel, boolean vibrate, int num, int vol, String file, String bjMusic,
                           String qzMusic, String hzMusic, ScreenStateMonitor screenStateMonitor) {
        playWith(context, type, buildRiliOptions(false, nongli, xingqi, yangli, jieqi, otherLabel), vibrate, num, vol,
                file, bjMusic, qzMusic, hzMusic, getYuyinType(), screenStateMonitor);
    }

    public void setXianzaiShikeMissing(boolean missing) {
        // The flag is inverted: missing true deletes xianzaishike.opt, which makes
        // buildRiliOptions add its 现在时刻 row.
        if (!missing) {
            try {
                getXianzaiShikeFile().createNewFile();
            } catch (IOException e) {
            }
        } else {
            getXianzaiShikeFile().delete();
        }
    }

    /**
     * Returns the first entry that listFiles gives for daojiopen, or null. scheduleCountdown
     * clears that directory before adding its one file.
     */
    public File findFirstCountdownFile() {
        File[] files = new File(getCountdownOpenDir()).listFiles();
        if (files != null && files.length > 0) {
            return files[0];
        }
        return null;
    }

    public synchronized void reloadSchedules(boolean renew) {
        // The short form also reschedules once the maps are rebuilt.
        reloadSchedules(renew, true);
    }

    /**
     * This is the shared path for alarm playback. Types used in this class: 1 yaoyao, 2 zhengdian,
     * 3 custom, 4 countdown, 5 rili, 6 suoping, 7 zhuodian, 8 naozhong. playBlocked drops every
     * request, and the next alarm is still scheduled.
     */
    public void startPlayback(Context context, int type, boolean nongli, boolean xingqi, boolean yangli,
                              boolean jieqi, boolean otherLabel, boolean vibrate, String remark, int num, int vol,
                              String file, String bjMusic, String qzMusic, String hzMusic, boolean openScreen) {
        if (playBlocked) {
            refreshAlarmAfterFiring();
            return;
        }
        // The play thread is created on first use, and the 100 ms pause gives it time to start
        // before isRunning is asked.
        if (playThread == null) {
            (playThread = new VoicePlayThread()).start();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        boolean blocked = false;
        // Jingyin applies only when ying is 1 and to types other than 0, 4 and 5, so countdown and
        // rili alarms are never blocked here. Mode 1 blocks always, mode 2 until jingyinUntil, and
        // mode 3 inside alarmWindow; any other mode blocks nothing.
        if (jingyinYing == 1 && type != 0 && type != 4 && type != 5) {
            int mode = instance.getJingyinMode();
            if (mode != 1) {
                if (mode == 2) {
                    if (System.currentTimeMillis() <= instance.getJingyinUntil()) {
                        blocked = true;
                    }
                } else if (mode == 3) {
                    long[] window = instance.getAlarmWindow();
                    long current = System.currentTimeMillis();
                    if (current <= window[1] && current >= window[0]) {
                        blocked = true;
                    }
                }
            } else {
                blocked = true;
            }
        }
        if (blocked) {
            appendLog("限");
            instance.refreshAlarmAfterFiring();
            return;
        }
        // While the thread is busy, a new request is dropped here without rescheduling.
        if (!playThread.isRunning()) {
            final ScreenStateMonitor monitor = new ScreenStateMonitor(this);
            // With openScreen, a trigger does not stop playback; without it, a trigger stops the
            // play thread. The callback is installed only when powerStopEnabled is set.
            monitor.stopOnTrigger = !openScreen;
            if (getPowerStopEnabled()) {
                monitor.setCallback(new ScreenStateMonitor.Callback() {
                    @Override
                    public void onTriggered() {
                        if (monitor.stopOnTrigger) {
                            stopPlayThread();
                        }
                    }

                    @Override
                    public void onStopRequested() {
                        stopPlayThread();
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
            }
            // Playback starts with the Application as context before OpenActivity is launched;
            // attachActivity later hands the activity to the play thread.
            if (openScreen) {
                openIntent = new Intent(context, OpenActivity.class);
                if (file != null) {
                    openIntent.putExtra("file", file);
                }
                if (bjMusic != null) {
                    openIntent.putExtra("bjmusic", bjMusic);
                }
                if (qzMusic != null) {
                    openIntent.putExtra("qzmusic", qzMusic);
                }
                if (hzMusic != null) {
                    openIntent.putExtra("hzmusic", hzMusic);
                }
                openIntent.putExtra("vol", vol);
                openIntent.putExtra("type", type);
                openIntent.putExtra("beizhu", remark);
                openIntent.putExtra("nongli", nongli);
                openIntent.putExtra("xingqi", xingqi);
                openIntent.putExtra("yangli", yangli);
                openIntent.putExtra("jieqi", jieqi);
                openIntent.putExtra("zhenyue", otherLabel);
                openIntent.putExtra("zhendong", vibrate);
                openIntent.putExtra("customnum", num);
                openIntent.putExtra("scrennon", true);
                openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startFromIntent(openIntent, monitor);
                context.startActivity(openIntent);
            } else {
                launchPlay(this, type, nongli, xingqi, yangli, jieqi, otherLabel, vibrate, num, vol, file, bjMusic,
                        qzMusic, hzMusic, monitor);
            }
        }
    }

    /**
     * Persists the setting as a marker file and tells AtTimePlayService through the xiaoqiang
     * extra, "1" or "0".
     */
    public void setXiaoqiangEnabled(boolean enabled) {
        xiaoqiangEnabled = enabled;
        String path = getXiaoqiangPath();
        if (path != null) {
            try {
                File xiaoqiangFile = new File(path);
                if (xiaoqiangEnabled) {
                    xiaoqiangFile.getParentFile().mkdirs();
                    xiaoqiangFile.createNewFile();
                } else {
                    xiaoqiangFile.delete();
                }
            } catch (Exception e) {
            }
        }
        Intent intent = new Intent(this, AtTimePlayService.class);
        intent.putExtra("xiaoqiang", xiaoqiangEnabled ? "1" : "0");
        startService(intent);
    }

    public Point getPoint() {
        return point;
    }

    /**
     * Rebuilds only on the first call, while weekTimes is still null, or when renew is set;
     * otherwise nothing happens. New maps are filled locally and then copied into the live maps
     * under each map's lock, so scheduleNextAlarm never iterates a half-built map. Settings and
     * flag arrays are reloaded in the same pass, and refreshAlarm runs at the end when updateAlarm
     * is set.
     */
    public synchronized void reloadSchedules(boolean renew, boolean updateAlarm) {
        if (weekTimes == null || renew) {
            // Drops repeat counters whose alarm file has been removed or moved to close.
            synchronized (repeatCounts) {
                for (String path : repeatCounts.keySet().toArray(new String[0])) {
                    if (!new File(path).exists()) {
                        repeatCounts.remove(path);
                    }
                }
            }
            if (weekTimes == null) {
                weekTimes = new TreeMap<>();
            }
            TreeMap<Long, String> weekMap = new TreeMap<>();
            TreeMap<Long, String> holidayMap = new TreeMap<>();
            TreeMap<Long, String> zhengdianMap = new TreeMap<>();
            TreeMap<Long, String> riliMap = new TreeMap<>();
            // Layout is rili/yyyy-MM-dd/time-file. loadMyRiliSetting entries 0 to 2 are hour,
            // minute and second, 7 the step in minutes, and 8 the number of firings. A file whose
            // values fail to parse is skipped on its own.
            File[] dateDirs = new File(getCalendarDir()).listFiles();
            if (dateDirs != null) {
                SimpleDateFormat dirDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                for (File dateDir : dateDirs) {
                    if (dateDir.isDirectory()) {
                        File[] timeFiles = dateDir.listFiles();
                        if (timeFiles != null) {
                            for (File timeFile : timeFiles) {
                                GregorianCalendar calendar;
                                List<String> config;
                                int hour;
                                try {
                                    calendar = new GregorianCalendar();
                                    calendar.setTime(dirDateFormat.parse(dateDir.getName()));
                                    config = AddRiliTimeActivity.loadMyRiliSetting(dateDir.getName(), timeFile.getName());
                                    hour = Integer.valueOf(config.get(0));
                                } catch (Exception e) {
                                    continue;
                                }
                                int minute;
                                try {
                                    minute = Integer.valueOf(config.get(1));
                                } catch (Exception e) {
                                    continue;
                                }
                                int second;
                                try {
                                    second = Integer.valueOf(config.get(2));
                                } catch (Exception e) {
                                    continue;
                                }
                                try {
                                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                                    calendar.set(Calendar.MINUTE, minute);
                                    calendar.set(Calendar.SECOND, second);
                                    calendar.set(Calendar.MILLISECOND, 0);
                                    int intervalMinutes = Integer.valueOf(config.get(7));
                                    int repeat = Integer.valueOf(config.get(8));
                                    // Only future firings are stored. For example, 08:00:00 with
                                    // step 5 and count 3 gives 08:00, 08:05 and 08:10 of that day.
                                    for (int num = 0; num < repeat; num++) {
                                        if (calendar.getTime().getTime() > System.currentTimeMillis()) {
                                            riliMap.put(calendar.getTime().getTime(), timeFile.getAbsolutePath());
                                        }
                                        calendar.add(Calendar.MINUTE, intervalMinutes);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
            // Open alarm names split on "-" into 3 or 6 parts: rule, hour, minute, and for 6 parts
            // also minute step, repeat count and the play count read by playCustomAlarm. Other
            // names are ignored. The second and second step come from config entries 9 and 10.
            File[] openFiles = new File(getOpenDir()).listFiles();
            if (openFiles != null) {
                for (File openFile : openFiles) {
                    String[] config = readAlarmConfig(openFile.getAbsolutePath());
                    String secondText = "0";
                    if (config.length >= 10) {
                        secondText = config[9];
                    }
                    int second = 0;
                    try {
                        second = Integer.valueOf(secondText);
                    } catch (Exception e) {
                    }
                    String secondStepText = "0";
                    if (config.length >= 11) {
                        secondStepText = config[10];
                    }
                    int secondStep = 0;
                    try {
                        secondStep = Integer.valueOf(secondStepText);
                    } catch (Exception e) {
                    }
                    String[] parts = openFile.getName().split("-");
                    if (parts.length == 3 || parts.length == 6) {
                        int minuteStep;
                        int repeat;
                        if (parts.length == 6) {
                            minuteStep = Integer.valueOf(parts[3]);
                            repeat = Integer.valueOf(parts[4]);
                        } else {
                            minuteStep = 0;
                            repeat = 1;
                        }
                        // A rule with H produces absolute times in holidayMap; any other rule is a
                        // seven-character weekday mask.
                        if (parts[0].contains("H")) {
                            // With Y the rule is month Y day. An N-prefixed month goes through
                            // CalendarUtils.getDatesByYearRule; a plain month is a fixed date.
                            if (parts[0].contains("Y")) {
                                String[] monthDay = parts[0].split("Y");
                                GregorianCalendar calendar = new GregorianCalendar();
                                for (int num = 0; num < repeat; num++) {
                                    calendar.setTime(new Date());
                                    if (monthDay[0].startsWith("N")) {
                                        for (Date time : CalendarUtils.getDatesByYearRule(calendar.get(Calendar.YEAR),
                                                Integer.valueOf(monthDay[0].replace("N", "")),
                                                Integer.valueOf(monthDay[1].replace("H", "").replace("F", "")),
                                                Integer.valueOf(parts[1]), Integer.valueOf(parts[2]), second, false, false)) {
                                            GregorianCalendar shifted = new GregorianCalendar();
                                            shifted.setTime(time);
                                            shifted.add(Calendar.MINUTE, num * minuteStep);
                                            shifted.add(Calendar.SECOND, num * secondStep);
                                            holidayMap.put(shifted.getTime().getTime(), openFile.getAbsolutePath());
                                        }
                                    } else {
                                        calendar.set(Calendar.MONTH, Integer.valueOf(monthDay[0]) - 1);
                                        calendar.set(Calendar.DAY_OF_MONTH,
                                                Integer.valueOf(monthDay[1].replace("H", "").replace("F", "")));
                                        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(parts[1]));
                                        calendar.set(Calendar.MINUTE, Integer.valueOf(parts[2]));
                                        calendar.set(Calendar.SECOND, second);
                                        calendar.set(Calendar.MILLISECOND, 0);
                                        calendar.add(Calendar.MINUTE, num * minuteStep);
                                        calendar.add(Calendar.SECOND, num * secondStep);
                                        // A fixed date is stored for the previous year through
                                        // three years ahead, so a date already past this year
                                        // still has a future entry; past entries are filtered out
                                        // at scheduling time.
                                        for (int yearOffset = -1; yearOffset < 4; yearOffset++) {
                                            GregorianCalendar yearCalendar = (GregorianCalendar) calendar.clone();
                                            yearCalendar.add(Calendar.YEAR, yearOffset);
                                            holidayMap.put(yearCalendar.getTime().getTime(), openFile.getAbsolutePath());
                                        }
                                    }
                                }
                            } else {
                                // Without Y, an N rule goes to getDatesByYearRule with month -1,
                                // and any other rule to getDatesByRule. Whether the rule contains
                                // F is passed as the last argument in both cases.
                                GregorianCalendar calendar = new GregorianCalendar();
                                for (int num = 0; num < repeat; num++) {
                                    calendar.setTime(new Date());
                                    if (parts[0].replace("F", "").startsWith("N")) {
                                        for (Date time : CalendarUtils.getDatesByYearRule(calendar.get(Calendar.YEAR), -1,
                                                Integer.valueOf(parts[0].replace("N", "").replace("H", "").replace("F", "")),
                                                Integer.valueOf(parts[1]), Integer.valueOf(parts[2]), second, false,
                                                parts[0].contains("F"))) {
                                            GregorianCalendar shifted = new GregorianCalendar();
                                            shifted.setTime(time);
                                            shifted.add(Calendar.MINUTE, num * minuteStep);
                                            shifted.add(Calendar.SECOND, num * secondStep);
                                            holidayMap.put(shifted.getTime().getTime(), openFile.getAbsolutePath());
                                        }
                                    } else {
                                        for (Date time : CalendarUtils.getDatesByRule(-1,
                                                Integer.valueOf(parts[0].replace("N", "").replace("H", "").replace("F", "")),
                                                Integer.valueOf(parts[1]), Integer.valueOf(parts[2]), second,
                                                parts[0].contains("F"))) {
                                            GregorianCalendar shifted = new GregorianCalendar();
                                            shifted.setTime(time);
                                            shifted.add(Calendar.MINUTE, num * minuteStep);
                                            shifted.add(Calendar.SECOND, num * secondStep);
                                            holidayMap.put(shifted.getTime().getTime(), openFile.getAbsolutePath());
                                        }
                                    }
                                }
                            }
                        } else {
                            // Mask positions 0 to 5 map to Monday to Saturday (DAY_OF_WEEK i + 2),
                            // and position 6 maps to Sunday. For example, 1111100 at 06:05:00
                            // gives the Monday key (1 * 1440 + 365) * 60 = 108300. Steps are added
                            // before the key is read, so a firing that crosses midnight gets the
                            // next day's key.
                            for (int i = 0; i < parts[0].length(); i++) {
                                if (parts[0].substring(i, i + 1).equals("1")) {
                                    GregorianCalendar calendar = new GregorianCalendar();
                                    for (int num = 0; num < repeat; num++) {
                                        calendar.setTime(new Date());
                                        if (i == 6) {
                                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                        } else {
                                            calendar.set(Calendar.DAY_OF_WEEK, i + 2);
                                        }
                                        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(parts[1]));
                                        calendar.set(Calendar.MINUTE, Integer.valueOf(parts[2]));
                                        calendar.set(Calendar.SECOND, second);
                                        calendar.add(Calendar.MINUTE, num * minuteStep);
                                        calendar.add(Calendar.SECOND, num * secondStep);
                                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                                        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                                        int minuteOfHour = calendar.get(Calendar.MINUTE);
                                        int secondOfMinute = calendar.get(Calendar.SECOND);
                                        int weekDay = dayOfWeek - 1;
                                        if (weekDay == 0) {
                                            weekDay = 7;
                                        }
                                        // key: seconds since the start of the week (Monday = day 1)
                                        weekMap.put((long) ((weekDay * 24 * 60 + hourOfDay * 60 + minuteOfHour) * 60 + secondOfMinute),
                                                openFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Settings are reloaded too. For powerstop, needyaoyao, needsavep, the four autoliang
            // files, needzhengdian and needzhuodian, the marker's presence means off; for
            // needsuoping, needdyplay, xiaoqiang and needzhengdianzd, it means on.
            zhengdianNum = readZhengdianNum();
            dianyuanNum = readDianyuanNum();
            zhuoColor = readZhuoColor();
            volume = readVolume();
            powerStopEnabled = !new File(getPowerStopPath()).exists();
            yaoyaoEnabled = !new File(getNeedYaoyaoPath()).exists();
            suopingEnabled = new File(getNeedSuopingPath()).exists();
            dianyuanEnabled = new File(getNeedDianyuanPlayPath()).exists();
            savePowerEnabled = !new File(getNeedSavePath()).exists();
            xiaoqiangEnabled = new File(getXiaoqiangPath()).exists();
            yaoAutoVolume = !new File(getYaoAutoVolumePath()).exists();
            zAutoVolume = !new File(getZAutoVolumePath()).exists();
            cAutoVolume = !new File(getCAutoVolumePath()).exists();
            riliAutoVolume = !new File(getRiliAutoVolumePath()).exists();
            yaoyaoSen = readYaoyaoSen();
            dianyuanSen = readDianyuanSen();
            yuyinType = readYuyinType();
            zhengdianEnabled = !new File(getNeedZhengdianPath()).exists();
            zhengdianZdEnabled = new File(getNeedZhengdianZdPath()).exists();
            zhuodianEnabled = !new File(getNeedZhuodianPath()).exists();
            loadZhengdianWeekdays();
            File[] zhengdianFiles = new File(getZhengdianDir()).listFiles();
            if (zhengdianFiles != null) {
                for (File file : zhengdianFiles) {
                    int minuteOfDay;
                    try {
                        // For example, a file named 8 gives minute 480, and 108 gives 510, which
                        // is 8:30.
                        int hour = Integer.valueOf(file.getName());
                        // names of 100 and above mean half past (value - 100)
                        if (hour >= 100) {
                            hour = hour - 100;
                            minuteOfDay = hour * 60 + 30;
                        } else {
                            minuteOfDay = hour * 60;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    try {
                        // Each enabled weekday adds the key (minuteOfDay + day * 1440) * 60 for
                        // day 1 to 7, matching the weekly seconds-of-week keys. For example, file
                        // 8 on day 1 gives (480 + 1440) * 60 = 115200.
                        if (zhengdianDay1) {
                            zhengdianMap.put((minuteOfDay + 1440) * 60L, file.getAbsolutePath());
                        }
                        if (zhengdianDay2) {
                            zhengdianMap.put((minuteOfDay + 2880) * 60L, file.getAbsolutePath());
                        }
                        if (zhengdianDay3) {
                            zhengdianMap.put((minuteOfDay + 4320) * 60L, file.getAbsolutePath());
                        }
                        if (zhengdianDay4) {
                            zhengdianMap.put((minuteOfDay + 5760) * 60L, file.getAbsolutePath());
                        }
                        if (zhengdianDay5) {
                            zhengdianMap.put((minuteOfDay + 7200) * 60L, file.getAbsolutePath());
                        }
                        if (zhengdianDay6) {
                            zhengdianMap.put((minuteOfDay + 8640) * 60L, file.getAbsolutePath());
                        }
                        if (zhengdianDay7) {
                            zhengdianMap.put((minuteOfDay + 10080) * 60L, file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                    }
                }
            }
            synchronized (weekTimes) {
                weekTimes.clear();
                weekTimes.putAll(weekMap);
                // The first entry is repeated 604800 seconds later, so a search after the week's
                // last entry still finds next week's first. For example, with only Monday 08:00
                // (115200), a Sunday evening search matches 720000.
                if (!weekMap.isEmpty()) {
                    Map.Entry<Long, String> firstEntry = weekMap.firstEntry();
                    weekTimes.put(firstEntry.getKey() + 604800L, firstEntry.getValue());
                }
            }
            synchronized (holidayTimes) {
                holidayTimes.clear();
                holidayTimes.putAll(holidayMap);
            }
            synchronized (riliTimes) {
                riliTimes.clear();
                riliTimes.putAll(riliMap);
            }
            synchronized (zhengdianTimes) {
                zhengdianTimes.clear();
                zhengdianTimes.putAll(zhengdianMap);
                if (!zhengdianMap.isEmpty()) {
                    Map.Entry<Long, String> firstEntry = zhengdianMap.firstEntry();
                    zhengdianTimes.put(firstEntry.getKey() + 604800L, firstEntry.getValue());
                }
            }
            // The flag arrays are reloaded from their files, replacing any values the setters put
            // in memory.
            zhengdianFlags = loadZhengdianFlags();
            yaoyaoFlags = loadYaoyaoFlags();
            suopingFlags = loadSuopingFlags();
            dianyuanFlags = loadDianyuanFlags();
            customFlags = loadCustomFlags();
            zhuoShowsFlags = loadZhuoShowsFlags();
            zhuoPlaysFlags = loadZhuoPlaysFlags();
            if (updateAlarm) {
                refreshAlarm();
            }
        }
    }

    /**
     * Creates the thread on first use and pauses 100 ms before calling configure. It applies no
     * jingyin or busy check itself.
     */
    public void playWith(Context context, int type, String[][] options, boolean vibrate, int num, int vol,
                         String file, String bjMusic, String qzMusic, String hzMusic, int yuyin,
                         ScreenStateMonitor screenStateMonitor) {
        if (playThread == null) {
            (playThread = new VoicePlayThread()).start();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        playThread.configure(type, context, options, vibrate, num, vol, yuyin, file, bjMusic, qzMusic, hzMusic,
                screenStateMonitor);
    }

    public void setYaoAutoVolume(boolean enabled) {
        // The yautoliang.opt marker's presence means off. getYaoAutoVolume is passed to
        // startPlayback as openScreen by playYaoyao.
        yaoAutoVolume = enabled;
        File yaoautoFile = new File(getYaoAutoVolumePath());
        if (enabled) {
            if (yaoautoFile.exists()) {
                yaoautoFile.delete();
            }
        } else {
            yaoautoFile.getParentFile().mkdirs();
            try {
                yaoautoFile.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    public int getDianyuanNum() {
        return dianyuanNum;
    }

    public Boolean[] getSuopingFlags() {
        return suopingFlags;
    }

    /**
     * Returns false only for a null file; every other path counts as handled.
     */
    public boolean playCustomAlarm(Context context, File file) {
        if (file != null) {
            // A pending skip count uses up this firing instead of playing, and the schedule moves
            // on.
            if (customCounts.get(file.getName()) != null) {
                decrementCustomCount(file.getName());
                refreshAlarmAfterFiring();
                return true;
            }
            Boolean[] flags = getCustomFlags();
            String[] nameParts = file.getName().split("-");
            // The play count is name part 5 for 6-part names, otherwise 3.
            int num = nameParts.length == 6 ? Integer.valueOf(nameParts[5]) : 3;
            String[] config = readAlarmConfig(file.getAbsolutePath());
            boolean vibrate = config[0].substring(0, 1).equals("1");
            String remark = config[0].substring(1);
            String label = getResources().getString(R.string.zidingyinaozhong) + "\n\n" + remark;
            String music = config[1];
            String vol = config[2];
            boolean customMusic = config[5].equals("1");
            String bjMusic = readNaozhongBj();
            String qzMusic = readNaozhongqz();
            String hzMusic = readNaozhonghz();
            if (customMusic) {
                bjMusic = config[6];
                qzMusic = config[7];
                hzMusic = config[8];
            }
            // The last argument, getCAutoVolume, is what startPlayback takes as openScreen. An
            // empty volume entry falls back to the global volume.
            startPlayback(context, 3, flags[0], flags[1], flags[2], flags[3], flags[4], vibrate, label, num,
                    vol.isEmpty() ? getVolume() : Integer.valueOf(vol), music, bjMusic, qzMusic, hzMusic,
                    getCAutoVolume());
            // Config entry 3 of "0" marks a limited alarm. Its counter starts from name part 4,
            // the same repeat count that reloadSchedules uses, and the file moves to close when
            // the counter reaches zero. For example, part 4 of 3 fires three times: it holds 2
            // after the first firing, 1 after the second, and then the file is copied to close and
            // deleted. A 3-part name has no count and closes on its first firing.
            if (config[3].equals("0")) {
                String path = file.getAbsolutePath();
                if (file.exists() && !repeatCounts.containsKey(path)) {
                    if (nameParts.length == 6) {
                        repeatCounts.put(path, Integer.valueOf(nameParts[4]));
                    }
                }
                Integer current = repeatCounts.get(path);
                Integer left = (current == null ? Integer.valueOf(1) : current) - 1;
                if (left > 0) {
                    repeatCounts.put(path, left);
                } else {
                    repeatCounts.remove(path);
                    File closed = new File(getCloseDir() + file.getName());
                    try {
                        AdHelper.copyFile(file, closed);
                        file.delete();
                        // Reloads the maps without rescheduling, so the closed file drops out of
                        // the weekly keys.
                        reloadSchedules(true, false);
                    } catch (Exception e) {
                    }
                }
            }
            return true;
        }
        return false;
    }

    public void setYaoyaoFlags(Boolean[] value) {
        yaoyaoFlags = value;
        writeFlags(value, getYaoyaoPath());
    }

    public String readSuopingYinLiang() {
        try {
            return readFirstLine(new File(getSuopingYinLiangPath()));
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isAlarmStreamEnabled() {
        return alarmStreamEnabled;
    }

    /**
     * Runs when a countdown fires. If the end time in 0-1 is not after the start time in 0-0, the
     * countdown is over: the tick stops, 0-0 is deleted, and clearCountdowns resets both files.
     * Otherwise the next firing is saved the given number of seconds later, which reschedules. In
     * both cases the active countdown's config is played as type 4.
     */
    public boolean playCountdown(Context context, int seconds) {
        long startTime = 0L;
        boolean finished = false;
        try {
            startTime = Long.valueOf(readAllLines(getCountdownStartFile())[0]);
            if (Long.valueOf(readFirstLine(getCountdownEndFile())) <= startTime) {
                finished = true;
            }
        } catch (Exception e) {
        }
        if (finished) {
            try {
                updateTickSound(true);
                getCountdownStartFile().delete();
            } catch (Exception e) {
            }
        }
        // The config is read before clearCountdowns deletes the files in daojiopen, so a finished
        // countdown still plays with its own settings.
        File defaultCountdown = findFirstCountdownFile();
        String[] countdownConfig = readCountdownConfig(
                (defaultCountdown == null ? getDefaultCountdownFile() : defaultCountdown).getAbsolutePath());
        if (finished) {
            clearCountdowns();
        } else {
            saveNextAlarm(new Date(startTime + seconds * 1000L), seconds);
        }
        boolean vibrate = countdownConfig[0].substring(0, 1).equals("1");
        String remark;
        if (countdownConfig.length > 1) {
            remark = countdownConfig[0].substring(1);
        } else {
            remark = "";
        }
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds. Minutes are printed
        // whenever hours are, and zero seconds are left out.
        int totalMinutes = seconds / 60;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        int secs = seconds % 60;
        String duration = "";
        if (hours != 0) {
            duration = hours + getResources().getString(R.string.xiaoshi);
        }
        if (minutes != 0 || hours != 0) {
            duration = duration + minutes + getResources().getString(R.string.fenzhong);
        }
        if (secs != 0) {
            duration = duration + secs + getResources().getString(R.string.miao);
        }
        String label = getResources().getString(R.string.daojishilabel) + "(" + duration + ")\n\n" + remark;
        String music = countdownConfig[1];
        String vol = countdownConfig[2];
        String num = countdownConfig[3];
        // Entry 5 of "1" opens the screen, and a config that stops before entry 5 opens it too.
        boolean openScreen = countdownConfig.length > 5 ? countdownConfig[5].equals("1") : true;
        startPlayback(context, 4, false, false, false, false, false, vibrate, label,
                num.isEmpty() ? 1 : Integer.valueOf(num), vol.isEmpty() ? getVolume() : Integer.valueOf(vol), music,
                "", "", "", openScreen);
        return true;
    }

    public void writeYaoyinLiang(String yinliang) {
        try {
            File file = new File(getYaoyinLiangPath());
            file.createNewFile();
            writeText(yinliang, file);
        } catch (Exception e) {
        }
    }

    public boolean hasBanPlayFile() {
        return getBanPlayFile().exists();
    }

    /**
     * Type 8 playback with the dianyuan flags, skipped while anything is playing; it goes through
     * launchPlay, so jingyin does not apply.
     */
    public void playNaozhong(Context context) {
        if (!isPlayerPlaying()) {
            Boolean[] flags = getDianyuanFlags();
            launchPlay(context, 8, flags[0], flags[1], flags[2], flags[3], flags[4], false, 1, getVolume(), null, null,
                    null, null, null);
        }
    }

    public void setYaoyaoSen(int value) {
        yaoyaoSen = value;
        BufferedWriter bw = null;
        try {
            File file = new File(getYaoyaoSenPath());
            file.getParentFile().mkdirs();
            file.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(String.valueOf(value));
        } catch (Exception e) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public Boolean[] getDianyuanFlags() {
        return dianyuanFlags;
    }

    public boolean getCAutoVolume() {
        return cAutoVolume;
    }

    /**
     * Uses loadMyRiliSetting entries 3 (vibrate), 4 (remark), 5 (music), 6 (volume) and 9 (play
     * count). Every date switch is on, and riliAutoVolume is passed as openScreen.
     */
    public void playRili(Context context, File file) {
        List<String> config = AddRiliTimeActivity.loadMyRiliSetting(file.getParentFile().getName(), file.getName());
        String vibrate = config.get(3);
        String remark = config.get(4);
        String label = remark.isEmpty() ? getResources().getString(R.string.addrili2)
                : getResources().getString(R.string.addrili2) + "\n\n" + remark;
        String music = config.get(5);
        String vol = config.get(6);
        String num = config.get(9);
        startPlayback(context, 5, true, true, true, true, true, vibrate.equals("1"), label,
                num.isEmpty() ? 1 : Integer.valueOf(num), vol.isEmpty() ? getVolume() : Integer.valueOf(vol),
                music, "", "", "", getRiliAutoVolume());
    }

    /**
     * The yusu.opt marker's presence means off, and isYusuEnabled reads it the same way.
     */
    public void setYusuEnabled(boolean enabled) {
        if (enabled) {
            getYusuFile().delete();
        } else {
            try {
                getYusuFile().createNewFile();
            } catch (IOException e) {
            }
        }
    }

    public int getDianyuanSen() {
        return dianyuanSen;
    }

    public File getSuopingYaoFile() {
        return new File(AdHelper.getAppDir() + "suopingyao.opt");
    }

    public boolean getJingyinEnabled() {
        return jingyinEnabled;
    }

    /**
     * Type 6 playback with the suoping flags, skipped while anything is playing; no jingyin check,
     * because it uses launchPlay.
     */
    public void playSuoping(Context context) {
        if (!isPlayerPlaying()) {
            Boolean[] flags = getSuopingFlags();
            launchPlay(context, 6, flags[0], flags[1], flags[2], flags[3], flags[4], false, 1, getVolume(), null, null,
                    null, null, null);
        }
    }

    public void setYuyinType(int value) {
        yuyinType = value;
        BufferedWriter bw = null;
        try {
            File file = new File(getYuyinPath());
            file.getParentFile().mkdirs();
            file.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(String.valueOf(value));
        } catch (Exception e) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public Integer getCustomCount(String name) {
        return customCounts.get(name);
    }

    /**
     * Plays only when yaoyao is enabled and nothing is playing. It always vibrates, and
     * yaoAutoVolume is passed as openScreen.
     */
    public void playYaoyao(Context context) {
        if (getYaoyaoEnabled() && !isPlayerPlaying()) {
            Boolean[] flags = getYaoyaoFlags();
            startPlayback(context, 1, flags[0], flags[1], flags[2], flags[3], flags[4], true,
                    getResources().getString(R.string.yaoyaobaoshi), 1, getVolume(), null, readYaoBj(), readYaoqz(),
                    readYaohz(), getYaoAutoVolume());
        }
    }

    public void setZAutoVolume(boolean enabled) {
        zAutoVolume = enabled;
        File zautoFile = new File(getZAutoVolumePath());
        if (enabled) {
            if (zautoFile.exists()) {
                zautoFile.delete();
            }
        } else {
            zautoFile.getParentFile().mkdirs();
            try {
                zautoFile.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    public File getErsiFile() {
        return new File(AdHelper.getAppDir() + "ersi.opt");
    }

    public boolean isErjiEnabled() {
        return erjiEnabled;
    }

    /**
     * The zdmusic file with the same name can hold a background audio line and a volume line. A
     * missing or unreadable file keeps a null background and the global volume, and
     * zhengdianZdEnabled decides vibration.
     */
    public void playZhengdianFile(Context context, String name) {
        if (getZhengdianEnabled()) {
            int vol = getVolume();
            String bgAudioFile = null;
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(
                        new File(getZdMusicDir() + name))));
                String line = br.readLine();
                try {
                    // A missing second line raises an exception that is caught, but the first
                    // line's value is kept.
                    if (!line.isEmpty()) {
                        bgAudioFile = line;
                    }
                    line = br.readLine();
                    if (!line.isEmpty()) {
                        vol = Integer.valueOf(line);
                    }
                } catch (Exception e) {
                } finally {
                    br.close();
                }
            } catch (Exception e) {
            }
            Boolean[] flags = getZhengdianFlags();
            int num = getZhengdianNum();
            startPlayback(context, 2, flags[0], flags[1], flags[2], flags[3], flags[4], zhengdianZdEnabled,
                    getResources().getString(R.string.zhengdianbaoshi), num, vol, bgAudioFile, readZhengdianBj(),
                    readZhengdianQz(), readZhengdianHz(), getZAutoVolume());
        }
    }

    /**
     * Saves a seven-character mask in which day 1 is the Monday key used by reloadSchedules. The
     * new days take effect at the next reloadSchedules with renew.
     */
    public void setZhengdianWeekdays(boolean day1, boolean day2, boolean day3, boolean day4, boolean day5,
                                     boolean day6, boolean day7) {
        zhengdianDay1 = day1;
        zhengdianDay2 = day2;
        zhengdianDay3 = day3;
        zhengdianDay4 = day4;
        zhengdianDay5 = day5;
        zhengdianDay6 = day6;
        zhengdianDay7 = day7;
        try {
            String flags = "";
            flags += zhengdianDay1 ? "1" : "0";
            flags += zhengdianDay2 ? "1" : "0";
            flags += zhengdianDay3 ? "1" : "0";
            flags += zhengdianDay4 ? "1" : "0";
            flags += zhengdianDay5 ? "1" : "0";
            flags += zhengdianDay6 ? "1" : "0";
            flags += zhengdianDay7 ? "1" : "0";
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getWeekdayFile())));
            bw.write(flags);
            bw.close();
        } catch (Exception e) {
        }
    }

    public File getFenFile() {
        return new File(AdHelper.getAppDir() + "fen.opt");
    }

    public long getJingyinUntil() {
        return jingyinUntil;
    }

    public boolean hasErsiFile() {
        return getErsiFile().exists();
    }

    /**
     * Type 7 playback. The monitor is created only when powerStopEnabled is set, and a trigger
     * from it always stops playback.
     */
    public void playZhuodian(Context context) {
        if (!isPlayerPlaying()) {
            ScreenStateMonitor monitor = null;
            if (getPowerStopEnabled()) {
                monitor = new ScreenStateMonitor(this);
                monitor.setCallback(new ScreenStateMonitor.Callback() {
                    @Override
                    public void onTriggered() {
                        stopPlayThread();
                    }

                    @Override
                    public void onStopRequested() {
                        stopPlayThread();
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
            }
            Boolean[] flags = getZhuoPlaysFlags();
            launchPlay(context, 7, flags[0], flags[1], flags[2], flags[3], flags[4], false, 1, getVolume(), null, null,
                    null, null, monitor);
        }
    }

    public void setZhengdianFlags(Boolean[] value) {
        zhengdianFlags = value;
        writeFlags(value, getZhengdianPath());
    }

    public File getJingyinTypeFile() {
        return new File(AdHelper.getAppDir() + "jingyintype.opt");
    }

    public int getVolume() {
        return volume;
    }

    public boolean hasFenFile() {
        return getFenFile().exists();
    }

    public void setZhuoColor(int value) {
        zhuoColor = value;
        BufferedWriter bw = null;
        try {
            File file = new File(getZhuoColorPath());
            file.getParentFile().mkdirs();
            file.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(String.valueOf(value));
        } catch (Exception e) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public File getJingyinPlayFile() {
        return new File(AdHelper.getAppDir() + "jingyinplay.opt");
    }

    /**
     * True while jingyinplay.opt is absent; setJingyinPlay(true) deletes that file.
     */
    public boolean isJingyinPlayMissing() {
        return !getJingyinPlayFile().exists();
    }

    public void setZhuoPlaysFlags(Boolean[] value) {
        zhuoPlaysFlags = value;
        writeFlags(value, getZhuoPlaysPath());
    }

    public int getJingyinMode() {
        return jingyinMode;
    }

    public File getXianzaiShikeFile() {
        return new File(AdHelper.getAppDir() + "xianzaishike.opt");
    }

    public boolean getMohuEnabled() {
        return mohuEnabled;
    }

    public void setZhuoShowsFlags(Boolean[] value) {
        zhuoShowsFlags = value;
        writeFlags(value, getZhuoShowsPath());
    }

    public File getNaozhongBjFile() {
        return new File(AdHelper.getAppDir() + "naozhongbj.opt");
    }

    public boolean getXiaoqiangEnabled() {
        return xiaoqiangEnabled;
    }

    public boolean isPlayerPlaying() {
        // The field is read once into a local, so a concurrent change cannot turn it null between
        // the check and the call.
        VoicePlayThread thread = playThread;
        if (thread == null) {
            return false;
        }
        return thread.isRunning();
    }

    public void writeZhuoVolume(String yinliang) {
        try {
            File file = new File(getZhuoVolumePath());
            file.createNewFile();
            writeText(yinliang, file);
        } catch (Exception e) {
        }
    }

    public File getNaozhonghzFile() {
        return new File(AdHelper.getAppDir() + "naozhonghz.opt");
    }

    public boolean getRiliAutoVolume() {
        return riliAutoVolume;
    }

    /**
     * Releases and forgets the long wake lock, so acquireWakeLock creates a new one next time.
     */
    public void releaseWakeLock() {
        if (wakeLock != null) {
            appendLog("休");
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void setBanPlayEnabled(boolean enabled) {
        if (enabled) {
            try {
                getBanPlayFile().createNewFile();
            } catch (IOException e) {
            }
        } else {
            getBanPlayFile().delete();
        }
    }

    public File getNaozhongqzFile() {
        return new File(AdHelper.getAppDir() + "naozhongqz.opt");
    }

    public boolean hasShowCountdownList() {
        return new File(getShowCountdownListPath()).exists();
    }

    /**
     * Called from checkAgreement and initOnce, so it can run more than once; its seeding steps
     * check for existing files first. The order matters: migration comes before any reads, and
     * reloadSchedules comes last so it sees the migrated and seeded files.
     */
    public void initData() {
        migrateRiliFiles();
        alarmStreamEnabled = getAlarmStreamFile().exists();
        mohuEnabled = !getMohuFile().exists();
        erjiEnabled = !getErjiFile().exists();
        waifangEnabled = getWaifangFile().exists();
        loadJingyin();
        File zhengdianDir = new File(getZhengdianDir());
        // First run, detected by a missing zhengdian directory: yaoyao is turned off, hour files 8
        // to 20 are created, and sample open and close alarms are copied from assets.
        if (!zhengdianDir.exists()) {
            setYaoyaoEnabled(false);
            zhengdianDir.mkdirs();
            for (int hour = 8; hour < 21; hour++) {
                try {
                    getZhengdianFile(hour).createNewFile();
                } catch (IOException e) {
                    break;
                }
            }
            copyAsset("open/1Y29H-10-0-5-1-3");
            copyAsset("open/3Y30H-8-5-5-1-3");
            copyAsset("open/5H-9-35-5-1-3");
            copyAsset("close/1111100-6-5-5-121-3");
            copyAsset("close/1111111-6-15-60-15-3");
        }
        File countdownDir = new File(getCountdownDir());
        if (!countdownDir.exists()) {
            countdownDir.mkdirs();
        }
        File countdownListDir = new File(getCountdownListDir());
        if (!countdownListDir.exists()) {
            countdownListDir.mkdirs();
            String[] countdownListNames = {
                    "00-00-30",
                    "00-01-00",
                    "00-05-00",
                    "00-10-00",
                    "00-30-00",
                    "01-00-00",
                    ""};
            // Writes one default countdown config for each of the seven listed names.
            for (int i = 0; i < 7; i++) {
                createCountdownList(countdownListNames[i]);
            }
        }
        if (!new File(getCountdownDir() + "0-0").exists()) {
            createDefaultCountdown("0-0");
        }
        loadCustomCounts();
        loadPlaySort();
        loadAlarmState();
        File countdownStartFile = getCountdownStartFile();
        File countdownEndFile = getCountdownEndFile();
        // Restores a countdown: when 0-0 has two lines and either stored time is more than 3
        // seconds ahead, the tick sound is restarted.
        if (countdownStartFile.exists()) {
            String[] countdownStartConfig = readAllLines(countdownStartFile);
            String alarmEndTime = readFirstLine(countdownEndFile);
            if (alarmEndTime.isEmpty()) {
                alarmEndTime = "0";
            }
            try {
                if (countdownStartConfig.length > 1) {
                    nextAlarmTime = new Date(Long.valueOf(countdownStartConfig[0]));
                    countdownEndTime = new Date(Long.valueOf(alarmEndTime));
                    long currentTime = System.currentTimeMillis();
                    if (nextAlarmTime.getTime() - currentTime > 3000L || countdownEndTime.getTime() - currentTime > 3000L) {
                        updateTickSound(false);
                    }
                }
            } catch (Exception e) {
            }
        }
        reloadSchedules(true);
    }

    /**
     * Acts only while there is no long wake lock. Any earlier short lock is released and replaced,
     * and the new one times out after 60 seconds.
     */
    public void acquireShortWakeLock() {
        if (wakeLock == null) {
            PowerManager.WakeLock lock = shortWakeLock;
            if (lock != null) {
                lock.release();
            }
            (shortWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "yybsnz:shortwakelock"))
                    .acquire(60000L);
            appendLog(shortWakeLock.isHeld() ? "s1" : "s0");
        }
    }

    public boolean getDianyuanEnabled() {
        return dianyuanEnabled;
    }

    public boolean hasSuopingYao() {
        return getSuopingYaoFile().exists();
    }

    public void writeAnyYinLiang(String yinliang) {
        try {
            File file = new File(getAnyVolumePath());
            file.createNewFile();
            writeText(yinliang, file);
        } catch (Exception e) {
        }
    }

    public MediaPlayer getAlarmPlayer() {
        return alarmPlayer;
    }

    public File getYaobjFile() {
        return new File(AdHelper.getAppDir() + "yaobj.opt");
    }

    public void setCAutoVolume(boolean enabled) {
        cAutoVolume = enabled;
        File file = new File(getCAutoVolumePath());
        if (enabled) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Asks a running thread to cancel; nothing happens when no thread exists yet.
     */
    public void stopPlayThread() {
        VoicePlayThread thread = playThread;
        if (thread != null) {
            thread.cancelPlayback();
        }
    }

    public boolean getPowerStopEnabled() {
        return powerStopEnabled;
    }

    public File getYaohzFile() {
        return new File(AdHelper.getAppDir() + "yaohz.opt");
    }

    public boolean getWaifangEnabled() {
        return waifangEnabled;
    }

    public void setCustomFlags(Boolean[] value) {
        customFlags = value;
        writeFlags(value, getCustomPath());
    }

    /**
     * Releases the short lock and logs whether it is still held before dropping it.
     */
    public void releaseShortWakeLock() {
        PowerManager.WakeLock lock = shortWakeLock;
        if (lock != null) {
            lock.release();
            appendLog(shortWakeLock.isHeld() ? "s1" : "s0");
            shortWakeLock = null;
        }
    }

    public Boolean[] getYaoyaoFlags() {
        return yaoyaoFlags;
    }

    public boolean isXianzaiShikeMissing() {
        return !getXianzaiShikeFile().exists();
    }

    public void setJingyinEnabled(boolean enabled) {
        jingyinEnabled = enabled;
        if (enabled) {
            try {
                new File(getJingyinPath()).createNewFile();
            } catch (IOException e) {
            }
        } else {
            new File(getJingyinPath()).delete();
        }
    }

    /**
     * Always stops and releases the current tick player first. The countdown end is the later of
     * the times in 0-0 and 0-1, and once it has passed nothing restarts. With stop false and
     * jingyin off, it loops the tick from entry 4 of the active countdown config. A value with "/"
     * is a file path, any other value is an asset under yuyin, and dida1.mp3 is used for a missing
     * path, an empty value or a failed load.
     */
    public synchronized void updateTickSound(boolean stop) {
        MediaPlayer current = this.alarmPlayer;
        if (current != null) {
            current.stop();
            this.alarmPlayer.release();
            this.alarmPlayer = null;
        }
        long endTime = 0L;
        try {
            endTime = Long.valueOf(readAllLines(getCountdownStartFile())[0]);
        } catch (Exception e) {
        }
        try {
            String text = readFirstLine(getCountdownEndFile());
            if (Long.valueOf(text) > endTime) {
                endTime = Long.valueOf(text);
            }
        } catch (Exception e) {
        }
        if (endTime < System.currentTimeMillis()) {
            return;
        }
        if (!stop) {
            if (getJingyinEnabled()) {
                return;
            }
            this.alarmPlayer = new MediaPlayer();
            File firstCountdown = findFirstCountdownFile();
            File configFile = firstCountdown == null ? getDefaultCountdownFile() : firstCountdown;
            String sound = "dida1.mp3";
            String[] lines = readAllLines(configFile);
            if (lines.length > 4) {
                sound = lines[4];
            }
            if (sound.trim().isEmpty()) {
                sound = "dida1.mp3";
            }
            try {
                if (sound.contains("/")) {
                    if (new File(sound).exists()) {
                        instance.getAlarmPlayer().setDataSource(sound);
                    } else {
                        AssetFileDescriptor descriptor = getAssets().openFd("yuyin/dida1.mp3");
                        instance.getAlarmPlayer().setDataSource(descriptor.getFileDescriptor(),
                                descriptor.getStartOffset(), descriptor.getLength());
                        descriptor.close();
                    }
                } else {
                    AssetFileDescriptor descriptor = getAssets().openFd("yuyin/" + sound);
                    instance.getAlarmPlayer().setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                }
            } catch (Exception e) {
                try {
                    AssetFileDescriptor descriptor = getAssets().openFd("yuyin/dida1.mp3");
                    instance.getAlarmPlayer().setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                } catch (Exception e2) {
                }
            }
            try {
                instance.getAlarmPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        instance.updateTickSound(true);
                    }
                });
                instance.getAlarmPlayer().setLooping(true);
                instance.getAlarmPlayer().prepare();
                instance.getAlarmPlayer().start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The wake lock is created once and kept; acquire runs only when the lock is not held, so
     * repeated calls do not stack acquisitions.
     */
    public void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "yybsnz:yybswakelock");
            appendLog("newwake");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            appendLog("不休" + wakeLock.isHeld());
        }
    }

    public boolean getSavePowerEnabled() {
        return savePowerEnabled;
    }

    public File getYaoqzFile() {
        return new File(AdHelper.getAppDir() + "yaoqz.opt");
    }

    public boolean getYaoAutoVolume() {
        return yaoAutoVolume;
    }

    /**
     * Clears earlier countdowns, copies the source config into daojiopen under countdownName
     * unless that is null, then saves the end time and next firing, which reschedules.
     */
    public void scheduleCountdown(String sourcePath, String countdownName, Date nextAlarm, int alarmSecond,
                                  Date endTime) {
        clearCountdowns();
        if (countdownName != null) {
            File countdownOpenTarget = new File(getCountdownOpenDir() + countdownName);
            countdownOpenTarget.getParentFile().mkdir();
            try {
                countdownOpenTarget.createNewFile();
                AdHelper.copyFile(new File(sourcePath), countdownOpenTarget);
            } catch (Exception e) {
            }
        }
        saveAlarmTimes(nextAlarm, alarmSecond, endTime);
    }

    public void setDianyuanNum(String num) {
        // The value is parsed first, so a non-numeric string throws before anything is written.
        dianyuanNum = Integer.valueOf(num);
        BufferedWriter bw = null;
        try {
            File file = new File(getDianyuanNumPath());
            file.getParentFile().mkdirs();
            file.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(num);
        } catch (Exception e) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String readYaoyinLiang() {
        try {
            return readFirstLine(new File(getYaoyinLiangPath()));
        } catch (Exception e) {
            return "";
        }
    }

    public boolean getZAutoVolume() {
        return zAutoVolume;
    }

    public void setZhengdianNum(String num) {
        // The value is parsed first, so a non-numeric string throws before zhengnum.opt is
        // written.
        zhengdianNum = Integer.valueOf(num);
        BufferedWriter bw = null;
        try {
            File file = new File(getZhengnumPath());
            file.getParentFile().mkdirs();
            file.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(num);
        } catch (Exception e) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Adds delta to the skip count and persists the total in tiaoguo; a name with no count starts
     * from 0, so delta 2 gives 2.
     */
    public void addCustomCount(String name, int delta) {
        Integer current = customCounts.get(name);
        Integer total = (current == null ? Integer.valueOf(0) : current) + delta;
        customCounts.put(name, total);
        File file = new File(getSkipDir() + name);
        file.getParentFile().mkdir();
        writeText(String.valueOf(total), file);
    }

    public boolean getSuopingEnabled() {
        return suopingEnabled;
    }

    /**
     * When the count reaches zero, both the memory entry and the file are removed; a count of 1
     * therefore skips exactly one firing.
     */
    public void decrementCustomCount(String name) {
        Integer skipCount = customCounts.get(name);
        if (skipCount != null) {
            skipCount = skipCount - 1;
            if (skipCount == 0) {
                removeCustomCount(name);
            } else {
                customCounts.put(name, skipCount);
                File file = new File(getSkipDir() + name);
                writeText(String.valueOf(skipCount), file);
            }
        }
    }

    public void refreshNotification(boolean toggleJingyin) {
        // Refreshes the notification with the stop button hidden.
        updateNotification(toggleJingyin, true);
    }

    public void setDianyuanFlags(Boolean[] flags) {
        dianyuanFlags = flags;
        writeFlags(flags, getDianyuanPath());
    }

    /**
     * With toggleJingyin, mode 0 becomes 1 and any other mode becomes 0, saved with ying forced to
     * "1". The title is the app name, or the next-time label plus the next firing. The time alone
     * is shown when it falls in the same 86400000-millisecond day since the epoch, counted in UTC;
     * otherwise the date and time are shown. Any error, including a null notification, is
     * swallowed.
     */
    public void updateNotification(boolean toggleJingyin, boolean hideStop) {
        try {
            int mode = instance.getJingyinMode();
            if (toggleJingyin) {
                if (mode == 0) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                long[] window = instance.getAlarmWindow();
                long until = instance.getJingyinUntil();
                instance.setAlarmState(String.valueOf(mode), "1", new Date(until), new Date(window[0]),
                        new Date(window[1]));
            }
            int jingyinId = mode != 0 ? R.drawable.jingyin2 : R.drawable.jingyin1;
            instance.notification.contentView.setImageViewResource(R.id.tongzhitiaoguo, jingyinId);
            String title = this.appName;
            long next = instance.nextAlarmMillis;
            if (next != 0L) {
                String label = this.nextTimeLabel;
                title = next / 86400000L == System.currentTimeMillis() / 86400000L
                        ? label + timeFormat.format(new Date(instance.nextAlarmMillis))
                        : label + dateTimeFormat.format(new Date(instance.nextAlarmMillis));
            }
            instance.notification.contentView.setTextViewText(R.id.tongzhititle, title);
            instance.notification.contentView.setTextViewText(R.id.beizhutitle, remarkText);
            instance.notification.contentView.setViewVisibility(R.id.stopalarm, hideStop ? View.INVISIBLE : View.VISIBLE);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(4233, instance.notification);
        } catch (Throwable e) {
        }
    }

    public boolean getYaoyaoEnabled() {
        return yaoyaoEnabled;
    }

    public int getYaoyaoSen() {
        return yaoyaoSen;
    }

    public Date getCountdownEndTime() {
        return countdownEndTime;
    }

    public void setDianyuanSen(int value) {
        dianyuanSen = value;
        BufferedWriter bw = null;
        try {
            File file = new File(getDianyuanSenPath());
            file.getParentFile().mkdirs();
            file.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(String.valueOf(value));
        } catch (Exception e) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void refreshNotificationIfNeeded(boolean hideStop, boolean force) {
        // On API 29 and above it always refreshes; below that, only when force is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || force) {
            updateNotification(false, hideStop);
        }
    }

    public Boolean[] loadCustomFlags() {
        return readFlags(getCustomPath());
    }

    public void setErjiEnabled(boolean enabled) {
        erjiEnabled = enabled;
        if (enabled) {
            getErjiFile().delete();
        } else {
            try {
                getErjiFile().createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Deletes the active countdown files and writes zero times, which also reschedules. A next
     * time of 0 is in the past, so scheduleNextAlarm ignores the countdown.
     */
    public void clearCountdowns() {
        File[] files = new File(getCountdownOpenDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        saveAlarmTimes(new Date(0L), 0, new Date(0L));
    }

    public boolean getZhengdianEnabled() {
        return zhengdianEnabled;
    }

    public File getYusuFile() {
        return new File(AdHelper.getAppDir() + "yusu.opt");
    }

    public void loadJingyin() {
        jingyinEnabled = new File(getJingyinPath()).exists();
    }

    public void setErsiEnabled(boolean enabled) {
        if (enabled) {
            try {
                getErsiFile().createNewFile();
            } catch (IOException e) {
            }
        } else {
            getErsiFile().delete();
        }
    }

    public boolean isYusuEnabled() {
        return !getYusuFile().exists();
    }

    /**
     * Values below 2 are raised to 2, and a missing or invalid file gives defaultDianyuanNum,
     * which is 2.
     */
    public int readDianyuanNum() {
        BufferedReader br = null;
        try {
            File file = new File(getDianyuanNumPath());
            file.getParentFile().mkdirs();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            if (line == null) {
                return defaultDianyuanNum;
            }
            int value = Integer.valueOf(line);
            if (value < 2) {
                value = 2;
            }
            return value;
        } catch (Exception e) {
            return defaultDianyuanNum;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void setFenEnabled(boolean enabled) {
        if (enabled) {
            try {
                getFenFile().createNewFile();
            } catch (IOException e) {
            }
        } else {
            getFenFile().delete();
        }
    }

    /**
     * Created on first use; TTAdSdk must already be initialized through initAdSdk.
     */
    public TTAdNative getAdNative() {
        if (adNative == null) {
            adNative = TTAdSdk.getAdManager().createAdNative(this);
        }
        return adNative;
    }

    public boolean getZhengdianZdEnabled() {
        return zhengdianZdEnabled;
    }

    public int getYuyinType() {
        return yuyinType;
    }

    public Boolean[] loadDianyuanFlags() {
        return readFlags(getDianyuanPath());
    }

    public void setAlarmStreamEnabled(boolean enabled) {
        alarmStreamEnabled = enabled;
        if (!enabled) {
            getAlarmStreamFile().delete();
        } else {
            try {
                getAlarmStreamFile().createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * With the agreement file present, or with agree set, which creates it, this initializes data
     * and the ad SDK and returns true. Otherwise it does nothing and returns false, which is what
     * onCreate gets when the agreement has not yet been accepted.
     */
    public boolean checkAgreement(boolean agree) {
        if (getAgreementFile().exists()) {
            initData();
            initAdSdk();
            return true;
        }
        if (agree) {
            try {
                getAgreementFile().createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            initData();
            initAdSdk();
            return true;
        }
        return false;
    }

    /**
     * A missing or invalid file gives 15.
     */
    public int readDianyuanSen() {
        BufferedReader br = null;
        try {
            File file = new File(getDianyuanSenPath());
            file.getParentFile().mkdirs();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            if (line == null) {
                return 15;
            }
            return Integer.valueOf(line);
        } catch (Exception e) {
            return 15;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void setJingyinPlay(boolean enable) {
        // The flag is inverted: disabling creates jingyinplay.opt, and enabling deletes it.
        if (!enable) {
            try {
                getJingyinPlayFile().createNewFile();
            } catch (IOException e) {
            }
        } else {
            getJingyinPlayFile().delete();
        }
    }

    public void refreshAlarm() {
        // Reschedules without forcing; startAlarmService sends nothing when the next time and file
        // have not changed.
        scheduleNextAlarm(false);
    }

    /**
     * For a firing that plays nothing. The one-second pause moves the clock past the firing
     * second. Weekly keys are matched with >=, so rescheduling within the same second would pick
     * this alarm again.
     */
    public void refreshAlarmAfterFiring() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        refreshAlarm();
    }

    public boolean getZhuodianEnabled() {
        return zhuodianEnabled;
    }

    /**
     * The state line has the form mode-ying-until-windowStart-windowEnd, and an empty file uses
     * the default string shown. When the mode is neither 0 nor 1 and both the until time and the
     * window end have passed, the mode is reset to 0 and saved.
     */
    public void loadAlarmState() {
        String state = readFirstLine(getJingyinTypeFile());
        String[] parts = (state.isEmpty() ? "0-1-0-0-14400000" : state).split("-");
        String mode = parts[0];
        String ying = parts[1];
        String until = parts[2];
        String windowStart = parts[3];
        String windowEnd = parts[4];
        jingyinMode = Integer.valueOf(mode);
        jingyinYing = Integer.valueOf(ying);
        jingyinUntil = Long.valueOf(until);
        alarmWindow[0] = Long.valueOf(windowStart);
        alarmWindow[1] = Long.valueOf(windowEnd);
        long current = System.currentTimeMillis();
        if (jingyinMode != 0 && jingyinMode != 1 && jingyinUntil < current && alarmWindow[1] < current) {
            setAlarmState("0", ying, new Date(jingyinUntil), new Date(alarmWindow[0]), new Date(alarmWindow[1]));
        }
    }

    /**
     * Writes the file first and then memory. mode and ying must be numeric, or the parse throws
     * after the file has already been written.
     */
    public void setAlarmState(String mode, String ying, Date until, Date windowStart, Date windowEnd) {
        writeText(mode + "-" + ying + "-" + until.getTime() + "-" + windowStart.getTime() + "-"
                + windowEnd.getTime(), getJingyinTypeFile());
        jingyinMode = Integer.valueOf(mode);
        jingyinYing = Integer.valueOf(ying);
        jingyinUntil = until.getTime();
        alarmWindow[0] = windowStart.getTime();
        alarmWindow[1] = windowEnd.getTime();
    }

    /**
     * Converts now to seconds of the week, then compares the zhengdian keys (only while enabled),
     * the weekly keys, a future countdown, and the absolute rili and holiday times. Candidates use
     * strict less-than, so on a tie the earlier-checked source wins: zhengdian, weekly, countdown,
     * rili, holiday. The weekTimes map must already exist from reloadSchedules.
     */
    public void scheduleNextAlarm(boolean force) {
        if (!getSavePowerEnabled() && wakeLock == null) {
            acquireWakeLock();
        }
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        long nowSeconds = calendar.getTime().getTime() / 1000L;
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int weekDay = dayOfWeek - 1;
        // seconds since the start of the week (Monday = day 1), same keys as the weekly maps
        long weekSeconds = ((weekDay != 0 ? weekDay : 7) * 24 * 60 + hour * 60 + minute) * 60 + second;
        // With nothing scheduled and no future countdown, the wake lock is released in save-power
        // mode and the service is told there is no next alarm.
        if ((zhengdianTimes.isEmpty() || !getZhengdianEnabled()) && weekTimes.isEmpty() && riliTimes.isEmpty()
                && holidayTimes.isEmpty()) {
            Date nextAlarm = nextAlarmTime;
            if (nextAlarm == null || nextAlarm.getTime() < System.currentTimeMillis()) {
                if (getSavePowerEnabled()) {
                    releaseWakeLock();
                }
                startAlarmService(0, 0L, 0, null, force);
                return;
            }
        }
        String file = null;
        boolean zhengdianOn = getZhengdianEnabled();
        int alarmSecond = 0;
        long next;
        int type;
        if (zhengdianOn) {
            synchronized (zhengdianTimes) {
                next = Long.MAX_VALUE;
                type = 0;
                for (Map.Entry<Long, String> entry : zhengdianTimes.entrySet()) {
                    if (entry.getKey() >= weekSeconds) {
                        // Turns a week key into absolute epoch seconds by adding the difference
                        // between the key and now.
                        long time = entry.getKey() + nowSeconds - weekSeconds;
                        if (time < next) {
                            file = entry.getValue();
                            next = time;
                            type = 2;
                        }
                    }
                }
            }
        } else {
            next = Long.MAX_VALUE;
            type = 0;
        }
        synchronized (weekTimes) {
            for (Map.Entry<Long, String> entry : weekTimes.entrySet()) {
                if (entry.getKey() >= weekSeconds) {
                    long time = entry.getKey() + nowSeconds - weekSeconds;
                    if (time < next) {
                        file = entry.getValue();
                        next = time;
                        type = 3;
                    }
                }
            }
        }
        Date nextAlarm = nextAlarmTime;
        // A countdown in the future replaces the candidate when it is earlier; its interval comes
        // from the second line of 0-0.
        if (nextAlarm != null && nextAlarm.getTime() > System.currentTimeMillis()
                && nextAlarmTime.getTime() / 1000L < next) {
            next = nextAlarmTime.getTime() / 1000L;
            file = getDefaultCountdownFile().getAbsolutePath();
            try {
                String[] lines = readAllLines(getCountdownStartFile());
                if (lines.length > 1) {
                    alarmSecond = Integer.valueOf(lines[1]);
                }
            } catch (Exception e) {
            }
            type = 4;
        }
        synchronized (riliTimes) {
            for (Map.Entry<Long, String> entry : riliTimes.entrySet()) {
                // Rili and holiday keys are milliseconds, compared with now directly and with next
                // after dividing by 1000.
                if (entry.getKey() > System.currentTimeMillis() && entry.getKey() / 1000L < next) {
                    next = entry.getKey() / 1000L;
                    file = entry.getValue();
                    type = 5;
                }
            }
        }
        synchronized (holidayTimes) {
            for (Map.Entry<Long, String> entry : holidayTimes.entrySet()) {
                if (entry.getKey() > System.currentTimeMillis() && entry.getKey() / 1000L < next) {
                    next = entry.getKey() / 1000L;
                    file = entry.getValue();
                    type = 3;
                }
            }
        }
        // No candidate at all sends 0.
        if (next == Long.MAX_VALUE) {
            next = 0L;
        }
        // A countdown keeps its exact millisecond time; other types are rounded down to whole
        // seconds.
        if (type == 4) {
            startAlarmService(alarmSecond, nextAlarmTime.getTime(), type, file, force);
        } else {
            startAlarmService(alarmSecond, 1000L * next, type, file, force);
        }
    }

    public Date getNextAlarmTime() {
        return nextAlarmTime;
    }

    public File getWeekdayFile() {
        return new File(AdHelper.getAppDir() + "zhweeks.opt");
    }

    /**
     * The mohu.opt marker's presence means off; the change forces the service to be updated.
     */
    public void setMohuEnabled(boolean enabled) {
        mohuEnabled = enabled;
        if (enabled) {
            getMohuFile().delete();
        } else {
            try {
                getMohuFile().createNewFile();
            } catch (IOException e) {
            }
        }
        scheduleNextAlarm(true);
    }

    /**
     * Only after more than 300000 ms in the background does this reset the timer and, when nothing
     * is playing and ads are allowed, open SplashActivity with openmain false.
     */
    public void resumeFromBackground(Activity activity) {
        if (wentBackground) {
            wentBackground = false;
            if (System.currentTimeMillis() - backgroundTime > 300000L) {
                recordActivityTime();
                if (!isPlayerPlaying() && AdHelper.isAdAllowed(this)) {
                    Intent intent = new Intent(activity, SplashActivity.class);
                    intent.putExtra("openmain", false);
                    activity.startActivity(intent);
                }
            }
        }
    }

    public File getDefaultCountdownFile() {
        return new File(getCountdownDir() + "0-0");
    }

    public Boolean[] loadSuopingFlags() {
        return readFlags(getSuopingPath());
    }

    /**
     * The needdyplay.opt marker's presence means on, and AtTimePlayService is told through the
     * dianyuanplay extra.
     */
    public void setDianyuanEnabled(boolean enabled) {
        dianyuanEnabled = enabled;
        try {
            File dianyuanFile = new File(getNeedDianyuanPlayPath());
            if (dianyuanEnabled) {
                dianyuanFile.getParentFile().mkdirs();
                dianyuanFile.createNewFile();
            } else {
                dianyuanFile.delete();
            }
            Intent intent = new Intent(this, AtTimePlayService.class);
            intent.putExtra("dianyuanplay", true);
            startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the service a request only when the time or file differs from the last one sent, or
     * when reset is set; a null file compares as "" but is sent as null.
     */
    public void startAlarmService(int second, long nextMillis, int type, String file, boolean reset) {
        String path;
        if (file == null) {
            path = "";
        } else {
            path = file;
        }
        if (nextTime != nextMillis || !nextFile.equals(path) || reset) {
            nextTime = nextMillis;
            nextFile = path;
            Intent intent = new Intent(this, AtTimePlayService.class);
            intent.putExtra("type", type);
            intent.putExtra("file", file);
            intent.putExtra("nexttime", nextMillis);
            intent.putExtra("second", second);
            intent.putExtra("resettime", true);
            startService(intent);
        }
    }

    /**
     * The order matters: instance and the unit and weekday strings must be set before
     * checkAgreement can reach initData and the label helpers.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appendLog("重启");
        instance = this;
        dayUnit = getResources().getString(R.string.tian);
        hourUnit = getResources().getString(R.string.xiaoshi);
        minuteUnit = getResources().getString(R.string.fenbaoshi);
        underOneMinute = getResources().getString(R.string.budaoyifen);
        weekdayNames.put(1, getResources().getString(R.string.zhouri));
        weekdayNames.put(2, getResources().getString(R.string.zhouyi));
        weekdayNames.put(3, getResources().getString(R.string.zhouer));
        weekdayNames.put(4, getResources().getString(R.string.zhousan));
        weekdayNames.put(5, getResources().getString(R.string.zhousi));
        weekdayNames.put(6, getResources().getString(R.string.zhouwu));
        weekdayNames.put(7, getResources().getString(R.string.zhouliu));
        nextTimeLabel = getResources().getString(R.string.nexttimelabel);
        String name = getResources().getString(R.string.app_name);
        appName = name;
        if (name == null) {
            isAlarmClockApp = true;
        }
        if (name.contains("闹钟")) {
            isAlarmClockApp = true;
        } else {
            isAlarmClockApp = false;
        }
        // This call initializes data only if the agreement was accepted earlier.
        checkAgreement(false);
        initAdCallbacks();
    }

    /**
     * The powerstop.opt marker's presence means off; reloadSchedules and startPlayback read the
     * flag.
     */
    public void setPowerStopEnabled(boolean enabled) {
        powerStopEnabled = enabled;
        File powerStopFile = new File(getPowerStopPath());
        if (enabled) {
            if (powerStopFile.exists()) {
                powerStopFile.delete();
            }
        } else {
            powerStopFile.getParentFile().mkdirs();
            try {
                powerStopFile.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    public void recordActivityTime() {
        backgroundTime = System.currentTimeMillis();
    }

    public File getZhengdianBjFile() {
        return new File(AdHelper.getAppDir() + "zhengdianbj.opt");
    }

    /**
     * The default is half the maximum music stream volume (a maximum of 15 gives 7). The file
     * value is used as stored, with no range check.
     */
    public int readVolume() {
        int value = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
        BufferedReader br = null;
        try {
            File file = new File(getVolumePath());
            file.getParentFile().mkdirs();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            if (line != null) {
                value = Integer.valueOf(line);
            }
            return value;
        } catch (Exception e) {
            return value;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Turning save-power off takes the long wake lock at once; turning it on reschedules with
     * force, which may release the lock when nothing is pending.
     */
    public void setSavePowerEnabled(boolean enabled) {
        savePowerEnabled = enabled;
        String needSavePath = getNeedSavePath();
        if (needSavePath != null) {
            try {
                File file = new File(needSavePath);
                if (!enabled) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } else {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
        if (!savePowerEnabled) {
            acquireWakeLock();
        } else {
            scheduleNextAlarm(true);
        }
    }

    /**
     * Removes the skip count from memory and deletes its file in tiaoguo.
     */
    public void removeCustomCount(String name) {
        customCounts.remove(name);
        new File(getSkipDir() + name).delete();
    }

    /**
     * Creates the zhengdian directory when needed and returns the file named by the plain hour.
     */
    public File getZhengdianFile(int hour) {
        File file = new File(getZhengdianDir() + hour);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * A missing or invalid file gives 3.
     */
    public int readYaoyaoSen() {
        BufferedReader br = null;
        try {
            File file = new File(getYaoyaoSenPath());
            file.getParentFile().mkdirs();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            if (line == null) {
                return 3;
            }
            return Integer.valueOf(line);
        } catch (Exception e) {
            return 3;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The needsuoping.opt marker's presence means on, and AtTimePlayService is told through the
     * suoping extra.
     */
    public void setSuopingEnabled(boolean enabled) {
        suopingEnabled = enabled;
        try {
            File needFile = new File(getNeedSuopingPath());
            if (suopingEnabled) {
                needFile.getParentFile().mkdirs();
                needFile.createNewFile();
            } else {
                needFile.delete();
            }
            Intent intent = new Intent(this, AtTimePlayService.class);
            intent.putExtra("suoping", true);
            startService(intent);
        } catch (Exception e) {
        }
    }

    public File getZhengdianHzFile() {
        return new File(AdHelper.getAppDir() + "zhengdianhz.opt");
    }

    public Boolean[] loadYaoyaoFlags() {
        return readFlags(getYaoyaoPath());
    }

    /**
     * The needyaoyao.opt marker's presence means off, and AtTimePlayService is told through the
     * yaoyaochange extra.
     */
    public void setYaoyaoEnabled(boolean enabled) {
        yaoyaoEnabled = enabled;
        try {
            File yaoyaoFile = new File(getNeedYaoyaoPath());
            if (!enabled) {
                yaoyaoFile.getParentFile().mkdirs();
                yaoyaoFile.createNewFile();
            } else {
                yaoyaoFile.delete();
            }
            Intent intent = new Intent(this, AtTimePlayService.class);
            intent.putExtra("yaoyaochange", true);
            startService(intent);
        } catch (Exception e) {
        }
    }

    public String readAnyYinLiang() {
        try {
            return readFirstLine(new File(getAnyVolumePath()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A missing or invalid file gives 1.
     */
    public int readYuyinType() {
        BufferedReader br = null;
        try {
            File file = new File(getYuyinPath());
            file.getParentFile().mkdirs();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            if (line == null) {
                return 1;
            }
            return Integer.valueOf(line);
        } catch (Exception e) {
            return 1;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Persists the setting and reschedules; while it is off, scheduleNextAlarm ignores
     * zhengdianTimes.
     */
    public void setZhengdianEnabled(boolean enabled) {
        zhengdianEnabled = enabled;
        try {
            File file = new File(getNeedZhengdianPath());
            if (!enabled) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else {
                file.delete();
            }
        } catch (Exception e) {
        }
        refreshAlarm();
    }

    public File getZhengdianQzFile() {
        return new File(AdHelper.getAppDir() + "zhengdianqz.opt");
    }

    /**
     * Reads a seven-character mask padded with true. A missing or unreadable file leaves the
     * current values unchanged.
     */
    public void loadZhengdianWeekdays() {
        try {
            List<Boolean> result = new ArrayList<>();
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(getWeekdayFile())));
            String line = br.readLine();
            if (line != null) {
                for (int i = 0; i < line.length(); i++) {
                    result.add(line.substring(i, i + 1).equals("1"));
                }
            }
            int length = result.size();
            for (int i = 0; i < 7 - length; i++) {
                result.add(true);
            }
            zhengdianDay1 = result.get(0);
            zhengdianDay2 = result.get(1);
            zhengdianDay3 = result.get(2);
            zhengdianDay4 = result.get(3);
            zhengdianDay5 = result.get(4);
            zhengdianDay6 = result.get(5);
            zhengdianDay7 = result.get(6);
            br.close();
        } catch (Exception e) {
        }
    }

    /**
     * The needzhengdianzd.opt marker's presence means on; playZhengdianFile uses the flag for
     * vibration.
     */
    public void setZhengdianZdEnabled(boolean enabled) {
        zhengdianZdEnabled = enabled;
        String path = getNeedZhengdianZdPath();
        if (path != null) {
            try {
                File file = new File(path);
                if (enabled) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } else {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    public File getBanPlayFile() {
        return new File(AdHelper.getAppDir() + "banplay.opt");
    }

    public int getZhengdianNum() {
        return zhengdianNum;
    }

    public Boolean[] loadZhengdianFlags() {
        return readFlags(getZhengdianPath());
    }

    /**
     * The needzhuodian.opt marker's presence means off.
     */
    public void setZhuodianEnabled(boolean enabled) {
        zhuodianEnabled = enabled;
        try {
            File file = new File(getNeedZhuodianPath());
            if (!enabled) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A missing or invalid file gives 2, and a negative value becomes 1.
     */
    public int readZhengdianNum() {
        BufferedReader br = null;
        try {
            File file = new File(getZhengnumPath());
            file.getParentFile().mkdirs();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            if (line == null) {
                return 2;
            }
            int value = Integer.valueOf(line);
            if (value < 0) {
                value = 1;
            }
            return value;
        } catch (Exception e) {
            return 2;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Redirects the running play thread to the activity; nothing happens before a thread exists.
     */
    public void attachActivity(OpenActivity activity) {
        VoicePlayThread thread = playThread;
        if (thread != null) {
            thread.setContext(activity);
        }
    }

    public String readYaoBj() {
        return readFirstLine(getYaobjFile());
    }

    public Boolean[] getZhengdianFlags() {
        return zhengdianFlags;
    }

    /**
     * A missing or invalid file gives -1.
     */
    public int readZhuoColor() {
        BufferedReader br = null;
        try {
            File file = new File(getZhuoColorPath());
            file.getParentFile().mkdirs();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            if (line == null) {
                return -1;
            }
            return Integer.valueOf(line);
        } catch (Exception e) {
            return -1;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String readYaohz() {
        return readFirstLine(getYaohzFile());
    }

    public int getZhuoColor() {
        return zhuoColor;
    }

    public Boolean[] loadZhuoPlaysFlags() {
        return readFlags(getZhuoPlaysPath());
    }

    /**
     * Persists the new sort and refreshes the widget so it shows the new order.
     */
    public void setPlaySort(int sort) {
        this.playSort = sort;
        writeText(String.valueOf(sort), getPlaySortFile());
        AlarmWidgetProvider.updateWidget(this);
    }

    public String readYaoqz() {
        return readFirstLine(getYaoqzFile());
    }

    /**
     * Returns the live array, so writes by a caller change the jingyin window directly.
     */
    public long[] getAlarmWindow() {
        return alarmWindow;
    }

    public Boolean[] loadZhuoShowsFlags() {
        return readFlags(getZhuoShowsPath());
    }

    public void setRiliAutoVolume(boolean enabled) {
        riliAutoVolume = enabled;
        File file = new File(getRiliAutoVolumePath());
        if (enabled) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    public String readZhengdianBj() {
        return readFirstLine(getZhengdianBjFile());
    }

    public static boolean isActivityAllowed(Activity activity) {
        return true;
    }

    public int getMaxCountdownMinutes() {
        return 995;
    }

    public void initHooks() {
    }
}
