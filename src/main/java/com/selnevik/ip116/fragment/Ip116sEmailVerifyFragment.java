/*
 * The screen's work is two GET requests to the cloud over the app's SSL socket factory. The send
 * button checks the address, locks itself for a 60 s countdown and asks for a code. The confirm
 * button checks the address and a non-empty code, then adds the address for the camera id read in
 * onCreateView. Results come back in the HTTP handler, which may run after the user has left.
 * Besides the views, the only state is the countdown timer, which is cancelled when the view is
 * destroyed.
 */
package com.selnevik.ip116.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;

/**
 * Adds an alarm e-mail address to the camera: the cloud sends a code to the address (the send
 * button then waits 60 s), and the address is added with that code. Success goes back to the
 * push settings.
 */
public class Ip116sEmailVerifyFragment extends IP116sSettingBaseFragment {

	private EditText verify_email;
	private EditText verify_code;
	private Button verify_send;
	private CountDownTimer timer;
	private String gid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aw1_email_verify, null);
		// The camera id is read once per view, and both requests use this copy rather than a fresh
		// read.
		gid = getCache().getIP116DeviceId();
		setActionTitle();
		// The back button belongs to the activity's title bar, so it is reached through
		// getActivity, and its clicks also land in this fragment's onClick.
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setOnClickListener(this);
		((TextView) getActivity().findViewById(R.id.ip116s_title_center_tv)).setText(R.string.ip116_push_add_email);

		verify_email = (EditText) view.findViewById(R.id.ip116s_email_verify_email);
		verify_code = (EditText) view.findViewById(R.id.ip116_email_verify_code);
		verify_send = (Button) view.findViewById(R.id.ip116_email_verify_send);
		verify_send.setOnClickListener(this);
		view.findViewById(R.id.ip116s_email_verify_bt).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The address is read on every click, back included, but only the two request buttons use
		// it; trimming keeps surrounding spaces out of the request.
		String email = verify_email.getText().toString().trim();
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		case R.id.ip116_email_verify_send:
			if (checkEmail(email)) {
				// The countdown starts before the request, so the button stays locked for the full
				// 60 s even when the request fails.
				startTimer();
				request(SystemUtility.getEmailVerifyCode(gid, email), false);
			}
			break;
		case R.id.ip116s_email_verify_bt:
			String code = verify_code.getText().toString().trim();
			// The address is checked before the code, so a bad address with an empty code shows
			// only the address toast.
			if (!checkEmail(email)) {
				return;
			}
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showToast(R.string.selnevik_toast_shuruyanzhengma);
				return;
			}
			request(SystemUtility.addPushEmail(gid, email, code), true);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows one toast for the first problem found and returns false: emptiness is checked first,
	 * so an empty address never reaches the format check.
	 */
	private boolean checkEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			ToastUtil.showToast(R.string.selnevik_toast_shuruyouxiang);
			return false;
		}
		if (!SystemUtility.isCheckEmail(email)) {
			ToastUtil.showToast(R.string.selnevik_toast_youxianggeshibuzhengque);
			return false;
		}
		return true;
	}

	private void startTimer() {
		verify_send.setEnabled(false);
		// The label shows the remaining whole seconds: with 59800 ms left, 59800 / 1000 gives 59.
		// The button stays disabled while the countdown runs, so at most one timer is live at a
		// time.
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				verify_send.setText(getString(R.string.ip116_push_email_resend) + "(" + millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				verify_send.setText(R.string.selnevik_email_sinup_send);
				verify_send.setEnabled(true);
			}
		}.start();
	}

	/** The cloud answers {"status":"200"} on success; adding goes back, a code only says it was sent. */
	private void request(String url, final boolean add) {
		// A new client is made for each request; both handlers run once the response arrives,
		// which can be after the view is gone.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Success means the body contains "200" anywhere, whatever the HTTP status; a null
				// body counts as failure.
				boolean ok = responseBody != null && new String(responseBody).contains("200");
				// A failed code request shows nothing here; only a failed add shows the wrong-code
				// toast.
				if (!add && ok) {
					ToastUtil.showToast(R.string.selnevik_email_code_title);
				} else if (add && ok) {
					// Goes back only if the user has not left the screen already.
					if (getActivity() != null) {
						// onBack pops the activity's back stack when it has entries; with an empty
						// stack it does nothing.
						onBack();
					}
				} else if (add) {
					ToastUtil.showToast(R.string.selnevik_toast_status_yanzhengmacuowu);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network and HTTP errors on the code request are silent.
				if (add) {
					ToastUtil.showToast(R.string.selnevik_toast_status_yanzhengmacuowu);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling keeps a pending tick from writing to verify_send after the view is gone;
		// timer stays null if send was never pressed.
		if (timer != null) {
			timer.cancel();
		}
	}
}
