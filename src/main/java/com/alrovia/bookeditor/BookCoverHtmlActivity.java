package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollGridView;
import java.io.File;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.webkit.WebViewClient;
import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.hudong.SingleCameraActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;
import java.util.ArrayList;
import android.graphics.drawable.GradientDrawable;
import android.widget.AdapterView;
import com.android.volley.Response;
import com.alrovia.SCApplication;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import java.util.HashMap;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import com.school.utils.BitmapUtils;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import java.io.FileOutputStream;
import java.net.URI;
import android.content.Context;
import android.view.LayoutInflater;
import com.alrovia.util.ImageUtils;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.hudong.BottomShareActivity;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import android.content.DialogInterface;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.MD5Util;
import java.util.List;
import java.util.Map;
import android.view.ViewGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.adapter.RcvBaseAdapter;

/**
 * 编辑封面的Activity
 *
 * Cover-editing screen: the layout and keyboard handling, the web cover view,
 * and the buttons for photos, camera, textures and mode choice. The cover is rendered in a
 * WebView and driven through javascript: URLs, which is why JavaScript is enabled.
 */
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings({ "deprecation"})
public class BookCoverHtmlActivity extends BasePermissionActivity{
	// Set true 500 ms after the page's first loadEnd callback. Until then Save ignores taps, and
	// directBack closes the screen at once without asking the page about unsaved changes.
	private boolean isLoadEnd;//是否加载结束正文
	// Raised by changeCover before a new template loads. onPageFinished uses it to push the
	// remembered book name and author into the new page, and clears it only once bookName is
	// non-empty, so a load that happens while the name is still empty leaves it set for the next
	// load.
	private boolean ischangeMode;//是否切换预览模式
	// While true, the keyboard listener may show or hide ll_text_style and slide the layout. Taps
	// on the style, font, colour and transparency tools set it false, and mTimerForHideTrue
	// restores it 500 ms later, so the keyboard closing because another panel opened does not also
	// close the toolbar.
	private boolean isHide = true;
	// Guards directBack. The first back press sets it and asks the page to run checkEdit; a second
	// press while it is still true finishes at once. saveHtml, showErr and doResult (for outType
	// 0) set it false again.
	private boolean isSaving;//是否保存
	// Cover canvas size in page units. The display scale is the smaller of (screen width − 48dp) ÷
	// dip2px(coverW) and (screen height − 160dp) ÷ dip2px(coverH), so the whole canvas fits on
	// both axes with a margin left over.
	private int coverW = 1200,coverH = 1697;//作品封面画布宽高像素
	// desheight is the screen height minus the scaled cover height and feeds keyBoardHeight.
	// currentCoverId marks the template shown as chosen in the list and blocks picking it again;
	// classId marks the matching category tab. Both start from values stored per book in
	// SharedUtil.
	private int desheight,currentCoverId,classId;//currentCoverId:封面ID
	// bookId comes from the "bookId" intent extra and names the folder under
	// ToolsUtil.EDITOR_BOOKS that holds cover.html and cover.jpg; it also keys the SharedUtil
	// lookups and every upload. The name fields start empty and are filled by updateBookName or
	// saveHtml.
	private String bookId,bookName = "";//书Id; 标题(默认为空字符串)
	private String authorName = "";// 作者(默认为空字符串)
	// Text colours as six hex digits with no '#'. Callers cut each entry into pairs with
	// substring(0,2), (2,4) and (4,6), or prefix it with "#00", "#ff" or "#", so every entry must
	// keep exactly six digits; "cc6600" becomes rgb 204,102,0. The colour grid's position indexes
	// this array directly.
	private String[] colorlist = {
			"ffffff", "cccccc", "999999","666666", "333333", "000000",  
			"cc6600", "990000", "cc0000",  
			"ff0000", "ff6600", "ff9900", "ffcc00",  
			"99cc00", "66cc00", "009900",  
			"66ccff", "0099ff" , "0066cc",  
			"000066", "330066", "660099", 
			"ff3399", "ffcccc"  
	};
	// The three temp* fields hold the last overlay whose popup was shown. Results for request
	// codes 66, 45, 2034, 67 and 68 are applied to whichever one is stored here, and the content
	// observer restyles tempDsev, so the target is always the most recently selected overlay of
	// that kind.
	private DragScaleEditView tempDsev;//当前选定元素
	private DragScaleImageView tempDsiv;//当前选定元素
	private DragScaleMaskView tempDsmv;//当前选定元素
	// Sized and centred with the same LayoutParams as the WebView, so an overlay's pixel position
	// equals the page position times scale. It holds the native overlays and PopupView; removeView
	// finds children by their String tag, which is the page element's id.
	private RelativeLayout rl_book_cover;//可拖动view的父布局
	//粗体、斜体、下划线、左对齐、居中对齐、右对齐
	private ImageView iv_style_cover_underline,iv_cover_style_bold,iv_cover_style_italic,iv_style_input,
	iv_cover_text_align_center,iv_cover_text_align_right,iv_cover_text_align_left,ivPreview,
	iv_cover_text_color,iv_cover_text_font,iv_cover_text_style;//底部菜单三个选项
	private Activity mContext;

	//字体
	private NoScrollGridView lv_fonts;
	// Starts with the font list cached in SharedUtil. The GetAllFonts response replaces it only
	// when it parses to at least one entry, so a start without network still shows the cached
	// fonts.
	private FontAdapter fontAdapter;//字体列表适配器

	
	//详细工具条
	private View ll_change_mode;
	//对齐
	private TextView tv_text_align_horizon,tv_text_align_vertical;//横排编号、竖排编号
	private LinearLayout ll_text_color_cover,ll_text_font_cover,ll_text_style,ll_text_style_cover;
	private SeekBar cover_set_font_size,cover_set_line_height;//设置字体大小、设置行高

	//背景列表
	private RecyclerView rv_cover_list;
	private CoverListAdapter coverListAdapter;
	// Needed to scroll the template list to a position with zero offset, and to read the first and
	// last visible items when syncing the category tabs.
	private LinearLayoutManager rv_cover_Manager;
	// Dimmed overlay holding the two bottom sheets, cover background and insert photo. Its click
	// handler slides the visible sheet out and hides the overlay 200 ms later, matching
	// mHiddenBottom's duration; the cancel buttons, picker launches and onBackPressed all close it
	// through performClick.
	private View rl_photo_window;

	//选色器
	private LinearLayout ll_transparent;//设置透明度的一行
	//模仿拖动条，通过设置其与父容器的左边距来偏移fl_cur_transparent的位置
	private FrameLayout fl_cur_transparent;
	// tv_cur_transparent shows the transparency percentage from 0 to 100; tv_reset_cover_bg is
	// enabled or greyed out by isDefaultCover depending on the page's answer.
	private TextView tv_cur_transparent,tv_reset_cover_bg;//tv_cur_transparent:显示当前透明度百分比
	private GridView  colorGridView;

	// Shared singleton loader used by all three list adapters for thumbnails and texture icons.
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	// The show methods replace this popup: before inflating a new layout they remove any previous
	// PopupView from rl_book_cover, so at most one exists. hidePopup hides it 200 ms after a touch
	// on the cover unless an element tap removes that callback first.
	private View PopupView;//弹出视图

	/**
	 * 主界面弹出键盘高度
	 * Default value only. onCreate adds desheight, and onGlobalLayout replaces it once a keyboard
	 * is detected. Used to work out how far to shift the layout.
	 */
	private int keyBoardHeight = 700;//输入法键盘高度
	// Last time either SeekBar pushed a value to the page. Both listeners share it, so two updates
	// closer than 200 ms apart drop the later one; onStopTrackingTouch sends the final value
	// regardless.
	private long tempTime;
	
	// Directory for preview images saved from the preview screen; savePreviewImg creates it when
	// missing.
	private String savePath = CameraActivity.IMG_PATH;//拍照和剪裁的图片保存路径
	// Rotated camera photo written for the crop activity; kept in a field because it is deleted
	// only when the crop result (132 or 133) arrives in a later callback.
	private File cameraFile;	
	private WebView wv_book_cover;
	// Where the crop activity writes its output. Stored before launch and read back by the 132 and
	// 133 results through ToolsUtil.getImageAbsolutePath.
	private Uri uritempFile;
	
	// Last keyboard height above 200 px. ll_text_style is resized to this plus 44dp whenever it
	// changes, so the toolbar panel covers the area the keyboard used.
	private int bottomHeight;
	/**
	 * 放大倍数: multiplier applied to every converted page coordinate. onCreate sets it from the
	 * screen size before any overlay or popup position is computed from it.
	 */
	private float scale;
	
	// Set by changeCover and cleared after a save with outType 0. htmlChange closes without saving
	// only when the page reports no change and this is false, so after a template switch leaving
	// always goes through the save path.
	private boolean isEdit;//是否是重新编辑


	//模版
	private int[] screen;//屏幕宽高
	// Used to check and fetch remote images into ToolsUtil.COVER_IMAGE, and to download the
	// server-rendered cover.jpg after an upload.
	private FileDownloader downloader;
	// Absolute path of the most recent saved preview image, shown in the "saved" toast.
	private String tempUrl;//下载文件临时名
	// Page id of the image last tapped through showImageWindow. Results 111 and 112 pass it to
	// imageReplace to name the element to update, and skip the update when it is empty.
	private String tempImage;
	// Together with tempTrans it forms the text colour; tempTrans holds two lowercase hex digits
	// from "00" to "ff" as produced by the transparency slider.
	private String tempColor = "ffffff";//16进制颜色
	private String tempTrans = "ff";//16进制透明度
	// tempSize is SeekBar progress plus 10, so 10 to 110; tempLineHeight is progress × 0.1 + 1.2,
	// so 1.2 to 2.2.
	private int tempSize = 24;//当前选取字体大小
	private float tempLineHeight = 1.5f;//当前选取行间距
	
	// Last keyboard height the layout listener acted on; heightChange compares against it and
	// overwrites it.
	private int tempheight=0;
	
	// Bounds of rl_main_view while it is slid up. The layout listener writes them back on each
	// layout pass because a relayout would otherwise return the view to its laid-out place;
	// Integer.MIN_VALUE means not shifted.
	private int tempTop=Integer.MIN_VALUE;
	private int tempBottom=Integer.MIN_VALUE;
	//高度是否变化，变化时记录新高度
	private boolean heightChange(int tempheight){
		if(this.tempheight==tempheight)return false;
		this.tempheight=tempheight;
		return true;
			}
	//底部模版
	private RecyclerView rv_tab;
	// tabAdapter lists the template categories; tabLayoutManager scrolls the tab row to keep the
	// selected category in view.
	private TabAdapter tabAdapter;
	private LinearLayoutManager tabLayoutManager;
	private RecyclerView rv_texture_tab;
	// Texture group tabs above the texture list; tapping a tab swaps which textures the lower list
	// shows.
	private TextureTabAdapter textureTabAdapter;
	private RecyclerView rv_texture;
	private TextureAdapter textureAdapter;
	// Shared progress dialog. show returns a new instance that is stored back here, so later
	// dismiss calls reach the latest one.
	private MyProgressDialog pd;//加载框
	
	private float W_H = 10f/14f;

	// Main-looper handler. Methods the page calls through the JavaScript bridge run off the UI
	// thread, so each view change they make is posted here.
	private Handler mHandler;//延时后重新置为true
	// Registered at the end of onCreate and unregistered in onDestroy.
	private EditChangeObserver mEditChangeObserver;
	private Dialog alert;

	// Set by saveCover and read after the page returns its markup: 0 saves and stays, clearing
	// isEdit; 1 sets RESULT_OK and finishes but still runs the uploads after the switch; 2
	// finishes with "directQuit" true and 3 with plain RESULT_OK, both returning before any
	// upload.
	private int outType;//退出整个编辑器类型
	// Restores isHide after a tool tap; posted with a 500 ms delay so it outlasts the layout
	// passes caused by the keyboard opening or closing.
	Runnable mTimerForHideTrue = new Runnable() {
		public void run() {
			isHide = true;
		}
	};
	//popup消失
	private Runnable hidePopup = new Runnable(){
		public void run() {
			if (PopupView != null){
				PopupView.setVisibility(View.GONE);
			}
		};
	};

	// Upward shift in pixels for the text box being edited, set by
	// showPopupwindow(DragScaleEditView) and showPopupwindowText. 0 means the box is already clear
	// of the keyboard and no slide animation runs.
	private int translateY;//位移距离
	// startAnimaListener makes the slide-up position real once the animation ends;
	// endAnimaListener does the same for the slide back down.
	private Animation.AnimationListener startAnimaListener,endAnimaListener;//动画
	// Slide a bottom sheet in from, or out to, one height of itself over 200 ms.
	private TranslateAnimation mShowBottom,mHiddenBottom;
	// Its tag holds Boolean true while the layout is slid up. Each animation checks the tag first,
	// so the layout is not shifted twice, and not shifted back unless it is up.
	private View rl_main_view;//主布局
	// Passed to insertText inside a single-quoted JavaScript string, which is why the markup uses
	// only double quotes.
	private String html_Text = "<div class=\"M-EbookMaker-NewTxt\"><div class=\"M-EbookMaker-Text\">请输入文字</div><div class=\"M-EbookMaker-Tools\">"
			+ " <span class=\"M-EbookMaker-BtnDel\"></span>"
			+ " <span class=\"M-EbookMaker-BtnPullHeight\"></span>"
			+ " <span class=\"M-EbookMaker-BtnPullWidth\"></span>"
			+ " <span class=\"M-EbookMaker-BtnRotateZoom\"></span> </div></div>";
	private String html_Image = "<div class=\"M-EbookMaker-NewImg\"><img class=\"M-EbookMaker-Img\" src=\""+ URL.BaseInterface_G + "/CssModel/100eshu/app/M-ebookMaker/Resources/cover/MainImgDefault.png\" /><div class=\"M-EbookMaker-Tools\">"
			+ " <span class=\"M-EbookMaker-BtnDel\"></span>"
			+ " <span class=\"M-EbookMaker-BtnPullHeight\"></span>"
			+ " <span class=\"M-EbookMaker-BtnPullWidth\"></span>"
			+ " <span class=\"M-EbookMaker-BtnRotateZoom\"></span> </div></div>";

	// Injected before <title> whenever a cover is loaded. saveHtml removes exactly this string
	// from the markup the page returns, so both must stay identical or saved covers would keep the
	// script tags.
	private String jsStr = "<script type=\"text/javascript\" src=\"file:///android_asset/books/cover.js\"></script>\n"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-1.8.3.min.js\"></script>\n"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/books/alrovia.js\"></script>\n"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/books/hammer.js\"></script>\n";
	// Full-screen preview layer: a tap hides it and a long press offers save or share through
	// request code 12.
	private RelativeLayout rl_preview;


    // Restyles the selected text overlay whenever a change is notified on the "sc_new_edit_change"
    // URI, reading the new EditEntity from SharedUtil. The work is posted to mHandler and an
    // exception is only logged, so a missing entity leaves the overlay as it was.
    class EditChangeObserver extends ContentObserver {

        public EditChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (tempDsev != null) {
                            EditEntity entity = SharedUtil.getEditEntity(mContext);
                            tempDsev.setTextStyle(entity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // Sets up the state later callbacks rely on: the loading dialog kept until the page reports
    // in, screen size and stored cover ids, slide animations, all click handlers, the keyboard
    // listener, scale and the WebView bridge, then the cover load and the two network lists.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mHandler = new Handler(getMainLooper());
        pd = new MyProgressDialog(mContext);
        // Closed by loadEnd 500 ms after the page reports, or by imageCheck once the cover's
        // images are on disk.
        pd = pd.show(mContext, "正在加载封面...", true, null);
        screen = ToolsUtil.getScreenPixels(mContext);
        bookId = getIntent().getStringExtra("bookId");
        classId = SharedUtil.getCoverCategoryId(mContext, bookId);
        currentCoverId = SharedUtil.getCoverTempleteId(mContext, bookId);
        downloader = FileDownloader.createFileDownloader(mContext);
        // Both run for 200 ms, the same delay used before hiding rl_photo_window, so a sheet
        // finishes sliding before its container disappears.
        mHiddenBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        mHiddenBottom.setDuration(200);
        mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        mShowBottom.setDuration(200);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_cover_html);
        findViewById(R.id.top_view);

        TextView tv_top_left = (TextView) findViewById(R.id.tv_top_left);
        tv_top_left.setVisibility(View.VISIBLE);
        tv_top_left.setText("");
        tv_top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                Utility.avoidViolentOperation(mContext, paramView, 1000);
                directBack();
            }
        });
        TextView tv_top_title = (TextView) findViewById(R.id.top_title);
        tv_top_title.setText("书名及封面");

        TextView top_right = (TextView) findViewById(R.id.top_right);
        top_right.setVisibility(View.VISIBLE);
        top_right.setTextColor(Color.parseColor("#ff3e3e"));
        top_right.setText("保存");
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Save();
            }
        });

        TextView top_preview = (TextView) findViewById(R.id.top_preview);
        top_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                preview();
            }
        });

        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        rl_preview = (RelativeLayout) findViewById(R.id.rl_preview);
        rl_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                rl_preview.setVisibility(View.GONE);
            }
        });
        // Long press offers save or share of the cover image; BottomSaveActivity's answer comes
        // back under request code 12 in onActivityResult.
        rl_preview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(mContext, BottomSaveActivity.class);
                mContext.startActivityForResult(intent, 12);
                mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

                return true;
            }
        });
        // 封面框布局
        rl_main_view = findViewById(R.id.rl_main_view);
        rl_book_cover = (RelativeLayout) findViewById(R.id.rl_book_cover);
        // A touch on the empty cover flushes every overlay back into the page and schedules
        // hidePopup. Returning false lets the touch continue to the views underneath.
        rl_book_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                hideEditor();
                rl_book_cover.removeCallbacks(hidePopup);
                rl_book_cover.postDelayed(hidePopup, 200);
                return false;
            }
        });
        initTextEditView();
        startAnimaListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // setFillAfter only keeps the drawn offset, so on completion the view's real top
                // and bottom are moved by translateY and stored for the layout listener. Example:
                // top 0, bottom 1920 and translateY 300 become −300 and 1620.
                rl_main_view.clearAnimation();
                Logger.e("上移动画结束", "当前位置" + rl_main_view.getTop() + ";" + rl_main_view.getBottom());

                int sum = rl_main_view.getTop();
                int sumB = rl_main_view.getBottom();
                tempTop = sum - translateY;
                tempBottom = sumB - translateY;
                rl_main_view.setTop(sum - translateY);
                rl_main_view.setBottom(sumB - translateY);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        endAnimaListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Undoes the shift: the stored bounds are reset so the layout listener stops
                // reapplying them, then translateY is added back to top and bottom.
                rl_main_view.clearAnimation();
                Logger.e("下移动画结束", "当前位置" + rl_main_view.getTop() + ";" + rl_main_view.getBottom());
                tempTop = Integer.MIN_VALUE;
                tempBottom = Integer.MIN_VALUE;
                rl_main_view.setTop(rl_main_view.getTop() + translateY);
                rl_main_view.setBottom(rl_main_view.getBottom() + translateY);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        wv_book_cover = (WebView) findViewById(R.id.wv_book_cover);

        // Detects the soft keyboard from the window's visible frame on each layout pass of the
        // WebView, and moves the toolbar and layout to match.
        wv_book_cover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // Root view height minus the visible bottom. With a 1920 px root and a visible
                // bottom of 1080, heightDiff is 840 and counts as a keyboard because it exceeds
                // 200.
                final int heightDiff = mContext.getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                Logger.e("键盘高度", heightDiff + "");
                // Re-applies the shifted bounds, since a layout pass would otherwise put
                // rl_main_view back where the layout placed it.
                if (tempTop != Integer.MIN_VALUE) {
                    rl_main_view.setTop(tempTop);
                    rl_main_view.setBottom(tempBottom);
                }
                // Resizes the toolbar before the change check, so the panel height follows the
                // keyboard even while isHide is false.
                if (heightDiff > 200 && bottomHeight != heightDiff) {
                    bottomHeight = heightDiff;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_text_style.getLayoutParams();
                    lp.height = bottomHeight + DensityUtil.dip2px(mContext, 44);
                    ll_text_style.setLayoutParams(lp);
                }
                if (!heightChange(heightDiff)) {
                    return;
                }
                // Keyboard open and no tool tap pending: remember desheight plus the keyboard
                // height, switch the toolbar back to the input tab after 200 ms, and slide the
                // layout up if the selected box needs it and the layout is not already up.
                if (heightDiff > 200 && isHide) {
                    keyBoardHeight = desheight + heightDiff;
                    Logger.e("显示键盘", keyBoardHeight + "");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_text_style.setVisibility(View.VISIBLE);
                            ll_text_style_cover.setVisibility(View.GONE);
                            ll_text_font_cover.setVisibility(View.GONE);
                            ll_text_color_cover.setVisibility(View.GONE);
                            iv_style_input.setSelected(true);
                            iv_cover_text_style.setSelected(false);
                            iv_cover_text_font.setSelected(false);
                            iv_cover_text_color.setSelected(false);
                        }
                    }, 200);
                    if (translateY > 0 && (rl_main_view.getTag() == null || !(Boolean) rl_main_view.getTag())) {
                        TranslateAnimation mTranslate;
                        mTranslate = new TranslateAnimation(
                                0.0f, 0.0f,
                                0.0f, -translateY);
                        mTranslate.setFillAfter(true);
                        mTranslate.setDuration(300);
                        mTranslate.setInterpolator(new LinearInterpolator());
                        mTranslate.setAnimationListener(startAnimaListener);
                        rl_main_view.startAnimation(mTranslate);
                        rl_main_view.setTag(true);
                    }
                } else {
                    // Keyboard closed or under 200 px: only while isHide is true, hide the toolbar
                    // and slide back down if the layout was shifted.
                    if (isHide) {
                        Logger.e("隐藏键盘", keyBoardHeight + "");
                        ll_text_style.setVisibility(View.GONE);
                        if (rl_main_view.getTag() != null && (Boolean) rl_main_view.getTag()) {
                            // 移回原位的动画
                            TranslateAnimation mTranslate = new TranslateAnimation(
                                    0.0f, 0.0f,
                                    -translateY, 0.0f);
                            mTranslate.setFillAfter(true);
                            mTranslate.setDuration(300);
                            mTranslate.setInterpolator(new LinearInterpolator());
                            mTranslate.setAnimationListener(endAnimaListener);
                            rl_main_view.startAnimation(mTranslate);
                            rl_main_view.setTag(false);
                        }
                    }
                }
                Logger.d("Keyboard Size", "Size: " + heightDiff);
            }
        });
        // Fits the canvas inside the screen less 48dp across and 160dp down. At 1080 × 1920 with
        // dip2px multiplying by 3: 936 ÷ 3600 = 0.26 and 1440 ÷ 5091 ≈ 0.283, so scale is 0.26, w
        // is dip2px(312) = 936 and h is dip2px(441.2) ≈ 1324.
        scale = Math.min((float) (screen[0] - DensityUtil.dip2px(mContext, 48)) / DensityUtil.dip2px(mContext, coverW), (float) (screen[1] - DensityUtil.dip2px(mContext, 160)) / DensityUtil.dip2px(mContext, coverH));
        int w = DensityUtil.dip2px(mContext, coverW * scale);
        int h = DensityUtil.dip2px(mContext, coverH * scale);

        desheight = screen[1] - h;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        desheight = screen[1] - h;
        // Continuing the example, desheight is 1920 − 1324 = 596 and keyBoardHeight starts at 700
        // + 596 = 1296 until a real keyboard is measured.
        keyBoardHeight += desheight;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        wv_book_cover.setLayoutParams(lp);
        // The overlay container gets the same size and centring as the WebView, so overlay pixels
        // line up with page elements.
        rl_book_cover.setLayoutParams(lp);
        // Both helpers call static WebView methods by reflection with a null receiver; where a
        // method is missing the exception is swallowed and the editor carries on without it.
        enableSlowWholeDocumentDrawX();
        enableWebViewDebug();
        wv_book_cover.getSettings().setJavaScriptEnabled(true);
        wv_book_cover.setDrawingCacheEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to the page under
        // JavaBridgeCommon.INTERFACE_NAME.
        ToolsUtil.addJavascriptInterface(wv_book_cover, this, JavaBridgeCommon.INTERFACE_NAME);
        // Stays hidden until imageCheck has the cover's images on disk and makes it visible.
        wv_book_cover.setVisibility(View.INVISIBLE);
        wv_book_cover.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (ischangeMode) {
                    if (!TextUtils.isEmpty(bookName)) {
                        ischangeMode = false;
                        // Both values pass through toJsStringContent, so quotes or backslashes in
                        // a name cannot end the JavaScript string literal.
                        wv_book_cover.loadUrl("javascript:updateBookName('" + toJsStringContent(bookName) + "','" + toJsStringContent(authorName) + "')");
                    }
                }
                wv_book_cover.loadUrl("javascript:setWebScale('translate(-50%,-50%) scale(" + scale + "," + scale + ")','" + scale + "')");
                wv_book_cover.loadUrl("javascript:loadCover()");
            }
        });
        loadCover();
        findViewById(R.id.ll_yqx_bottom_insertText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Adds a new text block to the cover using the default markup in html_Text.
                wv_book_cover.loadUrl("javascript:insertText('" + html_Text + "')");
            }
        });
        // Both sheets live inside rl_photo_window; only one is visible at a time, and the
        // overlay's click handler closes whichever is showing.
        rl_photo_window = findViewById(R.id.rl_photo_window);
        final View ll_cover_bg_photo = findViewById(R.id.ll_cover_bg_photo);
        View tv_cover_bg_cancel = findViewById(R.id.tv_cover_bg_cancel);
        final View ll_insert_photo = findViewById(R.id.ll_insert_photo);
        View tv_insert_photo_cancel = findViewById(R.id.tv_insert_photo_cancel);
        rl_photo_window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (ll_cover_bg_photo.getVisibility() == View.VISIBLE) {
                    // 换底图
                    ll_cover_bg_photo.startAnimation(mHiddenBottom);
                    ll_cover_bg_photo.setVisibility(View.GONE);
                } else if (ll_insert_photo.getVisibility() == View.VISIBLE) {
                    ll_insert_photo.startAnimation(mHiddenBottom);
                    ll_insert_photo.setVisibility(View.GONE);
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl_photo_window.setVisibility(View.GONE);
                    }
                }, 200);
            }
        });
        tv_cover_bg_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                rl_photo_window.performClick();
            }
        });
        tv_insert_photo_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                rl_photo_window.performClick();
            }
        });
        // Opens the insert-photo sheet with its slide-in animation, hiding the background sheet.
        findViewById(R.id.ll_yqx_bottom_insertImage).setOnClickListener(new View.OnClickListener() {// 配插图
            @Override
            public void onClick(View paramView) {
                rl_photo_window.setVisibility(View.VISIBLE);
                ll_insert_photo.setVisibility(View.VISIBLE);
                ll_cover_bg_photo.setVisibility(View.GONE);
                ll_insert_photo.startAnimation(mShowBottom);
            }
        });
        // Library pick with free aspect; the chosen path returns as "coverPage" under request 82
        // and is added with insertImage.
        findViewById(R.id.tv_insert_photo_local).setOnClickListener(new View.OnClickListener() {// 从相册
            @Override
            public void onClick(View paramView) {
                Intent intent = new Intent(mContext, SingleCameraActivity.class);
                intent.putExtra("aspect", false);
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(intent, 82);
                rl_photo_window.performClick();
            }
        });
        // Camera path for an inserted picture: needs external storage and the camera permission
        // group. The photo returns under 130, passes through the system crop under 132 and is then
        // inserted. A rejection that still lists permissions offers the settings screen; otherwise
        // a toast names the needed group.
        findViewById(R.id.tv_insert_photo_camera).setOnClickListener(new View.OnClickListener() {// 拍照
            @Override
            public void onClick(View paramView) {
                if (!ToolsUtil.ExistSDCard()) {
                    DialogUtil.showToast(mContext, "SD卡不存在，不能拍照");
                } else {
                    GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            Intent intent = new Intent(mContext, CameraActivity.class);
                            mContext.startActivityForResult(intent, 130);
                            rl_photo_window.performClick();
                        }

                        @Override
                        public void onPermissionReject(ArrayList<String> permissions, ArrayList<String> alwaysDenieds) {
                            if (permissions.size() > 0) {
                                DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback() {
                                    @Override
                                    public void rightClick() {
                                        GPermisson.startSettingsActivity(mContext);
                                    }

                                    @Override
                                    public void leftClick() {

                                    }
                                });
                            } else {
                                DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
                            }
                        }
                    }).request();
                }
            }
        });
        // Opens the background sheet and asks the page whether the default background is in use;
        // the page answers through isDefaultCover, which enables or greys out the reset button.
        findViewById(R.id.ll_yqx_bottom_editCover).setOnClickListener(new View.OnClickListener() { // 编辑封面
            @Override
            public void onClick(View paramView) {
                wv_book_cover.loadUrl("javascript:isDefaultCover()");
                rl_photo_window.setVisibility(View.VISIBLE);
                ll_insert_photo.setVisibility(View.GONE);
                ll_cover_bg_photo.setVisibility(View.VISIBLE);
                ll_cover_bg_photo.startAnimation(mShowBottom);
            }
        });
        // Background from the library, cropped with the WebView's pixel size as both aspect and
        // output so it matches the cover; returns under request 69.
        findViewById(R.id.tv_cover_bg_photo_local).setOnClickListener(new View.OnClickListener() {// 本地图片
            @Override
            public void onClick(View paramView) {
                Intent intent = new Intent(mContext, SingleCameraActivity.class);
                intent.putExtra("aspect", true);
                intent.putExtra("aspectX", wv_book_cover.getWidth());
                intent.putExtra("aspectY", wv_book_cover.getHeight());
                intent.putExtra("outputX", wv_book_cover.getWidth());
                intent.putExtra("outputY", wv_book_cover.getHeight());
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(intent, 69);
                rl_photo_window.performClick();
            }
        });
        // Background from the camera: result 131 rotates and saves the photo and launches a crop
        // sized to the WebView, then 133 sends the crop to replaceBackground.
        findViewById(R.id.tv_cover_bg_camera).setOnClickListener(new View.OnClickListener() {// 封面拍照
            @Override
            public void onClick(View paramView) {
                if (!ToolsUtil.ExistSDCard()) {
                    DialogUtil.showToast(mContext, "SD卡不存在，不能拍照");
                } else {
                    GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            Intent intent = new Intent(mContext, CameraActivity.class);
                            mContext.startActivityForResult(intent, 131);
                            rl_photo_window.performClick();
                        }

                        @Override
                        public void onPermissionReject(ArrayList<String> permissions, ArrayList<String> alwaysDenieds) {
                            if (permissions.size() > 0) {
                                DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback() {
                                    @Override
                                    public void rightClick() {
                                        GPermisson.startSettingsActivity(mContext);
                                    }

                                    @Override
                                    public void leftClick() {

                                    }
                                });
                            } else {
                                DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
                            }
                        }
                    }).request();
                }
            }
        });
        // This first handler is replaced or removed by isDefaultCover each time the background
        // sheet opens.
        tv_reset_cover_bg = (TextView) findViewById(R.id.tv_reset_cover_bg);
        tv_reset_cover_bg.setOnClickListener(new View.OnClickListener() {// 恢复默认底图
            @Override
            public void onClick(View paramView) {
                wv_book_cover.loadUrl("javascript:defaultCover()");
                rl_photo_window.performClick();
            }
        });
        // Opening the template panel first flushes the overlays to the page and hides the page's
        // editing chrome and the popup, so the current edits are kept.
        findViewById(R.id.ll_yqx_bottom_mode).setOnClickListener(new View.OnClickListener() {// 改模板
            @Override
            public void onClick(View paramView) {
                ll_change_mode.setVisibility(View.VISIBLE);
                hideEditor();
                wv_book_cover.loadUrl("javascript:hideWebEdit()");
                if (PopupView != null) {
                    PopupView.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the list's empty background closes the texture panel.
        final View ll_texture_list = findViewById(R.id.ll_texture_list);// 点击空处关闭
        ll_texture_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                ll_texture_list.setVisibility(View.GONE);
            }
        });


        // Same flush and popup hide as the template button before the texture panel opens.
        findViewById(R.id.ll_yqx_bottom_texture).setOnClickListener(new View.OnClickListener() {// 配纹理
            @Override
            public void onClick(View paramView) {
                hideEditor();
                wv_book_cover.loadUrl("javascript:hideWebEdit()");
                if (PopupView != null) {
                    PopupView.setVisibility(View.GONE);
                }
                ll_texture_list.setVisibility(View.VISIBLE);
            }
        });

        ll_change_mode = findViewById(R.id.ll_change_mode);// 点击空处关闭
        findViewById(R.id.touch_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                ll_change_mode.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.iv_close_mode_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                ll_change_mode.setVisibility(View.GONE);
            }
        });

        initCoverModeView();
        initTextureView();
        mEditChangeObserver = new EditChangeObserver(new Handler());
        // The observer also hears notifications for descendants of the URI because
        // notifyForDescendants is true.
        mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_edit_change"), true, mEditChangeObserver);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the provider from calling into this activity after it is
        // destroyed.
        if (mEditChangeObserver != null) {
            getContentResolver().unregisterContentObserver(mEditChangeObserver);
        }
        super.onDestroy();
    }

    private static String toJsStringContent(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ') {
                sb.append(c);
            } else {
                // "%04x" gives four lowercase hex digits; a supplementary character arrives as two
                // surrogate chars, each escaped on its own, which JavaScript strings accept and
                // rejoin.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    // Wires the text toolbar: four tabs (input, style, font, colour) switch the panels, and each
    // control sends the matching CSS change to the page through editTextStyle, editTextAlign or
    // editWritingmode.
    private void initTextEditView(){
        ll_text_style               = (LinearLayout)findViewById(R.id.ll_text_style);
        // An empty click listener makes the toolbar clickable, so taps on its gaps are consumed
        // instead of reaching the cover below.
        ll_text_style.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        iv_style_input              = (ImageView) findViewById(R.id.iv_style_input);
        // Input tab: shows the keyboard on the WebView and marks this tab; isHide stays false for
        // 500 ms so the layout listener does not undo the panel switch.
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
                mHandler.postDelayed(mTimerForHideTrue, 500);
            }
        });
        //编辑样式
        iv_cover_text_style = (ImageView) findViewById(R.id.iv_cover_text_style);
        // Style tab: shows the style panel and closes the keyboard; isHide stays false for 500 ms
        // so the keyboard closing leaves the toolbar open.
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
        // Each style button keeps its on/off state as a Boolean tag starting at false; the tag
        // flips on each tap and decides which CSS value is sent.
        iv_cover_style_bold.setTag(false);
        iv_cover_style_italic       = (ImageView) findViewById(R.id.iv_cover_style_italic);
        iv_cover_style_italic.setTag(false);
        iv_style_cover_underline    = (ImageView) findViewById(R.id.iv_style_cover_underline);
        iv_style_cover_underline.setTag(false);

        // One handler for bold, italic and underline. Each toggles its tag and selected state and
        // sends the on value (bold, italic, underline) or the off value (normal, normal, none).
        View.OnClickListener listener1 = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                switch(id){
                    case R.id.iv_cover_style_bold:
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
        // Centre alignment is shown as selected by default.
        iv_cover_text_align_center.setSelected(true);

        View.OnClickListener listener2 = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // All three buttons are reset to unselected with white borders first, so exactly
                // one ends up selected after the switch.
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
        // Writing mode: both options are greyed out, then the tapped one is highlighted and
        // horizontal-tb or vertical-rl is sent to the page.
        View.OnClickListener listener3 = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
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
        cover_set_font_size.setMax(100);
        cover_set_font_size.setProgress(20); //progress默认值
        cover_set_font_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0–100 plus 10 gives the on-screen size; dividing by scale converts it
                // to page pixels and floor drops the fraction. The default progress 20 gives 30,
                // and at scale 0.26 the page receives floor(115.38) = 115px.
                tempSize = cover_set_font_size.getProgress() + 10;
                wv_book_cover.loadUrl("javascript:editTextStyle('font-size','"+Math.floor(tempSize / scale)+"px')");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sends while dragging at most once every 200 ms; the final value always goes out
                // from onStopTrackingTouch.
                if(System.currentTimeMillis()-tempTime > 200) {
                    tempTime = System.currentTimeMillis();
                    tempSize = progress + 10;
                    wv_book_cover.loadUrl("javascript:editTextStyle('font-size','" + Math.floor(tempSize / scale) + "px')");
                }
            }
        });

        // Line height: progress 0–10 maps to 1.2–2.2 in 0.1 steps; the default progress 2 gives
        // 1.4, sent as a unitless CSS line-height.
        cover_set_line_height  = (SeekBar) findViewById(R.id.cover_set_line_height); // 1.2 - 2.2 +0.1
        cover_set_line_height.setMax(10);
        cover_set_line_height.setProgress(2); //progress默认值
        cover_set_line_height.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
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
        // Font tab: shows the font grid, closes the keyboard and holds isHide false for 500 ms
        // like the other tabs.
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
        // A picked font is sent to the page as the CSS font-family; isHide is held false for 500
        // ms so the toolbar stays put.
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
        // Refreshes the font list from the server. A non-empty parse is cached under the
        // GetAllFonts key and then reloaded from that cache; a failed request has no error
        // listener and leaves the cached list in place.
        SCApplication.mQueue.add(new PostResquest(params, 1, URL.GetAllFonts, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String json = NetUtil.JSONTokener(response);
                ArrayList<FontEntity> list = ParserJson.GetAllFonts(json);
                if (list != null && list.size() > 0) {
                    SharedUtil.setLocalJson(mContext, URL.GetAllFonts, json);
                    fontAdapter.setList(SharedUtil.getLocalFonts(mContext));
                    fontAdapter.notifyDataSetChanged();
                }
            }
        }, null));

        //功能三：文字颜色
        iv_cover_text_color        = (ImageView) findViewById(R.id.iv_cover_text_color);
        // Colour tab: shows the swatch grid and transparency slider, closes the keyboard and holds
        // isHide false for 500 ms.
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
        // Marks the tapped swatch by showing its check icon and hiding the others', stores its
        // colour, and sends it to the page as #rrggbb.
        colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Logger.d("Color", "you Click ："+ position);
                for (int i = 0; i < parent.getCount(); i++) {
                    ImageView iv = (ImageView)(colorGridView.getChildAt(i).findViewById(R.id.iv_color_chose));
                    if( position == i ){
                        iv.setVisibility(View.VISIBLE);
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                    }
                }
                tempColor = colorlist[position];

                // Repaints the transparency bar as a gradient from fully transparent to fully
                // opaque of the chosen colour, for example #00cc6600 to #ffcc6600.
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
                wv_book_cover.loadUrl("javascript:editTextStyle('color','" + "#"+tempColor + "')");

                mHandler.postDelayed(mTimerForHideTrue, 500);
            }
        });


        View rg_text_transparent    = findViewById(R.id.rg_text_transparent);
        fl_cur_transparent          = (FrameLayout) findViewById(R.id.fl_cur_transparent);
        tv_cur_transparent          = (TextView)fl_cur_transparent.findViewById(R.id.tv_cur_transparent); //显示颜色透明度的百分比
        // Places the transparency marker once, near the right end, matching the starting opacity
        // "ff"; the listener removes itself so later layouts do not move it back.
        final int left = screen[0] - DensityUtil.dip2px(mContext, 60);
        fl_cur_transparent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fl_cur_transparent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) fl_cur_transparent.getLayoutParams();
                iconLayoutParams.setMargins(left, 0, 0, 0);
                fl_cur_transparent.setLayoutParams(iconLayoutParams);
            }
        });

        ll_transparent              = (LinearLayout) this.findViewById(R.id.ll_transparent);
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
                // Hand-made slider: DOWN and MOVE turn the finger position into a 0–100 percent
                // and a two-digit hex alpha, move the marker and send an rgba colour; UP releases
                // isHide after 500 ms. The pending timer is removed first so isHide stays false
                // for the whole drag.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isHide = false;
                        wv_book_cover.removeCallbacks(mTimerForHideTrue);

                        // Percent along the bar after a 48dp offset, clamped to 0–100. With
                        // density 3 (144 px offset), a 900 px bar and x = 498 the result is 354 ÷
                        // 900 × 100 = 39.
                        int ps = (int) ((event.getX() - DensityUtil.dip2px(mContext, 48)) / ll_transparent.getWidth() * 100);
                        if (ps < 0) {
                            ps = 0;
                        }
                        if (ps > 100) {
                            ps = 100;
                        }

                        float x = event.getRawX();
                        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) fl_cur_transparent.getLayoutParams();
                        // The marker follows the raw screen x clamped to the bar's ends, drawn
                        // 12dp left of the finger so it sits under it.
                        if (x < ll_transparent.getLeft()) {
                            x = ll_transparent.getLeft();
                        }
                        if (x > ll_transparent.getRight()) {
                            x = ll_transparent.getRight();
                        }
                        iconLayoutParams.setMargins((int) (x - DensityUtil.dip2px(mContext, 12)), 0, 0, 0);
                        fl_cur_transparent.setLayoutParams(iconLayoutParams);

                        // Maps percent to an alpha byte: 39 gives 99 ("63"), 5 gives 12 ("c",
                        // padded to "0c"), and 100 gives 256, clamped to 255 ("ff").
                        int p = ps * 256 / 100;
                        if (p < 0) {
                            p = 0;
                        }
                        if (p > 255) {
                            p = 255;
                        }
                        tempTrans = Integer.toHexString(p);
                        if (tempTrans.length() == 1) {
                            tempTrans = "0" + tempTrans;
                        }
                        tv_cur_transparent.setText(ps + "%");

                        // Builds rgba from tempColor's pairs and the alpha over 255; white at 39 %
                        // sends rgba(255,255,255,0.3882353).
                        int color = Integer.parseInt(tempTrans, 16);
                        String rgba = "rgba("+ Integer.parseInt(tempColor.substring(0,2),16)+","+Integer.parseInt(tempColor.substring(2, 4), 16)+","+Integer.parseInt(tempColor.substring(4, 6), 16)+","+color/255f+")";
                        wv_book_cover.loadUrl("javascript:editTextStyle('color','" + rgba + "')");

                        break;
                    case MotionEvent.ACTION_UP:
                        mHandler.postDelayed(mTimerForHideTrue, 500);
                        break;
                }
                // Returning true keeps the MOVE and UP events coming to this listener after DOWN.
                return true;
            }
        };
        rg_text_transparent.setOnTouchListener(mTransListener);
    }

    // Captures what the WebView draws into a bitmap; used for cover.jpg, the preview, saved
    // preview images and the share upload.
    private Bitmap captureWebView(WebView view) {
        Bitmap bitmap = BitmapUtils.captureBitmapFromView3(view);
        Logger.e("", "webView截图：" + bitmap.getWidth() + ";" + bitmap.getHeight());
        return bitmap;
    }

    // Reads cover.html from the book's folder, removes U+FEFF byte-order marks, injects jsStr
    // before <title> and the font styles before </head>, and loads it with the asset folder as
    // base so relative asset paths resolve. It then recomputes scale and resizes both the WebView
    // and the overlay container with a new centred LayoutParams.
    private void loadCover() {
        String coverHtmlPath = ToolsUtil.EDITOR_BOOKS + bookId;
        String content = ToolsUtil.readingStringFromFile(mContext,
                coverHtmlPath, "cover.html").replace("\ufeff", "");
        content = content.replace("<title>", jsStr + "<title>");
        content = content.replace("</head>",
                FontAdapter
                        .getFontHtml(mContext)
                        + "</head>");
        wv_book_cover.loadDataWithBaseURL(
                "file:///android_asset/",
                content, "text/html", "utf-8",
                null);
        float scaleWidth = (float) (screen[0] - DensityUtil.dip2px(mContext, 48)) / DensityUtil.dip2px(mContext, coverW);
        float scaleHeight = (float) (screen[1] - DensityUtil.dip2px(mContext, 160)) / DensityUtil.dip2px(mContext, coverH);
        scale = Math.min(scaleWidth, scaleHeight);

        int webW = DensityUtil.dip2px(mContext, scale * coverW);
        int webH = DensityUtil.dip2px(mContext, scale * coverH);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(webW, webH);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        wv_book_cover.setLayoutParams(rlp);
        rl_book_cover.setLayoutParams(rlp);

    }

    // Back closes the innermost open layer first (photo sheet, texture list, template panel) and
    // only then goes through directBack.
    @Override
    public void onBackPressed() {
        if (rl_photo_window.getVisibility() == View.VISIBLE) {
            rl_photo_window.performClick();
        } else if (findViewById(R.id.ll_texture_list).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_texture_list).setVisibility(View.GONE);
        } else if (findViewById(R.id.ll_change_mode).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_change_mode).setVisibility(View.GONE);
        } else {
            directBack();
        }
    }

    //直接退出
    private void directBack() {
        // Before the page has loaded there is nothing to save, so the editor closes. After that
        // the first press asks the page to run checkEdit, which answers through htmlChange; a
        // second press while that is pending closes without waiting.
        if (!isLoadEnd) {
            TaskManagerFactory.clearDownload();
            finish();
        } else {
            if (isSaving) {
                TaskManagerFactory.clearDownload();
                finish();
            } else {
                isSaving = true;
                wv_book_cover.loadUrl("javascript:checkEdit()");
            }
        }
    }//退出整个编辑器类型
    // Flushes the overlays, hides the page's editing chrome and the popup, and drops any cached
    // copy of cover.jpg. After 200 ms it writes a capture as JPEG quality 100, hides the WebView
    // and calls showYuanma; a capture failure is only logged, so the save continues.
    private void saveCover(final int outType) {
        this.outType = outType;
        hideEditor();
        wv_book_cover.loadUrl("javascript:hideWebEdit()");
        if (PopupView != null) {
            PopupView.setVisibility(View.GONE);
        }
        ToolsUtil.deleteImageCache("file://" + ToolsUtil.EDITOR_BOOKS + bookId + "/cover" + ".jpg", true, true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //把封面生成图片
                try {
                    String coverJpgPath = ToolsUtil.EDITOR_BOOKS + bookId + "/cover" + ".jpg";
                    File coverFile = new File(coverJpgPath);
                    if (!coverFile.exists())
                        coverFile.createNewFile();
                    Bitmap nbmp = captureWebView(wv_book_cover);
                    FileOutputStream outStream = new FileOutputStream(coverJpgPath);
                    try {
                        nbmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                wv_book_cover.setVisibility(View.INVISIBLE);
                wv_book_cover.loadUrl("javascript:showYuanma()");
            }
        }, 200);
    }


    /**
     * 把封面页面保存
     */
    private void Save() {
        // Does nothing until the page has loaded. A granted right saves and stays (outType 0); a
        // refused right saves with outType 2, which finishes with "directQuit"; an error only
        // closes the dialog.
        if (!isLoadEnd) return;
        ToolsUtil.checkEditRight(mContext, bookId,
                new ToolsUtil.EditRightListener() {

                    @Override
                    public void showPd() {
                        if (pd != null && !pd.isShowing()) {
                            pd = pd
                                    .show(mContext, "正在获取编辑权限...",
                                            true, null);
                            pd.setCanceledOnTouchOutside(false);
                        }
                    }

                    @Override
                    public void dismissPd() {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void checkSuccess() {
                        try {
                            if (pd != null && pd.isShowing()) {
                                pd.setMessage("正在保存...");
                            }
                            saveCover(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void checkFalse() {
                        saveCover(2);
                    }

                    @Override
                    public void checkError() {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }

                });

    }


    /**
     * 隐藏图片的边框等
     */
    private void hideEditor() {
        // For each overlay child, converts its pixel box back to page units and calls showImage,
        // showMask or showText with its tag, so the page element takes the edited geometry and
        // style. With density 3 and scale 0.26, a left of 260 px becomes px2dip(1000) = 333.
        for (int i = 0; i < rl_book_cover.getChildCount(); i++) {
            if (rl_book_cover.getChildAt(i) instanceof DragScaleImageView) {
                DragScaleImageView dragImage = (DragScaleImageView) rl_book_cover.getChildAt(i);
                String tagId = (String) dragImage.getTag();
                // Images and masks report their box through getViewTop/Left/Right/Bottom; text
                // views use their layout position plus getOffset instead.
                int top = DensityUtil.px2dip(mContext, dragImage.getViewTop() / scale);
                int left = DensityUtil.px2dip(mContext, dragImage.getViewLeft() / scale);
                int width = DensityUtil.px2dip(mContext, (dragImage.getViewRight() - dragImage.getViewLeft()) / scale);
                int height = DensityUtil.px2dip(mContext, (dragImage.getViewBottom() - dragImage.getViewTop()) / scale);
                float rotate = dragImage.getDegree();  //旋转角度
                String imgUrl = "file://" + dragImage.getImgUrl();  //图片链接
                Logger.e("", tagId + "," + top + "," + left + "," + width + "," + height + "," + rotate + "," + imgUrl);
                wv_book_cover.loadUrl("javascript:showImage('" + tagId + "','"
                        + top + "','" + left + "','"
                        + width + "','" +
                        height + "','" + rotate
                        + "','" + imgUrl + "')");
            }
            //判断是否是DragScaleMaskView的实例（instanceof）
            if (rl_book_cover.getChildAt(i) instanceof DragScaleMaskView) {
                DragScaleMaskView dragImage = (DragScaleMaskView) rl_book_cover.getChildAt(i);
                String tagId = (String) dragImage.getTag();
                int top = DensityUtil.px2dip(mContext, dragImage.getViewTop() / scale);
                int left = DensityUtil.px2dip(mContext, dragImage.getViewLeft() / scale);
                int width = DensityUtil.px2dip(mContext, (dragImage.getViewRight() - dragImage.getViewLeft()) / scale);
                int height = DensityUtil.px2dip(mContext, (dragImage.getViewBottom() - dragImage.getViewTop()) / scale);
                float rotate = dragImage.getDegree();  //旋转角度
                String bgUrl = dragImage.getbgUrl();  //背景图片链接
                bgUrl = "file://" + bgUrl;
                Logger.e("", tagId + "," + top + "," + left + "," + width + "," + height + "," + rotate + "," + bgUrl);
                wv_book_cover.loadUrl("javascript:showMask('" + tagId + "','"
                        + top + "','" + left + "','"
                        + width + "','" +
                        height + "','" + rotate
                        + "','" + bgUrl + "')");
            }

            //判断是否是DragScaleEditView的实例（instanceof）
            if (rl_book_cover.getChildAt(i) instanceof DragScaleEditView) {

                DragScaleEditView dragTextView = (DragScaleEditView) rl_book_cover.getChildAt(i);
                String tagId = (String) dragTextView.getTag();
                EditEntity editEntity = dragTextView.getTextStyle();

                // Undoes textClick's layout: it placed the view getOffset before the box and made
                // it 3 × getOffset larger, so adding getOffset back to top and left and
                // subtracting 3 × getOffset from width and height recovers the text box.
                int top = DensityUtil.px2dip(mContext, (dragTextView.getTop() + dragTextView.getOffset()) / scale);
                int left = DensityUtil.px2dip(mContext, (dragTextView.getLeft() + dragTextView.getOffset()) / scale);
                int width = DensityUtil.px2dip(mContext, (dragTextView.getWidth() - dragTextView.getOffset() * 3) / scale);
                int height = DensityUtil.px2dip(mContext, (dragTextView.getHeight() - dragTextView.getOffset() * 3) / scale);
                // fontSize is held in view pixels; dividing by scale and converting to dip returns
                // page pixels.
                int textSize = DensityUtil.px2dip(mContext, (float) Math.floor(editEntity.fontSize / scale));
                float rotate = dragTextView.getDegree();  //旋转角度
                String align;
                // alignType below 0 is left, 0 centre, above 0 right, the same mapping textClick
                // uses when reading the page.
                if (editEntity.alignType > 0) {
                    align = "right";
                } else if (editEntity.alignType < 0) {
                    align = "left";
                } else {
                    align = "center";
                }

                String weight;
                if (editEntity.isBold) {
                    weight = "bold";
                } else {
                    weight = "normal";
                }
                String mode;
                if (editEntity.isVertical) {
                    mode = "vertical-rl";
                } else {
                    mode = "horizontal-tb";
                }

                // Colour from the entity's six-digit colorStr and two-digit transparent; colorStr
                // "ff0000" with transparent "80" gives rgba(255,0,0,0.5019608).
                int transStrInt = Integer.parseInt(editEntity.transparent, 16);
                String colorStr =
                        // 红色
                        "rgba(" + Integer.parseInt(editEntity.colorStr.substring(0, 2), 16)
                                + ","

                                // 绿色
                                + Integer.parseInt(editEntity.colorStr.substring(2, 4), 16)
                                + ","

                                // 蓝色
                                + Integer.parseInt(editEntity.colorStr.substring(4, 6), 16)
                                + ","

                                // 透明度
                                + (transStrInt / (float) 255) + ")";
                Logger.e("", tagId + "," + top + "," + left + "," + width + "," + height + "," + rotate + "," + align + "," + textSize + "," + colorStr + "," + weight + "," + mode + "," + editEntity.text.replace("\n", "<br>"));
                // 文字放进JS单引号字符串，需转义反斜杠和单引号
                wv_book_cover.loadUrl("javascript:showText('" + tagId + "','"
                        + top + "','" + left + "','"
                        + width + "','" +
                        height + "','" + rotate
                        + "','" + align + "','"
                        + textSize + "','" + colorStr + "','"
                        + weight + "','" + mode + "','"
                        + editEntity.text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "<br>") + "')");
            }
        }
    }

    // Called from the page off the UI thread; 100 ms later, on the main thread, it removes overlay
    // children whose tag equals tagId.
    @JavascriptInterface
    public void removeView(final String tagId) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < rl_book_cover.getChildCount(); i++) {
                    String index = (String) (rl_book_cover.getChildAt(i)
                            .getTag());
                    if (tagId.equals(index)) {
                        rl_book_cover.removeViewAt(i);
                    }
                }
            }

        }, 100);
    }

    // Flushes overlays and hides editing chrome, then after 300 ms shows the preview layer with a
    // copy of a fresh capture; the drawing cache is dropped before and after so the capture
    // reflects the current page.
    private void preview() {
        hideEditor();
        wv_book_cover.loadUrl("javascript:hideWebEdit()");
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                rl_preview.setVisibility(View.VISIBLE);
                wv_book_cover.destroyDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(captureWebView(wv_book_cover));
                ivPreview.setImageBitmap(bitmap);
                wv_book_cover.destroyDrawingCache();
            }
        }, 300);
    }

    /**
     * 当WebView加载结束之后调用
     */
    @JavascriptInterface
    public void loadEnd() {
        // Only the first call has effect: 500 ms later the loading dialog closes and saving is
        // enabled.
        if (!isLoadEnd) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (pd != null && pd.isShowing()) pd.dismiss();
                    isLoadEnd = true;
                }
            }, 500);

        }
    }


    // The page answers "true" when the default background is in use. Any other text, including
    // null, counts as false and enables the reset button with a fresh handler.
    @JavascriptInterface
    public void isDefaultCover(final String IsDefaultCover) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!Boolean.valueOf(IsDefaultCover)) {
                        tv_reset_cover_bg.setTextColor(0xFF333333);
                        tv_reset_cover_bg
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        wv_book_cover
                                                .loadUrl("javascript:defaultCover()");
                                        rl_photo_window.performClick();
                                    }
                                });
                    } else {
                        tv_reset_cover_bg.setTextColor(0xFFCBCACA);
                        tv_reset_cover_bg.setOnClickListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    // Page request to close the toolbar: after 500 ms, if it is still showing, hide it and slide
    // the layout back down if it was shifted.
    @JavascriptInterface
    public void hideBottom() {
        if (ll_text_style.getVisibility() == View.VISIBLE) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ll_text_style.getVisibility() == View.VISIBLE) {
                        Logger.e("隐藏键盘", keyBoardHeight + "");
                        ll_text_style.setVisibility(View.GONE);
                        if (rl_main_view.getTag() != null && ((Boolean) rl_main_view.getTag())) {
                            Animation anim = new TranslateAnimation(0, 0, -translateY, 0);
                            rl_main_view.setTag(false);
                            anim.setFillAfter(true);
                            anim.setDuration(300);
                            anim.setInterpolator(new LinearInterpolator());
                            anim.setAnimationListener(endAnimaListener);
                            rl_main_view.startAnimation(anim);
                        }
                    }
                }
            }, 500);
        }
    }


    /**
     * 判断是否退出
     */
    @JavascriptInterface
    public void htmlChange(String dataBackType) {

        // Answer to checkEdit. "false" with no earlier template switch closes with no save.
        // Otherwise an edit-right check follows: granted saves with outType 1, refused with 2, and
        // an error closes the dialog and saves with 3.
        if (!Boolean.parseBoolean(dataBackType) && !isEdit) {
            TaskManagerFactory.clearDownload();
            finish();
        } else {
            ToolsUtil.checkEditRight(mContext, bookId, new ToolsUtil.EditRightListener() {
                @Override
                public void showPd() {
                    if (pd != null && !pd.isShowing()) {
                        pd = pd.show(mContext, "正在获取编辑权限...", true, null);
                        pd.setCanceledOnTouchOutside(false);
                    }
                }

                @Override
                public void dismissPd() {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }

                @Override
                public void checkSuccess() {
                    if (pd != null && pd.isShowing()) {
                        pd.setMessage("正在保存...");
                    }
                    saveCover(1);

                }

                @Override
                public void checkFalse() {
                    saveCover(2);
                }

                @Override
                public void checkError() {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    saveCover(3);
                }

            });

        }
    }


    /**
     * 根据传过来的书名作者改变UI显示
     */
    @JavascriptInterface
    public void updateBookName(String bookName, String authorName) {
        // Stores trimmed values without line breaks; onPageFinished pushes them into a newly
        // loaded template and uploadCover sends them with the cover.
        this.bookName = bookName.replace("\n", "").trim();
        this.authorName = authorName.replace("\n", "").trim();
    }

    /**
     * 保存封面SVG
     */
    @JavascriptInterface
    public void saveHtml(String coverSvg, String sourUrls, String bookName, final String authorName) {
        // The page's answer after showYuanma. It strips jsStr, stores the trimmed name and author,
        // writes cover.html, and lets outType decide whether to finish; for 0 and 1 the local
        // images in sourUrls are uploaded before uploadCover, and with none the markup goes
        // straight to uploadCover.
        isSaving = false; //标记是否点了保存
        String saveHtml = coverSvg.replace(jsStr, "");
        Logger.e("html", bookName + ";;;" + authorName);
        Logger.e("html", saveHtml);
        this.bookName = bookName.replace("\n", "").trim();
        this.authorName = authorName.replace("\n", "").trim();

        final String dataHtml = saveHtml;
        File file = new File(ToolsUtil.EDITOR_BOOKS + bookId);
        if (!file.exists()) {
            file.mkdirs();
        }
        ToolsUtil.writeStringToFile(mContext,
                ToolsUtil.EDITOR_BOOKS + bookId, "cover.html",
                dataHtml);
        Intent resIntent = new Intent();
        switch (outType) {
            case 0:
                isEdit = false;
                break;
            case 1:
                // Case 1 finishes but breaks instead of returning, so the uploads below still run
                // afterwards.
                mContext.setResult(Activity.RESULT_OK, resIntent);
                TaskManagerFactory.clearDownload();
                mContext.finish();
                break;
            case 2:
                resIntent.putExtra("directQuit", true);
                mContext.setResult(Activity.RESULT_OK, resIntent);
                TaskManagerFactory.clearDownload();
                mContext.finish();
                return;
            case 3:
                mContext.setResult(Activity.RESULT_OK, resIntent);
                TaskManagerFactory.clearDownload();
                mContext.finish();
                return;
        }
        // sourUrls is a ";"-terminated list, so "a;b;" becomes ["a", "b"]; an empty or
        // unterminated string skips this branch and uploads the markup as it is.
        if (sourUrls.length() > 0 && sourUrls.endsWith(";")) {
            final String[] list = sourUrls.substring(0,
                    sourUrls.length() - 1)
                    .split(";");
            TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
                public void onTaskNumChanged(int taskNum) {
                }

                public void execute() {
                    try {
                        String newHtml = dataHtml;
                        String errInfo = "内容有误，上传失败";
                        boolean isError = false;
                        for (int i = 0; i < list.length; i++) {
                            int hasFile = list[i].indexOf("file://");
                            if (hasFile >= 0) {
                                String imgUrl = list[i].replace(
                                        " ", "").replace(
                                        "\"", "").replace(
                                        "'", "");
                                File fileP = new File(
                                        URI.create(imgUrl));
                                if (fileP.exists()) {
                                    String file = fileP
                                            .getAbsolutePath();
                                    String compressPath = ToolsUtil
                                            .compressImage(
                                                    mContext,
                                                    file,
                                                    800,
                                                    800);
                                    byte[] fileByte = ToolsUtil
                                            .getImageByte(new File(
                                                    compressPath));
                                    String result = NetUtil
                                            .uploadBookFile(mContext,
                                                    fileP.getName(), null, fileByte, bookId, "", null, null);
                                    Logger.d("上传文件", result);
                                    String[] objState = ParserJson
                                            .getUploadResult(result);
                                    if (objState[0].equals("1")) {
                                        newHtml = newHtml
                                                .replace(
                                                        imgUrl,
                                                        objState[1]);
                                    } else if (objState[0]
                                            .equals("0")) {
                                        errInfo = objState[1];
                                        isError = true;
                                    } else {
                                        errInfo = "图片"
                                                + fileP.getAbsolutePath()
                                                + "上传失败,请重试";
                                        isError = true;
                                    }
                                } else {
                                    errInfo = "图片"
                                            + fileP.getAbsolutePath()
                                            + "不存在或无法访问";
                                    isError = true;
                                }
                            }
                        }
                        if (isError) {
                            File file = new File(
                                    ToolsUtil.EDITOR_BOOKS
                                            + bookId);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            ToolsUtil.writeStringToFile(
                                    mContext,
                                    ToolsUtil.EDITOR_BOOKS
                                            + bookId,
                                    "cover.html", newHtml);
                            showErr(errInfo);
                        } else {
                            uploadCover(newHtml);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            uploadCover(saveHtml);
        }
    }

    /**
     * 显示错误信息
     *
     * @param errMsg
     */
    private void showErr(final String errMsg) {
        // Shows an upload error on the UI thread; for outType 0 it also reloads the cover from the
        // rewritten file and allows another save.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                DialogUtil.showToast(mContext, "" + errMsg);
                if (outType == 0) {
                    loadCover();
                    isSaving = false;
                }

            }
        });
    }

    // Writes the final markup to cover.html, then on a data task reads it back and uploads it as
    // "cover" with the name and author. On status "1" the local book takes the new name and
    // author, IsComplete 1 becomes 2, "sc_bookcover_change" is notified and the server's cover.jpg
    // is downloaded over the local one. doResult then reports the status, and an exception reports
    // "0".
    private void uploadCover(String cover) {
        final File dir = new File(ToolsUtil.EDITOR_BOOKS + bookId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS + bookId, "cover.html", cover);

        final String fileName = ToolsUtil.EDITOR_BOOKS + bookId + "/" + "cover.html";
        TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

            @Override
            public void execute() {
                try {
                    String resultStr = "";
                    File file = new File(fileName);
                    if (file.exists()) {
                        FileInputStream in = new FileInputStream(file);
                        byte[] bytes;
                        try {
                            bytes = new byte[in.available()];
                            in.read(bytes);
                        } finally {
                            in.close();
                        }

                        resultStr = NetUtil.uploadBookFile(mContext, file.getName(), null, bytes,
                                bookId, "cover", authorName, bookName);
                        Logger.d("上传封面文件", resultStr);
                        // 如果上传成功，保存完整书籍的封面，用于生成文件
                        String[] params = ParserJson.getUploadResult(resultStr);
                        if (params[0].equals("1")) {
                            BookEntity book = SharedUtil.getBookById(mContext,
                                    SharedUtil.getUserId(mContext), bookId);
                            if (book != null) {
                                book.bookName = bookName;
                                book.bookAuthor = authorName;
                                if (book.IsComplete == 1) {
                                    book.IsComplete = 2;
                                }
                                SharedUtil.addLocalBook(mContext, book,
                                        SharedUtil.getUserId(mContext));
                            }
                            mContext.getContentResolver().notifyChange(
                                    MyContentProvider.getUri("sc_bookcover_change"), null);
                            String url = params[1];
                            // The image URL is derived from the returned page URL:
                            // ".../cover.html" becomes ".../images/cover.jpg".
                            url = url.replace("cover.html", "images/cover.jpg");
                            String path = ToolsUtil.EDITOR_BOOKS + bookId + "/" + "cover.jpg";
                            boolean[] result = SharedUtil.downloadFile(mContext, url, path,
                                    downloader);
                            Logger.d("下载封面图片", "" + result);
                        }
                        doResult(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    doResult(new String[]{"0"});
                }
            }

            @Override
            public void onTaskNumChanged(int num) {

            }
        });
    }

    // On the UI thread: closes the dialog and toasts failure for any status other than "1";
    // success is announced only for outType 0, which also reloads the cover and allows another
    // save.
    private void doResult(final String[] success) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (success[0].equals("1")) {
                        if (outType == 0) {
                            DialogUtil.showToast(mContext, "保存成功");
                        }
                    } else {
                        DialogUtil.showToast(mContext, "封面上传失败,请稍后重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showToast(mContext, "封面上传失败,请稍后重试");
                }
                if (outType == 0) {
                    loadCover();
                    isSaving = false;
                }
            }
        });
    }

    // Lets page scripts write to the app log under the "webview" tag.
    @JavascriptInterface
    public void logger(String str) {
        Logger.e("webview", str);
    }

    /**
     * 图片被点击，显示图片操作弹窗
     */
    @SuppressLint("InflateParams")
    @JavascriptInterface
    public void showImageWindow(String tag, final String image, String top, String left,
                                String width, String height) {
        // 设置缩放比例
        final int width2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(width)));
        // Page values become view pixels as scale × dip2px(v); with density 3 and scale 0.26, a
        // width of 400 becomes 312 px. The menu is 110dp wide, placed at the element's centre and
        // clamped inside the cover with 175dp kept below it; a tap while it shows only hides it.
        final int height2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(height)));
        final int top2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(top)));
        final int left2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(left)));
        tempImage = tag;
        // Removing the pending hidePopup keeps the touch on the cover that led here from closing
        // the menu about to open.
        rl_book_cover.removeCallbacks(hidePopup);
        mHandler.post(new Runnable() {
            @SuppressLint("InflateParams")
            @Override
            public void run() {
                if (PopupView != null && PopupView.getVisibility() == View.VISIBLE) {
                    PopupView.setVisibility(View.GONE);
                } else {
                    if (PopupView != null) {
                        rl_book_cover.removeView(PopupView);
                        PopupView = null;
                    }
                    if (PopupView == null) {
                        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        PopupView = mInflater.inflate(R.layout.popupwindow_do_more12, null);
                        rl_book_cover.addView(PopupView);
                    }
                    RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 110), RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Centre of the element; an image at left 100 px and 300 px wide gives tempx
                    // 250 before clamping.
                    int tempx = left2 + (width2 / 2);
                    if (tempx < 0) {
                        tempx = 0;
                    }
                    if (tempx + DensityUtil.dip2px(mContext, 110) > rl_book_cover.getWidth()) {
                        tempx = rl_book_cover.getWidth() - DensityUtil.dip2px(mContext, 110);
                    }
                    int tempy = top2 + (height2 / 2);
                    if (tempy < 0) {
                        tempy = 0;
                    }
                    if (tempy + DensityUtil.dip2px(mContext, 175) > rl_book_cover.getHeight()) {
                        tempy = rl_book_cover.getHeight() - DensityUtil.dip2px(mContext, 175);
                    }
                    mLayoutParams.setMargins(tempx,
                            tempy, 0, 0);
                    Logger.e("", "弹窗位置" + tempx + "," + tempy);

                    PopupView.setLayoutParams(mLayoutParams);

                    PopupView.setVisibility(View.VISIBLE);
                    // Replace picks a new picture with free aspect; result 111 calls imageReplace
                    // for tempImage.
                    PopupView.findViewById(R.id.ll_change).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupView.setVisibility(View.GONE);
                                    Intent intent = new Intent(mContext, SingleCameraActivity.class);
                                    intent.putExtra("aspect", false);
                                    intent.putExtra("LEFT_TITLE", "返回");
                                    mContext.startActivityForResult(intent, 111);
                                }
                            });
                    // Crop, filter and mosaic open the image editor in modes 0, 1 and 2 through
                    // toImageEditor.
                    PopupView.findViewById(R.id.ll_crop).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupView.setVisibility(View.GONE);
                                    toImageEditor(0, image);
                                }
                            });
                    PopupView.findViewById(R.id.ll_filter).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupView.setVisibility(View.GONE);
                                    toImageEditor(1, image);
                                }
                            });
                    PopupView.findViewById(R.id.ll_mosaic).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupView.setVisibility(View.GONE);
                                    toImageEditor(2, image);
                                }
                            });
                }
            }
        });
    }

    private void toImageEditor(final int activityCode, final String image) {
        try {
            if (!TextUtils.isEmpty(image)) {
                File file;
                if (image.startsWith("file://")) {
                    File file2 = new File(URI.create(image));
                    if (!file2.exists()) {
                        DialogUtil.showToast(mContext, "图片不存在，请重新添加");
                        return;
                    }
                    file = file2;
                } else {
                    String fileName = ToolsUtil.getFileName(image);
                    file = new File(ToolsUtil.COVER_IMAGE, fileName);
                    if (!file.exists() || !downloader.isFileDownloadComple(mContext, image, file.getAbsolutePath())) {
                        final String imagePath = file.getAbsolutePath();
                        pd = pd.show(mContext, "正在下载网络图片，请稍后...", true, null);
                        // 编辑器下载图片放入线程；
                        TaskManagerFactory.createImageTaskManager().addTask(new ITask() {

                            @Override
                            public void execute() {
                                final boolean[] result = SharedUtil.downloadFile(mContext, image, imagePath, downloader);
                                Logger.e("强制下载图片", image + "-->" + imagePath);
                                wv_book_cover.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                        if (result[0]) {
                                            Intent intent = new Intent(mContext, ImageEditorNewActivity.class);
                                            intent.putExtra("LEFT_TITLE", "返回");
                                            intent.putExtra("imagePath", imagePath);
                                            intent.putExtra("activityCode", activityCode);
                                            startActivityForResult(intent, 112);
                                        } else {
                                            Logger.e("", "图片获取失败,暂时无法编辑" + image);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onTaskNumChanged(int num) {

                            }
                        });
                        return;
                    }
                }
                Intent intent = new Intent(mContext, ImageEditorNewActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                intent.putExtra("imagePath", file.getAbsolutePath());
                intent.putExtra("activityCode", activityCode);
                startActivityForResult(intent, 112);
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds a native overlay for a tapped page mask: the box is converted to pixels and grown by
    // twice getOffset on each side, rotation is read from the CSS transform, and content and mask
    // images load from local files when present. The page element is hidden with hideEditor and
    // the popup shown 100 ms later.
    @JavascriptInterface
    public void maskClick(String id, String maskImage, String contentImage, String top,
                          String left, String width, String height, final String degree) {
        final int width2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(width)));
        final int height2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(height)));
        final String tagId = id;
        final int top2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(top)));
        final int left2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(left)));
        final String image = contentImage;
        final String mask = maskImage;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final DragScaleMaskView dsmv = new DragScaleMaskView(mContext, new DragScaleMaskView.MaskClickListener() {
                    @Override
                    public void onSingleClick(DragScaleMaskView view) {
                        showPopupwindow(view);
                    }

                    @Override
                    public void onLocationChange(DragScaleMaskView view) {
                        PopupView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDeleteClick(DragScaleMaskView view) {
                        PopupView.setVisibility(View.GONE);
                        String tempTagId = (String) view.getTag();
                        removeView(tempTagId);
                        wv_book_cover.loadUrl("javascript:deleteEditor('" + tempTagId + "')");
                    }
                });
                dsmv.setTag(tagId);
                dsmv.setClickable(true);
                dsmv.setLocation(left2 - dsmv.getOffset() * 2, top2 - dsmv.getOffset() * 2,
                        left2 + width2 + dsmv.getOffset() * 2, top2 + height2 + dsmv.getOffset() * 2);
                rl_book_cover.addView(dsmv);
                dsmv.setDegree(getRotate(degree));
                dsmv.setSelected(true);
                if (image != null && !image.equals("")) {
                    File file = null;
                    if (image.startsWith("file://")) {
                        file = new File(image.replace("file://", ""));
                    } else {
                        String fileName = ToolsUtil.getFileName(image);
                        file = new File(ToolsUtil.COVER_IMAGE, fileName);
                    }
                    if (file.exists() && file.length() > 0) {
                        dsmv.setImageBitMap(ImageUtils.convertToBitmap(file.getAbsolutePath(), width2, height2));
                    }
                }
                // Only a mask that loads records bgUrl, which hideEditor sends to the page and the
                // mask popup's edit button opens.
                if (mask.startsWith("file://")) {
                    File file = new File(URI.create(mask));
                    if (file.exists() && file.length() > 0) {
                        dsmv.setImageBackground(ImageUtils.convertToBitmap(file.getAbsolutePath(), width2, height2));
                        dsmv.setbgUrl(file.getAbsolutePath());
                    }
                } else {
                    String fileName = ToolsUtil.getFileName(mask);
                    File file = new File(ToolsUtil.COVER_IMAGE, fileName);
                    if (file.exists() && file.length() > 0) {
                        dsmv.setImageBackground(ImageUtils.convertToBitmap(file.getAbsolutePath(), width2, height2));
                        dsmv.setbgUrl(file.getAbsolutePath());
                    }
                }
                wv_book_cover.loadUrl("javascript:hideEditor('" + tagId + "')");
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showPopupwindow(dsmv);
                    }
                }, 100);
            }
        });
    }

    /**
     * 显示图片标签
     *
     * @param tagId
     * @param imageId
     * @param top
     * @param left
     * @param width
     * @param height
     * @param degree
     */
    @JavascriptInterface
    public void imageClick(String tagId, String imageId, String top, String left, String width,
                           String height, final String degree) {
        // 设置缩放比例
        final int width2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(width)));
        // Same steps as maskClick for a plain image: box grown by 2 × getOffset per side, and the
        // bitmap decoded to the box size with imgUrl recorded only when the file is present and
        // non-empty.
        final int height2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(height)));
        final String tagId2 = tagId;
        final int top2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(top)));
        final int left2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(left)));
        final String imageId2 = imageId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final DragScaleImageView dsiv = new DragScaleImageView(mContext, new DragScaleImageView.SingleClickListener() {
                    @Override
                    public void onSingleClick(DragScaleImageView view) {
                        showPopupwindow(view);
                    }

                    @Override
                    public void onLocationChange(DragScaleImageView view) {
                        PopupView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDeleteClick(DragScaleImageView view) {
                        PopupView.setVisibility(View.GONE);
                        String tempTagId = (String) view.getTag();
                        removeView(tempTagId);
                        wv_book_cover.loadUrl("javascript:deleteEditor('" + tempTagId + "')");
                    }
                });
                dsiv.setTag(tagId2);
                dsiv.setClickable(true);
                dsiv.setLocation(left2 - dsiv.getOffset() * 2, top2 - dsiv.getOffset() * 2,
                        left2 + width2 + dsiv.getOffset() * 2, top2 + height2 + dsiv.getOffset() * 2);
                rl_book_cover.addView(dsiv);
                dsiv.setDegree(getRotate(degree));
                dsiv.setSelected(true);

                File file;
                if (imageId2.startsWith("file://")) {
                    file = new File(URI.create(imageId2));
                } else {
                    String fileName = ToolsUtil.getFileName(imageId2);
                    file = new File(ToolsUtil.COVER_IMAGE, fileName);
                }
                if (file.exists() && file.length() > 0) {
                    dsiv.setImageBitMap(ImageUtils.convertToBitmap(file.getAbsolutePath(), width2, height2));
                    dsiv.setImgUrl(file.getAbsolutePath());
                }

                wv_book_cover.loadUrl("javascript:hideEditor('" + tagId2 + "')");
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showPopupwindow(dsiv);
                    }
                }, 100);
            }
        });
    }

    /**
     * 绘制文字
     */
    @JavascriptInterface
    public void textClickNew(String id, String top, String left, String width, String height) {
        // 设置缩放比例
        final int width2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(width)));
        // Computes translateY for a text box through showPopupwindowText without adding any
        // overlay view.
        final int height2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(height)));
        final String tagId = id;
        final int top2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(top)));
        final int left2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(left)));
        mHandler.post(new Runnable() {
            @SuppressLint("InflateParams")
            @Override
            public void run() {
                showPopupwindowText(tagId, width2, height2, top2, left2);
            }
        });
    }

    /**
     * 文字点击事件
     *
     */
    @JavascriptInterface
    public void textClick(final String tagId, String top, String left, String width,
                          String height, String textAlgin, String fontSize, String rgba,
                          String fontStyle, String direction, String text, String rotate) {
        // Reads a tapped text element into an EditEntity and lays a DragScaleEditView over it,
        // with the text's <br> turned into newlines and &nbsp; into spaces.
        final int w = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(width)));
        final int h = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(height)));
        final int t = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(top)));
        final int l = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(left)));
        final EditEntity edit = new EditEntity();
        edit.scale = scale * DensityUtil.dip2px(mContext, 5);
        // Page px to view pixels: "48px" at scale 0.26 with density 3 gives 0.26 × 144 = 37.44.
        edit.fontSize = scale * DensityUtil.dip2px(mContext, Integer.parseInt(fontSize.replace("px", "")));
        // After the colour, alignment is mapped: left or start give −1, right or end give 1,
        // anything else including null gives 0.
        ToolsUtil.getColorStrFromRgba(rgba, edit);
        //文字对齐
        if (textAlgin != null && (textAlgin.equals("left") || textAlgin.equals("start"))) {
            edit.alignType = -1;
        } else if (textAlgin != null && (textAlgin.equals("right") || textAlgin.equals("end"))) {
            edit.alignType = 1;
        } else {
            edit.alignType = 0;
        }
        //文字样式
        edit.isBold = fontStyle != null && fontStyle.equals("bold");
        edit.isVertical = direction != null && direction.equals("vertical-rl");
        //文字内容
        edit.text = text.replace("<br>", "\n").replace("&nbsp;", " ");
        rl_book_cover.removeCallbacks(hidePopup);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final DragScaleEditView dsev = new DragScaleEditView(mContext, new DragScaleEditView.EditClickListener() {
                    @Override
                    public void onSingleClick(DragScaleEditView dragScaleEditView) {
                        showPopupwindow(dragScaleEditView);
                    }

                    @Override
                    public void onLocationChange(DragScaleEditView dragScaleEditView) {
                        PopupView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDeleteClick(DragScaleEditView dragScaleEditView) {
                        PopupView.setVisibility(View.GONE);
                        String tagId = (String) dragScaleEditView.getTag();
                        removeView(tagId);
                        wv_book_cover.loadUrl("javascript:deleteEditor('" + tagId + "')");
                    }
                });
                dsev.setTag(tagId);
                dsev.setClickable(true);
                // The view is 3 × getOffset larger than the box and placed getOffset up and left
                // of it, the exact inverse of hideEditor's conversion.
                RelativeLayout.LayoutParams bankParams = new RelativeLayout.LayoutParams
                        (w + 3 * dsev.getOffset(), h + 3 * dsev.getOffset());
                bankParams.setMargins(l - dsev.getOffset(), t - dsev.getOffset(), 0, 0);
                dsev.setLayoutParams(bankParams);
                rl_book_cover.addView(dsev);
                dsev.setDegree(getRotate(rotate));
                dsev.setSelected(true);
                dsev.setTextStyle(edit);
                wv_book_cover.loadUrl("javascript:hideEditor('" + tagId + "')");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopupwindow(dsev);
                    }
                }, 100);
            }
        });
    }

    /**
     * 获取旋转角度
     *
     */
    private float getRotate(String rotate) {
        // Extracts the number between "rotate(" and "deg": "rotate(15deg)" gives 15, and
        // "translate(-50%,-50%) rotate( -30 deg)" gives " -30 ", spaces removed, −30. Null, empty
        // or no "rotate" gives 0.
        if (rotate == null || rotate.equals("") || rotate.indexOf("rotate") < 0) {
            return 0.f;
        }
        int s = rotate.indexOf("rotate(") + 7;
        int e = rotate.indexOf("deg");
        Logger.e("", rotate.substring(s, e));
        return Float.parseFloat(rotate.substring(s, e).replace(" ", ""));
    }

    /**
     * 下载封面图片
     *
     * @param imagePaths 以分号分隔的图片地址
     */
    @JavascriptInterface
    public void imageCheck(String imagePaths) {
        // Downloads the ";"-terminated image list into ToolsUtil.COVER_IMAGE, creating the folder
        // and a .nomedia file so media scanners skip it. Files already present with content are
        // kept; each failure is logged and the loop moves on. Afterwards, or at once for an empty
        // list, the dialog closes and the WebView is shown.
        if (imagePaths.length() > 0 && imagePaths.endsWith(";")) {
            final String[] list = imagePaths.substring(0, imagePaths.length() - 1).split(";");
            TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
                @Override
                public void onTaskNumChanged(int taskNum) {
                }

                @Override
                public void execute() {
                    try {
                        File file = new File(ToolsUtil.COVER_IMAGE);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File file1 = new File(ToolsUtil.COVER_IMAGE, ".nomedia");
                        if (!file1.exists()) {
                            try {
                                file1.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        for (int i = 0; i < list.length; i++) {
                            String fileName = ToolsUtil.getFileName(list[i]);
                            File file2 = new File(ToolsUtil.COVER_IMAGE, fileName);
                            if (!file2.exists() || file2.length() <= 0) {
                                downloader.deleteFile(list[i]);
                                try {
                                    downloader.urlDownloadToFile(mContext, list[i], file2.getAbsolutePath());
                                } catch (IOException e) {
                                    Logger.e("", list[i] + "文件异常，下载暂停");
                                } catch (RuntimeException e) {
                                    Logger.e("", list[i] + e.getMessage());
                                } catch (Exception e) {
                                    Logger.e("", list[i] + "程序异常，下载停止");
                                }
                            }
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                wv_book_cover.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                    wv_book_cover.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 显示放大缩小view的弹出框
     *
     */
    private void showPopupwindow(final DragScaleImageView dragScaleImageView) {
        // Places a 120 × 42dp menu centred on the image and 50dp above it, clamped to the
        // container; an image spanning 100 to 400 px at density 3 gets x = 250 − 180 = 70. Replace
        // returns under 45 and edit under 2034, both applied to tempDsiv.
        tempDsiv = dragScaleImageView;
        int[] location = new int[2];
        dragScaleImageView.getLocationOnScreen(location);
        if (PopupView != null) {
            rl_book_cover.removeView(PopupView);
            PopupView = null;
        }
        if (PopupView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            PopupView = inflater.inflate(R.layout.popupwindow_do_more5, null);
            rl_book_cover.addView(PopupView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 120), DensityUtil.dip2px(mContext, 42));
        int x = (dragScaleImageView.getViewLeft() + dragScaleImageView.getViewRight()) / 2 - DensityUtil.dip2px(mContext, 60);
        if (x < 0)
            x = 0;
        if (DensityUtil.dip2px(mContext, 120) + x > rl_book_cover.getWidth())
            x = rl_book_cover.getWidth() - DensityUtil.dip2px(mContext, 120);
        int y = dragScaleImageView.getViewTop() - DensityUtil.dip2px(mContext, 50);
        if (y < 0)
            y = 0;
        params.setMargins(x, y, 0, 0);
        Logger.e("", "弹窗位置" + x + "," + y);
        PopupView.setLayoutParams(params);
        PopupView.setVisibility(View.VISIBLE);

        TextView tv_replace = (TextView) PopupView.findViewById(R.id.tv_image_replace);
        tv_replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupView.setVisibility(View.GONE);
                //换图
                Intent intent = new Intent(mContext, SingleCameraActivity.class);
                intent.putExtra("aspect", false);
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(intent, 45);
            }
        });

        TextView tv_edit = (TextView) PopupView.findViewById(R.id.tv_image_edit);
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupView.setVisibility(View.GONE);
                //编辑图片
                Intent intent_edit = new Intent(mContext, ImageEditorNewActivity.class);
                intent_edit.putExtra("LEFT_TITLE", "返回");
                intent_edit.putExtra("imagePath", tempDsiv.getImgUrl());
                startActivityForResult(intent_edit, 2034);
            }
        });
    }

    /**
     * 蒙版的弹出框
     *
     */
    private void showPopupwindow(final DragScaleMaskView maskView) {
        // Same placement as the image menu, relabelled for masks; replace returns under 67 and
        // edit under 68, both applied to tempDsmv.
        tempDsmv = maskView;
        int[] location = new int[2];
        maskView.getLocationOnScreen(location);
        if (PopupView != null) {
            rl_book_cover.removeView(PopupView);
            PopupView = null;
        }
        if (PopupView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            PopupView = inflater.inflate(R.layout.popupwindow_do_more5, null);
            rl_book_cover.addView(PopupView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 120), DensityUtil.dip2px(mContext, 42));
        int x = (maskView.getViewLeft() + maskView.getViewRight()) / 2 - DensityUtil.dip2px(mContext, 60);
        if (x < 0)
            x = 0;
        if (DensityUtil.dip2px(mContext, 120) + x > rl_book_cover.getWidth())
            x = rl_book_cover.getWidth() - DensityUtil.dip2px(mContext, 120);
        int y = maskView.getViewTop() - DensityUtil.dip2px(mContext, 50);
        if (y < 0)
            y = 0;
        params.setMargins(x, y, 0, 0);
        Logger.e("", "弹窗位置" + x + "," + y);
        PopupView.setLayoutParams(params);
        PopupView.setVisibility(View.VISIBLE);

        TextView tv_replace = (TextView) PopupView.findViewById(R.id.tv_image_replace);
        tv_replace.setText("换图");
        tv_replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupView.setVisibility(View.GONE);
                //换图
                Intent intent = new Intent(mContext, SingleCameraActivity.class);
                intent.putExtra("aspect", false);
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(intent, 67);
            }
        });

        TextView tv_edit = (TextView) PopupView.findViewById(R.id.tv_image_edit);
        tv_edit.setText("美图");
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupView.setVisibility(View.GONE);
                //编辑图片
                Intent intent_edit = new Intent(mContext, ImageEditorNewActivity.class);
                intent_edit.putExtra("LEFT_TITLE", "返回");
                intent_edit.putExtra("imagePath", tempDsmv.getbgUrl());
                startActivityForResult(intent_edit, 68);
            }
        });
    }

    /**
     * 计算文字编辑框需要的位移距离
     *
     */
    private void showPopupwindowText(final String tagId, int t, int h, int b, int l) {
        // If the distance from b to the screen bottom is less than keyBoardHeight plus h, shift by
        // the shortfall, capped at b − 100. With screen 1920, b 1500, h 300 and keyBoardHeight
        // 1200: 420 < 1500, so translateY = 1200 + 300 − 1920 + 1500 = 1080, under the 1400 cap.
        Logger.e("", "编辑框距底部的位置" + (screen[1] - b));
        if (screen[1] - b < keyBoardHeight + h) {
            translateY = keyBoardHeight + h - screen[1] + b;
            if (translateY > b - 100)
                translateY = b - 100;
        } else {
            translateY = 0;
        }
        Logger.e("", "位移距离" + translateY);
    }

    private void showPopupwindow(final DragScaleEditView dragScaleEditView) {
        // Works out translateY from the view's on-screen top, then shows a 120 × 42dp menu 50dp
        // above it. Its three buttons open UpdateCoverEditActivity with editType 0, 1 or 2 under
        // request 66, sliding the layout up first when a shift is needed and not already applied.
        tempDsev = dragScaleEditView;
        final int[] location = new int[2];
        dragScaleEditView.getLocationOnScreen(location);
        Logger.e("", "编辑框距底部的位置" + (screen[1] - location[1]));
        // Example: top 1400, height 200, keyBoardHeight 1296, screen 1920: 520 < 1496, so
        // translateY = 1296 + 200 − 1920 + 1400 = 976, under the 1300 cap.
        if (screen[1] - location[1] < keyBoardHeight + dragScaleEditView.getHeight()) {
            translateY = keyBoardHeight + dragScaleEditView.getHeight() - screen[1] + location[1];
            if (translateY > location[1] - 100)
                translateY = location[1] - 100;
        } else {
            translateY = 0;
        }
        Logger.e("", "位移距离" + translateY);
        if (PopupView != null) {
            rl_book_cover.removeView(PopupView);
            PopupView = null;
        }
        if (PopupView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            PopupView = inflater.inflate(R.layout.popupwindow_do_more4, null);
            rl_book_cover.addView(PopupView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 120), DensityUtil.dip2px(mContext, 42));
        int x = dragScaleEditView.getLeft() + dragScaleEditView.getWidth() / 2 - DensityUtil.dip2px(mContext, 60);
        if (x < 0)
            x = 0;
        if (DensityUtil.dip2px(mContext, 120) + x > rl_book_cover.getWidth())
            x = rl_book_cover.getWidth() - DensityUtil.dip2px(mContext, 120);
        int y = dragScaleEditView.getTop() - DensityUtil.dip2px(mContext, 50);
        if (y < 0)
            y = 0;
        params.setMargins(x, y, 0, 0);
        Logger.e("", "弹窗位置" + x + "," + y);
        PopupView.setLayoutParams(params);
        PopupView.setVisibility(View.VISIBLE);

        //编辑
        TextView tv_replace = (TextView) PopupView.findViewById(R.id.tv_image_replace);
        tv_replace.setText("编辑");
        tv_replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupView.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(mContext, UpdateCoverEditActivity.class);
                intent.putExtra("edit", tempDsev.getTextStyle());
                intent.putExtra("editType", 0);
                mContext.startActivityForResult(intent, 66);
                mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                if (translateY > 0) {
                    if (rl_main_view.getTag() == null || !(Boolean) rl_main_view.getTag()) {
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -translateY);
                        animation.setFillAfter(true);
                        animation.setDuration(300);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setAnimationListener(startAnimaListener);
                        rl_main_view.startAnimation(animation);
                        rl_main_view.setTag(true);
                    }
                }
            }
        });
        //字体
        TextView tv_crop = (TextView) PopupView.findViewById(R.id.tv_image_crop);
        tv_crop.setText("字体");
        tv_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupView.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(mContext, UpdateCoverEditActivity.class);
                intent.putExtra("edit", tempDsev.getTextStyle());
                intent.putExtra("editType", 1);
                mContext.startActivityForResult(intent, 66);
                mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                if (translateY > 0) {
                    if (rl_main_view.getTag() == null || !(Boolean) rl_main_view.getTag()) {
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -translateY);
                        animation.setFillAfter(true);
                        animation.setDuration(300);
                        animation.setAnimationListener(startAnimaListener);
                        animation.setInterpolator(new LinearInterpolator());
                        rl_main_view.startAnimation(animation);
                        rl_main_view.setTag(true);
                    }
                }
            }
        });
        //样式
        TextView tv_delete = (TextView) PopupView.findViewById(R.id.tv_image_delete);
        tv_delete.setText("样式");
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupView.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(mContext, UpdateCoverEditActivity.class);
                intent.putExtra("edit", tempDsev.getTextStyle());
                intent.putExtra("editType", 2);
                mContext.startActivityForResult(intent, 66);
                mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                if (translateY > 0) {
                    if (rl_main_view.getTag() == null || !(Boolean) rl_main_view.getTag()) {
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -translateY);
                        animation.setFillAfter(true);
                        animation.setDuration(300);
                        animation.setAnimationListener(startAnimaListener);
                        animation.setInterpolator(new LinearInterpolator());
                        rl_main_view.startAnimation(animation);
                        rl_main_view.setTag(true);
                    }
                }
            }
        });
    }


    // Static WebView switch that lets a capture draw the whole document; invoked by reflection and
    // skipped silently when unavailable.
    private void enableSlowWholeDocumentDrawX() {
        try {
            Class<?> clazz = Class.forName("android.webkit.WebView");
            Method method = clazz.getMethod("enableSlowWholeDocumentDraw", boolean.class);
            method.invoke(null, true);
        } catch (Exception e) {
        }
    }

    // Turns on WebView remote debugging only when ToolsUtil.isDebug reports a debug build.
    private void enableWebViewDebug() {
        try {
            Class<?> clazz = Class.forName("android.webkit.WebView");
            Method method = clazz.getMethod("setWebContentsDebuggingEnabled", boolean.class);
            method.invoke(null, ToolsUtil.isDebug(mContext));
        } catch (Exception e) {
        }
    }
	// Centre-crops the decoded image to the ratio scaleH and overwrites the file as JPEG quality
	// 100; when the ratios already match the file is left untouched. With scaleH 1, a 1000 × 500
	// image loses 250 px on each side and keeps 500 × 500. Any failure is only logged.
	private void reCropBitmap(String imagePath, DragScaleMaskView dsmv) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			float height = dsmv.getDrawbleWidth();
			float width = dsmv.getDrawbleWidth();
			float scaleH = width/ height;
			float b = (float)bitmap.getWidth() / bitmap.getHeight();

			if (b != scaleH){
				Bitmap newBitmap = null;
				if (b > scaleH){
					newBitmap = Bitmap.createBitmap(bitmap, (int)((bitmap.getWidth() - bitmap.getHeight()* scaleH)/ 2), 0,(int)(bitmap.getHeight() * scaleH), bitmap.getHeight());
				}
				if (b < scaleH){
					newBitmap = Bitmap.createBitmap(bitmap, 0,(int)((bitmap.getHeight() - bitmap.getWidth()/scaleH)/ 2) , bitmap.getWidth(), (int)(bitmap.getWidth()/scaleH));
				}
				if (b== scaleH){
					newBitmap = bitmap;
				}
				FileOutputStream fos = new FileOutputStream(new File(imagePath));

				try {
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 12) {
			if (resultCode == RESULT_OK) {
				// Save flag true writes a capture into savePath; false captures, uploads the JPEG
				// and opens a share screen with the returned URL and a QR-code link.
				boolean saveFlag = data.getBooleanExtra("save", false);
				if (saveFlag) {
					if (savePreviewImg()) {
						DialogUtil.showToast(mContext, "图片已保存:" + tempUrl);
					}
				} else {
					try {
						if (pd != null && !pd.isShowing()) {
							pd = MyProgressDialog.show(mContext, "正在生成图片...", true,null);
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						Bitmap bm = captureWebView(wv_book_cover);
						if (bm != null) {
							bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						}
						final byte[] bytes = baos.toByteArray();
						// The upload runs on an image task; the dialog is closed on the UI thread
						// afterwards whatever the result.
						TaskManagerFactory.createImageTaskManager().addTask(
								new ITask() {
									@Override
									public void execute() {
										String result = NetUtil.UpUserPic(mContext,
												bytes);
										if (result != null) {
											Logger.d(mContext.getClass()
													.getSimpleName(), "图片上传:"
													+ result);
											final HeadBean b = ParserJson
													.getHeadBean(result);
											if(b != null){
												Intent intent = new Intent();
												intent.setClass(mContext,BottomShareActivity.class);
												intent.putExtra(
														"LEFT_TITLE",
														"返回");
												ModeBean modeBean = new ModeBean();
												modeBean.setModeTitle("分享图片");
												modeBean.setModeDesc("分享图片");
												modeBean.setModeUrl(b.getImageUrl());
												modeBean.setModePic(b.getImageUrl());
												modeBean.setQRCodeUrl(URL.Get2DUrl
														+ b.getImageUrl());
												intent.putExtra(
														"shareQRCode", true);
												intent.putExtra(
														"shareBean",
														modeBean);
												mContext.startActivity(intent);
												mContext.overridePendingTransition(
														0, 0);
											} else {
												PostResquest.showError(mContext);
											}
										}
										mContext.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (pd != null && pd.isShowing()) {
													pd.dismiss();
												}
											}
										});
									}

									@Override
									public void onTaskNumChanged(int taskNum) {
										
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (requestCode == 66) {
			// Slides the layout back down if it was shifted for the edit sheet, whether or not the
			// user confirmed.
			if (translateY > 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						TranslateAnimation a = new TranslateAnimation(0, 0,
								-translateY, 0);
						a.setFillAfter(true);
						a.setDuration(300L);
						a.setInterpolator(new LinearInterpolator());
						a.setAnimationListener(endAnimaListener);
						rl_main_view.startAnimation(a);
						rl_main_view.setTag(false);
					}
				});
			}
			if (resultCode == RESULT_OK) {
				final EditEntity edit = (EditEntity) data
						.getSerializableExtra("edit");
				// The edited style goes to the selected text view, and hideEditor writes it
				// straight into the page.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						tempDsev.setTextStyle(edit);
						hideEditor();
					}
				});
			}
		} else if (requestCode == 67 && resultCode == RESULT_OK) {
			try {
				final String imagePath = data.getStringExtra("coverPage");
				
				// Fits the new picture into the overlay's drawable area: s = max(width ratio,
				// height ratio) and both sides are divided by s, keeping proportions. An 800 × 600
				// bitmap in a 400 × 400 area gives s = 2 and a 400 × 300 view.
				if (imagePath != null && tempDsmv != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							reCropBitmap(imagePath, tempDsmv);
							Bitmap bitmap = ImageUtils.convertToBitmap(imagePath, tempDsmv.getDrawbleWidth(),tempDsmv.getDrawbleWidth());
							float h = tempDsmv.getDrawbleHeight();
							float w = tempDsmv.getDrawbleWidth();
							float b1 = (float) bitmap.getWidth() / w;
							float b2 = (float) bitmap.getHeight() / h;
							float s = Math.max(b1, b2);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempDsmv.getLayoutParams();
							params.height = (int) (bitmap.getHeight() / s);
							params.width = (int) (bitmap.getWidth() / s);
							tempDsmv.setH_W(params.width, params.height);
							tempDsmv.setImageBackground(bitmap);
							tempDsmv.setbgUrl(imagePath);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 	
		} else if (requestCode == 68 && resultCode == RESULT_OK) {
			try {
				// Same steps as 67 for the edited mask picture, whose path comes back as
				// "imagePath".
				final String imagePath = data.getStringExtra("imagePath");
				if (imagePath != null && tempDsmv != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							reCropBitmap(imagePath, tempDsmv);
							Bitmap bitmap = ImageUtils.convertToBitmap(imagePath, tempDsmv.getDrawbleWidth(), tempDsmv.getDrawbleWidth());
							float h = tempDsmv.getDrawbleHeight();
							float w = tempDsmv.getDrawbleWidth();
							float b1 = (float) bitmap.getWidth() / w;
							float b2 = (float) bitmap.getHeight() / h;
							float s = Math.max(b1, b2);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempDsmv.getLayoutParams();
							params.height = (int) (bitmap.getHeight() / s);
							params.width = (int) (bitmap.getWidth() / s);
							tempDsmv.setH_W(params.width, params.height);
							tempDsmv.setImageBackground(bitmap);
							tempDsmv.setbgUrl(imagePath);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 45 && resultCode == RESULT_OK) {
			try {
				final String filePath = data.getStringExtra("coverPage");
				// Same fitting for plain images from result 45, without re-cropping the file
				// first.
				if (filePath != null && tempDsiv != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = ImageUtils.convertToBitmap(filePath, tempDsiv.getDrawbleWidth(), tempDsiv.getDrawbleWidth()); 
							float h = tempDsiv.getDrawbleHeight();
							float w = tempDsiv.getDrawbleWidth();
							float b1 = (float) bitmap.getWidth() / w;
							float b2 = (float) bitmap.getHeight() / h;
							float s = Math.max(b1, b2);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempDsiv.getLayoutParams();
							params.height = (int) (bitmap.getHeight() / s);
							params.width = (int) (bitmap.getWidth() / s);
							tempDsiv.setH_W(params.width, params.height);
							tempDsiv.setImageBitMap(bitmap);
							tempDsiv.setImgUrl(filePath);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 	
		} else if (requestCode == 2034 && resultCode == RESULT_OK) {
			try {
				final String imagePath= data.getStringExtra("imagePath");
				if (imagePath != null && tempDsiv != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = ImageUtils.convertToBitmap(imagePath, tempDsiv.getDrawbleWidth(), tempDsiv.getDrawbleWidth());
							float h = tempDsiv.getDrawbleHeight();
							float w = tempDsiv.getDrawbleWidth();
							float b1 = (float) bitmap.getWidth() / w;
							float b2 = (float) bitmap.getHeight() / h;
							float s = Math.max(b1, b2);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempDsiv.getLayoutParams();
							params.height = (int) (bitmap.getHeight() / s);
							params.width = (int) (bitmap.getWidth() / s);
							tempDsiv.setH_W(params.width, params.height);
							tempDsiv.setImageBitMap(bitmap);
							tempDsiv.setImgUrl(imagePath);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 	
		} else if (requestCode == 69 && resultCode == RESULT_OK) {
			try {
				final String imagePath = data.getStringExtra("coverPage");
				// New cover background from the library crop is handed to the page's
				// replaceBackground.
				if (imagePath != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							wv_book_cover.loadUrl("javascript:replaceBackground('file://" + imagePath + "')");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 82 && resultCode == RESULT_OK) {
			// 选择插图
			try {
				// A library picture for insertion becomes a new page image through insertImage.
				final String imagePath = data.getStringExtra("coverPage");
				if (imagePath != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String src = "file://" + imagePath;
							wv_book_cover.loadUrl("javascript:insertImage('"
									+ src + "')");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 130 && resultCode == RESULT_OK) {
			// Camera photo for insertion: decode, rotate by 360 − degree when the camera reports a
			// rotation, save as JPEG quality 60 to a timestamped file in external storage, and
			// launch the system crop with free aspect, writing to uritempFile; the crop returns
			// under 132.
			try {
				File imageFile = new File(data.getStringExtra("pic"));
				int degree = data.getIntExtra("degree", 0);
				if (imageFile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
					if (degree != 0) {
						Matrix m = new Matrix();
						m.setRotate(360 - degree); // 旋转degree度
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), m, true);// 生成新的bitmap
					}
					cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ashengcai"
							+ File.separator + System.currentTimeMillis() + ".jpg");
					cameraFile.getParentFile().mkdirs();
					
					FileOutputStream fileOutputStream = new FileOutputStream(cameraFile);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 60,fileOutputStream);
						fileOutputStream.flush();
					} finally {
						fileOutputStream.close();
					}

					Intent intent = new Intent("com.android.camera.action.CROP");
					Uri uri = Uri.fromFile(cameraFile);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						uri = FileProvider.getUriForFile(mContext,"com.alrovia.fileprovider",cameraFile);
					}
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("aspect", false);
					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);
					uritempFile = Uri.parse("file://"
							+ android.os.Environment
									.getExternalStorageDirectory().getPath()
							+ File.separator + "ashengcai" + File.separator
							+ System.currentTimeMillis() + "crop.jpg");
					// 绑定输出
					intent.putExtra("output", uritempFile);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("LEFT_TITLE", "返回");
					startActivityForResult(intent, 132);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 132 && resultCode == RESULT_OK) {
			try {
				Logger.e("", "裁剪完毕");
				// Crop done: the temporary camera copy is deleted and the cropped file is inserted
				// as a new page image.
				final String imagePath = ToolsUtil.getImageAbsolutePath(mContext,uritempFile);
				Logger.e("", "裁剪完成" + imagePath);
				if (cameraFile != null && cameraFile.exists()) {
					cameraFile.delete();
				}
				if (imagePath != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String src = "file://" + imagePath;
							wv_book_cover.loadUrl("javascript:insertImage('"
									+ src + "')");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 131 && resultCode == RESULT_OK) {
			// 封面背景拍照
			try {
				// Same as 130 for the background, but the crop is fixed to the WebView's pixel
				// size so it matches the cover; the crop returns under 133.
				File imageFile = new File(data.getStringExtra("pic"));
				int degree = data.getIntExtra("degree", 0);
				if (imageFile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
					if (degree != 0) {
						Matrix m = new Matrix();
						m.setRotate(360 - degree); // 旋转degree度
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), m, true);// 生成新的bitmap
					}
					cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ashengcai"
							+ File.separator + System.currentTimeMillis() + ".jpg");
					cameraFile.getParentFile().mkdirs();
					
					FileOutputStream fileOutputStream = new FileOutputStream(cameraFile);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 60,fileOutputStream);
						fileOutputStream.flush();
					} finally {
						fileOutputStream.close();
					}

					Intent intent = new Intent("com.android.camera.action.CROP");
					Uri uri = Uri.fromFile(cameraFile);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						uri = FileProvider.getUriForFile(mContext,"com.alrovia.fileprovider",cameraFile);
					}
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("aspect", true);
					intent.putExtra("aspectX", wv_book_cover.getWidth());
					intent.putExtra("aspectY", wv_book_cover.getHeight());
					intent.putExtra("outputX", wv_book_cover.getWidth());
					intent.putExtra("outputY", wv_book_cover.getHeight());
					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);
					uritempFile = Uri.parse("file://"
							+ android.os.Environment
									.getExternalStorageDirectory().getPath()
							+ File.separator + "ashengcai" + File.separator
							+ System.currentTimeMillis() + "crop.jpg");
					// 绑定输出
					intent.putExtra("output", uritempFile);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("LEFT_TITLE", "返回");
					startActivityForResult(intent, 133);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 133 && resultCode == RESULT_OK) {
			// 封面背景拍照
			try {
				Logger.e("", "裁剪完毕");
				final String imagePath = ToolsUtil.getImageAbsolutePath(mContext,uritempFile);
				Logger.e("", "裁剪完成" + imagePath);
				if (cameraFile != null && cameraFile.exists()) {
					cameraFile.delete();
				}
				if (imagePath != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							wv_book_cover
									.loadUrl("javascript:replaceBackground('file://"
											+ imagePath + "')");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(requestCode == 111 && resultCode == RESULT_OK){
			try{
			// inJustDecodeBounds reads only the size; imageReplace receives tempImage, the new
			// file URL and the size in dip units.
			final String imagePath = data.getStringExtra("coverPage");
			if (!TextUtils.isEmpty(imagePath)
					&& !TextUtils.isEmpty(tempImage)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imagePath, options);
						wv_book_cover
								.loadUrl("javascript:imageReplace('"
										+ tempImage
										+ "','file://"
										+ imagePath
										+ "','"
										+ DensityUtil.px2dip(
												mContext,
												options.outWidth)
										+ "','"
										+ DensityUtil.px2dip(
												mContext,
												options.outHeight)
										+ "')");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		} else if(requestCode == 112 && resultCode == RESULT_OK){
			try {
				// Edited image from the editor: same size read and imageReplace call as result
				// 111.
				final String imagePath = data.getStringExtra("imagePath");
			if (!TextUtils.isEmpty(imagePath)
					&& !TextUtils.isEmpty(tempImage)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imagePath, options);
						wv_book_cover
								.loadUrl("javascript:imageReplace('"
										+ tempImage
										+ "','file://"
										+ imagePath
										+ "','"
										+ DensityUtil.px2dip(
												mContext,
												options.outWidth)
										+ "','"
										+ DensityUtil.px2dip(
												mContext,
												options.outHeight)
										+ "')");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}

    // Writes a fresh capture to savePath as cover plus milliseconds .jpg at quality 100, keeping
    // the path in tempUrl for the toast; an IOException shows a toast and returns false.
    private boolean savePreviewImg() {
        try {
            File dir = new File(savePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String imgUrl = "cover" + System.currentTimeMillis() + ".jpg";
            File file = new File(savePath, imgUrl);
            if (!file.exists()) {
                file.createNewFile();
            }
            tempUrl = file.getAbsolutePath();
            Bitmap bitmap = captureWebView(wv_book_cover);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtil.showToast(mContext, "读写异常");
            return false;
        }
        return true;
    }

    // getIdentifier returns 0 when no drawable has that name.
    public int getImageResource(String imageName) {
        return this.getResources().getIdentifier(imageName, "drawable", getPackageName());
    }

    // Both texture lists scroll horizontally; the data is filled by initTextureData.
    private void initTextureView() {
        rv_texture = (RecyclerView) findViewById(R.id.rv_texture);
        rv_texture_tab = (RecyclerView) findViewById(R.id.rv_texture_tab);

        rv_texture.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rv_texture_tab.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        textureAdapter = new TextureAdapter();
        textureTabAdapter = new TextureTabAdapter();

        rv_texture.setAdapter(textureAdapter);
        rv_texture_tab.setAdapter(textureTabAdapter);

        initTextureData();
    }

    // Loads texture groups. On a non-empty parse a local "默认" tab with id 0 is put first, holding
    // textures copied by ToolsUtil.CopyLocalTextures, marked selected and shown in the texture
    // list; an empty or unparsable response shows a toast instead.
    private void initTextureData() {
        Map<String, String> params = new HashMap<String, String>();
        PostResquest queue = new PostResquest(params, Request.Method.POST,
                URL.DownloadMapMaterial, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                String jsonString = NetUtil.JSONTokener(arg0);
                if (jsonString != null && !jsonString.equals("")) {
                    List<TextureTabEntity> list = ParserJson.getNetTextures(jsonString);
                    if (list != null && list.size() > 0) {
                        TextureTabEntity entity = new TextureTabEntity();
                        entity.id = 0;
                        entity.name = "默认";
                        entity.tabUrl = "file://"+CameraActivity.IMG_PATH + File.separator
                                + "texture" + File.separator + ToolsUtil.localIcon;
                        entity.num = 18;
                        entity.isDown = true;
                        entity.textures = ToolsUtil.CopyLocalTextures(mContext);
                        entity.ischeck = true;
                        list.add(0, entity);
                        textureTabAdapter.setList(list);
                        textureTabAdapter.notifyDataSetChanged();

                        textureAdapter.setList(entity.textures);
                        textureAdapter.notifyDataSetChanged();
                    } else {
                        DialogUtil.showToast(mContext, "获取贴图信息失败");
                    }
                } else {
                    DialogUtil.showToast(mContext, "获取贴图信息失败");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                PostResquest.showError(mContext);
            }
        });
        SCApplication.mQueue.add(queue);
    }

    /**
     * 变化模式相关的
     */
    private void initCoverModeView() {
        // Links category tabs and the template list both ways: tapping a tab scrolls the list to
        // that category's first template (index 0 if none), and scrolling the list selects the tab
        // for the category on the left side.
        rv_tab = (RecyclerView) findViewById(R.id.rv_tab);
        rv_cover_list = (RecyclerView) findViewById(R.id.rv_cover_list);
        tabAdapter = new TabAdapter(mContext);
        tabAdapter.setOnItemClickListener(new TabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    rv_cover_list.stopScroll();
                    List<CoverModeEntity> coverList = coverListAdapter.getList();
                    if (coverList == null)
                        return;
                    BookTypeBean bookType = tabAdapter.getList().get(position);
                    int index = 0;
                    for (int i = 0; i < coverList.size(); i++) {
                        CoverModeEntity coverModeEntity = coverList.get(i);
                        if (coverModeEntity.categoryID == Integer.parseInt(bookType.getId())) {
                            index = i;
                            break;
                        }
                    }
                    rv_cover_Manager.scrollToPositionWithOffset(index, 0);
                    tabAdapter.selectedPosition(position);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        coverListAdapter = new CoverListAdapter();
        tabLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_tab.setLayoutManager(tabLayoutManager);
        rv_tab.setAdapter(tabAdapter);
        rv_cover_Manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_cover_list.setLayoutManager(rv_cover_Manager);
        rv_cover_list.setAdapter(coverListAdapter);
        // When the first and last visible templates differ in category, the first item of the next
        // category wins once its left edge passes the screen middle; otherwise the first visible
        // item's category is selected. A negative result from selectedCategory leaves the tab row
        // where it is.
        rv_cover_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                List<CoverModeEntity> coverList = coverListAdapter.getList();
                if (coverList == null || coverList.size() == 0)
                    return;
                int index1 = rv_cover_Manager.findFirstVisibleItemPosition();
                int index2 = rv_cover_Manager.findLastVisibleItemPosition();
                int category = coverList.get(index1).categoryID;
                if (category != coverList.get(index2).categoryID) {
                    CoverModeEntity modeEntity = null;
                    int i = index1 + 1;
                    for (; i <= index2; i++) {
                        CoverModeEntity coverModeEntity = coverList.get(i);
                        if (category != coverModeEntity.categoryID) {
                            modeEntity = coverModeEntity;
                            break;
                        }
                    }
                    if (modeEntity == null) {
                        i = 0;
                    }
                    View childAQt = rv_cover_list.getChildAt(i - index1);
                    if (childAQt != null && modeEntity != null) {
                        int[] location = new int[2];
                        childAQt.getLocationOnScreen(location);
                        if (location[0] < screen[0] / 2) {
                            int selectedCategory = tabAdapter.selectedCategory(String.valueOf(modeEntity.categoryID));
                            if (selectedCategory >= 0) {
                                tabLayoutManager.scrollToPosition(selectedCategory);

                            }
                            return;
                        }
                    }
                }
                int selectedCategory = tabAdapter.selectedCategory(String.valueOf(category));
                if (selectedCategory >= 0) {
                    tabLayoutManager.scrollToPosition(selectedCategory);
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        initCoverModeData();
    }

    // Fetches categories. The tab matching classId is flagged, the selection starts on the first
    // tab, and templates are requested only after a non-empty category list.
    private void initCoverModeData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("noNeedBookNum", "1");
        PostResquest.LogURL("接口", URL.bookGetCategory, params, "获取软件产品制作分类");
        PostResquest queue = new PostResquest(params, Request.Method.POST,
                URL.bookGetCategory, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                String jsonString = NetUtil.JSONTokener(arg0);
                ArrayList<BookTypeBean> list = ParserJson.GetBookCategory(jsonString);
                if (list != null && list.size() > 0) {
                    for (BookTypeBean bookTypeBean : list) {
                        int id = Integer.parseInt(bookTypeBean.getId());
                        if (id == classId) {
                            bookTypeBean.setIscheck(1);
                            break;
                        }
                    }
                    tabAdapter.setList(list);
                    BookTypeBean entity = list.get(0);
                    tabAdapter.setSelectedCategory(entity.getId());
                    tabAdapter.notifyDataSetChanged();
                    searchList();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                PostResquest.showError(mContext);
            }
        });
        SCApplication.mQueue.add(queue);
    }

    // Requests all templates in one page (categoryId −1, pageSize 99999); the list scrolls to the
    // template whose Id equals currentCoverId, or to the start if none does.
    private void searchList() {
        try {
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("pageIndex", "0");
            params1.put("pageSize", 99999 + "");
            params1.put("categoryId", "-1");
            PostResquest.LogURL("接口", URL.CoverTemp, params1, "按分类查询模板");
            PostResquest queue1 = new PostResquest(params1,
                    Request.Method.POST, URL.CoverTemp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            try {
                                String jsonString1 = NetUtil.JSONTokener(arg0);
                                ArrayList<CoverModeEntity> list = null;
                                list = ParserJson.getAllCoverModes(jsonString1);
                                if (list != null && list.size() > 0) {
                                    coverListAdapter.setList(list);
                                    coverListAdapter.notifyDataSetChanged();
                                    int index = 0;
                                    for (int i = 0; i < list.size(); i++) {
                                        CoverModeEntity item = list.get(i);
                                        int id = item.Id;
                                        if (id == currentCoverId) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    rv_cover_Manager.scrollToPositionWithOffset(index, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    PostResquest.showError(mContext);
                }
            });
            SCApplication.mQueue.add(queue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击更换模板
     *
     * @param coverId
     */
    private void onCoverItemClick(int coverId) {
        // Fetches the chosen template's detail. Cancelling the dialog cancels both request tags,
        // so a late response is not delivered. The category name comes from the tab list, empty
        // when not found, and changeCover does the rest; any failure closes the dialog.
        pd = pd.show(mContext, "正在设置封面...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    pd.dismiss();
                    SCApplication.mQueue.cancelAll(URL.CoverTemp);
                    SCApplication.mQueue.cancelAll(URL.UpdateTempBookCoverCategory);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        pd.setCanceledOnTouchOutside(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("coverId", String.valueOf(coverId));
        PostResquest.LogURL("接口", URL.CoverTemp, params, "获取模板详情接口");
        PostResquest queue = new PostResquest(params, Request.Method.POST,
                URL.CoverTemp, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                try {
                    String jsonString = NetUtil.JSONTokener(arg0);
                    ArrayList<CoverModeEntity> list = ParserJson.getAllCoverModes(jsonString);
                    CoverModeEntity bean = new CoverModeEntity();
                    // A null list leaves an empty CoverModeEntity in bean.
                    if (list != null) {
                        bean = list.get(0);
                    }
                    String name = "";
                    List<BookTypeBean> data = tabAdapter.getList();
                    for (BookTypeBean item : data) {
                        if (item.getId().equals(String.valueOf(bean.categoryID))) {
                            name = item.getName();
                            break;
                        }
                    }
                    changeCover(name, bean);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                PostResquest.showError(mContext);
                pd.dismiss();
            }
        });
        queue.setTag(URL.CoverTemp);
        SCApplication.mQueue.add(queue);
    }

    // Records the new template on the server and swaps the page. Before the request, the flags are
    // set and the page is asked for the current name so it can be reapplied after the reload. On
    // status "1" the choice is stored locally, an unpublished book takes the new category with a
    // "sc_classid_change" notification, scale and WebView size are recomputed, and the template
    // HTML loads with the same injections as loadCover.
    private void changeCover(final String categoryName, final CoverModeEntity bean) {
        if (bean == null) {
            pd.dismiss();
            return;
        }
        ischangeMode = true;
        isEdit = true;
        wv_book_cover.loadUrl("javascript:getBookName()");
        final int coverCategoryId = bean.categoryID;
        final int coverTempleteId = bean.Id;
        Map<String, String> params = new HashMap<String, String>();
        params.put("tempBookId", bookId);
        params.put("coverCategoryId", String.valueOf(coverCategoryId));
        params.put("coverTempleteId", String.valueOf(coverTempleteId));
        // Token is the upper-case 32-digit MD5 of the action name, book id, category id, template
        // id and a fixed suffix, joined with underscores.
        String token = MD5Util.md5To32("UpdateTempBookCoverCategory_" + bookId
                + "_" + coverCategoryId + "_" + coverTempleteId + "_"
                + "TOKEN_SALT_PLACEHOLDER").toUpperCase();
        params.put("token", token);
        PostResquest.LogURL("接口", URL.UpdateTempBookCoverCategory, params,
                "临时书修改封面模板分类和所用模板ID接口");
        PostResquest queue = new PostResquest(params, Request.Method.POST,
                URL.UpdateTempBookCoverCategory, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                String jsonString = NetUtil.JSONTokener(arg0);
                String[] results = ParserJson.getCreateGroupResult(jsonString);
                if (results[0].equals("1")) {
                    SharedUtil.setCoverModelInfo(SCApplication.appcontext,
                            bookId, coverCategoryId, coverTempleteId);
                    BookEntity entity = SharedUtil.getBookById(mContext, SharedUtil.getUserId(mContext), bookId);
                    if (entity != null) {
                        if (!entity.isPublish) {
                            entity.classId = String.valueOf(coverCategoryId);
                            entity.className = String.valueOf(categoryName);
                            SharedUtil.addLocalBook(mContext, entity, SharedUtil.getUserId(mContext));
                            mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_classid_change"), null);
                        }
                    }

                    Logger.d("更换模板", "coverCategoryId == " + coverCategoryId + "coverTempleteId == " + coverTempleteId);
                    currentCoverId = coverTempleteId;
                    if (classId != coverCategoryId) {
                        classId = coverCategoryId;
                    }
                    coverListAdapter.notifyDataSetChanged();

                    float scaleWidth = (float) (screen[0] - DensityUtil.dip2px(mContext, 48)) / DensityUtil.dip2px(mContext, coverW);
                    float scaleHeight = (float) (screen[1] - DensityUtil.dip2px(mContext, 160)) / DensityUtil.dip2px(mContext, coverH);
                    scale = Math.min(scaleWidth, scaleHeight);
                    int width = DensityUtil.dip2px(mContext, coverW * scale);
                    int height = DensityUtil.dip2px(mContext, coverH * scale);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    wv_book_cover.setLayoutParams(params);


                    String html = bean.html.replace("<title>", jsStr + "<title>");
                    html = html.replace("</head>", FontAdapter.getFontHtml(mContext) + "</head>");
                    wv_book_cover.setVisibility(View.INVISIBLE);
                    wv_book_cover.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
                } else {
                    DialogUtil.showToast(mContext, results[1]);
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                PostResquest.showError(mContext);
                pd.dismiss();
            }
        });
        queue.setTag(URL.UpdateTempBookCoverCategory);
        SCApplication.mQueue.add(queue);
    }
    // Template thumbnails. Each preview ImageView carries its URL as tag, and the chosen template
    // shows its two check marks.
    private class CoverListAdapter extends RecyclerView.Adapter {
        private List<CoverModeEntity> mList;

        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.book_default)
                .showImageForEmptyUri(R.drawable.book_default)
                .showImageOnFail(R.drawable.book_default)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer()).build();

        CoverListAdapter() {}

        public void setList(List<CoverModeEntity> mList) {
            this.mList = mList;
        }

        public List<CoverModeEntity> getList() {
            return mList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                View mView = LayoutInflater.from(mContext).inflate(R.layout.item_cover_mode, parent, false);
                return new CoverVH(mView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                final CoverModeEntity bean = mList.get(position);
                final CoverVH mHolder = (CoverVH) holder;
                mHolder.iv_preview.setTag(bean.bigUrl);
                mImageLoader.displayImage(bean.bigUrl, mHolder.iv_preview, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            // The bitmap is applied only if the tag still matches, so a recycled
                            // row never shows the image of a row it showed earlier.
                            if (imageUri.equals(mHolder.iv_preview.getTag().toString())){
                                ((ImageView) view).setImageBitmap(loadedImage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mHolder.iv_preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the current template does nothing.
                        if (currentCoverId != bean.Id) {
                            onCoverItemClick(bean.Id);
                        }
                    }
                });
                if (currentCoverId == bean.Id) {
                    mHolder.iv_check_red.setVisibility(View.VISIBLE);
                    mHolder.iv_choose.setVisibility(View.VISIBLE);
                } else {
                    mHolder.iv_check_red.setVisibility(View.GONE);
                    mHolder.iv_choose.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        private class CoverVH extends RecyclerView.ViewHolder {

            ImageView iv_preview;
            View iv_choose;
            ImageView iv_check_red;

            private CoverVH(View itemView) {
                super(itemView);
                try {
                    iv_preview = (ImageView) itemView.findViewById(R.id.iv_preview);
                    iv_choose = itemView.findViewById(R.id.iv_choose);
                    iv_check_red = (ImageView) itemView.findViewById(R.id.iv_check_red);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Texture group tabs: 45dp square icons with 10dp padding, the selected tab grey and the
    // others white. Tapping an unselected tab shows its textures and moves the check to it.
    private class TextureTabAdapter extends RcvBaseAdapter<TextureTabEntity> {

        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer()).build();

        TextureTabAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(mContext);
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            try {
                final TextureTabEntity bean = mList.get(position);
                final ViewHolder mHolder = (ViewHolder) holder;
                mHolder.mImageView.setTag(bean.tabUrl);
                mImageLoader.displayImage(bean.tabUrl, mHolder.mImageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // mImageView is the itemView itself, so the tag set on it above is the one
                        // read here.
                        if (imageUri.equals(mHolder.itemView.getTag().toString())) {
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }
                    }
                });
                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (bean.ischeck) {
                                return;
                            }
                            textureAdapter.setList(bean.textures);
                            textureAdapter.notifyDataSetChanged();
                            selectedPosition(holder.getAdapterPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (bean.ischeck) {
                    mHolder.itemView.setBackgroundColor(0xFFF3F3F3);
                } else {
                    mHolder.itemView.setBackgroundColor(Color.WHITE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears every checked tab, refreshing only those rows, then checks the given position.
         */
        void selectedPosition(int position) {
            try {
                for (int i = 0; i < mList.size(); i++) {
                    TextureTabEntity tabEntity = mList.get(i);
                    if (tabEntity.ischeck) {
                        tabEntity.ischeck = false;
                        notifyItemChanged(i);
                    }
                }
                ((TextureTabEntity) mList.get(position)).ischeck = true;
                notifyItemChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageView = (ImageView) itemView;
                mImageView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(mContext, 45), DensityUtil.dip2px(mContext, 45)));
                mImageView.setPadding(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 10));
            }
        }
    }

    private class TextureAdapter extends RcvBaseAdapter<TextureEntity> {

        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer()).build();

        TextureAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(mContext);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                final TextureEntity bean = mList.get(position);
                final ViewHolder mHolder = (ViewHolder) holder;
                // wider outer margin on the first and last item
                int left = 9;
                int right = 9;
                // Width is 50dp plus both margins: 68dp for inner items and 75dp for the first and
                // last; with a single item the first-item branch wins and its right margin stays
                // 9.
                if (position == 0) {
                    left = 16;
                    right = 9;
                } else if (position == mList.size() - 1) {
                    right = 16;
                }
                mHolder.mImageView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(mContext, 50 + left + right), DensityUtil.dip2px(mContext, 80)));
                mHolder.mImageView.setPadding(DensityUtil.dip2px(mContext, left), DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, right), DensityUtil.dip2px(mContext, 15));
                if (TextUtils.isEmpty(bean.url)) {
                    mImageLoader.displayImage("file://" + bean.filePath, mHolder.mImageView, options);
                } else {
                    mImageLoader.displayImage(bean.url, mHolder.mImageView, options);
                }
                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(bean.url)) {
                            wv_book_cover.loadUrl("javascript:insertMap('file://" + bean.filePath + "')");
                        } else {
                            wv_book_cover.loadUrl("javascript:insertMap('" + bean.url + "')");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageView = (ImageView) itemView;
            }
        }
    }
}
