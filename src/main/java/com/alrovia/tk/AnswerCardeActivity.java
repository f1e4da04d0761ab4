/*
 * Shows the answer card used to jump between questions: a heading and a six-column grid per
 * question type, built from the typeNames and allUnits intent extras once, a second after first
 * window focus. Before a cell is drawn, its CardBean is passed to OnLineDBHelper.getStateAndRight,
 * then coloured by state. Tapping a cell returns its question number minus one as "result" with
 * RESULT_OK and finishes.
 */
package com.alrovia.tk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.CardBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.MyGridView;
import com.alrovia.tk.other.OnLineDBHelper;

import java.util.ArrayList;

/**	
* @ClassName: AnswerCardeActivity
* @Description: 做题卡片，切换题目点这里
*/
public class AnswerCardeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout holderLinear;
	// 题型名称
	private ArrayList<String> typeNames;
	// 题号本
	private ArrayList<ArrayList<CardBean>> allUnits;
	private MyGridView gridView;

	LayoutInflater inflater;
	ArrayList<UnitAdapter> adapterList = new ArrayList<UnitAdapter>();

	/**
	 * State codes read from CardBean.getState: answered adds 1 and marked adds 2, so 3 means
	 * answered and marked.
	 */
	final String UNANSWER_UNMARK = "0";
	final String ANSWERED_UNMARK = "1";
	final String UNANSWER_MARKED = "2";
	final String ANSWERED_MARKED = "3";

	/**
	 * Obtained in onCreate before any grid exists, since getView uses it on every bind.
	 */
	private OnLineDBHelper onLineDBHelper;

	Handler handler=new Handler();
	// 题号视图只创建一次
	private boolean viewsCreated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anwsercard);
		inflater=LayoutInflater.from(this);
		onLineDBHelper = OnLineDBHelper.getInstance(this);
		initData();
		initView();

	}

	/**
	 * 当界面初始化完成后
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Guards against building the grids again on later focus changes, which would append a
		// duplicate set.
		if (viewsCreated) {
			return;
		}
		viewsCreated = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				createViews();
			}
		}, 1000);
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("答题卡");
		findViewById(R.id.imgHome).setVisibility(View.INVISIBLE);
		findViewById(R.id.imgBack).setOnClickListener(this);
		holderLinear = (LinearLayout) findViewById(R.id.card_holder_linear);
	}

	/**
	* @Title: initData
	* @Description: 将题目类别以及其状态显示在手机上
	 */
	private void initData() {
		// Both extras must be present; allUnits needs at least as many lists as typeNames, since
		// createViews indexes the two in step.
		typeNames = (ArrayList<String>) this.getIntent().getSerializableExtra(
				"typeNames");
		allUnits = (ArrayList<ArrayList<CardBean>>) this.getIntent()
				.getSerializableExtra("allUnits");
	}

	private void createViews() {
		// Pairs typeNames[i] with allUnits[i]; adapters are kept in adapterList in the same order.
		for (int i = 0; i < typeNames.size(); i++) {
			String typeName = typeNames.get(i);
			ArrayList<CardBean> cardBeanList = allUnits.get(i);
			TextView qTypeTv = new TextView(this);
			qTypeTv.setText(typeName);
			MyGridView myGridView = (MyGridView) inflater.inflate(
					R.layout.my_grid_view, null);
			myGridView.setNumColumns(6);
			UnitAdapter unitAdapter = new UnitAdapter(cardBeanList);
			myGridView.setAdapter(unitAdapter);
			myGridView.setOnItemClickListener(this);
			holderLinear.addView(qTypeTv);
			holderLinear.addView(myGridView);
			adapterList.add(unitAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imgBack:
			finish();
			break;

		default:
			break;
		}
	}
	/**	
	 * @Title: onItemClick
	 * @Description: 点击题号后返回该题的序号，跳转到对应题目
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	*/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UnitViewHolder uvh = (UnitViewHolder) view.getTag();
		// The tag holds the question number set in getView, so a cell labelled 3 whose question
		// number is 13 returns 12, a zero-based index.
		int index = (Integer) uvh.unitTv.getTag() - 1;
		Intent intent = new Intent();
		intent.putExtra("result", index);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**	
	 * @ClassName: UnitAdapter
	 * @Description: 适配器，答题页面的题号以及状态
	 */
	public class UnitAdapter extends BaseAdapter {

		ArrayList<CardBean> mlist;
		/**
		 * 适配器
		 */
		public UnitAdapter(ArrayList<CardBean> list) {
			this.mlist = list;
		}

		public int getCount() {
			return mlist.size();
		}

		public Object getItem(int position) {
			return mlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			UnitViewHolder holder = null;
			if (convertView == null) {
				holder = new UnitViewHolder();
				convertView = inflater.inflate(R.layout.unit, null);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}
			// Looked up on every bind, even for a recycled view, and kept in the holder that
			// onItemClick reads through the view's tag.
			holder.unitTv = (TextView) convertView.findViewById(R.id.unit);
			CardBean cb = mlist.get(position);
			// Called on every bind with the bean, so whatever it sets on cb decides the colour
			// chosen below, not only the state sent in the intent.
			onLineDBHelper.getStateAndRight(cb);
			String status = cb.getState();
			// A state outside 0 to 3 matches no branch, so a recycled cell keeps the background
			// and text colour it had before.
			if (UNANSWER_UNMARK.equals(status)) {
				// 未做未标
				holder.unitTv.setBackgroundResource(R.drawable.unanswered);
				holder.unitTv.setTextColor(Color.parseColor("#333333"));
			} else if (ANSWERED_UNMARK.equals(status)) {
				// 已做未标
				holder.unitTv
						.setBackgroundResource(R.drawable.selector_answer);
				holder.unitTv.setTextColor(Color.WHITE);
			} else if (UNANSWER_MARKED.equals(status)) {
				// 未做已标
				holder.unitTv.setBackgroundResource(R.drawable.unmark);
				holder.unitTv.setTextColor(Color.parseColor("#333333"));
			} else if (ANSWERED_MARKED.equals(status)) {
				// 已做已标
				holder.unitTv.setBackgroundResource(R.drawable.marked);
				holder.unitTv.setTextColor(Color.WHITE);
			}
			// The label counts from 1 within this type, while the tag keeps the question's own
			// number for onItemClick.
			holder.unitTv.setText((position + 1) + "");
			holder.unitTv.setTag(Integer.valueOf(cb.getQuestionNum()));
			return convertView;
		}

	}

	class UnitViewHolder {
		TextView unitTv;
	}
}
