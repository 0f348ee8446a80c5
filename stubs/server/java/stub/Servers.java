// Stands in for the app's API server (protocol/Api), the statistics and update server
// (com.pelrarel.statistics) and the media hosts of item images and audio, all on this machine.
// Seed data: stubs/server/seed.json; media files: stubs/server/data/.
package stub;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.*;

public class Servers implements HttpHandler {
    public static final int PORT = 18080;
    static final String DIR = "stubs/server/";
    private static boolean started;

    private final JSONObject seed, users = new JSONObject(), kps, items;
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> uids = new HashSet<>();
    private final List<Map<String, String>> reports = new ArrayList<>();

    /** Starts the servers once per JVM; a second call, or one from another class loader, is a no-op. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        try {
            Servers h = new Servers();
            bind(h, PORT);
            try {
                bind(h, 80); // the media hosts are plain http on port 80 (root needed)
            } catch (IOException e) {
                System.err.println("media server not started on port 80: " + e);
            }
        } catch (BindException e) {
            // already running, started from another class loader
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** For tests, asked over HTTP since the server may run in another class loader: the stored statistics reports. */
    public static JSONArray reports() throws Exception {
        return call("reports").getJSONArray("list");
    }

    /** For tests: makes the held release a forced (or optional) update. */
    public static void setForceUpdate(boolean force) throws Exception {
        call("release?force=" + force);
    }

    /** For tests: records a suit bought on the website; the seed holds no purchase. */
    public static void buySuit(String user, String suit) throws Exception {
        call("buy?user=" + user + "&suit=" + suit);
    }

    private static JSONObject call(String what) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + PORT + "/service/" + what).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) {
        start();
    }

    private static void bind(HttpHandler h, int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", h);
        s.start();
    }

    Servers() throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), StandardCharsets.UTF_8));
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) users.put(us.getJSONObject(i).getString("username"), us.getJSONObject(i));
        kps = seed.getJSONObject("kps");
        items = seed.getJSONObject("items");
    }

    /** A refused request: status 0 with this message, or an HTTP error code when code != 200. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static Fail fail(String msg) { return new Fail(200, msg); }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        int code = 200;
        byte[] body;
        try {
            Map<String, String> p = params(ex);
            if (path.startsWith("/data/")) {
                Path f = Paths.get(DIR + path.substring(1)).normalize();
                if (!f.startsWith(DIR + "data") || !Files.isRegularFile(f)) throw new Fail(404, "");
                body = Files.readAllBytes(f);
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
            } else if (path.startsWith("/service/")) {
                body = ascii(stat(path.substring(9), p, ex));
            } else if (path.startsWith("/mobile/service/")) {
                JSONObject r = new JSONObject().put("status", 1).put("message", "");
                try {
                    r.put("data", api(path.replaceFirst("^/mobile/service/v\\d/", "").split("/"), p, ex));
                } catch (Fail f) {
                    if (f.code != 200) throw f;
                    r.put("status", 0).put("message", f.getMessage()).put("data", new JSONObject());
                }
                body = ascii(r);
            } else {
                throw new Fail(404, "");
            }
        } catch (Fail f) {
            code = f.code;
            body = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** JSON text with every non-ASCII char escaped, so any client charset reads it. */
    private static byte[] ascii(JSONObject o) {
        StringBuilder sb = new StringBuilder();
        for (char c : o.toString().toCharArray()) sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery(), b = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : ((q == null ? "" : q) + "&" + b).split("&")) {
            int i = s.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(s.substring(0, i), "UTF-8"), URLDecoder.decode(s.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private String sid(HttpExchange ex) {
        List<String> cs = ex.getRequestHeaders().get("Cookie");
        if (cs != null) for (String c : cs) for (String kv : c.split(";")) {
            if (kv.trim().startsWith("session=")) return kv.trim().substring(8);
        }
        return null;
    }

    private static JSONObject need(JSONObject me) {
        if (me == null) throw new Fail(403, "");
        return me;
    }

    private static JSONArray arr(JSONObject o, String k) throws JSONException {
        JSONArray a = o.optJSONArray(k);
        if (a == null) o.put(k, a = new JSONArray());
        return a;
    }

    private static int indexOf(JSONArray a, String s) {
        for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(s)) return i;
        return -1;
    }

    /** The user with this user name or email. */
    private JSONObject find(String name) {
        for (Object k : iter(users.keys())) {
            JSONObject u = users.optJSONObject((String) k);
            if (u.optString("username").equals(name) || u.optString("email").equals(name)) return u;
        }
        return null;
    }

    private static <T> Iterable<T> iter(Iterator<T> it) {
        return () -> it;
    }

    /** The user as model/User.parseUser reads it. */
    private JSONObject view(JSONObject u) throws JSONException {
        JSONObject v = new JSONObject().put("role", u.getInt("role"));
        for (String k : new String[] {"username", "name", "email"}) v.put(k, u.optString(k));
        for (String k : new String[] {"teachers", "parents", "children"}) {
            JSONObject m = new JSONObject();
            JSONArray a = arr(u, k);
            for (int i = 0; i < a.length(); i++) m.put(a.getString(i), users.getJSONObject(a.getString(i)).optString("name"));
            v.put(k, m);
        }
        return v;
    }

    private JSONObject api(String[] s, Map<String, String> p, HttpExchange ex) throws JSONException {
        String sid = sid(ex);
        JSONObject me = sid == null ? null : users.optJSONObject(String.valueOf(sessions.get(sid))), d = new JSONObject();
        switch (s[0] + "/" + (s.length > 1 ? s[1] : "")) {
        case "user/whoiam":
            return me == null ? new JSONObject().put("role", 4).put("username", "").put("name", "").put("email", "") : view(me);
        case "user/login": {
            JSONObject u = find(p.get("email"));
            if (u == null || !u.getString("password").equals(p.get("password"))) throw fail("用户名或密码错误");
            sid = UUID.randomUUID().toString();
            sessions.put(sid, u.getString("username"));
            ex.getResponseHeaders().add("Set-Cookie", "session=" + sid + "; Path=/");
            return view(u);
        }
        case "user/logout":
            sessions.remove(sid);
            return d;
        case "user/register": {
            String name = p.get("username"), email = p.get("email");
            if (name == null || name.isEmpty() || email == null || !email.contains("@") || p.get("password") == null || p.get("password").isEmpty())
                throw fail("请填写用户名、邮箱和密码");
            if (find(name) != null || find(email) != null) throw fail("用户名或邮箱已被注册");
            JSONObject u = new JSONObject().put("username", name).put("email", email).put("password", p.get("password"))
                    .put("role", Integer.parseInt(p.get("role"))).put("name", p.get("name")).put("school", p.get("school")).put("class", p.get("class"));
            users.put(name, u);
            return d;
        }
        case "user/reset_pswd":
            if (s.length < 3 || find(s[2]) == null || !find(s[2]).optString("email").equals(s[2])) throw fail("该邮箱还没有注册");
            return d;
        case "user/addteacher": {
            String t = p.get("username");
            JSONObject u = users.optJSONObject(String.valueOf(t));
            if (u == null || u.getInt("role") != 1) throw fail("没有找到这位老师");
            if (indexOf(arr(need(me), "teachers"), t) >= 0) throw fail("已经是你的老师了");
            if (indexOf(arr(me, "requests"), t) < 0) arr(me, "requests").put(t);
            return d;
        }
        case "user/removeteacher": {
            String t = p.get("username");
            int i = indexOf(arr(need(me), "teachers"), t);
            if (i < 0) throw fail("不是你的老师");
            arr(me, "teachers").remove(i);
            return d.put("teacher_removed", t);
        }
        }
        switch (s[0]) {
        case "item":
            return item(s[1]);
        case "kp": {
            JSONArray rel = new JSONArray(), r = kp(s[1]).optJSONArray("related");
            for (int i = 0; r != null && i < r.length(); i++) rel.put(path(r.getString(i)));
            return d.put("desc", kp(s[1]).optString("desc")).put("path", path(s[1])).put("related", rel);
        }
        case "similar": {
            item(s[1]);
            Set<Integer> types = kpTypes(items.getJSONObject(s[1]));
            JSONArray l = new JSONArray();
            for (Object k : iter(items.keys())) {
                if (k.equals(s[1])) continue;
                Set<Integer> t = kpTypes(items.getJSONObject((String) k));
                t.retainAll(types);
                if (!t.isEmpty()) l.put(new JSONObject().put("_id", k).put("item_data", item((String) k)));
            }
            return d.put("items", l);
        }
        case "find_answer": {
            List<Object[]> found = new ArrayList<>();
            String[] words = String.valueOf(p.get("key_str")).toLowerCase().split("[^\\p{L}\\p{N}]+");
            for (Object k : iter(items.keys())) {
                String text = text(items.getJSONObject((String) k));
                int n = 0;
                for (String w : words) if (w.length() > 1 && text.contains(w)) n++;
                if (n > 0) found.add(new Object[] {n, k});
            }
            found.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
            JSONArray l = new JSONArray();
            for (Object[] f : found) l.put(new JSONObject().put("item_id", f[1]).put("item", new JSONObject().put("data", item((String) f[1]))));
            return d.put("items", l);
        }
        case "checkanswer": {
            JSONArray a = new JSONObject(p.get("answer_data")).optJSONArray("answer"), e = record(need(me), s[1], a);
            return d.put("right", e.length() == 0).put("errs", e);
        }
        case "wrong": {
            JSONArray rs = arr(user(s[1], need(me)), "records"), l = new JSONArray();
            Set<String> seen = new HashSet<>();
            for (int i = rs.length() - 1; i >= 0; i--) {
                JSONObject r = rs.getJSONObject(i);
                if (seen.add(r.getString("item")) && r.getJSONArray("errs").length() > 0)
                    l.put(new JSONObject().put("item_id", r.get("item")).put("item", new JSONObject().put("data", item(r.getString("item"))))
                            .put("timestamp", r.get("time")).put("user_answers", r.get("answers")));
            }
            int page = Integer.parseInt(s[2]);
            JSONArray logs = new JSONArray();
            for (int i = page * 3; i < Math.min(l.length(), page * 3 + 3); i++) logs.put(l.get(i));
            return d.put("logs", logs).put("total_page", (l.length() + 2) / 3);
        }
        case "user": {
            // user/status/<name>: per knowledge type, per knowledge point, answers given and wrong
            JSONArray rs = arr(user(s[2], need(me)), "records");
            Map<Integer, Map<String, int[]>> st = new HashMap<>();
            for (int i = 0; i < rs.length(); i++) {
                JSONObject r = rs.getJSONObject(i);
                JSONArray ks = items.getJSONObject(r.getString("item")).getJSONArray("kps");
                for (int j = 0; j < ks.length(); j++) {
                    int[] c = st.computeIfAbsent(kp(ks.getString(j)).getInt("type"), t -> new LinkedHashMap<>())
                            .computeIfAbsent(ks.getString(j), k -> new int[2]);
                    c[0]++;
                    if (r.getJSONArray("errs").length() > 0) c[1]++;
                }
            }
            JSONObject o = new JSONObject();
            for (Map.Entry<Integer, Map<String, int[]>> t : st.entrySet()) {
                JSONArray l = new JSONArray();
                for (Map.Entry<String, int[]> k : t.getValue().entrySet())
                    l.put(new JSONObject().put("name", kp(k.getKey()).getString("name")).put("touched", k.getValue()[0]).put("erred", k.getValue()[1]));
                o.put(String.valueOf(t.getKey()), l);
            }
            return d.put("stats_of_each_type", o);
        }
        case "paper":
            return s.length == 1 ? papers(need(me)) : paper(need(me), s[1], s.length > 2 ? s[2] : "", p);
        case "suit": {
            JSONArray l = new JSONArray(), ss = seed.getJSONArray("suits");
            if (s.length == 1) {
                for (int i = 0; i < ss.length(); i++) {
                    JSONObject u = ss.getJSONObject(i);
                    if (indexOf(arr(need(me), "suits"), u.getString("id")) >= 0)
                        l.put(new JSONObject().put("_id", u.get("id")).put("name", u.get("name")).put("ctime", u.get("ctime")));
                }
                return d.put("list", l);
            }
            if (s[1].equals("paper")) return d.put("paper_id", paperOf(need(me), s[2]).get("id"));
            for (int i = 0; i < ss.length(); i++) {
                JSONObject u = ss.getJSONObject(i);
                if (!u.getString("id").equals(s[1])) continue;
                if (indexOf(arr(need(me), "suits"), s[1]) < 0) throw fail("请登录示例网站购买套题");
                JSONArray ps = u.getJSONArray("papers");
                for (int j = 0; j < ps.length(); j++) {
                    JSONObject pp = paperOf(me, ps.getString(j));
                    l.put(new JSONObject().put("_id", pp.get("id")).put("id", pp.get("id")).put("name", pp.get("name")).put("desc", u.get("desc")));
                }
                return d.put("list", l);
            }
            throw fail("套题不存在");
        }
        default:
            throw fail("未知的请求");
        }
    }

    private JSONObject kp(String id) {
        JSONObject k = kps.optJSONObject(id);
        if (k == null) throw fail("知识点不存在");
        return k;
    }

    /** The knowledge point and its parents, root first. */
    private JSONArray path(String id) throws JSONException {
        LinkedList<JSONObject> l = new LinkedList<>();
        for (String k = id; k != null; k = kp(k).optString("parent", null)) l.addFirst(new JSONObject().put("_id", k).put("name", kp(k).getString("name")));
        return new JSONArray(l);
    }

    private Set<Integer> kpTypes(JSONObject item) throws JSONException {
        Set<Integer> t = new HashSet<>();
        for (int i = 0; i < item.getJSONArray("kps").length(); i++) t.add(kp(item.getJSONArray("kps").getString(i)).getInt("type"));
        return t;
    }

    /** The item as the app reads it: its seed fields, knowledge points as tag_paths. */
    private JSONObject item(String id) throws JSONException {
        JSONObject it = items.optJSONObject(id);
        if (it == null) throw fail("题目不存在");
        JSONObject v = new JSONObject(it.toString());
        JSONArray tp = new JSONArray(), ks = (JSONArray) v.remove("kps");
        for (int i = 0; i < ks.length(); i++) tp.put(path(ks.getString(i)));
        return v.put("tag_paths", tp);
    }

    private static String text(JSONObject it) throws JSONException {
        StringBuilder sb = new StringBuilder(it.optString("stem"));
        JSONArray qs = it.getJSONArray("qs");
        for (int i = 0; i < qs.length(); i++) sb.append(' ').append(qs.getJSONObject(i).optString("context")).append(' ')
                .append(qs.getJSONObject(i).optString("desc")).append(' ').append(qs.getJSONObject(i).optJSONArray("opts"));
        return sb.toString().replaceAll("<[^>]*>|&nbsp;", " ").toLowerCase();
    }

    /** The user named, if it is me or one of my students or children. */
    private JSONObject user(String name, JSONObject me) throws JSONException {
        JSONObject u = users.optJSONObject(name);
        if (u == null || u != me && indexOf(arr(u, "teachers"), me.getString("username")) < 0 && indexOf(arr(u, "parents"), me.getString("username")) < 0)
            throw fail("没有这个学生");
        return u;
    }

    /** Indexes of the item's questions that the answers get wrong. */
    private JSONArray errs(String id, JSONArray a) throws JSONException {
        JSONArray qs = items.getJSONObject(id).getJSONArray("qs"), e = new JSONArray();
        for (int i = 0; i < qs.length(); i++) {
            JSONObject q = qs.getJSONObject(i);
            if (!norm(q, q.optString("ans")).equals(norm(q, a == null ? "" : a.optString(i)))) e.put(i);
        }
        return e;
    }

    /** An answer in one form: trimmed, lower case, single spaces; a choice letter becomes its index. */
    private static String norm(JSONObject q, String s) {
        s = s.trim().replaceAll("\\s+", " ").toLowerCase();
        return q.has("opts") && s.length() == 1 && s.charAt(0) >= 'a' && s.charAt(0) <= 'z' ? String.valueOf(s.charAt(0) - 'a') : s;
    }

    /** Judges and records an answer of the user; gives the wrong question indexes. */
    private JSONArray record(JSONObject me, String id, JSONArray a) throws JSONException {
        item(id);
        JSONArray e = errs(id, a);
        arr(me, "records").put(new JSONObject().put("item", id).put("answers", a == null ? new JSONArray() : a).put("errs", e)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        return e;
    }

    /** The seed paper, if the user may open it. */
    private JSONObject paperOf(JSONObject me, String id) throws JSONException {
        JSONArray ps = seed.getJSONArray("papers");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            if (!p.getString("id").equals(id)) continue;
            if (p.getInt("kind") == 2 ? indexOf(arr(me, "suits"), p.getString("suit")) < 0 : indexOf(arr(me, "teachers"), p.getString("author")) < 0)
                throw fail(p.getInt("kind") == 2 ? "请登录示例网站购买套题" : "没有这份作业");
            return p;
        }
        throw fail("试卷不存在");
    }

    /** The user's own state of a paper: tmp_save, answers, result. */
    private JSONObject state(JSONObject me, String id) throws JSONException {
        JSONObject st = me.optJSONObject("papers");
        if (st == null) me.put("papers", st = new JSONObject());
        if (!st.has(id)) st.put(id, new JSONObject());
        return st.getJSONObject(id);
    }

    private JSONObject papers(JSONObject me) throws JSONException {
        JSONArray ps = seed.getJSONArray("papers"), l = new JSONArray();
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i), st = state(me, p.getString("id"));
            boolean mine = p.getInt("kind") == 2 ? indexOf(arr(me, "suits"), p.getString("suit")) >= 0 : indexOf(arr(me, "teachers"), p.getString("author")) >= 0;
            if (!mine && p.getInt("kind") != 2) continue;
            JSONObject a = st.has("answers") ? st.getJSONObject("answers") : st.optJSONObject("tmp_save");
            int n = 0, done = 0;
            JSONArray gs = p.getJSONArray("groups");
            for (int g = 0; g < gs.length(); g++) for (int j = 0; j < gs.getJSONArray(g).length(); j++, n++) {
                JSONArray ans = a == null ? null : a.optJSONArray(gs.getJSONArray(g).getString(j));
                boolean full = ans != null && ans.length() > 0;
                for (int k = 0; full && k < ans.length(); k++) full = !ans.optString(k).trim().isEmpty() && !ans.isNull(k);
                if (full) done++;
            }
            l.put(new JSONObject().put("_id", p.get("id")).put("id", p.get("id")).put("name", p.get("name")).put("kind", p.get("kind"))
                    .put("author", users.getJSONObject(p.getString("author")).get("name")).put("pub_time", p.get("pub_time"))
                    .put("done", st.has("answers")).put("complete_percent", n == 0 ? 0 : done * 100 / n).put("authorized", mine));
        }
        return new JSONObject().put("list", l);
    }

    private JSONObject paper(JSONObject me, String id, String op, Map<String, String> p) throws JSONException {
        JSONObject paper = paperOf(me, id), st = state(me, id), d = new JSONObject();
        JSONArray gs = paper.getJSONArray("groups"), out = new JSONArray();
        switch (op) {
        case "":
            for (int g = 0; g < gs.length(); g++) {
                JSONArray l = new JSONArray();
                for (int j = 0; j < gs.getJSONArray(g).length(); j++) {
                    String iid = gs.getJSONArray(g).getString(j);
                    JSONObject o = new JSONObject().put("_id", iid).put("item_id", iid).put("item_data", item(iid));
                    if (st.has("answers")) o.put("__answers", st.getJSONObject("answers").optJSONArray(iid));
                    l.put(o);
                }
                out.put(l);
            }
            return d.put("items", out).putOpt("tmp_save", st.opt("tmp_save"));
        case "save":
            st.put("tmp_save", new JSONObject(p.get("answers")));
            return d;
        case "answers": {
            JSONObject a = new JSONObject(p.get("answers"));
            for (int g = 0; g < gs.length(); g++) for (int j = 0; j < gs.getJSONArray(g).length(); j++)
                record(me, gs.getJSONArray(g).getString(j), a.optJSONArray(gs.getJSONArray(g).getString(j)));
            st.put("answers", a);
            return d;
        }
        case "digest":
            // per group of the paper: its type, and per item the wrong question indexes of the submitted answers
            if (!st.has("answers")) throw fail("还没有提交答案");
            for (int g = 0; g < gs.length(); g++) {
                JSONArray l = new JSONArray();
                for (int j = 0; j < gs.getJSONArray(g).length(); j++) {
                    String iid = gs.getJSONArray(g).getString(j);
                    l.put(new JSONObject().put("item_id", iid).put("count", items.getJSONObject(iid).getJSONArray("qs").length())
                            .put("errs", errs(iid, st.getJSONObject("answers").optJSONArray(iid))));
                }
                out.put(new JSONObject().put("type", items.getJSONObject(gs.getJSONArray(g).getString(0)).getInt("type")).put("item_datas", l));
            }
            return d.put("digest", out);
        case "result":
            if (!st.has("answers")) throw fail("还没有提交答案");
            // without a result (GET) the stored one is read back
            if (!p.containsKey("result")) return d.putOpt("result", st.opt("result"));
            st.put("result", new JSONArray(p.get("result")));
            return d;
        default:
            throw fail("未知的请求");
        }
    }

    private JSONObject stat(String what, Map<String, String> p, HttpExchange ex) throws JSONException {
        String uid = p.get("uid");
        switch (what) {
        case "register":
            uids.add(uid);
            break;
        case "update": {
            JSONObject r = seed.getJSONObject("release");
            if (Integer.parseInt(p.getOrDefault("version_code", "0")) >= r.getInt("version_code")) return new JSONObject();
            return new JSONObject().put("version", r.get("version")).put("desc", r.get("desc")).put("force", r.getBoolean("force"))
                    .put("apk_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/data/" + r.getString("apk"));
        }
        case "event": case "activity": case "feedback": case "exception":
            if (!uids.contains(uid)) throw new Fail(401, "");
            p.put("kind", what);
            reports.add(p);
            break;
        case "reports":
            return new JSONObject().put("list", new JSONArray(reports));
        case "buy":
            if (indexOf(arr(users.getJSONObject(p.get("user")), "suits"), p.get("suit")) < 0) arr(users.getJSONObject(p.get("user")), "suits").put(p.get("suit"));
            break;
        case "release":
            seed.getJSONObject("release").put("force", Boolean.parseBoolean(p.get("force")));
            break;
        default:
            throw new Fail(404, "");
        }
        return new JSONObject().put("status", 1);
    }
}
