package quarilix.mms.objects;

import java.io.IOException;
import java.io.OutputStream;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * A data packet: an int location id (sequence), a byte packet id, a flag byte, a short total
 * size (payload plus these 8 bytes), then the payload.
 */
public abstract class MMSDataPacket extends MMSObject {

	private int sequence;
	private byte packetId;
	private int length;
	private byte[] data = new byte[0];

	/**
	 * Reads the whole packet; the flag byte is skipped, the factory hands it to the subclass.
	 */
	void read(LittleEndianDataInputStream in) throws IOException {
		setSequence(in.readInt());
		setPacketId(in.readByte());
		ignoreByte(in);
		setLength(in.readUnsignedShort() - 8);
		byte[] data = new byte[getLength()];
		in.readFully(data);
		setData(data);
	}

	protected void write(OutputStream out, byte flag) throws IOException {
		LittleEndianDataOutputStream lOut = new LittleEndianDataOutputStream(out);
		lOut.writeInt(getSequence());
		lOut.writeByte(getPacketId());
		lOut.writeByte(flag);
		lOut.writeShort(getData().length + 8);
		lOut.write(getData());
	}

	public abstract String getStringIdentifier();

	public String toString() {
		return getStringIdentifier() + " {" + getSequence() + "} " + getLength() + " bytes";
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public byte getPacketId() {
		return packetId;
	}

	public void setPacketId(byte packetId) {
		this.packetId = packetId;
	}

	/**
	 * The payload length, without the 8 bytes in front of it.
	 */
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * The number of payload bytes held.
	 */
	public int getAvailable() {
		return data.length;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Also sets the length to the payload's.
	 */
	public void setData(byte[] data) {
		this.data = data;
		setLength(data.length);
	}
}
