/*
 * Shared setup for tests that drive PushMsgService against a real broker process. The broker
 * starts once per test class. Before each test the cached credentials and UAC token are set, the
 * app is listed as the one foreground process, the service is created and a recorder is put on the
 * event bus. waitFor and event poll the main looper until a wanted event has arrived, and connect
 * uses them to add an account, post its login and wait for its connect callback.
 */
package com.base.mqttServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.event.LoginMessage;
import com.base.event.OnConnectCallbackDIB;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.AppTestCase;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.StandIns;

/**
 * The push service in the foreground, a real broker on 127.0.0.1 and the events the app posts:
 * what the tests of the push service's jobs share.
 */
public abstract class BrokerTestBase extends AppTestCase {
    private static Process broker;
    private ServiceController<PushMsgService> controller;
    /**
     * Copy-on-write, so the streams in event can read it while deliveries add to it from other
     * threads.
     */
    protected final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * With the bus's onEvent(Object) signature it receives every posted event, whatever its type,
     * into the enclosing test's list.
     */
    public class Recorder {
        public void onEvent(Object e) {
            events.add(e);
        }
    }

    private final Recorder recorder = new Recorder();

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = StandIns.broker();
    }

    @AfterClass
    public static void stopBroker() throws InterruptedException {
        StandIns.stop(broker);
    }

    @Before
    public void startService() {
        Application app = RuntimeEnvironment.getApplication();
        CM.Companion.getMCache().setUsername("user@example.com");
        CM.Companion.getMCache().setPassword("secret");
        CGI.INSTANCE.setUAC_TOKEN("uac-token");
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        controller = Robolectric.buildService(PushMsgService.class).create();
        EventBusFactory.getInstance().register(recorder);
    }

    @After
    public void stopService() {
        // MQTT connections go first, then the recorder and the service; clearing the accounts
        // leaves the next test with none.
        NativeAgent.destroyAllMqtt();
        EventBusFactory.getInstance().unregister(recorder);
        controller.destroy();
        SelnevikManager.getAccountManager().clear();
    }

    /**
     * Runs up to 1000 rounds of 10 ms looper time plus a 10 ms real sleep, about ten seconds.
     * Unlike idleUntil it then asserts, so a condition that is still false fails the test.
     */
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The first event of this type that passes the test, once it came. */
    protected <T> T event(Class<T> type, Predicate<T> which) throws InterruptedException {
        // The list only grows, so the match the wait saw is still there when filtered again;
        // findFirst returns the earliest in arrival order.
        waitFor(() -> events.stream().anyMatch(e -> type.isInstance(e) && which.test(type.cast(e))));
        return events.stream().filter(e -> type.isInstance(e) && which.test(type.cast(e))).map(type::cast)
                .findFirst().get();
    }

    protected <T> T event(Class<T> type) throws InterruptedException {
        return event(type, e -> true);
    }

    /** The device's account, connected and subscribed as the app does it. */
    protected Account connect(String gid) throws InterruptedException {
        Account account = new Account();
        account.setGid(gid);
        account.setNickName("Front");
        SelnevikManager.getAccountManager().addAccount(account);
        // The account is added before the login is posted. The wait then takes only the connect
        // callback for this gid, so callbacks for other devices are passed over.
        EventBusFactory.postEvent(new LoginMessage(gid, "903", "broker.example"));
        event(OnConnectCallbackDIB.class, e -> gid.equals(e.getDeviceId()));
        return account;
    }
}
