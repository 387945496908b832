package com.selnevik.ip116.fragment;

/**
 * The alarm history a camera's alarm notification opens: the camera's notification list.
 */
public class CloudAlarmHistoryFragment extends IP116sNotificationFragment {
}
