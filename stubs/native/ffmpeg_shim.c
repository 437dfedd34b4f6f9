/*
 * Replacement for the app's libffmpeg.so, written for this project's Java callers; the original
 * library is not available. H264Decoder, MapCtrl and RTSPClient load "ffmpeg" before
 * "MergeH264AndAdpcm". This library only links Debian's FFmpeg libraries (built with
 * -Wl,--no-as-needed so they stay needed); libMergeH264AndAdpcm.so links them itself.
 */
#include <libavcodec/avcodec.h>

unsigned ffmpeg_shim_avcodec_version(void)
{
    return avcodec_version();
}
