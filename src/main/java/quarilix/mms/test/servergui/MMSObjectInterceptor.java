/*
 * Relays MMS objects in both directions, with one MMSIntercept thread per direction. Each object
 * read is published as the "...CommandRead" property for its direction. If it is a command, it is
 * then rewritten by the host transformer. A reparsed copy of the rewritten object is published as
 * the "...CommandWritten" property before the object is forwarded. The run loop serves one client
 * session at a time, closes everything, then listens again. Listeners are called on the two relay
 * threads, so events can arrive concurrently.
 */
package quarilix.mms.test.servergui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;

import quarilix.mms.exceptions.MMSUnknownCommandException;
import quarilix.mms.exceptions.MMSUnknownObjectException;
import quarilix.mms.objects.MMSClientCommand;
import quarilix.mms.objects.MMSCommand;
import quarilix.mms.objects.MMSObject;
import quarilix.mms.objects.MMSObjectFactory;
import quarilix.mms.objects.MMSServerCommand;

/**
 * Relays MMS objects between a local client accepted on port 1755 and a remote server (system
 * properties mms.server.host and mms.server.port, by default on the same port), publishing each
 * object read and written as a bean property change.
 */
public class MMSObjectInterceptor implements Runnable, Serializable {
	private ServerSocket server;
	private Socket externalSocket;
	private Socket internalSocket;
	private MMSCommandTransformer hostTransformer = new HostTransformer();
	
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	/**
	 * Each of these four fields holds the last object seen for one direction and stage, and is set
	 * only from that direction's relay thread.
	 */
	private MMSObject internalCommandWritten;
	private MMSObject externalCommandWritten;
	private MMSObject externalCommandRead;
	private MMSObject internalCommandRead;

	/**
	 * Maps the direction label "internal" or "external", ignoring case, to the matching read
	 * property; any other label throws IllegalArgumentException.
	 */
	private void setCommandRead(String property, MMSObject cmd) {
		if (property.equalsIgnoreCase("internal")) {
			setInternalCommandRead(cmd);
		}
		else if (property.equalsIgnoreCase("external")) {
			setExternalCommandRead(cmd);
		}
		else {
			throw new IllegalArgumentException(property);
		}
	}
	
	/**
	 * Same mapping as setCommandRead, but for the written properties.
	 */
	private void setCommandWritten(String property, MMSObject cmd) {
		if (property.equalsIgnoreCase("internal")) {
			setInternalCommandWritten(cmd);
		}
		else if (property.equalsIgnoreCase("external")) {
			setExternalCommandWritten(cmd);
		}
		else {
			throw new IllegalArgumentException(property);
		}
	}

	
	/**
	 * The outbound connection is opened before a client is accepted. The listening socket is
	 * closed at the end of each pass so the next pass can bind port 1755 again. The port falls
	 * back to 1755 when the property is absent or not a number. Any exception ends the loop, and
	 * finally closes the sockets left from the last pass.
	 */
	public void run() {
		try {
			while(true) {
			server = new ServerSocket(1755);
			externalSocket = new Socket(System.getProperty("mms.server.host", "demand.stream.aol.com"), Integer.getInteger("mms.server.port", 1755).intValue());
			internalSocket = server.accept();
			OutputStream extOut = externalSocket.getOutputStream();
			OutputStream intOut = internalSocket.getOutputStream();
			InputStream extIn = externalSocket.getInputStream();
			InputStream intIn = internalSocket.getInputStream();

			// The "internal" thread carries client data to the server; the "external" thread
			// carries server data to the client.
			Thread in = new MMSIntercept(intIn, extOut, "internal");
			Thread out = new MMSIntercept(extIn, intOut, "external");
			in.start();
			out.start();
			// Each relay thread closes its output when it ends, which stops the other; both must
			// finish before the remaining streams and sockets are closed.
			in.join();
			out.join();
			extIn.close();
			extOut.close();
			intIn.close();
			intOut.close();
			externalSocket.close();
			internalSocket.close();
			server.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (internalSocket != null) internalSocket.close();
			}
			catch(IOException e) {
			}
			try {
				if (externalSocket != null) externalSocket.close();
			}
			catch(IOException e) {
			}
			try {
				if (server != null) server.close();
			}
			catch(IOException e) {
			}
		}
	}
	
	/**
	 * Relays one direction, using its own MMSObjectFactory to parse objects from the input stream.
	 */
	private class MMSIntercept extends Thread {
		private InputStream in;
		private OutputStream out;
		private String commandName;

		public MMSIntercept(InputStream in, OutputStream out, String commandName) {
			this.in = in;
			this.out = out;
			this.commandName = commandName;
		}
		
		public void run() {
			MMSObjectFactory factory = new MMSObjectFactory();
			try {
				while(true) {
					try {
						MMSObject cmd = factory.read(in);
						// A null read is skipped and the loop reads again.
						if (cmd != null) {
							setCommandRead(commandName, cmd);
							// Transformation happens after the read event, so listeners of the
							// read property see the object as received.
							if (hostTransformer != null && cmd instanceof MMSCommand) {
								hostTransformer.transform((MMSCommand)cmd);
							}
							// The rewritten object is serialized and parsed back, so the published
							// copy reflects the bytes actually sent. The error code or flags are
							// then copied over from the original.
							ByteArrayOutputStream bOut = new ByteArrayOutputStream();
							cmd.write(bOut);
							ByteArrayInputStream bIn = new ByteArrayInputStream(bOut.toByteArray());
							MMSObject cmdSer = factory.read(bIn);
							if (cmdSer instanceof MMSServerCommand) {
								((MMSServerCommand)cmdSer).setErrorCode(((MMSServerCommand)cmd).getErrorCode());
							}
							if (cmdSer instanceof MMSClientCommand) {
								((MMSClientCommand)cmdSer).setFlags(((MMSClientCommand)cmd).getFlags());
							}
							setCommandWritten(commandName, cmdSer);
							// The original, rewritten object is what goes to the peer, not the
							// reparsed copy.
							cmd.write(out);
						}
					}
					catch(MMSUnknownCommandException e) {
						// An unrecognised command is published as read and forwarded untouched,
						// with no transformation and no written event.
						setCommandRead(commandName, e.getCommand());
						e.getCommand().write(out);
					}
					catch(MMSUnknownObjectException e) {
						// An unknown object is only logged; nothing is forwarded and relaying
						// continues.
						e.printStackTrace();
					}
					catch(EOFException e) {
						// the stream has ended, so stop relaying
						return;
					}
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					// Closing a socket's output stream closes that socket, which makes the other
					// direction's blocked read fail.
					out.close();
				}
				catch(IOException e) {
				}
			}
		}
		
		/**
		 * Flushes pending output, ignoring any flush failure, then prints the direction label and
		 * the stack trace.
		 */
		private synchronized void catchException(String name, Exception e) {
			try {
				out.flush();
			}
			catch(IOException e1) {
			}
			System.out.println(commandName + "::");
			e.printStackTrace();
			
		}
		
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.removePropertyChangeListener(l);
	}

	/**
	 * Starts the interceptor on its own thread and prints every new property value. The listener
	 * is synchronized, so the two relay threads never print at once.
	 */
	public static void main(String[] args) {
		System.out.println("Running...");
		MMSObjectInterceptor intercept = new MMSObjectInterceptor();
		intercept.addPropertyChangeListener(new PropertyChangeListener() {
			public synchronized void propertyChange(PropertyChangeEvent evt) {
				MMSObject cmd = (MMSObject)evt.getNewValue();
				System.out.println(cmd);
				System.out.println();
			}
		});
		new Thread(intercept).start();
	}
	public MMSObject getInternalCommandWritten() {
		return internalCommandWritten;
	}
	/**
	 * Each setter stores the value and then fires an event with the old and new values;
	 * PropertyChangeSupport fires nothing when both are equal and non-null.
	 */
	public void setInternalCommandWritten(MMSObject internalCommandWritten) {
		MMSObject oldInternalCommandWritten = this.internalCommandWritten;
		this.internalCommandWritten = internalCommandWritten;
		propertyChangeSupport.firePropertyChange("internalCommandWritten", oldInternalCommandWritten, internalCommandWritten);
	}
	public MMSObject getExternalCommandWritten() {
		return externalCommandWritten;
	}
	public void setExternalCommandWritten(MMSObject externalCommandWritten) {
		MMSObject oldExternalCommandWritten = this.externalCommandWritten;
		this.externalCommandWritten = externalCommandWritten;
		propertyChangeSupport.firePropertyChange("externalCommandWritten", oldExternalCommandWritten, externalCommandWritten);
	}
	public MMSObject getExternalCommandRead() {
		return externalCommandRead;
	}
	public void setExternalCommandRead(MMSObject externalCommandRead) {
		MMSObject oldExternalCommandRead = this.externalCommandRead;
		this.externalCommandRead = externalCommandRead;
		propertyChangeSupport.firePropertyChange("externalCommandRead", oldExternalCommandRead, externalCommandRead);
	}
	public MMSObject getInternalCommandRead() {
		return internalCommandRead;
	}
	public void setInternalCommandRead(MMSObject internalCommandRead) {
		MMSObject oldInternalCommandRead = this.internalCommandRead;
		this.internalCommandRead = internalCommandRead;
		propertyChangeSupport.firePropertyChange("internalCommandRead", oldInternalCommandRead, internalCommandRead);
	}
}
