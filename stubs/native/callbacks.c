/*
 * Stand-in for the devices' native SDK libQBase: the way back into Java.
 *
 * NativeAgent.setCallBack() keeps a global ref to the agent (the newest call wins, because
 * Robolectric may build the class in more than one sandbox) and looks the callback methods up
 * on that object's class each time. Before setCallBack no callback is made.
 * Threads that the stand-in or libmosquitto created are attached as daemons (so the VM can still
 * exit) and detached by a thread-key destructor when they end.
 * Device replies go through one queue and one worker thread, so they reach Java in the order of
 * the calls that caused them (avConnect's 11 before avStartLive's 10).
 */
#include "qbase.h"

#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

enum { CB_MQTT, CB_MSG, CB_VIDEO, CB_SIZE, CB_PLAYBACK, CB_SDTIME, CB_IMAGE, CB_N };

static const char *const cb_name[CB_N] = {
    "onMqttMessageCallback", "onNativeMsgCallBack", "onNativeVideoCallBack",
    "onWidthHeightMessage", "onNativePlaybackCallBack", "onNativeSDPlayBackTime", "onMediaImage"
};
static const char *const cb_sig[CB_N] = {
    "(IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
    "(ILjava/lang/String;)V", "(II)V", "(IIII)V", "(I)V", "(II[I[I)V", "([BII)V"
};

static JavaVM *g_vm;
static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static jobject g_agent;
static jmethodID g_mid[CB_N];
static pthread_key_t g_key;
static pthread_once_t g_once = PTHREAD_ONCE_INIT;

static void detach_thread(void *vm)
{
    (*(JavaVM *)vm)->DetachCurrentThread((JavaVM *)vm);
}

static void make_key(void)
{
    pthread_key_create(&g_key, detach_thread);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    g_vm = vm;
    pthread_once(&g_once, make_key);
    return JNI_VERSION_1_6;
}

JNIEnv *qb_env(void)
{
    JNIEnv *env = NULL;
    if (!g_vm)
        return NULL;
    jint r = (*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6);
    if (r == JNI_OK)
        return env;
    if (r != JNI_EDETACHED)
        return NULL;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, (char *)"qbase-native", NULL };
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &args) != JNI_OK)
        return NULL;
    pthread_once(&g_once, make_key);
    pthread_setspecific(g_key, g_vm);
    return env;
}

char *qb_utf8(JNIEnv *env, jstring s)
{
    if (!s)
        return NULL;
    jsize n = (*env)->GetStringLength(env, s);
    jchar *u = malloc((n + 1) * sizeof(jchar));
    char *out = malloc((size_t)n * 3 + 1);
    (*env)->GetStringRegion(env, s, 0, n, u);
    size_t o = 0;
    for (jsize i = 0; i < n; i++) {
        uint32_t c = u[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
        if (c < 0x80) {
            out[o++] = (char)c;
        } else if (c < 0x800) {
            out[o++] = (char)(0xC0 | c >> 6);
            out[o++] = (char)(0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            out[o++] = (char)(0xE0 | c >> 12);
            out[o++] = (char)(0x80 | ((c >> 6) & 0x3F));
            out[o++] = (char)(0x80 | (c & 0x3F));
        } else {
            out[o++] = (char)(0xF0 | c >> 18);
            out[o++] = (char)(0x80 | ((c >> 12) & 0x3F));
            out[o++] = (char)(0x80 | ((c >> 6) & 0x3F));
            out[o++] = (char)(0x80 | (c & 0x3F));
        }
    }
    out[o] = 0;
    free(u);
    return out;
}

/* UTF-8 to UTF-16 by hand: NewStringUTF wants modified UTF-8 and MQTT bodies are plain UTF-8.
 * A malformed byte becomes U+FFFD. */
jstring qb_jstr(JNIEnv *env, const char *s, int len)
{
    if (!s)
        return NULL;
    size_t n = len < 0 ? strlen(s) : (size_t)len, o = 0;
    const unsigned char *p = (const unsigned char *)s;
    jchar *u = malloc((n + 1) * sizeof(jchar));
    for (size_t i = 0; i < n;) {
        uint32_t c = p[i];
        int more = c < 0x80 ? 0 : (c & 0xE0) == 0xC0 ? 1 : (c & 0xF0) == 0xE0 ? 2
                 : (c & 0xF8) == 0xF0 ? 3 : -1;
        if (more < 0 || i + more >= n) {
            u[o++] = 0xFFFD;
            i++;
            continue;
        }
        if (more > 0) {
            c &= 0x3F >> more;
            int ok = 1;
            for (int k = 1; k <= more; k++) {
                if ((p[i + k] & 0xC0) != 0x80) {
                    ok = 0;
                    break;
                }
                c = c << 6 | (p[i + k] & 0x3F);
            }
            if (!ok) {
                u[o++] = 0xFFFD;
                i++;
                continue;
            }
        }
        i += more + 1;
        if (c >= 0x10000) {
            c -= 0x10000;
            u[o++] = (jchar)(0xD800 + (c >> 10));
            u[o++] = (jchar)(0xDC00 + (c & 0x3FF));
        } else {
            u[o++] = (jchar)c;
        }
    }
    jstring r = (*env)->NewString(env, u, (jsize)o);
    free(u);
    return r;
}

JNIEXPORT void JNICALL Java_com_base_jninative_NativeAgent_setCallBack(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID ids[CB_N];
    for (int i = 0; i < CB_N; i++) {
        ids[i] = (*env)->GetMethodID(env, cls, cb_name[i], cb_sig[i]);
        if (!ids[i])
            (*env)->ExceptionClear(env);
    }
    jobject ref = (*env)->NewGlobalRef(env, thiz);
    if (!g_vm)
        (*env)->GetJavaVM(env, &g_vm);
    pthread_mutex_lock(&g_mu);
    jobject old = g_agent;
    g_agent = ref;
    memcpy(g_mid, ids, sizeof ids);
    pthread_mutex_unlock(&g_mu);
    if (old)
        (*env)->DeleteGlobalRef(env, old);
    (*env)->DeleteLocalRef(env, cls);
}

/* Opens a local frame and hands out the agent and the method, or returns NULL (no callback). */
static JNIEnv *cb_begin(int which, jobject *agent, jmethodID *mid)
{
    JNIEnv *env = qb_env();
    if (!env || (*env)->PushLocalFrame(env, 16) != 0)
        return NULL;
    pthread_mutex_lock(&g_mu);
    *agent = g_agent && g_mid[which] ? (*env)->NewLocalRef(env, g_agent) : NULL;
    *mid = g_mid[which];
    pthread_mutex_unlock(&g_mu);
    if (!*agent) {
        (*env)->PopLocalFrame(env, NULL);
        return NULL;
    }
    return env;
}

/* A Java exception must not stay pending on a native thread: print it and go on. */
static void cb_end(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->PopLocalFrame(env, NULL);
}

void qb_cb_mqtt(int code, int status, const char *msg, int msglen, const char *player,
                const char *topic, const char *payload, int paylen)
{
    jobject a;
    jmethodID m;
    JNIEnv *env = cb_begin(CB_MQTT, &a, &m);
    if (!env)
        return;
    (*env)->CallVoidMethod(env, a, m, code, status, qb_jstr(env, msg, msglen),
                           qb_jstr(env, player, -1), qb_jstr(env, topic, -1),
                           qb_jstr(env, payload, paylen));
    cb_end(env);
}

/* ---- queue of device replies ---- */

struct ev {
    struct ev *next;
    int kind, a, b, c, d;
    char *s;
    void *p, *q;
};

static pthread_mutex_t q_mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t q_cv = PTHREAD_COND_INITIALIZER;
static struct ev *q_head, *q_tail;
static int q_running;

static void deliver(struct ev *e)
{
    jobject a;
    jmethodID m;
    JNIEnv *env = cb_begin(e->kind, &a, &m);
    if (!env)
        return;
    switch (e->kind) {
    case CB_MSG:
        (*env)->CallVoidMethod(env, a, m, e->a, qb_jstr(env, e->s, -1));
        break;
    case CB_VIDEO:
        (*env)->CallVoidMethod(env, a, m, e->a, e->b);
        break;
    case CB_SIZE:
        (*env)->CallVoidMethod(env, a, m, e->a, e->b, e->c, e->d);
        break;
    case CB_PLAYBACK:
        (*env)->CallVoidMethod(env, a, m, e->a);
        break;
    case CB_SDTIME: {
        jintArray t = (*env)->NewIntArray(env, e->b), y = (*env)->NewIntArray(env, e->b);
        (*env)->SetIntArrayRegion(env, t, 0, e->b, e->p);
        (*env)->SetIntArrayRegion(env, y, 0, e->b, e->q);
        (*env)->CallVoidMethod(env, a, m, e->a, e->b, t, y);
        break;
    }
    case CB_IMAGE: {
        jbyteArray b = (*env)->NewByteArray(env, e->b);
        (*env)->SetByteArrayRegion(env, b, 0, e->b, e->p);
        (*env)->CallVoidMethod(env, a, m, b, e->b, e->c);
        break;
    }
    }
    cb_end(env);
}

static void *worker(void *unused)
{
    for (;;) {
        pthread_mutex_lock(&q_mu);
        while (!q_head)
            pthread_cond_wait(&q_cv, &q_mu);
        struct ev *e = q_head;
        q_head = e->next;
        if (!q_head)
            q_tail = NULL;
        pthread_mutex_unlock(&q_mu);
        deliver(e);
        free(e->s);
        free(e->p);
        free(e->q);
        free(e);
    }
    return NULL;
}

static void post(struct ev *e)
{
    pthread_mutex_lock(&q_mu);
    if (!q_running) {
        pthread_t t;
        q_running = pthread_create(&t, NULL, worker, NULL) == 0;
        if (q_running)
            pthread_detach(t);
    }
    if (q_tail)
        q_tail->next = e;
    else
        q_head = e;
    q_tail = e;
    pthread_cond_signal(&q_cv);
    pthread_mutex_unlock(&q_mu);
}

static struct ev *ev_new(int kind, int a, int b, int c, int d)
{
    struct ev *e = calloc(1, sizeof *e);
    e->kind = kind;
    e->a = a;
    e->b = b;
    e->c = c;
    e->d = d;
    return e;
}

static void *copy(const void *src, size_t n)
{
    void *p = malloc(n ? n : 1);
    if (n)
        memcpy(p, src, n);
    return p;
}

void qb_post_msg(int code, const char *s)
{
    struct ev *e = ev_new(CB_MSG, code, 0, 0, 0);
    e->s = s ? strdup(s) : NULL;
    post(e);
}

void qb_post_video(int code, int type)
{
    post(ev_new(CB_VIDEO, code, type, 0, 0));
}

void qb_post_size(int a, int b, int c, int d)
{
    post(ev_new(CB_SIZE, a, b, c, d));
}

void qb_post_playback(int playtime)
{
    post(ev_new(CB_PLAYBACK, playtime, 0, 0, 0));
}

void qb_post_sdtime(int channel, int count, const int *times, const int *types)
{
    struct ev *e = ev_new(CB_SDTIME, channel, count, 0, 0);
    e->p = copy(times, count * sizeof(int));
    e->q = copy(types, count * sizeof(int));
    post(e);
}

void qb_post_image(const unsigned char *data, int len, int channel)
{
    struct ev *e = ev_new(CB_IMAGE, 0, len, channel, 0);
    e->p = copy(data, len);
    post(e);
}
