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
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;
import com.sc.tk.db.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * A new article (写图文 on the making page), its page running its script: a picture of the phone's,
 * the typed title, 标题背景 红色横条 behind the title, then 保存 and 发布 under the typed title. The page
 * hands its pictures to the bridge's imageUpLoad: a picture of the phone's is uploaded, a file of the
 * app's own data is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ArticleTitleTest {

	private final Launcher launcher = new Launcher();
	private boolean pages;

	@Before
	public void signIn() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setUserId(app, "1002");
		SharedUtil.setTourist(app, false);
		pages = ShadowPageWebView.on;
		ShadowPageWebView.on = true;
	}

	@After
	public void pagesAsBefore() {
		ShadowPageWebView.on = pages;
	}

	private void tap(int id) throws Exception {
		launcher.tap(launcher.seek(id), 5000);
	}

	@Test
	public void titleAndTitleBackgroundPublished() throws Exception {
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookWebActivity.class).putExtra("title", "")
				.putExtra("url", "https://wx.learnsite.example/lightPages/makeBook.html").putExtra("LEFT_TITLE", "返回"), 3000);
		assertTrue(launcher.click("写图文", 5000));
		waitFor(() -> launcher.current() instanceof AddArticleActivity && launcher.reach(R.id.rl_pic_2) != null);
		tap(R.id.rl_pic_2);
		tap(R.id.v_touch_out);
		((EditText) launcher.field(R.id.et_title)).setText("冲刺笔记");
		assertTrue(launcher.click("标题背景", 5000));
		assertTrue(launcher.click("红色横条", 5000));
		waitFor(() -> launcher.current() instanceof AddArticleActivity);

		tap(R.id.top_save);
		waitFor(() -> launcher.current() instanceof ArticlePublish);
		Activity publish = launcher.current();
		assertEquals("冲刺笔记", ((TextView) publish.findViewById(R.id.tv_article_name)).getText().toString());
		assertTrue(((ArticleEntity) publish.getIntent().getSerializableExtra("bean")).titleHtml
				.matches("<div class=\"M-Art-Head M-Art-Head-1\"[^>]*><div class=\"M-Art-Title\".*"));
		publish.findViewById(R.id.btn_publish).performClick();
		waitFor(publish::isFinishing);
		assertEquals("冲刺笔记", ((ArticleEntity) shadowOf(publish).getResultIntent().getSerializableExtra("BookEntity")).articleName);
	}

	@Test
	public void phonePictureUploadedAppDatabaseNot() throws Exception {
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookWebActivity.class).putExtra("title", "")
				.putExtra("url", "https://wx.learnsite.example/lightPages/makeBook.html").putExtra("LEFT_TITLE", "返回"), 3000);
		assertTrue(launcher.click("写图文", 5000));
		waitFor(() -> launcher.current() instanceof AddArticleActivity && launcher.reach(R.id.rl_pic_2) != null);
		AddArticleActivity editor = (AddArticleActivity) launcher.current();
		WebView page = (WebView) editor.findViewById(R.id.articleEditor);
		String database = DBHelper.getInstance(editor).getWritableDatabase().getPath();
		((ArticleEditor.JavaBridgeController) shadowOf(page).getJavascriptInterface("do_question")).imageUpLoad("file://" + database);
		tap(R.id.rl_pic_2); // the page hands the inserted picture to imageUpLoad
		String[] src = {""};
		waitFor(() -> {
			page.evaluateJavascript("document.querySelector('.M-Art-ImgBox img').getAttribute('src')", v -> src[0] = v);
			return src[0].contains("makerbooks");
		});
		// each upload logs the server's answer, the uploaded file's address: the picture's alone
		List<ShadowLog.LogItem> uploads = ShadowLog.getLogsForTag("上传结果");
		assertEquals(1, uploads.size());
		assertTrue(uploads.get(0).msg.contains("IMG_"));
	}
}
