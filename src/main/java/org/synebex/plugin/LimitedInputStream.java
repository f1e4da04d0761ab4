/*
 * Wraps a stream and reports end of stream once a fixed number of bytes has been read or skipped.
 * The rest of the underlying stream is left unread.
 */
package org.synebex.plugin;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {

	public LimitedInputStream(InputStream in, long initialLimit) {
		super(in);
		if (initialLimit < 0) {
			throw new IllegalArgumentException("numToRead must be >= 0: "
					+ initialLimit);
		}
		remaining = initialLimit;
	}

	private byte[] singleByte = new byte[1];

	private long remaining;

	@Override
	public int read() throws IOException {
		// Delegates to the bulk read with a reused one-byte buffer and masks the byte to 0..255,
		// so -1 can only mean end of stream.
		return (read(singleByte, 0, 1) == 1) ? (0xFF & singleByte[0]) : -1;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (remaining == 0) {
			return -1;
		}
		// Caps each request at the bytes left; for example, with remaining 5 and len 100 at most 5
		// bytes are read. Only positive read counts reduce the budget.
		int numToRead = (int) Math.min(len, remaining);
		int numRead = in.read(b, off, numToRead);
		if (numRead > 0) {
			remaining -= numRead;
		}
		return numRead;
	}

	@Override
	public long skip(long n) throws IOException {
		// Never skips past the limit, and only a positive skip count reduces the budget.
		long skipped = in.skip(Math.min(n, remaining));
		if (skipped > 0) {
			remaining -= skipped;
		}
		return skipped;
	}

}
