/*
 * Identifies the command media type by its GUID and carries no payload, so read consumes no bytes
 * and write emits none.
 */
package quarilix.mms.asf;

import quarilix.mms.GUID;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * The ASF_Command_Media
 */
public class ASFCommandMediaType extends ASFHeaderlessObject {

    /**
     * @see quarilix.mms.GUIDObject#getGuid()
     */
    public GUID getGuid() {
        return ASFGuids.ASF_Command_Media;
    }

    /**
     * @see quarilix.mms.asf.ASFHeaderlessObject#read(quarilix.mms.io.LittleEndianDataInputStream)
     */
    public void read(LittleEndianDataInputStream in) {
    }

    /**
     * @see quarilix.mms.asf.ASFHeaderlessObject#write(quarilix.mms.io.LittleEndianDataOutputStream)
     */
    public void write(LittleEndianDataOutputStream out) {
    }

}
