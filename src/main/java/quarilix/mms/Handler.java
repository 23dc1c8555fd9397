package quarilix.mms;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import quarilix.mms.io.MMSConnection;

/**
 * The mms: URL handler, found by the JVM when java.protocol.handler.pkgs holds "quarilix".
 */
public class Handler extends URLStreamHandler {

	protected URLConnection openConnection(URL url) {
		return new MMSConnection(url);
	}
}
