package com.alrovia.tk;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.view.OnSearchPaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 试题搜索 of a bank not downloaded: a word in none of its questions lists none; a word lists the
 * questions that hold it, and 查看全部 opens them as a paper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class QuestionSearchTest {

	@Test
	public void wordListsTheQuestionsHoldingIt() throws Exception {
		StubServer.start();
		Banks.device();
		Launcher app = new Launcher();
		Banks.signIn(app, "tkexam21", "tkpaper21");
		Banks.openFromHome(app, "考研政治题库");
		app.click("立即做题", 10000);
		Banks.waitFor(app, () -> app.click("试题搜索", 3000));
		final QuestionSearchActivity search = (QuestionSearchActivity) app.current();
		EditText word = (EditText) search.findViewById(R.id.searchText);
		word.setText("量子力学");
		app.tap(app.seek(R.id.search), 3000);
		Banks.waitFor(app, () -> search.findViewById(R.id.ll_result_none).isShown());

		word.setText("哲学");
		app.tap(app.seek(R.id.search), 3000);
		Banks.waitFor(app, () -> app.texts().contains("共搜索到1道试题"));
		app.tap(app.seek(R.id.ll_result_info), 5000);
		Banks.waitFor(app, () -> app.current() instanceof OnSearchPaperActivity && app.texts().contains("1/1"));
		assertTrue(Banks.page(app).contains("哲学的基本问题是"));
	}
}
