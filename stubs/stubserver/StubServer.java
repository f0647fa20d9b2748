// Stand-in for the app's backend server: a small in-memory HTTP server on the JDK's
// com.sun.net.httpserver. It serves every backend path the app calls under /app/
// (R.string.http_url_required = http://127.0.0.1:8090/app/), the weather JSON under
// /weather/{cityCode}.json, the shipment-tracking query under /kdniao/track and the backend's web pages
// under /LovepeasantsH5/webroot/ (R.string.h5_url; Pages).
// What the app saves stays in memory; dictionaries and initial records come from data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static StubServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastDone;

    private StubServer(int port) throws IOException {
        backend = new Backend(new Store(StubServer.class.getResourceAsStream("data.json")));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server once per class loader (a second Robolectric sandbox in the same JVM would find the port taken). */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer(Integer.getInteger("stubserver.port", 8090));
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not start", e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (running == this) running = null;
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** True when no request has been in hand for the given time (tests wait for it between tests). */
    public boolean quietFor(long millis) {
        return busy.get() == 0 && System.currentTimeMillis() - lastDone >= millis;
    }

    public String lastSmsCode(String phone) {
        return backend.lastSmsCode(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        System.out.println("[stubserver] listening on http://127.0.0.1:" + s.http.getAddress().getPort() + "/app/");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastDone = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json;charset=UTF-8";
        int status = 200;
        try {
            Object res = backend.handle(new Req(ex));
            if (res instanceof Store.Upload) {
                out = ((Store.Upload) res).data;
                type = ((Store.Upload) res).type;
            } else if (res == null) {
                status = 404;
                out = Backend.msg(404, "请求的地址不存在").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = Backend.msg(500, "服务器错误: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    static class Req {
        final String method, token;
        final List<String> path = new ArrayList<>();
        final JsonObject p = new JsonObject();
        JsonArray arr;
        final List<Store.Upload> files = new ArrayList<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String t = ex.getRequestHeaders().getFirst("token");
            token = t == null ? "" : t.trim();
            for (String s : ex.getRequestURI().getPath().split("/"))
                if (!s.isEmpty()) path.add(s);
            if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
                if (m.find()) multipart(body, m.group(1));
                return;
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (e.isJsonArray()) arr = e.getAsJsonArray();
                    else if (e.isJsonObject()) json(e.getAsJsonObject());
                    return;
                } catch (RuntimeException ignored) {
                    // not JSON after all: read it as a form
                }
            }
            form(text);
        }

        String seg(int i) {
            return i < path.size() ? path.get(i) : "";
        }

        String s(String key) {
            JsonElement e = p.get(key);
            return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
        }

        /** Ids sent as a JSON array, or as "ids"/"id" fields, or as a comma list in the path. */
        List<String> ids(String fromPath) {
            List<String> ids = new ArrayList<>();
            if (arr != null) for (JsonElement e : arr) if (e.isJsonPrimitive()) ids.add(e.getAsString());
            for (String s : (fromPath + "," + s("ids") + "," + s("id")).split(","))
                if (!s.trim().isEmpty()) ids.add(s.trim());
            return ids;
        }

        private void json(JsonObject o) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getValue().isJsonNull()) continue;
                p.add(e.getKey(), e.getValue().isJsonPrimitive()
                        ? new com.google.gson.JsonPrimitive(e.getValue().getAsString()) : e.getValue());
            }
        }

        // Form strings from some screens are not URL-encoded (raw Chinese): undecodable values stay as sent.
        private void form(String s) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                String v = pair.substring(eq + 1);
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
                    // keep the raw value
                }
                p.addProperty(pair.substring(0, eq).trim(), v.trim());
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length + 2;
                int next = indexOf(body, sep, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attr(head, "(?:^|[;\\s])name"), filename = attr(head, "filename");
                if (filename != null) {
                    Matcher m = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    files.add(new Store.Upload(filename, m.find() ? m.group(1).trim() : "", data));
                } else if (name != null) {
                    p.addProperty(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }
}
