/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers every call the app makes under /ylgj, with JSON replies
 * (scalars as strings, "state" "0" for success). Its state lives in memory, loaded at start from
 * seed.json beside this folder: shippers, their requirements and goods photos, carriers, bids and
 * orders, messages, comments, follows and account records. The SMS gateway is not rebuilt: a
 * verification code is kept here and written to the console.
 */
package raldano.freightcarrier.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves each request through handle: it strips /ylgj, answers a path listed in failing with a 500
 * after half a second, sends a stored file as an image, and otherwise runs uploadPic or route
 * while holding this object's lock, so handlers and the synchronized admin hooks never interleave.
 * A null result from route becomes a 404, an exception thrown there a 500, and any other result a
 * JSON body. Handlers read and change the JSON records in place, and new ids come from one counter
 * whose first value is 5001. Some calls must come in order: register needs the code issueCode
 * stored, resetPassword needs the token forgotPassword returned, and an order's orderState moves
 * from 1 to 2 by loadingGoods and from 2 to 3 by deliverGoods, which also checks the receipt code.
 */
public class StubServer {
	static final String ROOT = "/ylgj";
	private static final Map<String, String> PIC_FIELDS = new HashMap<String, String>();

	static {
		PIC_FIELDS.put("carLicense", "carLicenseImg");
		PIC_FIELDS.put("driverLicense", "driverLicenseImg");
		PIC_FIELDS.put("carFront", "carFrontImg");
		PIC_FIELDS.put("carSide", "carSideImg");
		PIC_FIELDS.put("identityCard", "idImg");
		PIC_FIELDS.put("identityCardBackside", "idImgBackside");
	}

	final List<JSONObject> carriers = new ArrayList<JSONObject>();
	final List<JSONObject> shippers = new ArrayList<JSONObject>();
	final List<JSONObject> requirements = new ArrayList<JSONObject>();
	final List<JSONObject> bids = new ArrayList<JSONObject>();
	final List<JSONObject> messages = new ArrayList<JSONObject>();
	final List<JSONObject> comments = new ArrayList<JSONObject>();
	final List<JSONObject> follows = new ArrayList<JSONObject>();
	final List<JSONObject> accounts = new ArrayList<JSONObject>();
	public final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	public final List<JSONObject> logouts = new ArrayList<JSONObject>();
	public final Map<String, JSONObject> locations = new HashMap<String, JSONObject>();
	/** Admin hook: calls answered late with a server error, as a backend in trouble answers them */
	public final Set<String> failing = ConcurrentHashMap.newKeySet();
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** issued verification codes: "register:tel" or "reset:tel" to the code */
	final Map<String, String> codes = new HashMap<String, String>();
	/** one-time tokens of a checked reset code, to their tel */
	final Map<String, String> tokens = new HashMap<String, String>();
	JSONObject version;
	private final Random random = new Random();
	private int nextId = 5000; // above every id of the seed
	private HttpServer server;
	private String base;

	public StubServer(File seedDir) throws IOException, JSONException {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(seedDir, "seed.json").toPath()), StandardCharsets.UTF_8));
		load(seed, "carriers", carriers);
		load(seed, "shippers", shippers);
		load(seed, "requirements", requirements);
		load(seed, "bids", bids);
		load(seed, "messages", messages);
		load(seed, "comments", comments);
		load(seed, "follows", follows);
		load(seed, "accounts", accounts);
		version = seed.getJSONObject("version");
		JSONObject seedFiles = seed.getJSONObject("files");
		for (Iterator<String> it = seedFiles.keys(); it.hasNext(); ) {
			String path = it.next();
			files.put(path, Files.readAllBytes(new File(seedDir, seedFiles.getString(path)).toPath()));
		}
	}

	private static void load(JSONObject seed, String key, List<JSONObject> into) throws JSONException {
		JSONArray array = seed.getJSONArray(key);
		for (int i = 0; i < array.length(); i++)
			into.add(array.getJSONObject(i));
	}

	/** Starts listening on 127.0.0.1 at that port (0: any free one) and returns the base address. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool()); // a slow client holds up no other
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
		return base;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String base = new StubServer(new File("stubs/server")).start(port);
		System.out.println("backend stand-in at " + base);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().trim();
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		try {
			if (!path.startsWith(ROOT)) {
				reply(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			path = path.substring(ROOT.length());
			if (failing.contains(path)) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				reply(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] file = files.get(path);
			if (file != null) {
				reply(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
				return;
			}
			JSONObject result;
			synchronized (this) {
				if (path.equals("/user/upload/cyz/upload_pic"))
					result = uploadPic(exchange.getRequestHeaders().getFirst("Content-Type"), body);
				else
					result = route(path, query, body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8)));
			}
			if (result == null) {
				reply(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			reply(exchange, 200, "application/json;charset=UTF-8", result.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", new byte[0]);
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
		}
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw == null)
			return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	JSONObject route(String path, Map<String, String> q, JSONObject b) throws JSONException {
		switch (path) {
			case "/user/vcode": return issueCode("register", b.optString("tel"), false);
			case "/user/forgot_password/vcode": return issueCode("reset", b.optString("tel"), true);
			case "/user/register": return register(b);
			case "/user/login": return login(b);
			case "/user/logout": logouts.add(b); return ok("退出成功");
			case "/user/cyz/forgot_password": return forgotPassword(b);
			case "/user/cyz/reset_password": return resetPassword(b);
			case "/user/modify_password": return modifyPassword(b);
			case "/user/getUnreadMsgCnt": return ok("").put("unReadMsgCnt", unread(b.optString("id")));
			case "/user/get_unpushed_message": return unpushedMessages(q.get("userId"));
			case "/user/message": return messages(q);
			case "/user/is_read_message": return readMessage(q.get("id"));
			case "/user/getVersion": return new JSONObject().put("name", version.getString("name")).put("versionCode", version.getString("versionCode")).put("url", base + version.getString("path"));
			case "/user/cyz/view_baseInfo": return viewBaseInfo(q.get("cyzId"));
			case "/user/cyz/modify_baseInfo": return modifyBaseInfo(b);
			case "/user/feed_back": feedbacks.add(b); return ok("提交成功");
			case "/user/follow": return follow(b);
			case "/user/follow_list": return followList(q.get("id"));
			case "/location/cyz/saveAddress": locations.put(b.optString("cyzId"), b); return ok("");
			case "/order/requirement/search": return search(q);
			case "/order/cyz/getRequirement": return cityRequirements(q.get("city"));
			case "/order/requirement/detail": return requirementDetail(q.get("id"), q.get("cyzId"));
			case "/order/cyz/do_bid": return doBid(b);
			case "/order/cyz/my_bid": return bidList(q.get("cyzId"), null, null);
			case "/order/cyz/available_bid": return bidList(q.get("cyzId"), "1", "0123");
			case "/order/cyz/all_bid": return bidList(q.get("cyzId"), "1", null);
			case "/order/cyz/cyz_view_bid_detail": return bidDetail(q.get("bidId"));
			case "/order/getOrderById": return orderById(q.get("bidId"));
			case "/order/cyz/loading_goods": return loadingGoods(b);
			case "/order/cyz/deliver_goods": return deliverGoods(b);
			case "/order/cyz/needDeliveryBid": return needDeliveryBid(q.get("cyzId"));
			case "/order/cyz/account": return account(q.get("cyzId"));
			case "/comment/cyz/comment": return comment(b);
			case "/comment/cyz/to_me": return comments(q.get("cyzId"), "toCyz");
			case "/comment/cyz/from_me": return comments(q.get("cyzId"), "toFbz");
			default: return null;
		}
	}

	static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("state", "0").put("message", message);
	}

	static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("state", "1").put("message", message);
	}

	private String newId() {
		return String.valueOf(++nextId);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (o.optString(key).equals(value))
				return o;
		}
		return null;
	}

	JSONObject carrierByTel(String tel) {
		return find(carriers, "tel", tel);
	}

	/** The code last issued to that tel for that purpose ("register" or "reset"), as the SMS would bring it. */
	public synchronized String issuedCode(String purpose, String tel) {
		return codes.get(purpose + ":" + tel);
	}

	/** Admin hook: a carrier made outside the app, e.g. by the platform's staff; returns its id. */
	public synchronized String addCarrier(String tel, String password, String userState) throws JSONException {
		String id = newId();
		carriers.add(new JSONObject().put("id", id).put("tel", tel).put("password", password).put("userState", userState).put("line", new JSONArray()));
		return id;
	}

	// ---- account ----

	private JSONObject issueCode(String purpose, String tel, boolean mustExist) throws JSONException {
		if (tel.length() != 11)
			return fail("手机号码格式错误");
		if (mustExist && carrierByTel(tel) == null)
			return fail("该手机号未注册");
		if (!mustExist && carrierByTel(tel) != null)
			return fail("该手机号已注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + ":" + tel, code);
		System.out.println("SMS to " + tel + ": 验证码 " + code);
		return ok("验证码已发送");
	}

	private JSONObject register(JSONObject b) throws JSONException {
		String tel = b.optString("tel");
		if (carrierByTel(tel) != null)
			return fail("该手机号已注册");
		String code = codes.get("register:" + tel);
		if (code == null || !code.equals(b.optString("vcode")))
			return fail("验证码错误");
		codes.remove("register:" + tel);
		JSONObject carrier = new JSONObject().put("id", newId()).put("tel", tel).put("password", b.optString("password"))
				.put("userState", "0").put("invatiCode", b.optString("invatiCode")).put("line", new JSONArray());
		carriers.add(carrier);
		return ok("注册成功");
	}

	private JSONObject login(JSONObject b) throws JSONException {
		JSONObject carrier = carrierByTel(b.optString("tel"));
		if (carrier == null || !carrier.optString("password").equals(b.optString("password")))
			return fail("手机号或密码错误");
		String id = carrier.getString("id");
		return ok("登录成功").put("id", id).put("userState", carrier.getString("userState")).put("unReadMsgCnt", unread(id));
	}

	private JSONObject forgotPassword(JSONObject b) throws JSONException {
		String tel = b.optString("tel");
		String code = codes.get("reset:" + tel);
		if (code == null || !code.equals(b.optString("vcode")))
			return fail("验证码错误");
		codes.remove("reset:" + tel);
		String token = Long.toHexString(random.nextLong());
		tokens.put(token, tel);
		return ok("验证成功").put("validateCode", token);
	}

	private JSONObject resetPassword(JSONObject b) throws JSONException {
		String tel = b.optString("tel");
		if (!tel.equals(tokens.get(b.optString("validateCode"))))
			return fail("验证已失效，请重新获取验证码");
		tokens.remove(b.optString("validateCode"));
		carrierByTel(tel).put("password", b.optString("password"));
		return ok("密码重置成功");
	}

	private JSONObject modifyPassword(JSONObject b) throws JSONException {
		JSONObject carrier = carrierByTel(b.optString("tel"));
		if (carrier == null || !carrier.optString("password").equals(b.optString("oldPassword")))
			return fail("原密码错误");
		carrier.put("password", b.optString("newPassword"));
		return ok("密码修改成功");
	}

	// ---- profile ----

	private JSONObject viewBaseInfo(String cyzId) throws JSONException {
		JSONObject carrier = find(carriers, "id", cyzId);
		if (carrier == null)
			return fail("用户不存在");
		JSONObject info = new JSONObject(carrier.toString());
		info.remove("password");
		info.remove("line");
		return ok("").put("cyzBaseInfo", info).put("line", carrier.getJSONArray("line"));
	}

	private JSONObject modifyBaseInfo(JSONObject b) throws JSONException {
		JSONObject carrier = find(carriers, "id", b.optString("cyzId"));
		if (carrier == null)
			return fail("用户不存在");
		for (String key : new String[]{"name", "license", "vlength", "vwidth", "vheight", "carLoad", "carType", "accountId", "accountName", "bankName"}) {
			if (b.has(key))
				carrier.put(key, b.getString(key));
		}
		if (b.has("startAddressLine") || b.has("arriveAddressLine")) {
			JSONArray lines = carrier.getJSONArray("line");
			JSONObject line = lines.length() > 0 ? lines.getJSONObject(0) : null;
			if (line == null || !b.optString("lineId").equals(line.optString("id"))) {
				line = new JSONObject().put("id", newId());
				carrier.put("line", new JSONArray().put(line));
			}
			line.put("startAddress", b.optString("startAddressLine")).put("arriveAddress", b.optString("arriveAddressLine"));
		}
		// verification (no lineId): the carrier waits for the platform's review
		if (!b.has("lineId") && carrier.getString("userState").equals("0"))
			carrier.put("userState", "1");
		return ok("修改成功");
	}

	private JSONObject uploadPic(String contentType, byte[] body) throws JSONException {
		Map<String, byte[]> parts = Multipart.parse(contentType, body);
		String cyzId = new String(parts.getOrDefault("cyzId", new byte[0]), StandardCharsets.UTF_8);
		String flag = new String(parts.getOrDefault("flag", new byte[0]), StandardCharsets.UTF_8);
		JSONObject carrier = find(carriers, "id", cyzId);
		byte[] pic = parts.get("pic");
		if (carrier == null || !PIC_FIELDS.containsKey(flag) || pic == null || pic.length == 0)
			return fail("上传失败");
		String path = "/upload/cyz/" + cyzId + "/" + flag + "_" + newId() + ".jpg";
		files.put(path, pic);
		carrier.put(PIC_FIELDS.get(flag), base64(path));
		return ok("上传成功");
	}

	static String base64(String path) {
		return Base64.getEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8));
	}

	// ---- messages ----

	private String unread(String userId) {
		int n = 0;
		for (JSONObject m : messages) {
			if (m.optString("userId").equals(userId) && m.optString("isRead").equals("0"))
				n++;
		}
		return String.valueOf(n);
	}

	private JSONObject unpushedMessages(String userId) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject m : messages) {
			if (m.optString("userId").equals(userId) && m.optString("pushed").equals("0")) {
				m.put("pushed", "1");
				list.put(new JSONObject().put("id", m.getString("id")).put("orderId", m.optString("orderId")).put("message", m.getString("message")));
			}
		}
		return ok("").put("messageList", list);
	}

	private JSONObject messages(Map<String, String> q) throws JSONException {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject m : messages) {
			if (m.optString("userId").equals(q.get("id")) && m.optString("flag").equals(q.get("flag")))
				mine.add(m);
		}
		mine.sort((x, y) -> y.optString("createDate").compareTo(x.optString("createDate")));
		int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
		int from = (Integer.parseInt(q.getOrDefault("pageNumber", "1")) - 1) * limit;
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(from + limit, mine.size()); i++) {
			JSONObject m = mine.get(i);
			list.put(new JSONObject().put("id", m.getString("id")).put("state", m.getString("isRead"))
					.put("createDate", m.getString("createDate")).put("message", m.getString("message")).put("orderId", m.optString("orderId")));
		}
		return ok("").put("total", String.valueOf(mine.size())).put("messageList", list);
	}

	private JSONObject readMessage(String id) throws JSONException {
		JSONObject m = find(messages, "id", id);
		if (m == null)
			return fail("消息不存在");
		m.put("isRead", "1");
		return ok("");
	}

	// ---- follows ----

	private boolean follows(String cyzId, String fbzId) {
		for (JSONObject f : follows) {
			if (f.optString("followId").equals(cyzId) && f.optString("followedId").equals(fbzId))
				return true;
		}
		return false;
	}

	private JSONObject follow(JSONObject b) throws JSONException {
		String cyzId = b.optString("followId"), fbzId = b.optString("followedId");
		if (find(carriers, "id", cyzId) == null || find(shippers, "id", fbzId) == null)
			return fail("关注失败");
		follows.removeIf(f -> f.optString("followId").equals(cyzId) && f.optString("followedId").equals(fbzId));
		if (b.optString("state").equals("1"))
			follows.add(new JSONObject().put("followId", cyzId).put("followedId", fbzId));
		return ok("操作成功");
	}

	private JSONObject followList(String cyzId) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject f : follows) {
			if (f.optString("followId").equals(cyzId))
				list.put(find(shippers, "id", f.getString("followedId")));
		}
		return ok("").put("follows", list);
	}

	// ---- requirements ----

	private static double left(JSONObject r) {
		return Double.parseDouble(r.optString("weight", "0")) - (r.optString("finishWeight").isEmpty() ? 0 : Double.parseDouble(r.optString("finishWeight")));
	}

	/** The requirement with its shipper's fields. */
	private JSONObject withShipper(JSONObject r) throws JSONException {
		JSONObject joined = new JSONObject(r.toString());
		JSONObject shipper = find(shippers, "id", r.getString("fbzId"));
		for (String key : new String[]{"type", "businessName", "qyContact", "fbzName", "tradeNum", "goodNum", "justsoNum", "commNum"})
			joined.put(key, shipper.optString(key));
		joined.put("name", shipper.optString("fbzName"));
		joined.put("fbzTel", shipper.optString("tel"));
		return joined;
	}

	private JSONObject search(Map<String, String> q) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject r : requirements) {
			if (left(r) > 0 && matches(r, "startAddress", q.get("startAddress")) && matches(r, "arriveAddress", q.get("arriveAddress"))
					&& matches(r, "carType", q.get("carType")) && matches(r, "carLength", q.get("carLength")))
				list.put(withShipper(r));
		}
		return ok("").put("requirements", list);
	}

	private static boolean matches(JSONObject r, String key, String wanted) {
		return wanted == null || wanted.isEmpty() || r.optString(key).equals(wanted);
	}

	private JSONObject cityRequirements(String city) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject r : requirements) {
			if (r.optString("startAddress").equals(city))
				list.put(withShipper(r));
		}
		return ok("").put("reqList", list);
	}

	private JSONObject requirementDetail(String id, String cyzId) throws JSONException {
		JSONObject r = find(requirements, "id", id);
		if (r == null)
			return fail("货源不存在");
		JSONObject carrier = find(carriers, "id", cyzId);
		return withShipper(r).put("state", "0").put("followState", follows(cyzId, r.getString("fbzId")) ? "1" : "0")
				.put("cyzCarLoad", carrier == null ? "" : carrier.optString("carLoad"));
	}

	// ---- bids and orders ----

	private JSONObject doBid(JSONObject b) throws JSONException {
		JSONObject carrier = find(carriers, "id", b.optString("cyzId"));
		JSONObject r = find(requirements, "id", b.optString("requirementId"));
		if (carrier == null || !carrier.getString("userState").equals("2"))
			return fail("请先完成认证");
		if (r == null || left(r) <= 0)
			return fail("该货源已被抢完");
		for (JSONObject bid : bids) {
			if (bid.getString("cyzId").equals(carrier.getString("id")) && bid.getString("requirementId").equals(r.getString("id"))
					&& bid.getString("bidState").equals("0"))
				return fail("您已接过该货源，请等待货主确认");
		}
		if (b.optString("bidWeight").isEmpty())
			return fail("请填写接单吨数");
		newBid(carrier, r.getString("id"), trim(Math.min(Double.parseDouble(b.getString("bidWeight")), left(r))), b.optString("payTotal"), "0", "0");
		return ok("接单成功");
	}

	/** A bid with the carrier's vehicle and the receipt code its shipper will hold. */
	private JSONObject newBid(JSONObject carrier, String requirementId, String bidWeight, String payTotal, String bidState, String orderState) throws JSONException {
		JSONObject bid = new JSONObject().put("bidId", newId()).put("requirementId", requirementId).put("cyzId", carrier.getString("id"))
				.put("bidWeight", bidWeight).put("payTotal", payTotal).put("price", payTotal)
				.put("bidState", bidState).put("orderState", orderState).put("isComment", "0").put("receiptCode", String.format("%06d", random.nextInt(1000000)))
				.put("createDate", now());
		for (String key : new String[]{"carType", "vlength", "vwidth", "vheight", "carLoad"})
			bid.put(key, carrier.optString(key));
		bids.add(bid);
		return bid;
	}

	/** Admin hook: a bid its shipper has confirmed, the order in that state; returns its id. */
	public synchronized String addOrder(String cyzId, String requirementId, String orderState) throws JSONException {
		return newBid(find(carriers, "id", cyzId), requirementId, "10", "1000", "1", orderState).getString("bidId");
	}

	/** Admin hook: a new release of the app, or the installed one again. */
	public synchronized void setVersion(String name, String versionCode) throws JSONException {
		version.put("name", name).put("versionCode", versionCode);
	}

	/** Admin hook: a message the platform sends a carrier, not yet pushed nor read. */
	public synchronized void addMessage(String userId, String orderId, String flag, String text) throws JSONException {
		messages.add(new JSONObject().put("id", newId()).put("userId", userId).put("orderId", orderId).put("flag", flag)
				.put("isRead", "0").put("pushed", "0").put("createDate", now()).put("message", text));
	}

	/** The receipt code the shipper holds for that order. */
	public synchronized String receiptCode(String bidId) {
		return find(bids, "bidId", bidId).optString("receiptCode");
	}

	private static String trim(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/** The bid with its requirement's and shipper's fields, as the lists show it. */
	private JSONObject bidRow(JSONObject bid) throws JSONException {
		JSONObject r = withShipper(find(requirements, "id", bid.getString("requirementId")));
		JSONObject row = new JSONObject(bid.toString());
		for (String key : new String[]{"startAddress", "startAddressDetail", "arriveAddress", "arriveAddressDetail", "goodsName", "deliverTime",
				"type", "fbzName", "businessName", "fbzId"})
			row.put(key, r.optString(key));
		row.remove("receiptCode");
		row.put("score", "").put("responseScore", "");
		return row;
	}

	private JSONObject bidList(String cyzId, String bidState, String orderStates) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject bid : bids) {
			if (bid.getString("cyzId").equals(cyzId) && (bidState == null || bid.getString("bidState").equals(bidState))
					&& (orderStates == null || orderStates.contains(bid.getString("orderState"))))
				list.put(bidRow(bid));
		}
		return ok("").put("bids", list);
	}

	private JSONObject detailOf(JSONObject bid) throws JSONException {
		JSONObject detail = new JSONObject(bid.toString());
		detail.remove("receiptCode");
		return detail.put("state", bid.getString("bidState"));
	}

	private JSONObject bidDetail(String bidId) throws JSONException {
		JSONObject bid = find(bids, "bidId", bidId);
		if (bid == null)
			return fail("订单不存在");
		JSONObject r = withShipper(find(requirements, "id", bid.getString("requirementId")));
		return ok("").put("requirementDetail", r).put("bidDetail", detailOf(bid)).put("tradeNum", r.optString("tradeNum"))
				.put("followState", follows(bid.getString("cyzId"), r.getString("fbzId")) ? "1" : "0");
	}

	private JSONObject orderById(String bidId) throws JSONException {
		JSONObject bid = find(bids, "bidId", bidId);
		return bid == null ? fail("订单不存在") : ok("").put("bidDetail", detailOf(bid));
	}

	private JSONObject ownOrder(JSONObject b) {
		JSONObject bid = find(bids, "bidId", b.optString("bidId"));
		return bid != null && bid.optString("cyzId").equals(b.optString("cyzId")) && bid.optString("bidState").equals("1") ? bid : null;
	}

	private JSONObject loadingGoods(JSONObject b) throws JSONException {
		JSONObject bid = ownOrder(b);
		if (bid == null || !bid.getString("orderState").equals("1"))
			return fail("订单当前不能装货");
		bid.put("orderState", "2");
		return ok("装货完成");
	}

	private JSONObject deliverGoods(JSONObject b) throws JSONException {
		JSONObject bid = ownOrder(b);
		if (bid == null || !bid.getString("orderState").equals("2"))
			return fail("订单当前不能交货");
		if (!bid.getString("receiptCode").equals(b.optString("receiptCode")))
			return fail("回执码错误");
		bid.put("orderState", "3");
		return ok("交货成功");
	}

	private JSONObject needDeliveryBid(String cyzId) throws JSONException {
		for (JSONObject bid : bids) {
			if (bid.getString("cyzId").equals(cyzId) && bid.getString("bidState").equals("1") && bid.getString("orderState").equals("2"))
				return ok("").put("flag", "1").put("cyzBid", bidRow(bid));
		}
		return ok("").put("flag", "0");
	}

	private JSONObject account(String cyzId) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject a : accounts) {
			if (a.optString("cyzId").equals(cyzId))
				list.put(a);
		}
		return ok("").put("payAccout", list);
	}

	// ---- comments ----

	private JSONObject comment(JSONObject b) throws JSONException {
		JSONObject bid = find(bids, "bidId", b.optString("orderId"));
		if (bid == null || !bid.getString("cyzId").equals(b.optString("cyzId")))
			return fail("订单不存在");
		if (bid.getString("isComment").equals("1"))
			return fail("该订单已评价");
		comments.add(new JSONObject().put("id", newId()).put("direction", "toFbz").put("orderId", bid.getString("bidId"))
				.put("cyzId", bid.getString("cyzId")).put("fbzId", b.optString("fbzId")).put("score", b.optString("score", "0"))
				.put("trueness", b.optString("trueness")).put("pay", b.optString("pay")).put("response", b.optString("response"))
				.put("content", b.optString("content")).put("commentDate", now()));
		bid.put("isComment", "1");
		JSONObject shipper = find(shippers, "id", b.optString("fbzId"));
		if (shipper != null) {
			String counter = new String[]{"goodNum", "justsoNum", "commNum"}[Math.min(2, Integer.parseInt(b.optString("score", "0")))];
			shipper.put(counter, String.valueOf(Integer.parseInt(shipper.optString(counter, "0")) + 1));
		}
		return ok("评价成功");
	}

	private JSONObject comments(String cyzId, String direction) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : comments) {
			if (!c.optString("cyzId").equals(cyzId) || !c.optString("direction").equals(direction))
				continue;
			JSONObject bid = find(bids, "bidId", c.getString("orderId"));
			JSONObject row = bidRow(bid);
			row.put("orderId", bid.getString("bidId")).put("orderWeight", bid.optString("bidWeight")).put("orderPrice", bid.optString("payTotal"))
					.put("fbzTel", find(shippers, "id", c.getString("fbzId")).optString("tel"))
					.put("commentScore", c.optString("score")).put("commentTrueness", c.optString("trueness")).put("commentPay", c.optString("pay"))
					.put("commentResponse", c.optString("response")).put("commentService", c.optString("service"))
					.put("commentContent", c.optString("content")).put("commentDate", c.optString("commentDate"));
			list.put(row);
		}
		return ok("").put("comments", list);
	}
}
