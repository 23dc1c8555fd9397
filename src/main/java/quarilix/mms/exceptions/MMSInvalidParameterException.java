/*
 * Exception registered by its code; the factory builds it only through the no-arg constructor.
 */
package quarilix.mms.exceptions;

public class MMSInvalidParameterException extends MMSException {

	public MMSInvalidParameterException() {
		super();
	}

	public MMSInvalidParameterException(String msg) {
		super(msg);
	}


	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {
		return -2147024809;
	}


}
