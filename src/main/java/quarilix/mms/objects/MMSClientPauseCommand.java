/*
 * Pause command, code 0xD: the constructor fixes the flags at 1, the payload is the single int 1,
 * and reading skips that int.
 */
package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * A command to pause the server's send thread.
 */
public class MMSClientPauseCommand extends MMSClientCommand {
  
  public MMSClientPauseCommand() {
    setFlags(0x1);
  }

  public int getCommandCode() {
    return 0xD;
  }

  protected void readData(LittleEndianDataInputStream in) throws IOException {
    ignoreInt(in);
  }

  protected void writeData(LittleEndianDataOutputStream out) throws IOException {
    out.writeInt(0x1);
  }

  public String toSubString() {
    return "";
  }
}
