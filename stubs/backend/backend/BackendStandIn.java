/*
 * Stand-in for the app's backend (PCBaseAPI's base URI), for the tests and the start: one small
 * HTTP server on 127.0.0.1. It reads what the app sends (POST bodies are JSON, GET params come in
 * the query string) and answers JSON {"requestID", "resultID", "msg", ...fields of the reply POJO}
 * from its own state and from its market data in stubs/backend/market.json.
 * - /user/check and /user/validate are the device-activation (licence) check: they always refuse.
 * - /user/purupgrade is billing: it always answers unpaid.
 * - the other /user/ calls are a small sign-in service over the users registered here; SMS codes
 *   are printed to the log and kept, and smsCode(name) reads them.
 * - /stock/info and /stock/getchange answer from the market data.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixrelor.moneytree.aes.AESClientUtil;
import com.ixrelor.moneytree.aes.AESUtil;
import com.ixrelor.moneytree.aes.TokenUtil;
import com.lanvara.poseidon.exception.GSResultCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BackendStandIn {

	/** A registered user of the sign-in service. */
	public static class User {
		public String password;
		public String code;
		public String token;
		public int status = 1;
		public int level = 1;
		public String type = "normal";
		public String expiry = "";
		public final Map<String, String> settings = new HashMap<String, String>();
	}

	private static final ObjectMapper JSON = new ObjectMapper();
	private final HttpServer mServer;
	private final JsonNode mMarket;
	private final Map<String, User> mUsers = new HashMap<String, User>();
	private final Map<String, JsonNode> mLastRequests = new HashMap<String, JsonNode>();
	private final Random mRandom = new Random();

	/** Starts on the given port, or on a free one for 0. */
	public static BackendStandIn start(int port) throws IOException {
		return new BackendStandIn(port);
	}

	private BackendStandIn(int port) throws IOException {
		mMarket = JSON.readTree(new File("stubs/backend/market.json"));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String baseUri() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/example/webservices";
	}

	public void stop() {
		mServer.stop(0);
	}

	public synchronized User user(String name) {
		return mUsers.get(name);
	}

	/** The params of the last request to this path, such as /user/check, or null. */
	public synchronized JsonNode lastRequest(String path) {
		return mLastRequests.get(path);
	}

	/** The last SMS code sent to this user name. */
	public synchronized String smsCode(String name) {
		User user = mUsers.get(name);
		return user == null ? null : user.code;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, Object> reply;
		try {
			JsonNode params = readParams(exchange);
			String path = exchange.getRequestURI().getPath().replaceFirst("^/example/webservices", "");
			System.out.println("backend stand-in: " + exchange.getRequestMethod() + " " + path + " " + params);
			synchronized (this) {
				mLastRequests.put(path, params);
				reply = answer(path, params);
			}
		} catch (Exception e) {
			reply = reply("error", GSResultCode.SERVER_EXCEPTION, String.valueOf(e));
		}
		byte[] body = JSON.writeValueAsBytes(reply);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	private JsonNode readParams(HttpExchange exchange) throws IOException {
		if ("POST".equals(exchange.getRequestMethod())) {
			return JSON.readTree(exchange.getRequestBody().readAllBytes());
		}
		Map<String, String> query = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return JSON.valueToTree(query);
	}

	private static Map<String, Object> reply(String requestID, int resultID, String msg) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("requestID", requestID);
		reply.put("resultID", resultID);
		reply.put("msg", msg);
		return reply;
	}

	private static String text(JsonNode params, String name) {
		JsonNode node = params.get(name);
		return node == null || node.isNull() ? null : node.asText();
	}

	private String sendCode(String name, User user) {
		user.code = String.format("%04d", mRandom.nextInt(10000));
		System.out.println("backend stand-in: SMS code for " + name + ": " + user.code);
		return user.code;
	}

	/** The user whose client token (AESClientUtil over the client layout) is this one, or null. */
	private User byToken(String authToken) throws Exception {
		if (authToken == null) {
			return null;
		}
		String token = TokenUtil.getAuthTokenAndFromClient(AESClientUtil.Decrypt(authToken));
		for (User user : mUsers.values()) {
			if (token.equals(user.token)) {
				return user;
			}
		}
		return null;
	}

	private Map<String, Object> answer(String path, JsonNode params) throws Exception {
		switch (path) {
		case "/user/check":
			return reply("Check", GSResultCode.USER_WITHOUT_AUTHORIZATION, "device not activated");
		case "/user/validate":
			return reply("Validate", GSResultCode.USER_WITHOUT_AUTHORIZATION, "invalid invite code");
		case "/user/purupgrade":
			return reply("purupgrade", GSResultCode.USER_GRADE_ERROR, "unpaid");
		case "/stock/info":
			return stockInfo(params);
		case "/stock/getchange":
			return stockChanges(text(params, "date"));
		}
		if (path.equals("/user/logout") || path.equals("/user/setting") || path.equals("/user/info")) {
			return tokenCall(path.substring(6), params);
		}
		String name = AESClientUtil.Decrypt(text(params, "userName"));
		User user = mUsers.get(name);
		switch (path) {
		case "/user/fastregist":
			if (user != null) {
				return reply("fastregist", GSResultCode.USER_EXSIT, "user exists");
			}
			user = new User();
			user.password = AESClientUtil.Decrypt(text(params, "password"));
			mUsers.put(name, user);
			sendCode(name, user);
			return reply("fastregist", GSResultCode.SUCCESS, "code sent");
		case "/user/sendcode":
			if (user == null) {
				return reply("sendcode", GSResultCode.USER_NO_EXSIT, "no such user");
			}
			sendCode(name, user);
			return reply("sendcode", GSResultCode.SUCCESS, "code sent");
		case "/user/password/validatecode":
			if (user == null || user.code == null || !user.code.equals(text(params, "code"))) {
				return reply("validatecode", GSResultCode.USER_VARIFICATION_ERROR, "wrong code");
			}
			user.status = 2;
			return reply("validatecode", GSResultCode.SUCCESS, "verified");
		case "/user/password/retrieve":
			if (user == null || user.code == null || !user.code.equals(text(params, "code"))) {
				return reply("retrieve", GSResultCode.USER_VARIFICATION_ERROR, "wrong code");
			}
			user.password = AESClientUtil.Decrypt(text(params, "password"));
			return reply("retrieve", GSResultCode.SUCCESS, "password reset");
		case "/user/login":
			if (user == null) {
				return reply("login", GSResultCode.USER_NO_EXSIT, "no such user");
			}
			if (!user.password.equals(AESClientUtil.Decrypt(text(params, "password")))) {
				return reply("login", GSResultCode.USER_PASSWORD_ERROR, "wrong password");
			}
			user.token = TokenUtil.getRandomToken();
			Map<String, Object> login = reply("login", GSResultCode.SUCCESS, "logged in");
			login.put("authToken", AESUtil.Encrypt(TokenUtil.generateTransAuthToken(user.token,
					String.valueOf(System.currentTimeMillis()))));
			return putUser(login, user);
		}
		return null;
	}

	private static Map<String, Object> putUser(Map<String, Object> reply, User user) {
		reply.put("userStatusID", user.status);
		reply.put("userLv", user.level);
		reply.put("userTypeName", user.type);
		reply.put("expPurDate", user.expiry);
		return reply;
	}

	private Map<String, Object> tokenCall(String call, JsonNode params) throws Exception {
		User user = byToken(text(params, "authToken"));
		if (user == null) {
			return reply(call, GSResultCode.USER_WITHOUT_AUTHORIZATION, "not logged in");
		}
		Map<String, Object> reply = reply(call.equals("info") ? "userinfo" : call, GSResultCode.SUCCESS, "ok");
		if (call.equals("logout")) {
			user.token = null;
		} else if (call.equals("setting")) {
			user.settings.put(text(params, "settingType"), text(params, "settingValue"));
		} else {
			putUser(reply, user);
		}
		return reply;
	}

	private Map<String, Object> stockInfo(JsonNode params) {
		List<Map<String, Object>> stocks = new ArrayList<Map<String, Object>>();
		for (JsonNode wanted : params.path("id_list")) {
			String stockId = wanted.path("stockID").asText();
			int marketId = wanted.path("marketID").asInt();
			String combinedId = stockId + (marketId == 0 ? ".SH" : ".SZ");
			for (JsonNode quote : mMarket.get("quotes")) {
				if (quote.get(0).asText().equals(combinedId)) {
					Map<String, Object> stock = new LinkedHashMap<String, Object>();
					stock.put("stockID", stockId);
					stock.put("marketID", marketId);
					stock.put("stockName", quote.get(1).asText());
					stock.put("close", quote.get(2).asDouble());
					stock.put("lastDayClose", quote.get(3).asDouble());
					stocks.add(stock);
				}
			}
		}
		Map<String, Object> reply = reply("info", GSResultCode.SUCCESS, "ok");
		reply.put("stocks", stocks);
		return reply;
	}

	private Map<String, Object> stockChanges(String date) {
		if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return reply("getchange", GSResultCode.STOCK_DATE_FORMAT_ERROR, "bad date");
		}
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (JsonNode change : mMarket.get("changes")) {
			if (change.get(0).asText().compareTo(date) > 0) {
				Map<String, Object> unit = new LinkedHashMap<String, Object>();
				unit.put("stockID", change.get(1).asText());
				unit.put("name", change.get(2).asText());
				unit.put("pinyin", change.get(3).asText());
				unit.put("status", change.get(4).asInt());
				data.add(unit);
			}
		}
		Map<String, Object> reply = reply("getchange", GSResultCode.SUCCESS, "ok");
		reply.put("data", data);
		return reply;
	}
}
