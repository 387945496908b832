/*
 * Checks what the application's start leaves behind once the main looper has run it: a token from
 * the cloud process, recorded in two places; a push token; a memory store backed by the native
 * libraries; and a push service started into the foreground. The cloud process starts once before
 * the class's tests and stops after them.
 */
package com.selnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.mqttServer.PushMsgService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.StandIns;

public class MainApplicationTest extends AppTestCase {
    /**
     * Shared by the class-level set-up and tear-down, so one process serves every test in the
     * class.
     */
    private static Process cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StandIns.cloud();
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        StandIns.stop(cloud);
    }

    @Test
    public void onCreateRunsEveryStep() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The token comes back on loopj's thread and is handed to the main looper.
        idleUntil(() -> app.getCache().getAMToken() != null);
        String token = app.getCache().getAMToken();
        assertNotNull(token);
        // The cloud process is asked which device ID it recorded for this token, and that ID must
        // equal the phone's own UUID.
        assertEquals(SystemUtility.getMyUUID(), StandIns.cloudGet("/stub/token?token=" + token));
        assertEquals(token, CGI.INSTANCE.getUAC_TOKEN());
        assertTrue(app.getCache().getGCMToken().startsWith("AL_YOUR_APP_KEY_"));

        // The native libraries are loaded: device state goes through their store.
        app.getMemoryCache().set("probe", "1");
        // The value is read back through CM's companion rather than the app's getter, so both
        // paths must reach the same store.
        assertEquals("1", CM.Companion.getMMemoryCache().get("probe"));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushMsgService.class.getName(), started.getComponent().getClassName());
        // The service is built from the same intent the app started it with, and onCreate must
        // post the foreground notification.
        ServiceController<PushMsgService> service = Robolectric.buildService(PushMsgService.class, started).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        service.destroy();
    }
}
