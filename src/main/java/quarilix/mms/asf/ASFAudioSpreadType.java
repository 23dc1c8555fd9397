/*
 * Reads and writes the audio spread payload as little-endian fields. The fields are a one-byte
 * span, two shorts, and a short length followed by that many bytes of silence data. read and write
 * use the same field order, so a written object reads back with the same values. getGuid ties the
 * type to ASF_Audio_Spread.
 */
package quarilix.mms.asf;

import java.io.IOException;

import quarilix.mms.GUID;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * The ASF_Audio_Spread type object
 */
public class ASFAudioSpreadType extends ASFHeaderlessObject {
    private byte span;
    private short virtualPackageLength;
    private short virtualChunkLength;
    /**
     * Sized by the length short in the stream; it must be non-null before write, which reads its
     * length.
     */
    private byte[] silenceData;

    /**
     * @see quarilix.mms.GUIDObject#getGuid()
     */
    public GUID getGuid() {
        return ASFGuids.ASF_Audio_Spread;
    }

    /**
     * @see quarilix.mms.asf.ASFHeaderlessObject#read(quarilix.mms.io.LittleEndianDataInputStream)
     */
    public void read(LittleEndianDataInputStream in) throws IOException {
        setSpan(in.readByte());
        setVirtualPackageLength(in.readShort());
        setVirtualChunkLength(in.readShort());
        // The length is read as a signed short, so a stored value above 32767 comes back negative
        // and creating the array throws NegativeArraySizeException.
        setSilenceData(new byte[in.readShort()]);
        in.readFully(getSilenceData());
    }

    /**
     * @see quarilix.mms.asf.ASFHeaderlessObject#write(quarilix.mms.io.LittleEndianDataOutputStream)
     */
    public void write(LittleEndianDataOutputStream out) throws IOException {
        out.writeByte(getSpan());
        out.writeShort(getVirtualPackageLength());
        out.writeShort(getVirtualChunkLength());
        // The length goes before the bytes so read can size its buffer; for example, 4 bytes of
        // silence data make 1+2+2+2+4 = 11 bytes written in all.
        out.writeShort((short) getSilenceData().length);
        out.write(getSilenceData());
    }

    /**
     * @return the span
     */
    public byte getSpan() {
        return span;
    }

    /**
     * @param span the span to set
     */
    public void setSpan(byte span) {
        this.span = span;
    }

    /**
     * @return the virtualPackageLength
     */
    public short getVirtualPackageLength() {
        return virtualPackageLength;
    }

    /**
     * @param virtualPackageLength the virtualPackageLength to set
     */
    public void setVirtualPackageLength(short virtualPackageLength) {
        this.virtualPackageLength = virtualPackageLength;
    }

    /**
     * @return the virtualChunkLength
     */
    public short getVirtualChunkLength() {
        return virtualChunkLength;
    }

    /**
     * @param virtualChunkLength the virtualChunkLength to set
     */
    public void setVirtualChunkLength(short virtualChunkLength) {
        this.virtualChunkLength = virtualChunkLength;
    }

    /**
     * @return the silenceData
     */
    public byte[] getSilenceData() {
        return silenceData;
    }

    /**
     * @param silenceData the silenceData to set
     */
    public void setSilenceData(byte[] silenceData) {
        this.silenceData = silenceData;
    }

}
