package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alrovia.GroupDialog;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.MD5Util;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Signed in as 50002, with the position the face-to-face screen stores: the add-friend search
 * refuses one's own id and finds another user; from that user's page a friend request goes out
 * and waits in his friend messages.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void searchThenRequest() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setLatitude(app, "31.2304");
		SharedUtil.setLongitude(app, "121.4737");
		Launcher launcher = new Launcher();
		launcher.open(new Intent(app, AddFriendsActivity.class).putExtra("LEFT_TITLE", "返回"), 2000);
		launcher.current().findViewById(R.id.rl_friends_search).performClick();
		launcher.follow(2000);
		FriendListActivity search = (FriendListActivity) launcher.current();
		EditText key = (EditText) search.findViewById(R.id.et_friend_search);

		key.setText("50002");
		launcher.click("搜索", 1000);
		assertEquals("不能加自己为好友", ShadowToast.getTextOfLatestToast());

		key.setText("50003");
		launcher.click("搜索", 1000);
		ListView found = (ListView) search.findViewById(R.id.friendlist_view);
		waitFor(() -> found.getAdapter() != null);
		assertEquals(1, found.getAdapter().getCount());
		assertTrue(launcher.texts().contains("手机用户0003"));

		launcher.click("手机用户0003", 3000);
		assertTrue(launcher.current() instanceof FriendDetail);
		waitFor(() -> launcher.texts().contains("加为好友"));
		launcher.click("加为好友", 1000);
		GroupDialog.ed_newgroup.setText("一起备考吧");
		launcher.click("确定", 1000);
		waitFor(() -> "请求发送成功！\n等待对方确认".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请求发送成功！\n等待对方确认", ShadowToast.getTextOfLatestToast());
		assertTrue(messagesOf("50003").contains("一起备考吧"));
	}

	private static String messagesOf(String user) throws Exception {
		String url = "https://app.learnsite.example/app/MessageHandler/FriendMessage.ashx?method=GetList&userID=" + user
				+ "&token=" + MD5Util.md5To32("GetList_" + user);
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
