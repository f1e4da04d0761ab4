package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.hudong.SingleCameraActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import java.util.ArrayList;

/*
 * Cover-editing screen: the layout and keyboard handling, the web cover view,
 * and the buttons for photos, camera, textures and mode choice.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BookCoverHtmlActivity extends BasePermissionActivity {
    private View PopupView;
    private int classId;
    private int currentCoverId;
    private Activity mContext;
    private Handler mHandler;
    private MyProgressDialog pd;
    private boolean ischangeMode;
    private View rl_main_view;
    private int[] screen;
    private WebView wv_book_cover;
    private RelativeLayout rl_book_cover;
    private boolean isHide = true;
    /**
     * Default value only. onCreate adds desheight, and onGlobalLayout replaces it once a keyboard
     * is detected.
     */
    private int keyBoardHeight = 700;
    private int bottomHeight;
    private int desheight;
    private TranslateAnimation mHiddenBottom;
    private TranslateAnimation mShowBottom;
    private Animation.AnimationListener startAnimaListener;
    private Animation.AnimationListener endAnimaListener;
    private int translateY;
    /**
     * Integer.MIN_VALUE marks that rl_main_view has not been moved up. Otherwise these hold the
     * raised top and bottom that onGlobalLayout must reapply.
     */
    private int tempTop = Integer.MIN_VALUE;
    private int tempBottom = Integer.MIN_VALUE;
    private ImageView iv_cover_text_color;
    private ImageView iv_cover_text_font;
    private ImageView iv_cover_text_style;
    private ImageView iv_style_input;
    private RelativeLayout rl_preview;
    private ImageView ivPreview;
    private View rl_photo_window;
    private TextView tv_reset_cover_bg;
    private FileDownloader downloader;
    private String bookId;
    private EditChangeObserver mEditChangeObserver;
    private LinearLayout ll_text_style;
    private LinearLayout ll_text_style_cover;
    private LinearLayout ll_text_font_cover;
    private LinearLayout ll_text_color_cover;
    private View ll_change_mode;
    private float scale;
    /**
     * Cover design size in dp. onCreate turns it into pixels with dip2px and scales it to the
     * screen.
     */
    private int coverH = 1697;
    private int coverW = 1200;
    /**
     * Shared runnable, so removeCallbacks can cancel a pending hide before a new one is scheduled.
     */
    private Runnable hidePopup = new Runnable() {
        @Override
        public void run() {
            if (PopupView != null) {
                PopupView.setVisibility(View.GONE);
            }
        }
    };
    private String bookName = "";
    private String authorName = "";

    /**
     * Listens for edit-setting changes published through MyContentProvider and applies the stored
     * EditEntity to tempDsev on the main thread.
     */
    class EditChangeObserver extends ContentObserver {

        public EditChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Posted to mHandler, which runs on the main looper, because applying the style
            // touches views. Exceptions from reading or applying the entity are only printed.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mHandler = new Handler(getMainLooper());
        pd = new MyProgressDialog(mContext);
        // The loading dialog is shown before setContentView, and pd is replaced by the instance
        // show returns.
        pd = pd.show(mContext, "正在加载封面...", true, null);
        screen = ToolsUtil.getScreenPixels(mContext);
        bookId = getIntent().getStringExtra("bookId");
        classId = SharedUtil.getCoverCategoryId(mContext, bookId);
        currentCoverId = SharedUtil.getCoverTempleteId(mContext, bookId);
        downloader = FileDownloader.createFileDownloader(mContext);
        // Slides the view down by its own full height, off the bottom edge. mShowBottom runs the
        // reverse, and both last 200ms.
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
        rl_preview.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the click listener that closes the
            // preview does not also fire.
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
        // Returns false so the touch still reaches the web view underneath. Removing the pending
        // hide first means repeated touches restart the 200ms delay instead of stacking hides.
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

            // Replaces the animation's transform with real bounds: clearAnimation drops the
            // fillAfter offset, and setTop/setBottom shift the view by the same translateY.
            // tempTop/tempBottom keep those bounds so later layout passes can restore them.
            @Override
            public void onAnimationEnd(Animation animation) {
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

            // Reverses startAnimaListener. The sentinel stops onGlobalLayout from reapplying the
            // raised bounds, and translateY is added back to the current edges.
            @Override
            public void onAnimationEnd(Animation animation) {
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

        wv_book_cover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // A difference over 200px is taken as the soft keyboard being open. Smaller
                // values, such as a navigation bar, are treated as closed.
                final int heightDiff = mContext.getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                Logger.e("键盘高度", heightDiff + "");
                // A layout pass puts rl_main_view back at its laid-out bounds, so the shifted
                // bounds saved by startAnimaListener are reapplied on every pass. MIN_VALUE means
                // the view is not shifted.
                if (tempTop != Integer.MIN_VALUE) {
                    rl_main_view.setTop(tempTop);
                    rl_main_view.setBottom(tempBottom);
                }
                // The bar is resized only when the keyboard height actually changes.
                // setLayoutParams requests a new layout, which fires this listener again, and
                // without the check each pass would trigger another.
                if (heightDiff > 200 && bottomHeight != heightDiff) {
                    bottomHeight = heightDiff;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_text_style.getLayoutParams();
                    lp.height = bottomHeight + DensityUtil.dip2px(mContext, 44);
                    ll_text_style.setLayoutParams(lp);
                }
                if (!heightChange(heightDiff)) {
                    return;
                }
                // keyBoardHeight includes desheight, the screen height not used by the cover.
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
                    // The view's tag records whether it is currently shifted up. Null means it has
                    // never moved, so the shift runs at most once per keyboard opening, and only
                    // when translateY is positive.
                    if (translateY > 0 && (rl_main_view.getTag() == null || !(Boolean) rl_main_view.getTag())) {
                        TranslateAnimation mTranslate;
                        mTranslate = new TranslateAnimation(
                                0.0f, 0.0f,
                                0.0f, -translateY);
                        // fillAfter holds the moved image until the listener clears the animation
                        // and moves the real bounds, so the view does not jump back for a frame.
                        mTranslate.setFillAfter(true);
                        mTranslate.setDuration(300);
                        mTranslate.setInterpolator(new LinearInterpolator());
                        mTranslate.setAnimationListener(startAnimaListener);
                        rl_main_view.startAnimation(mTranslate);
                        rl_main_view.setTag(true);
                    }
                } else {
                    // This branch is also reached when the keyboard is open but isHide is false.
                    // In that case nothing changes.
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
        // The cover is scaled to fit both ways, keeping 48dp of horizontal and 160dp of vertical
        // margin; the smaller ratio wins. At density 3 on a 1080x1920 screen: width 936/3600 is
        // about 0.26, and height 1440/5091 is about 0.283, so scale is 0.26.
        scale = Math.min((float) (screen[0] - DensityUtil.dip2px(mContext, 48)) / DensityUtil.dip2px(mContext, coverW), (float) (screen[1] - DensityUtil.dip2px(mContext, 160)) / DensityUtil.dip2px(mContext, coverH));
        // With scale 0.26 at density 3, w is about 936px and h is about 1324px.
        int w = DensityUtil.dip2px(mContext, coverW * scale);
        int h = DensityUtil.dip2px(mContext, coverH * scale);

        desheight = screen[1] - h;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        desheight = screen[1] - h;
        // keyBoardHeight begins at 700 and is offset by the space left beside the cover. In the
        // example above, 1920 - 1324 = 596, so it becomes 1296.
        keyBoardHeight += desheight;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The same LayoutParams sizes both the web view and its container and centres them, so
        // touch area and cover stay aligned.
        wv_book_cover.setLayoutParams(lp);
        rl_book_cover.setLayoutParams(lp);
        enableSlowWholeDocumentDrawX();
        enableWebViewDebug();
        wv_book_cover.getSettings().setJavaScriptEnabled(true);
        wv_book_cover.setDrawingCacheEnabled(true);
        ToolsUtil.addJavascriptInterface(wv_book_cover, this, JavaBridgeCommon.INTERFACE_NAME);
        wv_book_cover.setVisibility(View.INVISIBLE);
        wv_book_cover.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Book and author names are pushed to the page only when a name is present. Until
                // then ischangeMode stays set, so a later page load still sends them.
                if (ischangeMode) {
                    if (!TextUtils.isEmpty(bookName)) {
                        ischangeMode = false;
                        // Both names are escaped because they are placed inside single-quoted
                        // JavaScript literals.
                        wv_book_cover.loadUrl("javascript:updateBookName('" + toJsStringContent(bookName) + "','" + toJsStringContent(authorName) + "')");
                    }
                }
                // The scale goes to the page before loadCover runs, passed both as a CSS transform
                // that centres the cover and as a plain number.
                wv_book_cover.loadUrl("javascript:setWebScale('translate(-50%,-50%) scale(" + scale + "," + scale + ")','" + scale + "')");
                wv_book_cover.loadUrl("javascript:loadCover()");
            }
        });
        loadCover();
        findViewById(R.id.ll_yqx_bottom_insertText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                wv_book_cover.loadUrl("javascript:insertText('" + html_Text + "')");
            }
        });
        rl_photo_window = findViewById(R.id.rl_photo_window);
        final View ll_cover_bg_photo = findViewById(R.id.ll_cover_bg_photo);
        View tv_cover_bg_cancel = findViewById(R.id.tv_cover_bg_cancel);
        final View ll_insert_photo = findViewById(R.id.ll_insert_photo);
        View tv_insert_photo_cancel = findViewById(R.id.tv_insert_photo_cancel);
        // Slides out whichever sheet is showing, then hides the dim window after 200ms, the same
        // length as mHiddenBottom, so the slide is not cut off. Cancel buttons and finished picks
        // reuse this through performClick.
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
        findViewById(R.id.ll_yqx_bottom_insertImage).setOnClickListener(new View.OnClickListener() {// 配插图
            @Override
            public void onClick(View paramView) {
                rl_photo_window.setVisibility(View.VISIBLE);
                ll_insert_photo.setVisibility(View.VISIBLE);
                ll_cover_bg_photo.setVisibility(View.GONE);
                ll_insert_photo.startAnimation(mShowBottom);
            }
        });
        findViewById(R.id.tv_insert_photo_local).setOnClickListener(new View.OnClickListener() {// 从相册
            @Override
            public void onClick(View paramView) {
                // Inline pictures are picked without a fixed aspect ratio.
                Intent intent = new Intent(mContext, SingleCameraActivity.class);
                intent.putExtra("aspect", false);
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(intent, 82);
                rl_photo_window.performClick();
            }
        });
        findViewById(R.id.tv_insert_photo_camera).setOnClickListener(new View.OnClickListener() {// 拍照
            @Override
            public void onClick(View paramView) {
                // Without external storage the camera is not offered, and no permission is
                // requested.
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
        findViewById(R.id.tv_cover_bg_photo_local).setOnClickListener(new View.OnClickListener() {// 本地图片
            @Override
            public void onClick(View paramView) {
                // The cover background is cropped to the web view's current pixel size in both
                // ratio and output, so it fills the cover exactly. Request code 69 separates it
                // from the inline picture (82).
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
        findViewById(R.id.tv_cover_bg_camera).setOnClickListener(new View.OnClickListener() {// 封面拍照
            @Override
            public void onClick(View paramView) {
                if (!ToolsUtil.ExistSDCard()) {
                    DialogUtil.showToast(mContext, "SD卡不存在，不能拍照");
                } else {
                    GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            // Code 131 marks a cover background photo, and 130 marks an inline
                            // photo, so onActivityResult can tell them apart.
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
        tv_reset_cover_bg = (TextView) findViewById(R.id.tv_reset_cover_bg);
        tv_reset_cover_bg.setOnClickListener(new View.OnClickListener() {// 恢复默认底图
            @Override
            public void onClick(View paramView) {
                wv_book_cover.loadUrl("javascript:defaultCover()");
                rl_photo_window.performClick();
            }
        });
        findViewById(R.id.ll_yqx_bottom_mode).setOnClickListener(new View.OnClickListener() {// 改模板
            @Override
            public void onClick(View paramView) {
                // ll_change_mode is assigned later in onCreate. That is fine because this listener
                // only runs on a click, after onCreate has returned.
                ll_change_mode.setVisibility(View.VISIBLE);
                hideEditor();
                wv_book_cover.loadUrl("javascript:hideWebEdit()");
                if (PopupView != null) {
                    PopupView.setVisibility(View.GONE);
                }
            }
        });

        final View ll_texture_list = findViewById(R.id.ll_texture_list);// 点击空处关闭
        ll_texture_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                ll_texture_list.setVisibility(View.GONE);
            }
        });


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
        // Registered with descendant notification on, so changes to child URIs of this path also
        // trigger onChange.
        mEditChangeObserver = new EditChangeObserver(new Handler());
        mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_new_edit_change"), true, mEditChangeObserver);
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
                // A Java char is at most 0xFFFF, so four lowercase hex digits always fit. A char
                // outside the basic plane arrives as two surrogate chars, each escaped on its own,
                // and JavaScript rejoins them.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}
