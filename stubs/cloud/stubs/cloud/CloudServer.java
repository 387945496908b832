/*
 * Stand-in for the app's cloud (the account, device and push-settings service and the cloud
 * storage service): a small HTTPS server on this machine that does the work of each request the
 * app sends and keeps its state in memory while it runs. The app reaches it as am.example:8443
 * and cloud.example:8443 through stubs/hosts; files are also served over plain HTTP (port 80 by
 * default) for the addresses the code writes as http://files.example/download/....
 *
 * State: UAC tokens (per install, with the account signed in through each); accounts (password,
 * name, picture, privacy acceptance); the devices of each account with their auth (admin,
 * advance, general), share limits (period, time, day), share alias and order; per device its
 * admin, key, model and push settings (tone, switches, alarm e-mail addresses, wx bindings);
 * verification codes; the phones' push subscriptions; cloud storage sign-ins; firmware per model;
 * the app's latest version. It starts from a settings file (stubs/cloud/accounts.conf).
 *
 * Every /uac request but /uac/token and /uac/app/version carries token=<UAC token>. Requests act
 * on the account they name (email=), else on the one signed in with the token. Statuses, as
 * {"status":"..."} (the HTTP code is the status where it is one, else 400): 200 done, 400 bad
 * request, 404 nothing there, 462 wrong password ("dcsn" header), 463 registered already, 464
 * wrong code, 465 unknown or expired token, 466 not registered, 467 no such device here, 468 the
 * device has another admin, 600 the account has the device already.
 *
 * Test pages (GET): /stub/token?token= (the install it was given to), /stub/session?token= (the
 * account signed in with it), /stub/code?email= (the last code sent there), /stub/account?email=,
 * /stub/push?deviceID= (state as JSON), /stub/expire?token=, and /stub/wx/bind?deviceID=&openid=
 * &nickname= (a wx account scans the device's QR code).
 */
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {
    public static final int PORT = 8443;
    private static final String KEYSTORE_PASSWORD = "stubpass";

    static final class Account {
        String email, password, alias = "", prvt = "", plan = "none";
        byte[] photo;
        final Map<String, Entry> devices = new LinkedHashMap<>();
    }

    /** A device as one account has it. */
    static final class Entry {
        String gid, auth, alias = "", shareAlias = "", period = "", time = "", day = "", timezone = "";
        int order;
    }

    /** A device itself: its admin and its push settings. */
    static final class Device {
        String gid, model, admin, key = "", tone = "Default", emailEn = "0", wxEn = "0", notifyEn = "1";
        final Map<String, String> emails = new LinkedHashMap<>();
        /** Calls marked as read: "itemEvent timeStamp". */
        final List<String> read = new ArrayList<>();
        final Map<String, Map<String, Object>> wx = new LinkedHashMap<>();
    }

    static final class Token {
        String uuid, email;
        long expires;
    }

    /** A refused request: its status. */
    static final class Fail extends RuntimeException {
        final String status;

        Fail(String status) {
            super(status, null, false, false);
            this.status = status;
        }
    }

    record Reply(int code, String type, byte[] body) {
    }

    /** One request: its query, body and password header. */
    record Request(String method, Map<String, String> query, byte[] body, String dcsn, String host) {
        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        Map<String, Object> json() {
            return Json.object(new String(body, StandardCharsets.UTF_8));
        }
    }

    private final HttpsServer server;
    private HttpServer plain;
    private final int port;
    private final SecureRandom random = new SecureRandom();
    private final Path files;

    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** Pending codes by purpose: "signup <email>", "reset <email>", "push <device> <email>". */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCode = new HashMap<>();
    /** The devices whose alarms go to each phone's push token. */
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    private final Map<String, String> cloudTokens = new HashMap<>();
    /** Latest firmware per model: version, forceUpdate, summary. */
    private final Map<String, String[]> firmware = new LinkedHashMap<>();
    private final List<String> manuals = new ArrayList<>();
    private String appVersion = "1.0.0";
    private String broker = "broker.example";
    private long tokenLife = 86400;

    public CloudServer(int port, String keystore, String settings, String filesDir) throws Exception {
        this.port = port;
        this.files = Paths.get(filesDir).toAbsolutePath();
        readSettings(Paths.get(settings));
        makeFiles();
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
        server.createContext("/", this::handle);
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    /** Also serves the files over plain HTTP on httpPort, if this machine lets it bind there. */
    public void startPlain(int httpPort) {
        try {
            plain = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            plain.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                send(ex, path.startsWith("/download/") || path.startsWith("/files/") ? file(path) : fail("404"));
            });
            plain.start();
        } catch (IOException e) {
            System.out.println("cloud stand-in: no plain HTTP on port " + httpPort + " (" + e.getMessage() + ")");
        }
    }

    public void stop() {
        server.stop(0);
        if (plain != null) {
            plain.stop(0);
        }
    }

    // ---------------- settings and files ----------------

    private void readSettings(Path path) throws IOException {
        for (String raw : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+");
            Map<String, String> opt = new HashMap<>();
            List<String> words = new ArrayList<>();
            for (String s : w) {
                int eq = s.indexOf('=');
                if (eq > 0) {
                    opt.put(s.substring(0, eq), s.substring(eq + 1));
                } else {
                    words.add(s);
                }
            }
            switch (w[0]) {
                case "account" -> {
                    Account a = new Account();
                    a.email = words.get(1);
                    a.password = words.get(2);
                    a.alias = opt.getOrDefault("alias", "");
                    a.prvt = opt.getOrDefault("privacy", "");
                    a.plan = opt.getOrDefault("plan", "none");
                    if (opt.containsKey("photo")) {
                        a.photo = png(solid(64, Integer.parseInt(opt.get("photo"), 16)));
                    }
                    accounts.put(a.email, a);
                }
                case "device" -> {
                    Account a = accounts.get(words.get(1));
                    Entry e = new Entry();
                    e.gid = words.get(2);
                    e.auth = words.get(3);
                    e.alias = opt.getOrDefault("alias", "");
                    e.shareAlias = opt.getOrDefault("share", "");
                    e.period = opt.getOrDefault("period", "");
                    e.time = opt.getOrDefault("time", "");
                    e.day = opt.getOrDefault("day", "");
                    e.timezone = opt.getOrDefault("tz", "");
                    e.order = Integer.parseInt(opt.getOrDefault("order", String.valueOf(nextOrder(a))));
                    a.devices.put(e.gid, e);
                    Device d = device(e.gid, modelOf(e.gid));
                    if (e.auth.equals("admin")) {
                        d.admin = a.email;
                        d.key = opt.getOrDefault("key", "");
                    }
                }
                case "firmware" -> firmware.put(words.get(1), new String[]{words.get(2), opt.getOrDefault("force", "0"),
                        String.join(" ", words.subList(3, words.size()))});
                case "manual" -> manuals.add(line.substring("manual".length()).trim());
                case "app" -> appVersion = words.get(1);
                case "broker" -> broker = words.get(1);
                case "token-life" -> tokenLife = Long.parseLong(words.get(1));
                default -> throw new IOException(path + ": unknown line: " + line);
            }
        }
    }

    /** The files it serves, made small at start: the manuals, the app's package, the firmware. */
    private void makeFiles() throws IOException {
        Files.createDirectories(files.resolve("qr"));
        Files.createDirectories(files.resolve("wx"));
        for (String name : manuals) {
            String text = "BT /F1 18 Tf 40 760 Td (" + name + ") Tj ET";
            String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                    + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R"
                    + "/Resources<</Font<</F1<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>>>>>>>endobj\n"
                    + "4 0 obj<</Length " + text.length() + ">>stream\n" + text + "\nendstream endobj\n"
                    + "trailer<</Root 1 0 R>>\n%%EOF\n";
            Files.write(files.resolve(name), pdf.getBytes(StandardCharsets.ISO_8859_1));
        }
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(files.resolve(apkName())))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.chuango.ox\" android:versionName=\"" + appVersion + "\"/>\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        for (Map.Entry<String, String[]> f : firmware.entrySet()) {
            Files.write(files.resolve(fwName(f.getKey(), f.getValue()[0])),
                    ("firmware " + f.getKey() + " " + f.getValue()[0] + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private String apkName() {
        return "app-" + appVersion + ".apk";
    }

    private static String fwName(String model, String version) {
        return "fw-" + model + "-" + version + ".bin";
    }

    private String fileUrl(String name) {
        return "https://cloud.example:" + port + "/files/" + name;
    }

    private static BufferedImage solid(int size, int rgb) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        return img;
    }

    /** A 21x21 code-like picture of the text: three corner squares, the rest from its hash. */
    private static BufferedImage code(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        int n = 21, scale = 8, margin = 16;
        BufferedImage img = solid(n * scale + 2 * margin, 0xffffff);
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                boolean dark;
                int fx = x < 7 ? x : x >= n - 7 ? x - (n - 7) : -1;
                int fy = y < 7 ? y : y >= n - 7 ? y - (n - 7) : -1;
                if (fx >= 0 && fy >= 0 && !(x >= n - 7 && y >= n - 7)) {
                    int ring = Math.min(Math.min(fx, 6 - fx), Math.min(fy, 6 - fy));
                    dark = ring != 1;
                } else {
                    int bit = (y * n + x) % 256;
                    dark = (hash[bit / 8] >> (bit % 8) & 1) == 1;
                }
                for (int dy = 0; dy < scale && dark; dy++) {
                    for (int dx = 0; dx < scale; dx++) {
                        img.setRGB(margin + x * scale + dx, margin + y * scale + dy, 0);
                    }
                }
            }
        }
        return img;
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------- requests ----------------

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request(ex.getRequestMethod(), query(ex), ex.getRequestBody().readAllBytes(),
                    header(ex, "dcsn"), header(ex, "Host"));
            synchronized (this) {
                reply = route(ex.getRequestURI().getPath(), r);
            }
        } catch (Fail f) {
            reply = fail(f.status);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, Json.obj("status", "500"));
        }
        send(ex, reply);
    }

    private Reply route(String path, Request r) throws Exception {
        return switch (path) {
            case "/uac/token" -> uacToken(r);
            case "/uac/login" -> login(r);
            case "/uac/logout" -> logout(r);
            case "/uac/signup" -> signUp(r);
            case "/uac/pw/reset" -> resetPassword(r);
            case "/uac/pw/set" -> setPassword(r);
            case "/uac/privacy" -> privacy(r);
            case "/uac/user/info" -> userInfo(r);
            case "/uac/user/alias" -> userAlias(r);
            case "/uac/user/photo" -> userPhoto(r);
            case "/uac/user/del" -> deleteUser(r);
            case "/uac/dev/list" -> deviceList(r);
            case "/uac/dev/add" -> addDevice(r);
            case "/uac/dev/del" -> deleteDevice(r);
            case "/uac/share/alias" -> shareAlias(r);
            case "/uac/share/list" -> shareList(r);
            case "/uac/fw/info" -> firmwareInfo(r);
            case "/uac/fw/latest" -> latestFirmware(r);
            case "/uac/msg/read" -> markRead(r);
            case "/uac/psb/tone" -> pushTone(r);
            case "/uac/tz/check" -> timeZone(r);
            case "/uac/app/version" -> ok("version", appVersion, "url", fileUrl(apkName()));
            case "/uac/psb/info" -> pushInfo(r);
            case "/uac/psb/set" -> pushSet(r);
            case "/uac/psb/emails" -> pushEmails(r);
            case "/uac/psb/email/code" -> pushEmailCode(r);
            case "/uac/psb/email/add" -> pushEmailAdd(r);
            case "/uac/psb/email/del" -> pushEmailDelete(r);
            case "/uac/psb/sub" -> subscribe(r);
            case "/uac/psb/unsub" -> unsubscribe(r);
            case "/uac/psb/wx" -> wx(r);
            case "/cloud/login" -> cloudLogin(r);
            case "/web/lost" -> new Reply(200, "text/html; charset=utf-8", ("<html><body><h1>Lost phone</h1>"
                    + "<p>Sign in on another phone and delete the lost one's devices from your account.</p>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
            case "/stub/token" -> text(tokens.containsKey(r.q("token")) ? tokens.get(r.q("token")).uuid : null);
            case "/stub/session" -> text(tokens.containsKey(r.q("token")) ? tokens.get(r.q("token")).email : null);
            case "/stub/code" -> text(lastCode.get(r.q("email")));
            case "/stub/account" -> accountState(r);
            case "/stub/push" -> pushState(r);
            case "/stub/expire" -> {
                token(r).expires = 0;
                yield ok();
            }
            case "/stub/wx/bind" -> wxBind(r);
            default -> path.startsWith("/files/") ? file(path) : fail("404");
        };
    }

    /** GET /uac/token?uuid=...: a new token for this install, and the services' addresses. */
    private Reply uacToken(Request r) {
        if (r.q("uuid").isEmpty()) {
            throw new Fail("400");
        }
        Token t = new Token();
        t.uuid = r.q("uuid");
        t.expires = System.currentTimeMillis() + tokenLife * 1000;
        String token = newSecret();
        tokens.put(token, t);
        return ok("token", token, "uac", r.host(), "psb", r.host());
    }

    private Token token(Request r) {
        Token t = tokens.get(r.q("token"));
        if (t == null || t.expires < System.currentTimeMillis()) {
            throw new Fail("465");
        }
        return t;
    }

    /** The account the request names, else the one signed in with its token. */
    private Account account(Request r) {
        Token t = token(r);
        String email = r.q("email").isEmpty() ? t.email : r.q("email");
        if (email == null) {
            throw new Fail("465");
        }
        Account a = accounts.get(email);
        if (a == null) {
            throw new Fail("466");
        }
        if (r.dcsn() != null && !r.dcsn().equals(a.password)) {
            throw new Fail("462");
        }
        return a;
    }

    private Device knownDevice(Request r, String gid) {
        token(r);
        Device d = devices.get(gid);
        if (d == null) {
            throw new Fail("467");
        }
        return d;
    }

    private Reply login(Request r) {
        Account a = account(r);
        if (r.dcsn() == null) {
            throw new Fail("462");
        }
        token(r).email = a.email;
        return ok("token", r.q("token"), "prvt", a.prvt);
    }

    private Reply logout(Request r) {
        Token t = token(r);
        if (t.email != null && t.email.equals(r.q("email"))) {
            t.email = null;
        }
        return ok();
    }

    private Reply signUp(Request r) {
        token(r);
        String email = r.q("email");
        if (!email.contains("@")) {
            throw new Fail("400");
        }
        if (accounts.containsKey(email)) {
            throw new Fail("463");
        }
        sendCode("signup " + email, email);
        return ok();
    }

    private Reply resetPassword(Request r) {
        Account a = account(r);
        sendCode("reset " + a.email, a.email);
        return ok();
    }

    /** /uac/pw/set?email=&code=, the new password in "dcsn": ends a sign-up or a reset. */
    private Reply setPassword(Request r) {
        token(r);
        String email = r.q("email");
        if (r.dcsn() == null || r.dcsn().isEmpty()) {
            throw new Fail("400");
        }
        if (useCode("signup " + email, r.q("code"))) {
            Account a = new Account();
            a.email = email;
            a.password = r.dcsn();
            accounts.put(email, a);
        } else if (useCode("reset " + email, r.q("code"))) {
            accounts.get(email).password = r.dcsn();
        } else {
            throw new Fail("464");
        }
        return ok();
    }

    private Reply privacy(Request r) {
        Account a = account(r);
        a.prvt = LocalDate.now().toString();
        return ok("prvt", a.prvt);
    }

    private Reply userInfo(Request r) {
        Account a = account(r);
        return ok("email", a.email, "alias", a.alias);
    }

    private Reply userAlias(Request r) {
        account(r).alias = r.q("alias");
        return ok();
    }

    /** GET: the account's picture; POST: a new one. */
    private Reply userPhoto(Request r) {
        Account a = account(r);
        if (r.method().equals("POST")) {
            if (r.body().length == 0) {
                throw new Fail("400");
            }
            a.photo = r.body();
            return ok();
        }
        if (a.photo == null) {
            throw new Fail("404");
        }
        return new Reply(200, "image/png", a.photo);
    }

    /** The list in the shape devicesAnalyzeMsg reads: "list" holds an object whose "list" is the array. */
    private Reply deviceList(Request r) {
        Account a = account(r);
        List<Map<String, Object>> list = new ArrayList<>();
        List<Entry> entries = new ArrayList<>(a.devices.values());
        entries.sort(Comparator.comparingInt(e -> e.order));
        for (Entry e : entries) {
            Device d = devices.get(e.gid);
            list.add(Json.obj("deviceID", e.gid, "deviceAlias", e.alias, "auth", e.auth, "enu_modelid", d.model,
                    "productID", product(d.model), "deviceOrder", String.valueOf(e.order), "cmdDomain", broker,
                    "cmdIP", broker, "period", e.period, "time", e.time, "day", e.day));
        }
        return ok("list", Json.obj("list", list));
    }

    /**
     * /uac/dev/add?email=&deviceID=&timezone=[&model=]&auth=&period=&time=&day=. The eight-value
     * builder's fourth value is the model, as AddEquipmentFragment passes it (see
     * SystemUtility.addDevice2); a model that is no known one is ignored.
     */
    private Reply addDevice(Request r) {
        Account a = account(r);
        String gid = r.q("deviceID");
        String auth = r.q("auth");
        String base = auth.contains(":") ? auth.substring(0, auth.indexOf(':')) : auth;
        if (gid.length() < 5) {
            throw new Fail("400");
        }
        String model = product(r.q("model")).isEmpty() ? modelOf(gid) : r.q("model");
        Entry e;
        if (base.equals("admin")) {
            Device d = device(gid, model);
            if (d.admin != null && !d.admin.equals(a.email)) {
                throw new Fail("468");
            }
            d.admin = a.email;
            if (auth.contains(":")) {
                d.key = auth.substring(auth.indexOf(':') + 1);
            }
            e = a.devices.get(gid);
        } else if (base.equals("advance") || base.equals("general")) {
            Device d = devices.get(gid);
            if (d == null || d.admin == null) {
                throw new Fail("467");
            }
            if (a.devices.containsKey(gid)) {
                throw new Fail("600");
            }
            e = null;
        } else {
            throw new Fail("400");
        }
        if (e == null) {
            e = new Entry();
            e.gid = gid;
            e.order = nextOrder(a);
            a.devices.put(gid, e);
        }
        e.auth = base;
        e.period = r.q("period");
        e.time = r.q("time");
        e.day = r.q("day");
        e.timezone = r.q("timezone");
        return ok();
    }

    /** The admin's delete takes the device off every account and drops its settings. */
    private Reply deleteDevice(Request r) {
        Account a = account(r);
        String gid = r.q("deviceID");
        Entry e = a.devices.get(gid);
        if (e == null) {
            throw new Fail("467");
        }
        if (e.auth.equals("admin")) {
            forgetDevice(gid);
        } else {
            a.devices.remove(gid);
        }
        return ok();
    }

    /** The admin's delete: the device leaves every account and every push subscription. */
    private void forgetDevice(String gid) {
        for (Account each : accounts.values()) {
            each.devices.remove(gid);
        }
        devices.remove(gid);
        for (Set<String> subscribed : subscriptions.values()) {
            subscribed.remove(gid);
        }
    }

    /** /uac/user/del?email=, the password in "dcsn": the account goes, with the devices it administers. */
    private Reply deleteUser(Request r) {
        Account a = account(r);
        if (r.dcsn() == null) {
            throw new Fail("462");
        }
        for (Entry e : new ArrayList<>(a.devices.values())) {
            if (e.auth.equals("admin")) {
                forgetDevice(e.gid);
            }
        }
        accounts.remove(a.email);
        return ok();
    }

    private Reply shareAlias(Request r) {
        Entry e = account(r).devices.get(r.q("deviceID"));
        if (e == null) {
            throw new Fail("467");
        }
        e.shareAlias = r.q("alias");
        return ok();
    }

    /**
     * POST {"devices":[{deviceID[, userEmail, auth, shareAlias, period, time, day, timezone,
     * deviceAlias]}]}: saves the given fields of each share named, then lists every account of
     * each device named (of every device the signed-in account is admin of, when none is named).
     */
    private Reply shareList(Request r) {
        Token t = token(r);
        Set<String> gids = new LinkedHashSet<>();
        Object items = r.json().get("devices");
        for (Object item : items instanceof List<?> l ? l : List.of()) {
            if (!(item instanceof Map<?, ?> m)) {
                continue;
            }
            String gid = String.valueOf(m.get("deviceID"));
            gids.add(gid);
            Account user = accounts.get(String.valueOf(m.get("userEmail")));
            Entry e = user == null ? null : user.devices.get(gid);
            if (e == null) {
                continue;
            }
            if (m.get("auth") instanceof String auth && !e.auth.equals("admin")
                    && (auth.equals("advance") || auth.equals("general"))) {
                e.auth = auth;
            }
            e.shareAlias = str(m, "shareAlias", e.shareAlias);
            e.period = str(m, "period", e.period);
            e.time = str(m, "time", e.time);
            e.day = str(m, "day", e.day);
            e.timezone = str(m, "timezone", e.timezone);
            e.alias = str(m, "deviceAlias", e.alias);
        }
        if (gids.isEmpty() && t.email != null) {
            for (Device d : devices.values()) {
                if (t.email.equals(d.admin)) {
                    gids.add(d.gid);
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (String gid : gids) {
            List<Object> users = new ArrayList<>();
            for (Account user : accounts.values()) {
                Entry e = user.devices.get(gid);
                if (e != null) {
                    users.add(Json.obj("userEmail", user.email, "auth", e.auth, "shareAlias", e.shareAlias,
                            "period", e.period, "time", e.time, "day", e.day, "timezone", e.timezone,
                            "deviceAlias", e.alias));
                }
            }
            out.add(Json.obj("deviceID", gid, "users", users));
        }
        return ok("devices", out);
    }

    private static String str(Map<?, ?> m, String key, String old) {
        return m.get(key) instanceof String s ? s : old;
    }

    /** The latest firmware of the device's model; "mcuFW" is JSON text, as the callers parse it. */
    private Reply firmwareInfo(Request r) {
        token(r);
        String gid = r.q("deviceID");
        String model = devices.containsKey(gid) ? devices.get(gid).model : modelOf(gid);
        String[] fw = firmware.get(model);
        if (fw == null) {
            throw new Fail("404");
        }
        return ok("mcuFW", Json.write(Json.obj("fwVer", fw[0], "summary", fw[2], "forceUpdate", fw[1],
                "url", fileUrl(fwName(model, fw[0])))));
    }

    /** GET ?deviceID=&fwVer=: the doorbell's latest firmware, {fwVer, url}. */
    private Reply latestFirmware(Request r) {
        Device d = knownDevice(r, r.q("deviceID"));
        String[] fw = firmware.get(d.model);
        if (fw == null) {
            throw new Fail("404");
        }
        return ok("fwVer", fw[0], "url", fileUrl(fwName(d.model, fw[0])));
    }

    /** POST {deviceID, itemEvent, timeStamp}: a call seen on the phone. */
    private Reply markRead(Request r) {
        Map<String, Object> body = r.json();
        Device d = knownDevice(r, String.valueOf(body.get("deviceID")));
        d.read.add(body.get("itemEvent") + " " + body.get("timeStamp"));
        return ok();
    }

    /** POST {deviceID, pushTone, emailEn}: the doorbell's push tone and e-mail switch. */
    private Reply pushTone(Request r) {
        Map<String, Object> body = r.json();
        Device d = knownDevice(r, String.valueOf(body.get("deviceID")));
        d.tone = String.valueOf(body.get("pushTone"));
        d.emailEn = String.valueOf(body.get("emailEn"));
        return ok();
    }

    private Reply timeZone(Request r) {
        token(r);
        String tz = r.q("tz");
        if (!ZoneId.getAvailableZoneIds().contains(tz)) {
            throw new Fail("404");
        }
        return ok("tz", tz, "offset", ZoneId.of(tz).getRules().getOffset(Instant.now()).getId());
    }

    /** The push settings of the account's devices, or of the one named. */
    private Reply pushInfo(Request r) {
        Account a = account(r);
        String only = r.q("deviceID");
        if (!only.isEmpty() && !a.devices.containsKey(only)) {
            throw new Fail("467");
        }
        List<Object> data = new ArrayList<>();
        for (String gid : a.devices.keySet()) {
            Device d = devices.get(gid);
            if (!only.isEmpty() && !only.equals(gid)) {
                continue;
            }
            List<Object> rows = new ArrayList<>();
            List<String> on = new ArrayList<>();
            d.emails.forEach((email, enable) -> {
                rows.add(Json.obj("email", email, "enable", enable));
                if (enable.equals("1")) {
                    on.add(email);
                }
            });
            data.add(Json.obj("deviceID", gid, "pushEmail", String.join(",", on), "emailEn", d.emailEn,
                    "pushEn", d.emailEn, "wxEn", d.wxEn, "notifyEn", d.notifyEn, "tone", d.tone, "pushEmailArr", rows));
        }
        return ok("data", data);
    }

    private Reply pushSet(Request r) {
        Device d = knownDevice(r, r.q("deviceID"));
        d.tone = r.query().getOrDefault("tone", d.tone);
        d.emailEn = r.query().getOrDefault("emailEn", d.emailEn);
        d.wxEn = r.query().getOrDefault("wxEn", d.wxEn);
        d.notifyEn = r.query().getOrDefault("notifyEn", d.notifyEn);
        return ok();
    }

    /** POST {deviceID, pushEmailArr:[{email, enable}]}: the switch of each address it has. */
    private Reply pushEmails(Request r) {
        Map<String, Object> body = r.json();
        Device d = knownDevice(r, String.valueOf(body.get("deviceID")));
        Object rows = body.get("pushEmailArr");
        for (Object row : rows instanceof List<?> l ? l : List.of()) {
            if (row instanceof Map<?, ?> m && d.emails.containsKey(String.valueOf(m.get("email")))) {
                d.emails.put(String.valueOf(m.get("email")), "1".equals(m.get("enable")) ? "1" : "0");
            }
        }
        return ok();
    }

    private Reply pushEmailCode(Request r) {
        Device d = knownDevice(r, r.q("deviceID"));
        if (!r.q("email").contains("@")) {
            throw new Fail("400");
        }
        sendCode("push " + d.gid + " " + r.q("email"), r.q("email"));
        return ok();
    }

    private Reply pushEmailAdd(Request r) {
        Device d = knownDevice(r, r.q("deviceID"));
        if (!useCode("push " + d.gid + " " + r.q("email"), r.q("code"))) {
            throw new Fail("464");
        }
        d.emails.put(r.q("email"), "1");
        return ok();
    }

    private Reply pushEmailDelete(Request r) {
        knownDevice(r, r.q("deviceID")).emails.remove(r.q("email"));
        return ok();
    }

    /** POST {pushToken, devices:[ids]}: the phone gets the alarms of exactly these of the account's devices. */
    private Reply subscribe(Request r) {
        Account a = account(r);
        Map<String, Object> body = r.json();
        String pushToken = String.valueOf(body.getOrDefault("pushToken", ""));
        if (pushToken.isEmpty()) {
            throw new Fail("400");
        }
        Set<String> set = new LinkedHashSet<>();
        Object list = body.get("devices");
        for (Object gid : list instanceof List<?> l ? l : List.of()) {
            if (a.devices.containsKey(String.valueOf(gid))) {
                set.add(String.valueOf(gid));
            }
        }
        subscriptions.put(pushToken, set);
        return ok("devices", set);
    }

    private Reply unsubscribe(Request r) {
        token(r);
        Set<String> set = subscriptions.get(r.q("pushToken"));
        if (set != null) {
            set.remove(r.q("deviceID"));
        }
        return ok();
    }

    /** POST {appID, op, deviceID, userEmail[, openid, enable]}: the device's wx bindings. */
    private Reply wx(Request r) throws Exception {
        Map<String, Object> body = r.json();
        Device d = knownDevice(r, String.valueOf(body.get("deviceID")));
        String openid = String.valueOf(body.get("openid"));
        switch (String.valueOf(body.get("op"))) {
            case "bindlist":
                return ok("list", new ArrayList<>(d.wx.values()));
            case "qrcode":
                String name = "qr/" + d.gid + ".png";
                Files.write(files.resolve(name), png(code("bind " + d.gid + " " + body.get("userEmail"))));
                return ok("url", fileUrl(name));
            case "pushen":
                Map<String, Object> binding = d.wx.get(openid);
                if (binding == null) {
                    throw new Fail("404");
                }
                binding.put("enable", "1".equals(body.get("enable")) ? "1" : "0");
                return ok();
            case "rm":
                d.wx.remove(openid);
                return ok();
            default:
                throw new Fail("400");
        }
    }

    /** A wx account scanned the device's QR code: it is bound, with alarms on. */
    private Reply wxBind(Request r) {
        Device d = devices.get(r.q("deviceID"));
        if (d == null || r.q("openid").isEmpty()) {
            throw new Fail("404");
        }
        String head = "wx/" + r.q("openid") + ".png";
        try {
            Files.write(files.resolve(head), png(solid(32, r.q("openid").hashCode() & 0xffffff)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        d.wx.put(r.q("openid"), Json.obj("openid", r.q("openid"), "nickname", r.q("nickname"),
                "headimgurl", fileUrl(head), "enable", "1"));
        return ok();
    }

    /** The cloud storage service's sign-in: POST {email, password}. */
    private Reply cloudLogin(Request r) {
        Map<String, Object> body = r.json();
        Account a = accounts.get(String.valueOf(body.get("email")));
        if (a == null || !a.password.equals(body.get("password"))) {
            return json(200, Json.obj("isLogin", false));
        }
        String token = newSecret();
        cloudTokens.put(token, a.email);
        return json(200, Json.obj("isLogin", true, "token", token,
                "user", Json.obj("email", a.email, "alias", a.alias, "plan", a.plan)));
    }

    private Reply accountState(Request r) {
        Account a = accounts.get(r.q("email"));
        if (a == null) {
            return fail("404");
        }
        List<Object> list = new ArrayList<>();
        for (Entry e : a.devices.values()) {
            list.add(Json.obj("deviceID", e.gid, "auth", e.auth, "deviceAlias", e.alias, "shareAlias", e.shareAlias,
                    "order", e.order, "period", e.period, "time", e.time, "day", e.day, "timezone", e.timezone));
        }
        return json(200, Json.obj("email", a.email, "password", a.password, "alias", a.alias, "prvt", a.prvt,
                "photo", a.photo != null, "devices", list));
    }

    private Reply pushState(Request r) {
        Device d = devices.get(r.q("deviceID"));
        if (d == null) {
            return fail("404");
        }
        List<String> subscribers = new ArrayList<>();
        subscriptions.forEach((pushToken, set) -> {
            if (set.contains(d.gid)) {
                subscribers.add(pushToken);
            }
        });
        return json(200, Json.obj("deviceID", d.gid, "admin", d.admin, "model", d.model, "key", d.key, "tone", d.tone,
                "emailEn", d.emailEn, "wxEn", d.wxEn, "notifyEn", d.notifyEn, "emails", d.emails,
                "wx", new ArrayList<>(d.wx.values()), "subscribers", subscribers, "read", d.read));
    }

    /** GET /files/<name> or /download/<name>: a file of the stand-in's folder. */
    private Reply file(String path) {
        Path f = files.resolve(path.substring(path.indexOf('/', 1) + 1)).normalize();
        if (!f.startsWith(files) || !Files.isRegularFile(f)) {
            return fail("404");
        }
        String name = f.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        try {
            return new Reply(200, type, Files.readAllBytes(f));
        } catch (IOException e) {
            return fail("404");
        }
    }

    // ---------------- helpers ----------------

    private Device device(String gid, String model) {
        return devices.computeIfAbsent(gid, g -> {
            Device d = new Device();
            d.gid = g;
            d.model = model;
            return d;
        });
    }

    private static int nextOrder(Account a) {
        int max = 0;
        for (Entry e : a.devices.values()) {
            max = Math.max(max, e.order);
        }
        return max + 1;
    }

    /** The model id the app gives each family: camera 0001..., hub 0008..., doorbell 000p.... */
    static String modelOf(String gid) {
        return gid.startsWith("0001") ? "130" : gid.startsWith("0008") ? "903" : gid.startsWith("000p") ? "300" : "";
    }

    private static String product(String model) {
        return switch (model) {
            case "130" -> "IP116";
            case "903" -> "AW1";
            case "300" -> "WDB80";
            default -> "";
        };
    }

    private String newSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    /** A six-digit code "sent" to the address: kept for the purpose and for /stub/code. */
    private void sendCode(String purpose, String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose, code);
        lastCode.put(email, code);
    }

    private boolean useCode(String purpose, String code) {
        if (!code.isEmpty() && code.equals(codes.get(purpose))) {
            codes.remove(purpose);
            return true;
        }
        return false;
    }

    private static Reply ok(Object... pairs) {
        Map<String, Object> map = Json.obj("status", "200");
        map.putAll(Json.obj(pairs));
        return json(200, map);
    }

    private static Reply fail(String status) {
        int s = Integer.parseInt(status);
        return json(s >= 400 && s < 600 ? s : 400, Json.obj("status", status));
    }

    private static Reply json(int code, Object value) {
        return new Reply(code, "application/json", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String value) {
        return value == null ? new Reply(404, "text/plain", new byte[0])
                : new Reply(200, "text/plain; charset=utf-8", value.getBytes(StandardCharsets.UTF_8));
    }

    private static String header(HttpExchange ex, String name) throws IOException {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? null : URLDecoder.decode(value, "UTF-8");
    }

    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /**
     * Runs the stand-in alone: CloudServer [keystore [settings file]]. Settings: cloud.conf (the
     * settings file, stubs/cloud/accounts.conf), cloud.files (the folder of the files it serves,
     * target/stub-cloud-files), cloud.httpPort (plain HTTP for the files, 80; 0 for none).
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String keystore = args.length > 0 ? args[0] : "target/stub-cloud.p12";
        String settings = args.length > 1 ? args[1] : System.getProperty("cloud.conf", "stubs/cloud/accounts.conf");
        CloudServer cloud = new CloudServer(PORT, keystore, settings,
                System.getProperty("cloud.files", "target/stub-cloud-files")).start();
        int httpPort = Integer.getInteger("cloud.httpPort", 80);
        if (httpPort > 0) {
            cloud.startPlain(httpPort);
        }
        System.out.println("cloud stand-in on 127.0.0.1:" + PORT);
        System.out.flush();
    }
}
