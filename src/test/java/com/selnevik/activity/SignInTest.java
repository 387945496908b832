/*
 * Each test runs with a PushMsgService built and this test registered on the app's event bus, so
 * connect callbacks pile up in connected until the After step unregisters and destroys the
 * service. The welcome helper lets the launcher's two-second page pass, then signIn drives the
 * form. One test follows a good sign-in into the cached credentials, the stored accounts and the
 * side menu that MainActivity shows. The others cover saved credentials that skip the form, and
 * the two toasts a failed sign-in raises.
 */
package com.selnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.database.SelnevikManager;
import com.base.event.OnConnectCallbackDIB;
import com.base.mqttServer.PushMsgService;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.MainApplication;
import com.selnevik.aw1fragment.AW1MainFragment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in on the launcher, LoginActivity, against the cloud stand-in: its messages, remember me,
 * and the main screen a sign-in opens.
 */
public class SignInTest extends ScreensTestCase {
    /**
     * Filled only by onEvent, one device id per connect callback. A copy-on-write list lets the
     * bus add entries while assertions read it.
     */
    private final List<String> connected = new CopyOnWriteArrayList<>();
    private ServiceController<PushMsgService> push;
    private MainApplication app;

    /**
     * The bus calls this only between startPush's register and stopApp's unregister. A successful
     * sign-in is expected to report the account e-mail itself as an id here.
     */
    public void onEvent(OnConnectCallbackDIB e) {
        connected.add(e.getDeviceId());
    }

    @Before
    public void startPush() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, so it is running before any screen signs in.
        push = Robolectric.buildService(PushMsgService.class).create();
        // Registration comes after the service exists, so every callback the service raises has a
        // listener.
        EventBusFactory.getInstance().register(this);
    }

    @After
    public void stopApp() {
        // Unregistering first means no event reaches this instance once its service is gone.
        EventBusFactory.getInstance().unregister(this);
        push.destroy();
    }

    /** The launcher after its two seconds of welcome page. */
    private LoginActivity welcome() {
        // A null intent starts the launcher as from the home screen, with no extras.
        LoginActivity login = open(LoginActivity.class, null);
        // The main looper's clock is moved two seconds, so delayed posts of up to that time run
        // and the sign-in controls appear.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return login;
    }

    @Test
    public void signInOpensTheMainScreen() throws Exception {
        LoginActivity login = welcome();
        // texts gathers the visible strings of the welcome area, so this pins both buttons and
        // their order.
        assertEquals("SIGN IN | SIGN UP", texts(login.findViewById(R.id.login_welcome_rlt)));
        // The last argument is true here and false in the failure tests; afterwards the cache
        // reports remember set and keeps the password.
        signIn(login, EMAIL, PASSWORD, true);
        // Returns the intent of the MainActivity the sign-in started, or null if none was started.
        Intent intent = startedActivity(MainActivity.class);
        assertNotNull(intent);
        assertTrue(app.getCache().isRemember());
        assertEquals(PASSWORD, app.getCache().getPassword());
        assertTrue(connected.contains(EMAIL));
        // Three accounts are stored after sign-in: the menu below shows the e-mail, "Hall" and
        // "Door".
        assertEquals(3, SelnevikManager.getAccountManager().getAccountList().size());

        // Opening MainActivity with the captured intent gives it the same extras the sign-in
        // passed on.
        MainActivity main = open(MainActivity.class, intent);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AW1MainFragment);
        // The side menu, from the home's menu button: the account and its devices, the hub online.
        main.findViewById(R.id.action_menuAndback).performClick();
        ListView devices = (ListView) main.findViewById(R.id.aw1_left_fastListView);
        // Waits both for a device row past the list's header views and for hub 000800000001 to
        // report online (1). The online check guards the status icon asserted below.
        idleUntil(() -> devices.getChildCount() > devices.getHeaderViewsCount()
                && SelnevikManager.getAccountManager().getAccount("000800000001").getOnline() == 1);
        String menu = texts(main.findViewById(R.id.menu_frame));
        // The menu text is the failure message, so a failed run shows what the menu held.
        assertTrue(menu, menu.contains(EMAIL) && menu.contains("Hall") && menu.contains("Door"));
        assertEquals(3, devices.getAdapter().getCount());
        // The first child after the header views is the first device, expected to be the hub named
        // Hall.
        View hall = devices.getChildAt(devices.getHeaderViewsCount());
        assertEquals("Hall", ((TextView) hall.findViewById(R.id.device_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, hall.findViewById(R.id.device_status_ic).getVisibility());
    }

    @Test
    public void rememberedAccountSignsInByItself() throws Exception {
        // The cache is filled before the launcher opens, so LoginActivity finds saved credentials
        // on its first start.
        app.getCache().setUsername(EMAIL);
        app.getCache().setPassword(PASSWORD);
        app.getCache().setRemember(true);
        open(LoginActivity.class, null);
        // No welcome wait or form input comes first: MainActivity must already have been started.
        assertNotNull(startedActivity(MainActivity.class));
        // Still remembered, for the next start.
        assertTrue(app.getCache().isRemember());
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        // A known e-mail with a wrong password, with remember off.
        signIn(welcome(), EMAIL, "not-the-password", false);
        String message = app.getString(R.string.selnevik_toast_status_accounterror);
        // The toast follows the cloud's reply, so the test idles until the latest toast carries
        // the expected text before asserting it.
        idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownAccountShowsItsMessage() throws Exception {
        // An e-mail the cloud has no account for gives a different string from the wrong-password
        // case.
        signIn(welcome(), "nobody@home.example", PASSWORD, false);
        String message = app.getString(R.string.selnevik_toast_zhanghaoweizhuce);
        idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
