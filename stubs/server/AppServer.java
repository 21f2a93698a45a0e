/*
 * Stand-in for the app's server: a small in-memory replacement on loopback, built on the JDK's
 * com.sun.net.httpserver and Gson. Every call is a form POST (or multipart for uploads) whose
 * reply is plain text: a number, true/false or JSON of the app's beans. Each area's endpoints
 * live in their own class beside this one; the shared data lives in Store.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Endpoints are registered by path in the constructor, and serve looks each request up by its path
 * alone, so a later call to on() with the same path replaces the earlier endpoint. A photo stored
 * at the path takes precedence and is sent as image/jpeg. Otherwise the body is parsed, either as
 * a form body plus the query string or as multipart. The endpoint then runs while holding the
 * Store's lock, so no two handlers ever run at once. Missing or unparsable numbers read as 0, and
 * missing text reads as an empty string. An unknown path gives 404, and a thrown exception gives
 * 500 with its text. An empty reply is sent with no body. The active and lastReply fields feed
 * isQuiet.
 */
public class AppServer {

    /** One endpoint: form fields in, reply text out. An uploaded file arrives as bytes in files. */
    public interface Endpoint {
        String handle(Request req) throws Exception;
    }

    public static class Request {
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public long getLong(String name) {
            try {
                return Long.parseLong(get(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int getInt(String name) {
            return (int) getLong(name);
        }

        public double getDouble(String name) {
            try {
                return Double.parseDouble(get(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final AtomicInteger active = new AtomicInteger();
    private volatile long lastReply = System.currentTimeMillis();
    private HttpServer http;
    /** Areas whose state or rules others (the search and account areas, tests) reach. */
    public final MainEndpoints main = new MainEndpoints(this);
    final SearchEndpoints search = new SearchEndpoints(this);
    public final SettingsEndpoints settings = new SettingsEndpoints(this);
    public final PayEndpoints pay = new PayEndpoints(this);

    public AppServer() {
        new AccountEndpoints(this).register();
        main.register();
        new MailEndpoints(this).register();
        search.register();
        new MyinfoEndpoints(this).register();
        settings.register();
        pay.register();
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Starts on loopback (port 0: any free port) and points the app's server setting at it. */
    public AppServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.setProperty("jiangai.server", url());
        // The code's photo hosts reach this server through the JVM's HTTP proxy setting;
        // loopback calls (the app's server address) stay direct.
        System.setProperty("http.proxyHost", http.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        return this;
    }

    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** True when no call is in progress and none has ended in the last quietMillis. */
    public boolean isQuiet(long quietMillis) {
        return active.get() == 0 && System.currentTimeMillis() - lastReply >= quietMillis;
    }

    private void serve(HttpExchange ex) throws IOException {
        active.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            Endpoint e = endpoints.get(path);
            byte[] photo;
            synchronized (store) {
                photo = store.photos.get(path);
            }
            int code = 200;
            String type = "text/plain; charset=UTF-8";
            byte[] out;
            if (photo != null) {
                type = "image/jpeg";
                out = photo;
            } else {
                String reply;
                if (e == null) {
                    code = 404;
                    reply = "no such endpoint";
                } else {
                    try {
                        Request req = parse(ex);
                        synchronized (store) {
                            reply = e.handle(req);
                        }
                    } catch (Exception err) {
                        code = 500;
                        reply = String.valueOf(err);
                    }
                }
                out = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } finally {
            lastReply = System.currentTimeMillis();
            active.decrementAndGet();
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), req);
        } else {
            String query = ex.getRequestURI().getRawQuery();
            String form = new String(body, StandardCharsets.UTF_8);
            if (query != null) {
                form = form.isEmpty() ? query : form + "&" + query;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    req.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return req;
    }

    private static void parseMultipart(byte[] body, String boundary, Request req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String data = part.substring(headEnd + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            String name = attr(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (attr(head, "filename") != null) {
                req.files.put(name, bytes);
            } else {
                req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server until the process ends: java server.AppServer [port] */
    public static void main(String[] args) throws Exception {
        AppServer s = new AppServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("server replacement on " + s.url());
    }
}
