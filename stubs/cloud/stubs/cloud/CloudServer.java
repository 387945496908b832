/*
 * Stand-in for the app's cloud (the account, device and push-settings service and the cloud
 * storage service): a small HTTPS server on this machine that does the work of each request the
 * app sends and keeps its state in memory while it runs. The app reaches it as am.example:8443
 * and cloud.example:8443 through stubs/hosts.
 */
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {
    public static final int PORT = 8443;
    private static final String KEYSTORE_PASSWORD = "stubpass";

    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    /** UAC tokens given out, with the install (uuid) that asked for each. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public CloudServer(int port, String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/uac/token", this::uacToken);
        server.createContext("/stub/token", this::tokenOwner);
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** GET /stub/token?token=...: for the tests, the install the token was given to. */
    private void tokenOwner(HttpExchange exchange) throws IOException {
        String owner = tokens.get(query(exchange).get("token"));
        reply(exchange, owner == null ? 404 : 200, owner == null ? "" : owner);
    }

    /** GET /uac/token?uuid=...: a new token for this install, and the services' addresses. */
    private void uacToken(HttpExchange exchange) throws IOException {
        String uuid = query(exchange).get("uuid");
        if (uuid == null || uuid.isEmpty()) {
            reply(exchange, 400, "{\"status\":\"400\"}");
            return;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), uuid);
        String host = exchange.getRequestHeaders().getFirst("Host");
        reply(exchange, 200, "{\"status\":\"200\",\"token\":\"" + token + "\",\"uac\":\"" + host
                + "\",\"psb\":\"" + host + "\"}");
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Runs the stand-in alone: CloudServer [keystore]. */
    public static void main(String[] args) throws Exception {
        String keystore = args.length > 0 ? args[0] : "target/stub-cloud.p12";
        new CloudServer(PORT, keystore).start();
        System.out.println("cloud stand-in on 127.0.0.1:" + PORT);
        System.out.flush();
    }
}
