package velvitro.tw.com.auviss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;

public class DeviceView extends Activity implements MapCtrl_H , Message_H ,View.OnTouchListener {
    private ImageButton playback_ForwardToEnd_Btn;
    private ImageButton playback_Forward_Btn;
    private ImageButton playback_PlayAndPause_Btn;
    private ImageButton playback_Stop_Btn;
    private ImageButton playback_Rewind_Btn;
    private ImageButton playback_GoBack_Btn;
    /**
     * Static, so the 36 tile views are shared by every DeviceView instance.
     */
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[36];
    private Bitmap[] ImgCH_Bitmap;
    static boolean isPortrait = true;
    public boolean stopUpdateView;
    private TextView desLabel;
    public static boolean isPlayBack;
    private boolean isPlaying;
    public boolean m_is_SbT_MD;
    public boolean m_is_MD_to_1D;
    private boolean m_is_SbT;
    private boolean m_is_SbE;
    private boolean m_is_pb_normal_play;
    boolean m_needResetEventPageforMDto1D;
    static private boolean m_reset_event_page;
    private TextView m_gpsTextView;

    static public String dvr_Btn_title;
    private int nowSelectDevice;
    public static Boolean isMultipleDevice = false;
    private int mainChannel;
    private int lastFocusDvrIndex;
    private String lastFocusDvrName;
    public boolean m_return;
    public CurrentDevice currentDevices[];

    private int splitPageNumber = 0;
    private int currentSplitViewCount;

    private DeviceData m_device_data;
    private int m_switchable;
    private String m_rtsp_res;
    private boolean m_is_rtsp;
    private String m_dev_type;
    private int nowBarMode = 0;
    private boolean is_disconnecting;

    /**
     * Fields default to empty strings, so the "DVR/CMS Server" comparisons are simply false when
     * no entry fills them.
     */
    class DeviceContent {
        String dev_name = "";
        String dev_type = "";
        String server_name = "";
        VtServerDevTag child_Data = null;
        boolean is_rtsp = false;
    }

    /**
     * The numeric values are the flag ids passed to MapCtrl.setPlaybackFlags.
     */
    public enum PB_FLAG_ID_ENUM {
        IS_PB_NORMAL_PLAY(0),
        IS_PB_CLR_TIME_QUEUE(1);

        private int PbIdValue;

        PB_FLAG_ID_ENUM(int value) {
            this.PbIdValue = value;
        }

        public int get_value() {
            return this.PbIdValue;
        }
    }

    private void SearchByTime_Btn_Function() {
        // Decoder view updates are stopped before a search screen takes over.
        H264Decoder.H264Thread_StopUpdate();
        desLabel.setText(R.string.SEARCH_BY_TIME);
        desLabel_anim();
        // one channel bit mask per device
        int[] ch_bits = new int[36];
        Arrays.fill(ch_bits, 0);

        if (!isMultipleDevice) {
            for (int i = 0; i < 36; i++) {
                // Bit i of ch_bits[0] marks tile i as shown. In single-device mode every tile
                // belongs to dvr_Btn_title, so only the first mask entry is used.
                ch_bits[0] |= objArrayView[i].is_Show ? (1 << i) : 0;
            }
        } else {
            m_is_SbT_MD = true;
            ArrayList<String> list = new ArrayList<String>();
            ArrayList<String> ch_list = new ArrayList<String>();
            // The current page covers tiles [start, end). Example: 4 tiles per page on page 2
            // gives tiles 8 to 11.
            int start = currentSplitViewCount * splitPageNumber;
            int end = start + currentSplitViewCount;
            list.clear();
            for (int i = start; i < end; i++) {
                // Distinct device names on the current page, in the order first seen. A name's
                // position in this list is the index of its mask in ch_bits, so ch_bits[i] belongs
                // to list.get(i).
                if (!list.contains(currentDevices[i].dev_name))
                    list.add(currentDevices[i].dev_name);
            }
            for (int i = 0; i < list.size(); i++) {
                ch_list.clear();
                for (int j = start; j < end; j++) {
                    if (currentDevices[j].dev_name.equals(list.get(i))) {
                        String ch_str = String.valueOf(currentDevices[j].ch);
                        // A channel shown on several tiles of the same device is counted once.
                        if (!ch_list.contains(ch_str)) {
                            ch_bits[i] |= 1 << currentDevices[j].ch;
                            ch_list.add(ch_str);
                        }
                    }
                }
            }
            list.clear();
            ch_list.clear();
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (isMultipleDevice) {
            int start = currentSplitViewCount * splitPageNumber;
            // The first tile of the page supplies the name and index. That matches ch_bits[0],
            // because list.get(0) is always currentDevices[start].dev_name.
            bundle.putString("dev_name", currentDevices[start].dev_name);
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(currentDevices[start].dev_name);
            db.close();
            bundle.putInt("nowSelectDevice", dvr_index);
        } else {
            bundle.putString("dev_name", dvr_Btn_title);
            bundle.putInt("nowSelectDevice", nowSelectDevice);
        }
        // m_return and ActivityCommonAction.m_deviceView are set before the child screen is
        // started.
        m_return = true;
        ActivityCommonAction.m_deviceView = this;
        bundle.putIntArray("ch_bits", ch_bits);
        intent.putExtras(bundle);
        intent.setClass(this, SearchByTime.class);
        // Request codes are 0 for SearchByEvent, 1 for SearchByTime and 2 for AlarmIO. They tell
        // the results apart when they come back to this activity.
        this.startActivityForResult(intent, 1);
    }

    private void SearchByEvent_Btn_Function() {
        H264Decoder.H264Thread_StopUpdate();
        desLabel.setText(R.string.SEARCH_BY_EVENT);
        desLabel_anim();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (isMultipleDevice) {
            // In multi-device mode the event page is always reset. In single-device mode it is
            // reset only after switching from multi-device mode, and only if that switch asked for
            // it.
            m_reset_event_page = true;
            bundle.putString("dev_name", lastFocusDvrName);
        } else {
            if (m_is_MD_to_1D) {
                if (m_needResetEventPageforMDto1D) {
                    m_reset_event_page = true;
                }
            }
            bundle.putString("dev_name", dvr_Btn_title);
        }
        m_return = true;
        ActivityCommonAction.m_deviceView = this;
        // The reset flag is copied into the bundle before it is cleared below. A reset request
        // therefore reaches only the next SearchByEvent launch.
        bundle.putBoolean("event_reset", m_reset_event_page);
        intent.putExtras(bundle);
        intent.setClass(this, SearchByEvent.class);
        m_reset_event_page = false;
        m_needResetEventPageforMDto1D = false;
        this.startActivityForResult(intent, 0);
    }

    private void alarmIO_Btn_Function() {
        H264Decoder.H264Thread_StopUpdate();
        desLabel.setText(R.string.ALARM_IN_OUT);
        desLabel_anim();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        m_return = true;
        ActivityCommonAction.m_deviceView = this;
        if (isMultipleDevice) {
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(lastFocusDvrName);
            DeviceData thisDevice = db.getDeviceData(dvr_index);
            db.close();
            bundle.putString("dev_name", lastFocusDvrName);
            bundle.putInt("nowSelectDevice", lastFocusDvrIndex);
            bundle.putBoolean("DEVICE VIEW DISCONNECT STATE", is_disconnecting);

            String url = ActivityCommonAction.getDVRIPaddress(thisDevice);
            bundle.putString("dev_url", url);
            // The cast keeps only the low 16 bits, so ports above 32767 arrive as negative shorts.
            // Example: 37777 becomes -27759, and the receiver has to read the value as unsigned.
            bundle.putShort("ctrl_port", (short) ActivityCommonAction.getDVRCtrlPort(thisDevice));
        } else {
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(dvr_Btn_title);
            DeviceData thisDevice = db.getDeviceData(dvr_index);
            db.close();
            bundle.putString("dev_name", dvr_Btn_title);
            bundle.putInt("nowSelectDevice", nowSelectDevice);
            bundle.putBoolean("DEVICE VIEW DISCONNECT STATE", is_disconnecting);

            String url = ActivityCommonAction.getDVRIPaddress(thisDevice);
            bundle.putString("dev_url", url);
            bundle.putShort("ctrl_port", (short) ActivityCommonAction.getDVRCtrlPort(thisDevice));
        }
        intent.putExtras(bundle);
        intent.setClass(this, AlarmIO.class);
        this.startActivityForResult(intent, 2);
    }

    private void ptz_Btn_Function() {
        Log.i("DeviceView", "ptz_Btn_Function()");
        // Bar modes 4 and 5 both lead to 4. Any other mode leads to 1.
        selectBarMode((nowBarMode == 4 || nowBarMode == 5) ? 4 : 1);
    }

    private void playback_gotoMain_Btn_Function() {
        selectBarMode(5);
    }

    /**
     * Resets every playback button to its normal icon, then shows only the one matching cmd as
     * pressed. isPlaying is true only after PB_PLAY. PB_PAUSE and PB_SF leave no button pressed.
     * In landscape the view timer is restarted first.
     */
    private void ChangeAllPlayBackBtn(int cmd) {
        if (!isPortrait) {
            resetViewTimeCount();
        }
        playback_ForwardToEnd_Btn.setImageResource(R.drawable.singlestep);
        playback_Forward_Btn.setImageResource(R.drawable.fastforward);
        playback_PlayAndPause_Btn.setImageResource(R.drawable.playpluse);
        playback_Stop_Btn.setImageResource(R.drawable.playstop);
        playback_Rewind_Btn.setImageResource(R.drawable.fastbackward);
        playback_GoBack_Btn.setImageResource(R.drawable.fastgoback);
        isPlaying = false;
        if (cmd == PB_ENUM.PB_FB.get_value())
            playback_Rewind_Btn.setImageResource(R.drawable.fastbackward_down);
        if (cmd == PB_ENUM.PB_FF.get_value())
            playback_Forward_Btn.setImageResource(R.drawable.fastforward_down);
        if (cmd == PB_ENUM.PB_PLAY.get_value()) {
            playback_PlayAndPause_Btn.setImageResource(R.drawable.playpluse_down);
            isPlaying = true;
        }
        if (cmd == PB_ENUM.PB_STOP.get_value()) {
            playback_Stop_Btn.setImageResource(R.drawable.playstop_down);
        }
    }

    /**
     * Toggles on isPlaying. Only play sets the normal-play flag to true; pause, forward, rewind
     * and forward-to-end all clear it.
     */
    private void playback_PlayAndPause_Btn_Function() {
        if (!isPlaying) {
            ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());
            m_is_pb_normal_play = true;
            if (isMultipleDevice) {
                playback_MultipleDevice_cmd(PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
            } else {
                MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);

                DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
                // For devices reached through a CMS server, the normal-play flag is set on the
                // server entry as well as on the device.
                if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                    MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                            m_is_pb_normal_play);
                }
                MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
            }
        } else {
            ChangeAllPlayBackBtn(PB_ENUM.PB_PAUSE.get_value());
            m_is_pb_normal_play = false;
            if (isMultipleDevice) {
                playback_MultipleDevice_cmd(PB_ENUM.PB_PAUSE.get_value(), (short) 0, (short) 0);
            } else {
                MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PAUSE.get_value(), (short) 0, (short) 0);

                DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
                if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                    MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                            m_is_pb_normal_play);
                }
                MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
            }
        }
    }

    private void playback_Stop_Btn_Function() {
        ChangeAllPlayBackBtn(PB_ENUM.PB_STOP.get_value());
        resetZoomParameter();
        if (isMultipleDevice) {
            int start = currentSplitViewCount * splitPageNumber;
            int end = start + currentSplitViewCount;
            ArrayList<String> nameList = new ArrayList<>();
            nameList.clear();
            m_is_SbE = false;
            m_is_SbT = false;
            m_is_pb_normal_play = false;
            if (m_is_SbT_MD) {
                ArrayList<String> list = new ArrayList<>();
                // Scans all 36 tiles, not just the current page, because a search by time may have
                // opened playback on devices now on other pages. Audio is muted per tile, but
                // `list` makes sure each device is stopped, closed and flagged only once.
                for (int i = 0; i < 36; i++) {
                    MapCtrl.SetAudioOutput(false, currentDevices[i].dev_name, currentDevices[i].ch);
                    int current_index = list.indexOf(currentDevices[i].dev_name);
                    if (current_index == -1) {
                        // The stop command is sent before ClosePlayback. After that, the time
                        // queue is cleared and normal play is turned off, both on the device and,
                        // for CMS-routed devices, on its server.
                        MapCtrl.SetPlaybackCmd(currentDevices[i].dev_name,
                                PB_ENUM.PB_STOP.get_value(), (short) 0, (short) 0);
                        MapCtrl.ClosePlayback(currentDevices[i].dev_name);

                        if ("DVR/CMS Server".equals(currentDevices[i].dev_type)) {
                            MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,
                                    PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                            MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,
                                    PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                        }
                        MapCtrl.setPlaybackFlags(currentDevices[i].dev_name,
                                PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

                        MapCtrl.setPlaybackFlags(currentDevices[i].dev_name,
                                PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                        list.add(currentDevices[i].dev_name);


                        MapCtrl.SetRtspPlaybackFlag(currentDevices[i].dev_name, false);
                        boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(currentDevices[i].dev_name);
                        // The data port is dropped only for RTSP tiles on devices that report RTSP
                        // support.
                        if (currentDevices[i].is_rtsp && isSupportRtsp) {
                            MapCtrl.DisconnectDevice_DataPort(currentDevices[i].dev_name);
                        }

                    }
                }
                m_is_SbT_MD = false;
            } else {
                MapCtrl.SetAudioOutput(false, lastFocusDvrName, mainChannel);
                MapCtrl.SetPlaybackCmd(lastFocusDvrName, PB_ENUM.PB_STOP.get_value(), (short) 0, (short) 0);
                MapCtrl.ClosePlayback(lastFocusDvrName);

                DeviceContent dev_content = getDeviceContent(lastFocusDvrName);
                if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                    MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),
                            true);
                    MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                }
                MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

                MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
            }

            int[] all_ch = new int[36];
            Arrays.fill(all_ch, 0);

            for (int i = 0; i < 36; i++) {
                // The RTSP playback flag is cleared for every tile. nameList collects only the
                // distinct devices on the current page, which are the ones whose live streams are
                // restarted below.
                MapCtrl.SetRtspPlaybackFlag(currentDevices[i].dev_name, false);

                if (i >= start && i < end) {
                    int current_index = nameList.indexOf(currentDevices[i].dev_name);
                    if (current_index == -1)
                        nameList.add(currentDevices[i].dev_name);
                }
            }

            // restart the live RTSP streams of the devices shown on the current page
            int max = nameList.size();
            for (int j = 0; j < max; j++) {
                all_ch[j] = 0;
                // pos_CH_ID ends as the last RTSP tile of this device on the page. The dev_data
                // from that tile is used for the restart command.
                int pos_CH_ID = 0;
                DeviceContent dev_content = getDeviceContent(nameList.get(j));

                if ((MapCtrl.IsDeviceSupportRtsp(nameList.get(j)) && dev_content.is_rtsp)
                        || isIPCAM_Device(dev_content.dev_type)) {
                    for (int i = start; i < end; i++) {
                        if (currentDevices[i].is_rtsp) {
                            if (nameList.get(j).equals(currentDevices[i].dev_name)) {
                                pos_CH_ID = i;
                                // Adds the channel bit only if it is not already set. Example:
                                // channels 0 and 3 give mask 0b1001.
                                all_ch[j] |= ((1 << currentDevices[i].ch) & all_ch[j]) == 0 ? (1 << currentDevices[i].ch) : 0;
                            }
                        }
                    }
                    // Sent once per device, after its channel mask covers the whole page.
                    SendRTSPLiveCH_URLCmd(currentDevices[pos_CH_ID].dev_data, all_ch[j], m_rtsp_res, getRTSPSwitchable(), false, false);
                }

            }

        } else {
            MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
            MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_STOP.get_value(), (short) 0, (short) 0);
            MapCtrl.ClosePlayback(dvr_Btn_title);

            DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
            if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
            }
            MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

            MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
            int all_ch = 0;

            MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, false);
            boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
            if (m_is_rtsp && isSupportRtsp) {

                MapCtrl.DisconnectDevice_DataPort(dvr_Btn_title);
                for (int i = 0; i < 36; i++) {
                    if (objArrayView[i].is_Show) {
                        // The mask of shown tiles becomes the channel set for the single-device
                        // live restart.
                        all_ch |= ((1 << i) & all_ch) == 0 ? (1 << i) : 0;
                    }
                }
                SendRTSPLiveCH_URLCmd(m_device_data, all_ch, m_rtsp_res, m_switchable, false, false);
            }
            m_is_SbT_MD = false;
        }

        // Playback state is reset only after the devices have been told to stop.
        isPlayBack = false;
        isPlaying = false;
        m_is_SbE = false;
        m_is_SbT = false;
        m_is_pb_normal_play = false;
        clearGoBackParameter();
        // Restores each tile's stored channel bitmap over the last playback frame.
        for (int i = 0; i < 36; i++) {
            objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
        }
        if (!isMultipleDevice && m_is_rtsp) {
            setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
        }
        // The split view is rebuilt only in multi-device mode, and only while view updates are not
        // suspended.
        if (isMultipleDevice && !stopUpdateView) {
            showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
            checkCh();
            recordLastDeviceInfoByPos(splitPageNumber * currentSplitViewCount);
            changeMD_channels();
        }
        m_gpsTextView.setText("");
        this.setPlayBack(false);
        // Returns to bar mode 0. checkCh runs again after the mode change.
        this.selectBarMode(0);
        checkCh();
    }

    private void playback_Forward_Btn_Function() {
        ChangeAllPlayBackBtn(PB_ENUM.PB_FF.get_value());
        m_is_pb_normal_play = false;
        if (isMultipleDevice)
            playback_MultipleDevice_cmd(PB_ENUM.PB_FF.get_value(), (short) 0, (short) 0);
        else {
            MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_FF.get_value(), (short) 0, (short) 0);

            DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
            if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                        m_is_pb_normal_play);
            }
            MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
        }
    }

    private void playback_Rewind_Btn_Function() {
        ChangeAllPlayBackBtn(PB_ENUM.PB_FB.get_value());
        m_is_pb_normal_play = false;
        if (isMultipleDevice)
            playback_MultipleDevice_cmd(PB_ENUM.PB_FB.get_value(), (short) 0, (short) 0);
        else {
            MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_FB.get_value(), (short) 0, (short) 0);

            DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
            if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                        m_is_pb_normal_play);
            }
            MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
        }
    }

    private void playback_ForwardToEnd_Btn_Function() {
        // The ForwardToEnd button sends PB_SF, and normal play is turned off.
        ChangeAllPlayBackBtn(PB_ENUM.PB_SF.get_value());
        m_is_pb_normal_play = false;
        if (isMultipleDevice)
            this.playback_MultipleDevice_cmd(PB_ENUM.PB_SF.get_value(), (short) 0, (short) 0);
        else {
            MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_SF.get_value(), (short) 0, (short) 0);

            DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
            if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                        m_is_pb_normal_play);
            }
            MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
        }
    }
}
