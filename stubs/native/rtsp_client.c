/*
 * Replacement for part of the app's native library libMergeH264AndAdpcm.so, written for this
 * project's Java callers; the original library is not available.
 *
 * RTSPClient natives. InitRTSPJNI makes a context; OpenRTSPJNI runs the whole session on the
 * calling Java thread (all callbacks are made there): libavformat reads the URL (RTSP over TCP, or
 * anything else FFmpeg opens), and
 *  - video (H.264 only; other codecs raise alert -4): each access unit goes to
 *    PutFrameData as Annex-B with 4-byte start codes, SPS+PPS put before IDR units that lack
 *    them; encode_size counts SPS changes; frame_ch is the k-th set bit of the channel mask for
 *    the k-th video track (IPCAM: track 0, channel 0); frame_pts is seconds since the track's
 *    first pts; frames before the first IDR are not sent;
 *  - audio, while SetRTSPPlayAudioJNI has it on: 16-bit little-endian mono PCM to PutAudioData,
 *    decoded by libavcodec and resampled by libswresample; an audio track FFmpeg has no codec
 *    for (RTP DVI4) is decoded as DVI4: 4-byte header (predictor BE16, index, reserved), then
 *    IMA nibbles, high nibble first;
 *  - RTSPAlertHandler: -1 when the first open fails (0xA000 on HTTP/RTSP 401), -2 once when an
 *    open stream is lost (it then reopens every second), -3 when it is back.
 * CloseRTSPJNI only sets the abort flag; the FFmpeg interrupt callback makes Open return.
 */
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <libavcodec/avcodec.h>
#include <libavcodec/bsf.h>
#include <libavformat/avformat.h>
#include <libavutil/time.h>
#include <libswresample/swresample.h>
#include "native_common.h"

#define MAX_VIDEO 32
#define OPEN_TIMEOUT_US 15000000
#define READ_TIMEOUT_US 10000000
#define RETRY_DELAY_US 1000000
#define ERR_FORMAT 1            /* session_open: video is not H.264 */

#define ALERT_CONNECT_FAIL -1
#define ALERT_DISCONNECT -2
#define ALERT_RECONNECT -3
#define ALERT_VIDEO_FORMAT -4
#define ALERT_LOGIN 0xA000

typedef struct {
    int index;                  /* stream index, -1 = unused */
    int frame_ch;
    AVBSFContext *bsf;
    int got_key;
    int64_t first_pts;
    /* kept across reconnects */
    uint8_t *sps, *pps;
    int sps_len, pps_len;
    int enc_size;
} VideoTrack;

typedef struct {
    int index;                  /* -1 = none */
    AVCodecContext *dec;        /* NULL: raw DVI4 payload */
    AVFrame *frame;
    SwrContext *swr;
    int in_rate, in_fmt, in_channels;
    int dvi4_rate;
} AudioTrack;

typedef struct {
    AVFormatContext *fc;
    AVPacket *pkt, *out;
    VideoTrack video[MAX_VIDEO];
    int nvideo;
    AudioTrack audio;
    int64_t start_us;
} Session;

void nc_clear_exception(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

char *nc_strdup(JNIEnv *env, jstring s)
{
    const char *u;
    char *r;

    if (!s)
        return strdup("");
    u = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(u ? u : "");
    if (u)
        (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}

int rtsp_interrupt_cb(void *opaque)
{
    RtspCtx *c = opaque;
    long long d = atomic_load(&c->deadline);

    return atomic_load(&c->abort_flag) || (d && av_gettime_relative() > d);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    av_log_set_level(AV_LOG_ERROR);
    avformat_network_init();
    return JNI_VERSION_1_6;
}

static void alert(JNIEnv *env, RtspCtx *c, jstring name, int code)
{
    (*env)->CallStaticVoidMethod(env, c->cls, c->alert, code, name);
    nc_clear_exception(env);
}

/* ---- video ---------------------------------------------------------------------------- */

static const uint8_t *find_start(const uint8_t *p, const uint8_t *end)
{
    for (; p + 3 <= end; p++)
        if (p[0] == 0 && p[1] == 0 && p[2] == 1)
            return p;
    return end;
}

/* Calls fn on each NAL unit of an Annex-B buffer (start codes and trailing zeros removed). */
static void for_each_nal(const uint8_t *p, int size, void (*fn)(void *, const uint8_t *, int),
                         void *arg)
{
    const uint8_t *end = p + size, *s = find_start(p, end);

    while (s < end) {
        const uint8_t *nal = s + 3, *e = find_start(nal, end), *ne = e;
        while (ne > nal && ne[-1] == 0)
            ne--;
        if (ne > nal)
            fn(arg, nal, (int)(ne - nal));
        s = e;
    }
}

static void keep_copy(uint8_t **dst, int *dst_len, const uint8_t *nal, int n)
{
    uint8_t *p = realloc(*dst, n);
    if (!p)
        return;
    memcpy(p, nal, n);
    *dst = p;
    *dst_len = n;
}

typedef struct {
    VideoTrack *v;
    int has_idr, has_sps, has_pps;
    int size;                   /* bytes with 4-byte start codes */
    uint8_t *out;               /* second pass: write position */
} AuScan;

static void scan_nal(void *arg, const uint8_t *nal, int n)
{
    AuScan *a = arg;
    VideoTrack *v = a->v;
    int type = nal[0] & 0x1F;

    a->size += 4 + n;
    if (type == 5)
        a->has_idr = 1;
    if (type == 7) {
        a->has_sps = 1;
        if (v->sps && (v->sps_len != n || memcmp(v->sps, nal, n)))
            v->enc_size = (v->enc_size + 1) & 0x7F;
        keep_copy(&v->sps, &v->sps_len, nal, n);
    }
    if (type == 8) {
        a->has_pps = 1;
        keep_copy(&v->pps, &v->pps_len, nal, n);
    }
}

static void put_nal(uint8_t **out, const uint8_t *nal, int n)
{
    static const uint8_t sc[4] = { 0, 0, 0, 1 };
    memcpy(*out, sc, 4);
    memcpy(*out + 4, nal, n);
    *out += 4 + n;
}

static void write_nal(void *arg, const uint8_t *nal, int n)
{
    put_nal(&((AuScan *)arg)->out, nal, n);
}

static void send_video(JNIEnv *env, RtspCtx *c, jstring name, Session *s, VideoTrack *v,
                       AVPacket *pkt)
{
    AVStream *st = s->fc->streams[v->index];
    AuScan a = { v, 0, 0, 0, 0, NULL };
    int prepend, total;
    uint8_t *buf;
    int64_t pts = pkt->pts != AV_NOPTS_VALUE ? pkt->pts : pkt->dts;
    double fpts;
    int64_t ftime;
    jbyteArray arr;

    for_each_nal(pkt->data, pkt->size, scan_nal, &a);
    if (!v->got_key && !a.has_idr)
        return;
    v->got_key = 1;
    prepend = a.has_idr && (!a.has_sps || !a.has_pps) && v->sps && v->pps;
    total = a.size + (prepend ? 8 + v->sps_len + v->pps_len : 0);
    if (total <= 0 || !(buf = malloc(total)))
        return;
    a.out = buf;
    if (prepend) {
        put_nal(&a.out, v->sps, v->sps_len);
        put_nal(&a.out, v->pps, v->pps_len);
    }
    for_each_nal(pkt->data, pkt->size, write_nal, &a);

    if (pts == AV_NOPTS_VALUE) {
        fpts = (av_gettime_relative() - s->start_us) / 1e6;
        ftime = time(NULL);
    } else {
        if (v->first_pts == AV_NOPTS_VALUE)
            v->first_pts = pts;
        fpts = (pts - v->first_pts) * av_q2d(st->time_base);
        if (fpts < 0)
            fpts = 0;
        if (s->fc->start_time_realtime != AV_NOPTS_VALUE && s->fc->start_time_realtime > 0)
            ftime = (s->fc->start_time_realtime + av_rescale_q(pts, st->time_base, AV_TIME_BASE_Q))
                    / 1000000;
        else
            ftime = time(NULL);
    }

    arr = (*env)->NewByteArray(env, total);
    if (arr) {
        (*env)->SetByteArrayRegion(env, arr, 0, total, (const jbyte *)buf);
        if (!atomic_load(&c->abort_flag)) {
            (*env)->CallStaticVoidMethod(env, c->cls, c->put_frame, arr, total, (jlong)ftime,
                                         (jbyte)v->enc_size, v->frame_ch, (jfloat)fpts, name,
                                         (jboolean)(c->is_ipcam != 0));
            nc_clear_exception(env);
        }
        (*env)->DeleteLocalRef(env, arr);
    } else {
        nc_clear_exception(env);
    }
    free(buf);
}

static void on_video(JNIEnv *env, RtspCtx *c, jstring name, Session *s, VideoTrack *v,
                     AVPacket *pkt)
{
    if (av_bsf_send_packet(v->bsf, pkt) < 0)
        return;
    while (av_bsf_receive_packet(v->bsf, s->out) == 0) {
        send_video(env, c, name, s, v, s->out);
        av_packet_unref(s->out);
    }
}

/* ---- audio ---------------------------------------------------------------------------- */

static void put_pcm(JNIEnv *env, RtspCtx *c, const int16_t *pcm, int samples, int rate)
{
    jbyteArray arr;
    uint8_t *b;

    if (samples <= 0 || rate <= 0 || atomic_load(&c->abort_flag) || !(b = malloc(samples * 2)))
        return;
    for (int i = 0; i < samples; i++) {
        b[2 * i] = (uint8_t)(pcm[i] & 0xFF);
        b[2 * i + 1] = (uint8_t)((pcm[i] >> 8) & 0xFF);
    }
    arr = (*env)->NewByteArray(env, samples * 2);
    if (arr) {
        (*env)->SetByteArrayRegion(env, arr, 0, samples * 2, (const jbyte *)b);
        atomic_store(&c->has_audio, 1);
        (*env)->CallStaticVoidMethod(env, c->cls, c->put_audio, arr, rate);
        nc_clear_exception(env);
        (*env)->DeleteLocalRef(env, arr);
    } else {
        nc_clear_exception(env);
    }
    free(b);
}

static void put_frame_pcm(JNIEnv *env, RtspCtx *c, AudioTrack *a, AVFrame *f)
{
    int16_t *pcm;
    uint8_t *outp[1];
    int max, n;

    if (!a->swr || a->in_rate != f->sample_rate || a->in_fmt != f->format
        || a->in_channels != f->ch_layout.nb_channels) {
        AVChannelLayout mono = AV_CHANNEL_LAYOUT_MONO, in = { 0 };
        if (f->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
            av_channel_layout_default(&in, f->ch_layout.nb_channels);
        else if (av_channel_layout_copy(&in, &f->ch_layout) < 0)
            return;
        swr_free(&a->swr);
        if (swr_alloc_set_opts2(&a->swr, &mono, AV_SAMPLE_FMT_S16, f->sample_rate, &in,
                                f->format, f->sample_rate, 0, NULL) < 0 || swr_init(a->swr) < 0)
            swr_free(&a->swr);
        av_channel_layout_uninit(&in);
        if (!a->swr)
            return;
        a->in_rate = f->sample_rate;
        a->in_fmt = f->format;
        a->in_channels = f->ch_layout.nb_channels;
    }
    max = swr_get_out_samples(a->swr, f->nb_samples);
    if (max <= 0 || !(pcm = malloc(max * sizeof(int16_t))))
        return;
    outp[0] = (uint8_t *)pcm;
    n = swr_convert(a->swr, outp, max, (const uint8_t **)f->extended_data, f->nb_samples);
    put_pcm(env, c, pcm, n, f->sample_rate);
    free(pcm);
}

static void on_audio(JNIEnv *env, RtspCtx *c, AudioTrack *a, AVPacket *pkt)
{
    if (!atomic_load(&c->play_audio))
        return;
    if (!a->dec) {
        int n = pkt->size - 4, pred, idx;
        int16_t *pcm;
        if (n <= 0 || !(pcm = malloc(n * 2 * sizeof(int16_t))))
            return;
        pred = (int16_t)(pkt->data[0] << 8 | pkt->data[1]);
        idx = pkt->data[2];
        ima_decode(pkt->data + 4, n, pcm, &pred, &idx);
        put_pcm(env, c, pcm, n * 2, a->dvi4_rate);
        free(pcm);
        return;
    }
    if (avcodec_send_packet(a->dec, pkt) < 0)
        return;
    while (avcodec_receive_frame(a->dec, a->frame) == 0) {
        put_frame_pcm(env, c, a, a->frame);
        av_frame_unref(a->frame);
    }
}

/* ---- session -------------------------------------------------------------------------- */

static void session_close(Session *s)
{
    for (int i = 0; i < s->nvideo; i++)
        av_bsf_free(&s->video[i].bsf);
    avcodec_free_context(&s->audio.dec);
    av_frame_free(&s->audio.frame);
    swr_free(&s->audio.swr);
    avformat_close_input(&s->fc);
}

static void seed_ps(void *arg, const uint8_t *nal, int n)
{
    AuScan a = { arg, 0, 0, 0, 0, NULL };
    int type = nal[0] & 0x1F;
    if (type == 7 || type == 8)
        scan_nal(&a, nal, n);
}

/* 0 on success, ERR_FORMAT for non-H.264 video, < 0 FFmpeg error. */
static int session_open(RtspCtx *c, Session *s)
{
    AVDictionary *opt = NULL;
    int ret, k = 0, ch_bit = 0;

    s->fc = avformat_alloc_context();
    if (!s->fc)
        return AVERROR(ENOMEM);
    s->fc->interrupt_callback.callback = rtsp_interrupt_cb;
    s->fc->interrupt_callback.opaque = c;
    s->fc->probesize = 1 << 20;
    s->fc->max_analyze_duration = AV_TIME_BASE;
    if (!strncmp(c->url, "rtsp:", 5))
        av_dict_set(&opt, "rtsp_transport", "tcp", 0);
    av_dict_set(&opt, "timeout", "5000000", 0);
    atomic_store(&c->deadline, av_gettime_relative() + OPEN_TIMEOUT_US);
    ret = avformat_open_input(&s->fc, c->url, NULL, &opt);
    av_dict_free(&opt);
    if (ret < 0)
        return ret;
    /* fails when no stream has codec parameters, as with a lone DVI4 track: go on all the same.
     * An audio session skips it: the SDP gives its parameters, and a DVI4 track would keep it
     * reading for seconds. */
    if (!c->is_audio && avformat_find_stream_info(s->fc, NULL) < 0 && atomic_load(&c->abort_flag))
        return AVERROR_EXIT;

    s->audio.index = -1;
    for (unsigned i = 0; i < s->fc->nb_streams; i++) {
        AVStream *st = s->fc->streams[i];
        AVCodecParameters *par = st->codecpar;
        st->discard = AVDISCARD_ALL;
        if (par->codec_type == AVMEDIA_TYPE_VIDEO && !c->is_audio) {
            VideoTrack *v;
            const AVBitStreamFilter *f;
            if (par->codec_id != AV_CODEC_ID_H264)
                return ERR_FORMAT;
            if (c->is_ipcam) {
                if (k++ > 0)
                    continue;
                ch_bit = 0;
            } else {
                /* k-th video track shows the camera of the k-th set bit of the mask */
                while (ch_bit < MAX_VIDEO && !(c->ch & (1u << ch_bit)))
                    ch_bit++;
                if (ch_bit >= MAX_VIDEO)
                    continue;
            }
            v = &s->video[s->nvideo++];
            v->index = i;
            v->frame_ch = ch_bit++;
            v->got_key = 0;
            v->first_pts = AV_NOPTS_VALUE;
            if (!(f = av_bsf_get_by_name("h264_mp4toannexb")) || av_bsf_alloc(f, &v->bsf) < 0)
                return AVERROR(ENOMEM);
            avcodec_parameters_copy(v->bsf->par_in, par);
            v->bsf->time_base_in = st->time_base;
            if ((ret = av_bsf_init(v->bsf)) < 0)
                return ret;
            if (par->extradata_size > 3 && par->extradata[0] == 0 && par->extradata[1] == 0)
                for_each_nal(par->extradata, par->extradata_size, seed_ps, v);
            st->discard = AVDISCARD_DEFAULT;
        } else if (par->codec_type == AVMEDIA_TYPE_AUDIO && s->audio.index < 0) {
            AudioTrack *a = &s->audio;
            if (par->codec_id != AV_CODEC_ID_NONE) {
                const AVCodec *dec = avcodec_find_decoder(par->codec_id);
                if (!dec || !(a->dec = avcodec_alloc_context3(dec))
                    || avcodec_parameters_to_context(a->dec, par) < 0
                    || avcodec_open2(a->dec, dec, NULL) < 0 || !(a->frame = av_frame_alloc())) {
                    avcodec_free_context(&a->dec);
                    continue;
                }
            }
            a->index = i;
            a->dvi4_rate = par->sample_rate > 0 ? par->sample_rate : 8000;
            st->discard = AVDISCARD_DEFAULT;
        }
    }
    if (s->nvideo == 0 && s->audio.index < 0)
        return AVERROR_STREAM_NOT_FOUND;
    s->start_us = av_gettime_relative();
    return 0;
}

/* Reads until the stream ends or fails, or Close is called. */
static void session_read(JNIEnv *env, RtspCtx *c, jstring name, Session *s)
{
    for (;;) {
        int ret;
        atomic_store(&c->deadline, av_gettime_relative() + READ_TIMEOUT_US);
        ret = av_read_frame(s->fc, s->pkt);
        if (ret == AVERROR(EAGAIN)) {
            av_usleep(10000);
            continue;
        }
        if (ret < 0 || atomic_load(&c->abort_flag))
            break;
        if (s->pkt->stream_index == s->audio.index) {
            on_audio(env, c, &s->audio, s->pkt);
        } else {
            for (int i = 0; i < s->nvideo; i++)
                if (s->video[i].index == s->pkt->stream_index) {
                    on_video(env, c, name, s, &s->video[i], s->pkt);
                    break;
                }
        }
        av_packet_unref(s->pkt);
    }
    av_packet_unref(s->pkt);
}

/* ---- JNI ------------------------------------------------------------------------------ */

JNIEXPORT jlong JNICALL Java_velvitro_tw_com_auviss_RTSPClient_InitRTSPJNI(
    JNIEnv *env, jobject thiz, jstring dev_name, jstring rtsp_url, jint ch, jboolean is_audio,
    jboolean is_ipcam)
{
    RtspCtx *c = calloc(1, sizeof(RtspCtx));
    jclass cls;

    if (!c)
        return 0;
    cls = (*env)->GetObjectClass(env, thiz);
    c->cls = (*env)->NewGlobalRef(env, cls);
    c->put_frame = (*env)->GetStaticMethodID(env, cls, "PutFrameData",
                                             "([BIJBIFLjava/lang/String;Z)V");
    c->put_audio = c->put_frame ? (*env)->GetStaticMethodID(env, cls, "PutAudioData", "([BI)V") : NULL;
    c->alert = c->put_audio ? (*env)->GetStaticMethodID(env, cls, "RTSPAlertHandler",
                                                        "(ILjava/lang/String;)V") : NULL;
    c->put_profiles = c->alert ? (*env)->GetStaticMethodID(env, cls, "PutProfilesInfo",
        "([I[IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V")
        : NULL;
    (*env)->DeleteLocalRef(env, cls);
    c->dev_name = nc_strdup(env, dev_name);
    c->url = nc_strdup(env, rtsp_url);
    if (!c->put_profiles || !c->cls || !c->dev_name || !c->url) {
        /* a missing callback leaves NoSuchMethodError pending for the caller */
        if (c->cls)
            (*env)->DeleteGlobalRef(env, c->cls);
        free(c->dev_name);
        free(c->url);
        free(c);
        return 0;
    }
    c->ch = ch;
    c->is_audio = is_audio;
    c->is_ipcam = is_ipcam;
    return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL Java_velvitro_tw_com_auviss_RTSPClient_OpenRTSPJNI(
    JNIEnv *env, jobject thiz, jlong context, jstring dev_name)
{
    RtspCtx *c = (RtspCtx *)(intptr_t)context;
    Session *s;
    jstring name;
    int connected = 0, lost = 0;

    if (!c || atomic_load(&c->abort_flag) || !(s = calloc(1, sizeof(Session))))
        return;
    name = dev_name ? dev_name : (*env)->NewStringUTF(env, c->dev_name);
    s->pkt = av_packet_alloc();
    s->out = av_packet_alloc();
    while (s->pkt && s->out && !atomic_load(&c->abort_flag)) {
        int ret;
        for (int i = 0; i < MAX_VIDEO; i++)
            s->video[i].index = -1;
        s->nvideo = 0;
        memset(&s->audio, 0, sizeof(s->audio));
        ret = session_open(c, s);
        if (ret == 0) {
            if (lost)
                alert(env, c, name, ALERT_RECONNECT);
            connected = 1;
            lost = 0;
            session_read(env, c, name, s);
        }
        session_close(s);
        if (atomic_load(&c->abort_flag))
            break;
        if (ret == ERR_FORMAT) {
            alert(env, c, name, ALERT_VIDEO_FORMAT);
            break;
        }
        if (!connected) {
            alert(env, c, name, ret == AVERROR_HTTP_UNAUTHORIZED ? ALERT_LOGIN : ALERT_CONNECT_FAIL);
            break;
        }
        if (!lost) {
            alert(env, c, name, ALERT_DISCONNECT);
            lost = 1;
        }
        for (int t = 0; t < RETRY_DELAY_US / 50000 && !atomic_load(&c->abort_flag); t++)
            av_usleep(50000);
    }
    atomic_store(&c->deadline, 0);
    av_packet_free(&s->pkt);
    av_packet_free(&s->out);
    for (int i = 0; i < MAX_VIDEO; i++) {
        free(s->video[i].sps);
        free(s->video[i].pps);
    }
    free(s);
}

JNIEXPORT void JNICALL Java_velvitro_tw_com_auviss_RTSPClient_CloseRTSPJNI(
    JNIEnv *env, jobject thiz, jlong context)
{
    RtspCtx *c = (RtspCtx *)(intptr_t)context;
    if (c)
        atomic_store(&c->abort_flag, 1);
}

JNIEXPORT void JNICALL Java_velvitro_tw_com_auviss_RTSPClient_FreeRTSPJNI(
    JNIEnv *env, jobject thiz, jlong context)
{
    RtspCtx *c = (RtspCtx *)(intptr_t)context;
    if (!c)
        return;
    (*env)->DeleteGlobalRef(env, c->cls);
    free(c->dev_name);
    free(c->url);
    free(c);
}

JNIEXPORT jboolean JNICALL Java_velvitro_tw_com_auviss_RTSPClient_HasRTSPAudioDataJNI(
    JNIEnv *env, jobject thiz, jlong context)
{
    RtspCtx *c = (RtspCtx *)(intptr_t)context;
    return c && atomic_load(&c->has_audio) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_velvitro_tw_com_auviss_RTSPClient_SetRTSPPlayAudioJNI(
    JNIEnv *env, jobject thiz, jlong context, jboolean play_audio)
{
    RtspCtx *c = (RtspCtx *)(intptr_t)context;
    if (c)
        atomic_store(&c->play_audio, play_audio ? 1 : 0);
}

JNIEXPORT jint JNICALL Java_velvitro_tw_com_auviss_RTSPClient_GetURIFromONVIFJNI(
    JNIEnv *env, jobject thiz, jlong context, jstring name, jstring username, jstring password,
    jstring ip_addr, jstring rtsp_port, jstring onvif_port, jstring resolution)
{
    RtspCtx *c = (RtspCtx *)(intptr_t)context;
    char *user, *pass, *ip, *rport, *oport, *res;
    int ret;

    if (!c || atomic_load(&c->abort_flag))
        return -1;
    user = nc_strdup(env, username);
    pass = nc_strdup(env, password);
    ip = nc_strdup(env, ip_addr);
    rport = nc_strdup(env, rtsp_port);
    oport = nc_strdup(env, onvif_port);
    res = nc_strdup(env, resolution);
    ret = (user && pass && ip && rport && oport && res)
          ? onvif_get_uri(env, c, name, user, pass, ip, rport, oport, res) : -1;
    atomic_store(&c->deadline, 0);
    free(user);
    free(pass);
    free(ip);
    free(rport);
    free(oport);
    free(res);
    return ret;
}
