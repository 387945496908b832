package com.selnevik.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selnevik.AppManager;
import com.selnevik.MainApplication;

/**
 * Base of the account screens outside the main screen (sign-up, reset, terms). It hands its
 * subclasses the application and takes their clicks; the screens are kept in the activity
 * register, so the main screen closes them when it opens.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected MainApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MainApplication) getApplication();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
}
