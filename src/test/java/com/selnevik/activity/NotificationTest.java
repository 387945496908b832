/*
 * Feeds pushes into the app by three paths and checks what the user sees. A GCM intent is
 * broadcast to the app's receiver and then run through GCMNotificationIntentService. Events are
 * raised on the hub and doorbell devices the base class starts, and account messages are published
 * to the account's topic on the local broker. Notifications are read from Robolectric's
 * notification manager under the id R.string.app_name. Each saved tap intent is then replayed into
 * the sign-in or main screen to check which screen it opens, and dialogs are found by the text
 * they show.
 */
package com.selnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.belrazo.activity.CallActivity;
import com.belrazo.activity.WDB80MainActivity;
import com.chuango.ox.R;
import com.selnevik.aw1fragment.AW1RecordsFragment;
import com.selnevik.gcm.GCMNotificationIntentService;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.MainApplication;

import java.time.Duration;
import java.util.Collections;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.devices.Doorbell;
import stubs.devices.Hub;

/**
 * Pushes: a cloud messaging (GCM) message turned into a notification, the push dialogs on the
 * main screen, and where a notification's tap leads, against the cloud, broker and device
 * stand-ins.
 */
public class NotificationTest extends ScreensTestCase {
    /**
     * Ids of devices the base class starts; device() and the tap intents are matched by these
     * exact strings.
     */
    private static final String HUB = "000800000001";
    private static final String CAMERA = "000100000001";
    private static final String DOOR = "000p00000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** A GCM message as the phone hands it to the app: its receiver, then its service. */
    private Notification gcm(Intent message) throws Exception {
        // Kept so the wait below ends on a different notification object, because each new push is
        // posted under the same id and replaces the last one.
        Notification before = shadowOf(nm).getNotification(R.string.app_name);
        // The action and the package's category are what reach the app's GCM receiver; idling the
        // main looper lets the receiver run and start the service.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The service the receiver started is only recorded, so it is built with that intent and
        // given one start command.
        Robolectric.buildService(GCMNotificationIntentService.class, startedService(GCMNotificationIntentService.class))
                .create().startCommand(0, 1);
        idleUntil(() -> shadowOf(nm).getNotification(R.string.app_name) != before);
        return shadowOf(nm).getNotification(R.string.app_name);
    }

    private static String title(Notification n) {
        // String.valueOf gives "null" for a missing title instead of throwing, so a failing
        // assertion shows it.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void gcmMessageNotifiesAndItsTapOpensTheDevice() throws Exception {
        Notification alarm = gcm(new Intent().putExtra("gcm.notification.deviceID", HUB)
                .putExtra("gcm.notification.deviceAlias", "Hall")
                .putExtra("gcm.notification.itemEvent", "15")
                .putExtra("gcm.notification.itemName", "Kitchen smoke")
                .putExtra("gcm.notification.tone", "Classic")
                .putExtra("gcm.notification.timeStamp", "1700000000")
                .putExtra("gcm.notification.timeZone", "+01:00")
                .putExtra("gcm.notification.dst", "1"));
        // The title joins the alias, the item name and the event's text.
        assertEquals("Hall: Kitchen smoke Intrusion alarm", title(alarm));
        // 22:13:20 UTC, an hour ahead and an hour of daylight saving.
        String time = String.valueOf(alarm.extras.getCharSequence(Notification.EXTRA_TEXT));
        // 1700000000 seconds is 22:13:20 UTC; the +01:00 offset gives 23:13:20 and the daylight
        // hour 00:13:20 the next day, so only the clock time and the DST suffix are compared, not
        // the date.
        assertTrue(time, time.startsWith("00:13:20") && time.endsWith(" DST"));
        // The tone Classic is played from the app's raw resource classic, given as an
        // android.resource URI.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.classic), alarm.sound);

        // A camera that has no name in the message is named by its kind.
        Notification motion = gcm(new Intent().putExtra("gcm.notification.deviceID", CAMERA)
                .putExtra("gcm.notification.itemEvent", "A0")
                .putExtra("gcm.notification.timeStamp", "1700000000"));
        // Without an alias, the title begins with the camera kind's name from the app's strings.
        assertTrue(title(motion), title(motion).startsWith(app.getString(R.string.selnevik_ip116)));
        Intent tap = shadowOf(motion.contentIntent).getSavedIntent();
        // The tap leads to the sign-in screen first, not to the device.
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());

        // The tap: sign in, then the camera's screen.
        signedIn(tap);
        // signedIn passes the tap to the sign-in screen, and after sign-in the camera screen is
        // started with the camera's id.
        assertEquals(CAMERA, startedActivity(IP116sMainActivity.class).getStringExtra("notificationDeviceID"));
    }

    /** The last dialog shown that tells the text. */
    private static Dialog dialog(String text) {
        // Searches the text of each showing dialog's whole window and keeps the last match, or
        // null.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).contains(text)).reduce((first, second) -> second).orElse(null);
    }

    private static void publish(String topic, String message) throws Exception {
        // Each call makes its own client with a fixed client id and in-memory persistence, then
        // connects, publishes and disconnects, so calls never overlap on one connection.
        MqttClient cloud = new MqttClient("tcp://127.0.0.1:" + System.getenv("QBASE_MQTT_PORT"), "test-cloud",
                new MemoryPersistence());
        cloud.connect();
        cloud.publish(topic, new MqttMessage(message.getBytes()));
        cloud.disconnect();
    }

    @Test
    public void pushDialogsOnTheMainScreen() throws Exception {
        signedIn(null);
        ((Hub) device(HUB)).trigger(2);
        // The hub event reaches the signed-in main screen as a dialog naming the item.
        idleUntil(() -> dialog("Kitchen smoke") != null);
        Dialog alarm = dialog("Kitchen smoke");
        assertNotNull(alarm);
        // Cancel closes the alarm dialog; it was the latest one shown.
        alarm.findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();

        // What the cloud tells the account's topic: a sign-in on another phone, the account deleted.
        publish("/t0/s2c/" + EMAIL, "{\"msg\":\"acc_login\",\"param\":{\"udid\":\"another-phone\"}}");
        String elsewhere = app.getString(R.string.selnevik_user_login);
        // A sign-in on another phone brings up a dialog with the app's string for it.
        idleUntil(() -> dialog(elsewhere) != null);
        assertNotNull(dialog(elsewhere));
        publish("/t0/s2c/" + EMAIL, "{\"msg\":\"logout_acc\"}");
        String deleted = app.getString(R.string.user_delete_account);
        idleUntil(() -> dialog(deleted) != null);
        // Cancelling the deleted-account dialog clears the cached user name and password to empty
        // strings.
        dialog(deleted).findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
        MainApplication mApp = (MainApplication) app;
        assertEquals("", mApp.getCache().getUsername());
        assertEquals("", mApp.getCache().getPassword());
    }

    /** The tap of the notification the device's push gave. */
    private Intent tap(String id) throws InterruptedException {
        Intent[] found = new Intent[1];
        // Polls the current notification until its tap names the device, so a notification still
        // showing from an earlier push for another device is passed over.
        idleUntil(() -> {
            Notification n = shadowOf(nm).getNotification(R.string.app_name);
            Intent i = n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            found[0] = i != null && id.equals(i.getStringExtra("notificationDeviceID")) ? i : null;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void notificationTapsOpenTheirDevice() throws Exception {
        MainActivity main = signedIn(null);
        // The app goes behind: pushes come as notifications.
        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo();
        behind.processName = app.getPackageName();
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Only this process is listed, with the package name and a cached importance, so the app
        // sees itself in the background.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(behind));

        // The hub's alarm, with the tone chosen for it (on the channel, which governs): its history.
        ((MainApplication) app).getCache().setPusMsgRingtone(HUB, "1");
        ((Hub) device(HUB)).trigger(2);
        // The hub's chosen tone is checked on the notification's channel, whose sound must be the
        // classic resource.
        Intent alarm = tap(HUB);
        Notification shown = shadowOf(nm).getNotification(R.string.app_name);
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.classic),
                nm.getNotificationChannel(shown.getChannelId()).getSound());
        // The alarm's tap, given to the open main screen, shows the records fragment.
        main.onNewIntent(alarm);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AW1RecordsFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AW1RecordsFragment);

        // The doorbell's ring, tapped once the app was closed: sign in first, then the call.
        ((Doorbell) device(DOOR)).ring();
        Intent ring = tap(DOOR);
        // Opening the main screen with the ring's tap starts the sign-in screen, which is opened
        // from its recorded intent.
        open(MainActivity.class, ring);
        LoginActivity login = open(LoginActivity.class, startedActivity(LoginActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        signIn(login, EMAIL, PASSWORD, false);
        Intent signedIn;
        // Drains started main-screen intents until the one carrying the device id, skipping any
        // started without it.
        do {
            signedIn = startedActivity(MainActivity.class);
        } while (signedIn != null && !signedIn.hasExtra("notificationDeviceID"));
        MainActivity again = open(MainActivity.class, signedIn);
        // Within the ring's time, the tap opens the call with the doorbell's id.
        assertEquals(DOOR, startedActivity(CallActivity.class).getStringExtra("gid"));

        // Tapped half a minute after the ring, the call is over: the doorbell's home.
        ring.putExtra("phoneTime", ring.getLongExtra("phoneTime", 0) - 30);
        again.onNewIntent(ring);
        assertEquals(DOOR, startedActivity(WDB80MainActivity.class).getStringExtra("notificationGid"));
    }
}
