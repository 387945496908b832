package com.selnevik.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.activity.MainActivity;

/**
 * Base of the app's screens. The screen in MainActivity's content area takes the back key: it
 * registers itself as the activity's back listener each time it comes to the front, and
 * MainActivity.onBackPressed asks its onBack first.
 */
public class SelnevikFragment extends Fragment implements OnFragmentBackListener {

	@Override
	public void onResume() {
		super.onResume();
		// The side menu (menu_frame) resumes beside the content screen, so only the fragment in
		// content_frame registers.
		if (getActivity() instanceof MainActivity && getId() == R.id.content_frame) {
			((MainActivity) getActivity()).setOnFragmentBackListener(this);
		}
	}

	/**
	 * True when the screen took the back key. Most screens pop the back stack and then return this
	 * value; false lets MainActivity move the task to the background.
	 */
	@Override
	public boolean onBack() {
		return true;
	}

	/**
	 * Shows the screen's title in MainActivity's title bar, with the icon on the bar's left button,
	 * which does what the back key does.
	 */
	protected void setTitleBar(int icon, int title) {
		int white = getResources().getColor(R.color.white);
		getActivity().findViewById(R.id.action_title_background).setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
		ImageButton left = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		left.setImageResource(icon);
		left.setColorFilter(white);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		TextView name = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		name.setVisibility(View.VISIBLE);
		name.setTextColor(white);
		name.setText(title);
		getActivity().findViewById(R.id.action_right_right_image).setVisibility(View.GONE);
	}
}
