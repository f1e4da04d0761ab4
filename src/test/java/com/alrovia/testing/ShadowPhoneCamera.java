package com.alrovia.testing;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The phone's cameras, a back one (id 0) and a front one (id 1), each with its recording
 * profiles: a picture taken is a JPEG of what the camera sees (a plain picture), handed to the
 * app's callbacks on the main thread as the camera's own thread does, and the preview stops, as
 * after a shot on a phone. The recorder ({@link Recorder}) writes a short playable clip when it
 * stops. Registered in robolectric.properties; the preview surfaces are the host's frame's part
 * ({@link Launcher}).
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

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
}
