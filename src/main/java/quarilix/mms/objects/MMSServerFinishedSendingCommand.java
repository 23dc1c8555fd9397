/*
 * Server command 0x1e with no parsed body. On writing it emits the single int 4 after the error
 * code.
 */
package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class MMSServerFinishedSendingCommand extends MMSServerCommand {

    public MMSServerFinishedSendingCommand() {
        setErrorCode(0);
    }
    
    public int getCommandCode() {
        return 0x001e;
    }

    /**
     * Reads nothing, so any bytes after the error code stay on the stream.
     */
    protected void readData(LittleEndianDataInputStream in) {
    }

    protected void writeData(LittleEndianDataOutputStream out) throws IOException {
    	out.writeInt(4);
    }

    public String toSubString() {
        return "";
    }
}
