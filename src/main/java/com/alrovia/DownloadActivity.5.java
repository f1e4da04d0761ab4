package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.adapter.AnimateDismissAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.MyProductBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.BaseThread;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.download.TikuFileDownloader;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.HttpUtil;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.InnerSwipeRefreshLayout;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.RoundProgressBar;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "InlinedApi", "NewApi", "HandlerLeak" })
public class DownloadActivity extends BasePermissionActivity {

	private Activity mcontext;
	public static ArrayList<MyProductBean> productlist;  //产品列表
	public static ArrayList<MyProductBean> giftlist; //礼包列表
	private DownloadTikuHelper helper;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private FileDownloader downloader;
	private int width;
	private AnimateDismissAdapter<String> animateDismissAdapter;
	private AnimateDismissAdapter<String> animateDismissAdapter2;

	private DisplayImageOptions options;
	private DisplayImageOptions options2;

	private DisplayImageOptions options5;
	private DisplayImageOptions options7;
	private MyProgressDialog pd;
	private InnerSwipeRefreshLayout scrollView;
	private InnerSwipeRefreshLayout giftscrollView; //礼包列表
	private ListView listView;
	private static final int COLOR_RED = Color.parseColor("#ff5d53"); 
	private static final int COLOR_GEAY= Color.parseColor("#bababa");
	private static final int COLOR_GREEN = Color.parseColor("#04be02");
	private static final int COLOR_YELLOW = Color.parseColor("#ffcb88");
	private Drawable drawable;

	 // Static maps shared by every instance of this screen. tab selects the list: 0 is the product
	 // list, 1 is the gift list.
	 private static HashMap<String, MyProductBean> map = new HashMap<String, MyProductBean>();
	 private static Map<String,Integer> emap = new HashMap<>();
	 private static Map<String,Integer> tmap = new HashMap<>();
	private static int tab = 0;
	private String TAG = "DownloadActivity";

	// Adapter for one product row. Question banks are type 3 and books type 1. Each row can be
	// swiped sideways to reveal the hide and delete actions.
	public class MyProductAdapter extends BaseAdapter{

		private Dialog alert;
		private LayoutInflater inflater;
		private ArrayList<MyProductBean> mlist;
		private List<Integer> mSelectedPositions = new ArrayList<Integer>();
		private boolean state = false;

		/**
		 * Builds the row's views once per inflated view and then binds every field on each call.
		 * Any field a branch may change must be set on every path.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;  
			View cv = convertView;  
			if (cv == null) {  
				holder = new ViewHolder();  
				cv = inflater.inflate(R.layout.download_item, null);  
				holder.title = (TextView) cv.findViewById(R.id.download_item_title);
				ViewGroup.LayoutParams layoutParams2 = holder.title.getLayoutParams();
				// The title leaves 128 dp for the cover and buttons. At width 1080 and density 3,
				// that is 1080-384 = 696 px.
				layoutParams2.width=(width-DensityUtil.dip2px(mcontext,128));
				holder.title.setLayoutParams(layoutParams2);
				holder.ll_share = (LinearLayout) cv.findViewById(R.id.ll_share);//分销赚的钱
				holder.tv_fenxiao_Inch = (TextView) cv.findViewById(R.id.tv_fenxiao_Inch);
				holder.ll_purchase = (LinearLayout) cv.findViewById(R.id.ll_purchase);//购买按钮
				holder.ll_check_detail = (LinearLayout) cv.findViewById(R.id.ll_check_detail);//查看按钮
				holder.fl_open = (FrameLayout) cv.findViewById(R.id.fl_open);
				holder.iv_open = (ImageView) cv.findViewById(R.id.iv_open);
				holder.tv_open = (TextView) cv.findViewById(R.id.tv_open);
				holder.info2 = (TextView) cv.findViewById(R.id.download_item_info2);
				holder.info3 = (TextView) cv.findViewById(R.id.download_item_info3);
				holder.tv_tkComputer  = (TextView) cv.findViewById(R.id.tv_tkComputer);
				holder.infoPan = (LinearLayout) cv.findViewById(R.id.down_item_info);
				holder.progressPan = (LinearLayout) cv.findViewById(R.id.download_item_progress);
				holder.progress = (ProgressBar) cv.findViewById(R.id.download_item_pb);
				holder.bookFace = (ImageView) cv.findViewById(R.id.download_item_iv_book_face);
				holder.iv_print= (ImageView) cv.findViewById(R.id.iv_print);
				holder.rl_book_face=(RelativeLayout) cv.findViewById(R.id.book_face);
				holder.iv_bookpic_vedio = (ImageView) cv.findViewById(R.id.iv_bookpic_vedio);
				holder.v_bookpic_vedio = cv.findViewById(R.id.v_bookpic_vedio);
				// On screens narrower than 360 dp, the three right-hand buttons shrink to 64x45
				// dp.
				if(ToolsUtil.getScreenPixels(mcontext)[0]<DensityUtil.dip2px(mcontext, 360)){//窄屏缩小右侧按钮
		            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mcontext, 64), DensityUtil.dip2px(mcontext, 45));
		            layoutParams.gravity=Gravity.CENTER;
		            holder.ll_check_detail.setLayoutParams(layoutParams);
		            holder.ll_purchase.setLayoutParams(layoutParams);
		            holder.fl_open.setLayoutParams(layoutParams);
				}
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				// The video overlay starts 27% down a 124 dp cover. At density 3: 372*0.27 = 100
				// px.
				layoutParams3.setMargins(0, (int)(DensityUtil.dip2px(mcontext, 124)*0.27f), 0,0);
				holder.v_bookpic_vedio.setLayoutParams(layoutParams3);
				float big_img2_height = DensityUtil.dip2px(mcontext, 88)*0.8f;
				// The video thumbnail is 80% of 88 dp at 16:9. At density 3: 264*0.8 = 211 px wide
				// and 211.2*9/16 = 118 px high.
				holder.iv_bookpic_vedio.setLayoutParams(new LinearLayout.LayoutParams((int)big_img2_height,(int)(big_img2_height*9/16)));
				holder.tvProgressInfo = (TextView) cv.findViewById(R.id.download_item_tv_progress);
				holder.hasNew = (ImageView) cv.findViewById(R.id.download_item_hasnew);
				holder.hasFeedBack = (ImageView) cv.findViewById(R.id.download_item_haserrorfeedback);
				holder.iv_group_choose = (TextView) cv.findViewById(R.id.iv_book_delete);
				holder.tv_download_hide = (TextView) cv.findViewById(R.id.tv_download_hide);
				holder.ll_info_click = (LinearLayout)cv.findViewById(R.id.ll_info_click);
				holder.rl_main_info = (RelativeLayout)cv.findViewById(R.id.rl_main_info);
				holder.fl_book_info = (FrameLayout) cv.findViewById(R.id.fl_book_info);
				ViewGroup.LayoutParams layoutParams = holder.fl_book_info.getLayoutParams();
				layoutParams.width=(width-DensityUtil.dip2px(mcontext,128));
				holder.fl_book_info.setLayoutParams(layoutParams);
				holder.sview = (HorizontalScrollView)cv.findViewById(R.id.hs_sview);
				holder.ll_borrow = (LinearLayout)cv.findViewById(R.id.ll_borrow);
				holder.tv_borrow = (TextView)cv.findViewById(R.id.tv_borrow);
				holder.rl_book_download = (RelativeLayout)cv.findViewById(R.id.rl_book_download);
				holder.iv_book_download = (ImageView)cv.findViewById(R.id.iv_book_download);
				holder.roundProgressBar = (RoundProgressBar)cv.findViewById(R.id.roundProgressBar);
				// Progress values sent to the round bar are percentages.
				holder.roundProgressBar.setMax(100);
				holder.ll_package = cv.findViewById(R.id.ll_package);
				holder.tv_endTime = (TextView)cv.findViewById(R.id.tv_endTime);
				holder.iv_limit = cv.findViewById(R.id.iv_limit);
				holder.download_item_limit_time = (TextView)cv.findViewById(R.id.download_item_limit_time);
				cv.setTag(holder);  
			} else {  
				holder = (ViewHolder) cv.getTag();  
			}
			// Any exception while binding, such as a non-numeric price or commission string, or a
			// null flag string, is only logged. The view is still returned, partly bound, and may
			// keep content from the row it was recycled from.
			try {
				final MyProductBean bean = mlist.get(position);
				// A null entry returns the view as is, so it shows whatever the recycled row held.
				if(bean == null){
					return cv;
				}
				// Rows are recycled, so the optional parts (limit badge, validity label, package
				// strip, share) are reset to hidden on every bind. The branches below only ever
				// turn them on. Anything they show must be reset here first.
				holder.bookFace.setPadding(DensityUtil.dip2px(mcontext, 0.5f),DensityUtil.dip2px(mcontext, 0.5f),
						DensityUtil.dip2px(mcontext, 2),DensityUtil.dip2px(mcontext, 2));
				holder.iv_limit.setVisibility(View.GONE);
				holder.download_item_limit_time.setVisibility(View.GONE);
				holder.ll_package.setVisibility(View.GONE);
				holder.ll_share.setVisibility(View.INVISIBLE);
				if(bean.getType() == 3){ //题库
					final OffLineTikuBean tikubean = bean.getTikubean();
					// Records the row position of each question ID as rows are bound. It is
					// rebuilt after a re-sort, further below.
					tmap.put(tikubean.getQuestionID(), position);
					holder.iv_print.setImageResource(0);
					holder.title.setText(BookUtil.getUnifyBookName(tikubean.getQuestionName(), 0, 9));
					holder.iv_group_choose.setText("删除");
					holder.v_bookpic_vedio.setVisibility(View.GONE);
					// When state is true, the fixed placeholder is shown instead of loading the
					// cover through the image loader.
					if(state){
						holder.bookFace.setImageResource(R.drawable.loading_img_befault);
					}else{
						mImageLoader.displayImage(tikubean.getQuestionImage(), holder.bookFace, options);
					}
					holder.info3.setText("共"+tikubean.getQuestionCount()+"道题");
					
					holder.iv_open.setVisibility(View.VISIBLE);
					holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper);
					holder.tv_open.setTextColor(COLOR_RED);
					holder.tv_open.setText("做题");
					
					refleshDownloadTiku(tikubean, holder);
					if(tikubean.getIsReply().equals("1")){
						holder.hasFeedBack.setVisibility(View.VISIBLE);
					}else{
						holder.hasFeedBack.setVisibility(View.GONE);
					}
					holder.ll_borrow.setVisibility(View.GONE);//借阅标记先隐藏
					holder.info2.setText("购买");//默认
					
					if(tikubean.getIsBuy().equals("1")){  
						//已购，不需要购买按钮
						holder.ll_purchase.setVisibility(View.INVISIBLE);
						holder.tv_download_hide.setVisibility(View.VISIBLE);
						// 1 means expired. 0 and -1 show no validity label. Any other value shows
						// the remaining time, but only when the formatted end time is non-empty.
						// In both shown cases the purchase button comes back as a renewal button
						// even though the bank is bought.
						int tkIsExpired = SharedUtil.getTkExpired(mcontext, SharedUtil.getFriendId(mcontext), tikubean.getQuestionID());
						if(tkIsExpired==1){
							holder.info2.setText("续费");
							holder.ll_package.setVisibility(View.VISIBLE);
							holder.tv_endTime.setText("已过期");
							holder.tv_endTime.setTextColor(COLOR_RED);
							holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_red_text);
							holder.ll_purchase.setVisibility(View.VISIBLE);
						}else if(tkIsExpired!=0&&tkIsExpired!=-1){//在线时间
							String endTime = TimeUtil.getStringTimeValidity(SharedUtil.getTKExpiredTime(mcontext, SharedUtil.getFriendId(mcontext), tikubean.getQuestionID()));
							if(!TextUtils.isEmpty(endTime)){
								holder.info2.setText("续费");
								holder.ll_purchase.setVisibility(View.VISIBLE);
								holder.ll_package.setVisibility(View.VISIBLE);
								holder.tv_endTime.setText("剩余使用时间："+endTime);
								holder.tv_endTime.setTextColor(COLOR_GREEN);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_green_txt2);
							}
						}
					}else{
						//未购，需要购买按钮
						holder.ll_purchase.setVisibility(View.VISIBLE);
						holder.tv_download_hide.setVisibility(View.GONE);
						// A borrowed bank that is not bought shows the borrow time instead of the
						// free-price check.
						if(SharedUtil.getBorrow(mcontext, tikubean.getQuestionID(),"3" ).equals("1")){
							holder.ll_borrow.setVisibility(View.VISIBLE);
							holder.tv_borrow.setText( " "+SharedUtil.getBorrowTime(mcontext,tikubean.getQuestionID(), "3")+"");
						}else{
							// A free bank (price 0) that is not borrowed shows no purchase button.
							// INVISIBLE keeps its space.
							if(Double.parseDouble(tikubean.getPrice())==0){
								holder.ll_purchase.setVisibility(View.INVISIBLE);//不显示按钮的操作是隐藏
							}							
						}
					}
					String fenXiaoInchTk= SharedUtil.getLocalJson(mcontext, tikubean.getQuestionID()+"fenXiaoInchTk");
					// The share badge shows only for a positive commission and when the
					// isOpenFenXiao config check passes. "#0.00" formats 3.5 as "赚3.50元" and 12 as
					// "赚12.00元".
					if(!TextUtils.isEmpty(fenXiaoInchTk)&&Double.parseDouble(fenXiaoInchTk)>0&&ParserJson.isConfigOpen(mcontext, "isOpenFenXiao", "1")){
						holder.ll_share.setVisibility(View.VISIBLE);
						holder.tv_fenxiao_Inch.setText("赚"+new DecimalFormat("#0.00").format(Double.parseDouble(fenXiaoInchTk))+"元");//分销课程--题库
					}
					
					// This block overrides the purchase and download visibility set above for
					// time-limited question banks, so it must stay after the purchase block.
					if(SharedUtil.isLimitTk(mcontext, tikubean.getQuestionID())){
						holder.ll_purchase.setVisibility(View.INVISIBLE);
						holder.rl_book_download.setVisibility(View.GONE);
						holder.iv_limit.setVisibility(View.VISIBLE);
						holder.download_item_limit_time.setVisibility(View.VISIBLE);
						holder.ll_package.setVisibility(View.VISIBLE);
						holder.download_item_limit_time.setText("有效期：\n"+SharedUtil.getLimitTkTime(mcontext, tikubean.getQuestionID(), 0));
						if(tikubean.getIsBuy().equals("1")){  
							int readState = SharedUtil.getTkLimitState(mcontext,tikubean.getQuestionID());
							// 0 = may practise now, 1 = expired, 2 = not yet open. Any other value
							// leaves tv_endTime as it was.
							switch (readState) {
							case 0:     //可做题，显示剩余时间
								holder.tv_endTime.setText("剩余做题时间："+SharedUtil.getLimitTkTime(mcontext, tikubean.getQuestionID(), 2));
								holder.tv_endTime.setTextColor(COLOR_GREEN);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_green_txt2);
								break;
							case 1:     //已过期
								holder.tv_endTime.setText("已过期");
								holder.tv_endTime.setTextColor(COLOR_RED);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_red_text);
								holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper_no);
								holder.tv_open.setTextColor(COLOR_GEAY);
								break;
							case 2:     //尚未到可做题时间
								holder.tv_endTime.setText(SharedUtil.getLimitTkTime(mcontext, tikubean.getQuestionID(), 1)+"后可做题");
								holder.tv_endTime.setTextColor(COLOR_YELLOW);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_yellow_text);
								holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper_no);
								holder.tv_open.setTextColor(COLOR_GEAY);
								break;
							}
						}else{
							//未购买
							holder.tv_endTime.setText("");
							holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper_no);
							holder.tv_open.setTextColor(COLOR_GEAY);
						}
					}
					holder.ll_purchase.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(HttpUtil.checkNet(mcontext)){
								Intent intent=new Intent(mcontext,PayActivity.class);
								BookBean bean=new BookBean();
								bean.setId(tikubean.getQuestionID());
								bean.setPrice(Double.parseDouble(tikubean.getPrice()));
								bean.setName(tikubean.getQuestionName());
								// An empty question count becomes 0.
								bean.setCount(TextUtils.isEmpty(tikubean.getQuestionCount())?0:Integer.parseInt(tikubean.getQuestionCount()));
								bean.setPackageType(9);
								bean.setBook_file("");
								bean.setPic(tikubean.getQuestionImage());
								intent.putExtra("bookid", tikubean.getQuestionID());
								intent.putExtra("bean", bean);
								intent.putExtra("frominfo", false);
								// The renewal flag comes from the button text. Only the "续费" text
								// set in the expiry branches above makes PayActivity treat this as
								// a renewal, so keep those texts and this check in step.
								intent.putExtra("isxufei", holder.info2.getText().equals("续费"));
								intent.putExtra("LEFT_TITLE", "返回");
								mcontext.startActivity(intent);
							}else{
								DialogUtil.showToast(mcontext, "联网失败,请稍后重试");
							}
						}
					});
					holder.rl_main_info.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// Returning false leaves the long press unconsumed, so lifting the
							// finger can also deliver the normal click to rl_main_info.
							holder.iv_group_choose.performClick();
							return false;
						}
					});
					holder.rl_main_info.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ToolsUtil.avoidDuplicate(v,500);	
							ToolsUtil.checkBuyState(mcontext, helper, tikubean.getQuestionID()); //打开前获取题库购买状态
							openTK(holder,bean,tikubean,position);
						}
					});
					holder.fl_open.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opening goes through the row click, so the button gets the same
							// checks.
							holder.rl_main_info.performClick();
						}
					});
					holder.rl_book_download.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							downloadTK(holder,bean,position,false);
						}
					});
					holder.tv_download_hide.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//下载中取消下载,使用DownLoadServer和TikuFileDownloader 
							BaseThread tikuThread = DownLoadService.mDownLoadThreads.get(tikubean.getQuestionID());
							if (tikuThread != null) {
								tikuThread.stopDownLoad();
							}
							DownLoadService.mDownLoadThreads.remove(tikubean.getQuestionID());
							DownLoadService.mDownload.remove(tikubean.getQuestionID());
							// The zip URL is built the same way when deleting and for package
							// children. All of them must stay identical to reach the same
							// download.
							TikuFileDownloader.createFileDownloader(mcontext).pause(URL.BaseInterface_TKDown+tikubean.getQuestionID()+ "/UpdateFiles._.zip");
							map.remove(tikubean.getQuestionID());
							tikubean.setDownloadState(String.valueOf(0));
							refleshDownloadTiku(tikubean, holder);
							int[] location = new int[2];
							holder.iv_group_choose.getLocationOnScreen(location);
							int left =location[0];
							holder.sview.smoothScrollBy(left-width, 0);
							bean.setDeleteshow(false);

							// The dismiss runs 200 ms after the scroll-back starts, so both
							// animations do not begin in the same frame.
							holder.sview.postDelayed(new Runnable() {
								@Override
								public void run() {
									showRecycleAnimation(holder,false);
									 // The second argument is the product kind: 3 for question
									 // banks here and 1 for books below, the same codes as
									 // MyProductBean.getType().
									 SharedUtil.setHideState(mcontext, SharedUtil.getFriendId(mcontext), 3, tikubean.getQuestionID(), 1);
									 // mSelectedPositions is reused, so it is cleared after each
									 // dismiss to pass only this row.
									 mSelectedPositions.add(position);
									 animateDismissAdapter.animateDismiss(mSelectedPositions);
									 mSelectedPositions.clear(); 
									
								}
							}, 200);
							
						}
					});
					holder.iv_group_choose.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String content = SharedUtil.getBorrow(mcontext, tikubean.getQuestionID(),"3").equals("1")?"您已借阅该题库，删除后借阅记录将一并删除，确定要删除所选吗?":"确定要删除所选吗?";
					    	alert = DialogUtil.showAlert(mcontext, "提示", content, "确定", "取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Limited banks keep their limit UI instead of going back
										// to the undownloaded state.
										if(!SharedUtil.isLimitTk(mcontext, tikubean.getQuestionID())){
											showUnDown(holder,3);
										}
										SharedUtil.setTkSynchroDate(mcontext, tikubean.getQuestionID(), 0);
										SharedUtil.setTkCollectSyncDate(DownloadActivity.this, tikubean.getQuestionID(), 0);
										if(SharedUtil.getBorrow(mcontext, tikubean.getQuestionID(),"3").equals("1")){
											SharedUtil.deleteBorrow_v2(mcontext,tikubean.getQuestionID(),"3"); //清除借阅记录
										}
										//下载中取消下载,使用DownLoadServer和TikuFileDownloader 
										BaseThread tikuThread = DownLoadService.mDownLoadThreads.get(tikubean.getQuestionID());
										if (tikuThread != null) {
											tikuThread.stopDownLoad();
										}
										TikuFileDownloader downloader = TikuFileDownloader.createFileDownloader(mcontext);
										// Same per-question zip URL as in the cancel handler. The
										// download is paused before its file is deleted.
										String url = URL.BaseInterface_TKDown+tikubean.getQuestionID()+ "/UpdateFiles._.zip";
										downloader.pause(url);
										downloader.deleteFile(url);
										DownLoadService.mDownLoadThreads.remove(tikubean.getQuestionID());
										DownLoadService.mDownload.remove(tikubean.getQuestionID());
										try {
											// The offline DB reset is wrapped on its own so that a
											// failure there still lets the rest of the delete run.
											DownloadDBHelper.offlinedbs.put(tikubean.getQuestionID(), null);
											OffLineDBHelper.reset(SharedUtil.getFriendId(mcontext)+"_"+tikubean.getQuestionID(), null);
										} catch (Exception e) {
											e.printStackTrace();
										}
										map.remove(tikubean.getQuestionID());
										
										int[] location = new int[2];
										holder.iv_group_choose.getLocationOnScreen(location);
										int left =location[0];
										holder.sview.smoothScrollBy(left-width, 0);
										bean.setDeleteshow(false);
										//修改数据库为0状态
										SharedUtil.setTikuState(mcontext, tikubean.getQuestionID(), "0");
										// A bought bank keeps its row and only has its download
										// fields reset to 0. An unbought bank is removed from the
										// helper and its row is animated away.
										if(tikubean.getIsBuy().equals("1")){
											listView.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													try{
														holder.progressPan.setVisibility(View.INVISIBLE);
														holder.infoPan.setVisibility(View.VISIBLE);
														tikubean.setDownloadState(String.valueOf(0));
														tikubean.setProgress(String.valueOf(0));
														tikubean.setAllProgress("0");
														tikubean.setProgress("0");
														tikubean.setZipSize("0");
														tikubean.setDownloadSize("0");
														tikubean.setIsUpdate("0");
														helper.updateTikuStateAndProgress(tikubean);
														productlist.get(position).setTikubean(tikubean);
													}catch(Exception e){
														e.printStackTrace();
													}
											}
										}, 200);
										}else{
											helper.remove(tikubean);
											holder.bookFace.postDelayed(new Runnable() {
												@Override
												public void run() {
													showExplosionAnimator(position,holder,false);
												}
											},150);
										}
										// The bank may sit under either download root, so both are
										// checked. Existing folders are removed on the data task
										// manager rather than on the UI thread.
										String downloadPath = StorageUtil.getDownloadPath(mcontext);
										final File removeFile = new File(downloadPath, "/" + tikubean.getQuestionID());
										if (removeFile.exists()) {
											final OffLineTikuBean removebean = tikubean;
											TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
												@Override
												public void execute() {
													MyProductAdapter.this.remove(removeFile, removebean);
												}
												@Override
												public void onTaskNumChanged(int taskNum) {
												}
											});
										}
										final File removeFile2 = new File(StorageUtil.getDownloadPath2(mcontext), "/" + tikubean.getQuestionID());
										if (removeFile2.exists()) {
											final OffLineTikuBean removebean = tikubean;
											TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
												@Override
												public void execute() {
													MyProductAdapter.this.remove(removeFile2, removebean);
												}
												@Override
												public void onTaskNumChanged(int taskNum) {
												}
											});
										}
										alert.dismiss();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
						
						}
					});
					
				}else if(bean.getType() == 1){ //电子书
					
					holder.tv_tkComputer.setVisibility(View.GONE);
					final BookBean ebookbean = bean.getEbookbean();
					// Records the row position of each book ID as rows are bound. It is rebuilt
					// after a re-sort, further below.
					emap.put(ebookbean.getId(), position);
					holder.iv_print.setImageResource(0);
					//图书名称和打印机图标
					holder.title.setText(BookUtil.getUnifyBookName(ebookbean.getName(), ebookbean.isPrint,ebookbean.getPackageType()));
					holder.infoPan.setVisibility(View.VISIBLE);
					holder.info3.setVisibility(View.VISIBLE);
					// Reading progress is shown only for package types 0 and 9. Other types clear
					// the text.
					if(ebookbean.getPackageType()==0||ebookbean.getPackageType()==9){ 
						String progress = SharedUtil.getReadProgress(mcontext,ebookbean.getId());
						if("".equals(progress)){
							holder.info3.setText("尚未阅读");
						}else{
							holder.info3.setText("已读"+progress);
						}
						
					}else{
						holder.info3.setText("");
					}
					
					holder.iv_group_choose.setText("删除");
					DBAdapter adapter = DBAdapter.createDBAdapter(SCApplication.appcontext);
					if(adapter!=null&ebookbean.getId()!=null
							&SharedUtil.getUserKey(mcontext)!=null){
						if (adapter.hasNewVersion(ebookbean.getId(), SharedUtil.getUserKey(mcontext))) {  
							holder.hasNew.setVisibility(View.VISIBLE);
						}else{
							holder.hasNew.setVisibility(View.GONE);
						}
					}
					holder.iv_open.setBackgroundResource(R.drawable.ic_open_book);
					holder.tv_open.setTextColor(COLOR_RED);
					holder.tv_open.setText("阅读");
					holder.fl_open.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							holder.rl_main_info.performClick();
							
						}
					});
					// Package types decide the open label and the cover. 0 is a downloadable file.
					// 1 and 4 have no download. 2 and 5 use the video frame. 3 and 6 use the gift
					// frame.
					switch (ebookbean.getPackageType()) {
					case 0: // epub,zip
						holder.v_bookpic_vedio.setVisibility(View.GONE);
						if(state){
							holder.bookFace.setImageResource(R.drawable.book_default);
						}else{
							String localCover = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");//本地获取封面
							mImageLoader.displayImage(TextUtils.isEmpty(localCover)?ebookbean.getPic():localCover, holder.bookFace, options7);
						}
						// 判断epub是否已下载完成
						if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".epub")){
							String localDir= SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netDir");
							String localCoverPic = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");
							if(!TextUtils.isEmpty(localDir)&&!TextUtils.isEmpty(localCoverPic)&&BookUtil.isSingleBookDownLoadComple(mcontext, ebookbean.getId(),localDir,localCoverPic)){
								showComplete(holder, 1);
							} else{
								holder.rl_book_download.setVisibility(View.VISIBLE);
								// A negative index means there is no task. Only the task at index
								// 0 shows a progress value; later queued tasks show loading.
								int taskExsit = downloader.isTaskExsit(ebookbean.getId());
								if (taskExsit < 0) { // 没有下载任务
									showUnDown(holder,1);
								}else{
									if (downloader.taskList.get(taskExsit).pause) { // 暂停
										showPause(holder,1);
									}else{
										if(taskExsit == 0){ // 第一个下载任务
											showDownProgress(holder, downloader.taskList.get(taskExsit).progress,1);
										}else{ // 其他下载任务
											showLoading(holder,1);
										}
									}
								}
							}
						}
						if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".zip")){
							if(BookUtil.checkDownloadComplete(mcontext, ebookbean)!=null){
								showComplete(holder, 9);
							}else{
								// Zip state comes from the bean. Not downloading with no progress
								// shows undownloaded, not downloading with progress shows paused,
								// downloading with no progress shows loading, and downloading with
								// progress shows the progress.
								if(!ebookbean.isDownload()){
									if(ebookbean.getProgress()<=0){
										showUnDown(holder, 9);
									}else{
										showPause(holder, 9);
									}
								}else{
									if(ebookbean.getProgress()<=0){
										showLoading(holder, 9);
									}else{
										showDownProgress(holder, ebookbean.getProgress(),9);
									}
								}
							}
						}
						break;
					case 1:
					case 4:
						holder.iv_open.setBackgroundResource(R.drawable.ic_open_book);
						holder.tv_open.setText("使用");
						holder.v_bookpic_vedio.setVisibility(View.GONE);
						holder.rl_book_download.setVisibility(View.GONE);
						if(state){
							holder.bookFace.setImageResource(R.drawable.book_default);
						}else{
						String localCover = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");//本地获取封面
						mImageLoader.displayImage(TextUtils.isEmpty(localCover)?ebookbean.getPic():localCover, holder.bookFace, options7);
						}
						break;
					case 2:
					case 5:
						holder.iv_open.setBackgroundResource(R.drawable.ic_open_video);
						holder.tv_open.setText("观看");
						holder.rl_book_download.setVisibility(View.GONE);
						holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
						holder.bookFace.setImageResource(R.drawable.pic_vedio_bg);
						if(state){
							holder.iv_bookpic_vedio.setImageResource(R.drawable.examplepackage);
						}else{
							String localCover = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");//本地获取封面
							mImageLoader.displayImage(TextUtils.isEmpty(localCover)?ebookbean.getPic():localCover, holder.iv_bookpic_vedio, options5);
						}
						break;
					case 3:
					case 6:
						holder.iv_open.setBackgroundResource(R.drawable.ic_open_gift);
						holder.tv_open.setText("使用");
						holder.rl_book_download.setVisibility(View.GONE);
						holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
						holder.bookFace.setImageResource(R.drawable.pic_dalibao_bg);
						if(state){
							holder.iv_bookpic_vedio.setImageResource(R.drawable.examplepackage);	
						}else{
							String localCover = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");//本地获取封面
							mImageLoader.displayImage(TextUtils.isEmpty(localCover)?ebookbean.getPic():localCover, holder.iv_bookpic_vedio, options5);
						}
						break;
					default:
						break;
					}
					holder.ll_borrow.setVisibility(View.GONE);//电子书借阅
					holder.info2.setText("购买");
					
					boolean isBuy = ebookbean.isBuy();
					if(isBuy){  //已购 
						holder.ll_purchase.setVisibility(View.INVISIBLE);
						holder.tv_download_hide.setVisibility(View.VISIBLE);
						// Same expiry codes as for question banks. An expired gift package (type
						// 3) also gets a greyed open button.
						int isExpierd = SharedUtil.getBookExpired(mcontext, SharedUtil.getFriendId(mcontext), ebookbean.getId());
						if(isExpierd==1){
							if(ebookbean.getPackageType()==3){
								holder.iv_open.setBackgroundResource(R.drawable.ic_open_gift_un);
								holder.tv_open.setTextColor(COLOR_GEAY);
							}
							holder.info2.setText("续费");
							holder.ll_package.setVisibility(View.VISIBLE);
							holder.tv_endTime.setText("已过期");
							holder.tv_endTime.setTextColor(COLOR_RED);
							holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_red_text);
							holder.ll_purchase.setVisibility(View.VISIBLE);
						}else if(isExpierd!=0&&isExpierd!=-1){//在线时间
							String endTime = TimeUtil.getStringTimeValidity(SharedUtil.getExpiredTime(mcontext, SharedUtil.getFriendId(mcontext), ebookbean.getId()));
							if(!TextUtils.isEmpty(endTime)){
								holder.info2.setText("续费");
								holder.ll_purchase.setVisibility(View.VISIBLE);
								holder.ll_package.setVisibility(View.VISIBLE);
								holder.tv_endTime.setText("剩余使用时间："+endTime);
								holder.tv_endTime.setTextColor(COLOR_GREEN);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_green_txt2);
							}
						}
					}else{  //未购买
						holder.ll_purchase.setVisibility(View.VISIBLE);
						holder.tv_download_hide.setVisibility(View.GONE);
						if(SharedUtil.getBorrow(mcontext,ebookbean.getId(),"1" ).equals("1")){
							holder.ll_borrow.setVisibility(View.VISIBLE);
							holder.tv_borrow.setText( " "+SharedUtil.getBorrowTime(mcontext, ebookbean.getId(),"1")+"");
						}else{
							String bookfree=SharedUtil.getBookFreeType(mcontext, ebookbean.getId());
							// Free and password books hide the purchase button. An unbought gift
							// package shows "领取" on the open button.
							if(bookfree.equals("free")||bookfree.equals("password")){
								holder.ll_purchase.setVisibility(View.INVISIBLE);//不显示按钮的操作是隐藏
							}else if(ebookbean.getPackageType()==3) {
								holder.tv_open.setText("领取");
							}
						}
					}
					String fenXiaoInch= SharedUtil.getLocalJson(mcontext, ebookbean.getId()+"fenXiaoInch");
					if(!TextUtils.isEmpty(fenXiaoInch)&&Double.parseDouble(fenXiaoInch)>0&&ParserJson.isConfigOpen(mcontext, "isOpenFenXiao", "1")){
						holder.ll_share.setVisibility(View.VISIBLE);
						holder.tv_fenxiao_Inch.setText("赚"+new DecimalFormat("#0.00").format(Double.parseDouble(fenXiaoInch))+"元");//分销课程--电子书
					}
					// Same override as for question banks. It must follow the purchase block so
					// that limited books never show purchase or download.
					if(SharedUtil.isLimitRead(mcontext, ebookbean.getId())){
						holder.ll_purchase.setVisibility(View.INVISIBLE);
						holder.rl_book_download.setVisibility(View.GONE);
						holder.iv_limit.setVisibility(View.VISIBLE);
						holder.download_item_limit_time.setVisibility(View.VISIBLE);
						holder.ll_package.setVisibility(View.VISIBLE);
						holder.download_item_limit_time.setText("有效期：\n"+SharedUtil.getLimitTime(mcontext, ebookbean.getId(), 0));
						if(isBuy){
							int readState = SharedUtil.getLimitState(mcontext, ebookbean.getId());
							// 0 = readable now, 1 = expired, 2 = not yet readable. Any other value
							// leaves tv_endTime unchanged.
							switch (readState) {
							case 0:     //可阅读，显示剩余时间
								holder.tv_endTime.setText("剩余阅读时间："+SharedUtil.getLimitTime(mcontext, ebookbean.getId(), 2));
								holder.tv_endTime.setTextColor(COLOR_GREEN);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_green_txt2);
								break;
							case 1:     //已过期
								holder.tv_endTime.setText("已过期");
								holder.tv_endTime.setTextColor(COLOR_RED);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_red_text);
								holder.iv_open.setBackgroundResource(R.drawable.ic_open_no);
								holder.tv_open.setTextColor(COLOR_GEAY);
								break;
							case 2:     //尚未到可阅读时间
								holder.tv_endTime.setText(SharedUtil.getLimitTime(mcontext, ebookbean.getId(), 1)+"后可阅读");
								holder.tv_endTime.setTextColor(COLOR_YELLOW);
								holder.tv_endTime.setBackgroundResource(R.drawable.backgroud_yellow_text);
								holder.iv_open.setBackgroundResource(R.drawable.ic_open_no);
								holder.tv_open.setTextColor(COLOR_GEAY);
								break;
							}
						}else{
							//未购买
							holder.tv_endTime.setText("");
							holder.iv_open.setBackgroundResource(R.drawable.ic_open_no);
							holder.tv_open.setTextColor(COLOR_GEAY);
						}
					}
					holder.rl_book_download.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Toggles the epub download. With no task it starts one and shows
							// loading. A paused task is resumed and the queue restarted. A running
							// task is marked paused.
							if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".epub")){ //描述文件和封面都下载完毕，才算完毕
								String localDir= SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netDir");
								String localCoverPic = SharedUtil.getLocalJson(mcontext,ebookbean.getId() + "netCover");
								if(!TextUtils.isEmpty(localDir)&&!TextUtils.isEmpty(localCoverPic)&&BookUtil.isSingleBookDownLoadComple(mcontext, ebookbean.getId(),localDir,localCoverPic)){
									showComplete(holder, 1);
								} else{
									int taskExsit = downloader.isTaskExsit(ebookbean.getId());
									if (taskExsit < 0) { // 没有下载任务
										BookUtil.startDownloadSingleBook(mcontext, false,ebookbean.getId(), callback);
										showLoading(holder, 1);
									}else{
										if (downloader.taskList.get(taskExsit).pause) { // 暂停
											downloader.taskList.get(taskExsit).pause = false;
											showLoading(holder,1);
											BookUtil.beginBookDownloadTask(mcontext, callback, downloader);
										}else{
											downloader.taskList.get(taskExsit).pause = true;
											showPause(holder,1);
										}
									}
								}
							}
							// Zip books have no separate download toggle; the button acts like a
							// click on the row.
							if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".zip")){
								holder.rl_main_info.performClick();
							}
							
						}
					});
					holder.rl_main_info.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// avoidDuplicate returns true for a repeat click on the same view
							// within 500 ms, and that click is dropped.
							if(ToolsUtil.avoidDuplicate(v,500))
								return;
							
							if(SharedUtil.isLimitRead(mcontext, ebookbean.getId())){
								// A time-limited book opens only when online, bought and in limit
								// state 0. The toast is shown only for the offline case; the other
								// cases return silently.
								if((!HttpUtil.checkNet(mcontext)) ||(!ebookbean.isBuy()) || (SharedUtil.getLimitState(mcontext, ebookbean.getId())!=0)){
									if(!HttpUtil.checkNet(mcontext)){
										DialogUtil.showToast(mcontext, "该产品必须联网使用！");
									}
									return;
								}
							}
							BookUtil.checkBuyState(mcontext,ebookbean.getId());//打开前获取电子书购买状态
							
							if(ebookbean.getPackageType()!=0){
								if(ebookbean.getPackageType()==3&&!ebookbean.isBuy()){ //未购买时弹出兑换
									ExchangePackage(ebookbean);
									return;
								}
								// Reached only for bought packages, because unbought gifts return
								// above. An expired gift package does nothing on click.
								if(ebookbean.getPackageType()==3&&(!ebookbean.isBuy()||(SharedUtil.getBookExpired(mcontext, SharedUtil.getFriendId(mcontext)
										, ebookbean.getId())==1))){  //已过有效期，点击无效果
									return;
								}
								openQTBook(ebookbean);
								SharedUtil.setTempTime(mcontext, 1, ebookbean.getId(),SharedUtil.getFriendId(mcontext),System.currentTimeMillis());//手动点开电子书记录时间
									// 200 ms after a package opens, the current tab's list is
									// re-sorted by last use, pinned items are moved to the top,
									// and the id-to-position maps are rebuilt. The list then
									// scrolls to the opened item's new position.
									listView.postDelayed(new Runnable() {

										@Override
										public void run() {
											switch (tab) {
											case 0:
												productlist  = sortByDoTime(productlist);
												productlist = setTop(productlist);
												setList(productlist);
												break;
											case 1:
												giftlist  = sortByDoTime(giftlist); 
												giftlist = setTop(giftlist);
												setList(giftlist);
												break;
											}
											notifyDataSetChanged();
											for (int i = 0; i < productlist.size(); i++) {
												if(productlist.get(i).getType()==1){
													emap.put(productlist.get(i).getEbookbean().getId(), i);
												}else if(productlist.get(i).getType()==3){
													tmap.put(productlist.get(i).getTikubean().getQuestionID(), i);
												}
											}
											int selection = getSelection(ebookbean, null,productlist);
											listView.setSelection(selection);
										}
									}, 200);
									return;
								}
							if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".epub")){
								showOpenAnimation(holder, ebookbean, null, 0);//epub开启动画
							}else{
								DialogUtil.showToast(mcontext, "APP不支持该软件产品格式");
							}
						}
					});
					holder.rl_main_info.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							holder.iv_group_choose.performClick(); //删除图片和事件
							return false;
						}
					});
					holder.tv_download_hide.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//取消下载
							DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownD(ebookbean.getId(), SharedUtil.getUserKey(mcontext), 0);
							downloader.pause(ebookbean.getBook_file());
							ebookbean.setDownload(false);
							
							int[] location = new int[2];
							holder.iv_group_choose.getLocationOnScreen(location);
							int left =location[0];
							holder.sview.smoothScrollBy(left-width, 0);
							bean.setDeleteshow(false);
							holder.sview.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Package types other than 0 and 1 use the alternate recycle
									// animation.
									if(ebookbean.getPackageType()!=0&&ebookbean.getPackageType()!=1){
										showRecycleAnimation(holder,true);
									}else{
										showRecycleAnimation(holder,false);
									}
									 SharedUtil.setHideState(mcontext, SharedUtil.getFriendId(mcontext), 1, ebookbean.getId(), 1);
									 mSelectedPositions.add(position);
									 // Type 3 rows are dismissed through the gift list's adapter;
									 // all other book rows use the product list's adapter.
									 if (ebookbean.getPackageType() == 3) {
										 animateDismissAdapter2.animateDismiss(mSelectedPositions);
									 } else {
										 animateDismissAdapter.animateDismiss(mSelectedPositions);
									}
									 mSelectedPositions.clear();
								}
							}, 200);
						}
					});
					holder.iv_group_choose.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String content = SharedUtil.getBorrow(mcontext, ebookbean.getId(),"1").equals("1")?"您已借阅本书，删除后借阅记录将一并删除，确定要删除所选吗?":"确定要删除所选吗?";
							alert = DialogUtil.showAlert(mcontext, "提示", content, "确定", "取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Here the dialog is closed before the work starts. The
									// question-bank branch closes it at the end.
									alert.dismiss();
									if(SharedUtil.getBorrow(mcontext, ebookbean.getId(),"1").equals("1")){
										SharedUtil.deleteBorrow_v2(mcontext,ebookbean.getId(),"1");//清除借阅记录
									}
									String userKey = SharedUtil.getUserKey(mcontext);
									// Without a user key the record is handled under "default".
									// Such users always take the delete branch below, even for
									// bought books.
									if (userKey==null||"".equals(userKey)){
										userKey="default";
									}
									downloader.pause(ebookbean.getBook_file());
									DBAdapter.createDBAdapter(mcontext).updateDownD(ebookbean.getId(), userKey, 0);
									ebookbean.setDownload(false);
									ebookbean.setRead(0); //按钮刷新下载/暂停
									
									if(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".epub")){
										// 删除下载任务
										BookUtil.removeDownloadTask(mcontext,ebookbean.getId());
										// 删除下载文件
										BookUtil.deleteBookFileCache(mcontext, ebookbean.getId(),ebookbean.getBook_file(), pd);
									}
									
									int[] location = new int[2];
									holder.iv_group_choose.getLocationOnScreen(location);
									int left =location[0];
									holder.sview.smoothScrollBy(left-width, 0);
									bean.setDeleteshow(false);
									
									// Packages also clear their linked children. A value of 1 is a
									// book and anything else is a question bank. Only children not
									// bought on their own are stopped and deleted.
									if(ebookbean.getPackageType()!=0){  //全套书包判断题目下子书
										VideoDownload.getInstance(mContext).stopAllDownload(bean.getId());
										VideoDownload.getInstance(mcontext).deleteAllVideoDownloadNew(mcontext,bean.getId());
										Map<String,Integer> map=SharedUtil.getQTBookLink(mcontext, ebookbean.getId());
										String userFriendId = SharedUtil.getTkUserId(mcontext);//题库下书
										for (Map.Entry<String, Integer> entry : map.entrySet()) {
											if(entry.getValue()==1){//电子书
												BookBean book = new BookBean();
												book.setId(entry.getKey());
												BookBean checkBook = BookUtil.checkDownloadComplete(mcontext, book);
												if(checkBook!=null){
													if(!checkBook.isBuy()){  //跳过已购子电子书
														DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownD(checkBook.getId(), SharedUtil.getUserKey(mcontext), 0);
														downloader.pause(checkBook.getBook_file());
														checkBook.setDownload(false);
														checkBook.setRead(0);
														
														DownloadUtil.deleteDownload(mcontext, checkBook); //删下子书文件避免残留已下载的
														DownloadUtil.deleteZip(mcontext, checkBook);
														// The path is only logged.
														String dbPath = FileDownloader.mLocalDataPath(mcontext) + MD5Util.md5To16(checkBook.getBook_file()+"ebook");
														Logger.e(TAG,"删除全套资料下子书："+dbPath);
														//删下子书的数据库信息
														DBAdapter.createDBAdapter(SCApplication.appcontext).deleteDown(checkBook.getId(), userKey);
													}
												}
											}else{
												OffLineTikuBean tikuBean=null;
												// With no question-bank user id, the lookup uses
												// "0".
												if (userFriendId!=null){
													tikuBean = helper.querryBean(entry.getKey(),userFriendId);
												}else{
													tikuBean = helper.querryBean(entry.getKey(), "0");
												}
												if(tikuBean!=null&&tikuBean.getQuestionID()!=null&&tikuBean.getIsBuy().equals("0")){  //跳过已购子题库
													DownLoadService.mDownLoadThreads.remove(tikuBean.getQuestionID());
													DownLoadService.mDownload.remove(tikuBean.getQuestionID());
													//删除OffLineDb中的包名key绑定
													try {
														DownloadDBHelper.offlinedbs.put(tikuBean.getQuestionID(), null);
														OffLineDBHelper.reset(SharedUtil.getFriendId(mcontext)+"_"+tikuBean.getQuestionID(), null);
													} catch (Exception e) {
														e.printStackTrace();
													}
													helper.remove(tikuBean);
													//题目zip包子题的删除
													String url = URL.BaseInterface_TKDown+tikuBean.getQuestionID()+ "/UpdateFiles._.zip";
													TikuFileDownloader.createFileDownloader(mcontext).deleteFile(url);
													//删除本地题库文件
													String downloadPath = StorageUtil.getDownloadPath(mcontext);
													final File removeFile = new File(downloadPath, "/" + tikuBean.getQuestionID());
													if (removeFile.exists()) {
														final OffLineTikuBean removebean = tikuBean;
														TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
															@Override
															public void execute() {
																MyProductAdapter.this.remove(removeFile, removebean);
															}
															@Override
															public void onTaskNumChanged(int taskNum) {
															}
														});
														Logger.e(TAG,"删除全套资料下子题库："+removeFile);
													}
													final File removeFile2 = new File(StorageUtil.getDownloadPath2(mcontext), "/" + tikuBean.getQuestionID());
													if (removeFile2.exists()) {
														final OffLineTikuBean removebean = tikuBean;
														TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
															@Override
															public void execute() {
																MyProductAdapter.this.remove(removeFile2, removebean);
															}
															@Override
															public void onTaskNumChanged(int taskNum) {
															}
														});
														Logger.e(TAG,"删除全套资料下子题库："+removeFile2);
													}
												}
											}
										}
									}
									
									// 删除离线下载文件
									DownloadUtil.deleteDownload(mcontext, ebookbean);
									// 删除压缩包
									DownloadUtil.deleteZip(mcontext, ebookbean);
									
									holder.progressPan.setVisibility(View.INVISIBLE);
									holder.infoPan.setVisibility(View.VISIBLE);
									holder.info3.setText("尚未阅读");
									// Only plain (type 0), non-limited books go back to the
									// undownloaded button: 9 for zip files, 1 for epub.
									if(ebookbean.getPackageType()==0&&!SharedUtil.isLimitRead(mcontext, ebookbean.getId())){
										showUnDown(holder,(null != ebookbean.getBook_file() && ebookbean.getBook_file().endsWith(".zip"))?9:1);
									}
									// A bought book with a real user keeps its DB record, reset to
									// not downloaded and zero progress. Otherwise the record is
									// deleted and the row is animated away.
									if(ebookbean.isBuy()&&!userKey.equals("default")){
										DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownAll(ebookbean.getId(),
												userKey, 0, ebookbean.isBuy()?1:0,0);

										DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownR(ebookbean.getId(), userKey, 0);
										ebookbean.setDownload(false);
										ebookbean.setProgress(0);
									} else //数据库里存有数据但未下载时，仍删除数据库信息 
									{
										DBAdapter.createDBAdapter(SCApplication.appcontext).deleteDown(ebookbean.getId(), userKey);
										holder.bookFace.postDelayed(new Runnable() {
											@Override
											public void run() {
												if(ebookbean.getPackageType()!=0&&ebookbean.getPackageType()!=1){
													showExplosionAnimator(position,holder,true);
												}else{
													showExplosionAnimator(position,holder,false);
												}
											}
										},150);
									}
									
								}
								
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}
							});
						}
					});
					
					holder.ll_purchase.setOnClickListener(new View.OnClickListener() {

					@Override
						public void onClick(View v) {
								Intent intent=new Intent(mcontext,PayActivity.class);
								intent.putExtra("bookid", ebookbean.getId());
								intent.putExtra("bean", ebookbean);
								intent.putExtra("isxufei", holder.info2.getText().equals("续费"));
								intent.putExtra("LEFT_TITLE", "返回");
								mcontext.startActivity(intent);
						}
					});
					// This branch must run after the rl_main_info listener above because it
					// replaces it: the whole row then opens the detail page. The else branch puts
					// back the 88x124 dp cover and the check-detail button that a recycled row may
					// have lost.
					if(!TextUtils.isEmpty(SharedUtil.isZhenTiHuiBian(mcontext,ebookbean.getId()))){
							//展位图电子书
							holder.ll_info_click.setVisibility(View.GONE);//不加载购买等MenuItem
							holder.title.setText(BookUtil.getBookName(ebookbean.getName(), 0, 0));
							holder.ll_purchase.setVisibility(View.INVISIBLE);
							holder.ll_check_detail.setVisibility(View.GONE);
							holder.tv_open.setText("查看");
							holder.info3.setText("");
							mImageLoader.displayImage(URL.zhentiPic, holder.bookFace,options2);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mcontext, 88), DensityUtil.dip2px(mcontext, 88));
							holder.rl_book_face.setLayoutParams(layoutParams);
							holder.rl_main_info.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) { //打开详情页
									OpenActivityUtils.openEbookDetail(mcontext, ebookbean.getId());
								}
							});
					} else{
						holder.ll_check_detail.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mcontext, 88), DensityUtil.dip2px(mcontext, 124));
						holder.rl_book_face.setLayoutParams(layoutParams);
					}
				}
				// Applied after both product branches, so it has the last word on the purchase
				// button.
				ToolsUtil.hideBuyButton(mcontext, holder.ll_purchase);
				holder.ll_share.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							if(bean.getType() == 3){
								Intent intent = new Intent();
								String price=bean.getTikubean().getPrice();
								intent.setClass(mcontext, FenxiaoShareActivity.class);
								String fenXiaoInch = SharedUtil.getLocalJson(mcontext, bean.getTikubean().getQuestionID() + "fenXiaoInchTk");
								intent.putExtra("fenXiaoInch", TextUtils.isEmpty(fenXiaoInch) ? 0 : Double.parseDouble(fenXiaoInch));
								intent.putExtra("packageType",9);
								intent.putExtra("bookId", bean.getTikubean().getQuestionID());
								intent.putExtra("function", "BuyList");
								intent.putExtra("price", TextUtils.isEmpty(price) ?0:Double.parseDouble(price));
								intent.putExtra("LEFT_TITLE", "返回");
								 
								ModeBean shareBean = ToolsUtil.getShareProduct(mcontext);
								String title = shareBean.getModeTitle().replace("{#name#}", bean.getTikubean().getQuestionName());
								String desc = shareBean.getModeDesc().replace("{#name#}", bean.getTikubean().getQuestionName());
								shareBean.setModeTitle(title);
								shareBean.setModeDesc(desc);
								shareBean.setModePic(bean.getTikubean().getQuestionImage());
								
								Map<String, String> map = new HashMap<String, String>();
								map.put("bookid", bean.getTikubean().getQuestionID());
								map.put("platnum", "3");
								shareBean.setParams(map);
								// Fills the share template: {#productID#} becomes the ID and
								// {#platID#} becomes 9 for question banks (0 for books), then the
								// sharing user's suffix is added. For example,
								// "{#productID#}_{#platID#}" with ID 123 gives "123_9". The QR
								// code URL carries it UTF-8 encoded.
								String modeUrl = shareBean.getModeUrl().replace("{#productID#}", bean.getTikubean().getQuestionID()).replace("{#platID#}", "9") + SharedUtil.getFriendIdWithFenxiao(mcontext);
								shareBean.setQRCodeUrl(URL.Get2DUrl + URLEncoder.encode(modeUrl, "UTF-8"));
								shareBean.setModeUrl(modeUrl);
								intent.putExtra("shareBean", shareBean);
								intent.putExtra("shareQRCode", true); 
								mcontext.startActivity(intent);
								// Passing 0, 0 switches off the activity transition animation.
								mcontext.overridePendingTransition(0, 0);
							}else if(bean.getType() == 1){
								Intent intent = new Intent();
								intent.setClass(mcontext, FenxiaoShareActivity.class);
								intent.putExtra("LEFT_TITLE", "返回");
								String fenXiaoInch = SharedUtil.getLocalJson(mcontext, bean.getEbookbean().getId() + "fenXiaoInch");
								intent.putExtra("fenXiaoInch", TextUtils.isEmpty(fenXiaoInch) ? 0 : Double.parseDouble(fenXiaoInch));
								intent.putExtra("bookId", bean.getEbookbean().getId());
								intent.putExtra("function", "BuyList");
								intent.putExtra("packageType",bean.getEbookbean().getPackageType());
								String price = SharedUtil.getLocalJson(mcontext, bean.getEbookbean().getId() + "netPrice");
								intent.putExtra("price", TextUtils.isEmpty(price) ?0:Double.parseDouble(price));
								ModeBean shareBean = ToolsUtil.getShareProduct(mcontext);
								intent.putExtra("shareQRCode", true); 
								String title = shareBean.getModeTitle().replace("{#name#}", bean.getEbookbean().getName());
								String desc = shareBean.getModeDesc().replace("{#name#}", bean.getEbookbean().getName());
								shareBean.setModeTitle(title);
								shareBean.setModeDesc(desc);
								shareBean.setModePic(SharedUtil.getLocalJson(mcontext, bean.getEbookbean().getId() + "netCover"));
								String modeUrl = shareBean.getModeUrl().replace("{#productID#}", bean.getEbookbean().getId()).replace("{#platID#}", "0") + SharedUtil.getFriendIdWithFenxiao(mcontext);
								shareBean.setModeUrl(modeUrl);
								shareBean.setQRCodeUrl(URL.Get2DUrl + URLEncoder.encode(modeUrl, "UTF-8"));
								intent.putExtra("shareBean", shareBean);
								mcontext.startActivity(intent);
								mcontext.overridePendingTransition(0, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
					
				holder.ll_check_detail.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(bean.getType() == 3){
								final OffLineTikuBean tikubean = bean.getTikubean();
								// A null buy flag counts as bought; only the literal "0" counts as
								// unbought.
								OpenActivityUtils.openTkDetail(mcontext, tikubean.getQuestionID(),tikubean.getQuestionName(), !"0".equals(tikubean.getIsBuy()),false,-1,null);
							}else if(bean.getType() == 1){
								final BookBean ebookbean = bean.getEbookbean();
								OpenActivityUtils.openEbookDetail(mcontext, ebookbean.getId(), ebookbean.getName(), false, -1, false);
							}
						}
					});
				
				if(bean.isDeleteshow()){
					// This local width hides the outer width field and holds the action area's
					// width. On a view that has not been laid out yet, getWidth() returns 0, so
					// this scrolls to 0.
					int  width= holder.ll_info_click.getWidth();
					holder.sview.scrollTo(width, 0);
				}else{
					holder.sview.scrollTo(0, 0);
				}
				holder.sview.setOnTouchListener(new View.OnTouchListener(){  
					
					@Override  
					public boolean onTouch(View v, MotionEvent event) {  
						int action = event.getAction();   
						switch (action) {  
						case MotionEvent.ACTION_DOWN:  
							break;  
						case MotionEvent.ACTION_MOVE:    
							switch (tab) {
							case 0:
								// Flags the refresh layout of the current tab while a row is
								// dragged sideways. The flag is cleared on ACTION_UP.
								if (scrollView.getTouch()==false) {  
									scrollView.setTouch(true);
								}
								break;
							case 1:
								if (giftscrollView.getTouch()==false) {
									giftscrollView.setTouch(true);
								}
								break;

							}
							break;   
						case MotionEvent.ACTION_UP:  
							switch (tab) {
							case 0:
								scrollView.setTouch(false);
								break;
							case 1:
								giftscrollView.setTouch(false);
								break;
							}
							int[] location = new int[2];
							// Measured on release, after the finger has moved the scroll position.
							holder.ll_info_click.getLocationOnScreen(location);// 获取内容的位置
							final int left =location[0];
							int w = holder.ll_info_click.getWidth();
							int half = w/2;
							// Snap rule for the swipe row. left is the screen x of the hidden
							// action area and width is the right edge it is measured against, so
							// width-left is how much of that area is showing. Example: width 1080,
							// w 400. If left is 900, then 180 px show, which is under half (200),
							// so the row scrolls by -180 and closes. If left is 700, then 380 px
							// show, so it scrolls by 700-1080+400 = 20 and opens fully.
							if(width-left < half){     
								v.postDelayed(new Runnable() {
									@Override
									public void run() {
										try{
											holder.sview.smoothScrollBy(left-width, 0);
											bean.setDeleteshow(false);
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}, 20); //需要有时间等待控件初始化位置
							}else {  
								v.postDelayed(new Runnable() {
									@Override
									public void run() {
										try{
											int  w= holder.ll_info_click.getWidth();
											holder.sview.smoothScrollBy(left-width+w, 0);
											bean.setDeleteshow(true);
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}, 20); //需要有时间等待控件初始化位置
							}  
							break;   
						case MotionEvent.ACTION_CANCEL:  
							break;   
						}  
						// Returning false lets the HorizontalScrollView handle the drag itself.
						return false;  
					}  
				});  
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cv;
		}
	}

}
