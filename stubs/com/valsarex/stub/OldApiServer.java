// Stand-in for the servers of the older generation (com.valsarex.*, com.bralarex.*): the form API
// (InterfaceUtils, HttpUtil, Http: POSTs selected by ac/f, signed as ProcessUtils and Http.sign
// sign them), the static index.json files, the launch page, the push poll, the games store and
// the korkApi calls, all answered from a small data file. Loopback only.
package com.valsarex.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers by path or by form. The data file (JSON) holds:
 * <ul>
 * <li>"key": the signing key the app uses (ProcessUtils.key);</li>
 * <li>"text": path to a plain-text reply (the launch page, korkApi calls);</li>
 * <li>"files": path to the JSON of a static file;</li>
 * <li>"forms": "ac/f" (or path + "/" + ac for forms without f) to the JSON reply.</li>
 * </ul>
 * A form selected by "ac/f", and any request that carries "sign", must be signed: md5 of the
 * parameters other than sign and time, sorted by name as "k=v&amp;...", then "&amp;time=" + time
 * + "&amp;" + key. A bad or missing signature is refused with 403 and {"code":"403",...}.
 * Every reply carries a Date header (GetTime reads it).
 */
public class OldApiServer implements HttpHandler {

	private final HttpServer server;
	private final JsonObject data;
	private final String key;
	/** What requests did before (accounts, favourites, votes...); answers ahead of the data file. */
	public final OldState state;

	public OldApiServer(String host, int port, File dataFile) throws IOException {
		data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		key = data.get("key").getAsString();
		state = new OldState(new File(dataFile.getParentFile(), "oldstate.json"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		server.createContext("/", this);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange);
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path
					+ " " + params.keySet());
			String ac = params.get("ac");
			String f = params.get("f");
			String form = ac != null && f != null ? ac + "/" + f : ac != null ? path + "/" + ac : null;
			boolean mustSign = params.containsKey("sign") || (ac != null && f != null);
			String stateful;
			if (mustSign && !signed(params)) {
				reply(exchange, 403, "{\"code\":\"403\",\"msg\":\"bad sign\"}", "application/json");
			} else if (state.media(exchange, path)) {
				return;
			} else if ((stateful = state.answer(path, form, params)) != null) {
				reply(exchange, 200, stateful, stateful.startsWith("{") ? "application/json" : "text/plain");
			} else if (form != null && has("forms", form)) {
				reply(exchange, 200, data.getAsJsonObject("forms").get(form).toString(), "application/json");
			} else if (has("files", path)) {
				reply(exchange, 200, data.getAsJsonObject("files").get(path).toString(), "application/json");
			} else if (has("text", path)) {
				reply(exchange, 200, data.getAsJsonObject("text").get(path).getAsString(), "text/plain");
			} else {
				reply(exchange, 404, "{\"code\":\"404\",\"msg\":\"not found\"}", "application/json");
			}
		} finally {
			exchange.close();
		}
	}

	private boolean has(String section, String name) {
		return data.has(section) && data.getAsJsonObject(section).has(name);
	}

	/**
	 * Checks "sign" the way the app makes it.
	 */
	boolean signed(Map<String, String> params) {
		String sign = params.get("sign");
		String time = params.get("time");
		if (sign == null || time == null) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!e.getKey().equals("sign") && !e.getKey().equals("time")) {
				sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		sb.append("&time=").append(time).append('&').append(key);
		return md5(sb.toString()).equals(sign);
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The form's fields: a urlencoded or multipart body, else the query string.
	 */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		byte[] body = read(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
			multipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), params);
		} else if (body.length > 0) {
			urlencoded(new String(body, StandardCharsets.UTF_8), params);
		} else if (exchange.getRequestURI().getRawQuery() != null) {
			urlencoded(exchange.getRequestURI().getRawQuery(), params);
		}
		return params;
	}

	private static void urlencoded(String text, Map<String, String> params) throws IOException {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void multipart(String body, String boundary, Map<String, String> params) {
		boundary = boundary.split(";")[0].trim(); // other parameters (charset) may follow
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headerEnd < 0 || name < 0 || name > headerEnd) {
				continue;
			}
			String field = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(headerEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			params.put(field, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String text, String type) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * java com.valsarex.stub.OldApiServer [port [data file [address]]]: port 80, the data file
	 * beside this class, address 127.0.0.1 by default.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File file = new File(args.length > 1 ? args[1] : "stubs/com/valsarex/stub/oldapi.json");
		String host = args.length > 2 ? args[2] : "127.0.0.1";
		OldApiServer server = new OldApiServer(host, port, file);
		server.start();
		System.out.println("Old API stand-in at http://" + host + ":" + server.getPort() + "/ (data " + file + ")");
	}
}
