package com.base.data

import android.content.Context
import java.net.URLEncoder

/**
 * Addresses of the cloud: the account service (sign-in, devices, sharing, push settings) and the
 * cloud storage service. The hosts are placeholders that the machine's host settings resolve.
 */
object APIURL {
    private const val DEFAULT_AM_URL = "https://am.example:8443"
    private const val CLOUD_URL = "https://cloud.example:8443"

    var API_AM_URL: String = DEFAULT_AM_URL

    /**
     * The account service is the one the last UAC token request named, else the default.
     */
    fun initApiAmUrl(context: Context) {
        val uac = CM.initCache(context).getAMuacIP()
        API_AM_URL = if (uac.isNullOrEmpty()) DEFAULT_AM_URL else "https://$uac"
    }

    fun getDevicesUrl(email: String?): String =
        "$API_AM_URL/uac/dev/list?email=${enc(email)}&token=${CGI.UAC_TOKEN ?: ""}"

    fun getCloudLoginUrl(): String = "$CLOUD_URL/cloud/login"

    fun getSetHaveReadUrl(): String = "$API_AM_URL/uac/msg/read?token=${CGI.UAC_TOKEN ?: ""}"

    fun getLateFwUrl(deviceID: String?, fwVer: String?): String =
        "$API_AM_URL/uac/fw/latest?deviceID=${enc(deviceID)}&fwVer=${enc(fwVer)}&token=${CGI.UAC_TOKEN ?: ""}"

    fun getPushToneUrl(): String = "$API_AM_URL/uac/psb/tone?token=${CGI.UAC_TOKEN ?: ""}"

    fun getWebUrl(): String = "$CLOUD_URL/web/lost"

    fun enc(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")
}
