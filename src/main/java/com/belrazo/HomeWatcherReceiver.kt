/*
 * Listens for the system broadcast that closes dialogs and, when its reason extra is "homekey",
 * posts an OnHomeKeyDownEvent on the app's event bus.
 */
package com.belrazo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.base.event.OnHomeKeyDownEvent
import com.base.utils.EventBusFactory

/**
 * Turns the system's "close dialogs" broadcast with reason "homekey" into OnHomeKeyDownEvent.
 */
class HomeWatcherReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Both tests must pass, because the same action also arrives for other reasons, and a
        // missing reason extra gives null, which never equals the constant.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent.action
            && SYSTEM_DIALOG_REASON_HOME_KEY == intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
        ) {
            EventBusFactory.getInstance().post(OnHomeKeyDownEvent())
        }
    }

    companion object {
        private const val SYSTEM_DIALOG_REASON_KEY = "reason"
        private const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
    }
}
