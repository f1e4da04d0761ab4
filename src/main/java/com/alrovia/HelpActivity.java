/*
 * Shows a full-screen guide overlay whose content depends on the "type" extra ("1", "2" or "3").
 * For each type it sizes two images from fixed pixel sizes times a per-type scale and places them
 * with RelativeLayout rules. Types 2 and 3 also take their top offset from the caller's "position"
 * extra. Tapping the highlighted image moves on to the main screen, the download screen, or a
 * promotion web page whose URL is fetched by a Volley POST. Tapping the background or pressing
 * back runs Exist, which can chain a type 2 overlay into a type 3 overlay once, or otherwise
 * returns RESULT_OK with the type.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class HelpActivity extends BasePermissionActivity{

	private Activity mContext;
	private ImageView iv_help,iv_help_txt;
	private View ll_bg;
	private MyProgressDialog pd;

	/**
	 * Width/height pairs in pixels (index 0 is width, index 1 is height) of the guide images,
	 * multiplied by scale before use. For example, pic12 at 0.86 gives 251*0.86=215.86→215 wide
	 * and 187*0.86=160.82→160 high.
	 */
	private int[] pic12={251,187};
	private int[] pic11={630,360};
	private int[] pic21={600,462};
	private int[] pic22={932,203};
	private int[] pic31={630,360};
	private int[] pic32={930,201};

	/**
	 * Each type branch overwrites this value; an unknown or null type leaves it at 1.0, but then
	 * no image is laid out at all.
	 */
	private float scale=1.0f;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		mContext=this;
		pd=new MyProgressDialog(mContext);
		// Every branch below checks for null first, so a missing type sets no images and only the
		// background tap (Exist) does anything.
		type=getIntent().getStringExtra("type");
		iv_help=(ImageView)findViewById(R.id.iv_help);
		iv_help_txt=(ImageView)findViewById(R.id.iv_help_txt);
		ll_bg=findViewById(R.id.ll_bg);
		// The background is the dismiss area; the guide images have their own click handlers, set
		// per type.
		ll_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exist();
			}
		});
		if(type!=null&&type.equals("1")){
			RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, the value used for rules that take no anchor; this pins
			// the pointer image to the bottom-right corner.
			rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			scale=0.86F;
			rp.height=(int)(pic12[1]*scale);
			rp.width=(int)(pic12[0]*scale);
			iv_help.setLayoutParams(rp);
			iv_help.setImageResource(R.drawable.help012);

			RelativeLayout.LayoutParams rp_txt=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp_txt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			// The text image is stacked above the pointer image, using that image's id as the
			// anchor, and inset 100px from the right edge.
			rp_txt.addRule(RelativeLayout.ABOVE,iv_help.getId());
			rp_txt.setMargins(0, 0, 100, 0);
			rp_txt.height=(int)(pic11[1]*scale);
			rp_txt.width=(int)(pic11[0]*scale);
			iv_help_txt.setLayoutParams(rp_txt);
			iv_help_txt.setImageResource(R.drawable.help011);

			iv_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,MainActivity.class);
					// The static MainActivity.tempTab is set to 4 before the activity starts;
					// finish() then ends this overlay so back does not return to it.
					MainActivity.tempTab=4;
					startActivity(intent);
					finish();
				}
			});
		}
		if(type!=null&&type.equals("2")){
			int position=getIntent().getIntExtra("position",0);
			Logger.i("高度位置",position+"");
			scale=0.74F;
			RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			// position is a caller-supplied pixel offset from the top, moved up by 24; with the
			// default 0 the margin becomes -24.
			rp.setMargins(0, position-24, 0, 0);
			// Width follows the parent, so only the height is scaled: 203*0.74=150.22→150.
			rp.height=(int)(pic22[1]*scale);
			iv_help.setLayoutParams(rp);
			iv_help.setImageResource(R.drawable.help022);

			RelativeLayout.LayoutParams rp_txt=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp_txt.addRule(RelativeLayout.BELOW,iv_help.getId());
			rp_txt.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			rp_txt.height=(int)(pic21[1]*scale);
			rp_txt.width=(int)(pic21[0]*scale);
			iv_help_txt.setLayoutParams(rp_txt);
			iv_help_txt.setImageResource(R.drawable.help021);

			iv_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,DownloadActivity_V2.class);
					intent.putExtra("LEFT_TITLE", "我");
					mContext.startActivity(intent);
					finish();
				}
			});
		}
		if(type!=null&&type.equals("3")){
			int position=getIntent().getIntExtra("position",0);
			Logger.i("高度位置",position+"");
			scale=0.75F;
			RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			// Same scheme as type 2 with a 22px shift; the height is 201*0.75=150.75→150.
			rp.setMargins(0, position-22, 0, 0);
			rp.height=(int)(pic32[1]*scale);
			iv_help.setLayoutParams(rp);
			iv_help.setImageResource(R.drawable.help032);

			RelativeLayout.LayoutParams rp_txt=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp_txt.addRule(RelativeLayout.ALIGN_BOTTOM,iv_help.getId());
			rp_txt.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			// Aligning bottoms and then adding a bottom margin equal to the pointer image's scaled
			// height (150) lifts the text image so that its bottom meets the pointer image's top
			// edge.
			rp_txt.setMargins(0, 0, 0, (int)(pic32[1]*scale));
			rp_txt.height=(int)(pic31[1]*scale);
			rp_txt.width=(int)(pic31[0]*scale);
			iv_help_txt.setLayoutParams(rp_txt);
			iv_help_txt.setImageResource(R.drawable.help031);

			iv_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops here when ToolsUtil.isLogin returns false; the string is the prompt
					// passed to that check.
					if(!ToolsUtil.isLogin(mContext,"您还没有登录，无法查看推广信息,请先登录",0)){
						return;
					}
					// The progress dialog is shown only if it is not already visible, so repeated
					// taps do not stack dialogs.
					if(!pd.isShowing()){
						pd=pd.show(mContext, "正在加载，请稍后...",true, null);
					}
					// The POST carries an empty parameter map and goes through the shared
					// SCApplication.mQueue.
					Map<String, String> maps=new HashMap<String, String>();
					SCApplication.mQueue.add(new PostResquest(maps, Request.Method.POST,URL.GetPageConf,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										// Takes the "mypage" entry from the parsed response; a
										// null result shows the retry toast instead of opening a
										// page.
										String tuiGuangUrl=ParserJson.getTuiGuangOrMingXi(NetUtil.JSONTokener(response),"mypage");
										if(tuiGuangUrl!=null){
											Intent intent1 =new Intent(mContext, BookWebActivity.class);
											String url1="";
											// Tourists get the bare URL; other users get their
											// friend id appended to it.
											if(SharedUtil.getTourist(mContext)){
												url1=tuiGuangUrl;
											}else{
												url1=tuiGuangUrl+SharedUtil.getFriendId(mContext);
											}
											intent1.putExtra("url", url1);
											intent1.putExtra("title", "推广大使");
											intent1.putExtra("LEFT_TITLE", "我");
											mContext.startActivity(intent1);
											finish();
										}else{
											DialogUtil.showToast(mContext, "页面打开失败，请点击重试");
										}

									} catch (Exception e) {
										Logger.i("HelpActivity", "GetPageConf parse failed: "+e);
										DialogUtil.showToast(mContext, "页面打开失败，请点击重试");
									}
									// Runs after both the success and the parse-failure paths; the
									// error listener dismisses the dialog on its own.
									pd.dismiss();
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							PostResquest.showError(mContext);
							pd.dismiss();
						}
					}));
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		Exist();
	}

	/**
	 *退出
	 */
	private void Exist(){

		// Only a type 2 overlay can chain on, and only while the first-earn-money flag is null or
		// empty.
		if(type!=null&&type.equals("2")){
			if(SharedUtil.getFirstEarnMoney(mContext)==null||SharedUtil.getFirstEarnMoney(mContext).equals("")){
				int positionNext=getIntent().getIntExtra("positionNext",0);
				// A positionNext of 0 means the caller supplied no next position, so control falls
				// through to the normal result-and-finish exit.
				if(positionNext!=0){
					Intent intent=new Intent(mContext,HelpActivity.class);
					intent.putExtra("type", "3");
					intent.putExtra("position", positionNext);
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
					finish();
					// The flag is set to "1" after the chained start, so later type 2 exits see a
					// non-empty value and no longer chain.
					SharedUtil.setFirstEarnMoney(mContext,"1");
					return;
				}
			}
		}

		// The caller receives RESULT_OK with the same type it sent, including null.
		Intent intent = new Intent();
		intent.putExtra("type", type);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
