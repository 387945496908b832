package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chuango.ox.R;
import com.selnevik.MainApplication;

/**
 * Last page of the hub's set-up in AP mode: the hub is online on the home Wi-Fi and on the
 * account. Start closes the set-up; the main screen then shows the hub's home (is_from_Ap_set).
 */
public class Aw1APSuccFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aw1_frag_ap_succ, null);
		// Nothing is left to close or go back to.
		getActivity().findViewById(R.id.image_aw1_delete_close).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.btn_aw1_ap_start).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		MainApplication.mApp.is_from_Ap_set = true;
		getActivity().finish();
	}
}
