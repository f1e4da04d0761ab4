/*
 * Hosts a Unity player view beside a reading area that takes three quarters of the screen width
 * and stays hidden until myHandler receives message 1. onCreate opens the book from the intent
 * extras. createUI then builds the MuPDFReaderView, its page adapter, the search result list and
 * the selection pop-up, and through makeButtonsView the top bar, note dialog, settings panel and
 * purchase prompt. Page, color, slide flag and brightness go to core.setCurrentConfig and to the
 * download database on pause, destroy and hand-off. mCurrentPageId is held zero-based while the
 * stored page is one-based. A minute timer, a battery receiver and an alert-waiter task run beside
 * the UI, and onDestroy releases them.
 */
package com.artifex.mupdfdemo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.alrovia.PayActivity;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.UserBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity extends the Unity native activity, so mUnityPlayer is inherited and onCreate places
 * its view into rLayout.
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class MyUnityActivity extends UnityPlayerNativeActivity {

	String TAG = "MyUnityActivity";

	/**
	 * Pending markup or copy action, set by the On...ButtonClick handlers and applied or cancelled
	 * by OnAcceptButtonClick and OnCancelAcceptButtonClick.
	 */
	private AcceptMode mAcceptMode;

	private TextView mTitleTextview;
	/**
	 * Zero-based index of the page shown; core stores one-based pages, so createUI subtracts one
	 * when loading and onPause, onDestroy and the hand-off add one when saving.
	 */
	private int mCurrentPageId = 0;

	/**
	 * Touch point of the last non-empty text selection in reading-area coordinates; the note
	 * button subtracts the page view's left and top before asking the adapter for the note anchor.
	 */
	private int mNoteX;
	private int mNoteY;
	/**
	 * Anchor rectangle that getNotePoit returns for a new note, kept until the save button passes
	 * it to core.addNote.
	 */
	private float mNotePointLeft = 0;
	private float mNotePointWidth = 0;
	private float mNotePointTop = 0;
	private float mNotePointHeight = 0;

	private TextView epub_navigate_position_text;
	private ImageButton bookmarkButton = null;
	/**
	 * Set by setBottomBettery and unregistered in onDestroy; null means no registration is
	 * outstanding.
	 */
	private BatteryBroadcastReceiver mBatteryReceiver = null;

	private RelativeLayout mtopRelativelayout = null;

	private RelativeLayout pdf_note_dialog = null;

	private TextView cennect_ind_textview = null;
	/**
	 * Note under edit, set by the adapter's NoteCallBack; while null, the save button adds a new
	 * note instead of updating one.
	 */
	private NoteObj mEditNoteObj = null;
	private TextView mNoteTitle;

	private EditText note_EditText;
	private TextView tv_orig_content;
	private Button note_button_ok;
	private ImageView note_button_cancel;

	private MenuView mMenuView = null;

	public static String strFeed;

	/**
	 * Message code the minute timer sends to handler so that setBottomTime runs on the main
	 * thread.
	 */
	protected static final int UPDATE_BOTTOM_TIME = 0x01;
	private static SeekBar book_navigateslider_help;

	/**
	 * Current top-bar state; its ordinal is also used as the child index of mTopBarSwitcher, so
	 * the enum order must match the switcher's children.
	 */
	private TopBarMode mTopBarMode = TopBarMode.Main;

	private LinearLayout mbuy_linearlayout = null;
	private String mbook_name = null;

	private boolean mIsBuy = false;

	private ImageButton mSettingRollButton;
	private ImageButton mSettingSlideButton;
	/**
	 * Slide or roll setting, loaded from core config in createUI and written back whenever the
	 * slide or roll button is pressed.
	 */
	private boolean mIsSlide = false;

	private ImageButton mSettingGreenButton;
	private ImageButton mSettingOrangeButton;
	private ImageButton mSettingWhiteButton;

	/**
	 * Static so that getBackgroundColor can hand the reader background to other classes; createUI
	 * reloads it from core config for each opened book.
	 */
	private static int mCurrentColor = 0;

	/**
	 * Screen brightness on the system 0–255 scale, refreshed in onResume and saved with the
	 * reading config; it becomes 0 if the setting cannot be read.
	 */
	private int mBrightness = 160;

	private ImageButton mSettingSerchButton;

	private ImageButton mThreeD;

	/**
	 * Message codes the feedback task posts to its handler; both are handled alike, showing
	 * msg.obj as a toast and closing the dialog.
	 */
	public static final int FEEDBACK_ERROR = 100;
	public static final int FEEDBACK_SUCCESS = 101;

	private RelativeLayout error_colorselect_layout;

	private static final int CWJ_HEAP_SIZE = 20 * 1024 * 1024;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	/**
	 * Capture of the reader used by the magnifier; it is filled while PageView.mIsUserPressed is
	 * set and cleared on the first draw after that flag is false.
	 */
	private Bitmap bitmapMagnifier;
	private Matrix matrix = new Matrix();
	public View mMagnifierView;

	/**
	 * Static copy of the long-press position where text selection began.
	 */
	public static float longX;
	public static float longY;

	/**
	 * Latest touch position on the reader, updated on every touch event and used as the magnifier
	 * center.
	 */
	private float mCurrentX;
	private float mCurrentY;

	private Path mPath;

	/**
	 * Magnifier radius in pixels and zoom factor: a lens 300 px across that shows the page at
	 * twice its size.
	 */
	private final static int RADIUS = 150;
	private final static int FACTOR = 2;

	/**
	 * Static handle to the book bean that onCreate read from the intent.
	 */
	public static BookBean mShareBookBean = null;

	private ListView mListViewSrarchResult;
	private SearchTask mSearchTask;
	private ProgressBar mSearchResultLoading;
	private View mSearchView;
	private SearchResultAdapter mSearchResultAdapter;
	private View mReadingPopWin;
	private LinearLayout mReadingPopWinRootView;
	private int mReadingPopWinMarginLeft;
	private int mReadingAreaWidth;
	private int mReadingAreaHeight;
	private ImageButton mSettingDeadButton;
	private ImageButton mSettingNeutralButton;
	private ImageButton mSettingLightButton;
	private LinearLayout mSettingPancel;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them.
	 */
	private final int OUTLINE_REQUEST = 0;
	private final int PRINT_REQUEST = 1;
	private final int MENU_ACTIVITY_REQUEST = 3;
	private final int VIDEO_ACTIVITY_REQUEST = 4;
	private final int PAY_ACTIVITY_REQUEST = 5;
	/**
	 * Open document; it is null when opening failed, which is why lifecycle and UI methods check
	 * it before use.
	 */
	private MuPDFCore core;
	/**
	 * Last path segment of the opened file, used as the suffix of the preference key and as the
	 * print title.
	 */
	private String mFileName;
	private RelativeLayout mMainlayout;
	private RelativeLayout rLayout;

	private MuPDFPageAdapter mupdfAdapter = null;
	/**
	 * Player that launched the full-screen video activity, kept so its playback can resume at the
	 * position returned, then cleared.
	 */
	private ViewPlayer mVideoPlayer = null;
	/**
	 * Created only when the file fails to open in onCreate; requestPassword and onBackPressed
	 * build their dialogs from it.
	 */
	private AlertDialog.Builder mAlertBuilder;
	private MuPDFReaderView mDocView;
	private View mButtonsView;
	/**
	 * Whether the top bar and lower info bar are showing; showButtons and hideButtons check it so
	 * each slide animation runs once per toggle.
	 */
	private boolean mButtonsVisible;
	private EditText mPasswordView;
	private TextView mInfoView;
	private RelativeLayout lowerInfoLayout;

	private TextView mLowerTimeTextView;
	private ImageView mLowerBatteryImageView;
	private TextView mLowerPageTextView;
	private ImageView mBookmarkImageView;
	/**
	 * Animator holding one top-bar layout per TopBarMode, selected by ordinal.
	 */
	private ViewAnimator mTopBarSwitcher;

	private ImageButton mTopHiddenImageButton;

	/**
	 * Book and user ids that key the saved reading progress in the download database.
	 */
	private String mStrBookId;
	private String mUserId;

	private EditText mSearchText;
	private ImageButton mSearchButton;

	private RelativeLayout extra_tools;

	private ImageButton epubSwitchButton;
	private boolean mLinkHighlight = false;

	/**
	 * Clock text that setBottomTime refreshes each minute; the lower label copies it only when
	 * showButtons runs.
	 */
	private String strTime;

	private Context mContext = this;
	/**
	 * Main-thread handler that showInfo uses to hide the info text after a delay.
	 */
	private final Handler mHandler = new Handler();

	private final int NOTE_DIALOG_ACTIVITY = 1;
	private final int NOTE_DIALOG_DISACTIVITY = 2;

	/**
	 * Actions the Accept top bar can confirm; OnAcceptButtonClick applies the chosen one to the
	 * current selection or drawing.
	 */
	enum AcceptMode {
		Highlight, Underline, StrikeOut, Ink, CopyText
	}

	/**
	 * Brightness presets on the system 0–255 scale.
	 */
	static final int Light_BrightNess = 255;
	static final int Neutral_BrightNess = 160;
	static final int Dead_BrightNess = 40;

	/**
	 * Gate read by the alert task and by the dialog listeners; destroyAlertWaiter clears it first
	 * so that a cancelled dialog sends no reply to the core.
	 */
	private boolean mAlertsActive = false;
	private boolean mReflow = false;
	private AsyncTask<Void, Void, MuPDFAlert> mAlertTask;
	private AlertDialog mAlertDialog;

	public void createAlertWaiter() {
		mAlertsActive = true;
		// All mupdf library calls are performed on asynchronous tasks to avoid
		// stalling
		// the UI. Some calls can lead to javascript-invoked requests to display
		// an
		// alert dialog and collect a reply from the user. The task has to be
		// blocked
		// until the user's reply is received. This method creates an
		// asynchronous task,
		// the purpose of which is to wait of these requests and produce the
		// dialog
		// in response, while leaving the core blocked. When the dialog receives
		// the
		// user's response, it is sent to the core via replyToAlert, unblocking
		// it.
		// Another alert-waiting task is then created to pick up the next alert.
		if (mAlertTask != null) {
			// Cancels any earlier waiter and dialog before starting a new one, so a single alert
			// task waits on the core.
			mAlertTask.cancel(true);
			mAlertTask = null;
		}
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
		mAlertTask = new AsyncTask<Void, Void, MuPDFAlert>() {

			@Override
			protected MuPDFAlert doInBackground(Void... arg0) {
				// Returns null when alerts were switched off before the task ran, so onPostExecute
				// shows nothing.
				if (!mAlertsActive)
					return null;
				return core.waitForAlert();
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(final MuPDFAlert result) {
				if (result != null) {
					// Maps dialog button slots 0 to 2 to the reply each one means; slots that no
					// button uses stay None.
					final MuPDFAlert.ButtonPressed pressed[] = new MuPDFAlert.ButtonPressed[3];
					for (int i = 0; i < 3; i++)
						pressed[i] = MuPDFAlert.ButtonPressed.None;
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mAlertDialog = null;
							if (mAlertsActive) {
								int index = 0;
								// BUTTON1, BUTTON2 and BUTTON3 map to slots 0, 1 and 2; for a
								// YesNo alert the No button is BUTTON2, so slot 1 sends No.
								switch (which) {
								case AlertDialog.BUTTON1:
									index = 0;
									break;
								case AlertDialog.BUTTON2:
									index = 1;
									break;
								case AlertDialog.BUTTON3:
									index = 2;
									break;
								}
								result.buttonPressed = pressed[index];
								// Send the user's response to the core, so that
								// it can
								// continue processing.
								core.replyToAlert(result);
								// Create another alert-waiter to pick up the
								// next alert.
								createAlertWaiter();
							}
						}
					};
					mAlertDialog = new AlertDialog.Builder(MyUnityActivity.this).create();
					mAlertDialog.setTitle(result.title);
					mAlertDialog.setMessage(result.message);
					// The cases fall through: OkCancel puts Cancel in slot 1 and then the Ok case
					// fills slot 0, while YesNoCancel puts Cancel in slot 2 before the YesNo case
					// fills slots 0 and 1.
					switch (result.buttonGroupType) {
					case OkCancel:
						mAlertDialog.setButton(AlertDialog.BUTTON2, getString(R.string.cancel), listener);
						pressed[1] = MuPDFAlert.ButtonPressed.Cancel;
					case Ok:
						mAlertDialog.setButton(AlertDialog.BUTTON1, getString(R.string.okay), listener);
						pressed[0] = MuPDFAlert.ButtonPressed.Ok;
						break;
					case YesNoCancel:
						mAlertDialog.setButton(AlertDialog.BUTTON3, getString(R.string.cancel), listener);
						pressed[2] = MuPDFAlert.ButtonPressed.Cancel;
					case YesNo:
						mAlertDialog.setButton(AlertDialog.BUTTON1, getString(R.string.yes), listener);
						pressed[0] = MuPDFAlert.ButtonPressed.Yes;
						mAlertDialog.setButton(AlertDialog.BUTTON2, getString(R.string.no), listener);
						pressed[1] = MuPDFAlert.ButtonPressed.No;
						break;
					}
					// Dismissing the dialog without a button replies None, so the blocked core
					// call can continue, and then arms the next waiter.
					mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							mAlertDialog = null;
							if (mAlertsActive) {
								result.buttonPressed = MuPDFAlert.ButtonPressed.None;
								core.replyToAlert(result);
								createAlertWaiter();
							}
						}
					});

					mAlertDialog.show();
				}
			}
		};

		mAlertTask.executeOnExecutor(new ThreadPerTaskExecutor());
	}

	/**
	 * Clears the flag before cancelling, so the dialog's cancel listener sees alerts switched off
	 * and neither replies nor creates a new waiter.
	 */
	public void destroyAlertWaiter() {
		mAlertsActive = false;
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
		if (mAlertTask != null) {
			mAlertTask.cancel(true);
			mAlertTask = null;
		}
	}

	private MuPDFCore openFile(String path, boolean isbuy, boolean isReaded) {
		// Keeps the part after the last slash as the file name, so /sdcard/books/a.pdf gives
		// a.pdf; a path with no slash is used whole.
		int lastSlashPos = path.lastIndexOf('/');
		mFileName = new String(lastSlashPos == -1 ? path : path.substring(lastSlashPos + 1));
		Logger.i(TAG, "Trying to open " + path);
		// Any exception while opening returns null, which onCreate turns into the cannot-open
		// dialog.
		try {
			core = new MuPDFCore(this, path, isbuy, isReaded);
			// New file: drop the old outline data
			OutlineActivityData.set(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return core;
	}

	private MuPDFCore openBuffer(byte buffer[], boolean isbuy) {
		Logger.i(TAG, "Trying to open byte buffer");
		try {
			core = new MuPDFCore(this, buffer);
			// New file: drop the old outline data
			OutlineActivityData.set(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return core;
	}

	/**
	 * Top-bar states; their order fixes which switcher child each state shows.
	 */
	enum TopBarMode {
		Main, Search, Annot, Delete, More, Accept
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unityactivity);

		rLayout = (RelativeLayout) findViewById(R.id.rLayout_unityfragment);
		mMainlayout = (RelativeLayout) findViewById(R.id.rLayout_page_unityfragment);
		
		// The reading area keeps that width, 960 px on a 1280 px screen, and starts hidden; only
		// myHandler message 1 makes it visible beside the Unity view.
		WindowManager wm = this.getWindowManager();  
		 // 阅读区域宽度取屏幕宽度的3/4
		int width = wm.getDefaultDisplay().getWidth(); 
		RelativeLayout.LayoutParams rParams =(RelativeLayout.LayoutParams)mMainlayout.getLayoutParams();
		rParams.width = width * 3 / 4;
		mMainlayout.setLayoutParams(rParams);
		mMainlayout.setVisibility(View.GONE);

		// The Unity player's view goes into rLayout next to the reading area.
		View view = mUnityPlayer.getView();
		rLayout.addView(view);

		// The starting intent must carry extras with a non-null bean, because the bean's picture
		// is read at once; missing extras throw here.
		Bundle bundle = getIntent().getExtras();
		
		mIsBuy = bundle.getBoolean("isBuy");

		String path = bundle.getString("directory_path");
		mStrBookId = bundle.getString("bookid");
		mbook_name = bundle.getString("book_name");
		myBean = (BookBean) bundle.get("bean");

		// Passes the book's picture string to the Unity object AndroidManager through its getUrl
		// method.
		UnityPlayer.UnitySendMessage("AndroidManager", "getUrl", myBean.getPic().toString());
		mShareBookBean = myBean;

		boolean isReaded = bundle.getBoolean("isReaded");

		// On failure core is null: the dialog's button finishes the activity and no reading UI is
		// built.
		core = openFile(path, mIsBuy, isReaded);

		if (core == null) {
			mAlertBuilder = new AlertDialog.Builder(this);
			AlertDialog alert = mAlertBuilder.create();
			alert.setTitle(R.string.cannot_open_document);
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dismiss),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			alert.show();

		} else {
			mUserId = SharedUtil.getUserKey(mContext);

			// 初始化界面相关
			createUI(savedInstanceState);
			// mtopRelativelayout exists only after createUI has run, so its background is set
			// after that call.
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			mtopRelativelayout.setBackgroundColor(mCurrentColor);
			
			// The lower time, battery and page bar starts hidden and is shown only together with
			// the top bar.
			lowerInfoLayout = (RelativeLayout) findViewById(R.id.lowerInfoLayout);
			lowerInfoLayout.setVisibility(View.GONE);

		}

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Brightness is read again on every resume, so the value saved in onPause reflects the
		// current system setting.
		getScreenBrightness(this);
	}

	// 获得屏幕亮度值
	public void getScreenBrightness(Activity activity) {
		// Starts at 0 and keeps that value if reading SCREEN_BRIGHTNESS throws.
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mBrightness = nowBrightnessValue;
	}

	/**
	 * Renders the reader view into a new RGB_565 bitmap of the view's size; the canvas is shifted
	 * by the scroll offsets so the scrolled-in content lands at the bitmap origin.
	 */
	public Bitmap GetandSaveCurrentImage() {
		// 构建Bitmap

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w = 0;
		int h = 0;
		Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			w = display.getWidth();
			h = display.getHeight();
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			w = display.getHeight();
			h = display.getWidth();
		}
		Bitmap Bmp = Bitmap.createBitmap(mDocView.getWidth(), mDocView.getHeight(), Bitmap.Config.RGB_565);
		// 构建一个Canvas 把当前View中内容画到Bmp中
		Canvas c = new Canvas(Bmp);
		c.translate(-mDocView.getScrollX(), -mDocView.getScrollY());
		mDocView.draw(c);
		return Bmp;

	}

	/**
	 * Asks for the document password: a correct one builds the UI, a wrong one shows the dialog
	 * again, and cancel finishes. mAlertBuilder must exist before the call.
	 */
	public void requestPassword(final Bundle savedInstanceState) {
		mPasswordView = new EditText(this);
		mPasswordView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		mPasswordView.setTransformationMethod(new PasswordTransformationMethod());

		AlertDialog alert = mAlertBuilder.create();
		alert.setTitle(R.string.enter_password);
		alert.setView(mPasswordView);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.okay),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (core.authenticatePassword(mPasswordView.getText().toString())) {
							createUI(savedInstanceState);
						} else {
							requestPassword(savedInstanceState);
						}
					}
				});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alert.show();

	}

	/**
	 * Does nothing when no document is open.
	 */
	public void createUI(Bundle savedInstanceState) {
		if (core != null) {
			// The background starts as the white resource and is then passed through
			// core.getConfigColor, as the slide flag is through isConfigSlide.
			mCurrentColor = getResources().getColor(R.color.pdf_child_view_background_white);
			mCurrentColor = core.getConfigColor(mCurrentColor);

			mIsSlide = core.isConfigSlide(mIsSlide);

			// The config page is one-based, so saved page 1 becomes index 0.
			mCurrentPageId = core.getConfigPage() - 1;
			Logger.i(TAG, "create UI -------page" + mCurrentPageId);

			// Now create the UI.
			// First create the document view
			mDocView = new MuPDFReaderView(this, mCurrentColor, mIsSlide, core.getConfigPage() - 1) {
				// Anonymous reader subclass that ties gestures to this activity: touches feed the
				// magnifier, a long press starts selection, and page moves update the labels or
				// raise the purchase prompt.
				private int mTopLayoutHeight;
				int mPointerCount = 0;

				@Override
				public boolean onTouchEvent(MotionEvent e) {
					mPointerCount = e.getPointerCount();

					// Every touch records its position and redraws the magnifier so the lens
					// follows the finger.
					mCurrentX = e.getX();
					mCurrentY = e.getY();

					if (mMagnifierView != null) {
						mMagnifierView.invalidate();
					}

					return super.onTouchEvent(e);
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					return super.onFling(e1, e2, velocityX, velocityY);
				}

				@Override
				public void onLongPress(MotionEvent e) {
					final MuPDFView pageView = (MuPDFView) getDisplayedView();
					pageView.setUserPressed(true);

					if (mButtonsVisible) {
						hideButtons();
					}

					// Only a long press outside Selecting mode starts a selection; a press while
					// already selecting does nothing more.
					if (!(mDocView.getMode() == Mode.Selecting)) {
						mDocView.setMode(Mode.Selecting);

						// 实时获得触摸位置坐标
						longX = e.getX();
						longY = e.getY();

						// The magnifier view is built once and reused for later presses.
						if (mMagnifierView == null) {
							mMagnifierView = new View(mContext) {
								@SuppressLint({ "DrawAllocation", "NewApi" })
								@TargetApi(17)
								protected void onDraw(Canvas canvas) {
									super.onDraw(canvas);

									// Draws only while the user is pressing; after release the
									// first draw drops the cached capture.
									if (PageView.mIsUserPressed) {
										if (bitmapMagnifier == null) {
											bitmapMagnifier = GetandSaveCurrentImage();
										}
										if (bitmapMagnifier != null) {
											// 1.改变坐标系统
											canvas.translate(mCurrentX - RADIUS, mCurrentY - RADIUS * 3);
											// 2.创建一个圆形或者路径
											mPath = new Path();
											// For a touch at (400, 600) the earlier translate
											// moved the origin to (250, 150), so this circle,
											// centered at (150, 150) with radius 150, appears at
											// (400, 300), 300 px above the finger.
											mPath.addCircle(RADIUS, RADIUS, RADIUS, Path.Direction.CW);
											// 3.放大镜中图片的显示
											matrix.setScale(FACTOR, FACTOR);
											// The canvas is clipped to the circle before the
											// second translate, so the enlarged page draws only
											// inside the lens.
											canvas.clipPath(mPath); // 裁剪画布
																	// 画放大的图片即可
											canvas.translate(RADIUS - FACTOR * mCurrentX, RADIUS - FACTOR
													* mCurrentY);
											// With the preceding translate of (150 - 800, 150 -
											// 1200) = (-650, -1050), the 2x matrix maps the
											// touched point (400, 600) to (800, 1200) and then to
											// (150, 150), the lens center.
											canvas.drawBitmap(GetandSaveCurrentImage(), matrix, null);
										}
									} else if (bitmapMagnifier != null) {
										bitmapMagnifier = null;
									}

								}
							};

							mMainlayout.addView(mMagnifierView);
						}

						// Seeds the selection with a 60 by 4 px band around the press, so a press
						// at (200, 300) selects from (170, 298) to (230, 302).
						pageView.selectText(e.getX() - 30, e.getY() - 2, e.getX() + 30, e.getY() + 2);
					}

				}

				// 移至哪一页
				@Override
				protected void onMoveToChild(int i) {
					if (mButtonsVisible) {
						hideButtons();
					}
					if (core != null) {
						// A page flagged by isBuyIndicate shows the purchase prompt and skips the
						// base move handling, so mCurrentPageId and the labels keep the previous
						// page.
						if (core.isBuyIndicate(i)) {
							mbuy_linearlayout.setVisibility(View.VISIBLE);
						} else {

							super.onMoveToChild(i);
							mupdfAdapter.setShowChildView(i);

							mCurrentPageId = i;

							setTitle();

							// The label shows the one-based page over the total, so index 4 of 120
							// reads 5/120; bookmarks are also keyed one-based.
							mLowerPageTextView.setText((i + 1) + "/" + core.countSumPages());
							if (core.existsBookmark(mDocView.getDisplayedViewIndex() + 1)) {
								mBookmarkImageView.setVisibility(View.VISIBLE);
							} else {
								mBookmarkImageView.setVisibility(View.GONE);
							}

						}
					}
				}

				@Override
				protected void onShowPayView() {
					// 显示购买的加载窗口
					mbuy_linearlayout.setVisibility(View.VISIBLE);
				}

				@Override
				protected void onTapMainDocArea() {
					// A tap on the page toggles the bars.
					if (!mButtonsVisible) {
						showButtons();
					} else {
						hideButtons();
					}
				}

				@Override
				protected void onDocMotion() {
					// Document motion hides the bars.
					hideButtons();
				}

				@Override
				protected void onHit(Hit item) {
					// In Annot mode, hitting an annotation switches to Delete mode; a hit in
					// Delete mode returns to Annot and falls through to the deselect that all
					// other modes use.
					switch (mTopBarMode) {
					case Annot:
						if (item == Hit.Annotation) {
							showButtons();
							mTopBarMode = TopBarMode.Delete;
						}
						break;
					case Delete:
						mTopBarMode = TopBarMode.Annot;
						// fall through
					default:
						// Not in annotation editing mode, but the pageview
						// will still select and highlight hit annotations, so
						// deselect just in case.
						MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
						if (pageView != null)
							pageView.deselectAnnotation();
						break;
					}
				}

				// Opens the selection pop-up only for a non-empty selection and keeps the touch
				// point for a later note.
				protected void onSelectText(int x, int y) {
					System.out.println("onSelectText");
					String text = ((MuPDFView) mDocView.getDisplayedView()).getSelectedText(false);

					if (text != null && !("".equals(text))) {
						// 标注 弹出输入笔记对话
						mNoteX = x;
						mNoteY = y;

						// The pop-up grows from its center over 300 ms; fill-after keeps it at
						// full size.
						ScaleAnimation anim = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						anim.setDuration(300);
						anim.setFillAfter(true);
						mReadingPopWin.setAnimation(anim);
						mReadingPopWin.setVisibility(View.VISIBLE);

						ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(mReadingPopWin.getLayoutParams());

						// The arrow background follows x by thirds of mReadingAreaWidth (if the
						// width were 900, x 200 would pick left and x 700 right), and isUp puts
						// the pop-up its measured height plus 10 px above the point, or else 10 px
						// below it.
						int marginTop = 0;
						if (y > mReadingAreaHeight / 2) {
							if (mDocView.isUp()) {
								if (x < mReadingAreaWidth / 3) {
									mReadingPopWinRootView.setBackgroundResource(R.drawable.reading_popwin_up);
								} else if (x > mReadingAreaWidth - mReadingAreaWidth / 3) {
									mReadingPopWinRootView.setBackgroundResource(R.drawable.reading_popwin_up_right);
								} else {
									mReadingPopWinRootView
											.setBackgroundResource(R.drawable.reading_popwin_up_center);
								}
								marginTop = y - mReadingPopWinRootView.getMeasuredHeight() - 10;
							} else {
								marginTop = y + 10;
								if (x < mReadingAreaWidth / 3) {
									mReadingPopWinRootView.setBackgroundResource(R.drawable.reading_popwin_down);
								} else if (x > mReadingAreaWidth - mReadingAreaWidth / 3) {
									mReadingPopWinRootView
											.setBackgroundResource(R.drawable.reading_popwin_down_right);
								} else {
									mReadingPopWinRootView
											.setBackgroundResource(R.drawable.reading_popwin_down_center);
								}
							}
						} else {
							if (mDocView.isUp()) {
								if (x < mReadingAreaWidth / 3) {
									mReadingPopWinRootView.setBackgroundResource(R.drawable.reading_popwin_up);
								} else if (x > mReadingAreaWidth - mReadingAreaWidth / 3) {
									mReadingPopWinRootView.setBackgroundResource(R.drawable.reading_popwin_up_right);
								} else {
									mReadingPopWinRootView
											.setBackgroundResource(R.drawable.reading_popwin_up_center);
								}
								marginTop = y - mReadingPopWinRootView.getMeasuredHeight() - 10;
							} else {
								marginTop = y + 10;
								if (x < mReadingAreaWidth / 3) {
									mReadingPopWinRootView.setBackgroundResource(R.drawable.reading_popwin_down);
								} else if (x > mReadingAreaWidth - mReadingAreaWidth / 3) {
									mReadingPopWinRootView
											.setBackgroundResource(R.drawable.reading_popwin_down_right);
								} else {
									mReadingPopWinRootView
											.setBackgroundResource(R.drawable.reading_popwin_down_center);
								}
							}
						}

						// Only the left and top margins are set; right and bottom keep what the
						// pop-up's own params held.
						marginParams.setMargins(mReadingPopWinMarginLeft, marginTop, marginParams.rightMargin,
								marginParams.bottomMargin);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
						mReadingPopWin.setLayoutParams(layoutParams);
					}
				}

				@Override
				protected void onReSelectText() {
					hideReadingPopWindow();
				}

				@Override
				protected void onCancelSelect() {
					// Cancelling hides the pop-up, reads the selection with the true flag and
					// returns the reader to Viewing mode.
					hideReadingPopWindow();
					((MuPDFView) mDocView.getDisplayedView()).getSelectedText(true);
					mDocView.setMode(Mode.Viewing);
				}

			};

			// Orientation 2 is ORIENTATION_LANDSCAPE, so configurationChanged gets false in
			// landscape and true otherwise, in line with onConfigurationChanged.
			if (getResources().getConfiguration().orientation == 2) {
				mDocView.configurationChanged(false);
			} else {
				mDocView.configurationChanged(true);
			}

			core.setBackgourndColor(mCurrentColor);

			mupdfAdapter = new MuPDFPageAdapter(this, core);
			mDocView.setAdapter(mupdfAdapter);
			mDocView.setLinksEnabled(true);

			// Adapter callbacks: video opens VideoActivity, a tapped note opens the edit dialog,
			// and setConnectView sets the visibility of cennect_ind_textview.
			mupdfAdapter.setCallback(new MuPDFPageAdapter.MuPDFPageAdapterCallBack() {

				@Override
				public void VoideCallBack(ViewPlayer videoPlayer, boolean isStarting, int nCurrentPosition,
						int nDuration, String strIconPath, String strPath) {
					// Kept until onActivityResult resumes it with the position the video activity
					// returns.
					mVideoPlayer = videoPlayer;

					if (mVideoPlayer == null) {
						Logger.i("callBack", "mVideoPlayer == null ");
					}

					Intent meIntent = new Intent(MyUnityActivity.this, VideoActivity.class);
					meIntent.putExtra("getCurrentPosition", nCurrentPosition);
					meIntent.putExtra("nDuration", nDuration);
					meIntent.putExtra("strIconPath", strIconPath);
					meIntent.putExtra("strPath", strPath);
					meIntent.putExtra("isStarting", isStarting);

					((Activity) mContext).startActivityForResult(meIntent, VIDEO_ACTIVITY_REQUEST);
				}

				@Override
				public void NoteCallBack(NoteObj noteobj) {
					// Edit path: storing the note makes the save button update it instead of
					// adding a new one.
					pdf_note_dialog.setVisibility(View.VISIBLE);
					mEditNoteObj = noteobj;
					mNoteTitle.setText("修改笔记");
					tv_orig_content.setText(noteobj.mStrSource);
					note_EditText.setText(noteobj.mStrNote);
				}

				@Override
				public void setConnectView(int vis) {
					cennect_ind_textview.setVisibility(vis);
				}
			});

			// Built after mDocView exists, because makeButtonsView reads the displayed index for
			// the bookmark icon.
			makeButtonsView();

			// Activate the seachr-preparing button
			mSearchView = getLayoutInflater().inflate(R.layout.search_result, null);
			mListViewSrarchResult = (ListView) mSearchView.findViewById(R.id.search_list_result);
			mSearchResultLoading = (ProgressBar) mSearchView.findViewById(R.id.search_result_loading);

			// Picking a result publishes it as the current search result, closes the list and
			// moves to its page; resetupChildren lets the page views pick up the new result.
			mListViewSrarchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SearchTaskResult result = (SearchTaskResult) parent.getAdapter().getItem(position);
					SearchTaskResult.set(result);
					mSearchView.setVisibility(View.GONE);
					mDocView.setDisplayedViewIndex(result.pageNumber);
					mDocView.resetupChildren();
					setTitle();
				}
			});
			mSearchView.setVisibility(View.GONE);

			mReadingPopWin = getLayoutInflater().inflate(R.layout.reading_popwindow, null);
			mReadingPopWinRootView = (LinearLayout) mReadingPopWin.findViewById(R.id.reading_popwin_root);
			Button btnSerach = (Button) mReadingPopWin.findViewById(R.id.reading_popwin_btn_search);
			Button btnBianQian = (Button) mReadingPopWin.findViewById(R.id.reading_popwin_btn_bq);
			Button btnfeedback = (Button) mReadingPopWin.findViewById(R.id.reading_popwin_btn_feed);
			Button btnDelete = (Button) mReadingPopWin.findViewById(R.id.reading_popwin_btn_delete);

			// Search button: copies the selection into the search field and opens search mode;
			// with no selection it only shows a hint.
			btnSerach.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					hideReadingPopWindow();

					String text = ((MuPDFView) mDocView.getDisplayedView()).getSelectedText(true);
					if (text != null) {

						showButtons();
						searchModeOn();
						Logger.i(TAG, "select text is " + text);
						mSearchText.setText(text);
						mDocView.setMode(MuPDFReaderView.Mode.Viewing);

					} else {
						showInfo("请先选择文本");
					}
				}
			});
			// Note button: asks the adapter for a note anchor at the selection point, converted to
			// page-view coordinates, and opens the dialog only if one is found.
			btnBianQian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					hideReadingPopWindow();

					View v2 = mDocView.getDisplayedView();
					error_colorselect_layout.setVisibility(View.GONE);
					mNoteTitle.setText("添加笔记");
					note_button_ok.setText("保存");

					// One-element arrays act as out-parameters that getNotePoit fills.
					float[] flLeft = { 0 };
					float[] flWidth = { 0 };
					float[] flTop = { 0 };
					float[] flHeight = { 0 };
					if (mupdfAdapter.getNotePoit(mNoteX - v2.getLeft(), mNoteY - v2.getTop(), mCurrentPageId,
							flLeft, flWidth, flTop, flHeight)) {
						pdf_note_dialog.setVisibility(View.VISIBLE);
						mNotePointLeft = flLeft[0];
						mNotePointWidth = flWidth[0];
						mNotePointTop = flTop[0];
						mNotePointHeight = flHeight[0];
					}

					// 批注 弹出输入笔记对话
					MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();

					// The selected text fills the source field, which the save button stores as
					// the note's source.
					String text = pageView.getSelectedText(true);
					if (text != null)

					{
						Logger.i(TAG, "select text is " + text);

						tv_orig_content.setText(text);
						note_EditText.setHint("在这里添加笔记......");
					}
				}

			});

			// Feedback button: opens the same dialog with the submit label, and the OK handler
			// tells feedback from a note by that label.
			btnfeedback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					hideReadingPopWindow();

					error_colorselect_layout.setVisibility(View.GONE);
					mNoteTitle.setText("错误反馈");
					note_button_ok.setText("提交");
					pdf_note_dialog.setVisibility(View.VISIBLE);

					String text = ((MuPDFView) mDocView.getDisplayedView()).getSelectedText(true);

					if (text != null) {
						Logger.i(TAG, "select text is " + text);
						tv_orig_content.setText(text);
						note_EditText.setHint("在这里输入您的反馈信息......");
					}
				}
			});

			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideReadingPopWindow();
					final MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
					pageView.deselectText();
				}
			});

			mReadingPopWin.setVisibility(View.INVISIBLE);

			// Views are added in stacking order: the document, then the button overlay, the search
			// list and last the pop-up, which draws above the rest.
			mDocView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT));
			mMainlayout.addView(mDocView);
			mMainlayout.addView(mButtonsView);

			if (isTab()) {
				View tab = getLayoutInflater().inflate(R.layout.menu_tab, null);
				mMenuView = new MenuView(this, tab);
				mMenuView.setVisibility(View.GONE);

				mMenuView.setOnMenuViewCallBack(new MenuView.MenuViewCallBack() {
					@Override
					public void CallBack(int resultCode) {

						if (resultCode >= 0) {
							mDocView.setDisplayedViewIndex(resultCode);
							setTitle();
							if (core.existsBookmark(resultCode + 1)) {
								mBookmarkImageView.setVisibility(View.VISIBLE);
							} else {
								mBookmarkImageView.setVisibility(View.GONE);
							}

						} else {
							if (core.existsBookmark(mCurrentPageId + 1)) {
								mBookmarkImageView.setVisibility(View.VISIBLE);
							} else {
								mBookmarkImageView.setVisibility(View.GONE);
							}
						}

						mMenuView.setVisibility(View.GONE);

					}
				});

				mMainlayout.addView(tab);
			}

			mMainlayout.addView(mSearchView, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

			mMainlayout.addView(mReadingPopWin);

			// Search callbacks: a single hit jumps to its page, and a result list opens the result
			// panel and gathers context text for each hit through findSB.
			mSearchTask = new SearchTask(this, core) {
				@Override
				protected void onTextFound(SearchTaskResult result) {
					SearchTaskResult.set(result);
					// Ask the ReaderView to move to the resulting page
					mDocView.setDisplayedViewIndex(result.pageNumber);
					// Make the ReaderView act on the change to SearchTaskResult
					// via overridden onChildSetup method.
					mDocView.resetupChildren();
				}

				@Override
				protected void onTextFound(List<SearchTaskResult> result) {
					// An empty list only shows a not-found hint.
					if (result.size() <= 0) {
						showInfo("未查到该词");
					} else {
						mSearchView.setVisibility(View.VISIBLE);

						mSearchResultLoading.setVisibility(View.VISIBLE);

						// 每次搜索重新收集关键词上下文
						mStringAroundKeyWord = new ArrayList<String>();
						// The context list is rebuilt for each search so its entries line up by
						// index with the result list.
						findSB(result);

					}
				}
			};

			mSearchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchAllPage();
				}
			});

			extra_tools = (RelativeLayout) mButtonsView.findViewById(R.id.extra_tools);
			extra_tools.setVisibility(View.GONE);

		}
	}

	/**
	 * Puts the contents entry for the current page in both title fields. The loop keeps the last
	 * entry whose pageIdex is at most the one-based page: with entries at pages 1, 5 and 12 and
	 * index 6 (page 7), the entry at 5 wins. This relies on the entries being in page order.
	 */
	private void setTitle() {
		if (mTitleTextview != null) {

			int count = MuPDFCore.mMMContentsList.size();
			for (int p = 0; p < count; p++) {
				if (mCurrentPageId + 1 >= MuPDFCore.mMMContentsList.get(p).pageIdex) {
					mTitleTextview.setText(MuPDFCore.mMMContentsList.get(p).name);
					epub_navigate_position_text
							.setText(MuPDFCore.mMMContentsList.get(p).name);
				}

			}
		}
	}

	/**
	 * Index of the next result findSB handles; it is reset to 0 after the last one so the next
	 * search starts over.
	 */
	private int searchResultCount;
	private List<String> mStringAroundKeyWord = new ArrayList<String>();

	/**
	 * Gathers the text around each hit one result at a time. It selects the first box of the hit,
	 * reads the selected text 50 ms later, appends it and recurses. After the last result it
	 * builds the list adapter and hides the loader. The list must be non-empty, which the caller
	 * checks.
	 */
	public void findSB(final List<SearchTaskResult> result) {
		final MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
		final SearchTaskResult ret = result.get(searchResultCount);
		RectF firstKeyWorkRect = ret.searchBoxes[0];
		pageView.selectText(ret.pageNumber, firstKeyWorkRect.left, firstKeyWorkRect.top, firstKeyWorkRect.right,
				firstKeyWorkRect.bottom);
		searchResultCount++;

		// Each read is posted 50 ms after its selection, and each step posts the next one, so
		// steps run one at a time on the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				String haha = pageView.getSelectedText(true);
				mStringAroundKeyWord.add(haha);
				Logger.i(TAG, "string around key works is " + haha);
				if (searchResultCount >= result.size()) {
					searchResultCount = 0;
					mSearchResultAdapter = new SearchResultAdapter(result, mStringAroundKeyWord);
					mListViewSrarchResult.setAdapter(mSearchResultAdapter);
					mSearchResultLoading.setVisibility(View.GONE);
				} else {
					findSB(result);
				}
			}
		}, 50);
	}

	private boolean isTab() {
		return false;
	}

	/**
	 * For the outline and menu requests the result code itself is the zero-based target page; a
	 * negative code means no move.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case OUTLINE_REQUEST:
			if (resultCode >= 0) {
				mDocView.setDisplayedViewIndex(resultCode);
				setTitle();
			}
			break;
		case PRINT_REQUEST:
			if (resultCode == RESULT_CANCELED)
				showInfo(getString(R.string.print_failed));
			break;
		case MENU_ACTIVITY_REQUEST:
			if (resultCode >= 0) {
				// A target at or past core.countPages() shows the purchase prompt instead; with
				// countPages() 20, code 25 prompts and code 7 moves to page 8.
				if (resultCode >= core.countPages()) {
					mbuy_linearlayout.setVisibility(View.VISIBLE);
				} else {
					mDocView.setDisplayedViewIndex(resultCode);
					setTitle();
				}
			} else {
				// With no page chosen the current view is refreshed; either way the bookmark icon
				// is then synced to the displayed page.
				mDocView.refresh(false);
			}
			if (core.existsBookmark(mDocView.getDisplayedViewIndex() + 1)) {
				mBookmarkImageView.setVisibility(View.VISIBLE);
			} else {
				mBookmarkImageView.setVisibility(View.GONE);
			}
			break;
		case VIDEO_ACTIVITY_REQUEST:
			// Resumes the inline player at the position and play state that VideoActivity
			// returned, then drops the reference.
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					int mnCurrentPosition = bundle.getInt("getCurrentPosition");
					boolean mIsStarting = bundle.getBoolean("isStarting");

					if (mVideoPlayer != null) {
						mVideoPlayer.resetupMediaPlayer(mIsStarting, mnCurrentPosition);
						mVideoPlayer = null;
					} else {
						Logger.i("VIDEO_ACTIVITY_REQUEST", "mVideoPlayer == null ");
					}

					Logger.i("VIDEO_ACTIVITY_REQUEST", "mnCurrentPosition " + mnCurrentPosition + "  mIsStarting "
							+ mIsStarting);
				}
			}

			break;

		case PAY_ACTIVITY_REQUEST:
			// Result code 1 counts as a completed purchase: core is marked bought and the pages
			// are redrawn; any other code shows the failure toast.
			if (resultCode == 1) {
				setIndicator(getString(R.string.pdf_buy_success));
				core.setBuy(true);
				mDocView.refresh(false);
			} else
				setIndicator(getString(R.string.pdf_buy_fail));

			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Portrait passes true; landscape and any other orientation pass false.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mDocView.configurationChanged(true);
		} else {
			mDocView.configurationChanged(false);
		}
	}

	private void reflowModeSet(boolean reflow) {
	}

	private void toggleReflow() {
		reflowModeSet(!mReflow);
		showInfo(mReflow ? getString(R.string.entering_reflow_mode) : getString(R.string.leaving_reflow_mode));
	}

	/**
	 * Puts the file name in the bundle and the page index in preferences under "page" plus the
	 * file name, such as pagea.pdf; the three flags are written only when true, so a missing key
	 * means false.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mFileName != null && mDocView != null) {
			outState.putString("FileName", mFileName);

			// Store current page in the prefs against the file name,
			// so that we can pick it up each time the file is loaded
			// Other info is needed only for screen-orientation change,
			// so it can go in the bundle
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("page" + mFileName, mDocView.getDisplayedViewIndex());
			edit.commit();
		}

		if (!mButtonsVisible)
			outState.putBoolean("ButtonsHidden", true);

		if (mTopBarMode == TopBarMode.Search)
			outState.putBoolean("SearchMode", true);

		if (mReflow)
			outState.putBoolean("ReflowMode", true);
	}

	/**
	 * Saves progress on every pause: pauses media on the current page, stores the one-based page
	 * with color, slide flag and brightness in core, and writes the zero-based index to the
	 * database. It also stops any search and updates the preferences page. Exceptions are printed
	 * and swallowed.
	 */
	@Override
	protected void onPause() {
		Logger.i(TAG, "onPause");
		super.onPause();
		try {
			if (mupdfAdapter != null) {
				mupdfAdapter.pauseMedia(mCurrentPageId);
			}
			if (core != null) {
				core.setCurrentConfig(mCurrentPageId + 1, mCurrentColor, mIsSlide, mBrightness);
				DBAdapter.createDBAdapter(mContext).updateDownR(mStrBookId, mUserId, mCurrentPageId);
			}

			if (mSearchTask != null)
				mSearchTask.stop();

			if (mFileName != null && mDocView != null) {
				SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("page" + mFileName, mDocView.getDisplayedViewIndex());
				edit.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves progress before core.onDestroy, then tears down the view, the adapter, the battery
	 * receiver and the minute timer. core is set to null outside the try, so it is cleared even if
	 * a step threw.
	 */
	@Override
	public void onDestroy() {
		try{
			if (core != null) {
				core.setCurrentConfig(mCurrentPageId + 1, mCurrentColor, mIsSlide, mBrightness);
				Logger.i(TAG, "destroy-----fresh page" + mCurrentPageId);
				DBAdapter.createDBAdapter(mContext).updateDownR(mStrBookId, mUserId, mCurrentPageId);
				core.onDestroy();
			}

			DBAdapter.close();

			if (mAlertTask != null) {
				mAlertTask.cancel(true);
				mAlertTask = null;
			}
			if (mDocView != null) {
				mDocView.onDestroy();
			}

			if (mupdfAdapter != null) {
				mupdfAdapter.onDestroy();
			}

			if (mBatteryReceiver != null) {
				unregisterReceiver(mBatteryReceiver);
				mBatteryReceiver = null;
			}

			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		core = null;
		super.onDestroy();
	}

	/**
	 * Disabled buttons are tinted grey (128) and enabled ones white.
	 */
	private void setButtonEnabled(ImageButton button, boolean enabled) {
		button.setEnabled(enabled);
		button.setColorFilter(enabled ? Color.argb(0xFF, 255, 255, 255) : Color.argb(0xFF, 128, 128, 128));
	}

	private void setLinkHighlight(boolean highlight) {
		mLinkHighlight = highlight;
		mDocView.setLinksEnabled(highlight);
	}

	/**
	 * Slides the top bar down from above by its own height over 200 ms and shows the lower bar
	 * with the last clock text; it does nothing without a document or when already visible.
	 */
	private void showButtons() {
		if (core == null)
			return;

		cennect_ind_textview.setVisibility(View.GONE);
		if (!mButtonsVisible) {
			mButtonsVisible = true;

			Animation anim = new TranslateAnimation(0, 0, -mTopBarSwitcher.getHeight(), 0);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					mTopBarSwitcher.setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});
			mTopBarSwitcher.startAnimation(anim);

			// 底部时间电池等信息
			lowerInfoLayout.setVisibility(View.VISIBLE);
			if (mLowerTimeTextView != null) {
				mLowerTimeTextView.setText(strTime);
			}
		}
	}

	/**
	 * Closes the settings panel and cennect_ind_textview even when the bars are already hidden;
	 * the switcher turns invisible only when the 200 ms slide-up ends, so the motion can be seen.
	 */
	private void hideButtons() {
		if (mSettingPancel.getVisibility() == View.VISIBLE) {
			mSettingPancel.setVisibility(View.GONE);
		}

		cennect_ind_textview.setVisibility(View.GONE);
		if (mButtonsVisible) {
			mButtonsVisible = false;
			hideKeyboard();
			Animation anim = new TranslateAnimation(0, 0, 0, -mTopBarSwitcher.getHeight());
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mTopBarSwitcher.setVisibility(View.INVISIBLE);
				}
			});
			mTopBarSwitcher.startAnimation(anim);
			lowerInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Entering search mode focuses the field, opens the keyboard and shows the switcher child for
	 * Search.
	 */
	private void searchModeOn() {
		if (mTopBarMode != TopBarMode.Search) {
			mTopBarMode = TopBarMode.Search;
			// Focus on EditTextWidget
			mSearchText.requestFocus();
			showKeyboard();
			mTopBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
		}
	}

	/**
	 * Leaving search clears the shared search result and sets up the page views again so their
	 * highlights go away.
	 */
	private void searchModeOff() {
		if (mTopBarMode == TopBarMode.Search) {
			mTopBarMode = TopBarMode.Main;
			hideKeyboard();
			mTopBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
			SearchTaskResult.set(null);
			// Make the ReaderView act on the change to mSearchTaskResult
			// via overridden onChildSetup method.
			mDocView.resetupChildren();
		}
	}

	private void updatePageNumView(int index) {
		if (core == null)
			return;

	}

	private void printDoc() {
		if (!core.fileFormat().startsWith("PDF")) {
			showInfo(getString(R.string.format_currently_not_supported));
			return;
		}

		Intent myIntent = getIntent();
		Uri docUri = myIntent != null ? myIntent.getData() : null;

		if (docUri == null) {
			showInfo(getString(R.string.print_failed));
			return;
		}

		if (docUri.getScheme() == null)
			docUri = Uri.parse("file://" + docUri.toString());

		Intent printIntent = new Intent(this, PrintDialogActivity.class);
		printIntent.setDataAndType(docUri, "application/pdf");
		printIntent.putExtra("title", mFileName);
		startActivityForResult(printIntent, PRINT_REQUEST);
	}

	/**
	 * Shows the message and hides it again 1500 ms later.
	 */
	private void showInfo(String message) {
		mInfoView.setText(message);
		mInfoView.setVisibility(View.VISIBLE);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mInfoView.setVisibility(View.INVISIBLE);
			}
		}, 1500);
	}

	/**
	 * Inflates the overlay and wires its controls. It reads core and mDocView, so it must run
	 * after both exist, and it also starts the minute clock and the battery receiver.
	 */
	private void makeButtonsView() {

		mButtonsView = getLayoutInflater().inflate(R.layout.buttons, null);

		mInfoView = (TextView) mButtonsView.findViewById(R.id.info);
		mInfoView.setVisibility(View.INVISIBLE);

		cennect_ind_textview = (TextView) mButtonsView.findViewById(R.id.cennect_ind_textview);
		cennect_ind_textview.setVisibility(View.GONE);

		mtopRelativelayout = (RelativeLayout) mButtonsView.findViewById(R.id.topRelativelayout);
		mtopRelativelayout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {

				showButtons();
			}
		});
		mTopHiddenImageButton = (ImageButton) mButtonsView.findViewById(R.id.topHideButton);
		// The touch listeners here swap the pressed and normal images on down and up and act on
		// up; returning false leaves the event to the button's own handling.
		mTopHiddenImageButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTopHiddenImageButton.setImageResource(R.drawable.pdf_top_button_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mTopHiddenImageButton.setImageResource(R.drawable.pdf_top_button);
					showButtons();
				}
				return false;
			}
		});

		epub_navigate_position_text = (TextView) mButtonsView.findViewById(R.id.epub_navigate_position_text);
		epub_navigate_position_text.setText(mbook_name);
		mTitleTextview = (TextView) mButtonsView.findViewById(R.id.titleTextview);
		mTitleTextview.setText(mbook_name);
		mLowerTimeTextView = (TextView) mButtonsView.findViewById(R.id.lower_time_textview);
		mLowerBatteryImageView = (ImageView) mButtonsView.findViewById(R.id.lower_battery_imageView);
		mLowerPageTextView = (TextView) mButtonsView.findViewById(R.id.lower_page_textview);
		// The lower label starts from the saved one-based page over the total.
		mLowerPageTextView.setText(core.getConfigPage() + "/" + core.countSumPages());

		book_navigateslider_help = (SeekBar) mButtonsView.findViewById(R.id.book_navigateslider_help);
		 book_navigateslider_help.setThumb(getResources()
				.getDrawable(R.drawable.seeek_bar_thum_b));
		book_navigateslider_help.setProgressDrawable(getResources()
				.getDrawable((R.drawable.thumbar)));
		// The slider spans all pages; dragging to or past core.countPages() shows the purchase
		// prompt and snaps back, so with countPages() 20 a drag to 35 is set back to 20.
		book_navigateslider_help.setMax(core.countSumPages());
		book_navigateslider_help.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if (fromUser) {

					if (progress >= core.countPages()) {

						mbuy_linearlayout.setVisibility(View.VISIBLE);
						book_navigateslider_help.setProgress(core.countPages());
					} else {
						mDocView.setDisplayedViewIndex2(progress);
						setTitle();

					}

				} else {
					Logger.i("PDF", "返回到前的章节");
				}
			}

		});

		mBookmarkImageView = (ImageView) mButtonsView.findViewById(R.id.bookMarkImageView);
		if (core.existsBookmark(mDocView.getDisplayedViewIndex() + 1)) {
			mBookmarkImageView.setVisibility(View.VISIBLE);
		} else {
			mBookmarkImageView.setVisibility(View.GONE);
		}

		bookmarkButton = (ImageButton) mButtonsView.findViewById(R.id.bookmarkButton);
		bookmarkButton.setBackgroundColor(Color.TRANSPARENT);
		// Release toggles the bookmark for the one-based page shown: if there is none it adds one
		// and shows the icon, otherwise it removes it and hides the icon.
		bookmarkButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bookmarkButton.setImageResource(R.drawable.pdf_bookmark_press);
					bookmarkButton.setBackgroundColor(Color.TRANSPARENT);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bookmarkButton.setImageResource(R.drawable.pdf_bookmark);
					hideButtons();
					if (!core.existsBookmark(mDocView.getDisplayedViewIndex() + 1)) {
						mBookmarkImageView.setVisibility(View.VISIBLE);
						core.addBookmark(mDocView.getDisplayedViewIndex() + 1);
					} else {
						mBookmarkImageView.setVisibility(View.GONE);
						MuPDFCore.deleteBookmark(mDocView.getDisplayedViewIndex() + 1);
					}
				}
				return false;
			}
		});

		// 返回
		ImageButton backButtonButton = (ImageButton) mButtonsView.findViewById(R.id.backButton);
		backButtonButton.setBackgroundColor(Color.TRANSPARENT);
		backButtonButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ImageButton button = (ImageButton) v;
					button.setImageResource(R.drawable.pdf_back_press);
					button.setBackgroundColor(Color.TRANSPARENT);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageButton button = (ImageButton) v;
					button.setImageResource(R.drawable.pdf_back);

					finish();
				}
				return false;
			}
		});

		// 目录
		ImageButton contentsButtonButton = (ImageButton) mButtonsView.findViewById(R.id.contentsButton);
		contentsButtonButton.setBackgroundColor(Color.TRANSPARENT);
		// Release opens the tab menu when one was built, and otherwise MenuActivity with the
		// current page and bean; its result returns under MENU_ACTIVITY_REQUEST.
		contentsButtonButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ImageButton button = (ImageButton) v;
					button.setImageResource(R.drawable.pdf_contents_press);
					button.setBackgroundColor(Color.TRANSPARENT);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageButton button = (ImageButton) v;
					button.setImageResource(R.drawable.pdf_contents);
					if (isTab() || mMenuView != null) {
						mMenuView.setVisibility(View.VISIBLE);
						mMenuView.refresh();
					} else {
						Intent intent = new Intent(mContext, MenuActivity.class);
						intent.putExtra("current_page_id", mCurrentPageId);
						intent.putExtra("bean", myBean);
						startActivityForResult(intent, MENU_ACTIVITY_REQUEST);
					}
				}
				return false;
			}
		});

		// 设置
		ImageButton settingButton = (ImageButton) mButtonsView.findViewById(R.id.settingButton);
		settingButton.setBackgroundColor(Color.TRANSPARENT);
		// Release toggles the settings panel between shown and gone.
		settingButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ImageButton button = (ImageButton) v;
					button.setImageResource(R.drawable.pdf_setting_press);
					button.setBackgroundColor(Color.TRANSPARENT);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageButton button = (ImageButton) v;
					button.setImageResource(R.drawable.pdf_setting);
					
					if (mSettingPancel.getVisibility() == View.GONE) {
						mSettingPancel.setVisibility(View.VISIBLE);
					} else {
						mSettingPancel.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});

		mSettingPancel = (LinearLayout) mButtonsView.findViewById(R.id.pdf_setting_panel);
		mSettingPancel.setVisibility(View.GONE);

		mSettingGreenButton = (ImageButton) mButtonsView.findViewById(R.id.pdf_setting_color_green_button);
		// Each color button shows its selected image on press. On release it resets the other two
		// and stores the color in mCurrentColor, the top bar, core and the page views.
		mSettingGreenButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSettingGreenButton.setImageResource(R.drawable.pdf_color_green_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mSettingOrangeButton.setImageResource(R.drawable.pdf_color_orange_nor);
					mSettingWhiteButton.setImageResource(R.drawable.pdf_color_white_nor);

					mCurrentColor = mContext.getResources().getColor(R.color.pdf_child_view_background_green);

					mtopRelativelayout.setBackgroundColor(mCurrentColor);

					core.setBackgourndColor(mCurrentColor);
					core.setCurrentConfig(mCurrentPageId, mCurrentColor, mIsSlide, mBrightness);

					mDocView.setChildViewBackgroundColorRes(mCurrentColor);
				}

				return false;
			}
		});

		mSettingOrangeButton = (ImageButton) mButtonsView.findViewById(R.id.pdf_setting_color_orange_button);
		mSettingOrangeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSettingOrangeButton.setImageResource(R.drawable.pdf_color_orange_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mSettingGreenButton.setImageResource(R.drawable.pdf_color_green_nor);
					mSettingWhiteButton.setImageResource(R.drawable.pdf_color_white_nor);

					mCurrentColor = mContext.getResources().getColor(R.color.pdf_child_view_background_orange);
					mtopRelativelayout.setBackgroundColor(mCurrentColor);
					core.setCurrentConfig(mCurrentPageId, mCurrentColor, mIsSlide, mBrightness);
					core.setBackgourndColor(mCurrentColor);
					mDocView.setChildViewBackgroundColorRes(mCurrentColor);
				}

				return false;
			}
		});

		mSettingWhiteButton = (ImageButton) mButtonsView.findViewById(R.id.pdf_setting_color_white_button);
		mSettingWhiteButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSettingWhiteButton.setImageResource(R.drawable.pdf_color_white_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mSettingGreenButton.setImageResource(R.drawable.pdf_color_green_nor);
					mSettingOrangeButton.setImageResource(R.drawable.pdf_color_orange_nor);

					mCurrentColor = mContext.getResources().getColor(R.color.pdf_child_view_background_white);
					mtopRelativelayout.setBackgroundColor(mCurrentColor);
					core.setCurrentConfig(mCurrentPageId, mCurrentColor, mIsSlide, mBrightness);
					core.setBackgourndColor(mCurrentColor);
					mDocView.setChildViewBackgroundColorRes(mCurrentColor);
				}

				return false;
			}
		});

		// 标记当前保存的背景色
		mSettingGreenButton.setImageResource(R.drawable.pdf_color_green_nor);
		// Marks the saved color: all three start unselected, then the one equal to the stored
		// config color is selected; a stored color matching none leaves all three unselected.
		mSettingOrangeButton.setImageResource(R.drawable.pdf_color_orange_nor);
		mSettingWhiteButton.setImageResource(R.drawable.pdf_color_white_nor);
		if (getResources().getColor(R.color.pdf_child_view_background_green) == core.getConfigColor(mCurrentColor)) {
			mSettingGreenButton.setImageResource(R.drawable.pdf_color_green_selected);
		} else if (getResources().getColor(R.color.pdf_child_view_background_orange) == core
				.getConfigColor(mCurrentColor)) {
			mSettingOrangeButton.setImageResource(R.drawable.pdf_color_orange_selected);
		} else if (getResources().getColor(R.color.pdf_child_view_background_white) == core
				.getConfigColor(mCurrentColor)) {
			mSettingWhiteButton.setImageResource(R.drawable.pdf_color_white_selected);
		}

		mSettingSlideButton = (ImageButton) mButtonsView.findViewById(R.id.pdf_setting_slide_button);
		// The slide and roll buttons set the view mode, the flag and the saved config, and swap
		// which of the two images is selected.
		mSettingSlideButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				mSettingSlideButton.setImageResource(R.drawable.pdf_setting_slide_s);
				mSettingRollButton.setImageResource(R.drawable.pdf_setting_roll);

				mDocView.changeSlideShow(true);
				mIsSlide = true;
				core.setCurrentConfig(mCurrentPageId, mCurrentColor, mIsSlide, mBrightness);
			}
		});

		mSettingRollButton = (ImageButton) mButtonsView.findViewById(R.id.pdf_setting_roll_button);
		mSettingRollButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				mSettingRollButton.setImageResource(R.drawable.pdf_setting_roll_s);
				mSettingSlideButton.setImageResource(R.drawable.pdf_setting_slide);

				mDocView.changeSlideShow(false);
				mIsSlide = false;
				core.setCurrentConfig(mCurrentPageId, mCurrentColor, mIsSlide, mBrightness);
			}
		});

		mSettingSlideButton.setImageResource(R.drawable.pdf_setting_slide);
		mSettingRollButton.setImageResource(R.drawable.pdf_setting_roll);
		// The initial selection follows the slide flag saved in core.
		if (core.isConfigSlide(mIsSlide)) {
			mSettingSlideButton.setImageResource(R.drawable.pdf_setting_slide_s);
		} else {
			mSettingRollButton.setImageResource(R.drawable.pdf_setting_roll_s);
		}

		mSettingSerchButton = (ImageButton) mButtonsView.findViewById(R.id.serchButton);
		mSettingSerchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchModeOn();

				if (mSettingPancel.getVisibility() == View.VISIBLE) {
					mSettingPancel.setVisibility(View.GONE);
				}

			}
		});

		mThreeD = (ImageButton) mButtonsView.findViewById(R.id.threeD);
		mThreeD.setVisibility(View.GONE);

		mTopBarSwitcher = (ViewAnimator) mButtonsView.findViewById(R.id.switcher);
		// The top bar starts invisible; showButtons reveals it.
		mTopBarSwitcher.setVisibility(View.INVISIBLE);

		// Starts the minute clock and registers the battery receiver; onDestroy releases both.
		initGrobalTask60S();
		setBottomBettery();

		pdf_note_dialog = (RelativeLayout) mButtonsView.findViewById(R.id.pdf_note_dialog);
		pdf_note_dialog.setVisibility(View.GONE);

		tv_orig_content = (TextView) mButtonsView.findViewById(R.id.tv_orig_content);
		note_EditText = (EditText) mButtonsView.findViewById(R.id.note_EditText);

		note_button_ok = (Button) mButtonsView.findViewById(R.id.note_button_ok);
		mNoteTitle = (TextView) mButtonsView.findViewById(R.id.note_title);

		// The OK button branches on its own label: the note label saves or updates a note, and any
		// other label submits feedback. Empty text shows a dialog and leaves the note dialog open.
		note_button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(note_button_ok.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				final MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
				if (note_button_ok.getText().toString().equals("保存"))

				{

					String strContent = note_EditText.getText().toString();
					String strSource = tv_orig_content.getText().toString();

					if (strContent != null && strContent.length() != 0) {
						// With no note under edit, a new note is added at the anchor the note
						// button found; otherwise the edited note's text and source are updated.
						if (mEditNoteObj == null) {
							core.addNote(pageView.onSaveRect(), mCurrentPageId, mNotePointLeft, mNotePointWidth,
									mNotePointTop, mNotePointHeight, strContent, strSource);
						} else {
							mEditNoteObj.mStrNote = strContent;
							mEditNoteObj.mStrSource = strSource;
							core.updateNote(mEditNoteObj);
						}
						pdf_note_dialog.setVisibility(View.GONE);
						note_EditText.setText(null);
						tv_orig_content.setText(null);

						mDocView.refresh(false);
					} else {
						new AlertDialog.Builder(mContext).setTitle("便签内容不能为空").setPositiveButton("确定", null).show();
						return;
					}

				} else {
					String strContent = note_EditText.getText().toString();

					if (strContent != null && strContent.length() != 0) {

						// Created on the main thread, so the feedback outcome is shown there; both
						// outcomes show msg.obj and close the dialog.
						final Handler taskHandler = new Handler() {

							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case FEEDBACK_ERROR:
								case FEEDBACK_SUCCESS:
									setIndicator((String) msg.obj);
									pdf_note_dialog.setVisibility(View.GONE);
									break;
								}
							}
						};
						
						// Feedback goes through the task manager with the user key, the note text,
						// the book id and the zero-based page; a run number of 1 counts as
						// success.
						TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
							@Override
							public void onTaskNumChanged(int taskNum) {

							}

							@Override
							public void execute() {
								String json = NetUtil.errorfeedback(MyUnityActivity.this,
										SharedUtil.getUserKey(MyUnityActivity.this), note_EditText
												.getText().toString(), mStrBookId, mCurrentPageId + "",
										"scebook", SharedUtil.getPushUserId(mContext),
										SharedUtil.getPushChanleId(mContext)
										, "cutOut", "eBookVersionNo", "eBookPageUrl");

								UserBean bean = ParserJson.userBaseParser(json);
								Message msg = taskHandler.obtainMessage();
								if (bean.getRun_number() == 1) {
									msg.what = FEEDBACK_SUCCESS;
									msg.obj = "提交成功，非常感谢您的反馈，我们会尽快进行纠正！";
								} else {
									msg.what = FEEDBACK_ERROR;
									msg.obj = "提交反馈失败";
								}
								
								taskHandler.sendMessage(msg);
							}
						});
						
					} else {
						new AlertDialog.Builder(mContext).setTitle("错误反馈内容不能为空").setPositiveButton("确定", null).show();
						return;
					}
				}
			}
		});

		// Cancel hides the keyboard for the focused view, closes the dialog and clears the note
		// text.
		note_button_cancel = (ImageView) mButtonsView.findViewById(R.id.note_button_cancel);
		note_button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View curFocus = getCurrentFocus();
				if (curFocus != null) {
					IBinder mBinder = curFocus.getWindowToken();
					if (mBinder != null) {
						InputMethodManager inputMan = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMan.hideSoftInputFromWindow(mBinder, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				pdf_note_dialog.setVisibility(View.GONE);
				note_EditText.setText(null);
			}
		});

		error_colorselect_layout = (RelativeLayout) findViewById(R.id.error_colorselect_layout);

		// 购买的提示
		mbuy_linearlayout = (LinearLayout) mButtonsView.findViewById(R.id.buy_framelayout);
		// The purchase prompt starts hidden; moves onto buy-indicated pages and the slider show
		// it.
		mbuy_linearlayout.setVisibility(View.GONE);
		// 购买
		Button buyButton = (Button) mButtonsView.findViewById(R.id.buyButton);
		// Buy opens PayActivity with the bean; the result is handled under PAY_ACTIVITY_REQUEST.
		buyButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Button button = (Button) v;
					button.setBackgroundResource(R.drawable.pdf_alert_ok_button_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Button button = (Button) v;
					button.setBackgroundResource(R.drawable.pdf_alert_ok_button);
					mbuy_linearlayout.setVisibility(View.GONE);

					Intent intent = new Intent(mContext, PayActivity.class);
					intent.putExtra("bean", myBean);
					startActivityForResult(intent, PAY_ACTIVITY_REQUEST);
					overridePendingTransition(R.anim.alphain, R.anim.alphaout);

				}
				return false;
			}
		});
		// 取消
		Button cancelButton = (Button) mButtonsView.findViewById(R.id.cancelButton);
		cancelButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Button button = (Button) v;
					button.setBackgroundResource(R.drawable.pdf_alert_cancel_button_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Button button = (Button) v;
					button.setBackgroundResource(R.drawable.pdf_alert_cancel_button);
					mbuy_linearlayout.setVisibility(View.GONE);
				}
				return false;
			}
		});

		mSearchText = (EditText) mButtonsView.findViewById(R.id.searchText);

		mSearchButton = (ImageButton) mButtonsView.findViewById(R.id.serch);

	}

	/**
	 * Builds a toast with no text and adds a styled TextView to its default view, which the cast
	 * requires to be a LinearLayout.
	 */
	private void setIndicator(String msg) {
		Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
		LinearLayout layout = (LinearLayout) toast.getView();
		layout.setBackgroundResource(R.drawable.pdf_buy_in_bg);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		TextView tv = new TextView(this);
		tv.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.parseColor("#ffffffff"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setPadding(0, 0, 0, 0);
		tv.setText(msg);
		layout.addView(tv);
		toast.show();
	}

	/**
	 * Converts the 0–255 value to the window's 0–1 scale, so 160 becomes about 0.63.
	 */
	private void saveScreenBrightness(int brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
		getWindow().setAttributes(lp);
	}

	// 定时刷新
	final Handler handler = new Handler() {
		// Runs timer ticks on the main thread, where setBottomTime refreshes strTime.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_BOTTOM_TIME:
				setBottomTime();
			}
			super.handleMessage(msg);
		}
	};

	private Timer mTimer;

	// 全局定时任务
	public void initGrobalTask60S() {
		// First tick after 1 s, then every 60 s; the timer thread only posts a message and leaves
		// the work to the main-thread handler. onDestroy cancels it.
		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = handler.obtainMessage(UPDATE_BOTTOM_TIME);
				handler.sendMessage(message);
			}
		};
		mTimer.schedule(task, 1000, 60 * 1000);
	}

	/**
	 * Registering for the sticky battery broadcast delivers the current level at once and then
	 * each change; nothing is registered if the battery image was not found.
	 */
	private void setBottomBettery() {
		if (mLowerBatteryImageView != null) {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			mBatteryReceiver = new BatteryBroadcastReceiver();
			registerReceiver(mBatteryReceiver, intentFilter);

		}

	}

	/**
	 * Formats the clock as two-digit 24-hour time, so 9:05 becomes 09:05; the label picks it up on
	 * the next showButtons.
	 */
	private void setBottomTime() {
		if (mLowerTimeTextView != null) {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			strTime = String.format("%02d:%02d", hour, minute);
		}

	}

	public void OnMoreButtonClick(View v) {
		mTopBarMode = TopBarMode.More;
	}

	public void OnCancelMoreButtonClick(View v) {
		mTopBarMode = TopBarMode.Main;
	}

	public void OnPrintButtonClick(View v) {
		printDoc();
	}

	/**
	 * These handlers set the top-bar state and accept mode; the markup ones also switch the reader
	 * to Selecting, while copy and ink leave the reader mode as it is.
	 */
	public void OnCopyTextButtonClick(View v) {
		mTopBarMode = TopBarMode.Accept;
		mAcceptMode = AcceptMode.CopyText;
		showInfo(getString(R.string.select_text));
	}

	public void OnEditAnnotButtonClick(View v) {
		mTopBarMode = TopBarMode.Annot;
	}

	public void OnCancelAnnotButtonClick(View v) {
		mTopBarMode = TopBarMode.More;
	}

	public void OnHighlightButtonClick(View v) {
		mTopBarMode = TopBarMode.Accept;
		mAcceptMode = AcceptMode.Highlight;
		mDocView.setMode(MuPDFReaderView.Mode.Selecting);
		showInfo(getString(R.string.select_text));
	}

	public void OnUnderlineButtonClick(View v) {
		mTopBarMode = TopBarMode.Accept;
		mAcceptMode = AcceptMode.Underline;
		mDocView.setMode(MuPDFReaderView.Mode.Selecting);
		showInfo(getString(R.string.select_text));
	}

	public void OnStrikeOutButtonClick(View v) {
		mTopBarMode = TopBarMode.Accept;
		mAcceptMode = AcceptMode.StrikeOut;
		mDocView.setMode(MuPDFReaderView.Mode.Selecting);
		showInfo(getString(R.string.select_text));
	}

	public void OnInkButtonClick(View v) {
		mTopBarMode = TopBarMode.Accept;
		mAcceptMode = AcceptMode.Ink;
		showInfo(getString(R.string.draw_annotation));
	}

	/**
	 * Cancel drops the selection and any drawing, returns the reader to Viewing, and goes back to
	 * More after copy or to Annot after any other action.
	 */
	public void OnCancelAcceptButtonClick(View v) {
		MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
		if (pageView != null) {
			pageView.deselectText();
			pageView.cancelDraw();
		}
		mDocView.setMode(MuPDFReaderView.Mode.Viewing);
		switch (mAcceptMode) {
		case CopyText:
			mTopBarMode = TopBarMode.More;
			break;
		default:
			mTopBarMode = TopBarMode.Annot;
			break;
		}
	}

	/**
	 * Applies the pending action to the displayed page; with no page view success stays false and
	 * the hint shows. Copy returns the bar to More and every other action to Annot, and the reader
	 * ends in Viewing.
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	public void OnAcceptButtonClick(View v) {
		MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
		boolean success = false;
		switch (mAcceptMode) {
		case CopyText:
			if (pageView != null)
				success = pageView.copySelection();
			mTopBarMode = TopBarMode.More;
			showInfo(success ? getString(R.string.copied_to_clipboard) : getString(R.string.no_text_selected));
			break;

		case Highlight:
			if (pageView != null)
				success = pageView.markupSelection(Annotation.Type.HIGHLIGHT);
			mTopBarMode = TopBarMode.Annot;
			if (!success)
				showInfo(getString(R.string.no_text_selected));
			break;

		case Underline:
			if (pageView != null)
				success = pageView.markupSelection(Annotation.Type.UNDERLINE);
			mTopBarMode = TopBarMode.Annot;
			if (!success)
				showInfo(getString(R.string.no_text_selected));
			break;

		case StrikeOut:
			if (pageView != null)
				success = pageView.markupSelection(Annotation.Type.STRIKEOUT);
			mTopBarMode = TopBarMode.Annot;
			if (!success)
				showInfo(getString(R.string.no_text_selected));
			break;

		case Ink:
			if (pageView != null)
				success = pageView.saveDraw();
			mTopBarMode = TopBarMode.Annot;
			if (!success)
				showInfo(getString(R.string.nothing_to_save));
			break;
		}
		mDocView.setMode(MuPDFReaderView.Mode.Viewing);
	}

	public void OnCancelSearchButtonClick(View v) {
		searchModeOff();
	}

	public void OnCleanSearchButtonClick(View v) {
		if (mSearchText != null) {
			mSearchText.setText("");
		}

	}

	public void OnDeleteButtonClick(View v) {
		MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
		if (pageView != null)
			pageView.deleteSelectedAnnotation();
		mTopBarMode = TopBarMode.Annot;
	}

	public void OnCancelDeleteButtonClick(View v) {
		MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
		if (pageView != null)
			pageView.deselectAnnotation();
	}

	public void onSearchResultCloseClick(View V) {
		if (mSearchView != null && mSearchView.getVisibility() == View.VISIBLE) {
			mSearchView.setVisibility(View.GONE);
		}
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(mSearchText, 0);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
	}

	/**
	 * Searches with the trimmed field text; blank input shows a hint instead.
	 */
	private void searchAllPage() {

		if ("".equals(mSearchText.getText().toString().trim())) {
			showInfo("请输入要查找的内容");
		} else {
			hideKeyboard();
			mSearchTask.go1(mSearchText.getText().toString().trim());
		}
	}

	private void search(String text) {
		if (mReadingPopWin != null) {
			mReadingPopWin.setVisibility(View.GONE);
		}

		mSearchTask.go1(text.toString().trim());
	}

	/**
	 * The search key hides the bars when search is already open, and otherwise shows them in
	 * search mode.
	 */
	@Override
	public boolean onSearchRequested() {
		if (mButtonsVisible && mTopBarMode == TopBarMode.Search) {
			hideButtons();
		} else {
			showButtons();
			searchModeOn();
		}
		return super.onSearchRequested();
	}

	/**
	 * The menu key hides the bars unless search is open; otherwise it shows them and leaves search
	 * mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mButtonsVisible && mTopBarMode != TopBarMode.Search) {
			hideButtons();
		} else {
			showButtons();
			searchModeOff();
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onStart() {
		// Alerts start and a waiter is armed before the base onStart, and only when a document is
		// open.
		if (core != null) {
			core.startAlerts();
			createAlertWaiter();
		}

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * With unsaved changes and an alert builder, asks whether to save: Yes saves and then
	 * finishes, No just finishes; otherwise back is handled normally.
	 */
	@Override
	public void onBackPressed() {
		if (core != null && core.hasChanges() && mAlertBuilder != null) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == AlertDialog.BUTTON_POSITIVE)
						core.save();

					finish();
				}
			};
			AlertDialog alert = mAlertBuilder.create();
			alert.setTitle("MuPDF");
			alert.setMessage(getString(R.string.document_has_changes_save_them_));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), listener);
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), listener);
			alert.show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Back closes an open search result list first; other keys, and back with no list open, go to
	 * the base class.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isProcessed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSearchView != null) {
				if (mSearchView.getVisibility() == View.VISIBLE) {
					mSearchView.setVisibility(View.GONE);
					isProcessed = true;
				} else {
					isProcessed = super.onKeyUp(keyCode, event);
				}
			} else {
				isProcessed = super.onKeyUp(keyCode, event);
			}
		} else {
			isProcessed = super.onKeyUp(keyCode, event);
		}

		return isProcessed;
	}

	private void hideReadingPopWindow() {
		mReadingPopWin.clearAnimation();
		mReadingPopWin.setVisibility(View.GONE);
	}

	/**
	 * Maps the battery percent to three icons; level * 100 / scale is integer division before the
	 * float conversion, so level 50 of 100 gives 50 and level 2 of 3 gives 66, both the middle
	 * icon. Missing extras give level 0 and scale 100.
	 */
	private class BatteryBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				float fbatteryLevel = level * 100 / scale;
				if (33.0f >= fbatteryLevel) {
					mLowerBatteryImageView.setImageResource(R.drawable.pdf_battery_1);
				} else if (66.0f >= fbatteryLevel) {
					mLowerBatteryImageView.setImageResource(R.drawable.pdf_battery_2);
				} else {
					mLowerBatteryImageView.setImageResource(R.drawable.pdf_battery_3);
				}
			}
		}

	}

	/**
	 * List adapter that pairs each search result with its context text from findSB by position.
	 */
	private class SearchResultAdapter extends BaseAdapter {
		private List<SearchTaskResult> mResult;
		private List<String> aroundKeyWords;

		public SearchResultAdapter(List<SearchTaskResult> result, List<String> around) {
			mResult = result;
			aroundKeyWords = around;
		}

		@Override
		public int getCount() {
			return mResult.size();
		}

		@Override
		public Object getItem(int position) {
			return mResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.search_result_list_item, null);

			TextView key = (TextView) view.findViewById(R.id.search_tv_key_word);
			TextView page = (TextView) view.findViewById(R.id.search_tv_page);
			TextView count = (TextView) view.findViewById(R.id.search_tv_count);

			String exString = aroundKeyWords.get(position);

			String keyWork = mResult.get(position).txt;

			String lString = "";
			String rString = "";

			// Splits the context at the first occurrence of the keyword and shows the keyword in
			// red between the halves, so "see the cat here" with keyword cat gives "see the " and
			// " here"; without a match only the keyword shows.
			if (exString != null && !"".equals(exString) && exString.contains(keyWork)) {
				lString = exString.substring(0, exString.indexOf(keyWork));
				rString = exString.substring(exString.indexOf(keyWork) + keyWork.length(), exString.length());
			}

			key.setText(Html.fromHtml(lString + "<font color=#ff0000>" + keyWork + "</font>" + rString));

			// The page label is one-based; the count is the number of hit boxes for that result.
			page.setText("第" + (mResult.get(position).pageNumber + 1) + "页");
			count.setText("共" + mResult.get(position).searchBoxes.length + "处");

			return view;
		}
	}

	public static int getBackgroundColor() {
		return mCurrentColor;
	}

	/**
	 * Maps arg 0 to message 1 (show the reading area) and arg 2 to message 3 (save and switch to
	 * MuPDFActivity); any other arg sends what 0, which myHandler does not handle.
	 */
	protected void intoRead(int arg) {
		Message message = new Message();
		Logger.e(TAG, "arg---" + arg);
		switch (arg) {
		case 0:
			message.what = 1;
			break;
		case 2:
			message.what = 3;
			break;
		}
		myHandler.sendMessage(message);
	}

	/**
	 * Main-thread handler for reading-area requests: 1 shows the area, 2 hides it, and 3 saves
	 * progress, closes core and switches to MuPDFActivity for the same book.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 显示阅读区域
				mMainlayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				// 隐藏阅读区域
				mMainlayout.setVisibility(View.GONE);
				break;
			case 3:
				// 跳转之前保存信息
				if (core != null) {
					// Saves the one-based page and settings and the zero-based database progress
					// before core.onDestroy; a database failure is logged and the hand-off goes
					// on.
					core.setCurrentConfig(mCurrentPageId + 1, mCurrentColor, mIsSlide, mBrightness);
					try {
						DBAdapter.createDBAdapter(mContext).updateDownR(mStrBookId, mUserId, mCurrentPageId);
					} catch (Exception e) {
						Logger.e(TAG, e.toString());
					}
					core.onDestroy();
				}

				// Reopens the same book in MuPDFActivity from its download path; because the local
				// isBuy is false, the buy flag comes from the bean.
				String path = DownloadUtil.getBookPath(MyUnityActivity.this, myBean);
				boolean isBuy = false;

				Intent intent = new Intent(mContext, MuPDFActivity.class);
				intent.putExtra("directory_path", path);
				intent.putExtra("book_name", myBean.getName());
				intent.putExtra("isBuy", isBuy ? true : myBean.isBuy());
				intent.putExtra("bookid", myBean.getId());
				intent.putExtra("bean", myBean);
				
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
				// overridePendingTransition right after finish applies the fade animations to this
				// switch.
				finish();
				overridePendingTransition(R.anim.alphain, R.anim.alphaout);
				
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void exitRead(String startPage) {
		Message message = new Message();
		message.what = 2;
		myHandler.sendMessage(message);
	}
	
	/**
	 * Bean read from the intent in onCreate; the menu, pay and hand-off intents pass it on.
	 */
	BookBean myBean = null;
}
