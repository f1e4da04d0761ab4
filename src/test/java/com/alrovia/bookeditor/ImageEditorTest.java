package com.alrovia.bookeditor;

import static com.alrovia.bookeditor.ChapterEditorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The picture editor (ImageEditorNewActivity) on a 640×480 picture: 裁剪 with 1:1 keeps the centred
 * square, then 贴图 lays the first of the 默认 textures on the picture and 完成 saves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ImageEditorTest {

	private final Launcher launcher = new Launcher();

	/** The picture an editor screen hands back. */
	private static Bitmap result(Activity screen) {
		return BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("imagePath"));
	}

	@Test
	public void cropThenTextureSaved() throws Exception {
		StubServer.start();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
		Bitmap white = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			white.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), ImageEditorNewActivity.class)
				.putExtra("LEFT_TITLE", "返回").putExtra("imagePath", picture.getPath()), 3000);

		assertTrue(launcher.click("裁剪", 3000));
		Activity crop = launcher.current();
		assertTrue(launcher.click("1:1", 3000));
		assertTrue(launcher.click("完成", 3000));
		assertEquals(480, result(crop).getWidth());
		assertEquals(480, result(crop).getHeight());

		assertTrue(launcher.click("贴图", 3000));
		Activity texture = launcher.current();
		RecyclerView textures = texture.findViewById(R.id.rv_texture), tabs = texture.findViewById(R.id.rv_texture_tab);
		waitFor(() -> textures.getChildCount() > 0 && tabs.getChildCount() == 3); // 默认, 纸张, 布纹 side by side
		launcher.tap(textures.getChildAt(0), 3000);
		assertTrue(launcher.click("完成", 3000));
		Bitmap saved = result(texture);
		int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 100); // texture_01, red
	}
}
