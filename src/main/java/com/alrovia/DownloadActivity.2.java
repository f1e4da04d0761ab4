package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.AnimateDismissAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.MyProductBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.CollectionBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.util.HttpUtil;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.InnerSwipeRefreshLayout;
import com.alrovia.view.MyProgressDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi","NewApi", "HandlerLeak" })
public class DownloadActivity extends BasePermissionActivity{
	private ListView listView;
	private InnerSwipeRefreshLayout scrollView;
	
	//退换书和正版电子课时
	private ListView giftListView;
	private InnerSwipeRefreshLayout giftscrollView;
	public static ArrayList<MyProductBean> giftlist;
	public static MyProductAdapter giftAdapter;
	private AnimateDismissAdapter<String> animateDismissAdapter2; 
	
	private InnerSwipeRefreshLayout videoscrollView;
	
	//ScrollView和swipeRefresh
	private SwipeRefreshLayout nullView; //空界面
	private LinearLayout nullview_1,nullview_2;
	public static ArrayList<MyProductBean> productlist;  //产品列表
	public static MyProductAdapter productAdapter;
	private DownloadTikuHelper helper;
	private AnimateDismissAdapter<String> animateDismissAdapter;   //此动画

	private Activity mcontext;
	private MyObserver mNewDownloadObserver;  //新的下载队列观察者
	private EbookObserver mNewEbookDownloadObserver; //新的电子书下载队列观察者
	private TikuUpdateProgressObserver mNewTikuUpdateProgressObserver; //新的题库更新进度观察者
	private TikuUpdateStateObserver mNewTikuUpdateStateObserver;  //新的题库更新状态观察者

	// These maps are static, so they outlive each activity instance.
	private static HashMap<String, MyProductBean> map = new HashMap<>(); //每个题库id对应的题库产品productBean
	
	private static Map<String, Integer> emap = new HashMap<>();//每本电子书id到listview的Position的映射
	private static Map<String, Integer> tmap = new HashMap<>();//每个题库id到listview的Position的映射
	private String TAG = "DownloadActivity";
	private static int tab = 0;//每次被回收后默认为0
    private Handler handler;
    private List<JSONObject> videolist;
    private MyProgressDialog pd;
    private FileDownloader downloader;
    
    
    
	/**
	 * @description 取消注册观察者
	 */
	@Override
	protected void onDestroy() {
		// Each observer is unregistered once and then nulled. Exceptions are swallowed so that
		// super.onDestroy always runs.
		try {
			if(mNewDownloadObserver!=null){
				mcontext.getContentResolver().unregisterContentObserver(mNewDownloadObserver);
				mNewDownloadObserver=null;
			}
			if(mNewEbookDownloadObserver!=null){
				mcontext.getContentResolver().unregisterContentObserver(mNewEbookDownloadObserver);
				mNewEbookDownloadObserver=null;
			}
			if(mNewTikuUpdateProgressObserver!=null){
				mcontext.getContentResolver().unregisterContentObserver(mNewTikuUpdateProgressObserver);
				mNewTikuUpdateProgressObserver=null;
			}
			if(mNewTikuUpdateStateObserver!=null){
				mcontext.getContentResolver().unregisterContentObserver(mNewTikuUpdateStateObserver);
				mNewTikuUpdateStateObserver=null;
			}
          
        } catch (Exception e) {
        }
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes restart the book download task. Only 106 with RESULT_OK and a
		// non-empty bookId goes on to refresh that row's read progress.
		if(requestCode == 107){
			BookUtil.beginBookDownloadTask(mcontext, callback, downloader);
		}
		if (requestCode == 106) {
			BookUtil.beginBookDownloadTask(mcontext, callback, downloader);
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					final String bookId = data.getStringExtra("bookId");
					if (!TextUtils.isEmpty(bookId)) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							 try {
									 for (Map.Entry<String, Integer> entry : emap
												.entrySet()) {
											if (entry.getKey().equals(bookId)) {
												int position = entry.getValue()
														+ DownloadActivity.this.listView
																.getHeaderViewsCount();
												int f = DownloadActivity.this.listView
														.getFirstVisiblePosition();
												int l = DownloadActivity.this.listView
														.getLastVisiblePosition();
												// The row is updated only if it is currently
												// visible. Its child index is the position minus the
												// first visible position.
												if (position - f >= 0
														&& position - l <= 0) {
													View view = DownloadActivity.this.listView
															.getChildAt(position - f);
													if (view != null) {
														ViewHolder holder = (ViewHolder) view
																.getTag();
														if (holder != null) {
															String pageString = SharedUtil
																	.getReadProgress(
																			DownloadActivity.this.mcontext,
																			bookId);
															if (!TextUtils
																	.isEmpty(pageString)) {
																holder.info3
																		.setText("已读"
																				+ pageString);
															} else {
																holder.info3.setText("尚未阅读");
															}
														}

													}

												}
											}
										}
				        		
				        	} catch (Exception e) {
				        		
				        	}
							
						}
					});
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	// All existing type 2 entries are dropped, and one type 2 entry is added per collection, with
	// only the first marked as top. A null dlist starts empty. An exception returns the list as
	// far as it got.
	private ArrayList<MyProductBean> addCollection(ArrayList<MyProductBean> dlist,ArrayList<CollectionBean> clist){
		try {
        if(dlist == null){
        	dlist = new ArrayList<>();
        }else if(dlist.size()>0){
        	ArrayList<MyProductBean> cmlist = new ArrayList<MyProductBean>();
            for (int j = 0; j < dlist.size(); j++) {
            	if(dlist.get(j).getType()==2){
            		cmlist.add(dlist.get(j));
            	}
            }
            dlist.removeAll(cmlist);
        }
        if(clist!=null&&clist.size()>0){
        	for(int i=0; i < clist.size();i++){
        		MyProductBean bean = new MyProductBean();
        		if(i==0){
        			bean.setTop(true);
                }
        		bean.setType(2);
        		bean.setCollectbean(clist.get(i));
        		dlist.add(bean);
            }
        }
        dlist = setTop(dlist);
		}catch (Exception e) {
			e.printStackTrace();
		}
        return dlist;  
    }


	/**启动下载
	 */
	public void startDownLoad(final String plat, final String id, final String borrowTime) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The list is rebuilt first, so the search runs on current data. Gift entries
					// have already been moved out by isolateGift, so they are never found here.
					querylocal();
					final int position=CheckPosition(productlist, plat, id)+listView.getHeaderViewsCount();
					
					if (position < 0) {
						return;
					}
					if(listView!=null){
						listView.setSelection(position);//定位到当前书
					}else{
						return;
					}
					//电子书
					if(plat.equals("1")){
						BookBean bookBean = productlist.get(position-listView.getHeaderViewsCount()).getEbookbean();
						if(bookBean.isBuy()){
							DialogUtil.showToast(mcontext, "您已购买此书，无需借阅");
							return;
						}else{
							if(bookBean.getPackageType()==0&&!bookBean.isDownload()&&!(bookBean.getProgress()>=100)){
								// Posting again makes the row lookup run after the current
								// runnable, so setSelection has had a chance to bring the row on
								// screen.
								handler.post(new Runnable() {
									@Override
									public void run() {
										int f = listView.getFirstVisiblePosition();
										int l = listView.getLastVisiblePosition();
										// Only visible rows have child views. The child index is
										// position minus the first visible position: first visible
										// 5 and position 7 give getChildAt(2). Rows off screen are
										// skipped.
										if (position - f >= 0 && position - l <= 0) {
											View view = listView.getChildAt(position - f);
											if (view != null) {
												ViewHolder holder = (ViewHolder) view.getTag();
												if (holder != null) {
													holder.rl_main_info.performClick();//开始下载
												}
											}
										}
									}
								});
								
							}
							DialogUtil.showToast(mcontext, "扫码借阅完成，您有"+borrowTime+"天的免费阅读时间");
						}
					}else if(plat.equals("3")){
						//题库
						OffLineTikuBean tikubean = productlist.get(position-listView.getHeaderViewsCount()).getTikubean();
						// A non-numeric download state throws here, and the outer catch then ends
						// the whole runnable without any toast.
						int state = Integer.parseInt(tikubean.getDownloadState());
						// A price of 0 counts as bought. An empty or null price throws and is
						// swallowed like a bad state.
						if(tikubean.getIsBuy().equals("1") || Double.parseDouble(tikubean.getPrice()) == 0){
							DialogUtil.showToast(mcontext, "您已购买此题库，无需借阅");
							return;
						}else{
							if(!("1".equals(tikubean.getIsUpdate()))){
								if(state != 3 && state != 1){
									handler.post(new Runnable() {
										@Override
										public void run() {
											int f = listView.getFirstVisiblePosition();
											int l = listView.getLastVisiblePosition();
											if (position - f >= 0 && position - l <= 0) {
												View view = listView.getChildAt(position - f);
												if (view != null) {
													ViewHolder holder = (ViewHolder) view.getTag();
													if (holder != null) {
														holder.rl_main_info.performClick();//开始下载
													}
												}
											}
										}
									});
								
								}
							}
							DialogUtil.showToast(mcontext, "扫码借阅完成，您有"+borrowTime+"天的免费做题时间");
						}
					}
				} catch (Exception e) {
				}
			}
		});
		
		
	}


	// Plat "1" matches type 1 entries by ebook ID, and plat "3" matches type 3 entries by question
	// ID. Any other plat, a null or empty list, or an exception returns -1.
	private int CheckPosition(ArrayList<MyProductBean> dlist,String plat,String id) {
		if(dlist==null){
			return -1;
		}
		if(dlist.size()==0){
			return -1;
		}
		try {
			for (int i = 0; i < dlist.size(); i++) {
				if(plat.equals("1")){
					//判断在电子书中
					if(dlist.get(i).getType()==1 && dlist.get(i).getEbookbean().getId().equals(id)){
						return i;
					}
				}else if(plat.equals("3")){
					//判断在题库中
					if(dlist.get(i).getType()==3 && dlist.get(i).getTikubean().getQuestionID().equals(id)){
						return i;
					}
				}
			}
		} catch (Exception e) {
		}
		return -1;
	}
	
	private void refresh() {
		try {
			// A sync runs only with network, a user key and a tiku user ID. Otherwise the local
			// list is shown, and the toast appears only when offline.
			if (HttpUtil.checkNet(mcontext) && SharedUtil.getUserKey(mcontext) != null && SharedUtil.getTkUserId(mcontext) != null) {
				if (SharedUtil.getUserKey(mcontext) != null) {
					initUpdate();
				}
			} else {
				if (!HttpUtil.checkNet(mcontext)){
					DialogUtil.showToast(mcontext, "联网失败,无法同步购买记录");
				}

				querylocal();
			}
		} catch (Exception e) {
		}
	}





	// This rebuilds productlist and giftlist from the database and replaces both adapters. Both
	// lists are static, so every holder of the old references keeps the old contents.
	public void querylocal() {
		if (productlist != null) {
			productlist.clear();
			productlist = null;
		}
		productlist = new ArrayList<>();
		List<BookBean> hideqt = HideQtBookChild(DBAdapter.createDBAdapter(SCApplication.appcontext).queryAllDown(SharedUtil.getUserKey(mcontext)));
		List<BookBean> hidePro = HideProductByUser(hideqt);
		for (BookBean bookBean : hidePro) {
			boolean isLimitRead = SharedUtil.isLimitRead(mcontext, bookBean.getId());
			MyProductBean myBean = new MyProductBean();
			myBean.setType(1);
			myBean.setEbookbean(bookBean);
			productlist.add(myBean);
		}
		ArrayList<OffLineTikuBean> fordbAllTikuBean = helper.querryAllBeanByUser(SharedUtil.getTkUserId(mcontext));
		ArrayList<OffLineTikuBean> fodukuall = HideQtBookChild(hidePro,fordbAllTikuBean); 
		ArrayList<OffLineTikuBean> dukuall = HideProductByUser(fodukuall);
		if(dukuall!=null&&dukuall.size()>0){
				for(OffLineTikuBean tikubean :dukuall){
					boolean isLimitTk = SharedUtil.isLimitTk(mcontext, tikubean.getQuestionID());
					// Every local tiku starts with isUpdate "0". Only the version check response
					// below sets it back to "1".
					tikubean.setIsUpdate("0");
					MyProductBean myBean = new MyProductBean();
					myBean.setType(3);
					myBean.setTikubean(tikubean);
					productlist.add(myBean);
				}
		}
		// Sorting happens before listeners are registered and before gifts are split off, so both
		// steps see the sorted order.
		productlist=sortByDoTime(productlist);
		String localID = SharedUtil.getFriendId(mcontext);
		addDownLoadTikuListener(productlist);
		String checkString = getCheckList(dukuall);
		// The update check is sent only on Wi-Fi and only when there is a non-empty check string.
		if (HttpUtil.isWifi(mcontext) && checkString != null && !checkString.equals("")) {
			final HashMap<String, OffLineTikuBean> updateList = getUpdateList(dukuall);
			Map<String, String> updateCheckMap = new HashMap<String, String>();
			updateCheckMap.put("QuePlans", checkString);
			// The token is the MD5 of the check string wrapped as "GetVersions_" + checkString +
			// "_scxuexi". For example, "a" is hashed as "GetVersions_a_scxuexi".
			updateCheckMap.put("token",MD5Util.md5To32("GetVersions_"+checkString+"_scxuexi"));
			PostResquest.LogURL(TAG, URL.GetVersions, updateCheckMap, "检查题库更新");
			SCApplication.mQueue.add(new PostResquest(updateCheckMap, Request.Method.POST,URL.GetVersions,
					new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					response = NetUtil.JSONTokener(response);
					ArrayList<OffLineTikuBean> needUpdateList = ParserJson.getNeedUpdateList(mcontext,response,updateList);
					if(needUpdateList!=null&&needUpdateList.size()>0){
						for (int j = 0; j < needUpdateList.size(); j++) {
							try {
								String qid = needUpdateList.get(j).getQuestionID();
								// This runs when the response arrives and reads productlist at
								// that time. querylocal may have replaced the list since the
								// request was sent.
								for (int i = 0; i < productlist.size(); i++) {
									OffLineTikuBean tikubean = productlist.get(i).getTikubean();
									if(tikubean!=null&&tikubean.getQuestionID().equals(qid)){
										productlist.get(i).getTikubean().setIsUpdate("1");
										SharedUtil.setTikuState(mcontext, tikubean.getQuestionID(), "0");
									}
								}
								// An ID missing from tmap throws when unboxed. The per-item catch
								// skips only that entry and moves on to the rest.
								int position=tmap.get(needUpdateList.get(j).getQuestionID())+listView.getHeaderViewsCount();
								int f = listView.getFirstVisiblePosition();
								int l = listView.getLastVisiblePosition();
								if (position - f >= 0 && position - l <= 0) {
									View view = listView.getChildAt(position - f);
									if (view != null) {
										ViewHolder holder = (ViewHolder) view.getTag();
										if (holder != null) {
											OffLineTikuBean tikuBean = productlist.get(position-listView.getHeaderViewsCount()).getTikubean();
											productAdapter.refleshUpdateTiku(tikuBean, holder);//刷新本地适配器
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}));
		}
		
		// This must come before the adapter is built. It removes bookType 0 entries from
		// productlist in place and puts them into giftlist.
		isolateGift(productlist);
		productAdapter = new MyProductAdapter(mcontext, productlist,listView);
		animateDismissAdapter = new AnimateDismissAdapter<String>(productAdapter,
				new DownloadActivity.MyOnDismissCallback());
		animateDismissAdapter.setListView(listView);
		listView.setAdapter(animateDismissAdapter);
		

		
		giftAdapter = new MyProductAdapter(mcontext, giftlist,giftListView);
		animateDismissAdapter2 = new AnimateDismissAdapter<String>(giftAdapter,
				new DownloadActivity.MyOnDismissCallback());
		animateDismissAdapter2.setListView(giftListView);
		giftListView.setAdapter(giftAdapter);
		
		
	  // The static tab decides which list's emptiness controls the empty view.
	  switch (tab) {
		case 0:
			
			ifNull(productlist==null||productlist.size()==0,scrollView);
			break;
		case 1:
			ifNull(giftlist==null||giftlist.size()==0,giftscrollView);
            break;
        case 2:
			
			ifNull(videolist==null||videolist.size()==0,videoscrollView);
            break;

		default:
			break;
		}
		
	
		checkBigPic(hidePro);
		
		try {
			if((pd!=null)&&(pd.isShowing())) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The refresh indicators are cleared after 500 ms, whether or not the version request has
		// finished.
		listView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				giftscrollView.setRefreshing(false);
				scrollView.setRefreshing(false);   
				nullView.setRefreshing(false);   
			}
		}, 500);
		
	}
	
	
	// When the list is empty, nullview_2 is shown if there is no friend ID or the user is a
	// tourist; otherwise nullview_1 is shown.
	public void ifNull(boolean is, InnerSwipeRefreshLayout scroll) {
		if(is){
			nullView.setVisibility(View.VISIBLE);
			if(SharedUtil.getFriendId(mcontext)==null||SharedUtil.getFriendId(mcontext).equals("")||SharedUtil.getTourist(mcontext)){
				nullview_1.setVisibility(View.GONE);
				nullview_2.setVisibility(View.VISIBLE);
			}else{
				nullview_1.setVisibility(View.VISIBLE);
				nullview_2.setVisibility(View.GONE);
			}
			scroll.setVisibility(View.GONE);
		}else{
			nullView.setVisibility(View.GONE);
			scroll.setVisibility(View.VISIBLE);
		}
    }



	/**分离出退换书
	 */
	private void isolateGift(ArrayList<MyProductBean> bookbeans) {
		ArrayList<MyProductBean> giftlist1 = new ArrayList<MyProductBean>();
		for (MyProductBean bocebean : bookbeans) {
			if (bocebean.getBookType() == 0) {
				giftlist1.add(bocebean);
			}
		}
		bookbeans.removeAll(giftlist1);
		giftlist = new ArrayList<MyProductBean>();
		giftlist = giftlist1;
	}
	
	
	//只能用于产品列表里边用
	private void checkBigPic(List<BookBean> list) {
		// A detail request goes out only for books that have no cached "netCover" JSON. The
		// response is only logged.
		for(BookBean book :list){
			try {
				String localJson = SharedUtil.getLocalJson(mcontext, book.getId()+"netCover");
				if(TextUtils.isEmpty(localJson)){
					SCApplication.mQueue.add(new RSAResquest(Request.Method.POST, URL.GetBookDetail_Include_LimitTime,BookUtil.getBookRequest(mcontext, book.getId()), new Response.Listener<String>() {
					
						@Override
						public void onResponse(String response) {
						   try {
							   BookBean json2Bean = ParserJson.bookDetailParser(NetUtil.JSONTokener(response), book.getId());
							   if(json2Bean!=null&&json2Bean.getRun_number()==1){
								   String bigPic = json2Bean.getBigPic();
								   Logger.e("", "检查大图"+book.getId()+":"+bigPic);
							   }
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}	
				},null));
				}  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**为这些题库注册监听
	 */
	private void addDownLoadTikuListener(ArrayList<MyProductBean> productlist2) {
		
		// Tikus in state 1, 4 or 5 go into the static map keyed by question ID. The first entry
		// for an ID is kept and is not removed here.
		for(int i=0;i<productlist2.size();i++){
			if(productlist2.get(i).getType()==3){
				OffLineTikuBean t = productlist2.get(i).getTikubean();
				int state = Integer.parseInt(t.getDownloadState());
				if(state == 1 || state == 4 ||state == 5 ){
					if(! (map.containsKey(t.getQuestionID()))){
						map.put(t.getQuestionID(), productlist2.get(i));
					}
				}
			}
		}
	}

	
	

}
