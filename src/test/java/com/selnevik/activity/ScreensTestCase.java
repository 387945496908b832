package com.selnevik.activity;

import com.selnevik.AppTestCase;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StandIns;
import stubs.devices.Devices;
import stubs.devices.Hub;
import stubs.devices.MqttDevice;

/**
 * What the screens' tests run against: the cloud stand-in with its seeded accounts
 * (stubs/cloud/accounts.conf), the broker and the devices on it.
 */
public abstract class ScreensTestCase extends AppTestCase {
    /** The seeded accounts. */
    static final String EMAIL = "user@home.example";
    static final String PASSWORD = "s3cret-pass";

    private static Process cloud;
    private static Process broker;
    private static List<MqttDevice> devices;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = StandIns.cloud();
        broker = StandIns.broker();
        devices = Devices.start("127.0.0.1", Hub.AP_PORT);
    }

    /** The phone plays any sound the screens give it (the hub's home loads its snapshot sound). */
    @Before
    public void playSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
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
