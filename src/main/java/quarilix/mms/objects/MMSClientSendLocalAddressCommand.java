package quarilix.mms.objects;

import java.io.IOException;
import java.util.StringTokenizer;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * Informs the server of the local port transport
 */
public class MMSClientSendLocalAddressCommand extends MMSClientCommand {

  private String inetAddr = "localhost";
  private String transport = "TCP";
  private int port = 1755;

  public int getCommandCode() {
    return 2;
  }

  /**
   * The four skipped ints match the four ints written. StringTokenizer drops empty tokens, so
   * \\host\TCP\1755 yields host, TCP and 1755. A missing part throws NoSuchElementException, and a
   * non-numeric port throws NumberFormatException.
   */
  protected void readData(LittleEndianDataInputStream in) throws IOException {
    ignoreInt(in);
    ignoreInt(in);
    ignoreInt(in);
    ignoreInt(in);
    String address = in.readNullTerminatedString();
    StringTokenizer tokenizer = new StringTokenizer(address, "\\");
    setInetAddr(tokenizer.nextToken());
    setTransport(tokenizer.nextToken());
    setPort(Integer.parseInt(tokenizer.nextToken()));
  }
  
  public String toSubString() {
    return "\\\\" + getInetAddr() + "\\" + getTransport() + "\\"
      + getPort();
  }

  protected void writeData(LittleEndianDataOutputStream out)
      throws IOException {
    // Flags are set only when written. The literal produces two leading backslashes, e.g.
    // \\localhost\TCP\1755 for the defaults.
    setFlags(0xf0f0f0f1);
    out.writeInt(-1);
    out.writeInt(0);
    out.writeInt(0xA00000);
    out.writeInt(0x2);
    out.writeNullTerminatedString("\\\\" + getInetAddr() + "\\" + getTransport() + "\\"
         + getPort());
  }

  /**
   * @return Returns the inetAddr.
   */
  public String getInetAddr() {
    return inetAddr;
  }

  /**
   * @param inetAddr
   *          The inetAddr to set.
   */
  public void setInetAddr(String inetAddr) {
    this.inetAddr = inetAddr;
  }

  /**
   * @return Returns the transport.
   */
  public String getTransport() {
    return transport;
  }

  /**
   * @param transport
   *          The transport to set.
   */
  public void setTransport(String transport) {
    this.transport = transport;
  }

  /**
   * @return Returns the port.
   */
  public int getPort() {
    return port;
  }

  /**
   * @param port
   *          The port to set.
   */
  public void setPort(int port) {
    this.port = port;
  }
}
