// Stand-in for the app's traffic server (the host behind the Url, config_server_url, surveyBaseURL, routeFinderURL,
// ClickStreamURL, surveyWebURL, terms_url and NewsFeedURL settings) and for the Twitter API (OAuth 1.0a sign-in and
// status posts, no signature checks). A com.sun.net.httpserver server that keeps profiles, survey status and
// notification schedules in memory per phone, answers from stubs/trafficserver/data.json (see Traffic) and serves
// the files of stubs/trafficserver/files/, all relative to the working directory (the project root).
package trafficserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class TrafficServer {
	static final File FILES = new File("stubs/trafficserver/files");

	static class Profile {
		String id, name;
		boolean hidden;
		long time;
		double[][] pts;
	}

	final ObjectMapper m = new ObjectMapper();
	final Traffic t;
	final HttpServer http;
	final ExecutorService pool = Executors.newCachedThreadPool();
	final Map<String, List<String>> received = new HashMap<>();
	final Map<String, String> status = new HashMap<>();
	final Map<String, List<Profile>> profiles = new HashMap<>();
	final Map<String, List<JsonNode>> schedules = new HashMap<>();
	final Map<String, double[][]> foundRoutes = new HashMap<>();
	final Map<String, String> callbacks = new HashMap<>();
	int seq;

	TrafficServer(int port) throws IOException {
		t = new Traffic(m.readTree(new File("stubs/trafficserver/data.json")));
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static TrafficServer start(int port) throws IOException {
		return new TrafficServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://localhost:" + getPort() + "/";
	}

	/**
	 * what arrived for a call (the path without its survey/ or twitter/ prefix and .htm/.json), oldest first; for
	 * oauth/request_token, the Authorization header's oauth parameters
	 */
	public synchronized List<String> received(String call) {
		return new ArrayList<>(received.getOrDefault(call, new ArrayList<>()));
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Traffic server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getBaseUrl());
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String call = ex.getRequestURI().getPath().substring(1).replaceFirst("^(survey/|twitter/1\\.1/|twitter/)", "")
					.replaceFirst("\\.(htm|json)$", "");
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] raw = ex.getRequestBody().readAllBytes();
			String body = type != null && type.startsWith("multipart/") ? multipart(raw, type) : new String(raw, UTF_8);
			if (ex.getRequestMethod().equals("GET"))
				body = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
			answer(ex, call, body);
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	synchronized void answer(HttpExchange ex, String call, String body) throws IOException {
		received.computeIfAbsent(call, k -> new ArrayList<>()).add(call.equals("statuses/update") ? form(body).get("status")
				: call.equals("oauth/request_token") ? String.valueOf(oauth(ex)) : body);
		ObjectNode o = m.createObjectNode();
		switch (call) {
		case "get_app_config": {
			ArrayNode a = o.putArray("settings");
			for (Map.Entry<String, JsonNode> s : iter(t.d.path("settings").getFields())) {
				ObjectNode n = a.addObject();
				n.put("settingID", s.getKey());
				n.putArray("values").add(s.getValue().asText());
			}
			break;
		}
		case "GetUserRegisteredStatus":
			o.put("status", status.getOrDefault(text(req(body), "phone_id"), "NEW_USER"));
			break;
		case "PostUserActionRequest": {
			JsonNode q = req(body);
			String b = String.valueOf(text(q, "buttonname"));
			String s = b.equals("JOIN") ? "REGISTERED" : b.equals("LATER") ? "LATER_USER" : b.equals("NOTINTERESTED") ? "NOTINTERESTED" : null;
			if (s != null)
				status.put(text(q, "phone_id"), s);
			o.put("status", status.getOrDefault(text(q, "phone_id"), "NEW_USER"));
			break;
		}
		case "GetMasterOptionRequest":
			o.putObject("get_master_options_response").put("options", t.d.path("survey_reasons"));
			break;
		case "add_profile": {
			JsonNode q = req(body);
			List<Profile> list = profiles.computeIfAbsent(text(q, "phone_id"), k -> new ArrayList<>());
			String name = String.valueOf(text(q, "name")).trim(), err = nameError(list, name, null);
			o.put("error_msg", err);
			if (err.isEmpty()) {
				Profile p = new Profile();
				p.id = "p" + (++seq);
				p.name = name;
				p.hidden = q.path("hidden").asBoolean();
				p.time = System.currentTimeMillis();
				p.pts = foundRoutes.get(text(q, "route_id"));
				list.add(p);
				o.put("profile_Id", p.id);
			}
			break;
		}
		case "get_profiles": {
			JsonNode q = req(body);
			ArrayNode a = o.putArray("profiles");
			if (!"true".equals(text(q, "only_favorites")))
				for (Profile p : profiles.getOrDefault(text(q, "phone_id"), new ArrayList<>()))
					if (!p.hidden)
						profile(a, p.id, p.name, false, p.pts == null, p.time);
			for (JsonNode f : t.d.path("community_routes"))
				profile(a, f.path("profile_id").asText(), f.path("name").asText(), true, false, -1);
			break;
		}
		case "edit_profile":
		case "delete_profile": {
			JsonNode q = req(body);
			List<Profile> list = profiles.getOrDefault(text(q, "phone_id"), new ArrayList<>());
			Profile p = null;
			for (Profile x : list)
				if (x.id.equals(text(q, "profile_id")))
					p = x;
			String name = String.valueOf(text(q, "new_name")).trim();
			String err = p == null ? "Unknown route." : call.equals("edit_profile") ? nameError(list, name, p) : "";
			if (err.isEmpty() && call.equals("edit_profile"))
				p.name = name;
			else if (err.isEmpty())
				list.remove(p);
			o.put("error_msg", err);
			break;
		}
		case "data_api": {
			JsonNode q = req(body), data = q.get("data");
			List<JsonNode> list = schedules.computeIfAbsent(text(q, "deviceId"), k -> new ArrayList<>());
			String action = String.valueOf(text(q, "action"));
			if (action.equals("read")) {
				json(ex, list);
				return;
			}
			if (action.equals("update") || action.equals("delete"))
				list.removeIf(n -> n.path("name").asText().equals(data.path("name").asText()));
			if (action.equals("create") || action.equals("update"))
				list.add(data);
			o.put("status", "ok");
			break;
		}
		case "get_traffic": {
			JsonNode q = req(body);
			double[][] route = null;
			List<double[]> pts = new ArrayList<>();
			for (JsonNode p : q.path("profile_points"))
				if (!p.isNull() && p.path("lat").asDouble() != -1)
					pts.add(new double[] {p.path("lat").asDouble(), (p.has("lon") ? p.path("lon") : p.path("log")).asDouble()});
			if (pts.size() > 1)
				route = pts.toArray(new double[0][]);
			String id = text(q, "profile_id");
			for (JsonNode f : t.d.path("community_routes"))
				if (route == null && f.path("profile_id").asText().equals(id))
					route = Traffic.pts(f.path("points"));
			for (List<Profile> list : profiles.values())
				for (Profile p : list)
					if (route == null && p.id.equals(id))
						route = p.pts;
			json(ex, t.traffic(position(q), route));
			return;
		}
		case "get_major_hwy_traffic":
			json(ex, t.majorHwy());
			return;
		case "get_voice_traffic":
			json(ex, t.voice(req(body).get("q")));
			return;
		case "find_routes":
			json(ex, t.findRoutes(req(body), foundRoutes));
			return;
		case "get_pois":
			json(ex, t.pois(position(req(body)), "http://" + ex.getRequestHeaders().getFirst("Host") + "/"));
			return;
		case "played_ad":
		case "add_user_info":
		case "post_route_data":
		case "report_from_user":
		case "track_ad_click":
		case "uploadReportTrafficAudio":
		case "sendDevicePushNotificationInfo":
		case "click_stream":
			o.put("status", "ok");
			break;
		// Any Authorization header, or none at all, is accepted here: this stub never checks the
		// consumer key or the OAuth signature, unlike Twitter, which answers an unsigned or
		// wrongly signed request with 401.
		case "oauth/request_token": {
			String tok = "rt" + (++seq);
			Map<String, String> params = form(body);
			params.putAll(oauth(ex));
			callbacks.put(tok, params.getOrDefault("oauth_callback", "oob"));
			send(ex, 200, "text/plain", ("oauth_token=" + tok + "&oauth_token_secret=rs" + seq + "&oauth_callback_confirmed=true").getBytes(UTF_8));
			return;
		}
		// The token is authorized at once, with no sign-in page for the user, even when the stub
		// never issued it. The verifier is always "v" plus the token, and for an oob or unknown
		// callback it is shown as the PIN, unlike Twitter, which gives a numeric PIN.
		case "oauth/authorize": {
			String tok = form(body).get("oauth_token"), cb = callbacks.get(tok);
			if (cb == null || cb.equals("oob")) {
				html(ex, "Authorized", "<p>Your PIN: v" + tok + "</p>");
				return;
			}
			ex.getResponseHeaders().set("Location", cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + tok + "&oauth_verifier=v" + tok);
			send(ex, 302, "text/plain", new byte[0]);
			return;
		}
		// Neither the request token nor the oauth_verifier is checked, unlike Twitter, which
		// refuses a verifier that does not match the request token. Each call here issues a new
		// token pair for the same user_id 1.
		case "oauth/access_token":
			seq++;
			send(ex, 200, "text/plain", ("oauth_token=1-at" + seq + "&oauth_token_secret=as" + seq + "&user_id=1&screen_name="
					+ t.d.path("twitter").path("screen_name").asText()).getBytes(UTF_8));
			return;
		// The post is accepted with no access token check and none of Twitter's limits on length
		// or repeated text. The reply echoes the status as given, which is JSON null when the form
		// has no status field.
		case "statuses/update":
			o.put("id", ++seq);
			o.put("id_str", String.valueOf(seq));
			o.put("text", form(body).get("status"));
			o.put("created_at", twitterDate());
			o.put("user", user());
			break;
		// Always the same fixed account with id 1, whatever credentials are sent. This never gives
		// the 401 that Twitter returns for bad credentials.
		case "account/verify_credentials":
			json(ex, user());
			return;
		case "terms":
			html(ex, "Terms of use", "<p>Traffic information is provided as is. Drive safely and do not use the phone while driving.</p>");
			return;
		case "news": {
			StringBuilder s = new StringBuilder("<ul>");
			for (JsonNode inc : t.d.path("incidents"))
				s.append("<li>").append(String.join(", ", iterText(inc.path("text")))).append("</li>");
			html(ex, "Traffic news", s.append("</ul>").toString());
			return;
		}
		default:
			if (call.startsWith("survey_web/")) {
				html(ex, "Driver survey", "<p>Survey for device " + call.substring(11) + "</p><form><p>How do you use the app?</p>"
						+ "<input name=\"answer\"/><input type=\"submit\"/></form>");
				return;
			}
			File f = new File(FILES, call.substring(call.lastIndexOf('/') + 1));
			if (!f.isFile()) {
				send(ex, 404, "text/plain", ("not found: " + call).getBytes(UTF_8));
				return;
			}
			send(ex, 200, f.getName().endsWith(".mp3") ? "audio/mpeg" : f.getName().endsWith(".png") ? "image/png" : "application/octet-stream",
					Files.readAllBytes(f.toPath()));
			return;
		}
		json(ex, o);
	}

	String nameError(List<Profile> list, String name, Profile self) {
		if (name.isEmpty() || name.equals("null"))
			return "Please enter a name for the route.";
		for (Profile p : list)
			if (p != self && !p.hidden && p.name.equalsIgnoreCase(name))
				return "A route named \"" + name + "\" already exists.";
		for (JsonNode f : t.d.path("community_routes"))
			if (f.path("name").asText().equalsIgnoreCase(name))
				return "A route named \"" + name + "\" already exists.";
		return "";
	}

	void profile(ArrayNode a, String id, String name, boolean fav, boolean needPoints, long time) {
		ObjectNode n = a.addObject();
		n.put("profile_id", id);
		n.put("name", name);
		n.put("is_favorite", fav);
		n.put("need_points", needPoints);
		n.put("recentTime", time);
	}

	ObjectNode user() {
		ObjectNode u = m.createObjectNode();
		u.put("id", 1);
		u.put("id_str", "1");
		u.put("name", t.d.path("twitter").path("name").asText());
		u.put("screen_name", t.d.path("twitter").path("screen_name").asText());
		// created_at is the current time on every call, unlike Twitter, which gives the date the
		// account was made.
		u.put("created_at", twitterDate());
		return u;
	}

	static String twitterDate() {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date());
	}

	/** the JSON of a body (raw, or the value of a name=json form field), unwrapped from its one request key */
	JsonNode req(String body) throws IOException {
		String s = body.trim();
		if (!s.startsWith("{") && !s.startsWith("["))
			s = s.substring(s.indexOf('=') + 1);
		JsonNode n = s.isEmpty() ? m.createObjectNode() : m.readTree(s);
		if (n.isObject() && n.size() == 1 && n.getElements().next().isObject())
			n = n.getElements().next();
		return n;
	}

	static String text(JsonNode n, String key) {
		return Traffic.text(n, key);
	}

	static double[] position(JsonNode q) {
		double lat = q.path("lat").asDouble(), log = q.path("log").asDouble();
		return lat == -1 && log == -1 ? null : new double[] {lat, log};
	}

	static <T> Iterable<T> iter(java.util.Iterator<T> it) {
		return () -> it;
	}

	static List<String> iterText(JsonNode a) {
		List<String> l = new ArrayList<>();
		for (JsonNode n : a)
			l.add(n.asText());
		return l;
	}

	static Map<String, String> form(String s) {
		Map<String, String> f = new HashMap<>();
		for (String kv : s.split("&"))
			if (kv.contains("="))
				f.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), UTF_8), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
		return f;
	}

	static Map<String, String> oauth(HttpExchange ex) {
		Map<String, String> a = new HashMap<>();
		String h = ex.getRequestHeaders().getFirst("Authorization");
		Matcher mt = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(h == null ? "" : h);
		while (mt.find())
			a.put(mt.group(1), URLDecoder.decode(mt.group(2), UTF_8));
		return a;
	}

	/** a multipart body kept as JSON: each field's value, and for a file its name and <field>_size in bytes */
	String multipart(byte[] raw, String type) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		ObjectNode o = m.createObjectNode();
		for (String part : new String(raw, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!name.find())
				continue;
			String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			if (file.find()) {
				o.put(name.group(1), file.group(1));
				o.put(name.group(1) + "_size", content.length());
			} else
				o.put(name.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
		}
		return o.toString();
	}

	void json(HttpExchange ex, Object value) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", m.writeValueAsString(value).getBytes(UTF_8));
	}

	void html(HttpExchange ex, String title, String content) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ content + "</body></html>").getBytes(UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
