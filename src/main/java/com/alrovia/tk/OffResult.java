/*
 * Lists the papers that getDonePaper returns for the questionID in the launching intent, with a
 * score for each, and opens OffResultSecth for a tapped paper. initData works on a worker thread:
 * it loads the list and sets each paper's total point through initPoint, then sends message 1 to
 * handler. The handler runs on the main thread, hides the loading dialog and attaches MyAdapter.
 * creatProgrssDialog must run before initData, which calls pd.show().
 */
package com.alrovia.tk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.OffLineDBHelper;

import java.util.ArrayList;

public class OffResult extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private String questionID;
	private ProgressDialog pd;
	/**
	 * The launching intent's extras; onItemClick adds the chosen paper to this same Bundle and
	 * forwards it, so questionID reaches the next screen.
	 */
	private Bundle bundle;
	
	private BaseAdapter myAdapter;
	private Activity mContext;
	private ListView result_list;
	private OffLineDBHelper helper;
	/**
	 * Assigned on the worker thread in initData; the adapter is only created in handler after
	 * that, and item clicks need the adapter.
	 */
	private ArrayList<PaperBean> pBeanList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_rework);
		
		mContext = this;
		bundle = getIntent().getExtras();
		questionID = bundle.getString("questionID");
		helper = OffLineDBHelper.getInstance(mContext, questionID);
		creatProgrssDialog();
		
		initView();
		initData();
	}
	
	private void initView(){
		View top = findViewById(R.id.error_top);
		TextView title_tv = (TextView)top.findViewById(R.id.header_title);
		title_tv.setText("成绩统计");
		ImageButton back = (ImageButton)top.findViewById(R.id.header_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		
		result_list = (ListView)findViewById(R.id.error_list);
		result_list.setOnItemClickListener(this);
		result_list.setCacheColorHint(0);
	}
	
	private void initData(){
		Thread th = new Thread(){
			public void run() {
				super.run();
				pBeanList = helper.getDonePaper(questionID);
				for(int i=0;i<pBeanList.size();i++){
					initPoint(pBeanList.get(i));
				}
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);				
			};
		};		
		pd.show();
		th.start();
	}
	private void creatProgrssDialog() {
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCancelable(false);
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the ListView; only what == 1 does anything.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pd.dismiss();
				myAdapter = new MyAdapter();
				result_list.setAdapter(myAdapter);
				break;
			default:
				break;
			}
		}
	};	
	/**
	 * Sums point over offLine_card rows for this paper with isRight = 1 and stores the sum as
	 * text: rows worth 2, 3 and 5 give "10", no matching rows give "0". Called on the worker
	 * thread, once per paper.
	 */
	private void initPoint(PaperBean pBean){
		String sql = "select point from offLine_card where questionID=? and paperID=? and isRight=?";
		SQLiteDatabase sld = helper.getWritableDatabase();
		Cursor cursor = sld.rawQuery(sql, new String[]{pBean.getTiKuID(),pBean.getPaperID(),"1"});
		if(cursor != null){
			int point = 0;
			while(cursor.moveToNext()){
				int p = cursor.getInt(cursor.getColumnIndex("point"));
				point+=p;
			}
			cursor.close();
			pBean.setTotalPoint(String.valueOf(point));
		}
	}
	
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return pBeanList==null ? 0 : pBeanList.size();
		}
		@Override
		public Object getItem(int position) {
			return pBeanList==null ? null : pBeanList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row brings its ViewHolder back through the tag, so findViewById runs only
			// for newly inflated rows.
			ViewHolder vh;
			try{
				if(convertView==null){
					vh = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_statistics_item,parent,false);
					vh.titleTv = (TextView)convertView.findViewById(R.id.sta_title);
					vh.conTv = (TextView)convertView.findViewById(R.id.sta_con);
										
					convertView.setTag(vh);
				}else{
					vh = (ViewHolder) convertView.getTag();			
				}			
				
				PaperBean sb = pBeanList.get(position);
				// The title reads "[chapter]  paper"; the second line shows the score, three
				// non-breaking spaces, then the start time in a lighter gray.
				vh.titleTv.setText("["+sb.getChapterName()+"]  "+sb.getPaperName());
				vh.titleTv.setTextColor(Color.parseColor("#333333"));
				vh.conTv.setText(Html.fromHtml("<font color=#333333>分数：" + sb.getTotalPoint() + "分&nbsp;&nbsp;&nbsp;</font><font color=#666666>"+sb.getStartTime()+"</font>"));
			}catch(Exception e){				
			}
			return convertView;
		}
	}
	class ViewHolder{
		TextView titleTv;
		TextView conTv;
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.header_back){
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x2b is 43, the request code used in onItemClick. An OK result from the detail
		// screen is passed up and this screen closes as well.
		if(requestCode == 0x2b){
			if(resultCode == Activity.RESULT_OK){
				try {
					mContext.setResult(Activity.RESULT_OK,data);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The paper and "chaper" = "1" are added to the extras that already carry questionID;
		// request code 43 is what onActivityResult checks for.
		PaperBean bean = pBeanList.get(position);
		bundle.putSerializable("paperBean", bean);
		bundle.putString("chaper", "1");
		Intent in = new Intent(this,OffResultSecth.class);
		in.putExtras(bundle);
		startActivityForResult(in,43);
	}
}
