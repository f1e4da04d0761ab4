/*
 * Lets the user pick exercise, recite or exam mode for one paper of a question bank, after showing
 * that paper's sections, totals and per-mode progress. The caller passes a Bundle under "bundle"
 * holding questionID, paperID and MenuManageButtonID. Each mode button returns that same bundle
 * with result code 135, 136 or 137 and finishes. initPaperInfo reads the paper from the local
 * database when the bank is downloaded and otherwise posts an RSA request; both paths end in
 * setPaperInfo, which fills the views.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.util.TKParserJson;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.HashMap;

//题库做题模式选择界面
public class ChooseModeActivity extends BasePermissionActivity {

	private TextView btn_remember, btn_exam, btn_exercise;
	private Activity mContext;
	/**
	 * Taken from the launching intent; every handler reads it without a null check, so a missing
	 * extra throws.
	 */
	private Bundle bundle;
	private TextView tv_titlename;
	private LinearLayout ll_paper_node_info;
	private TextView tv_node_type;
	private TextView tv_chap_time;
	private TextView tv_exam;
	/**
	 * Replaced in initPaperInfo by the dialog returned from show, which the network callbacks
	 * dismiss.
	 */
	private MyProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode_choose);
		mContext = this;

		pd = new MyProgressDialog(mContext);
		pd.setCanceledOnTouchOutside(false);
		
		bundle = getIntent().getBundleExtra("bundle");
		
		TextView titleText = (TextView) findViewById(R.id.top_title);
		titleText.setText("做题模式");
		findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

		View backView = findViewById(R.id.iv_top_left);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mContext.finish();
			}
		});
		
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_chap_time = (TextView) findViewById(R.id.tv_chap_time);
		tv_node_type = (TextView) findViewById(R.id.tv_node_type);
		ll_paper_node_info = (LinearLayout) findViewById(R.id.ll_paper_node_info);
		
		// 继续做题
		btn_exercise = (Button) findViewById(R.id.btn_exercise);
		btn_exercise.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// The analytics event is sent only when SCApplication.JAnalyticsInterfaceinit is
				// set; mode_type "exe", "rem" or "exa" tells the modes apart.
				if(SCApplication.JAnalyticsInterfaceinit) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("mode_type", "exe");
					params.put("tk_id", bundle.getString("questionID"));
					params.put("p_id", bundle.getString("paperID"));
					ToolsUtil.addCountEvent(mContext,"tk_mode", params);
				}
				
				Intent intent = new Intent();
				intent.putExtra("bundle", bundle);
				// The caller tells the mode by the result code: 135 here, 136 for recite and 137
				// for exam.
				mContext.setResult(135, intent);
				mContext.finish();
			}
		});
		// 继续背题
		btn_remember = (Button) findViewById(R.id.btn_remember);
		btn_remember.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				if(SCApplication.JAnalyticsInterfaceinit) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("mode_type", "rem");
					params.put("tk_id", bundle.getString("questionID"));
					params.put("p_id", bundle.getString("paperID"));
					ToolsUtil.addCountEvent(mContext,"tk_mode", params);
				}
				
				Intent intent = new Intent();
				intent.putExtra("bundle", bundle);
				mContext.setResult(136,intent);

				//如果是重考,先设置做题记录
				int record = SharedUtil.getPaperRecord(mContext, bundle
						.getString("questionID"), bundle
						.getString("paperID"), "remember");
				// A negative stored record is clamped to 0 and written back under "remember", so
				// the stored value is never negative afterwards; the exercise button writes no
				// record.
				if (record<0) {
					record = 0;
				}
				SharedUtil.setPaperRecord(mContext, bundle
						.getString("questionID"), bundle
						.getString("paperID"), record, "remember");

				mContext.finish();
			}
		});
		// 继续考试
		btn_exam = (Button) findViewById(R.id.btn_exam);
		btn_exam.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				if(SCApplication.JAnalyticsInterfaceinit) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("mode_type", "exa");
					params.put("tk_id", bundle.getString("questionID"));
					params.put("p_id", bundle.getString("paperID"));
					ToolsUtil.addCountEvent(mContext,"tk_mode", params);
				}
				
				Intent intent = new Intent();
				intent.putExtra("bundle", bundle);
				mContext.setResult(137,intent);

				//如果是重考,先设置做题记录
				int record = SharedUtil.getPaperRecord(mContext, bundle
						.getString("questionID"), bundle
						.getString("paperID"), "exam");
				// Same clamp for the "exam" record, done before finish().
				if (record<0) {
					record = 0;
				}
				SharedUtil.setPaperRecord(mContext, bundle
						.getString("questionID"), bundle
						.getString("paperID"), record, "exam");

				mContext.finish();
			}
		});
		tv_exam = (TextView) findViewById(R.id.tv_exam);

		// Runs last because setPaperInfo writes into the views bound above.
		initPaperInfo();
	}

	private void initPaperInfo() {
		final String paperID = bundle.getString("paperID");
		final String tiKuID = bundle.getString("questionID");
		
		// Downloaded banks are read through DownloadDBHelper and return early; any exception there
		// falls through to the network request.
		if(ToolsUtil.tkIsDownloaded(mContext, tiKuID)) {
			
			try {
				DownloadDBHelper dbHelper = new DownloadDBHelper(mContext, tiKuID);
				PaperBean paper_v2 = dbHelper.getPaper(tiKuID, paperID);
				setPaperInfo(paper_v2);
				return;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Cannot be cancelled by touching outside while the request is pending.
		pd = pd.show(mContext, "正在获取试卷...", true, null);
		pd.setCanceledOnTouchOutside(false);
		
		//加入RSA加密
		RSAResquest.LogUrl("接口", "http://app.quiz-service.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient",
				RequestUtil.getPaperRequest(tiKuID, paperID), "请求在线试卷信息");
		// A parse failure in onResponse and a Volley error are handled alike: close the dialog,
		// show a toast with the paper ID and finish the activity.
		Request request = new RSAResquest(Method.POST,
				"http://app.quiz-service.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient", RequestUtil
				.getPaperRequest(tiKuID, paperID), new Listener<String>() {

			public void onResponse(String response) {
				try {
					response = NetUtil.JSONTokener(response);
					PaperBean paper = TKParserJson.getPaperJson_v2(tiKuID, paperID, response);
					setPaperInfo(paper);
					
					if(pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				} catch(Exception e) {
					e.printStackTrace();
					if(pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					DialogUtil.showToast(mContext, "试卷获取失败，请退出重试\n" + paperID);
					mContext.finish();
				}
			}
		}, new ErrorListener() {

			public void onErrorResponse(VolleyError arg0) {
				if(pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				DialogUtil.showToast(mContext, "试卷获取失败，请退出重试\n" + paperID);
				mContext.finish();
			}
		});
		// The request starts once added to the shared queue; Volley delivers the callbacks on the
		// main thread, where setPaperInfo touches views.
		SCApplication.mQueue.add(request);

	}

	private void setPaperInfo(PaperBean paper) {
		// The whole method is wrapped, so a null paper or a failing view lookup only prints the
		// stack trace and leaves the screen partly filled.
		try {
			String menuButtonId = bundle.getString("MenuManageButtonID");
			String tiKuID = bundle.getString("questionID");
			
			tv_titlename.setText(paper.getPaperName());
			tv_node_type.setText("共分为" + paper.getNodeList().size() + "个部分");

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = DensityUtil.dip2px(mContext, 10);
			int questionCount = 0;
			float totalScore = 0;

			for (int i = 0; i < paper.getNodeList().size(); i++) {
				PaperNodeBean node = paper.getNodeList().get(i);
				View view = LayoutInflater.from(mContext).inflate(R.layout.paper_node_info, null);
				((TextView)view.findViewById(R.id.tv_type)).setText(Html.fromHtml(node.getPaperNodeName()+""));
				((TextView)view.findViewById(R.id.tv_count)).setText(node.getQuestionList().size()+"题");
				float totalPoint = 0;
				for (int j = 0; j < node.getQuestionList().size(); j++) {
					String score = node.getQuestionList().get(j).getQuestionScore();

					try {
						// An empty or zero score counts as 1 point and an unparsable one adds
						// nothing; scores "2", "", "0" and "x" give 2+1+1+0 = 4.
						totalPoint += TextUtils.isEmpty(score) ? 1f : (Float.parseFloat(score)==0 ? 1f: Float.parseFloat(score));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				((TextView)view.findViewById(R.id.tv_point)).setText(""+(int)totalPoint+"分");
				// Each section row gets full width and a 10 dp top margin.
				ll_paper_node_info.addView(view, lp);
				
				// Running totals feed the summary line and the denominators shown on the mode
				// buttons.
				questionCount += node.getQuestionList().size();
				totalScore += totalPoint;
			}
			
			long maxTime = 0;
			try {
				// Keyed by remainTime plus the bank ID and the menu button ID; a missing, empty or
				// unparsable value leaves maxTime at 0.
				String localJson = SharedUtil.getLocalJson(mContext, SharedUtil.remainTime+ tiKuID + "_" + menuButtonId);
				if(!TextUtils.isEmpty(localJson)) {
					maxTime = Long.parseLong(localJson);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// maxTime is treated as seconds and cut to whole minutes, e.g. 5430 shows 90; with no
			// stored time the line shows question count and score instead.
			if (maxTime>0) {
				tv_chap_time.setText("本试卷总分" + (int)totalScore + "分，考试时间"+maxTime/60 + "分钟");
			} else {				
				tv_chap_time.setText("本试卷总共" + questionCount + "题，总分" + (int)totalScore + "分");
			}
			// These parts become visible only once paper data has been filled in.
			findViewById(R.id.v_orig_color).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			
			// Progress is read per mode with key "" for exercise, "exam" and "remember"; negatives
			// show as 0, e.g. 12 done of 50 reads "12/50" after the mode label.
			int practiceRecord = SharedUtil.getPaperDone(this, tiKuID, paper.getPaperID(), "");

			btn_exercise.setText("练习模式  " + (practiceRecord<0?0:practiceRecord) + "/" + questionCount);

			int examRecord = SharedUtil.getPaperDone(this, tiKuID, paper.getPaperID(), "exam");
			btn_exam.setText("考试模式  " + (examRecord<0?0:examRecord) + "/" + questionCount);

			int reciteRecord = SharedUtil.getPaperDone(this, tiKuID, paper.getPaperID(), "remember");
			btn_remember.setText("背题模式  " + (reciteRecord<0?0:reciteRecord) + "/" + questionCount);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
