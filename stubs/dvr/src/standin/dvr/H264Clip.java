/*
 * Part of the stand-in DVR (see StandInDvr): a short H.264 clip made at start by the system's
 * ffmpeg from its test pattern, split into access units that the stand-in loops over. Every IDR
 * access unit carries SPS and PPS, so a channel can start (or restart) at any key frame.
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class H264Clip {
    final int width;
    final int height;
    final int fps;
    /** Annex B access units in decoding order. */
    final List<byte[]> units = new ArrayList<>();
    /** Whether the unit at the same index holds an IDR slice. */
    final List<Boolean> idr = new ArrayList<>();

    private H264Clip(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    static H264Clip make(String ffmpeg, int width, int height, int fps, int seconds) throws IOException {
        File tmp = File.createTempFile("standin-dvr-", ".h264");
        try {
            ProcessBuilder pb = new ProcessBuilder(ffmpeg, "-nostdin", "-hide_banner", "-loglevel", "error", "-y",
                    "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=" + fps,
                    "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p",
                    "-c:v", "libx264", "-profile:v", "baseline", "-g", String.valueOf(fps), "-bf", "0",
                    "-f", "h264", tmp.getAbsolutePath());
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            Process p = pb.start();
            int rc;
            try {
                rc = p.waitFor();
            } catch (InterruptedException e) {
                p.destroy();
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while running ffmpeg", e);
            }
            if (rc != 0) {
                throw new IOException("ffmpeg exited with " + rc);
            }
            H264Clip clip = new H264Clip(width, height, fps);
            clip.split(Files.readAllBytes(tmp.toPath()));
            if (clip.units.isEmpty() || !clip.idr.get(0)) {
                throw new IOException("ffmpeg gave no usable H.264 for " + width + "x" + height);
            }
            return clip;
        } finally {
            tmp.delete();
        }
    }

    /** Groups the NAL units of an Annex B byte stream into access units. */
    private void split(byte[] es) {
        List<int[]> nals = new ArrayList<>(); // {start of start code, start of NAL, end}
        int i = 0;
        int prevCode = -1;
        int prevNal = -1;
        while (i + 3 <= es.length) {
            if (es[i] == 0 && es[i + 1] == 0 && es[i + 2] == 1) {
                int code = (i > 0 && es[i - 1] == 0) ? i - 1 : i;
                if (prevNal >= 0) {
                    nals.add(new int[]{prevCode, prevNal, code});
                }
                prevCode = code;
                prevNal = i + 3;
                i += 3;
            } else {
                i++;
            }
        }
        if (prevNal >= 0) {
            nals.add(new int[]{prevCode, prevNal, es.length});
        }

        byte[] sps = null;
        byte[] pps = null;
        ByteArrayOutputStream au = new ByteArrayOutputStream();
        boolean auHasSlice = false;
        boolean auIdr = false;
        boolean auHasSps = false;
        for (int[] n : nals) {
            if (n[1] >= n[2]) {
                continue;
            }
            int type = es[n[1]] & 0x1f;
            boolean slice = type == 1 || type == 5;
            // A new access unit starts at a non-slice NAL (AUD, SEI, SPS, PPS) or at a slice whose
            // first_mb_in_slice is 0 (its first header bit is 1), once the current one has a slice.
            boolean starts = auHasSlice && (slice
                    ? (n[1] + 1 < n[2] && (es[n[1] + 1] & 0x80) != 0)
                    : (type == 6 || type == 7 || type == 8 || type == 9));
            if (starts) {
                finish(au, auIdr, auHasSps, sps, pps);
                au.reset();
                auHasSlice = false;
                auIdr = false;
                auHasSps = false;
            }
            byte[] nal = new byte[n[2] - n[1]];
            System.arraycopy(es, n[1], nal, 0, nal.length);
            if (type == 7) {
                sps = nal;
                auHasSps = true;
            } else if (type == 8) {
                pps = nal;
            }
            au.writeBytes(new byte[]{0, 0, 0, 1});
            au.writeBytes(nal);
            auHasSlice |= slice;
            auIdr |= type == 5;
        }
        if (auHasSlice) {
            finish(au, auIdr, auHasSps, sps, pps);
        }
    }

    private void finish(ByteArrayOutputStream au, boolean isIdr, boolean hasSps, byte[] sps, byte[] pps) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (isIdr && !hasSps && sps != null && pps != null) {
            out.writeBytes(new byte[]{0, 0, 0, 1});
            out.writeBytes(sps);
            out.writeBytes(new byte[]{0, 0, 0, 1});
            out.writeBytes(pps);
        }
        out.writeBytes(au.toByteArray());
        units.add(out.toByteArray());
        idr.add(isIdr);
    }
}
