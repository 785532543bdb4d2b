/*
 * Turns horizontal drags into a countdown length in minutes and shows a running countdown on a
 * TextView and an AppleView ruler. bind must run first: it sets both views and the Handler, and it
 * resumes ticking if a saved alarm time is still ahead. While ticking, a Timer posts a message
 * every 80 ms, and the Handler then runs updateShow. updateShow reads the saved times from
 * CustomApplication, refreshes the text and ruler, and stops once both ends have passed. Dragging
 * stops the timer and plays a turning sound; lifting the finger saves the chosen minutes and
 * restarts ticking, or resets when they are zero.
 */
package com.zenvovex.yybs.daoji;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ZhuanDongView extends View implements View.OnTouchListener {
    private float lastX=0;
    private Timer timer;
    private AppleView appleView;
    private TextView timeView;
    /**
     * Drag accumulated since the last one-minute step.
     */
    private float dragDistance=0;
    /**
     * Set once any drag step in the current gesture changed the minutes.
     */
    private boolean changeState=false;
    private DaojiListener listener;
    private Handler tickHandler;
    private String idleText="";

    public ZhuanDongView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        idleText=getResources().getString(R.string.weikaiqi);
    }

    public ZhuanDongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText=getResources().getString(R.string.weikaiqi);
    }

    public ZhuanDongView(Context context) {
        super(context);
        idleText=getResources().getString(R.string.weikaiqi);
    }

    /**
     * Formats milliseconds as minutes and seconds, with hours only when nonzero, then the chao
     * digit, the tenths of a second; e.g. 3725000 ms starts 1时2分5秒 and 1500 ms gives 0分1秒5.
     */
    private String getShortTime(long diffTime){
        long less=diffTime/1000;
        long hour=less/3600;
        long min=(less-hour*3600)/60;
        long sec=(less-hour*3600)-min*60;
        long chao=(diffTime%1000/100);
        if(chao<0) chao=0;
        if(hour==0){
            return min+"分"+sec+"秒"+chao;
        }else{
            return hour+"时"+min+"分"+sec+"秒"+chao;
        }
    }

    private void updateShow(){
        long currentTime=System.currentTimeMillis();
        long subTime=CustomApplication.instance.getNextAlarmTime().getTime()-currentTime;
        long loopSubTime=CustomApplication.instance.getCountdownEndTime().getTime()-currentTime;
        if(subTime<=0) subTime=0;
        // Minutes round up, so 61000 ms shows 2; a result over getMaxCountdownMinutes() is
        // treated as zero.
        long minutes=subTime/60000;
        if((subTime%60000)!=0) minutes++;
        if(minutes>CustomApplication.instance.getMaxCountdownMinutes()){
            subTime=0;
            minutes=0;

        }
        // countdownMinutes is shared with the drag code and the adapter, so every tick overwrites
        // a value set elsewhere.
        CustomApplication.instance.countdownMinutes=(int)minutes;
        String show=getShortTime(subTime);
        timeView.setText(show);
        if(listener!=null) listener.onTimeChanged(show);

        // Redraws the ruler only when the rounded-up minute changes, not on every 80 ms tick.
        if(appleView.scrollPosition!=minutes){
            appleView.scrollPosition=CustomApplication.instance.countdownMinutes;
            appleView.invalidate();
        }

        // Finishes only when both the countdown and the loop end have passed; the listener then
        // gets idleText as the final text.
        if(subTime<=0&&loopSubTime<=0){
            if(listener!=null){
                listener.onTimeChanged(idleText);
                listener.onFinished();


            }
            stop_dong_hua();

        }
    }

    private long getDiffTime(){
        // Whole minutes in milliseconds, used to show a dragged value: 3 minutes gives 180000 ms,
        // shown as 3分0秒0.
        return CustomApplication.instance.countdownMinutes*60000;
    }

    /**
     * updateTickSound(true) runs whether or not audio is stopped; start_dong_hua later sets it
     * back to false through changeStatus.
     */
    private void stop_dong_hua(boolean stopAudio){
        if(CustomApplication.instance.player!=null&&stopAudio){
            CustomApplication.instance.player.stop();
            CustomApplication.instance.player.release();
            CustomApplication.instance.player=null;
        }

        CustomApplication.instance.updateTickSound(true);

        if(timer!=null){

            timer.cancel();
            timer=null;
        }
    }

    private void start_dong_hua(){
        stop_dong_hua(false);
        timer=new Timer();
        // Starts with no delay and repeats every 80 ms, so the text updates at once and about 12
        // times a second, often enough for the tenths digit.
        timer.schedule(new dong_hua_task(), 0, 80);

        changeStatus(true);

    }

    private void setDefaultDaoji(int seconds){

        String config="";
        // The seventh line of the default countdown file holds the loop count; a shorter file
        // means one loop, and a non-numeric line makes Integer.valueOf throw.
        String[] lines= CustomApplication.readAllLines(CustomApplication.instance.getDefaultCountdownFile());

        if(lines.length>6){
            config=lines[6];
        }else{
            config="1";
        }

        int loops=Integer.valueOf(config).intValue();
        long endTime=System.currentTimeMillis()+seconds*1000;
        long loopEndTime=0;
        if(loops>1){
            loopEndTime=(endTime+(seconds*1000L*(loops-1)));
        }

        CustomApplication.instance.scheduleCountdown(CustomApplication.instance.getDefaultCountdownFile().getAbsolutePath(),"0-0",new Date(endTime),seconds,new Date(loopEndTime));

    }

    /**
     * Called on each drag step. Stopping the timer keeps updateShow from overwriting the dragged
     * value. The turning sound starts only when silent mode is off and no player exists, so steps
     * taken during playback add no overlapping sound.
     */
    public void dong_hua(){
        if(listener!=null) listener.onReset();

        stop_dong_hua(false);

        if(!CustomApplication.instance.getJingyinEnabled()){
            if(CustomApplication.instance.player==null) {
                try {
                    CustomApplication.instance.player = new MediaPlayer();
                    AssetFileDescriptor afd = this.getContext().getAssets().openFd("yuyin/zhuan.mp3");
                    CustomApplication.instance.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    // The player releases itself and clears the shared field when it finishes,
                    // which lets the next step play again.
                    CustomApplication.instance.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            CustomApplication.instance.player.release();
                            CustomApplication.instance.player = null;
                        }
                    });
                    CustomApplication.instance.player.prepare();
                    CustomApplication.instance.player.start();
                } catch (Exception ex) {

                }
            }
        }
    }

    public void changeStatus(boolean force){
        // Calls updateTickSound(false) only when an alarm player exists or force is set.
        if(CustomApplication.instance.getAlarmPlayer()!=null||force) CustomApplication.instance.updateTickSound(false);

    }

    public void stop_dong_hua(){
        stop_dong_hua(true);
    }

    /**
     * Zeroes the minutes, saved countdown and dial; playSound also plays the turning sound.
     */
    public void chongzhi(boolean playSound){
        CustomApplication.instance.countdownMinutes=0;
        CustomApplication.instance.scheduleCountdown(null,null,new Date(0),0,new Date(0));

        appleView.scrollPosition=0;
        timeView.setText(getShortTime(0));
        stop_dong_hua();
        if(playSound){
            dong_hua();
        }
    }


    public void bind(AppleView appleView,TextView timeView){
        this.appleView=appleView;
        this.timeView=timeView;
        this.setOnTouchListener(this);
        // The Handler belongs to the thread that calls bind, so updateShow and its view updates
        // run there rather than on the Timer thread.
        tickHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                updateShow();
            }
        };

        if(CustomApplication.instance.getNextAlarmTime()!=null
                &&CustomApplication.instance.getNextAlarmTime().getTime()>System.currentTimeMillis()){
            timer=new Timer();
            timer.schedule(new dong_hua_task(), 0, 80);
        }
    }

    /**
     * seconds is rounded up to minutes: 90 gives 2. Unlike startFromMinutes, this also saves
     * a new end time.
     */
    public void startCountdown(int seconds){
        CustomApplication.initOnce();
        int minutes=seconds/60;
        if(seconds%60!=0) minutes++;
        CustomApplication.instance.countdownMinutes=minutes;
        setDefaultDaoji(seconds);
        start_dong_hua();
    }

    public void startFromMinutes(int seconds){
        CustomApplication.initOnce();
        int minutes=seconds/60;
        if(seconds%60!=0) minutes++;
        CustomApplication.instance.countdownMinutes=minutes;
        start_dong_hua();
    }

    /**
     * Stops ticking without touching the audio or tick sound state, unlike stop_dong_hua.
     */
    public void cancelTimer(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        float x = motionevent.getX();
        switch(motionevent.getAction()){
            case MotionEvent.ACTION_DOWN: {
                // Each gesture starts with no drag and no change recorded.
                changeState=false;
                lastX = x;
                dragDistance = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float delta = x - lastX;
                dragDistance += delta;
                // Each 40 px of accumulated drag moves one minute, rightward adding, clamped to
                // 0..getMaxCountdownMinutes(); resetting dragDistance lets a long drag step
                // repeatedly.
                if (Math.abs(dragDistance) > 40) {
                        int next = CustomApplication.instance.countdownMinutes + (dragDistance > 0 ? 1 : -1);
                    if (next > CustomApplication.instance.getMaxCountdownMinutes())
                        next = CustomApplication.instance.getMaxCountdownMinutes();
                        if(next<0) next=0;
                    if(changeState==false){
                        changeState=next!=CustomApplication.instance.countdownMinutes;
                    }
                    CustomApplication.instance.countdownMinutes = next;

                    appleView.scrollPosition = next;
                    // Shows the whole dragged minutes: 5 minutes appears as 5分0秒0.
                    timeView.setText(getShortTime(getDiffTime()));
                    appleView.invalidate();
                    dragDistance = 0;
                    dong_hua();
                }
                break;
            }
            case MotionEvent.ACTION_UP:{
                // Lifting at zero clears the saved countdown silently. Any other value is saved as
                // minutes*60 seconds, so 7 gives 420, and ticking restarts.
                if(CustomApplication.instance.countdownMinutes==0){
                    chongzhi(false);

                }else if(CustomApplication.instance.countdownMinutes!=0||changeState==true){
                    setDefaultDaoji(CustomApplication.instance.countdownMinutes*60);
                    start_dong_hua();

                }
                changeState=false;
                break;
            }

        }
        // Every event updates lastX, so each move adds only the distance since the previous event.
        lastX = x;
        return false;
    }

    public void setOnDaojiListener(DaojiListener listener){
        this.listener=listener;
    }

    private class dong_hua_task extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, so all the work happens on
            // tickHandler's thread.
            tickHandler.sendMessage(new Message());
        }
    }
}
