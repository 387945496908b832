package com.belrazo.fragment

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import com.base.data.CM
import com.base.event.ResponseMessageEvent
import com.base.mvpbase.common.act.BaseFragmentActivity
import com.base.mvpbase.presenter.BaseMvpPresenter
import com.base.utils.EventBusFactory
import com.module.wdb80.R

/**
 * The doorbell's firmware update. An activity despite its name, since WDB80MainActivity starts
 * it: sends fw_up with the new firmware's address ("newfwurl"), then shows the progress the
 * doorbell reports in its replies as fw_dl_percentage (percent, kept in MemoryCache as
 * <gid>fw_dl_percentage).
 */
class FirmwareUpdateFragment : BaseFragmentActivity<BaseMvpPresenter<*>>() {

    private var gid: String? = null

    override val layoutId: Int
        get() = R.layout.wdb80_activity_firmware_update

    override fun registerPresenter(): Class<out BaseMvpPresenter<*>> = BaseMvpPresenter::class.java

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        gid = CM.mCache?.wdb80Gid
        EventBusFactory.getInstance().register(this)
    }

    override fun initData() {
        super.initData()
        val url = intent.getStringExtra("newfwurl")
        if (!url.isNullOrEmpty()) {
            // A progress left from an earlier update must not show as this one's.
            CM.mMemoryCache?.removeKey(gid + "fw_dl_percentage")
            sendSetFirmwareUpdate_H(url)
        }
        showProgress()
    }

    fun onEventMainThread(event: ResponseMessageEvent) {
        if (event.deviceId == gid) {
            showProgress()
        }
    }

    private fun showProgress() {
        val progress = CM.mMemoryCache?.get(gid + "fw_dl_percentage")?.toIntOrNull() ?: return
        findViewById<ProgressBar>(R.id.fwUpdate_pBar).progress = progress
        findViewById<TextView>(R.id.fwUpdateProgress_tv).text = getString(R.string.wdb80FirmwareUpdate_percent, progress)
        if (progress >= 100) {
            findViewById<TextView>(R.id.fwUpdateTips_tv).setText(R.string.wdb80FirmwareUpdate_done)
        }
    }

    override fun onDestroy() {
        EventBusFactory.getInstance().unregister(this)
        super.onDestroy()
    }
}
