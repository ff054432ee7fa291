/*
 * Stand-in for every remote host the app calls: its JSON backends (*.example hosts), the railway enquiry
 * site (enquiry pages, PNR/fare/seat JSON API, NTES/mntes pages), the monitor relays, the food-order
 * partner and the zip downloads. It is an HTTP proxy on 127.0.0.1: plain absolute-URI requests are answered
 * by host and path, CONNECT is answered with TLS (key store from -Dstub.tls.keystore, password changeit).
 * Every answer is computed by Railway from stubs/stand-in-data.txt.
 * Tests: StandInServer.start() (port from -Dhttp.proxyPort). Alone: java ... com.renlatro.stub.StandInServer [port].
 */
package com.renlatro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static com.renlatro.stub.Railway.map;

public final class StandInServer {
    /** "METHOD host path?query" of every request served (shared by all class loaders of the JVM). */
    public static final List<String> requests = shared("stub.requests");
    /** E-mails the backend would send ("to|text"). */
    public static final List<String> mails = shared("stub.mails");
    private static StandInServer instance;

    final Railway rail;
    private final ServerSocket server;
    private final SSLContext tls;
    private final int port;
    private final List<String[]> uploaded = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private static final String ENQ = "https://enquiry.indianrail.gov.in/enquiry/", IV = "001158308244ee69";

    @SuppressWarnings("unchecked")
    private static List<String> shared(String key) {
        synchronized (System.getProperties()) {
            Object o = System.getProperties().get(key);
            if (o == null) System.getProperties().put(key, o = new CopyOnWriteArrayList<String>());
            return (List<String>) o;
        }
    }

    /** Starts the server once (port -Dhttp.proxyPort, else a free one); later calls return the same instance. */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) instance = new StandInServer(Integer.getInteger("http.proxyPort", 0), System.getProperty("stub.tls.keystore"));
        return instance;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("http.proxyPort", 8899),
                System.getProperty("stub.tls.keystore", "target/tls/server.p12"));
        System.out.println("stand-in server listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    public StandInServer(int port, String keystore) throws Exception {
        rail = new Railway(dataFile());
        SSLContext ctx = null;
        if (keystore != null && new File(keystore).exists()) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, "changeit".toCharArray());
            ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            ctx.getSocketFactory().createSocket().close(); // SunJSSE static init before Conscrypt is first
        }
        tls = ctx;
        ServerSocket ss;
        try {
            ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (BindException e) {
            ss = null; // another class loader of this JVM already serves this port; the logs are shared
        }
        server = ss;
        this.port = ss == null ? port : ss.getLocalPort();
        if (ss != null) {
            Thread t = new Thread(this::accept, "stand-in-server");
            t.setDaemon(true);
            t.start();
        }
    }

    public int port() {
        return port;
    }

    private static File dataFile() {
        String p = System.getProperty("stub.data");
        if (p != null) return new File(p);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/stand-in-data.txt");
            if (f.exists()) return f;
        }
        return new File("stubs/stand-in-data.txt");
    }

    // ---------------------------------------------------------------- transport
    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setSoTimeout(20_000);
                Thread h = new Thread(() -> connection(s), "stand-in-conn");
                h.setDaemon(true);
                h.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connection(Socket sock) {
        try (Socket s = sock) {
            Req r = Req.read(s.getInputStream(), null);
            if (r == null) return;
            // A CONNECT request is not tunnelled to the host it names, as an HTTP proxy does.
            // Instead this server ends the TLS session itself with the certificate from its own
            // key store, so a client has to trust that certificate. With no key store configured,
            // the server answers 502 and no tunnel is opened.
            if (r.method.equals("CONNECT")) {
                OutputStream o = s.getOutputStream();
                if (tls == null) {
                    o.write("HTTP/1.1 502 No TLS key store\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                o.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                o.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), false);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                // Only one request is read inside the TLS tunnel, and the socket is closed right
                // after the reply. Any further requests the client sends over the same tunnel go
                // unanswered, unlike an HTTP/1.1 connection, which stays open for more requests by
                // default.
                Req in = Req.read(ssl.getInputStream(), r.target.split(":")[0]);
                if (in != null) serve(in, ssl.getOutputStream());
                ssl.close();
            } else serve(r, s.getOutputStream());
        } catch (Exception e) {
            requests.add("ERROR " + e);
        }
    }

    private void serve(Req r, OutputStream out) throws IOException {
        requests.add(r.method + " " + r.host + r.path + (r.query.isEmpty() ? "" : "?" + r.query));
        Resp p;
        try {
            p = route(r);
        } catch (Exception e) {
            p = new Resp(500, "text/plain", String.valueOf(e));
        }
        // Every non-200 reply carries the reason phrase "Error" rather than the standard phrase
        // for its code (for example "Not Found" for 404). Every reply also sends Connection:
        // close, so each connection, plain or tunnelled, serves exactly one response.
        StringBuilder h = new StringBuilder("HTTP/1.1 " + p.code + (p.code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + p.type
                + "\r\nContent-Length: " + p.body.length + "\r\nConnection: close\r\n");
        for (String x : p.headers) h.append(x).append("\r\n");
        out.write(h.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(p.body);
        out.flush();
    }

    static final class Req {
        String method, target, host, path, query = "", body = "";
        final Map<String, String> headers = new HashMap<>(), p = new HashMap<>();
        JsonObject data;

        static Req read(InputStream in, String tunnelHost) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c, st = 0;
            while (st < 4 && (c = in.read()) != -1) {
                b.write(c);
                st = (c == '\r' && st % 2 == 0) || (c == '\n' && st % 2 == 1) ? st + 1 : 0;
            }
            if (b.size() == 0) return null;
            String[] lines = b.toString("ISO-8859-1").split("\r\n");
            String[] rl = lines[0].split(" ");
            Req r = new Req();
            r.method = rl[0];
            r.target = rl.length > 1 ? rl[1] : "/";
            for (int i = 1; i < lines.length; i++) {
                int k = lines[i].indexOf(':');
                // When a header name appears more than once, the later value replaces the earlier
                // one in the map. HTTP allows repeated fields to be combined, but here only the
                // last one is kept.
                if (k > 0) r.headers.put(lines[i].substring(0, k).trim().toLowerCase(Locale.US), lines[i].substring(k + 1).trim());
            }
            if (r.method.equals("CONNECT")) return r;
            String t = r.target;
            if (t.startsWith("http")) {
                URI u = URI.create(t);
                r.host = u.getHost();
                t = u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
            } else r.host = tunnelHost != null ? tunnelHost : r.headers.getOrDefault("host", "").split(":")[0];
            int q = t.indexOf('?');
            r.path = q < 0 ? t : t.substring(0, q);
            if (q >= 0) r.query = t.substring(q + 1);
            // The request body is read only by Content-Length, and a missing length counts as
            // zero. A body sent with chunked Transfer-Encoding, which HTTP/1.1 allows, is
            // therefore not decoded and arrives here as an empty string.
            int len = Integer.parseInt(r.headers.getOrDefault("content-length", "0"));
            byte[] body = new byte[len];
            for (int n = 0; n < len; ) {
                int k = in.read(body, n, len - n);
                if (k < 0) break;
                n += k;
            }
            r.body = new String(body, StandardCharsets.UTF_8);
            form(r.query, r.p);
            if (r.body.trim().startsWith("{")) r.add(new JsonParser().parse(r.body).getAsJsonObject());
            else form(r.body, r.p);
            return r;
        }

        static void form(String s, Map<String, String> m) throws UnsupportedEncodingException {
            for (String kv : s.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) m.put(URLDecoder.decode(kv.substring(0, e), "UTF-8").toLowerCase(Locale.US), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        }

        void add(JsonObject o) {
            data = o;
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (e.getValue().isJsonPrimitive()) p.put(e.getKey().toLowerCase(Locale.US), e.getValue().getAsString());
        }
    }

    static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        final List<String> headers = new ArrayList<>();

        Resp(int code, String type, byte[] body) {
            this.code = code; this.type = type; this.body = body;
        }

        Resp(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    static Resp json(Object o) {
        return new Resp(200, "application/json; charset=utf-8", Railway.GSON.toJson(o));
    }

    static Resp html(String body) {
        return new Resp(200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>Enquiry</title></head><body>" + body + "</body></html>");
    }

    static Map<String, Object> ok(Object data) {
        return map("IsSuccess", true, "ErrorType", 0, "ErrorMessage", null, "Data", data);
    }

    static Map<String, Object> err(int type, String msg) {
        return map("IsSuccess", false, "ErrorType", type, "ErrorMessage", msg);
    }

    /** A request parameter by any of its names, directly or through the DataKeys map (case-insensitive). */
    String param(Req r, String... names) {
        JsonObject keys = rail.json.get("datakeys");
        for (String n : names) {
            String v = r.p.get(n.toLowerCase(Locale.US));
            if (v == null && keys.has(n)) v = r.p.get(keys.get(n).getAsString().toLowerCase(Locale.US));
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    interface Compute {
        Object get();
    }

    static Resp backend(Compute c) {
        try {
            return json(ok(c.get()));
        } catch (Railway.Fail f) {
            return json(err(1, f.getMessage()));
        }
    }

    // ---------------------------------------------------------------- routes
    Resp route(Req r) throws Exception {
        String path = r.path;
        if (r.p.containsKey("data") && (path.startsWith("/trainreporter/") || path.startsWith("/api/Get"))) {
            String plain = crypt("com.renlatro.common.helpers.CryptLib", r.p.get("data"));
            if (plain == null || !plain.trim().startsWith("{")) return json(err(2, "The data could not be read"));
            r.add(new JsonParser().parse(plain).getAsJsonObject());
        }
        if (path.startsWith("/api/v1/monitors/")) return monitor(r, path.substring(17));
        if (path.startsWith("/mntes") || path.startsWith("/ntes")) return ntes(r, path);
        if (path.startsWith("/enquiry/")) return enquiry(r, path.substring(9));
        if (path.startsWith("/locales/")) return localePack(path.substring(9));
        switch (path) {
            case "/trainreporter/GetServerUrls": {
                Map<String, Object> u = map("PnrStatusApiUrl", ENQ + "api/pnr/{pnr}", "PnrStatusUrl", ENQ + "pnr",
                        "TrainScheduleFromIndianRail", ENQ + "schedule?source=ir", "TrainScheduleFromEnquiry", ENQ + "schedule?lang=en",
                        "TrainStatusDetail", ENQ + "status", "TrainStatusStationList", ENQ + "stations",
                        "TrainBetweenStationFromEnquiry", ENQ + "between", "TrainLiveStation", ENQ + "live",
                        "TrainFareApiUrl", ENQ + "api/fare", "TrainSeatApiUrl", ENQ + "api/seats",
                        "DataKeys", rail.json.get("datakeys").toString());
                return json(ok(u));
            }
            case "/api/settings":
                return json(map("settings", rail.json.get("settings")));
            case "/home/NotificationPerApplication": {
                List<Object> l = new ArrayList<>();
                long now = System.currentTimeMillis(), day = 86_400_000L;
                for (String[] n : rail.notifications)
                    l.add(map("Id", Integer.parseInt(n[1]), "Title", n[2], "Text", n[3], "StartDate", now - day, "EndDate", now + 30 * day,
                            "IsShowOnFirstLaunch", n[4].equals("1"), "EnabledButtons", 1, "IsConsumed", false,
                            "Data", map("Operation", Integer.parseInt(n[5]), "ButtonText", n[6], "URL", n[7])));
                return json(map("Notifications", l));
            }
            case "/trainreporter/locales": {
                List<Object> l = new ArrayList<>();
                for (String[] x : rail.locales) {
                    boolean shipped = x[5].equals("1");
                    l.add(map("Id", Integer.parseInt(x[1]), "Language", x[2], "Text", x[3], "Version", Integer.parseInt(x[4]),
                            "RetryUrl", shipped ? "" : "http://www.railinfo.example/locales/" + x[2] + "-" + param(r, "version") + ".zip",
                            "IsSelected", false, "IsDownloaded", shipped, "DownloadedVersion", shipped ? Integer.parseInt(x[4]) : 0,
                            "BoldFont", "", "NormalFont", ""));
                }
                return json(ok(l));
            }
            case "/trainreporter/GetMasterTrains":
            case "/trainreporter/GetSyncMasterTrains": {
                String last = param(r, "LastSyncTime");
                long after = path.endsWith("GetMasterTrains") || last == null || !last.matches("\\d+") ? -1 : Long.parseLong(last);
                return json(ok(map("Trains", rail.masterTrains(after, uploaded), "FetchTime", System.currentTimeMillis())));
            }
            case "/trainreporter/UploadMasterTrains": {
                JsonArray a = r.data == null || !r.data.has("Trains") ? new JsonArray() : r.data.getAsJsonArray("Trains");
                int added = 0;
                for (JsonElement e : a) {
                    JsonObject t = e.getAsJsonObject();
                    String no = str(t, "Number"), name = str(t, "Name");
                    if (!no.matches("\\d{5}") || name.isEmpty()) return json(err(1, "Invalid train " + no));
                    if (rail.trains.containsKey(no) || uploaded.stream().anyMatch(u -> u[0].equals(no))) continue;
                    uploaded.add(new String[]{no, name, str(t, "From"), str(t, "To"), String.valueOf(System.currentTimeMillis())});
                    added++;
                }
                return json(map("IsSuccess", true, "ErrorType", 0, "ErrorMessage", added + " train(s) added"));
            }
            case "/trainreporter/GetTrainStatus":
                return backend(() -> rail.status(param(r, "TrainNo"), param(r, "Station"),
                        rail.startFor(param(r, "TrainNo"), param(r, "Station"), param(r, "DateType"))));
            case "/trainreporter/GetStationListFromTrainStatus":
                return backend(() -> rail.stationList(param(r, "TrainNo")));
            case "/api/GetLiveTrains":
                return backend(() -> rail.live(param(r, "FromStation"), param(r, "ToStation"), hours(param(r, "Hours"))));
            case "/trainreporter/GetTrainBetweenStations":
                return backend(() -> rail.between(param(r, "SourceStation"), param(r, "DestinationStation"), param(r, "Class")));
            case "/trainreporter/GetTrainSchedule":
                return backend(() -> rail.schedule(param(r, "TrainNumber", "TrainNo")));
            case "/trainreporter/AutoNotifyPNRStatus": {
                List<Object> l = new ArrayList<>();
                StringBuilder mail = new StringBuilder();
                if (r.data != null && r.data.has("PNRNumbers"))
                    for (JsonElement e : r.data.getAsJsonArray("PNRNumbers")) {
                        try {
                            Map<String, Object> d = rail.pnrData(e.getAsString(), false);
                            l.add(ok(d));
                            mail.append(summary(d));
                        } catch (Railway.Fail f) {
                            l.add(err(1, f.getMessage()));
                        }
                    }
                if ("true".equals(param(r, "IsSendEmail")) && param(r, "NotifyEmail") != null && mail.length() > 0)
                    mails.add(param(r, "NotifyEmail") + "|" + mail);
                return json(ok(map("AutoNotifyResponse", l)));
            }
            case "/trainreporter/SendNotificationEmail": {
                String to = param(r, "NotifyEmail");
                if (to == null || !to.contains("@") || r.data == null || !r.data.has("PnrDetail"))
                    return json(err(1, "No e-mail address or PNR"));
                mails.add(to + "|" + summary(Railway.GSON.fromJson(r.data.get("PnrDetail"), Map.class)));
                return json(map("IsSuccess", true, "ErrorType", 0));
            }
            case "/app/omitraFoodOrder":
                return json(map("IsSuccess", param(r, "source") != null, "ErrorType", 0));
            case "/services/FoodOnPnr.html":
                return foodPage(param(r, "pnr"), param(r, "train_no"));
            case "/downloads/meal_card.zip": {
                StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>Item</th><th>Rate (Rs.)</th></tr>");
                for (String[] m : rail.meals) b.append("<tr><td>").append(m[1]).append("</td><td>").append(m[2]).append("</td></tr>");
                String page = "<html><head><meta charset=\"utf-8\"><title>Meal card</title></head><body><h3>Meal rates on trains</h3>" + b
                        + "</table><p>Complaints: " + rail.mealCard[1] + "</p><div id=\"url\">" + rail.mealCard[2] + "</div></body></html>";
                return zip(Collections.singletonMap("meal_card.html", page));
            }
            default:
                return new Resp(404, "application/json", Railway.GSON.toJson(err(2, "Not found: " + r.host + path)));
        }
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static int hours(String h) {
        return h == null || !h.matches("\\d+") ? 2 : Integer.parseInt(h);
    }

    @SuppressWarnings("unchecked")
    static String summary(Map<String, Object> d) {
        StringBuilder b = new StringBuilder("PNR " + d.get("PNRNumber") + " " + d.get("TrainNumber") + " " + d.get("TrainName") + ":");
        for (Object p : (List<Object>) d.get("Passengers")) b.append(" ").append(((Map<String, Object>) p).get("CurrentStatus"));
        return b.append(". ").toString();
    }

    // ---------------------------------------------------------------- enquiry pages and the site's JSON API
    Resp enquiry(Req r, String page) {
        try {
            if (page.startsWith("api/pnr/")) return json(rail.pnrApi(page.substring(8)));
            switch (page) {
                case "api/fare":
                    return json(rail.fare(param(r, "TrainNumber", "trainNo"), param(r, "SourceStation", "from"),
                            param(r, "DestinationStation", "to"), param(r, "Class", "classCode"), param(r, "Quota", "quotaCode")));
                case "api/seats":
                    return json(rail.seats(param(r, "TrainNumber", "trainNo"), param(r, "SourceStation", "from"),
                            param(r, "DestinationStation", "to"), param(r, "Class", "classCode"), param(r, "Quota", "quotaCode"), date(r)));
                case "stations": {
                    StringBuilder b = new StringBuilder("<select id=\"jStation\">");
                    for (Map<String, Object> s : rail.stationList(param(r, "TrainNo")))
                        b.append("<option value=\"").append(s.get("Code")).append("\" title=\"").append(s.get("Day")).append("#\">")
                                .append(s.get("Name")).append("</option>");
                    return html(b.append("</select>").toString());
                }
                case "status": {
                    StringBuilder b = new StringBuilder("<table id=\"ResTab\"><tbody>");
                    String no = param(r, "TrainNo"), st = param(r, "Station");
                    for (Map<String, Object> kv : rail.status(no, st, rail.startFor(no, st, param(r, "DateType"))))
                        b.append("<tr><td>").append(kv.get("Key")).append("</td><td>").append(kv.get("Value")).append("</td></tr>");
                    return html(b.append("</tbody></table>").toString());
                }
                case "live": {
                    StringBuilder b = new StringBuilder("<table><tr><th>Train</th><th>STA STD</th><th>ETA ETD</th><th>Delay</th><th>PF</th></tr>");
                    int i = 0;
                    for (Map<String, Object> t : rail.live(param(r, "FromStation"), param(r, "ToStation"), hours(param(r, "Hours"))))
                        b.append("<tr class=\"").append(i++ % 2 == 0 ? "basic" : "lightGrey").append("\"><td><a>").append(t.get("TrainNumber"))
                                .append("</a> <a>").append(t.get("TrainName")).append("</a> [").append(t.get("From")).append(" - ").append(t.get("To"))
                                .append("]</td><td>").append(t.get("STA")).append(" ").append(t.get("STD")).append("</td><td><font>").append(t.get("ETA"))
                                .append("</font> <font>").append(t.get("ETD")).append("</font></td><td><font>").append(t.get("ArrivalDelay"))
                                .append("</font> <font>").append(t.get("DepartureDelay")).append("</font></td><td>").append(t.get("PlatForm")).append("</td></tr>");
                    return html(b.append("</table>").toString());
                }
                case "between": {
                    StringBuilder b = new StringBuilder(searchTable()).append("<table class=\"table table-striped\"><tbody>");
                    for (Map<String, Object> t : rail.between(param(r, "SourceStation"), param(r, "DestinationStation"), param(r, "Class"))) {
                        b.append("<tr><td>").append(t.get("TrainNumber")).append(t.get("TrainName")).append("</td><td>").append(t.get("TravelTime")).append("</td></tr><tr>");
                        int[] run = (int[]) t.get("DaysOfRun");
                        for (int d = 0; d < 7; d++) b.append(run[d] == 1 ? "<td>Y</td>" : "<td class=\"dayOfRunStyleX\">N</td>");
                        b.append("<td>").append(t.get("Origin")).append(" ").append(t.get("Destination")).append("</td><td>")
                                .append(t.get("DepTime")).append(" ").append(t.get("ArrTime")).append("</td></tr>");
                    }
                    return html(b.append("</tbody></table>").toString());
                }
                case "schedule": {
                    // the enquiry site's wording for a train it does not know, which the app's schedule lookup reads
                    boolean ir = "ir".equals(param(r, "source"));
                    if (!rail.trains.containsKey(String.valueOf(param(r, "TrainNo", "TrainNumber")))) {
                        if (ir) return html("<h1 align=\"center\">Sorry no matching train was found</h1>");
                        throw new Railway.Fail("Sorry no matching train was found");
                    }
                    Map<String, Object> s = rail.schedule(param(r, "TrainNo", "TrainNumber"));
                    if (ir) return html(indianRailSchedule(s));
                    StringBuilder b = new StringBuilder(searchTable()).append("<table class=\"table table-striped\"><tbody><tr><td>")
                            .append(s.get("TrainNo")).append(s.get("TrainName")).append("</td></tr><tr><td>").append(s.get("RunsOn"))
                            .append("</td></tr></tbody></table><table class=\"table table-striped\"><tbody><tr><th>#</th><th>Station</th><th>Code</th><th>Arr</th><th>Dep</th><th>Km</th><th>Day</th></tr>");
                    int i = 1;
                    for (Object o : (List<?>) s.get("Nodes")) {
                        Map<?, ?> n = (Map<?, ?>) o;
                        b.append("<tr><td>").append(i++).append("</td><td>").append(n.get("StnName")).append("</td><td>").append(n.get("StnCode"))
                                .append("</td><td>").append(n.get("ArrivalTime")).append("</td><td>").append(n.get("DepTime")).append("</td><td>")
                                .append(n.get("Distance")).append("</td><td>").append(n.get("Day")).append("</td></tr>");
                    }
                    return html(b.append("</tbody></table>").toString());
                }
                case "pnr":
                    return html("<form method=\"post\" action=\"" + ENQ + "pnr/status\"><input type=\"text\" name=\"pnrNo\"/></form>");
                case "pnr/status": {
                    Map<String, Object> d = rail.pnrData(param(r, "PNRNumber", "pnr"), true);
                    StringBuilder b = new StringBuilder("<table class=\"table_border\"><tr><td colspan=\"8\">Journey details</td></tr><tr><td>Train</td><td>Name</td><td>Date</td><td>From</td><td>To</td><td>Upto</td><td>Boarding</td><td>Class</td></tr><tr>");
                    for (String k : new String[]{"TrainNumber", "TrainName", "BoardingDate", "From", "To", "ReservedUpTo", "BoardingPoint", "Class"})
                        b.append("<td>").append(d.get(k)).append("</td>");
                    b.append("</tr></table><table class=\"table_border\"><tr><td>Passenger</td><td>Booking status</td><td>Current status</td></tr>");
                    for (Object o : (List<?>) d.get("Passengers")) {
                        Map<?, ?> p = (Map<?, ?>) o;
                        b.append("<tr><td>").append(p.get("Name")).append("</td><td>").append(p.get("BookingStatus")).append("</td><td>")
                                .append(p.get("CurrentStatus")).append("</td></tr>");
                    }
                    b.append("<tr><td>Charting status</td><td>").append((Boolean) d.get("IsChartPrepared") ? "CHART PREPARED" : "CHART NOT PREPARED")
                            .append("</td></tr><tr><td colspan=\"3\">Have a safe journey</td></tr></table>");
                    return html(b.toString());
                }
                default:
                    return new Resp(404, "text/html", "<html><body>Not found</body></html>");
            }
        } catch (Railway.Fail f) {
            if (page.startsWith("pnr")) return html("<h1 align=\"center\">" + f.getMessage() + "</h1>");
            return html("<table><tr><td><div id=\"divMessageText\">" + f.getMessage() + "</div></td></tr></table>");
        }
    }

    /** The IndianRail schedule page: the train with a cell a running day, then a row a stop. */
    static String indianRailSchedule(Map<String, Object> s) {
        StringBuilder b = new StringBuilder("<table class=\"table_border_both\"><tr><th>Train</th></tr><tr><td>").append(s.get("TrainNo"))
                .append("</td><td>").append(s.get("TrainName")).append("</td><td>").append(s.get("RunsFromSource")).append("</td>");
        for (String day : ("DAILY".equals(s.get("RunsOn")) ? "MON, TUE, WED, THU, FRI, SAT, SUN" : (String) s.get("RunsOn")).split(", "))
            b.append("<td>").append(day).append("</td>");
        b.append("</tr></table><table class=\"table_border_both\"><tr><th>Stop</th></tr>");
        int i = 1;
        for (Object o : (List<?>) s.get("Nodes")) {
            Map<?, ?> n = (Map<?, ?>) o;
            b.append("<tr><td>").append(i++).append("</td><td>").append(n.get("StnCode")).append("</td><td>").append(n.get("StnName"))
                    .append("</td><td>").append(n.get("RouteNo")).append("</td><td>").append(n.get("Type").equals(1) ? "Source" : n.get("ArrivalTime"))
                    .append("</td><td>").append(n.get("Type").equals(2) ? "Destination" : n.get("DepTime")).append("</td><td>").append(n.get("HaltTime"))
                    .append("</td><td>").append(n.get("Distance")).append("</td><td>").append(n.get("Day")).append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    static String searchTable() {
        return "<table class=\"table table-striped\"><tr><td>Search result</td></tr></table>";
    }

    LocalDate date(Req r) {
        String d = param(r, "date", "journeyDate");
        if (d != null)
            for (String f : new String[]{"d-M-yyyy", "yyyy-M-d", "d/M/yyyy", "d-MMM-yyyy", "d MMM yyyy", "EEE, d MMM yyyy"})
                try {
                    return LocalDate.parse(d.trim(), DateTimeFormatter.ofPattern(f, Locale.US));
                } catch (Exception ignored) {
                }
        try {
            LocalDate today = Railway.now().toLocalDate();
            LocalDate x = LocalDate.of(today.getYear(), Integer.parseInt(param(r, "Month")), Integer.parseInt(param(r, "Day")));
            return x.isBefore(today) ? x.plusYears(1) : x;
        } catch (Exception e) {
            return null;
        }
    }

    Resp foodPage(String pnr, String trainNo) {
        String[] p = pnr == null ? null : rail.pnrs.get(pnr);
        Railway.Train t = rail.trains.get(p != null ? p[2] : trainNo == null ? "" : trainNo);
        if (t == null) return html("<h3>Order food on your train</h3><p>Enter a valid PNR or train number.</p>");
        StringBuilder b = new StringBuilder("<h3>Order food on " + t.no + " " + t.name + "</h3><p>Delivery stations:</p><ul>");
        for (Railway.Stop s : t.stops) b.append("<li>").append(rail.stations.get(s.code)).append("</li>");
        b.append("</ul><table>");
        for (String[] m : rail.meals) b.append("<tr><td>").append(m[1]).append("</td><td>Rs. ").append(m[2]).append("</td></tr>");
        return html(b.append("</table>").toString());
    }

    // ---------------------------------------------------------------- NTES / mntes and the monitor relays
    Resp ntes(Req r, String path) {
        String cookie = r.headers.getOrDefault("cookie", "");
        String id = cookie.replaceAll(".*JSESSIONID=([A-Za-z0-9]+).*", "$1");
        String[] secret = cookie.contains("JSESSIONID=") ? sessions.get(id) : null;
        if (!path.equals("/ntes/NTES") && !path.equals("/mntes/FutureTrain")) {
            String sid = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            String key = "k" + sid.substring(0, 9), value = sid.substring(5, 15);
            sessions.put(sid, new String[]{key, value});
            Resp p = html("<form action=\"/mntes/q\"><input type=\"hidden\" name=\"lang\" value=\"en\"/><input type=\"hidden\" name=\""
                    + key + "\" value=\"" + value + "\"/><input type=\"text\" name=\"trainNo\" value=\"\"/></form><p>National Train Enquiry</p>");
            p.headers.add("Set-Cookie: JSESSIONID=" + sid + "; Path=/");
            return p;
        }
        if (secret == null || (r.p.containsKey(secret[0]) && !secret[1].equals(r.p.get(secret[0]))))
            return html("<p>Your session has expired, please try again.</p>");
        String action = r.p.getOrDefault("action", "");
        Map<String, Object> q = map("action", action);
        for (String k : new String[]{"trainNo", "trainStartDate", "viaStn", "toStn", "withinHrs", "trainType", "stn1", "stn2"})
            if (r.p.containsKey(k.toLowerCase(Locale.US))) q.put(k, r.p.get(k.toLowerCase(Locale.US)));
        try {
            switch (action) {
                case "getTrainData": rail.train((String) q.get("trainNo")); break;
                case "getTrainForDate": rail.train((String) q.get("trainNo")); LocalDate.parse((String) q.get("trainStartDate"), DMY_SLASH); break;
                case "getTrainsViaStn": rail.name((String) q.get("viaStn")); break;
                case "getTrnBwStns": rail.name((String) q.get("stn1")); rail.name((String) q.get("stn2")); break;
                default: throw new Railway.Fail("Invalid request");
            }
        } catch (Exception e) {
            return html("<p>Invalid input: " + e.getMessage() + "</p>");
        }
        return html("<script>var trainRunningDataFound = true;</script><pre id=\"q\">" + Railway.GSON.toJson(q) + "</pre>");
    }

    static final DateTimeFormatter DMY_SLASH = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    Resp monitor(Req r, String kind) {
        String page = crypt("com.renlatro.trainreporter.Utils.ConcealHelper", r.p.getOrDefault("data", ""));
        if (page == null || !page.contains("trainRunningDataFound") || page.indexOf("{\"action\"") < 0)
            return json(err(2, "The data could not be read"));
        JsonObject q = new JsonParser().parse(page.substring(page.indexOf("{\"action\""), page.lastIndexOf('}') + 1)).getAsJsonObject();
        switch (kind) {
            case "train-status":
                return backend(() -> rail.status(str(q, "trainNo"), r.p.getOrDefault("stationcode", ""), LocalDate.parse(str(q, "trainStartDate"), DMY_SLASH)));
            case "station-list":
                return backend(() -> rail.stationList(str(q, "trainNo")));
            case "live-trains":
                return backend(() -> rail.live(str(q, "viaStn"), str(q, "toStn"), hours(str(q, "withinHrs"))));
            case "find-trains":
                return backend(() -> rail.between(str(q, "stn1"), str(q, "stn2"), str(q, "trainType")));
            case "train-schedule":
                return backend(() -> rail.schedule(str(q, "trainNo")));
            default:
                return new Resp(404, "application/json", Railway.GSON.toJson(err(2, "Unknown monitor " + kind)));
        }
    }

    // ---------------------------------------------------------------- zips and the app's wire encryption
    Resp localePack(String file) throws IOException {
        String lang = file.split("-")[0];
        for (String[] l : rail.locales)
            if (l[2].equals(lang) && l[5].equals("0") && file.endsWith(".zip")) {
                Map<String, String> z = new LinkedHashMap<>();
                List<Object> keys = new ArrayList<>();
                for (String[] k : rail.keys) if (k[1].equals(lang)) keys.add(map("name", k[2], "text", k[3]));
                z.put("strings.json", Railway.GSON.toJson(map("version", Integer.parseInt(l[4]), "keys", keys)));
                for (String[] g : rail.pages)
                    if (g[1].equals(lang)) z.put("static_data/" + g[2], "<html><head><meta charset=\"utf-8\"><title>" + g[3]
                            + "</title></head><body><h3>" + g[3] + "</h3><p>" + g[4] + "</p></body></html>");
                return zip(z);
            }
        return new Resp(404, "text/plain", "No locale pack " + file);
    }

    static Resp zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            for (Map.Entry<String, String> e : files.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return new Resp(200, "application/zip", b.toByteArray());
    }

    /** Decrypts with the app's own CryptLib, or undoes ConcealHelper's AES/CBC/PKCS5 with the same key and IV (key from Helpers.getKey()); text that is already plain is kept. */
    String crypt(String cls, String text) {
        if (text.contains("{") || text.contains("trainRunningDataFound")) return text;
        try {
            ClassLoader cl = StandInServer.class.getClassLoader();
            String key = String.valueOf(Class.forName("com.renlatro.trainreporter.Utils.Helpers", true, cl).getMethod("getKey").invoke(null));
            Class<?> c = Class.forName(cls, true, cl);
            Object o = c.newInstance();
            if (cls.endsWith("CryptLib")) {
                c.getMethod("setDataConcealKey", String.class).invoke(o, key);
                return (String) c.getMethod("decrypt", String.class).invoke(o, text);
            }
            String secret = (String) c.getMethod("SHA256", String.class, int.class).invoke(o, key, 32);
            Cipher x = Cipher.getInstance("AES/CBC/PKCS5Padding");
            x.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
            return new String(x.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            requests.add("ERROR decrypt " + e);
            return null;
        }
    }
}
