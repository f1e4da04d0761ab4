package com.alrovia.bookeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alrovia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * A new chapter as the contents page opens it: the editor loads the bundled chapter template, with
 * the book's chapter-title template and the editor's page script put in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterEditorTest {

	@Test
	public void newChapterLoadsTemplateWithPageScript() {
		ChapterEntity chapter = new ChapterEntity();
		chapter.id = "3";
		chapter.chapterName = "第一章";
		Intent it = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.alrovia.bookeditor.BookChapHtmlEditorActivity")
				.putExtra("contentType", "chap").putExtra("categoryId", "1").putExtra("chapter", chapter)
				.putExtra("bookId", "900").putExtra("bookName", "春天");
		BookChapHtmlEditorActivity page = Robolectric.buildActivity(BookChapHtmlEditorActivity.class, it).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowWebView.LoadDataWithBaseURL load = shadowOf((RichEditor) page.findViewById(R.id.richText)).getLastLoadDataWithBaseURL();
		assertTrue(load.data.contains("M-ChapTitle-Temp M-ChapTitle-Temp0"));
		assertTrue(load.data.contains("file:///android_asset/books/rich_editor.js"));
		assertTrue(load.data.contains("class=\"M-Content\""));
	}
}
