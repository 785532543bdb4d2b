/*
 * Plays a spoken announcement on a single long-lived worker thread, one cycle per request.
 * configure() stores the cycle's settings under the object monitor, takes a short wake lock and
 * wakes run() through lock. Each cycle then saves the audio state, sets volume and routing, and
 * may start vibration. It plays an optional intro clip, then a body, and then an optional outro
 * clip. The body is a repeated file, a gapless chain of per-phrase clips with a looping lead track
 * under it, or the same clips played one at a time. Finally the cycle restores the saved audio
 * state. cancelPlayback() may be called from another thread and ends the cycle early through the
 * stopped flag.
 */
package com.zenvovex.yybs.play;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;

import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.ScreenStateMonitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started once and reused: run() never returns, so every later announcement goes through
 * configure() on the same instance; isRunning() tells callers whether a cycle is under way.
 */
public class VoicePlayThread extends Thread {
    /**
     * Maps phrase strings (numbers with a unit, wind directions, day names, weather kinds, and
     * their "转" forms) to bare clip base names with no folder or extension; it is public, static
     * and mutable.
     */
    public static Map<String,String> voiceFileNames;

    private Context context;
    /**
     * Selects the stored-volume source in configure() and the silent-ringer and vibration rules in
     * run(); types 0, 6, 7 and 8 always play at their volume, and type 1 vibrates once instead of
     * in a loop.
     */
    private int voiceType=0;
    /**
     * Rows of phrases for the spoken body; each string is one clip, and blank strings are skipped
     * only in the chained (isYusuEnabled) branch.
     */
    private String[][] textLines;
    /**
     * Prefix of clip asset names under yuyin/; when it is non-empty the phrase is also turned into
     * hex, and when it is empty the phrase text is the name itself.
     */
    private String voiceCode="gp";
    private boolean vibrate;
    private ScreenStateMonitor screenMonitor;
    private boolean running=false;
    /**
     * Used directly as the stream volume index, not as a percentage; run() may lower it or force
     * it to 0 for the current cycle.
     */
    private int volume=50;
    /**
     * Set by the completion listener of the last chained player, and reset before each repetition.
     */
    private boolean finished = false;
    /**
     * Number of times the body is played; 0 or less means the body loop never runs, but intro and
     * outro still play.
     */
    private int repeatCount =1;
    /**
     * Either a path (contains "/") that must exist on disk, or an asset name under yuyin/; an
     * empty string is normalised to null in configure().
     */
    private String repeatFile;
    /**
     * Looping background track played under the chained body; it uses the same path-or-asset rule
     * as repeatFile.
     */
    private String leadFile;
    private String introFile;
    private String outroFile;

    /**
     * Holds the lead track; playLeadAudio() creates it only when it is null, so it keeps looping
     * across all repetitions until stopMainPlayer() after the body.
     */
    private MediaPlayer mainPlayer;
    private MediaPlayer introPlayer;
    private MediaPlayer outroPlayer;
    static {
        // Built once at class load; a key put twice keeps only its last value.
        voiceFileNames = new HashMap<>();
        voiceFileNames.put("网络异常，获取天气数据失败，尝试打开网络","error");
        int i;
        // Example: i = 25 gives "25到" mapped to "s25", and the next loop gives "25度" mapped to
        // "s25du".
        for(i=0;i<=70;i++){
            voiceFileNames.put(String.valueOf(i)+"到","s"+i);
        }
        for(i=0;i<=70;i++){
            voiceFileNames.put(String.valueOf(i)+"度","s"+i+"du");
        }
        for(i=0;i<=20;i++){
            voiceFileNames.put(String.valueOf(i)+"级","s"+i+"ji");
        }
        for(i=0;i<=20;i++){
            voiceFileNames.put(String.valueOf(i)+"级转","s"+i+"ji_zh");
        }

        voiceFileNames.put("偏北风","beifeng");
        voiceFileNames.put("偏东风","dongfeng");
        voiceFileNames.put("偏西风","xifeng");
        voiceFileNames.put("偏南风","nanfeng");

        voiceFileNames.put("无持续风向","wuchixufengxiang");
        voiceFileNames.put("微风","weifeng");
        voiceFileNames.put("风力","fengli");

        voiceFileNames.put("北风","beifeng");
        voiceFileNames.put("东风","dongfeng");
        voiceFileNames.put("西风","xifeng");
        voiceFileNames.put("南风","nanfeng");
        voiceFileNames.put("东北风","dongbeifeng");
        voiceFileNames.put("西南风","xinanfeng");
        voiceFileNames.put("西北风","xibeifeng");
        voiceFileNames.put("东南风","dongnanfeng");

        // Each "…转" key maps to the base name of its plain form plus "_zh".
        voiceFileNames.put("偏北风转","beifeng_zh");
        voiceFileNames.put("偏东风转","dongfeng_zh");
        voiceFileNames.put("偏西风转","xifeng_zh");
        voiceFileNames.put("偏南风转","nanfeng_zh");

        voiceFileNames.put("无持续风向转","wuchixufengxiang_zh");
        voiceFileNames.put("微风转","weifeng_zh");

        voiceFileNames.put("北风转","beifeng_zh");
        voiceFileNames.put("东风转","dongfeng_zh");
        voiceFileNames.put("西风转","xifeng_zh");
        voiceFileNames.put("南风转","nanfeng_zh");
        voiceFileNames.put("东北风转","dongbeifeng_zh");
        voiceFileNames.put("西南风转","xinanfeng_zh");
        voiceFileNames.put("西北风转","xibeifeng_zh");
        voiceFileNames.put("东南风转","dongnanfeng_zh");



        voiceFileNames.put("今天","jintiantianqi");
        voiceFileNames.put("今晚","jinwantianqi");
        voiceFileNames.put("明天","mingtiantianqi");
        voiceFileNames.put("后天","houtiantianqi");
        voiceFileNames.put("大后天","dahoutiantianqi");
        voiceFileNames.put("四天后","sitianhou");
        voiceFileNames.put("五天后","wutianhou");
        voiceFileNames.put("六天后","liutianhou");

        voiceFileNames.put("零下","lingxia");
        voiceFileNames.put("晴间多云","qingjianduoyun");
        voiceFileNames.put("多云间阴","duoyunjianyin");
        voiceFileNames.put("晴","qing");
        voiceFileNames.put("多云","duoyun");
        voiceFileNames.put("阴","yin");
        voiceFileNames.put("小雨","xiaoyu");
        voiceFileNames.put("中雨","zhongyu");
        voiceFileNames.put("大雨","dayu");
        voiceFileNames.put("暴雨","baoyu");
        voiceFileNames.put("小到中雨","xiaodaozhongyu");
        voiceFileNames.put("中到大雨","zhongdaodayu");
        voiceFileNames.put("大到暴雨","dadaobaoyu");
        voiceFileNames.put("暴雨到大暴雨","baoyudaodabaoyu");
        voiceFileNames.put("大暴雨到特大暴雨","dabaoyudaotedabaoyu");
        voiceFileNames.put("阵雨","zhenyu");
        voiceFileNames.put("雷阵雨","leizhenyu");
        voiceFileNames.put("雷阵雨伴有冰雹","leizhenyubanyoubingbao");
        voiceFileNames.put("小雪","xiaoxue");
        voiceFileNames.put("中雪","zhongxue");
        voiceFileNames.put("大雪","daxue");
        voiceFileNames.put("小到中雪","xiaodaozhongxue");
        voiceFileNames.put("中到大雪","zhongdaodaxue");
        voiceFileNames.put("大到暴雪","dadaobaoxue");
        voiceFileNames.put("雨夹雪","yujiaxue");
        voiceFileNames.put("特大暴雨","tedabaoyu");
        voiceFileNames.put("浮尘","fuchen");
        voiceFileNames.put("扬沙","yangsha");
        voiceFileNames.put("强沙尘暴","qiangshachenbao");
        voiceFileNames.put("霾","mai");
        voiceFileNames.put("雾","wu");
        voiceFileNames.put("冻雨","dongyu");
        voiceFileNames.put("沙尘暴","shachenbao");
        voiceFileNames.put("大暴雨","dabaoyu");
        voiceFileNames.put("特大暴雨","tedabaoyu");
        voiceFileNames.put("阵雪","zhenxue");


        voiceFileNames.put("晴间多云转","qingjianduoyun_zh");
        voiceFileNames.put("多云间阴转","duoyunjianyin_zh");
        voiceFileNames.put("晴转","qing_zh");
        voiceFileNames.put("多云转","duoyun_zh");
        voiceFileNames.put("阴转","yin_zh");
        voiceFileNames.put("小雨转","xiaoyu_zh");
        voiceFileNames.put("中雨转","zhongyu_zh");
        voiceFileNames.put("大雨转","dayu_zh");
        voiceFileNames.put("暴雨转","baoyu_zh");
        voiceFileNames.put("小到中雨转","xiaodaozhongyu_zh");
        voiceFileNames.put("中到大雨转","zhongdaodayu_zh");
        voiceFileNames.put("大到暴雨转","dadaobaoyu_zh");
        voiceFileNames.put("暴雨到大暴雨转","baoyudaodabaoyu_zh");
        voiceFileNames.put("大暴雨到特大暴雨转","dabaoyudaotedabaoyu_zh");
        voiceFileNames.put("阵雨转","zhenyu_zh");
        voiceFileNames.put("雷阵雨转","leizhenyu_zh");
        voiceFileNames.put("雷阵雨伴有冰雹转","leizhenyubanyoubingbao_zh");
        voiceFileNames.put("小雪转","xiaoxue_zh");
        voiceFileNames.put("中雪转","zhongxue_zh");
        voiceFileNames.put("大雪转","daxue_zh");
        voiceFileNames.put("小到中雪转","xiaodaozhongxue_zh");
        voiceFileNames.put("中到大雪转","zhongdaodaxue_zh");
        voiceFileNames.put("大到暴雪转","dadaobaoxue_zh");
        voiceFileNames.put("雨夹雪转","yujiaxue_zh");
        voiceFileNames.put("特大暴雨转","tedabaoxue_zh");
        voiceFileNames.put("浮尘转","fuchen_zh");
        voiceFileNames.put("扬沙转","yangsha_zh");
        voiceFileNames.put("强沙尘暴转","qiangshachenbao_zh");
        voiceFileNames.put("霾转","mai_zh");
        voiceFileNames.put("雾转","wu_zh");
        voiceFileNames.put("冻雨转","dongyu_zh");
        voiceFileNames.put("沙尘暴转","shachenbao_zh");
        voiceFileNames.put("大暴雨转","dabaoyu_zh");
        voiceFileNames.put("特大暴雨转","tedabaoyu_zh");
        voiceFileNames.put("阵雪转","zhenxue_zh");


    }
    /**
     * Monitor for the hand-off between configure() and run(); requested is only read and written
     * while it is held.
     */
    private Object lock=new Object();
    private boolean requested=false;
    /**
     * Players of the current body; access is guarded by synchronizing on the list itself, and
     * stopAllPlayers() empties it.
     */
    private List<MediaPlayer> players= new ArrayList<>();
    /**
     * Set by cancelPlayback() and cleared only by configure(); every wait and loop in run() checks
     * it, so it ends the cycle early.
     */
    private boolean stopped=false;
    /**
     * A new listener is made for each cycle so abandonAudioFocus() at the end releases the same
     * request that run() made.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Kept after a cycle so cancelPlayback() can still cancel a repeating pattern that run()
     * started.
     */
    private Vibrator vibrator=null;
    /**
     * Below API 23 it asks the legacy wired, SCO and A2DP flags; from API 23 it scans the output
     * devices and returns true on the first wired headphone or headset, Bluetooth SCO or A2DP
     * device.
     */
    private boolean isHeadsetConnected(AudioManager am) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return am.isWiredHeadsetOn() || am.isBluetoothScoOn() || am.isBluetoothA2dpOn();
        }

        AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo d : devices) {
            if (d.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    d.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    d.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    d.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called once per repetition of the chained body, but the mainPlayer==null check means only
     * the first call creates and starts the looping track. With repeatNum 0 it then sleeps 3 s, so
     * the lead plays alone before the speech starts. The else branch of run() passes 1 and gets no
     * pause.
     */
    private void playLeadAudio(int repeatNum){
        if(mainPlayer==null&&!stopped&& !CustomApplication.playBlocked){
            if(leadFile!=null&&!leadFile.isEmpty()){
                mainPlayer=new MediaPlayer();
                applyAudioStream(mainPlayer);
                // A path is used only if the file exists; a bare name is opened from the yuyin/
                // assets. The youyang.mp3 branch below is reached only if the file disappears
                // between this check and the next one.
                if(leadFile!=null&&(!leadFile.contains("/")||(new File(leadFile).exists()))) {
                    try {
                        if(leadFile.contains("/")){
                            if((new File(leadFile).exists())) {
                                mainPlayer.setDataSource(leadFile);
                            }else{
                                AssetFileDescriptor afd=context.getAssets().openFd("youyang.mp3");
                                mainPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                                afd.close();
                            }
                        }else {
                            AssetFileDescriptor afd = context.getAssets().openFd("yuyin/" + leadFile);

                            mainPlayer.setDataSource(afd.getFileDescriptor(),
                                    afd.getStartOffset(), afd.getLength());
                            afd.close();
                        }
                        // Half volume with looping, so the lead sits under the speech and lasts
                        // until it is stopped explicitly.
                        mainPlayer.setVolume(0.5f,0.5f);
                        mainPlayer.setLooping(true);
                        mainPlayer.prepare();
                        mainPlayer.start();
                        if(repeatNum==0){
                            sleep(3000);
                        }
                    } catch (Exception e) {
                    }
                }
            }


        }
    }
    /**
     * Throwables from stop() or release() are swallowed so teardown continues. A player that was
     * never prepared throws from stop() and is released all the same; the field is nulled once
     * release() succeeds.
     */
    private void stopMainPlayer(){
        try {
            if (mainPlayer != null) {
                try {
                    mainPlayer.stop();
                }catch (IllegalStateException ex){
                }
                mainPlayer.release();
                mainPlayer = null;
            }
        }catch (Throwable ex){

        }
    }
    /**
     * Same teardown rules as stopMainPlayer(), applied to the outro player.
     */
    private void stopOutroPlayer(){
        try {
            if (outroPlayer != null) {
                try {
                    outroPlayer.stop();
                }catch (IllegalStateException ex){
                }
                outroPlayer.release();
                outroPlayer = null;
            }
        }catch (Throwable ex){

        }
    }
    /**
     * Each player is stopped and then released in one try, and any throwable is swallowed, so one
     * failing player does not keep the rest of the list from being processed. The list is always
     * cleared.
     */
    private void stopAllPlayers(){
        synchronized (players) {
            for (MediaPlayer player : players) {
                try {
                    player.stop();
                    player.release();
                }catch (Throwable ex){

                }
            }
            players.clear();
        }

    }
    /**
     * Same teardown rules as stopMainPlayer(), applied to the intro player.
     */
    private void stopIntroPlayer() {
        try {
            if (introPlayer != null) {
                try {
                    introPlayer.stop();
                }catch (IllegalStateException ex){
                }
                introPlayer.release();
                introPlayer = null;
            }
        }catch (Throwable e){

        }
    }

    /**
     * True from the moment run() leaves its wait until the last step of the cycle; it is a plain
     * field read with no locking.
     */
    public boolean isRunning(){
        return running;
    }
    /**
     * Ignored while a cycle is running, so a request made during playback is dropped rather than
     * queued. Fields are written first and requested is set last under lock, so run() reads the
     * new settings when it wakes.
     */
    public synchronized void configure(int voiceType,Context context,String[][] text,boolean vibrate,int count,int volume,int yuyinType,String repeatFile,String leadName,String introName,String outroName, ScreenStateMonitor screenMonitor){
        if(running){
            return;
        }
        this.repeatFile=repeatFile;
        // An empty repeatFile becomes null, so run() falls through to the spoken-text branches
        // instead of trying to open "yuyin/".
        if(this.repeatFile!=null&&this.repeatFile.isEmpty()){
            this.repeatFile=null;
        }
        this.leadFile=leadName;

        this.introFile=introName;
        this.outroFile=outroName;


        this.stopped=false;
        this.context=context;
        this.voiceType=voiceType;
        this.vibrate=vibrate;
        this.repeatCount =count;
        this.volume=volume;
        // For types 1, 6, 7 and 8 a stored volume string replaces the volume argument; an empty
        // string or a non-number keeps the value that was passed in.
        if(voiceType==1){
            String storedVolume=CustomApplication.instance.readYaoyinLiang();
            if(!storedVolume.isEmpty()){
                try {
                    this.volume = Integer.valueOf(storedVolume);
                }catch (Exception e){

                }
            }
        }else if(voiceType==6){
            String storedVolume=CustomApplication.instance.readSuopingYinLiang();
            if(!storedVolume.isEmpty()){
                try {
                    this.volume = Integer.valueOf(storedVolume);
                }catch (Exception e){

                }
            }
        }else if(voiceType==7){
            String storedVolume=CustomApplication.instance.readZhuoVolume();
            if(!storedVolume.isEmpty()){
                try {
                    this.volume = Integer.valueOf(storedVolume);
                }catch (Exception e){

                }
            }
        }else if(voiceType==8){
            String storedVolume=CustomApplication.instance.readAnyYinLiang();
            if(!storedVolume.isEmpty()){
                try {
                    this.volume = Integer.valueOf(storedVolume);
                }catch (Exception e){

                }
            }
        }
        this.textLines=text;

        // Types 1 and 3 share "gp". Any yuyinType outside 0–5 leaves voiceCode as it was from the
        // previous call (initially "gp").
        if(yuyinType==0){
            this.voiceCode="";
        }else if(yuyinType==1){
            this.voiceCode="gp";
        }else if(yuyinType==2){
            this.voiceCode="bp";
        }else if(yuyinType==3){
            this.voiceCode="gp";
        }else if(yuyinType==4){
            this.voiceCode="yy";
        }else if(yuyinType==5){
            this.voiceCode="sc";

        }
        this.screenMonitor=screenMonitor;
        // requested keeps the call for run() when it is not yet parked in lock.wait(). The wake
        // lock taken here is released at the end of run().
        synchronized (lock) {
            CustomApplication.instance.acquireShortWakeLock();
            CustomApplication.appendLog("响铃了"+this.voiceType);
            requested=true;
            lock.notifyAll();
        }
    }
    /**
     * The thread name "playtime" identifies this worker in thread dumps.
     */
    public VoicePlayThread(){
        super("playtime");
    }
    /**
     * Only replaces the context; when the context is an OpenActivity, run() calls requestFinish()
     * on it at the end of the cycle.
     */
    public void setContext(OpenActivity context) {
        this.context=context;
    }
    /**
     * Sets stopped first so the polling loops in run() see it. It stops and releases the intro,
     * outro and lead players, and stops (without releasing) any body player that is playing.
     * Stopping the player makes isPlaying() false, which ends the busy-wait in run(); run() then
     * does the full restore.
     */
    public void cancelPlayback(){
        this.stopped=true;
        if(vibrator!=null){
            vibrator.cancel();
        }
        stopIntroPlayer();
        stopOutroPlayer();
        stopMainPlayer();
        synchronized (players) {
            for (MediaPlayer player : players) {
                if (player.isPlaying()) {
                    try {
                        player.stop();
                    }catch (Throwable ex){

                    }
                }
            }
        }
    }

    /**
     * Picks the alarm stream when isAlarmStreamEnabled() is true and the music stream otherwise,
     * so every player matches the stream whose volume run() sets. A null player is ignored.
     */
    private void applyAudioStream(MediaPlayer player){
        if(player!=null) {
            if (CustomApplication.instance.isAlarmStreamEnabled()) {
                player.setAudioStreamType(AudioManager.STREAM_ALARM);
            }else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        }
    }
    @Override
    public void run() {

        while(true){
            synchronized (lock) {
                try {
                    // Blocks until configure() has asked for a cycle. An interrupt is swallowed and
                    // also starts a cycle.
                    while(!requested){
                        lock.wait();
                    }
                } catch (InterruptedException e) {

                }
                // Cleared under the lock before playback, so a configure() call that arrives later
                // still triggers one more cycle.
                requested=false;
            }

            CustomApplication.appendLog("start");
            // Read once per cycle, so a settings change takes effect only from the next
            // announcement.
            boolean isYusuEnabled= CustomApplication.instance.isYusuEnabled();
            this.running=true;
            CustomApplication.instance.refreshNotificationIfNeeded(false, this.screenMonitor==null?false:this.screenMonitor.registered);
            // Clears any body players left from an earlier cycle before new ones are added.
            stopAllPlayers();
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // The stream volume, mode and speakerphone state captured here are what the end of the
            // cycle restores.
            int currentVolume=0;
            if(CustomApplication.instance.isAlarmStreamEnabled()) {
               currentVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
            }else {
                currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            int oldMode = am.getMode();
            boolean oldSpeaker = am.isSpeakerphoneOn();
            int flags=0;
            // The listener ignores focus changes, so playback continues even if focus is lost or
            // ducked.
            focusListener=new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };
            if(CustomApplication.instance.isAlarmStreamEnabled()){
                am.requestAudioFocus(focusListener, AudioManager.STREAM_ALARM,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }else{
                am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }

            // The first branch is empty on purpose: playback keeps its volume. Otherwise the
            // ringer is silent or vibrate and a non-exempt voiceType is playing, so the cycle
            // switches to vibration with volume 0. Both values last until the next configure().
            if(voiceType==0||voiceType==6||voiceType==7||voiceType==8||CustomApplication.instance.isJingyinPlayMissing()||am.getRingerMode()==AudioManager.RINGER_MODE_NORMAL){

            }else{
                    this.vibrate=true;// 静音时震动执行
                    this.volume=0;
                    CustomApplication.appendLog("静");
            }
            // Normal mode with the speakerphone on is the default routing; the branches below may
            // change it when a headset is present.
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(true);
                // With getWaifangEnabled() and a headset, the mode becomes in-communication. The 2
                // s sleep gives the route time to switch before the intro starts.
                if(CustomApplication.instance.getWaifangEnabled()){
                    boolean headsetOn = isHeadsetConnected(am);
                    if (headsetOn) {
                        am.setMode(AudioManager.MODE_IN_COMMUNICATION); // 切换为通信模式
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }else if(CustomApplication.instance.isErjiEnabled()){
                    // isErjiEnabled() is checked only when getWaifangEnabled() is false.
                    boolean headsetOn = isHeadsetConnected(am);
                    if (headsetOn) {
                        flags = AudioManager.FLAG_SHOW_UI;
                        // Example: 50 becomes 16, and 5 becomes 1, which is raised to 2, so a
                        // headset never gets a volume index below 2.
                        this.volume=this.volume/3;
                        if(this.volume<2){
                            this.volume=2;
                        }
                    }
                }

            // flags keeps FLAG_SHOW_UI only in the headset case of isErjiEnabled(), and the same
            // flags are reused when the volume is restored.
            if (CustomApplication.instance.isAlarmStreamEnabled()) {
                am.setStreamVolume(AudioManager.STREAM_ALARM, this.volume, flags);
            } else {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, this.volume, flags);
            }
            if (this.vibrate) {
                vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                // Type 1 vibrates once for 500 ms. Other types repeat from index 0 (wait 500, buzz
                // 500, wait 1000) until vibrator.cancel() is called at the end of the cycle or in
                // cancelPlayback().
                if(voiceType==1){
                    vibrator.vibrate(500);
                }else {
                    long[] pattern = {500, 500, 1000};
                    vibrator.vibrate(pattern, 0);
                }
            }
            // A fresh intro player is created every cycle even when no intro file is played, so
            // the stopIntroPlayer() at the end always has something to release.
            stopIntroPlayer();
            introPlayer=new MediaPlayer();
            applyAudioStream(introPlayer);
            if(this.introFile!=null&&(!this.introFile.contains("/")||(new File(this.introFile).exists()))&&!stopped&&!CustomApplication.playBlocked){
                try {
                    if(this.introFile.contains("/")){
                        if(new File(this.introFile).exists()) {
                            introPlayer.setDataSource(this.introFile);
                        }else{
                            AssetFileDescriptor afd=context.getAssets().openFd("youyang.mp3");
                            introPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                            afd.close();
                        }
                    }else {
                        AssetFileDescriptor afd = context.getAssets().openFd("yuyin/" + this.introFile);
                        introPlayer.setDataSource(afd.getFileDescriptor(),
                                afd.getStartOffset(), afd.getLength());
                        afd.close();
                    }

                    introPlayer.prepare();
                    introPlayer.start();
                    // Blocks the thread until the intro ends; any failure, including a missing
                    // asset, is swallowed and playback moves on to the body.
                    while(introPlayer.isPlaying()){
                        sleep(20);
                    }
                }catch (Exception e){

                }
            }
            // The first of three mutually exclusive body modes: a configured repeat file takes
            // precedence over the spoken text.
            if(this.repeatFile!=null&&(!this.repeatFile.contains("/")||(new File(this.repeatFile).exists()))){
                try {
                    // Each repetition gets a new player after the previous ones are released;
                    // stopped or playBlocked is checked before each repetition, and the 100 ms
                    // poll waits for the end of the clip.
                    for (int t = 0; t < this.repeatCount; t++) {
                        stopAllPlayers();
                        if(stopped|| CustomApplication.playBlocked){
                            break;
                        }
                        MediaPlayer player = new MediaPlayer();
                        applyAudioStream(player);
                        players.add(player);
                        if(this.repeatFile.contains("/")){
                            if(new File(this.repeatFile).exists()) {
                                player.setDataSource(this.repeatFile);
                            }else{
                                AssetFileDescriptor afd=context.getAssets().openFd("youyang.mp3");
                                player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                                afd.close();
                            }
                        }else {
                            AssetFileDescriptor afd = context.getAssets().openFd("yuyin/" + this.repeatFile);
                            player.setDataSource(afd.getFileDescriptor(),
                                    afd.getStartOffset(), afd.getLength());
                            afd.close();
                        }
                        player.prepare();
                        player.start();
                        while (player.isPlaying()) {
                            sleep(100);
                        }

                    }

                    stopAllPlayers();
                }catch (Exception e){

                }
            }else if(isYusuEnabled){
                // Chained mode: each repetition prepares one player per phrase and links them with
                // setNextMediaPlayer, so the clips play back to back with no gap between them.
                for (int t = 0; t <this.repeatCount; t++) {
                    finished=false;
                    stopAllPlayers();
                    if(stopped|| CustomApplication.playBlocked){
                        break;
                    }
                    // Ends up as the last player in the chain; it is null when no phrase produced
                    // a player.
                    MediaPlayer prevPlayer=null;
                    for (String[] row : this.textLines) {
                        for (String text : row) {
                            if(text.trim().isEmpty()){
                                continue;
                            }
                            AssetManager assetManager =context.getAssets();
                            MediaPlayer newPlayer=null;
                            try {
                                String clipName=text;
                                // With voiceCode "" (yuyinType 0 in configure), the raw,
                                // untrimmed text is used as the file name itself.
                                if (!voiceCode.isEmpty()) {
                                    clipName="";
                                    // Each character of the trimmed phrase becomes its hex code
                                    // with no padding, concatenated. Example: "12" gives "31" +
                                    // "32" = "3132", and with voiceCode "gp" the asset is
                                    // "yuyin/gp3132.mp3".
                                    for (char ch : text.trim().toCharArray()) {
                                        int charCode = ch; // 获取Unicode十进制值
                                        String hex = Integer.toHexString(charCode); // 转换为十六进制
                                        clipName += hex;
                                    }
                                }
                                // A phrase with no matching asset throws IOException here, before
                                // any player is created, so that phrase is silently left out of
                                // the chain.
                                AssetFileDescriptor afd = assetManager.openFd("yuyin/"+this.voiceCode+clipName+".mp3");
                                newPlayer = new MediaPlayer();
                                applyAudioStream(newPlayer);
                                synchronized (players) {
                                    players.add(newPlayer);
                                }
                                newPlayer.setDataSource(afd.getFileDescriptor(),
                                        afd.getStartOffset(), afd.getLength());
                                afd.close();
                                newPlayer.prepare();

                                // Linking to the previous prepared player makes the platform start
                                // this one as soon as the previous one completes.
                                if (prevPlayer != null) {

                                    prevPlayer.setNextMediaPlayer(newPlayer);
                                }
                                prevPlayer=newPlayer;

                            } catch (IOException e) {

                            }
                        }
                    }
                    // Playback starts only if at least one clip was prepared; otherwise this
                    // repetition produces no sound and the loop moves on.
                    if(prevPlayer!=null&&!players.isEmpty()){
                        // Passing t means only the first repetition gets the 3 s lead-in before
                        // the speech; later calls find mainPlayer already looping.
                        playLeadAudio(t);
                        applyAudioStream(mainPlayer);
                        MediaPlayer player=players.get(0);

                        player.start();
                        // Only the last player in the chain reports completion, which marks the
                        // whole chain as done.
                        prevPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                finished=true;
                            }
                        });
                        // Polls every 100 ms and also exits on cancel or playBlocked; an interrupt
                        // only cuts one sleep short.
                        while(!finished&&!stopped&& !CustomApplication.playBlocked){
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {

                            }
                        }
                    }


                }
            }else {
                // Sequential mode: the lead track loops from the start with no 3 s pause, and one
                // player is reused for every clip.
                playLeadAudio(1);
                MediaPlayer player = new MediaPlayer();
                applyAudioStream(player);
                players.add(player);

                // stopped and playBlocked are checked at the repetition, row and phrase levels, so
                // a cancel takes effect before the next clip.
                for (int t = 0; t < this.repeatCount; t++) {
                    if(stopped|| CustomApplication.playBlocked){
                        break;
                    }
                    for (String[] row : this.textLines) {
                        if(stopped||CustomApplication.playBlocked){
                            break;
                        }
                        for (String text : row) {
                            if(stopped||CustomApplication.playBlocked){
                                break;
                            }
                            AssetManager assetManager = context.getAssets();
                            try {
                                String clipName = text;
                                if (!this.voiceCode.isEmpty()) {
                                    clipName = "";
                                    for (char ch : text.trim().toCharArray()) {
                                        int charCode = ch; // 获取Unicode十进制值
                                        String hex = Integer.toHexString(charCode); // 转换为十六进制
                                        clipName += hex;
                                    }
                                }
                                AssetFileDescriptor afd = assetManager.openFd("yuyin/" + this.voiceCode + clipName + ".mp3");
                                // reset() returns the reused player to idle so a new data source
                                // can be set. If the asset is missing, the player stays idle,
                                // isPlaying() is false and the loop moves on at once.
                                player.reset();
                                player.setDataSource(afd.getFileDescriptor(),
                                        afd.getStartOffset(), afd.getLength());
                                afd.close();
                                player.prepare();
                                player.start();

                            } catch (IOException e) {

                            }
                            // Waits for the clip in 10 ms steps; cancelPlayback() stopping the
                            // player also ends this wait.
                            try {
                                while (player.isPlaying()) {
                                    sleep(10);
                                }
                            } catch (InterruptedException e) {

                            }
                        }
                        // Adds a 50 ms pause after each row of phrases.
                        try {
                            sleep(50);
                        } catch (InterruptedException e) {

                        }
                    }
                }
                stopAllPlayers();
            }
            // Ends the looping lead track before the outro, so the two are never heard together.
            stopMainPlayer();
            // The outro is skipped on cancel or playBlocked, but the restore steps below still
            // run.
            if(!stopped&&!CustomApplication.playBlocked) {
                outroPlayer = new MediaPlayer();
                applyAudioStream(outroPlayer);
                if(this.outroFile!=null&&(!this.outroFile.contains("/")||(new File(this.outroFile).exists()))){
                    try {
                        if(this.outroFile.contains("/")){
                            if(new File(this.outroFile).exists()) {
                                outroPlayer.setDataSource(this.outroFile);
                            }else{
                                AssetFileDescriptor afd=context.getAssets().openFd("youyang.mp3");
                                outroPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                                afd.close();
                            }
                        }else {
                            AssetFileDescriptor afd = context.getAssets().openFd("yuyin/" + this.outroFile);
                            outroPlayer.setDataSource(afd.getFileDescriptor(),
                                    afd.getStartOffset(), afd.getLength());
                            afd.close();
                        }

                        outroPlayer.prepare();
                        outroPlayer.start();
                        while(outroPlayer.isPlaying()){
                            sleep(20);
                        }
                    }catch (Exception e){

                    }
                }
            }
            // Every player is released whichever body mode ran or however the cycle ended.
            stopAllPlayers();
            stopIntroPlayer();
            stopOutroPlayer();
            stopMainPlayer();
            // Puts back the mode, speakerphone state and stream volume saved before playback,
            // undoing the headset, silent-ringer and volume changes made for this cycle.
            am.setMode(oldMode);
            am.setSpeakerphoneOn(oldSpeaker);
            if(CustomApplication.instance.isAlarmStreamEnabled()){
                am.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, flags);
            }else {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, flags);
            }
            if(focusListener!=null){
                am.abandonAudioFocus(focusListener);//释放焦点
                focusListener=null;
            }
            if(vibrator!=null){
                vibrator.cancel();
            }
            // The notification is refreshed with true here and with false at the start of the
            // cycle; the second argument in both places is the monitor's registered flag, or false
            // when there is no monitor.
            CustomApplication.instance.refreshNotificationIfNeeded(true, this.screenMonitor==null?false:this.screenMonitor.registered);
            CustomApplication.instance.refreshAlarm();
            if(context instanceof OpenActivity){
                ((OpenActivity)context).requestFinish();
            }
            if(this.screenMonitor!=null){
                this.screenMonitor.stop();
            }
            // Releases the wake lock taken in configure(). running is cleared last, so configure()
            // keeps rejecting new requests until every restore step is done.
            CustomApplication.instance.releaseShortWakeLock();
            CustomApplication.appendLog("end");
            this.running=false;
        }
    }


}
