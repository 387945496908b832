package com.base.mvpbase.common.listener

/**
 * A fragment that may take the back key: true when it did.
 */
interface FragmentOnBackListener {
    fun onBackPressed(): Boolean
}
