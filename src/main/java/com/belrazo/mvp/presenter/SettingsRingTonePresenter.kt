/*
 * The ring tone index is stored on the device first, whatever the cloud later answers. The push
 * settings are then posted, and the reply body is passed to the attached view. Trace: for
 * "Ringtone 3", 3 - 1 stores "2", and "Ringtone 3" itself is sent.
 */
package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CM
import com.base.data.PubReq
import com.base.mvpbase.presenter.BaseMvpPresenter
import com.belrazo.mvp.contract.SettingsRingToneContract
import com.loopj.android.http.AsyncHttpResponseHandler
import org.apache.http.Header
import org.json.JSONObject

class SettingsRingTonePresenter : BaseMvpPresenter<SettingsRingToneContract.IView>(),
    SettingsRingToneContract.IPresenter {

    /**
     * Keeps "Ringtone N" as index N-1, which the doorbell's call notification plays, then sends
     * the push settings to the cloud: POST getPushToneUrl with
     * {"email","deviceID","pushTone","emailEn"}.
     */
    override fun sendPushEmailInfo(deviceID: String, pushTone: String, emailEn: String) {
        // Takes the text after the last space: "Ringtone 3" gives 3, while text with no number
        // after the space gives null.
        val number = pushTone.substringAfterLast(' ').toIntOrNull()
        // Null, 0 and negative numbers store nothing, so the earlier index stays.
        if (number != null && number >= 1) {
            CM.mCache?.setPusMsgRingtone(deviceID, (number - 1).toString())
        }
        val json = JSONObject(
            mapOf("email" to CM.mCache?.username, "deviceID" to deviceID, "pushTone" to pushTone, "emailEn" to emailEn)
        )
        PubReq.postJson(APIURL.getPushToneUrl(), json, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                // A null body reaches the view as an empty string.
                getMvpView()?.onSuccess(if (responseBody == null) "" else String(responseBody))
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                getMvpView()?.onError(if (responseBody == null) error.toString() else String(responseBody))
            }
        })
    }
}
