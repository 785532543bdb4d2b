/*
 * Shrinks a splash ad's view into a small floating window and keeps one process-wide record of
 * that ad. attach stores the ad in a soft reference, reads the splash container's size and
 * recomputes the window size. showClickEye moves the ad view into a replacement parent and
 * animates it down to that size near a bottom corner. When the animation ends it rehosts the view
 * in a new frame inside the active layout. Call attach first so the ad's own size and the
 * container size are in place.
 */
package com.zenvovex.yybs.clickeye;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.zenvovex.yybs.CustomApplication;

import java.lang.ref.SoftReference;

/**
 * 管理一份全局的splash实例
 * 支持反向传值splash的size进行显示
 * clickeye小窗口
 */
public class ClickEyeManager {
    private int width;
    private int height;
    private int[] location;
    /**
     * Splash container size from attach, used when the replacement parent has not been laid out
     * yet.
     */
    private int sourceWidth;
    private int sourceHeight;
    private int marginX;
    private int marginY;
    private int duration;
    private boolean showing;

    /** 0,left   1,right */
    private int alignment;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ClickEyeManager instance;

    /**
     * Soft, so the ad can be collected under memory pressure; updateSize then falls back to the
     * default size.
     */
    private SoftReference<TTSplashAd> adRef;

    private ClickEyeManager() {
        location = new int[2];
        showing = false;
        Context context = CustomApplication.instance;
        // adRef is still null here, so the first size always comes from the default rule.
        updateSize(context);
        marginX = ClickEyeUtils.dpToPx(context, 16);
        marginY = ClickEyeUtils.dpToPx(context, 100);
        alignment = 1;
        duration = 300;
    }

    public static ClickEyeManager getInstance() {
        if (instance == null) {
            synchronized (ClickEyeManager.class) {
                if (instance == null) {
                    instance = new ClickEyeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Default example: a 1080 x 1920 screen gives minSize 1080, width round(324.0) = 324 and
     * height round(324 * 16 / 9) = 576, a 9:16 window. The ad's own size is read as dp, width
     * first and then height.
     */
    private void updateSize(Context context) {
        int minSize = Math.min(ClickEyeUtils.screenWidth(context), ClickEyeUtils.screenHeight(context));
        // 如果splashAd有反向传值 按传进来的值显示
        // 否则按minSize的0.3去适配
        if (adRef == null || adRef.get() == null || adRef.get().getSplashClickEyeSizeToDp() == null) {
            width = Math.round(minSize * 0.3f);
            height = Math.round(width * 16 / 9f);
        } else {
            width = ClickEyeUtils.dpToPx(context, adRef.get().getSplashClickEyeSizeToDp()[0]);
            height = ClickEyeUtils.dpToPx(context, adRef.get().getSplashClickEyeSizeToDp()[1]);
        }
    }

    public void clear() {
        adRef = null;
    }

    public boolean isShowing() {
        return this.showing;
    }

    public void attach(TTSplashAd ad,View sourceView, View splashContainer) {
        adRef = new SoftReference<>(ad);

        sourceView.getLocationOnScreen(location);
        sourceWidth = splashContainer.getWidth();
        sourceHeight = splashContainer.getHeight();

        updateSize(CustomApplication.instance);
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public interface ClickEyeCallback{
        void onStart(int duration);
        void onEnd();
    }

    /**
     * Returns null when view or active is null. Otherwise it returns the still empty frame at
     * once, and the view is put into it only at animation end, just before callback.onEnd. view
     * must already have a size, because its width and height divide the target size.
     */
    public ViewGroup showClickEye(final View view, ViewGroup replaceView, final ViewGroup active, final ClickEyeCallback callback) {
        if (view == null || active == null) {
            return null;
        }

        final int[] actualLocation = new int[2];
        view.getLocationOnScreen(actualLocation);

        Context context = active.getContext();

        final int actualWidth = view.getWidth();
        final int actualHeight = view.getHeight();

        int replacerWidth = replaceView.getWidth();
        int replacerHeight = replaceView.getHeight();

        // replaceView尚未测量时 使用attach时记录的大小
        if (replacerWidth == 0) {
            replacerWidth = sourceWidth;
        }
        if (replacerHeight == 0) {
            replacerHeight = sourceHeight;
        }

        // 用updateSize算出来的width height 来计算缩放比例
        float zoomX = (float) width / (float) actualWidth;

        // With a 1080 x 1920 view and a 324 x 576 window both ratios are 0.3; they differ when the
        // ad's size has another aspect ratio.
        float zoomY = (float) height / (float) actualHeight;

        final float x;

        if (alignment == 0) {
            x = marginX;
        } else {
            // 右侧对齐
            x = replacerWidth - marginX - width;
        }

        // Example with right alignment, a 1080 x 1920 parent, 48 px and 300 px margins and a 324 x
        // 576 window: x = 1080 - 48 - 324 = 708 and y = 1920 - 300 - 576 = 1044.
        final float y = replacerHeight - marginY - height;
        // 先把view从原父布局移除 再直接把view add到replaceview里
        ClickEyeUtils.removeFromParent(view);
        replaceView.addView(view, new FrameLayout.LayoutParams(actualWidth, actualHeight));

        final FrameLayout clickEye = new FrameLayout(context);
        // With the pivot at the top-left, the scaled view's corner stays at the animated x and y,
        // so it covers exactly the window rectangle.
        view.setPivotX(0);
        view.setPivotY(0);

        // OvershootInterpolator with tension 0 does not overshoot; it only decelerates into place.
        view
                .animate()
                .scaleX(zoomX)
                .scaleY(zoomY)
                .x(x)
                .y(y)
                .setInterpolator(new OvershootInterpolator(0))
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (callback != null) {
                            callback.onStart(duration);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 从原父布局移除
                        ClickEyeUtils.removeFromParent(view);

                        // Scale and position are reset because the frame itself now has the window
                        // size and the view fills it through MATCH_PARENT.
                        view.setScaleX(1);
                        view.setScaleY(1);
                        view.setX(0);
                        view.setY(0);

                        int[] activeLocation = new int[2];

                        active.getLocationOnScreen(activeLocation);

                        // Shifts x and y by the view's original screen position minus active's
                        // screen position, so the frame lands in active's coordinates; with both
                        // at the screen origin x2 stays 708.
                        float x2 = x - activeLocation[0] + actualLocation[0];
                        float y2 = y - activeLocation[1] + actualLocation[1];
                        // 把view放进小窗口
                        clickEye.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

                        active.addView(clickEye, lp);

                        clickEye.setTranslationX(x2);
                        clickEye.setTranslationY(y2);
                        if (callback != null) {
                            callback.onEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        return clickEye;
    }
}
