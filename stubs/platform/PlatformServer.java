/*
 * Stand-in for the platform's servers (sign-in, store, pay, gift centre, float menu, push token): a plain HTTP
 * server on 127.0.0.1 in the same process. It answers by the last part of the path and, on login.do, by the
 * method parameter; accounts, sessions, passports and tokens are kept in memory and computed from the requests.
 * Under /img/ it serves the float menu's pictures, plain placeholders, from stubs/platform/img.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.lanrevan.pay.LanreVan;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.welrizo.google.util.IabHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.PayActivity;

public class PlatformServer {

	/**
	 * One payment attempt; credited turns true in credit, and every feedback page refuses an order
	 * already credited, so L-points are added at most once per order.
	 */
	public static class Order {
		public String id, passport, channel, amount, sku;
		public int lpoint;
		public boolean credited;
	}

	/**
	 * Only mobile_auth sets ck and t, so pages that check ck refuse a passport whose account has
	 * never passed mobile_auth; lpoint is the balance and used is what pay.do has spent.
	 */
	public static class Account {
		public String username, password, email, type, id, ps, passport, t, ck;
		public boolean upgraded;
		public int logins, lpoint, used;
		public final Map<String, String> giftCodes = new HashMap<>();
		public final Set<String> tasks = new HashSet<>();
		public final List<String> pushTokens = new ArrayList<>();
	}

	private static final String IMAGES = "stubs/platform/img";

	/**
	 * The single server for the process, created on the first start call and returned by every
	 * later one.
	 */
	private static PlatformServer instance;

	public final JSONObject data;
	private final HttpServer server;
	/**
	 * Keyed by username, by "fb:" plus the Facebook token, or by "play:" plus the guest id, so an
	 * upgraded guest is reachable under two keys.
	 */
	private final Map<String, Account> accounts = new HashMap<>();
	/**
	 * Keyed by the random sessionID that session hands out.
	 */
	private final Map<String, Account> sessions = new HashMap<>();
	private final Map<String, Account> passports = new HashMap<>();
	public final Map<String, Order> orders = new HashMap<>();
	/**
	 * One counter shared by every newId prefix, so passports and orders never share an id even
	 * though both use "LP": the first account gets LP1000 and the next order LP1001.
	 */
	private int next = 1000;
	private int requests;

	/** Starts the server once for this process and points platform.https.Handler at it. */
	public static synchronized PlatformServer start() throws IOException, JSONException {
		// The method is synchronized, so concurrent first calls still create only one server and
		// bind only one port.
		if (instance == null) {
			instance = new PlatformServer();
		}
		return instance;
	}

	private PlatformServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(
				System.getProperty("platform.data", "stubs/platform/platform-data.json"))), StandardCharsets.UTF_8));
		// Port 0 lets the system pick a free port on the loopback address; a backlog of 0 means
		// the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::exchange);
		server.start();
		// Clients in this process learn the chosen port from this property.
		System.setProperty("platform.server.port", String.valueOf(server.getAddress().getPort()));
	}

	/** How many requests have been answered. */
	public synchronized int requests() {
		return requests;
	}

	public synchronized Account account(String username) {
		return accounts.get(username);
	}

	public synchronized Account accountByPassport(String passport) {
		return passports.get(passport);
	}

	/**
	 * Query parameters are parsed first and body parameters second, so a body value replaces a
	 * query value of the same name.
	 */
	private void exchange(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		parse(body.toString("UTF-8"), params);
		String path = exchange.getRequestURI().getPath();
		Path image = Paths.get(IMAGES, path.substring(path.lastIndexOf('/') + 1));
		String answer;
		synchronized (this) {
			requests++;
			try {
				// The page is only the last path segment, so /x/login.do and /login.do get the
				// same answer. The answer is computed and counted even for image requests.
				answer = answer(path.substring(path.lastIndexOf('/') + 1), params).toString();
			} catch (JSONException | RuntimeException e) {
				// A JSONException or runtime exception, such as a non-numeric number or a missing
				// parameter, becomes code 9999 with the exception text, still sent with HTTP
				// status 200.
				answer = "{\"code\":\"9999\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
			}
		}
		// The file is served only when the path starts with /img/ and the file exists; otherwise
		// the JSON answer is sent, for example "unknown page x.png".
		boolean isImage = path.startsWith("/img/") && Files.isRegularFile(image);
		byte[] bytes = isImage ? Files.readAllBytes(image) : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", isImage ? "image/png" : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Splits on '&'. A pair with no '=' or with an empty name is dropped, "a=" gives an empty
	 * value, and a later duplicate name replaces the earlier one.
	 */
	private static void parse(String text, Map<String, String> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static JSONObject reply(String code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/**
	 * Callers hold this object's lock, since exchange and answerFor both synchronize on it.
	 */
	private String newId(String prefix) {
		return prefix + (next++);
	}

	/**
	 * Each call makes a fresh sessionID, and earlier ones stay in the map and keep working.
	 */
	private JSONObject session(String code, Account account) throws JSONException {
		String sessionID = UUID.randomUUID().toString();
		sessions.put(sessionID, account);
		return reply(code, "ok").put("sessionID", sessionID).put("type", account.type);
	}

	/**
	 * Only the passport map is filled here; each caller stores the account under its own key in
	 * accounts.
	 */
	private Account newAccount(String type) {
		Account account = new Account();
		account.type = type;
		account.passport = newId("LP");
		passports.put(account.passport, account);
		return account;
	}

	/** Answers a request as the HTTP exchange does; for a caller in this process. */
	public synchronized JSONObject answerFor(String page, Map<String, String> params) throws JSONException {
		return answer(page, params);
	}

	private JSONObject answer(String page, Map<String, String> p) throws JSONException {
		switch (page) {
		case "login.do":
			return login(p.getOrDefault("method", ""), p);
		case "portOpenWebAccess.do": {
			// fbuserLoginGameForMobile: the Facebook user's token opens a login url
			if (p.get("access_token") == null || p.get("access_token").isEmpty()) {
				return reply("002", "Facebook token missing");
			}
			// The returned url carries the token on to fbLogin.do, which maps it to an account.
			return reply("003", "ok").put("url", "https://login.gameportal.example/partner/fbLogin.do?token=" + p.get("access_token"));
		}
		case "fbLogin.do": {
			String token = p.get("token");
			// The same token always finds the same account, with a new session on every call.
			Account account = accounts.get("fb:" + token);
			if (account == null) {
				account = newAccount("facebook");
				account.id = token;
				accounts.put("fb:" + token, account);
			}
			return session("1400", account);
		}
		case "mobile_store_cashFlow_items.jsp": {
			JSONArray items = new JSONArray();
			JSONArray all = channelData("cashFlowItems", p.get("cashFlow"));
			for (int i = 0; i < all.length(); i++) {
				String type = p.getOrDefault("paymentType", "");
				// An empty or missing paymentType keeps every item of the channel.
				if (type.isEmpty() || type.equals(all.getJSONObject(i).optString("PaymentType"))) {
					items.put(all.getJSONObject(i));
				}
			}
			if (items.length() == 0) {
				return reply("002", "No items for " + p.get("cashFlow"));
			}
			return reply("003", "ok").put("cashFlowItemArray", items).put("payTypeArray", channelData("payTypes", p.get("cashFlow")));
		}
		case "initLanreVanTH.do": {
			Account account = passports.get(p.get("passport"));
			if (account == null || account.ck == null) {
				return reply("1004", "Please log in again");
			}
			return reply("004", "ok").put("amount", p.get("amount")).put("siteCode", p.get("siteCode")).put("passport", account.passport)
					.put("t", account.t).put("ck", account.ck).put("roleID", p.get("roleID")).put("serverCode", p.get("serverCode"));
		}
		case "getSDKLanreVanOrderID.do": {
			Account account = passports.get(p.get("passport"));
			if (account == null || account.ck == null || !account.ck.equals(p.get("ck"))) {
				return reply("1004", "Please log in again");
			}
			// The order is stored before its item is looked up and removed again if no item has
			// its amount. When several items match, the last one sets lpoint.
			Order order = newOrder(account.passport, p.get("channel"), p.get("amount"));
			JSONArray items = channelData("cashFlowItems", order.channel);
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).optString("amount").equals(order.amount)) {
					order.lpoint = items.getJSONObject(i).optInt("lpoint");
				}
			}
			if (order.lpoint == 0) {
				orders.remove(order.id);
				return reply("1002", "No item of " + order.amount + " for " + order.channel);
			}
			return reply("1000", order.id);
		}
		case "SDKCallBack.do": {
			// the pay SDK stand-in reports the transactions it was paid for
			Order order = orders.get(p.get("lpOrderID"));
			if (order == null || order.credited || !LanreVan.PAID.contains(order.id)) {
				return reply("1001", "The payment is not confirmed");
			}
			return credit(order, "1000", order.lpoint + " L-points have been added");
		}
		case "mobile_store_cashFlow.jsp":
			return reply("003", "ok").put("type", "T").put("cashFlow", data.getJSONArray("cashFlow"));
		case "mobile_store_content.jsp":
			return reply("003", "ok").put("cont", data.getString("payContent"));
		case "index.jsp":
			// googleplay_change: no wallet app is offered, Google Play is used
			return reply("0", "ok");
		case "mobile_store_getgameInfo_public.jsp": {
			// The null default makes an unknown server code fall through to code "0".
			String server = data.getJSONObject("servers").optString(p.get("serverCode"), null);
			if (server == null) {
				return reply("0", "Unknown server " + p.get("serverCode"));
			}
			return reply("1", "ok").put("gameName", data.getString("gameName")).put("serverName", server);
		}
		case "mobile_store_getPayItemByGame.jsp":
		case "getProductID.do": {
			JSONObject item = data.getJSONObject("gameItems").optJSONObject(p.getOrDefault("itemCode", ""));
			if (item == null) {
				return reply("1001", "Unknown item " + p.get("itemCode"));
			}
			// Both pages return the same item fields and differ only in their code. A key missing
			// from the item throws JSONException and gives code 9999.
			JSONObject answer = page.equals("getProductID.do") ? reply("1000", "ok") : reply("003", "ok");
			for (String key : new String[] { "title", "itemCont", "lpoint", "itemCode", "amount", "currency" }) {
				answer.put(key, item.get(key));
			}
			return answer;
		}
		case "mobileGameParam.do":
			return reply("003", "ok");
		case "saveParams.do":
			return reply("3", "ok");
		case "pay.do": {
			// chargeToGame: the game item is paid with the account's L-points
			Account account = sessions.get(p.get("SessionID_LP"));
			// The cost is parsed before the session is checked. With lpoint 50 and LPoint 30, 20
			// is left, used becomes 30, and the totalpoint that js_getUser reports stays 50.
			int cost = Integer.parseInt(p.getOrDefault("LPoint", "0"));
			if (account == null) {
				return reply("1405", "The session has expired");
			}
			if (account.lpoint < cost) {
				return reply("3001", "Not enough L-points");
			}
			account.lpoint -= cost;
			account.used += cost;
			return reply("3000", "The item has been bought").put("passport", account.passport).put("orderID", newId("GM"))
					.put("LPoint", String.valueOf(cost));
		}
		case "initPayToGameGooglePay.do": {
			Order order = newOrder(p.get("passport"), "Google", p.get("money"));
			if (order == null) {
				return reply("1004", "Please log in again");
			}
			order.sku = p.get("itemCode");
			// Only paytolpoint looks up lpoint by item code; for any other payType lpoint stays 0,
			// and crediting adds nothing.
			if ("paytolpoint".equals(p.get("payType"))) {
				JSONArray items = channelData("cashFlowItems", "Google");
				for (int i = 0; i < items.length(); i++) {
					if (items.getJSONObject(i).optString("itemCode").equals(order.sku)) {
						order.lpoint = items.getJSONObject(i).optInt("lpoint");
					}
				}
			}
			return reply("9", "ok").put("welrizoOrderId", order.id);
		}
		case "googlePayFeedBack.do": {
			JSONObject purchase = new JSONObject(p.get("purchaseData"));
			Order order = orders.get(purchase.optString("developerPayload"));
			try {
				// The signature is recomputed over the raw purchaseData string, so any changed
				// byte fails. The developerPayload must name an order, and productId must equal
				// the sku recorded at init.
				if (!IabHelper.sign(p.get("purchaseData")).equals(p.get("dataSignature")) || order == null || order.credited
						|| !purchase.optString("productId").equals(order.sku)) {
					return reply("0", "The purchase could not be verified");
				}
			} catch (Exception e) {
				return reply("0", e.toString());
			}
			return credit(order, "1", "The purchase is complete").put("passport", order.passport)
					.put("welrizoOrderId", order.id).put("lpoint", String.valueOf(order.lpoint));
		}
		case "payListConvert.do": {
			// mycardConvertMobile and payConvertMolTH: the account's tokens for the payment pages
			Account account = p.containsKey("passport") ? passports.get(p.get("passport")) : sessions.get(p.get("SessionID_LP"));
			if (account == null || account.ck == null) {
				return reply("1004", "Please log in again");
			}
			return reply("004", "ok").put("lpoint", p.get("lpoint")).put("amount", p.get("amount")).put("siteCode", p.get("siteCode"))
					.put("passport", account.passport).put("t", account.t).put("ck", account.ck);
		}
		case "getAuthCode_lp.jsp": {
			Order order = newOrder(p.get("passport"), "Mycard", null);
			// The order id is returned as the authCode that paysuccess_lp.jsp looks up, and lpoint
			// comes from the request, not from the catalogue.
			if (order == null || !account(order).ck.equals(p.get("ck"))) {
				return reply("1004", "Please log in again");
			}
			order.lpoint = Integer.parseInt(p.getOrDefault("lpoint", "0"));
			return reply("011", "ok").put("authCode", order.id).put("sandBoxMode", "true");
		}
		case "paysuccess_lp.jsp": {
			Order order = orders.get(p.get("authCode"));
			if (order == null || order.credited || !PayActivity.ANSWERED.contains(order.id)) {
				return reply("013", "The MyCard payment is not confirmed");
			}
			return credit(order, "012", order.lpoint + " L-points have been added");
		}
		case "isPaySuccessBefore.jsp":
			return reply("3", "ok");
		case "init_paypal.jsp": {
			Order order = newOrder(p.get("passport"), "Paypal_mobile", p.get("money"));
			if (order == null) {
				return reply("1004", "Please log in again");
			}
			JSONArray items = channelData("cashFlowItems", "Paypal_mobile");
			// An amount that matches no item leaves lpoint 0, and the product is named "0
			// L-points".
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).optString("amount").equals(order.amount)) {
					order.lpoint = items.getJSONObject(i).optInt("lpoint");
				}
			}
			return reply("6", "ok").put("clientID", "welrizo-paypal").put("productName", order.lpoint + " L-points")
					.put("amount", order.amount).put("currency", "USD").put("lpOrderID", order.id);
		}
		case "mobile_feeback_paypal.jsp": {
			Order order = orders.get(p.get("lpOrderId"));
			if (order == null || order.credited || !PaymentActivity.APPROVED.contains(p.get("paymentID"))) {
				return reply("8", "The PayPal payment is not confirmed");
			}
			return credit(order, "9", order.lpoint + " L-points have been added");
		}
		case "userInstallGame.do": {
			// the push token of the account's device
			Account account = passports.get(p.get("passport"));
			if (account == null) {
				return reply("0", "Unknown passport");
			}
			// Tokens are appended, so a repeated token is stored again.
			account.pushTokens.add(p.get("authorization"));
			return reply("1", "ok");
		}
		case "getButtons.do":
			return reply("001", "ok").put("buttons", data.getJSONArray("buttons"));
		case "getDesc.do": {
			Account account = sessions.get(p.get("sessionID_LP"));
			if (account == null) {
				return reply("1405", "Please log in again");
			}
			// The gift centre is copied by reparsing its text, so setting isGet and status never
			// changes the data file's object.
			JSONObject gifts = new JSONObject(data.getJSONObject("giftCenter").toString());
			JSONArray info = gifts.getJSONArray("info");
			for (int i = 0; i < info.length(); i++) {
				JSONObject gift = info.getJSONObject(i);
				gift.put("isGet", account.giftCodes.containsKey(gift.getString("giftType")) ? 1 : 0);
				// The first three letters of the gift type are matched against the tasks that the
				// eva, sha and inv callbacks record.
				gift.put("status", account.tasks.contains(gift.getString("giftType").substring(0, 3)) ? "1" : "0");
			}
			return gifts.put("code", "1000");
		}
		case "getGiftNumber.do": {
			Account account = sessions.get(p.get("sessionID_LP"));
			String type = p.getOrDefault("giftType", "");
			if (account == null) {
				return reply("1405", "Please log in again");
			}
			if (account.giftCodes.containsKey(type)) {
				return reply("1001", "You have already claimed this gift");
			}
			// Only types beginning sha, inv or eva need their task; any other type can be claimed
			// at once. A second claim gets 1001, not the code again.
			if (type.matches("(sha|inv|eva).*") && !account.tasks.contains(type.substring(0, 3))) {
				return reply("1002", "Finish the task of this gift first");
			}
			// The code is fixed for a type and passport, for example type "daily" with passport
			// LP1000 gives "DAILY-LP1000-" followed by the upper-cased hex of the hash.
			String code = (type + "-" + account.passport + "-" + Integer.toHexString((type + account.passport).hashCode())).toUpperCase();
			account.giftCodes.put(type, code);
			return reply("1000", code);
		}
		case "evaluationCall.do":
		case "shareSuccessCallback.do":
		case "inviteSuccessCallback.do": {
			Account account = sessions.get(p.get("sessionID_LP"));
			if (account == null) {
				return reply("1405", "Please log in again");
			}
			if (page.startsWith("invite") && p.getOrDefault("fromID", "").isEmpty()) {
				return reply("1002", "Unknown inviter");
			}
			// The first three letters of the page, "eva", "sha" or "inv", name the task that
			// getGiftNumber.do and getDesc.do check.
			account.tasks.add(page.substring(0, 3));
			// The invite message counts the comma-separated sendID values, so "a,b,c" gives "3
			// friends invited".
			return reply("1000", page.startsWith("invite") ? p.getOrDefault("sendID", "").split(",").length + " friends invited"
					: page.startsWith("share") ? "Thanks for sharing" : "ok");
		}
		case "gotoWebLanreVanTH.do":
			return reply("1000", "ok").put("url", "https://pay.lanrevan.example/web/" + p.get("channel") + "?amount=" + p.get("amount")
					+ "&passport=" + p.get("passport"));
		default:
			return reply("404", "unknown page " + page);
		}
	}

	private Account account(Order order) {
		return passports.get(order.passport);
	}

	/**
	 * Returns null for an unknown passport, which callers answer with 1004.
	 */
	private Order newOrder(String passport, String channel, String amount) {
		if (passports.get(passport) == null) {
			return null;
		}
		Order order = new Order();
		order.id = newId("LP");
		order.passport = passport;
		order.channel = channel;
		order.amount = amount;
		orders.put(order.id, order);
		return order;
	}

	/** Credits a paid order's L-points to its account, once. */
	private JSONObject credit(Order order, String code, String msg) throws JSONException {
		order.credited = true;
		account(order).lpoint += order.lpoint;
		return reply(code, msg);
	}

	/** The data file's list for a channel, else for its family (the part before its first '_', or its first word). */
	private JSONArray channelData(String key, String channel) throws JSONException {
		JSONObject byChannel = data.getJSONObject(key);
		String name = channel == null ? "" : channel;
		for (String family : new String[] { name, name.split("_")[0], name.replaceAll("^([A-Z][a-z]+).*", "$1") }) {
			if (byChannel.has(family)) {
				return byChannel.getJSONArray(family);
			}
		}
		return new JSONArray();
	}

	private JSONObject login(String method, Map<String, String> p) throws JSONException {
		Account account;
		switch (method) {
		case "js_register":
			// Usernames share the accounts map with the "fb:" and "play:" keys.
			if (accounts.containsKey(p.get("username"))) {
				return reply("1101", "The account already exists");
			}
			account = newAccount("welrizo");
			account.username = p.get("username");
			account.password = p.get("password");
			account.email = p.get("email");
			accounts.put(account.username, account);
			return session("1100", account);
		case "js_login":
			account = accounts.get(p.get("username"));
			if (account == null) {
				return reply("1002", "The account does not exist");
			}
			if (!account.password.equals(p.get("password"))) {
				return reply("1003", "Wrong password");
			}
			return session("1000", account);
		case "mobile_fast_login":
			account = accounts.get("play:" + p.get("id"));
			// isFirst "yes" always makes a new guest. A returning guest must send the ps it was
			// given, and the reply's t is the passport.
			if ("yes".equals(p.get("isFirst")) || account == null) {
				account = newAccount("play");
				account.id = newId("guest");
				account.ps = UUID.randomUUID().toString();
				accounts.put("play:" + account.id, account);
			} else if (!account.ps.equals(p.get("ps"))) {
				return reply("1403", "The trial account could not be verified");
			}
			return session("1400", account).put("id", account.id).put("siteCode", p.get("siteCode"))
					.put("t", account.passport).put("ps", account.ps);
		case "mobile_auth":
			account = sessions.get(p.get("SessionID_LP"));
			if (account == null) {
				return reply("1405", "The session has expired");
			}
			// Each auth renews t and ck, so an older ck or t stops working for passport login and
			// for the pay pages.
			account.logins++;
			account.t = String.valueOf(System.currentTimeMillis());
			account.ck = UUID.randomUUID().toString().replace("-", "");
			JSONObject auth = reply("1406", "ok").put("passport", account.passport).put("pnCode", account.passport)
					.put("time", account.t).put("t", account.t).put("ck", account.ck).put("sitecode", p.get("sitecode"));
			if (!data.optString("notice").isEmpty()) {
				auth.put("code_note", "1").put("code_note_content", data.optString("notice"));
			}
			// With the default of 3, a guest or Facebook account that has not been upgraded gets
			// code_bang from its third auth onwards.
			if (!"welrizo".equals(account.type) && !account.upgraded && account.logins >= data.optInt("bindAfterLogins", 3)) {
				auth.put("code_bang", "1");
			}
			return auth;
		case "mobile_passport_login":
			account = passports.get(p.get("passport"));
			// Needs both the ck and the t from the account's latest mobile_auth.
			if (account == null || account.ck == null || !account.ck.equals(p.get("ck")) || !account.t.equals(p.get("t"))) {
				return reply("1004", "Please log in again");
			}
			return session("1000", account);
		case "js_getUser":
			account = sessions.get(p.get("SessionID_LP"));
			if (account == null) {
				return reply("1405", "The session has expired");
			}
			// Guests have no username, so the passport is shown in its place; totalpoint is the
			// balance plus what has been spent.
			return reply("1000", "ok").put("user", new JSONObject().put("isupgrade", account.upgraded ? 1 : 0)
					.put("passport", account.passport).put("username", account.username == null ? account.passport : account.username)
					.put("totalpoint", account.lpoint + account.used).put("usepoint", account.used)).put("id", account.id).put("siteCode", "welrizo")
					.put("t", account.passport).put("ps", account.ps);
		case "upgradeUserAccount":
			account = sessions.get(p.get("SessionID_LP"));
			if (account == null) {
				return reply("1405", "The session has expired");
			}
			if (account.upgraded) {
				return reply("1109", "The account is already bound");
			}
			if (accounts.containsKey(p.get("username"))) {
				return reply("1101", "The account already exists");
			}
			// The account keeps its old key in accounts and gains the username as a second key.
			account.upgraded = true;
			account.username = p.get("username");
			account.password = p.get("password");
			account.email = p.get("email");
			accounts.put(account.username, account);
			return reply("1108", "The account is bound");
		case "getPasswd_step1":
			account = accounts.get(p.get("username"));
			// The email is compared without regard to case, and nothing on the account changes.
			if (account == null || !p.get("email").equalsIgnoreCase(account.email)) {
				return reply("1021", "The account and email do not match");
			}
			return reply("1020", "The password has been sent to " + account.email);
		case "js_changePassword":
			account = accounts.get(p.get("username"));
			// The old password must match before newpassword replaces it.
			if (account == null || !account.password.equals(p.get("password"))) {
				return reply("1007", "Wrong account or password");
			}
			account.password = p.get("newpassword");
			return reply("1006", "The password has been changed");
		default:
			return reply("404", "unknown method " + method);
		}
	}
}
