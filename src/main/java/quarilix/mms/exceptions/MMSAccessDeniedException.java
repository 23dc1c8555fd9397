/*
 * Exception tied to one fixed server error code through the exception factory's lookup map.
 */
package quarilix.mms.exceptions;

public class MMSAccessDeniedException extends MMSException {

	public MMSAccessDeniedException() {
		super();
	}

	public MMSAccessDeniedException(String msg) {
		super(msg);
	}


	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {
		return -2147024891;
	}


}
