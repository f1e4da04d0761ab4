/*
 * Loads the question-bank categories from a server and shows them as pages of at most 15 entries,
 * each page a three-column grid in a ViewPager with one dot per page. onCreateView requests data
 * only while allList is empty and otherwise rebuilds the pages from the cached list. The flow is
 * requestData → NetUtils.getData → httpHandler → getJsonData → initView → createViews, and every
 * end of that flow cancels the progress dialog. Choosing a category sends a message with what=1
 * and a Bundle holding typeID, typeName and showName to the Handler taken from the host
 * TiKuActivity.
 */
package com.sc.tk.tiku.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.NetUtils;
import com.sc.tk.tiku.activity.TiKuActivity;
import com.sc.tk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页显示题库分类，每页最多15个分类，用ViewPager左右滑动切换
 */
public class TiKuClassesFragment_n extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener{
	
	/**
	 * Page whose dot is enabled; setDots keeps it in step with the ViewPager.
	 */
	private int current;  //当前界面索引  
	private ViewPager mViewPager;   //viewPager  
	private LinearLayout dotLl;
	/**
	 * One dot per page, indexed by page number; each dot's tag holds that number.
	 */
	private ImageView[] dots;//点  
	private MyPaperViewAdapter myPaperViewAdapter;  
	private View mView;
	private Handler mHandler;
	private Context mContext;
	private ArrayList<View> views;
	/**
	 * Number of pages, the category count divided by 15 and rounded up.
	 */
	private int paperNum;//页数
	private ProgressDialog pd;
	boolean test=false;  
	/**
	 * Is a field, so parsed categories outlive view recreation; entries are appended in response
	 * order.
	 */
	private ArrayList<Map<String,String>> allList=new ArrayList<Map<String,String>>();
	
	//handler从TiKuActivity中取得
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be TiKuActivity, and its Handler receives every
		// category choice.
		mHandler = ((TiKuActivity)getActivity()).getmHandler();	
		test=true;
		// Created once here; initView empties it before rebuilding so pages are not doubled when
		// the view is recreated.
		views=new ArrayList<View>();
		mContext=this.getActivity();
	}
	
	/**
	 * 请求分类数据，结果交给httpHandler
	 */
	private void requestData() {
		// Shown before the request; the failure branches in httpHandler and getJsonData and both
		// branches of createViews cancel it.
		pd=new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.show();
		String url="http://tmobile.example/index.php/Admin/Index/typeOne";
		String[] key={""};
		String[] value={""};
		NetUtils.getData(httpHandler, url, key, value);
	}

	/**
	 * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
	 * the fragment.
	 */
	private Handler httpHandler=new Handler(){
		public void handleMessage(Message msg) {
			// Null content means no usable response; the dialog is closed and no pages are built.
			String webContent=NetUtils.getWebContent(msg);
			if(webContent!=null){
				getJsonData(webContent);
			}else{
				pd.cancel();
			}
		};
	};
	
	/**
	 *  将json数据解析出来，存入allList集合
	 * @param webContent
	 */
	private void getJsonData(String webContent){
		try {
			JSONObject jo=new JSONObject(webContent);
			// Only status 1 is parsed; any other status just closes the dialog.
			if(jo.getInt("status")==1){
				JSONArray ja=jo.getJSONArray("data");
				System.out.println(ja.toString());
				for(int i=0;i<ja.length();i++){
					// Each element must be an object with all three keys; a missing key throws
					// JSONException, which the catch below handles.
					JSONObject jo2=(JSONObject) ja.opt(i);
					String typeID=jo2.getString("typeID");
					String showName=jo2.getString("ShowName");
					String typeName=jo2.getString("typeName");
					Map<String,String> map=new HashMap<String, String>();
					map.put("typeID", typeID);
					// The JSON key "ShowName" is stored as "showName", the key both click paths
					// read.
					map.put("showName", showName);
					map.put("typeName", typeName);
					allList.add(map);
				}
				initView(mView);//请求完数据后就要把界面画出来
			}else{
				pd.cancel();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Drops any entries added before the error, so the next onCreateView fetches again
			// instead of showing a partial list.
			allList.clear();
			pd.cancel();
		}
	}

	/**
	 * 将得到的数据进行处理
	 * @param arr 数据列表
	 */
	private void createViews(ArrayList<Map<String,String>> arr) {
		//要判断数据是不是空的
		if(arr!=null&&arr.size()>0){
			//先将数据平均分成段
			int btnSize=arr.size();
			// Ceiling division: 31 entries give 31/15+1 = 3 pages, while 30 give exactly 2.
			paperNum=btnSize%15>0?btnSize/15+1:btnSize/15;
			//初始化dot图片数组
			dots=new ImageView[paperNum];
			for(int i=0;i<paperNum;i++){
				ArrayList<Map<String,String>> paperList=new ArrayList<Map<String,String>>();
				// Pages before the last take exactly 15 entries; with 31 entries, page 2 takes
				// 31-30 = 1 entry, index 30.
				if(i<paperNum-1){
					for(int j=0;j<15;j++){
						paperList.add(arr.get(i*15+j));
					}
				}else{
					for(int j=0;j<btnSize-i*15;j++){
						paperList.add(arr.get(i*15+j));
					}
				}
				 //显示按钮的表格
				LinearLayout linearLayout =new LinearLayout(mContext);  
				// Each page is the screen width and the screen height minus 130 dp.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constants.WIDTH, Constants.HEIGHT-Utils.dip2px(130));  
				linearLayout.setGravity(Gravity.CENTER);  
				linearLayout.setOrientation(LinearLayout.VERTICAL);  
				linearLayout.setLayoutParams(params);  
				// With weight 1, the grid takes the height left over after the direction row.
				LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
				GridView gridView=new GridView(mContext);
				gridView.setLayoutParams(params2);
				gridView.setGravity(Gravity.CENTER);
				gridView.setNumColumns(3);
				linearLayout.addView(gridView);
				//每页显示的数据放到同一个list中显示
				gridView.setAdapter(new UnitAdapter(paperList));
				gridView.setOnItemClickListener(this);
				//显示方向的表格
				LinearLayout directionLl=new LinearLayout(mContext);
				LinearLayout.LayoutParams params3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				directionLl.setLayoutParams(params3);
				directionLl.setPadding(0, 0, 0, 20);
				directionLl.setOrientation(LinearLayout.HORIZONTAL);
				//判断左右指示标的显示问题
				if(i!=0){
					ImageView leftIv=new ImageView(mContext);
					leftIv.setImageResource(R.drawable.arrow_left);
					//文字图片间隔
					TextView TvL=new TextView(mContext);
					TvL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
					TvL.setText("向左滑动查看上一页");
					directionLl.addView(leftIv);
					directionLl.addView(TvL);
				}
				if(i!=paperNum-1){
					//文字图片间隔
					ImageView rightIv=new ImageView(mContext);
					rightIv.setImageResource(R.drawable.arrow_right);
					TextView TvR=new TextView(mContext);
					TvR.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
					TvR.setGravity(Gravity.RIGHT);
					TvR.setText("向右滑动查看下一页");
					directionLl.addView(TvR);
					directionLl.addView(rightIv);
				}
				linearLayout.addView(directionLl);
				//然后照样添加视图
				views.add(linearLayout);  
				//生成相对应有多少个点
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
				ImageView imageView=new ImageView(mContext);  
				imageView.setLayoutParams(lp);  
				imageView.setScaleType(ImageView.ScaleType.CENTER);  
				imageView.setPadding(10, 2, 10, 2);  
				imageView.setImageResource(R.drawable.guide_dot);  
				imageView.setClickable(true);  
				// Dots start disabled; only the dot of the current page is enabled.
				dots[i]=imageView;  
				dots[i].setEnabled(false);   
				dots[i].setOnClickListener(this);  
				dots[i].setTag(i);   
				dotLl.addView(dots[i]);  
			}
			//给viewPager加上适配器
			mViewPager.setAdapter(myPaperViewAdapter);
			mViewPager.setOnPageChangeListener(this);
			//设置当前页面索引为0，current为当前索引 
			current=0;    
			//将第0页索引设置为第0页的图片
			dots[current].setEnabled(true);
			//关闭加载对话框
			pd.cancel();
		}else{
			pd.cancel();
		}
	}
	
	//设置当前页面并进行页面切换。参数position是从0开始 
	private void setViews(int position) {
		if(position>=0&&position<paperNum){//判断范围是不是适合Views
			mViewPager.setCurrentItem(position);
		}
	}
	//设置当前页面的点点点图片资源
	private void setDots(int position) {
		//下面这种情况不做任何反应
		if(position<0||position>paperNum-1||current==position)  
			return;   
		   //设置新页面点
		dots[position].setEnabled(true);  
		//设置旧点
		dots[current].setEnabled(false);   
		current= position;  
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.tiku_classes_new, null);
		// An empty list means nothing has loaded yet; a recreated view reuses the cached
		// categories.
		if(allList.size()==0){
			requestData();
		}
		else{
			initView(mView);
		}
		return mView;
	}

	private void initView(View v) {
		// The title view sits inside the included top bar.
		View topView=v.findViewById(R.id.top_classes_new);
		TextView header=(TextView) topView.findViewById(R.id.header_title);
		header.setText("示例题库");
		
		mViewPager=(ViewPager) v.findViewById(R.id.view_pager_classes_new);
		dotLl=(LinearLayout) v.findViewById(R.id.ll_classes_new);
		myPaperViewAdapter=new MyPaperViewAdapter();
			// Clearing first keeps old pages from staying ahead of the rebuilt ones.
			if(views.size()!=0){
				views.clear();
			}
			createViews(allList);
	}
	
	@Override
	public void onClick(View v) {
	}

	/**
	 * 分页视图的适配器
	 *
	 */
	class MyPaperViewAdapter extends PagerAdapter{
		/**
		 * Only detaches the page; it stays in views for when the page is needed again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(views.get(position),0);
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views == null ? null : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key only when both are the same view object.
			return view==object;
		}
	}
	
	/**
	 * 每页按钮的适配器，点击按钮时通过handler发送所选分类
	 *
	 */
	class UnitAdapter extends BaseAdapter{
		/**
		 * Categories for one page, at most 15.
		 */
		ArrayList<Map<String,String>> mList;
		
		public UnitAdapter(ArrayList<Map<String,String>> list) {
			mList=list;
		}
		
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mList==null?0:position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused; the holder rides on the row's tag.
			HolderView mHolderView;
			if (convertView == null) {
				mHolderView = new HolderView();
				LayoutInflater mInflater = LayoutInflater
						.from(getActivity());
				convertView = mInflater.inflate(R.layout.classes_unit_item,
						null);
				convertView.setTag(mHolderView);
			} else {
				mHolderView = (HolderView) convertView.getTag();
			}
			// Final so the click listener captures the entry for this position.
			final Map<String, String> map = mList.get(position);
			mHolderView.btn=(Button) convertView.findViewById(R.id.classes_unit_btn);
			mHolderView.btn.setText(map.get("typeName"));
			// A new listener is set each time the row is bound, so a reused row sends its current
			// entry.
			mHolderView.btn.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					// Builds the same message as onItemClick, so the receiver gets the same data
					// from both paths.
					Message msg=new Message();
					Bundle bundle=new Bundle();
					bundle.putString("typeID", map.get("typeID"));
					bundle.putString("typeName", map.get("typeName"));
					bundle.putString("showName", map.get("showName"));
					msg.setData(bundle);
					msg.what=1;
					mHandler.sendMessage(msg);
				}
			});
			return convertView;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int arg0) {
		// Page changes drive only the dot indicators.
		setDots(arg0);
	}

	//表格条目点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid's adapter is UnitAdapter, whose getItem returns the category map for that cell.
		Map<String, String> map=(Map<String, String>) parent.getItemAtPosition(position);
		Message msg=new Message();
		Bundle bundle=new Bundle();
		bundle.putString("typeID", map.get("typeID"));
		bundle.putString("typeName", map.get("typeName"));
		bundle.putString("showName", map.get("showName"));
		msg.setData(bundle);
		msg.what=1;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 存按钮的对象
	 *
	 */
	class HolderView{
		/**
		 * Button in a reused row.
		 */
		Button btn;
	}
	 	
}
