/*
 * A span that forwards clicks and drawing to a ClickCallback. When built with only a color, it
 * draws its text in that color with no underline or shadow.
 */
package com.alrovia.util;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan{
  private ClickCallback callBack;
  private int color;

  public MyClickableSpan(ClickCallback callBack){
    this.callBack = callBack;
  }

  public MyClickableSpan(int color){
    this.color = color;
  }

  @Override
  public void onClick(@NonNull View widget) {
    if (callBack != null)  callBack.onClick(widget);
  }

  @Override
  public void updateDrawState(@NonNull TextPaint ds) {
    super.updateDrawState(ds);
    if (callBack != null)  callBack.updateDrawState(ds);
    else if (color != 0){
      ds.setColor(color);
      ds.setUnderlineText(false);
      ds.clearShadowLayer();//去掉阴影
    }
  }

  public interface ClickCallback {
    void onClick(View widget);
    void updateDrawState(TextPaint ds);
  }
}
