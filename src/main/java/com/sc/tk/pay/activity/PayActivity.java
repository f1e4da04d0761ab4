/*
 * Shows a payment screen for one question bank whose ID, name, price and question count arrive as
 * intent extras, and starts the payment flow chosen with five radio buttons. Checking a button
 * sets pay_tag and swaps which indicator image is visible, and the next button dispatches on
 * pay_tag. On every resume, a logged-in user's purchase status is fetched on a background thread
 * and posted through handler to update, which records the purchase in the local database. For tag
 * 5, MessagePayThread requests an order and posts the reply through messageHandler, which
 * dismisses the progress dialog and opens the SMS payment SDK.
 */
package com.sc.tk.pay.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.db.DownloadTikuHelper;
import com.sc.tk.pay.alipay.AlixDemo;
import com.alrovia.tk.pay.unionpay.MerchantClientOrderActivity;
import com.sc.tk.pay.webview.WebViewPaymentActivity;
import com.sc.tk.store.Preferences;
import com.sc.tk.utils.ApplyNetDataUtil;
import com.vsofo.vpaysmszf.IPayResultCallback;
import com.vsofo.vpaysmszf.SDKAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中心
 * 
 */
public class PayActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private RadioButton webRb, clientRb, voiceRb, onlineRb,unionpay_message_rb;
	/**
	 * Stays null until the first selection; changeImage unchecks it when another button is chosen,
	 * so only one button stays checked.
	 */
	private RadioButton currentRb;
	private ImageView alipay_web_iv, alipay_client_iv, unionpay_voice_iv,
			unionpay_online_iv,unionpay_message_iv;
	/**
	 * Set to alipay_web_iv in initView, so the first selection hides that image before showing the
	 * chosen one.
	 */
	private ImageView currentIV;

	private TextView pay_name_tv, pay_count_tv;
	private String tikuId;// 题库ID
	private String qName;// 题库名称
	private String price;// 题库金额
	private String questionCount;// 题库题数
	private Intent intent;// 意图
	private ProgressDialog pd;
	/**
	 * Holds 1 to 5 once a button is checked; at -1 the next button does nothing.
	 */
	int pay_tag = -1;// 支付标识

	/**
	 * Handles only what == 1, posted by MessagePayThread; pd is already set because showDialog
	 * runs before that thread starts.
	 */
	private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                pd.dismiss();
                String data = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(data);
                    // A missing key throws JSONException, which is caught below after the dialog
                    // has already been dismissed.
                    int success = json.getInt("success");
                    String info = json.getString("info");
                    if (success == 1) {
                        // On success the server's info is used as the order ID, passed with the
                        // price to the SMS payment SDK.
                        String spurl = "http://pay.shop.example/Pay/Mode/mobilePay/MessageService.aspx?mz=" + price + "&oid=" + info;
                        System.out.println("spurl::" + spurl);
                        SDKAPI.startPay(PayActivity.this, spurl, qName, new IPayResultCallback() {
							@Override
							public void onPayResult(int resultCode, String resultString,
									String receipt) {
		                        // Codes 100 to 104 each show resultString as a long toast; any
		                        // other code shows nothing.
		                        if (100 == resultCode) {
		                            Toast.makeText(PayActivity.this, resultString, Toast.LENGTH_LONG).show();
		                        }
		                        if (101 == resultCode) {
		                            Toast.makeText(PayActivity.this, resultString, Toast.LENGTH_LONG).show();
		                        }
		                        if (102 == resultCode) {
		                            Toast.makeText(PayActivity.this, resultString, Toast.LENGTH_LONG).show();
		                        }
		                        if (103 == resultCode) {
		                            Toast.makeText(PayActivity.this, resultString, Toast.LENGTH_LONG).show();
		                        }
		                        if (104 == resultCode) {
		                            Toast.makeText(PayActivity.this, resultString, Toast.LENGTH_LONG).show();
		                        }
		                    
							}
						});
                        } else {
                            // On failure, info carries the server's message for the user.
                            Toast.makeText(PayActivity.this, info, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This local variable shadows the intent field, which is only assigned in onClick.
		Intent intent = getIntent();
		tikuId = intent.getStringExtra("tikuId");
		price = intent.getStringExtra("price");
		qName = intent.getStringExtra("questionName");
		questionCount = intent.getStringExtra("questionCount");
		// The layout must be set before initView, which looks up its views.
		setContentView(R.layout.activity_pay);// 加载布局
		initView();// 初始化组件
	}
	/**
	 * Receives what == 2 from the status thread in onResume and hands the reply to update on the
	 * main thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				String data = (String) msg.obj;
				update(data);
			}
		};
	};
	/**
	 * 查询服务器上的付费状态
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A non-null load status counts as logged in; otherwise no status query is made.
		if (Preferences.getLoadStatus(PayActivity.this) != null) {
			final String[] key = { "MemberId", "ProductId" };// 请求key
			LoginBean bean = Preferences.getUserInfo(PayActivity.this);
			// Values pair with the keys by position: user ID to MemberId, tikuId to ProductId.
			final String[] values = { bean.getUserID(), tikuId };// 请求value
			// 请求网络数据
			Thread thread = new Thread() {
				public void run() {
					super.run();
					// The request runs on every resume, so returning from a payment screen checks
					// the status again.
					String data = ApplyNetDataUtil.getData(
							"http://api.shop.example/index.php/Admin/Question/checkPay", key, values);
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = data;
					handler.sendMessage(msg);
				};
			};
			thread.start();
		}
	}

	/*
	 * 解析服务器数据
	 * 
	 * @param data
	 */
	public void update(String data) {
		// A null or empty reply, such as from a failed request, is ignored.
		if (data != null && !data.equals("")) {
			try {
				JSONObject json = new JSONObject(data);
				String info = json.getString("info");
				String status = json.getString("status");
				String user_id = Preferences.getUserInfo(PayActivity.this)
						.getUserID();
				String tiku_id = tikuId;
				String plat = "3";
				// The signature is the MD5 of user, bank, platform 3 and a fixed salt joined by
				// underscores; with user u1 and bank t9, orderBean becomes "u1,t9,3,<md5>".
				String md5_code = AlixDemo.GetMD5Code(user_id + "_" + tiku_id
						+ "_" + 3 + "_" + "SIGN_SALT_PLACEHOLDER");
				String orderBean = user_id + "," + tiku_id + "," + plat + ","
						+ md5_code;
				// Either a server status of "1" or a matching order stored in Preferences counts
				// as paid.
				if (status.equals("1")
						|| Preferences.checkOrderBean(PayActivity.this,
								orderBean)) {
					//若查看题库付费成功，加载
					DownloadTikuHelper dtHelper = DownloadTikuHelper.getInstance(this);
					if (Preferences.getLoadStatus(PayActivity.this) != null) {
						LoginBean bean = Preferences
								.getUserInfo(PayActivity.this);
						boolean bool = dtHelper.updateBuyState(tikuId, bean
								.getUserID(), "1");// 修改本地数据库付费状态
						// When updateBuyState returns false, a row is inserted with this bank's
						// details and the current user ID.
						if (bool == false) {
							try {
								System.out.println("插入数据");
								OffLineTikuBean offLineBean = new OffLineTikuBean();
								offLineBean.setQuestionCount(questionCount);
								offLineBean.setQuestionID(tikuId);
								offLineBean.setQuestionName(qName);
								offLineBean.setPrice(price);
								offLineBean.setUserID(bean.getUserID());
								dtHelper.insertTiku(offLineBean);
							} catch (Exception e) {
								// Insert failures are only printed, so the screen continues
								// without a local record.
								System.out.println("异常");
							}
						}
					}
				} else {
					// Unpaid and no stored order: show the server's info message.
					Toast.makeText(PayActivity.this, info,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// Title and back button are looked up inside the included header view, not the whole
		// layout.
		View topView = findViewById(R.id.pay_top);
		TextView topTitle_tv = (TextView) topView
				.findViewById(R.id.header_title);// 顶部标题
		topTitle_tv.setText("支付中心");
		ImageButton backImgBt = (ImageButton) topView
				.findViewById(R.id.header_back);// 返回按钮
		backImgBt.setVisibility(View.VISIBLE);// 设置返回按钮可见
		backImgBt.setOnClickListener(this);// 设置监听事件
		// 初始化题库名称与价格
		pay_name_tv = (TextView) findViewById(R.id.pay_name_tv);// 题目名称
		pay_count_tv = (TextView) findViewById(R.id.pay_count_tv);// 题目价格
		pay_name_tv.setText(qName);
		// The price is shown as received in the intent extra.
		pay_count_tv.setText("请选择支付方式（支付金额： " + price + ")");
		// 初始化按钮
		webRb = (RadioButton) findViewById(R.id.alipay_web_rb);
		clientRb = (RadioButton) findViewById(R.id.alipay_client_rb);
		voiceRb = (RadioButton) findViewById(R.id.unionpay_voice_rb);
		onlineRb = (RadioButton) findViewById(R.id.unionpay_online_rb);
		unionpay_message_rb=(RadioButton) findViewById(R.id.unionpay_message_rb);//短信支付
		// 设置监听事件
		webRb.setOnCheckedChangeListener(this);
		clientRb.setOnCheckedChangeListener(this);
		voiceRb.setOnCheckedChangeListener(this);
		onlineRb.setOnCheckedChangeListener(this);
		unionpay_message_rb.setOnCheckedChangeListener(this);
		alipay_web_iv = (ImageView) findViewById(R.id.alipay_web_iv);
		alipay_client_iv = (ImageView) findViewById(R.id.alipay_client_iv);
		unionpay_voice_iv = (ImageView) findViewById(R.id.unionpay_voice_iv);
		unionpay_online_iv = (ImageView) findViewById(R.id.unionpay_online_iv);
		unionpay_message_iv=(ImageView) findViewById(R.id.unionpay_message_iv);
		// No radio button is checked yet, so pay_tag stays -1 until the user chooses.
		currentIV = alipay_web_iv;
		// 下一步按钮
		Button nextBtn = (Button) findViewById(R.id.pay_next);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if (v_id == R.id.header_back) {// 返回按钮
			this.finish();
		} else if (v_id == R.id.pay_next) {// 下一步按钮
			// Both flows that follow need a logged-in user; otherwise a login prompt is shown.
			if (pay_tag == 1) {// WEB支付
				if (Preferences.getLoadStatus(PayActivity.this) != null) {
					intent = new Intent(this, WebViewPaymentActivity.class);
					intent.putExtra("tikuId", tikuId);
					intent.putExtra("price", price);
					startActivity(intent);
				} else {
					Toast.makeText(PayActivity.this, "请先登录", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (pay_tag == 2) {// 客户端支付
				if (Preferences.getLoadStatus(PayActivity.this) != null) {
					intent = new Intent(this, AlixDemo.class);
					intent.putExtra("questionID", tikuId);
					intent.putExtra("price", price);
					intent.putExtra("questionName",qName);
					startActivity(intent);
				} else {
					Toast.makeText(PayActivity.this, "请先登录", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (pay_tag == 3) {// 语音回拨支付

			} else if (pay_tag == 4) {// 在线支付
				// Tag 4 forwards all of this screen's extras unchanged and does not check login.
				intent = new Intent(this, MerchantClientOrderActivity.class);
				Bundle bundle = getIntent().getExtras();
				intent.putExtras(bundle);
				startActivity(intent);
			}else if(pay_tag==5){//话费支付
				if (Preferences.getLoadStatus(PayActivity.this) != null) {
					// Member ID, price and product ID are sent as query parameters of a GET
					// request.
					String url="http://pay.shop.example/Pay/Mode/mobilePay/MessageService.aspx?MemberId="+Preferences.getUserInfo(PayActivity.this).getUserID()+"&Price="+price+"&ProductId="+tikuId;
					System.out.println("url::"+url);
					MessagePayThread thread=new MessagePayThread(url);
					// The dialog is created before the thread starts so messageHandler can dismiss
					// it.
					showDialog();
					thread.start();
				} else {
					Toast.makeText(PayActivity.this, "请先登录", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int buttondId = buttonView.getId();
		if (buttondId == R.id.alipay_web_rb) {// 判断是否为Web支付
			// Only checked events act; the uncheck events that changeImage triggers through
			// setChecked(false) pass through here with no effect.
			if (isChecked) {
				pay_tag = 1;
				changeImage(webRb, alipay_web_iv);
			}
		} else if (buttondId == R.id.alipay_client_rb) {// 判断是否为客户端支付
			if (isChecked) {
				pay_tag = 2;
				changeImage(clientRb, alipay_client_iv);
			}
		} else if (buttondId == R.id.unionpay_voice_rb) {// 判断是否为语音回拨支付
			if (isChecked) {
				pay_tag = 3;
				changeImage(voiceRb, unionpay_voice_iv);
			}
		} else if (buttondId == R.id.unionpay_online_rb) {// 判断是否为在线支付
			if (isChecked) {
				pay_tag = 4;
				changeImage(onlineRb, unionpay_online_iv);
			}
		}else if(buttondId==R.id.unionpay_message_rb){
			if(isChecked){
				pay_tag=5;
				changeImage(unionpay_message_rb,unionpay_message_iv);
			}
		}
	}

	/**
	 * 改变按钮
	 * 
	 * @param rb
	 * @param iv
	 */
	private void changeImage(RadioButton rb, ImageView iv) {
		// Choosing the current button again changes nothing. Example: web then client unchecks
		// web, hides its image, shows the client image and makes client current.
		if (rb != currentRb) {
			if (currentRb != null) {
				currentRb.setChecked(false);
			}
			currentRb = rb;
			currentIV.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			currentIV = iv;
		}

	}

    /**
     * Each call creates a new dialog and stores it in pd.
     */
    private void showDialog() {
        pd = new ProgressDialog(PayActivity.this);
        pd.setMessage("Loading...");
        pd.show();
    }
	
    /**
     * Performs the tag-5 order request off the main thread and posts the body to messageHandler as
     * what 1.
     */
    class MessagePayThread extends Thread {
        String url;

        MessagePayThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            super.run();
            try {
                URL testUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) testUrl.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("GET");
                // Connect and read each time out after 3000 ms; a timeout ends in the IOException
                // catch and posts nothing.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                int status = connection.getResponseCode();
                System.out.println(status);
                // Any 2xx status is read; other statuses post nothing.
                if (status / 100 == 2) {
                    InputStream is = connection.getInputStream();
                    // The body is read in 1024-byte chunks until read returns -1, then decoded
                    // with the platform default charset and posted.
                    byte[] data = new byte[1024];
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while (true) {
                        int count = is.read(data);
                        if (count == -1) {
                            String str = new String(bos.toByteArray());
                            System.out.println(str);
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = str;
                            messageHandler.sendMessage(msg);
                            return;
                        } else {
                            bos.write(data, 0, count);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
