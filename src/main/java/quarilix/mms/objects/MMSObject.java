/*
 * Base for every protocol object: it keeps an optional raw byte copy, declares the read and write
 * contract, and offers helpers that consume fields the parsers skip. Those helpers advance the
 * stream by a fixed width and can print the skipped value in hex for tracing.
 */
package quarilix.mms.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;

import quarilix.mms.io.LittleEndianDataInputStream;

public abstract class MMSObject implements Serializable {
	/**
	 * Nothing here assigns it, so the ignore helpers print nothing unless this is changed.
	 */
	private static boolean DEBUG = false;

	private byte[] rawData;

	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	/**
	 * Package-private, so only classes in this package can trigger parsing.
	 */
	abstract void read(LittleEndianDataInputStream in) throws IOException;

	public abstract void write(OutputStream out) throws IOException;

	/**
	 * Consumes four bytes so later reads stay aligned; the value itself is discarded.
	 */
	protected void ignoreInt(LittleEndianDataInputStream in)
			throws IOException {
		long value = in.readInt();
		BigInteger number = new BigInteger("" + value);
		if (DEBUG) {
			System.out.println("Ignoring integer " + number.toString(16));
		}
	}

	protected void ignoreShort(LittleEndianDataInputStream in)
			throws IOException {
		int value = in.readUnsignedShort();
		BigInteger number = new BigInteger("" + value);
		if (DEBUG) {
			System.out.println("Ignoring short " + number.toString(16));
		}
	}

	protected void ignoreByte(LittleEndianDataInputStream in) throws IOException {
		int value = in.readUnsignedByte();
		BigInteger number = new BigInteger("" + value);
		if (DEBUG) {
			System.out.print("Ignoring byte ");
		}
		// Printable ASCII bytes, 0x20 through 0x7f, are also shown as a character beside the hex
		// value.
		if (DEBUG && value >= 0x20 && value < 0x80) {
			System.out.print("[" + (char) value + "] ");
		}
		if (DEBUG) {
			System.out.println(number.toString(16));
		}
	}
}
