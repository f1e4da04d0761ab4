package com.alrovia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The page of a book made with the book maker (2002, AppMakerPlat) shows its pictures (GetBookImages)
 * after its cover, one a page, with their count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MadeBookPicturesTest {

	@Test
	public void madeBooksPageShowsItsPictures() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("id", "2002")
				.putExtra("name", "").putExtra("fromShidu", true), 15000); // as its trial reading's 图书详情 opens it
		TextView count = (TextView) launcher.current().findViewById(R.id.book_pic_num);
		StorePath.waitFor(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("1/3", count.getText().toString()); // the cover and a picture of each of its two chapters
		assertEquals(View.VISIBLE, launcher.current().findViewById(R.id.vPager_cover).getVisibility());
	}
}
