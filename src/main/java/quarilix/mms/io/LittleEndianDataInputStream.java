package quarilix.mms.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import quarilix.mms.GUID;

/**
 * Reads little-endian values. Nothing is read ahead, so a fresh wrapper may be put around the
 * same stream at any time.
 */
public class LittleEndianDataInputStream extends FilterInputStream {

  public LittleEndianDataInputStream(InputStream in) {
    super(in);
  }

  public void readFully(byte[] b) throws IOException {
    int off = 0;
    while(off < b.length) {
      int n = in.read(b, off, b.length - off);
      if(n < 0) {
        throw new EOFException();
      }
      off += n;
    }
  }

  /**
   * Reads n bytes into a long, lowest byte first.
   */
  private long readLE(int n) throws IOException {
    long value = 0;
    for(int i = 0; i < n; i++) {
      value |= ((long) readUnsignedByte()) << (8 * i);
    }
    return value;
  }

  public int readUnsignedByte() throws IOException {
    int b = in.read();
    if(b < 0) {
      throw new EOFException();
    }
    return b;
  }

  public byte readByte() throws IOException {
    return (byte) readUnsignedByte();
  }

  public int readUnsignedShort() throws IOException {
    return (int) readLE(2);
  }

  public short readShort() throws IOException {
    return (short) readLE(2);
  }

  public char readChar() throws IOException {
    return (char) readLE(2);
  }

  public int readInt() throws IOException {
    return (int) readLE(4);
  }

  public long readLong6() throws IOException {
    return readLE(6);
  }

  public long readLong() throws IOException {
    return readLE(8);
  }

  public char[] readChars(int n) throws IOException {
    char[] c = new char[n];
    for(int i = 0; i < n; i++) {
      c[i] = readChar();
    }
    return c;
  }

  /**
   * Reads chars up to a 0 char, which is consumed but not returned.
   */
  public String readNullTerminatedString() throws IOException {
    StringBuffer sb = new StringBuffer();
    char ch;
    while((ch = readChar()) != 0) {
      sb.append(ch);
    }
    return sb.toString();
  }

  /**
   * The first three groups are little-endian, the last eight bytes are in order.
   */
  public GUID readGUID() throws IOException {
    long high = (readLE(4) << 32) | (readLE(2) << 16) | readLE(2);
    long low = 0;
    for(int i = 0; i < 8; i++) {
      low = (low << 8) | readUnsignedByte();
    }
    return new GUID(high, low);
  }
}
