package com.alrovia.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alrovia.AccountServerActivity;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.MD5Util;
import com.alrovia.util.SharedUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * Author certification after the signature, with the phone's front camera: the head photo is
 * taken and saved, the ID card step refuses a wrong number and takes a right one, and the result
 * step follows.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationPhotoTest {

	private static final String USER = "50001", MOBILE = "13800000001";

	@Test
	public void headPhotoThenIdCard() throws Exception {
		StubServer.start();
		// the user has verified his phone and signed the agreement
		CertificationTest.post("method=reCertify&UserId=" + USER + "&token=" + MD5Util.md5To32("reCertify_" + USER + "_scxuexi"));
		CertificationTest.post("method=getCerValidateCode&UserId=" + USER + "&token="
				+ MD5Util.md5To32("getCerValidateCode_" + USER + "_TOKEN_SALT_PLACEHOLDER"));
		String code = new JSONObject(CertificationTest.get("http://app.learnsite.example/__stub__/sms?mobile=" + MOBILE)).getString("code");
		CertificationTest.post("method=nextStateWithGetValidateCode&UserId=" + USER + "&CerType=0&ValidateCode=" + code);
		CertificationTest.post("method=saveSignInfo&UserId=" + USER + "&signUrl=https://app.learnsite.example/upload/image/1.jpg");
		Context app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, USER);
		SharedUtil.setTourist(app, false);
		Launcher launcher = new Launcher();
		launcher.open(new Intent(app, AccountServerActivity.class), 5000);
		launcher.find(R.id.rl_certification).performClick();
		launcher.follow(5000);
		assertTrue(launcher.current() instanceof CertificationActivity);

		assertTrue(launcher.click("开始认证", 10000)); // on to the step the user stands at
		assertTrue(launcher.click("立即拍摄", 10000)); // the front camera's preview is there to shoot
		long end = System.currentTimeMillis() + 15000; // the photo is saved and uploaded
		while (launcher.find(R.id.ed_new_name) == null && System.currentTimeMillis() < end) {
			launcher.follow(500);
		}
		((EditText) launcher.find(R.id.ed_new_name)).setText("张明");
		((EditText) launcher.find(R.id.ed_new_card)).setText("110105199001011234");
		launcher.tap(launcher.find(R.id.btn_next), 10000);
		assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());
		((EditText) launcher.find(R.id.ed_new_card)).setText("110105199001011232");
		launcher.tap(launcher.find(R.id.btn_next), 10000);
		assertTrue(launcher.texts().contains("数据已提交，正在等待审核"));
	}
}
