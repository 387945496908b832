package com.selnevik.custom.view;

import android.app.Activity;
import android.view.View;

import com.chuango.ox.R;

/**
 * Picks a detector's zone. zone marks the current one: 0 24-hour, 1 normal, 2 home, 3 delay. A
 * click on a row goes to itemsOnClick, which reads the row's id.
 */
public class SelectAccessoryPopupWindow extends BasePopupWindow {

    public SelectAccessoryPopupWindow(Activity context, View.OnClickListener itemsOnClick, int zone) {
        super(context, R.layout.aw1_popup_select_zone);
        forwardClicks(itemsOnClick, zone, R.id.rl_hour_zone, R.id.rl_normal_zone,
                R.id.rl_home_zone, R.id.rl_delay_zone);
    }
}
