/*
 * Drives MainActivity as a user would: home signs in, opens the side menu and picks the Hall row,
 * then waits for the hub's home page and its mode in the memory cache. The tests then press mode
 * buttons, read history pages and date ranges, drive the camera's live view, privacy and firmware,
 * change a guest share's period at the cloud, and trigger alarms in front and behind. Assertions
 * wait on the memory cache (keys of the hub id plus a name), the content fragment, shown dialogs
 * and popups, and the history list's adapter. One PushMsgService and one MainActivity controller
 * per test are torn down in stopPush.
 */
package com.selnevik.aw1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.database.SelnevikManager;
import com.base.mqttServer.PushMsgService;
import com.chuango.ox.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.ScreensTestCase;
import com.selnevik.aw1fragment.AW1MainFragment;
import com.selnevik.aw1fragment.AW1RecordsFragment;
import com.selnevik.aw1fragment.AW1ScreenRecordsFragment;
import com.selnevik.aw1fragment.Aw1AuthFragment;
import com.selnevik.aw1fragment.Aw1sUpdateProgressFragment;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.custom.view.JazzyViewPager;
import com.selnevik.ip116.IP116sMainActivity;


import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stubs.devices.Hub;

/**
 * The AW1 hub's home, history and alarms in MainActivity, from sign-in and the hub's row in the
 * side menu, against the hub, camera and cloud stand-ins (stubs/devices, stubs/native,
 * stubs/cloud).
 */
public class AW1HomeTest extends ScreensTestCase {
    /**
     * The hub, shown as "Hall" in the side menu; its memory-cache keys all start with this id.
     */
    private static final String HUB = "000800000001";
    /**
     * The camera on the hub's second page, named "Porch"; snapshot and record folders and the
     * priv_mode key use this id.
     */
    private static final String CAMERA = "000100000001";
    private ServiceController<PushMsgService> push;
    private ActivityController<MainActivity> controller;

    @Before
    public void startPush() throws Exception {
        // Built before each test so sign-in and the alarm pushes have a running service.
        push = Robolectric.buildService(PushMsgService.class).create();
        // each test is a new run of the app: the optional firmware offer comes once a run
        MainApplication.mAuthDeviceUpdateList.clear();
    }

    @After
    public void stopPush() {
        // The paused choreographer state is global, so the frame pausing in modesSosAndHubFirmware
        // is undone before the next test.
        ShadowChoreographer.setPaused(false);
        // Null when a test failed before home built the activity; only then is teardown skipped.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        push.destroy();
    }

    /** Signs in, opens the side menu and picks the hub's row, as a person does. */
    private MainActivity home(String email, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // Two seconds of the welcome page pass so the sign-in form is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        signIn(login, email, password, false);
        // setup() takes MainActivity through create, start and resume. The controller is kept for
        // teardown and for the pause, stop and new intent of the alarm test.
        controller = Robolectric.buildActivity(MainActivity.class, startedActivity(MainActivity.class)).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.action_menuAndback).performClick();
        ListView list = (ListView) main.findViewById(R.id.aw1_left_fastListView);
        // Retries until the Hall row is laid out and the hub reports online (1); row returns null
        // until then.
        idleUntil(() -> row(list) != null && SelnevikManager.getAccountManager().getAccount(HUB).getOnline() == 1);
        row(list).findViewById(R.id.tv_accessory_if_liner).performClick();
        // memory("mode") is filled once the hub's mode arrives, so every test starts with the
        // hub's state known.
        idleUntil(() -> content(main) instanceof AW1MainFragment && !memory("mode").isEmpty());
        return main;
    }

    private static View row(ListView list) {
        // Only the rows laid out now are searched, so a Hall row outside the visible children is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.device_name_tv);
            // contentEquals compares the CharSequence from getText without turning it into a
            // String.
            if (name != null && "Hall".contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String memory(String key) {
        // Keys join the hub id and a name, e.g. HUB + "mode" gives "000800000001mode".
        return CM.Companion.getMMemoryCache().get(HUB + key);
    }

    /** The hub's state as page 0 shows it: its picture, or "alarm" while the progress turns. */
    private static int shown(MainActivity main) {
        View page = main.findViewById(R.id.center_icon);
        // Compares by the drawable's resource id: hidden gives 0, which matches no picture, so
        // mode() keeps waiting.
        return page.isShown() ? shadowOf(((ImageView) page).getDrawable()).getCreatedFromResId() : 0;
    }

    /** The view of a dialog shown, the latest first; null when none shows it. */
    private static View dialogWith(int id) {
        // Shown dialogs are scanned newest first, skipping those already dismissed, so an old
        // dialog with the same view id is not returned.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        return null;
    }

    private static Hub hub() {
        // The stub device for the hub, cast to Hub so tests can call trigger on a zone.
        return (Hub) device(HUB);
    }

    private static PullToRefreshListView records(MainActivity main) {
        return (PullToRefreshListView) main.findViewById(R.id.PullToRefresh_lv);
    }

    /** The rows of the history shown (after the list's header row). */
    private static int rows(MainActivity main) {
        // The adapter count includes the header row, hence minus one: 11 entries give 10 history
        // rows. When no list exists yet it gives -1, which no wait in this class is looking for.
        return records(main) == null ? -1 : records(main).getRefreshableView().getAdapter().getCount() - 1;
    }

    /** The name of a history row. */
    private static String row(MainActivity main, int i) {
        ListView list = records(main).getRefreshableView();
        // Position i + 1 skips the header. The row is built from the adapter with no recycled
        // view, so even rows not on screen can be read.
        return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(R.id.alarm_name)).getText().toString();
    }

    private static View popup(int id) {
        // Looks only in the most recent popup window, so the popup must have just been opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** A mode button pressed; the hub's status (1001) shows the mode's picture. */
    private static void mode(MainActivity main, int button, int picture) throws InterruptedException {
        main.findViewById(button).performClick();
        // The wait ends once the hub's status has come back and page 0 shows the mode's picture,
        // so the next press follows a settled state.
        idleUntil(() -> shown(main) == picture);
        assertEquals(picture, shown(main));
    }

    @Test
    public void modesSosAndHubFirmware() throws Exception {
        MainActivity main = home(EMAIL, PASSWORD);
        mode(main, R.id.aw1_h_disarm, R.drawable.selnevik_status_disarm);
        mode(main, R.id.aw1_h_arm, R.drawable.selnevik_status_arm);
        mode(main, R.id.aw1_h_home, R.drawable.selnevik_status_home);
        main.findViewById(R.id.aw1_h_sos).performClick();
        idleUntil(() -> main.findViewById(R.id.sos_psBar).isShown());
        // The SOS request shows its progress bar, and the hub's reply sets sos_status to "1" in
        // the cache.
        assertEquals("1", memory("sos_status"));
        // Disarming after SOS must bring page 0 back to the disarm picture.
        mode(main, R.id.aw1_h_disarm, R.drawable.selnevik_status_disarm);
        // The cloud has 1.2.4 for the hub's v1.0.2: one prompt; its update goes to the hub.
        idleUntil(() -> dialogWith(R.id.custom_dialog_ok_1) != null);
        // With frames paused they follow the clock, so the update screen's animations run as
        // idleUntil moves time on.
        ShadowChoreographer.setPaused(true);  // frames follow the clock: the progress's fade runs on
        dialogWith(R.id.custom_dialog_ok_1).performClick();
        // The hub's reported firmware version ends up in the cache; endsWith tolerates a prefix
        // before the number.
        idleUntil(() -> memory("fw_ver").endsWith("1.2.4"));
        assertTrue(content(main) instanceof Aw1sUpdateProgressFragment);
        assertEquals("1.2.4", memory("fw_ver"));
    }

    /** The guest's share of the hub gets another period at the cloud; the guest's app reloads its list. */
    private void share(String period) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://am.example:8443/uac/share/list?token="
                + CGI.INSTANCE.getUAC_TOKEN()).openConnection();
        // setDoOutput makes the connection send a body, i.e. a POST, the default method once
        // output is enabled.
        c.setDoOutput(true);
        // One entry: this hub, the guest account and the new period, as a start and end date
        // separated by a dash.
        c.getOutputStream().write(("{\"devices\":[{\"deviceID\":\"" + HUB
                + "\",\"userEmail\":\"guest@home.example\",\"period\":\"" + period + "\"}]}").getBytes());
        // Reading the response code sends the request and waits for the cloud's answer.
        assertEquals(200, c.getResponseCode());
        // the side menu pulled down
        ((FastListView.FreshOrLoadListener) controller.get().getSupportFragmentManager().findFragmentById(R.id.menu_frame)).onNeedFresh();
        // The stored account now carries the new period.
        idleUntil(() -> period.equals(SelnevikManager.getAccountManager().getAccount(HUB).getmPeriod()));
        // The time-tick broadcast makes the app look at the period again without waiting a real
        // minute.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));  // a minute on
    }

    @Test
    public void sharedAccountOutsideItsPeriodAndBack() throws Exception {
        MainActivity main = home("guest@home.example", "guest-pass");
        // The test expects this range to be over, so the hub's page turns into the authorization
        // page.
        share("20240101-20240131");
        idleUntil(() -> content(main) instanceof Aw1AuthFragment);
        assertTrue(content(main) instanceof Aw1AuthFragment);
        // A range the test expects to include today brings the home page back.
        share("20240101-20351231");
        idleUntil(() -> content(main) instanceof AW1MainFragment);
        assertTrue(content(main) instanceof AW1MainFragment);
    }

    @Test
    public void cameraPageLiveViewPrivacyAndFirmware() throws Exception {
        MainActivity main = home("guest@home.example", "guest-pass");
        // The pager is found by type among the frame's children; if there are several, the last
        // one is kept.
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.aw1_h_sensorctrl);
        JazzyViewPager pager = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            pager = frame.getChildAt(i) instanceof JazzyViewPager ? (JazzyViewPager) frame.getChildAt(i) : pager;
        }
        // Copied to a final local so the lambdas below can use it.
        JazzyViewPager jazzy = pager;
        // Two pages once the camera is loaded: the hub at 0, the camera at 1.
        idleUntil(() -> jazzy.getAdapter().getCount() == 2);
        jazzy.setCurrentItem(1);  // swiped to the camera
        // Page 1's view, looked up by its pager object, carries the camera's controls.
        View page = jazzy.findViewFromObject(1);
        assertEquals("Porch", ((TextView) page.findViewById(R.id.aw1_home_name_tv)).getText().toString());
        page.findViewById(R.id.aw1_video_play_imgb).performClick();
        // The live view has started once the logo area is visible.
        idleUntil(() -> page.findViewById(R.id.aw1_video_logo_rlt).getVisibility() == View.VISIBLE);
        ImageView sound = (ImageView) page.findViewById(R.id.ip116s_video_audio_imgv);
        sound.performClick();  // sound on
        // The sound button's picture switches to the sound-on drawable.
        assertEquals(R.drawable.w020_h_sound02, shadowOf(sound.getDrawable()).getCreatedFromResId());
        View mic = page.findViewById(R.id.ip116s_video_mic_imgv);
        // A press with all times and coordinates 0; only the action matters to the mic button.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // held: talking
        assertEquals(View.VISIBLE, page.findViewById(R.id.ip116s_talk_loading).getVisibility());
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Releasing the mic ends talking at once, with no idle needed.
        assertEquals(View.GONE, page.findViewById(R.id.ip116s_talk_loading).getVisibility());
        File snapshots = new File(SystemUtility.getIP116sSnapshotPath(CAMERA));
        page.findViewById(R.id.ip116s_video_snapshot_imgv).performClick();
        // The folder may not exist yet, which list() reports as null; the wait ends on the first
        // file named IMG_.
        idleUntil(() -> snapshots.list() != null && Arrays.stream(snapshots.list()).anyMatch(n -> n.startsWith("IMG_")));
        assertTrue(Arrays.stream(snapshots.list()).anyMatch(n -> n.startsWith("IMG_")));
        View record = page.findViewById(R.id.ip116s_video_record_imgv);
        record.performClick();
        // The on-screen timer is waited for up to four seconds, so the first recording is long
        // enough to keep.
        idleUntil(() -> "00:00:04".contentEquals(((TextView) page.findViewById(R.id.aw1_video_rectiming_tv)).getText()));
        assertEquals("00:00:04", ((TextView) page.findViewById(R.id.aw1_video_rectiming_tv)).getText().toString());
        record.performClick();
        File records = new File(SystemUtility.getIP116sRecordPath(CAMERA));
        // Stopping keeps two files in the camera's record folder.
        assertEquals(2, records.list().length);  // the recording and its picture
        // A third recording, stopped by leaving the page after one second: under four seconds, so
        // no file is added.
        record.performClick();  // a recording of under four seconds, left by a swipe: dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        jazzy.setCurrentItem(0);
        assertEquals(2, records.list().length);
        // Back on the camera page for the privacy checks.
        jazzy.setCurrentItem(1);
        // privacy on, confirmed; the camera reports it
        page.findViewById(R.id.aw1_home_priv_sbtn).performClick();
        // Turning privacy on asks for confirmation first; the camera's reply sets priv_mode to "1"
        // and shows the hint.
        dialogWith(R.id.prv_dialog_ok).performClick();
        idleUntil(() -> "1".equals(CM.Companion.getMMemoryCache().get(CAMERA + "priv_mode")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.aw1_video_hint_tv).getVisibility());
        // privacy off, once the switch shows the camera's report: sent at once, with no dialog
        CompoundButton privacy = (CompoundButton) page.findViewById(R.id.aw1_home_priv_sbtn);
        // The click below is made only once the switch reads unchecked.
        idleUntil(() -> !privacy.isChecked());
        privacy.performClick();
        idleUntil(() -> "0".equals(CM.Companion.getMMemoryCache().get(CAMERA + "priv_mode")));
        assertEquals(View.GONE, page.findViewById(R.id.aw1_video_hint_tv).getVisibility());
        // Turning privacy off opens no confirmation dialog.
        assertEquals(null, dialogWith(R.id.prv_dialog_ok));
        // the cloud has 2.0.3 for the camera, a forced update: it opens the camera on its update
        idleUntil(() -> dialogWith(R.id.custom_dialog_ok_1) != null);
        dialogWith(R.id.custom_dialog_ok_1).performClick();
        // Confirming the forced camera update starts IP116sMainActivity with the camera's id under
        // updateDeviceID.
        assertEquals(CAMERA, startedActivity(IP116sMainActivity.class).getStringExtra("updateDeviceID"));
    }

    @Test
    public void historyTabsPagesAndDateRange() throws Exception {
        // The same pattern as the title checked later, so both compare equal on the same day.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());  // the records' day
        MainActivity main = home(EMAIL, PASSWORD);
        int[] buttons = {R.id.aw1_h_disarm, R.id.aw1_h_arm, R.id.aw1_h_home};
        int[] pictures = {R.drawable.selnevik_status_disarm, R.drawable.selnevik_status_arm, R.drawable.selnevik_status_home};
        for (int i = 0; i < 21; i++) {  // twenty records at least
            // i % 3 cycles disarm, arm, home: i = 20 gives 20 % 3 = 2, home. Each press waits for
            // its picture, so 21 settled changes leave at least twenty records.
            mode(main, buttons[i % 3], pictures[i % 3]);
        }
        hub().trigger(2);  // the smoke detector, in the 24-hour zone
        // The alarm record is there once the hub's alarm_status is "1".
        idleUntil(() -> "1".equals(memory("alarm_status")));
        main.findViewById(R.id.action_right_right_image).performClick();
        // The history entry lives in the popup the right-hand title button opens.
        popup(R.id.history_iv).performClick();
        // The first page holds 10 rows; the wait also covers the fragment switch.
        idleUntil(() -> content(main) instanceof AW1RecordsFragment && rows(main) == 10);
        assertEquals(10, rows(main));
        // Loading more appends a second page, 10 rows to 20.
        records(main).onNeedLoad();  // pulled up: the next page
        idleUntil(() -> rows(main) == 20);
        assertEquals(20, rows(main));
        main.findViewById(R.id.action_menu_conent_right).performClick();  // alarms only
        // The alarms-only tab shows at least one and fewer than ten rows; that count is kept for
        // the next check.
        idleUntil(() -> rows(main) > 0 && rows(main) < 10);
        int alarms = rows(main);
        hub().trigger(2);
        records(main).onNeedFresh();  // pulled down: reloaded
        // After the pull-down reload the new alarm is one more row, and the newest row is first.
        idleUntil(() -> rows(main) == alarms + 1);
        assertEquals(alarms + 1, rows(main));
        assertTrue(row(main, 0), row(main, 0).contains("Kitchen smoke"));
        main.findViewById(R.id.action_menu_conent_Left).performClick();  // all again
        // Back to all records, the list starts again at one page of 10.
        idleUntil(() -> rows(main) == 10);
        // today, from the calendar: its records in pages
        main.findViewById(R.id.action_right_right_image).performClick();
        GridView days = (GridView) popup(R.id.views_calendar_grid);
        for (int i = 0; i < days.getCount(); i++) {
            // Each cell's item is formatted like today; only the matching cell is tapped.
            if (new SimpleDateFormat("yyyy/MM/dd").format(days.getItemAtPosition(i)).equals(today)) {
                // Tapped twice: the range picked starts and ends on the same day.
                days.performItemClick(null, i, 0);
                days.performItemClick(null, i, 0);
            }
        }
        popup(R.id.views_popup_ok).performClick();
        // Confirming the calendar opens the date-range records fragment with a first page of 10.
        idleUntil(() -> content(main) instanceof AW1ScreenRecordsFragment && rows(main) == 10);
        assertEquals(today, ((TextView) main.findViewById(R.id.action_center_title_name)).getText().toString());
        assertEquals(10, rows(main));
        records(main).onNeedLoad();
        idleUntil(() -> rows(main) == 20);
        assertEquals(20, rows(main));
    }

    @Test
    public void alarmInFrontShowsItsDialogBehindItsNotificationOpensHistory() throws Exception {
        MainActivity main = home(EMAIL, PASSWORD);
        hub().trigger(2);
        // In front, the alarm push shows a dialog whose name field starts with the hub's name and
        // the zone.
        idleUntil(() -> dialogWith(R.id.pushmsg_name) != null);
        assertTrue(texts(dialogWith(R.id.pushmsg_name)).startsWith("Hall: Kitchen smoke"));
        dialogWith(R.id.wifi_other_dialog_CANCEL_1).performClick();
        // behind: the home key
        controller.pause().stop();
        RunningAppProcessInfo behind = new RunningAppProcessInfo();
        behind.processName = main.getPackageName();
        // The app's only reported process is cached, so it counts as behind and the next alarm is
        // expected as a notification, not a dialog.
        behind.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(behind));
        hub().trigger(2);
        NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id R.string.app_name.
        idleUntil(() -> shadowOf(notes).getNotification(R.string.app_name) != null);
        Notification note = shadowOf(notes).getNotification(R.string.app_name);
        // The notification's saved intent is delivered as a new intent, then the activity restarts
        // and resumes, as when it is tapped.
        controller.newIntent(shadowOf(note.contentIntent).getSavedIntent()).restart().resume();
        // Opening it must show the history, newest first, with the smoke alarm on top.
        idleUntil(() -> content(main) instanceof AW1RecordsFragment && rows(main) > 0);
        assertTrue(row(main, 0), row(main, 0).contains("Kitchen smoke"));
    }
}
