package com.base.mvpbase.presenter

import com.base.mvpbase.contract.IPresenterContract

/**
 * A presenter that keeps the view it was given until the view ends. Screens with nothing to
 * present register this class itself.
 */
open class BaseMvpPresenter<V> : IPresenterContract {

    private var mMvpView: Any? = null

    /**
     * The view, or null once it has ended; answers that arrive later are dropped.
     */
    @Suppress("UNCHECKED_CAST")
    fun getMvpView(): V? = mMvpView as V?

    override fun registerMvpView(mvpView: Any) {
        mMvpView = mvpView
    }

    override fun onCreate() {
    }

    override fun onDestroy() {
        mMvpView = null
    }
}
