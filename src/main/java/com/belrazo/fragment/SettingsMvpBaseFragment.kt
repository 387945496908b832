/*
 * Serves as the base for settings screens hosted by SettingsActivity, giving subclasses lifecycle
 * hooks and helpers that send JSON commands to the device whose id is cached in CM.mCache. Hooks
 * run in this order: init from onCreate, layout inflation from getLayoutId, initView once the view
 * exists, then initData from onActivityCreated. Each send helper wraps its request as
 * {"message":{"subject":"video","request":{...}}} and passes the string to doSendChat, which posts
 * it on the event bus. When no device id is cached, the helpers return without sending.
 */
package com.belrazo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.event.SendMessage
import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.contract.IPresenterContract
import com.base.utils.EventBusFactory
import com.belrazo.activity.SettingsActivity
import mvp.ljb.kt.view.MvpFragment
import org.json.JSONObject

abstract class SettingsMvpBaseFragment<P : IPresenterContract> : MvpFragment<P>(), OnFragmentBackListener {
    private var main: SettingsActivity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
    }

    protected open fun init(savedInstanceState: Bundle?) {}
    protected abstract fun getLayoutId(): Int
    protected open fun initView() {}
    protected open fun initData() {}
    override fun onBack(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        // The host must be a SettingsActivity or the cast fails; registering on every resume makes
        // this fragment the one asked about back presses while it is visible.
        main = activity as SettingsActivity
        main!!.setOnFragmentBackListener(this)
    }

    /**
     * For type 2 the request becomes {"action":"date_format","format_type":2}.
     */
    fun sendSetDeviceTimeFormat(type: Int) {
        val mCache = CM.mCache
        val wdb80Gid = mCache?.wdb80Gid
        if (wdb80Gid.isNullOrEmpty()) {
            return
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put("action", "date_format")
            jsonObject.put("format_type", type)
        } catch (e: Exception) {
        }
        doSendChat(wdb80Gid, buildMessage(jsonObject))
    }

    private fun buildMessage(jsonObjRequest: JSONObject): String {
        val methdObj = JSONObject()
        val voiceData = JSONObject()
        try {
            voiceData.put("request", jsonObjRequest)
            voiceData.put("subject", "video")
            methdObj.put("message", voiceData)
        } catch (e: Exception) {
        }

        return methdObj.toString()
    }

    fun sendSetFirmwareUpdate_H(fwUrl: String) {
        val mCache = CM.mCache
        val wdb80Gid = mCache?.wdb80Gid
        if (wdb80Gid.isNullOrEmpty()) {
            return
        }
        // An account with a client id must exist for this device id, since the !! below throws
        // NullPointerException otherwise.
        val account = SelnevikManager.getAccountManager().getAccount(wdb80Gid)
        val clientId = account?.getClientId()
        val bundle = Bundle()
        bundle.putString("action", "fw_up")
        bundle.putString("fw_url", fwUrl)
        doSendChat(wdb80Gid, buildActionMessage_H(clientId!!, wdb80Gid, bundle))
    }

    protected fun doSendChat(deviceId: String?, body: String?) {
        if (deviceId != null && body != null) {
            val msg = SendMessage(deviceId, body)
            // Delivery is deferred by 100 ms; a null id or body is dropped without any error.
            EventBusFactory.getInstance().postDelayed(msg, 100L)
        }
    }

    fun buildActionMessage_H(from: String, to: String, b: Bundle): String {
        val methdObj = JSONObject()
        val voiceData = JSONObject()
        try {
            voiceData.put("subject", "video")
            val data = JSONObject()
            // Each bundle entry is copied into the request under the same key; a failing put stops
            // the copy and is only printed, so a partly built message can be returned.
            val keys = b.keySet().iterator()
            while (keys.hasNext()) {
                val key = keys.next() as String
                val `object` = b[key]
                data.put(key, `object`)
            }
            voiceData.put("request", data)
            methdObj.put("message", voiceData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return methdObj.toString()
    }
}
