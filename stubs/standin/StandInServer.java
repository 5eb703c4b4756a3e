// Stand-in for servers that can't be had here: the GED web API (WS_HOST, under /api), the Cybble web API (CYBBLE_HOST, no
// prefix), the Cybble socket.io counters (NODEJS_HOST, second port), the updater files (UPDATER_HOST/updater/...), the remote
// error-report URL (.../logAgent.php) and plain HTML pages for the web front-ends (auth/frontend/templates/index.php).
// Data lives in memory (uploaded files in a temp folder), starting from a seed file: stubs/standin/seed.json.
// Run: java -cp <classpath> standin.StandInServer [httpPort [socketIoPort [seedPath]]]   (defaults 8585 8586 stubs/standin/seed.json)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    record Part(String filename, byte[] data) { }

    record Bin(byte[] data, String type, String filename) { }

    interface Handler { Object handle(Req r) throws Exception; }

    private record RouteEntry(String method, Pattern path, char auth, Handler handler) { }

    /** One request: path groups, query/form/multipart parameters, JSON body, token session. */
    static final class Req {
        final String method, path;
        String[] pathGroups = new String[0];
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        JSONObject body;
        byte[] rawBody = new byte[0];
        Store.Session session;

        Req(String method, String path) { this.method = method; this.path = path; }

        String p(String k) { return p.get(k); }

        String p(String k, String def) { return p.getOrDefault(k, def); }

        int i(String k, int def) {
            try { return (int) Double.parseDouble(p.get(k).trim()); } catch (Exception e) { return def; }
        }

        int pathInt(int n) { return Integer.parseInt(pathGroups[n]); }

        Req with(String k, String v) { p.put(k, v); return this; }

        String raw() { return new String(rawBody, StandardCharsets.UTF_8); }
    }

    private final Store store;
    private final Api api;
    private final Path seedDir;
    private final List<RouteEntry> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; });
    private final SocketHub io;

    private StandInServer(int httpPort, int socketIoPort, Path seed) throws IOException {
        quietLogs();
        store = new Store(new JSONObject(Files.readString(seed)));
        api = new Api(store);
        seedDir = seed.toAbsolutePath().getParent();
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
        try {
            io = new SocketHub(socketIoPort, store);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            pool.shutdownNow();
            store.close();
            throw e;
        }
    }

    public static StandInServer start(int httpPort, int socketIoPort, Path seed) throws IOException { return new StandInServer(httpPort, socketIoPort, seed); }

    public int httpPort() { return http.getAddress().getPort(); }

    public int socketIoPort() { return io.port(); }

    public void stop() {
        http.stop(0);
        io.stop();
        pool.shutdownNow();
        store.close();
    }

    /** The error reports received (AGENT_LOG and logAgent.php), oldest first. */
    public List<String> reports() { synchronized (store) { return new ArrayList<>(store.reports); } }

    /** Sends an event without payload to every socket.io client (restart, update, partnerMustBeFresh, disconnection...). */
    public void broadcast(String event) { io.broadcast(event); }

    /** Sends an event with a payload (e.g. counters addressed by "to") to every socket.io client. */
    public void broadcast(String event, Map<String, Object> payload) { io.broadcast(event, payload); }

    public static void main(String[] args) throws IOException {
        int hp = args.length > 0 ? Integer.parseInt(args[0]) : 8585, sp = args.length > 1 ? Integer.parseInt(args[1]) : 8586;
        StandInServer s = start(hp, sp, Paths.get(args.length > 2 ? args[2] : "stubs/standin/seed.json"));
        String h = "http://127.0.0.1:" + s.httpPort();
        System.out.println("Stand-in server started\n  WS_HOST=" + h + "/api\n  CYBBLE_HOST=" + h + "\n  NODEJS_HOST=http://127.0.0.1:" + s.socketIoPort()
                + "\n  UPDATER_HOST=" + h + "\n  CYBBLE_AUTH_APPLICATION_HOST=" + h + "/auth/\n  ERROR_REPORT_HOST=" + h);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    private static void quietLogs() {
        try {
            for (String n : List.of("io.netty", "com.corundumstudio"))
                ((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(n)).setLevel(ch.qos.logback.classic.Level.WARN);
        } catch (Throwable ignored) { }
    }

    // ---------------------------------------------------------------- routes
    private void route(String method, String regex, char auth, Handler handler) { routes.add(new RouteEntry(method, Pattern.compile(regex), auth, handler)); }

    private void routes() {
        String s = "/api/(?:AGT|USR|ADM|VWR)", c = s + "/module/cybble";
        route("GET", "/api/hello", 'P', x -> Api.ok(new JSONObject().put("hello", "GED stand-in")));
        route("POST", "/api/(?:USR|ADM|VWR)/auth", 'P', api::auth);
        route("POST", s + "/account/profile/select/legacy", 'S', api::authWithProfile);
        route("GET", s + "/account/profile/list", 'S', api::profilesList);
        route("GET", s + "/agent", 'S', api::agentGet);
        route("POST", s + "/agent", 'S', api::agentPost);
        route("GET", s + "/myProfile", 'S', api::myProfile);
        route("GET", s + "/user/list", 'S', api::usersList);
        route("PATCH", s + "/user/(\\d+)/account", 'S', api::switchLanguage);
        route("GET", c + "/folder/specials", 'S', api::specials);
        route("GET", s + "/folder/(\\d+)/listChildrenByRight", 'S', api::folderChildren);
        route("GET", s + "/folders/list/(\\d+)", 'S', api::folderChildren);
        route("GET", c + "/sent/folder/list/(\\d+)", 'S', api::folderChildren);
        route("GET", s + "/folder/listSearchByNameAndRight", 'S', api::folderSearch);
        route("GET", s + "/folder/(\\d+)", 'S', api::folderGet);
        route("POST", s + "/folder", 'S', api::folderCreate);
        route("PATCH", s + "/folder/(\\d+)/trash", 'S', api::folderTrash);
        route("PATCH", s + "/folder/(\\d+)/move", 'S', api::folderMove);
        route("GET", s + "/document/listInFolder", 'S', api::listInFolder);
        route("GET", s + "/document/listByIndex", 'S', api::listByIndex);
        route("GET", s + "/document/(\\d+)", 'S', api::docGet);
        route("PATCH", s + "/document/(\\d+)/move", 'S', api::docMove);
        route("PATCH", s + "/document/(\\d+)/rename", 'S', api::docRename);
        route("PATCH", s + "/document/(\\d+)/trash", 'S', api::docTrash);
        route("POST", s + "/document", 'S', api::postFile);
        route("POST", s + "/module/documentRevision/(\\d+)", 'S', api::sendVersion);
        route("GET", s + "/document/(\\d+)/download", 'S', api::download);
        route("GET", s + "/thumb/(\\d+)/(small|large)", 'S', api::thumb);
        route("POST", s + "/module/fileAssociation", 'S', api::linkCreate);
        route("GET", s + "/module/fileAssociation\\.document/listOfAssociatedDocuments", 'S', api::linkList);
        route("GET", s + "/module/documentAlarm/list", 'S', api::alarmList);
        route("GET", s + "/module/workflow/list", 'S', api::workflowList);
        route("GET", s + "/module/trash/list", 'S', api::trashList);
        route("PATCH", s + "/module/trash/document/(\\d+)", 'S', api::trashDelete);
        route("PATCH", s + "/module/trash/restore/document/(\\d+)", 'S', api::trashRestore);
        route("PATCH", c + "/moduleCybbleDocument/shareOut/(\\d+)/(\\d+)", 'S', api::shareOut);
        route("GET", c + "/document/(\\d+)/listInFolder", 'S', api::cybbleList);
        route("GET", c + "/sent/folder/(\\d+)/document/list", 'S', api::cybbleList);
        route("GET", c + "/document/searchByIndex", 'S', api::cybbleSearch);
        route("GET", c + "/document/(\\d+)", 'S', api::docGet);
        route("GET", c + "/documents/notRead", 'S', api::inboxNotRead);
        route("GET", c + "/documents/sent/notRead", 'S', api::outboxNotRead);
        route("GET", c + "/documents/toPrint", 'S', api::toPrint);
        route("POST", c + "/documents/sendToPrint", 'S', api::sendToPrint);
        route("POST", c + "/documents/printed", 'S', api::printed);
        route("POST", c + "/documents/(?:print|concat)", 'S', api::concat);
        route("PATCH", c + "/document/(\\d+)/validate", 'S', api::validate);
        route("PATCH", c + "/document/(\\d+)/invalidate", 'S', api::invalidate);
        route("GET", c + "/document/(\\d+)/(signed|signedByMe)/downloadWithCertificate", 'S', api::signedDownload);
        route("POST", "/agent/log", 'P', api::agentLog);
        route("GET", "/user/myProfile", 'A', api::myCompany);
        route("GET", "/user/hasNotePaper", 'A', api::hasNotePaper);
        route("GET", "/user/myNotePaper", 'A', api::notePaper);
        route("GET", "/myAgencies", 'A', api::agencies);
        route("GET", "/users/directReceiver/byCompany/(\\d+)", 'A', api::directReceivers);
        route("GET", "/myPartners", 'A', api::partners);
        route("POST", "/myPartners", 'A', api::partnersSave);
        route("DELETE", "/myPartner/(\\d+)", 'A', api::partnerDelete);
        route("GET", "/siret/(\\w+)", 'A', api::siret);
        route("GET", "/postsign/(workflows/mySignatoryIsTheNextNeeded|workflows/notMine/mySignatoryIsRequired|myWorkflows)", 'A', api::signList);
        route("POST", "/document/(?:send|send/direct/toCompany/\\d+|\\d+/\\d+/confidential|prepareToSend)", 'A', api::send);
        route("GET", "/document/(\\d+)/download", 'A', api::cybbleDownload);
        route("GET", "/virtualPrint/model/list", 'A', api::printModels);
        route("GET", "/virtualPrint/file/get/thumb/(\\d+)", 'A', api::printModelThumb);
        route("GET", "/updater/([\\w.\\-]+)", 'P', this::updater);
        route("POST", "(?:/.*)?/logAgent\\.php", 'P', x -> {
            store.reports.add(Store.now() + " logAgent " + dec(x.raw(), true));
            return new Bin("OK".getBytes(), "text/plain", null);
        });
        route("GET", "/standin/reports", 'P', x -> Api.ok(new org.json.JSONArray(store.reports)));
        route("POST", "/(?:.*/)?(?:postal|postSign\\.html)", 'W', x -> page(x, api.webAction(x)));
        route("GET", "/(?!api/).*", 'W', x -> page(x, null));
    }

    // ---------------------------------------------------------------- HTTP plumbing
    private void exchange(HttpExchange ex) throws IOException {
        Object out;
        int code = 200;
        try {
            Req req = parse(ex);
            out = dispatch(req);
        } catch (Api.Fail f) {
            out = f.json;
        } catch (Throwable t) {
            t.printStackTrace();
            out = Api.err(500, String.valueOf(t.getMessage()));
        }
        if (out instanceof JSONObject j && !j.optBoolean("success", true)) code = Math.max(401, j.getJSONObject("error").optInt("code", 500));
        if (out instanceof Bin b) {
            if (b.filename() != null) ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + b.filename().replace("\"", "") + "\"");
            reply(ex, code, b.type(), b.data());
        } else if (out instanceof String html) {
            reply(ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, code, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head) try (OutputStream o = ex.getResponseBody()) { o.write(data); }
        ex.close();
    }

    private Object dispatch(Req req) throws Exception {
        String m = "HEAD".equals(req.method) ? "GET" : req.method;
        for (RouteEntry r : routes) {
            Matcher mt = r.path().matcher(req.path);
            if (!r.method().equals(m) || !mt.matches()) continue;
            req.pathGroups = new String[mt.groupCount()];
            for (int i = 0; i < req.pathGroups.length; i++) req.pathGroups[i] = mt.group(i + 1);
            synchronized (store) {
                String token = req.p("Auth-Token") != null ? req.p("Auth-Token") : req.p("token");
                Store.Session s = token == null ? null : store.tokens.get(token.trim());
                boolean agentNeeded = r.auth() == 'A' || r.auth() == 'S' && req.path.startsWith("/api/AGT/");
                if (agentNeeded && (s == null || !s.agent())) return Api.err(401, "Unknown Agent");
                if (r.auth() == 'S' && !agentNeeded && (s == null || s.agent())) return Api.err(401, "Not logged in");
                req.session = s;
                return r.handler().handle(req);
            }
        }
        return Api.err(404, "No route " + req.method + " " + req.path);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req(ex.getRequestMethod().toUpperCase(), dec(ex.getRequestURI().getRawPath(), false));
        form(ex.getRequestURI().getRawQuery(), req.p);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        req.rawBody = body;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (ct.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1), req);
        else if (ct.toLowerCase().contains("json")) {
            try { req.body = new JSONObject(new String(body, StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } else if (body.length > 0 && (ct.contains("urlencoded") || ct.equals("null"))) form(new String(body, StandardCharsets.ISO_8859_1), req.p);
        String token = ex.getRequestHeaders().getFirst("Auth-Token");
        String ua = ex.getRequestHeaders().getFirst("User-Agent");
        if (token == null && ua != null && ua.contains("Auth-Token: ")) token = ua.substring(ua.indexOf("Auth-Token: ") + 12).trim();
        if (token != null) req.p.put("Auth-Token", token);
        return req;
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) into.put(dec(kv.substring(0, eq), true), dec(kv.substring(eq + 1), true));
            else if (!kv.isEmpty()) into.put(dec(kv, true), "");
        }
    }

    /** Percent-decoding; bytes are read as UTF-8, or as Latin-1 when they are not UTF-8 (the client's URLParamEncoder). */
    static String dec(String s, boolean plus) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && isHex(s, i + 1)) { b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
            else if (c == '+' && plus) b.write(' ');
            else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return text(b.toByteArray());
    }

    private static boolean isHex(String s, int i) { return i + 1 < s.length() && Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0; }

    private static String text(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    private static void multipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), hEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
            if (next < 0 || hEnd < 0 || hEnd > next) break;
            String headers = text(Arrays.copyOfRange(body, start, hEnd));
            byte[] content = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
            Matcher n = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(headers), f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            if (n.find()) {
                if (f.find()) req.files.put(n.group(1), new Part(Paths.get(f.group(1).replace('\\', '/')).getFileName().toString(), content));
                else req.p.put(n.group(1), text(content));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- updater
    private Object updater(Req r) throws IOException {
        JSONObject u = store.seed.optJSONObject("updater", new JSONObject()), inline = u.optJSONObject("files", new JSONObject());
        String name = r.pathGroups[0];
        Path folder = u.has("folder") ? seedDir.resolve(u.getString("folder")).normalize() : null;
        if (folder != null && Files.isRegularFile(folder.resolve(name))) return new Bin(Files.readAllBytes(folder.resolve(name)), type(name), name);
        List<String> payload = new ArrayList<>(inline.keySet());
        if (folder != null && Files.isDirectory(folder)) try (var l = Files.list(folder)) {
            l.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).filter(n -> !n.endsWith(".xml")).sorted().forEach(payload::add);
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        switch (name) {
            case "latestUpdateVersion.xml" -> x.append("<update><release><pkgver>").append(u.optString("pkgver", "7.5")).append("</pkgver><pkgrel>")
                    .append(u.optString("pkgrel", "1")).append("</pkgrel></release></update>\n");
            case "files.xml" -> {
                x.append("<files>\n  <file>update.xml</file>\n");
                for (String p : payload) x.append("  <file>").append(p).append("</file>\n");
                x.append("</files>\n");
            }
            case "update.xml" -> {
                x.append("<update>\n");
                for (String p : payload) x.append("  <instruction><action>MOVE</action><file>").append(p).append("</file><destination>")
                        .append(u.optString("destination", "")).append(p).append("</destination></instruction>\n");
                x.append("</update>\n");
            }
            default -> {
                if (!inline.has(name)) return Api.err(404, "No updater file " + name);
                return new Bin(inline.getString(name).getBytes(StandardCharsets.UTF_8), type(name), name);
            }
        }
        return new Bin(x.toString().getBytes(StandardCharsets.UTF_8), "application/xml", name);
    }

    private static String type(String name) { return name.endsWith(".xml") ? "application/xml" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream"; }

    // ---------------------------------------------------------------- web pages
    private static String esc(String s) { return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private String page(Req r, String message) {
        String p = r.path, token = r.p("Auth-Token", r.p("token", ""));
        String title = p.endsWith("postal") ? "Envoi postal" : p.endsWith("postSign.html") ? "Signature électronique" : p.endsWith("cut.html") ? "Courrier à contrôler"
                : p.endsWith("index.php") ? "GED — " + r.p("do", "accueil") : p.contains("/auth") ? "RESOPOST — compte" : "RESOPOST — tableau de bord";
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title)).append("</title></head><body style=\"font-family:sans-serif\">");
        b.append("<h1>").append(esc(title)).append("</h1><p>Page de la plate-forme de remplacement (stand-in) : ").append(esc(p)).append("</p>");
        if (message != null) b.append("<p><b>").append(esc(message)).append("</b></p>");
        if (r.session == null) b.append("<p>Aucun jeton valide : page publique.</p>");
        else {
            b.append("<ul>");
            for (String l : api.pageLines(r)) b.append("<li>").append(esc(l)).append("</li>");
            b.append("</ul>");
            String hidden = "<input type=\"hidden\" name=\"token\" value=\"" + esc(token) + "\">";
            if (p.endsWith("postal") && r.p("id") != null)
                b.append("<form method=\"post\" action=\"").append(esc(p)).append("\">").append(hidden).append("<input type=\"hidden\" name=\"id\" value=\"")
                        .append(esc(r.p("id"))).append("\"><button>Envoyer le courrier ").append(esc(r.p("id"))).append(" par voie postale</button></form>");
            if (p.endsWith("postSign.html"))
                for (Store.SignWf w : store.signs.values())
                    if (java.util.Objects.equals(store.next(w), r.session.user().id) && (r.p("workflowId") == null || r.p("workflowId").equals(String.valueOf(w.id))))
                        b.append("<form method=\"post\" action=\"").append(esc(p)).append("\">").append(hidden).append("<input type=\"hidden\" name=\"workflowId\" value=\"")
                                .append(w.id).append("\"><button>Signer « ").append(esc(w.name)).append(" »</button></form>");
        }
        return b.append("</body></html>").toString();
    }
}
