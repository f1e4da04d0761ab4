package com.alrovia.bookeditor;

import static com.alrovia.bookeditor.ChapterEditorTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * 出书工具's category 考试辅导 (SubEBookClassActivity, opened as the book maker's category panel opens
 * a category with sub-categories): its hot books and sub-categories; 职业资格's 会计 lists its books;
 * a pull that starts on 职业资格's hot books leaves pull-to-refresh on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class BookCategoryTest {

	@Test
	public void subCategoryListsItsBooks() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), SubEBookClassActivity.class)
				.putExtra("id", "1").putExtra("name", "考试辅导"), 3000);
		waitFor(() -> launcher.texts().contains("热门推荐") && launcher.texts().contains("会计基础一百问"));
		assertTrue(launcher.texts().contains("考研") && launcher.texts().contains("公务员"));
		assertTrue(launcher.click("职业资格", 3000));
		waitFor(() -> launcher.texts().contains("会计"));
		assertTrue(launcher.click("会计", 5000));
		waitFor(() -> launcher.current() instanceof EBookClassDetailActivity && launcher.texts().contains("会计基础一百问"));
		assertTrue(!launcher.texts().contains("考研政治冲刺笔记"));
	}

	/** A finger that starts on the hot books and pulls the list down leaves pull-to-refresh on. */
	@Test
	public void aPullFromTheHotBooksLeavesRefreshOn() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), SubEBookClassActivity.class)
				.putExtra("id", "1").putExtra("name", "考试辅导"), 3000);
		waitFor(() -> launcher.texts().contains("热门推荐") && launcher.texts().contains("会计基础一百问"));
		assertTrue(launcher.click("职业资格", 3000));
		waitFor(() -> shown(launcher.screen(), R.id.hsv_hot_book) != null);
		View hot = shown(launcher.screen(), R.id.hsv_hot_book);
		View v = hot;
		while (!(v instanceof SwipeRefreshLayout)) {
			v = (View) v.getParent();
		}
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) v;
		View root = hot.getRootView();
		int[] at = new int[2], base = new int[2];
		hot.getLocationOnScreen(at);
		root.getLocationOnScreen(base);
		float x = at[0] - base[0] + hot.getWidth() / 2f, y = at[1] - base[1] + hot.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + 20 * i, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y + 200, 0));
		launcher.follow(1000);
		assertTrue(refresh.isEnabled());
	}

	private static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = shown(g.getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
