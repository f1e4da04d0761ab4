package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.NoScrollGridView;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class BookCoverHtmlActivity extends BasePermissionActivity {

    private Activity                mContext;
    private WebView                 wv_book_cover;
    private float                   scale;
    private int[]                   screen;


    private LinearLayout            ll_text_style;
    private ImageView               iv_style_input;
    private ImageView               iv_cover_text_style, iv_cover_text_font, iv_cover_text_color; //底部菜单三个选项

    private LinearLayout            ll_text_style_cover;
    private ImageView               iv_cover_style_bold;         //粗体
    private ImageView               iv_cover_style_italic;       //斜体
    private ImageView               iv_style_cover_underline;    //下划线

    private ImageView               iv_cover_text_align_left;           //左对齐
    private ImageView               iv_cover_text_align_center;         //居中对齐
    private ImageView               iv_cover_text_align_right;          //右对齐
    private TextView                tv_text_align_horizon;               //横排编号
    private TextView                tv_text_align_vertical;              //竖排编号
    private SeekBar                 cover_set_font_size;              //设置字体大小
    private SeekBar                 cover_set_line_height;            //设置行高

    private LinearLayout            ll_text_font_cover;
    private NoScrollGridView        lv_fonts;
    private FontAdapter             fontAdapter;            //字体列表适配器

    private LinearLayout            ll_text_color_cover;
    private GridView                colorGridView;
    private String [] colorlist     = {"ffffff", "cccccc", "999999", "666666", "333333", "000000",
                                        "cc6600", "990000", "cc0000", "ff0000", "ff6600", "ff9900", "ffcc00", "99cc00", "66cc00", "009900", "66ccff", "0099ff", "0066cc", "000066", "330066", "660099", "ff3399", "ffcccc"};

    private LinearLayout            ll_transparent;     //设置透明度的一行
    private FrameLayout             fl_cur_transparent; //模仿拖动条，通过设置其与父容器的左边距来偏移fl_cur_transparent的位置
    private TextView                tv_cur_transparent; //显示当前透明度百分比

    private String tempColor = "ffffff";
    private String tempTrans = "ff";
    private int tempSize = 24;
    private float tempLineHeight = 1.5f;

    /**
     * Kept false for 500 ms after panel, font, color or transparency interactions, then reset by
     * mTimerForHideTrue.
     */
    private boolean isHide = true; //延时后重新置为true
    private Handler mHandler;
    Runnable mTimerForHideTrue = new Runnable(){
        @Override
        public void run() {
            isHide  = true;
        }
    };

    /**
     * Time of the last JS call from either SeekBar. Both bars share it, so their throttling also
     * affects each other.
     */
    private long tempTime = 0;

    /**
     * Wires the bottom menu (input, style, font, color), its three panels and the transparency
     * bar. mContext, mHandler, screen, scale and wv_book_cover must be set before this runs.
     */
    private void initTextEditView(){
        ll_text_style               = (LinearLayout)findViewById(R.id.ll_text_style);
        // The listener does nothing, but setting one makes the view clickable. Taps on the style
        // bar are consumed here instead of reaching views underneath.
        ll_text_style.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        iv_style_input              = (ImageView) findViewById(R.id.iv_style_input);
        // Input mode shows the soft keyboard and closes all three panels, so only one of the four
        // menu items is selected at a time.
        iv_style_input.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ToolsUtil.showSoftKeyboard(mContext, wv_book_cover);
                ll_text_style_cover.setVisibility(View.GONE);
                ll_text_font_cover.setVisibility(View.GONE);
                ll_text_color_cover.setVisibility(View.GONE);
                iv_style_input.setSelected(true);
                iv_cover_text_style.setSelected(false);
                iv_cover_text_font.setSelected(false);
                iv_cover_text_color.setSelected(false);
                isHide = false;
                // Earlier posts are not removed. A reset still pending from a previous tap can set
                // isHide back to true sooner than 500 ms after this tap.
                mHandler.postDelayed(mTimerForHideTrue, 500);
            }
        });
        //编辑样式
        iv_cover_text_style = (ImageView) findViewById(R.id.iv_cover_text_style);
        // Opens only the style panel and hides the keyboard; the font and color items below follow
        // the same pattern.
        iv_cover_text_style.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ll_text_style_cover.setVisibility(View.VISIBLE);
                ll_text_font_cover.setVisibility(View.GONE);
                ll_text_color_cover.setVisibility(View.GONE);
                iv_style_input.setSelected(false);
                iv_cover_text_style.setSelected(true);
                iv_cover_text_font.setSelected(false);
                iv_cover_text_color.setSelected(false);
                ToolsUtil.hideSoftKeyboard(mContext, wv_book_cover);
                isHide = false;
                mHandler.postDelayed(mTimerForHideTrue, 500);
            }
        });
        ll_text_style_cover         = (LinearLayout)findViewById(R.id.ll_text_style_cover);
        iv_cover_style_bold         = (ImageView) findViewById(R.id.iv_cover_style_bold);
        // Each toggle's on/off state is kept as a Boolean tag. The listener casts getTag() to
        // Boolean, so the tag must be set before the first click.
        iv_cover_style_bold.setTag(false);
        iv_cover_style_italic       = (ImageView) findViewById(R.id.iv_cover_style_italic);
        iv_cover_style_italic.setTag(false);
        iv_style_cover_underline    = (ImageView) findViewById(R.id.iv_style_cover_underline);
        iv_style_cover_underline.setTag(false);

        View.OnClickListener listener1 = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                switch(id){
                    case R.id.iv_cover_style_bold:
                        // The tag and the selected state flip together, and the matching CSS value
                        // is sent: bold/normal, italic/normal, underline/none.
                        if((Boolean)iv_cover_style_bold.getTag()){
                            iv_cover_style_bold.setTag(false);
                            iv_cover_style_bold.setSelected(false);
                            wv_book_cover.loadUrl("javascript:editTextStyle('font-weight','normal')");
                        } else {
                            iv_cover_style_bold.setTag(true);
                            iv_cover_style_bold.setSelected(true);
                            wv_book_cover.loadUrl("javascript:editTextStyle('font-weight','bold')");
                        }
                        break;
                    case R.id.iv_cover_style_italic:
                        if((Boolean)iv_cover_style_italic.getTag()){
                            iv_cover_style_italic.setTag(false);
                            iv_cover_style_italic.setSelected(false);
                            wv_book_cover.loadUrl("javascript:editTextStyle('font-style','normal')");
                        } else {
                            iv_cover_style_italic.setTag(true);
                            iv_cover_style_italic.setSelected(true);
                            wv_book_cover.loadUrl("javascript:editTextStyle('font-style','italic')");
                        }
                        break;
                    case R.id.iv_style_cover_underline:
                        if((Boolean)iv_style_cover_underline.getTag()){
                            iv_style_cover_underline.setTag(false);
                            iv_style_cover_underline.setSelected(false);
                            wv_book_cover.loadUrl("javascript:editTextStyle('text-decoration','none')");
                        } else {
                            iv_style_cover_underline.setTag(true);
                            iv_style_cover_underline.setSelected(true);
                            wv_book_cover.loadUrl("javascript:editTextStyle('text-decoration','underline')");
                        }
                        break;
                }
            }
        };
        iv_cover_style_bold.setOnClickListener(listener1);
        iv_cover_style_italic.setOnClickListener(listener1);
        iv_style_cover_underline.setOnClickListener(listener1);

        //对齐方式
        iv_cover_text_align_left    = (ImageView) findViewById(R.id.iv_cover_text_align_left);
        iv_cover_text_align_center  = (ImageView) findViewById(R.id.iv_cover_text_align_center);
        iv_cover_text_align_right   = (ImageView) findViewById(R.id.iv_cover_text_align_right);
        // Center alignment starts selected. listener2 changes selection but does not send an
        // initial align call.
        iv_cover_text_align_center.setSelected(true);

        View.OnClickListener listener2 = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // All three buttons are reset to the unselected look first, so exactly one ends up
                // selected with the grey background.
                iv_cover_text_align_left.setSelected(false);
                iv_cover_text_align_left.setBackgroundResource(R.drawable.bg_corner_left_stroke_white);
                iv_cover_text_align_center.setSelected(false);
                iv_cover_text_align_center.setBackgroundResource(R.drawable.bg_corner_stroke_white);
                iv_cover_text_align_right.setSelected(false);
                iv_cover_text_align_right.setBackgroundResource(R.drawable.bg_corner_right_stroke_white);
                switch(v.getId()){
                    case R.id.iv_cover_text_align_left:
                        iv_cover_text_align_left.setSelected(true);
                        iv_cover_text_align_left.setBackgroundResource(R.drawable.bg_corner_left_stroke_grey);
                        wv_book_cover.loadUrl("javascript:editTextAlign('justifyLeft')");
                        break;
                    case R.id.iv_cover_text_align_center:
                        iv_cover_text_align_center.setSelected(true);
                        iv_cover_text_align_center.setBackgroundResource(R.drawable.bg_corner_stroke_grey);
                        wv_book_cover.loadUrl("javascript:editTextAlign('justifyCenter')");
                        break;
                    case R.id.iv_cover_text_align_right:
                        iv_cover_text_align_right.setSelected(true);
                        iv_cover_text_align_right.setBackgroundResource(R.drawable.bg_corner_right_stroke_grey);
                        wv_book_cover.loadUrl("javascript:editTextAlign('justifyRight')");
                        break;
                }
            }
        };
        iv_cover_text_align_left.setOnClickListener(listener2);
        iv_cover_text_align_center.setOnClickListener(listener2);
        iv_cover_text_align_right.setOnClickListener(listener2);

        //编排方式
        tv_text_align_horizon       = (TextView) findViewById(R.id.tv_text_align_horizon); //横版编号 horizontal-tb
        tv_text_align_vertical      = (TextView) findViewById(R.id.tv_text_align_vertical); //竖版编号 vertical-rl
        View.OnClickListener listener3 = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same pattern as alignment: both options are reset to grey text and the white
                // stroke, then the tapped one is highlighted.
                tv_text_align_horizon.setTextColor(Color.parseColor("#999999"));
                tv_text_align_horizon.setBackgroundResource(R.drawable.bg_corner_left_stroke_white);
                tv_text_align_vertical.setTextColor(Color.parseColor("#999999"));
                tv_text_align_vertical.setBackgroundResource(R.drawable.bg_corner_right_stroke_white);
                switch(v.getId()){
                    case R.id.tv_text_align_horizon:
                        tv_text_align_horizon.setTextColor(Color.parseColor("#444444"));
                        tv_text_align_horizon.setBackgroundResource(R.drawable.bg_corner_left_stroke_grey);
                        wv_book_cover.loadUrl("javascript:editWritingmode('horizontal-tb')");
                        break;
                    case R.id.tv_text_align_vertical:
                        tv_text_align_vertical.setTextColor(Color.parseColor("#444444"));
                        tv_text_align_vertical.setBackgroundResource(R.drawable.bg_corner_right_stroke_grey);
                        wv_book_cover.loadUrl("javascript:editWritingmode('vertical-rl')");
                        break;
                }
            }
        };
        tv_text_align_horizon.setOnClickListener(listener3);
        tv_text_align_vertical.setOnClickListener(listener3);

        //字体大小与行高
        cover_set_font_size  = (SeekBar) findViewById(R.id.cover_set_font_size); // 0-100 +10
        // Progress 0..100 maps to a size of 10..110. The default progress 20 gives 30, while
        // tempSize itself starts at 24 until the bar is touched.
        cover_set_font_size.setMax(100);
        cover_set_font_size.setProgress(20); //progress默认值
        cover_set_font_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Always sends the final value on release, even when the last onProgressChanged
                // call was skipped by the 200 ms throttle.
                tempSize = cover_set_font_size.getProgress() + 10;
                // The size is divided by scale and floored. Math.floor returns a double, so
                // tempSize 30 with scale 2.0 sends "15.0px".
                wv_book_cover.loadUrl("javascript:editTextStyle('font-size','"+Math.floor(tempSize / scale)+"px')");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Throttles live updates to at most one JS call per 200 ms while dragging.
                if(System.currentTimeMillis()-tempTime > 200) {
                    tempTime = System.currentTimeMillis();
                    tempSize = progress + 10;
                    wv_book_cover.loadUrl("javascript:editTextStyle('font-size','" + Math.floor(tempSize / scale) + "px')");
                }
            }
        });

        cover_set_line_height  = (SeekBar) findViewById(R.id.cover_set_line_height); // 1.2 - 2.2 +0.1
        // Progress 0..10 maps to a line height of 1.2..2.2 in 0.1 steps. The default progress 2
        // gives 1.4, while tempLineHeight starts at 1.5.
        cover_set_line_height.setMax(10);
        cover_set_line_height.setProgress(2); //progress默认值
        cover_set_line_height.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Final value on release. The unitless number is sent, so the page applies it as a
                // multiple of the font size.
                tempLineHeight = cover_set_line_height.getProgress() * 0.1f + 1.2f;
                wv_book_cover.loadUrl("javascript:editTextStyle('line-height','"+tempLineHeight+"')");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(System.currentTimeMillis()-tempTime > 200) {
                    tempTime = System.currentTimeMillis();
                    tempLineHeight = progress * 0.1f + 1.2f;
                    wv_book_cover.loadUrl("javascript:editTextStyle('line-height','" + tempLineHeight + "')");
                }
            }
        });

        //功能二：字体选择
        iv_cover_text_font          = (ImageView) findViewById(R.id.iv_cover_text_font);
        iv_cover_text_font.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ll_text_style_cover.setVisibility(View.GONE);
                ll_text_font_cover.setVisibility(View.VISIBLE);
                ll_text_color_cover.setVisibility(View.GONE);
                iv_style_input.setSelected(false);
                iv_cover_text_style.setSelected(false);
                iv_cover_text_font.setSelected(true);
                iv_cover_text_color.setSelected(false);
                ToolsUtil.hideSoftKeyboard(mContext, wv_book_cover);
                isHide = false;
                mHandler.postDelayed(mTimerForHideTrue, 500);
            }
        });

        ll_text_font_cover          = (LinearLayout)findViewById(R.id.ll_text_font_cover);
        lv_fonts                    = (NoScrollGridView)findViewById(R.id.lv_fonts);
        // The list starts from the fonts already cached locally, so it fills even before or
        // without the network response.
        fontAdapter                 = new FontAdapter(mContext, SharedUtil.getLocalFonts(mContext), new FontAdapter.FontSetListener() {
            @Override
            public void onFontSet(String font) {
                isHide = false;
                mHandler.postDelayed(mTimerForHideTrue, 500);
                wv_book_cover.loadUrl("javascript:editTextStyle('font-family','"+font+"')");
            }
        });
        lv_fonts.setAdapter(fontAdapter);
        HashMap<String, String> params = new HashMap<>();
        // No error listener is given. On failure the cached font list stays as it is.
        SCApplication.mQueue.add(new PostResquest(params, 1, URL.GetAllFonts, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String json = NetUtil.JSONTokener(response);
                ArrayList<FontEntity> list = ParserJson.GetAllFonts(json);
                // The cache is overwritten only when the response parses to a non-empty list. The
                // adapter is then reloaded from that cache, not from the parsed list.
                if (list != null && list.size() > 0) {
                    SharedUtil.setLocalJson(mContext, URL.GetAllFonts, json);
                    fontAdapter.setList(SharedUtil.getLocalFonts(mContext));
                    fontAdapter.notifyDataSetChanged();
                }
            }
        }, null));

        //功能三：文字颜色
        iv_cover_text_color        = (ImageView) findViewById(R.id.iv_cover_text_color);
        iv_cover_text_color.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ll_text_style_cover.setVisibility(View.GONE);
                ll_text_font_cover.setVisibility(View.GONE);
                ll_text_color_cover.setVisibility(View.VISIBLE);
                iv_style_input.setSelected(false);
                iv_cover_text_style.setSelected(false);
                iv_cover_text_font.setSelected(false);
                iv_cover_text_color.setSelected(true);
                ToolsUtil.hideSoftKeyboard(mContext, wv_book_cover);
                isHide = false;
                mHandler.postDelayed(mTimerForHideTrue, 500);
            }
        });

        ll_text_color_cover         = (LinearLayout)findViewById(R.id.ll_text_color_cover);
        colorGridView               = (GridView) findViewById(R.id.gv_colors);
        ColorGridViewAdapter colorAdapter = new ColorGridViewAdapter(this); //配置适配器
        colorGridView.setAdapter(colorAdapter);
        colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Logger.d("Color", "you Click ："+ position);
                // Shows the check mark only on the tapped color and hides it on all the others.
                for (int i = 0; i < parent.getCount(); i++) {
                    ImageView iv = (ImageView)(colorGridView.getChildAt(i).findViewById(R.id.iv_color_chose));
                    if( position == i ){
                        iv.setVisibility(View.VISIBLE);
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                    }
                }
                // colorlist entries are six hex digits (RRGGBB). The substring calls below depend
                // on that length.
                tempColor = colorlist[position];

                // The transparency bar background runs from the chosen color at alpha 00 on the
                // left to alpha ff on the right.
                int [] colors = {
                        Color.parseColor("#00"+tempColor),
                        Color.parseColor("#ff"+tempColor)
                };
                GradientDrawable bottomDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                bottomDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                bottomDrawable.setCornerRadius(DensityUtil.dip2px(mContext, 10));
                ll_transparent.setBackgroundDrawable(bottomDrawable);

                int color = Integer.parseInt(tempTrans, 16);
                String rgba = "rgba("+ Integer.parseInt(tempColor.substring(0,2),16)+","+Integer.parseInt(tempColor.substring(2, 4), 16)+","+Integer.parseInt(tempColor.substring(4, 6), 16)+","+color/255f+")";
                // The color is sent as plain "#RRGGBB".
                wv_book_cover.loadUrl("javascript:editTextStyle('color','" + "#"+tempColor + "')");

                mHandler.postDelayed(mTimerForHideTrue, 500);
            }
        });


        View rg_text_transparent    = findViewById(R.id.rg_text_transparent);
        fl_cur_transparent          = (FrameLayout) findViewById(R.id.fl_cur_transparent);
        tv_cur_transparent          = (TextView)fl_cur_transparent.findViewById(R.id.tv_cur_transparent); //显示颜色透明度的百分比
        // The transparency thumb starts screen[0] minus 60 dp from the left, at the right end of
        // the bar. This matches the initial tempTrans "ff".
        final int left = screen[0] - DensityUtil.dip2px(mContext, 60);
        fl_cur_transparent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before anything else so it runs once. Later layout
                // passes then cannot move the thumb back after the user drags it.
                fl_cur_transparent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) fl_cur_transparent.getLayoutParams();
                iconLayoutParams.setMargins(left, 0, 0, 0);
                fl_cur_transparent.setLayoutParams(iconLayoutParams);
            }
        });

        ll_transparent              = (LinearLayout) this.findViewById(R.id.ll_transparent);
        // The initial gradient is white, matching the default tempColor "ffffff".
        int [] colors = {
                Color.parseColor("#00ffffff"),
                Color.parseColor("#ffffffff")
        };
        GradientDrawable bottomDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        bottomDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        ll_transparent.setBackgroundDrawable(bottomDrawable);
        //手动实现拖动条
        View.OnTouchListener mTransListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isHide = false;
                        // isHide stays false while the finger is down. ACTION_UP posts the delayed
                        // reset again.
                        wv_book_cover.removeCallbacks(mTimerForHideTrue);

                        // Percent comes from the touch x minus a 48 dp offset, divided by the bar
                        // width and clamped to 0..100. For example, x = 48 dp + half the width
                        // gives 50.
                        int ps = (int) ((event.getX() - DensityUtil.dip2px(mContext, 48)) / ll_transparent.getWidth() * 100);
                        if (ps < 0) {
                            ps = 0;
                        }
                        if (ps > 100) {
                            ps = 100;
                        }

                        float x = event.getRawX();
                        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) fl_cur_transparent.getLayoutParams();
                        // The raw x is clamped to the bar's left and right before it positions the
                        // thumb.
                        if (x < ll_transparent.getLeft()) {
                            x = ll_transparent.getLeft();
                        }
                        if (x > ll_transparent.getRight()) {
                            x = ll_transparent.getRight();
                        }
                        // The thumb is drawn 12 dp left of the touch point.
                        iconLayoutParams.setMargins((int) (x - DensityUtil.dip2px(mContext, 12)), 0, 0, 0);
                        fl_cur_transparent.setLayoutParams(iconLayoutParams);

                        // 0..100 % scales to an alpha of 0..256. 100 % gives 256, which is clamped
                        // to 255 ("ff"), and 50 % gives 128 ("80").
                        int p = ps * 256 / 100;
                        if (p < 0) {
                            p = 0;
                        }
                        if (p > 255) {
                            p = 255;
                        }
                        tempTrans = Integer.toHexString(p);
                        // The value is padded to two hex digits so the alpha stays two characters.
                        // For example, p = 5 becomes "05".
                        if (tempTrans.length() == 1) {
                            tempTrans = "0" + tempTrans;
                        }
                        tv_cur_transparent.setText(ps + "%");

                        int color = Integer.parseInt(tempTrans, 16);
                        // Builds a CSS rgba() from tempColor and the alpha. For example, "ff6600"
                        // with "80" gives rgba(255,102,0,0.5019608).
                        String rgba = "rgba("+ Integer.parseInt(tempColor.substring(0,2),16)+","+Integer.parseInt(tempColor.substring(2, 4), 16)+","+Integer.parseInt(tempColor.substring(4, 6), 16)+","+color/255f+")";
                        wv_book_cover.loadUrl("javascript:editTextStyle('color','" + rgba + "')");

                        break;
                    case MotionEvent.ACTION_UP:
                        mHandler.postDelayed(mTimerForHideTrue, 500);
                        break;
                }
                // Returning true consumes ACTION_DOWN, so the MOVE and UP events of the same
                // gesture keep arriving here.
                return true;
            }
        };
        rg_text_transparent.setOnTouchListener(mTransListener);
    }

}
