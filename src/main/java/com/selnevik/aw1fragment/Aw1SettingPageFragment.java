package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
        initActionTitle();
        return view;
    }

    private void initActionTitle() {
        RelativeLayout background = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        background.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        ImageButton menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton right = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView name = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        name.setVisibility(View.VISIBLE);
        name.setTextColor(getResources().getColor(R.color.white));
        name.setText(title);
        menu.setImageResource(R.drawable.smanso_ic_back);
        menu.setColorFilter(getResources().getColor(R.color.white));
        right.setVisibility(View.GONE);
        menu.setOnClickListener(this);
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
    public void onClick(View v) {
        if (v.getId() == R.id.action_menuAndback) {
            onBack();
        }
    }

    @Override
    public boolean onBack() {
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }
}
