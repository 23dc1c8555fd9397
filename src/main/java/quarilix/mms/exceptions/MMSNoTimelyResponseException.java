/*
 * Exception for one server code; the factory's map keeps one class per code, so this value must
 * stay unique.
 */
package quarilix.mms.exceptions;

public class MMSNoTimelyResponseException extends MMSException {

	public MMSNoTimelyResponseException() {
		super();
	}

	public MMSNoTimelyResponseException(String msg) {
		super(msg);
	}

	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {
		return -1072889837;
	}


}
