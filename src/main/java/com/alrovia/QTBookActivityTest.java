/*
 * Shows the contents of one bundle, passed in as the Serializable extra "bookBean": a list of
 * e-book rows (plat 1) and question-bank rows (plat 3), plus a video list when the package type is
 * 2 or 3. fillData fills qtBookList from JSON cached in SharedUtil when offline. Online, it chains
 * requests: the product list, an optional version check for finished banks, then the video list.
 * Each chain ends by writing an HTML summary into tv_title and dismissing the progress dialog. Row
 * taps download or open books through DownloadUtil/BookUtil, or insert and start bank downloads
 * through DownloadTikuHelper and DownLoadService, while MyObserver reloads bank rows whenever the
 * observed content URI changes. qtBookList and map, which holds bank beans keyed by question ID
 * with their list position, are shared by the adapter, the observer and every tap handler.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.QTBookBean;
import com.alrovia.bean.VedioBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.tk.OffDoTiKu1Activity;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.tk.download.BaseThread;
import com.alrovia.tk.download.DownLoadSave;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.HttpUtil;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class QTBookActivityTest extends Activity {
	/**
	 * Loading, empty-URI and failure cases all show examplebookbg, and images are cached both in
	 * memory and on disk; used only for the random row backgrounds.
	 */
	private DisplayImageOptions options;
	private Activity mContext;
	/**
	 * The bundle being shown; its buy flag decides whether the buy button shows and is forwarded
	 * to every screen opened from here.
	 */
	private BookBean bookBean;
	/**
	 * Parsed video detail; stays null until a video JSON parses, and the summary text reads its
	 * video count and hours.
	 */
	private VedioBean vbean;
	private ListView lv_qtbook;
	private QTBookAdapter qtBookAdapter;
	/**
	 * parseQTBook fills this same list instance, so the adapter keeps reading the object it was
	 * built around.
	 */
	private List<QTBookBean> qtBookList;
	private TextView tv_title;
	private NoScrollListView lv_vedios;
	private TextView tv_vediolist;
	/**
	 * Replaced wholesale with vbean.getVedios(); VedioAdapter reads the field on every call, so
	 * notifyDataSetChanged is enough to show a new list.
	 */
	private ArrayList<VedioBean> vedioList;
	private VedioAdapter vedioAdapter;
	private DownloadTikuHelper helper;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MyObserver mTikuDownloadObserver;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Question ID to bank bean, where the bean's position is its index in qtBookList;
	 * setTikuBeanAndRead and MyObserver use it to find the row to update, and onDestroy uses it to
	 * pause running downloads.
	 */
	private HashMap<String, OffLineTikuBean> map = new HashMap<String, OffLineTikuBean>();
	/**
	 * True from onStart until onPause; a finished book download opens the book automatically only
	 * while this is true.
	 */
	private boolean isOpen = true;
	private Button btn_buy;
	private MyProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// The adapters read the list fields lazily, so creating them before the lists costs
		// nothing.
		qtBookAdapter = new QTBookAdapter();
		qtBookList = new ArrayList<QTBookBean>();
		vedioList = new ArrayList<VedioBean>();
		vedioAdapter = new VedioAdapter();
		
		// Any exception here, such as missing extras or a null bookBean, is swallowed; if it is
		// thrown before setContentView, the activity stays blank.
		try {
			Intent intent = getIntent();
			bookBean = (BookBean) intent.getExtras().getSerializable("bookBean");
			// 每本书标记
			if (SharedUtil.getBorrow(mContext, bookBean.getId(), "1").equals("1")) {
				bookBean.setBuy(true);
			}
			pd = new MyProgressDialog(mContext);
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.examplebookbg)
			.showImageForEmptyUri(R.drawable.examplebookbg)
			.showImageOnFail(R.drawable.examplebookbg)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
			
			// Shared bank database helper, also used by the adapter, the observer and onDestroy.
			helper = DownloadTikuHelper.getInstance(this);
			mTikuDownloadObserver = new MyObserver(new Handler());
			// Passing true also delivers changes on descendant URIs; the Handler makes onChange
			// run on the main thread.
			getContentResolver().registerContentObserver(Uri.parse("content://sc_new_tikudown_stateandprogress"), true,
					mTikuDownloadObserver);
			
			// The content view must be set before initView, because initView looks its views up
			// with findViewById.
			setContentView(R.layout.qtbook);
			initView();
			
			// 用户行为
			String productPlat = "1";
			// Logs a visit with platform "1", this bundle's ID and track type "1".
			String productID = bookBean.getId();
			String trackType = "1";
			NetUtil.UserActive(productPlat, productID, trackType, mContext);
		} catch (Exception e) {

		}
	}

	
	/**
	 * 初始化
	 */
	private void initView() {
		// This header is added to lv_qtbook below, so the list's count is the adapter's count plus
		// one; setBookListHeight relies on that difference to measure the header.
		View listViewHeader = LayoutInflater.from(this).inflate(R.layout.qtbook_header, null);
		View topView = findViewById(R.id.top_view);
		
		TextView topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText(bookBean.getName());

		ImageView topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title = (TextView) listViewHeader.findViewById(R.id.tv_title);
		// The summary and the video caption stay hidden until fillData has data to put in them.
		tv_title.setVisibility(View.GONE);
		tv_vediolist = (TextView) listViewHeader.findViewById(R.id.tv_vediolist);
		tv_vediolist.setVisibility(View.GONE);
		lv_qtbook = (ListView) findViewById(R.id.lv_qtbook);
		lv_qtbook.addHeaderView(listViewHeader);
		lv_qtbook.setAdapter(qtBookAdapter);
		
		

		lv_vedios = (NoScrollListView) findViewById(R.id.lv_vedios);
		lv_vedios.setAdapter(vedioAdapter);
		
		
		// Only package types 2 and 3 carry videos; every other type hides the video list.
		if (bookBean.getPackageType() == 2 || bookBean.getPackageType() == 3) {
			lv_vedios.setVisibility(View.VISIBLE);
		} else {
			lv_vedios.setVisibility(View.GONE);
		}

		sv_scrolllist = (ScrollView) findViewById(R.id.sv_scrolllist);
		// Detects an upward finger swipe. During a move, temp jumps to the finger's y each time
		// the finger goes more than 100 px past it. For example, y 300 sets temp to 300, y 450
		// sets it to 450, and releasing at 320 gives 450 - 320 = 130 > 100, so the buy button is
		// revealed once for an unbought bundle.
		sv_scrolllist.setOnTouchListener(new View.OnTouchListener() {
			private Boolean flag;
			private int temp = 0;
			private int newY = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					newY = (int) event.getY();
					if (newY - temp > 100) {
						temp = newY;
					}
					break;
				case MotionEvent.ACTION_UP:
					// 手指离开屏幕了，开始计算y轴移动距离
					if (temp - newY > 100) {
						flag = true;
						// downSlide acts as a latch: once set to true, flag no longer differs from
						// it, so the reveal runs at most once per activity.
						if (flag != downSlide
								&& !bookBean.isBuy()) {
							// 还可以适当的判断用户的意图，比如：速度的大小，因为用户很有可能轻轻的滑一下，且没有到达100的高度，
							// 但是我们也视为用户的意图是下拉，尽量多的去照顾用户
							setBtnBuyVisibility();
							downSlide = true;
						}
					}
					// Resetting temp makes every gesture measure from scratch.
					temp = 0;
					break;

				default:
					break;
				}
				// Returning false leaves the event to the ScrollView, so scrolling keeps working.
				return false;
			}

		});
		btn_buy = (Button)listViewHeader.findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					//去领取大礼包
					if(bookBean.isBuy()){
					    DialogUtil.showToast(mContext, "已经购买！");
					}else {
					    buy();
					}
			}
		});
		// A bought bundle never shows the buy button.
		if(bookBean.isBuy()){
			btn_buy.setVisibility(View.GONE);
		}
		
		// Runs last because it writes into tv_title, tv_vediolist and both adapters, which all
		// exist only after the lines above.
		fillData();
	}
	
	
	/**
	 * 填充数据
	 */
	private void fillData() {
		// The dialog is dismissed once the summary text is set on each path below.
		pd = pd.show(mContext, "正在加载请稍后...", true, null);
		// Offline path: rebuilds the screen from the product and video JSON that the online path
		// cached under this bundle ID.
		if (!HttpUtil.checkNet(mContext)) {
			String bookjson = SharedUtil.getQtBook(mContext, bookBean.getId());
			String vediojson = SharedUtil.getQtVedio(mContext, bookBean.getId());
			ParserJson.parseQTBook(qtBookList, bookjson);
			if (qtBookList == null || qtBookList.size() < 0) {
				pd.dismiss();
				return;
			}

			String tikuId = SharedUtil.getTkUserId(mContext);
			// Each bank row records its list index and a user ID ("0" when no bank user ID is
			// stored), then is indexed in map by question ID; the online path does the same.
			for (int i = 0; i < qtBookList.size(); i++) {
				if (qtBookList.get(i).getPlat() == 3) {
					OffLineTikuBean tk = qtBookList.get(i).getTikuBean();
					tk.setPosition(i);

					if (tikuId != null) {
						tk.setUserID(tikuId);
					} else {
						tk.setUserID("0");
					}

					map.put(tk.getQuestionID(), tk);
				}
			}

			tv_title.setVisibility(View.VISIBLE);
			tv_vediolist.setVisibility(View.VISIBLE);

			qtBookAdapter.notifyDataSetChanged();
			// The list is resized after every data change so that it shows all its rows at full
			// height.
			setBookListHeight(lv_qtbook);

			// 视频信息
			if (bookBean.getPackageType() != 1) {
				//本地解析缓存的网络请求数据
				vbean = VedioBean.of(ParserJson.vedioDetailParser(vediojson));
				if (vbean != null) {
					vedioList = vbean.getVedios();
					vedioAdapter.notifyDataSetChanged();
				}
			}
			
			int booknum = 0;
			int tikunum = 0;
			int vedionum = 0;
			if (qtBookList.size() > 0) {
				// Book and bank counts are read from the first row only; they stay 0 when the list
				// is empty.
				booknum = qtBookList.get(0).getBooknum();
				tikunum = qtBookList.get(0).getTikunum();
			}
			
			if (vbean != null && vbean.getVedios() != null 
					&& vedioList != null && vedioList.size() > 0) {
				vedionum = vedioList.size();
			}

			// Builds the HTML summary. For example, type 2 with 10 videos over 20 hours, 3 e-books
			// and no banks gives
			// "...共包括<font>10</font>个高清视频(共<font>20</font>个课时)、<font>3</font>种3D电子书、。购买后..."
			// before the replace below.
			StringBuffer sb = new StringBuffer();
			
			if (bookBean.getPackageType() == 2) {
				tv_vediolist.setText("本圣才视频详细的全部文件列表如下：");
				sb.append("说明：本圣才课程免费下载，共包括");
			} else if (bookBean.getPackageType() == 3) {
				tv_vediolist.setText("本大礼包详细的全部文件列表如下：");
				sb.append("说明：大礼包免费下载，共包括");
			} else {
				sb.append("说明：本圣才课程免费下载，共包括");
			}
			
			if (vedionum > 0) {
				sb.append("<font color=#cc0000>" + vbean.getVediocount() + "</font>个高清视频(共<font color=#cc0000>"
						+ vbean.getHours() + "</font>个课时)、");
			}
			
			if (booknum > 0) {
				sb.append("<font color=#cc0000>" + qtBookList.get(0).getBooknum() + "</font>种3D电子书、");
			}
			
			if (tikunum > 0) {
				sb.append("<font color=#cc0000>" + qtBookList.get(0).getTikunum() + "</font>种3D题库");
			}
			
			sb.append("。购买后，圣才课程里的所有视频、3D电子书（题库）均可使用。");
			// Each segment ends with "、", so the last one would sit right before "。"; this replace
			// removes that dangling separator, leaving "...3种3D电子书。购买后...".
			String str = sb.toString().replace("、。", "。");
			tv_title.setText(Html.fromHtml(str));
			pd.dismiss();
		} else {
			// 接口GetAllBooks：全套书下所有子产品
			Map<String, String> params = new HashMap<String, String>();
			// Online path: request every sub-product of this bundle, with an empty type filter.
			params.put("book_id", bookBean.getId());
			params.put("type", "");
			PostResquest.LogURL("接口", "http://www.portal.example/app/GetAllBooks.ashx?", params, "全套书下所有子产品");
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://www.portal.example/app/GetAllBooks.ashx?",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The response is passed through NetUtil.JSONTokener before parsing,
							// here and in every later request.
							String json = NetUtil.JSONTokener(response);
							ParserJson.parseQTBook(qtBookList, json);
							if (qtBookList == null || qtBookList.size() < 0) {
								return;
							}

							// 缓存子产品数据
							SharedUtil.setQtBook(mContext, bookBean.getId(), json, false);
							SharedUtil.LinkQTBook(mContext, bookBean.getId(), qtBookList);

							String tikuId = SharedUtil.getTkUserId(mContext);
							String checkTikuList = "";
							HashMap<String, OffLineTikuBean> checkList = new HashMap<String, OffLineTikuBean>();
							for (int i = 0; i < qtBookList.size(); i++) {
								if (qtBookList.get(i).getPlat() == 3) {
									OffLineTikuBean tk = qtBookList.get(i).getTikuBean();
									tk.setPosition(i);

									if (tikuId != null) {
										tk.setUserID(tikuId);
									} else {
										tk.setUserID("0");
									}

									map.put(tk.getQuestionID(), tk);

									// Banks already fully downloaded (state "3") are collected
									// both as a comma-separated ID string and in checkList, for
									// the version check below.
									OffLineTikuBean localTiku = helper.checkTikuDown(tk.getQuestionID(), tk.getUserID());
									if (localTiku != null && localTiku.getDownloadState().equals(String.valueOf(3))) {
										checkTikuList = checkTikuList + localTiku.getQuestionID() + ",";
										checkList.put(localTiku.getQuestionID(), localTiku);
									}
								}
							}

							tv_title.setVisibility(View.VISIBLE);
							tv_vediolist.setVisibility(View.VISIBLE);

							qtBookAdapter.notifyDataSetChanged();
							setBookListHeight(lv_qtbook);

							if (checkTikuList.length() > 0) {
								// Drops the trailing comma: "12,34," becomes "12,34".
								checkTikuList = checkTikuList.substring(0, checkTikuList.length() - 1);
								Map<String, String> params = new HashMap<String, String>();
								params.put("QuePlans", checkTikuList);
								// The token is the MD5 of the method name, the ID list and a fixed
								// suffix, all joined by underscores.
								String token = MD5Util.md5To32("GetVersions_" + checkTikuList + "_TOKEN_SALT");
								params.put("token", token);
								PostResquest.LogURL("QTBook", "http://app.backend.example/TK/TKDownload.ashx?method=GetVersions", params, "检查题库更新");
								SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://app.backend.example/TK/TKDownload.ashx?method=GetVersions",
										new Response.Listener<String>() {
											@Override
											public void onResponse(String response) {
												String json = NetUtil.JSONTokener(response);
												// getNeedUpdateList compares the server's versions
												// against checkList; every row whose bank question
												// ID is returned gets isUpdate "1".
												ArrayList<OffLineTikuBean> list = ParserJson
														.getNeedUpdateList(mContext, json, checkList);
												if (list != null && list.size() > 0) {
													for (int i = 0; i < list.size(); i++) {
														// A failing entry is skipped without stopping the
														// others.
														try {
															String id = list.get(i).getQuestionID();
															for (int j = 0; j < qtBookList.size(); j++) {
																if (qtBookList.get(j).getPlat() == 3) {
																	OffLineTikuBean tikubean = qtBookList.get(j).getTikuBean();
																	if (tikubean != null && tikubean.getQuestionID().equals(id)) {
																	
																			qtBookList.get(j).getTikuBean().setIsUpdate("1");
																			
																	}
																}
															}
														} catch (Exception e) {

														}
													}
												} else {
													// If nothing needs updating, the list is not
													// refreshed.
													return;
												}

												qtBookAdapter.notifyDataSetChanged();
											}
										}, null));
							}
							
							// Every package type except 1 has videos, so fetch them and build the
							// summary once they arrive.
							if (bookBean.getPackageType() != 1) {
								Map<String, String> params = new HashMap<String, String>();
								params.put("book_id", bookBean.getId());
								params.put("user_key", "");
								PostResquest.LogURL("接口", "http://app.backend.example/EBook/EbookVideoHandle.ashx?method=video", params, "全套资料下所有视频");
								SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://app.backend.example/EBook/EbookVideoHandle.ashx?method=video",
										new Response.Listener<String>() {
											@Override
											public void onResponse(String response) {
												String json = NetUtil.JSONTokener(response);
												// On a null body nothing is cached, and vbean keeps
												// whatever value it already had.
												if (json != null) {
													SharedUtil.setQtVedio(mContext, bookBean.getId(), json);
													//获取服务器返回的数据
													vbean = VedioBean.of(ParserJson.vedioDetailParser(json));
												}
												if (vbean != null) {
													vedioList = vbean.getVedios();
												}
													vedioAdapter.notifyDataSetChanged();

													// Only types 2 and 3 get a lead-in sentence and
													// caption here; any other type starts the summary
													// straight at the counts.
													StringBuffer sb = new StringBuffer();

													if (bookBean.getPackageType() == 2) {
														tv_vediolist.setText("本圣才视频详细的全部文件列表如下：");
														sb.append("说明：本圣才课程免费下载，共包括");
													} else if (bookBean.getPackageType() == 3) {
														tv_vediolist.setText("本大礼包详细的全部文件列表如下：");
														sb.append("说明：大礼包免费下载，共包括");
													}
													
													if (vbean != null && vbean.getVedios() != null 
															&& vedioList != null && vedioList.size() > 0) {
														sb.append("<font color=#cc0000>" + vbean.getVediocount() + "</font>个高清视频(共<font color=#cc0000>"
																+ vbean.getHours() + "</font>个课时)、");
													}
													
													if (qtBookList.size() > 0 && qtBookList.get(0).getBooknum() > 0) {
														sb.append("<font color=#cc0000>" + qtBookList.get(0).getBooknum() + "</font>种3D电子书、");
													}
													
													if (qtBookList.size() > 0 && qtBookList.get(0).getTikunum() > 0) {
														sb.append("<font color=#cc0000>" + qtBookList.get(0).getTikunum() + "</font>种3D题库");
													}
													
													sb.append("。购买后，圣才课程里的所有视频、3D电子书（题库）均可使用。");
													String str = sb.toString().replace("、。", "。");
													tv_title.setText(Html.fromHtml(str));
													
													pd.dismiss();
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												if (error != null && error.getMessage() != null) {
													Logger.e("QTBookFragment", error.getMessage());
												}

												DialogUtil.showToast(mContext, "未查询到视频信息，请重试");
												
												StringBuffer sb = new StringBuffer();
												sb.append("说明：本全套资料免费下载，共包括");
												
												if (qtBookList.size() > 0 && qtBookList.get(0).getBooknum() > 0) {
													sb.append("<font color=#cc0000>" + qtBookList.get(0).getBooknum() + "</font>种3D电子书、");
												}
												
												if (qtBookList.size() > 0 && qtBookList.get(0).getTikunum() > 0) {
													sb.append("<font color=#cc0000>" + qtBookList.get(0).getTikunum() + "</font>种3D题库");
												}
												
												sb.append("。购买后，全套资料里的所有3D电子书（题库）均可使用。");
												String str = sb.toString().replace("、。", "。");
												tv_title.setText(Html.fromHtml(str));
												pd.dismiss();
											}
										}));
							} else {
								// Type 1 has no videos, so its summary is built straight away from
								// the product counts.
								StringBuffer sb = new StringBuffer();
								sb.append("说明：本全套资料免费下载，共包括");
								
								if (qtBookList.size() > 0 && qtBookList.get(0).getBooknum() > 0) {
									sb.append("<font color=#cc0000>" + qtBookList.get(0).getBooknum() + "</font>种3D电子书、");
								}
								
								if (qtBookList.size() > 0 && qtBookList.get(0).getTikunum() > 0) {
									sb.append("<font color=#cc0000>" + qtBookList.get(0).getTikunum() + "</font>种3D题库");
								}
								
								sb.append("。购买后，全套资料里的所有3D电子书（题库）均可使用。");
								String str = sb.toString().replace("、。", "。");
								tv_title.setText(Html.fromHtml(str));
								pd.dismiss();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (bookBean.getPackageType() != 1) {
								tv_title.setVisibility(View.VISIBLE);
								tv_vediolist.setVisibility(View.VISIBLE);

								qtBookAdapter.notifyDataSetChanged();
								setBookListHeight(lv_qtbook);
								Map<String, String> params = new HashMap<String, String>();
								params.put("book_id", bookBean.getId());
								params.put("user_key", "");
								SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://app.backend.example/EBook/EbookVideoHandle.ashx?method=video",
										new Response.Listener<String>() {
											@Override
											public void onResponse(String response) {
												String json = NetUtil.JSONTokener(response);
												// In this path the dialog is dismissed only when the
												// video response yields JSON.
												if (json != null) {
													SharedUtil.setQtVedio(mContext, bookBean.getId(), json);
													vbean = VedioBean.of(ParserJson.vedioDetailParser(json));
													if (vbean != null) {
														vedioList = vbean.getVedios();
													}
													vedioAdapter.notifyDataSetChanged();

													StringBuffer sb = new StringBuffer();
													if (bookBean.getPackageType() == 2) {
														tv_vediolist.setText("本圣才视频详细的全部文件列表如下：");
														sb.append("说明：本圣才课程免费下载，共包括");
													} else if (bookBean.getPackageType() == 3) {
														tv_vediolist.setText("本大礼包详细的全部文件列表如下：");
														sb.append("说明：大礼包免费下载，共包括");
													}
													
														if (vbean != null && vbean.getVedios() != null 
																&& vedioList != null && vedioList.size() > 0) {
															sb.append("<font color=#cc0000>" + vbean.getVediocount() + "</font>个高清视频(共<font color=#cc0000>"
																	+ vbean.getHours() + "</font>个课时)、");
														}
														
														if (qtBookList.size() > 0 && qtBookList.get(0).getBooknum() > 0) {
															sb.append("<font color=#cc0000>" + qtBookList.get(0).getBooknum() + "</font>种3D电子书、");
														}
														
														if (qtBookList.size() > 0 && qtBookList.get(0).getTikunum() > 0) {
															sb.append("<font color=#cc0000>" + qtBookList.get(0).getTikunum() + "</font>种3D题库");
														}
														
														sb.append("。购买后，圣才课程里的所有视频、3D电子书（题库）均可使用。");
														String str = sb.toString().replace("、。", "。");
														tv_title.setText(Html.fromHtml(str));
														pd.dismiss();
												}
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												// A second failure only toasts and dismisses; the
												// summary stays empty.
												DialogUtil.showToast(mContext,"未查询到视频信息，请重试");
												pd.dismiss();
											}
										}));
							} else {
								pd.dismiss();
							}
						}
					}));
		}
	}
	
	
	private ScrollView sv_scrolllist;
	/**
	 * Latch for the swipe-to-reveal gesture in initView; it never goes back to false.
	 */
	private boolean downSlide = false;
	/**
	 * 设置购买按钮的可见性
	 */
	private void setBtnBuyVisibility() {
		// Acts only while the button is hidden. Type 3 relabels it for gift claiming, and the list
		// is measured again because its header changed size.
		if (btn_buy.getVisibility() != View.VISIBLE) {
			btn_buy.setVisibility(View.VISIBLE);
			if (bookBean.getPackageType() == 3) {
				btn_buy.setText("领取大礼包");
			}
			setBookListHeight(lv_qtbook);
		}
	}
	
	/**
	 * 买
	 */
	private void buy() {
		// Type 3 bundles open the gift activation web page with the bundle ID; every other type
		// goes to PayActivity with the ID, the bean and a "frominfo" flag.
		if (bookBean.getPackageType() != 3) {
			Intent intent = new Intent(mContext, PayActivity.class);
			intent.putExtra("bookid", bookBean.getId());
			intent.putExtra("bean", bookBean);
			intent.putExtra("frominfo", true);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, BookWebActivity.class);
			intent.putExtra("title", "激活");
			String urlString = "http://www.portal.example/ComGift.aspx?id=" + bookBean.getId();
			intent.putExtra("url", urlString);
			startActivity(intent);
		}
		
	}


	/**
	 * Sets the list's height to the total height of its rows. With a header added,
	 * listview.getAdapter() is the platform's header wrapper, whose leading positions return
	 * header views; so the first loop measures the header (count minus adapter count = 1) and the
	 * second loop measures every data row. Rows are measured at the exact screen width with
	 * unspecified height. For example, a 400 px header, three 120 px rows and a 2 px divider with
	 * count 4 give 400 + 360 + 2 × 3 = 766.
	 */
	private void setBookListHeight(ListView listview) {
		if (qtBookAdapter != null) {
			int totalHeight = 0;
			ListAdapter adapter = listview.getAdapter();

			if (listview.getCount() != qtBookAdapter.getCount())
				for (int i = 0; i < (listview.getCount() - qtBookAdapter.getCount()); i++) {
					View listItem = adapter.getView(i, null, listview);
					if (listItem != null) {
						listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels,
								View.MeasureSpec.EXACTLY), 0);
						totalHeight += listItem.getMeasuredHeight();
					}
				}
			for (int i = 0; i < qtBookAdapter.getCount(); i++) {
				View listItem = qtBookAdapter.getView(i, null, listview);
				if (listItem != null) {
					listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels,
							View.MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight + listview.getDividerHeight() * (listview.getCount() - 1);
			listview.setLayoutParams(params);
		}
	}
	
	
	/**
	 * 重新下载书籍
	 */
	private void reloadBook(View v) {
		// The reload view's tag is the row's QTBookBean, set in getView.
		QTBookBean bean = (QTBookBean) v.getTag();
		BookBean qtbook = bean.getBookBean();
		
		if (DownloadUtil.getBookPath(mContext, qtbook) != null) {
			// Zip books are stored as a directory whose files are emptied; epub books have both an
			// epub file and an original file, and both are removed.
			if (qtbook.getBook_file().contains("zip")) {
				File file = new File(DownloadUtil.getBookPath(mContext, qtbook));
				deleteFile(file);
			} else if (qtbook.getBook_file().contains("epub")) {
				String filename = DownloadUtil.getEpubBookPath(mContext, qtbook);
				if (filename != null && !filename.equals("")) {
					File file = new File(filename);
					deleteFile2(file);
				}
				filename = DownloadUtil.getEpubBookOrigPath(mContext, qtbook);
				if (filename != null && !filename.equals("")) {
					File file = new File(filename);
					deleteFile2(file); 
				}
			}
		}
		
		// The download records and zip are cleared and the bean is marked not downloading with 0
		// progress, so that the tap path below starts a fresh download.
		DownloadUtil.deleteDownload(mContext, qtbook);
		DownloadUtil.deleteZip(mContext, qtbook);

		qtbook.setDownload(false);
		qtbook.setProgress(0);

		String down_key = SharedUtil.getUserKey(mContext);

		// Rows are stored under the user key, or under "default" when no one is signed in.
		if (down_key == null || "".equals(down_key)) {
			down_key = "default";
		}

		DBAdapter.createDBAdapter(mContext).updateDownAll(qtbook.getId(), down_key, 0, qtbook.isBuy() ? 1 : 0, 0);
		DBAdapter.createDBAdapter(mContext).updateDownR(qtbook.getId(), down_key, 0);

		// Re-enters the normal row-tap path with the row view that getView stored on the bean.
		setBookBeanAndRead(qtbook.getRl());

	}

	/**
	 * 删除目录下的文件
	 * 
	 * @param file
	 */

	public void deleteFile(File file) {
		// 如果是目录，删除其中的文件
		if (file.isDirectory()) {
			// Deletes only the directory's direct children: nested directories are not emptied,
			// and the directory itself is kept. A path that is not a directory, including a
			// missing one, only produces a toast.
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				return;
			}
			for (int i = 0; i < childFile.length; i++) {
				childFile[i].delete();
			}
		} else {
			DialogUtil.showToast(mContext, "文件不存在！");
		}
	}

	/**
	 * 删除epub文件
	 * 
	 * @param file
	 */
	public void deleteFile2(File file) {
		// 如果是文件的话直接删除
		if (file != null && file.isFile()) {
			// Handles a single regular file; a null, missing or directory path only produces a
			// toast.
			file.delete();
			return;
		} else {
			DialogUtil.showToast(mContext, "文件不存在！");
		}
	}

	/**
	 * 设置book并且阅读
	 * 
	 * @param v
	 */
	private void setBookBeanAndRead(View v) {
		QTBookBean bean = (QTBookBean) v.getTag();
		BookBean book = bean.getBookBean();
		// 检测是否下载完成
		BookBean localbook = BookUtil.checkDownloadComplete(mContext, book);
		if (localbook != null) {
			if (bookBean.isBuy()) {
				localbook.setBuy(true);
			}
			BookUtil.openBook(mContext, localbook, bookBean.isBuy());
		} else if (!book.isDownload()) {
			v.findViewById(R.id.ll_stateInfo).setVisibility(View.GONE);
			v.findViewById(R.id.ll_downInfo).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.tv_downInfo)).setText("等待下载");
			download(book);
		}
	}

	/**
	 * 下载
	 * 
	 * @param bean
	 */
	private void download(final BookBean bean) {
		// The download is started and then tracked: message 0 carries an Integer percentage, 1
		// means finished and 2 means failed. The Handler is created on the calling thread, so
		// updates reach the row view saved on the bean.
		BookUtil.download(mContext, bean);
		bean.setDownload(true);
		DownloadUtil.addDownload(mContext, new Handler() { // 下载完成回调，刷新state
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							View rl = bean.getRl();
							rl.findViewById(R.id.ll_stateInfo).setVisibility(View.GONE);
							rl.findViewById(R.id.ll_downInfo).setVisibility(View.VISIBLE);
							TextView tv_downInfo = (TextView) rl.findViewById(R.id.tv_downInfo);
							ProgressBar pb = (ProgressBar) rl.findViewById(R.id.pb);
							int progress = (Integer) msg.obj;
							pb.setProgress(progress);
							tv_downInfo.setText("已下载" + progress + "%");
							bean.setProgress(progress);
							break;
						case 1:// 下载完成，更新界面
							bean.setProgress(100);
							bean.setDownload(false);
							View view = bean.getRl();
							TextView tv_read = (TextView) view.findViewById(R.id.tv_read);
							TextView tv_reload = (TextView) view.findViewById(R.id.tv_reload);
							LinearLayout ll_stateInfo = (LinearLayout) view.findViewById(R.id.ll_stateInfo);
							((LinearLayout) view.findViewById(R.id.ll_downInfo)).setVisibility(View.GONE);
							ll_stateInfo.setVisibility(View.VISIBLE);
							tv_read.setText("阅读");
							tv_reload.setVisibility(View.VISIBLE);
							// After a finish, the book opens 3 seconds later, but only if the
							// activity was still visible when the finish message arrived; the
							// completeness check is repeated before opening.
							if (isOpen) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// 检测是否下载完成
										BookBean localbook = BookUtil.checkDownloadComplete(mContext, bean);
										if (localbook == null) {
											return;
										}
										if (bookBean.isBuy()) {
											localbook.setBuy(true);
										}
										BookUtil.openBook(mContext, localbook, bookBean.isBuy());
									}
								}, 3000);
							}
							break;
						case 2:
							DialogUtil.showToast(mContext, bean.getName() + "下载失败!");
							bean.setDownload(false);
							// On failure both download flags are cleared, so that a later tap can
							// start the book again.
							bean.setDownloadImmediately(false);
							break;
						}
					}

				}, bean, null, true);
	}
	
	public static void remove(File removeFile) {
		// Deletes depth-first, because File.delete cannot remove a directory that still has
		// entries.
		if (removeFile.isDirectory()) {
			File[] fileList = removeFile.listFiles();
			for (File file : fileList) {
				remove(file);
			}
			removeFile.delete();
		} else {
			removeFile.delete();
		}
	}
	
	/**
	 * 重新下载题库
	 */
	private void reloadTiku(View v) {
		QTBookBean bean = (QTBookBean) v.getTag();
		OffLineTikuBean tikubean = bean.getTikuBean();
		// 先删除文件再更改数据库
		String basePath = StorageUtil.getDownloadPath(mContext);
		// A bank's files sit in a folder named after its question ID, under either of two download
		// roots; both roots are cleared.
		File removeFile = new File(basePath, "/" + tikubean.getQuestionID());
		if (removeFile != null && removeFile.exists()) {
			remove(removeFile);
		}
		// 备选位置
		removeFile = new File(StorageUtil.getDownloadPath2(mContext), "/" + tikubean.getQuestionID());
		if (removeFile != null && removeFile.exists()) {
			remove(removeFile);
		}

		// 下载状态（0未下载，1下载中，2下载暂停，3下载完成）
		tikubean.setDownloadState(String.valueOf(0));
		tikubean.setProgress("0");
		tikubean.setAllProgress("0");
		tikubean.setProgress("0");
		tikubean.setZipSize("0");
		tikubean.setDownloadSize("0");
		tikubean.setIsUpdate("0");
		
		helper.updateTikuStateAndProgress(tikubean);
		setTikuBeanAndRead(tikubean.getRl());
	}
	
	
	/**
	 * 设置Tiku试着下载并且开始做题
	 * 
	 * @param v
	 */
	private void setTikuBeanAndRead(View v) {
		// Finds this bank's database record for the current bank user. If there is none, it
		// inserts the bean (user "0" when the ID is null or empty) and reads it back.
		QTBookBean bean = (QTBookBean) v.getTag();
		OffLineTikuBean tk = bean.getTikuBean();
		
		String tikuId = SharedUtil.getTkUserId(mContext);
		// 在数据库中查找题库
		OffLineTikuBean tBean = helper.checkTikuDown(tk.getQuestionID(), tikuId);
		if (tBean == null) {
			tk.setUserID(tikuId);
			if (tikuId == null || tikuId.equals("")) {
				tk.setUserID("0");
			}

			helper.insertTiku(tk);
			tBean = helper.checkTikuDown(tk.getQuestionID(), tikuId);
		}

		// Needs a map entry for this question ID, which fillData creates for every bank row; the
		// database bean inherits that row position and replaces the entry.
		int position = map.get(tBean.getQuestionID()).getPosition();
		tBean.setPosition(position);
		map.put(tBean.getQuestionID(), tBean);

		// 下载状态（0未下载，1下载中，2下载暂停，3下载完成）getDownloadState()
		int downloadState = Integer.parseInt(tBean.getDownloadState());
		// 如果已下载完成，开始做题
		if (downloadState == 3) {
			tk.getIsUpdate().equals("1");
			
			Intent intent = new Intent();
			intent.setClass(mContext, OffDoTiKu1Activity.class);
			Bundle bundle = new Bundle();
			bundle.putString("questionID", tBean.getQuestionID());
			bundle.putString("questionName", tBean.getQuestionName());
			bundle.putString("questionCount", tBean.getQuestionCount());
			bundle.putString("questionCharge", tBean.getPrice());
			bundle.putString("isBuy", bookBean.isBuy() ? "1" : "0");
			if (Double.parseDouble(tBean.getPrice()) == 0) {
				Constants.offLineIsBuy = "1";
			} else {
				Constants.offLineIsBuy = bookBean.isBuy() ? "1" : "0";
			}
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		} else {
			// 如果状态是下载中，再度点击就不做任何操作
			if (downloadState == 1) {
				return;
			} else if (downloadState == 2 || downloadState == 0) {
				// For states 0 and 2 with a network, the bank is marked downloading in the
				// database and registered with DownLoadService, then a begin-download broadcast
				// carries its question ID; the row in qtBookList is updated so that getView shows
				// progress.
				if (HttpUtil.checkNet(mContext)) {
					tBean.setDownloadState(String.valueOf(1));
					// 修改数据库状态为下载中
					helper.updateTikuDownloadState(tBean);

					// 交给下载线程,无论是什么状态，都可以直接下载
					DownLoadService.setmDownload(tBean.getQuestionID(), tBean);
					Intent intent = new Intent();
					intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
					intent.putExtra("questionID", tBean.getQuestionID());
					mContext.sendBroadcast(intent);
					((TextView) v.findViewById(R.id.tv_downInfo)).setText("准备下载");
					map.put(tBean.getQuestionID(), tBean);
					qtBookList.get(position).getTikuBean().setDownloadState(String.valueOf(1));
					qtBookAdapter.notifyDataSetChanged();
				} else {
					DialogUtil.showToast(mContext, "网络不给力哦，请检查您的网络");
				}
			}
		}
	}
	
	/**
	 * 返回时检测是否购买
	 */
	public void isBuy() {
		// Marks the bundle bought if any downloaded-book record for the current user has this
		// bundle's ID and is bought. This never sets the flag back to false.
		if (bookBean != null) {
			List<BookBean> list = DBAdapter.createDBAdapter(mContext).queryAllDown(SharedUtil.getUserKey(mContext));
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(bookBean.getId()) && list.get(i).isBuy()) {
					bookBean.setBuy(list.get(i).isBuy());
					btn_buy.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void onStart() {
		isOpen = true;
		super.onStart();
	}
	
	@Override
	public void onPause() {
		isOpen = false;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so returning from PayActivity hides the buy button after a
		// purchase.
		isBuy();
	}

	@Override
	public void onDestroy() {
		try {
			mContext.getContentResolver().unregisterContentObserver(mTikuDownloadObserver);
			// Any bank still downloading is set to paused (state 2) and saved, its thread is
			// stopped, and it is removed from both DownLoadService maps. An exception is only
			// logged, so that super.onDestroy still runs.
			for (HashMap.Entry<String, OffLineTikuBean> me : map.entrySet()) {
				OffLineTikuBean bean = me.getValue();
				if (Integer.parseInt(bean.getDownloadState()) == 1) {
					// 修改数据库状态为下载暂停
					bean.setDownloadState(String.valueOf(2));
					helper.updateTikuStateAndProgress(bean);
					BaseThread thread = DownLoadService.mDownLoadThreads.get(bean.getQuestionID());
					if (thread != null) {
						thread.stopDownLoad();
					}
					DownLoadService.mDownLoadThreads.remove(bean.getQuestionID());
					DownLoadService.mDownload.remove(bean.getQuestionID());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	class MyObserver extends ContentObserver {
		public MyObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				// Work is posted to the list view so that it runs after pending layout, on the
				// main thread.
				lv_qtbook.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Reloads each tracked bank from the database and puts it back,
							// keeping its row position. While the returned question ID equals the
							// key, the put only replaces a value, which a HashMap allows during
							// entrySet iteration; a new key would make the iterator throw, and the
							// catch below would end the refresh.
							for (HashMap.Entry<String, OffLineTikuBean> me : map.entrySet()) {
								OffLineTikuBean bean = me.getValue();
								if (helper == null) {
									break;
								}
								OffLineTikuBean offbean = helper.checkTikuDown(bean.getQuestionID(), bean.getUserID());
								if (offbean == null || offbean.getQuestionID() == null
										|| offbean.getQuestionID().equals("")) {
									continue;
								}
								int position = bean.getPosition();
								offbean.setPosition(position);
								map.put(offbean.getQuestionID(), offbean);
								qtBookList.get(position).setTikuBean(offbean);
								
								qtBookAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class QTBookAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qtBookList != null ? qtBookList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return qtBookList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final QTBookBean bean = qtBookList.get(position);
			QTBookViewHolder holder = null;
			// A new row inflates its layout and caches its views in a holder kept as the view's
			// tag; recycled rows reuse that holder.
			if (convertView == null) {
				holder = new QTBookViewHolder();
				convertView = View.inflate(mContext, R.layout.qtbook_item, null);
				holder = new QTBookViewHolder();
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.ll_stateInfo = (LinearLayout) convertView.findViewById(R.id.ll_stateInfo);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				holder.iv = (SmartImageView) convertView.findViewById(R.id.iv);
				holder.bookiv_bg = (SmartImageView)convertView.findViewById(R.id.bookiv_bg);
				holder.hasNew = (ImageView) convertView.findViewById(R.id.qtbook_item_hasnew);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
				holder.tv_reload = (TextView) convertView.findViewById(R.id.tv_reload);
				holder.tv_contentBrief = (TextView) convertView.findViewById(R.id.tv_contentBrief);
				holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);

				holder.ll_downInfo = (LinearLayout) convertView.findViewById(R.id.ll_downInfo);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
				holder.tv_downInfo = (TextView) convertView.findViewById(R.id.tv_downInfo);
				convertView.setTag(holder);
			} else {
				holder = (QTBookViewHolder) convertView.getTag();
			}

			holder.tv_type.setText(bean.getType());
			// The row, the reload button and the brief button all carry the bean, so that the
			// click handlers can read it back with getTag.
			holder.rl.setTag(bean);
			holder.tv_reload.setTag(bean);
			
			if (holder.iv.getDrawable() == null) {
				holder.iv.setImageUrl(bean.getPic());
			}
			
			// E-book rows show "阅读" (read) plus reload when a download record exists and the local
			// copy is complete, "继续下载" (continue downloading) when the copy is incomplete, and
			// "立即下载" (download now) when there is no record.
			if (bean.getPlat() == 1) {
				// 名称
				holder.tv_name.setText(BookUtil.getUnifyEBookName(bean.getName()));
				// 查是否下载了此本书
				boolean d = DBAdapter.createDBAdapter(mContext).queryDown(bean.getBookBean().getId(),
						SharedUtil.getUserKey(mContext));
				if (d) {
					BookBean localbook = BookUtil.checkDownloadComplete(mContext, bean.getBookBean());
					if (localbook == null) {
						holder.tv_read.setText("继续下载");
						holder.tv_reload.setVisibility(View.GONE);
					} else {
						holder.tv_read.setText("阅读");
						holder.tv_reload.setVisibility(View.VISIBLE);
					}
				} else {
					holder.tv_read.setText("立即下载");
					holder.tv_reload.setVisibility(View.GONE);
				}
				
				
			} else {
				// 名称
				holder.tv_name.setText(BookUtil.getTKName(bean.getName()));
				// 查是否下载了此题库
				OffLineTikuBean localTiku = helper.checkTikuDown(bean.getTikuBean().getQuestionID(),
						SharedUtil.getTkUserId(mContext));
				if (localTiku == null) {
					holder.tv_read.setText("立即下载");
					holder.tv_reload.setVisibility(View.GONE);
				} else {
					// Bank states: 3 shows "做题" (do questions) plus reload; 1 shows the progress
					// bar; any other stored state shows "继续下载" with the state layout.
					if (Integer.parseInt(localTiku.getDownloadState()) == 3) {
						holder.tv_read.setText("做题");
						holder.tv_reload.setVisibility(View.VISIBLE);
						holder.ll_downInfo.setVisibility(View.GONE);
						holder.ll_stateInfo.setVisibility(View.VISIBLE);
						
					} else {
						holder.tv_read.setText("继续下载");
						holder.tv_reload.setVisibility(View.GONE);
						if (Integer.parseInt(localTiku.getDownloadState()) == 1) {
							holder.ll_downInfo.setVisibility(View.VISIBLE);
							holder.ll_stateInfo.setVisibility(View.GONE);
							// 显示进度
							double curProgress = Double.parseDouble(localTiku.getProgress());
							double maxProgress = Double.parseDouble(localTiku.getAllProgress());
							int progress = 0;
							if (maxProgress != 0) {
								// Percent of the total, truncated: progress "250" of "1000" gives
								// 25; a total of 0 gives 0.
								progress = (int) (curProgress * 100 / maxProgress);
							}
	
							holder.pb.setProgress(progress);
							holder.tv_downInfo.setText("已下载" + String.valueOf(progress)+ "%");
						} else {
							holder.ll_downInfo.setVisibility(View.GONE);
							holder.ll_stateInfo.setVisibility(View.VISIBLE);
						}
					}
				}
				
			}
			
			holder.tv_contentBrief.setTag(bean);
			holder.tv_description.setText(bean.getDescription());
			
			if ("".equals(bean.getType())) {
				holder.tv_type.setVisibility(View.GONE);
			} else {
				holder.tv_type.setVisibility(View.VISIBLE);
			}

			BookBean bb = bean.getBookBean();
			if (bb != null) {
				// 保存条目视图，便于下载完成时更改UI
				bb.setRl(holder.rl);
				if (bb.isDownload()) {
					holder.ll_stateInfo.setVisibility(View.GONE);
					holder.ll_downInfo.setVisibility(View.VISIBLE);
				}
			}
			OffLineTikuBean tt = bean.getTikuBean();
			if (tt != null) {
				// 保存条目视图，便于下载完成时更改UI
				tt.setRl(holder.rl);
			}
			
			if (holder.bookiv_bg.getDrawable() == null) {
				// Only a row whose background has no drawable yet gets a new one: a random index
				// from 0 to 4, because Math.random() * 5 lies in [0, 5) and the cast truncates.
				holder.bookiv_bg.setVisibility(View.VISIBLE);
				holder.bookiv_bg.setPadding(0, 0, 0, 0);
				String[] s = {"http://www.portal.example/workshop/panoramicImg/Italy_Venice/examplebg.jpg",
				"http://www.portal.example/workshop/panoramicImg/Mahal/examplebg.jpg",
				"http://www.portal.example/workshop/panoramicImg/Moutan/examplebg.jpg",
				"http://www.portal.example/workshop/panoramicImg/Cape/examplebg.jpg",
				"http://www.portal.example/workshop/panoramicImg/Angel/examplebg.jpg"};
				
				double d = Math.random() * s.length;
				int index = (int) (d);
				String url = s[index];
				int dp = 15;
				// The icon gets 15 dp of padding above and below, converted to pixels.
				holder.iv.setPadding(0,DensityUtil.dip2px(mContext, dp), 0, DensityUtil.dip2px(mContext, dp));
				mImageLoader.displayImage(url, holder.bookiv_bg, options);
				
			}
			

			// 简介点击，去简介页面
			holder.tv_contentBrief.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// E-book briefs open BookInfoActivity by ID with an empty name; bank briefs
					// open TKDetailActivity with a TikuBean and isFree false, and pass isBuy only
					// when the bundle is bought.
					if (((QTBookBean) v.getTag()).getPlat() == 1) {
						Intent intent = new Intent(mContext, BookInfoActivity.class);
						intent.putExtra("id", String.valueOf(((QTBookBean) v.getTag()).getId()));
						intent.putExtra("name", "");
						intent.putExtra("isBuy", bookBean.isBuy());
						startActivity(intent);
					} else {
						TikuBean tbean = new TikuBean();
						tbean.setId(String.valueOf(((QTBookBean) v.getTag()).getId()));
						tbean.setName(((QTBookBean) v.getTag()).getName());
						Intent intent = new Intent(mContext, TKDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("tbean", tbean);
						intent.putExtras(bundle);
						intent.putExtra("isFree", false);
						if (bookBean.isBuy()) {
							intent.putExtra("isBuy", bookBean.isBuy());
						}
						startActivity(intent);
					}
				}
			});

			holder.rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 电子书
					if (((QTBookBean) v.getTag()).getPlat() == 1) {
						setBookBeanAndRead(v);
					} else {
						setTikuBeanAndRead(v);
					}
				}
			});

			holder.tv_reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((QTBookBean) v.getTag()).getPlat() == 1) {
						reloadBook(v);
					} else {
						reloadTiku(v);
					}
				}
			});

			return convertView;
		}

		private class QTBookViewHolder {
			/**
			 * Views looked up once for each inflated row.
			 */
			TextView tv_type, tv_name, tv_read, tv_reload, tv_contentBrief, tv_description;
			ImageView hasNew;
			SmartImageView iv,bookiv_bg;
			
			RelativeLayout rl;
			LinearLayout ll_stateInfo, ll_downInfo;
			ProgressBar pb;
			TextView tv_downInfo;
		}

	}
	
	private class VedioAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vedioList != null ? vedioList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return vedioList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VedioViewHolder headHolder = null;
			VedioViewHolder itemHolder = null;
			
			View view;
			final VedioBean vebean = vedioList.get(position);
			if (vebean.isHead()) {
				view = View.inflate(mContext, R.layout.vedio_top, null);
				headHolder = new VedioViewHolder();
				headHolder.tv_vediotypename = (TextView)view.findViewById(R.id.tv_vediotypename);
				view.setTag(headHolder);
				headHolder.tv_vediotypename.setText(vebean.getCourseName());
			} else {
				view = View.inflate(mContext, R.layout.vedio_item, null);
				itemHolder = new VedioViewHolder();
				itemHolder.tv_vedioname = (TextView)view.findViewById(R.id.tv_vedioname);
				itemHolder.ll_play = (LinearLayout)view.findViewById(R.id.ll_play);
				view.setTag(itemHolder);
				itemHolder.ll_play.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The player receives the tapped video, the bundle, its buy flag and the
						// whole video list.
						Intent intent = new Intent();
						intent.setClass(mContext, VeidoOnlineRtmp.class);
						intent.putExtra("vebean", vebean);
						intent.putExtra("bookbean", bookBean);
						intent.putExtra("isbuy", bookBean.isBuy());
						intent.putExtra("vedioList", vedioList);
						mContext.startActivity(intent);
					}
				});
				itemHolder.ll_play.setTag(vebean);
				itemHolder.tv_vedioname.setText(vedioList.get(position).getName());
				
			}
			return view;
		}
		
		/**
		 * Each inflated view holds one of these as its tag; only the fields for its layout are
		 * filled.
		 */
		public class VedioViewHolder {
			public LinearLayout ll_play;
			public TextView tv_vedioname;
			public TextView tv_vediotypename;
		}
	}
}
