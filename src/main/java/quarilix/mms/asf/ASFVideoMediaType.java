package quarilix.mms.asf;

import java.io.IOException;

import quarilix.mms.GUID;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * Video media type payload keyed by ASF_Video_Media; read and write handle only the fields, with
 * no object header of its own.
 */
public class ASFVideoMediaType extends ASFHeaderlessObject {

	private int encodedImageWidth;
	private int encodedImageHeight;
	private byte reservedFlags;
	private int imageWidth;
	private int imageHeight;
	private short reserved;
	private short bitsPerPixelCount;
	private int compressionId;
	private int imageSize;
	private int horizontalPixelsPerMeter;
	private int verticalPixelsPerMeter;
	private int colorsUsedCount;
	private int importantColorsCount;
	private byte[] codecSpecificData;

	public GUID getGuid() {
		return ASFGuids.ASF_Video_Media;
	}


	public void read(LittleEndianDataInputStream in) throws IOException {
		setEncodedImageWidth(in.readInt());
		setEncodedImageHeight(in.readInt());
		setReservedFlags(in.readByte());
		// The format data size is an unsigned 16-bit value, masked to stop sign extension; e.g.
		// 0x8000 reads as 32768, not -32768.
		int formatDataSize = in.readShort() & 0xffff;
		// This size counts its own four bytes plus the 36 bytes of fixed fields that follow, and
		// these are subtracted, leaving the codec specific data length; e.g. 50 gives 10 bytes.
		int codecSpecificDataLength = in.readInt() - 40;
		// A negative length or one beyond the format data size is rejected before allocating,
		// which also caps the buffer at 65535 bytes.
		if(codecSpecificDataLength < 0 || codecSpecificDataLength > formatDataSize) {
			throw new IOException("Invalid codec specific data length " + codecSpecificDataLength);
		}
		// The buffer is made now but filled last, because the codec data follows all the fixed
		// fields.
		setCodecSpecificData(new byte[codecSpecificDataLength]);
		setImageWidth(in.readInt());
		setImageHeight(in.readInt());
		setReserved(in.readShort());
		setBitsPerPixelCount(in.readShort());
		setCompressionId(in.readInt());
		setImageSize(in.readInt());
		setHorizontalPixelsPerMeter(in.readInt());
		setVerticalPixelsPerMeter(in.readInt());
		setColorsUsedCount(in.readInt());
		setImportantColorsCount(in.readInt());
		in.readFully(getCodecSpecificData());
	}

	public void write(LittleEndianDataOutputStream out) throws IOException {
		out.writeInt(getEncodedImageWidth());
		out.writeInt(getEncodedImageHeight());
		out.writeByte(getReservedFlags());
		// Both sizes are derived from the array length, so they always match the data written;
		// with 10 bytes of codec data this writes 50, then 50.
		out.writeShort((short) (getCodecSpecificData().length + 40));
		out.writeInt(getCodecSpecificData().length + 40);
		out.writeInt(getImageWidth());
		out.writeInt(getImageHeight());
		out.writeShort(getReserved());
		out.writeShort(getBitsPerPixelCount());
		out.writeInt(getCompressionId());
		out.writeInt(getImageSize());
		out.writeInt(getHorizontalPixelsPerMeter());
		out.writeInt(getVerticalPixelsPerMeter());
		out.writeInt(getColorsUsedCount());
		out.writeInt(getImportantColorsCount());
		out.write(getCodecSpecificData());
	}


	/**
	 * @return Returns the bitsPerPixelCount.
	 */
	public short getBitsPerPixelCount() {
		return bitsPerPixelCount;
	}


	/**
	 * @param bitsPerPixelCount The bitsPerPixelCount to set.
	 */
	public void setBitsPerPixelCount(short bitsPerPixelCount) {
		this.bitsPerPixelCount = bitsPerPixelCount;
	}


	/**
	 * @return Returns the codecSpecificData.
	 */
	public byte[] getCodecSpecificData() {
		return codecSpecificData;
	}


	/**
	 * @param codecSpecificData The codecSpecificData to set.
	 */
	public void setCodecSpecificData(byte[] codecSpecificData) {
		this.codecSpecificData = codecSpecificData;
	}


	/**
	 * @return Returns the colorsUsedCount.
	 */
	public int getColorsUsedCount() {
		return colorsUsedCount;
	}


	/**
	 * @param colorsUsedCount The colorsUsedCount to set.
	 */
	public void setColorsUsedCount(int colorsUsedCount) {
		this.colorsUsedCount = colorsUsedCount;
	}


	/**
	 * @return Returns the compressionId.
	 */
	public int getCompressionId() {
		return compressionId;
	}


	/**
	 * @param compressionId The compressionId to set.
	 */
	public void setCompressionId(int compressionId) {
		this.compressionId = compressionId;
	}


	/**
	 * @return Returns the encodedImageHeight.
	 */
	public int getEncodedImageHeight() {
		return encodedImageHeight;
	}


	/**
	 * @param encodedImageHeight The encodedImageHeight to set.
	 */
	public void setEncodedImageHeight(int encodedImageHeight) {
		this.encodedImageHeight = encodedImageHeight;
	}


	/**
	 * @return Returns the encodedImageWidth.
	 */
	public int getEncodedImageWidth() {
		return encodedImageWidth;
	}


	/**
	 * @param encodedImageWidth The encodedImageWidth to set.
	 */
	public void setEncodedImageWidth(int encodedImageWidth) {
		this.encodedImageWidth = encodedImageWidth;
	}


	/**
	 * @return Returns the horizontalPixelsPerMeter.
	 */
	public int getHorizontalPixelsPerMeter() {
		return horizontalPixelsPerMeter;
	}


	/**
	 * @param horizontalPixelsPerMeter The horizontalPixelsPerMeter to set.
	 */
	public void setHorizontalPixelsPerMeter(int horizontalPixelsPerMeter) {
		this.horizontalPixelsPerMeter = horizontalPixelsPerMeter;
	}


	/**
	 * @return Returns the imageHeight.
	 */
	public int getImageHeight() {
		return imageHeight;
	}


	/**
	 * @param imageHeight The imageHeight to set.
	 */
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}


	/**
	 * @return Returns the imageSize.
	 */
	public int getImageSize() {
		return imageSize;
	}


	/**
	 * @param imageSize The imageSize to set.
	 */
	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}


	/**
	 * @return Returns the imageWidth.
	 */
	public int getImageWidth() {
		return imageWidth;
	}


	/**
	 * @param imageWidth The imageWidth to set.
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}


	/**
	 * @return Returns the importantColorsCount.
	 */
	public int getImportantColorsCount() {
		return importantColorsCount;
	}


	/**
	 * @param importantColorsCount The importantColorsCount to set.
	 */
	public void setImportantColorsCount(int importantColorsCount) {
		this.importantColorsCount = importantColorsCount;
	}


	/**
	 * @return Returns the reserved.
	 */
	public short getReserved() {
		return reserved;
	}


	/**
	 * @param reserved The reserved to set.
	 */
	public void setReserved(short reserved) {
		this.reserved = reserved;
	}


	/**
	 * @return Returns the reservedFlags.
	 */
	public byte getReservedFlags() {
		return reservedFlags;
	}


	/**
	 * @param reservedFlags The reservedFlags to set.
	 */
	public void setReservedFlags(byte reservedFlags) {
		this.reservedFlags = reservedFlags;
	}


	/**
	 * @return Returns the verticalPixelsPerMeter.
	 */
	public int getVerticalPixelsPerMeter() {
		return verticalPixelsPerMeter;
	}


	/**
	 * @param verticalPixelsPerMeter The verticalPixelsPerMeter to set.
	 */
	public void setVerticalPixelsPerMeter(int verticalPixelsPerMeter) {
		this.verticalPixelsPerMeter = verticalPixelsPerMeter;
	}
	
	
}
