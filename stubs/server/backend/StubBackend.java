// The stand-in backend: an in-memory server for the app's /v1/ calls (http :80, https :443), set up by plain Java calls.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubBackend implements HttpHandler {
	static final String OK = "100", OLD_PASSWORD_WRONG = "101", LOGIN_WRONG = "102", LOGIN_CONFLICT = "103",
			GRAB_LOST = "104", FAILED = "105", NOT_CERTIFIED = "300";
	static final int PAGE = 10;
	static final String FILES = "http://service.example/v1/files/";
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
	private static StubBackend instance;

	static class Expert {
		String phone, password, uuid = id(), token, step = "0", tp = "", code = id().substring(0, 6).toUpperCase(), invitedBy;
		boolean approved;
		long online;
		int earn;
		Map<String, String> info = new HashMap<String, String>();
		List<Object> points = new ArrayList<Object>();
	}

	static class Question {
		String id = id(), farmer, title, step = "1", time = now();
		Expert expert;
		boolean replied;
		List<Msg> msgs = new ArrayList<Msg>();
	}

	static class Msg {
		int id;
		String content, type, time = now();
		Expert from;
	}

	static class Comment {
		Question q;
		Expert by;
		String suggest, content, time = now();
	}

	static class Fail extends RuntimeException {
		final String code;
		final Object data;

		Fail(String code, Object data) {
			super(code, null, false, false);
			this.code = code;
			this.data = data;
		}
	}

	private List<Expert> experts;
	private List<Question> questions;
	private List<Comment> comments;
	private Map<String, String> codes, sms;
	private Map<String, byte[]> files;
	private String[] latest;
	private int seq;
	private final Random random = new Random();

	private StubBackend() {
		reset();
	}

	/** Binds http 127.0.0.1:80 and https 127.0.0.1:443 once per JVM; a later call (any class loader) takes them over. */
	public static StubBackend start() {
		Properties sys = System.getProperties();
		synchronized (sys) {
			if (instance == null)
				instance = new StubBackend();
			// The servers live in the system properties and are shared by every class loader, but
			// instance is a static field, so each loader keeps its own data and only the handler
			// bound to "/" changes.
			HttpServer[] servers = (HttpServer[]) sys.get("backend.servers");
			try {
				if (servers == null) {
					char[] pass = "changeit".toCharArray();
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
					kmf.init(KeyStore.getInstance(new File("target/stub.jks"), pass), pass);
					SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
					ssl.init(kmf.getKeyManagers(), null, null);
					HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
					https.setHttpsConfigurator(new HttpsConfigurator(ssl));
					servers = new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https };
					for (HttpServer s : servers)
						s.start();
					sys.put("backend.servers", servers);
				}
				for (HttpServer s : servers) {
					try {
						s.removeContext("/");
					} catch (IllegalArgumentException e) {
						// none yet
					}
					s.createContext("/", instance);
				}
			} catch (Exception e) {
				throw new IllegalStateException("stand-in backend did not start", e);
			}
			return instance;
		}
	}

	public synchronized void reset() {
		experts = new ArrayList<Expert>();
		questions = new ArrayList<Question>();
		comments = new ArrayList<Comment>();
		codes = new HashMap<String, String>();
		sms = new HashMap<String, String>();
		files = new HashMap<String, byte[]>();
		latest = null;
	}

	/** An approved expert; password is the plain text (kept as its MD5, as the app sends it). Returns the uuid. */
	public synchronized String addExpert(String phone, String password, String name) {
		Expert x = expert(phone, md5(password));
		x.info.put("name", name);
		x.step = "11";
		x.approved = true;
		return x.uuid;
	}

	public synchronized void approve(String phone) {
		find(null, phone).approved = true;
	}

	/** A waiting question whose first message is the farmer's title. Returns its id. */
	public synchronized String addQuestion(String farmerName, String title) {
		Question q = new Question();
		q.farmer = farmerName;
		q.title = title;
		Msg g = new Msg();
		g.id = ++seq;
		g.content = title;
		g.type = "1";
		q.msgs.add(g);
		questions.add(0, q);
		return q.id;
	}

	public synchronized void addAnswer(String expertPhone, String questionId, String text) {
		Question q = question(questionId);
		q.expert = find(null, expertPhone);
		q.step = "2";
		speak(q, q.expert, text, "1");
	}

	public synchronized void closeQuestion(String id) {
		question(id).step = "3";
	}

	public synchronized void setLatestVersion(int code, String desc, boolean force) {
		latest = new String[] { "" + code, desc, "" + force };
		files.put("app.apk", ("stand-in package, version " + code).getBytes(UTF_8));
	}

	/** The last code or password "sent" by SMS to the phone (six digits), or null. */
	public synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	public void handle(HttpExchange x) throws IOException {
		String code = OK;
		Object data;
		try {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> up = new LinkedHashMap<String, byte[]>();
			form(x.getRequestURI().getRawQuery(), p);
			byte[] body = x.getRequestBody().readAllBytes();
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), p, up);
			else
				form(new String(body, UTF_8), p);
			String path = x.getRequestURI().getPath();
			synchronized (this) {
				data = path.startsWith("/v1/") ? route(path.substring(4), p, up) : null;
			}
		} catch (Fail f) {
			code = f.code;
			data = f.data;
		} catch (RuntimeException e) {
			code = FAILED;
			data = m("msg", String.valueOf(e));
		}
		boolean raw = data instanceof byte[];
		// A byte[] is sent as it is (a stored file), null becomes a 404 with no body, and anything
		// else is wrapped as {"code":..,"data":..}.
		byte[] out = raw ? (byte[]) data : data == null ? new byte[0] : json(m("code", code, "data", data)).getBytes(UTF_8);
		String mime = raw ? URLConnection.guessContentTypeFromName(x.getRequestURI().getPath()) : null;
		x.getResponseHeaders().set("Content-Type",
				raw ? (mime == null ? "application/octet-stream" : mime) : "application/json;charset=UTF-8");
		x.sendResponseHeaders(data == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private Object route(String r, Map<String, String> p, Map<String, byte[]> up) {
		String[] s = r.split("/");
		if (s.length == 2 && s[0].equals("files"))
			return files.get(s[1]);
		String phone = p.get("phoneNo"), pwd = p.get("password");
		// x is whoever owns phoneNo; e is the caller only when both uuid and token match, and
		// need(e) turns a mismatch into LOGIN_CONFLICT.
		Expert x = phone == null ? null : find(null, phone), e = find(p.get("uuid"), null);
		if (e != null && (e.token == null || !e.token.equals(p.get("token"))))
			e = null;
		List<Object> rows = new ArrayList<Object>();
		switch (r) {
		case "farmer/sendCode":
			if (x != null)
				throw fail(FAILED, "该手机号已注册");
			codes.put(phone, sms(phone));
			return m();
		case "expert/register":
			if (phone == null || !p.getOrDefault("code", "").equals(codes.get(phone)))
				throw fail(FAILED, "验证码错误");
			if (x == null) {
				x = expert(phone, pwd);
				bind(x, p);
				x.token = id();
				return user(x);
			}
			// An unapproved expert who registers again with the same password is logged in
			// instead, which gives NOT_CERTIFIED with the user data.
			if (!x.approved && x.password.equals(pwd))
				return login(x);
			throw fail(FAILED, "该手机号已注册");
		case "expert/login":
		case "expert/tp_bind":
			if (x == null || !x.password.equals(pwd))
				throw fail(LOGIN_WRONG, "账号或密码错误");
			if (r.endsWith("bind"))
				bind(x, p);
			return login(x);
		case "expert/tp_login":
			for (Expert t : experts)
				if (!t.tp.isEmpty() && t.tp.equals(p.get("account_type") + ":" + p.get("userId")))
					return login(t);
			throw fail(FAILED, "该账号尚未绑定手机号");
		case "expert/forgetPassword":
			if (x == null)
				throw fail(FAILED, "该手机号未注册");
			x.password = md5(sms(phone));
			return m();
		case "update":
			if (latest == null)
				return m("currentVersionInside", p.getOrDefault("version", ""), "updateDesc", "", "forceUpdate", "false",
						"downloadURL", "");
			return m("currentVersionInside", latest[0], "updateDesc", latest[1], "forceUpdate", latest[2], "downloadURL",
					FILES + "app.apk");
		case "question/getQuestionComment": // the app sends the question id as uuid here, so no token check
			for (Comment c : comments)
				if (c.q.id.equals(p.get("uuid")) && c.suggest.equals(p.get("suggest")))
					rows.add(m("content", c.content, "name", c.by.info.get("name"), "createTime", c.time));
			return page(rows, p);
		case "sign/expert":
			need(e);
			return m();
		case "expert/codeRegister":
			need(e);
			for (Expert t : experts)
				if (t != e && t.code.equals(p.get("inviteCode"))) {
					e.invitedBy = t.uuid;
					return m();
				}
			throw fail(FAILED, "邀请码无效");
		case "expert/changePassWord":
			need(e);
			if (!e.password.equals(p.get("oldPassWord")))
				throw fail(OLD_PASSWORD_WRONG, "原密码错误");
			e.password = p.get("passWord");
			return m();
		case "expert/headImgUpload":
		case "expert/identityCardImgUpload":
			need(e);
			String key = s[1].replace("Upload", ""), url = store(up);
			if (url == null)
				throw fail(FAILED, "没有上传文件");
			e.info.put(key, url);
			return m(key, url);
		case "expert/certificate":
			need(e);
			if (!"1".equals(p.get("step")) && !"11".equals(p.get("step")))
				throw fail(FAILED, "认证步骤有误");
			keep(e, p, "identityCard", "name", "company", "department", "departmentTel", "detailInfo", "achievements",
					"professional", "diplomaNo");
			e.step = p.get("step");
			return m("step", e.step);
		case "expert/updateExpertSpecie":
		case "expert/updateQuestionType":
			keep(need(e), p, "specieIds", "qtIds");
			return m();
		case "expert/update":
			p.values().removeIf(String::isEmpty); // a field that arrives empty stays as it was
			keep(need(e), p, "name", "professional", "company", "department", "departmentTel", "detailInfo", "achievements");
			return m("name", e.info.get("name"));
		case "expert/openOrClose":
			keep(need(e), p, "status");
			return m("status", p.get("status"), "startTime", now(), "answerTime", "3600000");
		case "expert/onlineTime":
			need(e).online += Long.parseLong(p.get("duration"));
			return m();
		case "expert/loginout":
			need(e).token = null;
			return m();
		case "expert/feedback":
			need(e);
			if (p.getOrDefault("content", "").isEmpty() && store(up) == null)
				throw fail(FAILED, "反馈内容为空");
			return m();
		case "expert/dynamic":
			need(e);
			int answered = 0, fans = 0;
			for (Question q : questions)
				answered += q.replied && q.expert == e ? 1 : 0;
			for (Expert t : experts)
				fans += e.uuid.equals(t.invitedBy) ? 1 : 0;
			return m("answerNum", "" + answered, "fansNum", "" + fans, "earnPoint", "" + e.earn);
		case "expert/pointDetail":
			return m("earnPoint", "" + need(e).earn, "pageDatas", e.points);
		case "expert/answerQuestion":
			need(e);
			for (Question q : questions)
				if (q.expert == e && q.step.equals(p.get("step"))
						&& (!q.step.equals("2") || (q.replied ? "1" : "0").equals(p.get("reply"))))
					rows.add(m("questionUUID", q.id, "title", q.title, "location", "", "answerNum", "" + answers(q).size(),
							"createTime", q.time, "dispatchType", "0", "farmer", farmer(q)));
			return page(rows, p);
		case "expert/expertAssess":
			need(e);
			for (Question q : questions)
				if (count(q, p.get("suggest"), e) > 0)
					rows.add(assessed(q));
			return page(rows, p);
		case "expert/assessExpert":
			need(e);
			for (Question q : questions)
				if (q.expert == e && count(q, "1", null) > 0)
					rows.add(assessed(q));
			return page(rows, p);
		case "expert/comment/chose":
			need(e);
			for (Question q : questions)
				if (q.replied && q.expert != e && count(q, null, e) == 0 && rows.size() < PAGE)
					rows.add(assessed(q));
			return m("pageDatas", rows);
		case "expert/comment/do":
			need(e);
			Comment c = new Comment();
			c.q = question(p.get("questionUUID"));
			c.by = e;
			c.suggest = p.get("suggest");
			c.content = p.getOrDefault("content", "");
			if (!"0".equals(c.suggest) && !"1".equals(c.suggest))
				throw fail(FAILED, "点评类型有误");
			comments.add(0, c);
			return m();
		case "share/code":
			need(e);
			return m("code", e.code, "target", "http://service.example/share", "title", "邀请您加入专家团队", "content",
					e.info.getOrDefault("name", "") + "邀请您注册成为专家，注册时请填写邀请码" + e.code, "pic",
					e.info.getOrDefault("headImg", ""));
		}
		if (s.length == 3 && s[0].equals("talk") && s[2].equals("cancel")) {
			need(e);
			Question q = question(p.get("questionId"));
			for (Msg g : q.msgs)
				if (s[1].equals("" + g.id) && g.from == e) {
					q.msgs.remove(g);
					return m();
				}
			throw fail(FAILED, "消息不存在");
		}
		String op = s.length == 3 ? s[2] : "";
		// The pattern also matches the empty string, so question/<id> with two parts falls through
		// to the full conversation at the end.
		if (!s[0].equals("question") || s.length < 2 || s.length > 3 || !op.matches("|speak|seize|step"))
			return null;
		need(e);
		Question q = question(s[1]);
		if (op.equals("step"))
			return m("step", q.step);
		if (op.equals("seize")) {
			if (!q.step.equals("1"))
				throw fail(GRAB_LOST, "该问题已被其他专家抢答");
			q.expert = e;
			q.step = "2";
			return m();
		}
		if (op.equals("speak")) {
			boolean voice = false;
			for (String k : p.keySet())
				voice |= k.endsWith("_duration");
			String url = store(up);
			if (url == null && p.getOrDefault("content", "").isEmpty())
				throw fail(FAILED, "消息内容为空");
			return speak(q, e, url == null ? p.get("content") : url, url == null ? "1" : voice ? "3" : "2");
		}
		for (Msg g : q.msgs)
			rows.add(m("id", "" + g.id, "content", g.content, "msgType", g.type, "fromExpert", g.from == null ? "0" : "1",
					"createTime", g.time));
		return m("questionUUID", q.id, "title", q.title, "step", q.step, "farmer", farmer(q), "messages", rows);
	}

	private Map<String, Object> speak(Question q, Expert e, String content, String type) {
		if (q.expert != e || !q.step.equals("2"))
			throw fail(FAILED, "您不是该问题的解答专家");
		Msg g = new Msg();
		g.id = ++seq;
		g.from = e;
		g.content = content;
		g.type = type;
		q.msgs.add(g);
		if (!q.replied) {
			q.replied = true;
			e.earn += 10;
			e.points.add(0, m("desc", "回答问题", "point", "10", "createTime", g.time));
		}
		return m("id", "" + g.id, "createTime", g.time);
	}

	private Map<String, Object> user(Expert x) {
		return m("uuid", x.uuid, "token", x.token, "name", x.info.getOrDefault("name", ""), "headImg",
				x.info.getOrDefault("headImg", ""), "phoneNo", x.phone, "professional", x.info.getOrDefault("professional", ""),
				"step", x.step, "status", x.approved ? "1" : "0");
	}

	private Map<String, Object> login(Expert x) {
		x.token = id();
		// The new token is set before the approval check, so a NOT_CERTIFIED reply still carries a
		// token that later calls accept.
		if (!x.approved)
			throw new Fail(NOT_CERTIFIED, user(x));
		return user(x);
	}

	private Expert expert(String phone, String password) {
		Expert x = new Expert();
		x.phone = phone;
		x.password = password;
		experts.add(x);
		return x;
	}

	private Expert find(String uuid, String phone) {
		for (Expert x : experts)
			if (x.uuid.equals(uuid) || x.phone.equals(phone))
				return x;
		return null;
	}

	private static Expert need(Expert e) {
		if (e == null)
			throw fail(LOGIN_CONFLICT, "登录已失效，请重新登录");
		return e;
	}

	private Question question(String id) {
		for (Question q : questions)
			if (q.id.equals(id))
				return q;
		throw fail(FAILED, "问题不存在");
	}

	private static void bind(Expert x, Map<String, String> p) {
		if (!p.getOrDefault("userId", "").isEmpty())
			x.tp = p.get("account_type") + ":" + p.get("userId");
	}

	private static void keep(Expert e, Map<String, String> p, String... keys) {
		for (String k : keys)
			if (p.containsKey(k))
				e.info.put(k, p.get(k));
	}

	private int count(Question q, String suggest, Expert by) {
		int n = 0;
		for (Comment c : comments)
			n += c.q == q && (suggest == null || c.suggest.equals(suggest)) && (by == null || c.by == by) ? 1 : 0;
		return n;
	}

	private static List<Msg> answers(Question q) {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg g : q.msgs)
			if (g.from != null)
				list.add(g);
		return list;
	}

	private Map<String, Object> assessed(Question q) {
		List<Object> list = new ArrayList<Object>();
		for (Msg g : answers(q))
			list.add(m("answerUuid", g.from.uuid, "content", g.content));
		return m("questionUUID", q.id, "title", q.title, "createTime", q.time, "negativeNum", "" + count(q, "1", null),
				"affirmativeNum", "" + count(q, "0", null), "commentExpertList", list);
	}

	private static Map<String, Object> farmer(Question q) {
		return m("id", UUID.nameUUIDFromBytes(q.farmer.getBytes(UTF_8)).toString(), "name", q.farmer, "headImg", "");
	}

	private static Map<String, Object> page(List<Object> rows, Map<String, String> p) {
		// With 23 rows and pageNum 3, totalPages is 3 and the page holds rows 20 to 22; pageNum 5
		// gives an empty list rather than an error.
		int i = Math.max(1, Integer.parseInt(p.getOrDefault("pageNum", "1"))), n = rows.size();
		return m("pageIndex", "" + i, "totalPages", "" + (n + PAGE - 1) / PAGE, "pageDatas",
				rows.subList(Math.min(n, (i - 1) * PAGE), Math.min(n, i * PAGE)));
	}

	private String store(Map<String, byte[]> up) {
		for (Map.Entry<String, byte[]> f : up.entrySet()) {
			// Only the first uploaded file is stored, because the loop returns on its first entry;
			// the name gets a sequence prefix so that equal file names do not collide.
			String name = "f" + (++seq) + "_" + f.getKey().replaceAll("[^\\w.-]", "_");
			files.put(name, f.getValue());
			return FILES + name;
		}
		return null;
	}

	private String sms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, code);
		return code;
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String id() {
		return UUID.randomUUID().toString();
	}

	private static String now() {
		return "" + System.currentTimeMillis();
	}

	private static Fail fail(String code, String msg) {
		return new Fail(code, m("msg", msg));
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	private static void form(String s, Map<String, String> p) {
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty())
					p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> up) {
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int i = part.indexOf("\r\n\r\n");
			Matcher n = NAME.matcher(i < 0 ? "" : part.substring(0, i)), f = FILE.matcher(i < 0 ? "" : part.substring(0, i));
			if (!n.find())
				continue;
			// The part body ends with the CRLF that comes before the next boundary, so the last
			// two characters are dropped.
			String v = part.substring(i + 4, Math.max(i + 4, part.length() - 2));
			if (f.find())
				up.put(f.group(1), v.getBytes(ISO_8859_1));
			else
				p.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
		}
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> x : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(x.getKey())).append(':').append(json(x.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object x : (List<?>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(x));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		// Values that are neither a Map nor a List become JSON strings, and null becomes "".
		b.append('"');
		for (char c : (o == null ? "" : o.toString()).toCharArray())
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 32)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		return b.append('"').toString();
	}
}
