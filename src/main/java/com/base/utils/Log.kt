package com.base.utils

/**
 * The app's logger: one tag for every message, written through android.util.Log.
 */
class Log {

    fun e(msg: String?) {
        android.util.Log.e(TAG, msg.toString())
    }

    companion object {
        private const val TAG = "selnevik"

        @JvmField
        val log = Log()

        @JvmStatic
        fun getLog(): Log = log
    }
}
