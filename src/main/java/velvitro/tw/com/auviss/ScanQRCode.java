package velvitro.tw.com.auviss;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Screen that shows the camera preview and decodes QR codes from it. The first code found is
 * returned to the caller as the "qrcode" extra with RESULT_OK. The text is not checked here; it
 * is the device's P2P identifier and is used as it is.
 */
public class ScanQRCode extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
    private static final int UNREGISTER = 3;
    private volatile boolean m_checking;
    /** The polling thread that is current; an older one ends when it sees it is replaced. */
    private volatile Thread m_check_thread;

    private TextView m_title_Text;
    private TextView m_scan_Text;
    private Button m_scan_Btn;
    private SurfaceView m_cameraPreview;
    private SurfaceHolder m_holder;
    private boolean m_has_surface;

    private Camera m_camera;
    private Camera.Size m_preview_size;
    /** Frames are decoded only while this is set. It is cleared once a code is found. */
    private volatile boolean m_is_scanning;
    /**
     * Set while one frame is being decoded. Frames arriving meanwhile are dropped, so at most one
     * decode runs and the reader is never shared.
     */
    private volatile boolean m_is_decoding;
    private final QRCodeReader m_reader = new QRCodeReader();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window must always be on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.scan_qrcode);

        ActivityCommonAction.AppInit(this);
        /**
         * Control
         */
        init_Controls();

        // The camera starts when the preview surface exists (surfaceCreated).
        m_is_scanning = true;

        m_checking = true;
        // Starts the one-second alarm polling loop, which runs until m_checking goes false.
        checkStatus();
    }

    /**
     * The method name must stay equal to REFLECTION_FUNCTION_NAME, which is passed to
     * ActivityCommonAction.showAlarmNotifyMsg.
     */
    public void reflection_back_Btn_Function()
    {
        back_Btn_Function();
    }

    private void checkStatus()
    {
        Thread t = new Thread()
        {
            public void run()
            {
                checkAlarmNotify();
            }
        };

        m_check_thread = t;
        t.start();
    }

    /**
     * Worker loop. Each second it asks the UI thread to show any pending alarm notice. Clearing
     * m_checking in onPause, back or a found code ends it within a second.
     */
    private void checkAlarmNotify()
    {
        while(m_checking && Thread.currentThread() == m_check_thread)
        {
            showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the UI thread. Each message comes from the polling loop in checkAlarmNotify.
     */
    Handler showAlarmNotifyMsgHandler = new Handler()
    {
       public void handleMessage(Message msg)
       {
           ActivityCommonAction.showAlarmNotifyMsg(ScanQRCode.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
       }
    };

    /**
     * Runs on the UI thread with the decoded text in msg.obj.
     */
    Handler qrcodeFoundHandler = new Handler()
    {
       public void handleMessage(Message msg)
       {
           ok_Function((String) msg.obj);
       }
    };

    /**
     * Init all control
     */
    private void init_Controls(){
        m_title_Text = (TextView)findViewById(R.id.Text_QR_Code);
        m_title_Text.setText(R.string.QR_CODE);

        m_scan_Text = (TextView)findViewById(R.id.scanText);
        m_scan_Text.setText(R.string.STR_SCANNING);

        m_scan_Btn = (Button)findViewById(R.id.scanButton);
        m_scan_Btn.setText(R.string.STR_SCAN);
        m_scan_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                scan_Btn_Function();
            }
        });

        m_cameraPreview = (SurfaceView)findViewById(R.id.cameraPreview);
        m_holder = m_cameraPreview.getHolder();
        m_holder.addCallback(this);
    }

    /**
     * Scans again: starts the camera if it is not running yet and asks it to focus once.
     */
    private void scan_Btn_Function(){
        m_is_scanning = true;
        m_scan_Text.setText(R.string.STR_SCANNING);
        if (m_camera == null) {
            startCamera();
        }
        else {
            try {
                m_camera.autoFocus(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the first back camera (or camera 0 when there is none), turns its picture to match the
     * screen, and starts the preview with a frame callback. Does nothing without a surface, or
     * when the camera already runs.
     */
    private void startCamera()
    {
        if (m_camera != null || !m_has_surface) {
            return;
        }
        try {
            int camera_id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera_id = i;
                    break;
                }
            }
            Camera.getCameraInfo(camera_id, info);
            m_camera = Camera.open(camera_id);

            Camera.Parameters parameters = m_camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                m_camera.setParameters(parameters);
            }
            // Example: a sensor mounted at 90 degrees on a phone held upright (rotation 0) needs
            // 90; held sideways (rotation 1 = 90 degrees) it needs 0.
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            m_camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            m_camera.setPreviewDisplay(m_holder);
            // Default preview format NV21: the first width*height bytes are the luminance plane.
            m_preview_size = m_camera.getParameters().getPreviewSize();
            m_camera.setPreviewCallback(this);
            m_camera.startPreview();
        } catch (Exception e) {
            Log.e("ScanQRCode", "camera start failed: " + e);
            stopCamera();
        }
    }

    private void stopCamera()
    {
        if (m_camera != null) {
            m_camera.setPreviewCallback(null);
            m_camera.stopPreview();
            m_camera.release();
            m_camera = null;
        }
    }

    /**
     * Called for each preview frame on the UI thread. The frame is decoded on a worker thread;
     * frames that come while one is being decoded are skipped.
     */
    public void onPreviewFrame(final byte[] data, Camera camera)
    {
        if (!m_is_scanning || m_is_decoding || data == null) {
            return;
        }
        m_is_decoding = true;
        final int width = m_preview_size.width;
        final int height = m_preview_size.height;
        new Thread() {
            public void run() {
                String qrcode = decode(data, width, height);
                if (qrcode != null && m_is_scanning) {
                    m_is_scanning = false;
                    qrcodeFoundHandler.sendMessage(qrcodeFoundHandler.obtainMessage(0, qrcode));
                }
                m_is_decoding = false;
            }
        }.start();
    }

    /**
     * Returns the text of a QR code in the frame's luminance plane, or null when the frame holds
     * none that can be read.
     */
    private String decode(byte[] data, int width, int height)
    {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = m_reader.decode(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            // Not found, bad checksum or bad format: keep scanning.
            return null;
        } finally {
            m_reader.reset();
        }
    }

    /**
     * EditDevice reads the "qrcode" extra for any result other than RESULT_CANCELED.
     */
    private void ok_Function(String qrcode){
        Log.i("ScanQRCode", "qrcode=" + qrcode);
        stopCamera();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(Config_H.STR_PARAM_QRCODE, qrcode);
        intent.putExtras(bundle);

        m_checking = false;
        setResult(RESULT_OK, intent);
        finish();
    }

    private void back_Btn_Function(){
        m_checking = false;
        m_is_scanning = false;
        stopCamera();
        setResult(RESULT_CANCELED);
        finish();
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        m_has_surface = true;
        startCamera();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        m_has_surface = false;
        stopCamera();
    }

    /**
     * Back goes through back_Btn_Function so the caller gets RESULT_CANCELED and polling stops.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("ScanQRCode", "onKeyDown keyCode="+keyCode);
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back_Btn_Function();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_checking = false;
        stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface may have outlived the pause, and then surfaceCreated does not come again.
        startCamera();
        // Restart polling only if it was stopped, so two loops never run at once.
        if(!m_checking)
        {
            m_checking = true;
            checkStatus();
        }
    }
}
