/*
 * Shows a bottom sheet of upload options and opens the matching editor or camera screen,
 * forwarding the articleType and tempClass extras to it. Which options are visible depends on
 * articleType. Editors are started with request code 44 and the camera with 46. A successful
 * camera result is passed on to the editor as another request-44 launch. Tapping the dimmed root,
 * pressing back or returning from an editor all end in Exist, which clears the tint and then
 * finishes with a slide animation.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

public class BottomAddTalkActivity extends BasePermissionActivity {
	private RelativeLayout root_View;
	private Activity mContext;
	/**
	 * articleType falls back to "0" when the extra is absent, while tempClass may stay null; both
	 * are passed unchanged to every screen this sheet launches.
	 */
	private String articleType,tempClass;
	private View tv_up_text,tv_up_url,tv_up_camera_take,tv_up_audio,tv_up_article;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_addtalk);
		mContext = this;
		tempClass = getIntent().getStringExtra("tempClass");
		articleType=getIntent().getStringExtra("articleType");
		if(articleType==null)
		articleType="0";
		root_View = (RelativeLayout) this.findViewById(R.id.root_View);
		// The half-transparent tint is applied half a second after creation, and Exist resets it
		// to transparent before finishing.
		root_View.postDelayed(new Runnable() {
			public void run() {
				root_View.setBackgroundColor(mContext.getResources().getColor(R.color.half_transparent));
			}
		}, 500);
		root_View.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap on the root area outside the options becomes a synthetic back key, sent
				// from a task on the data task manager; that key reaches onBackPressed, so this
				// path also ends in Exist.
				TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
					@Override
					public void onTaskNumChanged(int taskNum) {}
					@Override
					public void execute() {
						try {
							// 模拟按下返回键
							Instrumentation inst = new Instrumentation();
							inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		tv_up_text=findViewById(R.id.tv_up_text);
		tv_up_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, Speek_Add_ArticleActivity.class);
				intent.putExtra("addType", "type_txt");
				intent.putExtra("articleType", articleType);
				intent.putExtra("tempClass", tempClass);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 44);
			}
		});
		tv_up_url=findViewById(R.id.tv_up_url);
		tv_up_url.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Speek_Hot_ArticleActivity.class);
				intent.putExtra("articleType", articleType);
				intent.putExtra("LEFT_TITLE", "返回");
				intent.putExtra("tempClass", tempClass);
				intent.putExtra("articleType", articleType);
				mContext.startActivityForResult(intent, 44);
			}
		});
		tv_up_camera_take=findViewById(R.id.tv_up_camera_take);
		tv_up_camera_take.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Camera capture is refused with a toast when ToolsUtil.ExistSDCard reports no
				// card; the audio option below makes the same check before recording.
				if (!ToolsUtil.ExistSDCard()) {
					DialogUtil.showToast(mContext, "SD卡不存在，无法上传");
					return;
				}
				Intent intent=new Intent(mContext, MultipleCameraActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				intent.putExtra("type",0);
				mContext.startActivityForResult(intent, 46);
			}
		});
		tv_up_audio=findViewById(R.id.tv_up_audio);
		tv_up_audio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!ToolsUtil.ExistSDCard()){
					DialogUtil.showToast(mContext, "SD卡不存在，不能录音");
					return;
				}
				Intent intent = new Intent();
				intent.setClass(mContext, Speek_Add_ArticleActivity.class);
				intent.putExtra("addType", "type_audio");
				intent.putExtra("articleType", articleType);
				intent.putExtra("tempClass", tempClass);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 44);
			}
		});
		tv_up_article=findViewById(R.id.tv_up_article);
		tv_up_article.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Mixed_Add_ArticleActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				intent.putExtra("tempClass", tempClass);
				intent.putExtra("articleType", articleType);
				mContext.startActivityForResult(intent, 44);
			}
		});
		// Visibility by articleType: "0" and "3" hide the text and audio options, "2" hides the
		// article option, and "4" hides only audio. Any other value leaves all five options
		// visible.
		if(articleType.equals("0"))
		{
			tv_up_text.setVisibility(View.GONE);
			tv_up_audio.setVisibility(View.GONE);
		}
		if(articleType.equals("2"))
		{
			tv_up_article.setVisibility(View.GONE);
		}
		if(articleType.equals("3"))
		{
			tv_up_text.setVisibility(View.GONE);
			tv_up_audio.setVisibility(View.GONE);
		}
		if(articleType.equals("4"))
		{
			tv_up_audio.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		Exist();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera result is used only when it is RESULT_OK and carries MediaData. The files are
		// then handed to the editor with addType type_camera, and that editor returns as request
		// 44. A cancelled camera leaves the sheet open.
		if(requestCode==46&&resultCode==Activity.RESULT_OK){
			if(data.getSerializableExtra("MediaData")!=null){
				ArrayList files=(ArrayList) data.getSerializableExtra("MediaData");
				Intent intent = new Intent();
				intent.setClass(mContext, Speek_Add_ArticleActivity.class);
				intent.putExtra("addType", "type_camera");
				intent.putExtra("articleType", articleType);
				intent.putExtra("tempClass", tempClass);
				intent.putExtra("MediaData", files);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 44);
			}
		}else if(requestCode==44){
			if(resultCode==Activity.RESULT_OK){
				Intent localIntent = new Intent();
				mContext.setResult(Activity.RESULT_OK, localIntent);
			}
			Exist();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * finish is posted to the root view so the transparent background is set first, and the slide
	 * animation is overridden right after finish.
	 */
	private void Exist(){
		root_View.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				root_View.post(new Runnable() {
					@Override
					public void run() {
						finish();
						mContext.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
					}
				});
	}
}
