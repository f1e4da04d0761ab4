/*
 * Shows a one-button notice about a purchase result, with every view built in code. Each
 * constructor stores a NoticeDialogBean and then runs initDescribe, which picks the title and
 * message from the bean. It then runs init, which builds the layout with those strings. Images are
 * decoded from classpath resources by getBitmapByResourceName and wrapped by CommonUtils. Pressing
 * the button calls the optional listener's ensure and then dismisses. A touch listener swaps the
 * button's pressed and normal backgrounds.
 */
package com.unicom.wounipaysms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.unicom.wounipaysms.bean.NoticeDialogBean;
import com.unicom.wounipaysms.tools.CommonUtils;

public class NoticeDialog extends Dialog{

	/**
	 * Called when the user taps the confirm button, before the dialog is dismissed.
	 */
	public interface NoticeDialogListener{
		void ensure();
	}
	
	/**
	 * Set by initDescribe and read once by init. Stays null when payIndex matches no case.
	 */
	private String title;
	private String message;
	private NoticeDialogBean bean;
	/**
	 * Used for display metrics and to construct every child view.
	 */
	private Context context;
	
	private NoticeDialogListener listener;
	
	/**
	 * With no listener, the confirm button only dismisses.
	 */
	public NoticeDialog(Context context, NoticeDialogBean dialogBean) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.bean=dialogBean;
		
		// initDescribe must run before init, because init copies title and message into text views
		// while building them; in the other order the views would get null text.
		initDescribe();
		init();
	}
	
	public NoticeDialog(Context context, NoticeDialogBean dialogBean,NoticeDialogListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.listener = listener;
		this.bean=dialogBean;
		
		initDescribe();
		init();
		
	}
	
	private void initDescribe(){
		
		// payIndex 0 reports success or failure, chosen by isSuccess. payIndex 3 reports a failed
		// amount query. Any other value leaves both strings null. The subject is placed between
		// book-title marks.
		int type = bean.getPayIndex();
		switch (type) {
		case 0:
			if(bean.getIsSuccess()){
				title="支付成功";
				message="您已经成功购买《"+bean.getSubject()+"》";
			}else{
				title="支付失败";
				message="您购买《"+bean.getSubject()+"》"+"失败";
			}
			break;

		case 3:
			title="金额查询失败";
			message="您购买的《"+bean.getSubject()+"》"+"金额查询失败，请稍后再试";
			break;
		}
		
	}
	
	// 初始化布局
	private void init() {
		// Must come before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metric = context.getResources().getDisplayMetrics();

		WindowManager.LayoutParams wll = this.getWindow().getAttributes();
		wll.width = LayoutParams.MATCH_PARENT;
		wll.height = LayoutParams.WRAP_CONTENT;
		wll.gravity = Gravity.CENTER;

		this.getWindow().setAttributes(wll);
		this.getWindow().setBackgroundDrawable(
			CommonUtils.toNinePatchDrawable(getBitmapByResourceName("images/message_box_bg.9.png")));	
		// An outside tap cancels the dialog without calling ensure.
		this.setCanceledOnTouchOutside(true);

		//总布局
		LayoutParams lineLp=new LayoutParams((int)(metric.widthPixels*0.8f), LayoutParams.WRAP_CONTENT);
		// The container and title row use lineLp, 80% of screen width (for example 1080 px gives
		// 864). lineLp2 fills the parent width for the separator and the button row.
		LayoutParams lineLp2=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout allLayout=new LinearLayout(context);
		allLayout.setLayoutParams(lineLp);
		allLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		allLayout.setOrientation(LinearLayout.VERTICAL);
		allLayout.setPadding(20, 20, 20, 20);
		//标题栏布局
		LinearLayout topLayout=new LinearLayout(context);
		topLayout.setLayoutParams(lineLp);
		topLayout.setPadding(0, 0, 0, 5);
		topLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView textTitle=new TextView(context);
		textTitle.setText(title);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textTitle.setTextColor(Color.DKGRAY);
		topLayout.addView(textTitle);
		
		ImageView line=new ImageView(context);
		line.setLayoutParams(lineLp2);
		line.setBackgroundDrawable(CommonUtils.toDrawable(getBitmapByResourceName("images/message_line_bg.png")));
		
		TextView content=new TextView(context);
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		content.setLineSpacing(1.35f, 1.2f);
		content.setTextColor(Color.DKGRAY);
		content.setPadding(0, 10, 0, 5);
		content.setText(message);
		//按钮布局
		LinearLayout btnLayout=new LinearLayout(context);
		btnLayout.setLayoutParams(lineLp2);
		btnLayout.setPadding(0, 10, 0, 10);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		// Height is twice the title's text size in pixels; for example, 18 sp at density 3 is 54
		// px, giving 108 px.
		LayoutParams lLp=new LayoutParams((int)(metric.widthPixels*0.8f), (int)(textTitle.getTextSize()*2), 1);
		lLp.gravity=Gravity.CENTER;
		Button button=new Button(context);
		button.setLayoutParams(lLp);
		button.setText("确认");
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setPadding(10, 10, 10, 10);
		button.setBackgroundDrawable(CommonUtils.toNinePatchDrawable(getBitmapByResourceName("images/message_btn_bg.9.png")));
		button.setTextColor(Color.WHITE);
		
		button.setOnClickListener(new EnsureClickListener(0));
		button.setOnTouchListener(new BackgroundTouchListener());
		
		btnLayout.addView(button);
		
		allLayout.addView(topLayout);
		allLayout.addView(line);
		allLayout.addView(content);
		allLayout.addView(btnLayout);
		
		this.setContentView(allLayout);
		
		
	}
	
	/**
	 * 加载本地图片的方法
	 * @param resourceName  jar中的资源路径和文件名(png,jpg)   
	 */
	protected Bitmap getBitmapByResourceName(String resourceName) {
		// A relative resource name resolves against this class's package. The stream is closed in
		// finally whatever decoding does, and close errors are ignored.
		InputStream in = getClass().getResourceAsStream(resourceName);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private class EnsureClickListener implements android.view.View.OnClickListener{

		private int actionType;
		
		public EnsureClickListener(int actionType){
			this.actionType=actionType;
		}
		
		@Override
		public void onClick(android.view.View v) {
			
			// Only action type 0 is handled; other values do nothing.
			if(actionType==0){
				
				if(listener!=null)listener.ensure();
				
				NoticeDialog.this.dismiss();
			}
			
		}
		
	}
	
	/**
	 * Each matching event decodes the image from resources again. Other actions, such as
	 * ACTION_CANCEL, leave the background unchanged.
	 */
	private class BackgroundTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				v.setBackgroundDrawable(CommonUtils.toNinePatchDrawable(getBitmapByResourceName("images/message_btn_bg_on.9.png")));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				v.setBackgroundDrawable(CommonUtils.toNinePatchDrawable(getBitmapByResourceName("images/message_btn_bg.9.png")));
				break;

			}
			// Returning false leaves the event unconsumed, so the button's click handling still
			// runs.
			return false;
		}
		
	}
}
