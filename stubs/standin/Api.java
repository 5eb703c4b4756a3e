// Stand-in for the GED web API (/api/...) and the Cybble web API (no prefix): the route handlers of StandInServer.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Stream;

import standin.StandInServer.Bin;
import standin.StandInServer.Req;
import standin.Store.Company;
import standin.Store.Doc;
import standin.Store.Folder;
import standin.Store.Partner;
import standin.Store.Session;
import standin.Store.SignWf;
import standin.Store.User;

final class Api {
    private final Store st;
    private final Map<String, byte[]> thumbs = new HashMap<>();

    Api(Store st) { this.st = st; }

    static JSONObject ok(Object data) { return new JSONObject().put("success", true).put("data", data == null ? JSONObject.NULL : data); }

    static JSONObject err(int code, String description) {
        return new JSONObject().put("success", false).put("error", new JSONObject().put("code", code).put("description", description));
    }

    static final class Fail extends RuntimeException {
        final JSONObject json;
        Fail(int code, String d) { super(d); json = err(code, d); }
    }

    private Company company(Req r) { return st.companies.get(r.session.clientId()); }

    private Doc doc(Req r, int id) {
        Doc d = st.docs.get(id);
        if (d == null || !st.sees(r.session, d)) throw new Fail(404, "Document not found");
        return d;
    }

    private Folder folder(Req r, int id) {
        Folder f = st.folders.get(id);
        if (f == null || f.clientId != r.session.clientId() || !st.alive(id)) throw new Fail(404, "Folder not found");
        return f;
    }

    // ================================================================ GED: accounts
    Object auth(Req r) {
        User u = st.user(r.p("login", ""));
        if (u == null || !u.password.equals(r.p("password"))) return err(401, "Bad Login or password");
        int[] prof = u.profiles.size() == 1 ? u.profiles.get(0) : null;
        if (r.p("clientId") != null) prof = profile(u, r.i("clientId", -1), r.i("status", -1));
        return ok(sessionData(u, prof));
    }

    Object authWithProfile(Req r) { return ok(sessionData(r.session.user(), profile(r.session.user(), r.i("clientId", -1), r.i("status", -1)))); }

    private int[] profile(User u, int clientId, int status) {
        return u.profiles.stream().filter(p -> p[0] == clientId && p[1] == status).findFirst().orElseThrow(() -> new Fail(403, "Profil inconnu"));
    }

    private JSONObject profileJson(User u, int[] p) {
        Company c = st.companies.get(p[0]);
        return new JSONObject().put("userId", u.id).put("clientId", p[0]).put("status", p[1])
                .put("client", new JSONObject().put("id", p[0]).put("name", c == null ? "Client " + p[0] : c.name).put("site", new JSONObject().put("title", c == null ? "GED" : c.siteTitle)));
    }

    private JSONObject sessionData(User u, int[] active) {
        JSONObject sd = new JSONObject().put("login", u.login).put("lastName", u.last).put("firstName", u.first).put("profiles", new JSONArray());
        for (int[] p : u.profiles) sd.append("profiles", profileJson(u, p));
        JSONObject o = new JSONObject().put("logged", active != null).put("duration", st.duration).put("sessionData", sd);
        if (active != null) {
            o.put("authToken", st.token(u, active[0], active[1], 0));
            sd.put("profileActive", profileJson(u, active));
        }
        return o;
    }

    Object profilesList(Req r) {
        JSONArray a = new JSONArray();
        for (int[] p : r.session.user().profiles) a.put(profileJson(r.session.user(), p));
        return ok(a);
    }

    Object agentGet(Req r) {
        String t = st.token(r.session.user(), r.session.clientId(), r.session.status(), Math.max(1, r.i("type", 3)));
        return ok(st.agents.containsKey(t) ? new JSONObject().put("token", t).put("friendlyName", st.agents.get(t)) : new JSONObject());
    }

    Object agentPost(Req r) {
        String t = st.token(r.session.user(), r.session.clientId(), r.session.status(), Math.max(1, r.i("type", 3)));
        st.agents.put(t, r.p("friendlyName", "agent"));
        return ok(new JSONObject().put("token", t).put("type", r.i("type", 3)).put("friendlyName", st.agents.get(t)));
    }

    Object myProfile(Req r) {
        Company c = company(r);
        JSONArray mods = new JSONArray(c == null ? List.of() : c.modules);
        return ok(new JSONObject().put("session", new JSONObject().put("duration", st.duration)).put("featureList", mods).put("featureClientList", mods)
                .put("user", st.userJson(r.session.user())).put("client", new JSONObject().put("id", r.session.clientId()).put("name", c == null ? "" : c.name)));
    }

    Object usersList(Req r) {
        JSONArray a = new JSONArray();
        for (User u : st.users.values()) {
            JSONObject o = st.userJson(u).put("profiles", new JSONArray());
            for (int[] p : u.profiles) if (p[0] == r.session.clientId()) o.append("profiles", profileJson(u, p));
            if (!o.getJSONArray("profiles").isEmpty()) a.put(o);
        }
        return ok(a);
    }

    Object switchLanguage(Req r) {
        User u = st.users.get(r.pathInt(0));
        if (u == null) throw new Fail(404, "User not found");
        u.lang = r.p("lang", u.lang);
        return ok(st.userJson(u).put("lang", u.lang));
    }

    // ================================================================ GED: folders
    Object specials(Req r) {
        Company c = company(r);
        JSONArray a = new JSONArray();
        if (c != null && c.cybble) for (int k = 1; k <= 5; k++) a.put(new JSONObject().put("type", k).put("folder", new JSONObject().put("id", c.special[k]).put("name", Store.KIND_NAMES[k])));
        return ok(a);
    }

    Object folderChildren(Req r) {
        int id = r.pathInt(0);
        if (id != 0) folder(r, id);
        JSONArray a = new JSONArray();
        List<Folder> l = new ArrayList<>(st.children(r.session.clientId(), id));
        if ("DESC".equalsIgnoreCase(r.p("sort[direction]"))) java.util.Collections.reverse(l);
        for (Folder f : l) a.put(st.folderJson(f));
        return ok(a);
    }

    Object folderGet(Req r) {
        int id = r.pathInt(0);
        if (id == 0) return ok(new JSONObject().put("id", 0).put("name", company(r) == null ? "documents" : company(r).name).put("virtualPath", "").put("virtualPathIdList", ""));
        return ok(st.folderJson(folder(r, id)));
    }

    Object folderSearch(Req r) {
        String name = r.p("name", "").toLowerCase();
        int parent = r.i("parentId", 0);
        JSONArray a = new JSONArray();
        st.folders.values().stream().filter(f -> f.clientId == r.session.clientId() && st.alive(f.id) && f.id != parent && st.under(f.id, parent) && f.name.toLowerCase().contains(name))
                .sorted(Comparator.comparing(f -> f.name.toLowerCase())).limit(200).forEach(f -> a.put(st.folderJson(f)));
        return ok(a);
    }

    Object folderCreate(Req r) {
        if (r.session.status() == 6) throw new Fail(403, "You are not allowed to create a folder");
        int parent = r.i("parentId", 0);
        if (parent != 0) folder(r, parent);
        String name = r.p("name", "").trim();
        if (name.isEmpty()) throw new Fail(500, "Folder name is empty");
        return ok(st.folderJson(st.child(r.session.clientId(), parent, name)));
    }

    Object folderTrash(Req r) {
        Folder f = folder(r, r.pathInt(0));
        if (f.kind != 0) throw new Fail(403, "This folder can not be deleted");
        f.trashed = true;
        return ok(st.folderJson(f));
    }

    Object folderMove(Req r) {
        Folder f = folder(r, r.pathInt(0));
        int parent = r.i("parentId", 0);
        if (parent != 0) folder(r, parent);
        if (f.kind != 0 || st.under(parent, f.id)) throw new Fail(403, "This folder can not be moved here");
        f.parentId = parent;
        return ok(st.folderJson(f));
    }

    // ================================================================ documents
    /** DOCLIST: filter (trashed), sort, page/start/limit. */
    private JSONObject page(Req r, Stream<Doc> docs) {
        Boolean trashed = false;
        try {
            for (Object o : new JSONArray(r.p("filter", "[]"))) {
                JSONObject f = (JSONObject) o;
                if (f.optString("property").endsWith("trashed")) trashed = f.optInt("value", 0) == 1;
            }
        } catch (Exception ignored) { }
        final Boolean tr = trashed;
        Comparator<Doc> cmp = Comparator.comparingInt(d -> -d.id);
        try {
            JSONObject s = new JSONArray(r.p("sort", "[]")).getJSONObject(0);
            Comparator<Doc> c = switch (s.optString("property")) {
                case "name" -> Comparator.comparing(d -> d.name.toLowerCase());
                case "file.size" -> Comparator.comparingInt(d -> d.size);
                case "folder.name" -> Comparator.comparing(d -> st.path(d.folderId));
                case "user.id" -> Comparator.comparingInt(d -> d.ownerId);
                default -> Comparator.comparingInt(d -> d.id);
            };
            cmp = "DESC".equalsIgnoreCase(s.optString("direction", "ASC").trim()) ? c.reversed() : c;
        } catch (Exception ignored) { }
        List<Doc> all = docs.filter(d -> d.trashed == tr && !"sign".equals(d.role)).sorted(cmp).toList();
        int limit = Math.max(1, r.i("limit", 25)), pg = Math.max(1, r.i("page", 1)), start = Math.max(0, r.i("start", (pg - 1) * limit));
        JSONArray a = new JSONArray();
        all.stream().skip(start).limit(limit).forEach(d -> a.put(st.docJson(d)));
        return ok(a).put("page", start / limit + 1).put("start", start).put("limit", limit).put("total", all.size());
    }

    private Stream<Doc> visible(Req r) { return st.docs.values().stream().filter(d -> st.sees(r.session, d)); }

    Object listInFolder(Req r) {
        int fid = r.i("folderId", 0);
        if (fid != 0) folder(r, fid);
        return page(r, visible(r).filter(d -> d.folderId == fid));
    }

    Object listByIndex(Req r) {
        int parent = r.i("parentId", 0);
        Pattern p = search(r.p("search"));
        return page(r, visible(r).filter(d -> d.folderId >= 0 && st.under(d.folderId, parent) && st.alive(d.folderId) && p.matcher(d.name + "\n" + d.text).find()));
    }

    static Pattern search(String s) {
        if (s == null || s.isBlank()) return Pattern.compile("");
        Matcher m = Pattern.compile("^/(.*)/[a-z]*$").matcher(s.trim());
        String re = m.matches() ? m.group(1) : s.trim();
        try { return Pattern.compile(re, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); }
        catch (PatternSyntaxException e) { return Pattern.compile(Pattern.quote(s.trim()), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); }
    }

    Object docGet(Req r) { return ok(st.docJson(doc(r, r.pathInt(0)))); }

    Object docMove(Req r) {
        Doc d = doc(r, r.pathInt(0));
        int fid = r.i("folderId", 0);
        if (fid != 0) folder(r, fid);
        d.folderId = fid;
        return ok(st.docJson(d));
    }

    Object docRename(Req r) {
        Doc d = doc(r, r.pathInt(0));
        String n = r.p("name", "").trim();
        if (n.toLowerCase().endsWith("." + d.ext)) n = n.substring(0, n.length() - d.ext.length() - 1);
        if (n.isEmpty()) throw new Fail(500, "Name is empty");
        d.name = n;
        return ok(st.docJson(d));
    }

    Object docTrash(Req r) {
        Doc d = doc(r, r.pathInt(0));
        d.trashed = true; d.trashedAt = LocalDateTime.now(); d.toPrint = false;
        st.notify(d.clientId, x -> st.sees(x, d), "counters", null, null);
        return ok(st.docJson(d));
    }

    Object trashList(Req r) {
        JSONObject res = page(r.with("filter", "[{\"property\":\"trashed\",\"value\":1}]"), visible(r));
        JSONArray a = new JSONArray();
        for (Object o : res.getJSONArray("data")) {
            JSONObject d = (JSONObject) o;
            a.put(new JSONObject().put("elementType", "document").put("elementId", d.getInt("id")).put("name", d.getString("name"))
                    .put("createdAt", d.optString("trashedAt", d.getString("creationDate"))).put("virtualPath", d.getString("virtualPath"))
                    .put("user", d.getJSONObject("user")));
        }
        return res.put("data", a);
    }

    Object trashDelete(Req r) {
        Doc d = doc(r, r.pathInt(0));
        if (!d.trashed) return docTrash(r);
        st.docs.remove(d.id);
        return ok(new JSONObject().put("id", d.id));
    }

    Object trashRestore(Req r) {
        Doc d = doc(r, r.pathInt(0));
        d.trashed = false; d.trashedAt = null;
        st.notify(d.clientId, x -> st.sees(x, d), "counters", null, null);
        return ok(st.docJson(d));
    }

    private static String base(String name, String filename) {
        String n = name == null || name.isBlank() ? filename : name;
        int dot = n.lastIndexOf('.');
        String ext = ext(filename);
        return dot > 0 && n.substring(dot + 1).equalsIgnoreCase(ext) ? n.substring(0, dot) : n;
    }

    private static String ext(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? "bin" : filename.substring(dot + 1).toLowerCase();
    }

    private StandInServer.Part file(Req r) {
        StandInServer.Part f = r.files.get("file");
        if (f == null && !r.files.isEmpty()) f = r.files.values().iterator().next();
        if (f == null || f.data().length == 0) throw new Fail(500, "No file received");
        return f;
    }

    private static JSONObject uploaded(Doc d) { return ok(new JSONObject().put("id", d.id).put("hashMD5", d.md5).put("folderId", d.folderId).put("name", d.name)); }

    Object postFile(Req r) throws IOException {
        if (r.session.status() == 6) return err(403, "You are not allowed to create a document");
        StandInServer.Part f = file(r);
        if ("true".equals(r.p("newVersion")) && r.p("id") != null) return newVersion(r, doc(r, r.i("id", 0)), f);
        int fid = r.i("folderId", 0);
        if (fid != 0) folder(r, fid);
        return uploaded(st.newDoc(r.session, fid, base(r.p("name"), f.filename()), ext(f.filename()), f.data()));
    }

    Object sendVersion(Req r) throws IOException { return newVersion(r, doc(r, r.pathInt(0)), file(r)); }

    private Object newVersion(Req r, Doc d, StandInServer.Part f) throws IOException {
        d.revisions.add(d.blob);
        st.setContent(d, d.name, ext(f.filename()), f.data());
        thumbs.keySet().removeIf(k -> k.startsWith(d.id + "-"));
        return uploaded(d);
    }

    Object download(Req r) throws IOException {
        Doc d = doc(r, r.pathInt(0));
        return new Bin(st.bytes(d), mime(d.ext), d.name + "." + d.ext);
    }

    static String mime(String ext) {
        return switch (ext) {
            case "pdf" -> "application/pdf"; case "png" -> "image/png"; case "jpg", "jpeg" -> "image/jpeg"; case "txt" -> "text/plain";
            default -> "application/octet-stream";
        };
    }

    Object thumb(Req r) throws IOException {
        Doc d = doc(r, r.pathInt(0));
        boolean large = "large".equals(r.pathGroups[1]);
        byte[] img = thumbs.get(d.id + "-" + d.md5 + "-" + large);
        if (img == null) thumbs.put(d.id + "-" + d.md5 + "-" + large, img = Pdfs.thumb(st.bytes(d), d.ext, d.name, large ? 600 : 90));
        return new Bin(img, "image/jpeg", d.id + (large ? "large" : "small") + ".jpg");
    }

    // ================================================================ GED modules
    Object linkCreate(Req r) {
        Doc a = doc(r, r.i("document1Id", 0)), b = doc(r, r.i("document2Id", 0));
        if (a.id != b.id && st.links.stream().noneMatch(l -> l[0] == a.id && l[1] == b.id || l[0] == b.id && l[1] == a.id)) st.links.add(new int[]{a.id, b.id});
        return ok(new JSONObject().put("document1Id", a.id).put("document2Id", b.id));
    }

    Object linkList(Req r) {
        int id = doc(r, r.i("documentId", 0)).id;
        JSONArray a = new JSONArray();
        for (int[] l : st.links) {
            Doc o = st.docs.get(l[0] == id ? l[1] : l[1] == id ? l[0] : -1);
            if (o != null && !o.trashed && st.sees(r.session, o)) a.put(st.docJson(o));
        }
        return ok(a);
    }

    Object alarmList(Req r) {
        JSONArray a = new JSONArray();
        st.alarms.forEach((id, date) -> {
            Doc d = st.docs.get(id);
            if (d != null && !d.trashed && st.sees(r.session, d))
                a.put(new JSONObject().put("id", id).put("documentId", id).put("alarmDate", date).put("document", new JSONObject().put("id", id).put("name", d.name)));
        });
        return ok(a);
    }

    Object workflowList(Req r) {
        JSONArray a = new JSONArray();
        Company c = company(r);
        if (c != null) for (Object o : c.workflows) {
            JSONObject w = (JSONObject) o;
            a.put(new JSONObject().put("workflow_id", w.getInt("id")).put("workflow_libelle", w.getString("name")).put("countActiveProcess", w.optInt("counter", 0)));
        }
        return ok(a);
    }

    // ================================================================ Cybble module routes of the GED API
    Object cybbleList(Req r) {
        Company c = company(r);
        int fid = r.pathInt(0);
        Folder f = folder(r, fid);
        if (c != null && fid == c.special[Store.SHARED]) return page(r, visible(r).filter(d -> !d.sharedOut.isEmpty()));
        return page(r, visible(r).filter(d -> f.kind > 0 ? st.under(d.folderId, fid) : d.folderId == fid));
    }

    Object cybbleSearch(Req r) {
        int parent = r.i("parentId", 0);
        Pattern p = search(r.p("search"));
        return page(r, visible(r).filter(d -> d.folderId >= 0 && st.under(d.folderId, parent) && p.matcher(d.name + "\n" + d.text).find()));
    }

    Object inboxNotRead(Req r) { return page(r, visible(r).filter(d -> "received".equals(d.role) && d.readDate == null)); }

    Object outboxNotRead(Req r) { return page(r, visible(r).filter(d -> "sent".equals(d.role) && d.recipCompany != null && d.sentDate != null && d.readDate == null)); }

    Object toPrint(Req r) { return page(r, visible(r).filter(d -> d.toPrint && d.printedDate == null)); }

    private List<Doc> bodyDocs(Req r) {
        List<Doc> l = new ArrayList<>();
        JSONArray ids = r.body == null ? new JSONArray() : r.body.optJSONArray("documentIds", new JSONArray());
        for (Object o : ids) l.add(doc(r, Integer.parseInt(o.toString())));
        return l;
    }

    Object sendToPrint(Req r) {
        for (Doc d : bodyDocs(r)) { d.toPrint = true; d.behavior |= 1; }
        st.notify(r.session.clientId(), x -> true, "counters", null, null);
        return ok(new JSONObject());
    }

    Object printed(Req r) {
        for (Doc d : bodyDocs(r)) { d.toPrint = false; d.printedDate = LocalDateTime.now(); }
        st.notify(r.session.clientId(), x -> true, "counters", null, null);
        return ok(new JSONObject());
    }

    Object concat(Req r) throws IOException {
        List<byte[]> datas = new ArrayList<>();
        List<String> exts = new ArrayList<>(), names = new ArrayList<>();
        for (Doc d : bodyDocs(r)) { datas.add(st.bytes(d)); exts.add(d.ext); names.add(d.name); }
        if (datas.isEmpty()) throw new Fail(404, "No document");
        return new Bin(Pdfs.merge(datas, exts, names), "application/pdf", "documents.pdf");
    }

    Object validate(Req r) {
        Doc d = doc(r, r.pathInt(0));
        Company c = company(r);
        if (c == null || !st.under(d.folderId, c.special[Store.TO_SEND])) throw new Fail(404, "Document is not waiting for validation");
        if ((d.behavior & 128) != 0 && d.recipCompany == null) {
            if (c.payPosts < 1) { d.error = -123; d.folderId = c.special[Store.FAILURE]; return ok(st.docJson(d)); }
            c.payPosts -= 1;
        }
        st.deliver(d);
        return ok(st.docJson(d));
    }

    Object invalidate(Req r) {
        Doc d = doc(r, r.pathInt(0));
        d.trashed = true; d.trashedAt = LocalDateTime.now();
        st.notify(d.clientId, x -> st.sees(x, d), "documentToSend", "Envoi refusé", d.name + " : envoi refusé");
        return ok(st.docJson(d));
    }

    Object shareOut(Req r) {
        Doc d = doc(r, r.pathInt(0));
        User u = st.users.get(r.pathInt(1));
        if (u == null || u.profiles.stream().noneMatch(p -> p[0] == d.clientId)) throw new Fail(404, "User not found");
        Doc c = st.copy(d, d.clientId, d.folderId, "received");
        c.recipUser = u.id; c.sentDate = LocalDateTime.now(); c.behavior |= 2;
        d.sharedOut.add(new Object[]{u.id, LocalDateTime.now()});
        st.notify(d.clientId, x -> x.user().id == u.id, "documentReceived", "Courrier redistribué", d.name + " vous a été redistribué");
        return ok(st.docJson(d));
    }

    Object signedDownload(Req r) throws IOException {
        int id = r.pathInt(0);
        boolean byMe = "signedByMe".equals(r.pathGroups[1]);
        SignWf w = st.signs.values().stream().filter(x -> x.docId == id && involved(r, x)).findFirst().orElseThrow(() -> new Fail(404, "Document not found"));
        Doc d = st.docs.get(id);
        List<String> lines = new ArrayList<>(List.of("Document : " + d.name, "Empreinte MD5 : " + d.md5, "Statut : " + (w.status == Store.WF_ENDED ? "signé" : "en cours"), ""));
        for (Object[] s : w.signatories) {
            User u = st.users.get((Integer) s[0]);
            if (!byMe || u.id == r.session.user().id) lines.add(u.first + " " + u.last + " (" + st.companies.get((Integer) s[1]).name + ") : " + (s[2] == null ? "non signé" : "signé le " + Store.fmt((LocalDateTime) s[2])));
        }
        return new Bin(Pdfs.appendPage(st.bytes(d), d.ext, d.name, "Certificat de signature", lines), "application/pdf", d.name + "-signe.pdf");
    }

    private boolean involved(Req r, SignWf w) {
        int me = r.session.user().id;
        return w.ownerId == me || w.signatories.stream().anyMatch(s -> s[0].equals(me));
    }

    // ================================================================ Cybble API
    Object agentLog(Req r) {
        st.reports.add(Store.now() + " AGENT_LOG " + r.p("message", r.raw()));
        return ok(new JSONObject());
    }

    Object myCompany(Req r) {
        Company c = company(r);
        if (c == null) throw new Fail(404, "Company not found");
        return ok(new JSONObject().put("role", new JSONObject().put("userId", r.session.user().id).put("status", r.session.status()))
                .put("user", st.userJson(r.session.user()))
                .put("company", new JSONObject().put("id", c.id).put("name", c.name).put("hasRightToSend", c.canSend).put("address", c.address)
                        .put("siret", c.siret == null ? "" : c.siret).put("contactEmail", c.email)));
    }

    Object hasNotePaper(Req r) { return ok(company(r) != null && company(r).notePaper); }

    Object notePaper(Req r) throws IOException {
        Company c = company(r);
        if (c == null || !c.notePaper) throw new Fail(404, "No note paper");
        return new Bin(Pdfs.notePaper(c.name, c.addressLine()), "image/png", "notepaper.png");
    }

    Object agencies(Req r) {
        Company me = company(r);
        JSONArray a = new JSONArray();
        for (Company c : st.companies.values())
            if (me != null && c != me && c.group.equals(me.group) && c.cybble)
                a.put(new JSONObject().put("id", c.id).put("name", c.name).put("type", "BRANCH").put("contactEmail", c.email).put("companySiret", c.siret).put("address", c.address));
        return ok(a);
    }

    Object directReceivers(Req r) {
        JSONArray a = new JSONArray();
        Set<Integer> seen = new LinkedHashSet<>();
        for (Session s : st.members(r.pathInt(0))) if (s.status() != 6 && seen.add(s.user().id)) a.put(st.userJson(s.user()));
        return ok(a);
    }

    Object partners(Req r) {
        List<Partner> l = st.partners.values().stream().filter(p -> p.companyId == r.session.clientId()).sorted(Comparator.comparing(p -> p.name.toLowerCase())).toList();
        int limit = Math.max(1, r.i("limit", 25)), pg = Math.max(1, r.i("page", 1)), start = Math.max(0, r.i("start", (pg - 1) * limit));
        JSONArray a = new JSONArray();
        l.stream().skip(start).limit(limit).forEach(p -> a.put(st.partnerJson(p)));
        return ok(a).put("page", start / limit + 1).put("total", l.size());
    }

    Object partnersSave(Req r) {
        JSONArray a = new JSONArray();
        for (Object o : r.body == null ? new JSONArray() : r.body.optJSONArray("partners", new JSONArray())) {
            Partner p = st.savePartner(r.session.clientId(), (JSONObject) o);
            a.put(new JSONObject().put("precision", p.precision).put("id", p.id));
        }
        return ok(a);
    }

    Object partnerDelete(Req r) {
        Partner p = st.partners.get(r.pathInt(0));
        if (p == null || p.companyId != r.session.clientId()) throw new Fail(404, "Partner not found");
        st.partners.remove(p.id);
        return ok(new JSONObject().put("id", p.id));
    }

    Object siret(Req r) {
        Company c = st.registered(r.pathGroups[0]);
        if (c == null) throw new Fail(404, "Unknown SIRET");
        return ok(new JSONObject().put("siret", c.siret).put("name", c.name).put("address", c.address));
    }

    Object signList(Req r) {
        int me = r.session.user().id;
        String kind = r.pathGroups[0];
        List<SignWf> l = st.signs.values().stream().filter(w -> switch (kind) {
            case "workflows/mySignatoryIsTheNextNeeded" -> Objects.equals(st.next(w), me);
            case "workflows/notMine/mySignatoryIsRequired" -> w.ownerId != me && w.signatories.stream().anyMatch(s -> s[0].equals(me));
            default -> w.ownerId == me;
        }).sorted(Comparator.comparingInt(w -> -w.id)).toList();
        JSONArray a = new JSONArray();
        int limit = Math.max(1, r.i("limit", 25)), start = Math.max(0, r.i("start", (Math.max(1, r.i("page", 1)) - 1) * limit));
        l.stream().skip(start).limit(limit).forEach(w -> a.put(st.signJson(w)));
        return ok(a).put("page", start / limit + 1).put("start", start).put("limit", limit).put("total", l.size());
    }

    /** Every Cybble send: the upload, then its recipient (given, or found in the text). */
    Object send(Req r) throws IOException {
        Company c = company(r);
        if (c == null || !c.canSend) return err(403, "You don't have right to send document");
        StandInServer.Part f = file(r);
        String path = r.path;
        JSONObject model = null;
        String vpw = r.p("virtualPrintWorflow");
        if (vpw != null) for (Object o : c.printModels) if (String.valueOf(((JSONObject) o).getInt("id")).equals(vpw)) model = (JSONObject) o;
        if (vpw != null && model == null) throw new Fail(404, "Unknown virtual print workflow");
        Matcher conf = Pattern.compile("/document/(\\d+)/(\\d+)/confidential").matcher(path), comp = Pattern.compile("/toCompany/(\\d+)").matcher(path);
        Integer toCompany = conf.find() ? Integer.valueOf(conf.group(1)) : comp.find() ? Integer.valueOf(comp.group(1)) : null;
        Integer toUser = conf.find(0) ? Integer.valueOf(conf.group(2)) : null;
        Company target = toCompany == null ? null : st.companies.get(toCompany);
        if (toCompany != null && (target == null || !target.cybble)) throw new Fail(404, "Company not found");
        if (toUser != null && st.members(toCompany).stream().noneMatch(x -> x.user().id == toUser)) throw new Fail(404, "User not found");
        Doc d = st.newDoc(r.session, 0, base(r.p("name"), f.filename()), ext(f.filename()), f.data());
        d.role = "sent";
        d.behavior |= model == null ? 0 : model.optInt("behavior", 0);
        if ("true".equals(r.p("withNotePaper"))) d.behavior |= 32;
        if ((d.behavior & 32) != 0 && c.notePaper && "pdf".equals(d.ext))
            st.setContent(d, d.name, d.ext, Pdfs.underlay(f.data(), Pdfs.notePaper(c.name, c.addressLine())));
        if (path.endsWith("/prepareToSend")) {
            d.behavior |= 128; d.partner = "Envoi postal"; d.folderId = c.special[Store.TO_SEND];
            return uploaded(d);
        }
        st.send(r.session, d, toCompany, toUser);
        return uploaded(d);
    }

    Object cybbleDownload(Req r) throws IOException {
        Doc d = doc(r, r.pathInt(0));
        byte[] b = st.bytes(d);
        st.read(d);
        return new Bin(b, mime(d.ext), d.name + "." + d.ext);
    }

    Object printModels(Req r) {
        JSONArray a = new JSONArray();
        Company c = company(r);
        if (c != null) for (Object o : c.printModels) {
            JSONObject m = (JSONObject) o;
            a.put(new JSONObject().put("id", m.getInt("id")).put("name", m.getString("name")).put("description", m.optString("description", "")).put("behavior", m.optInt("behavior", 0))
                    .put("before", m.optJSONArray("before", new JSONArray())).put("on", m.optJSONArray("on", new JSONArray())).put("after", m.optJSONArray("after", new JSONArray())));
        }
        return ok(a);
    }

    Object printModelThumb(Req r) throws IOException {
        Company c = company(r);
        String name = null;
        if (c != null) for (Object o : c.printModels) {
            JSONObject m = (JSONObject) o;
            if (m.getInt("id") == r.pathInt(0)) name = m.getString("name");
            for (String k : List.of("before", "on", "after"))
                if (m.optJSONArray(k, new JSONArray()).toList().contains(r.pathInt(0))) name = m.getString("name") + " (" + k + ")";
        }
        if (name == null) throw new Fail(404, "Unknown virtual print workflow");
        return new Bin(Pdfs.png(Pdfs.label(300, 400, "Modèle", name)), "image/png", "model.png");
    }

    // ================================================================ web pages (front-end, templates)
    /** The postal page confirms a prepared postal send; the postSign page signs. Returns a message for the page. */
    String webAction(Req r) {
        if (r.session == null) return "Jeton invalide";
        if (r.path.endsWith("postal")) {
            Doc d = st.docs.get(r.i("id", 0));
            if (d == null || !st.sees(r.session, d)) return "Document introuvable";
            if (d.sentDate != null) return "Courrier déjà envoyé";
            Company c = company(r);
            if (c.payPosts < 1) return "Vous n'avez pas assez de PayPosts pour réaliser l'envoi";
            c.payPosts -= 1;
            st.deliver(d);
            return "Courrier " + d.name + " envoyé par voie postale";
        }
        SignWf w = st.signs.get(r.i("workflowId", 0));
        if (w == null || !st.sign(w, r.session.user())) return "Vous ne pouvez pas signer ce courrier";
        return "Courrier signé";
    }

    Set<String> pageLines(Req r) {
        Set<String> l = new LinkedHashSet<>();
        if (r.session == null) return l;
        Company c = company(r);
        l.add(r.session.user().first + " " + r.session.user().last + " — " + (c == null ? "" : c.name) + " (" + r.session.uid() + ")");
        Map<String, Object> counters = st.counters(r.session.uid(), null, null);
        l.add("Compteurs : " + counters.get("counters"));
        for (SignWf w : st.signs.values()) if (involved(r, w)) l.add("Signature " + w.id + " : " + w.name + (Objects.equals(st.next(w), r.session.user().id) ? " — à signer" : ""));
        visible(r).filter(d -> !d.trashed && d.role != null && !"sign".equals(d.role)).limit(50)
                .forEach(d -> l.add("Document " + d.id + " : " + d.name + " [" + st.path(d.folderId) + "]" + (d.error != null ? " erreur " + d.error : "")));
        return l;
    }
}
