/*
 * Initial client message: the payload is two fixed ints and then a string of chars ended by char
 * 0, holding the player name, the GUID in braces and, when set, the host. readData reads the same
 * layout back and splits that string into the three fields.
 */
package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * The initial client message.
 */
public class MMSClientInitCommand extends MMSClientCommand {

  private String host;
  private String player = "NSPlayer/8.0.0.4477";
  private String GUID = "FF41F93D-9CAA-4AE8-8704-E59AE0E6A155";
  
  public int getCommandCode() {
    return 0x1;
  }

  protected void writeData(LittleEndianDataOutputStream out) throws IOException {
    setFlags(0xf0f0f0f0);
    out.writeInt(0x4000B);
    out.writeInt(0x3001C);
    StringBuffer msg = new StringBuffer(getPlayer());
    msg.append("; {");
    msg.append(getGUID());
    msg.append("}");
    if(getHost() != null) {
      msg.append("; Host: ");
      msg.append(getHost());
    }
    // For example, with host "h" the string is the player, then "; {", the GUID, "}; Host: h",
    // followed by char 0.
    out.writeChars(msg.toString());
    out.writeChar(0);
  }
  
  protected void readData(LittleEndianDataInputStream in) throws IOException {
    in.readInt();
    in.readInt();
    char ch;
    StringBuffer headerbuf = new StringBuffer();
    while((ch = in.readChar()) != 0) {
      headerbuf.append(ch);
    }
    String header = headerbuf.toString();
    // Parsing takes the first ';', '{', '}' and ':', so the player and GUID must not contain these
    // characters; a missing ';' or brace makes substring throw.
    int playerDelim = header.indexOf(';');
    int guidDelim1 = header.indexOf('{');
    int guidDelim2 = header.indexOf('}');
    int hostDelim = header.indexOf(':');
    String player = header.substring(0, playerDelim);
    String guid = header.substring(guidDelim1 + 1, guidDelim2);
    String host = null;
    if(hostDelim != -1) {
      // Skips the ':' and the space after it, matching the "; Host: " prefix that writeData emits.
      host = header.substring(hostDelim + 2);
    }
    setPlayer(player);
    setGUID(guid);
    setHost(host);
  }

  /**
   * @return Returns the player.
   */
  public String getPlayer() {
    return player;
  }

  /**
   * @param player The player to set.
   */
  public void setPlayer(String player) {
    this.player = player;
  }

  /**
   * @return Returns the GUID.
   */
  public String getGUID() {
    return GUID;
  }

  /**
   * @param GUID The GUID to set.
   */
  public void setGUID(String GUID) {
    this.GUID = GUID;
  }

  /**
   * @return Returns the host.
   */
  public String getHost() {
    return host;
  }

  /**
   * @param host The host to set.
   */
  public void setHost(String host) {
    this.host = host;
  }

  public String toSubString() {
    return "Player: " + getPlayer() + ", GUID: " + getGUID() + ", Host: " + getHost();
  }
}
