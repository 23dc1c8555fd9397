/*
 * Exception for one negative server code, thrown without a message by the factory's lookup.
 */
package quarilix.mms.exceptions;

public class MMSNoMoreDataException extends MMSException {

	public MMSNoMoreDataException() {
		super();
	}

	public MMSNoMoreDataException(String msg) {
		super(msg);
	}


	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {
		return -1072889804;
	}


}
