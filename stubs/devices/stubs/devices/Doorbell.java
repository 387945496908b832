/*
 * Stand-in for the WDB80 doorbell (ids 000p...) on the broker. Its settings requests are the
 * camera's "video" requests (see Camera), as BaseFragmentActivity, SettingsMvpBaseFragment and
 * WdbMvpBaseFragment build them: fw_up {fw_url}, date_format {format_type}; the push tone and
 * any other request keep their fields as they came. Its status adds power_value, the battery
 * (battery= of its device line). Its call's video, audio and snapshot are the native stand-in's.
 * ring(): the button is pressed: itemEvent 35 on .../set/101, which alarmAnalyzeMsg turns into
 * the call.
 */
package stubs.devices;

import org.json.JSONException;
import org.json.JSONObject;

public class Doorbell extends Camera {
    public Doorbell(String id) {
        super("WDB80 doorbell", id);
        try {
            settingsNow.remove("priv_mode");
            settingsNow.remove("priv_on_sec");
            settingsNow.put("power_value", settings.getOrDefault("battery", "100"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Someone presses the button. */
    public void ring() {
        worker.execute(() -> {
            String zone = settingsNow.optString("timezone");
            try {
                publish("set/101", new JSONObject().put("deviceID", id).put("itemEvent", "35")
                        .put("timeStamp", "" + now()).put("timeZone", offset(zone)).put("dst", dst(zone)), false);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
