/*
 * Walks the add-device menu as an account that starts with no devices: each kind's set-up entry,
 * the doorbell's add screen, and a QR scan that fills in the hub ID. Each addition is confirmed
 * twice, in the app's account manager and in the cloud process's account JSON, where the device is
 * listed with its right. The scan test feeds the capture screen's camera a generated frame.
 */
package com.selnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.widget.EditText;

import com.base.database.SelnevikManager;
import com.belrazo.activity.AddDeviceActivity;
import com.chuango.ox.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnevik.fragment.AddDevicesFragment;
import com.selnevik.fragment.AddEquipmentFragment;
import com.selnevik.fragment.CaptureFragment;
import com.selnevik.ip116.IP116sNetConfActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Adding a device from the side menu (AddDevicesFragment): the hub's and the camera's set-up, the
 * doorbell's, and the QR scan to AddEquipmentFragment, signed in as an account with no devices yet
 * (stubs/cloud/accounts.conf).
 */
public class AddDeviceTest extends ScreensTestCase {
    private static final String FITTER = "fitter@home.example";

    /**
     * Signs in and opens the add-device fragment from the side menu; both tests start here.
     */
    private MainActivity addDevices() throws Exception {
        MainActivity main = signedIn(FITTER, "fitter-pass");
        main.findViewById(R.id.add_dev).performClick();
        idleUntil(() -> front(main) instanceof AddDevicesFragment);
        return main;
    }

    private static String account() {
        return cloud("/stub/account?email=" + FITTER);
    }

    @Test
    public void setUpEachKind() throws Exception {
        MainActivity main = addDevices();
        main.findViewById(R.id.add_db20_device_rl).performClick();
        // Only the started intent is checked; neither set-up activity is opened.
        assertNotNull(startedActivity(Aw1NetConfActivity.class));
        main.findViewById(R.id.add_ip116_device_rl).performClick();
        assertNotNull(startedActivity(IP116sNetConfActivity.class));

        // The doorbell: its guide, its ID, added as its admin; back on the menu, listed.
        main.findViewById(R.id.add_wdb80_device_rl).performClick();
        // The doorbell's screen is started for a result, and that result later brings back the
        // side menu.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddDeviceActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity add = open(AddDeviceActivity.class, started.intent);
        add.findViewById(com.module.wdb80.R.id.wdb80_add_next).performClick();
        ((EditText) add.findViewById(com.module.wdb80.R.id.wdb80_add_id)).setText("000p00000002");
        add.findViewById(com.module.wdb80.R.id.wdb80_add_ok).performClick();
        idleUntil(add::isFinishing);
        // The add screen's result code is handed to the main screen, as Android would do when it
        // finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
        idleUntil(() -> SelnevikManager.getAccountManager().getAccount("000p00000002") != null);
        assertTrue(account().contains("{\"deviceID\":\"000p00000002\",\"auth\":\"admin\""));
        // Returning from the add shows the side menu again.
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void scanThenAddById() throws Exception {
        // Granted before sign-in so the capture screen can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = addDevices();
        main.findViewById(R.id.addDeviceTDC).performClick();
        idleUntil(() -> front(main) instanceof CaptureFragment);
        // The phone's camera shows the QR code of the hub waiting to be set up.
        Field field = CaptureFragment.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(front(main));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One preview frame of the camera's own size carries the QR code. Decoding it moves the
        // screen to AddEquipmentFragment with the ID filled in.
        shadowOf(camera).invokePreviewCallback(frame("000800000002", size.width, size.height));
        idleUntil(() -> front(main) instanceof AddEquipmentFragment);
        EditText hub = (EditText) main.findViewById(R.id.add_equipment);
        assertEquals("000800000002", hub.getText().toString());

        // A long press adds it as its admin.
        main.findViewById(R.id.add_aw1_equipment).performLongClick();
        idleUntil(() -> SelnevikManager.getAccountManager().getAccount("000800000002") != null);
        assertTrue(account().contains("{\"deviceID\":\"000800000002\",\"auth\":\"admin\""));
        // A tap adds another's hub with the advance right (for the code's fixed period).
        hub.setText("000800000001");
        main.findViewById(R.id.add_aw1_equipment).performClick();
        idleUntil(() -> SelnevikManager.getAccountManager().getAccount("000800000001") != null);
        assertTrue(account().contains("{\"deviceID\":\"000800000001\",\"auth\":\"advance\""));
        // The period the cloud stored with the advance right.
        assertTrue(account().contains("\"period\":\"20150510-20500510\""));
    }

    /** A preview frame (NV21) of the text's QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 is a full-size luminance plane followed by interleaved chroma at quarter
        // resolution, so 1.5 bytes per pixel; a 640×480 preview needs 460800 bytes. The value 128
        // is neutral chroma, which leaves a grey-scale image.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only luminance is written: black where the QR matrix bit is set and white
                // elsewhere. The matrix was encoded at the frame's own width and height, so the
                // two index the same way.
                nv21[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }
}
