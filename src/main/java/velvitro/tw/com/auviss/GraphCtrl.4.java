package velvitro.tw.com.auviss;

import android.os.Handler;
import android.util.Log;
import java.util.ArrayList;
import java.util.Arrays;

class GraphCtrl extends Thread implements GraphCtrl_H
{
    boolean BOOL;
    int add_share_mem_len;
    short alarm_o;
    boolean bAck_AddShareMemsAccess;
    boolean bAck_AlarmNotify;
    boolean bAck_AudioBroadCast;
    boolean bAck_ClosePlayback;
    boolean bAck_GetAlarmOState;
    boolean bAck_GetInfoTable;
    boolean bAck_GetLog;
    boolean bAck_GetPtzInfo;
    boolean bAck_GetSPInfo;
    boolean bAck_GetSysInfo;
    boolean bAck_Login;
    boolean bAck_Logout;
    boolean bAck_OpenPlayback;
    boolean bAck_OpenPtzCtrl;
    boolean bAck_PollStatus;
    boolean bAck_Reboot;
    boolean bAck_SendPtzKey;
    boolean bAck_SetLiveChannel;
    boolean bAck_SetPlaybackCmd;
    boolean bAck_SetPtzCmd;
    boolean bAck_ShareMemAccess;
    boolean bAck_StreamConnect;
    boolean bAck_StreamDisconnect;
    boolean bAck_TriggerAlarmO;
    boolean bAck_UpdateAddShareMem;
    boolean bGet_Additional_Cfg_Ok;
    boolean bGet_Ok;
    boolean bRegister_Ok;
    boolean bSet_Additional_Cfg_Ok;
    boolean bSet_Ok;
    boolean bUpdate_Additional_Cfg_Ok;
    boolean ctrl_port_connected;
    boolean data_port_connected;
    int error_code;
    boolean is_connect_in_progress;
    boolean m_CtrlRecv_Exit;
    boolean m_DataRecv_Exit;
    byte m_Login_Err_Msg;
    String m_device_name;
    int m_disconnection_latency;
    MessageQueueHelper queueHelper;
    VtGetSPInfoTag spinfo;
    byte[] share_mem_data;
    byte[] add_share_mem_data;
    AckVtLoginTag ack_login;
    boolean m_need_reconnect;
    int m_reconnect_time_count;
    Handler m_notifyDVR_disconnectedHandler;
    Handler m_reconnectSuccessHandler;
    Handler m_audioBroadcastEjectHandler;
    long lastGetPollAckTime;
    NetStream netStream;
    _DCOMMAND_ m_dcmd;
    EventStatusTag2 m_EventStatus2;
    _VtPtzModel_ m_ptz_model;
    _VtPtzInfo_ m_ptz_info;
    VtInfoTable1Tag m_info_table;
    GetStatusTag m_GetStatus;
    EventStatusTag2 event_status;
    Message_Tag m_ctrl_recv_msg_ptr;
    VtAckGetLogTag2 ack_log_ptr;
    _SystemInfo2_ sys_info;
    _DCOMMAND_ m_ctrlCmd;
    EVENT_NOTIFY_P_ m_notifyParam;
    private EventNotify2tag m_event_notify;
    int m_EventStatus2_01_Len;
    int m_EventStatus2_Len;
    int m_EventStatus_Len;
    byte m_Register_status;
    String m_QRCode;
    int m_nat_mapping;
    boolean reConnectQRcode;
    boolean is_connecting;
    boolean m_keep_running;
    boolean m_is_playback;
    byte m_state;
    boolean m_is_rtsp;
    boolean m_is_support_rtsp;
    boolean is_event_checked;
    boolean dataLoopIsFinish;
    boolean ctrlLoopIsFinish;
    boolean m_is_status_after_sendpbcmd;
    boolean can_play_remote_audio;
    ArrayList<VtServerDevTag> m_server_child_list;
    int m_dev_type;
    VtServerSendMsgTag ssm_ptr;
    VtServerNotifyTag sNotifyPtr;
    VtServerDevTag servDev;
    boolean isHI353X;
    boolean isS7xx;

    //control port loop: runs the connect state machine, receives acks and polls the device status
    long CtrlRecv_Proc()
    {
        ctrlLoopIsFinish = false;
        int latency = m_disconnection_latency;
        if (netStream == null) {
            netStream = new NetStream();
        }
        ctrl_port_connected = false;
        data_port_connected = false;
        error_code = 0;
        int no_response_cnts = 0;
        int wait_cnts = 0;
        short RetryTimeOut = 10;
        short waitTimeOut = 10;
        if (m_ctrl_recv_msg_ptr != null) {
            Message_Tag msgPtr = m_ctrl_recv_msg_ptr;
            while (!m_CtrlRecv_Exit) {
                //take the pending command, if any
                m_ctrlCmd.init();
                CtrlRecv_Lock.lock();
                if (m_dcmd.d_id > 0) {
                    m_ctrlCmd.d_id = m_dcmd.d_id;
                    m_ctrlCmd.ptr = m_dcmd.ptr;
                    COMMAND_LOCK.lock();
                    m_dcmd.d_id = 0;
                    COMMAND_LOCK.unlock();
                }
                CtrlRecv_Lock.unlock();
                switch (m_state) {
                    case 0:
                        switch (m_ctrlCmd.d_id) {
                            case 16:
                            case 19: {
                                Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_CONNECT ===");
                                if (ConnectCtrlPort() != 1L) {
                                    boolean isQRCodeConnect = false;
                                    if (!m_QRCode.equals("")) {
                                        isQRCodeConnect = true;
                                    }
                                    if (isQRCodeConnect && reConnectQRcode) {
                                        int connectType = netStream.getConnectResult();
                                        Log.i("ConnectFail", "connectType=" + connectType);
                                        if (m_nat_mapping == 2 || m_nat_mapping == 3 || m_nat_mapping == 4) {
                                            StunClientP2PList.setStunClientP2PConnectType(m_device_name, 256);
                                        }
                                        if (connectType != 6 && connectType != 5) {
                                            reConnectQRcode = false;
                                        } else {
                                            if (netStream != null) {
                                                netStream.DisconnectCtrlPort();
                                            }
                                            setConnectCommand();
                                        }
                                    }
                                    if (!isQRCodeConnect || isQRCodeConnect && !reConnectQRcode) {
                                        error_code = 32768;
                                        if (!m_need_reconnect) {
                                            is_connect_in_progress = false;
                                            m_CtrlRecv_Exit = true;
                                        }
                                    }
                                    if (reConnectQRcode) {
                                        reConnectQRcode = false;
                                    }
                                    continue;
                                }
                                ctrl_port_connected = true;
                                if (m_dev_type == 1) {
                                    if (ServerLogin() != 1L) {
                                        error_code = 0xa000 | m_Login_Err_Msg;
                                        m_state = 1;
                                        is_connect_in_progress = false;
                                        Disconnect_Device(true);
                                        continue;
                                    }
                                } else if (Login() != 1L) {
                                    boolean isQRCodeConnect = false;
                                    if (!m_QRCode.equals("")) {
                                        isQRCodeConnect = true;
                                    }
                                    if (isQRCodeConnect && reConnectQRcode) {
                                        int connectType = netStream.getConnectResult();
                                        Log.i("LoginFail", "connectType=" + connectType);
                                        if (m_nat_mapping == 2 || m_nat_mapping == 3 || m_nat_mapping == 4) {
                                            StunClientP2PList.setStunClientP2PConnectType(m_device_name, 256);
                                        }
                                        if (connectType != 6 && connectType != 5) {
                                            reConnectQRcode = false;
                                        } else {
                                            if (netStream != null) {
                                                netStream.DisconnectCtrlPort();
                                            }
                                            setConnectCommand();
                                        }
                                    }
                                    if (!isQRCodeConnect || isQRCodeConnect && !reConnectQRcode) {
                                        error_code = 0xa000 | m_Login_Err_Msg;
                                        is_connect_in_progress = false;
                                        Log.i("GraphCtrl", "Login ERROR CODE>" + error_code);
                                        m_state = 1;
                                        Disconnect_Device(true);
                                    }
                                    if (reConnectQRcode) {
                                        reConnectQRcode = false;
                                    }
                                    continue;
                                }
                                is_connecting = true;
                                if (m_dev_type != 1) {
                                    ConfigLiveStream();
                                }
                                if (m_dev_type != 1 && error_code == 0) {
                                    sys_info = GetSysInfoPtr(true);
                                    if (sys_info == null || !checkCustomCode(sys_info)) {
                                        error_code = -1;
                                        m_state = 1;
                                        is_connecting = false;
                                        is_connect_in_progress = false;
                                        Disconnect_Device(true);
                                        continue;
                                    }
                                }
                                bAck_PollStatus = true;
                                m_state = 1;
                                no_response_cnts = 0;
                                is_connect_in_progress = false;
                                m_is_support_rtsp = IsDVRSupportRTSP(sys_info);
                                if (m_need_reconnect) {
                                    if (!m_is_rtsp || !m_is_support_rtsp) {
                                        COMMAND_LOCK.lock();
                                        m_dcmd.d_id = 20;
                                        COMMAND_LOCK.unlock();
                                    }
                                    if (m_is_rtsp && m_is_support_rtsp && m_reconnectSuccessHandler != null) {
                                        m_reconnectSuccessHandler.sendMessage(m_reconnectSuccessHandler.obtainMessage(0,
                                                m_device_name));
                                    }
                                }
                                Log.i("GraphCtrl", "=== STATE_CONNECTED ===");
                                continue;
                            }
                            case 17: {
                                Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_DISCONNECT === name=" + m_device_name
                                        + " data_port_connected=" + data_port_connected);
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(data_port_connected);
                                    }
                                    data_port_connected = false;
                                }
                                if (ctrl_port_connected) {
                                    DisconnectCtrlPort();
                                    ctrl_port_connected = false;
                                }
                                m_CtrlRecv_Exit = true;
                                bAck_PollStatus = true;
                                is_connecting = false;
                                break;
                            }
                            case 21: {
                                Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_DATA_DISCONNECT ===name=" + m_device_name
                                        + " data_port_connected=" + data_port_connected);
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(data_port_connected);
                                    }
                                    data_port_connected = false;
                                }
                                bAck_PollStatus = true;
                                break;
                            }
                            default:
                                //idle while disconnected; retry the connection every RetryTimeOut seconds
                                try {
                                    sleep(1000L);
                                    if (m_state == 0 && m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
                                        if (m_reconnect_time_count == RetryTimeOut) {
                                            setConnectCommand();
                                            m_reconnect_time_count = 1;
                                            continue;
                                        }
                                        m_reconnect_time_count++;
                                    }
                                    continue;
                                } catch (InterruptedException e) {
                                    System.out.printf("sleep(1000) in method of CtrlRecv_Proc() \n");
                                    continue;
                                }
                        }
                        break;
                    case 1:
                        switch (m_ctrlCmd.d_id) {
                            case 17: {
                                Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_DISCONNECT ===");
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(true);
                                    }
                                    data_port_connected = false;
                                }
                                if (ctrl_port_connected) {
                                    DisconnectCtrlPort();
                                    ctrl_port_connected = false;
                                }
                                m_CtrlRecv_Exit = true;
                                is_connecting = false;
                                m_state = 0;
                                bAck_PollStatus = true;
                                if (m_ctrlCmd.ptr != null) {
                                    ctrlLoopIsFinish = true;
                                    return 1L;
                                }
                                continue;
                            }
                            case 20: {
                                Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_CONNECTDATA ===");
                                if (!data_port_connected) {
                                    if (m_dev_type == 1) {
                                        if (ServerConnectDataPort() != 1L) {
                                            error_code = 36864;
                                            ServerDisconnectDataPort(true);
                                            is_connect_in_progress = false;
                                            continue;
                                        }
                                    } else if (ConnectDataPort() != 1L) {
                                        error_code = 36864;
                                        DisconnectDataPort(true);
                                        data_port_connected = false;
                                        is_connect_in_progress = false;
                                        Log.i("GraphCtrl", "ConnectDataPort ERROR CODE>" + error_code);
                                        continue;
                                    }
                                    data_port_connected = true;
                                    if (m_need_reconnect && m_reconnectSuccessHandler != null) {
                                        m_reconnectSuccessHandler.sendMessage(m_reconnectSuccessHandler.obtainMessage(0,
                                                m_device_name));
                                    }
                                    Log.i("GraphCtrl", "data_port_connected");
                                }
                                is_connect_in_progress = false;
                                bAck_PollStatus = true;
                                continue;
                            }
                            case 21: {
                                Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_DATA_DISCONNECT ===");
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(true);
                                    }
                                    data_port_connected = false;
                                }
                                bAck_PollStatus = true;
                                continue;
                            }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                long nStatusOfIsReadyToRecv = 1L;
                if (IsReadyToRecv(333) == 1L) {
                    if (RecvMsg(msgPtr) != 1L) {
                        Log.i("GraphCtrl", "CtrlRecv Error recv msg name=" + m_device_name
                                + " data_port_connected=" + data_port_connected);
                        m_DataRecv_Exit = true;
                        if (data_port_connected) {
                            if (m_dev_type == 1) {
                                ServerDisconnectDataPort(data_port_connected);
                            } else {
                                DisconnectDataPort(true);
                            }
                            data_port_connected = false;
                        }
                        if (ctrl_port_connected) {
                            DisconnectCtrlPort();
                            ctrl_port_connected = false;
                        }
                        is_connecting = false;
                        m_CtrlRecv_Exit = true;
                        m_state = 0;
                        if (m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
                            //give the data loop time to finish before reconnecting
                            for (int count = 0; !dataLoopIsFinish && count < waitTimeOut; count++) {
                                try {
                                    sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            m_notifyDVR_disconnectedHandler.sendMessage(m_notifyDVR_disconnectedHandler.obtainMessage(0,
                                    m_device_name));
                            setConnectCommand();
                        }
                        continue;
                    }
                    no_response_cnts = 0;
                    //server devices only forward messages and notifications
                    if (m_dev_type == 1) {
                        switch (msgPtr.cmd) {
                            case 29: {
                                ssm_ptr.sd.magic_no = Converter.byteArray2Int(msgPtr.param, 0) & 0xffff;
                                ssm_ptr.sd.name = Converter.convertByteArrayToCharArray(msgPtr.param, 4, 81);
                                ssm_ptr.sd_msg.bAck = (msgPtr.param[85] & 1) > 0;
                                ssm_ptr.sd_msg.wMsgID = (short) (Converter.byteArray2Short(msgPtr.param, 86) & 0xffff);
                                ssm_ptr.sd_msg.wLength = Converter.byteArray2Int(msgPtr.param, 88) & 0xffff;
                                System.arraycopy(msgPtr.param, 92, ssm_ptr.sd_msg.byData, 0,
                                        boundedLength(msgPtr.param_len, msgPtr.param, 92, ssm_ptr.sd_msg.byData, 0));
                                int magic_no = ssm_ptr.sd.magic_no;
                                msgPtr.cmd = ssm_ptr.sd_msg.wMsgID;
                                msgPtr.bAck = ssm_ptr.sd_msg.bAck;
                                int msgLen = boundedLength(ssm_ptr.sd_msg.wLength, ssm_ptr.sd_msg.byData, 0, msgPtr.param, 0);
                                msgPtr.param_len = msgLen;
                                System.arraycopy(ssm_ptr.sd_msg.byData, 0, msgPtr.param, 0, msgLen);
                                if (magic_no >= 0) {
                                    queueHelper = MessageQueueHelper.sharedInstance();
                                    MessageQueueHelper.putRecvMessage(m_device_name, msgPtr, magic_no);
                                }
                                continue;
                            }
                            case 30:
                                if (sNotifyPtr != null) {
                                    sNotifyPtr.type = Converter.byteArray2Int(msgPtr.param, 0) & 0xffff;
                                    sNotifyPtr.dev_ip_addr = Converter.convertByteArrayToCharArray(msgPtr.param, 4, 4);
                                    sNotifyPtr.dev_name = Converter.convertByteArrayToCharArray(msgPtr.param, 8, 81);
                                    int i;
                                    for (i = 0; i < 32; i++) {
                                        sNotifyPtr.reserved[i] = Converter.byteArray2Int(msgPtr.param, i * 4 + 89) & 0xffff;
                                    }
                                    switch (sNotifyPtr.type) {
                                        case 0:
                                            serverDeviceChangeNotify();
                                            Disconnect_Device(true);
                                            continue;
                                        case 1:
                                            for (i = 0; i < m_server_child_list.size(); i++) {
                                                servDev = m_server_child_list.get(i);
                                                if (Arrays.equals(servDev.dev_name, sNotifyPtr.dev_name)) {
                                                    System.arraycopy(sNotifyPtr.dev_ip_addr, 0, servDev.dev_ip_addr, 0, 4);
                                                }
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                }
                                continue;
                            default:
                                continue;
                        }
                    }
                    switch (msgPtr.cmd) {
                        case 16:
                            bSet_Additional_Cfg_Ok = msgPtr.param[0] == 0;
                            bAck_AddShareMemsAccess = true;
                            break;
                        case 82: {
                            System.out.printf("VTS_ACK_LOGIN - [%x, %x, %x, %x]\n", msgPtr.param[0], msgPtr.param[1],
                                    msgPtr.param[2], msgPtr.param[3]);
                            m_Login_Err_Msg = msgPtr.param[0];
                            bSet_Ok = msgPtr.param[0] == 0 && msgPtr.param[1] != -1;
                            ack_login.byLevel = msgPtr.param[1];
                            ack_login.bisNTSC = Converter.byteArray2Boolean(msgPtr.param, 2);
                            ack_login.byRes = msgPtr.param[3];
                            bAck_Login = true;
                            break;
                        }
                        case 83:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_ShareMemAccess = true;
                            break;
                        case 84:
                            bGet_Ok = msgPtr.param[0] == 0;
                            System.arraycopy(msgPtr.param, 1, share_mem_data, 0,
                                    boundedLength(msgPtr.param_len - 1, msgPtr.param, 1, share_mem_data, 0));
                            bAck_ShareMemAccess = true;
                            break;
                        case 90:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_AudioBroadCast = true;
                            if (!bSet_Ok) {
                                if (can_play_remote_audio && m_audioBroadcastEjectHandler != null) {
                                    m_audioBroadcastEjectHandler.sendMessage(m_audioBroadcastEjectHandler.obtainMessage(0,
                                            m_device_name));
                                }
                                can_play_remote_audio = false;
                            }
                            break;
                        case 91:
                            if (can_play_remote_audio) {
                                can_play_remote_audio = false;
                            }
                            if (m_audioBroadcastEjectHandler != null) {
                                m_audioBroadcastEjectHandler.sendMessage(m_audioBroadcastEjectHandler.obtainMessage(0,
                                        m_device_name));
                            }
                            break;
                        case 92:
                            bGet_Ok = msgPtr.param[0] == 0;
                            System.arraycopy(msgPtr.param[1], 0, m_info_table, 0, Sizeof.sizeof(m_info_table));
                            bAck_GetInfoTable = true;
                            break;
                        case 93:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_SendPtzKey = true;
                            break;
                        case 94:
                            bGet_Ok = msgPtr.param[0] == 0;
                            System.arraycopy(msgPtr.param[1], 0, spinfo, 0, Sizeof.sizeof(BOOL));
                            bAck_GetSPInfo = true;
                            break;
                        case 97:
                            bGet_Additional_Cfg_Ok = msgPtr.param[0] == 0;
                            if (bGet_Additional_Cfg_Ok) {
                                add_share_mem_len = boundedLength(msgPtr.param_len - 1, msgPtr.param, 1,
                                        add_share_mem_data, 0);
                                System.arraycopy(msgPtr.param, 1, add_share_mem_data, 0, add_share_mem_len);
                            } else {
                                add_share_mem_len = 0;
                            }
                            bAck_AddShareMemsAccess = true;
                            break;
                        case 98:
                            bUpdate_Additional_Cfg_Ok = msgPtr.param[0] == 0;
                            bAck_UpdateAddShareMem = true;
                            break;
                        case 104:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_StreamDisconnect = true;
                            break;
                        case 122:
                            System.out.print("VTS_ACK_GET_ALARM_O_STATE");
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_TriggerAlarmO = true;
                            break;
                        case 123: {
                            System.out.printf("VTS_ACK_GET_ALARM_O_STATE\n");
                            bGet_Ok = msgPtr.param[0] == 0;
                            alarm_o = Converter.byteArray2Short(msgPtr.param, 1);
                            bAck_GetAlarmOState = true;
                            break;
                        }
                        case 124: {
                            //status poll ack
                            boolean is_get_ok = msgPtr.param[0] == 0;
                            if (is_get_ok) {
                                int size_1 = 0;
                                int size_2 = 0;
                                CtrlRecv_Lock.lock();
                                try {
                                    //the payload length tells which status version the device sent
                                    if (msgPtr.param_len >= m_EventStatus2_01_Len + 1) {
                                        size_1 = m_EventStatus2_01_Len;
                                        event_status.sub_version = 1;
                                    } else if (msgPtr.param_len >= m_EventStatus2_Len + 1
                                            && msgPtr.param_len < m_EventStatus2_01_Len + 1) {
                                        size_1 = m_EventStatus2_Len;
                                        event_status.sub_version = 0;
                                    } else {
                                        size_2 = m_EventStatus_Len;
                                        event_status.version = 0;
                                    }
                                    if (is_event_checked) {
                                        EventStatusTag2 last = event_status;
                                        m_EventStatus2.wVLoss = (short) (Converter.byteArray2Short(msgPtr.param, 1) & 0xffff);
                                        m_EventStatus2.wMotion = (short) (Converter.byteArray2Short(msgPtr.param, 3) & 0xffff);
                                        m_EventStatus2.wAI = (short) (Converter.byteArray2Short(msgPtr.param, 5) & 0xffff);
                                        if (event_status.sub_version > 0) {
                                            m_EventStatus2.wAIEx = (short) (Converter.byteArray2Short(msgPtr.param, 65) & 0xffff);
                                        }
                                        //mark the channels whose state changed
                                        for (int index = 0; index < 16; index++) {
                                            if ((m_EventStatus2.wVLoss & 1 << index) != (last.wVLoss & 1 << index)) {
                                                m_notifyParam.vloss_changed_mask |= 1 << index;
                                            }
                                            if ((m_EventStatus2.wMotion & 1 << index) != (last.wMotion & 1 << index)) {
                                                m_notifyParam.motion_changed_mask |= 1 << index;
                                            }
                                            if ((m_EventStatus2.wAI & 1 << index) != (last.wAI & 1 << index)) {
                                                m_notifyParam.alarm_changed_mask |= 1 << index;
                                            }
                                            if (event_status.sub_version > 0
                                                    && (m_EventStatus2.wAIEx & 1 << index) != (last.wAIEx & 1 << index)) {
                                                m_notifyParam.alarmEx_changed_mask |= 1 << index;
                                            }
                                        }
                                        if (event_status.sub_version > 0) {
                                            if (m_notifyParam.alarm_changed_mask > 0
                                                    || m_notifyParam.vloss_changed_mask > 0
                                                    || m_notifyParam.motion_changed_mask > 0
                                                    || m_notifyParam.alarmEx_changed_mask > 0) {
                                                m_notifyParam.alarm = m_EventStatus2.wAI;
                                                m_notifyParam.vloss = m_EventStatus2.wVLoss;
                                                m_notifyParam.motion = m_EventStatus2.wMotion;
                                                m_notifyParam.alarmEx = m_EventStatus2.wAIEx;
                                                m_notifyParam.gc_ptr = getClass();
                                            }
                                        } else if (m_notifyParam.alarm_changed_mask > 0
                                                || m_notifyParam.vloss_changed_mask > 0
                                                || m_notifyParam.motion_changed_mask > 0) {
                                            m_notifyParam.alarm = m_EventStatus2.wAI;
                                            m_notifyParam.vloss = m_EventStatus2.wVLoss;
                                            m_notifyParam.motion = m_EventStatus2.wMotion;
                                            m_notifyParam.gc_ptr = getClass();
                                        }
                                    }
                                    is_event_checked = true;
                                    if (size_1 != 0) {
                                        event_status.wVLoss = (short) (Converter.byteArray2Short(msgPtr.param, 1) & 0xffff);
                                        event_status.wMotion = (short) (Converter.byteArray2Short(msgPtr.param, 3) & 0xffff);
                                        event_status.wAI = (short) (Converter.byteArray2Short(msgPtr.param, 5) & 0xffff);
                                        event_status.wAO = (short) (Converter.byteArray2Short(msgPtr.param, 7) & 0xffff);
                                        event_status.wHDDStatus = (short) (Converter.byteArray2Short(msgPtr.param, 9) & 0xffff);
                                        event_status.version = (short) (Converter.byteArray2Short(msgPtr.param, 11) & 0xffff);
                                        event_status.ptzCam = (short) (Converter.byteArray2Short(msgPtr.param, 13) & 0xffff);
                                        event_status.PanSpeedMin = msgPtr.param[15];
                                        event_status.PanSpeedMax = msgPtr.param[16];
                                        event_status.TiltSpeedMin = msgPtr.param[17];
                                        event_status.TiltSpeedMax = msgPtr.param[18];
                                        event_status.ApanSpeedMin = msgPtr.param[19];
                                        event_status.ApanSpeedMax = msgPtr.param[20];
                                        event_status.Capacity = (short) (Converter.byteArray2Short(msgPtr.param, 21) & 0xffff);
                                        event_status.pb_state = Converter.byteArray2Int(msgPtr.param, 25) & 0xffff;
                                        event_status.pb_flag = msgPtr.param[29];
                                        event_status.wVLossHi = (short) (Converter.byteArray2Short(msgPtr.param, 31) & 0xffff);
                                        event_status.wMotionHi = (short) (Converter.byteArray2Short(msgPtr.param, 33) & 0xffff);
                                        event_status.ptzCamHi = (short) (Converter.byteArray2Short(msgPtr.param, 35) & 0xffff);
                                        if (event_status.sub_version > 0) {
                                            event_status.is_alarmEx_support = msgPtr.param[66];
                                            event_status.wAIEx = (short) (Converter.byteArray2Short(msgPtr.param, 67) & 0xffff);
                                        }
                                        if (m_is_playback) {
                                            m_is_status_after_sendpbcmd = bAck_SetPlaybackCmd;
                                        }
                                    }
                                    if (size_2 != 0) {
                                        event_status.wVLoss = (short) (Converter.byteArray2Short(msgPtr.param, 1) & 0xffff);
                                        event_status.wMotion = (short) (Converter.byteArray2Short(msgPtr.param, 3) & 0xffff);
                                        event_status.wAI = (short) (Converter.byteArray2Short(msgPtr.param, 5) & 0xffff);
                                        event_status.wAO = (short) (Converter.byteArray2Short(msgPtr.param, 7) & 0xffff);
                                        event_status.wHDDStatus = (short) (Converter.byteArray2Short(msgPtr.param, 9) & 0xffff);
                                    }
                                } finally {
                                    CtrlRecv_Lock.unlock();
                                }
                            }
                            lastGetPollAckTime = System.currentTimeMillis() / 1000L;
                            bAck_PollStatus = true;
                            break;
                        }
                        case 125:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_Logout = true;
                            break;
                        case 126:
                            System.out.println("Message_H.VTS_ACK_REBOOT");
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_Reboot = true;
                            break;
                        case 127: {
                            System.out.println("== case Message_H.VTS_ACK_GET_SYS_INFO: ==");
                            bGet_Ok = msgPtr.param[0] == 0;
                            System.arraycopy(msgPtr.param, 1, sys_info.cModel, 0, 20);
                            System.arraycopy(msgPtr.param, 21, sys_info.cSerial, 0, 30);
                            sys_info.nHWVersion = (short) (msgPtr.param[51] | msgPtr.param[52] << 8);
                            sys_info.nSWVersion = (short) (msgPtr.param[53] | msgPtr.param[54] << 8);
                            sys_info.byNumOfCameras = msgPtr.param[55];
                            sys_info.byNumOfAudios = msgPtr.param[56];
                            sys_info.byNumOfAIs = msgPtr.param[57];
                            sys_info.byNumOfAOs = msgPtr.param[58];
                            sys_info.byNumOfEncoders = msgPtr.param[59];
                            sys_info.byNumOfDecoders = msgPtr.param[60];
                            sys_info.nTVSystem = msgPtr.param[61];
                            sys_info.custCode = msgPtr.param[62];
                            //extended system info
                            if (msgPtr.param_len >= 140) {
                                sys_info.nCustCode2 = msgPtr.param[63] | msgPtr.param[64] << 8
                                        | msgPtr.param[65] << 16 | msgPtr.param[66] << 24;
                                sys_info.nHWVersion2 = msgPtr.param[67] | msgPtr.param[68] << 8
                                        | msgPtr.param[69] << 16 | msgPtr.param[70] << 24;
                                sys_info.nSWVersion2 = msgPtr.param[71] | msgPtr.param[72] << 8
                                        | msgPtr.param[73] << 16 | msgPtr.param[74] << 24;
                                sys_info.dwAddFields = msgPtr.param[75] | msgPtr.param[76] << 8
                                        | msgPtr.param[77] << 16 | msgPtr.param[78] << 24;
                                sys_info.wAIExsEnable = (short) (msgPtr.param[79] | msgPtr.param[80] << 8);
                                System.arraycopy(msgPtr.param, 81, sys_info.reserved2, 0, 60);
                            }
                            String cSerial = new String(sys_info.cSerial);
                            if (cSerial.contains("S7xx")) {
                                isS7xx = true;
                            }
                            if (cSerial.contains("HIxx")) {
                                isHI353X = true;
                            }
                            CheckSysInfoMsg(msgPtr);
                            bAck_GetSysInfo = true;
                            System.out.println("== case Message_H.VTS_ACK_GET_SYS_INFO: OVER==");
                            break;
                        }
                        case 128: {
                            System.out.print("VTS_ACK_GET_PTZ_INFO");
                            bGet_Ok = msgPtr.param[0] == 0;
                            System.arraycopy(msgPtr.param[1], 0, m_ptz_info, 0, Sizeof.sizeof(m_ptz_info));
                            bAck_GetPtzInfo = true;
                            System.out.printf("================================================================\n\n\n\n\n");
                            System.out.printf("ptz_models_info.NumOfPtz = %x ", m_ptz_info.NumOfPtz);
                            for (int i = 0; i < 20; i++) {
                                System.out.printf("\ni= %d", i);
                                System.out.printf("Capacity %x", m_ptz_info.PtzModel[i].Capacity);
                                System.out.printf("NumOfPreset %x", m_ptz_info.PtzModel[i].NumOfPreset);
                                System.out.printf("Parity %x", m_ptz_info.PtzModel[i].Parity);
                                System.out.printf("IdLen %x", m_ptz_info.PtzModel[i].IdLen);
                                System.out.printf("IdMax %x", m_ptz_info.PtzModel[i].IdMax);
                                System.out.printf("IdMin %x\n", m_ptz_info.PtzModel[i].IdMin);
                            }
                            break;
                        }
                        case 129:
                            bSet_Ok = msgPtr.param[0] == 0;
                            System.arraycopy(msgPtr.param[1], 0, m_ptz_model, 0, Sizeof.sizeof(m_ptz_model));
                            bAck_OpenPtzCtrl = true;
                            break;
                        case 130:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_SetPtzCmd = true;
                            break;
                        case 132: {
                            System.out.println("== case Message_H.VTS_ACK_GET_LOG: ==");
                            bGet_Ok = msgPtr.param[0] == 0;
                            ack_log_ptr.isEvent = msgPtr.param[1] > 0;
                            ack_log_ptr.readNumber = msgPtr.param[2] | msgPtr.param[3] << 8 | msgPtr.param[4] << 16
                                    | msgPtr.param[5] << 24;
                            System.out.printf("length %d\n", msgPtr.param_len);
                            int ptr_index_2 = 6;
                            //event log entries are 16 bytes, system log entries 8
                            int size;
                            if (ack_log_ptr.isEvent) {
                                size = 16;
                            } else {
                                size = 8;
                            }
                            if (bGet_Ok) {
                                for (int i = 0; i < ack_log_ptr.readNumber
                                        && i < ack_log_ptr.data.logListData.length
                                        && i < ack_log_ptr.data.sysLog.length
                                        && ptr_index_2 + 16 <= msgPtr.param.length; i++) {
                                    System.out.println("== case Message_H.VTS_ACK_GET_LOG: == " + i + " ptr_index_2 "
                                            + ptr_index_2);
                                    ack_log_ptr.data.logListData[i].time = Converter.byteArray2Int(msgPtr.param, ptr_index_2);
                                    ack_log_ptr.data.logListData[i].node_id = Converter.byteArray2Int(msgPtr.param,
                                            ptr_index_2 + 4);
                                    ack_log_ptr.data.logListData[i].ch = Converter.byteArray2Short(msgPtr.param,
                                            ptr_index_2 + 8);
                                    ack_log_ptr.data.logListData[i].event_type = msgPtr.param[ptr_index_2 + 10];
                                    ack_log_ptr.data.logListData[i].source_id = msgPtr.param[ptr_index_2 + 11];
                                    ack_log_ptr.data.logListData[i].hdd_id = msgPtr.param[ptr_index_2 + 12];
                                    ack_log_ptr.data.logListData[i].prealarm_time = msgPtr.param[ptr_index_2 + 13];
                                    ack_log_ptr.data.logListData[i].with_log = msgPtr.param[ptr_index_2 + 14] > 0;
                                    ack_log_ptr.data.logListData[i].reserved = msgPtr.param[ptr_index_2 + 15];
                                    ack_log_ptr.data.sysLog[i].Time = Converter.byteArray2Int(msgPtr.param, ptr_index_2);
                                    ack_log_ptr.data.sysLog[i].Type = Converter.byteArray2Short(msgPtr.param,
                                            ptr_index_2 + 4);
                                    ack_log_ptr.data.sysLog[i].reserved = Converter.byteArray2Short(msgPtr.param,
                                            ptr_index_2 + 6);
                                    ptr_index_2 += size;
                                }
                            } else {
                                ack_log_ptr.readNumber = -1;
                            }
                            bAck_GetLog = true;
                            System.out.println("== bAck_GetLog = true; ==");
                            break;
                        }
                        case 133:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_OpenPlayback = true;
                            break;
                        case 134:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_ClosePlayback = true;
                            break;
                        case 135:
                            bSet_Ok = msgPtr.param[0] == 0;
                            break;
                        case 136:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_SetPlaybackCmd = true;
                            break;
                        case 137:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_StreamConnect = true;
                            break;
                        case 138:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_StreamDisconnect = true;
                            break;
                        case 139:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_SetLiveChannel = true;
                            break;
                        case 145: {
                            //event notification pushed by the device
                            m_event_notify.alarm_changed_mask = (short) (msgPtr.param[0] & 0xff
                                    | msgPtr.param[1] << 8 & 0xffff);
                            m_event_notify.alarm_value = (short) (msgPtr.param[2] & 0xff
                                    | msgPtr.param[3] << 8 & 0xffff);
                            m_event_notify.vloss_changed_mask = (short) (msgPtr.param[4] & 0xff
                                    | msgPtr.param[5] << 8 & 0xffff);
                            m_event_notify.vloss_value = (short) (msgPtr.param[6] & 0xff
                                    | msgPtr.param[7] << 8 & 0xffff);
                            m_event_notify.motion_changed_mask = (short) (msgPtr.param[8] & 0xff
                                    | msgPtr.param[9] << 8 & 0xffff);
                            m_event_notify.motion_value = (short) (msgPtr.param[10] & 0xff | msgPtr.param[11] << 8);
                            m_event_notify.hdds_fail_changed_mask = Converter.byteArray2Int(msgPtr.param, 15) & 0xffff;
                            m_event_notify.hdds_failed = Converter.byteArray2Int(msgPtr.param, 19) & 0xffff;
                            m_event_notify.year = (short) (msgPtr.param[20] & 0xff | msgPtr.param[21] << 8 & 0xffff);
                            m_event_notify.mon = msgPtr.param[22];
                            m_event_notify.day = msgPtr.param[23];
                            m_event_notify.hour = msgPtr.param[24];
                            m_event_notify.min = msgPtr.param[25];
                            m_event_notify.sec = msgPtr.param[26];
                            m_event_notify.is_alarmEx_support = msgPtr.param[27];
                            m_event_notify.alarmEx_change_mask = (short) (msgPtr.param[28] & 0xff
                                    | msgPtr.param[29] << 8 & 0xffff);
                            m_event_notify.alarmEx_value = (short) (msgPtr.param[30] & 0xff
                                    | msgPtr.param[31] << 8 & 0xffff);
                            CtrlRecv_Lock.lock();
                            try {
                                if (m_event_notify.alarm_changed_mask > 0) {
                                    event_status.wAI = m_event_notify.alarm_value;
                                }
                                if (m_event_notify.vloss_changed_mask > 0) {
                                    event_status.wVLoss = m_event_notify.vloss_value;
                                }
                                if (m_event_notify.motion_changed_mask > 0) {
                                    event_status.wMotion = m_event_notify.motion_value;
                                }
                                if (m_event_notify.alarmEx_change_mask > 0) {
                                    event_status.wAIEx = m_event_notify.alarmEx_value;
                                }
                            } finally {
                                CtrlRecv_Lock.unlock();
                            }
                            EVENT_NOTIFY_P_ param = new EVENT_NOTIFY_P_();
                            param.alarm_changed_mask = m_event_notify.alarm_changed_mask;
                            param.alarm = m_event_notify.alarm_value;
                            param.vloss_changed_mask = m_event_notify.vloss_changed_mask;
                            param.vloss = m_event_notify.vloss_value;
                            param.motion_changed_mask = m_event_notify.motion_changed_mask;
                            param.motion = m_event_notify.motion_value;
                            param.hdds_fail_changed_mask = m_event_notify.hdds_fail_changed_mask;
                            param.hdds_failed = m_event_notify.hdds_failed;
                            param.alarmEx_changed_mask = m_event_notify.alarmEx_change_mask;
                            param.alarmEx = m_event_notify.alarmEx_value;
                            param.gc_ptr = getClass();
                            break;
                        }
                        case 147:
                            bRegister_Ok = msgPtr.param[0] == 0;
                            bAck_AlarmNotify = true;
                            break;
                        case 148:
                            bRegister_Ok = msgPtr.param[0] == 0;
                            bAck_AlarmNotify = true;
                            break;
                        case 149:
                            m_Register_status = msgPtr.param[0];
                            bAck_AlarmNotify = true;
                            break;
                        default:
                            System.out.print("OutputDebugString : Other Ack by Ctrl Port !!!" + (int) msgPtr.cmd);
                            break;
                    }
                } else {
                    //nothing received: every third wait, check the latency and poll the device status
                    wait_cnts++;
                    if (wait_cnts % 3 == 0) {
                        wait_cnts %= 3;
                        boolean bPoll = false;
                        if (m_keep_running) {
                            bPoll = true;
                        }
                        if (bPoll) {
                            latency = m_disconnection_latency;
                        } else {
                            if (latency == 0) {
                                Log.i("GraphCtrl", "OutputDebugString : !latency\n");
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(true);
                                    }
                                    data_port_connected = false;
                                }
                                if (ctrl_port_connected) {
                                    DisconnectCtrlPort();
                                    ctrl_port_connected = false;
                                }
                                is_connecting = false;
                                m_state = 0;
                                if (m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
                                    for (int count = 0; !dataLoopIsFinish && count < waitTimeOut; count++) {
                                        try {
                                            sleep(1000L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    m_notifyDVR_disconnectedHandler.sendMessage(m_notifyDVR_disconnectedHandler.obtainMessage(0,
                                            m_device_name));
                                    setConnectCommand();
                                }
                                continue;
                            }
                            if (latency < 16383) {
                                latency--;
                                bPoll = true;
                            } else if (latency >= 16383) {
                                bPoll = true;
                            }
                        }
                        if (bPoll) {
                            no_response_cnts++;
                            if (bAck_PollStatus || lastGetPollAckTime != 0L
                                    && Math.abs(System.currentTimeMillis() / 1000L - lastGetPollAckTime) > 10L) {
                                m_GetStatus.version = 2;
                                m_GetStatus.sub_version = 1;
                                int length = Sizeof.sizeof(m_GetStatus.version);
                                System.arraycopy(Converter.Int2ByteLH(m_GetStatus.version), 0, msgPtr.param, 0, length);
                                msgPtr.param[length] = m_GetStatus.sub_version;
                                length += Sizeof.sizeof(m_GetStatus.sub_version);
                                msgPtr.param[length] = m_GetStatus.reserved;
                                msgPtr.bAck = true;
                                msgPtr.cmd = 45;
                                msgPtr.param_len = Sizeof.sizeof(m_GetStatus);
                                bAck_PollStatus = false;
                                long result = SendMsg(msgPtr);
                                if (result == -3L) {
                                    nStatusOfIsReadyToRecv = -1L;
                                }
                                if (result != 1L) {
                                    bAck_PollStatus = true;
                                }
                            }
                            if (no_response_cnts > 60 || nStatusOfIsReadyToRecv == -1L) {
                                Log.i("noAck", "dev_name=" + m_device_name
                                        + " no ack 1 min OR socket fail! m_need_reconnect=" + m_need_reconnect
                                        + " bAck_PollStatus=" + bAck_PollStatus
                                        + " nStatusOfIsReadyToRecv=" + nStatusOfIsReadyToRecv);
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(true);
                                    }
                                    data_port_connected = false;
                                }
                                if (ctrl_port_connected) {
                                    DisconnectCtrlPort();
                                    ctrl_port_connected = false;
                                }
                                is_connecting = false;
                                m_CtrlRecv_Exit = true;
                                m_state = 0;
                                if (m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
                                    for (int count = 0; !dataLoopIsFinish && count < waitTimeOut; count++) {
                                        try {
                                            sleep(1000L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.i("noAck", "dev_name=" + m_device_name + " waitTimeOut=" + waitTimeOut
                                            + " dataLoopIsFinish=" + dataLoopIsFinish);
                                    if (m_notifyDVR_disconnectedHandler != null) {
                                        m_notifyDVR_disconnectedHandler.sendMessage(m_notifyDVR_disconnectedHandler.obtainMessage(0,
                                                m_device_name));
                                    }
                                    setConnectCommand();
                                }
                                continue;
                            }
                        }
                    }
                }
                try {
                    sleep(0L);
                } catch (InterruptedException e) {
                    System.out.printf("sleep(0) in method of CtrlRecv_Proc() \n");
                }
            }
            ctrlLoopIsFinish = true;
            return 1L;
        }
        ctrlLoopIsFinish = true;
        return 0L;
    }

    private static int boundedLength(int len, byte[] src, int srcPos, byte[] dst, int dstPos) {
        return Math.max(0, Math.min(len, Math.min(src.length - srcPos, dst.length - dstPos)));
    }
}
