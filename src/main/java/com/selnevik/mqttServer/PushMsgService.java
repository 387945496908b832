/*
 * Android service that connects MQTT clients through NativeAgent, receives device and user
 * messages over the event bus and routes them by topic. Routed messages go to user-message
 * parsing, alarm analysis or response parsing, which update account online state and post view
 * events. It also fetches the device list over HTTPS, shows push dialogs and notifications, and
 * posts a time event on every minute tick. The static mApp and acMger fields are set in onCreate
 * and read by the handlers and static methods.
 */
package com.selnevik.mqttServer;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.aw1.AnalyzeUtil.Aw1AnalyzeUtilly;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.LoginMessage;
import com.selnevik.event.OnLANMsg;
import com.selnevik.event.OnMessageCallbackDIB;
import com.selnevik.event.OnNotificationPushMsgEvent;
import com.selnevik.event.OnUserMsgEvent;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.SendMessage;
import com.selnevik.event.UpdateTimeEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgService extends Service {

	/**
	 * Dialog last shown by showBuild, dismissed before the next one is shown.
	 */
	private static Dialog pushMsgBuild;
	/**
	 * One dialog per device id, reused by showBuild while its base context matches the caller's.
	 */
	public static HashMap<String, Dialog> DialogHashMap = new HashMap<String, Dialog>();
	public static HashMap<Button, Dialog> ButtonHashMap = new HashMap<Button, Dialog>();
	private static final Log LOG = Log.getLog();
	private static MainApplication mApp;
	private static AccountManager acMger;
	/**
	 * Device topics are this prefix plus the device id plus a suffix such as "/set/#" or
	 * "/post/110".
	 */
	public static String TOPIC = "00s/01/x/300/";
	private alarmAnalyzeMsg mAlarmAnalyzeMsg;
	private devicesAnalyzeMsg mDevicesAnalyzeMsg;
	/**
	 * User topics are this value plus the username, and any incoming topic containing it goes to
	 * parseResponseUserMsg.
	 */
	public static String USER_TOPIC = "s2c";
	private static Dialog k1Build;

	/**
	 * Binder that hands this running service instance to clients that bind to it.
	 */
	public class MyBinder extends Binder {

		public PushMsgService getServiceInstance() {
			return PushMsgService.this;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registers this object's onEvent and onEventMainThread handlers, and onDestroy
		// unregisters them.
		EventBusFactory.getInstance().register(this);
		mApp = MainApplication.getInstance();
		acMger = MainApplication.AccountManager;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		// Listens for the system minute tick, which the receiver turns into an UpdateTimeEvent.
		registerReceiver(receiver, intentFilter);
		mAlarmAnalyzeMsg = new alarmAnalyzeMsg(this);
		mDevicesAnalyzeMsg = new devicesAnalyzeMsg(this, acMger);
	}

	/**
	 * A login with device id "ABC" subscribes to "00s/01/x/300/ABC/set/#", where # is the MQTT
	 * multi-level wildcard. A login with no device id is ignored.
	 */
	public void onEventMainThread(LoginMessage e) {
		String gid = e.getDeviceId();
		String ip = e.getIP();
		if (gid != null) {
			String topic = TOPIC + gid + "/set/#";
			onConnectMqttDIB(gid, topic, ip);
		}
	}

	/**
	 * Connects on port 8883, the MQTT-over-TLS port, with username "and_" plus the device id and
	 * SystemUtility.AMToken as the password. Nothing is connected when ip or mTopic is null.
	 */
	public static void onConnectMqttDIB(String deviceID, String mTopic,
			String ip) {
		if (ip == null || mTopic == null || ip == null) {
			return;
		}
		// Math.random() times 1e8, truncated, gives a client id from 0 to 99999999.
		int rand2 = (int) (Math.random() * 100000000);
		int port = 8883;
		String pwd = SystemUtility.AMToken;
		String clientId = "" + rand2;
		String username = "and_" + deviceID;
		String topic = mTopic;
		NativeAgent.getInstance().NativeAddMqttClientDIB(deviceID, ip, port,
				username, pwd, clientId, topic);
	}

	/**
	 * Opens the user-level connection with the cached credentials, keyed by username and
	 * subscribed to "s2c" plus the username.
	 */
	public static void onConnectUserMqtt() {
		int rand2 = (int) (Math.random() * 100000000);
		int port = 8883;
		String pwd = (mApp.getCache()).getPassword();
		String clientId = "" + rand2;
		String username = (mApp.getCache()).getUsername();
		String topic = USER_TOPIC + username;
		String ip = "mqtt.server.example";
		NativeAgent.getInstance().NativeAddMqttClientDIB(username, ip, port,
				username, pwd, clientId, topic);
	}

	/**
	 * Publishes to the device's post topic: 110 for OV2 devices and 111 for IP116 devices. Any
	 * other device id leaves the topic null and passes it on as is.
	 */
	public void onEventMainThread(SendMessage msg) {
		String mMsg = msg.getBody();
		String deviceID = msg.getDeviceId();
		if (deviceID != null) {
			String topic = null;
			if (SystemUtility.isOV2Device(deviceID)) {
				topic = TOPIC + deviceID + "/post/110";
			} else if (SystemUtility.isIP116Device(deviceID)) {
				topic = TOPIC + deviceID + "/post/111";
			}
			NativeAgent.getInstance().NativePublishMessage(deviceID, topic,
					mMsg);
		}
	}

	/**
	 * Messages from MQTT and from the LAN both go through the same dispatcher.
	 */
	public void onEvent(OnMessageCallbackDIB e) throws JSONException {
		String topic = e.getTopic();
		String msg = e.getMsg();
		OnMessageCallback(topic, msg);
	}

	public void onEvent(OnLANMsg e) throws JSONException {
		String topic = e.getTopic();
		String msg = e.getMsg();
		OnMessageCallback(topic, msg);
	}

	private void OnMessageCallback(String topic, String msg)
			throws JSONException {
		String deviceId;
		String armtopic = "";
		// This is a substring test, not a prefix test.
		if (topic.contains(USER_TOPIC))
		{
			parseResponseUserMsg(msg);
		}
		else 
		{
			if (topic.contains("/")) 
			{
				// The device id and the alarm topic are segments taken by getTopicUID. A topic
				// with no "/" is itself the device id and leaves armtopic empty, so it goes to
				// parseResponseMsg.
				deviceId = SystemUtility.getTopicUID(topic, 4);
				armtopic = SystemUtility.getTopicUID(topic, 6);
			} else 
			{
				deviceId = topic;
			}
			
			// Messages for devices with no stored account are dropped.
			Account account = acMger.getAccount(deviceId);
			if (account != null) 
			{
				if (armtopic.equals("101")) 
				{
					mAlarmAnalyzeMsg.AnalyzeMsg(account, deviceId, msg);
				} else
				{
					parseResponseMsg(account, deviceId, msg);
				}
			}
		}
	}

	/**
	 * A "param" value longer than one character is parsed as a JSON object for udid and deviceID.
	 * Otherwise deviceID is read from the top level, and a one-character param serves as the
	 * online flag. A missing key throws JSONException back to the caller.
	 */
	private void parseResponseUserMsg(String msg) throws JSONException 
	{
		JSONObject responseMsg = new JSONObject(msg);
		String userParam = responseMsg.getString("param");
		String udid = null;
		String deviceID = null;
		if (userParam != null && userParam.length() > 1) 
		{
			JSONObject userParamMsg = new JSONObject(userParam);
			@SuppressWarnings("rawtypes")
			Iterator it1 = userParamMsg.keys();
			while (it1.hasNext())
			{
				String key = it1.next().toString();
				if (key.equals("udid")) 
				{
					udid = userParamMsg.getString(key);
				} else if (key.equals("userEmail")) {
					// The email value is read but not kept.
					userParamMsg.getString(key);
				} else if (key.equals("deviceID")) 
				{
					deviceID = userParamMsg.getString(key);
				}

			}
		} 
		else
		{
			deviceID = responseMsg.getString("deviceID");
		}

		String userMsg = responseMsg.getString("msg");
		if (userMsg.equals("acc_login"))
		{
			// Reacts only when the login came from another install, that is when udid differs from
			// this device's UUID. It posts an event in the foreground and shows a notification
			// otherwise.
			if ((udid != null) && (!udid.equals(SystemUtility.getMyUUID()))) 
			{
				if (SystemUtility.isAppOnForeground(this))
				{
					// 程序在前台
					EventBusFactory.postEvent(new OnUserMsgEvent( userMsg));
				} 
				else 
				{
					showNotification(getString(R.string.selnevik_user_login));
				}
			}
		} else if (userMsg.equals("logout_acc")) 
		{

		} else if (userMsg.equals("online")) {
			Account account = acMger.getAccount(deviceID);
			if (account == null)
			{
				return;
			}
			// Values other than "0" or "1" leave the state unchanged, but the account is still
			// saved and the view event posted.
			if (userParam.equals("0")) 
			{
				account.setOnline(0);
			} else if (userParam.equals("1"))
			{
				account.setOnline(1);
			}
			acMger.setAccount(deviceID, account);
			EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
		} else if ((userMsg.equals("devad")) || (userMsg.equals("devmv"))) 
		{
			String email = (mApp.getCache()).getUsername();
			String pwd = (mApp.getCache()).getPassword();
			// Device add or move triggers a list refresh after 200 ms, handled by
			// onEventMainThread(GetDeviceList).
			EventBusFactory.getInstance().postDelayed(new GetDeviceList(this, email, pwd), 200L);
		}
	}

	/**
	 * Runs two passes: cmd return codes first, then a key/value scan of the response body. A JSON
	 * error stops parsing, but the raw message is still forwarded at the end.
	 */
	public void parseResponseMsg(Account account, String deviceId, String message)
	{
		try 
		{
			String mMsg = message;
			if (mMsg.contains("cmd"))
			{
				JSONObject reMsgW020 = new JSONObject(mMsg);
				// Code 1001 marks the device online. Code 1003 carries an offline flag where 1
				// means offline and 0 means online.
				if (Aw1AnalyzeUtilly.getreturn_cmd(reMsgW020) == 1001)
				{
					account.setOnline(1);
					acMger.setAccount(deviceId, account);
					EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
				} else if (Aw1AnalyzeUtilly.getreturn_cmd(reMsgW020) == 1003) 
				{
					String msg = reMsgW020.getString("msg");
					JSONObject Msg = new JSONObject(msg);
					if (Aw1AnalyzeUtilly.getreturn_offline(Msg) == 1)
					{
						account.setOnline(0);
					} else if (Aw1AnalyzeUtilly.getreturn_offline(Msg) == 0)
					{
						account.setOnline(1);
					}
					acMger.setAccount(deviceId, account);
					EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
				}
			}

			// These are substring checks on raw text, so "message" is preferred over "msg" when
			// both appear. The chosen response string must itself be a JSON object.
			if (mMsg.contains("message") || mMsg.contains("msg")) {
				JSONObject reMsg = new JSONObject(mMsg);
				String response = "";
				if (mMsg.contains("message")) 
				{
					JSONObject jsonObj = reMsg.getJSONObject("message");
					response = jsonObj.getString("response");
				} else if (mMsg.contains("msg"))
				{
					response = reMsg.getString("msg");
				}
				JSONObject responseMsg = new JSONObject(response);
				@SuppressWarnings("rawtypes")
				Iterator it1 = responseMsg.keys();
				while (it1.hasNext()) {
					String key = it1.next().toString();
					String value = responseMsg.getString(key);
					// Each key is cached under the device id plus the key, so device "ABC" with
					// key "online" is stored as "ABConline".
					mApp.getMemoryCache().set(deviceId + key, value);
					if (key.equals("online")) 
					{
						if (value.equals("0"))
						{
							account.setOnline(0);
						} else if (value.equals("1")) 
						{
							account.setOnline(1);
							// When an IP116 device comes online, FindDevice is also called for it.
							if (SystemUtility.isIP116Device(deviceId)) 
							{
								NativeAgent.getInstance().FindDevice(deviceId);
							}
						}
						acMger.setAccount(deviceId, account);
						EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
					}
				}
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		// The raw message is forwarded only when the device matches the cached AW1 or IP116 id,
		// and both events fire if both match.
		String Aw1 = (mApp.getCache()).getAW1Gid();
		String Ip116 = (mApp.getCache()).getIP116DeviceId();
		if ((Aw1 != null) && Aw1.equals(deviceId)) 
		{
			EventBusFactory.postEvent(new ResponseMessageEvent(deviceId, message));
		}
		if ((Ip116 != null) && Ip116.equals(deviceId))
		{
			EventBusFactory.postEvent(new ResponseMessageIP116Event(deviceId, message));
		}
	}

	/**
	 * Shows an alarm or push notification through the alarm analyzer that opens MainActivity.
	 */
	public void onEventMainThread(OnNotificationPushMsgEvent e) 
	{
		String time = e.getTime();
		String name = e.getName();
		String deviceID = e.getDeviceId();
		boolean isAlarm = e.getisAlarm();
		String classname = "com.selnevik.activity.MainActivity";
		mAlarmAnalyzeMsg.showNotification(this, time, name, classname, deviceID, isAlarm);
	}

	/**
	 * Fetches the device list over HTTPS using the app's SSL socket factory. On success the "list"
	 * string goes to the devices analyzer. On failure with status "467" the account list is
	 * cleared and DeviceListEvent(true) is posted.
	 */
	public void onEventMainThread(GetDeviceList msg) {
		String email = mApp.getCache().getUsername();
		String url = SystemUtility.getDevicelist2(email);
		MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(sf);
		client.get(url, new AsyncHttpResponseHandler()
		{
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				if (responseBody != null)
				{
					String response = new String(responseBody);
					try 
					{
						JSONObject reMsg = new JSONObject(response);
						if (reMsg.getString("reqAMSvr").equals("1"))
						{
						}
						String mresponse = new JSONObject(response).getString("list");
						// An empty list leaves the current devices untouched.
						if ((mresponse == null) || (mresponse.length() == 0)) 
						{
							return;
						}
						mDevicesAnalyzeMsg.AnalyzeMsg(mresponse);
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) 
			{
				if (responseBody != null)
				{
					String response = new String(responseBody);
					try 
					{
						String mresponse = new JSONObject(response).getString("status");
						if ((mresponse == null) || (mresponse.length() == 0)) 
						{
							return;
						}
						if (mresponse.equals("467"))
						{
							MainApplication.AccountManager.clearAccountList();
							EventBusFactory.getInstance().post(new DeviceListEvent(true));
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Keeps at most one AW1 dialog by dismissing the previous one. The dialog is half the screen
	 * width in landscape and cannot be closed by touching outside it.
	 */
	public static void showAW1Build(String deviceid, String time, String name,Context mContext)
	{
		if (k1Build != null)
			k1Build.dismiss();
		k1Build = new Dialog(mContext, R.style.dialog);
		k1Build.show();
		Window window = k1Build.getWindow();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		if (MainApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			window.setLayout(width / 2, WindowManager.LayoutParams.WRAP_CONTENT);
		} else
		{
			window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		// The views are looked up only after the content view is set, since findViewById searches
		// that layout.
		window.setContentView(R.layout.selnevik_pushmsg_dialog);
		k1Build.setCanceledOnTouchOutside(false);
		TextView nameText = (TextView) k1Build.findViewById(R.id.pushmsg_name);
		TextView timeText = (TextView) k1Build.findViewById(R.id.pushmsg_time);
		nameText.setText(name);
		timeText.setText(time);
		Button buildButton = (Button) k1Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				k1Build.dismiss();
			}
		});
	}

	/**
	 * Reuses the device's cached dialog only if it was built on the same context. The base-context
	 * comparison unwraps the theme wrapper that Dialog places around the given context. Otherwise
	 * a new dialog replaces the cached one.
	 */
	public static void showBuild(String deviceid, String time, String name,Context mContext)
	{
		if (pushMsgBuild != null)
			pushMsgBuild.dismiss();
		pushMsgBuild = DialogHashMap.get(deviceid);
		if (pushMsgBuild == null
				|| ((ContextWrapper) pushMsgBuild.getContext()).getBaseContext() != mContext) 
		{
			pushMsgBuild = new Dialog(mContext, R.style.dialog);
			DialogHashMap.put(deviceid, pushMsgBuild);
		}
		pushMsgBuild.show();
		Window window = pushMsgBuild.getWindow();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		if (MainApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			window.setLayout(width / 2, WindowManager.LayoutParams.WRAP_CONTENT);
		} else
		{
			window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		window.setContentView(R.layout.selnevik_pushmsg_dialog);
		// Unlike the other dialogs, this one closes when the user touches outside it.
		pushMsgBuild.setCanceledOnTouchOutside(true);
		TextView nameText = (TextView) pushMsgBuild.findViewById(R.id.pushmsg_name);
		TextView timeText = (TextView) pushMsgBuild.findViewById(R.id.pushmsg_time);
		nameText.setText(name);
		timeText.setText(time);
		Button buildButton = (Button) pushMsgBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		// Clearing first keeps only the newest button-to-dialog pair.
		ButtonHashMap.clear();
		ButtonHashMap.put(buildButton, pushMsgBuild);
		buildButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Dialog mDialog = ButtonHashMap.get(buildButton);
				if (mDialog != null)
				{
					mDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Builds a new login-reminder dialog on each call, showing the reminder title and login text
	 * and hiding the time field.
	 */
	public static void showUserBuild(Context mContext)
	{
		Dialog Build = new Dialog(mContext, R.style.dialog);
		Build.show();
		Window window = Build.getWindow();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		if (MainApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			window.setLayout(width / 2, WindowManager.LayoutParams.WRAP_CONTENT);
		} else 
		{
			window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		window.setContentView(R.layout.selnevik_pushmsg_dialog);
		Build.setCanceledOnTouchOutside(false);
		TextView user_login_name = (TextView) Build.findViewById(R.id.user_login_name);
		TextView nameText = (TextView) Build.findViewById(R.id.pushmsg_name);
		TextView timeText = (TextView) Build.findViewById(R.id.pushmsg_time);
		nameText.setText(R.string.selnevik_reminder);
		nameText.setVisibility(View.VISIBLE);
		timeText.setVisibility(View.GONE);
		user_login_name.setText(R.string.selnevik_user_login);
		user_login_name.setVisibility(View.VISIBLE);
		Button buildButton = (Button) Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Build.dismiss();
			}
		});
	}

	protected void showNotification(String cmsg)
	{
		String classname;
		// The tap target is MainActivity when an activity is tracked, and LoginActivity otherwise.
		if (AppManager.getAppManager().currentActivity() != null) 
		{
			classname = "com.selnevik.activity.MainActivity";
		}
		else
		{
			classname = "com.selnevik.activity.LoginActivity";
		}
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), classname);
		// A fixed request code with FLAG_UPDATE_CURRENT updates one shared PendingIntent rather
		// than creating new ones.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 100,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.icon);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		builder.setLargeIcon(bmp);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		// An ongoing notification cannot be swiped away, but auto-cancel still removes it when
		// tapped.
		builder.setOngoing(true);
		builder.setContentTitle(cmsg);
		Notification note = builder.build();
		// 0x1 is the value of Notification.DEFAULT_SOUND, so the default sound plays.
		note.defaults |= 0x1;

		// Using a fixed id means each call replaces the previous notification.
		manager.notify(R.string.app_name, note);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
		unregisterReceiver(receiver);
	}

	/**
	 * Posts an UpdateTimeEvent on each ACTION_TIME_TICK, which the system sends once a minute.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIME_TICK))
				EventBusFactory.postEvent(new UpdateTimeEvent());
		}
	};
	

}
