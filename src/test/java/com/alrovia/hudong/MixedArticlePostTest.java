package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.widget.EditText;

import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/**
 * A 图文 article to the 奇闻 topic, from its page's upload button: without a title it is refused; with
 * one, the page the editor builds is sent and waits for review.
 */
@RunWith(RobolectricTestRunner.class)
public class MixedArticlePostTest {

	/** The 图文 editor, opened from the 奇闻 topic's upload button. */
	private static Mixed_Add_ArticleActivity openEditor(Launcher launcher) throws Exception {
		StubServer.start();
		Intent topic = new Intent(RuntimeEnvironment.getApplication(), BookWebActivity.class)
				.putExtra("url", "https://learnsite.example/1F788B").putExtra("title", "奇闻").putExtra("LEFT_TITLE", "发现");
		launcher.open(topic, 2000);
		launcher.current().findViewById(R.id.tv_upload).performClick();
		launcher.follow(2000);
		launcher.click("图文", 2000);
		return (Mixed_Add_ArticleActivity) launcher.current();
	}

	@Test
	public void anUntitledArticleIsRefusedAndATitledOneWaitsForReview() throws Exception {
		Launcher launcher = new Launcher();
		Mixed_Add_ArticleActivity editor = openEditor(launcher);

		((EditText) launcher.field(R.id.et_content)).setText("每天复习两小时。");
		launcher.click("发布", 1000);
		assertEquals("标题内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) editor.findViewById(R.id.et_title)).setText("期末复习心得");
		launcher.click("发布", 8000);
		assertEquals("提交成功，等待审核", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		try (InputStream in = new URL("https://app.learnsite.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3&userId=10009")
				.openStream()) {
			String mine = new String(in.readAllBytes(), "UTF-8");
			assertTrue(mine, mine.contains("期末复习心得") && mine.contains("每天复习两小时。"));
		}
	}

	@Test
	public void aTitleWithASlashEndsTheWaitWithAnError() throws Exception {
		Launcher launcher = new Launcher();
		Mixed_Add_ArticleActivity editor = openEditor(launcher);

		((EditText) launcher.field(R.id.et_content)).setText("每天复习两小时。");
		((EditText) editor.findViewById(R.id.et_title)).setText("上/下册复习");
		launcher.click("发布", 8000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(editor.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void aLinkKeepsTheAddressItWasChangedTo() throws Exception {
		Launcher launcher = new Launcher();
		Mixed_Add_ArticleActivity editor = openEditor(launcher);
		EditText content = (EditText) launcher.field(R.id.et_content);
		content.requestFocus();
		editor.findViewById(R.id.iv_text_link).performClick();
		Dialog link = ShadowDialog.getLatestDialog();
		((EditText) link.findViewById(R.id.et_url)).setText("http://old.example/a");
		((EditText) link.findViewById(R.id.et_name)).setText("真题");
		link.findViewById(R.id.alert_yes).performClick();
		content.getText().getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
		link = ShadowDialog.getLatestDialog();
		((EditText) link.findViewById(R.id.et_url)).setText("http://new.example/b");
		link.findViewById(R.id.alert_yes).performClick();

		editor.findViewById(R.id.top_preview).performClick();
		launcher.follow(3000);
		String page = launcher.current().getIntent().getStringExtra("data");
		assertTrue(page, page.contains("http://new.example/b") && !page.contains("old.example"));
	}
}
