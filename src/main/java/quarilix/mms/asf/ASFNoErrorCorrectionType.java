/*
 * Headerless type with an empty body: read and write touch no bytes, so its GUID alone identifies
 * it.
 */
package quarilix.mms.asf;

import quarilix.mms.GUID;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class ASFNoErrorCorrectionType extends ASFHeaderlessObject {

	public GUID getGuid() {
		return ASFGuids.ASF_No_Error_Correction;
	}
	
	public void read(LittleEndianDataInputStream in) {
	}
	
	public void write(LittleEndianDataOutputStream out) {
	}
}
