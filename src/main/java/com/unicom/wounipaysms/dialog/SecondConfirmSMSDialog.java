/*
 * Shows a second-confirmation dialog for an SMS payment, built in code from an UpLinkSMSMBean. It
 * displays the trade name, the price, a verification code field and a service phone number, with a
 * cancel button and a confirm button. init runs in the constructor. Callers attach a
 * SecondConfirmListener later through setSecondConfirmListener; every cancel and confirm path
 * checks it for null at click time. Cancelling, by the title button or the back key, calls cancel
 * and dismisses at once. Confirming disables the button, passes the field's text to confirm, and
 * dismisses 500 ms later from a Timer. Touch listeners swap pressed and normal images through
 * setBackgroudDrawable.
 */
package com.unicom.wounipaysms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.unicom.wounipaysms.bean.UpLinkSMSMBean;
import com.unicom.wounipaysms.tools.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SecondConfirmSMSDialog extends Dialog{
	
	/**
	 * Supplies display metrics and constructs every child view.
	 */
	private Context mContext;
	
	/**
	 * Source of the trade name, price, verify type and code, and service phone shown by init.
	 */
	private UpLinkSMSMBean bean;
	
	// the confirm listener
	private SecondConfirmListener secondConfirmListener;
	
	/**
	 * The listener is not set yet here, so it must be attached through the setter afterwards.
	 */
	public SecondConfirmSMSDialog(Context context,UpLinkSMSMBean upLinkSMSMBean) {
		super(context);
		this.mContext=context;
		this.bean=upLinkSMSMBean;
		
		//初始化布局
		init();
	}
	
	// 初始化布局
	private void init() {
		// Must precede setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metric = mContext.getResources().getDisplayMetrics();

		WindowManager.LayoutParams wll = this.getWindow().getAttributes();
		// Width is 80% of the shorter screen side, so 1920x1080 and 1080x1920 both give 864 px.
		// Height is then 95% of the width: 864 × 0.95 = 820.8, which becomes 820.
		if(metric.widthPixels>metric.heightPixels){
			wll.width = (int)(metric.heightPixels*0.8F);
		}else{
			wll.width = (int)(metric.widthPixels*0.8F);
		}
		
		wll.height =(int)(wll.width*0.95F);
		wll.gravity = Gravity.CENTER;
		
		this.getWindow().setAttributes(wll);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));	
		
		// Outside taps are ignored, so only the buttons or the back key close the dialog.
		this.setCanceledOnTouchOutside(false);
		
		LayoutParams contentLp=new LayoutParams(wll.width, LayoutParams.WRAP_CONTENT);
		LinearLayout contentLayout=new LinearLayout(mContext);
		contentLayout.setLayoutParams(contentLp);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundDrawable(CommonUtils.toNinePatchDrawable(getBitmapByResourceName("images/main_bg.9.png")));
		
		// A 2 px full-width divider under the title. lineLp2 and lineLp3 are 1 px dividers at 93%
		// of the width.
		LayoutParams lineLp=new LayoutParams(wll.width, 2);
		LinearLayout lineLayout=new LinearLayout(mContext);
		lineLayout.setLayoutParams(lineLp);
		lineLayout.setBackgroundColor(0xFFDDDDDD);
		
		LayoutParams lineLp2=new LayoutParams((int)(wll.width*0.93), 1);
		LinearLayout lineLayout2=new LinearLayout(mContext);
		lineLayout2.setLayoutParams(lineLp2);
		lineLayout2.setPadding(10, 0, 10, 0);
		lineLayout2.setBackgroundColor(0xFFDDDDDD);
		
		LayoutParams lineLp3=new LayoutParams((int)(wll.width*0.93), 1);
		LinearLayout lineLayout3=new LinearLayout(mContext);
		lineLayout3.setLayoutParams(lineLp3);
		lineLayout3.setPadding(10, 0, 10, 0);
		lineLayout3.setBackgroundColor(0xFFDDDDDD);
		
		
		// Row heights split the window height into 35ths: title 6, text block 14, phone row 6,
		// button row 9. With height 820 this gives 140, 328, 140 and 210 px.
		LayoutParams titleLp=new LayoutParams(wll.width, (int)(wll.height*6/35f));
		LinearLayout titleLayout=new LinearLayout(mContext);
		titleLayout.setLayoutParams(titleLp);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView unicomImage=new ImageView(mContext);
		unicomImage.setBackgroundDrawable(CommonUtils.toDrawable(getBitmapByResourceName("images/unicom.png")));
		// Title-row widths are fractions of the row width: first image 15% (height 10%), second
		// image 10%, text 52%, close button 10%, plus margins of 2%, 1% and 5%. Together these
		// make 95%.
		LayoutParams uniLp=new LayoutParams((int)(titleLp.width*0.15),(int)(titleLp.width*0.1));
		uniLp.leftMargin=(int)(titleLp.width*0.02);
		unicomImage.setLayoutParams(uniLp);
		titleLayout.addView(unicomImage);
		
		ImageView woreaderImage=new ImageView(mContext);
		woreaderImage.setBackgroundDrawable(CommonUtils.toDrawable(getBitmapByResourceName("images/woreader.png")));
		LayoutParams wLp=new LayoutParams((int)(titleLp.width*0.1),(int)(titleLp.width*0.1));
		wLp.leftMargin=(int)(titleLp.width*0.01);
		woreaderImage.setLayoutParams(wLp);
		titleLayout.addView(woreaderImage);
		
		TextView titleText=new TextView(mContext);
		LayoutParams titleTextLp=new LayoutParams((int)(titleLp.width*0.52),LayoutParams.WRAP_CONTENT);
		titleTextLp.leftMargin=(int)(titleLp.width*0.05);
		titleText.setLayoutParams(titleTextLp);
		titleText.setText("沃阅读统一支付");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleLayout.addView(titleText);
		
		// Acts as the cancel control (action 0).
		Button title_button=new Button(mContext);
		LayoutParams btLp=new LayoutParams((int)(titleLp.width*0.1),(int)(titleLp.width*0.1));
		title_button.setBackgroundDrawable(CommonUtils.toDrawable(getBitmapByResourceName("images/cancel.png")));
		title_button.setLayoutParams(btLp);
		titleLayout.addView(title_button);
		
		LayoutParams tXtLp=new LayoutParams(wll.width, (int)(wll.height*14/35f));
		LinearLayout tXtLayout=new LinearLayout(mContext);
		tXtLayout.setPadding((int)(wll.width*0.05),0,(int)(wll.width*0.05),0);
		tXtLayout.setLayoutParams(tXtLp);
		tXtLayout.setGravity(Gravity.CENTER_VERTICAL);
		tXtLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView infoText=new TextView(mContext);
		infoText.setText("您将购买："+bean.getTradeName());
		// The info line and the price row share these params, each 31% of the text block height.
		LayoutParams ifntLp=new LayoutParams(tXtLp.width, (int)(tXtLp.height*0.31));
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		infoText.setGravity(Gravity.CENTER_VERTICAL);
		infoText.setLayoutParams(ifntLp);
		infoText.setTextColor(Color.BLACK);
		tXtLayout.addView(infoText);
		
		LinearLayout priceLayout=new LinearLayout(mContext);
		priceLayout.setLayoutParams(ifntLp);
		priceLayout.setGravity(Gravity.CENTER_VERTICAL);
		priceLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView priceText=new TextView(mContext);
		// Html.fromHtml renders the label in black and the bean's price in red.
		priceText.setText(Html
					.fromHtml("<font color=#ff000000>支付话费："
								+ "</font>"
								+ "<font color=#ff0000>"
								+ bean.getPrice()+"</font></font>"));
		priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LayoutParams prLp=new LayoutParams(-2, -2);
		priceText.setLayoutParams(prLp);
		priceLayout.addView(priceText);
		TextView extra=new TextView(mContext);
		extra.setText("（不含短信费）");
		extra.setTextColor(0xFF999999);
		extra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		extra.setLayoutParams(prLp);
		priceLayout.addView(extra);
		tXtLayout.addView(priceLayout);
		
		
		//验证码
		LayoutParams cLp=new LayoutParams(tXtLp.width, (int)(tXtLp.height*0.4));
		LinearLayout cLayout=new LinearLayout(mContext);
		cLayout.setGravity(Gravity.CENTER_VERTICAL);
		cLayout.setOrientation(LinearLayout.HORIZONTAL);
		cLayout.setLayoutParams(cLp);
		
		TextView c=new TextView(mContext);
		// 25% of the text block height, shared by the label and, at first, the code field.
		LayoutParams cC=new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(tXtLp.height*0.25));
		c.setText("验 证 码：");
		c.setGravity(Gravity.CENTER_VERTICAL);
		c.setTextColor(Color.BLACK);
		c.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		c.setLayoutParams(cC);
		cLayout.addView(c);
		
		final EditText code=new EditText(mContext);
		code.setGravity(Gravity.CENTER_VERTICAL);
		code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		code.setLayoutParams(cC);
		code.setBackgroundDrawable(CommonUtils.toNinePatchDrawable(getBitmapByResourceName("images/verify_et.9.png")));

		code.setPadding(15, 0, 15, 0);
		// This replaces cC, so the field ends up 150 px wide with wrapped height.
		code.setLayoutParams(new LayoutParams(150, LayoutParams.WRAP_CONTENT));
		// Verify type "2" lets the user type the code: the field is enabled, emptied and focused.
		// Any other value, null included since TextUtils.equals accepts null, shows verifyCode2nd
		// read-only.
		if(TextUtils.equals("2", bean.getVerifyType())){
			code.setEnabled(true);
			code.setText("");
			code.requestFocus(); 
		}else {
			code.setEnabled(false);
			code.setText(bean.getVerifyCode2nd());
		}
		
		cLayout.addView(code);
		
		tXtLayout.addView(cLayout);
		
		LayoutParams kLp=new LayoutParams(wll.width, (int)(wll.height*6/35f));
		LinearLayout kLayout=new LinearLayout(mContext);
		kLayout.setLayoutParams(kLp);
		kLayout.setGravity(Gravity.CENTER_VERTICAL);
		kLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		
		LayoutParams klLp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 TextView klText=new TextView(mContext);
		 klText.setPadding((int)(wll.width*0.05),0,(int)(wll.width*0.01),0);
		 klText.setLayoutParams(klLp);
		 klText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		 klText.setText("客服电话：");
		 klText.setTextColor(Color.BLACK);
		 kLayout.addView(klText);
		 TextView kText=new TextView(mContext);
		 kText.setLayoutParams(klLp);
		 kText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		 kText.setText(bean.getServicePhone());
		 kLayout.addView(kText);
		 
		 // The confirm button is 80% × 65% of this row; for example, 864 × 210 gives 691 × 136.
		 LayoutParams buttonLp=new LayoutParams(wll.width, (int)(wll.height*9/35f));
		 LinearLayout btnLayout=new LinearLayout(mContext);
		 //确认按钮布局
		 btnLayout.setLayoutParams(buttonLp);
		 btnLayout.setGravity(Gravity.CENTER);
		 
		 LayoutParams btncLp=new LayoutParams((int)(buttonLp.width*0.8), (int)(buttonLp.height*0.65));
		 final Button confirmBtn=new Button(mContext);
		 confirmBtn.setText("确认话费支付");
		 confirmBtn.setTextColor(Color.WHITE);
		 confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		 confirmBtn.setLayoutParams(btncLp);
		 confirmBtn.setBackgroundDrawable(CommonUtils.toNinePatchDrawable(getBitmapByResourceName("images/confirm_bt.9.png")));
		 btnLayout.addView(confirmBtn);
		 
		 
		 
		 // Order sets the vertical stacking: title, divider, text block, divider, phone row,
		 // divider, buttons.
		 contentLayout.addView(titleLayout);
		 contentLayout.addView(lineLayout);
		 contentLayout.addView(tXtLayout);
		 contentLayout.addView(lineLayout2);
		 contentLayout.addView(kLayout);
		 contentLayout.addView(lineLayout3);
		 contentLayout.addView(btnLayout);
		 
		 // Passing contentLp keeps the root at the window width.
		 this.setContentView(contentLayout,contentLp);
		 
		 
		 // Id 0 means cancel and id 1 means confirm. The same id lets the touch listener pick the
		 // matching images.
		 title_button.setOnTouchListener(new BackgroundTouchListener(0));
		 title_button.setOnClickListener(new ActionClickListener(0,code));	
		 confirmBtn.setOnTouchListener(new BackgroundTouchListener(1));
		 confirmBtn.setOnClickListener(new ActionClickListener(1,code));
		 
		

		
	}

	/**
	 * The back key calls cancel and dismisses before the event goes on to the superclass; other
	 * keys pass straight through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(secondConfirmListener!=null){
				secondConfirmListener.cancel();
			}
			this.dismiss();
		}
		return super.dispatchKeyEvent(event);
	}
	
	private class ActionClickListener implements android.view.View.OnClickListener{
		
		private int actionType;
		/**
		 * Read only at click time, so text typed after the build is what gets sent.
		 */
		private EditText codeInput;
		
		public ActionClickListener(int actionType,EditText codeInput){
			this.actionType=actionType;
			this.codeInput=codeInput;
		}

		@Override
		public void onClick(android.view.View v) {
			switch (actionType) {
			case 0:
				if(secondConfirmListener!=null){
					secondConfirmListener.cancel();
				}
				SecondConfirmSMSDialog.this.dismiss();
				break;
			case 1:
				// Disabling the button stops repeated taps during the 500 ms delay from calling
				// confirm again.
				v.setEnabled(false);
				if(secondConfirmListener!=null){
					
					// The text may be empty when verify type "2" is shown and nothing was typed.
					secondConfirmListener.confirm(codeInput.getText().toString());
					
				}
				// 延时关闭Dialog
				final Timer timer = new Timer();
				// The task runs once after 500 ms on the Timer's own thread. It cancels the timer
				// so that thread ends, then dismisses.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						SecondConfirmSMSDialog.this.dismiss();
					}
				}, 500);
				break;
			default:
				break;
			}
		}
		
	}
	
	private class BackgroundTouchListener implements OnTouchListener{
		private int actionType;
		
		public BackgroundTouchListener(int actionType){
			this.actionType=actionType;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				setBackgroudDrawable(v,actionType,true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				setBackgroudDrawable(v,actionType,false);
				break;

			}
			// Returning false lets the click listener still receive the tap.
			return false;
		}
	}
	
	
	/**
	 * Id 0 picks the plain cancel images and id 1 the nine-patch confirm images; boo true selects
	 * the pressed variant. Any other id leaves drawable null, which removes the background.
	 */
	private void setBackgroudDrawable(View v,int id,boolean boo){
		Drawable drawable=null;
		switch (id) {
		case 0:
			drawable=boo?CommonUtils.toDrawable(getBitmapByResourceName("images/cancel_on.png")):CommonUtils.toDrawable(getBitmapByResourceName("images/cancel.png"));
			break;
		case 1:
			drawable=boo?CommonUtils.toNinePatchDrawable(getBitmapByResourceName("images/confirm_bt_on.9.png")):CommonUtils.toNinePatchDrawable(getBitmapByResourceName("images/confirm_bt.9.png"));
			break;
		default:
			break;
		}
		
		v.setBackgroundDrawable(drawable);
	}

	/**
	 * 加载本地图片的方法
	 * @param resourceName  jar中的资源路径和文件名(png,jpg)   
	 */
	protected Bitmap getBitmapByResourceName(String resourceName) {
		// A relative name resolves against this class's package. The stream is closed in finally,
		// and close errors are ignored.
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


	/**
	 * cancel fires on the close button or the back key; confirm receives the code field's text.
	 */
	public interface SecondConfirmListener{
		void cancel();
		void confirm(String code);
	}


   // on confirm listener
   public void setSecondConfirmListener(SecondConfirmListener secondConfirmListener) {
		
    	// Click handlers read this field at click time, so it can be set at any point before a
    	// tap.
    	this.secondConfirmListener = secondConfirmListener;		
	}
}
