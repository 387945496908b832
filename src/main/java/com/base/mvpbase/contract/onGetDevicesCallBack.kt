package com.base.mvpbase.contract

/**
 * Answer of the cloud's device list request: the body on success, the body or error on failure.
 */
interface onGetDevicesCallBack {
    fun onSuccess(result: String)

    fun onFail(responce: String)
}
