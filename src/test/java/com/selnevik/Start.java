/*
 * Runs the whole program once for a person to watch and prints each step. It starts the cloud,
 * MQTT broker and device processes, waits for the Application's start to get its token, and builds
 * the services the app started. It then launches the manifest's launcher activity, signs in, and
 * opens the main screen and its side menu. Class set-up starts the processes in that order, and
 * tear-down stops them in reverse. The single test asserts nothing and returns early if the
 * sign-in opens no main screen.
 */
package com.selnevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.base.database.Account;
import com.base.mqttServer.PushMsgService;
import com.chuango.ox.R;
import com.selnevik.activity.MainActivity;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StandIns;
import stubs.devices.Devices;
import stubs.devices.Hub;
import stubs.devices.MqttDevice;

/**
 * The program's start (README): the stand-ins, then the app from its manifest as Android runs it:
 * the Application, the services it starts, the launcher activity and what it shows, then a sign-in
 * with the cloud stand-in's seeded account and the main screen it opens. Not one of the tests.
 */
public class Start extends AppTestCase {
    private static Process cloud;
    private static Process broker;
    /**
     * Filled by Devices.start, and still null if set-up threw before that call, which is why
     * tear-down checks it.
     */
    private static List<MqttDevice> devices;
    /** The cloud stand-in's seeded account (stubs/cloud/accounts.conf). */
    private static final String EMAIL = "user@home.example";
    private static final String PASSWORD = "s3cret-pass";

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = StandIns.cloud();
        System.out.println("started: cloud stand-in on 127.0.0.1:8443 (am.example, cloud.example)");
        broker = StandIns.broker();
        // The port comes from the environment, so the printed line reads null when the variable is
        // unset.
        System.out.println("started: MQTT broker on 127.0.0.1:" + System.getenv("QBASE_MQTT_PORT"));
        devices = Devices.start("127.0.0.1", Hub.AP_PORT);
        for (MqttDevice d : devices) {
            System.out.println("started: " + d);
        }
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        // An empty list is used when set-up threw before the devices started, so the broker and
        // cloud are still stopped.
        for (MqttDevice d : devices != null ? devices : List.<MqttDevice>of()) {
            d.stop();
        }
        StandIns.stop(broker);
        StandIns.stop(cloud);
    }

    @Test
    public void run() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Polls at most 500 times, 10 ms apart, running main-looper tasks each round because the
        // token is delivered through them. A timeout is not an error; the printout then shows
        // null.
        for (int i = 0; i < 500 && app.getCache().getAMToken() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("started: MainApplication.onCreate finished");
        System.out.println("  native libraries loaded, MemoryCache ready: " + (app.getMemoryCache() != null));
        System.out.println("  UAC token from the cloud: " + app.getCache().getAMToken());
        System.out.println("  push channel registered: " + app.getCache().getGCMToken());
        Intent intent;
        // Drains every service intent the Application queued. Only PushMsgService is created, to
        // print its foreground notification's title; the others are just named.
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

        // The phone plays the sounds the screens load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The launcher: the manifest's MAIN/LAUNCHER activity, as the home screen starts it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first activity in this package that resolves for MAIN/LAUNCHER is the one started,
        // and setup() takes it through create, start and resume.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(cls, launch).setup().get();
        // The welcome page stays two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("started: " + cls.getSimpleName() + ", it shows: " + texts(login.getWindow().getDecorView()));

        signIn(login, EMAIL, PASSWORD, true);
        System.out.println("signing in as " + EMAIL + ": " + texts(login.getWindow().getDecorView()));
        // Looks for the intent the sign-in started for MainActivity; when there is none, the run
        // stops without failing.
        Intent main = startedActivity(MainActivity.class);
        if (main == null) {
            System.out.println("the sign-in did not open the main screen");
            return;
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The hub's home, once the hub has said it is online.
        Account hub = MainApplication.AccountManager.getAccount(app.getCache().getAW1Gid());
        // A null hub means no hub is selected, so the wait ends at once.
        idleUntil(() -> hub == null || hub.getOnline() == 1);
        System.out.println("started: MainActivity, it shows: " + texts(home.getWindow().getDecorView()));
        // The side menu, from the home's menu button.
        home.findViewById(R.id.action_menuAndback).performClick();
        ListView devices = (ListView) home.findViewById(R.id.aw1_left_fastListView);
        // The list fills after the menu opens, so the wait is on its drawn children.
        idleUntil(() -> devices.getChildCount() > 0);
        System.out.println("  its side menu shows: " + texts(home.findViewById(R.id.menu_frame)));
    }
}
