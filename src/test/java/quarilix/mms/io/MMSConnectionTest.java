package quarilix.mms.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import quarilix.mms.exceptions.MMSFileNotFoundException;
import quarilix.mms.stub.LocalMMSServer;

public class MMSConnectionTest {

  /**
   * Downloads an mms:// stream to a file, as MMSConnection.main does, and compares the bytes.
   */
  @Test(timeout = 30000)
  public void downloadsStreamToFile() throws Exception {
    byte[] asf = LocalMMSServer.sampleAsf();
    // Port 0 is passed, and the test connects to whatever port getPort reports.
    LocalMMSServer server = new LocalMMSServer(asf, 0);
    server.start();
    System.setProperty("java.protocol.handler.pkgs", "quarilix");
    MMSConnection conn = (MMSConnection) new URL("mms://127.0.0.1:" + server.getPort() + "/sample.asf").openConnection();
    conn.connect();
    File file = File.createTempFile("mms", ".asf");
    file.deleteOnExit();
    Files.copy(conn.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    conn.disconnect();
    server.close();
    assertArrayEquals(asf, Files.readAllBytes(file.toPath()));
    // The content length is read after disconnect, so the value has to outlast the connection.
    assertEquals(asf.length, conn.getContentLength());
  }

  /**
   * A name the server doesn't serve ends the connect with the server's file-not-found error.
   */
  @Test(timeout = 30000, expected = MMSFileNotFoundException.class)
  public void missingFileEndsWithFileNotFound() throws Exception {
    LocalMMSServer server = new LocalMMSServer(LocalMMSServer.sampleAsf(), 0);
    server.start();
    System.setProperty("java.protocol.handler.pkgs", "quarilix");
    try {
      new URL("mms://127.0.0.1:" + server.getPort() + "/nothere.asf").openConnection().connect();
    }
    finally {
      server.close();
    }
  }

  /**
   * A connect that fails after the socket is opened closes that socket again.
   */
  @Test(timeout = 30000)
  public void failedConnectClosesItsSocket() throws Exception {
    LocalMMSServer server = new LocalMMSServer(LocalMMSServer.sampleAsf(), 0);
    server.start();
    System.setProperty("java.protocol.handler.pkgs", "quarilix");
    MMSConnection conn = (MMSConnection) new URL("mms://127.0.0.1:" + server.getPort() + "/nothere.asf").openConnection();
    try {
      conn.connect();
      // Reached only if connect succeeds, which makes the test fail.
      fail();
    }
    catch(MMSFileNotFoundException e) {
    }
    server.close();
    // getSocket must still return the socket opened before the failure, and that socket must now
    // be closed.
    assertTrue(conn.getSocket().isClosed());
  }
}
