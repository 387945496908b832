/*
 * Collects the emailed code and a new password, for sign-up or reset as chosen by the cache's
 * isSignUpEnabled flag. Both requests go through send: a code resend with no password, and the
 * password set with one. responseMsg tells the two apart by whether pwd is null. Both HTTP
 * callbacks read the status from the response body, so an HTTP error still goes through the same
 * status checks.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

/**
 * The step between SignUpEmailActivity and SignUpOKActivity, for sign-up and password reset alike:
 * the code the server sent to the email, and the password it sets (twice). A "200" stores the
 * account in the cache and opens SignUpOKActivity.
 */
public class SignUpCodeActivity extends BaseActivity {
	private String email;
	private EditText signUpEditCode, signUpEditPass, signUpEditPass2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_sign_up_code);
		// The email must arrive in the extras under "email"; it is shown on the page and goes into
		// every request URL built here.
		email = getIntent().getExtras().getString("email");
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen in the shared static field each time it comes to the front.
		SystemUtility.activity = this;
	}

	private void findViews() {
		TextView page = (TextView) findViewById(R.id.signUpCodePage);
		// The same flag as in onClick: true gives the sign-up page label, false the reset one.
		if (mApp.getCache().isSignUpEnabled()) {
			page.setText(R.string.selnevik_email_sinup_2of4);
		} else {
			page.setText(R.string.selnevik_email_sinup_forgat);
		}
		((TextView) findViewById(R.id.signUpCodeEmail)).setText(email);
		signUpEditCode = (EditText) findViewById(R.id.signUpEditCode);
		signUpEditPass = (EditText) findViewById(R.id.signUpEditPass);
		signUpEditPass2 = (EditText) findViewById(R.id.signUpEditPass2);
		findViewById(R.id.signUpCodeBack).setOnClickListener(this);
		findViewById(R.id.signUpCodeNext).setOnClickListener(this);
		findViewById(R.id.signUpCodeResend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.signUpCodeBack:
				finish();
				break;
			case R.id.signUpCodeResend:
				// The same request as the first step: it sends a new code.
				if (mApp.getCache().isSignUpEnabled()) {
					send(SystemUtility.uResendAct2(email), null);
				} else {
					send(SystemUtility.resetPw2(email), null);
				}
				break;
			case R.id.signUpCodeNext:
				setPassword();
				break;
		}
	}

	private void setPassword() {
		// The code and both passwords are trimmed first, so input of only spaces counts as empty.
		// The checks run as code, then password, then match, and the first failure stops with its
		// toast.
		String code = signUpEditCode.getText().toString().trim();
		String pwd = signUpEditPass.getText().toString().trim();
		if (code.length() == 0) {
			ToastUtil.showToast(R.string.selnevik_toast_shuruyanzhengma);
			return;
		}
		if (pwd.length() == 0) {
			ToastUtil.showToast(R.string.selnevik_toast_qingshurumima);
			return;
		}
		if (!pwd.equals(signUpEditPass2.getText().toString().trim())) {
			ToastUtil.showToast(R.string.selnevik_toast_mimabuyizhi);
			return;
		}
		// The uploading dialog is shown only for this request; responseMsg and onStop close it.
		SelnevikDialog.showUploading.show(10000);
		send(SystemUtility.setPw2(email, code), pwd);
	}

	/**
	 * A GET to the account service; with a password, it goes URL-encoded in the "dcsn" header as
	 * at sign-in, and the reply decides the next step.
	 */
	private void send(String url, final String pwd) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		if (pwd != null) {
			try {
				client.addHeader("dcsn", URLEncoder.encode(pwd, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				responseMsg(SystemUtility.getStatus(responseBody), pwd);
			}

			// A failure takes the same path: the status comes from the body, not from statusCode.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				responseMsg(SystemUtility.getStatus(responseBody), pwd);
			}
		});
	}

	private void responseMsg(String status, String pwd) {
		SelnevikDialog.showUploading.close();
		// For any status but "200", "464" gets its own toast and anything else a message dialog
		// from getFailType. The screen stays open for another try.
		if (!"200".equals(status)) {
			if ("464".equals(status)) {
				ToastUtil.showToast(R.string.selnevik_toast_status_yanzhengmacuowu);
			} else {
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
			}
		} else if (pwd == null) {
			ToastUtil.showToast(R.string.selnevik_email_code_sent);
		} else {
			// The email and password go into the cache before SignUpOKActivity opens; this screen
			// is not finished.
			mApp.getCache().setUsername(email);
			mApp.getCache().setPassword(pwd);
			startActivity(new Intent(this, SignUpOKActivity.class));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog if the screen leaves before a reply arrives.
		SelnevikDialog.showUploading.close();
	}
}
