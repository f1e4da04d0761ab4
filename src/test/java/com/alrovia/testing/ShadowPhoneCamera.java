package com.alrovia.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The phone's cameras, a back one (id 0) and a front one (id 1), each with its recording
 * profiles: a picture taken is a JPEG of what the camera sees (a plain picture), handed to the
 * app's callbacks on the main thread as the camera's own thread does, and the preview stops, as
 * after a shot on a phone. The recorder ({@link Recorder}) writes a short playable clip when it
 * stops, the retriever ({@link Retriever}) reads such a clip back, and a TextureView that a camera
 * previews on shows its picture ({@link Preview}). Registered in robolectric.properties; the preview surfaces are the host's frame's part
 * ({@link Launcher}).
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	/** The textures the cameras show their previews on. */
	private static final Map<SurfaceTexture, Camera> previews = new WeakHashMap<>();

	/** Installs the two cameras and their profiles (see {@link Launcher#device()}). */
	static void install() {
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
			for (int quality : new int[] {CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P}) {
				ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(30, quality,
						MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 720, 480,
						MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
			}
		}
	}

	@Implementation
	protected void setPreviewTexture(SurfaceTexture texture) {
		previews.values().remove(camera);
		if (texture != null) {
			previews.put(texture, camera);
		}
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		Camera.Size size = camera.getParameters().getPictureSize();
		byte[] picture = PhoneMedia.jpeg(size != null ? size.width : 640, size != null ? size.height : 480, 0x9aa5b1);
		camera.stopPreview();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (shutter != null) {
				shutter.onShutter();
			}
			if (raw != null) {
				raw.onPictureTaken(null, camera);
			}
			if (jpeg != null) {
				jpeg.onPictureTaken(picture, camera);
			}
		});
	}

	/**
	 * The phone's recorder: it writes what it records into its output file when it stops (the
	 * camera's picture as a clip, or the microphone's silence as sound), as long as it ran, and
	 * tells the app when its longest duration is reached.
	 */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {

		@RealObject
		private MediaRecorder recorder;
		private long started = -1;

		@Implementation
		@Override
		protected void start() {
			super.start();
			started = SystemClock.uptimeMillis();
			if (getMaxDuration() > 0) {
				long at = started;
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					if (started == at && getInfoListener() != null) {
						getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
					}
				}, getMaxDuration());
			}
		}

		@Implementation
		@Override
		protected void stop() {
			super.stop();
			if (started < 0 || getOutputPath() == null) {
				return;
			}
			int millis = (int) Math.max(1000, SystemClock.uptimeMillis() - started);
			started = -1;
			boolean video = getVideoSource() == MediaRecorder.VideoSource.CAMERA
					|| getVideoSource() == MediaRecorder.VideoSource.SURFACE;
			try {
				File out = new File(getOutputPath());
				out.getParentFile().mkdirs();
				Files.write(out.toPath(), PhoneMedia.clip(video, millis));
			} catch (IOException e) {
				throw new IllegalStateException("stop failed: cannot write " + getOutputPath(), e);
			}
		}
	}

	/** A TextureView that a previewing camera fills shows what the camera sees (a plain picture). */
	@Implements(TextureView.class)
	public static class Preview extends ShadowTextureView {

		@RealObject
		private TextureView view;

		@Implementation
		protected void draw(Canvas canvas) {
			reflector(Drawing.class, view).draw(canvas);
			Camera camera = previews.get(view.getSurfaceTexture());
			if (camera != null && ((ShadowCamera) Shadow.extract(camera)).isPreviewing()) {
				byte[] jpeg = PhoneMedia.jpeg(view.getWidth(), view.getHeight(), 0x9aa5b1);
				canvas.drawBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), 0, 0, null);
			}
		}
	}

	@ForType(TextureView.class)
	interface Drawing {
		@Direct
		void draw(Canvas canvas);
	}

	/**
	 * The phone's reading of a clip (MediaMetadataRetriever): besides what was registered, a clip
	 * on the card tells its length, and one its camera took (a JPEG picture) its size and frame.
	 */
	@Implements(MediaMetadataRetriever.class)
	public static class Retriever extends ShadowMediaMetadataRetriever {

		private String path;

		@Implementation
		@Override
		protected void setDataSource(String path) {
			super.setDataSource(path);
			this.path = path;
		}

		@Implementation
		@Override
		protected String extractMetadata(int key) {
			String known = super.extractMetadata(key);
			byte[] clip = known == null ? clip() : null;
			if (clip == null) {
				return known;
			}
			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			int at = picture(clip);
			if (at >= 0) {
				BitmapFactory.decodeByteArray(clip, at, clip.length - at, size);
			}
			switch (key) {
			case MediaMetadataRetriever.METADATA_KEY_DURATION:
				return Launcher.duration(clip) < 0 ? null : String.valueOf(Launcher.duration(clip));
			case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
				return at >= 0 ? "yes" : null;
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
				return at >= 0 ? String.valueOf(size.outWidth) : null;
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
				return at >= 0 ? String.valueOf(size.outHeight) : null;
			default:
				return null;
			}
		}

		@Implementation
		@Override
		protected Bitmap getFrameAtTime(long timeUs, int option) {
			Bitmap known = super.getFrameAtTime(timeUs, option);
			byte[] clip = known == null ? clip() : null;
			int at = clip == null ? -1 : picture(clip);
			return at < 0 ? known : BitmapFactory.decodeByteArray(clip, at, clip.length - at);
		}

		@Implementation
		@Override
		protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
			Bitmap known = super.getScaledFrameAtTime(timeUs, option, width, height);
			Bitmap frame = known == null ? getFrameAtTime(timeUs, option) : null;
			return frame == null ? known : Bitmap.createScaledBitmap(frame, width, height, true);
		}

		@Implementation
		protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height,
				MediaMetadataRetriever.BitmapParams params) {
			return getScaledFrameAtTime(timeUs, option, width, height);
		}

		private byte[] clip() {
			try {
				return path == null || !new File(path).isFile() ? null : Files.readAllBytes(new File(path).toPath());
			} catch (IOException e) {
				return null;
			}
		}

		/** Where the clip's picture (a JPEG in its data) begins, or -1. */
		private static int picture(byte[] clip) {
			for (int i = 0; i + 2 < clip.length; i++) {
				if ((clip[i] & 0xff) == 0xff && (clip[i + 1] & 0xff) == 0xd8 && (clip[i + 2] & 0xff) == 0xff) {
					return i;
				}
			}
			return -1;
		}
	}

	/** The phone's player: a clip on the card that has a picture (the camera's) tells its size. */
	@Implements(MediaPlayer.class)
	public static class Player extends ShadowMediaPlayer {

		@Implementation
		@Override
		protected int getVideoWidth() {
			return size(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		}

		@Implementation
		@Override
		protected int getVideoHeight() {
			return size(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		}

		private int size(int key) {
			try {
				java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
				f.setAccessible(true);
				MediaMetadataRetriever clip = new MediaMetadataRetriever();
				clip.setDataSource(((String) f.get(getDataSource())).replaceFirst("^file://", ""));
				return Integer.parseInt(clip.extractMetadata(key));
			} catch (Exception e) {
				return 0; // not a clip of the card's, or no picture in it
			}
		}
	}
}
