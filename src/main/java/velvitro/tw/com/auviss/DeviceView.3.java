package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener{
    public static String dvr_Btn_title;
    static boolean exitView;

    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[36];
    static boolean isPortrait = true;

    static int[] m_ch_bits = new int[36];
    public static Boolean isMultipleDevice = false;
    private static boolean m_reset_event_page;

    public CurrentDevice[] currentDevices;
    public boolean stopUpdateView;
    private boolean m_isUIActive = true;

    private int viewTimeCount;
    private int nowSelectTimeCount;
    private int nowSelectCh = 0;
    private int nowBarMode = 0;
    private boolean enableTouch;
    private String m_sys_date_format;
    private String m_qr_code;
    private int mainChannel;
    private int m_group_id;

    private int currentSplitViewCount;
    private int m_frame_screen_width = 0;
    private int m_frame_screen_height = 0;
    private int splitPageNumber = 0;
    private Obj_UIImageView camFrame;
    private NotificationManager m_notifyManager;

    private ImageButton ptz_Btn;
    private ImageButton ptzCtrl_AutoPan_Btn;
    private ImageButton ptzCtrl_SEQ_Btn;
    private ImageButton Zoomin_Btn;
    private ImageButton Zoomout_Btn;
    private ImageButton Focusin_Btn;
    private ImageButton Focusout_Btn;
    private ImageButton Irisin_Btn;
    private ImageButton IrisOut_Btn;
    private String m_dvr_url;
    private float m_landscape_ratio;
    private ScaleGestureDetector m_scaleDetector;
    private GestureDetector m_gestureDetector;
    public int m_mode;
    private boolean m_is_zooming;
    private boolean m_is_mlutiPoint_action;
    private boolean m_rtsp_pushAlarmReconnet;
    private boolean m_is_rtsp;

    Handler showAlarmNotifyMsgHandler;
    Handler playAlarmNotifyHandler;
    Handler dvrChangeHandler;

    enum Rtsp_PB {
        SbT,
        SbE,
        PushAlarm
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.deviceview);
        getImgChBitmap();
        ActivityCommonAction.AppInit(this);
        init_Controls();
        Set_Funtion_BTN();
        initWithNibName();
        viewDidLoad();

        m_notifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        H264Decoder.Init(this);
        VideoSynchronization.init();

        Bundle bundle = this.getIntent().getExtras();
        // A missing key reads as 0. Only value 1 loads a device, so any other value leaves
        // currentDevices unset.
        int activityForm = bundle.getInt("ActivityFrom");
        isMultipleDevice = bundle.getBoolean("isMultipleDevice");
        switch (activityForm) {
            case 1: {
                if (isMultipleDevice == true) {
                    m_group_id = bundle.getInt("nowSelectDevice");
                    currentDevices = getDevicesArray(currentDevices);
                    recordLastDeviceInfoByPos(0);
                    setDeviceInformation(bundle.getInt("nowSelectDevice"), "DVR");

                } else {
                    int index = bundle.getInt("nowSelectDevice");
                    DataBase db = new DataBase(this);
                    DeviceData thisdData = db.getDeviceData(index);
                    db.close();
                    sendInformation(thisdData);
                }

                break;
            }
        }
        GPSReciver.Init(this);
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            showPortraitView(true);
        } else {
            showLandscapeView(true);
        }

        checkStatus();

        m_landscape_ratio = getLandscapeRatio();
        m_gestureDetector = new GestureDetector(this, new GestureListener());
        m_scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        m_mode = 0;
        m_is_zooming = false;
        m_is_mlutiPoint_action = false;
    }

    private void initWithNibName() {
        mainChannel = 0;
        nowBarMode = 0;
        nowSelectTimeCount = 0;
        viewTimeCount = 0;
        // -1 marks that no channel is selected yet.
        nowSelectCh = -1;
        enableTouch = true;
        selectBarMode(0);

        // ImageView alpha runs from 0 to 255, so 70 draws the button mostly transparent.
        ptz_Btn.setAlpha(70);

        camFrame = new Obj_UIImageView();
        camFrame.img = (CustomedImageView)findViewById(R.id.camFrame);
        camFrame.img.setVisibility(View.INVISIBLE);
        // Picture_Id and Text_Id must each hold at least 36 view ids. Every slot image routes its
        // touches to this activity.
        for(int i = 0; i < 36; i ++) {
            objArrayView[i] = new Obj_UIImageView();
            objArrayView[i].img = (CustomedImageView)findViewById(Picture_Id[i]);
            objArrayView[i].text = (TextView)findViewById(Text_Id[i]);
            objArrayView[i].img.setVisibility(View.INVISIBLE);
            objArrayView[i].text.setVisibility(View.INVISIBLE);

            objArrayView[i].img.setOnTouchListener(this);
        }
        Zoomin_Btn.setOnTouchListener(this);
        Zoomout_Btn.setOnTouchListener(this);
        ptzCtrl_AutoPan_Btn.setOnTouchListener(this);
        ptzCtrl_SEQ_Btn.setOnTouchListener(this);
        Focusout_Btn.setOnTouchListener(this);
        Focusin_Btn.setOnTouchListener(this);
        IrisOut_Btn.setOnTouchListener(this);
        Irisin_Btn.setOnTouchListener(this);

        // system date format, extended with the time of day
        m_sys_date_format = Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
        // The format stays null when the setting is absent. The time of day is appended only once.
        if (m_sys_date_format != null && !m_sys_date_format.contains(" HH:mm:ss"))
            m_sys_date_format += " HH:mm:ss";

    }

    public void reflection_checkingNotifyForPlay_Function() {
        // When the notify names another device URL and the QR codes don't match, the view switches
        // devices. An empty local QR code or a notify without one counts as no match. All live
        // streams are closed, and the new URL goes to dvrChangeHandler with the reconnect flag
        // set.
        if (!AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url.equals(m_dvr_url)
                && (m_qr_code.equals("") || AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code == null || !AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code.equals(m_qr_code))) {
            if (isMultipleDevice)
                for (int i = 0; i < 36; i++)
                    closeRtspLiveVideo(currentDevices[i].dev_name);
            else
                closeRtspLiveVideo(dvr_Btn_title);
            m_rtsp_pushAlarmReconnet = true;
            dvrChangeHandler.sendMessage(dvrChangeHandler.obtainMessage(0, 0, 0, AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url));
        } else {
            if (m_is_rtsp) {
                closeRtspLiveVideo(dvr_Btn_title);
                // Reconnects for playback on a separate thread, so this method returns without
                // waiting for the connect or the data.
                new Thread() {
                    public void run() {
                        MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
                        MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
                        WAIT_Data(dvr_Btn_title, Rtsp_PB.PushAlarm, -1, -1);
                    }
                }.start();
            } else {
                long status = MapCtrl.IsDeviceConnected(dvr_Btn_title);
                if (status == 3L)
                    playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler.obtainMessage());
            }
        }
        if (AlarmNotifyReceiveQueue.m_current_alarm_notify != null)
            m_notifyManager.cancel(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_notify_Id);
        // Opens the gate that playAlarmNotify checks.
        AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CAN_PLAY;
    }

    private void checkStatus() {
        Thread t = new Thread() {
            public void run() {
                checkAlarmNotify();
            }
        };
        t.start();
    }

    /**
     * Posts to the handler once a second while the UI is active. The flag is read only between
     * sleeps, so stopping can lag by up to a second.
     */
    private void checkAlarmNotify() {
        while (m_isUIActive) {
            showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void playAlarmNotify() {
        int delay_sec;
        // Acts only on a notify that reflection_checkingNotifyForPlay_Function has marked
        // CAN_PLAY.
        if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CAN_PLAY) {
            if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code != null && !AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code.equals("")) {
                DataBase db = new DataBase(this);
                int index = db.getDeviceIndexByQRcode(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
                // An index of 0 or less skips the connect wait, and playback starts at once.
                if (index > 0) {
                    int count = 50;
                    DeviceData dev_data = db.getDeviceData(index);
                    // wait up to 5 seconds for the device to connect
                    while (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) != 3L)
                        if (count > 0) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            count--;
                        } else
                            break;
                }
                db.close();
                Log.i("playAlarmNotify", "playAlarmNotify IsDeviceConnected=" + MapCtrl.IsDeviceConnected(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name) + " name=" + AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name + " index=" + index);
            }

            // The playback window reaches back at least 3 seconds before the alarm, plus the
            // seconds the camera saves to file. For example, a pre-record of 2 is raised to 3, and
            // with 5 saved seconds the window is 8. A delay of 10 drops it back to 3, and a delay
            // of 4 gives 7.
            int pre_record_sec = (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_pre_record_sec < 3) ? 3 : AlarmNotifyReceiveQueue.m_current_alarm_notify.m_pre_record_sec;
            int pre_play_sec = pre_record_sec + MapCtrl.getCameraSaveToFileSecond(dvr_Btn_title, AlarmNotifyReceiveQueue.m_current_alarm_notify.m_focus_camera_ch);
            // Whole seconds since the notify arrived. The millisecond difference is cast to int
            // before the division by 1000.
            delay_sec = (int) (System.currentTimeMillis() - AlarmNotifyReceiveQueue.m_current_alarm_notify.m_receive_time) / 1000;

            if (delay_sec > pre_play_sec)
                pre_play_sec = pre_record_sec;
            else if (delay_sec > 0)
                pre_play_sec -= 1;

            AlarmNotifyReceiveQueue.m_current_alarm_notify.m_playback_sec = AlarmNotifyReceiveQueue.m_current_alarm_notify.m_post_playback_sec + pre_play_sec;
            // Moves the start time back by pre_play_sec. For example, 75 takes 1 from the minutes
            // and 15 from the seconds. A value of 60 or less comes only off the seconds and is
            // settled by the borrow below.
            if (pre_play_sec > 60) {
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute -= pre_play_sec / 60;
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second -= (pre_play_sec % 60);
            } else
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second -= pre_play_sec;

            // borrow from the larger time units when the start time moves back
            if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second < 0) {
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute--;
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second += 60;
                if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute < 0) {
                    AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour--;
                    AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute += 60;
                    if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour < 0) {
                        AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day--;
                        AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour += 24;

                        // A day of 0 becomes the last day of the previous month. January rolls to
                        // 31 December of the year before. February uses the Gregorian leap rule:
                        // divisible by 4 and not by 100, or divisible by 400.
                        if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day <= 0)
                            if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month > 1) {
                                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month--;
                                if ((AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 1) || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 3)
                                        || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 5) || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 7)
                                        || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 8) || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 10)
                                        || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 12))
                                    AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 31;
                                else if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month != 2)
                                    AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 30;
                                else if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 4 == 0 && AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 100 != 0 || AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 400 == 0)
                                    AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 29;
                                else
                                    AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 28;
                            } else {
                                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month = 12;
                                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 31;
                                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year--;
                            }
                    }
                }
            }
            selectBarMode(4);
            viewTimeCount = 0;
            resetViewTimeCount();
            showSplit(0, 1);

            showCh(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_focus_camera_ch, 0);
            searchByTime(AlarmNotifyReceiveQueue.m_current_alarm_notify, true);

            // Set last, so later calls do nothing until the state is set back to CAN_PLAY.
            AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.PROCESSING;
        }
    }

    private void viewDidLoad()
    {
        exitView = false;
        stopUpdateView = false;
        m_reset_event_page = true;
        // These fields are static and outlive a single activity, so each new view clears them.
        Arrays.fill(m_ch_bits, 0);

        // The static lists are created once and then kept across views.
        if (RTSPConnectList.m_rtsp_list == null)
            RTSPConnectList.m_rtsp_list = new ArrayList<>();
        if (ONVIFDeviceProfileList.m_deviceProfiles_list == null)
            ONVIFDeviceProfileList.m_deviceProfiles_list = new ArrayList<>();

        MapCtrl.SetRunningState();
    }

    public int getNowCameraCount() {
        return currentSplitViewCount;
    }

    public int getMainChannel() {
        return mainChannel;
    }

    public int getFrameScreenWidth() {
        return m_frame_screen_width;
    }

    public int getFrameScreenHeight() {
        return m_frame_screen_height;
    }

    // formats decimal degrees as degrees, minutes and seconds
    private String transform_data(double org_deg, String result) {
        int deg = (int) org_deg;
        org_deg = (org_deg - deg) * 60;
        int min = (int) org_deg;
        double sec = (org_deg - min) * 60;
        if (sec >= 60) {
            min++;
            sec -= +60;
        }
        return String.format(result, deg, min, sec);
    }

    /**
     * The split size picks the lookup. A 4-split matches each slot's page field. A 9- or 16-split
     * searches only its page's index range. Any other size searches all 36 slots. Returns -1 when
     * nothing matches.
     */
    public int searchPosition(String dev_name, int ch) {
        int pos;
        if (currentSplitViewCount == 4)
            pos = getPosByPageAndDevNameAndCh(splitPageNumber, dev_name, ch);
        else if (currentSplitViewCount == 9 || currentSplitViewCount == 16)
            pos = getPosByDevNameAndChFor9_16_split(splitPageNumber, dev_name, ch);
        else
            pos = getPosByDevNameAndCh(dev_name, ch);

        return pos;
    }

    ArrayList<String> posList;

    /**
     * Returns the shared posList field, so the next call clears a list a caller may still hold.
     */
    public ArrayList<String> getPositionList(String dev_name, int ch) {
        if (currentSplitViewCount == 4)
            posList = getPosListByPageAndDevNameAndCh(splitPageNumber, dev_name, ch);
        else
            posList = getPosListByDevNameAndCh(dev_name, ch);

        return posList;
    }

    /**
     * Scans the slots of the current page only, for example slots 9 to 17 for page 1 of a 9-split.
     * Every slot in that range must have a non-null dev_name. start + count must not pass 36.
     */
    private ArrayList<String> getPosListByDevNameAndCh(String dev_name, int ch) {
        posList.clear();
        int start = splitPageNumber * currentSplitViewCount;
        int end = start + currentSplitViewCount;

        if (currentDevices != null) {
            for (int i = start; i < end; i++)
                if (currentDevices[i].dev_name.equals(dev_name) && currentDevices[i].ch == ch)
                    posList.add(String.valueOf(i));
        }
        return posList;
    }

    /**
     * Skips slots without a device name and matches on the page field instead of index ranges.
     */
    private ArrayList<String> getPosListByPageAndDevNameAndCh(int page, String dev_name, int ch) {
        posList.clear();
        if (currentDevices == null)
            return posList;
        for (int i = 0; i < 36; i++) {
            if (currentDevices[i].dev_name != null) {
                if (currentDevices[i].dev_name.equals(dev_name) && currentDevices[i].ch == ch && currentDevices[i].page == page)
                    posList.add(String.valueOf(i));
            }
        }
        return posList;
    }

    /**
     * Returns the first matching slot, or -1 when none matches or there are no devices.
     */
    int getPosByDevNameAndCh(String dev_name, int ch) {
        for (int i = 0; i < 36; i++)
            if (currentDevices != null && currentDevices[i].dev_name.equals(dev_name) && currentDevices[i].ch == ch)
                return i;

        return -1;
    }

    int getPosByPageAndDevNameAndCh(int page, String dev_name, int ch) {
        for (int i = 0; i < 36; i++)
            if (currentDevices != null && currentDevices[i].dev_name.equals(dev_name) && currentDevices[i].ch == ch && currentDevices[i].page == page) {
                return i;
            }


        return -1;
    }


    /**
     * For example, page 2 of a 16-split covers slots 32 to 47, so callers must keep page * count +
     * count within the array.
     */
    int getPosByDevNameAndChFor9_16_split(int page, String dev_name, int ch) {
        int start = page * currentSplitViewCount;
        int end = start + currentSplitViewCount;
        for (int i = start; i < end; i++)
            if (currentDevices != null && currentDevices[i].dev_name.equals(dev_name) && currentDevices[i].ch == ch) {
                return i;
            }
        return -1;

    }
}
