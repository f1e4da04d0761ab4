package com.alrovia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alrovia.bean.StartBean;
import com.alrovia.bean.UserBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.testing.StubServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * ParserJson turns the server's answers into the beans the screens read: the sign-in answer into
 * the user that the login screen stores, the start pictures into what LoadingActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserJsonTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	private static UserBean login(Activity activity, String account, String password) {
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(activity);
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("token",
				MD5Util.md5To32("MobileUserLogin_" + account + "_" + password + "_YOUR_TOKEN_SALT")));
		return ParserJson.userselfParser(NetUtil.JSONTokener(HttpUtil.requestByPost(activity, URL.MobileUserLogin, params)));
	}

	@Test
	public void signInAnswerBecomesTheUser() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		UserBean user = login(activity, "reader01", "reader01pw");
		assertEquals(1, user.getRun_number());
		assertEquals("c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001", user.getUser_key());
		assertEquals("1001", user.getUserId());
		assertEquals("50001", user.getFriendId());
		assertEquals("70001", user.getTkUserid());
		assertEquals("林晓", user.getNickName());

		UserBean refused = login(activity, "reader01", "wrong");
		assertTrue(refused.getRun_number() != 1);
		assertEquals("账号或密码错误", refused.getErrMsg());
		assertNull(refused.getUser_key());
	}

	@Test
	public void startPicturesOfToday() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		StartBean start = ParserJson.startImgParser(NetUtil.startImg(activity));
		assertEquals(1, start.getRun_number());
		assertEquals(3, start.getStarts().size());
		StartBean android = start.getStarts().get(2);
		assertEquals("android", android.getType());
		assertTrue(android.getPic().startsWith("https://app.learnsite.example/upload/start/3.jpg?w="));

		assertNull(ParserJson.startImgParser(""));
		assertNull(ParserJson.startImgParser("<html>502</html>"));
	}
}
