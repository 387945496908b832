/*
 * Pairs the call screen's view with its presenter, which marks call records read, pauses the video
 * for settings and ends the session.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract

/**
 * The doorbell call screen.
 */
interface CallContract {

    interface IView {
        fun onSuccess()
    }

    interface IPresenter : IPresenterContract {
        fun sendSetHaveRead(gid: String, itemEvent: String, timeStamp: String)

        fun enterSetting()

        fun shutDown()
    }
}
