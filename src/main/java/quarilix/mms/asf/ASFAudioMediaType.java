package quarilix.mms.asf;

import java.io.IOException;

import quarilix.mms.GUID;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * The ASF_Audio_Media object
 */
public class ASFAudioMediaType extends ASFHeaderlessObject {
    /**
     * Fields are listed in the order read and write process them.
     */
    private short codecId;
    private short numberOfChannels;
    private int samplesPerSecond;
    private int bytesPerSecond;
    private short blockAlignment;
    private short bitsPerSample;
    private byte[] codecSpecificData;

    /**
     * @return Object's GUID
     * @see quarilix.mms.GUIDObject#getGuid()
     */
    public GUID getGuid() {
        return ASFGuids.ASF_Audio_Media;
    }

    /**
     * Reads a 16-byte fixed part (2+2+4+4+2+2), then a short length, then that many codec bytes.
     */
    public void read(LittleEndianDataInputStream in) throws IOException {
        setCodecId(in.readShort());
        setNumberOfChannels(in.readShort());
        setSamplesPerSecond(in.readInt());
        setBytesPerSecond(in.readInt());
        setBlockAlignment(in.readShort());
        setBitsPerSample(in.readShort());
        // The length is a signed short. A stored value above 32767 reads as negative and the array
        // allocation throws.
        setCodecSpecificData(new byte[in.readShort()]);
        in.readFully(getCodecSpecificData());
    }

    /**
     * Mirrors read field for field, so changing the order in one method requires the same change
     * in the other.
     */
    public void write(LittleEndianDataOutputStream out) throws IOException {
        out.writeShort(getCodecId());
        out.writeShort(getNumberOfChannels());
        out.writeInt(getSamplesPerSecond());
        out.writeInt(getBytesPerSecond());
        out.writeShort(getBlockAlignment());
        out.writeShort(getBitsPerSample());
        // codecSpecificData must be set, or length throws, and it must hold at most 32767 bytes to
        // fit the short.
        out.writeShort((short) getCodecSpecificData().length);
        out.write(getCodecSpecificData());
    }

    /**
     * @return the codecId
     */
    public short getCodecId() {
        return codecId;
    }

    /**
     * @param codecId the codecId to set
     */
    public void setCodecId(short codecId) {
        this.codecId = codecId;
    }

    /**
     * @return the numberOfChannels
     */
    public short getNumberOfChannels() {
        return numberOfChannels;
    }

    /**
     * @param numberOfChannels the numberOfChannels to set
     */
    public void setNumberOfChannels(short numberOfChannels) {
        this.numberOfChannels = numberOfChannels;
    }

    /**
     * @return the samplesPerSecond
     */
    public int getSamplesPerSecond() {
        return samplesPerSecond;
    }

    /**
     * @param samplesPerSecond the samplesPerSecond to set
     */
    public void setSamplesPerSecond(int samplesPerSecond) {
        this.samplesPerSecond = samplesPerSecond;
    }

    /**
     * @return the bytesPerSecond
     */
    public int getBytesPerSecond() {
        return bytesPerSecond;
    }

    /**
     * @param bytesPerSecond the bytesPerSecond to set
     */
    public void setBytesPerSecond(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    /**
     * @return the blockAlignment
     */
    public short getBlockAlignment() {
        return blockAlignment;
    }

    /**
     * @param blockAlignment the blockAlignment to set
     */
    public void setBlockAlignment(short blockAlignment) {
        this.blockAlignment = blockAlignment;
    }

    /**
     * @return the bitsPerSample
     */
    public short getBitsPerSample() {
        return bitsPerSample;
    }

    /**
     * @param bitsPerSample the bitsPerSample to set
     */
    public void setBitsPerSample(short bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    /**
     * @return the codecSpecificData
     */
    public byte[] getCodecSpecificData() {
        return codecSpecificData;
    }

    /**
     * @param codecSpecificData the codecSpecificData to set
     */
    public void setCodecSpecificData(byte[] codecSpecificData) {
        this.codecSpecificData = codecSpecificData;
    }

}
