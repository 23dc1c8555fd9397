package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * A server command whose body after the error code is kept as raw bytes (extraData) and written
 * back unchanged. Subclasses give the command code.
 */
public abstract class MMSServerDataCommand extends MMSServerCommand {

	private byte[] extraData = new byte[0];

	public MMSServerDataCommand() {
		setErrorCode(0);
	}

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

	public byte[] getExtraData() {
		return extraData;
	}

	public void setExtraData(byte[] extraData) {
		this.extraData = extraData;
	}
}
