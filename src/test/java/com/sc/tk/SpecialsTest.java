package com.sc.tk;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.sc.tk2.activity.TuijianGalleryDetailActivity;
import com.sc.tk2.bean.TuiJianTitleGalleryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The 推荐 page's gallery of specials, as the bank app opens it at its first start (the guide's
 * 开始使用, the type choice's 确定): it shows the specials, and a tap on one opens it with its banks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SpecialsTest {

	@Test
	public void aSpecialOpensWithItsBanks() throws Exception {
		StubServer.start();
		Launcher app = new Launcher();
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.sc.tk.activity.Splash"), 8000);
		app.click("开始使用", 3000);
		app.click("确定", 3000);
		Screens.waitFor(() -> {
			ViewPager pager = (ViewPager) app.find(R.id.view_pager);
			return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
		});
		app.tap(app.find(R.id.view_pager), 3000);
		TuijianGalleryDetailActivity special = (TuijianGalleryDetailActivity) app.current();
		String title = ((TuiJianTitleGalleryBean) special.getIntent().getSerializableExtra("bean")).getTitle();
		String bank = title.equals("考研政治冲刺专题") ? "考研政治题库" : "会计从业题库";
		assertTrue(title.equals("考研政治冲刺专题") || title.equals("会计从业备考专题"));
		assertTrue(app.texts().contains("[3D题库]" + bank + "[免费下载]"));
	}
}
