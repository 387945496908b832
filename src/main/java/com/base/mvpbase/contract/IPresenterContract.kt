package com.base.mvpbase.contract

/**
 * A presenter: it is given its view, then follows the view's life.
 */
interface IPresenterContract {
    fun registerMvpView(mvpView: Any)

    fun onCreate()

    fun onDestroy()
}
