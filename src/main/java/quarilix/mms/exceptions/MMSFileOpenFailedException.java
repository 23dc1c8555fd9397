/*
 * Exception keyed by its constant code; the factory maps that code to this class.
 */
package quarilix.mms.exceptions;

public class MMSFileOpenFailedException extends MMSException {

	public MMSFileOpenFailedException() {
		super();
	}

	public MMSFileOpenFailedException(String msg) {
		super(msg);
	}


	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {
		return -2147418113;
	}


}
