// Stand-in for what the older generation's servers keep between requests: accounts, verify codes
// and sessions, favourites, play history and play counts, channel subscriptions and orders, the
// vote contest (votes, uploads, contestants' details), the data-plan offer, phone recommendations
// and queued push messages. Seeded from oldstate.json; OldApiServer asks it before its data file.
package com.valsarex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class OldState {

	private final JsonObject seed;
	private final File mediaDir;
	/** account name to {uid, userName, password, nickName} */
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> codes = new HashMap<String, String>();
	/** token to account name */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** owner (account, else token) to content ids */
	private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, String>> played = new HashMap<String, Map<String, String>>();
	private final Map<String, Integer> playCounts = new HashMap<String, Integer>();
	/** uid to product ids */
	private final Map<String, Set<String>> subscribed = new HashMap<String, Set<String>>();
	/** uid to paid orders {productId, contentID, subId} */
	private final Map<String, List<JsonObject>> orders = new HashMap<String, List<JsonObject>>();
	private final JsonArray votes;
	private final Set<String> voted = new HashSet<String>();
	/** login phone to {id, ...} of the contestant's details, and to uploads */
	private final Map<String, JsonObject> contestants = new HashMap<String, JsonObject>();
	private final Map<String, List<JsonObject>> uploads = new HashMap<String, List<JsonObject>>();
	private int flowLeft;
	private final Set<String> flowPhones = new HashSet<String>();
	private final Set<String> recommended = new HashSet<String>();
	private final List<JsonObject> pushQueue = new ArrayList<JsonObject>();
	private final List<String> requests = new ArrayList<String>();
	private final Random random = new Random();
	private int next = 100;

	public OldState(File seedFile) throws IOException {
		seed = new JsonParser().parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		for (JsonElement user : seed.getAsJsonArray("users")) {
			users.put(user.getAsJsonObject().get("userName").getAsString(), user.getAsJsonObject().deepCopy());
		}
		votes = seed.getAsJsonArray("votes").deepCopy();
		flowLeft = seed.getAsJsonObject("flowEvent").get("places").getAsInt();
		mediaDir = new File(seedFile.getParentFile(), seed.get("media").getAsString());
	}

	/**
	 * Serves GET /media/&lt;name&gt; from the media folder, whole or the one byte range asked for;
	 * false for other paths.
	 */
	public boolean media(HttpExchange exchange, String path) throws IOException {
		if (!path.startsWith("/media/")) {
			return false;
		}
		File file = new File(mediaDir, new File(path).getName());
		byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = bytes == null ? 0 : bytes.length - 1;
		if (bytes != null && range != null && range.matches("bytes=\\d+-\\d*")) {
			String[] ends = range.substring(6).split("-", -1);
			from = Integer.parseInt(ends[0]);
			to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		}
		exchange.getResponseHeaders().set("Content-Type", "video/mp4");
		if (bytes == null || from > to) {
			exchange.sendResponseHeaders(bytes == null ? 404 : 416, -1);
			return true;
		}
		exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes, from, to - from + 1);
		out.close();
		return true;
	}

	/**
	 * The reply to a request, or null when the data file answers it. form is "ac/f" (or path + "/" +
	 * ac), as OldApiServer forms it.
	 */
	public synchronized String answer(String path, String form, Map<String, String> p) {
		String key = form != null ? form : path;
		requests.add(key + " " + p);
		String owner = sessions.get(p.get("token"));
		JsonObject user = owner == null ? null : users.get(owner);
		switch (key) {
		case "login/userlogin": {
			JsonObject u = users.get(p.get("uname"));
			if (u == null) {
				return reply("313", "account does not exist", null).toString();
			}
			if (!u.get("password").getAsString().equals(p.get("upass"))) {
				return reply("314", "wrong password", null).toString();
			}
			sessions.put(p.get("token"), p.get("uname"));
			JsonObject answer = reply("0", "OK", info(u));
			answer.addProperty("token", p.get("token"));
			return answer.toString();
		}
		case "login/userloginout":
			sessions.remove(p.get("token"));
			return ok(null);
		case "sendMessage/sendMsg": {
			String code = String.valueOf(1000 + random.nextInt(9000));
			codes.put(p.get("phone"), code);
			return ok(null);
		}
		case "user/userRegister": {
			String account = p.get("accountNo");
			JsonObject answer;
			if (account == null || users.containsKey(account)) {
				answer = reply("1", "account exists", null);
				answer.addProperty("isRegister", 1);
			} else if (account.matches("\\d+") && !code(account, p.get("checkNo"))) {
				answer = reply("2", "wrong verify code", null);
				answer.addProperty("isRegister", 2);
			} else {
				JsonObject u = new JsonObject();
				u.addProperty("uid", "u" + (next++));
				u.addProperty("userName", account);
				u.addProperty("password", p.get("password"));
				u.addProperty("nickName", account);
				users.put(account, u);
				codes.remove(account);
				answer = reply("0", "OK", null);
				answer.addProperty("isRegister", 0);
			}
			return answer.toString();
		}
		case "user/resetUserPwd": {
			JsonObject u = users.get(p.get("accountNo"));
			if (u == null) {
				return reply("313", "account does not exist", null).toString();
			}
			if (!code(p.get("accountNo"), p.get("checkNo"))) {
				return reply("2", "wrong verify code", null).toString();
			}
			if (p.get("newPassword") != null) {
				u.addProperty("password", p.get("newPassword"));
				codes.remove(p.get("accountNo"));
			}
			return ok(null);
		}
		case "user/modifyNickName":
			if (user == null) {
				return notLoggedIn();
			}
			user.addProperty("nickName", p.get("nickName"));
			return ok(info(user));
		case "user/modifyUserPwd":
			if (user == null) {
				return notLoggedIn();
			}
			if (!user.get("password").getAsString().equals(p.get("password"))) {
				return reply("314", "wrong password", null).toString();
			}
			user.addProperty("password", p.get("newPassword"));
			return ok(null);
		case "user/queryUserInfo":
			return user == null ? notLoggedIn() : ok(info(user));
		case "checkIMSID/checkIMSI":
			return reply("1", "unknown card", null).toString();
		case "program/pinfo":
			return programme(p.get("contentid"), "info");
		case "play/mobilePlayInfo":
		case "actionForMobileMM/DownLoadInfo":
			return programme(p.get("contentid"), "play");
		case "program/getInfos":
			return ok(list(java.util.Arrays.asList(String.valueOf(p.get("contentids")).split(",")), null));
		case "program/liveinfo":
			return live(p.get("liveid"), "info");
		case "play/mobiLelivePlayInfo":
			return live(p.get("liveid"), "play");
		case "/service/count/addcount": {
			Integer count = playCounts.get(p.get("pid"));
			playCounts.put(p.get("pid"), count == null ? 1 : count + 1);
			return ok(null);
		}
		case "/service/count/getcount": {
			Integer count = playCounts.get(p.get("pid"));
			JsonObject num = new JsonObject();
			num.addProperty("num", count == null ? 0 : count);
			JsonArray list = new JsonArray();
			list.add(num);
			return ok(list);
		}
		case "action/checkProgramInCollect":
			return ok(in(favourites, owner, p));
		case "action/addfavourite_v2":
			if (owner == null) {
				return reply("998", "not logged in", null).toString();
			}
			set(favourites, owner).add(p.get("contentid"));
			return ok(in(favourites, owner, p));
		case "action/delfavourite_v2":
			set(favourites, owner == null ? "" : owner).remove(p.get("contentid"));
			return ok(null);
		case "action/favouritelist_v2": {
			if (owner == null) {
				return notLoggedIn();
			}
			JsonObject page = new JsonObject(); // the list comes as info.data
			page.add("data", list(set(favourites, owner), null));
			return ok(page);
		}
		case "action/addplayed_v2":
		case "action/addplayed": {
			String id = p.containsKey("contentId") ? p.get("contentId") : p.get("contentid");
			Map<String, String> mine = played.get(historyOwner(owner, p));
			if (mine == null) {
				played.put(historyOwner(owner, p), mine = new LinkedHashMap<String, String>());
			}
			mine.remove(id);
			mine.put(id, p.get("playedtime"));
			p.put("contentid", id);
			return ok(in(favourites, owner, p));
		}
		case "action/playedlist_v2": {
			Map<String, String> mine = played.get(historyOwner(owner, p));
			return ok(list(mine == null ? new HashSet<String>() : mine.keySet(), mine));
		}
		case "action/delplayed_v2":
		case "action/delplayed": {
			Map<String, String> mine = played.get(historyOwner(owner, p));
			String ids = p.containsKey("contentIds") ? p.get("contentIds") : p.get("contentid");
			if (mine != null && "1".equals(p.get("dtype"))) {
				mine.clear();
			} else if (mine != null && ids != null) {
				for (String id : ids.split(",")) {
					mine.remove(id);
				}
			}
			return ok(null);
		}
		case "subScribe/getList":
			return ok(seed.getAsJsonArray("products"));
		case "subScribe/getInfoByUID": {
			JsonArray mine = new JsonArray();
			for (JsonElement product : seed.getAsJsonArray("products")) {
				if (set(subscribed, p.get("uid")).contains(product.getAsJsonObject().get("productId").getAsString())) {
					mine.add(product);
				}
			}
			return ok(mine);
		}
		case "subScribe/toSubscribe":
			set(subscribed, p.get("uid")).add(p.get("projectid"));
			return ok(null);
		case "subScribe/unSubscribe":
			return set(subscribed, p.get("uid")).remove(p.get("projectid")) ? ok(null)
					: reply("1", "not subscribed", null).toString();
		case "user/getUserSubscription": {
			JsonArray mine = new JsonArray();
			if (orders.containsKey(p.get("uid"))) {
				for (JsonObject order : orders.get(p.get("uid"))) {
					mine.add(order);
				}
			}
			return ok(mine);
		}
		case "instantSubscribe/unSubscribe": {
			List<JsonObject> mine = orders.get(p.get("uid"));
			if (mine != null) {
				for (JsonObject order : mine) {
					if (order.get("productId").getAsString().equals(p.get("productId"))) {
						mine.remove(order);
						return ok(null);
					}
				}
			}
			return reply("1", "no such order", null).toString();
		}
		case "/api/vote/today": {
			JsonObject answer = flag(true);
			answer.addProperty("isVoted", voted.contains(p.get("vote_mark")) ? 1 : 0);
			answer.add("list", votes);
			return answer.toString();
		}
		case "/korkApi/IOSVote-IsTodayVote":
			return voted.contains(p.get("vote_mark")) ? "1" : "0";
		case "/api/vote/add": {
			String mark = p.get("vote_mark");
			String ids = p.get("video_ids");
			if (mark == null || mark.isEmpty() || voted.contains(mark) || ids == null || ids.isEmpty()) {
				return flag(false).toString();
			}
			for (String id : ids.split(",")) {
				JsonObject video = vote(id);
				if (video != null) {
					video.addProperty("vote_num", video.get("vote_num").getAsInt() + 1);
				}
			}
			voted.add(mark);
			return flag(true).toString();
		}
		case "/api/vote/history": {
			JsonObject answer = flag(true);
			JsonArray list = votes.deepCopy();
			JsonObject top = top();
			for (JsonElement video : list) {
				video.getAsJsonObject().addProperty("isMax", video.getAsJsonObject().get("video_id").equals(top.get("video_id")) ? 1 : 0);
			}
			answer.add("list", list);
			return answer.toString();
		}
		case "/api/vote/group": {
			JsonObject answer = flag(true);
			answer.add("yesterdayKemp", top());
			answer.add("previousWeekKemp", top());
			return answer.toString();
		}
		case "/api/user/likes": {
			JsonObject answer = new JsonObject();
			answer.addProperty("flag", 1);
			answer.add("list", seed.getAsJsonArray("likes"));
			return answer.toString();
		}
		case "/api/user/info": {
			String phone = p.get("phone_num");
			JsonObject answer = new JsonObject();
			if (phone == null || p.get("id_cord_no") == null || p.get("like_ids") == null) {
				answer.addProperty("flag", 0);
			} else {
				JsonObject contestant = new JsonObject();
				contestant.addProperty("id", "c" + (next++));
				for (String field : new String[] { "id_cord_no", "phone", "email", "like_ids" }) {
					contestant.addProperty(field, p.get(field));
				}
				contestants.put(phone, contestant);
				answer.addProperty("flag", 1);
				answer.addProperty("id", contestant.get("id").getAsString());
			}
			return answer.toString();
		}
		case "/api/upload/check": {
			JsonObject answer = new JsonObject();
			JsonObject contestant = contestants.get(p.get("mobile"));
			boolean waiting = false;
			for (JsonObject upload : uploads(p.get("mobile"))) {
				waiting |= upload.get("status").getAsInt() == 0;
			}
			answer.addProperty("errType", p.get("mobile") == null ? 0 : waiting ? 1 : contestant != null ? 2 : 3);
			if (contestant != null) {
				answer.addProperty("id", contestant.get("id").getAsString());
			}
			return answer.toString();
		}
		case "/api/upload/file": {
			JsonObject answer = new JsonObject();
			String phone = null;
			for (Map.Entry<String, JsonObject> contestant : contestants.entrySet()) {
				if (contestant.getValue().get("id").getAsString().equals(p.get("id"))) {
					phone = contestant.getKey();
				}
			}
			if (phone == null || !p.containsKey("videoFile")) {
				answer.addProperty("flag", 0);
			} else {
				JsonObject upload = new JsonObject();
				upload.addProperty("id", "v" + (next++));
				upload.addProperty("video_name", p.get("video_name"));
				upload.addProperty("status", 0);
				upload.addProperty("size", p.get("videoFile").length());
				uploads(phone).add(upload);
				answer.addProperty("flag", 1);
			}
			return answer.toString();
		}
		case "/api/upload/list": {
			JsonObject answer = new JsonObject();
			JsonArray list = new JsonArray();
			for (JsonObject upload : uploads(p.get("loginPhone"))) {
				list.add(upload);
			}
			answer.add("list", list);
			return answer.toString();
		}
		case "/api/upload/delete":
			for (List<JsonObject> mine : uploads.values()) {
				for (JsonObject upload : mine) {
					if (upload.get("id").getAsString().equals(p.get("id"))) {
						mine.remove(upload);
						return flag(true).toString();
					}
				}
			}
			return flag(false).toString();
		case "/api/recommend/phone": {
			JsonObject answer = new JsonObject();
			String phone = p.get("phone");
			if (p.get("time") == null || !md5(p.get("time") + seed.get("recommendSalt").getAsString()).equals(p.get("token"))) {
				answer.addProperty("msgtype", 0);
			} else if (phone == null || !phone.matches("1\\d{10}")) {
				answer.addProperty("msgtype", 1);
			} else if (!recommended.add(phone)) {
				answer.addProperty("msgtype", 2);
			} else {
				answer.addProperty("sucess", 1);
			}
			return answer.toString();
		}
		case "/api/flow/next": {
			JsonObject answer = new JsonObject();
			answer.addProperty("hasEvent", 1);
			answer.add("info", seed.getAsJsonObject("flowEvent"));
			return answer.toString();
		}
		case "/api/flow/check": {
			JsonObject answer = new JsonObject();
			answer.addProperty("hasThisMonth", flowPhones.contains(p.get("flow_phone")) ? 1 : 0);
			return answer.toString();
		}
		case "/api/flow/add": {
			JsonObject answer = new JsonObject();
			if (flowLeft > 0 && p.get("flow_phone") != null && flowPhones.add(p.get("flow_phone"))) {
				flowLeft--;
				answer.addProperty("flowType", 1);
			} else {
				answer.addProperty("flowType", flowLeft > 0 ? 2 : 0);
			}
			return answer.toString();
		}
		case "/push/receive": {
			JsonObject answer = new JsonObject();
			answer.addProperty("code", 0);
			JsonArray info = new JsonArray();
			for (JsonObject message : pushQueue) {
				info.add(message);
			}
			pushQueue.clear();
			answer.add("info", info);
			return answer.toString();
		}
		default:
			return null;
		}
	}

	/** The code an SMS would carry to this phone (for tests); a code serves once. */
	public synchronized String verifyCode(String phone) {
		return codes.get(phone);
	}

	/** Queues a push message ({time, type, title, description, ...}) for the next poll. */
	public synchronized void push(String messageJson) {
		pushQueue.add(new JsonParser().parse(messageJson).getAsJsonObject());
	}

	/** Pays an order of the user for a programme: only a test calls this. */
	public synchronized void markOrderPaid(String uid, String productId, String contentId) {
		JsonObject order = new JsonObject();
		order.addProperty("productId", productId);
		order.addProperty("contentID", contentId);
		order.addProperty("subId", "s" + (next++));
		if (!orders.containsKey(uid)) {
			orders.put(uid, new ArrayList<JsonObject>());
		}
		orders.get(uid).add(order);
	}

	public synchronized int votesOf(String videoId) {
		return vote(videoId).get("vote_num").getAsInt();
	}

	public synchronized boolean isFavourite(String account, String contentId) {
		return set(favourites, account).contains(contentId);
	}

	public synchronized JsonObject user(String account) {
		return users.get(account);
	}

	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private boolean code(String phone, String code) {
		return code != null && code.equals(codes.get(phone));
	}

	private String programme(String id, String part) {
		JsonObject programme = id == null ? null : seed.getAsJsonObject("programmes").getAsJsonObject(id);
		if (programme == null) {
			return reply("404", "no such programme", null).toString();
		}
		if ("info".equals(part)) {
			return ok(programme.get("info"));
		}
		JsonObject play = new JsonObject();
		play.add("title", programme.getAsJsonObject("info").get("title"));
		play.add("videos", programme.get("videos"));
		return ok(play);
	}

	private String live(String id, String part) {
		JsonObject live = id == null ? null : seed.getAsJsonObject("lives").getAsJsonObject(id);
		if (live == null) {
			return reply("404", "no such channel", null).toString();
		}
		if ("info".equals(part)) {
			return ok(live.get("info"));
		}
		JsonObject play = new JsonObject();
		play.add("title", live.getAsJsonObject("info").get("title"));
		play.add("videos", live.get("videos"));
		return ok(play);
	}

	/** Favourites and history of a guest go by the device's token. */
	private static String historyOwner(String owner, Map<String, String> p) {
		return owner != null ? owner : "token:" + p.get("token");
	}

	private JsonObject in(Map<String, Set<String>> sets, String owner, Map<String, String> p) {
		JsonObject in = new JsonObject();
		in.addProperty("in", owner != null && set(sets, owner).contains(p.get("contentid")) ? "1" : "0");
		return in;
	}

	/** Programmes as the favourite and history lists give them. */
	private JsonArray list(Iterable<String> ids, Map<String, String> playedTimes) {
		JsonArray list = new JsonArray();
		for (String id : ids) {
			JsonObject programme = seed.getAsJsonObject("programmes").getAsJsonObject(id);
			if (programme == null) {
				continue;
			}
			JsonObject info = programme.getAsJsonObject("info");
			JsonObject item = new JsonObject();
			item.addProperty("contentId", id);
			item.add("title", info.get("title"));
			JsonObject image = new JsonObject();
			image.add("M0", info.get("imgM7"));
			JsonObject cover = new JsonObject();
			cover.add("image", image);
			item.addProperty("cover", cover.toString());
			item.addProperty("seriescount", "1");
			item.addProperty("indexid", "1");
			if (playedTimes != null) {
				item.addProperty("playedtime", playedTimes.get(id) == null ? "0" : playedTimes.get(id));
			}
			list.add(item);
		}
		return list;
	}

	private JsonObject vote(String id) {
		for (JsonElement video : votes) {
			if (video.getAsJsonObject().get("video_id").getAsString().equals(id)) {
				return video.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject top() {
		JsonObject top = null;
		for (JsonElement video : votes) {
			if (top == null || video.getAsJsonObject().get("vote_num").getAsInt() > top.get("vote_num").getAsInt()) {
				top = video.getAsJsonObject();
			}
		}
		return top.deepCopy();
	}

	private List<JsonObject> uploads(String phone) {
		if (!uploads.containsKey(phone)) {
			uploads.put(phone, new ArrayList<JsonObject>());
		}
		return uploads.get(phone);
	}

	private static <T> Set<T> set(Map<String, Set<T>> sets, String owner) {
		if (!sets.containsKey(owner)) {
			sets.put(owner, new HashSet<T>());
		}
		return sets.get(owner);
	}

	private static JsonObject info(JsonObject user) {
		JsonObject info = new JsonObject();
		info.add("uid", user.get("uid"));
		info.add("nickName", user.get("nickName"));
		info.add("userName", user.get("userName"));
		return info;
	}

	/** The app reads a flag as true only when it is 1. */
	private static JsonObject flag(boolean flag) {
		JsonObject answer = new JsonObject();
		answer.addProperty("flag", flag ? 1 : 0);
		return answer;
	}

	private static String ok(JsonElement info) {
		return reply("0", "OK", info).toString();
	}

	private static String notLoggedIn() {
		return reply("998", "not logged in", null).toString();
	}

	private static JsonObject reply(String code, String msg, JsonElement info) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		answer.addProperty("msg", msg);
		if (info != null) {
			answer.add("info", info);
		}
		return answer;
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
