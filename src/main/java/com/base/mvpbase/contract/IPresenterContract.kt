package com.base.mvpbase.contract

/**
 * A presenter: it is given its view, then follows the view's life.
 */
interface IPresenterContract {
    fun registerMvpView(mvpView: Any)

    fun onCreate()

    fun onDestroy()

    companion object {
        /**
         * Makes a presenter of the class, gives it its view and tells it the view is created.
         */
        fun <P : IPresenterContract> create(cls: Class<out P>, mvpView: Any): P {
            val p = cls.newInstance()
            p.registerMvpView(mvpView)
            p.onCreate()
            return p
        }
    }
}
