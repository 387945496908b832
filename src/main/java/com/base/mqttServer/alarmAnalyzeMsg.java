/*
 * Turns a device push message into alarm text and shows it to the user. The message is checked for
 * an itemEvent, unwrapped from a message/response envelope if present, and its keys are read one
 * by one. Name codes and event numbers are mapped through two string arrays. The event time is
 * formatted in the push's own zone, and a device name and event text are combined, with special
 * wording for WDB80 devices. When the app is in the foreground the result is posted as an
 * OnAlarmPushMsgEvent. Otherwise it becomes a system notification whose sound comes from a
 * per-device ringtone setting.
 */
package com.base.mqttServer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.base.data.CM;
import com.base.database.Account;
import com.base.database.DateUtils;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.StringUtils;
import com.module.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class alarmAnalyzeMsg {

    private String[] NamecodeList;
    private String[] EventList;
    private PushMsgService ctx;

    /**
     * Set to true whenever a WDB80 message reaches the wording step. Nothing in this class sets it
     * back to false.
     */
    public static boolean db20Ringing = false;

    /**
     * Loads both lookup arrays once. itemNameCode values and numeric itemEvent values are used as
     * indexes into them.
     */
    public alarmAnalyzeMsg(PushMsgService mContext) {
        ctx = mContext;
        NamecodeList = ctx.getResources().getStringArray(R.array.itemnamecode_list);
        EventList = ctx.getResources().getStringArray(R.array.itemevent_list);
    }

    public void AnalyzeMsg(Account account, String UID, String mMsg) {


        Log.e("aaaa", "DDD===mMsgmMsgmMsg =" + mMsg);
        // A plain substring test that runs before any JSON parsing. The word may appear anywhere
        // in the text, not only as a key.
        if (!mMsg.contains("itemEvent")) {//没有itemEvent参数的推送消息全部丢掉
            return;
        }

        try {
            JSONObject mobj;
            // Device-initiated pushes arrive as {"message":{"response":"..."}}, where response is
            // a string holding the real JSON, so it is parsed a second time.
            if (mMsg.contains("message") && mMsg.contains("response")) {//表示设备主动推送的消息
                JSONObject obj = new JSONObject(mMsg);
                String get_message = obj.getJSONObject("message").getString("response");
                mobj = new JSONObject(get_message);
            } else {
                mobj = new JSONObject(mMsg);
            }

            Iterator<?> itor;
            String devName = null;
            String deviceID = null;
            String timeStamp = null;
            String output1 = null;
            String timeZone = null;
            String devNameCode;
            String dst = null;
            String itemEvent_str = "";
            String mailUser = null;
            String itemName = "";
            boolean isAlarmMail = false;

            int itemEvent = 0;
            itor = mobj.keys();
            String Msg_text = null;
            // Every value is read with getString, so nested objects such as itemDef arrive as JSON
            // text and are parsed again below.
            while (itor.hasNext()) {
                String output = itor.next().toString();
                output1 = mobj.getString(output);
                if (output.equals("deviceID")) {
                    deviceID = output1;
                } else if (output.equals("itemDef")) {
                    JSONObject obsu = new JSONObject(output1);
                    if (output1.contains("itemNameCode")) {
                        devNameCode = obsu.getString("itemNameCode");
                        // A non-numeric or out-of-range code gives -1 and leaves devName null.
                        int item = parseIndex(devNameCode, NamecodeList.length);
                        if (item >= 0) {
                            devName = NamecodeList[item];//itemname
                        }
                    }

                    // When no name code was found, devName is still null and concatenation
                    // produces the text "null" before the number.
                    if (output1.contains("num") && !obsu.getString("num").equals("-1")) {
                        devName = devName + " " + obsu.getString("num");//itemdef,num
                    }
                } else if (output.equals("itemName")) {
                    itemName = output1;
                } else if (output.equals("usr") || output.equals("itemMail")) {
                    mailUser = output1;
                } else if (output.equals("itemID")) {
                } else if (output.equals("alarmType")) {
                } else if (output.equals("itemEvent")) {//进行事件转换
                    itemEvent_str = mobj.getString(output);
                    Log.e("itemEvent_str", "" + itemEvent_str);

                    // The isEmpty test is needed because isNumeric accepts "". For example, "11"
                    // within the array's length selects EventList[11] and sets isAlarmMail.
                    // Numbers past the array other than 51 to 53 leave Msg_text null, and it later
                    // becomes "".
                    if (!itemEvent_str.isEmpty() && isNumeric(itemEvent_str)) {
                        itemEvent = mobj.getInt(output);
                        if (itemEvent < EventList.length) {
                            Msg_text = EventList[itemEvent];
                        } else if (itemEvent == 51) {
                            Msg_text = ctx.getResources().getString(R.string.itemevent_fail);
                        } else if (itemEvent == 52) {
                            Msg_text = ctx.getResources().getString(R.string.itemevent_user_add);
                        } else if (itemEvent == 53) {
                            Msg_text = ctx.getResources().getString(R.string.itemevent_inter_sig_dete);
                        }
                        // isAlarmMail is later passed as hasMsg, and it is the only way a
                        // non-WDB80 notification gets a custom ringtone.
                        if (itemEvent == 10 || itemEvent == 11 || itemEvent == 15 || itemEvent == 26) {
                            isAlarmMail = true;
                        }
                    } else {
                        if (itemEvent_str.equals("A0") || itemEvent_str.equals("A1")) {
                            isAlarmMail = true;
                            Msg_text = ctx.getString(R.string.ip116_activity_detected);
                        } else if (itemEvent_str.equals("A2")) {
                            isAlarmMail = true;
                            Msg_text = ctx.getString(R.string.itemevent_alexa);
                        }
                    }
                } else if (output.equals("timeStamp")) {
                    timeStamp = output1;
                } else if (output.equals("timeZone")) {
                    timeZone = output1;
                } else if (output.equals("dst")) {
                    dst = output1;
                }
            }

            // Events 12 to 14 are dropped when the user field equals the cached login name.
            if (itemEvent >= 12 && itemEvent < 15) {
                String auth_name = CM.Companion.getMCache().getUsername();
                if (mailUser != null && mailUser.equals(auth_name)) {
                    return;
                }
            }

            String gmtZone;
            // A timeZone of "+08:00" gives "GMT+08:00". "GMT" gives "", which TimeZone.getTimeZone
            // treats as an unknown ID and resolves to GMT.
            if (timeZone != null && timeZone.contentEquals("GMT")) {
                gmtZone = "";
            } else {
                gmtZone = "GMT" + timeZone;
            }

            //时间戳转化为时间
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone(gmtZone));
            // timeStamp is in seconds and must be present and numeric. Long.valueOf throws
            // NumberFormatException otherwise, and that is not the JSONException caught at the
            // end.
            long lt = Long.valueOf(timeStamp);

            // Daylight saving adds one hour before the conversion to milliseconds, so 1000 s
            // becomes 4600 s and then 4,600,000 ms. The text then reads like "HH:mm:ss GMT+08:00
            // DST".
            if (dst != null && dst.equals("1")) {
                lt = lt + 3600;
            }

            lt = lt * 1000;

            Date date = new Date(lt);
            String mTimeText = formatter.format(date);
            mTimeText = mTimeText + " " + gmtZone;
            if (dst != null && dst.equals("1")) {
                mTimeText = mTimeText + " DST";
            }
            String msg = null;
            String mDeviceName = account.getNickName();
            if (mDeviceName == null || mDeviceName.isEmpty()) {
                if (SystemUy.isOV2Device(deviceID)) {
                    mDeviceName = ctx.getString(R.string.app_name);
                } else if (SystemUy.isWDB80Device(deviceID)) {
                    mDeviceName = ctx.getString(R.string.db80_name);
                } else {
                    mDeviceName = ctx.getString(R.string.ip116_name);
                }
            }
            if (itemName == null || itemName.length() == 0) {
                itemName = devName;
            }

            if (Msg_text == null) {
                Msg_text = "";
            }

            if (itemEvent > 10 && itemEvent < 15) {
                msg = itemName + " " + Msg_text;
            } else if ((itemEvent > 14 && itemEvent < 20) || (itemEvent == 10) || (itemEvent == 26)) {
                msg = itemName + " " + Msg_text;
            } else {
                msg = Msg_text;
            }

            // Only OV2 devices keep the item-name message built above. Every other device shows
            // just the event text after the device name.
            if (SystemUy.isOV2Device(deviceID)) {
                msg = "" + mDeviceName + ": " + msg;
            } else {
                msg = "" + mDeviceName + ": " + Msg_text;
            }

            // Event ids here are compared as strings, not numbers, and a missing id counts as "0".
            // "12" falls in the second range because "10" < "12" < "15" lexicographically, so "%@"
            // in EventList[12] is replaced by the device name. "05" falls in the first range. A
            // range branch changes msg only when parseIndex finds the id inside EventList.
            if (SystemUy.isWDB80Device(deviceID)) {
                db20Ringing = true;
                String eventId = itemEvent_str;
                if (TextUtils.isEmpty(eventId)) {
                    eventId = "0";
                }
                itemEvent_str = eventId;
                int eventIndex = parseIndex(eventId, EventList.length);
                if ("A0".equals(eventId) || "36".equals(eventId)) {
                    msg = ctx.getString(R.string.db20_itemevent_front_doorbell) + " " + mDeviceName;
                } else if ("35".equals(eventId)) {
                    msg = ctx.getString(R.string.db20_itemevent_press_doorbell) + " " + mDeviceName;
                } else if ("10".compareTo(eventId) >= 0) {
                    if (eventIndex >= 0) {
                        msg = mDeviceName + " " + StringUtils.StringReplaceAll(EventList[eventIndex], "%@", "");
                    }
                } else if ("10".compareTo(eventId) < 0 && "15".compareTo(eventId) > 0) {
                    if (eventIndex >= 0) {
                        String tempStr = EventList[eventIndex];
                        msg = StringUtils.StringReplaceAll(tempStr, "%@", mDeviceName);
                    }
                } else if ("15".compareTo(eventId) <= 0 && "20".compareTo(eventId) > 0) {
                    if (eventIndex >= 0) {
                        msg = mDeviceName + " " + StringUtils.StringReplaceAll(EventList[eventIndex], "%@", "");
                    }
                } else if ("20".equals(eventId)) {
                    msg = mDeviceName + " " + ctx.getString(R.string.db20_itemevent_power_disconnect);
                } else if ("21".equals(eventId)) {
                    msg = mDeviceName + " " + ctx.getString(R.string.db20_itemevent_power_connect);
                } else if ("21".compareTo(eventId) < 0 && "35".compareTo(eventId) > 0) {
                    if (eventIndex >= 0) {
                        msg = mDeviceName + " " + StringUtils.StringReplaceAll(EventList[eventIndex], "%@", "");
                    }
                }
            }

            if (mTimeText != null && msg != null) {
                // Accounts with auth 2 get nothing when DateUtils.myChecAuthDate returns false.
                if (account != null && account.getAuth() == 2 && !DateUtils.myChecAuthDate(account)) {
                    return;
                }

                String deviceNotifyEn = CM.Companion.getMCache().getDeviceNotifyEn(deviceID);
                // A per-device notify setting of "0" suppresses only events 12 to 14. All other
                // events still notify.
                if (deviceNotifyEn.equals("0") && (itemEvent >= 12 && itemEvent <= 14)) {
                    return;
                }

                // In the foreground the event carries the raw message and the push's own time in
                // milliseconds (the call screen adds daylight saving itself). In the background, tapping opens LoginActivity unless pushActivity
                // is "MainActivity". WDB80 devices use the notification that carries the event
                // details.
                boolean isForeground = SystemUy.isAppOnForeground(ctx);
                if (isForeground) {
                    EventBusFactory.postEvent(new OnAlarmPushMsgEvent(
                            deviceID, mTimeText, msg, itemEvent_str, Long.valueOf(timeStamp) * 1000, timeZone, dst, mMsg));
                } else {
                    String pushActivityName = "com.selnevik.activity.LoginActivity";
                    if (PushMsgService.pushActivity != null) {
                        if (PushMsgService.pushActivity.equals("MainActivity")) {
                            pushActivityName = "com.selnevik.activity.MainActivity";
                        }
                    }
                    if (SystemUy.isWDB80Device(deviceID)) {
                        showNotification(ctx, mTimeText, msg, pushActivityName, deviceID, isAlarmMail, itemEvent_str, Long.valueOf(timeStamp), timeZone, dst);
                    } else {
                        showNotificationIP116H4(ctx, mTimeText, msg, pushActivityName, deviceID, isAlarmMail);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base channel shared by both notification methods. The showNotification parameter also called
     * name hides this field, which is why the channel there uses alarmAnalyzeMsg.name.
     */
    public static final String id = "channel_1";
    public static final String name = "channel_name_1";

    /**
     * From API 26 the channel's sound and vibration govern, and a channel keeps the sound it was
     * made with, so each ringtone has a channel of its own.
     */
    @SuppressLint("NewApi")
    private static void setRingtone(NotificationManager nm, Notification.Builder builder, Uri sound, long[] vibrate) {
        builder.setSound(sound);
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel id appends the sound URI's last segment, which is the raw resource id,
            // so repeated use of one ringtone reuses its channel.
            NotificationChannel channel = new NotificationChannel(id + "_" + sound.getLastPathSegment(), name, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.setVibrationPattern(vibrate);
            nm.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
    }

    /**
     * Builds the detailed WDB80 notification. Its tap intent carries the device id, the event
     * string, the push time in seconds, the phone's own time in seconds when the notification was
     * built, and the zone and daylight-saving strings.
     */
    @SuppressLint("NewApi")
    protected void showNotification(Context ctx, String text, String ticker_text, String name, String deviceID, boolean hasMsg, String alarm, long timeStamp, String timeZone, String dst) {

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        //点击跳转到app
        Intent intent = new Intent();
        Log.e("aaa", "-------------deviceName--------" + ticker_text);
        intent.putExtra("notificationDeviceID", deviceID);
        intent.putExtra("itemEvent", alarm);
        intent.putExtra("timeStamp", timeStamp);
        intent.putExtra("phoneTime", System.currentTimeMillis() / 1000);
        intent.putExtra("timeZone", timeZone);
        intent.putExtra("dst", dst);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(ctx.getPackageName(), name);//获取跳转返回的activity名
        // PendingIntents are matched by the intent's component and not its extras. Both methods
        // use request code 100, so FLAG_UPDATE_CURRENT replaces the extras of any earlier pending
        // tap with these.
        PendingIntent pend = PendingIntent.getActivity(ctx, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        Notification notification;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(id, alarmAnalyzeMsg.name, NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(ctx, id);
        } else {
            builder = new Notification.Builder(ctx);
        }

        builder.setContentIntent(pend);

        builder.setSmallIcon(R.drawable.icon);

        Bitmap bit = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon);
        builder.setLargeIcon(bit);

        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Ongoing keeps the notification from being swiped away on many Android versions, while
        // auto-cancel still removes it once tapped.
        builder.setOngoing(true);

        builder.setContentTitle("" + ticker_text + "");
        builder.setContentText("" + text + "");


        String format = "android.resource://" + ctx.getPackageName() + "/";
        String ringtone = "";
        // Per-device ringtone index read from the cache as a string.
        String addr = CM.Companion.getMCache().getPusMsgAW1Ringtone(deviceID);
        long[] vibrate = {0, 1000, 1000, 1000};

        // A WDB80 custom sound is used only for event "35" with an index below 6, counted from 0.
        // Setting "2" picks the third entry, and an empty setting counts as 0. Any other event
        // gets the default sound.
        if (SystemUy.isWDB80Device(deviceID)) {
            int newRingtone = 0;
            if (!TextUtils.isEmpty(addr)) {
                newRingtone = Integer.valueOf(addr);
            }
            if ("35".equals(alarm) && newRingtone < 6) {
                Integer[] ListItem = new Integer[]{R.raw.ringtone1, R.raw.doorbell1, R.raw.doorbell2, R.raw.doorbell3, R.raw.doorbell4, R.raw.doorbell5};
                ringtone = String.valueOf(ListItem[newRingtone]);
                vibrate = new long[]{0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
                setRingtone(nm, builder, Uri.parse(format + ringtone), vibrate);
                notification = builder.build();
            } else {
                notification = builder.build();
                // Before API 26 this flag adds the default sound. From 26 on, the base channel's
                // settings decide instead.
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

        } else {
            // Other devices get a custom sound only for alarm events with a setting from 1 to 5,
            // shifted down by one: "1" picks the first entry. "0" or "6" falls back to the default
            // sound.
            if (addr != null && !addr.isEmpty() && hasMsg == true) {
                int newRingtone = Integer.valueOf(addr);

                if (newRingtone > 0 && newRingtone < 6) {
                    Integer[] ListItem = new Integer[]{R.raw.classic, R.raw.bleep, R.raw.flow, R.raw.warningalarm, R.raw.woof};
                    ringtone = String.valueOf(ListItem[newRingtone - 1]);
                    vibrate = new long[]{0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
                    setRingtone(nm, builder, Uri.parse(format + ringtone), vibrate);
                    notification = builder.build();
                } else {
                    notification = builder.build();
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }

            } else {
                notification = builder.build();
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        // The first value is a delay and the rest alternate between vibrating and pausing in
        // milliseconds. The default vibrates 1 s, pauses 1 s and vibrates 1 s again, while the
        // long pattern spans 15 s.
        notification.vibrate = vibrate;
        // A fixed id with no tag means each alarm replaces the previous one, including one posted
        // by the other method.
        nm.notify(R.string.app_name, notification);
    }


    /**
     * Used for every non-WDB80 device. It passes only the device id to the tapped activity, shows
     * no large icon, and uses the same ringtone rule as the non-WDB80 branch above.
     */
    @SuppressLint("NewApi")
    protected void showNotificationIP116H4(Context ctx, String text, String ticker_text, String name, String deviceID, boolean hasMsg) {

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        //点击跳转到app
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(ctx.getPackageName(), name);//获取跳转返回的activity名
        intent.putExtra("notificationDeviceID", deviceID);
        PendingIntent pend = PendingIntent.getActivity(ctx, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        Notification notification;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(id, alarmAnalyzeMsg.name, NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(ctx,id);
        } else {
            builder = new Notification.Builder(ctx);
        }

        builder.setContentIntent(pend);

        builder.setSmallIcon(R.drawable.icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(true);

        builder.setContentTitle("" + ticker_text + "");
        builder.setContentText("" + text + "");


        String format = "android.resource://" + ctx.getPackageName() + "/";
        String ringtone = "";
        String addr = CM.Companion.getMCache().getPusMsgAW1Ringtone(deviceID);
        long[] vibrate = {0, 1000, 1000, 1000};


        if (addr != null && !addr.isEmpty() && hasMsg == true) {
            int newRingtone = Integer.valueOf(addr);
            if (newRingtone > 0 && newRingtone < 6) {
                Integer[] ListItem = new Integer[]{R.raw.classic, R.raw.bleep, R.raw.flow, R.raw.warningalarm, R.raw.woof};
                ringtone = String.valueOf(ListItem[newRingtone - 1]);
                vibrate = new long[]{0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
                setRingtone(nm, builder, Uri.parse(format + ringtone), vibrate);
                notification = builder.build();
            } else {
                notification = builder.build();
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

        } else {
            notification = builder.build();
            notification.defaults |= Notification.DEFAULT_SOUND;
        }


        notification.vibrate = vibrate;
        nm.notify(R.string.app_name, notification);
    }

    /**
     * Returns the number only if it is all digits and below length, else -1. "3" with length 10
     * gives 3, "12" gives -1 and "A0" gives -1. Digit strings too long for an int fail parseInt
     * and also give -1.
     */
    private static int parseIndex(String value, int length) {
        if (TextUtils.isEmpty(value) || !value.matches("[0-9]+")) {
            return -1;
        }
        try {
            int index = Integer.parseInt(value);
            return index < length ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Same rule as SystemUy.isNumeric: zero digits match, so "" returns true.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
