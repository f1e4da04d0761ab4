/*
 * Connects page script in a WebView to native Android screens: each @JavascriptInterface method
 * turns a call from JavaScript into one of three things, an Intent started from the hosting
 * Activity held in mContext, a Volley request queued on SCApplication.mQueue whose listener later
 * opens a screen or shows a toast, or a plain forward to the optional ActivityCallback supplied by
 * the host. Some methods also write login, download or order data to shared preferences and local
 * databases before navigating. Calls from script arrive on a WebView background thread, which is
 * why some entry points post their work to the UI thread with runOnUiThread. Many entry points
 * wrap their body in a catch-all, so a bad argument from the page leaves the current screen as it
 * is.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.bookeditor.MyBookEditActivity;
import com.alrovia.bookeditor.MyEditBookActivity;
import com.alrovia.bookeditor.live.LivePlayerActivity;
import com.alrovia.certification.CertificationActivity;
import com.alrovia.certification.SignActivity;
import com.alrovia.db.DBAdapter;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.hudong.EditDataActivity;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.hudong.SingleSpeekActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaBridgeCommon {

	/**
	 * Public and non-final, so any code can reassign it; readers get whatever value was stored
	 * last.
	 */
	public static String INTERFACE_NAME = "do_question";

	/**
	 * Stays null when the one-argument constructor is used, so every method that forwards to it
	 * checks for null first and otherwise does nothing.
	 */
	private ActivityCallback callback;

	/**
	 * Host Activity, used as the Context for every Intent and as the target of finish(),
	 * startActivityForResult(), overridePendingTransition() and runOnUiThread().
	 */
	private Activity mContext;

	/**
	 * Hooks the hosting screen implements for actions that need its own views or state; the bridge
	 * passes the script arguments through unchanged.
	 */
	public interface ActivityCallback {
		public void initUrl(String weburl);

		public void webShare(String title, String desc, String pic, String url);

		public void webShareBill(String title, String desc, String pic, String url, String bill, String fenXiaoInch);

		public void loginSuccess();
		
		public void paySuccess();
		
		public void longPressImg(String imgurl);
		
		public void payArticle(String price, String articleId);
	}

	/**
	 * Use this form when the page needs the forwarding methods (initUrl, webShare, webShareBill,
	 * loginSuccess, payArticle, longPressImg) to reach the host.
	 */
	public JavaBridgeCommon(Activity mContext, ActivityCallback callback) {
		this.mContext = mContext;
		this.callback = callback;
	}

	/**
	 * Leaves callback null, so the forwarding methods silently do nothing for hosts built this
	 * way.
	 */
	public JavaBridgeCommon(Activity mContext) {
		this.mContext = mContext;
	}

	@JavascriptInterface
	public void openMainType() {
		try {
			Intent intent = new Intent(mContext, MainActivity.class);
			// The tab choice is passed through the static field MainActivity.tempTab, not an
			// intent extra, and it is set before startActivity so the value is in place when the
			// new activity starts.
			MainActivity.tempTab = 0;
			mContext.startActivity(intent);
			// Finishing the host removes the web page from the back stack, so back from
			// MainActivity does not return here.
			mContext.finish();
		} catch (Exception e) {
		}

	}

	@JavascriptInterface
	public void openParentClass() {
		try {
			Intent intent = new Intent(mContext, MainActivity.class);
			MainActivity.tempTab = 1;
			mContext.startActivity(intent);
			// When the bridge already lives inside MainActivity, finishing would close the very
			// screen being shown, so only other hosts are finished.
			if (!(mContext instanceof MainActivity))
				mContext.finish();
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openProduct(String bookid, String bookname, String pic) {
		try{
			// Integer.parseInt throws NumberFormatException for an empty or non-numeric id such as
			// "abc"; the catch prints the trace and nothing opens.
			ToolsUtil.openProduct(mContext, Integer.parseInt(bookid), bookname, pic, false, false,"返回");
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void openMyBookEdit() {
		try {
			Intent intent = new Intent(mContext, MainActivity.class);
			MainActivity.tempTab = 2;
			mContext.startActivity(intent);
			mContext.finish();
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openMyEditBooks() {
		try {
			// Stops unless ToolsUtil.isLogin reports a logged-in user; with a null message no
			// custom text is passed to it.
			if (!ToolsUtil.isLogin(mContext, null, 0))
				return;

			Intent intent = new Intent(mContext, MyEditBookActivity.class);
			intent.putExtra("LEFT_TITLE", "");
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openSpeekDetail(String talkId) {
		// A null or empty talk id returns before any request is built, so no network call is made.
		if (talkId == null || talkId.equals("")) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("talkID", talkId);
		// The friend id is read again for each check; when it is null or empty, the fixed value
		// "10009" is sent as getGoodUserID instead.
		if (SharedUtil.getFriendId(mContext) != null
				&& !SharedUtil.getFriendId(mContext).equals("")) {
			params.put("getGoodUserID", SharedUtil.getFriendId(mContext));
		} else {
			params.put("getGoodUserID", "10009");
		}
		
		// The request is only queued here; the listeners run later on the main thread, after this
		// method has already returned to the script.
		SCApplication.mQueue.add(new PostResquest(params, 1,
				URL.GetAllFSByParam2, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						String json = NetUtil.JSONTokener(response);

						ArrayList<FriendSpeakBean> speakbean = ParserJson
								.getSpeakList(json);

						String[] messages = ParserJson.getJsonResult(json);
						// A screen opens only when the parsed list has a non-null first entry and
						// the first result string equals "1"; in every other case the second entry
						// of the result array becomes the toast text.
						if (speakbean != null && speakbean.size() > 0 && speakbean.get(0) != null
								&& (messages[0].equals("1"))) {
							FriendSpeakBean friendspeakBean = speakbean.get(0);
							Intent intent = new Intent(mContext, SingleSpeekActivity.class);
							intent.putExtra("speekBean", friendspeakBean);
							intent.putExtra("LEFT_TITLE", "返回");
							mContext.startActivity(intent);
						} else {
							DialogUtil.showToast(mContext, messages[1]);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network or HTTP failures show the shared generic error from PostResquest
						// instead of the server message.
						PostResquest.showError(mContext);
					}
				}));

	}

	@JavascriptInterface
	public void openLiving() {
		try {
			Intent intent = new Intent(mContext, BookWebActivity.class);
			intent.putExtra("url", URL.BaseInterface_ZhiBo);
			intent.putExtra("title", "");
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openLivingDetail(String livingId) {
		try {
			// The page's living id is passed unchanged as the courseID extra.
			Intent intent = new Intent(mContext, LivingDetailActivity.class);
			intent.putExtra("courseID", livingId);
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivity(intent);

		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openLiveOrRecord(final String liveId,final String ebookid) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("ebookId", ebookid);
			PostResquest.LogURL("接口", URL.LiveDetail, params, "直播详情");
			// Posts ebookId to URL.LiveDetail after logging it; no error listener is given, so a
			// network failure shows nothing to the user.
			SCApplication.mQueue.add(new PostResquest(params, 1, URL.LiveDetail, new Response.Listener<String>() {

				@Override
				public void onResponse(String arg0) {
					try {
						String json = NetUtil.JSONTokener(arg0);
						Logger.d(arg0, "直播详情:" + json);
						JSONObject o = new JSONObject(json);
						// Only result 1 leads anywhere; any other value, or a missing key (getInt
						// throws JSONException, caught below), leaves the screen unchanged.
						if (o.getInt("result") == 1) {
							o = o.getJSONObject("Live");
							// liveState 1 opens LivePlayerActivity with liveRecordUrl and the
							// ebook id; any other state, for example 0 or 2, opens
							// LiveVideoPlayActivity with only the ebook id.
							if (o.getInt("liveState") == 1) {// 正直播
								Intent mIntent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putString("url", o.getString("liveRecordUrl"));
								mBundle.putString("ebookId", ebookid);
								mIntent.putExtras(mBundle);
								// With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of the target
								// in the task is brought forward and the activities above it are
								// closed, instead of stacking a duplicate player.
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mIntent.setClass(mContext, LivePlayerActivity.class);
								mContext.startActivity(mIntent);
							} else {
								Intent mIntent = new Intent();
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mIntent.setClass(mContext, LiveVideoPlayActivity.class);
								mIntent.putExtra("ebookId", ebookid);
								mContext.startActivity(mIntent);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, null));
		} catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public void openVideoArticle(String ebookid) {
		try {
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("ebookId", ebookid);
			mIntent.putExtras(mBundle);
			// Same CLEAR_TOP behaviour as the live player, so reopening an article from the page
			// reuses an open player.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.setClass(mContext, VideoArticlePlayActivity.class);
			mContext.startActivity(mIntent);
		} catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public void openImgArticle(String ebookid) {
		try {
			Intent mIntent = new Intent();
			// CLEAR_TOP keeps a single reader for image articles in the task.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.setClass(mContext, ImgArticleReadActivity.class);
			mIntent.putExtra("ebookId", ebookid);
			mContext.startActivity(mIntent);
		} catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public void openImportArticle(String ebookid) {
		try {
			Intent mIntent = new Intent();
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The import reader takes the ebook id as a plain extra, like the image article reader
			// above.
			mIntent.setClass(mContext, ImportArticleReadActivity.class);
			mIntent.putExtra("ebookId", ebookid);
			mContext.startActivity(mIntent);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openEditDataActivity() {
		try {
			Intent intent = new Intent();
			intent.setClass(mContext, EditDataActivity.class);
			// LEFT_TITLE carries the text shown on the opened screen's back button, as the other
			// launches here do.
			intent.putExtra("LEFT_TITLE", "我");
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openSweep() {
		// The plugin counts as installed only when SharedUtil.getinstallTag returns exactly 1; any
		// other value shows the download dialog instead of launching.
		try {
			// 判断是否有页面的插件
			if (SharedUtil
					.getinstallTag(mContext, "com.alrovia.sweep") != 1) {
				ZenlaViaDownloadDialog dialog = new ZenlaViaDownloadDialog(
						mContext, R.style.DataDialog, "圣才扫码插件",
						"com.alrovia.sweep",
						new ZenlaViaDownloadDialog.InstallCompleteListener() {

							@Override
							public void onClick(View v) {
								// Only the install-complete view, matched by identity against the
								// dialog class's static field, triggers a retry; calling openSweep
								// again repeats the tag check, which takes the launch branch once
								// the tag has become 1.
								if (v == ZenlaViaDownloadDialog.tv_install_complete) {
									openSweep();
								}
							}
						});

				dialog.show();
			} else {
				Intent intent = new Intent();
				// The plugin screen is addressed by its class name string within this
				// application's package, so it resolves only after the plugin code is present; any
				// launch failure is swallowed by the catch.
				intent.setClassName(mContext.getApplicationContext(),
						"com.alrovia.sweep.SweepActivity");
				intent.putExtra("LEFT_TITLE", "返回");
				// Started for result with request code 1, so the scan result arrives in the host
				// activity's onActivityResult, not in this bridge.
				mContext.startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openCamera() {
		try {
			// Same install-tag rule as openSweep, applied to the photo plugin's package name.
			if (SharedUtil.getinstallTag(mContext,
					"com.alrovia.photonew") != 1) {
				ZenlaViaDownloadDialog dialog = new ZenlaViaDownloadDialog(
						mContext, R.style.DataDialog,
						"圣才拍照插件",
						"com.alrovia.photonew",
						new ZenlaViaDownloadDialog.InstallCompleteListener() {

							@Override
							public void onClick(View v) {
								if (v == ZenlaViaDownloadDialog.tv_install_complete) {
									// Retrying through openCamera re-reads the tag, so a finished
									// install now takes the launch branch.
									openCamera();
								}
							}
						});

				dialog.show();
			} else {
				Intent intent = new Intent();
				intent.setClassName(mContext.getApplicationContext(),
						"com.alrovia.photonew.CameraActivity");
				intent.putExtra("LEFT_TITLE", "返回");
				// Shares request code 1 with openSweep, so the host cannot tell the two results
				// apart by code alone.
				mContext.startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openNewEditBooks() {
		try {
			Intent intent = new Intent();
			intent.setClass(mContext, MyBookEditActivity.class);
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void openMyBooks() {
		try {
			Intent intent = new Intent(mContext, DownloadActivity_V2.class);
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openUserFeedback() {
		try {
			// Feedback needs a logged-in user; otherwise the method returns before building the
			// Intent.
			if (!ToolsUtil.isLogin(mContext, null, 0)) {
				return;
			}
			Intent intent = new Intent(mContext, UserFeedbackActivity.class);
			// CLEAR_TOP returns to an open feedback screen instead of stacking a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("LEFT_TITLE", "");
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openBookClass(String bookid, String bookname, String pic) {
		// No catch here: an exception from ToolsUtil.openClassActivity goes back to the WebView
		// bridge thread. A null exam source selects the plain book-class form.
		ToolsUtil.openClassActivity(mContext, null, bookid, bookname, pic, true);
	}

	@JavascriptInterface
	public void openBookClassKaoyan(String examSource, String classId, String classname, String pic) {
		// Same call as openBookClass, but passes the exam source from the page in place of null.
		ToolsUtil.openClassActivity(mContext, examSource, classId, classname, pic, true);
	}

	@JavascriptInterface
	public void openPromotion() {
		try {
			// The login check is given a message, so a user who is not logged in gets that prompt
			// and no request is sent.
			if (ToolsUtil.isLogin(mContext, "您还没有登录，无法查看推广信息,请先登录", 0)) {
				HashMap<String, String> params = new HashMap<String, String>();
				// Sends an empty parameter map; the page URL comes back in the configuration,
				// under the "mypage" entry.
				SCApplication.mQueue.add(new PostResquest(params, 1,
						URL.GetPageConf, new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									String json = NetUtil.JSONTokener(response);
									String tuiGuangOrMingXi = ParserJson.getTuiGuangOrMingXi(json, "mypage");

									if (tuiGuangOrMingXi != null) {
										Intent intent = new Intent(mContext, BookWebActivity.class);
										// Tourists get the configured URL as is; other users get
										// their friend id appended with no separator, for example
										// a value ending in "uid=" and id 12345 give
										// "...uid=12345".
										intent.putExtra("url", SharedUtil.getTourist(mContext) ? tuiGuangOrMingXi
												: tuiGuangOrMingXi + SharedUtil.getFriendId(mContext));
										intent.putExtra("title", "推广大使");
										intent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivity(intent);
									} else {
										// A null parse result and a network error both lead to the
										// same failure toast.
										DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
									}
								} catch (Exception e) {
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								DialogUtil.showToast(mContext, "页面打开失败，请稍后重试");
							}
						}));
			}
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openUserLogin() {
		try {
			Intent intent = new Intent(mContext, OneKeyRegisterActivity.class);
			intent.putExtra("LEFT_TITLE", "返回");
			// Launched for result with REQUEST_CODE_OPEN_LOGIN so the host activity can react once
			// login finishes.
			mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_OPEN_LOGIN);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openGroup() {
		try {
			// The group screen opens only after a successful login check; otherwise the given
			// prompt goes to ToolsUtil.isLogin.
			if (ToolsUtil.isLogin(mContext, "您还没有登录，无法查看群信息,请先登录", 0)) {
				Intent intent = new Intent(mContext, CiecleActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openAllBooknote() {
		try {
			Intent intent = new Intent(mContext, NoteCommentErrorActivity.class);
			intent.putExtra("title", "笔记评论纠错");
			intent.putExtra("LEFT_TITLE", "我");
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openSearch() {
		try {
			Intent intent = new Intent(mContext, SearchNewActivity.class);
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public void openSearchWithKey(String searchState,String autoSearch) {
		try {
			Intent intent = new Intent(mContext, SearchNewActivity.class);
			// searchState must be a decimal integer string; parseInt throws on anything else, and
			// the catch means the search screen never opens.
			intent.putExtra("searchState", Integer.parseInt(searchState));
			// autoSearch is passed through as a string without parsing.
			intent.putExtra("autoSearch", autoSearch);
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 登录成功获取友友的userid,userkey
	 */
	@JavascriptInterface
	public void loginSuccess(String friendId, String nickName, String userId,
							 String userKey, String tkuserId, String sais_id,String headPic) {
		// 登录成功，刷新页面
		Logger.i("登录成功", friendId + nickName + headPic);
		// friendId, nickName, userId, userKey and tkuserId must all be non-null, or nothing is
		// stored and the host is not notified; empty strings pass this check, and headPic is
		// stored as given even when null.
		if (friendId != null && nickName != null && userId != null
				&& userKey != null && tkuserId != null) {
			// The tourist flag is cleared before the identity fields are written, so code reading
			// them afterwards sees a logged-in state.
			SharedUtil.setTourist(mContext, false);
			// 不为空将数据保存
			SharedUtil.setFriendId(mContext, friendId);
			SharedUtil.setNickName(mContext, nickName);
			SharedUtil.setUserKey(mContext, userKey);
			SharedUtil.setUserId(mContext, userId);
			SharedUtil.setTkUserId(mContext, tkuserId);
			SharedUtil.setHeadPic(mContext, headPic);
			// The task user id is also written under "user_id" in the separate "user_info"
			// preferences file; commit() writes synchronously, so the value is on disk before the
			// notification below.
			SharedPreferences user_info = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = user_info.edit();
			edit.putString("user_id", tkuserId);
			edit.commit();
			// Notifies observers of the "sc_new_download" content URI so lists tied to it can
			// reload for the new user.
			mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_download"), null);
			NetUtil.loginHuanxin(mContext);
			// The host is told last, after every value has been stored, so it reads the new login
			// when it refreshes.
			if(callback != null)
				callback.loginSuccess();
		}
	}
	
	/**
	 * 文章付费购买
	 */
	@JavascriptInterface
	public void payArticle(String price, String articleId) {
		// Payment is handled by the host; without a callback the request from the page is dropped.
		if (callback != null)
			callback.payArticle(price, articleId);
	}

	/**
	 * 扫码领取
	 *
	 * @param mac
	 *            设备号
	 * @param code
	 *            券编号
	 */
	@JavascriptInterface
	public void getOldBook(final String mac, final String productid, final String platid, final String code, final String isPackage) {
		// Redeeming needs a login; when the check fails the given prompt goes to ToolsUtil.isLogin
		// and no request is sent.
		if (!ToolsUtil.isLogin(mContext, "您还没有登录，无法扫码领取", 0))
			return;
		String userId = SharedUtil.getFriendId(mContext);
		// Uses the friend id as AlluserID; the map is raw-typed but holds only strings.
		Map map = new HashMap<String, String>();
		map.put("AlluserID", userId);
		map.put("mac", mac);
		map.put("productID", productid);
		map.put("platID", platid);
		map.put("code", code);
		map.put("IsPackage", isPackage);
		// Token is the 32-character MD5 of the fields joined by underscores between a fixed prefix
		// and suffix, in this order; for user 7, mac A, product 3, plat 1 and code X it hashes
		// "ExchangePackage_7_A_3_1_X_scxuexi". isPackage is not part of it, and changing the order
		// or the field set changes the hash.
		String token = "ExchangePackage_" + userId + "_" + mac + "_" + productid + "_" + platid + "_" + code + "_scxuexi";
		map.put("token", MD5Util.md5To32(token));

		PostResquest.LogURL("", URL.ExchangePackage, map, "领取大礼包");

		SCApplication.mQueue.add(new PostResquest(map, 1, URL.ExchangePackage, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A leading U+FEFF byte-order mark is stripped because JSONObject would
						// reject it as the first character.
						if (response != null && response.startsWith("\ufeff")) {
							response = response.substring(1);
						}
						// An empty body ends the flow with a failure toast and closes the host
						// page.
						if (response == null || response.equals("")) {

							DialogUtil.showToast(mContext, "领取失败，请稍后重试");
							mContext.finish();
							return;
						}
						try {
							JSONObject o = new JSONObject(response);
							int result = o.getInt("result");

							// Result 1 means the package was claimed: the server's msg is shown
							// and the user is sent to the downloads screen with a refresh flag.
							if (result == 1) {
								DialogUtil.showToast(mContext, o.getString("msg"));
								Intent intent = new Intent();
								intent.setClass(mContext, DownloadActivity_V2.class);
								// Sets the shared tab index to 4 before launching, as the
								// MainActivity launches above do.
								MainActivity.tempTab = 4;
								intent.putExtra("reflesh", true);
								mContext.startActivity(intent);
								mContext.finish();
								return;
							} else if (result == -1) {
								DialogUtil.showToast(mContext, o.getString("errMsg"));
							} else if (result == 2) {
								String url = o.getString("url");
								if (url.contains(URL.BaseInterface_WX + "/page/detail/ProductDetail.html?")) {
									// A product-detail URL with "&type=9" opens as a question
									// bank, any other product type as an ebook; both take the id
									// from the "id" query parameter.
									if (url.contains("&type=9")) {
										String productid = Uri.parse(url).getQueryParameter("id");
										OpenActivityUtils.openTkDetail(mContext, productid);
									} else {
										String productid = Uri.parse(url).getQueryParameter("id");
										openEbook(productid);
									}
								} else if (url.contains(URL.BaseInterface_E + "/workshop/ShowNew.aspx?")//作品分享
										|| url.contains(URL.BaseInterface_E + "/workshop/Package.aspx?")//文辑
										|| url.contains(URL.BaseInterface_E + "/DigitalLibrary/M_bookDetail.aspx?")) {//详情
										// These three page types all carry the product id in a
										// lowercase "id" query parameter.
										String productid = Uri.parse(url).getQueryParameter("id");
										openEbook(productid);
								} else if (url.contains(URL.BaseInterface_E + "/DigitalLibrary/Course.aspx?")) {//详情
									// getQueryParameter is case-sensitive, and the course page
									// uses a capitalised "Id".
									String productid = Uri.parse(url).getQueryParameter("Id");
									openEbook(productid);
								} else if (url.contains(URL.BaseInterface_E + "/Ebook/")) {
									// Path-style URL: for ".../Ebook/12345.html?from=x", splitting
									// gives "12345.html?from=x", the query is cut at "?" to leave
									// "12345.html", and removing ".html" gives "12345".
									String[] sp = url.split("Ebook/");
									String imsi = sp[1];
									if (imsi != null) {
										if (imsi.contains("?")) {
											imsi = imsi.substring(0, imsi.indexOf("?"));
										}
									}
									String productid = imsi.replace(".html", "");
									openEbook(productid);
								} else if (url.contains(URL.BaseInterface_TK + "/DigitalLibrary/Show.aspx?")) {
									// Question-bank detail pages on the TK host also use the
									// capitalised "Id" parameter.
									String productid = Uri.parse(url).getQueryParameter("Id");
									OpenActivityUtils.openTkDetail(mContext, productid);
								} else if (url.contains(URL.BaseInterface_E + "/DigitalLibrary/M_tikuDetail.aspx?")) {
									String productid = Uri.parse(url).getQueryParameter("id");
									OpenActivityUtils.openTkDetail(mContext, productid);
								} else if (url.contains(URL.BaseInterface_E + "/DigitalLibrary/UserTalks.aspx")) {
									// The notes page opens the same native screen as
									// openAllBooknote, with the same titles.
									Intent intent = new Intent(mContext, NoteCommentErrorActivity.class);
									intent.putExtra("title", "笔记评论纠错");
									intent.putExtra("LEFT_TITLE", "我");
									mContext.startActivity(intent);
								} else if (url.contains(URL.BaseInterface_E + "/DigitalLibrary/BookTopDownloadMore.aspx") || url.contains(URL.BaseInterface_E + "/DigitalLibrary/BookList.aspx?class=2")) {
									// 热门图书下载排行
								} else {
									// Any URL not matched above opens in the in-app browser under
									// a fixed title.
									Intent mIntent = new Intent(mContext, BookWebActivity.class);
									mIntent.putExtra("title", "兑换大礼包");
									mIntent.putExtra("url", url);
									mIntent.putExtra("LEFT_TITLE", "返回");
									mContext.startActivity(mIntent);
								}
								// Every result-2 branch ends here, including the ranking pages
								// that open nothing, so the host page closes once the route is
								// chosen.
								mContext.finish();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached for any other result code (for example 0), after result -1, or
						// after a JSON error; the user sees a failure toast and the page closes.
						DialogUtil.showToast(mContext, "领取失败，请稍后重试");
						mContext.finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network failures also close the host page after the shared error
						// message.
						PostResquest.showError(mContext);
						mContext.finish();
					}
				}));

	}

	/**
	 * 领取兑换大礼包成功
	 */
	@JavascriptInterface
	public void getPackageSuccess() {
		// Same outcome as a successful result 1 in getOldBook, but with a fixed toast text; there
		// is no catch, so a failed launch goes back to the bridge thread.
		DialogUtil.showToast(mContext, "兑换成功！");
		Intent intent = new Intent();
		intent.setClass(mContext, DownloadActivity_V2.class);
		MainActivity.tempTab = 4;
		intent.putExtra("reflesh", true);
		mContext.startActivity(intent);
		mContext.finish();
	}

	/**
	 * 关闭当前页面
	 */
	@JavascriptInterface
	public void exit() {
		// Lets page script close the hosting screen directly.
		mContext.finish();
	}

	@JavascriptInterface
	public void openTikuQuestion(final String tikuId, final String chapterId, final String questionId) {
		try {
			// Looks for a stored record first under the current task user id, then under the
			// shared id "0"; the network is asked only when neither yields a question id.
			final DownloadTikuHelper dbHelper = DownloadTikuHelper.getInstance(mContext);
			OffLineTikuBean querryBean = null;

			if (!TextUtils.isEmpty(SharedUtil.getTkUserId(mContext))) {
				querryBean = dbHelper.querryBean(tikuId, SharedUtil.getTkUserId(mContext));
				// When the user's own record has an empty question id, the shared record stored
				// under "0" is tried instead.
				if (TextUtils.isEmpty(querryBean.getQuestionID())) {
					querryBean = dbHelper.querryBean(tikuId, "0");
				}
			}else{
				querryBean = dbHelper.querryBean(tikuId, "0");
			}

			// A missing record, or one without a question id, triggers a fetch of the bank details
			// by its id.
			if (querryBean == null || querryBean.getQuestionID() == null) {
				JSONObject requestObject = new JSONObject();
				requestObject.put("id", tikuId);
				// userId is sent only when a task user id is stored; otherwise the request carries
				// just the bank id.
				if (SharedUtil.getTkUserId(mContext) != null)
					requestObject.put("userId", SharedUtil.getTkUserId(mContext));

				SCApplication.mQueue.add(new RSAResquest(1, URL.GetTikuDetailsNew, requestObject, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							String json = NetUtil.JSONTokener(arg0);
							OffLineTikuBean bean = ParserJson.GetTikuDetails(mContext, json);
							// A stored user key decides ownership: the record is tagged with the
							// task user id and inserted only when neither that user nor "0"
							// already has it; without a key it is inserted under its parsed owner
							// when "0" lacks it.
							if (SharedUtil.getUserKey(mContext) != null) {
								bean.setUserID(SharedUtil.getTkUserId(mContext));// 设置当前用户的usrtkid

								if (!dbHelper.isOfflineTikuExit(bean,SharedUtil.getTkUserId(mContext)) && !dbHelper.isOfflineTikuExit(bean,"0")) {
									dbHelper.insertTiku(bean);
								}
							} else {
								if (!dbHelper.isOfflineTikuExit(bean, "0")) {
									dbHelper.insertTiku(bean);
								}
							}
							// The reader gets the question id from the parsed record, not the id
							// the page passed in.
							openTikuDownLoad(bean.getQuestionID(), chapterId, questionId);
						} catch (Exception e) {
							// Any parse or database failure in this listener reports the bank as
							// not found.
							DialogUtil.showToast(mContext, "没找到这个题库，请稍后再试");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						PostResquest.showError(mContext);

					}
				}));
			} else {
				// A local record already has its question id, so the reader opens with no request.
				openTikuDownLoad(querryBean.getQuestionID(), chapterId, questionId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void openBookChapter(final String bookId, final String chapter) {
		// A book already in the download table for this user key opens straight away with no
		// network call.
		if (DBAdapter.createDBAdapter(mContext).queryDown(bookId, SharedUtil.getUserKey(mContext))) {
			openBookDownLoad(bookId, chapter);
		} else {

			try {
				// The body for this request comes from BookUtil.getBookRequest for the given id.
				SCApplication.mQueue.add(new RSAResquest(1, URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(mContext, bookId), new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							String json = NetUtil.JSONTokener(arg0);
							BookBean book = ParserJson.bookDetailParser(json, bookId);

							// The fetched book opens only when it parsed, its run number is
							// exactly 1, and it is still absent from the download table; otherwise
							// the not-found toast is shown.
							if (book == null || book.getRun_number() != 1 || DBAdapter.createDBAdapter(mContext).queryDown(book.getId(), SharedUtil.getUserKey(mContext)))
								DialogUtil.showToast(mContext, "没找到这本书，请稍后再试");
							else {
								// Registers the book in the download table before opening it;
								// isDownload becomes 1 or 0, and a null getBook_file_back() is
								// stored as an empty string.
								DBAdapter.createDBAdapter(mContext).insertDown(book.getId(), book.getName(), book.getBook_file(), SharedUtil.getUserKey(mContext), 0, 0, book.isDownload() ? 1 : 0, book.getPic(), book.getVersion(), false, book.getPackageType(), book.getPackageCount(), book.getBook_file_back() != null ? book.getBook_file_back() : "", book.getTotal_pages(), book.getFree_pages());

								openBookDownLoad(book.getId(), chapter);
							}
						} catch (Exception e) {
							DialogUtil.showToast(mContext, "没找到这本书，请稍后再试");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						PostResquest.showError(mContext);
					}
				}));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ReadingActivity is told which kind of content to open by the string locationType: "1" here
	 * for a book chapter, "3" in openTikuDownLoad.
	 */
	private void openBookDownLoad(String bookId, String chapter) {
		Intent intent = new Intent(mContext, ReadingActivity.class);
		intent.putExtra("locationType", "1");
		intent.putExtra("bookId", bookId);
		intent.putExtra("chapter", chapter);
		mContext.startActivity(intent);
	}

	/**
	 * The question-bank id, chapter and question from the page go unchanged into the reader's
	 * extras.
	 */
	private void openTikuDownLoad(String tikuId, String chapterId, String questionId) {
		Intent intent = new Intent(mContext, ReadingActivity.class);
		intent.putExtra("locationType", "3");
		intent.putExtra("tikuId", tikuId);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra("questionId", questionId);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void initUrl(String weburl) {
		// Forwards the URL to the host; without a callback the call has no effect.
		if (callback != null)
			callback.initUrl(weburl);
	}

	@JavascriptInterface
	public void gotoUrl(String url) {
		// Any URL the script passes opens in the in-app browser with an empty title; nothing is
		// checked and no exception is caught.
		Intent intent = new Intent(mContext, BookWebActivity.class);
		intent.putExtra("title", "");
		intent.putExtra("url", url);
		intent.putExtra("LEFT_TITLE", "返回");
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void createNewBook() {
		// Calls from script arrive on a WebView background thread, so the creation flow is posted
		// to the UI thread; the current time in milliseconds is passed to ToolsUtil along with it.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				ToolsUtil.creatNewBook(mContext, null, System.currentTimeMillis());
			}
		});
	}

	@JavascriptInterface
	public void createNewArticle() {
		// Posted to the UI thread for the same reason as createNewBook, with the current time in
		// milliseconds.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				ToolsUtil.creatNewArticle(mContext, null, System.currentTimeMillis());
			}
		});
	}
	
	@JavascriptInterface
	public void createNewImport() {
		// Same UI-thread hand-off and timestamp as the other create methods.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				ToolsUtil.creatNewImport(mContext, null, System.currentTimeMillis());
			}
		});
	}
	
	@JavascriptInterface
	public void createNewVideo() {
		// This variant passes no null second argument, unlike the book, article, import and live
		// calls.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				ToolsUtil.creatNewVideo(mContext, System.currentTimeMillis());
			}
		});
	}
	
	@JavascriptInterface
	public void createNewLive() {
		// Same UI-thread hand-off as the other create methods.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				ToolsUtil.creatNewLive(mContext, null, System.currentTimeMillis());
			}
		});
	}

	@JavascriptInterface
	public void callTel(final String tel) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The string is parsed as given and no scheme is added, so the page is
					// expected to send a full URI such as "tel:5551234"; ACTION_DIAL only fills in
					// the dialer and places no call.
					Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse(tel));
					// FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task, separate from this
					// app's back stack.
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					phoneIntent.putExtra("LEFT_TITLE", "");
					mContext.startActivity(phoneIntent);
				} catch (Exception e) {
				}
			}
		});
	}

	@JavascriptInterface
	public void webShare(String title, String desc, String pic, String url) {
		// Share is handled by the host when a callback exists; otherwise nothing happens.
		if (callback != null)
			callback.webShare(title, desc, pic, url);
	}

	@JavascriptInterface
	public void webShareNow(String title, String desc, String pic, String url) {
		try {
			// The share is skipped when ToolsUtil.avoidDuplicate returns true for the focused view
			// with a 500 window; getCurrentFocus() may be null, and that value is passed on as it
			// is.
			if (ToolsUtil.avoidDuplicate(mContext.getCurrentFocus(), 500))
				return;
			ModeBean ShareBean = new ModeBean();
			ShareBean.setModeTitle(title);
			ShareBean.setModeDesc(desc);
			ShareBean.setModeUrl(url);
			ShareBean.setModePic(pic);
			Intent intent = new Intent();
			intent.setClass(mContext, BottomShareActivity.class);
			intent.putExtra("LEFT_TITLE", "返回");
			intent.putExtra("fromWeb", true);
			intent.putExtra("shareBean", ShareBean);
			mContext.startActivity(intent);
			// Passing 0 for both animations turns off the transition, so the bottom share screen
			// shows without the default slide.
			mContext.overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void webShareBill(String title, String desc, String pic, String url, String bill, String fenXiaoInch) {
		// Forwards every share and bill field unchanged; without a callback it does nothing.
		if (callback != null)
			callback.webShareBill(title, desc, pic, url, bill, fenXiaoInch);
	}

	@JavascriptInterface
	public void webShareBillNow(String title, String desc, String pic, String url, String bill, String fenXiaoInch) {
		try {
			ModeBean ShareBean = new ModeBean();
			ShareBean.setModeTitle(title);
			ShareBean.setModeDesc(desc);
			ShareBean.setModeUrl(url);
			ShareBean.setModePic(pic);
			double totalPrice = 0.00;
			// An empty fenXiaoInch leaves the price at 0.0; "12.5" becomes 12.5, and a non-numeric
			// value throws NumberFormatException, so the catch stops any screen from opening.
			if (!TextUtils.isEmpty(fenXiaoInch)) {
				totalPrice = Double.parseDouble(fenXiaoInch);
			}
			Intent intent = new Intent();
			// An empty bill opens the plain share sheet; otherwise the distribution share screen
			// gets the bill and the parsed price as extras.
			if (TextUtils.isEmpty(bill)) {
				intent.setClass(mContext, BottomShareActivity.class);
			} else {
				intent.setClass(mContext, FenxiaoShareWebActivity.class);
				intent.putExtra("bill", bill);
				intent.putExtra("fenXiaoInch", totalPrice);
			}
			intent.putExtra("LEFT_TITLE", "返回");
			intent.putExtra("shareBean", ShareBean);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void toNativePay(final String payInfo) {
	}

	@JavascriptInterface
	public void openShopCallback(final String flag) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					"1".equals(flag);
				} catch (Exception e) {
				}
			}
		});
	}

	@JavascriptInterface
	public void openCouponCenter() {
		// Opens the coupon centre through the shared helper, passing -1 as its third argument.
		OpenActivityUtils.openActivity(mContext, CouponCenterActivity.class, -1);
	}

	@JavascriptInterface
	public void openDecorWebActivity(final String weburl) {
		Intent intent = new Intent(mContext, DecorWebActivity.class);
		intent.putExtra("url", weburl);
		intent.putExtra("LEFT_TITLE", "返回");
		// Started for result with REQUEST_CODE_SHOP_DECOR so the host can react when the decor
		// page returns.
		mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_SHOP_DECOR);
	}

	private void openEbook(String productid) {
		OpenActivityUtils.openEbookDetail(mContext, productid);
	}

	@JavascriptInterface
	public void openDetailFromShidu(final String id) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				// Posted to the UI thread; the page id goes to openEbookDetail with an empty name
				// and the fixed flags shown.
				OpenActivityUtils.openEbookDetail(mContext, id, "", true, -1, false);
			}
		});
	}

	@JavascriptInterface
	public void signStart() {
		Intent intent = new Intent(mContext, SignActivity.class);
		intent.putExtra("LEFT_TITLE", "返回");
		intent.putExtra("isFromWeb", true);
		// Request code 23 is a literal, so the host's onActivityResult must match that number to
		// handle the sign result.
		mContext.startActivityForResult(intent, 23);
	}

	@JavascriptInterface
	public void openCertification() {
		// Stops when ToolsUtil.checkTourist returns true for a tourist, passing it the prompt to
		// show.
		if (ToolsUtil.checkTourist(mContext, "游客请先登录！"))
			return;
		Intent intent = new Intent(mContext, CertificationActivity.class);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void openMessage() {
	}

	@JavascriptInterface
	public void bookOrderPayed(final String goodNo, final String userId) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("goodNo", goodNo);
			// Fetches the electronic items of a paid order and merges them into a per-user JSON
			// array stored under "<userId>_bookOrderPayed"; no error listener is given, so network
			// failures are silent.
			SCApplication.mQueue.add(new PostResquest(params, 1, URL.BaseInterface_App + "/DaYin/DaYinOrderQuery.ashx?method=GetOnlyElectron", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						String json = NetUtil.JSONTokener(response);
						JSONObject o = new JSONObject(json);
						// A response without "list", or with an empty list, leaves the stored
						// array untouched.
						if (o.has("list")) {
							JSONArray array = o.getJSONArray("list");
							if (array != null && array.length() > 0) {
								JSONArray localArray = new JSONArray();
								String local_json = SharedUtil.getLocalJson(mContext, userId + "_bookOrderPayed");
								if (!TextUtils.isEmpty(local_json)) {
									try {
										// Stored JSON that fails to parse is dropped, and the
										// merge starts from an empty array.
										localArray = new JSONArray(local_json);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array.getJSONObject(i);
									// Each item is stamped with the current time before the
									// duplicate check, so a replaced entry always carries the
									// latest fetch time.
									jsonObject.put("time", System.currentTimeMillis());
									int checkDuplicates = SharedUtil.checkDuplicates(jsonObject, localArray);
									// A negative result from SharedUtil.checkDuplicates appends
									// the item; any other value is used as an index, so a return
									// of 2 overwrites the entry at position 2 with the new one.
									if (checkDuplicates < 0)
										localArray.put(jsonObject);
									else
										localArray.put(checkDuplicates, jsonObject);
								}

								// The whole merged array is written back, replacing the previous
								// stored string.
								SharedUtil.setLocalJson(mContext, userId + "_bookOrderPayed", localArray.toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void longPressImg(final String imgurl) {
		Logger.e("长按网页里的图片", imgurl);
		// Long-press handling belongs to the host, which gets only the image URL.
		if (callback != null)
			callback.longPressImg(imgurl);
	}
	
	@JavascriptInterface
	public void onPressImg(final String imgUrl) {
		try {
			// The preview opens only while ToolsUtil.isForeground reports the host in front, so
			// taps reaching a background page do nothing.
			if (!ToolsUtil.isForeground(mContext)) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(mContext, ImagePreviewActivity.class);
			ArrayList<String> list = new ArrayList<String>();
			list.add(imgUrl);
			// The preview receives a one-item list and starts at index 0, so exactly the tapped
			// image is shown.
			intent.putExtra("list", list);
			intent.putExtra("position", 0);
			// Started for result with REQUEST_CODE_PREVIEWIMAGE; the fade animations replace the
			// default transition.
			mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_PREVIEWIMAGE);
			mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void VIPpay() {
		// Always requests the "year" period; VIPpay_v2 below passes the page's own period string
		// instead.
		OpenActivityUtils.VIPpay(mContext, "year", 0);
	}

	@JavascriptInterface
	public void VIPpay_v2(String spendTime) {
		// spendTime goes to OpenActivityUtils.VIPpay unchanged, with the same trailing 0 as
		// VIPpay.
		OpenActivityUtils.VIPpay(mContext, spendTime, 0);
	}

	@JavascriptInterface
	public void openFriendDetail(String userID) {
	}

	@JavascriptInterface
	public void openGroupChat(String groupId, String groupName, String groupPic) {
	}

	@JavascriptInterface
	public void openNearBy() {
	}

	@JavascriptInterface
	public void openShake() {
	}

	@JavascriptInterface
	public void Alipay(String orderNo) {
		Intent intent = new Intent();
		intent.setClass(mContext, PaperBookPayActivity.class);
		// The page's value travels under the "pay_url" key here, while Wxpay sends it as
		// "orderNo", so PaperBookPayActivity sees a different key depending on the entry point.
		intent.putExtra("pay_url", orderNo);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void Wxpay(String orderNo, String payTotal, String payTitle) {
		Intent intent = new Intent();
		intent.setClass(mContext, PaperBookPayActivity.class);
		// Only the order number is passed to the payment screen.
		intent.putExtra("orderNo", orderNo);
		mContext.startActivity(intent);
	}
}
