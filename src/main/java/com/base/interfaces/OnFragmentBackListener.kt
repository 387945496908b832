package com.base.interfaces

/**
 * The fragment in front of a screen, offered the back key first: true when it took it.
 */
interface OnFragmentBackListener {
    fun onBack(): Boolean
}
