package com.alrovia.bookeditor;

import static com.alrovia.bookeditor.ChapterEditorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovia.BookWebActivity;
import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * An article imported from a web address and published, as a page in BookWebActivity starts it
 * (its script calls createNewImport on the page bridge; the test calls it as the page does): an
 * empty address is refused, the page at the address is read by the server and shown, then
 * uploaded as the user's article and published.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ArticlePublishTest {

	private final Launcher launcher = new Launcher();

	/** A signed-in user's page in BookWebActivity; its bridge as the page's script reaches it. */
	private JavaBridgeCommon page() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setUserId(app, "1002");
		SharedUtil.setTourist(app, false);
		Activity web = launcher.open(new Intent(app, BookWebActivity.class).putExtra("title", "出书")
				.putExtra("url", "http://read.learnsite.example/shidu/2002").putExtra("LEFT_TITLE", "返回"), 5000);
		return (JavaBridgeCommon) shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("do_question");
	}

	@Test
	public void newArticleGetsItsDraftIdFirst() throws Exception {
		page().createNewArticle();
		waitFor(() -> launcher.current() instanceof AddArticleActivity || shadowOf(launcher.current()).peekNextStartedActivity() != null);
		launcher.follow(3000);
		AddArticleActivity editor = (AddArticleActivity) launcher.current();
		assertTrue(Integer.parseInt(((ArticleEntity) editor.getIntent().getSerializableExtra("article")).bookId) > 0);
	}

	@Test
	public void articleImportedFromAddressAndPublished() throws Exception {
		page().createNewImport();
		launcher.follow(5000);
		assertTrue(launcher.current() instanceof AddImportActivity);

		assertTrue(launcher.click("转入", 3000));
		assertEquals("输入网址不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) launcher.current().findViewById(R.id.edt_url)).setText("read.learnsite.example/shidu/2002");
		assertTrue(launcher.click("转入", 10000));
		waitFor(() -> launcher.current() instanceof ImportPreViewActivity);
		assertEquals("考研英语阅读精讲", ((TextView) launcher.current().findViewById(R.id.tv_import_title)).getText().toString());

		Activity preview = launcher.current();
		preview.findViewById(R.id.top_publish).performClick();
		waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
		launcher.follow(3000);
		Activity publish = launcher.current();
		publish.findViewById(R.id.btn_publish).performClick();
		waitFor(publish::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		ArticleEntity published = (ArticleEntity) shadowOf(publish).getResultIntent().getSerializableExtra("BookEntity");
		assertTrue(published.isPublish);
		assertTrue(Integer.parseInt(published.ebookId) > 0);
	}
}
