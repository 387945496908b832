/*
 * Fills the settings page with the hub chosen in the cache. Its gid is shown as the ID, and the
 * nickname of the matching Account is shown as the name.
 */
package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.database.Account;
import com.chuango.ox.R;
import com.selnevik.MainApplication;

/**
 * "My hub": the chosen hub's name and device ID.
 */
public class Aw1SettingMyHubFragment extends Aw1SettingPageFragment {

    public Aw1SettingMyHubFragment() {
        super(R.layout.aw1_fragment_setting_myhub, R.string.aw1_set_my_hub);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The same gid both fills the ID field and looks up the account that supplies the name.
        String gid = getCache().getAW1Gid();
        Account account = MainApplication.AccountManager.getAccount(gid);
        ((TextView) view.findViewById(R.id.text_myhub_id)).setText(gid);
        // A missing account, or a null or empty nickname, falls back to a fixed default name
        // string.
        if (account != null && account.getNickName() != null && account.getNickName().length() != 0) {
            ((TextView) view.findViewById(R.id.text_myhub_name)).setText(account.getNickName());
        } else {
            ((TextView) view.findViewById(R.id.text_myhub_name)).setText(R.string.selnevik_ov2);
        }
        return view;
    }
}
