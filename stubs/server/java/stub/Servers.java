// Stands in for the app's API server (protocol/Api), the statistics and update server
// (com.pelrarel.statistics) and the media hosts of item images and audio, all on this machine.
// Seed data: stubs/server/seed.json; media files: stubs/server/data/.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    private static <T> Iterable<T> iter(java.util.Iterator<T> it) {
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
        switch (s[0] + "/" + s[1]) {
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
        default:
            throw new Fail(404, "");
        }
        return new JSONObject().put("status", 1);
    }
}
