package com.sc.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.sc.tk.constants.Constants;
import com.sc.tk.db.DownloadTikuHelper;
import com.sc.tk.download.activity.OffDoActivity;
import com.sc.tk2.activity.OffDoTiKu1Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * "下载" on a bank's page downloads it (the stand-in builds its question database); the bank then
 * opens from my downloads, its mock exam is done offline and handed in, and the offline 成绩统计
 * shows its score and report.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void downloadBankDoItOfflineAndSeeItsStatistics() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Application app = RuntimeEnvironment.getApplication();
		Launcher screens = new Launcher();
		Screens.openBankMenu(screens, "901", "考研政治题库");
		screens.current().finish(); // back on the bank's page
		screens.click("下载", 3000); // DownloadReceiver starts DownLoadService, which the device runs
		Screens.waitFor(() -> "3".equals(state(app, "901")));

		Bundle bundle = new Bundle(); // as my downloads (DownLoadFragment) opens a finished bank
		bundle.putString("questionID", "901");
		bundle.putString("questionName", "考研政治题库");
		bundle.putString("questionCount", "3");
		bundle.putString("questionCharge", "0");
		bundle.putString("isBuy", "1");
		Constants.offLineIsBuy = "1";
		screens.open(new Intent(app, OffDoTiKu1Activity.class).putExtra("bundle", bundle), 1000);
		Screens.waitFor(() -> Screens.tap(screens.screen(), "2023年考研政治真题", 0)); // a timed paper: under 模拟考试 alone
		screens.follow(3000);
		final OffDoActivity paper = (OffDoActivity) screens.current();
		Screens.waitFor(() -> Screens.page(paper, 0) != null);
		ViewPager pager = (ViewPager) paper.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(Screens.page(paper, 0).contains(">B.理论和实践的关系问题</li>"));
		assertEquals("A", paper.myAnswer("A"));
		pager.setCurrentItem(1);
		Screens.waitFor(() -> Screens.page(paper, 1) != null);
		paper.myAnswer("B");
		paper.findViewById(R.id.header_back).performClick();
		screens.click("确认", 1000);

		screens.current().findViewById(R.id.header_set).performClick(); // the offline bank's "more"
		Screens.waitFor(() -> Screens.tap(Screens.popup(), "成绩统计"));
		screens.follow(3000);
		Screens.waitFor(() -> Screens.tap(screens.screen(), "分数：2分"));
		screens.follow(3000);
		assertTrue(screens.texts().contains("分数：  2 分"));
		screens.click("答题报告", 3000);
		Screens.waitFor(() -> screens.texts().contains("50%"));
		assertEquals("[单选题, 2, 1, 1, 50%, 多选题, 1, 0, 0, 0%]", screens.texts().toString());
	}

	private static String state(Application app, String bank) {
		try (Cursor c = DownloadTikuHelper.getInstance(app).getReadableDatabase()
				.rawQuery("select downloadState from offLine_tiku where questionID=?", new String[] { bank })) {
			return c.moveToNext() ? c.getString(0) : null;
		}
	}
}
