/*
 * Shows one topic: its page content in a WebView and its books in a list that cannot scroll. The
 * TuiJianTitleGalleryBean comes from the "bean" intent extra, and its book list feeds both the
 * adapter and item taps. Tapping a book opens TiKuDetailActivity with that TikuBean.
 */
package com.sc.tk2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk2.adapter.AllTikuSearchListViewAdapter;
import com.sc.tk2.bean.TikuBean;
import com.sc.tk2.bean.TuiJianTitleGalleryBean;
import com.sc.tk2.customview.NoScrollListView;

import java.util.ArrayList;

/**
 * 专题详细
 * 
 *
 */
public class TuijianGalleryDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView imgBack;
	private TuiJianTitleGalleryBean bean; //专题实体bean
	private WebView webViewContent; //专题内容页面
	private ArrayList<TikuBean> listBean;//专题小图列表
	private NoScrollListView listView;
	private AllTikuSearchListViewAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuijian_gallery_detail);
		// initData must run first, because initView reads bean and listBean.
		initData();
		initView();
	}
	
	private void initData(){
		bean = (TuiJianTitleGalleryBean) getIntent().getSerializableExtra("bean");
		// May be null; initView then skips setting an adapter.
		listBean = bean.getBooks();
		
	}
	
	private void initView(){
		// 标题栏
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		findViewById(R.id.imgHome).setVisibility(View.INVISIBLE);
		TextView tdTitle = (TextView) findViewById(R.id.tv_title);
		tdTitle.setText("专题");
		webViewContent=(WebView)findViewById(R.id.webViw_content);
		webViewContent.getSettings().setDefaultTextEncodingName("UTF-8");
		webViewContent.setFocusable(false);//webview 不会获取焦点
		// The topic's page content is loaded as a URL.
		webViewContent.loadUrl(bean.getPageContent());
		
		listView = (NoScrollListView)findViewById(R.id.listView);
		// With no book list the ListView has no adapter, so there are no rows to tap.
		if(listBean!=null){
			adapter = new AllTikuSearchListViewAdapter(this, listBean);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Any click goes back, but only imgBack is registered with this listener.
		this.onBackPressed();
		
	}


	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this, TiKuDetailActivity.class);
		// position indexes listBean, the same list passed to the adapter.
		intent.putExtra("bean", listBean.get(position));
		this.startActivity(intent);
		
	}

}
