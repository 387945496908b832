/*
 * Drives the account page behind the side menu's profile picture: nickname, picture, log-out,
 * orders, payment method, password and deletion. Each result is checked against the cloud
 * process's stub endpoints, which report an account as JSON, or null once it is deleted. Tests run
 * in name order, so the guest account's picture test comes before its deletion, while the other
 * tests use the shared seeded account. Log-out also listens on the app's event bus for device
 * disconnects, and the listener is unregistered after every test.
 */
package com.selnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.event.OnDisconnectCallbackDIB;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.cloud.activity.MyOrderActivity;
import com.selnevik.SystemUtility;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.fragment.EditeAccountFragment;
import com.selnevik.fragment.SelnevikCloudPayMethodFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The account page (EditeAccountFragment) from the side menu: nickname, picture, password, orders,
 * payment method, log out and delete the account. Guest's page comes before its delete (by name).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest extends ScreensTestCase {
    private static final String GUEST = "guest@home.example";
    /**
     * Filled by onEvent while the test's waits read it, hence a thread-safe list.
     */
    private final List<String> disconnected = new CopyOnWriteArrayList<>();

    public void onEvent(OnDisconnectCallbackDIB e) {
        disconnected.add(e.getDeviceId());
    }

    @After
    public void leaveBus() {
        EventBusFactory.getInstance().unregister(this);
    }

    /** The account page, from the account's picture at the side menu's top. */
    private MainActivity accountPage(String email, String password) throws Exception {
        // Signs in, then waits until EditeAccountFragment is the front fragment.
        MainActivity main = signedIn(email, password);
        main.findViewById(R.id.profile_image).performClick();
        idleUntil(() -> front(main) instanceof EditeAccountFragment);
        return main;
    }

    /** The activity the screen started for a result, once it has. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) throws Exception {
        // A one-slot array lets the lambda keep what it found. Each poll takes the next
        // started-for-result intent off the shadow's queue, so the intents are consumed in the
        // order they were started.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return found[0];
    }

    @Test
    public void accountPageSavesNameAndPicture() throws Exception {
        MainActivity main = accountPage(GUEST, "guest-pass");
        assertTrue(texts(main.findViewById(R.id.content_frame)).contains(GUEST));
        // The nickname, saved when the page is left (for About, from the menu).
        main.findViewById(R.id.username_edit_iv).performClick();
        ((EditText) main.findViewById(R.id.User_ed)).setText("Gus");
        // Leaving the page for About is what saves the nickname, so the wait polls the cloud until
        // the alias appears.
        main.findViewById(R.id.tvAbout).performClick();
        idleUntil(() -> cloud("/stub/account?email=" + GUEST).contains("\"alias\":\"Gus\""));
        assertTrue(cloud("/stub/account?email=" + GUEST).contains("\"alias\":\"Gus\""));
        // No picture is stored yet, so the later photo:true check shows the upload happened in
        // this test.
        assertFalse(cloud("/stub/account?email=" + GUEST).contains("\"photo\":true"));

        // A picture from the camera: the head-service terms agreed, the photo cut square, uploaded.
        main.findViewById(R.id.profile_image).performClick();
        idleUntil(() -> front(main) instanceof EditeAccountFragment);
        // A mounted external store and these two permissions let the camera path go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.iv_head_icon).performClick();
        // The first dialog holds the terms to agree to, and the popup that follows offers the
        // camera or the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult camera = startedForResult(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "head.jpg");
        // The camera's side of the exchange: a black 640×480 JPEG is written to head.jpg in
        // external storage before the OK result is handed back.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = startedForResult(main);
        assertEquals(ClipHeaderActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is asked for a 400-pixel side.
        assertEquals(400, crop.intent.getIntExtra("side_length", 0));
        ClipHeaderActivity clip = open(ClipHeaderActivity.class, crop.intent);
        clip.findViewById(R.id.clip_ok).performClick();
        // The crop activity's own result code and intent are passed back, as Android would do when
        // it finishes.
        shadowOf(main).receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        idleUntil(() -> cloud("/stub/account?email=" + GUEST).contains("\"photo\":true"));
        assertTrue(cloud("/stub/account?email=" + GUEST).contains("\"photo\":true"));

        // A picture from the gallery, from the row around the picture: cut the same way.
        main.findViewById(R.id.rl_icon).performClick();
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult gallery = startedForResult(main);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The gallery answer carries the photo's URI, and the crop started next must receive that
        // same URI.
        assertEquals(Uri.fromFile(photo), startedForResult(main).intent.getData());
    }

    @Test
    public void deleteAccount() throws Exception {
        MainActivity main = accountPage(GUEST, "guest-pass");
        main.findViewById(R.id.delpwdBtn).performClick();
        // The confirmation popup asks for the password again before the deletion is sent.
        PopupWindow confirm = popup();
        ((EditText) confirm.getContentView().findViewById(R.id.views_edit_account_pwd)).setText("guest-pass");
        confirm.getContentView().findViewById(R.id.views_popup_ok).performClick();
        // Once the account is removed, the cloud returns null for it.
        idleUntil(() -> cloud("/stub/account?email=" + GUEST) == null);
        assertNull(cloud("/stub/account?email=" + GUEST));
        // The page says which account went.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_only_ok) != null);
        assertEquals(GUEST, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
    }

    @Test
    public void logOut() throws Exception {
        // Registered before sign-in so that disconnects from the whole session are seen.
        EventBusFactory.getInstance().register(this);
        MainActivity main = accountPage(EMAIL, PASSWORD);
        // Taken before log-out, because the cloud's session entry for this token must be gone
        // afterwards.
        String token = CGI.INSTANCE.getUAC_TOKEN();
        // Expected disconnects: the account's own session, by email, plus one per device on the
        // account.
        List<String> sessions = new ArrayList<>(List.of(EMAIL));
        for (Account device : SelnevikManager.getAccountManager().getAccountList()) {
            sessions.add(device.getGid());
        }
        // This phone gets the devices' alarms (as a push set-up subscribes it).
        SystemUtility.psbUserListSub(SelnevikManager.getAccountManager().getAccountList(), main);
        idleUntil(() -> !cloud("/stub/push?deviceID=000800000001").contains("\"subscribers\":[]"));
        assertFalse(cloud("/stub/push?deviceID=000800000001").contains("\"subscribers\":[]"));

        main.findViewById(R.id.logoutBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Log-out must do all three: end the cloud session, empty the push subscribers and
        // disconnect every listed session.
        idleUntil(() -> cloud("/stub/session?token=" + token) == null
                && cloud("/stub/push?deviceID=000800000001").contains("\"subscribers\":[]")
                && disconnected.containsAll(sessions));
        assertNull(cloud("/stub/session?token=" + token));
        assertTrue(cloud("/stub/push?deviceID=000800000001").contains("\"subscribers\":[]"));
        // When a disconnect is missing, the failure message shows both lists.
        assertTrue(disconnected + " " + sessions, disconnected.containsAll(sessions));
        // Back to the sign-in, which forgets the password.
        assertTrue(main.isFinishing());
        // The sign-in activity from the test base stays open while the main screen finishes.
        assertFalse(login.isFinishing());
        assertTrue(SystemUtility.isLogout);
        // The stored password is emptied to an empty string, not set to null.
        assertEquals("", CM.Companion.getMCache().getPassword());
    }

    @Test
    public void ordersPayMethodAndPassword() throws Exception {
        MainActivity main = accountPage(EMAIL, PASSWORD);
        // My orders: the plan of the cloud storage sign-in.
        main.findViewById(R.id.tvMyOrder).performClick();
        // The orders screen is opened from the intent the account page started.
        Activity orders = open(MyOrderActivity.class, startedActivity(MyOrderActivity.class));
        assertEquals("basic", ((TextView) orders.findViewById(R.id.orders_plan)).getText().toString());

        // The payment method: WeChat Pay chosen, then PayPal; nothing is paid.
        main.findViewById(R.id.tvPayMethod).performClick();
        idleUntil(() -> front(main) instanceof SelnevikCloudPayMethodFragment);
        // Each choice turns its own icon blue and resets the other to the plain drawable, so the
        // two checks after each click cover both rows.
        main.findViewById(R.id.rlWeChatPay).performClick();
        assertEquals(R.drawable.selnevik_complete_blue, icon(main, R.id.ivWeChatPayIcon));
        assertEquals(R.drawable.selnevik_, icon(main, R.id.ivPayPalIcon));
        main.findViewById(R.id.rlPayPal).performClick();
        assertEquals(R.drawable.selnevik_complete_blue, icon(main, R.id.ivPayPalIcon));
        assertEquals(R.drawable.selnevik_, icon(main, R.id.ivWeChatPayIcon));
        // Back returns to the account page without paying.
        main.onBackPressed();
        idleUntil(() -> front(main) instanceof EditeAccountFragment);

        // Change password: a code to the account's address, then the code step.
        main.findViewById(R.id.changpwdBtn).performClick();
        idleUntil(() -> main.findViewById(R.id.changepwd_send) != null);
        main.findViewById(R.id.changepwd_send).performClick();
        // The code step receives the address the code was sent to.
        Intent code = startedActivity(SignUpCodeActivity.class);
        assertEquals(EMAIL, code.getStringExtra("email"));
        // The cloud keeps the last code sent to the address, and the later comparison uses it to
        // see that the resend arrived.
        String sent = cloud("/stub/code?email=" + EMAIL);
        assertNotNull(sent);

        // Sent again and left before the answer: the answer finds no screen, and nothing breaks.
        main.findViewById(R.id.changepwd_send).performClick();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> !sent.equals(cloud("/stub/code?email=" + EMAIL)));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The late reply must neither change the front fragment nor throw.
        assertTrue(front(main) instanceof EditeAccountFragment);
    }

    private static int icon(MainActivity main, int id) {
        // Returns the resource ID the image view's drawable was created from.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
