/*
 * Shows the top-level menu for one question bank, whose name, id, purchase flag and price arrive
 * in a Bundle extra named "data". onCreate reads those values, builds the header and an expandable
 * list, fetches the menu over the network, and checks the local feedback table for unread answers.
 * When the response arrives, entries with a negative flag go to the "more" popup and the rest fill
 * the list with every group expanded. Child clicks go to DoActivity or ExerciseActivity depending
 * on the group's module name and the child's type. Popup items open the error-rework, collection
 * or statistics screens, but only when isBuy is not "0".
 */
package com.sc.tk2.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.activity.SetPageActivity;
import com.sc.tk.bean.CollectBean;
import com.sc.tk.bean.TiKuFivethLevelBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.sc.tk.store.Preferences;
import com.sc.tk.tiku.activity.CollectActivity;
import com.sc.tk.tiku.activity.DoActivity;
import com.sc.tk.tiku.activity.ErrorReworkActivity;
import com.sc.tk.tiku.activity.ExerciseActivity;
import com.sc.tk.tiku.activity.FeedBackDetailActivity;
import com.sc.tk.tiku.activity.StatisticsActivity;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk2.adapter.DoTiKu1ActivityExListViewAdapter;
import com.sc.tk2.adapter.PopupWindownListAdapter;
import com.sc.tk2.baidupush.PushUtils;
import com.sc.tk2.bean.DoTikuQuemMenuBean;
import com.sc.tk2.bean.DoTikuQuemMenuClassTypeBean;
import com.sc.tk2.bean.FeedBackBean;
import com.sc.tk2.dbmanager.FeedBackTableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 做题界面一级界面。
 */
public class DoTiKu1Activity extends BaseActivity implements View.OnClickListener,
												ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener,AdapterView.OnItemClickListener{
	private ImageButton moreBtn;
	private TextView titleTv;
	private ExpandableListView exListView;	//二级菜单
	/**
	 * Menu groups shown in the list, after the negative-flag entries are moved out; null until the
	 * first response arrives, and onChildClick indexes it by group position.
	 */
	List<DoTikuQuemMenuBean> data;
	private String questionName;
	private String questionId;
	private ArrayList<HashMap<String, String>> mArrayList;
	
	String menuManageButtonID;
	
	private ProgressDialog pd;
	private View morePopView;
	private PopupWindow morePopupwindow;
	private ListView popListView;
	/**
	 * Negative-flag menu entries shown in the "more" popup; each response replaces this list and
	 * nulls popAdapter so the next popup open binds the new list.
	 */
	private ArrayList<DoTikuQuemMenuBean> popMenu = new ArrayList<DoTikuQuemMenuBean>();
	private PopupWindownListAdapter popAdapter;
	/**
	 * The value "0" blocks the three popup screens with a toast; any other value lets them open
	 * and is passed on unchanged.
	 */
	private String isBuy;
	private String questionCharge;
	
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dotiku1xml);
		
		// initData must run first because initView puts questionName in the title, and requestData
		// needs both questionId and the ProgressDialog that initView creates.
		initData();
		initView();
		requestData();
		getFeedBack();
	}
	private void initData() {
		// The caller must supply this Bundle with the keys "questionName", "questionID", "isBuy"
		// and "questionCharge"; every later screen opened from here reuses these values.
		Bundle b = getIntent().getBundleExtra("data");
		questionName = b.getString("questionName");
		questionId = b.getString("questionID");
		isBuy = b.getString("isBuy");
		questionCharge = b.getString("questionCharge");
		mArrayList=(ArrayList<HashMap<String, String>>) b.getSerializable("key_tiku_six_level");
	}
	private void initView() {
		ImageButton iv = (ImageButton) findViewById(R.id.header_back);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(questionName);
		titleTv.setVisibility(View.VISIBLE);
		moreBtn = (ImageButton) findViewById(R.id.header_set);
		moreBtn.setVisibility(View.VISIBLE);
		moreBtn.setOnClickListener(this);
		
		exListView=(ExpandableListView) findViewById(R.id.exListView);
		exListView.setGroupIndicator(null);	//不显示分组指示图标
		exListView.setOnGroupClickListener(this);
		exListView.setOnChildClickListener(this);
		pd=new ProgressDialog(this);
		pd.setMessage("loading...");
		pd.setCanceledOnTouchOutside(false);		//设置触摸屏幕无效
	}
	
	private void requestData() {
		// When offline, only a toast is shown and no retry is scheduled, so the list and the popup
		// stay empty until the screen is opened again.
		if(HttpUtil.checkNet(this)){
			pd.show();
			String url = Constants.getDoTiku1ClassListUrl(questionId);
			String[] key = {""};
			String[] value = {""};
			NetUtils.getData(httpHandler, url, key, value);
		}else{
			DialogUtil.showToast(this, "联网失败,请稍后重试");
		}
	}
	
	/**
	 * Receives the menu response from NetUtils.getData; it is created along with the activity, so
	 * its messages are handled on the thread that built the activity.
	 */
	private Handler httpHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = NetUtils.getWebContent(msg);
			// A null result shows a failure toast; in both cases the progress dialog is dismissed
			// at the end.
			if(result!=null){
				data = ParseJsonUtils.parseDoTikuQuemMenuBeanJson(result);
				
				popMenu = new ArrayList<DoTikuQuemMenuBean>();
				popAdapter = null;
				int i;
				// Splits entries by flag: for flags "1", "-1", "2" the "-1" entry goes to popMenu,
				// and removeAll then drops that same object from data, leaving two list groups.
				for(i = 0;i<data.size();i++){
					if(Integer.valueOf(data.get(i).getFlag()) < 0){
						popMenu.add(data.get(i));
					}
				}
				data.removeAll(popMenu);
				DoTiKu1ActivityExListViewAdapter adapter = new DoTiKu1ActivityExListViewAdapter(DoTiKu1Activity.this, data);
				exListView.setAdapter(adapter);
				// Every group is expanded, and because onGroupClick consumes group clicks they
				// cannot be collapsed again.
				for (i = 0; i < data.size(); i++) {
					exListView.expandGroup(i);  //设置全部展开  
				}
				
			}else{
				DialogUtil.showToast(DoTiKu1Activity.this, "获取数据失败,请稍后重试");
			}
			pd.dismiss();
		}
	};
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.header_back){
			onBackPressed();
		}else if(id == R.id.header_set){
			showMorePopupwindow(moreBtn);
		}
	}
	
	public void showMorePopupwindow(View v) {
		// The popup and its list are built only on the first open and reused afterwards.
		// The adapter is rebuilt whenever popMenu has been replaced.
		if (morePopupwindow==null) {
			LayoutInflater inflater = (LayoutInflater)getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			morePopView = inflater.inflate(R.layout.popupwindow_do_more1, null);
			morePopupwindow = new PopupWindow(morePopView, 
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			morePopupwindow.setFocusable(true);
			
			popListView = (ListView) morePopView.findViewById(R.id.popListView);
			
			popListView.setOnItemClickListener(this);
		}
		
		if(popAdapter==null){
			popAdapter = new PopupWindownListAdapter(this, popMenu);
			popListView.setAdapter(popAdapter);
		}
		
		// An empty BitmapDrawable background is set before each show, which lets the focusable
		// popup close on an outside touch or the back key.
		morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
		// Drops the popup below the anchor button, shifted 20 pixels to the right.
		morePopupwindow.showAsDropDown(v, 20, 0);	
	}	
	/**
	 * 打开错题重做界面
	 */
	private void openErrorReworkActivity() {	
		if(isBuy.equals("0")){
			DialogUtil.showToast(DoTiKu1Activity.this, "收费栏目，请购买该题库！");
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("tiku_id", questionId);
			map.put("isBuy", isBuy);
			Intent intent = new Intent(this, ErrorReworkActivity.class);
			intent.putExtra("tiku_info_tag", map);
			// Sends the same key as openCollectActivity but with "tag_ctcz_value" instead of
			// "tag_wdsc_value", so both screens can tell which list was asked for.
			intent.putExtra("tag_ctsc", "tag_ctcz_value");
			//以下是付费栏目。
			intent.putExtra("questionID", questionId);
			intent.putExtra("price", questionCharge);
			intent.putExtra("questionName", questionName);
			startActivity(intent);
		}
	}
	
	/**
	 * 打开我的收藏界面
	 */
	private void openCollectActivity() {
		if(isBuy.equals("0")){
			DialogUtil.showToast(DoTiKu1Activity.this, "收费栏目，请购买该题库！");
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("tiku_id", questionId);
			map.put("isBuy", isBuy);
			Intent intent = new Intent(this, CollectActivity.class);
			intent.putExtra("tiku_info_tag", map);
			intent.putExtra("tag_ctsc", "tag_wdsc_value");
			//以下是付费栏目。
			intent.putExtra("questionID", questionId);
			intent.putExtra("price", questionCharge);
			intent.putExtra("questionName", questionName);
			startActivity(intent);
		}
	}

	/**
	 * 打开统计分析界面
	 */
	private void openStatisticsActivity() {
		if(isBuy.equals("0")){
			DialogUtil.showToast(DoTiKu1Activity.this, "收费栏目，请购买该题库！");
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("tiku_id", questionId);
			map.put("isBuy", isBuy);
			// Unlike the two methods above, this one sends no "tag_ctsc" and no "questionID"
			// extra.
			Intent intent = new Intent(this, StatisticsActivity.class);
			intent.putExtra("tiku_info_tag", map);
			//以下是付费栏目。
			intent.putExtra("price", questionCharge);
			intent.putExtra("questionName", questionName);
			startActivity(intent);
		}
	}
	
	/**
	 *打开设置界面
	 */
	private void openSettingActivity() {
		Intent intent = new Intent(this, SetPageActivity.class);
		startActivity(intent);
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
							long id) {
		// groupPosition is valid against data because the adapter was built from this same list
		// after the popup entries were removed.
		DoTikuQuemMenuBean bean = data.get(groupPosition);
		DoTikuQuemMenuClassTypeBean typeBean = bean.getData().get(childPosition);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("MenuManageButtonID", bean.getMenuManageButtonID());
		map.put("flag", bean.getFlag());
		map.put("text", bean.getName());
		map.put("ModuleName", bean.getModuleName());
		map.put("imgURL", bean.getImgURL());
		map.put("tiku_id", questionId);
		map.put("isBuy",isBuy);
		String PaperID,PaperName,paperType,time_minite;
		// Chapter, MenuAdd and Homework groups launch with tag "1", while Practicetest, MenuLittle
		// and Examtest launch with tag "2"; any other module name does nothing.
		if(bean.getModuleName().equals("Chapter") || bean.getModuleName().equals("MenuAdd")|| bean.getModuleName().equals("Homework")){
			// Child type "2" is a paper that opens directly in DoActivity with a
			// TiKuFivethLevelBean; any other type opens ExerciseActivity to show the next menu
			// level.
			if(typeBean.getType().equals("2")){
				PaperID = typeBean.getTypeID();
				PaperName = typeBean.getTypeName();
				paperType = typeBean.getPaperType();
				time_minite = typeBean.getExamCount();
				
				TiKuFivethLevelBean tflb = new TiKuFivethLevelBean();
				// The time is set only when the exam count is neither null nor the literal string
				// "null", so the bean's default time is kept otherwise.
				if(time_minite != null && !time_minite.equals("null")){
					tflb.setTime(time_minite);
				}
				tflb.setName(PaperName);
				tflb.setId(PaperID);
				tflb.setTypeName(bean.getName());
				tflb.setPaperType(paperType);
				tflb.setIsBuy(isBuy);
				
				Intent intent = new Intent(this, DoActivity.class);
				intent.putExtra("tiku_id", questionId);
				intent.putExtra("tag", "1");
				intent.putExtra("bean_five", tflb);
				intent.putExtra("questionName", this.questionName);
				intent.putExtra("MenuManageButtonID", bean.getMenuManageButtonID());
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, ExerciseActivity.class);
				intent.putExtra("tiku_info_tag", map);
				intent.putExtra("tag", "1");
				intent.putExtra("price", questionCharge);
				intent.putExtra("questionName", this.questionName);
				intent.putExtra("classTypeid", typeBean.getClassTypeid());
				intent.putExtra("Name", typeBean.getName());
				intent.putExtra("MenuManageButtonID", bean.getMenuManageButtonID());
				System.out.println("dev还有下级菜单，打开2级菜单" + questionId + ",1," + typeBean.getClassTypeid());
				startActivity(intent);
			}
		}else if(bean.getModuleName().equals("Practicetest") || bean.getModuleName().equals("MenuLittle") || bean.getModuleName().equals("Examtest")){
			if(typeBean.getType().equals("2")){
				PaperID = typeBean.getTypeID();
				PaperName = typeBean.getTypeName();
				paperType = typeBean.getPaperType();
				time_minite = typeBean.getExamCount();
				
				TiKuFivethLevelBean tflb = new TiKuFivethLevelBean();
				if(time_minite != null && !time_minite.equals("null")){
					tflb.setTime(time_minite);
				}
				tflb.setName(PaperName);
				tflb.setId(PaperID);
				tflb.setTypeName(bean.getName());
				tflb.setPaperType(paperType);
				tflb.setIsBuy(isBuy);
			
				Intent intent = new Intent(this, DoActivity.class);
				intent.putExtra("tiku_id", questionId);
				intent.putExtra("tag", "2");
				intent.putExtra("bean_five", tflb);
				intent.putExtra("questionName", this.questionName);
				intent.putExtra("MenuManageButtonID", bean.getMenuManageButtonID());
				startActivity(intent);
			}else{
				// Unlike the tag "1" branch, this launch sends no "Name" and no
				// "MenuManageButtonID" extras.
				Intent intent = new Intent(this, ExerciseActivity.class);
				intent.putExtra("tiku_info_tag", map);
				intent.putExtra("tag", "2");
				intent.putExtra("price", questionCharge);
				intent.putExtra("questionName", this.questionName);
				intent.putExtra("classTypeid", typeBean.getClassTypeid());
				startActivity(intent);
			}
		}
		// Returning false leaves the list's normal child-click handling in place.
		return false;
	}
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			long id) {
		// Returning true consumes every group click, so the groups expanded in the response
		// handler stay open.
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes popMenu, the list bound to the popup adapter; the entry is chosen by
		// its display name, and any other name only closes the popup.
		String menuName = popMenu.get(position).getName();
		if (menuName.equals("错题重做")) {
			openErrorReworkActivity();
		} else if (menuName.equals("我的收藏")) {
			openCollectActivity();
		} else if (menuName.equals("成绩统计")) {
			openStatisticsActivity();
		}
		morePopupwindow.dismiss();
	}
	
	/**
	 * Stays "-1" unless stored feedback exists, in which case it is replaced from the saved user
	 * info before the dialog is shown.
	 */
	private String userID = "-1";
	/**
	 * 答疑有新消息的dialog
	 * */
	private void getFeedBack() {
		List<FeedBackBean> feedbackList = FeedBackTableUtil.getAllFeedBack(this,questionId);
		// Only the first stored feedback for this questionId is shown; any others stay in the
		// table for later visits.
		if(feedbackList!=null && feedbackList.size()>0){
			// 显示答疑
			userID = Preferences.getUserInfo(this).getUserID();
			
			final FeedBackBean feedbackBean = feedbackList.get(0);
			// The dialog field is assigned from this call's return value; both listeners read it
			// only when a button is clicked, by which time it is set.
			dialog = DialogUtil.showFeedBackDialog(this, false, feedbackBean, new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					 // The entry is deleted locally before the server is told it was read, so it
					 // is not shown again even when the read notice cannot be sent.
					 FeedBackTableUtil.deleteOneFeedBack(DoTiKu1Activity.this, feedbackBean);
					//这里要去详细列表
					 CollectBean cbean = new CollectBean();
					 cbean.setQuestionID(feedbackBean.getQuestinPlanID());
					 cbean.setChapterID(feedbackBean.getPaperID());
					 Intent intent = new Intent(DoTiKu1Activity.this, FeedBackDetailActivity.class);
					 intent.putExtra("tag", "3");// answered questions shown again, as 错题重做 and 我的收藏 show theirs
					 intent.putExtra("data_error_question", cbean);
					 startActivity(intent);
					 
					//在这里请求接口，通知接口，这条答疑已读了
						 requestSetTIKUFeedBackReaded(feedbackBean.getId(),userID);
					
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();

					 FeedBackTableUtil.deleteOneFeedBack(DoTiKu1Activity.this, feedbackBean);
					//在这里请求接口，通知接口，这条答疑已读了
					requestSetTIKUFeedBackReaded(feedbackBean.getId(),userID);
					
				}
			});
			
		}
	}
	/**
	 * 通知后台，该条解释消息已经读取了。
	 */
	private void requestSetTIKUFeedBackReaded(String id,String userID) {
		// When offline, the read notice is skipped without any message, although the local entry
		// has already been deleted.
		if(HttpUtil.checkNet(this)){
			String[] pushInfo = PushUtils.getPushInfo(this);
			// The URL is built from the first element of the push info and the feedback id.
			String url = Constants.getSetTIKUFeedBackReadedUrl(pushInfo[0], id);
			String[] key = {""};
			String[] value = {""};
			// The reply goes to a fresh Handler that does not override handleMessage, so the
			// response is ignored.
			NetUtils.getData(new Handler(), url, key, value);
		}
	}
}
