/*
 * Shows the terms-and-privacy screen. Each of its two rows opens SeviceTermsActivity with an
 * isService extra: "1" for terms and conditions, "2" for the privacy policy. The host title bar
 * gets a white back arrow that pops this fragment. onCreateView inflates the layout before
 * initActionTitle, because that method looks up both rows inside view; it also hides the main
 * bottom bar. Each time the fragment resumes, onResume calls setTouchModeAboveNone.
 */
package com.selnevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.activity.SeviceTermsActivity;

public class ServiceTermsFragment extends SelnevikBaseFragment implements View.OnClickListener {

    private View view;

    public ServiceTermsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setActionTitle();
        // Must come before initActionTitle, which dereferences view to find the two rows; swapping
        // the order gives a NullPointerException.
        view = inflater.inflate(R.layout.selnevik_frag_more_serviceterms, null);
        initActionTitle();
        hideMainBottom();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        RelativeLayout actionbar = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        actionbar.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        ImageButton ib = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ib.setImageResource(R.drawable.smanso_ic_back);
        // The tint turns the back arrow white, matching the white title text set below.
        ib.setColorFilter(getResources().getColor(R.color.white));
        // This fragment implements View.OnClickListener, so the back button and both rows all
        // route to onClick.
        ib.setOnClickListener(this);
        TextView textView = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.selnevik_main_left_about_more_terms_conditions);
        textView.setTextColor(getResources().getColor(R.color.white));

        RelativeLayout rl_termsandconditions = (RelativeLayout) view.findViewById(R.id.more_terms_and_conditions);
        rl_termsandconditions.setOnClickListener(this);
        RelativeLayout rl_privacypolicy = (RelativeLayout) view.findViewById(R.id.more_privacy_policy);
        rl_privacypolicy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves three sources, told apart by view id. The extra is a String, so the
        // receiving activity has to read it with getStringExtra to see "1" or "2".
        switch (v.getId()) {
            case R.id.more_terms_and_conditions:

                Intent intent1 = new Intent(getActivity(), SeviceTermsActivity.class);
                intent1.putExtra("isService", "1");
                startActivity(intent1);
                break;

            case R.id.more_privacy_policy:
                Intent intent2 = new Intent(getActivity(), SeviceTermsActivity.class);
                intent2.putExtra("isService", "2");
                startActivity(intent2);
                break;

            case R.id.action_menuAndback:
                onBack();
                break;
        }
    }

    @Override
    public boolean onBack() {

        // Uses getFragmentManager(), the manager this fragment was added through, rather than the
        // activity's support manager.
        getFragmentManager().popBackStack();

        return super.onBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTouchModeAboveNone();
    }


}
