package com.base.data

import com.base.mvpbase.contract.onGetDevicesCallBack
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.ResponseHandlerInterface
import org.apache.http.Header
import org.json.JSONObject

/**
 * Requests of the base layer to the cloud.
 */
object PubReq {

    fun newClient(): AsyncHttpClient {
        val client = AsyncHttpClient()
        client.setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory())
        return client
    }

    /**
     * Posts the object as a JSON body.
     */
    fun postJson(url: String, json: JSONObject, handler: ResponseHandlerInterface) {
        val entity = org.apache.http.entity.StringEntity(json.toString(), "UTF-8")
        newClient().post(null, url, entity, "application/json", handler)
    }

    /**
     * The account's device list; the body goes to the callback as it came.
     */
    fun getDevices(username: String?, callBack: onGetDevicesCallBack) {
        newClient().get(APIURL.getDevicesUrl(username), object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                callBack.onSuccess(if (responseBody == null) "" else String(responseBody))
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                callBack.onFail(if (responseBody == null) error.toString() else String(responseBody))
            }
        })
    }

    /**
     * Signs in to the cloud storage service; its token and user fields are kept in MemoryCache
     * as "Cloud_token", "Cloud_isLogin" and "Cloud_<field>".
     */
    fun sendCloudLogin(email: String?, pwd: String?) {
        val json = JSONObject()
        json.put("email", email)
        json.put("password", pwd)
        postJson(APIURL.getCloudLoginUrl(), json, object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                val memoryCache = CM.mMemoryCache ?: return
                if (response != null && response.optBoolean("isLogin")) {
                    memoryCache.set("Cloud_token", response.optString("token"))
                    memoryCache.set("Cloud_isLogin", "1")
                    val user = response.optJSONObject("user") ?: return
                    val keys = user.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        memoryCache.set("Cloud_$key", user.optString(key))
                    }
                } else {
                    memoryCache.set("Cloud_isLogin", "0")
                }
            }
        })
    }
}
