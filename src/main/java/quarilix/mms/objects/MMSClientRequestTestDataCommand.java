/*
 * Test-data request, code 0x18: writeData sets the flags to 0xf0f0f0f1 and sends one fixed int,
 * and readData skips one int after the flags.
 */
package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class MMSClientRequestTestDataCommand extends MMSClientCommand {
  
  public int getCommandCode() {
    return 0x18;
  }

  protected void readData(LittleEndianDataInputStream in) throws IOException {
    ignoreInt(in);
  }

  protected void writeData(LittleEndianDataOutputStream out)
    throws IOException {
    setFlags(0xf0f0f0f1);
    out.writeInt(0x4000B);
  }

  public String toSubString() {
    return "";
  }
}
