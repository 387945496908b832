package com.selnevik.custom.view;

import android.widget.PopupWindow;

/**
 * The playback-time wheel. Only a field of this type is declared (AcessSettingFragment), and
 * nothing builds or shows one, so it has no members of its own.
 */
public class PlaybackWheelPopupWindow extends PopupWindow {
}
