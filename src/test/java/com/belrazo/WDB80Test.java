package com.belrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.event.DeviceListEvent;
import com.base.event.OnConnectCallbackDIB;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.mqttServer.BrokerTestBase;
import com.base.utils.EventBusFactory;
import com.belrazo.activity.CallActivity;
import com.belrazo.activity.SettingsActivity;
import com.belrazo.activity.WDB80MainActivity;
import com.belrazo.fragment.FirmwareUpdateFragment;
import com.belrazo.fragment.HomeFragment;
import com.belrazo.fragment.SettingsRingToneFragment;
import com.module.wdb80.R;
import com.selnevik.SystemUtility;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import stubs.StandIns;
import stubs.devices.Doorbell;

/**
 * The doorbell's screens, started as the app starts them, against the cloud, broker and doorbell
 * stand-ins (the doorbell and account of stubs/cloud/accounts.conf).
 */
public class WDB80Test extends BrokerTestBase {
    private static final String DOORBELL = "000p00000001";
    private static Process cloud;
    private static Doorbell doorbell;
    private Application app;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = StandIns.cloud();
        doorbell = new Doorbell(DOORBELL);
        doorbell.online();
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        doorbell.stop();
        StandIns.stop(cloud);
    }

    @Before
    public void signedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CM.Companion.getMCache().setUsername("user@home.example");
        CM.Companion.getMCache().setPassword("s3cret-pass");
        CM.Companion.getMCache().setWdb80Gid(DOORBELL);
        // Cleared first so the wait below ends on this run's token, not on one an earlier test
        // left in the static.
        CGI.INSTANCE.setUAC_TOKEN(null);
        SystemUtility.doDownloadUacToken(app, false);
        waitFor(() -> CGI.INSTANCE.getUAC_TOKEN() != null);
        // Makes Settings.canDrawOverlays report true for the rest of the test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The doorbell's main screen as the side menu opens it, with its device list loaded. */
    private WDB80MainActivity openHome() throws Exception {
        Intent intent = new Intent(app, WDB80MainActivity.class).putExtra("isfirst", true);
        WDB80MainActivity home = Robolectric.buildActivity(WDB80MainActivity.class, intent).setup().get();
        // Each wait fails the test if its event has not come within about ten seconds.
        event(DeviceListEvent.class);
        event(OnConnectCallbackDIB.class, e -> DOORBELL.equals(e.getDeviceId()));
        return home;
    }

    @Test
    public void homeChecksTheFirmware() throws Exception {
        WDB80MainActivity home = openHome();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof HomeFragment);
        // The latest showing dialog is taken as the firmware offer. It is checked below against
        // the cached 1.0.0 and the offered 1.1.0.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("1.0.0", CM.Companion.getMMemoryCache().get(DOORBELL + "fw_version"));
        offer.findViewById(R.id.apEnterWiFiPwdOK_btn).performClick();
        Intent update = shadowOf(home).getNextStartedActivity();
        // The confirm button starts FirmwareUpdateFragment, which is an activity here: it is
        // started by intent and built with buildActivity.
        assertEquals(FirmwareUpdateFragment.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getStringExtra("newfwurl").contains("1.1.0"));
        // the update screen follows the doorbell's download to its end
        FirmwareUpdateFragment screen = Robolectric.buildActivity(FirmwareUpdateFragment.class, update).setup().get();
        TextView percent = screen.findViewById(R.id.fwUpdateProgress_tv);
        // Passes only when the progress text is exactly 100%.
        waitFor(() -> "100%".contentEquals(percent.getText()));
        assertEquals(app.getString(R.string.wdb80FirmwareUpdate_done),
                ((TextView) screen.findViewById(R.id.fwUpdateTips_tv)).getText().toString());
    }

    @Test
    public void ringOpensTheCall() throws Exception {
        WDB80MainActivity home = openHome();
        doorbell.ring();
        // peek leaves the intent queued and only the head is compared, so the wait ends when
        // CallActivity is the next one; getNextStartedActivity then takes it off.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                && CallActivity.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
        Intent ring = shadowOf(home).getNextStartedActivity();
        // The call screen's ring animations repeat forever: frames are not drawn here; its shutter
        // sound is the phone's media player.
        ShadowChoreographer.setPaused(true);
        // Every data source gets an empty MediaInfo, which the shadow player needs before it
        // accepts a source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        // Unanswered, the call closes itself after 29 s.
        ActivityController<CallActivity> missed = Robolectric.buildActivity(CallActivity.class, ring).setup();
        // Idling 30 s of looper time goes just past that limit with no input, so the screen must
        // be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(missed.get().isFinishing());
        // The missed call is taken through its lifecycle before the same ring intent opens a
        // second call screen.
        missed.pause().stop().destroy();

        CallActivity call = Robolectric.buildActivity(CallActivity.class, ring).setup().get();
        // the visitor's picture, then the answer into live video
        waitFor(() -> ((ImageView) call.findViewById(R.id.head_ri)).getDrawable() != null);
        call.findViewById(R.id.callAccept_iv).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.live_rl).getVisibility());
        // The buffering bar going away marks the live video as started.
        waitFor(() -> call.findViewById(R.id.videoBuffing_pBar).getVisibility() == View.GONE);
        View talk = call.findViewById(R.id.talk_iv);  // a short tap: the hint to hold it
        // Down and up share event time 0. After them the hint must be visible, and one further
        // second of looper time must hide it.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, call.findViewById(R.id.micShow_tv).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, call.findViewById(R.id.micShow_tv).getVisibility());
        call.findViewById(R.id.audio_iv).performClick();
        // The audio button's drawable must now come from the audio-off resource.
        assertEquals(R.drawable.wdb80_home_grey_audio_off, shadowOf(((ImageView) call.findViewById(R.id.audio_iv)).getDrawable()).getCreatedFromResId());
        call.findViewById(R.id.camera_iv).performClick();
        File shots = new File(call.getExternalFilesDir(Environment.DIRECTORY_PICTURES), DOORBELL);
        // Waits until the doorbell's folder under the external pictures directory holds exactly
        // one file.
        waitFor(() -> shots.list() != null && shots.list().length == 1);
        call.findViewById(R.id.liveRefuse_iv).performClick();
        assertTrue(call.isFinishing());
    }

    @Test
    public void ringToneChosenAndSent() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settingsRingTone_rl).performClick();
        // Runs the pending fragment transaction so the ring tone screen is in settings_frame.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsRingToneFragment tone = (SettingsRingToneFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_frame);
        tone.requireView().findViewById(R.id.ringTone2_rl).performClick();
        assertEquals(View.VISIBLE, tone.requireView().findViewById(R.id.ringTone2_iv).getVisibility());
        // soundPool is private, so it is read by reflection. Reporting sound2 as loaded should
        // make the screen play it.
        Field field = SettingsRingToneFragment.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(tone);
        shadowOf(pool).notifyResourceLoaded(R.raw.sound2, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound2));

        settings.onBackPressed();
        waitFor(() -> {
            try {
                return StandIns.cloudGet("/stub/push?deviceID=" + DOORBELL).contains("\"tone\":\"Ringtone 2\"");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("1", CM.Companion.getMCache().getPusMsgRingtone(DOORBELL));
    }

    /**
     * Returns the first shown dialog that is still showing and has a dialog_msg view, or null.
     */
    private static Dialog alarmDialog() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(com.module.base.R.id.dialog_msg) != null)
                .findFirst().orElse(null);
    }

    @Test
    public void alarmAndDeletedAccountDialogs() throws Exception {
        WDB80MainActivity home = openHome();
        // A separate Paho client, on the broker port from QBASE_MQTT_PORT, publishes an alarm on
        // the doorbell's set/101 topic as the device itself would. MemoryPersistence keeps its
        // state off disk.
        MqttClient device = new MqttClient("tcp://127.0.0.1:" + System.getenv("QBASE_MQTT_PORT"), "test-alarm",
                new MemoryPersistence());
        device.connect();
        device.publish("00s/01/x/300/" + DOORBELL + "/set/101", new MqttMessage(("{\"deviceID\":\"" + DOORBELL
                + "\",\"itemEvent\":\"16\",\"timeStamp\":\"1700000000\",\"timeZone\":\"+00:00\"}").getBytes()));
        device.disconnect();
        waitFor(() -> alarmDialog() != null);
        TextView msg = alarmDialog().findViewById(com.module.base.R.id.dialog_msg);
        assertTrue(msg.getText().toString(), msg.getText().toString().startsWith("Door"));

        EventBusFactory.postEvent(new OnDeleteUserMsgEvent("logout_acc"));
        // Runs the main looper so the deletion is handled before the dialogs are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The firmware offer may come up after it, when the cloud answers late.
        Dialog deleted = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(com.module.base.R.id.user_login_name) != null)
                .reduce((first, second) -> second).orElse(null);
        // deleted is the last shown dialog with a user_login_name view, since reduce keeps the
        // second of each pair; null means none was shown.
        assertNotNull(deleted);
        assertEquals(app.getString(com.module.base.R.string.user_delete_account),
                ((TextView) deleted.findViewById(com.module.base.R.id.user_login_name)).getText().toString());
    }
}
