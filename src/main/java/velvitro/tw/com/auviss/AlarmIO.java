package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Screen showing one device's alarm inputs (and alarm extension where supported), switching its
 * four alarm outputs, and turning this phone's push alarm notification on or off for it.
 */
public class AlarmIO extends Activity implements Message_H {

    private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
    private static final int UNREGISTER = 3;
    static boolean isPortrait = true;

    /** Output toggles on the screen. Toggle i switches bit i of the output mask. */
    private static final int MAX_AO = 4;
    /**
     * Bits of the alarm extension state shown by the SET/UNSET and PANIC lamps. The code has no
     * decoder for wAIEx, so this assignment is a guess: bit 0 set, bit 1 panic.
     */
    private static final int ALARM_EX_SET_BIT = 0;
    private static final int ALARM_EX_PANIC_BIT = 1;

    private String m_dev_name;
    private int m_nowSelectDevice;
    private boolean m_is_disconnecting;
    private String m_dev_url;
    /** Sent as a short, so ports above 32767 arrive negative; kept here as the unsigned value. */
    private int m_ctrl_port;
    private boolean m_checking;
    /** The polling thread started last; an older loop ends once it is replaced. */
    private volatile Thread m_check_thread;

    /**
     * Written by the polling thread, then shown by MSG_UPDATE_ALARM on the UI thread. -1 in a
     * state means unknown, and its lamps turn gray.
     */
    private boolean m_is_connected;
    private int m_alarmIn_State = -1;
    private boolean m_is_alarmEx_support;
    private int m_alarmEx_State = -1;
    private boolean m_is_notify_ack;
    private byte m_notify_status = NOT_SUPPORT_PUSH_ALARM_NOTIFY;

    /** Last output mask read from the device, -1 while unknown. */
    private int m_alarmOut_State = -1;
    /**
     * Set while an output read or trigger runs, which can block for about 10 seconds. The output
     * toggles stay disabled meanwhile, so two never overlap.
     */
    private boolean m_is_alarmOut_in_progress;
    /** Set while RegisterAlarmNotify runs. Polling leaves the notification toggle alone meanwhile. */
    private boolean m_is_register_in_progress;

    private Button m_back_Btn;
    private TextView m_title_Text;
    private View m_alarmNotify_Layout;
    private ToggleButton m_notification_Toggle;
    private ImageView[] m_alarmIn_Image = new ImageView[MAX_AI];
    private View m_alarmEx_Layout;
    private ImageView m_set_Image, m_panic_Image;
    private TextView[] m_alarmOut_Text = new TextView[MAX_AO];
    private ToggleButton[] m_alarmOut_Toggle = new ToggleButton[MAX_AO];
    private ScrollView eventLog_sv;
    private AlertDialog m_alertDlg = null;
    private final int ALARM_IN_IMAGE_ID[] = {R.id.ImageView01, R.id.ImageView02, R.id.ImageView03, R.id.ImageView04, R.id.ImageView05, R.id.ImageView06, R.id.ImageView07, R.id.ImageView08, R.id.ImageView09, R.id.ImageView10, R.id.ImageView11, R.id.ImageView12, R.id.ImageView13, R.id.ImageView14, R.id.ImageView15, R.id.ImageView16};
    private final int ALARM_OUT_TEXT_ID[] = {R.id.TextView04, R.id.TextView05, R.id.TextView06, R.id.TextView07};
    private final int ALARM_OUT_TOGGLE_ID[] = {R.id.ToggleButton01, R.id.ToggleButton02, R.id.ToggleButton03, R.id.ToggleButton04};

    private static final int MSG_UPDATE_ALARM = 1;
    private static final int MSG_UPDATE_ALARM_OUT = 2;
    private static final int MSG_REGISTER_DONE = 3;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window must always be on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.alarmio);
        /**
         * Data
         */
        Bundle bundle = getIntent().getExtras();
        m_dev_name = bundle.getString(Config_H.STR_PARAM_DEVICE_NAME);
        m_nowSelectDevice = bundle.getInt(Config_H.STR_PARAM_DEVICE_SELECT_INDEX);
        m_is_disconnecting = bundle.getBoolean(Config_H.STR_PARAM_DISCONNECT_STATE);
        m_dev_url = bundle.getString(Config_H.STR_PARAM_DEVICE_URL);
        m_ctrl_port = bundle.getShort(Config_H.STR_PARAM_CTRL_PORT) & 0xFFFF;
        Log.i("AlarmIO", "dev_name="+m_dev_name+" index="+m_nowSelectDevice+" url="+m_dev_url+" ctrl_port="+m_ctrl_port+" disconnecting="+m_is_disconnecting);
        isPortrait = (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT);

        ActivityCommonAction.AppInit(this);
        /**
         * Control
         */
        init_Controls();

        // The first read of the outputs asks the device and may block, so it runs on its own
        // thread.
        startAlarmOutThread(false, 0);

        m_checking = true;
        // Starts the one-second polling loop, which runs until m_checking goes false.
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
     * Worker loop. Each second it asks the UI thread to show any pending alarm notice, and reads
     * the alarm input, extension and notification states. Those are kept by the connection from
     * the device's status messages, so reading them does not wait on the network.
     */
    private void checkAlarmNotify()
    {
        while(m_checking && Thread.currentThread() == m_check_thread)
        {
            showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
            readAlarmState();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is asked of a device that DeviceView was disconnecting, or that is not connected.
     */
    private boolean isDeviceConnected()
    {
        return !m_is_disconnecting && MapCtrl.IsDeviceConnected(m_dev_name) > 0;
    }

    /**
     * Runs on the polling thread. Fills the state fields, then lets the UI thread show them.
     */
    private void readAlarmState()
    {
        Alarm_state alarm_state = new Alarm_state();
        m_is_connected = isDeviceConnected();
        if (m_is_connected)
        {
            if (MapCtrl.GetAlarmInState(m_dev_name, alarm_state) == 1) {
                m_alarmIn_State = alarm_state.alarmIn_State & 0xFFFF;
            }
            else {
                m_alarmIn_State = -1;
            }
            m_is_alarmEx_support = MapCtrl.GetAlarmExIsSupport(m_dev_name);
            if (m_is_alarmEx_support && MapCtrl.GetAlarmExState(m_dev_name, alarm_state) == 1) {
                m_alarmEx_State = alarm_state.alarmEx_State & 0xFFFF;
            }
            else {
                m_alarmEx_State = -1;
            }
            // DeviceView asked for the notification status when it connected; the answer may
            // still be on its way.
            m_is_notify_ack = MapCtrl.Is_AlarmNotifyGetAck(m_dev_name);
            m_notify_status = MapCtrl.GetAlarmNotifyStatus(m_dev_name);
        }
        uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(MSG_UPDATE_ALARM));
    }

    /**
     * Runs on the UI thread. Each message comes from the polling loop in checkAlarmNotify.
     */
    Handler showAlarmNotifyMsgHandler = new Handler()
    {
       public void handleMessage(Message msg)
       {
           ActivityCommonAction.showAlarmNotifyMsg(AlarmIO.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
       }
    };

    /**
     * All view updates from worker threads go through here so that views are touched only on the
     * UI thread.
     */
    Handler uiUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_ALARM: {
                    for (int i = 0; i < MAX_AI; i++) {
                        setLampImage(m_alarmIn_Image[i], m_is_connected ? m_alarmIn_State : -1, i);
                    }
                    if (m_is_connected && m_is_alarmEx_support) {
                        m_alarmEx_Layout.setVisibility(View.VISIBLE);
                        setLampImage(m_set_Image, m_alarmEx_State, ALARM_EX_SET_BIT);
                        setLampImage(m_panic_Image, m_alarmEx_State, ALARM_EX_PANIC_BIT);
                    }
                    else {
                        m_alarmEx_Layout.setVisibility(View.GONE);
                    }
                    if (!m_is_connected) {
                        setAlarmOutEnabled(false);
                    }
                    else if (!m_is_alarmOut_in_progress && m_alarmOut_State >= 0) {
                        setAlarmOutEnabled(true);
                    }
                    updateNotificationToggle();
                    break;
                }
                case MSG_UPDATE_ALARM_OUT: {
                    m_alarmOut_State = msg.arg1;
                    for (int i = 0; i < MAX_AO; i++) {
                        m_alarmOut_Toggle[i].setChecked(m_alarmOut_State >= 0 && (m_alarmOut_State & (1 << i)) != 0);
                    }
                    // An output state that could not be read leaves the toggles disabled; there is
                    // no mask to change a bit in.
                    setAlarmOutEnabled(m_alarmOut_State >= 0);
                    m_is_alarmOut_in_progress = false;
                    break;
                }
                case MSG_REGISTER_DONE: {
                    boolean is_register = (msg.arg1 == 1);
                    boolean is_ok = (msg.arg2 == 1);
                    m_is_register_in_progress = false;
                    if (!is_ok) {
                        // The toggle goes back to the state before the tap. The next poll shows
                        // what the device reports.
                        m_notification_Toggle.setChecked(!is_register);
                        showMessage(is_register ? R.string.STR_REGISTRATION_FAIL_MSG : R.string.STR_UNREGISTRATION_FAIL_MSG);
                    }
                    updateNotificationToggle();
                    break;
                }
            }
        }
    };

    /**
     * Red when the bit is on, green when it is off, gray when the state is unknown (-1).
     */
    private void setLampImage(ImageView lamp, int state, int bit)
    {
        if (state < 0) {
            lamp.setImageResource(R.drawable.gray);
        }
        else if ((state & (1 << bit)) != 0) {
            lamp.setImageResource(R.drawable.red);
        }
        else {
            lamp.setImageResource(R.drawable.green);
        }
    }

    private void setAlarmOutEnabled(boolean enabled)
    {
        for (int i = 0; i < MAX_AO; i++) {
            m_alarmOut_Toggle[i].setEnabled(enabled);
        }
    }

    /**
     * The notification row is hidden when the device answered that it has no push alarm support
     * (-1). Until the answer comes, or while disconnected, the toggle is shown disabled. Checked
     * means this phone is registered. It can be switched only when this phone has a push token,
     * and the device has push on or this phone is still registered (so it can be turned off).
     */
    private void updateNotificationToggle()
    {
        if (m_is_register_in_progress) {
            return;
        }
        if (!m_is_connected || !m_is_notify_ack) {
            m_alarmNotify_Layout.setVisibility(View.VISIBLE);
            m_notification_Toggle.setEnabled(false);
            return;
        }
        if (m_notify_status == NOT_SUPPORT_PUSH_ALARM_NOTIFY) {
            m_alarmNotify_Layout.setVisibility(View.GONE);
            return;
        }
        m_alarmNotify_Layout.setVisibility(View.VISIBLE);
        boolean is_registered = (m_notify_status & FLAG_REGISTER_ALARM_NOTIFY) != 0;
        boolean is_push_on = (m_notify_status & FLAG_PUSH_ALARM_NOTIFY_ON) != 0;
        boolean has_token = ActivityCommonAction.getDeviceSupportGCM() && !GCMIntentService.GCM_REGISTRATION_ID.equals("");
        m_notification_Toggle.setChecked(is_registered);
        m_notification_Toggle.setEnabled(has_token && (is_push_on || is_registered));
    }

    private void showMessage(int resId)
    {
        m_alertDlg = new AlertDialog.Builder(AlarmIO.this).create();
        m_alertDlg.setTitle(R.string.ALERT);
        m_alertDlg.setMessage(ActivityCommonAction.getResString(resId));
        m_alertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int n) {
            }
        });
        m_alertDlg.show();
    }

    /**
     * Reads the output mask, after first sending new_state when is_trigger is set. The trigger
     * gets no answer from the device, so the read that follows shows what the device really did.
     */
    private void startAlarmOutThread(final boolean is_trigger, final int new_state)
    {
        if (m_is_alarmOut_in_progress) {
            return;
        }
        m_is_alarmOut_in_progress = true;
        setAlarmOutEnabled(false);
        Thread alarmOut_thread = new Thread() {
            public void run() {
                int state = -1;
                if (isDeviceConnected()) {
                    if (is_trigger) {
                        MapCtrl.TriggerAlarmOut(m_dev_name, new_state);
                    }
                    Alarm_state alarm_state = new Alarm_state();
                    if (MapCtrl.GetAlarmOutState(m_dev_name, alarm_state) == 1) {
                        state = alarm_state.alarmOut_State & 0xFFFF;
                    }
                }
                uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(MSG_UPDATE_ALARM_OUT, state, 0));
            }
        };
        alarmOut_thread.start();
    }

    /**
     * The toggle has already changed its checked state when this runs. Only output ch's bit of the
     * last read mask changes. Example: mask 0x5, output 1 switched on, sends 0x7.
     */
    private void alarmOut_Btn_Function(int ch)
    {
        if (m_is_alarmOut_in_progress || m_alarmOut_State < 0) {
            return;
        }
        int state = m_alarmOut_State;
        if (m_alarmOut_Toggle[ch].isChecked()) {
            state |= (1 << ch);
        }
        else {
            state &= ~(1 << ch);
        }
        startAlarmOutThread(true, state);
    }

    /**
     * Registers or unregisters this phone for the device's push alarms, with the same parameters
     * DeviceView uses to ask for the status.
     */
    private void notification_toggle_Function()
    {
        if (m_is_register_in_progress) {
            return;
        }
        final boolean is_register = m_notification_Toggle.isChecked();
        Reg_AlarmNotify_Param reg_param = null;
        reg_param = ActivityCommonAction.createReg_AlarmNotify_Param(this, reg_param);
        reg_param.dvr_name = m_dev_name;
        reg_param.dvr_url = m_dev_url;
        reg_param.control_port = (short) m_ctrl_port;
        final Reg_AlarmNotify_Param regParam = reg_param;
        m_is_register_in_progress = true;
        m_notification_Toggle.setEnabled(false);
        new Thread() {
            public void run() {
                boolean is_ok = false;
                if (isDeviceConnected()) {
                    // Waits for the device's answer, up to about 10 seconds.
                    is_ok = MapCtrl.RegisterAlarmNotify(is_register, m_dev_name, regParam);
                    m_notify_status = MapCtrl.GetAlarmNotifyStatus(m_dev_name);
                }
                uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(MSG_REGISTER_DONE, is_register ? 1 : 0, is_ok ? 1 : 0));
            }
        }.start();
    }

    /**
     * Init all control
     */
    private void init_Controls(){

        eventLog_sv = (ScrollView) findViewById(R.id.eventlog_sv);
        // The scroll area is the screen height less the title bar. In landscape DM_WIDTH takes the
        // place of DM_HEIGHT, as in onConfigurationChanged.
        if (isPortrait)
        {
            eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DeviceList_Title_Btn_height;
        }
        else
        {
            eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_WIDTH - ActivityCommonAction.DeviceList_Title_Btn_height;
        }

        m_title_Text = (TextView)findViewById(R.id.SearchByTime_Title);
        m_title_Text.setText(R.string.ALARM_IN_OUT);

        m_back_Btn = (Button)findViewById(R.id.AlarmIO_back_Btn);
        m_back_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
        m_back_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
        m_back_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                back_Btn_Function();
            }
        });

        m_alarmNotify_Layout = findViewById(R.id.alarmNotifyLayout);
        m_notification_Toggle = (ToggleButton)findViewById(R.id.notification_toggle);
        m_notification_Toggle.setEnabled(false);
        // A click listener, not a checked-change one, so that setChecked from the polling update
        // does not register or unregister.
        m_notification_Toggle.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                notification_toggle_Function();
            }
        });

        for (int i = 0; i < MAX_AI; i++) {
            m_alarmIn_Image[i] = (ImageView)findViewById(ALARM_IN_IMAGE_ID[i]);
            m_alarmIn_Image[i].getLayoutParams().width = ActivityCommonAction.icon_size/2;
            m_alarmIn_Image[i].getLayoutParams().height = ActivityCommonAction.icon_size/2;
            setLampImage(m_alarmIn_Image[i], -1, i);
        }

        m_alarmEx_Layout = findViewById(R.id.alarmExLayout);
        m_alarmEx_Layout.setVisibility(View.GONE);
        m_set_Image = (ImageView)findViewById(R.id.ImageViewSet);
        m_set_Image.getLayoutParams().width = ActivityCommonAction.icon_size/2;
        m_set_Image.getLayoutParams().height = ActivityCommonAction.icon_size/2;
        setLampImage(m_set_Image, -1, ALARM_EX_SET_BIT);
        m_panic_Image = (ImageView)findViewById(R.id.ImageViewPanic);
        m_panic_Image.getLayoutParams().width = ActivityCommonAction.icon_size/2;
        m_panic_Image.getLayoutParams().height = ActivityCommonAction.icon_size/2;
        setLampImage(m_panic_Image, -1, ALARM_EX_PANIC_BIT);

        for (int i = 0; i < MAX_AO; i++) {
            final int ch = i;
            // Outputs are numbered from 1 on the screen; output 1 is bit 0.
            m_alarmOut_Text[i] = (TextView)findViewById(ALARM_OUT_TEXT_ID[i]);
            m_alarmOut_Text[i].setText(String.valueOf(i + 1));
            m_alarmOut_Toggle[i] = (ToggleButton)findViewById(ALARM_OUT_TOGGLE_ID[i]);
            m_alarmOut_Toggle[i].setEnabled(false);
            m_alarmOut_Toggle[i].setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    alarmOut_Btn_Function(ch);
                }
            });
        }

        StateListDrawable drwBackground_back_Btn = (StateListDrawable)m_back_Btn.getBackground();
        PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200,73,107,154), PorterDuff.Mode.SRC_ATOP);
        drwBackground_back_Btn.setColorFilter(deepgray);
    }

    /**
     * RESULT_OK, not RESULT_CANCELED: DeviceView clears its search and playback flags on a
     * cancel, and this screen can be opened during playback. DeviceView reads no extras.
     */
    private void back_Btn_Function(){
        m_checking = false;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Back goes through back_Btn_Function so polling stops.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("AlarmIO", "onKeyDown keyCode="+keyCode);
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restart polling only if it was stopped, so two loops never run at once.
        if(!m_checking)
        {
            m_checking = true;
            checkStatus();
        }
    }

    @Override
    protected void onStop()
    {
       super.onStop();

       // With a device view registered, stopping this screen closes any open push alarm dialog and
       // returns to the device list. The notification is cancelled only while the alarm queue
       // state is CHECKING.
       if(ActivityCommonAction.m_deviceView != null)
       {
           AlertDialog alertDialog = ActivityCommonAction.getPushAlarmDialog();
           if (alertDialog != null && alertDialog.isShowing())
           {
               alertDialog.cancel();
               if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING)
               {
                   NotificationService.cancelAlarmNotify((NotificationManager)getSystemService(NOTIFICATION_SERVICE));
               }
           }

           ActivityCommonAction.m_deviceView.gotoDeviceList();
           back_Btn_Function();
        }
    }

    @Override
    protected void onDestroy() {
        if (m_alertDlg != null && m_alertDlg.isShowing()) {
            m_alertDlg.dismiss();
        }
        // A blocking output read may still be waiting; its late message only updates views that
        // are no longer shown.
        m_back_Btn.setBackgroundDrawable(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Same height rule as init_Controls. Other orientation values leave the height unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            isPortrait = false;
            eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_WIDTH - ActivityCommonAction.DeviceList_Title_Btn_height;
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            isPortrait = true;
            eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DeviceList_Title_Btn_height;
        }
    }
}
