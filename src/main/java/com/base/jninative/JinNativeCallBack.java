/*
 * Declares the callbacks a native media and messaging layer can deliver to Java: snapshot outcome,
 * video dimensions, playback seeking and position, recorded time ranges, broker connection and
 * messages, media messages and decoded image frames.
 */
package com.base.jninative;

public  interface JinNativeCallBack {
    public void JniSnapshotSuccesCallback();//截图成功回调
    public void JniSnapshotFailCallback();//截图失败回调
    public void JniVideoSizeCallBack(int channels, int timestamp, int width, int height);//返回视频宽高
    public void JniPlaybackSeekCallback();//回放跳转
    /**
     * Same parameter shape as NativeAgent.onNativeSDPlayBackTime, which reads times and types as
     * parallel arrays of count entries.
     */
    public void JniPlayBackTimeCallBack(int channels, int count, int[] times, int[] types);//设备录像时间段
    public void JniAmConnectCallback(String topic, String message, int flags);//SMBroker连接回调
    public void JniAmDisconnectCallback(String topic, String message);//SMBroker断开回调
    public void JniAmMsgCallback(String topic, String message, String account, String app);//返回推送消息
    public void JniAvMsgCallback(int type, String id);//音视频消息回调
    public void JniMediaImageCallBack(byte[] data,int lenth , int roleId);//返回图片帧数据
    public void JniHaveVideoCallback();//回放有录像文件
    public void JniNoHaveVideoCallback();//回放没有录像文件
    public void JniPlaybackPtsCallBack(int playtime);//当前播放时间
}
