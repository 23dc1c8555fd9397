/*
 * Server exception for one code; the code must stay negative for the factory to throw it.
 */
package quarilix.mms.exceptions;

public class MMSNetworkBusyException extends MMSException {

	public MMSNetworkBusyException() {
		super();
	}

	public MMSNetworkBusyException(String msg) {
		super(msg);
	}


	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {
		return -1072889842;
	}


}
