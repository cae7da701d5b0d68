/*
 * Stand-in for the app's server: one small HTTP server that keeps what is posted to it in memory and
 * answers the endpoints the app's jobs call, in the JSON shapes the app's parsers read.
 *
 * How a test starts it:
 *     AppServer server = AppServer.start();            // listens on 127.0.0.1, a free port
 *     server.addAccount("user1", "secret", "User One"); // or POST /stub/accounts {"username","password","name"}
 *     ... the app's requests to http://<any>.example/... now reach it ...
 *     server.stop();
 * start() sets the JVM's http.proxyHost/http.proxyPort to it, so every plain-HTTP request of the app
 * (HttpURLConnection, OkHttp, and Apache clients built to honour system proxies) arrives here as an
 * absolute-URI proxy request; the server answers by path, whatever the host.
 * https: start() also sets https.proxyHost/https.proxyPort to a small tunnel socket of its own that answers
 * CONNECT by piping the bytes into an in-process HttpsServer (another local port) with the same routes. Its
 * certificate is made once per JVM by the JDK's keytool, with a SAN naming HTTPS_HOSTS (exact names: OkHttp's
 * hostname verifier lets "*." match one label only), and javax.net.ssl.trustStore points at a store holding
 * just that certificate, so only those https hosts are answered (each job test class runs in its own JVM).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServer {
    private static final String SESSION_COOKIE = "_session";

    /** One endpoint; each part's routes file (stubs/server/*Routes.java) adds its own with route(path, handler). */
    public interface Handler {
        void handle(Request request) throws IOException;
    }

    /** One request: its parameters (query and form), body, and the account of its session cookie, if any. */
    public class Request {
        public final HttpExchange exchange;
        public final Map<String, String> params;
        public final String body;
        private final byte[] bytes;

        Request(HttpExchange exchange, Map<String, String> params, String body, byte[] bytes) {
            this.exchange = exchange;
            this.params = params;
            this.body = body;
            this.bytes = bytes;
        }

        /** The parts of a multipart body, each its headers and its value (one char a byte, as sent), or none. */
        public java.util.List<String[]> parts() {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            String raw = new String(bytes, StandardCharsets.ISO_8859_1); // one char a byte
            java.util.List<String[]> out = new java.util.ArrayList<>();
            for (String part : at < 0 ? new String[0]
                    : raw.split(java.util.regex.Pattern.quote("--" + type.substring(at + "boundary=".length()).split(";")[0].trim()))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd > 0) {
                    String value = part.substring(headerEnd + 4);
                    out.add(new String[] {part.substring(0, headerEnd), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value});
                }
            }
            return out;
        }

        /** The bytes of the multipart part of that name (a file part), as sent, or null. */
        public byte[] part(String name) {
            for (String[] part : parts()) {
                if (part[0].contains("; name=\"" + name + "\"")) {
                    return part[1].getBytes(StandardCharsets.ISO_8859_1);
                }
            }
            return null;
        }

        /** The logged-in account, or null. */
        public Account account() {
            return accountsBySession.get(String.valueOf(cookie(exchange, SESSION_COOKIE)));
        }

        public void send(Object json) throws IOException {
            AppServer.this.send(exchange, 200, json);
        }
    }

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    private final HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;
    private final Gson gson = new Gson();
    private final Map<String, Account> accountsByName = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsBySession = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(100001);

    /** One registered account; the field names are those of com.elnoren.study.account.model.Account. */
    public static class Account {
        public String uid;
        public String puid;
        public String fid;
        public String name;
        public String uname;
        public String nick;
        public String phone;
        public String email;
        public String schoolname;
        public String roleid; // "1" for a teacher, as the app's course list reads it
        transient String password;
    }

    private AppServer(HttpServer http) {
        this.http = http;
    }

    public static AppServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AppServer server = new AppServer(http);
        http.createContext("/", server::handle);
        server.route("/apis/user/userLogin.jspx", r -> server.login(r.exchange, r.params));
        server.route("/apis/user/currentUser.jspx", r -> server.currentAccount(r.exchange));
        MainRoutes.install(server);
        ContactsRoutes.install(server);
        EditorRoutes.install(server);
        NoteRoutes.install(server);
        NotifyRoutes.install(server);
        GroupRoutes.install(server);
        PayRoutes.install(server);
        ChatRoutes.install(server);
        ResourceRoutes.install(server);
        FanyaRoutes.install(server);
        ScreenRoutes.install(server);
        LiveRoutes.install(server);
        MediaRoutes.install(server);
        ReaderRoutes.install(server);
        OfficeRoutes.install(server);
        CloudDiskRoutes.install(server);
        WebAppRoutes.install(server);
        FeedRoutes.install(server);
        http.start();
        server.startHttps();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnel.getLocalPort()));
        return server;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** The https hosts the certificate names (the app's https base URLs whose jobs this server answers). */
    static final String[] HTTPS_HOSTS = {"pan.cloud.example", "pan.cloud-disk.example", "clouddisk.example",
            "pan-yz.elnoren.com", "todo.service.example", "apps.elnoren.com", "pay.elnoren.example",
            "live.voicecast.example", "rec.app.example", "mooc1-api.example", "course-api.example", "x.example", "api.example",
            "mobile.elnoren.example", "bookyd.elnoren.com", "group-api.example", "mc.m.portal.example", "office-api.example"};
    private static final char[] STORE_PASS = "stub-pass".toCharArray();
    private static File keyStore;

    /** The server's key and certificate, made once per JVM; the JVM's trust store then holds that certificate. */
    private static synchronized File keyStore() throws IOException {
        if (keyStore != null) {
            return keyStore;
        }
        // Each Robolectric sandbox (another graphics mode) loads this class anew, but the JVM's TLS keeps the trust it
        // first read: a later sandbox takes the certificate the trust store already holds.
        String trusted = System.getProperty("javax.net.ssl.trustStore");
        if (trusted != null) {
            keyStore = new File(new File(trusted).getParentFile(), "server.p12");
            return keyStore;
        }
        File dir = java.nio.file.Files.createTempDirectory("app-server-tls").toFile();
        File keys = new File(dir, "server.p12");
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String host : HTTPS_HOSTS) {
            san.append(",dns:").append(host);
        }
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
                    "CN=app-server", "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keys.getPath(),
                    "-storepass", new String(STORE_PASS), "-keypass", new String(STORE_PASS))
                    .redirectErrorStream(true).start();
            readBody(keytool.getInputStream());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore in = KeyStore.getInstance("PKCS12");
            try (InputStream stream = new FileInputStream(keys)) {
                in.load(stream, STORE_PASS);
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("server", in.getCertificate("server"));
            File trustFile = new File(dir, "trust.p12");
            try (OutputStream stream = new FileOutputStream(trustFile)) {
                trust.store(stream, STORE_PASS);
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASS));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (InterruptedException | java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        keyStore = keys;
        return keys;
    }

    /** The TLS server (same routes) and the CONNECT tunnel in front of it. */
    private void startHttps() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream stream = new FileInputStream(keyStore())) {
                keys.load(stream, STORE_PASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, STORE_PASS);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        https.createContext("/", this::handle);
        https.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!tunnel.isClosed()) {
                try {
                    Socket client = tunnel.accept();
                    Thread pipes = new Thread(() -> connect(client));
                    pipes.setDaemon(true);
                    pipes.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "app-server-tunnel");
        accept.setDaemon(true);
        accept.start();
    }

    /** Answers one CONNECT (whatever host it names) and pipes the connection into the TLS server. */
    private void connect(Socket client) {
        try (Socket c = client; Socket target = new Socket("127.0.0.1", https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int b;
            int newlines = 0;
            while (newlines < 2 && (b = in.read()) != -1) { // the request line and headers, up to the blank line
                newlines = b == '\n' ? newlines + 1 : (b == '\r' ? newlines : 0);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            c.getOutputStream().flush();
            Thread up = new Thread(() -> pipe(in, target));
            up.setDaemon(true);
            up.start();
            pipe(target.getInputStream(), c);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = from.read(buf)) > 0) {
                to.getOutputStream().write(buf, 0, n);
                to.getOutputStream().flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Adds an endpoint, answered whatever the host. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The registered account of uid or puid, or null. */
    public Account findAccount(String uid, String puid) {
        for (Account account : accountsByName.values()) {
            if (account.uid.equals(uid) || account.puid.equals(puid)) {
                return account;
            }
        }
        return null;
    }

    /** Registers an account (the server's own add call); returns its uid. */
    public String addAccount(String username, String password, String name) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid.getAndIncrement());
        account.puid = account.uid;
        account.fid = "1";
        account.uname = username;
        account.name = name;
        account.nick = name;
        account.password = password;
        accountsByName.put(username, account);
        return account.uid;
    }

    /** Every registered account (the server's own admin view). */
    public java.util.Collection<Account> accounts() {
        return accountsByName.values();
    }

    /** The registered account of a user name (the server's own admin view), or null. */
    public Account account(String username) {
        return accountsByName.get(username);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            Map<String, String> params = parseQuery(uri.getRawQuery());
            byte[] bytes = readBody(exchange.getRequestBody());
            String body = new String(bytes, StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(body));
            }
            String path = uri.getPath();
            Handler handler = routes.get(path);
            if (handler != null) {
                handler.handle(new Request(exchange, params, body, bytes));
            } else if ("/stub/accounts".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                JsonObject in = gson.fromJson(body, JsonObject.class);
                String uid = addAccount(in.get("username").getAsString(), in.get("password").getAsString(),
                        in.has("name") ? in.get("name").getAsString() : in.get("username").getAsString());
                Map<String, Object> out = result(1, null);
                out.put("msg", uid);
                send(exchange, 200, out);
            } else {
                send(exchange, 404, result(0, "no endpoint " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, result(0, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** ApiUrls2.userLoginUrl: username and password in the query (or form); a wrong password is refused. */
    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        Account account = accountsByName.get(String.valueOf(params.get("username")));
        if (account == null || !account.password.equals(params.get("password"))) {
            Map<String, Object> out = result(0, "wrong user name or password");
            out.put("status", false);
            out.put("mes", "wrong user name or password");
            send(exchange, 200, out);
            return;
        }
        String session = UUID.randomUUID().toString();
        accountsBySession.put(session, account);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "_uid=" + account.uid + "; Path=/");
        Map<String, Object> out = result(1, null);
        out.put("status", true);
        out.put("type", 1);
        out.put("url", "http://" + hostOf(exchange) + "/apis/user/currentUser.jspx");
        out.put("msg", account);
        send(exchange, 200, out);
    }

    /** The account of the session cookie the login set; no session is refused. */
    private void currentAccount(HttpExchange exchange) throws IOException {
        Account account = accountsBySession.get(String.valueOf(cookie(exchange, SESSION_COOKIE)));
        if (account == null) {
            send(exchange, 200, result(0, "not logged in"));
            return;
        }
        Map<String, Object> out = result(1, null);
        out.put("msg", account);
        send(exchange, 200, out);
    }

    public static Map<String, Object> result(int result, String errorMsg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", result);
        if (errorMsg != null) {
            out.put("errorMsg", errorMsg);
        }
        return out;
    }

    private void send(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String hostOf(HttpExchange exchange) {
        String host = exchange.getRequestURI().getHost();
        return host != null ? host : exchange.getRequestHeaders().getFirst("Host");
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }
}
