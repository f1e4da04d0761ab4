/*
 * Wraps another AudioRecorderInterface and separates recording from consuming: a background thread
 * pulls fixed-size chunks from the wrapped recorder into a growable in-memory byte buffer, and
 * read() hands buffered bytes to the caller. The loader thread and read() both reach the buffer
 * through readOrWrite, which is synchronized so their position updates do not interleave. Calls
 * are expected in the order initRecorder, startRecorder, repeated read, stopRecorder,
 * releaseRecorder. initRecorder waits until a previous session has been released and creates a new
 * loader thread each time, since a Thread can start only once.
 */
package com.velvalia.hcicloudsdk.recorder;

import com.velvalia.hcicloudsdk.common.utils.CloudAssert;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.Arrays;

public class BufferedAudioRecorder implements AudioRecorderInterface {

	// 录音初始化标识
	private boolean initialized = false;
	// 录音开启标识
	private boolean recording = false;

	// 语音数据缓存
	private byte[] voiceBuffer = null;
	// 输出buffer的读取位置
	private int readPos = 0;
	// 写入buffer的写入位置
	private int writePos = 0;
	// 加载数据的线程
	private LoadVoiceDataThread loadThread = null;
	// 最小加载音频数据容量
	private int minLoadSize = 0;
	// 本地录音机
	private AudioRecorderInterface localRecorder = null;

	/**
	 * read() returns -1 while this is set; initRecorder and stopRecorder clear it.
	 */
	boolean finished = false;

	public BufferedAudioRecorder(AudioRecorderInterface recorder) {
		if (recorder == null)
			throw new NullPointerException("本地AudioRecorder为空");
		this.localRecorder = recorder;
	}

	/**
	 * 将数据写入到voiceBuffer目标writePos位置 处理逻辑如下： 1. 写入后position不超过buffer
	 * size - 正常写入 。 2. 写入后position超过buffer size - 增加buffer size - 3.
	 * 循环判断以下过程 - 扩大buffer，将数据拷贝到新的buffer，置换新旧buffer,更改position
	 */
	public int writeToBuffer(byte[] data, int length) {

		// Zero or negative lengths write nothing and are returned unchanged.
		if (length > 0) {
			// The test is strictly greater, so an exact fit also takes the grow path.
			if (voiceBuffer.length - writePos > length) {
				System.arraycopy(data, 0, voiceBuffer, writePos, length);
				writePos += length;
			} else {
				// buffer空间不足
				CloudLog.i("BufferedAudioRecorder",
						"writeToBuffer(): increase buffer");
				// 计算新的buffer大小
				int newSize = writePos + length;
				// Example: buffer 524288, writePos 524000, length 1000 gives newSize 525000;
				// incSize grows by 102400 once to 626688.
				int incSize = voiceBuffer.length;
				while (incSize <= newSize) {
					incSize += 1024 * 100;
				}
				// 新建buffer
				byte[] newBuffer = new byte[incSize];
				// 复制旧buffer
				System.arraycopy(voiceBuffer, readPos, newBuffer, 0, writePos
						- readPos);
				// Only unread bytes from readPos to writePos are kept, so both positions shift
				// down by readPos.
				writePos -= readPos;
				readPos = 0;
				// 更换引用
				voiceBuffer = newBuffer;
				// 清除垃圾数据
				System.gc();

				// The new capacity exceeds the old writePos plus length, so this retry always
				// takes the direct copy path.
				writeToBuffer(data, length);
			}

			// 当readPos超过buffer的1/3时，将未读数据移到新buffer的开头
			if (readPos > (voiceBuffer.length / 3)) {
				// With the initial 524288-byte buffer this happens once readPos passes 174762;
				// capacity stays the same.
				CloudLog.i("BufferedAudioRecorder",
						"writeToBuffer(): move data");
				// 新建buffer
				byte[] cpyBuffer = new byte[voiceBuffer.length];
				// 复制旧buffer
				System.arraycopy(voiceBuffer, readPos, cpyBuffer, 0, writePos
						- readPos);
				writePos -= readPos;
				readPos = 0;
				// 更换引用
				voiceBuffer = cpyBuffer;
				// 清除垃圾数据
				System.gc();
			}
		}
		return length;
	}

	/**
	 * 从voiceBuffer读取数据到buffer 处理逻辑如下：
	 * 
	 * 1. readPos == writePos - 返回值为0 2. readPos != writePos - 3. writePos-readPos >=
	 * length - 目标长度够，拷贝length长度的数据，同时readPos增加length 4. writePos-readPos <
	 * length - 目标长度不够，拷贝writePos-readPos长度数据，readPos与writePos共值，返回writePos-readPos的值
	 */
	public int readFromBuffer(byte[] buffer, int offset, int length) {
		int result = 0;
		// readPos never passes writePos, so equal positions mean nothing is buffered.
		if (writePos == readPos) {
			result = 0;
		} else {
			// Example: writePos 3000, readPos 1000; length 1600 copies 1600 and sets readPos to
			// 2600, while length 4000 copies 2000 and sets readPos to 3000.
			if (writePos - readPos >= length) {
				System.arraycopy(voiceBuffer, readPos, buffer, offset,
						length);
				readPos += length;
				result = length;
			} else {
				System.arraycopy(voiceBuffer, readPos, buffer, offset,
						writePos - readPos);
				result = writePos - readPos;
				readPos = writePos;
			}
		}
		return result;
	}

	private synchronized int readOrWrite(byte[] data, int offset, int length,
			int type) {
		int reulst = 0;
		if (voiceBuffer == null) {
			// With no buffer, before initRecorder or after releaseRecorder, the assertion helper
			// is told, and the call yields 0 if the helper returns.
			CloudAssert.assertTrue("BufferedAudioRecorder",
					"voice buffer is not null", false);
		} else {
			// For writes the offset is ignored and copying starts at index 0 of data.
			if (type == 0) {
				reulst = readFromBuffer(data, offset, length);
			} else {
				reulst = writeToBuffer(data, length);
			}
		}
		return reulst;
	}

	final class LoadVoiceDataThread extends Thread {
		// 线程运行标志
		private boolean running = true;
		// 回调函数
		private RecorderCallback callback = null;

		/**
		 * 构建方法
		 *
		 */
		LoadVoiceDataThread(RecorderCallback callback) {
			this.callback = callback;
		}

		/**
		 * 停止线程
		 */
		final void cancel() {
			CloudLog.i("BufferedAudioRecorder",
					"LoadVoiceDataThread: read recorder thread cancel!");
			// The loop stops only at its next check, so a blocking read on the wrapped recorder
			// finishes first.
			running = false;
		}

		/**
		 * 线程循环体
		 */
		public final void run() {
			// If the wrapped recorder's init returned zero or less, the thread ends at once and
			// nothing is buffered.
			if (minLoadSize > 0) {
				byte[] dataBuf = new byte[minLoadSize];
				while (running) {
					// 为了减少垃圾数据的产生，全部重复利用数组,清空数组的数据
					Arrays.fill(dataBuf, (byte) 0x00);
					// 读取数据
					int len = localRecorder.read(dataBuf, 0, dataBuf.length);
					// After data the loop reads again at once; empty or failed reads sleep 150 ms,
					// and an error is reported but does not end the loop.
					if (len > 0) {
						// 将数据写入buffer中，读到数据时不休眠
						readOrWrite(dataBuf, 0, len, 1);
						continue;
					} else if (len < 0) {
						// 读取错误
						CloudLog.e("BufferedAudioRecorder",
								"LoadVoiceDataThread: read form AudioRecord error-->"
										+ len);
						callback.onReadError();
					}
					try {
						sleep(150L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public int initRecorder(String config) {
		CloudLog.i("BufferedAudioRecorder", "initRecorder(): enter");

		// Waits until releaseRecorder clears initialized.
		while (initialized) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Starts at 512 KiB; writeToBuffer grows it in 100 KiB steps and compacts it.
		voiceBuffer = new byte[1024 * 512];
		readPos = 0;
		writePos = 0;

		// The wrapped recorder's result sets the loader's chunk size and is also this method's
		// return value.
		minLoadSize = localRecorder.initRecorder(config);

		if (loadThread != null)
			loadThread.cancel();

		// A new thread is needed per session because a Thread object can be started only once.
		loadThread = new LoadVoiceDataThread(new RecorderCallback(this));
		finished = false;
		initialized = true;

		CloudLog.i("BufferedAudioRecorder", "initRecorder(): leave");
		return minLoadSize;
	}

	@Override
	public void startRecorder() {
		CloudLog.i("BufferedAudioRecorder", "startRecorder(): enter");

		CloudAssert.assertTrue("BufferedAudioRecorder",
				"mMinLoadDataBufferSize is larger than zero", minLoadSize >= 0);
		CloudAssert.assertTrue("BufferedAudioRecorder",
				"voiceBuffer is not null", voiceBuffer != null);

		localRecorder.startRecorder();
		loadThread.setPriority(Thread.MAX_PRIORITY);
		// start() throws if this loader was already started, for example on a second startRecorder
		// after one init; the exception is logged and recording goes on.
		try {
			loadThread.start();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
		recording = true;

		CloudLog.i("BufferedAudioRecorder", "startRecorder(): leave");
	}

	@Override
	public int read(byte[] buffer, int offset, int length) {
		int result = -1;
		// Returns -1 when not recording or finished; otherwise returns the bytes copied, or 0
		// after a 50 ms pause that keeps a polling caller from spinning.
		if (recording && !finished) {
			result = readOrWrite(buffer, offset, length, 0);
			if (result == 0) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	public void stopRecorder() {
		CloudLog.i("BufferedAudioRecorder", "stopRecorder(): enter");

		try {
			if (loadThread != null) {
				loadThread.cancel();
				// Waiting for the loader to exit means no write lands after the wrapped recorder
				// stops.
				loadThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (localRecorder != null) {
			// 停止录音
			localRecorder.stopRecorder();
		}
		finished = false;
		recording = false;

		CloudLog.i("BufferedAudioRecorder", "stopRecorder(): leave");
	}

	@Override
	public void releaseRecorder() {
		CloudLog.i("BufferedAudioRecorder", "releaseRecorder(): enter");
		// Stops first if still recording, then drops the buffer; initialized is cleared last,
		// which lets a waiting initRecorder go on.
		if (recording) {
			stopRecorder();
		}
		if (localRecorder != null) {
			localRecorder.releaseRecorder();
		}
		voiceBuffer = null;

		// 重置标识
		readPos = 0;
		writePos = 0;

		System.gc();
		initialized = false;
		CloudLog.i("BufferedAudioRecorder", "releaseRecorder(): leave");
	}
}
