package com.selnevik.custom.view;

import android.app.Activity;
import android.view.View;

import com.chuango.ox.R;

/**
 * Turns a remote's SOS key on or off. sosState marks the current setting: 1 on, 0 off. A click on
 * a row goes to itemsOnClick, which reads the row's id.
 */
public class SelectAcControlPopupWindow extends BasePopupWindow {

    public SelectAcControlPopupWindow(Activity context, View.OnClickListener itemsOnClick, int sosState) {
        super(context, R.layout.aw1_popup_select_sos);
        forwardClicks(itemsOnClick, sosState, R.id.rl_sos_off, R.id.rl_sos_on);
    }
}
