package velvitro.tw.com.auviss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener{

    /**
     * One view slot per tile; every loop in this class assumes exactly 36.
     */
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[36];
    public static String dvr_Btn_title;
    private String m_dev_type;
    public static Boolean isMultipleDevice = false;
    public  static boolean isPlayBack;
    private Handler handler = new Handler();
    private Handler TimerViewHandler = new Handler();
    static boolean exitView;
    static boolean isPlaying_ON = false;
    private boolean is_sendAudio;
    private DeviceData m_device_data;
    private TextView m_gpsTextView;
    private int nowSelectCh = 0;
    private int m_default_view = 4;
    private boolean m_isUIActive = true;
    private boolean lastViewFromTouch;
    private int m_group_id;
    private int lastFocusPos;
    public CurrentDevice[] currentDevices;
    private Bitmap[] ImgCH_Bitmap;
    public boolean m_is_SbT_MD;
    public boolean m_is_MD_to_1D;
    public boolean stopUpdateView;
    private boolean m_back_btn_press;
    private boolean m_rtsp_pushAlarmReconnet;
    Handler showAlarmNotifyMsgHandler;
    Handler retryPlayAlarmNotifyHandler;
    Handler playAlarmNotifyHandler;
    Handler autoClosePlaybackHandler;
    Handler backBtnHandler;
    private ArrayList<ArrayBlockingQueue<FrameImgObj>> m_videoUpdateQueue;
    Handler frameUpdateHandler;
    Handler startAnimating;
    Handler stopAnimating;
    Handler ConnectHandlerForMultipleDevice;
    Thread ConnectMultipleDevice_Thread;
    Handler checkDecoderState_Handler;
    Handler changeObjPtr_Handler;
    Handler runSendOneDeviceInformation;
    Handler ChangePageSbT_Handler;
    Handler audioBroadcastShowAlertDlg_Handler;
    Handler alertHandler;
    Handler waitCtrlPortOver;
    Handler waitDataPortOver;
    Handler waitOver;
    Handler audioBroadcastEjectHandler;
    Handler notifyDVR_disconnectedHandler;
    Handler disconnectMultipleAlertHandler;
    Handler disconnectSingleAlertHandler;
    Handler reconnectSuccessHandler;
    Handler reConnectHandler;
    Handler labelTimerHandler;
    Handler gpsTextHandler;
    Handler stopPlaybackHandler;
    Handler dvrChangeHandler;
    Handler DisconnectMDHandler;
    Handler waitDevicePickerChangeName_Handler;
    Handler applyPickerList;
    Handler ConnectCMS_Child;
    Handler UpdateDevicePickerforMD;
    Handler ServerDeviceChangeNotify;

    class DeviceContent {
        String dev_name;
        String dev_type;
        String server_name;
        VtServerDevTag child_Data;
        boolean is_rtsp;

        DeviceContent() {
            dev_name = "";
            dev_type = "";
            server_name = "";
            child_Data = null;
            is_rtsp = false;
        }
    }

    /**
     * get_value() supplies the int passed to MapCtrl.setPlaybackFlags; every call here clears
     * IS_PB_NORMAL_PLAY (0).
     */
    public enum PB_FLAG_ID_ENUM
    {
        IS_PB_NORMAL_PLAY(0),
        IS_PB_CLR_TIME_QUEUE(1);

        private int PbIdValue;

        PB_FLAG_ID_ENUM(int value)
        {
            this.PbIdValue = value;
        }

        public int get_value()
        {
            return PbIdValue;
        }
    }

    /**
     * Rebuilds the multiple-device tables so that device row 0 and group m_group_id describe the
     * layout to reconnect to. Booleans are stored as "Y"/"N".
     */
    private void setMD_dbTable(){
        int DeviceList_pos = 0;
        DataBase deviceTableData = new DataBase(this);
        MultipleDeviceData mdTableData = deviceTableData.getMultipleDeviceData(DeviceList_pos);
        // The emptiness check uses m_group_id as it is on entry; the group id is set to 0 only
        // inside this branch.
        if( mdTableData.m_have_data == true
                && deviceTableData.IsAllDeviceNameEmptyForMDG(m_group_id) == false){
            int order = 0; // first one
            m_group_id = order;
            deviceTableData.UpdateEmptyDeviceNameForMDG(m_group_id);
            MultipleDeviceGroupData mdgTableData = deviceTableData.getMultipleDeviceGroupDataByPos(m_group_id, order);
            int index = -1;
            // A "DVR/CMS Server" group row is matched by its CMS server name, any other by its
            // device name; -1 means no match and nothing is copied.
            if( "DVR/CMS Server".equals(mdgTableData.m_dev_type) == true){
                index = deviceTableData.getDeviceIndexByName(mdgTableData.m_cms_server_name);
            }else{
                index = deviceTableData.getDeviceIndexByName(mdgTableData.m_dev_name);
            }
            if( index != -1 ){
                DeviceData mdevice0 = deviceTableData.getDeviceData(order);
                DeviceData device1 = deviceTableData.getDeviceData(index);
                deviceTableData.copySingleDeviceData(device1, mdevice0);
                deviceTableData.insertObject(order, mdevice0.m_dev_type, mdevice0.m_dev_name, "",
                        String.valueOf(mdevice0.m_ctrl_port), String.valueOf(mdevice0.m_data_port),
                        mdevice0.m_username, mdevice0.m_password,
                        (mdevice0.m_is_default_DVR == 1) ? "Y" : "N", mdevice0.m_video_stream, "32",
                        Config_H.STR_DEFAULT_VIEWS[1], mdevice0.m_server_name,
                        (mdevice0.m_rtsp == true) ? "Y" : "N",
                        String.valueOf(mdevice0.m_rtsp_port), mdevice0.m_ipcam_model, String.valueOf(mdevice0.m_onvif_port), "");
            }
        }else{
            // With no usable group data, rows 0 and 1 are used. The inserted row is never marked
            // as default ("N"), unlike the other branch, which keeps m_is_default_DVR.
            DeviceData mdevice0 = deviceTableData.getDeviceData(0); // first one
            DeviceData device1 = deviceTableData.getDeviceData(1);
            deviceTableData.copySingleDeviceData(device1, mdevice0);
            deviceTableData.insertObject(DeviceList_pos, mdevice0.m_dev_type, mdevice0.m_dev_name, "",
                    String.valueOf(mdevice0.m_ctrl_port), String.valueOf(mdevice0.m_data_port),
                    mdevice0.m_username, mdevice0.m_password,
                    "N", mdevice0.m_video_stream, "32", Config_H.STR_DEFAULT_VIEWS[1],
                    mdevice0.m_server_name, (mdevice0.m_rtsp == true) ? "Y" : "N",
                    String.valueOf(mdevice0.m_rtsp_port), mdevice0.m_ipcam_model, String.valueOf(mdevice0.m_onvif_port), "");

            // MD group is empty, create the default group
            if( deviceTableData.GetMultipleDevicesGroupCount(m_group_id) == 0){
                // Fills all 36 slots of the new group. The page is i / 4, so slots 0..3 land on
                // page "0" and slot 35 on page "8". Channel and position are both i.
                for (int i = 0; i < 36; i++) {
                    deviceTableData.addMultipleDeviceGroupObject(String.valueOf(m_group_id),
                            Config_H.STR_DEFAULT_VIEWS[1], String.valueOf(i / 4),
                            device1.m_dev_name, String.valueOf(i), String.valueOf(i),
                            device1.m_server_name, device1.m_dev_type,
                            (device1.m_rtsp == true) ? "Y" : "N");
                }
            }else {
                deviceTableData.UpdateMDG_DeviceNameByDVR_Name(m_group_id, "",
                        device1.m_dev_name, device1.m_server_name, device1.m_dev_type,
                        (device1.m_rtsp == true) ? "Y" : "N");
                deviceTableData.UpdateMultipleDeviceGroupAllCH(m_group_id);
            }
        }
        // Both branches end by marking this group "Y" before the database is closed.
        deviceTableData.insertMultipleDeviceObject(m_group_id, String.valueOf(m_group_id), "Y");
        deviceTableData.close();
    }

    /**
     * Clears the selection (-1) and raises exitView and stopUpdateView before the layout is
     * rebuilt. In multiple-device mode stopUpdateView is lowered again only after viewDidLoad and
     * checkCh.
     */
    private void reConnect(final DeviceData thisDevice) {
        lastViewFromTouch = false;
        nowSelectCh = -1;
        exitView = true;
        stopUpdateView = true;
        m_device_data = thisDevice;
        m_is_MD_to_1D = false;
        m_is_SbT_MD = false;
        lastFocusPos = -1;
        if( isMultipleDevice == true ){
            setMD_dbTable();
            resetDefaultLastDeviceInfo();
            currentDevices = getDevicesArray(currentDevices);
            recordLastDeviceInfoByPos(0);
            showSplitForMultipleDevice(0, m_default_view, -1);
        } else {
            setMainBarBtnState(thisDevice.m_dev_type);
            setMainBarBtnStateForRTSPDVR(thisDevice.m_dev_name, thisDevice.m_dev_type, thisDevice.m_rtsp);
            showSplit(0, m_default_view);
        }
        checkCh();

        // All 36 tiles lose their label. The channel images are reset only in single-device mode,
        // from ImgCH_Bitmap.
        for (int i = 0; i < 36; i++) {
            if( isMultipleDevice == false ){
                objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
            }
            objArrayView[i].text.setText("");
        }
        m_gpsTextView.setText("");

        // The "Custom/Multiple" entry never gets a connect thread of its own.
        if ( !(thisDevice.m_dev_name.equals("Custom/Multiple")) ) {
            new Thread() {
                public void run() {
                    try {
                        // Waits 2000 ms on the worker thread before configuring and connecting.
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String videostream = "Extra";
                    try {
                        // A null m_video_stream throws here and is swallowed, so the stream stays
                        // "Extra".
                        if (thisDevice.m_video_stream.equals("Record")) videostream = thisDevice.m_video_stream;
                    } catch (Exception e) {
                    }

                    // Bits: 1 auto connect, 2 CMS Server, 4 DVR/CMS Server, 8 Extra stream, 0x10
                    // RTSP; plain DVR adds no bit. For example, an auto-connect DVR/CMS Server on
                    // Extra with RTSP gives 1|4|8|0x10 = 0x1D (29). auto_reconnect_flag always
                    // stays 0.
                    short auto_connect_flag = 0;
                    short auto_reconnect_flag = 0;
                    String dev_type = thisDevice.m_dev_type;
                    if( thisDevice.m_auto_connnect ) auto_connect_flag |= 1;
                    if ("CMS Server".equals(dev_type)) auto_connect_flag |= 2;
                    if ("DVR/CMS Server".equals(dev_type)) auto_connect_flag |= 4;
                    if ("DVR".equals(dev_type)) auto_connect_flag |= 0;
                    if (videostream.equals("Extra")) {
                        auto_connect_flag |= 8;
                    }
                    if( thisDevice.m_rtsp == true ){
                        auto_connect_flag |= 0x10;
                    }

                    viewDidLoad();
                    // IP cameras skip the attribute and connect calls, but they still post to
                    // reConnectHandler.
                    if( isIPCAM_Device(thisDevice.m_dev_type) == false ){
                        MapCtrl.SetDeviceAttr(thisDevice.m_dev_name, thisDevice.m_ip_addr, thisDevice.m_ctrl_port, thisDevice.m_data_port, thisDevice.m_username, thisDevice.m_password, auto_reconnect_flag, auto_connect_flag, thisDevice.m_qrcode_string);
                        if( thisDevice.m_rtsp == true && m_rtsp_pushAlarmReconnet == true ){
                            MapCtrl.SetRtspPlaybackFlag(thisDevice.m_dev_name, true);
                        }
                        MapCtrl.ConnectToDevice(thisDevice.m_dev_name, true, true);
                        try {
                            sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The UI follow-up runs through reConnectHandler as message 0 carrying the
                    // device, not on this worker thread.
                    reConnectHandler.sendMessage(reConnectHandler.obtainMessage(0, thisDevice));
                }
            }.start();
        }
        if(isMultipleDevice == true) {
            stopUpdateView = false;
            viewDidLoad();
            checkCh();
            // Calling run() directly runs the connect logic on this thread and in this call, not
            // on ConnectMultipleDevice_Thread as a new thread; it finishes before reConnect
            // returns.
            ConnectMultipleDevice_Thread.run();
        }
    }

    void showDateTime() {
        isPlaying_ON = false;
    }

    private void back_Btn_Function() {
        // The flags are raised first so view updates stop before playback, audio and connections
        // are torn down.
        m_back_btn_press = true;
        nowSelectCh = -1;
        exitView = true;
        stopUpdateView = true;
        m_isUIActive = false;
        if( isPlayBack == true ){
            playback_Stop_Btn_Function();
        }
        if( is_sendAudio == true){
            if( isMultipleDevice == true ){
                SetALLMultipleDeviceAudioInput(false);
            }else {
                MapCtrl.SetAudioInput(dvr_Btn_title, false);
            }
            MapCtrl.setAudioBroadcast(false);
        }
        startAnimating.sendMessage(startAnimating.obtainMessage());
        resetZoomParameter();
        MapCtrl.UpdateAllChs();
        resetObjViewParameter();
        closeALLRTSPLiveCH();
        ONVIFDeviceProfileList.removeDeviceProfilesData();
        StunClientP2PList.clearAllStunClientData();
        // Disconnects run off the calling thread; backBtnHandler is signalled only after every
        // disconnect and delete has been issued.
        new Thread() {
            public void run() {
                if( isMultipleDevice == true ){
                    DisconnectMultipleDevice();
                    MapCtrl.DisconnectDeviceAll();
                    resetDefaultLastDeviceInfo();
                }else {
                    // The handlers of this device are detached before it is disconnected and
                    // deleted.
                    MapCtrl.setNotifyDisconnectDVR_handler(dvr_Btn_title, null);
                    MapCtrl.setReconnectSuccess_handler(dvr_Btn_title, null);
                    MapCtrl.setAudioBroadcastEject_handler(dvr_Btn_title, null);
                    DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
                    String dev_type = dev_content.dev_type;
                    if( "DVR/CMS Server".equals(dev_type) == true ){
                        MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                    }
                    MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                    // This checks m_dev_type, not the looked-up dev_type. For a DVR/CMS Server the
                    // parent server is disconnected and deleted along with the child.
                    if( m_dev_type.equals("DVR/CMS Server") == true ){
                        MapCtrl.DisconnectDevice(dvr_Btn_title);
                        MapCtrl.DisconnectDevice(getDeviceContent(dvr_Btn_title).server_name);
                        MapCtrl.DeleteDeviceObj(dvr_Btn_title, true);
                        MapCtrl.DeleteDeviceObj(getDeviceContent(dvr_Btn_title).server_name, true);
                    } else {
                        MapCtrl.DisconnectDevice(dvr_Btn_title);
                        MapCtrl.DeleteDeviceObj(dvr_Btn_title, true);
                    }

                    // A leftover multiple-device layout is torn down as well, even in
                    // single-device mode.
                    if( currentDevices != null ){
                        DisconnectMultipleDevice();
                        MapCtrl.DisconnectDeviceAll();
                        resetDefaultLastDeviceInfo();
                        closeMDALLRTSPLiveCH();
                    }
                    MapCtrl.setServerDeviceChangeNotifyHandler(dvr_Btn_title, null);
                }
                backBtnHandler.sendMessage(backBtnHandler.obtainMessage());
            }
        }.start();
    }

    private void freeUpdateVideoQueue(){
        //free queued frames
        if( m_videoUpdateQueue != null ){
            int ch_num = m_videoUpdateQueue.size()-1;
            // Walks from the last index down so remove(i) never shifts an index still to be
            // visited.
            for( int i = ch_num; i >= 0; i-- ){
                ArrayBlockingQueue<FrameImgObj> tempChQueue = m_videoUpdateQueue.get(i);
                // size() is checked before take(), so take() only runs while a frame is queued.
                while(tempChQueue != null && tempChQueue.size() > 0){
                    try {
                        FrameImgObj old_frameimgobj = tempChQueue.take();
                        old_frameimgobj.m_devName = null;
                        old_frameimgobj.m_img = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Each channel queue is drained before it is removed; afterwards the list is
                // dropped, so a second call does nothing.
                m_videoUpdateQueue.remove(i);
            }
            m_videoUpdateQueue = null;
        }
    }

    /**
     * A null token removes every pending callback and message of each handler. Every handler field
     * must be assigned before this runs, or it throws.
     */
    private void removeHandlerCallbackAndMessage(){
        frameUpdateHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        TimerViewHandler.removeCallbacksAndMessages(null);
        showAlarmNotifyMsgHandler.removeCallbacksAndMessages(null);
        retryPlayAlarmNotifyHandler.removeCallbacksAndMessages(null);
        playAlarmNotifyHandler.removeCallbacksAndMessages(null);
        autoClosePlaybackHandler.removeCallbacksAndMessages(null);
        startAnimating.removeCallbacksAndMessages(null);
        stopAnimating.removeCallbacksAndMessages(null);
        ConnectHandlerForMultipleDevice.removeCallbacksAndMessages(null);
        checkDecoderState_Handler.removeCallbacksAndMessages(null);
        changeObjPtr_Handler.removeCallbacksAndMessages(null);
        runSendOneDeviceInformation.removeCallbacksAndMessages(null);
        ChangePageSbT_Handler.removeCallbacksAndMessages(null);

        alertHandler.removeCallbacksAndMessages(null);

        waitCtrlPortOver.removeCallbacksAndMessages(null);
        waitDataPortOver.removeCallbacksAndMessages(null);
        waitOver.removeCallbacksAndMessages(null);

        audioBroadcastEjectHandler.removeCallbacksAndMessages(null);
        audioBroadcastShowAlertDlg_Handler.removeCallbacksAndMessages(null);
        notifyDVR_disconnectedHandler.removeCallbacksAndMessages(null);
        disconnectMultipleAlertHandler.removeCallbacksAndMessages(null);
        disconnectSingleAlertHandler.removeCallbacksAndMessages(null);
        reconnectSuccessHandler.removeCallbacksAndMessages(null);
        reConnectHandler.removeCallbacksAndMessages(null);
        labelTimerHandler.removeCallbacksAndMessages(null);
        gpsTextHandler.removeCallbacksAndMessages(null);
        stopPlaybackHandler.removeCallbacksAndMessages(null);
        dvrChangeHandler.removeCallbacksAndMessages(null);
        DisconnectMDHandler.removeCallbacksAndMessages(null);
        waitDevicePickerChangeName_Handler.removeCallbacksAndMessages(null);
        applyPickerList.removeCallbacksAndMessages(null);
        ConnectCMS_Child.removeCallbacksAndMessages(null);
        UpdateDevicePickerforMD.removeCallbacksAndMessages(null);
        ServerDeviceChangeNotify.removeCallbacksAndMessages(null);
    }

    /**
     * Devices without a CMS server are disconnected one by one, and only if connected.
     * Server-backed entries are collected once per server name and then torn down with all their
     * children. currentDevices needs at least 36 non-null entries.
     */
    private void DisconnectMultipleDevice(){
        ArrayList<String> serverList = new ArrayList<String>();
        if( currentDevices != null ){
            for (int n = 0; n < 36; n++) {
                if( currentDevices != null ){
                    if (currentDevices[n].cms_server.equals("")) {
                        MapCtrl.setNotifyDisconnectDVR_handler(currentDevices[n].dev_name, null);
                        MapCtrl.setReconnectSuccess_handler(currentDevices[n].dev_name, null);
                        MapCtrl.setAudioBroadcastEject_handler(currentDevices[n].dev_name, null);
                        if( "DVR/CMS Server".equals(currentDevices[n].dev_type) ){
                            MapCtrl.setPlaybackFlags(currentDevices[n].cms_server, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                        }
                        MapCtrl.setPlaybackFlags(currentDevices[n].dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                        if (MapCtrl.IsDeviceConnected(currentDevices[n].dev_name) > 0) {
                            MapCtrl.DisconnectDevice(currentDevices[n].dev_name);
                            MapCtrl.DeleteDeviceObj(currentDevices[n].dev_name, true);
                        }
                    } else {
                        if (!serverList.contains(currentDevices[n].cms_server)) {
                            serverList.add(currentDevices[n].cms_server);
                        }
                    }
                }
            }

            for (int i = 0; i < serverList.size(); i++) {
                disconnectCMS_ServerAndAllChildren(serverList.get(i));
            }
        }
    }

    // Disconnects every device of the current layout except dev_name, then "Custom/Multiple"
    private void DisconnectMultipleDevice(String dev_name){
        DeviceContent dev_content = getDeviceContent(dev_name);
        String dev_type = dev_content.dev_type;
        for (int n = 0; n < 36; n++) {
            // The device named dev_name is kept; currentDevices is re-checked in each pass.
            if( currentDevices != null && dev_name.equals(currentDevices[n].dev_name) == false) {
                if (MapCtrl.IsDeviceConnected(currentDevices[n].dev_name) > 0) {
                    MapCtrl.setNotifyDisconnectDVR_handler(currentDevices[n].dev_name, null);
                    MapCtrl.setReconnectSuccess_handler(currentDevices[n].dev_name, null);
                    MapCtrl.setAudioBroadcastEject_handler(currentDevices[n].dev_name, null);
                    if ("DVR/CMS Server".equals(currentDevices[n].dev_type)) {
                        MapCtrl.setPlaybackFlags(currentDevices[n].cms_server, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                    }
                    MapCtrl.setPlaybackFlags(currentDevices[n].dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                    MapCtrl.DisconnectDevice(currentDevices[n].dev_name);
                    MapCtrl.DeleteDeviceObj(currentDevices[n].dev_name, true);
                }

                //disconnect server and children
                if( dev_content.server_name.equals(currentDevices[n].cms_server) &&
                        "DVR/CMS Server".equals(dev_type)) {
                    // The same server can appear in many slots; the connection checks make later
                    // passes skip children already disconnected.
                    if (MapCtrl.IsDeviceConnected(currentDevices[n].cms_server) > 0) {
                        ArrayList<VtServerDevTag> childrenList = MapCtrl.getServerChildList(currentDevices[n].cms_server);
                        if( childrenList != null ) {
                            for (int i = 0; i < childrenList.size(); i++) {
                                String child_name = new String(childrenList.get(i).dev_name);
                                if (MapCtrl.IsDeviceConnected(child_name) > 0 && child_name.equals(dev_name) == false) {
                                    MapCtrl.setNotifyDisconnectDVR_handler(child_name, null);
                                    MapCtrl.setReconnectSuccess_handler(child_name, null);
                                    MapCtrl.setAudioBroadcastEject_handler(child_name, null);
                                    MapCtrl.DisconnectDevice(child_name);
                                    MapCtrl.DeleteDeviceObj(child_name, true);
                                }
                            }
                        }
                    }
                }else if( dev_content.server_name.equals(currentDevices[n].cms_server) == false &&
                        "DVR/CMS Server".equals(dev_type)) {
                    disconnectCMS_ServerAndAllChildren(currentDevices[n].cms_server);
                }
            }
        }

        //disconnect "Custom/Multiple"
        if(MapCtrl.IsDeviceConnected("Custom/Multiple") == 1){
            // Here the disconnect comes before the handlers are cleared, the reverse of the
            // per-device order above.
            MapCtrl.DisconnectDevice("Custom/Multiple");
            MapCtrl.setNotifyDisconnectDVR_handler("Custom/Multiple", null);
            MapCtrl.setReconnectSuccess_handler("Custom/Multiple", null);
            MapCtrl.setAudioBroadcastEject_handler("Custom/Multiple", null);
            MapCtrl.setPlaybackFlags("Custom/Multiple", PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
            MapCtrl.setServerDeviceChangeNotifyHandler("Custom/Multiple", null);
        }
    }
}
