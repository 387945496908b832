/*
 * Lets the user pick one of three notification tones for a device, plays a preview of the picked
 * tone, and sends the choice back when leaving. The device id, email flag and current tone arrive
 * as fragment arguments in onCreate, which also builds a one-stream SoundPool. initData shows the
 * tick on the row that matches pushTone. Each row's click handler moves the tick, updates
 * pushTone, stops the current preview and loads and plays the new one. onBack gives deviceID,
 * pushTone and emailEn to the presenter and pops the back stack, and onDestroy releases the pool.
 */
package com.belrazo.fragment

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.utils.Log
import com.module.wdb80.R
import com.belrazo.mvp.contract.SettingsRingToneContract
import com.belrazo.mvp.presenter.SettingsRingTonePresenter

/**
 * 通知铃声设置Fragment
 */
class SettingsRingToneFragment : SettingsMvpBaseFragment<SettingsRingToneContract.IPresenter>(), SettingsRingToneContract.IView {

    companion object {
        private val LOG = Log.log
    }
    /**
     * Raw resource id of the tone to load next. getBoFangNum sets it and leaves it unchanged for
     * any index other than 0 to 2.
     */
    internal var temp : Int=0
    var deviceID: String? = null
    var emailEn:String? = null
    var pushTone:String? = null
    private var mediaPlayer: MediaPlayer? = null
    private var playBeep: Boolean = false
    private val BEEP_VOLUME = 0.1f
    private var soundPool: SoundPool? = null
    /**
     * Sample id of the last loaded tone, which is unloaded before the next load.
     */
    var i =1
    /**
     * Stream id returned by the last play call, which getStop stops. It is zero until a tone has
     * played.
     */
    private var streamId = 0
    override fun registerPresenter(): Class<SettingsRingTonePresenter> {
        return SettingsRingTonePresenter::class.java
    }
    private val beepListener = MediaPlayer.OnCompletionListener { mediaPlayer ->
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            deviceID = it.getString("deviceID")
            emailEn = it.getString("emailEn")
            pushTone = it.getString("pushTone")

        }
        // A maximum of 1 stream means at most one preview plays at a time on the music stream.
        soundPool = SoundPool(1, AudioManager.STREAM_MUSIC,5);
    }
    override fun onSuccess(errorMsg: String ?) {
    }
    override fun onError(errorMsg: String ?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting_notification_ring_tone
    }

    override fun initData() {
        super.initData() //加载你之前选择的

        initTitle()
        // String?.equals returns false for null, so a missing pushTone leaves all three ticks
        // hidden. For example, "Ringtone 2" shows only ringTone2_iv.
        if (pushTone.equals("Ringtone 1")){
            requireView().findViewById<ImageView>(R.id.ringTone1_iv).visibility = View.VISIBLE
        }else{
            requireView().findViewById<ImageView>(R.id.ringTone1_iv).visibility = View.INVISIBLE
        }
        if (pushTone.equals("Ringtone 2")){
            requireView().findViewById<ImageView>(R.id.ringTone2_iv).visibility = View.VISIBLE
        }else{
            requireView().findViewById<ImageView>(R.id.ringTone2_iv).visibility = View.INVISIBLE
        }
        if (pushTone.equals("Ringtone 3")){
            requireView().findViewById<ImageView>(R.id.ringTone3_iv).visibility = View.VISIBLE
        }else{
            requireView().findViewById<ImageView>(R.id.ringTone3_iv).visibility = View.INVISIBLE
        }
    }

    override fun initView() {
        super.initView()
        //返回
        activity?.let {
            it.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener { onBack() }
        }
        // Each row handler leaves exactly one tick visible and stores the matching label that
        // onBack sends.
        requireView().findViewById<RelativeLayout>(R.id.ringTone1_rl).setOnClickListener {

            requireView().findViewById<ImageView>(R.id.ringTone1_iv).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone2_iv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone3_iv).visibility = View.INVISIBLE
            pushTone ="Ringtone 1"
            // Called before getBoFangNum so a stop is issued for the stream last played before
            // the next tone is loaded.
            getStop()
            getBoFangNum(0)

        }
        requireView().findViewById<RelativeLayout>(R.id.ringTone2_rl).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ringTone2_iv).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone1_iv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone3_iv).visibility = View.INVISIBLE
            pushTone ="Ringtone 2"
            getStop()

            getBoFangNum(1)

        }
        requireView().findViewById<RelativeLayout>(R.id.ringTone3_rl).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ringTone3_iv).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone2_iv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.ringTone1_iv).visibility = View.INVISIBLE
            pushTone ="Ringtone 3"
            getStop()
            getBoFangNum(2)

        }
    }

    /**
     * Maps a row index to a raw tone, frees the previous sample and loads the new one. Playback
     * starts only when loading finishes, inside the listener below. For example, num 1 loads
     * R.raw.sound2 and plays it if the load succeeds.
     */
    fun getBoFangNum(num :Int) {
        when (num) {
            0 ->
                {
                   temp = R.raw.sound1
                }
            1 ->
                {
                    temp = R.raw.sound2
                }
            2 ->
                {
                    temp = R.raw.sound3
                }
            else -> {

            }
        }
        // unload takes a sample id: the previous tone's, kept in i (a resource id frees nothing).
        soundPool?.unload(i)//先释放内存，
        soundPool?.load(activity, temp, 1)// 最后一个参数 priority：优先级，目前该参数没有作用。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Each call sets the listener again, replacing the previous one. The loaded sample id
            // is kept in i for unload, and the played stream id for getStop.
            soundPool?.setOnLoadCompleteListener { soundPool, sampleId, status ->
                i = sampleId
                // A load status of 0 means success. Any other status plays nothing, and streamId
                // keeps its old value.
                val b = status == 0

                if (b) {
                    // Left and right volume are 0.8, priority is 16, loop is 0 (play once) and the
                    // rate is normal (1f).
                    streamId = soundPool.play(sampleId,
                            0.8.toFloat(),
                            0.8.toFloat(),
                            16, 0, 1f)
                }
            }
        }
    }
    private fun stopSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
            }

        }
    }

    private fun initTitle() {
        activity?.let {
         it.findViewById<TextView>(R.id.settingsTitle_tv)?.text = resources.getString(R.string.wdb80FragSetting_Notification_RingTone)
        }

    }

    /**
     * When deviceID is set, pushTone and emailEn must also be non-null, or the !! throws before
     * the back stack is popped. Returning true reports the back press as handled.
     */
    override fun onBack(): Boolean {

        //在这里进行设备请求的发送
        deviceID?.let { presenter.sendPushEmailInfo(it,pushTone!!,emailEn!!) }

        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees all loaded samples and streams. The soundPool reference is not cleared afterwards.
        soundPool?.release()
    }
    fun getStop()
    {
        // SoundPool ignores a stop for a stream that is not playing, so this is harmless before
        // the first play or after a tone has ended.
        soundPool?.stop(streamId)
    }
}
