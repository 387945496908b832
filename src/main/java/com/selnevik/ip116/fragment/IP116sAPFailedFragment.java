/*
 * Shows a failure screen that starts a frame animation and offers four taps. One tap toggles
 * between the failure text with the process area and a second panel. Two others jump to the
 * success fragment or back to the guide fragment, and the back button forces the hidden state.
 * isCheck records which state is showing, true meaning the failure text and process area are
 * visible. Navigation goes through the host IP116sNetConfActivity's switchFrag by fragment name,
 * so this fragment must be attached to that activity.
 */
package com.selnevik.ip116.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.ip116.IP116sNetConfActivity;
import com.selnevik.utils.Log;

public class IP116sAPFailedFragment extends Fragment implements
		OnClickListener {

	private Button fail_back_btn, fail_retry_btn;
	private TextView failed_tv;
	private boolean isCheck = false;
	private RelativeLayout fail_bflash_rlt, fail_constant_rlt;
	private LinearLayout process_llt;
	private FragmentManager ftm;
	private ImageView ip116s_process_failed_imgv;
	private static final Log LOG = Log.getLog();
	private View view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ftm = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.ip116s_frag_process_failed, null);
		initView();
		return view;
	}

	private void initView() {
		fail_bflash_rlt = (RelativeLayout) view
				.findViewById(R.id.aw1_fail_bflash_rlt);
		fail_constant_rlt = (RelativeLayout) view
				.findViewById(R.id.aw1_fail_constant_rlt);
		process_llt = (LinearLayout) view.findViewById(R.id.ip116_process_llt);
		ip116s_process_failed_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_failed_imgv);
		failed_tv = (TextView) view.findViewById(R.id.ip116s_process_failed_tv);
		fail_back_btn = (Button) view.findViewById(R.id.ip116s_fail_back_btn);
		fail_retry_btn = (Button) view.findViewById(R.id.ip116s_fail_retry_btn);

		fail_bflash_rlt.setOnClickListener(this);
		fail_constant_rlt.setOnClickListener(this);
		fail_retry_btn.setOnClickListener(this);
		fail_back_btn.setOnClickListener(this);
		// isCheck starts true, so the first tap on the bflash panel flips it to false and takes
		// the else branch, hiding the failure text and process area and showing the constant
		// panel.
		isCheck = true;
		setAlphaAni();
	}

	private void setAlphaAni() {
		// The resource must be an AnimationDrawable or the cast below throws ClassCastException.
		// It is set first so that getDrawable returns this animation.
		ip116s_process_failed_imgv.setImageResource(R.drawable.ip116s_ap_fail_anim);
		AnimationDrawable aniaDrawable = (AnimationDrawable) ip116s_process_failed_imgv
				.getDrawable();
		aniaDrawable.start();
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.aw1_fail_bflash_rlt:
			// Each tap flips the state, so tapping twice returns to the starting views.
			isCheck=!isCheck;
			if (isCheck) {
				failed_tv.setVisibility(View.VISIBLE);
				process_llt.setVisibility(View.VISIBLE);
				fail_constant_rlt.setVisibility(View.GONE);
			} else {
				failed_tv.setVisibility(View.GONE);
				process_llt.setVisibility(View.GONE);
				fail_constant_rlt.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.aw1_fail_constant_rlt:
			// The host activity must be IP116sNetConfActivity, otherwise this cast throws
			// ClassCastException.
			IP116sNetConfActivity main = (IP116sNetConfActivity) getActivity();
			main.switchFrag("IP116sAPSuccessfullyFragment");
			break;
		case R.id.ip116s_fail_back_btn:
			// Back does not leave this screen; it only switches to the hidden-text state.
			failed_tv.setVisibility(View.GONE);
			process_llt.setVisibility(View.GONE);
			fail_constant_rlt.setVisibility(View.VISIBLE);
			// Shows the same views as the else branch above, and sets isCheck to match.
			isCheck = false;
			break;
		case R.id.ip116s_fail_retry_btn:
			// Retry restarts the flow at the guide fragment through the same host cast.
			IP116sNetConfActivity main1 = (IP116sNetConfActivity) getActivity();
			main1.switchFrag("IP116sAPGuideFragment");
			break;

		default:
			break;
		}

	}
}
