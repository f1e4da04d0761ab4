package com.alrovia;

import static org.junit.Assert.assertTrue;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The discover tab's 分类 button opens the categories (BookClassActivity), each row with its sub-categories. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class BookClassTest {

	@Test
	public void classButtonOpensTheCategories() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		MainActivity main = StorePath.mainTab(launcher, "发现");
		main.findViewById(R.id.theme_tv_class).performClick(); // 分类 on the tab
		launcher.follow(15000);
		assertTrue(launcher.current() instanceof BookClassActivity);
		StorePath.waitFor(() -> launcher.texts().contains("考研考博") && launcher.texts().contains("经济学"));
	}
}
