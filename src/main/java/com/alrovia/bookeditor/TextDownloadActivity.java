/*
 * Shows a server list of text material sets and lets the user download each one for local use.
 * onCreate posts a Volley request, parses the reply into entries, and marks each entry as
 * downloaded when its id appears in the list kept by SharedUtil. It then shows the entries through
 * TextAdapter. A row's download button queues a background task that saves every thumbnail and
 * image plus the set's icon into one folder, appends the set to the stored list, and flips the row
 * to its downloaded look. When the manage screen or request code 58 returns, the downloaded flags
 * are recomputed from the kept server list and a new adapter is set.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextDownloadActivity extends Activity {
	private MyProgressDialog pd;
	private TextAdapter adapter;
	/**
	 * Server entries from the last successful parse. They are kept so that the list can be rebuilt
	 * against fresh local data in onActivityResult without another request.
	 */
	private List<ImageTextTabEntity> netlist;
	private Activity mContext;
    private ListView lv_list;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Shared by every row's download task; each call writes one URL to one target file.
     */
    private FileDownloader downloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_texture);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		downloader = FileDownloader.createFileDownloader(mContext);
		View topView = findViewById(R.id.top_view);
		TextView title = (TextView) topView.findViewById(R.id.top_title);
		title.setText("文字下载");
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TextDownloadActivity.this.finish();
			}
		});
		TextView top_right=(TextView) topView.findViewById(R.id.top_right);
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("已下载");
		top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The manage screen is opened only when something is stored locally; otherwise a
				// toast is shown.
				List<ImageTextTabEntity> local = SharedUtil.getLocalTexts(mContext);
		    	if(local==null||local.size()==0){
		    		
		    		DialogUtil.showToast(mContext, "还未下载任何文字");
		    		return;
		    	}
				Intent intent=new Intent(mContext,TextManageActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				startActivityForResult(intent, 59);
			}
		});
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(mContext,TextDetailActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				// The clicked entry is passed to the detail screen as an extra, so
				// ImageTextTabEntity must be storable in an Intent.
				intent.putExtra("text", (ImageTextTabEntity)adapter.getItem(position));
				startActivityForResult(intent, 60);
			}
		});
		// show returns the dialog instance, and the code keeps it in pd so that both the success
		// and the error listener dismiss the one on screen.
		pd = pd.show(mContext, "正在获取文字信息...", true, null);
		Map<String, String> params = new HashMap<String, String>();
		PostResquest request = new PostResquest(params, 1,
				"http://www.app-host.example/Topper/Ajax/AppMaterialManagement.ashx?action=DownloadTxtMaterial",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						String json = NetUtil.JSONTokener(response);
						// A null or empty result from NetUtil.JSONTokener counts as a failed
						// fetch, and no adapter is set.
						if (json == null || json.equals("")) {
							DialogUtil.showToast(mContext, "获取文字信息失败");
							return;
						}
						List<ImageTextTabEntity> list = ParserJson.getNetTexts(json);
						// netlist is assigned before the empty check, so it can hold null or an
						// empty list; onActivityResult guards only against null.
						netlist=list;
						if (list == null ||list.size()<=0) {
								DialogUtil.showToast(mContext, "获取文字信息失败");
							return;
						}
						List<ImageTextTabEntity> local = SharedUtil.getLocalTexts(mContext);
						// Compare flags entries in place and returns the same list, so the adapter
						// and netlist share the same entry objects.
						list=Compare(list,local);
						adapter=new TextAdapter(mContext,list);
						lv_list.setAdapter(adapter);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						PostResquest.showError(mContext);
					}
				});
		SCApplication.mQueue.add(request);
	}

	/**
	 * Sets isDown on each server entry by looking up its id in the local list. This is an n×m scan
	 * that changes the passed list rather than copying it.
	 */
	private List<ImageTextTabEntity> Compare(List<ImageTextTabEntity> list,
			List<ImageTextTabEntity> local) {
		for (int i = 0; i < list.size(); i++) {
			int localId=list.get(i).id;
			list.get(i).isDown=checkExsit(localId, local);
		}
		return list;

    }
    /**
     * Linear search by id. A null local list yields false, and the first match returns true at
     * once, so duplicate ids in local do not matter.
     */
    public static boolean checkExsit(int id,
    		List<ImageTextTabEntity> local){
	    	boolean isDown=false;
	    	if(local!=null){
	    	for(int j=0;j<local.size();j++){
	    		if(id==local.get(j).id){
	    			isDown=true;
	    			return isDown;
	    			}
	    	}
	    	return isDown;
	    	}
	    	else {
	    		return isDown;
			}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data)
    { 
    	// Only a RESULT_OK return from the manage screen (request 59) refreshes the list, since
    	// entries may have been removed there. The rebuild runs through lv_list.post, so it
    	// happens in a later pass of the main thread.
    	if(requestCode==59&&netlist!=null)
    	{ 
    		if(resultCode==RESULT_OK)
    		{ 
    			lv_list.post(new Runnable() { 
    			public void run()
    			{ 
    				List<ImageTextTabEntity> local = SharedUtil.getLocalTexts(mContext);
    				List<ImageTextTabEntity> list=netlist;
    				list=Compare(list,local); 
    				adapter=new TextAdapter(mContext,list);
    				lv_list.setAdapter(adapter); 
    			} 
    			});
    		}
    		
    	}
    	
    	// Request code 58 rebuilds the list for any result code, reading the stored texts again
    	// and recomputing every isDown flag.
    	if(requestCode==58&&netlist!=null)
    	{
    		lv_list.post(new Runnable() {
    			public void run() 
    			{ 
    				List<ImageTextTabEntity> local = SharedUtil.getLocalTexts(mContext); 
    				List<ImageTextTabEntity> list=netlist;
    				list=Compare(list,local);
    				adapter=new TextAdapter(mContext,list); 
    				lv_list.setAdapter(adapter); 
    			} 
    			}); 
    		
    	} 
    	super.onActivityResult(requestCode, resultCode, data); 
    	}

	/**
	 * Binds entries to recycled rows. A row shows either a download button or a downloaded label,
	 * and a progress bar is shown while that row's task runs.
	 */
	public class TextAdapter extends BaseAdapter {

		private List<ImageTextTabEntity> mList;
        private LayoutInflater inflater;
    	private int grey;
        private int green;

        public TextAdapter(Activity mContext, List<ImageTextTabEntity> list) {
        	mList = list;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Grey is the text colour of the downloaded state, and green is the text colour of the
            // download button.
            grey = Color.parseColor("#cccccc");
            green=mContext.getResources().getColor(R.color.green_txt);
        }

        protected List<ImageTextTabEntity> getList() {
            return mList;
        }

        public void setList(List<ImageTextTabEntity> list) {
            mList = list;
        }

		@Override
		public int getCount() {
			// A null list shows as an empty ListView instead of failing.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the id, because entries carry no id used by the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// View holder pattern: child views are looked up once per inflated row and reused
			// through the tag.
			if (convertView == null) {
				holder=new ViewHolder();
				convertView = inflater.inflate(R.layout.item_texture_tabinfo,
						null);
				holder.tv_tabs_name = (TextView) convertView
						.findViewById(R.id.tv_tabs_name);
				holder.tv_tabs_num = (TextView) convertView
						.findViewById(R.id.tv_tabs_num);
				holder.tv_tabs_down = (TextView) convertView
						.findViewById(R.id.tv_tabs_down);
				holder.iv_tabs_icon = (ImageView) convertView
						.findViewById(R.id.iv_tabs_icon);
				holder.download_item_pb = (ProgressBar) convertView
						.findViewById(R.id.download_item_pb);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final ImageTextTabEntity bean =mList.get(position);
				mImageLoader.displayImage(bean.tabUrl, holder.iv_tabs_icon);
				holder.tv_tabs_name.setText(bean.name);
				holder.tv_tabs_num.setText(bean.num+"张");
				// Rows already downloaded have their click listener cleared; only the other branch sets one.
				if(bean.isDown)
				{
					holder.tv_tabs_down.setOnClickListener(null);
					holder.tv_tabs_down.setText("已下载");
					holder.tv_tabs_down.setBackgroundResource(R.drawable.bg_white_stroke);
					holder.tv_tabs_down.setTextColor(grey);
				}else{
					holder.tv_tabs_down.setText("下载");
					holder.tv_tabs_down.setBackgroundResource(R.drawable.linear_layout_corner_red2);
					// Re-enables the button, because a recycled row may have been disabled when a
					// download finished in it.
					holder.tv_tabs_down.setEnabled(true);
					holder.tv_tabs_down.setTextColor(green);
					holder.tv_tabs_down.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startDownLoadText(
									bean,holder,position);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		// Downloads every thumbnail and image of the entry plus its icon, then stores it as a local text
		private void startDownLoadText(final ImageTextTabEntity bean,
				final ViewHolder holder, final int position) {
			// Hides the button while the task runs, so a second click on the same row cannot queue
			// a duplicate download.
			holder.tv_tabs_down.setVisibility(View.GONE);
			holder.download_item_pb.setVisibility(View.VISIBLE);
			TaskManagerFactory.createImageTaskManager().addTask(new ITask() {
				@Override
				public void onTaskNumChanged(int num) {
					
				}
				@Override
				public void execute() {
					String outPath = CameraActivity.IMG_PATH + File.separator + "text";
					File fileDir = new File(outPath);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					// Each sub-entry takes two progress steps (thumbnail, then image). For three
					// sub-entries the steps are (0·2+1)·100/6 = 16, then 33, then 50, 66, 83 and
					// 100 with integer division. The icon then sets 100 again. With no
					// sub-entries, only the icon is fetched.
					for (int i = 0; i < bean.imagetexts.size(); i++) {
						ImageTextEntity imagetext = bean.imagetexts.get(i);
						String smallName = ToolsUtil
								.getFileName(imagetext.thumbnail);
						File smallFile = new File(outPath, smallName);
						// A missing or zero-length target file leads to a deleteFile call on that
						// URL before the download is attempted.
						if (!smallFile.exists()
								|| smallFile.length() == 0)
							downloader.deleteFile(imagetext.thumbnail);
						try {
							boolean result = downloader.urlDownloadToFile(mContext,
									imagetext.thumbnail,
									smallFile.getAbsolutePath());
							// Progress advances only when the downloader reports success. A false
							// result neither stops the loop nor skips recording the file path.
							if (result) {
								final int progress = (i * 2 + 1) * 100
										/ (bean.imagetexts.size() * 2);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.download_item_pb.setProgress(progress);
									}
								});
							}
						} catch (IOException e) {
							DialogUtil.showToast(mContext,
									"文件异常，下载暂停");
							hideDownload(holder);
							return;
						} catch (RuntimeException e) {
							DialogUtil.showToast(mContext,
									e.getMessage());
							hideDownload(holder);
							return;
						} catch (Exception e) {
							DialogUtil.showToast(mContext,
									"程序异常，下载停止");
							hideDownload(holder);
							return;
						}
						// The local path is recorded only after the thumbnail step finishes
						// without an exception.
						bean.imagetexts.get(i).smallFile =smallFile
								.getAbsolutePath();
						String imageName = ToolsUtil.getFileName(imagetext.url);
						File imageFile = new File(outPath, imageName);
						if (!imageFile.exists() || imageFile.length() == 0)
							downloader.deleteFile(imagetext.url);
						try {
							boolean result = downloader.urlDownloadToFile(mContext,
									imagetext.url, imageFile.getAbsolutePath());
							if (result) {
								final int progress = (i * 2 + 2) * 100
										/ (bean.imagetexts.size() * 2);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.download_item_pb.setProgress(progress);
									}
								});
							}
						} catch (IOException e) {
							DialogUtil.showToast(mContext,
									"文件异常，下载暂停");
							hideDownload(holder);
							return;
						} catch (RuntimeException e) {
							DialogUtil.showToast(mContext,
									e.getMessage());
							hideDownload(holder);
							return;
						} catch (Exception e) {
							e.printStackTrace();
							DialogUtil.showToast(mContext, "程序异常，下载停止");
							hideDownload(holder);
							return;
						}
						bean.imagetexts.get(i).filePath = imageFile
								.getAbsolutePath();
					}
					// The icon is fetched last and stored in tabIcon, which replaces the URL-based
					// icon only in the locally saved copy.
					String iconName = ToolsUtil.getFileName(bean.tabUrl);
					File iconFile = new File(outPath, iconName);
					if (!iconFile.exists() || iconFile.length() == 0)
						downloader.deleteFile(bean.tabUrl);
					try {
						boolean result = downloader.urlDownloadToFile(mContext,
								bean.tabUrl, iconFile.getAbsolutePath());
						if (result) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									holder.download_item_pb.setProgress(100);
								}
							});
						}
					} catch (IOException e) {
						DialogUtil.showToast(mContext,
								"文件异常，下载暂停");
						hideDownload(holder);
						return;
					} catch (RuntimeException e) {
						DialogUtil.showToast(mContext,
								e.getMessage());
						hideDownload(holder);
						return;
					} catch (Exception e) {
						DialogUtil.showToast(mContext,
								"程序异常，下载停止");
						hideDownload(holder);
						return;
					}
					bean.tabIcon = iconFile.getAbsolutePath();
					// The stored list is read again at completion, so sets saved by other rows'
					// tasks in the meantime are kept. The check by id prevents adding a duplicate.
					List<ImageTextTabEntity> local = SharedUtil.getLocalTexts(mContext); 
					boolean isDown=TextDownloadActivity.checkExsit(bean.id, local);
					if(local==null){
						local=new ArrayList<ImageTextTabEntity>();
					}
					if(!isDown){
						local.add(bean);
						SharedUtil.setLocalTexts(mContext, local);
					}
					// The flag is set even when the set was already stored, so the row renders as
					// downloaded on its next bind.
					bean.isDown=true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The position captured when the row was bound is used to put the bean
							// back into the list. The visible row is then switched to the
							// downloaded look without a notifyDataSetChanged call.
							mList.remove(position);
							mList.add(position, bean);
							holder.tv_tabs_down.setVisibility(View.VISIBLE);
							holder.download_item_pb
									.setVisibility(View.GONE);
							// The button is disabled here instead of having its listener cleared.
							// A later bind with isDown true clears the listener.
							holder.tv_tabs_down.setEnabled(false);
							holder.tv_tabs_down.setText("已下载");
							holder.tv_tabs_down.setBackgroundResource(R.drawable.bg_white_stroke);
							holder.tv_tabs_down.setTextColor(grey);
						}
					});
				}
			});
		}

		/**
		 * Restores the download button after a failure. The progress bar keeps its last value
		 * until the next download in that row sets it again.
		 */
		private void hideDownload(final ViewHolder vh) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					vh.tv_tabs_down.setVisibility(View.VISIBLE);
					vh.download_item_pb
							.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * Plain holder kept in each row's tag, holding the five child views that getView and the
		 * download task update.
		 */
		public class ViewHolder {
			public TextView tv_tabs_name;
			public TextView tv_tabs_num;
			public TextView tv_tabs_down;
			public ImageView iv_tabs_icon;
			public ProgressBar download_item_pb;
		}

	}
}
