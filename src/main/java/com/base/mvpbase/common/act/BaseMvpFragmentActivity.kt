package com.base.mvpbase.common.act

import android.os.Bundle
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.view.MvpFragmentActivity

/**
 * An activity with a presenter and a layout: onCreate sets the layout getLayoutId names, then
 * runs init, initView and initData, so all three can find views.
 */
abstract class BaseMvpFragmentActivity<out P : IPresenterContract> : MvpFragmentActivity<P>() {

    protected abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        init(savedInstanceState)
        initView()
        initData()
    }

    protected open fun init(savedInstanceState: Bundle?) {

    }

    protected open fun initView() {

    }

    protected open fun initData() {

    }
}
