/*
 * Runs a multi-step identity certification flow, swapping one fragment at a time into a container
 * and marking progress on a five-step bar. dataParams is the shared store for all steps: the
 * queryCerInfo reply, fragment input passed through the FragmentCallback, and image upload results
 * all land in it. The step actions read from it to build POST requests to URL.AuthorCertification.
 * doneState is the furthest step the user has reached and tempState is the step on screen. A reply
 * with result 1 moves doneState forward and shows the next fragment; failures show a toast or an
 * error instead.
 */
package com.alrovia.certification;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.LoadingActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.HeadBean;
import com.alrovia.permisson.GPermisson;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DefaultJsonUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificationActivity extends FragmentActivity {
	
	/**
	 * Holds this activity so anonymous listeners can use it as a context and finish it.
	 */
	private Activity mContext;
	/**
	 * One progress dialog for every request, also handed to PhoneFragment; each request shows it
	 * only if it is not already showing, and dismisses it on both success and error.
	 */
	private MyProgressDialog pd;
	/**
	 * Kept so a second tap on the re-certify text does not open another confirmation while one is
	 * visible.
	 */
	private Dialog alert;
	private View top_bar,top_left;
	private TextView tv_top_left,tv_top_right;
	/**
	 * Step cells of the progress bar; selectButton finds each cell's icon and label by the view
	 * tags "img" and "txt".
	 */
	private View state_phone,state_agree,state_head,state_card,state_result;
	
	/**
	 * The step numbers are ordered, and checks such as doneState >= STATE_HEAD rely on that order;
	 * STATE_START (0) is the only step that hides the progress bar.
	 */
	protected static final int STATE_START = 0;
	protected static final int STATE_PHONE = 1;
	protected static final int STATE_AGREE = 2;
	protected static final int STATE_HEAD = 3;
	protected static final int STATE_CARD = 4;
	protected static final int STATE_RESULT = 5;
	/**
	 * Furthest step reached; steps up to it can be tapped, and steps below it are drawn as done.
	 * It starts at 0, STATE_START.
	 */
	private int doneState;
	/**
	 * Step currently on screen; only setFragment assigns it.
	 */
	private int tempState;
	
	/**
	 * Each fragment is created on its first display and then reused, so what it holds survives
	 * switching between steps.
	 */
	private StartFragment startfragment;
	private PhoneFragment phonefragment;
	private AgreeFragment agreefragment;
	private HeadFragment headfragment;
	private CardFragment cardfragment;
	private ResultFragment resultfragment;
	
	/**
	 * The current step's label uses color_select; every other label uses color_normal.
	 */
	private int color_select = Color.parseColor("#e63737");
	private int color_normal = Color.parseColor("#333333");
	
	/**
	 * Keys used here include phone, code, type, company_name, license, company_code, agree, sign,
	 * head, name, card, msg and result; fragments reach them through getParam and setParam.
	 */
	private HashMap<String,String> dataParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(this.getWindow(), Color.WHITE);
		// When the activity is recreated from saved state, it starts LoadingActivity in a new
		// cleared task with no transition animation; the rest of onCreate still runs.
		if(savedInstanceState!=null){
			Intent intent = new Intent(this, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
		}
		setContentView(R.layout.certification_layout);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		dataParams = new HashMap<String,String>();
		
		View top_view = findViewById(R.id.top_view);
		TextView title_name = (TextView)top_view.findViewById(R.id.top_title);
		title_name.setText("实名认证");
		top_left = findViewById(R.id.iv_top_left);
		// The back arrow and the left text both finish the activity; setFragment shows the arrow
		// only on the intro step and the text only on the later steps.
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		tv_top_left = (TextView)findViewById(R.id.tv_top_left);
		tv_top_left.setText("退出认证");
		tv_top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		tv_top_right = (TextView)findViewById(R.id.tv_top_right);
		tv_top_right.setText("重新认证");
		tv_top_right.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Opens the re-certify confirmation only when none is already showing.
				if(alert == null || ! alert.isShowing()){
					alert = DialogUtil.showAlert(mContext, "温馨提示", "已提交的认证信息将会作废并删除，需再次通过认证后才能发布软件产品。", "确定", "取消", new OnClickListener() {
						@Override public void onClick(View v) {
							if(alert != null && alert.isShowing())
								alert.dismiss();
							if(pd == null || ! pd.isShowing()){
								pd = pd.show(mContext, "正在重置认证信息...", true, null);
							}
							// The token is the 32-character MD5 of the method name, the user id
							// and a fixed suffix, joined by underscores.
							Map<String, String> params = new HashMap<String, String>();
							params.put("method", "reCertify");
							params.put("UserId", SharedUtil.getFriendId(mContext));
							params.put("token", MD5Util.md5To32("reCertify_"+SharedUtil.getFriendId(mContext)+"_scxuexi"));
							SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.AuthorCertification, new Listener<String>() {
								@Override public void onResponse(String arg0) {
									try {
										if(pd != null && pd.isShowing())
											pd.dismiss();
										arg0 = NetUtil.JSONTokener(arg0);
										JSONObject json = new JSONObject(arg0);
										
										// On success, all collected data is dropped except phone,
										// which is reset to the account user name. doneState falls
										// back to STATE_PHONE, so the later steps can no longer be
										// tapped. errMsg is shown whether or not the reset
										// succeeded.
										if(json.has("result") && json.getInt("result")==1){
											dataParams.clear();
											dataParams.put("phone", SharedUtil.getUserName(mContext));
											doneState = STATE_PHONE;
											setFragment(STATE_PHONE);
										}
										if(json.has("errMsg")){
											DialogUtil.showToast(mContext, json.getString("errMsg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							},new ErrorListener() {
								public void onErrorResponse(VolleyError arg0) {
									if(pd != null && pd.isShowing())
										pd.dismiss();
									PostResquest.showError(mContext);
								}
							}));
						}
					}, new OnClickListener() {
						@Override public void onClick(View v) {
							if(alert != null && alert.isShowing())
								alert.dismiss();
						}
					});
				}
			}
		});
		View bottom_view = top_view.findViewById(R.id.bottomView);
		bottom_view.setVisibility(View.VISIBLE);
		top_bar = findViewById(R.id.top_bar);
		state_phone = findViewById(R.id.state_phone);
		// A step can be opened by tapping only if it has been reached and is not already shown.
		// For example, with doneState = STATE_HEAD (3), taps on the phone, agree and head cells
		// work, and taps on card and result do nothing.
		state_phone.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if(doneState >= STATE_PHONE && tempState != STATE_PHONE)
					setFragment(STATE_PHONE);
			}
		});
		state_agree = findViewById(R.id.state_agree);
		state_agree.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if(doneState >= STATE_AGREE && tempState != STATE_AGREE)
					setFragment(STATE_AGREE);
			}
		});
		state_head = findViewById(R.id.state_head);
		state_head.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if(doneState >= STATE_HEAD && tempState != STATE_HEAD)
					setFragment(STATE_HEAD);
			}
		});
		state_card = findViewById(R.id.state_card);
		state_card.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if(doneState >= STATE_CARD && tempState != STATE_CARD)
					setFragment(STATE_CARD);
			}
		});
		state_result = findViewById(R.id.state_result);
		state_result.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if(doneState >= STATE_RESULT && tempState != STATE_RESULT)
					setFragment(STATE_RESULT);
			}
		});
		
		// With either flag set, the activity loads the saved state at once and finishes if that
		// load fails (isResult true). Otherwise it shows the intro, whose start() callback loads
		// with isResult false, so a failure keeps the user on the intro.
		boolean isCertification = getIntent().getBooleanExtra("isCertification", false);
		boolean isStart = getIntent().getBooleanExtra("isStart", false);
		if(isCertification || isStart){
			queryCertificationState(true);
		}else{
			setFragment(STATE_START);
		}
		// Separately fetches the agreement page data and caches the raw reply under
		// URL.Agreement_Author, but only when its result is 1.
		Map<String, String> map = new HashMap<String, String>();
		SCApplication.mQueue.add(new PostResquest(
				map,
				Method.POST,
				URL.BaseInterface_App
						+ "/XieYi/A_XieYiHtml.ashx?method=GetReplace&id=195",
				new Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							arg0 = NetUtil.JSONTokener(arg0);
							JSONObject json = new JSONObject(arg0);
							if (json.has("result")
									&& json.getInt("result") == 1) {
								DefaultJsonUtil.setJson(mContext, URL.Agreement_Author, arg0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						PostResquest.showError(mContext);
					}
				}));
	}
	
	/**
	 * Asks the server for the saved certification record, copies its fields into dataParams, and
	 * resumes at the step that matches its state.
	 */
	private void queryCertificationState(final boolean isResult){
		if(pd == null || ! pd.isShowing()){
			pd = pd.show(mContext, "正在获取认证信息...", true, null);
		}
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("method", "queryCerInfo");
		params1.put("UserId", SharedUtil.getFriendId(mContext));
		SCApplication.mQueue.add(new PostResquest(params1, Request.Method.POST, URL.AuthorCertification, new Listener<String>() {
			@Override public void onResponse(String arg0) {
				if(pd != null && pd.isShowing())
					pd.dismiss();
				arg0 = NetUtil.JSONTokener(arg0);
				try {
					JSONObject json = new JSONObject(arg0);
					
					// Only a reply with result 1 and a list counts as success. An empty list means
					// no record exists yet, so the flow starts at the phone step. Any other reply,
					// including a parse exception, falls through to the failure toast.
					if(json.has("result") && json.getInt("result")==1 && json.has("list")){
						JSONArray list = json.getJSONArray("list");
						if(list.length()>0){
							JSONObject obj = list.getJSONObject(0);
							// A missing _CerState throws here and ends on the failure path, and
							// dataParams may already hold some of the new values.
							int _CerState = obj.getInt("_CerState");
							dataParams.put("result", _CerState+"");
							// phone is first set to the account user name and then replaced by
							// _CerMobile when the server sends a non-empty one.
							dataParams.put("phone", SharedUtil.getUserName(mContext));
							String _CerMobile = obj.has("_CerMobile") ? obj.getString("_CerMobile") : "";
							if(TextUtils.isEmpty(_CerMobile))
								dataParams.put("phone", SharedUtil.getUserName(mContext));
							else
								dataParams.put("phone", _CerMobile);
							
							// Missing optional fields are stored as "" (type as "0"), so getParam
							// returns an empty string for them rather than null.
							int _CerType = obj.has("_CerType") ? obj.getInt("_CerType") : 0;
							dataParams.put("type", _CerType+"");
							
							String _LicenseUrl = obj.has("_LicenseUrl") ? obj.getString("_LicenseUrl") : "";
							dataParams.put("agree", _LicenseUrl);
							
							String _SignatureUrl = obj.has("_SignatureUrl") ? obj.getString("_SignatureUrl") : "";
							dataParams.put("sign", _SignatureUrl);
							
							String _HeadUrl = obj.has("_HeadUrl") ? obj.getString("_HeadUrl") : "";
							dataParams.put("head", _HeadUrl);
							
							String _Name = obj.has("_Name") ? obj.getString("_Name") : "";
							dataParams.put("name", _Name);
							
							String _IDCard = obj.has("_IDCard") ? obj.getString("_IDCard") : "";
							dataParams.put("card", _IDCard);
							
							String _InfoMsg = obj.has("_InfoMsg") ? obj.getString("_InfoMsg") : "";
							dataParams.put("msg", _InfoMsg);
							
							// map the server's certification state to the step to show
							switch (_CerState) {
							// For example, _CerState 2 sets both doneState and the shown step to
							// STATE_HEAD. States 4 to 6 all open the result step. A state outside
							// 0 to 7 matches no case, so nothing changes.
							case 0:
							case 7:
								doneState = STATE_PHONE;
								setFragment(STATE_PHONE);
								break;
							case 1:
								doneState = STATE_AGREE;
								setFragment(STATE_AGREE);
								break;
							case 2:
								doneState = STATE_HEAD;
								setFragment(STATE_HEAD);
								break;
							case 3:
								doneState = STATE_CARD;
								setFragment(STATE_CARD);
								break;
							case 4:
							case 5:
							case 6:
								doneState = STATE_RESULT;
								setFragment(STATE_RESULT);
								break;
							}
						}else{
							doneState = STATE_PHONE;
							setFragment(STATE_PHONE);
						}
						// Skips the failure toast for every successful reply, including one whose
						// state matched no case.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				DialogUtil.showToast(mContext, "认证信息获取失败，请稍后重试");
				if(isResult)
					mContext.finish();
			}
		},new ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
				if(pd != null && pd.isShowing())
					pd.dismiss();
				PostResquest.showError(mContext);
				if(isResult)
					mContext.finish();
			}
		}));
	}
	
	/**
	 * Sets tempState first, then toggles the header: any step above 0 shows the progress bar and
	 * both texts, and the intro shows only the back arrow. commitAllowingStateLoss lets the switch
	 * happen when it is called from a network callback after the activity's state has been saved.
	 * Each fragment receives listener so it can call back into this activity.
	 */
	private void setFragment(final int stateTag){
		try{
			tempState = stateTag;
			if(tempState>0){
				top_bar.setVisibility(View.VISIBLE);
				top_left.setVisibility(View.GONE);
				tv_top_left.setVisibility(View.VISIBLE);
				tv_top_right.setVisibility(View.VISIBLE);
			}else{
				top_bar.setVisibility(View.GONE);
				top_left.setVisibility(View.VISIBLE);
				tv_top_left.setVisibility(View.GONE);
				tv_top_right.setVisibility(View.GONE);
			}
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			switch (tempState) {
			case STATE_START:
				if(startfragment == null){
					// The intro does not call selectButton because its progress bar is hidden.
					startfragment = new StartFragment(listener);
				}
				transaction.replace(R.id.realtabcontent, startfragment);
				transaction.commitAllowingStateLoss();
				break;
			case STATE_PHONE:
				if(phonefragment == null){
					phonefragment = new PhoneFragment(listener,pd);
				}
				transaction.replace(R.id.realtabcontent, phonefragment);
				transaction.commitAllowingStateLoss();
				selectButton(state_phone);
				break;
			case STATE_AGREE:
				if(agreefragment == null){
					agreefragment = new AgreeFragment(listener);
				}
				transaction.replace(R.id.realtabcontent, agreefragment);
				transaction.commitAllowingStateLoss();
				selectButton(state_agree);
				break;
			case STATE_HEAD:
				if(headfragment == null){
					headfragment = new HeadFragment(listener);
				}
				transaction.replace(R.id.realtabcontent, headfragment);
				transaction.commitAllowingStateLoss();
				selectButton(state_head);
				break;
			case STATE_CARD:
				if(cardfragment == null){
					cardfragment = new CardFragment(listener);
				}
				transaction.replace(R.id.realtabcontent, cardfragment);
				transaction.commitAllowingStateLoss();
				selectButton(state_card);
				break;
			case STATE_RESULT:
				if(resultfragment == null){
					resultfragment = new ResultFragment(listener);
				}
				transaction.replace(R.id.realtabcontent, resultfragment);
				transaction.commitAllowingStateLoss();
				selectButton(state_result);
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Redraws the progress bar. Each cell gets the done icon if doneState is strictly greater than
	 * that step, otherwise the empty icon, and a normal label. Then the given cell is marked as
	 * current. For example, with doneState = STATE_CARD (4) while agree is shown, phone, agree and
	 * head are drawn done, card and result empty, and agree is then set to the current icon with a
	 * red label.
	 */
	private void selectButton(View v){
		try{
			((ImageView)state_phone.findViewWithTag("img")).setImageResource(doneState>STATE_PHONE?R.drawable.state_done:R.drawable.state_none);
			((TextView)state_phone.findViewWithTag("txt")).setTextColor(color_normal);
			((ImageView)state_agree.findViewWithTag("img")).setImageResource(doneState>STATE_AGREE?R.drawable.state_done:R.drawable.state_none);
			((TextView)state_agree.findViewWithTag("txt")).setTextColor(color_normal);
			((ImageView)state_head.findViewWithTag("img")).setImageResource(doneState>STATE_HEAD?R.drawable.state_done:R.drawable.state_none);
			((TextView)state_head.findViewWithTag("txt")).setTextColor(color_normal);
			((ImageView)state_card.findViewWithTag("img")).setImageResource(doneState>STATE_CARD?R.drawable.state_done:R.drawable.state_none);
			((TextView)state_card.findViewWithTag("txt")).setTextColor(color_normal);
			((ImageView)state_result.findViewWithTag("img")).setImageResource(doneState>STATE_RESULT?R.drawable.state_done:R.drawable.state_none);
			((TextView)state_result.findViewWithTag("txt")).setTextColor(color_normal);
			
			((ImageView)v.findViewWithTag("img")).setImageResource(R.drawable.state_now);
			((TextView)v.findViewWithTag("txt")).setTextColor(color_select);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Callback the fragments use to read and write dataParams and to move the flow forward or
	 * backward.
	 */
	private FragmentCallback listener = new FragmentCallback(){
		@Override
		public void start() {
			queryCertificationState(false);
		}

		@Override
		public void phoneToNext() {
			// The code must be exactly 6 characters. For type "1", the company name, licence,
			// registration number and authorisation agreement must each be present; the first
			// missing one shows its own toast and stops.
			String code = dataParams.get("code");
			if(TextUtils.isEmpty(code) || code.length()!=6){
				DialogUtil.showToast(mContext, "请填写正确验证码");
				return;
			}
			String type = dataParams.get("type");
			String company_name = dataParams.get("company_name");
			String license = dataParams.get("license");
			String company_code = dataParams.get("company_code");
			String agree = dataParams.get("agree");
			if("1".equals(type)){
				if(TextUtils.isEmpty(company_name)){
					DialogUtil.showToast(mContext, "企事业单位，请先填写单位名称");
					return;
				}
				if(TextUtils.isEmpty(license)){
					DialogUtil.showToast(mContext, "企事业单位，请先上传营业执照");
					return;
				}
				if(TextUtils.isEmpty(company_code)){
					DialogUtil.showToast(mContext, "企事业单位，请先填写营业执照注册号");
					return;
				}
				if(TextUtils.isEmpty(agree)){
					DialogUtil.showToast(mContext, "企事业单位，请先上传授权协议");
					return;
				}
			}
			if(pd == null || ! pd.isShowing()){
				pd = pd.show(mContext, "正在验证手机号...", true, null);
			}
			// Company fields are sent only when they are non-empty.
			Map<String, String> params1 = new HashMap<String, String>();
			params1.put("method", "nextStateWithgetValidateCode");
			params1.put("UserId", SharedUtil.getFriendId(mContext));
			params1.put("ValidateCode", code);
			params1.put("CerType", type);
			if(!TextUtils.isEmpty(company_name))
				params1.put("CompanyName", company_name);
			if(!TextUtils.isEmpty(license))
				params1.put("CompanyLicenseUrl", license);
			if(!TextUtils.isEmpty(company_code))
				params1.put("CompanyCreditCode", company_code);
			if(!TextUtils.isEmpty(agree))
				params1.put("LicenseUrl", agree);
			SCApplication.mQueue.add(new PostResquest(params1, Request.Method.POST, URL.AuthorCertification, new Listener<String>() {
				@Override public void onResponse(String arg0) {
					try {
						if(pd != null && pd.isShowing())
							pd.dismiss();
						arg0 = NetUtil.JSONTokener(arg0);
						JSONObject json = new JSONObject(arg0);
						
						// Success unlocks the agreement step and shows it.
						if(json.has("result") && json.getInt("result")==1){
							doneState = STATE_AGREE;
							setFragment(STATE_AGREE);
						}
						if(json.has("errMsg")){
							DialogUtil.showToast(mContext, json.getString("errMsg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			},new ErrorListener() {
				public void onErrorResponse(VolleyError arg0) {
					if(pd != null && pd.isShowing())
						pd.dismiss();
					PostResquest.showError(mContext);
				}
			}));
		}

		@Override
		public String getParam(String key) {
			return dataParams!=null?dataParams.get(key):null;
		}

		@Override
		public void setParam(String key, String value) {
			if(dataParams!=null)
				dataParams.put(key, value);
		}

		@Override
		public void checkEdit(int nowState) {
			try{
				if(doneState>nowState){
					switch (nowState) {
					case STATE_PHONE:
						phonefragment.forbidEdit();
						break;
					case STATE_AGREE:
						agreefragment.forbidEdit();
						break;
					case STATE_HEAD:
						if(doneState>STATE_CARD)
							headfragment.forbidEdit();
						break;
					case STATE_CARD:
						cardfragment.forbidEdit();
						break;
					case STATE_RESULT:
						resultfragment.forbidEdit();
						break;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void headToNext(String head) {
			if(dataParams!=null)
				dataParams.put("head", head);
			doneState = STATE_CARD;
			setFragment(STATE_CARD);
		}
		
		@Override
		public void startAuth() {
			// The name must be non-empty and the ID number exactly 18 characters; the photo URL
			// stored under "head" is sent as it is.
			String name = dataParams.get("name");
			if(TextUtils.isEmpty(name)){
				DialogUtil.showToast(mContext, "请填写姓名");
				return;
			}
			String card = dataParams.get("card");
			if(TextUtils.isEmpty(card) || card.length()!=18){
				DialogUtil.showToast(mContext, "请填写正确身份证号");
				return;
			}
			String head = dataParams.get("head");
			if(pd == null || ! pd.isShowing()){
				pd = pd.show(mContext, "正在验证身份...", true, null);
			}
			Map<String, String> params1 = new HashMap<String, String>();
			params1.put("method", "saveIdCardInfo");
			params1.put("UserId", SharedUtil.getFriendId(mContext));
			params1.put("name", name);
			params1.put("idCard", card);
			params1.put("headUrl", head);
			SCApplication.mQueue.add(new PostResquest(params1, Request.Method.POST, URL.AuthorCertification, new Listener<String>() {
				@Override public void onResponse(String arg0) {
					try {
						if(pd != null && pd.isShowing())
							pd.dismiss();
						arg0 = NetUtil.JSONTokener(arg0);
						JSONObject json = new JSONObject(arg0);
						
						// Result 1 unlocks the result step. Result -2 opens the verify-error
						// dialog, whose left button calls rePhoto, and returns before any errMsg
						// toast.
						if(json.has("result") && json.getInt("result")==1){
							doneState = STATE_RESULT;
							setFragment(STATE_RESULT);
						}else if(json.has("result") && json.getInt("result")==-2){
							DialogUtil.showVerifyErrorAlert(mContext, new ClickCallback() {
								@Override
								public void rightClick() {}
								
								@Override
								public void leftClick() {
									rePhoto();
								}
							});
							return;
						}
						if(json.has("errMsg")){
							DialogUtil.showToast(mContext, json.getString("errMsg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			},new ErrorListener() {
				public void onErrorResponse(VolleyError arg0) {
					if(pd != null && pd.isShowing())
						pd.dismiss();
					PostResquest.showError(mContext);
				}
			}));
		}

		@Override
		public void rePhoto() {
			if(doneState>STATE_HEAD){
				doneState = STATE_HEAD;
			}
			dataParams.remove("head");
			if(tempState == STATE_HEAD){
				headfragment.setCameraState(null);
			}else{
				setFragment(STATE_HEAD);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Both file-chooser results upload the picked image: FILECHOOSER_RESULTCODE is stored
			// under agree and FILECHOOSER_LICENSE under license.
			if(requestCode == Request_Result_Code.FILECHOOSER_RESULTCODE && resultCode == RESULT_OK){
				uploadToServer(requestCode, data);
			}
			if(requestCode == Request_Result_Code.FILECHOOSER_LICENSE && resultCode == RESULT_OK){
				uploadToServer(requestCode, data);
			}else if(requestCode == 23 && resultCode == RESULT_OK){
				// This result carries a signature URL in its "sign" extra; it is stored, and the
				// head step is unlocked and shown.
				String sign = data.getStringExtra("sign");
				dataParams.put("sign", sign);
				doneState = STATE_HEAD;
				setFragment(STATE_HEAD);
			}else if(requestCode == Request_Result_Code.APPLICATION_SETTINGS && GPermisson.checkSelfPermission(mContext, Manifest.permission.CAMERA)){
				if(headfragment != null){
					headfragment.openCamera();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Picks the dataParams key from the request code: FILECHOOSER_RESULTCODE maps to agree and any
	 * other code to license. It tells PhoneFragment the upload has started, then runs the upload
	 * as a task on the bitmap cache task manager.
	 */
	private void uploadToServer(final int requestCode,Intent data){
		// The picked file's path arrives in the "coverPage" extra.
		final String filename = data.getStringExtra("coverPage");
		final String key = requestCode==Request_Result_Code.FILECHOOSER_RESULTCODE?"agree":"license";
		if(phonefragment != null)
			phonefragment.startUpload(requestCode);
		TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int arg0) {}
			
			@Override
			public void execute() {
				try {
					Uri imageUri = Uri.fromFile(new File(filename));   
					// On Android N and later, the file is opened through a FileProvider content
					// URI instead of a file URI.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						imageUri = FileProvider.getUriForFile(mContext,   
					            "com.alrovia.fileprovider",//AndroidManifest.xml里provider的authorities属性的值。   
					            new File(filename));   
					}
					InputStream in = mContext.getContentResolver().openInputStream(imageUri);
					Bitmap bp;
					try {
						bp = BitmapFactory.decodeStream(in);
					} finally {
						if(in != null)
							in.close();
					}
					ByteArrayOutputStream output = new ByteArrayOutputStream(); 
					// The decoded image is re-encoded as JPEG at quality 100, and those bytes are
					// sent through NetUtil.UpUserPic.
					bp.compress(Bitmap.CompressFormat.JPEG, 100, output);
					byte[] result = output.toByteArray( );
					HeadBean json = ParserJson.getHeadBean(NetUtil.UpUserPic(mContext, result));
					// A non-empty returned URL is stored and passed to PhoneFragment. An empty
					// reply, a null bean or any exception removes the key and reports null, so a
					// failed upload never leaves an old URL behind.
					if(json != null && ! TextUtils.isEmpty(json.getImageUrl())){
						String image_path = json.getImageUrl();
						dataParams.put(key, image_path);
						if(phonefragment != null)
							phonefragment.setUpResult(requestCode, image_path);
					}else{
						dataParams.remove(key);
						if(phonefragment != null)
							phonefragment.setUpResult(requestCode, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dataParams.remove(key);
					if(phonefragment != null)
						phonefragment.setUpResult(requestCode, null);
				}
			}
		});
	}
}
