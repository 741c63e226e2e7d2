/*
 * Stands in for the app's backend server, which cannot be had here: a small HTTP server on this
 * machine's loopback, on a free port, seeded from stubs/data/seed.json and keeping its state in
 * memory. It answers the endpoints the app calls (GET or form POST; a repeated parameter takes
 * its last value) and serves the placeholder images and product pages under stubs/data.
 */
package com.jaldavio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	private static final int PAGE_SIZE = 5;
	/** Names of the insurance type codes 01 to 06. */
	private static final String[] TYPE_NAMES = { "重疾险", "意外险", "医疗险", "寿险", "养老险", "少儿险" };

	private final File dataDir;
	private final HttpServer server;
	private final String base;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final List<JSONObject> questions = new ArrayList<>();
	private final List<JSONObject> answers = new ArrayList<>();
	private final List<JSONObject> chats = new ArrayList<>();
	private final List<JSONObject> policies = new ArrayList<>();
	private final List<JSONObject> products = new ArrayList<>();
	private JSONArray icons, pictures;
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();

	/** Starts a server seeded from stubs/data under the working directory. */
	public static StubServer start() throws IOException, JSONException {
		return new StubServer(new File("stubs/data"));
	}

	private StubServer(File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		base = "http://" + loopback.getHostName() + ":" + server.getAddress().getPort();
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8));
		for (JSONObject user : list(seed.getJSONArray("users"))) {
			users.put(user.getString("user_id"), user);
		}
		for (JSONObject question : list(seed.getJSONArray("questions"))) {
			storeQuestion(question);
		}
		answers.addAll(list(seed.getJSONArray("answers")));
		chats.addAll(list(seed.getJSONArray("chats")));
		policies.addAll(list(seed.getJSONArray("policies")));
		products.addAll(list(seed.getJSONArray("products")));
		icons = seed.getJSONArray("icons");
		pictures = seed.getJSONArray("pictures");
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to point the app at, e.g. as the system property "jaldavio.server". */
	public String base() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		// The raw request target: getPath() reads a target such as "//img/a.png" as a host name.
		String path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/");
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("/img/") || path.startsWith("/pages/")) {
				body = Files.readAllBytes(new File(dataDir, path).toPath());
				type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
			} else {
				body = reply(path.substring(1), params(exchange), exchange).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (IOException | JSONException | IllegalArgumentException e) {
			status = e instanceof IOException ? 404 : 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query and form parameters; a repeated one keeps its last value. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		try (InputStream in = exchange.getRequestBody()) {
			query = (query == null ? "" : query) + "&" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private JSONObject reply(String name, Map<String, String> p, HttpExchange exchange) throws JSONException {
		String userId = p.get("user_id");
		if (userId != null && p.containsKey("token") && !p.get("token").equals(tokens.get(userId))) {
			return error("1002");
		}
		switch (name) {
		case "login":
			return login(p.get("mobile"), p.get("password"), exchange);
		case "getQuestion_edit":
			return addQuestion(p);
		case "getQuestionList":
			String text = p.get("question");
			return page(p, q -> text == null || q.optString("question_context").contains(text));
		case "getQuestion_one":
			return page(p, q -> answersOf(q.optString("id")).isEmpty());
		case "getQuestion_aleady":
			return page(p, q -> answersOf(q.optString("id")).stream().anyMatch(a -> a.optString("answer_user_id").equals(userId)));
		case "getMyQuestionList":
			return page(p, q -> q.optString("user_id").equals(userId));
		case "getQuestion_info":
			return questionInfo(p.get("question_id"));
		case "getQuestion_myanswer":
			return addAnswer(users.get(userId), p.get("question_id"), p.get("answer_context"));
		case "change_sex":
			return changeSex(users.get(userId), p.get("sex"));
		case "getPolicyInfo":
			return policy(p.get("customer_id"), userId);
		case "getMallIcon":
			return new JSONObject().put("data", icons);
		case "getMallShowIcon":
			return new JSONObject().put("data", pictures);
		case "getInsuranceShopList":
			return productList(p);
		case "getProductDetail":
			JSONObject product = product(p.get("product_id"));
			return product == null ? error("1005") : new JSONObject().put("errcode", "0").put("data", product);
		case "getChatList":
			return chatList(p.get("question_id"), p.get("ask_user_id"), p.get("answer_user_id"));
		case "sendChat":
			return addChat(p, sessionUser(exchange));
		default:
			throw new IllegalArgumentException("no endpoint " + name);
		}
	}

	private static JSONObject error(String errcode) throws JSONException {
		return new JSONObject().put("status", "false").put("errcode", errcode).put("data", "");
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "true").put("errcode", "0");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private String avatar(JSONObject user) throws JSONException {
		return base + user.getString("avatar");
	}

	private JSONObject login(String mobile, String password, HttpExchange exchange) throws JSONException {
		for (JSONObject user : users.values()) {
			if (user.getString("mobile").equals(mobile) && user.getString("password").equals(password)) {
				String userId = user.getString("user_id");
				String token = UUID.randomUUID().toString();
				String session = UUID.randomUUID().toString();
				tokens.put(userId, token);
				sessions.put(session, userId);
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
				return ok().put("data", new JSONObject().put("user_id", userId).put("token", token)
						.put("user_type", user.getString("user_type")).put("cert", user.getString("cert"))
						.put("mobile", mobile).put("avatar", avatar(user)));
			}
		}
		return error("1001");
	}

	private JSONObject sessionUser(HttpExchange exchange) {
		String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
		for (String cookie : cookies.split(";\\s*")) {
			if (cookie.startsWith("JSESSIONID=")) {
				return users.get(sessions.get(cookie.substring("JSESSIONID=".length())));
			}
		}
		return null;
	}

	/** Completes a question with its asker's details and type names, and stores it. */
	private void storeQuestion(JSONObject question) throws JSONException {
		JSONObject user = users.get(question.getString("user_id"));
		StringBuilder names = new StringBuilder();
		for (String code : question.optString("insuranceType").trim().split("\\s+")) {
			if (code.matches("0[1-6]")) {
				names.append(names.length() > 0 ? "," : "").append(TYPE_NAMES[Integer.parseInt(code) - 1]);
			}
		}
		questions.add(question.put("id", String.valueOf(questions.size() + 1)).put("mobile", user.getString("mobile"))
				.put("mobile_area", user.getString("mobile_area")).put("avatar", avatar(user))
				.put("Insurance_Type", names.toString()));
	}

	private JSONObject addQuestion(Map<String, String> p) throws JSONException {
		if (!users.containsKey(p.get("user_id")) || !p.containsKey("insuranceObject")) {
			return error("1003");
		}
		JSONObject question = new JSONObject();
		for (String key : new String[] { "user_id", "insuranceObject", "sex", "insuranceType", "annualIncome" }) {
			question.put(key, p.getOrDefault(key, ""));
		}
		storeQuestion(question.put("question_context", p.getOrDefault("Context", "")).put("add_time", now()));
		return ok();
	}

	/** One page of the questions that pass, newest first. */
	private JSONObject page(Map<String, String> p, Predicate<JSONObject> filter) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (int i = questions.size() - 1; i >= 0; i--) {
			if (filter.test(questions.get(i))) {
				rows.add(questions.get(i));
			}
		}
		int from = Math.min(rows.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * PAGE_SIZE);
		return new JSONObject().put("data", new JSONArray(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))));
	}

	private JSONObject question(String id) {
		for (JSONObject question : questions) {
			if (question.optString("id").equals(id)) {
				return question;
			}
		}
		return null;
	}

	private List<JSONObject> answersOf(String questionId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject answer : answers) {
			if (answer.optString("question_id").equals(questionId)) {
				list.add(answer);
			}
		}
		return list;
	}

	private JSONObject questionInfo(String questionId) throws JSONException {
		JSONArray info = new JSONArray();
		for (JSONObject answer : answersOf(questionId)) {
			JSONObject user = users.get(answer.getString("answer_user_id"));
			info.put(new JSONObject().put("name", user.getString("name")).put("answer_context", answer.getString("answer_context"))
					.put("add_time", answer.getString("add_time")).put("avatar", avatar(user))
					.put("answer_user_id", answer.getString("answer_user_id")));
		}
		return new JSONObject().put("data", new JSONObject().put("answer_info", info)).put("totalCount", info.length());
	}

	private JSONObject addAnswer(JSONObject user, String questionId, String text) throws JSONException {
		if (user == null || question(questionId) == null || text == null || text.trim().isEmpty()) {
			return error("1003");
		}
		answers.add(new JSONObject().put("question_id", questionId).put("answer_user_id", user.getString("user_id"))
				.put("answer_context", text).put("add_time", now()));
		return ok();
	}

	private JSONObject changeSex(JSONObject user, String sex) throws JSONException {
		if (user == null || !("01".equals(sex) || "02".equals(sex))) {
			return error("1004");
		}
		user.put("sex", sex);
		return ok().put("data", new JSONObject().put("sex", sex));
	}

	private JSONObject policy(String code, String userId) throws JSONException {
		JSONArray message = new JSONArray();
		for (JSONObject policy : policies) {
			if (policy.getString("policy_code").equals(code) && policy.getString("user_id").equals(userId)) {
				message.put(policy);
			}
		}
		return new JSONObject().put("data", new JSONObject().put("message", message));
	}

	/** A product as the mall lists it, with its id as a param pair. */
	private static JSONObject listed(JSONObject product) throws JSONException {
		return new JSONObject(product.toString()).put("param", new JSONArray().put(new JSONArray().put("product_id").put(product.getString("id"))));
	}

	private JSONObject product(String id) throws JSONException {
		for (JSONObject product : products) {
			if (product.getString("id").equals(id)) {
				return listed(product);
			}
		}
		return null;
	}

	/** The products whose fields equal every pair asked for. */
	private JSONObject productList(Map<String, String> p) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject product : products) {
			boolean match = true;
			for (Map.Entry<String, String> pair : p.entrySet()) {
				match &= product.optString(pair.getKey()).equals(pair.getValue());
			}
			if (match) {
				data.put(listed(product));
			}
		}
		return new JSONObject().put("data", data);
	}

	private JSONObject chatList(String questionId, String askUserId, String answerUserId) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject chat : chats) {
			if (chat.getString("question_id").equals(questionId) && chat.getString("ask_user_id").equals(askUserId)
					&& chat.getString("answer_user_id").equals(answerUserId)) {
				data.put(new JSONObject(chat.toString()).put("name", users.get(chat.getString("user_id")).getString("name")));
			}
		}
		return new JSONObject().put("data", data);
	}

	/** Stores a message from the session's user, who must be the asker or the answerer. */
	private JSONObject addChat(Map<String, String> p, JSONObject user) throws JSONException {
		String content = p.getOrDefault("content", "").trim();
		JSONObject question = question(p.get("question_id"));
		if (user == null || content.isEmpty() || question == null || !question.getString("user_id").equals(p.get("ask_user_id"))
				|| !(user.getString("user_id").equals(p.get("ask_user_id")) || user.getString("user_id").equals(p.get("answer_user_id")))) {
			return error("1006");
		}
		chats.add(new JSONObject().put("question_id", p.get("question_id")).put("ask_user_id", p.get("ask_user_id"))
				.put("answer_user_id", p.get("answer_user_id")).put("user_id", user.getString("user_id"))
				.put("content", content).put("add_time", now()));
		return ok();
	}
}
