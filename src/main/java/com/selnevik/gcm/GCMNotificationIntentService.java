/*
 * Turns incoming push messages into status-bar notifications. onHandleIntent runs on the
 * IntentService worker thread, passes only messages of type "gcm" with non-empty extras on to
 * sendNotification, and then releases the wake lock held by GcmBroadcastReceiver. sendNotification
 * reads payload keys from the extras and either posts a plain titled notification itself, or works
 * out a time text, title, alarm flag and tone index and hands them to showNotification. Both paths
 * post under the id R.string.app_name and open LoginActivity, so each new message replaces the one
 * shown before.
 */
package com.selnevik.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.chuango.ox.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

public class GCMNotificationIntentService extends IntentService {
    public static final int NOTIFICATION_ID=1;
    private static final Log LOG = Log.getLog();
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    private MainApplication mApp;

    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Fetched again for every intent; its isSendGCMNotifiaction field decides below whether
        // anything is posted.
        mApp = MainApplication.getInstance();
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; only "gcm" messages are shown,
             * send errors and deleted messages are ignored.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // ignored
            } else if ("gcm".equals(messageType)) {
                try {
                    // Any non-null value of this field suppresses the notification; only null lets
                    // the message through.
                    if (mApp.isSendGCMNotifiaction == null) {
                        sendNotification(extras);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    // Put the message into a notification and post it.
    private void sendNotification(Bundle extras) throws JSONException {
         // The key checks below search this text for each key name, so a key counts as present
         // whenever its name appears in the bundle's string form.
         String msg = extras.toString();
         if (msg != null) {
        // A message with a cmsg key gets a plain notification whose title is that text; none of
        // the device, time or tone keys are read on this path.
        if (msg.contains("gcm.notification.cmsg")) {
        	String cmsg = extras.getString("gcm.notification.cmsg");
            NotificationManager cnotificationManager = (NotificationManager)getSystemService(this.NOTIFICATION_SERVICE);

            Intent cintent = new Intent();
            cintent.setClassName(getPackageName(),"com.selnevik.activity.LoginActivity");
            // Same request code and target class as in showNotification, so FLAG_UPDATE_CURRENT
            // makes the newest posting's intent extras apply to the shared PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 100, cintent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Builder to build notification
            NotificationCompat.Builder cbuilder = new NotificationCompat.Builder(this);
            cbuilder.setContentIntent(contentIntent);

            cbuilder.setSmallIcon(R.drawable.icon);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			cbuilder.setLargeIcon(bmp);
			cbuilder.setWhen(System.currentTimeMillis());
			cbuilder.setAutoCancel(true);
			// Ongoing keeps the notification from being swiped away, while auto-cancel still
			// removes it once it is tapped.
			cbuilder.setOngoing(true);
			cbuilder.setContentTitle(cmsg);

            Notification cnotification = cbuilder.build();
            cnotification.defaults |= Notification.DEFAULT_SOUND;
            // Posting under the same id as showNotification replaces whatever notification this
            // service showed last.
            cnotificationManager.notify(R.string.app_name, cnotification);
        } else {

        // Stays empty when the key is absent; it is used for the cached ringtone lookup and the
        // alias fallback.
        String deviceID = "";
        if (msg.contains("gcm.notification.deviceID")) {
            deviceID = extras.getString("gcm.notification.deviceID");
        }

        String soundindex = null;
        // The tone arrives as a display name and is turned into an index string by comparing it
        // with the six names; the default name and any unknown name both give "0". Example: the
        // flow name gives "3", which showNotification maps to R.raw.flow.
        if (msg.contains("gcm.notification.tone")) {
            soundindex = extras.getString("gcm.notification.tone");
            if (soundindex != null && soundindex.length() != 0) {
                String[] prompt_value = new String[6];
                prompt_value[0] = getString(R.string.aw1_ip116_Default);
                prompt_value[1] = getString(R.string.aw1_ip116_classic);
                prompt_value[2] = getString(R.string.aw1_ip116_bleep);
                prompt_value[3] = getString(R.string.aw1_ip116_flow);
                prompt_value[4] = getString(R.string.aw1_ip116_warning);
                prompt_value[5] = getString(R.string.aw1_ip116_woof);
                if (soundindex.equals(prompt_value[1])) {
                    soundindex = "1";
                } else if (soundindex.equals(prompt_value[2])) {
                    soundindex = "2";
                } else if (soundindex.equals(prompt_value[3])) {
                    soundindex = "3";
                } else if (soundindex.equals(prompt_value[4])) {
                    soundindex = "4";
                } else if (soundindex.equals(prompt_value[5])) {
                    soundindex = "5";
                } else {
                    soundindex = "0";
                }
            }
        }
        // With no usable tone in the message, the ringtone stored in the app cache for this device
        // id is used instead.
        if (soundindex == null || soundindex.length() == 0) {
            soundindex = MainApplication.getInstance().getCache().getPusMsgAW1Ringtone(deviceID);
        }
        String itemEvent = null;
        if (msg.contains("gcm.notification.itemEvent")) {
            itemEvent = extras.getString("gcm.notification.itemEvent");
        }
        String itemName = "";
        if (msg.contains("gcm.notification.itemName")) {
            itemName = extras.getString("gcm.notification.itemName");
        }
        int alarmType = 0;
        if (msg.contains("gcm.notification.alarmType")) {
            alarmType = extras.getInt("gcm.notification.alarmType");
        }
        String timeStamp = null;
        if (msg.contains("gcm.notification.timeStamp")) {
            timeStamp = extras.getString("gcm.notification.timeStamp");
        }
        String dst = "";
        if (msg.contains("gcm.notification.dst")) {
            dst = extras.getString("gcm.notification.dst");
        }
        String timeZone = "";
        if (msg.contains("gcm.notification.timeZone")) {
            timeZone = extras.getString("gcm.notification.timeZone");
        }
        String deviceAlias = "";
        if (msg.contains("gcm.notification.deviceAlias")) {
            deviceAlias = extras.getString("gcm.notification.deviceAlias");
        }
        // Computed from the raw value before the GMT prefix is added below, so this call sees the
        // zone exactly as sent.
        String timezone_str = SystemUtility.timeZoneStr(timeZone);

        // TimeZone.getTimeZone expects an id such as "GMT+08:00", so "+08:00" becomes "GMT+08:00";
        // an id it cannot parse falls back to GMT.
        if (!timeZone.contains("GMT"))
            timeZone = "GMT" + timeZone;

        // Without a timestamp nothing is posted at all, because the showNotification call sits
        // inside this block.
        if (timeStamp != null) {
            // The timestamp is in seconds; it is scaled to milliseconds only when the Date is
            // built.
            long time = Long.valueOf(timeStamp);
            SimpleDateFormat DateFormat = new SimpleDateFormat("HH:mm:ss ");
            TimeZone zone = TimeZone.getTimeZone(timeZone);
            DateFormat.setTimeZone(zone);

            // Daylight saving is applied by adding 3600 seconds; for example timestamp 1000 with
            // dst "1" becomes 4600, shown as 4,600,000 ms.
            if (dst != null && dst.equals("1")) {
                time = time + 3600;
            }
            Date mydate = new Date(time * 1000);
            String timestr = DateFormat.format(mydate);
            // The pattern ends in a space, so the result looks like "14:05:09  " followed by the
            // zone text, with " DST" appended when dst is "1".
            String mTime = timestr + " " + timezone_str;
            if (dst != null && dst.equals("1")) {
                mTime = mTime + " DST";
            }

            // A missing alias is replaced by the IP116 or OV2 product name depending on the device
            // id; other ids keep an empty alias.
            if (deviceAlias == null || deviceAlias.equals("")) {
                if (SystemUtility.isIP116Device(deviceID))
                    deviceAlias = getString(R.string.selnevik_ip116);
                else if (SystemUtility.isOV2Device(deviceID))
                    deviceAlias = getString(R.string.selnevik_ov2);
            }

            String mTitile = "";

            boolean isAlarm = false;
            // Numeric codes index itemevent_list; 51, 52 and 53 have their own strings, and any
            // other code past the array's end leaves the event name empty.
            if (itemEvent != null) {
                if (!itemEvent.isEmpty() && SystemUtility.isNumeric(itemEvent)) {
                    int num = Integer.valueOf(itemEvent);
                    String[] EventList = MainApplication.getInstance().getResources().getStringArray(R.array.itemevent_list);
                    String mEventName = "";
                    if (num < EventList.length) {
                        mEventName = EventList[num];
                    } else if (num == 51) {
                        mEventName = MainApplication.getInstance().getResources().getString(R.string.itemevent_fail);
                    } else if (num == 52) {
                        mEventName = MainApplication.getInstance().getResources().getString(R.string.itemevent_user_add);
                    } else if (num == 53) {
                        mEventName = MainApplication.getInstance().getResources().getString(R.string.itemevent_inter_sig_dete);
                    }
                    // Only codes 10, 11 and 15 count as alarms; the other listed cases fall
                    // through to default and are treated like every unlisted code.
                    switch (num) {
                        case 10:
                        case 11:
                        case 15:
                            isAlarm = true;
                            break;
                        case 40:
                        case 41:
                        case 69:
                        case 70:
                        case 71:
                        case 72:
                        default:
                            isAlarm = false;
                            break;
                    }

                    // Codes 11 to 14 put the event name before the item name, all others put it
                    // after; for example code 12 gives "event item" and code 10 gives "item
                    // event".
                    if (num > 10 && num < 15) {
                        mEventName = mEventName + " " + itemName;
                    } else {
                        mEventName = itemName + " " + mEventName;
                    }

                    mTitile = deviceAlias + ": " + mEventName;
                } else {
                    // Non-numeric codes A0, A1 and A2 are alarms whose text is appended to the
                    // alias with no separator; any other code leaves the title empty and no alarm.
                    if (itemEvent.equals("A0") || itemEvent.equals("A1")) {
                        mTitile = deviceAlias + getString(R.string.ip116_activity_detected);
                        isAlarm = true;
                    } else if (itemEvent.equals("A2")) {
                        mTitile = deviceAlias + getString(R.string.itemevent_alexa);
                        isAlarm = true;
                    }
                }
            }
            // The formatted time becomes the content text and the built title the content title.
            showNotification(GCMNotificationIntentService.this, mTime, mTitile, deviceID, isAlarm, soundindex);
        }
    } }
    }
    /**
     * Posts the notification with the given title and time text; tapping it opens LoginActivity
     * with the device id in the notificationDeviceID extra.
     */
    protected void showNotification(final Context context, String alarmTime,
            String deviceName, String deviceID, boolean isAlarm, String soundindex) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(getPackageName(), "com.selnevik.activity.LoginActivity");
        intent.putExtra("notificationDeviceID", deviceID);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(true);
        mBuilder.setContentTitle(deviceName);
        mBuilder.setContentText(alarmTime);
        Notification notification;
        // Prefix of an android.resource URI; a raw resource id appended to it selects one of the
        // app's bundled sounds.
        String path = "android.resource://" + getPackageName() + "/";
        LOG.e("-get--isAlarm----" + isAlarm);
        LOG.e("-get--soundStatus----" + soundindex);
        // A custom sound is used only for alarms with a tone index; indexes 1 to 5 map to
        // sound[index - 1], so "4" plays R.raw.warningalarm, while "0" or an out-of-range index
        // falls back to the default sound.
        if(soundindex != null && !soundindex.isEmpty() &&  isAlarm){
            int soundNum = Integer.valueOf(soundindex);
            if (soundNum > 0 && soundNum < 6) {
            Integer[] sound ={R.raw.classic,R.raw.bleep, R.raw.flow,
                            R.raw.warningalarm, R.raw.woof};
                Uri sound_uri = Uri.parse(path + sound[soundNum - 1]);
                mBuilder.setSound(sound_uri);
                notification = mBuilder.build();
            }else{
                notification = mBuilder.build();
                // The default sound is added as a flag on the built notification, since no sound
                // URI was set on the builder.
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }else{
            notification = mBuilder.build();
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        // Same id as the plain path in sendNotification, so the latest message always replaces the
        // previous notification.
        notificationManager.notify(R.string.app_name, notification);

    }
 
}
