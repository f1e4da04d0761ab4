/*
 * Builds a bottom popup from the reading_pushwindow layout that serves as a view shell for a
 * PushWindowActivity. The constructor looks up views, gives the friend ListView and the WebView to
 * the activity, and asks it to load friends and group messaging. It then sizes the window to half
 * the activity's mHeight. The pushwindow_qunliao and pushwindow_haoyou entries act as two tabs
 * that swap which content frame is shown, and the other entries forward to activity methods. The
 * close button, the back key and touches above the drag bar all call back into the activity.
 */
package com.alrovia.shake;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovia.R;

/**
 * Implementing OnClickListener lets the emoticon icons hand their clicks to the activity through
 * onClick below.
 */
public class PushPopupWindow extends PopupWindow implements View.OnClickListener {
	public View mMenuView;
	public FrameLayout fl_shake_mask;
	LinearLayout drawlayout;
	public ImageView pushwindow_close;
	private LinearLayout pushwindow_qunliao;
	private LinearLayout pushwindow_haoyou;
	private LinearLayout pushwindow_liaotian;
	private LinearLayout pushwindow_pengyouquan;
	private LinearLayout pushwindow_zhibo;
	//以下七个为扩展
	private LinearLayout pushwindow_benshuxueyouqun;
	private LinearLayout pushwindow_quanbuxueyouqun;
	private LinearLayout pushwindow_benshubiji;
	private LinearLayout pushwindow_qunliaotian;
	private LinearLayout pushwindow_qunziliao;
	private LinearLayout pushwindow_qunchengyuan;
	private LinearLayout pushwindow_xueyouditu;

	
	private ImageView pushwindow_qunliao_image;
	private ImageView pushwindow_haoyou_image;
	private TextView pushwindow_qunliao_title;
	private TextView pushwindow_haoyou_title;

	public View.OnClickListener onClickListener;
	public SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;
	public AdapterView.OnItemClickListener onItemClickListener;
	public AdapterView.OnItemLongClickListener onItemLongClickListener;
	FrameLayout pushwindow_content_layout_qunliao;
	private FrameLayout pushwindow_content_layout_haoyou;
	//显示获取好友信息状态
	private View pushwindow_content_layout_haoyou_loading;
	private PushWindowActivity activity;
	public PushWindowActivity getActivity()
	{
		return activity;
	}
	public PushPopupWindow(Activity activity,
			View.OnClickListener onClickListener,
			SeekBar.OnSeekBarChangeListener seekbarChange,
			AdapterView.OnItemClickListener onItemClickListener,
			AdapterView.OnItemLongClickListener onItemLongClickListener) {// 传值
		super(activity);
		// Construction requires a PushWindowActivity; any other Activity makes this cast throw
		// ClassCastException.
		this.activity = (PushWindowActivity)activity;
		this.onClickListener = onClickListener;
		this.onSeekBarChangeListener = seekbarChange;
		this.onItemClickListener = onItemClickListener;
		this.onItemLongClickListener = onItemLongClickListener;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its root layout attributes are not applied;
		// the window size comes from setWidth and setHeight below.
		mMenuView = inflater.inflate(R.layout.reading_pushwindow,
				null); 

		fl_shake_mask = (FrameLayout) mMenuView
				.findViewById(R.id.fl_shake_mask);
		drawlayout = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_drag_layout); // 获得id
		pushwindow_close = (ImageView) mMenuView
				.findViewById(R.id.pushwindow_close);
		pushwindow_qunliao = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_qunliao);
		pushwindow_haoyou = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_haoyou);
		pushwindow_liaotian = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_liaotian);
		pushwindow_pengyouquan = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_pengyouquan);
		pushwindow_zhibo = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_zhibo);
		//以下七个为扩展
		pushwindow_benshuxueyouqun = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_benshuxueyouqun);
		pushwindow_quanbuxueyouqun = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_quanbuxueyouqun);
		pushwindow_benshubiji = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_benshubiji);
		pushwindow_qunliaotian = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_qunliaotian);
		pushwindow_qunziliao = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_qunziliao);
		pushwindow_qunchengyuan = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_qunchengyuan);
		pushwindow_xueyouditu = (LinearLayout) mMenuView
				.findViewById(R.id.pushwindow_xueyouditu);
		
		
		
		pushwindow_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing asks the activity to hide the window rather than dismissing the popup
				// here.
				PushPopupWindow.this.getActivity().hideWindow();
			}
		});

		PushWindowActivity pwa = (PushWindowActivity)activity;
        //群聊
		pushwindow_content_layout_qunliao = (FrameLayout) mMenuView
				.findViewById(R.id.pushwindow_content_layout_qunliao);
		// The window opens with the pushwindow_qunliao frame shown and the pushwindow_haoyou frame
		// gone, the same state the qunliao case of SwitchClickListener produces.
		pushwindow_content_layout_qunliao.setVisibility(View.VISIBLE);
        //好友
		pushwindow_content_layout_haoyou = (FrameLayout) mMenuView
				.findViewById(R.id.pushwindow_content_layout_haoyou);
		pushwindow_content_layout_haoyou.setVisibility(View.GONE);
		pushwindow_content_layout_haoyou_loading = mMenuView.findViewById(R.id.pushwindow_content_layout_haoyou_loading);
        // The ListView is stored on the activity before loadFriends runs, and the WebView before
        // loadGroupMessaging, so each field is set when its load call starts.
        pwa.pushwindow_content_layout_lv_haoyou = (ListView) mMenuView.findViewById(R.id.pushwindow_content_layout_lv_haoyou);
		pwa.loadFriends(pushwindow_content_layout_haoyou_loading);
		
		pwa.pushwindow_content_layout_wv_qunliao = (WebView) mMenuView
				.findViewById(R.id.pushwindow_content_layout_wv_qunliao);
		pwa.loadGroupMessaging();

		this.setContentView(mMenuView); // 设置弹出窗体的View
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT); // 设置弹出窗体的宽
		// Integer division: an mHeight of 1281 gives a height of 640.
		this.setHeight(this.activity.mHeight/2); // 设置弹出窗体的高
		this.setAnimationStyle(R.style.AnimBottom); // 设置弹出窗体动画效果
		// Alpha 0 makes the drawable fully transparent, so the background shows nothing behind the
		// layout.
		ColorDrawable dw = new ColorDrawable(0x00000000); // 实例化一个透明的ColorDrawable
		this.setBackgroundDrawable(dw); // 设置弹出窗体的背景
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在拖动栏上方则隐藏弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Both values are in mMenuView coordinates. With the drag bar's top at 120, a
				// release at y 80 hides the window and a release at y 200 does nothing.
				int height = mMenuView.findViewById(R.id.pushwindow_drag_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						PushPopupWindow.this.getActivity().hideWindow();
					}
				}
				// True is returned for every action so that mMenuView keeps receiving the gesture
				// through to ACTION_UP.
				return true;
			}
		});

		mMenuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the BACK key's ACTION_DOWN calls backWindow. Every path returns false, so
                // the key event is never consumed here.
                switch(event.getAction()){
                    case KeyEvent.ACTION_DOWN:
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            PushPopupWindow.this.getActivity().backWindow();
                            return false;
                        }
                }
				return false;
			}
		});

		// pushwindow_qunliao only switches tabs. pushwindow_haoyou goes through navClick, which
		// switches tabs and then calls pushwindowHaoyou. The remaining entries only call their
		// activity method.
		pushwindow_qunliao.setOnClickListener(switchClickListener);
		pushwindow_haoyou.setOnClickListener(navClick);
		pushwindow_liaotian.setOnClickListener(navClick);
		pushwindow_pengyouquan.setOnClickListener(navClick);
		pushwindow_zhibo.setOnClickListener(navClick);
		pushwindow_benshuxueyouqun.setOnClickListener(navClick);
		pushwindow_quanbuxueyouqun.setOnClickListener(navClick);
		pushwindow_benshubiji.setOnClickListener(navClick);
		pushwindow_qunliaotian.setOnClickListener(navClick);
		pushwindow_qunziliao.setOnClickListener(navClick);
		pushwindow_qunchengyuan.setOnClickListener(navClick);
		pushwindow_xueyouditu.setOnClickListener(navClick);
		
		// These titles are read only inside SwitchClickListener on click, so they can be looked up
		// after the listeners are set.
		pushwindow_qunliao_title = (TextView) mMenuView
				.findViewById(R.id.pushwindow_qunliao_title);
		pushwindow_haoyou_title = (TextView) mMenuView
				.findViewById(R.id.pushwindow_haoyou_title);
		// setUpPushView dereferences activity.iv_emoticons_normal and iv_emoticons_checked, so
		// those must be set before it runs, and initPushView runs first.
		initPushView(mMenuView);
		setUpPushView(mMenuView);

	}

	@Override
	public void onClick(View view) {
		activity.onClick(view);
	}

	/**
	 * editClick, more, setModeKeyboard and setModeVoice only forward the view to the same-named
	 * activity methods.
	 */
	public void editClick(View v) {
		activity.editClick(v);
	}

	public void more(View view) {
		activity.more(view);
	}

	public void setModeKeyboard(View view) {
		activity.setModeKeyboard(view);
	}

	public void setModeVoice(View view) {
		activity.setModeVoice(view);
	}
	
	public void initPushView(View viewParent){
		activity.initView(viewParent);
	}
	
	public void setUpPushView(View viewParent){
		activity.iv_emoticons_normal.setOnClickListener(this);
		activity.iv_emoticons_checked.setOnClickListener(this);
		activity.setUpViewTools(viewParent);
	}

	/**
	 * Field initialisers run before the constructor body, so navClick and switchClickListener are
	 * non-null when the constructor attaches them.
	 */
	private NavigateClickListener navClick = new NavigateClickListener();

	private class NavigateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Views whose id has no case here do nothing.
			switch (v.getId()) {
			case R.id.pushwindow_haoyou: {
				// The same view is passed on, so its id hits the pushwindow_haoyou case of
				// SwitchClickListener and the tab changes before the activity is told.
				switchClickListener.onClick(v);
				activity.pushwindowHaoyou();
			}
				break;
			case R.id.pushwindow_liaotian: {
				activity.pushwindowLiaoTian();
			}
				break;
			case R.id.pushwindow_pengyouquan: {
				activity.pushwindowPenyouQuan();
			}
				break;
			case R.id.pushwindow_zhibo: {
				activity.pushwindowZhibo();
			}
				break;
			case R.id.pushwindow_benshuxueyouqun: {
				activity.pushwindowBenShuXueYouqun();
			}
				break;
			case R.id.pushwindow_quanbuxueyouqun: {
				activity.pushwindowQuanBuXueYouQuan();
			}
				break;
			case R.id.pushwindow_benshubiji: {
				activity.pushwindowBenShuBiJi();
			}
				break;
			case R.id.pushwindow_qunliaotian: {
				activity.pushwindowQunLiaoTian();
			}
				break;
			case R.id.pushwindow_qunziliao: {
				activity.pushwindowQunZiLiao();
			}
				break;
			case R.id.pushwindow_qunchengyuan: {
				activity.pushwindowQunChengYuan();
			}
				break;
			case R.id.pushwindow_xueyouditu: {
				activity.pushwindowXueYouDiTu();
			}
				break;
			}

		}
	}

	private SwitchClickListener switchClickListener = new SwitchClickListener();

	private class SwitchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The two cases mirror each other. The chosen tab gets epub_line_l and orange text
			// rgb(230, 122, 0), and the other gets epub_line_n and white text. The two content
			// frames swap between VISIBLE and GONE, so exactly one frame is shown after each
			// click.
			switch (v.getId()) {
			case R.id.pushwindow_qunliao: {
				Log.i("SwitchClickListener::", "pushwindow_qunliao");
				// 页面变化
				pushwindow_qunliao
						.setBackgroundResource(R.drawable.epub_line_l);
				pushwindow_qunliao_title.setTextColor(Color.rgb(230, 122, 0));
				pushwindow_haoyou
						.setBackgroundResource(R.drawable.epub_line_n);
				pushwindow_haoyou_title.setTextColor(Color.WHITE);
				pushwindow_content_layout_qunliao.setVisibility(View.VISIBLE);
				pushwindow_content_layout_haoyou.setVisibility(View.GONE);
			}
				break;
			case R.id.pushwindow_haoyou: {
				Log.i("SwitchClickListener::", "pushwindow_haoyou");
				// 页面变化
				pushwindow_haoyou
						.setBackgroundResource(R.drawable.epub_line_l);
				pushwindow_haoyou_title.setTextColor(Color.rgb(230, 122, 0));
				pushwindow_qunliao
						.setBackgroundResource(R.drawable.epub_line_n);
				pushwindow_qunliao_title.setTextColor(Color.WHITE);
				pushwindow_content_layout_qunliao.setVisibility(View.GONE);
				pushwindow_content_layout_haoyou.setVisibility(View.VISIBLE);
			}
				break;
			}

		}
	}
}
