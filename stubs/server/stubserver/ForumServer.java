/*
 * Stand-in for the forum server and the hosts this app talks to that can't be had here (ad
 * server, pay-state check, update check, share and plaza servers, third-party sign-in pages).
 * An in-memory store, seeded from forum-data.json beside this file; every answer is computed
 * from that store. Runs on 127.0.0.1:18080 (the app's mc_discuz_base_request_url), in-process
 * for the tests and the start class, or alone through main().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ForumServer {

    public static final int PORT = 18080;

    /** One request's answer: a Map or List (sent as JSON), a String (sent as HTML) or a Reply. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A refusal with the error code the app turns into text. */
    public static class ApiError extends RuntimeException {
        public final String code;

        public ApiError(String code) {
            super(code);
            this.code = code;
        }
    }

    /** A raw answer: bytes with their type and status, e.g. an uploaded file or a redirect. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        public Reply(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    private static ForumServer shared;

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private HttpServer http;

    public ForumServer(Store store) {
        this.store = store;
        UserApi.register(this);
        BoardTopicApi.register(this);
        PostsApi.register(this);
        MessageApi.register(this);
        HostApi.register(this);
        route("upload", new Handler() {
            public Object handle(Request r) {
                byte[] data = ForumServer.this.store.file(r.path);
                if (data == null) return new Reply(404, "text/plain", new byte[0], null);
                return new Reply(200, "application/octet-stream", data, null);
            }
        });
    }

    /** The server the tests and the start class share: started once per JVM, seeded fresh. */
    public static synchronized ForumServer startShared() throws IOException {
        if (shared == null) {
            shared = new ForumServer(Store.load());
            shared.start(PORT);
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new ForumServer(Store.load()).start(port);
        System.out.println("stand-in forum server on http://127.0.0.1:" + port + "/");
    }

    /** Registers a handler for a path (no leading slash); "a/b" also serves "a/b/anything". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** The address the app and the pages point at, e.g. "http://127.0.0.1:18080/". */
    public static String baseUrl() {
        return "http://127.0.0.1:" + PORT + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Request r = new Request(this, ex);
            Handler h = null;
            String p = r.path;
            while (h == null && !p.isEmpty()) {
                h = routes.get(p);
                int cut = p.lastIndexOf('/');
                p = cut < 0 ? "" : p.substring(0, cut);
            }
            if (h == null) {
                answer = new Reply(404, "text/plain", ("no route " + r.path).getBytes(StandardCharsets.UTF_8), null);
            } else {
                synchronized (store) {
                    answer = h.handle(r);
                }
            }
        } catch (ApiError e) {
            answer = fail(e.code);
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail("mc_forum_server_error");
        }
        Reply reply;
        if (answer instanceof Reply) {
            reply = (Reply) answer;
        } else if (answer instanceof String) {
            reply = new Reply(200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8), null);
        } else {
            reply = new Reply(200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8), null);
        }
        if (reply.location != null) ex.getResponseHeaders().add("Location", reply.location);
        ex.getResponseHeaders().add("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    // ---- answers

    public static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("rs", 1);
        return m;
    }

    public static Map<String, Object> fail(String code) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("rs", 0);
        m.put("errcode", code);
        return m;
    }

    /** One page of rows (page counts from 1): list, page, has_next, total_num. */
    public static Map<String, Object> page(List<? extends Object> rows, int page, int pageSize) {
        Map<String, Object> m = ok();
        int from = Math.max(0, (page - 1) * pageSize);
        int to = Math.min(rows.size(), from + pageSize);
        m.put("list", from < to ? new ArrayList<Object>(rows.subList(from, to)) : new ArrayList<Object>());
        m.put("page", page);
        m.put("has_next", to < rows.size() ? 1 : 0);
        m.put("total_num", rows.size());
        return m;
    }

    /** A request: its path without the leading slash, form fields and uploaded files. */
    public static class Request {
        public final ForumServer server;
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();

        Request(ForumServer server, HttpExchange ex) throws IOException {
            this.server = server;
            String p = ex.getRequestURI().getPath();
            while (p.startsWith("/")) p = p.substring(1);
            this.path = p;
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(k, v);
            }
        }

        private void multipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String sep = "--" + boundary;
            for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = attr(headers, "name");
                if (name == null) continue;
                String fileName = attr(headers, "filename");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (fileName != null) {
                    files.put(name, bytes);
                    fileNames.put(name, fileName);
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static String attr(String headers, String key) {
            int at = headers.indexOf(" " + key + "=\"");
            if (at < 0) at = headers.indexOf(";" + key + "=\"");
            if (at < 0) return null;
            int start = at + key.length() + 3;
            return headers.substring(start, headers.indexOf('"', start));
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }

        public String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public long lng(String name, long def) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public int integer(String name, int def) {
            return (int) lng(name, def);
        }

        public double dbl(String name, double def) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) return def;
            return Double.parseDouble(v);
        }

        /** The signed-in user of this request (the accessToken field), or null. */
        public Map<String, Object> user() {
            return server.store.userByToken(params.get("accessToken"));
        }

        /** The signed-in user, or the refusal the app shows when the login has gone. */
        public Map<String, Object> requireUser() {
            Map<String, Object> u = user();
            if (u == null) throw new ApiError("mc_forum_login_invalid");
            return u;
        }
    }
}
