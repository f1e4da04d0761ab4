package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.sc.tk.bean.CardBean;
import com.sc.tk.tiku.activity.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The bank app's 反馈 on a question (更多 → 反馈 in a paper): the text is sent (SaveTKFeedBack) and
 * the screen closes with 反馈成功.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class QuestionFeedbackTest {

	@Test
	public void feedbackOnAQuestionIsSent() throws Exception {
		StubServer.start();
		CardBean question = new CardBean(); // the question shown, as the paper hands it on
		question.setqID("400101");
		question.setChapterId("4001");
		question.setTikuID("901");
		Launcher launcher = new Launcher();
		FeedBackActivity page = (FeedBackActivity) launcher.open(new Intent(RuntimeEnvironment.getApplication(),
				FeedBackActivity.class).putExtra("Q_NUM", "1").putExtra("CardBean", question), 15000);
		((EditText) page.findViewById(R.id.tiku_feed_back_content)).setText("第一题的解析有误");
		assertTrue(launcher.click("提交", 5000));
		StorePath.waitFor(page::isFinishing);
		assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
	}
}
