package com.selnevik.custom.view;

import android.app.Activity;
import android.widget.NumberPicker;

import com.chuango.ox.R;
import com.selnevik.aw1fragment.Aw1SettingTimeFragment;

/**
 * Picks the hub's date format on one wheel: 0 year/month/day, 1 month/day/year, 2 day/month/year,
 * the order of Aw1SettingTimeFragment's list. It hands the index and its label to
 * Aw1SettingTimeFragment.onBirthCallBack.
 */
public class DeviceTimeWheelPopupWindow extends WheelPopupWindow {

    private final Aw1SettingTimeFragment fragment;
    private final NumberPicker wheel;

    public DeviceTimeWheelPopupWindow(Activity context, Aw1SettingTimeFragment fragment, int index) {
        super(context);
        this.fragment = fragment;
        String year = context.getString(R.string.selnevik_year);
        String month = context.getString(R.string.selnevik_month);
        String day = context.getString(R.string.selnevik_day);
        wheel = addWheel(new String[]{year + " / " + month + " / " + day,
                month + " / " + day + " / " + year, day + " / " + month + " / " + year}, index);
    }

    @Override
    protected void onPicked() {
        fragment.onBirthCallBack(wheel.getValue(), label(wheel));
    }
}
