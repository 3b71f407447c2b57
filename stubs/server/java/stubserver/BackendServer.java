// Stand-in for the app's server (https://*.example/mobile/index.php, /chat/index.php and its images),
// which cannot be had here. Reached through the JVM proxy settings: HTTP on the port (images and the update file; the
// two operation paths answer 403 there), HTTPS through a CONNECT tunnel on the next port into a TLS server whose
// certificate, for the app's hosts, keytool makes at start. State in memory from seed.json.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.net.URI;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    private static BackendServer instance;
    /** An empty zip: the body of the "update" APK. */
    private static final byte[] APK = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    JSONObject db;
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Operations ("c/a") answered with HTTP 500 until the next reset: a server error, for tests. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** Operations ("c/a") answered with this JSON body until the next reset, e.g. a fail payload with no data, for tests. */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Operations ops = new Operations(this);
    private HttpServer http;
    /** The hosts the app calls over HTTPS: the certificate's names. */
    private static final String[] HOSTS = {"api.example", "app-server.example", "bookstore.example", "shop.example",
            "www.app-host.example", "www.app-server.example", "www.books-server.example", "www.bookshare.example",
            "www.bookshop.example", "www.donation-server.example", "www.donation-site.example", "www.donation.example",
            "www.server.example", "www.shop.example", "www.site.example", "www.stepbooks.example",
            "www.talvanex.example"};

    private BackendServer() {
    }

    public static synchronized BackendServer start() {
        if (instance != null) {
            return instance;
        }
        int port = Integer.getInteger("test.http.port", 18089);
        BackendServer s = new BackendServer();
        s.reset();
        Exception[] err = new Exception[1];
        // created and started from a daemon thread, so the server's own threads are daemons too
        Thread t = new Thread(() -> {
            try {
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                s.http.createContext("/", s::handle);
                s.http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread th = new Thread(r, "stubserver");
                    th.setDaemon(true);
                    return th;
                }));
                s.http.start();
                s.startHttps(port + 1);
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                err[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (err[0] != null) {
            throw new IllegalStateException("stand-in server cannot bind 127.0.0.1:" + port, err[0]);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port + 1));
        instance = s;
        return s;
    }

    /** A TLS server on a free port with the same handler, reached through a CONNECT tunnel on tunnelPort. */
    private void startHttps(int tunnelPort) throws IOException, GeneralSecurityException, InterruptedException {
        File file = File.createTempFile("stubserver", ".p12");
        file.delete();
        file.deleteOnExit();
        char[] pass = "stubserver".toCharArray();
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String h : HOSTS) {
            san.append(",dns:").append(h);
        }
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass), "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=stubserver", "-ext", san.toString())
                .redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + out);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(http.getExecutor());
        https.start();
        ServerSocket tunnel = new ServerSocket(tunnelPort, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                Socket client = tunnel.accept();
                daemon(() -> connect(client, https.getAddress().getPort()));
            }
        });
    }

    /** Answers a CONNECT request and joins the client to the TLS server, both ways. */
    private static void connect(Socket client, int httpsPort) throws IOException {
        InputStream in = client.getInputStream();
        int last = 0;
        for (int b; (b = in.read()) >= 0 && (last = last << 8 | b) != 0x0d0a0d0a; ) {
            // the request line and headers, up to the empty line
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
        Socket server = new Socket("127.0.0.1", httpsPort);
        daemon(() -> pipe(server, client));
        pipe(client, server);
    }

    private static void pipe(Socket from, Socket to) throws IOException {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } finally {
            from.close();
            to.close();
        }
    }

    private interface Work {
        void run() throws IOException;
    }

    private static void daemon(Work work) {
        Thread t = new Thread(() -> {
            try {
                work.run();
            } catch (IOException ignored) {
                // a closed connection
            }
        }, "stubserver-tunnel");
        t.setDaemon(true);
        t.start();
    }

    /** Reloads seed.json; "day" fields (days from today) become dates. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubserver/seed.json")) {
            db = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        uploads.clear();
        failing.clear();
        answers.clear();
        for (String name : db.keySet()) {
            Object v = db.get(name);
            if (!(v instanceof JSONArray)) {
                continue;
            }
            for (Object o : (JSONArray) v) {
                if (o instanceof JSONObject && ((JSONObject) o).containsKey("day")) {
                    JSONObject r = (JSONObject) o;
                    String date = LocalDate.now().plusDays(r.getIntValue("day")).toString();
                    r.remove("day");
                    if ("steps".equals(name)) {
                        r.put("addtime", date);
                    } else {
                        r.put("add_time", date + " 10:00");
                    }
                }
            }
        }
        ops.prepare();
    }

    public JSONArray table(String name) {
        synchronized (this) {
            JSONArray t = db.getJSONArray(name);
            if (t == null) {
                t = new JSONArray();
                db.put(name, t);
            }
            return t;
        }
    }

    public String smsCode(String mobile) {
        synchronized (this) {
            String code = null;
            for (Object o : table("sms")) {
                JSONObject r = (JSONObject) o;
                if (mobile.equals(r.getString("mobile"))) {
                    code = r.getString("code");
                }
            }
            return code;
        }
    }

    private void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            if ("CONNECT".equalsIgnoreCase(ex.getRequestMethod()) || path == null) {
                send(ex, 405, "text/plain", "https is on the next port".getBytes(UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseUrlencoded(uri.getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
            } else {
                parseUrlencoded(new String(body, UTF_8), p);
            }
            String op = p.getOrDefault("c", "") + "/" + p.getOrDefault("a", "");
            String lower = path.toLowerCase();
            if (failing.contains(op)) {
                send(ex, 500, "text/plain", "server error".getBytes(UTF_8));
                return;
            }
            if (answers.containsKey(op)) {
                send(ex, 200, "application/json;charset=utf-8", answers.get(op).getBytes(UTF_8));
                return;
            }
            if ((path.equals("/mobile/index.php") || path.equals("/chat/index.php")) && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "text/plain", "https only".getBytes(UTF_8));
            } else if (path.equals("/mobile/index.php")) {
                String json;
                synchronized (this) {
                    json = JSON.toJSONString(ops.mobile(op, p));
                }
                send(ex, 200, "application/json;charset=utf-8", json.getBytes(UTF_8));
            } else if (path.equals("/chat/index.php")) {
                String html;
                synchronized (this) {
                    html = ops.chat(op, p);
                }
                send(ex, 200, "text/html;charset=utf-8", html.getBytes(UTF_8));
            } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] img;
                synchronized (this) {
                    img = uploads.get(name);
                }
                if (img == null) {
                    try (InputStream in = BackendServer.class.getResourceAsStream("/stubserver/" + name)) {
                        img = in == null ? null : in.readAllBytes();
                    }
                }
                if (img == null) {
                    send(ex, 404, "text/plain", "no such image".getBytes(UTF_8));
                } else {
                    send(ex, 200, lower.endsWith(".png") ? "image/png" : "image/jpeg", img);
                }
            } else if (lower.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", APK);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
    }

    private static void parseUrlencoded(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) {
                continue;
            }
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            p.put(name, new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }
}
