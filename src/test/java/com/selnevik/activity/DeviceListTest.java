package com.selnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.base.data.CM;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.event.LoginMessage;
import com.base.event.OnDisconnectCallbackDIB;
import com.base.utils.EventBusFactory;
import com.belrazo.activity.WDB80MainActivity;
import com.chuango.ox.R;
import com.selnevik.aw1fragment.AW1MainFragment;
import com.selnevik.ip116.IP116sMainActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The side menu's device list: online dots, pull to refresh and its timeouts, delete a device,
 * open each kind of device. The delete comes last (by name): the cloud stand-in serves the class.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceListTest extends ScreensTestCase {
    private static final String HUB = "000800000001", CAMERA = "000100000001", BELL = "000p00000001";
    private final List<String> logins = new CopyOnWriteArrayList<>();
    private final List<String> disconnected = new CopyOnWriteArrayList<>();

    public void onEvent(LoginMessage e) {
        logins.add(e.getDeviceId());
    }

    public void onEvent(OnDisconnectCallbackDIB e) {
        disconnected.add(e.getDeviceId());
    }

    @After
    public void leaveBus() {
        EventBusFactory.getInstance().unregister(this);
    }

    private static Account account(String gid) {
        return SelnevikManager.getAccountManager().getAccount(gid);
    }

    /** The menu with the account's devices listed, the hub and the camera online. */
    private MainActivity menu() throws Exception {
        EventBusFactory.getInstance().register(this);
        MainActivity main = signedIn(EMAIL, PASSWORD);
        ListView list = list(main);
        idleUntil(() -> list.getAdapter().getCount() == 3 && account(HUB) != null && account(HUB).getOnline() == 1
                && account(CAMERA).getOnline() == 1);
        assertEquals(1, account(CAMERA).getOnline());
        return main;
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.aw1_left_fastListView);
    }

    /** The device's row as the list draws it. */
    private static View row(MainActivity main, String gid) {
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (gid.equals(((Account) list.getAdapter().getItem(i)).getGid())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static int dot(MainActivity main, String gid) {
        return row(main, gid).findViewById(R.id.device_status_ic).getVisibility();
    }

    private static int spinner(MainActivity main, String gid) {
        return row(main, gid).findViewById(R.id.progressBar_connecting).getVisibility();
    }

    /** A finger pulls the list down from its top. */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 30; y <= 405; y += 25) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 405, 0));
    }

    @Test
    public void dotsAndRefresh() throws Exception {
        MainActivity main = menu();
        // The hub and camera online, the doorbell without a dot; the camera shared to this account.
        assertEquals(View.VISIBLE, dot(main, HUB));
        assertEquals(View.GONE, spinner(main, HUB));
        assertEquals(View.GONE, dot(main, BELL));
        assertEquals(View.GONE, row(main, HUB).findViewById(R.id.device_share_icon).getVisibility());
        assertEquals(View.VISIBLE, row(main, CAMERA).findViewById(R.id.device_share_icon).getVisibility());

        // Pulled: each device checked again (signed in to afresh), then online from its status.
        logins.clear();
        pullDown(list(main));
        idleUntil(() -> logins.containsAll(List.of(HUB, CAMERA, BELL)) && account(HUB).getOnline() == 1);
        assertTrue(logins.containsAll(List.of(HUB, CAMERA, BELL)));
        assertEquals(View.VISIBLE, dot(main, HUB));

        // Without a network nothing is asked: the checking devices drop to offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullDown(list(main));
        idleUntil(() -> account(HUB).getOnline() == 0);
        assertEquals(0, account(CAMERA).getOnline());
        assertEquals(View.VISIBLE, dot(main, HUB));
        assertEquals(View.GONE, spinner(main, HUB));
    }

    @Test
    public void openEachKindThenDeleteOne() throws Exception {
        MainActivity main = menu();
        // The hub: its home in front, the menu closed.
        row(main, HUB).findViewById(R.id.tv_accessory_if_liner).performClick();
        idleUntil(() -> !main.getSlidingMenu().isMenuShowing());
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertEquals(HUB, CM.Companion.getMCache().getAW1Gid());
        assertTrue(front(main) instanceof AW1MainFragment);
        // The camera (online) and the doorbell open their own screens.
        row(main, CAMERA).findViewById(R.id.tv_accessory_if_liner).performClick();
        assertNotNull(startedActivity(IP116sMainActivity.class));
        row(main, BELL).findViewById(R.id.tv_accessory_if_liner).performClick();
        assertTrue(startedActivity(WDB80MainActivity.class).getBooleanExtra("isfirst", false));

        // Delete the camera shared to this account: off the account on the cloud, its MQTT session
        // ended, the list reloaded without it.
        row(main, CAMERA).findViewById(R.id.aw1_leftmenu_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> disconnected.contains(CAMERA) && account(CAMERA) == null && !cloudAccount().contains(CAMERA));
        assertTrue(disconnected.contains(CAMERA));
        assertFalse(cloudAccount().contains(CAMERA));
        assertNull(account(CAMERA));
        assertEquals(2, list(main).getAdapter().getCount());
    }

    private static String cloudAccount() {
        return cloud("/stub/account?email=" + EMAIL);
    }
}
