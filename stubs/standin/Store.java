// Stand-in for the GED / Cybble servers (see StandInServer): the in-memory state, built from the seed file.
package standin;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int INBOX = 1, OUTBOX = 2, FAILURE = 3, TO_SEND = 4, SHARED = 5;
    static final String[] KIND_NAMES = {"", "Courrier reçu", "Courrier envoyé", "Courrier à contrôler", "Courrier à envoyer", "Courrier redistribué"};
    static final int WF_READY = 1, WF_ENDED = 2;

    static final class Company {
        int id; String name, siret, group, email, siteTitle; JSONObject address;
        boolean cybble, canSend, validate, notePaper; double payPosts;
        List<String> modules = new ArrayList<>(); JSONArray workflows = new JSONArray(), printModels = new JSONArray();
        int[] special = new int[6];
        String siren() { return siret == null ? null : siret.substring(0, 9); }
        String vat() { return siret == null ? null : String.format("FR%02d%s", (12 + 3 * (Long.parseLong(siren()) % 97)) % 97, siren()); }
        String addressLine() { return address == null ? "" : address.optString("street") + " " + address.optString("zipcode") + " " + address.optString("city"); }
    }

    static final class User { int id; String login, password, first, last, lang = "fr"; List<int[]> profiles = new ArrayList<>(); }

    record Session(User user, int clientId, int status, int type, String token) {
        boolean agent() { return type > 0; }
        String uid() { return user.login + "-" + clientId + "-" + status; }
    }

    static final class Folder { int id, clientId, parentId, kind; String name; boolean trashed; }

    static final class Doc {
        int id, clientId, folderId, ownerId, pages, size, behavior, sourceId;
        String name, ext, md5, text = "", role, partner, sendType;
        Path blob; LocalDateTime created, trashedAt, sentDate, readDate, printedDate, mailevaDate;
        boolean trashed, toPrint; Integer recipCompany, recipUser, error;
        List<Object[]> sharedOut = new ArrayList<>(); List<Path> revisions = new ArrayList<>();
    }

    static final class Partner {
        int id, companyId, precisionType; String precision, name; List<String> emails = new ArrayList<>();
        boolean mail, print, maileva;
    }

    static final class SignWf { int id, docId, companyId, ownerId, status; String name; LocalDateTime created; List<Object[]> signatories = new ArrayList<>(); }

    interface Emitter { void emit(String uid, String event, Object payload); }

    final JSONObject seed;
    final Path dir;
    final String secret;
    final int duration;
    final Map<Integer, Company> companies = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Folder> folders = new LinkedHashMap<>();
    final Map<Integer, Doc> docs = new LinkedHashMap<>();
    final Map<Integer, Partner> partners = new LinkedHashMap<>();
    final Map<Integer, SignWf> signs = new LinkedHashMap<>();
    final Map<String, Session> tokens = new LinkedHashMap<>();
    final Map<String, String> agents = new LinkedHashMap<>();
    final List<int[]> links = new ArrayList<>();
    final Map<Integer, String> alarms = new LinkedHashMap<>();
    final List<String> reports = new ArrayList<>();
    Emitter emitter = (u, e, p) -> { };
    private int nextId = 1000;

    Store(JSONObject seed) throws IOException {
        this.seed = seed;
        this.dir = Files.createTempDirectory("standin");
        this.secret = seed.optString("secret", "standin");
        this.duration = seed.optInt("sessionDuration", 3600);
        for (Object o : seed.optJSONArray("companies", new JSONArray())) {
            JSONObject j = (JSONObject) o;
            Company c = new Company();
            c.id = j.getInt("id"); c.name = j.getString("name"); c.siret = j.optString("siret", null); c.group = j.optString("group", "g" + c.id);
            c.email = j.optString("contactEmail", "contact@example.org"); c.siteTitle = j.optString("siteTitle", c.name);
            c.address = j.optJSONObject("address", new JSONObject()); c.cybble = j.optBoolean("cybble");
            c.canSend = j.optBoolean("hasRightToSend", true); c.validate = j.optBoolean("validateBeforeSend");
            c.notePaper = j.optBoolean("notePaper"); c.payPosts = j.optDouble("payPosts", 0);
            for (Object m : j.optJSONArray("modules", new JSONArray())) c.modules.add((String) m);
            c.workflows = j.optJSONArray("workflows", new JSONArray()); c.printModels = j.optJSONArray("virtualPrintWorkflows", new JSONArray());
            companies.put(c.id, c);
            nextId = Math.max(nextId, c.id + 1);
            addFolders(c.id, 0, j.optJSONArray("folders", new JSONArray()));
            if (c.cybble) for (int k = 1; k <= 5; k++) c.special[k] = folder(c.id, 0, KIND_NAMES[k], k).id;
        }
        for (Object o : seed.optJSONArray("users", new JSONArray())) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.id = j.getInt("id"); u.login = j.getString("login"); u.password = j.getString("password");
            u.first = j.optString("firstName", u.login); u.last = j.optString("lastName", "-");
            for (Object p : j.getJSONArray("profiles")) u.profiles.add(new int[]{((JSONObject) p).getInt("clientId"), ((JSONObject) p).getInt("status")});
            users.put(u.id, u);
            for (int[] p : u.profiles) for (int t = 0; t <= 4; t++) {
                Session s = new Session(u, p[0], p[1], t, token(u, p[0], p[1], t));
                tokens.put(s.token(), s);
            }
        }
        for (Object o : seed.optJSONArray("partners", new JSONArray())) {
            JSONObject j = (JSONObject) o;
            savePartner(j.getInt("companyId"), j);
        }
        for (Object o : seed.optJSONArray("documents", new JSONArray())) seedDocument((JSONObject) o);
        for (Object o : seed.optJSONArray("postSign", new JSONArray())) {
            JSONObject j = (JSONObject) o;
            User owner = user(j.getString("owner"));
            SignWf w = new SignWf();
            w.id = id(); w.companyId = j.getInt("companyId"); w.ownerId = owner.id; w.name = j.getString("name"); w.created = LocalDateTime.now().minusDays(1);
            Doc d = newDoc(session(owner, w.companyId, owner.profiles.stream().filter(p -> p[0] == w.companyId).findFirst().orElseThrow()[1], 0), -1, w.name, "pdf",
                    Pdfs.textPdf(w.name, List.of(j.optString("text", w.name).split("\n"))));
            d.role = "sign"; w.docId = d.id;
            int signed = j.optInt("signed", 0);
            for (Object l : j.getJSONArray("signatories")) {
                User u = user((String) l);
                w.signatories.add(new Object[]{u.id, u.profiles.get(0)[0], w.signatories.size() < signed ? LocalDateTime.now().minusHours(2) : null});
            }
            w.status = next(w) == null ? WF_ENDED : WF_READY;
            signs.put(w.id, w);
        }
    }

    /** A seed document: a GED document (folder path) or a Cybble mail sent by "sendAs" (recipient found in its text). */
    private void seedDocument(JSONObject j) throws IOException {
        int cid = j.getInt("companyId");
        User u = user(j.getString(j.has("sendAs") ? "sendAs" : "owner"));
        Session s = session(u, cid, u.profiles.stream().filter(p -> p[0] == cid).findFirst().orElseThrow()[1], 0);
        String name = j.getString("name");
        byte[] pdf = Pdfs.textPdf(name, List.of(j.optString("text", name).split("\n")));
        if (j.has("sendAs")) {
            Doc d = newDoc(s, 0, name, "pdf", pdf);
            send(s, d, null, null);
            if (j.optBoolean("read")) docs.values().stream().filter(r -> r.sourceId == d.id).toList().forEach(this::read);
        } else {
            Doc d = newDoc(s, folderByPath(cid, j.optString("folder", "")) == null ? 0 : folderByPath(cid, j.getString("folder")).id, name, "pdf", pdf);
            String a = j.optString("alarm", null);
            if (a != null) alarms.put(d.id, a.matches("[+-]\\d+d") ? fmt(LocalDateTime.now().plusDays(Integer.parseInt(a.replace("d", "").replace("+", ""))).withSecond(0)) : a);
        }
    }

    void close() { FileUtils.deleteQuietly(dir.toFile()); }

    int id() { return nextId++; }

    static String now() { return fmt(LocalDateTime.now()); }

    static String fmt(LocalDateTime t) { return t == null ? null : t.format(F); }

    String token(User u, int clientId, int status, int type) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((secret + "|" + u.id + "|" + clientId + "|" + status + "|" + type).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(h, 0, 20);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    User user(String login) { return users.values().stream().filter(u -> u.login.equalsIgnoreCase(login)).findFirst().orElse(null); }

    Session session(User u, int clientId, int status, int type) { return tokens.get(token(u, clientId, status, type)); }

    /** The session behind a socket.io uid "login-companyId-status". */
    Session byUid(String uid) {
        Matcher m = Pattern.compile("(.+)-(\\d+)-(\\d+)").matcher(uid == null ? "" : uid);
        User u = m.matches() ? user(m.group(1)) : null;
        return u == null ? null : session(u, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), 0);
    }

    /** Sessions (one per profile) of the users of a company. */
    List<Session> members(int companyId) {
        List<Session> l = new ArrayList<>();
        for (User u : users.values()) for (int[] p : u.profiles) if (p[0] == companyId) l.add(session(u, p[0], p[1], 0));
        return l;
    }

    // ---------------------------------------------------------------- folders
    private void addFolders(int clientId, int parent, JSONArray list) {
        for (Object o : list) {
            JSONObject j = o instanceof JSONObject ? (JSONObject) o : new JSONObject().put("name", o.toString());
            addFolders(clientId, folder(clientId, parent, j.getString("name"), 0).id, j.optJSONArray("children", new JSONArray()));
        }
    }

    Folder folder(int clientId, int parent, String name, int kind) {
        Folder f = new Folder();
        f.id = id(); f.clientId = clientId; f.parentId = parent; f.name = name; f.kind = kind;
        folders.put(f.id, f);
        return f;
    }

    /** The live sub-folder of that name, created when missing. */
    Folder child(int clientId, int parent, String name) {
        for (Folder f : folders.values()) if (!f.trashed && f.clientId == clientId && f.parentId == parent && f.name.equals(name)) return f;
        return folder(clientId, parent, name, 0);
    }

    Folder folderByPath(int clientId, String path) {
        int parent = 0;
        for (String n : path.split("/")) if (!n.isBlank()) parent = child(clientId, parent, n.trim()).id;
        return folders.get(parent);
    }

    boolean under(int folderId, int ancestor) {
        for (int id = folderId, n = 0; n < 100; n++) {
            if (id == ancestor) return true;
            Folder f = folders.get(id);
            if (f == null) return false;
            id = f.parentId;
        }
        return false;
    }

    boolean alive(int folderId) {
        for (Folder f = folders.get(folderId); f != null; f = folders.get(f.parentId)) if (f.trashed) return false;
        return true;
    }

    List<Folder> ancestors(Folder f) {
        List<Folder> l = new ArrayList<>();
        for (Folder p = folders.get(f.parentId); p != null; p = folders.get(p.parentId)) l.add(0, p);
        return l;
    }

    List<Folder> children(int clientId, int parent) {
        return folders.values().stream().filter(f -> !f.trashed && f.clientId == clientId && f.parentId == parent)
                .sorted(Comparator.comparing(f -> f.name.toLowerCase())).toList();
    }

    JSONObject folderJson(Folder f) {
        List<Folder> a = ancestors(f);
        return new JSONObject().put("id", f.id).put("name", f.name).put("parentId", f.parentId)
                .put("virtualPath", String.join(",", a.stream().map(x -> x.name).toList()))
                .put("virtualPathIdList", String.join(",", a.stream().map(x -> String.valueOf(x.id)).toList()))
                .put("hasChildren", !children(f.clientId, f.id).isEmpty())
                .put("nbDocs", (int) docs.values().stream().filter(d -> d.folderId == f.id && !d.trashed).count())
                .put("type", f.kind);
    }

    String path(int folderId) {
        Folder f = folders.get(folderId);
        if (f == null) return "";
        List<String> l = new ArrayList<>(ancestors(f).stream().map(x -> x.name).toList());
        l.add(f.name);
        return String.join("/", l);
    }

    // ---------------------------------------------------------------- documents
    Doc newDoc(Session s, int folderId, String name, String ext, byte[] data) throws IOException {
        Doc d = new Doc();
        d.id = id(); d.clientId = s.clientId(); d.folderId = folderId; d.ownerId = s.user().id; d.created = LocalDateTime.now();
        setContent(d, name, ext, data);
        docs.put(d.id, d);
        return d;
    }

    void setContent(Doc d, String name, String ext, byte[] data) throws IOException {
        d.name = name; d.ext = ext == null || ext.isEmpty() ? "bin" : ext.toLowerCase();
        d.blob = dir.resolve("blob-" + id());
        Files.write(d.blob, data);
        d.size = data.length; d.md5 = md5(data); d.pages = Pdfs.pages(data, d.ext); d.text = Pdfs.text(data, d.ext);
    }

    /** A copy sharing the file of the document. */
    Doc copy(Doc src, int clientId, int folderId, String role) {
        Doc d = new Doc();
        d.id = id(); d.clientId = clientId; d.folderId = folderId; d.ownerId = src.ownerId; d.created = LocalDateTime.now();
        d.name = src.name; d.ext = src.ext; d.blob = src.blob; d.size = src.size; d.md5 = src.md5; d.pages = src.pages; d.text = src.text;
        d.role = role; d.behavior = src.behavior; d.sourceId = src.id;
        docs.put(d.id, d);
        return d;
    }

    byte[] bytes(Doc d) throws IOException { return Files.readAllBytes(d.blob); }

    static String md5(byte[] data) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data)); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Whether the profile may see this document. */
    boolean sees(Session s, Doc d) {
        if ("sign".equals(d.role)) return signs.values().stream().anyMatch(w -> w.docId == d.id && (w.companyId == s.clientId() || w.signatories.stream().anyMatch(x -> x[0].equals(s.user().id))));
        if (d.clientId != s.clientId()) return false;
        if ("received".equals(d.role) && d.recipUser != null) return d.recipUser == s.user().id;
        if (d.role == null || s.status() == 2) return true;
        return "received".equals(d.role) || d.ownerId == s.user().id;
    }

    JSONObject userJson(User u) {
        if (u == null) return new JSONObject().put("id", 0).put("firstname", "?").put("lastname", "?");
        return new JSONObject().put("id", u.id).put("login", u.login).put("firstname", u.first).put("lastname", u.last)
                .put("firstName", u.first).put("lastName", u.last).put("label", u.first + " " + u.last);
    }

    JSONObject docJson(Doc d) {
        Folder f = folders.get(d.folderId);
        Company own = companies.get(d.clientId);
        JSONObject o = new JSONObject().put("id", d.id).put("name", d.name).put("folderId", d.folderId)
                .put("creationDate", fmt(d.created)).put("file", new JSONObject().put("extension", d.ext).put("size", (d.size + 1023) / 1024))
                .put("hashMD5", d.md5).put("pagesCount", d.pages).put("trashed", d.trashed).put("restorable", d.trashed)
                .put("virtualPath", f != null ? path(d.folderId) : own == null ? "" : own.name)
                .put("user", userJson(users.get(d.ownerId)));
        if (f != null) o.put("folder", new JSONObject().put("id", f.id).put("name", f.name).put("virtualPath", String.join(",", ancestors(f).stream().map(x -> x.name).toList())));
        if (d.trashedAt != null) o.put("trashedAt", fmt(d.trashedAt));
        for (Object[] so : d.sharedOut) o.append("documentSharedOutOriginals", new JSONObject().put("userId", so[0]).put("createdAt", fmt((LocalDateTime) so[1])).put("user", userJson(users.get((Integer) so[0]))));
        if (d.role != null && !"sign".equals(d.role)) {
            JSONObject r = new JSONObject().put("behavior", d.behavior).putOpt("sentDate", fmt(d.sentDate)).putOpt("readDate", fmt(d.readDate))
                    .putOpt("printedDate", fmt(d.printedDate)).putOpt("mailevaProcessedDate", fmt(d.mailevaDate)).putOpt("type", d.sendType);
            if ("received".equals(d.role)) {
                r.putOpt("cybbleReadDate", fmt(d.readDate)).put("cybbleRemoteRecipientCompanyId", d.clientId);
                o.put("receivedDocuments", new JSONArray().put(r));
            } else {
                if (d.recipCompany != null) r.put("cybbleRemoteRecipientCompanyId", d.recipCompany.intValue()).putOpt("cybbleReadDate", fmt(d.readDate));
                if (d.partner != null) r.put("details", new JSONObject().put("partner", new JSONObject().put("name", d.partner)));
                if (d.error != null) r.put("internalErrorStatus", d.error.intValue());
                o.put("sentDocuments", new JSONArray().put(r));
            }
        }
        return o;
    }

    // ---------------------------------------------------------------- Cybble
    /** Sends a document: to the given company (or user), else to the recipient whose identifier is in the text. */
    void send(Session s, Doc d, Integer toCompany, Integer toUser) {
        Company me = companies.get(s.clientId());
        d.role = "sent"; d.error = null; d.partner = null;
        Company target = toCompany == null ? null : companies.get(toCompany);
        Partner partner = null;
        if (target == null) {
            Set<Object> found = new HashSet<>();
            boolean own = false, unknown = false;
            Matcher m = Pattern.compile("(?i)\\b[A-Z]{2}\\d{11}\\b|\\b\\d{14}\\b|\\b\\d{9}\\b").matcher(d.name + " " + d.text.replaceAll("(?<=\\d)[ .](?=\\d)", ""));
            while (m.find()) {
                String id = m.group().toUpperCase();
                Company c = companies.values().stream().filter(x -> x.cybble && x.siret != null && (id.equals(x.siret) || id.equals(x.siren()) || id.equals(x.vat()))).findFirst().orElse(null);
                Partner p = partners.values().stream().filter(x -> x.companyId == me.id && x.precision.equalsIgnoreCase(id)).findFirst().orElse(null);
                if (c == me || me.siret != null && (id.equals(me.siret) || id.equals(me.siren()) || id.equals(me.vat()))) own = true;
                else if (c != null) found.add(c);
                else if (p != null) found.add(p);
                else if (id.length() == 14 && luhn(id)) unknown = true;
            }
            if (found.size() > 1) { fail(me, d, -118); return; }
            if (found.isEmpty()) { fail(me, d, unknown ? -107 : own ? -100 : -102); return; }
            Object r = found.iterator().next();
            if (r instanceof Company c) target = c; else partner = (Partner) r;
        }
        d.recipCompany = target == null ? null : target.id;
        d.recipUser = toUser;
        if (toUser != null) d.behavior |= 2;
        if (partner != null) {
            if (!partner.mail && !partner.print && !partner.maileva) { fail(me, d, -105); return; }
            d.partner = partner.name;
            d.sendType = partner.mail && partner.print ? "sent-by-email-and-printed" : partner.mail ? "sent-by-email" : partner.print ? "printed" : null;
            if (partner.print) d.behavior |= 1;
            if (partner.maileva) d.behavior |= 128;
        }
        if (me.validate && s.status() == 3) {
            d.folderId = me.special[TO_SEND];
            notify(me.id, x -> x.status() == 2, "documentToSend", "Courrier à envoyer", d.name + " attend votre validation");
            return;
        }
        deliver(d);
    }

    private void fail(Company me, Doc d, int code) {
        d.error = code; d.folderId = me.special[FAILURE];
        notify(me.id, x -> sees(x, d), "counters", null, null);
    }

    /** Puts a sent (or validated) document in the sender's outbox and its copy in the recipient's inbox. */
    void deliver(Doc d) {
        Company me = companies.get(d.clientId), to = d.recipCompany == null ? null : companies.get(d.recipCompany);
        if (to != null) d.partner = to.name;
        d.folderId = child(me.id, me.special[OUTBOX], d.partner == null ? "Divers" : d.partner).id;
        d.sentDate = LocalDateTime.now(); d.error = null;
        if (to == null) { d.mailevaDate = (d.behavior & 128) != 0 ? LocalDateTime.now() : null; return; }
        Doc r = copy(d, to.id, child(to.id, to.special[INBOX], me.name).id, "received");
        r.recipUser = d.recipUser; r.sentDate = d.sentDate; r.behavior = d.behavior;
        notify(to.id, x -> sees(x, r), "documentReceived", "Nouveau courrier", "De " + me.name + " : " + d.name);
        notify(me.id, x -> sees(x, d), "documentSuccessfullySent", "Courrier envoyé", d.name + " envoyé à " + to.name);
    }

    /** Marks a received document read (and its sent original). */
    void read(Doc d) {
        if (!"received".equals(d.role) || d.readDate != null) return;
        d.readDate = LocalDateTime.now();
        Doc src = docs.get(d.sourceId);
        if (src != null && "sent".equals(src.role) && src.readDate == null) {
            src.readDate = d.readDate;
            notify(src.clientId, x -> sees(x, src), "documentDownloaded", "Courrier lu", src.name + " a été lu par " + companies.get(d.clientId).name);
        }
        notify(d.clientId, x -> sees(x, d), "counters", null, null);
    }

    /** Emits the event (when given) and fresh counters to every member of the company that matches. */
    void notify(int companyId, Predicate<Session> who, String event, String title, String body) {
        for (Session s : members(companyId)) {
            if (!who.test(s)) continue;
            if (!"counters".equals(event)) emitter.emit(s.uid(), event, Map.of("to", s.uid(), "title", title, "body", body));
            emitter.emit(s.uid(), "counters", counters(s.uid(), null, null));
        }
    }

    Map<String, Object> counters(String uid, String title, String body) {
        Session s = byUid(uid);
        Map<String, Object> doc = new LinkedHashMap<>(), m = new LinkedHashMap<>();
        m.put("to", uid);
        if (s == null) return m;
        Company c = companies.get(s.clientId());
        List<Doc> mine = docs.values().stream().filter(d -> !d.trashed && sees(s, d)).toList();
        int[] sp = c == null ? new int[6] : c.special;
        doc.put("inError", (int) mine.stream().filter(d -> sp[FAILURE] > 0 && under(d.folderId, sp[FAILURE])).count());
        doc.put("toSend", (int) mine.stream().filter(d -> sp[TO_SEND] > 0 && under(d.folderId, sp[TO_SEND])).count());
        doc.put("notRead", (int) mine.stream().filter(d -> "received".equals(d.role) && d.readDate == null).count());
        doc.put("sentNotRead", (int) mine.stream().filter(d -> "sent".equals(d.role) && d.recipCompany != null && d.sentDate != null && d.readDate == null).count());
        doc.put("toPrint", (int) mine.stream().filter(d -> d.toPrint && d.printedDate == null).count());
        doc.put("postSignToSign", (int) signs.values().stream().filter(w -> Objects.equals(next(w), s.user().id)).count());
        m.put("counters", Map.of("document", doc, "payPost", Map.of("nbPayPosts", c == null ? 0 : c.payPosts)));
        int n = (Integer) doc.get("notRead");
        m.put("title", title != null ? title : n > 0 ? n + " courrier(s) non lu(s)" : "RESOPOST");
        Map<String, String> label = Map.of("inError", "Courrier à contrôler", "toSend", "Courrier à envoyer", "notRead", "Courrier reçu non lu",
                "sentNotRead", "Courrier envoyé non lu", "toPrint", "Courrier à imprimer", "postSignToSign", "Courrier à signer");
        m.put("body", body != null ? body : doc.entrySet().stream().filter(e -> (Integer) e.getValue() > 0).map(e -> label.get(e.getKey()) + " : " + e.getValue()).reduce((a, b) -> a + "\n" + b).orElse(""));
        return m;
    }

    static boolean luhn(String s) {
        int t = 0;
        for (int i = 0; i < s.length(); i++) {
            int v = s.charAt(s.length() - 1 - i) - '0';
            if (i % 2 == 1 && (v *= 2) > 9) v -= 9;
            t += v;
        }
        return t % 10 == 0;
    }

    // ---------------------------------------------------------------- partners and signatures
    Partner savePartner(int companyId, JSONObject j) {
        String precision = j.optString("precision").replaceAll("[\\s.]", "").toUpperCase();
        Partner p = j.has("id") && j.get("id") instanceof Number ? partners.get(j.getInt("id")) : null;
        if (p == null) p = partners.values().stream().filter(x -> x.companyId == companyId && x.precision.equals(precision)).findFirst().orElse(null);
        if (p == null) { p = new Partner(); p.id = id(); p.companyId = companyId; partners.put(p.id, p); }
        if (!precision.isEmpty()) p.precision = precision;
        p.precisionType = j.optInt("precisionType", p.precision.length() == 14 ? 2 : p.precision.length() == 9 ? 1 : 3);
        Company c = registered(p.precision);
        p.name = c != null ? c.name : j.optString("name", p.name == null ? "Entreprise " + p.precision : p.name);
        String emails = j.optString("emailsList", j.optString("email", ""));
        if (!emails.isBlank()) { p.emails.clear(); for (String e : emails.split("[;,]")) if (!e.isBlank()) p.emails.add(e.trim()); }
        p.mail = j.optBoolean("sendByMail", p.mail); p.print = j.optBoolean("print", p.print); p.maileva = j.optBoolean("sendByMaileva", p.maileva);
        return p;
    }

    Company registered(String precision) {
        return companies.values().stream().filter(c -> c.cybble && c.siret != null && (precision.equals(c.siret) || precision.equals(c.siren()) || precision.equals(c.vat()))).findFirst().orElse(null);
    }

    JSONObject partnerJson(Partner p) {
        Company c = registered(p.precision);
        JSONObject o = new JSONObject().put("id", p.id).put("name", p.name).put("precision", p.precision).put("precisionType", p.precisionType)
                .put("sendByMail", p.mail ? 1 : 0).put("print", p.print ? 1 : 0).put("sendByMaileva", p.maileva ? 1 : 0)
                .put("address", c != null ? c.address : new JSONObject())
                .put("PartnerCompany", new JSONObject().put("id", c != null ? c.id : 0).put("status", c != null ? 10 : 0).put("type", "HEADQUARTERS"));
        for (String e : p.emails) o.append("emailAddressList", new JSONObject().put("email", e).put("status", 1));
        return o;
    }

    Integer next(SignWf w) {
        for (Object[] s : w.signatories) if (s[2] == null) return (Integer) s[0];
        return null;
    }

    JSONObject signJson(SignWf w) {
        Doc d = docs.get(w.docId);
        Company oc = companies.get(w.companyId);
        JSONObject o = new JSONObject().put("id", w.id).put("document_id", w.docId).put("name", w.name).put("created_at", fmt(w.created))
                .put("status", w.status).put("hashMD5", d.md5).put("userCompany", new JSONObject().put("id", oc.id).put("name", oc.name))
                .put("user", userJson(users.get(w.ownerId)));
        o.putOpt("next_signatory_user_id", next(w));
        for (Object[] s : w.signatories) {
            Company sc = companies.get((Integer) s[1]);
            o.append("signatories", new JSONObject().put("user_id", s[0]).put("user_company_id", s[1]).put("document_id", w.docId)
                    .putOpt("signed_at", fmt((LocalDateTime) s[2])).put("user", userJson(users.get((Integer) s[0])))
                    .put("userCompany", new JSONObject().put("id", sc.id).put("name", sc.name).put("address", sc.address)));
        }
        return o;
    }

    /** Signs the workflow for the user when it is the next signatory. */
    boolean sign(SignWf w, User u) {
        if (!Objects.equals(next(w), u.id)) return false;
        for (Object[] s : w.signatories) if (s[2] == null) { s[2] = LocalDateTime.now(); break; }
        w.status = next(w) == null ? WF_ENDED : WF_READY;
        Set<Integer> comps = new HashSet<>();
        comps.add(w.companyId);
        for (Object[] s : w.signatories) comps.add((Integer) s[1]);
        for (int c : comps) notify(c, x -> x.user().id == w.ownerId || w.signatories.stream().anyMatch(s -> s[0].equals(x.user().id)),
                w.status == WF_ENDED ? "workflowStatusChange_ENDED" : "workflowStatusChange", "Signature", w.name + " signé par " + u.first + " " + u.last);
        return true;
    }
}
