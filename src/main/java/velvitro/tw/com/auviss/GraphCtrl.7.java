package velvitro.tw.com.auviss;

import android.util.Log;
import java.util.concurrent.ArrayBlockingQueue;

class GraphCtrl extends Thread implements GraphCtrl_H {

    public enum PB_FLAG_ID_ENUM
    {
        IS_PB_NORMAL_PLAY(0),
        IS_PB_CLR_TIME_QUEUE(1) ;

        private int PbIdValue ;
        private PB_FLAG_ID_ENUM(int value) {
            PbIdValue = value;
        }
        public int get_value() {
            return PbIdValue ;
        }

    }

    class PB_Time {
        int sec ; // second
        int msec ;// m-sec
    }

    ArrayBlockingQueue<PB_Time> m_pbTimeQueue ;
    int pb_avg_time ;
    boolean isHI353X ;
    boolean isS7xx ;

    /**
     * flagId is compared against the enum values 0 and 1. Any other id changes nothing.
     */
    public void setPlaybackFlags(int flagId, boolean flag) {
        if (flagId == PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value())
            m_is_pb_normal_play = flag;
        if (flagId == PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value())
            m_clear_pb_time_queue = flag ;
    }

    public void calcPB_AvgTime()
    {
        // The average only depends on the first and last entries, because the differences cancel
        // out. For example, 10 s 0 ms, 10 s 500 ms and 11 s 100 ms give (11100 - 10000) / 2 = 550
        // ms.
        Object[] pbT = m_pbTimeQueue.toArray();
        int time_count = m_pbTimeQueue.size();
        // Fewer than three entries give fewer than two intervals. The previous average is kept in
        // that case, and 1000 ms is used only if no positive average exists yet.
        if (time_count < 3) {
            if (pb_avg_time <= 0)
                pb_avg_time = 1000;
            return;
        }

        // average interval in ms between consecutive queued playback times
        pb_avg_time = 0;
        for (int i = 1 ; i < time_count ; i ++) {
            pb_avg_time += ((((PB_Time)pbT[i]).sec*1000 + ((PB_Time)pbT[i]).msec) -
                                (((PB_Time)pbT[i-1]).sec*1000 + ((PB_Time)pbT[i-1]).msec));
        }
        pb_avg_time /= (time_count-1) ;

        // A zero or negative result from non-increasing timestamps falls back to 1000 ms. Positive
        // results are clamped to at least 200 ms.
        if (pb_avg_time <= 0)
            pb_avg_time = 1000;

        if (pb_avg_time < 200)
            pb_avg_time = 200;
    }

    /**
     * The go-back time is the current average, or 1000 ms if none is set. HI353X and S7xx add 400
     * ms, so an average of 550 becomes 950 on those.
     */
    public long getPB_GoBack_Time() {
        long back = pb_avg_time ;
        if (back <= 0)
            back = 1000 ;
        if (isHI353X || isS7xx)
            back += 400 ;
        return back ;
    }

    public boolean isHI353X_S7xx() {
        return isHI353X || isS7xx ;
    }
    boolean m_is_pb_normal_play ;
    boolean m_clear_pb_time_queue ;

    Message_Small_Tag m_ctrlMsg ;
    Message_Small_Tag m_dataMsg ;
    _LOG_LIST_DATA_ m_Log_List_Data ;
    my_tm      my_tm_ClassSize ;
    VtDataAckTag m_VtDataAck ;
    GetStatusTag             m_GetStatus ;
    EventStatusTag2    event_status ;
    int       error_code ;

    boolean   is_event_checked ;
    boolean   is_strm_pkt_head_valid ;
    boolean   bAck_OpenPlayback ;
    int       ack_recv_data_count ;
    boolean   m_is_playback ;
    long                last_pkt_time ;

    boolean bSet_Ok             ;

    public boolean getIsPollStatus(){
        return is_event_checked ;
    }
    @Override
    public int getPtz_Cam(){
        // This returns 0 until a status poll has been checked.
        int ptz_cam = 0;
        if(is_event_checked){
            ptz_cam= (int) event_status.ptzCam ;
        }
        return ptz_cam ;
    }
    public void sendPollStatus() {
        // A new message is built for each poll instead of reusing m_ctrlMsg.
        Message_Tag msgPtr2 = new Message_Tag();
        m_GetStatus.version     = 2 ;
        m_GetStatus.sub_version = 1 ;
        int ptrLen = 0;
        // The version goes at offset 0 in low-high byte order, followed by one sub_version byte
        // and then reserved.
        System.arraycopy(Converter.Int2ByteLH(m_GetStatus.version), 0, msgPtr2.param, ptrLen, Sizeof.sizeof(m_GetStatus.version));
        ptrLen += Sizeof.sizeof(m_GetStatus.version);

        msgPtr2.param[ptrLen] = m_GetStatus.sub_version;
        ptrLen += Sizeof.sizeof(m_GetStatus.sub_version);

        msgPtr2.param[ptrLen] = m_GetStatus.reserved;
        msgPtr2.bAck = true ;
        msgPtr2.cmd = 45 ;

        // param_len is the size of the whole status structure, not the number of bytes written
        // above.
        msgPtr2.param_len = Sizeof.sizeof(m_GetStatus) ;
        SendMsg(msgPtr2);
    }

    @Override
    public long is_ERROR() {
        return error_code;
    }

    void SendDataRecvAck(StrmPktHead_Tag ptr,StrmPktHead_Tag ptp3)
    {
        is_strm_pkt_head_valid = true;
        // The counter restarts at zero for each header that is acknowledged.
        ack_recv_data_count = 0;
        ptr.dwLength  = ptp3.dwLength;
        ptr.dwSendNo  = ptp3.dwSendNo;
        ptr.dwStartCode = ptp3.dwStartCode;
        ptr.dwToken   = ptp3.dwToken;
        System.arraycopy(ptp3.tp, 0, ptr.tp, 0, Sizeof.sizeof(ptr.tp));
        DataRecvAck((long)ptp3.dwSendNo,ptp3.tp);
        // This time is stored in whole seconds, not milliseconds.
        last_pkt_time = System.currentTimeMillis()/ 1000 ;

    }

    boolean DataRecvAck( long dwSendNo, byte[] tp ) {
        boolean ret;
        m_VtDataAck.dwSendNo = dwSendNo ;
        System.arraycopy(tp, 0, m_VtDataAck.tp, 0, 12);

        // The shared data message is cleared first so no fields from an earlier use are kept.
        m_dataMsg.clear();
        m_dataMsg.cmd = 2 ;
        m_dataMsg.bAck = false ;
        // 16 is the 4-byte send number plus the 12-byte tp block. tp must hold at least 12 bytes.
        m_dataMsg.param_len = 16 ;
        // send number as 4 little-endian bytes, followed by the 12-byte tp block
        m_dataMsg.param[0] = (byte)(m_VtDataAck.dwSendNo & 0xff) ;
        m_dataMsg.param[1] = (byte)((m_VtDataAck.dwSendNo >> 8) & 0xff) ;
        m_dataMsg.param[2] = (byte)((m_VtDataAck.dwSendNo >> 16) & 0xff) ;
        m_dataMsg.param[3] = (byte)((m_VtDataAck.dwSendNo >> 24) & 0xff) ;
        System.arraycopy(tp, 0, m_dataMsg.param, 4, 12);
        // Only a SendMsg result of 1 counts as success.
        if (SendMsg(m_dataMsg) == 1L)
            ret = true ;
        else
            ret = false ;
        return ret;
    }

    @Override
    public long OpenPlayback( _VtOpenPlaybackTag open_param )
    {
        long ret;
        Log.i("GraphCtrl", "======== OpenPlayback ========");

        // A null request returns -1 before anything is sent.
        if (open_param == null)
        {
            ret = -1L;
            return ret;
        }

        m_ctrlMsg.clear();
        m_ctrlMsg.cmd = 54;
        m_ctrlMsg.bAck = true;
        m_ctrlMsg.param_len = 0;
        int ptrLen = 0;

        // local manual playback (event type bit 0x10) carries an extra period and 32 reserved bytes
        if ((open_param.lld.event_type & 0x10) > 0)
        {
            VtOpenPlayback1Tag ptr = new VtOpenPlayback1Tag();

            // The field order and widths here are the wire layout. Reordering a field or changing
            // its size shifts every later offset.
            System.arraycopy(Converter.Int2ByteLH(open_param.lld.time), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.time));
            ptrLen += Sizeof.sizeof(open_param.lld.time);

            System.arraycopy(Converter.Int2ByteLH(open_param.lld.node_id), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.node_id));
            ptrLen += Sizeof.sizeof(open_param.lld.node_id);

            System.arraycopy(Converter.Short2ByteLH(open_param.lld.ch), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.ch));
            ptrLen += Sizeof.sizeof(open_param.lld.ch);

            // Bit 0x10 selects this layout and is cleared from the event type that is sent.
            m_ctrlMsg.param[ptrLen] = (byte) (open_param.lld.event_type & ~0x10);
            ptrLen += Sizeof.sizeof(open_param.lld.event_type);

            m_ctrlMsg.param[ptrLen] = (byte) open_param.lld.source_id;
            ptrLen += Sizeof.sizeof(open_param.lld.source_id);

            m_ctrlMsg.param[ptrLen] = open_param.lld.hdd_id;
            ptrLen += Sizeof.sizeof(open_param.lld.hdd_id);

            m_ctrlMsg.param[ptrLen] = open_param.lld.prealarm_time;
            ptrLen += Sizeof.sizeof(open_param.lld.prealarm_time);

            m_ctrlMsg.param[ptrLen] = (byte) (open_param.lld.with_log ? (byte) 1 : (byte) 0);
            ptrLen += Sizeof.sizeof(open_param.lld.with_log);

            m_ctrlMsg.param[ptrLen] = open_param.lld.reserved;
            ptrLen += Sizeof.sizeof(open_param.lld.reserved);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_sec), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_sec));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_sec);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_min), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_min));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_min);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_hour), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_hour));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_hour);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_mday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_mday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mon), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_mon));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_mon);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_year), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_year));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_year);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_wday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_wday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_wday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_yday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_yday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_yday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_isdst), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_isdst));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_isdst);

            // pb_period is sent with the same value as lld.time.
            ptr.pb_period = open_param.lld.time;
            System.arraycopy(Converter.Int2ByteLH(ptr.pb_period), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(ptr.pb_period));
            ptrLen += Sizeof.sizeof(ptr.pb_period);

            for (int k = 0; k < 32; k++) {
                m_ctrlMsg.param[ptrLen] = 0;
                ptrLen++;
            }
            // The length is the two structure sizes plus 4 bytes for pb_period and 32 zero bytes.
            // It has to match the bytes written above.
            m_ctrlMsg.param_len = Sizeof.sizeof(m_Log_List_Data) + Sizeof.sizeof(my_tm_ClassSize) + 4 + 32;
        }
        else
        {
            m_ctrlMsg.param_len = Sizeof.sizeof(m_Log_List_Data) + Sizeof.sizeof(my_tm_ClassSize);

            System.arraycopy(Converter.Int2ByteLH(open_param.lld.time), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.time));
            ptrLen += Sizeof.sizeof(open_param.lld.time);

            System.arraycopy(Converter.Int2ByteLH(open_param.lld.node_id), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.node_id));
            ptrLen += Sizeof.sizeof(open_param.lld.node_id);

            System.arraycopy(Converter.Short2ByteLH(open_param.lld.ch), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.ch));
            ptrLen += Sizeof.sizeof(open_param.lld.ch);

            m_ctrlMsg.param[ptrLen] = (byte) open_param.lld.event_type;
            ptrLen += Sizeof.sizeof(open_param.lld.event_type);

            m_ctrlMsg.param[ptrLen] = (byte) open_param.lld.source_id;
            ptrLen += Sizeof.sizeof(open_param.lld.source_id);

            m_ctrlMsg.param[ptrLen] = (byte) (open_param.lld.hdd_id);
            ptrLen += Sizeof.sizeof(open_param.lld.hdd_id);

            m_ctrlMsg.param[ptrLen] = open_param.lld.prealarm_time;
            ptrLen += Sizeof.sizeof(open_param.lld.prealarm_time);

            m_ctrlMsg.param[ptrLen] = (byte) (open_param.lld.with_log ? (byte) 1 : (byte) 0);
            ptrLen += Sizeof.sizeof(open_param.lld.with_log);

            m_ctrlMsg.param[ptrLen] = open_param.lld.reserved;
            ptrLen += Sizeof.sizeof(open_param.lld.reserved);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_sec), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_sec));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_sec);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_min), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_min));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_min);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_hour), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_hour));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_hour);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_mday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_mday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mon), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_mon));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_mon);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_year), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_year));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_year);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_wday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_wday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_wday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_yday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_yday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_yday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_isdst), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_isdst));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_isdst);

        }

        // Cleared before the send, so it stays false until something sets it after this request.
        bAck_OpenPlayback = false;

        long result = SendMsg(m_ctrlMsg);
        // This is set whether or not the send succeeded.
        m_is_playback = true;
        // Returns 1 only when the send returned 1, WaitFlag succeeded and bSet_Ok is true. Every
        // other path returns -1.
        if (result == 1L ) {
            if(WaitFlag(3,10)){ // timeout 10 sec
                if(bSet_Ok==true){
                    Log.i("GraphCtrl", "OpenPlayback No Error");
                    ret = 1L ;
                }else {//bSet_Ok==false
                    ret = -1L ;
                }
            }else{//Time out
                ret = -1L ;
            }
        }
        else{//SendMsg failed
            ret = -1L ;
        }

        return ret;
    }

}
