/*
 * Draws a hue ring, a filled center circle in the current color, and a bar below the ring that
 * shades from black through the current color to white; touches on the ring or bar pick a new
 * color. onTouchEvent shifts touch points to the origin that onDraw uses, samples a color into
 * centerPaint and invalidates. onDraw copies that color into the bar's middle stop while the ring
 * is being touched. Sizes come from the screen size in initPaints, and a tap on the center calls
 * ColorPickerActivity.returnResult.
 */
package com.zenvovex.yybs.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenvovex.yybs.CustomApplication;

public class ColorPickerView extends View {
    /**
     * centerPaint's color is the current selection that getSelectedColor returns.
     */
    private Paint centerPaint, ringPaint, linePaint, barPaint;
    private int viewWidth, viewHeight;
    /**
     * ringRadius is the centerline of the ring's stroke, so the visible band spans ringRadius plus
     * or minus half the stroke width.
     */
    private float ringRadius, centerRadius;
    /**
     * The bar bounds use the same translated origin as the ring, with barLeft equal to minus
     * barRight.
     */
    private float barLeft, barRight, barTop, barBottom;

    //色环颜色和明暗渐变条
    private int[] hueColors;
    private Shader barShader;
    /**
     * Three stops that form two gradient spans; the middle stop is overwritten with the center
     * color in onDraw.
     */
    private int[] barColors;

    //有没有在触摸色环, 有没有在滑动渐变条
    private boolean touchingRing = true;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, so a drag samples only from the region where it
     * began. touchingRing starts true, so the first draw copies the initial color into the bar.
     */
    private boolean touchingBar = false;
    /**
     * brightHighlight draws an opaque outline around the center while a press that began there
     * stays inside it; softHighlight draws a fainter outline after that press leaves the center.
     */
    private boolean brightHighlight;
    private boolean softHighlight;


    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Linear blend of one channel, e.g. from 0 to 255 at 0.5 gives 0 + round(127.5) = 128.
     */
    private int interpolateColor(int start, int end, float fraction) {
        return start + Math.round(fraction * (end - start));
    }

    /**
     * Edges count as inside the bar.
     */
    private boolean isInBar(float x, float y) {
        if(x <= barRight && x >= barLeft && y <= barBottom && y >= barTop) {
            return true;
        }
        return false;
    }

    /**
     * Example for a 1080 by 1920 screen: viewHeight is 960 minus a margin of 19, so 941; viewWidth
     * is 756; the stroke is 126; ringRadius is 378 × 0.7 − 63 = 201.6; centerRadius is (201.6 −
     * 63) × 0.7 ≈ 97.
     */
    private void initPaints() {
        Point screenSize=CustomApplication.instance.getPoint();
        viewHeight = (int)(screenSize.y*0.5);
        viewWidth = (int)(screenSize.x*0.7);
        int margin = viewHeight/50;
        viewHeight = viewHeight - margin;

        setMinimumHeight(viewHeight);
        setMinimumWidth(viewWidth);
        hueColors = new int[] {
                0xFFFF0000,
                0xFFFF00FF,
                0xFF0000FF,
                0xFF00FFFF,
                0xFF00FF00,
                0xFFFFFF00,
                0xFFFF0000
        };
        // Centered on (0, 0) because onDraw translates the canvas to the ring center; the first
        // and last stops are equal, so the ring has no visible seam.
        Shader shader = new SweepGradient(0, 0, hueColors, null);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(shader);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(viewWidth/6);
        ringRadius = viewWidth/2*0.7f-ringPaint.getStrokeWidth()*0.5f;

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The field initializer for selectedColor has already run, because Java runs field
        // initializers before the constructor body.
        centerPaint.setColor(selectedColor);
        centerPaint.setStrokeWidth(5);
        centerRadius = (ringRadius - ringPaint.getStrokeWidth()/2)*0.7f;



        linePaint= new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#72A1D1"));
        linePaint.setStrokeWidth(4);

        barColors = new int[] { Color.BLACK,
                centerPaint.getColor(),
                Color.WHITE }; //3个点渐变成2个区间使用
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStrokeWidth(5);

        // The bar is as wide as the ring's outer edge, sits below the ring, and is one sixth of
        // the view width tall.
        barLeft = -ringRadius - ringPaint.getStrokeWidth()*0.5f;
        barTop = ringRadius + ringPaint.getStrokeWidth()*0.5f + linePaint.getStrokeMiter()*0.5f+15f;
        barRight = ringRadius + ringPaint.getStrokeWidth()*0.5f;
        barBottom = barTop + viewWidth/6;
    }

    //hue的渐变
    private int sampleHue(int[] colors, float p) {
        if (p <= 0)
            return colors[0];
        if (p >= 1)
            return colors[colors.length - 1];

        p *= (colors.length - 1);
        int i = (int)p;
        p -= i;

        int startColor = colors[i];
        int endColor = colors[i+1];

        int a = interpolateColor(Color.alpha(startColor), Color.alpha(endColor), p);
        int r = interpolateColor(Color.red(startColor), Color.red(endColor), p);
        int g = interpolateColor(Color.green(startColor), Color.green(endColor), p);
        int b = interpolateColor(Color.blue(startColor), Color.blue(endColor), p);

        return Color.argb(a, r, g, b);
    }

    /**
     * Negative x blends the first stop into the middle one with f = (x + barRight) / barRight, and
     * other x values blend the middle stop into the last one with f = x / barRight. With barRight
     * 264.6, x = −132.3 gives f = 0.5. This relies on barLeft equaling −barRight.
     */
    private int sampleBar(int[] colors, float x) {
        int startColor, endColor, a, r, g, b;
        float f;
        if(x<0){
            startColor=colors[0];
            endColor=colors[1];
            f=x+barRight;
        }else{
            startColor=colors[1];
            endColor=colors[2];
            f=x ;
        }
        f/=barRight;

        a = interpolateColor(Color.alpha(startColor), Color.alpha(endColor), f);
        r = interpolateColor(Color.red(startColor), Color.red(endColor), f);
        g = interpolateColor(Color.green(startColor), Color.green(endColor), f);
        b = interpolateColor(Color.blue(startColor), Color.blue(endColor), f);

        return Color.argb(a, r, g, b);
    }

    public int getSelectedColor(){
        return centerPaint.getColor();
    }


    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // The touch code subtracts the same offsets, so a change here must be mirrored in
        // onTouchEvent.
        canvas.translate(viewWidth / 2, viewHeight / 2-80);


        canvas.drawCircle(0, 0, centerRadius, centerPaint);

        //是否亮显边缘
        if (brightHighlight || softHighlight) {
            // The outline reuses centerPaint, so the style is set back to FILL and the saved color
            // is restored, which also undoes the alpha change.
            int savedColor = centerPaint.getColor();
            centerPaint.setStyle(Paint.Style.STROKE);

            if (brightHighlight) {
                centerPaint.setAlpha(0xFF);
            } else if (softHighlight) {
                centerPaint.setAlpha(0x90);
            }
            canvas.drawCircle(0, 0,
                    centerRadius + centerPaint.getStrokeWidth(),
                    centerPaint);

            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor(savedColor);
        }

        canvas.drawOval(new RectF(-ringRadius, -ringRadius, ringRadius, ringRadius), ringPaint);



        // The middle stop follows the center color only while the ring is being touched, so a drag
        // on the bar does not shift the gradient it samples from.
        if(touchingRing){
            barColors[1]=centerPaint.getColor();
        }

        // Rebuilt on every draw because barColors may have changed since the last frame.
        barShader = new LinearGradient(barLeft, 0, barRight, 0,
                barColors, null, Shader.TileMode.MIRROR);
        barPaint.setShader(barShader);
        canvas.drawRect(barLeft, barTop, barRight, barBottom, barPaint);
        //绘制边框
        float side=linePaint.getStrokeWidth()/2;
        // The four border lines sit half a stroke outside the bar on each side and run past its
        // corners by one more half stroke.
        canvas.drawLine(barLeft-side,barTop-side*2,barLeft-side,barBottom+side*2, linePaint);
        canvas.drawLine(barLeft-side*2,barTop-side,barRight+side*2,barTop-side, linePaint);
        canvas.drawLine(barRight+side,barTop-side*2,barRight+side,barBottom+side*2, linePaint);
        canvas.drawLine(barLeft-side*2,barBottom+side,barRight+side*2,barBottom+side, linePaint);

        super.onDraw(canvas);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(viewWidth, viewHeight);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The touch point is made relative to the ring center that onDraw uses, before testing it
        // against the ring, center and bar.
        float x = event.getX()-viewWidth / 2;
        // Adding 80 here undoes the −80 vertical offset of the translation in onDraw.
        float y = event.getY()-viewHeight / 2+80;
        // The ring hit test uses the outer and inner edges of the stroke band.
        boolean isInRing = isInRing(x, y, ringRadius
                        + ringPaint.getStrokeWidth()/2,
                ringRadius - ringPaint.getStrokeWidth()/2);
        boolean isInCenter = isInCircle(x, y, centerRadius);
        boolean isInBar = isInBar(x,y);

        switch (event.getAction()) {
            // With no break, ACTION_DOWN falls through into ACTION_MOVE, so the press itself
            // samples a color and updates the highlight.
            case MotionEvent.ACTION_DOWN:
                touchingRing = isInRing;
                touchingBar = isInBar;
                brightHighlight = isInCenter;
            case MotionEvent.ACTION_MOVE:
                if (touchingRing&&isInRing) {
                    //彩环内部
                    float angle = (float)Math.atan2(y, x);
                    // 转成0～1.
                    float unit = (float)(angle / (2 * Math.PI));
                    if(unit < 0){
                        unit += 1;
                    }
                    centerPaint.setColor(sampleHue(hueColors, unit));
                    Log.v("ColorPicker", "色环内, 坐标: "+x+","+y);
                }else if(touchingBar&&isInBar){
                    centerPaint.setColor(sampleBar(barColors, x));
                }
                Log.v("ColorPicker", "[MOVE] 高亮: "+brightHighlight+"微亮: "
                        +softHighlight+" 中心: "+isInCenter);
                //亮显或者微亮
                if ((brightHighlight) && (isInCenter)) {
                    //从外部移动到内部	本来高亮（通过单击）
                    brightHighlight = true;
                    softHighlight = false;
                } else if (softHighlight && isInCenter) {
                    //从外部移动回中心，恢复高亮
                    brightHighlight = true;
                    softHighlight = false;
                } else if (brightHighlight||softHighlight) {
                    //移动到外部
                    brightHighlight = false;
                    softHighlight = true;
                } else {
                    //完全正常的状态
                    brightHighlight = false;
                    softHighlight = false;
                }
                invalidate();
                return true;



            case MotionEvent.ACTION_UP:
                // Only a press that began in the center and ends there returns the color; the cast
                // requires the view to be hosted by ColorPickerActivity.
                if (brightHighlight&&isInCenter) {
                    //单击中心返回所选颜色
                    selectedColor=centerPaint.getColor();
                    ((ColorPickerActivity)this.getContext()).returnResult();
                }
                // All gesture flags are cleared, so the next draw shows no outline and the bar's
                // middle stop stops following the center color.
                if(touchingRing){
                    touchingRing = false;
                }
                if(touchingBar){
                    touchingBar=false;
                }
                if (brightHighlight) {
                    brightHighlight = false;
                }
                if(softHighlight){
                    softHighlight = false;
                }

                invalidate();
                return true;
        }

        return true;
    }

    /**
     * The test is strict, so a point exactly on the edge counts as outside.
     */
    private boolean isInCircle(float x, float y, float centerRadius) {
        return (Math.PI * (x * x + y * y)) < (Math.PI * centerRadius * centerRadius);
    }

    private boolean isInRing(float x, float y, float outterRadius,
                             float innerRadius) {
        double outterCircle = Math.PI * (x * x + y * y);
        double innerCircle = Math.PI * (x * x + y * y);
        return (outterCircle < Math.PI * outterRadius * outterRadius)
                && (innerCircle > Math.PI * innerRadius * innerRadius);
    }
    private int selectedColor = 0xFFFF0000;
    /**
     * Updates both the stored color and centerPaint, then invalidates so the new color shows on
     * the next draw.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        centerPaint.setColor(selectedColor);
        invalidate();
    }


}
