/*
 * Base for objects framed by a GUID and a 64-bit length. write emits the frame around the subclass
 * body, while read passes the stream straight to readData and expects the frame to be consumed
 * already, as ASFObjectFactory does.
 */
package quarilix.mms.asf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import quarilix.mms.GUID;
import quarilix.mms.GUIDObject;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public abstract class ASFObject implements GUIDObject {

	private long length;

	public ASFObject() {
	}

	public ASFObject(long length) {
		setLength(length);
	}
	
	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void write(OutputStream out) throws IOException {
		// The body is buffered first because its size must be known before the length is written.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		writeData(new LittleEndianDataOutputStream(bOut));
		byte[] data = bOut.toByteArray();
		LittleEndianDataOutputStream lOut = new LittleEndianDataOutputStream(out);
		lOut.writeGUID(getGuid());
		// The length includes the 24-byte frame, so an 80-byte body is written as 104, which
		// matches the factory's length - 24.
		lOut.writeLong(data.length + 24);
		lOut.write(data);
	}
	
	public void read(InputStream in) throws IOException {
		readData(new LittleEndianDataInputStream(in));
	}
	
	public abstract GUID getGuid();

	protected abstract void readData(LittleEndianDataInputStream in) throws IOException;
	
	protected abstract void writeData(LittleEndianDataOutputStream out) throws IOException;
}
