package com.velvalia.hcicloudsdk.recorder;

/**
 * Told by the buffered recorder's loading thread that the underlying recorder failed: the
 * recording is over, so readers get no more data.
 */
class RecorderCallback {

	private final BufferedAudioRecorder recorder;

	RecorderCallback(BufferedAudioRecorder recorder) {
		this.recorder = recorder;
	}

	void onReadError() {
		recorder.finished = true;
	}
}
