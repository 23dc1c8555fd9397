/*
 * Server exception whose constant code the factory reads once, from a no-arg instance, at class
 * load.
 */
package quarilix.mms.exceptions;

public class MMSConnectionLostException extends MMSException {

	public MMSConnectionLostException() {
		super();
	}

	public MMSConnectionLostException(String msg) {
		super(msg);
	}


	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {
		return -1072889815;
	}


}
