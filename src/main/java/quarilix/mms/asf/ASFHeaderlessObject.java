/*
 * Base for types without a GUID-and-length frame: read and write cover only the body, and the
 * caller supplies the GUID.
 */
package quarilix.mms.asf;

import java.io.IOException;

import quarilix.mms.GUIDObject;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public abstract class ASFHeaderlessObject implements GUIDObject {

	public abstract void read(LittleEndianDataInputStream in) throws IOException;

	public abstract void write(LittleEndianDataOutputStream out) throws IOException;
}
