/*
 * Shows an offline answer card: one heading and one six-column grid per question type, built once,
 * one second after the window first gains focus. Cell lists come from Preferences when the
 * readPreference extra is "true", or else from the allUnits intent extra. Cells are coloured by
 * OffLineCardBean state. A tap returns the question number minus one as the "result" extra with
 * RESULT_OK before finishing.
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
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.MyGridView;
import com.alrovia.tk.util.Preferences;

import java.util.ArrayList;

/**	
* @ClassName: AnswerCardOffLineActivity
* @Description: 离线答题卡,
*/
public class AnswerCardOffLineActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout holderLinear;
	// 题型名称
	private ArrayList<String> typeNames;
	// 题号本
	private ArrayList<ArrayList<OffLineCardBean>> allUnits;
	private MyGridView gridView;

	LayoutInflater inflater;
	ArrayList<UnitAdapter> adapterList = new ArrayList<UnitAdapter>();

	/**
	 * State codes read from OffLineCardBean.getState: answered adds 1 and marked adds 2, so 3
	 * means answered and marked.
	 */
	final String UNANSWER_UNMARK = "0";
	final String ANSWERED_UNMARK = "1";
	final String UNANSWER_MARKED = "2";
	final String ANSWERED_MARKED = "3";

	Handler handler=new Handler();
	// 题号视图只创建一次
	private boolean viewsCreated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anwsercard);
		inflater=LayoutInflater.from(this);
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
	* @Description: 显示题目类型以及其状态
	 */
	private void initData() {

		typeNames = (ArrayList<String>) this.getIntent().getSerializableExtra(
				"typeNames");
		// readPreference must be present, since equals is called on it; any value other than
		// "true" falls back to the intent extra.
		if (	this.getIntent().getStringExtra("readPreference").equals("true")) {
			// Takes the whole per-type cell lists from Preferences instead of the intent.
			allUnits = Preferences.getsetCardBeanList(this);

		} else {
		allUnits = (ArrayList<ArrayList<OffLineCardBean>>) this.getIntent()
				.getSerializableExtra("allUnits");
		}
	}

	private void createViews() {
		try {
		// An exception while building is printed and ends the loop, leaving the types already
		// added on screen.
		for (int i = 0; i < typeNames.size(); i++) {
			String typeName = typeNames.get(i);
			// allUnits.get(i) must exist for each type name; a shorter list throws and is caught
			// below.
			ArrayList<OffLineCardBean> cardBeanList = allUnits.get(i);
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
	} catch (Exception e) {
		e.printStackTrace();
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
	 * @Description: 点击各个选项进入对应题目
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UnitViewHolder uvh = (UnitViewHolder) view.getTag();
		// Here the tag holds the question number as a String, set from getQuestionNum in getView,
		// so it is parsed: "13" gives index 12.
		int index=Integer.valueOf((String) (uvh.unitTv.getTag()))-1;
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

		ArrayList<OffLineCardBean> mlist;

		public UnitAdapter(ArrayList<OffLineCardBean> list) {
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
			// Looked up on each bind so a recycled view's holder still points at its own TextView
			// for onItemClick.
			holder.unitTv = (TextView) convertView.findViewById(R.id.unit);
			OffLineCardBean cb = mlist.get(position);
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
				holder.unitTv.setBackgroundResource(R.drawable.selector_marked);
				holder.unitTv.setTextColor(Color.WHITE);
			}
			// The label counts from 1 within this type; the tag keeps the value of getQuestionNum
			// unchanged.
			holder.unitTv.setText((position + 1) + "");
			holder.unitTv.setTag(cb.getQuestionNum());
			return convertView;
		}

	}

	class UnitViewHolder {
		TextView unitTv;
	}
}
