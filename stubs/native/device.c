/*
 * Stand-in for the devices' native SDK libQBase: P2P sessions with cameras and doorbells, the
 * player, SD-card recordings and the IP116 camera's hotspot (AP-mode) Wi-Fi setup.
 *
 * No device is on the network: what a device would answer comes from the settings file, read
 * anew at each call: QBASE_DEVICES, default "stubs/native/devices.conf" relative to the working
 * directory. Lines (# starts a comment):
 *   device <id> [online=0|1] [width=W] [height=H] [color=RRGGBB] [ap=1] [passwd=KEY]
 *   wifi <rssi> <auth_mode> <ssid: the rest of the line>
 *   record <device id> <unix seconds> <type>
 * Frames are neither decoded nor drawn. A snapshot is a solid-colour 24-bit BMP (which
 * BitmapFactory reads) in the shape of the device's picture, at most 160 pixels wide.
 * Replies go through callbacks.c's queue and arrive in call order on its worker thread:
 *   avConnect(id,...)       11 (P2P connected, id) if the device is listed and online, else 21
 *   avStartLive()           onWidthHeightMessage(0, w, h, time), 10 (video started, id),
 *                           onNativeVideoCallBack(1, 0) (playing) once onStartPlayer ran
 *   avSnapshot()            onMediaImage(bmp, len, 0)
 *   avStartPlayback/avSeekPlayback/avPausePlayback/avResumePlayback/avPlaybackQuick
 *                           onNativePlaybackCallBack(position in seconds)
 *   avNotificationHistory(page, start, end)
 *                           per record of the page onMediaImage(bmp, len, rec_time), then
 *                           100 with {"message":{"response":"<history_record_resp JSON>"}},
 *                           then onNativeSDPlayBackTime(0, count, times, types)
 *   avGetPlaybackTimeRange(t) onNativeSDPlayBackTime(0, count, times, types) for [t, t+1 day)
 *   avGetWifiAndSetTimeZone, avScanWifi, avGetPasswdFetch, avSetWifi
 *                           100 with {"message":{"response":"<JSON>"}}, from the device marked ap=1
 * Code 100 is one NativeAgent posts as a plain MediaMsgEvent; the IP116 screens read the JSON.
 */
#include "qbase.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_base_jninative_NativeAgent_##name
#define REPLY 100
#define PAGE 10
/* A type-1 record has a clip: its rec_offset is the clip's length in seconds; type 0 has none. */
#define CLIP 30

struct dev {
    char id[64], passwd[64];
    int online, width, height, ap;
    unsigned color;
};

struct rec {
    long long t;
    int type;
};

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static struct dev cur;  /* device of the P2P session */
static int connected, player_init, player_on, live;
static char session_cmd[256];
static int session_type, session_screen;
static int pb_on, pb_paused, pb_status, pb_quick;
static long long pb_pos, pb_since, pb_end;
static FILE *rec_fp;
static long long rec_start;
static char time_zone[64], ap_time_zone[64], ap_ssid[128], init_server[128];
static int init_port, init_screen, mount_sda = -1, answer = -1, ptz[4];
static int udp_open, udp_recv, tcp_open;

/* ---- settings file ---- */

static FILE *conf_open(void)
{
    const char *p = getenv("QBASE_DEVICES");
    if (!p || !*p)
        p = "stubs/native/devices.conf";
    FILE *f = fopen(p, "r");
    if (!f)
        fprintf(stderr, "qbase stand-in: cannot read settings file %s\n", p);
    return f;
}

/* Next "<kind> ..." line; returns what follows the keyword, NULL at the end. */
static char *conf_next(FILE *f, char *line, int n, const char *kind)
{
    size_t k = strlen(kind);
    while (fgets(line, n, f)) {
        line[strcspn(line, "\r\n")] = 0;
        char *s = line + strspn(line, " \t");
        if (!strncmp(s, kind, k) && (s[k] == ' ' || s[k] == '\t'))
            return s + k + strspn(s + k, " \t");
    }
    return NULL;
}

/* The device line of this id (of any id when NULL); with want_ap only devices marked ap=1. */
static int dev_load(const char *id, int want_ap, struct dev *d)
{
    FILE *f = conf_open();
    char line[512], *s, *save, *tok;
    int found = 0;
    while (f && !found && (s = conf_next(f, line, sizeof line, "device"))) {
        memset(d, 0, sizeof *d);
        d->width = 1280;
        d->height = 720;
        d->color = 0x808080;
        if (!(tok = strtok_r(s, " \t", &save)))
            continue;
        snprintf(d->id, sizeof d->id, "%s", tok);
        while ((tok = strtok_r(NULL, " \t", &save))) {
            if (!strncmp(tok, "online=", 7))
                d->online = atoi(tok + 7);
            else if (!strncmp(tok, "width=", 6) && atoi(tok + 6) > 0)
                d->width = atoi(tok + 6);
            else if (!strncmp(tok, "height=", 7) && atoi(tok + 7) > 0)
                d->height = atoi(tok + 7);
            else if (!strncmp(tok, "color=", 6))
                d->color = (unsigned)strtoul(tok + 6, NULL, 16);
            else if (!strncmp(tok, "ap=", 3))
                d->ap = atoi(tok + 3);
            else if (!strncmp(tok, "passwd=", 7))
                snprintf(d->passwd, sizeof d->passwd, "%s", tok + 7);
        }
        found = (!id || !strcmp(d->id, id)) && (!want_ap || d->ap);
    }
    if (f)
        fclose(f);
    return found;
}

static long long day_of(long long t)
{
    struct tm tm;
    time_t tt = (time_t)t;
    gmtime_r(&tt, &tm);
    return (tm.tm_year + 1900) * 10000LL + (tm.tm_mon + 1) * 100 + tm.tm_mday;
}

/* Bounds are -1 (open), a yyyymmdd day (UTC, as the app asks) or unix seconds. */
static int in_range(long long t, long long lo, long long hi)
{
    if (lo >= 0 && (lo < 100000000 ? day_of(t) : t) < lo)
        return 0;
    if (hi >= 0 && (hi < 100000000 ? day_of(t) : t) > hi)
        return 0;
    return 1;
}

static int recs_load(const char *id, long long lo, long long hi, struct rec **out)
{
    FILE *f = conf_open();
    char line[512], rid[64], *s;
    int n = 0, cap = 0;
    struct rec r;
    *out = NULL;
    while (f && (s = conf_next(f, line, sizeof line, "record"))) {
        if (sscanf(s, "%63s %lld %d", rid, &r.t, &r.type) != 3 || strcmp(rid, id) ||
            !in_range(r.t, lo, hi))
            continue;
        if (n == cap)
            *out = realloc(*out, (cap = cap * 2 + 16) * sizeof **out);
        (*out)[n++] = r;
    }
    if (f)
        fclose(f);
    return n;
}

static int newest_first(const void *a, const void *b)
{
    long long x = ((const struct rec *)a)->t, y = ((const struct rec *)b)->t;
    return x < y ? 1 : x > y ? -1 : 0;
}

/* ---- JSON text and images ---- */

struct sb {
    char *p;
    size_t n, cap;
};

static void sb_put(struct sb *b, const char *s, size_t n)
{
    if (b->n + n + 1 > b->cap)
        b->p = realloc(b->p, b->cap = (b->n + n + 1) * 2);
    memcpy(b->p + b->n, s, n);
    b->n += n;
    b->p[b->n] = 0;
}

static void sb_printf(struct sb *b, const char *fmt, ...)
{
    char tmp[512];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    sb_put(b, tmp, n < (int)sizeof tmp ? (size_t)n : sizeof tmp - 1);
}

/* A JSON string literal. */
static void sb_str(struct sb *b, const char *s)
{
    sb_put(b, "\"", 1);
    for (; s && *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') {
            char e[2] = { '\\', (char)c };
            sb_put(b, e, 2);
        } else if (c < 0x20) {
            sb_printf(b, "\\u%04x", c);
        } else {
            sb_put(b, s, 1);
        }
    }
    sb_put(b, "\"", 1);
}

/* {"message":{"response":"<inner as a string>"}}: the nesting the IP116 screens unpack. */
static void post_reply(struct sb *inner)
{
    struct sb out = { 0 };
    sb_printf(&out, "{\"message\":{\"response\":");
    sb_str(&out, inner->p);
    sb_printf(&out, "}}");
    qb_post_msg(REPLY, out.p);
    free(out.p);
    free(inner->p);
}

static void le(unsigned char *p, unsigned v, int bytes)
{
    for (int i = 0; i < bytes; i++)
        p[i] = (unsigned char)(v >> (8 * i));
}

/* Solid-colour 24-bit BMP with the device's aspect ratio, at most 160 pixels wide. */
static unsigned char *bmp_make(const struct dev *d, int *len)
{
    int f = (d->width + 159) / 160, w = d->width / f, h = d->height / f;
    if (w < 1)
        w = 1;
    if (h < 1)
        h = 1;
    int row = (w * 3 + 3) & ~3;
    *len = 54 + row * h;
    unsigned char *p = calloc(1, *len);
    p[0] = 'B';
    p[1] = 'M';
    le(p + 2, *len, 4);
    le(p + 10, 54, 4);
    le(p + 14, 40, 4);
    le(p + 18, w, 4);
    le(p + 22, h, 4);
    le(p + 26, 1, 2);
    le(p + 28, 24, 2);
    le(p + 34, row * h, 4);
    le(p + 38, 2835, 4);
    le(p + 42, 2835, 4);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            unsigned char *px = p + 54 + y * row + x * 3;
            px[0] = d->color & 0xFF;
            px[1] = (d->color >> 8) & 0xFF;
            px[2] = (d->color >> 16) & 0xFF;
        }
    }
    return p;
}

static long long now_s(void)
{
    return (long long)time(NULL);
}

/* ---- P2P session and live video ---- */

JNI(jint, avInit)(JNIEnv *env, jobject thiz, jstring server, jint port, jstring pwd, jint screen)
{
    char *s = qb_utf8(env, server);
    pthread_mutex_lock(&mu);
    snprintf(init_server, sizeof init_server, "%s", s ? s : "");
    init_port = port;
    init_screen = screen;
    pthread_mutex_unlock(&mu);
    free(s);
    return 0;
}

JNI(jint, avConnect)(JNIEnv *env, jobject thiz, jstring jid, jstring jcmd, jint type, jint screen)
{
    char *id = qb_utf8(env, jid), *cmd = qb_utf8(env, jcmd);
    struct dev d;
    int ok = id && dev_load(id, 0, &d) && d.online;
    pthread_mutex_lock(&mu);
    live = pb_on = 0;
    connected = ok;
    if (ok)
        cur = d;
    snprintf(session_cmd, sizeof session_cmd, "%s", cmd ? cmd : "");
    session_type = type;
    session_screen = screen;
    pthread_mutex_unlock(&mu);
    int rc = id ? 0 : -1;
    if (id)
        qb_post_msg(ok ? 11 : 21, id);
    free(id);
    free(cmd);
    return rc;
}

static void stop_recording_locked(void)
{
    if (!rec_fp)
        return;
    fprintf(rec_fp, "end %lld\nseconds %lld\n", now_s(), now_s() - rec_start);
    fclose(rec_fp);
    rec_fp = NULL;
}

JNI(jint, avDisConnect)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&mu);
    stop_recording_locked();
    connected = live = pb_on = 0;
    memset(&cur, 0, sizeof cur);
    pthread_mutex_unlock(&mu);
    return 0;
}

static int set_flag(int *flag, int value)
{
    pthread_mutex_lock(&mu);
    *flag = value;
    pthread_mutex_unlock(&mu);
    return 0;
}

JNI(void, initPlayer)(JNIEnv *env, jobject thiz)
{
    set_flag(&player_init, 1);
}

JNI(jint, onStartPlayer)(JNIEnv *env, jobject thiz)
{
    return set_flag(&player_on, 1);
}

JNI(jint, onStopPlayer)(JNIEnv *env, jclass cls)
{
    return set_flag(&player_on, 0);
}

/* onWidthHeightMessage(code, width, height, timestamp): code 0, the picture's size, and the
 * time in seconds. */
JNI(jint, avStartLive)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&mu);
    int ok = connected, playing = player_on;
    struct dev d = cur;
    if (ok) {
        live = 1;
        pb_on = 0;
    }
    pthread_mutex_unlock(&mu);
    if (!ok)
        return -1;
    qb_post_size(0, d.width, d.height, (int) time(NULL));
    qb_post_msg(10, d.id);
    if (playing)
        qb_post_video(1, 0);
    return 0;
}

JNI(jint, avStop)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&mu);
    live = pb_on = 0;
    pthread_mutex_unlock(&mu);
    return 0;
}

/* The device whose stream is shown, or 0 when nothing is streaming. */
static int streaming(struct dev *d)
{
    pthread_mutex_lock(&mu);
    int ok = connected && (live || pb_on);
    *d = cur;
    pthread_mutex_unlock(&mu);
    return ok;
}

JNI(jint, onSnapshot)(JNIEnv *env, jobject thiz, jstring jpath)
{
    struct dev d;
    char *path = qb_utf8(env, jpath);
    int len, rc = -1;
    if (path && streaming(&d)) {
        unsigned char *img = bmp_make(&d, &len);
        FILE *f = fopen(path, "wb");
        if (f) {
            rc = fwrite(img, 1, len, f) == (size_t)len ? 0 : -1;
            if (fclose(f))
                rc = -1;
        }
        free(img);
    }
    free(path);
    return rc;
}

/* The doorbell's picture of the caller: allowed once the P2P session is up. */
JNI(jint, avSnapshot)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&mu);
    int ok = connected;
    struct dev d = cur;
    pthread_mutex_unlock(&mu);
    if (!ok)
        return -1;
    int len;
    unsigned char *img = bmp_make(&d, &len);
    qb_post_image(img, len, 0);
    free(img);
    return 0;
}

/* Not video: a small text file that says what would have been recorded. */
JNI(jint, onStartRecordMP4)(JNIEnv *env, jobject thiz, jstring jpath)
{
    struct dev d;
    char *path = qb_utf8(env, jpath);
    int rc = -1;
    if (path && streaming(&d)) {
        pthread_mutex_lock(&mu);
        stop_recording_locked();
        rec_fp = fopen(path, "w");
        if (rec_fp) {
            rec_start = now_s();
            fprintf(rec_fp, "stand-in recording, no video\ndevice %s\nsize %dx%d\nstart %lld\n",
                    d.id, d.width, d.height, rec_start);
            rc = 0;
        }
        pthread_mutex_unlock(&mu);
    }
    free(path);
    return rc;
}

JNI(jint, onStopRecordMP4)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&mu);
    int rc = rec_fp ? 0 : -1;
    stop_recording_locked();
    pthread_mutex_unlock(&mu);
    return rc;
}

JNI(jint, avSendPTZ)(JNIEnv *env, jclass cls, jint control, jint action, jint speed, jint path)
{
    pthread_mutex_lock(&mu);
    int ok = connected;
    if (ok) {
        ptz[0] = control;
        ptz[1] = action;
        ptz[2] = speed;
        ptz[3] = path;
    }
    pthread_mutex_unlock(&mu);
    return ok ? 0 : -1;
}

JNI(jint, avFindDevice)(JNIEnv *env, jclass cls, jstring id)
{
    return 0;
}

JNI(jint, avTimeZone)(JNIEnv *env, jclass cls, jstring jtz)
{
    char *tz = qb_utf8(env, jtz);
    pthread_mutex_lock(&mu);
    snprintf(time_zone, sizeof time_zone, "%s", tz ? tz : "");
    pthread_mutex_unlock(&mu);
    free(tz);
    return 0;
}

JNI(jint, avMountSet)(JNIEnv *env, jclass cls, jint sda)
{
    mount_sda = sda;
    return 0;
}

JNI(jint, avAnswer)(JNIEnv *env, jclass cls, jint a)
{
    answer = a;
    return 0;
}

/* ---- sockets of the old LAN path: state only ---- */

JNI(jint, creatUdpSocket)(JNIEnv *env, jobject thiz, jstring cmd, jint len)
{
    udp_open = 1;
    return 0;
}

JNI(jint, closeUdpSockt)(JNIEnv *env, jobject thiz)
{
    udp_open = udp_recv = 0;
    return 0;
}

JNI(jint, startUdpRecv)(JNIEnv *env, jobject thiz)
{
    udp_recv = udp_open;
    return udp_open ? 0 : -1;
}

JNI(jint, creatTcpSocket)(JNIEnv *env, jobject thiz, jstring cmd, jint len)
{
    tcp_open = 1;
    return 0;
}

JNI(jint, closeTcpSockt)(JNIEnv *env, jobject thiz)
{
    tcp_open = 0;
    return 0;
}

JNI(jint, sendTcpMsg)(JNIEnv *env, jobject thiz, jstring cmd, jint type)
{
    return tcp_open ? 0 : -1;
}

/* ---- playback of SD recordings ---- */

static long long pb_now_locked(void)
{
    long long p = pb_pos + (pb_paused ? 0 : now_s() - pb_since);
    return pb_end > 0 && p > pb_end ? pb_end : p;
}

JNI(void, avStartPlayback)(JNIEnv *env, jclass cls, jint status, jstring sock, jlong begin,
                           jlong stop)
{
    pthread_mutex_lock(&mu);
    int ok = connected;
    if (ok) {
        live = 0;
        pb_on = 1;
        pb_paused = 0;
        pb_status = status;
        pb_pos = begin;
        pb_end = stop;
        pb_since = now_s();
    }
    pthread_mutex_unlock(&mu);
    if (ok)
        qb_post_playback((int)begin);
}

JNI(void, avSeekPlayback)(JNIEnv *env, jclass cls, jstring sock, jlong seek)
{
    pthread_mutex_lock(&mu);
    int ok = pb_on;
    if (ok) {
        pb_pos = seek;
        pb_since = now_s();
    }
    pthread_mutex_unlock(&mu);
    if (ok)
        qb_post_playback((int)seek);
}

/* pause != 0 pauses, 0 resumes, -1 only changes speed; answers the position. */
static jint pb_control(int pause, int quick)
{
    pthread_mutex_lock(&mu);
    int ok = pb_on;
    long long pos = 0;
    if (ok) {
        pos = pb_pos = pb_now_locked();
        pb_since = now_s();
        if (pause >= 0)
            pb_paused = pause;
        if (quick >= 0)
            pb_quick = quick;
    }
    pthread_mutex_unlock(&mu);
    if (!ok)
        return -1;
    qb_post_playback((int)pos);
    return 0;
}

JNI(jint, avPausePlayback)(JNIEnv *env, jclass cls)
{
    return pb_control(1, -1);
}

JNI(jint, avResumePlayback)(JNIEnv *env, jclass cls)
{
    return pb_control(0, -1);
}

JNI(jint, avPlaybackQuick)(JNIEnv *env, jclass cls, jint status)
{
    return pb_control(-1, status);
}

static int session_device(struct dev *d)
{
    pthread_mutex_lock(&mu);
    int ok = connected;
    *d = cur;
    pthread_mutex_unlock(&mu);
    return ok;
}

JNI(jint, avGetPlaybackTimeRange)(JNIEnv *env, jclass cls, jint day_start)
{
    struct dev d;
    struct rec *r;
    if (!session_device(&d))
        return -1;
    int n = recs_load(d.id, day_start, (long long)day_start + 86399, &r);
    int *times = calloc(n + 1, sizeof(int)), *types = calloc(n + 1, sizeof(int));
    qsort(r, n, sizeof *r, newest_first);
    for (int i = 0; i < n; i++) { /* oldest first */
        times[n - 1 - i] = (int)r[i].t;
        types[n - 1 - i] = r[i].type;
    }
    qb_post_sdtime(0, n, times, types);
    free(times);
    free(types);
    free(r);
    return 0;
}

/* One page (10 records, newest first) of the session device's recordings in [start, end]. */
JNI(jint, avNotificationHistory)(JNIEnv *env, jclass cls, jint page, jint start, jint end)
{
    struct dev d;
    struct rec *r;
    if (page < 0 || !session_device(&d))
        return -1;
    int n = recs_load(d.id, start, end, &r);
    qsort(r, n, sizeof *r, newest_first);
    int first = page * PAGE, count = n > first ? (n - first < PAGE ? n - first : PAGE) : 0;
    int times[PAGE], types[PAGE], len;
    unsigned char *thumb = bmp_make(&d, &len);
    struct sb b = { 0 };
    sb_printf(&b, "{\"action\":\"history_record_resp\",\"page_index\":%d,\"content_num\":%d,"
                  "\"total_num\":%d,\"final_page\":%d,\"his_array\":[",
              page, count, n, first + count >= n);
    for (int i = 0; i < count; i++) {
        struct rec x = r[first + i];
        sb_printf(&b, "%s{\"index\":%d,\"zone_dst\":0,\"zone_hour\":0,\"zone_minute\":0,"
                      "\"rec_time\":%lld,\"rec_state\":%d,\"rec_offset\":%d}",
                  i ? "," : "", first + i, x.t, x.type, x.type ? CLIP : 0);
        times[i] = (int)x.t;
        types[i] = x.type;
        /* thumbnails are looked up by rec_time (IP116sNotificationFragment DisplayImage) */
        qb_post_image(thumb, len, (int)x.t);
    }
    sb_printf(&b, "]}");
    post_reply(&b);
    qb_post_sdtime(0, count, times, types);
    free(thumb);
    free(r);
    return 0;
}

/* ---- hotspot (AP-mode) setup of the IP116 camera ---- */

static void post_scan(const struct dev *d, const char *tz)
{
    FILE *f = conf_open();
    char line[512], auth[32], *s;
    int rssi, used, i = 0;
    struct sb b = { 0 };
    sb_printf(&b, "{\"action\":\"scan_wifi_resp\",\"device_id\":");
    sb_str(&b, d->id);
    sb_printf(&b, ",\"time_zone\":");
    sb_str(&b, tz);
    sb_printf(&b, ",\"scan_result_array\":[");
    while (f && (s = conf_next(f, line, sizeof line, "wifi"))) {
        used = 0;
        if (sscanf(s, "%d %31s %n", &rssi, auth, &used) < 2 || !used || !s[used])
            continue;
        sb_printf(&b, "%s{\"ssid\":", i++ ? "," : "");
        sb_str(&b, s + used);
        sb_printf(&b, ",\"rssi\":%d,\"auth_mode\":", rssi);
        sb_str(&b, auth);
        sb_printf(&b, "}");
    }
    if (f)
        fclose(f);
    sb_printf(&b, "]}");
    post_reply(&b);
}

/* "device_ap_all" asks whichever camera's hotspot the phone is on. */
JNI(jint, avGetWifiAndSetTimeZone)(JNIEnv *env, jclass cls, jstring jid, jstring jtz)
{
    char *id = qb_utf8(env, jid), *tz = qb_utf8(env, jtz);
    struct dev d;
    int ok = dev_load(id && strcmp(id, "device_ap_all") ? id : NULL, 1, &d);
    if (ok) {
        pthread_mutex_lock(&mu);
        snprintf(ap_time_zone, sizeof ap_time_zone, "%s", tz ? tz : "");
        pthread_mutex_unlock(&mu);
        post_scan(&d, tz);
    }
    free(id);
    free(tz);
    return ok ? 0 : -1;
}

JNI(jint, avScanWifi)(JNIEnv *env, jclass cls)
{
    struct dev d;
    if (!dev_load(NULL, 1, &d))
        return -1;
    pthread_mutex_lock(&mu);
    char tz[64];
    snprintf(tz, sizeof tz, "%s", ap_time_zone);
    pthread_mutex_unlock(&mu);
    post_scan(&d, tz);
    return 0;
}

JNI(jint, avGetPasswdFetch)(JNIEnv *env, jclass cls, jstring jaccount, jlong value)
{
    struct dev d;
    if (!dev_load(NULL, 1, &d))
        return -1;
    char *account = qb_utf8(env, jaccount);
    struct sb b = { 0 };
    sb_printf(&b, "{\"action\":\"passwd_fetch_resp\",\"device_id\":");
    sb_str(&b, d.id);
    sb_printf(&b, ",\"account\":");
    sb_str(&b, account);
    sb_printf(&b, ",\"time\":%lld,\"passwd\":", (long long)value);
    sb_str(&b, d.passwd);
    sb_printf(&b, "}");
    post_reply(&b);
    free(account);
    return 0;
}

/* Called by position as (0, ssid, password, authMode, account e-mail). The password is kept
 * out of the reply. */
JNI(jint, avSetWifi)(JNIEnv *env, jclass cls, jint type, jstring jssid, jstring jpwd,
                     jstring jauth, jstring jaccount)
{
    struct dev d;
    if (!dev_load(NULL, 1, &d))
        return -1;
    char *ssid = qb_utf8(env, jssid), *pwd = qb_utf8(env, jpwd);
    char *auth = qb_utf8(env, jauth), *account = qb_utf8(env, jaccount);
    int result = ssid && *ssid && ((pwd && *pwd) || (auth && !strcasecmp(auth, "OPEN"))) ? 0 : 1;
    if (result == 0) {
        pthread_mutex_lock(&mu);
        snprintf(ap_ssid, sizeof ap_ssid, "%s", ssid);
        pthread_mutex_unlock(&mu);
    }
    struct sb b = { 0 };
    sb_printf(&b, "{\"action\":\"wifi_set_resp\",\"device_id\":");
    sb_str(&b, d.id);
    sb_printf(&b, ",\"type\":%d,\"ssid\":", type);
    sb_str(&b, ssid);
    sb_printf(&b, ",\"auth_mode\":");
    sb_str(&b, auth);
    sb_printf(&b, ",\"account\":");
    sb_str(&b, account);
    sb_printf(&b, ",\"result\":%d}", result);
    post_reply(&b);
    free(ssid);
    free(pwd);
    free(auth);
    free(account);
    return 0;
}
