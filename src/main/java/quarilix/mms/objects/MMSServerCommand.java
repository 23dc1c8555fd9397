/*
 * Adds a leading error code to every server-to-client command body and fixes the direction to
 * SEND_TO_CLIENT. On reading, the error code is parsed and passed to MMSExceptionFactory before
 * the subclass parses the rest of the body. On writing, the subclass body is buffered first and
 * the error code is written ahead of it.
 */
package quarilix.mms.objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import quarilix.mms.exceptions.MMSExceptionFactory;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public abstract class MMSServerCommand extends MMSCommand {

	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	protected final void writePredata(LittleEndianDataOutputStream out) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		writeData(new LittleEndianDataOutputStream(data));
		out.writeInt(getErrorCode());
		out.write(data.toByteArray());
	}

	/**
	 * The factory call sits between the error code and readData, so the body is parsed only if
	 * that call returns normally.
	 */
	final void read(LittleEndianDataInputStream in) throws IOException {
		setErrorCode(in.readInt());
		MMSExceptionFactory.throwMMSException(this);
		readData(in);
	}

	protected abstract void readData(LittleEndianDataInputStream in) throws IOException;

	protected abstract void writeData(LittleEndianDataOutputStream out) throws IOException;

	public final int getDirection() {
		return MMSCommand.SEND_TO_CLIENT;
	}

	/**
	 * Codes below 0x10 get a leading zero; code 5 with length 40 and sequence 3 gives "[(05-S 40)
	 * {3} ...]".
	 */
	public final String toString() {
		String command = (getCommandCode() < 0x10?"0":"") + (new BigInteger("" + getCommandCode())).toString(16);
		return "[(" + command.toUpperCase() + "-S " + getLength() + ") {" + getSequence() + "} " + toSubString() + "]";
	}

	public abstract String toSubString();
}
