/*
 * Lists the available plugins and keeps the list in step with their install state. onCreate sets
 * up the title bar, starts a Volley POST for the plugin list, and registers a ContentObserver on
 * the "sc_bundle_state" URI. When the response holds plugins, they are paired with the bundles
 * currently in the OSGi framework in a NewBundleAdapter. Later state changes only call
 * notifyDataSetChanged on that adapter. The observer is unregistered in onDestroy.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.zenlavia.NewBundleAdapter;
import com.zenlavia.PlugEntity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.URL;
import com.alrovia.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件中心列表
 */
public class BundleList extends BasePermissionActivity {
	private TextView topTitle;
	private NoScrollListView lv_list;
	private Activity mContext;
	private ImageView iv_top_left;
	private NewBundleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bundle);
		View top = findViewById(R.id.top_view);
		topTitle = (TextView) top.findViewById(R.id.top_title);
		topTitle.setText("插件管理");
		iv_top_left = (ImageView) top.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		lv_list = (NoScrollListView) findViewById(R.id.lv_list);
		getPlugInfoNew();

		mBundleStateObserver = new BundleStateObserver(new Handler());
		// Passing true also reports changes to URIs below this one.
		mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_bundle_state"), true, mBundleStateObserver);
	}

	private BundleStateObserver mBundleStateObserver;
	/**
	 * Refreshes the list on the UI thread when plugin state changes; before the first successful
	 * response the adapter is null and nothing happens.
	 */
	class BundleStateObserver extends ContentObserver {
		public BundleStateObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {// 资源有变化就会调用这个方法
			super.onChange(selfChange);
			Logger.d("", "刷新视图");
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void getPlugInfoNew() {
		// Requests tagged with this activity are cancelled first, so only one list request is
		// pending at a time; the new request gets the same tag at the end.
		SCApplication.mQueue.cancelAll(mContext);
		Map<String, String> param = new HashMap<>();
		PostResquest request = new PostResquest(param, Method.POST, URL.GetPlugList, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonstring) {
				// The raw response is passed through NetUtil.JSONTokener before parsing.
				jsonstring = NetUtil.JSONTokener(jsonstring);
				ArrayList<PlugEntity> mPlugLst = ParserJson.getPlugList(jsonstring);
				// On a null or empty list no adapter is set, so the list stays blank; with a null
				// error listener, failures also leave it blank.
				if (mPlugLst != null && mPlugLst.size() > 0) {
					// The bundles installed in the framework are read when the response arrives
					// and handed to the adapter with the plugin list.
					org.osgi.framework.Bundle bundles[] = SCApplication.frame.getSystemBundleContext().getBundles();
					adapter = new NewBundleAdapter(mContext, mPlugLst, bundles);
					lv_list.setAdapter(adapter);
				}
			}
		}, null);
		request.setTag(mContext);
		SCApplication.mQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unregistering is only logged, so onDestroy always completes.
			mContext.getContentResolver().unregisterContentObserver(mBundleStateObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
