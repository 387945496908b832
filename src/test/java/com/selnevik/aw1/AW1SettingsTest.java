package com.selnevik.aw1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.base.data.CM;
import com.base.database.SelnevikManager;
import com.base.mqttServer.PushMsgService;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.MainApplication;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.ScreensTestCase;
import com.selnevik.aw1fragment.AW1SettingFragment;
import com.selnevik.aw1fragment.Aw1SettingOthersFragment;
import com.selnevik.aw1fragment.Aw1sUpdateProgressFragment;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stubs.devices.Hub;

/**
 * The AW1 hub's settings (hub 000800000001 of stubs/native/devices.conf), opened as a person opens
 * them: sign-in, the hub picked in the side menu, Settings in its home's menu; against the hub,
 * cloud and native stand-ins.
 */
public class AW1SettingsTest extends ScreensTestCase {
    private static final String HUB = "000800000001";
    private ServiceController<PushMsgService> push;
    private MainActivity main;

    @Before
    public void startPush() throws Exception {
        // Robolectric drops the main looper's messages between tests: a main-thread delivery of the
        // event bus left pending would keep it from handing on any more, so it gets one again.
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Handler handler = (Handler) poster.get(EventBusFactory.getInstance());
        handler.sendMessage(handler.obtainMessage());
        push = Robolectric.buildService(PushMsgService.class).create();
    }

    @After
    public void stopPush() {
        push.destroy();
    }

    /** Signs in, picks the hub in the side menu and opens its settings from the home's menu. */
    private void openSettings() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        signIn(login, "user@home.example", "s3cret-pass", false);
        main = open(MainActivity.class, startedActivity(MainActivity.class));
        main.findViewById(R.id.action_menuAndback).performClick();
        ListView devices = (ListView) main.findViewById(R.id.aw1_left_fastListView);
        idleUntil(() -> devices.getChildCount() > devices.getHeaderViewsCount()
                && SelnevikManager.getAccountManager().getAccount(HUB) != null
                && SelnevikManager.getAccountManager().getAccount(HUB).getOnline() == 1);
        devices.getChildAt(devices.getHeaderViewsCount()).findViewById(R.id.tv_accessory_if_liner).performClick();
        // the home offers the cloud's newer firmware once a run: not now
        idleUntil(() -> MainApplication.mAuthDeviceUpdateList.contains(HUB));
        Dialog offer = ShadowDialog.getLatestDialog();
        if (offer != null && offer.isShowing() && offer.findViewById(R.id.custom_dialog_cancel_1) != null) {
            offer.findViewById(R.id.custom_dialog_cancel_1).performClick();
        }
        main.findViewById(R.id.action_right_right_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.setting_iv).performClick();
        idleUntil(() -> content() instanceof AW1SettingFragment);
        assertTrue(content() instanceof AW1SettingFragment);
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String memory(String key) {
        return CM.Companion.getMMemoryCache().get(HUB + key);
    }

    private static String dialogText(int id) {
        View v = ShadowDialog.getLatestDialog().findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Opens a row of the settings menu. */
    private void row(int id) throws Exception {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the popup window shown last. */
    private static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Lets the main looper and the real clock run together for a while. */
    private static void pause(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void accessoriesListRenameZoneDeleteLearn() throws Exception {
        Hub hub = (Hub) device(HUB);
        openSettings();
        row(R.id.accessory_rl);
        ListView list = (ListView) main.findViewById(R.id.aw1_setaccessory_listview);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        shadowOf(list).populateItems();
        // detectors, then remotes, each kind under its heading; default names in the phone's words
        assertEquals("Detector | Detector 1 | Kitchen smoke | Detector 3 | Remote control | Remote control 4", texts(list));
        ((EditText) list.getChildAt(1).findViewById(R.id.ac_name)).setText("Front door");
        list.getChildAt(1).findViewById(R.id.type_rl).performClick();  // the name goes, the zones open
        popup(R.id.rl_home_zone).performClick();
        list.getChildAt(5).findViewById(R.id.type_rl).performClick();
        popup(R.id.rl_sos_off).performClick();
        list.getChildAt(3).findViewById(R.id.aw1_btn_del).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 5 && !ShadowDialog.getLatestDialog().isShowing());
        // learning: a known accessory is a repeat, a new one is added, then the hub is full (3)
        int[] results = {R.string.aw1s_text_accessory_repeat, R.string.aw1s_text_accessory_succ, R.string.aw1s_text_accessory_over};
        int[] signals = {2, 9, 10};
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.action_right_right_image).performClick();
            assertEquals(main.getString(R.string.aw1s_text_trigger_acc), dialogText(R.id.login_wifi_others));
            pause(1000);  // the hub hears the request, then the accessory signals
            hub.trigger(signals[i]);
            String result = main.getString(results[i]);
            idleUntil(() -> result.equals(dialogText(R.id.text_content)));
            assertEquals(result, dialogText(R.id.text_content));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        }
        // back, and again: the list as the hub keeps it
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        row(R.id.accessory_rl);
        ListView again = (ListView) main.findViewById(R.id.aw1_setaccessory_listview);
        idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 6);
        shadowOf(again).populateItems();
        assertEquals("Detector | Front door | Kitchen smoke | Detector 9 | Remote control | Remote control 4", texts(again));
        assertEquals(R.drawable.selnevik_home, image(again.getChildAt(1).findViewById(R.id.type_iv)));
        assertEquals(R.drawable.aw1s_sosoff, image(again.getChildAt(5).findViewById(R.id.type_sos)));
    }

    /** Sets the wheels of the wheel popup shown last and takes them. */
    private static void wheels(int... values) {
        ViewGroup wheels = (ViewGroup) popup(R.id.views_wheel_ll);
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        popup(R.id.views_popup_ok).performClick();
    }

    @Test
    public void timedArmDisarmSavedWithItsDaysTimeAndMode() throws Exception {
        openSettings();
        row(R.id.arm_rl);
        ViewGroup timers = (ViewGroup) main.findViewById(R.id.time_group_ll);
        assertEquals(6, timers.getChildCount());
        View second = timers.getChildAt(1);
        second.findViewById(R.id.group_switvhBtn_01).performClick();
        second.findViewById(R.id.group_mode_time_01).performClick();
        wheels(7, 30);
        second.findViewById(R.id.modes_itme_rl).performClick();
        popup(R.id.rl_homearm).performClick();
        second.findViewById(R.id.mon_checkBox).performClick();
        second.findViewById(R.id.fri_checkBox).performClick();
        main.findViewById(R.id.action_right_right_image).performClick();  // saved (cmd 2000)
        idleUntil(() -> memory("timer").contains("730"));
        row(R.id.arm_rl);
        View again = ((ViewGroup) main.findViewById(R.id.time_group_ll)).getChildAt(1);
        assertEquals("Timer 2 | 07:30 | Sun | Mon | Tue | Wed | Thu | Fri | Sat | Home arm", texts(again));
        assertTrue(((CheckBox) again.findViewById(R.id.mon_checkBox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.fri_checkBox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.sun_checkBox)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.group_switvhBtn_01)).isChecked());
    }

    @Test
    public void timeDateFormatAndSync() throws Exception {
        openSettings();
        row(R.id.time_rl);
        main.findViewById(R.id.rl_date_format).performClick();
        wheels(2);
        assertEquals("Day / Month / Year", ((TextView) main.findViewById(R.id.text_date_format_value)).getText().toString());
        main.findViewById(R.id.action_right_right_image).performClick();  // saved (cmd 2000)
        idleUntil(() -> "2".equals(memory("tm_fm")));
        row(R.id.time_rl);
        assertEquals("Day / Month / Year", ((TextView) main.findViewById(R.id.text_date_format_value)).getText().toString());
        main.findViewById(R.id.rl_sync_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        String done = main.getString(R.string.ov2_set_time_success);
        idleUntil(() -> done.equals(dialogText(R.id.pushmsg_time)));
        assertEquals(done, dialogText(R.id.pushmsg_time));
        assertEquals(TimeZone.getDefault().getID(), memory("tz_name"));
    }

    @Test
    public void othersTestModeThenFirmwareUpdate() throws Exception {
        Hub hub = (Hub) device(HUB);
        openSettings();
        // frames follow the clock: the update's endless fade would run it on
        ShadowChoreographer.setPaused(true);
        row(R.id.others_rl);
        assertEquals("v1.0.2", ((TextView) main.findViewById(R.id.text_version)).getText().toString());
        // test mode: the signal of the accessory that goes off, until it closes after ten minutes
        main.findViewById(R.id.rl_test_mode).performClick();
        Dialog test = ShadowDialog.getLatestDialog();
        pause(1000);
        hub.trigger(1);
        idleUntil(() -> test.findViewById(R.id.ll_2).isShown());
        assertEquals("Detector 1", ((TextView) test.findViewById(R.id.text_sensor_title)).getText().toString());
        assertEquals(R.drawable.aw1s_signal02, image(test.findViewById(R.id.image_sensor_singal)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(test.isShowing());
        // the cloud's newer firmware (1.2.4), flagged; the hub downloads and installs it
        idleUntil(() -> main.findViewById(R.id.text_update_flag).isShown());
        main.findViewById(R.id.rl_firmware_update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof Aw1sUpdateProgressFragment);
        String complete = main.getString(R.string.aw1s_other_update_result_complete);
        for (int i = 0; i < 4 && !complete.equals(dialogText(R.id.pushmsg_time)); i++) {
            idleUntil(() -> complete.equals(dialogText(R.id.pushmsg_time)));
        }
        assertEquals(complete, dialogText(R.id.pushmsg_time));
        assertTrue(memory("fw_ver").endsWith("1.2.4"));
        ShadowChoreographer.setPaused(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
        idleUntil(() -> content() instanceof Aw1SettingOthersFragment);
        assertTrue(content() instanceof Aw1SettingOthersFragment);
    }
}
