package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the account's password the way a reset does: the server sends a code to the account's
 * email (resetPw2), and the code sets the new password (setPw2, the password in "dcsn").
 */
public class ChangePasswordFragment extends AccountBaseFragment {

	private EditText code, newPwd, newPwd2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selnevik_frag_change_password, null);
		initActionTitle();
		((TextView) view.findViewById(R.id.changepwd_email)).setText(mApp.getCache().getUsername());
		code = (EditText) view.findViewById(R.id.changepwd_code);
		newPwd = (EditText) view.findViewById(R.id.changepwd_new);
		newPwd2 = (EditText) view.findViewById(R.id.changepwd_new2);
		view.findViewById(R.id.changepwd_send).setOnClickListener(this);
		view.findViewById(R.id.changepwd_ok).setOnClickListener(this);
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		((RelativeLayout) getActivity().findViewById(R.id.action_title_background)).setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
		ImageButton leftBtn = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		leftBtn.setImageResource(R.drawable.smanso_ic_back);
		leftBtn.setColorFilter(getResources().getColor(R.color.white));
		leftBtn.setOnClickListener(this);
		TextView tv = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		tv.setText(R.string.selnevik_change_password);
		tv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_menuAndback:
				onBack();
				break;
			case R.id.changepwd_send:
				send(SystemUtility.resetPw2(mApp.getCache().getUsername()), null);
				break;
			case R.id.changepwd_ok:
				changePassword();
				break;
		}
	}

	private void changePassword() {
		String c = code.getText().toString().trim();
		String pwd = newPwd.getText().toString().trim();
		if (c.length() == 0) {
			ToastUtil.showToast(R.string.selnevik_toast_shuruyanzhengma);
		} else if (pwd.length() == 0) {
			ToastUtil.showToast(R.string.selnevik_toast_qingshurumima);
		} else if (!pwd.equals(newPwd2.getText().toString().trim())) {
			ToastUtil.showToast(R.string.selnevik_toast_mimabuyizhi);
		} else {
			send(SystemUtility.setPw2(mApp.getCache().getUsername(), c), pwd);
		}
	}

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
				responseMsg(new String(responseBody), pwd);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				responseMsg(responseBody == null ? "" : new String(responseBody), pwd);
			}
		});
	}

	private void responseMsg(String response, String pwd) {
		String status = "";
		try {
			status = new JSONObject(response).getString("status");
		} catch (JSONException e) {
		}
		if ("464".equals(status)) {
			ToastUtil.showToast(R.string.selnevik_toast_status_yanzhengmacuowu);
		} else if (!"200".equals(status)) {
			ToastUtil.showToast(SystemUtility.getFailType(status));
		} else if (pwd == null) {
			ToastUtil.showToast(R.string.selnevik_email_code_sent);
		} else {
			// The session's password (sign-in keeps it in the cache) follows the change.
			mApp.getCache().setPassword(pwd);
			ToastUtil.showToast(R.string.selnevik_change_password_ok);
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		if (getFragmentManager() != null) {
			getFragmentManager().popBackStack();
		}
		return true;
	}
}
