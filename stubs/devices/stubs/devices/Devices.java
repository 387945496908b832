/*
 * Which stand-in devices exist and what they are set up with: the settings file of the native
 * stand-in (QBASE_DEVICES, default stubs/native/devices.conf), one list for every stand-in.
 * Lines read here (others are skipped):
 *   device <id> [online=0|1] [ap=1] [passwd=KEY] [fw=VERSION] [battery=PERCENT] [detectors=MAX] ...
 *   wifi <rssi> <auth_mode> <ssid: the rest of the line>
 *   part <hub id> <pid> sensor|remote <zone or sos switch> <signal 0..5> <name: the rest>
 * Also starts the stand-in of each device, chosen by its id family (AW1 hub 0008..., IP116
 * camera 0001..., WDB80 doorbell 000p...), on the broker at 127.0.0.1:$QBASE_MQTT_PORT.
 */
package stubs.devices;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Devices {
    private Devices() {
    }

    /** The broker the devices connect to: always this machine. */
    static String broker() {
        return "tcp://127.0.0.1:" + System.getenv().getOrDefault("QBASE_MQTT_PORT", "18830");
    }

    /** The lines of one kind, each split at blanks into at most `fields` fields after the kind. */
    static List<String[]> lines(String kind, int fields) {
        String path = System.getenv().getOrDefault("QBASE_DEVICES", "stubs/native/devices.conf");
        List<String[]> found = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+", fields + 1);
                if (f[0].equals(kind) && f.length > 1) {
                    String[] rest = new String[f.length - 1];
                    System.arraycopy(f, 1, rest, 0, rest.length);
                    found.add(rest);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The settings of a device line (key=value), with "id"; empty when the id is not listed. */
    static Map<String, String> device(String id) {
        Map<String, String> settings = new HashMap<>();
        for (String[] f : lines("device", 100)) {
            if (f[0].equals(id)) {
                settings.put("id", id);
                for (String kv : f) {
                    int i = kv.indexOf('=');
                    if (i > 0) {
                        settings.put(kv.substring(0, i), kv.substring(i + 1));
                    }
                }
            }
        }
        return settings;
    }

    /**
     * Starts the stand-in of every listed device: those with online=1 come online on the broker,
     * the first hub with ap=1 waits in AP mode on apHost:apPort, the rest stay off. The start
     * command prints each.
     */
    public static List<MqttDevice> start(String apHost, int apPort) throws Exception {
        List<MqttDevice> started = new ArrayList<>();
        boolean apTaken = false;
        for (String[] f : lines("device", 2)) {
            String id = f[0];
            MqttDevice d = id.startsWith("0008") ? new Hub(id)
                    : id.startsWith("000p") ? new Doorbell(id)
                    : id.startsWith("0001") ? new Camera(id) : null;
            if (d == null) {
                continue;
            }
            if (d instanceof Hub && "1".equals(d.settings.get("ap")) && !apTaken) {
                ((Hub) d).ap(apHost, apPort);
                apTaken = true;
            } else if ("1".equals(d.settings.get("online"))) {
                d.online();
            }
            started.add(d);
        }
        return started;
    }
}
