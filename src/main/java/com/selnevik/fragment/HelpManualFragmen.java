/*
 * Shows the help layout with only its third manual row left visible, plus a back button that pops
 * this fragment from the back stack. onCreateView inflates the layout, styles the shared action
 * bar, then init hides two rows; onClick sends the back icon to onBack.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.chuango.ox.R;

public class HelpManualFragmen extends SelnevikBaseFragment{
	private View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_help, null);
		initActionTitle();
		init();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	private void init(){
		// Hides the first two manual rows of the layout shared with HelpFragment; no click
		// listeners are attached to any row here.
		RelativeLayout aw1_help = (RelativeLayout) view.findViewById(R.id.aw1_help_rl);
		aw1_help.setVisibility(View.GONE);
		RelativeLayout ip116_help=(RelativeLayout)view.findViewById(R.id.ip116_help_rl);
		ip116_help.setVisibility(View.GONE);
	}
	private void initActionTitle() {
        //action title
        setActionTitle();
        RelativeLayout actionLayout=(RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        actionLayout.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        ImageButton imageAction=(ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        imageAction.setImageResource(R.drawable.ip116s_ic_back);
        imageAction.setColorFilter(getResources().getColor(R.color.white));
        // Clicks on the back icon reach onClick below, which treats them as back.
        imageAction.setOnClickListener(this);
      

      
    }

	@Override
    public boolean onBack() {
		// This fragment is popped first, then the base class handles back and its result is
		// returned.
		getFragmentManager().popBackStack();
        return super.onBack();
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.action_menuAndback:
			onBack();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
