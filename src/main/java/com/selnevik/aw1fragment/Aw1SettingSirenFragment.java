package com.selnevik.aw1fragment;

import com.chuango.ox.R;

/**
 * The hub's siren page, opened from the settings menu.
 */
public class Aw1SettingSirenFragment extends Aw1SettingPageFragment {

    public Aw1SettingSirenFragment() {
        super(R.layout.aw1_fragment_setting_blank, R.string.aw1_set_siren);
    }
}
