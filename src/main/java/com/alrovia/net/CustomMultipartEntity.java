package com.alrovia.net;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传用的请求体：写出时把已发送的字节数和总字节数报给 ProgressListener
 */
public class CustomMultipartEntity extends HttpEntityWrapper {

	/**
	 * 上传进度回调（在发送线程上调用）
	 */
	public interface ProgressListener {
		void transferred(long num, long total);
	}

	private final ProgressListener listener;

	public CustomMultipartEntity(HttpEntity entity, ProgressListener listener) {
		super(entity);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, getContentLength(), listener));
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final long total;
		private final ProgressListener listener;
		private long transferred;

		CountingOutputStream(OutputStream out, long total, ProgressListener listener) {
			super(out);
			this.total = total;
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			if (listener != null) {
				listener.transferred(transferred, total);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			if (listener != null) {
				listener.transferred(transferred, total);
			}
		}
	}
}
