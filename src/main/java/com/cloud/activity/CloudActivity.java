package com.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.base.jninative.MemoryCache;
import com.chuango.ox.R;
import com.selnevik.MainApplication;

/**
 * The cloud service's screen, opened from the side menu once the account is signed in to the
 * service: what that sign-in stored in the MemoryCache under "Cloud_" (the service's user: email,
 * alias, plan), and the way to its orders.
 */
public class CloudActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cloud_activity_main);
        MemoryCache cache = MainApplication.mApp.getMemoryCache();
        ((TextView) findViewById(R.id.cloud_email)).setText(cache.get("Cloud_email"));
        ((TextView) findViewById(R.id.cloud_alias)).setText(cache.get("Cloud_alias"));
        ((TextView) findViewById(R.id.cloud_plan)).setText(cache.get("Cloud_plan"));
        findViewById(R.id.cloud_back).setOnClickListener(this);
        findViewById(R.id.cloud_orders).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cloud_orders) {
            startActivity(new Intent(this, MyOrderActivity.class));
        } else {
            finish();
        }
    }
}
