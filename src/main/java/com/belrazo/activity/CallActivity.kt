/*
 * Runs an incoming-call screen for the device whose id (gid) is read from CM's cache. Before the
 * call is accepted, it requests snapshots from NativeAgent, and it closes itself after 29 seconds.
 * The first CallSnapEvent bitmap sets isConnect, which unlocks the accept and settings buttons.
 * Accepting calls play(), which switches to the live view with mute, hold-to-talk, snapshot and
 * orientation controls. PlayerEvent buffering reports reach the main-thread handler as
 * HIDE_BUFFERING and SHOW_BUFFERING messages. The flags isActyStart, isLiving, isConnect,
 * isPlaying and audioIsClick are shared across the lifecycle callbacks, event handlers and
 * listeners, and onStop resets them and clears every pending handler message.
 */
package com.belrazo.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaPlayer
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.base.AppManager
import com.base.avplayer.GLRenderer
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.event.CallSnapEvent
import com.base.event.OnAlarmPushMsgEvent
import com.base.event.OnHomeKeyDownEvent
import com.base.event.OnUserMsgEvent
import com.base.event.PlayerEvent
import com.base.jninative.NativeAgent
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.base.utils.ShowDialog
import com.base.utils.StatusBarUtils
import com.module.wdb80.R
import com.view.ripple.RippleBackground
import com.view.rounded.RoundedImageView
import com.belrazo.FxService
import com.belrazo.HomeWatcherReceiver
import com.belrazo.mvp.contract.CallContract
import com.belrazo.mvp.presenter.CallPresenter

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

/**
 * 来电
 */
class CallActivity : BaseMvpFragmentActivity<CallContract.IPresenter>(), CallContract.IView {

    private var endTime = 0L
    private var startTime = 0L
    /**
     * Date patterns, indexed by the cached "date_format" value. Index 1, month-first, is the
     * default used by formatter.
     */
    private val dateFormate = arrayOf("yyyy/MM/dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss")
    /**
     * Device id, re-read from CM's cache in onCreate, initView and onResume. Each read may replace
     * the previous value, including with null.
     */
    var gid: String? = null
    /**
     * Makes the two breathing animations start only once per instance, even if initData runs
     * again.
     */
    private var isAlph: Boolean = false
    /**
     * When equal to "1", onCheckTime adds one hour (3600 s) to the displayed time.
     */
    private var dst: String? = null
    /**
     * Epoch seconds from the intent. The timer task adds one each second so the on-screen clock
     * keeps running.
     */
    private var timeStamp: Long = 0
    var mTime: String? = null
    private var bitmap: Bitmap? = null
    /**
     * Fixed copy of the intent timestamp, not advanced by the timer. It is sent with
     * sendSetHaveRead when the call is accepted.
     */
    private var CloudTimeStamp: Long = 0

    /**
     * Becomes true only once a snapshot bitmap arrives. Until then the accept and settings buttons
     * do nothing.
     */
    private var isConnect: Boolean = false
    /**
     * True after a buffering == 0 PlayerEvent and false while buffering. The mute toggle ignores
     * clicks while it is false.
     */
    private var isPlaying: Boolean = false
    /**
     * True between onResume and onStop. All event handlers except the home-key one return early
     * when it is false.
     */
    private var isActyStart: Boolean = false

    /**
     * Message codes for handler. Every value is distinct: SHOW_BUFFERING is 0 and HIDE_BUFFERING
     * is 1, and the rest run from 3 to 8.
     */
    internal val HIDE_BUFFERING = 1
    internal var SHOW_BUFFERING = 0
    internal val LIVE_TIME_OUT = 3
    internal val REPLAY = 4
    internal val SNAPSHOT = 5
    internal val SNAPSHOT_TIME_OUT = 6
    internal val HIDE_HOLD_TALK = 7
    internal val TITLE_TIME = 8
    private var isSvisible = true
    private val SCALE_MAX = 10.0f              //图片放大倍数最大值
    private val SCALE_MID = 1.0f               //图片放大倍数中间值
    /**
     * Zoom ratio. onStop resets it to SCALE_MID and passes it to GLRenderer.zoom to undo any zoom.
     */
    private var currentRatio = SCALE_MID            // 图片当前的缩放倍数
    private val START_CLICK = 6                     // 开始点击
    private val STOP_CLICK = 7                      // 停止点击
    private val lock = ByteArray(0)
    internal val lockShoot = ByteArray(100)
    /**
     * True once the call is accepted. It selects replay or snapshot in onResume, the player
     * teardown in onStop, and the service start on a home-key event.
     */
    private var isLiving: Boolean = false
    /**
     * Created and scheduled once in onCreate and cancelled in onDestroy, so ticks stop with the
     * activity.
     */
    private var timer: Timer? = null
    /**
     * Offset text from the intent, appended to "GMT". For example, "+8" becomes the zone "GMT+8".
     */
    private var timeZone: String? = null
    private var isStarTalk = true
    private var count: Int = 0
    private var t0: Long = 0
    /**
     * Set on touch down and flipped on release. If it is still true when the long-press runnable
     * fires, the landscape audio and talk icons are reset.
     */
    private var isCrossTalk: Boolean = false
    /**
     * Tracks the playback mute state. True means audio is on, so the next mute-button click mutes
     * it.
     */
    private var audioIsClick: Boolean = false
    private var cur_time: Long = 0L

    override fun getLayoutId(): Int = R.layout.wdb80_frag_call

    override fun registerPresenter(): Class<CallPresenter> = CallPresenter::class.java

    private var isStartRecord = false
    /**
     * Replaced in onCreate when a valid format index is cached. Always formats with Locale.US.
     */
    private var formatter = SimpleDateFormat(dateFormate[1], Locale.US)
    /**
     * True while a long press has the microphone open. onStop stops the native audio if it is
     * still set.
     */
    private var isMicTalking: Boolean = false
    private var mListView: ListView? = null
    private var isCrossScreen: Boolean = false
    /**
     * Set by two_way_speaker once a press lasts 800 ms. On release it separates a hold, which ends
     * talk, from a short tap, which shows a hint.
     */
    private var isLongPressMode: Boolean = false
    private var zoom_picture: Boolean = false
    private var Translate: Boolean = false
    private var is_mic: Boolean = false
    private var recordNum: Int = 0
    /**
     * Pan offsets, zeroed in onStop and passed with currentRatio to GLRenderer.zoom.
     */
    private var translationX: Float = 0.toFloat()
    private var translationY: Float = 0.toFloat()
    private var mTempY: Float = 0.toFloat()
    private var mTempX: Float = 0.toFloat()
    private var mTmpY: Float = 0.toFloat()
    private var mTmpX: Float = 0.toFloat()
    /**
     * Runs on the Timer's background thread every second. Views can't be touched there, so the
     * formatted time is handed to the main thread through a TITLE_TIME message.
     */
    private val mTimerTask = object : TimerTask() {
        override fun run() {
            // onCheckTime returns null until a usable timestamp gives mTime a value, so no message
            // is posted before then.
            if (!onCheckTime().isNullOrEmpty()) {
                handler.sendEmptyMessageDelayed(TITLE_TIME, 0)
            }
        }
    }
    /**
     * Posted 800 ms after touch down and cancelled on release, so it runs only for a held press.
     * It turns on talk mode by muting playback and starting the microphone audio.
     */
    private val two_way_speaker = Runnable {
        isLongPressMode = true
        audioIsClick = true
        isMicTalking = true
        // Touch down has just set isCrossTalk to true, so this branch normally runs: it clears the
        // flag and restores the landscape icons.
        if (isCrossTalk) {
            isCrossTalk = !isCrossTalk
            findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_off)
            findViewById<ImageView>(R.id.talkCross_iv).setImageResource(R.drawable.wdb80_home_white_talk02)
        }
        findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_off)
        findViewById<ImageView>(R.id.talk_iv).setImageResource(R.drawable.wdb80_home_grey_talk_press)
        val layout1 = findViewById<RelativeLayout>(R.id.micAnim_rl)
        layout1.visibility = View.GONE
        // Playback is muted before the microphone starts. The release path reverses the order:
        // stop audio, then unmute.
        NativeAgent.getInstance().setAudioMute(1)
        NativeAgent.getInstance().onStartAudio()
    }
    private var zoomDis: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration is paired with the unregister in onDestroy. Until then the
        // onEventMainThread methods receive events even while stopped, and the isActyStart checks
        // filter those out.
        EventBusFactory.getInstance().register(this)
        super.onCreate(savedInstanceState)
        AppManager.addActivity(this)
        // Prepares the shutter sound once so Capture can play it without delay.
        initSnapSound()
        gid = CM.getMCache()?.wdb80Gid

        registerHomeKeyReceiver(this)
        timeZone = intent.getStringExtra("timeZone")
        dst = intent.getStringExtra("dst")
        timeStamp = intent.getLongExtra("timeStamp", 0)
        CloudTimeStamp = timeStamp
        // The cache key is gid + "date_format", and its value is parsed as an index into
        // dateFormate. For example, "2" selects day-first. A non-numeric or out-of-range value
        // throws here.
        val str_format = CM.getMMemoryCache()?.get(gid + "date_format")
        if (!str_format.isNullOrEmpty()) {
            formatter = SimpleDateFormat(dateFormate[str_format!!.toInt()], Locale.US)
        }
        // First tick after 1 s, then one every second.
        if (timer == null) {
            timer = Timer()
            timer!!.schedule(mTimerTask, 1000, 1000)
        }

    }


    /**
     * Wires the buttons. The portrait and landscape variants share the same listeners, so icon
     * updates elsewhere always set both variants.
     */
    override fun initView() {
        super.initView()
        StatusBarUtils.setTransparent(this)
        StatusBarUtils.setWindowStatusBarColor(this, R.color.color_EBEBF0)
        StatusBarUtils.setStatusBar(this, 255255255)
        // Refusing before accepting clears isLiving, so nothing tries to replay, then closes the
        // screen.
        findViewById<ImageView>(R.id.callRefuse_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isLiving = false
                AppManager.finishActivity(CallActivity::class.java)
                finish()
            }

        })

        findViewById<ImageView>(R.id.callAccept_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ignored until a snapshot has arrived and set isConnect.
                if (!isConnect) return
                // Reports the call as read with the fixed code "35" and the original, unticked
                // timestamp.
                presenter.sendSetHaveRead(gid!!, "35", CloudTimeStamp.toString())
                val layout1 = findViewById<RelativeLayout>(R.id.live_rl)
                layout1.visibility = View.VISIBLE
                val layout2 = findViewById<RelativeLayout>(R.id.call_rl)
                layout2.visibility = View.GONE

                // Cancels the pending snapshot and the 29-second ring timeout so the timeout can't
                // close the live session.
                handler.removeMessages(SNAPSHOT)
                handler.removeMessages(SNAPSHOT_TIME_OUT)
                isLiving = true
                play()


            }

        })
        gid = CM.getMCache()?.wdb80Gid
        // gid!! throws if the cache holds no device id.
        var account = SelnevikManager.getAccountManager().getAccount(gid!!)
        if (account != null) {
            val nickName = account.nickName
            if (!nickName.isNullOrEmpty()) {
                findViewById<TextView>(R.id.name_tv).text = nickName
            }
        }
        findViewById<ImageView>(R.id.liveRefuse_iv)
                .setOnClickListener(stopLive_oClickListener)
        /**
         * 说话
         */
        findViewById<ImageView>(R.id.talk_iv).setOnTouchListener(mic_onTouchListener)
        /**
         * 声音
         */
        findViewById<ImageView>(R.id.audio_iv).setOnClickListener(audio_oClickListener)
        /**
         * 拍照
         */
        findViewById<ImageView>(R.id.camera_iv)
                .setOnClickListener(snapshot_oClickListener)
        /**
         * 说话
         */
        findViewById<ImageView>(R.id.talkCross_iv).setOnTouchListener(mic_onTouchListener)
        /**
         * 声音
         */
        findViewById<ImageView>(R.id.audioCross_iv).setOnClickListener(audio_oClickListener)
        /**
         * 拍照
         */
        findViewById<ImageView>(R.id.cameraCross_iv).setOnClickListener(snapshot_oClickListener)
        /**
         * 停止
         */
        findViewById<ImageView>(R.id.stopCross_iv).setOnClickListener(stopLive_oClickListener)

        // Applies the layout for the current orientation now, because onConfigurationChanged fires
        // only on later changes.
        val newConfig = resources.configuration
        changeLayout(newConfig)
        // Gives NativeAgent the device id and the GL surface that the video is drawn on.
        NativeAgent.getInstance().initOneABView(gid, findViewById<GLSurfaceView>(R.id.video_glsv))
        // Enters landscape: shows the overlay controls, hides the portrait bottom bar and the
        // rotate button.
        findViewById<ImageView>(R.id.videoVerScreen_iv).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val layout1 = findViewById<RelativeLayout>(R.id.crossScreen_rl)
                        layout1.visibility = View.VISIBLE
                        val view1 = findViewById<ImageView>(R.id.videoVerScreen_iv)
                        view1.visibility = View.GONE
                        val layout2 = findViewById<RelativeLayout>(R.id.live_bottom_rl)
                        layout2.visibility = View.GONE
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }

                })
        // Leaves landscape by undoing the visibility changes above and requesting portrait.
        findViewById<ImageView>(R.id.fullCross_iv).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val layout1 = findViewById<RelativeLayout>(R.id.crossScreen_rl)
                        layout1.visibility = View.GONE
                        val view1 = findViewById<ImageView>(R.id.videoVerScreen_iv)
                        view1.visibility = View.VISIBLE
                        val layout2 = findViewById<RelativeLayout>(R.id.live_bottom_rl)
                        layout2.visibility = View.VISIBLE
                        requestedOrientation = Configuration.ORIENTATION_PORTRAIT
                    }
                }

        )
        // In landscape, a tap on the video toggles the overlay controls. In portrait it has no
        // effect.
        findViewById<GLSurfaceView>(R.id.video_glsv).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (findViewById<RelativeLayout>(R.id.crossScreen_rl).visibility == View.GONE) {
                                findViewById<RelativeLayout>(R.id.crossScreen_rl).visibility = View.VISIBLE
                            } else {
                                findViewById<RelativeLayout>(R.id.crossScreen_rl).visibility = View.GONE
                            }
                        }
                    }

                })
        // Opens settings only when the account reports online == 1 and a snapshot has confirmed
        // the connection.
        findViewById<ImageButton>(R.id.callMenuSetting_iv).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val gId = CM.getMCache()?.wdb80Gid
                        val accountManager = SelnevikManager.getAccountManager()
                        val account = accountManager.getAccount(gId!!)
                        if (account != null && account.online == 1) {
                            if (isConnect) {
                                presenter.enterSetting()
                                var intent = Intent(this@CallActivity, SettingsActivity::class.java)
                                this@CallActivity.startActivity(intent)
                            }
                        }
                    }
                })
    }

    /**
     * Shows a custom layout as a toast, centred horizontally and 100 px from the top.
     */
    private fun showToast() {
        val toast = Toast(this)
        val view = LayoutInflater.from(this).inflate(R.layout.wdb80_frag_setting_wakeup_tips, null)
        toast.view = view
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100)
        toast.show()
    }

    /**
     * Starts the ripple, the two breathing animations (once per instance) and the battery icon.
     */
    override fun initData() {
        super.initData()
        (findViewById<RippleBackground>(R.id.call_rb)).startRippleAnimation()  //水波纹显示
        if (!isAlph) {
            isAlph = true
            setAnim1()
            setAnim2()
        }
        onCheckBattery()
    }

    /**
     * Formats timeStamp as seconds in the zone "GMT" + timeZone. With dst "1", 3600 is added, and
     * the sum is multiplied by 1000 for Date's milliseconds. Each call also advances timeStamp by
     * one second. Values at or below 100000, including the default 0, skip formatting and return
     * the previous mTime, which is null at first. An unrecognised zone id makes
     * TimeZone.getTimeZone fall back to GMT.
     */
    fun onCheckTime(): String? {
        if (timeStamp > 100000) {
            val timeZone = TimeZone.getTimeZone("GMT" + this.timeZone)
            formatter.timeZone = timeZone
            var displayTime = timeStamp
            if (dst != null && dst == "1") {
                displayTime += 60 * 60
            }
            val date = Date(displayTime * 1000)
            mTime = formatter.format(date)
            timeStamp++
        }
        return mTime
    }

    /**
     * Maps the cached "power_value" percentage to one of five battery icons. For example, 30 falls
     * in 25..49 and shows battery03. A missing or empty value leaves the icon unchanged, and a
     * non-numeric one throws.
     */
    fun onCheckBattery() {
        val powerValue = CM.getMMemoryCache()?.get(gid + "power_value")
        if (!powerValue.isNullOrEmpty()) {
            // The ranges run from Int.MIN_VALUE to Int.MAX_VALUE with no gaps, so exactly one
            // branch matches any number.
            when (powerValue!!.toInt()) {
                in Int.MIN_VALUE..10 -> {
                    findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery04)
                }
                in 11..24 -> {
                    findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery05)
                }
                in 25..49 -> {
                    findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery03)
                }
                in 50..74 -> {
                    findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery02)
                }
                in 75..Int.MAX_VALUE -> {
                    findViewById<ImageView>(R.id.liveBattery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery01)
                }

            }
        }
    }

    /**
     * 呼吸灯
     */
    private fun setAnim1() {
        // Inner ring: scales from 1.0 to 1.4 about its centre while fading from 1 to 0.5, every
        // 800 ms, with no end.
        var animSet = AnimationSet(true)
        val animation = ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        val animation2 = AlphaAnimation(1f, 0.5f)
        animation.duration = 800
        animation.repeatCount = -1
        animation2.repeatCount = -1

        animSet.setDuration(800)
        animSet.addAnimation(animation)
        animSet.addAnimation(animation2)
        findViewById<ImageView>(R.id.micAnim_iv1).startAnimation(animSet)
    }

    /**
     * 呼吸灯
     */
    private fun setAnim2() {
        // Outer ring continues where the inner one ends, scaling 1.4 to 1.8 and fading 0.5 to 0.1,
        // so together they read as one expanding, fading pulse.
        val animSet = AnimationSet(true)
        val animation = ScaleAnimation(1.4f, 1.8f, 1.4f, 1.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        val animation2 = AlphaAnimation(0.5f, 0.1f)
        animation.duration = 800
        animation.repeatCount = -1
        animation2.repeatCount = -1

        animSet.setDuration(800)
        animSet.addAnimation(animation)
        animSet.addAnimation(animation2)
        findViewById<ImageView>(R.id.micAnim_iv2).startAnimation(animSet)
    }

    /**
     * Reconnects on every resume, because onStop disconnects. After an accepted call, it shows
     * buffering, replays after 1 s and stops FxService. Otherwise it requests a snapshot after 2 s
     * and closes the screen after 29 s unless the call is accepted first.
     */
    override fun onResume() {
        super.onResume()
        isActyStart = true
        gid = CM.getMCache()?.wdb80Gid
        NativeAgent.getInstance().onConnect(gid)
        val layout1 = findViewById<RelativeLayout>(R.id.micAnim_rl)
        layout1.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.talk_iv).setImageResource(R.drawable.wdb80_home_grey_talk)
        findViewById<ImageView>(R.id.talkCross_iv).setImageResource(R.drawable.wdb80_home_white_talk01)
        if (isLiving) {
            findViewById<ProgressBar>(R.id.videoBuffing_pBar).visibility = View.VISIBLE
            handler.sendEmptyMessageDelayed(REPLAY, 1000)
            stopService(Intent(this, FxService::class.java))
        } else {
            handler.sendEmptyMessageDelayed(SNAPSHOT, 2000)
            handler.sendEmptyMessageDelayed(SNAPSHOT_TIME_OUT, 29 * 1000)
        }
    }

    /**
     * Android calls this only for changes the activity is declared to handle. Otherwise the
     * activity is recreated and initView reapplies the layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changeLayout(newConfig)
    }

    private var firClick: Long = 0
    private var secClick: Long = 0

    /**
     * 说话
     */
    internal var mic_onTouchListener: View.OnTouchListener = object : View.OnTouchListener {

        // Returns true for every event so this view keeps receiving the gesture through ACTION_UP.
        // Touch down arms the 800 ms long-press runnable, and release or cancel removes it.
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                isCrossTalk = true
                handler.postDelayed(two_way_speaker, 800)
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(two_way_speaker)
                isCrossTalk = !isCrossTalk
                // The runnable fired, so this ends a hold: the microphone stops and playback is
                // unmuted, which matches audioIsClick = true.
                if (isLongPressMode) {
                    isLongPressMode = false
                    audioIsClick = true
                    isMicTalking = false
                    findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_on)
                    findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_on)
                    NativeAgent.getInstance().onStopAudio()
                    NativeAgent.getInstance().setAudioMute(0)
                } else {
                    // A short tap shows the hold-to-talk hint. Removing HIDE_HOLD_TALK first
                    // restarts its 1 s timer when taps repeat.
                    findViewById<TextView>(R.id.micShow_tv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.micShowCross_tv).visibility = View.VISIBLE
                    handler.removeMessages(HIDE_HOLD_TALK)
                    handler.sendEmptyMessageDelayed(HIDE_HOLD_TALK, 1000)
                }
                val layout1 = findViewById<RelativeLayout>(R.id.micAnim_rl)
                layout1.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.talk_iv).setImageResource(R.drawable.wdb80_home_grey_talk)
                findViewById<ImageView>(R.id.talkCross_iv).setImageResource(R.drawable.wdb80_home_white_talk01)
            }
            return true
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it uses the main
     * looper and its messages can touch views. onStop removes all of its messages and callbacks.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Stalled playback disables the snapshot buttons and shows the spinner.
            if (msg.what == SHOW_BUFFERING) {
                setPlaying(false)
                val bar = findViewById<ProgressBar>(R.id.videoBuffing_pBar)
                bar.visibility = View.VISIBLE
            } else if (msg.what == HIDE_BUFFERING) {
                // The first frame cancels the 10 s watchdog armed by play().
                removeMessages(LIVE_TIME_OUT)
                val bar = findViewById<ProgressBar>(R.id.videoBuffing_pBar)
                bar.visibility = View.GONE
                setPlaying(true)
            } else if (msg.what == LIVE_TIME_OUT) {
                NativeAgent.getInstance().onConnect(gid)
                postDelayed(object : Runnable {
                    override fun run() {
                        play()
                    }
                }, 1000)
            } else if (msg.what == SNAPSHOT) {
                // The resulting image arrives later as a CallSnapEvent.
                NativeAgent.getInstance().onSnapshot()
            } else if (msg.what == REPLAY) {
                play()
            } else if (msg.what == SNAPSHOT_TIME_OUT) {
                AppManager.finishActivity(CallActivity::class.java)
                finish()
            } else if (msg.what == HIDE_HOLD_TALK) {
                findViewById<TextView>(R.id.micShow_tv).visibility = View.GONE
                findViewById<TextView>(R.id.micShowCross_tv).visibility = View.GONE
            } else if (msg.what == TITLE_TIME) {
                findViewById<TextView>(R.id.liveTime_tv).text = mTime
            }
        }
    }

    /**
     * Crops the snapshot to a centred square of side equal to its height. For a 1280×720 frame, x
     * = (1280 − 720) / 2 = 280, giving a 720×720 square. A frame taller than it is wide makes x
     * negative, and createBitmap throws. It then switches the accept and settings icons to their
     * active images and sets isConnect.
     */
    fun onEventMainThread(e: CallSnapEvent) {
        if (!isActyStart) return
        val bmp = e.bmp
        bmp ?: return
        if (findViewById<RoundedImageView>(R.id.head_ri) != null) {
            val t0_bmp = bmp.height
            bitmap = Bitmap.createBitmap(bmp, (bmp.width - t0_bmp) / 2, 0, t0_bmp, t0_bmp)
            findViewById<RoundedImageView>(R.id.head_ri).setImageBitmap(bitmap)
            val view = findViewById<ImageView>(R.id.icon_iv)
            view.visibility = View.GONE
            findViewById<ImageView>(R.id.callAccept_iv).setImageDrawable(resources.getDrawable(R.drawable.wdb80_home_accept))
            findViewById<ImageButton>(R.id.callMenuSetting_iv).setImageDrawable(resources.getDrawable(R.drawable.ic_wdb80_home_settings_on))
            isConnect = true
        }
    }


    private var onHomeKeyDown: Boolean = false

    /**
     * Arms the 10 s no-frame watchdog, starts the native player unmuted and shows the spinner
     * until a buffering == 0 event hides it. audioIsClick = true records the unmuted state for the
     * mute toggle.
     */
    internal fun play() {
        handler.sendEmptyMessageDelayed(LIVE_TIME_OUT, 10 * 1000)
        NativeAgent.getInstance().startPlayer()
        NativeAgent.getInstance().setAudioMute(0)
        findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_on)
        findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_on)
        val bar = findViewById<ProgressBar>(R.id.videoBuffing_pBar)
        bar.visibility = View.VISIBLE
        audioIsClick = true
    }

    /**
     * 横竖屏切换
     */
    private fun changeLayout(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val llt1 = findViewById<LinearLayout>(R.id.liveBattery_llt)
            llt1.visibility = View.GONE
            isCrossScreen = true
            if (isLongPressMode) {
                isLongPressMode = false
            }
            val window = window
            val attributes = window?.attributes
            // A null window attributes object throws here in landscape, while the portrait branch
            // tolerates it.
            attributes!!.flags = attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window?.attributes = attributes
            window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val llt1 = findViewById<LinearLayout>(R.id.liveBattery_llt)
            llt1.visibility = View.VISIBLE
            isCrossScreen = false
            val window = window
            val lp = window?.attributes
            if (lp != null) {
                lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            }
            window?.attributes = lp
            window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        initVideoWindowLayout()
    }

    /**
     * 初始化分辨率
     */
    private fun initVideoWindowLayout() {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wmHeight = wm.defaultDisplay.height
        wmWidth = wm.defaultDisplay.width
        if (wmHeight > wmWidth) {
            mAViewHeight = wmWidth * 720 / 1280
            mAViewWidth = wmWidth
            val view = findViewById<LinearLayout>(R.id.liveBattery_llt)
            view.visibility = View.VISIBLE
        } else {
            mAViewHeight = wmHeight
            mAViewWidth = wmWidth
            val view = findViewById<LinearLayout>(R.id.liveBattery_llt)
            view.visibility = View.GONE
        }
        val mParam = findViewById<RelativeLayout>(R.id.video_rl).layoutParams as RelativeLayout.LayoutParams
        mParam.height = mAViewHeight
        mParam.width = mAViewWidth
        findViewById<RelativeLayout>(R.id.video_rl).layoutParams = mParam
    }

    /**
     * buffering 0 cancels any delayed spinner and hides it at once. buffering 1 shows it only
     * after 1 s, so a stall that ends within a second never shows the spinner.
     */
    fun onEventMainThread(e: PlayerEvent) {
        if (!isActyStart) return
        val buffering = e.buffering
        if (buffering == 0) {//左上角加载Loadding
            handler.removeMessages(SHOW_BUFFERING)
            handler.sendEmptyMessage(HIDE_BUFFERING)
            // Set here at once, before setPlaying(true) runs from the queued HIDE_BUFFERING.
            isPlaying = true
            val view = findViewById<ImageView>(R.id.video_iv)
            view.visibility = View.GONE
        } else if (buffering == 1) {
            handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 1000)
        }
    }

    /**
     * Enables or disables the snapshot buttons in both orientations, checked through the portrait
     * view's presence.
     */
    fun setPlaying(play: Boolean) {
        isPlaying = play
        if (findViewById<ImageView>(R.id.camera_iv) != null) {
            findViewById<ImageView>(R.id.camera_iv).isEnabled = play
            findViewById<ImageView>(R.id.cameraCross_iv).isEnabled = play
        }
    }

    /**
     * 声音
     */
    internal var audio_oClickListener: View.OnClickListener = object : View.OnClickListener {
        // Ignored while not playing. Otherwise flips mute: audioIsClick true means sound is on, so
        // the click mutes and clears the flag, and the next click reverses it.
        override fun onClick(v: View?) {
            if (!isPlaying) return
            if (audioIsClick) {
                findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_off)
                findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_off)
                NativeAgent.getInstance().setAudioMute(1)
            } else {
                findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_on)
                findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_on)
                NativeAgent.getInstance().setAudioMute(0)
            }
            audioIsClick = !audioIsClick
        }
    }

    /**
     * 停止直播
     */
    internal var stopLive_oClickListener: View.OnClickListener = object : View.OnClickListener {
        // Ends the session and, from landscape, asks for portrait.
        override fun onClick(v: View?) {
            onRefuse()
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requestedOrientation = Configuration.ORIENTATION_PORTRAIT
            }
        }
    }
    /**
     * 拍照
     */
    internal var snapshot_oClickListener: View.OnClickListener = SnapshotClickListener(this)

    /**
     * 停止直播
     */
    fun onRefuse() {
        NativeAgent.getInstance().onStopAudio()
        NativeAgent.getInstance().setAudioMute(1)
        presenter.shutDown();
        AppManager.finishActivity(CallActivity::class.java)
        finish()
    }

    /**
     * Resets zoom, pan, talk and mute state on every stop. For a live call, it also stops the
     * microphone, mutes, resets the renderer zoom and stops saving and playback. isLiving is kept,
     * so the next onResume replays instead of ringing again.
     */
    override fun onStop() {
        super.onStop()
        isActyStart = false
        currentRatio = SCALE_MID
        translationX = 0f
        translationY = 0f
        zoom_picture = false
        isCrossScreen = false
        isSvisible = true
        isStartRecord = false
        isLongPressMode = false
        Translate = false
        is_mic = false
        mTmpX = 0f
        mTmpY = 0f
        mTempY = 0f
        mTempX = 0f
        recordNum = 0
        count = 0
        if (isLiving) {
            if (isMicTalking) {
                NativeAgent.getInstance().onStopAudio()
                isMicTalking = false
            }
            if (audioIsClick) {
                NativeAgent.getInstance().setAudioMute(1)
                audioIsClick = false
            }
            // Applies the just-reset values (1.0, 0, 0), so the renderer shows the unzoomed video
            // next time.
            GLRenderer.zoom(currentRatio, translationX, translationY)
            NativeAgent.getInstance().stopSave()
            NativeAgent.getInstance().stopPlayer()
            findViewById<TextView>(R.id.micShow_tv).visibility = View.GONE
            findViewById<TextView>(R.id.micShowCross_tv).visibility = View.GONE
        }
        audioIsClick = false
        // The null token removes every queued message and runnable, including the ring timeout,
        // the watchdog, the play retry and any pending long-press.
        handler.removeCallbacksAndMessages(null)
        NativeAgent.getInstance().onDisConnect()
        val layout1 = findViewById<RelativeLayout>(R.id.micAnim_rl)
        layout1.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.talk_iv).setImageResource(R.drawable.wdb80_home_grey_talk)
        findViewById<ImageView>(R.id.talkCross_iv).setImageResource(R.drawable.wdb80_home_white_talk01)
        findViewById<ImageView>(R.id.audio_iv).setImageResource(R.drawable.wdb80_home_grey_audio_off)
        findViewById<ImageView>(R.id.audioCross_iv).setImageResource(R.drawable.wdb80_home_white_audio_off)
        setPlaying(false)
    }

    /**
     * The timer must be cancelled, because it would otherwise keep ticking and posting to the
     * handler after the activity is gone.
     */
    override fun onDestroy() {
        EventBusFactory.getInstance().unregister(this)
        releaseMedia()
        super.onDestroy()
        unregisterHomeKeyReceiver(this)
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Home
     */
    private var mReceiveTag = false
    private var mHomeKeyReceiver: HomeWatcherReceiver? = null

    /**
     * mReceiveTag prevents double registration. The receiver listens for
     * ACTION_CLOSE_SYSTEM_DIALOGS, which the system broadcasts when system dialogs are closed, for
     * example when Home is pressed.
     */
    private fun registerHomeKeyReceiver(context: Context) {
        if (!mReceiveTag) {
            mReceiveTag = true
            mHomeKeyReceiver = HomeWatcherReceiver()
            val homeFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            registerReceiver(mHomeKeyReceiver, homeFilter)
        }
    }

    /**
     * Unregisters only what was registered. unregisterReceiver throws IllegalArgumentException for
     * a receiver that is not registered.
     */
    private fun unregisterHomeKeyReceiver(context: Context) {
        if (mReceiveTag) {
            mReceiveTag = false
            if (mHomeKeyReceiver != null) {
                unregisterReceiver(mHomeKeyReceiver)
                mHomeKeyReceiver = null
            }
        }
    }

    /**
     * Plays the shutter sound. If preparing it failed, mediaPlayer is null and this does nothing.
     */
    fun Capture() {
        if (mediaPlayer != null) {
            mediaPlayer!!.start()
        }
    }

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Builds the shutter player once, from the raw camera resource on STREAM_MUSIC. setVolume(0.0,
     * 0.6) leaves the left channel silent and plays the right at 0.6. An IOException while loading
     * leaves mediaPlayer null.
     */
    fun initSnapSound() {
        val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            if (mediaPlayer != null) {
                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }
            val file = resources.openRawResourceFd(R.raw.camera)
            try {
                mediaPlayer?.setDataSource(file.fileDescriptor, file.startOffset, file
                        .length)
                // The descriptor can be closed once setDataSource has returned.
                file.close()
                mediaPlayer!!.setVolume(0.0f, 0.6f)
                mediaPlayer!!.prepare()
            } catch (ioe: IOException) {
                mediaPlayer = null
            }

        }
    }

    /**
     * Called from onDestroy. It stops and releases the player and nulls it so Capture becomes a
     * no-op.
     */
    fun releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * Shows the alarm dialog with the event name only for item events "15" and "16". Any other
     * value, or an empty one, is ignored.
     */
    fun onEventMainThread(mOnAlarmPushMsgEvent: OnAlarmPushMsgEvent) {
        if (!isActyStart) return
        var time = mOnAlarmPushMsgEvent.time
        var name = mOnAlarmPushMsgEvent.name
        var deviceId = mOnAlarmPushMsgEvent.deviceId
        var itemEvent = mOnAlarmPushMsgEvent.itemEvent
        var db20TimeStamp = mOnAlarmPushMsgEvent.db20TimeStamp
        if (!TextUtils.isEmpty(itemEvent)) {
            if ("15" == itemEvent) {
                ShowDialog.showAlarm(this, mOnAlarmPushMsgEvent.name)
            } else if ("16" == itemEvent) {
                ShowDialog.showAlarm(this, mOnAlarmPushMsgEvent.name)
            }
        }
    }

    /**
     * Closes any open alarm dialog before showing the user message, so the dialogs don't stack.
     */
    fun onEventMainThread(mOnCmdTypeEvent: OnUserMsgEvent) {
        if (!isActyStart) return
        ShowDialog.closeAlarm()
        ShowDialog.showAlarm(this, mOnCmdTypeEvent.getMsg())
    }

    /**
     * Presenter success callback. No action is taken here.
     */
    override fun onSuccess() {

    }

    /**
     * Video box size and display size, filled in by initVideoWindowLayout.
     */
    private var mAViewHeight: Int = 0
    private var mAViewWidth: Int = 0
    private var wmHeight: Int = 0
    private var wmWidth: Int = 0
    /**
     * Only during a live call, starts FxService when Home is pressed. On Android 6 and later it
     * needs overlay permission. From Android 8 it is started as a foreground service. onResume
     * stops the service when the user returns to a live call.
     */
    fun onEventMainThread(e: OnHomeKeyDownEvent) {
        if (isLiving) {
            onHomeKeyDown = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    val intent = Intent(this, FxService::class.java)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent)
                    } else {
                        startService(intent)
                    }
                }
            } else {
                val intent = Intent(this, FxService::class.java)
                startService(intent)
            }
        }
    }

    companion object {
        private val LOG = Log.getLog()
    }
}
