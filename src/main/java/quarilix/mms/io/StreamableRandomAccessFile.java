/*
 * Extends RandomAccessFile with one input and one output stream wrapper, each made once and given
 * this file; the getters return the same instances on every call.
 */
package quarilix.mms.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class StreamableRandomAccessFile extends RandomAccessFile {
	
	/**
	 * Field initializers run after super(name, mode) has opened the file.
	 */
	RandomInputStream in = new RandomInputStream(this);
	RandomOutputStream out = new RandomOutputStream(this);

	public StreamableRandomAccessFile(String name, String mode)
		throws FileNotFoundException {
		super(name, mode);
	}
	
	public StreamableRandomAccessFile(File file, String mode)
		throws FileNotFoundException {
		super(file, mode);
	}
	
	public InputStream getInputStream() {
		return in;
	}
	
	public OutputStream getOutputStream() {
		return out;
	}
}
