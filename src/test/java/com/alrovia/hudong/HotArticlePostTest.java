package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Posting a text to the 爆笑 topic from its page: an empty text is refused with the editor's
 * message; a filled one is accepted by the server and waits for review.
 */
@RunWith(RobolectricTestRunner.class)
public class HotArticlePostTest {

	@Test
	public void anEmptyTextIsRefusedAndAFilledOneWaitsForReview() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		Intent topic = new Intent(RuntimeEnvironment.getApplication(), BookWebActivity.class)
				.putExtra("url", "https://learnsite.example/B23F40").putExtra("title", "爆笑").putExtra("LEFT_TITLE", "发现");
		launcher.open(topic, 2000);
		launcher.current().findViewById(R.id.tv_upload).performClick();
		launcher.follow(2000);
		launcher.click("文字", 2000);
		Speek_Add_ArticleActivity editor = (Speek_Add_ArticleActivity) launcher.current();

		((EditText) editor.findViewById(R.id.et_title)).setText("今天的笑话");
		launcher.click("发布", 1000);
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());

		((EditText) editor.findViewById(R.id.et_content)).setText("老师说考试不难，我信了。");
		launcher.click("发布", 8000);
		assertEquals("提交成功，等待审核", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
	}
}
