/*
 * Shows the signed-in user's profile and lets the user edit it. onCreate finds the views and then
 * sends Volley requests for the profile details, the avatar list, the third-party binding state
 * and the real-name certification status. Most profile rows get their click listeners only after
 * the details response arrives, because those listeners read the loaded bean. Each edit happens in
 * a child activity started for a result with its own request code; onActivityResult copies the
 * returned value into the bean, updates the row and calls uploadUserdata, which posts the whole
 * bean. A new avatar is picked or captured, cropped by the system crop action to a 512x512 file,
 * uploaded by a background task, and then the avatar list is reloaded.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.area.AreaItem;
import com.alrovia.area.DisAreaActivity;
import com.alrovia.area.XAreaEvent;
import com.alrovia.bean.AreaEntity;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.OpenBean;
import com.alrovia.certification.CertificationActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.MenuTools;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class EditDataActivity extends BasePermissionActivity{
	private Activity mContext;
	/**
	 * Set to true by chooseHeadPic and takeHeadPic, and checked and cleared when the crop result
	 * arrives. Each pick or capture therefore uploads at most one cropped image. It is static, so
	 * every instance of this activity shares it.
	 */
	public static boolean flag = false;
	private CircleImageView top_head;
	/**
	 * Profile rows. Most of their click listeners are attached in the setViews response, only once
	 * the bean has loaded; rl_head and rl_license get theirs in initViews.
	 */
	private RelativeLayout rl_head,rl_topic,rl_location,rl_job,rl_hometown,rl_likebook,rl_likefilm,rl_likemusic,rl_aboutme,
	rl_sex,rl_zodiac,rl_nickname,rl_remark,rl_erweima,rl_lovestate,rl_age,rl_area;
	
	private TextView tv_remark,tv_tel,tv_sex,tv_age,tv_zodiac,tv_job,tv_lovestate,tv_hometown,tv_likebook,tv_likefilm,tv_likemusic,
	                tv_topic,tv_location,tv_aboutme,tv_nickname,tv_area,tv_author_state;
	private ImageView iv_qq_bind,iv_sina_bind,iv_weixin_bind;
	private String UserID;
	//照相机产生的文件
    private File cameraFile;
    
    /**
     * Code last returned by the area picker. startLocationArea passes it back as tempCode so the
     * picker can open at the previous choice.
     */
    private String areaCode;
	
	/**
	 * One progress dialog reused for loading, avatar upload and certification reset. Each use
	 * replaces it with the instance returned by pd.show.
	 */
	private MyProgressDialog pd;
	/**
	 * Profile parsed from the GetDetails response. It stays null until a response parses, and
	 * uploadUserdata does nothing while it is null.
	 */
	private FriendBean bean;
	/**
	 * Love-state dialog; the row listener checks it to avoid opening a second one while it is
	 * showing.
	 */
	private EditDataDialog alert;
	private Dialog alert3;
	
	/**
	 * Binding state keyed as read in querryBind: "UserMobile" for the phone, "0", "1" and "2" for
	 * the three third-party accounts.
	 */
	private Map<String, OpenBean> openMap = null;
	
	private ArrayList<HeadBean> headlist;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	private TextView topTitle;
	private ImageView iv_top_left;
	private int degree = 0;
	
	/**
	 * Set before the upload task is queued and cleared on both its success and failure paths, so a
	 * second upload cannot start while one runs.
	 */
	private boolean isuploading = false;
	/**
	 * Crop output file. It is set just before the crop activity starts, read in the 2034 branch,
	 * and deleted after the upload finishes.
	 */
	private Uri uritempFile;
	/**
	 * Static province, city and district parts filled by setViews and the area picker result.
	 * showArea renders them into tv_area.
	 */
	public static XAreaEvent area = new XAreaEvent();
	/**
	 * Certification detail views. ll_my6 is shown only when certification info exists, and
	 * rl_license holds the license image URL in its tag.
	 */
	private View rl_license, ll_my6;
	private TextView tv_tel_author, tv_name, tv_card, tv_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_editdata);
		 mContext=this;
		 pd=new MyProgressDialog(mContext);
		 UserID = SharedUtil.getFriendId(mContext);
		 mImageLoader = ImageLoader.getInstance();
		 // Avatar display options: no memory cache, disk cache on, EXIF orientation honoured, and
		 // decoding downsampled by powers of two.
		 options = new DisplayImageOptions.Builder()
		 .cacheInMemory(false)                        // 设置下载的图片是否缓存在内存中
		 .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		 .cacheOnDisc(true)
		 .considerExifParams(true) 
		 .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		 .displayer(new SimpleBitmapDisplayer())
		 .build(); 
		 
		 // Header bar: title text, plus a back arrow that finishes the activity.
		 View topView = findViewById(R.id.top_view);
		 topTitle = (TextView) topView.findViewById(R.id.top_title);
		 topTitle.setText("个人资料");
		 iv_top_left = (ImageView) topView.findViewById(R.id.iv_top_left);
		 iv_top_left.setVisibility(View.VISIBLE);
		 iv_top_left.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 finish();
			 }
		 });
		 View downView = topView.findViewById(R.id.bottomView);
		 downView.setVisibility(View.VISIBLE);
		 // initViews must run first. The network callbacks started next write into the views it
		 // finds, and it creates menuTools, which the avatar row's click handler uses.
		 initViews();
		 setViews();
		 querryBind();
		 isAuthorCertify();
		 
		 // The branch body is empty. Request code 34 matches the onActivityResult branch that
		 // finishes when there is still no user id or the user is still a tourist, and otherwise
		 // reloads the profile and bindings.
		 if (ToolsUtil.isTouristLogin(this, "您现在是游客，没有个人资料\n请填写手机号，立即成为正式用户",
					34)) {
		 }
	}
	
	/**
	 * Asks the certification endpoint (method getCertifyInfo) for this user's record. On result 1
	 * it caches "1" under the endpoint URL key, fills the detail views and shows ll_my6; any other
	 * result caches an empty string. The cached value later decides whether tapping
	 * tv_author_state starts certification or offers a reset. No error listener is given, and
	 * parse failures are only logged.
	 */
	private void isAuthorCertify() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "getCertifyInfo");
        map.put("UserMobile", SharedUtil.getUserName(mContext));
        map.put("userID", SharedUtil.getFriendId(mContext));
        PostResquest request = new PostResquest(map, 1, URL.AuthorCertification, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {    
                try {
                     String json = NetUtil.JSONTokener(response);
                     JSONObject jsonObject = new JSONObject(json);
                     if (jsonObject.has("result") && 1 == jsonObject.getInt("result")) {
                         SharedUtil.setLocalJson(mContext, URL.AuthorCertification, "1");
                         JSONObject jsonObject2 = jsonObject.getJSONObject("authorInfo");
                         tv_author_state.setText("重新认证");
                         String _UserMobile = jsonObject2.has("_UserMobile") ? jsonObject2.getString("_UserMobile") : "";
                         tv_tel_author.setText(_UserMobile);
                         String _Name = jsonObject2.has("_Name") ? jsonObject2.getString("_Name") : "";
                         tv_name.setText(_Name);
                         String _IDCard = jsonObject2.has("_IDCard") ? jsonObject2.getString("_IDCard") : "";
                         tv_card.setText(_IDCard);
                         // A _CerType of 1 selects the organisation label. Any other value,
                         // including 0 when the field is absent, selects the personal label.
                         int _CerType = jsonObject2.has("_CerType") ? jsonObject2.getInt("_CerType") : 0;
                         tv_type.setText(_CerType == 1 ? "企事业单位" : "个人");
                         String _LicenseUrl = jsonObject2.has("_LicenseUrl") ? jsonObject2.getString("_LicenseUrl") : "";
                         // With no license URL the preview row is hidden. The URL is still stored
                         // as the tag, which the row's click handler reads.
                         if (TextUtils.isEmpty(_LicenseUrl)) {
                        	 rl_license.setVisibility(View.GONE);
                         }
                         rl_license.setTag(_LicenseUrl);
                         ll_my6.setVisibility(View.VISIBLE);
                     } else {
                         SharedUtil.setLocalJson(mContext, URL.AuthorCertification, "");
                         tv_author_state.setText("尚未实名认证");
                     }
                     tv_author_state.setVisibility(View.VISIBLE);
                 } catch (Exception e) {
                    e.printStackTrace();
                 }
            }
        }, null);
        SCApplication.mQueue.add(request);
    }
	
	private Activity menuContext;
	private String []menus={"选择照片", "拍照"};
	MenuTools menuTools=null;//底部菜单
	/**
	 * Builds the bottom menu over the first child of the content view, which the cast requires to
	 * be a RelativeLayout. Taps are matched by the item's trimmed text against menus: the first
	 * entry picks a photo and the second takes one.
	 */
	private void initMenus(Activity context){
		menuContext=context;
		ViewGroup localViewGroup = (ViewGroup) context.findViewById(android.R.id.content);
		RelativeLayout rl = (RelativeLayout) localViewGroup.getChildAt(0);
		menuTools=new MenuTools(context, rl, menus, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView tv=(TextView) v;
				String menu=tv.getText().toString().trim();
				if(menu.equalsIgnoreCase(menus[0])){
					chooseHeadPic();
				}else if(menu.equalsIgnoreCase(menus[1])){
					takeHeadPic();
				}
			}
		});
	}
				
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Not read anywhere else in the shown code.
    	degree=0;
    	try {
    		// This check is a separate if, not part of the else-if chain below. A tourist-login
    		// result is handled here, and the chain is still evaluated afterwards.
    		if (requestCode==34) {
    			if (TextUtils.isEmpty(SharedUtil.getFriendId(mContext)) || SharedUtil.getTourist(mContext)) {
    				finish();
    			} else {
    				UserID = SharedUtil.getFriendId(mContext);
    	    		setViews();
    	    		querryBind();
    			}
    		}
			// Camera result. The captured file is passed to the system crop action, which writes a
			// 1:1, 512x512 JPEG to a new timestamped file in the external storage root; the crop
			// reports back as code 2034.
			if (requestCode==12) {
				if (resultCode==RESULT_OK && cameraFile.exists()) {
					Intent intent = new Intent("com.android.camera.action.CROP");
					Uri uri = Uri.fromFile(cameraFile);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                         uri = FileProvider.getUriForFile(mContext, "com.alrovia.fileprovider", cameraFile);
                         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     }
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 512);
					intent.putExtra("outputY", 512);
					uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + "small.jpg");
					intent.putExtra("output", uritempFile);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("LEFT_TITLE", "返回");
					startActivityForResult(intent, 2034);
					cameraFile = null;
				}
			} else if (resultCode==RESULT_OK && data.getData()!=null && requestCode==13) {
				Uri uri = data.getData();
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 512);
				intent.putExtra("outputY", 512);
				uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + "small.jpg");
				intent.putExtra("output", uritempFile);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("LEFT_TITLE", "返回");
				startActivityForResult(intent, 2034);
				
			} else if (requestCode==2034) {
				String longPath = ToolsUtil.getImageAbsolutePath(mContext, uritempFile);
				BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inJustDecodeBounds = false;
	            Bitmap photoBmp = BitmapFactory.decodeFile(longPath, options);
				if (photoBmp!=null && flag) {
					flag = false;
					uploadpic(photoBmp);
				}
			} else if (requestCode==23 && resultCode==RESULT_OK) {
				bean.setSign(data.getStringExtra("content"));
				tv_remark.setText(bean.getSign());
				uploadUserdata();
			} else if (requestCode==24 && resultCode==RESULT_OK) {
				bean.setName(data.getStringExtra("content"));
				tv_nickname.setText(bean.getName());
				uploadUserdata();
			} else if (requestCode==25 && resultCode==RESULT_OK) {
				bean.setBirthday(data.getStringExtra("birthday"));
				tv_age.setText(data.getStringExtra("age"));
				tv_zodiac.setText(data.getStringExtra("zodiac"));
				uploadUserdata();
			} else if (requestCode==32 && resultCode==RESULT_OK) {
				bean.setOftenplace(data.getStringExtra("content"));
				tv_location.setText(bean.getOftenplace());
				uploadUserdata();
			} else if (requestCode==100) {
				if (resultCode==RESULT_OK) {
					final String disArea = data.getStringExtra("disArea");
					areaCode = data.getStringExtra("areaCode");
					String areas[] = disArea.split(" ");
					area = new XAreaEvent();
					area.country = "中国";
					if (areas.length>0) {
						area.province = areas[0];
					}
					if (areas.length>1) {
						area.city = areas[1];
					}
					if (areas.length>2) {
						area.dict = areas[2];
					}
					// Rebuilt with one space between parts and an empty string for any missing
					// part. For example, a two-part choice "A B" is stored as "A B " with a
					// trailing space.
					bean.setOftenplace(
							(TextUtils.isEmpty(area.province) ? "" : area.province) +" "+
									(TextUtils.isEmpty(area.city) ? "" : area.city)+" "+
									(TextUtils.isEmpty(area.dict) ? "" : area.dict));
					uploadUserdata();
					// showArea then runs from handleMessage after the current callback returns.
					handler.sendEmptyMessage(0);
				}
			} else if (requestCode==36 && resultCode==RESULT_OK) {
				// The returned content is parsed as an int: 1 shows male, 2 female, anything else
				// unknown. Text that is not a number throws, the outer catch logs it, and nothing
				// is uploaded.
				bean.setSex(Integer.parseInt(data.getStringExtra("content")));
				if (bean.getSex() == 1) {
					tv_sex.setText("男");
				} else if (bean.getSex() == 2) {
					tv_sex.setText("女");
				} else {
					tv_sex.setText("未知");
				}
				uploadUserdata();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Created during field initialisation, so it is tied to the looper of the thread that builds
     * the activity. The message contents are ignored; any message re-renders the static area.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		showArea(area);
    	};
    };
    
	/**
	 * The progress dialog is shown before the isuploading check, so it also appears when a second
	 * call is refused. The queued task compresses the bitmap to a JPEG at quality 60 and sends it
	 * with the user id through NetUtil.UpUserHead.
	 */
	private void uploadpic(final Bitmap bitmap) {
		if(pd!=null && !pd.isShowing()){
			pd=pd.show(mContext, "正在上传头像...", true, null);
		}
		if (!isuploading) {
			isuploading = true;
			TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
				
				@Override
				public void onTaskNumChanged(int taskNum) {
					
				}
				
				@Override
				public void execute() {
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
						byte[] phot = baos.toByteArray();
						
						String result=NetUtil.UpUserHead(mContext, phot, UserID);
						// indexOf must be greater than 0, so "result" has to occur after the first
						// character. In a body such as {"result":1} it is found at index 2.
						if(result!=null && result.indexOf("result")>0){
							String[] datas=ParserJson.getCreateGroupResult(result);
							// The first parsed field equal to "1" means success. The avatar list
							// is then re-fetched with noCache, and its first entry's small URL
							// becomes the stored and displayed head picture.
							if(datas[0].equals("1")){
								DialogUtil.showToast(mContext, "头像上传成功");
								final String token=MD5Util.md5To32("UserHeads_"+UserID+"_scxuexi");
								Map<String, String> parameters=new HashMap<String, String>();
								parameters.put("userID", UserID);
								parameters.put("token", token);
			                    parameters.put("noCache", "1");
								PostResquest addRequest=new PostResquest(parameters, 1, URL.UserHeads,
										new Response.Listener<String>() {
						   						@Override
						   						public void onResponse(String response) {
						   							String result=NetUtil.JSONTokener(response);
						   							headlist=ParserJson.getHeads(result);
						   							if(headlist!=null && headlist.size()>0){
						   								SharedUtil.setHeadPic(mContext, headlist.get(0).getSmallUrl());
						   								mImageLoader.displayImage(SharedUtil.getHeadPic(mContext), top_head, options);
						   							}
						   							
				   									menuTools.hideMenu();
						   							
				   								}
											},null);
								
								SCApplication.mQueue.add(addRequest);
							}else{
								DialogUtil.showToast(mContext, "上传失败，请稍后重试");
							}
						}
						// Cleared whether the upload succeeded, failed or returned no recognised
						// response. On the UI thread the temp crop file is deleted only if the
						// progress dialog was still showing.
						isuploading = false;
						mContext.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(pd.isShowing()){
									pd.dismiss();
				   						File uriPhoto = new File(uritempFile.getPath());
				                        if (uriPhoto.exists() && uriPhoto.isFile()) {
				                            uriPhoto.delete();
				                        }
								}
							}
						});
					} catch (Exception e) {
						// Failure path: the flag is cleared, and on the UI thread the dialog is
						// dismissed, the temp crop file is deleted regardless and a retry toast is
						// shown.
						isuploading = false;
						e.printStackTrace();
						mContext.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(pd.isShowing()){
									pd.dismiss();
								}
								File uriPhoto = new File(uritempFile.getPath());
								if (uriPhoto.exists() && uriPhoto.isFile()) {
									uriPhoto.delete();
								}
								DialogUtil.showToast(mContext, "上传失败，请稍后重试");
							}
						});
					}
				}
			});
		}

	}
	
	/**
	 * 上传用户的数据；
	 * 
	 */
	public void uploadUserdata() {
		// Sends every profile field, not just the edited one, so each edit must first write its
		// value into the bean. The token is the MD5 of a method prefix, the user id and a fixed
		// suffix, the same pattern every request here uses.
		if(bean == null)//没有获取到数据时，去掉修改操作
			return;
        final String sign = bean.getSign();
		final String sex = String.valueOf(bean.getSex());
		final String state = bean.getAffective();
		final String name = bean.getName();
		final String job = bean.getJob();
		final String hometown = bean.getHome();
		final String location = bean.getOftenplace();
		final String favbook = bean.getInterestbook();
		final String favmove = bean.getInterestfilm();
		final String favmusic = bean.getInterestmusic();
		final String favsubject = bean.getInteresttopic();
		final String about = bean.getInstruction();
		final String birthday = bean.getBirthday();

		final String token = MD5Util.md5To32("UpdateInfo_" + UserID + "_scxuexi");

		Map<String, String> map = new HashMap<String, String>();
		map.put("userID", UserID);
		map.put("nickName", name);
		map.put("signConent", sign);
		map.put("sex", sex);
		map.put("birthday", birthday);
		map.put("loveState", state);
		map.put("likeBook", favbook);
		map.put("likeMovie", favmove);
		map.put("likeMusic", favmusic);
		map.put("likeHobbies", favsubject);
		map.put("aboutMe", about);
		map.put("job", job);
		map.put("hometown", hometown);
		map.put("oftenPlace", location);
		map.put("token", token);
		PostResquest.LogURL("接口", URL.UpdateInfo, map, "更新用户的信息");
		PostResquest addRequest = new PostResquest(map, 1, URL.UpdateInfo, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String result = NetUtil.JSONTokener(response);
				if (result == null || result.indexOf("result") <= 0)
					return;
				String[] datas = ParserJson.getCreateGroupResult(result);
				// Only a successful save updates the locally stored nickname. Responses without
				// "result" after the first character are ignored without a message.
				if (datas[0].equals("1")) {
					SharedUtil.setNickName(mContext,name);
				} else {
					DialogUtil.showToast(mContext, "保存失败,请稍后重试");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);//网络异常
			}
		});
		SCApplication.mQueue.add(addRequest);

	}

	@Override
	public void onBackPressed() {
		// An open bottom menu is closed first instead of leaving the activity. Any exception, for
		// example when menuTools is null, falls through to finish.
		try {
			if(menuTools.isShowing()){
				menuTools.hideMenu();
				return;
			}
		} catch (Exception e) {
		}
		finish();
	}
	 
    /**
     * 初始化控件对象
     */
    private void initViews() {
    	// The listener is added before initMenus runs, but menuTools is created at the end of this
    	// method, before any tap can be delivered.
    	rl_head = (RelativeLayout) findViewById(R.id.rl_head);
    	rl_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuTools.showMenu();
			}
		});
    	top_head = (CircleImageView) findViewById(R.id.top_head);
    	// The QR-code row opens SaomaActivity.
    	rl_erweima = (RelativeLayout) findViewById(R.id.rl_erweima);
    	rl_erweima.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SaomaActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
				
			}
		});
    	rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
		tv_remark  = (TextView) findViewById(R.id.tv_remark);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		iv_weixin_bind = (ImageView) findViewById(R.id.iv_weixin_bind);
		iv_qq_bind = (ImageView) findViewById(R.id.iv_qq_bind);
		iv_sina_bind = (ImageView) findViewById(R.id.iv_sina_bind);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		tv_area = (TextView) findViewById(R.id.tv_area);
		rl_age = (RelativeLayout) findViewById(R.id.rl_age);
		tv_age = (TextView) findViewById(R.id.tv_age);
		rl_zodiac = (RelativeLayout) findViewById(R.id.rl_zodiac);
		tv_zodiac = (TextView) findViewById(R.id.tv_zodiac);
		rl_lovestate = (RelativeLayout) findViewById(R.id.rl_lovestate);
		tv_lovestate = (TextView) findViewById(R.id.tv_lovestate);
		rl_job = (RelativeLayout) findViewById(R.id.rl_job);
		tv_job = (TextView) findViewById(R.id.tv_job);
		rl_hometown = (RelativeLayout) findViewById(R.id.rl_hometown);
		tv_hometown = (TextView) findViewById(R.id.tv_hometown);
		rl_likebook = (RelativeLayout) findViewById(R.id.rl_likebook);
		tv_likebook = (TextView) findViewById(R.id.tv_likebook);
		rl_likefilm = (RelativeLayout) findViewById(R.id.rl_likefilm);
		tv_likefilm = (TextView) findViewById(R.id.tv_likefilm);
		rl_likemusic = (RelativeLayout) findViewById(R.id.rl_likemusic);
		tv_likemusic = (TextView) findViewById(R.id.tv_likemusic);
		rl_topic = (RelativeLayout) findViewById(R.id.rl_topic);
		tv_topic = (TextView) findViewById(R.id.tv_topic);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		tv_location = (TextView) findViewById(R.id.tv_location);
		rl_aboutme = (RelativeLayout) findViewById(R.id.rl_aboutme);
		tv_aboutme = (TextView) findViewById(R.id.tv_aboutme);
		tv_author_state = (TextView) findViewById(R.id.tv_author_state);
		// An empty cached certification value starts certification. Otherwise the user confirms a
		// reset, which sends reCertify with the user's token. alert3 is reused so only one
		// confirmation dialog shows at a time.
		tv_author_state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String jsonContent = SharedUtil.getLocalJson(mContext, URL.AuthorCertification);
				if (TextUtils.isEmpty(jsonContent)) {
					Intent intent = new Intent(mContext, CertificationActivity.class);
					intent.putExtra("isStart", true);
					mContext.startActivity(intent);
				} else {
					if (null == alert3 || !alert3.isShowing()) {
						alert3 = DialogUtil.showAlert(mContext, "温馨提示", "已提交的认证信息将会作废并删除，需再次通过认证后才能发布软件产品。", "确定", "取消", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (null != alert3 && alert3.isShowing()) {
									alert3.dismiss();
								}
						        if(pd == null || !pd.isShowing()){
						        	pd = pd.show(mContext, "正在重置认证信息...", true, null);
						        }
						        Map<String, String> map = new HashMap<String, String>();
						        map.put("method", "reCertify");
						        map.put("UserId", SharedUtil.getFriendId(mContext));
						        String token = MD5Util.md5To32("reCertify_" + SharedUtil.getFriendId(mContext) + "_scxuexi");
						        map.put("token", token);
						        PostResquest.LogURL("", URL.AuthorCertification, map, "");
								PostResquest addRequest = new PostResquest(map, 1, URL.AuthorCertification, new Response.Listener<String>() {

									@Override
										public void onResponse(String response) {
											try {
												if(pd!=null && pd.isShowing()){
													pd.dismiss();
												}
												String result = NetUtil.JSONTokener(response);
												JSONObject jsonObject = new JSONObject(result);
												// A successful reset clears the cached value, which
												// makes the next tap start certification again, and
												// hides the details. A server errMsg is shown as a
												// toast whether or not the reset succeeded.
												if (jsonObject.has("result") && 1 == jsonObject.getInt("result")) {
													SharedUtil.setLocalJson(mContext, URL.AuthorCertification, "");
													tv_author_state.setText("尚未实名认证");
													ll_my6.setVisibility(View.GONE);
												}
												if (jsonObject.has("errMsg"))
													DialogUtil.showToast(mContext, jsonObject.getString("errMsg"));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									PostResquest.showError(mContext);// 网络异常
										}
									});
									SCApplication.mQueue.add(addRequest);
									
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							    if (null != alert3 && alert3.isShowing()) {
									alert3.dismiss();
									}
								}
							});
						}
					}
				}
			});
        ll_my6 = findViewById(R.id.ll_my6);
        tv_tel_author = (TextView) findViewById(R.id.tv_tel_author);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_type = (TextView) findViewById(R.id.tv_type);
        // Opens the certification agreement page in the web activity with sharing disabled. The
        // user's mobile number is appended as a query parameter.
        findViewById(R.id.rl_sign).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, BookWebActivity.class);
                intent.putExtra("forbidShare", true);
                String url = URL.BaseInterface_XueXi + "/certification/agreement.html?mobile=" + SharedUtil.getUserName(mContext);
                intent.putExtra("url", url);
                intent.putExtra("title", "");
                intent.putExtra("LEFT_TITLE", "");
                mContext.startActivity(intent);
            }
        });
        rl_license = findViewById(R.id.rl_license);
        // Previews the license as a one-item image list built from the URL that isAuthorCertify
        // stored in the tag.
        rl_license.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ImagePreviewActivity.class);
                ArrayList<String> imageList = new ArrayList<>();
                imageList.add((String) rl_license.getTag());
                intent.putExtra("list", imageList);
                intent.putExtra("position", 0 );
                intent.putExtra("bgColor", 0xffffff);
                mContext.startActivity(intent);
            }
        });
        initMenus(this);
		}
    
	/**
	 * Loads the profile with the user's own id as both userID and friendID, the stored longitude
	 * and latitude, and noCache. The callback dismisses the progress dialog, parses the bean,
	 * fills the rows and then always requests the avatar list. setViews runs again after a
	 * tourist-login result, and each run replaces the row listeners.
	 */
	private void setViews() {
		if(!pd.isShowing()){
			pd=pd.show(mContext, "正在读取资料信息...", true, null);
		}
		String longitude=SharedUtil.getLongitude(mContext);
		String latitude=SharedUtil.getLatitude(mContext);
		final String token=MD5Util.md5To32("GetDetails_"+UserID+"_scxuexi");
		Map<String, String> map=new HashMap<String, String>();
		map.put("userID", UserID);
		map.put("friendID", UserID);
		map.put("longitude", longitude);
		map.put("latitude", latitude);
        map.put("noCache", "1");
		map.put("token", token);
		PostResquest.LogURL("接口", URL.GetDetails, map, "获取用户的详细信息");
		PostResquest addRequest=new PostResquest(map, 1, URL.GetDetails,
				new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								if(pd!=null && pd.isShowing()){
									pd.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							String result=NetUtil.JSONTokener(response);
							bean=ParserJson.getFriendDetail(result);
							if(bean!=null){
								SharedUtil.setUserSign(mContext,UserID,bean.getSign());
								tv_nickname.setText(bean.getName());
								if(bean.getSex() == 1){
									tv_sex.setText("男");
								}else if(bean.getSex() == 2){
									tv_sex.setText("女");
								}else{
									tv_sex.setText("未知");
								}
								// The signature text is set only when it is non-empty, so the
								// view's hint stays visible for a blank signature.
								if (null != bean.getSign() && !bean.getSign().equals(""))
									tv_remark.setText(bean.getSign());
								tv_age.setText(String.valueOf(bean.getAge()));
								tv_zodiac.setText(bean.getConstellation());
								// The stored place is trimmed and split on single spaces. "A B C"
								// fills the province, city and district in that order, and then
								// the area row is rendered.
								if (!TextUtils.isEmpty(bean.getOftenplace())) {
									String[] areas = bean.getOftenplace().trim().split(" ");
									if (areas.length>0) {
										area.province = areas[0];
									}
									if (areas.length>1) {
										area.city = areas[1];
									}
									if (areas.length>2) {
										area.dict = areas[2];
									}
									showArea(area);
								}
								
							}
							
							//get头像;
							final String token=MD5Util.md5To32("UserHeads_"+UserID+"_scxuexi");
							Map<String, String> map=new HashMap<String, String>();
							map.put("userID", UserID);
							map.put("token", token);
		                    map.put("noCache", "1");
							PostResquest.LogURL("接口", URL.UserHeads, map, "获取用户的所有头像");
							PostResquest addRequest=new PostResquest(map, 1, URL.UserHeads,
									new Response.Listener<String>() {
					   						@Override
					   						public void onResponse(String response) {
					   							try {
					   							String result=NetUtil.JSONTokener(response);
					   							headlist=ParserJson.getHeads(result);
					   							if(headlist!=null && headlist.size()>0){
					   								SharedUtil.setHeadPic(mContext, headlist.get(0).getSmallUrl());
					   								mImageLoader.displayImage(SharedUtil.getHeadPic(mContext), top_head, options);
					   							}
					   							
					   							} catch (Exception e) {
					   							}
					   						}
										},null);
							
							SCApplication.mQueue.add(addRequest);
							// The return comes after the avatar request, so the avatar still loads
							// when the details fail to parse. The row listeners below are attached
							// only when a bean exists.
							if (bean == null)
								return;
							rl_remark.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mContext, UpdatePropActivity.class);
										intent.putExtra("title", "个性签名");
										intent.putExtra("content", bean.getSign());
										intent.putExtra("hint", tv_remark.getHint().toString());
										intent.putExtra("func", "Sign");
										mContext.startActivityForResult(intent, 23);
								}
							});
							rl_nickname.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mContext, UpdatePropActivity.class);
										intent.putExtra("title", "名字");
										intent.putExtra("content", bean.getName());
										intent.putExtra("hint", tv_nickname.getHint().toString());
										intent.putExtra("func", "Name");
										mContext.startActivityForResult(intent, 24);
								}
							});
							// The current sex code goes out as a string, and the result comes back
							// on code 36.
							rl_sex.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mContext, UpdatePropActivity.class);
										intent.putExtra("title", "性别");
										try {
											intent.putExtra("content", String.valueOf(bean.getSex()));
										} catch (Exception e) {
											e.printStackTrace();
										}
										intent.putExtra("func", "Sex");
										mContext.startActivityForResult(intent, 36);
								}
							});
							// The age and zodiac rows open the same AgeActivity with code 25,
							// which returns birthday, age and zodiac together.
							rl_age.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("age", tv_age.getText().toString());
										intent.putExtra("zodiac", tv_zodiac.getText().toString());
										intent.setClass(mContext, AgeActivity.class);
										intent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivityForResult(intent, 25);
							
								}
							});
							rl_area.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startLocationArea(mContext, "返回");
								}
							});
							rl_zodiac.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("age", tv_age.getText().toString());
										intent.putExtra("zodiac", tv_zodiac.getText().toString());
										intent.setClass(mContext, AgeActivity.class);
										intent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivityForResult(intent, 25);
							
								}
							});
							// The dialog, created with mode 2 and the current label, works like a
							// radio group: tapping a row shows its check icon and hides the other
							// four. The icons are static fields of EditDataDialog.
							rl_lovestate.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (alert != null && alert.isShowing()) {
										return;
									}
									alert = new EditDataDialog(mContext, R.style.DataDialog, 2, tv_lovestate.getText().toString(), new EditDataDialog.EditDataDialogListener() {
										
										@Override
										public void onClick(View v) {
											if(v == EditDataDialog.rl_numble1){
												EditDataDialog.iv_numble1.setVisibility(View.VISIBLE);
												EditDataDialog.iv_numble2.setVisibility(View.GONE);
												EditDataDialog.iv_numble3.setVisibility(View.GONE);
												EditDataDialog.iv_numble4.setVisibility(View.GONE);
												EditDataDialog.iv_numble5.setVisibility(View.GONE);

											}else if(v == EditDataDialog.rl_numble2){
												EditDataDialog.iv_numble1.setVisibility(View.GONE);
												EditDataDialog.iv_numble2.setVisibility(View.VISIBLE);
												EditDataDialog.iv_numble3.setVisibility(View.GONE);
												EditDataDialog.iv_numble4.setVisibility(View.GONE);
												EditDataDialog.iv_numble5.setVisibility(View.GONE);

											}else if(v == EditDataDialog.rl_numble3){
												EditDataDialog.iv_numble1.setVisibility(View.GONE);
												EditDataDialog.iv_numble2.setVisibility(View.GONE);
												EditDataDialog.iv_numble3.setVisibility(View.VISIBLE);
												EditDataDialog.iv_numble4.setVisibility(View.GONE);
												EditDataDialog.iv_numble5.setVisibility(View.GONE);

											}else if(v == EditDataDialog.rl_numble4){
												EditDataDialog.iv_numble1.setVisibility(View.GONE);
												EditDataDialog.iv_numble2.setVisibility(View.GONE);
												EditDataDialog.iv_numble3.setVisibility(View.GONE);
												EditDataDialog.iv_numble4.setVisibility(View.VISIBLE);
												EditDataDialog.iv_numble5.setVisibility(View.GONE);

											}else if(v == EditDataDialog.rl_numble5){
												EditDataDialog.iv_numble1.setVisibility(View.GONE);
												EditDataDialog.iv_numble2.setVisibility(View.GONE);
												EditDataDialog.iv_numble3.setVisibility(View.GONE);
												EditDataDialog.iv_numble4.setVisibility(View.GONE);
												EditDataDialog.iv_numble5.setVisibility(View.VISIBLE);

											}else if(v == EditDataDialog.tv_cancer_data){
												alert.dismiss();
											}else if(v == EditDataDialog.tv_sure_data){
												// On confirm, the label comes from whichever icon is
												// visible, and its position in the five-label list
												// is stored as the affective code; the third option,
												// for example, stores "2". If the shown text is not
												// one of the labels, indexOf returns -1 and the bean
												// keeps its old value, but the profile is still
												// posted.
												if(EditDataDialog.iv_numble1.getVisibility() == View.VISIBLE)
													tv_lovestate.setText("保密");
												else if(EditDataDialog.iv_numble2.getVisibility() == View.VISIBLE)
													tv_lovestate.setText("单身");
												else if(EditDataDialog.iv_numble3.getVisibility() == View.VISIBLE)
													tv_lovestate.setText("热恋中");
												else if(EditDataDialog.iv_numble4.getVisibility() == View.VISIBLE)
													tv_lovestate.setText("苦恋中");
												else if(EditDataDialog.iv_numble5.getVisibility() == View.VISIBLE)
													tv_lovestate.setText("已婚");
												int love = Arrays.asList("保密", "单身", "热恋中", "苦恋中", "已婚").indexOf(tv_lovestate.getText().toString());
												if (love >= 0)
													bean.setAffective(String.valueOf(love));
												uploadUserdata();
												alert.dismiss();
											}
										}
									});
									alert.show();
								}
							});
							
							rl_location.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mContext, UpdateDataActivity.class);
										intent.putExtra("title", "更改常出没地");
										intent.putExtra("content", bean.getOftenplace());
										try {
											// The hint may be null, and the exception that follows
											// is ignored, so the screen still opens without a
											// hint.
											intent.putExtra("hint", tv_location.getHint().toString());
										} catch (Exception e) {
										}
										intent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivityForResult(intent, 32);
								}
							});
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error a message is shown and the loading dialog is closed; the row
				// listeners stay unattached until a later load succeeds.
				PostResquest.showError(mContext);//网络异常
				if(pd!=null && pd.isShowing()){
					pd.dismiss();
						}
		}
		});
		SCApplication.mQueue.add(addRequest);
		
	}

	//查询绑定小按钮；
	private void querryBind() {
		//读取配置文件获取用户信息，如果不为空继续查询
		String userKey = SharedUtil.getUserKey(mContext);
		// The binding query is skipped when no user key is stored.
		if(userKey == null || "".equals(userKey))
			return;
		Map<String, String> map=new HashMap<String, String>();
		map.put("UserId", UserID);
		final String token=MD5Util.md5To32("ThirdOpened_"+UserID+"_scxuexi");
		map.put("token", token);
		PostResquest.LogURL("接口", URL.ThirdOpened, map, "获取账号绑定状态");
		PostResquest addRequest=new PostResquest(map, 1, URL.ThirdOpened,
				new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String result=NetUtil.JSONTokener(response);
							openMap=ParserJson.getThirdOpenedl(result);
							if(openMap!=null){
								try {
									// Entry "0" drives the QQ icon, "1" Sina Weibo and "2" WeChat.
									// A missing entry throws inside this try, and the empty catch
									// leaves the remaining icons and listeners unset.
									OpenBean bean1 = openMap.get("UserMobile");
									OpenBean bean2 = openMap.get("0");
									OpenBean bean3 = openMap.get("1");
									OpenBean bean4 = openMap.get("2");
									tv_tel.setText(""+bean1.getMobile());
									if(bean2.isBind())
										iv_qq_bind.setImageResource(R.drawable.qq_bind);
									else
										iv_qq_bind.setImageResource(R.drawable.qq_unbind);
									
									if(bean3.isBind())
										iv_sina_bind.setImageResource(R.drawable.sina_bind);
									else
										iv_sina_bind.setImageResource(R.drawable.sina_unbind);
									
									if(bean4.isBind())
										iv_weixin_bind.setImageResource(R.drawable.weixin_bind);
									else
										iv_weixin_bind.setImageResource(R.drawable.weixin_unbind);
									
									// Each bind listener reads openMap when tapped, so it passes
									// the binding state and count from the latest response to
									// OtherBindActivity.
									iv_qq_bind.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
												Intent intent = new Intent(mContext,OtherBindActivity.class);
												intent.putExtra("title", "绑定QQ");
												int BindNum = 0;
												boolean isbind = false;
												if(openMap!=null){
													BindNum = openMap.get("0").getBindNum();
												    isbind = openMap.get("0").isBind();
												}											
												intent.putExtra("UserID", UserID);
												intent.putExtra("isbind", isbind);
												intent.putExtra("count", BindNum);
												intent.putExtra("LEFT_TITLE", "返回");
												mContext.startActivity(intent);
											
										}
									});
									
									iv_sina_bind.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
												Intent intent = new Intent(mContext,OtherBindActivity.class);
												intent.putExtra("title", "绑定新浪微博");
												int BindNum = 0;
												boolean isbind = false;
												if(openMap!=null){
											    BindNum = openMap.get("1").getBindNum();
												isbind = openMap.get("1").isBind();
												}												
												intent.putExtra("UserID", UserID);
												intent.putExtra("count", BindNum);
												intent.putExtra("isbind", isbind);
												intent.putExtra("LEFT_TITLE", "返回");
												mContext.startActivity(intent);
										}
									});
									
									iv_weixin_bind.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
												Intent intent = new Intent(mContext,OtherBindActivity.class);
												intent.putExtra("title", "绑定微信");
												int BindNum = 0;
												boolean isbind = false;
												if(openMap!=null){
											    BindNum = openMap.get("2").getBindNum();
												isbind = openMap.get("2").isBind();
												}												
												intent.putExtra("UserID", UserID);
												intent.putExtra("isbind", isbind);
												intent.putExtra("count", BindNum);
												intent.putExtra("LEFT_TITLE", "返回");
												mContext.startActivity(intent);
										}
									});
								} catch (Exception e) {
								}
							}
							
					    }
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.showToast(mContext, "绑定账号获取失败，请稍后重试");
		}
		});
		SCApplication.mQueue.add(addRequest);
		
	}
	
	
	
	/**
	 * Before KitKat it uses a generic content chooser for images; later versions pick from
	 * MediaStore's external images. The result comes back on code 13, and flag is set only after
	 * the picker starts without throwing.
	 */
	private void chooseHeadPic(){
		try {
			Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
			intent.putExtra("LEFT_TITLE", "返回");
			mContext.startActivityForResult(intent, 13);
    		flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Needs external storage and the camera permission group. On grant, flag is set and the photo
	 * is written to a file under external storage named from the user id and the current time; the
	 * result comes back on code 12.
	 */
	private void takeHeadPic() {
		//先验证手机是否有sdcard
		if (ToolsUtil.ExistSDCard()) {
			GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions).callback(new PermissionCallback() {

				@Override
				public void onPermissionGranted() {
					try {
						flag =true;
						//指定照片存放位置
						cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ashengcai" + File.separator + UserID + System.currentTimeMillis() + ".jpg");
						// The parent folder is created first so the camera app can write into it.
						cameraFile.getParentFile().mkdirs();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri uri = Uri.fromFile(cameraFile);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(mContext, "com.alrovia.fileprovider", cameraFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
						mContext.startActivityForResult(intent.putExtra(MediaStore.EXTRA_OUTPUT, uri), 12);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPermissionReject(ArrayList<String> rejectList, ArrayList<String> rejectAllAllowList) {
					// If rejectList is non-empty, a dialog offers the app settings screen;
					// otherwise only a toast names the missing permission.
					if (rejectList.size() > 0) {
		                final String alertstr = "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?";
						DialogUtil.showAlertWithCallback(mContext, "权限获取失败", alertstr, "好的", "取消", new ClickCallback() {

							@Override
							public void rightClick() {
								GPermisson.startSettingsActivity(mContext);
							}

							@Override
							public void leftClick() {
								
							}
						});
						} else {
		                final String alertstr = "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！";
						DialogUtil.showToast(mContext, alertstr);
						}
				}
			}).request();
		}else{
			DialogUtil.showToast(mContext, "SD卡不存在，不能拍照");
		}
	}
	
	/**
	 * Joins the province, city and district with single spaces, using an empty string for any
	 * missing part.
	 */
	protected void showArea(XAreaEvent event) {
    	tv_area.setText((TextUtils.isEmpty(event.province) ? "" : event.province) +" "+
    			(TextUtils.isEmpty(event.city) ? "" : event.city)+" "+
    			(TextUtils.isEmpty(event.dict) ? "" : event.dict));
	}
	
	/**
	 * Returns the first item whose name contains the keyword as a substring. It returns null for
	 * an empty keyword, a null list or no match.
	 */
	public static AreaItem isInList(List<AreaItem> lis,String keyword){
		if(TextUtils.isEmpty(keyword))
			return null;
		if(lis!=null){
			for (AreaItem s : lis) {
				if(s.getName().contains(keyword)){
					return s;
				}
			}
		}
		
		return null;
	}

	/**
	 * The area picker needs the province/city file to be downloaded already; until then only a
	 * toast appears. It opens at province level, with the last area code when one is known, and
	 * replies on code 100. An empty parsed list opens nothing.
	 */
	private void startLocationArea(Activity activity,String leftTitle){
        String mFilePath=ToolsUtil.isGlobalFileDownloadComplete(mContext, URL.province_city);
        if(TextUtils.isEmpty(mFilePath)){
            DialogUtil.showToast(mContext, "信息获取中，请稍后");
            return;
        }
        final  ArrayList<AreaEntity> firstList=ToolsUtil.parseAreaXml(mContext,mFilePath);
        if(firstList!=null && firstList.size()>0){
        	Intent intent=new Intent(mContext,DisAreaActivity.class);
        	intent.putExtra("list", firstList);
        	intent.putExtra("type", "province");
        	if(!TextUtils.isEmpty(areaCode))
        	intent.putExtra("tempCode", areaCode);
        	mContext.startActivityForResult(intent, 100);
        }
        
    }
}
