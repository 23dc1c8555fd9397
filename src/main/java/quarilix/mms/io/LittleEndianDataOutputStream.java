/*
 * Writes shorts, chars, ints, 6- and 8-byte longs and strings to the wrapped stream, least
 * significant byte first. GUIDs are written in the mixed order that readGUID expects. Every value
 * goes straight to the underlying stream, and nothing is buffered here.
 */
package quarilix.mms.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import quarilix.mms.GUID;

/**
 * Writes little-endian values; the counterpart of LittleEndianDataInputStream.
 */
public class LittleEndianDataOutputStream extends FilterOutputStream {

  public LittleEndianDataOutputStream(OutputStream out) {
    super(out);
  }

  /**
   * FilterOutputStream's own version sends bytes one at a time through write(int); this passes the
   * whole range on in a single call.
   */
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }

  /**
   * Writes the low n bytes of value, lowest first.
   */
  private void writeLE(long value, int n) throws IOException {
    for(int i = 0; i < n; i++) {
      // OutputStream.write keeps only the low 8 bits, so each shift picks out one byte. Example:
      // 0x01020304 with n = 4 writes 04 03 02 01.
      out.write((int) (value >>> (8 * i)));
    }
  }

  public void writeByte(int b) throws IOException {
    out.write(b);
  }

  public void writeShort(int s) throws IOException {
    writeLE(s, 2);
  }

  public void writeChar(int c) throws IOException {
    writeLE(c, 2);
  }

  public void writeInt(int i) throws IOException {
    writeLE(i, 4);
  }

  /**
   * Only the low 48 bits are written; any higher bits are dropped.
   */
  public void writeLong6(long l) throws IOException {
    writeLE(l, 6);
  }

  public void writeLong(long l) throws IOException {
    writeLE(l, 8);
  }

  public void writeChars(String s) throws IOException {
    for(int i = 0; i < s.length(); i++) {
      writeChar(s.charAt(i));
    }
  }

  /**
   * One byte per char, its low eight bits.
   */
  public void writeBytes(String s) throws IOException {
    for(int i = 0; i < s.length(); i++) {
      out.write(s.charAt(i));
    }
  }

  public void writeNullTerminatedString(String s) throws IOException {
    writeChars(s);
    // The terminator is a two-byte zero char.
    writeChar(0);
  }

  public void writeGUID(GUID guid) throws IOException {
    long high = guid.getHigh();
    // The high long goes out as three little-endian groups, bits 63-32, 31-16 and 15-0. writeLE
    // writes only n low bytes, so the higher bits left in each shifted value are dropped.
    writeLE(high >>> 32, 4);
    writeLE(high >>> 16, 2);
    writeLE(high, 2);
    // The low eight bytes go most significant first, in text order.
    for(int i = 7; i >= 0; i--) {
      out.write((int) (guid.getLow() >>> (8 * i)));
    }
  }
}
