/*
 * Opens a full-screen editor that loads the image file named by the launching intent's data path
 * into a HandDrawView and lets the user draw on it. Three toolbar buttons each open one option
 * panel, for stroke width, stroke type or color. A choice made in a panel is passed to the view
 * and closes that panel. Save writes the drawing back to the same path and returns it to the
 * caller, while delete removes the file and closes the screen. All clicks go through one MyClick
 * instance that dispatches on view id.
 */
package com.valteren.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alrovia.R;
import com.alrovia.util.ToolsUtil;
import com.valteren.reader.view.HSVColorpickerWheel;
import com.valteren.reader.view.HandDrawView;
import com.valteren.reader.view.OnColorPickerSelectedListener;

import java.io.FileNotFoundException;

public class HandDrawActivity extends Activity {
	/**
	 * The draw_* layouts are the toolbar buttons; the ll_draw_* layouts are the three option
	 * panels and the choices inside them.
	 */
	LinearLayout
		ll_draw_stroke,
		ll_draw_stroke_width_2,
		ll_draw_stroke_width_4,
		ll_draw_stroke_width_6,
		ll_draw_stroke_width_8,
		ll_draw_stroke_width_10,
		ll_draw_type,
		ll_draw_type_line,
		ll_draw_type_curl,
		ll_draw_color,
		draw_save,
		draw_clear,
		draw_delete,
		draw_stroke,
		draw_color,
		draw_type;
	
	HandDrawView handDrawView;

	MyClick myClick;
	
	Bitmap bgBitmap;
	
	HSVColorpickerWheel ll_draw_color_select;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
					WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        
        setContentView(R.layout.activity_handdraw);
        
        ToolsUtil.makeFullscreen(this);
        
        draw_save = (LinearLayout)findViewById(R.id.draw_save);
        draw_clear = (LinearLayout)findViewById(R.id.draw_clear);
        draw_delete = (LinearLayout)findViewById(R.id.draw_delete);
        draw_stroke = (LinearLayout)findViewById(R.id.draw_stroke);
        draw_color = (LinearLayout)findViewById(R.id.draw_color);
        draw_type = (LinearLayout)findViewById(R.id.draw_type);
        handDrawView = (HandDrawView)findViewById(R.id.hdv_draw);
        
        ll_draw_stroke = (LinearLayout)findViewById(R.id.ll_draw_stroke);
        ll_draw_stroke_width_2 = (LinearLayout)findViewById(R.id.ll_draw_stroke_width_2);
        ll_draw_stroke_width_4 = (LinearLayout)findViewById(R.id.ll_draw_stroke_width_4);
        ll_draw_stroke_width_6 = (LinearLayout)findViewById(R.id.ll_draw_stroke_width_6);
        ll_draw_stroke_width_8 = (LinearLayout)findViewById(R.id.ll_draw_stroke_width_8);
        ll_draw_stroke_width_10 = (LinearLayout)findViewById(R.id.ll_draw_stroke_width_10);
        
        ll_draw_type = (LinearLayout)findViewById(R.id.ll_draw_type);
        ll_draw_type_line = (LinearLayout)findViewById(R.id.ll_draw_type_line);
        ll_draw_type_curl = (LinearLayout)findViewById(R.id.ll_draw_type_curl);
        
        ll_draw_color = (LinearLayout)findViewById(R.id.ll_draw_color);
        ll_draw_color_select = (HSVColorpickerWheel)findViewById(R.id.ll_draw_color_select);
        
        // Posting defers decoding until after onCreate returns. The runnable runs on the UI
        // thread, so runOnUiThread inside it runs its body at once. decodeFile returns null when
        // the file is missing or can't be decoded.
        handDrawView.post(new Runnable() {
			
			@Override
			public void run() {
				// Expects the intent to carry a data Uri; if getData() returns null, this line
				// throws.
				String path = getIntent().getData().getPath();
				bgBitmap = BitmapFactory.decodeFile(path);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						handDrawView.setBgBitmap(bgBitmap);
					}
				});
				
			}
			
		});
        
        myClick = new MyClick();
        
        draw_save.setOnClickListener(myClick);
        draw_clear.setOnClickListener(myClick);
        draw_delete.setOnClickListener(myClick);
        draw_stroke.setOnClickListener(myClick);
        draw_color.setOnClickListener(myClick);
        draw_type.setOnClickListener(myClick);
        
        ll_draw_stroke_width_2.setOnClickListener(myClick);
        ll_draw_stroke_width_4.setOnClickListener(myClick);
        ll_draw_stroke_width_6.setOnClickListener(myClick);
        ll_draw_stroke_width_8.setOnClickListener(myClick);
        ll_draw_stroke_width_10.setOnClickListener(myClick);
        
        ll_draw_type_line.setOnClickListener(myClick);
        ll_draw_type_curl.setOnClickListener(myClick);
        ll_draw_color.setOnClickListener(myClick);
        
        // Only the final pick from the wheel is applied; colors reported while the user is still
        // choosing are ignored.
        ll_draw_color_select.setListener(new OnColorPickerSelectedListener() {
			
			@Override
			public void colorSelected(Integer color) {
				handDrawView.setFgColor(color);
				ll_draw_color.setVisibility(View.GONE);
			}
			
			@Override
			public void colorSelecting(Integer color) {}
		});
        
    }
	
	/**
	 * One listener serves every button, branching on the clicked view's id. ll_draw_color is
	 * registered but has no branch, so a tap on the color panel itself does nothing.
	 */
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			// Saves onto the input path and returns that same path under "handdrawPath" with
			// RESULT_OK; a failed save leaves the screen open.
			if (R.id.draw_save == viewId) {
				String path = getIntent().getData().getPath();
				try {
					handDrawView.saveFile(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				
				Intent mIntent = new Intent();
				mIntent.putExtra("handdrawPath", path);
				setResult(RESULT_OK, mIntent);
				
				finish();
			} else if (R.id.draw_clear == viewId) {
				// Clears the drawing only; nothing is written to the file here.
				handDrawView.clear();
			} else if (R.id.draw_delete == viewId) {
				// Closes without calling setResult, so the caller gets Activity's default
				// RESULT_CANCELED and no path.
				String path = getIntent().getData().getPath();
				handDrawView.deleteFile(path);
				finish();
			} else if (R.id.draw_stroke == viewId) {
				// Each of the three toolbar branches shows its own panel and hides the other two,
				// so after one of these clicks only that panel is open.
				ll_draw_stroke.setVisibility(View.VISIBLE);
				ll_draw_type.setVisibility(View.GONE);
				ll_draw_color.setVisibility(View.GONE);
			} else if (R.id.draw_color == viewId) {
				ll_draw_color.setVisibility(View.VISIBLE);
				ll_draw_type.setVisibility(View.GONE);
				ll_draw_stroke.setVisibility(View.GONE);
			} else if (R.id.draw_type == viewId) {
				ll_draw_type.setVisibility(View.VISIBLE);
				ll_draw_stroke.setVisibility(View.GONE);
				ll_draw_color.setVisibility(View.GONE);
			} else if (R.id.ll_draw_stroke_width_2 == viewId) {
				// Each width option passes its number, 2 to 10, straight to the view and closes
				// the stroke panel.
				handDrawView.setStrokeWidth(2);
				ll_draw_stroke.setVisibility(View.GONE);
			} else if (R.id.ll_draw_stroke_width_4 == viewId) {
				handDrawView.setStrokeWidth(4);
				ll_draw_stroke.setVisibility(View.GONE);
			} else if (R.id.ll_draw_stroke_width_6 == viewId) {
				handDrawView.setStrokeWidth(6);
				ll_draw_stroke.setVisibility(View.GONE);
			} else if (R.id.ll_draw_stroke_width_8 == viewId) {
				handDrawView.setStrokeWidth(8);
				ll_draw_stroke.setVisibility(View.GONE);
			} else if (R.id.ll_draw_stroke_width_10 == viewId) {
				handDrawView.setStrokeWidth(10);
				ll_draw_stroke.setVisibility(View.GONE);
			} else if (R.id.ll_draw_type_line == viewId) {
				// Both type options pass a literal string and close the type panel, leaving
				// HandDrawView to interpret the value.
				handDrawView.setType("line");
				ll_draw_type.setVisibility(View.GONE);
			} else if (R.id.ll_draw_type_curl == viewId) {
				handDrawView.setType("curl");
				ll_draw_type.setVisibility(View.GONE);
			}
		}
		
	}
}
