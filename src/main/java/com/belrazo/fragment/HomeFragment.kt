/*
 * The fragment listens on the event bus only between onStart and onStop, so events arrive while it
 * is visible. onResume redraws it once more to pick up changes made while it was hidden. Every
 * redraw goes through showDevice, which reads the current doorbell ID from the cache and looks up
 * its account with DM.getAccount.
 */
package com.belrazo.fragment

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.base.data.CM
import com.base.event.DeviceListEvent
import com.base.event.ViewUpdatePageEvent
import com.base.mvpbase.presenter.BaseMvpPresenter
import com.base.utils.EventBusFactory
import com.belrazo.activity.SettingsActivity
import com.module.wdb80.R

/**
 * The doorbell's home: its name, whether it is online, and the way to its settings. Shown again
 * when the device list or the doorbell's state changes.
 */
class HomeFragment : WdbMvpBaseFragment<BaseMvpPresenter<*>>() {

    override fun registerPresenter(): Class<out BaseMvpPresenter<*>> = BaseMvpPresenter::class.java

    override fun getLayoutId(): Int = R.layout.wdb80_frag_home

    override fun initView() {
        super.initView()
        requireView().findViewById<Button>(R.id.homeSettings_btn).setOnClickListener {
            startActivity(Intent(activity, SettingsActivity::class.java))
        }
    }

    override fun onStart() {
        super.onStart()
        EventBusFactory.getInstance().register(this)
    }

    override fun onResume() {
        super.onResume()
        showDevice()
    }

    override fun onStop() {
        EventBusFactory.getInstance().unregister(this)
        super.onStop()
    }

    fun onEventMainThread(e: ViewUpdatePageEvent) {
        showDevice()
    }

    fun onEventMainThread(e: DeviceListEvent) {
        showDevice()
    }

    private fun showDevice() {
        // There is no view before it is created or after it is destroyed, so nothing is drawn
        // then.
        val view = view ?: return
        val gid = CM.mCache?.wdb80Gid
        // With no doorbell ID there is no lookup: the name falls back to the ID and the status
        // shows offline.
        val account = if (gid.isNullOrEmpty()) null else DM.getAccount(gid)
        val name = account?.nickName
        // An empty nickname also falls back to the ID, e.g. the raw ID shows for a doorbell that
        // was never named.
        view.findViewById<TextView>(R.id.homeName_tv).text = if (name.isNullOrEmpty()) gid else name
        // Only online == 1 counts as online; 0, any other value or a missing account shows
        // offline.
        view.findViewById<TextView>(R.id.homeOnline_tv).setText(
            if (account?.online == 1) R.string.wdb80Home_online else R.string.wdb80Home_offline
        )
    }
}
