/*
 * Base fragment that inflates the layout from getLayoutId and runs the hooks in lifecycle order:
 * init from onCreate, initView from onViewCreated and initData from onActivityCreated. On every
 * resume it casts its host to WDB80MainActivity and registers itself as that activity's back
 * listener. It can also build a firmware-update request as JSON and post it through the event bus
 * to the device whose gid is cached.
 */
package com.belrazo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.data.CM
import com.base.database.AccountManager
import com.base.database.SelnevikManager
import com.base.event.SendMessage
import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.contract.IPresenterContract
import com.base.utils.EventBusFactory
import com.belrazo.activity.WDB80MainActivity
import mvp.ljb.kt.view.MvpFragment
import org.json.JSONObject

/**
 * MVP Base Fragment
 */

abstract class WdbMvpBaseFragment<P : IPresenterContract> : MvpFragment<P>(), OnFragmentBackListener {
    /**
     * Account lookup used to find the client id for a device gid.
     */
    var DM: AccountManager = SelnevikManager.getAccountManager()
    protected abstract fun getLayoutId(): Int

    protected open fun init(savedInstanceState: Bundle?) {

    }

    protected open fun initView() {

    }

    protected open fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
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

    /**
     * Returns false by default. Subclasses that handle the back press themselves return true.
     */
    override fun onBack(): Boolean {
        return false
    }
    private var main:WDB80MainActivity? = null
    override fun onResume() {
        super.onResume()
        // This cast throws if the fragment is hosted by any other activity.
        main = activity as WDB80MainActivity
        main?.setOnFragmentBackListener(this)
    }
    //软件升级
    fun sendSetFirmwareUpdate_H(fwUrl:String) {
        val did = CM.mCache?.getWdb80Gid()
        // Nothing is sent when no gid is cached or the gid is empty.
        if (did == null || did.isEmpty()) {
            return
        }

        val acc = DM.getAccount(did)
        var clientId :String? = null
        if(null != acc) {
            clientId = acc.clientId
        }
        val b = Bundle()
        b.putString("action","fw_up")
        b.putString("fw_url", fwUrl)
        // clientId!! throws when DM has no account for the gid.
        doSendChat(did, buildActionMessage_H(clientId!!, did, b))

    }

    /**
     * Puts every Bundle entry under message.request, with subject "video". For example,
     * action=fw_up and fw_url=u give
     * {"message":{"subject":"video","request":{"action":"fw_up","fw_url":"u"}}}. If a put throws,
     * the stack trace is printed and the partly built object, such as {}, is returned.
     */
    fun buildActionMessage_H(from:String, to:String, b:Bundle):String {
        var jsonObjMessage:String? = null
        val jsonObj = JSONObject()
        val messageObj: JSONObject
        try {
            messageObj = JSONObject()
            messageObj.put("subject", "video") // put model
            val requestObj = JSONObject()
            for (key in b.keySet()) {
                requestObj.put(key, b.get(key))
            }
            messageObj.put("request", requestObj) // put value
            jsonObj.put("message", messageObj)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        jsonObjMessage = jsonObj.toString()
        return jsonObjMessage
    }
    protected fun doSendChat(deviceId:String?, body:String?) {
        if(deviceId != null) {
            if(body != null) {
                // Delivery is delayed by 100 ms. A null device id or body drops the message with
                // no error.
                EventBusFactory.getInstance().postDelayed(SendMessage(deviceId, body), 100)
            }
        }
    }

}
