package quarilix.mms.exceptions;

import java.io.IOException;

import quarilix.mms.GUID;

/**
 * This exception is thrown when an encountered object is unknown.
 *
 */
public class MMSUnknownObjectException extends IOException {

	/**
	 * No arg constructor
	 */
	public MMSUnknownObjectException() {
		super();
	}

	/**
	 * @param guid The GUID of the unknown object.
	 */
	public MMSUnknownObjectException(GUID guid) {
		// The message is the GUID's text, so a null guid fails here with NullPointerException.
		super(guid.toString());
	}

}
