/*
 * Sets up one client and server connection pair and exposes its four streams through getters,
 * which return null until connect() succeeds.
 */
package quarilix.mms.test.servergui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketManager implements Serializable {
	private OutputStream toClient;
	private InputStream fromClient;
	private OutputStream toServer;
	private InputStream fromServer;
	
	public SocketManager() {
	}
	
	public void connect() throws IOException {
		ServerSocket svr = new ServerSocket(1755);
		Socket external;
		Socket internal;
		// The listening socket is closed in finally, so only one client is accepted and port 1755
		// is freed even if connecting or accepting fails. The two sockets stay open and are
		// reachable only through their streams.
		try {
			external = new Socket("demand.stream.aol.com", 1755);
			internal = svr.accept();
		} finally {
			svr.close();
		}
		// The server stream setters are private, while the client stream setters are public and
		// can replace the accepted client's streams.
		setToServer(external.getOutputStream());
		setFromServer(external.getInputStream());
		setToClient(internal.getOutputStream());
		setFromClient(internal.getInputStream());
	}

	public OutputStream getToServer() {
		return toServer;
	}
	private void setToServer(OutputStream toServer) {
		this.toServer = toServer;
	}
	public InputStream getFromServer() {
		return fromServer;
	}
	private void setFromServer(InputStream fromServer) {
		this.fromServer = fromServer;
	}
	public InputStream getFromClient() {
		return fromClient;
	}
	public void setFromClient(InputStream fromClient) {
		this.fromClient = fromClient;
	}
	public OutputStream getToClient() {
		return toClient;
	}
	public void setToClient(OutputStream toClient) {
		this.toClient = toClient;
	}

}
