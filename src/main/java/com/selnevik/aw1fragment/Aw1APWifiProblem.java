package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chuango.ox.R;

/**
 * Shown when the hub has not come online within 60 s of being given the home Wi-Fi. Try again
 * returns to the guide's Wi-Fi page.
 */
public class Aw1APWifiProblem extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aw1_frag_ap_wifi_problem, null);
		view.findViewById(R.id.btn_aw1_ap_retry).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		getActivity().getSupportFragmentManager().popBackStack();
	}
}
