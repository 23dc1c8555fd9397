/*
 * Send-filename command, code 5: the payload is an int -1, a zero long and the file name as a
 * null-terminated string. readData skips the first twelve bytes as three ints (4 + 8) and rebuilds
 * the File from the string.
 */
package quarilix.mms.objects;

import java.io.File;
import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * The send filename command.
 */
public class MMSClientSendFilenameCommand extends
  MMSClientCommand {

  private File filename;

  public int getCommandCode() {
    return 5;
  }

  protected void readData(LittleEndianDataInputStream in) throws IOException {
    ignoreInt(in);
    ignoreInt(in);
    ignoreInt(in);
    setFilename(new File(in.readNullTerminatedString()));
  }

  protected void writeData(LittleEndianDataOutputStream out) throws IOException {
    setFlags(0x1);
    out.writeInt(-1);
    out.writeLong(0);
    // The filename must be set before writing or calling toString, otherwise toString() on the
    // null field throws a NullPointerException.
    out.writeNullTerminatedString(getFilename().toString());
  }

  public String toSubString() {
    return getFilename().toString();
  }

  /**
   * @return Returns the filename.
   */
  public File getFilename() {
    return filename;
  }

  /**
   * @param filename The filename to set.
   */
  public void setFilename(File filename) {
    this.filename = filename;
  }
}
