package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.MyProductBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.CollectionBean;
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
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"InlinedApi", "NewApi", "HandlerLeak"})
public class DownloadActivity extends BasePermissionActivity{

    private final static int COLOR_RED = Color.parseColor("#ff5d53");// 进入演示的颜色(红色)
    private final static int COLOR_GEAY = Color.parseColor("#bababa");// 不可进入时的颜色(灰色)
	// This map is static and shared by all instances. It is keyed by question ID and holds the
	// beans whose download was started or paused.
	private static HashMap<String, MyProductBean> map = new HashMap<String, MyProductBean>();
	
	public class MyProductAdapter extends BaseAdapter {

		private Dialog alert;

		public void downloadTK(ViewHolder holder,MyProductBean bean,int position,boolean isOpen){
			try {
				// When called from openTK, nothing happens unless auto download is enabled.
				if(isOpen&&!ToolsUtil.isAutoDownload(DownloadActivity.this.mcontext))
					return;
				OffLineTikuBean tikubean = bean.getTikubean();
				// A null or empty user ID falls back to "0" for the download record lookup.
				String fid = SharedUtil.getTkUserId(DownloadActivity.this.mcontext);
				if(fid==null||fid.equals("")){
					fid = "0";
				}
				
				OffLineTikuBean tbean =  DownloadActivity.this.helper.checkTikuDown(tikubean.getQuestionID(), fid);
				
				// A null record or a non-numeric state throws here. The outer catch only prints
				// it, so the tap has no effect.
				int state = Integer.parseInt(tbean.getDownloadState());
				if(state==3){
					if("1".equals(tikubean.getIsUpdate())){
						if(!HttpUtil.checkNet(DownloadActivity.this.mcontext)){
							String s = "网络连接失败，请稍后重试!";
							alert = DialogUtil.showAlert(DownloadActivity.this.mcontext, "温馨提示", s, "","确定",null, new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}});
						}else{
							// An update flag of "1" means an update is already recorded as
							// running, so a second one is not started.
							if(SharedUtil.getTikuUpdateState(DownloadActivity.this.mcontext,tikubean.getQuestionID()).equals("1")){
								return;
							}
							Logger.i(tikubean.getQuestionID(), "更新题库");
							// The bean moves from the download map to the update map, keyed by
							// question ID, before the update starts.
							umap.put(tikubean.getQuestionID(), bean);
							
							map.remove(tikubean.getQuestionID());
							
							this.startTikuUpdate(tikubean, isOpen);
							this.showLoading(holder, 3);
							this.showDownProgress(holder, 0,3);
						}
					}else{
						holder.rl_book_download.setVisibility(View.GONE);
					}
				}else{
					
					
					if(!HttpUtil.checkNet(DownloadActivity.this.mcontext)){
						String s = "网络连接失败，请稍后重试!";
						alert = DialogUtil.showAlert(DownloadActivity.this.mcontext, "温馨提示", s, "","确定",null, new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}});
					}else{
						// Only a direct tap (isOpen false) can pause. The automatic call from
						// openTK never pauses a running download.
						if(state==1&&!isOpen){
							Logger.i(tikubean.getQuestionID(), "暂停下载");
							this.showPause(holder, 3); 
							tikubean.setDownloadState(String.valueOf(2));
							//暂停

							BaseThread TempThread = DownLoadService.mDownLoadThreads.get(tikubean.getQuestionID());
							// The thread is stopped before it is removed from both service maps.
							// The record is then saved as state 2 below, so the list shows it as
							// paused.
							if(TempThread!=null){
								TempThread.stopDownLoad();
							}

							DownLoadService.mDownLoadThreads.remove(tikubean.getQuestionID());
							DownLoadService.mDownload.remove(tikubean.getQuestionID());

							TikuFileDownloader downloader = TikuFileDownloader.createFileDownloader(DownloadActivity.this.mcontext);
							// This URL must be built exactly as in openOffLineTiku, or the paused
							// or deleted entry will not match the running download.
							downloader.pause(URL.BaseInterface_TKDown+tikubean.getQuestionID()+"/UpdateFiles._.zip");
							
							DownloadActivity.this.helper.updateTikuDownloadState(tikubean);
							bean.setTikubean(tikubean);
							DownloadActivity.map.put(tikubean.getQuestionID(), bean);
						}else if(state==2||state==0){
							this.showLoading(holder, 3);
							Logger.i(tikubean.getQuestionID(), "开始下载");
							startTikuDownLoad(tikubean,true);
							bean.setTikubean(tikubean);
							DownloadActivity.map.put(tikubean.getQuestionID(), bean);
							// A failed activity report is swallowed here, after the download has
							// already started.
							try {
								NetUtil.UserActive("3", tikubean.getQuestionID(), "2", DownloadActivity.this.mcontext);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}else if(state==4||state==5){
							this.showLoading(holder, 3);
							// The download restarts only when isThreadRun reports -1. A state of 4
							// or 5 with a live thread just shows loading. Unlike states 0 and 2,
							// it passes false to startTikuDownLoad.
							if(DownLoadService.isThreadRun(tikubean.getQuestionID())==-1){
                                this.showLoading(holder, 3);
								startTikuDownLoad(tikubean,false);
								bean.setTikubean(tikubean);
								DownloadActivity.map.put(tikubean.getQuestionID(), bean);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void openTK(ViewHolder holder,MyProductBean bean,OffLineTikuBean tbean,int position) {
			try {
				OffLineTikuBean tikubean = bean.getTikubean();
				String fid = SharedUtil.getTkUserId(DownloadActivity.this.mcontext);
				if(fid==null||fid.equals("")){
					fid = "0";
				}
				// A nonzero computer flag makes the tap do nothing, with no message.
				if(SharedUtil.getTkComputer(DownloadActivity.this.mcontext,tbean.getQuestionID())!=0){
					return;
				}
				if(SharedUtil.isLimitTk(DownloadActivity.this.mcontext, tbean.getQuestionID())) {
					// A limited bank opens only with network, isBuy "1" and limit state 0. Only
					// the missing network case shows a toast.
					if (!HttpUtil.checkNet(DownloadActivity.this.mcontext) || !tbean.getIsBuy().equals("1") || (SharedUtil.getTkLimitState(DownloadActivity.this.mcontext, tbean.getQuestionID()) != 0)) {
						if (!HttpUtil.checkNet(DownloadActivity.this.mcontext)) {
							String s = "该产品必须联网使用！";
							DialogUtil.showToast(DownloadActivity.this.mcontext, s);
						}
						return;
					}
				}
				OffLineTikuBean obean = DownloadActivity.this.helper.checkTikuDown(tikubean.getQuestionID(), fid);
				
				int state = Integer.parseInt(obean.getDownloadState());
				if(state==3){
					if("1".equals(tikubean.getIsUpdate())){
						if(!HttpUtil.checkNet(DownloadActivity.this.mcontext)){
							String s = "网络连接失败，请稍后重试!";
							alert = DialogUtil.showAlert(DownloadActivity.this.mcontext, "温馨提示", s, "","确定",null, new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}});
							return;
						}
						else
						{
							Logger.i(tikubean.getQuestionID(), "打开在线题库");
							// The open animation runs before the update check, so the bank opens
							// even when an update is already running.
							this.showOpenAnimation(holder, null,tikubean,0);

							if(SharedUtil.getTikuUpdateState(DownloadActivity.this.mcontext,tikubean.getQuestionID()).equals("1")){
								return;
							}
							Logger.i(tikubean.getQuestionID(), "更新题库");
							umap.put(tikubean.getQuestionID(), bean);

							map.remove(tikubean.getQuestionID());

							this.startTikuUpdate(tikubean, true);
							this.showDownProgress(holder, 0,3);
							return;
						}
					}
					else{
						if (SharedUtil.isLimitTk(DownloadActivity.this.mcontext, tbean.getQuestionID())){
							this.showOpenAnimation(holder, null,tikubean,0);
						} else {
							this.openOffLineTiku(holder,tbean,tikubean,state,bean,position);
						}
					}
				}
				else{
					if(!HttpUtil.checkNet(DownloadActivity.this.mcontext)){
						String s = "网络连接失败，请稍后重试!";
						alert = DialogUtil.showAlert(DownloadActivity.this.mcontext, "温馨提示", s, "","确定",null, new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}});
						return;
					}else{
						Logger.i(tikubean.getQuestionID(), "打开在线题库");
						// Passing true means the download only starts if auto download is on.
						this.downloadTK(holder,bean,position,true);
						this.showOpenAnimation(holder, null,tikubean,0);
					}
				}
				// Only paths that did not return early record the activity and reading entry.
				String bId = tikubean.getQuestionID();
				NetUtil.UserActive("3", bId, "1", DownloadActivity.this.mcontext);

				ToolsUtil.setReading(DownloadActivity.this.mcontext,"3", bId,
						tikubean.getQuestionName());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void loadBigPic(BookBean bookbean) {
			try {
				String url = null;
				url = SharedUtil.getLocalJson(DownloadActivity.this.mcontext, bookbean.getId()+"netCover");
				if(!TextUtils.isEmpty(url)){
					ImageRequest request = new ImageRequest(url,
							new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {

						}
					}, 0, 0 , Bitmap.Config.RGB_565, null);
					SCApplication.mQueue.add(request);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Returns the first entry with the same book ID and type, or -1 for a null, empty or
		 * non-matching list. An entry whose book ID is null throws.
		 */
		private int checkIndex(ArrayList<CollectionBean> list,CollectionBean cb){
			if(list!=null&&list.size()>0){
				for(int i=0;i<list.size();i++){
					CollectionBean b = list.get(i);
					if(b.getBookId().equals(cb.getBookId())&&b.getBookType()==cb.getBookType()){
						return i;
					}
				}
			}
			return  -1;
		}

		private void refleshUpdateTiku(OffLineTikuBean tbean, ViewHolder holder) {
			// An update flag of "1" shows the stored update progress. Otherwise the row follows
			// the bank's isUpdate flag.
			if(SharedUtil.getTikuUpdateState(DownloadActivity.this.mcontext,tbean.getQuestionID()).equals("1")){
				float updateProgress = SharedUtil.getTikuUpdateProgress(DownloadActivity.this.mcontext,tbean.getQuestionID());
				showDownProgress(holder, updateProgress,3);
			}
			else{
				if(tbean.getIsUpdate().equals("1")){
					holder.hasNew.setVisibility(View.VISIBLE);
					showUnDown(holder, 3);
				}else{
					holder.hasNew.setVisibility(View.GONE);
					holder.rl_book_download.setVisibility(View.GONE);
				}
			}
		}

		private void refleshDownloadTiku(OffLineTikuBean tbean, ViewHolder holder) {
			String fid = SharedUtil
					.getTkUserId(DownloadActivity.this.mcontext);
			if(fid==null||fid.equals("")){
				fid = "0";
			}
			OffLineTikuBean btb = DownloadActivity.this.helper
					.checkTikuDown(tbean.getQuestionID(), fid);
			// A missing record is shown as not downloaded.
			if (btb == null) {
				showUnDown(holder, 3);
			} else {
				int state = Integer.parseInt(btb.getDownloadState());
				if (state == 0) {
					showUnDown(holder, 3);
				} else if (state == 3) {
					if (tbean.getIsUpdate().equals("1")) {
						holder.hasNew.setVisibility(View.VISIBLE);
						showUnDown(holder, 3);
					} else {
						holder.hasNew.setVisibility(View.GONE);
						holder.rl_book_download.setVisibility(View.GONE);
					}
				} else if (Integer.parseInt(btb.getDownloadState()) == 1) {
                    // The percentage is rounded up, so a progress of 2 out of 1000 (0.2%) shows as
                    // 1, and only exactly zero falls back to the loading view. If the total is 0,
                    // the value stays 0 and the loading view is shown; there is no division by
                    // zero.
                    double p = Double.parseDouble(btb.getProgress());
                    double all = Double.parseDouble(btb.getAllProgress());
                    double a = 0;
                    if(all!=0)
                        a=p*100/all;
					if (a > 0) {
						showDownProgress(holder, (int) Math.ceil(a),3);
					} else {
						this.showLoading(holder, 3);
					}

				} else if (state == 2) {
					this.showPause(holder, 3);
				} else if (state == 4 || state == 5) {
					// The result is ignored, so states 4 and 5 leave the row unchanged.
					DownLoadService.isThreadRun(btb.getQuestionID());
				}
			}
			// The computer-only flag overrides the download panel and hides it, even if it was
			// just shown.
			if(SharedUtil.getTkComputer(DownloadActivity.this.mcontext,tbean.getQuestionID())==0){
				holder.info3.setVisibility(View.VISIBLE);
				holder.tv_tkComputer.setVisibility(View.GONE);
				holder.tv_open.setTextColor(COLOR_RED);
				holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper);
			}else{
				holder.info3.setVisibility(View.GONE);
				holder.tv_tkComputer.setVisibility(View.VISIBLE);
				holder.tv_open.setTextColor(COLOR_GEAY);
				holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper_no);
				if(holder.rl_book_download.getVisibility()==View.VISIBLE){
					holder.rl_book_download.setVisibility(View.GONE);
				}
			}
		}

		public void openOffLineTiku(final ViewHolder holder,final OffLineTikuBean to,
				final OffLineTikuBean tb, int state, final MyProductBean bean, final int position) {
			Logger.i(tb.getQuestionID(), "打开离线题库");
			try{
                // If reading the bank throws, a reopen dialog is shown. Execution still continues
                // to the open UI below.
                if(new DownloadDBHelper(DownloadActivity.this.mcontext,tb.getQuestionID()).isComputer()){
                    DialogUtil.showToast(DownloadActivity.this.mcontext, "本题库只有电脑版，请在电脑上学习使用！");
                    return;
                }
			}catch(Exception e){
				alert = DialogUtil.showAlertCompound(DownloadActivity.this.mcontext, "提示", "数据读取失败，需重新打开",
						"重新打开（需联网）", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SharedUtil.setTkSynchroDate(DownloadActivity.this.mcontext,to.getQuestionID(),0);
						SharedUtil.setTikuState(DownloadActivity.this.mcontext,tb.getQuestionID(),"0");
						String path = StorageUtil.getDownloadPath(DownloadActivity.this.mcontext);
						final File removeFile = new File(path,"/"+tb.getQuestionID());

						// Deletion runs on the data task manager, not on the click handler.
						if(removeFile.exists()) {
                            final OffLineTikuBean removebean = tb;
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
						// The download is paused before its file is deleted, using the same URL as
						// in downloadTK.
						TikuFileDownloader downloader = TikuFileDownloader.createFileDownloader(DownloadActivity.this.mcontext);
						String fileurl = URL.BaseInterface_TKDown+to.getQuestionID()+"/UpdateFiles._.zip";
						downloader.pause(fileurl);
						downloader.deleteFile(fileurl);

						DownLoadService.mDownLoadThreads.remove(to.getQuestionID());
						DownLoadService.mDownload.remove(to.getQuestionID());

						SharedUtil.setTkSynchroDate(DownloadActivity.this.mcontext,to.getQuestionID(),0);
					  	SharedUtil.setTkCollectSyncDate(DownloadActivity.this, to.getQuestionID(),0);

						// Cached entries for this bank are dropped, both under the question ID and
						// under "friendId_questionID".
						DownloadDBHelper.offlinedbs.put(to.getQuestionID(), null);
						OffLineDBHelper.reset(SharedUtil.getFriendId(DownloadActivity.this.mcontext) + "_" + to.getQuestionID(), null);
						
						holder.progressPan.setVisibility(View.INVISIBLE);
						holder.infoPan.setVisibility(View.VISIBLE);
						// All progress fields are reset to zero and state 0 is saved before the
						// rows are refreshed.
						tb.setDownloadState(String.valueOf(0));
						tb.setProgress("0");
						tb.setAllProgress("0");
						tb.setProgress("0");
						tb.setZipSize("0");
						tb.setDownloadSize("0");
						tb.setIsUpdate("0");
						helper.updateTikuStateAndProgress(tb);
						// The position must still index the same row in the static product list.
						productlist.get(position).setTikubean(tb);
						refleshUpdateTiku(tb,holder);
						refleshDownloadTiku(tb,holder);
						// The download restarts 200 ms after the row refresh. The bean is put in
						// the map before the start.
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									Logger.i(tb.getQuestionID(), "重新下载");
									bean.setTikubean(tb);
									map.put(tb.getQuestionID(), bean);
									startTikuDownLoad(tb,true);
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						},200);
						openTK(holder,bean,to,position);

						ToolsUtil.addErrorsReport(DownloadActivity.this.mcontext,"3",to.getQuestionID(),null);
					}
				}, null, null);
			}
			holder.progressPan.setVisibility(View.INVISIBLE);
			holder.infoPan.setVisibility(View.VISIBLE);
			holder.iv_open.setVisibility(View.VISIBLE);
			holder.iv_open.setBackgroundResource(R.drawable.ic_open_paper);
			holder.tv_open.setTextColor(COLOR_RED);
			holder.tv_open.setText("做题");
			showOpenAnimation(holder, null, tb, state);
		}

	
	}

	private DownloadTikuHelper helper;

	
	public static ArrayList<MyProductBean> productlist = null;

	// This map is static and keyed by question ID. It holds the beans whose update was started.
	private static HashMap<String, MyProductBean> umap = new HashMap<String, MyProductBean>();

	private Activity mcontext;

	private ListView listView;

	private Drawable drawable;
	private FileDownloader downloader;
	
	
}
