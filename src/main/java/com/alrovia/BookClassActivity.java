/*
 * Shows a MessagesFragment in the realtabcontent container of the pay layout, with a white status
 * bar and the pay layout's own top bar hidden.
 */
package com.alrovia;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alrovia.hudong.MessagesFragment;
import com.alrovia.util.ToolsUtil;

public class BookClassActivity extends FragmentActivity{
	Activity mContext;
	private MessagesFragment msgFragment;//消息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(this.getWindow(),0xffffffff);
		setContentView(R.layout.paylayout);
		mContext=this;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		msgFragment=new MessagesFragment();
		ft.replace(R.id.realtabcontent, msgFragment);
		ft.commitAllowingStateLoss();
		ft.show(msgFragment);
		// INVISIBLE hides the top bar but keeps its space in the layout, unlike GONE.
		findViewById(R.id.pay_top_view).setVisibility(View.INVISIBLE);
	}
}
