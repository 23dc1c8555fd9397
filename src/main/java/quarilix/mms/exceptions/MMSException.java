package quarilix.mms.exceptions;

import java.io.IOException;

/**
 * <code>MMSException</code> is the base class for all exceptions
 * that the MMS server may throw.
 * @see quarilix.mms.objects.MMSServerCommand
 *
 */
public abstract class MMSException extends IOException {

	/**
	 * Subclasses need a no-arg constructor, because the factory instantiates them reflectively to
	 * read their codes.
	 */
	public MMSException() {
		super();
	}

	public MMSException(String msg) {
		super(msg);
	}


	/**
	 * Get the exception's error code.
	 * @return The exception's error code.
	 */
	public abstract int getErrorCode();

}
