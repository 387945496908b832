package com.selnevik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.base.event.LoginUserEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;

/**
 * The terms ("isService" = "1"), the privacy policy ("2"), or the privacy agreement ("0") that a
 * sign-in asks for while the account has accepted no privacy terms (an empty prvt). Accepting the
 * agreement records it on the server (setPrivacy), then LoginUserEvent has LoginActivity sign in
 * again.
 */
public class SeviceTermsActivity extends BaseActivity {

	private String isService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_service_terms);
		isService = getIntent().getStringExtra("isService");
		TextView title = (TextView) findViewById(R.id.terms_title);
		TextView content = (TextView) findViewById(R.id.terms_content);
		if ("1".equals(isService)) {
			title.setText(R.string.selnevik_main_left_about_more_terms_conditions);
			content.setText(R.string.selnevik_terms_text);
		} else if ("2".equals(isService)) {
			title.setText(R.string.selnevik_privacy_policy);
			content.setText(R.string.selnevik_privacy_text);
		} else {
			title.setText(R.string.selnevik_privacy_agreement);
			content.setText(getString(R.string.selnevik_privacy_agreement_tips) + "\n\n"
					+ getString(R.string.selnevik_privacy_text));
			findViewById(R.id.terms_agree_ll).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.terms_back).setOnClickListener(this);
		findViewById(R.id.terms_disagree).setOnClickListener(this);
		findViewById(R.id.terms_agree).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUtility.activity = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.terms_agree:
				sendPrivacy();
				break;
			default:
				// Leaving without accepting leaves the sign-in where it stopped.
				finish();
				break;
		}
	}

	private void sendPrivacy() {
		String url = SystemUtility.setPrivacy(mApp.getCache().getUsername());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				responseMsg(SystemUtility.getStatus(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				responseMsg(SystemUtility.getStatus(responseBody));
			}
		});
	}

	private void responseMsg(String status) {
		if ("200".equals(status)) {
			// The agreement is recorded: the sign-in that asked for it goes on.
			EventBusFactory.postEvent(new LoginUserEvent());
			finish();
		} else {
			ToastUtil.showToast(SystemUtility.getFailType(status));
		}
	}
}
