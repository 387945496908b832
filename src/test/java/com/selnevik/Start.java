package com.selnevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.base.mqttServer.PushMsgService;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;
import stubs.devices.Devices;
import stubs.devices.Hub;
import stubs.devices.MqttDevice;

/**
 * The program's start (README): the stand-ins, then the app from its manifest as Android runs it:
 * the Application, the services it starts, and what it shows. Not one of the tests.
 */
public class Start extends AppTestCase {
    private static Process cloud;
    private static Process broker;
    private static List<MqttDevice> devices;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = StandIns.cloud();
        System.out.println("started: cloud stand-in on 127.0.0.1:8443 (am.example, cloud.example)");
        broker = StandIns.broker();
        System.out.println("started: MQTT broker on 127.0.0.1:" + System.getenv("QBASE_MQTT_PORT"));
        devices = Devices.start("127.0.0.1", Hub.AP_PORT);
        for (MqttDevice d : devices) {
            System.out.println("started: " + d);
        }
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        for (MqttDevice d : devices != null ? devices : List.<MqttDevice>of()) {
            d.stop();
        }
        StandIns.stop(broker);
        StandIns.stop(cloud);
    }

    @Test
    public void run() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 500 && app.getCache().getAMToken() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("started: MainApplication.onCreate finished");
        System.out.println("  native libraries loaded, MemoryCache ready: " + (app.getMemoryCache() != null));
        System.out.println("  UAC token from the cloud: " + app.getCache().getAMToken());
        System.out.println("  push channel registered: " + app.getCache().getGCMToken());
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (PushMsgService.class.getName().equals(intent.getComponent().getClassName())) {
                PushMsgService service = Robolectric.buildService(PushMsgService.class, intent).create().get();
                Notification n = shadowOf(service).getLastForegroundNotification();
                System.out.println("started: PushMsgService in the foreground: "
                        + n.extras.getCharSequence(Notification.EXTRA_TITLE));
            } else {
                System.out.println("started: " + intent.getComponent().getClassName());
            }
        }
    }
}
