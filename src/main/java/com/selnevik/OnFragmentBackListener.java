package com.selnevik;

/**
 * The com.selnevik screens' name for com.base.interfaces.OnFragmentBackListener: one listener type
 * serves both (onBack: true when the screen took the back key).
 */
public interface OnFragmentBackListener extends com.base.interfaces.OnFragmentBackListener {
}
