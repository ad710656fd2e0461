package de.welbevo.logistiqo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the firm's servers the app talks to: the portal www.cargo-portal.example (its
 * /controller and /logistiqoExchange servlets), the delivery-note portals
 * {subdomain}.tracklane.example and {subdomain}.delivery-portal.example, and the APK host
 * www.app-updates.example. HTTPS on 127.0.0.1:443 (the address the hosts file gives the portal) with the keystore the build makes; the app's
 * host names reach it through -Djdk.net.hosts.file. Lists come from the JSON files in
 * stubs/server/data, filtered by the form fields the app sends; uploads are kept per path.
 */
public final class StubServer {

    /** Path -> seed table and the form fields its rows are filtered by. */
    private static final Map<String, String[]> LISTS = new HashMap<>();
    /** Uploads answered with the ids they carry: {"nodes":[ids]}. */
    private static final List<String> EVENTS = List.of("/controller/AppEventService",
            "/controller/PaymentEventService", "/controller/PalletExchangeEventService",
            "/controller/ManifestEventService", "/controller/RetourEventService",
            "/controller/ShipmentBarcodeEventService", "/controller/ScanInEventService",
            "/logistiqoExchange/EventService");
    /** Uploads whose answer the app does not read. */
    private static final List<String> ACKS = List.of("/logistiqoExchange/UpdateTokenService",
            "/controller/UpdateGeoService", "/controller/UploadDownloadFileServlet");

    static {
        list("/controller/DriverService", "drivers");
        list("/controller/StatusService", "statuses");
        list("/controller/VehicleService", "vehicles");
        list("/controller/StorageLocationService", "storagelocations", "client");
        list("/controller/StoragePrefixService", "storageprefixes", "client");
        list("/controller/TransportUnitService", "transportunits", "client");
        list("/controller/ShipmentTypeService", "shipmenttypes", "client");
        list("/controller/ProblemTypeService", "problemtypes", "client");
        list("/controller/BarcodeTypeService", "barcodetypes", "client");
        list("/controller/AppCheckboxService", "checkboxes", "client");
        list("/controller/BranchService", "branches", "client");
        list("/controller/BarcodePatternService", "barcodepatterns", "client");
        list("/controller/CompanyService", "companies", "client");
        list("/logistiqoExchange/ArticleShipmentService", "articleshipments", "client");
        list("/controller/rest/ShipmentService", "shipments", "client", "phone");
        list("/controller/rest/ManifestRest", "manifests", "client", "phone");
        list("/controller/rest/ManifestGroupRest", "groups", "client", "phone");
        list("/logistiqoExchange/BarcodeService", "barcodes", "client", "barcode");
    }

    private static HttpsServer server;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, List<Object>> tables = new HashMap<>();
    private static final Map<String, List<Request>> received = new HashMap<>();
    private static final Map<String, String> pins = new HashMap<>();
    /** path|phone -> the manifest body last sent to that phone. */
    private static final Map<String, String> lastDownload = new HashMap<>();

    private StubServer() {
    }

    private static void list(String path, String table, String... filters) {
        String[] entry = new String[filters.length + 1];
        entry[0] = table;
        System.arraycopy(filters, 0, entry, 1, filters.length);
        LISTS.put(path, entry);
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            char[] password = System.getProperty("stub.server.password", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(
                    System.getProperty("stub.server.keystore", "target/stub-server/server.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Robolectric puts Conscrypt first among the JVM's providers; the JDK's TLS tables must be
            // built from the JDK's own (their first SSLEngine builds them).
            Provider[] providers = Security.getProviders();
            for (Provider p : providers) {
                if (p.getName().equals("Conscrypt")) Security.removeProvider(p.getName());
            }
            ssl.createSSLEngine();
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].getName().equals("Conscrypt")) Security.insertProviderAt(providers[i], i + 1);
            }
            reset();
            HttpsServer s = HttpsServer.create();
            // Another test JVM on this machine may hold the port for a while: wait for it.
            for (long start = System.currentTimeMillis(); ; Thread.sleep(2000)) {
                try {
                    s.bind(new InetSocketAddress(InetAddress.getByName("www.cargo-portal.example"), 443), 0);
                    break;
                } catch (BindException e) {
                    if (System.currentTimeMillis() > start + 600_000) throw e;
                    if (System.currentTimeMillis() < start + 2000) System.out.println("[server] port 443 busy, waiting");
                }
            }
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            System.out.println("[server] listening on https:/" + s.getAddress());
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Reloads the seed data and forgets every request, PIN and manifest download. */
    public static synchronized void reset() {
        tables.clear();
        received.clear();
        pins.clear();
        lastDownload.clear();
        Path dir = Paths.get(System.getProperty("stub.server.data", "stubs/server/data"));
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                if (name.endsWith(".json")) {
                    tables.put(name.substring(0, name.length() - 5),
                            (List<Object>) Json.parse(Files.readString(f, StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed data " + dir.toAbsolutePath(), e);
        }
    }

    /** The live rows of a seed table (file name without .json); a test may change them. */
    public static synchronized List<Object> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds one row, given as JSON text, to a seed table. */
    public static synchronized void add(String table, String json) {
        table(table).add(Json.parse(json));
    }

    /** The requests received on a path (e.g. Config.APP_EVENT_SERVLET), oldest first. */
    public static synchronized List<Request> received(String path) {
        return new ArrayList<>(received.getOrDefault(normalize(path), Collections.emptyList()));
    }

    /** The PIN last made for a phone (country code and number, as the app sends it). */
    public static synchronized String pin(String phone) {
        return pins.get(phone);
    }

    /** One request: method, host, path, its form fields (query and body) and uploaded files. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(String method, String host, String path) {
            this.method = method;
            this.host = host;
            this.path = path;
        }

        public String form(String key) {
            return form.get(key);
        }

        /** The form field "json", parsed. */
        public Object json() {
            return Json.parse(form.get("json"));
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder(method + " " + host + path);
            form.forEach((k, v) -> b.append(' ').append(k).append('=')
                    .append(v.length() > 300 ? v.substring(0, 300) + "..." : v));
            files.forEach((k, v) -> b.append(" file ").append(k).append(" (").append(v.length).append(" bytes)"));
            return b.toString();
        }
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer text(int status, String text) {
            return new Answer(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(Object json) {
            return new Answer(200, "application/json; charset=UTF-8",
                    Json.write(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            // The raw target: "//controller/X" would otherwise be read as host "controller", path "/X".
            String target = ex.getRequestURI().toString().replaceAll("\\?.*", "");
            Request r = new Request(ex.getRequestMethod(), host, normalize(target));
            parseForm(ex.getRequestURI().getRawQuery(), r.form);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(body, contentType, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.form);
            }
            Answer a;
            synchronized (StubServer.class) {
                received.computeIfAbsent(r.path, k -> new ArrayList<>()).add(r);
                System.out.println("[server] " + r);
                a = answer(r);
            }
            ex.getResponseHeaders().set("Content-Type", a.type);
            ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(a.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Answer answer(Request r) throws IOException {
        if (r.host.endsWith(".tracklane.example") && r.path.equals("/tracklane/DeliveryNoteServlet")
                || r.host.endsWith(".delivery-portal.example") && r.path.equals("/portal/DeliveryNoteServlet")) {
            return deliveryNote(r.host.substring(0, r.host.indexOf('.')), r.form("id"));
        }
        if (r.host.equals("www.app-updates.example") && r.path.equals("/app-release.apk")) {
            Path apk = Paths.get(System.getProperty("stub.server.apk", "target/resources.ap_"));
            return Files.exists(apk) ? new Answer(200, "application/vnd.android.package-archive",
                    Files.readAllBytes(apk)) : Answer.text(404, "no apk");
        }
        if (!r.host.equals("www.cargo-portal.example")) return Answer.text(404, "unknown host " + r.host);
        if (r.path.equals("/controller/verifyApp")) {
            String phone = r.form("phone");
            if (phone == null || phone.isEmpty()) return Answer.text(400, "phone missing");
            String pin = String.format("%04d", random.nextInt(10000));
            pins.put(phone, pin);
            System.out.println("[server] PIN for " + phone + ": " + pin);
            return Answer.text(200, pin);
        }
        if (r.path.equals("/controller/SendMail")) return sendMail(r);
        if (r.path.equals("/controller/ArticleService")) {
            List<Object> rows = rows("articles", r, "client", "article");
            return Answer.json(rows.isEmpty() ? Map.of("reference", "missing") : rows.get(0));
        }
        if (r.path.equals("/controller/ValidateRfidService")) {
            for (Object row : rows("drivers", r, "client")) {
                Map<?, ?> driver = (Map<?, ?>) row;
                if (driver.get("rfid") != null && driver.get("rfid").equals(r.form("rfid"))) {
                    return Answer.text(200, String.valueOf(driver.get("name")));
                }
            }
            return Answer.text(404, "unknown card");
        }
        if (r.path.equals("/controller/RequestShipmentService")) {
            // the shipment with that number is given to the requesting phone, for its next download
            for (Object row : rows("shipments", r, "client")) {
                Map<String, Object> s = (Map<String, Object>) row;
                if (String.valueOf(s.get("number")).equals(r.form("barcode"))) s.put("phone", r.form("phone"));
            }
            return Answer.text(200, "OK");
        }
        if (r.path.equals("/logistiqoExchange/SiteNumberService")) {
            List<Object> sites = new ArrayList<>();
            for (Object row : rows("articles", r, "client", "reference")) sites.add(((Map<?, ?>) row).get("site"));
            return Answer.json(Map.of("nodes", sites));
        }
        if (EVENTS.contains(r.path)) {
            Object json;
            try {
                json = r.json();
            } catch (RuntimeException e) {
                return Answer.text(400, "json missing or malformed");
            }
            return Answer.json(Map.of("nodes", ids(json)));
        }
        if (ACKS.contains(r.path)) return Answer.text(200, "OK");
        String[] list = LISTS.get(r.path);
        if (list == null) return Answer.text(404, "unknown path " + r.path);
        List<Object> rows = rows(list[0], r, Arrays.copyOfRange(list, 1, list.length));
        if (list[0].equals("drivers")) {
            List<Object> drivers = new ArrayList<>();
            String vehicle = r.form("vehicle");
            for (Object row : rows) {
                boolean current = String.valueOf(((Map<?, ?>) row).get("phone")).equals(r.form("phone"));
                // the vehicle the phone sends ("-" when none is chosen) is kept on its driver row
                if (current && vehicle != null && !vehicle.isEmpty() && !vehicle.equals("-")) {
                    ((Map<String, Object>) row).put("vehicle", vehicle);
                }
                Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) row);
                d.put("current", current);
                drivers.add(d);
            }
            rows = drivers;
        }
        if (list[0].equals("manifests") || list[0].equals("groups")) {
            String nodes = Json.write(rows);
            String key = r.path + "|" + r.form("phone");
            int counter = rows.size();
            if (!"1".equals(r.form("force")) && nodes.equals(lastDownload.get(key))) {
                return Answer.json(Map.of("status", "NOCHANGE", "counter", String.valueOf(counter)));
            }
            lastDownload.put(key, nodes);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", "CHANGED");
            answer.put("counter", String.valueOf(counter));
            answer.put("nodes", rows);
            return Answer.json(answer);
        }
        return Answer.json(Map.of("nodes", rows));
    }

    /** The rows of a table that match every given form field the request carries and the row has. */
    private static List<Object> rows(String table, Request r, String... filters) {
        List<Object> out = new ArrayList<>();
        for (Object row : table(table)) {
            Map<?, ?> m = (Map<?, ?>) row;
            boolean match = true;
            for (String f : filters) {
                if (r.form.containsKey(f) && m.containsKey(f) && !String.valueOf(m.get(f)).equals(r.form(f))) {
                    match = false;
                }
            }
            if (match) out.add(row);
        }
        return out;
    }

    /** The local ids an upload carries: its "nodes"[].id, or its own "id". */
    private static List<Object> ids(Object json) {
        List<Object> ids = new ArrayList<>();
        Object nodes = json instanceof Map ? ((Map<?, ?>) json).get("nodes") : json;
        if (nodes instanceof List) {
            for (Object n : (List<?>) nodes) {
                if (n instanceof Map && ((Map<?, ?>) n).get("id") != null) ids.add(((Map<?, ?>) n).get("id"));
            }
        } else if (json instanceof Map && ((Map<?, ?>) json).get("id") != null) {
            ids.add(((Map<?, ?>) json).get("id"));
        }
        return ids;
    }

    private static Object find(String table, String key, String value) {
        for (Object row : table(table)) {
            if (String.valueOf(((Map<?, ?>) row).get(key)).equals(value)) return row;
        }
        return null;
    }

    private static Answer sendMail(Request r) {
        String email = r.form("email");
        if (email == null || email.isEmpty()) return Answer.text(400, "e-mail address missing");
        String group = String.valueOf(r.form("group"));
        List<String> names = new ArrayList<>();
        for (String id : String.valueOf(r.form("shipmentId")).split("_")) {
            Object row = group.equals("GROUP") ? find("groups", "idmanifest", id)
                    : group.equals("MANIFEST") ? find("manifests", "idmanifest", id)
                    : find("shipments", "id", id);
            names.add(row != null ? String.valueOf(((Map<?, ?>) row).get("number")) : id + " (unknown)");
        }
        return Answer.text(200, "Mail sent to " + email + ": " + r.form("type") + " " + String.join(", ", names));
    }

    /** A one-page PDF of the shipment, if it belongs to that subdomain. */
    private static Answer deliveryNote(String subdomain, String id) {
        Map<?, ?> s = (Map<?, ?>) find("shipments", "id", id);
        if (s == null || !subdomain.equals(s.get("subdomain"))) return Answer.text(404, "no delivery note " + id);
        List<String> lines = new ArrayList<>(List.of("Delivery note " + s.get("number"),
                "Customer: " + s.get("companyName"), "Reference: " + s.get("customerReference"), ""));
        for (Object o : (List<?>) s.get("detailnodes")) {
            Map<?, ?> d = (Map<?, ?>) o;
            lines.add(("2".equals(d.get("type")) ? "Receiver: " : "Sender: ") + d.get("name") + ", "
                    + d.get("address") + ", " + d.get("zipcode") + " " + d.get("city"));
        }
        for (Object o : (List<?>) s.get("goodsnodes")) {
            Map<?, ?> g = (Map<?, ?>) o;
            lines.add(g.get("pieces") + " " + g.get("unit") + " " + g.get("articleName"));
        }
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return new Answer(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String normalize(String path) {
        return path.replaceAll("/+", "/");
    }

    private static void parseForm(String query, Map<String, String> form) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Request r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (file.find()) {
                r.form.put(name.group(1), file.group(1));
                r.files.put(file.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                r.form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Just enough JSON: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        public static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw new IllegalArgumentException("trailing text at " + p.i);
            return v;
        }

        public static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        private static void write(StringBuilder b, Object o) {
            if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                String sep = "";
                for (Object e : (List<?>) o) {
                    b.append(sep);
                    write(b, e);
                    sep = ",";
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(o);
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    ws();
                    String k = (String) value();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("} expected at " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("] expected at " + i);
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        switch (c) {
                            case 'n': b.append('\n'); break;
                            case 't': b.append('\t'); break;
                            case 'r': b.append('\r'); break;
                            case 'b': b.append('\b'); break;
                            case 'f': b.append('\f'); break;
                            case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: b.append(c);
                        }
                    } else {
                        b.append(c);
                    }
                }
                return b.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("value expected at " + start);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException(c + " expected at " + (i - 1));
        }
    }
}
