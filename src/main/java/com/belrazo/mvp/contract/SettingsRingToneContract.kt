/*
 * Pairs the ring tone screen with its presenter, which sends tone and e-mail flag; the cloud's
 * reply text reaches onSuccess or onError.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract

/**
 * The doorbell's notification ring tone setting.
 */
interface SettingsRingToneContract {

    interface IView {
        fun onSuccess(errorMsg: String?)

        fun onError(errorMsg: String?)
    }

    interface IPresenter : IPresenterContract {
        fun sendPushEmailInfo(deviceID: String, pushTone: String, emailEn: String)
    }
}
