/*
 * Shows and edits the signed-in user's profile. When the view is created, a worker thread fetches
 * the profile detail and the head-picture list. The UI thread then fills the form, counts the
 * filled fields of each section and reveals the save button. Saving reads the form back, maps
 * display labels to server codes, posts them, and on success resets the counters and reloads. Head
 * pictures sit in a one-row GridView whose width is computed from the item count, and a trailing
 * placeholder item (ID -1000) slides in the choose/take-photo panel. Two content observers,
 * registered in onCreateView and removed in onDestroyView, react to birthday and photo
 * notifications, and the progress dialog pd is shared by every background task.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.tk.util.DialogUtil;
import com.alrovia.BaseFragment;
import com.alrovia.Config.Config;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.huanxin.CommonUtils;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.XCRoundRectImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 编辑资料
 * 
 * */
@SuppressLint("NewApi")
public class EditDataFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener
{
	/**
	 * Root of the inflated layout; child views are looked up from it, and it is passed when hiding
	 * the soft keyboard.
	 */
	private View view;
	private Activity mContext;
	/**
	 * Read from SharedUtil.getFriendId; used as both requester and target in the detail request,
	 * inside every MD5 signature, and in camera file names.
	 */
	private String UserID;
	/**
	 * Shared progress dialog: each background task shows it only if it is not already showing,
	 * then queues a dismissal. The field is reassigned because show returns the dialog to keep.
	 */
	private MyProgressDialog pd;
	private GridView tablegrid;
	/**
	 * Request codes sent with the camera and gallery intents so their results can be told apart.
	 */
	public static final int REQUEST_CODE_CAMERA = 2022;
	public static final int REQUEST_CODE_LOCAL = 2023;
	/**
	 * Slides the photo panel down from one full own-height above its place to its place, over 500
	 * ms.
	 */
	private TranslateAnimation mShowTop;
    private TranslateAnimation mHiddenTop;
    private LinearLayout ll_up_photo;
    /**
     * Picker rows whose click listeners are attached only after a successful load.
     */
    private LinearLayout editdata_llayout_nickname,editdata_llayout_sex,editdata_llayout_loveState,editdata_llayout_age;
    private LinearLayout linearLayout_gridtableLayout;
    /**
     * Dialog currently open for nickname, sex or love state; its listener compares clicks against
     * static views of EditDataDialog.
     */
    EditDataDialog alert;
    DeletePicDialog alert2;
    private DisplayMetrics dm;
    private TextView tv_up_photo_choose,tv_up_photo_take,picmessage;
    private TextView tv_complete,tv_data_name,tv_data_sex,tv_data_age,tv_data_zodiac,tv_data_lovestate,tv_database,tv_datalike,tv_dataother;
    private EditText tv_data_sign,tv_data_job,tv_data_hometown,tv_like_book,tv_like_movie,tv_like_music,tv_like_topic,tv_other_nearby,tv_other_instruction;
    private ScrollView sv_scrollView;
    private TextView topTitle;
	private ImageView topLeft;
	private TextView topRight;
	/**
	 * Number of filled fields per section, shown out of 8, 4 and 2. setViews only increments them,
	 * so they must be zeroed before any reload or the totals double.
	 */
	private int database = 0;
	private int datalike = 0;
	private int dataother = 0;
	/**
	 * Profile from the last successful load; save falls back to its birthday.
	 */
	private FriendBean bean;
	/**
	 * Server head list with the placeholder appended. The adapter holds this same list object, so
	 * clear/addAll followed by notifyDataSetChanged refreshes the grid.
	 */
	private ArrayList<HeadBean> headlist;
	/**
	 * Fresh head list fetched after an upload or a delete, before it is copied into headlist.
	 */
	private ArrayList<HeadBean> tempheadlist;
	private MyHeadAdapter headAdapter;
	/**
	 * Item count including the placeholder; used as the column count so every picture sits in a
	 * single row.
	 */
	private int numColumns;
	/**
	 * isShow is true while the photo panel is open. Showing is true during the 500 ms slide and
	 * blocks a second toggle until it ends.
	 */
	private boolean isShow = false;
	private boolean Showing = false;
	//头像本地文件
    public static File cameraFile;
    /**
     * Kept so onDestroyView can unregister the exact instances registered here.
     */
    private MyObserver mNewBirthdayObserver;
    private MyPicObserver mNewPhotoObserver;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onResume()
    {
        super.onResume();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.editdata, container, false);
		// Making the root clickable keeps touches from reaching views beneath it; onClick matches
		// none of its branches for the root, so such clicks do nothing.
		view.setOnClickListener(this);
		mContext = getActivity();
		pd = new MyProgressDialog(mContext);
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText(SharedUtil.getNickName(mContext));
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		topRight = (TextView) topView.findViewById(R.id.top_right);
		// Save stays hidden until the load succeeds, because saving reads bean.
		topRight.setVisibility(View.GONE);
		topRight.setText("保存");
		topRight.setOnClickListener(this);
		UserID = SharedUtil.getFriendId(mContext);
		dm = new DisplayMetrics();
		// Screen width in pixels, used later to size the head grid.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must run before setViews, whose UI callback writes into the views found here.
		initViews();
		//从服务器获取资料
		try
		{
			// setViews only shows the dialog and starts a thread, so this catch covers that setup,
			// not failures inside the worker thread.
			setViews();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		//注册内容观察器
		registerContentObservers();
		return view;
	}
	
	@Override
	public void onDestroyView()
	{
		// Pairs with registerContentObservers; every onCreateView registers new instances, so each
		// must be removed here.
		mContext.getContentResolver().unregisterContentObserver(mNewBirthdayObserver);
		mContext.getContentResolver().unregisterContentObserver(mNewPhotoObserver);
		super.onDestroyView();
	}
	
		/**
		 * new Handler() binds to the calling thread's looper; called from onCreateView, onChange
		 * runs on the main thread and may touch views. Passing true also delivers changes to
		 * descendant URIs.
		 */
		private void registerContentObservers() {
			mNewBirthdayObserver = new MyObserver(new Handler());
	        mContext.getContentResolver().registerContentObserver(Config.newBirthday, true,
	                mNewBirthdayObserver);
	        
	        mNewPhotoObserver = new MyPicObserver(new Handler());
	        mContext.getContentResolver().registerContentObserver(Config.newPhoto, true,
	                mNewPhotoObserver);
	    }
		
		
	
	/**
	 * Loads the profile and head list in the background. The form is updated only when both parse
	 * results are non-null, but the dismissal is queued either way.
	 */
	private void setViews()
	{
		if(pd.isShowing() == false)
        {
            pd = pd.show(mContext, "正在读取资料信息...", true, null);
        }
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				//从服务器获取信息，并显示在界面UI上
				String Longitude = SharedUtil.getLongitude(mContext);
				String latitude = SharedUtil.getLatitude(mContext);
				// Request signature: MD5 of a fixed prefix, the user id and a fixed suffix; the
				// head-list call uses a different prefix.
				String MD5UserID = MD5Util.md5To32("GetDetails_"+ UserID + "_scxuexi");
				String AlldetailJson = NetUtil.getFriendDetail(mContext, UserID, UserID, Longitude, latitude, MD5UserID);
				bean = ParserJson.getFriendDetail(AlldetailJson);
				String HeadMD5 = MD5Util.md5To32("UserHeads_" + UserID + "_scxuexi");
				String resultJson = NetUtil.getHeads(mContext, UserID, HeadMD5);
				headlist = ParserJson.getHeads (resultJson);
				// If either result is null, the form, grid and save button are left untouched and
				// only the dialog is closed.
				if(bean!= null &&headlist!=null)
               {
            	   //获取信息成功，显示在界面上
					mContext.runOnUiThread(new Runnable()
					{
						public void run()
						{
							// The save button and the four picker rows are enabled only here, so
							// none can act before bean exists.
							topRight.setVisibility(View.VISIBLE);
							editdata_llayout_loveState.setOnClickListener(EditDataFragment.this);
							editdata_llayout_age.setOnClickListener(EditDataFragment.this);
							editdata_llayout_sex.setOnClickListener(EditDataFragment.this);
							editdata_llayout_nickname.setOnClickListener(EditDataFragment.this);
							// Appends the add-photo placeholder, so the list always has at least
							// one item.
							headlist = add(headlist);
							//更新头像列表GridView
							numColumns = headlist.size();
							int wid = dm.widthPixels;
							int realWid = DensityUtil.px2dip(mContext, wid);
							int gridViewWidth = numColumns*95;
							int realWidth =(wid*gridViewWidth/(realWid));
							//设置布局属性(设置绝对宽度)
							linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(realWidth, DensityUtil.dip2px(mContext, 95)));
							tablegrid.setNumColumns(numColumns);
							headAdapter = new MyHeadAdapter(mContext, headlist);
							tablegrid.setAdapter(headAdapter);
							picmessage.setVisibility(View.VISIBLE);
							tv_data_name.setText(bean.getName());
							//设置顶部标题为名称
							topTitle.setText(SharedUtil.getNickName(mContext));
							//基本资料
							//昵称
							database ++;
							//性别
							if(bean.getSex() == 1)
								tv_data_sex.setText("男");
							else if(bean.getSex() == 2){
								tv_data_sex.setText("女");
							}else{
								tv_data_sex.setText("男");
							}
							database++;
							//年龄
							tv_data_age.setText(String.valueOf(bean.getAge()));
							// Age 0 is shown as "0" but not counted.
							if(bean.getAge() != 0)
								database++;
							// Zodiac text is set even when empty; it counts only when non-empty.
							tv_data_zodiac.setText(bean.getConstellation());
							if(bean.getConstellation() != null && !bean.getConstellation().equals(""))
								database++;
							//个性签名
							if(bean.getSign() != null && !bean.getSign().equals("")){
								tv_data_sign.setText(bean.getSign());
								database++;
							}
							//恋爱状态
							if(bean.getAffective().equals("0")){
								tv_data_lovestate.setText("保密");
							}
							else if(bean.getAffective().equals("1")){
								tv_data_lovestate.setText("单身");
							}
							else if(bean.getAffective().equals("2")){
								tv_data_lovestate.setText("热恋中");
							}
							else if(bean.getAffective().equals("3")){
								tv_data_lovestate.setText("苦恋中");
							}
							else if(bean.getAffective().equals("4")){
								tv_data_lovestate.setText("已婚");
							}
							database++;
							//职业学校
							if(bean.getJob() != null && !bean.getJob().equals("")){
								tv_data_job.setText(bean.getJob());
								database++;
							}
							//家乡
							if(bean.getHome() != null && !bean.getHome().equals("")){
								tv_data_hometown.setText(bean.getHome());
								database++;
							}
							// Section header: red title plus a grey count out of 8 (nickname, sex,
							// age, zodiac, sign, love state, job, hometown).
							tv_database.setText(Html.fromHtml("<font color=#cc0000>基本资料</font><font color=\"#666666\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
						    		String.valueOf(database)+"/8</font>"));
							//兴趣爱好
							if(bean.getInterestbook() != null && !bean.getInterestbook().equals("")){
								tv_like_book.setText(bean.getInterestbook());
								datalike++;
							}
							if(bean.getInterestfilm() != null && !bean.getInterestfilm().equals("")){
								tv_like_movie.setText(bean.getInterestfilm());
								datalike++;
							}
							if(bean.getInterestmusic() != null && !bean.getInterestmusic().equals("")){
								tv_like_music.setText(bean.getInterestmusic());
								datalike++;
							}
							if(bean.getInteresttopic() != null && !bean.getInteresttopic().equals("")){
								tv_like_topic.setText(bean.getInteresttopic());
								datalike++;
							}
							tv_datalike.setText(Html.fromHtml("<font color=#cc0000>兴趣爱好</font><font color=\"#666666\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
						    		String.valueOf(datalike)+"/4</font>"));
							//其他资料
							if(bean.getOftenplace() != null && !bean.getOftenplace().equals("")){
								tv_other_nearby.setText(bean.getOftenplace());
								dataother++;
							}
							if(bean.getInstruction() != null && !bean.getInstruction().equals("")){
								tv_other_instruction.setText(bean.getInstruction());
								dataother++;
							}
							tv_dataother.setText(Html.fromHtml("<font color=#cc0000>其他资料</font><font color=\"#666666\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
						    		String.valueOf(dataother)+"/2</font>"));
							//完成度
							tv_complete.setText("完成度"+bean.getCompletPercent());
            	   }
               });
               }
               
					// Queued after the fill runnable on the same UI thread, so the dialog closes
					// after the form is populated, or alone when loading failed.
					mContext.runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							if(pd.isShowing() == true)
       					   {
       						  pd.dismiss();
       					   }
						}
					});
					
				}
			
			}).start();
		
		
	}
	
	
	/**
	 * 控件初始化 
	 * 
	 * */
	private void initViews()
	{
		sv_scrollView = (ScrollView)view.findViewById(R.id.sv_scrollView);
		// Any touch on the scroll view hides the keyboard and, if the photo panel is open and
		// idle, slides it away. It returns false so scrolling still happens.
		sv_scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				ToolsUtil.hideSoftKeyboard(mContext, view);
				if(isShow && !Showing)
				{
					Showing = true;
					ll_up_photo.startAnimation(mHiddenTop);
		          	ll_up_photo.setVisibility(View.GONE);
		          	// Delay equals the 500 ms animation, so the flags clear only once the slide
		          	// ends.
		          	ll_up_photo.postDelayed(new Runnable()
		          	{
		          		public void run()
		          		{
		          			Showing = false;
		          			isShow = false;
		          		}
		          	}, 500L);
				}
				return false;
			}
		});
		//头像列表
		tablegrid = (GridView)view.findViewById(R.id.tablegrid);
		tablegrid.setOnItemClickListener(this);
		ll_up_photo = (LinearLayout)view.findViewById(R.id.ll_up_photo);
		// Moves from the panel's own position to one full own-height above it, sliding it up out
		// of view.
		mHiddenTop = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenTop.setDuration(500);
		mShowTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowTop.setDuration(500);
		linearLayout_gridtableLayout = (LinearLayout)view.findViewById(R.id.linearLayout_gridtableLayout);
		
		//基本资料
		editdata_llayout_nickname = (LinearLayout)view.findViewById(R.id.editdata_llayout_nickname);
		editdata_llayout_sex = (LinearLayout)view.findViewById(R.id.editdata_llayout_sex);
		editdata_llayout_loveState = (LinearLayout)view.findViewById(R.id.editdata_llayout_loveState);
		editdata_llayout_age = (LinearLayout)view.findViewById(R.id.editdata_llayout_age);
		//选择或者拍照
		tv_up_photo_choose = (TextView)view.findViewById(R.id.tv_up_photo_choose);
		tv_up_photo_choose.setOnClickListener(this);
		tv_up_photo_take = (TextView)view.findViewById(R.id.tv_up_photo_take);
		tv_up_photo_take.setOnClickListener(this);
		//顶部提示完成度
		tv_complete = (TextView)view.findViewById(R.id.tv_complete);
		//图册下方提示语
		picmessage = (TextView)view.findViewById(R.id.picmessage);
		//昵称
		tv_data_name = (TextView)view.findViewById(R.id.tv_data_name);
		tv_data_sex = (TextView)view.findViewById(R.id.tv_data_sex);
		tv_data_age = (TextView)view.findViewById(R.id.tv_data_age);
		tv_data_zodiac = (TextView)view.findViewById(R.id.tv_data_zodiac);
		tv_data_sign = (EditText)view.findViewById(R.id.tv_data_sign);
		tv_data_lovestate = (TextView)view.findViewById(R.id.tv_data_lovestate);
		tv_data_job = (EditText)view.findViewById(R.id.tv_data_job);
		tv_data_hometown = (EditText)view.findViewById(R.id.tv_data_hometown);
		
		//基本资料(完成度)
		tv_database = (TextView)view.findViewById(R.id.tv_database);
		//兴趣爱好(完成度)
		tv_datalike = (TextView)view.findViewById(R.id.tv_datalike);
		//其他资料（完成度）
		tv_dataother = (TextView)view.findViewById(R.id.tv_dataother);
		
		//兴趣爱好
		tv_like_book = (EditText)view.findViewById(R.id.tv_like_book);
		tv_like_music = (EditText)view.findViewById(R.id.tv_like_music);
		tv_like_movie = (EditText)view.findViewById(R.id.tv_like_movie);
		tv_like_topic = (EditText)view.findViewById(R.id.tv_like_topic);
		
		//其他资料
		tv_other_nearby = (EditText)view.findViewById(R.id.tv_other_nearby);
		tv_other_instruction = (EditText)view.findViewById(R.id.tv_other_instruction);
		
	}
	@Override
	public void onClick(View v)
	{
		if(v == topLeft){
			ToolsUtil.hideSoftKeyboard(mContext, view);
			onFragmentBackPressed();
			return;
		}
		// Save: the form is read and posted on a worker thread, then the dialog is dismissed on
		// the UI thread whatever the outcome.
		if(v == topRight){
			if(pd.isShowing() == false)
	        {
	            pd = pd.show(mContext, "正在保存资料...", true, null);
	        }
			new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					final String name = tv_data_name.getText().toString();
					final String sign = tv_data_sign.getText().toString();
					String sex = tv_data_sex.getText().toString();
					// Inverse of the load mapping: 男 to 1, 女 to 2, anything else to 0. Because
					// load shows code 0 as 男, such a profile is sent back as 1.
					if(sex.equals("男"))
						sex="1";
					else if(sex.equals("女"))
						sex="2";
					else{
						sex="0";
					}
					// 单身 to 1 through 已婚 to 4; 保密 or any other text becomes 0, matching the load
					// order.
					String love = tv_data_lovestate.getText().toString();
					if(love.equals("单身"))
						love ="1";
					else if(love.equals("热恋中"))
						love ="2";
					else if(love.equals("苦恋中"))
						love ="3";
					else if(love.equals("已婚"))
						love ="4";
					else{
						love ="0";
					}
					
					String Job = tv_data_job.getText().toString();
					String hometown = tv_data_hometown.getText().toString();
					String nearby = tv_other_nearby.getText().toString();
					String like_book = tv_like_book.getText().toString();
					String like_movie = tv_like_movie.getText().toString();
					String like_music = tv_like_music.getText().toString();
					String like_topic = tv_like_topic.getText().toString();
					String instruction = tv_other_instruction.getText().toString();
                    String birthday = null;
					// AgeFragment.birthday is a static value written outside this class. When it
					// is null, the loaded birthday is resent; bean is set, since save appears only
					// after a successful load.
					if(AgeFragment.birthday != null){
						birthday = AgeFragment.birthday;
					}else{
						birthday = bean.getBirthday();
					}
					String resultJson = NetUtil.UpdateUserInfo(mContext, UserID, name, sign, sex, birthday, love, like_book, like_movie, like_music,
							like_topic, instruction, Job, hometown, nearby);
					 // Success needs a non-null response containing "result" after its first
					 // character, and a first parsed field equal to "1".
					 if ((resultJson != null) && (resultJson .indexOf("result") > 0))
	                    {
	                        String[] res = ParserJson.getCreateGroupResult(resultJson);
	                        if (res[0].equals("1"))
	                        {
	                        	  DialogUtil.showToast(mContext, "保存成功");
	                          //保存成功
	                        	mContext.runOnUiThread(new Runnable()
								{
									public void run()
									{
										//将新的昵称放进去
										SharedUtil.setNickName(mContext, name);
										// Counters are zeroed before setViews, which only adds to
										// them.
										database = 0;
										datalike = 0;
										dataother = 0;
										setViews();
									}
								});
						
	                        } else
	                        {
	                            //保存失败
	                        	DialogUtil.showToast(mContext, "保存失败,请稍后重试");
	                            
	                        }
	                    }
					// Queued on every path, including a null or failed response.
					mContext.runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							if(pd.isShowing() == true)
       					   {
       						  pd.dismiss();
       					   }
						}
					});
					
				}
			
		}).start();
			return;
		}
		if(v == tv_up_photo_choose){
			Intent intent;
			// Before KitKat, a generic image content picker is used; from KitKat on, the picker
			// targets the external images collection directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			    intent = new Intent(Intent.ACTION_GET_CONTENT);
			    intent.setType("image/*");
			} else {
			    intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			startActivityForResult(intent, REQUEST_CODE_LOCAL);
			
			return;
		}
		if(v == tv_up_photo_take){
			selectPicFromCamera();
			return;
		}
		if(v == editdata_llayout_nickname){
			// Mode 0 edits the nickname, prefilled with the current text.
			alert = new EditDataDialog(mContext,
    				R.style.DataDialog, 0, tv_data_name.getText().toString(), new EditDataDialog.EditDataDialogListener()
					{
						@Override
						public void onClick(View view)
						{
							if (view == EditDataDialog.tv_cancer_data)
							{
								alert.dismiss();
							}
							else if (view == EditDataDialog.tv_sure_data)
							{
				    			String newname =EditDataDialog.ed_content.getText().toString();
				    			// An empty name is refused with a toast, and the dialog stays
				    			// open.
				    			if(!newname.equals("")){
				    				tv_data_name.setText(newname);
				    				alert.dismiss();
				    			}else{
				    				DialogUtil.showToast(mContext, "昵称不能为空！");
				    			}
				    		
							}
						}
					});
    		alert.show();
			return;
		}
		
		if(v ==  editdata_llayout_sex){
			ToolsUtil.hideSoftKeyboard(mContext, view);
    		alert = new EditDataDialog(mContext,
    				R.style.DataDialog, 1, tv_data_sex.getText().toString(), new EditDataDialog.EditDataDialogListener()
					{
						@Override
						public void onClick(View view)
						{
							// Two-choice selector: the visible check mark marks the choice, and
							// confirm maps mark 1 to 男 and any other state to 女.
							if (view == EditDataDialog.rl_numble1)
					          {
					        	  EditDataDialog.iv_numble1.setVisibility(View.VISIBLE);
					        	  EditDataDialog.iv_numble2.setVisibility(View.GONE);
					          }
					          else if (view == EditDataDialog.rl_numble2)
					          {
					        	  EditDataDialog.iv_numble1.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble2.setVisibility(View.VISIBLE);
					          }
							else  if (view == EditDataDialog.tv_cancer_data)
					          {
					              alert.dismiss();
					          }
					          else if (view == EditDataDialog.tv_sure_data)
					          {
					    			if(EditDataDialog.iv_numble1.getVisibility() == View.VISIBLE)
					    				tv_data_sex.setText("男");
					    			else{
					    				tv_data_sex.setText("女");
					    			}
					    			alert.dismiss();
					          }
							
						}
					});
    		alert.show();
			return;
		}
		if(v == editdata_llayout_loveState){
			ToolsUtil.hideSoftKeyboard(mContext, view);
    		alert = new EditDataDialog(mContext,
    				R.style.DataDialog, 2, tv_data_lovestate.getText().toString(), new EditDataDialog.EditDataDialogListener()
					{
						@Override
						public void onClick(View view)
						{
							// Five-choice selector: each row shows its own mark and hides the
							// other four, so at most one is visible. Confirm maps marks 1 to 5 to
							// 保密 through 已婚; with no mark visible, the text stays.
							if (view == EditDataDialog.rl_numble1)
					          {
					        	  EditDataDialog.iv_numble1.setVisibility(View.VISIBLE);
					        	  EditDataDialog.iv_numble2.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble3.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble4.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble5.setVisibility(View.GONE);
					          }
					          else if (view == EditDataDialog.rl_numble2)
					          {
					        	  EditDataDialog.iv_numble1.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble2.setVisibility(View.VISIBLE);
					        	  EditDataDialog.iv_numble3.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble4.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble5.setVisibility(View.GONE);
					          }
					          else if (view == EditDataDialog.rl_numble3)
					          {
					        	  EditDataDialog.iv_numble1.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble2.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble3.setVisibility(View.VISIBLE);
					        	  EditDataDialog.iv_numble4.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble5.setVisibility(View.GONE);
					          }
					          else if (view == EditDataDialog.rl_numble4)
					          {
					        	  EditDataDialog.iv_numble1.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble2.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble3.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble4.setVisibility(View.VISIBLE);
					        	  EditDataDialog.iv_numble5.setVisibility(View.GONE);
					          }
					          else if (view == EditDataDialog.rl_numble5)
					          {
					        	  EditDataDialog.iv_numble1.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble2.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble3.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble4.setVisibility(View.GONE);
					        	  EditDataDialog.iv_numble5.setVisibility(View.VISIBLE);
					          }
					          else  if (view == EditDataDialog.tv_cancer_data)
					          {
					              alert.dismiss();
					          }
					          else if (view == EditDataDialog.tv_sure_data)
					          {
					    			if(EditDataDialog.iv_numble1.getVisibility() == View.VISIBLE)
					    				tv_data_lovestate.setText("保密");
					    			else if(EditDataDialog.iv_numble2.getVisibility() == View.VISIBLE)
					    				tv_data_lovestate.setText("单身");
					    			else if(EditDataDialog.iv_numble3.getVisibility() == View.VISIBLE)
					    				tv_data_lovestate.setText("热恋中");
					    			else if(EditDataDialog.iv_numble4.getVisibility() == View.VISIBLE)
					    				tv_data_lovestate.setText("苦恋中");
					    			else if(EditDataDialog.iv_numble5.getVisibility() == View.VISIBLE)
					    				tv_data_lovestate.setText("已婚");
					    			alert.dismiss();
					          }
							
						}
					});
    		alert.show();
			return;
		}
		
		if(v == editdata_llayout_age){
			ToolsUtil.hideSoftKeyboard(mContext, view);
			// Opens AgeFragment over the tab content with a back-stack entry, passing the current
			// age and zodiac. New values return through the birthday observer, not through this
			// call.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			 AgeFragment age =  new AgeFragment(tv_data_age.getText().toString(), tv_data_zodiac.getText().toString());
			 ft.add(R.id.editdatatabcontent, age);
			 ft.addToBackStack(null);
			 ft.commit();
	    	
			return;
		}
		
	}
	
	 /**
	  * Needs external storage; otherwise it toasts and returns. The capture is written to a file
	  * named user id plus current milliseconds in the image directory, and mkdirs makes sure that
	  * directory exists before the camera writes to it.
	  */
	 private void selectPicFromCamera() {
	        if (!CommonUtils.isExitsSdcard()) {
	        	DialogUtil.showToast(mContext, "SD卡不存在，不能拍照");
	            return;
	        }

	        cameraFile = new File(PathUtil.getInstance().getImagePath(), UserID  + System.currentTimeMillis() + ".jpg");
	        cameraFile.getParentFile().mkdirs();
	        startActivityForResult(
	                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
	                REQUEST_CODE_CAMERA);
	    }
	 
	/**
	 * 头像GridView条目点击事件
	 **/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The placeholder (ID -1000) opens the photo panel when it is closed and idle. Any other
		// picture opens a delete confirmation for that picture.
		final HeadBean hbean = headlist.get(position);
		if(hbean.getID() == -1000){
			if(!isShow&&!Showing){
				Showing = true;
				ll_up_photo.startAnimation(mShowTop);
	          	ll_up_photo.setVisibility(View.VISIBLE);
	          	ll_up_photo.postDelayed(new Runnable()
	          	{
	          		public void run()
	          		{
	          			Showing = false;
	          			isShow = true;
	          		}
	          	}, 500L);
			}
		}else{
			alert2 = new DeletePicDialog(mContext,
    				R.style.DataDialog, hbean, -1, new DeletePicDialog.DeletePicDialogListener()
					{
						@Override
						public void onClick(View view)
						{
							if (view == DeletePicDialog.tv_cancer_data)
							{
								alert2.dismiss();
							}
							else if (view == DeletePicDialog.tv_sure_data)
							{
								if(pd.isShowing() == false)
						        {
						            pd = pd.show(mContext, "正在删除头像...", true, null);
						        }
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										// Deletes by head ID. On success the list is fetched again
										// and accepted only if "headPics" appears after the first
										// character.
										String resultJson = NetUtil.DeleteUserHead(mContext, hbean.getID());
										 if ((resultJson != null) && (resultJson .indexOf("result") > 0))
						                    {
						                        String[] res = ParserJson.getCreateGroupResult(resultJson);
						                        if (res[0].equals("1"))
						                        {
						                        	  DialogUtil.showToast(mContext, "删除头像成功");
						                        //重新获取图册列表
						                    		String HeadMD5 = MD5Util.md5To32("UserHeads_" + UserID + "_scxuexi");
													String resultJson2 = NetUtil.getHeads(mContext, UserID, HeadMD5);
													if((resultJson2 != null) && (resultJson2.indexOf("headPics")>0))
													{
														tempheadlist = ParserJson.getHeads(resultJson2);
														
						                        	mContext.runOnUiThread(new Runnable()
													{
														public void run()
														{
															// add() appends the placeholder to tempheadlist
															// itself, and its contents are copied into the
															// adapter's list.
															headlist.clear();
															headlist.addAll(add(tempheadlist));
															//更新头像列表GridView
															numColumns = headlist.size();
															int wid = dm.widthPixels;
															int realWid = DensityUtil.px2dip(mContext, wid);
															// Same 95 dp per item sizing as the first load,
															// redone because the item count changed.
															int gridViewWidth = numColumns*95;
															int realWidth =(wid*gridViewWidth/(realWid));
															//设置布局属性(设置绝对宽度)
															linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(realWidth, DensityUtil.dip2px(mContext, 95)));
															tablegrid.setNumColumns(numColumns);
															headAdapter.notifyDataSetChanged();
															 // Closes the photo panel after the refresh if it is
															 // open and idle.
															 if(isShow&&!Showing){
																Showing = true;
																ll_up_photo.startAnimation(mHiddenTop);
													          	ll_up_photo.setVisibility(View.GONE);
													          	ll_up_photo.postDelayed(new Runnable()
													          	{
													          		public void run()
													          		{
													          			Showing = false;
													          			isShow = false;
													          		}
													          	}, 500L);
															}
														}
													});
													}
						                        //获取网络图片集合结束
						                        	mContext.runOnUiThread(new Runnable()
													{
														@Override
														public void run()
														{
															alert2.dismiss();
														}
													});
						                        
						                        } else
						                        {
						                            //删除失败
						                        	DialogUtil.showToast(mContext, "删除失败，请稍后重试");
						                            
						                        }
						                    }
										 // Queued on every path so the progress dialog never stays
										 // open.
										 mContext.runOnUiThread(new Runnable()
											{
												
												@Override
												public void run()
												{
													if(pd.isShowing() == true)
							       					{
							       						pd.dismiss();
							       					}
												}
											});
										
									}
								}).start();
							}
						}
    				});
    		alert2.show();
		}
		
	}
	
	
	 /**
	  * Binds head items into grid cells through the list passed in, which is headlist itself. Real
	  * pictures load their small URL with options; the placeholder loads a null URI with options2,
	  * so its empty-URI image is drawn.
	  */
	 public class MyHeadAdapter extends BaseAdapter
	    {

	        private LayoutInflater inflater;
	        private ArrayList<HeadBean> mlist;
	        private DisplayImageOptions options;
		    private DisplayImageOptions options2;
		    private ImageLoader mImageLoader = ImageLoader.getInstance();
			private ImageLoadingListener animateFirstListener =  new BookAdapter.AnimateFirstDisplayListener();
	        public MyHeadAdapter(Context context, ArrayList<HeadBean> list) {
		        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        this.mlist = list;
		        options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.head_women)
		        .showImageForEmptyUri(R.drawable.head_women)
		        .showImageOnFail(R.drawable.head_women)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		        
		        options2 = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.addpic)
		        .showImageForEmptyUri(R.drawable.addpic)
		        .showImageOnFail(R.drawable.addpic)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	        }

	        @Override
	        public int getCount() {
	            // A null list yields an empty grid.
	            return mlist == null ? 0 : mlist.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return mlist.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	        	ViewHolder holder;
                // Reuses recycled cells through a holder stored in the view tag, avoiding repeated
                // inflation and lookups.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.head_info, null);
                    holder.iv_head_view = (XCRoundRectImageView) convertView.findViewById(R.id.iv_head_view);
                    convertView.setTag(holder);
                }
                else
                	holder = (ViewHolder) convertView.getTag();
                HeadBean bean = mlist.get(position);
        	    if(bean != null){
        	    	if(bean.getID() != -1000){
        	    		mImageLoader.displayImage(bean.getSmallUrl(), holder.iv_head_view, options, animateFirstListener);
        	    	}else{
        	    		mImageLoader.displayImage(null, holder.iv_head_view, options2, animateFirstListener);
        	    	}
                  }
                
		        return convertView;
	        }

	        public class ViewHolder
	        {
	          XCRoundRectImageView iv_head_view;
	        };
	    }
	 /**
	  * Appends a placeholder HeadBean with ID -1000 to the given list in place and returns that
	  * same list. Each call adds one more, so every path calls it only on a freshly fetched list.
	  */
	 private ArrayList<HeadBean> add(ArrayList<HeadBean> headlist) {
		 HeadBean hbean = new HeadBean();
		 hbean.setID(-1000);
		 headlist.add(hbean);
		 return headlist;
		}
		
	 /**
	  * Reacts to a change notification on the birthday URI. If AgeFragment's static age and zodiac
	  * are both non-null, it copies them into the form.
	  */
	 class MyObserver extends ContentObserver{

	        public MyObserver(Handler handler) {
	            super(handler);
	        }

	        @Override
	        public void onChange(boolean selfChange) {
	            super.onChange(selfChange);
	            
	            
	            if(AgeFragment.age != null&& AgeFragment.zodiac!= null){
					tv_data_age.setText(AgeFragment.age);
					tv_data_zodiac.setText(AgeFragment.zodiac);
				}
	        }

	    }
	 
	 /**
	  * Reacts to a change notification on the photo URI. A worker thread decodes the image at
	  * MainActivity.uritempFile, compresses it to JPEG and uploads it; on success it refreshes the
	  * grid and closes the photo panel.
	  */
	 class MyPicObserver extends ContentObserver{

	        public MyPicObserver(Handler handler) {
	            super(handler);
	        }

	        @Override
	        public void onChange(boolean selfChange) {
	            super.onChange(selfChange);
	            
	            
	            if(!pd.isShowing())
        		{
        			pd = pd.show(mContext, "正在上传头像...", true, null);
        		}
	        	 new Thread(new Runnable()
     	        {
     	            @Override
     	            public void run()
     	            {
     	            	Bitmap bitmap = null;
     	            	InputStream in = null;
	 					try
	 					{
	 						in = mContext.getContentResolver().openInputStream(MainActivity.uritempFile);
	 						bitmap = BitmapFactory.decodeStream(in);
	 					}
	 					catch (FileNotFoundException e)
	 					{
	 						e.printStackTrace();
	 					}
	 					finally
	 					{
	 						if (in != null)
	 						{
	 							try
	 							{
	 								in.close();
	 							}
	 							catch (IOException e)
	 							{
	 								e.printStackTrace();
	 							}
	 						}
	 					}
	 					// With nothing decoded, the dialog is closed and no upload or message
	 					// follows.
	 					if (bitmap == null)
	 					{
	 						mContext.runOnUiThread(new Runnable()
	 						{
	 							@Override
	 							public void run()
	 							{
	 								if(pd.isShowing() == true)
	 								{
	 									pd.dismiss();
	 								}
	 							}
	 						});
	 						return;
	 					}
     	            	//压缩为JPEG
     	            	ByteArrayOutputStream bStream = new ByteArrayOutputStream();
     	            	// Quality 60 of 100; a lower value gives fewer bytes to upload.
     	            	bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bStream);
     					byte[] b = bStream.toByteArray();
     	                // Uploaded with the same success check as the other calls: "result" after
     	                // the first character and a first field of "1".
     	                String resultJson = NetUtil.UpUserHead(mContext,b,UserID);
     	               if ((resultJson != null) && (resultJson .indexOf("result") > 0))
     	                    {
     	                        String[] res = ParserJson.getCreateGroupResult(resultJson);
     	                        if (res[0].equals("1"))
     	                        {
     	                        	 DialogUtil.showToast(mContext, "头像上传成功");
                         		//获取网络图片集合开始
                         		String HeadMD5 = MD5Util.md5To32("UserHeads_" + UserID + "_scxuexi");
             					String resultJson2 = NetUtil.getHeads(mContext, UserID, HeadMD5);
             					// tempheadlist is replaced only when the response contains
             					// "headPics"; otherwise it is cleared and the grid is not
             					// refreshed.
             					tempheadlist = null;
             					if((resultJson2 != null) && (resultJson2.indexOf("headPics")>0))
             					{
             						tempheadlist = ParserJson.getHeads(resultJson2);
             						
             					}
             					
             					// The grid is refreshed only when the re-fetch yields a list.
             					if (tempheadlist != null)
             					mContext.runOnUiThread(new Runnable()
 								{
 									public void run()
 									{
 										headlist.clear();
 										headlist.addAll(add(tempheadlist));
 										//更新头像列表GridView
 										numColumns = headlist.size();
 										int wid = dm.widthPixels;
 										int realWid = DensityUtil.px2dip(mContext, wid);
 										int gridViewWidth = numColumns*95;
 										int realWidth =(wid*gridViewWidth/(realWid));
 										//设置布局属性(设置绝对宽度)
 										linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(realWidth, DensityUtil.dip2px(mContext, 95)));
 										tablegrid.setNumColumns(numColumns);
 										headAdapter.notifyDataSetChanged();
 						                if(isShow&&!Showing){
 											Showing = true;
 											ll_up_photo.startAnimation(mHiddenTop);
 								          	ll_up_photo.setVisibility(View.GONE);
 								          	ll_up_photo.postDelayed(new Runnable()
 								          	{
 								          		public void run()
 								          		{
 								          			Showing = false;
 								          			isShow = false;
 								          		}
 								          	}, 500L);
 										}
 									}
 								});
     	                        }
     	                         else
     	                        {
     	                        	DialogUtil.showToast(mContext, "上传失败，请稍后重试");
     	                        }
     	                    }
     					// Queued on every path after a decoded bitmap. The temporary image is
     					// deleted only when the dialog was still showing at this point.
     					mContext.runOnUiThread(new Runnable()
							{
								
								@Override
								public void run()
								{
									if(pd.isShowing() == true)
			       					{
			       						pd.dismiss();
			       						File file = new File(MainActivity.uritempFile.getPath());
										if (file.exists() && file.isFile()) {
											file.delete();
										}
			       					}
								}
							});
     	            
     	            }
     	        }).start();
	        }

	    }
	
}
