/*
 * Shows a full-screen radar animation and places nearby users, fetched from a server, as head
 * views around its center. A background thread calls postInvalidate on RadarView every 50 ms, and
 * each onDraw advances the sweep angle and the star and meteor pools, then redraws into an
 * off-screen bitmap. While the screen is resumed, a Timer reads the location from a bound service
 * every 8 s and posts it to the server. It then downloads each returned user's photo into a disk
 * cache and queries their relationships; three seconds later the handler rebuilds the head views
 * in the AbsoluteLayout. Sizes that depend on layout are set only after the first layout pass, and
 * the screen closes itself when _active is cleared or the tick budget runs out.
 */
package com.alrovia.f2f;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.FriendBean;
import com.alrovia.hudong.ContactBean;
import com.alrovia.hudong.FriendMessageActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.DiskCacheUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.alrovia.f2f.aidl.IF2f;

public class RadarActivity extends BasePermissionActivity {
	/**
	 * Message codes for handler. MSG_SHOW_FRIENDS is sent by cacheFinished, MSG_ERROR closes the
	 * screen after 100 ms, and MSG_NEW_MESSAGE calls drawNewMessageChat.
	 */
	private static final int MSG_SHOW_FRIENDS = 72;
	private static final int MSG_ERROR = 73;
	private static final int MSG_NEW_MESSAGE = 74;
	private String TAG = RadarActivity.class.getSimpleName();
	private Activity mContext;
	private LinearLayout radar_surface = null;
	private RadarSurfaceView radar_view = null;
	private RadarView radarview = null;
	private AbsoluteLayout radar_container = null;
	/**
	 * Volatile because the tick thread in initTasks reads it while the UI thread clears it in
	 * onDestroy and in the top-layout listener. Once it is false, the tick loop ends and its
	 * finally block calls closeActivity.
	 */
	protected volatile boolean _active = true;
	/**
	 * Auto-close budget in milliseconds: 10 * 60 * 1000 = 600000, which is 12000 ticks of
	 * UPDATE_INTERVAL (50 ms).
	 */
	protected int timeoutCancel = 10 * 60 * 1000;
	private int radarCenterPointX = 0;
	private int radarCenterPointY = 0;
	/**
	 * Grows by 10 on every drawUpdate. Each time it reaches a multiple of 200, which is every 20th
	 * frame, degrees jumps to a new random angle from 0 to 359.
	 */
	private int rotate = 0;
	private float degrees = 0f;
	private Bitmap bitmapRadar;
	private Bitmap bitmapMeteor;
	private Bitmap bitmapBackground;
	private Paint backgroundPaint;
	private Paint starPaint;
	Rect radarSrcRect;
	Rect radarTargetRect;
	private Paint radarPaint;
	/**
	 * Milliseconds counted by the tick thread since start. RadarSurfaceView.onTouchEvent resets it
	 * to 0, which restarts the auto-close budget.
	 */
	private int wasted = 0;

	/**
	 * Starting values only; initConsts overwrites every radius with a dp-to-pixel conversion once
	 * the layout is measured.
	 */
	private int RADIUS_40 = 40 * 2;
	private int RADIUS_120 = 120 * 2;
	private int RADIUS_200 = 200 * 2;
	private int RADIUS_280 = 280 * 2;
	private int RADIUS_360 = 360 * 2;
	private int RADIUS_440 = 440 * 2;
	private int RADIUS_520 = 520 * 2;

	/**
	 * Head view size in pixels, also replaced in initConsts with 80 x 88 dp. locationFriend uses
	 * these values both for each item's layout size and for clamping it inside the radar.
	 */
	private int HEAD_WIDTH = 128;
	private int HEAD_HEIGHT = 160;
	/*
	 * 雷达定位距离 OUUER_DISTANCE : 外圈定位距离 , INNER_DISTANCE 内圈定位距离.
	 */
	private int OUUER_DISTANCE = 500;
	/**
	 * Thresholds compared with FriendBean.getMeter in locationFriend. A user beyond OUUER_DISTANCE
	 * is pinned to the top-left corner, one below INNER_DISTANCE goes on the inner ring, and
	 * anyone else goes on the outer ring. Both values are recomputed in initConsts.
	 */
	private int INNER_DISTANCE = 250;
	/**
	 * Created in initConsts and set to null in closeActivity, so it is null before the first
	 * layout pass and after closing.
	 */
	RandomTools randomTools;
	/**
	 * Pool capacities. They are read by the pool field initializers further down and by initPools.
	 */
	private int STAR_MAX_SIZE = 20;
	private int METEOR_MAX_SIZE = 4;
	private Paint circlePaint = null;
	private int radarWidth;
	private int radarHeight;
	private Paint sweepPaint = null;
	private Paint linePaint = null;
	/**
	 * Off-screen frame sized to the radar area. RadarView draws each frame into it through
	 * mBufferCanvas, then copies it to the screen in one drawBitmap.
	 */
	private Bitmap mBufferBitmap;
	private Canvas mBufferCanvas;
	Rect srcRect;
	Rect targetRect;
	private Random random;
	private LayoutInflater inflater;
	/**
	 * Tick and frame period in milliseconds. Star.update and Meteor.update also receive it as the
	 * elapsed time, so motion speeds are in pixels per second.
	 */
	private int UPDATE_INTERVAL = 50;
	/**
	 * Created during activity construction on the main thread, so messages run there.
	 * MSG_SHOW_FRIENDS rebuilds head views, which must happen on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ERROR:
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Logger.i(TAG, "出现异常，退出本UI,请打开定位设备，获取正确的定位信息.");
						closeActivity();
					}
				}, 100);
				break;
			case MSG_SHOW_FRIENDS:
				drawFriendsViewChat();
				break;
			case MSG_NEW_MESSAGE:
				drawNewMessageChat();
				break;
			}
		}
	};
	private View radar_top_layout;
	private int screenwidth;
	private int screenheight;
	/**
	 * Users from the most recent radar response, replaced as a whole on each response. It is read
	 * by cacheHeader, cacheRelation, drawFriendsViewChat and drawFriends.
	 */
	public List<FriendBean> mFriendBeans;
	private F2fConn f2fConn;
	private IF2f iF2f;
	private Path mHeaderPath;
	private Rect mHeaderRect = new Rect();
	/**
	 * Draw filter that turns on anti-aliasing. drawFriends sets it before clipping each photo to a
	 * circle.
	 */
	private PaintFlagsDrawFilter pdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
	private DiskCacheUtil diskCacheUtil;
	/**
	 * Relationship entries from the latest cacheRelation query. getRelation searches it by user
	 * id.
	 */
	public ArrayList<ContactBean> mContactBeans;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		mContext = this;
		random = new Random(System.currentTimeMillis());
		setContentView(R.layout.activity_radar);
		// initViews only queues the work that needs sizes (initUiParams), because nothing has been
		// measured yet at this point.
		initViews();
		// The connection must exist before onResume, because startRadarListener binds with it.
		f2fConn = new F2fConn();
		// Starts the tick thread at once. Its postInvalidate calls may reach RadarView before
		// initUiParams has run.
		initTasks();
		// Photo cache named "radar". cacheHeader fills it, locationFriend and drawFriends read it,
		// and closeActivity clears it.
		diskCacheUtil = new DiskCacheUtil(this, "radar");
	}

	/**
	 * Tears down the screen. It is called from the tick thread's finally block, so it runs off the
	 * UI thread. It unbinds the service, sends the server delete request, clears the angle and
	 * photo state and finishes.
	 */
	private void closeActivity() {
		// Cancels pending RADAR-tagged requests first; radarDele then queues its own RADAR-tagged
		// request, which this call therefore does not cancel.
		SCApplication.mQueue.cancelAll("RADAR");
		Logger.i(TAG, "closeActivity  call");
		onF2fDestroy();
		radarDele();
		if (randomTools != null) {
			randomTools.clearUsedRandom();
		}
		randomTools = null;
		if (diskCacheUtil != null) {
			diskCacheUtil.clearCache();
		}
		diskCacheUtil = null;
		finish();
	}

	/**
	 * Runs once after layout, so the measured sizes are real. The order is required: initConsts
	 * and initDrawPainter both read radarWidth and radarHeight, and initPools fills the pools used
	 * by drawUpdate.
	 */
	private void initUiParams() {
		radarWidth = radar_surface.getMeasuredWidth();
		radarHeight = radar_surface.getMeasuredHeight();
		screenwidth = getWindowManager().getDefaultDisplay().getWidth();
		screenheight = getWindowManager().getDefaultDisplay().getHeight();
		radarCenterPointX = radarWidth / 2;
		radarCenterPointY = radarHeight / 2;
		initConsts(this);
		initDrawPainter();
		initPools();
	}

	/**
	 * Converts the ring radii and head size from dp to pixels for this device, then derives the
	 * distance thresholds from them.
	 */
	private void initConsts(Context context) {
		RADIUS_40 = DensityUtil.dip2px(context, 40);
		RADIUS_120 = DensityUtil.dip2px(context, 120);
		RADIUS_200 = DensityUtil.dip2px(context, 200);
		RADIUS_280 = DensityUtil.dip2px(context, 280);
		RADIUS_360 = DensityUtil.dip2px(context, 360);
		RADIUS_440 = DensityUtil.dip2px(context, 440);
		RADIUS_520 = DensityUtil.dip2px(context, 520);

		HEAD_WIDTH = DensityUtil.dip2px(context, 80);
		HEAD_HEIGHT = DensityUtil.dip2px(context, 88);
		/*
		 * 雷达定位距离 OUUER_DISTANCE : 外圈定位距离 , INNER_DISTANCE 内圈定位距离.
		 */
		OUUER_DISTANCE = 500 - HEAD_HEIGHT;
		// Integer arithmetic. With a 1080 x 1920 radar and HEAD_WIDTH 160, 500 * 1080 / 1920 =
		// 281, and 281 - 160 = 121. A radarHeight of 0 throws ArithmeticException here.
		INNER_DISTANCE = (500 * radarWidth / radarHeight) - HEAD_WIDTH;
		// Angle slots are derived from the measured aspect ratio, so this object must be created
		// after the sizes are set.
		randomTools = new RandomTools(radarHeight, radarWidth);
	}

	/**
	 * 初始化方法 .
	 */
	private void initViews() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		radar_top_layout = (View) findViewById(R.id.radar_top_layout);
		// The listener passed here clears _active. Once that happens, the tick loop stops and
		// closeActivity runs.
		ToolsUtil.exDo(this, radar_top_layout, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_active = false;
			}
		});
		radar_top_layout.setBackgroundColor(0x00000000);
		radar_surface = (LinearLayout) findViewById(R.id.radar_surface);
		// The animation view is added in code and fills radar_surface.
		radarview = new RadarView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		radarview.setLayoutParams(lp);
		radar_surface.addView(radarview);
		// Deferred until after layout so getMeasuredWidth/Height return real sizes. Run earlier,
		// they would be 0, and Bitmap.createBitmap in initDrawPainter throws
		// IllegalArgumentException for a zero size.
		radar_surface.post(new Runnable() {
			@Override
			public void run() {
				initUiParams();
			}
		});
		radar_container = (AbsoluteLayout) findViewById(R.id.radar_container);
	}

	/**
	 * Loads the three bitmaps and sets up the rectangles, paints and off-screen buffer that the
	 * draw methods share.
	 */
	private void initDrawPainter() {
		Resources res = this.getResources();
		bitmapBackground = ((BitmapDrawable) res.getDrawable(R.drawable.f2f)).getBitmap();
		bitmapRadar = ((BitmapDrawable) res.getDrawable(R.drawable.radar)).getBitmap();
		bitmapMeteor = ((BitmapDrawable) res.getDrawable(R.drawable.meteor)).getBitmap();

		// Full source bitmap mapped onto the whole radar area, so the background is stretched to
		// fit.
		srcRect = new Rect(0, 0, bitmapBackground.getWidth(), bitmapBackground.getHeight());
		targetRect = new Rect(0, 0, radarWidth, radarHeight);

		radarSrcRect = new Rect(0, 0, bitmapRadar.getWidth(), bitmapRadar.getHeight());
		int radarTargetWidth = DensityUtil.dip2px(this, 180);
		int radarTargetHeight = DensityUtil.dip2px(this, 180);
		// A 180 dp square centered on the origin. drawRader translates to the radar center and
		// rotates, so the image turns about its own middle.
		radarTargetRect = new Rect(-radarTargetWidth / 2, -radarTargetHeight / 2, radarTargetWidth / 2,
				radarTargetHeight / 2);
		// 初始化背景画笔.
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
		backgroundPaint.setStyle(Paint.Style.FILL);
		// Vertical gradient from the top to the bottom of the radar area.
		LinearGradient shader = new LinearGradient(0, 0, 0, radarHeight, Color.rgb(42, 77, 134), Color.rgb(201, 213,
				219), Shader.TileMode.REPEAT);
		backgroundPaint.setShader(shader);
		// 初始化雷达画笔.
		radarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 圈画笔.
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Alpha 25 makes the range rings faint.
		circlePaint.setARGB(25, 50, 57, 74);
		circlePaint.setStrokeWidth(2f);
		circlePaint.setStyle(Paint.Style.STROKE);
		// 星星和流星的画笔.
		starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		starPaint.setStyle(Paint.Style.FILL);
		// 扫描线画笔.
		sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sweepPaint.setStrokeCap(Paint.Cap.ROUND);
		sweepPaint.setARGB(150, 150, 57, 74);
		sweepPaint.setStrokeWidth(4f);
		// Centered at the origin, so it lines up only after the canvas is translated to the radar
		// center.
		SweepGradient sweepShader = new SweepGradient(0, 0, res.getColor(R.color.start_color),
				res.getColor(R.color.end_color));
		sweepPaint.setShader(sweepShader);
		// 线画笔.
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth(2f);
		linePaint.setStyle(Paint.Style.STROKE);
		// 好友头像的Path.
		mHeaderPath = new Path();
		// 缓冲区
		mBufferBitmap = Bitmap.createBitmap(radarWidth, radarHeight, Bitmap.Config.ARGB_8888);
		mBufferCanvas = new Canvas();
		mBufferCanvas.setBitmap(mBufferBitmap);
	}

	@Override
	protected void onResume() {
		// Binding and the fetch timer start on every resume and the timer stops on pause. The
		// notification flag is true only while this screen is in the foreground.
		startRadar();
		startNotification();
		super.onResume();
	}

	@Override
	protected void onPause() {
		stopRadar();
		stopNotification();
		super.onPause();
	}

	private void stopNotification() {
		SharedUtil.setAddFriendNotificatoinFlag(this, false);
	}

	private void startNotification() {
		SharedUtil.setAddFriendNotificatoinFlag(this, true);
	}

	@Override
	protected void onDestroy() {
		// Clearing _active lets the tick loop exit; its finally block then runs closeActivity.
		_active = false;
		unbindF2fService();
		super.onDestroy();
	}

	/**
	 * Advances one animation step. Exceptions are caught so a bad tick does not break onDraw; for
	 * example, random.nextInt(0) throws when radarWidth / 2 is still 0.
	 */
	private void drawUpdate() {
		try {
			rotate += 10;
			if (rotate % 200 == 0) {
				degrees = random.nextInt(360);
			}
			updateStars();
			updateMeteors();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 绘制函数.
	 */
	public void drawFrame(final Canvas mCanvas) {
		try {
			drawBackground(mCanvas);
			drawRader(mCanvas);
			drawStars(mCanvas);
			drawMeteors(mCanvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each star is a 4 x 4 white square centered on its position, drawn with the star's current
	 * alpha.
	 */
	private void drawStars(Canvas mCanvas) {
		ArrayList<Star> stars = starsPool.getObjects();
		for (Star star : stars) {
			mCanvas.save();
			mCanvas.translate(star.x, star.y);
			Paint mPaint = new Paint();
			mPaint.setARGB(star.alpha, 255, 255, 255);
			mCanvas.drawRect(new Rect(-2, -2, 2, 2), mPaint);
			mCanvas.restore();
		}
	}

	/**
	 * Each meteor bitmap is centered on its position and turned 45 degrees, which matches its
	 * down-left motion in Meteor.update.
	 */
	private void drawMeteors(Canvas mCanvas) {// 随机绘制流星.
		ArrayList<Meteor> meteors = meteorsPool.getObjects();
		for (Meteor meteor : meteors) {
			mCanvas.save();
			mCanvas.translate(meteor.x, meteor.y);
			mCanvas.rotate(45);
			mCanvas.drawBitmap(bitmapMeteor, -bitmapMeteor.getWidth() / 2, -bitmapMeteor.getHeight() / 2, linePaint);
			mCanvas.restore();
		}
	}

	/**
	 * Clears the used angle slots and removes all head views first, so every refresh starts with
	 * an empty layout. If the list is null or empty it then returns, which leaves the radar with
	 * no heads.
	 */
	public void drawFriendsViewChat() {

		try {
			if (randomTools != null) {
				randomTools.clearUsedRandom();
			}
			if (radar_container != null) {
				radar_container.removeAllViews();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mFriendBeans == null) {
			return;
		}
		if (mFriendBeans != null && mFriendBeans.size() <= 0) {
			return;
		}
		try {
			for (FriendBean bean : mFriendBeans) {
				locationFriend(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void gotoFriendsDetail(FriendBean bean) {

	}

	/**
	 * Adds one head view for a user. It skips any user whose photo is not in the disk cache yet,
	 * for example when the download has not finished in the 3 s before MSG_SHOW_FRIENDS.
	 */
	private void locationFriend(FriendBean bean) {
		int left, top;
		Bitmap header;
		View itemView;
		CircleImageView headView;
		TextView name, relation;
		try {
			header = diskCacheUtil.cacheGet(bean.getPhoto());
			if (header == null || header.isRecycled()) {
				return;
			}
			// 添加到AbsoluteLayout中.
			itemView = inflater.inflate(R.layout.item_f2f, null);
			headView = (CircleImageView) itemView.findViewById(R.id.iv_f2f_header);
			name = (TextView) itemView.findViewById(R.id.tv_f2f_name);
			relation = (TextView) itemView.findViewById(R.id.tv_f2f_state);
			headView.bringToFront();

			int meter = bean.getMeter();
			Logger.i("面对面定位", "meter : " + meter);
			Logger.i("面对面定位", "OUUER_DISTANCE : " + OUUER_DISTANCE);
			Logger.i("面对面定位", "INNER_DISTANCE : " + INNER_DISTANCE);
			Logger.i("面对面", "radarCenterPointX : " + radarCenterPointX + " radarCenterPointY : " + radarCenterPointY);
			Logger.i("面对面", "radarHeight : " + radarHeight + " radarWidth : " + radarWidth);
			// Example with radarWidth 1080, INNER_DISTANCE 121 and meter 100: the inner ring is
			// used, scale = 100 * 1080 / 242 = 446, and at angle pi/4 left = 540 + 446 * 0.707 =
			// 855 and top = centerY + 315.
			if (meter > OUUER_DISTANCE) {
				left = 0;
				top = 0;
			} else if (meter < INNER_DISTANCE) { // 距离在内圈范围内
				double random = randomTools.genInnerRandom();
				Logger.i("面对面定位", "random : " + random);
				int scale = meter * radarWidth / (INNER_DISTANCE * 2);
				Logger.i("面对面定位", "radius : " + scale);
				left = (int) ((double) radarCenterPointX + scale * Math.cos(random));
				Logger.i("面对面定位", "xPos : " + left);
				top = (int) ((double) radarCenterPointY + scale * Math.sin(random));
				Logger.i("面对面定位", "yPos : " + top);
			} else {
				double random = randomTools.genOuuerRandom();
				Logger.i("面对面定位", "random : " + random);
				int scale = meter * radarHeight / (OUUER_DISTANCE * 2);
				Logger.i("面对面定位", "radius : " + scale);
				left = (int) ((double) radarCenterPointX + scale * Math.cos(random));
				Logger.i("面对面定位", "xPos : " + left);
				top = (int) ((double) radarCenterPointY + scale * Math.sin(random));
				Logger.i("面对面定位", "yPos : " + top);
			}
			// The computed point becomes the item's top-left corner. It is clamped so the whole
			// head stays inside the radar; for example, with width 1080 and HEAD_WIDTH 160, a left
			// of 1000 becomes 920.
			if (left < 0) {
				left = 0;
			}
			if (top < 0) {
				top = 0;
			}
			left = left + HEAD_WIDTH > radarWidth ? radarWidth - HEAD_WIDTH : left;
			top = top + HEAD_HEIGHT > radarHeight ? radarHeight - HEAD_HEIGHT : top;
			itemView.setLayoutParams(new AbsoluteLayout.LayoutParams(HEAD_WIDTH, HEAD_HEIGHT, left, top));
			radar_container.addView(itemView);
			headView.setImageBitmap(header);

			name.setText(bean.getName());
			itemView.setTag(bean);
			// Picks the badge and click action from the relation. "blacks" and "me" match no
			// branch, so those views keep the layout's default badge and have no click listener.
			String relationShip = getRelation(bean);
			// The bean is stored as the view tag so the shared click listener can read it back.
			if (relationShip.equalsIgnoreCase("friends")) {
				relation.setVisibility(View.VISIBLE);
				relation.setText("√");
				relation.setBackgroundResource(R.drawable.relation_state_friends);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FriendBean bean = (FriendBean) v.getTag();
						gotoFriendsDetail(bean);
					}
				});
			} else if (relationShip.equalsIgnoreCase("requests")) {
				relation.setVisibility(View.VISIBLE);
				relation.setText("...");
				relation.setBackgroundResource(R.drawable.relation_state_req);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.showToast(RadarActivity.this, "已发送添加好友请求，请等待对方同意.");
					}
				});
			} else if (relationShip.equalsIgnoreCase("wait_adds")) {
				relation.setVisibility(View.VISIBLE);
				relation.setText("HI");
				relation.setBackgroundResource(R.drawable.relation_state_waitadds);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FriendMessageActivity.class);
						intent.putExtra("LEFT_TITLE", "消息");
						mContext.startActivity(intent);
					}
				});
			} else if (relationShip.equalsIgnoreCase("others") || relationShip.equalsIgnoreCase("none")) {
				relation.setVisibility(View.GONE);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FriendBean bean = (FriendBean) v.getTag();
						gotoFriendsDetail(bean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绘制好友头像.
	 */
	private void drawFriends(Canvas mCanvas) {
		// 绘制好友信息.
		if (mFriendBeans == null) {
			return;
		}
		if (mFriendBeans != null && mFriendBeans.size() <= 0) {
			return;
		}
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		for (FriendBean bean : mFriendBeans) {
			Bitmap header = diskCacheUtil.cacheGet(bean.getPhoto());
			if (header == null || header.isRecycled()) {
				continue;
			}
			mHeaderRect.set(-32, -32, 32, 32);
			mCanvas.save();
			mCanvas.setDrawFilter(pdf);
			mCanvas.translate(radarCenterPointX, radarCenterPointY);
			mHeaderPath.rewind();
			mHeaderPath.addCircle(0, 0, 32, Path.Direction.CCW);
			// 剪切画布
			mCanvas.clipPath(mHeaderPath);
			mCanvas.drawBitmap(header, null, mHeaderRect, mPaint);
			mCanvas.restore();
		}
	}

	/**
	 * 画刻度尺.
	 */
	private void drawRuler(Canvas mCanvas) {
		mCanvas.save();
		mCanvas.drawLine(radarCenterPointX, 10, radarCenterPointX, radarHeight - 10, linePaint);
		mCanvas.drawLine(10, radarCenterPointY, radarWidth - 10, radarCenterPointY, linePaint);
		mCanvas.translate(radarCenterPointX, radarCenterPointY);
		int margin = RADIUS_520 / 12;
		float[] rulerLines = new float[] { -margin, -8, -margin, 8, -2 * margin, -15, -2 * margin, 15, -3 * margin, -8,
				-3 * margin, 8, -5 * margin, -8, -5 * margin, 8, -6 * margin, -15, -6 * margin, 15, -7 * margin, -8,
				-7 * margin, 8, -9 * margin, -8, -9 * margin, 8, -10 * margin, -15, -10 * margin, 15, -11 * margin, -8,
				-11 * margin, 8, // 竖线.
				margin, -8, margin, 8, 2 * margin, -15, 2 * margin, 15, 3 * margin, -8, 3 * margin, 8, 5 * margin, -8,
				5 * margin, 8, 6 * margin, -15, 6 * margin, 15, 7 * margin, -8, 7 * margin, 8, 9 * margin, -8,
				9 * margin, 8, 10 * margin, -15, 10 * margin, 15, 11 * margin, -8, 11 * margin, 8, };
		// The first array holds the ticks along the horizontal axis, the second those along the
		// vertical axis; both are in coordinates relative to the center.
		mCanvas.drawLines(rulerLines, linePaint);
		rulerLines = new float[] { -8, -margin, 8, -margin, -15, -2 * margin, 15, -2 * margin, -8, -3 * margin, 8,
				-3 * margin, -8, -5 * margin, 8, -5 * margin, -15, -6 * margin, 15, -6 * margin, -8, -7 * margin, 8,
				-7 * margin, -8, -9 * margin, 8, -9 * margin, -15, -10 * margin, 15, -10 * margin, -8, -11 * margin, 8,
				-11 * margin, -8, margin, 8, margin, -15, 2 * margin, 15, 2 * margin, -8, 3 * margin, 8, 3 * margin, -8,
				5 * margin, 8, 5 * margin, -15, 6 * margin, 15, 6 * margin, -8, 7 * margin, 8, 7 * margin, -8,
				9 * margin, 8, 9 * margin, -15, 10 * margin, 15, 10 * margin, -8, 11 * margin, 8, 11 * margin, };
		mCanvas.drawLines(rulerLines, linePaint);
		mCanvas.restore();
	}

	/**
	 * Rotates the radar image about the center by degrees, which drawUpdate changes every 20th
	 * frame.
	 */
	private void drawRader(Canvas mCanvas) {
		mCanvas.save();
		mCanvas.translate(radarCenterPointX, radarCenterPointY);
		mCanvas.rotate(degrees);
		if (bitmapRadar != null && !bitmapRadar.isRecycled()) {
			mCanvas.drawBitmap(bitmapRadar, radarSrcRect, radarTargetRect, radarPaint);
		}
		mCanvas.restore();
	}

	/**
	 * Six concentric rings from 40 to 440 dp around the center; RADIUS_520 is not drawn here.
	 */
	private void drawRange(Canvas mCanvas) {
		mCanvas.save();
		mCanvas.translate(radarCenterPointX, radarCenterPointY);
		mCanvas.drawCircle(0, 0, RADIUS_40, circlePaint);
		mCanvas.drawCircle(0, 0, RADIUS_120, circlePaint);
		mCanvas.drawCircle(0, 0, RADIUS_200, circlePaint);
		mCanvas.drawCircle(0, 0, RADIUS_280, circlePaint);
		mCanvas.drawCircle(0, 0, RADIUS_360, circlePaint);
		mCanvas.drawCircle(0, 0, RADIUS_440, circlePaint);
		mCanvas.restore();
	}

	/**
	 * 绘制背景.
	 */
	private void drawBackground(Canvas canvas) {
		canvas.save();
		if (bitmapBackground != null && !bitmapBackground.isRecycled()) {
			canvas.drawBitmap(bitmapBackground, srcRect, targetRect, backgroundPaint);
		}
		canvas.restore();
	}

	/**
	 * Tick thread: every 50 ms it adds to wasted while _active is set and asks RadarView to
	 * redraw. The loop ends when _active clears or wasted reaches timeoutCancel (12000 ticks), and
	 * the finally block closes the screen even after an interrupt.
	 */
	private void initTasks() {
		// 自动关闭画面. wasted
		wasted = 0;
		new Thread() {
			public void run() {
				try {
					while (_active && wasted < timeoutCancel) {
						sleep(UPDATE_INTERVAL);
						if (_active) {
							wasted += UPDATE_INTERVAL;
						}
						// postInvalidate can be called from a non-UI thread; onDraw then runs on
						// the UI thread.
						radarview.postInvalidate();
					}
				} catch (InterruptedException e) {
				} finally {
					closeActivity();
				}
			}
		}.start();
	}

	private void startRadar() {
		startRadarListener();
	}

	private void stopRadar() {
		Logger.i(TAG, "stopRadar 本来要通知服务器停止的，但是这里不通知，服务器将在5 * 60 秒后自动下线");
		stopRadarListener();
	}

	/**
	 * Only stops the periodic fetch. Requests already queued keep running until closeActivity
	 * cancels the RADAR tag.
	 */
	private void stopRadarListener() {
		Logger.i(TAG, "stopRadarListener  取消所有volley任务");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	Timer mTimer = null;

	/**
	 * First fetch after 2 s, then every 8 s, on the Timer's own thread. Until onServiceConnected
	 * sets iF2f, each fetch returns at once.
	 */
	private void startRadarListener() {
		bindF2fService();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				fetchFriendswithLocation();
			}
		}, 2000, 8000);
	}

	public String getCurrentDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		String date = sdf.format(c.getTime());
		return date;
	}

	/**
	 * Stored time under the key "RadarTimer"; when nothing is stored, the current time string is
	 * the default.
	 */
	public String getLastDateTime() {
		return SharedUtil.getLastDateTime(this, "RadarTimer", getCurrentDateTime());
	}

	public void SetLastDateTime(String datetime) {
		SharedUtil.setLastDateTime(this, "RadarTimer", datetime);
	}

	/**
	 * Parses the yyyy-MM-dd HH:mm:ss format used above into epoch milliseconds and returns 0 when
	 * the text does not parse.
	 */
	public long getDateTimeValue(String datetime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date d2 = sdf.parse(datetime);
			return d2.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void onF2fDestroy() {
		unbindF2fService();
		f2fConn = null;
	}

	/**
	 * The action is limited to this app's own package by setPackage, so only a service in this
	 * package can match. Failures are logged, not thrown.
	 */
	public void bindF2fService() {
		try {
			Intent intent = new Intent();
			intent.setAction("net.alrovia.f2f.openF2fService");
			intent.setPackage(getPackageName());
			boolean isOk = bindService(intent, f2fConn, Context.BIND_AUTO_CREATE);
			Logger.i(TAG, "bindF2fService:" + isOk);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting f2fConn to null makes a second call skip unbindService, for example onDestroy after
	 * closeActivity has already unbound.
	 */
	public void unbindF2fService() {
		try {
			if (f2fConn != null) {
				unbindService(f2fConn);
			}
			f2fConn = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a friend request from the stored user to bean's user. The token is the MD5 of the
	 * request type, both ids and a fixed suffix. The reply is two strings: "1","0" means pending,
	 * "1","1" means now friends, and "0" means results[1] is shown as the server's message.
	 */
	public void addFriends(FriendBean bean) {
		String friendID = SharedUtil.getFriendId(this);
		String nickName = SharedUtil.getNickName(this);
		// A missing user id becomes an empty string, so both the token and the fromUserID
		// parameter still get a value.
		if (friendID == null) {
			friendID = "";

		}
		String toUserID = bean.getId();
		String message = nickName + "申请加您为好友，敢快同意吧！";
		String value = "FriendRequest_" + toUserID + "_" + friendID + "_scxuexi";
		String token = MD5Util.md5To32(value);
		Map<String, String> params = new HashMap<String, String>();
		params.put("fromUserID", friendID);
		params.put("toUserID", toUserID);
		params.put("message", message);
		params.put("token", token);
		PostResquest.LogURL("接口", URL.FriendRequest, params, "发送好友申请");
		PostResquest addFR = new PostResquest(params, Method.POST, URL.FriendRequest, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String result = NetUtil.JSONTokener(response);
				String[] results = ParserJson.addFriendResult(result);
				String msg = "请求发送失败，请重试";
				if (result == null || results == null) {
					DialogUtil.showToast(RadarActivity.this, "请求发送失败，请重试");
				} else {
					if (results[0].equals("1") && results[1].equals("0")) {
						msg = "请求发送成功！\n等待对方确认";
					} else if (results[0].equals("1") && results[1].equals("1")) {
						SharedUtil.updatelocal(RadarActivity.this, SharedUtil.getFriendId(RadarActivity.this));
						msg = "已成功加为好友";
					} else if (results[0].equals("0")) {
						msg = (results[1] + "！");
					}
					DialogUtil.showToast(RadarActivity.this, msg);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
			}
		});
		SCApplication.mQueue.add(addFR);
	}

	/**
	 * Runs on the Timer thread. It cancels the previous RADAR requests so only the newest radar
	 * query is in flight, then reads the location from the bound service.
	 */
	private void fetchFriendswithLocation() {
		SCApplication.mQueue.cancelAll("RADAR");
		Logger.i("面对面", "抓取在线好友任务 . ");
		if (iF2f == null) {
			return;
		}
		String longitude = "";
		String latitude = "";
		String location = "";
		String userID = "";
		try {
			try {
				location = iF2f.getLocation();
				Logger.i("面对面", "从定位服务获取的位置信息 : " + location);
			} catch (RemoteException e) {
				e.printStackTrace();
				Logger.i("面对面", "远程服务发生错误");
			}
			if (TextUtils.isEmpty(location)) {
				Logger.i("面对面", "无有效的位置信息.");
				return;
			}
			// 位置信息格式: "纬度 经度"
			String[] locations = location.split(" ");
			if (locations.length == 2) {
				latitude = locations[0].trim().toString();
				longitude = locations[1].trim().toString();
				if (!TextUtils.isEmpty(latitude)) {
					// Stored for cacheRelation, which sends the last known coordinates with its
					// query.
					SharedUtil.setLatitude(mContext, latitude);
				}
				if (!TextUtils.isEmpty(longitude)) {
					SharedUtil.setLongitude(mContext, longitude);
				}
			}
			userID = SharedUtil.getFriendId(this);
			// The token hashes userID, then longitude, then latitude, with a fixed suffix; the
			// server's order must match.
			String token = MD5Util.md5To32("ByRada_" + userID + "_" + longitude + "_" + latitude + "_scxuexi");
			radarResQ(latitude, longitude, userID, token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server to remove this user from the radar. The reply is only logged, and no error
	 * listener is given.
	 */
	private void radarDele() {
		Logger.i(TAG, "radarDele  call");
		String userID = SharedUtil.getFriendId(this);
		String value = "DeleteRada_" + userID + "_scxuexi";
		String token = MD5Util.md5To32(value);
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("token", token);
		PostResquest radareResq = new PostResquest(params, Method.POST, URL.DeleteRada, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String result = NetUtil.JSONTokener(response);
				Logger.i("面对面", "雷达删除用户:" + result);
			}
		}, null);
		radareResq.setTag("RADAR");
		SCApplication.mQueue.add(radareResq);
	}

	/**
	 * Skips the request if any value is empty. On success it replaces mFriendBeans, then starts
	 * the photo downloads and the relationship query that leads to MSG_SHOW_FRIENDS.
	 */
	private void radarResQ(String latitude, String longtitude, String userID, String token) {
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longtitude) || TextUtils.isEmpty(userID)
				|| TextUtils.isEmpty(token)) {
			Logger.i("面对面", "请求雷达的时候,参数不完整.");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Latitude", latitude);
		params.put("longitude", longtitude);
		params.put("token", token);
		PostResquest radareResq = new PostResquest(params, Method.POST, URL.ByRada, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String result = NetUtil.JSONTokener(response);
				Logger.i("面对面", "雷达返回用户数据:" + result);
				mFriendBeans = ParserJson.getRadarFriendBean(RadarActivity.this, result);
				cacheHeader();
				cacheRelation();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.i("面对面", getResources().getString(R.string.net_error));
			}
		});
		radareResq.setTag("RADAR");
		SCApplication.mQueue.add(radareResq);
	}

	/**
	 * The 3 s delay gives the photo requests from cacheHeader time to fill the disk cache before
	 * locationFriend reads it.
	 */
	private void cacheFinished() {
		handler.sendEmptyMessageDelayed(MSG_SHOW_FRIENDS, 3000);
	}

	// 获取好友关系
	private String getRelation(FriendBean bean) {
		for (ContactBean cbean : mContactBeans) {
			if (cbean.getUserid().equalsIgnoreCase(bean.getId())) {
				return cbean.getRelation();
			}
		}
		return "none";
	}

	/**
	 * An empty result still goes through cacheFinished, so the old heads are removed.
	 * mContactBeans is emptied before the request is sent, so it holds no entries until the reply
	 * arrives.
	 */
	private void cacheRelation() {
		if (mFriendBeans == null || mFriendBeans.size() <= 0) {
			Logger.i("添加好友测试", "mFriendBeans 列表数据不正确.");
			cacheFinished();
			return;
		}
		if (mContactBeans == null) {
			mContactBeans = new ArrayList<ContactBean>();
		} else {
			mContactBeans.clear();
		}

		final String UserID = SharedUtil.getFriendId(mContext);
		String userIDs = "";
		if (mFriendBeans != null) {
			StringBuffer sb = new StringBuffer();
			for (FriendBean bean : mFriendBeans) {
				// Builds a comma-separated id list; for ids a, b and c the result is "a,b,c", with
				// no leading comma because the first id is appended alone.
				if (userIDs.equalsIgnoreCase("")) {
					sb.append(bean.getId());
					userIDs = sb.toString();
				} else {
					sb.append(",").append(bean.getId());
					userIDs = sb.toString();
				}
			}
		}
		String longitude = SharedUtil.getLongitude(mContext);
		String latitude = SharedUtil.getLatitude(mContext);
		Logger.i("添加好友测试", "UserID :" + UserID);
		Logger.i("添加好友测试", "mFriendBeans 学友id列表:" + userIDs);
		Logger.i("添加好友测试", "longitude:" + longitude);
		Logger.i("添加好友测试", "latitude :" + latitude);
		String value = "ByUserIDs_" + UserID + "_scxuexi";
		String token = MD5Util.md5To32(value);
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("userIDs", userIDs);
		params.put("noCache", "1");
		params.put("token", token);
		PostResquest queryNum = new PostResquest(params, Method.POST, URL.FindFriendByUserIDs,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						doWithRelation(UserID, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failure also reaches cacheFinished, so heads are still redrawn, each
						// with relation "none".
						cacheFinished();
					}
				});
		SCApplication.mQueue.add(queryNum);
	}

	/**
	 * Merges the five categories into mContactBeans, tagging each entry. The order is friends,
	 * blacks, wait_adds, requests, others; because getRelation takes the first match, an id listed
	 * twice keeps the earlier category. An "others" entry with the current user's id is tagged
	 * "me".
	 */
	private void doWithRelation(String userID, String response) {
		String result = NetUtil.JSONTokener(response);
		Logger.i("添加好友测试", "从FindUserByFiendIdsEx接口返回的json数据：" + result);
		ArrayList<ContactBean> friends = ParserJson.getUserByUserIdsEx(result, "friends");
		ArrayList<ContactBean> blacks = ParserJson.getUserByUserIdsEx(result, "blacks");
		ArrayList<ContactBean> wait_adds = ParserJson.getUserByUserIdsEx(result, "wait_adds");
		ArrayList<ContactBean> requests = ParserJson.getUserByUserIdsEx(result, "requests");
		ArrayList<ContactBean> others = ParserJson.getUserByUserIdsEx(result, "others");
		if (friends != null) {
			for (ContactBean bean : friends) {
				bean.setRelation("friends");
				mContactBeans.add(bean);
			}
		}
		if (blacks != null) {
			for (ContactBean bean : blacks) {
				bean.setRelation("blacks");
				mContactBeans.add(bean);
			}
		}
		if (wait_adds != null) {
			for (ContactBean bean : wait_adds) {
				bean.setRelation("wait_adds");
				mContactBeans.add(bean);
			}
		}
		if (requests != null) {
			for (ContactBean bean : requests) {
				bean.setRelation("requests");
				mContactBeans.add(bean);
			}
		}
		if (others != null) {
			for (ContactBean bean : others) {
				if (userID.equalsIgnoreCase(bean.getUserid())) {
					bean.setRelation("me");
				} else {
					bean.setRelation("others");
				}
				mContactBeans.add(bean);
			}
		}
		cacheFinished();
	}

	/**
	 * Starts one image download per user. Each result is stored in the disk cache keyed by the
	 * photo URL, the same key locationFriend and drawFriends read.
	 */
	private void cacheHeader() {
		if (mFriendBeans == null) {
			return;
		}
		if (mFriendBeans != null && mFriendBeans.size() <= 0) {
			return;
		}
		for (FriendBean bean : mFriendBeans) {
			final String url = bean.getPhoto();
			Response.Listener<Bitmap> mListener = new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					// 将请求到的图片放入diskCacheUtil
					if (diskCacheUtil != null) {
						diskCacheUtil.cachePut(url, response);
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.i("面对面", "图片抓取错误:" + url);
				}
			};
			// Max width and height of 0 request the image at its decoded size; RGB_565 drops alpha
			// to halve memory per pixel.
			ImageRequest imageRequest = new ImageRequest(url, mListener, 0, 0, Bitmap.Config.RGB_565, errorListener);
			SCApplication.mQueue.add(imageRequest);
		}
	}

	public void drawNewMessageChat() {

	}

	/**
	 * Asks the server for the unread count. It cancels any earlier UNREADCOUNT request first, and
	 * a missing user id triggers a tourist login instead of a request.
	 */
	public void fetchFriendsAddMessage() {
		SCApplication.mQueue.cancelAll("UNREADCOUNT");
		String friendId = SharedUtil.getFriendId(getApplicationContext());
		if (TextUtils.isEmpty(friendId)) {
			NetUtil.TouristLogin(mContext);
			return;// 用户ID为空时 ，直接返回.
		}
		String token = MD5Util.md5To32("UnreadCount_" + friendId + "_scxuexi");
		Map<String, String> map = new HashMap<String, String>();
		map.put("userID", friendId);
		map.put("token", token);
		PostResquest queryNum = new PostResquest(map, Method.POST, URL.UnreadCount, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String result = NetUtil.JSONTokener(response);
				ParserJson.getUnReadMsg(result);
				Integer.parseInt(SharedUtil.getNum(mContext));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					error.getMessage();
				}
			}
		});
		queryNum.setTag("UNREADCOUNT");
		SCApplication.mQueue.add(queryNum);
	}

	/**
	 * A SurfaceView version of the radar that draws on its own thread into a translucent surface
	 * placed above other views. Touches reset wasted, which restarts the auto-close budget.
	 */
	public class RadarSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

		Context context;
		private SurfaceHolder surfaceHolder;
		DrawThread drawThread;
		private GestureDetector gd;

		public RadarSurfaceView(Context context, AttributeSet attrs, int defStyle) {

			super(context, attrs, defStyle);
			initEnvroment(context);
		}

		public RadarSurfaceView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initEnvroment(context);
		}

		public RadarSurfaceView(Context context) {
			super(context);
			initEnvroment(context);
		}

		private void initEnvroment(Context context) {
			this.context = context;
			surfaceHolder = this.getHolder();
			setZOrderOnTop(true); // 将surfaceview放在最顶层
			surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);// 启用透明模式。
			surfaceHolder.addCallback(this);
			// The thread is created once. Thread.start throws IllegalThreadStateException if
			// surfaceCreated fires a second time on the same view.
			drawThread = new DrawThread(surfaceHolder);
			gd = new GestureDetector(new OnGL());
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			wasted = 0;
			gd.onTouchEvent(event);
			return true;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			drawThread.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Lets the draw loop end after its current pass.
			drawThread.running = false;
		}

		/**
		 * Each pass sleeps one interval, advances the animation, locks the canvas, draws and posts
		 * it. unlockCanvasAndPost sits in finally, so the surface is never left locked after a
		 * draw error.
		 */
		class DrawThread extends Thread {

			SurfaceHolder m_surfaceHolder;
			boolean running = true;

			public DrawThread(SurfaceHolder m_surfaceHolder) {

				this.m_surfaceHolder = m_surfaceHolder;
			}

			@Override
			public void run() {

				while (running) {
					try {
						Thread.sleep(UPDATE_INTERVAL);
					} catch (Exception e) {
						handler.sendEmptyMessage(0);
						return;
					}
					drawUpdate();
					Canvas mCanvas = null;

					synchronized (surfaceHolder) {
						try {
							mCanvas = surfaceHolder
									.lockCanvas(new Rect(0, 0, screenwidth, screenheight));
							drawFrame(mCanvas);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (mCanvas != null) {
								surfaceHolder.unlockCanvasAndPost(mCanvas);
							}
						}
					}

				}
			}

		}
	}

	/**
	 * Hands out head angles in radians from fixed slots, and never returns the same slot twice
	 * until clearUsedRandom. With sin added to the y coordinate, positive angles point below the
	 * center on screen.
	 */
	public class RandomTools {
		private List<Double> innerRandom;
		private List<Double> ouuerRandom;
		private List<Double> usedRandom;
		double mHeight;
		double mWidth;
		/**
		 * Two angles within 0.1 rad count as the same slot. Because pi/2 is both an inner and an
		 * outer slot, using it on one ring also marks it used for the other.
		 */
		double ZEROEXP = 0.1f;

		public RandomTools(double radarHeight, double radarWidth) {
			super();
			this.mHeight = radarHeight;
			this.mWidth = radarWidth;
			init();
		}

		/**
		 * The four inner slots are 0, pi/4, pi/2 and 3pi/4. The six outer slots point toward the
		 * four corners at plus or minus atan(h/w) and straight up and down; for a 1080 x 1920
		 * radar, atan(1920/1080) = 1.058 rad.
		 */
		private void init() {
			innerRandom = new ArrayList<Double>();
			for (int i = 0; i < 4; i++) {
				innerRandom.add((Math.PI * i / 4));
			}
			ouuerRandom = new ArrayList<Double>();
			ouuerRandom.add(Math.atan(mHeight / mWidth));
			ouuerRandom.add(Math.PI / 2);
			ouuerRandom.add((Math.PI - Math.atan(mHeight / mWidth)));
			ouuerRandom.add((Math.PI + Math.atan(mHeight / mWidth)));
			ouuerRandom.add((3 * Math.PI / 2));
			ouuerRandom.add((2 * Math.PI - Math.atan(mHeight / mWidth)));
			usedRandom = new ArrayList<Double>();
		}

		public boolean hasUsedRandom(Double d) {
			for (int i = 0; i < usedRandom.size(); i++) {
				if (Math.abs(usedRandom.get(i) - d) < ZEROEXP) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns the first unused inner slot, or -100 when all are taken. A negative value works
		 * as the sentinel because every slot is at least 0.
		 */
		public double hasInnerRandomCanUse() {
			for (int i = 0; i < innerRandom.size(); i++) {
				double d = innerRandom.get(i);
				if (!hasUsedRandom(d)) {
					return d;
				}
			}
			return -100;
		}

		public double hasOuuerRandomCanUse() {
			for (int i = 0; i < ouuerRandom.size(); i++) {
				double d = ouuerRandom.get(i);
				if (!hasUsedRandom(d)) {
					return d;
				}
			}
			return -100;
		}

		/**
		 * 获取内圈的可用的随机数.
		 */
		public Double genInnerRandom() {
			if (hasInnerRandomCanUse() < 0) {
				return hasInnerRandomCanUse();
			}
			int r = new Random().nextInt(innerRandom.size());
			double d = innerRandom.get(r);
			while (hasUsedRandom(d)) {
				r = new Random().nextInt(innerRandom.size());
				d = innerRandom.get(r);
			}
			usedRandom.add(innerRandom.get(r));
			return innerRandom.get(r);
		}

		/**
		 * Same random pick over the six outer slots, recorded in the shared used list.
		 */
		public Double genOuuerRandom() {
			if (hasOuuerRandomCanUse() < 0) {
				return hasInnerRandomCanUse();
			}
			int r = new Random().nextInt(ouuerRandom.size());
			double d = ouuerRandom.get(r);
			while (hasUsedRandom(d)) {
				r = new Random().nextInt(ouuerRandom.size());
				d = ouuerRandom.get(r);
			}
			usedRandom.add(ouuerRandom.get(r));
			return ouuerRandom.get(r);
		}

		public void clearUsedRandom() {
			usedRandom.clear();
		}
	}

	/**
	 * Fills each pool with its fixed number of objects. It runs in initUiParams, after the sizes
	 * used by the spawning code are known.
	 */
	public void initPools() {
		for (int i = 0; i < METEOR_MAX_SIZE; i++) {
			meteorsPool.add(new Meteor());
		}

		for (int i = 0; i < STAR_MAX_SIZE; i++) {
			starsPool.add(new Star());
		}
	}

	/**
	 * These initializers read METEOR_MAX_SIZE and STAR_MAX_SIZE; the fields are declared earlier
	 * in the class, so they already hold 4 and 20.
	 */
	ObjectPool<Meteor> meteorsPool = new ObjectPool<RadarActivity.Meteor>(METEOR_MAX_SIZE);
	ObjectPool<Star> starsPool = new ObjectPool<RadarActivity.Star>(STAR_MAX_SIZE);

	/**
	 * Moves every star, releases those that left the radar or faded out, then spawns at most one.
	 * When get() throws NoUnlockedObjectException, that tick spawns nothing.
	 */
	public void updateStars() {
		ArrayList<Star> stars = starsPool.getObjects();
		for (Star star : stars) {
			star.update(UPDATE_INTERVAL);
		}
		for (Star star : stars) {
			// 回收离开画面或已消失的星星
			if (star.x > 0 && star.x < radarWidth && star.alpha > 0 && star.y > 0 && star.y < radarHeight) {

			} else {
				try {
					starsPool.release(star);
				} catch (UnknownObjectException e) {
					e.printStackTrace();
				}
			}
		}
		// 随机增加出生星星
		try {
			// A new star starts in the middle half horizontally and the top quarter vertically,
			// with alpha 127 to 254. Its vertical speed is 0 to h/8 px/s and its horizontal speed
			// -w/8 to w/8 px/s; for a width of 1080, x falls in 270 to 809.
			Star star = starsPool.get();
			int x = random.nextInt(radarWidth / 2) + radarWidth / 4;
			int y = random.nextInt(radarHeight / 4);
			int alpha = random.nextInt(128) + 127;
			int vvectory = random.nextInt(radarHeight / 8);
			int hvectory = random.nextInt(radarWidth / 4) - radarWidth / 8;

			star.x = x;
			star.y = y;
			star.alpha = alpha;
			star.accel = 2;
			star.vvectory = vvectory;
			star.hvectory = hvectory;
		} catch (NoUnlockedObjectException e) {
		}

	}

	/**
	 * Moves every meteor, releases those at or past the left edge (leaving through the bottom does
	 * not release one), then spawns at most one at the top edge.
	 */
	public void updateMeteors() {
		ArrayList<Meteor> meteors = meteorsPool.getObjects();
		for (Meteor meteor : meteors) {
			meteor.update((long) UPDATE_INTERVAL);
		}
		for (Meteor meteor : meteors) {
			// 回收移出屏幕左侧的流星.
			if (meteor.x <= 0) {
				try {
					meteorsPool.release(meteor);
				} catch (UnknownObjectException e) {
					e.printStackTrace();
				}
			}
		}
		// 随机增加出生流星.
		try {
			Meteor meteor = meteorsPool.get();
			int x = random.nextInt(radarWidth);
			int y = 0;
			// The speed range is w/8 to 3w/8 px/s; for a width of 1080 that is 135 to 404, so 6 to
			// 20 px per 50 ms tick on each axis.
			float vectory = random.nextInt(radarWidth / 4) + radarWidth / 8;
			meteor.x = x;
			meteor.y = y;
			meteor.vectory = vectory;
		} catch (NoUnlockedObjectException e) {
		}
	}

	class Meteor {
		public int x;
		public int y;
		public float vectory;

		public void update(float changeTime) {
			// Equal steps on x and y give the 45-degree path that drawMeteors rotates the bitmap
			// to match. The int cast truncates every step: 135 px/s times 0.05 s = 6.75 becomes 6.
			y = (int) (y + vectory * changeTime / 1000);
			x = (int) (x - vectory * changeTime / 1000);
		}

		public Meteor() {
		}

		public Meteor(int x, int y, float vectory) {
			this.x = x;
			this.y = y;
			this.vectory = vectory;
		}

	}

	class Star {
		public int x;
		public int y;
		public float accel;
		public float vvectory;
		public float hvectory;
		public int alpha;

		public Star() {
		}

		public Star(int x, int y, float accel, float vvectory, float hvectory, int alpha) {
			this.x = x;
			this.y = y;
			this.accel = accel;
			this.hvectory = hvectory;
			this.vvectory = vvectory;
			this.alpha = alpha;
		}

		public void update(float changeTime) {
			// v² - v0² = 2aS
			x = (int) (x + hvectory * changeTime / 1000);
			float v = vvectory;
			vvectory = vvectory + accel * changeTime / 1000;
			// accel must not be 0: the division would then give NaN, and the int cast of NaN sets
			// y to 0. updateStars always sets accel to 2.
			y = (int) (y + (vvectory * vvectory - v * v) / (2 * accel));
			// Fading 5 per tick means a star spawned at alpha 254 is released after at most 51
			// ticks.
			alpha = alpha - 5;
		}
	}

	/**
	 * Animation steps only when this view redraws, so the tick thread's 50 ms postInvalidate sets
	 * the animation rate. Frames go through the buffer bitmap first.
	 */
	public class RadarView extends View {
		public RadarView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public RadarView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public RadarView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			drawUpdate();
			drawFrame(mBufferCanvas);
			canvas.drawBitmap(mBufferBitmap, 0, 0, starPaint);
		}
	}

	private class F2fConn implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName comp, IBinder binder) {
			// Converts the binder into the service interface that the Timer thread calls in
			// fetchFriendswithLocation.
			iF2f = IF2f.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}

	/**
	 * Logs each gesture and returns false, so no gesture is consumed. onScroll adds the scroll
	 * distance to x and y.
	 */
	private class OnGL implements GestureDetector.OnGestureListener {

		float x = 0;
		float y = 0;

		@Override
		public boolean onDown(MotionEvent e) {

			Logger.i(TAG, "onDown");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			Logger.i(TAG, "onFling");

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

			Logger.i(TAG, "onLongPress");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			Logger.i(TAG, "onScroll");
			x -= distanceX;
			y -= distanceY;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

			Logger.i(TAG, "onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			Logger.i(TAG, "onSingleTapUp");
			return false;
		}

	}

}
