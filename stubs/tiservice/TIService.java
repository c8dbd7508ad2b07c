// Stand-in for the app's SOAP web service (its server cannot be had) and for the Google directions
// service that MapUnitate asks for a route: a small working replacement on the JDK's HTTP server.
package tiservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The tourist-information service on 127.0.0.1. A SOAP 1.1 POST (any path) runs the operation named
 * by its "function" property; GET /img/NAME serves placeholder PNGs and uploaded photos; a GET of
 * .../maps/api/directions/json (also as a proxy request for the absolute Google URL) answers a route.
 * Its data is the seed file (stubs/tiservice/seed.xml, or the path in system property
 * "tiservice.seed"), read again at each start; what users add is kept until stop.
 */
public final class TIService {
	private static final ZoneId ZONE = ZoneId.of("Europe/Bucharest");
	/** Tables by the seed's tag names: county, city, recommended, subcat, subsubcat, unit, user, comment. */
	private static final Map<String, List<Map<String, String>>> data = new HashMap<String, List<Map<String, String>>>();
	/** Image bytes by file name: uploaded photos and the placeholders made so far. */
	private static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private static HttpServer server;
	private static ExecutorService pool;
	private static String base;

	private TIService() {
	}

	/** Loads the seed and serves on 127.0.0.1:port (0 picks a free port); returns the port. */
	public static synchronized int start(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		load(new File(System.getProperty("tiservice.seed", "stubs/tiservice/seed.xml")));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", TIService::handle);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	// ---------------------------------------------------------------- seed

	private static void load(File seed) throws Exception {
		data.clear();
		images.clear();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		for (Node n = factory.newDocumentBuilder().parse(seed).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Map<String, String> row = new HashMap<String, String>();
			NamedNodeMap attributes = n.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
				row.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			if (n.getNodeName().equals("series")) {
				int count = Integer.parseInt(row.get("count"));
				for (int i = 1; i <= count; i++)
					seedUnit(member(row, i, count));
			} else if (n.getNodeName().equals("unit")) {
				seedUnit(row);
			} else {
				if (n.getNodeName().equals("comment"))
					row.put("images", names("c" + row.get("id") + "_", row.getOrDefault("images", "0")));
				table(n.getNodeName()).add(row);
			}
		}
	}

	/** Unit number i of a series: formats, alternatives and a place on a spiral around lat/lon. */
	private static Map<String, String> member(Map<String, String> series, int i, int count) {
		Map<String, String> unit = new HashMap<String, String>();
		for (Map.Entry<String, String> e : series.entrySet()) {
			String[] choices = e.getValue().split(";");
			String value = choices[(i - 1) % choices.length];
			unit.put(e.getKey(), value.contains("%") ? String.format(Locale.ROOT, value, i) : value);
		}
		double r = Double.parseDouble(series.get("spread")) * Math.sqrt((double) i / count), angle = i * 2.4;
		unit.put("id", String.valueOf(Integer.parseInt(series.get("id")) + i - 1));
		unit.put("lat", String.format(Locale.ROOT, "%.5f", Double.parseDouble(series.get("lat")) + r * Math.sin(angle)));
		unit.put("lon", String.format(Locale.ROOT, "%.5f", Double.parseDouble(series.get("lon")) + r * Math.cos(angle)));
		return unit;
	}

	/** Seed counts of images become placeholder names; one opening entry stands for every day. */
	private static void seedUnit(Map<String, String> u) {
		String id = u.get("id");
		u.put("images", names("u" + id + "_", u.getOrDefault("images", "0")));
		String open = u.getOrDefault("open", "");
		u.put("open", open.isEmpty() || open.contains("|") ? open : String.join("|", Collections.nCopies(7, open)));
		for (String key : new String[] { "scat", "sscat", "recommended" })
			u.putIfAbsent(key, "0");
		table("unit").add(u);
	}

	private static String names(String prefix, String count) {
		List<String> list = new ArrayList<String>();
		for (int i = 1; i <= Integer.parseInt(count); i++)
			list.add(prefix + i + ".png");
		return String.join("|", list);
	}

	private static List<Map<String, String>> table(String name) {
		return data.computeIfAbsent(name, k -> new ArrayList<Map<String, String>>());
	}

	private static Map<String, String> find(String table, String key, String value) {
		return table(table).stream().filter(r -> value != null && value.equalsIgnoreCase(r.get(key))).findFirst().orElse(null);
	}

	private static Map<String, String> unit(String id) {
		Map<String, String> u = find("unit", "id", id);
		if (u == null)
			throw new IllegalArgumentException("Unitate inexistentă: " + id);
		return u;
	}

	private static String nextId(String table) {
		return String.valueOf(table(table).stream().mapToInt(r -> Integer.parseInt(r.get("id"))).max().orElse(0) + 1);
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				String name = path.substring(5);
				byte[] image = images.computeIfAbsent(name, TIService::placeholder);
				send(ex, image == null ? 404 : 200, name.endsWith(".png") ? "image/png" : "image/jpeg", image == null ? new byte[0] : image);
			} else if (path.endsWith("/directions/json")) {
				send(ex, 200, "application/json; charset=utf-8", directions(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
			} else {
				soap(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Reads the call's properties, runs it and answers its text in one "return" element, or a Fault. */
	private static void soap(HttpExchange ex) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(ex.getRequestBody())
				.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
		Element call = firstElement(body.getFirstChild());
		Map<String, String> p = new HashMap<String, String>();
		for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling()))
			p.put(e.getLocalName(), e.getTextContent());
		String reply;
		int status = 200;
		try {
			String answer;
			synchronized (TIService.class) {
				answer = call(p);
			}
			reply = "<ns1:" + call.getLocalName() + "Response xmlns:ns1=\"" + esc(call.getNamespaceURI()) + "\"><return>" + esc(answer)
					+ "</return></ns1:" + call.getLocalName() + "Response>";
		} catch (Exception e) {
			status = 500;
			reply = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
					+ "</faultstring></SOAP-ENV:Fault>";
		}
		send(ex, status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>" + reply + "</SOAP-ENV:Body></SOAP-ENV:Envelope>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static Element firstElement(Node n) {
		while (n != null && !(n instanceof Element))
			n = n.getNextSibling();
		return (Element) n;
	}

	// ---------------------------------------------------------------- operations

	private static String call(Map<String, String> p) {
		String lang = p.containsKey("soaplang") ? p.get("soaplang") : p.get("lang");
		String function = String.valueOf(p.get("function"));
		switch (function) {
		case "SOAPGetSubCats":
			return records(table("subcat").stream().map(s -> record("sc_id", s.get("id"), "l_name", name(s, lang))));
		case "SOAPGetSubSubCats":
			return records(table("subsubcat").stream().filter(s -> find("subcat", "id", s.get("subcat")).get("cat").equals(p.get("catID")))
					.map(s -> record("sc_id", s.get("subcat") + "-" + s.get("id"), "l_name", name(s, lang))));
		case "SOAPGetSearchCityList":
			return cities(table("city").stream().filter(c -> fold(c.get("name")).contains(fold(p.get("search")))));
		case "SOAPGetRecommendedCities":
			return cities(table("recommended").stream().filter(r -> r.get("country").equalsIgnoreCase(p.get("country")))
					.map(r -> find("city", "id", r.get("city"))));
		case "SOAPGetUnitList": {
			String[] o = p.get("option").split(",");
			String city = o.length > 2 ? o[2] : "0", subsubcat = o.length > 3 ? o[3] : "0";
			double km = Double.parseDouble(p.getOrDefault("perimetru", "0"));
			Predicate<Map<String, String>> where = city.equals("0") ? u -> distance(u, o) <= km : u -> u.get("city").equals(city);
			return units(table("unit").stream().filter(u -> u.get("cat").equals(p.get("category")))
					.filter(u -> subsubcat.equals("0") || u.get("sscat").equals(subsubcat)).filter(where), o,
					Integer.parseInt(p.getOrDefault("limitstart", "0")), Integer.parseInt(p.getOrDefault("limit", "20")),
					"1".equals(p.get("images")), lang);
		}
		case "SOAPGetUnitListSolid": {
			String[] o = p.get("option").split(",");
			double km = Double.parseDouble(p.get("area"));
			return units(table("unit").stream().filter(u -> distance(u, o) <= km), o, 0, Integer.MAX_VALUE, false, lang);
		}
		case "SOAPGetUnitFavList":
			return records(Arrays.stream(p.get("favorits").split(",")).map(id -> find("unit", "id", id.trim())).filter(u -> u != null)
					.map(u -> unitRecord(u, p.get("option").split(","), false, false, lang)));
		case "SOAPSearchUnits": {
			String[] o = p.get("option").split(",");
			return units(table("unit").stream().filter(u -> fold(u.get("name")).contains(fold(p.get("keyword")))), o, 0, Integer.MAX_VALUE,
					false, lang);
		}
		case "SOAPGetUnit":
			return records(Stream.of(unitRecord(unit(p.get("uid")), p.get("latlong").split(","), true, true, lang)));
		case "SOAPGetComments":
			return records(table("comment").stream().filter(c -> c.get("unit").equals(p.get("uid")))
					.sorted(Comparator.comparingInt((Map<String, String> c) -> Integer.parseInt(c.get("id"))).reversed()).map(c -> {
						List<String> urls = urls(c.get("images"));
						return record("name", c.get("name"), "positive", c.get("positive"), "negative", c.get("negative"), "stars", c.get("stars"),
								"date", c.get("date"), "location", c.get("location"), "images_count", String.valueOf(urls.size()),
								"images_url", String.join("|", urls), "images_orig_url", String.join("|", urls));
					}));
		case "SOAPNewUserComment": {
			Map<String, String> user = find("user", "token", p.get("token"));
			if (user == null)
				return "";
			Map<String, String> c = new HashMap<String, String>();
			c.put("id", nextId("comment"));
			c.put("unit", unit(p.get("id")).get("id"));
			c.put("name", user.get("name"));
			c.put("location", user.get("city") + ", " + user.get("country"));
			c.put("date", LocalDate.now(ZONE).toString());
			c.put("stars", String.valueOf(Math.round(Double.parseDouble(p.get("stars")))));
			for (String key : new String[] { "positive", "negative", "amfostaici", "vorsarevinaici", "vreausaajungaici", "voyagetype" })
				c.put(key, p.getOrDefault(key, ""));
			c.put("images", "");
			table("comment").add(c);
			return c.get("id");
		}
		case "SOAPSaveCommentPhoto": {
			Map<String, String> c = find("comment", "id", p.get("commentid"));
			if (c == null)
				throw new IllegalArgumentException("Comentariu inexistent: " + p.get("commentid"));
			String name = photo(p.get("image"));
			c.put("images", c.get("images").isEmpty() ? name : c.get("images") + "|" + name);
			return base + "/img/" + name;
		}
		case "SoapUserLogin": {
			Map<String, String> user = find("user", "email", p.get("email"));
			if (user == null || !user.get("password").equals(p.get("password")))
				return login(null, "E-mail sau parolă greșită");
			return login(user, "");
		}
		case "SoapUserRegister": {
			for (String key : new String[] { "name", "email", "password", "city", "country" })
				if (p.getOrDefault(key, "").trim().isEmpty())
					return login(null, "Completați toate câmpurile");
			if (find("user", "email", p.get("email").trim()) != null)
				return login(null, "Adresa de e-mail este deja înregistrată");
			Map<String, String> user = new HashMap<String, String>();
			for (String key : new String[] { "name", "email", "password", "city", "country" })
				user.put(key, p.get(key).trim());
			user.put("id", nextId("user"));
			user.put("token", UUID.randomUUID().toString());
			table("user").add(user);
			return login(user, "");
		}
		case "SOAPAddUnit":
			return addUnit(p);
		default:
			throw new IllegalArgumentException("Funcție necunoscută: " + function);
		}
	}

	private static String login(Map<String, String> user, String error) {
		return records(Stream.of(record("userid", user == null ? "" : user.get("id"), "usertoken", user == null ? "" : user.get("token"),
				"errormessage", error)));
	}

	/** Classification ids of add_step_2: 1..5 stars, then 13, 6, 7, 8, 9 for 1..5 daisies. */
	private static final List<String> DAISIES = Arrays.asList("13", "6", "7", "8", "9");

	private static String addUnit(Map<String, String> p) {
		if (find("user", "token", p.get("token")) == null)
			throw new IllegalArgumentException("Utilizator neautentificat");
		Map<String, String> u = new HashMap<String, String>();
		String stars = p.getOrDefault("stars", "0");
		u.put("id", nextId("unit"));
		u.put("cat", p.get("id"));
		u.put("scat", p.getOrDefault("subcatID", "0"));
		u.put("sscat", p.getOrDefault("subsubcatID", "0"));
		u.put("city", p.get("cityID"));
		u.put("class", DAISIES.contains(stars) ? (DAISIES.indexOf(stars) + 1) + "DAISYES"
				: stars.matches("[1-5]") ? stars + "STARS" : "");
		u.put("status", "OFF");
		String[][] fields = { { "name", "name" }, { "address", "address" }, { "phone", "telefon" }, { "email", "email" }, { "url", "web" },
				{ "desc", "description" }, { "places", "capacity" }, { "rooms", "rooms" }, { "lat", "latitude" }, { "lon", "longitude" } };
		for (String[] f : fields)
			u.put(f[0], p.getOrDefault(f[1], ""));
		if (Double.parseDouble(u.get("lat")) == 0 || Double.parseDouble(u.get("lon")) == 0) {
			u.put("lat", "");
			u.put("lon", "");
		}
		String[] t = p.getOrDefault("openat", "").split("\\|");
		List<String> days = new ArrayList<String>();
		for (int i = 0; i + 1 < t.length; i += 2)
			days.add(t[i] + "-" + t[i + 1]);
		u.put("open", String.join("|", days));
		u.put("images", p.getOrDefault("image", "").isEmpty() ? "" : photo(p.get("image")));
		u.put("recommended", "0");
		table("unit").add(u);
		return u.get("id");
	}

	/** Stores an uploaded Base64 JPEG; returns its file name. */
	private static String photo(String base64) {
		String name = "photo" + (images.keySet().stream().filter(n -> n.startsWith("photo")).count() + 1) + ".jpg";
		images.put(name, Base64.getMimeDecoder().decode(base64));
		return name;
	}

	// ---------------------------------------------------------------- replies

	private static String record(String... keyValues) {
		StringBuilder sb = new StringBuilder("<record>");
		for (int i = 0; i < keyValues.length; i += 2)
			sb.append('<').append(keyValues[i]).append('>').append(esc(keyValues[i + 1] == null ? "" : keyValues[i + 1]))
					.append("</").append(keyValues[i]).append('>');
		return sb.append("</record>").toString();
	}

	private static String records(Stream<String> records) {
		return "<records>" + records.collect(Collectors.joining()) + "</records>";
	}

	private static String cities(Stream<Map<String, String>> cities) {
		return records(cities.map(c -> record("cy_id", c.get("id"), "cy_name", c.get("name"), "cy_lat", c.get("lat"), "cy_long", c.get("lon"))));
	}

	/** Nearest first (units without a position last), then the page [start, start + limit). */
	private static String units(Stream<Map<String, String>> units, String[] from, int start, int limit, boolean images, String lang) {
		return records(units.sorted(Comparator.comparingDouble(u -> distance(u, from))).skip(start).limit(limit)
				.map(u -> unitRecord(u, from, images, false, lang)));
	}

	/** One unit with the tags UnitateHandler reads (a located unit has a map image); full adds ShowUnitateHandler's ones. */
	private static String unitRecord(Map<String, String> u, String[] from, boolean images, boolean full, String lang) {
		double km = distance(u, from);
		List<String> urls = urls(u.get("images"));
		Map<String, String> subsubcat = find("subsubcat", "id", u.get("sscat"));
		List<String> kv = new ArrayList<String>(Arrays.asList("u_id", u.get("id"), "l_name", u.get("name"), "u_cat", u.get("cat"),
				"u_scat", u.get("scat"), "u_subsubcat", u.get("sscat"), "u_sscat", subsubcat == null ? "" : name(subsubcat, lang),
				"u_city", find("city", "id", u.get("city")).get("name"), "u_address", u.get("address"), "u_lat", u.get("lat"), "u_long", u.get("lon"),
				"u_distance_from", Double.isInfinite(km) ? "0" : String.format(Locale.ROOT, "%.2f", km), "u_phonenumber", u.get("phone"),
				"u_email", u.get("email"), "u_url", u.get("url"), "u_img", urls.isEmpty() ? "" : urls.get(0),
				"u_map", u.get("lat").isEmpty() ? "" : base + "/img/m" + u.get("id") + ".png", "u_classification", u.get("class"),
				"u_status_1", status(u), "u_open_time", u.get("open"), "u_open_today", today(u.get("open")), "u_recommended", u.get("recommended"),
				"u_vote_count", String.valueOf(table("comment").stream().filter(c -> c.get("unit").equals(u.get("id"))).count())));
		if (images || full)
			kv.addAll(Arrays.asList("u_images", String.join("|", urls)));
		if (full)
			kv.addAll(Arrays.asList("l_desc", URLEncoder.encode(u.getOrDefault("desc", ""), StandardCharsets.UTF_8), "u_capacity", u.get("rooms"),
					"u_capacity_unit", u.get("places"), "u_gastro_type", u.get("gastro")));
		return record(kv.toArray(new String[0]));
	}

	private static List<String> urls(String names) {
		List<String> urls = new ArrayList<String>();
		for (String name : names.split("\\|"))
			if (!name.isEmpty())
				urls.add(base + "/img/" + name);
		return urls;
	}

	private static String name(Map<String, String> row, String lang) {
		return "en".equalsIgnoreCase(lang) && row.containsKey("en") ? row.get("en") : row.get("name");
	}

	/** Today's entry of the week's hours (Monday first), "" when the unit has none. */
	private static String today(String open) {
		String[] days = open.split("\\|");
		return days.length < 7 ? "" : days[LocalDate.now(ZONE).getDayOfWeek().getValue() - 1];
	}

	/** Accommodation keeps its room status; others are GREEN while open now, RED when closed, OFF without hours. */
	private static String status(Map<String, String> u) {
		if (u.get("cat").equals("1"))
			return u.getOrDefault("status", "OFF");
		String today = today(u.get("open"));
		if (today.isEmpty())
			return "OFF";
		String[] t = today.split("-");
		int now = LocalTime.now(ZONE).toSecondOfDay() / 60, from = minutes(t[0]), to = minutes(t[1]);
		boolean open = from < to ? now >= from && now < to : from > to && (now >= from || now < to);
		return open ? "GREEN" : "RED";
	}

	private static int minutes(String hhmm) {
		String[] t = hhmm.trim().split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	// ---------------------------------------------------------------- geography

	/** Kilometres from "lat,lon" to the unit; infinite for a unit without a position. */
	private static double distance(Map<String, String> u, String[] from) {
		if (u.get("lat").isEmpty() || u.get("lon").isEmpty())
			return Double.POSITIVE_INFINITY;
		return km(Double.parseDouble(from[0]), Double.parseDouble(from[1]), Double.parseDouble(u.get("lat")), Double.parseDouble(u.get("lon")));
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A route as the Google directions service gives it: ten straight steps from origin to destination. */
	private static String directions(Map<String, String> q) {
		// Google's directions service also takes place names as origin and destination, while here
		// each must be "lat,lon". Anything else throws NumberFormatException, which handle answers
		// with HTTP 500 and plain text instead of a JSON status.
		String[] a = q.get("origin").split(","), b = q.get("destination").split(",");
		double lat1 = Double.parseDouble(a[0]), lon1 = Double.parseDouble(a[1]), lat2 = Double.parseDouble(b[0]), lon2 = Double.parseDouble(b[1]);
		StringBuilder points = new StringBuilder();
		long lastLat = 0, lastLon = 0;
		for (int i = 0; i <= 10; i++) {
			long lat = Math.round((lat1 + (lat2 - lat1) * i / 10) * 1e5), lon = Math.round((lon1 + (lon2 - lon1) * i / 10) * 1e5);
			polyline(points, lat - lastLat);
			polyline(points, lon - lastLon);
			lastLat = lat;
			lastLon = lon;
		}
		double km = km(lat1, lon1, lat2, lon2);
		// Travel time assumes a flat 40 km/h over the straight-line distance, whereas Google times
		// the route along the roads. For example, 20 km gives round(20 / 40 * 60) = 30 minutes,
		// and anything under about 0.33 km still reports 1 minute.
		long minutes = Math.max(1, Math.round(km / 40 * 60));
		String distance = km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.ROOT, "%.1f km", km);
		String duration = (minutes >= 60 ? minutes / 60 + (minutes >= 120 ? " hours " : " hour ") : "") + minutes % 60 + " mins";
		// The reply always has status OK and holds only overview_polyline and one leg with
		// addresses, distance and duration. Google's reply carries further fields such as steps
		// and bounds, and it can report other statuses such as ZERO_RESULTS or NOT_FOUND.
		return "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":" + json(points.toString()) + "},\"legs\":[{\"start_address\":"
				+ json(nearestCity(lat1, lon1)) + ",\"end_address\":" + json(nearestCity(lat2, lon2)) + ",\"distance\":{\"text\":" + json(distance)
				+ ",\"value\":" + Math.round(km * 1000) + "},\"duration\":{\"text\":" + json(duration) + ",\"value\":" + minutes * 60 + "}}]}]}";
	}

	private static void polyline(StringBuilder sb, long value) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		for (; v >= 0x20; v >>= 5)
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
		sb.append((char) (v + 63));
	}

	private static String nearestCity(double lat, double lon) {
		// Google's start and end addresses come from its geocoding of the points. Here an address
		// is the nearest seed city by great-circle distance, with that city's county, so two
		// points near the same city get the same address. With no cities seeded, get() throws
		// NoSuchElementException.
		Map<String, String> c = table("city").stream().min(Comparator.comparingDouble(
				(Map<String, String> x) -> km(lat, lon, Double.parseDouble(x.get("lat")), Double.parseDouble(x.get("lon"))))).get();
		return c.get("name") + ", " + find("county", "id", c.get("county")).get("name") + ", România";
	}

	// ---------------------------------------------------------------- helpers

	/** A solid-colour PNG for any *.png name (map images "m*" are larger); null for other names. */
	private static byte[] placeholder(String name) {
		if (!name.endsWith(".png"))
			return null;
		int w = name.startsWith("m") ? 480 : 320, h = name.startsWith("m") ? 480 : 240;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
		image.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	/** Lower case without diacritics, so "brasov" finds "Brașov". */
	private static String fold(String s) {
		return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A JSON string with everything outside printable ASCII escaped, so any reader charset works. */
	private static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}
}
