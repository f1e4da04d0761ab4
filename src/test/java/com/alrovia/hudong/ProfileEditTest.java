package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The profile editor of a signed-in user (with the position the face-to-face screen stores): a new
 * 昵称, the age (the birth year one wheel row earlier) and, after a print-on-demand product's page
 * has fetched the province file, the region are saved and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@After
	public void restore() throws Exception {
		new java.net.URL("http://127.0.0.1/__stub__/reset").openStream().close();
	}

	@Test
	public void nameAgeAndRegionAreSaved() throws Exception {
		StubServer.start();
		restore();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50001");
		SharedUtil.setUserKey(app, "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		SharedUtil.setTourist(app, false);
		SharedUtil.setLatitude(app, "31.2304");
		SharedUtil.setLongitude(app, "121.4737");
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		OpenActivityUtils.openEbookDetail(page, "2003");
		Launcher launcher = new Launcher();
		launcher.open(shadowOf(page).getNextStartedActivity(), 3000);
		waitFor(() -> !ToolsUtil.isGlobalFileDownloadComplete(app, URL.province_city).isEmpty());

		new JavaBridgeCommon(page).openEditDataActivity();
		EditDataActivity editor = (EditDataActivity) launcher.open(shadowOf(page).getNextStartedActivity(), 3000);
		TextView name = (TextView) editor.findViewById(R.id.tv_nickname);
		waitFor(() -> name.length() > 0);

		launcher.click("昵称", 2000);
		((EditText) launcher.current().findViewById(R.id.et_name_updateprop)).setText("晓林同学");
		launcher.click("保存", 2000);
		assertEquals("晓林同学", name.getText().toString());

		launcher.click("地区", 2000);
		launcher.click("江苏省", 2000);
		launcher.click("南京市", 2000);
		TextView area = (TextView) editor.findViewById(R.id.tv_area);
		waitFor(() -> area.getText().toString().startsWith("江苏省 南京市"));
		assertTrue(area.getText().toString().startsWith("江苏省 南京市"));

		launcher.click("年龄", 2000);
		ListView years = (ListView) launcher.current().findViewById(R.id.lv_year);
		years.smoothScrollBy(-years.getChildAt(0).getHeight(), 200);
		launcher.follow(2000);
		launcher.click("确定", 2000);
		TextView age = (TextView) editor.findViewById(R.id.tv_age);
		assertEquals("29", age.getText().toString());

		waitFor(() -> profile().contains("\"age\": 29"));
		String saved = profile();
		assertTrue(saved, saved.contains("\"nickName\": \"晓林同学\""));
		assertTrue(saved, saved.contains("\"oftenPlace\": \"江苏省 南京市"));
		assertTrue(saved, saved.contains("\"age\": 29"));
	}

	private static String profile() {
		try (InputStream in = new java.net.URL("https://app.learnsite.example/app/userhandler/UserInfo.ashx?method=GetDetails&friendID=50001")
				.openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
