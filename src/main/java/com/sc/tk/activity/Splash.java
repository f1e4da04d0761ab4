/*
 * Launch screen that stores the display size and density in static Constants fields and starts
 * background work, then after a 3-second delayed message opens the next screen. The background
 * work is an ad fetch that saves ads to the database, reloads DataCache and starts AdService; an
 * update-check thread; an update-info request whose reply is parsed and saved to preferences;
 * attention-table creation; and push setup. When the delayed message arrives, the handler reads
 * the "first" value from the "First" preferences. A value of 0 goes through startGuide and any
 * other value resets the login state before opening Main2Activity. onDestroy removes the pending
 * message.
 */
package com.sc.tk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.sc.tk.R;
import com.sc.tk.bean.ADBean;
import com.sc.tk.bean.ADJSONResultBean;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.db.DBHelper;
import com.sc.tk.download.loader.CheckUpdateThread;
import com.sc.tk.net.ApplyNetData;
import com.sc.tk.net.JsonUtil;
import com.sc.tk.net.NetUtils;
import com.sc.tk.service.AdService;
import com.sc.tk.store.DataCache;
import com.sc.tk.store.Preferences;
import com.sc.tk.utils.ApplyNetDataUtil;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk2.activity.Main2Activity;
import com.sc.tk2.baidupush.PushUtils;
import com.sc.tk2.bean.UpdateApkBean;
import com.sc.tk2.dbmanager.AttentionTableUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class Splash extends FragmentActivity {
	private final String tag = "Splash";
	/**
	 * Created during activity construction on the main thread, so the no-argument Handler binds to
	 * the main looper. It reacts only to what==1, the delayed message posted at the end of
	 * onCreate.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				SharedPreferences pref = getSharedPreferences("First", 0);
				int i = pref.getInt("first", 0);//第一个参数是key，第二个是读不到时的默认值
				// A missing key reads as 0, so a run where nothing has stored "first" takes the
				// guide path; this class never writes that key.
				if(i==0){
					startGuide();
				}else{
					// The login state is brought in line with the saved auto-login flag before the
					// main screen can read it.
					initLoadState();
					System.out.println("写入");
					Intent it = new Intent(Splash.this,Main2Activity.class);
					startActivity(it);
					finish();
				}
			}
		}
	};
	
	/**
	 * Static, so cached bitmaps outlive this activity instance. It is keyed by image URL, written
	 * by DownloadTask in the background and read back in its onPostExecute.
	 */
	public static HashMap<String,Bitmap> imageCache = new HashMap<String, Bitmap>();
	ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Receives the reply to requestUpdateData. When NetUtils.getWebContent returns null the
	 * message is ignored; otherwise the parsed UpdateApkBean is saved to preferences.
	 */
	private Handler httpUpdateHandler = new Handler(){
		public void handleMessage(Message msg) {
			String webString = NetUtils.getWebContent(msg);
			if (webString!=null)
			{
				getUpdateJsonData(webString);
			}
		};
		
		private void getUpdateJsonData(String webString) {
			UpdateApkBean updateApk = ParseJsonUtils.parseUpdateApkJson(webString);
			Preferences.saveUpdateApkInfo(getApplicationContext(), updateApk);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		//获取屏幕的宽度分辨率
		WindowManager myWM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);   
		 final Display myDisplay = myWM.getDefaultDisplay();  
		 // These values are stored in static fields, so any code that runs after this point can
		 // read them without a Display of its own.
		 Constants.WIDTH = myDisplay.getWidth();
		 Constants.HEIGHT = myDisplay.getHeight();
		 Constants.DENSITY = getResources().getDisplayMetrics().density;
		 //启动请求广告数据线程
		 Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String  data = ApplyNetData.getAdData("http://m.quizapp.example/index.php/Admin/index/adv");
				ADJSONResultBean resultBean = JsonUtil.parseAdData(data);
				//store sqlite
				DBHelper dbHelper = DBHelper.getInstance(Splash.this);
				if (resultBean.getStatus()==1)
				{
					for (int i = 0; i < resultBean.getAdBeanList().size(); i++) {
						ADBean adBean = resultBean.getAdBeanList().get(i);
						dbHelper.insertADInfo(adBean);
					}
				}
				DataCache.adBeanList = dbHelper.queryAllADInfo();
				Intent intent = new Intent(Splash.this,AdService.class);
				startService(intent);
			}
		});
		 thread.start();
		 //check update
		 CheckUpdateThread updateThread = new CheckUpdateThread(this);
		 updateThread.start();
		
		 AttentionTableUtil.createAttentionTable(Splash.this);
		 
		 requestUpdateData();
		// 显示欢迎页
		Message msg = Message.obtain();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 3000);

		//百度推送初始化
		PushUtils.initBaiduPush(this);
	}

	@Override
	protected void onDestroy() {
		// Removing what==1 cancels the pending navigation if the activity is destroyed within the
		// 3 seconds, so no next screen opens after the user has left.
		handler.removeMessages(1);
		super.onDestroy();
	}
	
	/**
	 * Walks the array from getAllNetworkInfo and stops at the first network in the CONNECTED
	 * state. If one is connected, GuideActivity opens. If none is, Main2Activity opens and a toast
	 * is shown. If the ConnectivityManager is null, Main2Activity opens with no toast. Every
	 * branch calls finish, so Back does not return to the splash.
	 */
	public void startGuide() {
		ConnectivityManager cwjManager =  
		           (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);  
		if(cwjManager!=null)
		{
			NetworkInfo[] infos = cwjManager.getAllNetworkInfo();
			boolean isConected = false;
			for(int i = 0; i < infos.length; i++)
			{
				NetworkInfo.State state = infos[i].getState();
				if(NetworkInfo.State.CONNECTED==state)
				{
					isConected = true;
					break;
				}
			}
			if(isConected)
			{
				Log.i(tag, "有网络连接");
				Intent it = new Intent(this,GuideActivity.class);
				startActivity(it);
				finish();
			}else{
				Intent it = new Intent(this,Main2Activity.class);
				startActivity(it);
				finish();
				
				DialogUtil.showToast(this, "联网失败,请稍候重试");
			}
			
		}else
		{
			Log.i(tag, "跳转到题库界面");	
			Intent it = new Intent(this,Main2Activity.class);
			startActivity(it);
			finish();
		}
		
	}
	
	/**
	 * Writes bmp as PNG to the given file path; PNG is lossless, so the quality value of 90 has no
	 * effect. Exceptions are printed and swallowed, and the stream is closed in finally whether or
	 * not compress succeeded.
	 */
	private void saveImg(String url,Bitmap bmp){
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(url);
			 bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * Logs in again on its own thread with the stored name and password. On success the bean's
	 * state and autoLoad become "1" and hasLogin becomes true. A network exception sets them to
	 * "0", "0" and false instead. The bean is saved only when getStatus() returns 1, which is a
	 * separate check from those fields.
	 */
	class MyThread extends Thread{
		Context tContext;
		public MyThread(Context context)
		{
			tContext = context;
		}
		@Override
		public void run() {
			LoginBean bean = Preferences.getUserInfo(tContext);
			String[] key = {"",""};
			String[]value = {"",""};
			String data;
			try {
				data = ApplyNetDataUtil.getLoginData(Constants.getLoginUrl(bean.getName(), bean.getPassword()),key,value);
				ParseJsonUtils.parseLoginJson(data);
				//保存用户信息
				bean.setState("1");
				bean.setAutoLoad("1");
				bean.setHasLogin(true);
				Log.e("启动时登录", "!!!!!");
			} catch (ClientProtocolException e) {
				bean.setState("0");
				bean.setAutoLoad("0");
				bean.setHasLogin(false);
				e.printStackTrace();
			} catch (IOException e) {
				bean.setState("0");
				bean.setAutoLoad("0");
				bean.setHasLogin(false);
				e.printStackTrace();
			}
			if(bean.getStatus()==1)
			{
				Preferences.saveUserInfo(tContext, bean);
			}
			
		}
		
	}
	
	/**
	 * Copies the saved auto-login flag into state: autoLoad "1" gives state "1" and any other
	 * value gives "0". The bean is saved back in both cases. getAutoLoad() must not return null,
	 * because equals is called on it.
	 */
	private void initLoadState(){
		LoginBean bean = Preferences.getUserInfo(Splash.this);
		if (bean.getAutoLoad().equals("1")) {
			bean.setState("1");
			Preferences.saveUserInfo(Splash.this, bean);
		}else{
			bean.setState("0");
			Preferences.saveUserInfo(Splash.this, bean);
		}
	}
	
	/**
	 * Sends the update-info request; NetUtils delivers the reply to httpUpdateHandler.
	 */
	private void requestUpdateData() {
		String httpUrl = "http://www.quizapp.example/Topper/ajax/UpdateApk.ashx?code=sctiku";
		String[] key = { "" };
		String[] value = { "" };
		NetUtils.getData(httpUpdateHandler, httpUrl, key, value);
	}
	
	/**
	 * Takes one image URL, decodes the stream into a Bitmap in the background and caches it under
	 * that URL only when decoding produced a non-null bitmap. The URL is returned whether or not
	 * this worked, so onPostExecute checks the cache to tell the two cases apart.
	 */
	class DownloadTask extends AsyncTask<String ,Void,String>{
		private String imageUrl;
		@Override
		protected String doInBackground(String... params) {
			imageUrl = params[0];
			InputStream inputStream = null;
			try {
				URL url = new URL(imageUrl);
				inputStream = url.openStream();
				Bitmap bmp = BitmapFactory.decodeStream(inputStream);
				if (bmp!=null)
				imageCache.put(imageUrl, bmp);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if (inputStream!=null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}
			}
			return imageUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed download adds no entry, so containsKey serves as the success test. An entry
			// left by an earlier download of the same URL also passes this test.
			if (imageCache.containsKey(result)) {
				Bitmap bmp = imageCache.get(result);
				saveImg("sdcard/", bmp);
			}
			super.onPostExecute(result);
		}
	}
}
