package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
		initActionTitle();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		RelativeLayout background = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
		background.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
		ImageButton menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton right = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.white));
		title.setText(R.string.app_name);
		menu.setImageResource(R.drawable.aw1_h_menu);
		menu.setColorFilter(getResources().getColor(R.color.white));
		right.setVisibility(View.GONE);
		menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_menuAndback) {
			onlyShowToggle();
		}
	}

	@Override
	public boolean onBack() {
		onlyShowToggle();
		return true;
	}
}
