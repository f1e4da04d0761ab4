package com.velvalia.hcicloudsdk.recorder;

/**
 * A source of recorded voice data: set up with a configuration, started, read, stopped and
 * released.
 */
public interface AudioRecorderInterface {

	/** @return the size of the chunks the recorder delivers, in bytes */
	int initRecorder(String config);

	void startRecorder();

	/** @return the bytes read, 0 when none is ready yet, a negative value on an error */
	int read(byte[] buffer, int offset, int length);

	void stopRecorder();

	void releaseRecorder();
}
