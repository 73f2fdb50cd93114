package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's HTTP backend, which cannot be had here: a small working server on a
 * loopback port that answers every host the app's settings point at it (the API host, the store
 * host). It keeps its own users, tokens and records, and takes the content that staff would edit
 * on the real service from content.json beside it. Every reply but a file (a /release/ download,
 * an app package, an uploaded picture, a /pages/ web page) is one flat JSON object: status ("200"
 * success, "118" for a token it does not know, other codes with a message in res) and the bean's
 * fields beside it.
 * <p>
 * Alone: {@code java standin.server.StandInServer [port]} (see the README).
 */
public class StandInServer {

    /** A request as the app sends it: a JSON text body, or form fields (with files, if multipart). */
    public static class Request {
        public String path;
        public String host;
        public JSONObject json = new JSONObject();
        public Map<String, String> form = new HashMap<String, String>();
        public Map<String, byte[]> files = new HashMap<String, byte[]>();

        /** A field from the JSON body or the form, whichever the app used. */
        public String get(String key) {
            String v = json.getString(key);
            return v != null ? v : form.get(key);
        }
    }

    interface Endpoint {
        JSONObject answer(Request r);
    }

    /** An endpoint for the user that the request's userid and token name. */
    interface UserEndpoint {
        JSONObject answer(JSONObject user, Request r);
    }

    /** A file the server hands out as it is (not a JSON reply); null when there is none. */
    interface FileSource {
        byte[] bytes(Request r);
    }

    /** An endpoint of a service that keeps tokens of its own (the scale service): the app's token check is not its. */
    interface OwnTokens extends Endpoint {
    }

    /** A reply's HTTP status where it is not 200 (the analytics server refuses a report so); taken off the reply. */
    static final String HTTP_STATUS = "httpStatus";

    /** A date and time as the app sends them ("collect_time") and some replies carry them. */
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    /** path prefix -> the files under it. */
    private final Map<String, FileSource> files = new HashMap<String, FileSource>();
    /** userid -> the user's record, as UserData reads it. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
    /** token -> userid. */
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    public final JSONObject content;
    /** The last request on each path, for a look at what the app sent. */
    public final Map<String, Request> lastRequest = new ConcurrentHashMap<String, Request>();
    private HttpServer server;

    public StandInServer() {
        content = loadContent();
        on("/user/visitor", new Endpoint() {
            public JSONObject answer(Request r) {
                return ok(newUser("1"));
            }
        });
        on("/healthstore/index.php", new Endpoint() {
            public JSONObject answer(Request r) {
                return upgrade(r);
            }
        });
        DiscoveryApi.register(this);
        MineApi.register(this);
        StoreApi.register(this);
        SdkApi.register(this);
        HealthApi.register(this);
        AccountApi.register(this);
        SportApi.register(this);
    }

    /** Answers requests to the path with the endpoint. */
    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Answers requests to the path with the endpoint for the request's user; "118" when it names none. */
    void onUser(String path, UserEndpoint endpoint) {
        on(path, r -> {
            JSONObject u = userOf(r);
            return u == null ? signedOut() : endpoint.answer(u, r);
        });
    }

    /** Hands out the files of the source for paths that start with the prefix. */
    void onFiles(String prefix, FileSource source) {
        files.put(prefix, source);
    }

    private static JSONObject loadContent() {
        try (InputStream in = StandInServer.class.getResourceAsStream("content.json")) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("content.json not readable", e);
        }
    }

    /** A copy of a part of content.json with "{host}" in its texts made this server's host, as the app reached it. */
    @SuppressWarnings("unchecked")
    <T> T hosted(T part, Request r) {
        return part == null ? null : (T) JSON.parse(JSON.toJSONString(part).replace("{host}", r.host));
    }

    /** A new user with its token; isuser "1" is a visitor, "0" a registered user. */
    public JSONObject newUser(String isuser) {
        JSONObject u = new JSONObject(true);
        String id = String.valueOf(100000 + users.size() + 1);
        u.put("userid", id);
        u.put("token", newToken(id));
        u.put("isuser", isuser);
        u.put("username", "请设置昵称");
        u.put("integral", "0");
        u.put("pic", "");
        u.put("gender", 1);
        u.put("height", 170);
        u.put("weight", 60.0f);
        u.put("age", "19900615");
        users.put(id, u);
        return u;
    }

    String newToken(String userid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userid);
        return token;
    }

    /** The user that the request's userid and token name, or null when the token is unknown. */
    JSONObject userOf(Request r) {
        String token = r.get("token");
        String id = token == null ? null : tokens.get(token);
        return id != null && id.equals(r.get("userid")) ? users.get(id) : null;
    }

    /** Compares the version code the app sends with the release in content.json. */
    JSONObject upgrade(Request r) {
        JSONObject release = content.getJSONObject("release");
        JSONObject reply = ok(null);
        int sent = Integer.parseInt(r.get("version_code"));
        boolean newer = release.getString("packagename").equals(r.get("packagename"))
                && release.getIntValue("version_code") > sent;
        reply.put("isupd", newer ? "1" : "0");
        if (newer) {
            String file = release.getString("file");
            reply.put("appurl", "http://" + r.host + "/release/" + file);
            reply.put("lastest_version", release.getString("version_name"));
            reply.put("type", "1");
            reply.put("size", apk(release).length);
            reply.put("up_description", release.getString("up_description"));
            reply.put("update_time", release.getString("update_time"));
            reply.put("isforced", release.getString("isforced"));
        }
        return reply;
    }

    /** The release's package bytes: its name and version, so its length is that of a real file. */
    static byte[] apk(JSONObject release) {
        return ("PK" + release.getString("packagename") + ":" + release.getString("version_name"))
                .getBytes(StandardCharsets.UTF_8);
    }

    static JSONObject ok(JSONObject fields) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", "200");
        reply.put("res", "成功");
        if (fields != null) {
            reply.putAll(fields);
        }
        return reply;
    }

    /** The reply to a request whose token names no user. */
    static JSONObject signedOut() {
        return error("118", "登录已失效，请重新登录");
    }

    /** Page index (from 1) of size items: empty before the first and past the last. */
    static <T> List<T> page(List<T> items, int size, int index) {
        int from = Math.max(0, Math.min(items.size(), (index - 1) * size));
        return items.subList(from, Math.max(from, Math.min(items.size(), index * size)));
    }

    /** A list reply: the fields, the count of all items under totalKey, pageSize, num and the list. */
    static JSONObject listed(JSONObject fields, String totalKey, int total, int pageSize, List<?> list) {
        fields.put(totalKey, String.valueOf(total));
        fields.put("pageSize", String.valueOf(pageSize));
        fields.put("num", String.valueOf(list.size()));
        fields.put("list", list);
        return ok(fields);
    }

    /** The date written in the SimpleDateFormat pattern. */
    static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    static JSONObject error(String status, String res) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", status);
        reply.put("res", res);
        return reply;
    }

    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            Request r = parse(ex);
            FileSource source = null;
            for (Map.Entry<String, FileSource> e : files.entrySet()) {
                if (r.path.startsWith(e.getKey())) {
                    source = e.getValue();
                }
            }
            lastRequest.put(r.path, r);
            if (r.path.startsWith("/release/")) {
                out = apk(content.getJSONObject("release"));
                type = "application/vnd.android.package-archive";
            } else if (source != null) {
                out = source.bytes(r);
                type = r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".html") ? "text/html; charset=utf-8"
                        : "application/vnd.android.package-archive";
                if (out == null) {
                    out = error("404", "没有此文件").toJSONString().getBytes(StandardCharsets.UTF_8);
                    code = 404;
                }
            } else {
                Endpoint e = endpoints.get(r.path);
                JSONObject reply;
                if (!(e instanceof OwnTokens) && r.get("token") != null && userOf(r) == null) {
                    reply = signedOut();
                } else {
                    reply = e == null ? error("404", "没有此接口") : e.answer(r);
                }
                Object http = reply.remove(HTTP_STATUS);
                code = http == null ? 200 : (Integer) http;
                out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            out = error("500", String.valueOf(e)).toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.path = ex.getRequestURI().getPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } else if (ct.startsWith("multipart/form-data")) {
            Multipart.parse(body, ct.substring(ct.indexOf("boundary=") + 9), r);
        } else if (body.length > 0) {
            r.json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8112;
        new StandInServer().start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }
}
