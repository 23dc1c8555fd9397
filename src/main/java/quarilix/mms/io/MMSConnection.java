package quarilix.mms.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import quarilix.mms.objects.MMSClientCommand;
import quarilix.mms.objects.MMSClientInitCommand;
import quarilix.mms.objects.MMSClientRequestHeaderCommand;
import quarilix.mms.objects.MMSClientRequestTestDataCommand;
import quarilix.mms.objects.MMSClientSendFilenameCommand;
import quarilix.mms.objects.MMSClientSendLocalAddressCommand;
import quarilix.mms.objects.MMSClientSendPacketsRequestCommand;
import quarilix.mms.objects.MMSClientStreamCommand;
import quarilix.mms.objects.MMSFileInfo;
import quarilix.mms.objects.MMSServerAboutToSendCommand;
import quarilix.mms.objects.MMSServerAcceptFunnelCommand;
import quarilix.mms.objects.MMSServerInitCommand;
import quarilix.mms.objects.MMSServerRejectFunnelCommand;
import quarilix.mms.objects.MMSServerSendInitialPacketInfoCommand;
import quarilix.mms.objects.MMSServerSendTestDataCommand;
import quarilix.mms.objects.MMSServerSendingHeaderCommand;
import quarilix.mms.objects.MMSServerSwitchAcknowledgementCommand;

/**
 * <p>MMSConnection is the main class through which the MMS client
 * protocol is implemented.
 *
 */
public class MMSConnection extends URLConnection implements Serializable {

  /**
   * When true, waitFor prints to standard output every command it sends and the class names it
   * waits for.
   */
  static boolean DEBUG = true;

  /**
   * Request property for getting the stream from a certain point.
   */
  public static String START="start";
  /**
  * Holds value of property GUID.
  */
  private String GUID;

  /**
   * The MMSFileInfo object pulled from the server during
   * negotiation. Basically holds packet and file size(s).
   */
  private MMSFileInfo fileInfo;

  /**
   * The InputStream to read the actual content from. This will
   * be routed to an MMSInputStream.
   */
  private InputStream inputStream;
  /**
   * Holds value of property socket. Is set by {@link #connect}.
   */
  private Socket socket;

  /**
   * Holds the MMSObjectStack used to communicate with the
   * socket.
   */
  private MMSObjectStack stack;

  /**
   * Supplies the sequence numbers of the commands sent
   * to the server.
   */
  private SequenceManager sequence = new SequenceManager();

  /**
   * The port to connect to. Defaults to 1755 if the URL has none.
   */
  private int port;

  /**
   * Creates a new MMSConnection object for the given URL.
   */
  public MMSConnection(URL url) {
    super(url);
    // URL.getPort returns -1 when the URL names no port, and that selects the default below.
    port = url.getPort();
    if(port == -1) {
      port = 1755;
    }
  }

  /**
   * Any request properties MUST be added before the
   * socket is created.
   *
   * @exception IllegalArgumentException if the request property is not the
   * {@link #START} property.
   */

  public void addRequestProperty(java.lang.String key, java.lang.String value) {
    // Only START is accepted. A null key throws NullPointerException here. Since connect reads
    // START, it has to be set before connect is called.
    if(!key.equals(START)) {
      throw new IllegalArgumentException("Cannot add request property " + key);
    }
    else {
      super.addRequestProperty(key, value);
    }
  }

  /**
   * Returns the MMSObjectStack used by the underlying socket.
   */
  public MMSObjectStack getStack() {
    return stack;
  }

  /**
   * Sets the MMSObjectStack used by the underlying socket.
   *
   * @see #getStack
   */
  public void setStack(MMSObjectStack stack) {
    this.stack = stack;
  }

  /**
   * Causes the MMSConnection to disconnect from the given
   * server. Be warned that there is no reconnect capability
   * available; if a user desires to do so, then a new MMSConnection
   * object is required.
   *
   * @exception IOException Thrown if the closing of socket
   * connection threw an IOException or if the socket was
   * not opened first.
   */
  public void disconnect() throws IOException {
    // The stack is stopped first, before the socket streams beneath it are closed.
    if(getStack() != null) {
      getStack().stop();
    }
    Socket socket = getSocket();
    if(socket == null) {
      throw new IOException("Socket has not been opened");
    }
    else {
      socket.getInputStream().close();
      socket.close();
    }
  }

  /**
   * Creates the underlying socket and attempts to connect
   * to the server. The MMSFileInfo is retrieved during
   * negotiation and the input stream is set up.
   *
   * @see quarilix.mms.objects.MMSFileInfo
   */

  public void connect() throws IOException {
    // The socket is stored before the stack is built and handed this connection, so getSocket
    // already returns it to the stack.
    Socket socket = new Socket(url.getHost(), getPort());
    setSocket(socket);
    boolean ok = false;
    try {
    MMSObjectStack stack = new MMSObjectStack(this);
    setStack(stack);
    // The stack runs on its own thread. As a daemon it does not keep the JVM alive once the
    // caller's threads have ended.
    Thread stackThread = new Thread(stack);
    stackThread.setDaemon(true);
    stackThread.start();
    // START is a byte offset into the whole stream, header included. When it is absent the offset
    // is -1, meaning stream from the beginning. A non-numeric value throws NumberFormatException
    // here.
    String startstr = getRequestProperty(START);
    int i;
    if(startstr == null) {
     i = -1;
    }
    else {
     i = Integer.parseInt(startstr);
    }
    // The stack thread must already be running, because waitFor returns only once the stack holds
    // the server's reply.
    MMSFileInfo info = negotiate(i);
    // File info must be stored before the input stream is built, because its constructor reads the
    // header size and packet length from it.
    setFileInfo(info);
    MMSInputStream in = new MMSInputStream(this, i);
    setInputStream(in);
    ok = true;
    }
    finally {
      if(!ok) {
        try {
          disconnect();
        }
        catch(IOException e) {
        }
      }
    }
  }

  /**
   * Sets the paused flag in the MMSObjectStack to <code>true</code> so
   * that no more packets are handled.
   */
  public void pause() throws IOException {
    getStack().pause();
  }

  /**
   * Sets the paused flag in the MMSObjectStack to <code>false</code> so
   * that packets receipt and parsing may continue.
   */
  public void resume() throws IOException {
    getStack().resume();
  }

  /**
   * The negotiation method handles the entire startup process of
   * starting an MMS download, which is summarised by the following:
   * <ul>
   *  <li>Send MMSClientInitCommand.
   *  <li>Send MMSClientRequestTestDataCommand.
   *  <li>Send MMSClientSendLocalAddressCommand and check whether the
   *    funnel was accepted or rejected.
   *  <li>Send MMSClientSendFilenameCommand and receive the file info.
   *  <li>Send MMSClientRequestHeaderCommand.
   *  <li>Send MMSClientStreamCommand.
   *  <li>Send MMSClientSendPacketsRequestCommand.
   * </ul>
   *
   * @exception IOException If anything goes wrong during the negotiation
   * and the negotiation cannot be completed.
   */

  public MMSFileInfo negotiate(int start) throws IOException {
    MMSObjectStack stack = getStack();
    MMSClientInitCommand cmdinit = new MMSClientInitCommand();
    cmdinit.setHost(url.getHost());
    // Each reply is awaited and then consumed, so it cannot satisfy a later find for the same
    // class.
    waitFor(cmdinit, MMSServerInitCommand.class);

    stack.consume(MMSServerInitCommand.class);

    MMSClientRequestTestDataCommand cmdRequestTestData = new MMSClientRequestTestDataCommand();
    waitFor(cmdRequestTestData, MMSServerSendTestDataCommand.class);

    MMSClientSendLocalAddressCommand cmdLocalAddr = new MMSClientSendLocalAddressCommand();
    cmdLocalAddr.setInetAddr("localhost");
    cmdLocalAddr.setPort(getPort());
    // The server answers with either accept or reject, so both classes are awaited and whichever
    // arrives ends the wait.
    waitFor(cmdLocalAddr,
    new Class[] {MMSServerAcceptFunnelCommand.class,
                 MMSServerRejectFunnelCommand.class});

    // Test-data replies still left in the stack are dropped before the funnel answer is checked.
    stack.consumeAll(MMSServerSendTestDataCommand.class);
     // Rejection is recorded before both answers are consumed, so neither stays in the stack. Only
     // then is the failure thrown.
     boolean reject = stack.find(MMSServerRejectFunnelCommand.class) != -1;
     stack.consume(MMSServerAcceptFunnelCommand.class);
     stack.consume(MMSServerRejectFunnelCommand.class);
     if(reject) {
       throw new IOException("Funnel rejected by server");
     }

    MMSClientSendFilenameCommand cmdFile = new MMSClientSendFilenameCommand();
    cmdFile.setFilename(new File(url.getPath()));
    waitFor(cmdFile, MMSServerSendInitialPacketInfoCommand.class);

     // This reply carries the file info that negotiate returns, so it is kept rather than only
     // consumed.
     MMSServerSendInitialPacketInfoCommand cmdInfo = (MMSServerSendInitialPacketInfoCommand)stack.consume(MMSServerSendInitialPacketInfoCommand.class);

    MMSClientRequestHeaderCommand cmdReqHeader = new MMSClientRequestHeaderCommand();
    waitFor(cmdReqHeader, MMSServerSendingHeaderCommand.class);

    stack.consume(MMSServerSendingHeaderCommand.class);

    MMSClientStreamCommand cmdStream = new MMSClientStreamCommand();
    cmdStream.setStreamValue(1, new Boolean(true));
    cmdStream.setStreamValue(2, new Boolean(true));
    waitFor(cmdStream, MMSServerSwitchAcknowledgementCommand.class);
    stack.consume(MMSServerSwitchAcknowledgementCommand.class);

    MMSClientSendPacketsRequestCommand cmdPackets = new MMSClientSendPacketsRequestCommand();
    cmdPackets.setLimited(false);
    MMSFileInfo info = cmdInfo.getFileInfo();
    int packet;
    // Offsets inside the header map to packet -1, which requests from the start; a start of -1
    // also lands here. Otherwise the number of whole packets past the header is used. For example,
    // header 5000, packet length 8000 and start 22000 give (22000 - 5000) / 8000 = 2, and
    // MMSInputStream skips the remaining 1000 bytes.
    if(start < info.getHeaderSize()) {
      packet = -1;
    }
    else {
      packet = (start - info.getHeaderSize())/info.getPacketLength();
    }
    cmdPackets.setStartPacket(packet);
    cmdPackets.setClientAttemptID((byte)4);
    waitFor(cmdPackets, MMSServerAboutToSendCommand.class);
    stack.consume(MMSServerAboutToSendCommand.class);
    return info;
  }

  /**
   * Sends cmd and then waits until a command of one of
   * the given classes appears in this object's stack.
   *
   * @exception IOException Thrown if sending or waiting for the
   * particular MMSCommand or set of classes fails
   */
  private void waitFor(MMSClientCommand cmd, Class cls) throws IOException {
    waitFor(cmd, new Class[]{cls});
  }

  /**
   * Each command takes a fresh sequence number just before it is pushed.
   */
  private void waitFor(MMSClientCommand cmd, Class[] cls) throws IOException {
    cmd.setSequence(sequence.next());
    if(DEBUG) {
      System.out.println("Sending : " + cmd.toString());
    }
    getStack().push(cmd);
    if(DEBUG) {
      System.out.print("Waiting for: ");
      for(int i = 0; i < cls.length; i++) {
        System.out.print(cls[i].getName() + " ");
      }
      System.out.println();
    }
    // Polls the stack and returns only once a command of one of the given classes is present. It
    // does not remove that command, which is why callers consume it afterwards. There is no
    // timeout; an IOException that the stack stored instead (a server error) is rethrown.
    while(true) {
      for(int i = 0; i < cls.length; i++){
        if(getStack().find(cls[i]) != -1) {
          return;
        }
      }
      getStack().get(IOException.class);
    }
  }

  /**
   * Getter for property GUID.
   *
   * @return Value of property GUID.
   *
   */
  public String getGUID() {
    return this.GUID;
  }

  /**
   * Setter for property GUID.
   *
   * @param GUID New value of property GUID.
   *
   */
  public void setGUID(String GUID) {
    this.GUID = GUID;
  }

  /**
   * Getter for property socket. A socket must be opened
   * before any other methods may be called.
   *
   * @return Value of property socket.
   *
   */
  public Socket getSocket() {
    return this.socket;
  }

  /**
   * Setter for property socket. This is set up
   * when the connect() method is called.
   *
   * @param socket Value of property socket.
   *
   */
  public void setSocket(Socket socket) {
    this.socket = socket;
  }

  /**
   * Getter for property fileInfo.
   *
   * @return Value of property fileInfo.
   *
   */
  public MMSFileInfo getFileInfo() {
    return this.fileInfo;
  }

  /**
   * Setter for property fileInfo.
   *
   * @param fileInfo New value of property fileInfo.
   *
   */
  public void setFileInfo(MMSFileInfo fileInfo) {
    this.fileInfo = fileInfo;
  }

  /** Returns whether arbitrary program-driven interaction is allowed
   *  with this particular resource. Returns <code>super.getAllowUserInteraction()</code>.
   *
   *  @return a <code>boolean</code> indicating whether or not
   *  arbitrary, program-driven interaction is allowed with this resource.
   *
   */
  public boolean getAllowUserInteraction() {
    boolean retValue = super.getAllowUserInteraction();
    return retValue;
  }

  /**
  * Gets the contents of this connection in an Object. By
  * default, reads the data into a byte []. This method
  * can be overridden by a particular Class once the
  * Content-Type of the resource is known.
  *
  * @return java.lang.Object the contents of this connection.
  * @throws IOException if an I/O error occurs while
  * getting the content.
  *
  */
  public Object getContent() throws IOException {
    // Buffers the whole stream in memory one byte at a time, and returns only when read reports
    // end of stream.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    while(true) {
      int by = getInputStream().read();
      if(by == -1) {
        return out.toByteArray();
      }
      else {
        out.write(by);
      }
    }
  }

  /**
   * Equivalent to getContent().
   *
   * @param classes Ignored because
   * MMS streams are of no real type other than bytestream.
   *
   */
  public Object getContent(java.lang.Class[] classes) throws IOException {
    return getContent();
  }

  /** Returns the value of the content-encoding
   *  field. Returns <code>super.getContentEncoding()</code>.
   *
   *  @return a <code>String</code> representing the content-encoding field.
   *
   */
  public String getContentEncoding() {
    String retValue = super.getContentEncoding();
    return retValue;
  }

  /** Returns the value of the content-length
   *  field. Returns the length of the File contained in the MMSFileInfo
   *  object, or 0 if that is null for some reason.
   *
   *  @return the content-length or 0 if that information is unavailable
   *
   */
  public int getContentLength() {
    // Stays 0 until connect has stored the file info.
    return getFileInfo() == null?0:getFileInfo().getFileLength();
  }

  /** Returns the value of the content-type
   *  header field. Returns <code>super.getContentType()</code>.
   *
   *  @return the content-type of the resource.
   *
   */
  public String getContentType() {
    String retValue = super.getContentType();
    return retValue;
  }

  /** Returns an output stream that writes to this connection.
   *
   *  <b>As this is an Input-only connection, <code>null</code>
   *  is always returned.</b>.
   *
   *  @return an output stream that writes to the connection.
   *
   */
  public OutputStream getOutputStream() {
    return null;
  }

  /** Sets the value of the allowUserInteraction
   *  field for this <code>URLConnection</code>.
   *
   *  <b>The given value is ignored and the allowUserInteraction
   *  field is always set to <code>false</code>.</b>
   *
   *  @param allowUserInteraction ignored.
   *
   */
  public void setAllowUserInteraction(boolean allowUserInteraction) {
    super.setAllowUserInteraction(false);
  }

  /** Sets the default useCaches field.
   *
   *  <b>The given value is ignored and the default useCaches
   *  field is always set to <code>false</code>.</b>
   *
   *  @param defaultUseCaches ignored.
   *
   *  @see URLConnection#setDefaultUseCaches
   *
   */
  public void setDefaultUseCaches(boolean defaultUseCaches) {
    super.setDefaultUseCaches(false);
  }

  /** Sets whether input is enabled for this particular resource.
   *
   *  <b>The given value is ignored and the doInput
   *  field is always set to <code>true</code>.</b>
   *
   *  @param doInput ignored.
   *
   *  @see URLConnection#doInput
   */
  public void setDoInput(boolean doInput) {
    super.setDoInput(true);
  }

  /** Sets whether output is enabled for this particular resource.
   *
   *  <b>The given value is ignored and the doOutput
   *  field is always set to <code>false</code>.</b>
   *
   *  @param doOutput ignored.
   *
   *  @see URLConnection#doOutput
   */
  public void setDoOutput(boolean doOutput) {
    super.setDoOutput(false);
  }

  /** Sets the value of the ifModifiedSince field.
   *
   *  @param ifModifiedSince milliseconds since the start of January 1, 1970.
   *
   */
  public void setIfModifiedSince(long ifModifiedSince) {
    super.setIfModifiedSince(ifModifiedSince);
  }

  /** Sets a general request property specified by specified key to the value.
   *
   *  @param key the request property key, which must be {@link #START}
   *  @param value the request property value
   *
   *  @exception IllegalArgumentException if the key is not {@link #START}.
   *
   */
  public void setRequestProperty(String key, String value) {
    // Same rule as addRequestProperty: any key other than START is refused, and a null key throws
    // NullPointerException.
    if(!key.equals(START)) {
      throw new IllegalArgumentException("Cannot add request property " + key);
    }
    else {
      super.setRequestProperty(key, value);
    }
  }

  /** Sets the value of the useCaches
   *  field for this <code>URLConnection</code>.
   *
   *  @param useCaches a <code>boolean</code> indicating whether or not to
   *  use caching for this connection.
   *
   */
  public void setUseCaches(boolean useCaches) {
    super.setUseCaches(useCaches);
  }

  /**
   * Getter for property inputStream.
   *
   * @return Value of property inputStream.
   *
   */
  public InputStream getInputStream() {
    return this.inputStream;
  }

  /**
   * Setter for property inputStream.
   *
   * @param inputStream New value of property inputStream.
   *
   */
  private void setInputStream(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  /** Returns the port to connect to.
  */
  public int getPort() { return port; }

  /** Sets the port to connect to.
  */
  void setPort(int port) { this.port = port; }

  /** Basic test case.
  */
  public static void main(String args[]) throws Exception {
    // Makes URL look for the mms handler under the quarilix package. The cast below depends on
    // that handler returning an MMSConnection.
    System.setProperty("java.protocol.handler.pkgs", "quarilix");
    URL u = new URL(args.length==0?"mms://streaming.example/media/sample.wmv":args[0]);
    MMSConnection conn = (MMSConnection)u.openConnection();
    // openConnection does not connect. connect runs the negotiation and sets up the input stream.
    conn.connect();
    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream("c:/test.asf"));
    while(true) {
      int by = in.read();
      if(by == -1) {
        break;
      }
      else {
        out.write(by);
      }
    }
    out.flush();
    out.close();
    in.close();
  }
}
