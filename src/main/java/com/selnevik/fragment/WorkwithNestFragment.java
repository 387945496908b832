/*
 * Shows a static page from selnevik_frag_workwithnest with the main bottom bar hidden.
 * initActionTitle swaps the shared title bar's back icon and routes its taps to onClick. There the
 * button calls showToggle rather than popping the back stack, unlike the other screens' back
 * buttons.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.chuango.ox.R;

public class WorkwithNestFragment extends SelnevikBaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept local, because nothing here looks inside this view after creation.
        View view = inflater.inflate(R.layout.selnevik_frag_workwithnest, null);
        initActionTitle();
        hideMainBottom();
        return view;
    }


    private void initActionTitle() {
        setActionTitle();
        ImageButton ib = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ib.setImageResource(R.drawable.ip116s_ic_back);
        // this is accepted as a listener because the base fragment acts as a View.OnClickListener;
        // onClick below replaces its handling.
        ib.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTouchModeAboveNone();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_menuAndback:
                showToggle();
                break;
        }
    }
}
