package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alrovia.GroupDialog;
import com.alrovia.GroupManage;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.MD5Util;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

import org.junit.Before;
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
 * Signed in as 50001 (林晓, with the position the face-to-face screen stores): the circles search
 * lists the circles with the word; a friend's ··· sends a report with its reason and deletes him;
 * the group screen adds a group and renames one.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsCirclesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Launcher launcher = new Launcher();

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private static String get(String method, String query) throws Exception {
		try (InputStream in = new URL("https://app.learnsite.example/app/FriendHandler/" + method + "&userID=50001" + query).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Before
	public void signIn() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		SharedUtil.setFriendId(app, "50001");
		SharedUtil.setLatitude(app, "31.2304");
		SharedUtil.setLongitude(app, "121.4737");
	}

	@Test
	public void searchCircles() throws Exception {
		launcher.open(new Intent(app, CircleSearchActivity.class).putExtra("LEFT_TITLE", "学友圈"), 2000);
		((EditText) launcher.field(R.id.circles_edt_search)).setText("量子");
		launcher.tap(launcher.seek(R.id.allfriends_img_search), 3000);
		assertEquals("未搜索到结果", ShadowToast.getTextOfLatestToast());
		((EditText) launcher.find(R.id.circles_edt_search)).setText("会计");
		launcher.tap(launcher.seek(R.id.allfriends_img_search), 3000);
		ListView list = (ListView) launcher.current().findViewById(R.id.lv_circle_list);
		waitFor(() -> list.getAdapter() != null);
		assertTrue(launcher.texts().contains("会计学习小组"));
	}

	@Test
	public void reportThenDeleteAFriend() throws Exception {
		launcher.open(new Intent(app, FriendDetail.class).putExtra("friendid", "50003").putExtra("userID", "50001")
				.putExtra("LEFT_TITLE", "返回"), 3000);
		waitFor(() -> launcher.texts().contains("手机用户0003"));
		launcher.click("···", 2000);
		launcher.click("举报", 2000);
		launcher.click("广告骚扰", 2000);
		GroupDialog.ed_newgroup.setText("总发广告");
		launcher.tap(launcher.seek(R.id.rl_sure), 3000);
		waitFor(() -> "举报信息已提交,等待客服确认".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("举报信息已提交,等待客服确认", ShadowToast.getTextOfLatestToast());

		launcher.click("删除好友", 2000);
		launcher.tap(launcher.seek(R.id.rl_sure), 3000);
		waitFor(() -> "好友已删除！".equals(ShadowToast.getTextOfLatestToast()));
		String friends = get("Friend.ashx?method=GetFriends", "&token=" + MD5Util.md5To32("GetFriends_50001_scxuexi"));
		assertFalse(friends, friends.contains("50003"));
	}

	@Test
	public void addAndRenameGroups() throws Exception {
		String groups = get("FriendGroup.ashx?method=GetList", "");
		launcher.open(new Intent(app, GroupManage.class).putExtra("list", ParserJson.getGroupsParser(groups.substring(1)))
				.putExtra("userID", "50001").putExtra("LEFT_TITLE", "返回"), 2000);
		launcher.click("添加分组", 2000);
		GroupDialog.ed_newgroup.setText("同学");
		launcher.tap(launcher.seek(R.id.rl_sure), 2000);
		waitFor(() -> launcher.texts().contains("同学"));
		launcher.click("研友", 2000);
		GroupDialog.ed_newgroup.setText("考研研友");
		launcher.tap(launcher.seek(R.id.rl_sure), 2000);
		waitFor(() -> launcher.texts().contains("考研研友"));
		String now = get("FriendGroup.ashx?method=GetList", "");
		assertTrue(now, now.contains("\"同学\"") && now.contains("\"考研研友\"") && !now.contains("\"研友\""));
	}
}
