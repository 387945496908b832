package com.base.mqttServer;

import static org.junit.Assert.assertEquals;

import com.base.data.CM;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.ResponseMessageIP116Event;
import com.base.event.SendMessage;
import com.base.utils.EventBusFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.devices.Camera;
import stubs.devices.Doorbell;
import stubs.devices.Hub;

/**
 * The device stand-ins (stubs/devices) answering the app through the push service and the broker.
 */
public class DevicesTest extends BrokerTestBase {
    private static final String HUB = "000800000001";
    private static final String CAMERA = "000100000001";
    private static final String DOORBELL = "000p00000001";
    private static Hub hub;
    private static Camera camera;
    private static Doorbell doorbell;

    @BeforeClass
    public static void startDevices() throws Exception {
        hub = new Hub(HUB);
        camera = new Camera(CAMERA);
        doorbell = new Doorbell(DOORBELL);
        hub.online();
        camera.online();
        doorbell.online();
    }

    @AfterClass
    public static void stopDevices() throws Exception {
        hub.stop();
        camera.stop();
        doorbell.stop();
    }

    @Test
    public void hubStatusReply() throws Exception {
        CM.Companion.getMCache().setAW1Gid(HUB);
        connect(HUB);
        // Two commands go out in order. Only the reply to the second (cmd 1001, seq 6) is waited
        // for, and by then the mode from the first is expected in the memory cache.
        EventBusFactory.postEvent(new SendMessage(HUB, "{\"cmd\":2000,\"msg\":{\"seq\":5,\"mode\":\"home\"}}"));
        EventBusFactory.postEvent(new SendMessage(HUB, "{\"cmd\":1001,\"msg\":{\"seq\":6}}"));
        event(ResponseMessageEvent.class, e -> e.getMsg().contains("\"cmd\":1001") && e.getMsg().contains("\"seq\":6"));
        assertEquals("home", CM.Companion.getMMemoryCache().get(HUB + "mode"));
        assertEquals("v1.0.2", CM.Companion.getMMemoryCache().get(HUB + "fw_ver"));
    }

    @Test
    public void cameraVideoRequestReply() throws Exception {
        CM.Companion.getMCache().setIP116DeviceId(CAMERA);
        connect(CAMERA);
        EventBusFactory.postEvent(new SendMessage(CAMERA,
                "{\"message\":{\"subject\":\"video\",\"request\":{\"action\":\"priv_mode\",\"state\":1}}}"));
        event(ResponseMessageIP116Event.class, e -> e.getMsg().contains("\"action\":\"priv_mode\""));
        assertEquals("1", CM.Companion.getMMemoryCache().get(CAMERA + "priv_mode"));
    }

    @Test
    public void doorbellRingIsAnAlarm() throws Exception {
        connect(DOORBELL);
        doorbell.ring();
        // events is an instance field and is empty at each test's start, so the first alarm of any
        // kind seen here comes from this ring.
        OnAlarmPushMsgEvent alarm = event(OnAlarmPushMsgEvent.class);
        assertEquals(DOORBELL, alarm.getDeviceId());
        assertEquals("35", alarm.getItemEvent());
    }
}
