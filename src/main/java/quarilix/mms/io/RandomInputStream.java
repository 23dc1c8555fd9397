/*
 * Presents a RandomAccessFile as an InputStream; every read, skip and reset acts on the file's own
 * pointer, so the stream and the file share one position.
 */
package quarilix.mms.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class RandomInputStream extends InputStream {
	
	long mark = 0;
	RandomAccessFile ra;
	
	public RandomInputStream(RandomAccessFile ra) {
		this.ra = ra;
	}
	
	public int available() throws IOException {
		// Clamped because the remaining length is a long but available returns an int.
		long available = ra.length() - ra.getFilePointer();
		return available > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) available;
	}
	
	public void close() {
	}
	
	/**
	 * The read limit is ignored; reset seeks back to this offset however far reading has gone.
	 */
	public void mark(int readLimit) {
		try {
			mark = ra.getFilePointer();
		}
		catch(IOException e) {
			mark = 0;
		}
	}
	
	public boolean markSupported() {
		return true;
	}
	
	public int read() throws IOException {
		return ra.read();
	}
	
	public int read(byte[] b) throws IOException {
		return ra.read(b);
	}
	
	public int read(byte[] b, int off, int len) throws IOException {
		return ra.read(b, off, len);
	}
	
	public void reset() throws IOException {
		ra.seek(mark);
	}
	
	public long skip(long n) throws IOException {
		ra.seek(ra.getFilePointer() + n);
		return n;
	}
}
