// Part of the local replacement of the app's backend API (stubs/server, see README): ApiServer.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the app's backend (base_url http://127.0.0.1:18089/). Every call is a POST whose
 * path (with %2F decoded, leading '/' dropped) picks a route; the reply is the envelope
 * {"respCode":"0000","respDesc":...,"respData":...}. Failures use respCode "0001" (or the code a
 * route gives), an unknown path "9999". Areas add their routes in a class with
 * static void register(ApiServer s), called from the constructor.
 */
public class ApiServer {

    /** One endpoint. Returns respData (JSONObject, JSONArray, String), null for none, or a Raw. */
    public interface Route {
        Object handle(Request r) throws Exception;
    }

    /**
     * A reply outside the envelope (a picture, a page): its bytes as they are, with their type. A
     * stored file (an upload, a stand-in page) is a route at its own path returning one.
     */
    public static class Raw {
        public final String type;
        public final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** Thrown by a route to refuse a call; respDesc says why. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String desc) {
            this("0001", desc);
        }

        public Fail(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** A decoded call: form / multipart text fields, uploaded files and their file names. */
    public static class Request {
        public final String path;
        public final ApiState state;
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        /** Success text for respDesc. */
        public String desc = "操作成功";
        /** Extra top-level keys of the envelope (e.g. totalPages). */
        public final JSONObject top = new JSONObject();

        Request(String path, ApiState state) {
            this.path = path;
            this.state = state;
        }

        /** The field's value, "" when absent. */
        public String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }

        /** The field's value; refuses the call when it is missing or empty. */
        public String need(String name) {
            String v = get(name);
            if (v.isEmpty()) throw new Fail("缺少参数 " + name);
            return v;
        }

        /** The logged-in user named by the user_id and key fields; refuses the call otherwise. */
        public ApiState.User user() {
            ApiState.User u = state.users.get(get("user_id"));
            if (u == null || u.key == null || !u.key.equals(get("key")))
                throw new Fail("登录已失效，请重新登录");
            return u;
        }
    }

    public final ApiState state = new ApiState();
    /** Concurrent: a route may add one (an uploaded file's path) while others are looked up. */
    private final Map<String, Route> routes = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    public ApiServer() {
        UserRoutes.register(this);
        AccountRoutes.register(this);
        CardRoutes.register(this);
        PlanRoutes.register(this);
        HomeRoutes.register(this);
        WalletRoutes.register(this);
        MemberRoutes.register(this);
        ShareRoutes.register(this);
        PosRoutes.register(this);
        MerchantRoutes.register(this);
        CardTestRoutes.register(this);
    }

    public void route(String path, Route r) {
        routes.put(path, r);
    }

    /** The route registered so far for a path, or null (an area may hand a shared path on to it). */
    public Route routeFor(String path) {
        return routes.get(path);
    }

    public static ApiServer start(int port) throws java.io.IOException {
        ApiServer s = new ApiServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to this number, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return state.lastSms.get(mobile);
    }

    public static void main(String[] args) throws Exception {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("api server listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        JSONObject out = new JSONObject();
        Raw raw = null;
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            while (path.startsWith("/")) path = path.substring(1);
            Request r = new Request(path, state);
            if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), r.fields);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type, r);
            else parseForm(new String(body, StandardCharsets.UTF_8), r.fields);
            Route route = routes.get(path);
            try {
                if (route == null) throw new Fail("9999", "unknown path: " + path);
                Object data;
                synchronized (this) {
                    data = route.handle(r);
                }
                if (data instanceof Raw) raw = (Raw) data;
                out.put("respCode", "0000").put("respDesc", r.desc);
                if (data != null) out.put("respData", data);
                for (Iterator<String> it = r.top.keys(); it.hasNext(); ) {
                    String k = it.next();
                    out.put(k, r.top.get(k));
                }
            } catch (Fail f) {
                out = new JSONObject().put("respCode", f.code).put("respDesc", f.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new JSONObject();
            try {
                out.put("respCode", "0001").put("respDesc", "服务器错误: " + e);
            } catch (Exception ignored) {
            }
        }
        byte[] bytes = raw != null ? raw.bytes : out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", raw != null ? raw.type : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws Exception {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body; works on ISO-8859-1 text so every byte maps to one char. */
    private static void parseMultipart(byte[] body, String type, Request r) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String file = attr(head, "filename");
            if (file != null) {
                r.files.put(name, bytes);
                r.fileNames.put(name, file);
            } else {
                r.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
