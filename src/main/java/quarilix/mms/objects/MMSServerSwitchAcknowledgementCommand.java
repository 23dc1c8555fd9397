/*
 * Server command 0x21. It skips one int when read and writes 2 in that slot. The error code keeps
 * the int default of 0.
 */
package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class MMSServerSwitchAcknowledgementCommand extends MMSServerCommand {

    public int getCommandCode() {
        return 0x21;
    }

	protected void readData(LittleEndianDataInputStream in) throws IOException {
		ignoreInt(in);
	}

	protected void writeData(LittleEndianDataOutputStream out) throws IOException {
		out.writeInt(2);
	}

	public String toSubString() {
		return "";
	}

}
