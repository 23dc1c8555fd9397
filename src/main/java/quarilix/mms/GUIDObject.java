package quarilix.mms;

import java.io.Serializable;

/**
 * An Object that can be identified by a GUID
 */
public interface GUIDObject extends Serializable {
    /**
     * @return An object's globally unique identifier
     */
    GUID getGuid();

}
