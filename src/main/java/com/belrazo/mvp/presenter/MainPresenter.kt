/*
 * Asks the cloud once per call for the doorbell's latest firmware. The answer goes back to the
 * attached view in one of three ways. onLateFwSuccess reports a newer version, onSuccess reports
 * nothing newer, and onError reports a failure or an unreadable reply.
 */
package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CM
import com.base.data.PubReq
import com.base.mvpbase.presenter.BaseMvpPresenter
import com.belrazo.mvp.contract.MainContract
import com.loopj.android.http.AsyncHttpResponseHandler
import org.apache.http.Header
import org.json.JSONObject

class MainPresenter : BaseMvpPresenter<MainContract.IView>(), MainContract.IPresenter {

    /**
     * Asks the cloud for the doorbell's latest firmware: GET getLateFwUrl(gid, currentFw), answered
     * by {"fwVer":"1.02.00","url":"<firmware file>"}. A newer version goes to onLateFwSuccess;
     * the same or an older one to onSuccess.
     */
    override fun sendGetLateFw(currentFw: String) {
        val gid = CM.mCache?.wdb80Gid
        PubReq.newClient().get(APIURL.getLateFwUrl(gid, currentFw), object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                // If the view has detached by the time the reply arrives, the result is dropped.
                val view = getMvpView() ?: return
                val json = try {
                    // A null body is parsed as an empty string, which JSONObject rejects, so it
                    // ends in onError.
                    JSONObject(String(responseBody ?: ByteArray(0)))
                } catch (e: Exception) {
                    view.onError(e.toString())
                    return
                }
                // A missing "fwVer" gives "", which is never greater than the current version, so
                // onSuccess follows.
                val fwVer = json.optString("fwVer")
                // The versions are compared as strings, character by character: with current
                // "1.02.00", "1.02.01" is newer because its last digit 1 beats 0, and "1.02.00" is
                // not.
                if (fwVer > currentFw) {
                    view.onLateFwSuccess(fwVer, json.optString("url"))
                } else {
                    view.onSuccess()
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                // The error shown is the body text if there is one, otherwise the throwable's
                // text.
                getMvpView()?.onError(if (responseBody == null) error.toString() else String(responseBody))
            }
        })
    }
}
