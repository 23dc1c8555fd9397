// Stand-in for the servers the app talks to over HTTP: the N-interface API server (GET, dispatch on
// nns_func, requests and answers encrypted as com.dalnorix.library.encrypt.EncryptTools describes),
// the korkApi upload/vote server, and the side addresses N1 hands out (media files, usage reports,
// points, phone prefixes). One port on loopback. It answers from data.json beside this file and from
// what earlier requests did (state in memory); orders are never paid unless markOrderPaid is called.
package com.dalnorix.stub.server;

import com.dalnorix.library.encrypt.EncryptTools;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public final class ApiServer {
    public static final int PORT = 57815;
    private static final int OK = 300000;

    private final File dir;
    private final JsonObject data;
    private final JsonObject keys;
    private final State st = new State();
    private final HttpServer http;
    private final int msgPort;
    private MsgServer msg;
    private final Object mediaLock = new Object();
    private boolean mediaHeld;

    /**
     * @param dir     the folder holding data.json, keys.json and media/
     * @param port    HTTP port (0: any free one)
     * @param msgPort the push-message port N1 names
     */
    public ApiServer(File dir, int port, int msgPort) throws IOException {
        this.dir = dir;
        this.msgPort = msgPort;
        data = read(new File(dir, "data.json"));
        keys = read(new File(dir, "keys.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    void setMsgServer(MsgServer msg) {
        this.msg = msg;
    }

    public void start() {
        http.start();
    }

    public void stop() {
        holdMedia(false);
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The verify code last sent to a phone (what the SMS would carry). */
    public synchronized String verifyCode(String phone) {
        State.Code c = st.codes.get(phone);
        return c == null ? null : c.code;
    }

    public synchronized List<String> orderIds() {
        return new ArrayList<>(st.orders.keySet());
    }

    /** Billing is never done here: only the owner of the server (a test) marks an order paid. */
    public synchronized void markOrderPaid(String orderId) {
        State.Order o = st.orders.get(orderId);
        o.status = "310001";
        o.paid = System.currentTimeMillis();
    }

    public synchronized void markOrderFailed(String orderId) {
        st.orders.get(orderId).status = "310002";
    }

    /** Bodies posted to the usage-report address, in order. */
    public synchronized List<String> reports() {
        return new ArrayList<>(st.reports);
    }

    /** The nns_func of each API request so far, with "plain" or "encrypted {request mode}.{response mode}". */
    public synchronized List<String> requests() {
        return new ArrayList<>(st.requests);
    }

    /** Review of an upload: "1" or "2" ("0" when it arrives). */
    public synchronized void setUploadStatus(String uploadId, String status) {
        st.uploads.get(uploadId).status = status;
    }

    /** While held, video segments (.ts) are answered only once released, as over a slow network. */
    public void holdMedia(boolean hold) {
        synchronized (mediaLock) {
            mediaHeld = hold;
            mediaLock.notifyAll();
        }
    }

    private void awaitMedia() throws InterruptedException {
        synchronized (mediaLock) {
            while (mediaHeld) {
                mediaLock.wait();
            }
        }
    }

    public synchronized List<String> uploadIds() {
        return new ArrayList<>(st.uploads.keySet());
    }

    private static JsonObject read(File f) throws IOException {
        try (InputStreamReader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port();
            }
            // Only the last path segment picks the file, so each /media/{episode}/{quality}/{file}
            // address that n51 hands out serves the same media/{file}, whatever the quality.
            if (path.startsWith("/media/")) {
                File f = new File(new File(dir, "media"), new File(path).getName());
                if (!f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                    return;
                }
                String name = f.getName();
                if (name.endsWith(".ts")) {
                    // holdMedia delays only .ts segments; .m3u8, .mp4 and .png files are always
                    // sent at once.
                    awaitMedia();
                }
                send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                        : name.endsWith(".ts") ? "video/mp2t" : "video/mp4", Files.readAllBytes(f.toPath()));
            } else if (path.startsWith("/apk/")) {
                // Any name under /apk/ is answered, whether or not that version was ever offered;
                // the body is only the small zip that apk builds.
                send(ex, 200, "application/vnd.android.package-archive", apk(new File(path).getName()));
            } else if (path.startsWith("/korkApi")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    q.putAll(query(new String(body, StandardCharsets.UTF_8)));
                }
                synchronized (this) {
                    Object out = kork(path.substring(path.lastIndexOf('/') + 1), q, type, body);
                    if (out instanceof String) {
                        send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                    } else {
                        sendJson(ex, out == null ? null : Json.ascii((JsonElement) out));
                    }
                }
            } else if (path.startsWith("/bigdata")) {
                synchronized (this) {
                    st.reports.add(new String(body, StandardCharsets.UTF_8));
                }
                sendJson(ex, "{}");
            } else if (path.equals("/points/report")) {
                synchronized (this) {
                    st.pointReports.add(ex.getRequestURI().getRawQuery());
                }
                sendJson(ex, "{}");
            } else if (path.equals("/points/promotion")) {
                // Fixed answer: video_point is "0" and the promotion list is empty for every
                // request.
                sendJson(ex, Json.ascii(Json.o("state", 0, "data", Json.o("video_point", "0", "promotion", Json.a()))));
            } else if (path.equals("/msg/send") && msg != null) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                int n = msg.send(new String(body, StandardCharsets.UTF_8), q.get("userId"));
                sendJson(ex, "{\"sent\":" + n + "}");
            } else if (path.equals("/phones.txt")) {
                StringBuilder s = new StringBuilder();
                for (JsonElement p : data.getAsJsonArray("phone_prefixes")) {
                    s.append(p.getAsString()).append('\n');
                }
                send(ex, 200, "text/plain", s.toString().getBytes());
            } else {
                api(ex, path, host);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes());
        }
    }

    private void api(HttpExchange ex, String path, String host) throws Exception {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String respMode = "0";
        String sessionKey = null;
        JsonObject groupKeys = null;
        String codec = q.get(EncryptTools.PARAM_CODEC);
        if (codec != null) {
            // The codec has four dot-separated parts: request mode, response mode, key group and
            // the RSA-encrypted session key. For example, "1.2.g1.X" means an AES request body, an
            // answer in mode 2 and the keys of group g1. With fewer parts, the array access throws
            // and handle answers 500.
            String[] p = codec.split("\\.");
            respMode = p[1];
            groupKeys = keys.getAsJsonObject(p[2]);
            sessionKey = EncryptTools.rsaDecrypt(p[3], Json.s(groupKeys, "request_private"));
            String secret = q.get(EncryptTools.PARAM_DATA);
            if (secret != null) {
                q.putAll(query("1".equals(p[0]) ? EncryptTools.aesDecrypt(secret, sessionKey)
                        : EncryptTools.rsaDecrypt(secret, Json.s(groupKeys, "request_private"))));
            }
        }
        String func = q.get("nns_func");
        if (func == null && path.endsWith("/n3_a_2")) {
            func = "n3_a_2";
        }
        JsonElement out;
        synchronized (this) {
            // For "1.2.g1.X", indexOf('.', 2) is 3, so the request log records "encrypted 1.2".
            st.requests.add(func + (codec == null ? " plain" : " encrypted " + codec.substring(0, codec.indexOf('.', 2))));
            out = dispatch(func == null ? "" : func, q, host);
        }
        if (out == null) {
            send(ex, 404, "text/plain", ("unknown nns_func " + func).getBytes());
            return;
        }
        String text = Json.ascii(out);
        if ("1".equals(respMode)) {
            text = EncryptTools.aesEncrypt(text, sessionKey);
        } else if ("2".equals(respMode)) {
            String key = EncryptTools.makeAesKey();
            text = EncryptTools.rsaEncrypt(key, Json.s(groupKeys, "response_public")) + "." + EncryptTools.aesEncrypt(text, key);
        }
        sendJson(ex, text);
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, String text) throws IOException {
        if (text == null) {
            send(ex, 404, "text/plain", "not found".getBytes());
        } else {
            send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ------------------------------------------------------------------ N-interface

    private JsonElement dispatch(String func, Map<String, String> q, String host) throws Exception {
        String base = "http://" + host;
        switch (func) {
            case "get_secret_keys": return n41();
            case "get_main_config": return n1(host);
            case "n3_a_2": return n3(base);
            case "get_init_meta_data": return n36(q.get("nns_instance_id"), base);
            case "get_public_image_v2": return n36a4(base);
            // n7: the data's ad positions of a video (pre-roll, pause) and their contents; none elsewhere
            case "get_ad_info_by_video_id": return n7a2(q);
            // Fixed answers: no ad by position, no event ads and no alive devices, whatever the
            // query asks.
            case "get_ad_info_by_ad_pos": return Json.o("result", Json.o("state", "0", "reason", "no ad"));
            case "get_event_ad_info": return Json.o("event_list", Json.a());
            case "get_ad_all_info_by_ad_pos": return n7a6(q, base);
            case "set_ad_policy_delivery_count":
                st.adShows.merge(q.get("nns_ad_pos_id") + "/" + q.get("nns_ad_content_id"), 1, Integer::sum);
                return Json.o("result", Json.o("state", "0", "reason", "ok"));
            case "hot_word_list": return n21(q);
            case "check_update": return n22(q, base);
            case "get_special_item_list": return n24a2(q, base);
            case "get_special_info_by_ids": return n24a5(q, base);
            case "get_alive_device_list": return Json.o("result", Json.o("state", "0"), "data", Json.o("data_list", Json.a()));
            case "get_channel_list": return n39a1(q, base);
            case "get_dy_data_by_video_id": return n39a6(q);
            case "get_playbill_by_days": return n39a12(q, base);
            case "get_media_asset_list_v2": return n39a15(q, base);
            case "get_video_info_list": return n39a20(q, base);
            case "get_media_assets_bind_labels_v2": return n39a23(q);
            case "get_video_info_v3": return n39a24(q, base);
            case "get_media_assets_info_v2": return n39a25(q, base);
            case "get_dynamic_category_item_list": return n39a26(q, base);
            case "get_video_index_list": return n39a30(q, base);
            case "get_media_by_original_id": return n39a30Original(q);
            case "search_media_assets_item_v2": return n39a31(q, base);
            case "get_video_recom_video": return n39a32(q, base);
            case "get_media_assets_item_by_labels_v2": return n39a42(q, base);
            case "get_media_assets_item_by_labels": return n39a42(q, base);
            case "get_collect_list_v2": case "get_playlist_v2":
            case "add_collect_v2": case "add_playlist_v2":
            case "delete_collect_v2": case "delete_playlist_v2":
                return n40(func, q, base);
            case "set_video_vote": return n40c(q);
            case "check_auth_by_media": return n51(q, base, false, false);
            case "check_auth_and_get_media_by_media": return n51(q, base, true, false);
            case "apply_preview_play": return n51(q, base, true, true);
            case "create_pay_order": return n60a1(q);
            case "get_pay_channel_list": return n60a3();
            case "weixinpay_app_pay": return n60a8(q);
            case "allin_app_pay": return n60a26(q);
            case "flow_bag_pay": return n60a34(q);
            case "business_status_query": return n60a13(q);
            case "get_user_pay_list": return n60a4(q);
            case "scaaa_user_login": return login(q);
            case "scaaa_user_logout": return logout(q);
            case "scaaa_refresh_token": return refresh(q);
            case "scaaa_quick_register_and_login": return quickRegister(q);
            case "scaaa_get_verify_code_by_mobile": return verifyCode(q);
            case "scaaa_register_user": return register(q);
            case "scaaa_confirm_reset_user_password": return resetPassword(q);
            case "scaaa_destroy_user": return destroyUser(q);
            case "scaaa_user_exits":
                // The answer depends only on whether the mobile number is a registered user; it is
                // OK when it is and 309006 when it is not.
                return result(st.users.containsKey(q.get("nns_user_mobile")) ? OK : 309006, OK, "");
            case "scaaa_get_user_info": return userInfo(q);
            case "scaaa_modify_user_info": return modifyUser(q);
            case "scaaa_user_sign": return sign(q);
            case "scaaa_get_user_sign_list": return signList(q);
            case "scaaa_get_ordered_product_list": return orderedProducts(q);
            case "scaaa_get_buy_product_list": return products(q, base);
            // The discount list is always empty.
            case "scaaa_get_product_discount_list":
                return Json.o("result", Json.o("state", OK, "sub_state", OK, "reason", ""),
                        "product_id", q.get("nns_product_id"), "discount_list", Json.a());
            // The flow-page functions ignore their arguments and always report success.
            case "scaaa_get_mobile_flow_page": case "scaaa_onoder_flow_page": case "scaaa_unoder_flow_page":
                return result(OK, OK, "");
            default: return null;
        }
    }

    private JsonElement n41() {
        JsonObject enc = data.getAsJsonObject("encryption");
        JsonArray groups = new JsonArray();
        // issued_groups is a comma list of group ids from keys.json. Each group hands out its
        // request_public and response_private keys, both marked rsa.
        for (String id : Json.s(enc, "issued_groups").split(",")) {
            JsonObject k = keys.getAsJsonObject(id.trim());
            groups.add(Json.o("sign", id.trim(), "request_encrypt_key", Json.s(k, "request_public"), "request_encrypt_mode", "rsa",
                    "response_encrypt_key", Json.s(k, "response_private"), "response_encrypt_mode", "rsa"));
        }
        JsonArray apis = new JsonArray();
        for (JsonElement name : enc.getAsJsonArray("apis")) {
            apis.add(Json.o("sign", name, "request_encrypt_mode", Json.s(enc, "request_modes"),
                    "response_encrypt_mode", Json.s(enc, "response_modes")));
        }
        return Json.o("result", Json.o("state", 0, "reason", "ok"),
                "secret_keys", Json.o("l", Json.a(Json.o("valid_group", "", "decode_type", "rsa", "il", Json.o("i", groups)),
                        Json.o("valid_group", Json.s(enc, "valid_groups")))),
                "api_encrypt", Json.o("il", Json.o("i", apis)));
    }

    /** Every group prefix points at this server; the global parameters at the other stand-ins. */
    private JsonElement n1(String host) {
        String base = "http://" + host + "/mobile_epg/";
        JsonObject params = data.getAsJsonObject("parameters").deepCopy();
        String hostName = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
        params.addProperty("mobile_msg_system_addr", hostName + ":" + msgPort);
        params.addProperty("ternimal_bigData_url", "http://" + host + "/bigdata");
        params.addProperty("mobile_points_system_report_address", "http://" + host + "/points/report");
        params.addProperty("mobile_get_point_promotion_addr", "http://" + host + "/points/promotion");
        params.addProperty("phones_file_url_can_buy_data", "http://" + host + "/phones.txt");
        params.addProperty("stb_n39_interface_url", base + "n39_a");
        JsonObject out = Json.o("result", Json.o("state", 0, "reason", "ok"), "parameter_list", Json.a(params));
        // Every group URL points at /mobile_epg/{group} on this server; api() ignores the path
        // (n3_a_2 aside) and dispatches on nns_func alone.
        for (String group : new String[]{"n3_a_2", "n7_a", "n21_a", "n22_a", "n24_a", "n31_a", "n36_a", "n39_a",
                "n40_a", "n40_c", "n51_a", "n60_a", "n215_a", "n217_a", "n219_a"}) {
            out.add(group, Json.o("url", base + group));
        }
        return out;
    }

    private JsonElement n3(String base) {
        JsonObject n3 = new JsonObject();
        for (char c = 'a'; c <= 'h'; c++) {
            n3.add("n3_a_" + c, Json.o("url", base + "/mobile_epg/n3_a_" + c));
        }
        return Json.o("result", Json.o("state", 0), "n3_a", n3);
    }

    // ------------------------------------------------------------------ catalogue

    private List<JsonObject> videos() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement v : data.getAsJsonArray("videos")) {
            list.add(v.getAsJsonObject());
        }
        return list;
    }

    private JsonObject video(String id) {
        for (JsonObject v : videos()) {
            if (Json.s(v, "id").equals(id)) {
                return v;
            }
        }
        return null;
    }

    private JsonObject channel(String id) {
        for (JsonElement c : data.getAsJsonArray("channels")) {
            if (Json.s(c.getAsJsonObject(), "id").equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject asset(String id) {
        for (JsonElement a : data.getAsJsonArray("assets")) {
            if (Json.s(a.getAsJsonObject(), "id").equals(id)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private static int episodes(JsonObject v) {
        return v.getAsJsonArray("episodes").size();
    }

    private int clicks(String id) {
        return st.clicks.getOrDefault(id, 0);
    }

    private int collects(String videoId) {
        int n = 0;
        for (Map<String, LinkedHashMap<String, JsonObject>> byKind : st.lists.values()) {
            LinkedHashMap<String, JsonObject> list = byKind.get("collect");
            if (list != null) {
                for (JsonObject item : list.values()) {
                    if (videoId.equals(item.getAsJsonObject("arg_list").get("video_id").getAsString())) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    /** The fields most list items share. */
    private JsonObject item(JsonObject v, String base) {
        String poster = base + "/media/poster.png";
        String n = String.valueOf(episodes(v));
        return Json.o("id", v.get("id"), "type", "0", "name", v.get("name"), "img_h", poster, "img_v", poster, "img_s", poster,
                "img_small", poster, "img_normal", poster, "img_big", poster,
                "arg_list", Json.o("video_id", v.get("id"), "kind", v.get("kind"), "summary", v.get("summary"),
                        "view_type", episodes(v) > 1 ? "1" : "0", "all_index", n, "new_index", n, "video_type", "0",
                        "time_len", String.valueOf(v.get("time_len").getAsInt()), "online_time", v.get("show_time"),
                        "play_count", clicks(Json.s(v, "id")), "collect_count", String.valueOf(collects(Json.s(v, "id"))),
                        "point", Math.round(v.get("score").getAsFloat()), "is_show_new_index", 0));
    }

    private static int intArg(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * A size of 0 or less returns the whole list, and an index past the end gives an empty page.
     * For example, 45 items with index 2 and size 20 give items 40 to 44.
     */
    private static <T> List<T> page(List<T> all, int index, int size) {
        if (size <= 0) {
            return all;
        }
        int from = Math.min(all.size(), index * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonObject pageCtrl(int total, int index, int size, boolean totalAsString) {
        // Pages are rounded up: a total of 45 with size 20 gives 3, and a size of 0 or less gives
        // 1.
        int pages = size <= 0 ? 1 : (total + size - 1) / size;
        return Json.o("cur_page", index, "total_rows", totalAsString ? String.valueOf(total) : total, "total_page", pages);
    }

    private List<JsonObject> inAsset(String assetId, String categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : videos()) {
            if ((assetId == null || assetId.isEmpty() || Json.s(v, "asset").equals(assetId))
                    && (categoryId == null || categoryId.isEmpty() || Json.s(v, "category").equals(categoryId))) {
                list.add(v);
            }
        }
        return list;
    }

    private JsonElement n39a15(Map<String, String> q, String base) {
        List<JsonObject> all = inAsset(q.get("nns_media_asset_id"), q.get("nns_category_id"));
        int index = intArg(q, "nns_page_index", 0);
        int size = intArg(q, "nns_page_size", 20);
        JsonArray il = new JsonArray();
        for (JsonObject v : page(all, index, size)) {
            JsonObject it = item(v, base);
            it.getAsJsonObject("arg_list").addProperty("vote_count", String.valueOf(st.clicks.getOrDefault("vote/" + Json.s(v, "id"), 0)));
            it.getAsJsonObject("arg_list").addProperty("point", Math.round(v.get("score").getAsFloat()));
            il.add(it);
        }
        return Json.o("result", Json.o("state", 0, "reason", "ok"), "l", Json.o("category_info",
                Json.o("ui_style", 0, "begin_time", "", "end_time", ""), "page_ctrl", pageCtrl(all.size(), index, size, false), "il", il));
    }

    private JsonElement n39a42(Map<String, String> q, String base) {
        String label = q.get("nns_video_label_id");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject v : inAsset(q.get("nns_media_assets_id"), q.get("nns_category_id"))) {
            boolean match = label == null || label.isEmpty();
            for (JsonElement l : v.getAsJsonArray("labels")) {
                // The label argument is split on "," or "|". A video matches when any of its
                // labels is in that list; a null or empty label matches every video.
                match |= Arrays.asList(label == null ? new String[0] : label.split("[,|]")).contains(l.getAsString());
            }
            if (match) {
                all.add(v);
            }
        }
        int index = intArg(q, "nns_page_index", 0);
        // The default page size here is 1000, unlike the 20 used by the other lists.
        int size = intArg(q, "nns_page_size", 1000);
        JsonArray il = new JsonArray();
        for (JsonObject v : page(all, index, size)) {
            JsonObject it = item(v, base);
            it.getAsJsonObject("arg_list").addProperty("new_index", episodes(v));
            it.getAsJsonObject("arg_list").addProperty("user_score", 0);
            il.add(it);
        }
        return Json.o("result", Json.o("state", 0, "reason", "ok"),
                "i", Json.o("category_info", Json.o("ui_style", "0", "begin_time", "", "end_time", "")),
                "l", Json.o("page_ctrl", pageCtrl(all.size(), index, size, true), "il", il));
    }

    private JsonElement n39a23(Map<String, String> q) {
        JsonObject a = asset(q.get("nns_media_assets_id"));
        JsonArray labels = new JsonArray();
        if (a != null) {
            for (JsonElement e : a.getAsJsonArray("labels")) {
                JsonObject l = e.getAsJsonObject();
                labels.add(Json.o("id", l.get("id"), "name", l.get("name"), "type", l.get("type"),
                        "language", Json.o("zh_cn", Json.o("name", l.get("name_zh")))));
            }
        }
        return Json.o("result", Json.o("state", 0), "l", Json.o("il", Json.a(Json.o("id", "1000",
                "name", "label", "type", "label", "arg_list", Json.o("label_list", Json.o("il", labels))))));
    }

    private JsonElement n39a25(Map<String, String> q, String base) {
        String id = q.get("nns_media_assets_id");
        JsonArray cats;
        String name;
        // The live asset id from data.json answers with live_categories; it is not looked up among
        // the assets.
        if (Json.s(data, "live_asset").equals(id)) {
            cats = data.getAsJsonArray("live_categories");
            name = "live";
        } else {
            JsonObject a = asset(id);
            if (a == null) {
                return Json.o("result", Json.o("state", "1", "reason", "no such asset"));
            }
            cats = a.getAsJsonArray("categories");
            name = Json.s(a, "name");
        }
        String poster = base + "/media/poster.png";
        JsonArray list = new JsonArray();
        for (JsonElement e : cats) {
            JsonObject c = e.getAsJsonObject();
            list.add(Json.o("id", c.get("id"), "name", c.get("name"), "type", "0", "img0", poster, "img1", poster, "img2", poster,
                    "img_icon", poster, "child_category_list", Json.a(), "language", Json.o("zh_cn", Json.o("name", c.get("name_zh")))));
        }
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "id", id, "type", "0", "name", name,
                "img0", poster, "img1", poster, "arg_list", Json.o("category_list", list));
    }

    private JsonElement n39a20(Map<String, String> q, String base) {
        JsonArray il = new JsonArray();
        for (String id : q.getOrDefault("nns_video_ids", "").split(",")) {
            JsonObject v = video(id.trim());
            if (v == null) {
                continue;
            }
            String n = String.valueOf(episodes(v));
            String poster = base + "/media/poster.png";
            il.add(Json.o("type", "0", "id", v.get("id"), "arg_list", Json.o("score", v.get("score"),
                    "base_info", Json.o("name", v.get("name"), "alias_name", v.get("alias_name"), "img_h", poster, "img_v", poster,
                            "img_s", poster, "kind", v.get("kind"), "video_new_index", n, "all_index", n,
                            "view_type", episodes(v) > 1 ? "1" : "0", "time_len_second", String.valueOf(v.get("time_len").getAsInt()),
                            "new_index_release_time", "", "play_count_v2", String.valueOf(clicks(id.trim()))),
                    "corner_mark", Json.o("corner_mark_img_1", v.get("vip").getAsBoolean() ? base + "/media/vip.png" : ""),
                    "dynamic_data", Json.o("total_click", String.valueOf(clicks(id.trim())),
                            "collect_count", String.valueOf(collects(id.trim()))))));
        }
        return Json.o("result", Json.o("state", 0, "reason", "ok"), "l", Json.o("il", il));
    }

    private JsonElement n39a6(Map<String, String> q) {
        JsonArray il = new JsonArray();
        for (String id : q.getOrDefault("nns_video_ids", "").split(",")) {
            JsonObject v = video(id.trim());
            if (v != null) {
                il.add(Json.o("id", v.get("id"), "type", "0", "arg_list", Json.o("score", v.get("score"),
                        "total_click", clicks(id.trim()), "collect_count", collects(id.trim()), "good", 0, "bad", 0)));
            }
        }
        return Json.o("result", Json.o("state", 0, "reason", "ok"), "l", Json.o("il", il));
    }

    private JsonElement n39a24(Map<String, String> q, String base) {
        JsonObject v = video(q.get("nns_video_id"));
        if (v == null) {
            return Json.o("result", Json.o("state", "1", "reason", "no such video"));
        }
        JsonObject a = asset(Json.s(v, "asset"));
        String catName = "";
        for (JsonElement c : a.getAsJsonArray("categories")) {
            if (Json.s(c.getAsJsonObject(), "id").equals(Json.s(v, "category"))) {
                catName = Json.s(c.getAsJsonObject(), "name");
            }
        }
        String poster = base + "/media/poster.png";
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "i", Json.o("id", v.get("id"), "type", "0",
                "name", v.get("name"), "img_h", poster, "img_v", poster, "img_s", poster,
                "arg_list", Json.o("vod_info", Json.o("alias_name", v.get("alias_name"), "original_id", "o-" + Json.s(v, "id"),
                        "kind", v.get("kind"), "show_time", v.get("show_time"), "summary", v.get("summary"),
                        "time_len", v.get("time_len"), "point", v.get("score"), "view_type", episodes(v) > 1 ? 1 : 0,
                        "index_count", episodes(v), "video_new_index", episodes(v), "play_count", clicks(Json.s(v, "id")),
                        "offline_download_support", v.get("download"), "definition", "std,hd", "director", "", "actor", "", "area", "",
                        "asset_list", Json.o("asset", Json.a(Json.o("asset_id", a.get("id"), "asset_name", a.get("name"),
                                "category_id", v.get("category"), "category_name", catName)))))));
    }

    private JsonElement n39a30(Map<String, String> q, String base) {
        JsonObject v = video(q.get("nns_video_id"));
        if (v == null) {
            return Json.o("result", Json.o("state", "1", "reason", "no such video"));
        }
        List<JsonObject> eps = new ArrayList<>();
        for (JsonElement e : v.getAsJsonArray("episodes")) {
            eps.add(e.getAsJsonObject());
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < eps.size(); i++) {
            order.add(i);
        }
        // Reversing only changes the order. Each entry keeps its own position as "index", so with
        // 3 episodes in desc order the first page holds index 2.
        if ("desc".equals(q.get("nns_sort_type"))) {
            Collections.reverse(order);
        }
        JsonArray index = new JsonArray();
        // The default page size is 1, so without nns_page_size only one episode comes back.
        for (int i : page(order, intArg(q, "nns_page_index", 0), intArg(q, "nns_page_size", 1))) {
            JsonObject e = eps.get(i);
            // online_time is show_time with "0101" appended, a fixed day and month.
            index.add(Json.o("index", i, "id", e.get("id"), "name", e.get("name"), "original_id", e.get("original_id"),
                    "online_time", Json.s(v, "show_time") + "0101", "watch_focus", "", "time_len", String.valueOf(v.get("time_len").getAsInt()),
                    "img", base + "/media/poster.png", "play_count", String.valueOf(clicks(Json.s(v, "id"))), "media_list", Json.a()));
        }
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "il", Json.o("i", Json.o("index_list",
                Json.o("video_id", v.get("id"), "index_order", "desc".equals(q.get("nns_sort_type")) ? "desc" : "asc", "index", index))));
    }

    private JsonElement n39a30Original(Map<String, String> q) {
        for (JsonObject v : videos()) {
            if (("o-" + Json.s(v, "id")).equals(q.get("nns_video_original_id"))) {
                JsonObject idx = Json.o();
                for (JsonElement e : v.getAsJsonArray("episodes")) {
                    if (Json.s(e.getAsJsonObject(), "original_id").equals(q.get("nns_video_index_original_id"))) {
                        idx = Json.o("nns_id", e.getAsJsonObject().get("id"), "nns_name", e.getAsJsonObject().get("name"),
                                "nns_vod_id", v.get("id"), "nns_original_id", e.getAsJsonObject().get("original_id"));
                    }
                }
                String n = String.valueOf(episodes(v));
                return Json.o("result", Json.o("state", "0", "reason", "ok"), "video_info", Json.o("nns_tag", v.get("tag"),
                        "nns_id", v.get("id"), "nns_name", v.get("name"), "nns_original_id", "o-" + Json.s(v, "id"),
                        "nns_all_index", n, "nns_new_index", n), "video_index_info", idx, "video_media", Json.a());
            }
        }
        return Json.o("result", Json.o("state", "1", "reason", "no such video"));
    }

    private JsonElement n39a31(Map<String, String> q, String base) {
        String key = q.getOrDefault("nns_search_key", "").toLowerCase(Locale.ROOT);
        String range = q.get("nns_media_assets_category_id");
        // The search range applies only when it names an existing asset; any other value searches
        // the whole catalogue.
        boolean inRange = range != null && asset(range) != null;
        st.searches.merge(key, 1, Integer::sum);
        List<JsonObject> all = new ArrayList<>();
        Map<String, Integer> perAsset = new LinkedHashMap<>();
        for (JsonObject v : videos()) {
            boolean match = !key.isEmpty() && (Json.s(v, "name").toLowerCase(Locale.ROOT).contains(key)
                    || Json.s(v, "alias_name").toLowerCase(Locale.ROOT).contains(key) || Json.s(v, "pinyin").contains(key));
            if (match && (!inRange || Json.s(v, "asset").equals(range))) {
                all.add(v);
                perAsset.merge(Json.s(v, "asset"), 1, Integer::sum);
            }
        }
        int size = intArg(q, "nns_page_size", 20);
        JsonArray items = new JsonArray();
        for (JsonObject v : page(all, intArg(q, "nns_page_index", 0), size)) {
            JsonObject it = item(v, base);
            for (Map.Entry<String, JsonElement> e : it.remove("arg_list").getAsJsonObject().entrySet()) {
                // arg_list is flattened into the item, and every value is turned into a string.
                it.add(e.getKey(), Json.el(e.getValue().getAsString()));
            }
            it.addProperty("media_assets_id", Json.s(v, "asset"));
            it.addProperty("category_id", Json.s(v, "category"));
            items.add(it);
        }
        JsonArray counts = new JsonArray();
        for (Map.Entry<String, Integer> e : perAsset.entrySet()) {
            counts.add(Json.o("media_assets_id", e.getKey(), "count", String.valueOf(e.getValue())));
        }
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "count_num", String.valueOf(all.size()),
                "count_pages", String.valueOf(size <= 0 ? 1 : (all.size() + size - 1) / size), "assets_category_count", counts, "item", items);
    }

    private JsonElement n39a32(Map<String, String> q, String base) {
        List<String> exclude = new ArrayList<>(Arrays.asList(q.getOrDefault("nns_exclude_video_ids", "").split(",")));
        exclude.add(q.get("nns_video_id"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject v : inAsset(q.get("nns_media_assets_id"), null)) {
            if (!exclude.contains(Json.s(v, "id"))) {
                all.add(v);
            }
        }
        int index = intArg(q, "nns_page_index", 0);
        int size = intArg(q, "nns_page_size", 4);
        JsonArray il = new JsonArray();
        for (JsonObject v : page(all, index, size)) {
            JsonObject it = item(v, base);
            it.getAsJsonObject("arg_list").addProperty("user_score", 0);
            it.getAsJsonObject("arg_list").addProperty("point", 0);
            il.add(it);
        }
        return Json.o("result", Json.o("state", 0, "reason", "ok"), "page_ctrl", pageCtrl(all.size(), index, size, false), "l", Json.o("il", il));
    }

    /** "Guess you like": the asset's videos, most played first. */
    private JsonElement n39a26(Map<String, String> q, String base) {
        List<JsonObject> all = inAsset(q.get("nns_media_asset_id"), null);
        // Most clicked first; the counts grow only when n51 hands out media.
        all.sort((a, b) -> clicks(Json.s(b, "id")) - clicks(Json.s(a, "id")));
        JsonArray il = new JsonArray();
        for (JsonObject v : all) {
            JsonObject it = item(v, base);
            it.remove("arg_list");
            it.addProperty("video_id", Json.s(v, "id"));
            it.addProperty("media_asset_id", Json.s(v, "asset"));
            it.addProperty("category_id", Json.s(v, "category"));
            it.addProperty("recommend_id", "r-" + Json.s(v, "id"));
            il.add(it);
        }
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "l", Json.o("il", Json.a(Json.a(Json.o("id", "g1", "type", "0",
                "arg_list", Json.o("total", all.size(), "content_list", Json.o("il", il)))))));
    }

    // ------------------------------------------------------------------ live

    private static SimpleDateFormat format(String pattern, TimeZone tz) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(tz);
        return f;
    }

    private static TimeZone zone(String hours) {
        try {
            // Hours are cut to a whole number, so "5.5" gives GMT+5. A missing or unparsable value
            // falls back to GMT+8.
            int h = (int) Double.parseDouble(hours);
            return TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", h));
        } catch (Exception e) {
            return TimeZone.getTimeZone("GMT+8");
        }
    }

    private JsonObject nowPlaying(JsonObject ch, TimeZone tz) {
        String now = format("HHmmss", tz).format(new Date());
        JsonObject current = null;
        for (JsonElement e : ch.getAsJsonArray("schedule")) {
            // Begin times are "HHmmss" strings compared as text, and the last entry not later than
            // now wins, so the schedule must be listed in begin order.
            if (Json.s(e.getAsJsonObject(), "begin").compareTo(now) <= 0) {
                current = e.getAsJsonObject();
            }
        }
        return current;
    }

    private JsonElement n39a1(Map<String, String> q, String base) {
        String cat = q.get("nns_category_id");
        // The channel list always uses GMT+8; no time zone from the request is read here.
        TimeZone tz = zone("8");
        JsonArray il = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            if (cat != null && !cat.isEmpty() && !cat.equals(Json.s(ch, "category"))) {
                continue;
            }
            JsonObject p = nowPlaying(ch, tz);
            String poster = base + "/media/poster.png";
            il.add(Json.o("id", ch.get("id"), "name", ch.get("name"), "type", "1", "img_normal", poster, "img_big", poster,
                    "img_small", poster, "img_h", poster, "arg_list", Json.o("category", ch.get("category"), "instance_id", "", "template_id", ""),
                    "current_playbill", Json.o("type", "playbill", "name", p.get("name"), "playbill_info", Json.o("begin_time", p.get("begin"),
                            "time_len", String.valueOf(p.get("len").getAsInt()), "video_id", ch.get("id"),
                            "day", format("yyyyMMdd", tz).format(new Date())))));
        }
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "l", Json.o("count", String.valueOf(il.size()), "il", il));
    }

    private JsonElement n39a12(Map<String, String> q, String base) {
        JsonObject ch = channel(q.get("nns_video_id"));
        if (ch == null) {
            return Json.o("result", Json.o("state", 1, "reason", "no such channel"));
        }
        TimeZone tz = zone(q.get("nns_time_zone"));
        String nowDay = format("yyyyMMdd", tz).format(new Date());
        String nowTime = format("HHmmss", tz).format(new Date());
        JsonArray il = new JsonArray();
        Calendar day = Calendar.getInstance(tz);
        day.add(Calendar.DAY_OF_MONTH, -intArg(q, "nns_before_day", 0));
        // For before_day 1 and after_day 2, d runs from -1 to 2: four days, starting yesterday.
        // Every day repeats the same schedule.
        for (int d = -intArg(q, "nns_before_day", 0); d <= intArg(q, "nns_after_day", 0); d++) {
            String ymd = format("yyyyMMdd", tz).format(day.getTime());
            for (JsonElement e : ch.getAsJsonArray("schedule")) {
                JsonObject p = e.getAsJsonObject();
                // can_play is "1" for earlier days and for today's entries that have already
                // begun; later days are never playable.
                boolean started = ymd.compareTo(nowDay) < 0 || (ymd.equals(nowDay) && Json.s(p, "begin").compareTo(nowTime) <= 0);
                il.add(Json.o("id", Json.s(ch, "id") + "_" + ymd + "_" + Json.s(p, "begin"), "name", p.get("name"), "type", "0",
                        "arg_list", Json.o("day", ymd, "begin_time", p.get("begin"), "time_len", String.valueOf(p.get("len").getAsInt()),
                                "can_play", started ? "1" : "0", "summary", "")));
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        String poster = base + "/media/poster.png";
        return Json.o("name", ch.get("name"), "img_h", poster, "img_s", poster, "img_v", poster, "type", "1",
                "result", Json.o("state", 0, "reason", "ok"), "arg_list", Json.o("time_zone", q.get("nns_time_zone"),
                        "ts_default_pos", "0", "ts_limit_max", "", "ts_limit_min", ""), "l", Json.o("il", il));
    }

    // ------------------------------------------------------------------ pages, search words, specials

    private static JsonObject action(String action, Object... args) {
        JsonArray list = new JsonArray();
        // Arguments are taken in key/value pairs, and an odd trailing argument is dropped.
        for (int i = 0; i + 1 < args.length; i += 2) {
            list.add(Json.o("k", args[i], "v", args[i + 1]));
        }
        return Json.o("action", action, "arg_list", list);
    }

    private static JsonObject pageItem(String name, String img, JsonObject action) {
        return Json.o("name", name, "img_default", img, "img_select", img, "img_focus", img, "info", "", "data", action);
    }

    /**
     * The page templates, made from the catalogue: a home tab per asset with a carousel, a row per
     * category and a row of the asset's newest videos, the drawer menu, the search range and the
     * column pages. With an instance id, only that column page is answered.
     */
    private JsonElement n36(String instanceId, String base) {
        String poster = base + "/media/poster.png";
        JsonArray rootTabs = new JsonArray();
        JsonArray homePages = new JsonArray();
        JsonArray carousels = new JsonArray();
        JsonArray rows = new JsonArray();
        JsonArray menu = new JsonArray();
        JsonArray homeColumns = new JsonArray();
        JsonArray assetColumns = new JsonArray();
        for (JsonElement ae : data.getAsJsonArray("assets")) {
            JsonObject a = ae.getAsJsonObject();
            String aid = Json.s(a, "id");
            rootTabs.add(pageItem(Json.s(a, "name"), poster, action("m_open_template_data", "template_id", "5.0_home_page",
                    "template_instance_id", aid, "name_zh", Json.s(a, "name_zh"))));
            menu.add(pageItem(Json.s(a, "name"), poster, action("m_open_asset_page", "media_asset_id", aid, "category_id", "",
                    "icon_color", Json.s(a, "icon_color"), "name", Json.s(a, "name"), "name_zh", Json.s(a, "name_zh"))));
            JsonObject column = pageItem(Json.s(a, "name"), poster, action("m_open_asset_page", "media_asset_id", aid,
                    "category_id", "", "name", Json.s(a, "name"), "list_title_color", Json.s(a, "icon_color")));
            homeColumns.add(column);
            assetColumns.add(column);
            JsonArray homeRows = new JsonArray();
            homeRows.add(pageItem(Json.s(a, "name"), poster, action("m_open_template_data", "template_id", "5.0_home_carousel",
                    "template_instance_id", aid + "_carousel", "name_zh", Json.s(a, "name_zh"))));
            JsonArray carousel = new JsonArray();
            carousel.add(pageItem(Json.s(a, "name"), poster, action("m_open_asset_page", "media_asset_id", aid, "category_id", "")));
            for (JsonElement ce : a.getAsJsonArray("categories")) {
                JsonObject c = ce.getAsJsonObject();
                String cid = Json.s(c, "id");
                homeRows.add(pageItem(Json.s(c, "name"), poster, action("m_open_template_data", "template_id", "5.0_home_t4",
                        "template_instance_id", cid, "name_zh", Json.s(c, "name_zh"))));
                JsonArray items = new JsonArray();
                items.add(pageItem(Json.s(c, "name"), poster, action("m_open_asset_page", "media_asset_id", aid, "category_id", cid)));
                for (JsonObject v : inAsset(aid, cid)) {
                    JsonObject open = action("m_open_detail_page", "video_id", Json.s(v, "id"), "media_asset_id", aid,
                            "category_id", cid, "video_index", "0", "video_type", "0");
                    items.add(pageItem(Json.s(v, "name"), poster, open));
                    carousel.add(pageItem(Json.s(v, "name"), poster, open));
                }
                rows.add(Json.o("id", cid, "page", 0, "data", items));
            }
            homeRows.add(pageItem(Json.s(a, "name"), poster, action("m_open_asset_page", "media_asset_id", aid, "category_id", "",
                    "name_zh", Json.s(a, "name_zh"))));
            carousels.add(Json.o("id", aid + "_carousel", "page", 0, "data", carousel));
            homePages.add(Json.o("id", aid, "page", 0, "data", homeRows));
        }
        JsonArray specialColumns = new JsonArray();
        for (JsonElement se : data.getAsJsonArray("specials")) {
            JsonObject sp = se.getAsJsonObject();
            JsonObject open = action("m_open_special_page", "special_id", Json.s(sp, "id"), "name", Json.s(sp, "name"), "name_zh", "",
                    "list_title_color", "0xFFF9A232", "icon_color", "0xFFF9A232");
            menu.add(pageItem(Json.s(sp, "name"), poster, open));
            specialColumns.add(pageItem(Json.s(sp, "name"), poster, open));
        }
        specialColumns.addAll(homeColumns);
        // The column page needs at least one video in data.json; the first one becomes its last
        // tile.
        JsonObject first = videos().get(0);
        specialColumns.add(pageItem(Json.s(first, "name"), poster, action("m_open_detail_page", "video_id", Json.s(first, "id"),
                "media_asset_id", Json.s(first, "asset"), "category_id", Json.s(first, "category"), "name", Json.s(first, "name"),
                "list_title_color", "0xFF7b1fa2")));
        menu.add(pageItem("column", poster, action("m_open_template_data_page", "template_id", "4.6column",
                "template_instance_id", "column_assets", "name", "column", "name_zh", "", "icon_color", "0xFF7b1fa2")));
        JsonObject columnHome = Json.o("id", "column_home", "page", 0, "data", specialColumns);
        JsonObject columnAssets = Json.o("id", "column_assets", "page", 0, "data", assetColumns);
        // An instance id other than column_home or column_assets gives a column template with
        // empty data.
        if (instanceId != null && !instanceId.isEmpty()) {
            JsonArray pages = new JsonArray();
            for (JsonObject page : new JsonObject[]{columnHome, columnAssets}) {
                if (Json.s(page, "id").equals(instanceId)) {
                    pages.add(page);
                }
            }
            return Json.a(Json.o("id", "4.6column", "name", "column", "data", pages));
        }
        return Json.a(
                Json.o("id", "5.0_home_root", "name", "home", "data", Json.a(Json.o("id", "root", "page", 0, "data", rootTabs))),
                Json.o("id", "5.0_home_page", "name", "page", "data", homePages),
                Json.o("id", "5.0_home_carousel", "name", "carousel", "data", carousels),
                Json.o("id", "5.0_home_t4", "name", "row", "data", rows),
                Json.o("id", "5.0menu_uya", "name", "menu", "data", Json.a(Json.o("id", "menu", "page", 0, "data", menu))),
                Json.o("id", "4.0search_uya", "name", "search", "data", Json.a(Json.o("id", "search", "page", 0, "data",
                        Json.a(pageItem("search", poster, action("m_open_search", "search_range", Json.s(data, "search_asset"))))))),
                Json.o("id", "4.6column", "name", "column", "data", Json.a(columnHome, columnAssets)),
                Json.o("id", "4.9_icon_action", "name", "icon action", "data", Json.a(Json.o("id", "icon_action", "page", 0, "data",
                        Json.a(pageItem("column", poster, action("m_open_web", "ex_url", Json.s(data, "shop_page"))))))));
    }

    /**
     * The query is ignored; every product in the data is listed with the same poster.
     */
    private JsonElement n36a4(String base) {
        JsonArray il = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            il.add(Json.o("id", p.get("product_id"), "name", p.get("product_name"),
                    "l", Json.o("il", Json.a(Json.o("img_url", base + "/media/poster.png")))));
        }
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "il", il);
    }

    /** The data's hot words, most searched first. */
    private JsonElement n21(Map<String, String> q) {
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("hot_words")) {
            JsonObject w = e.getAsJsonObject();
            int count = 0;
            for (Map.Entry<String, Integer> s : st.searches.entrySet()) {
                // A word's count adds up all searches equal to its pinyin or to its lowercased
                // name.
                if (s.getKey().equals(Json.s(w, "pinyin")) || s.getKey().equals(Json.s(w, "name").toLowerCase(Locale.ROOT))) {
                    count += s.getValue();
                }
            }
            words.add(Json.o("name", w.get("name"), "pinyin", w.get("pinyin"), "count", count));
        }
        words.sort((a, b) -> b.get("count").getAsInt() - a.get("count").getAsInt());
        List<JsonObject> shown = page(words, intArg(q, "nns_page_index", 0), intArg(q, "nns_page_size", 100));
        // count is the number of words on this page, not the total.
        return Json.o("count", shown.size(), "hot_word_list", shown);
    }

    private JsonObject special(String id) {
        for (JsonElement e : data.getAsJsonArray("specials")) {
            if (Json.s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement n24a2(Map<String, String> q, String base) {
        JsonObject s = special(q.get("nns_special_id"));
        List<JsonObject> all = new ArrayList<>();
        if (s != null) {
            for (JsonElement id : s.getAsJsonArray("videos")) {
                JsonObject v = video(id.getAsString());
                if (v != null) {
                    all.add(v);
                }
            }
        }
        String poster = base + "/media/poster.png";
        JsonArray items = new JsonArray();
        for (JsonObject v : page(all, intArg(q, "nns_page_index", 0), intArg(q, "nns_page_size", 20))) {
            items.add(Json.o("id", v.get("id"), "video_id", v.get("id"), "name", v.get("name"), "imgh", poster, "imgv", poster,
                    "imgs", poster, "packet_id", v.get("asset"), "packet_category_id", v.get("category"), "category_id", v.get("category"),
                    "special_id", q.get("nns_special_id"), "video_type", "0", "view_type", "0", "all_index", String.valueOf(episodes(v)),
                    "summary", v.get("summary"), "kind", v.get("kind"), "type", "video"));
        }
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "count_num", String.valueOf(all.size()), "item", items);
    }

    private JsonElement n24a5(Map<String, String> q, String base) {
        JsonArray il = new JsonArray();
        // Special ids are split on "|", unlike the comma lists used elsewhere.
        for (String id : q.getOrDefault("nns_special_ids", "").split("\\|")) {
            JsonObject s = special(id);
            if (s != null) {
                String poster = base + "/media/poster.png";
                il.add(Json.o("special_id", id, "name", s.get("name"), "img0", poster, "img1", poster, "img2", poster, "ad_info", Json.a()));
            }
        }
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "l", Json.o("il", il));
    }

    // ------------------------------------------------------------------ update check

    /** The latest version of the app that the data names (a test may publish a newer one). */
    public synchronized void setAppVersion(String ver, String type, String desc) {
        data.add("app_version", Json.o("ver", ver, "type", type, "desc", desc));
    }

    /** Offers the data's version when it is newer than the asking app's; the APK is made on request. */
    private JsonElement n22(Map<String, String> q, String base) {
        JsonObject latest = data.getAsJsonObject("app_version");
        String ver = Json.s(latest, "ver");
        // Only a strictly newer version is offered. An equal or older one gets state 0 with empty
        // fields.
        if (compareVersions(ver, q.getOrDefault("nns_version", "")) <= 0) {
            return Json.o("version", Json.o("state", 0, "ver", q.get("nns_version"), "url", "", "url_backup", "",
                    "desc", "", "type", "", "update_time", ""));
        }
        return Json.o("version", Json.o("state", 1, "ver", ver, "url", base + "/apk/kork-" + ver + ".apk", "url_backup", "",
                "desc", Json.s(latest, "desc"), "type", Json.s(latest, "type"), "update_time", ""));
    }

    /** Compares the leading dotted numbers ("5.1.9" of "5.1.9.SC-...") of two versions. */
    private static int compareVersions(String a, String b) {
        // The regex keeps the leading digits and dots. For example, "5.1.9.SC-x" gives 5, 1 and 9,
        // and missing parts count as 0. So "5.2" against "5.1.9" differs at the second part (2 >
        // 1) and is newer.
        String[] x = a.replaceFirst("^([0-9.]*).*$", "$1").split("\\.");
        String[] y = b.replaceFirst("^([0-9.]*).*$", "$1").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
                    i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** An APK-shaped archive (a zip) naming the version it stands for. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
            zip.write(name.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ favourites, history, votes

    private JsonElement n40(String func, Map<String, String> q, String base) {
        String kind = func.contains("collect") ? "collect" : "playlist";
        LinkedHashMap<String, JsonObject> list = st.list(q.getOrDefault("nns_user_id", ""), kind);
        if (func.startsWith("add_")) {
            String videoId = q.getOrDefault("nns_video_id", "");
            // Adding a video removes its earlier entries in the list first, so each video appears
            // once, as the newest entry.
            for (Map.Entry<String, JsonObject> e : new ArrayList<>(list.entrySet())) {
                if (videoId.equals(e.getValue().getAsJsonObject("arg_list").get("video_id").getAsString())) {
                    list.remove(e.getKey());
                }
            }
            JsonObject v = video(videoId);
            JsonObject ch = channel(videoId);
            String name = v != null ? Json.s(v, "name") : ch != null ? Json.s(ch, "name") : videoId;
            String poster = base + "/media/poster.png";
            String id = st.newId(kind.substring(0, 1));
            list.put(id, Json.o("id", id, "type", q.getOrDefault("nns_video_type", "0"), "name", name, "img_v", poster, "img_s", poster,
                    "img_h", poster, "arg_list", Json.o("video_id", videoId, "video_index", q.getOrDefault("nns_video_index", "0"),
                            "played_time_len", q.getOrDefault("nns_played_time_len", "0"), "time_len", q.getOrDefault("nns_time_len", "0"),
                            "media_assets_id", q.getOrDefault("nns_media_asset_id", ""), "category", q.getOrDefault("nns_category_id", ""),
                            "video_type", q.getOrDefault("nns_video_type", "0"), "view_type", v != null && episodes(v) > 1 ? "1" : "0",
                            "video_all_index", v != null ? String.valueOf(episodes(v)) : "1",
                            "tstv_begin_time", q.getOrDefault("nns_tstv_begin_time", ""), "tstv_time_len", q.getOrDefault("nns_tstv_time_len", ""))));
        } else if (func.startsWith("delete_")) {
            String ids = q.getOrDefault("collect".equals(kind) ? "nns_collect_id" : "nns_playlist_id", "");
            for (String id : ids.split(",")) {
                list.remove(id.trim());
            }
        }
        List<JsonObject> items = new ArrayList<>(list.values());
        // Entries are stored oldest first, so reversing returns the newest first.
        Collections.reverse(items);
        return Json.o("result", Json.o("state", 0, "reason", "ok"), "l", Json.o("il", items));
    }

    /** A vote for a video while the device has votes left today; without a video id, only the count left. */
    private JsonElement n40c(Map<String, String> q) {
        String videoId = q.getOrDefault("nns_video_id", "");
        // The day key uses the JVM's default time zone, not the GMT+8 used for the other dates
        // here.
        String mine = "vote/" + q.get("nns_user_id") + "/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // With votes_per_day 3 and 3 votes already used today, left is 0, so the vote is not
        // counted and the current totals come back unchanged.
        int left = data.get("votes_per_day").getAsInt() - st.clicks.getOrDefault(mine, 0);
        if (!videoId.isEmpty() && left > 0) {
            st.clicks.merge("vote/" + videoId, 1, Integer::sum);
            st.clicks.merge(mine, 1, Integer::sum);
            left--;
        }
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "l", Json.o("il", Json.o(
                "video_data", Json.o("video_id", videoId, "vote_count", String.valueOf(st.clicks.getOrDefault("vote/" + videoId, 0))),
                "user_data", Json.o("user_id", q.get("nns_user_id"), "user_rate_vote_count", String.valueOf(left)))));
    }

    // ------------------------------------------------------------------ ads

    private List<JsonObject> ads() {
        List<JsonObject> list = new ArrayList<>();
        if (data.has("ads")) {
            for (JsonElement e : data.getAsJsonArray("ads")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The ad positions of a video; event is the position's kind (2 pre-roll, 3 pause). */
    private JsonElement n7a2(Map<String, String> q) {
        JsonArray list = new JsonArray();
        for (JsonObject ad : ads()) {
            // JsonArray.contains compares JSON elements, so the video ids in an ad's list must be
            // strings to match.
            if (ad.getAsJsonArray("videos").contains(Json.el(q.getOrDefault("nns_video_id", "")))) {
                list.add(Json.o("id", ad.get("pos"), "name", ad.get("pos"), "event", ad.get("event"), "alive_time", ad.get("alive_time"),
                        "w", "", "h", "", "x", "", "y", "", "begin_time", ""));
            }
        }
        return list;
    }

    /** A position's contents: one layer showing the data's picture for the position's time. */
    private JsonElement n7a6(Map<String, String> q, String base) {
        JsonArray il = new JsonArray();
        for (JsonObject ad : ads()) {
            if (Json.s(ad, "pos").equals(q.get("nns_ad_pos_id"))) {
                il.add(Json.o("id", ad.get("id"), "name", ad.get("id"), "content_type", "image", "interval", ad.get("alive_time"),
                        "content_list", Json.a(Json.o("content_id", ad.get("id"), "data", base + "/media/" + Json.s(ad, "image"),
                                "link", "", "data_type", "image"))));
            }
        }
        return Json.o("result", Json.o("state", "0"), "l", Json.o("il", il));
    }

    // ------------------------------------------------------------------ play authorisation

    private JsonArray productList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("products")) {
            list.add(Json.o("id", e.getAsJsonObject().get("product_id"), "name", e.getAsJsonObject().get("product_name"), "auth_state", "0"));
        }
        return list;
    }

    private JsonElement n51(Map<String, String> q, String base, boolean media, boolean preview) {
        State.User u = userOf(q);
        if (u == null) {
            // An invalid token gives state "9" when media was asked for and "1" for the plain
            // check.
            return Json.o("result", Json.o("state", media ? "9" : "1", "new_state", "9", "reason", "token invalid"), "arg_list", Json.o());
        }
        String videoId = q.get("nns_video_id");
        boolean live = "1".equals(q.get("nns_video_type"));
        JsonObject v = live ? null : video(videoId);
        JsonObject ch = live ? channel(videoId) : null;
        if (v == null && ch == null) {
            return Json.o("result", Json.o("state", "1", "new_state", "0", "reason", "no such video"), "arg_list", Json.o());
        }
        // Channels are never vip, so live play passes the right check for any logged-in user.
        boolean vip = v != null && v.get("vip").getAsBoolean();
        State.Order order = st.activeOrder(u.id, System.currentTimeMillis());
        int previewSeconds = v != null && v.has("preview_seconds") ? v.get("preview_seconds").getAsInt() : 0;
        JsonObject args = Json.o("client_ip", "127.0.0.1", "preview_time", String.valueOf(previewSeconds),
                "is_support_preview", previewSeconds > 0 ? "1" : "0", "preview_infos", "0," + (v == null ? 1 : episodes(v)),
                "preview_free_index", vip ? "0" : String.valueOf(v == null ? 1 : episodes(v)),
                "checked_product_id", order != null ? Json.s(order.product, "product_id") : "");
        // Playing is allowed for a free video, for a user with an active order, or for a preview
        // request when the video has preview seconds.
        boolean allowed = !vip || order != null || (preview && previewSeconds > 0);
        if (!allowed) {
            return Json.o("result", Json.o("state", "1", "new_state", u.guest ? "1" : "0", "reason", "no right"),
                    "arg_list", args, "product_list", productList());
        }
        if (!media) {
            return Json.o("result", Json.o("state", "0", "new_state", "0", "reason", "ok"), "arg_list", args, "product_list", Json.a());
        }
        String file;
        String episodeId;
        int index = intArg(q, "nns_video_index", 0);
        if (v != null) {
            JsonArray eps = v.getAsJsonArray("episodes");
            // The index is clamped to the episode range. For example, index 7 with 3 episodes
            // plays episode 2, and a negative index plays episode 0.
            JsonObject e = eps.get(Math.max(0, Math.min(index, eps.size() - 1))).getAsJsonObject();
            file = Json.s(e, "media");
            episodeId = Json.s(e, "id");
        } else {
            // A past programme (playback) has an address of its own: the channel, day and begin time.
            file = Json.s(ch, "media");
            String begin = q.getOrDefault("nns_begin", "");
            episodeId = begin.isEmpty() ? videoId : videoId + "_" + q.getOrDefault("nns_day", "") + "_" + begin;
        }
        // Clicks are counted only on media requests that pass every check, so plain authorisation
        // checks never raise play counts.
        st.clicks.merge(videoId, 1, Integer::sum);
        // Each episode (or channel) has a media file per quality: the requested one if offered, else HD;
        // the others go in media_other. The file is the same clip, under an address of its own.
        String quality = q.getOrDefault("nns_quality", "").trim().toUpperCase(Locale.ROOT);
        // Any quality other than LOW, STD or HD, including an empty one, falls back to HD.
        if (!QUALITIES.contains(quality)) {
            quality = "HD";
        }
        int len = v != null ? v.get("time_len").getAsInt() : 0;
        JsonArray others = new JsonArray();
        for (String other : QUALITIES) {
            if (!other.equals(quality)) {
                others.add(media(base, episodeId, other, file, len));
            }
        }
        return Json.o("result", Json.o("state", "0", "new_state", "0", "reason", "ok"), "arg_list", args,
                "video", Json.o("id", videoId, "cp_id", "cp1", "is_support_ncl", "0",
                        "index", Json.o("index_num", String.valueOf(index), "id", episodeId, "media", media(base, episodeId, quality, file, len),
                                "media_other", others, "metadata", Json.a())),
                "product_list", Json.a());
    }

    private static final List<String> QUALITIES = Arrays.asList("LOW", "STD", "HD");

    private static JsonObject media(String base, String episodeId, String quality, String file, int len) {
        return Json.o("id", "m-" + episodeId, "file_id", file, "url", base + "/media/" + episodeId + "/" + quality + "/" + file,
                "url_backup", "", "quality", quality, "filetype", file.substring(file.lastIndexOf('.') + 1), "begin_play_time", "0", "ts_default_pos", "0",
                "play_time_len", String.valueOf(len), "dimensions", "96x54");
    }

    // ------------------------------------------------------------------ orders

    private JsonObject product(String id) {
        for (JsonElement e : data.getAsJsonArray("products")) {
            if (Json.s(e.getAsJsonObject(), "product_id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement n60a1(Map<String, String> q) {
        State.User u = userOf(q);
        if (u == null) {
            return Json.o("result", Json.o("state", 3, "reason", "token invalid"));
        }
        JsonObject p = product(q.get("nns_product_id"));
        if (p == null) {
            return Json.o("result", Json.o("state", 1, "reason", "no such product"));
        }
        State.Order o = new State.Order();
        o.id = st.newId("o");
        o.userId = u.id;
        o.product = p;
        // A price sent in nns_money is taken as it is; the product's price is used only when none
        // is sent.
        o.money = q.getOrDefault("nns_money", Json.s(p, "price"));
        o.created = System.currentTimeMillis();
        st.orders.put(o.id, o);
        return Json.o("result", Json.o("state", 0, "reason", "ok"), "pay_order", Json.o("id", o.id, "name", p.get("product_name")),
                "buy_order", Json.o("order_id", o.id, "product_id", p.get("product_id"), "product_fee_id", p.get("product_fee_id"),
                        "currency_type", "CNY", "order_name", p.get("product_name"), "order_total_price", o.money, "order_type", "product_buy"));
    }

    private JsonElement n60a3() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("pay_channels")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("desc", "");
            c.add("mode", Json.o("id", "app_payment", "name", "app", "currency_type_list", Json.a("CNY")));
            list.add(c);
        }
        return Json.o("result", Json.o("state", 0, "reason", "ok"), "channel_list", list);
    }

    private State.Order openOrder(Map<String, String> q) {
        State.User u = userOf(q);
        State.Order o = st.orders.get(q.get("nns_order_id"));
        // Only the requesting user's own order, still in status "310000", can be paid for.
        return u != null && o != null && o.userId.equals(u.id) && "310000".equals(o.status) ? o : null;
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Hands out payment parameters for the order; the order itself stays unpaid. */
    private JsonElement n60a8(Map<String, String> q) throws Exception {
        State.Order o = openOrder(q);
        if (o == null) {
            return Json.o("result", Json.o("state", "1", "reason", "no open order"));
        }
        String nonce = st.newSecret();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String prepay = "prepay-" + o.id;
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "pay_order", Json.o("nns_id", o.id, "nns_money", o.money,
                "nns_status", o.status, "nns_user_id", o.userId), "appid", "stand-in", "partnerid", "stand-in", "prepayid", prepay,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", time,
                "sign", md5("appid=stand-in&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stand-in&prepayid=" + prepay + "&timestamp=" + time));
    }

    private JsonElement n60a26(Map<String, String> q) throws Exception {
        State.Order o = openOrder(q);
        if (o == null) {
            return Json.o("result", Json.o("state", "1", "reason", "no open order"));
        }
        String time = format("yyyyMMddHHmmss", TimeZone.getTimeZone("GMT+8")).format(new Date(o.created));
        // The amount is in hundredths, rounded. For example, money "19.9" gives "1990".
        String amount = String.valueOf(Math.round(Double.parseDouble(o.money) * 100));
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "merchantId", "stand-in", "version", "v1.0", "language", "1",
                "signType", "0", "payType", "0", "tradeNature", "GOODS", "inputCharset", "1", "receiveUrl", "", "orderNo", o.id,
                "orderAmount", amount, "orderCurrency", "0", "orderDatetime", time, "productName", q.get("nns_product_name"),
                "key", "", "signMsg", md5(o.id + amount + time).toUpperCase(Locale.ROOT));
    }

    /** Flow-bag payment can't be made here: the order stays unpaid. */
    private JsonElement n60a34(Map<String, String> q) {
        // State 1 when there is no open order for this user, otherwise 2; the order's status is
        // never changed.
        return Json.o("result", Json.o("state", openOrder(q) == null ? 1 : 2, "reason", "not paid"));
    }

    private JsonElement n60a13(Map<String, String> q) {
        // Any order id answers with its status; the user and token are not checked.
        State.Order o = st.orders.get(q.get("nns_business_id"));
        if (o == null) {
            return Json.o("result", Json.o("state", "1", "reason", "no such order"));
        }
        return Json.o("result", Json.o("state", "0", "reason", "ok"), "data", Json.o("status", o.status));
    }

    private JsonElement n60a4(Map<String, String> q) {
        State.User u = userOf(q);
        if (u == null) {
            return Json.o("result", Json.o("state", 1, "sub_state", "300102", "reason", "token invalid"));
        }
        SimpleDateFormat f = format("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8"));
        JsonObject list = new JsonObject();
        int n = 0;
        for (State.Order o : st.orders.values()) {
            if (!o.userId.equals(u.id)) {
                continue;
            }
            boolean paid = "310001".equals(o.status);
            // The product period runs from the payment time once paid, otherwise from the creation
            // time.
            long from = paid ? o.paid : o.created;
            list.add(String.valueOf(n++), Json.o("id", o.id, "name", o.product.get("product_name"), "money", o.money, "user_id", o.userId,
                    "status", o.status, "status_desc", paid ? "paid" : "unpaid", "create_time", f.format(new Date(o.created)),
                    "pay_success_time", paid ? f.format(new Date(o.paid)) : "", "currency_type", "CNY",
                    "product_info", Json.a(Json.o("nns_product_id", o.product.get("product_id"), "nns_product_name", o.product.get("product_name"),
                            "nns_begin_date", f.format(new Date(from)),
                            "nns_end_date", f.format(new Date(from + o.product.get("days").getAsLong() * 86400000L))))));
        }
        list.addProperty("index", 0);
        list.addProperty("total", String.valueOf(n));
        return Json.o("result", Json.o("state", 0, "sub_state", "0", "reason", "ok"), "user_pay_list", list);
    }

    // ------------------------------------------------------------------ accounts

    private static JsonObject result(int state, int subState, String reason) {
        return Json.o("result", Json.o("state", state, "sub_state", subState, "reason", reason));
    }

    private static JsonObject tokenError() {
        return result(300100, 300102, "token invalid");
    }

    /** The user the request's nns_user_id/nns_webtoken stand for, or null. */
    private State.User userOf(Map<String, String> q) {
        State.Token t = st.tokens.get(q.getOrDefault("nns_webtoken", ""));
        // A token counts only if it exists, has not expired and belongs to the nns_user_id sent
        // with it.
        if (t == null || t.expires < System.currentTimeMillis() || !t.userId.equals(q.get("nns_user_id"))) {
            return null;
        }
        return st.users.get(t.userId);
    }

    private JsonObject level(State.User u) {
        State.Order o = st.activeOrder(u.id, System.currentTimeMillis());
        SimpleDateFormat f = format("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8"));
        return Json.o("user_level", o == null ? "0" : "1", "user_level_begin_time", o == null ? "" : f.format(new Date(o.paid)),
                "user_level_end_time", o == null ? "" : f.format(new Date(o.paid + o.product.get("days").getAsLong() * 86400000L)));
    }

    private JsonObject auth(String token) {
        long seconds = data.get("token_seconds").getAsLong();
        // refresh_time is half of expires_in. For example, token_seconds 7200 gives "7200" and
        // "3600".
        return Json.o("web_token", token, "expires_in", String.valueOf(seconds), "refresh_time", String.valueOf(seconds / 2));
    }

    private JsonElement loggedIn(State.User u) {
        State.Token t = new State.Token();
        t.userId = u.id;
        t.expires = System.currentTimeMillis() + data.get("token_seconds").getAsLong() * 1000;
        String token = st.newSecret();
        st.tokens.put(token, t);
        JsonObject user = Json.o("id", u.id, "name", u.name, "headimgurl", "", "age", "", "sex", "");
        for (Map.Entry<String, JsonElement> e : level(u).entrySet()) {
            user.add(e.getKey(), e.getValue());
        }
        return Json.o("result", Json.o("state", OK, "sub_state", OK, "reason", "ok"), "user", user, "auth", auth(token));
    }

    /** A guest's login id is the md5 (32 hex digits) the app makes for the device. */
    private static boolean isGuestId(String id) {
        return id != null && id.matches("[0-9a-fA-F]{32}");
    }

    private JsonElement login(Map<String, String> q) {
        String id = q.getOrDefault("nns_login_id", "");
        String password = q.getOrDefault("nns_user_password", "");
        State.User u = st.users.get(id);
        // A 32-hex-digit login id with a non-empty password creates a guest on its first login.
        // Later logins must send the same password.
        if (u == null && isGuestId(id) && !password.isEmpty()) {
            u = new State.User();
            u.id = id;
            u.guest = true;
            u.password = password;
            st.users.put(id, u);
        }
        if (u == null) {
            return result(300201, 300201, "user not exists");
        }
        if (!u.password.equals(password)) {
            return result(300203, 300203, "password error");
        }
        return loggedIn(u);
    }

    private JsonElement logout(Map<String, String> q) {
        State.Token t = st.tokens.get(q.getOrDefault("nns_webtoken", ""));
        if (t != null && t.userId.equals(q.get("nns_user_id"))) {
            // Logout reports success even when the token is unknown or belongs to someone else.
            st.tokens.remove(q.get("nns_webtoken"));
        }
        return result(OK, OK, "ok");
    }

    private JsonElement refresh(Map<String, String> q) {
        State.User u = userOf(q);
        if (u == null) {
            return Json.o("result", Json.o("state", "300100", "sub_state", "300102", "reason", "token invalid"));
        }
        // Refreshing keeps the same token and only moves its expiry forward.
        st.tokens.get(q.get("nns_webtoken")).expires = System.currentTimeMillis() + data.get("token_seconds").getAsLong() * 1000;
        return Json.o("result", Json.o("state", String.valueOf(OK), "sub_state", String.valueOf(OK), "reason", "ok"),
                "auth", auth(q.get("nns_webtoken")), "user", level(u));
    }

    private State.User newUser(String phone, String password, String version) {
        State.User u = new State.User();
        u.id = phone;
        u.phone = phone;
        u.name = phone;
        u.password = password;
        u.registerVersion = version == null ? "" : version;
        u.registerTime = format("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8")).format(new Date());
        st.users.put(phone, u);
        return u;
    }

    private JsonElement quickRegister(Map<String, String> q) {
        String phone = q.getOrDefault("nns_user_telephone", "");
        if (!phone.matches("1[0-9]{10}")) {
            return result(309006, 309006, "bad phone number");
        }
        State.User u = st.users.get(phone);
        if (u == null) {
            // Quick registration asks for no verify code, and a new account gets a random
            // password; an existing number simply logs in.
            u = newUser(phone, st.newSecret(), q.get("nns_version"));
        }
        return loggedIn(u);
    }

    private JsonElement verifyCode(Map<String, String> q) {
        String phone = q.getOrDefault("nns_user_telephone", "");
        if (!phone.matches("1[0-9]{10}")) {
            return result(309006, 309006, "bad phone number");
        }
        State.Code c = new State.Code();
        c.code = st.newDigits(6);
        // The code stays valid for 300000 ms (five minutes), although code_time reports a fixed
        // "60".
        c.expires = System.currentTimeMillis() + 300000;
        st.codes.put(phone, c);
        System.out.println("stand-in: verify code for " + phone + ": " + c.code);
        JsonObject out = result(OK, OK, "ok");
        out.getAsJsonObject("result").addProperty("code_time", "60");
        out.addProperty("code_time", "60");
        return out;
    }

    /** 0 when the code is right (and uses it up), else the error state. */
    private int useCode(String phone, String code) {
        State.Code c = st.codes.get(phone);
        if (c == null || c.expires < System.currentTimeMillis()) {
            return 309010;
        }
        if (!c.code.equals(code)) {
            return 309009;
        }
        st.codes.remove(phone);
        return 0;
    }

    private JsonElement register(Map<String, String> q) throws Exception {
        String phone = q.getOrDefault("nns_user_telephone", "");
        // An existing number is rejected before the code is checked, so its code stays usable.
        if (st.users.containsKey(phone)) {
            return result(309004, 309004, "user exists");
        }
        int err = useCode(phone, q.get("nns_verify_code"));
        if (err != 0) {
            return result(err, err, "verify code");
        }
        // Registering sends the password itself; logging in sends its md5.
        newUser(phone, md5(q.getOrDefault("nns_user_password", "")), q.get("nns_version"));
        return result(OK, OK, "ok");
    }

    private void dropTokens(String userId) {
        st.tokens.values().removeIf(t -> t.userId.equals(userId));
    }

    private JsonElement resetPassword(Map<String, String> q) throws Exception {
        String phone = q.getOrDefault("nns_user_telephone", "");
        State.User u = st.users.get(phone);
        if (u == null) {
            return result(309006, 309006, "user not exists");
        }
        // Reset and destroy read the code from nns_code, while register reads it from
        // nns_verify_code.
        int err = useCode(phone, q.get("nns_code"));
        if (err != 0) {
            return result(err, err, "verify code");
        }
        u.password = md5(q.getOrDefault("nns_user_password", ""));
        // Every token of the user is dropped, so all of the user's sessions end.
        dropTokens(u.id);
        return result(OK, OK, "ok");
    }

    private JsonElement destroyUser(Map<String, String> q) {
        String phone = q.getOrDefault("nns_user_telephone", "");
        if (!st.users.containsKey(phone)) {
            return result(309006, 309006, "user not exists");
        }
        int err = useCode(phone, q.get("nns_code"));
        if (err != 0) {
            return result(err, err, "verify code");
        }
        st.users.remove(phone);
        // newUser uses the phone as the user id, so the same key clears the user's favourites and
        // history.
        st.lists.remove(phone);
        dropTokens(phone);
        return result(OK, OK, "ok");
    }

    private JsonElement userInfo(Map<String, String> q) {
        State.User u = userOf(q);
        if (u == null) {
            return tokenError();
        }
        JsonArray partners = new JsonArray();
        for (String id : u.partners) {
            for (JsonElement e : data.getAsJsonArray("partners")) {
                if (Json.s(e.getAsJsonObject(), "id").equals(id)) {
                    partners.add(Json.o("id", id, "name", e.getAsJsonObject().get("name"), "relation_flag", "kork", "is_can_buy", "1"));
                }
            }
        }
        JsonObject out = result(OK, OK, "ok");
        out.add("user", Json.o("user_register_info", Json.o("register_version", u.registerVersion, "register_time", u.registerTime),
                "user_partner_info_list", partners));
        return out;
    }

    private JsonElement modifyUser(Map<String, String> q) {
        State.User u = userOf(q);
        if (u == null) {
            return tokenError();
        }
        String partner = q.get("nns_partner_id");
        if (partner != null) {
            boolean known = false;
            for (JsonElement e : data.getAsJsonArray("partners")) {
                known |= Json.s(e.getAsJsonObject(), "id").equals(partner);
            }
            if (!known) {
                return result(309034, 309034, "partner not exists");
            }
            // Removing and then adding moves the partner to the end, so it never appears twice.
            u.partners.remove(partner);
            u.partners.add(partner);
        }
        return result(OK, OK, "ok");
    }

    private JsonElement sign(Map<String, String> q) {
        State.User u = userOf(q);
        if (u == null) {
            return tokenError();
        }
        String now = format("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8")).format(new Date());
        for (String d : u.signDates) {
            // A user can sign in once per GMT+8 calendar day; the date is the first 10 characters
            // of the stored time.
            if (d.substring(0, 10).equals(now.substring(0, 10))) {
                return result(300218, 300218, "signed already");
            }
        }
        u.signDates.add(now);
        JsonObject out = result(OK, OK, "ok");
        out.add("data", Json.o("user_id", u.id, "sign_time", now, "sign_award", Json.o("growth_value", 10)));
        return out;
    }

    private JsonElement signList(Map<String, String> q) {
        State.User u = userOf(q);
        if (u == null) {
            return tokenError();
        }
        JsonArray list = new JsonArray();
        int n = 0;
        for (String d : u.signDates) {
            list.add(Json.o("nns_id", String.valueOf(++n), "nns_user_id", u.id, "nns_sign_date", d, "nns_create_time", d,
                    "nns_modify_time", d, "nns_sign_award", Json.o("growth_value", 10)));
        }
        JsonObject out = result(OK, OK, "ok");
        out.add("data", list);
        return out;
    }

    private JsonElement orderedProducts(Map<String, String> q) {
        State.User u = userOf(q);
        if (u == null) {
            return tokenError();
        }
        SimpleDateFormat f = format("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8"));
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        for (State.Order o : st.orders.values()) {
            long end = o.paid + o.product.get("days").getAsLong() * 86400000L;
            // Only paid orders whose product period has not run out are listed.
            if (o.userId.equals(u.id) && "310001".equals(o.status) && now < end) {
                list.add(Json.o("product_id", o.product.get("product_id"), "exp_begin_time", f.format(new Date(o.paid)),
                        "exp_end_time", f.format(new Date(end))));
            }
        }
        JsonObject out = result(OK, 300001, "ok");
        out.add("user_product", list);
        return out;
    }

    private JsonElement products(Map<String, String> q, String base) {
        // Guests see the products too (the app lists them again as a guest after a token error).
        if (userOf(q) == null && !isGuestId(q.get("nns_user_id"))) {
            return tokenError();
        }
        String only = q.getOrDefault("nns_product_id", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (only.isEmpty() || only.equals(Json.s(p, "product_id"))) {
                p.addProperty("currency_type", "CNY");
                p.addProperty("image_h", base + "/media/poster.png");
                list.add(p);
            }
        }
        JsonObject out = result(OK, OK, "ok");
        out.add("product", list);
        return out;
    }

    // ------------------------------------------------------------------ korkApi (uploads)

    private State.User userByKey(String key) {
        if (key == null) {
            return null;
        }
        for (State.User u : st.users.values()) {
            // The first user whose id, phone or name equals the key is returned.
            if (key.equals(u.id) || key.equals(u.phone) || key.equals(u.name)) {
                return u;
            }
        }
        return null;
    }

    private Object kork(String name, Map<String, String> q, String type, byte[] body) {
        String user = q.containsKey("user_id") ? q.get("user_id") : q.get("nns_user_id");
        switch (name) {
            case "Api-videoTypeList":
                return Json.o("flag", "1", "list", data.getAsJsonArray("upload_types"));
            case "Api-uploadBaseInfo": {
                long[] picture = new long[1];
                multipart(type, body, q, picture);
                // The user is looked up by user_id or nns_user_id, then phone_num, then mobile;
                // all the sent fields are then stored in baseInfo.
                State.User u = userByKey(user != null ? user : q.containsKey("phone_num") ? q.get("phone_num") : q.get("mobile"));
                if (u == null) {
                    return Json.o("code", "1001", "flag", "0");
                }
                u.baseInfo.putAll(q);
                return Json.o("code", "0000", "flag", "1");
            }
            case "ApiExt-fileUpload": {
                Map<String, String> fields = new HashMap<>();
                long[] size = new long[1];
                multipart(type, body, fields, size);
                State.User u = userByKey(fields.get("mobile"));
                if (u == null) {
                    u = userByKey(fields.get("upload_user_name"));
                }
                // An upload needs a known user and at least one non-empty file part.
                if (u == null || size[0] == 0) {
                    return Json.o("code", "1001");
                }
                State.Upload up = new State.Upload();
                up.id = st.newId("up");
                up.owner = u.id;
                up.name = fields.getOrDefault("video_name", "");
                up.content = fields.getOrDefault("upload_content", "");
                up.type = fields.getOrDefault("upload_type", "");
                up.size = size[0];
                st.uploads.put(up.id, up);
                return Json.o("code", "0000", "id", up.id);
            }
            case "ApiExt-videoDelete":
                for (String id : q.getOrDefault("ids", "").split(",")) {
                    // Uploads are deleted by id without checking who owns them.
                    st.uploads.remove(id.trim());
                }
                return Json.o("code", "0000");
            case "ApiExt-CheckToUpload": {
                State.User u = userByKey(user);
                if (u == null) {
                    return Json.o("code", "1003");
                } else if (u.baseInfo.isEmpty()) {
                    // A first upload: no verdict yet, the app shows the upload terms first.
                    return JsonNull.INSTANCE;
                }
                State.Upload last = null;
                for (State.Upload up : st.uploads.values()) {
                    if (up.owner.equals(u.id)) {
                        last = up;
                    }
                }
                // The verdict comes from the user's last upload: none, or status "1", gives
                // "0000"; status "0" gives "1002"; any other status, such as "2", gives "1004".
                return Json.o("code", last == null || "1".equals(last.status) ? "0000" : "0".equals(last.status) ? "1002" : "1004");
            }
            case "VoteUpload-uploadList": {
                JsonArray list = new JsonArray();
                State.User u = userByKey(user);
                for (State.Upload up : st.uploads.values()) {
                    if (u != null && up.owner.equals(u.id)) {
                        list.add(Json.o("id", up.id, "status", up.status, "video_name", up.name));
                    }
                }
                return Json.o("list", list);
            }
            case "VoteLoginProvision-toUploadProvision":
                return "<html><head><meta charset=\"utf-8\"></head><body><p>" + Json.s(data, "upload_provision") + "</p></body></html>";
            default:
                return null;
        }
    }

    /** Reads a multipart/form-data body: text fields into fields, the file's length into size[0]. */
    private static void multipart(String type, byte[] body, Map<String, String> fields, long[] size) {
        if (type == null || !type.contains("boundary=")) {
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so file lengths come out in bytes; text fields
        // are decoded again as UTF-8 below.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            if (head.contains("filename=")) {
                // The sizes of all file parts are added into size[0].
                size[0] += value.length();
            } else {
                fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
