/*
 * Replacement for part of the app's native library libMergeH264AndAdpcm.so, written for this
 * project's Java callers; the original library and its P2P server are not available.
 *
 * MapCtrl's P2P lookup: StunClientAppInit, StunClientAppQueryStart, StunClientAppExit.
 * The client asks a P2P server by UDP where a device (named by its QR code) can be reached, and
 * reports the answer through MapCtrl.StunClientAppResult before QueryStart returns.
 *
 * Server: the host and port passed to StunClientAppInit, unless the environment variable
 * P2P_SERVER is set to "host:port" (or "host", keeping the port) to point elsewhere, e.g.
 * P2P_SERVER=127.0.0.1:3478. Init returns 0 when the server's name resolves (IPv4), else -1.
 * Init's local_ip and two bind times are not used.
 *
 * Datagram format: one line of ASCII text ending in '\n', fields separated by single spaces.
 *   request  (client -> server):
 *     QUERY <qr_code> <ctrl|data> <connect_type> <local_port> <device name>\n
 *       connect_type: decimal, 0 or 256 (retry after a failed hole punch);
 *       local_port: the client's local TCP port for the connection to follow (0 if none);
 *       device name: the rest of the line (may hold spaces).
 *   answer   (server -> client, to the request's source address and port):
 *     OK <dvr_ip> <ctrl_port> <data_port> <nat_mapping>\n
 *       dvr_ip: dotted IPv4 the app connects to; ports: decimal TCP ports;
 *       nat_mapping: 0..4 (0/1 direct, 2 hole punch, 3/4 the device connects back to local_port).
 *     FAIL [reason]\n
 * The request is sent again every second until an answer comes or set_timeout_sec (at least 1)
 * runs out. Result codes given to StunClientAppResult: 0 = OK answer; -1 = no answer in time or
 * not initialised; -2 = FAIL or a malformed answer.
 */
#include <arpa/inet.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>
#include "native_common.h"

#define RESULT_OK 0
#define RESULT_NO_ANSWER -1
#define RESULT_FAIL -2

static pthread_mutex_t stun_lock = PTHREAD_MUTEX_INITIALIZER;
static int stun_ready;
static struct sockaddr_in stun_server;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

JNIEXPORT jint JNICALL Java_velvitro_tw_com_auviss_MapCtrl_StunClientAppInit(
    JNIEnv *env, jclass cls, jstring stun_server_ip, jint stun_server_port, jstring local_ip,
    jint bindtime_dvr, jint bindTime_decode)
{
    const char *over = getenv("P2P_SERVER");
    char *host = over && over[0] ? strdup(over) : nc_strdup(env, stun_server_ip);
    char port[16], *colon;
    struct addrinfo hints = { 0 }, *ai = NULL;
    int ret = -1;

    if (!host)
        return -1;
    snprintf(port, sizeof(port), "%d", (int)stun_server_port);
    if (over && over[0] && (colon = strrchr(host, ':'))) {
        *colon = 0;
        snprintf(port, sizeof(port), "%s", colon + 1);
    }
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_DGRAM;
    if (host[0] && getaddrinfo(host, port, &hints, &ai) == 0 && ai) {
        pthread_mutex_lock(&stun_lock);
        memcpy(&stun_server, ai->ai_addr, sizeof(stun_server));
        stun_ready = 1;
        pthread_mutex_unlock(&stun_lock);
        ret = 0;
    }
    if (ai)
        freeaddrinfo(ai);
    free(host);
    return ret;
}

JNIEXPORT jint JNICALL Java_velvitro_tw_com_auviss_MapCtrl_StunClientAppExit(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&stun_lock);
    stun_ready = 0;
    pthread_mutex_unlock(&stun_lock);
    return 0;
}

/* Parses an answer; fills ip and ports on OK. */
static int parse_answer(const char *line, char *ip, int *ctrl, int *data, int *nat)
{
    char addr[64];
    struct in_addr in;

    if (sscanf(line, "OK %63s %d %d %d", addr, ctrl, data, nat) == 4
        && inet_pton(AF_INET, addr, &in) == 1 && *ctrl > 0 && *ctrl < 65536 && *data > 0
        && *data < 65536 && *nat >= 0 && *nat <= 4) {
        strcpy(ip, addr);
        return RESULT_OK;
    }
    return RESULT_FAIL;
}

JNIEXPORT jint JNICALL Java_velvitro_tw_com_auviss_MapCtrl_StunClientAppQueryStart(
    JNIEnv *env, jclass cls, jint set_timeout_sec, jstring dvr_name, jstring qr_code,
    jint server_port, jboolean isCtrlPort, jint connectTpype, jint localPort)
{
    char *name = nc_strdup(env, dvr_name), *qr = nc_strdup(env, qr_code);
    char ip[64] = "", req[1024], buf[512];
    int result = RESULT_NO_ANSWER, ctrl = 0, data = 0, nat = 0, ready, fd = -1;
    struct sockaddr_in server;
    jmethodID mid;
    jstring jname, jip;

    pthread_mutex_lock(&stun_lock);
    ready = stun_ready;
    server = stun_server;
    pthread_mutex_unlock(&stun_lock);

    if (name && qr && ready && (fd = socket(AF_INET, SOCK_DGRAM, 0)) >= 0
        && connect(fd, (struct sockaddr *)&server, sizeof(server)) == 0) {
        long long deadline = now_ms() + 1000LL * (set_timeout_sec > 0 ? set_timeout_sec : 1);
        long long next_send = 0;
        int len = snprintf(req, sizeof(req), "QUERY %s %s %d %d %s\n", qr,
                           isCtrlPort ? "ctrl" : "data", (int)connectTpype, (int)localPort, name);
        if (len >= (int)sizeof(req))
            len = sizeof(req) - 1;
        for (long long t; (t = now_ms()) < deadline; ) {
            struct pollfd pfd = { fd, POLLIN, 0 };
            long long wait;
            if (t >= next_send) {
                send(fd, req, len, 0);
                next_send = t + 1000;
            }
            wait = (next_send < deadline ? next_send : deadline) - t;
            if (poll(&pfd, 1, (int)wait) > 0) {
                ssize_t n = recv(fd, buf, sizeof(buf) - 1, 0);
                if (n > 0) {
                    buf[n] = 0;
                    result = parse_answer(buf, ip, &ctrl, &data, &nat);
                    break;
                }
            }
        }
    }
    if (fd >= 0)
        close(fd);
    if (result != RESULT_OK) {
        ip[0] = 0;
        ctrl = data = nat = 0;
    }

    /* MapCtrl reads the result right after this returns, so report it now */
    mid = (*env)->GetStaticMethodID(env, cls, "StunClientAppResult",
                                    "(Ljava/lang/String;Ljava/lang/String;IIIIZI)V");
    if (mid) {
        jname = dvr_name ? dvr_name : (*env)->NewStringUTF(env, "");
        jip = (*env)->NewStringUTF(env, ip);
        if (jname && jip)
            (*env)->CallStaticVoidMethod(env, cls, mid, jname, jip, ctrl, data, result,
                                         localPort, isCtrlPort, nat);
        nc_clear_exception(env);
        if (jip)
            (*env)->DeleteLocalRef(env, jip);
    } else {
        nc_clear_exception(env);
    }
    free(name);
    free(qr);
    return result;
}
