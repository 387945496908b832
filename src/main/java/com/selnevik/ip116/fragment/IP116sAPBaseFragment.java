package com.selnevik.ip116.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the AP set-up screens: IP116sNetConfActivity offers them the back key first.
 */
public class IP116sAPBaseFragment extends Fragment {

	/** True when the screen took the back key. */
	public boolean onBack() {
		return false;
	}
}
