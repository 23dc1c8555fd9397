/*
 * Header request, code 0x15, with flags 1 set at construction; writing sends ten fixed ints, while
 * readData consumes nothing past the flags.
 */
package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * A request for the headers associated with the stream.
 */
public class MMSClientRequestHeaderCommand extends MMSClientCommand {
  
  public MMSClientRequestHeaderCommand() {
    setFlags(0x1);
  }
  
  public String toSubString() {
    return "";
  }

  public int getCommandCode() {
    return 0x15;
  }

  protected void readData(LittleEndianDataInputStream in) {
    // Is empty apart from the 32bit flag.
  }

  protected void writeData(LittleEndianDataOutputStream out)
  throws IOException {
    // The payload is constant; none of it depends on the command's state.
    out.writeInt(0);
    out.writeInt(0);
    out.writeInt(0x8000);
    out.writeInt(-1);
    out.writeInt(0);
    out.writeInt(0);
    out.writeInt(0);
    out.writeInt(0);
    out.writeInt(0x40AC2000);
    out.writeInt(0x2);
  }
}
