package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.MD5Util;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * 添加手机联系人: the phone's contacts that are users show with their relation to the signed-in user
 * (a friend, one who asked, one to add), the others to invite; a request to one goes out and waits
 * in his friend messages, and its row's 等待验证 sends no other.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {

	private static void until(Launcher launcher, String... texts) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!launcher.texts().containsAll(List.of(texts)) && System.currentTimeMillis() < end) {
			launcher.follow(300);
		}
	}

	@Test
	public void contactsThatAreUsersAndARequest() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		Launcher.grantPermissions(); // the contacts
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50001");
		SharedUtil.setLatitude(app, "31.2304");
		SharedUtil.setLongitude(app, "121.4737");
		Launcher launcher = new Launcher();
		launcher.open(new Intent(app, AddFriendsActivity.class).putExtra("LEFT_TITLE", "返回"), 2000);
		launcher.click("添加手机联系人", 2000);
		assertTrue(launcher.current() instanceof AddFromListActivity);
		String[] rows = { "有3个朋友可添加为好友：", "联系人:李明", "已添加好友", "联系人:王同学", "处理请求", "联系人:赵老师", "添加",
				"有2个朋友可邀请：", "联系人:张阿姨" };
		until(launcher, rows); // the rows come after the headings
		List<String> shown = launcher.texts();
		assertTrue(shown.toString(), shown.containsAll(List.of(rows)));

		launcher.click("添加", 1000); // 赵老师 is 题库考生21
		until(launcher, "等待验证");
		assertEquals("好友请求发送成功,等待对方确认.", ShadowToast.getTextOfLatestToast());
		assertTrue(launcher.texts().contains("等待验证"));
		String url = "https://app.learnsite.example/app/MessageHandler/FriendMessage.ashx?method=GetList&userID=50021&token="
				+ MD5Util.md5To32("GetList_50021");
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("申请添加您为好友."));
		}

		int dialogs = ShadowDialog.getShownDialogs().size();
		launcher.click("等待验证", 2000); // the row's label sends no second request (正在发送好友申请...)
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
