/*
 * Runs a sticky foreground service that keeps the next alarm armed and starts playback through the
 * shared CustomApplication instance. onStartCommand reads intent extras. "resettime" passes a
 * time, type and file to scheduleAlarm, which cancels earlier timers and registers a system alarm.
 * Unless getMohuEnabled() is true and the type is not 4, it also starts an AlarmThread that waits
 * until nextTime and calls the play method for that type. Intents with "repeat" take the wake lock
 * and wake that thread when the alarm is under ten minutes away. Screen on/off events,
 * accelerometer shakes and phone call state drive further triggers, each switched on by a setting.
 */
package com.zenvovex.yybs;

import static com.zenvovex.yybs.CustomApplication.instance;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.kuai.SuopingActivity;
import com.zenvovex.yybs.rili.AddRiliTimeActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AtTimePlayService extends Service implements SensorEventListener {
    /**
     * Qualifying accelerometer readings in the current burst; goes back to 0 once it reaches the
     * sensitivity or when the burst goes stale.
     */
    private int shakeCount;
    private ScreenStateMonitor screenMonitor;
    /**
     * One-shot system alarm with request code 8755, set by scheduleAlarmIntent when the
     * mohuEnabled field is true; repeatIntent is the repeating alarm with request code 8765, set
     * on the other path.
     */
    private PendingIntent alarmIntent = null;
    private PendingIntent repeatIntent = null;
    private ForegroundCompat foregroundNotifier;
    private MediaPlayer mediaPlayer;
    private AlarmThread alarmThread;
    /**
     * Callers set this just before updateScreenMonitor, which clears it at its end; while it is
     * true, screen callbacks neither count a press nor open SuopingActivity.
     */
    private boolean suppressPlay = false;
    /**
     * Wall-clock millis of the pending alarm, read by AlarmThread from its own thread; 0 means
     * scheduleAlarm armed nothing.
     */
    private long nextTime;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd-HHmmss");
    /**
     * pressCount and lastPressTime carry countPress's run of quick screen toggles between calls.
     */
    private int pressCount = 0;
    private long lastPressTime = 0;
    private CustomApplication app;

    private SensorEventListener shakeListener = null;
    private PhoneCallListener phoneCallListener = null;
    /**
     * Countdown length in seconds from the "second" extra, used for the type 4 title and passed to
     * playCountdown.
     */
    private int secondsLeft = 0;

    public AtTimePlayService() {

    }

    /**
     * Treats each screen on/off event as a press. A press within the window of the previous one
     * extends the run, and a slower one restarts it at 1. Reaching the required count, which is
     * never below 2, resets the run and plays through playNaozhong. Example: with getDianyuanSen()
     * 3 the window is 3*100+500 = 800 ms, so with getDianyuanNum() 3, three toggles each under 800
     * ms apart trigger playback.
     */
    private void countPress() {
        if (instance.getDianyuanEnabled() == false)
            return;
        int pressWindow = instance.getDianyuanSen() * 100 + 500;
        long thisTime = System.currentTimeMillis();
        // The first press of a run has no earlier time to compare against.
        if (pressCount == 0) {
            pressCount++;
        } else if (thisTime - lastPressTime < pressWindow) {
            pressCount++;
        } else {
            pressCount = 1;
        }
        lastPressTime = thisTime;
        int pressesNeeded = instance.getDianyuanNum();
        if (pressesNeeded < 2)
            pressesNeeded = 2;
        if (pressCount >= pressesNeeded) {
            pressCount = 0;
            instance.playNaozhong(this);
        }
    }

    private void cancelAlarms() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (this.alarmIntent != null) {
            alarmManager.cancel(this.alarmIntent);
            this.alarmIntent = null;
        }
        // repeatIntent is cancelled only when the mohuEnabled field is true; otherwise the
        // repeating alarm stays, and scheduleAlarmIntent, which only creates one while
        // repeatIntent is null, keeps it.
        if (instance.mohuEnabled) {
            if (this.repeatIntent != null) {
                alarmManager.cancel(this.repeatIntent);
                this.repeatIntent = null;
            }
        }
        if (this.alarmThread != null) {
            this.alarmThread.cancel();
            this.alarmThread = null;
        }
    }

    /**
     * Builds the persistent notification kept in instance.notification. Its custom layout's stop
     * and tiaoguo buttons send the "tongzhilan_stop" and "tongzhilan_tiaoguo" broadcasts, and the
     * service is promoted to foreground under id 4233.
     */
    private void showNotification() {
        Intent intent = new Intent(this, NongliActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Instantiate the notification
        Notification.Builder builder;
        // 获取系统的通知管理器
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification must name a channel; this one is IMPORTANCE_MIN with its
        // sound cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //设置渠道id，渠道名称，渠道重要程度
            String CHANNEL_ID = "chanel_yybs_123456";
            String CHANNEL_NAME = "chanel_yybs_123456_name";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
            channel.setSound(null, null);
            //创建一个渠道
            notificationManager.createNotificationChannel(channel);
            //创建一个指向渠道的通知
            builder = new Notification.Builder(this);
            builder.setChannelId(CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
            builder.setSound(null);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher);
        String appName = this.getResources().getString(R.string.app_name);
        builder.setTicker(appName);
        builder.setContentTitle(appName);
        builder.setContentText(this.getResources().getString(R.string.tongzhi));
        builder.setContentIntent(contentIntent);

        instance.notification = builder.getNotification();
        // The first assignment replaces any flags set by the builder, then ongoing, no-clear and
        // foreground-service are combined.
        instance.notification.flags = Notification.FLAG_ONGOING_EVENT;
        instance.notification.flags = instance.notification.flags | Notification.FLAG_NO_CLEAR;
        instance.notification.flags = instance.notification.flags | Notification.FLAG_FOREGROUND_SERVICE;
        instance.notification.contentView = new RemoteViews(getPackageName(), R.layout.tongzhilan);
        PendingIntent stopIntent = PendingIntent.getBroadcast(this, 0, new Intent("tongzhilan_stop"), PendingIntent.FLAG_IMMUTABLE);
        instance.notification.contentView.setOnClickPendingIntent(R.id.stopalarm, stopIntent);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, new Intent("tongzhilan_tiaoguo"), PendingIntent.FLAG_IMMUTABLE);
        instance.notification.contentView.setOnClickPendingIntent(R.id.tongzhitiaoguo, pendingIntent);
        // The tiaoguo button shows jingyin1 when getJingyinMode() is 0 and jingyin2 for any other
        // mode.
        int imgId = R.drawable.jingyin1;
        if (instance.getJingyinMode() != 0) {
            imgId = R.drawable.jingyin2;
        }
        instance.notification.contentView.setImageViewResource(R.id.tongzhitiaoguo, imgId);
        // notify and startForeground use the same id 4233 so both refer to one notification, and
        // onDestroy stops foreground with that id too.
        notificationManager.notify(4233, instance.notification);
        foregroundNotifier.startForeground(this, 4233, instance.notification);
        instance.updateNotification(false, true);
    }

    /**
     * Produces the remark for the next alarm: a default string, or for types 2 to 5 a type label,
     * plus for types 3 to 5 text read from that alarm's config. Any throwable, such as a null
     * parent file, returns the title as far as it had been built.
     */
    private String buildTitle(int type, File playFile) {
        String title = this.getResources().getString(R.string.dianjijinruapp);
        try {
            if (type == 2) {
                title = this.getResources().getString(R.string.zhengdianbaoshi);
            } else if (type == 3) {
                title = this.getResources().getString(R.string.zidingyinaozhong);
                String[] config = CustomApplication.readAlarmConfig(playFile.getAbsolutePath());
                String remark = "";
                if (config.length > 1) {
                    // The remark is the first config entry without its first character, and is
                    // read only when the config has at least two entries.
                    remark = config[0].substring(1);
                }
                if (remark.isEmpty() == false)
                    title += ":" + remark;

            } else if (type == 4) {
                // Example: 3725 s gives 1 hour, 2 minutes, 5 seconds; 3605 s gives 1 hour, 0
                // minutes, 5 seconds, because minutes are shown whenever hours are non-zero; 0 s
                // leaves the brackets empty.
                int hours = secondsLeft / 60 / 60;
                int minutes = secondsLeft / 60 % 60;
                int secs = secondsLeft % 60;
                String timeText = "";
                if (hours != 0)
                    timeText += hours + getResources().getString(R.string.xiaoshi);

                if (minutes != 0 || hours != 0)
                    timeText += minutes + getResources().getString(R.string.fenzhong);

                if (secs != 0)
                    timeText += secs + getResources().getString(R.string.miao);

                title = this.getResources().getString(R.string.daojishilabel);
                String[] config = CustomApplication.readCountdownConfig(playFile.getAbsolutePath());
                String remark = "";
                if (config.length > 1) {
                    remark = config[0].substring(1);
                }
                title += "(" + timeText + ")";
                if (remark.isEmpty() == false) {
                    title += ":" + remark;
                }
            } else if (type == 5) {
                title = this.getResources().getString(R.string.addrili2);
                // Settings are looked up by the file's parent directory name and file name; entry
                // 4, when present, is appended to the title.
                List<String> settings = AddRiliTimeActivity.loadMyRiliSetting(playFile.getParentFile().getName(), playFile.getName());
                String text = "";
                if (settings.size() > 4) {
                    text = settings.get(4);
                }
                if (text.isEmpty() == false) {
                    title += ":" + text;
                }
            }
        } catch (Throwable th) {
        }
        return title;
    }

    /**
     * Registers the service itself as the accelerometer listener when the setting is on and
     * unregisters it when off; shakeListener being non-null marks registration, so repeated calls
     * register once.
     */
    private void toggleShakeListener() {
        if (instance.getYaoyaoEnabled() == true) {
            if (shakeListener == null) {
                shakeListener = this;
                final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                CustomApplication.appendLog("开摇");
            }
        } else {
            if (shakeListener != null) {
                final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensorManager.unregisterListener(shakeListener);
                shakeListener = null;
                CustomApplication.appendLog("关摇");
            }
        }
    }

    /**
     * While a call rings or is off-hook, sets the shared playBlocked flag and stops the playing
     * thread; returning to idle clears the flag.
     */
    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    CustomApplication.playBlocked = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    CustomApplication.playBlocked = true;
                    instance.stopPlayThread();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    CustomApplication.playBlocked = true;
                    instance.stopPlayThread();
                    break;
            }
        }
    }

    /**
     * One-shot waiter: sleeps until the service's nextTime, then plays the alarm for its type
     * unless cancel was called first.
     */
    private class AlarmThread extends Thread {
        private int alarmType;
        private String filePath;
        private Object lock = new Object();
        private boolean cancelled = false;

        public AlarmThread(int type, String file) {
            this.alarmType = type;
            this.filePath = file;
        }

        /**
         * Wakes the wait early so the loop recomputes the delay from the current time;
         * onStartCommand calls it for repeat intents when the alarm is near.
         */
        public void notifyWaiter() {
            synchronized (lock) {
                CustomApplication.appendLog("notfiy");
                lock.notifyAll();
            }
        }

        /**
         * Sets the flag and wakes the wait, so the loop ends and playback is skipped.
         */
        public void cancel() {
            synchronized (lock) {
                cancelled = true;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            CustomApplication.appendLog("wstart" + (nextTime - System.currentTimeMillis()));
            // The loop ends when nextTime has passed or cancel was called; a notify alone just
            // starts another wait slice.
            while (cancelled == false) {
                long delayMills = nextTime - System.currentTimeMillis();
                if (delayMills > 0) {
                    synchronized (lock) {
                        try {
                            // Waits in slices no longer than interval, so the thread
                            // re-checks the time even if it is never notified.
                            long len = instance.interval;
                            if (delayMills > len)
                                delayMills = len;
                            lock.wait(delayMills);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    CustomApplication.appendLog("wend");
                    break;
                }
            }
            if (cancelled == false) {
                cancelled = false;
                // A null file path plays nothing for any type. Types 2, 3 and 5 rebuild a File
                // from the path, type 4 uses the outer secondsLeft, and other types play nothing.
                if (this.filePath != null) {
                    if (alarmType == 2) {
                        File file = new File(this.filePath);
                        instance.playZhengdianFile(AtTimePlayService.this, file.getName());
                    } else if (alarmType == 3) {
                        File file = new File(this.filePath);
                        instance.playCustomAlarm(AtTimePlayService.this, file);
                    } else if (alarmType == 4) {
                        instance.playCountdown(AtTimePlayService.this, secondsLeft);
                    } else if (alarmType == 5) {
                        File file = new File(this.filePath);
                        instance.playRili(AtTimePlayService.this, file);
                    }
                }
            } else {
                CustomApplication.appendLog("停");
            }
            cancelled = false;
        }
    }

    /**
     * Only releases the application's wake lock, and only when the save-power setting is on.
     */
    private void resumePlayback() {

        if (instance.getSavePowerEnabled() == true) {
            instance.releaseWakeLock();
        }
    }

    /**
     * Cancels old timers and refreshes the keep-alive player before storing the time. It is stored
     * both in nextTime, read by AlarmThread, and in instance.nextAlarmMillis, read by the repeat
     * handling in onStartCommand, before anything is armed.
     */
    private void scheduleAlarm(long newNextTime, int type, String file) {
        cancelAlarms();
        updateMediaPlayer();
        this.nextTime = newNextTime;
        instance.nextAlarmMillis = newNextTime;
        if (file != null)
            instance.remarkText = buildTitle(type, new File(file));
        // A time of 0 only clears: timers are cancelled, nothing is re-armed, and the notification
        // is still refreshed.
        if (this.nextTime != 0) {
            // Type 4 always takes the second branch, so countdowns always get a waiting thread as
            // well as a system alarm.
            if (instance.getMohuEnabled() == true && (type != 4)) {
                resumePlayback();
                CustomApplication.appendLog("非");
                this.scheduleAlarmIntent(this.nextTime, file, type);
            } else {
                // Within 600000 ms (ten minutes) of a positive alarm time the wake lock is taken;
                // further away it is released when the save-power setting is on.
                if (instance.nextAlarmMillis - System.currentTimeMillis() < 10 * 60 * 1000) {
                    if (instance.nextAlarmMillis > 0)
                        instance.acquireWakeLock();
                } else {
                    resumePlayback();
                }
                CustomApplication.appendLog("准");
                this.scheduleAlarmIntent(this.nextTime, file, type);
                this.startAlarmThread(type, file);
            }
        }
        Date dn = new Date(this.nextTime);
        CustomApplication.appendLog("n:" + this.dateFormat.format(dn) + " " + Build.VERSION.SDK_INT);
        instance.updateNotification(false, true);

    }

    /**
     * Any earlier waiter is cancelled first, so only the newest thread can play.
     */
    private void startAlarmThread(int type, String file) {
        if (this.alarmThread != null) {
            this.alarmThread.cancel();
            this.alarmThread = null;
        }
        this.alarmThread = new AlarmThread(type, file);
        this.alarmThread.start();
    }

    /**
     * Starts the screen monitor when the suoping or dianyuan setting is on and stops it when both
     * are off; a running monitor is kept, not restarted.
     */
    private void updateScreenMonitor() {
        if (instance.getSuopingEnabled() == true || instance.getDianyuanEnabled() == true) {
            if (this.screenMonitor == null) {
                this.screenMonitor = new ScreenStateMonitor(this);
                this.screenMonitor.start(new ScreenStateMonitor.ScreenStateListener() {
                    @Override
                    public void onScreenOn() {
                        // Screen on both counts a press and, with suoping on, opens
                        // SuopingActivity as a new task; screen off only counts a press.
                        if (suppressPlay == false) {
                            countPress();
                            if (instance.getSuopingEnabled() == true) {
                                Intent intent = new Intent(AtTimePlayService.this, SuopingActivity.class);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onScreenOff() {
                        if (suppressPlay == false) {
                            countPress();
                        }
                    }

                    @Override
                    public void onUserPresent() {
                    }
                });
            }
        } else {
            if (this.screenMonitor != null) {
                this.screenMonitor.stop();
                this.screenMonitor = null;
            }
        }
        suppressPlay = false;
    }

    /**
     * With xiaoqiang on, loops the bundled yuyin/wusheng.mp3 asset at zero volume while holding a
     * partial wake lock; with it off, stops and releases the player. Exceptions from setup or
     * teardown are swallowed.
     */
    private void updateMediaPlayer() {
        try {
            if (instance.getXiaoqiangEnabled() == true) {
                if (this.mediaPlayer == null) {

                    CustomApplication.appendLog("强开");

                    this.mediaPlayer = new MediaPlayer();
                    this.mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

                    AssetFileDescriptor assetFileDescriptor = this.getAssets().openFd("yuyin/wusheng.mp3");
                    this.mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                    this.mediaPlayer.setVolume(0.0f, 0.0f);
                    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    this.mediaPlayer.setLooping(true);
                    this.mediaPlayer.prepare();
                    this.mediaPlayer.start();
                }
            } else {
                if (this.mediaPlayer != null) {
                    CustomApplication.appendLog("强关");
                    this.mediaPlayer.stop();
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            }
        } catch (Exception ex) {
        }
    }

    @SuppressLint("NewApi")
    private void scheduleAlarmIntent(long newNextTime, String file, int type) {
        if (instance.mohuEnabled && (type != 4)) {
            // alarm_mohu
            Intent i = new Intent(this, PowerAlarmreceiver.class);
            i.putExtra("file", file);
            i.putExtra("type", type);
            // The extra comes from the nextTime field, not the parameter; scheduleAlarm assigns
            // the field first, so both hold the same value there.
            i.putExtra("nexttime", nextTime);
            i.putExtra("mohu", instance.getMohuEnabled());
            i.setAction("com.zenvovex.yybs.powerattimeaction.s");
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 8755, so
            // only the latest one-shot alarm fires.
            alarmIntent = PendingIntent.getBroadcast(this, 8755, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            int version = Build.VERSION.SDK_INT;
            // "> LOLLIPOP" means API 22 and up use setAlarmClock; APIs 19 to 21 use setExact, and
            // older ones plain set.
            if (version > Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(newNextTime, alarmIntent);
                alarmManager.setAlarmClock(alarmClockInfo, alarmIntent);
            } else {
                if (version >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, newNextTime, alarmIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, newNextTime, alarmIntent);
                }
            }
        } else {
            // Armed only once: while repeatIntent is set, later schedules keep the existing
            // repeating alarm and the extras it was created with.
            if (repeatIntent == null) {
                // 循环5分钟
                Intent i = new Intent(this, PowerAlarmreceiver.class);
                i.putExtra("file", file);
                i.putExtra("type", type);
                i.putExtra("nexttime", nextTime);
                i.putExtra("mohu", instance.getMohuEnabled());
                i.setAction("com.zenvovex.yybs.powerattimeaction.r");
                repeatIntent = PendingIntent.getBroadcast(this, 8765, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // The first tick is due at once, and ELAPSED_REALTIME counts from boot, so
                // wall-clock changes do not shift the ticks.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 300000L, repeatIntent);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the monitor starts, for the reason given at suppressPlay.
        this.suppressPlay = true;
        this.updateScreenMonitor();
        // The call-state listener is registered only when READ_PHONE_STATE is granted; any failure
        // is printed and the service carries on.
        if (this.getPackageManager().checkPermission(android.Manifest.permission.READ_PHONE_STATE, this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            try {
                final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                phoneCallListener = new PhoneCallListener();
                tm.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        this.app = (CustomApplication) getApplication();
        // The foreground helper must be ready before showNotification calls startForeground on it.
        this.foregroundNotifier = new ForegroundCompat();
        this.foregroundNotifier.init(this);
        showNotification();

        this.toggleShakeListener();
        // Shaking is set up before the application is asked to refresh the alarm.
        instance.refreshAlarm();
    }

    @Override
    public void onDestroy() {
        if (this.screenMonitor != null) {
            this.screenMonitor.stop();
            this.screenMonitor = null;
        }
        if (phoneCallListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
        // The sensor, the keep-alive player and the waiting thread go with this instance. Unless
        // a refresh is pending, the service starts itself again, leaves the system alarms and the
        // foreground notification in place, and the new instance arms the next alarm anew.
        if (shakeListener != null) {
            final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        // instance.pending chooses a real shutdown, which cancels the alarms and leaves
        // foreground, over the restart path.
        if (instance.pending == true) {
            this.cancelAlarms();
            foregroundNotifier.stopForeground(this, 4233);
        } else {
            if (this.alarmThread != null)
                this.alarmThread.cancel();
            this.startService(new Intent(this, AtTimePlayService.class));
            instance.scheduleNextAlarm(true);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing. Each extra is handled on its own, so one intent can
        // reschedule, handle a repeat tick and refresh several settings together.
        if (intent != null) {
            boolean reset = intent.getBooleanExtra("resettime", false);
            if (reset == true) {
                long newNextTime = intent.getLongExtra("nexttime", 0);
                int type = intent.getIntExtra("type", 0);
                String file = intent.getStringExtra("file");
                this.secondsLeft = intent.getIntExtra("second", 0);
                this.scheduleAlarm(newNextTime, type, file);
            }
            boolean isRepeat = intent.getBooleanExtra("repeat", false);
            if (isRepeat == true) {
                // Same ten-minute rule as scheduleAlarm; when near, the waiting thread is also
                // woken to re-check the time.
                if (instance.nextAlarmMillis - System.currentTimeMillis() < 10 * 60 * 1000) {
                    if (instance.nextAlarmMillis > 0)
                        instance.acquireWakeLock();
                    if (this.alarmThread != null)
                        this.alarmThread.notifyWaiter();
                } else {
                    if (instance.getSavePowerEnabled() == true) {
                        instance.releaseWakeLock();
                    }
                }
            }
            String xiaoqiang = intent.getStringExtra("xiaoqiang");
            // Only the presence of the "xiaoqiang" string matters; the player is set up or torn
            // down from the current setting.
            if (xiaoqiang != null) {
                this.updateMediaPlayer();
            }
            boolean yaogaibian = intent.getBooleanExtra("yaoyaochange", false);
            if (yaogaibian) {
                this.toggleShakeListener();
            }
            boolean suoping = intent.getBooleanExtra("suoping", false);
            // The "suoping" and "dianyuanplay" extras both re-check the screen monitor with
            // suppressPlay raised.
            if (suoping == true) {
                this.suppressPlay = true;
                this.updateScreenMonitor();
            }
            boolean dianyuanPlay = intent.getBooleanExtra("dianyuanplay", false);
            if (dianyuanPlay == true) {
                this.suppressPlay = true;
                this.updateScreenMonitor();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With hasSuopingYao true, readings taken while the screen is off are ignored.
        if (instance.hasSuopingYao() == true) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm.isScreenOn() == false) {
                return;
            }
        }
        final int sensorType = event.sensor.getType();
        final float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            long currentTime = System.currentTimeMillis();
            int sensitivity = app.getYaoyaoSen();
            float absX = Math.abs(values[0]);
            float absY = Math.abs(values[1]);
            float absZ = Math.abs(values[2]);
            // Threshold is 6 × sensitivity + 29.4 on the sum of absolute axes; sensitivity 3 gives
            // 18 + 29.4 = 47.4. The same sensitivity is also the number of readings needed.
            if ((absX + absY + absZ) >= ((3.0f * app.getYaoyaoSen()) * 2.0f + 3.0f * 9.8f)) {
                // A qualifying reading more than 500 ms after the previous one ends the burst and
                // is not itself counted. Otherwise it is counted and timed, and reaching the
                // sensitivity count plays through playYaoyao and starts a new burst.
                if(shakeTime!=0 && (currentTime-shakeTime)>=500){
                    this.shakeCount = 0;
                    this.shakeTime = 0;
                }else{
                    this.shakeTime = currentTime;
                    this.shakeCount++;
                    if(this.shakeCount >= sensitivity){
                        app.playYaoyao(this);
                        this.shakeCount = 0;
                        this.shakeTime = 0;
                    }
                }
            }
        }
    }
    /**
     * Time of the last counted shake reading; 0 when no burst is in progress.
     */
    private long shakeTime=0;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
