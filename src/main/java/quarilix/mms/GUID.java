package quarilix.mms;

import java.io.Serializable;
import java.util.UUID;

/**
 * A globally unique identifier, compared by value. The text form is the hyphenated
 * 8-4-4-4-12 hex form, upper case.
 */
public final class GUID implements Serializable {

	private final UUID uuid;

	/**
	 * @param guid hyphenated hex text, in either case.
	 */
	public GUID(String guid) {
		uuid = UUID.fromString(guid);
	}

	/**
	 * @param high the first eight bytes in text order
	 * @param low the last eight bytes in text order
	 */
	public GUID(long high, long low) {
		uuid = new UUID(high, low);
	}

	public long getHigh() {
		return uuid.getMostSignificantBits();
	}

	public long getLow() {
		return uuid.getLeastSignificantBits();
	}

	public boolean equals(Object o) {
		return o instanceof GUID && uuid.equals(((GUID) o).uuid);
	}

	public int hashCode() {
		return uuid.hashCode();
	}

	public String toString() {
		return uuid.toString().toUpperCase();
	}
}
