package com.selnevik.custom.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.chuango.ox.R;

/**
 * The screens' popups: a layout as wide as the screen, closed by a touch outside it or by Back.
 */
public class BasePopupWindow extends PopupWindow {

    protected final Activity mActivity;
    protected final View mMenuView;

    public BasePopupWindow(Activity activity, int layoutId) {
        super(LayoutInflater.from(activity).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        mMenuView = getContentView();
        // A background is what lets a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    /**
     * Sends the clicks of the rows to listener, which tells them apart by id, and marks the row
     * at index current of rowIds (any other value marks none).
     */
    protected void forwardClicks(View.OnClickListener listener, int current, int... rowIds) {
        for (int i = 0; i < rowIds.length; i++) {
            View row = mMenuView.findViewById(rowIds[i]);
            row.setOnClickListener(listener);
            if (i == current) {
                row.setBackgroundColor(mActivity.getResources().getColor(R.color.selnevik_calendar_bg));
            }
        }
    }

    /**
     * For layouts with the views_popup_cancel and views_popup_ok buttons: cancel closes the popup,
     * OK runs onOk(), which closes it when it is done.
     */
    protected void setOkCancel() {
        mMenuView.findViewById(R.id.views_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mMenuView.findViewById(R.id.views_popup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
    }

    protected void onOk() {
        dismiss();
    }
}
