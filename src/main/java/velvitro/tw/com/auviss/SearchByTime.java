package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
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
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Screen for picking a date and time to play back from. OK returns the channel masks it was given,
 * unchanged, together with year, month (1-12), day, hour and minute.
 */
public class SearchByTime extends Activity {

    private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
    private static final int UNREGISTER = 3;
    static boolean isPortrait = true;

    private String m_dev_name;
    private int m_nowSelectDevice;
    /**
     * Echoed back as it came. DeviceView reads [0] in single-device mode and [k] per device in
     * multi-device mode, so the indexing must not change.
     */
    private int[] m_ch_bits;
    /**
     * The chosen value. Kept here, not only in the pickers, so that it survives the layout switch
     * in onConfigurationChanged. m_month is 1-12, unlike DatePicker's 0-11.
     */
    private int m_year, m_month, m_day, m_hour, m_minute;
    private boolean m_checking;
    /** The polling thread currently allowed to run; an older one ends at its next check. */
    private volatile Thread m_check_thread;

    private Button m_back_Btn;
    private Button m_ok_Btn;
    private TextView m_title_Text;
    private TextView m_date_Text;
    private DatePicker m_datePicker;
    private TimePicker m_timePicker;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window must always be on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isPortrait = (getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE);
        setContentView(isPortrait ? R.layout.searchbytime : R.layout.searchbytime_land);
        /**
         * Data
         */
        Bundle bundle = getIntent().getExtras();
        m_dev_name = bundle.getString(Config_H.STR_PARAM_DEVICE_NAME);
        m_nowSelectDevice = bundle.getInt(Config_H.STR_PARAM_DEVICE_SELECT_INDEX);
        m_ch_bits = bundle.getIntArray(Config_H.STR_CH_BITS);

        ActivityCommonAction.AppInit(this);

        // The pickers start at the device's current wall-clock time. Without a connection the
        // device time zone is unknown (null) and the phone's own zone is used.
        TimeZone tz = MapCtrl.getDVRTimeZone(m_dev_name);
        Calendar now = (tz != null) ? Calendar.getInstance(tz) : Calendar.getInstance();
        m_year = now.get(Calendar.YEAR);
        m_month = now.get(Calendar.MONTH) + 1;
        m_day = now.get(Calendar.DAY_OF_MONTH);
        m_hour = now.get(Calendar.HOUR_OF_DAY);
        m_minute = now.get(Calendar.MINUTE);
        /**
         * Control
         */
        init_Controls();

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
     * m_checking in onPause, back or OK ends it within a second.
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
           ActivityCommonAction.showAlarmNotifyMsg(SearchByTime.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
       }
    };

    /**
     * Init all control. Runs again after each layout switch, because setContentView replaces every
     * view.
     */
    private void init_Controls(){

        m_title_Text = (TextView)findViewById(R.id.SearchByTime_Title);
        m_title_Text.setText(R.string.SEARCH_BY_TIME);

        m_back_Btn = (Button)findViewById(R.id.SearchByTime_back_Btn);
        m_back_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
        m_back_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;

        m_ok_Btn = (Button)findViewById(R.id.SearchByTime_ok_Btn);
        m_ok_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_ok_Btn_size;
        m_ok_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_ok_Btn_size;

        m_date_Text = (TextView)findViewById(R.id.SearchByTime_Date);

        m_datePicker = (DatePicker)findViewById(R.id.DatePicker01);
        m_datePicker.init(m_year, m_month - 1, m_day, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                m_year = year;
                m_month = monthOfYear + 1;
                m_day = dayOfMonth;
                updateDateText();
            }
        });

        m_timePicker = (TimePicker)findViewById(R.id.TimePicker01);
        m_timePicker.setIs24HourView(true);
        m_timePicker.setCurrentHour(m_hour);
        m_timePicker.setCurrentMinute(m_minute);
        m_timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                m_hour = hourOfDay;
                m_minute = minute;
                updateDateText();
            }
        });

        m_back_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                back_Btn_Function();
            }
        });

        m_ok_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                ok_Btn_Function();
            }
        });

        StateListDrawable drwBackground_back_Btn = (StateListDrawable)m_back_Btn.getBackground();
        PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200,73,107,154), PorterDuff.Mode.SRC_ATOP);
        drwBackground_back_Btn.setColorFilter(deepgray);

        updateDateText();
    }

    /**
     * Shows the chosen value as yyyy/mm/dd hh:mm. Example: 2024/03/07 09:05.
     */
    private void updateDateText()
    {
        m_date_Text.setText(String.format("%04d/%02d/%02d %02d:%02d", m_year, m_month, m_day, m_hour, m_minute));
    }

    /**
     * Returns the chosen time. Seconds are not returned; DeviceView starts on the whole minute.
     */
    private void ok_Btn_Function(){
        // clearFocus commits a value still being typed into a picker field.
        m_datePicker.clearFocus();
        m_timePicker.clearFocus();
        m_year = m_datePicker.getYear();
        m_month = m_datePicker.getMonth() + 1;
        m_day = m_datePicker.getDayOfMonth();
        m_hour = m_timePicker.getCurrentHour();
        m_minute = m_timePicker.getCurrentMinute();
        Log.i("SearchByTime", "ok dev_name="+m_dev_name+" index="+m_nowSelectDevice+" "+m_year+"/"+m_month+"/"+m_day+" "+m_hour+":"+m_minute);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntArray(Config_H.STR_CH_BITS, m_ch_bits);
        bundle.putInt(Config_H.STR_YEAR, m_year);
        bundle.putInt(Config_H.STR_MONTH, m_month);
        bundle.putInt(Config_H.STR_DAY, m_day);
        bundle.putInt(Config_H.STR_HOUR, m_hour);
        bundle.putInt(Config_H.STR_MINUTE, m_minute);
        intent.putExtras(bundle);

        m_checking = false;
        setResult(RESULT_OK, intent);
        finish();
    }

    private void back_Btn_Function(){
        m_checking = false;
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Back goes through back_Btn_Function so the caller gets RESULT_CANCELED and polling stops.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("SearchByTime", "onKeyDown keyCode="+keyCode);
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
        m_back_Btn.setBackgroundDrawable(null);
        m_ok_Btn.setBackgroundDrawable(null);
        super.onDestroy();
    }

    /**
     * Each orientation has its own layout. The chosen value is kept in the m_ fields and put back
     * into the new pickers by init_Controls.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            isPortrait = false;
            setContentView(R.layout.searchbytime_land);
            init_Controls();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            isPortrait = true;
            setContentView(R.layout.searchbytime);
            init_Controls();
        }
    }
}
