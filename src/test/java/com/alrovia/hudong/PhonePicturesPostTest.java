package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/**
 * Two of the phone's own pictures (the media store's camera roll in MultipleCameraActivity) posted
 * to the 爆笑 topic: both are uploaded and the post is listed with them; a clip the in-app camera
 * records while a finger holds its shutter is posted the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePicturesPostTest {

	@Test
	public void twoPicturesArePosted() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		Launcher.grantPermissions(); // the pictures on the card
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookWebActivity.class)
				.putExtra("url", "https://learnsite.example/B23F40").putExtra("title", "爆笑").putExtra("LEFT_TITLE", "发现"), 2000);
		launcher.current().findViewById(R.id.tv_upload).performClick();
		launcher.follow(2000);
		launcher.click("照片视频", 2000);
		GridView roll = (GridView) launcher.find(R.id.tablegrid);
		assertEquals(5, roll.getAdapter().getCount()); // the camera cell and the phone's four pictures
		launcher.tap(roll.getChildAt(1), 500);
		launcher.tap(roll.getChildAt(2), 500);
		launcher.click("确定", 2000);
		assertTrue(launcher.current() instanceof Speek_Add_ArticleActivity);
		launcher.click("发布", 8000);
		assertEquals("提交成功，等待审核", ShadowToast.getTextOfLatestToast());

		try (InputStream in = new URL("https://app.learnsite.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3&userId=10009")
				.openStream()) {
			JSONObject post = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("talks").getJSONObject(0);
			JSONArray pictures = post.getJSONArray("mediaImgList");
			assertEquals(2, pictures.length());
			new URL(pictures.getJSONObject(0).getString("imageUrl")).openStream().close(); // the server keeps the picture
		}
	}

	@Test
	public void aClipOfTheCameraCellIsPosted() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookWebActivity.class)
				.putExtra("url", "https://learnsite.example/B23F40").putExtra("title", "爆笑").putExtra("LEFT_TITLE", "发现"), 2000);
		launcher.current().findViewById(R.id.tv_upload).performClick();
		launcher.follow(2000);
		launcher.click("照片视频", 2000);
		launcher.tap(launcher.find(R.id.top_title), 1000);
		launcher.click("视频  (1)", 1000);
		launcher.tap(((GridView) launcher.find(R.id.tablegrid)).getChildAt(0), 2000); // the in-app camera
		launcher.press(launcher.seek(R.id.mProgressbar), 3000, 1000); // a finger held on the shutter records
		launcher.tap(launcher.seek(R.id.tv_choice), 2000);
		launcher.click("发布", 8000);
		assertEquals("提交成功，等待审核", ShadowToast.getTextOfLatestToast()); // the clip and its poster uploaded
	}
}
