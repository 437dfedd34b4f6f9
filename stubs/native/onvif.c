/*
 * Replacement for part of the app's native library libMergeH264AndAdpcm.so, written for this
 * project's Java callers; the original library is not available.
 *
 * ONVIF lookup behind RTSPClient.GetURIFromONVIFJNI. SOAP 1.2 over plain HTTP POST (FFmpeg's
 * http protocol), with a WS-Security UsernameToken (PasswordDigest) when a user name is given:
 *   1. GetCapabilities (Media) at http://ip:onvif_port/onvif/device_service gives the media
 *      service path (its host:port is replaced by ip:onvif_port);
 *   2. GetProfiles: token, encoding and resolution of each profile's video encoder;
 *   3. GetStreamUri (RTP-Unicast over RTSP) for each H.264 profile, at most 4.
 * Each URI gets user:password@ and ip:rtsp_port put in (RTSP is later opened from the URL
 * alone). The profiles go to RTSPClient.PutProfilesInfo; the one whose diagonal is nearest the
 * requested "WxH" (ties: the earlier) becomes the URL OpenRTSPJNI opens. Returns 0 on success,
 * -1 when the camera does not answer, refuses, or has no H.264 profile.
 */
#define _GNU_SOURCE
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <libavformat/avio.h>
#include <libavutil/avstring.h>
#include <libavutil/base64.h>
#include <libavutil/mem.h>
#include <libavutil/random_seed.h>
#include <libavutil/sha.h>
#include <libavutil/time.h>
#include "native_common.h"

#define MAX_PROFILES 4
#define REQUEST_TIMEOUT_US 10000000
#define MAX_REPLY (1 << 20)

typedef struct {
    char token[128];
    int width, height;
    char *uri;
} Profile;

/* ---- text helpers --------------------------------------------------------------------- */

static char *xml_escape(const char *s)
{
    char *r = av_malloc(strlen(s) * 6 + 1), *o = r;
    if (!r)
        return NULL;
    for (; *s; s++) {
        const char *e = *s == '&' ? "&amp;" : *s == '<' ? "&lt;" : *s == '>' ? "&gt;"
                      : *s == '"' ? "&quot;" : *s == '\'' ? "&apos;" : NULL;
        if (e) {
            strcpy(o, e);
            o += strlen(e);
        } else {
            *o++ = *s;
        }
    }
    *o = 0;
    return r;
}

/* Element text with the five XML entities decoded and only printable ASCII kept. */
static char *xml_text(const char *b, const char *e)
{
    static const char *ent[5][2] = {
        { "&amp;", "&" }, { "&lt;", "<" }, { "&gt;", ">" }, { "&quot;", "\"" }, { "&apos;", "'" }
    };
    char *r = av_malloc(e - b + 1), *o = r;
    if (!r)
        return NULL;
    while (b < e) {
        int done = 0;
        for (int i = 0; i < 5 && !done; i++) {
            size_t n = strlen(ent[i][0]);
            if ((size_t)(e - b) >= n && !memcmp(b, ent[i][0], n)) {
                *o++ = ent[i][1][0];
                b += n;
                done = 1;
            }
        }
        if (!done) {
            if (*b > 0x20 && *b < 0x7F)
                *o++ = *b;
            b++;
        }
    }
    *o = 0;
    return r;
}

/*
 * Finds the next element with local name `name` (any namespace prefix) in [p, end). Sets
 * attr..body to the start tag's attributes and body..body_end to its content. Returns the
 * position after the element, or NULL.
 */
static const char *xml_find(const char *p, const char *end, const char *name, const char **attr,
                            const char **body, const char **body_end)
{
    size_t n = strlen(name);

    while (p < end && (p = memchr(p, '<', end - p))) {
        const char *tn = p + 1, *q = tn, *local = tn, *gt;
        while (q < end && !strchr(" \t\r\n/>", *q)) {
            if (*q == ':')
                local = q + 1;
            q++;
        }
        if ((size_t)(q - local) != n || memcmp(local, name, n) || *tn == '/') {
            p = q;
            continue;
        }
        if (!(gt = memchr(q, '>', end - q)))
            return NULL;
        *attr = q;
        if (gt[-1] == '/') {
            *body = *body_end = gt;
            return gt + 1;
        }
        *body = gt + 1;
        for (const char *c = *body; c < end && (c = memmem(c, end - c, "</", 2)); c += 2) {
            size_t qn = q - tn;
            if ((size_t)(end - c) > qn + 2 && !memcmp(c + 2, tn, qn)
                && strchr(" \t\r\n>", c[2 + qn])) {
                *body_end = c;
                return c + 2 + qn;
            }
        }
        return NULL;
    }
    return NULL;
}

/* Text of the first `name` element inside [b, e), or NULL. */
static char *xml_child_text(const char *b, const char *e, const char *name)
{
    const char *a, *cb, *ce;
    return xml_find(b, e, name, &a, &cb, &ce) ? xml_text(cb, ce) : NULL;
}

static void xml_attr(const char *a, const char *gt, const char *name, char *out, size_t size)
{
    size_t n = strlen(name);
    out[0] = 0;
    for (const char *p = a; p && p < gt && (p = memmem(p, gt - p, name, n)); p += n) {
        if ((p[-1] == ' ' || p[-1] == '\t' || p[-1] == '\r' || p[-1] == '\n')
            && p + n + 1 < gt && p[n] == '=' && (p[n + 1] == '"' || p[n + 1] == '\'')) {
            const char *v = p + n + 2, *ve = memchr(v, p[n + 1], gt - v);
            if (ve && (size_t)(ve - v) < size) {
                memcpy(out, v, ve - v);
                out[ve - v] = 0;
            }
            return;
        }
    }
}

/* ---- SOAP ----------------------------------------------------------------------------- */

static char *security_header(const char *user, const char *pass)
{
    uint8_t nonce[16], digest[20];
    char created[32], nonce64[AV_BASE64_SIZE(16)], digest64[AV_BASE64_SIZE(20)];
    struct AVSHA *sha = av_sha_alloc();
    time_t now = time(NULL);
    struct tm tm;
    char *euser, *r;

    if (!sha)
        return NULL;
    for (int i = 0; i < 16; i += 4) {
        uint32_t v = av_get_random_seed();
        memcpy(nonce + i, &v, 4);
    }
    gmtime_r(&now, &tm);
    strftime(created, sizeof(created), "%Y-%m-%dT%H:%M:%SZ", &tm);
    /* PasswordDigest = Base64(SHA1(nonce + created + password)) */
    av_sha_init(sha, 160);
    av_sha_update(sha, nonce, 16);
    av_sha_update(sha, (const uint8_t *)created, strlen(created));
    av_sha_update(sha, (const uint8_t *)pass, strlen(pass));
    av_sha_final(sha, digest);
    av_free(sha);
    av_base64_encode(nonce64, sizeof(nonce64), nonce, 16);
    av_base64_encode(digest64, sizeof(digest64), digest, 20);
    if (!(euser = xml_escape(user)))
        return NULL;
    r = av_asprintf(
        "<wsse:Security s:mustUnderstand=\"1\" "
        "xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" "
        "xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
        "<wsse:UsernameToken><wsse:Username>%s</wsse:Username>"
        "<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">%s</wsse:Password>"
        "<wsse:Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">%s</wsse:Nonce>"
        "<wsu:Created>%s</wsu:Created></wsse:UsernameToken></wsse:Security>",
        euser, digest64, nonce64, created);
    av_free(euser);
    return r;
}

/* POSTs one SOAP request; returns the NUL-terminated reply (av_free it) or NULL. */
static char *soap_call(RtspCtx *c, const char *url, const char *user, const char *pass,
                       const char *body)
{
    AVIOInterruptCB cb = { rtsp_interrupt_cb, c };
    AVDictionary *opt = NULL;
    AVIOContext *pb = NULL;
    char *header = user[0] ? security_header(user, pass) : av_strdup("");
    char *env, *hex, *reply = NULL;
    size_t len;
    int n, got = 0;

    if (!header)
        return NULL;
    env = av_asprintf(
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" "
        "xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" "
        "xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" "
        "xmlns:tt=\"http://www.onvif.org/ver10/schema\">"
        "<s:Header>%s</s:Header><s:Body>%s</s:Body></s:Envelope>", header, body);
    av_free(header);
    if (!env)
        return NULL;
    /* the http protocol's post_data option is binary, given as hex when set from a dictionary */
    len = strlen(env);
    if (!(hex = av_malloc(len * 2 + 1))) {
        av_free(env);
        return NULL;
    }
    for (size_t i = 0; i < len; i++)
        snprintf(hex + 2 * i, 3, "%02x", (unsigned char)env[i]);
    av_free(env);
    av_dict_set(&opt, "post_data", hex, AV_DICT_DONT_STRDUP_VAL);
    av_dict_set(&opt, "method", "POST", 0);
    av_dict_set(&opt, "content_type", "application/soap+xml; charset=utf-8", 0);
    av_dict_set(&opt, "timeout", "5000000", 0);
    atomic_store(&c->deadline, av_gettime_relative() + REQUEST_TIMEOUT_US);
    if (avio_open2(&pb, url, AVIO_FLAG_READ, &cb, &opt) >= 0) {
        reply = av_malloc(MAX_REPLY + 1);
        while (reply && got < MAX_REPLY && (n = avio_read(pb, (unsigned char *)reply + got,
                                                          MAX_REPLY - got)) > 0)
            got += n;
        if (reply)
            reply[got] = 0;
        avio_closep(&pb);
    }
    av_dict_free(&opt);
    atomic_store(&c->deadline, 0);
    if (reply && (atomic_load(&c->abort_flag) || got == 0)) {
        av_freep(&reply);
    }
    return reply;
}

/* http://ip:onvif_port + the path of the XAddr in the reply, or device_service if none. */
static char *media_url(const char *reply, const char *base)
{
    const char *end = reply + strlen(reply), *a, *b, *e, *path = NULL;
    char *xaddr = NULL, *r;

    if (xml_find(reply, end, "Media", &a, &b, &e))
        xaddr = xml_child_text(b, e, "XAddr");
    if (xaddr && !strncmp(xaddr, "http://", 7))
        path = strchr(xaddr + 7, '/');
    r = av_asprintf("%s%s", base, path ? path : "/onvif/device_service");
    av_free(xaddr);
    return r;
}

/* rtsp://[user:pass@]ip:rtsp_port + the path and query of the camera's URI. */
static char *rewrite_uri(const char *uri, const char *user, const char *pass, const char *ip,
                         const char *rtsp_port)
{
    const char *rest = strstr(uri, "://");
    rest = rest ? strchr(rest + 3, '/') : NULL;
    if (user[0])
        return av_asprintf("rtsp://%s:%s@%s:%s%s", user, pass, ip, rtsp_port, rest ? rest : "/");
    return av_asprintf("rtsp://%s:%s%s", ip, rtsp_port, rest ? rest : "/");
}

int onvif_get_uri(JNIEnv *env, RtspCtx *c, jstring jname, const char *user, const char *pass,
                  const char *ip, const char *rtsp_port, const char *onvif_port,
                  const char *resolution)
{
    Profile prof[MAX_PROFILES];
    int count = 0, ret = -1, best = 0, rw, rh;
    char *base = av_asprintf("http://%s:%s", ip, onvif_port);
    char *device = base ? av_asprintf("%s/onvif/device_service", base) : NULL;
    char *reply = NULL, *media = NULL;
    const char *p, *end, *a, *b, *e;

    memset(prof, 0, sizeof(prof));
    if (!device)
        goto done;
    reply = soap_call(c, device, user, pass,
                      "<tds:GetCapabilities><tds:Category>Media</tds:Category></tds:GetCapabilities>");
    media = reply ? media_url(reply, base) : av_strdup(device);
    av_freep(&reply);
    if (!media || !(reply = soap_call(c, media, user, pass, "<trt:GetProfiles/>")))
        goto done;

    end = reply + strlen(reply);
    for (p = reply; count < MAX_PROFILES && (p = xml_find(p, end, "Profiles", &a, &b, &e)); ) {
        const char *gt = memchr(a, '>', end - a), *va, *vb, *ve;
        char *enc, *w, *h;
        Profile *pr = &prof[count];
        if (!xml_find(b, e, "VideoEncoderConfiguration", &va, &vb, &ve))
            continue;
        xml_attr(a, gt, "token", pr->token, sizeof(pr->token));
        enc = xml_child_text(vb, ve, "Encoding");
        w = xml_child_text(vb, ve, "Width");
        h = xml_child_text(vb, ve, "Height");
        if (pr->token[0] && enc && !strcmp(enc, "H264") && w && h) {
            pr->width = atoi(w);
            pr->height = atoi(h);
            count++;
        }
        av_free(enc);
        av_free(w);
        av_free(h);
    }
    av_freep(&reply);

    for (int i = 0; i < count; i++) {
        char *body = av_asprintf(
            "<trt:GetStreamUri><trt:StreamSetup><tt:Stream>RTP-Unicast</tt:Stream>"
            "<tt:Transport><tt:Protocol>RTSP</tt:Protocol></tt:Transport></trt:StreamSetup>"
            "<trt:ProfileToken>%s</trt:ProfileToken></trt:GetStreamUri>", prof[i].token);
        char *uri = NULL;
        reply = body ? soap_call(c, media, user, pass, body) : NULL;
        av_free(body);
        if (reply && xml_find(reply, reply + strlen(reply), "MediaUri", &a, &b, &e))
            uri = xml_child_text(b, e, "Uri");
        if (uri && uri[0])
            prof[i].uri = rewrite_uri(uri, user, pass, ip, rtsp_port);
        av_free(uri);
        av_freep(&reply);
    }
    /* profiles without a stream URI are left out */
    {
        int j = 0;
        for (int i = 0; i < count; i++)
            if (prof[i].uri)
                prof[j++] = prof[i];
        for (int i = j; i < MAX_PROFILES; i++)
            prof[i].uri = NULL;    /* moved up, or none */
        count = j;
    }
    if (count == 0 || atomic_load(&c->abort_flag))
        goto done;

    {
        jintArray jw = (*env)->NewIntArray(env, count), jh = (*env)->NewIntArray(env, count);
        jstring ju[MAX_PROFILES] = { NULL };
        for (int i = 0; i < MAX_PROFILES; i++)
            ju[i] = (*env)->NewStringUTF(env, i < count ? prof[i].uri : "");
        if (jw && jh && ju[MAX_PROFILES - 1]) {
            for (int i = 0; i < count; i++) {
                (*env)->SetIntArrayRegion(env, jw, i, 1, &prof[i].width);
                (*env)->SetIntArrayRegion(env, jh, i, 1, &prof[i].height);
            }
            (*env)->CallStaticVoidMethod(env, c->cls, c->put_profiles, jw, jh, count, jname,
                                         ju[0], ju[1], ju[2], ju[3]);
        }
        nc_clear_exception(env);
        for (int i = 0; i < MAX_PROFILES; i++)
            if (ju[i])
                (*env)->DeleteLocalRef(env, ju[i]);
        if (jw)
            (*env)->DeleteLocalRef(env, jw);
        if (jh)
            (*env)->DeleteLocalRef(env, jh);
    }

    /* nearest diagonal, as ONVIFDeviceProfileList.getProfileStreamInfo picks it */
    if (sscanf(resolution, "%dx%d", &rw, &rh) == 2) {
        int want = (int)sqrt((double)rw * rw + (double)rh * rh), diff = -1;
        for (int i = 0; i < count; i++) {
            int d = abs((int)sqrt((double)prof[i].width * prof[i].width
                                  + (double)prof[i].height * prof[i].height) - want);
            if (diff < 0 || d < diff) {
                diff = d;
                best = i;
            }
        }
    }
    {
        char *url = strdup(prof[best].uri);
        if (url) {
            free(c->url);
            c->url = url;
            ret = 0;
        }
    }
done:
    for (int i = 0; i < MAX_PROFILES; i++)
        av_free(prof[i].uri);
    av_free(reply);
    av_free(media);
    av_free(device);
    av_free(base);
    return ret;
}
