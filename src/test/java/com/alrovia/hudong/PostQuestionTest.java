package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A post on a bank's question, opened as the discover page opens a hot post (openSpeekDetail): its
 * 查看该试题 link opens the question with its options, answer and analysis.
 */
@RunWith(RobolectricTestRunner.class)
public class PostQuestionTest {

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void thePostsLinkOpensItsQuestion() throws Exception {
		StubServer.start();
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaBridgeCommon(page).openSpeekDetail("8107");
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Launcher launcher = new Launcher();
		SingleSpeekActivity post = (SingleSpeekActivity) launcher.open(shadowOf(page).getNextStartedActivity(), 3000);
		TextView about = (TextView) post.findViewById(R.id.tv_book_msg);
		waitFor(() -> about.getText().toString().contains("查看该试题"));
		Spanned text = (Spanned) about.getText();
		int at = text.toString().indexOf("查看该试题");
		ClickableSpan[] links = text.getSpans(at, at + 1, ClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(about);
		launcher.follow(3000);

		QuestionDetailActivity question = (QuestionDetailActivity) launcher.current();
		ListView list = (ListView) question.findViewById(R.id.lv_questionlist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(launcher.texts().contains("哲学的基本问题是"));
		assertTrue(launcher.texts().contains("思维和存在的关系问题是哲学的基本问题。"));
	}
}
