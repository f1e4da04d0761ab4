/*
 * Draws a span's text inside a rounded rectangle, which is filled with the background colour, or
 * outlined in the text colour when mStyle is STYLE_STROCK. getSize measures the text at the line's
 * size minus the radius, pads it by the radius on each side and stores the width in mSize. draw
 * then uses mSize to size the rectangle and centre the text, so draw depends on getSize having run
 * first.
 */
package com.alrovia.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {

    public final static int STYLE_FILL = 0;         //填充
    public final static int STYLE_STROCK = 1;   //画线

    public int mStyle = STYLE_FILL;   // 背景样式

    private int bgColor;
    private int textColor;
    private int radius;
    private int mSize;
    private Paint mPaint;
    private Context mContext;

    //constructor
    public RoundBackgroundColorSpan(Context context,int bgColor,int textColor,int radius){
        mContext = context;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.radius = DensityUtil.dip2px(context, radius);
        mPaint = new Paint();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm){
        // Example: with a radius of 4 px and a 40 px line, the text is measured at 36 px; a
        // measured width of 100 makes mSize 108.
        mPaint.setTextSize(paint.getTextSize() - radius);

        mSize = (int) (mPaint.measureText(text,start,end) + radius * 2);
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint){
        mPaint.setAntiAlias(true);

        if(mStyle == STYLE_STROCK) {
            mPaint.setColor(textColor);
            mPaint.setStyle(Paint.Style.STROKE);
        }
        else {
            mPaint.setColor(bgColor);
            mPaint.setStyle(Paint.Style.FILL);
        }

        float bgY = y+paint.ascent();

        // The rectangle is built from the unshrunk paint's ascent and descent, so it spans the
        // full line height; it must be built before the text size is reduced below.
        RectF rect = new RectF(x,bgY,x+mSize,y+paint.descent());

        canvas.drawRoundRect(rect,radius,radius,mPaint);//绘制圆角矩形
        paint.setTextSize((int)paint.getTextSize()-radius);//调整字体大小
        paint.setColor(textColor);

        canvas.drawText(text,start,end,x+(int)(mSize-paint.measureText(text.subSequence(start, end).toString()))/2,y-radius/2,paint);
    }

}
