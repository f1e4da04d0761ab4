/*
 * Builds the score report shown after an exam. It loads the paper's sections and the per-question
 * answer record, merges them into one ordered question list, then draws an answer grid per section
 * with totals, an accuracy ring and the elapsed time. Without the isSubmit extra, onCreate starts
 * two separate loads: the answer record comes from the exam detail endpoint, and the paper comes
 * from the local download database or an RSA request. endNet waits until both lists are set before
 * it posts createViews. With isSubmit, both lists come from Preferences caches, createViews runs
 * once the window gains focus, and it then posts the computed results to the server; on success it
 * clears the local exam state and stores the returned wrong questions offline. holderLinear's tag
 * marks that the report has been built, and holderLinear itself tags the save request so it can be
 * cancelled.
 */
package com.alrovia.tk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.BasePaperListActivity;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.util.StringUtils;
import com.alrovia.tk.util.TKParserJson;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollGridView;
import com.alrovia.view.ObservableScrollView;
import com.alrovia.view.RoundProgressBar;
import com.alrovia.view.ScrollViewListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamReportActivity extends BasePermissionActivity{
	/**
	 * Time spent on the exam in seconds, parsed from the "used" extra. It is multiplied by 1000
	 * for display and sent unchanged as useTime, and stays 0 when the extra is empty.
	 */
	private long used;
	private LinearLayout holderLinear;
	/**
	 * Paper sections, each holding its own question list. It is set by the paper load or the cache
	 * and read in list order by createViews.
	 */
	List<PaperNodeBean> nodeList;
	/**
	 * Answer record. After endNet it is replaced by the questions of all non-empty sections in
	 * section order, and createViews relies on that order when slicing it per section.
	 */
	private List<PaperNodeQuestionBean> questionList;
	private Activity mContext;
	private String tikuID;
	/**
	 * False means the report is built from a stored record fetched by streamId; true means the
	 * exam was just finished and the result still has to be saved. It is reset to false after a
	 * successful save, which changes what the answer and error buttons pass on.
	 */
	private boolean isSubmit;
	private View tv_doError,tv_lookAnswer;
	private MyProgressDialog pd;
	private String paperID;
	private String paperName;
	private View top_title,iv_top_left;
 	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		this.mContext=this;
  		ToolsUtil.setStatusBarInActivity(mContext, Color.BLACK);
  		pd=new MyProgressDialog(mContext);
  		try{
    		setContentView(R.layout.activity_exam_report);
    		// The extra holds seconds as a string. A non-numeric value throws
    		// NumberFormatException, which the outer catch swallows, leaving the rest of onCreate
    		// undone.
    		String u=getIntent().getStringExtra("used");
    		if(!TextUtils.isEmpty(u)){
    			used=Long.parseLong(u);
    		}
    		tikuID=getIntent().getStringExtra("questionID");
    		paperID=getIntent().getStringExtra("paperID");
    		paperName=getIntent().getStringExtra("paperName");
    		top_title=findViewById(R.id.top_title);
    		iv_top_left=findViewById(R.id.iv_top_left);
    		iv_top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.finish();
				}
			});
    		findViewById(R.id.iv_top_left2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.finish();
				}
			});
    		// On API 23 and above, the back button and the title get a top margin equal to the
    		// status bar height, and the white top bar is adjusted by
    		// ToolsUtil.setStatusBarHeight. The listener stays registered, so this is reapplied on
    		// every global layout pass of the back button.
    		iv_top_left.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					try{
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) iv_top_left.getLayoutParams();
							layoutParams.topMargin=ViewUtil.getStatusBarHeight(mContext);
							iv_top_left.setLayoutParams(layoutParams);
							RelativeLayout.LayoutParams layoutParams2=(RelativeLayout.LayoutParams) top_title.getLayoutParams();
							layoutParams2.topMargin=ViewUtil.getStatusBarHeight(mContext);
							top_title.setLayoutParams(layoutParams2);
							ToolsUtil.setStatusBarHeight(mContext, findViewById(R.id.rl_top_white),true);
        				}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
    		});
    		ll_top_white=findViewById(R.id.ll_top_white);
    		ObservableScrollView scrollview=(ObservableScrollView) findViewById(R.id.sv_content);
    		scrollview.setScrollViewListener(new ScrollViewListener() {
    			// Last fade direction started: 1 for fade-in, -1 for fade-out, 0 before any. It
    			// limits fading to one animation per threshold crossing instead of one per scroll
    			// event.
    			private int tempState=0;
				@Override
				public void onScrollChanged(ObservableScrollView scrollView, int x,
						int y, int oldx, int oldy) {
					try{
						int alpha=0;
	    				// Scrolling down at or past 48dp fades the white bar in, and scrolling up
	    				// at or above 48dp fades it out; the alpha checks skip a fade when the bar
	    				// already has the target opacity. Example: at 3x density the threshold is
	    				// 144px, so moving from y=140 to y=150 gives alpha=1.
	    				if(DensityUtil.dip2px(mContext, 48)<=y&&y>oldy&&ll_top_white.getAlpha()!=1){
	    					alpha=1;
	    				}
	    				else if(DensityUtil.dip2px(mContext, 48)>=y&&y<oldy&&ll_top_white.getAlpha()!=0){
	    					alpha=-1;
	    				}
	    				if(tempState!=alpha&&alpha!=0){
	    					tempState=alpha;
	    					ObjectAnimator objectAnimator1=ObjectAnimator.ofFloat(ll_top_white, "alpha", ll_top_white.getAlpha(),0).setDuration(200);
	    					if(alpha==1){
	    						objectAnimator1=ObjectAnimator.ofFloat(ll_top_white, "alpha", ll_top_white.getAlpha(),1).setDuration(200);
	    					}
	    					objectAnimator1.addListener(new AnimatorListenerAdapter() {
	    						@Override
	    						public void onAnimationEnd(Animator animator) {
	    							super.onAnimationEnd(animator);
	    	    					// When the fade ends, the status bar text is set black if the
	    	    					// bar is fully transparent and white otherwise.
	    	    					if(ll_top_white.getAlpha()==0){
	    	    						ToolsUtil.setStatusTxtColor(mContext, Color.BLACK);
	    	    					}else{
	    	    						ToolsUtil.setStatusTxtColor(mContext, Color.WHITE);
	    	    					}
	    	    				}
	    					});
	    					objectAnimator1.start();
	    				}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
    		holderLinear = (LinearLayout) findViewById(R.id.card_holder_linear);
    		tv_doError=findViewById(R.id.tv_doError);
    		tv_doError.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
         				Intent intent = new Intent();
         				// The offline error viewer is chosen only when the question bank is
         				// downloaded and this paper exists in it; otherwise the online viewer
         				// opens.
         				if(ToolsUtil.tkIsDownloaded(mContext, tikuID)&&ToolsUtil.isPaperExsist(mContext,paperID,tikuID)){
         					intent.setClass(mContext, OffErrorsPaperActivity.class);
         				}else{
         					intent.setClass(mContext, OnErrorsPaperActivity.class);
         				}
         				Bundle bundle = new Bundle();
         				bundle.putString("paperID",paperID);
         				bundle.putString("questionID",tikuID);
         				bundle.putString("MenuManageButtonID", "");
         				bundle.putString("questionName", "");
         				bundle.putString("pic","");
         				bundle.putString("questionCount", "");
         				bundle.putString("questionCharge", "");
         				bundle.putString("chapterName", "");
         				intent.putExtra("bundle", bundle);
         				intent.putExtra("isExam", 1);
         				// When isSubmit is false, the merged question list with user answers is
         				// serialized into the examOnlineJson shared slot before the screen opens;
         				// isLocal carries the same flag.
         				if(!isSubmit){//放入在线试题解析内容
         					String json=ParserJson.getExamPaperJson(questionList);
         					SharedUtil.setLocalJson(mContext, SharedUtil.examOnlineJson, json);
         				}
         				intent.putExtra("isLocal", isSubmit);
						mContext.startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
    		});
    		tv_lookAnswer=findViewById(R.id.tv_lookAnswer);
    		tv_lookAnswer.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					try{
     					Intent intent = new Intent();
     					// Same choice of offline or online screen, bundle and extras as the error
     					// button, but it opens the answer viewers.
     					if(ToolsUtil.tkIsDownloaded(mContext, tikuID)&&ToolsUtil.isPaperExsist(mContext,paperID,tikuID)){
     						intent.setClass(mContext, OffAnswerPaperActivity.class);
     					}else{
     						intent.setClass(mContext, OnAnswerPaperActivity.class);
     					}
     					Bundle bundle = new Bundle();
     					bundle.putString("paperID",paperID);
     					bundle.putString("questionID",tikuID);
     					bundle.putString("MenuManageButtonID", "");
     					bundle.putString("questionName", "");
     					bundle.putString("pic","");
     					bundle.putString("questionCount", "");
     					bundle.putString("questionCharge", "");
     					bundle.putString("chapterName", "");
     					intent.putExtra("bundle", bundle);
     					intent.putExtra("isExam", 1);
     					if(!isSubmit){//放入在线试题解析内容
         					String json=ParserJson.getExamPaperJson(questionList);
         					SharedUtil.setLocalJson(mContext, SharedUtil.examOnlineJson, json);
         				}
     					intent.putExtra("isLocal", isSubmit);
						mContext.startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
    		// Read after both click listeners are set. The clicks read the field at click time, so
    		// they see later changes such as the reset after a successful save.
    		isSubmit=getIntent().getBooleanExtra("isSubmit", false);
    		if(!isSubmit){
     			// Blocking progress dialog kept up until both loads meet in endNet. Each failure
     			// path below dismisses it, shows a toast and finishes the activity.
     			pd = pd.show(mContext,  "正在生成考试报告...", true, null);
     			pd.setCanceledOnTouchOutside(false);//点反提示框出外界无法取消
         		Map<String, String> map=new HashMap<String,String>();
        		map.put("method", "Get");
                // streamId identifies the stored answer sheet whose record is fetched.
                map.put("id", getIntent().getStringExtra("streamId"));
                PostResquest.LogURL("", URL.ExamDetail, map, "查询试卷答题记录");
    	        SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST,URL.ExamDetail, new Response.Listener<String>(){
    			      @Override
    			      public void onResponse(String response) {
     			    	  response=NetUtil.JSONTokener(response);
    			    	  // Sets questionList. Whichever of this callback and the paper load
    			    	  // finishes second lets endNet go past its null check.
    			    	  questionList = ParserJson.getExamRecord(response);
    			    	  endNet();
    			      }}, new Response.ErrorListener() {
    			      @Override
    			      public void onErrorResponse(VolleyError arg0) {
    			    	  if(pd!=null&&pd.isShowing())pd.dismiss();
  						  DialogUtil.showToast(mContext, "试卷答卷记录失败，请稍后重试！");
  						  mContext.finish();
    			      } 
    			}));
              	// The paper structure is loaded through the data task manager, separately from the
              	// record request above.
              	TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
      			@Override
      			public void execute() {
      				// The local copy is preferred. If the DownloadDBHelper constructor throws,
      				// dbHelper stays null and execution falls through to the network request.
      				if(ToolsUtil.tkIsDownloaded(mContext, tikuID)&&ToolsUtil.isPaperExsist(mContext,paperID,tikuID)){
      					DownloadDBHelper dbHelper=null;
      	            	try {
      	        			dbHelper=new DownloadDBHelper(mContext, tikuID);
      	        		} catch (Exception e) {
      	        			e.printStackTrace();
      	        		}
      	            	if(dbHelper!=null){
      	            		PaperBean paper=dbHelper.getPaper(tikuID, paperID);
	    		        		nodeList=paper.getNodeList();
	    		        		endNet();
	    		        		return;
      	            	}
      				}
      				RSAResquest.LogUrl("接口", "http://app.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient", RequestUtil.getPaperRequest(tikuID, paperID), "请求在线试卷信息");
      				SCApplication.mQueue.add(new RSAResquest(Request.Method.POST, "http://app.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient",RequestUtil.getPaperRequest(tikuID, paperID), new Response.Listener<String>() {
      			         @Override
      			         public void onResponse(String response) {
      			        	//拿到试题信息，解析
      			        	 try{
      			        		 response=NetUtil.JSONTokener(response);
  	    				     // Parse errors are caught below and handled like a network failure:
  	    				     // the dialog closes, a toast is shown and the activity finishes.
  	    				     PaperBean paper=TKParserJson.getPaperJson_v2(tikuID, paperID, response);
      			        		 nodeList=paper.getNodeList();
      			        		 endNet();
      			        	 }catch(Exception e){
      			        		 e.printStackTrace();
      			        		 if(pd!=null&&pd.isShowing())pd.dismiss();
      			        		 DialogUtil.showToast(mContext, "试卷获取失败，请稍后重试！");
      			        		 mContext.finish();
      			        	 }
      			         }
      			      }, new Response.ErrorListener() {
      	     			@Override
      			        public void onErrorResponse(VolleyError arg0) {
      	    			   if(pd!=null&&pd.isShowing())pd.dismiss();
      	    			   DialogUtil.showToast(mContext, "试卷获取失败，请稍后重试！");
      	    			   mContext.finish();
      			        }
      			 }
      			));
      			}
      			@Override
      			public void onTaskNumChanged(int taskNum) {
      			}
      			});
    		}else{
    			// Cached lists are used as given, without the merge in endNet, so their order must
    			// already match the sections for createViews to slice them correctly.
    			nodeList = Preferences.getNodeListCache(this);
    	        questionList = Preferences.getQuestionListCache(this);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
  	/**
  	 * Merge step called by both loaders; it does nothing until both nodeList and questionList are
  	 * non-null. It copies each record's state, user answer and correctness onto the matching paper
  	 * question, then rebuilds questionList from all section questions in order. Paper questions
  	 * with no record keep their own values, and record entries not found in the paper are dropped.
  	 */
  	private void endNet(){
   		if(nodeList!=null&&questionList!=null){
   			List<PaperNodeQuestionBean> newQuestionList=new ArrayList<>();
   			for(int i=0;i<nodeList.size();i++){
    				PaperNodeBean node=nodeList.get(i);
    				// Null or empty sections are skipped here and in createViews alike, which
    				// keeps the running offsets of both in step.
    				if(node==null||node.getQuestionList()==null||node.getQuestionList().size()<=0)continue;
    				List<PaperNodeQuestionBean> question = node.getQuestionList();
    				if(question==null||question.size()<=0)continue;
     				for(PaperNodeQuestionBean pnq:question){
     					if(pnq==null)continue;
     					setQuestionRecord(pnq, questionList);
     				}
     				newQuestionList.addAll(question);
    			}
      			questionList=newQuestionList;
      	   		// The tag check prevents a second build, and this path builds views only in
      	   		// record-viewing mode. The post runs the build on the UI thread's message queue
      	   		// after the current callback returns.
      	   		if(holderLinear.getTag()==null&&!isSubmit){
	    			holderLinear.post(new Runnable() {
						@Override
						public void run() {
							if(pd!=null&&pd.isShowing())pd.dismiss();
							createViews();
						}
	    			});
    			}
    		}
     	}
	/**
	 * Linear search by questionID. The first match wins, a question with no match is left
	 * untouched, and each paper question costs one pass over the record.
	 */
	private void setQuestionRecord(PaperNodeQuestionBean pnq,List<PaperNodeQuestionBean> questionList){
		for(PaperNodeQuestionBean q:questionList){
			if(q.getQuestionID().equals(pnq.getQuestionID())){
				pnq.setState(q.getState());
				pnq.setUserAnswer(q.getUserAnswer());
				pnq.setIsRight(q.getIsRight());
				break;
			}
		}
	}
        /**
         * In submit mode there is no load to wait for, so the report is built once the window
         * gains focus. The null-tag check stops later focus changes from building it again.
         */
        @Override	   
        public void onWindowFocusChanged(boolean hasFocus) {	   
            super.onWindowFocusChanged(hasFocus);	
            try{
            	if(holderLinear.getTag()==null&&hasFocus&&isSubmit){
      	   			holderLinear.post(new Runnable() {
							@Override
							public void run() {
								createViews();		
							}
		    			});
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
	/**
	 * Walks the sections, adds a title and a grid for each non-empty one, and accumulates the
	 * score counters. It then fills the header and either shows the answer button or starts the
	 * save.
	 */
	private void createViews(){
		try{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			int widthPixels = getResources().getDisplayMetrics().widthPixels;//获得屏幕宽度
			// Number of 55dp cells that fit after 32dp of side space, rounded down. For example,
			// 1080px wide at 3x density gives (1080-96)/165 = 5 columns.
			int columnCount = (widthPixels-DensityUtil.dip2px(this, 32))/DensityUtil.dip2px(this, 55);
				
			int totalCount = 0;//总题数
			double totalScore=0;//总分
			int rightCount=0;//做对数
			int objectCount = 0;//客观题数
			int objectRightCount = 0;//客观题做对数
			int errorCount=0;//做错数
			double score=0;//分数
			for(int i=0;i<nodeList.size();i++){
	    		PaperNodeBean node=nodeList.get(i);
	    		if(node==null)continue;
	    		String paperNodeDesc = node.getPaperNodeDesc();
	    		String paperNodeName = node.getPaperNodeName();
	    		TextView tv_name = new TextView(ExamReportActivity.this);
	    		if(TextUtils.isEmpty(paperNodeDesc)){
	    			tv_name.setText(Html.fromHtml(StringUtils.arabNum2Chinese(node.getListOrder())+"、"+paperNodeName));
	    		}else{
	    			tv_name.setText(Html.fromHtml(StringUtils.arabNum2Chinese(node.getListOrder())+"、"+paperNodeName+"("+paperNodeDesc+")"));
	    		}
	    		tv_name.setPadding(0, DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10));
	    		tv_name.setTextColor(0xff666666);
	    		NoScrollGridView gridView=(NoScrollGridView) inflater.inflate(R.layout.my_grid_view, null);
	    		gridView.setNumColumns(columnCount);//设置到具体列
		    		
	    		if(node.getQuestionList()!=null&&node.getQuestionList().size()>0){
	    			List<PaperNodeQuestionBean> tempList=node.getQuestionList();
	    			int tempCount = tempList.size();
	    			// start and totalCount bound this section's slice of the flat questionList. A
	    			// section with 3 questions after 10 earlier ones takes indexes 10 to 12; the
	    			// grid adapter is also given start.
	    			int start=totalCount;
	    			totalCount+=tempCount;
		    		List<PaperNodeQuestionBean> questions=questionList.subList(start, totalCount);
		    		for(PaperNodeQuestionBean pnq:questions){
		    			double sc=1;
		    			try{
		    				// A missing, zero or unparsable score counts as 1 point. For example,
		    				// "2.5" adds 2.5 to totalScore, while "" or "0" adds 1.
		    				sc=TextUtils.isEmpty(pnq.getQuestionScore())?1:Double.parseDouble(pnq.getQuestionScore());
		    				if(sc==0.0){
		    					sc=1.0;
		    				}
			    		}catch(Exception e){
			    			e.printStackTrace();
			    		}
		    			totalScore+=sc;
		    			String questionBaseTypeCode = pnq.getQuestionBaseTypeCode();
		    			// rightCount and score cover every question marked "1", whatever its type.
		    			// objectCount, objectRightCount and errorCount cover only objective types,
		    			// and errorCount counts objective questions marked "-1".
		    			if(Constants.isObject(questionBaseTypeCode))objectCount++;
		    			String answer=pnq.getIsRight();
		    			if(Constants.isObject(questionBaseTypeCode)&&answer!=null&&"1".equals(answer)){
		    				objectRightCount++;
		    			}
		    			if(answer!=null&&"1".equals(answer)){
		    				rightCount++;
		    				score+=sc;
		    			}
		    			if(Constants.isObject(questionBaseTypeCode)&&answer!=null&&"-1".equals(answer)){
		    				errorCount++;
		    			}
		    		}
		    		UnitAdapter adapter=new UnitAdapter(mContext, questions, start, false,"");
	    			gridView.setAdapter(adapter);
	    			
	    			gridView.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 8));
	    			holderLinear.addView(tv_name);
	    			holderLinear.addView(gridView);
	    		}
	    	}
			View v=new View(this);
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 20)));
			holderLinear.addView(v);
	    	// Marks the report as built; both build triggers check for this tag before calling
	    	// createViews.
	    	holderLinear.setTag(1);
	    	((TextView)findViewById(R.id.tv_total_point)).setText("总分："+totalScore+"分");
	    	((TextView)findViewById(R.id.tv_right_num)).setText("答对："+rightCount+"题");
	    	((TextView)findViewById(R.id.tv_use_time)).setText("耗时："+TimeUtil.stringForTime3(used*1000L));
	    	View view=findViewById(R.id.rl_report_bg);
			view.setVisibility(View.VISIBLE);
			RoundProgressBar accuracy = (RoundProgressBar) findViewById(R.id.rpb_accuracy);
			// A paper with no objective questions uses 1 as the divisor and the ring maximum, so
			// the rate comes out 0 instead of dividing by zero.
			objectCount=objectCount<=0?1:objectCount;
			accuracy.setMax(objectCount);//设置客观题的总数
			// Objective accuracy as a percentage, rounded half-up to two decimals; for example, 7
			// right out of 9 gives 77.777… and becomes 77.78. The same value is sent as rightRate.
			float percentage=new BigDecimal(objectRightCount*100.F/objectCount).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			// Below 60 percent the header and ring turn red; otherwise they turn blue.
			if(percentage<60){
				view.setBackgroundColor(0xffff5959);
				accuracy.setCricleColor(0xffe55050);
			}else{
				view.setBackgroundColor(0xff439bff);
				accuracy.setCricleColor(0xff3889e5);
			}
			accuracy.setProgress(objectRightCount);
 	    	// The error-review button appears only when at least one objective question is marked
 	    	// wrong.
 	    	if(errorCount>0){
        		tv_doError.setVisibility(View.VISIBLE);
        	}
	    	if(isSubmit){//进行提交
	    		// Cancelling the dialog cancels the save request, which is tagged with
	    		// holderLinear.
	    		pd = pd.show(mContext, "正在保存答卷记录...", true, new DialogInterface.OnCancelListener() {
		  			@Override
		  			public void onCancel(DialogInterface dialog) {
		      			SCApplication.mQueue.cancelAll(holderLinear);
		      		}
		  		});
		  		pd.setCanceledOnTouchOutside(false);//点反提示框出外界无法取消
		  		Map<String,String> map = new HashMap<String,String>();
				 map.put("method","Add20190424");
           		 map.put("answerType","1");//考试答卷
           		 String userID=SharedUtil.getFriendId(mContext);
           		 map.put("userId", userID);
				 map.put("questionPlanID",tikuID);
				 map.put("PaperID",paperID);
				 map.put("paperName",paperName);
				 map.put("totalScore",""+totalScore);
				 map.put("score",""+score);
				 map.put("rightCount",""+rightCount);
				 map.put("rightRate",""+percentage);
            	 map.put("useTime",""+used);
            	 map.put("osType","android_"+ToolsUtil.getVersionName(mContext));
	  			 map.put("addTime",""+System.currentTimeMillis());
	  			 
				 // The full merged list, including user answers, is sent in the json field.
				 String json = ParserJson.getExamPaperJson(questionList);
				 map.put("json", json);
				 //md5(Add20190424_+userID+quesPlanID+paperID+加密串)
				 StringBuffer params=new StringBuffer();
				 // The token is the MD5 (via md5To32) of the method name, user id, bank id and
				 // paper id joined by underscores and followed by a fixed suffix.
				 params.append("Add20190424_").append(userID).append("_").append(tikuID).append("_").append(paperID).append("_SIGN_SALT_PLACEHOLDER");
				 String sign=MD5Util.md5To32(params.toString());
				 map.put("token", sign);
				 PostResquest.LogURL("", URL.ExamDetail, map, "保存答卷信息");
				 // score is copied into a final local so the anonymous listener can read it; it is
				 // passed to BasePaperListActivity.setExam.
				 final double finalScore=score;
     			 PostResquest request=new PostResquest(map, Request.Method.POST,URL.ExamDetail, new Response.Listener<String>(){
				 @Override
				 public void onResponse(String response) {
					  if(pd!=null&&pd.isShowing()){
						  pd.dismiss();
					  }
					  response=NetUtil.JSONTokener(response);
					  try{
						  JSONObject obj = new JSONObject(response);
						  // Only a result equal to 1 counts as saved. Any other reply, or a body
						  // that cannot be parsed, shows the retry toast and logs the raw
						  // response.
						  if(obj.has("result")&&obj.getInt("result")==1){
							  findViewById(R.id.ll_lookAnswer).setVisibility(View.VISIBLE);
							  //提交成功后清除考试信息
 							  SharedUtil.removeExamInfo(mContext, tikuID, paperID);
 							  SharedUtil.removeExamPaperRecord(mContext, tikuID, paperID);
 							  SharedUtil.setPaperRecord(mContext,tikuID, paperID,-2,"exam");//设置为已完成考试
 							  //记录做题次数
 							  SharedUtil.setPaperDone(mContext, tikuID, paperID, 0, "exam");
 							 //刷新list列表的按钮状态
 							  BasePaperListActivity.setExam(paperID, finalScore);
 							  //清零做题时长
 							  SharedUtil.setLocalJson(mContext, SharedUtil.usedTime+tikuID+"_"+paperID+"_2", "0");//考试答卷
 							  DialogUtil.showToast(mContext, "答卷记录已保存，可在做题记录中查看");
 							 // After this, the answer and error buttons write the merged list to
 							 // examOnlineJson and pass isLocal as false.
 							 isSubmit=false;
 							 // Wrong questions returned by the server are stored in the offline
 							 // database with status 1, with addTime formatted as yyyy/MM/dd
 							 // HH:mm:ss. obj is reassigned to each array entry inside the loop.
 							 JSONObject errorJo=obj.has("errorList")?obj.getJSONObject("errorList"):null;
	 						 if(errorJo!=null&&errorJo.has("questionList")){//有错题集合是添加还是修改
	 							OffLineDBHelper helper=OffLineDBHelper.getNewInstance(mContext, tikuID, userID);
	 							JSONArray array=errorJo.getJSONArray("questionList");
	 							for(int i=0;i<array.length();i++){
	 								obj=array.getJSONObject(i);
	 								int id=obj.getInt("id");
	 								String questionID=obj.getString("questionID");
	 								long time=obj.getLong("addTime");
	 								int status=1;
	 								helper.addError(userID, tikuID, paperID, paperName, questionID, id+"", status+"", TimeUtil.dateToString(time, "yyyy/MM/dd HH:mm:ss"),true);
	 							}
	 							helper.close();
	 						}
  						  }else{
     	 						  DialogUtil.showToast(mContext, "答卷记录提交失败，请退出后重新交卷！");
     	 						  Logger.e("", response);
     	 					  }
					  }catch(Exception e){
						  e.printStackTrace();
						  DialogUtil.showToast(mContext, "答卷记录提交失败，请退出后重新交卷！");
						  Logger.e("", response);
					  }
				  }}, new Response.ErrorListener() {
				      @Override
				      public void onErrorResponse(VolleyError arg0) {
 	    					if(pd!=null&&pd.isShowing())pd.dismiss();
  	 						DialogUtil.showToast(mContext, "答卷记录提交异常，请退出后重新交卷！");
	    			      }   
					});
     			 // Tagging with holderLinear lets both the dialog's cancel and onDestroy remove
     			 // this request from the shared queue.
     			 request.setTag(holderLinear);
 				 SCApplication.mQueue.add(request);
      		}else{
    			// In record-viewing mode nothing is saved, so the answer button is shown at once.
    			findViewById(R.id.ll_lookAnswer).setVisibility(View.VISIBLE);
    		}
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	/**
	 * Cancels any queued request tagged with holderLinear, which is the save request. The two
	 * loads started in onCreate carry no tag and are not affected.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			SCApplication.mQueue.cancelAll(holderLinear);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * White top bar that the scroll listener fades in and out. It is assigned in onCreate before
	 * the listener is attached.
	 */
	private View ll_top_white;
	
}
