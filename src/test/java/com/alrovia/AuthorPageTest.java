package com.alrovia;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.view.NewListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An author's page (AuthorInfoActivity, opened on its books tab with the author's id): the
 * author's name, the author's books, and a search among them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class AuthorPageTest {

	@Test
	public void authorShowsItsBooksAndSearchesThem() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AuthorInfoActivity.class)
				.putExtra("userId", "302").putExtra("action", 1).putExtra("LEFT_TITLE", "返回");
		AuthorInfoActivity page = (AuthorInfoActivity) launcher.open(open, 15000);
		StorePath.waitFor(() -> "陈静".equals(((TextView) page.findViewById(R.id.tv_auth_name)).getText().toString()));
		assertTrue(launcher.texts().contains("考研英语阅读精讲【电子书】"));
		assertTrue(launcher.texts().contains("四级词汇视频课【视频】"));

		((EditText) page.findViewById(R.id.auth_edt_search)).setText("词汇");
		page.findViewById(R.id.auth_img_search).performClick();
		NewListView books = (NewListView) page.findViewById(R.id.auth_show_books);
		StorePath.waitFor(() -> books.getChildCount() == 1);
		assertTrue(launcher.texts().contains("四级词汇视频课【视频】"));
	}
}
