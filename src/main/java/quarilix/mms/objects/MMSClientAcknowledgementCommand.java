/*
 * Client acknowledgement, code 0x1b: reading skips one int after the flags, and writing sends a
 * single fixed int.
 */
package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * An acknowledgement from the client.
 */
public class MMSClientAcknowledgementCommand extends MMSClientCommand {

  protected void readData(LittleEndianDataInputStream in) throws IOException {
    ignoreInt(in);
  }

  public int getCommandCode() {
    return 0x1b;
  }

  public String toSubString() {
    return "";
  }

  protected void writeData(LittleEndianDataOutputStream out) throws IOException {
    // Setting flags here takes effect because writePredata runs writeData before it writes the
    // flags.
    setFlags(0x1);
    out.writeInt(0x1FFFF);
  }

}
