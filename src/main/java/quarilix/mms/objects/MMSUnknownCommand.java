/*
 * Stands in for any command whose code has no dedicated class, keeping its code, direction,
 * sequence and raw body. read parses nothing, and writePredata replays the raw bytes, so a message
 * is passed through with its body unchanged. write recomputes the length from those bytes,
 * replacing the value given to the constructor.
 */
package quarilix.mms.objects;

import java.io.IOException;
import java.math.BigInteger;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class MMSUnknownCommand extends MMSCommand {

	private int commandCode;
	private int direction;

	public MMSUnknownCommand() {
	}
	
	public MMSUnknownCommand(int commandCode, int direction, long length, int sequence, byte[] data) {
		setCommandCode(commandCode);
		setDirection(direction);
		setLength(length);
		setSequence(sequence);
		setRawData(data);
	}

	public void read(LittleEndianDataInputStream in) {
	}

	protected void writePredata(LittleEndianDataOutputStream out) throws IOException {
		// The raw data must be set before writing; the constructor with arguments does this.
		out.write(getRawData());
	}


	public int getCommandCode() {
		return commandCode;
	}

	public void setCommandCode(int commandCode) {
		this.commandCode = commandCode;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String toString() {
		String commandCode = (new BigInteger("" + getCommandCode())).toString(16);
		String direction;
		// The direction names the sender, so SEND_TO_SERVER reads as "client". Code 0x1f of length
		// 48 from the server prints "<- Unknown command code 1f from server of length 48->".
		switch (getDirection()) {
			case SEND_TO_SERVER: direction = "client"; break;
			case SEND_TO_CLIENT: direction = "server"; break;
			default: direction = "unknown";  break;
		}
		return 
			"<- Unknown command code " + commandCode + " from " + direction +
			" of length " + getLength() + "->";
	}
}
