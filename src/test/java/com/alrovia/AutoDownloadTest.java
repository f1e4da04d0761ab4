package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The auto-download setting as 设置 opens it: the chosen option is kept and shown checked when the
 * page opens again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class AutoDownloadTest {

	@Test
	public void chosenOptionIsKept() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "我的");
		assertTrue(launcher.click("设置", 15000));
		assertTrue(launcher.click("自动下载设置", 5000));
		AutoDownloadSettingActivity page = (AutoDownloadSettingActivity) launcher.current();
		assertTrue(launcher.click("从不自动下载", 5000));
		assertEquals(2, SharedUtil.getDownloadStrategy(page));

		page.finish();
		assertTrue(launcher.click("自动下载设置", 5000));
		AutoDownloadSettingActivity again = (AutoDownloadSettingActivity) launcher.current();
		assertTrue(((RadioButton) again.findViewById(R.id.rb_download_never)).isChecked());
		assertEquals(View.VISIBLE, again.findViewById(R.id.icon_2).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.icon_0).getVisibility());
	}
}
