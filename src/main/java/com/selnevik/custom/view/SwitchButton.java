package com.selnevik.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The on/off switch of the settings rows: a CompoundButton (setChecked, isChecked,
 * OnCheckedChangeListener), drawn as the platform switch. Its listener hears a person's change
 * (a tap or a drag) only: the screens set the switch from code without it, and may set it again
 * from inside the listener without hearing that either.
 */
public class SwitchButton extends Switch {

    private boolean byUser;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener == null ? null : new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (byUser) {
                    byUser = false;
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        byUser = true;
        try {
            return super.performClick();
        } finally {
            byUser = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        byUser = true;
        try {
            return super.onTouchEvent(event);
        } finally {
            byUser = false;
        }
    }
}
