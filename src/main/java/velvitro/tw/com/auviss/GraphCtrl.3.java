package velvitro.tw.com.auviss;

import android.os.Handler;
import android.util.Log;

class GraphCtrl extends Thread implements GraphCtrl_H
{
   String m_cIp;
   int m_disconnection_latency;
   public void setDisconnectionLatency(int seconds)
   {
	   // Values below 3 are raised to 3, so 1 gives 3 and 10 stays 10.
	   m_disconnection_latency = (seconds < 3) ? 3 : seconds;
   }
   Handler m_reconnectSuccessHandler;
   Handler m_notifyDVR_disconnectedHandler;
   int m_reconnect_time_count;
   int error_code;
   boolean ctrl_port_connected, data_port_connected;
   public void Connect_Device()
    {
    	Log.i("Connect_Device", "GraphCtrl : Connect " + m_device_name + " " + m_cIp + " " + m_User + " is_connect_in_progress=" + is_connect_in_progress + " m_state=" + m_state);
    	reConnectQRcode = true;
    	m_need_reconnect = true;
    	m_reconnect_time_count = 1;
    	m_notifyDVR_disconnectedHandler = null;
        m_reconnectSuccessHandler = null;
        last_live_chs = 0;
        last_live_auds = 0;
            // Both strings must be non-null. With neither an address nor a QR code, only
            // error_code 2 is set, and no receive thread or command is started.
            if (m_cIp.equals("") && m_QRCode.equals(""))	//===== No Ip Error =====
            {
                error_code = 2;
            }
            else
            {
                // The receive thread is started before a command is posted, so something exists to
                // take m_dcmd.
                Create_CtrlRecv_Thread();
                if (!is_connect_in_progress)
                {
                	Connect_Device_Lock.lock();
					is_connect_in_progress = true;
					Connect_Device_Lock.unlock();
                    COMMAND_LOCK.lock();
                    // State 0 posts 16 and any other state posts 20. In the RTSP live case no
                    // command is posted and the in-progress flag is cleared at once, so the wait
                    // loop below ends on its first check.
                    if (m_state == 0)
                    {
                        m_dcmd.d_id = 16;
                    }
                    else
                    {
                        if (m_is_rtsp && m_is_support_rtsp && !m_is_rtsp_playback)
                        {
                            m_dcmd.d_id = 0;
                            is_connect_in_progress = false;
                        }
                        else m_dcmd.d_id = 20;
                    }
                    m_dcmd.ptr = null;
                    COMMAND_LOCK.unlock();
                    m_keep_running = true;
                    // wait up to 5 seconds for the receive thread to take the command
                    for (int i = 0; i < 5; i++)
                    {
                        // A d_id back at 0 means the command was taken. Otherwise this returns
                        // after about 5 seconds whether or not it was taken.
                        if (m_dcmd.d_id == 0) break;
                        try { sleep(1000); } catch (InterruptedException e) { System.out.printf("sleep(1000) in method of Connect_Device() \n"); }
                    }
                }
            }

    }
    /**
     * Posts command 19 and leaves m_need_reconnect false, unlike Connect_Device, which sets it
     * true.
     */
    public void AutoConnect_Device()
    {
    	Log.i("GraphCtrl", "GraphCtrl : AutoConnect " + m_device_name + " " + m_cIp + " " + m_User);
        last_live_chs = 0;
        last_live_auds = 0;
		Create_CtrlRecv_Thread();
        if (!is_connect_in_progress)
        {
            reConnectQRcode = true;
            Connect_Device_Lock.lock();
            is_connect_in_progress = true;
            Connect_Device_Lock.unlock();
            COMMAND_LOCK.lock();
            m_dcmd.d_id = 19;
            m_dcmd.ptr = null;
            COMMAND_LOCK.unlock();
            m_keep_running = true;
		    m_need_reconnect = false;
		    m_reconnect_time_count = 1;
            m_notifyDVR_disconnectedHandler = null;
            m_reconnectSuccessHandler = null;
        	for (int i = 0; i < 5; i++)
	        {
	       		if (m_dcmd.d_id == 0) break;
	            try { sleep(1000); } catch (InterruptedException e) { System.out.printf("sleep(1000) in method of AutoConnect_Device() \n"); }
        	}
		}
    }
    @Override
	public void Disconnect_Device(boolean destroy_thread)
    {
    	Log.i("GraphCtrl", "Disconnect_Device Start>" + destroy_thread);
    	m_need_reconnect = false;
    	// Stream retries are stopped before the disconnect command is posted.
    	if(netStream!=null)
    		netStream.StopRetry();
		COMMAND_LOCK.lock();
		// 17 is posted when the receive thread is to be destroyed, and 21 otherwise.
		m_dcmd.d_id = (destroy_thread) ? 17 : 21;
		m_dcmd.ptr = 0;
		COMMAND_LOCK.unlock();
		Connect_Device_Lock.lock();
	   	// Once this is set, Is_Connect_Data reports false until it is cleared again.
	   	m_DataRecv_Exit = true;
	   	Connect_Device_Lock.unlock();
		// Only a destroying disconnect clears m_keep_running and the connect flags. A plain
		// disconnect leaves them as they were.
		if (destroy_thread)
		{
			m_keep_running = false;
			is_connecting = false;
			is_connect_in_progress = false;
		}
		Log.i("GraphCtrl", "Disconnect_Device end");
    }
    boolean m_need_reconnect;
    boolean is_connect_in_progress;
	boolean is_connecting;
	byte m_state;
	boolean reConnectQRcode;
    String m_device_name;
    _DCOMMAND_ m_dcmd;
	boolean m_CtrlRecv_Exit, m_DataRecv_Exit;
	boolean m_is_status_after_sendpbcmd;
	int m_live_chs;
    int m_live_auds;
    int m_pb_chs, m_pb_auds;
    int m_pb_data_filter;
    EventStatusTag2 event_status;
    NetStream netStream;
	NetStream m_parent_netStream;
	int m_dev_type;
    Java_CtrlRecv_Thread_Create CtrlRecv_Thread = null;
    boolean m_keep_running;
	String m_User;
	boolean m_is_playback;
	boolean m_is_rtsp, m_is_support_rtsp, m_is_rtsp_playback;
	boolean ctrlLoopIsFinish;
	int m_channelWidth;
	int m_channelHeight;

    VtLiveChsParamTag3 m_VtLiveChsParam;
    VtChangePlayingChsTag m_VtChangePlayingChs;
    Message_Small_Tag m_ctrlMsg;
	 
    boolean bAck_AlarmNotify;
    int last_live_chs;
	int last_live_auds;
	int last_live_data_filter;
    String m_QRCode;
	
    /**
     * Returns 1 without sending when not connected or when the audio mask is unchanged. m_live_chs
     * and m_live_auds are updated either way.
     */
    public long SetLiveAudio(int liveAud)
    {
        m_ctrlMsg.clear();
        m_live_chs = last_live_chs;
        m_live_auds = liveAud;
        if (!is_connecting) return 1;
        if (liveAud == last_live_auds) return 1;
        
        m_VtLiveChsParam.liveChs = last_live_chs;
        m_VtLiveChsParam.liveAuds = liveAud;
        m_VtLiveChsParam.dataFilter = last_live_data_filter;
        m_ctrlMsg.cmd = 60;
        // 672 equals 12 + 16 + 128 + 4 + 16 + 128 + 368 when each record flag takes one byte,
        // matching the fields written below.
        m_ctrlMsg.param_len = 672;
        m_ctrlMsg.bAck = false;
        
        m_VtLiveChsParam.ext_length = 0;
        for (int i = 0; i < 16; i++)
        {
            m_VtLiveChsParam.is_record[i] = false;
            // Bit i of liveChs marks channel i live. Live channels get the current channel size
            // and the rest get 0 by 0.
            if ((m_VtLiveChsParam.liveChs & (1 << i)) > 0)
            {
                m_VtLiveChsParam.ch_width[i] = m_channelWidth;
                m_VtLiveChsParam.ch_height[i] = m_channelHeight;
            }
            else
            {
                m_VtLiveChsParam.ch_width[i] = 0;
                m_VtLiveChsParam.ch_height[i] = 0;
            }
        }
        // 144 covers the extension that follows, 16 one-byte flags plus 32 four-byte sizes (16 +
        // 128).
        m_VtLiveChsParam.ext_length = 144;
        // channels 16..31 are carried in the extension part
        for (int i = 0; i < 16; i++)
        {
            m_VtLiveChsParam.is_record_hi[i] = false;
            if ((m_VtLiveChsParam.liveChs & (1 << (i + 16))) > 0)
            {
                m_VtLiveChsParam.ch_width_hi[i] = m_channelWidth;
                m_VtLiveChsParam.ch_height_hi[i] = m_channelHeight;
            }
            else
            {
                m_VtLiveChsParam.ch_width_hi[i] = 0;
                m_VtLiveChsParam.ch_height_hi[i] = 0;
            }
        }

        // serialize the parameters little-endian into the message
        int cnt = 0;
        System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.liveChs)); cnt += Sizeof.sizeof(m_VtLiveChsParam.liveChs);
        System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.liveAuds)); cnt += Sizeof.sizeof(m_VtLiveChsParam.liveAuds);
        System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.dataFilter)); cnt += Sizeof.sizeof(m_VtLiveChsParam.dataFilter);
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.is_record[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.is_record[i]); }
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.ch_width[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]); }
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.ch_height[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]); }
        System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ext_length), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.ext_length)); cnt += Sizeof.sizeof(m_VtLiveChsParam.ext_length);
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_hi[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]); }
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_hi[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]); }
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_hi[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]); }
        for (int i = 0; i < 92; i++) { System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.reserved[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.reserved[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.reserved[i]); }

        // last_live_auds changes only on success, so after a failure the same value is sent again
        // on the next call.
        long result = SendMsg(m_ctrlMsg);
        if(result == 1)
        {
            // An audio mask of 0 also stops the local audio player.
            if (liveAud == 0) Audio_Struct.AudioThread_Player_Stop();
            last_live_auds = liveAud;
            return 1;
        }
        return -1;
    }

    public void Create_CtrlRecv_Thread()
    {
    	Log.i("GraphCtrl", "Create_CtrlRecv_Thread ctrlLoopIsFinish="+ctrlLoopIsFinish+" CtrlRecv_Thread="+CtrlRecv_Thread+" this="+this);
    	
	   // A second receive thread is never started while one is alive or while the previous loop
	   // has not finished.
	   if(CtrlRecv_Thread != null && CtrlRecv_Thread.isAlive() == true)
		   return;
	   if(ctrlLoopIsFinish==false)
		   return;
	   // The new loop starts with no command pending, state 0 and no connect in progress.
	   is_connect_in_progress = false;
       m_state = 0;
       m_dcmd.d_id = 0;
       m_CtrlRecv_Exit = false;
       CtrlRecv_Thread = new  Java_CtrlRecv_Thread_Create(); 
       CtrlRecv_Thread.start();
   }

    boolean Is_Alarm_Ack_back()
    {
        return bAck_AlarmNotify;
    }
    
	@Override
	public boolean Is_Connect_Ctrl() 
	{
		boolean isConnected = false;
		// For type 2, a missing parent stream means not connected. Other types need netStream to
		// be non-null.
		if (m_dev_type == 2)	// SW Sub channel refer to Main channel variables
		{
			if (m_parent_netStream != null && m_parent_netStream.Is_Connect_Ctrl() && ctrl_port_connected)
				isConnected = true;
		}
		else if (netStream.Is_Connect_Ctrl() && ctrl_port_connected)
		{
			isConnected = true;
		}
		return isConnected;
	}


	@Override
	public boolean Is_Connect_Data() 
	{
		boolean isConnected = false;
		if (m_dev_type == 2)	// SW Sub channel refer to Main channel variables
		{
			if (m_parent_netStream != null && m_parent_netStream.Is_Connect_Data() && !m_DataRecv_Exit && data_port_connected )
				isConnected = true;
		}
		else if (netStream.Is_Connect_Data() && !m_DataRecv_Exit && data_port_connected)
		{
			isConnected = true;
		}
		return isConnected;
	}

	@Override
	public boolean Is_Connect_State() {
		return (m_state == 1) ? true : false;
	}
	
    ////
    // Check whether the device's custom code group may be accessed by this app
    //
   private boolean checkCustomCode(_SystemInfo2_ si)
    {
		int dvr_custom_group = 0;
		int mobile_custom_group = 0;
		boolean bVaild = false;
	   
    	// A group of -1 means the code matched no known group.
    	dvr_custom_group = check_CustomCode(si.custCode);
    	mobile_custom_group = check_CustomCode(10);
    	
    	if(dvr_custom_group == -1 && mobile_custom_group == Message_H.CUSTOM_NUM.DEEPLET.get_value()){
    		bVaild = true;
    	}
		
    	// Equal groups pass, and this includes two unknown codes, both -1.
    	if (dvr_custom_group == mobile_custom_group)
    	{
    		bVaild = true;
    	}
    	
    	// Besides equal groups, only the specific cross-group pairs tested here pass.
    	if(dvr_custom_group == Message_H.CUSTOM_NUM.DEEPLET.get_value() && mobile_custom_group == -1){
    		bVaild = true;
    	}
    	
    	if (si.custCode == Message_H.CUSTOM_NUM.DEEPLET.get_list(Message_H.CUSTOM_NUM.DEEPLET.get_value())[1]){
    		if( mobile_custom_group == Message_H.CUSTOM_NUM.GKB.get_value()){
        		bVaild = true;
        	}else if( mobile_custom_group == Message_H.CUSTOM_NUM.TWG.get_value()){
        		bVaild = true;
        	}
    	}
    	
    	if(dvr_custom_group ==  Message_H.CUSTOM_NUM.TWG.get_value() && mobile_custom_group == Message_H.CUSTOM_NUM.DEEPLET.get_value() ){
    		bVaild = true;
    	}
    	
    	return bVaild;
    }
    
    int check_CustomCode(int custom){
		// Groups are tried in a fixed order and the first match wins, so a code listed in two
		// groups belongs to the earlier one.
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_KCA.length;i++){
    		if(custom == Message_H.CUSTOM_NUM.KCA.get_list(Message_H.CUSTOM_NUM.KCA.get_value())[i]){
    			return Message_H.CUSTOM_NUM.KCA.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_GKB.length;i++){
    		if(custom == Message_H.CUSTOM_NUM.GKB.get_list(Message_H.CUSTOM_NUM.GKB.get_value())[i]){
    			return Message_H.CUSTOM_NUM.GKB.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_SNAPAV.length;i++){
    		if(custom ==  Message_H.CUSTOM_NUM.SNAPAV.get_list(Message_H.CUSTOM_NUM.SNAPAV.get_value())[i]){
    			return Message_H.CUSTOM_NUM.SNAPAV.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_DEEPLET.length;i++){
    		if(custom ==  Message_H.CUSTOM_NUM.DEEPLET.get_list(Message_H.CUSTOM_NUM.DEEPLET.get_value())[i]){
    			return Message_H.CUSTOM_NUM.DEEPLET.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_AUVISS.length;i++){
    		if(custom ==  Message_H.CUSTOM_NUM.AUVISS.get_list(Message_H.CUSTOM_NUM.AUVISS.get_value())[i]){
    			return Message_H.CUSTOM_NUM.AUVISS.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_CHANNELVISION.length;i++){
    		if(custom ==  Message_H.CUSTOM_NUM.CHANNELVISION.get_list(Message_H.CUSTOM_NUM.CHANNELVISION.get_value())[i]){
    			return Message_H.CUSTOM_NUM.CHANNELVISION.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_TWG.length;i++){
    		if(custom == Message_H.CUSTOM_NUM.TWG.get_list(Message_H.CUSTOM_NUM.TWG.get_value())[i]){
    			return Message_H.CUSTOM_NUM.TWG.get_value();
    		}
    	}
    	return -1;
    }
    
    class Java_CtrlRecv_Thread_Create extends Thread {

        public Java_CtrlRecv_Thread_Create() {}

        @Override
        public void run() {
            // The thread ends when CtrlRecv_Proc returns.
            GraphCtrl.this.CtrlRecv_Proc();
            Log.i("GraphCtrl", "===== Java_CtrlRecv_Thread run ==> over over over over =====" + GraphCtrl.this.m_device_name);
        }
    }

	public long SetPBChs(int chs, int data_filter) 
	{
        m_ctrlMsg.clear();
        // A message is sent only when the channel mask changes. A change to data_filter alone is
        // recorded but not sent.
        if (m_pb_chs != chs)
        {
            m_VtChangePlayingChs.chs = chs;
            // Only the low 16 bits of the filter are sent.
            m_VtChangePlayingChs.dataFilter = data_filter & 0x0000FFFF;
            m_ctrlMsg.cmd = 20;
            m_ctrlMsg.param_len = 24;
            m_ctrlMsg.bAck = false;
            int cnt = 0;
            System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.chs), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtChangePlayingChs.chs)); cnt += Sizeof.sizeof(m_VtChangePlayingChs.chs);
            System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.dataFilter), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtChangePlayingChs.dataFilter));
            SendMsg(m_ctrlMsg);
        }
        m_pb_chs = chs;
        m_pb_data_filter = data_filter;
		// Returns 1 whatever SendMsg returned.
		return 1;
	}


	public boolean IsStatusAfterSendPBCmd() {
		// Always false outside playback.
		if(!m_is_playback) return false;
		return m_is_status_after_sendpbcmd;
	}
	public int PB_State() {
		return event_status.pb_state;
	}

	public long SetPBAudio(int pb_aud)
	{
    	// When not connected this returns -1 and m_pb_auds is left unchanged.
    	if (!is_connecting) return -1;
    	// A playback audio mask of 0 stops the local audio player.
    	if(pb_aud==0)	Audio_Struct.AudioThread_Player_Stop();
    	m_pb_auds = pb_aud;
    	return 1;
	}


}
