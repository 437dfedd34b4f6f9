/*
 * Drives EditDevice's QR mode into ScanQRCode and feeds the shadow camera NV21 preview frames. It
 * checks that decoded text returns to EditDevice and is saved, and that Back returns nothing.
 * Setup registers a back camera, opens EditDevice for a new device, captures the scanner intent
 * and starts ScanQRCode. It fires surfaceCreated by hand so the scanner opens the camera, then
 * reads the scanner's private camera field. Results go back with receiveResult because each
 * activity is built separately.
 */
package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.time.Duration;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** EditDevice's scan button, ScanQRCode over the camera preview, and the code back in the form. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest {
    /**
     * NV21 has W*H luma bytes followed by W*H/2 interleaved chroma bytes, so one frame is
     * 640*480*3/2 = 460800 bytes.
     */
    private static final int W = 640, H = 480; // the camera's default preview size, NV21

    private ActivityController<EditDevice> editor;
    private ActivityController<ScanQRCode> scanner;
    private Activity edit;
    private ScanQRCode scan;
    private Camera camera;

    @Before
    public void openScanner() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // ShadowCamera has no cameras until one is added, so camera 0 is registered as back-facing
        // with orientation 90.
        ShadowCamera.addCameraInfo(0, back);

        // db_index -1 opens the form for a new device; the row that ok_Btn adds is later read as
        // the last one.
        editor = Robolectric.buildActivity(EditDevice.class, new Intent().putExtra("db_index", -1)).setup();
        edit = editor.get();
        // Switches the form to QR mode before tapping the scan button.
        edit.findViewById(R.id.qr_uiswitch).performClick();
        edit.findViewById(R.id.scan_Btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ScanQRCode.class.getName(), started.intent.getComponent().getClassName());

        scanner = Robolectric.buildActivity(ScanQRCode.class, started.intent).setup();
        scan = scanner.get();
        SurfaceView preview = scan.findViewById(R.id.cameraPreview);
        // Robolectric creates no real surface, so each registered callback is told the surface
        // exists; the camera is checked as open only after this.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder()); // the window has made the preview's surface
        }
        // Reads the private field by its name, so renaming m_camera in ScanQRCode breaks this
        // lookup.
        camera = ReflectionHelpers.getField(scan, "m_camera");
        assertNotNull("camera opened", camera);
        assertTrue(shadowOf(camera).isPreviewing());
    }

    /** Both screens stop their one-second pollers when they leave the front. */
    @After
    public void close() {
        // The scanner is torn down first because it sits on top of the editor.
        scanner.pause().stop().destroy();
        editor.pause().stop().destroy();
    }

    @Test
    public void aScannedCodeFillsTheDevicesQrField() throws Exception {
        // Ten blank frames, about one second, must not close the scanner.
        assertFalse("frames without a code keep it scanning", preview(frame(null), 10));
        // Allows up to 50 frames (about 5 s) for the decode.
        assertTrue(preview(frame("QR-0001-STANDIN"), 50));
        backToEditDevice();
        assertEquals("QR-0001-STANDIN", text(R.id.QR_Code_textField));

        edit.findViewById(R.id.ok_Btn).performClick();
        DataBase db = new DataBase(edit);
        DeviceData saved = db.getDeviceData(db.GetDevicesCount() - 1);
        assertEquals("QR-0001-STANDIN", saved.m_qrcode_string);
        // Only the QR code is stored; the address stays empty.
        assertEquals("", saved.m_ip_addr);
    }

    @Test
    public void backReturnsNothing() throws Exception {
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(scan.isFinishing());
        // Leaving with Back must release the camera as well as finish.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        backToEditDevice();
        // A cancelled scan leaves the field as it was.
        assertEquals("", text(R.id.QR_Code_textField));
    }

    /** The camera hands the frame over every 100 ms, up to n times; true once the screen closes. */
    private boolean preview(byte[] frame, int n) throws InterruptedException {
        for (int i = 0; i < n && !scan.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            // The real sleep gives any background decoding threads time to run; idleFor then
            // advances the main looper 100 ms so delayed main-thread tasks due in that time also
            // run.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return scan.isFinishing();
    }

    /** Hands ScanQRCode's result to EditDevice, as the system does when ScanQRCode finishes. */
    private void backToEditDevice() {
        // The result code and intent are read from the scanner's shadow after it has finished.
        shadowOf(edit).receiveResult(new Intent(edit, ScanQRCode.class),
                shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    private String text(int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    /** An NV21 preview frame: white, with the QR code of text (if any) drawn in black. */
    private static byte[] frame(String text) throws Exception {
        byte[] nv21 = new byte[W * H * 3 / 2];
        // The luma plane is set to 0xFF, i.e. white.
        Arrays.fill(nv21, 0, W * H, (byte) 0xFF);
        // Chroma at 0x80 is neutral, so the frame has no colour.
        Arrays.fill(nv21, W * H, nv21.length, (byte) 0x80);
        if (text != null) {
            // Encodes the text into a 300x300 module matrix, quiet zone included.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // Centres the code: left = (640-300)/2 = 170, top = (480-300)/2 = 90.
            int left = (W - 300) / 2, top = (H - 300) / 2;
            for (int y = 0; y < 300; y++)
                for (int x = 0; x < 300; x++)
                    if (qr.get(x, y)) nv21[(top + y) * W + left + x] = 0;
        }
        return nv21;
    }
}
