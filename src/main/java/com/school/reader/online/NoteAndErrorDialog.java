/*
 * Shows a full-screen dialog for writing an error report on a selected passage, or for adding or
 * editing a note on it, alongside the selected text, chapter name, highlight color and an optional
 * screenshot. Every submit path runs through sureNoteOrError. It checks the input and shows the
 * progress dialog. An add becomes an edit when the stored copy already has a server id. If a
 * screenshot exists but has not been uploaded, control passes to uploadCapture, which saves and
 * uploads it, stores the URLs in imageList and calls sureNoteOrError again. The request then goes
 * through the shared Volley queue, and outcomes are reported to the SelectionCallback; type,
 * imageList and isShare carry state between these calls.
 */
package com.school.reader.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.school.utils.BitmapUtils;
import com.school.utils.StorageUtil;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.HeadBean;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dialog serves all three modes; the type passed to the constructor picks the visible buttons
 * and texts and the request that is sent.
 */
class NoteAndErrorDialog extends Dialog {
	/**
	 * Mode values compared against type in onCreate and sureNoteOrError.
	 */
	static final int TYPE_ERROR = 0;
	static final int TYPE_NOTE_ADD = 1;
	static final int TYPE_NOTE_MODI = 2;
	private Activity mContext;
	private EditText error_edt;
	private String book_id;
	private String page;
	private String chapName;
	/**
	 * Can change after construction: an add turns into an edit when a synced copy is found, and an
	 * edit turns back into an add when the server reports the note gone.
	 */
	private int type;
	private SelectionWindow.SelectionCallback callback;
	private SelectionEntity entity;
	private String eBookPageUrl;
	/**
	 * Null until the screenshot upload succeeds, then "imageUrl,smallUrl"; a non-null value is
	 * what keeps sureNoteOrError from starting another upload.
	 */
	private String imageList;
	/**
	 * Set by whichever note button was pressed; it only triggers shareNote after a successful note
	 * response, and on network errors it picks the toast text.
	 */
	private boolean isShare;
	/**
	 * One progress dialog spans both the screenshot upload and the following request, so each exit
	 * path dismisses it.
	 */
	private MyProgressDialog pd;

	/**
	 * May be null; then no preview is shown and no upload is attempted.
	 */
	private final Bitmap capture;
	private ImageView iv_capture;


	NoteAndErrorDialog(Activity mContext, Bitmap capture, SelectionEntity entity, int type,
					   String book_id, String chapName, String page, String eBookPageUrl, SelectionWindow.SelectionCallback callback) {
		super(mContext, R.style.alertdialog);
		this.entity = entity;
		// A colorType of zero or less is forced to 1 on the caller's entity, so the color switch
		// matches and eBookNoteColorNo is sent as 0 rather than a negative number.
		if(entity.colorType<=0) {
			entity.colorType = 1;
		}
		this.mContext = mContext;
		this.type = type;
		this.chapName = chapName;
		this.book_id = book_id;
		this.page = page;
		this.eBookPageUrl = eBookPageUrl;
		this.callback = callback;
		this.capture = capture;
		pd = new MyProgressDialog(mContext);
		pd.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.errordialog_xhtml);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		findViewById(R.id.error_btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.hideSoftKeyboard(mContext, error_edt);
				dismiss();
			}
		});
		iv_capture = (ImageView) findViewById(R.id.iv_capture);
		// The preview and its enlarge marker become visible only when a screenshot was passed in.
		if (capture != null) {
			findViewById(R.id.iv_big).setVisibility(View.VISIBLE);
			iv_capture.setVisibility(View.VISIBLE);
			iv_capture.setImageBitmap(capture);
		}
		iv_capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The view tag caches the saved file URL, so repeated taps and uploadCapture reuse
                // one file instead of writing a new timestamped copy each time.
                if (v.getTag() == null) {
                    File dir = new File(StorageUtil.getBookDirectory(mContext), book_id + "/images");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, "capture" + System.currentTimeMillis() + ".jpg");
                    BitmapUtils.saveBitmap(capture, file.getAbsolutePath());
					v.setTag("file://" + file.getAbsolutePath());
				}
                String url = (String) v.getTag();
                List<String> list = new ArrayList<String>();
                list.add(url);
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                // The cast selects the Serializable overload of putExtra, so the preview receives
                // the list as one extra.
                intent.putExtra("list", (Serializable) list);
                intent.putExtra("position", 0);
                intent.putExtra("LEFT_TITLE", "");
                mContext.startActivity(intent);
                mContext.overridePendingTransition(R.anim.half_fade_in, R.anim.half_fade_out);
				
			}
		});
		TextView tv_titlename=((TextView) findViewById(R.id.note_title));
		View note_btn_sure=findViewById(R.id.note_btn_sure);
		View note_btn_share=findViewById(R.id.note_btn_share);
		error_edt = (EditText) findViewById(R.id.error_edt);
		Button error_btn_sure = (Button) findViewById(R.id.error_btn_sure);
		error_btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sureNoteOrError();
			}
		});
		note_btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShare = false;
				sureNoteOrError();
			}
		});
		note_btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShare = true;
				sureNoteOrError();
			}
		});
		// Error mode hides the row of note buttons and submits through error_btn_sure; both note
		// modes hide that button and use the save and share buttons instead.
		switch (type) {
			case TYPE_ERROR:
				findViewById(R.id.ll_note_btn).setVisibility(View.GONE);
				error_edt.setHint("请输入纠错内容......");
				tv_titlename.setText("添加纠错");
				error_btn_sure.setText("提交");
				break;
			case TYPE_NOTE_ADD:
				error_btn_sure.setVisibility(View.GONE);
				error_edt.setHint("请输入笔记内容......");
				error_edt.setText("");
				tv_titlename.setText("添加笔记");
				error_btn_sure.setText("保存");
				break;
			case TYPE_NOTE_MODI:
				error_btn_sure.setVisibility(View.GONE);
				tv_titlename.setText("修改笔记");
				// Edit mode pre-fills the existing note; the setSelection call below then puts the
				// cursor after it.
				if (!TextUtils.isEmpty(entity.content)) {
					error_edt.setText(entity.content);
				} else {
					error_edt.setHint("请输入笔记内容......");
				}
				error_btn_sure.setText("保存");
				break;
		}
		TextView tv_orig_chapname = (TextView) findViewById(R.id.tv_orig_chapname);
		if (!TextUtils.isEmpty(chapName)) {
			tv_orig_chapname.setText(chapName);
		}
		TextView tv_orig_content = (TextView) findViewById(R.id.tv_orig_content);
		if (!TextUtils.isEmpty(entity.text)) {
			tv_orig_content.setText(entity.text);
		}
		View v_orig_color = findViewById(R.id.v_orig_color);
		// Only values 1 to 5 have a color; any other value leaves the view's layout background
		// unchanged.
		switch (entity.colorType) {
			case 1:
				v_orig_color.setBackgroundColor(Color.parseColor("#E25656"));
				break;
			case 2:
				v_orig_color.setBackgroundColor(Color.parseColor("#FFCF3E"));
				break;
			case 3:
				v_orig_color.setBackgroundColor(Color.parseColor("#00D37C"));
				break;
			case 4:
				v_orig_color.setBackgroundColor(Color.parseColor("#3EA6FF"));
				break;
			case 5:
				v_orig_color.setBackgroundColor(Color.parseColor("#A313FF"));
				break;
		}
		// Moves the cursor to the end of any pre-filled text.
		error_edt.setSelection(error_edt.getText().toString().length());
		// The keyboard is opened 200 ms after onCreate rather than straight away.
		error_edt.postDelayed(new Runnable() {
			@Override
			public void run() {
				ToolsUtil.showSoftKeyboard(mContext, error_edt);
			}
		}, 200);
		error_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME Done key submits just as the buttons do; both branches return false, so
				// the event is not marked consumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					sureNoteOrError();
					return false;
				}
				return false;
			}
		});
	}

	@SuppressWarnings("null")
	private void sureNoteOrError() {
		// Input is trimmed, so whitespace-only text counts as empty: a toast is shown and nothing
		// is sent.
		String err = error_edt.getText().toString().trim();
		if (TextUtils.isEmpty(err)) {
			if (type == TYPE_ERROR) {
				DialogUtil.showToast(mContext, "错误反馈内容不能为空");
			} else {
				DialogUtil.showToast(mContext, "笔记内容不能为空");
			}
			return;
		}
		// 从SharedPreferences中获取用户ID
		String userid = (TextUtils.isEmpty(SharedUtil.getFriendId(mContext)) ? "10009" : SharedUtil.getFriendId(mContext));
		// The user id above falls back to a fixed default when no friend id is stored; the push
		// ids are optional and only go into error reports when non-empty.
		String pushChanleId = SharedUtil.getPushChanleId(mContext);
		String pushUserId = SharedUtil.getPushUserId(mContext);
		// When sureNoteOrError re-enters after an upload, the dialog is already showing and is not
		// shown twice; pd is replaced by the instance show returns.
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在提交，请稍后...", true, null);
		}
		// A match needs the same id and a talkId above zero; the copied talkId becomes the target
		// of the update request, and the changed type stays in force for later submits.
		if (type == TYPE_NOTE_ADD) {
			// 已同步到云端的笔记改为修改
			ArrayList<SelectionEntity> entList = SharedUtil.getBookNote(mContext, book_id);
			for (SelectionEntity ent : entList) {
				if (ent.id.equals(entity.id) && ent.talkId > 0) {
					type = TYPE_NOTE_MODI;
					entity.talkId = ent.talkId;
					break;
				}
			}
		}
		switch (type) {
			case TYPE_ERROR:
				// With a screenshot not yet uploaded, submission stops here with the progress
				// dialog still up; a successful upload re-enters this method. A failed upload
				// leaves imageList null, so the next submit tries again.
				if (capture != null && imageList == null) {
					uploadCapture();
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("memberId", userid); // 登录用户ID
				params.put("feedContent", err); // 纠错内容
				params.put("eBookId", book_id); // 电子书id
				params.put("eBookPage", page); // 电子书页码
				params.put("appName", "scebook");
				params.put("cutOut", entity.text + ""); // 截取文字
			    params.put("eBookVersionNo", SharedUtil.getCatalogVersion(mContext,book_id)+"");//电子书版本号
				params.put("eBookPageUrl", eBookPageUrl); // 电子书页面地址
				params.put("device", "安卓APP");
				if (!TextUtils.isEmpty(pushUserId)) {
					params.put("userid", pushUserId);
				}
				if (!TextUtils.isEmpty(pushChanleId)) {
					params.put("channelid", pushChanleId);
				}
				if (!TextUtils.isEmpty(imageList)) {
					params.put("images", imageList);
				}
				PostResquest.LogURL("接口", URL.SaveEBookFeedBack, params, "提交纠错");
				SCApplication.mQueue.add(new PostResquest(params, 1, URL.SaveEBookFeedBack,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								pd.dismiss();
								response = NetUtil.JSONTokener(response);
								Logger.e("", response);
								try {
									String result = ParserJson.problemFeedBack(response);
									// Success requires the parser to return exactly that
									// confirmation text; otherwise that text, or a generic failure
									// message, is shown and the dialog stays open for a retry.
									if (result != null && result.equals("反馈提交成功！")) {
										DialogUtil.showToast(mContext, "提交成功，非常感谢您的反馈，我们会尽快进行纠正！");
										dismiss();
									} else {
										DialogUtil.showToast(mContext, TextUtils.isEmpty(result) ? "提交反馈失败" : result);
									}
								} catch (Exception e) {
									e.printStackTrace();
									DialogUtil.showToast(mContext, "提交反馈失败");
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the report is not saved anywhere, and the dialog
						// stays open with the typed text.
						PostResquest.showError(mContext);
						pd.dismiss();
					}
				}));
				break;
			case TYPE_NOTE_ADD:
				if (capture != null && imageList == null) {
					uploadCapture();
					return;
				}
				// The entity takes the new text before the request, so every callback below
				// receives it whatever the server answers.
				entity.content = err;
				final Map<String, String> param = new HashMap<String, String>();
				param.put("userID", userid); // 登录用户id
				param.put("eBookID", book_id); // 电子书id
				param.put("page", page); // 电子书页数
				param.put("cutOut", entity.text + ""); // 截取文字
				param.put("content", err); // 笔记内容
				ArrayList<NameValuePair> pamrams= ToolsUtil.getPublicParams(mContext);
				String models=pamrams.get(6).getValue();//获取登录设备型号
				param.put("device",models); //登录设备型号
				param.put("pushToken", "");//手机的push推送唯一标识
				param.put("eBookGuid", "");
				param.put("eBookExt", "");
				if (!TextUtils.isEmpty(imageList)) {
					param.put("images", imageList);
				}
			    param.put("eBookVersionNo", SharedUtil.getCatalogVersion(mContext,book_id) + "");//电子书版本号
				param.put("eBookPageUrl", eBookPageUrl); // 电子书页面地址


				// The local color is 1-based and the server value 0-based; for example, colorType
				// 3 is sent as "2".
				param.put("eBookNoteColorNo", (entity.colorType-1) + ""); //标注颜色序号
				param.put("chapterStartPos", entity.startChap + ""); //章起始位置
				param.put("chapterEndPos", entity.endChap + "");   //章结束位置
				param.put("paragraphStartPos", entity.startP + ""); //段起始位置
				param.put("paragraphEndPos", entity.endP + ""); //段结束位置
				param.put("wordStartPos", entity.start + ""); //字起始位置
				param.put("wordEndPos", entity.end + "");   //字结束位置
				PostResquest.LogURL("接口", URL.AddNotes, param, "提交笔记");
				SCApplication.mQueue.add(new PostResquest(param, 1, URL.AddNotes, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
                        response = NetUtil.JSONTokener(response);
						Logger.e("", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("result");
							// Only result 1 stores the server talkID, which lets a later edit of
							// this note take the update path; sharing happens only in this case.
							if (code == 1) {
								entity.talkId = obj.getJSONObject("talk").getInt("talkID");
								if (isShare)
									callback.shareNote(entity);
							} else {
								if (!TextUtils.isEmpty(imageList)) {
								}
							}
							// onAddNote runs for every response, including other result codes and
							// unparsable JSON, so the note is always kept locally.
							callback.onAddNote(entity);
							DialogUtil.showToast(mContext, "笔记添加成功!");
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onAddNote(entity);
							DialogUtil.showToast(mContext, "笔记保存成功!");
						}
						pd.dismiss();
						dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						// A network error still saves the note locally; only the toast depends on
						// whether sharing was requested.
						callback.onAddNote(entity);
						if (isShare) {
							DialogUtil.showToast(mContext, "分享地址未生成!");
						} else {
							DialogUtil.showToast(mContext, "笔记保存成功!");
						}
						dismiss();
					}
				}));
				break;
			case TYPE_NOTE_MODI:
				if (capture != null && imageList == null) {
					uploadCapture();
					return;
				}
				entity.content = err;
				final Map<String, String> update = new HashMap<String, String>();
				update.put("userID", userid);
				update.put("talkID", entity.talkId + "");
				update.put("cutOut", entity.text + ""); // 截取文字
				update.put("content", err);
				update.put("chapterStartPos", entity.startChap + ""); //章起始位置
				update.put("chapterEndPos", entity.endChap + "");   //章结束位置
				update.put("paragraphStartPos", entity.startP + ""); //段起始位置
				update.put("paragraphEndPos", entity.endP + ""); //段结束位置
				update.put("wordStartPos", entity.start + ""); //字起始位置
				update.put("wordEndPos", entity.end + "");   //字结束位置
				if (!TextUtils.isEmpty(imageList)) {
					update.put("images", imageList);
				}
				// The token is an MD5 of the user id and talkId joined with fixed text before and
				// after, so it changes with every note and user.
				update.put("token", MD5Util.md5To32("UpdateEbookNote2_" + userid + "_" + entity.talkId + "_TOKEN_SALT"));
				update.put("eBookNoteColorNo", (entity.colorType-1) + ""); //标注颜色序号
				PostResquest.LogURL("接口", URL.UpdateEbookNote2, update, "修改笔记");
				SCApplication.mQueue.add(new PostResquest(update, 1, URL.UpdateEbookNote2,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								response = NetUtil.JSONTokener(response);
								Logger.e("", response);
								try {
									JSONObject json = new JSONObject(response);
									int code = json.getInt("result");
									if (code == 1) {
										entity.talkId = json.getJSONObject("talk")
												.getInt("talkID");
										if (isShare)
											callback.shareNote(entity);
									} else if (code == -1) {
										String errmsg = json.getString("errMsg");
										if (!TextUtils.isEmpty(errmsg)
												&& errmsg.contains("笔记已经不存在了")) {
											DialogUtil.showToast(mContext, "云记录已被删除，请重新添加笔记！");
											pd.dismiss();
											type = TYPE_NOTE_ADD;
											entity.talkId = 0;
											callback.onUpdateNote(entity);
											TextView tv_titlename=((TextView) findViewById(R.id.note_title));
											tv_titlename.setText("添加笔记");
											return;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Reached for result 1, for any other code not handled above, and
								// when the JSON cannot be parsed.
								callback.onUpdateNote(entity);
								DialogUtil.showToast(mContext, "笔记修改成功!");
								pd.dismiss();
								dismiss();
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error still passes the edited entity to the callback and
						// closes the dialog.
						callback.onUpdateNote(entity);
						if (isShare) {
							DialogUtil.showToast(mContext, "分享地址未生成!");
						} else {
							DialogUtil.showToast(mContext, "笔记保存成功!");
						}
						pd.dismiss();
						dismiss();
					}
				}));
				break;
		}
	}

	private void uploadCapture() {
		// Uses the same tag caching as the preview click, so a file already saved for the preview
		// is uploaded as is.
		if (iv_capture.getTag() == null) {
			File dir = new File(StorageUtil.getBookDirectory(mContext), book_id + "/images");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, "capture" + System.currentTimeMillis() + ".jpg");
			BitmapUtils.saveBitmap(capture, file.getAbsolutePath());
			iv_capture.setTag("file://" + file.getAbsolutePath());
		}
		String url = (String) iv_capture.getTag();
		url = url.replace("file://", "");
		ToolsUtil.uploadPic(mContext, null, null, url, new ToolsUtil.UploadListener() {
			@Override
			public void onSuccess(HeadBean bean) {
				// The large and small URLs are joined with a comma; re-running sureNoteOrError now
				// skips the upload because imageList is set, and it uses the current type, which
				// may already have changed to an edit.
				imageList = bean.getImageUrl() + "," + bean.getSmallUrl();
				sureNoteOrError();
			}

			@Override
			public void onError() {
				// On failure the progress dialog is hidden and imageList stays null, so the dialog
				// remains open and a new submit uploads again.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				PostResquest.showError(mContext);
			}
		});

	}
}
