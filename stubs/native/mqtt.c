/*
 * Stand-in for the devices' native SDK libQBase: its MQTT clients, on libmosquitto.
 *
 * One client per connection key. addMqttClient is called by position as
 * (connectionKey, brokerHost, 8883, user, password, clientId, subscribeTopic), see
 * PushMsgService.onConnectMqttDIB / onConnectUserMqtt. The broker host and port the app passes
 * are placeholders: every client goes to QBASE_MQTT_HOST:QBASE_MQTT_PORT (default
 * 127.0.0.1:1883, plain TCP, no TLS), and a host that is not this machine is refused.
 * Callbacks (NativeAgent.onMqttMessageCallback):
 *   connected     (1, 1 when accepted else 0, "connected" or the refusal text, key, topic, "")
 *   disconnected  (2, rc, "disconnected", key, "", "")
 *   message       (0, 0, payload, key, topic, payload)  -- PushMsgService reads getMsg() as JSON
 * Topics are subscribed again on every (re)connect. Publishing and subscribing use QoS 1.
 * Each client has its own network thread (not mosquitto_loop_start, whose first retry after a
 * refused connect waits a whole keepalive): it reconnects after 1 s, then 2, 4 ... 30 s.
 */
#include "qbase.h"

#include <mosquitto.h>
#include <pthread.h>
#include <stdbool.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_base_jninative_NativeAgent_##name

struct mq {
    struct mq *next;
    char *key, *user, *pass, *cid;
    char **topics;
    int ntopics;
    pthread_mutex_t mu; /* guards topics */
    struct mosquitto *m;
    pthread_t thread;
    int running;
    volatile int stop, idle, delay; /* idle: disconnectMqtt, no reconnecting */
};

static struct mq *clients;
static pthread_mutex_t mq_mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_once_t lib_once = PTHREAD_ONCE_INIT;
static __thread struct mq *in_callback; /* client whose callback runs on this thread */

static void lib_init(void)
{
    mosquitto_lib_init();
}

static const char *broker_host(void)
{
    const char *h = getenv("QBASE_MQTT_HOST");
    if (!h || !*h)
        return "127.0.0.1";
    if (!strcmp(h, "localhost") || !strncmp(h, "127.", 4) || !strcmp(h, "::1"))
        return h;
    fprintf(stderr, "qbase stand-in: QBASE_MQTT_HOST=%s is not this machine, using 127.0.0.1\n", h);
    return "127.0.0.1";
}

static int broker_port(void)
{
    const char *p = getenv("QBASE_MQTT_PORT");
    int v = p ? atoi(p) : 0;
    return v > 0 && v < 65536 ? v : 1883;
}

static char *dup_or_null(const char *s)
{
    return s ? strdup(s) : NULL;
}

static void on_connect(struct mosquitto *m, void *obj, int rc)
{
    struct mq *c = obj;
    char *first = NULL;
    in_callback = c;
    if (rc == 0)
        c->delay = 1;
    pthread_mutex_lock(&c->mu);
    for (int i = 0; rc == 0 && i < c->ntopics; i++)
        mosquitto_subscribe(m, NULL, c->topics[i], 1);
    first = dup_or_null(c->ntopics ? c->topics[0] : "");
    pthread_mutex_unlock(&c->mu);
    qb_cb_mqtt(1, rc == 0, rc ? mosquitto_connack_string(rc) : "connected", -1, c->key, first, "", 0);
    free(first);
    in_callback = NULL;
}

static void on_disconnect(struct mosquitto *m, void *obj, int rc)
{
    struct mq *c = obj;
    in_callback = c;
    qb_cb_mqtt(2, rc, "disconnected", -1, c->key, "", "", 0);
    in_callback = NULL;
}

static void on_message(struct mosquitto *m, void *obj, const struct mosquitto_message *msg)
{
    struct mq *c = obj;
    in_callback = c;
    qb_cb_mqtt(0, 0, msg->payload, msg->payloadlen, c->key, msg->topic, msg->payload,
               msg->payloadlen);
    in_callback = NULL;
}

static void topic_add(struct mq *c, const char *t)
{
    pthread_mutex_lock(&c->mu);
    int i = 0;
    while (i < c->ntopics && strcmp(c->topics[i], t))
        i++;
    if (i == c->ntopics) {
        c->topics = realloc(c->topics, (c->ntopics + 1) * sizeof *c->topics);
        c->topics[c->ntopics++] = strdup(t);
    }
    pthread_mutex_unlock(&c->mu);
}

static void topic_remove(struct mq *c, const char *t)
{
    pthread_mutex_lock(&c->mu);
    for (int i = 0; i < c->ntopics; i++) {
        if (!strcmp(c->topics[i], t)) {
            free(c->topics[i]);
            c->topics[i] = c->topics[--c->ntopics];
            break;
        }
    }
    pthread_mutex_unlock(&c->mu);
}

static void *net_thread(void *arg)
{
    struct mq *c = arg;
    int waited = 0;
    for (;;) {
        int rc = mosquitto_loop(c->m, 200, 1);
        if (rc == MOSQ_ERR_SUCCESS) {
            if (c->stop && ++waited > 10) /* 2 s for the DISCONNECT to go out */
                break;
            continue;
        }
        if (c->stop)
            break;
        for (int i = 0; i < (c->idle ? 1 : c->delay * 5) && !c->stop; i++)
            usleep(200000);
        if (c->stop || c->idle)
            continue;
        if (c->delay < 30)
            c->delay *= 2;
        mosquitto_reconnect(c->m);
    }
    return NULL;
}

/* Disconnects, waits for the network thread, frees. */
static void close_client(struct mq *c)
{
    if (c->m) {
        c->idle = 1;
        mosquitto_disconnect(c->m);
        c->stop = 1;
        if (c->running)
            pthread_join(c->thread, NULL);
        mosquitto_destroy(c->m);
    }
    for (int i = 0; i < c->ntopics; i++)
        free(c->topics[i]);
    free(c->topics);
    free(c->key);
    free(c->user);
    free(c->pass);
    free(c->cid);
    pthread_mutex_destroy(&c->mu);
    free(c);
}

static void *reaper(void *c)
{
    close_client(c);
    return NULL;
}

/* A client cannot wait for its own network thread: when the app destroys it from inside one of
 * its callbacks, another thread finishes the job. */
static void drop_client(struct mq *c)
{
    pthread_t t;
    if (in_callback == c && pthread_create(&t, NULL, reaper, c) == 0)
        pthread_detach(t);
    else
        close_client(c);
}

/* Unlinks the client of this key (caller frees it), or returns NULL. */
static struct mq *take(const char *key)
{
    pthread_mutex_lock(&mq_mu);
    struct mq **p = &clients, *c;
    while (*p && strcmp((*p)->key, key))
        p = &(*p)->next;
    c = *p;
    if (c)
        *p = c->next;
    pthread_mutex_unlock(&mq_mu);
    return c;
}

/* Builds and starts a client; takes ownership of c. */
static int start_client(struct mq *c)
{
    pthread_once(&lib_once, lib_init);
    c->m = mosquitto_new(c->cid && *c->cid ? c->cid : NULL, true, c);
    if (!c->m) {
        close_client(c);
        return -1;
    }
    if (c->user && *c->user)
        mosquitto_username_pw_set(c->m, c->user, c->pass);
    mosquitto_connect_callback_set(c->m, on_connect);
    mosquitto_disconnect_callback_set(c->m, on_disconnect);
    mosquitto_message_callback_set(c->m, on_message);
    mosquitto_threaded_set(c->m, true);
    c->delay = 1;
    /* A broker that is not up yet is no error: the network thread keeps retrying. */
    int rc = mosquitto_connect_async(c->m, broker_host(), broker_port(), 60);
    if (rc != MOSQ_ERR_SUCCESS)
        fprintf(stderr, "qbase stand-in: MQTT %s: %s, retrying\n", c->key, mosquitto_strerror(rc));
    c->running = pthread_create(&c->thread, NULL, net_thread, c) == 0;
    if (!c->running) {
        close_client(c);
        return -1;
    }
    pthread_mutex_lock(&mq_mu);
    c->next = clients;
    clients = c;
    pthread_mutex_unlock(&mq_mu);
    return 0;
}

static struct mq *new_client(const char *key, const char *user, const char *pass, const char *cid)
{
    struct mq *c = calloc(1, sizeof *c);
    pthread_mutex_init(&c->mu, NULL);
    c->key = strdup(key);
    c->user = dup_or_null(user);
    c->pass = dup_or_null(pass);
    c->cid = dup_or_null(cid);
    return c;
}

JNI(jint, addMqttClient)(JNIEnv *env, jclass cls, jstring jkey, jstring jhost, jint port,
                         jstring juser, jstring jpass, jstring jcid, jstring jtopic)
{
    /* placeholder host and port: replaced by QBASE_MQTT_HOST / _PORT */
    char *key = qb_utf8(env, jkey);
    if (!key)
        return -1;
    char *user = qb_utf8(env, juser), *pass = qb_utf8(env, jpass), *cid = qb_utf8(env, jcid);
    char *topic = qb_utf8(env, jtopic);
    struct mq *old = take(key);
    if (old)
        drop_client(old);
    struct mq *c = new_client(key, user, pass, cid);
    if (topic && *topic)
        topic_add(c, topic);
    free(key);
    free(user);
    free(pass);
    free(cid);
    free(topic);
    return start_client(c);
}

/* Runs fn on the client of this key under the list lock (so it cannot be freed meanwhile). */
static int with_client(JNIEnv *env, jstring jkey, jstring jtopic, const char *payload,
                       int (*fn)(struct mq *, const char *, const char *))
{
    char *key = qb_utf8(env, jkey), *topic = qb_utf8(env, jtopic);
    int rc = -1;
    pthread_mutex_lock(&mq_mu);
    for (struct mq *c = clients; key && c; c = c->next) {
        if (!strcmp(c->key, key)) {
            rc = fn(c, topic, payload);
            break;
        }
    }
    pthread_mutex_unlock(&mq_mu);
    free(key);
    free(topic);
    return rc;
}

static int do_sub(struct mq *c, const char *topic, const char *unused)
{
    if (!topic || !*topic)
        return -1;
    topic_add(c, topic);
    int rc = mosquitto_subscribe(c->m, NULL, topic, 1);
    return rc == MOSQ_ERR_NO_CONN ? 0 : rc; /* subscribed on the next connect */
}

static int do_unsub(struct mq *c, const char *topic, const char *unused)
{
    if (!topic)
        return -1;
    topic_remove(c, topic);
    int rc = mosquitto_unsubscribe(c->m, NULL, topic);
    return rc == MOSQ_ERR_NO_CONN ? 0 : rc;
}

static int do_pub(struct mq *c, const char *topic, const char *payload)
{
    if (!topic || !*topic)
        return -1;
    /* QoS 1: a message published before the connection is up is sent once it is. */
    return mosquitto_publish(c->m, NULL, topic, payload ? (int)strlen(payload) : 0, payload, 1,
                             false);
}

static int do_disconnect(struct mq *c, const char *a, const char *b)
{
    c->idle = 1;
    return mosquitto_disconnect(c->m);
}

JNI(jint, onMqttSubTopic)(JNIEnv *env, jclass cls, jstring jkey, jstring jtopic)
{
    return with_client(env, jkey, jtopic, NULL, do_sub);
}

JNI(jint, onMqttUnSubTopic)(JNIEnv *env, jclass cls, jstring jkey, jstring jtopic)
{
    return with_client(env, jkey, jtopic, NULL, do_unsub);
}

JNI(jint, onMqttPublishMsg)(JNIEnv *env, jclass cls, jstring jkey, jstring jtopic,
                            jstring jpayload)
{
    char *payload = qb_utf8(env, jpayload);
    int rc = with_client(env, jkey, jtopic, payload, do_pub);
    free(payload);
    return rc;
}

/* The client stays registered (publish answers "no connection") until reconnect or destroy. */
JNI(jint, disconnectMqtt)(JNIEnv *env, jclass cls, jstring jkey)
{
    return with_client(env, jkey, NULL, NULL, do_disconnect);
}

static struct mq *take_java(JNIEnv *env, jstring jkey)
{
    char *key = qb_utf8(env, jkey);
    struct mq *c = key ? take(key) : NULL;
    free(key);
    return c;
}

/* A fresh client with the same key, credentials, client id and topics. */
JNI(jint, reconnectMqtt)(JNIEnv *env, jclass cls, jstring jkey)
{
    struct mq *old = take_java(env, jkey);
    if (!old)
        return -1;
    struct mq *c = new_client(old->key, old->user, old->pass, old->cid);
    pthread_mutex_lock(&old->mu);
    for (int i = 0; i < old->ntopics; i++)
        topic_add(c, old->topics[i]);
    pthread_mutex_unlock(&old->mu);
    drop_client(old);
    return start_client(c);
}

JNI(jint, destroyMqtt)(JNIEnv *env, jclass cls, jstring jkey)
{
    struct mq *c = take_java(env, jkey);
    if (!c)
        return -1;
    drop_client(c);
    return 0;
}

JNI(jint, destroyAllMqtt)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&mq_mu);
    struct mq *all = clients;
    clients = NULL;
    pthread_mutex_unlock(&mq_mu);
    while (all) {
        struct mq *c = all;
        all = all->next;
        drop_client(c);
    }
    return 0;
}
