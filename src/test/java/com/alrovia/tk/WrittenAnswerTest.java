package com.alrovia.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.webkit.WebView;
import android.widget.EditText;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.frame.PaperView;
import com.alrovia.tk.other.PaperExamJS;
import com.alrovia.tk.view.OnLinePaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A written-answer question: its 作答 opens the answer's editor, whose 确定 puts the answer on the question's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class WrittenAnswerTest {

	@Test
	public void answerIsWrittenOnThePage() throws Exception {
		StubServer.start();
		Banks.device();
		Launcher app = new Launcher();
		Banks.signIn(app, "tkexam21", "tkpaper21");
		Banks.openFromHome(app, "经济学原理题库");
		app.click("立即做题", 10000);
		Banks.waitFor(app, () -> Banks.tap(app, "经济学原理简答题"));
		Banks.tap(app, "练习模式");
		Banks.waitFor(app, () -> app.current() instanceof OnLinePaperActivity && app.texts().contains("1/1"));
		PaperView paper = ((OnLinePaperActivity) app.current()).getPaperView();
		WebView page = (WebView) paper.cardViewList.get(paper.index).findViewById(R.id.wv_question);
		Banks.waitFor(app, () -> Banks.page(app).contains("简述需求定理的内容"));
		((PaperExamJS) shadowOf(page).getJavascriptInterface("do_question")).answerClick("myanswer", "", "0"); // the page's 作答
		app.follow(3000);
		Banks.waitFor(app, () -> app.current() instanceof UpdateAnswerActivity);
		((EditText) app.current().findViewById(R.id.et_sign_content)).setText("价格与需求量反方向变动");
		app.tap(app.seek(R.id.tv_sure), 3000);
		Banks.waitFor(app, () -> app.current() instanceof OnLinePaperActivity);
		Banks.waitFor(app, () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("showAnswer('myanswer','价格与需求量反方向变动')"));
	}

	/** An answer with a "<" in it comes back as HTML that reads as typed when the editor reopens it. */
	@Test
	public void answerWithALessThanSignReopensAsTyped() {
		UpdateAnswerActivity editor = Robolectric.buildActivity(UpdateAnswerActivity.class,
				new Intent().putExtra("id", "myanswer").putExtra("index", 0)).setup().get();
		((EditText) editor.findViewById(R.id.et_sign_content)).setText("当P<MC时减产");
		editor.findViewById(R.id.tv_sure).performClick();
		String content = shadowOf(editor).getResultIntent().getStringExtra("content");
		assertEquals("当P<MC时减产", Html.fromHtml(content).toString());
	}
}
