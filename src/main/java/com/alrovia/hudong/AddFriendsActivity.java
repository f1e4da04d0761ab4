/*
 * A screen that gathers the ways to add a friend. onCreate builds the image options, progress
 * dialog and title bar, then initViews finds every row and routes its clicks to this activity's
 * onClick, which picks an action by view identity. The rows lead to a friend list search screen, a
 * QR scan screen, phone contacts, social networks, or one of two plugin-backed features that first
 * check that the plugin is recorded as installed. A stored non-empty friend id from SharedUtil
 * serves as the login test, and without it the user is sent to LoginActivity. The keyboard search
 * path posts a signed query to the server through the shared Volley queue and opens the result
 * list when it is not empty.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.LoginActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.FriendBean;
import com.alrovia.f2f.RadarActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddFriendsActivity extends Activity implements
		View.OnClickListener, View.OnKeyListener {

	/**
	 * Shared singleton loader, used only to fill the head picture in initViews.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	private Activity mContext;
	private LinearLayout ll_view_bg, ll_addfriends_qcode;
	private RelativeLayout rl_friends_search, rl_phone_addfriend,
			rl_sys_addfriend, rl_social_addfriend, rl_web_bottom, rl_f2f_addfriend;
	private RelativeLayout rl_web_view, rl_web_info;
	private View view_location;
	private ImageView addfriends_img_search;
	private CircleImageView iv_headpic;
	private EditText addfriends_edt_search;
	private TextView topTitle, tv_name;
	private ImageView topLeft;
	private WebView webView;
	/**
	 * Reassigned from the value show() returns, so later isShowing and dismiss calls act on the
	 * dialog that is actually on screen.
	 */
	private MyProgressDialog pd;
	/**
	 * Base address; initViews appends the logged-in friend id to it before loading the web view.
	 */
	private String url = "http://www.ebook-site.example/TwoDManager/TwoDHandler.aspx?type=addfriend&frendid=";

	/**
	 * Built in onCreate before initViews reads it; loading, empty-URI and failure cases all show
	 * the same default head drawable, with disk caching only.
	 */
	private DisplayImageOptions options;
    /**
     * Absolute external-storage path set by initImagePath; the file is written there only if it is
     * missing.
     */
    private String imgPath;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.head_women)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.head_women)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.head_women).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		View topView = findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("添加好友");
		// The listener hides the soft keyboard before finish() so the keyboard does not stay up
		// over the previous screen.
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ToolsUtil.hideSoftKeyboard(mContext, addfriends_edt_search);
				finish();
			}
		});

		// Must follow the pd and options setup above, because initViews may call displayImage with
		// options right away.
		initViews();
		initImagePath();
	}

    /**
     * Copies the raw launcher drawable to a fixed external-storage file once, so that a real file
     * path exists for it; if the file already exists, nothing is written. If the parent folder is
     * absent, FileOutputStream throws and the copy is skipped, yet imgPath stays set.
     */
    private void initImagePath() {
        imgPath = Environment.getExternalStorageDirectory() +
                File.separator + "ashengcai"
                + File.separator + "invension.png";
        try {
            File ic = new File(imgPath);
            if (!ic.exists()) {
                int byteread;
                InputStream inStream = getResources().openRawResource(R.drawable.ic_launch);
                try {
                    FileOutputStream fs = new FileOutputStream(imgPath);
                    try {
                        // Each read fills up to 1024 bytes and returns -1 at end of stream; only
                        // byteread bytes are written, since the last read may fill just part of
                        // the buffer.
                        byte[] buffer = new byte[1024];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        // The inner finally closes the output before the outer one closes the
                        // input, even when a write throws.
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            // Any failure, such as absent storage permission, is only logged, so onCreate carries
            // on normally.
            Logger.d("", "Problem copying file");
            e.printStackTrace();
        }
    }

    private void initViews() {

		ll_view_bg = (LinearLayout) findViewById(R.id.ll_view_bg);
		ll_view_bg.setOnClickListener(this);

		rl_friends_search = (RelativeLayout) findViewById(R.id.rl_friends_search);
		rl_friends_search.setOnClickListener(this);

		ll_addfriends_qcode = (LinearLayout) findViewById(R.id.ll_addfriends_qcode);
		ll_addfriends_qcode.setOnClickListener(this);

		rl_phone_addfriend = (RelativeLayout) findViewById(R.id.rl_phone_addfriend);
		rl_phone_addfriend.setOnClickListener(this);

		rl_sys_addfriend = (RelativeLayout) findViewById(R.id.rl_sys_addfriend);
		rl_sys_addfriend.setOnClickListener(this);
		rl_f2f_addfriend = (RelativeLayout) findViewById(R.id.rl_f2f_addfriend);
		rl_f2f_addfriend.setOnClickListener(this);

		rl_social_addfriend = (RelativeLayout) findViewById(R.id.rl_social_addfriend);
		rl_social_addfriend.setOnClickListener(this);

		addfriends_edt_search = (EditText) findViewById(R.id.addfriends_edt_search);
		// Tapping the field, or the field gaining focus, opens the search screen instead of
		// editing text in place.
		addfriends_edt_search.setOnClickListener(this);
		addfriends_edt_search
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							searchAddFriend();
						}
					}
				});
		// Hides any keyboard raised if the field took focus when the layout appeared.
		ToolsUtil.hideSoftKeyboard(mContext, addfriends_edt_search);
		addfriends_img_search = (ImageView) findViewById(R.id.addfriends_img_search);
		addfriends_img_search.setOnClickListener(this);
		
		rl_web_bottom = (RelativeLayout) findViewById(R.id.rl_web_bottom);
		rl_web_view = (RelativeLayout) findViewById(R.id.rl_web_view);
		rl_web_info = (RelativeLayout) findViewById(R.id.rl_web_info);
		view_location = findViewById(R.id.view_location);
		
		webView = (WebView) findViewById(R.id.web_view);
		iv_headpic = (CircleImageView) findViewById(R.id.iv_headpic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		// A non-null, non-empty friend id means logged in. Both branches hide the same four
		// web-related views; only the logged-in branch also loads the page for that id and fills
		// in the name and head picture.
		if (SharedUtil.getFriendId(mContext) != null
				&& !SharedUtil.getFriendId(mContext).equals("")) {
			rl_web_bottom.setVisibility(View.GONE);
			rl_web_view.setVisibility(View.GONE);
			rl_web_info.setVisibility(View.GONE);
			view_location.setVisibility(View.GONE);
			webView.loadUrl(url+SharedUtil.getFriendId(mContext));
			webView.requestFocus();
			tv_name.setText(SharedUtil.getNickName(mContext));
			String headpic = SharedUtil.getHeadPic(mContext);
			// A null or empty headpic shows the default drawable, through showImageForEmptyUri.
			mImageLoader.displayImage(headpic, iv_headpic, options);
		} else {
			rl_web_bottom.setVisibility(View.GONE);
			rl_web_view.setVisibility(View.GONE);
			rl_web_info.setVisibility(View.GONE);
			view_location.setVisibility(View.GONE);
		}
		
	}

	// 软键盘搜索键监听
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns true only for the matched keys, so all other key events pass on to normal
		// handling.
		boolean handled = false;
		// && binds tighter than ||, so the test matches keyCode equal to either action constant,
		// or a non-null event that is an Enter key-down.
		if (keyCode == EditorInfo.IME_ACTION_SEARCH
				|| keyCode == EditorInfo.IME_ACTION_DONE
				|| event != null
				&& KeyEvent.KEYCODE_ENTER == event.getKeyCode()
				&& KeyEvent.ACTION_DOWN == event.getAction()) {
			handled = true;
			ToolsUtil.hideSoftKeyboard(mContext, addfriends_edt_search);
			String searchContent = addfriends_edt_search.getText().toString();
			// TextUtils.isEmpty treats null and "" alike; returning true consumes the key without
			// sending a request.
			if (TextUtils.isEmpty(searchContent)) {
				DialogUtil.showToast(mContext, "学友号不能为空");
				return true;
			}
			if (SharedUtil.getFriendId(mContext) != null
					&& !SharedUtil.getFriendId(mContext).equals("")) {
				// Case-insensitive, so a stored id "AB12" rejects typed "ab12" as the user's own
				// id.
				if (SharedUtil.getFriendId(mContext).equalsIgnoreCase(searchContent)) {
					DialogUtil.showToast(mContext, "不能加自己为好友");
					return true;
				}

				// Keeps a second dialog from stacking when a request is already pending.
				if (!pd.isShowing()) {
					pd = pd.show(mContext,
							"正在查询好友...",
							true, null);
				}

				// Asks for the first page of at most 10 matches, sending the stored longitude and
				// latitude with it.
				Map<String, String> params = new HashMap<String, String>();
				params.put("content", searchContent);
				params.put("longitude", SharedUtil.getLongitude(mContext));
				params.put("latitude", SharedUtil.getLatitude(mContext));
				params.put("PageSize", "10");
				params.put("PageIndex", "1");
				// The token is the 32-character MD5 of "ByContent_" + query + a fixed suffix. It
				// must be rebuilt from the same text put in "content", or the two will not agree.
				String token = "ByContent_" + searchContent
						+ "_SALT_PLACEHOLDER";
				token = MD5Util.md5To32(token);
				params.put("token", token);
				PostResquest.LogURL("接口", "http://app.study-site.example/app/FriendHandler/FindFriend.ashx?method=ByContent",
						params, "搜索用户");
				SCApplication.mQueue
						.add(new PostResquest(
								params,
								1,
								"http://app.study-site.example/app/FriendHandler/FindFriend.ashx?method=ByContent",
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// Dismissed first, so the dialog closes whether or not any
										// friends were found.
										pd.dismiss();
										// The raw response goes through NetUtil.JSONTokener before
										// ParserJson builds the friend list from it.
										String JSONTokener = NetUtil
												.JSONTokener(response);

										final ArrayList<FriendBean> list = ParserJson
												.getFriendsParser(JSONTokener);
										// A null list and an empty list both end in the not-found
										// toast.
										if (list != null && list.size() > 0) {
											Intent intent = new Intent(
													mContext,
													FriendListActivity.class);
											intent.putExtra("list", list);
											intent.putExtra("title", "添加好友");
											intent.putExtra("LEFT_TITLE", "返回");
											mContext.startActivity(intent);
										} else {
											DialogUtil.showToast(mContext,
													"未找到该学友信息");
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError error) {
										// On network failure the shared error message shows, then
										// the dialog is dismissed.
										PostResquest.showError(mContext);
										pd.dismiss();

									}
								}));

			} else {
				// Not logged in: after the toast, the login screen opens with a back label.
				DialogUtil.showToast(mContext,
						"您还没有登录，无法添加好友");
				Intent intent = new Intent(mContext,
						LoginActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		// Matches by reference against the fields set in initViews; a click on any view that
		// matches none of them falls through to the id test at the end.
		if (v == rl_friends_search) {
			searchAddFriend();
		} else if (v == rl_sys_addfriend) {
			sweepAddFriend();
		} else if(v == rl_f2f_addfriend) {
			startF2fAddFriend(mContext, "返回");
		}else if (v == rl_social_addfriend) {
			socialAddFriend();
		} else if (v == rl_phone_addfriend) {
			phoneAddFriend();
		} else if (v == ll_view_bg) {
			ToolsUtil.hideSoftKeyboard(mContext, addfriends_edt_search);
		} else if (v == ll_addfriends_qcode) {
			qcodeAddFriend();
		} else if (v == addfriends_edt_search) {
			searchAddFriend();
		} else if(v == addfriends_img_search) {
			searchAddFriend();
		} else if(v.getId() == -100) {
			// Reached only for a view whose id is -100; any other unmatched view does nothing.
			searchFriends();
		}

	}
	/**
	 * Same search flow as onKey, but it reads the field text again at each step and compares the
	 * own-id case with equals, so here "AB12" and "ab12" count as different ids.
	 */
	private void searchFriends() {
		ToolsUtil.hideSoftKeyboard(mContext, addfriends_edt_search);
		if (addfriends_edt_search.getText().toString().equals("")) {
			DialogUtil.showToast(mContext,
					"学友号不能为空");
		} else if (SharedUtil.getFriendId(mContext) != null
				&& !SharedUtil.getFriendId(mContext).equals("")) {
			if (SharedUtil.getFriendId(mContext).equals(
					addfriends_edt_search.getText().toString())) {
				DialogUtil.showToast(mContext,
						"不能加自己为好友");
				return;
			}


			if (!pd.isShowing()) {
				pd = pd.show(mContext,
						"正在查询好友...",
						true, null);
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("content", addfriends_edt_search.getText().toString());
			params.put("longitude", SharedUtil.getLongitude(mContext));
			params.put("latitude", SharedUtil.getLatitude(mContext));
			params.put("PageSize", "10");
			params.put("PageIndex", "1");
			String token = "ByContent_"
					+ addfriends_edt_search.getText().toString() + "_SALT_PLACEHOLDER";
			token = MD5Util.md5To32(token);
			params.put("token", token);


			PostResquest.LogURL("接口", "http://app.study-site.example/app/FriendHandler/FindFriend.ashx?method=ByContent",
					params, "搜索用户");

			SCApplication.mQueue.add(new PostResquest(params, 1,
					"http://app.study-site.example/app/FriendHandler/FindFriend.ashx?method=ByContent",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							pd.dismiss();
							String JSONTokener = NetUtil.JSONTokener(response);

							final ArrayList<FriendBean> list = ParserJson
									.getFriendsParser(JSONTokener);
							if (list != null && list.size() > 0) {
								Intent intent = new Intent(mContext,
										FriendListActivity.class);
								intent.putExtra("list", list);
								intent.putExtra("title", "添加好友");
								intent.putExtra("LEFT_TITLE", "返回");
								mContext.startActivity(intent);
							} else {
								DialogUtil.showToast(mContext, "未找到该学友信息");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							PostResquest.showError(mContext);
							pd.dismiss();

						}
					}));

		} else {
			DialogUtil.showToast(mContext,
					"您还没有登录，无法添加好友");
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivity(intent);

		}
	}
	// 搜索的方法
	private void searchAddFriend() {
		ToolsUtil.hideSoftKeyboard(mContext, addfriends_edt_search);
		// Opens the friend list screen with a title and back label only, with no "list" extra,
		// unlike the search result path.
		Intent intent = new Intent(mContext, FriendListActivity.class);
		intent.putExtra("title", "搜索学友");
		intent.putExtra("LEFT_TITLE", "返回");
		mContext.startActivity(intent);
	}

	// 二维码添加好友的方法
	private void qcodeAddFriend() {
		Intent intent = new Intent();
		intent.setClass(mContext, SaomaActivity.class);
		intent.putExtra("LEFT_TITLE", "返回");
		mContext.startActivity(intent);

	}

    // 手机联系人加好友
    private void phoneAddFriend() {
        // The contacts path needs the same login check; without a friend id it shows a toast and
        // opens login instead.
        if (SharedUtil.getFriendId(mContext) != null
                && !SharedUtil.getFriendId(mContext).equals("")) {
            Intent intent = new Intent(mContext, AddFromListActivity.class);
            intent.putExtra("LEFT_TITLE", "返回");
            mContext.startActivity(intent);
        } else {
            DialogUtil.showToast(mContext, "您还没有登录，无法添加好友,请先登录");
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("LEFT_TITLE", "返回");
            mContext.startActivity(intent);
        }

    }

	// 社交网络加好友
	private void socialAddFriend() {
		Intent intent = new Intent(mContext, AddFriendsFromSocialActivity.class);
		intent.putExtra("LEFT_TITLE", "返回");
		mContext.startActivity(intent);
	}

	// 扫码软件加好友
	private void sweepAddFriend() {
		// SharedUtil.getinstall returns "" for this package when the plugin is not recorded as
		// installed, which triggers the download dialog.
		String installapk = "com.alrovia.sweep";
		if (SharedUtil.getinstall(mContext, installapk).equals("")) {
			ZenlaViaDownloadDialog alert = new ZenlaViaDownloadDialog(mContext,
					R.style.DataDialog, "书苑电子书扫码插件", installapk,
					new ZenlaViaDownloadDialog.InstallCompleteListener() {

						@Override
						public void onClick(View v) {
							// When the install-complete view is clicked, sweepAddFriend runs
							// again, so the install check is repeated and, if it now passes, the
							// plugin screen opens.
							if (v == ZenlaViaDownloadDialog.tv_install_complete) {
								sweepAddFriend();
							}
						}
					});
			alert.show();
		} else {
			SharedUtil.getupdate(mContext, installapk).equals("0");
			Intent intent = new Intent();
			// Launches the plugin's activity by class name, with requestCode 1 passed to
			// startActivityForResult.
			intent.setClassName(mContext.getApplicationContext(),
					"com.alrovia.sweep.SweepActivity");
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivityForResult(intent, 1);
		}
	}
	/**
	 * Follows the same check-then-launch pattern as sweepAddFriend for another plugin. context and
	 * left_title are final so the retry listener can pass them back on the repeat call.
	 */
	private void startF2fAddFriend(final Activity context, final String left_title) {
		String installapk = "net.alrovia.f2f";
		if (SharedUtil.getinstall(context, installapk).equals("")) {
			ZenlaViaDownloadDialog alert = new ZenlaViaDownloadDialog(context,
					R.style.DataDialog, "书苑电子书定位插件", installapk,
					new ZenlaViaDownloadDialog.InstallCompleteListener() {

						@Override
						public void onClick(View v) {
							if (v == ZenlaViaDownloadDialog.tv_install_complete) {
								startF2fAddFriend(context,left_title);
							}
						}
					});
			alert.show();
		} else {
			SharedUtil.getupdate(context, installapk).equals("0");
			// Once the plugin is recorded as installed, opens RadarActivity with the caller's back
			// label and a face-to-face title.
			Intent intent = new Intent(context, RadarActivity.class);
			intent.putExtra("LEFT_TITLE", left_title);
			intent.putExtra("title", "面对面添加好友");
			context.startActivity(intent);
		}
	}
}
