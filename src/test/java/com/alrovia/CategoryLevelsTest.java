package com.alrovia;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The deeper categories: in the 圈子 tab's 考研 row, 考研考博 (category 1) opens its sub-categories
 * with theirs (ListKaoyanActivity) and 北京 (under 247) its schools (ListProvinceSchoolActivity);
 * in the classes to follow, a class with children opens them (FollowClassSubActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class CategoryLevelsTest {

	@Test
	public void categoryTabOpensTheThirdLevel() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		MainActivity main = StorePath.mainTab(launcher, "圈子");
		StorePath.tapItem(launcher, "考研考博");
		assertTrue(launcher.current() instanceof ListKaoyanActivity);
		StorePath.waitFor(() -> launcher.texts().contains("数学一"));

		launcher.current().finish();
		launcher.follow(2000);
		StorePath.tapItem(launcher, "北京");
		assertTrue(launcher.current() instanceof ListProvinceSchoolActivity);
		StorePath.waitFor(() -> launcher.texts().contains("清华大学"));
	}

	@Test
	public void aClassWithChildrenOpensThem() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), FollowClassActivity.class), 15000);
		assertTrue(launcher.click("考研", 15000));
		assertTrue(launcher.click("考研考博类", 15000));
		assertTrue(launcher.current() instanceof FollowClassSubActivity);
		assertTrue(launcher.texts().contains("考研数学"));
	}
}
