package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alrovia.bean.StartBean;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

/**
 * The start, after SplashActivity and after any restart. On the first open the user agrees to the
 * user agreement and privacy policy first, which is stored as "isFirstOpen". Then the intro pages
 * are shown once for each new set of start pictures that the server gave, else the main screen.
 * The start pictures for the next open are fetched in the background.
 */
public class LoadingActivity extends Activity {

	private boolean intro;

	private Dialog agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// decided before this open fetches new start pictures: those are shown on the next open
		intro = !TextUtils.isEmpty(SharedUtil.getStartPic(this)) && !"1".equals(SharedUtil.getStartPicisShow(this));
		loadStartPic();
		if (TextUtils.isEmpty(SharedUtil.getLocalJson(this, "isFirstOpen"))) {
			agreement = DialogUtil.showFirstAgreement(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					agreement.dismiss();
					SharedUtil.setLocalJson(LoadingActivity.this, "isFirstOpen", "1");
					next();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					agreement.dismiss();
					finish();
				}
			});
		} else {
			next();
		}
	}

	private void next() {
		Intent intent = new Intent();
		if (intro) {
			intent.setClass(this, StartActivity.class);
		} else {
			intent.setClass(this, MainActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Keeps the server's start pictures when they are switched on (run_number 1) and differ from
	 * the kept ones; they are then shown once on the next open.
	 */
	private void loadStartPic() {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				String json = NetUtil.startImg(LoadingActivity.this);
				if (TextUtils.isEmpty(json) || json.equals(SharedUtil.getStartPic(LoadingActivity.this))) {
					return;
				}
				StartBean bean = ParserJson.startImgParser(json);
				if (bean != null && bean.getRun_number() == 1 && bean.getStarts() != null) {
					SharedUtil.setStartPic(LoadingActivity.this, json);
					SharedUtil.setStartPicNum(LoadingActivity.this, String.valueOf(bean.getStarts().size()));
					SharedUtil.setStartPicisShow(LoadingActivity.this, "0");
				}
			}
		});
	}
}
