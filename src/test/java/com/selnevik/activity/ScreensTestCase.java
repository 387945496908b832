package com.selnevik.activity;

import com.base.data.Cache;
import com.base.data.CM;
import com.base.database.SelnevikManager;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.chuango.ox.R;
import com.selnevik.AppTestCase;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StandIns;
import stubs.devices.Devices;
import stubs.devices.Hub;
import stubs.devices.MqttDevice;

/**
 * What the screens' tests run against: the cloud stand-in with its seeded accounts
 * (stubs/cloud/accounts.conf), the broker and the devices on it. The app's Cache outlives a test
 * (CM holds it), so each test waits for the UAC token of its own cloud stand-in and leaves no
 * session behind: no open screen, no token, password or MQTT connection, no accounts.
 */
public abstract class ScreensTestCase extends AppTestCase {
    /** The seeded accounts. */
    protected static final String EMAIL = "user@home.example";
    protected static final String PASSWORD = "s3cret-pass";

    private static Process cloud;
    private static Process broker;
    private static List<MqttDevice> devices;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ServiceController<PushMsgService> push;
    /** The launcher signedIn signed in on. */
    protected LoginActivity login;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = StandIns.cloud();
        broker = StandIns.broker();
        devices = Devices.start("127.0.0.1", Hub.AP_PORT);
    }

    @Before
    public void startApp() throws Exception {
        // The phone plays any sound the screens give it (the hub's home loads its snapshot sound).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The UAC token the app asks for at start.
        idleUntil(() -> isCloudToken(CM.Companion.getMCache().getAMToken()));
    }

    private static boolean isCloudToken(String token) {
        try {
            return token != null && StandIns.cloudGet("/stub/token?token=" + token) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The device stand-in of the id. */
    protected static MqttDevice device(String id) {
        return devices.stream().filter(d -> d.id.equals(id)).findFirst().orElseThrow();
    }

    /** Starts the activity as Android does, with the intent (null: none); the test's end closes it. */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(0, controller);
        return controller.get();
    }

    /**
     * Signs in with the seeded account on the launcher, as a person does after its welcome page
     * (the push service running, as the app starts it), and opens the main screen it starts. The
     * launcher is started with the intent (null: none), e.g. a notification's.
     */
    protected MainActivity signedIn(Intent launch) throws Exception {
        return signedIn(launch, EMAIL, PASSWORD);
    }

    /** Signs in with this account, then opens the main screen's side menu. */
    protected MainActivity signedIn(String email, String password) throws Exception {
        MainActivity main = signedIn(null, email, password);
        main.findViewById(R.id.action_menuAndback).performClick();
        return main;
    }

    private MainActivity signedIn(Intent launch, String email, String password) throws Exception {
        push = Robolectric.buildService(PushMsgService.class).create();
        login = open(LoginActivity.class, launch);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        signIn(login, email, password, false);
        return open(MainActivity.class, startedActivity(MainActivity.class));
    }

    /** The screen in the main screen's content area. */
    protected static Fragment front(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A test page of the cloud stand-in (null for a 404). */
    protected static String cloud(String path) {
        try {
            return StandIns.cloudGet(path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The popup window shown last. */
    protected static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @After
    public void endSession() {
        // The screens leave the event bus as they close.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        if (push != null) {
            push.destroy();
        }
        NativeAgent.destroyAllMqtt();
        SelnevikManager.getAccountManager().clear();
        Cache cache = CM.Companion.getMCache();
        cache.setAMToken(null);
        cache.setRemember(false);
        cache.setPassword("");
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        try {
            for (MqttDevice d : devices != null ? devices : List.<MqttDevice>of()) {
                d.stop();
            }
        } finally {
            StandIns.stop(broker);
            StandIns.stop(cloud);
        }
    }
}
