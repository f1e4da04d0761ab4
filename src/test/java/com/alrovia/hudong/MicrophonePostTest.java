package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * A recording from the phone's microphone (发语音 of the 爆笑 topic, AudioRecorderActivity): it is
 * recorded, stopped, played back, and posted; the server lists the post.
 */
@RunWith(RobolectricTestRunner.class)
public class MicrophonePostTest {

	private final Launcher launcher = new Launcher();

	private void until(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			launcher.follow(300);
		}
	}

	@Test
	public void recordingIsPosted() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		Launcher.grantPermissions(); // the microphone and the card
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookWebActivity.class)
				.putExtra("url", "https://learnsite.example/B23F40").putExtra("title", "爆笑").putExtra("LEFT_TITLE", "发现"), 2000);
		launcher.current().findViewById(R.id.tv_upload).performClick();
		launcher.follow(2000);
		launcher.click("语音", 2000);
		launcher.tap(launcher.reach(R.id.iv_photo_view), 2000); // the add cell
		assertTrue(launcher.current() instanceof AudioRecorderActivity);

		ImageView button = (ImageView) launcher.find(R.id.iv_center);
		launcher.tap(button, 500);
		assertEquals("录音开始", ShadowToast.getTextOfLatestToast());
		until(button::isClickable); // the stop takes five seconds of recording
		launcher.tap(button, 1000);
		until(() -> launcher.find(R.id.ll_recorder_complete).getVisibility() == View.VISIBLE); // scanned into the media
		launcher.tap(button, 1000);
		until(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.text_audio_pause);
		assertEquals(R.drawable.text_audio_pause, shadowOf(button.getDrawable()).getCreatedFromResId()); // it plays

		launcher.tap(launcher.find(R.id.tv_sure), 2000);
		assertTrue(launcher.current() instanceof Speek_Add_ArticleActivity);
		launcher.click("发布", 8000);
		assertEquals("提交成功，等待审核", ShadowToast.getTextOfLatestToast());
		try (InputStream in = new URL("https://app.learnsite.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3&userId=10009")
				.openStream()) {
			String mine = new String(in.readAllBytes(), "UTF-8");
			assertTrue(mine, mine.contains("笑话分享")); // sent only with the uploaded recording
		}
	}
}
