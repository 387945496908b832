package com.selnevik.aw1fragment;

import com.chuango.ox.R;

/**
 * The hub's delay page, opened from the settings menu.
 */
public class Aw1SettingDelayFragment extends Aw1SettingPageFragment {

    public Aw1SettingDelayFragment() {
        super(R.layout.aw1_fragment_setting_blank, R.string.aw1_set_delay);
    }
}
