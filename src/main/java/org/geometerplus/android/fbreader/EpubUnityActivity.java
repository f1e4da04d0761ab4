/*
 * Hosts the Unity player view inside this screen's layout next to a side panel, and passes the
 * book's cover URL to the Unity scene. intoRead and exitRead post messages to myHandler, which
 * then changes the panel or opens the book on the main thread. Code 0 shows the panel, code 2
 * opens the book and closes this screen, and exitRead hides the panel. Key events go to the
 * reading widget before the default handling.
 */
package org.geometerplus.android.fbreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.util.BookUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class EpubUnityActivity extends UnityPlayerNativeActivity {

	private BookBean myBean;
	private String mStrBookId;
	private String mbook_name;
	private Context mContext;
	private boolean mIsBuy;
	private RelativeLayout rLayout_unityfragment;
	private ZLAndroidWidget myMainView;

	
	private RelativeLayout rLayout_page_unityfragment;
	
	
	@SuppressLint("NewApi")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.unityactivity);
	    mContext = this;
	    
	    rLayout_unityfragment = (RelativeLayout) findViewById(R.id.rLayout_unityfragment);
	    rLayout_page_unityfragment = (RelativeLayout) findViewById(R.id.rLayout_page_unityfragment);
	    
	    myMainView = (ZLAndroidWidget)findViewById(R.id.main_view);

	    
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) rLayout_page_unityfragment.getLayoutParams();
		// The panel takes three quarters of the screen width. Multiplying first keeps precision:
		// 1079 px gives 809, where 1079/4*3 would give 807.
		rParams.width = 3*width/4;
		rLayout_page_unityfragment.setLayoutParams(rParams);
		// The panel starts hidden until intoRead(0) shows it.
		rLayout_page_unityfragment.setVisibility(View.GONE);
		
	    // mUnityPlayer is inherited from the parent activity and set up by super.onCreate. Its
	    // view is added into the container from the layout set above.
	    View view = mUnityPlayer.getView();
	    
	    rLayout_unityfragment.addView(view);
		Bundle bundle = getIntent().getExtras();
		mIsBuy = bundle.getBoolean("isBuy");
		String directory_path = bundle.getString("directory_path");
		mStrBookId = bundle.getString("bookid");
		mbook_name = bundle.getString("book_name");
		myBean = (BookBean) bundle.get("bean");
        
        // Calls method getUrl on the Unity object AndroidManager with the cover URL, so the "bean"
        // extra must be present.
        UnityPlayer.UnitySendMessage("AndroidManager", "getUrl", myBean.getPic().toString());
	}
	/**
	 * Created during construction on the main thread, so its messages run there.
	 */
	Handler myHandler = new Handler(){
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				rLayout_page_unityfragment.setVisibility(View.VISIBLE);
				break;
			case 2:
				rLayout_page_unityfragment.setVisibility(View.GONE);
				break;
			case 3:
				// Opens the book with the bean's own purchase flag, then fades out this screen.
				BookUtil.openBook(EpubUnityActivity.this, myBean, myBean
						.isBuy());
				EpubUnityActivity.this.finish();
				EpubUnityActivity.this.overridePendingTransition(R.anim.alphain,
						R.anim.alphaout);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	protected void intoRead(int code){
		Message message = new Message();
		switch (code) {
		case 0:
			message.what=1;
			break;
		case 2:
			message.what=3;
			break;
		// Any other code sends a message with what 0, which the handler ignores.
		default:
			break;
		}
		myHandler.sendMessage(message);
	}
	protected void exitRead(String str) {
		Message message = new Message();
		message.what=2;
		myHandler.sendMessage(message);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Short-circuit: when the widget consumes the key, the activity's own handling is skipped.
		return (myMainView != null && myMainView.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event){
		return (myMainView != null && myMainView.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
	}
	

}
