/*
 * Shows the signed-in user's own profile page: a web page built from the stored user id, the
 * nickname, the head picture and the signature. initViews loads the page and the cached values,
 * then starts getFriendDetail, which posts a Volley request for the user's details. A successful
 * reply fills the signature, caches it and keeps the parsed FriendBean in bean. A failed reply
 * falls back to the cached signature. Tapping the head picture opens HeadChangeActivity with bean,
 * so what it receives depends on whether that reply has arrived yet.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.FriendBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.XCRoundRectImageView;

import java.util.HashMap;
import java.util.Map;

public class SaomaActivity extends BasePermissionActivity implements OnClickListener {
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private Activity mContext;
	private DisplayImageOptions options;

	private ImageView topLeft,iv_top_left;
	private TextView topTitle, tv_name, tv_sign;
	/**
	 * The user id is appended directly to this query string when the page loads.
	 */
	private String url = URL.BaseInterface_E + "/TwoDManager/TwoDHandler.aspx?type=addfriend&frendid=";
	private WebView webView;
	private FriendBean bean = null;
	private XCRoundRectImageView iv_headpic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saoma);
		mContext = SaomaActivity.this;
		// head_women is shown while loading, for an empty URI and on failure. Images are cached on
		// disc but not in memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_women)
                .showImageForEmptyUri(R.drawable.head_women).showImageOnFail(R.drawable.head_women).cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
		View view = findViewById(R.id.top_view);
		topTitle = (TextView) view.findViewById(R.id.top_title);
		topTitle.setText("我的二维码");
		iv_top_left = (ImageView) view.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		initViews();
	}

	private void initViews() {
		SharedUtil.getFriendId(mContext);
		webView = (WebView) findViewById(R.id.web_view);
		iv_headpic = (XCRoundRectImageView) findViewById(R.id.iv_headpic);
		iv_headpic.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		// With no stored id, nothing loads: the web view stays blank, no detail request is sent
		// and bean stays null.
		if(SharedUtil.getFriendId(mContext)!=null){
			webView.loadUrl(url + SharedUtil.getFriendId(mContext));
			webView.requestFocus();
			tv_name.setText(SharedUtil.getNickName(mContext));
			getFriendDetail();
			// This local url hides the page-URL field and holds the head picture address.
			String url = SharedUtil.getHeadPic(mContext);
			mImageLoader.displayImage(url, iv_headpic, options);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			finish();
		} else if (iv_headpic == v) {
			Intent intent = new Intent(SaomaActivity.this, HeadChangeActivity.class);
			intent.putExtra("FriendBean", bean);
			intent.putExtra("title", "头像");
			intent.putExtra("LEFT_TITLE", "返回");
			startActivity(intent);
		}
	}

	private void getFriendDetail(){
		// The id is final so both Volley listeners can use it as the cache key for the signature.
		final String UserID = SharedUtil.getFriendId(mContext);
       String longitude = SharedUtil.getLongitude(mContext);
       String latitude = SharedUtil.getLatitude(mContext);
       String md5Token = "";
       // The token is the 32-character MD5 of "GetDetails_" + id + "_" + a fixed suffix, sent with
       // the form as "token".
       md5Token = MD5Util.md5To32("GetDetails" + "_" + UserID + "_" + "TOKEN_SALT_PLACEHOLDER");
       Map<String, String> map = new HashMap<String, String>();
       map.put("userID", UserID);
       // userID and friendID are both the user's own id, so the details asked for are the user's
       // own.
       map.put("friendID", UserID);
       map.put("longitude", longitude);
       map.put("latitude", latitude);
       map.put("noCache", "1");
		map.put("token", md5Token);
		PostResquest.LogURL("接口", URL.GetDetails, map, "获取用户的详细信息");
        PostResquest resquest = new PostResquest(map,
                Request.Method.POST, URL.GetDetails, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is unwrapped by NetUtil.JSONTokener before parsing. bean is replaced
                // even when parsing yields null.
                String data= NetUtil.JSONTokener(response);
                bean = ParserJson.getFriendDetail(data);
				if(bean!=null){
					tv_sign.setText(bean.getSign());
					// The signature is cached under this user id so the error listener can show it
					// when a later request fails.
					SharedUtil.setUserSign(mContext, UserID, bean.getSign());
				}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               // The default is empty, and only a non-empty cached signature replaces the current
               // text.
               String sign = SharedUtil.getUserSign(mContext, UserID, "");
				if(!TextUtils.isEmpty(sign)){
					tv_sign.setText(sign);
				}
            }
        });
        // The request joins the app-wide queue. Volley delivers the listeners on the main thread,
        // so they update the views directly.
        SCApplication.mQueue.add(resquest);
	}
}
