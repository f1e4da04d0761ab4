package com.alrovia.bookeditor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布图文：选择分类后发表（写图文、转入文章上传之后打开）。
 * 发表成功时带回 BookEntity（发表后的图文）。
 */
public class ArticlePublish extends BasePermissionActivity {

	private ArticlePublish mContext;
	private ArticleEntity bean;
	private TextView tv_set_category;
	private String classId = "0";
	private MyProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_publish);
		mContext = this;
		bean = (ArticleEntity) getIntent().getSerializableExtra("bean");

		View top_view = findViewById(R.id.top_view);
		((TextView) top_view.findViewById(R.id.top_title)).setText("发布");
		ToolsUtil.exDo(this, top_view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_article_name)).setText(bean.articleName);
		tv_set_category = (TextView) findViewById(R.id.tv_set_category);
		findViewById(R.id.rl_set_category).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChooseClassActivity.class);
				intent.putExtra("classId", classId);
				mContext.startActivityForResult(intent, 92);
			}
		});
		findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	/** 发表 */
	private void publish() {
		Map<String, String> map = new HashMap<String, String>();
		String name = bean.articleName == null ? "" : bean.articleName;
		map.put("tempBookId", bean.bookId);
		map.put("tempBookName", name.length() > 200 ? name.substring(0, 200) : name);
		map.put("description", TextUtils.isEmpty(bean.summary) ? name : bean.summary);
		map.put("categoryId", classId);
		map.put("viewRight", "free");
		map.put("osType", "android");
		map.put("appVersion", ToolsUtil.getVersionName(mContext));
		map.put("token", MD5Util.md5To32("Publish_" + bean.bookId));
		pd = MyProgressDialog.show(mContext, "正在发布...", true, null);
		PostResquest.LogURL("接口", URL.PublishArticle, map, "发表图文");
		SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.PublishArticle,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						pd.dismiss();
						String[] result = ParserJson.getPublishArticle(NetUtil.JSONTokener(str), bean);
						if (result != null && "1".equals(result[0])) {
							SharedUtil.addLocalArticle(mContext, bean, SharedUtil.getUserId(mContext));
							Intent intent = new Intent();
							intent.putExtra("BookEntity", bean);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							DialogUtil.showResultToast(mContext, result != null && "-1".equals(result[0])
									? result[1] : "发布失败,请稍后重试", false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						PostResquest.showError(mContext);
					}
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 92 && resultCode == RESULT_OK) {
			classId = data.getStringExtra("classId");
			tv_set_category.setText(data.getStringExtra("className"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
