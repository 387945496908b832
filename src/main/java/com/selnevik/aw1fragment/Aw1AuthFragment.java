package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chuango.ox.R;
import com.selnevik.fragment.SelnevikBaseFragment;

/**
 * Shown instead of the hub's home to an account the hub is shared with (auth 2) outside the period
 * its share allows. The menu button and the back key open the side menu, where another device can
 * be chosen; AW1MainFragment brings the home back once the period allows.
 */
public class Aw1AuthFragment extends SelnevikBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aw1_auth_home, null);
		setActionTitle();
		setTitleBar(R.drawable.aw1_h_menu, R.string.app_name);
		return view;
	}

	@Override
	public boolean onBack() {
		onlyShowToggle();
		return true;
	}
}
