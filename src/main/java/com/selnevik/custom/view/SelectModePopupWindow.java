package com.selnevik.custom.view;

import android.app.Activity;
import android.view.View;

import com.chuango.ox.R;

import java.util.Arrays;

/**
 * Picks the mode a timer sets. action marks the current one: "home", "arm" or "disarm" (null or
 * anything else marks none). A click on a row goes to itemsOnClick, which reads the row's id.
 */
public class SelectModePopupWindow extends BasePopupWindow {

    private static final String[] ACTIONS = {"home", "arm", "disarm"};

    public SelectModePopupWindow(Activity context, View.OnClickListener itemsOnClick, String action) {
        super(context, R.layout.aw1_popup_select_mode);
        forwardClicks(itemsOnClick, Arrays.asList(ACTIONS).indexOf(action),
                R.id.rl_homearm, R.id.rl_arm, R.id.rl_disarm);
    }
}
