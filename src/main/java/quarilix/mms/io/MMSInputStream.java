package quarilix.mms.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import quarilix.mms.objects.MMSDataPacket;
import quarilix.mms.objects.MMSHeaderPacket;
import quarilix.mms.objects.MMSMediaPacket;

/**
 * <p>MMSInputStream takes bytes from an MMSObjectStack and
 * presents them as a java.io.InputStream.
 *
 */
public class MMSInputStream extends InputStream {

  /**
   * The underlying MMSConnection that this MMSInputStream
   * belongs to.
   */
  private MMSConnection connection;

  /**
   * Keeps reference to the current MMSDataPacket until
   * all its bytes have been read then goes searching for
   * another MMSDataPacket.
   */
  private MMSDataPacket packet = null;

  /**
   * Keeps back-reference to the place in the
   * current packet that has been read.
   */
  private int cursor = 0;

  MMSInputStream(MMSConnection connection) throws IOException {
    setConnection(connection);
  }

  /**
   * Extended constructor for a stream starting at a particular
   * point.
   *
   */
  MMSInputStream(MMSConnection connection, int start) throws IOException {
    this(connection);
    int header = connection.getFileInfo().getHeaderSize();
    // InputStream.skip reads and discards bytes through read(), so skipping here consumes packet
    // data. Past the header, only the offset within the starting packet is skipped, because
    // negotiate already asked for that packet. For example, header 5000, packet length 8000 and
    // start 22000 skip 5000 and then 1000.
    if(start != -1) { // default is -1, the first packet
      if(start < header) {
        super.skip(start);
      }
      else {
        super.skip(header);
        super.skip((start - header) % connection.getFileInfo().getPacketLength()); // position inside a packet
      }
    }
  }

  /**
   * Returns the next recognised byte in the MMSConnection's
   * MMSObjectStack that matches a MMSDataPacket. Any other
   * type encountered is skipped.
   *
   * @exception IOException If the MMSConnection was disconnected beforehand
   * or for some other reason unknown to MMSInputStream.
   */
  public int read() throws IOException {
    int i = -1;
    MMSDataPacket packet;
    try {
      packet = getPacket();
    }
    catch(EOFException e) {
      return i; // end of stream
    }
    // Data shorter than the packet length is padded with zero bytes until the cursor reaches the
    // length that triggers the next packet. For example, 7000 data bytes in an 8000-byte packet
    // give 1000 zeros.
    if(cursor < packet.getData().length) {
      // Signed bytes are mapped to 0..255, so -1 becomes 255.
      i = packet.getData()[cursor++];
      if(i < 0) {
        i += 256; // unsignify
      }
    }
    else {
      cursor++;
      i = 0;
    }
    return i;
  }

  /**
   * Returns the next MMSDataPacket from the underlying
   * MMSObjectStack. Skip all packets that are not MMSDataPackets.
   */
  private MMSDataPacket getPacket() throws IOException {
    MMSObjectStack stack = getConnection().getStack();
    int packetLength = getConnection().getFileInfo().getPacketLength();
    // A new packet is fetched only when none is held or the cursor has passed the current one's
    // length. That length is the file's packet length for media packets and the packet's own
    // length for header packets.
    if(this.packet == null || (this.packet instanceof MMSMediaPacket && cursor >= packetLength) || (this.packet instanceof MMSHeaderPacket && cursor >= ((MMSHeaderPacket)this.packet).getLength())) {
      // Waits until a data packet appears in the stack. Other objects are left in place.
      while(true) {
        int pos = stack.find(MMSDataPacket.class);
        if(pos != -1) {
          this.packet = (MMSDataPacket)stack.consume(pos);
          cursor = 0;
          break;
        }
        int err = stack.find(IOException.class);
        if(err != -1) {
          stack.get(err);
        }
      }
    }
    return this.packet;
  }

  /**
   * Returns a bytecount that would preferably take every MMSDataPacket
   * into account. This will err only for the amount
   * of bytes in the current, incomplete packet and any other following MMSDataPacket
   * frames that this InputStream has encountered.
   *
   * @exception IOException If the MMSConnection was disconnected beforehand
   * or for some other reason unknown to MMSInputStream.
   */
  public int available() throws IOException {
    MMSObjectStack stack = getConnection().getStack();
    int i = 0;
    int len = getConnection().getFileInfo().getPacketLength() - cursor;
    int[] found = stack.findAll(MMSDataPacket.class);
    for(i = 0; i < found.length; i++) {
      MMSDataPacket packet = (MMSDataPacket)getConnection().getStack().get(found[i]);
      len += packet.getLength();
    }
    // Summed lengths that wrap past Integer.MAX_VALUE turn negative, so they are capped here.
    if(len < 0) {
      len = Integer.MAX_VALUE; // integer overflow
    }
    return len;
  }

  /**
   * Basically, this class cannot support mark/reset.
   *
   */
  public boolean markSupported() {
    return false;
  }

  /**
   * Getter for property connection.
   * @return Value of property connection.
   */
  public quarilix.mms.io.MMSConnection getConnection() {
    return this.connection;
  }

  /**
   * Setter for property connection.
   * @param connection New value of property connection.
   */
  public void setConnection(quarilix.mms.io.MMSConnection connection) {
    this.connection = connection;
  }

}
