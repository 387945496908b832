/*
 * Shows an about screen whose version label reads "V " plus the app_version string resource, under
 * a title bar restyled with a white back arrow and white title. onCreateView inflates the layout
 * first because initActionTitle fills the version label inside view, then hides the main bottom
 * bar. Both the title-bar back button and onBack pop this fragment from its fragment manager.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;

public class SmanoaHomeFragment extends SelnevikBaseFragment implements View.OnClickListener {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setActionTitle();
        view = inflater.inflate(R.layout.selnevik_abount_home, null);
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
        ib.setColorFilter(getResources().getColor(R.color.white));
        ib.setOnClickListener(this);
        TextView textView = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.selnevik_main_left_about_aboutus);
        textView.setTextColor(getResources().getColor(R.color.white));

        ImageView icon = (ImageView) view.findViewById(R.id.imageView1);

        TextView tv_version = (TextView) view.findViewById(R.id.selnevik_versionName_tv);
        // Example: an app_version string of X gives the label "V X".
        String versionName = "V "+this.getResources().getString(R.string.app_version);
        tv_version.setText(versionName);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pops directly instead of calling onBack, so the base class's onBack does not run on
            // this path.
            case R.id.action_menuAndback:
                getFragmentManager().popBackStack();
                break;


        }
        // After the switch, every click, the back button included, also passes to the base class's
        // handler.
        super.onClick(v);
    }

    @Override
    public boolean onBack() {

        getFragmentManager().popBackStack();

        return super.onBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTouchModeAboveNone();
    }


}
