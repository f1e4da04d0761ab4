package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Search as the home tab's search box opens it: an empty box is refused with the page's message,
 * words that match nothing show the empty result, and matching words find the products, a
 * result opening the product's information page; the 资料 tab lists the materials, one opening its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SearchTest {

	@Test
	public void wordsFindTheBooksAndAResultOpensItsPage() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		MainActivity main = StorePath.mainTab(launcher, "首页");
		main.findViewById(R.id.search_edt_search).performClick();
		launcher.follow(5000);
		SearchNewActivity search = (SearchNewActivity) launcher.current();
		// the user reads the history before typing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		search.findViewById(R.id.img_search).performClick();
		assertEquals("请输入关键字！！", ShadowToast.getTextOfLatestToast());

		EditText box = (EditText) search.findViewById(R.id.edt_search);
		box.setText("量子力学");
		search.findViewById(R.id.img_search).performClick();
		StorePath.waitFor(() -> launcher.texts().contains("抱歉，没有找到相关内容"));

		box.setText("考研");
		// the user pauses over the suggestions before tapping search
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		launcher.follow(1000);
		search.findViewById(R.id.img_search).performClick();
		RecyclerView results = (RecyclerView) search.findViewById(R.id.lv_result);
		StorePath.waitFor(() -> results.getAdapter().getItemCount() >= 2 && launcher.texts().contains("电子书 考研英语阅读精讲"));
		assertTrue(launcher.texts().contains("电子书 考研政治核心考点"));
		assertTrue(launcher.texts().stream().noneMatch(t -> t.contains("会计基础一本通")));

		results.getChildAt(0).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(BookInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2001", next.getStringExtra("id"));
	}

	@Test
	public void theDataTabListsTheMaterialsAndOneOpens() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), SearchNewActivity.class), 15000);
		((EditText) launcher.find(R.id.edt_search)).setText("考研");
		launcher.follow(1000);
		launcher.find(R.id.img_search).performClick();
		assertTrue(launcher.click("资料", 15000));
		StorePath.waitFor(() -> launcher.texts().contains("真题资料 2022年北京大学考研经济学真题"));
		assertTrue(launcher.texts().stream().noneMatch(t -> t.contains("初级会计实务")));
		assertTrue(launcher.click("真题资料 2023年考研政治真题及答案解析", 15000));
		assertTrue(launcher.current() instanceof DataDetailActivity);
		StorePath.waitFor(() -> launcher.texts().containsAll(java.util.List.of("2023年考研政治真题及答案解析", "PDF文件", "2.25MB")));
	}
}
