/*
 * The tests drive the NativeAgent singleton and read what it posts on the event bus. A Recorder
 * registered before each test collects every event into a list, and waitFor polls that list.
 * tearDown stops the player and disconnects, so each test begins with the agent idle.
 */
package com.base.jninative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.base.event.MediaMsgEvent;
import com.base.event.P2PstatusEvent;
import com.base.event.PlayBackEvent;
import com.base.event.PlayerEvent;
import com.base.event.VideoSizeEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.AppTestCase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The P2P calls the screens make, against the device stand-in (stubs/native/devices.conf).
 */
public class NativeAgentTest extends AppTestCase {
    private static final String CAMERA = "000100000001";
    /**
     * Copy-on-write lets the bus thread append while waitFor iterates over the list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    public class Recorder {
        public void onEvent(Object e) {
            events.add(e);
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        EventBusFactory.getInstance().register(recorder);
    }

    @After
    public void tearDown() {
        NativeAgent.getInstance().stopPlayer();
        NativeAgent.getInstance().onDisConnect();
        EventBusFactory.getInstance().unregister(recorder);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s in all, and returns the first match in
     * arrival order. The list isn't cleared within a test, so an earlier matching event is found
     * again.
     */
    private <T> T waitFor(Class<T> type, Predicate<T> which) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (Object e : events) {
                if (type.isInstance(e) && which.test(type.cast(e))) {
                    return type.cast(e);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String reply(String action) throws Exception {
        // Code 100 marks a device reply, matched by the action name as a substring of the raw
        // JSON; the response field under message is itself JSON text.
        MediaMsgEvent e = waitFor(MediaMsgEvent.class, m -> m.getCode() == 100 && m.getMsg().contains(action));
        return new JSONObject(e.getMsg()).getJSONObject("message").getString("response");
    }

    @Test
    public void liveVideoSnapshotAndRecording() throws Exception {
        NativeAgent agent = NativeAgent.getInstance();
        agent.onConnect("000100000002");
        // Only the first status event is read, and it must carry 21.
        assertEquals(21, waitFor(P2PstatusEvent.class, e -> true).getStatus());

        agent.onConnect(CAMERA);
        // Code 11 with the camera id in msg marks the connection, and the player is started only
        // after it.
        waitFor(MediaMsgEvent.class, e -> e.getCode() == 11 && CAMERA.equals(e.getMsg()));
        agent.startPlayer();
        VideoSizeEvent size = waitFor(VideoSizeEvent.class, e -> true);
        assertEquals(1280, size.getTranW());
        assertEquals(720, size.getTranH());
        waitFor(MediaMsgEvent.class, e -> e.getCode() == 10);
        assertEquals(0, waitFor(PlayerEvent.class, e -> true).getBuffering());

        File dir = Files.createTempDirectory("camera").toFile();
        // The snapshot goes into a subdirectory that doesn't exist yet, and the file must decode
        // as a bitmap.
        agent.snapshot(dir.getPath() + "/shots", "a.jpg");
        assertNotNull(BitmapFactory.decodeFile(dir.getPath() + "/shots/a.jpg"));
        agent.startSave(dir.getPath(), "b.mp4");
        // Recording stops at once, yet the file must already be non-empty.
        agent.stopSave();
        assertTrue(new File(dir, "b.mp4").length() > 0);
    }

    @Test
    public void notificationHistoryPage() throws Exception {
        NativeAgent.getInstance().onConnect(CAMERA);
        waitFor(MediaMsgEvent.class, e -> e.getCode() == 11);
        // The page must hold three entries, and the history reply must contain 1700090000.
        NativeAgent.avNotificationHistory(0, -1, -1);
        PlayBackEvent page = waitFor(PlayBackEvent.class, e -> true);
        assertEquals(3, page.getCount());
        assertTrue(reply("history").contains("1700090000"));
    }

    @Test
    public void apModeReplies() throws Exception {
        NativeAgent agent = NativeAgent.getInstance();
        // There is no onConnect here: the scan, password and wifi replies must each arrive anyway,
        // found in turn by their action names.
        agent.getWifiAndSetTimeZone(CAMERA, "GMT+08:00");
        JSONArray scan = new JSONObject(reply("scan_wifi_resp")).getJSONArray("scan_result_array");
        assertEquals("Home Network", scan.getJSONObject(0).getString("ssid"));
        agent.onGetPasswdFetch("user@example.com", 1700000000L);
        assertEquals("k3y/0001", new JSONObject(reply("passwd_fetch_resp")).getString("passwd"));
        agent.sendWiFiSet(0, "Guest", "", "OPEN", "user@example.com");
        assertEquals(0, new JSONObject(reply("wifi_set_resp")).getInt("result"));
    }
}
