/*
 * Runs the AW1 hub's settings screens end to end: the accessory list (rename, zone, delete,
 * learn), a shared hub's limits, timed arm, date format and time sync, the hub's Wi-Fi by scan and
 * by hand, and push messages with e-mail, WeChat and flags. Each test reaches its screen through
 * openSettings or home, drives it by clicking views, and waits with idleUntil. It then checks the
 * redrawn screen and what the app stored, either in the memory cache (memory) or in the cloud's
 * record (cloud). The private helpers wheels, hubWifi, changed and text hold steps used more than
 * once.
 */
package com.selnevik.aw1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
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

import androidx.test.platform.app.InstrumentationRegistry;

import com.base.data.CM;
import com.base.database.SelnevikManager;
import com.base.mqttServer.PushMsgService;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.ScreensTestCase;
import com.selnevik.aw1fragment.AW1SettingFragment;
import com.selnevik.aw1fragment.Aw1SettingOthersFragment;
import com.selnevik.aw1fragment.Aw1SettingSharedFragment;
import com.selnevik.aw1fragment.Aw1sUpdateProgressFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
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
import org.robolectric.shadows.ShadowToast;

import stubs.devices.Hub;

/** The AW1 hub's settings menu and its screens (see AW1TestCase). */
public class AW1SettingsTest extends AW1TestCase {
    @Test
    public void accessoriesListRenameZoneDeleteLearn() throws Exception {
        Hub hub = (Hub) device(HUB);
        openSettings();
        row(R.id.accessory_rl);
        ListView list = (ListView) main.findViewById(R.id.aw1_setaccessory_listview);
        // Six rows means two headings plus four accessories, as the string asserted below shows.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        // The ListView has no child views until populateItems builds them, and getChildAt below
        // depends on them.
        shadowOf(list).populateItems();
        // detectors, then remotes, each kind under its heading; default names in the phone's words
        assertEquals("Detector | Detector 1 | Kitchen smoke | Detector 3 | Remote control | Remote control 4", texts(list));
        ((EditText) list.getChildAt(1).findViewById(R.id.ac_name)).setText("Front door");
        list.getChildAt(1).findViewById(R.id.type_rl).performClick();  // the name goes, the zones open
        popup(R.id.rl_home_zone).performClick();
        // Child 5 is the remote control, whose type row opens the SOS popup instead of the zones.
        list.getChildAt(5).findViewById(R.id.type_rl).performClick();
        popup(R.id.rl_sos_off).performClick();
        // Child 3 is "Detector 3"; removing it drops the count from 6 to 5, and the wait also
        // requires the confirmation dialog to be gone.
        list.getChildAt(3).findViewById(R.id.aw1_btn_del).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 5 && !ShadowDialog.getLatestDialog().isShowing());
        // learning: a known accessory is a repeat, a new one is added, then the hub is full (3)
        int[] results = {R.string.aw1s_text_accessory_repeat, R.string.aw1s_text_accessory_succ, R.string.aw1s_text_accessory_over};
        // Paired by index with results: signal 2 comes from an accessory already known, 9 is new,
        // and 10 arrives after that.
        int[] signals = {2, 9, 10};
        // Each round opens learning, checks the waiting text, lets the hub hear the request,
        // triggers the signal, waits for the result text and closes it.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.action_right_right_image).performClick();
            assertEquals(main.getString(R.string.aw1s_text_trigger_acc), dialogText(R.id.login_wifi_others));
            pause(1000);  // the hub hears the request, then the accessory signals
            hub.trigger(signals[i]);
            String result = main.getString(results[i]);
            idleUntil(() -> result.equals(dialogText(R.id.text_content)));
            assertEquals(result, dialogText(R.id.text_content));
            // Closing the result dialog means the next round's dialogText finds that round's
            // dialogs, not this one.
            dialog(R.id.btn).findViewById(R.id.btn).performClick();
        }
        // back, and again: the list as the hub keeps it
        main.onBackPressed();
        // Runs the back navigation before the accessory row is looked up again.
        shadowOf(Looper.getMainLooper()).idle();
        row(R.id.accessory_rl);
        ListView again = (ListView) main.findViewById(R.id.aw1_setaccessory_listview);
        idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 6);
        shadowOf(again).populateItems();
        // The renamed first detector, "Detector 3" gone and "Detector 9" learned in its place, so
        // the count is back to six.
        assertEquals("Detector | Front door | Kitchen smoke | Detector 9 | Remote control | Remote control 4", texts(again));
        // The zone and SOS choices are checked by drawable resource id on the freshly built rows.
        assertEquals(R.drawable.selnevik_home, image(again.getChildAt(1).findViewById(R.id.type_iv)));
        assertEquals(R.drawable.aw1s_sosoff, image(again.getChildAt(5).findViewById(R.id.type_sos)));
    }

    @Test
    public void sharedHubSettingsShowItsAccessoriesUnchangeable() throws Exception {
        home("guest@home.example", "guest-pass");  // the hub is shared with the guest (general)
        // Takes the same menu path as openSettings, but without declining the firmware offer and
        // ending on the shared fragment.
        main.findViewById(R.id.action_right_right_image).performClick();
        popup(R.id.setting_iv).performClick();
        idleUntil(() -> content() instanceof Aw1SettingSharedFragment);
        assertTrue(main.findViewById(R.id.accessory_rl).isShown());
        // The shared fragment shows the accessory row but hides Others.
        assertFalse(main.findViewById(R.id.others_rl).isShown());
        row(R.id.accessory_rl);
        ListView list = (ListView) main.findViewById(R.id.aw1_setaccessory_listview);
        // The wait also requires that no showing dialog holds login_wifi_others, so the dialogText
        // reads below can only match the notice.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6
                && dialog(R.id.login_wifi_others) == null);
        shadowOf(list).populateItems();
        // a zone or learning an accessory: the notice instead of the zones or the learn mode
        String notice = main.getString(R.string.aw1s_text_accessory_shared);
        list.getChildAt(1).findViewById(R.id.type_rl).performClick();
        assertEquals(notice, dialogText(R.id.text_content));
        // popup() searches the latest popup window, so null here shows that no popup with the zone
        // rows opened.
        assertEquals(null, popup(R.id.rl_home_zone));
        dialog(R.id.text_content).findViewById(R.id.btn).performClick();
        // Learning (the title bar's right icon) brings up the same notice.
        main.findViewById(R.id.action_right_right_image).performClick();
        assertEquals(notice, dialogText(R.id.text_content));
    }

    /** Sets the wheels of the wheel popup shown last and takes them. */
    private static void wheels(int... values) {
        // Values go to the pickers in child order, so wheels(7, 30) sets the first wheel to 7 and
        // the second to 30; more values than pickers would fail in getChildAt.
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
        // Six timer groups are expected; the test works on the second.
        assertEquals(6, timers.getChildCount());
        View second = timers.getChildAt(1);
        second.findViewById(R.id.group_switvhBtn_01).performClick();
        second.findViewById(R.id.group_mode_time_01).performClick();
        // First wheel hour 7, second minute 30, shown as 07:30 below.
        wheels(7, 30);
        second.findViewById(R.id.modes_itme_rl).performClick();
        popup(R.id.rl_homearm).performClick();
        second.findViewById(R.id.mon_checkBox).performClick();
        second.findViewById(R.id.fri_checkBox).performClick();
        main.findViewById(R.id.action_right_right_image).performClick();  // saved (cmd 2000)
        // Waits until the hub's stored timer entry contains the value set on the wheels, which
        // shows the save reached the memory cache.
        idleUntil(() -> memory("timer").contains("730"));
        row(R.id.arm_rl);
        View again = ((ViewGroup) main.findViewById(R.id.time_group_ll)).getChildAt(1);
        // texts() lists every day label whether it is checked or not, so the checked state is
        // asserted one box at a time.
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
        // The single date-format wheel at value 2 gives the Day / Month / Year label, and the same
        // "2" is stored under tm_fm.
        wheels(2);
        assertEquals("Day / Month / Year", ((TextView) main.findViewById(R.id.text_date_format_value)).getText().toString());
        main.findViewById(R.id.action_right_right_image).performClick();  // saved (cmd 2000)
        idleUntil(() -> "2".equals(memory("tm_fm")));
        // Opening the row again shows that the label comes back from the saved value.
        row(R.id.time_rl);
        assertEquals("Day / Month / Year", ((TextView) main.findViewById(R.id.text_date_format_value)).getText().toString());
        main.findViewById(R.id.rl_sync_time).performClick();
        // The right button of the confirmation dialog starts the sync.
        dialog(R.id.btn_right).findViewById(R.id.btn_right).performClick();
        String done = main.getString(R.string.ov2_set_time_success);
        idleUntil(() -> done.equals(dialogText(R.id.pushmsg_time)));
        assertEquals(done, dialogText(R.id.pushmsg_time));
        // The hub's stored time-zone name must match the JVM's default zone id.
        assertEquals(TimeZone.getDefault().getID(), memory("tz_name"));
    }

    /** Opens the hub's Wi-Fi screen (Others, network) and waits for its scan. */
    private ListView hubWifi() throws Exception {
        openSettings();
        row(R.id.others_rl);
        // The Wi-Fi list sits three rows deep: Others, network, hub Wi-Fi.
        row(R.id.rl_network_dia);
        row(R.id.rl_hub_wifi);
        ListView list = (ListView) main.findViewById(R.id.list_wifilist);
        idleUntil(() -> list.getAdapter().getCount() == 4 && list.isShown());  // the scan, then "others"
        return list;
    }

    @Test
    public void hubWifiScanPickAndOutcome() throws Exception {
        ListView list = hubWifi();
        // The network the hub is on now is shown above the list.
        assertEquals("Home Network", ((TextView) main.findViewById(R.id.text_curren_wifi)).getText().toString());
        // Item 1 is a network other than the current one, with its password entered in the dialog;
        // changed below expects "Guest".
        shadowOf(list).performItemClick(1);
        ((EditText) dialog(R.id.edit_pwd).findViewById(R.id.edit_pwd)).setText("guest-pass");
        dialog(R.id.btn_right).findViewById(R.id.btn_right).performClick();  // ap_set (cmd 2002)
        changed("Guest");
    }

    /** The hub's next status tells the network changed, to the one named. */
    private void changed(String ssid) throws InterruptedException {
        // Shared by both Wi-Fi tests: the status dialog's text, then the SSID stored for the hub
        // in the memory cache.
        String done = main.getString(R.string.selnevik_toast_wangluoqiehuangchenggong);
        idleUntil(() -> done.equals(dialogText(R.id.pushmsg_time)));
        assertEquals(done, dialogText(R.id.pushmsg_time));
        assertEquals(ssid, memory("ssid"));
    }

    @Test
    public void hubWifiOtherNetworkWithItsSecurity() throws Exception {
        // populateItems builds the rows, including the footer with the "other network" row, so
        // main.findViewById can find it.
        shadowOf(hubWifi()).populateItems();
        row(R.id.foot_rl_others);  // the list's "other network" row
        ((EditText) main.findViewById(R.id.edit_ssid)).setText("Attic");
        // The security field opens the choices; the WPA2 row fills the field.
        row(R.id.edit_security);
        row(R.id.text_wpa2);
        assertEquals("WPA2", ((EditText) main.findViewById(R.id.edit_security)).getText().toString());
        ((EditText) main.findViewById(R.id.edit_pwd)).setText("attic-pass");
        row(R.id.btn_aw1_ok);  // ap_set (cmd 2002) with auth_mode, back to the list
        changed("Attic");
    }

    @Test
    public void pushMessagesEmailFlagsAndWeChat() throws Exception {
        openSettings();
        row(R.id.push_message_rl);
        // The cloud's settings have loaded once no showing dialog holds the progress bar.
        idleUntil(() -> dialog(R.id.step3_progressBar) == null);  // the cloud's settings
        // from Android 8 on the tone's picker is hidden: the cloud's tone goes back as it came
        assertFalse(main.findViewById(R.id.prompt_tone_rl).isShown());
        // an alarm e-mail address, added with the code the cloud sends there (a wrong one first)
        main.findViewById(R.id.indicatorLightSwitchBtn).performClick();
        row(R.id.add_email_rl);
        ((EditText) main.findViewById(R.id.ip116s_email_verify_email)).setText("alarm@home.example");
        main.findViewById(R.id.ip116_email_verify_send).performClick();
        // The cloud's record page gives the code sent to that address and returns null until one
        // exists.
        idleUntil(() -> cloud("/stub/code?email=alarm@home.example") != null);
        String code = cloud("/stub/code?email=alarm@home.example");
        ((EditText) main.findViewById(R.id.ip116_email_verify_code)).setText(code.equals("000000") ? "111111" : "000000");
        main.findViewById(R.id.ip116s_email_verify_bt).performClick();
        String wrong = main.getString(R.string.selnevik_toast_status_yanzhengmacuowu);
        // The rejected code shows only as a toast, read from ShadowToast.
        idleUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.ip116_email_verify_code)).setText(code);
        main.findViewById(R.id.ip116s_email_verify_bt).performClick();
        idleUntil(() -> main.findViewById(R.id.email_lv) != null
                && ((ListView) main.findViewById(R.id.email_lv)).getAdapter().getCount() == 1);
        assertEquals("alarm@home.example", text(R.id.email_lv));
        pause(1000);  // shown again, the screen asks the cloud twice (made again, then unhidden)
        // WeChat: its QR code, saved to the gallery as WeChat opens; a WeChat user scans it
        main.findViewById(R.id.wxSwitchBtn).performClick();
        // Turns on the WeChat switch, then opens its add row, which shows the QR dialog.
        main.findViewById(R.id.add_wx_rl).performClick();
        idleUntil(() -> dialog(R.id.qr_image) != null);
        dialog(R.id.qr_btn).findViewById(R.id.qr_btn).performClick();
        File qr = new File(SystemUtility.getQRPath(HUB));
        // The QR directory for this hub must end up holding exactly one file.
        idleUntil(() -> qr.list() != null && qr.list().length == 1);
        // Sending the QR code starts an activity of the external app, checked here by its package
        // name.
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // Records a binding on the cloud as if a user had scanned the code.
        cloud("/stub/wx/bind?deviceID=" + HUB + "&openid=wx-7&nickname=Mum");
        // Pause then resume is what the screen receives when the user comes back from the other
        // app, and it must then list the bound user.
        Instrumentation back = InstrumentationRegistry.getInstrumentation();  // back from WeChat
        back.callActivityOnPause(main);
        back.callActivityOnResume(main);
        ListView wx = (ListView) main.findViewById(R.id.wx_lv);
        idleUntil(() -> wx.getAdapter().getCount() == 1);
        assertEquals("Mum", text(R.id.wx_lv));
        wx.getChildAt(0).findViewById(R.id.videosCheckbox).performClick();  // its alarms off
        // the arm/disarm notices off, then saved
        main.findViewById(R.id.armdisarmSwitchBtn).performClick();
        main.findViewById(R.id.action_right_right_image).performClick();
        idleUntil(() -> content() instanceof AW1SettingFragment);
        // The cloud's push record after saving: the tone returned unchanged, e-mail and WeChat on,
        // notices off from the arm/disarm switch.
        String state = cloud("/stub/push?deviceID=" + HUB);
        assertTrue(state, state.contains("\"tone\":\"Default\",\"emailEn\":\"1\",\"wxEn\":\"1\",\"notifyEn\":\"0\""));
        assertTrue(state, state.contains("\"emails\":{\"alarm@home.example\":\"1\"}"));
        // The bound user's "enable" of "0" comes from the checkbox cleared above.
        assertTrue(state, state.contains("\"nickname\":\"Mum\"") && state.contains("\"enable\":\"0\""));
    }

    /** The address or name in the first row of a list of the push screen. */
    private String text(int list) {
        // Both the e-mail and WeChat lists use rows with an email_ed text, so one helper reads
        // either list.
        ListView rows = (ListView) main.findViewById(list);
        shadowOf(rows).populateItems();
        return ((TextView) rows.getChildAt(0).findViewById(R.id.email_ed)).getText().toString();
    }
}
