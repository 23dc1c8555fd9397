// Stand-in for a DLNA renderer (a set-top box; none can be reached here), on loopback only. It
// answers the M-SEARCH that MultiScreenManager sends to the discovery port with its description
// (an STB whose ctrl_address is its HTTP control port), takes the events posted there (push, key,
// text, progress, query_state), prints and keeps each one, and answers query_state with the type,
// time_len and position of what was pushed.
package com.dalnorix.stub.dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Any datagram whose text starts with M-SEARCH gets the same fixed reply: the search target and
 * other headers are never looked at, and the device name, type and version are constant.
 */
public class LocalRenderer implements Closeable {

  private final String deviceId;
  private final String mac;
  private final DatagramSocket discovery;
  private final HttpServer control;
  private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
  private final Map<String, String> state = new HashMap<>();

  public LocalRenderer(String deviceId, String mac, int discoveryPort) throws IOException {
    this.deviceId = deviceId;
    this.mac = mac;
    InetAddress loopback = InetAddress.getLoopbackAddress();
    discovery = new DatagramSocket(new InetSocketAddress(loopback, discoveryPort));
    control = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
    control.createContext("/", this::handle);
  }

  public void start() {
    control.start();
    Thread thread = new Thread(this::answerDiscovery, "LocalRenderer-discovery");
    thread.setDaemon(true);
    thread.start();
  }

  public int getDiscoveryPort() {
    return discovery.getLocalPort();
  }

  public int getControlPort() {
    return control.getAddress().getPort();
  }

  /** Every event received, in order: "event" is its name, the other keys its arguments. */
  public List<Map<String, String>> getReceived() {
    return received;
  }

  @Override
  public void close() {
    discovery.close();
    control.stop(0);
  }

  private void answerDiscovery() {
    byte[] buf = new byte[4096];
    Map<String, String> description = new LinkedHashMap<>();
    description.put("device_id", deviceId);
    description.put("device_name", "LocalRenderer");
    description.put("ctrl_address", "127.0.0.1:" + getControlPort());
    description.put("device_type", "STB");
    description.put("version", "1");
    description.put("mac", mac);
    byte[] reply = args("device", description).getBytes(StandardCharsets.UTF_8);
    try {
      while (true) {
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        discovery.receive(packet);
        if (new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH")) {
          discovery.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
        }
      }
    } catch (IOException e) {
      // closed
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    String reply;
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(exchange.getRequestBody()).getDocumentElement();
      Map<String, String> event = new LinkedHashMap<>();
      event.put("event", root.getAttribute("name"));
      NodeList list = root.getElementsByTagName("arg");
      for (int i = 0; i < list.getLength(); i++) {
        Element arg = (Element) list.item(i);
        event.put(arg.getAttribute("name"), arg.getAttribute("value"));
      }
      received.add(event);
      System.out.println("LocalRenderer " + deviceId + " received " + event);
      reply = answer(event);
    } catch (Exception e) {
      status = 400;
      reply = "bad event: " + e.getMessage();
    }
    byte[] body = reply.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private synchronized String answer(Map<String, String> event) {
    String name = event.get("event");
    if ("push".equals(name)) {
      // A push clears the earlier state, so a key that this push leaves out (say time_len) is then
      // missing from the query_state reply, because args skips null values.
      state.clear();
      state.put("type", event.get("type"));
      state.put("time_len", event.get("time_len"));
      state.put("now_pos", event.get("init_play_pos"));
    } else if ("progress".equals(name)) {
      // The position changes only when a progress event arrives; it does not advance on its own
      // between events.
      state.put("now_pos", event.get("pos"));
    } else if ("query_state".equals(name)) {
      return args("state", state);
    } else if (!"key".equals(name) && !"text".equals(name)) {
      throw new IllegalArgumentException("unknown event " + name);
    }
    Map<String, String> result = new HashMap<>();
    result.put("result", "ok");
    return args("result", result);
  }

  /** {@code <root><arg name=".." value=".."/>...</root>}, as the app's SimpleParser reads it. */
  private static String args(String root, Map<String, String> args) {
    StringBuilder xml = new StringBuilder("<" + root + ">");
    for (Map.Entry<String, String> arg : args.entrySet()) {
      if (arg.getValue() != null) {
        xml.append("<arg name=\"").append(escape(arg.getKey())).append("\" value=\"")
            .append(escape(arg.getValue())).append("\"/>");
      }
    }
    return xml.append("</").append(root).append(">").toString();
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** Usage: LocalRenderer [discoveryPort [deviceId [mac]]], by default 1900, local-renderer. */
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 1900;
    String deviceId = args.length > 1 ? args[1] : "local-renderer";
    String mac = args.length > 2 ? args[2] : "02:00:00:00:00:01";
    LocalRenderer renderer = new LocalRenderer(deviceId, mac, port);
    renderer.start();
    System.out.println("LocalRenderer " + deviceId + ": discovery on 127.0.0.1:" + renderer.getDiscoveryPort()
        + "/udp, control at http://127.0.0.1:" + renderer.getControlPort() + "/");
  }
}
