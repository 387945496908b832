/*
 * Shows a success screen that hides the host activity's title text and back image. Its start
 * button sets MainApplication.mApp.is_from_Ap_set, finishes the host activity and opens
 * IP116sMainActivity.
 */
package com.selnevik.ip116.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.MainApplication;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.ip116.IP116sNetConfActivity;
import com.selnevik.utils.Log;

public class IP116sAPSuccessfullyFragment extends Fragment implements
		OnClickListener {
	IP116sNetConfActivity main;
	private Button start, retry, cancel;
	private FragmentManager ftm;
	private static final Log LOG = Log.getLog();
	private View view;
	private String mGid;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_ap_successfully, null);
		ftm = getActivity().getSupportFragmentManager();
		// The host must be IP116sNetConfActivity or this cast throws. The title views are found in
		// the activity layout, not in this fragment's view.
		main = (IP116sNetConfActivity) getActivity();
		TextView ip116_ap_title =(TextView) main.findViewById(R.id.ip116s_ap_title_tv);
		ImageView ip116_ap_back =(ImageView) main.findViewById(R.id.ip116s_ap_back_imgv);
		ip116_ap_title.setVisibility(View.GONE);
		// INVISIBLE keeps the back image's space in the layout, while the title uses GONE and
		// gives up its space.
		ip116_ap_back.setVisibility(View.INVISIBLE);
		
		
		start = (Button) view.findViewById(R.id.star_tbtn);
		start.setOnClickListener(this);
		return view;
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.star_tbtn:
			MainApplication.mApp.is_from_Ap_set = true;
			// finish() does not detach the fragment at once, so getActivity() is still non-null
			// for the startActivity call that follows.
			getActivity().finish();
			startActivity(new Intent(getActivity(),IP116sMainActivity.class ));
                break;
		default:
			break;
		}
	}

	

	
}
