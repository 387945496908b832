package com.base.utils

import android.app.Activity
import com.base.mqttServer.SystemUy
import java.util.Locale

/**
 * App-wide state the screens share: the activity in front, the device families by id, the
 * phone's language and the notification settings.
 */
object FGI {
    private var mActivity: Activity? = null
    private var sendGCMNotifiaction: String? = null
    private var notificationActivity: String? = null

    fun getActivity(): Activity? = mActivity

    /**
     * Records the activity now in front; dialogs are built on it.
     */
    fun getActivity(activity: Activity?) {
        mActivity = activity
    }

    fun isDB30Device(deviceId: String?): Boolean = SystemUy.isDB30Device(deviceId)

    fun isWDB80(deviceId: String?): Boolean = SystemUy.isWDB80Device(deviceId)

    fun isPt180HDevice(deviceId: String?): Boolean = SystemUy.isPT180HDevice(deviceId)

    fun ip116Device(deviceId: String?): Boolean = SystemUy.isIP116Device(deviceId)

    fun getLanguage(): String = Locale.getDefault().language

    fun setSendGCMNotifiaction(value: String?) {
        sendGCMNotifiaction = value
    }

    fun setNotificationActivity(name: String?) {
        notificationActivity = name
    }
}
