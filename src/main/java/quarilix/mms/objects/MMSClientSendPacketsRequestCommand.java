package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * Start sending packets to the client.
 */
public class MMSClientSendPacketsRequestCommand extends MMSClientCommand {

  private long playPoint;
  /**
   * -1 is written as the start packet unless another value is set.
   */
  private int startPacket = -1;
  private long timeLimit;
  private boolean limited;
  private byte clientAttemptID;

  /**
   * Flags 0x1 are fixed here; read overwrites them with the value from the stream.
   */
  public MMSClientSendPacketsRequestCommand() {
    setFlags(0x1);
  }

  public int getCommandCode() {
    return 0x7;
  }
  
  /**
   * Field order mirrors writeData: the first int and the -1 after the play point are skipped. Any
   * non-zero limited byte counts as true, so the 0x80 written for true reads back as true.
   */
  protected void readData(LittleEndianDataInputStream in) throws IOException {
    ignoreInt(in);
    setPlayPoint(in.readLong());
    ignoreInt(in);
    setStartPacket(in.readInt());
    setTimeLimit(in.readLong6());
    setLimited(in.readByte() != 0);
    setClientAttemptID(in.readByte());
  }
  
  /**
   * readData depends on this exact field order and width, so the two must change together.
   */
  protected void writeData(LittleEndianDataOutputStream out) throws IOException {
    out.writeInt(0x1FFFF);
    out.writeLong(getPlayPoint());
    out.writeInt(-1);
    out.writeInt(getStartPacket());
    out.writeLong6(getTimeLimit());
    out.writeByte(isLimited() ? 0x80 : 0x0);
    out.writeByte(getClientAttemptID());
  }

  public String toSubString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Start packet: " + getStartPacket() + ", ");
    // The time limit is shown only when limited is set.
    if(isLimited()) {
      sb.append("Limit: " + getTimeLimit() + "s, ");
    }
    else {
      sb.append("unlimited, ");
    }
    sb.append("Client attemptID: " + getClientAttemptID());
    return sb.toString();
  }

  /**
   * @return Returns the playPoint.
   */
  public long getPlayPoint() {
    return playPoint;
  }

  /**
   * @param playPoint
   *          The playPoint to set.
   */
  public void setPlayPoint(long playPoint) {
    this.playPoint = playPoint;
  }

  /**
   * @return Returns the startPacket.
   */
  public int getStartPacket() {
    return startPacket;
  }

  /**
   * @param startPacket
   *          The startPacket to set.
   */
  public void setStartPacket(int startPacket) {
    this.startPacket = startPacket;
  }

  /**
   * @return Returns the timeLimit.
   */
  public long getTimeLimit() {
    return timeLimit;
  }

  /**
   * @param timeLimit
   *          The timeLimit to set.
   */
  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  /**
   * @return Returns the limited.
   */
  public boolean isLimited() {
    return limited;
  }

  /**
   * @param limited
   *          The limited to set.
   */
  public void setLimited(boolean limited) {
    this.limited = limited;
  }

  /**
   * @return Returns the clientAttemptID.
   */
  public byte getClientAttemptID() {
    return clientAttemptID;
  }

  /**
   * @param clientAttemptID The clientAttemptID to set.
   */
  public void setClientAttemptID(byte clientAttemptID) {
    this.clientAttemptID = clientAttemptID;
  }
}
