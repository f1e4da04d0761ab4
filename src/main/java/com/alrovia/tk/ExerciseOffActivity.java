/*
 * Browses the chapters and papers of a downloaded question bank stored locally, using
 * DownloadDBHelper instead of network requests. onCreate reads the extras, including the chapter
 * bean, shows the incoming title and calls initData, which loads the chapters under a class type
 * or, when there are none, its papers. Status 1 marks a chapter level, where a tap loads the next
 * level synchronously; status 2 marks a paper level, where a tap opens OffDoActivity. Levels,
 * titles and statuses are pushed onto parallel stacks that the back button or key pops, finishing
 * the activity at the first level.
 */
package com.alrovia.tk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.PopupWindownListBean;
import com.alrovia.tk.bean.OffLineChapterBean;
import com.alrovia.tk.bean.OffLinePaperBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.util.DialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ExerciseOffActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private String classTypeid;
	private String Name;
	public String titleNamechange;
	public TextView titleTv;
	public ImageButton backBtn;
	public Bundle bundle;
	/**
	 * Read from the extras and passed unchanged to OffDoActivity; its flag is also read on each
	 * paper tap, so the extra must be present by then.
	 */
	public OffLineChapterBean chapterBean;
	
	private FourthAdapter adapter;
	
	/**
	 * One entry per initData call, paired with titlelist and statuslist for back navigation.
	 */
	private ArrayList<ArrayList<PopupWindownListBean>> totalLists = new ArrayList<ArrayList<PopupWindownListBean>>();
	/**存储数据的bean集合**/
	private ArrayList<PopupWindownListBean> lists = new ArrayList<PopupWindownListBean>();
	private ArrayList<String> titlelist = new ArrayList<String>();
	
	/**存储数据的状态的集合**/
	private ArrayList<String> statuslist = new ArrayList<String>();
	
	/**获取状态**/
	private int status;
	private String questionName;
	private String tag;
	private String paperAnserNum;
	private String isBuy;
	private String allowVideoNum;
	private HashMap<String, String> infoMap;
	private String typeName;
	private String flag;
	private String tiku_id;
	private String mmbId;
	private boolean isFirst = true;
	/**
	 * Opened again for the bank id on every initData call.
	 */
	private DownloadDBHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tiku_exercise);
		final Intent intent = getIntent();
		tag = intent.getStringExtra("tag");
		questionName = intent.getStringExtra("questionName");
		classTypeid = intent.getStringExtra("classTypeid");
		Name =  intent.getStringExtra("Name");
		isBuy=intent.getStringExtra("isBuy");
		tiku_id=intent.getStringExtra("tikuId");
		bundle = getIntent().getExtras();
		chapterBean = (OffLineChapterBean) bundle.getSerializable("chapterBean");
		initView();
		initData(classTypeid);
	}
	
	
	
	/**初始化头**/
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.tiku_exercise_top).findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setVisibility(View.VISIBLE);
		// The first title is pushed here, before any data loads; later titles are pushed in
		// onItemClick before initData, so each title pairs with the level loaded after it.
		titleTv.setText(Name);
		titlelist.add(Name);
		ListView exListView = (ListView) findViewById(R.id.tiku_exercise_listview);
		adapter = new FourthAdapter();
		exListView.setAdapter(adapter);
		exListView.setOnItemClickListener(this);
		exListView.setCacheColorHint(0);
		
	}
	
	/**从本地题库读取章节，没有章节时读取试卷**/
	private void initData(String classTypeId) {
		try {
			// Construction fails when the local bank for tiku_id cannot be opened; the user is
			// told the download is faulty or deleted and the screen closes.
			helper  = new DownloadDBHelper(this,tiku_id);
		} catch (Exception e) {
			helper = null;
			e.printStackTrace();
			DialogUtil.showToast(ExerciseOffActivity.this, "下载题库有误或已被删除，请删除后重新下载。");
			this.finish();
			return ;
		}
		
		// A null or empty chapter list falls back to papers; the paper result is pushed with
		// status 2 even when it is empty too.
		lists=helper.queryAllChapter(classTypeId);
		if(lists!=null&&lists.size()>0){
			status=1;
			adapter.notifyDataSetChanged();
		}else{
			lists=helper.queryAllPaper(classTypeId);
			status=2;
			adapter.notifyDataSetChanged();
		}
		
		// The list and status are pushed only after the branch has chosen them, so both stacks get
		// the same depth.
		totalLists.add(lists);
		statuslist.add(status+"");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (status == 1) {
			// The tapped chapter's name is pushed first so it becomes the title of the level
			// initData loads next.
			titleTv.setText(lists.get(position).getName());
			titlelist.add(lists.get(position).getName());
			initData(lists.get(position).getClassTypeid());
		} else if (status == 2) {
			// Only the row's typeID and typeName are copied into the new OffLinePaperBean sent as
			// "paperBean".
			PopupWindownListBean doClassTypeBean =  lists.get(position);
			Intent intent = new Intent(this, OffDoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("chapterBean", chapterBean);
			bundle.putString("flag", chapterBean.getFlag());
			bundle.putString("questionID", tiku_id);
			OffLinePaperBean pBean=new OffLinePaperBean();
			pBean.setPaperID(doClassTypeBean.getTypeID());
			pBean.setPaperName(doClassTypeBean.getTypeName());
			bundle.putSerializable("paperBean", pBean);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			// With two or more levels, the top level is dropped and the previous list, title and
			// status restored; with one level the activity finishes.
			if (totalLists.size() > 1) {
				totalLists.remove(totalLists.size()-1);
				lists = totalLists.get(totalLists.size()-1);
				adapter.notifyDataSetChanged();
				String s = titlelist.remove(titlelist.size()-1);
				String str = titlelist.get(titlelist.size()-1);
				titleTv.setText(str);
				statuslist.remove(statuslist.size()-1);
				status = Integer.parseInt(statuslist.get(statuslist.size()-1));
			} else {
				finish();
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reuses the header button's level-popping logic, and returning true stops
		// the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backBtn.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**列表Adapter**/
	class FourthAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// The adapter reads the current lists field, so a reassignment followed by notify
			// switches the shown level.
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView mHolderView;
			// Rows are inflated once and their child views cached in a HolderView tag for reuse.
			if (convertView == null) {
				mHolderView = new HolderView();
				convertView = LayoutInflater.from(ExerciseOffActivity.this).inflate(R.layout.tiku_fourth_level_page_item, null);
				mHolderView.adapterTv = (TextView) convertView.findViewById(R.id.fourth_tv);
				mHolderView.goneTv = (TextView) convertView.findViewById(R.id.fourth_count_tv);
				mHolderView.imgRightDir = (ImageView) convertView.findViewById(R.id.imgRightDir);
				mHolderView.indicator = (ImageView)convertView.findViewById(R.id.img_indicator);
				convertView.setTag(mHolderView);
			} else {
				mHolderView = (HolderView) convertView.getTag();
			}
			if (status == 1) {
				mHolderView.goneTv.setVisibility(View.GONE);
				mHolderView.imgRightDir.setVisibility(View.VISIBLE);
				mHolderView.adapterTv.setText(lists.get(position).getName());
				mHolderView.adapterTv.setTextColor(Color.BLACK);
				mHolderView.indicator.setBackgroundResource(R.drawable.indicator_second);
				mHolderView.adapterTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize));
			} else if (status == 2) {
				mHolderView.goneTv.setVisibility(View.GONE);
				mHolderView.imgRightDir.setVisibility(View.GONE);
				// Paper rows show getTypeName, while chapter rows show getName.
				mHolderView.adapterTv.setText(lists.get(position).getTypeName());
				mHolderView.adapterTv.setTextColor(Color.parseColor("#576b95"));
				mHolderView.indicator.setBackgroundResource(R.drawable.item_indicator);
				mHolderView.adapterTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize));
			}
			return convertView;
		}

	}
	/**
	 * Holds a row's child views between getView calls.
	 */
	class HolderView {
		public TextView adapterTv;
		public TextView goneTv;
		public ImageView imgRightDir;
		public ImageView indicator;
	}
}
