/*
 * Stand-in for the player's drawing library libAVPlayer: the OpenGL view calls of
 * com.base.jninative.NativeAgent (init, step, stepGlRender, initGlRender).
 * No frame is decoded in the stand-in, so nothing is drawn: the calls only keep the view
 * geometry the app passed, the last values per call kind.
 */
#include <jni.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_base_jninative_NativeAgent_##name

static int view_w, view_h, view_channel, canvas, canvas_w, canvas_h;
static float move_x, move_y, scale = 1;

JNI(void, init)(JNIEnv *env, jclass cls, jint w, jint h, jint channel)
{
    view_w = w;
    view_h = h;
    view_channel = channel;
}

JNI(void, step)(JNIEnv *env, jclass cls, jfloat dx, jfloat dy, jfloat k)
{
    move_x = dx;
    move_y = dy;
    scale = k;
}

JNI(void, stepGlRender)(JNIEnv *env, jclass cls, jstring id, jfloat left, jfloat top, jfloat k)
{
    move_x = left;
    move_y = top;
    scale = k;
}

JNI(void, initGlRender)(JNIEnv *env, jclass cls, jstring id, jint canvas_id, jint w, jint h)
{
    canvas = canvas_id;
    canvas_w = w;
    canvas_h = h;
}
