package com.selnevik.custom.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.chuango.ox.R;

/**
 * A popup of wheels side by side over cancel and OK. OK closes it and hands the chosen values on
 * through onPicked().
 */
public abstract class WheelPopupWindow extends BasePopupWindow {

    private final LinearLayout wheels;

    protected WheelPopupWindow(Activity activity) {
        super(activity, R.layout.views_popup_wheel);
        wheels = (LinearLayout) mMenuView.findViewById(R.id.views_wheel_ll);
        setOkCancel();
    }

    /** Adds a wheel of labels standing on current (kept within the labels). */
    protected NumberPicker addWheel(String[] labels, int current) {
        NumberPicker wheel = new NumberPicker(mActivity);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, Math.min(labels.length - 1, current)));
        // Turned, not typed into.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** "00", "01" … up to count - 1. */
    protected static String[] twoDigits(int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.format("%02d", i);
        }
        return labels;
    }

    /** The label the wheel stands on. */
    protected static String label(NumberPicker wheel) {
        return wheel.getDisplayedValues()[wheel.getValue()];
    }

    @Override
    protected final void onOk() {
        dismiss();
        onPicked();
    }

    protected abstract void onPicked();
}
