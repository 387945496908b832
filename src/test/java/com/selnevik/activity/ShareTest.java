package com.selnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.fragment.AcessSettingFragment;
import com.selnevik.fragment.MySharesFragment;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sharing from the side menu: My shares, then AcessSettingFragment for the camera the guest shares
 * with the user (stubs/cloud/accounts.conf); each change saved on the cloud. Stopping the share
 * comes last (by name).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShareTest extends ScreensTestCase {
    private static final String CAMERA = "000100000001";

    /** My shares, from the side menu, with the guest's one share listed. */
    private MainActivity myShares() throws Exception {
        MainActivity main = signedIn("guest@home.example", "guest-pass");
        main.findViewById(R.id.tvMyShares).performClick();
        idleUntil(() -> front(main) instanceof MySharesFragment && shares(main).getAdapter() != null);
        return main;
    }

    private static ListView shares(MainActivity main) {
        return (ListView) main.findViewById(R.id.shares_list);
    }

    /** The share's access page, from its row. */
    private static void openShare(MainActivity main) throws Exception {
        idleUntil(() -> front(main) instanceof MySharesFragment && shares(main).getAdapter() != null
                && shares(main).getAdapter().getCount() == 1);
        ListView list = shares(main);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idleUntil(() -> front(main) instanceof AcessSettingFragment);
    }

    /** OK on the title bar: saved, then back on My shares. */
    private static void save(MainActivity main) throws Exception {
        main.findViewById(R.id.action_right_right_image).performClick();
        idleUntil(() -> front(main) instanceof MySharesFragment);
    }

    /** The camera as the user's account has it on the cloud, or null. */
    private static JSONObject share() throws Exception {
        JSONArray devices = new JSONObject(cloud("/stub/account?email=" + EMAIL)).getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (CAMERA.equals(devices.getJSONObject(i).getString("deviceID"))) {
                return devices.getJSONObject(i);
            }
        }
        return null;
    }

    private static String saved() throws Exception {
        JSONObject s = share();
        return s == null ? null : s.getString("auth") + " " + s.getString("shareAlias") + " " + s.getString("period")
                + " " + s.getString("time") + " " + s.getString("day");
    }

    private static void idleUntilSaved(String expected) throws Exception {
        idleUntil(() -> {
            try {
                return expected.equals(saved());
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(expected, saved());
    }

    /** Turns the time wheels of the open popup to hour:minute and takes it. */
    private static void pickTime(int hour, int minute) {
        android.view.ViewGroup wheels = (android.view.ViewGroup) popup().getContentView().findViewById(R.id.views_wheel_ll);
        ((NumberPicker) wheels.getChildAt(0)).setValue(hour);
        ((NumberPicker) wheels.getChildAt(1)).setValue(minute);
        popup().getContentView().findViewById(R.id.views_popup_ok).performClick();
    }

    /** Taps the day (1 to 20: the first cell of that number is in the month shown) and takes it. */
    private static void pickDay(int day) {
        GridView grid = (GridView) popup().getContentView().findViewById(R.id.views_calendar_grid);
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            c.setTime((Date) grid.getAdapter().getItem(i));
            if (c.get(Calendar.DATE) == day) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        popup().getContentView().findViewById(R.id.views_popup_ok).performClick();
    }

    @Test
    public void accessFullThenGeneral() throws Exception {
        MainActivity main = myShares();
        String shown = texts(shares(main));
        assertTrue(shown, shown.contains("Sam (user@home.example)") && shown.contains("Porch: general"));
        openShare(main);
        assertEquals("07:00 | 22:00", ((TextView) main.findViewById(R.id.time_star_tv)).getText() + " | "
                + ((TextView) main.findViewById(R.id.time_end_tv)).getText());

        // Full access: no limits.
        main.findViewById(R.id.admin_full).performClick();
        save(main);
        idleUntilSaved("advance Sam   ");

        // General access on week days with a daily window: Sunday added to Monday to Friday.
        openShare(main);
        main.findViewById(R.id.admin_user).performClick();
        main.findViewById(R.id.checkbox_sun).performClick();
        main.findViewById(R.id.week_time_star).performClick();
        pickTime(8, 0);
        main.findViewById(R.id.week_time_end).performClick();
        pickTime(17, 30);
        save(main);
        idleUntilSaved("general Sam  0800-1730 123457");

        // General access for a date period instead, from the 1st to the 20th of this month.
        openShare(main);
        main.findViewById(R.id.by_date_checkBox).performClick();
        main.findViewById(R.id.date_time_star).performClick();
        pickDay(1);
        main.findViewById(R.id.date_time_end).performClick();
        pickDay(20);
        save(main);
        String month = String.format("%1$tY%1$tm", Calendar.getInstance());
        idleUntilSaved("general Sam " + month + "01-" + month + "20  ");
    }

    @Test
    public void stopSharing() throws Exception {
        MainActivity main = myShares();
        openShare(main);
        main.findViewById(R.id.ivStopSharing).performClick();
        save(main);
        idleUntil(() -> {
            try {
                return share() == null;
            } catch (Exception e) {
                return false;
            }
        });
        assertNull(share());
        // Back on My shares, which has no share left.
        idleUntil(() -> shares(main).getAdapter() != null && shares(main).getAdapter().getCount() == 0);
        assertTrue(front(main) instanceof MySharesFragment);
        assertEquals(0, shares(main).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shares_empty).getVisibility());
    }
}
