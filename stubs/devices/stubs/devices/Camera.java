/*
 * Stand-in for the IP116 camera (ids 0001...) on the broker: the "video" requests the app sends
 * ({"message":{"subject":"video","request":{"action":A,...}}}, built by BcpMessage.
 * buildActionMessage_H and the WDB80 bases) and its status. Its P2P side (video, snapshots,
 * recordings, history, AP-mode setup) is the native stand-in's (stubs/native).
 *
 * The reply is {"message":{"response":{"action":A,"result":"OK",<the camera's settings>}}} on
 * .../set/111. "response" is an object, not a JSON string: PushMsgService reads it with
 * getString, which gives an object's text too, while IP116sDeviceTimeFragment casts it to
 * JSONObject. Its settings are also its status (see MqttDevice), published again once they
 * change, so that a later sign-in reads them as they now are.
 *   priv_mode {state 0|1}      privacy on or off; priv_on_sec: when it went on (device time)
 *   date_format {format_type}  date_format
 *   timezone_set {timezone}    the zone id; the reply the time screen waits for
 *   fw_up {fw_url}             a download in steps (fw_dl_inprogress, fw_dl_percentage), then
 *                              fw_version from the url's file name
 *   any other action           its fields are kept as they came
 */
package stubs.devices;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Camera extends MqttDevice {
    final JSONObject settingsNow = new JSONObject();

    public Camera(String id) {
        this("IP116 camera", id);
    }

    Camera(String kind, String id) {
        super(kind, id);
        try {
            settingsNow.put("priv_mode", "0").put("priv_on_sec", "").put("date_format", "0").put("timezone", "")
                    .put("fw_version", settings.getOrDefault("fw", "1.0.0")).put("fw_dl_inprogress", "0")
                    .put("fw_dl_percentage", "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    JSONObject state() throws JSONException {
        return new JSONObject(settingsNow.toString());
    }

    @Override
    void command(JSONObject request) throws JSONException {
        JSONObject r = request.getJSONObject("message").getJSONObject("request");
        String action = r.getString("action");
        switch (action) {
            case "priv_mode":
                String on = r.get("state").toString();
                settingsNow.put("priv_mode", on);
                settingsNow.put("priv_on_sec", on.equals("1") ? "" + deviceTime() : "");
                break;
            case "date_format":
                settingsNow.put("date_format", r.get("format_type").toString());
                break;
            case "timezone_set":
                settingsNow.put("timezone", r.optString("timezone"));
                break;
            case "fw_up":
                download(r.optString("fw_url"), 0);
                return;
            default:
                for (Iterator<String> keys = r.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("action")) {
                        settingsNow.put(key, r.get(key));
                    }
                }
        }
        reply(action);
        status();
    }

    void reply(String action) throws JSONException {
        JSONObject response = state().put("action", action).put("result", "OK");
        publish("set/111", new JSONObject().put("message", new JSONObject().put("response", response)), false);
    }

    /** Seconds of the camera's own clock: UTC shifted by its zone. */
    long deviceTime() {
        String zone = settingsNow.optString("timezone");
        return now() + java.util.TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis()) / 1000;
    }

    /** One step of a firmware download: 0, 25 ... 100 percent, then the new version. */
    private void download(String url, int percent) throws JSONException {
        settingsNow.put("fw_dl_inprogress", percent <= 100 ? "1" : "0");
        settingsNow.put("fw_dl_percentage", "" + Math.min(percent, 100));
        if (percent > 100) {
            settingsNow.put("fw_version", version(url, settingsNow.getString("fw_version")));
        }
        reply("fw_up");
        if (percent > 100) {
            status();
        } else {
            later(500, () -> {
                try {
                    download(url, percent + 25);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
