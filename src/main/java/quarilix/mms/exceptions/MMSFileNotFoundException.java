/*
 * Exception the factory throws, freshly instantiated, when a server command reports this file's
 * code.
 */
package quarilix.mms.exceptions;

public class MMSFileNotFoundException extends MMSException {

	public MMSFileNotFoundException() {
		super();
	}

	public MMSFileNotFoundException(String msg) {
		super(msg);
	}


	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {
		return -1072889830;
	}


}
