/*
 * Draws a curved minute ruler whose ticks lie on an arc of a large circle centred far above the
 * view. The value scrollPosition sits at the middle, and neighbouring values spread out to the
 * left and right. ZhuanDongView sets scrollPosition and calls invalidate, and onDraw rebuilds
 * every tick from the canvas size each time. Every fifth value gets a longer, thicker tick and a
 * number label. Values above getMaxCountdownMinutes() keep their spacing but are not drawn.
 */
package com.zenvovex.yybs.daoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenvovex.yybs.CustomApplication;

public class AppleView extends View {
    /**
     * Value drawn at the centre tick; it is read only in onDraw, so a change appears only after
     * invalidate().
     */
    public int scrollPosition = 0;

    public AppleView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Scales everything to a 386 px reference width: a 386 px canvas gives size 2 and fontSize
        // 24.
        float size=(float)canvas.getWidth()/386f*2f;
        float fontSize=size*6*2;
        // The radius is twice the height, and the centre is placed so the circle's lowest point
        // sits at 8/15 of the view height.
        float radius = (float) canvas.getHeight()*2f;

        int centerX=canvas.getWidth()/2;
        float centerY=-(radius-((float)canvas.getHeight()*(8f/15f)));

        // Base gap between ticks; at 386 px wide it is (386-80)/22, about 13.9 px.
        float step=((float) canvas.getWidth()-20f*size*2)/(11f*2f);

        // Pass 0 walks left with values rising and pass 1 walks right with values falling; i=0 is
        // the centre tick, drawn at the same spot in both passes.
        for(int pass=0;pass<2;pass++){
            float x = centerX;
            for(int i=0;i<=11;i++){
                // distance is 11 at the centre and 0 at i=11, so ticks near the centre are darker,
                // thicker, wider apart and carry larger text; the grey rises by 8 per step up to
                // 88.
                int distance=Math.abs(11-i);
                Paint paint = new Paint();
                paint.setAntiAlias(false);

                int color=i*8;
                paint.setColor(Color.rgb(color, color, color));
                int offset=(pass==0?1:-1)*i;
                // Wraps into 0..getMaxCountdownMinutes()+4: with a limit of 60, position -1 becomes
                // 64.
                int textNum=((scrollPosition+offset)<0?CustomApplication.instance.getMaxCountdownMinutes()+5+(scrollPosition+offset):(scrollPosition+offset)>=CustomApplication.instance.getMaxCountdownMinutes()+5?(scrollPosition+offset) - CustomApplication.instance.getMaxCountdownMinutes()-5:(scrollPosition+offset));
                boolean drawText=false;
                if(((textNum)%5)==0){
                    drawText=true;
                }
                if(drawText) paint.setStrokeWidth(((float)distance/5f+2)*size);
                else paint.setStrokeWidth(((float)distance/10f+1)*size);
                paint.setTextSize(fontSize+distance);
                // The gap widens near the centre: i=1 adds 10 px and i=11 removes 10 px.
                int addWidth=(distance-5)*2;

                int direction=i==0?0:(pass==0?-1:1);
                x+=(step+addWidth)*(direction);

                // Skipped only after x has moved, so wrapped values above the maximum leave an
                // empty stretch between the largest value and 0.
                if(textNum>CustomApplication.instance.getMaxCountdownMinutes()){
                    continue;
                }



                // Height comes from the circle equation, so ticks further from the centre sit
                // higher.
                float hu=(float)Math.sqrt(radius*radius-(x-centerX)*(x-centerX));
                float y=centerY+hu;
                canvas.drawLine(x,  y,x,y+(drawText?fontSize:fontSize/3f),paint);
                // Horizontal squeeze falls from 1 at the centre to 0.5 at i=11.
                paint.setTextScaleX(1f-((float)(11-distance)/22f));

                if(drawText){

                    String strToDraw=""+textNum;
                    float textW=textWidth(strToDraw,paint);
                    float textX=x-textW/2;
                    float textY=y+fontSize+14f*size+distance;

                    // Off-centre labels are drawn one character at a time, stepping i*0.3 px
                    // vertically per character so the text tilts with the arc; pass 0 starts
                    // raised and steps down, pass 1 starts at the base line and steps up.
                    if(i!=0){

                        if(pass==0){
                            textY-=(strToDraw.length()-1)*(i*0.3f);

                            for(int index=0;index<strToDraw.length();index++) {
                                    canvas.drawText(strToDraw.substring(index, index + 1), textX, textY, paint);
                                    textY += i * 0.3f;
                                    textX+=textW/(float)strToDraw.length();
                            }
                        }else{
                            for(int index=0;index<strToDraw.length();index++) {
                                canvas.drawText(strToDraw.substring(index, index + 1), textX, textY, paint);
                                textY -= i * 0.3f;
                                textX+=textW/(float)strToDraw.length();
                            }
                        }

                    }else{
                        canvas.drawText(strToDraw, textX, textY, paint);
                    }
                }
            }
        }
        super.onDraw(canvas);
    }

    // 文字宽度，四舍五入取整
    private int textWidth(String str,Paint paint) {
        return (int) (Math.max(paint.measureText(str), 0f) + 0.5);
    }

    public AppleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
