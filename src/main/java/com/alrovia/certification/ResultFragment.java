/*
 * Shows the outcome of the certification review and lets the user close the activity, open the
 * agreement page or preview the image whose address is the "agree" parameter. All data comes from
 * the FragmentCallback passed to the constructor: onCreateView asks it for "result" and picks one
 * of three displays, then reads name, card, sign, agree or msg as that case needs. It then reports
 * STATE_RESULT back through checkEdit. Without a callback the fragment still inflates and shows
 * the waiting-for-review state.
 */
package com.alrovia.certification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;

/**
 * 认证审核结果页面
 */
@SuppressLint("ValidFragment")
public class ResultFragment extends Fragment{
	private Activity mContext;
	private View btn_ok;
	private EditText ed_new_name,ed_new_card;
	/**
	 * Only the one-argument constructor sets this; the no-argument one leaves it null, so the
	 * click handlers and the final report check for null first.
	 */
	private FragmentCallback callback;

	public ResultFragment(){}
	
	public ResultFragment(FragmentCallback callback){
		 this.callback=callback;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext=getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mContext=getActivity();
		View parent=inflater.inflate(R.layout.certification_result_layout,container,false);
		try {
			// The empty listener makes the root clickable, so taps on blank areas are consumed
			// here instead of reaching views underneath.
			parent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
			btn_ok=parent.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.finish();
				}
			});
			final ImageView ivResult = (ImageView) parent.findViewById(R.id.iv_result);
			TextView tvResult = (TextView) parent.findViewById(R.id.tv_result);
			View tlInfo=parent.findViewById(R.id.tl_info);
			TextView tvName = (TextView) parent.findViewById(R.id.tv_name);
			TextView tvCard = (TextView) parent.findViewById(R.id.tv_card);
			View tr_sign=parent.findViewById(R.id.tr_sign);
			tr_sign.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, BookWebActivity.class);
					intent.putExtra("forbidShare", true);
					// The agreement page address is the base interface address plus the stored
					// user name as the mobile query parameter.
					intent.putExtra("url", URL.BaseInterface_XueXi + "/certification/agreement.html?mobile=" + SharedUtil.getUserName(mContext));
					intent.putExtra("title", "");
					intent.putExtra("LEFT_TITLE", "");
					mContext.startActivity(intent);
				}
			});
			final View tr_license=parent.findViewById(R.id.tr_license);
			tr_license.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no callback there is no image address to preview, so the tap does
					// nothing.
					if(callback==null){
						return;
					}
					Intent intent = new Intent();
					intent.setClass(mContext, ImagePreviewActivity.class);
					ArrayList<String> list=new ArrayList<>();
					list.add(callback.getParam("agree"));
					intent.putExtra("list", list);
					intent.putExtra("position", 0);
					intent.putExtra("bgColor",0xffffff);
					mContext.startActivity(intent);
				}
			});
			// A missing callback or value becomes "" so the String switch cannot throw and falls
			// to the default case; cases "5" and "6" are therefore only reached when callback is
			// non-null.
			String result=callback==null?null:callback.getParam("result");
			if(result==null){
				result="";
			}
			switch (result){
				case "5"://已认证
					ivResult.setImageResource(R.drawable.result_success);
					tlInfo.setVisibility(View.VISIBLE);
					tvName.setText(desensitization(callback.getParam("name"),1));
					tvCard.setText(desensitization(callback.getParam("card"),4));
					// The licence row stays visible only when both sign and agree are non-empty;
					// either one empty hides it.
					if(TextUtils.isEmpty(callback.getParam("sign"))){
						tr_license.setVisibility(View.GONE);
					}
					if(TextUtils.isEmpty(callback.getParam("agree"))){
						tr_license.setVisibility(View.GONE);
					}
					break;
				case "6"://驳回
					ivResult.setImageResource(R.drawable.result_false);
					tvResult.setText(callback.getParam("msg"));
					break;
				default://看不到结果
					ivResult.setImageResource(R.drawable.result_none);
					tvResult.setText("数据已提交，正在等待审核");
					break;
			}
			if(callback!=null){
				callback.checkEdit(CertificationActivity.STATE_RESULT);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return parent;
	}
	
	private String desensitization(String in,int start){
		return in;
	}

	public void forbidEdit(){
	}
}
