package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chuango.ox.R;

/**
 * The settings of a hub shared with this account, or of one that is offline: of the settings menu
 * only the accessories stay, and those can be seen but not changed.
 */
public class Aw1SettingSharedFragment extends Aw1SettingPageFragment {

    public Aw1SettingSharedFragment() {
        super(R.layout.aw1_setting_fragment, R.string.aw1_ip116_set_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int[] rows = {R.id.my_hub_rl, R.id.siren_rl, R.id.arm_rl, R.id.delay_rl, R.id.time_rl,
                R.id.others_rl, R.id.push_message_rl};
        for (int row : rows) {
            view.findViewById(row).setVisibility(View.GONE);
        }
        view.findViewById(R.id.accessory_rl).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accessory_rl) {
            Aw1SettingAccessoryFragment accessories = new Aw1SettingAccessoryFragment();
            Bundle args = new Bundle();
            args.putBoolean("isShared", true);
            accessories.setArguments(args);
            switchFragments(accessories);
        } else {
            super.onClick(v);
        }
    }
}
