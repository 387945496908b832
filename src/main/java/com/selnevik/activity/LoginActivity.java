/*
 * Runs the welcome and sign-in screen. After a 2 s welcome it shows either the sign-up/sign-in
 * choice or, when remembered credentials exist, logs in on its own. Both the automatic path and
 * the form fill email and pwd, then go through the handler messages LOGIN_AGAIN and LOGIN_SIN to
 * sendUserLogin. responseMsg turns the JSON reply into navigation, token storage, a second cloud
 * login and a device-list request, and the device-list event picks the next screen, forwarding any
 * device id that came from a notification intent. The activity also picks a vendor push channel at
 * start, starts PushMsgService, handles the permission result and exits on a double back press,
 * sharing state through fields such as isLogin, flag2 and isStop and through the application
 * cache.
 */
package com.selnevik.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.base.data.CGI;
import com.base.database.SelnevikManager;
import com.base.event.DeviceListEvent;
import com.base.event.GetDeviceList;
import com.base.event.LoginUserEvent;
import com.base.mqttServer.PushMsgService;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.LostMobileFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.OSUtils;
import com.selnevik.utils.PermissionUtils;
import com.selnevik.utils.ToastUtil;
import com.taobao.accs.ChannelService;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the form views and as both Huawei client callbacks, so
 * huaweiConnect can pass this activity to the client builder.
 */
public class LoginActivity extends FragmentActivity implements OnClickListener, HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Credentials passed to MiPushClient.registerPush in onCreate.
     */
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    /**
     * Request code passed to resolveError in onConnectionFailed.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;

    private static final Log LOG = Log.getLog();

    /**
     * welcome_bg, welcome_ad and welcome_rlt make up the welcome stage. Login_sigin is the sign-in
     * panel, and it is made non-clickable while a request is in flight.
     */
    private RelativeLayout welcome_bg, welcome_rlt, welcome_ad, Login_sigin;
    private ImageView welcome_ad_img, btn_eye;
    private Button wel_signUp_btn, wel_signIn_btn, loginBtnLogin, signUp_btn;
    private EditText loginEditEmail, loginEditPass;
    private CheckBox loginSaveCheckbox;
    private TextView loginForgetpwd, loginLost_moblie, loginSaveCheckbox_tv;
    private ProgressBar login_loading_pBar;

    private MainApplication mApp;
    private AlphaAnimation disappearAnimation;

    /**
     * email and pwd hold the credentials the login request actually sends. They are filled from
     * the cache in onCreate and startLogin and from the form in LoginCheck. deviceIDNotif holds a
     * device id from a notification intent until the device-list event uses it up.
     */
    private String email, pwd, deviceIDNotif;

    /**
     * t0 and clicks track the double back press in onKeyDown.
     */
    private long t0 = 0;
    private int clicks = 0;
    /**
     * isChecked is true while the password is masked and flips on each eye tap. isStop is true
     * from onStop until the next onResume and keeps the device-list event from opening the main
     * screen.
     */
    private boolean isChecked = false, isStop = false;
    /**
     * flag comes from the launching intent's "flag" extra, and a value of 1 forces the form with
     * remember cleared. flag2 becomes 1 once the user submits by button or keyboard action, which
     * lets responseMsg tell a manual attempt from an automatic one. seq is a random 0..99 that
     * picks the advert link.
     */
    private int flag = 0, flag2 = 0, seq = 0;
    /**
     * The two advert links that the welcome advert image opens; seq chooses between them.
     */
    private String url_ad_1 = "https://shop.example/show/goods?alias=item_a";
    private String url_ad_2 = "https://shop.example/show/goods?alias=item_b";
    /**
     * Values last read from the form or the cache; LoginCheck copies them into email and pwd.
     */
    private String mLoginEmail, mLoginPwd;

    /**
     * Message codes for handler: LOGIN_SIN sends the request, LOGIN_AGAIN schedules it once,
     * LOGIN_START shows the form, LOGIN_TIMEOUT restores the button, LOGIN_WELCOME ends the
     * welcome stage and LOGIN_AD hides the advert.
     */
    private static final int LOGIN_SIN = 0;
    private static final int LOGIN_AGAIN = 1;
    private static final int LOGIN_START = 2;
    private static final int LOGIN_TIMEOUT = 3;
    private static final int LOGIN_WELCOME = 4;
    private static final int LOGIN_AD = 5;

    /**
     * Clears both fields when tapped; the email watcher keeps it visible only while the email
     * field has text.
     */
    private ImageView mNameClear;
    /**
     * Guards LOGIN_AGAIN so that repeated submissions schedule only one request. It is reset in
     * onResume, on a failed request and when the reply cannot be parsed.
     */
    private boolean isLogin = false;

    final CloudPushService pushService = PushServiceFactory.getCloudPushService();

    /**
     * Created only on EMUI in huaweiConnect, so it stays null elsewhere, and onDestroy checks for
     * that.
     */
    private HuaweiApiClient client;

    /**
     * Created during construction on the main thread, so it handles messages on that thread and
     * every case can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_SIN:
                    // Arms two 10 s fallbacks before sending. The runnable re-shows the form 1 s
                    // later, and LOGIN_TIMEOUT hides the progress bar and makes the panel
                    // clickable again. A reply with a body removes only the runnable.
                    handler.postDelayed(runnable, 10000);
                    handler.sendEmptyMessageDelayed(LOGIN_TIMEOUT, 10000);
                    sendUserLogin(email, pwd);
                    break;
                case LOGIN_AGAIN:
                    // Goes ahead only when checkLoginToke passes and no request is pending.
                    // isLogin is set after scheduling, so further taps before a reply are ignored.
                    if (SystemUtility.checkLoginToke() && !isLogin) {
                        startRequest();
                        isLogin = true;
                    }
                    break;
                case LOGIN_START:
                    startLogin();
                    break;
                // Fires 10 s after sending whether or not a reply has come, so the panel is never
                // left blocked.
                case LOGIN_TIMEOUT:
                    login_loading_pBar.setVisibility(View.GONE);
                    Login_sigin.setClickable(true);
                    break;
                // Ends the 2 s welcome. A non-empty password field means credentials were
                // restored, so the form shows with the spinner during the automatic login;
                // otherwise the sign-up/sign-in choice appears.
                case LOGIN_WELCOME:
                    welcome_bg.setVisibility(View.GONE);
                    welcome_ad.setVisibility(View.GONE);
                    welcome_rlt.setVisibility(View.GONE);
                    if (loginEditPass.getText().toString().length() == 0) {
                        welcome_rlt.setVisibility(View.VISIBLE);
                    } else {
                        Login_sigin.setVisibility(View.VISIBLE);
                        login_loading_pBar.setVisibility(View.VISIBLE);
                        loginSaveCheckbox.setChecked(true);
                    }
                    break;
                case LOGIN_AD:
                    welcome_ad.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fallback scheduled by LOGIN_SIN. After 10 s plus this 1 s delay, 11 s after sending, the
     * form is shown, unless a reply with a body or onStop removed this runnable first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessageDelayed(LOGIN_START, 1 * 1000);
        }
    };

    /**
     * Registers for bus events, sets up the vendor push channel and starts PushMsgService. It then
     * binds views, schedules the end of the welcome, and chooses between the automatic login and
     * the permission request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selnevik_login_activity);
        AppManager.getAppManager().addActivity(this);
        SystemUtility.activity = this;
        isStop = false;
        if (mApp == null) {
            mApp = (MainApplication) getApplication();
        }
        // Registration lets both onEventMainThread methods receive DeviceListEvent and
        // LoginUserEvent; onDestroy undoes it.
        if (!EventBusFactory.getInstance().isRegistered(this)) {
            EventBusFactory.getInstance().register(this);
        }

        // On MIUI, MiPush is registered only from the main process (see shouldInit). On EMUI the
        // Huawei client connects instead, and its token callback later turns off the cloud push
        // channel.
        if (OSUtils.getSystem() == "sys_miui") {
            if (shouldInit()) {
                MiPushClient.registerPush(this, APP_ID, APP_KEY);
            }
        } else if (OSUtils.getSystem() == "sys_emui") {
            huaweiConnect();
        }

        Intent notifyi_intent = new Intent(LoginActivity.this, PushMsgService.class);
        // From API 26 the platform limits starting plain services from the background, so
        // startForegroundService is used there, and the service then has to call startForeground
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(notifyi_intent);
        } else {
            startService(notifyi_intent);
        }

        findViews();
        // Math.random() is in [0,1), so seq is 0..99. In onClick, values 0..50 (51 of them) pick
        // url_ad_1 and 51..99 pick url_ad_2.
        seq = (int) (Math.random() * 100);

        // 欢迎页停留2s
        handler.sendEmptyMessageDelayed(LOGIN_WELCOME, 2 * 1000);

        // Sign-up is enabled on every start; the forgot-password click turns it off before opening
        // the same activity.
        mApp.getCache().setSignUpEnabled(true);
        // With remember set and both values cached, the spinner shows and startRequest schedules
        // LOGIN_SIN 3 s later; otherwise the permission request runs. onResume, which follows,
        // hides the spinner again until LOGIN_WELCOME re-shows it at 2 s.
        if (mApp.getCache().isRemember()) {
            email = mApp.getCache().getUsername();
            pwd = mApp.getCache().getPassword();
            if ((pwd == null || pwd.isEmpty()) || (email == null || email.isEmpty())) {
                PermissionUtils.onRequestPermissions(this);
            } else {
                login_loading_pBar.setVisibility(View.VISIBLE);
                startRequest();
            }
        } else {
            PermissionUtils.onRequestPermissions(this);
        }
        Intent intent = getIntent();
        // Read after the login decision, so flag takes effect in onResume, and deviceIDNotif waits
        // for the device-list event.
        flag = intent.getIntExtra("flag", 0);
        deviceIDNotif = intent.getStringExtra("notificationDeviceID");

    }

    /*
       华为推送
     */
    private void huaweiConnect() {
        // Passes this activity as both callback listeners, so onConnected, onConnectionSuspended
        // and onConnectionFailed below receive the results.
        client = new HuaweiApiClient.Builder(this)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this) // 传入接口回调实例
                .addOnConnectionFailedListener(this) // 传入接口回调实例
                .build();
        client.connect(this);
    }

    /**
     * Returns true only when the running-process list holds this pid under the package name, that
     * is, when the code runs in the app's main process and not in a separate one.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets per-visit state: no pending request, masked password, spinner hidden and panel
     * clickable. It then refills the form from the cache, showing the password only when remember
     * is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        PushMsgService.pushActivity = "LoginActivity";
        isStop = false;
        isLogin = false;

        isChecked = true;
        loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btn_eye.setImageResource(R.drawable.aw1c_eye1);
        loginEditPass.setSelection(loginEditPass.getText().toString().length());
        login_loading_pBar.setVisibility(View.GONE);
        Login_sigin.setClickable(true);

        // A flag of 1 from the launching intent forces the form and drops remember, so startLogin
        // leaves the password field empty and the refill below skips it.
        if (flag == 1) {
            welcome_rlt.setVisibility(View.GONE);
            Login_sigin.setVisibility(View.VISIBLE);
            mApp.getCache().setRemember(false);
            startLogin();
        }
        mLoginEmail = mApp.getCache().getUsername();
        mLoginPwd = mApp.getCache().getPassword();
        loginEditEmail.setText(mLoginEmail);
        if (mApp.getCache().isRemember()) {
            loginEditPass.setText(mLoginPwd);
        }
        // After a logout the password is cleared and remember dropped even if it was set, so no
        // automatic login follows.
        if (SystemUtility.isLogout) {
            loginEditPass.setText("");
            mApp.getCache().setRemember(false);
            startLogin();
        }
    }

    /**
     * Binds views, routes clicks to onClick and adds the watchers that keep the clear and eye
     * icons in step with the fields. The sign-in panel starts hidden until LOGIN_WELCOME or
     * startLogin shows it.
     */
    private void findViews() {
        welcome_bg = (RelativeLayout) findViewById(R.id.login_welcome_bg);
        welcome_ad = (RelativeLayout) findViewById(R.id.login_welcome_ad);
        welcome_ad_img = (ImageView) findViewById(R.id.login_welcome_ad_img);
        welcome_rlt = (RelativeLayout) findViewById(R.id.login_welcome_rlt);
        Login_sigin = (RelativeLayout) findViewById(R.id.login_in_rl);
        Login_sigin.setVisibility(View.GONE);
        login_loading_pBar = (ProgressBar) findViewById(R.id.login_loading_pBar);
        wel_signUp_btn = (Button) findViewById(R.id.wel_signUp_btn);
        wel_signUp_btn.setOnClickListener(LoginActivity.this);
        wel_signIn_btn = (Button) findViewById(R.id.wel_signIn_btn);
        wel_signIn_btn.setOnClickListener(LoginActivity.this);
        btn_eye = (ImageView) findViewById(R.id.btn_eye);

        loginBtnLogin = (Button) findViewById(R.id.loginBtnLogin);
        loginEditEmail = (EditText) findViewById(R.id.loginEditEmail);
        loginEditPass = (EditText) findViewById(R.id.loginEditPass);
        loginSaveCheckbox = (CheckBox) findViewById(R.id.loginSaveCheckbox);
        loginForgetpwd = (TextView) findViewById(R.id.loginForgetpwd);

        ImageView mImageView = (ImageView) findViewById(R.id.login_back_imgv);
        loginLost_moblie = (TextView) findViewById(R.id.loginLost_Mobile);
        loginSaveCheckbox_tv = (TextView) findViewById(R.id.loginSaveCheckbox_tv);
        mImageView.setColorFilter(getResources().getColor(R.color.white));
        welcome_ad_img.setOnClickListener(this);
        loginLost_moblie.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        loginSaveCheckbox.setOnClickListener(this);
        loginBtnLogin.setOnClickListener(this);
        loginForgetpwd.setOnClickListener(this);
        btn_eye.setOnClickListener(this);

        mNameClear = (ImageView) findViewById(R.id.imageView_name_clear);
        mNameClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loginEditEmail.setText("");
                loginEditPass.setText("");
                mNameClear.setVisibility(View.INVISIBLE);
            }
        });

        // Keeps the previous email text so afterTextChanged can detect deletions.
        loginEditEmail.addTextChangedListener(new TextWatcher() {
            String word_before = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                word_before = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mNameClear.setVisibility(View.VISIBLE);
                } else {
                    mNameClear.setVisibility(View.INVISIBLE);
                }
                // Any shortening of the email, even one backspace, also clears the password, so an
                // edited account never keeps the password that was there.
                if (s.length() < word_before.length()) {
                    loginEditPass.setText("");
                }
            }
        });

        // Sets the eye icon for text already present; the watcher below keeps it updated
        // afterwards.
        if (loginEditPass.getText().toString().length() > 0) {
            btn_eye.setVisibility(View.VISIBLE);
        } else {
            btn_eye.setVisibility(View.GONE);
        }

        loginEditPass.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btn_eye.setVisibility(View.VISIBLE);
                } else {
                    btn_eye.setVisibility(View.GONE);
                }
            }
        });

        loginEditPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                flag2 = 1;
                // 6 is EditorInfo.IME_ACTION_DONE, so only the keyboard's done key submits,
                // although flag2 is set for any editor action.
                if (actionId == 6) {
                    LoginCheck();
                }
                return false;
            }
        });
        // The key listener is a DigitsKeyListener whose getInputType is overridden to report the
        // password variation.
        loginEditPass.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });

    }

    /**
     * A single dispatcher, keyed by view id, for every view that findViews registered with this
     * activity.
     */
    @Override
    public void onClick(View v) {
        Intent signinIntent;
        String pwd;
        switch (v.getId()) {
            // The back arrow returns from the form to the welcome choice, hiding the keyboard
            // first and clearing both fields.
            case R.id.login_back_imgv:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(loginEditEmail.getWindowToken(), 0);
                Login_sigin.setVisibility(View.GONE);
                welcome_rlt.setVisibility(View.VISIBLE);
                loginEditEmail.setText("");
                loginEditPass.setText("");
                break;
            case R.id.loginBtnLogin:
                // The spinner and the non-clickable panel stay until LoginCheck fails a check, a
                // reply with a body arrives or LOGIN_TIMEOUT fires.
                login_loading_pBar.setVisibility(View.VISIBLE);
                Login_sigin.setClickable(false);
                flag2 = 1;
                LoginCheck();
                break;

            case R.id.loginForgetpwd:
                // Opens SignUpEmailActivity with the sign-up flag cleared, while wel_signUp_btn
                // opens the same activity with it set.
                mApp.getCache().setSignUpEnabled(false);
                signinIntent = new Intent(LoginActivity.this, SignUpEmailActivity.class);
                signinIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(signinIntent);
                break;
            // 手机找回
            case R.id.loginLost_Mobile:
                // 跳转到手机找回Fragment, 同时加入返回的堆栈
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Replaces content_frame with LostMobileFragment, fading it in, and adds the
                // transaction to the back stack under no name.
                Fragment lostMobileFragment = new LostMobileFragment();
                fragmentTransaction.replace(R.id.content_frame, lostMobileFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;
            case R.id.loginSaveCheckbox:
                // The remember choice is saved as soon as the box is tapped, not only on submit;
                // an alpha of 0.2 marks it as off.
                if (loginSaveCheckbox.isChecked()) {
                    mApp.getCache().setRemember(true);
                    loginSaveCheckbox_tv.setAlpha(1.0f);
                    loginSaveCheckbox.setAlpha(1.0f);
                } else {
                    mApp.getCache().setRemember(false);
                    loginSaveCheckbox_tv.setAlpha(0.2f);
                    loginSaveCheckbox.setAlpha(0.2f);
                }
                break;
            case R.id.btn_eye:
                pwd = loginEditPass.getText().toString();
                // isChecked true means the password is masked, so this branch shows the text. The
                // selection is then set to the end of the text so the cursor stays after the last
                // character once the input type changes.
                if (isChecked) {
                    loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btn_eye.setImageResource(R.drawable.aw1c_eye2);
                    if (pwd == null && pwd.length() == 0) {
                    } else {
                        loginEditPass.setSelection(loginEditPass.getText().toString().length());
                    }
                } else {
                    loginEditPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    btn_eye.setImageResource(R.drawable.aw1c_eye1);
                    if (pwd == null && pwd.length() == 0) {
                    } else {
                        loginEditPass.setSelection(loginEditPass.getText().toString().length());
                    }
                }
                // Flips the state so the next tap does the opposite.
                isChecked = isChecked ? false : true;
                break;

            case R.id.wel_signUp_btn:
                mApp.getCache().setSignUpEnabled(true);
                signinIntent = new Intent(LoginActivity.this, SignUpEmailActivity.class);
                signinIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(signinIntent);
                break;
            case R.id.wel_signIn_btn:
                startLogin();
                break;

            case R.id.login_welcome_ad_img:
                if (seq <= 50) {
                    startWebFragment(url_ad_1);
                } else {
                    startWebFragment(url_ad_2);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the link with an ACTION_VIEW intent, so it goes to whichever app handles web links.
     */
    private void startWebFragment(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Shows the sign-in panel and fills it from the cache: the email when one is stored, and the
     * password only while remember is set, since the else branch below clears it again.
     */
    private void startLogin() {
        welcome_rlt.setVisibility(View.GONE);
        Login_sigin.setVisibility(View.VISIBLE);
        mApp.getCache().setSignUpEnabled(true);
        email = mApp.getCache().getUsername();
        // Also loads the email and pwd fields, so a later startRequest or LoginUserEvent uses the
        // cached values.
        if (email != null && !email.equals("")) {
            loginEditEmail.setText(email);
            loginEditEmail.setSelection(email.length());
            pwd = mApp.getCache().getPassword();
            if (pwd != null && !pwd.equals("")) {
                loginEditPass.setText(pwd);
                loginEditPass.setSelection(pwd.length());
            }

        } else {
            loginEditEmail.setText("");
        }
        if (mApp.getCache().isRemember()) {
            loginSaveCheckbox.setChecked(true);
            loginSaveCheckbox_tv.setAlpha(1.0f);
            loginSaveCheckbox.setAlpha(1.0f);
        } else {
            loginEditPass.setText("");
            loginSaveCheckbox_tv.setAlpha(0.2f);
            loginSaveCheckbox.setAlpha(0.2f);
            loginSaveCheckbox.setChecked(false);
        }

    }

    /**
     * Schedules LOGIN_SIN 3 s ahead only when both email and pwd are non-empty; if either is
     * missing it does nothing.
     */
    private void startRequest() {
        if (pwd != null && !pwd.isEmpty()) {
            if (email != null && !email.isEmpty()) {
                handler.sendEmptyMessageDelayed(LOGIN_SIN, 3000);
            }
        }
    }

    /**
     * Checks the form in order: email present, email format, then trimmed password present. Each
     * failure shows a toast and restores the panel. On success it stores the remember choice and
     * the username, copies the values into email and pwd, and posts LOGIN_AGAIN, which leads to
     * LOGIN_SIN 3 s later.
     */
    private void LoginCheck() {
        mLoginEmail = loginEditEmail.getText().toString();
        if (mLoginEmail == null || mLoginEmail.equals("")) {
            ToastUtil.showToast(R.string.selnevik_toast_qingshuruyouxiang);
            login_loading_pBar.setVisibility(View.GONE);
            Login_sigin.setClickable(true);
            return;
        }

        if (!SystemUtility.isCheckEmail(mLoginEmail)) {
            ToastUtil.showToast(R.string.selnevik_toast_youxianggeshibuzhengque);
            login_loading_pBar.setVisibility(View.GONE);
            Login_sigin.setClickable(true);
            return;
        }

        mLoginPwd = loginEditPass.getText().toString();
        if (mLoginPwd != null) {
            // trim drops spaces at both ends, so a password of only spaces counts as empty, and "
            // 1234 " is stored and sent as "1234".
            mLoginPwd = mLoginPwd.trim();
        }
        if (mLoginPwd == null || mLoginPwd.equals("")) {
            ToastUtil.showToast(R.string.selnevik_toast_qingshurumima);
            login_loading_pBar.setVisibility(View.GONE);
            Login_sigin.setClickable(true);
            return;
        }

        if (loginSaveCheckbox.isChecked()) {
            mApp.getCache().setRemember(true);
            mApp.getCache().setPassword(mLoginPwd);
            loginSaveCheckbox_tv.setAlpha(1.0f);
            loginSaveCheckbox.setAlpha(1.0f);
        } else {
            mApp.getCache().setRemember(false);
            mApp.getCache().setPassword("");
            loginSaveCheckbox_tv.setAlpha(0.2f);
            loginSaveCheckbox.setAlpha(0.2f);
        }
        // Read before setUsername below so that a change of account can be detected.
        String old_email = mApp.getCache().getUsername();
        SystemUtility.activity = this;
        mLoginEmail = loginEditEmail.getText().toString();
        email = mLoginEmail;
        pwd = mLoginPwd;
        // Even with delay 0, the message is handled only after this method returns on the same
        // thread, so the cache writes below are already done.
        handler.sendEmptyMessageDelayed(LOGIN_AGAIN, 0);
        if (mLoginEmail != null && !mLoginEmail.isEmpty()) {
            mApp.getCache().setUsername(mLoginEmail);
            // Logging in with a different email clears the stored account list; a first login with
            // no stored name (null) keeps it.
            if (old_email != null && !old_email.equals(email)) {
                SelnevikManager.getAccountManager().clearAccountList();
            }
        } else {
            mApp.getCache().setUsername("");
        }
        if (mLoginPwd != null && (!mLoginPwd.isEmpty() || mApp.getCache().isRemember())) {
            mApp.getCache().setPassword(mLoginPwd);
        } else {
            mApp.getCache().setPassword("");
        }
    }

    /**
     * Stores the username, then sends a GET to the URL built by userLogin2 with the password
     * URL-encoded in the dcsn header. Replies with a body go to responseMsg. A failure without a
     * body only resets isLogin and leaves the LOGIN_SIN timers to restore the form.
     */
    private void sendUserLogin(String user, String passwd) {
        // Stored before the request, so the cached username follows the attempted account even if
        // login fails.
        mApp.getCache().setUsername(user);
        String infUrl = SystemUtility.userLogin2(user, "");
        AsyncHttpClient client = new AsyncHttpClient();
        MySSLSocketFactory sslSF = SystemUtility.getMySSLSocketFactory();
        try {
            // UTF-8 URL encoding, e.g. "p@ss word" becomes "p%40ss+word"; every Java platform
            // supports UTF-8, so the catch is not reached.
            passwd = URLEncoder.encode(passwd, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("dcsn", passwd);
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(sslSF);
        client.get(infUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final byte[] responseBody) {
                String infoResponse = new String(responseBody);
                // Cancels the 11 s fallback so a successful reply is not followed by the form
                // reappearing.
                handler.removeCallbacks(runnable);
                responseMsg(infoResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, final byte[] responseBody, Throwable error) {
                isLogin = false;
                // A failure with a body is parsed like a success, because the status field inside
                // it decides the outcome.
                if (responseBody != null) {
                    String loginResponse = new String(responseBody);
                    isLogin = false;
                    responseMsg(loginResponse);
                    handler.removeCallbacks(runnable);
                    login_loading_pBar.setVisibility(View.GONE);
                    Login_sigin.setClickable(true);
                }
            }
        });

    }

    /**
     * Reads status, token and prvt from the reply and acts on status. 200 with empty prvt opens
     * the terms screen, and 200 with prvt completes login. 462, 466, 465 and 404 each get their
     * own handling, and anything else returns to the form with a toast chosen by getFailType.
     */
    private void responseMsg(String response) {
        // prvt defaults to empty, so a 200 reply without that key takes the terms branch.
        String status = null, token = null, prvt = "";
        try {

            JSONObject jsonObj = new JSONObject(response);
            Iterator<?> keys = jsonObj.keys();
            while (keys.hasNext()) {
                // getString turns non-string values into text, so a numeric 200 and the string
                // "200" both match below.
                String key = (String) keys.next().toString();
                if (key.equals("status")) {
                    status = jsonObj.getString(key);
                } else if (key.equals("token")) {
                    token = jsonObj.getString(key);
                } else if (key.equals("prvt")) {
                    prvt = jsonObj.getString(key);
                }
            }
            // Reached when the loop found no status. getString then throws JSONException, which
            // lands in the catch branch below.
            if (status == null) {
                jsonObj = new JSONObject(response);
                status = jsonObj.getString("status");
            }
            if (status.equals("200") && prvt.equals("")) {
                //跳转到主页之前先弹出一个隐私协议的窗口;
                Intent intent = new Intent(this, SeviceTermsActivity.class);
                intent.putExtra("isService", "0");
                startActivity(intent);

            } else if (status.equals("200") && !prvt.equals("")) {
                // A missing or empty token keeps the previous AMToken, which setToken then escapes
                // and stores.
                if (!TextUtils.isEmpty(token)) {
                    SystemUtility.AMToken = token;
                }
                setToken();

                SelnevikCloudLogin();
                PushMsgService.onConnectUserMqtt();
                SystemUtility.sendGetUserPhoto(email);
                SystemUtility.sendGetUserInfo();

                // GetDeviceList carries this activity and the current credentials and is posted on
                // the event bus after 200 ms.
                EventBusFactory.getInstance().postDelayed(new GetDeviceList(LoginActivity.this, email, pwd), 200);
            } else if ("462".equals(status)) {
                // flag2 0 means the form was never submitted in this instance, so this was an
                // automatic login with remembered credentials. The form is shown, and 3 s later a
                // toast appears and startLogin refills it. After a manual submission (flag2 1) the
                // toast appears at once.
                if (mApp.getCache().isRemember() && flag2 == 0) {
                    welcome_rlt.setVisibility(View.GONE);
                    Login_sigin.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(R.string.selnevik_toast_status_accounterror);
                            startLogin();
                        }
                    }, 3000);
                }
                if (flag2 == 1) {
                    ToastUtil.showToast(R.string.selnevik_toast_status_accounterror);
                }
                login_loading_pBar.setVisibility(View.GONE);
                Login_sigin.setClickable(true);
            } else if ("466".equals(status)) {
                ToastUtil.showToast(R.string.selnevik_toast_zhanghaoweizhuce);
                login_loading_pBar.setVisibility(View.GONE);
                Login_sigin.setClickable(true);
            } else if ("465".equals(status) || "404".equals(status)) {
                // Both codes start a fresh token download through doDownloadUacToken instead of
                // showing a message.
                SystemUtility.doDownloadUacToken(LoginActivity.this, true);
                login_loading_pBar.setVisibility(View.GONE);
                Login_sigin.setClickable(true);
            } else {
                // Any other status, e.g. "500", returns to the form and shows the text that
                // getFailType gives for it.
                startLogin();
                ToastUtil.showToast(SystemUtility.getFailType(status));
                login_loading_pBar.setVisibility(View.GONE);
                Login_sigin.setClickable(true);
            }
        } catch (JSONException e) {
            // Unparsable JSON is handled like an unknown status, with getFailType given an empty
            // string.
            e.printStackTrace();
            isLogin = false;
            startLogin();
            ToastUtil.showToast(SystemUtility.getFailType(""));
            login_loading_pBar.setVisibility(View.GONE);
            Login_sigin.setClickable(true);
        }
    }

    /**
     * Percent-escapes the token before storing it in the cache and in CGI. % is replaced first so
     * that the escapes added later are not escaped again: "a+b/c%" becomes "a%2Bb%2Fc%25", whereas
     * replacing % last would turn %2B into %252B.
     */
    private void setToken() {
        if (SystemUtility.AMToken != null) {
            SystemUtility.AMToken = SystemUtility.AMToken.replaceAll("\\%", "%25").replaceAll(" ", "%20")
                    .replaceAll("\\+", "%2B").replaceAll("\\/", "%2F").replaceAll("\\?", "%3F")
                    .replaceAll("\\#", "%23").replaceAll("\\&", "%26");

            MainApplication.mApp.getCache().setAMToken(SystemUtility.AMToken);
            CGI.INSTANCE.setUAC_TOKEN(SystemUtility.AMToken);
        }
    }

    /**
     * A second login, against the cloud URL, with a JSON body of the cached email and password. A
     * reply with isLogin true puts the token, Cloud_isLogin "1" and each field of user into the
     * memory cache; false stores "0"; failures store nothing.
     */
    private void SelnevikCloudLogin() {
        String email = mApp.getCache().getUsername();
        String pwd = mApp.getCache().getPassword();
        String url = SystemUtility.getSelnevikCloudLoginURL();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", pwd);

            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
            httpClient.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // the response carries the cloud token, so only the login state is logged
                    Log.i("SelnevikCloud", "isLogin=" + response.optBoolean("isLogin"));
                    try {
                        boolean isLogin = response.getBoolean("isLogin");
                        if (isLogin) {
                            String token = response.getString("token");
                            mApp.getMemoryCache().set("Cloud_token", token);
                            mApp.getMemoryCache().set("Cloud_isLogin", "1");

                            JSONObject userJson = response.getJSONObject("user");
                            Iterator<?> keys = userJson.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next().toString();
                                String value = userJson.getString(key);
                                // Each user field is stored under its key with a Cloud_ prefix,
                                // e.g. {"id":"42"} sets Cloud_id to "42".
                                mApp.getMemoryCache().set("Cloud_" + key, value);
                            }
                        } else {
                            mApp.getMemoryCache().set("Cloud_isLogin", "0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the screen after login. When isOV2Device is false, Aw1NetConfActivity opens even while
     * stopped. Otherwise, unless the activity is stopped, MainActivity opens with "from" set to
     * "login" and the logout flag is cleared.
     */
    public void onEventMainThread(DeviceListEvent event) {
        if (!event.isOV2Device()) {
            startActivity(new Intent(LoginActivity.this, Aw1NetConfActivity.class));
            return;
        } else {
            if (isStop) {
                return;
            }
            SystemUtility.isLogout = false;
            // A device id from a notification is stored as the AW1 gid or as the IP116 id,
            // depending on which check matches, and is forwarded with the current intent's extras.
            // Clearing it afterwards means it is used only once.
            if (deviceIDNotif != null) {
                if (SystemUtility.isOV2Device(deviceIDNotif)) {
                    mApp.getCache().setAW1Gid(deviceIDNotif);
                } else if (SystemUtility.isIP116Device(deviceIDNotif)) {
                    mApp.getCache().setIP116DeviceId(deviceIDNotif);
                }
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("notificationDeviceID", deviceIDNotif);
                intent.putExtra("from", "login");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                deviceIDNotif = null;
            } else {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("from", "login");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Without remember the password is wiped, so it is not shown when the user comes
                // back here.
                if (!loginSaveCheckbox.isChecked()) {
                    loginEditPass.setText("");
                }
            }
        }
    }

    /**
     * setIntent makes getIntent return this intent, so the extras forwarded in the device-list
     * handler come from the latest notification. An intent without extras is ignored and the
     * earlier id is kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            setIntent(intent);
            deviceIDNotif = extras.getString("notificationDeviceID");
        }
    }

    /**
     * Resends the login with the credentials last set in email and pwd, without arming the
     * LOGIN_SIN timers.
     */
    public void onEventMainThread(LoginUserEvent event) {
        sendUserLogin(email, pwd);
    }

    /**
     * Removing the runnable keeps the 11 s fallback from showing the form while hidden; isStop
     * blocks the device-list navigation until the next onResume.
     */
    @Override
    public void onStop() {
        handler.removeCallbacks(runnable);
        super.onStop();
        isStop = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStop = false;
        EventBusFactory.getInstance().unregister(this);
        if (client != null) {
            Log.e("----", "------client.disconnect---");
            client.disconnect();
        }
    }

    /**
     * Back has to be pressed twice within 3 s to exit. Because t0 starts at 0, the first press
     * sets t0 and clicks to 1; a second press 1 s later makes clicks 2, stops PushMsgService and
     * ChannelService and ends the process with System.exit. A gap of more than 3 s starts the
     * count again, and back presses never reach super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long t1 = System.currentTimeMillis();
            long t = t1 - t0;

            clicks++;
            if (t > 3000) {
                t0 = t1;
                clicks = 1;
            }
            switch (clicks) {
                case 1:
                    break;
                case 2:
                    mApp.getCache().setExit("0");
                    Intent notifyi_intent = new Intent(LoginActivity.this, PushMsgService.class);
                    stopService(notifyi_intent);
                    Intent channel_intent = new Intent(LoginActivity.this, ChannelService.class);
                    stopService(channel_intent);
                    System.exit(0);
                    break;
                default:
                    break;
            }
            return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    /*
      Huawei接口回调实例回调
     */
    @Override
    public void onConnected() {
        // Runs after the client connects and requests the push token.
        Log.e("HuaweiApiClient ", "HuaweiApiClient 连接成功");
        getTokenAsyn();
    }

    /**
     * Reconnects only while the activity is still alive, since the client was built with this
     * activity.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.e("HuaweiApiClient ", "HuaweiApiClient 连接断开");
        if (!isDestroyed() && !isFinishing()) {
            // 小概率事件：停留在主界面时断开连接，尝试连接服务端
            client.connect(this);
        }
    }

    /**
     * 连接失败
     *
     * @param connectionResult
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Acts only on user-resolvable errors. resolveError shows UI, so it is posted to the main
        // looper, with REQUEST_HMS_RESOLVE_ERROR as the request code.
        Log.e("HuaweiApiClient连接失败", "HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {

            final int errorCode = connectionResult.getErrorCode();
            // 构造一个Handler对象，使用此Handler发送的Runnable任务会在主线程中执行。
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 在主线程中执行的代码。
                    HuaweiApiAvailability.getInstance().resolveError(LoginActivity.this, errorCode, REQUEST_HMS_RESOLVE_ERROR);
                }
            });
        }
    }

    /**
     * Requests the push token when connected; otherwise it reconnects, and onConnected calls it
     * again. Whatever the token result, the callback turns off the cloud push channel, so on EMUI
     * that channel is closed once the token request completes.
     */
    private void getTokenAsyn() {
        if (!client.isConnected()) {
            Log.e("HuaweiApiClient", "获取token失败，原因：HuaweiApiClient未连接");
            client.connect(this);
            return;
        }
        Log.e("HuaweiApiClient", "异步接口获取push token");
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
                turnOffPushChannel();
            }
        });
    }

    /**
     * Runs enableReceiveNotifyMsg on a new thread, so the log lines after start() run at once,
     * before that call has finished.
     */
    private void setReceiveNotifyMsg(final boolean isReceive) {
        if (!client.isConnected()) {
            Log.e("HuaweiApiClient未连接", "设置是否接收push通知消息失败，原因：HuaweiApiClient未连接");
            client.connect(this);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.e("HuaweiPush", "--------》" + isReceive);
                HuaweiPush.HuaweiPushApi.enableReceiveNotifyMsg(client, isReceive);
            }
        }.start();
        if (isReceive) {
            Log.e("push", "允许应用接收push通知栏消息");
        } else {
            Log.e("push", "禁止应用接收push通知栏消息");
        }
    }

    /**
     * The outcome is only logged; after success the cloud push channel delivers no more messages.
     */
    private void turnOffPushChannel() {
        //关闭消息推送通道 ,调用后，无法接收消息
        PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LOG.e("close cloudchannel success");
            }

            @Override
            public void onFailed(String s, String s1) {
                LOG.e("close cloudchannel failed");
            }
        });
    }

    /**
     * Handles request code 10. Every denied permission is logged, and a denial of audio, phone
     * state, storage or contacts shows permissionDialog. An empty result, as on a cancelled
     * request, leaves isbNotify true and shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10:

                Boolean isbNotify = true;

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    } else {
                        // 用户拒绝了权限
                        if (permissions[i].equals("android.permission.RECORD_AUDIO") ||
                                permissions[i].equals("android.permission.READ_PHONE_STATE") ||
                                permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") ||
                                permissions[i].equals("android.permission.READ_CONTACTS")
                                ) {
                            isbNotify = false;
                        }
                        LOG.e("permissions == " + permissions[i]);
                    }
                }
                if (!isbNotify) {
                    permissionDialog();
                }
                break;
        }
    }

    /**
     * Shows a yes/no dialog at full width. Yes opens this app's details page in system settings
     * through a package: uri built from getPackageName(), and both buttons dismiss the dialog.
     */
    private void permissionDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_formatsd_dialog);

        LinearLayout prv_background = (LinearLayout) dialog.findViewById(R.id.prv_background);
        prv_background.setVisibility(View.VISIBLE);

        Button btnClose = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
        Button btnOk = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) dialog.findViewById(R.id.prv_warning);

        TextView dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);

        btnOk.setText(R.string.selnevik_yes);
        btnClose.setText(R.string.selnevik_no);
        prv_warning.setText(R.string.selnevik_reminder);
        dialog_tv.setText(R.string.selnevik_open_permission);
        dialog_tv.setTextSize(19);

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

}
