/*
 * Server command 0x05. It skips two header ints when read, writes the fixed values 4 and 1 in
 * their place, and keeps whatever follows as opaque extra data.
 */
package quarilix.mms.objects;

import java.io.IOException;
import java.util.Arrays;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class MMSServerAboutToSendCommand extends MMSServerCommand {

	private byte[] extraData;
	
	public MMSServerAboutToSendCommand() {
		setErrorCode(0);
	}
	
	protected void readData(LittleEndianDataInputStream in) throws IOException {
		ignoreInt(in);
		ignoreInt(in);
		// Everything still available on the stream becomes the extra data, so this must be the
		// last field read.
		byte[] data = new byte[in.available()];
		in.read(data);
		setExtraData(data);
	}

	protected void writeData(LittleEndianDataOutputStream out) throws IOException {
		out.writeInt(4);
		out.writeInt(1);
		if (getExtraData() != null) out.write(getExtraData());
	}

	/**
	 * Arrays.toString gives "null" when no extra data was set.
	 */
	public String toSubString() {
		return Arrays.toString(getExtraData());
	}

	public int getCommandCode() {
		return 0x05;
	}

	public byte[] getExtraData() {
		return extraData;
	}

	public void setExtraData(byte[] extraData) {
		this.extraData = extraData;
	}
}
