/*
 * Stand-in for the devices' native SDK libQBase: declarations shared by its parts
 * (callbacks.c, memcache.c, mqtt.c, device.c). See callbacks.c for how callbacks reach Java.
 */
#ifndef QBASE_H
#define QBASE_H

#include <jni.h>

/* JNIEnv of the calling thread; a thread the VM does not know is attached (and detached when
 * it ends). NULL before the library is loaded. */
JNIEnv *qb_env(void);

/* Java string -> malloc'd UTF-8 (NULL for null); UTF-8 bytes -> Java string (len < 0: strlen). */
char *qb_utf8(JNIEnv *env, jstring s);
jstring qb_jstr(JNIEnv *env, const char *s, int len);

/* onMqttMessageCallback, called at once on the calling thread (a libmosquitto thread). */
void qb_cb_mqtt(int code, int status, const char *msg, int msglen, const char *player,
                const char *topic, const char *payload, int paylen);

/* Device replies: queued, then delivered in order by one worker thread. */
void qb_post_msg(int code, const char *s);                  /* onNativeMsgCallBack */
void qb_post_video(int code, int type);                     /* onNativeVideoCallBack */
void qb_post_size(int a, int b, int c, int d);              /* onWidthHeightMessage */
void qb_post_playback(int playtime);                        /* onNativePlaybackCallBack */
void qb_post_sdtime(int channel, int count, const int *times, const int *types);
void qb_post_image(const unsigned char *data, int len, int channel); /* onMediaImage */

#endif
