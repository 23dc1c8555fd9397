package quarilix.mms.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import quarilix.mms.objects.MMSClientAcknowledgementCommand;
import quarilix.mms.objects.MMSClientCommand;
import quarilix.mms.objects.MMSClientPauseCommand;
import quarilix.mms.objects.MMSClientStopCommand;
import quarilix.mms.objects.MMSDataPacket;
import quarilix.mms.objects.MMSObject;
import quarilix.mms.objects.MMSObjectFactory;
import quarilix.mms.objects.MMSServerFinishedSendingCommand;
import quarilix.mms.objects.MMSServerRequestExistenceCommand;

/**
 * A stack of MMS objects waiting to be parsed.
 */
public class MMSObjectStack implements Runnable {

  /**
   * Copied once when the class loads, so later changes to MMSConnection.DEBUG are not seen here.
   */
  private static boolean DEBUG = MMSConnection.DEBUG;
  
  /**
   * The associated connection.
   */
  private MMSConnection connection;
  
  /**
   * Each time a packet is read from the server, the current
   * sequence number will be reflected here.
   */
  private int sequence;
  
  /**
   * A flag indicating if the stack has been asked to stop.
   */
  private volatile boolean stopRequest;
  
  /**
   * The stack of elements.
   */
  private List stack = Collections.synchronizedList(new LinkedList());

  /**
   * The stack of client commands waiting to be pushed.
   */
  private List pushStack = Collections.synchronizedList(new LinkedList());
  
  public MMSObjectStack(MMSConnection connection) {
    setConnection(connection);
  }
  
  /**
   * Starts one daemon thread that reads server objects onto the stack and one that sends queued
   * client commands, then blocks until both end. Daemon threads do not keep the JVM alive.
   */
  public void run() {
    // Cleared once before both threads start, so a flag set by a stop() before run is cleared.
    stopRequest = false;
    try {
      Thread inThread = new Thread(new InputStack());
      Thread outThread = new Thread(new OutputStack());
      inThread.setDaemon(true);
      outThread.setDaemon(true);
      inThread.start();
      outThread.start();
      inThread.join();
      outThread.join();
    }
    catch(InterruptedException e) {
      e.printStackTrace();
    }
  }

  /*
   * Generic consume and get functions
   */
  public MMSObject get() throws IOException {
    return get(0);
  }
  
  public MMSObject consume() throws IOException {
    return consume(0);
  }
  
  /**
   * A stored IOException is rethrown rather than returned. An index past the end throws
   * IndexOutOfBoundsException.
   */
  public synchronized MMSObject get(int idx) throws IOException {
    return parse(stack.get(idx));
  }
  
  public synchronized MMSObject consume(int idx) throws IOException {
    return parse(stack.remove(idx));
  }
  
  /**
   * Returns null when no entry of that class is present.
   */
  public synchronized MMSObject get(Class cls) throws IOException {
    int idx = find(cls);
    return idx == -1 ? null : get(idx);
  }
  
  public synchronized MMSObject consume(Class cls) throws IOException {
    int idx = find(cls);
    return idx == -1 ? null : consume(idx);
  }
  
  public synchronized MMSObject[] getAll(Class cls) throws IOException {
    int[] found = findAll(cls);
    MMSObject[] result = new MMSObject[found.length];
    for(int i = found.length - 1; i >= 0; i--) {
      result[i] = get(found[i]);
    }
    return result;
  }

  /**
   * Removes from the highest index down so the lower indices found by findAll stay valid. The
   * result still lists objects in stack order.
   */
  public synchronized MMSObject[] consumeAll(Class cls) throws IOException {
    int[] found = findAll(cls);
    MMSObject[] result = new MMSObject[found.length];
    for(int i = found.length - 1; i >= 0; i--) {
      result[i] = consume(found[i]);
    }
    return result;
  }

  /**
   * Entries that are not MMSObjects are IOExceptions stored by the reader or writer thread, and
   * reaching one rethrows it. get leaves it in place, so it is rethrown on every later get.
   */
  private MMSObject parse(Object o) throws IOException {
    
    if(!(o instanceof MMSObject)) {
      throw (IOException) o;
    }
    return (MMSObject) o;
  }
  
  /**
   * Find the position of a particular class starting from the
   * front of the stack.
   * @param cls The type of object to look for.
   * @return the position or -1 if the object could not be found.
   */
  public synchronized int find(Class cls) throws IOException {
    int[] found = findAll(cls);
    return found == null || found.length == 0 ? -1 : found[0];
  }
  
  /**
   * Find the position of all objects of a given class on the stack
   * in increasing order.
   * @param cls The sublcass of the MMSObject to look for.
   * @return an array of the positions of all matching objects.
   */
  public synchronized int[] findAll(Class cls) throws IOException {
    // Stored exceptions are matched by class too, so findAll(IOException.class) finds them.
    ArrayList al = new ArrayList();
    int i;
    for(i = 0; i < stack.size(); i++) {
      if(cls.isAssignableFrom(stack.get(i).getClass())) {
        al.add(new Integer(i));
      }
    }
    int[] found = new int[al.size()];
    for(i = 0; i < found.length; i++) {
      found[i] = ((Integer)al.get(i)).intValue();
    }
    return found;
  }

  public synchronized void push(MMSClientCommand cmd) {
    pushStack.add(cmd);
  }
  
  /**
   * Returns null when nothing is queued.
   */
  public synchronized MMSClientCommand consumePush() {
    return pushStack.size() == 0 ? null : (MMSClientCommand) pushStack.remove(0);
  }
  
  public void pause() {
    push(new MMSClientPauseCommand());
  }
  
  public void resume() {
    throw new Error("Resume not yet implemented");
  }
  
  /**
   * The flag ends both loops. The stop command is queued for the output thread.
   */
  public void stop() {
    stopRequest = true;
    push(new MMSClientStopCommand());
  }
  
  /**
   * @return Returns the connection.
   */
  public MMSConnection getConnection() {
    return connection;
  }

  /**
   * @param connection The connection to set.
   */
  public void setConnection(MMSConnection connection) {
    this.connection = connection;
  }

  /**
   * @return Returns the sequence.
   */
  public int getSequence() {
    return sequence;
  }

  /**
   * @param sequence The sequence to set.
   */
  public void setSequence(int sequence) {
    this.sequence = sequence;
  }
  
  /*
   * The stack objects.
   */
  private abstract class Stack implements Runnable {
    public void run() {
      MMSObjectFactory factory = new MMSObjectFactory();
      try {
        while(!stopRequest) {
          processStack(factory); 
        }
      }
      catch(IOException e) {
        // Any IOException ends this loop and is stored on the stack for consumers to rethrow. It
        // also sets the shared flag, so the other loop stops after its current pass.
        if(DEBUG) {
          System.out.println("Adding exception: " + e.getClass().getName());
        }
        stack.add(e);
        stopRequest = true;
      }
    }
    public abstract void processStack(MMSObjectFactory factory)
      throws IOException;
  }
  
  /**
   * A stack for reading server commands.
   */
  private class InputStack extends Stack {
    public void processStack(MMSObjectFactory factory)
    throws IOException {
      InputStream in = getConnection().getSocket().getInputStream();
      MMSObject obj = factory.read(in);
      if(DEBUG) {
        System.out.println("Read " + obj);
      }
      // Existence requests are acknowledged automatically but are still stored on the stack.
      if(obj instanceof MMSServerRequestExistenceCommand) {
        push(new MMSClientAcknowledgementCommand());
      }
      else if(obj instanceof MMSServerFinishedSendingCommand) {
        if(DEBUG) {
          System.out.println("Server has advised it has stopped sending data");
        }
        // The finished-sending command itself is never stored; Stack.run stores this EOFException
        // in its place.
        throw new EOFException("Server stopped sending");
      }
      stack.add(obj);
      // The sequence is updated only after the packet is already visible on the stack.
      if(obj instanceof MMSDataPacket) {
        setSequence(((MMSDataPacket) obj).getSequence());
      }
    }
  }

  /**
   * A stack for sending client commands.
   */
  private class OutputStack extends Stack {
    public void processStack(MMSObjectFactory factory)
      throws IOException {
      // With nothing queued this returns at once, so the loop polls again without waiting.
      MMSClientCommand cmd = consumePush();
      if(cmd != null) {
        cmd.write(getConnection().getSocket().getOutputStream());
        if(DEBUG) {
          System.out.println("Sent " + cmd);
        }
      }
    }
  }

}
