/*
 * Hosts the device's main screen: it puts a HomeFragment in the main frame, acts on notification
 * extras and pushed events, and drives a firmware-update prompt. Notification launches (onCreate,
 * onNewIntent) and pushed alarm events each resolve a device gid, store its account back through
 * the account manager, and may open CallActivity when the item event is "35" and the account's
 * auth checks pass. For firmware, a ResponseMessageEvent reads the cached version and asks the
 * presenter for the latest one. The presenter answers through onLateFwSuccess, which may show a
 * forced or an optional update dialog. The isStartActy and isStopFrag flags, set in the lifecycle
 * callbacks, decide which events are acted on.
 */
package com.belrazo.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.AppManager
import com.base.data.CM
import com.base.data.PubReq
import com.base.database.SelnevikManager
import com.base.event.GetDeviceList
import com.base.event.OnAlarmPushMsgEvent
import com.base.event.OnDeleteUserMsgEvent
import com.base.event.OnUserMsgEvent
import com.base.event.ResponseMessageEvent
import com.base.event.ViewUpdatePageEvent
import com.base.interfaces.OnFragmentBackListener
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.base.utils.DateUtils
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.PermissionUtils
import com.base.utils.ShowDialog
import com.module.wdb80.R
import com.belrazo.fragment.FirmwareUpdateFragment
import com.belrazo.fragment.HelpFragment
import com.belrazo.fragment.HomeFragment
import com.belrazo.mvp.contract.MainContract
import com.belrazo.mvp.presenter.MainPresenter

class WDB80MainActivity : BaseMvpFragmentActivity<MainContract.IPresenter>(),
    MainContract.IView {
    private var ftm: FragmentManager? = null
    /**
     * Firmware version of the current device, read from the memory cache; onLateFwSuccess
     * dereferences it, so the ResponseMessageEvent handler must set it before the presenter reply
     * arrives.
     */
    private var currentFw: String? = null
    private var newFwVer: String? = null
    /**
     * Latest firmware URL from the presenter; while it is null or empty, a qualifying
     * ResponseMessageEvent asks again, and both update dialogs pass it on as the "newfwurl" extra.
     */
    private var newFwUrl: String? = null
    private var current_Fw: String? = null
    private var GET_DEVICE_STATUS: Int = 0
    /**
     * Read from the "isfirst" launch extra; only when it is true does onLateFwSuccess offer the
     * optional update dialog.
     */
    private var isFirst: Boolean = false
    /**
     * Set once the user answers either update dialog; after that, onLateFwSuccess shows no more
     * prompts for this activity instance.
     */
    private var isLater: Boolean = false
    private var mUserEmail: String? = null
    private var mUserNikeName: String? = null
    private var Current: String? = null
    /**
     * Device id for the current device, taken from notification extras, pushed alarm events, or
     * the cache on each onResume; it also prefixes the cache key of the firmware version.
     */
    private var gid: String? = null
    /**
     * Single dialog slot shared by the update and delete dialogs; onDestroy dismisses whatever is
     * left in it.
     */
    private var build: Dialog? = null
    /**
     * Starts true, so firmware events are ignored until initData clears it; it becomes true again
     * after one latest-firmware request or in onStop.
     */
    private var isStopFrag = true
    /**
     * When set, this listener gets the first say on the back key.
     */
    private var mOnFragmentBackListener: OnFragmentBackListener? = null

    /**
     * True only between onResume and onStop, so pushed events open dialogs or CallActivity only
     * while this screen is in the foreground.
     */
    private var isStartActy: Boolean = false

    /**
     * Assigned only on a fresh start in onCreate; it stays null after a recreation.
     */
    private var home: HomeFragment? = null
    private var helpFrag: HelpFragment? = null

    companion object {
        private val LOG = Log.log
    }

    override fun getLayoutId(): Int {
        return R.layout.wdb80_activity_main
    }

    override fun registerPresenter(): Class<out MainPresenter> {
        return MainPresenter::class.java!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.addActivity(this)
        // On a recreation the fragment manager restores the existing fragment, so no new
        // HomeFragment is added.
        if (savedInstanceState == null) {
            home = HomeFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.main_frame, home!!)
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            transaction.commit()
        }

        // Extras from a notification launch; a missing timeStamp or phoneTime reads as 0.
        val notificationGid = intent.getStringExtra("notificationGid")
        intent.getStringExtra("itemEvent")
        val timeStamp = intent.getLongExtra("timeStamp", 0L)
        val phoneTime = intent.getLongExtra("phoneTime", 0L)
        val timeZone = intent.getStringExtra("timeZone")
        val dst = intent.getStringExtra("dst")
        // getAccount must return an account for this gid, because the !! throws on null; the
        // account is stored back under the same gid before its auth is read.
        if (!notificationGid.isNullOrEmpty()) {
            gid = notificationGid
            CM.mCache?.wdb80Gid = gid!!
            val account = SelnevikManager.getAccountManager().getAccount(gid!!)
            SelnevikManager.getAccountManager().setAccount(gid!!, account!!)
            val auth = account.auth
            // Passes outright when auth is 0; for any other value, DateUtils.myChecAuthDate
            // decides from the account.
            val isSuccess = auth == 0 || DateUtils.myChecAuthDate(account)
            val itemEvent = intent.getStringExtra("itemEvent")
            // Current time in seconds, so phoneTime is compared in seconds too. With a current
            // time of 1000, a phoneTime of 990 gives 10 and passes, 985 gives 15 and fails, and 0
            // always passes.
            val currentSystemTime = System.currentTimeMillis() / 1000
            // only ring for calls received less than 15 seconds ago
            if ((phoneTime == 0L || currentSystemTime - phoneTime < 15) && !TextUtils.isEmpty(itemEvent)
                && "35" == itemEvent && auth <= 1 && isSuccess
            ) {
                val callIntent = Intent(this@WDB80MainActivity, CallActivity::class.java)
                callIntent.putExtra("timeZone", timeZone)
                callIntent.putExtra("dst", dst)
                callIntent.putExtra("timeStamp", timeStamp)
                startActivity(callIntent)
            }
        }
        // Consulted later by onLateFwSuccess to decide whether the optional update prompt may
        // appear.
        isFirst = intent.getBooleanExtra("isfirst", false)
    }

    override fun initView() {
        super.initView()
        FGI.getActivity(this)
    }

    @SuppressLint("MissingPermission")
    private fun isNetworkAvailable(): Boolean {
        val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        return ni != null && ni.isConnected
    }

    override fun initData() {
        super.initData()

        // Lets the next ResponseMessageEvent trigger a latest-firmware request.
        isStopFrag = false

        // Pairs with the unregister in onDestroy; the onEventMainThread handlers below receive
        // events only after this call.
        EventBusFactory.getInstance().register(this)

        mUserEmail = CM.mCache?.username
        mUserNikeName = CM.mCache?.userNickname

        // A missing or empty cloud token in the memory cache triggers a cloud login with the
        // cached username and password.
        val token = CM.mMemoryCache?.get("Cloud_token")
        if (token == null || token.isEmpty())
            PubReq.sendCloudLogin(mUserEmail, CM?.mCache?.password)
    }

    fun setOnFragmentBackListener(l: OnFragmentBackListener) {
        mOnFragmentBackListener = l
    }

    /**
     * The listener returns true when it has consumed the back press. Otherwise, or when there is
     * no listener, the task moves to the background instead of finishing the activity.
     */
    override fun onBackPressed() {
        if (mOnFragmentBackListener != null) {
            if (mOnFragmentBackListener!!.onBack()) {
            } else {
                moveTaskToBack(false)
            }
        } else {
            moveTaskToBack(false)
        }
    }

    /**
     * Presenter callback after sendGetLateFw; it stores the reply, then picks a prompt. No prompt
     * appears once isLater is set or when the account's auth is 2. For language "zh" or "cn", a
     * current version that sorts before "1.01.01" as a string gets the forced dialog: "1.00.09"
     * first differs at the fourth character, and '0' < '1', so compareTo is negative. Otherwise,
     * and for every other language, the optional dialog appears only when isFirst is true.
     */
    override fun onLateFwSuccess(fwVer: String?, url: String?) {
        this.newFwUrl = url
        this.newFwVer = fwVer
        val account = SelnevikManager.getAccountManager().getAccount(gid!!)
        // Needs gid and currentFw to be set, because the !! calls here and below throw on null.
        if (!isLater && account!!.auth != 2) {
            if (FGI.getLanguage() == "zh" || FGI.getLanguage() == "cn") {
                if (currentFw!!.compareTo("1.01.01") <= -1) {
                    mandatoryUpgrade(getString(R.string.wdb80FragFirmwareUpdate_available))
                } else if (isFirst) {
                    showBuild(getString(R.string.wdb80FragFirmwareUpdate_available))
                }
            } else {
                if (isFirst) {
                    showBuild(getString(R.string.wdb80FragFirmwareUpdate_available))
                }
            }
        }
    }

    /**
     * Forced update dialog that reuses the AP-mode password layout. It cannot be dismissed by the
     * back key or an outside touch. Its cancel button closes every activity through AppManager,
     * and OK starts the update screen with the latest URL. Either button sets isLater, so
     * onLateFwSuccess does not prompt again.
     */
    private fun mandatoryUpgrade(content: String) {
        build?.dismiss()
        build = Dialog(this@WDB80MainActivity, R.style.dialog)
        val window = build!!.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                this@WDB80MainActivity,
                R.color.color_a0000000
            )
        )
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_show_enter_password_dialog)
        build?.setCanceledOnTouchOutside(false)
        build?.setCancelable(false)

        val ok = build!!.findViewById(R.id.apEnterWiFiPwdOK_btn) as Button
        val cancel = build!!.findViewById(R.id.apEnterWiFiPwdCancel_btn) as Button
        val apEnterWiFiPwd_tv = build!!.findViewById(R.id.apEnterWiFiPwd_tv) as TextView
        val apEnterWiFiPwdEye_iv = build!!.findViewById(R.id.apEnterWiFiPwdEye_iv) as ImageView
        val apEnterWiFiPwdTips_tv = build!!.findViewById(R.id.apEnterWiFiPwdTips_tv) as TextView
        val apEnterWiFiPwd_et = build!!.findViewById(R.id.apEnterWiFiPwd_et) as EditText
        val apEnterWiFiPwd_rl = build!!.findViewById(R.id.apEnterWiFiPwd_rl) as RelativeLayout

        // Hides the password input row, so only the tips text and the two buttons remain.
        apEnterWiFiPwd_rl.visibility = View.GONE
        ok.setText(R.string.wdb80MainActivity_mandatoryUpgrade)
        apEnterWiFiPwdTips_tv.text = content

        cancel.setOnClickListener {
            build?.dismiss()
            build = null
            isLater = true
            AppManager.finishAllActivity()
        }
        ok.setOnClickListener {
            build?.dismiss()
            build = null
            isLater = true

            val intent = Intent(this@WDB80MainActivity, FirmwareUpdateFragment::class.java)
            val bundle = Bundle()
            intent.putExtra("newfwurl", newFwUrl)
            startActivity(intent)
        }
        build?.show()
    }

    /**
     * Optional update dialog with the same layout and OK behaviour as mandatoryUpgrade, but its
     * cancel button only closes it. Here show() runs before the window content is set.
     */
    private fun showBuild(content: String) {
        build?.dismiss()
        build = Dialog(this@WDB80MainActivity, R.style.dialog)
        build?.show()
        val window = build!!.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                this@WDB80MainActivity,
                R.color.color_a0000000
            )
        )
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_show_enter_password_dialog)
        // Only an outside touch is blocked; cancelable keeps its default, so the back key still
        // closes the dialog without setting isLater.
        build?.setCanceledOnTouchOutside(false)

        val ok = build!!.findViewById(R.id.apEnterWiFiPwdOK_btn) as Button
        val cancel = build!!.findViewById(R.id.apEnterWiFiPwdCancel_btn) as Button
        val apEnterWiFiPwd_tv = build!!.findViewById(R.id.apEnterWiFiPwd_tv) as TextView
        val apEnterWiFiPwdEye_iv = build!!.findViewById(R.id.apEnterWiFiPwdEye_iv) as ImageView
        val apEnterWiFiPwdTips_tv = build!!.findViewById(R.id.apEnterWiFiPwdTips_tv) as TextView
        val apEnterWiFiPwd_et = build!!.findViewById(R.id.apEnterWiFiPwd_et) as EditText
        val apEnterWiFiPwd_rl = build!!.findViewById(R.id.apEnterWiFiPwd_rl) as RelativeLayout

        apEnterWiFiPwd_rl.visibility = View.GONE
        ok.setText(R.string.wdb80FragFirmwareUpdate_update)
        apEnterWiFiPwdTips_tv.text = content

        cancel.setOnClickListener {
            build?.dismiss()
            build = null
            isLater = true
        }
        ok.setOnClickListener {
            build?.dismiss()
            build = null
            isLater = true

            val intent = Intent(this@WDB80MainActivity, FirmwareUpdateFragment::class.java)
            val bundle = Bundle()
            intent.putExtra("newfwurl", newFwUrl)
            startActivity(intent)
        }
    }

    /**
     * Confirmation dialog for a deleted account. Its button clears the cached gid, username,
     * password and remember flag, then finishes this activity through AppManager before
     * dismissing.
     */
    private fun deleteSuccess() {
        build = Dialog(this@WDB80MainActivity, R.style.dialog)
        val window = build!!.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                this@WDB80MainActivity,
                R.color.color_a0000000
            )
        )
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        window.setContentView(R.layout.wdb80_frag_left_account_showhint_dialog)

        val btn = build!!.findViewById(R.id.account_btn) as Button
        val tv = build!!.findViewById(R.id.account_tv) as TextView
        val content = build!!.findViewById(R.id.content_tv) as TextView
        tv.visibility = View.GONE
        content.text = resources.getString(R.string.wdb80AccountDelete_deleteAccountSuccess)

        btn.setOnClickListener {
            CM?.mCache?.wdb80Gid = ""
            CM?.mCache?.username = ""
            CM?.mCache?.password = ""
            CM?.mCache?.remember = false
            AppManager.finishActivity(WDB80MainActivity::class.java!!)
            build?.dismiss()
        }
        build!!.show()
    }

    /**
     * Acts only while isStopFrag is false. It reads the version cached under gid + "fw_version";
     * for example, gid "abc" gives the key "abcfw_version". With no version cached yet, it waits
     * for a later event. If no latest URL is known, it asks the presenter once and sets
     * isStopFrag, so further events are ignored.
     */
    fun onEventMainThread(event: ResponseMessageEvent) {
        if (isStopFrag) return

        currentFw = CM.mMemoryCache?.get(gid + "fw_version")
        if (currentFw.isNullOrEmpty()) return
        if(newFwUrl.isNullOrEmpty()){
            presenter.sendGetLateFw(currentFw!!)
            isStopFrag = true
        }
    }

    /**
     * While in the foreground, replaces any open alarm dialog with one showing the event message.
     */
    fun onEventMainThread(event: OnUserMsgEvent) {
        if (isStartActy) {
            ShowDialog.closeAlarm()
            ShowDialog.showAlarm(this@WDB80MainActivity, event.msg)
        }
    }

    /**
     * For a pushed alarm while in the foreground; the event's device must have an account, because
     * the !! throws on null. A "GMT" prefix is removed from the time zone, so "GMT+08:00" becomes
     * "+08:00". Item event "35" switches gid to the event's device and opens CallActivity when
     * auth is at most 1 and is either 0 or accepted by myChecAuthDate. "15" and "16" show an alarm
     * dialog with the event name, and any other value is ignored.
     */
    fun onEventMainThread(event: OnAlarmPushMsgEvent) {
        if(isStartActy){
            val name = event.name
            val deviceId = event.deviceId
            val itemEvent = event.itemEvent
            val db20TimeStamp: Long = event.db20TimeStamp
            val time = event.time
            var timeZone = event.timeZone
            val dst = event.dst
            val accountManager = SelnevikManager.getAccountManager()
            val account = accountManager.getAccount(deviceId!!)

            val auth = account!!.auth
            val isSuccess = auth == 0 || DateUtils.myChecAuthDate(account)

            if (timeZone!!.contains("GMT")) {
                timeZone = timeZone.replace("GMT", "")
            }
            if (TextUtils.isEmpty(itemEvent))
                return
            when (itemEvent) {
                "35" -> {
                    if (auth <= 1 && isSuccess) {
                        gid = deviceId
                        CM?.mCache?.wdb80Gid = gid!!
                        accountManager.setAccount(gid!!, account)
                        val intent = Intent(this@WDB80MainActivity, CallActivity::class.java)
                        intent.putExtra("timeZone", timeZone)
                        intent.putExtra("dst", dst)
                        // The event's timestamp is converted here, whereas notification launches
                        // pass their timeStamp extra through unchanged.
                        intent.putExtra("timeStamp", db20TimeStamp / 1000) // seconds
                        startActivity(intent)
                    }
                }
                "15" -> ShowDialog.showAlarm(this@WDB80MainActivity, event.name)
                "16" -> ShowDialog.showAlarm(this@WDB80MainActivity, event.name)
            }
        }
    }

    /**
     * The delete-user dialog appears only while this screen is in the foreground.
     */
    fun onEventMainThread(event: OnDeleteUserMsgEvent) {
        if (isStartActy)
            PushMsgService.showDeleteUserBuild(this@WDB80MainActivity)
    }

    fun onEventMainThread(e: ViewUpdatePageEvent) {
    }

    override fun onError(errorMsg: String?) {
    }

    override fun onSuccess() {
    }

    /**
     * Each resume marks the screen as foreground and reloads gid from the cache, where launch and
     * alarm handling also store it. It then checks the overlay permission and posts a
     * GetDeviceList request 200 ms later with the cached credentials.
     */
    override fun onResume() {
        super.onResume()

        FGI.setSendGCMNotifiaction("1")
        FGI.setNotificationActivity("com.belrazo.activity.WDB80MainActivity")

        isStartActy = true

        gid = CM?.mCache?.wdb80Gid
        val username = CM?.mCache?.username
        val pass = CM?.mCache?.password
        checkPermission()
        FGI.getActivity(this@WDB80MainActivity)
        EventBusFactory.getInstance().postDelayed(GetDeviceList(this@WDB80MainActivity,username,pass),200)
    }

    /**
     * From API 23 on, opens the overlay permission screen whenever the app may not draw over other
     * apps; on older versions it does nothing. Because onResume calls it, the screen reopens on
     * every resume until the permission is granted.
     */
    fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + packageName)
                    ), PermissionUtils.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE
                )
            }
        }
    }

    /**
     * Clearing both flags stops foreground-only event handling and firmware checks once the screen
     * is hidden.
     */
    override fun onStop() {
        super.onStop()
        isStopFrag = true

        isStartActy = false
    }

    /**
     * Dismissing the dialog here keeps its window from outliving the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusFactory.getInstance().unregister(this)
        build?.dismiss()
        build = null
    }

    /**
     * Handles a notification for an already running instance, with the same checks as onCreate but
     * reading the new intent's extras. Absent phoneTime or timeStamp values read as 0 from the
     * bundle. With phoneTime 0, isCall is true; otherwise the difference in seconds must be below
     * 15.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            val notificationGid = bundle.getString("notificationGid")
            if (notificationGid != null) {
                gid = notificationGid
                CM?.mCache?.wdb80Gid = gid!!
                val accountManager = SelnevikManager.getAccountManager()
                val account = accountManager.getAccount(gid!!)
                accountManager.setAccount(gid!!, account!!)
                val auth = account.auth

                val itemEvent = intent.getStringExtra("itemEvent")
                val phoneTime = bundle.getLong("phoneTime")
                val timeZone = intent.getStringExtra("timeZone")
                val dst = intent.getStringExtra("dst")
                val timeStamp = bundle.getLong("timeStamp")
                val isSuccess = (auth == 0 || DateUtils.myChecAuthDate(account))

                val currentSystemTime = System.currentTimeMillis() / 1000
                val ss = currentSystemTime - phoneTime
                val isCall =
                    if (phoneTime == 0L) true else if (ss < 15) true else false

                if (isCall && !TextUtils.isEmpty(itemEvent) && "35" == itemEvent) {
                    if (auth <= 1 && isSuccess) {
                        CM.mCache?.wdb80Gid = gid!!
                        val intent = Intent(this@WDB80MainActivity, CallActivity::class.java)
                        intent.putExtra("timeZone", timeZone)
                        intent.putExtra("dst", dst)
                        intent.putExtra("timeStamp", timeStamp)
                        startActivity(intent)
                    }
                }
            }
        }
    }
}
