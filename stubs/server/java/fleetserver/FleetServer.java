// Stand-in for the app's fleet server (SOAP on :9997/:9999, REST on :10002/:10005, WebSocket on
// :8183, raw TCP engine command): the real server can't be had here. It answers the calls of
// the server contract (shared/server-contract.md) from its own data file (/fleet-data.txt on the class path),
// computing each reply from the request and keeping what a request changes (lock, driver, engine).
// Clients reach it as their HTTP proxy (http.proxyHost/http.proxyPort): the absolute URI of each
// request names the endpoint asked for. The engine command comes on a plain loopback socket whose
// port the car rows give.
package fleetserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.*;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class FleetServer implements Closeable {
  private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());
  private static final Pattern DATE = Pattern.compile(
      "(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");
  private static final Pattern ENGINE = Pattern.compile("\\(00(.+?)AV01([01])\\)");
  private static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
  private static final DateTimeFormatter DASH = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  private static final List<String> OFF = List.of("熄火", "停車", "失聯");
  private static final List<String> MOVING = List.of("行駛", "超速");

  /** One track point of a car: minute of the day and what the car reported. */
  record Point(int min, String lon, String lat, String speed, String dir, String status, String addr) {}
  /** A point placed on a day. */
  record Fix(LocalDateTime t, Point p) {}
  /** A run of fixes with one status, until the next run starts; km driven meanwhile. */
  record Run(Fix first, LocalDateTime end, double km) {}

  private final Map<String, List<Map<String, String>>> data;
  private final Map<String, Map<String, String>> cars = new LinkedHashMap<>();
  private final Map<String, List<Point>> track = new HashMap<>();
  private final Map<WebSocket, String> signUps = new ConcurrentHashMap<>();
  private final Set<String> failing = ConcurrentHashMap.newKeySet();
  private final Map<String, Integer> calls = new ConcurrentHashMap<>();
  private volatile long delay;
  private final MockWebServer http = new MockWebServer();
  private final ServerSocket engine;
  private volatile Object version;
  private String lastUser = "";
  private String[] savedProxy;

  private FleetServer() throws IOException {
    data = load();
    version = data.get("version").get(0).get("version");
    for (Map<String, String> c : data.get("cars")) cars.put(c.get("imei"), new HashMap<>(c));
    for (Map<String, String> r : data.get("track")) {
      String[] span = r.get("time").split("[-/]");
      int from = minute(span[0]), to = span.length > 1 ? minute(span[1]) : from;
      int step = span.length > 2 ? Integer.parseInt(span[2]) : 1;
      for (int m = from; m <= to; m += step) {
        track.computeIfAbsent(r.get("imei"), k -> new ArrayList<>()).add(new Point(m, r.get("lon"),
            r.get("lat"), r.get("speed"), r.get("direction"), r.get("status"), r.get("address")));
      }
    }
    engine = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(this::engineLoop, "fleet-engine");
    t.setDaemon(true);
    t.start();
    MWS_LOG.setLevel(Level.WARNING);
    http.setDispatcher(new Dispatcher() {
      @Override public MockResponse dispatch(RecordedRequest request) {
        return FleetServer.this.dispatch(request).setHeadersDelay(delay, TimeUnit.MILLISECONDS);
      }
    });
    http.start(InetAddress.getByName("127.0.0.1"), 0);
  }

  /** Starts the HTTP/WebSocket port and the engine-command socket, both on loopback. */
  public static FleetServer start() throws IOException {
    return new FleetServer();
  }

  /** The HTTP port, to be used as http.proxyPort. */
  public int port() {
    return http.getPort();
  }

  /** Points the JVM's HTTP proxy setting at this server (restored by close). */
  public void useAsProxy() {
    if (savedProxy == null) {
      savedProxy = new String[] {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
    }
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port()));
  }

  /** The IMEI lists (comma text) that open WebSockets have signed up with. */
  public List<String> signUps() {
    return new ArrayList<>(signUps.values());
  }

  /**
   * Sends a text to each signed-up WebSocket whose IMEI list holds the text's IMEI (the JSON
   * "IMEI" key, or the part before the first comma); to all of them if the text names none.
   * Returns how many sockets it went to.
   */
  public int push(String text) {
    String imei;
    try {
      imei = text.trim().startsWith("{")
          ? JsonParser.parseString(text).getAsJsonObject().get("IMEI").getAsString() : text.split(",")[0];
    } catch (RuntimeException e) {
      imei = null;
    }
    int sent = 0;
    for (Map.Entry<WebSocket, String> s : signUps.entrySet()) {
      if (imei == null || List.of(s.getValue().split(",")).contains(imei)) {
        if (s.getKey().send(text)) sent++;
      }
    }
    return sent;
  }

  /** The car's current 32-field row as selCarList gives it, or null for an unknown IMEI. */
  public synchronized String car(String imei) {
    Map<String, String> c = cars.get(imei);
    return c == null ? null : String.join(",", carRow(c));
  }

  /** Moves the car, as its next report would. */
  public synchronized void move(String imei, String lon, String lat) {
    cars.get(imei).put("lon", lon);
    cars.get(imei).put("lat", lat);
  }

  /** Changes the app version VerSel answers: text in quotes, a number as a bare JSON number. */
  public void setVersion(Object version) {
    this.version = version;
  }

  /** Answers each call (WebSocket handshakes too) that many milliseconds late from now on, as over a slow link. */
  public void delay(long millis) {
    delay = millis;
  }

  /** How many times the SOAP method was called. */
  public int calls(String method) {
    return calls.getOrDefault(method, 0);
  }

  /** Answers every call to the path (SOAP: "/") with HTTP 500 and the web API's error object from now on, as when its database is down. */
  public void fail(String path) {
    failing.add(path);
  }

  /** Closes the signed-up WebSockets with a close handshake, the server staying up. */
  public void closeWebSockets() {
    for (WebSocket ws : signUps.keySet()) ws.close(1001, null);
    signUps.clear();
  }

  @Override public void close() throws IOException {
    closeWebSockets();
    engine.close();
    http.shutdown();
    if (savedProxy != null) {
      restore("http.proxyHost", savedProxy[0]);
      restore("http.proxyPort", savedProxy[1]);
    }
  }

  public static void main(String[] args) throws Exception {
    FleetServer s = start();
    System.out.println("Fleet server stand-in: use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
    Thread.currentThread().join();
  }

  // ---- data ----

  private static Map<String, List<Map<String, String>>> load() throws IOException {
    Map<String, List<Map<String, String>>> sections = new HashMap<>();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(
        FleetServer.class.getResourceAsStream("/fleet-data.txt"), StandardCharsets.UTF_8))) {
      List<Map<String, String>> rows = null;
      String[] names = null;
      for (String line; (line = in.readLine()) != null; ) {
        if (line.isBlank() || line.startsWith("#")) continue;
        if (line.startsWith("[")) {
          sections.put(line.substring(1, line.indexOf(']')), rows = new ArrayList<>());
          names = null;
        } else if (names == null) {
          names = line.split(",");
        } else {
          String[] f = line.split(",", -1);
          if (f.length != names.length) throw new IOException("fleet-data.txt: bad row " + line);
          Map<String, String> row = new HashMap<>();
          for (int i = 0; i < f.length; i++) row.put(names[i], f[i]);
          rows.add(row);
        }
      }
    }
    return sections;
  }

  private static int minute(String hhmm) {
    String[] f = hhmm.split(":");
    return Integer.parseInt(f[0]) * 60 + Integer.parseInt(f[1]);
  }

  private Map<String, String> account(String user) {
    for (Map<String, String> a : data.get("accounts")) {
      if (a.get("user").equalsIgnoreCase(user.trim())) return a;
    }
    return null;
  }

  private List<Map<String, String>> carsOf(String user) {
    List<Map<String, String>> out = new ArrayList<>();
    for (Map<String, String> c : cars.values()) {
      if (c.get("account").equalsIgnoreCase(user.trim())) out.add(c);
    }
    return out;
  }

  private static String reportTime(Map<String, String> c) {
    return LocalDateTime.now().minusMinutes(Long.parseLong(c.get("age"))).format(SLASH);
  }

  /** lock is true while locked and before the unlock time, if one was given. */
  private static String lock(Map<String, String> c) {
    String until = c.get("lockUntil");
    boolean on = c.get("lock").equals("true")
        && (until == null || LocalDateTime.now().isBefore(LocalDateTime.parse(until)));
    return String.valueOf(on);
  }

  private String[] carRow(Map<String, String> c) {
    String time = reportTime(c);
    return new String[] {c.get("imei"), c.get("license"), time, c.get("driver"), c.get("address"),
        c.get("lon"), c.get("lat"), c.get("speed"), c.get("acc"), c.get("direction"), c.get("voltage"),
        c.get("status"), c.get("shots"), "127.0.0.1", c.get("oilAllow"), c.get("oilStatus"),
        String.valueOf(engine.getLocalPort()), c.get("satellites"), "1", "127.0.0.1", time, lock(c),
        c.get("signal"), c.get("stream"), c.get("temperature"), c.get("temp1"), c.get("temp2"),
        c.get("temp3"), c.get("temp4"), c.get("port"), c.get("team"), c.get("tel")};
  }

  private static String[] oneCarRow(Map<String, String> c) {
    String time = reportTime(c);
    return new String[] {c.get("imei"), c.get("license"), time, c.get("driver"), c.get("address"),
        c.get("lon"), c.get("lat"), c.get("speed"), c.get("acc"), c.get("direction"), c.get("voltage"),
        c.get("status"), c.get("satellites"), time, c.get("signal"), c.get("temperature"),
        c.get("temp1"), c.get("temp2"), c.get("temp3"), c.get("temp4"), c.get("tel")};
  }

  /** A date in any of the forms the app sends; a bare date is the day's start, or end if asked. */
  private static LocalDateTime when(String s, boolean endOfDay) {
    Matcher m = DATE.matcher(s == null ? "" : s);
    if (!m.find()) return null;
    LocalDate d = LocalDate.of(num(m, 1), num(m, 2), num(m, 3));
    if (m.group(4) == null) return endOfDay ? d.atTime(23, 59, 59) : d.atStartOfDay();
    return d.atTime(num(m, 4), num(m, 5), m.group(6) == null ? 0 : num(m, 6));
  }

  private static int num(Matcher m, int group) {
    return Integer.parseInt(m.group(group));
  }

  /** The car's track points placed on each day of the range, within the range, in time order. */
  private List<Fix> fixes(String imei, LocalDateTime from, LocalDateTime to) {
    List<Fix> out = new ArrayList<>();
    for (LocalDate d = from.toLocalDate(); !d.isAfter(to.toLocalDate()); d = d.plusDays(1)) {
      for (Point p : track.getOrDefault(imei, List.of())) {
        LocalDateTime t = d.atStartOfDay().plusMinutes(p.min());
        if (!t.isBefore(from) && !t.isAfter(to)) out.add(new Fix(t, p));
      }
    }
    return out;
  }

  private static double km(Fix a, Fix b) {
    double la1 = Math.toRadians(Double.parseDouble(a.p().lat()));
    double la2 = Math.toRadians(Double.parseDouble(b.p().lat()));
    double dLa = la2 - la1;
    double dLo = Math.toRadians(Double.parseDouble(b.p().lon()) - Double.parseDouble(a.p().lon()));
    double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
    return 6371 * 2 * Math.asin(Math.sqrt(h));
  }

  /**
   * Runs of one status; a leg between two points counts for the run of its end point when the car
   * drives there, else for the run of its start point.
   */
  private static List<Run> runs(List<Fix> f) {
    List<Integer> starts = new ArrayList<>();
    for (int i = 0; i < f.size(); i++) {
      if (i == 0 || !f.get(i).p().status().equals(f.get(i - 1).p().status())) starts.add(i);
    }
    double[] km = new double[starts.size()];
    for (int k = 1, r = 0; k < f.size(); k++) {
      boolean newRun = r + 1 < starts.size() && starts.get(r + 1) == k;
      if (newRun) r++;
      km[newRun && !MOVING.contains(f.get(k).p().status()) ? r - 1 : r] += km(f.get(k - 1), f.get(k));
    }
    List<Run> out = new ArrayList<>();
    for (int r = 0; r < starts.size(); r++) {
      int end = r + 1 < starts.size() ? starts.get(r + 1) : f.size() - 1;
      out.add(new Run(f.get(starts.get(r)), f.get(end).t(), km[r]));
    }
    return out;
  }

  private static String oneDecimal(double v) {
    return String.format(Locale.ROOT, "%.1f", v);
  }

  // ---- HTTP ----

  private MockResponse dispatch(RecordedRequest r) {
    String[] line = r.getRequestLine().split(" ");
    HttpUrl url = HttpUrl.parse(line.length > 1 && line[1].startsWith("http") ? line[1]
        : "http://" + r.getHeader("Host") + (line.length > 1 ? line[1] : "/"));
    if (url == null) return new MockResponse().setResponseCode(400);
    if (url.port() == 8183 && "websocket".equalsIgnoreCase(r.getHeader("Upgrade"))) {
      return new MockResponse().withWebSocketUpgrade(new SignUpListener());
    }
    String path = url.encodedPath();
    if (failing.contains(path)) {
      return json(map("Message", "An error has occurred.")).setResponseCode(500);
    }
    synchronized (this) {
      if (url.port() == 10002 && path.equals("/api/VerSel")) return json(new Gson().toJson(version));
      if (url.port() == 10002 && path.equals("/api/etcData")) {
        return json(etc(url.queryParameter("IMEI"), url.queryParameter("license"), url.queryParameter("date")));
      }
      if (url.port() == 10002 && path.startsWith("/api/car360_repostlog")) {
        return json(statusLog(url.queryParameter("sDateTime"), url.queryParameter("IMEI"), url.queryParameter("CarNum")));
      }
      if (url.port() == 10005 && path.equals("/api/CarAndAddress")) return json(phones());
      if (url.port() == 9999 && path.equals("/WebService1.asmx/TTTT")) {
        JsonObject q = JsonParser.parseString(r.getBody().readUtf8()).getAsJsonObject();
        return json(statusLog(q.get("sDateTime").getAsString(), q.get("IMEI").getAsString(), ""));
      }
      if ((url.port() == 9997 || url.port() == 9999) && r.getMethod().equals("POST")) {
        return soap(r.getBody().readUtf8());
      }
    }
    return new MockResponse().setResponseCode(404);
  }

  private static MockResponse json(Object body) {
    String text = body instanceof String ? (String) body : new Gson().toJson(body);
    return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
  }

  private MockResponse soap(String xml) {
    String method;
    Object result;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
      f.setNamespaceAware(true);
      Element body = (Element) f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
          .getElementsByTagNameNS("*", "Body").item(0);
      Element call = firstElement(body.getFirstChild());
      method = call.getLocalName();
      calls.merge(method, 1, Integer::sum);
      Map<String, String> p = new HashMap<>();
      for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
        p.put(e.getLocalName(), e.getTextContent());
      }
      result = call(method, p);
    } catch (Exception e) {
      result = null;
      method = null;
    }
    StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
        + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>");
    if (result == null) {
      out.append("<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason>"
          + "<soap:Text xml:lang=\"en\">Unknown method or bad request</soap:Text></soap:Reason></soap:Fault>");
    } else {
      out.append('<').append(method).append("Response xmlns=\"http://tempuri.org/\"><")
          .append(method).append("Result>");
      if (result instanceof String) {
        out.append(escape((String) result));
      } else {
        for (Object item : (List<?>) result) out.append("<string>").append(escape((String) item)).append("</string>");
      }
      out.append("</").append(method).append("Result></").append(method).append("Response>");
    }
    out.append("</soap:Body></soap:Envelope>");
    return new MockResponse().setResponseCode(result == null ? 500 : 200)
        .setHeader("Content-Type", "application/soap+xml; charset=utf-8").setBody(out.toString());
  }

  private static Element firstElement(Node n) {
    while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
    return (Element) n;
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  // ---- SOAP methods: a String is a primitive reply, a List a list reply, null a fault ----

  private Object call(String method, Map<String, String> p) {
    switch (method) {
      case "car360_Login2":
        return login(p.get("user"), p.get("pwd"), p.get("Team")) != null ? "OK" : "NG";
      case "Goods_Login":
        return login(p.get("user"), p.get("pwd"), null) != null ? "OK" : "NG";
      case "car360_Login3": {
        Map<String, String> a = login(p.get("user"), p.get("pwd"), p.get("Team"));
        return a == null ? "NG"
            : "OK," + a.get("temp1") + "," + a.get("temp2") + "," + a.get("temp3") + "," + a.get("temp4");
      }
      case "car360_selCarList": {
        lastUser = p.get("user");
        List<String> rows = new ArrayList<>();
        for (Map<String, String> c : carsOf(lastUser)) rows.add(String.join(",", carRow(c)));
        return rows;
      }
      case "car360_selOneCar": {
        Map<String, String> c = cars.get(p.get("imei"));
        return c == null ? List.of() : List.of(String.join(",", oneCarRow(c)));
      }
      case "car360_selTrackBack":
        return trackRows(p.containsKey("IMEI") ? p.get("IMEI") : p.get("imei"), p.get("DateStart"), p.get("DateEnd"));
      case "car360_getReportByType":
        return report(p.get("IMEI"), p.get("sTime"), p.get("eTime"), p.get("type"), p.get("speed"));
      case "car360_PreventTheft":
        return preventTheft(p.get("sUser"), p.get("sIMEI"), p.get("sTime"), p.get("sSwitch"));
      case "setDriver": {
        Map<String, String> c = cars.get(p.get("IMEI"));
        if (c == null) return "NG";
        c.put("driver", p.get("Name"));
        return "OK";
      }
      default:
        return null;
    }
  }

  /** The account if user and password match and the team (when asked) is the account's. */
  private Map<String, String> login(String user, String pwd, String team) {
    Map<String, String> a = account(user == null ? "" : user);
    if (a == null || !a.get("password").equals(pwd)) return null;
    return team == null || a.get("team").equalsIgnoreCase(team.trim()) ? a : null;
  }

  private List<String> trackRows(String imei, String start, String end) {
    LocalDateTime from = when(start, false), to = when(end, true);
    List<String> rows = new ArrayList<>();
    if (from == null || to == null) return rows;
    for (Fix f : fixes(imei, from, to)) {
      Point p = f.p();
      boolean off = OFF.contains(p.status());
      rows.add(String.join(",", imei, f.t().format(SLASH), p.addr(), p.lon(), p.lat(), p.speed(),
          off ? "0" : "1", p.dir(), "", p.status()));
    }
    return rows;
  }

  private List<String> report(String imei, String start, String end, String type, String speed) {
    LocalDateTime from = when(start, false), to = when(end, true);
    List<String> rows = new ArrayList<>();
    if (from == null || to == null) return rows;
    // A day before the range tells whether the range's first point starts or continues a state.
    List<Fix> all = fixes(imei, from.minusDays(1), to);
    switch (type) {
      case "0":
        for (int i = 1; i < all.size(); i++) {
          Fix f = all.get(i);
          if (!f.t().isBefore(from) && OFF.contains(all.get(i - 1).p().status()) && !OFF.contains(f.p().status())) {
            rows.add(String.join(",", f.t().format(DASH), f.p().addr(), f.p().lon(), f.p().lat()));
          }
        }
        break;
      case "1": {
        int limit = Integer.parseInt(speed.trim());
        for (Fix f : all) {
          if (!f.t().isBefore(from) && (f.p().status().equals("超速") || Integer.parseInt(f.p().speed()) > limit)) {
            rows.add(String.join(",", f.t().format(DASH), f.p().addr(), f.p().speed(), f.p().lon(), f.p().lat()));
          }
        }
        break;
      }
      case "2":
      case "3":
        String word = type.equals("2") ? "怠速" : "熄火";
        for (Run run : runs(all)) {
          Fix f = run.first();
          if (f.p().status().equals(word) && !run.end().isBefore(from)) {
            rows.add(String.join(",", (f.t().isBefore(from) ? from : f.t()).format(DASH),
                run.end().format(DASH), f.p().addr(), f.p().lon(), f.p().lat()));
          }
        }
        break;
      case "4":
        for (LocalDate d = from.toLocalDate(); !d.isAfter(to.toLocalDate()); d = d.plusDays(1)) {
          List<Fix> day = fixes(imei, d.atStartOfDay(), d.atTime(23, 59, 59));
          double km = 0;
          for (int i = 1; i < day.size(); i++) km += km(day.get(i - 1), day.get(i));
          if (!day.isEmpty()) rows.add(d + "," + oneDecimal(km));
        }
        break;
      case "7": { // lost contact: a report followed by none for two hours or more
        List<Fix> next = fixes(imei, from, to.plusDays(1));
        for (int i = 0; i + 1 < next.size() && !next.get(i).t().isAfter(to); i++) {
          Fix f = next.get(i);
          if (Duration.between(f.t(), next.get(i + 1).t()).toHours() >= 2) {
            rows.add(String.join(",", f.t().format(DASH), f.p().addr(), f.p().lon(), f.p().lat()));
          }
        }
        break;
      }
      default:
    }
    return rows;
  }

  private String preventTheft(String user, String imei, String time, String on) {
    List<Map<String, String>> targets = new ArrayList<>();
    if (imei != null && !imei.isEmpty()) {
      if (cars.containsKey(imei)) targets.add(cars.get(imei));
    } else if (user != null) {
      targets = carsOf(user);
    }
    LocalDateTime until = when(time, false);
    for (Map<String, String> c : targets) {
      c.put("lock", String.valueOf("true".equalsIgnoreCase(on)));
      if (until == null) c.remove("lockUntil");
      else c.put("lockUntil", until.toString());
    }
    return String.valueOf(!targets.isEmpty());
  }

  // ---- REST bodies ----

  private Map<String, Object> etc(String imei, String license, String date) {
    LocalDateTime day = when(date, false);
    List<Map<String, Object>> points = new ArrayList<>();
    for (Map<String, String> e : data.get("etc")) {
      if (day == null || !e.get("imei").equals(imei)) continue;
      points.add(map("startName", e.get("startName"), "endName", e.get("endName"), "direction", e.get("direction"),
          "time", day.toLocalDate() + "T" + e.get("time") + ":00", "etcMilage", Double.parseDouble(e.get("km"))));
    }
    return map("IMEI", imei, "license", license, "responseType", 0, "carType", "LARGE",
        "date", day == null ? date : day.toLocalDate() + "T00:00:00", "points", points);
  }

  /** One CarStatusBean per known IMEI of the comma list, from its track on that day. */
  private List<Map<String, Object>> statusLog(String date, String imeis, String carNums) {
    LocalDateTime day = when(date, false);
    List<Map<String, Object>> out = new ArrayList<>();
    if (day == null || imeis == null) return out;
    String[] nums = carNums == null ? new String[0] : carNums.split(",", -1);
    String[] ids = imeis.split(",", -1);
    for (int i = 0; i < ids.length; i++) {
      Map<String, String> car = cars.get(ids[i]);
      if (car == null) continue;
      Map<String, Long> minutes = new HashMap<>();
      double total = 0;
      List<Map<String, Object>> log = new ArrayList<>();
      for (Run run : runs(fixes(ids[i], day, day.toLocalDate().atTime(23, 59, 59)))) {
        Point p = run.first().p();
        minutes.merge(p.status(), Duration.between(run.first().t(), run.end()).toMinutes(), Long::sum);
        total += run.km();
        log.add(map("dateTimeStart", run.first().t().format(SLASH), "dateTimeEnd", run.end().format(SLASH),
            "address", p.addr(), "mileage", Math.round(run.km() * 10) / 10.0, "status", p.status()));
      }
      out.add(map("IMEI", ids[i], "carNum", i < nums.length ? nums[i] : car.get("license"),
          "TotalTimeDriving", hoursMinutes(minutes.get("行駛")), "TotalTimeIdle", hoursMinutes(minutes.get("怠速")),
          "TotalTimeStalled", hoursMinutes(minutes.get("熄火")),
          "TotalTimeSpeeding", hoursMinutes(minutes.get("超速")), "TotalMile", oneDecimal(total),
          "arrayReportLog", log));
    }
    return out;
  }

  private static String hoursMinutes(Long minutes) {
    long m = minutes == null ? 0 : minutes;
    return (m / 60) + "時" + (m % 60) + "分";
  }

  /** Phone locations of the cars of the account whose car list was asked last. */
  private List<Map<String, Object>> phones() {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, String> p : data.get("phones")) {
      if (p.get("account").equalsIgnoreCase(lastUser.trim())) {
        out.add(map("carName", p.get("carName"), "container", p.get("container"), "address", p.get("address")));
      }
    }
    return out;
  }

  /** A JSON object from key, value pairs, keys in order. */
  private static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
    return m;
  }

  // ---- WebSocket and engine socket ----

  private class SignUpListener extends WebSocketListener {
    @Override public void onMessage(WebSocket ws, String text) {
      if (text.startsWith("SignUp&")) {
        String[] f = text.split("&", 3);
        signUps.put(ws, f.length > 2 ? f[2] : "");
        ws.send("SignUpOK");
      }
    }

    @Override public void onClosing(WebSocket ws, int code, String reason) {
      signUps.remove(ws);
      ws.close(code, null);
    }

    @Override public void onFailure(WebSocket ws, Throwable t, Response response) {
      signUps.remove(ws);
    }
  }

  /** `(00<IMEI>AV011)` lets the car start (oilRoadStatus 1), `AV010` immobilizes it (0). */
  private void engineLoop() {
    while (!engine.isClosed()) {
      try (Socket s = engine.accept()) {
        s.setSoTimeout(5000);
        Matcher m = ENGINE.matcher(new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        synchronized (this) {
          while (m.find()) {
            Map<String, String> c = cars.get(m.group(1));
            if (c != null && c.get("oilAllow").equals("1")) c.put("oilStatus", m.group(2));
          }
        }
      } catch (IOException e) {
        // closed, or a client that sent nothing: wait for the next one
      }
    }
  }

  private static void restore(String key, String value) {
    if (value == null) System.clearProperty(key);
    else System.setProperty(key, value);
  }
}
