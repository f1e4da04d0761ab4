/*
 * Shows the detail screen for one question bank. onCreate takes the bank id from the bean given to
 * the constructor. Each onResume starts three requests: the detail, recommended banks and banks
 * others bought. Their Handlers parse the JSON on the main thread and fill the views. For the
 * detail reply, getJsonData must run before initView, because initView reads the fields it sets.
 * Purchase state is kept in isBuy and copied to Constants.onLineIsBuy. initView can also mark the
 * bank bought from a locally saved order string and confirm that order with the server on a
 * background thread; the reply goes back through handler. Clicks lead to practice, offline
 * download, a free claim or payment.
 */
package com.alrovia.tk;

import android.annotation.SuppressLint;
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

import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.db.DownloadTikuHelper;
import com.sc.tk.download.loader.DownLoadSave;
import com.sc.tk.download.loader.DownLoadService;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.sc.tk.pay.alipay.AlixDemo;
import com.sc.tk.store.Preferences;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk.utils.StringUtils;
import com.sc.tk.utils.TimeUtils;
import com.sc.tk.view.RemoteImageView;
import com.sc.tk2.activity.TiKuDetailActivity;
import com.sc.tk2.application.TiKuApplication;
import com.sc.tk2.bean.TikuBean;
import com.sc.tk2.customview.NoScrollListView;
import com.sc.tk2.customview.TiKuDetailViewPager;
import com.alrovia.PayActivity;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击题库查看详情题库页面
 */
@SuppressLint("ValidFragment")
public class TkDetailFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private View mView;// 根布局控件
	private final String tag = "TiKuFivethFragment";
	/**
	 * Created anew by each requestData call that finds a network. Dismissed by getJsonData, by
	 * httpHandler when a reply has no content, and by getJsonFreeData; requestFreeData shows it
	 * again.
	 */
	private ProgressDialog pd;
	private TiKuDetailViewPager viewPager;
	/* 相关题库 */
	private NoScrollListView listView;
	public ScrollView scrollView;
	private com.sc.tk2.adapter.AllTikuSearchListViewAdapter tuijianAdapter;
	/**
	 * Built once in onCreateView and handed to tuijianAdapter; getJsonTuiJianData clears and
	 * refills this same list, then calls notifyDataSetChanged.
	 */
	private ArrayList<TikuBean> tuijianList;
	/* 目录、简介、相关推荐切换按钮 */
	private RadioButton rbMulu;
	private RadioButton rbJianjie;
	private RadioButton rbXiangguantuijian;
	private TextView tikuNameTv; // 题库名称
	private TextView tikuTiliangTv; // 题库题量
	private TextView tikuDaxiaoTv; // 题库大小
	private TextView downladNumTv; // 下载量
	private TextView priceTv; // 原价
	private RemoteImageView rImageView; // 题库封面
	private WebView contentWv; // 加载webView
	private Button freeDownLoadBtn; // 免费下载
	private Button buyBtn; // 购买
	/**
	 * HTML for the directory tab (questionList) and the intro tab (questionInfo); onCheckedChanged
	 * loads them into contentWv.
	 */
	private String muluStr = "";
	private String jianjieStr = "";
	/* 列表listview章节显示list */
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/* 题库的相应数据 */
	private String questionID;
	private String questionName = "";
	private String questionCount = "";
	private double questionSize;
	private String sizeStr = "";
	private String questionLoadCount = "";
	private String questionCharge = "";
	private String questionImage = ""; // 小图片
	private String questionImagemax;    //大图片
	/**
	 * Kept as a string and compared with equals. onClick treats only "0" as not bought, and
	 * initView shows the bought label only for "1".
	 */
	private String isBuy = "0"; // 购买状态0表示未购买,1表示已购买
	/**
	 * Set only by the two-argument constructor. Together with TimeUtils.isTimeFree it decides
	 * between a free claim and payment.
	 */
	private boolean isFree;
	/**
	 * Set only by the two-argument constructor. onCreate reads its id, getJsonData copies that id
	 * into every menu map, and the pay branch reads its picture.
	 */
	private TikuBean mTiKuFivethLevelBean;
	private TikuBean tikuBean;
	private Handler handler;
	private LoginBean bean;
	private DownloadTikuHelper dbHelper;

	// 构造一个TikuBean給当前的class赋值
	public TkDetailFragment(TikuBean mTiKuFivethLevelBean, Boolean isFree) {
		this.mTiKuFivethLevelBean = mTiKuFivethLevelBean;
		this.isFree = isFree;
	}
	
	public TkDetailFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		bean = Preferences.getUserInfo(mContext);
		questionID = mTiKuFivethLevelBean.getId();
		dbHelper=DownloadTikuHelper.getInstance(mContext);
		// Gets what == 2 messages from sendMessageToServer. When the server body is exactly "1",
		// the matching order string is removed from Preferences, so the next initView will not
		// resend it. Null, empty or any other body changes nothing.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2) {
					String str = (String) msg.obj;
					if (str == null || str.equals(""))
						return;
					if (str.equals("1")) { // 服务器已确认订单
						String orderBean = msg.getData().getString("orderBean");
						Preferences.removeOrderBean(mContext, orderBean);
					}
				}
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the layout also contains the title bar that initView wires up.
		mView = inflater.inflate(R.layout.tiku_fiveth_level_page, null);
		scrollView = (ScrollView) mView.findViewById(R.id.scrollView);
		listView = (NoScrollListView) mView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		viewPager = (TiKuDetailViewPager) mView.findViewById(R.id.viewpager);
		// The list survives view recreation because the fragment instance keeps the field; only
		// the adapter is rebuilt.
		if (tuijianList == null) {
			tuijianList = new ArrayList<TikuBean>();
		}
		tuijianAdapter = new com.sc.tk2.adapter.AllTikuSearchListViewAdapter(getActivity(), tuijianList);
		listView.setAdapter(tuijianAdapter);
		UserActive();
		return mView;
	};

	/**
	 * Posts a view record on a background thread with platform "3" and track type "1". It stops
	 * early when the friend id, longitude or street from the stored position is missing; latitude
	 * is not checked. It only logs when the first returned code is "1".
	 */
	private void UserActive() {
		// 用户打开活跃度
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userID = SharedUtil.getFriendId(mContext);
				String longitude = SharedUtil.getLongitude(mContext);
				String latitude = SharedUtil.getLatitude(mContext);
				String position = SharedUtil.getPosition(mContext);
				String street = ParserJson.getStreet(position);

				if (userID == null || longitude == null
						|| street == null) {
					return;
				}
				String productPlat = "3";
				String productID = questionID;
				String trackType = "1";
				String result = NetUtil.UserActive(mContext, userID, productPlat,
						productID, longitude, latitude, street, trackType);
				String[] code = ParserJson.getCreateGroupResult(result);
				if (result == null || code == null)
					return;
				if (code[0].equals("1")) {
					Log.i("TkDetailFragment", "浏览记录成功");
				}
			}

		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// All three requests run on every resume, so coming back from payment fetches the purchase
		// state again.
		requestData();
		requestTuiJianData();
		requestOtherData();
	}

	/**
	 * 初始化控件
	 * 
	 * @param v
	 */
	private void initView(View v) {
		// Runs from httpHandler after each detail reply that has content, so it finds views and
		// attaches listeners again each time.
		mTiKuFivethLevelBean.getName();
		// The content area appears only when the menu parsed from the detail reply has at least
		// one entry.
		if (list.size() > 0) {
			scrollView.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.INVISIBLE);
		}

		/* 头部的布局元素，返回，标题，主页 */
		ImageView backBtn = (ImageView) mView.findViewById(R.id.imgBack);
		backBtn.setOnClickListener(this);
		ImageView homeBtn = (ImageView) mView.findViewById(R.id.imgHome);
		homeBtn.setOnClickListener(this);
		TextView headerTv = (TextView) mView.findViewById(R.id.tv_title);
		headerTv.setText("题库详情");
		/* 头部的布局元素 结束 */
		rbMulu = (RadioButton) v.findViewById(R.id.tiku_fiveth_rb_mulu);
		rbJianjie = (RadioButton) v.findViewById(R.id.tiku_fiveth_rb_jianjie);
		rbXiangguantuijian = (RadioButton) v
				.findViewById(R.id.tiku_fiveth_rb_xiangguantuijian);
		// On the first call this runs before the listeners are attached, so it does not trigger
		// onCheckedChanged. That is why the directory HTML is loaded explicitly further down.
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
		// The name is wrapped in two bracketed tags, and changeKeyWordColor gives each tag its own
		// color.
		String newquestionName = "[3D题库]" + questionName + "[免费下载]";// 添加了免费下载前缀
		SpannableStringBuilder changeKeyWordColor = StringUtils
				.changeKeyWordColor(newquestionName, "[3D题库]",
				"#F02929", "[免费下载]", "#00427C");
		tikuNameTv.setText(changeKeyWordColor);
		tikuTiliangTv.setText(questionCount + "题");
		// sizeStr comes from DecimalFormat "#.00": 3.456 becomes "3.46M", and 0.5 becomes ".50M"
		// because the pattern allows no leading digit.
		tikuDaxiaoTv.setText(sizeStr + "M");
		downladNumTv.setText(questionLoadCount + "次");
		// A charge that parses to zero, such as "0" or "0.00", hides the buy button, shows the
		// free label and marks the bank as bought.
		if (isZeroCharge(questionCharge)) {
			buyBtn.setVisibility(View.INVISIBLE);
			priceTv.setText("免费");
			Constants.onLineIsBuy = "1";
			isBuy = "1";
		} else {
			priceTv.setText("￥" + questionCharge);
		}
		if (questionImage == null || questionImage.equals("")) {
			rImageView.setImageUrl("http://www.quizbank.example/Images/nopic.gif");
		} else {
			rImageView.setImageUrl("http://admin.quizbank.example/upload/SmallPic/" + questionImage);
		}
		contentWv.loadData(muluStr, "text/html; charset=UTF-8", null);
		LoginBean loginInfo = Preferences.getUserInfo(getActivity());
		// For a logged-in user, the order string is the user id, bank id, platform "3" and an MD5
		// of those three joined with a fixed suffix, all separated by commas. If that exact string
		// is stored in Preferences, the bank counts as bought and the order is confirmed with the
		// server.
		if (loginInfo.isHasLogin()==true) {
			String user_id = SharedUtil.getTkUserId(mContext);
			String tiku_id = questionID;
			String plat = "3";
			String md5_code = AlixDemo.GetMD5Code(user_id + "_" + tiku_id
					+ "_" + plat + "_" + "SALT_PLACEHOLDER");
			String orderBean = user_id + "," + tiku_id + "," + plat + ","
					+ md5_code;
			if (Preferences.checkOrderBean(mContext, orderBean)) {
				buyBtn.setText("已购买");
				Constants.onLineIsBuy = "1";
				isBuy = "1";
				final String urll;
		    	urll="http://app.quizbank.example/app/AndroidBuy.ashx?method=BuyNow&plat="
		    			+plat+"&user="+user_id+"&bookid="+questionID+"&tokey="+md5_code;
					sendMessageToServer(orderBean,urll);
			}
		}
		// Button text priority: bought first, then a free claim when both isFree and the time
		// window allow it, otherwise buy.
		if (isBuy.equals("1")) {
			buyBtn.setText("已购买");
		} else if (isFree && TimeUtils.isTimeFree()) {
			buyBtn.setText("立即领取");
		} else {
			buyBtn.setText("立即购买");
		}
	}

	/**
	 * Returns true only for a number equal to zero. For example, "0" gives true, "12.5" gives
	 * false, and text such as "abc" is caught and gives false.
	 */
	private boolean isZeroCharge(String charge) {
		try {
			return Double.parseDouble(charge) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Does the GET off the main thread, then passes the raw reply and the order string to handler.
	 * That way the Preferences removal happens on the main thread.
	 */
	private void sendMessageToServer(final String orderBean,final String urll) {
		Runnable mRunnable = new Runnable() {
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
	 * Handles the detail reply. On success it parses and then rebuilds the views; with no content
	 * it only closes the dialog and leaves the old views in place.
	 */
	private Handler httpHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
				initView(mView);
			} else {
				pd.dismiss();
			}
		}
	};

	/**
	 * 请求网络数据
	 */
	private void requestData() {
		// Without a network, it shows a toast and does not create or show the dialog.
		if (HttpUtil.checkNet(getActivity())) {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.setCanceledOnTouchOutside(false);
			if (!pd.isShowing()) {
				pd.show();
			}
			final String url;
			String[] key = {};
			String[] value = {};
			Log.e("请求的id",questionID);
			// When a user key is stored, it uses the URL variant that also carries the bank user
			// id.
			if (SharedUtil.getUserKey(mContext)==null) {
			    url = 	Constants.getTikuDetailUrl(questionID);
	    		Log.e("题库详情页", "url===="+url);
			}else {
				url = 	Constants.getTikuDetailUrl(questionID,SharedUtil.getTkUserId(mContext));
	    		Log.e("题库详情页", "url--"+url);
			}
			NetUtils.getData(httpHandler, url, key, value);
		} else { 
			DialogUtil.showToast(getActivity(),
					"联网失败, 请稍后重试");
		}
	}

	/**
	 * 解析json数据并设置数据源
	 * 
	 * @param webContent
	 */
	private void getJsonData(String webContent) {
		// Fields are only overwritten when status is 1; otherwise the server's info text is shown.
		// The dialog is dismissed on every path, including JSON errors.
		tikuBean = new TikuBean();
		try {
			JSONObject jo = new JSONObject(webContent);
			Log.e("jo", jo.toString());
			int status = jo.getInt("status");
			String info = jo.getString("info");
			if (status == 1) {
				String data = jo.getString("data");
				JSONObject dataJo = new JSONObject(data);
				// The id returned by the server replaces questionID, and the recommendation and
				// other-buyers requests use it.
				questionID = dataJo.getString("questionID");
				questionName = dataJo.getString("questionName");
				questionCount = dataJo.getString("questionCount");
				String questionSizeStr = dataJo.getString("questionSize");
				try {
					// A size that is not a number becomes 0, so the size label shows ".00M".
					questionSize = Double.parseDouble(questionSizeStr);
				} catch (NumberFormatException e) {
					questionSize = 0;
					e.printStackTrace();
				}
				DecimalFormat df = new DecimalFormat("#.00");
				sizeStr = df.format(questionSize);
				questionLoadCount = dataJo.getString("questionLoadCount");
				questionCharge = dataJo.getString("questionCharge");
				questionImage = dataJo.getString("questionImage");
				questionImagemax = dataJo.getString("questionImagemax");
				muluStr = dataJo.getString("questionList"); // 目录集合
				jianjieStr = dataJo.getString("questionInfo"); // 相关简介
				// isBuy is changed only when the key exists and is not null, so a value set
				// earlier stays. It is set before the menu loop, so each map gets the current
				// value.
				if (!dataJo.isNull("isBuy")){
					isBuy = dataJo.getString("isBuy"); // 判断题库有没有购买
					 Constants.onLineIsBuy = isBuy;
				}
				JSONArray menus = dataJo.getJSONArray("QuemMenu"); // 题库做题菜单
				// Cleared before refilling, so repeated resumes do not duplicate menu entries.
				list.clear();
				for (int i = 0; i < menus.length(); i++) {
					JSONObject jsonObject = (JSONObject) menus.opt(i);
					HashMap<String, String> map = new HashMap<String, String>();
					String mmbId = jsonObject.getString("MenuManageButtonID"); // 作业还是章节
					String flag = jsonObject.getString("flag");
					String name = jsonObject.getString("name");
					String imgURL = jsonObject.getString("imgURL");
					String ModuleName = jsonObject.getString("ModuleName");
					map.put("MenuManageButtonID", mmbId);
					map.put("flag", flag);
					map.put("text", name);
					map.put("ModuleName", ModuleName);// 模块名 就是那些同步练习,历史真题等
					map.put("imgURL", imgURL);
					map.put("tiku_id", mTiKuFivethLevelBean.getId());// 试卷id
					map.put("isBuy", isBuy);//是否已经购买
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
            // Home finishes every activity registered with the application.
            List<Activity> list = TiKuApplication.getInstance().getActivityList();
            for( Activity a:list )
            {
            	a.finish();
            }
			break;
		case R.id.tiku_fiveth_btn_free:
			// 免费做题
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
			bundle.putString("pic", questionImage);
			Log.e("题库详情页","questionImage"+questionImage);
			msg.setData(bundle);
			// The practice screen gets the bank data and the menu list in one bundle under the
			// extra "data".
			Intent intent = new Intent(getActivity(), DoTiKu1Activity.class);
			intent.putExtra("data", bundle);
			startActivity(intent);
			break;
		case R.id.tiku_fiveth_btn_freeload:
			downLoad();
			break;
		case R.id.tiku_fiveth_btn_buy:
				// A free claim needs both isFree and the time window. Otherwise the bank's charge
				// and count are parsed into a BookBean with package type 9, and PayActivity is
				// opened.
				if (isBuy.equals("0")) { // 判断是否购买，是0未购买，是1已购买
					if (isFree && TimeUtils.isTimeFree()) {
						requestFreeData();
					} else {
						// 跳转到PayActivity购买题库，传递题库信息
						Intent payIntent = new Intent(getActivity(),
								PayActivity.class);
						BookBean b = new BookBean();
						b.setId(questionID);
						b.setPrice(Double.parseDouble(questionCharge));
						b.setName(questionName);
						b.setCount(Integer.parseInt(questionCount));
						b.setPackageType(9);
						b.setBook_file("");
						b.setPic(mTiKuFivethLevelBean.getPic());

						payIntent.putExtra("bookid", questionID);
						payIntent.putExtra("bean", b);
						payIntent.putExtra("frominfo", false);
						getActivity().startActivity(payIntent);
					}
	
				} else {
					Toast.makeText(getActivity(), "该题库已购买！", Toast.LENGTH_SHORT)
							.show();
				}
			break;
		case R.id.tiku_fiveth_img:
			Intent intent2=new Intent(mContext,SeeImgActivity.class);
			// Opens the large cover, or the fallback image when no large image name came back.
			if (questionImagemax==null || questionImagemax.equals("")) {
				intent2.putExtra("path", "http://www.quizbank.example/Images/nopic_big.gif");
			}else {
				intent2.putExtra("path", "http://admin.quizbank.example/upload/BigPic/"+questionImagemax);
			}
			startActivity(intent2);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a button becoming checked does anything; the directory and intro tabs share one
		// WebView, while the third tab shows the recommendation list.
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
			}
		}
	}

	/**
	 * Downloads only when the database count for this id is 0 and the button has not already been
	 * relabeled. The relabel happens right away, so a second tap gets the already-downloaded
	 * toast.
	 */
	private void downLoad() {
		/*
		 * 判断题库是否存在数据库，不存在加入
		 */
		if (dbHelper.getTargetTiku(questionID)==0&&!freeDownLoadBtn.getText().toString().equals("已下载")) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getActivity(), "未安装SD卡", Toast.LENGTH_LONG)
							.show();
				} else {
					DialogUtil.showToast(getActivity(), "题库下载中，您可以在我的下载中查看下载进度...");
					freeDownLoadBtn.setText("已下载");
					// 加入数据库
					final OffLineTikuBean tBean = new OffLineTikuBean();
					tBean.setQuestionID(questionID);
					tBean.setQuestionName(questionName);
					tBean.setQuestionCount(questionCount);
					tBean.setPrice(questionCharge);
					tBean.setQuestionSize(String.valueOf(questionSize));
					tBean.setIsBuy(isBuy);
					tBean.setQuestionImage("http://admin.quizbank.example/upload/SmallPic/"+questionImage);
					DownloadTikuHelper helper=DownloadTikuHelper.getInstance(mContext);
					// The owner is the bank user id when a user key exists, otherwise "-1". The
					// record is inserted only if it does not already exist for that owner. The
					// download service is started by broadcast only when the inserted bean's state
					// is "1".
					if (SharedUtil.getUserKey(mContext)!=null){
						tBean.setUserID(SharedUtil.getTkUserId(mContext));
						if (!helper.isOfflineTikuExit(tBean,SharedUtil.getTkUserId(mContext))) {
							helper.insertTiku(tBean);
							if (tBean.getDownloadState().equals(String.valueOf(1))) {
								// 后台下载
								DownLoadService.setmDownload(tBean.getQuestionID(),tBean);
								Intent intent = new Intent();
								intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
								mContext.sendBroadcast(intent);
							}
						}						
					}else {
						if (!helper.isOfflineTikuExit(tBean,"-1")) {
							helper.insertTiku(tBean);
							if (tBean.getDownloadState().equals(String.valueOf(1))) {
								// 后台下载
								DownLoadService.setmDownload(tBean.getQuestionID(),tBean);
								Intent intent = new Intent();
								intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
								mContext.sendBroadcast(intent);
							}							
						}											
					}
					// Any exception from recording the download is caught, so it cannot undo the
					// queued download.
					try {
						UserActiveDown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

		} else {// 已存在
			DialogUtil.showToast(getActivity(),
					"该题库已经下载,请到我的题库中查看");
		}

	}

	/*
	 * 下载记录
	 */
	private void UserActiveDown() {
		// 用户下载活跃度
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userID = SharedUtil.getFriendId(mContext);
				String longitude = SharedUtil.getLongitude(mContext);
				String latitude = SharedUtil.getLatitude(mContext);
				String position = SharedUtil.getPosition(mContext);
				String street = ParserJson.getStreet(position);

				if (userID == null || longitude == null
						|| street == null) {
					return;
				}
				String productPlat = "3";
				String productID = questionID;
				String trackType = "4";
				String result = NetUtil.UserActive(mContext, userID, productPlat,
						productID, longitude, latitude, street, trackType);
				String[] code = ParserJson.getCreateGroupResult(result);
				if (result == null || code == null)
					return;
				if (code[0].equals("1")) {
					Log.i("TkDetailFragment", "下载记录成功");
				}
			}

		}).start();
	}

	/**
	 * 请求推荐题库数据
	 */
	private void requestTuiJianData() {
		String url = Constants.getTiKuDetailTuiJIan(questionID);
		String[] key = { "" };
		String[] value = { "" };
		NetUtils.getData(httpTuiJianHandler, url, key, value);
	}

	private Handler httpTuiJianHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonTuiJianData(webContent);
			}
		}
	};

	/**
	 * Clearing first means a reply that fails to parse leaves the list empty instead of stale. The
	 * parser runs twice, once to check for null and once to add. The scroll then returns to the
	 * top.
	 */
	private void getJsonTuiJianData(String webContent) {
		tuijianList.clear();
		if (ParseJsonUtils.parseTiKuDetailTuiJianJson(webContent) != null) {
			tuijianList.addAll(ParseJsonUtils
					.parseTiKuDetailTuiJianJson(webContent));
		}
		tuijianAdapter.notifyDataSetChanged();
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * 请求别人购买数据
	 */
	private void requestOtherData() {
		String url = Constants.getTiKuDetailOther(questionID);
		String[] key = { "" };
		String[] value = { "" };
		NetUtils.getData(httpOtherHandler, url, key, value);
	}

	private Handler httpOtherHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonOtherData(webContent);
			}
		}
	};

	/**
	 * 解析别人购买json数据
	 * 
	 * @param webContent
	 */
	private ArrayList<TikuBean> otherList;

	/**
	 * Uses the same parser as the recommendations. The layout2 section with its pager is shown
	 * only when there is at least one entry; otherwise it is removed with GONE.
	 */
	private void getJsonOtherData(String webContent) {
		otherList = ParseJsonUtils.parseTiKuDetailTuiJianJson(webContent);
		if (otherList != null && otherList.size() > 0) {
			mView.findViewById(R.id.layout2).setVisibility(View.VISIBLE);
			viewPager.setData(otherList);
		} else {
			mView.findViewById(R.id.layout2).setVisibility(View.GONE);
		}
		scrollView.smoothScrollTo(0, 0);
	}

	private void requestFreeData() {
		// Needs a stored user key; it reuses the dialog from requestData and passes the book id
		// through encryptBookID.
		if (SharedUtil.getUserKey(mContext) != null) {
			pd.show();
			String url = Constants.buyFreeTiKuUrl();
			String[] key = { "UserId", "BookId" };
			String[] value = { SharedUtil.getTkUserId(mContext),
					StringUtils.encryptBookID(questionID) };
			NetUtils.getData(httpFreeHandler, url, key, value);
		} else {
			DialogUtil.showToast(getActivity(), "请先登录再领取");
		}
	}

	private Handler httpFreeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonFreeData(webContent);
			}
		}
	};

	/**
	 * Result "1" means claimed, "2" means already owned, and anything else counts as failure.
	 */
	private void getJsonFreeData(String webContent) {
		String result = ParseJsonUtils.parseBuyFreeJson(webContent);
		pd.dismiss();
		if (result.equals("1")) { // 领取成功
			DialogUtil.showToast(getActivity(), "领取成功");
		} else if (result.equals("2")) { // 已经领取过
			DialogUtil.showToast(getActivity(), "您已经购买过该题库");
		} else { // 领取失败
			DialogUtil.showToast(getActivity(), "领取失败");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the recommendation list opens a new detail screen, passing the bean at the tapped
		// position.
		if (parent == listView) {
			Intent intent = new Intent(getActivity(), TiKuDetailActivity.class);
			intent.putExtra("bean", tuijianList.get(position));
			startActivity(intent);
		}
	}

}
