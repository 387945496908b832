package com.selnevik.custom.view;

import android.app.Activity;
import android.widget.NumberPicker;

import com.selnevik.fragment.AcessSettingFragment;

/**
 * Picks the start or end of a share's daily window, on an hour and a minute wheel, and hands it to
 * AcessSettingFragment.onBirthCallBackWeek as two-character strings ("09", "30").
 */
public class ShareAcSetWeekWheelPopupWindow extends WheelPopupWindow {

    private final AcessSettingFragment fragment;
    private final NumberPicker hourWheel;
    private final NumberPicker minuteWheel;

    /**
     * hhmm is the time to start on, as "HHmm" (for example "0930"); one that cannot be read starts
     * on 00:00.
     */
    public ShareAcSetWeekWheelPopupWindow(Activity context, AcessSettingFragment fragment, String hhmm) {
        super(context);
        this.fragment = fragment;
        int hour = 0, minute = 0;
        try {
            hour = Integer.parseInt(hhmm.substring(0, 2));
            minute = Integer.parseInt(hhmm.substring(2, 4));
        } catch (RuntimeException e) {
            hour = 0;
            minute = 0;
        }
        hourWheel = addWheel(twoDigits(24), hour);
        minuteWheel = addWheel(twoDigits(60), minute);
    }

    @Override
    protected void onPicked() {
        fragment.onBirthCallBackWeek(label(hourWheel), label(minuteWheel));
    }
}
