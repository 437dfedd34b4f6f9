/*
 * Activity that reads a page number from an EditText and returns it to its caller as the PageGoto
 * int extra with RESULT_OK, or returns RESULT_CANCELED on Cancel or Back. While it is active a
 * background thread sends a message to a UI-thread handler about once a second, and each message
 * calls ActivityCommonAction.showAlarmNotifyMsg. The m_checking flag together with the identity of
 * m_check_thread stops that loop on pause, OK or cancel, and onResume starts a fresh loop only if
 * the old one was stopped.
 */
package velvitro.tw.com.auviss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class EventLogPageGotoAct extends Activity  {

    private Button m_ok_Btn, m_cancel_Btn;
    private EditText m_pageGoto_Text;
    /**
     * Extras key under which the caller reads the chosen page from the returned Intent.
     */
    public static final String STR_BUNDLE_PAGE_PARAMETER = "PageGoto";

    /**
     * Equals the name of the public method reflection_back_Btn_Function below and is passed to
     * showAlarmNotifyMsg with UNREGISTER.
     */
    private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
    private static final int UNREGISTER = 3;
    private boolean m_checking;
    /**
     * Volatile so a running loop sees a newly started thread replace it; a loop whose thread is no
     * longer this one exits.
     */
    private volatile Thread m_check_thread;
    /**
     * Built on the UI thread, so handleMessage runs there; message contents are ignored, and each
     * message means one showAlarmNotifyMsg call.
     */
    Handler showAlarmNotifyMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ActivityCommonAction.showAlarmNotifyMsg(EventLogPageGotoAct.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.eventlog_page_goto);
        ActivityCommonAction.AppInit(this);
        UI_Init();

        // Set before checkStatus so the new loop's condition holds on its first test.
        m_checking = true;
        checkStatus();

    }

    /**
     * Reached by name through the value in REFLECTION_FUNCTION_NAME and behaves exactly like
     * Cancel.
     */
    public void reflection_back_Btn_Function() {
        cancel_Btn_Function();
    }

    private void checkStatus() {
        m_check_thread = new Thread() {
            public void run() {
                checkAlarmNotify();
            }
        };
        m_check_thread.start();
    }

    private void checkAlarmNotify() {
        // Trace: onPause clears m_checking, then onResume sets it and starts thread B; old thread
        // A wakes from its sleep, sees m_check_thread is B, and exits, so only B keeps ticking.
        while(m_checking && Thread.currentThread() == m_check_thread) {
            showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void ok_Btn_Function() {
        // Empty text gives page 0 and "12" gives 12; non-numeric text makes parseInt throw
        // NumberFormatException.
        int page = 0;
        if(!m_pageGoto_Text.getText().toString().equals(""))
            page = Integer.parseInt(m_pageGoto_Text.getText().toString());
        Intent intent= new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(STR_BUNDLE_PAGE_PARAMETER, page);
        intent.putExtras(bundle);
        // The checker is stopped before the result is set and the activity finishes.
        m_checking = false;
        setResult(RESULT_OK,intent);
        finish();
    }

    private void cancel_Btn_Function() {
        m_checking = false;
        setResult(RESULT_CANCELED);
        finish();
    }

    private void UI_Init(){
        // OK button
        m_ok_Btn = (Button) findViewById(R.id.EventPageGoto_Ok_Btn);
        // Both buttons take their sizes from ActivityCommonAction so this screen matches the
        // device-edit layout values.
        m_ok_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_ok_Btn_size;
        m_ok_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_ok_Btn_size;
        m_ok_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok_Btn_Function();
            }
        });
        // Cancel button
        m_cancel_Btn = (Button) findViewById(R.id.EventPageGoto_Cancel_Btn);
        m_cancel_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
        m_cancel_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;
        m_cancel_Btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                cancel_Btn_Function();
            }
        });
        // The casts require both button backgrounds to be StateListDrawables; any other drawable
        // throws ClassCastException.
        StateListDrawable drwBackground_cancel_Btn = (StateListDrawable) m_cancel_Btn.getBackground();
        StateListDrawable drwBackground_ok_Btn = (StateListDrawable) m_ok_Btn.getBackground();
        // SRC_ATOP paints the tint, alpha 200 of 255, only where the background is already drawn,
        // so transparent areas stay clear.
        PorterDuffColorFilter deepgray = new PorterDuffColorFilter(
                Color.argb(200,73,107,154), PorterDuff.Mode.SRC_ATOP);
        drwBackground_cancel_Btn.setColorFilter(deepgray);
        drwBackground_ok_Btn.setColorFilter(deepgray);
        // EditText for the page number to go to
        m_pageGoto_Text = (EditText) findViewById(R.id.EventPageGoto_Text);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("PageGoto", "onKeyDown keyCode=" + keyCode);
        boolean finished;
        // Back is consumed and handled as Cancel, so the caller always gets RESULT_CANCELED from
        // it.
        if(keyCode ==  KeyEvent.KEYCODE_BACK) {
            cancel_Btn_Function();
            finished = true;
        }
        else
            finished = super.onKeyDown(keyCode, event);
        return finished;
    }
    @Override
    protected void onPause(){
        super.onPause();
        // The loop ends after its current sleep, so one more message may arrive within about a
        // second.
        m_checking = false;
    }
    @Override
    protected void onResume(){
        super.onResume();
        // onCreate already set m_checking, so the first onResume does not start a second thread.
        if(!m_checking) {
            m_checking = true;
            checkStatus();
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Holds the activity through a WeakReference so the handler does not keep it alive; get()
     * returns null once the activity is collected.
     */
    static class MyHandler extends Handler {
        private WeakReference<EventLogPageGotoAct> mOuter;

        public MyHandler(EventLogPageGotoAct activity) {
            mOuter = new WeakReference<EventLogPageGotoAct>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EventLogPageGotoAct act = mOuter.get();
        }
    }
}
