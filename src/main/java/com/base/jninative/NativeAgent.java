/*
 * Bridges the app to native player, device and broker code: most public methods forward directly
 * to native methods, while callback methods such as onNativeMsgCallBack, onMqttMessageCallback and
 * onNativeVideoCallBack turn incoming codes into events posted on the app event bus. GL surfaces
 * and renderers are kept per device ID in static maps, filled by initDevicesABView and looked up
 * again by onConnectAndStartPlayer, which makes one of them the current surface that render
 * requests and zoom use. Decoded image frames are cached by channel in imageCache for
 * DisplayImage. The native libraries must be loaded, for example through LoadLibraries, before any
 * native method here is called.
 */
package com.base.jninative;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.widget.ImageView;

import com.base.avplayer.DeviecesGLRenderer;
import com.base.avplayer.GLRenderer;
import com.base.database.Account;
import com.base.database.IP116sSdTime;
import com.base.database.SelnevikManager;
import com.base.event.CallSnapEvent;
import com.base.event.MediaMsgEvent;
import com.base.event.OnConnectCallbackDIB;
import com.base.event.OnDisconnectCallbackDIB;
import com.base.event.OnMessageCallbackDIB;
import com.base.event.P2PstatusEvent;
import com.base.event.PlayBackEvent;
import com.base.event.PlayerEvent;
import com.base.event.PlayerPTSEvent;
import com.base.event.VideoSizeEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.FGI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class NativeAgent {

    /**
     * Each constructor overwrites this, so getInstance returns the most recently constructed
     * agent, not necessarily the first one.
     */
    private static NativeAgent instance;

    public String mDeviceID;
    /**
     * Keyed by device ID and filled only by initDevicesABView; this class never removes entries,
     * and a second call for the same ID replaces the earlier surface and renderer.
     */
    public static HashMap<String, GLSurfaceView> mGLSurfaceViewHMap = new HashMap<>();
    public static HashMap<String, DeviecesGLRenderer> mGLRendererHMap = new HashMap<>();
    /**
     * Surface redrawn by onNativeVideoCallBack code 0 and by zoomView; it is null until
     * initOneABView or onConnectAndStartPlayer sets it.
     */
    public GLSurfaceView mGLSurfaceView;
    private DeviecesGLRenderer mGLRenderer = null;

    /**
     * Keyed by channel number as text and filled by onMediaImage; a new frame for the same channel
     * replaces the previous bitmap.
     */
    public HashMap<String, Bitmap> imageCache = new HashMap<>();

    public NativeAgent() {
        instance = this;
    }

    public NativeAgent(JinNativeCallBack back) {
        instance = this;
    }

    public final synchronized HashMap<String, Bitmap> getImgaCacheMap() {
        return imageCache;
    }

    /**
     * Creates an agent lazily only when none exists yet; there is no locking, and any later
     * constructor call replaces the instance returned here.
     */
    public static NativeAgent getInstance() {
        if (instance == null) {

            instance = new NativeAgent();
        }

        return instance;
    }


    //===============初始化一路或多路播放===============//
    public void initDevicesABView(String deviceID, GLSurfaceView mGLSurfaceView) {
        // Client version 2 requests an OpenGL ES 2.0 context; GLSurfaceView requires this to be
        // set before setRenderer is called.
        mGLSurfaceView.setClickable(false);
        mGLSurfaceView.setEGLContextClientVersion(2);
        DeviecesGLRenderer mDeviecesGLRenderer = new DeviecesGLRenderer(deviceID);

        mGLSurfaceView.setRenderer(mDeviecesGLRenderer);
        // With RENDERMODE_WHEN_DIRTY a frame is drawn only when requestRender is called, which
        // onNativeVideoCallBack code 0 does for the current surface.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.requestRender();

        mGLSurfaceViewHMap.put(deviceID, mGLSurfaceView);
        mGLRendererHMap.put(deviceID, mDeviecesGLRenderer);

    }


    //===============断开重连播放===============//
    public void onConnectAndStartPlayer(String deviceId) {
        // Both lookups yield null for a device never passed to initDevicesABView, leaving no
        // surface for later render requests, so initDevicesABView must run first.
        mGLSurfaceView = mGLSurfaceViewHMap.get(deviceId);
        mGLRenderer = mGLRendererHMap.get(deviceId);

        // Steps run in order: connect (which also calls initPlayer), start the player, then
        // request the live stream.
        onConnect(deviceId);
        onStartPlayer();


        avStartLive();
    }

    //===============初始化单路播放===============//
    public void initOneABView(String deviceID, GLSurfaceView mGLSurfaceView) {
        // Replaces the current surface with this single view; the GLRenderer created below is not
        // recorded in the per-device maps.
        this.mGLSurfaceView = mGLSurfaceView;
        initOpenglRender(deviceID);

    }

    private void initOpenglRender(String deviceId) {
        // Unlike the multi-view setup, which makes its surface non-clickable, this surface is
        // focusable and long-clickable.
        mGLSurfaceView.setFocusable(true);
        mGLSurfaceView.setLongClickable(true);
        mGLSurfaceView.setEGLContextClientVersion(2);
        GLRenderer mRenderer = new GLRenderer(deviceId);
        mGLSurfaceView.setRenderer(mRenderer);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.requestRender();
    }
    public void StepViewGlRender(String devicesID, float dx, float dy, float k) {
            stepGlRender(devicesID,dx,dy, k);
    }
    public void InitDeviceView(String deviceID, int width, int higth) {
        // Canvas ID by device family: 3 for DB30 or WDB80, 1 for PT180H, and 0 for everything
        // else, including ip116 devices, whose branch leaves the default unchanged.
        int canvasId = 0;
        if (FGI.INSTANCE.isDB30Device(deviceID) || FGI.INSTANCE.isWDB80(deviceID)) {
            canvasId = 3;
        } else if (FGI.INSTANCE.isPt180HDevice(deviceID)) {
            canvasId = 1;
        } else if (FGI.INSTANCE.ip116Device(deviceID)) {
        }
        initGlRender(deviceID, canvasId,width, higth);
    }


    //===============连接设备===============//
    public void onConnect(String deviceId) {
        // A null ID returns before initPlayer runs, so no native call is made.
        if (deviceId == null) return;
        int type = 1;
        int mscreenType = 0;

        // The device ID is inserted into a fixed command string; for example, ID "A1" gives
        // "00s/01/x/300/A1/post/111".
        String create_socket = "00s" + "/01" + "/x" +"/300"+ "/" + deviceId + "/post/111";

        // The player is re-initialised on every connect, before avConnect.
        initPlayer();
        // type and mscreenType start at 1 and 0; DB30 or WDB80 gives 3 and 2, PT180H keeps 1 and
        // 0, and ip116 gives 0 and 0.
        if (FGI.INSTANCE.isDB30Device(deviceId) || FGI.INSTANCE.isWDB80(deviceId)) {
            type = 3;
            mscreenType = 2;
        } else if (FGI.INSTANCE.isPt180HDevice(deviceId)) {
            type = 1;
        } else if (FGI.INSTANCE.ip116Device(deviceId)) {
            type = 0;
        }
        avConnect(deviceId, create_socket, type, mscreenType);
    }


    //========= 播放 ===========//
    public void startPlayer() {
        // Starts the player before requesting live video, the same order onConnectAndStartPlayer
        // uses.
        startPlay();
        avStartLive();
    }

    //======= 恢复回放 =====//
    public void onResumePlayback() {
        isPause = false;
        avResumePlayback();
    }

    //=========== 暂停播放 ============//
    public void onPausePlayback() {
        isPause = true;
        avPausePlayback();
    }

    public void startPlay() {
        onStartPlayer();
    }

    //========= 回放 ===========//
    public void startPlayBack(String createSocket, int status, int begin_time, int stop_time) {
        // The player is started before the playback request; the int begin and stop times widen to
        // long for the native call.
        startPlay();
        avStartPlayback(status, createSocket, begin_time, stop_time);
    }

    //========= 开始录像 ===========//
    public void startSave(String filePath, String fileName) {
        // Creates the folder and any missing parents first; the mkdirs result is not checked, so
        // the native call receives the joined path even if creation failed.
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        onStartRecordMP4(filePath + "/" + fileName);
    }

    //=========== 截图 ============//
    public void snapshot(String filePath, String fileName) {
        // Uses the same folder handling as startSave and passes the joined path to native code;
        // the native int result is not returned.
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        onSnapshot(filePath + "/" + fileName);
    }


    //=========== 开启说话 ============//
    public void startAudioIn() {
        onStartAudio();
    }

    //=========== 停止说话 ===========//
    public void stopAudioIn() {
        onStopAudio();
    }

    //=========== 声音静音 ===========//
    public void setAudioMute(int flag) {
        onAudioMute(flag);
    }

    //=========== 停止播放、停止接听 ===========//
    public void stopPlayer() {
        // Stops the native session with avStop before stopping the player.
        avStop();
        onStopPlayer();
    }
    //=========== 放大 ===========//
    public void zoomView(float width, float height, float scale) {
        // Zoom is applied through a static GLRenderer method, then the current surface is redrawn,
        // so mGLSurfaceView must already be set.
        GLRenderer.zoom(width, height, scale);
        mGLSurfaceView.requestRender();
    }

    //=========== 步骤同View缩放一模一样 ===========//
    public void InitView(int idrawerWidth, int screenHeight, int width) {
        init(idrawerWidth, screenHeight, width);
    }

    //=========== 步骤同View缩放一模一样 ===========//
    public void StepView(float dx, float dy, float k) {
        step(dx,dy,k);
    }
    public void FindDevice(String deviceID) {
        avFindDevice(deviceID);
    }
    public void getWifiAndSetTimeZone(String deviceID, String timeZoon) {
        avGetWifiAndSetTimeZone(deviceID, timeZoon);
    }

    //=========== 给设备配网 ===========//
    public void sendWiFiSet(int type, String ssid, String mPasswd, String deviceId, String address) {
        avSetWifi(type, ssid, mPasswd, deviceId, address);
    }

    //=========== SBroker ===========//
    public void NativeSetCallBack() {
        setCallBack();
    }

    public void NativeAddMqttClientDIB(String host, String account, int port, String userName, String passwd,
                               String caFile, String certFile) {
        // All arguments pass through to addMqttClient in the same order.
        addMqttClient(host, account,port ,userName,passwd,caFile,certFile);
    }

    public void NativeSubscribeTopicDIB(String deviceId, String account) {
        // deviceId and account fill the native dibDevId and topic parameters.
        onMqttSubTopic(deviceId,account);
    }

    public void NativeRemoveMqttDIB(String deviceId, String account) {
        onMqttUnSubTopic(deviceId,account);
    }
    public void NativeDestroyMqttDIB(String deviceId) {
        destroyMqtt(deviceId);
    }


    //=========== SBroker ===========//
    public void NativePublishMessage(String id, String values, String deviecesID) {
        onMqttPublishMsg(id, values, deviecesID);
    }

    /**
     * 获取密码和设备ID到C++
     */
    public void onGetPasswdFetch(String account, long passwd) {
        // The long passwd value is forwarded unchanged with the account string.
        avGetPasswdFetch(account, passwd);
    }

    //========= 停止录像 ===========//
    public void stopSave() {
        onStopRecordMP4();
    }

    //=========== 截图 ============//
    public void onSnapshot() {
        avSnapshot();
    }

    //=========== 接听或拒绝 ============//
    public void onAnswer(int type) {
        avAnswer(type);
    }

    //=========== 挂断 ============//
    public void onDisConnect() {
        avDisConnect();
    }

    //=========== Android接收数据 ===========//
    public void onMqttMessageCallback(int code, int status, String msg, String playerId, String topic, String payload) {
        // Codes 0, 1 and 2 each post their own event type; any other code is ignored and posts
        // nothing.
        if (code == 0) { // 主动推送消息
            EventBusFactory.getInstance().post(new OnMessageCallbackDIB(playerId, msg, topic, payload));
        } else if (code == 1) { // connect broker
            // Status is stored only when playerId is non-empty and resolves to an account, and it
            // is stored before the event is posted, so listeners see the updated status; the event
            // is posted in either case.
            if (playerId != null && !playerId.isEmpty()) {
                Account account = SelnevikManager.getAccountManager().getAccount(playerId);
                if (account != null) {
                    account.setMqttStatus(status);
                }
            }

            EventBusFactory.getInstance().post(new OnConnectCallbackDIB(playerId, msg, status));
        } else if (code == 2) { // disconnect broker
            EventBusFactory.getInstance().post(new OnDisconnectCallbackDIB(playerId, msg));
        }
    }

    public void onNativeMsgCallBack(int code, String id) {
        // Codes 11 and 21 also update the account's P2P flag. Codes 21 and 22 post a
        // P2PstatusEvent without the id. Every other code, including 10 and 100, posts a
        // MediaMsgEvent carrying both the code and the id.
        if (code == 10) {//开启视频成功
            EventBusFactory.getInstance().post(new MediaMsgEvent(code, id));
        } else if (code == 11) {//P2P连接成功

            EventBusFactory.getInstance().post(new MediaMsgEvent(code, id));
            Account account = SelnevikManager.getAccountManager().getAccount(id);
            if (account != null) {
                account.setP2PConnect(true);
            }
        } else if (code == 21) {//P2P连接失败
            EventBusFactory.getInstance().post(new P2PstatusEvent(21));
            Account account = SelnevikManager.getAccountManager().getAccount(id);
            if (account != null) {
                account.setP2PConnect(false);
            }
        } else if (code == 22) {//P2P连接是中继
            EventBusFactory.getInstance().post(new P2PstatusEvent(22));
        } else if (code == 100) {
            EventBusFactory.getInstance().post(new MediaMsgEvent(code, id));
        } else {
            EventBusFactory.getInstance().post(new MediaMsgEvent(code, id));
        }
    }

    private boolean isPause = false;

    public void onNativeVideoCallBack(int code, int type) {
        // Code 0 redraws the current mGLSurfaceView. Code 1 maps type 0 to PlayerEvent(0) and type
        // 1 (buffering) to PlayerEvent(1), and other types post nothing.
        if (code == 0) {//C++请求渲染
            // mGLSurfaceView must be set before code 0 arrives, since the redraw goes to whichever
            // surface is current.
            mGLSurfaceView.requestRender();
        } else if (code == 1) {
            if (type == 0) {
                EventBusFactory.getInstance().post(new PlayerEvent(type));
            } else if (type == 1) {
                EventBusFactory.getInstance().post(new PlayerEvent(1));
            }
        }
    }

    /**
     * 设备视频宽高
     */
    public void onWidthHeightMessage(int code, int width, int height, int timestamp) {
        EventBusFactory.getInstance().post(new VideoSizeEvent(width, height, width, height));

    }

    /**
     * 回放的当前播放时间
     */
    public void onNativePlaybackCallBack(int playtime) {
        EventBusFactory.getInstance().post(new PlayerPTSEvent(playtime));
    }

    /**
     * The same list is reused: each call clears it, so a posted PlayBackEvent holds a list that
     * the next call empties and refills.
     */
    private ArrayList<IP116sSdTime> sdTimeList = new ArrayList<>();

    public void onNativeSDPlayBackTime(int channels, int count, int[] times, int[] types) {
        sdTimeList.clear();

        // Reads only the first count entries, so times and types must each hold at least count
        // values; type 0 maps to "01" and any other value to "02", so types {0, 5} give "01",
        // "02".
        for (int i = 0; i < count; i++) {
            IP116sSdTime sdTime = new IP116sSdTime();
            sdTime.setTime(times[i]);
            if (types[i] == 0) {
                sdTime.setRecdType("01");
            } else {
                sdTime.setRecdType("02");
            }
            sdTimeList.add(sdTime);
        }

        EventBusFactory.getInstance().post(new PlayBackEvent(channels, count, sdTimeList));

    }


    //========== App接收数据 =========//
    public void onMediaImage(byte[] imgeByte,int length , int channels) {
        // Rejects a null buffer, a non-positive length or a negative channel; length is checked
        // only here, and the decode below uses the whole array length.
        if (imgeByte == null || length <= 0 || channels < 0) {
            return;
        }

        // BitmapFactory returns null for data it cannot decode; the frame is then dropped with no
        // caching and no event.
        Bitmap snapshotKey = BitmapFactory.decodeByteArray(imgeByte, 0, imgeByte.length);
        if (snapshotKey == null) {
            return;
        }
        // The key is the channel as text, so channel 2 is stored as "2", the same kind of key
        // DisplayImage looks up.
        getImgaCacheMap().put(channels + "", snapshotKey);
        EventBusFactory.getInstance().post(new CallSnapEvent(snapshotKey));

    }

    /**
     * 根据Key获取图片显示到ImageView
     */
    public void DisplayImage(ImageView imageView, String id) {
        // An id with no cached bitmap leaves the ImageView unchanged.
        Bitmap bitmap = getImgaCacheMap().get(id);
        if (bitmap != null) {
            BitmapDrawable d = new BitmapDrawable(bitmap);
            imageView.setBackgroundDrawable(d);
        }
    }

    public static native void init(int viewWidth, int viewHight, int devicesID);

    public static native void step(float dx, float dy, float k);
    public static native void stepGlRender(String devicesID, float left, float top, float k);

    public static native void initGlRender(String devicesID, int canvasId, int width, int height);


    public static native int onStopPlayer();

    public native void initPlayer();

    public native int onStartPlayer();

    public native int onSnapshot(String fileName);

    public native int onStartRecordMP4(String fileName);

    public native int onStopRecordMP4();

    public native int onStartAudio();

    public native int onStopAudio();

    public native int onAudioMute(int muteflag);

    public native int avInit(String server, int serverPort, String pwd, int mScreenType);

    public native int avConnect(String mDeviceId, String cmdCreateSocket, int type, int mScreenType);

    public static native int avStop();

    public native int creatUdpSocket(String createUdpSocket, int length);

    public native int closeUdpSockt();

    public native int startUdpRecv();

    public native int closeTcpSockt();

    public native int creatTcpSocket(String createTcpSocket, int length);

    public native int sendTcpMsg(String cmd, int type);

    public static native void avStartPlayback(int status, String createSocket, long begin_time, long stop_time);

    public static native void avSeekPlayback(String createSocket,long seek_time);

    public static native int avStartLive();

    public static native int avGetPlaybackTimeRange(int mTimestamp);

    public static native int avPlaybackQuick(int status);

    public static native int avPausePlayback();

    public static native int avResumePlayback();

    public static native int avNotificationHistory(int status, int startTime, int endTime);

    public static native int avSendPTZ(int controlType, int action, int speed, int path);

    public static native int avSnapshot();

    public static native int avFindDevice(String deviceId);

    public static native int avSetWifi(int type, String wifi, String passwd, String flag, String trueFlag);

    public static native int addMqttClient(String host, String account, int port, String userName, String passwd,String caFile, String certFile);

    public static native int onMqttSubTopic(String dibDevId, String topic);

    public static native int onMqttPublishMsg(String dibDevId, String topic, String payload);

    public static native int onMqttUnSubTopic(String dibDevId, String topic);

    public static native int avGetPasswdFetch(String accountInfo, long value);

    public static native int avScanWifi();

    public static native int reconnectMqtt(String dibDevId);

    public static native int disconnectMqtt(String dibDevId);

    public static native int destroyAllMqtt();

    public static native int destroyMqtt(String dibDevId);

    public native void setCallBack();

    public static native int avTimeZone(String timezone);

    public static native int avMountSet(int sdaId);

    public static native int avGetWifiAndSetTimeZone(String id, String time);

    public static native int avAnswer(int answer);

    public static native int avDisConnect();

    /**
     * Loads the three libraries in a fixed order; until a library providing a native method is
     * loaded, calling that method throws UnsatisfiedLinkError.
     */
    public static void LoadLibraries() {
        System.loadLibrary("QBase");
        System.loadLibrary("webrtc_audio");
        System.loadLibrary("AVPlayer");
    }
}
