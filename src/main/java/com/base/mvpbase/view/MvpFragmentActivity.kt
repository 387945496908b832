package com.base.mvpbase.view

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.base.mvpbase.contract.IPresenterContract

/**
 * An activity with a presenter: the class registerPresenter names is made in onCreate, given
 * this view, and told of the activity's creation and end.
 */
abstract class MvpFragmentActivity<out P : IPresenterContract> : FragmentActivity() {

    private var mPresenter: P? = null

    val presenter: P
        get() = mPresenter!!

    abstract fun registerPresenter(): Class<out P>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = IPresenterContract.create(registerPresenter(), this)
    }

    override fun onDestroy() {
        mPresenter?.onDestroy()
        super.onDestroy()
    }
}
