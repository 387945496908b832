/*
 * Collects an email address and sends it to the server to start either account activation or a
 * password reset, depending on the cache's sign-up flag. The isService flag is consent state
 * shared by the TextWatcher, the editor Done action and onClick. It controls the Next button
 * colour and whether startSignUp may run. startSignUp checks the trimmed address, shows the upload
 * dialog, and calls getHttps through the matching URL builder. The JSON "status" from the reply,
 * on success or failure, goes to responseMsg, which opens SignUpCodeActivity or shows an error.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpEmailActivity extends BaseActivity {
	private TextView email_Already_exist; // 邮箱已经注册提示
	private ImageView signUpBack, service_icon;
	private ImageView editEmail_del;
	private TextView  signUpNext; // 下一步
	private TextView signUpEmailTips;
	private EditText signUpEditEmail;
	private RelativeLayout service_trems_rl;
	private TextView terms_service_tv, privacy_poliy_tv;
	/**
	 * True once the terms icon is ticked, or set up front in findViews when sign-up is disabled
	 * and the terms row is hidden; Next, Done and the Next colour all require it.
	 */
	private boolean isService = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_sign_up1);// 新账号注册（邮箱）
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stores this activity in SystemUtility's static field on every resume, so it is set again
		// after returning from another screen.
		com.selnevik.SystemUtility.activity = this;
	}

	private void findViews() {
		email_Already_exist = (TextView) findViewById(R.id.selnevik_sinUP_email);
		email_Already_exist.setVisibility(View.GONE);
		signUpBack = (ImageView) findViewById(R.id.signUpBack);
		signUpNext = (TextView) findViewById(R.id.signUpNext);
		signUpEmailTips = (TextView) findViewById(R.id.signUpEmailTips);
		signUpEditEmail = (EditText) findViewById(R.id.signUpEditEmail);
		editEmail_del = (ImageView) findViewById(R.id.editEmail_del);
		editEmail_del.setOnClickListener(this);
		editEmail_del.setVisibility(View.GONE);
		TextView signUpPage = (TextView) findViewById(R.id.signUpPage);
		service_trems_rl = (RelativeLayout) findViewById(R.id.service_trems_rl2);
		service_icon = (ImageView) findViewById(R.id.service_icon2);
		terms_service_tv = (TextView) findViewById(R.id.terms_service_tv2);
		privacy_poliy_tv = (TextView) findViewById(R.id.privacy_poliy_tv2);
		terms_service_tv.setOnClickListener(this);
		privacy_poliy_tv.setOnClickListener(this);
		service_icon.setOnClickListener(this);
		privacy_poliy_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		terms_service_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// One screen serves both flows: with sign-up enabled it shows the step label and terms
		// row, otherwise the row is hidden and consent counts as given.
		if(mApp.getCache().isSignUpEnabled()){
			signUpPage.setText(getString(R.string.selnevik_email_sinup_1of4));
			service_trems_rl.setVisibility(View.VISIBLE);
		}else{
			service_trems_rl.setVisibility(View.GONE);
			isService = true;
			signUpPage.setText(getString(R.string.selnevik_email_sinup_forgat));
		}
		signUpBack.setOnClickListener(this);
		signUpNext.setOnClickListener(this);
		signUpEditEmail.setOnClickListener(this);
		signUpEditEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				// Runs on every edit and reads the untrimmed field text, so the title colour needs
				// both a passing isCheckEmail and consent; anything else gets the border colour.
				if (SystemUtility.isCheckEmail(signUpEditEmail.getText().toString()) && isService) {
					signUpNext.setTextColor(getResources().getColor(R.color.aw1_nc_text_title));
				} else {
					signUpNext.setTextColor(getResources().getColor(R.color.aw1s_border));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE rather than GONE keeps the tips label's space in the layout, so the
				// field doesn't shift as the first character is typed or the last deleted.
				if (s.length() > 0) {
					signUpEmailTips.setVisibility(View.VISIBLE);
				} else {
					signUpEmailTips.setVisibility(View.INVISIBLE);
				}

			}
		});
		signUpEditEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the event unconsumed, so the editor's default Done
				// handling still runs after startSignUp.
				if (actionId == EditorInfo.IME_ACTION_DONE && isService) {
					startSignUp();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.privacy_poliy_tv2: // 隐私策略
				Intent intentPrivacy = new Intent(this, SeviceTermsActivity.class);
				// Both links open the same activity; only the "isService" extra differs, "2" here
				// and "1" for the terms link.
				intentPrivacy.putExtra("isService", "2");
				startActivity(intentPrivacy);
				break;
			case R.id.terms_service_tv2: // 服务条款
				Intent intentTerms = new Intent(this, SeviceTermsActivity.class);
				intentTerms.putExtra("isService", "1");
				startActivity(intentTerms);
				break;
			case R.id.service_icon2: // 服务条款、隐私条款
				// Unticking always greys Next; ticking restores the title colour only if the
				// current text already passes isCheckEmail, matching the TextWatcher's rule.
				if (isService) {
					service_icon.setImageResource(R.drawable.service_icon);
					isService = false;
					signUpNext.setTextColor(getResources().getColor(R.color.aw1s_border));
				} else {
					service_icon.setImageResource(R.drawable.service_icon_true);
					isService = true;
					if (SystemUtility.isCheckEmail(signUpEditEmail.getText().toString()) && isService) {
						signUpNext.setTextColor(getResources().getColor(R.color.aw1_nc_text_title));
					}
				}
				break;

			case R.id.editEmail_del:
				// Setting empty text fires the TextWatcher, which hides the tips label and greys
				// Next.
				signUpEditEmail.setText("");
				break;
			case R.id.signUpBack:
				finish();
				break;
			case R.id.signUpNext: // 下一步
				if (isService) { // 同意隐私政策和使用条款
					startSignUp();
				}
				break;
			case R.id.signUpEditEmail:
				// Shown on a tap in the field; nothing in this class hides it again after
				// findViews.
				editEmail_del.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void startSignUp() {
		String email = signUpEditEmail.getText().toString().trim();
		// Empty input gets a toast; a malformed address reuses the inline label with the format
		// message instead of a toast.
		if (email == null || email.equals("")) {
			ToastUtil.showToast(R.string.selnevik_toast_qingshuruyouxiang);
			return;
		}
		if (!SystemUtility.isCheckEmail(email)) {
			email_Already_exist.setVisibility(View.VISIBLE);
			email_Already_exist.setText(getString(R.string.selnevik_toast_youxianggeshibuzhengque));
			return;
		}

		// This dialog is closed by responseMsg or onStop. A failure with no body closes it in
		// onFailure.
		SelnevikDialog.showUploading.show(10000);
		if (email != null) {
			// Picks the endpoint with the same cache flag as findViews: 1 goes with the activation
			// resend, 2 with the password reset.
			if(mApp.getCache().isSignUpEnabled()){
				sendResendAct(email, 1);
			}else {
				sendResetPw(email,2);
			}
		}
	}

	private void sendResetPw(String account,int status) {
		String url = SystemUtility.resetPw2(account);
		getHttps(url,status);
	}

	private void sendResendAct(String account,int status) {
		String url = SystemUtility.uResendAct2(account);
		getHttps(url,status);
	}

	private void getHttps(String url, final int status) {
		// Captured when the request is sent, so edits made while it is in flight don't change the
		// email passed to the next screen.
		final String email = signUpEditEmail.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				responseMsg(response, email);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The client reports non-2xx replies here; a body still carries a JSON status, so
				// it goes through responseMsg like a success. With no body, the dialog is closed
				// here and getFailType("") supplies a generic message.
				if (responseBody != null) {
					String response = new String(responseBody);
					responseMsg(response, email);
				} else {
					SelnevikDialog.showUploading.close();
					SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
				}
			}
		});
	}

	private void responseMsg(String response, String email) {
		// Closed before parsing, so the dialog goes away whatever the outcome, including a JSON
		// error.
		SelnevikDialog.showUploading.close();
		try {
			org.json.JSONObject jsonObject;
			try {
				jsonObject = new org.json.JSONObject(response);
				Log.e("send", "------------response-" + response);
				// Scans the keys for "status"; if none is found, the fallback getString throws
				// JSONException and the catch shows the generic dialog.
				Iterator<?> it = jsonObject.keys();
				String statusStr = null;
				while (it.hasNext()) {
					String key = it.next().toString();
					if (key.equals("status")) {
						statusStr = jsonObject.getString(key);
					}
				}
				if (null == statusStr) {
					jsonObject = new org.json.JSONObject(response);
					statusStr = jsonObject.getString("status");
				}
				// Example: {"status":"463"} shows the inline label; "200" hides it and passes the
				// email in a bundle under "email"; "462" and "466" toast; any other value goes to
				// getFailType.
				if ("200".equals(statusStr)) {
					email_Already_exist.setVisibility(View.GONE);
					Intent intent = new Intent(SignUpEmailActivity.this, SignUpCodeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("email", email);
					intent.putExtras(bundle);

					startActivity(intent);

				} else if ("463".equals(statusStr)) {
					email_Already_exist.setVisibility(View.VISIBLE);
					email_Already_exist.setText(getString(R.string.selnevik_email_sinup));
				} else if ("462".equals(statusStr)) {
					ToastUtil.showToast(R.string.selnevik_toast_status_accounterror);
				} else if ("466".equals(statusStr)) {
					ToastUtil.showToast(R.string.selnevik_toast_zhanghaoweizhuce);//邮箱未注册
				} else {
					SelnevikDialog.showMessageDialog(SystemUtility
							.getFailType(statusStr));
				}

			} catch (JSONException e1) {
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
			}
		} finally {

		}
	}

	private int CheckSecurity(String val) {
		String regExp = "^(?:([a-z])|([A-Z])|([0-9])|(.)){6,}|(.)+$";
		Log.e("pwd++", "----------pwd++" + val.replaceAll(val, regExp).length());
		return val.replaceAll(val, regExp).length();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog when the screen is left, including when a 200 reply opens
		// SignUpCodeActivity.
		SelnevikDialog.showUploading.close();
	}

}
