/*
 * Server command 0x1b. It reads by skipping one int after the error code and writes 4 in that
 * slot.
 */
package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class MMSServerRequestExistenceCommand extends MMSServerCommand {

    public MMSServerRequestExistenceCommand() {
        setErrorCode(0);
    }
    
    public int getCommandCode() {
        return 0x001b;
    }

    protected void readData(LittleEndianDataInputStream in) throws IOException {
        ignoreInt(in);
    }

	public String toSubString() {
		return "";
	}

	protected void writeData(LittleEndianDataOutputStream out) throws IOException {
		out.writeInt(4);
	}

}
