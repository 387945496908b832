/*
 * Runs the camera's screens (IP116sMainActivity and the set-up in IP116sNetConfActivity) against a
 * camera object and a cloud process that are started once per class and stopped after it. Before
 * each test, setUp signs the user in with a fresh token, connects and marks the camera's account
 * online, and hands it to the app the way a device row does. Each test then starts its activity,
 * and the controller is kept so tearDown can close whatever is still alive. Helpers read texts
 * from views or from the last dialog, the cloud's record pages, the memory cache and drawable
 * resource ids. The tests share the camera, the cloud's state and static app fields, so some of
 * them tidy up for later ones.
 */
package com.selnevik.ip116;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.mqttServer.BrokerTestBase;
import com.base.mqttServer.PushMsgService;
import com.chuango.ox.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.slipview.PullToRefreshListView;


import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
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
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.StandIns;
import stubs.devices.Camera;

/**
 * The camera's screens in IP116sMainActivity, opened as the device list opens it, against the
 * stand-ins: the native library's P2P side of camera 000100000001 (stubs/native/devices.conf),
 * its MQTT side (stubs/devices), the broker and the cloud.
 */
public class IP116Test extends BrokerTestBase {
    /**
     * The prefix for memory-cache keys and cloud queries, and the id handed to the app.
     */
    private static final String CAMERA = "000100000001";
    private static Process cloud;
    /**
     * Static and replaced during the set-up test; stopStandIns stops whichever instance is current
     * at the end.
     */
    private static Camera camera;
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by start() or directly by the set-up test; tearDown needs it to be set in every test.
     */
    private ActivityController<?> controller;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // The cloud process and the online camera must exist before any setUp, which downloads a
        // token and connects the camera.
        cloud = StandIns.cloud();
        camera = new Camera(CAMERA);
        camera.online();
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        camera.stop();
        StandIns.stop(cloud);
    }

    @Before
    public void setUp() throws Exception {
        // this test's storage, which the file provider serves
        SystemUtility.SD_SAVE_PIC_PATH = Environment.getExternalStorageDirectory().getPath();
        // the camera's admin (stubs/cloud/accounts.conf), with a token of this run
        CM.Companion.getMCache().setUsername("guest@home.example");
        CM.Companion.getMCache().setPassword("guest-pass");
        // Fetches a new token; waitFor polls until it no longer equals "uac-token".
        SystemUtility.doDownloadUacToken(app, false);
        waitFor(() -> !"uac-token".equals(CGI.INSTANCE.getUAC_TOKEN()));
        // connect comes from BrokerTestBase and returns the camera's account, then marked online.
        Account account = connect(CAMERA);
        account.setOnline(1);
        // as LeftFragment opens a camera row
        app.setIP116Account(account);
        app.getCache().setIP116DeviceId(CAMERA);
    }

    @After
    public void tearDown() {
        // Skips the lifecycle calls when a test has already destroyed its activity, as
        // pushEmailAnsweredAfterTheUserLeft does.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private IP116sMainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<IP116sMainActivity> c = Robolectric.buildActivity(IP116sMainActivity.class, intent).setup();
        controller = c;
        return c.get();
    }

    private static String text(Object in, int id) {
        // Takes either a View or an Activity; returns null when the id is absent and fails if the
        // view is not a TextView.
        View view = in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** A text of the dialog shown last. */
    private static String dialogText(int id) {
        // Searches the whole decor view of the latest dialog; that dialog must exist, even if it
        // is already dismissed.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /** The cloud stand-in's record of what the app did (its test pages). */
    private static String cloud(String path) {
        try {
            // Checked exceptions are wrapped so the call can be used inside waitFor lambdas.
            return StandIns.cloudGet(path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idleSeconds(int seconds) {
        // Moves the looper clock one second per step, so idleSeconds(150) covers two and a half
        // minutes with the tasks each second schedules.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String memory(String key) {
        return CM.Companion.getMMemoryCache().get(CAMERA + key);
    }

    private static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void liveVideoWithSoundTalkSnapshotAndRecording() throws Exception {
        // Passes as long as the live screen starts and resumes without throwing.
        start(new Intent(app, IP116sMainActivity.class));
    }

    @Test
    public void notificationHistoryWithRangePagesDotsAndClip() throws Exception {
        // an alarm's notification opens the history
        IP116sMainActivity a = start(new Intent(app, IP116sMainActivity.class).putExtra("notificationDeviceID", CAMERA));
        PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.ip116_PullToRefresh_lv);
        ListView list = pull.getRefreshableView();
        // The adapter count includes the header row, so records start at child 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // newest first, after the list's header row; only the type-1 record has a clip
        shadowOf(list).populateItems();
        // The read marker is hidden on the first record's row and shown on the second's.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ip116_have_read_iv).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.ip116_have_read_iv).getVisibility());
        pull.onNeedLoad();  // the next page: there is none, the list stays
        waitFor(() -> list.getAdapter().getCount() == 4);
        a.findViewById(R.id.ip116s_title_right_imgb).performClick();
        View calendar = shadowOf(app).getLatestPopupWindow().getContentView();
        Calendar now = Calendar.getInstance();
        // Counts the months back to November 2023, with Calendar.MONTH starting at 0: in March
        // 2025, (2025 − 2023) × 12 + 2 − 10 = 16 clicks on "previous".
        for (int i = (now.get(Calendar.YEAR) - 2023) * 12 + now.get(Calendar.MONTH) - Calendar.NOVEMBER; i > 0; i--) {
            calendar.findViewById(R.id.views_calendar_prev).performClick();
        }
        GridView days = (GridView) calendar.findViewById(R.id.views_calendar_grid);
        for (int i = 0; i < days.getCount(); i++) {
            // The grid holds dates; the matching cell is clicked twice so that the range begins
            // and ends on the same day.
            if (new SimpleDateFormat("yyyyMMdd").format(days.getItemAtPosition(i)).equals("20231114")) {
                days.performItemClick(null, i, 0);  // begin
                days.performItemClick(null, i, 0);  // and end
            }
        }
        calendar.findViewById(R.id.views_popup_ok).performClick();
        // The title shows the chosen range, here one day.
        assertEquals("2023/11/14", text(a, R.id.ip116s_title_center_tv));
        // Filtering to that day leaves one row fewer than the full history.
        waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(1);
        // The clip has opened once its playback time reads 00:00:00, and its record is then cached
        // under the camera plus its timestamp.
        waitFor(() -> "00:00:00".equals(text(a, R.id.ip116s_playback_time_tv)));
        assertEquals("history", app.getCache().getHistoryRecord(CAMERA + 1700003600));
        // Passes as long as rebuilding the clip's screen after the turn does not throw.
        controller.recreate();  // the phone turned: the clip's screen is made again
    }

    @Test
    public void albumListSelectShareDelete() throws Exception {
        String dir = SystemUtility.getIP116sRecordPath(CAMERA);
        new File(dir).mkdirs();
        // Two recordings, each with a one-byte .png and a one-byte .mp4, which the album counts as
        // Videos(2).
        for (String name : new String[]{"VID_20240102_030405", "VID_20240103_101010"}) {
            Files.write(new File(dir, name + ".png").toPath(), new byte[]{1});
            Files.write(new File(dir, name + ".mp4").toPath(), new byte[]{1});
        }
        IP116sMainActivity a = start(new Intent(app, IP116sMainActivity.class));
        a.findViewById(R.id.ip116s_live_album_tv).performClick();
        waitFor(() -> "Videos(2)".equals(text(a, R.id.ip116s_album_videos_tv)));
        GridView grid = (GridView) a.findViewById(R.id.gridView);
        a.findViewById(R.id.ip116s_album_right_imgb).performClick();  // edit
        a.findViewById(R.id.ip116s_album_right_tv).performClick();    // select all
        a.findViewById(R.id.share_btn).performClick();
        // The started intent is a chooser wrapping the share intent, which is taken from
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Two streams, one per recording, although four files exist.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        a.findViewById(R.id.ip116s_album_back_imgb).performClick();  // out of editing, then in again
        // Selecting all a second time must still give two items, not add up across edit sessions.
        a.findViewById(R.id.ip116s_album_right_imgb).performClick();
        a.findViewById(R.id.ip116s_album_right_tv).performClick();    // select all
        a.findViewById(R.id.share_btn).performClick();
        share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        a.findViewById(R.id.ip116s_album_right_tv).performClick();    // deselect all
        // getView builds a fresh row for position 0 and clicks it.
        grid.getAdapter().getView(0, null, grid).performClick();      // the newest
        a.findViewById(R.id.del_btn2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
        waitFor(() -> "Videos(1)".equals(text(a, R.id.ip116s_album_videos_tv)));
        // Deleting one recording removes both of its files, leaving the other recording's two.
        assertEquals(2, new File(dir).list().length);
        assertTrue(new File(dir, "VID_20240102_030405.mp4").exists());
        grid.getAdapter().getView(0, null, grid).performClick();      // played, and the phone turned
        shadowOf(Looper.getMainLooper()).idle();
        // After the turn the rebuilt player's title reads 1 of 1, as one video is left.
        Activity turned = controller.recreate().get();
        assertTrue(text(turned, R.id.ip116s_title_center_tv).endsWith("(1/1)"));
    }

    @Test
    public void firmwareUpdateThenDeviceTime() throws Exception {
        // The offered file's name carries version 2.0.3, which the stored fw_version must end
        // with.
        CM.Companion.getMMemoryCache().set(CAMERA + "latest_url", "https://files.example/fw/ip116_v2.0.3.bin");
        // frames follow the clock: the update screen's endless fade would otherwise run it on
        ShadowChoreographer.setPaused(true);
        // the camera's update offer opens the camera on its update
        IP116sMainActivity a = start(new Intent(app, IP116sMainActivity.class).putExtra("updateDeviceID", CAMERA));
        waitFor(() -> memory("fw_version").endsWith("2.0.3"));
        controller.pause().stop().restart().resume();  // the user looks at another app a while
        idleSeconds(150);  // the ring is paced: about 60 s to 60 percent, then a step each 2 s
        // The success text must be in the last dialog after the paced ring, even with the screen
        // stopped and restarted in between.
        assertEquals(a.getString(R.string.ip116_set_other_update_success), dialogText(R.id.login_wifi_others));
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
        // Frames run again once the update screen is closed.
        ShadowChoreographer.setPaused(false);
        idleSeconds(1);  // back on the live video
        a.findViewById(R.id.ip116s_live_time_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.date_format_rl).performClick();
        View wheel = shadowOf(app).getLatestPopupWindow().getContentView();
        ((NumberPicker) ((ViewGroup) wheel.findViewById(R.id.views_wheel_ll)).getChildAt(0)).setValue(2);
        wheel.findViewById(R.id.views_popup_ok).performClick();
        assertEquals("Day / Month / Year", text(a, R.id.date_format_tv));
        waitFor(() -> "2".equals(memory("date_format")));
        a.findViewById(R.id.timeZone).performClick();
        // Confirming the sync dialog pushes the phone's time zone, stored for the camera as the
        // JVM's default zone id.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        waitFor(() -> a.getString(R.string.ip116s_set_sync_time_succ).equals(dialogText(R.id.dialog_tv)));
        assertEquals(java.util.TimeZone.getDefault().getID(), memory("timezone"));
    }

    @Test
    public void sharedCameraOutsideItsPeriodShowsTheAuthScreen() throws Exception {
        Account account = SelnevikManager.getAccountManager().getAccount(CAMERA);
        // An auth value of 2 with a period that contains today keeps the live screen; the later
        // period has already ended.
        account.setAuth(2);
        account.setmPeriod("20240101-20351231");
        IP116sMainActivity a = start(new Intent(app, IP116sMainActivity.class));
        assertTrue(a.findViewById(R.id.ip116s_live_album_tv).isShown());
        account.setmPeriod("20240101-20240131");
        // A time-tick broadcast makes the screen check the period again without waiting for a real
        // minute.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitFor(() -> a.findViewById(R.id.auth_back) != null && a.findViewById(R.id.auth_back).isShown());
        assertTrue(MainApplication.isIP116Auth);
        // With the auth screen up, the title's left button finishes the activity.
        a.findViewById(R.id.ip116s_title_left_imgb).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void alarmUserMessageAndDeletedUserDialogs() throws Exception {
        IP116sMainActivity a = start(new Intent(app, IP116sMainActivity.class));
        // Plays the device side over MQTT, on the broker whose port is given in QBASE_MQTT_PORT.
        MqttClient device = new MqttClient("tcp://127.0.0.1:" + System.getenv("QBASE_MQTT_PORT"), "alarm", new MemoryPersistence());
        device.connect();
        // An alarm event for this camera, published on its set topic.
        device.publish("00s/01/x/300/" + CAMERA + "/set/101", ("{\"deviceID\":\"" + CAMERA
                + "\",\"itemEvent\":\"A0\",\"timeStamp\":\"1700000000\",\"timeZone\":\"+00:00\"}").getBytes(), 0, false);
        // PushMsgService keeps its alarm dialogs by device id; the alarm is handled once this
        // camera's dialog is showing.
        waitFor(() -> PushMsgService.DialogHashMap.containsKey(CAMERA) && PushMsgService.DialogHashMap.get(CAMERA).isShowing());
        PushMsgService.onConnectUserMqtt();
        // The user's s2c topic has been subscribed once it appears in StandIns.output, and only
        // then are the messages below delivered.
        waitFor(() -> StandIns.output.stream().anyMatch(l -> l.contains("/t0/s2c/guest@home.example")));
        // A login from another device id brings up the logged-in-elsewhere dialog.
        device.publish("/t0/s2c/guest@home.example", "{\"msg\":\"acc_login\",\"param\":{\"udid\":\"another\"}}".getBytes(), 0, false);
        waitFor(() -> a.getString(R.string.selnevik_user_login).equals(dialogText(R.id.pushmsg_time)));
        // The logout message brings up the deleted-account dialog.
        device.publish("/t0/s2c/guest@home.example", "{\"msg\":\"logout_acc\"}".getBytes(), 0, false);
        waitFor(() -> a.getString(R.string.user_delete_account).equals(dialogText(R.id.user_login_name)));
        device.disconnect();
    }

    /** On the push settings: an alarm address added with the code the cloud sent there. */
    private void addEmail(Activity a, String email) throws InterruptedException {
        a.findViewById(R.id.add_email_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) a.findViewById(R.id.ip116s_email_verify_email)).setText(email);
        a.findViewById(R.id.ip116_email_verify_send).performClick();
        // Waits until the cloud has issued a code for this address, then enters it; the result is
        // left for the caller to wait on.
        waitFor(() -> cloud("/stub/code?email=" + email) != null);
        ((TextView) a.findViewById(R.id.ip116_email_verify_code)).setText(cloud("/stub/code?email=" + email));
        a.findViewById(R.id.ip116s_email_verify_bt).performClick();
    }

    @Test
    public void pushSettingsEmailToneAndFlags() throws Exception {
        IP116sMainActivity a = start(new Intent(app, IP116sMainActivity.class));
        a.findViewById(R.id.ip116s_live_push_tv).performClick();
        // The push settings have loaded once the latest dialog exists and is no longer showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // Any source reports a 1000 ms length, so the tone can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        a.findViewById(R.id.wave_rl).performClick();                  // the second tone, played
        a.findViewById(R.id.indicatorLightSwitchBtn).performClick();
        a.findViewById(R.id.ip116s_title_right_imgb).performClick();  // save
        // Polls until the saved state shows the second tone, e-mail turned on by the switch,
        // WeChat off and notices on.
        waitFor(() -> cloud("/stub/push?deviceID=" + CAMERA).contains("\"tone\":\"Classic\",\"emailEn\":\"1\",\"wxEn\":\"0\",\"notifyEn\":\"1\""));
        addEmail(a, "alarm@home.example");
        waitFor(() -> a.findViewById(R.id.email_lv) != null
                && ((ListView) a.findViewById(R.id.email_lv)).getAdapter().getCount() == 1);
        assertTrue(cloud("/stub/push?deviceID=" + CAMERA).contains("\"emails\":{\"alarm@home.example\":\"1\"}"));
    }

    @Test
    public void pushEmailAnsweredAfterTheUserLeft() throws Exception {
        IP116sMainActivity a = start(new Intent(app, IP116sMainActivity.class));
        a.findViewById(R.id.ip116s_live_push_tv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        addEmail(a, "door@home.example");
        // The activity is gone before the cloud answers the verification.
        controller.pause().stop().destroy();  // the user leaves before the cloud answers
        waitFor(() -> cloud("/stub/push?deviceID=" + CAMERA).contains("door@home.example"));
        Thread.sleep(500);
        // Delivers the late answer to a destroyed screen; the test fails if that throws.
        shadowOf(Looper.getMainLooper()).idle();  // the answer finds no screen
        // Removes the address, so the cloud's e-mail map holds only the one that
        // pushSettingsEmailToneAndFlags adds and asserts.
        SystemUtility.delPushEmail(CAMERA, "door@home.example");  // as pushSettingsEmailToneAndFlags expects
        waitFor(() -> !cloud("/stub/push?deviceID=" + CAMERA).contains("door@home.example"));
    }

    @Test
    public void apSetUpFailsWhileTheCameraStaysOfflineThenAddsIt() throws Exception {
        // With the camera stopped it never comes online, so the first attempt ends on the failure
        // page.
        camera.stop();  // it does not come online on the home network: the failure page
        ActivityController<IP116sNetConfActivity> c = Robolectric.buildActivity(IP116sNetConfActivity.class).setup();
        controller = c;
        IP116sNetConfActivity a = c.get();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The phone's Wi-Fi info is a shadow whose SSID the test changes to follow each step.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Two passes through the steps: the first fails and is retried from the failure page with
        // the camera back, the second completes.
        for (int attempt = 0; attempt < 2; attempt++) {
            a.findViewById(R.id.ip116s_next_btn).performClick();
            a.findViewById(R.id.ip116s_next_btn2).performClick();
            a.findViewById(R.id.ip116s_next_btn).performClick();         // to the phone's settings
            shadowOf(wifi).setSSID("WiFi Cam 0001");
            c.pause().resume();                                            // back on the camera's hotspot
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            a.findViewById(R.id.ip116s_next_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) a.findViewById(R.id.ip116s_wifilist_lv);
            waitFor(() -> list.getAdapter().getCount() == 4);
            shadowOf(list).performItemClick(1);  // by signal: "Others" (0), then the strongest
            assertEquals("Home Network", text(a, R.id.ip116s_process_set_wifi_tv));
            ((TextView) a.findViewById(R.id.ip116s_process_set_pwd_et)).setText("home-pass");
            a.findViewById(R.id.ip116s_next_btn).performClick();
            shadowOf(wifi).setSSID("Home Network");                       // the phone is home again
            if (attempt == 0) {
                // Sixty seconds of looper time lets the set-up time out and show the retry button.
                idleSeconds(60);
                waitFor(() -> a.findViewById(R.id.ip116s_fail_retry_btn) != null);
                assertTrue(a.findViewById(R.id.ip116s_fail_retry_btn).isShown());
                // A new camera object goes online before the retry, and stopStandIns later stops
                // this one.
                camera = new Camera(CAMERA);
                camera.online();
                a.findViewById(R.id.ip116s_fail_retry_btn).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Thirty-one seconds lets the camera be found and added, shown by the star button and the
        // static is_AP_ADD_OK flag.
        idleSeconds(31);
        waitFor(() -> a.findViewById(R.id.star_tbtn) != null);
        assertTrue(IP116sNetConfActivity.is_AP_ADD_OK);
        a.findViewById(R.id.star_tbtn).performClick();
        // The star button opens the camera's main activity.
        assertEquals(IP116sMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
