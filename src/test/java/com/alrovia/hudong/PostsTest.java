package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A user's posts page, opened as the friend page opens it, lists his posts; a post opens with its
 * comments, and a visitor's comment and 顶 reach the post.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

	private Launcher launcher;

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Before
	public void openPost() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		launcher = new Launcher();
		Intent posts = new Intent(RuntimeEnvironment.getApplication(), UserSpeekListActivity.class)
				.putExtra("userID", "50002").putExtra("name", "考研人").putExtra("LEFT_TITLE", "发现");
		UserSpeekListActivity page = (UserSpeekListActivity) launcher.open(posts, 3000);
		ListView list = (ListView) page.findViewById(R.id.lv_friendspeak);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(3, list.getAdapter().getCount());
		launcher.click("今天把政治第一章的选择题刷完了，错题整理在本子上。", 3000);
	}

	@Test
	public void aPostShowsItsComments() throws Exception {
		assertTrue(launcher.current() instanceof SingleSpeekActivity);
		assertTrue(launcher.texts().contains("林晓：加油！一起冲。"));
	}

	@Test
	public void aCommentAndALikeReachThePost() throws Exception {
		SingleSpeekActivity post = (SingleSpeekActivity) launcher.current();
		launcher.click("评论", 1000);
		((android.widget.EditText) post.findViewById(R.id.friend_edt_content)).setText("写得清楚");
		launcher.click("发送", 1000);
		ListView replies = (ListView) post.findViewById(R.id.lv_replay_list);
		waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2);
		assertTrue(launcher.texts().contains("游客：写得清楚"));
		launcher.click("顶", 1000);
		waitFor(() -> serverPost().contains("\"good\": 2"));
		assertTrue(serverPost().contains("写得清楚"));
	}

	private static String serverPost() {
		try (InputStream in = new URL("https://app.learnsite.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam2&talkID=8101")
				.openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
