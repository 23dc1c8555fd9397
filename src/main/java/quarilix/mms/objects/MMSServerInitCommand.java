package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * The server's answer to the client's init command.
 */
public class MMSServerInitCommand extends MMSServerCommand {

	private byte[] extraData = new byte[0];

	public MMSServerInitCommand() {
		setErrorCode(0);
	}

	/**
	 * Everything after the error code is kept as extraData.
	 */
	protected void readData(LittleEndianDataInputStream in) throws IOException {
		byte[] data = new byte[in.available()];
		in.readFully(data);
		setExtraData(data);
	}

	protected void writeData(LittleEndianDataOutputStream out) throws IOException {
		out.write(getExtraData());
	}

	public String toSubString() {
		return getExtraData().length + " bytes";
	}

	public int getCommandCode() {
		return 0x01;
	}

	public byte[] getExtraData() {
		return extraData;
	}

	public void setExtraData(byte[] extraData) {
		this.extraData = extraData;
	}
}
