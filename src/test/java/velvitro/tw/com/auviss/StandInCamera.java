package velvitro.tw.com.auviss;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts stubs/ipcam/ipcam.py, the stand-in camera, with Debian's python3 on free ports (or the
 * ones given), keeps the lines it prints, and ends it.
 */
final class StandInCamera {
    private static final Pattern PORTS = Pattern.compile("rtsp port (\\d+), onvif port (\\d+)");

    final Process process;
    final int rtspPort;
    final int onvifPort;
    /** What the stand-in printed after its first line, e.g. "stand-in camera: play /h264main". */
    final List<String> lines = new CopyOnWriteArrayList<>();

    private StandInCamera(Process process, int rtspPort, int onvifPort) {
        this.process = process;
        this.rtspPort = rtspPort;
        this.onvifPort = onvifPort;
    }

    /** Settings as --key=value (see ipcam.py); rtsp-port and onvif-port default to 0. */
    static StandInCamera start(String... settings) throws IOException {
        List<String> cmd = new ArrayList<>(List.of("/usr/bin/python3", "stubs/ipcam/ipcam.py",
                "--rtsp-port=0", "--onvif-port=0"));
        cmd.addAll(Arrays.asList(settings));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        Matcher m = first == null ? null : PORTS.matcher(first);
        if (m == null || !m.find()) {
            p.destroy();
            throw new IOException("stand-in camera did not start: " + first);
        }
        StandInCamera cam = new StandInCamera(p, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        Thread t = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    cam.lines.add(line);
                }
            } catch (IOException e) {
                // ended
            }
        }, "stand-in-camera-output");
        t.setDaemon(true);
        t.start();
        return cam;
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
