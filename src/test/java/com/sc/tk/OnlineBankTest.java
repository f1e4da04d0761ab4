package com.sc.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alrovia.testing.StubServer;
import com.sc.tk.tiku.activity.DoActivity;
import com.sc.tk2.activity.DoTiKu1Activity;
import com.sc.tk2.activity.TiKuDetailActivity;
import com.sc.tk2.bean.TikuBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The online bank as the app's bank page (TkDetailFragment) opens it: the bank's detail comes from
 * the server, "做题" opens its paper menu, and a paper opens with its answer card.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineBankTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void chooseBankAndPaperOpensItsQuestions() throws Exception {
		TikuBean bank = new TikuBean();
		bank.setId("901");
		bank.setName("考研政治题库");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TiKuDetailActivity.class);
		open.putExtra("bean", bank);
		final TiKuDetailActivity detail = Robolectric.buildActivity(TiKuDetailActivity.class, open).setup().get();
		waitFor(() -> ((TextView) detail.findViewById(R.id.tiku_fiveth_name_tv)) != null
				&& ((TextView) detail.findViewById(R.id.tiku_fiveth_name_tv)).getText().toString().contains("考研政治题库"));
		assertEquals("免费", ((TextView) detail.findViewById(R.id.tiku_fiveth_price)).getText().toString());

		detail.findViewById(R.id.tiku_fiveth_btn_free).performClick();
		Intent menuIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(DoTiKu1Activity.class.getName(), menuIntent.getComponent().getClassName());
		final DoTiKu1Activity menu = Robolectric.buildActivity(DoTiKu1Activity.class, menuIntent).setup().get();
		final ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.exListView);
		waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

		menu.onChildClick(list, null, 0, 0, 0);
		Intent paperIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(DoActivity.class.getName(), paperIntent.getComponent().getClassName());
		final DoActivity paper = Robolectric.buildActivity(DoActivity.class, paperIntent).setup().get();
		waitFor(() -> paper.cardViewList.size() == 3);
		assertTrue(paper.viewPagerAdapter.getCount() == 3);
	}
}
