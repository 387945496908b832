/*
 * A single activity shows both steps by swapping the visibility of two views, and back-navigation
 * follows that state. The back button and the system back key leave step 2 for step 1, and only
 * leave the screen from step 1. Confirming calls addDevice, which builds the cloud URL from the
 * cached username, the typed ID and the device's time zone, then sends a GET over the app's SSL
 * socket factory. A success reloads the device list and finishes the screen; a failure shows a
 * toast and keeps step 2 open for another try.
 */
package com.belrazo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.base.event.GetDeviceList;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.module.wdb80.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.ToastUtil;

import java.util.TimeZone;

import org.apache.http.Header;

/**
 * Adds a doorbell to the account, in two steps: the guide, then its device ID, which goes to the
 * cloud as a doorbell (model "300") with admin rights. Once the cloud has it, the device list is
 * reloaded and the result is 2, the request code AddDevicesFragment started this with.
 */
public class AddDeviceActivity extends Activity implements View.OnClickListener {
    /**
     * Set only after the cloud accepts the device; leaving with back gives the default cancelled
     * result instead, so the caller can tell the two apart.
     */
    private static final int RESULT_ADDED = 2;

    /**
     * Exactly one of these is visible at a time, and onBackPressed reads step2's visibility to
     * decide whether back is a step or an exit.
     */
    private View step1, step2;
    private EditText deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wdb80_activity_add_device);
        step1 = findViewById(R.id.wdb80_add_step1);
        step2 = findViewById(R.id.wdb80_add_step2);
        deviceId = (EditText) findViewById(R.id.wdb80_add_id);
        findViewById(R.id.wdb80_add_back).setOnClickListener(this);
        findViewById(R.id.wdb80_add_next).setOnClickListener(this);
        findViewById(R.id.wdb80_add_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click that is neither next nor ok comes from the back button and takes the same path
        // as the system back key.
        int id = v.getId();
        if (id == R.id.wdb80_add_next) {
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.VISIBLE);
        } else if (id == R.id.wdb80_add_ok) {
            // Spaces around the typed ID are dropped before it is sent.
            addDevice(deviceId.getText().toString().trim());
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // On step 2, back returns to the guide instead of closing the screen.
        if (step2.getVisibility() == View.VISIBLE) {
            step2.setVisibility(View.GONE);
            step1.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    private void addDevice(String gid) {
        // Kept final so the success callback can send the same account in its device-list reload.
        final String email = MainApplication.mApp.getCache().getUsername();
        // The zone ID's slash becomes a dash, e.g. "Europe/Berlin" is sent as "Europe-Berlin".
        String timeZone = TimeZone.getDefault().getID().replace("/", "-");
        String url = SystemUtility.addDevice2(email, gid, timeZone, "300", SystemUtility.AM_AUTH_ADMIN, "", "", "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reload uses the cached username and password and is posted before finish, so
                // the list catches up with the device just added.
                EventBusFactory.postEvent(new GetDeviceList(AddDeviceActivity.this, email,
                        MainApplication.mApp.getCache().getPassword()));
                setResult(RESULT_ADDED);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The status is read from the response body and mapped to a message; the screen
                // stays on step 2.
                ToastUtil.showToast(SystemUtility.getFailType(SystemUtility.getStatus(responseBody)));
            }
        });
    }
}
