/*
 * Holds the fields of a file properties object and converts them to and from body bytes.
 * ASFObject.write wraps writeData in the GUID and length frame, and ASFObjectFactory strips that
 * frame before readData runs. readData and writeData walk the fields in the same fixed order, so
 * the two must be changed together. The creation date is kept as a java.util.Date and converted
 * from and to 100-nanosecond ticks using the offset below, and two bits of one flags integer
 * become the broadcast and seekable booleans.
 */
package quarilix.mms.asf;

import java.io.IOException;
import java.util.Date;

import quarilix.mms.GUID;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class ASFFilePropertiesObject extends ASFObject {

	private GUID fileId;
	private long fileSize;
	private Date creationDate;
	private long dataPacketsCount;
	private long playDuration;
	private long sendDuration;
	private long preroll;
	private boolean broadcast;
	private boolean seekable;
	private int minimumDataPacketSize;
	private int maximumDataPacketSize;
	private int maximumBitrate;

	/** 100-nanosecond ticks between 1601-01-01 and 1970-01-01 (UTC). */
	private static final long FILETIME_UNIX_EPOCH_OFFSET = 116444736000000000L;

	/**
	 * Builds a new GUID on each call with the same text as ASFGuids.ASF_File_Properties_Object,
	 * and the factory keys its class map on this value.
	 */
	public GUID getGuid() {
		return new GUID("8CABDCA1-A947-11CF-8EE4-00C00C205365");
	}
	
	@Override
	protected void readData(LittleEndianDataInputStream in) throws IOException {
		setFileId(in.readGUID());
		setFileSize(in.readLong());
		// Ticks minus the offset, divided by 10000 ticks per millisecond: a raw value of offset +
		// 25000 gives Date(2), because integer division drops the remaining 5000 ticks.
		setCreationDate(new Date((in.readLong() - FILETIME_UNIX_EPOCH_OFFSET) / 10000L));
		setDataPacketsCount(in.readLong());
		setPlayDuration(in.readLong());
		setSendDuration(in.readLong());
		setPreroll(in.readLong());
		// The bit with value 1 sets broadcast and the bit with value 2 sets seekable; every other
		// bit is ignored, and writeData writes those bits back as zero.
		int flags = in.readInt();
		setBroadcast((flags & 1) == 1);
		setSeekable((flags & 2) == 2);
		setMinimumDataPacketSize(in.readInt());
		setMaximumDataPacketSize(in.readInt());
		setMaximumBitrate(in.readInt());
	}

	protected void writeData(LittleEndianDataOutputStream out) throws IOException {
		out.writeGUID(getFileId());
		out.writeLong(getFileSize());
		// This is the inverse of the conversion in readData, so Date(2) becomes offset + 20000;
		// the creation date must be set first because getTime is called on it.
		out.writeLong(getCreationDate().getTime() * 10000L + FILETIME_UNIX_EPOCH_OFFSET);
		out.writeLong(getDataPacketsCount());
		out.writeLong(getPlayDuration());
		out.writeLong(getSendDuration());
		out.writeLong(getPreroll());
		int flags = 0;
		if (isBroadcast()) {
			flags |= 1;
		}
		if (isSeekable()) {
			flags |= 2;
		}
		out.writeInt(flags);
		out.writeInt(getMinimumDataPacketSize());
		out.writeInt(getMaximumDataPacketSize());
		out.writeInt(getMaximumBitrate());
	}

	public GUID getFileId() {
		return fileId;
	}

	public void setFileId(GUID fileId) {
		this.fileId = fileId;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public long getDataPacketsCount() {
		return dataPacketsCount;
	}

	public void setDataPacketsCount(long dataPacketsCount) {
		this.dataPacketsCount = dataPacketsCount;
	}

	public long getPlayDuration() {
		return playDuration;
	}

	public void setPlayDuration(long playDuration) {
		this.playDuration = playDuration;
	}

	public long getSendDuration() {
		return sendDuration;
	}

	public void setSendDuration(long sendDuration) {
		this.sendDuration = sendDuration;
	}

	public long getPreroll() {
		return preroll;
	}

	public void setPreroll(long preroll) {
		this.preroll = preroll;
	}

	public boolean isBroadcast() {
		return broadcast;
	}

	public void setBroadcast(boolean broadcast) {
		this.broadcast = broadcast;
	}

	public boolean isSeekable() {
		return seekable;
	}

	public void setSeekable(boolean seekable) {
		this.seekable = seekable;
	}

	public int getMinimumDataPacketSize() {
		return minimumDataPacketSize;
	}

	public void setMinimumDataPacketSize(int minimumDataPacketSize) {
		this.minimumDataPacketSize = minimumDataPacketSize;
	}

	public int getMaximumDataPacketSize() {
		return maximumDataPacketSize;
	}

	public void setMaximumDataPacketSize(int maximumDataPacketSize) {
		this.maximumDataPacketSize = maximumDataPacketSize;
	}

	public int getMaximumBitrate() {
		return maximumBitrate;
	}

	public void setMaximumBitrate(int maximumBitrate) {
		this.maximumBitrate = maximumBitrate;
	}
}
