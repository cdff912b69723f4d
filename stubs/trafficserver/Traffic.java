// Stand-in for the traffic server's map data and traffic engine: reads the roads (points and speeds), incidents,
// points of interest, addresses and community routes of stubs/trafficserver/data.json and builds the get_traffic,
// get_major_hwy_traffic, get_voice_traffic, get_pois and find_routes replies in the shapes the app's Jackson classes
// read (TrafficState, FindRoutesResponse, PoisResponse).
package trafficserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

class Traffic {
	static final double NEAR_KM = 2.5, ALERT_KM = 2.0, ROUTE_KM = 0.3, POI_KM = 5.0, ARRIVED_KM = 0.15, OFF_ROAD_KMH = 25;
	static final String[] COLOURS = {"00FF00", "FFA500", "FF0000"};
	static final String[] WORDS = {"moving well", "slow traffic", "heavy traffic"};
	static final String[] BG = {"ctvbarrie_android_320x480_green_320x480.png", "ctvbarrie_android_320x480_orange_320x480.png",
			"ctvbarrie_android_320x480_red_320x480.png"};

	static class Road {
		String name;
		boolean highway;
		double speed, limit;
		double[][] pts;

		int level() {
			double r = speed / limit;
			return r >= 0.75 ? 0 : r >= 0.45 ? 1 : 2;
		}
	}

	final ObjectMapper m = new ObjectMapper();
	final JsonNode d;
	final List<Road> roads = new ArrayList<>();
	final List<double[]> nodes = new ArrayList<>();
	final Map<String, Integer> nodeIds = new HashMap<>();
	final List<List<double[]>> edges = new ArrayList<>(); // {to, km, hours}
	final Set<String> timed = new LinkedHashSet<>(); // find_routes requests whose travel times are being worked out

	Traffic(JsonNode data) {
		d = data;
		for (JsonNode r : d.path("roads")) {
			Road road = new Road();
			road.name = r.path("name").asText();
			road.highway = r.path("highway").asBoolean();
			road.speed = r.path("speed").asDouble();
			road.limit = r.path("limit").asDouble();
			road.pts = pts(r.path("points"));
			roads.add(road);
			for (int i = 0; i + 1 < road.pts.length; i++) {
				int a = node(road.pts[i]), b = node(road.pts[i + 1]);
				double km = km(road.pts[i], road.pts[i + 1]);
				edges.get(a).add(new double[] {b, km, km / road.speed});
				edges.get(b).add(new double[] {a, km, km / road.speed});
			}
		}
	}

	// ---- geometry ----
	static double[] pt(JsonNode a) {
		return new double[] {a.get(0).asDouble(), a.get(1).asDouble()};
	}

	static double[][] pts(JsonNode a) {
		double[][] p = new double[a.size()][];
		for (int i = 0; i < p.length; i++)
			p[i] = pt(a.get(i));
		return p;
	}

	static double km(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	/** {distance in km from p to segment a-b, position 0..1 of the nearest point on it} */
	static double[] proj(double[] p, double[] a, double[] b) {
		double k = Math.cos(Math.toRadians(p[0]));
		double ax = (a[1] - p[1]) * k, ay = a[0] - p[0], dx = (b[1] - a[1]) * k, dy = b[0] - a[0], l = dx * dx + dy * dy;
		double t = l == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / l));
		return new double[] {Math.hypot(ax + t * dx, ay + t * dy) * 111.2, t};
	}

	static double distKm(double[] p, double[][] line) {
		double best = line.length == 1 ? km(p, line[0]) : Double.MAX_VALUE;
		for (int i = 0; i + 1 < line.length; i++)
			best = Math.min(best, proj(p, line[i], line[i + 1])[0]);
		return best;
	}

	static double length(double[][] line) {
		double s = 0;
		for (int i = 0; i + 1 < line.length; i++)
			s += km(line[i], line[i + 1]);
		return s;
	}

	static double[] mid(double[] a, double[] b) {
		return new double[] {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
	}

	boolean covers(double[] p) {
		JsonNode c = d.path("coverage");
		return p[0] >= c.path("minLat").asDouble() && p[0] <= c.path("maxLat").asDouble()
				&& p[1] >= c.path("minLog").asDouble() && p[1] <= c.path("maxLog").asDouble();
	}

	double[] centre() {
		return pt(d.path("centre"));
	}

	Road nearestRoad(double[] p, double maxKm) {
		Road best = null;
		for (Road r : roads) {
			double k = distKm(p, r.pts);
			if (k <= maxKm) {
				best = r;
				maxKm = k;
			}
		}
		return best;
	}

	/** hours to drive from a to b at the speed of the road that runs there */
	double hours(double[] a, double[] b) {
		Road r = nearestRoad(mid(a, b), ROUTE_KM);
		return km(a, b) / (r == null ? OFF_ROAD_KMH : r.speed);
	}

	double[] segHours(double[][] line) {
		double[] h = new double[Math.max(0, line.length - 1)];
		for (int i = 0; i < h.length; i++)
			h[i] = hours(line[i], line[i + 1]);
		return h;
	}

	// ---- JSON pieces ----
	ObjectNode point(double[] p) {
		ObjectNode o = m.createObjectNode();
		o.put("lat", p[0]);
		o.put("log", p[1]);
		return o;
	}

	void line(ArrayNode out, List<double[]> pts, String colour, int width) {
		ObjectNode l = out.addObject();
		l.put("display", "0x" + colour + "|" + width + "|0.8");
		ArrayNode a = l.putArray("points");
		for (double[] p : pts)
			a.add(point(p));
	}

	/** the parts of a road within NEAR_KM of near (all of it when near is null); returns its level or -1 */
	int roadLines(ArrayNode out, Road r, double[] near) {
		List<double[]> run = null;
		int shown = -1;
		for (int i = 0; i <= r.pts.length; i++) {
			boolean in = i + 1 < r.pts.length && (near == null || proj(near, r.pts[i], r.pts[i + 1])[0] <= NEAR_KM);
			if (in) {
				if (run == null) {
					run = new ArrayList<>();
					run.add(r.pts[i]);
				}
				run.add(r.pts[i + 1]);
			} else if (run != null) {
				line(out, run, COLOURS[r.level()], r.highway ? 8 : 5);
				shown = r.level();
				run = null;
			}
		}
		return shown;
	}

	/** a route cut into lines coloured by the roads it runs along; returns the worst level */
	int routeLines(ArrayNode out, double[][] route) {
		int worst = 0, runLevel = -1;
		List<double[]> run = null;
		for (int i = 0; i + 1 < route.length; i++) {
			Road r = nearestRoad(mid(route[i], route[i + 1]), ROUTE_KM);
			int lv = r == null ? 0 : r.level();
			worst = Math.max(worst, lv);
			if (lv != runLevel) {
				if (run != null)
					line(out, run, COLOURS[runLevel], 6);
				run = new ArrayList<>();
				run.add(route[i]);
				runLevel = lv;
			}
			run.add(route[i + 1]);
		}
		if (run != null)
			line(out, run, COLOURS[runLevel], 6);
		return worst;
	}

	ObjectNode incident(JsonNode inc) {
		ObjectNode o = m.createObjectNode();
		o.put("icon", inc.path("icon").asText());
		ArrayNode a = o.putArray("mp3");
		for (JsonNode c : inc.path("mp3"))
			a.addObject().put("mp3", c.asText());
		o.put("location", point(pt(inc.path("at"))));
		return o;
	}

	ObjectNode alert(String id, String bg, List<String> text, List<String> mp3s, String street) {
		ObjectNode o = m.createObjectNode();
		o.put("id", id);
		o.put("bgimage", bg);
		ArrayNode t = o.putArray("text");
		for (String s : text)
			t.addObject().put("line", s);
		ArrayNode b = o.putArray("body_mp3");
		for (String s : mp3s)
			b.addObject().put("mp3", s);
		o.put("cookie", id);
		o.put("identifier", id);
		o.put("currentStreet", street);
		return o;
	}

	ObjectNode alert(JsonNode inc, String street) {
		List<String> text = new ArrayList<>(), mp3s = new ArrayList<>();
		for (JsonNode s : inc.path("text"))
			text.add(s.asText());
		for (JsonNode s : inc.path("mp3"))
			mp3s.add(s.asText());
		return alert(inc.path("id").asText(), inc.path("bgimage").asText(), text, mp3s, street);
	}

	ObjectNode alerts(ArrayNode list) {
		ObjectNode o = m.createObjectNode();
		o.putArray("header_mp3").addObject().put("mp3", d.path("clips").path("header").asText());
		o.put("alert_list", list);
		o.putArray("footer_mp3").addObject().put("mp3", d.path("clips").path("footer").asText());
		return o;
	}

	// ---- replies ----
	/** get_traffic: pos and route may each be null */
	ObjectNode traffic(double[] pos, double[][] route) {
		ObjectNode o = m.createObjectNode();
		ArrayNode lines = o.putArray("polylines"), incs = o.putArray("incidents");
		if (route == null && pos != null && !covers(pos)) {
			o.put("travelTimeMins", -1);
			ObjectNode e = o.putObject("error");
			e.put("code", "400");
			e.put("message", "outside coverage");
			e.putArray("alert_mp3s").addObject().put("mp3", d.path("clips").path("outside").asText());
			return o;
		}
		Road street = pos == null ? null : nearestRoad(pos, ROUTE_KM);
		List<JsonNode> near = new ArrayList<>();
		for (JsonNode inc : d.path("incidents")) {
			double[] at = pt(inc.path("at"));
			if ((pos != null && km(pos, at) <= ALERT_KM) || (route != null && distKm(at, route) <= ROUTE_KM))
				near.add(inc);
		}
		int level = 0;
		String header;
		if (route != null) {
			level = routeLines(lines, route);
			int mins = travelTime(route, pos);
			o.put("travelTimeMins", mins);
			header = mins == -1 ? "Not on the route" : mins == -2 ? "Arrived" : "Travel time " + mins + " min";
		} else if (pos != null) {
			for (Road r : roads)
				level = Math.max(level, roadLines(lines, r, pos));
			if (street != null)
				level = street.level();
			o.put("travelTimeMins", -1);
			header = (street == null ? "Nearby" : street.name) + ": " + WORDS[level];
		} else {
			o.put("travelTimeMins", -3);
			header = "Waiting for your position";
		}
		o.put("headerMessage", header + (near.isEmpty() ? "" : ", " + near.size() + " incident(s)"));
		o.put("headerColor", "0x" + COLOURS[level]);
		ArrayNode list = m.createArrayNode();
		for (JsonNode inc : near) {
			incs.add(incident(inc));
			list.add(alert(inc, street == null ? null : street.name));
		}
		if (list.size() > 0)
			o.put("alerts", alerts(list));
		return o;
	}

	/** minutes left on the route from pos (all of it without pos); -1 off the route, -2 arrived */
	int travelTime(double[][] route, double[] pos) {
		double[] h = segHours(route);
		int from = 0;
		double part = 1, leftKm = 0, best = Double.MAX_VALUE;
		if (pos != null) {
			for (int i = 0; i < h.length; i++) {
				double[] p = proj(pos, route[i], route[i + 1]);
				if (p[0] < best) {
					best = p[0];
					from = i;
					part = 1 - p[1];
				}
			}
			if (best > ROUTE_KM)
				return -1;
		}
		double hours = 0;
		for (int i = from; i < h.length; i++) {
			double f = i == from ? part : 1;
			hours += h[i] * f;
			leftKm += km(route[i], route[i + 1]) * f;
		}
		if (pos != null && leftKm < ARRIVED_KM)
			return -2;
		return (int) Math.round(hours * 60);
	}

	ObjectNode majorHwy() {
		ObjectNode o = m.createObjectNode();
		ArrayNode lines = o.putArray("polylines"), incs = o.putArray("incidents");
		for (Road r : roads)
			if (r.highway)
				roadLines(lines, r, null);
		for (JsonNode inc : d.path("incidents"))
			incs.add(incident(inc));
		return o;
	}

	static boolean says(String text, String words) {
		return (" " + text.toLowerCase().replaceAll("[^a-z0-9]+", " ") + " ").contains(" " + words.toLowerCase() + " ");
	}

	/** get_voice_traffic: the streets named by the first spoken phrase (in "order") that names any */
	ObjectNode voice(JsonNode q) {
		ObjectNode o = m.createObjectNode();
		List<JsonNode> phrases = new ArrayList<>();
		for (JsonNode p : q == null ? m.createArrayNode() : q)
			phrases.add(p);
		phrases.sort(Comparator.comparingInt(p -> p.path("order").asInt()));
		for (JsonNode p : phrases) {
			String text = p.path("text").asText();
			Map<String, Integer> named = new HashMap<>();
			for (Road r : roads)
				if (says(text, r.name) || says(text, r.name.replaceFirst(" (Street|Road|Avenue|Drive)$", "")))
					named.merge(r.name, r.level(), Math::max);
			if (named.isEmpty())
				continue;
			ArrayNode lines = o.putArray("polylines"), incs = o.putArray("incidents"), list = m.createArrayNode();
			Set<String> names = new LinkedHashSet<>();
			int worst = 0;
			for (Road r : roads)
				if (named.containsKey(r.name)) {
					roadLines(lines, r, null);
					names.add(r.name);
					worst = Math.max(worst, r.level());
				}
			for (String name : names) {
				boolean any = false;
				for (JsonNode inc : d.path("incidents"))
					if (inc.path("road").asText().equals(name)) {
						incs.add(incident(inc));
						list.add(alert(inc, name));
						any = true;
					}
				int lv = named.get(name);
				if (!any)
					list.add(alert("road-" + name.toLowerCase().replace(' ', '-'), BG[lv], Arrays.asList(name, WORDS[lv]),
							Arrays.asList(d.path("clips").path("road").asText()), name));
			}
			o.put("travelTimeMins", -1);
			o.put("headerMessage", String.join(", ", names) + ": " + WORDS[worst]);
			o.put("headerColor", "0x" + COLOURS[worst]);
			o.put("alerts", alerts(list));
			return o;
		}
		ObjectNode e = o.putObject("error");
		e.put("code", "404");
		e.put("message", "no street matched");
		e.putArray("alert_mp3s");
		return o;
	}

	ObjectNode pois(double[] pos, String base) {
		ObjectNode o = m.createObjectNode();
		ArrayNode a = o.putArray("pois");
		for (JsonNode p : d.path("pois")) {
			double[] at = pt(p.path("at"));
			if (pos == null || km(pos, at) > POI_KM)
				continue;
			ObjectNode n = a.addObject();
			n.put("id", p.path("id").asText());
			n.put("icon", p.path("icon").asText());
			String url = p.path("url").asText();
			n.put("url", url.startsWith("http") ? url : base + url);
			n.put("lat", at[0]);
			n.put("log", at[1]);
		}
		return o;
	}

	// ---- route finder ----
	int node(double[] p) {
		String k = Math.round(p[0] * 1e6) + "," + Math.round(p[1] * 1e6);
		Integer i = nodeIds.get(k);
		if (i == null) {
			i = nodes.size();
			nodeIds.put(k, i);
			nodes.add(p);
			edges.add(new ArrayList<>());
		}
		return i;
	}

	/** the two nodes of the road segment nearest to p */
	int[] nearestSegment(double[] p) {
		int[] best = null;
		double bk = Double.MAX_VALUE;
		for (Road r : roads)
			for (int i = 0; i + 1 < r.pts.length; i++) {
				double k = proj(p, r.pts[i], r.pts[i + 1])[0];
				if (k < bk) {
					bk = k;
					best = new int[] {node(r.pts[i]), node(r.pts[i + 1])};
				}
			}
		return best;
	}

	double cost(double[] a, double[] b, int w) {
		return w == 1 ? km(a, b) : hours(a, b);
	}

	/** the road nodes from a to b, the shortest by weight w (1 = km, 2 = hours), entering and leaving the road
	 * network at the ends of the segments nearest to a and b */
	List<double[]> path(double[] a, double[] b, int w) {
		double[] dist = new double[nodes.size()];
		int[] prev = new int[nodes.size()];
		Arrays.fill(dist, Double.MAX_VALUE);
		Arrays.fill(prev, -1);
		PriorityQueue<double[]> q = new PriorityQueue<>(Comparator.comparingDouble((double[] e) -> e[1]));
		for (int s : nearestSegment(a))
			if (cost(a, nodes.get(s), w) < dist[s]) {
				dist[s] = cost(a, nodes.get(s), w);
				q.add(new double[] {s, dist[s]});
			}
		while (!q.isEmpty()) {
			double[] e = q.poll();
			int u = (int) e[0];
			if (e[1] > dist[u])
				continue;
			for (double[] ed : edges.get(u)) {
				int v = (int) ed[0];
				if (dist[u] + ed[w] < dist[v]) {
					dist[v] = dist[u] + ed[w];
					prev[v] = u;
					q.add(new double[] {v, dist[v]});
				}
			}
		}
		int t = -1;
		for (int e : nearestSegment(b))
			if (t == -1 || dist[e] + cost(b, nodes.get(e), w) < dist[t] + cost(b, nodes.get(t), w))
				t = e;
		LinkedList<double[]> p = new LinkedList<>();
		for (int v = t; v != -1; v = prev[v])
			p.addFirst(nodes.get(v));
		return p;
	}

	static double[][] join(double[] a, List<double[]> via, double[] b) {
		List<double[]> all = new ArrayList<>();
		all.add(a);
		all.addAll(via);
		all.add(b);
		List<double[]> out = new ArrayList<>();
		for (double[] p : all)
			if (out.isEmpty() || km(out.get(out.size() - 1), p) > 0.001)
				out.add(p);
		return out.toArray(new double[0][]);
	}

	static class End {
		String addr, missing;
		double[] at;
		List<JsonNode> cands;
	}

	static String text(JsonNode n, String key) {
		JsonNode v = n.get(key);
		return v == null || v.isNull() ? null : v.asText();
	}

	End end(JsonNode r, String p, double[] from, boolean pick) {
		End e = new End();
		String add = text(r, p + "_add");
		if (add != null && !add.trim().isEmpty()) {
			List<JsonNode> hits = new ArrayList<>();
			for (JsonNode a : d.path("addresses"))
				if (a.path("address").asText().equalsIgnoreCase(add.trim()))
					hits.add(a);
			if (hits.isEmpty())
				for (JsonNode a : d.path("addresses"))
					if (a.path("address").asText().toLowerCase().contains(add.trim().toLowerCase()))
						hits.add(a);
			hits.sort(Comparator.comparingDouble(a -> km(from, pt(a.path("at")))));
			if (hits.isEmpty())
				e.missing = add;
			else if (hits.size() > 1 && !pick)
				e.cands = hits;
			else {
				e.addr = hits.get(0).path("address").asText();
				e.at = pt(hits.get(0).path("at"));
			}
		} else if (text(r, p + "_lat") != null && text(r, p + "_log") != null) {
			e.at = new double[] {Double.parseDouble(text(r, p + "_lat")), Double.parseDouble(text(r, p + "_log"))};
			e.addr = String.format("%.5f, %.5f", e.at[0], e.at[1]);
			for (JsonNode a : d.path("addresses"))
				if (km(e.at, pt(a.path("at"))) < 0.2)
					e.addr = a.path("address").asText();
		} else
			e.missing = p.equals("o") ? "(no origin given)" : "(no destination given)";
		return e;
	}

	/**
	 * find_routes; the routes made are kept in found under their ids. Travel times are worked out after the first
	 * request that takes the best address (supp_cands): the same request asked again gets them (trafficLoaded).
	 */
	ObjectNode findRoutes(JsonNode r, Map<String, double[][]> found) {
		boolean pick = r.path("supp_cands").asBoolean(), loaded = pick && !timed.add(r.toString());
		double[] cl = r.path("cl_lat").asDouble() != 0 ? new double[] {r.path("cl_lat").asDouble(), r.path("cl_log").asDouble()} : centre();
		End o = end(r, "o", cl, pick), de = end(r, "d", cl, pick);
		ObjectNode res = m.createObjectNode();
		res.put("matchedOriginAddress", o.addr == null ? "" : o.addr);
		res.put("matchedOriginPoint", point(o.at == null ? centre() : o.at));
		res.put("matchedDestinationAddress", de.addr == null ? "" : de.addr);
		res.put("matchedDestinationPoint", point(de.at == null ? centre() : de.at));
		ArrayNode[] cands = {res.putArray("candidateOriginAddresses"), res.putArray("candidateOriginDistances"),
				res.putArray("candidateDestinationAddresses"), res.putArray("candidateDestinationDistances")};
		ArrayNode routes = res.putArray("routes");
		res.put("trafficLoaded", loaded);
		res.put("errorCode", "");
		res.put("errorMessage", "");
		if (o.missing != null || de.missing != null) {
			res.put("errorCode", "ADDRESS_NOT_FOUND");
			res.put("errorMessage", "Could not find the address " + (o.missing != null ? o.missing : de.missing));
			return res;
		}
		End[] ends = {o, de};
		for (int i = 0; i < 2; i++)
			for (JsonNode a : ends[i].cands == null ? m.createArrayNode() : ends[i].cands) {
				cands[2 * i].add(a.path("address").asText());
				cands[2 * i + 1].add(Math.round(km(cl, pt(a.path("at"))) * 100) / 100.0);
			}
		if (o.cands != null || de.cands != null)
			return res;
		double k = Math.cos(Math.toRadians(o.at[0])), dy = de.at[0] - o.at[0], dx = (de.at[1] - o.at[1]) * k;
		double[] bend = {(o.at[0] + de.at[0]) / 2 + dx * 0.25, (o.at[1] + de.at[1]) / 2 - dy * 0.25 / k};
		List<double[][]> alts = new ArrayList<>();
		for (double[][] alt : new double[][][] {join(o.at, path(o.at, de.at, 2), de.at), join(o.at, path(o.at, de.at, 1), de.at),
				join(o.at, Arrays.asList(new double[][] {bend}), de.at)}) {
			boolean seen = false;
			for (double[][] a : alts)
				seen |= Arrays.deepEquals(a, alt);
			if (!seen)
				alts.add(alt);
		}
		String base = text(r, "route_id") == null ? "route" : text(r, "route_id");
		for (int i = 0; i < alts.size(); i++) {
			double[][] pts = alts.get(i);
			String id = base + "|alt" + (i + 1);
			found.put(id, pts);
			ObjectNode n = routes.addObject();
			n.put("id", id);
			double len = length(pts);
			n.put("lengthKM", Math.round(len * 100) / 100.0);
			double hours = 0;
			for (double h : segHours(pts))
				hours += h;
			n.put("travelTimeMins", loaded ? (int) Math.max(1, Math.round(hours * 60)) : 0);
			n.put("avoidReason", "");
			n.put("annotationGeoPoint", point(along(pts, len / 2)));
			ArrayNode incs = n.putArray("incidents");
			for (JsonNode inc : d.path("incidents"))
				if (distKm(pt(inc.path("at")), pts) <= ROUTE_KM)
					incs.add(incident(inc));
			ArrayNode lines = n.putArray("polylines");
			if (loaded)
				routeLines(lines, pts);
			else
				line(lines, Arrays.asList(pts), "3366CC", 6);
		}
		return res;
	}

	static double[] along(double[][] line, double at) {
		for (int i = 0; i + 1 < line.length; i++) {
			double k = km(line[i], line[i + 1]);
			if (at <= k && k > 0)
				return new double[] {line[i][0] + (line[i + 1][0] - line[i][0]) * at / k, line[i][1] + (line[i + 1][1] - line[i][1]) * at / k};
			at -= k;
		}
		return line[line.length - 1];
	}
}
