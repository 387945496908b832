package com.belrazo.activity

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.interfaces.OnFragmentBackListener
import com.belrazo.fragment.SettingsRingToneFragment
import com.module.wdb80.R

/**
 * The doorbell's settings: a list whose rows open their fragment over it. The fragment in front
 * takes the back key and sets the title bar; back on the list, the list has both again.
 */
class SettingsActivity : FragmentActivity() {

    private var mOnFragmentBackListener: OnFragmentBackListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wdb80_activity_settings)
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                showList()
            }
        }
        showList()
        findViewById<RelativeLayout>(R.id.settingsRingTone_rl).setOnClickListener { openRingTone() }
    }

    private fun showList() {
        mOnFragmentBackListener = null
        findViewById<TextView>(R.id.settingsTitle_tv).setText(R.string.wdb80Settings_title)
        findViewById<RelativeLayout>(R.id.settingsBack_rl).setOnClickListener { finish() }
    }

    /**
     * The tone chosen before ("Ringtone N" is kept as index N-1) and the e-mail flag last known
     * for the doorbell (MemoryCache <gid>emailEn, off when unknown) go with it, so sending the
     * tone keeps the flag.
     */
    private fun openRingTone() {
        val gid = CM.mCache?.wdb80Gid
        val index = gid?.let { CM.mCache?.getPusMsgRingtone(it) }?.toIntOrNull() ?: 0
        val args = Bundle()
        args.putString("deviceID", gid)
        args.putString("pushTone", "Ringtone " + (index + 1))
        val emailEn = CM.mMemoryCache?.get(gid + "emailEn")
        args.putString("emailEn", if (emailEn.isNullOrEmpty()) "0" else emailEn)
        val fragment = SettingsRingToneFragment()
        fragment.arguments = args
        supportFragmentManager.beginTransaction()
            .add(R.id.settings_frame, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun setOnFragmentBackListener(l: OnFragmentBackListener) {
        mOnFragmentBackListener = l
    }

    override fun onBackPressed() {
        if (mOnFragmentBackListener?.onBack() == true) {
            return
        }
        super.onBackPressed()
    }
}
