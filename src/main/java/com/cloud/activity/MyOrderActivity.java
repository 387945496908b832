/*
 * The activity reads "Cloud_plan" from the app's MemoryCache once, when it is created, and shows
 * it. A null or empty plan shows the no-orders text instead, and the back button finishes the
 * screen.
 */
package com.cloud.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.MainApplication;

/**
 * The account's orders of the cloud service: the plan its cloud sign-in stored under "Cloud_plan",
 * or none.
 */
public class MyOrderActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cloud_activity_orders);
        String plan = MainApplication.mApp.getMemoryCache().get("Cloud_plan");
        TextView orders = (TextView) findViewById(R.id.orders_plan);
        // Both null and empty count as no plan.
        if (plan == null || plan.length() == 0) {
            orders.setText(R.string.cloud_no_orders);
        } else {
            orders.setText(plan);
        }
        findViewById(R.id.orders_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any click here closes the screen.
        finish();
    }
}
