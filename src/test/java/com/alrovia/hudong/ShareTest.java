package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.alrovia.BookInfoActivity;
import com.alrovia.QRCodeACtivity;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Sharing a book from its page: the share sheet offers its targets, a target hands the book to the
 * share SDK (whose stand-in answers that no one is signed in), and the QR target shows the QR
 * picture of the book's link that the server draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ShareTest {

	private Launcher launcher;

	@Before
	public void openShareSheet() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("id", "2001")
				.putExtra("name", "考研政治核心考点"), 15000);
		launcher.find(R.id.img_sharing).performClick();
		launcher.follow(5000);
		assertTrue(launcher.current() instanceof BottomShareActivity);
	}

	@Test
	public void aTargetGetsTheBookAndTheSdkAnswers() throws Exception {
		List<String> texts = launcher.texts();
		assertTrue(texts.containsAll(List.of("微信好友", "朋友圈", "QQ空间", "QQ好友", "新浪微博", "复制链接", "二维码")));
		assertTrue(launcher.click("微信好友", 5000));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrTargetShowsTheLinksQrPicture() throws Exception {
		assertTrue(launcher.click("二维码", 5000));
		QRCodeACtivity qr = (QRCodeACtivity) launcher.current();
		ImageView picture = (ImageView) qr.findViewById(R.id.iv_qrcode);
		long end = System.currentTimeMillis() + 10000;
		while (!(picture.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		Bitmap b = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// a white quiet zone of 4 modules (4 pixels each), then the dark ring of the finder pattern
		assertEquals(Color.WHITE, b.getPixel(2, 2));
		assertEquals(Color.BLACK, b.getPixel(17, 17));
		assertEquals(Color.BLACK, b.getPixel(b.getWidth() - 18, 17));
		assertEquals(Color.BLACK, b.getPixel(17, b.getHeight() - 18));
	}
}
