package com.base.mqttServer;

import static org.junit.Assert.assertEquals;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.event.DeviceListEvent;
import com.base.event.GetDeviceList;
import com.base.utils.EventBusFactory;
import com.selnevik.AppTestCase;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.StandIns;

/**
 * The device list reload: GetDeviceList to PushMsgService, the list from the cloud stand-in
 * (stubs/cloud/accounts.conf) with the UAC token the app fetched at start, the accounts it fills
 * and DeviceListEvent.
 */
public class DeviceListReloadTest extends AppTestCase {
    private static Process cloud;
    private final List<DeviceListEvent> events = new ArrayList<>();

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StandIns.cloud();
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        StandIns.stop(cloud);
    }

    public void onEvent(DeviceListEvent e) {
        events.add(e);
    }

    /** The install the cloud stand-in gave the token to, or null. */
    private static String installOf(String token) {
        try {
            return token == null ? null : StandIns.cloudGet("/stub/token?token=" + token);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void reloadFillsAccountsFromTheCloud() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The token of an earlier test may still be in the app's statics: wait for this run's.
        idleUntil(() -> installOf(CGI.INSTANCE.getUAC_TOKEN()) != null);
        assertEquals(SystemUtility.getMyUUID(), installOf(CGI.INSTANCE.getUAC_TOKEN()));
        CM.Companion.getMCache().setUsername("user@home.example");
        ServiceController<PushMsgService> service = Robolectric.buildService(PushMsgService.class).create();
        EventBusFactory.getInstance().register(this);
        try {
            EventBusFactory.postEvent(new GetDeviceList(app, "user@home.example", "s3cret-pass"));
            idleUntil(() -> !events.isEmpty());
        } finally {
            EventBusFactory.getInstance().unregister(this);
            service.destroy();
        }
        assertEquals(1, events.size());
        List<Account> list = new ArrayList<>(SelnevikManager.getAccountManager().getAccountList());
        SelnevikManager.getAccountManager().clear();
        assertEquals(3, list.size());
        // In the account's order: the hub and the doorbell it administers, the camera shared to it.
        Account hub = list.get(0), bell = list.get(1), camera = list.get(2);
        assertEquals("000800000001", hub.getGid());
        assertEquals("Hall", hub.getNickName());
        assertEquals(0, hub.getAuth());
        assertEquals("903", hub.getModel());
        assertEquals("broker.example", hub.getCmdIP());
        assertEquals("000800000001", CM.Companion.getMCache().getAW1Gid());
        assertEquals("000p00000001", bell.getGid());
        assertEquals("300", bell.getModel());
        assertEquals("000100000001", camera.getGid());
        assertEquals(2, camera.getAuth());
        assertEquals("20240101-20351231", camera.getmPeriod());
        assertEquals("0700-2200", camera.getmTime());
        assertEquals("12345", camera.getmDay());
    }
}
