/*
 * Runs the user account screen: nickname, user name, round avatar with a blurred copy as the
 * header background, balance, a profile-completion hint, and taps that lead to edit, password,
 * collection, recharge, QR and web pages. Data comes from SharedUtil values and from Volley POSTs
 * added to SCApplication.mQueue, each signed with an MD5 token built from the method name, its
 * parameters and a fixed suffix. onCreate resends stored recharge orders and, for tourists, opens
 * a login dialog that closes the screen if no real account results. onResume refreshes login info,
 * avatar, balance and completion hint. A content observer reloads the avatar on head-picture
 * changes, and the static user_rLayoutbg lets the static image listener reach this activity, so
 * onDestroy unregisters the observer and clears that field.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.Config.Config;
import com.alrovia.bean.FriendBean;
import com.alrovia.hudong.CollectionActivity;
import com.alrovia.hudong.EditDataActivity;
import com.alrovia.hudong.SaomaActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.LoginDialog;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener: every view registered in onCreate is dispatched through the
 * single onClick, which matches the view reference.
 */
@SuppressLint("NewApi")
public class UserManagActivity extends Activity implements View.OnClickListener {
	private ImageLoader mImageLoader=ImageLoader.getInstance();
	/**
	 * After each avatar load, blurs the bitmap into the header background; see
	 * AnimateFirstDisplayListener.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;	
	private Activity mContext;
	/**
	 * One progress dialog shared by the login dialog and the two page-config requests; onClick
	 * replaces it with whatever show returns.
	 */
	private MyProgressDialog pd;
	private LoginDialog alert;
	private View loginout,user_dashi;
	/**
	 * Static so the static AnimateFirstDisplayListener can reach it; assigned in onCreate and set
	 * back to null in onDestroy, and the listener skips it while null.
	 */
	public static RelativeLayout user_rLayoutbg;
	private View user_password,user_shoucang,user_erweima,user_mingxi;
	private ImageView user_data;
	private CircleImageView user_img_photo;
	private TextView top_right,tv_user_money;
	private RelativeLayout rLayout02;
	private LinearLayout ll_user_money;
	/** 昵称 */
	private TextView loginName;
	/** 用户名 */
	private TextView loginId;

	/**
	 * Horizontal blur radius passed to ImageUtils.BoxBlurFilter; static because the static
	 * listener reads it.
	 */
	private static float hRadius = 5;
	/** 模糊算法上下模糊竖值 */
	private static float vRadius = 5;
	/** 模糊算法迭代度 */
	private static int iterations = 3;
	/**
	 * Balance text from the last QueryYuE response; it stays null until the first success, and the
	 * balance and account-detail taps only show a waiting toast until then.
	 */
	private String yue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manage_layout);
		mContext=this;
		pd=new MyProgressDialog(mContext);
		// Placeholder images cover loading, empty and failed URIs; images are cached on disk but
		// not in memory, and EXIF orientation is applied.
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_women).showImageForEmptyUri(R.drawable.head_women)
		.showImageOnFail(R.drawable.head_women).cacheInMemory(false).cacheOnDisc(true)
		.considerExifParams(true).displayer(new SimpleBitmapDisplayer())
		.build();
		loginout=findViewById(R.id.user_loginout);
		user_password=findViewById(R.id.user_password);
		loginName=(TextView)findViewById(R.id.user_login_name);
		user_data=(ImageView)findViewById(R.id.user_data);
		loginId=(TextView)findViewById(R.id.user_tv_userId);
		user_img_photo=(CircleImageView)findViewById(R.id.user_img_photo);
		user_rLayoutbg=(RelativeLayout)findViewById(R.id.user_rLayoutbg);
		rLayout02=(RelativeLayout)findViewById(R.id.user_rLayout02);
		top_right=(TextView)findViewById(R.id.top_right);
		user_shoucang=findViewById(R.id.user_shoucang);
		ll_user_money=(LinearLayout)findViewById(R.id.ll_user_money);
		tv_user_money=(TextView)findViewById(R.id.tv_user_money);
		user_erweima=findViewById(R.id.user_erweima);
		user_dashi=findViewById(R.id.user_dashi);
		user_mingxi=findViewById(R.id.user_mingxi);

		user_mingxi.setOnClickListener(this);
		user_dashi.setOnClickListener(this);
		user_erweima.setOnClickListener(this); 
		ll_user_money.setOnClickListener(this);
		user_shoucang.setOnClickListener(this);
		top_right.setOnClickListener(this);
		rLayout02.setOnClickListener(this);
		loginout.setOnClickListener(this);
		user_password.setOnClickListener(this);
		user_data.setOnClickListener(this);
		user_img_photo.setOnClickListener(this);
		// Registered with descendants included, so any change under Config.newHeadPic triggers
		// reflashHeadView; it must be unregistered in onDestroy.
		mContext.getContentResolver().registerContentObserver(Config.newHeadPic, true, mNewHeadObserver);

		// Runs before the tourist check and returns at once when no friend ID is stored.
		checkRecharge();
		if(SharedUtil.getTourist(mContext)&&(alert==null||!alert.isShowing())){
			String title = "您现在是游客，没有账户信息\n请填写手机号，立即成为正式用户";
			// Whatever the login outcome, the callback reruns isLogin so the header reflects the
			// current stored account.
			alert = new LoginDialog(mContext, R.style.DataDialog, pd, title, new LoginDialog.LoginDialogListener() {
				@Override
				public void Login(Boolean success) {
					isLogin();
				}
			});
			alert.show();
			// Leaves the screen when the user is still a tourist or still has no friend ID once
			// the dialog closes.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(SharedUtil.getTourist(mContext)||SharedUtil.getFriendId(mContext).isEmpty()){
						finish();
					}					
				}
			});
		}
	}

	/**
	 * Fetches the user's own details, sending the stored ID as both userID and friendID with
	 * noCache set, and shows rLayout02 while profile completion is under 50. For example, "45%"
	 * becomes 45 and shows it, while "80%" hides it. A parse failure is only printed, so the
	 * visibility stays as it was.
	 */
	private void checkUserdata(){		 
		final String UserID=SharedUtil.getFriendId(mContext);
		final String longitude=SharedUtil.getLongitude(mContext);
		final String latitude=SharedUtil.getLatitude(mContext);
		// The token hashes the method name and the user ID together with the fixed suffix via
		// MD5Util.md5To32.
		String token = MD5Util.md5To32("GetDetails_" + UserID + "_YOUR_API_SALT");
		Map<String, String> newParams = new HashMap<String, String>();
		newParams.put("userID", UserID);
		newParams.put("friendID", UserID);
		newParams.put("longitude", longitude);
		newParams.put("latitude", latitude);
		newParams.put("noCache", "1");
		newParams.put("token", token);
		PostResquest.LogURL("用户详情", "http://app.learning.example/app/userhandler/UserInfo.ashx?method=GetDetails", newParams, "用户详情");
		SCApplication.mQueue.add(new PostResquest(newParams, Method.POST, "http://app.learning.example/app/userhandler/UserInfo.ashx?method=GetDetails", new Response.Listener<String>() {
			public void onResponse(String response) {
				try {
					String jsonString = NetUtil.JSONTokener(response);	
					FriendBean friend = ParserJson.getFriendDetail(jsonString);
					String completPercent = friend.getCompletPercent().replace("%", "");
					int percent = Integer.parseInt(completPercent);
					if(percent < 50) { 
						rLayout02.setVisibility(View.VISIBLE);
					}else{
						rLayout02.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null));
	}

	/**
	 * Resends recharge orders stored locally for the current user. Each entry is "orderNo,money",
	 * so "A12,30" posts order A12 with money 30, signed over id, money and order number. An entry
	 * without a comma throws, and the outer catch ends the loop, leaving the rest for the next
	 * onCreate.
	 */
	private void checkRecharge(){
		try {
			final String id = SharedUtil.getFriendId(mContext);//用户ID
			if(id == null || id.equals("") )return;
			final ArrayList<String> list = SharedUtil.getRechargeOrder(mContext, SharedUtil.getFriendId(mContext));
			if(list != null && list.size()>0){
				for(int i = 0;i<list.size();i++){
					String[] orderstr = list.get(i).split(",");
					final String order_number = orderstr[0];
					final String paymoney = orderstr[1];
					final Map<String, String> params = new HashMap<String, String>();
					params.put("userId", id);
					params.put("money", paymoney+ "");
					params.put("orderNo", order_number+ "");
					String token = MD5Util.md5To32("ClientRecharge_" + id + "_" + paymoney + "_" + order_number + "_YOUR_API_SALT");
					params.put("token", token);
					SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://app.learning.example/EBook/EBookOrderHandle.ashx?method=ClientRecharge" , new Response.Listener<String>() {
						public void onResponse(String response) {
							String jsonString = NetUtil.JSONTokener(response);
							String[] success = ParserJson.ThirdOpenedChange(jsonString);
							// Only a first element of "1" deletes the stored order, so any other
							// reply keeps it for another attempt.
							if(success != null && success[0].equals("1")){
								DialogUtil.showToast(mContext, "补单成功");
								SharedUtil.deleteRechargeOrder(mContext, id, order_number);   
							}
						}
					}, new Response.ErrorListener() {								
						// A failed request leaves the order stored, so it is sent again the next
						// time the screen is created.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}));			
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries the balance, keeps it in yue and shows it. On a network error yue keeps its previous
	 * value, which stays null after a first failure.
	 */
	private void showYue() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", SharedUtil.getFriendId(mContext));
		String token = MD5Util.md5To32("QueryYuE_" + SharedUtil.getFriendId(mContext) + "_YOUR_API_SALT");
		params.put("token", token);
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://app.learning.example/app/UserHandler/UserAccount.ashx?method=QueryYuE", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String stringTokener = NetUtil.JSONTokener(response);
				yue = ParserJson.getYue(stringTokener);
				tv_user_money.setText("账户余额：" + yue + "元");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.showToast(mContext, "账户余额获取失败，请重试");
			}
		}));

	}

	/**
	 * Does nothing without a stored user key. Otherwise it sets the nickname and shows the user
	 * name only for open type "-1" non-tourist accounts, then reloads the avatar and the balance.
	 */
	private void isLogin(){		
		String key=SharedUtil.getUserKey(mContext);
		if(key==null||"".equals(key)){
		}else{
			loginName.setText(SharedUtil.getNickName(mContext));
			if(SharedUtil.getOpenType(mContext).equals("-1")&&!SharedUtil.getTourist(mContext)){
				loginId.setVisibility(View.VISIBLE);
				loginId.setText("用户名:    "+SharedUtil.getUserName(mContext));
			}else{
				loginId.setVisibility(View.GONE);
			}

			reflashHeadView();
			showYue();
		}
	}

	/**
	 * Refreshes on every return, so changes made on screens opened from here show up when the user
	 * comes back.
	 */
	@Override
	public void onResume() {
		isLogin();
		checkUserdata();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.getContentResolver().unregisterContentObserver(mNewHeadObserver);
		// Clearing the static reference stops a late image load from touching this destroyed
		// activity's views.
		user_rLayoutbg = null;
	}

	/**
	 * Loads the stored head-picture URL into the round avatar, and the listener then blurs it into
	 * the header; without a user key nothing is loaded.
	 */
	private void reflashHeadView(){
		String key=SharedUtil.getUserKey(mContext);
		if(key==null||"".equals(key)){

		}else{
			String headpic = SharedUtil.getHeadPic(mContext);
			mImageLoader.displayImage(headpic, user_img_photo, options, animateFirstListener);
		}
	}

	@Override
	public void onClick(View v) {
		// Three views lead to the same edit page; the LEFT_TITLE extra hands a label to each
		// started screen.
		if(v==rLayout02||v==user_img_photo||v==top_right){
			Intent intent = new Intent(mContext, EditDataActivity.class);
			intent.putExtra("LEFT_TITLE", "用户");
			mContext.startActivity(intent);
		}else if(v==loginout){
			Intent intent=new Intent(mContext,LoginActivity.class);
			mContext.startActivity(intent);
		}else if(v==user_password){
			Intent intent=new Intent(mContext,PasswordActivity.class);
			intent.putExtra("LEFT_TITLE", "用户");
			mContext.startActivity(intent);
		}else if(v==user_data){
			finish();
		}else if(v == user_shoucang){
			Intent intent = new Intent(mContext, CollectionActivity.class);
			intent.putExtra("LEFT_TITLE", "用户");
			mContext.startActivity(intent);
		}else if(v == ll_user_money){
			try {
				// Recharge needs the balance as a double, so it waits for yue; a non-numeric yue
				// makes parseDouble throw, which is caught and only printed.
				if(yue == null)DialogUtil.showToast(mContext, "余额获取中，请稍后");
				else{
					Intent intent = new Intent(mContext, ReCharge.class);
					intent.putExtra("LEFT_TITLE", "返回");
					intent.putExtra("yue", Double.parseDouble(yue));
					mContext.startActivity(intent);
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v==user_erweima){
			Intent intent = new Intent();
			intent.setClass(mContext, SaomaActivity.class);
			intent.putExtra("LEFT_TITLE", "用户");
			mContext.startActivity(intent);
		}else if(v==user_dashi){
			//推广大使
			if(SharedUtil.getFriendId(mContext)==null||SharedUtil.getFriendId(mContext).equals("")){
				return;
			}
			// The dialog is shown only if it is not already up, and both listeners dismiss it.
			if(!pd.isShowing()){
				pd=pd.show(mContext, "正在加载，请稍后...",true, null);
			}
			Map<String, String> params = new HashMap<String, String>();
			// The config with pageid=3 holds a base URL under the key "mypage", and the friend ID
			// is appended to it: a base ending in "uid=" with ID 1024 gives "...uid=1024".
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://app.learning.example/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&pageid=3" , new Response.Listener<String>() {
				public void onResponse(String response) {
					try {
						String stringTokener = NetUtil.JSONTokener(response);
						String tuiguang = ParserJson.getTuiGuangOrMingXi(stringTokener,"mypage");
						if(tuiguang!=null){
							Intent intent = new Intent(mContext,BookWebActivity.class);
							intent.putExtra("url", tuiguang+SharedUtil.getFriendId(mContext));
							intent.putExtra("title", "推广大使");
							intent.putExtra("LEFT_TITLE", "返回");
							mContext.startActivity(intent);		
						}else{
							DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
						}
					} catch (Exception e) {
						DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
					}
					pd.dismiss();
				}
			}, new Response.ErrorListener() {								
				@Override
				public void onErrorResponse(VolleyError error) {
					DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
					pd.dismiss();
				}
			}));	
		}else if(v==user_mingxi){
			if(SharedUtil.getFriendId(mContext)==null||SharedUtil.getFriendId(mContext).equals("")){
				return;
			}
			try {
				// Same config request as the ambassador tap, but it reads the "accountremain" key,
				// opens UserWebActivity and also passes the balance, so it needs yue first.
				if(yue == null)DialogUtil.showToast(mContext, "余额获取中，请稍后");
				else{
					if(!pd.isShowing()){
						pd=pd.show(mContext, "正在加载，请稍后...",true, null);
					}
					Map<String, String> params = new HashMap<String, String>();
					SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://app.learning.example/App/ServiceConfig/AppPageConfig.ashx?method=GetPageConf&pageid=3" , new Response.Listener<String>() {
						public void onResponse(String response) {
							try {
								String stringTokener = NetUtil.JSONTokener(response);
								String tuiguang = ParserJson.getTuiGuangOrMingXi(stringTokener,"accountremain");
								if(tuiguang!=null){
									Intent intent = new Intent(mContext,UserWebActivity.class);
									intent.putExtra("url", tuiguang+SharedUtil.getFriendId(mContext));
									// A non-numeric yue throws here, and the inner catch turns
									// that into the failure toast.
									intent.putExtra("yue", Double.parseDouble(yue));
									intent.putExtra("title", "账户明细");
									intent.putExtra("LEFT_TITLE", "返回");
									mContext.startActivity(intent);		
								}else{
									DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
								}
							} catch (Exception e) {
								DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
							}
							pd.dismiss();
						}
					}, new Response.ErrorListener() {								
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
							pd.dismiss();
						}
					}));	
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads the avatar when the head picture changes; runOnUiThread keeps the view work on the
	 * main thread whatever thread delivers onChange.
	 */
	class LoginObserver extends ContentObserver {

		public LoginObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {				
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reflashHeadView();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Its Handler is built while the activity is constructed on the main thread, so change
	 * callbacks arrive through the main looper.
	 */
	private LoginObserver mNewHeadObserver = new LoginObserver(new Handler());

	/**
	 * Static, so it reaches the activity only through user_rLayoutbg. After a successful load it
	 * blurs the bitmap with iterations, hRadius and vRadius, shows the header background with the
	 * result, and puts the sharp bitmap on the avatar.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener{
		@SuppressLint("NewApi")
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { 
			if(loadedImage!=null){
				// The cast holds because the only displayImage call here targets user_img_photo.
				CircleImageView imageView=(CircleImageView)view;
				Drawable blurDrawable=ImageUtils.BoxBlurFilter(loadedImage, iterations, hRadius, vRadius);
				if (user_rLayoutbg != null) {
					user_rLayoutbg.setVisibility(View.VISIBLE);
					// setBackground exists from API 16 (Jelly Bean); older versions use
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						user_rLayoutbg.setBackground(blurDrawable);
					} else {
						user_rLayoutbg.setBackgroundDrawable(blurDrawable);
					}
				}
				imageView.setImageBitmap(loadedImage);
			}			
		}
	}	

}
