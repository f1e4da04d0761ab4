/*
 * Shows the detail screen for one catalog item identified by id, with its cover, labels, action
 * buttons, a pager of extra items and a list of related items. onCreateView wires the views and
 * calls initData, which queues a data task that fetches the detail, the video detail and both item
 * lists, then posts all view binding to the main-looper handler. Clicks go through onClick to
 * reading, downloading, buying (toBuyBook), the web-page tabs or the related list, and
 * openNewBookInfo stacks nested detail screens. bean stays null until the fetch succeeds, so every
 * action guards on it; isBuy, the button label and the download table together decide purchase
 * state.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sc.tk.pay.alipay.AlixDemo;
import com.sc.tk.store.Preferences;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.adapter.SearchAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.VedioBean;
import com.alrovia.cache.ImageManager;
import com.alrovia.db.DBAdapter;
import com.alrovia.myview.MyListView;
import com.alrovia.myview.MyViewPager;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍详情
 */
@SuppressLint({ "ValidFragment", "NewApi", "HandlerLeak" })
public class BookInfoFragment extends BaseFragment implements OnClickListener,
		OnItemClickListener {
	// The activity captured in onCreate; the worker threads and the data task also use it for
	// network, preferences and database calls.
	private Context mContext;
	// The cover image, loaded once in the data task and again on the main thread; onDestroy
	// recycles it.
	private Bitmap bitmap; 
	// title
	private TextView topTitle;
	private ImageView topLeft;

	// view
	
	//点点
	private LinearLayout ll_point, ll_hhread;
	// Filled by the runnable posted from initData; for video items (type 2, or type 3 with videos)
	// author, size, qtCount and downum are relabelled as teacher, hours, video count and play
	// count.
	private TextView title, author, size, qtCount, downum, price, tab1, tab2,
			tab3;
	private ScrollView mScrollView;
	private WebView webView;
	// A pager with one prebuilt view per entry of extra; it gets the scroll view as its parent so
	// both can share scroll gestures.
	private MyViewPager mLvBookExtra;
	// The related-items list; it stays hidden until tab3 is chosen, and tab1 or tab2 hide it
	// again.
	private MyListView plv_xgtj;
	private SmartImageView bg;
	private ImageView pic;
	private Button read, freeDownload, buy;
	private SearchAdapter mAdapter;
	private MyPagerAdapter extraAdapter;
	private PlvAdapter plvAdapter;
	// Related items are requested in pages of this size; xgtjItemStart is the 1-based first item
	// of the next request.
	private int xgtjPageSize=10;
	private int xgtjItemStart=1;
	// data
	private BookBean bean;
	// Video detail, fetched only for package types 2 and 3; it stays null for the other types, so
	// the binding checks it before use.
	private VedioBean vbean;
	// extra holds the items shown in the pager; mList is read only by onItemClick.
	private ArrayList<BookBean> mList,extra;
	private ArrayList<BookBean> xgtjList;
	// Views built by BookBean2View, indexed by pager position and handed out by MyPagerAdapter.
	private ArrayList<View> extraView;
	// Set by the constructors; in initData a name of "免费" together with the free-time flag "1"
	// makes the buy button read "免费领取".
	private String id, name;

	// Bound to the main looper, so runnables posted from the data task and worker threads run on
	// the UI thread.
	private Handler handler;
	// Receives the order-upload result; onCreate creates it with the no-argument constructor, so
	// it uses the looper of the thread that runs onCreate.
	private Handler myhandler;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	// When true, onFragmentResult starts the buy flow again.
	private boolean buyBook;
	// bitmapbg and bitmap2 are decoded from app resources during binding and recycled in
	// onDestroy.
	private Bitmap bitmapbg;
	private Bitmap bitmap2;
	private BroadcastReceiver mBroadcastReceiver = null;

	// The no-argument form leaves id and name null; the other constructors supply them.
	public BookInfoFragment() {
	}

	public BookInfoFragment(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	// True when a caller passes it or a stored paid order matches; it is passed to
	// BookUtil.openBook and forces the purchased state during binding.
	private boolean isBuy = false;

	// Same as the two-argument form, but also marks the item as already bought.
	public BookInfoFragment(String id, String name, boolean isBuy) {
		this(id, name);
		this.isBuy = isBuy;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The main looper is named explicitly because this handler receives posts from background
		// work.
		handler = new Handler(mContext.getMainLooper());
		// 处理订单上传结果的Handler
		myhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Only what 2 is handled; sendMessageToServer sends it with the server reply in
				// obj and the order string in the data bundle.
				switch (msg.what) {
				case 2: // 订单上传
					String str = (String) msg.obj;
					// A null or empty reply, or any reply other than "1", keeps the stored order,
					// so the next initData finds it and sends it again.
					if (str != null) {
						if (!str.equals("")) {
							if (str.equals("1")) {// 成功
								String orderBean = msg.getData().getString(
										"orderBean");
								// 删除订单的那一部分信息
								Preferences.removeOrderBean(mContext, orderBean);
							}
						}
					}
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookinfo_layout, container,
				false);
		// A clickable root takes taps on empty areas so they do not pass to views underneath; the
		// root id matches no case in onClick, so nothing else happens.
		view.setOnClickListener(this);
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("详情");
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onFragmentBackPressed();
			}
		});

		title = (TextView) view.findViewById(R.id.bookinfo_title);
		author = (TextView) view.findViewById(R.id.bookinfo_author);
		size = (TextView) view.findViewById(R.id.bookinfo_size);
		qtCount = (TextView) view.findViewById(R.id.bookinfo_count);
		// Hidden by default; the binding shows it for every package type except 0.
		qtCount.setVisibility(View.GONE);
		downum = (TextView) view.findViewById(R.id.bookinfo_downum);
		price = (TextView) view.findViewById(R.id.bookinfo_price);
		tab1 = (TextView) view.findViewById(R.id.bookinfo_tab1);
		tab2 = (TextView) view.findViewById(R.id.bookinfo_tab2);
		tab3 = (TextView) view.findViewById(R.id.bookinfo_tab3);
		
		webView = (WebView) view.findViewById(R.id.web_view);
		plv_xgtj = (MyListView) view.findViewById(R.id.plv_xgtj);
		read = (Button) view.findViewById(R.id.bookinfo_read);
		freeDownload = (Button) view.findViewById(R.id.bookinfo_free);
		buy = (Button) view.findViewById(R.id.bookinfo_buy);
		
		pic = (ImageView) view.findViewById(R.id.bookinfo_pic);
		bg = (SmartImageView) view.findViewById(R.id.bookinfo_bg);
		ll_hhread = (LinearLayout)view.findViewById(R.id.ll_hhread);
		ll_point = (LinearLayout) view.findViewById(R.id.ll_point);

		pic.setOnClickListener(this);
		read.setOnClickListener(this);
		freeDownload.setOnClickListener(this);
		buy.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		
		webView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int height = webView.getHeight();
				FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams)plv_xgtj.getLayoutParams();
			}
		});
		
		// JavaScript is on so the pages loaded from the item's detail and info URLs can run
		// scripts.
		webView.getSettings().setJavaScriptEnabled(true);

		// 载入URL时仍使用此view
		webView.requestFocus();
		// Loading the URL here and returning true keeps links inside this WebView instead of
		// passing them to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.e("load url", url);
				view.loadUrl(url);
				// 页面需要获取焦点
				webView.requestFocus();
				return true;
			}
		});

		//相关推荐
		plvAdapter = new PlvAdapter();
		// The list must exist before setAdapter, because PlvAdapter.getCount reads its size.
		xgtjList = new ArrayList<BookBean>();
		plv_xgtj.setAdapter(plvAdapter);
		plv_xgtj.setVisibility(View.GONE);
		//拦截scrollview滑动
		mScrollView = (ScrollView) view.findViewById(R.id.bookinfo_sv);
		plv_xgtj.setViewGroup(mScrollView);

		mLvBookExtra = (MyViewPager) view.findViewById(R.id.bookinfo_extra_book);
		extra = new ArrayList<BookBean>();
		extraView = new ArrayList<View>();

		extraAdapter = new MyPagerAdapter();
		mLvBookExtra.setParentView(mScrollView);
		// onPageSelected disables every dot, then enables the dot at the page index; this needs
		// ll_point to hold one child per page, which initData builds.
		mLvBookExtra.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < ll_point.getChildCount(); i++) {
					ll_point.getChildAt(i).findViewById(R.id.iv).setEnabled(false);
				}
				ll_point.getChildAt(position).findViewById(R.id.iv).setEnabled(true);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Starts the background fetch; the views above must already be found because the posted
		// binding writes to them.
		initData();
		
		// UserActive only starts a thread, so this catch covers only failures while starting it,
		// not the network call.
		try {
			UserActive();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	/**用户行为记录
	 */
	private void UserActive() {
		// Records a view of this item on a new thread, but only when the user id, longitude and
		// street parsed from the stored position are all non-null; latitude is sent unchecked. The
		// result is only logged, and the server reply "1" counts as success.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userID = SharedUtil.getFriendId(mContext);//用户id
				String longitude = SharedUtil.getLongitude(mContext);//经度
				String latitude = SharedUtil.getLatitude(mContext);//纬度
				String position = SharedUtil.getPosition(mContext);
				String street = ParserJson.getStreet(position);//街道信息
				
				if (userID!=null) {
					if (longitude!=null) {
						if (street!=null) {
							
							String productPlat = "1";
							String productID = id;
							String trackType = "1";
							
							String result = NetUtil.UserActive(mContext, userID, productPlat, productID, longitude, latitude, street, trackType);
							String[] code = ParserJson.getCreateGroupResult(result);
							if (result!=null) {
								if (code!=null) {
									if (code[0].equals("1")) {
										//成功
										Log.i("BookInfoFragment", "浏览记录成功");
									}
								}
							}
						}
					}
				}
			}
		}).start();
	}

	// Rereads purchase state from the download table each time the screen resumes, such as after
	// returning from PayActivity.
	@Override
	public void onResume() {
		super.onResume();
		isBuy();
	}

	/**
	 * 把订单项发送到服务器端
	 * 
	 * @param orderBean
	 *            String
	 * @param urll
	 *            String
	 */
	private void sendMessageToServer(final String orderBean, final String urll) {
		// Sends the GET request on a new thread and passes the reply to myhandler as what 2 with
		// orderBean in the bundle; a "1" reply makes the handler delete that stored order.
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
				myhandler.sendMessage(message);
			}
		};
		Thread thread = new Thread(mRunnable);
		thread.start();
	}
	
	/**
	 * 根据bookbean创建view list
	 */
	public void BookBean2View() {
		extraView.clear();
		for (int i = 0; i < extra.size(); i++) {
			BookBean extraBookInfo = extra.get(i);
			View infoView = View.inflate(mContext, R.layout.main_typelist11_item, null); 
			infoView.setTag(extraBookInfo);
			
			
			TextView tvBookInfo = (TextView) infoView.findViewById(R.id.main_type11_item_text);
			ImageView ivBookFace = (ImageView) infoView.findViewById(R.id.main_type11_item_iv_book_face);
			TextView tvExtra = (TextView) infoView.findViewById(R.id.main_type11_item_extra);
			
			if (extraBookInfo.getPackageType() == 1) {
				tvBookInfo.setText(BookUtil.getUnifyQTBookName(extraBookInfo.getName()));
			} else if (extraBookInfo.getPackageType() == 0) {
				tvBookInfo.setText(BookUtil.getUnifyEBookName(extraBookInfo.getName()));
			} else if (extraBookInfo.getPackageType() == 2) {
				tvBookInfo.setText(BookUtil.getUnifySPBookName(extraBookInfo.getName()));
			} else if (extraBookInfo.getPackageType() == 9) {
				tvBookInfo.setText(BookUtil.getTKName(extraBookInfo.getName()));
			} else if (extraBookInfo.getPackageType() == 3) {
				tvBookInfo.setText(BookUtil.getPackageName(extraBookInfo
						.getName()));
			}
			String sizeAndDownNum = "大小："+ Formatter.formatFileSize(mContext, extraBookInfo.getSize())+" "+
									"下载:" + extraBookInfo.getDownum();
			tvExtra.setText(sizeAndDownNum);
			mImageLoader.displayImage(extraBookInfo.getPic(), ivBookFace);
			
			infoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BookBean nBean = (BookBean) v.getTag();
					openNewBookInfo(nBean.getId());

				}
			});
			extraView.add(infoView);
		}
	}
	
	// Shows the progress dialog and queues a task whose execute makes every network call in order:
	// the detail, the video detail for types 2 and 3, the extra items and one page of related
	// items. All view updates in the success path are posted to handler; a failed parse or a
	// run_number other than 1 dismisses the dialog and shows the HTTP error dialog.
	private void initData() {
		pd.show();
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				String json = NetUtil.bookDetail(mContext, id);
				bean = ParserJson.bookDetailParser(json, id);
				if (bean != null) {
					if (bean.getRun_number() == 1) {
						
						bitmap = ImageManager.instantiate().getBitmap(bean.getPic(),MD5Util.md5To32(bean.getPic()),300.0F);
						// Only types 2 and 3 get a video detail, so vbean stays null for the other
						// types.
						if (bean.getPackageType() == 2||bean.getPackageType() == 3) {
							json = NetUtil.VedioDetail(mContext, bean.getId(), SharedUtil
									.getUserKey(mContext));
							vbean = VedioBean.of(ParserJson.vedioDetailParser(json));
						}
						
						String extraJson = NetUtil.extra(mContext, bean.getId());
						String xgtjJson = NetUtil.xgtj(mContext, id, xgtjPageSize, xgtjItemStart);
						// Moves the paging start forward by one page: the first request asks for
						// items 1–10, and the next would start at 11.
						xgtjItemStart += 10;

						// Both lists are filled before the post, and the posted runnable then
						// notifies the adapters and builds the pager views.
						ParserJson.parseExtra((ArrayList) extra, extraJson);
						ParserJson.parseExtra((ArrayList) xgtjList, xgtjJson);
						handler.post(new Runnable() {
							@Override
							public void run() {
								// 获取用户信息
								if (SharedUtil.getUserId(mContext) != null) {
									String user = SharedUtil.getUserId(mContext);
									String bookID = id;
									String plat = "1";
									String md5_code = MD5Util
											.md5To32(user + "_" + bookID + "_"
													+ plat + "_" + "YOUR_TOKEN_SALT");
									// 检查更新订单列表
									String orderBean = user + "," + bookID
											+ "," + plat + "," + md5_code;
									if (Preferences.checkOrderBean(mContext,
											orderBean)) {
										// 图书处于已经支付的状态 直接设置按钮为已经支付
										buy.setText("已购买");
										isBuy = true;
										bean.setBuy(true);
										String urll = "http://app.study.example/app/AndroidBuy.ashx?method=BuyNow&plat="
												+ plat
												+ "&user="
												+ user
												+ "&bookid="
												+ bookID
												+ "&tokey=" + md5_code;
										sendMessageToServer(orderBean, urll);
									}
								}
								
								//下载完成按钮改变成已下载
								if (BookUtil.checkDownloadComplete(mContext,
										bean) != null) {
									freeDownload.setText("已下载");
								}
								
								// Later label assignments overwrite earlier ones, and toBuyBook
								// acts on the final text. For example, an unbought type 3 item
								// with price 0 ends as "免费领取", so it takes the free-claim path
								// instead of the gift page.
								if (bean.getPackageType() == 3) {
									buy.setText("领取大礼包");	
								}
								
								//如果是免费的
								if (bean.getPrice() == 0||(name.equals("免费")&&SharedUtil.getFreeTime(mContext).equals("1"))) {
									buy.setText("免费领取");	
								}
								
								pd.dismiss();
							
								
								// The pager views are built before setAdapter so that getCount
								// sees the filled list.
								BookBean2View();
								mLvBookExtra.setAdapter(extraAdapter);
								
								// Adds one dot per extra item with the first one enabled; with no
								// items the header row stays hidden and no dots are added.
								int count = extra.size();
								if (count!=0) {
									ll_hhread.setVisibility(View.VISIBLE);
									for (int i = 0; i < count; i++) {
										View view = View.inflate(mContext, R.layout.point, null);
										ImageView iv = (ImageView) view.findViewById(R.id.iv);
										if(i == 0){
											iv.setEnabled(true);
										}else{
											iv.setEnabled(false);
										}
										ll_point.addView(view);
									}
								}
								
								// 相关推荐
								plvAdapter.notifyDataSetChanged();

								// Loads the cover again on the main thread, replacing the bitmap
								// loaded in the data task.
								bitmap = ImageManager
										.instantiate().getBitmap(bean.getPic(),
												MD5Util.md5To32(bean.getPic()), 300.0F);
								bitmapbg = BitmapFactory
										.decodeResource(
												mContext.getResources(),
												R.drawable.examplebg);
								bitmap2 = BitmapFactory
										.decodeResource(
												mContext.getResources(),
												R.drawable.examplepackage);
								// A type 3 item always ends up showing the package image here,
								// even when a cover loaded.
								if (bitmap != null) {
									pic.setImageBitmap(bitmap);
								}
								if (bean.getPackageType() == 3) {
									pic.setImageBitmap(bitmap2);
								}

								// The title format and qtCount visibility follow the package type;
								// qtCount stays hidden only for type 0.
								if (bean.getPackageType() == 1) {
									title.setText(BookUtil
											.getUnifyQTBookName(bean.getName()));
									qtCount.setVisibility(View.VISIBLE);

								} else if (bean.getPackageType() == 0) {
									title.setText(BookUtil
											.getUnifyEBookName(bean.getName()));
									qtCount.setVisibility(View.GONE);
								} else if (bean.getPackageType() == 2) {
									title.setText(BookUtil
											.getUnifySPBookName(bean.getName()));
									qtCount.setVisibility(View.VISIBLE);
								} else if (bean.getPackageType() == 9) {
									title.setText(BookUtil
											.getTKName(bean.getName()));
									qtCount.setVisibility(View.VISIBLE);
								} else if (bean.getPackageType() == 3) {
									title.setText(BookUtil
											.getPackageName(bean.getName()));
									qtCount.setVisibility(View.VISIBLE);
								}
								author.setText("作者: " + bean.getAuthor());
								size.setText("大小: "
										+ Formatter.formatFileSize(mContext,
												bean.getSize()));
								qtCount.setText("资料数量: "
										+ bean.getPackageCount());
								downum.setText("下载: " + bean.getDownum());
								// The two-decimal pattern shows a price of 12.5 as "12.50" and 0
								// as "0.00".
								DecimalFormat df = new DecimalFormat();
								String style = "0.00";// 定义要显示的数字的格式
								df.applyPattern(style);// 将格式应用于格式化器
								price.setText("价格: ￥" + df.format(bean.getPrice()));

								// tab1 webview 功能介绍
								if (bean.getDir() != null
										&& !"".equals(bean.getDir())) {
									webView.loadUrl(bean.getDir());
								}

								// 在下载表里查询是否购买过
								if (DBAdapter
										.createDBAdapter(mContext)
										.queryDownB(bean.getId(),
												SharedUtil.getUserKey(mContext))
										|| isBuy) {
									buy.setText("已购买");
									if (bean.getPackageType() == 3) {
										buy.setText("已领取");
									}
									buy.setClickable(false);
									buy.setOnClickListener(null);
									bean.setBuy(true);
								}

								// Type 2 with a video detail gets video labels and a background
								// frame, and the cover is padded 36dp at the bottom. Type 3 also
								// needs a non-null video list, and it puts the cover back in place
								// of the package image. Types 0 and 1 show bitmapbg in pic and the
								// cover inside bg with 15dp padding above and below.
								if (bean.getPackageType() == 2&&vbean!=null) {
									author.setText("主讲老师: "
											+ vbean.getTeacher());
									size.setText("课程学时: " + vbean.getHours());
									qtCount.setText("视频数量: "
											+ vbean.getVediocount());
									downum.setText("播放次数: "
											+ vbean.getPlaycount());
									bg.setVisibility(View.VISIBLE);
									int dp = 36;
									pic.setPadding(0, 0, 0, DensityUtil.dip2px(
											mContext, dp));
									bg.setImageUrl("http://www.bookshop.example/css/Images/bg_3d_0008.png");
									read.setText("在线观看");
								} else if (bean.getPackageType() == 3 &&vbean!=null&& vbean.getVedios() != null) {
									author.setText("主讲老师: "
											+ vbean.getTeacher());
									size.setText("课程学时: " + vbean.getHours());
									qtCount.setText("视频数量: "
											+ vbean.getVediocount());
									downum.setText("播放次数: "
											+ vbean.getPlaycount());
									bg.setVisibility(View.VISIBLE);
									int dp = 36;
									pic.setPadding(0, 0, 0, DensityUtil.dip2px(
											mContext, dp));
									pic.setImageBitmap(bitmap);
									bg.setImageUrl("http://www.bookshop.example/css/Images/bg_3d_0008.png");
									read.setText("在线观看");
								} else if (bean.getPackageType() == 0
										|| bean.getPackageType() == 1) {
									bg.setVisibility(View.VISIBLE);
									int dp = 15;
									pic.setImageBitmap(bitmapbg);
									bg.setImageBitmap(bitmap);
									bg.setPadding(0,
											DensityUtil.dip2px(mContext, dp), 0,
											DensityUtil.dip2px(mContext, dp));
								}
							}
						});
					} else {
						pd.dismiss();
						DialogUtil.showHttpError(getActivity());
					}
				} else {
					pd.dismiss();
					DialogUtil.showHttpError(getActivity());
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the full-screen image viewer, passing the cover's path.
		case R.id.bookinfo_pic:
			if (bean != null) {
				Intent int1 = new Intent();
				int1.putExtra("path", bean.getPic());
				int1.setClass(getActivity(), SeeImgActivity.class);
				getActivity().startActivity(int1);
			}
			break;
		// Type 0 opens the local copy when the download is complete; otherwise it shows a toast
		// and starts a download, copying the purchase flag onto the bean first. Every other type
		// opens inside a nested QTBookFragment.
		case R.id.bookinfo_read:
			if (bean != null) {
				if (bean.getPackageType() == 0) {
					BookBean localBook = BookUtil.checkDownloadComplete(
							mContext, bean);
					if (localBook != null) {
						BookUtil.openBook(getActivity(), localBook, isBuy);
					} else {
						DialogUtil.showToast(getActivity(), "您还没下载该书...");
						if (isBuy)
							bean.setBuy(isBuy);
						BookUtil.download(getActivity(), bean);
					}
				} else {
					openQTBook(bean);
				}
			}
			break;
		case R.id.bookinfo_free:
			if (bean != null) {
				Button btn = (Button) v;
				// Uses the label set during binding: "已下载" opens the item, and any other text
				// starts a download.
				if (btn.getText().equals("已下载")) {
					BookUtil.openBook(getActivity(), bean, isBuy);
				} else {
					BookUtil.download(getActivity(), bean);
				}
			}
			break;
		case R.id.bookinfo_buy:
			if (bean != null) {
				// bean.isBuy() is set by the binding, by isBuy() or by a successful free claim.
				if (bean.isBuy()) {
					DialogUtil.showToast(getActivity(), "已经购买！");
				} else {
					toBuyBook();
				}
			}
			break;
		// Highlights tab1 and greys the others. The web view switches to the detail URL only when
		// it is non-empty; otherwise only the styling changes and the previous page stays.
		case R.id.bookinfo_tab1:
			if (bean != null) {
				tab1.setBackgroundResource(R.drawable.book_info_btn_bg);
				tab1.setTextColor(getResources().getColor(R.color.red));
				tab2.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				tab2.setTextColor(getResources().getColor(R.color.gray));
				tab3.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				tab3.setTextColor(getResources().getColor(R.color.gray));
				
				if (bean != null && bean.getDir() != null
						&& !"".equals(bean.getDir())) {
					Log.i("TAG", "tab1---------url:" + bean.getDir());
					plv_xgtj.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(bean.getDir());
				}
				
			}
			break;
		// Works like tab1 but loads the info URL.
		case R.id.bookinfo_tab2:
			if (bean != null) {
				tab1.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				tab1.setTextColor(getResources().getColor(R.color.gray));
				tab2.setBackgroundResource(R.drawable.book_info_btn_bg);
				tab2.setTextColor(getResources().getColor(R.color.red));
				tab3.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				tab3.setTextColor(getResources().getColor(R.color.gray));
				
				if (bean != null && bean.getInfo() != null
						&& !"".equals(bean.getInfo())) {
					Log.i("TAG", "tab2---------url:" + bean.getInfo());
				
					plv_xgtj.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(bean.getInfo());
				}
				
			}
			break;
		// Unlike the other tabs, this case does not need bean. The target scroll is tab3's window
		// y, minus its height and the status bar height, plus the current scroll: a window y of
		// 900, height of 100, status bar of 50 and scrollY of 200 give scrollTo(0, 950).
		case R.id.bookinfo_tab3:
			// 滚动到tab3所在位置
			int[] location = new int[2];
			tab3.getLocationInWindow(location);
			mScrollView.scrollTo(0, location[1]-tab3.getMeasuredHeight()-com.sc.tk.utils.ViewUtil.getStatusBarHeight(getActivity())+mScrollView.getScrollY());
			
			
			tab1.setBackgroundColor(getResources().getColor(R.color.transparent));
			tab1.setTextColor(getResources().getColor(R.color.gray));
			tab2.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tab2.setTextColor(getResources().getColor(R.color.gray));
			tab3.setBackgroundResource(R.drawable.book_info_btn_bg);
			tab3.setTextColor(getResources().getColor(R.color.red));
			webView.setVisibility(View.GONE);
			plv_xgtj.setVisibility(View.VISIBLE);

			break;
		}
	}

	// Adds the reader to this fragment's child container and puts it on the back stack, so Back
	// returns to this detail screen.
	private void openQTBook(BookBean bookBean) {
		QTBookFragment qtBookFragment = new QTBookFragment(bookBean);
		FragmentTransaction begin = getChildFragmentManager().beginTransaction();
		begin.add(R.id.fl, qtBookFragment);
		begin.addToBackStack(null);
		begin.commit();
	}

	// Chooses the action by the buy button's current label. "领取大礼包" opens the gift page in a
	// viewer app, "免费领取" claims the item through the server, and any other label opens PayActivity
	// with the id and the bean.
	private void toBuyBook() {
		if (bean != null) {
			if (buy.getText().equals("领取大礼包")){
				//打开一个网页
				Uri uri = Uri.parse("http://www.bookshop.example/ComGift.aspx?id=" + bean.getId());
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(intent);
			} else 
				if (buy.getText().equals("免费领取")) {
				pd.show();
				TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
					@Override
					public void onTaskNumChanged(int taskNum) {
					}

					@Override
					public void execute() {
						// run_number 1 inserts a download row and marks it bought (updateDownB
						// with 1), so later checks in initData and isBuy() see the purchase. 2
						// means already claimed. Any other code, a JSON error or an empty reply
						// shows a failure toast, and every toast and label change is posted to the
						// main looper.
						String json = NetUtil.buyFreeBook(mContext, bean.getId(),
								SharedUtil.getUserId(mContext));
						Log.e("免费领取", "json--" + json);
						if (json != null && !"".equals(json)) {
							try {
								JSONObject obj = new JSONObject(json);
								if (obj.getJSONObject("query").getInt(
										"run_number") == 1) {
									DBAdapter
											.createDBAdapter(mContext)
											.insertDown(
													bean.getId(),
													bean.getName(),
													bean.getBook_file(),
													SharedUtil
															.getUserKey(mContext),
													0,
													1,
													bean.isDownload() ? 1 : 0,
													bean.getPic(),
													bean.getVersion(),
													false,
													bean.getPackageType(),
													bean.getPackageCount(), bean.getBook_file_back(), bean.getCount(), bean.getFree_pages());
									bean.setBuy(true);
									DBAdapter
											.createDBAdapter(mContext)
											.updateDownB(
													bean.getId(),
													SharedUtil
															.getUserKey(mContext),
													1,
													bean.getPackageType());
									pd.dismiss();
									handler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtil.showToast(getActivity(),
													"免费领取成功！");
											buy.setText("已领取");
										}
									});
								} else if (obj.getJSONObject("query").getInt(
										"run_number") == 2) {
									pd.dismiss();
									handler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtil.showToast(getActivity(),
													"已经领取！");
										}
									});
								} else {
									pd.dismiss();
									handler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtil.showToast(getActivity(),
													"领取失败！");
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								pd.dismiss();
								handler.post(new Runnable() {
									@Override
									public void run() {
										DialogUtil.showToast(getActivity(), "领取失败！");
									}
								});
							}
						} else {
							pd.dismiss();
							handler.post(new Runnable() {
								@Override
								public void run() {
									DialogUtil.showToast(getActivity(), "领取失败！");
								}
							});
						}
					}
				});
			} else {
				Intent int1 = new Intent(getActivity(), PayActivity.class);
				int1.putExtra("bookid", bean.getId());
				int1.putExtra("bean", bean);
				int1.putExtra("frominfo", true);
				getActivity().startActivity(int1);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Each bitmap is checked with isRecycled before recycle and then set to null, so a bitmap
		// that was already recycled is skipped.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (bitmap2 != null && !bitmap2.isRecycled()) {
			bitmap2.recycle();
			bitmap2 = null;
		}
		if (bitmapbg != null && !bitmapbg.isRecycled()) {
			bitmapbg.recycle();
			bitmapbg = null;
		}
		mBroadcastReceiver = null;
		super.onDestroy();
	}

	@Override
	public void onFragmentResult(Bundle data) {
		// Restarts the buy flow when a child screen returns and buyBook is set.
		if (buyBook) {
			toBuyBook();
		}
		super.onFragmentResult(data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens a new detail screen in the parent's realtabcontent container, passing this
		// screen's name, and puts it on the back stack.
		BookBean bean = mList.get(position);
		if (bean != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.realtabcontent, new BookInfoFragment(bean.getId(), name));
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	// Stacks a detail screen inside this fragment's child container; its empty name never matches
	// "免费", so it falls back to the price check in initData.
	public void openNewBookInfo(String id) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.fl, new BookInfoFragment(id, ""));
		ft.addToBackStack(null);
		ft.commit();
	}

	// Scans every download row for the current user key and copies the bought flag of the row
	// whose id matches. It changes the label only for a bought item and never turns "已购买" back; it
	// does nothing while bean is null or the list is empty.
	public void isBuy() {// 已经购买过的更改按钮状态
		if (bean != null) {
			List<BookBean> list = DBAdapter
					.createDBAdapter(getActivity()).queryAllDown(
							SharedUtil.getUserKey(getActivity()));
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(bean.getId())) {
					bean.setBuy(list.get(i).isBuy());
					if (bean.isBuy()) {
						buy.setText("已购买");
					}
				}
			}
		}
	}

	// Pages are the prebuilt views in extraView. instantiateItem returns the view itself as the
	// page key, which is why isViewFromObject compares by identity.
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return extraView.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	     @Override
	     public void destroyItem(ViewGroup container, int position, Object object) {
	          // Removes the page's view so it can be added again when the page comes back, because
	          // a view can have only one parent.
	          container.removeView(extraView.get(position));
	     }
	     @Override
	     public Object instantiateItem(ViewGroup container, int position) {
	          View view = extraView.get(position);
	          container.addView(view);
	          return view;
	     }
	}
	
	// Backs the related-items list from xgtjList. It reuses convertView when one is offered, hides
	// the child with id v, and opens a nested detail screen on click.
	private class PlvAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			int count = xgtjList.size();
			return count;
		}
		@Override
		public Object getItem(int position) {
			return xgtjList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BookBean bookBean = xgtjList.get(position);
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = View.inflate(mContext,
						R.layout.main_typelist11_item, null);
			}
			// The tag is set again on every bind because a reused view may still carry an earlier
			// row's bean.
			view.setTag(bookBean);

			
			TextView tvBookInfo = (TextView) view.findViewById(R.id.main_type11_item_text);
			ImageView ivBookFace = (ImageView) view.findViewById(R.id.main_type11_item_iv_book_face);
			TextView tvExtra = (TextView) view.findViewById(R.id.main_type11_item_extra);
			View v = view.findViewById(R.id.v);
			v.setVisibility(View.GONE);
			
			if (bookBean.getPackageType() == 1) {
				tvBookInfo.setText(BookUtil.getUnifyQTBookName(bookBean.getName()));
			} else if (bookBean.getPackageType() == 0) {
				tvBookInfo.setText(BookUtil.getUnifyEBookName(bookBean.getName()));
			} else if (bookBean.getPackageType() == 2) {
				tvBookInfo.setText(BookUtil.getUnifySPBookName(bookBean.getName()));
			} else if (bookBean.getPackageType() == 9) {
				tvBookInfo.setText(BookUtil.getTKName(bookBean.getName()));
			} else if (bookBean.getPackageType() == 3) {
				tvBookInfo.setText(BookUtil.getPackageName(bookBean
						.getName()));
			}
			mImageLoader.displayImage(bookBean.getPic(), ivBookFace);

			tvExtra.setText("大小："
					+ Formatter.formatFileSize(mContext, bookBean.getSize())
					+ " 下载：" + bookBean.getDownum());
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openNewBookInfo(bookBean.getId());
				}
			});

			return view;
		}
		
	}

}
