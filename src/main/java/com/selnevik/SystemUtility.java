package com.selnevik;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.base.data.APIURL;
import com.base.data.CGI;
import com.base.data.Cache;
import com.base.event.LoginUserEvent;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyStore;
import java.util.UUID;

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
     * Accepts the cloud's certificate whatever its host or issuer.
     */
    public static MySSLSocketFactory getMySSLSocketFactory() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(MySSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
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
}
