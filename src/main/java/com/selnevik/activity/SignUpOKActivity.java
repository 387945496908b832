/*
 * Shows the last screen of the email flow, with text chosen by the cache's sign-up flag. In the
 * sign-up case it also sends a privacy request for the cached username. The confirm button opens
 * LoginActivity with flag 1. When the cache holds both username and password, it first clears the
 * account manager, blanks the cached password, sends the logout request through login, and tears
 * down MQTT. sendUserLogin puts the URL-encoded password in a "dcsn" header. On status 200 it
 * posts a GetDeviceList event and opens MainActivity.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.base.event.GetDeviceList;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成注册
 */
public class SignUpOKActivity extends BaseActivity {
	private Button registerBtnok;
	private TextView tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_register_ok);
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUtility.activity = this;
	}

	private void findViews() {
		TextView page = (TextView) findViewById(R.id.text_title);
		registerBtnok = (Button) findViewById(R.id.registerBtnok);
		tips = (TextView) findViewById(R.id.tips);
		registerBtnok.setOnClickListener(this);
		TextView tips1 = (TextView) findViewById(R.id.tips1);
		// Same cache flag as the email screen: sign-up shows the congratulation text, the extra
		// tip, the step label and fires setPrivacy; otherwise the new-password text.
		if(mApp.getCache().isSignUpEnabled()) {
			tips.setText(R.string.selnevik_email_sinup_congratulations);
			tips1.setVisibility(View.VISIBLE);
			page.setText(R.string.selnevik_email_sinup_5of5);
			setPrivacy();
		}else{
			tips1.setVisibility(View.GONE);
			page.setText(R.string.selnevik_email_sinup_forgat);
			tips.setText(R.string.selnevik_email_sinup_ok_new_password);
		}
	}

	private void setPrivacy() {
		String url = SystemUtility.setPrivacy(mApp.getCache().getUsername());
		AsyncHttpClient client = new AsyncHttpClient();
		// URL encoding is enabled on the client before the GET, so the URL built from the username
		// is encoded when sent.
		client.setURLEncodingEnabled(true);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
			                      byte[] responseBody) {
				String response = new String(responseBody);
				if (!TextUtils.isEmpty(response)) {
					if (response.contains("200")) {
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			                      Throwable error) {
				if (responseBody != null) {
					String response = new String(responseBody);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.registerBtnok:
				String email = mApp.getCache().getUsername();
				String pwd = mApp.getCache().getPassword();
				// Teardown runs only when both cached values are non-null; LoginActivity opens
				// with flag 1 either way.
				if (email != null && pwd != null) {
					MainApplication.AccountManager.clear();
					mApp.getCache().setPassword("");
					login();
					NativeAgent.destroyAllMqtt();
					mApp.isSendGCMNotifiaction = null;
				}
				Intent intent = new Intent(SignUpOKActivity.this,
						LoginActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
				break;

			default:
				break;
		}
	}
	public void login() {
		// Builds the userLogout2 URL from the cache at call time and sends it asynchronously; both
		// handlers are empty, so the caller neither waits for nor sees the outcome.
		String logout = SystemUtility.userLogout2(mApp.getCache().getUsername(),
				mApp.getCache().getPassword());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
		client.get(logout, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	private void sendUserLogin(final String account, final String pwd) {
		mApp.getCache().setUsername(account);
		// The password goes in the "dcsn" header, not the URL. Example: "a b&c" becomes "a+b%26c".
		// If UTF-8 encoding throws, the raw password is sent.
		String login = SystemUtility.userLogin2(account, "");
		AsyncHttpClient client = new AsyncHttpClient();
		String encodedPwd;
		try {
			encodedPwd = URLEncoder.encode(pwd, "UTF-8");// 编码
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			encodedPwd = pwd;
		}
		client.addHeader("dcsn", encodedPwd);
		client.setURLEncodingEnabled(true);
		client.get(login, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
			                      byte[] responseBody) {
				String response = new String(responseBody);
				JSONObject jsonObject;
				try {
					try {
						jsonObject = new JSONObject(response);
						String statusStr = jsonObject.getString("status");
						// On "200" the dialog closes, a GetDeviceList event carries the account
						// and password, MainActivity opens and remember is set. Other statuses and
						// JSON errors show getFailType dialogs.
						if ("200".equals(statusStr)) {
							SelnevikDialog.showUploading.close();
							// 重新请求获取设备列表
							EventBusFactory.postEvent(new GetDeviceList(SignUpOKActivity.this,
									account, pwd));
							Intent intent = new Intent(SignUpOKActivity.this,
									MainActivity.class);
							startActivity(intent);
							mApp.getCache().setRemember(true);
						} else {
							SelnevikDialog.showUploading.close();
							SelnevikDialog.showMessageDialog(SystemUtility
									.getFailType(statusStr));
						}

					} catch (JSONException e1) {
						SelnevikDialog.showUploading.close();
						SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
					}
				} finally {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
			                      byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String response = new String(responseBody);
				}
				// The body is ignored: any failure closes the dialog and shows the generic
				// message.
				SelnevikDialog.showUploading.close();
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the upload dialog when the screen is left, so it doesn't stay open over the next
		// activity.
		SelnevikDialog.showUploading.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
