/*
 * Checks PushMsgService without a broker: each test creates it after initialising the cache and
 * setting credentials, and a recorder collects only OnAlarmPushMsgEvent. An alarm for a hub
 * account named Hall is fed in as an OnMessageCallbackDIB posted straight onto the bus. The app's
 * importance in the shadow ActivityManager decides the outcome: in the foreground an alarm event
 * is expected, and in the cached state a notification with no event.
 */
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

import com.base.data.CM;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnMessageCallbackDIB;
import com.base.utils.EventBusFactory;
import com.selnevik.AppTestCase;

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

    /**
     * Unlike BrokerTestBase's recorder, its onEvent takes only OnAlarmPushMsgEvent, so no other
     * event lands in the list.
     */
    public class Recorder {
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

    /**
     * The account is both added to the list and set under its gid. Its nickname is the Hall prefix
     * the alarm texts are expected to carry.
     */
    private Account hub() {
        Account account = new Account();
        account.setGid("0008A1B2C3");
        account.setNickName("Hall");
        SelnevikManager.getAccountManager().addAccount(account);
        SelnevikManager.getAccountManager().setAccount("0008A1B2C3", account);
        return account;
    }

    /**
     * Replaces the shadow's process list with the app alone, at the given importance.
     */
    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = importance;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /**
     * timeStamp 1700000000 leaves 80000 s after the last whole day (1700000000 − 19675 × 86400).
     * At offset +00:00 that is 22:13:20, the time the foreground test expects.
     */
    private static final String ALARM = "{\"deviceID\":\"0008A1B2C3\",\"itemEvent\":\"15\","
            + "\"itemDef\":{\"itemNameCode\":\"3\",\"num\":\"1\"},"
            + "\"timeStamp\":\"1700000000\",\"timeZone\":\"+00:00\",\"dst\":\"0\"}";

    @Test
    public void alarmInFrontPostsEvent() {
        hub();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        EventBusFactory.getInstance().post(new OnMessageCallbackDIB("0008A1B2C3", ALARM,
                "00s/01/x/300/0008A1B2C3/set/101", ALARM));
        // Read straight after the post with no waiting, so the event must reach the recorder
        // before post returns.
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
        // The notification is looked up with the app_name string id as its notification id.
        Notification n = shadowOf(nm).getNotification(com.chuango.ox.R.string.app_name);
        assertNotNull(n);
        // Title and text are joined so the name is found whichever of the two holds it.
        String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
        assertTrue(text, text.contains("Hall: Door Sensor 1 Intrusion alarm"));
    }
}
