/*
 * Each test calls the base class's connect with a device id, which returns that id's Account. A
 * Paho client on the port from QBASE_MQTT_PORT plays the device side, publishing to or subscribing
 * on that id's topics. setUp stores the hub id in the cache and connects the device client, and
 * tearDown disconnects it. Results are read from posted events, the memory cache, the account and
 * lines in StandIns.output.
 */
package com.base.mqttServer;

import static org.junit.Assert.assertEquals;

import com.base.data.CM;
import com.base.database.Account;
import com.base.event.GetDeviceList;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnConnectCallbackDIB;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnUserMsgEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.SendMessage;
import com.base.utils.EventBusFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.StandIns;

/**
 * The push service's jobs through the native MQTT client and a real broker on 127.0.0.1.
 */
public class BrokerTest extends BrokerTestBase {
    private static final String HUB = "0008A1B2C3";
    private static final String DOORBELL = "000pD00R01";
    private MqttClient device;

    @Before
    public void setUp() throws Exception {
        CM.Companion.getMCache().setAW1Gid(HUB);
        // The broker port comes from the environment; an unset variable puts the text null into
        // the URL.
        device = new MqttClient("tcp://127.0.0.1:" + System.getenv("QBASE_MQTT_PORT"), "test-device",
                new MemoryPersistence());
        device.connect();
    }

    @After
    public void tearDown() throws Exception {
        device.disconnect();
    }

    @Test
    public void deviceAccountConnectsAndSubscribes() throws Exception {
        Account account = connect(HUB);
        // The status is read as soon as connect returns and must be 1.
        assertEquals(1, account.getMqttStatus());
        // The output must show the client id and then the subscription to the hub's set topics;
        // both are polled for, since they need not be written yet.
        waitFor(() -> StandIns.output.stream().anyMatch(l -> l.contains("u'and_" + HUB + "'")));
        waitFor(() -> StandIns.output.stream().anyMatch(l -> l.contains("00s/01/x/300/" + HUB + "/set/#")));
    }

    @Test
    public void commandIsPublishedForTheDevice() throws Exception {
        connect(HUB);
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // Commands for the device come out on its post topics, while the device's own messages go
        // in on its set topics.
        device.subscribe("00s/01/x/300/" + HUB + "/post/#", (topic, m) -> got.add(topic + " " + m));
        EventBusFactory.postEvent(new SendMessage(HUB, "{\"cmd\":1001}"));
        // The command must arrive under suffix 111 with its payload unchanged, within 10 s; poll
        // returns null on timeout, so the assertion fails.
        assertEquals("00s/01/x/300/" + HUB + "/post/111 {\"cmd\":1001}", got.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void deviceReplyIsKeptAndForwarded() throws Exception {
        Account account = connect(HUB);
        device.publish("00s/01/x/300/" + HUB + "/set/110",
                new MqttMessage("{\"msg\":{\"mode\":\"2\",\"online\":\"1\"},\"param\":\"1\"}".getBytes()));
        ResponseMessageEvent reply = event(ResponseMessageEvent.class);
        assertEquals(HUB, reply.getDeviceId());
        assertEquals("2", CM.Companion.getMMemoryCache().get(HUB + "mode"));
        assertEquals(1, account.getOnline());
    }

    @Test
    public void doorbellRingReachesTheAlarmRules() throws Exception {
        connect(DOORBELL);
        device.publish("00s/01/x/300/" + DOORBELL + "/set/101", new MqttMessage(("{\"deviceID\":\""
                + DOORBELL + "\",\"itemEvent\":\"35\",\"timeStamp\":\"1700000000\",\"timeZone\":\"+00:00\"}").getBytes()));
        OnAlarmPushMsgEvent alarm = event(OnAlarmPushMsgEvent.class);
        // The event code 35 is passed on unchanged, while the name is compared as a whole
        // sentence.
        assertEquals("Doorbell pressed on Front", alarm.getName());
        assertEquals("35", alarm.getItemEvent());
    }

    @Test
    public void userChannelMessages() throws Exception {
        // The user channel is opened through PushMsgService rather than connect, and the test
        // waits for OnConnectCallbackDIB before publishing.
        PushMsgService.onConnectUserMqtt();
        waitFor(() -> events.stream().anyMatch(e -> e instanceof OnConnectCallbackDIB));
        // All three messages share one user topic, and each msg value gives a different event:
        // logout_acc a delete event, acc_login from another udid a user event, and devad a
        // device-list request for the account name.
        String topic = "/t0/s2c/user@example.com";
        device.publish(topic, new MqttMessage("{\"msg\":\"logout_acc\"}".getBytes()));
        assertEquals("logout_acc", event(OnDeleteUserMsgEvent.class).getMsg());
        device.publish(topic, new MqttMessage("{\"msg\":\"acc_login\",\"param\":{\"udid\":\"another-phone\"}}".getBytes()));
        assertEquals("acc_login", event(OnUserMsgEvent.class).getMsg());
        device.publish(topic, new MqttMessage("{\"msg\":\"devad\",\"param\":\"\"}".getBytes()));
        assertEquals("user@example.com", event(GetDeviceList.class).getUsername());
    }
}
