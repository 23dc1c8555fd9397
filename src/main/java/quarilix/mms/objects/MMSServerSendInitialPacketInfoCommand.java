package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * The server's answer to the filename: the opened file's packet size, packet count, bit rate and
 * header size. The 104 bytes after the error code are laid out as: five ints (play incarnation,
 * file id, padding, name, attributes), an 8-byte duration, an int block count, 16 unused bytes,
 * the packet size, an 8-byte packet count, the bit rate, the header size, 36 unused bytes.
 */
public class MMSServerSendInitialPacketInfoCommand extends MMSServerCommand {

	private MMSFileInfo fileInfo = new MMSFileInfo();

	public MMSServerSendInitialPacketInfoCommand() {
		setErrorCode(0);
	}

	public int getCommandCode() {
		return 0x06;
	}

	protected void readData(LittleEndianDataInputStream in) throws IOException {
		MMSFileInfo info = new MMSFileInfo();
		for (int i = 0; i < 5; i++) {
			ignoreInt(in);
		}
		in.readLong();
		for (int i = 0; i < 5; i++) {
			ignoreInt(in);
		}
		info.setPacketLength(in.readInt());
		info.setPacketCount((int) in.readLong());
		info.setBitRate(in.readInt());
		info.setHeaderSize(in.readInt());
		for (int i = 0; i < 9; i++) {
			ignoreInt(in);
		}
		setFileInfo(info);
	}

	/**
	 * Fields the file info does not hold are written as 0.
	 */
	protected void writeData(LittleEndianDataOutputStream out) throws IOException {
		for (int i = 0; i < 5; i++) {
			out.writeInt(0);
		}
		out.writeLong(0);
		for (int i = 0; i < 5; i++) {
			out.writeInt(0);
		}
		out.writeInt(getFileInfo().getPacketLength());
		out.writeLong(getFileInfo().getPacketCount());
		out.writeInt(getFileInfo().getBitRate());
		out.writeInt(getFileInfo().getHeaderSize());
		for (int i = 0; i < 9; i++) {
			out.writeInt(0);
		}
	}

	public String toSubString() {
		return "Header: " + getFileInfo().getHeaderSize() + ", packets: " + getFileInfo().getPacketCount()
			+ " x " + getFileInfo().getPacketLength() + ", bit rate: " + getFileInfo().getBitRate();
	}

	public MMSFileInfo getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(MMSFileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
}
