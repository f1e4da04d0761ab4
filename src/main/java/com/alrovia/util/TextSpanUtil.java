/*
 * Builds styled text for TextViews in two ways: setText applies one span over a clamped range,
 * while setTextSpans applies a map from ready-made span objects to [start, end] pairs. For
 * setText, initSpan turns a span class plus loose Object arguments into a span object, or returns
 * null when the class is not handled or the arguments do not fit; in that case the text is shown
 * unstyled. Both setters install LinkMovementMethod only when clickable content is requested,
 * since ClickableSpan ignores taps without it. Exceptions are caught and printed rather than
 * thrown to the caller.
 */
package com.alrovia.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.alrovia.hudong.MyImageSpan;

import java.util.Map;
import java.util.Set;

public class TextSpanUtil {

    /**
     * The varargs go to initSpan unchanged, so their meaning depends on spanClass; for example
     * setText(ctx, v, "Hello", 0, 2, ForegroundColorSpan.class, 0xFFFF0000) colours "He" red.
     */
    public static <T> void setText(Context context, TextView view, String text, int start, int end, Class<T> spanClass, Object... objects){
        try {
            view.setText(getSpannable(context, text, start, end, spanClass, objects));
            // Clickable spans only respond to taps when the view has LinkMovementMethod. It is
            // installed only when spanClass is exactly ClickableSpan.
            if(spanClass==ClickableSpan.class){
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only start's lower bound and end's upper bound are clamped: text "abc" with start -3 and end
     * 10 styles all of 0..3. A start past end or past the length makes setSpan throw, and the
     * catch then returns the text with no span.
     */
    private static <T> SpannableString getSpannable(Context context, String text, int start_in, int end_in, Class<T> spanClass, Object... objects){
        SpannableString  spanS=new SpannableString(text);
        try {
            Object span = initSpan(context, spanClass, objects);
            if(start_in<0) start_in=0;
            if(end_in>text.length()) end_in=text.length();
            // A null span means an unsupported class or mismatched arguments; the plain text is
            // still returned.
            if(span!=null){
                spanS.setSpan(span, start_in, end_in,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spanS;
    }


    /**
     * isClick must be true when any key is a ClickableSpan, or taps do nothing. Range errors are
     * not caught inside this getSpannable, so one bad pair skips view.setText entirely and the
     * view keeps its previous text.
     */
    public static void setTextSpans(TextView view, String text, Map<Object, int[]> spansMap, boolean isClick){
        try {
            view.setText(getSpannable(text, spansMap));
            if(isClick){
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value is read as [start, end] with no clamping, so an array shorter than two or an
     * out-of-range index throws to setTextSpans. Because spans are map keys, one span object can
     * cover only one range.
     */
    private static SpannableString getSpannable(String text, Map<Object, int[]> spansMap){
        SpannableString  spanS=new SpannableString(text);
        Set<Object> keys = spansMap.keySet();
        for(Object span : keys){
            if(span!=null){
                spanS.setSpan(span, spansMap.get(span)[0], spansMap.get(span)[1],Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanS;
    }


    /**
     * Classes are compared by identity, so a subclass is not recognised and callers must pass the
     * exact class listed. The runtime type of objects[0] selects the constructor, and missing or
     * mistyped arguments leave the result null. It can also be called directly to build keys for a
     * setTextSpans map.
     */
    public static<T> Object initSpan(Context context, Class<T> spanClass, Object... objects){
        Object span = null;
        try {
            if(spanClass == AbsoluteSizeSpan.class){
                if(objects.length > 0 && objects[0] instanceof Integer){
                    int size = (Integer) objects[0];
                    // Passing true makes size a dip value, so 14 gives 14dp text scaled to screen
                    // density.
                    span = new AbsoluteSizeSpan(size, true);
                }
            }
            if(spanClass == ForegroundColorSpan.class){
                if(objects.length > 0 && objects[0] instanceof Integer){
                    int color = (Integer) objects[0];
                    span = new ForegroundColorSpan(color);
                }
            }
            if(spanClass == StyleSpan.class){
                if(objects.length > 0 && objects[0] instanceof Integer){
                    int style = (Integer) objects[0];
                    span = new StyleSpan(style);
                }
            }

            if(spanClass == RoundBackgroundColorSpan.class){  //显示颜色圆角背景
                // Needs three Integers (background colour, text colour, text size); with fewer, or
                // any of them not an Integer, the span stays null.
                if(objects.length > 2 && objects[0] instanceof Integer && objects[1] instanceof Integer && objects[2] instanceof Integer){
                    int bgColor = (Integer) objects[0];
                    int textColor = (Integer) objects[1];
                    int textSize = (Integer) objects[2];
                    span = new RoundBackgroundColorSpan(context, bgColor, textColor, textSize);
                    // An optional fourth Integer is stored in mStyle; other types there are
                    // ignored.
                    if(objects.length >= 4){
                        if(objects[3] instanceof Integer){
                            ((RoundBackgroundColorSpan) span).mStyle = (Integer) objects[3];
                        }
                    }
                }
            }
            if(spanClass == MyImageSpan.class){
                // An Integer is taken as a resource id; a second Integer is a left margin and
                // replaces the one-argument span built just before. A Drawable first argument is
                // used directly.
                if(objects.length > 0 && objects[0] instanceof Integer){
                    int imgId = (Integer) objects[0];
                    span = new MyImageSpan(context, imgId);
                    if(objects.length > 1 && objects[1] instanceof Integer){
                        int marginLeft = (Integer) objects[1];
                        span = new MyImageSpan(context, imgId, marginLeft);
                    }
                }else if(objects.length > 0 && objects[0] instanceof Drawable){
                    Drawable drawable = (Drawable) objects[0];
                    span = new MyImageSpan(drawable);
                }
            }
            if(spanClass == ClickableSpan.class){
                // A colour builds a MyClickableSpan without a callback, and a ClickCallback builds
                // one with it; Integer is final, so at most one of the two checks matches.
                if(objects.length > 0 && objects[0] instanceof Integer){//颜色
                    int color = (Integer) objects[0];
                    span = new MyClickableSpan(color);
                }
                if(objects.length > 0 && objects[0] instanceof MyClickableSpan.ClickCallback){//点击事件
                    MyClickableSpan.ClickCallback callback = (MyClickableSpan.ClickCallback) objects[0];
                    span = new MyClickableSpan(callback);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return span;
    }
}
