/*
 * Shows the detail screen for one question bank. onCreateView starts three requests (detail,
 * recommended list and other list) when no detail has been parsed yet, and each reply arrives on
 * its own main-thread Handler. getJsonData copies the detail reply into the fragment's string
 * fields and menu list, then initView binds them to views, so initView needs mView from
 * onCreateView and parsed fields to be useful. Purchase state lives in isBuy and is copied into
 * the static Constants.onLineIsBuy. A locally saved order record also marks the bank bought and
 * starts a background confirmation whose reply "1" deletes that record.
 */
package com.sc.tk2.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.db.DownloadTikuHelper;
import com.sc.tk.download.loader.DownLoadSave;
import com.sc.tk.download.loader.DownLoadService;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.sc.tk.pay.activity.PayActivity;
import com.sc.tk.pay.alipay.AlixDemo;
import com.sc.tk.store.Preferences;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk.utils.StringUtils;
import com.sc.tk.utils.TimeUtils;
import com.sc.tk.view.RemoteImageView;
import com.sc.tk2.activity.DoTiKu1Activity;
import com.sc.tk2.activity.TiKuDetailActivity;
import com.sc.tk2.adapter.AllTikuSearchListViewAdapter;
import com.sc.tk2.application.TiKuApplication;
import com.sc.tk2.bean.TikuBean;
import com.sc.tk2.customview.NoScrollListView;
import com.sc.tk2.customview.TiKuDetailViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线题库题库详情页面
 */
public class TiKuDetailFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private final String tag = "TiKuFivethFragment";
	private TikuBean mTiKuFivethLevelBean;
	private Context mContext;
	private RadioButton rbMulu, rbJianjie, rbXiangguantuijian;
	private TextView tikuNameTv, tikuTiliangTv, tikuDaxiaoTv, priceTv,
			downladNumTv;
	private RemoteImageView rImageView;
	private WebView contentWv;
	private String muluStr = "", jianjieStr = "";
	/**
	 * Menu entries parsed from QuemMenu, one map per entry. Each map has keys MenuManageButtonID,
	 * flag, text, ModuleName, imgURL, tiku_id and isBuy, and the whole list is handed to
	 * DoTiKu1Activity.
	 */
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private View mView;
	private DownloadTikuHelper dbHelper;
	private LoginBean bean;
	private Button freeDownLoadBtn, buyBtn;
	public ScrollView scrollView;
	private NoScrollListView listView;
	private Handler handler;
	private AllTikuSearchListViewAdapter tuijianAdapter;
	private ArrayList<TikuBean> tuijianList;
	private String questionName = "", questionCount = "", sizeStr = "",
			questionCharge = "", questionImage = "", questionImagemax, questionID;
	/**
	 * Parsed from the reply's questionSize, set to 0 when the text is not a number, and formatted
	 * into sizeStr for display.
	 */
	private double questionSize = 0;
	private String questionLoadCount = "";
	private String isBuy = "0"; // 是否购买 "0"为没有购买,"1"为购买
	private TiKuDetailViewPager viewPager;
	private ArrayList<TikuBean> otherList;
	/**
	 * Created only in requestData when the network check passes. getJsonData and httpHandler
	 * dismiss it, and requestFreeData shows it again.
	 */
	private ProgressDialog pd;
	/**
	 * Read from the arguments; together with TimeUtils.isTimeFree it decides between claiming the
	 * bank for free and paying for it.
	 */
	private boolean isFree;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry a TikuBean under "bean". questionID starts as its id and is
		// replaced by the server's questionID once the detail reply is parsed.
		mTiKuFivethLevelBean = (TikuBean) getArguments().getSerializable("bean");
		Log.e("jieshoudaode bean", mTiKuFivethLevelBean.toString());
		isFree = getArguments().getBoolean("isFree", false);
		mContext = getActivity();
		bean = Preferences.getUserInfo(mContext);
		questionID = mTiKuFivethLevelBean.getId();
		dbHelper = DownloadTikuHelper.getInstance(mContext);

		// Created in onCreate, so it handles messages on the main thread. Only what == 2 from
		// sendMessageToServer is handled, and only an exact "1" reply removes the stored order
		// record named in the message data.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2) {
					String strResult = (String) msg.obj;
					if (strResult != null && !strResult.equals("")) {

						if (strResult.equals("1")) {
							Bundle bundle = msg.getData();
							String orderBean = bundle.getString("orderBean");
							Preferences.removeOrderBean(mContext, orderBean);
						}
					}
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.tiku_fiveth_level_page, null);

		scrollView = (ScrollView) mView.findViewById(R.id.scrollView);

		listView = (NoScrollListView) mView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		viewPager = (TiKuDetailViewPager) mView.findViewById(R.id.viewpager);

		// Kept across view recreation, so the new adapter shows any recommendations loaded
		// earlier.
		if (tuijianList == null)
			tuijianList = new ArrayList<TikuBean>();
		tuijianAdapter = new AllTikuSearchListViewAdapter(getActivity(),
				tuijianList);
		listView.setAdapter(tuijianAdapter);

		// An empty name and an empty menu list mean no detail has been parsed yet, so the three
		// requests run and initView waits for the detail reply. Otherwise the view is rebuilt and
		// bound straight from the fields.
		if (questionName.equals("") && list.size() == 0) {
			requestData();
			requestTuiJianData();
			requestOtherData();
		} else {
			initView(mView);
		}
		return mView;
	}

	/**
	 * 初始化界面
	 */
	private void initView(View v) {
		mTiKuFivethLevelBean.getName();

		// The scroll area is shown only when the detail reply produced at least one menu entry.
		if (list.size() > 0) {
			scrollView.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.INVISIBLE);
		}

		ImageView backBtn = (ImageView) mView.findViewById(R.id.imgBack);
		backBtn.setOnClickListener(this);
		
		ImageView homeBtn = (ImageView) mView.findViewById(R.id.imgHome);
		homeBtn.setOnClickListener(this);

		TextView headerTv = (TextView) mView.findViewById(R.id.tv_title);
		headerTv.setText("题库详情");

		rbMulu = (RadioButton) v.findViewById(R.id.tiku_fiveth_rb_mulu);
		rbJianjie = (RadioButton) v.findViewById(R.id.tiku_fiveth_rb_jianjie);
		rbXiangguantuijian = (RadioButton) v
				.findViewById(R.id.tiku_fiveth_rb_xiangguantuijian);
		// Checked before the listeners are attached, so onCheckedChanged does not run for this
		// initial state.
		rbMulu.setChecked(true);

		rbMulu.setOnCheckedChangeListener(this);
		rbJianjie.setOnCheckedChangeListener(this);
		rbXiangguantuijian.setOnCheckedChangeListener(this);

		tikuNameTv = (TextView) v.findViewById(R.id.tiku_fiveth_name_tv);
		tikuTiliangTv = (TextView) v.findViewById(R.id.tiku_fiveth_tiliang);
		tikuDaxiaoTv = (TextView) v.findViewById(R.id.tiku_fiveth_daxiao);
		downladNumTv = (TextView) v.findViewById(R.id.download_num);
		priceTv = (TextView) v.findViewById(R.id.tiku_fiveth_price);
		rImageView = (RemoteImageView) v.findViewById(R.id.tiku_fiveth_img);
		rImageView.setOnClickListener(this);

		contentWv = (WebView) v.findViewById(R.id.tiku_fiveth_wv_content);
		contentWv.getSettings().setDefaultTextEncodingName("UTF-8");
		contentWv.setFocusable(false);

		Button freeWorkBtn = (Button) v.findViewById(R.id.tiku_fiveth_btn_free);
		freeWorkBtn.setOnClickListener(this);
		freeDownLoadBtn = (Button) v
				.findViewById(R.id.tiku_fiveth_btn_freeload);
		freeDownLoadBtn.setOnClickListener(this);
		buyBtn = (Button) v.findViewById(R.id.tiku_fiveth_btn_buy);
		buyBtn.setOnClickListener(this);

		// The bank name is wrapped in two bracketed tags, and StringUtils gives each tag its own
		// color.
		String newquestionName = "[3D题库]" + questionName + "[免费下载]";
		SpannableStringBuilder changeKeyWordColor = StringUtils
				.changeKeyWordColor(newquestionName, "[3D题库]", "#F02929",
						"[免费下载]", "#00427C");
		tikuNameTv.setText(changeKeyWordColor);
		tikuTiliangTv.setText(questionCount + "题");
		tikuDaxiaoTv.setText(sizeStr + "M");
		downladNumTv.setText(questionLoadCount + "次");

		// A numeric zero price such as "0" or "0.00" hides the buy button and marks the bank
		// bought. Non-numeric text such as "" is treated as paid, and the price label then shows
		// the currency sign with that text.
		if (isZeroCharge(questionCharge)) {

			buyBtn.setVisibility(View.INVISIBLE);
			priceTv.setText("免费");
			Constants.onLineIsBuy = "1";
			isBuy = "1";

		} else {
			priceTv.setText("￥" + questionCharge);
		}

		// With no small image name, a fixed placeholder URL is loaded; otherwise the name is
		// appended to the small-picture folder URL.
		if (questionImage == null || questionImage.equals("")) {
			rImageView.setImageUrl("http://tk.quizbank.example/Images/nopic.gif");
		} else {
			rImageView
					.setImageUrl("http://admintk.quizbank.example/upload/SmallPic/"
							+ questionImage);
		}

		// The directory HTML is loaded first because the directory tab is the one checked above.
		contentWv.loadData(muluStr, "text/html; charset=UTF-8", null);
		LoginBean loginInfo = Preferences.getUserInfo(getActivity());
		// For a logged-in user, the key "user,bank,3,md5" is rebuilt from the user id, the bank id
		// and a fixed suffix. If a saved order record matches this key, the bank is shown as
		// bought and the BuyNow URL is sent to the server in the background.
		if (loginInfo.isHasLogin()) {
			String user_id = loginInfo.getUserID();
			String tiku_id = questionID;
			String plat = "3";
			String md5_code = AlixDemo.GetMD5Code(user_id + "_" + tiku_id
					+ "_3_SALT_PLACEHOLDER");

			String orderBean = user_id + "," + tiku_id + "," + plat + ","
					+ md5_code;
			if (Preferences.checkOrderBean(mContext, orderBean)) {
				buyBtn.setText("已购买");
				Constants.onLineIsBuy = "1";
				isBuy = "1";
				String urll = "http://app.quizbank.example/app/AndroidBuy.ashx?method=BuyNow&plat="
						+ plat
						+ "&user="
						+ user_id
						+ "&bookid="
						+ questionID
						+ "&tokey=" + md5_code;
				sendMessageToServer(orderBean, urll);
			}
		}

		// Label priority: bought, then free claim during the free period, then the normal buy
		// label.
		if (isBuy.equals("1")) {
			buyBtn.setText("已购买");
		} else {
			if (isFree && TimeUtils.isTimeFree()) {
				buyBtn.setText("立即领取");
			} else {
				buyBtn.setText("立即购买");
			}
		}
	}

	/**
	 * Parses the price text as a double and compares it with 0, so "0.00" counts as free while
	 * "abc" throws NumberFormatException and gives false.
	 */
	private boolean isZeroCharge(String charge) {
		try {
			return Double.parseDouble(charge) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Runs the GET request on a new thread. The result is posted to handler as what 2, with the
	 * order key in the message data so the handler knows which stored record to remove.
	 */
	private void sendMessageToServer(final String orderBean, final String urll) {
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				String result = AlixDemo.requestByGet(mContext, urll);
				Message message = Message.obtain();
				message.what = 2;
				message.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("orderBean", orderBean);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		};
		new Thread(mRunnable).start();
	}

	/**
	 * Fetches the detail. When a load status is stored, the URL also carries the user id, and the
	 * reply goes to httpHandler. Without a network, only a toast is shown and no dialog is
	 * created.
	 */
	private void requestData() {
		if (HttpUtil.checkNet(getActivity())) {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.setCanceledOnTouchOutside(false);

			if (!pd.isShowing()) {
				pd.show();
			}

			String key[] = {};
			String value[] = {};

			Log.e("请求的id", questionID);
			String url;
			if (Preferences.getLoadStatus(mContext) == null)
				url = Constants.getTikuDetailUrl(questionID);
			else {
				url = Constants.getTikuDetailUrl(questionID, bean.getUserID());
			}
			NetUtils.getData(httpHandler, url, key, value);
		} else {
			DialogUtil.showToast(getActivity(), "联网失败, 请稍后重试");
		}
	}

	/**
	 * Non-null content is parsed and then bound, which also dismisses the dialog inside
	 * getJsonData. Null content only dismisses the dialog and leaves the view unbound.
	 */
	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			Log.e("详情webContent", String.valueOf(webContent));
			if (webContent != null) {
				getJsonData(webContent);
				initView(mView);
			} else {
				pd.dismiss();
			}
		}
	};

	/**
	 * Only status 1 fills the fields; any other status shows the server's info text. The dialog is
	 * dismissed after every path, including a JSON error.
	 */
	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			Log.e("jo", jo.toString());
			int status = jo.getInt("status");
			String info = jo.getString("info");
			if (status == 1) {
				String data = jo.getString("data");
				JSONObject dataJo = new JSONObject(data);
				questionID = dataJo.getString("questionID");
				questionName = dataJo.getString("questionName");
				questionCount = dataJo.getString("questionCount");
				String questionSizeStr = dataJo.getString("questionSize");
				try {
					questionSize = Double.parseDouble(questionSizeStr);
				} catch (NumberFormatException e) {
					questionSize = 0;
					e.printStackTrace();
				}

				// The pattern "#.00" keeps two decimals and makes the integer part optional: 3.5
				// gives "3.50", and 0.5 gives ".50".
				DecimalFormat df = new DecimalFormat("#.00");
				sizeStr = df.format(questionSize);

				questionLoadCount = dataJo.getString("questionLoadCount");

				questionCharge = dataJo.getString("questionCharge");
				// The shared price is updated only when questionCharge is not JSON null.
				if (!dataJo.isNull("questionCharge")) {
					Constants.onLinePrice = questionCharge;
				}
				questionImage = dataJo.getString("questionImage");
				questionImagemax = dataJo.getString("questionImagemax");
				muluStr = dataJo.getString("questionList");
				jianjieStr = dataJo.getString("questionInfo");
				// When isBuy is missing or null, the earlier value stays, either the default "0"
				// or "1" set by a previous initView.
				if (!dataJo.isNull("isBuy")) {
					isBuy = dataJo.getString("isBuy");
					Constants.onLineIsBuy = isBuy;
				}

				// The list is cleared before refilling so a repeated reply does not duplicate
				// entries. tiku_id comes from the original argument bean, and isBuy is the value
				// current at parse time.
				JSONArray menus = dataJo.getJSONArray("QuemMenu");
				list.clear();

				for (int i = 0; i < menus.length(); i++) {
					JSONObject jsonObject = (JSONObject) menus.opt(i);
					HashMap<String, String> map = new HashMap<String, String>();

					String mmbId = jsonObject.getString("MenuManageButtonID");
					String flag = jsonObject.getString("flag");
					String name = jsonObject.getString("name");
					String imgURL = jsonObject.getString("imgURL");
					String ModuleName = jsonObject.getString("ModuleName");

					map.put("MenuManageButtonID", mmbId);
					map.put("flag", flag);
					map.put("text", name);
					map.put("ModuleName", ModuleName);
					map.put("imgURL", imgURL);
					map.put("tiku_id", mTiKuFivethLevelBean.getId());
					map.put("isBuy", isBuy);
					list.add(map);
				}

			} else {
				Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		pd.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:

			getActivity().onBackPressed();
			break;
		case R.id.imgHome:
			// Finishes every activity held in the application's activity list.
			List<Activity> list = TiKuApplication.getInstance().getActivityList();
			for (Activity a : list) {
				a.finish();
			}
			
			break;
		case R.id.tiku_fiveth_btn_free:
			// The bundle carries the bank name, menu list, id, count, size, purchase flag and
			// price to DoTiKu1Activity under the "data" extra.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("key_tiku_six_level_qname", questionName);
			bundle.putSerializable("key_tiku_six_level", this.list);
			bundle.putString("questionID", questionID);
			bundle.putString("questionName", questionName);
			bundle.putString("questionCount", questionCount);
			bundle.putString("questionSize", String.valueOf(questionSize));
			bundle.putString("isBuy", isBuy);
			bundle.putString("questionCharge", questionCharge);
			msg.setData(bundle);

			Intent intent = new Intent(getActivity(), DoTiKu1Activity.class);
			intent.putExtra("data", bundle);
			startActivity(intent);
			break;
		case R.id.tiku_fiveth_btn_freeload:
			downLoad();
			break;
		case R.id.tiku_fiveth_btn_buy:
			// 购买
			if (isBuy.equals("0")) {

				if (isFree && TimeUtils.isTimeFree()) {
					requestFreeData();
				} else {
					Intent i = new Intent(getActivity(), PayActivity.class);
					i.putExtra("tikuId", mTiKuFivethLevelBean.getId());
					i.putExtra("price", questionCharge);
					i.putExtra("questionName", questionName);
					i.putExtra("questionCount", questionCount);
					startActivity(i);
				}
			} else {
				Toast.makeText(getActivity(), "该题库已购买！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.tiku_fiveth_img:
			Intent imgIntent = new Intent(mContext, SeeImgActivity.class);
			// Opens the large image, using a fixed placeholder URL when no large image name was
			// parsed.
			if (questionImagemax == null || questionImagemax.equals("")) {
				imgIntent.putExtra("path",
						"http://tk.quizbank.example/Images/nopic_big.gif");
			} else {
				imgIntent
						.putExtra("path",
								"http://admintk.quizbank.example/upload/BigPic/" + questionImagemax);
			}
			startActivity(imgIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button is handled, and unchecked events are ignored. The two HTML
		// tabs reload their text every time, while the recommendation tab swaps the web view for
		// the list.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.tiku_fiveth_rb_mulu:
				rbMulu.setTextColor(Color.parseColor("#cc3300"));
				rbJianjie.setTextColor(Color.BLACK);
				rbXiangguantuijian.setTextColor(Color.BLACK);

				listView.setVisibility(View.INVISIBLE);
				contentWv.setVisibility(View.VISIBLE);
				contentWv.loadData(muluStr, "text/html; charset=UTF-8", null);
				break;

			case R.id.tiku_fiveth_rb_jianjie:
				rbMulu.setTextColor(Color.BLACK);
				rbJianjie.setTextColor(Color.parseColor("#cc3300"));
				rbXiangguantuijian.setTextColor(Color.BLACK);

				listView.setVisibility(View.INVISIBLE);
				contentWv.setVisibility(View.VISIBLE);
				contentWv.loadData(jianjieStr, "text/html; charset=UTF-8", null);
				break;

			case R.id.tiku_fiveth_rb_xiangguantuijian:
				rbMulu.setTextColor(Color.BLACK);
				rbJianjie.setTextColor(Color.BLACK);
				rbXiangguantuijian.setTextColor(Color.parseColor("#cc3300"));

				contentWv.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);

				break;

			default:
				break;
			}
		}
	}

	/**
	 * 下载功能
	 */
	private void downLoad() {
		// A non-zero result from getTargetTiku means a record for this bank already exists, so no
		// new download starts. Otherwise external storage must be mounted.
		if (dbHelper.getTargetTiku(questionID) != 0) {
			DialogUtil.showToast(getActivity(), "该题库已经下载,请到我的题库中查看");
		} else {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				DialogUtil.showToast(getActivity(),
						"题库下载中，您可以在我的下载中查看下载进度...");
				freeDownLoadBtn.setText("已下载");
				// Builds the record with download state "1" and the full small-image URL, inserts
				// it into the database, then registers it with DownLoadService and broadcasts the
				// begin-download action.
				OffLineTikuBean tBean = new OffLineTikuBean();
				tBean.setDownloadState(String.valueOf(1));
				tBean.setQuestionID(questionID);
				tBean.setQuestionName(questionName);
				tBean.setQuestionCount(questionCount);
				tBean.setPrice(questionCharge);
				tBean.setQuestionSize(String.valueOf(questionSize));
				tBean.setIsBuy(isBuy);
				tBean.setQuestionImage("http://admintk.quizbank.example/upload/SmallPic/" + questionImage);
				// The user id is attached only when a load status is stored.
				if (Preferences.getLoadStatus(mContext) != null) {
					LoginBean bean = Preferences.getUserInfo(mContext);
					tBean.setUserID(bean.getUserID());
				}
				dbHelper.insertTiku(tBean);
				if (tBean.getDownloadState().equals(String.valueOf(1))) {
					DownLoadService.setmDownload(tBean.getQuestionID(), tBean);
					Intent intent = new Intent();
					intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
					mContext.sendBroadcast(intent);
				}
			} else {
				Toast.makeText(getActivity(), "未安装SD卡", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 请求推荐题库数据
	 */
	private void requestTuiJianData() {
		// Sends single empty key and value arrays; the reply goes to httpTuiJianHandler.
		String url = Constants.getTiKuDetailTuiJIan(questionID);
		String[] key = { "" };
		String[] value = { "" };
		NetUtils.getData(httpTuiJianHandler, url, key, value);
	}

	private Handler httpTuiJianHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonTuiJianData(webContent);
			}
		}
	};

	/**
	 * 解析推荐题库数据
	 * 
	 * @param webContent
	 */
	private void getJsonTuiJianData(String webContent) {
		// The list is cleared first, so a null parse result leaves it empty. The reply is parsed
		// twice, once to test for null and once to fill the list, then the page scrolls back to
		// the top.
		tuijianList.clear();
		if (ParseJsonUtils.parseTiKuDetailTuiJianJson(webContent) != null)
			tuijianList.addAll(ParseJsonUtils
					.parseTiKuDetailTuiJianJson(webContent));
		tuijianAdapter.notifyDataSetChanged();
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * 请求其他热门推荐题库
	 */
	private void requestOtherData() {
		String url = Constants.getTiKuDetailOther(questionID);
		String[] key = { "" };
		String[] value = { "" };
		NetUtils.getData(httpOtherHandler, url, key, value);
	}

	private Handler httpOtherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonOtherData(webContent);
			}
		}
	};

	/**
	 * 解析其他热门推荐题库
	 * 
	 * @param webContent
	 */
	private void getJsonOtherData(String webContent) {
		// The second section is shown and filled only when the parsed list has at least one entry;
		// otherwise it is removed from the layout.
		otherList = ParseJsonUtils.parseTiKuDetailTuiJianJson(webContent);
		if (otherList != null && otherList.size() > 0) {
			mView.findViewById(R.id.layout2).setVisibility(View.VISIBLE);
			viewPager.setData(otherList);
		} else {
			mView.findViewById(R.id.layout2).setVisibility(View.GONE);
		}

		scrollView.smoothScrollTo(0, 0);
	}
	
	/**
	 * Requires a logged-in user. It sends UserId and the id transformed by
	 * StringUtils.encryptBookID, and reuses the dialog created in requestData.
	 */
	private void requestFreeData() {
		LoginBean loginInfo = Preferences.getUserInfo(getActivity());
		if (loginInfo.isHasLogin()) {
			pd.show();

			String url = Constants.buyFreeTiKuUrl();
			String key[] = { "UserId", "BookId" };
			String value[] = { loginInfo.getUserID(),
					StringUtils.encryptBookID(questionID) };
			NetUtils.getData(httpFreeHandler, url, key, value);
		} else {
			DialogUtil.showToast(getActivity(), "请先登录再领取");
		}
	}

	private Handler httpFreeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonFreeData(webContent);
			}
		}
	};

	/**
	 * Result "1" means the claim succeeded, "2" means the user already owns the bank, and anything
	 * else means failure. isBuy and the button label are left unchanged here.
	 */
	private void getJsonFreeData(String webContent) {
		String result = ParseJsonUtils.parseBuyFreeJson(webContent);
		pd.dismiss();
		if (result.equals("1")) {
			DialogUtil.showToast(getActivity(), "领取成功");
		} else if (result.equals("2")) {
			DialogUtil.showToast(getActivity(), "您已经购买过该题库");
		} else {
			DialogUtil.showToast(getActivity(), "领取失败");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens another detail screen for the tapped recommendation, passing its TikuBean under
		// "bean", the same key onCreate reads.
		if (parent == listView) {
			Intent intent = new Intent(getActivity(), TiKuDetailActivity.class);
			intent.putExtra("bean", tuijianList.get(position));
			startActivity(intent);
		}
	}

}
