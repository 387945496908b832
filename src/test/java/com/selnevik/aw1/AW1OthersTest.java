/*
 * Runs the hub's Others screen in one test: the firmware version shown, test mode reacting to an
 * accessory signal and closing on its own, then a firmware update from its flag to completion and
 * back to Others. It drives the screen with AW1TestCase's helpers (openSettings, row, dialog,
 * dialogText, memory, pause, image) and uses the Hub returned by device(HUB) to make accessory
 * signals. Test mode must come first, and the frame pause stays on from before the Others row
 * opens until the completion text has been read.
 */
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

import stubs.devices.Hub;

/**
 * The hub's other settings, test mode and firmware update, in a run of their own: the home's
 * firmware offer comes once per app start (see AW1TestCase).
 */
public class AW1OthersTest extends AW1TestCase {
    @Test
    public void othersTestModeThenFirmwareUpdate() throws Exception {
        // The cast gives access to trigger(n), which makes accessory n signal the hub.
        Hub hub = (Hub) device(HUB);
        openSettings();
        // frames follow the clock: the update's endless fade would run it on
        ShadowChoreographer.setPaused(true);
        row(R.id.others_rl);
        assertEquals("v1.0.2", ((TextView) main.findViewById(R.id.text_version)).getText().toString());
        // test mode: the signal of the accessory that goes off, until it closes after ten minutes
        main.findViewById(R.id.rl_test_mode).performClick();
        // dialog() returns the last showing dialog that holds this view, so the test-mode dialog
        // is captured now and can still be checked with isShowing once it has closed.
        Dialog test = dialog(R.id.text_sensor_title);
        // pause() advances the looper and the real clock together in 10 ms steps, here 100 of
        // them.
        pause(1000);
        hub.trigger(1);
        idleUntil(() -> test.findViewById(R.id.ll_2).isShown());
        assertEquals("Detector 1", ((TextView) test.findViewById(R.id.text_sensor_title)).getText().toString());
        // image() compares the resource id the drawable was created from, not its pixels.
        assertEquals(R.drawable.aw1s_signal02, image(test.findViewById(R.id.image_sensor_singal)));
        // Advancing the looper clock by ten minutes in one call runs the dialog's timed close
        // without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(test.isShowing());
        // the cloud's newer firmware (1.2.4), flagged; the hub downloads and installs it
        idleUntil(() -> main.findViewById(R.id.text_update_flag).isShown());
        main.findViewById(R.id.rl_firmware_update).performClick();
        dialog(R.id.custom_dialog_ok_1).findViewById(R.id.custom_dialog_ok_1).performClick();
        // Runs the pending fragment transaction so that content() already returns the progress
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof Aw1sUpdateProgressFragment);
        String complete = main.getString(R.string.aw1s_other_update_result_complete);
        // Gives the install up to four more idleUntil rounds and stops early once the text
        // matches, so a slow install gets several waits before the assertion below fails.
        for (int i = 0; i < 4 && !complete.equals(dialogText(R.id.pushmsg_time)); i++) {
            idleUntil(() -> complete.equals(dialogText(R.id.pushmsg_time)));
        }
        assertEquals(complete, dialogText(R.id.pushmsg_time));
        // The stored version is read from the memory cache under HUB + "fw_ver".
        assertTrue(memory("fw_ver").endsWith("1.2.4"));
        // Frames are allowed to run again only after the completion text has been read, before the
        // update screen is left.
        ShadowChoreographer.setPaused(false);
        dialog(R.id.wifi_other_dialog_CANCEL_1).findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
        idleUntil(() -> content() instanceof Aw1SettingOthersFragment);
        assertTrue(content() instanceof Aw1SettingOthersFragment);
    }
}
