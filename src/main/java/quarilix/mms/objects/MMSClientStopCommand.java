package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * The client can inform the server it has stopped reading data
 * using this command.
 */
public class MMSClientStopCommand extends MMSClientCommand {
  
  public MMSClientStopCommand() {
    setFlags(0x1);
  }

  public int getCommandCode() {
    return 0x9;
  }

  /**
   * Consumes the single int that writeData sends. Flags 0x1 come from the constructor, and read
   * replaces them with the stream's value.
   */
  protected void readData(LittleEndianDataInputStream in) throws IOException {
    ignoreInt(in);
  }

  protected void writeData(LittleEndianDataOutputStream out) throws IOException {
    out.writeInt(0x1FFFF);
  }

  public String toSubString() {
    return "";
  }
}
