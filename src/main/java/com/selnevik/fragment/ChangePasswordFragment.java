package com.selnevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.activity.SignUpCodeActivity;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;

/**
 * Changes the account's password as a reset does: the server sends a code to the account's email
 * (resetPw2), and SignUpCodeActivity takes the code and the new password; then the account signs in
 * again with it.
 */
public class ChangePasswordFragment extends AccountBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selnevik_frag_change_password, null);
		setActionTitle();
		setTitleBar(R.drawable.smanso_ic_back, R.string.selnevik_change_password);
		((TextView) view.findViewById(R.id.changepwd_email)).setText(mApp.getCache().getUsername());
		view.findViewById(R.id.changepwd_send).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

	@Override
	public void onClick(View v) {
		final String email = mApp.getCache().getUsername();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(SystemUtility.resetPw2(email), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The user has left the screen: no code step.
				if (getActivity() == null) {
					return;
				}
				// The code step works as in a reset.
				mApp.getCache().setSignUpEnabled(false);
				Intent intent = new Intent(getActivity(), SignUpCodeActivity.class);
				intent.putExtra("email", email);
				startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showToast(SystemUtility.getFailType(SystemUtility.getStatus(responseBody)));
			}
		});
	}

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return true;
	}
}
