package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chuango.ox.R;
import com.selnevik.fragment.SelnevikBaseFragment;

/**
 * A page of the hub's settings: its layout under MainActivity's title bar with its title, and a
 * back arrow that, like the back key, returns to the page that opened it.
 */
public class Aw1SettingPageFragment extends SelnevikBaseFragment {

    private final int layout;
    private final int title;

    protected Aw1SettingPageFragment(int layout, int title) {
        this.layout = layout;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(layout, null);
        setActionTitle();
        setTitleBar(R.drawable.smanso_ic_back, title);
        return view;
    }

    /**
     * Opens a further page over this one; back returns here.
     */
    protected void switchFragments(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onBack() {
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }
}
