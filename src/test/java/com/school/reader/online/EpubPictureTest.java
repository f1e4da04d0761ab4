package com.school.reader.online;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A picture in a chapter of a book read online (会计基础一本通's first chapter): the page script
 * hands the reader the chapter's pictures, which it fetches and puts in place as files, and a tap
 * on one, which it opens in ImagePreviewActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class EpubPictureTest {

	@After
	public void pagesOff() {
		ShadowPageWebView.on = false;
	}

	@Test
	public void aTapOnAChaptersPictureOpensIt() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		ShadowPageWebView.on = true; // the pages run read/read.js
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("id", "2003")
				.putExtra("name", "会计基础一本通"), 15000); // the book's page, as its category list opens it
		launcher.find(R.id.read_button).performClick();
		for (String step : new String[] { "继续阅读", "下一步", "下一步", "知道了" }) { // on mobile data; the reading guide
			assertTrue(launcher.texts().toString(), launcher.click(step, 15000));
		}
		ViewGroup reader = (ViewGroup) launcher.find(R.id.readerView);
		String[] src = { "" };
		for (long end = System.currentTimeMillis() + 15000; !src[0].contains("file:") && System.currentTimeMillis() < end;) {
			launcher.follow(200); // till the page shows the picture fetched
			for (int i = 0; i < reader.getChildCount(); i++) {
				if (reader.getChildAt(i) instanceof EpubReaderItem) {
					((EpubReaderItem) reader.getChildAt(i)).evaluateJavascript("(document.querySelector('img') || {}).src",
							v -> src[0] += v);
				}
			}
		}
		assertTrue(launcher.click("会计职能示意图", 3000));
		assertTrue(launcher.current() instanceof ImagePreviewActivity);
		List<?> shown = (List<?>) launcher.current().getIntent().getSerializableExtra("list");
		assertTrue(String.valueOf(shown), shown.size() == 1 && shown.get(0).toString().matches("file:/.*_functions\\.png"));
	}
}
