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
 * A package's page (QTBookActivity), as a video course's read button opens it: what the package
 * holds (GetQuanTaoBooks) by group, the course with its lectures, and the price to buy it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PackageScreenTest {

	@Test
	public void videoCourseListsItsLectures() throws Exception {
		StubServer.start();
		Launcher.grantPermissions(); // storage, which the page asks for
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("id", "2004")
				.putExtra("name", "四级词汇视频课"), 15000); // as its category list opens it
		launcher.find(R.id.read_button).performClick();
		launcher.follow(15000);
		assertTrue(launcher.current() instanceof QTBookActivity);
		StorePath.waitFor(() -> launcher.texts().contains("•  第1讲 高频动词"));
		assertTrue(launcher.texts().contains("本视频课程共包括1个视频 (共10分钟) 。"));
		StorePath.waitFor(() -> launcher.texts().contains("直接购买\n19.00元"));
	}
}
