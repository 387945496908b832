/*
 * Lets the user register a push email for the gid read from the app cache. The user first requests
 * a verification code, which starts a 60-second countdown on the send button, and then submits the
 * email with the code. Both steps are HTTP GETs whose URLs come from SystemUtility and are sent
 * with AsyncHttpClient, and a response body containing "200" counts as success. A successful add
 * dismisses the progress dialog, cancels the countdown and pops the back stack. The countdown
 * timer is cancelled, when it exists, on the back key, the close button, the successful add and
 * view teardown, so that its ticks stop updating the send button.
 */
package com.selnevik.aw1fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.SystemUtility;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;

public class AW1EmailVerifyFragment extends SelnevikBaseFragment {
	private ImageButton actionBack;
	private EditText verify_email;
	private EditText verify_code;
	private ImageView verify_del;
	private ImageView code_del;
	private Button verify_send;
	/**
	 * Seconds shown on the resend button. It is set to 60 at view creation and by onFinish, and
	 * lowered once per tick.
	 */
	private int number;
	private MyCountDownTimer mc;
	private String email;
	private boolean isSend = false;
	private FragmentManager ftm;
	private View view;
	/**
	 * Progress dialog for a pending add request. showBuild replaces it, and the add callbacks or
	 * its own cancel button dismiss it.
	 */
	private Dialog build;
	private String gid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must be inflated into view before initView, because initView looks up every
		// widget through view.
		view = inflater.inflate(R.layout.aw1_email_verify, null);
		ftm = getFragmentManager();
		initActionTitle();
		initView();
		gid = mApp.getCache().getAW1Gid();
		// 60 matches the 60000 ms countdown with its 1000 ms interval, so the label counts down
		// roughly one per second.
		number = 60;
		return view;
	}

	private void initView() {
		verify_email = (EditText) view
				.findViewById(R.id.ip116s_email_verify_email);
		verify_code = (EditText) view
				.findViewById(R.id.ip116_email_verify_code);
		verify_del = (ImageView) view.findViewById(R.id.ip116_email_verify_del);
		verify_send = (Button) view.findViewById(R.id.ip116_email_verify_send);
		Button bt = (Button) view.findViewById(R.id.ip116s_email_verify_bt);

		code_del = (ImageView) view
				.findViewById(R.id.ip116_verify_code_del);

		verify_send.setOnClickListener(this);
		bt.setOnClickListener(this);

		setTextDelete(verify_email, verify_del);
		setTextDelete(verify_code, code_del);
	}

	/**
	 * Shows the clear icon only while the field has focus and holds text. Clicking the icon
	 * empties the field, which fires onTextChanged and hides the icon again.
	 */
	private void setTextDelete(final EditText editText,
			final ImageView del) {
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						// Losing focus always hides the icon. Gaining focus shows it only if text
						// is present, and an empty field leaves it hidden.
						if (!hasFocus) {
							del.setVisibility(View.GONE);
						} else if (!TextUtils.isEmpty(editText.getText()
								.toString())) {
							del.setVisibility(View.VISIBLE);
						}
					}
				});

				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int arg1,
							int start, int arg3) {

						String text = editText
								.getText().toString();
						// Text changes made while the field is unfocused leave the icon as it is.
						if (editText.isFocused()) {
							if (TextUtils.isEmpty(text)) {
								del.setVisibility(View.GONE);
							} else {
								del.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						editText.setText("");

					}
				});
	}

	/**
	 * Reuses the host activity's action bar views. The close button sends its clicks to this
	 * fragment's onClick under action_menuAndback.
	 */
	private void initActionTitle() {
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		TextView action_center = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		action_center.setVisibility(View.VISIBLE);
		action_center.setTextColor(getResources().getColor(R.color.white));
		action_center.setText(R.string.ip116_push_add_email);
		actionBack.setImageResource(R.drawable.aw1c_close);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionBack.setOnClickListener(this);
		ImageButton action_right_right_image = (ImageButton) getActivity()
				.findViewById(R.id.action_right_right_image);
		action_right_right_image.setVisibility(View.GONE);
	}

	@Override
	public boolean onBack() {
		// Cancelling first keeps a running countdown from writing to the send button after the
		// page is popped.
		if (mc != null) {
			mc.cancel();
		}
		ftm.popBackStack();
		// The page is popped here, and the back key is taken.
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mc != null) {
			mc.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			if (mc != null) {
				mc.cancel();
			}
			ftm.popBackStack();
			break;
		// Validation order is empty check, then format check. The timer is created once and
		// reused, and it starts before the request is sent, whatever the server then answers.
		case R.id.ip116_email_verify_send:
			email = verify_email.getText().toString();
			if(TextUtils.isEmpty(email)){
				ToastUtil.showToast(R.string.selnevik_toast_shuruyouxiang);
				return;
			}
			if(!SystemUtility.isCheckEmail(email)){
				ToastUtil.showToast(R.string.selnevik_toast_youxianggeshibuzhengque);
				return;
			}
			if (mc == null) {
				mc = new MyCountDownTimer(60000, 1000);
			}
			mc.start();
			getEmailCode(gid, email);
			break;

		// Checks the email for emptiness, then the code, then the email format, and stops at the
		// first failure with a toast. The progress dialog is shown once the request is dispatched.
		case R.id.ip116s_email_verify_bt:
			String e = verify_email.getText().toString();
			if(e == null || e.equals("")){
				ToastUtil.showToast(getString(R.string.selnevik_toast_shuruyouxiang));
				return;
			}
			String code = verify_code.getText().toString();
			if(code == null || code.equals("")){
				ToastUtil.showToast(getString(R.string.selnevik_toast_shuruyanzhengma));
				return;
			}
			if(!SystemUtility.isCheckEmail(e)){
				ToastUtil.showToast(getString(R.string.selnevik_toast_youxianggeshibuzhengque));
				return;
			}
			addPushEmail(gid, e,code);
			showBuild();
			break;
		}
	}
	
	/**
	 * Success needs a non-empty body containing "200" anywhere. For example, a body holding 404
	 * fails this test, so the dialog stays open and no message appears.
	 */
	private void addPushEmail(String gid,String email,String code) {
		String addEmail = SystemUtility.addPushEmail(gid, email,code);
		Log.e("addEmail", "addEmail ======================= "+addEmail);
		AsyncHttpClient cilent = new AsyncHttpClient();
		cilent.setURLEncodingEnabled(true);
		cilent.get(addEmail, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				Log.e("onsuccess", "success.............. + "+result);
				if(!TextUtils.isEmpty(result) && result.contains("200")){
					if(build != null)
					build.dismiss();
					
					// the countdown only exists once a code was requested
					if (mc != null) {
						mc.cancel();
					}
					// The countdown is cancelled before popping, so its ticks stop writing to the
					// send button.
					ftm.popBackStack();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failure with a null body does nothing, so the dialog stays up until its cancel
				// button is used.
				if (responseBody != null) {
					String result = new String(responseBody);
					Log.e("onFailure", "onFailure.............. + "+result);
					if(build != null)
					build.dismiss();
					ToastUtil.showToast(R.string.selnevik_toast_status_yanzhengmacuowu);
				}
			}
		});
	}

	/**
	 * An inner class, so its callbacks can change the fragment's number field and the send button
	 * directly.
	 */
	class MyCountDownTimer extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            从开始调用#start()到倒计时完成并onFinish()方法被调用的毫秒数
		 * @param countDownInterval
		 *            接收onTick(long)回调的间隔时间
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕
			// Resets the counter so the next run starts again at 60, and re-enables the send
			// button so a new code can be requested.
			number = 60;
			verify_send.setText(R.string.selnevik_email_sinup_send);
			isSend = true;
			verify_send.setBackgroundResource(R.drawable.bg_item);
			verify_send.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("MainActivity", millisUntilFinished + "");
			// The counter is lowered before it is shown, so the first tick displays 59. The button
			// stays disabled on every tick, blocking repeat requests.
			number--;
			verify_send.setEnabled(false);
			verify_send.setBackgroundResource(R.drawable.bg_item_re);
			verify_send.setText(getString(R.string.ip116_push_email_resend)+"("+number+")");

		}

	}

	/**
	 * Requests a verification code for the email. Only a success body containing "200" gives
	 * feedback, as a toast, and failures are only logged, while the countdown keeps running either
	 * way.
	 */
	private void getEmailCode(String gid, String email) {
		String url = SystemUtility.getEmailVerifyCode(gid, email);
		Log.e("emailcode", "url ======================= "+url);
		AsyncHttpClient cilent = new AsyncHttpClient();
		cilent.setURLEncodingEnabled(true);
		cilent.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				Log.e("onsuccess", "success.............. + "+result);
				if(!TextUtils.isEmpty(result) && result.contains("200")){
					ToastUtil.showToast(R.string.selnevik_email_code_title);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String result = new String(responseBody);
					Log.e("onFailure", "onFailure.............. + "+result);
				}
			}
		});
	}

	/**
	 * Dismisses any earlier dialog first, so only one is ever tracked in build. The content view
	 * is set after show, and only the step3 progress bar is made visible.
	 */
	private void showBuild() {
		if (build != null) {
			build.dismiss();
			build = null;
		}
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		final Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		// Touching outside the dialog does not close it, so only the cancel button or the request
		// callbacks can dismiss it.
		build.setCanceledOnTouchOutside(false);
		TextView others = (TextView) build.findViewById(R.id.login_wifi_others);
		ProgressBar step3Bar = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		ProgressBar loadingBar = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		step3Bar.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		loadingBar.setMax(60);
		Button cancle = (Button) build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);

		// Cancelling only closes the dialog. The add request keeps going, and a later success can
		// still pop the page.
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}
}
