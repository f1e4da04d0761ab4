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
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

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

	/** The editor opened on a white 640×480 picture. */
	private void openWhitePicture() throws Exception {
		StubServer.start();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
		Bitmap white = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			white.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), ImageEditorNewActivity.class)
				.putExtra("LEFT_TITLE", "返回").putExtra("imagePath", picture.getPath()), 3000);
	}

	@Test
	public void cropThenTextureSaved() throws Exception {
		openWhitePicture();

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

	/** A finger drags the free crop box's lower right corner in: 完成 keeps the smaller part. */
	@Test
	public void cropBoxCornerDragged() throws Exception {
		openWhitePicture();
		assertTrue(launcher.click("裁剪", 3000));
		Activity crop = launcher.current();
		CropView box = crop.findViewById(R.id.iv_crop);
		waitFor(() -> box.getParentRect() != null);
		Rect image = box.getParentRect();
		View root = box.getRootView();
		int[] at = new int[2], base = new int[2];
		box.getLocationOnScreen(at);
		root.getLocationOnScreen(base);
		float x = at[0] - base[0] + image.right - 2, y = at[1] - base[1] + image.bottom - 2;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x - 10 * i, y - 10 * i, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 96, MotionEvent.ACTION_UP, x - 50, y - 50, 0));
		assertTrue(launcher.click("完成", 3000));
		assertTrue(result(crop).getWidth() < 640);
		assertTrue(result(crop).getHeight() < 480);
	}

	@Test
	public void mosaicChosenAgainWhenTheErasedStrokesAreUndone() throws Exception {
		openWhitePicture();

		assertTrue(launcher.click("马赛克", 3000));
		Activity mosaic = launcher.current();
		launcher.tap(mosaic.findViewById(R.id.iv_content), 3000); // a stroke
		assertTrue(launcher.click("橡皮擦", 3000));
		launcher.tap(mosaic.findViewById(R.id.iv_paint_clear), 3000); // 撤销: nothing left to undo
		assertTrue(mosaic.findViewById(R.id.iv_paint_mosaic).isSelected());
	}
}
