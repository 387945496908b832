package com.selnevik.ip116;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.chuango.ox.R;
import com.selnevik.custom.view.WheelPopupWindow;
import com.selnevik.ip116.fragment.IP116sDeviceTimeFragment;

/**
 * The camera's date format on one wheel, in the order of its indexes (0 year/month/day, 1
 * month/day/year, 2 day/month/year); OK hands the index and its label to the time screen. An
 * index of -1 (none cached) stands on the first.
 */
public class IP116sTimeWheelPopupWindow {

	private final WheelPopupWindow popup;

	public IP116sTimeWheelPopupWindow(Activity context, final IP116sDeviceTimeFragment fragment, final int index) {
		String y = context.getString(R.string.selnevik_year);
		String m = context.getString(R.string.selnevik_month);
		String d = context.getString(R.string.selnevik_day);
		final String[] formats = {y + " / " + m + " / " + d, m + " / " + d + " / " + y, d + " / " + m + " / " + y};
		popup = new WheelPopupWindow(context) {
			private final NumberPicker wheel = addWheel(formats, index);

			@Override
			protected void onPicked() {
				fragment.onBirthCallBack(wheel.getValue(), formats[wheel.getValue()]);
			}
		};
	}

	/**
	 * Not a PopupWindow itself: the callers pass findViewById's result, which would not choose
	 * between PopupWindow's View and IBinder overloads.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}
}
