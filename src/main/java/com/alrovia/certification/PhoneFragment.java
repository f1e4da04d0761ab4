/*
 * A step screen in a certification flow that collects a phone number, a verification code and,
 * when the unit type is chosen, a company name, registration number and two uploaded images. Every
 * input writes its value into the FragmentCallback through setParam, and the view is refilled from
 * getParam when rebuilt, so the callback holds the state shared with the other steps. Tapping
 * tv_get posts a code request through the Volley queue and, on success, starts a 120-second
 * countdown driven by tv_get's message queue. Image capture is launched on the host activity with
 * a request code; the host is then expected to call startUpload and later setUpResult with that
 * same code. forbidEdit locks the inputs afterwards.
 */
package com.alrovia.certification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.hudong.SingleCameraActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PhoneFragment extends Fragment {
	private Activity mContext;

	private EditText ed_new_phone;
	private EditText ed_new_code;
	private TextView tv_get;

	private RadioGroup rg_type;
	private View ll_unit_info;
	private EditText ed_company_name;
	private Button btn_photo_license;
	private TextView tv_up_result_license;
	private EditText ed_company_code;
	private View tv_down_mould;
	private Button btn_photo;
	private TextView tv_up_result;
	private View btn_next;

	private MyProgressDialog pd;
	private FragmentCallback callback;
	/**
	 * The three status drawables are created in onActivityCreated, so startUpload and setUpResult
	 * must not run before that callback.
	 */
	private Drawable loading;// 上传中图片
	private Drawable fail;// 上传失败图片
	private Drawable success;// 上传成功图片

	/**
	 * Both URLs are null while an upload is running and empty or null after a failure; the preview
	 * click handlers return early in those cases.
	 */
	private String tempUrl;// 授权协议上传后的图片URL
	private String tempUrlLicense;

	/**
	 * Seconds left before another code may be requested; 0 means no countdown is running and the
	 * button accepts taps.
	 */
	int timeCount;// 计时的时间

	public PhoneFragment() {
	}

	/**
	 * The no-argument constructor leaves callback null; each use of callback below checks for null
	 * first, so the screen still works, but nothing is stored.
	 */
	@SuppressLint("ValidFragment")
	public PhoneFragment(FragmentCallback callback, MyProgressDialog pd) {
		this.callback = callback;
		this.pd = pd;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();

		// Bounds are set by hand because setCompoundDrawables draws a drawable at its current
		// bounds; without them the icons would not appear. Each icon is 20dp square, converted to
		// pixels for the device.
		loading = mContext.getResources().getDrawable(R.drawable.anim_view_loading);
		loading.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
				DensityUtil.dip2px(mContext, 20));

		fail = mContext.getResources().getDrawable(R.drawable.ic_upload_false);
		fail.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
				DensityUtil.dip2px(mContext, 20));

		success = mContext.getResources().getDrawable(R.drawable.item_choose_y);
		success.setBounds(0, 0, DensityUtil.dip2px(mContext, 20),
				DensityUtil.dip2px(mContext, 20));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final @Nullable ViewGroup container,
			final @Nullable Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.certification_phone_layout, container,
				false);
		try {

			// 空执行，阻止点击事件下穿
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			// 触发获取验证码
			tv_get = (TextView) view.findViewById(R.id.tv_get);
			tv_get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores taps while the countdown runs, so a second request cannot be sent
					// within the 120 seconds.
					if (timeCount > 0) {
						return;
					}

					// The unit checks read the callback's params, not tempUrl or tempUrlLicense,
					// so the "license" and "agree" params must be filled before a unit user can
					// request a code. With a null callback, type is null and every check is
					// skipped.
					String type = callback != null ? callback.getParam("type") : null;
					if ("1".equals(type)) {// 企事业单位，判断前面的选项是否已完成
						if (TextUtils.isEmpty(callback.getParam("company_name"))) {
							DialogUtil.showToast(mContext, "企事业单位，请先填写单位名称");
							return;
						}

						if (TextUtils.isEmpty(callback.getParam("license"))) {
							DialogUtil.showToast(mContext, "企事业单位，请先上传营业执照");
							return;
						}

						if (TextUtils.isEmpty(callback.getParam("company_code"))) {
							DialogUtil.showToast(mContext, "企事业单位，请先填写营业执照注册号");
							return;
						}

						if (TextUtils.isEmpty(callback.getParam("agree"))) {
							DialogUtil.showToast(mContext, "企事业单位，请先上传授权协议");
							return;
						}
					}

					if (pd == null || !pd.isShowing()) {
						pd = pd.show(mContext, "正在获取验证码...", true, null);
					}

					// 向服务器发送信息
					Map<String, String> params = new HashMap<>();
					params.put("method", "getCerValidateCode");
					params.put("UserId",
							SharedUtil.getFriendId(mContext));
					// The token is the uppercase 32-character MD5 of the method name, the user id
					// and a fixed suffix, joined by underscores, which the server can recompute to
					// match the request.
					params.put("token", MD5Util.md5To32(
							"getCerValidateCode" + "_" + SharedUtil.getFriendId(mContext)
									+ "_" + "TOKEN_SALT_PLACEHOLDER").toUpperCase());

					SCApplication.mQueue.add(new PostResquest(params,
							Method.POST, URL.AuthorCertification,
							new Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}

										String calcresponse = NetUtil
												.JSONTokener(response);

										JSONObject jObj = new JSONObject(calcresponse);
										// Only result 1 starts the countdown, but errMsg is shown
										// whenever present, so a success response can also carry a
										// message. Parse failures are only printed after the
										// dialog is already dismissed.
										if (jObj.has("result")
												&& jObj.getInt("result") == 1) {// 成功获取验证码
											// The runnable decrements before drawing, so the first
											// label shows 119s and the last update, 120 seconds
											// later, shows the retry text.
											timeCount = 120;
											tv_get.post(actionCountDown);
										}
										if (jObj.has("errMsg")) {
											DialogUtil.showToast(mContext, jObj.getString("errMsg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
									// Network failures dismiss the dialog and leave timeCount at
									// 0, so the user can tap again straight away.
									PostResquest.showError(mContext);
								}
							}));
				}
			});

			ed_new_phone = (EditText) view.findViewById(R.id.ed_new_phone);
			ed_new_phone.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Runs for programmatic setText too, so the prefill near the end of
					// onCreateView also writes "phone" back into the callback.
					String phoneStr = ed_new_phone.getText().toString();
					if (callback != null)
						callback.setParam("phone", phoneStr);
				}
			});

			ed_new_code = (EditText) view.findViewById(R.id.ed_new_code);
			ed_new_code.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String codeStr = ed_new_code.getText().toString();
					if (callback != null)
						callback.setParam("code", codeStr);
				}
			});

			rg_type = (RadioGroup) view.findViewById(R.id.rg_type);
			rg_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Any checked id other than the personal button counts as unit type "1" and
					// shows the company section.
					if (checkedId == R.id.rb_personal) {
						if (callback != null)
							callback.setParam("type", "0");
						ll_unit_info.setVisibility(View.GONE);
					} else {
						if (callback != null)
							callback.setParam("type", "1");
						ll_unit_info.setVisibility(View.VISIBLE);

						// The agreement state comes from the callback's "agree" param, so after
						// the view is rebuilt the result row is shown only if that param is set;
						// its icon and text are not restored here.
						String agree = callback != null ? callback.getParam("agree") : null;
						tv_up_result.setVisibility(
								TextUtils.isEmpty(agree) ? View.GONE : View.VISIBLE);
						btn_photo.setText(TextUtils.isEmpty(agree) ? "拍照或从手机相册上传"
								: "重新拍照或从手机相册上传");
					}
				}
			});

			// 企事业信息
			ll_unit_info = view.findViewById(R.id.ll_unit_info);

			ed_company_name = (EditText) view.findViewById(R.id.ed_company_name);
			ed_company_name.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String companyNameStr = ed_company_name.getText().toString();
					if (callback != null)
						callback.setParam("company_name", companyNameStr);
				}
			});

			btn_photo_license = (Button) view.findViewById(R.id.btn_photo_license);
			btn_photo_license.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开单独Activity的拍照组件
					Intent intent = new Intent(mContext, SingleCameraActivity.class);
					intent.putExtra("aspect", false);
					intent.putExtra("crop", false);
					intent.putExtra("LEFT_TITLE", "返回");
					// The result goes to the activity, not this fragment; the request code is what
					// later tells startUpload and setUpResult which of the two rows to update.
					mContext.startActivityForResult(intent, Request_Result_Code.FILECHOOSER_LICENSE);
				}
			});

			tv_up_result_license = (TextView) view
					.findViewById(R.id.tv_up_result_license);
			tv_up_result_license.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty URL means nothing was uploaded yet or the upload failed, so there
					// is nothing to preview.
					if (TextUtils.isEmpty(tempUrlLicense)) {
						return;
					}
					ArrayList<String> urlList = new ArrayList<String>();
					urlList.add(tempUrlLicense);

					Intent intent = new Intent(mContext, ImagePreviewActivity.class);
					intent.putExtra("list", urlList);
					intent.putExtra("position", 0);
					intent.putExtra("LEFT_TITLE", "");
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.half_fade_in,
							R.anim.half_fade_out);
				}
			});

			ed_company_code = (EditText) view.findViewById(R.id.ed_company_code);
			ed_company_code.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String companyCodeStr = ed_company_code.getText().toString();
					if (callback != null)
						callback.setParam("company_code", companyCodeStr);
				}
			});

			// 点击下载授权协议样板
			tv_down_mould = view.findViewById(R.id.tv_down_mould);
			tv_down_mould.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the agreement template PDF under the base address in an external
					// browser.
					ToolsUtil.openBrowser(mContext, URL.BaseInterface_XueXi
							+ "/files/qishiyedanweizuopinshouquanxieyi.pdf");
				}
			});

			// 上传授权协议
			btn_photo = (Button) view.findViewById(R.id.btn_photo);
			btn_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开单独Activity的拍照组件
					Intent intent = new Intent(mContext, SingleCameraActivity.class);
					intent.putExtra("aspect", false);
					intent.putExtra("crop", false);
					intent.putExtra("LEFT_TITLE", "返回");
					// Any request code other than FILECHOOSER_LICENSE is treated as the agreement
					// upload by startUpload and setUpResult.
					mContext.startActivityForResult(intent, Request_Result_Code.FILECHOOSER_RESULTCODE);
				}
			});

			// 上传结果
			tv_up_result = (TextView) view.findViewById(R.id.tv_up_result);
			tv_up_result.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(tempUrl)) {
						return;
					}
					ArrayList<String> urlList = new ArrayList<String>();
					urlList.add(tempUrl);

					Intent intent = new Intent(mContext, ImagePreviewActivity.class);
					intent.putExtra("list", urlList);
					intent.putExtra("position", 0);
					intent.putExtra("LEFT_TITLE", "");
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.half_fade_in,
							R.anim.half_fade_out);
				}
			});

			// 下一步
			btn_next = view.findViewById(R.id.btn_next);
			btn_next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moving on to the next step, and any validation for it, is left to the
					// callback.
					if (callback != null)
						callback.phoneToNext();
				}
			});

			// 对输入区域和选项赋值
			String phone = callback != null ? callback.getParam("phone") : null;
			if (!TextUtils.isEmpty(phone)) {
				ed_new_phone.setText(phone);
			} else {
				ed_new_phone.setText(SharedUtil.getUserName(mContext));
			}

			String code = callback != null ? callback.getParam("code") : null;
			if (!TextUtils.isEmpty(code)) {
				ed_new_code.setText(code);
			}

			String type = callback != null ? callback.getParam("type") : null;
			// check fires the listener above, which sets type "1" again and shows the company
			// section, so the restored view matches the saved type.
			if ("1".equals(type)) {
				rg_type.check(R.id.rb_unit);
			}

			// 检查输入状态
			if (callback != null)
				callback.checkEdit(CertificationActivity.STATE_PHONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	// 倒计时
	private Runnable actionCountDown = new Runnable() {
		@Override
		public void run() {
			timeCount -= 1;
			if (timeCount < 0) {
				timeCount = 0;
			}

			if (timeCount > 0) {
				tv_get.setText(timeCount + "s后重新获取");
				tv_get.postDelayed(actionCountDown, 1000);
			} else {
				tv_get.setText("重新获取");
			}
		}
	};

	// requestCode为要上传的类型
	public void setUpResult(int requestCode, final String imageUrl) {
		// UI changes are sent to the UI thread, so this may be called from an upload callback on
		// another thread. An empty or null imageUrl shows the failure state and leaves the stored
		// URL empty.
		if (requestCode == Request_Result_Code.FILECHOOSER_LICENSE) {// 营业执照
			tempUrlLicense = imageUrl;
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_up_result_license.setVisibility(View.VISIBLE);
					btn_photo_license.setText("重新拍照或从手机相册上传");
					if (TextUtils.isEmpty(imageUrl)) {
						tv_up_result_license.setCompoundDrawables(fail, null, null,
								null);
						tv_up_result_license.setText("上传失败，请重试");
						tv_up_result_license.setTextColor(Color.parseColor("#ff3e3e"));
					} else {
						tv_up_result_license.setCompoundDrawables(success, null, null,
								null);
						tv_up_result_license.setText("营业执照已上传（点击查看）");
						tv_up_result_license.setTextColor(Color.parseColor("#336699"));
					}
				}
			});
		} else {// 授权协议
			tempUrl = imageUrl;
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_up_result.setVisibility(View.VISIBLE);
					btn_photo.setText("重新拍照或从手机相册上传");
					if (TextUtils.isEmpty(imageUrl)) {
						tv_up_result.setCompoundDrawables(fail, null, null, null);
						tv_up_result.setText("上传失败，请重试");
						tv_up_result.setTextColor(Color.parseColor("#ff3e3e"));
					} else {
						tv_up_result.setCompoundDrawables(success, null, null, null);
						tv_up_result.setText("协议已上传（点击查看）");
						tv_up_result.setTextColor(Color.parseColor("#336699"));
					}
				}
			});
		}
	}

	// 开始上传
	public void startUpload(int requestCode) {
		// Unlike setUpResult, this changes views directly, so it must be called on the UI thread.
		// Clearing the stored URL stops previewing an older image while the new one uploads.
		if (requestCode == Request_Result_Code.FILECHOOSER_LICENSE) {// 营业执照
			tempUrlLicense = null;
			tv_up_result_license.setVisibility(View.VISIBLE);
			tv_up_result_license.setCompoundDrawables(loading, null, null, null);
			// The shared loading drawable is started only if it is an AnimationDrawable; otherwise
			// the cast exception is printed and the static icon is shown.
			try {
				((AnimationDrawable) loading).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_up_result_license.setText("上传中");
			tv_up_result_license.setTextColor(Color.parseColor("#333333"));
		} else {// 授权协议
			tempUrl = null;
			tv_up_result.setVisibility(View.VISIBLE);
			tv_up_result.setCompoundDrawables(loading, null, null, null);
			try {
				((AnimationDrawable) loading).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_up_result.setText("上传中");
			tv_up_result.setTextColor(Color.parseColor("#333333"));
		}
	}

	// 限制输入框内容的修改
	public void forbidEdit() {
		// Blocks edits without clearing values: phone and code can no longer take focus, the type
		// buttons are disabled, and the agreement upload and next buttons are hidden but keep
		// their space in the layout.
		try {
			ed_new_phone.setFocusable(false);
			ed_new_phone.setFocusableInTouchMode(false);
			ed_new_code.setFocusable(false);
			ed_new_code.setFocusableInTouchMode(false);
			tv_get.setClickable(false);

			// Disables each child one by one, because disabling the RadioGroup itself would not
			// stop its buttons from being checked.
			for (int i = 0; i < rg_type.getChildCount(); i++) {
				rg_type.getChildAt(i).setEnabled(false);
			}

			tv_down_mould.setClickable(false);
			btn_photo.setVisibility(View.INVISIBLE);
			btn_next.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
