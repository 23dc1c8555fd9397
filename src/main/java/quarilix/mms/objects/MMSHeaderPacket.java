/*
 * Marks a data packet as a header packet by passing its own flag byte to the shared write routine.
 */
package quarilix.mms.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

public class MMSHeaderPacket extends MMSDataPacket {

    private byte packetFlag;

    public byte getPacketFlag() {
        return packetFlag;
    }

    public void setPacketFlag(byte packetFlag) {
        this.packetFlag = packetFlag;
    }

    public void write(OutputStream out) throws IOException {
        write(out, getPacketFlag());
    }
    
    /**
     * The flag is shown in hex from a signed byte, so 0x0c prints "c" and a flag of -128 prints
     * "-80".
     */
    public String getStringIdentifier() {
        return "Header " + getPacketId() + ": flag " + new BigInteger("" + getPacketFlag()).toString(16);
    }
}
