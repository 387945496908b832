package com.selnevik.aw1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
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
import com.chuango.ox.R;
import com.selnevik.MainApplication;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.ScreensTestCase;
import com.selnevik.aw1fragment.AW1SettingFragment;
import com.selnevik.aw1fragment.Aw1SettingOthersFragment;
import com.selnevik.aw1fragment.Aw1sUpdateProgressFragment;


import java.time.Duration;
import java.util.List;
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
public abstract class AW1TestCase extends ScreensTestCase {
    static final String HUB = "000800000001";
    private ServiceController<PushMsgService> push;
    MainActivity main;

    @Before
    public void startPush() throws Exception {
        push = Robolectric.buildService(PushMsgService.class).create();
    }

    @After
    public void stopPush() {
        push.destroy();
    }

    /** Signs in, picks the hub in the side menu and opens its settings from the home's menu. */
    void openSettings() throws Exception {
        home("user@home.example", "s3cret-pass");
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

    /** Signs in and picks the hub ("Hall") in the side menu. */
    void home(String email, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        signIn(login, email, password, false);
        main = open(MainActivity.class, startedActivity(MainActivity.class));
        main.findViewById(R.id.action_menuAndback).performClick();
        ListView devices = (ListView) main.findViewById(R.id.aw1_left_fastListView);
        idleUntil(() -> hall(devices) != null && SelnevikManager.getAccountManager().getAccount(HUB) != null
                && SelnevikManager.getAccountManager().getAccount(HUB).getOnline() == 1);
        hall(devices).findViewById(R.id.tv_accessory_if_liner).performClick();
    }

    private static View hall(ListView devices) {
        for (int i = devices.getHeaderViewsCount(); i < devices.getChildCount(); i++) {
            TextView name = (TextView) devices.getChildAt(i).findViewById(R.id.device_name_tv);
            if (name != null && "Hall".contentEquals(name.getText())) {
                return devices.getChildAt(i);
            }
        }
        return null;
    }

    Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String memory(String key) {
        return CM.Companion.getMMemoryCache().get(HUB + key);
    }

    /**
     * The dialog shown last that has the view, null if none. The home may offer the camera's
     * newer firmware at any time, on top of the screen's own dialogs.
     */
    static Dialog dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    static String dialogText(int id) {
        Dialog d = dialog(id);
        return d == null ? null : ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Opens a row of the settings menu. */
    void row(int id) throws Exception {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the popup window shown last. */
    static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Lets the main looper and the real clock run together for a while. */
    static void pause(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }
}
