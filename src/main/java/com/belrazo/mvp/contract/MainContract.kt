package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract

/**
 * The doorbell's main screen: its firmware against the latest one on the cloud.
 */
interface MainContract {

    interface IView {
        fun onLateFwSuccess(fwVer: String?, url: String?)

        fun onError(errorMsg: String?)

        fun onSuccess()
    }

    interface IPresenter : IPresenterContract {
        fun sendGetLateFw(currentFw: String)
    }
}
