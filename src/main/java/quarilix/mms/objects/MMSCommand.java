/*
 * Frames a command on the wire as a fixed header followed by a body that subclasses produce in
 * writePredata. write builds the body in memory first, because the header carries values derived
 * from the body's size.
 */
package quarilix.mms.objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import quarilix.mms.io.LittleEndianDataOutputStream;

public abstract class MMSCommand extends MMSObject {

    public static final int SEND_TO_SERVER = 0x03;
    public static final int SEND_TO_CLIENT = 0x04;
    
	private long length;
	private int sequence;

	public void write(OutputStream out) throws IOException {
		ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
		LittleEndianDataOutputStream mDataOut = new LittleEndianDataOutputStream(dataOut);
		LittleEndianDataOutputStream mOut = new LittleEndianDataOutputStream(out);
		writePredata(mDataOut);
		// The 24 counts the header bytes after the "MMS " tag: four ints, a long and two shorts.
		// The length therefore covers everything after the first 16 bytes.
		setLength(dataOut.toByteArray().length + 24);
		writeHeader(mOut);
		out.write(dataOut.toByteArray());
	}

	private void writeHeader(LittleEndianDataOutputStream out) throws IOException {
		out.writeInt(1);
		out.writeInt(0xb00bface);
		out.writeInt((int) getLength());
		out.writeBytes("MMS ");
		// With a 16-byte body the length is 40, this field is (40-3)/8 = 4, and the one two lines
		// below is (40-19)/8 = 2, using integer division.
		out.writeInt(((int) getLength() - 3) / 8);
		out.writeInt(getSequence());
		out.writeLong(0);
		out.writeInt(((int) getLength() - 19) / 8);
		out.writeShort(getCommandCode());
		out.writeShort(getDirection());
	}
	
	public int getSequence() {
		return sequence;
	}
	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	public long getLength() {
		return length;
	}
	
	public void setLength(long length) {
		this.length = length;
	}

	public abstract int getCommandCode();
	public abstract int getDirection();
	
	protected abstract void writePredata(LittleEndianDataOutputStream out) throws IOException;
}
