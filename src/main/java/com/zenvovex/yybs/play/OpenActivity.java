/*
 * Shows a portrait screen over the lock screen, turning the display on, holding a wake lock and
 * showing calendar text plus a note taken from the application's stored intent. onStart sets the
 * window flags, takes the lock, binds the text, starts a fading hint and a looping rising arrow,
 * and can watch for the screen turning off. An upward drag past 300 pixels, or screen-off, posts a
 * message to the handler, which calls finish. finish first runs releaseResources, which the
 * finishing flag lets run once per start.
 */
package com.zenvovex.yybs.play;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.ScreenStateMonitor;
import com.zenvovex.yybs.zhi.DeviceLicense;

public class OpenActivity extends OnActivityCloseListener implements View.OnClickListener {
   private LinearLayout rootLayout;
    private LinearLayout slideView;
    private ScreenStateMonitor screenMonitor;
    private PowerManager.WakeLock wakeLock;

    private Handler handler;
    /**
     * Set true by releaseResources so later finish calls skip cleanup; onCreate and an allowed
     * onStart reset it so the next start can clean up again.
     */
    private boolean finishing = false;
    private CustomApplication app;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }

    /**
     * Moves slideView only vertically through translationY, and only upward, so the panel never
     * goes below its resting place.
     */
    private class DragListener implements View.OnTouchListener {
        int lastX;
        int lastY;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        final int screenWidth;
        final int maxBottom;
        DisplayMetrics dm;


        private float dragOffset;

        DragListener() {
            dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            // Lowest allowed bottom edge, 50 pixels above the screen's bottom.
            maxBottom = dm.heightPixels - 50;
            dragOffset = 0;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {


            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the panel moves under the finger, so
                    // view-relative positions would shift with it.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = ((int) event.getRawX()) - lastX;
                    int dy = ((int) event.getRawY()) - lastY;

                    left = slideView.getLeft() + dx;
                    top = slideView.getTop() + dy;
                    right = slideView.getRight() + dx;
                    bottom = slideView.getBottom() + dy;

                    // 下面判断移动是否超出屏幕
                    if (left < 0) {
                        left = 0;
                        right = left + slideView.getWidth();
                    }
                    // Clamping keeps the width, e.g. width 200 on a 1080 screen with right 1100
                    // gives right 1080 and left 880.
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - slideView.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + slideView.getHeight();
                    }
                    if (bottom > maxBottom) {
                        bottom = maxBottom;
                        top = bottom - slideView.getHeight();
                    }
                    // New offset is current translation plus dy; it applies only at or above rest,
                    // e.g. -100 with dy 40 becomes -60, while 0 with dy 30 gives 30, which is
                    // refused and leaves lastX and lastY unchanged.
                    dragOffset = slideView.getTranslationY() + dy;
                    if (dragOffset <= 0) {
                        slideView.setTranslationY(dragOffset);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Snap back on a short drag, close on a long upward drag
                    if (dragOffset > -300) {
                        // dragOffset holds the last computed value even when refused, so a refused
                        // downward 30 also snaps back; a release at -320 closes the screen.
                        slideView.setTranslationY(0);
                    } else if (dragOffset <= -300) {
                        requestFinish();
                    }

                    break;
            }
            // Returning false hands each event on to the layout itself; setLongClickable in
            // onStart makes it claim the gesture so MOVE and UP keep arriving.
            return false;
        }
    }

    private void releaseResources()
    {
        if ( finishing) return;

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Set after the flags are cleared and before the monitor stops, so a screen-off callback
        // arriving during cleanup finds it already done.
        finishing = true;
        if (screenMonitor != null)
            screenMonitor.stop();
        CustomApplication app = (CustomApplication) getApplication();
        app.stopPlayThread();
        if ( wakeLock != null )
            wakeLock.release();
    }
    /**
     * Index 6 is shown as given while the others come from the localized copy; riliopt needs at
     * least seven entries and the localized result at least six.
     */
    private void bindTexts(String [] riliopt)
    {
        String [] values = CustomApplication.localizeRiliFields(this, riliopt);
        ((TextView)findViewById(R.id.timelock)).setText(riliopt[6]);
        ((TextView)findViewById(R.id.nltextView)).setText(values[0]);
        ((TextView)findViewById(R.id.yltextView)).setText(values[2]+"，"+values[3]);
        ((TextView)findViewById(R.id.backtextView)).setText(values[4]);
        ((TextView)findViewById(R.id.nexttextView)).setText(values[5]);

    }
    /**
     * Resources are released before super.finish, and the activity time is recorded only
     * afterwards.
     */
    @Override
    public void finish() {
        releaseResources();
        super.finish();
        CustomApplication.instance.recordActivityTime();
    }

    /**
     * Goes through the handler so finish runs on the thread that built it in onCreate, even when
     * called from the screen monitor's callback; arg1 of 1 marks a finish request.
     */
    public void requestFinish()
    {
        Message msg = new Message();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_activity);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Messages with any other arg1 are ignored.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 1)
                      finish();
                return false;
            }
        });
        finishing = false;
        app = (CustomApplication) getApplication();

        View view = findViewById(R.id.vipview);
        // INVISIBLE keeps the view's layout space when the device is not licensed.
        if ( DeviceLicense.isLicensed(this))
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.INVISIBLE);

    }




    @Override
    protected void onStart() {
        // Flags are added before the permission check, so they apply even when the rest of onStart
        // is skipped.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A disallowed start takes no wake lock, binds no text and registers no listeners.
        if (!CustomApplication.isActivityAllowed(this)) {
            super.onStart();
            return;
        }
        finishing = false;

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on. The lock has no timeout and is released in
        // releaseResources, or here when a start follows one that did not finish.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "yybs:yybsactivy");
        wakeLock.acquire();

        // Extras come from the application's stored intent, not getIntent().
        Intent startIntent = app.openIntent;
        // A missing note shows as empty text.
        String beizhu = startIntent.getStringExtra("beizhu");
        if (beizhu == null)
            beizhu = "";

        CustomApplication.instance.attachActivity(this);
        ((TextView) findViewById(R.id.beizhuview)).setText(beizhu);

        // Only the first row of the built options is shown.
        String [][] riliopt = CustomApplication.buildRiliOptions(true, false, false, false, false, false);
        bindTexts(riliopt[0]);

        slideView = (LinearLayout)findViewById(R.id.huadongview);
        rootLayout = (LinearLayout) findViewById(R.id.openlayout);

        // Each start attaches a new listener, which reads the screen metrics afresh.
        rootLayout.setOnTouchListener(new DragListener());
        rootLayout.setLongClickable(true);

        Drawable background = rootLayout.getBackground();
        background.setAlpha(255);//需要将背景图设置透明度
        // Fades the hint from opaque to clear in 1.5 seconds, once; the arrow's repeat callback
        // restarts it every cycle.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setRepeatCount(0);

        View tv =  findViewById(R.id.stopplay);
        tv.startAnimation(alphaAnimation);
        // Moves the arrow from 20 pixels below to 80 pixels above its place, in linear 1.5-second
        // loops without end.
        TranslateAnimation transAnim = new TranslateAnimation(0, 0, 20, -80);

        transAnim.setInterpolator(new LinearInterpolator());

        // 给图片动画效果设置设置时间
        transAnim.setDuration(1500);
        // 给图片动画效果设置设置播放的次数
        transAnim.setRepeatCount(Animation.INFINITE);
        transAnim.setFillAfter(false);
        View weiyiView = findViewById(R.id.weiyiview);
        weiyiView.startAnimation(transAnim);
        // 给图片动画效果设置设置回调
        transAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Resetting both and restarting the fade keeps each fade in step with each arrow
                // rise.
                animation.reset();
                alphaAnimation.reset();
                View tv =  findViewById(R.id.stopplay);
                tv.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });


        // Clears any offset left from a drag before the last stop.
        slideView.setTranslationY(0);

        // Stops a monitor from an earlier start so only one screen-off listener is active.
        if (screenMonitor != null)
            screenMonitor.stop();
        // Screen-off closes the activity only when the application's power-stop setting is on.
        if ( app.getPowerStopEnabled() ) {
            screenMonitor = new ScreenStateMonitor(this);

            screenMonitor.start(new ScreenStateMonitor.ScreenStateListener() {
                @Override
                public void onScreenOff() {
                    requestFinish();
                }

                @Override
                public void onUserPresent() {
                }

                @Override
                public void onScreenOn() {

                }
            });
        }

        // super.onStart runs last on this path, after all setup.
        super.onStart();

    }

    @Override
    public void onClick(View v) {

    }
}
