/*
 * Base activity that sets the subclass's layout and then runs three setup hooks in a fixed order.
 * Back presses go first to attached fragments that implement FragmentOnBackListener, and only fall
 * through to onBack if none of them consumes the press. Resources are forced back to the default
 * font scale. The firmware-update helper looks up the sender for the cached wdb80Gid, builds a
 * JSON action message and posts it on the event bus.
 */
package com.base.mvpbase.common.act

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle

import com.base.data.CM
import com.base.database.AccountManager
import com.base.database.SelnevikManager
import com.base.event.SendMessage
import com.base.mvpbase.common.listener.FragmentOnBackListener
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.view.MvpFragmentActivity
import com.base.utils.EventBusFactory

import org.json.JSONObject

abstract class BaseFragmentActivity<out P : IPresenterContract> : MvpFragmentActivity<P>() {

    var DM: AccountManager = SelnevikManager.getAccountManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView runs before the hooks, so views are already inflated when initView runs.
        super.onCreate(savedInstanceState)
        //这里的layoutId就会调用到子类的重写方法
        setContentView(layoutId)
        init(savedInstanceState)
        initView()
        initData()
    }

    protected open fun init(savedInstanceState: Bundle?) {

    }

    protected open fun initView() {

    }

    protected open fun initData() {

    }

    protected abstract val layoutId: Int

    override fun onBackPressed() {
        val fm = supportFragmentManager
        val fragments = fm.fragments
        if (fragments != null && fragments.size != 0) {
            // The first fragment whose onBackPressed returns true stops the loop, so fragment
            // order decides which one handles the press.
            for (child in fragments) {
                if (child is FragmentOnBackListener) {
                    if (child.onBackPressed()) {
                        return
                    }
                }
            }
        }
        onBack()
    }

    protected open fun onBack() {
        super.onBackPressed()
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        // Any font scale other than 1 replaces the whole configuration with defaults, not just the
        // font scale.
        if (resources.configuration.fontScale != 1f) { //非默认值
            val configuration = Configuration()
            configuration.setToDefaults() //设置默认
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    /**
     * Returns silently when the cached gid is null or empty, or when no account or clientId is
     * found for it.
     */
    fun sendSetFirmwareUpdate_H(fwUrl: String) {

        var to = CM.mCache?.wdb80Gid
        if (to == null || to.isEmpty()) {
            return
        }

        val account = DM.getAccount(to)
        val from = account?.clientId ?: return

        val b = Bundle()
        b.putString("action", "fw_up")
        b.putString("fw_url", fwUrl)
        val msg = buildActionMessage_H(from, to, b)
        doSendChat(to, msg)
    }

    protected fun doSendChat(to: String?, msg: String?) {
        if (to == null || msg == null) {
            return
        }
        val e = SendMessage(to, msg)
        // The send is requested with a 100 delay rather than posted at once.
        EventBusFactory.getInstance().postDelayed(e, 100)
    }

    /**
     * Every bundle entry is copied into "request". For example, action=fw_up and fw_url=u gives
     * {"message":{"subject":"video","request":{"action":"fw_up","fw_url":"u"}}}. A put failure is
     * only printed, and whatever JSON was built so far is still returned.
     */
    fun buildActionMessage_H(from: String, to: String, b: Bundle): String {
        var json = JSONObject()
        var message = JSONObject()
        try {
            message.put("subject", "video")
            var request = JSONObject()
            for (key in b.keySet()) {
                request.put(key, b.get(key))
            }
            message.put("request", request)
            json.put("message", message)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return json.toString()
    }
}
