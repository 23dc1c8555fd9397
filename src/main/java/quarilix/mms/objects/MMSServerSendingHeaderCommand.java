/*
 * Server command 0x11. It consumes nothing when read and writes the ints 2 and 0 after the error
 * code.
 */
package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class MMSServerSendingHeaderCommand extends MMSServerCommand {

	public MMSServerSendingHeaderCommand() {
		setErrorCode(0);
	}

	public String toSubString() {
		return "";
	}

	protected void readData(LittleEndianDataInputStream in) {
	}

	protected void writeData(LittleEndianDataOutputStream out) throws IOException {
		out.writeInt(2);
		out.writeInt(0);
	}

	public int getCommandCode() {
		return 0x11;
	}
}
