/*
 * Stand-in for the audio-processing library libwebrtc_audio: the talk and mute switches of
 * com.base.jninative.NativeAgent (onStartAudio, onStopAudio, onAudioMute).
 * No sound is captured or played; the calls keep the switches' state.
 */
#include <jni.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_base_jninative_NativeAgent_##name

static int talking, muted;

JNI(jint, onStartAudio)(JNIEnv *env, jobject thiz)
{
    talking = 1;
    return 0;
}

JNI(jint, onStopAudio)(JNIEnv *env, jobject thiz)
{
    talking = 0;
    return 0;
}

JNI(jint, onAudioMute)(JNIEnv *env, jobject thiz, jint flag)
{
    muted = flag != 0;
    return 0;
}
