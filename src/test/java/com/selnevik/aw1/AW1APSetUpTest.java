package com.selnevik.aw1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.base.database.SelnevikManager;
import com.chuango.ox.R;
import com.selnevik.activity.Aw1NetConfActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.ScreensTestCase;
import com.selnevik.aw1fragment.AW1APGuideFragment;
import com.selnevik.aw1fragment.Aw1APSuccFragment;
import com.selnevik.aw1fragment.Aw1APWifiProblem;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The hub's first set-up in AP mode (Aw1NetConfActivity, AW1APGuideFragment), from sign-in, the
 * side menu's "add device" and the hub, against hub 000800000002 waiting on its access point
 * (stubs/devices Hub, ap=1), the broker and the cloud stand-in.
 */
public class AW1APSetUpTest extends ScreensTestCase {
    private static final String HUB = "000800000002";
    private ActivityController<Aw1NetConfActivity> controller;
    private final WifiInfo wifi = ShadowWifiInfo.newInstance();

    @After
    public void closeSetUp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** A person taps only what is shown. */
    private static void tap(View v) {
        assertTrue(v.isShown());
        v.performClick();
    }

    /** The phone's Wi-Fi joins the network. */
    private void join(String ssid) {
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Fragment page() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.frame_root_net_config);
    }

    /** Back from the phone's settings on the hub's access point: the guide asks the hub for its networks. */
    private void onHubAccessPoint() throws InterruptedException {
        join("OX+0002");
        controller.pause().resume();
        idleSeconds(3);
        Aw1NetConfActivity a = controller.get();
        idleUntil(() -> a.getinfo.getSsid_Info() != null);
        long end = SystemClock.uptimeMillis() + 2000;  // its key (2007) follows half a second on
        idleUntil(() -> SystemClock.uptimeMillis() >= end);
        tap(a.findViewById(R.id.btn_get_wifilist));
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_wifilist);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);  // the strongest
        assertEquals("Home Network", ((EditText) a.findViewById(R.id.edit_wifi_name)).getText().toString());
    }

    @Test
    public void wifiProblemThenTheHubJoinsTheAccount() throws Exception {
        MainActivity main = signedIn(null);
        main.findViewById(R.id.action_menuAndback).performClick();
        tap(main.findViewById(R.id.add_dev));
        idleUntil(() -> main.findViewById(R.id.add_db20_device_rl) != null);
        tap(main.findViewById(R.id.add_db20_device_rl));
        controller = Robolectric.buildActivity(Aw1NetConfActivity.class, startedActivity(Aw1NetConfActivity.class)).setup();
        Aw1NetConfActivity a = controller.get();
        tap(a.findViewById(R.id.btn_aw1_bg_next));
        tap(a.findViewById(R.id.aw1_ap_next_btn_1));
        tap(a.findViewById(R.id.aw1_ap_next_btn));  // to the phone's settings
        onHubAccessPoint();
        // No password: the hub is given nothing and stays on its access point; the phone goes
        // home, the hub is added to the account but never comes online.
        tap(a.findViewById(R.id.btn_aw1_ok));
        join("Home Network");
        idleSeconds(31);
        idleUntil(() -> SelnevikManager.getAccountManager().getAccount(HUB) != null);
        assertTrue(page() instanceof AW1APGuideFragment);  // still waiting for the hub
        idleSeconds(30);
        assertTrue(page() instanceof Aw1APWifiProblem);
        assertNotEquals(1, SelnevikManager.getAccountManager().getAccount(HUB).getOnline());
        // Try again, with the password this time: the hub joins the home network and comes online.
        tap(a.findViewById(R.id.btn_aw1_ap_retry));
        onHubAccessPoint();
        ((EditText) a.findViewById(R.id.edit_wifi_pwd)).setText("home-pass");
        tap(a.findViewById(R.id.btn_aw1_ok));
        join("Home Network");
        idleUntil(() -> page() instanceof Aw1APSuccFragment);
        assertTrue(page() instanceof Aw1APSuccFragment);
        assertEquals(1, SelnevikManager.getAccountManager().getAccount(HUB).getOnline());
        tap(a.findViewById(R.id.btn_aw1_ap_start));
        assertTrue(a.isFinishing());
    }
}
