package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The 我的 page's two rows that open the app's own screens (DownloadFragment.openOutLink): 收藏与浏览
 * lists the signed-in user's collected products, one of which is uncollected, and the viewed ones;
 * 笔记评论纠错 the products with his notes, corrections and comments, with their counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MyTracksTest {

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void collectedAndNotedProductsFromMine() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		Launcher.grantPermissions();
		SharedUtil.setFriendId(RuntimeEnvironment.getApplication(), "50001");
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 3000);
		// the follow-class prompt and the start pop-up ad open in either order
		for (String close : new String[] { "跳过", "×", "跳过" }) {
			launcher.click(close, 1500);
		}
		assertTrue(launcher.click("我的", 1500));

		assertTrue(launcher.click("收藏与浏览", 2000));
		waitFor(() -> launcher.texts().contains("[电子书]考研政治核心考点"));
		assertTrue(launcher.current() instanceof TracksModifyActivity);
		assertTrue(launcher.texts().contains("[题库]考研政治题库"));
		launcher.tap(launcher.find(R.id.iv_delete_item), 1000); // the bank, collected last
		assertTrue(launcher.click("取消收藏", 1000));
		waitFor(() -> !collected().contains("\"901\""));
		assertFalse(collected().contains("\"901\""));
		assertFalse(launcher.texts().contains("[题库]考研政治题库"));
		assertTrue(launcher.texts().contains("[电子书]考研政治核心考点"));
		assertTrue(launcher.click("我的浏览", 1000)); // the viewed ones
		waitFor(() -> launcher.texts().contains("[电子书]四级英语短文精读"));
		assertTrue(launcher.texts().contains("[电子书]四级英语短文精读"));

		launcher.current().finish();
		launcher.follow(1000);
		assertTrue(launcher.click("笔记评论纠错", 2000));
		waitFor(() -> launcher.texts().contains("经济学原理笔记"));
		assertTrue(launcher.current() instanceof NoteCommentErrorActivity);
		// 考研政治核心考点, 经济学原理笔记 and the image article reader01 commented on
		assertEquals("电子书3种", launcher.texts().get(launcher.texts().indexOf("笔记/纠错/评论") + 1));
		int row = launcher.texts().indexOf("经济学原理笔记");
		assertEquals("笔记1条", launcher.texts().get(row + 1));
		assertEquals("纠错1条", launcher.texts().get(row + 2));
	}

	@Test
	public void notedProductsShowWhenTheListWasEmptyBefore() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		Launcher.grantPermissions();
		SharedUtil.setFriendId(RuntimeEnvironment.getApplication(), "50021"); // no notes, corrections or comments yet
		Launcher launcher = new Launcher();
		NoteCommentErrorActivity page = (NoteCommentErrorActivity) launcher.open(new Intent(RuntimeEnvironment.getApplication(),
				NoteCommentErrorActivity.class).putExtra("LEFT_TITLE", "返回"), 3000);
		View none = page.findViewById(R.id.tv_none_all);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.getVisibility());

		// a correction from the reader's selection window, then the list pulled down again
		HttpURLConnection post = (HttpURLConnection) new URL("https://www.learnsite.example/Topper/Ajax/AppFeedback.ashx"
				+ "?method=SaveEBookFeedBack").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write("memberId=50021&eBookId=2001&feedContent=%E5%8E%9F%E6%96%87%E6%9C%89%E8%AF%AF".getBytes("UTF-8"));
		}
		assertEquals(200, post.getResponseCode());
		((PullToRefreshView) page.findViewById(R.id.pull_to_refresh_all)).setRefreshing(true, true);
		waitFor(() -> launcher.texts().contains("纠错1条"));
		assertTrue(launcher.texts().contains("纠错1条"));
		assertEquals(View.GONE, none.getVisibility());
	}

	/** The user's collected products as the server keeps them. */
	private static String collected() {
		try (InputStream in = new URL("https://app.learnsite.example/app/UserHandler/UserActive.ashx?method=GetUserTrack"
				+ "&UserId=50001&trackType=4").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
