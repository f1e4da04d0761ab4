/*
 * Builds the account service screen: a title bar with a back arrow that closes the screen, plus
 * two rows. The cancellation row opens BookWebActivity on URL.Cancellation with sharing forbidden.
 * The certification row opens CertificationActivity.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.certification.CertificationActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;

/**
 * 账号服务
 */
public class AccountServerActivity extends BasePermissionActivity {

	private TextView tv_author_state;
	private Activity mContext;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_account);
		View top = findViewById(R.id.top_view);
		TextView tv = (TextView) top.findViewById(R.id.top_title);
		tv.setText("账号服务");
		ImageView iv_back = (ImageView) top.findViewById(R.id.iv_top_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View bottomView = top.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);

		findViewById(R.id.rl_cancellation).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, BookWebActivity.class);
				intent.putExtra("url", URL.Cancellation);
				intent.putExtra("title", "注销账号");
				intent.putExtra("forbidShare", true);
				// An empty LEFT_TITLE is passed deliberately instead of leaving the extra out, so
				// the web screen receives a defined left-title value.
				intent.putExtra("LEFT_TITLE", "");
				mContext.startActivity(intent);
			}
		});
		findViewById(R.id.rl_certification).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CertificationActivity.class);
				// isCertification is true only when a non-empty JSON string is stored locally
				// under URL.AuthorCertification. No network check is made here, so the flag
				// reflects whatever was last cached.
				intent.putExtra("isCertification", !TextUtils.isEmpty(SharedUtil.getLocalJson(mContext, URL.AuthorCertification)));
				mContext.startActivity(intent);
			}
		});
	}
}
