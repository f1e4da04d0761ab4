/*
 * Opens this app's store page so the user can rate it. Before opening the page, it records that
 * the rating happened and logs a count event with the device brand. onCreate sets "isAppraised_"
 * plus the friend id to "1", and sets "background_toast" to "1" only while it is still empty. It
 * then starts the market intent for a result. If any step throws, it shows a toast and closes.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alrovia.util.DialogUtil;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.util.HashMap;

public class AppraisedActivity extends Activity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_transfer_plug);
			SharedUtil.setLocalJson(this,"isAppraised_"+ SharedUtil.getFriendId(this),"1");
			HashMap<String,String> map = new HashMap<>();
			map.put("brand", Build.BRAND);
			ToolsUtil.addCountEvent(this,"appraised",map);
			String isShowBgDialog = SharedUtil.getLocalJson(this,"background_toast");
			if(TextUtils.isEmpty(isShowBgDialog)){
				SharedUtil.setLocalJson(this,"background_toast","1");
			}
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(goToMarket,Request_Result_Code.REQUEST_CODE_APPRAISER);
		}catch(Exception e){
			e.printStackTrace();
			DialogUtil.showToast(this,"未安装应用市场或未找到该应用");
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations closes this screen without a transition.
		overridePendingTransition(0,0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result of request REQUEST_CODE_APPRAISER is passed back as RESULT_OK.
		if(requestCode == Request_Result_Code.REQUEST_CODE_APPRAISER){
			setResult(Activity.RESULT_OK,data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
