package com.school.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.BookUtil;
import com.school.reader.marker.TextSelectionSupport;
import com.school.reader.ui.WebReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A picture in a chapter of a downloaded book (the stand-in's EPUB of 会计基础一本通): the EPUB
 * reader's page script hands a tap on it to the reader (TextSelection.jsImage), which opens the
 * picture in ImageViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class EpubPictureTest {

	@Test
	public void aTapOnAChaptersPictureOpensIt() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		BookBean bean = new BookBean();
		bean.setId("2003");
		bean.setName("会计基础一本通");
		bean.setBook_file("http://127.0.0.1/books/2003.epub");
		File file = new File(BookUtil.getEpubOrigPath(RuntimeEnvironment.getApplication(), bean));
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(bean.getBook_file()).openStream()) { // the book as a download leaves it
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		BookUtil.openBook(shelf, bean, true);
		launcher.open(shadowOf(shelf).getNextStartedActivity(), 15000);
		WebReader reader = (WebReader) launcher.current().findViewById(R.id.epub_reader_view);
		ShadowWebView page = null;
		for (long end = System.currentTimeMillis() + 15000; page == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			for (int i = 0; i < reader.getChildCount(); i++) {
				View child = reader.getChildAt(i);
				ShadowWebView.LoadDataWithBaseURL data = child instanceof android.webkit.WebView && child.getVisibility() == View.VISIBLE
						? shadowOf((android.webkit.WebView) child).getLastLoadDataWithBaseURL() : null;
				if (data != null && data.data.contains("会计职能示意图")) {
					page = shadowOf((android.webkit.WebView) child);
				}
			}
		}
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page.getLastLoadDataWithBaseURL().data);
		assertTrue(img.find());
		((TextSelectionSupport) page.getJavascriptInterface(TextSelectionSupport.JS_INTERFACE)).jsImage(img.group(1)); // the page script's tap
		launcher.follow(5000);
		assertTrue(launcher.current() instanceof ImageViewActivity);
		assertEquals(img.group(1), launcher.current().getIntent().getStringExtra(ImageViewActivity.URL_KEY));
		assertTrue(!launcher.current().isFinishing());
	}
}
