/*
 * Hands out consecutive ints: next returns the current value, then increments it.
 */
package quarilix.mms.io;

public class SequenceManager {

  private int sequence = 0;
  
  public SequenceManager(int start) {
    sequence = start;
  }
  
  public SequenceManager() {
    this(0);
  }
  
  public int next() {
    return sequence++;
  }
}
