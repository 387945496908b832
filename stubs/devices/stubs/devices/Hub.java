/*
 * Stand-in for the AW1 alarm hub (ids 0008...), as the app's code builds its commands and reads
 * its replies (SelnevikBaseFragment's senders, the aw1fragment screens, AW1APGuideFragment).
 *
 * On the broker (see MqttDevice) a command is {"cmd":N,"msg":{...,"seq":S}}; the reply is
 * {"cmd":N,"msg":{...,"seq":S}} on .../set/111, and after a change the status
 * {"cmd":1001,"msg":{mode, sos_status, alarm_status, tm_fm, ota_up, ssid, time, fw_ver, ...,
 * "online":"1"},"param":"1"} on .../set/110. The accessories (part lines of the settings file)
 * and the history live in memory while it runs.
 *   1001 status | 1004 accessory page (dev_type, page) | 1005 history page (action all|alarm,
 *   his_index, period{start,end}) | 1008 Wi-Fi scan (the wifi lines)
 *   2000 mode, time_zone, tm_fm, timer, rf_cmd | 2002 upgrade{fw_up,fw_url,tz_up,tz_name},
 *   ap_set{ssid,key}, testmod, sos_alarm | 2003 learn mode: action 1 waits for an accessory's
 *   signal (trigger(pid)): a known one is a repeat, a new one becomes a detector unless the hub
 *   holds its most (setting detectors=N, else 32); action 0 ends it |
 *   2004 delete parts_id[{pid}] | 2005 parts_data[{pid,name,attr|sos_sw}]
 * trigger(pid): an accessory goes off: in test mode a 1010 report, else an alarm on .../set/101
 * when the mode and the accessory's zone call for one.
 *
 * AP mode (ap): before its Wi-Fi is set the hub is not on the broker but listens on its access
 * point's address (Aw1Constant.DEVICE_IP, DEVICE_PORT). Each message either way is one JSON
 * object (a newline after it is allowed); each reply is one JSON object and a newline.
 *   {"cmd":1010,...}  -> {"cmd":1010,"uid":<id>,"ap_ssid":[{ssid, rssi, authmode}]}
 *   {"cmd":2007,...}  -> {"cmd":2007,"passwd":<the hub's key>}
 *   {...,"ssid":S,"key":K[,"tz_name":Z]}: the Wi-Fi configuration; no reply: the hub leaves AP
 *   mode, joins S and comes online on the broker.
 */
package stubs.devices;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hub extends MqttDevice {
    /** The port of AP mode, the one Aw1Constant.DEVICE_PORT names. */
    public static final int AP_PORT = 8899;
    static final int PAGE = 5;
    private final int maxDetectors;

    private String mode = "disarm", sosStatus = "0", alarmStatus = "0", timeZone = "+00:00", tzName = "";
    private String ssid, fwVer, rfCmd = "0";
    private int tmFm, otaUp, testmod, seq;
    private boolean learning;
    private JSONArray timer = new JSONArray();
    private final String passwd;
    private final List<JSONObject> parts = new ArrayList<>();
    private final List<JSONObject> history = new ArrayList<>();
    private ServerSocket ap;

    public Hub(String id) {
        super("AW1 hub", id);
        fwVer = settings.getOrDefault("fw", "v1.0.0");
        maxDetectors = Integer.parseInt(settings.getOrDefault("detectors", "32"));
        passwd = settings.containsKey("passwd") ? settings.get("passwd")
                : Long.toHexString(new SecureRandom().nextLong());
        List<String[]> wifi = Devices.lines("wifi", 3);
        ssid = wifi.isEmpty() ? "" : wifi.get(0)[2];
        // six timer slots, all off, as the hub comes
        for (int i = 0; i < 6; i++) {
            try {
                timer.put(new JSONObject().put("time", 0).put("cycle", 0).put("action", "arm").put("en", 0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String[] f : Devices.lines("part", 6)) {
            if (f[0].equals(id) && f.length == 6) {
                boolean remote = f[2].equals("remote");
                parts.add(part(Integer.parseInt(f[1]), remote, Integer.parseInt(f[3]), f[5], Integer.parseInt(f[4])));
            }
        }
    }

    @Override
    public String toString() {
        return ap != null && !ap.isClosed() ? "AW1 hub stand-in " + id + " in AP mode on "
                + ap.getInetAddress().getHostAddress() + ":" + ap.getLocalPort()
                : super.toString();
    }

    /** An accessory; a name other than the hub's own ("Detector 3") counts as changed. */
    private static JSONObject part(int pid, boolean remote, int attr, String name, int signal) {
        boolean own = name.equals((remote ? "Remote Control " : "Detector ") + pid);
        try {
            return new JSONObject().put("pid", pid).put(remote ? "sos_sw" : "attr", attr).put("name", name)
                    .put("name_changed", own ? 0 : 1).put("modify", 1).put("remote", remote).put("signal", signal);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    JSONObject state() throws JSONException {
        return new JSONObject().put("mode", mode).put("sos_status", sosStatus).put("alarm_status", alarmStatus)
                .put("tm_fm", tmFm).put("ota_up", otaUp).put("ssid", ssid).put("time", now())
                .put("fw_ver", fwVer).put("model", "AW1").put("power_type", "ac").put("time_zone", timeZone)
                .put("tz_name", tzName).put("timer", timer).put("rf_cmd", rfCmd).put("seq", seq);
    }

    @Override
    JSONObject statusMessage() throws JSONException {
        return new JSONObject().put("cmd", 1001);
    }

    private void reply(int cmd, JSONObject msg) throws JSONException {
        publish("set/111", new JSONObject().put("cmd", cmd).put("msg", msg.put("seq", seq)), false);
    }

    private static JSONObject result(String result) throws JSONException {
        return new JSONObject().put("result", result);
    }

    @Override
    void command(JSONObject request) throws JSONException {
        int cmd = request.getInt("cmd");
        JSONObject m = request.optJSONObject("msg");
        if (m == null) {
            m = new JSONObject();
        }
        seq = m.optInt("seq", seq);
        String user = m.optString("nickname", m.optString("usr"));
        switch (cmd) {
            case 1001:
                status();
                return;
            case 1004:
                reply(cmd, page(m.optString("dev_type", "sensor").equals("remote"), m.optInt("page", 1)));
                return;
            case 1005:
                reply(cmd, history(m));
                return;
            case 1008:
                reply(cmd, new JSONObject().put("ap_ssid", scan().toString()));
                return;
            case 2000:
                timeZone = m.optString("time_zone", timeZone);
                if (m.has("mode")) {
                    setMode(m.getString("mode"), user);
                }
                tmFm = m.optInt("tm_fm", tmFm);
                rfCmd = m.optString("rf_cmd", rfCmd);
                timer = m.has("timer") ? m.getJSONArray("timer") : timer;
                reply(cmd, result("success"));
                break;
            case 2002:
                reply(cmd, result(action(m, user)));
                break;
            case 2003:
                learning = m.optInt("action") == 1;
                return;
            case 2004:
                JSONArray gone = m.optJSONArray("parts_id");
                int before = parts.size();
                for (int i = 0; gone != null && i < gone.length(); i++) {
                    parts.remove(find(gone.getJSONObject(i).optInt("pid")));
                }
                reply(cmd, result(parts.size() < before ? "success" : "fail"));
                return;
            case 2005:
                JSONArray changed = m.optJSONArray("parts_data");
                for (int i = 0; changed != null && i < changed.length(); i++) {
                    JSONObject c = changed.getJSONObject(i);
                    JSONObject p = find(c.optInt("pid"));
                    if (p != null) {
                        if (c.has("name") && !c.getString("name").equals(p.getString("name"))) {
                            p.put("name", c.getString("name")).put("name_changed", 1);
                        }
                        String key = p.has("attr") ? "attr" : "sos_sw";
                        p.put(key, c.optInt(key, p.getInt(key)));
                    }
                }
                reply(cmd, result("success"));
                return;
            default:
                System.out.println(this + ": no such command " + cmd);
                return;
        }
        status();
    }

    /** 2002: firmware or time-zone upgrade, Wi-Fi change, test mode, SOS; the result. */
    private String action(JSONObject m, String user) throws JSONException {
        if (m.has("upgrade")) {
            JSONObject u = m.getJSONObject("upgrade");
            if (u.optInt("tz_up") == 1) {
                tzName = u.optString("tz_name");
                timeZone = offset(tzName);
            }
            if (u.optInt("fw_up") == 1) {
                upgrade(u.optString("fw_url"));
            }
        } else if (m.has("ap_set")) {
            String wanted = m.getJSONObject("ap_set").optString("ssid");
            if (wanted.isEmpty()) {
                return "fail";
            }
            ssid = wanted;
        } else if (m.has("testmod")) {
            testmod = m.getInt("testmod");
        } else if (m.optInt("sos_alarm") == 1) {
            sosStatus = "1";
            alarm(0, user, 26, 3);
        }
        return "success";
    }

    private void setMode(String newMode, String user) throws JSONException {
        mode = newMode;
        if (mode.equals("disarm")) {
            sosStatus = "0";
            alarmStatus = "0";
        }
        history.add(new JSONObject().put("typ", 10).put("text", mode).put("text_change", 0).put("trig_type", 0)
                .put("num", 0).put("time", now()).put("dst", 0).put("timezone", timeZone).put("pid", 0)
                .put("a_type", 0).put("user", user));
    }

    /** A firmware download and install: ota_up 2, then 3, then 0 with the version of the url. */
    private void upgrade(String url) {
        otaUp = 2;
        later(2000, () -> {
            otaUp = 3;
            status();
            later(2000, () -> {
                fwVer = version(url, fwVer);
                otaUp = 0;
                status();
            });
        });
    }

    private JSONObject find(int pid) throws JSONException {
        for (JSONObject p : parts) {
            if (p.getInt("pid") == pid) {
                return p;
            }
        }
        return null;
    }

    private JSONObject page(boolean remote, int page) throws JSONException {
        JSONArray all = new JSONArray();
        for (JSONObject p : parts) {
            if (p.getBoolean("remote") == remote) {
                all.put(p);
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE; i >= 0 && i < all.length() && i < page * PAGE; i++) {
            data.put(all.get(i));
        }
        return new JSONObject().put("dev_type", remote ? "remote" : "sensor").put("page", page)
                .put("parts_num", data.length()).put("finish", page * PAGE >= all.length() ? "1" : "0")
                .put("parts_data", data.toString());
    }

    /** Learn mode: the accessory pid signalled; repeat, over, or a new detector. */
    private JSONObject learn(int pid) throws JSONException {
        int detectors = 0;
        for (JSONObject p : parts) {
            detectors += p.getBoolean("remote") ? 0 : 1;
        }
        if (find(pid) != null) {
            return result("repeat");
        }
        if (detectors >= maxDetectors) {
            return result("over");
        }
        JSONObject p = part(pid, false, 1, "Detector " + pid, 5);
        parts.add(p);
        return result("success").put("remote", 0).put("new_part", p.toString());
    }

    private JSONObject history(JSONObject m) throws JSONException {
        boolean alarms = m.optString("action").equals("alarm");
        JSONObject period = m.optJSONObject("period");
        int page = Math.max(1, m.optInt("his_index", 1));
        JSONArray data = new JSONArray();
        int skip = (page - 1) * 10;
        for (int i = history.size() - 1; i >= 0 && data.length() < 10; i--) {
            JSONObject h = history.get(i);
            long t = h.getLong("time");
            if ((alarms && h.getInt("typ") == 10)
                    || (period != null && (t < period.optLong("start") || t > period.optLong("end")))) {
                continue;
            }
            if (skip-- <= 0) {
                data.put(h);
            }
        }
        return new JSONObject().put("action", m.optString("action")).put("his_index", page).put("his_data", data);
    }

    /** The wifi lines as the hub reports them: rssi 0..255 (-100..-30 dBm), authmode 0 = open. */
    private static JSONArray scan() throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] f : Devices.lines("wifi", 3)) {
            int rssi = Math.max(0, Math.min(255, (Integer.parseInt(f[0]) + 100) * 255 / 70));
            String auth = f[1].toUpperCase();
            int authmode = auth.equals("OPEN") || auth.equals("NONE") ? 0
                    : auth.equals("WEP") ? 1 : auth.contains("WPA2") ? 3 : 2;
            list.put(new JSONObject().put("ssid", f[2]).put("rssi", rssi).put("authmode", authmode));
        }
        return list;
    }

    /** An accessory goes off (a detector senses, a remote's SOS key is pressed). */
    public void trigger(int pid) {
        worker.execute(() -> {
            try {
                if (learning) {
                    learning = false;
                    reply(2003, learn(pid));
                    return;
                }
                JSONObject p = find(pid);
                if (p == null) {
                    return;
                }
                String name = p.getString("name");
                if (testmod == 1) {
                    reply(1010, new JSONObject().put("test_msg",
                            new JSONObject().put("name", name).put("signal", p.getInt("signal"))));
                } else if (p.getBoolean("remote") ? p.getInt("sos_sw") == 1 : alarms(p.getInt("attr"))) {
                    if (p.getBoolean("remote")) {
                        sosStatus = "1";
                    }
                    alarm(pid, name, p.getBoolean("remote") ? 26 : 10, p.getBoolean("remote") ? 3 : 0);
                    status();
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Zones: 0 24 hours, 1 normal, 2 home (quiet while at home), 3 delay. */
    private boolean alarms(int zone) {
        return zone == 0 || mode.equals("arm") || (mode.equals("home") && zone != 2);
    }

    /** The alarm: state, history and the push alarmAnalyzeMsg reads. */
    private void alarm(int pid, String name, int itemEvent, int aType) throws JSONException {
        alarmStatus = "1";
        JSONObject p = find(pid);
        history.add(new JSONObject().put("typ", 1).put("text", name)
                .put("text_change", p == null ? 1 : p.getInt("name_changed")).put("trig_type", 0).put("num", 0)
                .put("time", now()).put("dst", 0).put("timezone", timeZone).put("pid", pid).put("a_type", aType)
                .put("user", ""));
        publish("set/101", new JSONObject().put("deviceID", id).put("itemEvent", "" + itemEvent)
                .put("itemName", name).put("itemID", "" + pid).put("timeStamp", "" + now())
                .put("timeZone", timeZone).put("dst", "0"), false);
    }

    /** AP mode: listens on the access point's address until the Wi-Fi is set. */
    public void ap(String host, int port) throws IOException {
        ap = new ServerSocket();
        ap.bind(new InetSocketAddress(host, port));
        Thread t = new Thread(() -> {
            while (!ap.isClosed()) {
                try {
                    Socket s = ap.accept();
                    Thread c = new Thread(() -> serve(s), "hub access point");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "hub access point");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String text;
            while ((text = nextObject(in)) != null) {
                JSONObject q = new JSONObject(text);
                JSONObject a = null;
                if (q.optInt("cmd") == 1010) {
                    a = new JSONObject().put("cmd", 1010).put("uid", id).put("ap_ssid", scan());
                } else if (q.optInt("cmd") == 2007) {
                    a = new JSONObject().put("cmd", 2007).put("passwd", passwd);
                } else if (!q.optString("ssid").isEmpty()) {
                    String joined = q.getString("ssid");
                    String zone = q.optString("tz_name");
                    worker.execute(() -> {
                        ssid = joined;
                        if (!zone.isEmpty()) {
                            tzName = zone;
                            timeZone = offset(zone);
                        }
                    });
                    ap.close();
                    online();
                    return;
                }
                if (a != null) {
                    out.write(a + "\n");
                    out.flush();
                }
            }
        } catch (Exception e) {
            System.out.println(this + ": access point: " + e);
        }
    }

    /** The next JSON object of the stream, by its braces; null at the end. */
    static String nextObject(Reader in) throws IOException {
        StringBuilder b = new StringBuilder();
        int depth = 0;
        boolean string = false, escaped = false;
        for (int c; (c = in.read()) != -1; ) {
            if (depth == 0 && c != '{') {
                continue;
            }
            b.append((char) c);
            if (string) {
                string = escaped || c != '"';
                escaped = !escaped && c == '\\';
            } else if (c == '"') {
                string = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return b.toString();
            }
        }
        return null;
    }

    @Override
    public synchronized void stop() throws MqttException {
        if (ap != null) {
            try {
                ap.close();
            } catch (IOException ignored) {
            }
        }
        super.stop();
    }
}
