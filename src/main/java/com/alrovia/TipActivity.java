/*
 * Shows a tipping screen for one author: a list header with the author's picture and name, the
 * user's balance and six fixed-amount tip buttons, above a paged list of earlier tips for a book,
 * with a footer that loads further pages. onCreate reads the author, book and platform ids from
 * the launching intent, builds the views, then requests the author details and the first page of
 * tip history. If no author id was passed, it first looks the author up from the book. Each resume
 * resends stored recharge orders and, for a logged-in user, refreshes the balance kept in yue,
 * which every tip button checks before asking to confirm a tip. All network calls are POST
 * requests on a shared Volley queue whose listeners update the views, and several of them sign
 * their parameters with an MD5 token over the joined values.
 */
package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.bean.AuthorBean;
import com.alrovia.bean.BookBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.CircleImageView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the author, book, platform, balance and paging state in fields. Request URLs and
 * parameters are built from these fields at send time, and the response callbacks read and
 * overwrite them.
 */
public class TipActivity extends Activity {
	
	/**
	 * One row of tip history, filled by friendListParser and read field by field in
	 * TipAdapter.getView. A gender of 1 selects the male default avatar; any other value selects
	 * the female one.
	 */
	public class TipBean {
		String userId;			//用户id
		String userName;
		double tip;				//打赏金额
		String tipTime;			//打赏时间
		String userHeadUrl;		//用户的头像url
		int gender;				//用户性别 1男，其他为女
	}
	
	private Activity mContext;
	
	//顶栏
	private RelativeLayout topView;
	private TextView title;
	private ImageView back, right;
	
	//作者信息
	private CircleImageView authorLogo;
	private TextView authorSentence, authorName;
	
	//打赏相关的相关信息
	private TextView tipAbout, tipMoneyLeft, tipPay;			//关于打赏的说明，账户余额，充值按钮
	private String moneyLeftString = "", totalTipNumber = "";	//用于显示账户余额和打赏总金额
	private TextView tipTotalNumber;					//打赏人数
	private Button button1, button2, button5, button10, button50, button100;	//默认打赏金额按钮（1元，2元，5元，10元，50元，100元）
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Options for the author logo: the launcher icon is shown for an empty or failing URL, images
	 * are cached on disk but not in memory, and no rounded corners are applied.
	 */
	private DisplayImageOptions options;
	
	//作者id
	private String authorId;
	private String bookId;		//书的id
	/**
	 * Defaults to 1 when the intent has no "plat" extra. It is sent, and included in the token,
	 * only by tip requests; history requests always send PlatNum 1.
	 */
	private int platNum;		//平台id
	
	//打赏历史数据
	private ListView tipPeopleList;
	private TipAdapter tipAdapter;			//自定义的
	private ArrayList<TipBean> allTipList;
	private View mHeadView, mFootView;
	/**
	 * Last balance the server reported. It starts at 0.0, so the tip buttons open recharge until
	 * showYue succeeds. getYue sets it back to 0.0 for an empty, failed or unparsable reply.
	 */
	private Double yue = 0.0;
	private TextView moreTextView;
	/**
	 * Total number of tippers, written by friendListParser from book.count and shown after every
	 * history response. It keeps its earlier value when a reply has no "book" object.
	 */
	private int count = 0;
	/**
	 * Page number sent as itemStart. It goes up by one per footer tap and is reset to 0 when the
	 * book changes or after a successful tip.
	 */
	private int index = 0;			//打赏历史的请求数据页对应的序号，从0开始
	
	/**
	 * onActivityResult acts only on a result that carries this request code together with
	 * RESULT_OK.
	 */
	private int RequestCode_Tip = 12;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_main);
        
        mContext = this;
        
        Intent intent = getIntent();
        authorId = intent.getStringExtra("author");
        bookId = intent.getStringExtra("bookId");
        platNum = intent.getIntExtra("plat", 1);
        
        
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launch) // 设置url空显示图片
				.showImageOnFail(R.drawable.ic_launch).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()) // 非圆角图片
				.build();
        
        // initView must run before initData, because initData sets the adapter on the ListView and
        // the response handlers write into header and footer views that initView inflates.
        initView();
        initData();
    }

	@Override
	protected void onResume() {
		super.onResume();
		
        //如有必要，则进行补单
        checkRecharge();
		// The balance is fetched only when a non-empty friend id is stored. Otherwise the balance
		// text keeps its layout default and yue keeps its last value.
		if (SharedUtil.getFriendId(mContext)!=null && !"".equals(SharedUtil.getFriendId(mContext))) {
			showYue();
		}
	}
	
	private void checkRecharge()
	{
		try {
			// A missing or empty friend id means nobody is logged in, so there are no orders to
			// resend.
			final String id=SharedUtil.getFriendId(this.mContext);
			if(id==null||id.equals("")){
				return;
			}
			ArrayList<String> list = SharedUtil.getRechargeOrder(mContext, SharedUtil.getFriendId(mContext));
			if(list!=null&&list.size()>0)
			{
				for(int i=0;i<list.size();i++)
				{
					// Each stored order is an "orderNo,money" string split on the comma. An entry
					// without a comma throws here; the outer catch logs it, and the orders after
					// it are not sent on this pass.
					String[] a=list.get(i).split(",");
					final String order_number=a[0];
					final String paymoney=a[1];
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", id);
					params.put("money", paymoney);
					params.put("orderNo", order_number);
					// The token is an MD5 over "ClientRecharge", the user id, the amount and the
					// order number joined by underscores, plus a fixed suffix. It covers the same
					// values sent as parameters, so editing one side alone makes them disagree.
					String token = MD5Util.md5To32("ClientRecharge_" + id + "_" + paymoney + "_" + order_number + "_YOUR_TOKEN_SALT");
					params.put("token", token);
					SCApplication.mQueue.add(new PostResquest(params, Method.POST,
		    				"http://api.tipapp.example/EBook/EBookOrderHandle.ashx?method=ClientRecharge", new Response.Listener<String>() {
		    					@Override
		    					public void onResponse(String arg0) {
		    						
		    						String json = NetUtil.JSONTokener(arg0);
		    						
		    						String[] a=ParserJson.ThirdOpenedChange(json);
		    						// Only a first field equal to "1" counts as success. In that
		    						// case the order is deleted from storage so the next resume
		    						// skips it. Any other reply, or a network error, leaves the
		    						// order stored for a later onResume.
		    						if(a!=null&&a[0].equals("1"))
		    						{
		    							DialogUtil.showToast(mContext, "补单成功");
		    							SharedUtil.deleteRechargeOrder(mContext,id, order_number);
		    						}
		    					}
		    				}, new Response.ErrorListener() {
		    					@Override
		    					public void onErrorResponse(VolleyError arg0) {
		    						
		    					}
		    				}));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		try {
			// A result from TipAbout may carry a new author id, a new book id, or both. Each is
			// applied only when non-empty. Any exception is swallowed before the call passes on to
			// super.
			if (resultCode == RESULT_OK) {
				if (requestCode == RequestCode_Tip) {
					if (data != null) {
						String authorchoose = data.getStringExtra("author");
						if (authorchoose != null && !authorchoose.equals("")) {						
							authorId = authorchoose;				
							getAuthorDetail();
						}
						
						String idchoose = data.getStringExtra("bookId");
						// Switching books drops the loaded rows: the list gets a fresh adapter
						// over a new empty list, and loading restarts from page 0.
						if (idchoose != null && !idchoose.equals("")) {								
							//清空上下数据
							index = 0;						//请求列表序号置0
							bookId = idchoose;
							allTipList = new ArrayList<TipBean>();	//list中的数据清空
							tipAdapter = new TipAdapter(mContext, allTipList);
							tipPeopleList.setAdapter(tipAdapter);
							//访问数据
							getTipHistory(index);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView() {
		
		//顶栏
		topView = (RelativeLayout) findViewById(R.id.top_view);
		topView.setBackgroundColor(getResources().getColor(R.color.top_bar_normal_bg));
		// The listener handed to ToolsUtil.exDo closes this screen.
		ToolsUtil.exDo(this, topView, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right = (ImageView) topView.findViewById(R.id.imgHome);
		title = (TextView) topView.findViewById(R.id.top_title);
		title.setVisibility(View.VISIBLE);
		title.setText("打 赏");
		
		// The author info, balance and tip buttons live in a header view inside the ListView, so
		// they scroll together with the tip rows.
		mHeadView = getLayoutInflater().inflate(R.layout.tip_main_headview, null);
		authorLogo = (CircleImageView) mHeadView.findViewById(R.id.tip_author_logo);
		authorName = (TextView) mHeadView.findViewById(R.id.tip_author_name);
		authorSentence = (TextView) mHeadView.findViewById(R.id.tip_sentence);
		tipAbout = (TextView) mHeadView.findViewById(R.id.tip_about);
		tipAbout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TipAbout.class);
				startActivityForResult(intent, RequestCode_Tip);
			}
		});
		
		tipMoneyLeft = (TextView) mHeadView.findViewById(R.id.tip_money_left);
		tipPay = (TextView) mHeadView.findViewById(R.id.tip_pay);
		// Users with a non-empty friend id go to the recharge screen, which receives the current
		// balance. Everyone else goes to login.
		tipPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//充值
				if (SharedUtil.getFriendId(mContext)!=null && !"".equals(SharedUtil.getFriendId(mContext))) {
					//已登录，进充值页面
					Intent intent = new Intent(mContext, ReCharge.class);
					intent.putExtra("yue", yue);
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
				}
				else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
				
			}
		});
		
		tipTotalNumber = (TextView) mHeadView.findViewById(R.id.tip_total_number);
		button1 = (Button) mHeadView.findViewById(R.id.tip_1_yuan);
		button2 = (Button) mHeadView.findViewById(R.id.tip_2_yuan);
		button5 = (Button) mHeadView.findViewById(R.id.tip_5_yuan);
		button10 = (Button) mHeadView.findViewById(R.id.tip_10_yuan);
		button50 = (Button) mHeadView.findViewById(R.id.tip_50_yuan);
		button100 = (Button) mHeadView.findViewById(R.id.tip_100_yuan);
		// All six amount buttons follow the same rule. If the balance, rounded to three decimals,
		// is at least the amount, a confirmation dialog is shown and the tip is sent. Otherwise
		// recharge opens with the current balance and an insufficient-balance toast appears.
		// Example: yue 4.9996 rounds to 5.000, so the 5 button tips, while 4.9994 rounds to 4.999
		// and opens recharge.
		button1.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (doubleEquals(yue, 1)) {
					tipWithYue(1);
				}
				else {
					//余额不足
					Intent intent = new Intent(mContext, ReCharge.class);
					intent.putExtra("yue", yue);
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
					DialogUtil.showToast(mContext, "余额不足，请先充值");
				}
			}
		});
		
		button2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (doubleEquals(yue, 2)) {
					tipWithYue(2);
				}
				else {
					//余额不足
					Intent intent = new Intent(mContext, ReCharge.class);
					intent.putExtra("yue", yue);
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
					DialogUtil.showToast(mContext, "余额不足，请先充值");
				}
			}
		});
		
		button5.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (doubleEquals(yue, 5)) {
					tipWithYue(5);
				}
				else {
					//余额不足
					Intent intent = new Intent(mContext, ReCharge.class);
					intent.putExtra("yue", yue);
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
					DialogUtil.showToast(mContext, "余额不足，请先充值");
				}
			}
		});
		
		button10.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (doubleEquals(yue, 10)) {
					tipWithYue(10);
				}
				else {
					//余额不足
					Intent intent = new Intent(mContext, ReCharge.class);
					intent.putExtra("yue", yue);
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
					DialogUtil.showToast(mContext, "余额不足，请先充值");
				}
			}
		});
		
		button50.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (doubleEquals(yue, 50)) {
					tipWithYue(50);
				}
				else {
					//余额不足
					Intent intent = new Intent(mContext, ReCharge.class);
					intent.putExtra("yue", yue);
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
					DialogUtil.showToast(mContext, "余额不足，请先充值");
				}
			}
		});
		
		button100.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (doubleEquals(yue, 100)) {
					tipWithYue(100);
				}
				else {
					//余额不足
					Intent intent = new Intent(mContext, ReCharge.class);
					intent.putExtra("yue", yue);
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
					DialogUtil.showToast(mContext, "余额不足，请先充值");
				}
			}
		});
		
		// The footer's text serves as both the load-more control and the status line for the
		// history list.
		mFootView = getLayoutInflater().inflate(R.layout.tip_about_footer, null);
		moreTextView = (TextView) mFootView.findViewById(R.id.tip_more_books);
		moreTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Another page is requested only after at least one row has loaded. Each tap adds
				// one to index and passes it as itemStart.
				if (allTipList.size() > 0) {
					index++;
					//获取数据
					getTipHistory(index);
				}
			}
		});
		tipPeopleList = (ListView) findViewById(R.id.tip_people_list);
		// Header and footer are added as non-selectable, and before initData calls setAdapter,
		// which older ListView versions require for headers and footers.
		tipPeopleList.addHeaderView(mHeadView, null, false);
		tipPeopleList.addFooterView(mFootView, null, false);
		
	}	
    
	private void initData() {
		allTipList = new ArrayList<TipBean>();
		
		// With an author id from the intent, the details are fetched directly. Without one, the
		// book details are fetched first to find the author, so the header fills in after two
		// round trips.
		if (authorId!=null && !"".equals(authorId)) {
			//获取该作者的信息
			getAuthorDetail();
		}
		else {
			//通过bookId获取书详情，书详情有用户id
			getAuthorId();
		}
		
		tipAdapter = new TipAdapter(mContext, allTipList);
		tipPeopleList.setAdapter(tipAdapter);
		
		// The history request does not wait for the author lookup; both run in parallel on the
		// queue.
		getTipHistory(index);
	}
	
	//余额保留3位小数后是否不小于打赏金额
	private boolean doubleEquals(Double f, int tip) {
		// Rounds half-up to three decimals through BigDecimal and then compares with >=, so the
		// result answers "does the balance cover the tip", not "are they equal". Example: 10.0
		// against 10 gives true; 9.99 against 10 gives false.
		Double f1 = new BigDecimal(f).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
		
		return f1 >= tip ? true : false;
	}
	
	//从bookId去获取作者id
	private void getAuthorId() {
		// Takes the author id from the book-detail reply's user id. Only a non-empty id leads to
		// getAuthorDetail; otherwise the header stays unfilled with no message. A network error
		// shows a retry toast.
		String GetBookDetail = "http://service.ebookstore.example/app/GetBookDetail.ashx?book_id="+bookId;
		SCApplication.mQueue.add(new PostResquest(null, Method.POST, GetBookDetail, 
				new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				
				String json = NetUtil.JSONTokener(arg0);
				BookBean bookDetail = ParserJson.bookDetailParser(json, bookId);
				if (bookDetail != null) {
					authorId = bookDetail.getUserId();				
					if (authorId != null && !"".equals(authorId)) {
						//获取该作者的信息
						getAuthorDetail();
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				DialogUtil.showToast(mContext, "连接服务器失败，请重试");
			}
		}));
	}
	
	//获取作者头像和名称
	private void getAuthorDetail() {
		
		// The URL uses authorId as it is when the request is sent, so a later change from
		// onActivityResult needs a new call, as that method makes.
		String GetAuthorDetail = "http://www.ebookstore.example/app/Author.ashx?userId="+authorId;
		SCApplication.mQueue.add(new PostResquest(null, Method.POST, GetAuthorDetail, 
				new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				
				String json = NetUtil.JSONTokener(arg0);
				final AuthorBean authorBean = authDetailParser(json);
				if (authorBean != null) {
					// Posts the image display onto the logo view's message queue instead of
					// calling it inline.
					authorLogo.post(new Runnable() {

						@Override
						public void run() {
							imageLoader.displayImage(authorBean.getLogoUrl(), authorLogo, options);
						}
					});
				
					// An empty or missing name shows a fixed fallback name. A null bean changes
					// nothing in the header.
					if (authorBean.getName() != null && !"".equals(authorBean.getName())) {
						authorName.setText(authorBean.getName());
					}
					else {
						authorName.setText("星河电子书");
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				DialogUtil.showToast(mContext, "连接服务器失败，请重试");
			}
		}));
	}
	
	//解析该作者信息
	public static AuthorBean authDetailParser(String s) {
		// Returns null for empty input or for a status other than 1; a status of 1 fills all five
		// fields. A JSON error is only logged, so the caller can receive a partly filled bean, or
		// a bean with no fields set if "status" itself could not be read.
		AuthorBean bean;
		if (s==null || "".equals(s)) {
			return null;
		}
		bean = new AuthorBean();
		try {
			JSONObject obj = new JSONObject(s);
			bean.setStatus(obj.getInt("status"));
			if (bean.getStatus() == 1) {
				bean.setUserId(obj.getString("userId"));
				bean.setName(obj.getString("name"));
				bean.setIntro(obj.getString("jianjie"));
				bean.setLogoUrl(obj.getString("logoUrl"));
				bean.setBookNum(obj.getInt("bookNum"));
			}
			else {
				bean = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bean;
	}

	//解析打赏结果，返回的是json数据的字符串
	public static boolean tipParser(String s) {
		// Any integer "result" other than -1 counts as success. Empty input, bad JSON, or a
		// missing or non-integer result gives false.
		if(s==null || "".equals(s)) {
			return false;
		}
		try {
			JSONObject obj = new JSONObject(s);
			if(obj.getInt("result") != -1) {				//表示成功
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	//查询账户余额，服务器的返回值是json格式，包含status和data两个属性
	private void showYue() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", SharedUtil.getFriendId(mContext));
		// The token is an MD5 of "QueryYuE_", the user id and a fixed suffix, and it matches the
		// userID parameter sent alongside it.
		String token = MD5Util.md5To32("QueryYuE_" + SharedUtil.getFriendId(mContext) + "_YOUR_TOKEN_SALT");
		params.put("token", token);
		
		SCApplication.mQueue.add(new PostResquest(params, Method.POST,
				"http://api.tipapp.example/app/UserHandler/UserAccount.ashx?method=QueryYuE", new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {

						String json = NetUtil.JSONTokener(arg0);
						// A failed or malformed reply sets yue to 0.0, so the screen shows 0.00
						// and the tip buttons then open recharge.
						yue = getYue(json);
						
						// The "0.00" pattern always shows two decimals, for example 12.5 shows as
						// 12.50.
						DecimalFormat df = new DecimalFormat("0.00");
						df.format(yue);
						//显示余额
						tipMoneyLeft.setText("账户余额：" + df.format(yue) + "元");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						DialogUtil.showToast(mContext, "账户余额获取失败，请重试");
					}
				}));
	}
	
	/**
	 * Shows a confirm dialog. The chosen amount is sent only from the confirm listener. Both
	 * listeners dismiss the dialog through the alert field, which holds what showAlert returned.
	 */
	private void tipWithYue(final int tip) {
		alert = DialogUtil.showAlert(mContext, "提示", "确定打赏该作者吗?", "确定", "取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				alert.dismiss();
				
				final String Url = "http://api.tipapp.example/Recharge/YuE/ajax.ashx?method=Reward";
				Map<String, String> params = new HashMap<String, String>();
				params.put("userID", SharedUtil.getFriendId(mContext));
				params.put("bookid", bookId);
				params.put("platNum", platNum + "");
				// The whole amount is sent with a literal ".00", so 5 becomes "5.00". The token
				// uses the same text, joined as Reward_user_book_plat_5.00 plus the fixed suffix.
				params.put("money", tip+".00");
				String token = MD5Util.md5To32("Reward_" + SharedUtil.getFriendId(mContext) + "_" +bookId + "_" + platNum + "_" + tip+".00_YOUR_TOKEN_SALT");
				params.put("token", token);
				
				SCApplication.mQueue.add(new PostResquest(params, Method.POST, Url, 
		    			new Listener<String>() {
		    				@Override
		    				public void onResponse(String arg0) {
		    					String json = NetUtil.JSONTokener(arg0);
		    					boolean isTipSucess = tipParser(json);
		    					if (isTipSucess) {
		    						
		    						// After a successful tip, the balance is fetched again and the
		    						// history reloads from page 0 so the new entry appears.
		    						showYue();
		    						
		    						//刷新,增加该条纪录
		    						refresh();
		    						
		    						DialogUtil.showToast(mContext, "多谢这位看官的打赏，您的支持就是我们的动力！");
		    					} else {						
		    						DialogUtil.showToast(mContext, "打赏不成功");
		    					}
		    				}
		    			}, new Response.ErrorListener() {
		    				@Override
		    				public void onErrorResponse(VolleyError arg0) {
		    					PostResquest.showError(mContext);
		    				}
		    			}));
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		
		
		
	}
	
	/**
	 * Holds the dialog currently shown by tipWithYue; each call overwrites it.
	 */
	private Dialog alert;
	
	//获取此刻的账户余额
	public static Double getYue(String json) {
		// Returns "data" only when "status" is 1. Empty input, any other status, a missing field
		// or bad JSON all give 0.0, so a failed lookup cannot be told apart from a zero balance.
		if (json==null || "".equals(json)) {
			return 0.0;
		}
		try {
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("status")==1) {
				return obj.getDouble("data");
			}
			else {
				return 0.0;
			}
		} catch (Exception e) {
			return 0.0;
		}
	}
	
	//打赏后刷新数据
	private void refresh() {
		// Points allTipList at a new empty list but does not touch the adapter. The adapter keeps
		// showing its old list until the page-0 reply calls setTipList with the new one.
		index = 0;					//请求列表序号置0
		allTipList = new ArrayList<TipBean>();	//list中的数据清空
		//访问数据
		getTipHistory(index);
	}
	
	//获取打赏历史数据，针对该书是ebookId，即bookId
	private void getTipHistory(int index) {
		// Sends the current bookId with a page size of 10 and itemStart set to the page index. The
		// reply is appended to allTipList, whichever list that field holds when the reply arrives.
		final String urlString = "http://api.tipapp.example/app/AppEBookQuery.ashx?order=8";
		Map<String, String> params = new HashMap<String, String>();
		params.put("BookId", bookId);				//书的id
		params.put("PlatNum", "1");
		params.put("PageSize", "10");
		params.put("itemStart", index + "");
		
		SCApplication.mQueue.add(new PostResquest(params, Method.POST,
				urlString, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						
						String json = NetUtil.JSONTokener(arg0);
						ArrayList<TipBean> tempList = new ArrayList<TipBean>();
						tempList = friendListParser(json);															
						//更新UI
						tipTotalNumber.setText("（已有" + count + "人打赏）");
						
						// New rows are appended and the footer offers more. An empty page shows
						// "no more records" if rows exist, or the "nothing yet" text on a first
						// empty load.
						if (tempList != null && tempList.size() > 0) {
							allTipList.addAll(tempList);
							if (allTipList.size() > 0) {
								tipAdapter.setTipList(allTipList);
								tipAdapter.notifyDataSetChanged();
								moreTextView.setText("查看更多>");
								moreTextView.setVisibility(View.VISIBLE);
							}
						}
						else {
							//显示没有数据了
							if (allTipList.size() > 0) {
								moreTextView.setText("没有记录了");	//这里是加载更多
								moreTextView.setVisibility(View.VISIBLE);
							}
							else {
								moreTextView.setText("还没有浏览记录");	//第一次进来数据为空
								moreTextView.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						DialogUtil.showToast(mContext, "连接服务器失败");
						moreTextView.setText("很遗憾，没有找到任何记录");
						// A failed request only replaces the footer text. Rows already loaded stay
						// in place.
						moreTextView.setVisibility(View.VISIBLE);
					}
				}));
	}
	
	/**
	 * Returns null only for empty input. Otherwise it returns a list, which is empty when there is
	 * no "book" object. Items are read in order, and an item missing any field stops parsing, so
	 * only the items before it are returned. It also updates count as a side effect.
	 */
	private ArrayList<TipBean> friendListParser(String json) {
		if (json == null || "".equals(json)) {
			return null;
		}
		ArrayList<TipBean> tempList = new ArrayList<TipBean>();
		try {
			JSONObject obj = new JSONObject(json);
			
			if (obj.has("book")) {
				JSONObject books = obj.getJSONObject("book");
				count = books.getInt("count");
				JSONArray itemsArray = books.getJSONArray("item");
				for(int i=0;i<itemsArray.length();i++)
				{
					JSONObject userObj = itemsArray.getJSONObject(i);
					
					TipBean bean = new TipBean();
					DecimalFormat df = new DecimalFormat("#.00");
					bean.tip = userObj.getDouble("money");
					df.format(bean.tip);
					bean.tipTime = userObj.getString("addTime");
					
					JSONObject infoObj = userObj.getJSONObject("allUser");
					bean.userId = infoObj.getString("UserID");
					bean.userName = infoObj.getString("NickName2");
					bean.userHeadUrl = infoObj.getString("UserHead");
					// Gender comes from the nested UserInfo.InfoSex and drives the avatar choice
					// in getView.
					bean.gender = infoObj.getJSONObject("UserInfo").getInt("InfoSex");
					tempList.add(bean);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return tempList;
	}
	
	/**
	 * Renders tip rows from the list reference it is given and does not copy that list. setTipList
	 * swaps the reference, so callers must call notifyDataSetChanged afterwards.
	 */
	public class TipAdapter extends BaseAdapter {
		protected ImageLoader mImageLoader = ImageLoader.getInstance();
		private Context mContext;
		private LayoutInflater inflater;
		private ArrayList<TipBean> tempList;
		private DisplayImageOptions options1, options2;	//头像不一样
		
		public TipAdapter(Context context, ArrayList<TipBean> tipList) {
			mContext = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tempList = tipList;
			// Two option sets differ only in their placeholder image: options1 uses the male head
			// and options2 the female one. Both stretch the image to fit, round its corners with
			// radius 10, and cache on disk only.
			options1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.head_man) // 设置图片下载期间显示的图片
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageForEmptyUri(R.drawable.head_man) // 设置url空显示图片
			.showImageOnFail(R.drawable.head_man).cacheInMemory(false)
			.cacheOnDisc(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(10)) // 圆角图片
			.build();

			options2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.head_women) // 设置图片下载期间显示的图片
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageForEmptyUri(R.drawable.head_women) // 设置url空显示图片
			.showImageOnFail(R.drawable.head_women).cacheInMemory(false)
			.cacheOnDisc(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(10)) // 圆角图片
			.build();
		}

		public void setTipList(ArrayList<TipBean> tipList) {
			tempList = tipList;
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows, not an error.
			if (tempList == null) {
				return 0;
			}
			return tempList.size();
		}

		@Override
		public Object getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row view is inflated only when there is none to reuse. Its child views are
			// looked up once and stored in the tag, then read back from the tag when the view is
			// recycled.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.tip_plist_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.tip_pname);
				holder.tipValue = (TextView) convertView
						.findViewById(R.id.tip_pvalue);
				holder.tipTime = (TextView) convertView
						.findViewById(R.id.tip_ptime);
				holder.head = (ImageView) convertView
						.findViewById(R.id.tip_phead);

				convertView.setTag(holder);
			} else {
				holder = new ViewHolder();
				holder = (ViewHolder) convertView.getTag();
			}

			// 代表第position条数据。tempList中存的数据
			TipBean bean = tempList.get(position);
			if (bean != null) {
				holder.name.setText(bean.userName);
				holder.tipValue.setText("打赏" + Double.toString(bean.tip) + "元");
				
				//时间转换，返回的时间字符串形如/Date(毫秒数)/
				try {
					Calendar calendar = Calendar.getInstance();
					// The server's time looks like "/Date(N)/" with N in milliseconds. Stripping
					// the wrapper leaves N, for example "/Date(123)/" becomes 123. Any other shape
					// makes Long.valueOf throw, and the catch then leaves the old text in place.
					String datereip = bean.tipTime.replace("/Date(", "").replace(")/", "");
					Long timeInMillis = Long.valueOf(datereip);
					calendar.setTimeInMillis(timeInMillis);
					
					Date date = calendar.getTime();
					long time = date.getTime();
					long timein = System.currentTimeMillis() - time;

		            // Under one hour shows whole minutes and under one day whole hours, using
		            // integer division: 150000 ms shows "2分钟前" and 7500000 ms shows "2小时前". Older
		            // tips show month-day, with one added because Calendar.MONTH starts at 0. A
		            // time in the future gives a negative difference, which falls into the minutes
		            // branch.
		            if (timein < 3600000) {
		                long deltaTime = timein / 60000;
		                holder.tipTime.setText(Long.toString(deltaTime) + "分钟前");
		            } else if (timein < 86400000) {
		                long deltaTimeH = timein / 3600000;
		                holder.tipTime.setText(Long.toString(deltaTimeH) + "小时前");
		            } else {
		                // Calendar.MONTH 从0开始
		                String dateString = new StringBuilder(String.valueOf(calendar.get(Calendar.MONTH) + 1)).append("-")
		                		.append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
		                holder.tipTime.setText(dateString);
		            }

					//图片加载
					if(bean.gender==1){
						mImageLoader.displayImage(bean.userHeadUrl, holder.head, options1);
					}
					else {
						mImageLoader.displayImage(bean.userHeadUrl, holder.head, options2);
					}
			    	
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder = new ViewHolder();
				convertView.setTag(holder);
			}
			return convertView;
		}

		/**
		 * Caches the four child views of one row so that recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public TextView name;
			public TextView tipValue;
			public TextView tipTime;
			public ImageView head;
		}
	}
}
