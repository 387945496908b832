package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Starts the stand-ins as programs of their own, outside the Robolectric sandbox, as they run
 * beside the real app, and reads what they recorded.
 */
public final class StandIns {
    private StandIns() {
    }

    /** What the programs started here printed, the broker's log among it. */
    public static final java.util.List<String> output = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Starts a program and waits for the line that says it is ready. */
    public static Process start(String ready, String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.contains(ready)) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException(command[0] + " ended before it was ready");
        }
        Thread drain = new Thread(() -> {
            try {
                String more;
                while ((more = out.readLine()) != null) {
                    output.add(more);
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        return p;
    }

    /** The cloud stand-in, from its settings file stubs/cloud/accounts.conf. */
    public static Process cloud() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        return start("cloud stand-in on", java, "-cp", "target/test-classes", "stubs.cloud.CloudServer",
                "target/stub-cloud.p12", "stubs/cloud/accounts.conf");
    }

    /** Ends a program started here and waits until it is gone, so that its ports are free again. */
    public static void stop(Process p) throws InterruptedException {
        if (p != null) {
            p.destroy();
            p.waitFor();
        }
    }

    /** The MQTT broker, Debian's mosquitto, on the port the native stand-in is given. */
    public static Process broker() throws Exception {
        String port = System.getenv().getOrDefault("QBASE_MQTT_PORT", "18830");
        return start(" running", "mosquitto", "-v", "-p", port);
    }

    /** A GET to the cloud stand-in's test pages; the body, or null for a 404. */
    public static String cloudGet(String path) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) {
            }

            public void checkServerTrusted(X509Certificate[] c, String a) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://am.example:8443" + path).openConnection();
        c.setSSLSocketFactory(ssl.getSocketFactory());
        c.setHostnameVerifier((h, s) -> true);
        if (c.getResponseCode() == 404) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
