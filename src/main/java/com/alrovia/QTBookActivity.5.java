package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ChildEntity;
import com.alrovia.bean.VideoBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.listener.ChangeListener;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.BaseThread;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.download.TikuFileDownloader;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Screen for one product that lists its parts in one RecyclerView: a purchase guide, catalogue
 * text, books, offline question banks, video courses, download files and e-book entries. Purchase
 * state comes from bookBean, and most rows check it again when clicked.
 */
public class QTBookActivity extends BasePermissionActivity implements ChangeListener {

	private BookBean bookBean;
	private String productID;
	private DownloadTikuHelper helper;
	
	private VedioDownloadAdapter downloadVideoAdapter;
	private TranslateAnimation mShowBottom;
	private View videoDialog;
	private AlivcWindow videoWindow;
	private float[] screen;
	
	private Activity mContext;
	private MyProgressDialog pd;
	private Dialog alert;

	/**
	 * Title colours for video rows (view type 12). color_y marks the video the player window
	 * reports as playing, color_n all others.
	 */
	private int color_n = 0xFF336699;
	private int color_y = 0xFFFD8985;
	
	/**
	 * Maps adapter position to video id for type-12 rows whose download state was seen as running.
	 * Entries are added on bind and on a Wi-Fi start, and removed on pause or delete.
	 */
	private LinkedHashMap<Integer, String> videoDownList = new LinkedHashMap<>();
	
	/**
	 * Adapter over mList. Each view type reuses MyViewHolder but binds a different subset of its
	 * views.
	 */
	private class QTAdapter extends RecyclerView.Adapter{

		private final int width;
		private LayoutInflater inflate;
		private ArrayList<ChildEntity> mList;
		private BookUtil.BookDownloadCallBack callback;

		protected ImageLoader mImageLoader;
		private DisplayImageOptions options;
		private DisplayImageOptions options2;
		private DisplayImageOptions options3;
		private FileDownloader downloader;
		private TikuFileDownloader tikudownloader;

		/**
		 * Expanded state of video courses, keyed by course order id. A value of 1 means expanded;
		 * a missing key means collapsed.
		 */
		private HashMap<String,Integer> videoMap;

		/**
		 * Holders are recycled, so every bind sets visibility and click listeners again for its
		 * view type. The listeners capture this bind's entity and position, so
		 * notifyItemChanged(position) and videoDownList use the position from the last bind. Any
		 * exception is caught at the end, which can leave a row partly bound.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try{
				final MyViewHolder myHolder = (MyViewHolder) holder;
				final ChildEntity entity = mList.get(position);
				int type = getItemViewType(position);
				switch (type) {
					case 1://购买引导
						myHolder.tv_info.setText(Html.fromHtml(entity.text));
						if(bookBean.isBuy()){
							myHolder.rl_buy.setVisibility(View.GONE);
						}else{
							myHolder.rl_buy.setVisibility(View.VISIBLE);
						}
						// Prices are read from the local store under the book id plus a suffix. If
						// either is missing, they are fetched instead of shown.
						String netPrice = SharedUtil.getLocalJson(mContext, bookBean.getId()+"netPrice");
						String vipPrice = SharedUtil.getLocalJson(mContext, bookBean.getId()+"vipPrice");
						if(TextUtils.isEmpty(netPrice) || TextUtils.isEmpty(vipPrice)) {
							// Cancels any earlier price request tagged with this row's view, so a
							// recycled or rebound row keeps at most one request in flight. The tag
							// is set just before the request is queued.
							SCApplication.mQueue.cancelAll(myHolder.itemView);
                            RSAResquest requestInclude = new RSAResquest(Request.Method.POST,URL.GetBookDetail_Include_LimitTime,
                                    BookUtil.getBookRequest(mContext, bookBean.getId()),
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            BookBean bookbean2 = ParserJson.bookDetailParser(NetUtil.JSONTokener(response), bookBean.getId());
                                            if (bookbean2 != null && bookbean2.getRun_number() == 1) {
                                                // Rebinds only position 0, which assumes the
                                                // purchase guide is the first row. That rebind reads
                                                // the stored prices again; if they are still empty,
                                                // another request is sent.
                                                notifyItemRangeChanged(0, 1);
                                            } else {
                                                DialogUtil.showToast(mContext, "价格信息加载失败！");
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    DialogUtil.showToast(mContext, "价格信息加载失败！");
                                }
                            });
							requestInclude.setTag(myHolder.itemView);
							SCApplication.mQueue.add(requestInclude);
						}else {
							// A stored value that is not a number throws here. The outer catch
							// then skips the price text and both buy-button listeners for this
							// bind.
							double netp = Double.parseDouble(netPrice);
							double vipp = Double.parseDouble(vipPrice);
							// Always two decimals, e.g. 12.5 becomes "12.50元" and 0.3 becomes
							// "0.30元".
							String direct_buy = new DecimalFormat("#0.00").format(netp) + "元";
							String msg_now = "直接购买\n" + direct_buy;
							SpannableString ss_info = new SpannableString(msg_now);
							// Only the price part is enlarged to 18dp. For "直接购买\n12.50元" the span
							// runs from 5 to 11.
							int start_info = msg_now.indexOf(direct_buy);
							int end_info = start_info + direct_buy.length();
							ss_info.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 18)), start_info, end_info, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							myHolder.tv_buy_now.setText(ss_info);
							ToolsUtil.hideBuyButton(mContext,myHolder.tv_buy_now);
							// Exact double comparison: the VIP button is shown only when the two
							// stored prices differ.
							if(netp==vipp){
								myHolder.tv_buy_vip.setVisibility(View.GONE);
							}else{
								myHolder.tv_buy_vip.setVisibility(View.VISIBLE);
								String vip_buy = new DecimalFormat("#0.00").format(vipp) + "元";
								String msg_vip = "开通" + ToolsUtil.getYearVipName(mContext) + "再购买\n" + vip_buy;
								// With a VIP price of 0, the price text is replaced by "免费观看" and
								// "再购买" is dropped. vip_buy must be set before msg_vip, because
								// the span is located by searching msg_vip for vip_buy.
								if(vipp == 0){
									vip_buy = "免费观看";
									msg_vip = "开通" + ToolsUtil.getYearVipName(mContext) + "\n" + vip_buy;
								}
								SpannableString ss_vip = new SpannableString(msg_vip);
								int start_vip = msg_vip.indexOf(vip_buy);
								int end_vip = start_vip + vip_buy.length();
								ss_vip.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 18)), start_vip, end_vip, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 调整开通vip的字体大小
								myHolder.tv_buy_vip.setText(ss_vip);
								ToolsUtil.hideVipButton(mContext,myHolder.tv_buy_vip);
							}
						}
						myHolder.tv_buy_now.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// No payment screen once bought. bookBean is read at click time,
								// not at bind time.
								if(bookBean==null || bookBean.isBuy()){
									return;
								}
								Intent intent = new Intent(mContext,PayActivity.class);
								intent.putExtra("bookid",bookBean.getId());
								intent.putExtra("bean",bookBean);
								intent.putExtra("frominfo",false);
								// Same request code as the VIP purchase below, so the result code
								// alone does not tell the two flows apart.
								mContext.startActivityForResult(intent, 42);
							}
						});
						myHolder.tv_buy_vip.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OpenActivityUtils.VIPpay(mContext,"month",42);
							}
						});
						break;
					case 3://目录简介
						ChildEntity entity2 = entity;
						if(TextUtils.isEmpty(entity2.text)){
							myHolder.tv_description.setVisibility(View.GONE);
						}else{
							myHolder.tv_description.setVisibility(View.VISIBLE);
							myHolder.tv_description.setText(Html.fromHtml(entity2.text));
						}
						break;
					case 2://目录
						myHolder.tv_title.setText(entity.text);
						break;
					case 5://书籍列表
						ChildEntity e = entity;
						mImageLoader.displayImage(e.bookBean.getPic(), myHolder.iv, options);
						myHolder.tv_name.setText(BookUtil.getBookName(e.bookBean.getName(), 0, 0));
						myHolder.tv_open.setText("立即阅读");
						// Books without a .zip file use download states of kind 1, tracked by
						// downloader. Zip books use kind 0, tracked in the database.
						if(e.bookBean.getBook_file()==null||!e.bookBean.getBook_file().endsWith(".zip")){
							String oldCid = SharedUtil.getLocalJson(mContext, e.bookBean.getId()+"netDir");
							String oldCover = SharedUtil.getLocalJson(mContext,e.bookBean.getId()+"netCover");
							// A non-zip book counts as complete only if both the stored catalogue
							// id and cover are present and the single-book check passes with them.
							if(TextUtils.isEmpty(oldCid)||TextUtils.isEmpty(oldCover) || !BookUtil.isSingleBookDownLoadComple(mContext, e.bookBean.getId(),oldCid,oldCover)){
								// Negative means the book is not queued. Only the task at index 0
								// shows numeric progress; later queued tasks show the loading
								// state unless paused.
								int downloadState = downloader.isTaskExsit(e.bookBean.getId());
                                if (downloadState < 0) {
                                    showUnDown(myHolder, 1);
                                }else{
                                    if (downloader.taskList.get(downloadState).pause) {
                                        showPause(myHolder, 1);
                                    }else if (downloadState == 0){
                                        showDownProgress(myHolder, downloader.taskList.get(downloadState).progress, 1);
                                    }else{
                                        showLoading(myHolder, 1);
                                    }
                                }
							}else{
								showComplete(myHolder,1);
							}
						}else {
							// null means the zip book is not fully downloaded, so the state comes
							// from the database row for this user.
							if(BookUtil.checkDownloadComplete(mContext, e.bookBean)==null){
								BookBean rb = DBAdapter.createDBAdapter(mContext).queryBean(e.bookBean.getId(), SharedUtil.getUserId(mContext));
								if(rb==null){
									showUnDown(myHolder,0);
								}else{
									// A row that is not downloading counts as paused only if some
									// progress exists. A downloading row with no progress yet
									// shows loading.
									if(!rb.isDownload()){
										if(rb.getProgress()<=0){
											showUnDown(myHolder,0);
										}else{
											showPause(myHolder,0);
										}
									}else {
										if(rb.getProgress()<=0){
											showLoading(myHolder,0);
										}else{
											showDownProgress(myHolder,rb.getProgress(),0);
										}
									}
								}
							}else{
								showComplete(myHolder,0);
							}
						}
						myHolder.rl_book_download.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									ChildEntity e = entity;
									// Repeats the bind-time checks so the click acts on the
									// current state. Zip books don't toggle here; they go to the
									// row click instead.
									if(e.bookBean.getBook_file()==null||!e.bookBean.getBook_file().endsWith(".zip")){
										String oldCid = SharedUtil.getLocalJson(mContext, e.bookBean.getId()+"netDir");
										String oldCover = SharedUtil.getLocalJson(mContext,e.bookBean.getId()+"netCover");
										if(TextUtils.isEmpty(oldCid)||TextUtils.isEmpty(oldCover) || !BookUtil.isSingleBookDownLoadComple(mContext, e.bookBean.getId(),oldCid,oldCover)){
											int pos = downloader.isTaskExsit(e.bookBean.getId());
                                            if (pos < 0) {
                                                BookUtil.startDownloadSingleBook(mContext,false,e.bookBean.getId(),callback);
                                                showLoading(myHolder, 1);
                                            }else{
                                                // Toggles the queued task's pause flag. Resuming
                                                // also calls beginBookDownloadTask, while pausing
                                                // only sets the flag.
                                                if (downloader.taskList.get(pos).pause) {
                                                    downloader.taskList.get(pos).pause = false;
                                                    showLoading(myHolder, 1);
	                                        		BookUtil.beginBookDownloadTask(mContext, callback,downloader);
                                                }else{
                                                    downloader.taskList.get(pos).pause = true;
                                                    showPause(myHolder, 1);
                                                }
                                            }
										}else{
											showComplete(myHolder,1);
										}
									}else {
										myHolder.rl.performClick();
									}
								}catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						});
						myHolder.rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setBookBeanAndRead(myHolder, entity.bookBean);
							}
						});
						myHolder.ll_open.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myHolder.rl.performClick();
							}
						});
						myHolder.ll_check_detail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BookBean b = entity.bookBean;
								if (!TextUtils.isEmpty(b.getInfo())) {
									Intent intent = new Intent(mContext, BookWebActivity.class);
									intent.putExtra("title", "简介");
									intent.putExtra("url", b.getInfo());
									intent.putExtra("LEFT_TITLE", "详情");
									startActivity(intent);
								}
							}
						});
						myHolder.tv_book_delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									BookBean b = entity.bookBean;
									String userId = SharedUtil.getUserKey(mContext);
									// An empty user key falls back to "default" for the database
									// updates below.
									if (userId == null || "".equals(userId)) {
										userId = "default";
									}
									// The running transfer is paused before its cache, files and
									// database records are removed.
									downloader.pause(b.getBook_file());
									DBAdapter.createDBAdapter(mContext).updateDownD(b.getId(), userId, 0);
									b.setDownload(false);
									b.setRead(0);
									BookUtil.removeDownloadTask(mContext, b.getId());
									BookUtil.deleteBookFileCache(mContext, b.getId(), b.getBook_file(), pd);
									DownloadUtil.deleteDownload(mContext, b);
									DownloadUtil.deleteZip(mContext, b);
									DBAdapter.createDBAdapter(mContext).updateDownAll(b.getId(),userId, 0, b.isBuy()?1:0,0);
									DBAdapter.createDBAdapter(mContext).updateDownR(b.getId(),userId,0);
									b.setProgress(0);
									// The state kind matches the bind logic: 0 for zip books, 1
									// for the rest.
									showUnDown(myHolder,( b.getBook_file()!=null&& b.getBook_file().endsWith(".zip"))?0:1);
									int[] location = new int[2];
									myHolder.tv_book_delete.getLocationOnScreen(location);
									int left = location[0];
									// Scrolls so the delete button's left edge lands at x = width,
									// closing the swipe. For example, left 900 and width 1080 give
									// a scroll of -180.
									int distanceX = left - width;
									myHolder.sview.smoothScrollBy(distanceX, 0);
								}catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						});
						myHolder.sview.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(final View v, MotionEvent event) {
								int action = event.getAction();
								switch (action) {
								case MotionEvent.ACTION_DOWN:
									break;

								case MotionEvent.ACTION_UP:
									int[] location = new int[2];
									myHolder.tv_book_delete.getLocationOnScreen(location);
									final int left = location[0];
									int btn_width = myHolder.tv_book_delete.getWidth()/2;
									// Snaps the swipe on release. If less than half the button is
									// exposed it closes; otherwise it opens fully so the button's
									// right edge reaches width. With a 200px button and width
									// 1080, left 1000 exposes 80 (< 100) and scrolls -80, while
									// left 950 exposes 130 and scrolls +70.
									if((width-left)<btn_width){
										// Posted, so it runs after the scroll view has handled
										// this ACTION_UP itself.
										v.postDelayed(new Runnable() {
											@Override
											public void run() {
												try{
													myHolder.sview.smoothScrollBy(left-width, 0);
												}catch (Exception e2) {
													e2.printStackTrace();
												}
											}
										}, 20);
									}else{
										v.postDelayed(new Runnable() {
											@Override
											public void run() {
												try{
													myHolder.sview.smoothScrollBy(left-width+myHolder.tv_book_delete.getWidth(), 0);
												}catch (Exception e2) {
													e2.printStackTrace();
												}
											}
										}, 20);
									}
									break;
								}
								// Returning false leaves the touch events to the scroll view.
								return false;
							}
						});
						break;
					case 6://离线题库
						ChildEntity e2 = entity;
						mImageLoader.displayImage(e2.tkBean.getQuestionImage(), myHolder.iv, options);
						myHolder.tv_name.setText(BookUtil.getBookName(e2.tkBean.getQuestionName(), 0, 9));
						refleshUpdateTiku(e2.tkBean, myHolder);
						refleshTikuInfo(e2.tkBean,myHolder);
						myHolder.rl_book_download.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								downloadTK(myHolder, entity.tkBean,false);
							}
						});
						myHolder.rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setTikuBeanAndRead(myHolder, entity.tkBean);
							}
						});
						myHolder.tv_book_delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									// The UI is reset first. Every later step is best effort, and
									// the outer catch stops at the first failure.
									showUnDown(myHolder,2);
									final OffLineTikuBean tikubean = entity.tkBean;
									SharedUtil.setTkSynchroDate(mContext,tikubean.getQuestionID(), 0);
									SharedUtil.setTkCollectSyncDate(mContext, tikubean.getQuestionID(), 0);
									BaseThread baseThread = DownLoadService.mDownLoadThreads.get(tikubean.getQuestionID());
									if (baseThread != null) {
										baseThread.stopDownLoad();
									}
									// The partial update zip is identified by this URL both when
									// pausing and when deleting it.
									String down_url = URL.BaseInterface_TKDown + tikubean.getQuestionID() + "/UpdateFiles._.zip";
									tikudownloader.pause(down_url);
									tikudownloader.deleteFile(down_url);
									DownLoadService.mDownLoadThreads.remove(tikubean.getQuestionID());
									DownLoadService.mDownload.remove(tikubean.getQuestionID());
									// A failure while resetting the database handles does not stop
									// the rest of the deletion.
									try{
										DownloadDBHelper.offlinedbs.put(tikubean.getQuestionID(), null);
										OffLineDBHelper.reset(SharedUtil.getFriendId(mContext)+"_"+tikubean.getQuestionID(), null);
									}catch (Exception e1) {
										e1.printStackTrace();
									}
									SharedUtil.setTikuState(mContext,tikubean.getQuestionID(),"0");
									myHolder.itemView.postDelayed(new Runnable() {
										@Override
										public void run() {
											try{
												// The bean is reset to all-zero progress and
												// persisted after a 200ms delay. The user id falls
												// back to "0" when none is stored.
												tikubean.setDownloadState(String.valueOf(0));
												tikubean.setProgress("0");
												tikubean.setAllProgress("0");
												tikubean.setProgress("0");
												tikubean.setZipSize("0");
												tikubean.setDownloadSize("0");
												tikubean.setIsUpdate("0");
												String userId = SharedUtil.getTkUserId(mContext);
												if(TextUtils.isEmpty(userId)){
													userId = "0";
												}
												tikubean.setUserID(userId);
												entity.tkBean = tikubean;
												helper.updateTikuStateAndProgress(tikubean);
											}catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, 200);
									new Thread(new Runnable() {

										@Override
										public void run() {
											// The folder is renamed with a timestamp suffix, and
											// only the renamed copy is deleted on the background
											// thread, so the original path is free at once. If the
											// rename fails, nothing is deleted.
											File old = new File(StorageUtil.getDownloadPath(mContext), "/" + tikubean.getQuestionID());
											if (old.exists()) {
												File newFile = new File(old.getAbsolutePath() + System.currentTimeMillis());
												if (old.renameTo(newFile)) {
													ToolsUtil.deleteFiles(newFile);
												}
											}
										}
									}).start();
									int[] location = new int[2];
									myHolder.tv_book_delete.getLocationOnScreen(location);
									int left = location[0];
									int distanceX = left - width;
									myHolder.sview.smoothScrollBy(distanceX, 0);
								}catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						});
						myHolder.ll_open.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myHolder.rl.performClick();
							}
						});
						myHolder.ll_check_detail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OffLineTikuBean tkb = entity.tkBean;
								if (!TextUtils.isEmpty(tkb.getAbstractUrl())) {
									Intent intent = new Intent(mContext, BookWebActivity.class);
									intent.putExtra("title", "简介");
									intent.putExtra("url", tkb.getAbstractUrl());
									intent.putExtra("LEFT_TITLE", "详情");
									startActivity(intent);
								}
							}
						});
						myHolder.sview.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(final View v, MotionEvent event) {
								int action = event.getAction();
								switch (action) {
								case MotionEvent.ACTION_DOWN:
									break;

								case MotionEvent.ACTION_UP:
									int[] location = new int[2];
									myHolder.tv_book_delete.getLocationOnScreen(location);
									final int left = location[0];
									int btn_width = myHolder.tv_book_delete.getWidth()/2;
									if((width-left)<btn_width){
										v.postDelayed(new Runnable() {
											@Override
											public void run() {
												try{
													myHolder.sview.smoothScrollBy(left-width, 0);
												}catch (Exception e2) {
													e2.printStackTrace();
												}
											}
										}, 20);
									}else{
										v.postDelayed(new Runnable() {
											@Override
											public void run() {
												try{
													myHolder.sview.smoothScrollBy(left-width+myHolder.tv_book_delete.getWidth(), 0);
												}catch (Exception e2) {
													e2.printStackTrace();
												}
											}
										}, 20);
									}
									break;
								}
								return false;
							}
						});
						break;
					case 7://视频聚合
						ChildEntity vez = entity;
						myHolder.tv_name.setText(BookUtil.getBookName(vez.videoBean.getCourseName(), 0, 2));
						myHolder.tv_hour.setText("时长："+TimeUtil.stringForTime4(vez.videoBean.getSeconds()));
						VideoAdapter adapter = new VideoAdapter(inflate, vez.videoBean.getVedios());
                		myHolder.lv_videos.setAdapter(adapter);
                		// A course is expanded only when its map value is 1. Clicking toggles the
                		// entry and rebinds just this row.
                		if(videoMap.containsKey(vez.videoBean.getCourseOrderId()) && videoMap.get(vez.videoBean.getCourseOrderId())==1){
                			myHolder.lv_videos.setVisibility(View.VISIBLE);
                			myHolder.iv_up_down.setImageResource(R.drawable.video_up);
                		}else{
                			myHolder.lv_videos.setVisibility(View.GONE);
                			myHolder.iv_up_down.setImageResource(R.drawable.video_down);
                		}
                		myHolder.rl_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(videoMap.containsKey(vez.videoBean.getCourseOrderId()) && videoMap.get(vez.videoBean.getCourseOrderId())==1){
									videoMap.remove(vez.videoBean.getCourseOrderId());
									notifyItemChanged(position);
								}else{
									videoMap.put(vez.videoBean.getCourseOrderId(), 1);
									notifyItemChanged(position);
								}
							}
						});
                		// The download icon opens the video download sheet only for bought
                		// products. Otherwise it acts as the expand toggle.
                		if(bookBean.isBuy()){
                			myHolder.iv_video_down.setImageResource(R.drawable.iv_book_download);
							myHolder.iv_video_down.setBackgroundResource(R.drawable.bg_corner_half_trans_99);
							myHolder.iv_video_down.setOnClickListener(new View.OnClickListener() {
                				@Override
                				public void onClick(View v) {
									// Ignores repeat taps within 500ms.
									if(ToolsUtil.avoidDuplicate(v, 500)){
										return;
									}
                					// Checked again at click time, since purchase state can change
                					// after the row was bound.
                					if(!bookBean.isBuy()){
        								DialogUtil.showToast(mContext, "购买该视频后，方可下载");
        								return;
        							}
                					recycleVideo();
                					downloadVideoAdapter.setList(vez.videoBean, vez.videoBean.getVedios());
                					videoDialog.setVisibility(View.VISIBLE);
                					// The sheet keeps the adapter position of the course it was
                					// opened for.
                					videoDialog.setTag(position);
                					videoDialog.startAnimation(mShowBottom);
                					if(SCApplication.JAnalyticsInterfaceinit){
                						HashMap<String,String> analyticsMap = new HashMap<String,String>();
                						analyticsMap.put("book_id", bookBean.getId());
                						analyticsMap.put("video_id", vez.videoBean.getCourseOrderId());
                						analyticsMap.put("video_name", vez.videoBean.getCourseName());
                						ToolsUtil.addCountEvent(mContext, "video_down", analyticsMap);
                					}
                				}
                			});
                		}else{
							myHolder.iv_video_down.setImageResource(R.drawable.playmessage);
							myHolder.iv_video_down.setBackgroundResource(0);
							myHolder.iv_video_down.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									myHolder.rl_item.performClick();
								}
							});
                		}
						break;
					case 8://下载专区
						myHolder.tv_name.setText(entity.bookBean.getName());
						break;
					case 9://下载专区－文件
						ChildEntity e4 = entity;
						myHolder.tv_name.setText(e4.dataBean.title);
						myHolder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Download files open in the browser only after purchase.
								if(!bookBean.isBuy()){
    								DialogUtil.showToast(mContext, "购买该产品后，方可下载");
    								return;
    							}
								ToolsUtil.openBrowser(mContext, entity.dataBean.fileUrl);
							}
						});
						break;
					case 10://题库电子专区
						ChildEntity e5 = entity;
						mImageLoader.displayImage(URL.zhentiPic, myHolder.iv, options2);
						myHolder.tv_name.setText(BookUtil.getBookName(e5.bookBean.getName(), 0, 0));
						myHolder.rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The e-book page is addressed by the book id plus this product's
								// id as packageId.
								String url = URL.BaseInterface_E+"/EBooks/EBookDetails.aspx?id="
										+e5.bookBean.getId()+"&packageId="+productID;
								ToolsUtil.openWeb(mContext, url, e5.bookBean.getName());
							}
						});
						myHolder.ll_open.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myHolder.rl.performClick();
							}
						});
						break;
					case 11://电子专区
						ChildEntity e6 = entity;
						mImageLoader.displayImage(e6.bookBean.getPic(), myHolder.iv, options3);
						myHolder.tv_name.setText(BookUtil.getBookName(e6.bookBean.getName(), 0, 10));
						myHolder.rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String url = URL.BaseInterface_Book + "/view/book/"+e6.bookBean.getId()+".html";
								ToolsUtil.openWeb(mContext, url, e6.bookBean.getName());
							}
						});
						break;
					case 12:
						ChildEntity e7 = entity;
						String videoId = JsonUtil.getObjValue(e7.newVideo, "id","");
						String videoName = JsonUtil.getObjValue(e7.newVideo, "name","");
						String videoTime = JsonUtil.getObjValue(e7.newVideo, "interval","");
						String videoUrlKey = JsonUtil.getObjValue(e7.newVideo, "videoType","");
						String coverPicUrl = JsonUtil.getObjValue(e7.newVideo, "coverPic","");
						if(!TextUtils.isEmpty(coverPicUrl)){
							mImageLoader.displayImage(coverPicUrl,myHolder.iv,options3);
						}else{
							myHolder.iv.setImageResource(R.drawable.transparent);
						}
						final  int videoSize = JsonUtil.getObjValue(e7.newVideo,"size",0);
						final VideoBean vb = new VideoBean();
						final ArrayList<VideoBean> list = new ArrayList<>();
						vb.setId(videoId);
						// The play and download key is "<id>_<videoType>". A new bean is built on
						// every bind, so isPlay and the download lookups must match by content.
						vb.setVideoUrl(videoId+"_"+videoUrlKey);
						list.add(vb);
						if(videoWindow!=null&&videoWindow.isPlay(vb))
							myHolder.tv_name.setTextColor(color_y);
						else
							myHolder.tv_name.setTextColor(color_n);
						myHolder.tv_name.setText(videoName);
						// interval is in milliseconds; shown in whole minutes
						double minute = (double)TimeUtil.getStringTimeToSecond(videoTime)/(1*60*1000);
						myHolder.tv_video_time.setText(Math.round(minute)+"分钟");
						myHolder.tv_video_size.setText(FileUtils.formetFileSize(videoSize));
						if(TextUtils.isEmpty(VideoDownload.getInstance(mContext).getDownloadVideo(mContext, vb.getId())))
							myHolder.tv_download_complete.setVisibility(View.INVISIBLE);
						else
							myHolder.tv_download_complete.setVisibility(View.VISIBLE);
						// 1 means downloading, 2 complete and 0 not downloaded. Any other value
						// leaves the recycled holder's previous download view unchanged.
						switch (VideoDownload.getInstance(mContext).getDownloadState(mContext, vb)){
							case 1:
								showDownState(myHolder,1,VideoDownload.getInstance(mContext).getDownloadPercent(mContext, vb));
								videoDownList.put(position, vb.getId());
								break;
							case 2:
								showDownState(myHolder,3,0);
								break;
							case 0:
								showDownState(myHolder,0,0);
								break;
						}
						// Without purchase the download control is hidden and a play icon shown.
						// Neither view is set back for bought rows.
						if(!bookBean.isBuy()){
							myHolder.rl_book_download.setVisibility(View.INVISIBLE);
							myHolder.iv_video_play.setVisibility(View.VISIBLE);
						}
						myHolder.rl_book_download.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(ToolsUtil.avoidDuplicate(v, 500))
									return;
								// A running download is paused; any other state starts or resumes
								// it.
								if(VideoDownload.getInstance(mContext).getDownloadState(mContext, vb)==1){
									showDownState(myHolder,0,0);
									VideoDownload.getInstance(mContext).pauseVideoDownload(mContext,vb);
									videoDownList.remove(position);
								}else{
									if(!HttpUtil.checkNet(mContext)){
										DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_enable));
										return;
									}
									// On a mobile network, the start waits for confirmation that
									// shows the file size. That path does not add the row to
									// videoDownList.
									if(!HttpUtil.isWifi(mContext)){
										alert=DialogUtil.showAlert(mContext, "温馨提示", "您正在使用移动网络，下载将消耗"
												+FileUtils.formetFileSize(videoSize)+"流量，是否继续下载？",
												"仍要下载", "暂不下载", new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														alert.dismiss();
														int percent = VideoDownload.getInstance(mContext).getDownloadPercent(mContext, vb);
														showDownState(myHolder,1,percent);
														VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
														VideoDownload.getInstance(mContext).addVideoDownload(mContext,vb);
													}
												}, new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														alert.dismiss();
													}
												});
									}else{
										int percent = VideoDownload.getInstance(mContext).getDownloadPercent(mContext, vb);
										showDownState(myHolder,1,percent);
										VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
										VideoDownload.getInstance(mContext).addVideoDownload(mContext, vb);
										videoDownList.put(position, vb.getId());
									}
								}
							}
						});
						myHolder.iv_video_delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens no second delete prompt while one is already showing.
								if(alert==null || !alert.isShowing() ){
									alert = DialogUtil.showAlert(mContext, "温馨提示","是否要删除当前视频缓存？",
											"是", "否", new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													alert.dismiss();
													showDownState(myHolder,0,0);
													videoDownList.remove(position);
													// The download is paused before its cache is
													// deleted.
													VideoDownload.getInstance(mContext).pauseVideoDownload(mContext,vb);
													VideoDownload.getInstance(mContext).deleteVideoDownload(mContext,vb);
							    				}
											}, new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													alert.dismiss();
												}
											});
								}
							}
						});
						myHolder.rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v){
								try{
									// Playback without a network is blocked unless the video is
									// fully downloaded (state 2). The mobile-data prompt is
									// skipped for downloaded videos too.
									if (!HttpUtil.checkNet(mContext) && VideoDownload.getInstance(mContext).getDownloadState(mContext,vb)!=2) {
										alert = DialogUtil.showAlert(mContext, "温馨提示","网络连接失败，请稍后重试!", "", "确定", null, new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												alert.dismiss();
											}
										});
									} else {
										if(!HttpUtil.isWifi(mContext)&&VideoDownload.getInstance(mContext).getDownloadState(mContext,vb)!=2){
					    					String message = "你正在使用非WiFi网络\n继续播放需消耗流量";
					    					alert=DialogUtil.showAlert(mContext, "温馨提示", message, "继续","取消", new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													alert.dismiss();
													SharedUtil.setVideoRecord(mContext, vb.getId(), productID,bookBean.getName(),bookBean.isBuy(), bookBean.getPackageType(),bookBean.getPrice(),bookBean.getPic(),vb.getName());
			            							if (videoWindow == null)
			            								initVideo();
			            							// freeSec defaults to 120 when the item does not
			            							// carry one.
			            							final int freeSec = JsonUtil.getObjValue(entity.newVideo,"freeSec",120);
				            						// The window starts 48dp from the top, with
				            						// screen[0] as its width and a 16:9 height. For a
				            						// width of 1080, the bottom is 48dp + 607px
				            						// (1080*9/16 = 607.5, truncated).
				            						videoWindow.startVideoList(0, list, 0, DensityUtil.dip2px(mContext, 48),(int)screen[0], DensityUtil
				            								.dip2px(mContext, 48) + (int)screen[0]*9/16, bookBean,freeSec);
				            						// Full rebind so every title is recoloured against
				            						// the video now playing.
				            						notifyDataSetChanged();
					    						}
												},new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														alert.dismiss();
													}
									    		});
					    				}else{
					    					SharedUtil.setVideoRecord(mContext, vb.getId(), productID,bookBean.getName(),bookBean.isBuy(), bookBean.getPackageType(),bookBean.getPrice(),bookBean.getPic(),vb.getName());
			            					if (videoWindow == null)
			            						initVideo();
			            					final int freeSec = JsonUtil.getObjValue(entity.newVideo,"freeSec",120);
			            					videoWindow.startVideoList(0, list, 0, DensityUtil.dip2px(mContext, 48),(int)screen[0], DensityUtil
			            								.dip2px(mContext, 48) + (int)screen[0]*9/16, bookBean,freeSec);
			            					notifyDataSetChanged();
			            				}
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						break;
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

}
