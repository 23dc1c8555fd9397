package quarilix.mms.test.servergui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.SocketException;
import java.net.URL;
import java.util.regex.Pattern;

import org.junit.Test;

import quarilix.mms.io.MMSConnection;
import quarilix.mms.stub.LocalMMSServer;

public class MMSObjectInterceptorTest {

	/**
	 * The interceptor (port 1755) relays a download from the local server and prints each object.
	 */
	@Test(timeout = 60000)
	public void relaysAndPrintsObjects() throws Exception {
		byte[] asf = LocalMMSServer.sampleAsf();
		LocalMMSServer server = new LocalMMSServer(asf, 0);
		server.start();
		System.setProperty("mms.server.host", "127.0.0.1");
		System.setProperty("mms.server.port", "" + server.getPort());
		System.setProperty("java.protocol.handler.pkgs", "quarilix");
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		byte[] got;
		byte[] again;
		try {
			MMSObjectInterceptor.main(new String[0]);
			got = download();
			// the client has gone, so the next one is served
			again = download();
		}
		finally {
			System.setOut(stdout);
		}
		assertArrayEquals(asf, got);
		assertArrayEquals(asf, again);
		String out = printed.toString();
		// lines the interceptor prints start with the object itself
		assertTrue(Pattern.compile("^\\[\\(01-C .*Host: 64\\.12\\.41\\.100\\]$", Pattern.MULTILINE).matcher(out).find());
		assertTrue(Pattern.compile("^\\[\\(06-S .*Header: " + server.getFileInfo().getHeaderSize(), Pattern.MULTILINE).matcher(out).find());
		assertTrue(Pattern.compile("^Header 2: flag 4 \\{0\\}", Pattern.MULTILINE).matcher(out).find());
		assertTrue(Pattern.compile("^Media 4 \\(end", Pattern.MULTILINE).matcher(out).find());
		server.close();
	}

	private byte[] download() throws Exception {
		MMSConnection conn;
		while (true) {
			try {
				conn = (MMSConnection) new URL("mms://127.0.0.1:1755/sample.asf").openConnection();
				conn.connect();
				break;
			}
			catch (SocketException e) {
				// refused, or reset by the listener of the pass before, which closes at its end
				Thread.sleep(100);
			}
		}
		byte[] got = (byte[]) conn.getContent();
		conn.disconnect();
		return got;
	}
}
