package backend;

/*
 * Stand-in for the app's own backend servers, which can't be had: the hosts named in
 * IxdaLor.ApiService (api/conf/feed/log/biglog .appserver.example), IxdaLor.ApiClient
 * (conf.boxservice.example), IxdaLor.ApiUrls (the feed API at yiyouliao.com) and the WeChat
 * token URL. It runs on loopback as an HTTP proxy: the client keeps its host names and reaches it
 * through the JVM's http.proxyHost/https.proxyHost (https goes through CONNECT and a local
 * certificate, trusted through javax.net.ssl.trustStore; see install()).
 * It keeps in memory users, passwords, the SMS codes it "sends" (printed to its log), sessions,
 * balances, red packets and tasks with their states, withdraw records and received reports; app,
 * category, banner, feed and video lists and config values come from data.json beside this file;
 * the download links of its apps answer with an APK that aapt packs from the app's data.
 * WeChat sign-in is a plain stand-in that grants nothing.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class Backend {

    private static final String KEYSTORE = "backend.p12";
    private static final String TRUSTSTORE = "trust.p12";
    private static final char[] STORE_PASS = "backend".toCharArray();

    private static HttpServer inner;
    private static ServerSocket front;
    private static ExecutorService pool;
    private static SSLContext tls;
    private static State state;

    private Backend() {
    }

    /** Starts the server on a free loopback port and returns that port. */
    public static int start() {
        return start(0);
    }

    public static synchronized int start(int port) {
        if (front != null) {
            return front.getLocalPort();
        }
        try {
            state = new State(loadData());
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            });
            inner = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 64);
            inner.createContext("/", Backend::handle);
            inner.setExecutor(pool);
            inner.start();
            front = new ServerSocket(port, 64, InetAddress.getLoopbackAddress());
            final ServerSocket listening = front;
            pool.execute(() -> {
                while (!listening.isClosed()) {
                    try {
                        Socket s = listening.accept();
                        pool.execute(() -> relay(s));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            log("listening on 127.0.0.1:" + front.getLocalPort());
            return front.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException("backend failed to start", e);
        }
    }

    /**
     * Starts the server and points this JVM's HTTP clients at it: plain http through
     * http.proxyHost, https through https.proxyHost with the server's certificate as trust store.
     */
    public static synchronized int install() {
        int port = start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        File trust = file(TRUSTSTORE);
        if (trust != null) {
            System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASS));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return port;
    }

    public static synchronized void stop() {
        try {
            if (front != null) {
                front.close();
            }
        } catch (IOException ignored) {
        }
        if (inner != null) {
            inner.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        front = null;
        inner = null;
        pool = null;
    }

    /** The loopback port the server listens on. */
    static int port() {
        return front.getLocalPort();
    }

    /** The last SMS code "sent" to a phone number, as printed to the log. */
    public static String lastSmsCode(String phone) {
        synchronized (state) {
            String[] sms = state.sms.get(phone);
            return sms == null ? null : sms[0];
        }
    }

    /** The reports, logs and crash uploads received on a path, each with its parameters. */
    public static List<JsonObject> received(String path) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (state) {
            for (JsonObject o : state.reports) {
                if (path.equals(o.get("path").getAsString())) {
                    found.add(copyOf(o));
                }
            }
        }
        return found;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println("backend: proxy 127.0.0.1:" + port + ", Ctrl-C to stop");
        Thread.currentThread().join();
    }

    static void log(String msg) {
        System.out.println("[backend] " + msg);
    }

    // ---- files

    private static File file(String name) {
        String dir = System.getProperty("backend.dir");
        List<File> places = new ArrayList<>();
        if (dir != null) {
            places.add(new File(dir, name));
        }
        File wd = new File(System.getProperty("user.dir"));
        places.add(new File(wd, "stubs/backend/" + name));
        places.add(new File(wd.getParentFile(), "stubs/backend/" + name));
        for (File f : places) {
            if (f.isFile()) {
                return f;
            }
        }
        InputStream in = Backend.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            File tmp = File.createTempFile("backend", name);
            tmp.deleteOnExit();
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(readAll(in));
            }
            return tmp;
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject loadData() throws IOException {
        File f = file("data.json");
        if (f == null) {
            throw new IOException("stubs/backend/data.json not found");
        }
        try (InputStream in = new FileInputStream(f)) {
            return new JsonParser().parse(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static SSLContext loadTls() {
        File f = file(KEYSTORE);
        if (f == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASS);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASS);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, new SecureRandom());
            return ctx;
        } catch (Exception e) {
            log("no TLS: " + e);
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- proxy front: plain requests and CONNECT tunnels go to the inner HTTP server

    private static void relay(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c;
            int matched = 0;
            while (matched < 4 && (c = in.read()) != -1) {
                head.write(c);
                matched = (c == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (c == '\r' ? 1 : 0);
                if (head.size() > 65536) {
                    break;
                }
            }
            String text = new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
            if (text.startsWith("CONNECT ")) {
                String target = text.substring(8, text.indexOf(' ', 8));
                // made at the first tunnel, with the TLS provider the clients use by then (a server
                // context made before Robolectric installs Conscrypt fails their handshakes)
                synchronized (Backend.class) {
                    if (tls == null) {
                        tls = loadTls();
                    }
                }
                if (tls == null) {
                    client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    client.close();
                    return;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client, host, client.getPort(), true);
                ssl.setUseClientMode(false);
                pipe(ssl, new byte[0]);
            } else {
                pipe(client, head.toByteArray());
            }
        } catch (Exception | Error e) {
            close(client);
        }
    }

    private static void pipe(Socket client, byte[] prefix) throws IOException {
        Socket upstream = new Socket(InetAddress.getLoopbackAddress(), inner.getAddress().getPort());
        upstream.getOutputStream().write(prefix);
        pool.execute(() -> copy(client, upstream));
        copy(upstream, client);
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---- requests

    static final class Req {
        String method;
        String host;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        JsonObject json;
        JsonArray array;
        int bodySize;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Req req = new Req();
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            req.method = ex.getRequestMethod();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host != null && host.contains(":")) {
                    host = host.substring(0, host.indexOf(':'));
                }
            }
            req.host = host == null ? "" : host;
            req.path = uri.getPath() == null ? "/" : uri.getPath();
            parseForm(uri.getRawQuery(), req.query);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String pair : cookie.split(";")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        req.cookies.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
                    }
                }
            }
            req.params.putAll(req.query);
            byte[] body = readAll(ex.getRequestBody());
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            req.bodySize = body.length;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type != null && type.startsWith("multipart/")) {
                readUpload(body, text, req.params);
            } else if (text.startsWith("{")) {
                req.json = new JsonParser().parse(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : req.json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        req.params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else if (text.startsWith("[")) {
                req.array = new JsonParser().parse(text).getAsJsonArray();
            } else if (!text.isEmpty()) {
                parseForm(text, req.params);
            }
            synchronized (state) {
                reply = state.route(req);
            }
        } catch (Exception e) {
            log("error on " + req.path + ": " + e);
            reply = Reply.json(State.fail(-1, "服务器错误"));
        }
        if (reply == null) {
            log("404 " + req.method + " " + req.host + req.path);
            reply = new Reply(404, "text/plain", "not found");
        } else {
            log(req.method + " " + req.host + req.path + " -> " + reply.status);
        }
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.bytes != null ? reply.type : reply.type + ";charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    /** Records an uploaded file as "file" (its name) and, for a zip, "entries" (the names it holds). */
    static void readUpload(byte[] body, String text, Map<String, String> into) throws IOException {
        java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(text);
        if (name.find()) {
            into.put("file", name.group(1));
        }
        for (int i = 0; i + 3 < body.length; i++) {
            if (body[i] == 'P' && body[i + 1] == 'K' && body[i + 2] == 3 && body[i + 3] == 4) {
                StringBuilder entries = new StringBuilder();
                try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(
                        new java.io.ByteArrayInputStream(body, i, body.length - i))) {
                    for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        entries.append(entries.length() == 0 ? "" : ",").append(e.getName());
                    }
                }
                into.put("entries", entries.toString());
                return;
            }
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final String body;
        final byte[] bytes;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.bytes = null;
        }

        Reply(String type, byte[] bytes) {
            this.status = 200;
            this.type = type;
            this.body = "";
            this.bytes = bytes;
        }

        static Reply json(JsonElement body) {
            return new Reply(200, "application/json", body.toString());
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static JsonObject copyOf(JsonObject o) {
        return new Gson().fromJson(o, JsonObject.class);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static TreeMap<String, String> sorted(Map<String, String> m) {
        return new TreeMap<>(m);
    }

    static HashMap<String, String> map() {
        return new HashMap<>();
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
