/*
 * Shows a settings screen with entries for about, help, version check, cache cleaning and
 * feedback, plus red dots for a pending update or new feedback. onCreate and initViews bind the
 * views and register the activity as the single click listener, and onResume refreshes the dots,
 * the cache size and the version label. onClick tells the entries apart by comparing the clicked
 * view with stored fields. About, help and version each post to a server on the shared Volley
 * queue while the shared progress dialog pd is shown, and both the success and error callbacks
 * dismiss it. A newer version found on the server is saved to SharedUtil, which isFeedBack later
 * reads to decide the update dot.
 */
package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.bean.SettingBean;
import com.alrovia.cache.DataManager;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**个人中心入口，可查看相关信息，初次进入时，有新反馈和新版本更新
 */
public class MoreSCActivity extends Activity implements OnClickListener {
	/**
	 * Holds this activity and serves as the Context for dialogs, toasts, preferences and intents
	 * inside the anonymous callbacks.
	 */
	private Activity mContext;
	//标题返回
	private TextView topTitle;
	private ImageView topLeft;
	//关于，帮助，版本更新，意见反馈，清理缓存
	private View about, help, version,cleanChache,userFeedback;
	private TextView versionTv,cache;
	//版本更新和用户反馈小红点
	private ImageView imgCheckVersion,imgFeedBack;		
	//对话框
	private Dialog alert; 
	//提示框
	private MyProgressDialog pd;
	private UserFeedbackFragment mUserFeedbackFragment;
	/**
	 * Only plain files directly inside this folder are counted by getCatch; the path is built once
	 * from the external storage root.
	 */
	private String mLocalDataPath = Environment.getExternalStorageDirectory()
			+ "/.alrovia/";
	//解决重复点击的问题
	private boolean isCleaning;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_sc);
		mContext = MoreSCActivity.this;
		pd = new MyProgressDialog(mContext);

		mUserFeedbackFragment = new UserFeedbackFragment();
		pd = new MyProgressDialog(MoreSCActivity.this);
		//标题
		View topView = findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("更多");
		//标题返回
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		//初始化界面
		initViews();
		//初次进入的两个小红点显示与否
		isFeedBack();
	}

	/**
	 * Must run after setContentView. All five entries share this activity as their listener, so
	 * onClick has to tell them apart by identity.
	 */
	private void initViews() {
		// 关于,使用帮助，检查版本，提交反馈，清理缓存
		about = findViewById(R.id.user_about);
		help = findViewById(R.id.user_help);	
		version = findViewById(R.id.rl_user_version);
		versionTv = (TextView) findViewById(R.id.user_version_tv);	
		cleanChache=findViewById(R.id.rl_user_clean_cache);
		cache=(TextView) findViewById(R.id.user_clean_tv);
		userFeedback=findViewById(R.id.user_feedback);
		imgCheckVersion=(ImageView)findViewById(R.id.redpoint_userversion);
		imgFeedBack=(ImageView)findViewById(R.id.redpoint_userfeedback);
		
		about.setOnClickListener(this);
		help.setOnClickListener(this);
		version.setOnClickListener(this);
		userFeedback.setOnClickListener(this);
		cleanChache.setOnClickListener(this);	
	
	}
	
    /**
     * Rechecks the dots each time the screen returns, so flags changed on other screens take
     * effect, and recomputes the cache size that cleaning set to "0.00B".
     */
    @Override
    public void onResume() {
        super.onResume();
        //回来的时候红点是否显示
        isFeedBack();
        //当前显示缓存和版本
        cache.setText(getCatch());
        String current_version = "当前版本:"+ ToolsUtil.getVersionName(mContext);
        versionTv.setText(current_version);
    }
    /**计算缓存文件大小
     * @return 文件占用内存大小
     */
    public String getCatch() {
    	  // Adds up f.length() for non-directory entries only. For example, files of 1024 and 2048
    	  // bytes give 3072, which Formatter turns into a readable size such as 3.00 KB. Returns
    	  // an empty string if the folder does not exist or any exception is thrown.
    	  try {
    		  long ll = 0L;
    		  File file = new File(mLocalDataPath);
    		  //如果路径下有文件
    		  if (file.exists()) {
    			  File[] files = file.listFiles();
    			  //遍历累加文件大小
    			  for (File f : files) {
    				  if (!f.isDirectory()) {// 只统计文件，不含子目录
    					  ll += f.length();
    				  }
    			  }
    			  String size = Formatter.formatFileSize(mContext, ll);
    			  return size;
    		  }
    	  } catch (Exception e) {
    		  e.printStackTrace();
    	  }
    	  return "";
      }
    /**
     * 是否有新的反馈和版本更新
     */
    public void isFeedBack(){
    	if (SharedUtil.getIsFeedback(mContext)) {
    		imgFeedBack.setVisibility(View.VISIBLE);
		}else{
			imgFeedBack.setVisibility(View.GONE);
		}
		// If parsing the installed version name throws, for example because it contains
		// non-digits, the comparison is skipped and the update dot keeps its previous state.
		try {
			int vernow = Integer.parseInt((ToolsUtil.getVersionName(mContext)).replace(".", ""));
			// The dot shows when compareVersion of the stored newest version against the installed
			// one is positive. That stored value is written only by a successful version check in
			// onClick.
			if (ToolsUtil.compareVersion(SharedUtil.getNewVersionCode(mContext), ToolsUtil.getVersionName(mContext)) > 0) {
				imgCheckVersion.setVisibility(View.VISIBLE);
			} else {
				imgCheckVersion.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@Override
	public void onClick(View v) {
		// Dispatch relies on reference equality with the fields assigned in onCreate and
		// initViews.
		if(v == topLeft) {
			finish();
		}else if (v == about) { // 关于
				// pd.show returns the dialog that is stored back into pd. It is only called when
				// pd is not already showing, so quick repeated taps do not stack spinners.
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在加载请稍后...", true, null);
				}
				// 获取数据
				Map<String, String> params = new HashMap<String, String>();
				// Posts an empty parameter map. Volley delivers both callbacks on the main thread,
				// so they can touch views and start activities directly.
				SCApplication.mQueue.add(new PostResquest(params,
						Method.POST, "http://api.app.example/api/v1/about.php",new Listener<String>() {
							@Override
							public void onResponse(String result) {
								// 去除多余字段
								String json = NetUtil.JSONTokener(result);
								// The spinner is closed before parsing. If the bean is null or
								// run_number is not 1, nothing else happens and no message is
								// shown.
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								SettingBean bean = ParserJson
										.settingParser(json);
								// 返回值
								if (bean != null && bean.getRun_number() == 1) {
									Intent intent = new Intent(mContext,
											BookWebActivity.class);
									intent.putExtra("url", bean.getInfo());
									intent.putExtra("title", "关于博闻");
									mContext.startActivity(intent);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						DialogUtil.showToast(mContext, "网络不给力哦");
					}
				}));
			}else if (v == help) { // 帮助中心
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在加载请稍后...", true, null);
				}
				// 获取数据
				Map<String, String> params = new HashMap<String, String>();
				// Same flow as the about entry, with the help endpoint and title.
				SCApplication.mQueue.add(new PostResquest(params,
						Method.POST, "http://api.app.example/api/v1/help.php",new Listener<String>() {
							@Override
							public void onResponse(String result) {
								// 去除多余字段
								String json = NetUtil.JSONTokener(result);
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								SettingBean bean = ParserJson
										.settingParser(json);
								// 返回值
								if (bean != null && bean.getRun_number() == 1) {
									Intent intent = new Intent(mContext,
											BookWebActivity.class);
									intent.putExtra("url", bean.getInfo());
									intent.putExtra("title", "帮助中心");
									mContext.startActivity(intent);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						DialogUtil.showToast(mContext, "网络不给力哦");
					}
				}));
			} else if(v==version){//版本检测
				if (pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在检查版本...", true, null);
				}
				// 检查更新
				HashMap<String, String> params = new HashMap<String, String>();
				SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://www.site.example/Topper/ajax/UpdateApk.ashx?code=scebook",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String result) {
								try {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
									String json = NetUtil.JSONTokener(result);
									// A missing key throws JSONException, which is caught at the
									// end of onResponse; the spinner is already closed, so the
									// user sees no dialog.
									JSONObject json_obj = new JSONObject(json);
									if (json_obj != null) {
										String status = json_obj.getString("Status");
										// 判断结果状态
										if (status != null && "1".equals(status)) {
											// 成功
											JSONObject obj = json_obj.getJSONObject("Data");
											String ver = obj.getString("Version");
											int version_code = Integer.parseInt(ver.replace(".", ""));
											String allow_ver = obj.getString("LowestVersion");
											// "path" is read from the top-level object, not from
											// Data, and is stored as the file MD5 (empty if null).
											String MD5 = json_obj.getString("path");
											if (MD5 == null) {
												MD5 = "";
											}
											String package_download_url_release = obj.getString("ApkUrl");
											String change_list = obj.getString("Memo").replace("|", "\n");
											int vernow = Integer.parseInt(ToolsUtil
													.getVersionName(mContext).replace(".", ""));
											// An update is offered only when the installed version
											// compares lower than the server's. The five saved
											// values feed isFeedBack and the update flow.
											if (ToolsUtil.compareVersion(ToolsUtil.getVersionName(mContext), ver) < 0) {
												SharedUtil.setNewVersionCode(mContext, ver);
												SharedUtil.setNewVersionUrl(mContext,
														package_download_url_release);
												SharedUtil.setNewVersionInfo(mContext, change_list);
												SharedUtil.setAllowVersionCode(mContext, allow_ver);
												SharedUtil.setFileMd5(mContext, MD5);
												// The alert field is shared by both button
												// listeners, so each dismisses the dialog created
												// here; the next showAlert call overwrites the
												// field.
												alert = DialogUtil
														.showAlert(mContext,
																mContext.getString(R.string.software_update_title),
																change_list,
																"开始升级",
																"暂不升级",
																new OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		Intent intent = new Intent();
																		intent.setClass(mContext,
																				AppUpdateActivity.class);
																		// Passes canGoBack=true to AppUpdateActivity when
																		// starting it from this screen.
																		intent.putExtra(
																				"canGoBack", true);
																		startActivity(intent);
																		alert.dismiss();
																	}
																}, new OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		alert.dismiss();
																	}
																});
											} else {
												// 版本最新
												alert = DialogUtil
														.showAlert(mContext, "已经是最新版本了",
																"您升级的很给力，当前版本已是最新的！",
																null, "我知道了", null,
																new OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		alert.dismiss();
																	}
																});
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								DialogUtil.showToast(mContext,
										"网络不给力哦，请稍后再试");
							}
						}));
				// 红点
				if (imgCheckVersion.getVisibility() == View.VISIBLE) {
					imgCheckVersion.setVisibility(View.GONE);
				}
			}
			else if(v==cleanChache){//清理缓存
				if(isCleaning){
					DialogUtil.showToast(mContext, "正在清理缓存");
				}else{
					alert=DialogUtil.showAlert(mContext, "缓存清理", "清除缓存可以节省SD卡空间，但是在使用过程中会消耗更多的流量。如果SD卡空间充足，不建议清理。", "清除", "取消", 
							new OnClickListener(){
				
						@Override
						public void onClick(View v) {
							// 正在清理
							new Thread(new Runnable() {
								@Override
								public void run() {
									isCleaning = true;
						        	//清除缓存
									DataManager.instantiate().cleanCache();
								  
									isCleaning = false;
									//弹框提示已经清理缓存
								    DialogUtil.showToast(mContext, "缓存已清理");
								}
							}).start();
							alert.dismiss();
							// A placeholder value; onResume computes the real size the next time
							// the screen is shown.
							cache.setText("0.00B");
						}
					}, new OnClickListener(){			
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					}); 
				}
			}else if(v==userFeedback){
				//意见反馈两种情况,判断是否有红点
		    	if(SharedUtil.getIsVersionUp(mContext)&&MainActivity.vpIndex==1){
		    		MainActivity.scPoint.setVisibility(View.VISIBLE);
		    	}else {
		    		MainActivity.scPoint.setVisibility(View.GONE);
		    	}
		    	if(imgFeedBack.getVisibility()==View.VISIBLE){
		    		imgFeedBack.setVisibility(View.GONE);
		    	}
		    	// 重新创建反馈界面
				if (mUserFeedbackFragment != null) {
					mUserFeedbackFragment.clean();
					mUserFeedbackFragment = null;
				}
				mUserFeedbackFragment = new UserFeedbackFragment();
				
				// When the feedback flag is set, it is cleared before ProblemFeedBackActivity
				// starts, so the next isFeedBack hides this dot. Otherwise UserFeedbackFragment is
				// started as an activity.
				if(SharedUtil.getIsFeedback(mContext)){
					SharedUtil.setIsFeedback(mContext, false);
					mContext.startActivity(new Intent(mContext,
							ProblemFeedBackActivity.class));
				}else {
					mContext.startActivity(new Intent(mContext,
							UserFeedbackFragment.class));	
				}			
			}
	}
}
