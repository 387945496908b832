package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CM
import com.base.data.PubReq
import com.base.jninative.NativeAgent
import com.base.mvpbase.presenter.BaseMvpPresenter
import com.base.utils.Log
import com.belrazo.mvp.contract.CallContract
import com.loopj.android.http.AsyncHttpResponseHandler
import org.apache.http.Header
import org.json.JSONObject

class CallPresenter : BaseMvpPresenter<CallContract.IView>(), CallContract.IPresenter {

    /**
     * Marks the call record as read on the cloud: POST getSetHaveReadUrl with
     * {"email","deviceID","itemEvent","timeStamp"} (timeStamp in seconds, as the push gave it).
     */
    override fun sendSetHaveRead(gid: String, itemEvent: String, timeStamp: String) {
        val json = JSONObject(
            mapOf("email" to CM.mCache?.username, "deviceID" to gid, "itemEvent" to itemEvent, "timeStamp" to timeStamp)
        )
        PubReq.postJson(APIURL.getSetHaveReadUrl(), json, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                getMvpView()?.onSuccess()
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                Log.log.e("sendSetHaveRead failed: $statusCode")
            }
        })
    }

    /**
     * Settings take the doorbell's link: the live picture stops until the call screen is back.
     */
    override fun enterSetting() {
        NativeAgent.getInstance().stopPlayer()
    }

    /**
     * Ends the call session with the doorbell.
     */
    override fun shutDown() {
        NativeAgent.getInstance().stopPlayer()
        NativeAgent.getInstance().onDisConnect()
    }
}
