package com.alrovia.bookeditor;

import static com.alrovia.bookeditor.ChapterEditorTest.newBook;
import static com.alrovia.bookeditor.ChapterEditorTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;

/** A picture of the phone's put into the section page: a finger on it offers 换图/美图, and 美图 opens it in the picture editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SectionPictureTest {

	private final boolean pages = ShadowPageWebView.on;

	@After
	public void pagesAsBefore() {
		ShadowPageWebView.on = pages;
	}

	@Test
	public void pictureOpensInTheEditor() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setUserId(app, "1002");
		SharedUtil.setTourist(app, false);
		ShadowPageWebView.on = true;
		Launcher.grantPermissions(); // the pictures on the card
		new File(ToolsUtil.COVER_IMAGE).mkdirs(); // MainActivity makes it, which the test passes by
		Launcher launcher = new Launcher();
		newBook(launcher);
		assertTrue(launcher.click("第一节", 10000));
		waitFor(() -> launcher.current() instanceof BookSectionHtmlEditorActivity);
		launcher.tap(launcher.seek(R.id.richText), 3000);
		launcher.tap(launcher.seek(R.id.iv_text_iamge), 3000);
		assertTrue(launcher.click("从本地选择照片", 5000));
		launcher.tap(((ViewGroup) launcher.seek(R.id.tablegrid)).getChildAt(1), 3000);
		assertTrue(launcher.click("确定", 10000));
		waitFor(() -> launcher.current() instanceof BookSectionHtmlEditorActivity);
		ShadowPageWebView page = Shadow.extract(launcher.current().findViewById(R.id.richText));
		assertTrue(page.tapPicture(0));
		launcher.follow(3000);
		assertTrue(launcher.click("美图", 5000));
		waitFor(() -> launcher.current() instanceof ImageEditorNewActivity);
		assertTrue(new File(launcher.current().getIntent().getStringExtra("imagePath")).length() > 0);
	}
}
