/*
 * Lets the user choose one of three reading access modes and returns the choice to the caller. The
 * incoming "authority" extra decides which of the three check marks is shown. Tapping a row shows
 * its mark, returns the matching value under the same extra with RESULT_OK and closes the screen.
 * A missing or unknown value leaves the marks as the layout defines them.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.ToolsUtil;

public class ReadingAuthorityActivity extends Activity {
	private ReadingAuthorityActivity mContext;
	private String mAuthority;//free,password,money
	private View iv_free;
	private View iv_password;
	private View iv_price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reading_authority);
		mContext = this;
		View view_top = findViewById(R.id.top_view);
		((TextView) view_top.findViewById(R.id.top_title)).setText("阅读权限");
		ToolsUtil.exDo(this, view_top, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// May be null when the caller passes nothing; the checks at the end guard against that.
		mAuthority=getIntent().getStringExtra("authority");
		View rl_free=findViewById(R.id.rl_free);
		// The listeners use iv_free, iv_password and iv_price, which are looked up after them;
		// this works because no click is handled before onCreate returns.
		rl_free.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAuthority="free";
				iv_free.setVisibility(View.VISIBLE);
				iv_password.setVisibility(View.GONE);
				iv_price.setVisibility(View.GONE);
				Intent intent=new Intent();
				intent.putExtra("authority", mAuthority);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		iv_free=findViewById(R.id.iv_free);
		
		View rl_password=findViewById(R.id.rl_password);
		rl_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAuthority="password";
				iv_free.setVisibility(View.GONE);
				iv_password.setVisibility(View.VISIBLE);
				iv_price.setVisibility(View.GONE);
				Intent intent=new Intent();
				intent.putExtra("authority", mAuthority);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		iv_password=findViewById(R.id.iv_password);


		View rl_price=findViewById(R.id.rl_price);
		rl_price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAuthority="money";
				iv_free.setVisibility(View.GONE);
				iv_password.setVisibility(View.GONE);
				iv_price.setVisibility(View.VISIBLE);
				Intent intent=new Intent();
				intent.putExtra("authority", mAuthority);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		iv_price=findViewById(R.id.iv_price);
		
		// Only the three known values change visibility, and each branch leaves exactly one mark
		// visible.
		if(mAuthority!=null && mAuthority.equals("free")){
			iv_free.setVisibility(View.VISIBLE);
			iv_password.setVisibility(View.GONE);
			iv_price.setVisibility(View.GONE);
		}
		if(mAuthority!=null && mAuthority.equals("password")){
			iv_free.setVisibility(View.GONE);
			iv_password.setVisibility(View.VISIBLE);
			iv_price.setVisibility(View.GONE);
		}
		if(mAuthority!=null && mAuthority.equals("money")){
			iv_free.setVisibility(View.GONE);
			iv_password.setVisibility(View.GONE);
			iv_price.setVisibility(View.VISIBLE);
		}
		
	}
}
