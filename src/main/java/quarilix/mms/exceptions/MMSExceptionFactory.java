package quarilix.mms.exceptions;

import java.math.BigInteger;
import java.util.HashMap;

import quarilix.mms.objects.MMSServerCommand;

/**
 * <code>MMSExceptionFactory</code> is able to throw the correct
 * {@link MMSException} exception,
 * @see MMSServerCommand
 * @see MMSException
 *
 */
public class MMSExceptionFactory {

	private static boolean DEBUG = false;
	
	/**
	 * A map of error code against the correct exception
	 */
	private static HashMap exceptionMap = new HashMap();
	
	static {
		// Each class is instantiated once to learn its code; a class left off this list is never
		// thrown by lookup, and a repeated code keeps the later class.
		Class exceptions[] = new Class[] {
			MMSAccessDeniedException.class,
			MMSConnectionLostException.class,
			MMSFileNotFoundException.class,
			MMSFileOpenFailedException.class,
			MMSInvalidParameterException.class,
			MMSNetworkBusyException.class,
			MMSNoMoreDataException.class,
			MMSNoTimelyResponseException.class,
			MMSTooManyConnectionsException.class
		};
		for(int i = 0; i < exceptions.length; i++) {
			// A class that cannot be instantiated is skipped without notice, so its code falls
			// back to the unknown-error exception.
			try {
				Class exp = exceptions[i];
				MMSException mmse = (MMSException) exp.newInstance();
				int code = mmse.getErrorCode();
				exceptionMap.put(new Integer(code), exp);
				if(DEBUG) {
					System.out.println("Found exception " + exp.getName());
				}
			}
			catch(Exception e) {
				
			}
		}
	}
	
	/**
	 * Throw the matching exception if the error code of a server command signals an error.
	 * @param cmd A server command.
	 * @throws MMSException If a server error occurred, this will be the throw exception.
	 */
	public static void throwMMSException(MMSServerCommand cmd) throws MMSException {
		throwMMSException(cmd.getErrorCode());
	}
	
	/**
	 * Throw the matching exception if the error code is negative.
	 * @param errorCode An error code returned by the server.
	 * @throws MMSException If a server error occurred, this will be the throw exception.
	 */
	public static void throwMMSException(int errorCode) throws MMSException {
		// Zero and positive codes mean no error and return without throwing.
		if(errorCode < 0) {
			try {
				// An unmapped code yields null, and the resulting NullPointerException is caught
				// below to raise the unknown-error exception instead.
				Class cls = (Class) exceptionMap.get(new Integer(errorCode));
				MMSException e = (MMSException) cls.newInstance();
				throw e;
			} catch (NullPointerException | InstantiationException | IllegalAccessException e) {
				throwUnknownException(errorCode);
			}
		}
	}
	/**
	 * Throw an exception for an unknown errorCode.
	 * @param errorCode The unknown error code.
	 * @throws MMSException The new unknown exception.
	 */
	private static void throwUnknownException(final int errorCode) throws MMSException {
		// The message shows the signed code in hex via BigInteger; e.g. -255 prints as "-ff", not
		// its two's-complement form.
		throw new MMSException("Unknown Error " + new BigInteger("" + errorCode).toString(16)) {
			public int getErrorCode() {
				return errorCode;
			}
		};
	}
}
