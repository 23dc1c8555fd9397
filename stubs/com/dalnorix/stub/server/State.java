// Stand-in API server: what earlier requests left behind (accounts, codes, tokens, lists, orders,
// uploads, reports). Kept in memory for the life of the process.
package com.dalnorix.stub.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {
    static final class User {
        String id;
        String phone = "";
        String name = "";
        String password;
        boolean guest;
        String registerVersion = "";
        String registerTime = "";
        final List<String> partners = new ArrayList<>();
        final List<String> signDates = new ArrayList<>();
        final Map<String, String> baseInfo = new HashMap<>();
    }

    static final class Code {
        String code;
        long expires;
    }

    static final class Token {
        String userId;
        long expires;
    }

    static final class Order {
        String id;
        String userId;
        JsonObject product;
        String money;
        long created;
        /**
         * "310000" waiting, "310001" paid, "310002" failed. Only the server's owner (a test) pays.
         */
        String status = "310000";
        long paid;
    }

    static final class Upload {
        String id;
        String owner;
        String name;
        String content;
        String type;
        long size;
        String status = "0";
    }

    final Map<String, User> users = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    /**
     * user id -> list kind ("collect" / "playlist") -> item id -> item.
     */
    final Map<String, Map<String, LinkedHashMap<String, JsonObject>>> lists = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final Map<String, Integer> clicks = new HashMap<>();
    final Map<String, Integer> searches = new HashMap<>();
    final Map<String, Integer> adShows = new HashMap<>();
    final List<String> reports = new ArrayList<>();
    final List<String> pointReports = new ArrayList<>();
    final List<String> requests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int serial;

    synchronized String newId(String prefix) {
        return prefix + (++serial);
    }

    String newSecret() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }

    String newDigits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    LinkedHashMap<String, JsonObject> list(String userId, String kind) {
        Map<String, LinkedHashMap<String, JsonObject>> byKind = lists.get(userId);
        if (byKind == null) {
            byKind = new HashMap<>();
            lists.put(userId, byKind);
        }
        LinkedHashMap<String, JsonObject> list = byKind.get(kind);
        if (list == null) {
            list = new LinkedHashMap<>();
            byKind.put(kind, list);
        }
        return list;
    }

    /**
     * The latest paid order of the user still running at now, or null.
     */
    Order activeOrder(String userId, long now) {
        Order active = null;
        for (Order o : orders.values()) {
            if (o.userId.equals(userId) && "310001".equals(o.status)
                    && now < o.paid + o.product.get("days").getAsLong() * 86400000L) {
                active = o;
            }
        }
        return active;
    }
}
