/*
 * Runs as a foreground Android service that connects the app's MQTT traffic with its event bus and
 * shows the dialogs and notifications that result from it. onCreate puts the service in the
 * foreground, registers it on the event bus, listens for the minute tick, and builds the alarm and
 * device analyzers around the shared account manager. Login events turn a device id into a
 * subscription topic and open a native MQTT client, and SendMessage events pick a publish topic by
 * device type. Incoming MQTT and LAN messages both pass through OnMessageCallback, which sends
 * user-topic messages to parseResponseUserMsg and device messages to the alarm analyzer or to
 * parseResponseMsg. Static helpers build dialogs held in static slots, so showing a new one first
 * dismisses the one already in that slot.
 */
package com.base.mqttServer;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.data.PubReq;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.database.SelnevikManager;
import com.base.event.GetDeviceList;
import com.base.event.LoginMessage;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnLANMsg;
import com.base.event.OnMessageCallbackDIB;
import com.base.event.OnUserMsgEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.ResponseMessageIP116Event;
import com.base.event.SendMessage;
import com.base.event.UpdateTimeEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.jninative.NativeAgent;
import com.base.mvpbase.contract.onGetDevicesCallBack;
import com.base.utils.EventBusFactory;
import com.base.utils.Log;
import com.module.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgService extends Service {
    /**
     * Channel id and name that showNotification uses on API 26 and above. They are separate from
     * the "id"/"name" channel that startMyOwnForeground creates for the foreground notification.
     */
    public static final String id_2 = "channel_1";
    public static final String name = "channel_name_1";
    private static final Log LOG = Log.Companion.getLog();
    public static String pushActivity;
    /**
     * Topic prefixes: a device topic is prefix + device id + a suffix such as "/set/#" or
     * "/post/110". These fields are public and not final, so changing one changes both the topics
     * built here and the routing in OnMessageCallback.
     */
    public static String K1_TOPIC = "00S/01/K/001/";
    public static String PT180_TOPIC = "00S/01/P/180/";
    public static String NEW_TOPIC = "00s/01/x/300/";
    /**
     * Per-user topic prefix; subscriptions use USER_TOPIC + username. OnMessageCallback treats any
     * topic containing this text as a user message.
     */
    public static String USER_TOPIC = "/t0/s2c/";
    /**
     * Assigned in onCreate and static so that static helpers such as showDeleteUserBuild can reach
     * it; it stays null until the service has been created.
     */
    public static AccountManager acMger;
    /**
     * One dialog per device id, reused by showBuild. In the shown code, entries are only added or
     * replaced, never removed.
     */
    public static HashMap<String, Dialog> DialogHashMap = new HashMap<>();
    /**
     * showBuild clears this map before adding to it, so it holds at most one entry: the OK button
     * of the latest push dialog.
     */
    public static HashMap<Button, Dialog> ButtonHashMap = new HashMap<>();
    /**
     * Static dialog slots. Each show method dismisses the dialog in its slot before replacing it,
     * so only one dialog per slot is visible at a time.
     */
    private static Dialog pushMsgBuild;
    private static Dialog k1Build;
    private static Dialog showBuild;
    private static Dialog addDeviceBuild;
    private static Dialog MsgBuild;
    private static Dialog DialogBuild;
    /**
     * Formats the current time for the user-login dialog and the notification text, e.g.
     * "14:05:09".
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * Notification id passed to startForeground on both API branches.
     */
    private int SERVICE_ID = 1;
    private alarmAnalyzeMsg mAlarmAnalyzeMsg;
    private devicesAnalyzeMsg mDevicesAnalyzeMsg;
    /**
     * ACTION_TIME_TICK fires once a minute and can only be received by a receiver registered at
     * runtime. Each tick becomes an UpdateTimeEvent so views can refresh their time; onCreate
     * registers the receiver and onDestroy unregisters it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                UpdateTimeEvent updateTimeEvent = new UpdateTimeEvent();
                EventBusFactory.postEvent(updateTimeEvent);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new MyBinder, which hands bound clients this service instance.
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // If the system kills the service, it is restarted and the last start intent is delivered
        // again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 a foreground notification needs a channel, so startMyOwnForeground creates
        // one; older versions start with a bare Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(SERVICE_ID, new Notification());
        }
        // After registration, the onEvent and onEventMainThread methods below receive posts. This
        // must be undone in onDestroy.
        EventBusFactory.getInstance().register(this);
        // Must be set before devicesAnalyzeMsg is built, because that analyzer receives acMger.
        acMger = SelnevikManager.getAccountManager();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, intentFilter);
        mAlarmAnalyzeMsg = new alarmAnalyzeMsg(this);
        mDevicesAnalyzeMsg = new devicesAnalyzeMsg(this,acMger);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        // Channel id for the foreground notification only; showNotification posts on a different
        // channel (id_2).
        String channelId = "id";
        String channelName = "name";
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        service.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle("App is running in background")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(SERVICE_ID, notification);
    }

    /**
     * Builds the subscription topic for the logged-in device and opens its MQTT client. Only PT180
     * ids get PT180_TOPIC; every other branch gives the same result as the default. For example, a
     * non-PT180 id "ABC" yields "00s/01/x/300/ABC/set/#", where "#" is the MQTT multi-level
     * wildcard.
     */
    public void onEventMainThread(LoginMessage event) {
        String deviceid = event.getDeviceId();
        String mode = event.getMode();
        String ip = event.getIP();
        if (deviceid != null) {
            String token = NEW_TOPIC + deviceid + "/set/#";
            if (SystemUy.isPT180Device(deviceid)) {
                token = PT180_TOPIC + deviceid + "/set/#";
            } else if (SystemUy.isPT180HDevice(deviceid)) {
                token = NEW_TOPIC + deviceid + "/set/#";
            } else if (SystemUy.isK1Device(deviceid) || SystemUy.isK2Device(deviceid)) {
                token = NEW_TOPIC + deviceid + "/set/#";
            } else if (SystemUy.isDB30Device(deviceid)) {
                token = NEW_TOPIC + deviceid + "/set/#";
            }
            onConnectMqttDIB(deviceid, token, ip);
        }
    }

    /**
     * Same topic choice as onEventMainThread(LoginMessage), for callers that have no event object.
     */
    public static void onConnectMqtt(String deviceid, String ip) {
        if (deviceid != null) {
            String token = NEW_TOPIC + deviceid + "/set/#";
            if (SystemUy.isPT180Device(deviceid)) {
                token = PT180_TOPIC + deviceid + "/set/#";
            }
            onConnectMqttDIB(deviceid, token, ip);
        }
    }

    /**
     * Does nothing unless the device id, topic and IP are all non-null. Math.random() * 100000000
     * truncated to int gives a client id from 0 to 99999999; for example, 0.12345678 gives
     * "12345678". The UAC token from CGI is passed as the credential on port 8883, the standard
     * MQTT-over-TLS port.
     */
    public static void onConnectMqttDIB(String deviceid, String token, String ip) {
        if (deviceid != null && token != null && ip != null) {
            int client_id = (int) (Math.random() * 100000000);
            String uac_TOKEN = CGI.INSTANCE.getUAC_TOKEN();
            String ID = client_id + "";
            String clientAgent = "and_" + deviceid;
            LOG.e("aaa pwd :***");
            NativeAgent.getInstance().NativeAddMqttClientDIB(deviceid, ip, 8883, clientAgent, uac_TOKEN, ID, token);
        }
    }

    /**
     * Subscribes to USER_TOPIC + username using the username and password read from getMCache().
     * The username serves as the client key, the MQTT user and the topic suffix.
     */
    public static void onConnectUserMqtt() {
        int client_id = (int) (Math.random() * 100000000);
        String psw = CM.Companion.getMCache().getPassword();
        String ID = client_id + "";
        String uid = CM.Companion.getMCache().getUsername();
        String token = USER_TOPIC + uid;
        NativeAgent.getInstance().NativeAddMqttClientDIB(uid, "broker.example", 8883, uid, psw, ID, token);
    }

    /**
     * Same as the no-argument overload, but takes the username and credential from the caller
     * instead of from getMCache().
     */
    public static void onConnectUserMqtt(String username,String assres) {
        int client_id = (int) (Math.random() * 100000000);
        String ID = client_id + "";
        String token = USER_TOPIC + username;
        NativeAgent.getInstance().NativeAddMqttClientDIB(username, "broker.example", 8883, username, assres, ID, token);
    }

    /**
     * Chooses the publish topic for an outgoing body. The order of checks matters: PT180H is
     * tested first, then any id containing "K001" gets K1_TOPIC with "/post/110" before the K1/K2
     * test is reached. K1/K2 ids use "/post/110" under NEW_TOPIC, and PT180H, DB30 and all other
     * ids use "/post/111". For example, "XK001Y" gives K1_TOPIC + "XK001Y/post/110".
     */
    public void onEvent(SendMessage event) {
        String msg = event.getBody();
        String deviceid = event.getDeviceId();
        if (event != null && deviceid != null) {
            String token = NEW_TOPIC + deviceid + "/post/110";
            if (SystemUy.isPT180HDevice(deviceid)) {
                token = NEW_TOPIC + deviceid + "/post/111";
            } else if (deviceid.contains("K001")) {
                token = K1_TOPIC + deviceid + "/post/110";
            } else if (SystemUy.isK1Device(deviceid) || SystemUy.isK2Device(deviceid)) {
                token = NEW_TOPIC + deviceid + "/post/110";
            } else if (SystemUy.isDB30Device(deviceid)) {
                token = NEW_TOPIC + deviceid + "/post/111";
            } else {
                token = NEW_TOPIC + deviceid + "/post/111";
            }
            NativeAgent.getInstance().NativePublishMessage(deviceid, token, msg);
        }
    }

    /**
     * MQTT messages from the native agent and messages from the LAN both go through the same
     * OnMessageCallback path.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onEvent(OnMessageCallbackDIB event) throws JSONException {
        String msg = event.getMsg();
        String topic = event.getTopic();
        OnMessageCallback(topic, msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onEvent(OnLANMsg event) throws JSONException {
        String msg = event.getMsg();
        String topic = event.getTopic();
        OnMessageCallback(topic, msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void OnMessageCallback(String topicpath, String msg) throws JSONException {
        String deviceid = topicpath;
        String msgType = "";
        if (topicpath.contains(USER_TOPIC)) {
            parseResponseUserMsg(msg);
            deviceid = "";
        } else if (topicpath.contains("/")) {
            deviceid = SystemUy.getTopicUID(topicpath, 4);
            msgType = SystemUy.getTopicUID(topicpath, 6);
        }
        Account account = acMger.getAccount(deviceid);
        if (account == null) {
            return;
        }
        if (SystemUy.isOV2Device(deviceid)
                || SystemUy.isIP116Device(deviceid)
                || SystemUy.isWDB80Device(deviceid)) {
            // Type "101" goes to the alarm analyzer, but is dropped while
            // getMCache().getPassword() is null or empty.
            if (msgType.equals("101")) {
                if (CM.Companion.getMCache().getPassword() == null || CM.Companion.getMCache().getPassword().length() == 0) {
                    return;
                }
                mAlarmAnalyzeMsg.AnalyzeMsg(account, deviceid, msg);
            } else {
                parseResponseMsg(account, deviceid, msg);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void parseResponseUserMsg(String msg) {
        JSONObject jsonObject = null;
        JSONObject jsonObject2 = null;
        String jsona = null;
        String jsonb = null;
        String deviceID = null;
        try {
            jsonObject = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsona = jsonObject.getString("param");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonb = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // param is skipped when it is missing or has length 0 or 1, or when msg is "logout_acc".
        // For example, "{}" has length 2, so it is parsed, but it yields no udid.
        if (jsona == null || jsona.length() <= 1 || jsonb.equals("logout_acc")) {
            try {
                jsonObject.getString("deviceID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jsonObject2 = new JSONObject(jsona);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The "userEmail" and "deviceID" values are read into locals that go out of scope, so
            // only "udid" affects what follows.
            Iterator iterator = jsonObject2.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                if (key.equals("udid")) {
                    try {
                        deviceID = jsonObject2.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.equals("userEmail")) {
                    String data = null;
                    try {
                        data = jsonObject2.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.equals("deviceID")) {
                    String data = null;
                    try {
                        data = jsonObject2.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (jsonb.equals("acc_login")) {
            // A sign-in from another phone (its udid is not this install's UUID) is told in a
            // dialog in front and in a notification behind.
            if (deviceID != null
                    && !deviceID.equals(CGI.INSTANCE.getUUID())
                    && jsonObject.toString().contains("udid")) {
                JSONObject paramObject = null;
                try {
                    paramObject = jsonObject.getJSONObject("param");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reads udid again straight from the param object; the alert happens only when
                // this value is not "simcard".
                String udid = null;
                try {
                    udid = paramObject.getString("udid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("simcard".equals(udid)) {
                    return;
                }
                // In front, the UI receives an OnUserMsgEvent and shows its own dialog; in the
                // background, a notification is posted instead.
                if (SystemUy.isAppOnForeground(this)) {
                    EventBusFactory.postEvent(new OnUserMsgEvent(jsonb));
                } else {
                    showNotification(getString(R.string.selnevik_user_login));
                }
            }
        } else if (jsonb.equals("logout_acc")) {
            // In front, the UI handles the logout through OnDeleteUserMsgEvent. In the background,
            // the service signs out by itself with the same steps as the OK button in
            // showDeleteUserBuild: remember is turned off, MQTT clients are destroyed, accounts
            // are cleared, and the stored credentials and IP116 id are blanked.
            if (SystemUy.isAppOnForeground(this)) {
                EventBusFactory.postEvent(new OnDeleteUserMsgEvent(jsonb));
            } else {
                CM.Companion.getMCache().setRemember(false);
                SystemUy.isLogout = true;
                NativeAgent.destroyAllMqtt();
                acMger.clear();
                acMger.clear();
                CM.Companion.getMCache().setUsername("");
                CM.Companion.getMCache().setPassword("");
                CM.Companion.getMCache().setIP116DeviceId("");
            }
        } else if (jsonb.equals("devad")
                || jsonb.equals("devmv")
                || jsonb.equals("devsvr")) {
            String userName = CM.Companion.getMCache().getUsername();
            String password = CM.Companion.getMCache().getPassword();
            // A device added, moved or changed triggers a fresh device list. The 200 ms delayed
            // GetDeviceList is received by onEventMainThread(GetDeviceList) in this same service.
            EventBusFactory.getInstance().postDelayed(new GetDeviceList(this, userName, password), 200);
        }
    }

    // True if the given activity is the base activity of one of the running tasks
    private boolean isExistMainActivity(Class<?> activity) {
        // An activity that cannot be resolved gives a null component and so returns false. Only
        // the first 10 running tasks are checked, and on newer Android versions getRunningTasks
        // returns only this app's own tasks.
        Intent intent = new Intent(this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Works in three stages: online status, caching of response keys, and forwarding of the raw
     * message. The forwarding stage sits outside the try block, so it runs even when the JSON
     * parsing before it fails.
     */
    public void parseResponseMsg(Account account, String deviceid, String msg) {
        LOG.e("parseResponseMsg:" + deviceid + "----message----" + msg);
        try {
            if (msg.contains("msg") && msg.contains("online")) {
                JSONObject json = new JSONObject(msg);
                // Repeats the device-type filter from OnMessageCallback because this method is
                // public and can be called directly.
                if (SystemUy.isOV2Device(deviceid)
                        || SystemUy.isIP116Device(deviceid)
                        || SystemUy.isWDB80Device(deviceid)) {
                    // A missing "param" defaults to "0", so the account is marked offline unless
                    // param is exactly "1".
                    if ("1".equals(json.optString("param", "0"))) {
                        account.setOnline(1);
                        if (SystemUy.isIP116Device(deviceid)) {
                            NativeAgent.getInstance().FindDevice(deviceid);
                        } else if (SystemUy.isWDB80Device(deviceid)) {
                            NativeAgent.getInstance().FindDevice(deviceid);
                        }
                        // If a P2P device id is set and the P2P-stopped flag is on, the flag is
                        // cleared before reconnecting, so the next online message does not
                        // reconnect again.
                        if (NativeAgent.getInstance().mDeviceID != null
                                && SystemUy.isAppP2Pstop) {
                            SystemUy.isAppP2Pstop = false;
                            NativeAgent.getInstance().onConnect(NativeAgent.getInstance().mDeviceID);
                        }
                    } else {
                        account.setOnline(0);
                    }
                    // Stores the updated status and posts a ViewUpdatePageEvent so that visible
                    // pages redraw that device.
                    acMger.setAccount(deviceid, account);
                    ViewUpdatePageEvent event = new ViewUpdatePageEvent(account);
                    EventBusFactory.postEvent(event);
                }
            }
            // The payload is taken from message.response, or from msg if there is no "message"
            // text, and must itself be JSON object text. Each key is then cached as device id +
            // key; for example, device "D1" with key "volume" is stored under "D1volume". If the
            // payload is not object text, such as a plain "online" value, the parse throws and the
            // catch ends this stage, leaving stage one's update in place.
            if (msg.contains("message") || msg.contains("msg")) {
                JSONObject json = new JSONObject(msg);
                String response = "";
                if (msg.contains("message")) {
                    JSONObject message = json.getJSONObject("message");
                    response = message.getString("response");
                } else if (msg.contains("msg")) {
                    response = json.getString("msg");
                }
                JSONObject jsonResponse = new JSONObject(response);
                Iterator iterator = jsonResponse.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String data = jsonResponse.getString(key);
                    CM.Companion.getMMemoryCache().set(deviceid + key, data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String aw1_gid = CM.Companion.getMCache().getAW1Gid();
        String IP116DeviceId = CM.Companion.getMCache().getIP116DeviceId();
        String wdb80Gid = CM.Companion.getMCache().getWdb80Gid();
        // Forwards the raw message to listeners only when the device is the stored AW1 or WDB80
        // gid, or the stored IP116 id; a device can match both checks and produce both events.
        if (((aw1_gid != null && aw1_gid.equals(deviceid))
                || (wdb80Gid != null && wdb80Gid.equals(deviceid)))) {
            EventBusFactory.postEvent(new ResponseMessageEvent(deviceid, msg));
        }
        if (IP116DeviceId != null && IP116DeviceId.equals(deviceid)) {
            EventBusFactory.postEvent(new ResponseMessageIP116Event(deviceid, msg));
        }
    }

    /**
     * Ignores the event's own fields and fetches the list for the username from getMCache(). An
     * empty result is skipped, otherwise the "list" string is passed to the device analyzer; on
     * failure nothing happens.
     */
    public void onEventMainThread(GetDeviceList event) {
        String username = CM.Companion.getMCache().getUsername();
        PubReq pubReq = PubReq.INSTANCE;
        pubReq.getDevices(username, new onGetDevicesCallBack() {
            @Override
            public void onSuccess(@NotNull String result) {
                try {
                    if (result.length() == 0) {
                        return;
                    }
                    JSONObject jsonDevice = new JSONObject(result);
                    String strdevice = jsonDevice.getString("list");
                    mDevicesAnalyzeMsg.AnalyzeMsg(strdevice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(@NotNull String responce) {
            }
        });
    }

    /**
     * Shares the k1Build slot with showK1Build, so each call replaces whatever either method
     * showed last. Here the message goes into pushmsg_name and the title into pushmsg_time. The
     * content view is set after show(), the dialog is full width with wrapped height, and touching
     * outside it does not close it.
     */
    public static void showAW1Build(String deviceID,String title, String message,Context context) {
        if (k1Build != null){
            k1Build.dismiss();
        }
        k1Build = new Dialog(context, R.style.dialog);
        k1Build.show();
        final Window window = k1Build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        k1Build.setCanceledOnTouchOutside(false);
        TextView time = (TextView) k1Build.findViewById(R.id.pushmsg_name);
        TextView desc = (TextView) k1Build.findViewById(R.id.pushmsg_time);
        time.setText(message);
        desc.setText(title);
        Button buildButton = (Button) k1Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        k1Build.dismiss();
                    }
                });
    }

    /**
     * Full-screen dialog with a translucent backdrop and a fixed reminder title. The time goes
     * into pushmsg_time and the title into user_login_name, which is made visible.
     */
    public static void showK1Build(String deviceID,String title, String time,Context context) {
        if (k1Build != null){
            k1Build.dismiss();
        }
        k1Build = new Dialog(context, R.style.dialog);
        k1Build.show();
        final Window window = k1Build.getWindow();
        window.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.color_a0000000));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        k1Build.setCanceledOnTouchOutside(false);
        TextView K1time = (TextView) k1Build.findViewById(R.id.pushmsg_time);
        TextView K1Desc = (TextView) k1Build.findViewById(R.id.user_login_name);
        TextView K1Title = (TextView) k1Build.findViewById(R.id.pushmsg_name);
        K1Title.setText(context.getString(R.string.selnevik_reminder));
        K1time.setText(time);
        K1Desc.setText(title);
        K1Desc.setVisibility(View.VISIBLE);
        Button buildButton = (Button) k1Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        k1Build.dismiss();
                    }
                });
    }

    /**
     * Keeps one dialog per device id. Dialog(context, theme) wraps the context in a
     * ContextThemeWrapper, so getBaseContext() returns the context it was built with. A cached
     * dialog is reused only when that base is the same context; otherwise a new dialog replaces
     * the map entry.
     */
    public static void showBuild(String deviceID,String title, String time,Context context) {
        // Dismisses the previous push dialog, which may belong to another device, before looking
        // up this device's dialog.
        if (pushMsgBuild != null){
            pushMsgBuild.dismiss();
        }
        pushMsgBuild = DialogHashMap.get(deviceID);
        if (pushMsgBuild == null
                || ((ContextWrapper) pushMsgBuild.getContext()).getBaseContext() != context) {
            pushMsgBuild = new Dialog(context, R.style.dialog);
            DialogHashMap.put(deviceID, pushMsgBuild);
        }
        pushMsgBuild.show();
        final Window window = pushMsgBuild.getWindow();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        // In landscape the width is half the screen, e.g. 1920 becomes 960; in portrait it is the
        // full width. The height always wraps the content.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setLayout(mScreenWidth / 2, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout(mScreenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        pushMsgBuild.setCanceledOnTouchOutside(true);
        TextView name = (TextView) pushMsgBuild.findViewById(R.id.pushmsg_name);
        TextView device = (TextView) pushMsgBuild.findViewById(R.id.pushmsg_time);
        name.setText(time);
        device.setText(title);
        final Button buildButton = (Button) pushMsgBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        ButtonHashMap.clear();
        ButtonHashMap.put(buildButton, pushMsgBuild);
        // The click looks the dialog up through ButtonHashMap rather than the static slot. A
        // button cleared from the map by a later showBuild call does nothing.
        buildButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Dialog build = ButtonHashMap.get(buildButton);
                if (build != null) {
                    build.dismiss();
                }
            }
        });
    }

    /**
     * Closes only the push dialog and the user-login dialog; the k1Build dialog and dialogs from
     * showDeleteUserBuild are left open.
     */
    public static void closePushBuild(){
        if (pushMsgBuild != null){
            pushMsgBuild.dismiss();
        }
        if (DialogBuild != null){
            DialogBuild.dismiss();
        }
    }

    /**
     * Full-screen login-notice dialog with a reminder title and the user-login text. The time text
     * is written into user_login_name, which remains GONE.
     */
    public static void showUserBuild(Context context) {
        if (DialogBuild != null){
            DialogBuild.dismiss();
        }
        DialogBuild = new Dialog(context, R.style.dialog);
        DialogBuild.show();
        final Window window = DialogBuild.getWindow();
        window.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.color_a0000000));
        //set window size
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        DialogBuild.setCanceledOnTouchOutside(false);
        TextView titile_middle = (TextView) DialogBuild.findViewById(R.id.user_login_name);
        TextView mTitle = (TextView) DialogBuild.findViewById(R.id.pushmsg_name);
        TextView mTextMessage = (TextView) DialogBuild.findViewById(R.id.pushmsg_time);
        mTitle.setText(R.string.selnevik_reminder);
        mTitle.setVisibility(View.VISIBLE);
        mTextMessage.setVisibility(View.VISIBLE);
        String timeString = sDateFormat.format(new Date());
        mTextMessage.setText(R.string.selnevik_user_login);
        titile_middle.setVisibility(View.GONE);
        titile_middle.setText(timeString + " " + SystemUy.getCurrentTimeZone());
        final Button buildButton = (Button) DialogBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialogBuild.dismiss();
                    }
                });
    }

    public static void hideExistenceMsgBuild(){
        if (MsgBuild != null){
            MsgBuild.dismiss();
        }
    }

    /**
     * Builds a new dialog on every call without storing it in a static slot, so repeated calls
     * stack dialogs. The OK handler needs acMger, which means onCreate must already have run.
     */
    public static void showDeleteUserBuild(Context context){
        Dialog Build = new Dialog(context, R.style.dialog);
        Build.show();
        final Window window = Build.getWindow();
        window.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.color_a0000000));
        //Set window size
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        Build.setCanceledOnTouchOutside(false);
        TextView titile_middle = (TextView) Build.findViewById(R.id.user_login_name);
        TextView mTitle = (TextView) Build.findViewById(R.id.pushmsg_name);
        TextView mTextMessage = (TextView) Build.findViewById(R.id.pushmsg_time);
        mTitle.setText(R.string.selnevik_reminder);
        mTitle.setVisibility(View.VISIBLE);
        mTextMessage.setVisibility(View.GONE);
        titile_middle.setText(R.string.user_delete_account);
        titile_middle.setVisibility(View.VISIBLE);
        final Button buildButton = (Button) Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SystemUy.isLogout = true;
                NativeAgent.destroyAllMqtt();
                acMger.clear();
                acMger.clear();
                CM.Companion.getMCache().setUsername("");
                CM.Companion.getMCache().setRemember(false);
                CM.Companion.getMCache().setPassword("");
                CM.Companion.getMCache().setIP116DeviceId("");
                // Set after sign-out so other screens can tell the account deletion finished.
                SystemUy.deleteSuccess = true;
                Build.dismiss();
            }
        });
    }

    /**
     * The tap opens MainActivity when SystemUy.pushActivity names it, and LoginActivity otherwise.
     * Request code 100 with FLAG_UPDATE_CURRENT means every call updates the same PendingIntent.
     */
    protected void showNotification(String message)
    {
        final String currentTimeZone = SystemUy.getCurrentTimeZone();
        String pushClass = "com.selnevik.activity.LoginActivity";
        if (SystemUy.pushActivity != null && SystemUy.pushActivity.equals("com.selnevik.activity.MainActivity")){
            pushClass = "com.selnevik.activity.MainActivity";
        }
        NotificationManager nm = (NotificationManager) getSystemService(PushMsgService.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), pushClass);
        PendingIntent p = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists has no effect, so calling this on every
            // notification is harmless.
            NotificationChannel channel = new NotificationChannel(id_2, name, NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(this, id_2);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentIntent(p);
        builder.setSmallIcon(R.drawable.icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Ongoing means the user cannot swipe the notification away, while auto-cancel removes it
        // when it is tapped.
        builder.setOngoing(true);
        builder.setContentTitle(message);
        // Content text is the time followed by the zone, e.g. "14:05:09" plus the zone text from
        // getCurrentTimeZone.
        builder.setContentText(sDateFormat.format(new Date(System.currentTimeMillis())) + " " + currentTimeZone);
        final Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Using a fixed id means each new notification replaces the one before it.
        nm.notify(R.string.app_name, notification);
    }

    @Override
    public void onDestroy() {
        // Undoes the event-bus registration and the time-tick receiver set up in onCreate.
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
        unregisterReceiver(receiver);
    }

    /**
     * Lets a bound client call getServiceInstance and then use this service's public methods
     * directly.
     */
    public class MyBinder extends Binder {
        public PushMsgService getServiceInstance() {
            return PushMsgService.this;
        }
    }
}
