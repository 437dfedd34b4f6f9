/*
 * Replacement for part of the app's native library libMergeH264AndAdpcm.so, written for this
 * project's Java callers; the original library is not available.
 *
 * IMA/DVI 4-bit ADPCM, mono: GraphCtrl.Adpcm2PcmDecoder and MapCtrl.Pcm2AdpcmEncoder. Two
 * samples per code byte, first sample in the high nibble (RFC 3551 DVI4 order). `len` counts
 * ADPCM bytes in both directions. The state (valprev, index) lives in the callers' short[1]
 * arrays: read on entry, written back on return.
 */
#include <stdlib.h>
#include "native_common.h"

static const int index_table[16] = {
    -1, -1, -1, -1, 2, 4, 6, 8,
    -1, -1, -1, -1, 2, 4, 6, 8
};

static const int step_table[89] = {
    7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
    50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
    337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
    1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
    7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385,
    24623, 27086, 29794, 32767
};

static int clamp(int v, int lo, int hi)
{
    return v < lo ? lo : v > hi ? hi : v;
}

static int decode_nibble(int code, int *pred, int *index)
{
    int step = step_table[*index];
    int diff = step >> 3;

    if (code & 4) diff += step;
    if (code & 2) diff += step >> 1;
    if (code & 1) diff += step >> 2;
    *pred = clamp(*pred + ((code & 8) ? -diff : diff), -32768, 32767);
    *index = clamp(*index + index_table[code], 0, 88);
    return *pred;
}

static int encode_sample(int sample, int *pred, int *index)
{
    int step = step_table[*index];
    int diff = sample - *pred;
    int code = 0;

    if (diff < 0) {
        code = 8;
        diff = -diff;
    }
    if (diff >= step) { code |= 4; diff -= step; }
    step >>= 1;
    if (diff >= step) { code |= 2; diff -= step; }
    step >>= 1;
    if (diff >= step) code |= 1;
    decode_nibble(code, pred, index);   /* keeps the encoder in step with the decoder */
    return code;
}

void ima_decode(const uint8_t *src, int nbytes, int16_t *dst, int *pred, int *index)
{
    *index = clamp(*index, 0, 88);
    for (int i = 0; i < nbytes; i++) {
        dst[2 * i] = (int16_t)decode_nibble(src[i] >> 4, pred, index);
        dst[2 * i + 1] = (int16_t)decode_nibble(src[i] & 15, pred, index);
    }
}

static int min3(int a, int b, int c)
{
    int m = a < b ? a : b;
    return m < c ? m : c;
}

JNIEXPORT void JNICALL Java_velvitro_tw_com_auviss_GraphCtrl_Adpcm2PcmDecoder(
    JNIEnv *env, jobject thiz, jbyteArray src, jshortArray dst, jint len,
    jshortArray prevsample, jshortArray previndex)
{
    jshort valprev, index;
    int pred, idx, n;
    uint8_t *code;
    int16_t *pcm;

    if (!src || !dst || !prevsample || !previndex)
        return;
    n = min3(len, (*env)->GetArrayLength(env, src), (*env)->GetArrayLength(env, dst) / 2);
    if (n <= 0)
        return;
    (*env)->GetShortArrayRegion(env, prevsample, 0, 1, &valprev);
    (*env)->GetShortArrayRegion(env, previndex, 0, 1, &index);
    pred = valprev;
    idx = index & 0xFF;    /* the header holds a u8 index followed by a pad byte */

    code = malloc(n);
    pcm = malloc(n * 2 * sizeof(int16_t));
    if (code && pcm) {
        (*env)->GetByteArrayRegion(env, src, 0, n, (jbyte *)code);
        ima_decode(code, n, pcm, &pred, &idx);
        (*env)->SetShortArrayRegion(env, dst, 0, n * 2, pcm);
        valprev = (jshort)pred;
        index = (jshort)idx;
        (*env)->SetShortArrayRegion(env, prevsample, 0, 1, &valprev);
        (*env)->SetShortArrayRegion(env, previndex, 0, 1, &index);
    }
    free(code);
    free(pcm);
}

JNIEXPORT void JNICALL Java_velvitro_tw_com_auviss_MapCtrl_Pcm2AdpcmEncoder(
    JNIEnv *env, jclass cls, jbyteArray Sample, jbyteArray Code, jint len,
    jshortArray valprev, jshortArray index)
{
    jshort vp, ix;
    int pred, idx, n;
    uint8_t *pcm, *code;

    if (!Sample || !Code || !valprev || !index)
        return;
    /* len code bytes take 2*len samples of 16-bit little-endian PCM, 4*len bytes */
    n = min3(len, (*env)->GetArrayLength(env, Code), (*env)->GetArrayLength(env, Sample) / 4);
    if (n <= 0)
        return;
    (*env)->GetShortArrayRegion(env, valprev, 0, 1, &vp);
    (*env)->GetShortArrayRegion(env, index, 0, 1, &ix);
    pred = vp;
    idx = clamp(ix & 0xFF, 0, 88);

    pcm = malloc(n * 4);
    code = malloc(n);
    if (pcm && code) {
        (*env)->GetByteArrayRegion(env, Sample, 0, n * 4, (jbyte *)pcm);
        for (int i = 0; i < n; i++) {
            int16_t s0 = (int16_t)(pcm[4 * i] | pcm[4 * i + 1] << 8);
            int16_t s1 = (int16_t)(pcm[4 * i + 2] | pcm[4 * i + 3] << 8);
            int hi = encode_sample(s0, &pred, &idx);
            int lo = encode_sample(s1, &pred, &idx);
            code[i] = (uint8_t)(hi << 4 | lo);
        }
        (*env)->SetByteArrayRegion(env, Code, 0, n, (jbyte *)code);
        vp = (jshort)pred;
        ix = (jshort)idx;
        (*env)->SetShortArrayRegion(env, valprev, 0, 1, &vp);
        (*env)->SetShortArrayRegion(env, index, 0, 1, &ix);
    }
    free(pcm);
    free(code);
}
