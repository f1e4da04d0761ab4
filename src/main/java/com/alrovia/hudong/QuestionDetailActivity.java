/*
 * Loads one question for the paperID and questionID passed in the intent and shows the parsed
 * questions in a list. The IDs are posted to the question endpoint on the shared request queue,
 * and a progress dialog stays up until success or error. The reply becomes QuestionBean objects
 * that QuestionAdapter renders as HTML. For select-type questions, a nested list is fed by
 * AnswerAdapter, and its height is set by hand from measured row heights. Images inside the HTML
 * are downloaded asynchronously through ImageGetters that share ImageMap, and the affected text is
 * re-rendered when a download arrives.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.QuestionBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuestionDetailActivity extends BasePermissionActivity implements View.OnClickListener{
	private Activity mContext;
	private ListView lv_questionlist;
	/**
	 * Placeholder decoded once in onCreate. It is stored in ImageMap to mark a download as
	 * pending, and the getters compare against it by reference to decide whether to use the fixed
	 * 64x64 bounds.
	 */
	private Bitmap imagebip;
	/**
	 * Filled in onCreate. The getters use widthPixels minus 40 as the maximum drawn image width.
	 */
	private DisplayMetrics dm;//屏幕
	private MyProgressDialog pd;
	private View topView;
	private TextView topTitle;
	private ImageView topLeft;
	private ArrayList<QuestionBean> questionBeanList;
	// 按图片地址缓存已加载的图片
    private Map<String, Bitmap> ImageMap =new HashMap<String, Bitmap>();
	/**
	 * Reassigned on every row bind. A download callback re-renders with whatever getter the field
	 * holds at that moment, and ImageMap is shared by all three getters.
	 */
	private Html.ImageGetter mImageGetter; 
	private Html.ImageGetter mImageGetter2; 
	
	@Override
	protected void onDestroy() {
		// The map is nulled here, so every download callback checks ImageMap for null before
		// writing to it. Any exception from clearing it is swallowed so that super.onDestroy
		// always runs.
		try {
			ImageMap.clear();
			ImageMap=null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_detail);
		this.mContext = this;
		// Only a seed instance; initViews replaces pd with the dialog returned by show.
		pd=new MyProgressDialog(mContext);
		imagebip = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.empty_photo);
		dm = new DisplayMetrics();
        this.mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		topView = findViewById(R.id.top_view);
		topTitle = (TextView)topView.findViewById(R.id.top_title);
		topTitle.setText("查看试题");
		topView.setOnClickListener(this);
		ToolsUtil.exDo(QuestionDetailActivity.this, topView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
	}
	private void initViews() {
		lv_questionlist = (ListView)findViewById(R.id.lv_questionlist);
		String paperID=getIntent().getStringExtra("paperID");
		String questionID=getIntent().getStringExtra("questionID");
		// Nothing is requested when either ID is null or empty, so the list stays without an
		// adapter.
		if(paperID!=null&&questionID!=null&& !questionID.equals("") && !paperID.equals("")){
			// Only shows the dialog if it is not already visible, so repeated calls do not stack
			// dialogs.
			if(pd!=null&&!pd.isShowing()){
				pd=pd.show(mContext,"正在加载试题...", true, null);
				pd.setCanceledOnTouchOutside(true);
			}
			Map<String, String> params = new HashMap<String, String>();
			// The URL with query parameters is only logged. The request itself sends both IDs as
			// POST parameters.
			Logger.d("", URL.GetQuestion+"&paperID="+paperID+"&questionID="+questionID);
			params.put("paperID", paperID);
			params.put("questionID",questionID);
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.GetQuestion, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							// The raw reply goes through NetUtil.JSONTokener before
							// ParserJson.GetQuestion builds the beans from it.
							String str = NetUtil.JSONTokener(result);
							questionBeanList=ParserJson.GetQuestion(str);
							// A null or empty parse result leaves the list without an adapter, but
							// the dialog is still dismissed below.
							if(questionBeanList!=null&&questionBeanList.size()>0){
								QuestionAdapter questionAdapter=new QuestionAdapter(mContext, questionBeanList);
								lv_questionlist.setAdapter(questionAdapter);
							}
							if(pd!=null&&pd.isShowing()){
								pd.dismiss();
							}
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network error, a message is shown through PostResquest and the
							// dialog is dismissed, so it never stays open.
							PostResquest.showError(mContext);
							if(pd!=null&&pd.isShowing()){
								pd.dismiss();
							}
						}
					}));	
		}
	}
	//按钮的点击事件
	@Override
	public void onClick(View v) {
		if(v == topLeft) {
			finish();
		}
	}
	//重设lsitview的高度
	private void setAnswerListHeight(ListView listView, AnswerAdapter answerAdapter) {
        // Used right after an AnswerAdapter is attached. Calling getView for every row also
        // records each row's height in that adapter's map, which the map-based overload relies on
        // later.
        int totalHeight = 0;
        if(answerAdapter != null){
	        for (int i = 0; i < answerAdapter.getCount(); i++) {
	            View listItem = answerAdapter.getView(i, null, listView);
	            if(listItem != null){
		            // The width spec is the screen width minus 20dp in EXACTLY mode. A height spec
		            // of 0 is UNSPECIFIED, so each row reports its full wrapped height.
		            listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels-DensityUtil.dip2px(mContext,20),
		            		View.MeasureSpec.EXACTLY), 0);
		            totalHeight += listItem.getMeasuredHeight();
	            }
	        }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        Logger.d("重设list高度", "重设list高度"+totalHeight);
    }
	//重设lsitview的高度
	private void setAnswerListHeight(ListView listView, Map<String, Integer> map) {
        int totalHeight = 0;
        // Sums the heights that AnswerAdapter.getView recorded per position. The keys are position
        // strings, so a re-bound row overwrites its entry and counts only once.
        for(Map.Entry<String, Integer> pm : map.entrySet()){
        	totalHeight+=pm.getValue();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        Logger.d("重设list高度", "重设list高度"+totalHeight);
    }
	//试题列表适配类
	public class QuestionAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<QuestionBean> mlist;
		/**
		 * The two background colours are resolved once here; white is used for normal questions
		 * and yellow for those with feedback.
		 */
		private int white;
		private int yellow;
		//构造函数
		public QuestionAdapter(Context context,ArrayList<QuestionBean> mlist){
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist=mlist;
			white=context.getResources().getColor(R.color.white);
			yellow=context.getResources().getColor(R.color.question_reply);
		}
		@Override
		public int getCount() {
			if(mlist!=null){
				return mlist.size();
			}
			return 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// The usual holder pattern: views are looked up once per inflated row, then reused
			// through the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.question_info, null);
				holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
				holder.lv_answer_list=(ListView)convertView.findViewById(R.id.lv_answer_list);
				holder.ll_answer=(LinearLayout)convertView.findViewById(R.id.ll_answer);
				holder.ll_rootView=(LinearLayout)convertView.findViewById(R.id.ll_rootView);
				holder.tv_answer=(TextView)convertView.findViewById(R.id.tv_answer);
				holder.tv_analysis=(TextView)convertView.findViewById(R.id.tv_analysis);
				holder.tv_analysis_top=(TextView)convertView.findViewById(R.id.tv_analysis_top);
				holder.tv_question_reply=(TextView)convertView.findViewById(R.id.tv_question_reply);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			QuestionBean qb=mlist.get(position);
			if(qb!=null){
					//试题解析
					if(qb.getQuestionAnalysis()!=null&&!qb.getQuestionAnalysis().equals("")&&!qb.getQuestionAnalysis().equals("没有试题解析")){
						// The analysis block is shown only when the text is non-null, non-empty
						// and not the literal "no analysis" placeholder checked above. Otherwise
						// both analysis views are hidden.
						holder.tv_analysis.setVisibility(View.VISIBLE);
						holder.tv_analysis_top.setVisibility(View.VISIBLE);
						final String html2 =qb.getQuestionAnalysis();
						// Created anew for each bind so the download callback captures this row's
						// html2 and holder.
						mImageGetter2 = new Html.ImageGetter() { 
	                        @Override 
	                        public Drawable getDrawable(final String source) { 
	                        	final Bitmap bitmap=ImageMap.get(source);
	                        	if(bitmap==null){
	                        		// Storing the placeholder before queuing marks the URL as
	                        		// pending, so later renders of the same source do not queue a
	                        		// second download. On error nothing replaces it, so that URL
	                        		// is not fetched again while the activity lives.
	                        		ImageMap.put(source, imagebip);
	                        		SCApplication.mQueue.add(new ImageRequest(source, 
	                					new Response.Listener<Bitmap>() {
	                						@Override
	                						public void onResponse(Bitmap response) {
	                							if(response!=null&&ImageMap!=null){
	                								ImageMap.put(source, response);
	                								// The tag holds the HTML the view currently shows. A
	                								// late download re-renders only if the recycled view
	                								// still shows the same text, so it cannot overwrite
	                								// another question.
	                								if(html2.equals(holder.tv_analysis.getTag()))
	                									holder.tv_analysis.setText(Html.fromHtml(html2, mImageGetter2, null));
	                							}
	                						}
	                					}, 0, 0, Bitmap.Config.RGB_565,
	                					new Response.ErrorListener() {
	                						@Override
	                						public void onErrorResponse(VolleyError error) {
	                						}
	                					}));
	                        		 Drawable imgDrawable = new BitmapDrawable(imagebip); 
	                        		 imgDrawable.setBounds(0, 0, 64, 64); 
	                                 return imgDrawable; 
	                        	}
	                             BitmapDrawable imgDrawable = new BitmapDrawable(bitmap); 
	                             if(bitmap == imagebip)
	                             	imgDrawable.setBounds(0, 0, 64, 64);
	                             else {
	                            	 imgDrawable.setTargetDensity(QuestionDetailActivity.this.getResources().getDisplayMetrics()); 
	                            	 // Real images are drawn at twice their intrinsic size and
	                            	 // then capped at screen width minus 40, keeping the aspect
	                            	 // ratio. For example, a 1080px screen and a 600x300 intrinsic
	                            	 // size give 1200x600; that exceeds 1040, so the height
	                            	 // becomes 600*1040/1200 = 520 and the width 1040.
	                            	 int width=imgDrawable.getIntrinsicWidth()*2,height=imgDrawable.getIntrinsicHeight()*2; 
	                            	 if(width>dm.widthPixels-40){
	                            		 height=height*(dm.widthPixels-40)/width;
	                            		 width=dm.widthPixels-40;
	                            	 }
	                            	 imgDrawable.setBounds(0, 0, width,height);
									}
	                             return imgDrawable; 
	                             } 
							};
						// The tag must be set before setText so that callbacks fired by this
						// render can match it.
						holder.tv_analysis.setTag(html2);
						holder.tv_analysis.setText(Html.fromHtml(html2, mImageGetter2, null));
					}
					else{
						holder.tv_analysis_top.setVisibility(View.GONE);
						holder.tv_analysis.setVisibility(View.GONE);
					}
					//题目内容
					final String html =(position==0?"":position+".")+qb.getQuestionContent();
					// The text is prefixed with the position plus a dot, except at position 0. So
					// position 3 shows "3." before the content, and the first item has no number.
					mImageGetter = new Html.ImageGetter() { 
                        @Override 
                        public Drawable getDrawable(final String source) { 
                        	final Bitmap bitmap=ImageMap.get(source);
                        	if(bitmap==null){
                        		ImageMap.put(source, imagebip);
                        		SCApplication.mQueue.add(new ImageRequest(source, 
                					new Response.Listener<Bitmap>() {
                						@Override
                						public void onResponse(Bitmap response) {
                							if(response!=null&&ImageMap!=null){
                								ImageMap.put(source, response);
                								if(html.equals(holder.tv_content.getTag()))
                									holder.tv_content.setText(Html.fromHtml(html, mImageGetter, null));
                							}
                						}
                					}, 0, 0, Bitmap.Config.RGB_565,
                					new Response.ErrorListener() {
                						@Override
                						public void onErrorResponse(VolleyError error) {
                						}
                					}));
                        		 Drawable imgDrawable = new BitmapDrawable(imagebip); 
                        		 imgDrawable.setBounds(0, 0, 64, 64); 
                                 return imgDrawable; 
                        	}
                             BitmapDrawable imgDrawable = new BitmapDrawable(bitmap); 
                             if(bitmap == imagebip)
                             	imgDrawable.setBounds(0, 0, 64, 64);
                             else {
                            	 imgDrawable.setTargetDensity(QuestionDetailActivity.this.getResources().getDisplayMetrics()); 
                            	 int width=imgDrawable.getIntrinsicWidth()*2,height=imgDrawable.getIntrinsicHeight()*2; 
                            	 if(width>dm.widthPixels-40){
                            		 height=height*(dm.widthPixels-40)/width;
                            		 width=dm.widthPixels-40;
                            	 }
                            	 imgDrawable.setBounds(0, 0, width,height);
								}
                             return imgDrawable; 
                             } 
						};
					// As with the analysis, the tag lets a late image callback confirm that this
					// view still shows the same question.
					holder.tv_content.setTag(html);
					holder.tv_content.setText(Html.fromHtml(html, mImageGetter, null));
					//标准答案
					if(qb.getStandardAnswer()!=null&&!qb.getStandardAnswer().equals("")){
						// The standard answer is rendered as HTML without an image getter, and the
						// whole block is hidden when the answer is null or empty.
						holder.ll_answer.setVisibility(View.VISIBLE);
						holder.tv_answer.setText(Html.fromHtml(qb.getStandardAnswer()));
					}
					else 
						holder.ll_answer.setVisibility(View.GONE);
					//选项答案
					if(qb.isHasSelectAnswer()){
						holder.lv_answer_list.setVisibility(View.VISIBLE);
						// A fresh map per bind, filled by AnswerAdapter.getView with row heights
						// and read by the map-based height overload after image loads.
						Map<String, Integer> map1=new HashMap<String, Integer>();

						AnswerAdapter answerAdapter=new AnswerAdapter(QuestionDetailActivity.this.mContext, qb.getSelectAnswer(), map1,holder.lv_answer_list);
						holder.lv_answer_list.setAdapter(answerAdapter);
						// Sets the nested list's height right away from the measured rows. This
						// also populates map1 as a side effect.
						setAnswerListHeight(holder.lv_answer_list,answerAdapter);	
					}else holder.lv_answer_list.setVisibility(View.GONE);
					//反馈标记
					if(qb.isIsFeedback()){
						// Questions flagged as feedback get the yellow background and the reply
						// label; all others are reset to white, because rows are recycled.
						holder.ll_rootView.setBackgroundColor(yellow);
						holder.tv_question_reply.setVisibility(View.VISIBLE);
					}else{
						holder.ll_rootView.setBackgroundColor(white);
						holder.tv_question_reply.setVisibility(View.GONE);
					}
			}
			return convertView;
		}
		public class ViewHolder{
			private TextView tv_content;
			private ListView lv_answer_list;
			private LinearLayout ll_answer,ll_rootView;
			private TextView tv_answer,tv_analysis,tv_analysis_top,tv_question_reply;
		}	
	}
	//答案适配类
	public class AnswerAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<String[]> mlist;
		private Map<String, Integer> map;
		private ListView listView;
		private Html.ImageGetter mImageGetter3;
		//构造函数
		public AnswerAdapter(Context context,ArrayList<String[]> mlist,Map<String, Integer> map,ListView listView){
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist=mlist;
			this.map=map;
			this.listView=listView;
		}
		@Override
		public int getCount() {
			if(mlist!=null){
				return mlist.size();
			}
			return 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.answer_info, null);
				holder.tv_answer=(TextView)convertView.findViewById(R.id.tv_answer);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String[] qb=mlist.get(position);
			if(qb!=null){	
				// Each entry is rendered as its first element, a dot, its second element and two
				// spaces. For example, {"A","x"} becomes "A.x  ".
				final String html =qb[0]+"."+qb[1]+"  ";
				// Created once per answer adapter and reused by its rows afterwards.
				if(mImageGetter3==null) {
					// Unlike the question getters, this one captures no row, so a single instance
					// can serve every row of this adapter.
					mImageGetter3 = new Html.ImageGetter() { 
						@Override 
						public Drawable getDrawable(final String source) { 
							final Bitmap bitmap=ImageMap.get(source);
							if(bitmap==null){
								// Same pending-marker scheme as the question getters: the first
								// request for a source stores the placeholder and queues the
								// download.
								ImageMap.put(source, imagebip);
								SCApplication.mQueue.add(new ImageRequest(source, 
										new Response.Listener<Bitmap>() {
											@Override
											public void onResponse(Bitmap response) {
												if(response!=null&&ImageMap!=null){
													// There is no per-row tag here. The whole nested
													// list is refreshed so that every row is re-rendered
													// with the cached bitmap.
													ImageMap.put(source, response);
													//重新刷新listview
													QuestionDetailActivity.AnswerAdapter.this.notifyDataSetChanged();
													//刷新父类listview高度
													QuestionDetailActivity.AnswerAdapter.this.listView.post(new Runnable() {
														@Override
														public void run() {
															// Posted rather than called directly, so the total
															// is recomputed from map on a later main-thread
															// pass, after the refresh has had a chance to
															// re-bind rows.
															setAnswerListHeight(QuestionDetailActivity.AnswerAdapter.this.listView,QuestionDetailActivity.AnswerAdapter.this.map);	
														}
													});
												}
											}
										}, 0, 0, Bitmap.Config.RGB_565,
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
											}
										}));
								Drawable imgDrawable = new BitmapDrawable(imagebip); 
								imgDrawable.setBounds(0, 0, 64, 64); 
								return imgDrawable; 
							}
							BitmapDrawable imgDrawable = new BitmapDrawable(bitmap); 
							if(bitmap == imagebip)
							imgDrawable.setBounds(0, 0, 64, 64);
							else {
							imgDrawable.setTargetDensity(QuestionDetailActivity.this.getResources().getDisplayMetrics()); 
							int width=imgDrawable.getIntrinsicWidth()*2,height=imgDrawable.getIntrinsicHeight()*2; 
							if(width>dm.widthPixels-40){
							 height=height*(dm.widthPixels-40)/width;
							 width=dm.widthPixels-40;
							}
							imgDrawable.setBounds(0, 0, width,height); 
							} 
							return imgDrawable; 
						} 
					};
				}
				holder.tv_answer.setText(Html.fromHtml(html, mImageGetter3, null));
			}
			// Measures the row at the full screen width with an unspecified height and records the
			// result under the position string. Note that this width differs from the width minus
			// 20dp used by the adapter-based overload.
			convertView.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);
			map.put(String.valueOf(position), convertView.getMeasuredHeight());
			return convertView;
		}
		public class ViewHolder{
			private TextView tv_answer;
		}	
	}
}
