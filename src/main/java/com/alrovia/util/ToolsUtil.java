package com.alrovia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.AreaEntity;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.bean.MakeListEntity;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.huanxin3.SmileUtils;
import com.alrovia.net.HttpUtil;
import com.alrovia.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 公共工具方法：屏幕、键盘、文件、网络公共参数、分享、页面跳转等
 */
public class ToolsUtil {

	private static final String TAG = "ToolsUtil";

	/** 应用在 sd 卡上的根目录 */
	private static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "alrovia" + File.separator;
	/** 日志目录（崩溃日志 scebooklog.txt） */
	public static final String PATH_LOG = APP_DIR + "log" + File.separator;
	/** 图书编辑器本地书目录，后接 bookId */
	public static final String EDITOR_BOOKS = APP_DIR + "editor" + File.separator + "books" + File.separator;
	/** 封面等图片缓存目录 */
	public static final String COVER_IMAGE = APP_DIR + "cover" + File.separator;
	/** 本地贴图的 tab 图标文件名 */
	public static final String localIcon = "local_icon.png";
	/** 分页请求默认条数 */
	public static final String DEFAULT_PAGESIZE = "20";
	/** 新浪微博授权回调地址 */
	public static final String SINA_REDIRECT_URL = "http://www.sina.com";
	public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/** 定时推送的广告（AlroViaService 按时间检查） */
	public static ArrayList<com.alrovia.bean.AdBean> advList = new ArrayList<com.alrovia.bean.AdBean>();

	/** 网页点击事件注入：把页面上的图片点击转给 java 的 onPressImg */
	public static final String injectionJsOnclick = "(function(){var objs=document.getElementsByTagName(\"img\");"
			+ "for(var i=0;i<objs.length;i++){objs[i].onclick=function(){window.do_question.onPressImg(this.src);}}})()";
	/** 网页长按事件注入：把图片长按转给 java 的 longPressImg */
	public static final String injectionJsLongclick = "(function(){var objs=document.getElementsByTagName(\"img\");"
			+ "for(var i=0;i<objs.length;i++){objs[i].oncontextmenu=function(){window.do_question.longPressImg(this.src);return false;}}})()";

	private static long lastClickTime = 0;
	private static boolean debugEnable = false;

	// ---------------------------------------------------------------- 回调接口

	/** 编辑权限检查：checkSuccess 有权限，checkFalse 无权限（已被别处编辑或不属于本人），checkError 请求失败 */
	public interface EditRightListener {
		void showPd();

		void dismissPd();

		void checkSuccess();

		void checkFalse();

		void checkError();
	}

	/** 章节待审核检查 */
	public interface CheckPendingListener {
		void checkResult(boolean isSuccess);
	}

	/** 新建视频 */
	public interface CreatListener {
		void onSuccess(com.alrovia.bookeditor.VideoInfo info);
	}

	/** 单个文件下载：downSuccess 成功，downFalse 失败，downWarn 不能下载（如无网络） */
	public interface DownLoadCallback {
		void downSuccess(String filePath);

		void downFalse(String reason);

		void downWarn(String reason);
	}

	/** 章节下载：result 1 为成功，localPath 为本地文件 */
	public interface DownLoadCallback2 {
		void downSuccess(int result, String localPath);

		void downFalse(String msg);
	}

	/** 图片下载 */
	public interface DownLoadListener {
		void onSucess(String path);

		void onFail(String err);
	}

	/** 模板修改：本地先改完回调 localComplete，服务器结果回调 serverComplete */
	public interface MubanCallBack {
		void localComplete();

		void serverComplete(boolean isSuccess);
	}

	/** 微信支付结果查询 */
	public interface PayCallback {
		void paySuccess();

		void payError(String str);

		void payDismiss();
	}

	/** 图片上传 */
	public interface UploadListener {
		void onSuccess(HeadBean headBean);

		void onError();
	}

	// ---------------------------------------------------------------- 屏幕、窗口、键盘

	/**
	 * 屏幕宽高（像素）：[0] 宽，[1] 高
	 */
	public static int[] getScreenPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 屏幕宽高（像素，浮点）：[0] 宽，[1] 高
	 */
	public static float[] getScreenPixelsFloat(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new float[] { dm.widthPixels, dm.heightPixels };
	}

	public static void hideSoftKeyboard(Context context, View view) {
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showSoftKeyboard(Context context, View view) {
		try {
			if (view == null) {
				return;
			}
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 界面显示后自动弹出键盘
	 */
	public static void autoShowSoftKeyboard(final EditText editText) {
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftKeyboard(editText.getContext(), editText);
			}
		}, 300);
	}

	/**
	 * 状态栏颜色
	 */
	public static void setColor(Window window, int color) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(color);
				setStatusTxtColor(window, color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 沉浸式状态栏：内容延伸到状态栏下，状态栏颜色为 color
	 */
	public static void setStatusBarInActivity(Activity activity, int color) {
		try {
			Window window = activity.getWindow();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			}
			setStatusTxtColor(activity, color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 状态栏文字颜色：背景色偏亮时用深色文字
	 */
	public static void setStatusTxtColor(Activity activity, int bgColor) {
		setStatusTxtColor(activity.getWindow(), bgColor);
	}

	private static void setStatusTxtColor(Window window, int bgColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = window.getDecorView();
			int flags = decor.getSystemUiVisibility();
			if (isLightColor(bgColor)) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(flags);
		}
	}

	private static boolean isLightColor(int color) {
		double gray = Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114;
		return gray >= 192;
	}

	/**
	 * 沉浸式界面中给顶部视图让出状态栏高度：isPadding 为 true 时加在 paddingTop，否则加在高度上
	 */
	public static void setStatusBarHeight(Activity activity, View view, boolean isPadding) {
		if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		int statusHeight = getStatusBarHeight(activity);
		if (isPadding) {
			if (view.getTag(R.id.status_bar_padded) != null) {
				return;
			}
			view.setTag(R.id.status_bar_padded, true);
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusHeight, view.getPaddingRight(),
					view.getPaddingBottom());
		} else {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null && lp.height > 0) {
				lp.height += statusHeight;
				view.setLayoutParams(lp);
			}
		}
	}

	private static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : DensityUtil.dip2px(context, 24);
	}

	/**
	 * 做题界面：isFull 为 true 时隐藏状态栏（全屏），否则恢复；color 不为 -1 时设为状态栏颜色
	 */
	public static void setSystemUi(Window window, boolean isFull, int color) {
		try {
			if (isFull) {
				window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			if (color != -1) {
				setColor(window, color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 全屏显示
	 */
	public static void makeFullscreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 防止重复点击：同一视图在 time 毫秒内再次点击返回 true
	 */
	public static boolean avoidDuplicate(View view, int time) {
		long now = System.currentTimeMillis();
		Object last = view == null ? null : view.getTag(R.id.avoid_duplicate_time);
		long lastTime = last instanceof Long ? (Long) last : view == null ? lastClickTime : 0;
		if (now - lastTime < time) {
			return true;
		}
		if (view != null) {
			view.setTag(R.id.avoid_duplicate_time, now);
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * 标题栏左侧返回：点击 topView 中的 iv_top_left / top_left_tv 执行 listener；
	 * 左侧文字取启动 intent 的 LEFT_TITLE
	 */
	public static void exDo(Activity activity, View topView, View.OnClickListener listener) {
		if (topView == null) {
			return;
		}
		View left = topView.findViewById(R.id.iv_top_left);
		if (left != null) {
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(listener);
		}
		View leftTv = topView.findViewById(R.id.top_left_tv);
		if (leftTv instanceof TextView) {
			String leftTitle = activity.getIntent() == null ? null : activity.getIntent().getStringExtra("LEFT_TITLE");
			if (!TextUtils.isEmpty(leftTitle)) {
				((TextView) leftTv).setText(leftTitle);
			}
			leftTv.setOnClickListener(listener);
		}
	}

	/**
	 * 输入框行（含 ed_text）：设置提示文字
	 */
	public static void initViews(Activity activity, View layout, String hint) {
		if (layout == null) {
			return;
		}
		View ed = layout.findViewById(R.id.ed_text);
		if (ed instanceof EditText) {
			((EditText) ed).setHint(hint);
		}
	}

	/**
	 * 视图按给定尺寸绘制成图片
	 */
	public static Bitmap getViewBitmap(Context context, View view, int width, int height) {
		if (width <= 0 || height <= 0) {
			width = Math.max(1, view.getWidth());
			height = Math.max(1, view.getHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			canvas.scale(width / (float) view.getWidth(), height / (float) view.getHeight());
		}
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * 文字前加图标
	 */
	public static void setTextDrawable(TextView tv, Drawable drawable, String text) {
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		tv.setCompoundDrawables(drawable, null, null, null);
		tv.setText(text);
	}

	/**
	 * 价格显示：整数部分大号，免费显示“免费”
	 */
	public static void setTextViewWithPrice(Context context, double price, TextView tv) {
		if (price <= 0) {
			tv.setText("免费");
			return;
		}
		String str = "¥" + new DecimalFormat("0.00").format(price);
		SpannableString span = new SpannableString(str);
		int dot = str.indexOf('.');
		span.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtil.dip2px(context, 16)), 1,
				dot > 0 ? dot : str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(span);
	}

	public static String getResString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	// ---------------------------------------------------------------- 设备、应用信息

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 应用包名（通知栏 RemoteViews 用）
	 */
	public static String getApplicationName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 设备唯一标识：首次生成后保存在本地
	 */
	public static String getUUID(Context context) {
		String uuid = SharedUtil.getLocalJson(context, "device_uuid");
		if (TextUtils.isEmpty(uuid)) {
			String androidId = null;
			try {
				androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString().replace("-", "")
					: MD5Util.md5To32(androidId);
			SharedUtil.setLocalJson(context, "device_uuid", uuid);
		}
		return uuid;
	}

	/**
	 * 机型
	 */
	public static String getPhoneType() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * 系统类型及版本
	 */
	public static String getOsType() {
		return "android " + Build.VERSION.RELEASE;
	}

	/**
	 * 游客账号：由时间和随机数生成的 11 位数字串，同时作为游客的账号和密码
	 */
	public static String getMobileStr() {
		String time = String.valueOf(System.currentTimeMillis());
		return "9" + time.substring(time.length() - 7) + getRandom(3);
	}

	/**
	 * 接口公共参数。顺序固定，调用方按下标取值：6 为机型
	 */
	@SuppressWarnings("unchecked")
	public static <T extends NameValuePair> ArrayList<T> getPublicParams(Context context) {
		ArrayList<T> params = new ArrayList<T>();
		String userKey = SharedUtil.getUserKey(context);
		params.add((T) new BasicNameValuePair("appName", context.getPackageName()));
		params.add((T) new BasicNameValuePair("appVersion", getVersionName(context)));
		params.add((T) new BasicNameValuePair("osType", "android"));
		params.add((T) new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
		params.add((T) new BasicNameValuePair("equipmentId", getUUID(context)));
		params.add((T) new BasicNameValuePair("loginFrom", DensityUtil.isPad(context) ? "14" : "8"));
		params.add((T) new BasicNameValuePair("mobileMode", getPhoneType()));
		params.add((T) new BasicNameValuePair("user_key", userKey == null ? "" : userKey));
		return params;
	}

	public static boolean isDebug(Context context) {
		try {
			return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 允许调试 WebView
	 */
	public static void setDebugEnable(boolean enable) {
		debugEnable = enable;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled(enable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isForeground(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			if (list == null) {
				return false;
			}
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.processName.equals(context.getPackageName())) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 指定的界面是否在栈顶
	 */
	@SuppressWarnings("deprecation")
	public static boolean isActivityTop(Context context, String className) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null) {
				return className.equals(tasks.get(0).topActivity.getClassName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 界面被劫持提示：本应用界面进入后台而前台不是本应用时，提示用户
	 */
	public static void checkActivityKidnap(final Activity activity) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing() && !isForeground(activity)) {
					Toast.makeText(activity.getApplicationContext(),
							activity.getString(R.string.app_name) + "已进入后台运行", Toast.LENGTH_SHORT).show();
				}
			}
		}, 500);
	}

	public static boolean checkPackageInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 安装下载好的新版本 apk
	 */
	public static void installNewPackage(Activity activity) {
		try {
			File apk = new File(FileDownloader.mLocalCachePath(activity) + "lfina.apk");
			if (!apk.exists()) {
				Toast.makeText(activity, "安装包不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ---------------------------------------------------------------- 存储、文件

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * sd 卡剩余空间（MB）
	 */
	public static long getSDFreeSize() {
		return getSDFreeByte() / 1024 / 1024;
	}

	/**
	 * sd 卡剩余空间（字节）
	 */
	public static long getSDFreeByte() {
		try {
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * sd 卡总空间（MB）
	 */
	public static long getSDAllSize() {
		try {
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return sf.getBlockCountLong() * sf.getBlockSizeLong() / 1024 / 1024;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 地址或路径中的文件名（去掉参数）
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return "";
		}
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		int slash = name.lastIndexOf('/');
		return slash >= 0 ? name.substring(slash + 1) : name;
	}

	/**
	 * 路径中文件所在的目录
	 */
	public static String getFileDir(String path) {
		if (path == null) {
			return "";
		}
		int slash = path.lastIndexOf('/');
		return slash > 0 ? path.substring(0, slash) : path;
	}

	/**
	 * 资料类型图标名：扩展名归到已有的几类，其余为 unknown
	 */
	public static String getFileType(String type) {
		if (TextUtils.isEmpty(type)) {
			return "unknown";
		}
		String t = type.toLowerCase(Locale.getDefault()).replace(".", "");
		if (in(t, new String[] { "doc", "docx" })) {
			return "doc";
		}
		if (in(t, new String[] { "xls", "xlsx" })) {
			return "xls";
		}
		if (in(t, new String[] { "ppt", "pptx" })) {
			return "ppt";
		}
		if (in(t, new String[] { "jpg", "jpeg", "png", "gif", "bmp" })) {
			return "img";
		}
		if (in(t, new String[] { "mp3", "wav", "aac", "amr" })) {
			return "audio";
		}
		if (in(t, new String[] { "mp4", "avi", "flv", "rmvb", "3gp" })) {
			return "video";
		}
		if (in(t, new String[] { "pdf", "txt", "zip", "rar" })) {
			return t;
		}
		return "unknown";
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void deleteFiles(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFiles(child);
				}
			}
		}
		file.delete();
	}

	public static boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dest = new File(to);
			if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}
			in = new FileInputStream(from);
			out = new FileOutputStream(dest);
			copyStream(in, out);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String readAsset(AssetManager assets, String name) {
		InputStream in = null;
		try {
			in = assets.open(name);
			return readStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	public static void copyAsset(AssetManager assets, String name, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}
			in = assets.open(name);
			out = new FileOutputStream(dest);
			copyStream(in, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * 网络样式不可用时用 assets 中的同名样式：复制到全局文件目录，返回本地路径
	 */
	public static String copyAssetCSSFile(Context context, String url, String assetName) {
		File dest = new File(getGlobalDir(context), getFileName(url));
		if (!dest.exists() || dest.length() == 0) {
			copyAsset(context.getAssets(), assetName, dest);
		}
		return dest.getAbsolutePath();
	}

	/**
	 * 模板 html（assets 中）
	 */
	public static String getMuBan(Context context, String assetName) {
		return readAsset(context.getAssets(), assetName);
	}

	private static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out);
		return out.toString("UTF-8");
	}

	/**
	 * 读取目录 dir 下文件 name 的内容，失败返回 ""
	 */
	public static String readingStringFromFile(Context context, String dir, String name) {
		return readingStringFromFileAbsolute(context, new File(dir, name).getAbsolutePath());
	}

	public static String readingStringFromFileAbsolute(Context context, String path) {
		InputStream in = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				return "";
			}
			in = new FileInputStream(file);
			return readStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 写入目录 dir 下的文件 name（目录不存在时创建）
	 */
	public static void writeStringToFile(Context context, String dir, String name, String content) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		writeStringToFileAbsolute(context, new File(folder, name).getAbsolutePath(), content);
	}

	public static void writeStringToFileAbsolute(Context context, String path, String content) {
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	public static byte[] getImageByte(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in, out);
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 主题配置中 key 对应的文件（rootPath 下），不存在返回 null
	 */
	public static File getConfigFile(HashMap<String, String> config, String key, String rootPath) {
		if (config == null || TextUtils.isEmpty(config.get(key))) {
			return null;
		}
		File file = new File(rootPath, config.get(key));
		return file.exists() && file.length() > 0 ? file : null;
	}

	/**
	 * 启动时创建日志目录
	 */
	public static void createLogFile() {
		try {
			File dir = new File(PATH_LOG);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * uri 对应的本地文件路径
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri.getPath();
	}

	/**
	 * 把图片缩到 maxWidth x maxHeight 以内，压成 jpg 存到缓存目录，返回新路径（失败返回原路径）
	 */
	public static String compressImage(Context context, String path, float maxWidth, float maxHeight) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				return path;
			}
			File dir = new File(context.getCacheDir(), "compress");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File out = new File(dir, System.currentTimeMillis() + "_" + getFileName(path).replaceAll("\\.\\w+$", "") + ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.close();
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		}
	}

	public static String compressImage(Context context, String path, int maxWidth, int maxHeight) {
		return compressImage(context, path, (float) maxWidth, (float) maxHeight);
	}

	/**
	 * 图片地址中带的宽高比：地址形如 xxx_750x240.png，取不到返回 0
	 */
	public static float getImgUrlW_H(String url) {
		if (TextUtils.isEmpty(url)) {
			return 0f;
		}
		Matcher m = Pattern.compile("(\\d+)[xX*_](\\d+)\\.\\w+$").matcher(getFileName(url));
		if (m.find()) {
			float w = Float.parseFloat(m.group(1));
			float h = Float.parseFloat(m.group(2));
			return h == 0 ? 0f : w / h;
		}
		return 0f;
	}

	/**
	 * 全局文件（省市数据、阅读样式等）的下载目录
	 */
	private static File getGlobalDir(Context context) {
		File dir = context.getExternalFilesDir("global");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "global");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 下载全局文件到 dir，记下本地路径供 isGlobalFileDownloadComplete 查询
	 */
	public static void downloadFile(Context context, com.alrovia.downloder.FileDownloader downloader, String url, String dir) {
		String name = getFileName(url);
		SharedUtil.setLocalJson(context, "global_file_" + url, new File(dir, name).getAbsolutePath());
		downloader.downloadWithDir(context, url, dir, name, null, true);
	}

	/**
	 * 全局文件已下载完整时返回本地路径，否则返回 ""
	 */
	public static String isGlobalFileDownloadComplete(Context context, String url) {
		String path = SharedUtil.getLocalJson(context, "global_file_" + url);
		if (TextUtils.isEmpty(path)) {
			File file = new File(getGlobalDir(context), getFileName(url));
			path = file.getAbsolutePath();
		}
		File file = new File(path);
		if (file.exists() && file.length() > 0
				&& com.alrovia.downloder.FileDownloader.createFileDownloader(context).isFileDownloadComple(context, url, path)) {
			return path;
		}
		return "";
	}

	// ---------------------------------------------------------------- 字符串、格式、校验

	public static boolean in(String value, Object... values) {
		if (values == null) {
			return false;
		}
		for (Object v : values) {
			if (v != null && v.equals(value)) {
				return true;
			}
		}
		return false;
	}

	public static boolean in(int value, int[] values) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	public static boolean isURL(String url) {
		return !TextUtils.isEmpty(url) && Pattern.compile("^(https?|ftp)://\\S+", Pattern.CASE_INSENSITIVE)
				.matcher(url.trim()).matches();
	}

	/**
	 * 是否手机号（1 开头的 11 位数字）
	 */
	public static boolean isMobile(String mobile) {
		return !TextUtils.isEmpty(mobile) && mobile.trim().matches("^1\\d{10}$");
	}

	public static boolean checkMobile(String mobile) {
		return isMobile(mobile);
	}

	/**
	 * 密码过于简单（少于 6 位、全是相同字符或连续数字）时提示并返回 true
	 */
	public static boolean isPwdSimple(Context context, String pwd) {
		String msg = null;
		if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
			msg = "密码不能少于6位";
		} else if (pwd.matches("^(.)\\1*$")) {
			msg = "密码不能全是相同的字符";
		} else if ("0123456789".contains(pwd) || "9876543210".contains(pwd)) {
			msg = "密码不能是连续的数字";
		}
		if (msg != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * 是否 emoji 等输入框不支持的字符
	 */
	public static boolean isEmojiCharacter(char codePoint) {
		return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)));
	}

	/**
	 * 半角转全角，让中英文混排的标题对齐
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 按 %s 格式化，数字去掉多余的小数 0（如 10.0 显示 10）
	 */
	public static String formatString(String format, Object... args) {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = args[i] instanceof Number ? new DecimalFormat("0.##").format(args[i]) : args[i];
		}
		return String.format(format, values);
	}

	/**
	 * length 位随机数字串
	 */
	public static String getRandom(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * [min, max] 之间的随机整数
	 */
	public static int getRandomInt(int min, int max) {
		return min + new Random().nextInt(max - min + 1);
	}

	/**
	 * 毫秒数显示为 mm:ss（满一小时为 hh:mm:ss）
	 */
	public static String getTime(int millis) {
		int total = millis / 1000;
		int h = total / 3600;
		int m = total % 3600 / 60;
		int s = total % 60;
		if (h > 0) {
			return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.getDefault(), "%02d:%02d", m, s);
	}

	/**
	 * 字节数显示为 KB / MB
	 */
	public static String getSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		}
		return df.format(size / 1024.0 / 1024.0) + "MB";
	}

	/**
	 * 阅读次数：上万显示为“x.x万”
	 */
	public static String getReadNum(int num) {
		if (num >= 10000) {
			return new DecimalFormat("0.#").format(num / 10000.0) + "万";
		}
		return String.valueOf(num);
	}

	/**
	 * 文章类型名称（与 URL 中的栏目一一对应）
	 */
	public static String getTitleName(String articleType) {
		if ("0".equals(articleType)) {
			return "美文";
		} else if ("1".equals(articleType)) {
			return "游戏";
		} else if ("2".equals(articleType)) {
			return "笑话";
		} else if ("3".equals(articleType)) {
			return "奇闻";
		} else if ("4".equals(articleType)) {
			return "测试";
		} else if ("5".equals(articleType)) {
			return "购物";
		}
		return "";
	}

	/**
	 * 表情资源名 face1 .. faceN
	 */
	public static List<String> getExpressionRes(int count) {
		List<String> list = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			list.add("face" + i);
		}
		return list;
	}

	/**
	 * 文字中的 [faceN] 换成表情图
	 */
	public static SpannableString replaceEmoji(Context context, String text) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2.entrySet()) {
			Matcher matcher = entry.getKey().matcher(span);
			while (matcher.find()) {
				Drawable d = context.getResources().getDrawable(entry.getValue());
				int size = DensityUtil.dip2px(context, 20);
				d.setBounds(0, 0, size, size);
				span.setSpan(new ImageSpan(d), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	/**
	 * 还原 html 转义字符
	 */
	public static String unEscapeHtml(String html) {
		if (html == null) {
			return "";
		}
		return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/**
	 * 删掉从 start 到 end（均为正则）的内容，含两端
	 */
	public static String removeTag(String html, String start, String end) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("(?s)" + start + ".*?" + end, "");
	}

	/**
	 * html 的纯文本
	 */
	public static String parseTextFromHtml(String html) {
		if (TextUtils.isEmpty(html)) {
			return "";
		}
		return Jsoup.parse(html).text().trim();
	}

	/**
	 * 章节 html 交给阅读页的形式：其中的样式表和脚本标签在前，其余正文在后
	 */
	public static String parseJSFromHtml(String html) {
		StringBuilder sb = new StringBuilder();
		try {
			Document doc = Jsoup.parseBodyFragment(html);
			org.jsoup.select.Elements heads = doc.select("link[rel=stylesheet], style, script");
			for (Element e : heads) {
				sb.append(e.outerHtml());
			}
			heads.remove();
			sb.append(doc.body().html());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 网页源码：html 为地址时取网页内容，否则原样返回
	 */
	public static String getOneHtml(String html) {
		if (isURL(html)) {
			try {
				java.net.URLConnection conn = new java.net.URL(html).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				try {
					return readStream(in);
				} finally {
					closeQuietly(in);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		return html;
	}

	/**
	 * 网页标题
	 */
	public static String getTitle(String html) {
		if (TextUtils.isEmpty(html)) {
			return "";
		}
		return Jsoup.parse(html).title();
	}

	/**
	 * 简体转繁体：type 为繁体设置时转换
	 */
	public static String ChineseTransform(String html, String type) {
		if (html != null && (SharedUtil.ChineseTw.equals(type) || "big5".equalsIgnoreCase(type))) {
			return taobe.tec.jcc.JChineseConvertor.getInstance().s2t(html);
		}
		return html;
	}

	/**
	 * 题库样式：网络样式不可用（pingStatus 为 false）时换成本地 assets 中的样式
	 */
	public static String checkTkCss(Context context, String html, boolean pingStatus) {
		if (html == null || pingStatus) {
			return html;
		}
		String local = isGlobalFileDownloadComplete(context, URL.MTkExercise);
		if (TextUtils.isEmpty(local)) {
			local = copyAssetCSSFile(context, URL.MTkExercise, "css/M-TkExercise.css");
		}
		return html.replace(URL.MTkExercise, "file://" + local);
	}

	/**
	 * 题目页面样式：字号、字色、背景色、页面宽高（dp），index 为题号（-1 不设置）
	 */
	public static String setBodyStyle(String html, String size, String color, String bgColor, int width, int height,
			int index) {
		String style = "<style type=\"text/css\">body{font-size:" + size + ";color:" + color + ";background-color:"
				+ bgColor + ";width:" + width + "px;min-height:" + height + "px;margin:0 auto;word-wrap:break-word;}</style>";
		String script = index >= 0 ? "<script type=\"text/javascript\">var questionIndex=" + index + ";</script>" : "";
		if (html.contains("</head>")) {
			return html.replace("</head>", style + script + "</head>");
		}
		return style + script + html;
	}

	/**
	 * rgba(r,g,b,a) 写入文字编辑对象的颜色和透明度（十六进制）
	 */
	public static void getColorStrFromRgba(String rgba, com.alrovia.bookeditor.EditEntity edit) {
		try {
			Matcher m = Pattern.compile("rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*(?:,\\s*([\\d.]+)\\s*)?\\)")
					.matcher(rgba);
			if (m.find()) {
				edit.colorStr = String.format("%02x%02x%02x", Integer.parseInt(m.group(1)),
						Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
				float alpha = m.group(4) == null ? 1f : Float.parseFloat(m.group(4));
				edit.transparent = String.format("%02x", Math.round(alpha * 255));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 会员到期日（yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss）是否晚于 time
	 */
	public static boolean checkDate(String date, long time) {
		if (TextUtils.isEmpty(date)) {
			return false;
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };
		for (String p : patterns) {
			try {
				long end = new SimpleDateFormat(p, Locale.getDefault()).parse(date.trim()).getTime();
				if (p.length() <= 10) {
					end += 24L * 3600 * 1000;
				}
				return end > time;
			} catch (Exception e) {
				// 换下一种格式
			}
		}
		return false;
	}

	/**
	 * 请求地址：设置了代理（测试环境）时把主机换成代理主机，否则原样返回
	 */
	public static String setshuProxy(String url) {
		String proxy = System.getProperty("alrovia.proxy");
		if (TextUtils.isEmpty(proxy) || url == null) {
			return url;
		}
		return url.replaceFirst("^(https?://)[^/]+", "$1" + proxy);
	}

	/**
	 * 图片列表末尾加一个“添加图片”按钮（ID 为 -1000）
	 */
	public static ArrayList<HeadBean> add(ArrayList<HeadBean> list) {
		HeadBean bean = new HeadBean();
		bean.setID(-1000);
		bean.setImageUrl("");
		list.add(bean);
		return list;
	}

	/**
	 * 附近的学友按距离从近到远排序
	 */
	public static ArrayList<FriendBean> ShowByMeter(ArrayList<FriendBean> list) {
		Collections.sort(list, new Comparator<FriendBean>() {
			@Override
			public int compare(FriendBean a, FriendBean b) {
				return Double.compare(parseDistance(a.getDistance()), parseDistance(b.getDistance()));
			}
		});
		return list;
	}

	private static double parseDistance(Object distance) {
		try {
			Matcher m = Pattern.compile("[\\d.]+").matcher(String.valueOf(distance));
			if (m.find()) {
				double d = Double.parseDouble(m.group());
				return String.valueOf(distance).contains("km") || String.valueOf(distance).contains("公里") ? d * 1000 : d;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Double.MAX_VALUE;
	}

	/**
	 * 视频预览数据（json 数组：filePath,title,duration,size,ID）
	 */
	public static ArrayList<com.alrovia.huanxin3.VideoEntity> getVedioList(String data) {
		ArrayList<com.alrovia.huanxin3.VideoEntity> list = new ArrayList<com.alrovia.huanxin3.VideoEntity>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				com.alrovia.huanxin3.VideoEntity v = new com.alrovia.huanxin3.VideoEntity();
				v.filePath = o.optString("filePath");
				v.title = o.optString("title");
				v.duration = o.optInt("duration");
				v.size = o.optInt("size");
				v.ID = o.optInt("ID");
				list.add(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 歌词文件（path）：每行 [mm:ss.xx]文字
	 */
	public static ArrayList<com.alrovia.audioplayer.LrcEntity> parseLrc(Context context, String path) {
		ArrayList<com.alrovia.audioplayer.LrcEntity> list = new ArrayList<com.alrovia.audioplayer.LrcEntity>();
		String txt;
		try {
			txt = new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8");
		} catch (Exception e) {
			return list;
		}
		Pattern p = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
		for (String line : txt.split("\\r?\\n")) {
			Matcher m = p.matcher(line);
			ArrayList<Long> times = new ArrayList<Long>();
			int end = 0;
			while (m.find() && m.start() == end) {
				long t = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
				if (m.group(3) != null) {
					String frac = (m.group(3) + "00").substring(0, 3);
					t += Long.parseLong(frac);
				}
				times.add(t);
				end = m.end();
			}
			String text = line.substring(end).trim();
			for (Long t : times) {
				com.alrovia.audioplayer.LrcEntity e = new com.alrovia.audioplayer.LrcEntity();
				e.time = t;
				e.txt = text;
				list.add(e);
			}
		}
		Collections.sort(list, new Comparator<com.alrovia.audioplayer.LrcEntity>() {
			@Override
			public int compare(com.alrovia.audioplayer.LrcEntity a, com.alrovia.audioplayer.LrcEntity b) {
				return Long.compare(a.time, b.time);
			}
		});
		return list;
	}

	/**
	 * 省市数据（xml：province/city 元素，属性 code、name）
	 */
	public static ArrayList<AreaEntity> parseAreaXml(Context context, String path) {
		ArrayList<AreaEntity> list = new ArrayList<AreaEntity>();
		try {
			org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
			org.w3c.dom.Element root = doc.getDocumentElement();
			NodeList provinces = root.getChildNodes();
			for (int i = 0; i < provinces.getLength(); i++) {
				if (!(provinces.item(i) instanceof org.w3c.dom.Element)) {
					continue;
				}
				org.w3c.dom.Element pe = (org.w3c.dom.Element) provinces.item(i);
				AreaEntity province = toArea(pe);
				province.list = new ArrayList<AreaEntity>();
				NodeList cities = pe.getChildNodes();
				for (int j = 0; j < cities.getLength(); j++) {
					if (cities.item(j) instanceof org.w3c.dom.Element) {
						province.list.add(toArea((org.w3c.dom.Element) cities.item(j)));
					}
				}
				list.add(province);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static AreaEntity toArea(org.w3c.dom.Element e) {
		AreaEntity area = new AreaEntity();
		area.code = e.getAttribute("code");
		area.value = e.hasAttribute("name") ? e.getAttribute("name") : e.getAttribute("value");
		area.isFreeShip = "1".equals(e.getAttribute("freeShip"));
		return area;
	}

	/**
	 * 收货地区是否包邮（省市数据中该省的 freeShip 标记）
	 */
	public static boolean checkFreeShip(Context context, String areaCode) {
		String path = isGlobalFileDownloadComplete(context, URL.province_city);
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(areaCode)) {
			return false;
		}
		for (AreaEntity area : parseAreaXml(context, path)) {
			if (areaCode.equals(area.code)) {
				return area.isFreeShip;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- 登录状态、会员

	private static boolean isLogined(Context context) {
		return !TextUtils.isEmpty(SharedUtil.getFriendId(context));
	}

	private static void toLogin(Activity activity, String msg, int requestCode) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.setClassName(activity, "com.alrovia.LoginActivity");
		intent.putExtra("LEFT_TITLE", "返回");
		if (requestCode > 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	public static boolean isLogin(Activity activity) {
		return isLogin(activity, "请先登录", 0);
	}

	/**
	 * 已登录返回 true；未登录时提示 msg 并打开登录页（requestCode 大于 0 时等待结果），返回 false
	 */
	public static boolean isLogin(Activity activity, String msg, int requestCode) {
		if (isLogined(activity)) {
			return true;
		}
		toLogin(activity, msg, requestCode);
		return false;
	}

	/**
	 * 游客或未登录时提示 msg 并打开登录页，返回 true；正式用户返回 false
	 */
	public static boolean isTouristLogin(Activity activity, String msg, int requestCode) {
		if (isLogined(activity) && !SharedUtil.getTourist(activity)) {
			return false;
		}
		toLogin(activity, msg, requestCode);
		return true;
	}

	public static boolean checkTourist(Activity activity, String msg) {
		return isTouristLogin(activity, msg, 0);
	}

	/**
	 * 年费会员的名称（服务器配置，默认“VIP会员”）
	 */
	public static String getYearVipName(Context context) {
		return ParserJson.getYearVipName(context);
	}

	/**
	 * 界面上 tv_vip_name 等会员名称换成配置的名称
	 */
	public static void setYearVipName(Activity activity) {
		setYearVipName(activity, activity.getWindow().getDecorView());
	}

	public static void setYearVipName(Activity activity, View root) {
		if (root == null) {
			return;
		}
		String name = getYearVipName(activity);
		replaceVipName(root, name);
	}

	private static void replaceVipName(View view, String name) {
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText();
			if (text != null && text.toString().contains("VIP会员") && !"VIP会员".equals(name)) {
				tv.setText(text.toString().replace("VIP会员", name));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				replaceVipName(group.getChildAt(i), name);
			}
		}
	}

	/**
	 * 服务器配置关闭购买（isOpenBuy 不为 1）时隐藏购买按钮
	 */
	public static void hideBuyButton(Context context, View view) {
		if (view != null && !ParserJson.isConfigOpen(context, "isOpenBuy", "1")) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 服务器配置关闭会员（isOpenVip 不为 1）时隐藏开通会员按钮
	 */
	public static void hideVipButton(Context context, View view) {
		if (view != null && !ParserJson.isConfigOpen(context, "isOpenVip", "1")) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否会员商品（年卡、月卡、季卡、半年卡，见 OpenActivityUtils.VIPpay）
	 */
	public static boolean isVIPProduct(String productId) {
		return "71915".equals(productId) || "1000328".equals(productId) || "1000280".equals(productId) || "1000279".equals(productId);
	}

	// ---------------------------------------------------------------- 页面跳转

	/**
	 * 打开网页
	 */
	public static void openWeb(Activity activity, String url, String title) {
		Intent intent = new Intent();
		intent.setClassName(activity, "com.alrovia.BookWebActivity");
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("LEFT_TITLE", "返回");
		activity.startActivity(intent);
	}

	/**
	 * 按类名打开界面，params 作为字符串参数传入；from 为来源（统计用）
	 */
	public static void openClass(Activity activity, String from, String className, Map<String, String> params) {
		if (TextUtils.isEmpty(className)) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setClassName(activity, className);
			intent.putExtra("LEFT_TITLE", "返回");
			intent.putExtra("from", from);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					intent.putExtra(entry.getKey(), entry.getValue());
				}
			}
			activity.startActivity(intent);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("from", from == null ? "" : from);
			map.put("class", className);
			addCountEvent(activity, "open_class", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 站内链接：类名直接打开；discover_scan / discover_photo 打开扫码、拍照插件；其余作为网址打开
	 */
	public static void openClassLink(Activity activity, String link, String yue) {
		if (TextUtils.isEmpty(link)) {
			return;
		}
		if ("discover_scan".equals(link)) {
			openPlugin(activity, "com.alrovia.sweep", "com.alrovia.sweep.SweepActivity");
		} else if ("discover_photo".equals(link)) {
			openPlugin(activity, "com.alrovia.photonew", "com.alrovia.photonew.CameraActivity");
		} else if (isURL(link)) {
			openWeb(activity, link, "");
		} else if (yue != null) {
			// the balance screens read it as the double extra "yue"
			Intent intent = new Intent();
			intent.setClassName(activity, link);
			intent.putExtra("LEFT_TITLE", "返回");
			intent.putExtra("yue", Double.parseDouble(yue));
			activity.startActivity(intent);
		} else {
			openClass(activity, "", link, null);
		}
	}

	private static void openPlugin(Activity activity, String bundle, String className) {
		if (SharedUtil.getinstallTag(activity, bundle) != 1) {
			Toast.makeText(activity, "请先安装插件", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(activity.getApplicationContext(), className);
		intent.putExtra("LEFT_TITLE", "返回");
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 打开商品详情：plat 3 为题库详情，2 为课程（按书打开），其余为电子书详情；带与 OpenActivityUtils 相同的参数
	 */
	public static void openProduct(Activity activity, int plat, String productId, String name, boolean isFromShiDu,
			boolean isBuy, String leftTitle) {
		try {
			Intent intent = new Intent();
			if (plat == 3) {
				com.alrovia.tk.bean.TikuBean tikubean = new com.alrovia.tk.bean.TikuBean();
				tikubean.setId(productId);
				tikubean.setName(name);
				intent.setClassName(activity, "com.alrovia.tk.TKDetailActivity");
				intent.putExtra("tbean", tikubean);
			} else if (plat == 2) {
				com.alrovia.bean.BookBean bookBean = new com.alrovia.bean.BookBean();
				bookBean.setId(productId);
				bookBean.setName(name);
				bookBean.setBuy(isBuy);
				intent.setClassName(activity, "com.alrovia.QTBookActivity");
				intent.putExtra("bookBean", bookBean);
			} else {
				intent.setClassName(activity, "com.alrovia.BookInfoActivity");
				intent.putExtra("id", productId);
				intent.putExtra("name", name);
				if (isFromShiDu) {
					intent.putExtra("fromShidu", true);
				}
			}
			if (isBuy) {
				intent.putExtra("isBuy", true);
			}
			intent.putExtra("LEFT_TITLE", leftTitle);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开分类：classId 为分类 id，examSource 为考试来源（可空）
	 */
	public static void openClassActivity(Activity activity, String examSource, String classId, String className,
			String pic, boolean isFromWeb) {
		Intent intent = new Intent();
		intent.setClassName(activity, "com.alrovia.MainTypeList1Activity");
		intent.putExtra("id", classId);
		intent.putExtra("name", className);
		intent.putExtra("pic", pic);
		intent.putExtra("examSource", examSource);
		intent.putExtra("fromWeb", isFromWeb);
		intent.putExtra("LEFT_TITLE", "返回");
		activity.startActivity(intent);
	}

	/**
	 * 打开用户主页
	 */
	public static void openUserHome(Activity activity, View v, String userId) {
		if (TextUtils.isEmpty(userId) || avoidDuplicate(v, 1000)) {
			return;
		}
		openWeb(activity, URL.userHome + userId, "");
	}

	// ---------------------------------------------------------------- 网页

	public static void loadJavaScript(final WebView webView, final String script) {
		if (webView == null || script == null) {
			return;
		}
		webView.post(new Runnable() {
			@Override
			public void run() {
				String js = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					webView.evaluateJavascript(js, null);
				} else {
					webView.loadUrl("javascript:" + js);
				}
			}
		});
	}

	@android.annotation.SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
	public static void addJavascriptInterface(WebView webView, Object object, String name) {
		if (webView == null || object == null) {
			return;
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(object, name);
	}

	// ---------------------------------------------------------------- 统计、记录

	/**
	 * 统计事件（统计 SDK 初始化后才上报，本版本未集成统计 SDK，只写日志）
	 */
	public static void addCountEvent(Context context, String eventId, Map<?, ?> params) {
		if (!SCApplication.JAnalyticsInterfaceinit) {
			return;
		}
		Logger.i("CountEvent", eventId + ":" + params);
	}

	/**
	 * 学习记录：同一产品同一章节只保留最新一条，最多 100 条
	 */
	public static void addHistory(Context context, HistoryEntity entity) {
		if (entity == null) {
			return;
		}
		ArrayList<HistoryEntity> list = SharedUtil.getLocalHistory(context);
		for (int i = list.size() - 1; i >= 0; i--) {
			HistoryEntity h = list.get(i);
			if (TextUtils.equals(h.productId, entity.productId) && h.productType == entity.productType
					&& TextUtils.equals(h.chapId, entity.chapId) && TextUtils.equals(h.userId, entity.userId)) {
				list.remove(i);
			}
		}
		list.add(0, entity);
		while (list.size() > 100) {
			list.remove(list.size() - 1);
		}
		SharedUtil.setLocalHistory(context, list);
	}

	/**
	 * 最近在读的产品（首页“继续阅读”）
	 */
	public static ProductBean getReading(Context context) {
		try {
			String json = SharedUtil.getLocalJson(context, "reading_" + SharedUtil.getFriendId(context));
			if (TextUtils.isEmpty(json)) {
				return null;
			}
			JSONObject o = new JSONObject(json);
			ProductBean bean = new ProductBean();
			bean.setPlat(o.getInt("plat"));
			bean.setBookid(o.getInt("bookid"));
			bean.setName(o.optString("name"));
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setReading(Context context, String plat, String productId, String name) {
		try {
			JSONObject o = new JSONObject();
			o.put("plat", Integer.parseInt(plat));
			o.put("bookid", Integer.parseInt(productId));
			o.put("name", name == null ? "" : name);
			SharedUtil.setLocalJson(context, "reading_" + SharedUtil.getFriendId(context), o.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知观察 key 的界面刷新
	 */
	public static void notifyChange(Context context, String key) {
		context.getContentResolver().notifyChange(com.alrovia.observer.MyContentProvider.getUri(key), null);
	}

	/**
	 * 登录后刷新“我的优惠券”缓存，有新优惠券时通知界面
	 */
	public static void refreshMyCoupon(final Context context) {
		final String friendId = SharedUtil.getFriendId(context);
		if (TextUtils.isEmpty(friendId)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = getPublicParams(context);
				params.add(new BasicNameValuePair("userId", friendId));
				String result = HttpUtil.requestByPost(context, URL.GetMyCoupon, params);
				if (!TextUtils.isEmpty(result)) {
					String old = com.school.utils.StorageUtil.getDiskJson(context, URL.GetMyCoupon, friendId);
					if (!result.equals(old)) {
						com.school.utils.StorageUtil.setDiskJson(context, URL.GetMyCoupon, result, friendId);
						notifyChange(context, com.alrovia.observer.MyContentProvider.newCoupon);
					}
				}
			}
		}).start();
	}

	/**
	 * 登录返回中带有新领取的优惠券时提示用户
	 */
	public static void checkCoupon(Activity activity, String loginJson) {
		try {
			JSONObject o = new JSONObject(loginJson);
			JSONArray coupons = o.optJSONArray("coupons");
			if (coupons != null && coupons.length() > 0) {
				Toast.makeText(activity, "您获得了" + coupons.length() + "张优惠券，可在“我的优惠券”中查看", Toast.LENGTH_LONG).show();
				notifyChange(activity, com.alrovia.observer.MyContentProvider.newCoupon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享记录（分销统计）
	 */
	public static void addShareWater(final Context context, final String bookId, final int packageType,
			final String function, final String shareTo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = getPublicParams(context);
				params.add(new BasicNameValuePair("userId", SharedUtil.getFriendId(context)));
				params.add(new BasicNameValuePair("bookId", bookId == null ? "" : bookId));
				params.add(new BasicNameValuePair("packageType", String.valueOf(packageType)));
				params.add(new BasicNameValuePair("function", function == null ? "" : function));
				params.add(new BasicNameValuePair("shareTo", shareTo));
				HttpUtil.requestByPost(context, URL.FenXiao, params);
			}
		}).start();
	}

	/**
	 * 上报异常（题库加载失败等）
	 */
	public static void uploadErrorMsg(final Context context, final Exception e, final String tag) {
		final String msg = android.util.Log.getStackTraceString(e);
		Logger.e(tag, msg);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = getPublicParams(context);
				params.add(new BasicNameValuePair("appName", context.getPackageName()));
				params.add(new BasicNameValuePair("appVersion", getVersionName(context)));
				params.add(new BasicNameValuePair("feedContent", tag + "\n" + msg));
				params.add(new BasicNameValuePair("userid", SharedUtil.getFriendId(context)));
				params.add(new BasicNameValuePair("device", getPhoneType()));
				HttpUtil.requestByPost(context, URL.AddUserFeedBack, params);
			}
		}).start();
	}

	/**
	 * 题目纠错上报（type 3 为题库）
	 */
	public static void addErrorsReport(final Context context, final String type, final String productId,
			final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = getPublicParams(context);
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("productId", productId == null ? "" : productId));
				params.add(new BasicNameValuePair("content", content == null ? "" : content));
				params.add(new BasicNameValuePair("userId", SharedUtil.getFriendId(context)));
				HttpUtil.requestByPost(context, URL.TKQuestionError, params);
			}
		}).start();
	}

	/**
	 * 题库最后同步时间
	 */
	public static void setTkSynchroDate(Activity activity, String tikuId, long time) {
		SharedUtil.setTkSynchroDate(activity, tikuId, time);
	}

	/**
	 * 账号在别处登录被迫下线：清掉登录信息并回到登录页
	 */
	public static void userOffLine(Context context, String title, String msg, String time) {
		SharedUtil.setFriendId(context, "");
		SharedUtil.setUserKey(context, "");
		SharedUtil.setTourist(context, false);
		Intent intent = new Intent();
		intent.setClassName(context, "com.alrovia.LoginActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("offline_title", title);
		intent.putExtra("offline_msg", msg);
		intent.putExtra("offline_time", time);
		context.startActivity(intent);
	}

	/**
	 * 查询账号是否已申请注销，已注销时提示
	 */
	public static void checkAccountCancel(final Activity activity) {
		final String userId = SharedUtil.getFriendId(activity);
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = getPublicParams(activity);
				params.add(new BasicNameValuePair("method", "IsCancellation"));
				params.add(new BasicNameValuePair("userId", userId));
				String result = NetUtil.JSONTokener(HttpUtil.requestByPost(activity, URL.UserAccount, params));
				try {
					final JSONObject o = new JSONObject(result);
					if (o.optInt("result") == 1 && o.optInt("isCancel") == 1) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, o.optString("msg", "该账号已申请注销"), Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// ---------------------------------------------------------------- 推送、插件服务

	/**
	 * 通知是否开启：1 开启，0 关闭
	 */
	public static int isPushOpen(Context context) {
		try {
			return android.support.v4.app.NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * 打开本应用的通知设置
	 */
	public static void openPush(Activity activity) {
		try {
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
			} else {
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插件框架中注册的服务，插件未安装时为 null
	 */
	private static <T> T getPlugService(Class<T> cls) {
		try {
			if (SCApplication.frame == null) {
				return null;
			}
			return new org.zenlavia.Bundle.OSGIServiceAgent<T>(SCApplication.frame.getSystemBundleContext(), cls,
					org.zenlavia.Bundle.OSGIServiceAgent.real_time).getService();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 聊天插件的未读消息数
	 */
	public static int getUnreadMsgCountTotal(Context context) {
		com.zenlavia.im.sdk.PlugIMSDK im = getPlugService(com.zenlavia.im.sdk.PlugIMSDK.class);
		return im == null ? 0 : im.getUnreadMsgCountTotal(context);
	}

	public static void setBroadcastReceiver(Context context) {
		com.zenlavia.im.sdk.PlugIMSDK im = getPlugService(com.zenlavia.im.sdk.PlugIMSDK.class);
		if (im != null) {
			im.setBroadcastReceiver(context);
		}
	}

	public static void unregist(Context context) {
		com.zenlavia.im.sdk.PlugIMSDK im = getPlugService(com.zenlavia.im.sdk.PlugIMSDK.class);
		if (im != null) {
			im.unregist(context);
		}
	}

	/**
	 * 识别图片中的二维码（扫码插件），未识别返回 null
	 */
	public static String parseQRcodeBitmap(Context context, Bitmap bitmap) {
		com.zenlavia.im.sdk.PlugSweepSDK sweep = getPlugService(com.zenlavia.im.sdk.PlugSweepSDK.class);
		if (sweep == null || bitmap == null) {
			return null;
		}
		return sweep.parseQRcodeBitmap(bitmap);
	}

	/**
	 * 压缩视频（视频插件），插件未安装时回调失败
	 */
	public static void compressMp4(Context context, String srcPath, String destPath,
			com.zenlavia.im.sdk.CompressListener listener) {
		com.zenlavia.im.sdk.PlugMeidaConvertSDK convert = getPlugService(com.zenlavia.im.sdk.PlugMeidaConvertSDK.class);
		if (convert == null) {
			if (listener != null) {
				listener.onCompressError("视频插件未安装");
			}
			return;
		}
		convert.compressMp4(context, srcPath, destPath, listener);
	}

	/**
	 * 插件已安装时返回其版本号，否则返回 ""
	 */
	public static String checkInstallVersion(String packageName, org.osgi.framework.Bundle[] bundles) {
		if (bundles == null || packageName == null) {
			return "";
		}
		for (org.osgi.framework.Bundle b : bundles) {
			if (packageName.equals(b.getSymbolicName())) {
				return b.getVersion() == null ? "" : b.getVersion().toString();
			}
		}
		return "";
	}

	public static boolean checkInstall(String packageName, org.osgi.framework.Bundle[] bundles) {
		return !TextUtils.isEmpty(checkInstallVersion(packageName, bundles));
	}

	/**
	 * The server offers a newer version of an installed plug-in.
	 */
	public static boolean checkUpdateNew(com.zenlavia.PlugEntity plug, org.osgi.framework.Bundle[] bundles) {
		String installed = checkInstallVersion(plug.packageName, bundles);
		return !TextUtils.isEmpty(installed) && compareVersion(plug.version, installed) > 0;
	}

	public static int compareVersion(String a, String b) {
		String[] pa = (a == null ? "" : a).split("\\.");
		String[] pb = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? parseIntOr0(pa[i]) : 0;
			int y = i < pb.length ? parseIntOr0(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parseIntOr0(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D.*$", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Downloads a plug-in (checked against its md5) and installs it into the plug-in framework.
	 * SCApplication.bundleState holds 3 while it runs, then 1 when installed (or 0 / 2 again when
	 * it failed); bundleProgress holds the download percent.
	 */
	public static void installPlug(final Context context, final com.zenlavia.PlugEntity plug, final boolean isUpdate) {
		if (plug == null || TextUtils.isEmpty(plug.downloadUrl) || SCApplication.frame == null) {
			return;
		}
		// only the end is announced: the plug-in list marks the start itself, and the load dialog
		// opens the plug-in's screen on each announcement it reads as installed
		SCApplication.bundleState.put(plug.packageName, 3);
		SCApplication.bundleProgress.put(plug.packageName, 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(getGlobalDir(context), plug.packageName + "_" + plug.version + ".apk");
				boolean ok = download(plug.downloadUrl, file)
						&& (TextUtils.isEmpty(plug.md5) || MD5Util.checkMd5FromFile(file, plug.md5));
				if (!ok) {
					file.delete();
					SCApplication.bundleState.put(plug.packageName, isUpdate ? 2 : 0);
					notifyChange(context, com.alrovia.observer.MyContentProvider.bundleDown);
					return;
				}
				SCApplication.bundleProgress.put(plug.packageName, 100);
				org.zenlavia.Bundle.InstallInfo info = new org.zenlavia.Bundle.InstallInfo();
				info.setApkFilePath(file.getAbsolutePath());
				new org.zenlavia.Bundle.InstallBundler(SCApplication.frame.getSystemBundleContext()).installBundleFile(info,
						new org.zenlavia.Bundle.InstallCallback() {
							@Override
							public void callback(int status, org.osgi.framework.Bundle bundle) {
								boolean installed = org.zenlavia.Bundle.InstallBundler.isSuccess(status)
										|| status == org.zenlavia.Bundle.InstallBundler.SAME_VERSION;
								SCApplication.bundleState.put(plug.packageName, installed ? 1 : (isUpdate ? 2 : 0));
								notifyChange(context, com.alrovia.observer.MyContentProvider.bundleDown);
							}
						});
			}
		}).start();
	}

	/**
	 * The paper is in the bank: in the downloaded bank, or else in the bank's online paper list
	 * (DoTiKu1Activity.paperMap).
	 */
	public static boolean isPaperExsist(Context context, String paperId, String questionId) {
		if (!tkIsDownloaded(context, questionId)) {
			return com.alrovia.tk.DoTiKu1Activity.paperMap.containsKey(paperId);
		}
		try {
			return new com.alrovia.tk.other.DownloadDBHelper(context, questionId).checkExistChapter(paperId) != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// ---------------------------------------------------------------- 分享

	/**
	 * 分享模板：服务器分享配置中 model_name 为 name 的一项；配置中没有时用默认模板
	 */
	private static ModeBean getShareTemplate(Context context, String name, String title, String desc, String url) {
		try {
			ArrayList<ModeBean> list = ParserJson.getShareBean(DefaultJsonUtil.getShareJson(context));
			if (list != null) {
				for (ModeBean bean : list) {
					if (name.equals(bean.getModeName())) {
						return bean;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ModeBean bean = new ModeBean();
		bean.setModeName(name);
		bean.setModeTitle(title);
		bean.setModeDesc(desc);
		bean.setModeUrl(url);
		bean.setModePic("");
		return bean;
	}

	private static final String APP_SHARE_URL = URL.BaseInterface_WX + "/download.html";

	public static ModeBean getShare(Context context) {
		return getShareTemplate(context, "share_app", "[" + context.getString(R.string.app_name) + "]好友邀请",
				"我在用" + context.getString(R.string.app_name) + "学习，快来一起吧", APP_SHARE_URL);
	}

	public static ModeBean getShareProduct(Context context) {
		return getShareTemplate(context, "share_product", "{#name#}", "我在" + context.getString(R.string.app_name)
				+ "发现了《{#name#}》，推荐给你", URL.BaseInterface_WX + "/product/detail.html?platID={#platID#}&productID={#productID#}");
	}

	public static ModeBean getShareCircle(Context context) {
		return getShareTemplate(context, "share_circle", "{#name#}", "快来加入学友圈“{#name#}”",
				URL.BaseInterface_WX + "/circle/detail.html?circleID={#circleID#}&HxID={#HxID#}");
	}

	public static ModeBean getShareLive(Context context) {
		return getShareTemplate(context, "share_live", "{#name#}", "正在直播：{#name#}",
				URL.BaseInterface_WX + "/live/detail.html?productID={#productID#}");
	}

	public static ModeBean getShareLiving(Context context) {
		return getShareTemplate(context, "share_living", "{#name#}", "{#name#}", URL.BaseInterface_WX
				+ "/living/detail.html?id={#id#}");
	}

	public static ModeBean getShareNote(Context context) {
		return getShareTemplate(context, "share_note", "{#UIContent#}", "来自《{#BookName#}》的笔记",
				URL.BaseInterface_WX + "/note/detail.html?talkID={#talkID#}");
	}

	public static ModeBean getShareOrg(Context context) {
		return getShareTemplate(context, "share_org", "{#name#}", "推荐机构：{#name#}", URL.BaseInterface_WX
				+ "/org/detail.html?id={#id#}");
	}

	public static ModeBean getShareShake(Context context) {
		return getShareTemplate(context, "share_shake", "摇一摇，找学友", "在" + context.getString(R.string.app_name)
				+ "摇一摇，认识一起学习的学友", APP_SHARE_URL);
	}

	public static ModeBean getShareVIP(Context context) {
		return getShareTemplate(context, "share_vip", getYearVipName(context), "开通" + getYearVipName(context)
				+ "，海量资源免费学", URL.BaseInterface_WX + "/vip/index.html");
	}

	/**
	 * 分享到第三方：type 为 weixin、circle、qq、shuoshuo、sina 等
	 */
	public static void shareToOther(Activity activity, String type, ModeBean bean) {
		share(activity, type, bean, false);
	}

	/**
	 * 分享海报图片（bean.getLocalPic() 为本地图片）
	 */
	public static void shareToOtherBill(Activity activity, String type, ModeBean bean) {
		share(activity, type, bean, true);
	}

	private static void share(Activity activity, String type, ModeBean bean, boolean isBill) {
		if (bean == null) {
			return;
		}
		Intent it = new Intent();
		it.setClassName(activity.getApplicationContext(), "com.alrovia.newshare.OtherShareActivity");
		it.putExtra("isBill", isBill);
		it.putExtra("sharetype", type);
		it.putExtra("sharetitle", bean.getModeTitle());
		it.putExtra("sharecontent", bean.getModeDesc());
		it.putExtra("shareurl", bean.getModeUrl());
		it.putExtra("iamgeUrl", bean.getModePic());
		it.putExtra("localImage", bean.getLocalPic());
		activity.startActivity(it);
	}

	private static ModeBean fillProduct(ModeBean bean, String productId, String name, String pic, String platId) {
		bean.setModeTitle(bean.getModeTitle().replace("{#name#}", name == null ? "" : name));
		bean.setModeDesc(bean.getModeDesc().replace("{#name#}", name == null ? "" : name));
		bean.setModeUrl(bean.getModeUrl().replace("{#productID#}", productId == null ? "" : productId)
				.replace("{#platID#}", platId).replace("{#id#}", productId == null ? "" : productId));
		if (!TextUtils.isEmpty(pic)) {
			bean.setModePic(pic);
		}
		return bean;
	}

	/**
	 * 分享视频：分别可发给微信好友、朋友圈
	 */
	public static void shareVideo(Activity activity, String ebookId, String name, String pic, boolean isShareFriend,
			boolean isShareCircle) {
		ModeBean bean = fillProduct(getShareProduct(activity), ebookId, name, pic, "7");
		if (isShareFriend) {
			shareToOther(activity, "weixin", bean);
		}
		if (isShareCircle) {
			shareToOther(activity, "circle", bean);
		}
	}

	/**
	 * 分享直播：打开分享面板
	 */
	public static void shareLive(Activity activity, String ebookId, String name, String pic) {
		openShareBoard(activity, fillProduct(getShareLive(activity), ebookId, name, pic, "8"));
	}

	/**
	 * 分享图文
	 */
	public static void shareImageText(Activity activity, String ebookId, String name, String pic, String summary) {
		ModeBean bean = fillProduct(getShareProduct(activity), ebookId, name, pic, "6");
		if (!TextUtils.isEmpty(summary)) {
			bean.setModeDesc(summary);
		}
		openShareBoard(activity, bean);
	}

	/**
	 * 分享转发的文章：分享原文链接
	 */
	public static void shareZhuanfa(Activity activity, String ebookId, String name, String pic, String originalLink,
			String summary) {
		ModeBean bean = fillProduct(getShareProduct(activity), ebookId, name, pic, "6");
		if (!TextUtils.isEmpty(originalLink)) {
			bean.setModeUrl(originalLink);
		}
		if (!TextUtils.isEmpty(summary)) {
			bean.setModeDesc(summary);
		}
		openShareBoard(activity, bean);
	}

	/**
	 * 分享应用
	 */
	public static void shareApp(Activity activity, String leftTitle) {
		Intent intent = new Intent();
		intent.setClassName(activity, "com.alrovia.hudong.BottomShareActivity");
		intent.putExtra("LEFT_TITLE", leftTitle);
		intent.putExtra("shareBean", getShare(activity));
		activity.startActivity(intent);
	}

	private static void openShareBoard(Activity activity, ModeBean bean) {
		try {
			bean.setQRCodeUrl(URL.Get2DUrl + java.net.URLEncoder.encode(bean.getModeUrl(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setClassName(activity, "com.alrovia.hudong.BottomShareActivity");
		intent.putExtra("LEFT_TITLE", "返回");
		intent.putExtra("shareBean", bean);
		activity.startActivity(intent);
	}

	// ---------------------------------------------------------------- 广告、运营位

	/**
	 * 首页弹窗广告：有有效广告时打开广告页
	 */
	public static void checkAppAds(final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = NetUtil.JSONTokener(HttpUtil.requestByGet(activity, URL.AppWindowAd));
				final ArrayList<AdsBean> list = ParserJson.getAdsBean(result);
				if (list == null || list.size() == 0) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activity.isFinishing()) {
							return;
						}
						Intent intent = new Intent();
						intent.setClassName(activity, "com.alrovia.AppAdActivity");
						intent.putExtra("bean", list.get(0));
						activity.startActivity(intent);
					}
				});
			}
		}).start();
	}

	/**
	 * 阅读、做题、看视频时的催购广告条：positionCode 为广告位，plat 和 productId 为当前产品；
	 * 有广告时显示在 adsView 中，一分钟后执行 next 刷新
	 */
	public static void checkReadAds(Activity activity, View adsView, int plat, String productId, Runnable next) {
		checkReadAds(activity, adsView, plat, productId, next, "APPEbookTkReader");
	}

	public static void checkReadAds(final Activity activity, final View adsView, final int plat, final String productId,
			final Runnable next, String positionCode) {
		if (adsView == null) {
			return;
		}
		final String code = positionCode.startsWith("APP") ? positionCode : "APP" + positionCode;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = URL.ReadToBuyAd.replace("positionCode=APPEbookTkReader", "positionCode=" + code)
						+ "&plat=" + plat + "&productId=" + productId;
				final ArrayList<AdsBean> list = ParserJson.getAdsBean(NetUtil.JSONTokener(HttpUtil.requestByGet(activity, url)));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (list == null || list.size() == 0) {
							adsView.setVisibility(View.GONE);
							return;
						}
						showAd(activity, adsView, list.get(0));
						if (next != null) {
							adsView.postDelayed(next, 60 * 1000);
						}
					}
				});
			}
		}).start();
	}

	private static void showAd(final Activity activity, View adsView, final AdsBean bean) {
		adsView.setVisibility(View.VISIBLE);
		ImageView iv = findImageView(adsView);
		if (iv != null && !TextUtils.isEmpty(bean.getImgUrl())) {
			ImageLoader.getInstance().displayImage(bean.getImgUrl(), iv);
		}
		adsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAd(activity, bean);
			}
		});
	}

	private static ImageView findImageView(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView iv = findImageView(group.getChildAt(i));
				if (iv != null) {
					return iv;
				}
			}
		}
		return null;
	}

	/**
	 * 广告点击：站内类名打开界面，其余打开网页
	 */
	private static void openAd(Activity activity, AdsBean bean) {
		if (!TextUtils.isEmpty(bean.getModeLink()) && !isURL(bean.getModeLink())) {
			openClass(activity, "广告", bean.getModeLink(), bean.getParams());
		} else if (!TextUtils.isEmpty(bean.getModeUrl())) {
			openWeb(activity, bean.getModeUrl(), bean.getTitle());
		}
	}

	/**
	 * 列表顶部的广告图（取第 index 条）
	 */
	public static View showAdsView(final Activity activity, ArrayList<AdsBean> list, int index) {
		final AdsBean bean = list.get(Math.min(index, list.size() - 1));
		ImageView iv = new ImageView(activity);
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		int width = getScreenPixels(activity)[0];
		float w_h = getImgUrlW_H(bean.getImgUrl());
		iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				w_h > 0 ? (int) (width / w_h) : ViewGroup.LayoutParams.WRAP_CONTENT));
		if (!TextUtils.isEmpty(bean.getImgUrl())) {
			ImageLoader.getInstance().displayImage(bean.getImgUrl(), iv);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAd(activity, bean);
			}
		});
		return iv;
	}

	/**
	 * 分类页滚动区（ob_sv）顶部名为 tag 的一栏，没有时新建
	 */
	private static ViewGroup getTopContainer(Activity activity, String tag) {
		View sv = activity.findViewById(R.id.ob_sv);
		if (!(sv instanceof ViewGroup) || ((ViewGroup) sv).getChildCount() == 0
				|| !(((ViewGroup) sv).getChildAt(0) instanceof ViewGroup)) {
			return null;
		}
		ViewGroup content = (ViewGroup) ((ViewGroup) sv).getChildAt(0);
		View old = content.findViewWithTag(tag);
		if (old instanceof ViewGroup) {
			return (ViewGroup) old;
		}
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setTag(tag);
		content.addView(ll, 0);
		return ll;
	}

	/**
	 * 分类页的专题入口：把专题加到界面的 ll_zhuanti 中（每个专题一行，点击打开）
	 */
	public static void showZhuanti(final Activity activity, ArrayList list) {
		ViewGroup group = getTopContainer(activity, "zhuanti");
		if (group == null) {
			return;
		}
		group.removeAllViews();
		for (Object o : list) {
			if (!(o instanceof ModeBean)) {
				continue;
			}
			final ModeBean bean = (ModeBean) o;
			TextView tv = new TextView(activity);
			tv.setText(bean.getModeTitle() != null ? bean.getModeTitle() : bean.getModeName());
			int pad = DensityUtil.dip2px(activity, 10);
			tv.setPadding(pad, pad, pad, pad);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(bean.getModeLink()) && !isURL(bean.getModeLink())) {
						openClass(activity, "专题", bean.getModeLink(), bean.getParams());
					} else {
						openWeb(activity, bean.getModeUrl(), bean.getModeTitle());
					}
				}
			});
			group.addView(tv);
		}
	}

	/**
	 * 分类页的报考、招生、动态入口：json 中 baokao / zhaosheng / dongtai 为 {title, url}
	 */
	public static void showBaokao_Zhaosheng_Dongtai(final Activity activity, JSONObject json) {
		ViewGroup group = getTopContainer(activity, "baokao");
		if (group == null) {
			return;
		}
		group.removeAllViews();
		for (String key : new String[] { "baokao", "zhaosheng", "dongtai" }) {
			final JSONObject item = json.optJSONObject(key);
			if (item == null) {
				continue;
			}
			TextView tv = new TextView(activity);
			tv.setText(item.optString("title"));
			int pad = DensityUtil.dip2px(activity, 10);
			tv.setPadding(pad, pad, pad, pad);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openWeb(activity, item.optString("url"), item.optString("title"));
				}
			});
			group.addView(tv);
		}
	}

	/**
	 * 分销入口：显示“分享赚 x 元”
	 */
	public static void setFenXiaoView(Activity activity, View view, double money) {
		if (view == null) {
			return;
		}
		view.setVisibility(View.VISIBLE);
		View tv = view.findViewById(R.id.tv_fenxiao_inch);
		if (tv instanceof TextView) {
			((TextView) tv).setText("分享赚" + new DecimalFormat("0.##").format(money) + "元");
		}
	}

	/**
	 * 阅读或做题超过 10 分钟后第一次退出时邀请评价：打开评价页并返回 true
	 */
	public static boolean showAppraised(Activity activity, long startTime) {
		if (startTime <= 0 || System.currentTimeMillis() - startTime < 10 * 60 * 1000) {
			return false;
		}
		if ("1".equals(SharedUtil.getLocalJson(activity, "appraised_shown"))) {
			return false;
		}
		SharedUtil.setLocalJson(activity, "appraised_shown", "1");
		Intent intent = new Intent();
		intent.setClassName(activity, "com.alrovia.AppraisedActivity");
		activity.startActivity(intent);
		return true;
	}

	/**
	 * 支付宝网页支付结果提示
	 */
	public static void showAliToast(final Activity activity, final com.alipay.sdk.util.H5PayResultModel model) {
		if (model == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String code = model.getResultCode();
				String msg;
				if ("9000".equals(code)) {
					msg = "支付成功";
				} else if ("8000".equals(code)) {
					msg = "支付结果确认中";
				} else if ("6001".equals(code)) {
					msg = "支付已取消";
				} else if ("6002".equals(code)) {
					msg = "网络连接出错";
				} else {
					msg = "支付失败";
				}
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 查询微信支付订单结果
	 */
	public static void checkWxBuy(final Activity activity, final String orderNo, final String partnerId,
			final PayCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String state = null;
				try {
					String xml = "<xml><mch_id>" + partnerId + "</mch_id><out_trade_no>" + orderNo
							+ "</out_trade_no><nonce_str>" + getRandom(16) + "</nonce_str></xml>";
					org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(URL.orderQuery);
					post.setEntity(new org.apache.http.entity.StringEntity(xml, "UTF-8"));
					com.alrovia.net.MyHttpClient client = com.alrovia.net.MyHttpClient.newInstance(null);
					try {
						String body = org.apache.http.util.EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
						Matcher m = Pattern.compile("<trade_state>(?:<!\\[CDATA\\[)?(\\w+)").matcher(body);
						state = m.find() ? m.group(1) : null;
					} finally {
						client.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String tradeState = state;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.payDismiss();
						if ("SUCCESS".equals(tradeState)) {
							callback.paySuccess();
						} else {
							callback.payError(tradeState == null ? "支付结果查询失败" : "订单未支付");
						}
					}
				});
			}
		}).start();
	}

	// ---------------------------------------------------------------- 题库

	/**
	 * 题库数据包是否已下载到本地
	 */
	public static boolean tkIsDownloaded(Context context, String questionId) {
		if (TextUtils.isEmpty(questionId)) {
			return false;
		}
		String dir = com.alrovia.tk.download.StorageUtil.getTkDownloadPath(context, questionId);
		return new File(dir + "/sctk_update.db").exists() || new File(dir + "/sctk_update_encrypt.db").exists();
	}

	/**
	 * 题库加密包的密钥：没有加密或没有密钥时返回 ""
	 */
	public static String isDbSec(Context context, String questionId) {
		return SharedUtil.getLocalJson(context, "tk_db_sec_" + questionId);
	}

	/**
	 * 保存题库加密包的密钥（isSec 为 1 时有效）
	 */
	public static void setDbSec(Context context, String questionId, int isSec, String key) {
		SharedUtil.setLocalJson(context, "tk_db_sec_" + questionId, isSec == 1 && key != null ? key : "");
	}

	/**
	 * 打开题库前向服务器更新购买状态，写入本地题库记录
	 */
	public static void checkBuyState(final Activity activity, final com.alrovia.tk.other.DownloadTikuHelper helper,
			final String questionId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject request = new JSONObject();
					request.put("id", questionId);
					String userId = SharedUtil.getTkUserId(activity);
					if (!TextUtils.isEmpty(userId)) {
						request.put("userId", userId);
					}
					String result = NetUtil.JSONTokener(HttpUtil.requestByRSA(activity, URL.GetTikuDetailsNew, request));
					com.alrovia.tk.bean.OffLineTikuBean bean = ParserJson.GetTikuDetails(activity, result);
					if (bean != null && helper != null && !TextUtils.isEmpty(bean.getIsBuy())) {
						helper.updateBuyState(questionId, userId, bean.getIsBuy());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 自动下载策略：0 仅 wifi，1 wifi 和移动网络，2 从不
	 */
	public static boolean isAutoDownload(Context context) {
		int strategy = SharedUtil.getDownloadStrategy(context);
		if (strategy == 2) {
			return false;
		}
		return strategy == 1 || HttpUtil.isWifi(context);
	}

	/**
	 * raw 资源是否可用（md5 与预期一致）
	 */
	public static boolean isRawFileExist(Context context, int rawId, String md5) {
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(rawId);
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString().equalsIgnoreCase(md5);
		} catch (Exception e) {
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	// ---------------------------------------------------------------- 主题

	/**
	 * 主题包已下载解压且 md5 一致
	 */
	public static boolean checkThemeFileDown(Context context, String url, String dir, String md5) {
		return !TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(readingStringFromFile(context, dir, ".md5").trim());
	}

	/**
	 * 下载主题包（zip），校验 md5 后解压到 dir
	 */
	public static void downloadTheme(final Context context, final String url, final String dir, final String md5,
			final com.alrovia.downloder.DownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File folder = new File(dir);
					if (!folder.exists()) {
						folder.mkdirs();
					}
					File zip = new File(folder.getParentFile(), folder.getName() + ".zip");
					boolean ok = com.alrovia.downloder.FileDownloader.createFileDownloader(context)
							.urlDownloadToFile(context, url, zip.getAbsolutePath());
					if (!ok || !MD5Util.checkMd5FromFile(zip, md5)) {
						zip.delete();
						if (listener != null) {
							listener.onException(new IOException("主题包下载失败"));
						}
						return;
					}
					unzip(zip, folder);
					zip.delete();
					writeStringToFile(context, dir, ".md5", md5);
					if (listener != null) {
						listener.onFinish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onException(e);
					}
				}
			}
		}).start();
	}

	private static void unzip(File zip, File dest) throws IOException {
		java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(new FileInputStream(zip));
		try {
			java.util.zip.ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				if (!out.getCanonicalPath().startsWith(dest.getCanonicalPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				try {
					copyStream(zin, fos);
				} finally {
					fos.close();
				}
			}
		} finally {
			zin.close();
		}
	}

	// ---------------------------------------------------------------- 图片

	/**
	 * 内存或磁盘缓存中的图片，没有返回 null
	 */
	public static Bitmap getImageCache(ImageLoader loader, String url, boolean memory, boolean disk) {
		try {
			if (memory) {
				List<Bitmap> list = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
				if (list != null && list.size() > 0) {
					return list.get(0);
				}
			}
			if (disk) {
				File file = DiskCacheUtils.findInCache(url, loader.getDiskCache());
				if (file != null && file.exists()) {
					return BitmapFactory.decodeFile(file.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除图片缓存（图片内容已更换时）
	 */
	public static void deleteImageCache(String url, boolean memory, boolean disk) {
		try {
			ImageLoader loader = ImageLoader.getInstance();
			if (memory) {
				MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
			}
			if (disk) {
				DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选图（本地相册），结果在 onActivityResult 的请求码 17 中返回
	 */
	public static void ajaxFileUpload(Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 17);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "无法打开相册", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上传本地图片，成功后回调网络地址
	 */
	public static void uploadPic(final Activity activity, final MyProgressDialog pd, String msg, final String path,
			final UploadListener listener) {
		if (pd != null) {
			pd.setMessage(msg);
			pd.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = null;
				try {
					String file = compressImage(activity, path, 1080, 1920);
					HashMap<String, byte[]> files = new HashMap<String, byte[]>();
					files.put(getFileName(file), getImageByte(new File(file)));
					ArrayList<NameValuePair> params = getPublicParams(activity);
					params.add(new BasicNameValuePair("userId", SharedUtil.getFriendId(activity)));
					String result = NetUtil.JSONTokener(HttpUtil.requestByPost(activity, URL.UploadImageUrl, params, files));
					String[] res = ParserJson.getUploadResult(result);
					if (res != null && "1".equals(res[0])) {
						url = res[1];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String imageUrl = url;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						if (TextUtils.isEmpty(imageUrl)) {
							listener.onError();
						} else {
							HeadBean bean = new HeadBean();
							bean.setImageUrl(imageUrl);
							bean.setSmallUrl(imageUrl);
							listener.onSuccess(bean);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 编辑器中的网络图片下载到本地（已下载的直接返回）
	 */
	public static void downLoadImage(final com.alrovia.downloder.FileDownloader downloader, final String url,
			final DownLoadListener listener) {
		final File file = new File(COVER_IMAGE, getFileName(url));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (file.exists() && file.length() > 0
							|| downloader.urlDownloadToFile(SCApplication.appcontext, url, file.getAbsolutePath())) {
						postMain(new Runnable() {
							@Override
							public void run() {
								listener.onSucess(file.getAbsolutePath());
							}
						});
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				postMain(new Runnable() {
					@Override
					public void run() {
						listener.onFail("图片下载失败");
					}
				});
			}
		}).start();
	}

	private static void postMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * 本地贴图（assets/texture 下的 18 张）复制到贴图目录
	 */
	public static List<com.alrovia.bookeditor.TextureEntity> CopyLocalTextures(Activity activity) {
		List<com.alrovia.bookeditor.TextureEntity> list = new ArrayList<com.alrovia.bookeditor.TextureEntity>();
		File dir = new File(com.alrovia.hudong.CameraActivity.IMG_PATH, "texture");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			String[] names = activity.getAssets().list("texture");
			if (names == null) {
				return list;
			}
			int id = 0;
			for (String name : names) {
				File dest = new File(dir, name);
				if (!dest.exists()) {
					copyAsset(activity.getAssets(), "texture/" + name, dest);
				}
				if (localIcon.equals(name)) {
					continue;
				}
				com.alrovia.bookeditor.TextureEntity t = new com.alrovia.bookeditor.TextureEntity();
				t.id = ++id;
				t.name = name;
				t.filePath = dest.getAbsolutePath();
				t.smallFile = t.filePath;
				t.url = "file://" + dest.getAbsolutePath();
				t.thumbnail = t.url;
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// ---------------------------------------------------------------- 创作（编辑器）

	private static String makerToken(Context context) {
		return MD5Util.md5To32("AddBookService_" + SharedUtil.getUserId(context) + "_YOUR_SALT").toUpperCase(Locale.getDefault());
	}

	/**
	 * 我要出书：选择模板
	 */
	public static void creatNewBook(Activity activity, com.alrovia.bookeditor.BookEntity book, long time) {
		if (!isLogin(activity, "需要登录才可以出书！", 0)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(activity, "com.alrovia.bookeditor.ChooseModeActivity");
		intent.putExtra("LEFT_TITLE", "返回");
		intent.putExtra("bookBean", book);
		intent.putExtra("time", time);
		activity.startActivityForResult(intent, 50);
	}

	/**
	 * 写图文
	 */
	public static void creatNewArticle(final Activity activity, com.alrovia.bookeditor.ArticleEntity article, final long time) {
		if (!isLogin(activity, "需要登录才可以发布图文！", 0)) {
			return;
		}
		if (article == null) {
			// 新图文：先向服务器申请作品编号
			requestMakerId(activity, "ImageText", new CreatListener() {
				@Override
				public void onSuccess(com.alrovia.bookeditor.VideoInfo info) {
					com.alrovia.bookeditor.ArticleEntity bean = new com.alrovia.bookeditor.ArticleEntity();
					bean.bookId = info.bookId;
					bean.curTime = time;
					creatNewArticle(activity, bean, time);
				}
			}, time);
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(activity, "com.alrovia.bookeditor.AddArticleActivity");
		intent.putExtra("LEFT_TITLE", "返回");
		intent.putExtra("article", article);
		intent.putExtra("time", time);
		activity.startActivity(intent);
	}

	/**
	 * 转入文章
	 */
	public static void creatNewImport(Activity activity, com.alrovia.bookeditor.ArticleEntity article, long time) {
		if (!isLogin(activity, "需要登录才可以转入文章！", 0)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(activity, "com.alrovia.bookeditor.AddImportActivity");
		intent.putExtra("LEFT_TITLE", "返回");
		intent.putExtra("time", time);
		activity.startActivity(intent);
	}

	/**
	 * 拍视频
	 */
	public static void creatNewVideo(Activity activity, long time) {
		if (!isLogin(activity, "需要登录才可以发布视频！", 0)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(activity, "com.alrovia.bookeditor.AddVideoActivity");
		intent.putExtra("LEFT_TITLE", "返回");
		intent.putExtra("time", time);
		activity.startActivity(intent);
	}

	/**
	 * 开直播：先向服务器申请作品编号，再打开直播编辑
	 */
	public static void creatNewLive(final Activity activity, Object unused, long time) {
		if (!isLogin(activity, "需要登录才可以直播！", 0)) {
			return;
		}
		requestMakerId(activity, "Live", new CreatListener() {
			@Override
			public void onSuccess(com.alrovia.bookeditor.VideoInfo info) {
				Intent intent = new Intent();
				intent.setClassName(activity, "com.alrovia.bookeditor.live.LiveEditActivity");
				intent.putExtra("ebookId", info.bookId);
				activity.startActivityForResult(intent, 119);
			}
		}, time);
	}

	/**
	 * 视频作品编号：向服务器申请，保存为本地草稿
	 */
	public static void buildVideoId(final Activity activity, Object unused, long time, final CreatListener listener) {
		requestMakerId(activity, "Video", new CreatListener() {
			@Override
			public void onSuccess(com.alrovia.bookeditor.VideoInfo info) {
				SharedUtil.addLocalVideo(activity, info, SharedUtil.getUserId(activity));
				listener.onSuccess(info);
			}
		}, time);
	}

	private static void requestMakerId(final Activity activity, final String bookType, final CreatListener listener,
			final long time) {
		final MyProgressDialog pd = MyProgressDialog.show(activity, "正在创建...", true, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("osType", "android"));
				params.add(new BasicNameValuePair("ebookUID", SharedUtil.getUserId(activity)));
				params.add(new BasicNameValuePair("bookType", bookType));
				params.add(new BasicNameValuePair("token", makerToken(activity)));
				final com.alrovia.bookeditor.VideoInfo info = ParserJson.getVideoPath(
						NetUtil.JSONTokener(HttpUtil.requestByPost(activity, URL.AddArticleServerPath, params)));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						if (info == null) {
							Toast.makeText(activity, "创建失败，请稍后重试", Toast.LENGTH_SHORT).show();
							return;
						}
						info.curTime = time;
						listener.onSuccess(info);
					}
				});
			}
		}).start();
	}

	/**
	 * 编辑权限：查询本书当前的编辑权限码，与本机保存的一致（或无人编辑）时可编辑
	 */
	public static void checkEditRight(final Activity activity, final String bookId, final EditRightListener listener) {
		listener.showPd();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("method", "GetCurrentRight"));
				params.add(new BasicNameValuePair("tempBookId", bookId));
				params.add(new BasicNameValuePair("ebookUID", SharedUtil.getUserId(activity)));
				final com.alrovia.bean.RightEntity entity = ParserJson.getBookRight(
						NetUtil.JSONTokener(HttpUtil.requestByPost(activity, URL.BookRight, params)));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.dismissPd();
						if (entity == null) {
							listener.checkError();
							return;
						}
						String localRight = SharedUtil.getLocalJson(activity, bookId + "_localCode");
						if (TextUtils.isEmpty(entity.code) || entity.code.equals(localRight)) {
							listener.checkSuccess();
						} else {
							listener.checkFalse();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 全书章节模板：先记下本地状态，再提交服务器，成功后清除待同步标记
	 */
	public static void changeMubanForAllBook(final Activity activity, final String bookId, final int chapId,
			final int sectId, final MubanCallBack callBack) {
		SharedUtil.setMubanChangeState(activity, bookId, chapId, sectId, 1);
		SharedUtil.setBookDefaultMuban(activity, bookId, chapId, sectId);
		callBack.localComplete();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("tempBookId", bookId));
				params.add(new BasicNameValuePair("Token", MD5Util.md5To32("ChangeAllTemplate_" + bookId + "_scxuexi")));
				params.add(new BasicNameValuePair("chapTemplateId", String.valueOf(chapId)));
				params.add(new BasicNameValuePair("chapTemplateCssName", "M-ChapTitle-Temp" + chapId));
				params.add(new BasicNameValuePair("sectionTemplateId", String.valueOf(sectId)));
				params.add(new BasicNameValuePair("sectionTemplateCssName", "M-SectionTitle-Temp" + sectId));
				String[] result = ParserJson.getChangeMubanResult(
						NetUtil.JSONTokener(HttpUtil.requestByPost(activity, URL.ChangeAllTemplate, params)));
				final boolean ok = result != null && "1".equals(result[0]);
				if (ok) {
					SharedUtil.setMubanChangeState(activity, bookId, chapId, sectId, 0);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callBack.serverComplete(ok);
					}
				});
			}
		}).start();
	}

	/**
	 * 目录中待上传（未提交服务器）的章节和小节数
	 */
	public static int checkPending(List<com.alrovia.bookeditor.ChapterEntity> list) {
		int count = 0;
		if (list == null) {
			return 0;
		}
		for (com.alrovia.bookeditor.ChapterEntity chap : list) {
			if (chap == null) {
				continue;
			}
			if (chap.isPending) {
				count++;
			}
			if (chap.sList != null) {
				for (com.alrovia.bookeditor.SectionEntity sect : chap.sList) {
					if (sect != null && sect.isPending) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * 提交目录前检查：有章节还没保存上传时提示，回调 false
	 */
	public static void checkPending(final Activity activity, String bookId,
			List<com.alrovia.bookeditor.ChapterEntity> list, CheckPendingListener listener) {
		int count = checkPending(list);
		if (count > 0) {
			Toast.makeText(activity, "有" + count + "个章节尚未上传，请稍后再提交", Toast.LENGTH_SHORT).show();
		}
		listener.checkResult(count == 0);
	}

	/**
	 * 封面页（cover.html 及封面图）下载到本地书目录，成功返回 true（在子线程调用）
	 */
	public static boolean downloadBookCover(Activity activity, com.alrovia.bookeditor.BookEntity book) {
		try {
			if (book.bookCover == null || TextUtils.isEmpty(book.bookCover.url)) {
				return new File(EDITOR_BOOKS + book.bookId, "cover.html").exists();
			}
			String dir = EDITOR_BOOKS + book.bookId;
			String html = getOneHtml(book.bookCover.url);
			if (TextUtils.isEmpty(html)) {
				return false;
			}
			writeStringToFile(activity, dir, "cover.html", html);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 图文的网页内容下载到本地文件 bean.filePath
	 */
	public static void downloadArticleHtml(final Activity activity, final com.alrovia.bookeditor.ArticleEntity bean,
			final DownLoadCallback callback) {
		if (!HttpUtil.checkNet(activity)) {
			callback.downWarn("网络不可用");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String html = getOneHtml(bean.url);
				if (TextUtils.isEmpty(html)) {
					callback.downFalse("文章加载失败");
					return;
				}
				if (TextUtils.isEmpty(bean.filePath)) {
					bean.filePath = EDITOR_BOOKS + bean.bookId + "/article.html";
				}
				writeStringToFileAbsolute(activity, bean.filePath, html);
				callback.downSuccess(bean.filePath);
			}
		}).start();
	}

	/**
	 * 上传任务（视频作品）保存在本地，应用重启后继续上传
	 */
	public static void saveUploadTask(Context context, MakeListEntity entity, String userId) {
		ArrayList<MakeListEntity> list = getLocalVideoUpload(context, userId);
		removeTask(list, entity);
		list.add(entity);
		setUploadTasks(context, list, userId);
	}

	public static void deleteUploadTask(Context context, MakeListEntity entity, String userId) {
		ArrayList<MakeListEntity> list = getLocalVideoUpload(context, userId);
		removeTask(list, entity);
		setUploadTasks(context, list, userId);
	}

	public static ArrayList<MakeListEntity> getLocalVideoUpload(Context context, String userId) {
		return ParserJson.getUploadVideos(SharedUtil.getLocalJson(context, "upload_task_" + userId));
	}

	private static void removeTask(ArrayList<MakeListEntity> list, MakeListEntity entity) {
		for (int i = list.size() - 1; i >= 0; i--) {
			MakeListEntity e = list.get(i);
			if (e.video != null && entity.video != null && TextUtils.equals(e.video.bookId, entity.video.bookId)) {
				list.remove(i);
			}
		}
	}

	private static void setUploadTasks(Context context, ArrayList<MakeListEntity> list, String userId) {
		try {
			JSONArray array = new JSONArray();
			for (MakeListEntity e : list) {
				array.put(new JSONObject(e.getJsonUpload()));
			}
			SharedUtil.setLocalJson(context, "upload_task_" + userId, new JSONObject().put("data", array).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本书的笔记、纠错列表（PDF 阅读器入口）：type 1 纠错，3 笔记；userId 不为空时只看该用户的
	 */
	public static void enterBenshubijiImpl(Activity activity, String plat, String bookId, String type, String title,
			String userId) {
		try {
			com.alrovia.bean.NCEEntity bean = new com.alrovia.bean.NCEEntity();
			bean.productID = Integer.parseInt(bookId);
			bean.productPlat = Integer.parseInt(plat);
			bean.productName = title;
			Intent intent = new Intent();
			intent.setClassName(activity, "com.alrovia.ProductNoteCommentErrorActivity");
			intent.putExtra("bean", bean);
			intent.putExtra("type", Integer.parseInt(type));
			intent.putExtra("isEbook", true);
			intent.putExtra("userId", userId);
			intent.putExtra("LEFT_TITLE", "返回");
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- 在线阅读（epub 分章）

	/**
	 * 在线书的本地缓存目录
	 */
	private static File getBookCacheDir(Context context, String bookId) {
		File dir = new File(com.alrovia.downloder.FileDownloader.mLocalCachePath(context), "book_" + bookId);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static File getCacheFile(Context context, String bookId, String url) {
		return new File(getBookCacheDir(context, bookId), MD5Util.md5To16(url) + "_" + getFileName(url));
	}

	/**
	 * 下载到文件，成功返回 true
	 */
	private static boolean download(String url, File file) {
		InputStream in = null;
		OutputStream out = null;
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		try {
			java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(setshuProxy(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			copyStream(in, out);
			closeQuietly(out);
			out = null;
			return tmp.renameTo(file);
		} catch (Exception e) {
			Logger.e(TAG, "download " + url + ": " + e);
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			tmp.delete();
		}
	}

	/**
	 * 书的某个文件（封面等）已缓存时返回本地路径，否则返回 ""
	 */
	public static String checkBookFileDown(Context context, String url, String bookId) {
		File file = getCacheFile(context, bookId, url);
		return file.exists() && file.length() > 0 ? file.getAbsolutePath() : "";
	}

	public static void downloadCover(final Context context, final String url, final String bookId,
			final DownLoadCallback callback) {
		if (!HttpUtil.checkNet(context)) {
			callback.downWarn(url);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = getCacheFile(context, bookId, url);
				if (download(url, file)) {
					callback.downSuccess(file.getAbsolutePath());
				} else {
					callback.downFalse(url);
				}
			}
		}).start();
	}

	/**
	 * 章节图片下载（同步，在子线程调用），返回本地路径，失败返回 ""；isApp 为 true 时为应用内置资源，不按书缓存
	 */
	public static String downloadImage(Context context, String url, String bookId, boolean isApp) {
		File file = isApp ? new File(getGlobalDir(context), getFileName(url)) : getCacheFile(context, bookId, url);
		if (file.exists() && file.length() > 0) {
			return file.getAbsolutePath();
		}
		return download(url, file) ? file.getAbsolutePath() : "";
	}

	/**
	 * 下载章节 html：已缓存的直接返回（result 1），失败回调 downFalse
	 */
	public static void downloadBookHtml(final Context context, final ArrayList<com.school.reader.online.ChapOnlineEntity> chaps,
			final String bookId, final boolean isUpdate, final DownLoadCallback2 callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (com.school.reader.online.ChapOnlineEntity chap : chaps) {
					String url = chap.url;
					int hash = url.indexOf('#');
					if (hash >= 0) {
						url = url.substring(0, hash);
					}
					File file = getCacheFile(context, bookId, url);
					if (isUpdate || !file.exists() || file.length() == 0) {
						if (!HttpUtil.checkNet(context)) {
							callback.downFalse("网络不可用");
							return;
						}
						if (!download(url, file)) {
							callback.downFalse("章节下载失败");
							return;
						}
					}
					chap.local = file.getAbsolutePath();
					callback.downSuccess(1, file.getAbsolutePath());
				}
			}
		}).start();
	}

	/**
	 * 打开在线书前先下载目录（ncx），结果交给 DownLoadNcxInfo 分发给阅读界面
	 */
	public static void downloadNcxPre(final Context context, final String bookDir, final String bookId) {
		com.school.reader.online.DownLoadNcxInfo.getInstance().clear();
		final ToolsUtil.DownLoadCallback callback = com.school.reader.online.DownLoadNcxInfo.callback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ncxUrl = bookDir + "toc.ncx";
				File file = getCacheFile(context, bookId, ncxUrl);
				if (HttpUtil.checkNet(context) && download(ncxUrl, file) || file.exists() && file.length() > 0) {
					callback.downSuccess(readingStringFromFileAbsolute(context, file.getAbsolutePath()));
				} else if (!HttpUtil.checkNet(context)) {
					callback.downWarn(ncxUrl);
				} else {
					callback.downFalse(ncxUrl);
				}
			}
		}).start();
	}

	/**
	 * 目录解密失败时从备用地址重新取目录
	 */
	public static void reloadNcx(Context context, String bookId, String bookDir) {
		File file = getCacheFile(context, bookId, bookDir + "toc.ncx");
		file.delete();
		downloadNcxPre(context, bookDir, bookId);
	}

	/**
	 * 目录中的章节密钥
	 */
	public static String parseNcxToken(Context context, String ncx) {
		try {
			Document doc = Jsoup.parse(ncx, "", org.jsoup.parser.Parser.xmlParser());
			for (Element meta : doc.select("meta")) {
				if (meta.attr("name").toLowerCase(Locale.getDefault()).contains("token")) {
					return meta.attr("content");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 目录（ncx）解析为章节列表：lever 为层级，chapIndex 为所在文件的序号，url 为 bookDir 下的地址
	 */
	public static ArrayList<com.school.reader.online.ChapOnlineEntity> parseNcx(Context context, String ncx, String bookDir) {
		ArrayList<com.school.reader.online.ChapOnlineEntity> list = new ArrayList<com.school.reader.online.ChapOnlineEntity>();
		try {
			Document doc = Jsoup.parse(ncx, "", org.jsoup.parser.Parser.xmlParser());
			Element navMap = doc.selectFirst("navMap");
			if (navMap != null) {
				addNavPoints(navMap, 1, bookDir, list, new ArrayList<String>());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void addNavPoints(Element parent, int lever, String bookDir,
			ArrayList<com.school.reader.online.ChapOnlineEntity> list, ArrayList<String> files) {
		for (Element nav : parent.children()) {
			if (!"navPoint".equalsIgnoreCase(nav.tagName())) {
				continue;
			}
			com.school.reader.online.ChapOnlineEntity chap = new com.school.reader.online.ChapOnlineEntity();
			Element text = nav.selectFirst("navLabel > text");
			chap.title = text == null ? "" : text.text();
			Element content = nav.selectFirst("content");
			String src = content == null ? "" : content.attr("src");
			chap.url = isURL(src) ? src : bookDir + src;
			String file = src.contains("#") ? src.substring(0, src.indexOf('#')) : src;
			if (!files.contains(file)) {
				files.add(file);
			}
			chap.chapIndex = files.indexOf(file);
			chap.lever = lever;
			chap.isFree = "1".equals(nav.attr("isFree")) || "true".equalsIgnoreCase(nav.attr("isFree"));
			list.add(chap);
			addNavPoints(nav, lever + 1, bookDir, list, files);
		}
	}

	/**
	 * 本地书的目录页（catalog.html）：CatH1 为章，CatH2 为节
	 */
	public static ArrayList<com.school.reader.online.ChapOnlineEntity> parseCatalog(Context context, String catalogPath,
			String bookDir) {
		ArrayList<com.school.reader.online.ChapOnlineEntity> list = new ArrayList<com.school.reader.online.ChapOnlineEntity>();
		try {
			String path = catalogPath.startsWith("file://") ? catalogPath.substring(7) : catalogPath;
			Document doc = Jsoup.parse(readingStringFromFileAbsolute(context, path));
			int index = 0;
			for (Element p : doc.select("p.CatH1, p.CatH2")) {
				Element a = p.selectFirst("a");
				if (a == null) {
					continue;
				}
				com.school.reader.online.ChapOnlineEntity chap = new com.school.reader.online.ChapOnlineEntity();
				chap.title = a.text();
				String href = a.attr("href");
				chap.url = isURL(href) || href.startsWith("file://") || href.startsWith("/") ? href : bookDir + href;
				chap.lever = p.hasClass("CatH1") ? 1 : 2;
				chap.chapIndex = index++;
				chap.isFree = true;
				list.add(chap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 删除整本书的章节缓存
	 */
	public static void deleteBookHtmlCache(Context context, String bookId) {
		deleteFiles(getBookCacheDir(context, bookId));
	}

	/**
	 * 删除某一章的缓存
	 */
	public static void deleteBookHtmlCache(Context context, String bookId, com.school.reader.online.ChapOnlineEntity chap) {
		if (!TextUtils.isEmpty(chap.local)) {
			new File(chap.local).delete();
		}
		String url = chap.url == null ? "" : chap.url;
		if (url.contains("#")) {
			url = url.substring(0, url.indexOf('#'));
		}
		getCacheFile(context, bookId, url).delete();
		chap.local = null;
		chap.innerHtml = null;
	}
}
