/*
 * Hosts one of three payment fragments in R.id.realtabcontent: recharge when the "butype" extra is
 * "ReCharge", VIP when the bean id is a VIP product, otherwise book or question bank. A tourist
 * first goes through sign-in with request 116, and onActivityResult then makes the same choice
 * with isVipOut set. The fragments report back through PayListener. The book and VIP callbacks
 * record the purchase locally (database, SharedUtil keys, content-change notices) and set the
 * activity result before finishing. Request 113 forwards a chosen coupon to the current book or
 * VIP fragment.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.utils.StorageUtil;
import com.alrovia.bean.BookBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class PayActivity extends FragmentActivity {

	/**
	 * Amount and balance from the extras; only the recharge fragment receives them.
	 */
	private double pay;
	private double yue;
	private Activity mContext;
	TextView top_title = null;
	BookBean bean = null;
	/**
	 * Stays false unless sign-in returns through request 116; it is then passed to the book and
	 * VIP fragments.
	 */
	private boolean isVipOut;
	private boolean isBuyQt;
	private String butype;
	/**
	 * Holds the book or VIP fragment so coupon results can reach it. The recharge path uses a
	 * local variable, so there this field stays null and 113 results are skipped.
	 */
	private BasePayFragment payfragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(getWindow(), Color.WHITE);
		setContentView(R.layout.paylayout);
		mContext = this;
		Bundle extras = getIntent().getExtras();
		bean = (BookBean) getIntent().getSerializableExtra("bean");
		isBuyQt = getIntent().getBooleanExtra("isBuyQt", false);
		butype = extras.getString("butype");
		pay = extras.getDouble("pay");
		yue = extras.getDouble("yue");
		RelativeLayout pay_top_view  = (RelativeLayout) findViewById(R.id.pay_top_view);
		pay_top_view.setVisibility(View.GONE);
		// Passes 116, the request code that onActivityResult handles to continue after sign-in.
		if (ToolsUtil.isTouristLogin(this, "购买请先登录", 116)) {
			return;
		}
		//从充值页面过来的
		if(butype != null && butype.equals("ReCharge")){
			setPayFrangment_yue(pay,yue);
			return;
		}
		// Outside the recharge path, bean must be present because its id picks the fragment.
		if (ToolsUtil.isVIPProduct(bean.getId())) {//VIP
			setPayFrangment_vip();
		} else {
			setPayFrangment_book();
		}
	}
	/**
	 * 悦点充值
	 * @param pay
	 * @param yue
	 */
	private void setPayFrangment_yue(double pay,double yue){
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		
		Fragment payfragment = new PayFragment_yue(pay, yue,
				new BasePayFragment.PayListener() {
					@Override
					public void onPayFinish(boolean isSuccess,
							String mRechargeCount) {
						// The page closes with RESULT_OK only on success with a count of "0"; any
						// other outcome leaves it open.
						if (isSuccess && mRechargeCount.equals("0")){
							mContext.setResult(Activity.RESULT_OK);
							mContext.finish();
						}
					}
				});
		mFragmentTransaction.replace(R.id.realtabcontent, payfragment);
		mFragmentTransaction.commit();
	}
	/**
	 * 购买图书
	 */
	private void setPayFrangment_book(){
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		
		payfragment = new PayFragment_book(bean, getIntent()
				.getBooleanExtra("isxufei", false), isVipOut,
				new BasePayFragment.PayListener() {
					@Override
					public void onPayFinish(boolean isSuccess,
							String mRechargeCount) {
						// onDestroy reads this flag to choose between result 1 and
						// RESULT_CANCELED.
						bean.setBuy(isSuccess);
						if (isSuccess) {
							try{
							//用户行为记录
							String parentid="3";
							// Package type 9 is logged with parent id "3" and stored as a question
							// bank by updateBuyTk. Any other type is logged with "1" and goes
							// through updateBuyBook.
							if(bean.getPackageType() == 9){
								parentid="3";
							}else{
								parentid="1";
							}
							// Kept inside try so a logging failure cannot stop the local purchase
							// records below.
							NetUtil.UserActive(parentid,bean.getId(),"3",mContext);
							}catch (Exception e) {
								e.printStackTrace();
							}
							if(bean.getPackageType()!=9){
							updateBuyBook();
							} else {
								updateBuyTk();
							}
							// For a pre-test purchase with Constants.qtBean set, QTBookActivity
							// opens with CLEAR_TOP instead of this page finishing; setFlags
							// replaces any flags already on the intent.
							if (isBuyQt && Constants.qtBean!=null ) {//购买前测
								Intent gotoQBIntent = new Intent(mContext,QTBookActivity.class);
								gotoQBIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								gotoQBIntent.putExtra("bookBean", bean);
								gotoQBIntent.putExtra("LEFT_TITLE", "返回");
								mContext.startActivity(gotoQBIntent);
							}else{
								// This RESULT_OK replaces the result 1 set inside updateBuyBook or
								// updateBuyTk.
								mContext.setResult(Activity.RESULT_OK);
								mContext.finish();
							}
						} else {
							mContext.setResult(RESULT_CANCELED);
							mContext.finish();
						}
					}
				});
		mFragmentTransaction.replace(R.id.realtabcontent, payfragment);
		// commitAllowingStateLoss does not throw if the activity state was already saved, which
		// the plain commit on the recharge path would.
		mFragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Vip 购买
	 */
	private void setPayFrangment_vip(){
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		
		payfragment = new PayFragment_vip(bean, isVipOut, new BasePayFragment.PayListener() {
			@Override
			public void onPayFinish(boolean isSuccess, String mRechargeCount) {
				if (isSuccess) {
					// Only a VIP product stores a status of "1_" plus today's date (yyyy-MM-dd)
					// under "VipStatu_" and the friend id, and sets RESULT_OK. A non-VIP success
					// finishes with whatever result was set before.
					if (ToolsUtil.isVIPProduct(bean.getId())) {//更新vip信息
						String user =	SharedUtil.getFriendId(mContext);
						String mCurrentTime = TimeUtil.dateToString(System.currentTimeMillis(),"yyyy-MM-dd");
						SharedUtil.setLocalJson(mContext, "VipStatu_" + user, "1_"+ mCurrentTime);
						//用户行为记录
						NetUtil.UserActive("1",bean.getId(),"3",mContext);
						mContext.setResult(Activity.RESULT_OK);
					}
					mContext.finish();
				} else {
					mContext.setResult(RESULT_CANCELED);
					mContext.finish();
				}
			}
		});
		mFragmentTransaction.replace(R.id.realtabcontent, payfragment);
		mFragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * 更新升学图书 在书架中的购买状态
	 */
	private void updateBuyBook() {
		
			// Ensures a download row exists for this book and user key before updateDownB marks it
			// bought, so the update always has a row to change.
			boolean isQuer = DBAdapter.createDBAdapter(mContext)
					.queryDown(bean.getId(), SharedUtil.getUserKey(mContext));
			if (!isQuer) {
				DBAdapter.createDBAdapter(this).insertDown(bean.getId(),
						bean.getName(), bean.getBook_file(),
						SharedUtil.getUserKey(this), 0, 1,
						bean.isDownload() ? 1 : 0, bean.getPic(),
						bean.getVersion(), false,bean.getPackageType(),bean.getPackageCount(), bean.getBook_file_back() != null ? bean.getBook_file_back() : "",bean.getTotal_pages(),bean.getFree_pages());//免费页数
			}
			DBAdapter.createDBAdapter(this).updateDownB(bean.getId(),SharedUtil.getUserKey(this),1, bean.getPackageType());
			
			//升学设置购买标志
			SharedUtil.setLocalJson(mContext, StorageUtil.join(
					"bookBuy",
					SharedUtil.getFriendId(mContext),1,
					bean.getId()), "1");
			
							mContext.setResult(1);
							//增加购买图书的记录
							SharedUtil.setLocalBookBuyInfo(mContext, SharedUtil.getFriendId(mContext), bean.getId(), 1, 0, "");
							// Observers of "sc_new_download" are told the download list changed.
							mContext.getContentResolver().notifyChange(
									MyContentProvider
											.getUri("sc_new_download"),
									null);
	}
	
	//题库购买
	private void updateBuyTk() {
					Intent intent = new Intent();
					intent.putExtra("isbuy", true);
					// Result 1 with "isbuy" true marks a question-bank purchase for the caller,
					// unless a later setResult replaces it.
					mContext.setResult(1, intent);
					DownloadTikuHelper dbTiku = DownloadTikuHelper
							.getInstance(PayActivity.this);
				
					//升学设置购买标志
					SharedUtil.setLocalJson(mContext, StorageUtil.join(
							"bookBuy",
							SharedUtil.getFriendId(mContext),3,
							bean.getId()), "1");
					// If no stored question bank was updated, a new record is inserted with isBuy
					// "1"; an insert failure is only logged.
					boolean isupdate = dbTiku.updateBuyState(bean.getId(),
							SharedUtil.getTkUserId(getApplicationContext()), "1");
					if (!isupdate) {
						try {
							Logger.d("", "插入数据");
							OffLineTikuBean tikuInfo = new OffLineTikuBean();
							tikuInfo.setQuestionCount("" + bean.getCount());
							tikuInfo.setQuestionID("" + bean.getId());
							tikuInfo.setQuestionName(bean.getName());
							tikuInfo.setPrice(bean.getPrice() + "");
							tikuInfo.setUserID(SharedUtil
									.getTkUserId(getApplicationContext()));
							tikuInfo.setQuestionImage(bean.getPic());
							tikuInfo.setIsBuy("1");
							dbTiku.insertTiku(tikuInfo);
						} catch (Exception e) {
							Logger.d("", "异常");
						}
					}
					//增加购买题库的记录
					SharedUtil.setLocalTkBuyInfo(mContext, SharedUtil.getFriendId(mContext), bean.getId(), "1", 0, "");
					// Cleared so the download screen does not treat the question bank list as
					// still pending a request.
					Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
					mContext.getContentResolver().notifyChange(
							MyContentProvider
									.getUri("sc_new_download"),
							null);
				
		
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// A null bean, possible on the recharge path, leaves the result untouched.
		if (bean != null) {
			if (bean.isBuy()) {
				setResult(1);
			} else {
				setResult(RESULT_CANCELED);
			}
		}
		super.onDestroy();
	}

	/** A sign-in page shown over the payment hands back: go on as after the sign-in screen (request 116). */
	public void onUserFragmentResult(Bundle data) {
		// The null data is never read by the 116 branch.
		onActivityResult(116, RESULT_OK, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 116) {
			// Continues only for a signed-in, non-tourist user; otherwise the page closes without
			// paying.
			if (!TextUtils.isEmpty(SharedUtil.getFriendId(mContext))
					&& !SharedUtil.getTourist(mContext)){
				//从充值页面过来的
				if(butype != null && butype.equals("ReCharge")){
					setPayFrangment_yue(pay,yue);
					return;
				}
				
				// Set before the fragment is built, so the book or VIP fragment sees that sign-in
				// just happened.
				isVipOut=true;
				if (ToolsUtil.isVIPProduct(bean.getId())) {//VIP
					setPayFrangment_vip();
				}else{
					setPayFrangment_book();
				}
			} else
				finish();
		}
		if (requestCode == 113 && resultCode == RESULT_OK) {
			if (payfragment!=null) {
				// The coupon and its details arrive as JSON strings and are parsed before
				// refreshing the order.
				String coupon = data.getStringExtra("coupon");
				String couponInfo = data.getStringExtra("couponInfo");
				JSONObject couponJson = JsonUtil.getJsonObject(coupon);
				JSONObject couponInfoJson = JsonUtil.getJsonObject(couponInfo);
				payfragment.refreshCouponOrder(couponJson, couponInfoJson);
			}
		}
		// Called for every request code so FragmentActivity can still route results to fragments
		// that started a request.
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the soft keyboard on return, but only when some view holds focus and provides a
		// window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder binder = null;
		if (getCurrentFocus() != null) {
			binder = getCurrentFocus().getWindowToken();
		}
		if (imm != null && binder != null) {
			imm.hideSoftInputFromWindow(binder,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
