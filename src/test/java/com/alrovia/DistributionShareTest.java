package com.alrovia;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A book with a distribution share (the product answer's fenXiaoInch): its page says what a share
 * earns, and its share button opens the distribution share with that sum.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class DistributionShareTest {

	@Test
	public void aBookWithACommissionOpensTheDistributionShare() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("id", "2006")
				.putExtra("name", "四级英语短文精读"), 15000);
		StorePath.waitFor(() -> launcher.texts().contains("分享赚1.2元"));
		launcher.tap(launcher.find(R.id.img_sharing), 5000);
		assertTrue(launcher.current() instanceof FenxiaoShareActivity);
		assertTrue(launcher.texts().stream().anyMatch(t -> t.endsWith("分享（朋友注册并购买后可赚1.20元）")));
	}

	@Test
	public void aMobileUserNameShowsMaskedInItsMiddle() throws Exception {
		StubServer.start();
		SharedUtil.setUserName(RuntimeEnvironment.getApplication(), "13813811234");
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("id", "2006")
				.putExtra("name", "四级英语短文精读"), 15000);
		StorePath.waitFor(() -> launcher.texts().contains("分享赚1.2元"));
		launcher.tap(launcher.find(R.id.img_sharing), 5000);
		assertTrue(launcher.texts().contains("138****1234分享"));
	}
}
