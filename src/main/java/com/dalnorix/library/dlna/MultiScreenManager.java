/*
 * Keeps one manager for the whole process; it finds devices over UDP and sends them events over
 * HTTP. startMulticastService opens a socket and starts a daemon thread that repeats rounds: send
 * one M-SEARCH, collect replies for two seconds, parse them into DeviceInfo, and publish that
 * round's devices as an unmodifiable list. stopMulticastService closes the socket, which ends the
 * thread, and empties the list. The dispatcher posts each event's XML on one background thread and
 * hands the reply or the error to the listener on the main thread.
 */
package com.dalnorix.library.dlna;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import com.dalnorix.library.dlna.event.BaseEvent;
import com.dalnorix.library.dlna.parser.SimpleParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlSerializer;

/**
 * Finds devices on the local network and sends them events.
 * <p>
 * Discovery: while the service runs, an SSDP-style M-SEARCH goes every round to the discovery
 * address (system properties dlna.discovery.host / dlna.discovery.port, by default the SSDP group
 * 239.255.255.250:1900). Each device answers the sender with
 * {@code <device><arg name="device_id" value="..."/>...</device>} (device_id, device_name,
 * ctrl_address, device_type, version, user_id, mac, extra); the devices that answered in the last
 * round are the multicast devices.
 * <p>
 * Events: posted over HTTP as XML to http://ctrlAddress/; the reply body goes to the listener.
 */
public class MultiScreenManager {

	private static final String TAG = "MultiScreenManager";
	private static final String DISCOVERY_HOST = "239.255.255.250";
	private static final int DISCOVERY_PORT = 1900;
	private static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:MediaRenderer:1";
	/**
	 * Length of one round: replies are collected for this long after each M-SEARCH, and the next
	 * round starts right away.
	 */
	private static final int ROUND_MILLIS = 2000;
	/**
	 * Used as both the connect timeout and the read timeout of an event post.
	 */
	private static final int TIMEOUT_MILLIS = 5000;

	private static MultiScreenManager instance;

	/**
	 * Synchronized so that concurrent first calls share one instance. The context parameter is not
	 * kept.
	 */
	public static synchronized MultiScreenManager getInstance(Context context) {
		if (instance == null) {
			instance = new MultiScreenManager();
		}
		return instance;
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread, so events go out one at a time in the order they were dispatched.
	 */
	private final ExecutorService eventExecutor = Executors.newSingleThreadExecutor(r -> daemon(r, "MultiScreenEvents"));
	/**
	 * Always replaced as a whole and never changed in place, so readers get a consistent snapshot
	 * without locking. It is empty while discovery is off.
	 */
	private volatile List<DeviceInfo> devices = Collections.emptyList();
	private volatile DeviceInfo currentDevice;
	/**
	 * Non-null while discovery runs. It is guarded by this object's lock, which discover also
	 * takes before publishing a round.
	 */
	private DatagramSocket socket;

	private final IEventDispatcher eventDispatcher = new IEventDispatcher() {
		@Override
		public void dispatchEvent(final DeviceInfo device, final BaseEvent event, final OnDispatchListener listener) {
			eventExecutor.execute(() -> {
				try {
					// Runs on the event thread. Any exception, including the non-200 failure from
					// post, goes to onDispatchError.
					String result = post(device.getCtrlAddress(), toXml(event));
					if (listener != null) {
						// Posted to the main looper, so listener code runs on the UI thread.
						mainHandler.post(() -> listener.onDispatchSuccess(result));
					}
				} catch (Exception e) {
					if (listener != null) {
						mainHandler.post(() -> listener.onDispatchError(e));
					}
				}
			});
		}
	};

	private MultiScreenManager() {
	}

	public DeviceInfo getCurrentDevice() {
		return currentDevice;
	}

	public void setCurrentDevice(DeviceInfo device) {
		currentDevice = device;
	}

	public List<DeviceInfo> getMulticastDevices() {
		return devices;
	}

	/**
	 * Builds a new list on each call from the current snapshot. The device type "stb" matches in
	 * any letter case.
	 */
	public List<DeviceInfo> getMulticastStbDevices() {
		List<DeviceInfo> stbDevices = new ArrayList<DeviceInfo>();
		for (DeviceInfo device : devices) {
			if ("stb".equalsIgnoreCase(device.getDeviceType())) {
				stbDevices.add(device);
			}
		}
		return stbDevices;
	}

	public IEventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public synchronized void startMulticastService() {
		// Already running, so a second call does nothing.
		if (socket != null) {
			return;
		}
		try {
			socket = new DatagramSocket();
		} catch (IOException e) {
			Log.e(TAG, "discovery socket: " + e);
			// The field stays null, so a later call can try again.
			return;
		}
		// The thread gets its own reference to the socket, so it can later tell whether that
		// socket is still the current one.
		final DatagramSocket s = socket;
		daemon(() -> discover(s), "MultiScreenDiscovery").start();
	}

	public synchronized void stopMulticastService() {
		if (socket != null) {
			// Closing the socket makes a blocked send or receive throw, which ends the discovery
			// thread.
			socket.close();
			socket = null;
		}
		// Cleared right away; the socket check in discover keeps the old thread from publishing
		// again afterwards.
		devices = Collections.emptyList();
	}

	private void discover(DatagramSocket s) {
		String host = System.getProperty("dlna.discovery.host", DISCOVERY_HOST);
		int port = Integer.getInteger("dlna.discovery.port", DISCOVERY_PORT);
		// An SSDP search request; MX 1 asks responders to answer within one second, inside the
		// two-second round.
		byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + host + ":" + port + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
				+ SEARCH_TARGET + "\r\n\r\n").getBytes();
		// A reply longer than this buffer is cut to 4096 bytes.
		byte[] buf = new byte[4096];
		// Reply text -> device, so a device that answers the same keeps its DeviceInfo object.
		Map<String, DeviceInfo> known = new LinkedHashMap<String, DeviceInfo>();
		try {
			while (!s.isClosed()) {
				try {
					s.send(new DatagramPacket(search, search.length, InetAddress.getByName(host), port));
				} catch (IOException e) {
					// A send error on a closed socket means stop was called. Any other send error
					// is logged and the round still listens.
					if (s.isClosed()) {
						return;
					}
					Log.w(TAG, "M-SEARCH: " + e);
				}
				// Rebuilt each round, so a device that stops answering drops out after one silent
				// round.
				Map<String, DeviceInfo> found = new LinkedHashMap<String, DeviceInfo>();
				long end = System.currentTimeMillis() + ROUND_MILLIS;
				long left;
				// The timeout is the time left until the deadline, so a round lasts about
				// ROUND_MILLIS however many replies arrive. For example, a reply at 1500 ms leaves
				// a 500 ms timeout. The loop runs only while left is positive, because a timeout
				// of 0 would block forever.
				while ((left = end - System.currentTimeMillis()) > 0) {
					s.setSoTimeout((int) left);
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					try {
						s.receive(packet);
					} catch (SocketTimeoutException e) {
						break;
					}
					// The raw reply text is the map key, so identical replies within one round
					// collapse to a single device.
					String reply = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
					// Text seen in the previous round reuses its DeviceInfo, so callers holding
					// that object keep the same one; new text is parsed fresh.
					DeviceInfo device = known.containsKey(reply) ? known.get(reply) : parseDevice(reply);
					if (device != null) {
						found.put(reply, device);
					}
				}
				// Only the last round is kept, so known never grows with devices that went away.
				known = found;
				synchronized (this) {
					// Publishes only if this socket is still the current one. After a stop or a
					// restart, an old thread's last round is dropped.
					if (socket == s) {
						devices = Collections.unmodifiableList(new ArrayList<DeviceInfo>(found.values()));
					}
				}
			}
		} catch (IOException e) {
			// The socket was closed by stopMulticastService.
		}
	}

	private static DeviceInfo parseDevice(String reply) {
		Map<String, String> args;
		try {
			args = new SimpleParser().parseString(reply);
		} catch (Exception e) {
			return null; // not a device of ours, e.g. another SSDP answer
		}
		// device_id is the only required argument; the other fields may end up null.
		if (args.get("device_id") == null) {
			return null;
		}
		DeviceInfo device = new DeviceInfo();
		device.setDeviceId(args.get("device_id"));
		device.setDeviceName(args.get("device_name"));
		device.setCtrlAddress(args.get("ctrl_address"));
		device.setDeviceType(args.get("device_type"));
		device.setVersion(args.get("version"));
		device.setUserId(args.get("user_id"));
		device.setMac(args.get("mac"));
		device.setExtra(args.get("extra"));
		return device;
	}

	private static String toXml(BaseEvent event) throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("utf-8", null);
		serializer.startTag(null, "event").attribute(null, "name", event.getName());
		// Arguments are written in map order, which for BaseEvent is insertion order. A null value
		// becomes an empty attribute.
		for (Map.Entry<String, String> arg : event.getArgs().entrySet()) {
			serializer.startTag(null, "arg").attribute(null, "name", arg.getKey())
					.attribute(null, "value", arg.getValue() == null ? "" : arg.getValue()).endTag(null, "arg");
		}
		serializer.endTag(null, "event").endDocument();
		return writer.toString();
	}

	private static String post(String ctrlAddress, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + ctrlAddress + "/").openConnection();
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 fails the post with the code in the message, and the body
			// is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + ctrlAddress);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reads until end of stream, so the whole reply body is returned as one UTF-8 string.
			for (int n; (n = in.read(buf)) != -1; ) {
				reply.write(buf, 0, n);
			}
			return reply.toString("UTF-8");
		} finally {
			// Runs on both success and failure, so the connection is always released.
			conn.disconnect();
		}
	}

	/**
	 * Daemon threads, so the discovery and event threads do not keep the VM from exiting.
	 */
	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}
}
