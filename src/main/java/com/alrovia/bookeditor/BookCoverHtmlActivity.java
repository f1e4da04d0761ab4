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

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings({ "deprecation"})
public class BookCoverHtmlActivity extends BasePermissionActivity{
	private boolean isLoadEnd;//是否加载结束正文
	private boolean ischangeMode;//是否切换预览模式
	private boolean isHide = true;
	private boolean isSaving;//是否保存
	private int coverW = 1200,coverH = 1697;//作品封面画布宽高像素
	private int desheight,currentCoverId,classId;
	private String bookId,bookName = "";
	private String authorName = "";
	// Six-digit RGB hex with no '#' and no alpha. Opacity is kept apart in tempTrans.
	private String[] colorlist = {
			"ffffff", "cccccc", "999999","666666", "333333", "000000",  
			"cc6600", "990000", "cc0000",  
			"ff0000", "ff6600", "ff9900", "ffcc00",  
			"99cc00", "66cc00", "009900",  
			"66ccff", "0099ff" , "0066cc",  
			"000066", "330066", "660099", 
			"ff3399", "ffcccc"  
	};
	private DragScaleEditView tempDsev;//当前选定元素
	private DragScaleImageView tempDsiv;//当前选定元素
	private DragScaleMaskView tempDsmv;//当前选定元素
	private RelativeLayout rl_book_cover;
	private ImageView iv_style_cover_underline,iv_cover_style_bold,iv_cover_style_italic,iv_style_input,
	iv_cover_text_align_center,iv_cover_text_align_right,iv_cover_text_align_left,ivPreview,
	iv_cover_text_color,iv_cover_text_font,iv_cover_text_style;
	private Activity mContext;

	//字体
	private NoScrollGridView lv_fonts;
	private FontAdapter fontAdapter;

	
	//详细工具条
	private View ll_change_mode;
	//对齐
	private TextView tv_text_align_horizon,tv_text_align_vertical;
	private LinearLayout ll_text_color_cover,ll_text_font_cover,ll_text_style,ll_text_style_cover;
	private SeekBar cover_set_font_size,cover_set_line_height;

	//背景列表
	private RecyclerView rv_cover_list;
	private CoverListAdapter coverListAdapter;
	private LinearLayoutManager rv_cover_Manager;
	private View rl_photo_window;

	//选色器
	private LinearLayout ll_transparent;
	private FrameLayout fl_cur_transparent;
	private TextView tv_cur_transparent,tv_reset_cover_bg;
	private GridView  colorGridView;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private View PopupView;

	private int keyBoardHeight = 700;//输入法键盘高度
	private long tempTime;
	
	private String savePath = CameraActivity.IMG_PATH;//拍照和剪裁的图片保存路径
	private File cameraFile;	
	private WebView wv_book_cover;
	private Uri uritempFile;
	
	private int bottomHeight;
	private float scale;
	
	private boolean isEdit;//是否是重新编辑


	//模版
	private int[] screen;//屏幕宽高
	private FileDownloader downloader;
	private String tempUrl;//下载文件临时名
	private String tempImage;
	private String tempColor = "ffffff";//16进制颜色
	// Two hex digits of alpha. "ff" is 255, fully opaque.
	private String tempTrans = "ff";//16进制透明度
	private int tempSize = 24;//当前选取字体大小
	private float tempLineHeight = 1.5f;//当前选取行间距
	
	private int tempheight=0;
	
	// Both start at Integer.MIN_VALUE, a value no real on-screen position takes.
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
	private TabAdapter tabAdapter;
	private LinearLayoutManager tabLayoutManager;
	private RecyclerView rv_texture_tab;
	private TextureTabAdapter textureTabAdapter;
	private RecyclerView rv_texture;
	private TextureAdapter textureAdapter;
	private MyProgressDialog pd;
	
	// 10/14 is about 0.714, which is not the same as coverW/coverH (1200/1697, about 0.707).
	private float W_H = 10f/14f;

	private Handler mHandler;
	private EditChangeObserver mEditChangeObserver;
	private Dialog alert;

	private int outType;
	Runnable mTimerForHideTrue = new Runnable() {
		public void run() {
			isHide = true;
		}
	};
	//popup消失
	private Runnable hidePopup = new Runnable(){
		public void run() {
			// PopupView may not exist yet when this runs, so hiding does nothing in that case.
			if (PopupView != null){
				PopupView.setVisibility(View.GONE);
			}
		};
	};

	private int translateY;
	private Animation.AnimationListener startAnimaListener,endAnimaListener;
	private TranslateAnimation mShowBottom,mHiddenBottom;
	private View rl_main_view;
	private String html_Text = "<div class=\"M-EbookMaker-NewTxt\"><div class=\"M-EbookMaker-Text\">请输入文字</div><div class=\"M-EbookMaker-Tools\">"
			+ " <span class=\"M-EbookMaker-BtnDel\"></span>"
			+ " <span class=\"M-EbookMaker-BtnPullHeight\"></span>"
			+ " <span class=\"M-EbookMaker-BtnPullWidth\"></span>"
			+ " <span class=\"M-EbookMaker-BtnRotateZoom\"></span> </div></div>";
	// The default image address is built from URL.BaseInterface_G when the activity is created, so
	// it follows whatever base that constant holds.
	private String html_Image = "<div class=\"M-EbookMaker-NewImg\"><img class=\"M-EbookMaker-Img\" src=\""+ URL.BaseInterface_G + "/CssModel/100eshu/app/M-ebookMaker/Resources/cover/MainImgDefault.png\" /><div class=\"M-EbookMaker-Tools\">"
			+ " <span class=\"M-EbookMaker-BtnDel\"></span>"
			+ " <span class=\"M-EbookMaker-BtnPullHeight\"></span>"
			+ " <span class=\"M-EbookMaker-BtnPullWidth\"></span>"
			+ " <span class=\"M-EbookMaker-BtnRotateZoom\"></span> </div></div>";

	private String jsStr = "<script type=\"text/javascript\" src=\"file:///android_asset/books/cover.js\"></script>\n"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-1.8.3.min.js\"></script>\n"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/books/alrovia.js\"></script>\n"
			+ "<script type=\"text/javascript\" src=\"file:///android_asset/books/hammer.js\"></script>\n";
	 
	class EditChangeObserver extends ContentObserver{
		public EditChangeObserver(Handler handler) {
			super(handler);
		}
		/**
		 * The work is posted to mHandler, so the style update runs on that handler's thread, not
		 * on the thread that delivered the change.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mHandler.post(new Runnable() {			
				@Override
				public void run() {
				try{
					// Only a selected text element is restyled. With nothing selected, the change
					// is ignored.
					if(tempDsev!=null){
						EditEntity entity = SharedUtil.getEditEntity(mContext);
						tempDsev.setTextStyle(entity);
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				}
			});
			
		}
	}

}
