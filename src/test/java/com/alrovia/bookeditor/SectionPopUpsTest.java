package com.alrovia.bookeditor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The section editor as the book's contents open a new section: its tool bar's text colour and
 * text style icons open their pop-ups over the tool bar at the first tap, one at a time, each placed
 * by the editor over its icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SectionPopUpsTest {

	@Test
	public void colourAndStylePopUpsOpen() throws Exception {
		StubServer.start();
		SectionEntity section = new SectionEntity();
		section.id = "1";
		section.sectionName = "第一节";
		Activity editor = new Launcher().open(new Intent(RuntimeEnvironment.getApplication(), BookSectionHtmlEditorActivity.class)
				.putExtra("contentType", "chap").putExtra("section", section).putExtra("chapterId", "1")
				.putExtra("bookId", "1").putExtra("bookName", "书").putExtra("categoryId", "1").putExtra("chapName", "第一章"), 3000);
		View colours = editor.findViewById(R.id.ll_color_window), styles = editor.findViewById(R.id.ll_text_window);

		View colour = editor.findViewById(R.id.iv_text_color), style = editor.findViewById(R.id.iv_text_style);

		colour.performClick();
		assertEquals(View.VISIBLE, colours.getVisibility());
		// placed over the icon as the editor places it
		assertEquals(colour.getWidth() / 2 * 5 - DensityUtil.dip2px(editor, 100),
				((RelativeLayout.LayoutParams) colours.getLayoutParams()).leftMargin);

		style.performClick();
		assertEquals(View.GONE, colours.getVisibility());
		assertEquals(View.VISIBLE, styles.getVisibility());
		assertEquals(style.getWidth() / 2 * 3 - DensityUtil.dip2px(editor, 55),
				((RelativeLayout.LayoutParams) styles.getLayoutParams()).leftMargin);
	}
}
