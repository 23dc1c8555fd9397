/*
 * Exception for a fixed server code, looked up by the factory when a command's code is negative.
 */
package quarilix.mms.exceptions;

public class MMSTooManyConnectionsException extends MMSException {

	public MMSTooManyConnectionsException() {
		super();
	}

	public MMSTooManyConnectionsException(String msg) {
		super(msg);
	}


	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {
		return -1072889841;
	}


}
