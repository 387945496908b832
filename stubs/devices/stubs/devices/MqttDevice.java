/*
 * The part every device stand-in shares: a device's connection to the MQTT broker, as the app's
 * topics name it. The device reads the commands the app publishes on 00s/01/x/300/<id>/post/#
 * and answers on .../set/111; its status goes on .../set/110, retained, so that the app reads it
 * whenever it subscribes, in the form PushMsgService.parseResponseMsg reads:
 * {"msg":{<status>,"online":"1"},"param":"1"}, and {"msg":{"online":"0"},"param":"0"} once it
 * is gone (also its last will); alarms go on .../set/101. Commands run one at a time on the
 * device's own thread, in the order they came.
 */
package stubs.devices;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MqttDevice implements MqttCallback {
    static final String OFFLINE = "{\"msg\":{\"online\":\"0\"},\"param\":\"0\"}";

    public final String id;
    private final String kind;
    final Map<String, String> settings;
    final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "device stand-in");
        t.setDaemon(true);
        return t;
    });
    private volatile MqttClient client;

    MqttDevice(String kind, String id) {
        this.kind = kind;
        this.id = id;
        settings = Devices.device(id);
        if (settings.isEmpty()) {
            throw new IllegalArgumentException(id + " is not in the devices' settings file");
        }
    }

    @Override
    public String toString() {
        return kind + " stand-in " + id + (client != null ? " on the broker" : ", offline");
    }

    String topic(String leaf) {
        return "00s/01/x/300/" + id + "/" + leaf;
    }

    /** Connects to the broker, listens for commands and publishes the online status. */
    public synchronized void online() throws MqttException {
        if (client != null) {
            return;
        }
        client = new MqttClient(Devices.broker(), "stand-in-" + id, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setWill(topic("set/110"), OFFLINE.getBytes(), 1, true);
        client.setCallback(this);
        client.connect(options);
        client.subscribe(topic("post/#"), 1);
        worker.execute(this::status);
    }

    /** Goes offline: the status says so, and the connection closes. */
    public synchronized void stop() throws MqttException {
        worker.shutdownNow();
        if (client != null) {
            client.publish(topic("set/110"), OFFLINE.getBytes(), 1, true);
            client.disconnect();
            client.close();
            client = null;
        }
    }

    /** The status the device reports; the online flag is added to it. */
    abstract JSONObject state() throws JSONException;

    /** Carries out one command the app published. */
    abstract void command(JSONObject request) throws JSONException;

    /** What the status message starts with (the hub's has its command number). */
    JSONObject statusMessage() throws JSONException {
        return new JSONObject();
    }

    void status() {
        try {
            JSONObject msg = state().put("online", "1");
            publish("set/110", statusMessage().put("msg", msg).put("param", "1"), true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void publish(String leaf, JSONObject json, boolean retained) {
        if (client == null) {
            return;
        }
        try {
            client.publish(topic(leaf), json.toString().getBytes(), 1, retained);
        } catch (MqttException e) {
            System.out.println(this + ": not sent: " + e);
        }
    }

    /** Seconds now, and the device's zone offset ("+01:00") and DST flag for a zone id. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String offset(String zoneId) {
        int minutes = TimeZone.getTimeZone(zoneId).getRawOffset() / 60000;
        return String.format("%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    static String dst(String zoneId) {
        TimeZone zone = TimeZone.getTimeZone(zoneId);
        return zone.inDaylightTime(new java.util.Date()) ? "1" : "0";
    }

    /** The version in a firmware url's file name (v1.2.4 of .../fw_v1.2.4.bin), else the old one. */
    static String version(String url, String old) {
        Matcher v = Pattern.compile("v?\\d+(\\.\\d+)+").matcher(url.substring(url.lastIndexOf('/') + 1));
        return v.find() ? v.group() : old;
    }

    /** Runs later on the device's thread (firmware download steps). */
    void later(long millis, Runnable step) {
        worker.schedule(step, millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String text = new String(message.getPayload());
        worker.execute(() -> {
            try {
                command(new JSONObject(text));
            } catch (JSONException e) {
                System.out.println(this + ": not understood: " + text);
            }
        });
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.out.println(this + ": connection lost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
