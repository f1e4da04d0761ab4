/*
 * Recharge screen where the user either taps one of fifteen preset amounts or types an amount, and
 * then continues to PayActivity. A TextWatcher and an InputFilter keep the typed amount to at most
 * six integer digits and two decimals. The pay button reads only the typed text and starts
 * PayActivity for a result. When PayActivity returns RESULT_OK, this screen passes RESULT_OK to
 * its own caller and closes. The "明细" header action posts to the page-config endpoint and opens
 * the returned account-detail page in UserWebActivity.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class ReCharge extends BasePermissionActivity implements View.OnClickListener {
	/**
	 * One TextView for each preset amount tile. The number in each field name matches the yuan
	 * value that onClick shows for that tile.
	 */
	private TextView tv_money_6,tv_money_12, tv_money_18, tv_money_25, tv_money_30, tv_money_40,tv_money_88, tv_money_98, tv_money_128,
				tv_money_208,tv_money_258,tv_money_308,tv_money_518,tv_money_618,tv_money_998,tv_top_right, tv_yue,tv_should_pay ;
	private Button btn_pay;
	private EditText tv_recharge;
	private double yue;
	private Activity mContext;
	private MyProgressDialog pd;
	private TextView topTitle;
	private ImageView topLeft, iv_top_left;
	/**
	 * Holds all fifteen tiles so that setTvBg() can reset their backgrounds in one loop before a
	 * single tile is highlighted.
	 */
	private ArrayList<TextView> list = new ArrayList<TextView>();
	/**
	 * The preset amount last selected, starting at 6 to match the tile highlighted in initViews.
	 */
	private double pay = 0;
	/**
	 * Request code for PayActivity. onActivityResult acts only on results that carry it.
	 */
	private int PayrequestCode = 2742;

	@Override
	public void onCreate(Bundle save) {
		super.onCreate(save);
		ToolsUtil.setColor(getWindow(), Color.parseColor("#ff5a52"));
		this.setContentView(R.layout.user_recharge);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		// The current balance is passed in by the caller, with 0 as the default. It is shown in
		// tv_yue and forwarded to PayActivity and the detail page.
		yue = getIntent().getDoubleExtra("yue", 0);
		View topview = findViewById(R.id.top_view);
		topTitle = (TextView) topview.findViewById(R.id.top_title);
		topTitle.setText("我要充值");
		topTitle.setTextColor(Color.parseColor("#ffffff"));
		tv_top_right = (TextView) topview.findViewById(R.id.tv_top_right);
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_right.setText("明细");
		tv_top_right.setTextColor(Color.parseColor("#ffffff"));
		tv_top_right.setOnClickListener(this);
		iv_top_left = (ImageView) topview.findViewById(R.id.iv_top_left);
		iv_top_left.setImageResource(R.drawable.left_btn);
		iv_top_left.setBackgroundResource(0);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					finish();
					try {
						ToolsUtil.hideSoftKeyboard(mContext, tv_recharge);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		topview.setBackgroundColor(Color.parseColor("#ff5a52"));
		initViews();
		// Checks for a tourist account; the message says an account login is needed to recharge.
		ToolsUtil.checkTourist(ReCharge.this, "需要登录账号才可以充值！");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful payment closes this screen and reports RESULT_OK upward. Any other result
		// leaves the screen open.
		if (requestCode == PayrequestCode && resultCode == RESULT_OK) {
			ReCharge.this.setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initViews() {
		findViewById(R.id.tv_recharge_card).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,BookWebActivity.class);
				i.putExtra("url", URL.RECHARGE_CARD);
				i.putExtra("title", "");
				i.putExtra("LEFT_TITLE", "");
				mContext.startActivity(i);
			}
		});
		tv_yue = (TextView) this.findViewById(R.id.tv_yue);
		// The balance is formatted to two decimals, so 12.5 shows as "12.50" and 0 shows as
		// "0.00".
		tv_yue.setText(String.valueOf(new DecimalFormat("#0.00").format(yue)));
		tv_recharge = (EditText) findViewById(R.id.tv_recharge);
		tv_recharge.setHintTextColor(Color.parseColor("#c5c5c5"));
		// Only onTextChanged does any work. It rewrites over-long input with setText, and that
		// call fires the watcher again on text that is already trimmed.
		tv_recharge.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable sequence)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence sequence, int paramInt1, int paramInt2,int paramInt3)
			{
			}
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count)
			{
				try {
					boolean isOk = true;
					String str = sequence.toString();
					// split removes trailing empty strings, so "123." yields one piece and is
					// handled by the else branch, where the dot is allowed as a seventh character.
					String[] s = str.split("\\.");
					if(s.length>1){
						// More than six integer digits are cut to six. For example, "1234567.5"
						// becomes "123456.5".
						if (s[0].length()>6){
							str = str.replace(s[0], s[0].substring(0,6));
							tv_recharge.setText(str);
							isOk = false;
						}
						// Extra decimals beyond two are trimmed from the end. For example,
						// "12.345" gives num = 1 and becomes "12.34".
						int num = s[1].length()-2;
						if (num>0){
							str = str.substring(0, str.length()-num);
							tv_recharge.setText(str);
							isOk = false;
						}
					}else{
						// Covers input with no decimals. "1234567" is cut to "123456", while
						// "123456." gets limit 7 and is kept.
						int limit = 6;
						if(str.indexOf(".")>0){
							limit++;
						}
						if(str.length()>limit){
							str = str.substring(0, limit);
							tv_recharge.setText(str);
							isOk = false;
						}
					}
					// After a rewrite, the cursor goes back to the change start; otherwise it
					// moves just past the inserted characters. Any exception raised by trimming or
					// cursor placement is caught and ignored.
					Editable edt = tv_recharge.getText();
					if (edt instanceof Spannable) {
						Spannable spanText = (Spannable) edt;
						if(isOk){
							Selection.setSelection(spanText, start + count);
						}else{
							Selection.setSelection(spanText, start);
						}
					}
				}catch(Exception e){
					
				}
			}
		});
		// The filter is applied before the watcher sees a change, so an insertion it shortens
		// never reaches onTextChanged in full.
		tv_recharge.setFilters(new InputFilter[] {lengthfilter});
		// Focus and the soft keyboard are requested 200 ms after setup, once the view is attached,
		// so the amount field opens ready for typing.
		tv_recharge.postDelayed(new Runnable() {  
            public void run() {  
            	tv_recharge.setFocusable(true);  
            	tv_recharge.setFocusableInTouchMode(true);  
            	tv_recharge.requestFocus();  
                InputMethodManager inputManager = (InputMethodManager) tv_recharge.getContext()  
                        .getSystemService(Context.INPUT_METHOD_SERVICE);  
                inputManager.showSoftInput(tv_recharge, 0);  
            }  
        }, 200);  
		btn_pay = (Button) this.findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		tv_money_6 = (TextView) this.findViewById(R.id.tv_money_6);
		tv_money_6.setOnClickListener(this);
		list.add(tv_money_6);
		tv_money_12 = (TextView) this.findViewById(R.id.tv_money_12);
		tv_money_12.setOnClickListener(this);
		list.add(tv_money_12);
		tv_money_18 = (TextView) this.findViewById(R.id.tv_money_18);
		tv_money_18.setOnClickListener(this);
		list.add(tv_money_18);
		tv_money_25 = (TextView) this.findViewById(R.id.tv_money_25);
		list.add(tv_money_25);
		tv_money_25.setOnClickListener(this);
		tv_money_30 = (TextView) this.findViewById(R.id.tv_money_30);
		tv_money_30.setOnClickListener(this);
		list.add(tv_money_30);
		tv_money_40 = (TextView) this.findViewById(R.id.tv_money_40);
		tv_money_40.setOnClickListener(this);
		list.add(tv_money_40);
		tv_money_88 = (TextView) this.findViewById(R.id.tv_money_88);
		tv_money_88.setOnClickListener(this);
		list.add(tv_money_88);
		tv_money_98 = (TextView) this.findViewById(R.id.tv_money_98);
		tv_money_98.setOnClickListener(this);
		list.add(tv_money_98);
		tv_money_128 = (TextView) this.findViewById(R.id.tv_money_128);
		tv_money_128.setOnClickListener(this);
		list.add(tv_money_128);
		tv_money_208 = (TextView) this.findViewById(R.id.tv_money_208);
		tv_money_208.setOnClickListener(this);
		list.add(tv_money_208);
		tv_money_258 = (TextView) this.findViewById(R.id.tv_money_258);
		tv_money_258.setOnClickListener(this);
		list.add(tv_money_258);
		tv_money_308 = (TextView) this.findViewById(R.id.tv_money_308);
		tv_money_308.setOnClickListener(this);
		list.add(tv_money_308);
		tv_money_518 = (TextView) this.findViewById(R.id.tv_money_518);
		tv_money_518.setOnClickListener(this);
		list.add(tv_money_518);
		tv_money_618 = (TextView) this.findViewById(R.id.tv_money_618);
		tv_money_618.setOnClickListener(this);
		list.add(tv_money_618);
		tv_money_998 = (TextView) this.findViewById(R.id.tv_money_998);
		tv_money_998.setOnClickListener(this);
		list.add(tv_money_998);
		tv_should_pay = (TextView) this.findViewById(R.id.tv_should_pay);
		// The 6-yuan tile starts highlighted and the amount label starts at 6, in line with the
		// initial value of pay.
		tv_money_6.setBackgroundResource(R.drawable.bg_orange_stroke);
		pay = 6;
		tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>6元" + "</font>"));
		
	}

	/**
	 * Returning null accepts the inserted text unchanged; returning a subsequence inserts only
	 * that part.
	 */
	InputFilter lengthfilter = new InputFilter() {
		public CharSequence filter(CharSequence sequence, int start, int end,
				Spanned spanned, int dstart, int dend) {
			// An empty source is a deletion, and it is always allowed.
			if("".equals(sequence.toString())){
				return null;
			}
			String s = spanned.toString();
			// The pattern is a regular expression: two slashes followed by any one character. When
			// the existing text has a piece after such a match, that piece's length, minus one, is
			// the number of characters dropped from the end of the insertion.
			String s2[] = s.split("//.");
			if(s2.length>1){
				String str = s2[1];
				int c = str.length()+1-2;
				if(c>0){
					return sequence.subSequence(start, end-c);
				}
			}
			return null;
		}
	};

	@Override
	public void onClick(View view) {
		if (view == topLeft) {
			this.finish();
		} else if (view == tv_top_right) {
			// The detail page needs a non-empty friend id, both for the request and as the suffix
			// of the opened URL. Without one, the tap does nothing.
			if (SharedUtil.getFriendId(mContext) != null && !SharedUtil.getFriendId(mContext).equals("")) {
				try {
					// pd.show returns the dialog that is displayed, and it is stored back in pd so
					// that both callbacks dismiss that same dialog.
					if (!pd.isShowing()) {
						pd = pd.show(mContext, "正在加载，请稍后...", true, null);
					}
					Map<String, String> param = new HashMap<String, String>();
					// POST with an empty parameter map to the page-config endpoint, sent through
					// the application-wide Volley queue.
					SCApplication.mQueue.add(
							new PostResquest(param, 1, URL.GetPageConf, new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										try {
											// The "accountremain" entry of the parsed response is
											// the base URL. A null result, or any parsing
											// exception, shows the failure toast instead.
											String url = ParserJson.getTuiGuangOrMingXi(NetUtil.JSONTokener(response),"accountremain");
											if (url != null) {
												Intent intent = new Intent(mContext, UserWebActivity.class);
												intent.putExtra("url",url + SharedUtil.getFriendId(mContext));
												intent.putExtra("yue", yue);
												intent.putExtra("title", "账户明细");
												intent.putExtra("LEFT_TITLE", "返回");
												mContext.startActivity(intent);
											} else {
												DialogUtil.showToast(mContext,"页面打开失败，请稍后重试");
											}
										} catch (Exception e) {
											DialogUtil.showToast(mContext,"页面打开失败，请稍后重试");
										}
										// The dialog is dismissed on every success path, and the
										// error listener below dismisses it too, so it never stays
										// up after a response.
										pd.dismiss();
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {

										DialogUtil.showToast(mContext,"页面打开失败，请稍后重试");
										pd.dismiss();
									}
								}));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}else if (view == btn_pay){
			try {
				String money = tv_recharge.getText().toString();
				// An empty field does nothing and gives no message.
				if(money.isEmpty()){
					return;
				}
				// Non-numeric text such as a lone "." throws NumberFormatException here; it is
				// caught below and only printed.
				double d = Double.parseDouble(money);
				// Amounts under 0.01 are rejected with a toast. For example, "0.00" parses to 0
				// and stops here.
				if(d<0.01){
					DialogUtil.showToast(mContext,"充值金额不得低于1分钱");
					return;
				}
				ToolsUtil.hideSoftKeyboard(mContext, tv_recharge);
				Intent i = new Intent(mContext, PayActivity.class);
				i.putExtra("butype", "ReCharge");
				i.putExtra("pay", d);
				i.putExtra("yue", yue);
				// startActivityForResult with PayrequestCode is what lets onActivityResult close
				// this screen after a successful payment.
				mContext.startActivityForResult(i, PayrequestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view == tv_money_6) {
			// Each tile branch follows the same steps: reset every tile, highlight the tapped one,
			// rewrite the amount label with its value, and store that value in pay.
			setTvBg();
			tv_money_6.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>6元" + "</font>"));
			pay = 6D;
		} else if (view == tv_money_12) {
			setTvBg();
			tv_money_12.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>12元" + "</font>"));
			pay = 12D;
		} else if (view == tv_money_18) {
			setTvBg();
			tv_money_18.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>18元" + "</font>"));
			pay = 18D;
		} else if (view == tv_money_25) {
			setTvBg();
			tv_money_25.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>25元" + "</font>"));
			pay = 25D;
		} else if (view == tv_money_30) {
			setTvBg();
			tv_money_30.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>30元" + "</font>"));
			pay = 30D;
		} else if (view == tv_money_40) {
			setTvBg();
			tv_money_40.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>40元" + "</font>"));
			pay = 40D;
		} else if (view == tv_money_88) {
			setTvBg();
			tv_money_88.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>88元" + "</font>"));
			pay = 88D;
		} else if (view == tv_money_98) {
			setTvBg();
			tv_money_98.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>98元" + "</font>"));
			pay = 98D;
		} else if (view == tv_money_128) {
			setTvBg();
			tv_money_128.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>128元" + "</font>"));
			pay = 128D;
		} else if (view == tv_money_208) {
			setTvBg();
			tv_money_208.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>208元" + "</font>"));
			pay = 208D;
		} else if (view == tv_money_258) {
			setTvBg();
			tv_money_258.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>258元" + "</font>"));
			pay = 258D;
		} else if (view == tv_money_308) {
			setTvBg();
			tv_money_308.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>308元" + "</font>"));
			pay = 308d;
		} else if (view == tv_money_518) {
			setTvBg();
			tv_money_518.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>518元" + "</font>"));
			pay = 518d;
		}  else if (view == tv_money_618) {
			setTvBg();
			tv_money_618.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>618元" + "</font>"));
			pay = 618D;
		} else if (view == tv_money_998) {
			setTvBg();
			tv_money_998.setBackgroundResource(R.drawable.bg_orange_stroke);
			tv_should_pay.setText(Html.fromHtml("<font color=#333333>支付金额：&nbsp;&nbsp;</font>" + "<font color=#cc0000>998元" + "</font>"));
			pay = 998D;
		}
	}
	
	/**
	 * Sets the white-stroke background on every tile in list, which clears the previous orange
	 * highlight.
	 */
	private void setTvBg(){
		for(int i = 0;i<list.size();i++){
			list.get(i).setBackgroundResource(R.drawable.bg_white_stroke);
		}
	}
}
