package quarilix.mms.asf;

import java.io.IOException;

import quarilix.mms.GUID;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * The <code>ASFStreamPropertiesObject</code> represents a single ASF stream
 * in an ASF file.
 *
 */
public class ASFStreamPropertiesObject extends ASFObject {

	/**
	 * The time offset.
	 */
	private long timeOffset;
	/**
	 * The length, in bytes, of the type specific data.
	 */
	private int typeSpecificDataLength;
	/**
	 * The length, in bytes, of the error correction data.
	 */
	private int errorCorrectionDataLength;
	/**
	 * The stream number.
	 */
	private byte streamNumber;
	/**
	 * Whether or not this stream is encrypted.
	 */
	private boolean encryptedContent;
	/**
	 * The type specific data.
	 */
	private ASFHeaderlessObject typeSpecificData;
	/**
	 * The error correction data.
	 */
	private ASFHeaderlessObject errorCorrectionData;
	
	/* (non-Javadoc)
	 * @see ASFObject#getGuid()
	 */
	public GUID getGuid() {
		return ASFGuids.ASF_Stream_Properties_Object;
	}

	/* (non-Javadoc)
	 * @see ASFObject#readData(quarilix.mms.io.LittleEndianDataInputStream)
	 */
	protected void readData(LittleEndianDataInputStream in) throws IOException {
		// Both type GUIDs are read before any other field and held until the end, because they
		// pick how the trailing type specific and error correction data are parsed.
		GUID streamType = in.readGUID();
		GUID errorCorrectionType = in.readGUID();
		setTimeOffset(in.readLong());
		setTypeSpecificDataLength(in.readInt());
		setErrorCorrectionDataLength(in.readInt());
		short flags = in.readShort();
		// The low seven bits of the flags word hold the stream number, so it ranges 0 to 127; e.g.
		// flags 0x8003 gives stream 3.
		setStreamNumber((byte) (flags & 0x7f));
		// Bit 15 is the sign bit of the short, so a negative value means the encrypted flag is
		// set.
		setEncryptedContent(flags < 0);
		// These four bytes are read and dropped; writeData emits zero in their place.
		in.readInt();
		ASFObjectFactory factory = new ASFObjectFactory();
		// Type specific data precedes error correction data in the stream, so these two reads must
		// keep this order.
		setTypeSpecificData(factory.read(streamType, in));
		setErrorCorrectionData(factory.read(errorCorrectionType, in));
	}

	/* (non-Javadoc)
	 * @see ASFObject#writeData(quarilix.mms.io.LittleEndianDataOutputStream)
	 */
	protected void writeData(LittleEndianDataOutputStream out)
			throws IOException {
		// Both type GUIDs come from the held data objects, so both must be set before writing.
		out.writeGUID(getTypeSpecificData().getGuid());
		out.writeGUID(getErrorCorrectionData().getGuid());
		out.writeLong(getTimeOffset());
		// The lengths are written as stored, not measured from the data objects, so a caller
		// replacing the data must update them too.
		out.writeInt(getTypeSpecificDataLength());
		out.writeInt(getErrorCorrectionDataLength());
		// This mirrors readData: the number goes in the low bits and encryption in bit 15.
		short flags = (short) getStreamNumber();
		if(isEncryptedContent()) {
			flags = (short)(flags | 0x8000);
		}
		out.writeShort(flags);
		out.writeInt(0);

		getTypeSpecificData().write(out);
		getErrorCorrectionData().write(out);
	}

	/**
	 * Get the time offset.
	 * @return Returns the timeOffset.
	 */
	public long getTimeOffset() {
		return timeOffset;
	}
	/**
	 * Set the time offset.
	 * @param timeOffset The timeOffset to set.
	 */
	public void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}
	/**
	 * Get the type specific data length in bytes.
	 * @return Returns the typeSpecificDataLength.
	 */
	public int getTypeSpecificDataLength() {
		return typeSpecificDataLength;
	}
	/**
	 * Set the type specific data length in bytes.
	 * @param typeSpecificDataLength The typeSpecificDataLength to set.
	 */
	public void setTypeSpecificDataLength(int typeSpecificDataLength) {
		this.typeSpecificDataLength = typeSpecificDataLength;
	}
	/**
	 * Get the error correction data length in bytes.
	 * @return Returns the errorCorrectionDataLength.
	 */
	public int getErrorCorrectionDataLength() {
		return errorCorrectionDataLength;
	}
	/**
	 * Set the error correction data length in bytes.
	 * @param errorCorrectionDataLength The errorCorrectionDataLength to set.
	 */
	public void setErrorCorrectionDataLength(int errorCorrectionDataLength) {
		this.errorCorrectionDataLength = errorCorrectionDataLength;
	}
	/**
	 * Get the stream number.
	 * @return Returns the streamNumber.
	 */
	public byte getStreamNumber() {
		return streamNumber;
	}
	/**
	 * Set the stream number.
	 * @param streamNumber The streamNumber to set.
	 */
	public void setStreamNumber(byte streamNumber) {
		this.streamNumber = streamNumber;
	}
	/**
	 * Check if this stream is encrypted.
	 * @return Returns the encryptedContent.
	 */
	public boolean isEncryptedContent() {
		return encryptedContent;
	}
	/**
	 * Set this stream's encrypted status.
	 * @param encryptedContent The encryptedContent to set.
	 */
	public void setEncryptedContent(boolean encryptedContent) {
		this.encryptedContent = encryptedContent;
	}
	/**
	 * Get the type specific data.
	 * @return Returns the typeSpecificData.
	 */
	public ASFHeaderlessObject getTypeSpecificData() {
		return typeSpecificData;
	}
	/**
	 * Set the type specific data.
	 * @param typeSpecificData The typeSpecificData to set.
	 */
	public void setTypeSpecificData(ASFHeaderlessObject typeSpecificData) {
		this.typeSpecificData = typeSpecificData;
	}
	/**
	 * Get the error correction data.
	 * @return Returns the errorCorrectionData.
	 */
	public ASFHeaderlessObject getErrorCorrectionData() {
		return errorCorrectionData;
	}
	/**
	 * Set the error correction data.
	 * @param errorCorrectionData The errorCorrectionData to set.
	 */
	public void setErrorCorrectionData(ASFHeaderlessObject errorCorrectionData) {
		this.errorCorrectionData = errorCorrectionData;
	}
	
}
