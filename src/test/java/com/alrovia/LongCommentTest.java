package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alrovia.bean.NCEEntity;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A comment of more than twelve lines, written on a book's comments page, shows one line; a tap on
 * it opens its full text (全文), also after the list has reloaded with the new comment on a row
 * that showed another.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class LongCommentTest {

	@Test
	public void aLongCommentsFullTextIsTheTappedComment() throws Exception {
		StubServer.start();
		StorePath.read("/__stub__/reset");
		StorePath.signIn("50001", "1001", "70001", "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		Launcher launcher = new Launcher();
		NCEEntity book = new NCEEntity();
		book.productID = 2001;
		book.productPlat = 1;
		book.productName = "考研政治核心考点";
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), ProductNoteCommentErrorActivity.class)
				.putExtra("isEbook", true).putExtra("isAll", true).putExtra("type", 1).putExtra("bean", book), 15000);
		StorePath.waitFor(() -> launcher.texts().contains("第二章讲得透彻。"));
		String text = "这一章把物质与意识的关系讲得很透彻，例题也很典型。".repeat(20);
		assertTrue(launcher.click("写评论", 5000));
		((EditText) launcher.find(R.id.et_content)).setText(text);
		launcher.tap(launcher.find(R.id.rl_send), 15000);
		StorePath.waitFor(() -> launcher.texts().contains(text));
		assertTrue(launcher.click(text, 5000));
		assertEquals(text, launcher.current().getIntent().getStringExtra("content"));
		StorePath.read("/__stub__/reset");
	}
}
