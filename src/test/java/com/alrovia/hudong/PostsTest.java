package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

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
 * A user's posts page, opened from his friend page (signed in, with the position the face-to-face
 * screen stores), lists his posts; a post opens with its comments, and a comment and 顶 reach it.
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
		com.alrovia.util.SharedUtil.setFriendId(RuntimeEnvironment.getApplication(), "50001");
		com.alrovia.util.SharedUtil.setLatitude(RuntimeEnvironment.getApplication(), "31.2304");
		com.alrovia.util.SharedUtil.setLongitude(RuntimeEnvironment.getApplication(), "121.4737");
		launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), FriendDetail.class).putExtra("friendid", "50002")
				.putExtra("userID", "50001").putExtra("LEFT_TITLE", "返回"), 3000);
		waitFor(() -> launcher.texts().contains("考研人"));
		launcher.find(R.id.rl_photos).performClick();
		launcher.follow(3000);
		UserSpeekListActivity page = (UserSpeekListActivity) launcher.current();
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
		assertTrue(launcher.texts().stream().anyMatch(t -> t.endsWith("：写得清楚")));
		launcher.click("顶", 1000);
		waitFor(() -> serverPost().contains("\"good\": 2"));
		assertTrue(serverPost().contains("写得清楚"));
	}

	/** A 顶 whose request fails is taken back, count and mark, so that a second 顶 reaches the post. */
	@Test
	public void aFailedLikeCanBeTriedAgain() throws Exception {
		android.widget.TextView count = (android.widget.TextView) launcher.current().findViewById(R.id.tv_ding_num);
		String before = count.getText().toString();
		System.setProperty("alrovia.proxy", "127.0.0.1:9");
		try {
			launcher.click("顶", 1000);
			waitFor(() -> before.equals(count.getText().toString()));
		} finally {
			System.clearProperty("alrovia.proxy");
		}
		assertEquals(before, count.getText().toString());
		launcher.click("顶", 1000);
		waitFor(() -> serverPost().contains("\"good\": 2"));
		assertTrue(serverPost().contains("\"good\": 2"));
	}

	/** On the user's own posts page (its first row the add tile), a pull-up with all posts shown says 到底啦！. */
	@Test
	public void ownPostsPulledUpReachTheEnd() throws Exception {
		UserSpeekListActivity page = (UserSpeekListActivity) launcher.open(new Intent(RuntimeEnvironment.getApplication(),
				UserSpeekListActivity.class).putExtra("userID", "50001").putExtra("LEFT_TITLE", "返回"), 3000);
		ListView list = (ListView) page.findViewById(R.id.lv_friendspeak);
		waitFor(() -> list.getAdapter().getCount() > 1);
		View pull = page.findViewById(R.id.sc_view);
		ScrollView scroll = ((PullToRefreshScrollView) pull).getRefreshableView();
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 200, 0));
		waitFor(() -> "到底啦！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("到底啦！", ShadowToast.getTextOfLatestToast());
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
