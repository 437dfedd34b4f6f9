package velvitro.tw.com.auviss;

import android.util.Log;

/**
 * Issues playback and log requests as request/reply exchanges. Every request reuses the one
 * m_ctrlMsg buffer, so one request must finish building and sending it before another begins. Each
 * method returns 1 on success and -1 otherwise.
 */
class GraphCtrl extends Thread implements GraphCtrl_H
{
	boolean bAck_ClosePlayback;
	boolean bAck_GetLog;
	boolean bAck_OpenPlayback;
	boolean bAck_SetPlaybackCmd;
	boolean bGet_Ok;
	boolean bSet_Ok;
	Message_H.PB_ENUM pb_enum_var;
	VtGetLog2Tag VtGetLog2;
	VtAckGetLogHeadTag VtAckGetLogHead;
	_LOG_LIST_DATA_ m_Log_List_Data;
	_Log_ m_Log;
	VtSetPlaybackCmdTagEx m_VtSetPlaybackCmdEx;
	my_tm my_tm_ClassSize;
	VtAckGetLogTag2 ack_log_ptr;
	_SystemInfo2_ sys_info;
	Message_Small_Tag m_ctrlMsg;
	boolean is_connecting;
	boolean m_is_playback;
	boolean m_is_status_after_sendpbcmd;

	@Override
	public long OpenPlaybackTs(_VtOpenPlaybackTsTag open_param)
	{
		Log.i( "GraphCtrl", "======== OpenPlaybackTs ========" );
		// Returns -1 without sending when open_param is null.
		long ret = -1;
		int Len_VtOpenPlaybackTs_num ;
		int PosIndex = 0 ;
		if ( open_param != null )
		{
			m_ctrlMsg.clear();
			m_ctrlMsg.cmd = 54;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0 ;
			
			/* parameter block: log list entry followed by the playback time */
			Len_VtOpenPlaybackTs_num = Sizeof.sizeof(my_tm_ClassSize) + Sizeof.sizeof(m_Log_List_Data);
			m_ctrlMsg.param_len = Len_VtOpenPlaybackTs_num ;
			
			// Wire order is the log entry (time, node_id, ch, event_type, source_id, hdd_id,
			// prealarm_time, chs_hi), then the nine tm ints from tm_sec to tm_isdst. The bytes
			// written here must add up to param_len above, because param_len is taken from the
			// class sizes and not from PosIndex.
			System.arraycopy(Converter.Int2ByteLH(open_param.lld.time), 0, m_ctrlMsg.param, PosIndex, Sizeof.sizeof(open_param.lld.time));
			PosIndex += Sizeof.sizeof(open_param.lld.time);
			System.arraycopy(Converter.Int2ByteLH(open_param.lld.node_id), 0, m_ctrlMsg.param, PosIndex, Sizeof.sizeof(open_param.lld.node_id));
			PosIndex += Sizeof.sizeof(open_param.lld.node_id);
			System.arraycopy(Converter.Short2ByteLH(open_param.lld.ch), 0, m_ctrlMsg.param, PosIndex, Sizeof.sizeof(open_param.lld.ch));
			PosIndex += Sizeof.sizeof(open_param.lld.ch);
			m_ctrlMsg.param[PosIndex] = open_param.lld.event_type;
			PosIndex += Sizeof.sizeof(open_param.lld.event_type);
			m_ctrlMsg.param[PosIndex] = open_param.lld.source_id;
			PosIndex += Sizeof.sizeof(open_param.lld.source_id);
			m_ctrlMsg.param[PosIndex] = open_param.lld.hdd_id;
			PosIndex += Sizeof.sizeof(open_param.lld.hdd_id);
			m_ctrlMsg.param[PosIndex] = open_param.lld.prealarm_time;
			PosIndex += Sizeof.sizeof(open_param.lld.prealarm_time);
			System.arraycopy(Converter.Short2ByteLH(open_param.lld.chs_hi), 0, m_ctrlMsg.param, PosIndex, Sizeof.sizeof(open_param.lld.chs_hi));
			PosIndex += Sizeof.sizeof(open_param.lld.chs_hi);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_sec), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_sec));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_sec);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_min), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_min));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_min);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_hour), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_hour));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_hour);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mday), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_mday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_mday);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mon), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_mon));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_mon);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_year), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_year));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_year);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_wday), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_wday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_wday);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_yday), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_yday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_yday);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_isdst), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_isdst));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_isdst);
			
			// Cleared before sending, so only an acknowledgement that arrives after this send can
			// count.
			bAck_OpenPlayback = false;
			
			ret = SendMsg(m_ctrlMsg); // send command to server
			
			// Set before the reply is checked, so it is true after any non-null call, even one
			// that returns -1.
			m_is_playback = true;
			if ( ret == 1 )
			{
			    // Success needs both the wait to succeed and the server to report bSet_Ok. Each
			    // command waits on its own first WaitFlag argument.
			    if ( WaitFlag(3, 10) && bSet_Ok)
			    {
			    	Log.i("GraphCtrl", "OpenPlaybackTs No Error");
			    	
			    	ret = 1;
			    }
			    else
			    	ret = -1;
			}
			else
				ret = -1;
		}
		else
			ret = -1;	
		
		return ret;
	}
	
	@Override
	public long ClosePlayback()
	{
		long ret = -1;
		
		Log.i( "GraphCtrl", "======== ClosePlayback ========" );
		
		// When not connected, nothing is sent and -1 is returned.
		if ( is_connecting )
		{
			m_ctrlMsg.clear();
			m_ctrlMsg.cmd = 55;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0 ;
			
			bAck_ClosePlayback = false;
			// The playback flags are cleared before sending, so local state reads as closed even
			// when the server does not confirm.
			m_is_playback = false;
			m_is_status_after_sendpbcmd = false;
			ret = SendMsg(m_ctrlMsg);	// send command to server
			if ( ret == 1 )
			{
			    if ( WaitFlag(0, 10) && bSet_Ok)
			    	ret = 1;
			    else
			    	ret = -1;
			}
			else
				ret = -1;
		}
		
		return ret;
	}

	@Override
	public long SetPlaybackCmd(int cmd, short unit, short value)
	{
		long ret = -1;
		
		int pos_index = 0;
		 
		Log.i( "GraphCtrl", "======== SetPlaybackCmd cmd="+cmd+" unit="+unit+" value="+value );
		
		m_VtSetPlaybackCmdEx.clear();
		
		// Example: cmd 0x00030002 gives cmd_org 3 and cmd_index 2, so speed becomes 2.
		int cmd_org = (cmd >> 16) & 0x0000ffff ;  /* upper 16 bits: speed level */
		int cmd_index = cmd & 0x0000ffff ;        /* lower 16 bits: playback command */
		
		m_VtSetPlaybackCmdEx.cmd = cmd_index;
		pb_enum_var = Message_H.PB_ENUM.PB_PLAY;
		// nMedia is 3 only for PB_PLAY and 1 for every other command.
		m_VtSetPlaybackCmdEx.nMedia = (pb_enum_var.get_value() == cmd_index) ? 3 : 1;
		
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = 57;
		m_ctrlMsg.bAck = true;
		
		// A speed level of 0 or above 6 leaves speed at -1.
		m_VtSetPlaybackCmdEx.speed = -1;
		if (( cmd_org >= 1 ) && ( cmd_org <= 6) )
			m_VtSetPlaybackCmdEx.speed = cmd_org - 1;
		
		/* cmd, nMedia, speed, unit, value and 28 reserved bytes */
		m_ctrlMsg.param_len =
		Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd) +
		Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia) +
		Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed) +
		Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit) +
		Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue) + 28;
		
		m_VtSetPlaybackCmdEx.wUnit = unit;
		m_VtSetPlaybackCmdEx.wValue = value;
		
		System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.cmd), 0, m_ctrlMsg.param, pos_index, Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd));
		pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd);
		
		System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.nMedia), 0, m_ctrlMsg.param, pos_index, Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia));
		pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia);
		
		System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.speed), 0, m_ctrlMsg.param, pos_index, Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed));
		pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed);
		
		/* unit and value are only written for go-back when the device reports field flag 0x20 */
		if ( ((sys_info.dwAddFields & 0x20) > 0) && (cmd_index == Message_H.PB_ENUM.PB_GO_BACK.get_value()) )
		{
			System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wUnit), 0, m_ctrlMsg.param, pos_index, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit));
			pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);
			
			System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wValue), 0, m_ctrlMsg.param, pos_index, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue));
			pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);
		}
		else
		{
			// The offset still advances past unit and value, so the 28 reserved bytes start at the
			// same position whichever branch runs.
			pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);
			pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);
		}
		for (int k = 0; k < 28; k++)
		{
			m_ctrlMsg.param[pos_index] = 0;
			pos_index += 1;
		}
		
		bAck_SetPlaybackCmd = false;
		
		ret = SendMsg(m_ctrlMsg);	// send command to server
		
		if ( ret == 1 )
		{   
			if ( WaitFlag(4, 10) && bSet_Ok)
			{
				Log.i("GraphCtrl", "SetPlaybackCmd No Error");
				ret = 1;
			}
			else
				ret = -1;
		}
		else
			ret = -1;
		
		return ret;
	}

	@Override
	public long GetLog( VtGetLog2Tag get_log, VtAckGetLogTag2 ack_get_log )
	{
		long ret = -1;
		int ptr_index = 0;

		System.out.println( "============== GraphCtrl GetLog(2) ================" );
		
		m_ctrlMsg.clear();
		
		// m_ctrlMsg is cleared even when this early return follows.
		if ( !is_connecting || ( ack_get_log == null ) || ( get_log == null) )
		{
			System.out.println( "============== GraphCtrl GetLog(2) C ================" );
			return ret;
		}
		
		m_ctrlMsg.cmd = 53;
		m_ctrlMsg.bAck = true;
		m_ctrlMsg.param_len =  Sizeof.sizeof(VtGetLog2)+ Sizeof.sizeof(VtGetLog2.reserved) - 4 ;
		
		System.out.printf( "set bAck_GetLog = false\n" );
		bAck_GetLog = false;
		// Wire order: isEvent byte, isReset byte, actType, readNumber, srcId, eventType byte,
		// alarm_srcId, then the reserved bytes.
		m_ctrlMsg.param[ptr_index] = (byte) (get_log.isEvent ? 1 : 0);
		ptr_index += 1;
		m_ctrlMsg.param[ptr_index] = (byte) (get_log.isReset ? 1 : 0);
		ptr_index += 1;
		System.arraycopy(Converter.Int2ByteLH(get_log.actType), 0, m_ctrlMsg.param, ptr_index, Sizeof.sizeof(get_log.actType));
		ptr_index = ptr_index + Sizeof.sizeof(get_log.actType);
		System.arraycopy(Converter.Int2ByteLH(get_log.readNumber), 0, m_ctrlMsg.param, ptr_index, Sizeof.sizeof(get_log.readNumber));
		ptr_index += Sizeof.sizeof(get_log.readNumber);
		System.arraycopy(Converter.Int2ByteLH(get_log.srcId), 0, m_ctrlMsg.param, ptr_index, Sizeof.sizeof(get_log.srcId));
		ptr_index += Sizeof.sizeof(get_log.srcId);
		m_ctrlMsg.param[ptr_index] = get_log.eventType;
		ptr_index += 1;
		System.arraycopy(Converter.Int2ByteLH(get_log.alarm_srcId), 0, m_ctrlMsg.param, ptr_index, Sizeof.sizeof(get_log.alarm_srcId));
		ptr_index += Sizeof.sizeof(get_log.alarm_srcId);
		
		System.arraycopy(get_log.reserved, 0, m_ctrlMsg.param, ptr_index, Sizeof.sizeof(get_log.reserved));
		ptr_index = ptr_index + Sizeof.sizeof(get_log.reserved) ;
		
		// ack_log_ptr refers to the caller's object from here on, before the request is sent.
		ack_log_ptr  = ack_get_log ;
		boolean ret_tmp_2 = false;
		
		long ret_tmp = SendMsg(m_ctrlMsg);
		if (ret_tmp == 1)
		{
			// This overload waits with 20 as the second argument. The three-argument overload uses
			// 10.
			ret_tmp_2 = WaitFlag(1, 20);
			if ( (ret_tmp_2) && (bGet_Ok) )
			{
				int size;
					
				ack_get_log.isEvent = ack_log_ptr.isEvent ;
				ack_get_log.readNumber = ack_log_ptr.readNumber ;
		
				if (ack_log_ptr.isEvent)
				{
					// size only feeds the printout below. Entries are copied field by field.
					size = Sizeof.sizeof(m_Log_List_Data);
				}
				else
				{
					size = Sizeof.sizeof(m_Log);
				}
				System.out.printf("size =  %d\n", size);
				
				// Example: readNumber 50 with arrays of 32 and 40 copies 32 entries. A readNumber
				// of 0 or below copies none.
				int log_count = Math.min(ack_log_ptr.readNumber,
						Math.min(ack_log_ptr.data.logListData.length, ack_get_log.data.logListData.length));
				for (int ack_log_ptr_index = 0; ack_log_ptr_index < log_count; ack_log_ptr_index++)
				{	
					ack_get_log.data.logListData[ack_log_ptr_index].ch = ack_log_ptr.data.logListData[ack_log_ptr_index].ch ;
					ack_get_log.data.logListData[ack_log_ptr_index].event_type = ack_log_ptr.data.logListData[ack_log_ptr_index].event_type ;
					ack_get_log.data.logListData[ack_log_ptr_index].hdd_id = ack_log_ptr.data.logListData[ack_log_ptr_index].hdd_id ;
					ack_get_log.data.logListData[ack_log_ptr_index].node_id = ack_log_ptr.data.logListData[ack_log_ptr_index].node_id ;
					ack_get_log.data.logListData[ack_log_ptr_index].prealarm_time = ack_log_ptr.data.logListData[ack_log_ptr_index].prealarm_time ;
					ack_get_log.data.logListData[ack_log_ptr_index].reserved = ack_log_ptr.data.logListData[ack_log_ptr_index].reserved ;
					ack_get_log.data.logListData[ack_log_ptr_index].source_id = ack_log_ptr.data.logListData[ack_log_ptr_index].source_id ;
					ack_get_log.data.logListData[ack_log_ptr_index].time = ack_log_ptr.data.logListData[ack_log_ptr_index].time ;
					ack_get_log.data.logListData[ack_log_ptr_index].with_log = ack_log_ptr.data.logListData[ack_log_ptr_index].with_log ;
				}
				System.out.println( "============== GraphCtrl GetLog(2) Finished! ================" );
				return 1 ;
			}
		}
		
		System.out.println( "GraphCtrl GetLog(2)   return Config_H.E_FAIL;" );
		System.out.printf( "ret_tmp: %d \t ret_tmp_2: %s \t bGet_Ok: %s\n", ret_tmp, ret_tmp_2 ? "true":"false", bGet_Ok ? "true":"false" );
		System.out.println( "============== GraphCtrl GetLog(2) B ================" );
		ret = -1;
		
		return ret;	
	}
	
	@Override
	public long GetLog(String dev_name, VtGetLog2Tag get_log, VtAckGetLogTag2 ack_get_log )
	{
		long ret = -1;
		int Index = 0 ;
		
		System.out.println( "============== GraphCtrl GetLog(3) ================" );
		
		m_ctrlMsg.clear();
		
		if ( !is_connecting || ( ack_get_log == null ) || ( get_log == null) )
			return ret;
		
		m_ctrlMsg.cmd = 53;
		m_ctrlMsg.bAck = true;
		m_ctrlMsg.param_len =  Sizeof.sizeof(VtGetLog2)+ Sizeof.sizeof(VtGetLog2.reserved) - 4 ;
		
		System.out.printf( "set bAck_GetLog = false\n" );
		bAck_GetLog = false;
		m_ctrlMsg.param[Index] = (byte) (get_log.isEvent ? 1 : 0);
		Index += 1;
		m_ctrlMsg.param[Index] = (byte) (get_log.isReset ? 1 : 0);
		Index += 1;
		System.arraycopy(Converter.Int2ByteLH(get_log.actType), 0, m_ctrlMsg.param, Index, Sizeof.sizeof(get_log.actType));
		Index = Index + Sizeof.sizeof(get_log.actType);
		System.arraycopy(Converter.Int2ByteLH(get_log.readNumber), 0, m_ctrlMsg.param, Index, Sizeof.sizeof(get_log.readNumber));
		Index += Sizeof.sizeof(get_log.readNumber);
		System.arraycopy(Converter.Int2ByteLH(get_log.srcId), 0, m_ctrlMsg.param, Index, Sizeof.sizeof(get_log.srcId));
		Index += Sizeof.sizeof(get_log.srcId);
		m_ctrlMsg.param[Index] = get_log.eventType;
		Index += 1;
		System.arraycopy(Converter.Int2ByteLH(get_log.alarm_srcId), 0, m_ctrlMsg.param, Index, Sizeof.sizeof(get_log.alarm_srcId));
		Index += Sizeof.sizeof(get_log.alarm_srcId);
		
		System.arraycopy(get_log.reserved, 0, m_ctrlMsg.param, Index, Sizeof.sizeof(get_log.reserved));
		Index = Index + Sizeof.sizeof(get_log.reserved) ;
		
		ack_log_ptr = ack_get_log ;
		long ret_tmp = SendMsg(m_ctrlMsg);
		
		if ( ret_tmp == 1 )
		{
			if ( ( WaitFlag(1, 10) ) && ( bGet_Ok ) )
		 	{
				int size;
				
				System.arraycopy(ack_log_ptr, 0, ack_get_log, 0,  Sizeof.sizeof(VtAckGetLogHead));
		
				if (ack_log_ptr.isEvent)
				{
					size = Sizeof.sizeof(m_Log_List_Data);
				}
				else
				{
					size = Sizeof.sizeof(m_Log);
				}	
				
				// This is an element count for the arraycopy below, so readNumber is scaled by the
				// entry size before clamping. Example: readNumber 5 and size 16 give 80, which is
				// then cut to the shorter array length. A negative product becomes 0.
				int ack_log_ptr_len = ack_log_ptr.readNumber * size ;
				ack_log_ptr_len = Math.max(0, Math.min(ack_log_ptr_len,
						Math.min(ack_log_ptr.data.logListData.length, ack_get_log.data.logListData.length)));
	   
				System.arraycopy(ack_log_ptr.data.logListData, 0, ack_get_log.data.logListData, 0,  ack_log_ptr_len);
				System.out.printf("ack_log_ptr.readNumber %d" , ack_log_ptr.readNumber);
				
				ret = 1 ;
			 } 			
			else
				ret = -1;
		}
		else
			ret = -1;
		
		return ret;
	}
}
