/*
 * Shows one device's event log or system log, up to eleven rows per page, loaded page by page
 * through MapCtrl on background threads and drawn on the UI thread. Static arrays and flags keep
 * the last page, the page number and the filter state across instances, so reopening for the same
 * device without the "event_reset" extra shows the cached rows. Each fetch thread posts
 * m_threadStartAnimating to show the progress overlay, calls logCtrl to fill the string arrays,
 * then asks uiUpdateHandler to redraw the rows and threadStopAnimating to hide the overlay.
 * m_is_getLog_in_progress turns away new reload, paging, system-log and page-goto requests while a
 * fetch runs. A separate thread asks for the alarm-notify check once a second while m_checking
 * holds, and tapping an event row finishes the activity with that row's index and channel.
 */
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

public class SearchByEvent extends Activity {

    /**
     * Spells the name of the public method reflection_back_Btn_Function below and is handed to
     * showAlarmNotifyMsg, so keep the two names in step.
     */
    private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
    /**
     * Row picked in Event_Function, or -1 for none; while it is not -1, m_threadStartAnimating
     * paints that row blue.
     */
    private int m_select = -1;
    /**
     * Static and set from the current configuration in onCreate and onConfigurationChanged; it
     * picks DM_HEIGHT or DM_WIDTH when the scroll view is sized.
     */
    static boolean isPortrait = true;

    /**
     * Request code for EventLogPageGotoAct, matched again in onActivityResult.
     */
    private static final int PAGE_GOTO = 0;

    /**
     * Mask built by logCtrl: 0x10 in system-log mode, otherwise 0x01 with 0x02, 0x04 and 0x08
     * added for each filter that is on. Example: alarm and video loss on, motion off gives
     * 0x01|0x02|0x08 = 0x0B.
     */
    private static int m_eventType = 0;

    /**
     * Static, so the filter choice outlives the activity; resetData restores this default. When
     * index 3 is true, system-log mode overrides the other three both in logCtrl and in
     * checkButtonColor.
     */
    private static boolean[] m_fourBtnState = {true, true, true, false}; //alarm, motion, videloss, sysLog
    /**
     * Device whose rows are held in the static arrays; onCreate compares the incoming "dev_name"
     * with it to decide whether to clear them.
     */
    private static String m_dev_name = "";
    /**
     * Loop condition of the polling thread; it is cleared on pause, on back and on row selection,
     * and set again in onResume.
     */
    private boolean m_checking;
    /**
     * The polling loop runs only while it is the thread stored here, so each checkStatus call
     * retires any older loop even if m_checking stayed true.
     */
    private volatile Thread m_check_thread;
    /**
     * Set by logCtrl when the last read returned fewer than MAX_EVENT rows; the down button and
     * the page-goto loop then stop moving forward. Example: a read of 7 rows makes it true.
     */
    private boolean m_cannot_PageDown;
    /**
     * Rows per page; the string arrays, the row-button arrays and the ID tables all have this
     * length.
     */
    private static final int MAX_EVENT = 11;
    /**
     * Static page cache with one string per row, written by logCtrl on a worker thread and read by
     * uiUpdateHandler on the UI thread. An empty string here marks a row as unused, and that row
     * is disabled.
     */
    private static String[] m_event_str = {"", "", "", "", "", "", "", "", "", "", ""};
    private static String[] m_event_type_str = {"", "", "", "", "", "", "", "", "", "", ""};
    private static String[] m_event_date_str = {"", "", "", "", "" ,"", "", "", "", "", ""};
    private static String[] m_event_time_str = {"", "", "", "", "", "", "", "", "", "", ""};
    private Button m_back_Btn;
    private Button m_reload_Btn;
    private Button m_pageGoto_Btn;
    private Button m_up_Btn, m_down_Btn;
    private ImageButton m_alarm_Btn, m_motion_Btn, m_videoLoss_Btn, m_sysLog_Btn;
    /**
     * Row views with the same indexes as the string arrays; init_Controls fills them and onDestroy
     * nulls them.
     */
    private Button[] m_Event_Button = new Button[MAX_EVENT];
    private Button[] m_Event_Type_Button = new Button[MAX_EVENT];
    private Button[] m_Event_Date_Button = new Button[MAX_EVENT];
    private Button[] m_Event_Time_Button = new Button[MAX_EVENT];
    private Button m_Event_Header_Index_Button;
    private ScrollView eventLog_sv;
    /**
     * Page shown on the goto button as "p." plus this number; static, starts at 1 and returns to 1
     * in resetData.
     */
    private static int m_current_page = 1 ;
    /**
     * Row i of the layout sits at index i of each table; Event_Function maps a click back to the
     * same index.
     */
    private final int EVENT_BUTTON_ID[]= {R.id.Event01, R.id.Event02, R.id.Event03, R.id.Event04, R.id.Event05, R.id.Event06, R.id.Event07, R.id.Event08, R.id.Event09, R.id.Event10, R.id.Event11}; 
    private final int EVENT_BUTTON_TYPE_ID[]= {R.id.Event01_Type, R.id.Event02_Type, R.id.Event03_Type, R.id.Event04_Type, R.id.Event05_Type, R.id.Event06_Type, R.id.Event07_Type, R.id.Event08_Type, R.id.Event09_Type, R.id.Event10_Type, R.id.Event11_Type}; 
    private final int EVENT_BUTTON_DATE_ID[]= {R.id.Event01_Date, R.id.Event02_Date, R.id.Event03_Date, R.id.Event04_Date, R.id.Event05_Date, R.id.Event06_Date, R.id.Event07_Date, R.id.Event08_Date, R.id.Event09_Date, R.id.Event10_Date, R.id.Event11_Date}; 
    private final int EVENT_BUTTON_TIME_ID[]= {R.id.Event01_Time, R.id.Event02_Time, R.id.Event03_Time, R.id.Event04_Time, R.id.Event05_Time, R.id.Event06_Time, R.id.Event07_Time, R.id.Event08_Time, R.id.Event09_Time, R.id.Event10_Time, R.id.Event11_Time}; 
    private ProgressBar m_uiavi;
    private LinearLayout m_uiavi_bg;
    /**
     * The id of each constant is passed as the action argument to GetEventLog_init or
     * GetSystemLog_init.
     */
    private enum ActionType
    {
        Refresh(0),
        PageUp(2),
        PageDown(3);
        private final int id;

        ActionType(int id) {
            this.id = id;
        }
    };
    
    /**
     * Written on the UI thread before a fetch thread is started and read by logCtrl on that
     * thread, so it must be set before start().
     */
    private ActionType m_actionType;
    
    /**
     * True from the start of a fetch until uiUpdateHandler has redrawn the rows; the button
     * handlers return early while it holds.
     */
    private boolean m_is_getLog_in_progress;
    /**
     * Posted through m_handler from worker threads so the overlay and the row highlight change on
     * the UI thread.
     */
    private Runnable m_threadStartAnimating;


    /**
     * Created in onCreate on the main thread, so Runnables posted to it from worker threads run
     * there.
     */
    private Handler m_handler;
    /**
     * Most recent fetch thread; every fetch path replaces it, and onDestroy interrupts it.
     */
    private Thread m_getLog_thread;

    /**
     * Message codes for uiUpdateHandler: redraw the rows, or relabel the page button from arg1.
     */
    private static final int MSG_UPDATE_LOGLIST = 1;
    private static final int MSG_UPDATE_PAGE = 2;
    /**
     * Passed to showAlarmNotifyMsg on every poll.
     */
    private static final int UNREGISTER = 3;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window must always be on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.searchbyevent);
        /**
         * Data
         */

        Bundle bundle = getIntent().getExtras();
        // Besides clearing the cache, is_reset decides whether the first fetch reloads from the
        // device or only redraws the cached rows.
        final boolean is_reset = bundle.getBoolean("event_reset");
        // Runs before m_dev_name is overwritten: a null or different name, or the reset flag,
        // clears the cache, and the new name is stored just after.
        if(!m_dev_name.equals(bundle.getString("dev_name")) || is_reset){
            resetData();
        }
        isPortrait = (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT);
        m_dev_name = bundle.getString("dev_name");

        ActivityCommonAction.AppInit(this);
        /**
         * Control
         */

        init_Controls();
         m_handler = new Handler();
        // First fetch: without a reset it only redraws the cached strings; with a reset it loads
        // the first page with Refresh and then redraws.
        m_getLog_thread = new Thread() {
            public void run() {

                m_is_getLog_in_progress = true;
                m_handler.post(m_threadStartAnimating);
                if (is_reset) {
                    m_actionType = ActionType.Refresh;
                    logCtrl();
                }
                updateLogList();
                threadStopAnimating.sendMessage(threadStopAnimating.obtainMessage());
            }
        };

        // The thread above reads this field only when it runs, so assigning it before start()
        // below is enough.
        m_threadStartAnimating = new Runnable()
        {
            public void run()
            {
                // Highlights the row being opened; m_select is -1 unless Event_Function has just
                // chosen a row.
                if(m_select != -1 && m_Event_Button != null)
                {
                    m_Event_Button[m_select].setBackgroundColor(Color.BLUE);
                    m_Event_Type_Button[m_select].setBackgroundColor(Color.BLUE);
                    m_Event_Date_Button[m_select].setBackgroundColor(Color.BLUE);
                    m_Event_Time_Button[m_select].setBackgroundColor(Color.BLUE);
                }
                System.out.println("show Progressbar");
                m_uiavi_bg.setVisibility(View.VISIBLE);                
                m_uiavi.setVisibility(View.VISIBLE);
            }
        };
        m_getLog_thread.start();

        // Starts the once-a-second polling; onResume restarts it only when this flag has been
        // cleared.
        m_checking = true;
        checkStatus();
    }

    
    
    /**
     * Public entry that runs the same steps as the back button.
     */
    public void reflection_back_Btn_Function()
    {
        back_Btn_Function();
    }
    
    /**
     * Each call starts a new polling thread and records it as current, so older loops end at their
     * next check.
     */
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
     * Posts one message per second to showAlarmNotifyMsgHandler, so showAlarmNotifyMsg runs on the
     * UI thread. An interrupt is only printed and the loop keeps going; it stops after m_checking
     * is cleared or a newer thread is recorded, within about a second.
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
     * Clears only the static state; the row views change only after the next MSG_UPDATE_LOGLIST.
     */
    private void resetData() {
        m_dev_name = "";
        m_current_page = 1;
        m_fourBtnState[2] = m_fourBtnState[1] = m_fourBtnState[0] = true;
        m_fourBtnState[3] = false;
        for (int i = 0; i < MAX_EVENT; i++) {
            m_event_str[i] = "";
            m_event_type_str[i] = "";
            m_event_date_str[i] = "";
            m_event_time_str[i] = "";
        }
    }

    /**
     * Stores the page at once and sends it as arg1 so the label changes on the UI thread; page 3
     * shows "p.3".
     */
    private void updateCurrentPage(int currentPage)
    {
        m_current_page = currentPage;
        uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(MSG_UPDATE_PAGE, currentPage, 0));
    }
    static class MyHandler extends Handler {
        private WeakReference<SearchByEvent> mOuter;

        public MyHandler(SearchByEvent activity) {
            mOuter = new WeakReference<SearchByEvent>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchByEvent out = mOuter.get();

        }
    }
    /**
     * Built on the main thread without an explicit Looper, so messages sent from the polling
     * thread are handled on the main thread.
     */
    Handler showAlarmNotifyMsgHandler = new Handler()
    {
       public void handleMessage(Message msg) 
       {
           ActivityCommonAction.showAlarmNotifyMsg(SearchByEvent.this, UNREGISTER, REFLECTION_FUNCTION_NAME);      
       }
    };
    
    /**
     * Sent as the last step of every fetch thread to hide the overlay.
     */
    Handler threadStopAnimating = new Handler()
    {
        public void handleMessage(Message msg)
        {
            m_uiavi.setVisibility(View.GONE);
            m_uiavi_bg.setVisibility(View.GONE);
        }
    };
    /**
     * Passes no data: the handler reads the static arrays when it runs, so it shows whatever
     * logCtrl last left there.
     */
    private void updateLogList()
    {
        uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(MSG_UPDATE_LOGLIST));
    }

    Handler uiUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LOGLIST: {
                    // After onDestroy the arrays are null, so a late redraw from a fetch thread is
                    // dropped.
                    if (m_Event_Button == null) {
                        break;
                    }
                    for (int i = 0; i < MAX_EVENT; i++) {
                        m_Event_Button[i].setText(m_event_str[i]);

                        m_Event_Type_Button[i].setText(m_event_type_str[i]);
                        m_Event_Date_Button[i].setText(m_event_date_str[i]);
                        m_Event_Time_Button[i].setText(m_event_time_str[i]);
                        // Only a non-empty first-column string enables a row. In system-log mode
                        // logCtrl leaves that string empty, so every row is disabled there even
                        // when it holds data.
                        if(!m_event_str[i].equals(""))
                        {
                            m_Event_Button[i].setEnabled(true);
                            m_Event_Type_Button[i].setEnabled(true);
                            m_Event_Date_Button[i].setEnabled(true);
                            m_Event_Time_Button[i].setEnabled(true);
                        }
                        else
                        {
                            m_Event_Button[i].setEnabled(false);
                            m_Event_Type_Button[i].setEnabled(false);
                            m_Event_Date_Button[i].setEnabled(false);
                            m_Event_Time_Button[i].setEnabled(false);

                            // Empty rows get black text; filled rows keep whatever text color they
                            // already had.
                            m_Event_Type_Button[i].setTextColor(Color.BLACK);
                            m_Event_Time_Button[i].setTextColor(Color.BLACK);
                            m_Event_Date_Button[i].setTextColor(Color.BLACK);
                        }



                    }
                    // The guard is cleared here on the UI thread after the redraw, not inside the
                    // worker thread.
                    m_is_getLog_in_progress = false;
                    break;
                }
                case MSG_UPDATE_PAGE: {
                    if (m_pageGoto_Btn != null)
                        m_pageGoto_Btn.setText(STR_PAGE_PRE_CHAR + msg.arg1);
                    break;
                }
            }
        }
    };

    /**
     * Sets the guard on the calling thread before returning, so a second click before run() starts
     * is turned away. The caller must set m_actionType and call start(). Steps: show the overlay,
     * fetch, redraw the rows, set the page label, hide the overlay.
     */
    private Thread CreateGetLogThread(final int newPage) {
        m_is_getLog_in_progress = true;
        Thread thread = new Thread() {
            public void run() {
                
                m_is_getLog_in_progress = true;
                m_handler.post(m_threadStartAnimating);
                logCtrl();                
                updateLogList();
                updateCurrentPage(newPage);
                threadStopAnimating.sendMessage(threadStopAnimating.obtainMessage());
            }
        };
        return thread;
    }

    /**
     * Each filter with state true gets its plain image and each with state false gets its "_down"
     * image.
     */
    private void checkButtonColor()
    {
        if( m_fourBtnState[0] ) {
            m_alarm_Btn.setImageResource(R.drawable.alarm);
        }
        else {
            m_alarm_Btn.setImageResource(R.drawable.alarm_down);
        }

        if( m_fourBtnState[1] ) {
            m_motion_Btn.setImageResource(R.drawable.motion_log);
        }
        else {
            m_motion_Btn.setImageResource(R.drawable.motion_log_down);
        }

        if( m_fourBtnState[2] ) {
            m_videoLoss_Btn.setImageResource(R.drawable.vloss_log);
        }
        else {
            m_videoLoss_Btn.setImageResource(R.drawable.vloss_log_down);
        }
        // System-log mode overrides the three images set above and shows them all as "_down".
        if( m_fourBtnState[3] ) {
            m_alarm_Btn.setImageResource(R.drawable.alarm_down);
            m_motion_Btn.setImageResource(R.drawable.motion_log_down);
            m_videoLoss_Btn.setImageResource(R.drawable.vloss_log_down);
            m_sysLog_Btn.setImageResource(R.drawable.system_log);
        } else {
            m_sysLog_Btn.setImageResource(R.drawable.system_log_down);
        }

        // In system-log mode the index header and the first column are hidden, since logCtrl
        // leaves that column empty.
        if( m_fourBtnState[3] ){
            m_Event_Header_Index_Button.setVisibility(View.GONE);
        }
        else{
            m_Event_Header_Index_Button.setVisibility(View.VISIBLE);
        }
        
        for(int i=0; i<MAX_EVENT; i++) {
            if( m_fourBtnState[3] ){
                m_Event_Button[i].setVisibility(View.GONE);
            }
            else{
                m_Event_Button[i].setVisibility(View.VISIBLE);
            }
        }	
    }
    
    /**
     * Runs on a worker thread and blocks on MapCtrl. When IsDeviceConnected returns 0 or less,
     * nothing changes, neither the rows nor m_cannot_PageDown.
     */
    private void logCtrl() {
        if (MapCtrl.IsDeviceConnected(m_dev_name) > 0) {
            // m_cannot_PageDown is recomputed from each read below.
            m_cannot_PageDown = false;
            if( m_fourBtnState[3] ) {
                m_eventType = 0x10;
                int readNum = (int)MapCtrl.GetSystemLog_init(m_dev_name, m_actionType.id);
                // Example: a read of 4 rows is fewer than 11, so paging down stops; a full page of
                // 11 allows another step.
                m_cannot_PageDown = (readNum < MAX_EVENT);
                // An empty read while paging keeps the previous page's rows, while an empty
                // Refresh clears them.
                if (readNum == 0 && m_actionType != ActionType.Refresh) {
                    return;
                }
                
                // Every row is cleared first, so rows past readNum show empty.
                for (int i=0; i<MAX_EVENT; i++) {
                    m_event_str[i] = "";
                    m_event_type_str[i] = "";
                    m_event_date_str[i] = "";
                    m_event_time_str[i] = "";
                }
                // The first column stays empty in system-log mode.
                for(int i = 0; i < readNum; i++) {
                    m_event_str[i]= "";
                    m_event_type_str[i]= MapCtrl.GetSystemLogTypeByString(m_dev_name, i);
                    m_event_date_str[i]= MapCtrl.GetSysLogDateByString(m_dev_name, (short)i);
                    m_event_time_str[i]= MapCtrl.GetSysLogTimeByString(m_dev_name, (short)i);
                }
            } else {
                // Example: all three filters on gives 0x01|0x02|0x04|0x08 = 0x0F.
                m_eventType = 0x01;
                if( m_fourBtnState[0] ) {
                    m_eventType |= 0x02;
                }
                if( m_fourBtnState[1] ) {
                    m_eventType |= 0x04;
                }
                if( m_fourBtnState[2] ) {
                    m_eventType |= 0x08;
                }
                int readNum = (int)MapCtrl.GetEventLog_init(m_dev_name, m_eventType, m_actionType.id);
                m_cannot_PageDown = (readNum < MAX_EVENT);
                // A read of 0 or -1 while paging keeps the old rows; on Refresh the rows are
                // cleared and the fill loop below does nothing.
                if ((readNum == 0 || readNum == -1) && m_actionType != ActionType.Refresh) {
                    return;
                }
                for (int i=0; i<MAX_EVENT; i++) {
                    m_event_str[i] = "";
                    m_event_type_str[i] = "";
                    m_event_date_str[i] = "";
                    m_event_time_str[i] = "";
                }
                
                for(int i = 0; i < readNum; i++) {
                    // ch desc here
                    m_event_str[i]= MapCtrl.GetEventLogCHInfoByString(m_dev_name, (short)i);
                    m_event_type_str[i]= MapCtrl.GetEventLogTypeByString(m_dev_name, (short)i);
                    m_event_date_str[i]= MapCtrl.GetEventLogDateByString(m_dev_name, (short)i);
                    m_event_time_str[i]= MapCtrl.GetEventLogTimeByString(m_dev_name, (short)i);
                }
            }        
        }
    }
    
    /**
     * Accepts a click on any of the four cells of a row; clicks are ignored in system-log mode.
     */
    public void Event_Function(View v) {
        if (!m_fourBtnState[3]) {
            m_select = -1;
            switch (v.getId()) {
            case R.id.Event01:
            case R.id.Event01_Type:
            case R.id.Event01_Date:
            case R.id.Event01_Time:
                m_select = 0;
                break;
            case R.id.Event02:
            case R.id.Event02_Type:
            case R.id.Event02_Date:
            case R.id.Event02_Time:
                m_select = 1;
                break;
            case R.id.Event03:
            case R.id.Event03_Type:
            case R.id.Event03_Date:
            case R.id.Event03_Time:
                m_select = 2;
                break;
            case R.id.Event04:
            case R.id.Event04_Type:
            case R.id.Event04_Date:
            case R.id.Event04_Time:
                m_select = 3;
                break;
            case R.id.Event05:
            case R.id.Event05_Type:
            case R.id.Event05_Date:
            case R.id.Event05_Time:
                m_select = 4;
                break;
            case R.id.Event06:
            case R.id.Event06_Type:
            case R.id.Event06_Date:
            case R.id.Event06_Time:
                m_select = 5;
                break;
            case R.id.Event07:
            case R.id.Event07_Type:
            case R.id.Event07_Date:
            case R.id.Event07_Time:
                m_select = 6;
                break;
            case R.id.Event08:
            case R.id.Event08_Type:
            case R.id.Event08_Date:
            case R.id.Event08_Time:
                m_select = 7;
                break;
            case R.id.Event09:
            case R.id.Event09_Type:
            case R.id.Event09_Date:
            case R.id.Event09_Time:
                m_select = 8;
                break;
            case R.id.Event10:
            case R.id.Event10_Type:
            case R.id.Event10_Date:
            case R.id.Event10_Time:
                m_select = 9;
                break;
            case R.id.Event11:
            case R.id.Event11_Type:
            case R.id.Event11_Date:
            case R.id.Event11_Time:
                m_select = 10;
                break;
            default:
                break;
            }
            // The first two characters of the row's first cell are read as a one-based channel
            // number, so "03…" gives ch 2. The highlight is posted, polling stops, and the result
            // carries isPlayBack, Select and ch before the activity closes.
            if (m_select >= 0) {
                CharSequence reCam = (CharSequence) m_Event_Button[m_select].getText();
                m_handler.post(m_threadStartAnimating);
                int ch = Integer.valueOf(reCam.subSequence(0, 2).toString()).intValue() - 1;
                System.out.println("MM !m_fourBtnState[3] "+ m_select+ " "+ ch);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPlayBack", true);
                bundle.putInt("Select", m_select );
                bundle.putInt("ch", ch );
                intent.putExtras(bundle);
                
                m_checking = false;
                setResult(RESULT_OK, intent); 
                finish();
            }        
        }
    }
    
    /**
     * Stops the polling loop and closes with RESULT_CANCELED and no data.
     */
    private void back_Btn_Function(){
        m_checking = false;
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
     * The filter toggles only change state and images; new data comes with the next reload or page
     * change.
     */
    private void alarm_Btn_Function(){
        m_fourBtnState[0] = !m_fourBtnState[0];
        checkButtonColor();
    }
    
    private void motion_Btn_Function(){
        m_fourBtnState[1] = !m_fourBtnState[1];
        checkButtonColor();
    }
    
    private void vloss_Btn_Function(){
        m_fourBtnState[2] = !m_fourBtnState[2];
        checkButtonColor();
    }
    
    /**
     * Ignored while a fetch runs. Entering system-log mode disables the three filter buttons, and
     * both directions go back to page 1 with a Refresh.
     */
    private void sysLog_Btn_Function() {
        if (m_is_getLog_in_progress) {
            return;
        }
        m_fourBtnState[3] = !m_fourBtnState[3];
        if ( m_fourBtnState[3] ) {
            m_alarm_Btn.setEnabled(false);
            m_motion_Btn.setEnabled(false);
            m_videoLoss_Btn.setEnabled(false);
        }
        else {
            m_alarm_Btn.setEnabled(true);
            m_motion_Btn.setEnabled(true);
            m_videoLoss_Btn.setEnabled(true);
        }
        updateCurrentPage( 1 );
        m_actionType = ActionType.Refresh;
        m_getLog_thread = CreateGetLogThread(1);
        m_getLog_thread.start();
        checkButtonColor();
    }
    
    /**
     * Reloads page 1 with the current filters; ignored while a fetch runs.
     */
    private void reload_Btn_Function(){
        if (m_is_getLog_in_progress) {
            return;
        }
        updateCurrentPage( 1 );
        m_actionType = ActionType.Refresh;
        m_getLog_thread = CreateGetLogThread(1);
        m_getLog_thread.start();
    }
    
    private void up_Btn_Function()
    {
        if (m_is_getLog_in_progress)
        {
            return;
        }
        // Does nothing on page 1; otherwise fetches one page back and sets the label to current
        // minus 1.
        if (m_current_page != 1)
        {
            m_actionType = ActionType.PageUp;
            m_getLog_thread = CreateGetLogThread(m_current_page - 1);
            m_getLog_thread.start();
        }
    }
    
    private void down_Btn_Function()
    {
        if (m_is_getLog_in_progress)
        {
            return;
        }
        // Fetches one page forward only when the last read was a full page.
        if (!m_cannot_PageDown)
        {
            m_actionType = ActionType.PageDown;
            m_getLog_thread = CreateGetLogThread(m_current_page + 1);
            m_getLog_thread.start();
        }
    }
    
    /**
     * Prefix of the page label, as in "p.2".
     */
    private static final String STR_PAGE_PRE_CHAR = "p.";
    
    /**
     * Opens the page picker; the chosen page comes back through onActivityResult with PAGE_GOTO.
     */
    private void page_Btn_Function() {
        if (m_is_getLog_in_progress) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, EventLogPageGotoAct.class);
		startActivityForResult(intent, PAGE_GOTO);

    }

    /**
     * Init all control
     */
    private void init_Controls(){

        // Height equals the screen size minus the title button height minus three icon rows.
        // Example: DM_HEIGHT 1280, title 80 and icon 120 give 1280 - 80 - 360 = 840 in portrait;
        // landscape uses DM_WIDTH.
        eventLog_sv = (ScrollView) findViewById(R.id.eventlog_sv);
        if (isPortrait)
        {

            eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DeviceList_Title_Btn_height- 3*ActivityCommonAction.icon_size;
        }
        else
        {
            eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_WIDTH - ActivityCommonAction.DeviceList_Title_Btn_height- 3*ActivityCommonAction.icon_size;

        }

        m_Event_Header_Index_Button = (Button)findViewById(R.id.Event_Header_Index);
        // Looks up the four cells of each row through the parallel ID tables.
        for(int i=0; i<MAX_EVENT; i++) {
            m_Event_Button[i] = (Button)findViewById(EVENT_BUTTON_ID[i]);
            m_Event_Type_Button[i] = (Button)findViewById(EVENT_BUTTON_TYPE_ID[i]);
            m_Event_Date_Button[i] = (Button)findViewById(EVENT_BUTTON_DATE_ID[i]);
            m_Event_Time_Button[i] = (Button)findViewById(EVENT_BUTTON_TIME_ID[i]);
        }

        m_back_Btn = (Button)findViewById(R.id.SearchByEvent_Back_Btn);
        m_back_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
        m_back_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;

        m_alarm_Btn = (ImageButton)findViewById(R.id.alarm_Btn);
        m_alarm_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
        m_alarm_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

        m_motion_Btn = (ImageButton)findViewById(R.id.motion_Btn);
        m_motion_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
        m_motion_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
        
        m_videoLoss_Btn = (ImageButton)findViewById(R.id.videoLoss_Btn);
        m_videoLoss_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
        m_videoLoss_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

        m_sysLog_Btn = (ImageButton)findViewById(R.id.sysLog_Btn);
        m_sysLog_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
        m_sysLog_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
        

        // The reload, up, down and page buttons each get a quarter of icon_size as width; icon 120
        // gives 30.
        m_reload_Btn = (Button)findViewById(R.id.SearchByEvent_reload_Btn);
        m_reload_Btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.reload)); 
        m_reload_Btn.getLayoutParams().width = ActivityCommonAction.icon_size/4;
        m_reload_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
        
        m_up_Btn = (Button)findViewById(R.id.SearchByEvent_up_Btn);
        m_up_Btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.up_btn)); 
        m_up_Btn.getLayoutParams().width = ActivityCommonAction.icon_size/4;
        m_up_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
        
        m_down_Btn = (Button)findViewById(R.id.SearchByEvent_down_Btn);
        m_down_Btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.down_btn)); 
        m_down_Btn.getLayoutParams().width = ActivityCommonAction.icon_size/4;
        m_down_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
         
        m_pageGoto_Btn = (Button)findViewById(R.id.SearchByEvent_page_Btn);        
        m_pageGoto_Btn.getLayoutParams().width = ActivityCommonAction.icon_size/4;
        m_pageGoto_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
        
        // Shows the cached page number, which may not be 1 when the cache was kept.
        m_pageGoto_Btn.setText(STR_PAGE_PRE_CHAR+ m_current_page);
        m_pageGoto_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                page_Btn_Function();
            }
        });

        m_back_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                back_Btn_Function();
            }
        });

        m_alarm_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                alarm_Btn_Function();
            }
        });
        
        m_motion_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                motion_Btn_Function();
            }
        });
        
        m_videoLoss_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                vloss_Btn_Function();
            }
        });
        
        m_sysLog_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                sysLog_Btn_Function();
            }
        });
        
        m_reload_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                reload_Btn_Function();
            }
        });
        
        m_up_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                up_Btn_Function();
            }
        });
        
        m_down_Btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                down_Btn_Function();
            }
        });
        
        // The overlay views must be set here before onCreate starts the first fetch.
        m_uiavi_bg = (LinearLayout)findViewById(R.id.searchbyevent_bar);
        m_uiavi = (ProgressBar)findViewById(R.id.ProgressBar01);

        // The cast requires the back button's background to be a StateListDrawable.
        StateListDrawable drwBackground_back_Btn = (StateListDrawable)m_back_Btn.getBackground();
        PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200,73,107,154), PorterDuff.Mode.SRC_ATOP);
        drwBackground_back_Btn.setColorFilter(deepgray);

        // Applies the images for the restored static filter state.
        checkButtonColor();
        
    }
    
    /**
     * A cancelled picker does nothing. A page of 0 or the current page is ignored; any other page
     * starts a stepping fetch.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("SearchByEvent", "onActivityResult requestCode="+requestCode+" resultCode="+resultCode);
        switch(resultCode) {
        case RESULT_CANCELED:
            break;
        default:
            switch(requestCode) {
            case PAGE_GOTO:
                Bundle bundle = data.getExtras();
                final int pageGoto = bundle.getInt("PageGoto");
                if ((pageGoto == 0) || (pageGoto == m_current_page)) {
                    break;
                }
                // Going back below half the current page reloads from page 1 and steps forward
                // instead. Example: from page 10, goto 3 gives restart (6 < 10) and two PageDown
                // steps; goto 6 does not (12 > 10) and takes four PageUp steps.
                final boolean restart = (pageGoto < m_current_page) && ((pageGoto * 2) < m_current_page);
                // Set on the UI thread so other requests are turned away even before the thread
                // runs.
                m_is_getLog_in_progress = true;
                m_getLog_thread = new Thread() {
                    public void run() {
                    m_is_getLog_in_progress = true;
                    m_handler.post(m_threadStartAnimating);
                    if (restart) {
                        m_actionType = ActionType.Refresh;
                        logCtrl();
                        m_current_page = 1;
                    }
                    // Worked out after a possible restart, when m_current_page is 1, so a restart
                    // always steps forward.
                    m_actionType = ((pageGoto > m_current_page) ? ActionType.PageDown : ActionType.PageUp);
                    int i;
                    int dist_pages = Math.abs(pageGoto - m_current_page);
                    // Each logCtrl call moves one page, and i counts the steps actually taken.
                    // Example: from page 2 to 5, the first step reads page 3 with 4 rows, the next
                    // check breaks, and i is 1.
                    for (i = 0; i < dist_pages; i++) {
                            if ((m_actionType == ActionType.PageDown) && m_cannot_PageDown) {
                                break;
                            }
                            logCtrl();
                        }

                    // With i steps taken the page becomes current ± i; in the example above that
                    // is page 3, not 5.
                    m_current_page = ((m_actionType == ActionType.PageDown) ? (m_current_page + i) : (m_current_page - i));
                    // The label is set before the rows are redrawn, and the overlay is hidden
                    // last.
                    updateCurrentPage(m_current_page);
                    updateLogList();
                    threadStopAnimating.sendMessage(threadStopAnimating.obtainMessage());
                    }
                };
                m_getLog_thread.start();
                break;
            }
            break;
        }
    }

    /**
     * The back key goes through back_Btn_Function, so polling stops and the result is
     * RESULT_CANCELED; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("SearchByEvent", "onKeyDown keyCode="+keyCode);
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
        // The polling loop sees this at its next check and ends within about a second.
        m_checking = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate the flag is still true, so no second polling thread starts here.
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

       // Only when a device view is registered: a showing push-alarm dialog is cancelled, the
       // notification is also cleared while the queue is in CHECKING, and the device view returns
       // to its list before this screen closes.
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

        // Drops backgrounds and view references; nulling the row arrays makes late row redraws
        // from worker threads skip the views.
        for(int i=0; i<MAX_EVENT; i++) {
            if (m_Event_Button[i] != null) {
                m_Event_Button[i].setBackgroundDrawable(null);
                m_Event_Button[i] = null;
            }
            if (m_Event_Type_Button[i] != null) {
                m_Event_Type_Button[i].setBackgroundDrawable(null);
                m_Event_Type_Button[i] = null;
            }
            if (m_Event_Date_Button[i] != null) {
                m_Event_Date_Button[i].setBackgroundDrawable(null);
                m_Event_Date_Button[i] = null;
            }
            if (m_Event_Time_Button[i] != null) {
                m_Event_Time_Button[i].setBackgroundDrawable(null);
                m_Event_Time_Button[i] = null;
            }
        }
        m_back_Btn.setBackgroundDrawable(null);
        m_alarm_Btn.setBackgroundDrawable(null);
        m_motion_Btn.setBackgroundDrawable(null);
        m_videoLoss_Btn.setBackgroundDrawable(null);
        m_sysLog_Btn.setBackgroundDrawable(null);
        m_up_Btn.setBackgroundDrawable(null);
        m_down_Btn.setBackgroundDrawable(null);
        m_reload_Btn.setBackgroundDrawable(null);
        m_Event_Header_Index_Button.setBackgroundDrawable(null);
        m_Event_Button = null;
        m_Event_Type_Button = null;
        m_Event_Date_Button = null;
        m_Event_Time_Button = null;
        m_pageGoto_Btn.setBackgroundDrawable(null);
        m_pageGoto_Btn = null;
        // Requests an interrupt of the latest fetch thread; it is the thread stored last, not
        // every thread started.
        m_getLog_thread.interrupt();
        m_getLog_thread = null;
        super.onDestroy();
        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Recomputes the scroll-view height the same way init_Controls does for the new
        // orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            isPortrait = false;
            eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_WIDTH -ActivityCommonAction.DeviceList_Title_Btn_height- 3*ActivityCommonAction.icon_size;

        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            isPortrait = true;
            eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_HEIGHT -ActivityCommonAction.DeviceList_Title_Btn_height - 3*ActivityCommonAction.icon_size;
        }

    }
}
