/*
 * Replacement for the app's native library libMergeH264AndAdpcm.so, written for this project's
 * Java callers (H264Decoder, GraphCtrl, MapCtrl, RTSPClient in velvitro.tw.com.auviss); the
 * original library is not available. Declarations shared by the C files of the replacement.
 */
#ifndef NATIVE_COMMON_H
#define NATIVE_COMMON_H

#include <jni.h>
#include <stdatomic.h>
#include <stdint.h>

/* Prints and clears an exception a Java callback left pending, so later JNI calls stay legal. */
void nc_clear_exception(JNIEnv *env);

/* malloc'd copy of a Java string in modified UTF-8; "" for a null string. */
char *nc_strdup(JNIEnv *env, jstring s);

/*
 * IMA/DVI 4-bit ADPCM (adpcm.c): nbytes code bytes give 2*nbytes samples, first sample in the
 * high nibble. *pred and *index carry the state in and out.
 */
void ima_decode(const uint8_t *src, int nbytes, int16_t *dst, int *pred, int *index);

/* One RTSPClient's native context (rtsp_client.c, onvif.c). */
typedef struct RtspCtx {
    char *dev_name;
    char *url;                 /* from InitRTSPJNI, or the one GetURIFromONVIFJNI picked */
    int ch;
    int is_audio, is_ipcam;
    atomic_int abort_flag;     /* set by CloseRTSPJNI */
    atomic_int play_audio;
    atomic_int has_audio;
    atomic_llong deadline;     /* av_gettime_relative() limit of the blocking call under way, 0 = none */
    jclass cls;                /* global ref to RTSPClient */
    jmethodID put_frame, put_audio, alert, put_profiles;
} RtspCtx;

/* FFmpeg interrupt callback: abort flag set or deadline passed. */
int rtsp_interrupt_cb(void *opaque);

/* onvif.c: asks the camera for its profiles, reports them, stores the chosen URI in c->url. */
int onvif_get_uri(JNIEnv *env, RtspCtx *c, jstring jname, const char *user, const char *pass,
                  const char *ip, const char *rtsp_port, const char *onvif_port,
                  const char *resolution);

#endif
