/*
 * Byte-stream helpers that copy or count an InputStream through a fresh 8 KiB buffer, reading
 * until read returns -1; neither closes nor flushes the streams.
 */
package util.streams;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {
	/** OutputStream that just eats the data */
	private static final OutputStream nullOutput = new OutputStream() {
		@Override
		public void write(byte[] b, int off, int len) {
			Preconditions.checkNotNull(b);
			// Throws IndexOutOfBoundsException unless 0 ≤ off ≤ off + len ≤ b.length, so a
			// negative len is rejected even though nothing is written.
			Preconditions.checkPositionIndexes(off, off + len, b.length);
		}
		@Override
		public void write(byte[] b) {
			Preconditions.checkNotNull(b);
		}
		@Override
		public void write(int b) {
		}
		@Override
		public String toString() {
			return "ByteStreams.nullOutputStream()";
		}
	};

	public static long copy(InputStream from, OutputStream to) throws IOException {
		Preconditions.checkNotNull(from);
		Preconditions.checkNotNull(to);
		byte[] buf = newBuffer();
		long total = 0;
		while (true) {
			int r = from.read(buf);
			if (r == -1) {
				break;
			}
			to.write(buf, 0, r);
			total += r;
		}
		return total;
	}

	static byte[] newBuffer() {
		// A new array on each call means concurrent callers never share a buffer.
		return new byte[8192];
	}

	public static long countBytes(InputStream input) throws IOException {
		long count = 0;
		long n = 0;
		byte[] buf = newBuffer();
		while ((n = input.read(buf)) != -1) {
			count += n;
		}
		return count;
	}
}
