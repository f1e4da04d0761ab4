/*
 * Radio button that draws its button drawable itself, placed inside the view by gravity instead of
 * beside the text. The constructor keeps the drawable from the styled attributes and gives the
 * framework a transparent one, so only the copy drawn in onDraw shows. onDraw lets the normal text
 * draw first, then syncs the drawable's state and paints it on top.
 */
package com.alrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alrovia.R;
import com.alrovia.util.Logger;

public class RadioButtonCenter extends RadioButton {  
    Drawable buttonDrawable;
    public RadioButtonCenter(Context context, AttributeSet attrs) {  
        super(context, attrs);
        // Reads index 0 of the styleable as the drawable to draw; the finally block recycles the
        // array even if reading it throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton);
        try {
            buttonDrawable = a.getDrawable(0);
            setButtonDrawable(R.color.transparent);
        } finally {
            a.recycle();
        }
    }  

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (buttonDrawable != null) {
        	Logger.e("", "" + getDrawableState());
        	// The kept drawable is not the framework's button, so its state is copied here on each
        	// draw to show checked and pressed looks.
        	buttonDrawable.setState(getDrawableState());
        	int verticalGravity = getGravity();
            final int height = buttonDrawable.getIntrinsicHeight();
            final int width = buttonDrawable.getIntrinsicWidth();

            int y = 0;
            int x = 0;

            // Only the exact gravity values below are handled; anything else draws at the top-left corner
            switch (verticalGravity) {
                case Gravity.TOP:
                    y = 0;
                    // Centres horizontally: a 100 px wide view with a 40 px drawable gives x =
                    // (100 - 40) / 2 = 30, and a drawable wider than the view gives a negative x.
                    x = (getWidth() - width) / 2;
                    break;

                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    x = (getWidth() - width) / 2;
                    break;
                    
                case Gravity.LEFT:
                	y = (getHeight() - height) / 2;
                    x = 0;
                    break;
                    
                case Gravity.RIGHT:
                	y = (getHeight() - height) / 2;
                    x = getWidth() - width;
                    break;
                    
                case Gravity.CENTER:
                	y = (getHeight() - height) / 2;
                    x = (getWidth() - width) / 2;
                    break;
            }
            
            buttonDrawable.setBounds(x, y, x + width, y + height);
            buttonDrawable.draw(canvas);
        }
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        // Forces onDraw to run again with the current state.
        invalidate();
    }

}
