/*
 * Replacement for part of the app's native library libMergeH264AndAdpcm.so, written for this
 * project's Java callers; the original library is not available.
 *
 * H264Decoder natives: one libavcodec H.264 decoder per display slot (0..35), output as tightly
 * packed RGB565 little-endian into the caller's byte[] for Bitmap.copyPixelsFromBuffer.
 *
 * Init/Uninit create and free the slot table of the calling thread: an old H264DecoderThread may
 * still be tearing down its slots while a new one starts, so each thread has its own table.
 * DecoderNal takes the 9-argument form the callers use:
 *   DecoderNal(byte[] videoByte, int size, byte[] videoDst, int[] outWidth, int[] outHeight,
 *              int decoderNum, int dstWidth, int dstHeight, boolean singleView)  ([BI[B[I[IIIIZ)I
 * One Annex-B access unit in, the picture it yields out: outWidth[0] x outHeight[0] pixels,
 * return value outW*outH*2 (> 0), 0 when there is no picture yet, < 0 on error.
 * Size: when several views are shown the picture is scaled down to fit dstWidth x dstHeight;
 * with one view it keeps its own size (the view zooms on it). Always capped to videoDst.length/2
 * pixels, aspect kept, even sizes.
 * A slot shows nothing until it has had an IDR access unit since InitDecoder.
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include "native_common.h"

#define SLOT_COUNT 36

typedef struct {
    AVCodecContext *ctx;
    AVFrame *frame;
    AVPacket *pkt;
    struct SwsContext *sws;
    int got_key;
} Slot;

typedef struct {
    Slot slot[SLOT_COUNT];
    uint8_t *rgb;
    size_t rgb_size;
} SlotTable;

static __thread SlotTable *tls_table;

static void slot_free(Slot *s)
{
    avcodec_free_context(&s->ctx);
    av_frame_free(&s->frame);
    av_packet_free(&s->pkt);
    sws_freeContext(s->sws);
    memset(s, 0, sizeof(*s));
}

static int slot_open(Slot *s)
{
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);

    if (!codec)
        return -1;
    s->ctx = avcodec_alloc_context3(codec);
    s->frame = av_frame_alloc();
    s->pkt = av_packet_alloc();
    if (!s->ctx || !s->frame || !s->pkt)
        goto fail;
    s->ctx->thread_count = 1;                  /* no frame-threading delay */
    s->ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
    if (avcodec_open2(s->ctx, codec, NULL) < 0)
        goto fail;
    return 0;
fail:
    slot_free(s);
    return -1;
}

static void table_free(SlotTable *t)
{
    if (!t)
        return;
    for (int i = 0; i < SLOT_COUNT; i++)
        slot_free(&t->slot[i]);
    free(t->rgb);
    free(t);
}

static int has_idr(const uint8_t *p, int n)
{
    for (int i = 0; i + 3 < n; i++)
        if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1 && (p[i + 3] & 0x1F) == 5)
            return 1;
    return 0;
}

static int even(int v)
{
    return v >= 2 ? v & ~1 : 1;
}

/* Scales frame into t->rgb and the Java buffer; returns the byte count or < 0. */
static int convert(JNIEnv *env, SlotTable *t, Slot *s, AVFrame *f, jbyteArray dst,
                   int dst_w, int dst_h, int single_view, int *ow, int *oh)
{
    int w = f->width, h = f->height;
    long cap = (*env)->GetArrayLength(env, dst) / 2;
    size_t need;
    uint8_t *planes[4] = { NULL };
    int linesizes[4] = { 0 };

    if (w <= 0 || h <= 0 || cap <= 0)
        return -1;
    if (!single_view && dst_w > 0 && dst_h > 0 && (w > dst_w || h > dst_h)) {
        double k = fmin((double)dst_w / w, (double)dst_h / h);
        w = (int)(w * k);
        h = (int)(h * k);
    }
    if ((long)w * h > cap) {
        double k = sqrt((double)cap / ((double)w * h));
        w = (int)(w * k);
        h = (int)(h * k);
    }
    w = even(w);
    h = even(h);

    s->sws = sws_getCachedContext(s->sws, f->width, f->height, f->format, w, h,
                                  AV_PIX_FMT_RGB565LE, SWS_BILINEAR, NULL, NULL, NULL);
    if (!s->sws)
        return -1;
    need = (size_t)w * h * 2;
    if (t->rgb_size < need) {
        uint8_t *p = realloc(t->rgb, need);
        if (!p)
            return -1;
        t->rgb = p;
        t->rgb_size = need;
    }
    planes[0] = t->rgb;
    linesizes[0] = w * 2;
    sws_scale(s->sws, (const uint8_t * const *)f->data, f->linesize, 0, f->height,
              planes, linesizes);
    (*env)->SetByteArrayRegion(env, dst, 0, (jsize)need, (const jbyte *)t->rgb);
    *ow = w;
    *oh = h;
    return (int)need;
}

JNIEXPORT void JNICALL Java_velvitro_tw_com_auviss_H264Decoder_Init(JNIEnv *env, jclass cls)
{
    /* The C side takes the 9-argument DecoderNal; fail loudly if Java declares another. */
    if (!(*env)->GetStaticMethodID(env, cls, "DecoderNal", "([BI[B[I[IIIIZ)I"))
        return;
    table_free(tls_table);
    tls_table = calloc(1, sizeof(SlotTable));
}

JNIEXPORT void JNICALL Java_velvitro_tw_com_auviss_H264Decoder_Uninit(JNIEnv *env, jclass cls)
{
    table_free(tls_table);
    tls_table = NULL;
}

JNIEXPORT jint JNICALL Java_velvitro_tw_com_auviss_H264Decoder_InitDecoder(
    JNIEnv *env, jclass cls, jint width, jint height, jint streamType)
{
    /* width/height are only a hint; the codec context is made on the first DecoderNal */
    if (!tls_table || streamType < 0 || streamType >= SLOT_COUNT)
        return -1;
    slot_free(&tls_table->slot[streamType]);
    return 0;
}

JNIEXPORT jint JNICALL Java_velvitro_tw_com_auviss_H264Decoder_UninitDecoder(
    JNIEnv *env, jclass cls, jint decoderNum)
{
    if (!tls_table || decoderNum < 0 || decoderNum >= SLOT_COUNT)
        return -1;
    slot_free(&tls_table->slot[decoderNum]);
    return 0;
}

JNIEXPORT jint JNICALL Java_velvitro_tw_com_auviss_H264Decoder_DecoderNal(
    JNIEnv *env, jclass cls, jbyteArray videoByte, jint size, jbyteArray videoDst,
    jintArray outWidth, jintArray outHeight, jint decoderNum, jint dstWidth, jint dstHeight,
    jboolean singleView)
{
    SlotTable *t = tls_table;
    Slot *s;
    int n, ret, result = 0, ow = 0, oh = 0;

    if (!t || decoderNum < 0 || decoderNum >= SLOT_COUNT || !videoByte || !videoDst
        || !outWidth || !outHeight)
        return -1;
    (*env)->SetIntArrayRegion(env, outWidth, 0, 1, &ow);
    (*env)->SetIntArrayRegion(env, outHeight, 0, 1, &oh);
    n = (*env)->GetArrayLength(env, videoByte);
    if (size < n)
        n = size;
    if (n <= 0)
        return 0;

    s = &t->slot[decoderNum];
    if (!s->ctx && slot_open(s) < 0)
        return -1;
    if (av_new_packet(s->pkt, n) < 0)       /* zeroed padding after the data */
        return -1;
    (*env)->GetByteArrayRegion(env, videoByte, 0, n, (jbyte *)s->pkt->data);
    if (!s->got_key) {
        if (!has_idr(s->pkt->data, n)) {
            av_packet_unref(s->pkt);
            return 0;
        }
        s->got_key = 1;
    }
    ret = avcodec_send_packet(s->ctx, s->pkt);
    av_packet_unref(s->pkt);
    if (ret < 0)
        return -1;
    while (avcodec_receive_frame(s->ctx, s->frame) == 0) {
        int w, h, r = convert(env, t, s, s->frame, videoDst, dstWidth, dstHeight, singleView, &w, &h);
        if (r > 0) {
            result = r;
            ow = w;
            oh = h;
        }
        av_frame_unref(s->frame);
    }
    (*env)->SetIntArrayRegion(env, outWidth, 0, 1, &ow);
    (*env)->SetIntArrayRegion(env, outHeight, 0, 1, &oh);
    return result;
}
