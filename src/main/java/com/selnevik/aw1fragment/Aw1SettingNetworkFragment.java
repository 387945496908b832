/*
 * Shows the hub's network settings page and sends a tap on its Wi-Fi row to the Wi-Fi page, which
 * replaces this one on the back stack so that Back returns here.
 */
package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chuango.ox.R;

/**
 * The hub's network page ("Network diagnostics" under Others): its row opens the hub's Wi-Fi
 * choice, Aw1SettingWifiFragment.
 */
public class Aw1SettingNetworkFragment extends Aw1SettingPageFragment {

    public Aw1SettingNetworkFragment() {
        super(R.layout.aw1_fragment_setting_network, R.string.aw1_set_network);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The listener can only be set after super.onCreateView has inflated the page layout,
        // because the row exists only in that view.
        view.findViewById(R.id.rl_hub_wifi).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_hub_wifi) {
            switchFragments(new Aw1SettingWifiFragment());
        } else {
            // Other clicks are left to the inherited handler.
            super.onClick(v);
        }
    }
}
