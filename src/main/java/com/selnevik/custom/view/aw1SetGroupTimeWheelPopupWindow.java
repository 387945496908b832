package com.selnevik.custom.view;

import android.app.Activity;
import android.widget.NumberPicker;

import com.selnevik.aw1fragment.Aw1TimedGroupFragment;

/**
 * Picks a timer's time on an hour and a minute wheel, starting on hour:minute, and hands it to
 * Aw1TimedGroupFragment.onBirthCallBack as two-character strings ("07", "05").
 */
public class aw1SetGroupTimeWheelPopupWindow extends WheelPopupWindow {

    private final Aw1TimedGroupFragment fragment;
    private final NumberPicker hourWheel;
    private final NumberPicker minuteWheel;

    public aw1SetGroupTimeWheelPopupWindow(Activity context, Aw1TimedGroupFragment fragment, int hour, int minute) {
        super(context);
        this.fragment = fragment;
        hourWheel = addWheel(twoDigits(24), hour);
        minuteWheel = addWheel(twoDigits(60), minute);
    }

    @Override
    protected void onPicked() {
        fragment.onBirthCallBack(label(hourWheel), label(minuteWheel));
    }
}
