package quarilix.mms.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes through the file's own pointer; the output twin of RandomInputStream.
 */
class RandomOutputStream extends OutputStream {

	RandomAccessFile ra;

	public RandomOutputStream(RandomAccessFile ra) {
		this.ra = ra;
	}

	/**
	 * Does nothing, so closing the stream leaves the file open.
	 */
	public void close() {
	}

	public void write(int b) throws IOException {
		ra.write(b);
	}

	public void write(byte[] b) throws IOException {
		ra.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		ra.write(b, off, len);
	}
}
