/*
 * Marks a data packet as part of a media sequence by passing a start, middle or end position byte
 * to the shared write routine.
 */
package quarilix.mms.objects;

import java.io.IOException;
import java.io.OutputStream;

public class MMSMediaPacket extends MMSDataPacket {

    public static final int END_PACKET = 8;
    public static final int START_PACKET = 4;
    public static final int MIDDLE_PACKET = 0;
    
    private byte packetPosition;

    public byte getPacketPosition() {
        return packetPosition;
    }

    /**
     * Only the values 4, 0 and 8 are accepted; any other byte throws before the field changes, so
     * the stored position always stays one of these three.
     */
    public void setPacketPosition(byte packetPosition) {
        if (packetPosition != START_PACKET && packetPosition != MIDDLE_PACKET && packetPosition != END_PACKET) {
        	throw new IllegalArgumentException("Bad packet position: " + packetPosition);
        }
        this.packetPosition = packetPosition;
    }

    public void write(OutputStream out) throws IOException {
        write(out, getPacketPosition());
    }

	/**
	 * The available count follows the word with no space, e.g. "Media 7 (start available120) ".
	 * The switch covers every value the setter allows.
	 */
	public String getStringIdentifier() {
		StringBuffer sb = new StringBuffer("Media ");
		sb.append(getPacketId());
		sb.append(" (");
		switch (getPacketPosition()) {
			case START_PACKET:
				sb.append("start");
				break;
			case MIDDLE_PACKET:
				sb.append("middle");
				break;
			case END_PACKET:
				sb.append("end");
				break;
		}
		sb.append(" available");
		sb.append(getAvailable());
		sb.append(") ");
		return sb.toString();
	}
}
