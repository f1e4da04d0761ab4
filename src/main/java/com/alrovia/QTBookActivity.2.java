package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ChildEntity;
import com.alrovia.bean.GroupEntity;
import com.alrovia.bean.QTBookBean;
import com.alrovia.bean.QTDetailEntity;
import com.alrovia.bean.VideoBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.listener.ChangeListener;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 打包活动
 */
public class QTBookActivity extends BasePermissionActivity implements ChangeListener{

	private Activity mContext;
	
	private QTAdapter qtAdapter;
	private DownloadTikuHelper helper;
	private MyProgressDialog pd;

	private AlivcWindow videoWindow;
    private LinearLayoutManager videoManager;
	
	private BookBean bookBean;
	private String productID;
	
	// 返回已下载完成的题库，以题库ID为键
	private HashMap<String, OffLineTikuBean> getUpdateList(QTDetailEntity detailEntity) {
		if (detailEntity == null)
			return null;
		try {
			HashMap<String,OffLineTikuBean> map = new HashMap<>();
			OffLineTikuBean tiku = null;
			String stud_id = SharedUtil.getTkUserId(mContext);
			// A missing or empty question-bank user id is looked up as "0".
			if(stud_id==null||stud_id.equals("")){
				stud_id = "0";
			}
			for (GroupEntity group : detailEntity.groups) {
				for (ChildEntity entity : group.children) {
					if (entity.tkBean != null) {
						tiku = entity.tkBean;
						OffLineTikuBean db = helper.checkTikuDown(tiku.getQuestionID(), stud_id);
						if (db != null && db.getDownloadState() != null) {
							// Only banks whose stored download state equals the string "3" are
							// kept.
							if (db.getDownloadState().equals(String.valueOf(3)))
								map.put(tiku.getQuestionID(), tiku);
						}
					}
				}
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, the same as a null detail, so callers must handle null.
			return null;
		}
	}
	
	/**
	 * Flattens the detail into rows tagged by platnum: "head", "description", then per group a
	 * "title", its children and a "description", and last a "foot". If anything throws, the rows
	 * built so far are returned.
	 */
	private ArrayList<ChildEntity> getShowList(QTDetailEntity objs) {
		ArrayList<ChildEntity> list = new ArrayList<ChildEntity>();
		try {
			ChildEntity entity = new ChildEntity();
			entity.platnum = "head";
			StringBuffer hintBuffer = new StringBuffer();

			// The package type picks the wording: 3 and 6 say gift pack, 2 and 5 say video course,
			// any other value says full set of materials.
			switch (bookBean.getPackageType()) {
			case 3:
			case 6:
				hintBuffer.append("本大礼包共包括");
				break;
			case 2:
			case 5:
				hintBuffer.append("本视频课程共包括");
				break;
			default:
				hintBuffer.append("本全套资料共包括");
			}
			
			// The "software products" count is ebooks plus question banks, e.g. 2 + 3 shows 5.
			// Question banks are then listed again on their own.
			if (objs.ebookNum+objs.tkNum > 0) {
				hintBuffer.append("<font color=" + "#ff605b" + ">" + (objs.ebookNum+objs.tkNum) + "</font>" + "种软件产品、");
			}
			
			if (objs.tkNum > 0) {
				hintBuffer.append("<font color=" + "#ff605b" + ">" + objs.tkNum + "</font>" + "种题库、");
			}

			if (objs.videoNum > 0) {
				hintBuffer.append("<font color=" + "#ff605b" + ">" + objs.videoNum + "</font>" + "个视频 (共" + TimeUtil.stringForTime5(objs.videoSeconds,"#ff605b") + ") 、");
			}
			
			String hinttext = hintBuffer.append("。").toString();
			// Removes the enumeration mark left after the last item, so "…2种题库、。" becomes
			// "…2种题库。".
			entity.text = hinttext.replace("、。", "。");
			list.add(entity);

			ChildEntity description = new ChildEntity();
			description.platnum = "description";
			StringBuffer descriptionBuffer = new StringBuffer();
			switch (bookBean.getPackageType()) {
			case 3:
			case 6:
				descriptionBuffer.append("本大礼包详细的");
				break;
			case 2:
			case 5:
				descriptionBuffer.append("本视频课程详细的");
				break;
			default:
				descriptionBuffer.append("本全套资料详细的");
			}
			
			if (objs.ebookNum > 0) {
				descriptionBuffer.append("电子书、");
			}
			
			if (objs.tkNum > 0) {
				descriptionBuffer.append("题库、");
			}

			if (objs.videoNum > 0) {
				descriptionBuffer.append("视频、");
			}
			
			String descriptiontext = descriptionBuffer.append("文件列表如下：").toString();
			// Removes the mark before the closing phrase: "…题库、视频、文件列表如下：" becomes
			// "…题库、视频文件列表如下：".
			description.text = descriptiontext.replace("、文", "文");
			list.add(description);

			for (GroupEntity group : objs.groups) {
				ChildEntity title = new ChildEntity();
				title.platnum = "title";
				title.text = group.title;
				list.add(title);
				
				for (ChildEntity child : group.children) {
					list.add(child);
				}
				
				ChildEntity groupDescription = new ChildEntity();
				groupDescription.platnum = "description";
				groupDescription.text = group.description;
				list.add(groupDescription);
			}
			
			// Applies only with no ebooks or question banks and at most one group with at most one
			// child. That single video gets the value 1 in the adapter's videoMap.
			if (objs.ebookNum+objs.tkNum <= 0 && objs.groups.size()<=1 && objs.groups.get(0).children.size()<=1) {
				ChildEntity unique = objs.groups.get(0).children.get(0);
				if(unique.videoBean!=null) {
					qtAdapter.videoMap.put(unique.videoBean.getCourseOrderId(), 1);
				}
			}
			
			ChildEntity foot = new ChildEntity();
			foot.platnum = "foot";
			list.add(foot);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	// 关联特定的电子书
	private void linkQTBook(QTDetailEntity objs) {
		List<QTBookBean> list = new ArrayList<QTBookBean>();
		for (GroupEntity group : objs.groups) {
			for (ChildEntity child : group.children) {
				// Books are linked only when platnum is "1" (stored as plat 1). Question banks are
				// stored as plat 3. A non-numeric id makes parseInt throw out of this method.
				if (child.bookBean != null && child.platnum.equals("1")) {
					QTBookBean qtBook = new QTBookBean();
					qtBook.setPlat(1);
					qtBook.setId(Integer.parseInt(child.bookBean.getId()));
					list.add(qtBook);
				}
				
				if (child.tkBean != null) {
					QTBookBean qtBook = new QTBookBean();
					qtBook.setPlat(3);
					qtBook.setId(Integer.parseInt(child.tkBean.getQuestionID()));
					list.add(qtBook);
				}
			}
		}
		// Nothing is stored when no child qualifies.
		if (list.size()>0) {
			SharedUtil.LinkQTBook(mContext, bookBean.getId(), list);
		}
	}

	/**
	 * The player layout is added full-size over root_view. recycleVideo removes it again.
	 */
	private void initVideo() {
		videoWindow = new AlivcWindow(mContext,new AlivcWindow.VideoCallback() {
			
			@Override
			public void showWebVideo(int itemId) {
				
			}
			
			@Override
			public void onVideoRecord(VideoBean video) {
				try {
					SharedUtil.setVideoRecord(mContext,video.getId(), productID, bookBean.getName(), bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(),video.getName());

					qtAdapter.videoChange(video);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void closeAudio() {

			}
		});
		((RelativeLayout) findViewById(R.id.root_view)).addView(videoWindow.getLayout(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	private void recycleVideo() {
		try {
			// videoWindow is cleared afterwards, so repeated calls do nothing.
			if (videoWindow!=null) {
				videoWindow.closeVideo();
				((RelativeLayout) findViewById(R.id.root_view)).removeView(videoWindow.getLayout());
				videoWindow = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			qtAdapter.destroy();
			recycleVideo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// If the player leaves full-screen, the back press is used up and the activity stays open.
		if (videoWindow!=null&&videoWindow.stopFullPlay()) {
			return;
		}
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Video type 1 is used for landscape and 0 for every other orientation.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logger.e("", "当前屏幕为横屏");
			if (videoWindow!=null){
				videoWindow.setVideoType(1);
			}	
		} else {
			//显示为竖屏
			Logger.e("", "当前屏幕为竖屏");
			if (videoWindow!=null){
				videoWindow.setVideoType(0);
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase is taken as true if either VIP-free access or the local product record says so.
		// Failures in the local lookup are ignored.
		if (requestCode==42) {
			if(bookBean==null)
				return;
			if (SharedUtil.isVipFree(mContext, bookBean.getId())) {
				bookBean.setBuy(true);
				qtAdapter.notifyDataSetChanged();
			}
			try {
				BookBean local_bookBean = ((BookBean) SharedUtil.getLocalProduct(mContext, 1, Integer.parseInt(bookBean.getId()), null));
				if (local_bookBean!=null&&local_bookBean.isBuy()) {
					bookBean.setBuy(true);
					qtAdapter.notifyDataSetChanged();
				}
				if (videoWindow!=null) {
					videoWindow.onPayResult(bookBean);
				}
			} catch (Exception e) {
				
			}
		}else if(requestCode==41&&resultCode==-1){
			final String down_key = SharedUtil.getUserKey(mContext);
			// With no user key, no purchase sync is requested.
			if(TextUtils.isEmpty(down_key))
				return;
			// A progress dialog appears only if pd already exists and is hidden. pd.show's result
			// replaces it.
			if (pd!=null&&!pd.isShowing()) {
				pd = pd.show(mContext, "正在同步购买记录...", true, null);
			}
			try {
				SCApplication.mQueue.add(new RSAResquest(1, URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(mContext, bookBean.getId()),				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							BookBean myBookBean = ParserJson.bookDetailParser(NetUtil.JSONTokener(response), bookBean.getId());
							if (myBookBean!=null&&myBookBean.isBuy()) {
								bookBean.setBuy(true);
								
								// The download record is inserted only if missing. The update
								// below runs in both cases.
								if (!DBAdapter.createDBAdapter(mContext).queryDown(bookBean.getId(), down_key)) {
									DBAdapter.createDBAdapter(mContext).insertDown(bookBean.getId(), bookBean.getName(), bookBean.getBook_file(), down_key, 0, 1, bookBean.isDownload()?1:0,
											bookBean.getPic(), bookBean.getVersion(),false,bookBean.getPackageType(),bookBean.getPackageCount(),bookBean.getBook_file_back() == null?"":bookBean.getBook_file_back(),
											bookBean.getTotal_pages(), bookBean.getFree_pages());
								}
								DBAdapter.createDBAdapter(mContext).updateDownB(bookBean.getId(), down_key, 1, bookBean.getPackageType());
							}else if (SharedUtil.isVipFree(mContext, bookBean.getId())) {
								bookBean.setBuy(true);
							}
							qtAdapter.notifyDataSetChanged();
							if (videoWindow!=null) {
								videoWindow.onPayResult(bookBean);
							}
							if (pd!=null&&pd.isShowing()) {
								pd.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
						if (pd!=null&&pd.isShowing()) {
							pd.dismiss();
						}
					}
				}));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode==106) {
			try {
				BookUtil.beginBookDownloadTask(mContext, qtAdapter.callback,qtAdapter.downloader);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The early returns for a null bookBean or an empty user key skip this call.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class VedioDownloadAdapter extends RecyclerView.Adapter {

		private ArrayList<VideoBean> mList;
		private long totalSize,downloadSize,totalSeconds;
		public VedioDownloadAdapter(Activity activity,ArrayList<VideoBean> videoList) {
			mList = videoList;
			VideoDownload.getInstance(mContext).addDownloadListener(mContext, new VideoDownload.VideoDownloadListener() {
				
				// 上次刷新进度的时间，用于把刷新限制为每秒一次
				public long temptime;
				@Override
				public void onProgress(final String rateType, float progress) {
					long currenttime = System.currentTimeMillis();
					if (currenttime-temptime<1000) {
						return;
					}
					temptime = currenttime;
					
					Logger.e(rateType, "下载进度"+progress);
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								int index = getViewIndex(rateType);
								int firstVisibleItem = videoManager.findFirstVisibleItemPosition();
								int lastVisibleItem = videoManager.findLastVisibleItemPosition();
								if (firstVisibleItem <= index && index <= lastVisibleItem) {
									// Only visible rows are rebound. The payload 1 asks for a
									// partial rebind, not a full one.
									notifyItemChanged(index,1);
								}
								
								// Runs when the second of the last accepted progress tick is a
								// multiple of 5. For example, 10_123 ms gives second 10 and
								// refreshes, while 11_400 ms gives 11 and skips.
								if (temptime/1000%5==0) {
									refleshDownloadInfo();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				@Override
				public void onFinish(final String rateType, String path) {
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int index = getViewIndex(rateType);
							int firstVisibleItem = videoManager.findFirstVisibleItemPosition();
							int lastVisibleItem = videoManager.findLastVisibleItemPosition();
							if (firstVisibleItem <= index && index <= lastVisibleItem) {
								notifyItemChanged(index,1);
							}
							// After a finish, all rows are rebound, not only the visible one.
							notifyDataSetChanged();
						}
					});
				}
				
				@Override
				public void onError(String error) {
					DialogUtil.showToast(mContext, error);
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
				
				@Override
				public void onWarn(String alertMsg) {
					DialogUtil.showToast(mContext, alertMsg);
				}
				
				@Override
				public void onFalse(final String rateType,String errorMessage) {
					DialogUtil.showToast(mContext, errorMessage);
					
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int index = getViewIndex(rateType);
							int firstVisibleItem = videoManager.findFirstVisibleItemPosition();
							int lastVisibleItem = videoManager.findLastVisibleItemPosition();
							if (firstVisibleItem <= index && index <= lastVisibleItem) {
								notifyItemChanged(index,1);
							}
						}
					});
				}
			});
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// An unknown viewType falls back to the empty item_null_info layout.
			View view = View.inflate(mContext, R.layout.item_null_info, null);
			switch (viewType) {
			case 1:
				view = LayoutInflater.from(mContext).inflate(R.layout.vedio_top, parent,false);
				break;
			case 2:
				view = LayoutInflater.from(mContext).inflate(R.layout.vedio_down_item, parent, false);
				break;
			}
			return new MyViewHolder(view, viewType);
		}
	}
	
}
