/*
 * Stand-in for the devices' native SDK libQBase: the key -> string store behind
 * com.base.jninative.MemoryCache (device state the app caches as <id><key>).
 * A real, thread-safe hash map for the process's lifetime. get gives null for a missing key;
 * get_int / get_double parse the value (0 when missing); get_boolean is true for "1" or "true".
 * Setting null removes the key.
 */
#include "qbase.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define JNI(ret, name) \
    JNIEXPORT ret JNICALL Java_com_base_jninative_MemoryCache_##name

#define NBUCKETS 1024

struct ent {
    struct ent *next;
    char *key, *val;
};

static struct ent *tab[NBUCKETS];
static int count;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static struct ent **slot(const char *key)
{
    unsigned h = 2166136261u;
    for (const unsigned char *p = (const unsigned char *)key; *p; p++)
        h = (h ^ *p) * 16777619u;
    struct ent **e = &tab[h % NBUCKETS];
    while (*e && strcmp((*e)->key, key))
        e = &(*e)->next;
    return e;
}

static void erase_locked(const char *key)
{
    struct ent **e = slot(key), *d = *e;
    if (!d)
        return;
    *e = d->next;
    free(d->key);
    free(d->val);
    free(d);
    count--;
}

/* Copy of the value, or NULL when the key is missing. */
static char *lookup(JNIEnv *env, jstring jkey)
{
    char *key = qb_utf8(env, jkey), *val = NULL;
    if (!key)
        return NULL;
    pthread_mutex_lock(&mu);
    struct ent *e = *slot(key);
    if (e)
        val = strdup(e->val);
    pthread_mutex_unlock(&mu);
    free(key);
    return val;
}

JNI(void, native_1set)(JNIEnv *env, jclass cls, jstring jkey, jstring jval)
{
    char *key = qb_utf8(env, jkey), *val = qb_utf8(env, jval);
    if (!key) {
        free(val);
        return;
    }
    pthread_mutex_lock(&mu);
    if (!val) {
        erase_locked(key);
        free(key);
    } else {
        struct ent **e = slot(key);
        if (*e) {
            free((*e)->val);
            (*e)->val = val;
            free(key);
        } else {
            struct ent *n = calloc(1, sizeof *n);
            n->key = key;
            n->val = val;
            *e = n;
            count++;
        }
    }
    pthread_mutex_unlock(&mu);
}

JNI(jstring, native_1get)(JNIEnv *env, jclass cls, jstring jkey)
{
    char *v = lookup(env, jkey);
    jstring r = qb_jstr(env, v, -1);
    free(v);
    return r;
}

JNI(jint, native_1get_1int)(JNIEnv *env, jclass cls, jstring jkey)
{
    char *v = lookup(env, jkey);
    jint r = v ? (jint)strtol(v, NULL, 10) : 0;
    free(v);
    return r;
}

JNI(jdouble, native_1get_1double)(JNIEnv *env, jclass cls, jstring jkey)
{
    char *v = lookup(env, jkey);
    jdouble r = v ? strtod(v, NULL) : 0;
    free(v);
    return r;
}

JNI(jboolean, native_1get_1boolean)(JNIEnv *env, jclass cls, jstring jkey)
{
    char *v = lookup(env, jkey);
    jboolean r = v && (!strcmp(v, "1") || !strcasecmp(v, "true"));
    free(v);
    return r;
}

JNI(jobjectArray, native_1get_1keys)(JNIEnv *env, jclass cls)
{
    jclass str = (*env)->FindClass(env, "java/lang/String");
    if (!str)
        return NULL;
    pthread_mutex_lock(&mu);
    jobjectArray arr = (*env)->NewObjectArray(env, count, str, NULL);
    int i = 0;
    for (int b = 0; arr && b < NBUCKETS; b++) {
        for (struct ent *e = tab[b]; e; e = e->next) {
            jstring k = qb_jstr(env, e->key, -1);
            (*env)->SetObjectArrayElement(env, arr, i++, k);
            (*env)->DeleteLocalRef(env, k);
        }
    }
    pthread_mutex_unlock(&mu);
    return arr;
}

JNI(void, native_1erase)(JNIEnv *env, jclass cls, jstring jkey)
{
    char *key = qb_utf8(env, jkey);
    if (!key)
        return;
    pthread_mutex_lock(&mu);
    erase_locked(key);
    pthread_mutex_unlock(&mu);
    free(key);
}

JNI(void, native_1clear)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&mu);
    for (int b = 0; b < NBUCKETS; b++) {
        while (tab[b]) {
            struct ent *d = tab[b];
            tab[b] = d->next;
            free(d->key);
            free(d->val);
            free(d);
        }
    }
    count = 0;
    pthread_mutex_unlock(&mu);
}
