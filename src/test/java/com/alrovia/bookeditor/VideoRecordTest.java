package com.alrovia.bookeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.alrovia.BookWebActivity;
import com.alrovia.JavaBridgeCommon;
import com.alrovia.R;
import com.alrovia.bean.MakeListEntity;
import com.alrovia.bean.MediaEntity;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A video recorded with the phone's camera (拍视频 on the making page): the clip is scanned into the
 * phone's media and opens in VideoCompeleteActivity, gets its title and is published; the upload
 * puts the clip on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {

	private final Launcher launcher = new Launcher();

	private void until(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			launcher.follow(300);
		}
	}

	@Test
	public void recordedVideoIsUploaded() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setUserId(app, "1002");
		SharedUtil.setTourist(app, false);
		Activity web = launcher.open(new Intent(app, BookWebActivity.class).putExtra("title", "")
				.putExtra("url", "https://wx.learnsite.example/lightPages/makeBook.html").putExtra("LEFT_TITLE", "返回"), 2000);
		((JavaBridgeCommon) shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("do_question"))
				.createNewVideo();
		launcher.follow(2000);
		assertTrue(launcher.current() instanceof AddVideoActivity);

		launcher.tap(launcher.reach(R.id.recorder_start), 500);
		until(() -> launcher.find(R.id.recorder_stop).isEnabled()); // the stop waits for two seconds of clip
		launcher.tap(launcher.reach(R.id.recorder_stop), 1000);
		until(() -> launcher.current() instanceof VideoCompeleteActivity);
		assertTrue(launcher.current() instanceof VideoCompeleteActivity);
		launcher.click("下一步", 1000);
		until(() -> launcher.reach(R.id.ed_title) != null);
		launcher.tap(launcher.reach(R.id.ed_title), 1000);
		((EditText) launcher.find(R.id.alert_content_edit)).setText("冲刺视频");
		launcher.tap(launcher.reach(R.id.alert_yes), 1000); // the title row stands above the keyboard
		assertEquals("冲刺视频", ((EditText) launcher.find(R.id.ed_title)).getText().toString());
		launcher.tap(launcher.reach(R.id.tv_publish), 1000);

		until(() -> !SharedUtil.getLocalVideos(app, "1002").isEmpty()); // published
		List<VideoInfo> mine = SharedUtil.getLocalVideos(app, "1002");
		assertEquals("冲刺视频", mine.get(0).videoName);
		try (InputStream in = new URL(mine.get(0).url).openStream()) {
			assertEquals(new File(mine.get(0).filePath).length(), in.readAllBytes().length);
		}
	}

	@Test
	public void aTitleWithQuotesIsKeptForTheUpload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		VideoInfo video = new VideoInfo();
		video.bookId = "9001";
		video.videoName = "冲刺\"真题\"视频";
		// what 发布 saves before the upload starts
		ToolsUtil.saveUploadTask(app, new MakeListEntity("Upload", video, new MediaEntity(), "", ""), "1002");
		List<MakeListEntity> tasks = ToolsUtil.getLocalVideoUpload(app, "1002");
		assertEquals(1, tasks.size());
		assertEquals("冲刺\"真题\"视频", tasks.get(0).video.videoName);
	}
}
