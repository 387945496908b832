package com.base.mqttServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.base.data.APIURL;
import com.base.data.CM;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.event.DeviceListEvent;
import com.base.event.GetDeviceList;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnMessageCallbackDIB;
import com.base.utils.EventBusFactory;
import com.selnevik.AppTestCase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class PushMsgServiceTest extends AppTestCase {
    private Application app;
    private ServiceController<PushMsgService> controller;
    private final List<Object> events = new ArrayList<>();

    public class Recorder {
        public void onEvent(DeviceListEvent e) {
            events.add(e);
        }

        public void onEvent(OnAlarmPushMsgEvent e) {
            events.add(e);
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CM.Companion.initCacheManager(app);
        CM.Companion.getMCache().setUsername("user@example.com");
        CM.Companion.getMCache().setPassword("secret");
        controller = Robolectric.buildService(PushMsgService.class).create();
        EventBusFactory.getInstance().register(recorder);
    }

    @After
    public void tearDown() {
        EventBusFactory.getInstance().unregister(recorder);
        controller.destroy();
        SelnevikManager.getAccountManager().clear();
    }

    @Test
    public void createGoesToForegroundAndListens() {
        PushMsgService service = controller.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertTrue(EventBusFactory.getInstance().isRegistered(service));
    }

    @Test
    public void deviceListFillsAccounts() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"status\":\"200\",\"list\":{\"list\":["
                    + "{\"deviceID\":\"0008A1B2C3\",\"deviceAlias\":\"Hall\",\"auth\":\"admin\",\"cmdIP\":\"broker.example\",\"deviceOrder\":\"2\"},"
                    + "{\"deviceID\":\"0001CAM001\",\"deviceAlias\":\"\",\"auth\":\"general\",\"cmdIP\":\"broker.example\",\"deviceOrder\":\"1\"},"
                    + "{\"deviceID\":\"0103OTHER\",\"auth\":\"admin\"}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            APIURL.INSTANCE.setAPI_AM_URL("http://127.0.0.1:" + server.getAddress().getPort());
            EventBusFactory.postEvent(new GetDeviceList(app, "user@example.com", "secret"));
            for (int i = 0; i < 500 && events.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            server.stop(0);
        }
        assertTrue(events.get(0) instanceof DeviceListEvent);
        List<Account> list = SelnevikManager.getAccountManager().getAccountList();
        assertEquals(2, list.size());
        assertEquals("0001CAM001", list.get(0).getGid());
        assertEquals(app.getString(com.chuango.ox.R.string.ip116_name), list.get(0).getNickName());
        assertEquals(2, list.get(0).getAuth());
        assertEquals("903", list.get(1).getModel());
        assertEquals("0008A1B2C3", CM.Companion.getMCache().getAW1Gid());
        assertEquals("0008A1B2C3", SelnevikManager.getAccountManager().getAW1Account().getGid());
    }

    private Account hub() {
        Account account = new Account();
        account.setGid("0008A1B2C3");
        account.setNickName("Hall");
        SelnevikManager.getAccountManager().addAccount(account);
        SelnevikManager.getAccountManager().setAccount("0008A1B2C3", account);
        return account;
    }

    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = importance;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    private static final String ALARM = "{\"deviceID\":\"0008A1B2C3\",\"itemEvent\":\"15\","
            + "\"itemDef\":{\"itemNameCode\":\"3\",\"num\":\"1\"},"
            + "\"timeStamp\":\"1700000000\",\"timeZone\":\"+00:00\",\"dst\":\"0\"}";

    @Test
    public void alarmInFrontPostsEvent() {
        hub();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        EventBusFactory.getInstance().post(new OnMessageCallbackDIB("0008A1B2C3", ALARM,
                "00s/01/x/300/0008A1B2C3/set/101", ALARM));
        OnAlarmPushMsgEvent e = (OnAlarmPushMsgEvent) events.get(0);
        assertEquals("0008A1B2C3", e.getDeviceId());
        assertEquals("Hall: Door Sensor 1 Intrusion alarm", e.getName());
        assertEquals("22:13:20 GMT+00:00", e.getTime());
    }

    @Test
    public void alarmBehindShowsNotification() {
        hub();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        EventBusFactory.getInstance().post(new OnMessageCallbackDIB("0008A1B2C3", ALARM,
                "00s/01/x/300/0008A1B2C3/set/101", ALARM));
        assertTrue(events.isEmpty());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(com.chuango.ox.R.string.app_name);
        assertNotNull(n);
        String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
        assertTrue(text, text.contains("Hall: Door Sensor 1 Intrusion alarm"));
    }
}
