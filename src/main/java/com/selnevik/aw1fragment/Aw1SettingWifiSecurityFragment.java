/*
 * A list of four security types for the Wi-Fi hand-entry form. A tap on a type writes 0 (NONE), 1
 * (WEP), 2 (WPA) or 3 (WPA2) into the static Aw1SettingWifiOtherFragment.index and pops the back
 * stack. The form's onResume then reads that value. The title back button and onBack pop without
 * touching index, so an earlier choice stays.
 */
package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.fragment.SelnevikBaseFragment;

public class Aw1SettingWifiSecurityFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private FragmentManager fm;// fragment管理器
    private FragmentTransaction ft;
    private TextView noneEdit, wepEdit, wpaEdit, wpa2Edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity's support manager, so popping returns to the form that replaced itself
        // with this picker.
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        View view = inflater.inflate(R.layout.aw1_fragment_setting_wifi_security, null);
        initView(view);
        initActionTitle();
        return view;
    }

    /**
     * Restyles the activity's shared title bar with a white back icon and the literal title
     * "Security", hides the right button, and routes back taps to onClick.
     */
    private void initActionTitle() {
        RelativeLayout titleBackground = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        titleBackground.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        ImageButton actionmenuAndback = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionright = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView actiontitleView = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actiontitleView.setVisibility(View.VISIBLE);
        actiontitleView.setTextColor(getResources().getColor(R.color.white));
        actiontitleView.setText("Security");
        actionmenuAndback.setImageResource(R.drawable.smanso_ic_back);
        actionmenuAndback.setColorFilter(getResources().getColor(R.color.white));
        actionright.setVisibility(View.GONE);

        actionmenuAndback.setOnClickListener(this);
    }

    private void initView(View view) {
        noneEdit = (TextView) view.findViewById(R.id.text_none);
        wepEdit = (TextView) view.findViewById(R.id.text_wep);
        wpaEdit = (TextView) view.findViewById(R.id.text_wpa);
        wpa2Edit = (TextView) view.findViewById(R.id.text_wpa2);

        // All four rows share the single onClick, which tells them apart by view id.
        noneEdit.setOnClickListener(this);
        wepEdit.setOnClickListener(this);
        wpaEdit.setOnClickListener(this);
        wpa2Edit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Leaving without a choice keeps whatever index the form had before.
        case R.id.action_menuAndback:
            fm.popBackStack();
            break;
        case R.id.text_none:
            // The index is written before the pop, so the value is already in place when the form
            // resumes.
            Aw1SettingWifiOtherFragment.index = 0;
            fm.popBackStack();
            break;
        case R.id.text_wep:
            Aw1SettingWifiOtherFragment.index = 1;
            fm.popBackStack();
            break;
        case R.id.text_wpa:
            Aw1SettingWifiOtherFragment.index = 2;
            fm.popBackStack();
            break;
        case R.id.text_wpa2:
            Aw1SettingWifiOtherFragment.index = 3;
            fm.popBackStack();
            break;
        }
    }

    @Override
    public boolean onBack() {
        fm.popBackStack();
        return true;
    }

    /**
     * Builds a new form instance and puts it in content_frame on the back stack; the sec argument
     * is not passed to it.
     */
    private void setSec(String sec) {
        Aw1SettingWifiOtherFragment lFragment = new Aw1SettingWifiOtherFragment();
        ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, lFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
