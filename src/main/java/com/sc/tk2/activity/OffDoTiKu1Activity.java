/*
 * Shows an offline question bank's practice menu, read through a DownloadDBHelper opened for the
 * bank id, as an always-expanded list, and opens a practice screen when an entry is tapped.
 * onCreate reads the bank's name, id and purchase flag from the launching intent, builds the
 * views, and loads the menu rows with their papers. Rows with a negative flag are moved into a
 * popup opened from the header's more button. Before each screen starts, the static
 * Constants.offLineChapterItem is set to a code for the chosen module. On launch, the first stored
 * feedback reply for this bank, if any, is shown in a dialog whose buttons delete it locally and
 * report it as read to the server.
 */
package com.sc.tk2.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.activity.SetPageActivity;
import com.sc.tk.bean.OffLineChapterBean;
import com.sc.tk.bean.OffLinePaperBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.db.DownloadDBHelper;
import com.sc.tk.download.activity.OffDoActivity;
import com.sc.tk.download.activity.OffFeedBackDetailActivity;
import com.sc.tk.download.fragment.OffCollect;
import com.sc.tk.download.fragment.OffErrorRedo;
import com.sc.tk.download.fragment.OffResult;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.sc.tk.store.Preferences;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk2.adapter.DoTiKu1ActivityExListViewAdapter;
import com.sc.tk2.adapter.PopupWindownListAdapter;
import com.sc.tk2.baidupush.PushUtils;
import com.sc.tk2.bean.DoTikuQuemMenuBean;
import com.sc.tk2.bean.DoTikuQuemMenuClassTypeBean;
import com.sc.tk2.bean.FeedBackBean;
import com.sc.tk2.dbmanager.FeedBackTableUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @description ：离线模式的做题大类界面
 * 
 */
public class OffDoTiKu1Activity extends BaseActivity implements View.OnClickListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
		AdapterView.OnItemClickListener {
	private ImageButton backBtn;
	private TextView titleTv;
	private ImageButton moreBtn;
	private ExpandableListView exListView;
	private ProgressDialog pd;
	private PopupWindow morePopupwindow;
	private View morePopView;
	private ListView popListView;
	private PopupWindownListAdapter popAdapter;

	/**
	 * Menu rows shown in the expandable list; after requestData it holds only rows with a
	 * non-negative flag, and onChildClick's group positions index into it.
	 */
	List<DoTikuQuemMenuBean> dataList;
	private DownloadDBHelper helper;

	/**
	 * Rows with a negative flag, taken out of dataList; the popup adapter and onItemClick both
	 * index into this same list, so their positions match.
	 */
	private ArrayList<DoTikuQuemMenuBean> popMenu;

	private String questionName;
	private String questionId;
	private String isBuy;
	private String questionCharge;
	
	private Dialog dialog;
	/**
	 * Starts as "-1" and is replaced by the saved user's id only when a feedback dialog is shown.
	 */
	private String userID = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dotiku1xml);
		// Order matters: initView sets the title from questionName, which initData reads, and
		// requestData needs the exListView and pd that initView creates.
		initData();
		initView();
		requestData();
		getFeedBack();
	}

	/**
	 * 初始化变量
	 */
	private void initData() {
		// Expects a "bundle" extra holding the string entries questionName, questionID, isBuy and
		// questionCharge; isBuy is later compared with "0".
		Bundle bundle = getIntent().getBundleExtra("bundle");
		questionName = bundle.getString("questionName");
		questionId = bundle.getString("questionID");
		isBuy = bundle.getString("isBuy");
		questionCharge = bundle.getString("questionCharge");
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(questionName);
		titleTv.setVisibility(View.VISIBLE);

		moreBtn = (ImageButton) findViewById(R.id.header_set);
		moreBtn.setVisibility(View.VISIBLE);
		moreBtn.setOnClickListener(this);

		exListView = (ExpandableListView) findViewById(R.id.exListView);
		// With no group indicator and onGroupClick consuming clicks, the user cannot collapse
		// groups.
		exListView.setGroupIndicator(null);
		exListView.setOnGroupClickListener(this);
		exListView.setOnChildClickListener(this);

		pd = new ProgressDialog(this);
		pd.setMessage("loading...");
		pd.setCanceledOnTouchOutside(false);
	}

	/**
	 * Get the data from the database
	 */
	private void requestData() {
		pd.show();
		try {
			// Opens the local database for this bank; the helper is kept for the later menu
			// lookups by name.
			helper = new DownloadDBHelper(this, questionId);
		} catch (IOException e) {
			helper = null;
			e.printStackTrace();
		}
		// Each row is then passed to queryPaper; onChildClick later reads that row's children
		// through getData().
		dataList = helper.queryOffDo1AcitivityMenu();
		for (int i = 0; i < dataList.size(); i++) {
			helper.queryPaper(dataList.get(i));
		}

		/** 根据flag的正负选出来 ，负的为Popupwindow的子menu，正的为fragment的Menu */
		popMenu = new ArrayList<DoTikuQuemMenuBean>();
		for (int i = 0; i < dataList.size(); i++) {
			// The flag string is parsed as an int, so a non-numeric flag throws
			// NumberFormatException. Example: flags "-1" and "3" put the first row in popMenu and
			// keep the second in the list, and a flag of "0" also stays in the list.
			if (Integer.valueOf(dataList.get(i).getFlag()) < 0) {
				popMenu.add(dataList.get(i));
			}
		}
		// Removing after the scan avoids changing dataList while it is being looped over.
		dataList.removeAll(popMenu);

		DoTiKu1ActivityExListViewAdapter adapter = new DoTiKu1ActivityExListViewAdapter(this, dataList);
		exListView.setAdapter(adapter);
		// Every group is expanded up front because onGroupClick blocks collapsing.
		for (int i = 0; i < dataList.size(); i++) {
			exListView.expandGroup(i);
		}
		// All loading runs synchronously on the calling thread, so the dialog is shown and
		// dismissed within this one call.
		pd.dismiss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_back) {
			onBackPressed();
		} else if (id == R.id.header_set) {
			showMorePopupwindow(moreBtn);
		}
	}

	/**
	 * @description :点击 做题 跳转到OffDoActivity
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		DoTikuQuemMenuBean doTikuQuemMenuBean = dataList.get(groupPosition);
		String ModuleName = doTikuQuemMenuBean.getModuleName();
		// Maps the group's module name to a code: "1" for chapter-like modules and "2" for
		// test-like ones. Any other name leaves the previous static value in place.
		if (ModuleName.equals("Chapter") || ModuleName.equals("MenuAdd") || ModuleName.equals("Homework")) {
			Constants.offLineChapterItem = "1";
		} else if (ModuleName.equals("Practicetest") || ModuleName.equals("MenuLittle")
				|| ModuleName.equals("Examtest")) {
			Constants.offLineChapterItem = "2";
		}
		// The chapter bean is looked up by the row's display name, and its flag is passed along
		// with it.
		OffLineChapterBean cBean = helper.queryMenuByName(doTikuQuemMenuBean.getName());

		Intent intent = new Intent(this, OffDoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("chapterBean", cBean);
		bundle.putString("flag", cBean.getFlag());
		bundle.putString("questionID", questionId);

		// The child at childPosition supplies the paper id and name, and the new paper bean
		// carries only those two values.
		DoTikuQuemMenuClassTypeBean doTikuQuemMenuClassTypeBean = (DoTikuQuemMenuClassTypeBean) doTikuQuemMenuBean.getData().get(childPosition);
		OffLinePaperBean pBean = new OffLinePaperBean();
		pBean.setPaperID(doTikuQuemMenuClassTypeBean.getTypeID());
		pBean.setPaperName(doTikuQuemMenuClassTypeBean.getTypeName());
		bundle.putSerializable("paperBean", pBean);
		intent.putExtras(bundle);
		startActivity(intent);

		// Returning false leaves the click unconsumed by this listener.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Groups stay expanded; clicks on a group header are consumed
		return true;
	}

	/**
	 * @description :展示更多Popupwindow
	 */
	public void showMorePopupwindow(View parent) {
		// The popup, its list and its adapter are built once, on first use. popMenu is bound at
		// that time and reused by later openings.
		if (morePopupwindow == null) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			morePopView = inflater.inflate(R.layout.popupwindow_do_more1, null);
			morePopupwindow = new PopupWindow(morePopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			morePopupwindow.setFocusable(true);
			popListView = (ListView) morePopView.findViewById(R.id.popListView);
			Log.e("menusize", "" + popMenu.size());

			if (popAdapter == null) {
				popAdapter = new PopupWindownListAdapter(this, popMenu);
				popListView.setAdapter(popAdapter);
			}
			popListView.setOnItemClickListener(this);
		}
		// The background drawable is set on every show. showAsDropDown places the popup below the
		// button, shifted 20 pixels to the right.
		morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
		morePopupwindow.showAsDropDown(parent, 20, 0);

	}

	/**
	 * 错题重做
	 */
	private void openErrorReworkActivity() {
		// Only an isBuy of "0" blocks access, and any other value lets the user in. The same gate
		// guards the collection and statistics screens.
		if (isBuy.equals("0")) {
			DialogUtil.showToast(OffDoTiKu1Activity.this, "收费栏目，请购买该题库！");
		} else {
			// Looked up by the fixed display name, which is also the popup menu name tested in
			// onItemClick.
			OffLineChapterBean cBean = helper.queryMenuByName("错题重做");
			/** 做“错题模拟”的界面 */
			Constants.offLineChapterItem = "3";
			Intent intent = new Intent(this, OffErrorRedo.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("chapterBean", cBean);
			bundle.putString("flag", cBean.getFlag());
			bundle.putString("questionID", questionId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 我的收藏
	 */
	private void openCollectActivity() {
		if (isBuy.equals("0")) {
			DialogUtil.showToast(OffDoTiKu1Activity.this, "收费栏目，请购买该题库！");
		} else {
			OffLineChapterBean cBean = helper.queryMenuByName("我的收藏");
			// Code "4" marks the collection screen; error redo uses "3" and statistics uses "5".
			Constants.offLineChapterItem = "4";
			Intent intent = new Intent(this, OffCollect.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("chapterBean", cBean);
			bundle.putString("flag", cBean.getFlag());
			bundle.putString("questionID", questionId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 成绩统计
	 */
	private void openStatisticsActivity() {
		if (isBuy.equals("0")) {
			DialogUtil.showToast(OffDoTiKu1Activity.this, "收费栏目，请购买该题库！");
		} else {
			OffLineChapterBean cBean = helper.queryMenuByName("成绩统计");
			Constants.offLineChapterItem = "5";
			Intent intent = new Intent(this, OffResult.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("chapterBean", cBean);
			bundle.putString("flag", cBean.getFlag());
			bundle.putString("questionID", questionId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 设置
	 */
	private void openSettingActivity() {
		Intent intent = new Intent(this, SetPageActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatches by the row's display name. A name matching none of the three only dismisses
		// the popup, which every branch does afterwards.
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

	private void getFeedBack() {
		// Only the first stored feedback is shown per launch, and the others remain stored.
		final List<FeedBackBean> feedbackList = FeedBackTableUtil.getAllFeedBack(this, questionId);
		if(feedbackList != null && feedbackList.size() > 0) {
			// Fetched only when a dialog will be shown; both dialog callbacks pass this value on.
			userID = Preferences.getUserInfo(this).getUserID();
			final FeedBackBean feedbackBean = feedbackList.get(0);
			dialog = DialogUtil.showFeedBackDialog(this, false, feedbackBean, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// View button: removes the local record before opening the detail screen, so
					// it is not offered again, then reports it as read.
					dialog.dismiss();
					FeedBackTableUtil.deleteOneFeedBack(OffDoTiKu1Activity.this, feedbackBean);
					OffLinePaperBean bean = new OffLinePaperBean();
					// The bank id for the detail screen comes from the feedback record rather than
					// from this screen's questionId.
					bean.setQuestionID(feedbackBean.getQuestinPlanID());
					bean.setPaperID(feedbackBean.getPaperID());
					bean.setChapterName(feedbackBean.getTitle());
					Intent intent = new Intent(OffDoTiKu1Activity.this, OffFeedBackDetailActivity.class);
					Bundle bundle = new Bundle();
					OffLineChapterBean cBean = new OffLineChapterBean();
					cBean.setChapterName(feedbackBean.getTitle());
					/** 做“章节联系”的界面 */
					Constants.offLineChapterItem = "1";
					bundle.putSerializable("chapterBean", cBean);
					bundle.putString("questionID", feedbackBean.getQuestinPlanID());
					bundle.putSerializable("paperBean", bean);
					intent.putExtras(bundle);
					startActivity(intent);
					requestSetTIKUFeedBackReaded(feedbackBean.getId(), userID);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close button: deletes the local record and reports it as read without
					// opening anything.
					dialog.dismiss();
					FeedBackTableUtil.deleteOneFeedBack(OffDoTiKu1Activity.this, feedbackBean);
					requestSetTIKUFeedBackReaded(feedbackBean.getId(), userID);
				}
			});
		}
	}
	/**
	 * 设置反馈回答已读
	 */
	private void requestSetTIKUFeedBackReaded(String questionID, String userID) {
		// With no network nothing is sent, although the callers have already deleted the local
		// record.
		if (HttpUtil.checkNet(this)) {
			String[] pushInfo = PushUtils.getPushInfo(this);
			// The URL is built from the first push-info entry and the id passed in, which the
			// callers supply as the feedback record's id.
			String url = Constants.getSetTIKUFeedBackReadedUrl(pushInfo[0], questionID);
			String[] key = {""};
			String[] value = {""};
			// A new Handler with no message handling is passed in, so the response is ignored.
			NetUtils.getData(new Handler(), url, key, value);
		}
	}
}
