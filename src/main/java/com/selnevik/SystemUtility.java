package com.selnevik;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.base.data.APIURL;
import com.base.data.CGI;
import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.PushBean.PushEmail;
import com.base.event.LoginUserEvent;
import com.base.event.ViewUpdateHeadIconEvent;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.SyncHttpClient;
import com.selnevik.ip116.PushMessCallback;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The screens' helpers: the cloud's addresses and requests, paths and device checks. It extends
 * SystemUy so that the flags both names share are one.
 */
public class SystemUtility extends SystemUy {
    private static final Log LOG = Log.getLog();

    public static String AMuacIP;
    public static String AMToken;
    public static String AMpsbIP;
    public static String SD_SAVE_PIC_PATH = Environment.getExternalStorageDirectory().getPath();
    /** Name prefixes of snapshots and of recordings (the recording's thumbnail and its mp4). */
    public static final String PIC_FILE_NAME = "IMG_";
    public static final String VIDEO_FILE_NAME = "VID_";
    /** The screen shown last and the main screen, for the code that has no context of its own. */
    public static Activity activity;
    public static Context context;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * This install's id, made once from the phone's id; the cloud and the user channel know the
     * phone by it.
     */
    public static String getMyUUID() {
        if (CGI.INSTANCE.getUUID() == null) {
            String androidId = Settings.Secure.getString(MainApplication.mApp.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            CGI.INSTANCE.setUUID(androidId == null ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes()).toString());
        }
        return CGI.INSTANCE.getUUID();
    }

    /**
     * Checks the cloud's certificate and host name against the platform's trusted issuers.
     */
    public static MySSLSocketFactory getMySSLSocketFactory() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            MySSLSocketFactory sf = new MySSLSocketFactory(trustStore) {
                @Override
                public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                        throws IOException {
                    return javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory()
                            .createSocket(socket, host, port, autoClose);
                }

                @Override
                public Socket createSocket() throws IOException {
                    return javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory().createSocket();
                }
            };
            sf.setHostnameVerifier(MySSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            return sf;
        } catch (Exception e) {
            LOG.e("ssl " + e);
            return null;
        }
    }

    /**
     * Fetches the UAC token and the addresses of the account and push services, and keeps them.
     * With isLogin the sign-in is sent again once the token is here.
     */
    public static void doDownloadUacToken(final Context context, final boolean isLogin) {
        String url = APIURL.INSTANCE.getAPI_AM_URL() + "/uac/token?uuid=" + getMyUUID();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (!"200".equals(json.optString("status"))) {
                        return;
                    }
                    AMToken = json.getString("token");
                    AMuacIP = json.optString("uac");
                    AMpsbIP = json.optString("psb");
                    Cache cache = MainApplication.mApp.getCache();
                    cache.setAMToken(AMToken);
                    cache.setAMuacIP(AMuacIP);
                    cache.setAMpsbIP(AMpsbIP);
                    CGI.INSTANCE.setUAC_TOKEN(AMToken);
                    APIURL.INSTANCE.initApiAmUrl(context);
                    if (isLogin) {
                        EventBusFactory.postEvent(new LoginUserEvent());
                    }
                } catch (JSONException e) {
                    LOG.e("uac token " + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LOG.e("uac token failed " + statusCode);
            }
        });
    }

    /**
     * True once a UAC token is here, so that a sign-in can be sent.
     */
    public static boolean checkLoginToke() {
        return !TextUtils.isEmpty(token());
    }

    // ---------------- paths ----------------

    /** The folder the app's pictures, recordings and downloads go under. */
    public static String getSDPathPic() {
        return SD_SAVE_PIC_PATH;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** A camera's snapshot folder; NativeAgent makes it when it saves the first one. */
    public static String getIP116sSnapshotPath(String deviceId) {
        return getSDPathPic() + "/OX/" + deviceId + "/snapshot";
    }

    public static String getIP116sSnapshotPath(String deviceId, String fileName) {
        return getIP116sSnapshotPath(deviceId) + "/" + fileName;
    }

    /** A camera's recordings folder. */
    public static String getIP116sRecordPath(String deviceId) {
        return getSDPathPic() + "/OX/" + deviceId + "/record";
    }

    public static String getIP116sRecordPath(String deviceId, String fileName) {
        return getIP116sRecordPath(deviceId) + "/" + fileName;
    }

    /** The folder the binding QR codes of a device are saved in. */
    public static String getQRPath(String gid) {
        return getSDPathPic() + "/OX/QR/" + gid;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        if (file.exists() && !file.delete()) {
            LOG.e("cannot delete " + file);
        }
    }

    // ---------------- checks and versions ----------------

    /** The phone's language as SystemUy.getLanguage gives it ("cn" for Chinese). */
    public static String getLanguage() {
        return getLanguage(MainApplication.mApp);
    }

    public static boolean isCheckEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** This app's version name, e.g. "2.1.0". */
    public static String getAppVersion() {
        return getAppVersionName(MainApplication.mApp);
    }

    public static String getAppVersionName(Context ctx) {
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares two dotted versions part by part as numbers ("v" in front is ignored): 1 when a is
     * newer than b, 0 when they are the same, -1 when a is older.
     */
    public static long compareVersion(String a, String b) {
        String[] x = versionParts(a);
        String[] y = versionParts(b);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? versionNumber(x[i]) : 0;
            long q = i < y.length ? versionNumber(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    private static String[] versionParts(String version) {
        String v = version == null ? "" : version.trim();
        if (v.startsWith("v") || v.startsWith("V")) {
            v = v.substring(1);
        }
        return v.split("\\.");
    }

    private static long versionNumber(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        try {
            return digits.isEmpty() ? 0 : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The "status" of a reply's JSON body, "" when the body has none. */
    public static String getStatus(byte[] body) {
        try {
            return new JSONObject(body == null ? "" : new String(body)).getString("status");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The message for a status the account service answered (see the cloud's statuses in
     * stubs/cloud): the app's selnevik_toast_* text, found by name so that this class pins no
     * resource id; anything unknown reads as a failed request.
     */
    public static String getFailType(String status) {
        String name;
        if ("200".equals(status)) {
            name = "selnevik_toast_status_ok";
        } else if ("462".equals(status)) {
            name = "selnevik_toast_status_accounterror";
        } else if ("463".equals(status)) {
            name = "selnevik_toast_status_useralreadyexist";
        } else if ("464".equals(status)) {
            name = "selnevik_toast_status_yanzhengmacuowu";
        } else if ("465".equals(status)) {
            name = "selnevik_toast_status_unauthorized";
        } else if ("466".equals(status)) {
            name = "selnevik_toast_zhanghaoweizhuce";
        } else {
            name = "selnevik_toast_status_badrequest";
        }
        Context ctx = MainApplication.mApp;
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        if (id == 0) {
            id = ctx.getResources().getIdentifier("selnevik_toast_status_badrequest", "string", ctx.getPackageName());
        }
        return id == 0 ? status : ctx.getString(id);
    }

    // ---------------- addresses of the cloud ----------------
    // Every account-service address ends with the UAC token; an unknown or expired token is
    // answered with status 465.

    /** The UAC token: the one fetched or signed in with, else the one kept from the last run. */
    private static String token() {
        String token = CGI.INSTANCE.getUAC_TOKEN();
        if (token == null) {
            token = AMToken;
        }
        return token == null ? "" : token;
    }

    /** An account-service address: the path, each name with its value, then the token. */
    private static String amUrl(String path, String... query) {
        StringBuilder url = new StringBuilder(APIURL.INSTANCE.getAPI_AM_URL()).append(path).append('?');
        for (int i = 0; i + 1 < query.length; i += 2) {
            url.append(query[i]).append('=').append(APIURL.INSTANCE.enc(query[i + 1])).append('&');
        }
        return url.append("token=").append(token()).toString();
    }

    /**
     * Sign-in. The password goes in the "dcsn" header, which the callers set; the second argument
     * (they pass "") is not put in the address. The reply: status 200 with "token" and "prvt"
     * (empty until the privacy terms are accepted), 462 wrong password, 466 not registered, 465
     * for the token.
     */
    public static String userLogin2(String email, String pwd) {
        return amUrl("/uac/login", "email", email);
    }

    /** Sign-out of this install; the token names it, so the password is not sent. */
    public static String userLogout2(String email, String pwd) {
        return amUrl("/uac/logout", "email", email);
    }

    /** Sends a code to a registered address for a new password (466 when not registered). */
    public static String resetPw2(String email) {
        return amUrl("/uac/pw/reset", "email", email);
    }

    /** Sends the sign-up code to a new address (463 when it is registered already). */
    public static String uResendAct2(String email) {
        return amUrl("/uac/signup", "email", email);
    }

    /** Deletes the account, with the devices it administers; the password goes in "dcsn". */
    public static String deleteUser2(String email, String pwd) {
        return amUrl("/uac/user/del", "email", email);
    }

    /** Records that the account accepted the privacy terms. */
    public static String setPrivacy(String email) {
        return amUrl("/uac/privacy", "email", email);
    }

    /**
     * Sets the password with the code sent by uResendAct2 (the account is made) or resetPw2; the
     * new password goes in the "dcsn" header. 464 when the code is wrong.
     */
    public static String setPw2(String email, String code) {
        return amUrl("/uac/pw/set", "email", email, "code", code);
    }

    /** The app's latest version: {"status":"200","version":...,"url": its package}. */
    public static String getAppLastVersion2() {
        return amUrl("/uac/app/version");
    }

    public static String getDevicelist2(String email) {
        return APIURL.INSTANCE.getDevicesUrl(email);
    }

    /**
     * Takes a device off an account; the admin's delete takes it off every account it is shared
     * with.
     */
    public static String delteDevice2(String email, String gid) {
        return amUrl("/uac/dev/del", "email", email, "deviceID", gid);
    }

    /**
     * Puts a device on an account. auth is "admin" (or "admin:key" with the key the device gave
     * during set-up), "advance" or "general" (a share); period ("yyyyMMdd-yyyyMMdd"), time
     * ("HHmm-HHmm") and day (week days, 1 Monday to 7 Sunday) limit a general share. Failures: 468
     * the device has another admin, 467 sharing a device that has no admin, 600 the account has
     * the device already.
     */
    public static String addDevice2(String email, String gid, String timezone, String auth, String period,
                                    String time, String day) {
        return amUrl("/uac/dev/add", "email", email, "deviceID", gid, "timezone", timezone, "auth", auth,
                "period", period, "time", time, "day", day);
    }

    /**
     * The same with the device's model id in fourth place ("903" hub, "130" camera, "300"
     * doorbell), as AddEquipmentFragment and SelnevikBaseFragment pass it. AW1APGuideFragment
     * passes (email, id, time zone, "admin[:key]", "admin", tag, "", "") instead; the cloud keeps
     * AddEquipmentFragment's reading, under which that call still adds the hub as admin (its
     * "admin[:key]" lands on the model and is not taken as one). SelnevikBaseFragment's fifth to
     * eighth values (name, mode, versions) are no auth and are refused (400).
     */
    public static String addDevice2(String email, String gid, String timezone, String model, String auth,
                                    String period, String time, String day) {
        return amUrl("/uac/dev/add", "email", email, "deviceID", gid, "timezone", timezone, "model", model,
                "auth", auth, "period", period, "time", time, "day", day);
    }

    /** The name a share's partner is known by (shareAlias) on one of the account's devices. */
    public static String setShareAlias2(String email, String gid, String alias) {
        return amUrl("/uac/share/alias", "email", email, "deviceID", gid, "alias", alias);
    }

    /**
     * Posted {"devices":[{deviceID[, userEmail, auth, shareAlias, period, time, day, timezone,
     * deviceAlias]}]}: the given fields of each share are saved, and the reply lists every account
     * of each device named ({"status":"200","devices":[{deviceID, users:[...]}]}).
     */
    public static String AccountListInfo2() {
        return amUrl("/uac/share/list");
    }

    /** The cloud storage service's sign-in (POST {email, password}). */
    public static String getSelnevikCloudLoginURL() {
        return APIURL.INSTANCE.getCloudLoginUrl();
    }

    /** The cloud's page for a lost phone. */
    public static String getWebUrl() {
        return APIURL.INSTANCE.getWebUrl();
    }

    /**
     * The latest firmware of the device's model: {"mcuFW":"{fwVer, summary, forceUpdate, url}"}
     * (mcuFW is JSON text).
     */
    public static String getfwInfo(String gid, String currentFw) {
        return amUrl("/uac/fw/info", "deviceID", gid, "fwVer", currentFw);
    }

    /** Checks that the cloud knows the time zone (an id such as "Europe/Berlin"). */
    public static String getTimeZoneUrl(String timeZoneId) {
        return amUrl("/uac/tz/check", "tz", timeZoneId);
    }

    /**
     * The push settings of the account's devices, or of one: {"status","data":[{deviceID,
     * pushEmail, emailEn, pushEn, wxEn, notifyEn, tone, pushEmailArr:[{email, enable}]}]}. The
     * callers send the password in "dcsn"; 467 when the account has no such device.
     */
    public static String getPsbInfo2(String user, String pwd, String gid) {
        return amUrl("/uac/psb/info", "email", user, "deviceID", gid);
    }

    /** Sends a code to an alarm e-mail address; addPushEmail adds it with that code. */
    public static String getEmailVerifyCode(String gid, String email) {
        return amUrl("/uac/psb/email/code", "deviceID", gid, "email", email);
    }

    /** Adds an alarm e-mail address to the device (464 for a wrong code). */
    public static String addPushEmail(String gid, String email, String code) {
        return amUrl("/uac/psb/email/add", "deviceID", gid, "email", email, "code", code);
    }

    /**
     * The wx bindings (POST {appID, op, deviceID, userEmail[, openid, enable]}): op "bindlist"
     * gives {"status","list":[{openid, nickname, headimgurl, enable}]}, "qrcode" the address of the
     * image to scan ({"url"}), "pushen" and "rm" switch or remove one binding.
     */
    public static String getWeChat() {
        return amUrl("/uac/psb/wx");
    }

    // ---------------- requests ----------------

    private static AsyncHttpClient newClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(getMySSLSocketFactory());
        return client;
    }

    private static Cache cache() {
        return MainApplication.mApp.getCache();
    }

    private static void postJson(Context ctx, String url, JSONObject json, AsyncHttpResponseHandler handler) {
        ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes(Charset.forName("UTF-8")));
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        newClient().post(ctx, url, entity, "application/json", handler);
    }

    /** Hands a JSON reply on to the callback. */
    private static JsonHttpResponseHandler toCallback(final PushMessCallback callback) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.pushMessSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.pushMessFail(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.pushMessFail(statusCode, headers, throwable, null);
            }
        };
    }

    /** Logs the outcome of a request whose reply nobody reads. */
    private static AsyncHttpResponseHandler logOnly(final String what) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LOG.e(what + " failed " + statusCode);
            }
        };
    }

    /** Where the account's picture is kept on the phone. */
    private static File headFile(String email) {
        return new File(getSDPathPic() + "/OX/head/" + email + ".jpg");
    }

    private static void saveHead(String email, byte[] image) throws IOException {
        File file = headFile(email);
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            throw new IOException("cannot make " + file.getParent());
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(image);
        } finally {
            out.close();
        }
        cache().setAccountImageURI(email, file.getPath());
    }

    /**
     * Fetches the account's picture, keeps it as the account's image and tells the screens; an
     * account without one is left as it is.
     */
    public static void sendGetUserPhoto(final String email) {
        newClient().get(amUrl("/uac/user/photo", "email", email), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    saveHead(email, responseBody);
                    EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
                } catch (IOException e) {
                    LOG.e("head " + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LOG.i("no head " + statusCode);
            }
        });
    }

    /** Fetches the signed-in account's name into the cache and tells the screens. */
    public static void sendGetUserInfo() {
        newClient().get(amUrl("/uac/user/info", "email", cache().getUsername()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.has("alias")) {
                    cache().setUserNickname(response.optString("alias"));
                    EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
                }
            }
        });
    }

    /** Uploads the cached nickname as the account's name. */
    public static void setUserAlias() {
        newClient().get(amUrl("/uac/user/alias", "email", cache().getUsername(), "alias",
                cache().getUserNickname()), logOnly("alias"));
    }

    /**
     * Keeps the picture at uri as the account's image and uploads it.
     */
    public static void setHeadIcon(Uri uri) throws IOException {
        InputStream in = MainApplication.mApp.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no image at " + uri);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        String email = cache().getUsername();
        saveHead(email, bytes.toByteArray());
        ByteArrayEntity entity = new ByteArrayEntity(bytes.toByteArray());
        newClient().post(MainApplication.mApp, amUrl("/uac/user/photo", "email", email), entity, "image/jpeg",
                logOnly("head"));
    }

    /** This phone's push channel token, which the cloud sends alarms to. */
    private static String pushToken() {
        String token = cache().getGCMToken();
        return token == null ? "" : token;
    }

    /**
     * Fetches the push settings of the account's devices and keeps each device's notification
     * switch, which decides whether arm/disarm events are shown.
     */
    public static void sendGetPsbInfo(String email) {
        newClient().get(amUrl("/uac/psb/info", "email", email), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject device = data.optJSONObject(i);
                    if (device != null && device.has("notifyEn")) {
                        cache().setDeviceNotifyEn(device.optString("deviceID"), device.optString("notifyEn"));
                    }
                }
            }
        });
    }

    /** Stops alarms of one device coming to this phone. */
    public static void sendPsbUserRemoveSub(String gid) {
        newClient().get(amUrl("/uac/psb/unsub", "deviceID", gid, "pushToken", pushToken()), logOnly("unsub"));
    }

    /**
     * Sets the devices whose alarms come to this phone to those in the list (Accounts or device
     * ids); an empty list stops them all.
     */
    public static void psbUserListSub(List<?> list, Activity activity) throws JSONException {
        JSONArray devices = new JSONArray();
        for (Object item : list) {
            devices.put(item instanceof Account ? ((Account) item).getGid() : String.valueOf(item));
        }
        JSONObject json = new JSONObject();
        json.put("pushToken", pushToken());
        json.put("devices", devices);
        postJson(activity, amUrl("/uac/psb/sub", "email", cache().getUsername()), json, logOnly("sub"));
    }

    /** Saves the device's tone and its e-mail, wx and notification switches ("1"/"0"). */
    public static void psbListSort(String tone, String gid, String emailEn, String wxEn, String notifyEn,
                                   PushMessCallback callback) {
        newClient().get(amUrl("/uac/psb/set", "deviceID", gid, "tone", tone, "emailEn", emailEn, "wxEn", wxEn,
                "notifyEn", notifyEn), toCallback(callback));
    }

    /**
     * Saves which of the device's alarm e-mail addresses get alarms (POST {deviceID,
     * pushEmailArr:[{email, enable}]}); addresses are added only with a code (addPushEmail).
     */
    public static void setPushSelect(List<PushEmail> list, String gid, PushMessCallback callback) {
        try {
            JSONArray emails = new JSONArray();
            for (PushEmail email : list) {
                JSONObject row = new JSONObject();
                row.put("email", email.getEmail());
                row.put("enable", email.getEnable());
                emails.put(row);
            }
            JSONObject json = new JSONObject();
            json.put("deviceID", gid);
            json.put("pushEmailArr", emails);
            postJson(MainApplication.mApp, amUrl("/uac/psb/emails"), json, toCallback(callback));
        } catch (JSONException e) {
            LOG.e("push emails " + e);
        }
    }

    public static void delPushEmail(String gid, String email) {
        newClient().get(amUrl("/uac/psb/email/del", "deviceID", gid, "email", email), logOnly("email del"));
    }

    /** One wx operation on the device's bindings, as the settings screens post it. */
    private static void postWx(String op, String gid, String openid, String enable, PushMessCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("appID", "YOUR_APP_ID");
            json.put("op", op);
            json.put("deviceID", gid);
            json.put("userEmail", cache().getUsername());
            if (openid != null) {
                json.put("openid", openid);
            }
            if (enable != null) {
                json.put("enable", enable);
            }
            postJson(MainApplication.mApp, getWeChat(), json,
                    callback == null ? logOnly("wx " + op) : toCallback(callback));
        } catch (JSONException e) {
            LOG.e("wx " + e);
        }
    }

    /** Asks for the device's binding QR code; the reply's "url" is the image. */
    public static void sendGetQRCode(String gid, PushMessCallback callback) {
        postWx("qrcode", gid, null, null, callback);
    }

    public static void setPushWXEnable(String gid, String openid, String enable, PushMessCallback callback) {
        postWx("pushen", gid, openid, enable, callback);
    }

    public static void delBind(String gid, String openid) {
        postWx("rm", gid, openid, null, null);
    }

    /**
     * Downloads an image and waits for it: call it off the main thread. Null when it cannot be
     * had.
     */
    public static Bitmap getImage(String url) {
        final Bitmap[] image = new Bitmap[1];
        SyncHttpClient client = new SyncHttpClient();
        client.setSSLSocketFactory(getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    image[0] = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LOG.e("image " + url + " " + statusCode);
            }
        });
        return image[0];
    }
}
