/*
 * Parses a count-prefixed list of named, typed values into a map from name to value, while writing
 * emits nothing. For each entry, a type code picks how the value is read. The value may be the
 * result of readNullTerminatedString, a byte array, a Boolean, an Integer, a Long or a Short.
 */
package quarilix.mms.asf;

import java.io.IOException;
import java.util.HashMap;

import quarilix.mms.GUID;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * The ASF_Extended_Content_Description object
 */
public class ASFExtendedContentDescriptionObject extends ASFObject {
    /**
     * Type codes as stored in each entry; the switch in readData maps each one to a value reader.
     */
    private static final short TYPE_STRING = 0;
    private static final short TYPE_BYTES = 1;
    private static final short TYPE_BOOL = 2;
    private static final short TYPE_INT = 3;
    private static final short TYPE_LONG = 4;
    private static final short TYPE_SHORT = 5;

    /**
     * Keyed by descriptor name, with values of mixed types depending on each entry's type code.
     */
    private HashMap contentDescriptors = new HashMap();

    /**
     * @see quarilix.mms.GUIDObject#getGuid()
     */
    public GUID getGuid() {
        return ASFGuids.ASF_Extended_Content_Description_Object;
    }

    protected void readData(LittleEndianDataInputStream in)
            throws IOException {
        short descriptorCount = in.readShort();
        for (int i = 0; i < descriptorCount; i++) {
            // A short ahead of the name is read and discarded; the name itself is read up to its
            // terminator.
            in.readShort();
            String descriptorName = new String(in.readNullTerminatedString());
            short descriptorValueDataType = in.readShort();
            // Only the byte-array case uses this length; the other cases read a fixed-size value
            // or read up to a terminator.
            short descriptorValueLength = in.readShort();
            Object descriptorValue;

            switch (descriptorValueDataType) {
                case TYPE_STRING:
                    descriptorValue = in.readNullTerminatedString();
                    break;
                case TYPE_BYTES:
                    descriptorValue = new byte[descriptorValueLength];
                    in.readFully((byte[]) descriptorValue);
                    break;
                case TYPE_BOOL:
                    // Reads a four-byte value, and any non-zero value means true.
                    descriptorValue = new Boolean(in.readInt() != 0);
                    break;
                case TYPE_INT:
                    descriptorValue = new Integer(in.readInt());
                    break;
                case TYPE_LONG:
                    descriptorValue = new Long(in.readLong());
                    break;
                case TYPE_SHORT:
                    descriptorValue = new Short(in.readShort());
                    break;
                // An unknown type code stops the read, and entries parsed before it stay in the
                // map.
                default:
                    throw new IOException("Unknown content type: "
                            + descriptorValueDataType);
            }

            // A repeated name replaces the earlier value.
            getContentDescriptors().put(descriptorName, descriptorValue);

        }
    }

    /**
     * Writes no bytes, so the descriptors are not serialized.
     */
    protected void writeData(LittleEndianDataOutputStream out)
            throws IOException {
    }

    /**
     * @return the contentDescriptors
     */
    public HashMap getContentDescriptors() {
        return contentDescriptors;
    }

    /**
     * @param contentDescriptors the contentDescriptors to set
     */
    public void setContentDescriptors(HashMap contentDescriptors) {
        this.contentDescriptors = contentDescriptors;
    }

}
