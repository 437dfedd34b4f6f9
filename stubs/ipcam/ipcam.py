#!/usr/bin/python3
"""
A stand-in IP camera, and the RTSP side of a DVR, written for this app's requests only; it is no
maker's software. GStreamer's RTSP server (gst-rtsp-server, through PyGObject) serves on localhost
H.264 that x264 makes from GStreamer's test pattern, and a small HTTP handler answers the ONVIF
requests the app's native client sends (GetCapabilities, GetProfiles, GetStreamUri) after checking
their WS-Security UsernameToken digest.

RTSP paths, each behind the user and password (Basic):
  camera models (IPCAM_MODEL_FORMAT.java): /media/media.amp?streamprofile=profile1|profile2,
      /h264main and /h264sub, /1 and /2: the first, or the second, of --profiles;
  ONVIF: /onvif/profileN: the N-th of --profiles, the URIs GetStreamUri hands out;
  DVR (RTSPClient.java): /live_video?profile=h264&camera=1,2&resolution=WxH&switchable=S, one video
      track per camera asked for, at WxH; /live_audio?profile=dvi4&camera=N, RFC 3551 DVI4 at
      8 kHz; /playback?profile=h264&camera=1,2&audio=true|false[&time=...], as live_video, with
      audio when asked.
A camera's stream carries G.711 audio when --audio=1. --video=vp8 sends VP8 instead of H.264, a
stream the app cannot show.

Start (Debian's python3): /usr/bin/python3 stubs/ipcam/ipcam.py --rtsp-port=8554 --onvif-port=8080
Keys: rtsp-port, onvif-port (0 = a free port), user, password, profiles (WxH,WxH,...; the first is
the main stream), cameras, fps, audio (0/1), video (h264/vp8). The first line printed gives the
ports in use.
"""
import base64
import hashlib
import http.server
import struct
import sys
import threading
import urllib.parse
import xml.etree.ElementTree as ET

import gi
gi.require_version('Gst', '1.0')
gi.require_version('GstRtspServer', '1.0')
from gi.repository import GLib, Gst, GstRtspServer  # noqa: E402

PATTERNS = ['smpte', 'ball', 'pinwheel', 'spokes', 'gradient', 'colors', 'smpte75', 'checkers-8']
MODEL_PATHS = {'/media/media.amp': None, '/h264main': 0, '/h264sub': 1, '/1': 0, '/2': 1}
AMTK_PROFILES = {'profile1': 0, 'profile2': 1}


class Settings:
    def __init__(self, args):
        self.rtsp_port, self.onvif_port = 8554, 8080
        self.user, self.password = 'admin', '1234'
        self.profiles = [(1280, 720), (640, 360)]
        self.cameras, self.fps = 4, 10
        self.audio, self.video = False, 'h264'
        for a in args:
            key, eq, value = a[2:].partition('=')
            if not a.startswith('--') or not eq:
                raise SystemExit('expected --key=value: ' + a)
            if key == 'rtsp-port':
                self.rtsp_port = int(value)
            elif key == 'onvif-port':
                self.onvif_port = int(value)
            elif key == 'user':
                self.user = value
            elif key == 'password':
                self.password = value
            elif key == 'profiles':
                self.profiles = [size(p) for p in value.split(',')]
            elif key == 'cameras':
                self.cameras = int(value)
            elif key == 'fps':
                self.fps = int(value)
            elif key == 'audio':
                self.audio = value in ('1', 'true', 'on')
            elif key == 'video':
                self.video = value
            else:
                raise SystemExit('unknown setting: ' + key)


def size(text):
    w, _, h = text.lower().partition('x')
    return int(w), int(h)


# ---- RTSP ----------------------------------------------------------------------------------

def video(settings, pay, camera, width, height):
    enc = ('vp8enc deadline=1 ! rtpvp8pay' if settings.video == 'vp8' else
           'x264enc tune=zerolatency speed-preset=ultrafast key-int-max=%d ! '
           'video/x-h264,profile=baseline ! rtph264pay config-interval=-1' % settings.fps)
    return ('videotestsrc is-live=true pattern=%s ! video/x-raw,width=%d,height=%d,framerate=%d/1 '
            '! %s name=pay%d pt=%d' % (PATTERNS[camera % len(PATTERNS)], width & ~1, height & ~1,
                                       settings.fps, enc, pay, 96 + pay))


def g711(pay):
    return ('audiotestsrc is-live=true wave=sine freq=440 ! audio/x-raw,rate=8000,channels=1 '
            '! mulawenc ! rtppcmupay name=pay%d' % pay)


def dvi4(pay):
    # libav's IMA ADPCM encoder does the coding; GStreamer has no DVI4 payloader, so each of the
    # encoder's blocks is repacked into one RTP packet, with an appsrc standing as the payloader
    # (the server looks for a 'pt' property on it and warns that it has none).
    return ('audiotestsrc is-live=true wave=sine freq=440 ! audio/x-raw,format=S16LE,rate=8000,'
            'channels=1 ! avenc_adpcm_ima_wav ! appsink name=ima emit-signals=true sync=false '
            'appsrc name=pay%d is-live=true format=time do-timestamp=true caps=application/x-rtp,'
            'media=audio,payload=5,clock-rate=8000,encoding-name=DVI4' % pay)


SWAP_NIBBLES = bytes(((b & 0x0F) << 4) | (b >> 4) for b in range(256))


def repack_dvi4(appsink, appsrc):
    """
    WAV IMA blocks (LE predictor, low nibble first) to RTP DVI4 (BE predictor, high nibble first).
    A WAV block's header holds its first sample, so the DVI4 packet starts at the second.
    """
    state = {'seq': 0, 'ts': 0}

    def on_sample(sink):
        buf = sink.emit('pull-sample').get_buffer()
        block = buf.extract_dup(0, buf.get_size())
        pred, index = struct.unpack_from('<hB', block)
        rtp = struct.pack('!BBHIIhBB', 0x80, 5, state['seq'] & 0xFFFF, state['ts'] & 0xFFFFFFFF,
                          0x5354414E, pred, index, 0) + block[4:].translate(SWAP_NIBBLES)
        state['seq'] += 1
        state['ts'] += (len(block) - 4) * 2 + 1
        appsrc.emit('push-buffer', Gst.Buffer.new_wrapped(rtp))
        return Gst.FlowReturn.OK

    appsink.connect('new-sample', on_sample)


def query(url):
    return dict(urllib.parse.parse_qsl(url.query or ''))


def cameras(text, settings):
    chs = [int(c) for c in text.split(',') if c]
    if not chs or any(c < 1 or c > settings.cameras for c in chs):
        raise ValueError('no such camera: ' + text)
    return chs


class Factory(GstRtspServer.RTSPMediaFactory):
    def __init__(self, settings, path):
        super().__init__()
        self.settings, self.path = settings, path
        self.add_role_from_structure(Gst.Structure.new_from_string(
            'user, media.factory.access=(boolean)true, media.factory.construct=(boolean)true'))

    def do_create_element(self, url):
        try:
            parts = self.describe(url)
        except (ValueError, IndexError, KeyError) as e:
            print('stand-in camera: %s: %s' % (self.path, e), flush=True)
            return None
        print('stand-in camera: play %s%s' % (self.path, '?' + url.query if url.query else ''),
              flush=True)
        media = Gst.parse_launch('( %s )' % ' '.join(parts))
        ima = media.get_by_name('ima')
        if ima:
            repack_dvi4(ima, media.get_by_name('pay%d' % (len(parts) - 1)))
        return media

    def describe(self, url):
        s, q = self.settings, query(url)
        if self.path.startswith('/onvif/profile'):
            w, h = s.profiles[int(self.path[len('/onvif/profile'):]) - 1]
            return [video(s, 0, 0, w, h)] + ([g711(1)] if s.audio else [])
        if self.path in MODEL_PATHS:
            n = MODEL_PATHS[self.path]
            w, h = s.profiles[min(AMTK_PROFILES[q['streamprofile']] if n is None else n,
                                  len(s.profiles) - 1)]
            return [video(s, 0, 0, w, h)] + ([g711(1)] if s.audio else [])
        if self.path == '/live_audio':
            cameras(q['camera'], s)
            return [dvi4(0)]
        # /live_video and /playback
        chs = cameras(q['camera'], s)
        w, h = s.profiles[0]
        if 'resolution' in q:
            rw, rh = size(q['resolution'])
            if rw >= 16 and rh >= 16:
                w, h = min(rw, 1920), min(rh, 1080)
        parts = [video(s, i, c - 1, w, h) for i, c in enumerate(chs)]
        if q.get('audio') == 'true':
            parts.append(dvi4(len(chs)))
        return parts


def start_rtsp(settings):
    server = GstRtspServer.RTSPServer()
    server.set_address('127.0.0.1')
    server.set_service(str(settings.rtsp_port))
    auth = GstRtspServer.RTSPAuth()
    token = GstRtspServer.RTSPToken()
    token.set_string('media.factory.role', 'user')
    auth.add_basic(GstRtspServer.RTSPAuth.make_basic(settings.user, settings.password), token)
    server.set_auth(auth)
    mounts = server.get_mount_points()
    paths = list(MODEL_PATHS) + ['/live_video', '/live_audio', '/playback']
    paths += ['/onvif/profile%d' % (i + 1) for i in range(len(settings.profiles))]
    for path in paths:
        mounts.add_factory(path, Factory(settings, path))
    if server.attach(None) == 0:
        raise SystemExit('cannot listen on RTSP port %d' % settings.rtsp_port)
    return server.get_bound_port()


# ---- ONVIF ---------------------------------------------------------------------------------

NS = {'s': 'http://www.w3.org/2003/05/soap-envelope',
      'wsse': 'http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd',
      'wsu': 'http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd',
      'trt': 'http://www.onvif.org/ver10/media/wsdl',
      'tds': 'http://www.onvif.org/ver10/device/wsdl',
      'tt': 'http://www.onvif.org/ver10/schema'}
ENVELOPE = ('<?xml version="1.0" encoding="UTF-8"?><s:Envelope xmlns:s="%(s)s" xmlns:tds="%(tds)s" '
            'xmlns:trt="%(trt)s" xmlns:tt="%(tt)s"><s:Body>' % NS + '%s</s:Body></s:Envelope>')
NOT_AUTHORIZED = ('<s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code><s:Reason><s:Text '
                  'xml:lang="en">Sender not authorized</s:Text></s:Reason></s:Fault>')


def authorized(envelope, settings):
    """WS-Security UsernameToken: Password = Base64(SHA-1(nonce + created + password))."""
    token = envelope.find('s:Header/wsse:Security/wsse:UsernameToken', NS)
    if token is None:
        return False
    user = token.findtext('wsse:Username', '', NS)
    digest = token.findtext('wsse:Password', '', NS)
    nonce = base64.b64decode(token.findtext('wsse:Nonce', '', NS))
    created = token.findtext('wsu:Created', '', NS)
    want = hashlib.sha1(nonce + created.encode() + settings.password.encode()).digest()
    return user == settings.user and digest == base64.b64encode(want).decode()


def onvif_handler(settings, rtsp_port):
    class Handler(http.server.BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
            try:
                envelope = ET.fromstring(body)
                request = envelope.find('s:Body', NS)[0]
            except (ET.ParseError, TypeError, IndexError):
                return self.reply(400, NOT_AUTHORIZED.replace('not authorized', 'bad request'))
            if not authorized(envelope, settings):
                return self.reply(400, NOT_AUTHORIZED)
            name = request.tag.rpartition('}')[2]
            host = self.headers.get('Host', '127.0.0.1').rpartition(':')[0] or '127.0.0.1'
            if name == 'GetCapabilities':
                return self.reply(200, '<tds:GetCapabilitiesResponse><tds:Capabilities><tt:Media>'
                                  '<tt:XAddr>http://%s:%d/onvif/media_service</tt:XAddr></tt:Media>'
                                  '</tds:Capabilities></tds:GetCapabilitiesResponse>'
                                  % (host, self.server.server_port))
            if name == 'GetProfiles':
                enc = 'H264' if settings.video == 'h264' else settings.video.upper()
                return self.reply(200, '<trt:GetProfilesResponse>%s</trt:GetProfilesResponse>' % ''.join(
                    '<trt:Profiles token="profile%d" fixed="true"><tt:Name>Profile %d</tt:Name>'
                    '<tt:VideoEncoderConfiguration token="encoder%d"><tt:Name>Encoder %d</tt:Name>'
                    '<tt:Encoding>%s</tt:Encoding><tt:Resolution><tt:Width>%d</tt:Width>'
                    '<tt:Height>%d</tt:Height></tt:Resolution></tt:VideoEncoderConfiguration>'
                    '</trt:Profiles>' % (i + 1, i + 1, i + 1, i + 1, enc, w, h)
                    for i, (w, h) in enumerate(settings.profiles)))
            if name == 'GetStreamUri':
                token = request.findtext('trt:ProfileToken', '', NS)
                if token not in ['profile%d' % (i + 1) for i in range(len(settings.profiles))]:
                    return self.reply(400, NOT_AUTHORIZED.replace('not authorized', 'no profile'))
                return self.reply(200, '<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>rtsp://%s:%d/'
                                  'onvif/%s</tt:Uri></trt:MediaUri></trt:GetStreamUriResponse>'
                                  % (host, rtsp_port, token))
            self.reply(400, NOT_AUTHORIZED.replace('not authorized', 'not supported: ' + name))

        def reply(self, status, body):
            data = (ENVELOPE % body).encode()
            self.send_response(status)
            self.send_header('Content-Type', 'application/soap+xml; charset=utf-8')
            self.send_header('Content-Length', str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def log_message(self, fmt, *args):
            print('stand-in camera: onvif ' + fmt % args, flush=True)

    return Handler


def main():
    settings = Settings(sys.argv[1:])
    Gst.init(None)
    rtsp_port = start_rtsp(settings)
    onvif = http.server.ThreadingHTTPServer(('127.0.0.1', settings.onvif_port),
                                            onvif_handler(settings, rtsp_port))
    threading.Thread(target=onvif.serve_forever, daemon=True).start()
    print('stand-in camera: rtsp port %d, onvif port %d' % (rtsp_port, onvif.server_port), flush=True)
    GLib.MainLoop().run()


if __name__ == '__main__':
    main()
