/*
 * Reads a record count, then each record's stream number and average bitrate into a map keyed by
 * stream number; writeData emits an empty body.
 */
package quarilix.mms.asf;

import java.io.IOException;
import java.util.HashMap;

import quarilix.mms.GUID;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class ASFStreamBitratePropertiesObject extends ASFObject {
	
	private HashMap bitrateRecords;

	public ASFStreamBitratePropertiesObject() {
		this.bitrateRecords = new HashMap();
	}
	
	public GUID getGuid() {
		return ASFGuids.ASF_Stream_Bitrate_Properties_Object;
	}
	
	protected void readData(LittleEndianDataInputStream in) throws IOException {
		int recordsCount = in.readShort();
		for(int i = 0; i < recordsCount; i++) {
			// Only the low seven bits are kept, so 0x8003 becomes stream 3, and a repeated stream
			// number replaces the earlier record.
			byte stream = (byte) (in.readShort() & 0x7F);
			int averageRate = in.readInt();
			bitrateRecords.put(new Byte(stream), new Integer(averageRate));
		}
	}
	
	protected void writeData(LittleEndianDataOutputStream out) throws IOException {
	}

	public HashMap getBitrateRecords() {
		return bitrateRecords;
	}

	public void setBitrateRecords(HashMap bitrateRecords) {
		this.bitrateRecords = bitrateRecords;
	}
}
