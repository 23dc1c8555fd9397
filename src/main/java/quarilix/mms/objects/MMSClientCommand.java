/*
 * Base for client-to-server commands: writing emits the flags int followed by the subclass
 * payload, and reading restores the flags before handing the rest to readData. Subclasses supply
 * the command code, the payload format and a summary string for toString.
 */
package quarilix.mms.objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * Common code for all client commands.
 */
public abstract class MMSClientCommand extends MMSCommand {

  private int flags;
  
  /**
   * @return Returns the flags.
   */
  public int getFlags() {
    return flags;
  }

  /**
   * @param flags The flags to set.
   */
  public void setFlags(int flags) {
    this.flags = flags;
  }
  
  protected final void writePredata(LittleEndianDataOutputStream out) throws IOException {
    // The payload is buffered first so that writeData can still change the flags before they are
    // written.
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    writeData(new LittleEndianDataOutputStream(data));
    out.writeInt(getFlags());
    out.write(data.toByteArray());
  }
  
  protected abstract void writeData(LittleEndianDataOutputStream out)
    throws IOException;
  
  final void read(LittleEndianDataInputStream in) throws IOException {
    setFlags(in.readInt());
    readData(in);
  }

  protected abstract void readData(LittleEndianDataInputStream in)
    throws IOException;

  public final int getDirection() {
    return 3;
  }
  
  public abstract String toSubString();

  public final String toString() {
    // Pads codes below 16 to two hex digits; for example, 13 gives "d", then "0d", printed as
    // "0D".
    String command =  (getCommandCode() < 16 ? "0" : "") + new BigInteger("" + getCommandCode()).toString(16);
    // Formatted as a signed value, so a negative int such as 0xf0f0f0f0 prints with a leading
    // minus sign.
    String flags =  new BigInteger("" + getFlags()).toString(16);
    return "[(" 
      + command.toUpperCase()
      + "-C "
      + getLength() + ") {" + getSequence() + "} <" +
        flags.toUpperCase() + "> " + toSubString() + "]";
  }
}
