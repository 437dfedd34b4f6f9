package velvitro.tw.com.auviss;
import android.util.Log;

/**
 * Control channel to one device. Each request fills a shared message, sends it, and for
 * acknowledged commands waits with WaitFlag. Methods return 1 on success and -1 on failure.
 */
class GraphCtrl extends Thread implements GraphCtrl_H
{
	String m_device_name;
	int m_vediostream_Type;

	// share mem
	byte[] add_share_mem_data;

	NetStream netStream;
	VtAudioBroadcastTag m_VtAudioBroadcast;

	EventStatusTag2 event_status;

	Message_Tag m_ctrlMessage;

	Message_Small_Tag m_ctrlMsg;

	GpsData_Tag m_lastGps_live;
	GpsData_Tag m_lastGps_pb;

	boolean bRegister_Ok;
	boolean bAck_AlarmNotify;
	byte m_Register_status;

	boolean is_connecting;

	boolean bSet_Ok;
	boolean bGet_Ok;

	boolean bGet_Additional_Cfg_Ok;
	boolean bAck_AddShareMemsAccess;

	boolean bAck_AudioBroadCast;

	boolean bAck_GetAlarmOState;
	short alarm_o;

	byte m_state;

	boolean bAck_Login;

	boolean bAck_Reboot;

	boolean can_play_remote_audio;

	int m_dev_type;
	int m_current_magic_no;
	NetStream m_parent_netStream;

	public long ShareMemAccess(int d_id, NetworkEx_Tag network_ex_data, int size)
	{
		Log.i("ShareMemAccess", "=== get NetworkEx_Tag ===");
		int ptr_index = 0;

		Message_Tag msg = new Message_Tag();
		// Only ids above 19 are requested, and only while connected, with size at most 0x1000.
		// Otherwise nothing is sent and -1 is returned. The request carries counts and then d_id,
		// both written low byte first.
		if ((d_id > 19) && is_connecting && (size <= 0x1000))
		{
			VtGetAddShareMemsTag get_mem = new VtGetAddShareMemsTag();
			get_mem.counts = 1;
			get_mem.share_mem_id[0] = 0x11;
			msg.cmd = (short) 0x00000011;
			msg.bAck = true;
			msg.param_len = Sizeof.sizeof(get_mem.counts) + Sizeof.sizeof(d_id);
			System.arraycopy(Converter.Int2ByteLH(get_mem.counts), 0, msg.param, 0, Sizeof.sizeof(get_mem.counts));
			System.arraycopy(Converter.Int2ByteLH(d_id), 0, msg.param, Sizeof.sizeof(get_mem.counts), Sizeof.sizeof(d_id));


			bAck_AddShareMemsAccess = false;
			if ((SendMsg(msg) == 1L) && WaitFlag(10, 10))
			{
				if (bGet_Additional_Cfg_Ok)
				{
					VtAddShareMemsAccessTag get_addmem_ptr = new VtAddShareMemsAccessTag();
					// decode...
					get_addmem_ptr.counts = 0x000000ff & add_share_mem_data[0];
					get_addmem_ptr.counts |= ((0x000000ff & add_share_mem_data[1]) << 8);
					get_addmem_ptr.counts |= ((0x000000ff & add_share_mem_data[2]) << 16);
					get_addmem_ptr.counts |= ((0x000000ff & add_share_mem_data[3]) << 24);
					get_addmem_ptr.mem.share_mem_id = 0x000000ff & add_share_mem_data[4];
					get_addmem_ptr.mem.share_mem_id |= ((0x000000ff & add_share_mem_data[5]) << 8);
					get_addmem_ptr.mem.share_mem_id |= ((0x000000ff & add_share_mem_data[6]) << 16);
					get_addmem_ptr.mem.share_mem_id |= ((0x000000ff & add_share_mem_data[7]) << 24);
					get_addmem_ptr.mem.length = 0x000000ff & add_share_mem_data[8];
					get_addmem_ptr.mem.length |= ((0x000000ff & add_share_mem_data[9]) << 8);
					get_addmem_ptr.mem.length |= ((0x000000ff & add_share_mem_data[10]) << 16);
					get_addmem_ptr.mem.length |= ((0x000000ff & add_share_mem_data[11]) << 24);

					// After the 12-byte header the fixed layout is: dvr_name 17 bytes, then 5 urls
					// of 81 bytes (405 bytes), two 2-byte ports, then 4 filter entries of 6 bytes
					// (24 bytes), then four single bytes. That ends at offset 466. The fields must
					// be read in exactly this order.
					ptr_index += 12;

					network_ex_data.dvr_name = Converter.convertByteArrayToCharArray(add_share_mem_data, ptr_index, 17);
					ptr_index += 17;
					for (int i1 = 0; i1 < 5; i1++)
						for (int j = 0; j < 81; j++)
						{
							network_ex_data.cms_url[i1][j] = add_share_mem_data[ptr_index];
							ptr_index++;
						}

					network_ex_data.ftp_port = (short) (0x00FF & add_share_mem_data[ptr_index]);
					network_ex_data.ftp_port |= ((0x00FF & add_share_mem_data[ptr_index + 1]) << 8);
					ptr_index += 2;
					network_ex_data.smtp_port = (short) (0x00FF & add_share_mem_data[ptr_index]);
					network_ex_data.smtp_port = (short) (network_ex_data.smtp_port | ((0x00FF & add_share_mem_data[ptr_index + 1]) << 8));
					ptr_index += 2;

					for (int i1 = 0; i1 < 4; i1++)
						for (int j = 0; j < 6; j++)
						{
							network_ex_data.filter_ip_bcd[i1][j] = add_share_mem_data[ptr_index];
							ptr_index++;
						}

					network_ex_data.misc = add_share_mem_data[ptr_index];
					ptr_index++;
					network_ex_data.push_alarm = add_share_mem_data[ptr_index];
					ptr_index++;
					network_ex_data.dynamic_type = add_share_mem_data[ptr_index];
					ptr_index++;
					network_ex_data.reserved = add_share_mem_data[ptr_index];
					ptr_index++;

					return 1L;
				}

			}
		}

		return -1L;
	}

	public void sendObjImage(Obj_UIImageView objArrayView_tmp)
	{
	}

	public long SendPtzKey(VtSendPtzKeyTag ptzKey)
	{
		this.is_connecting = true;
		m_ctrlMsg.clear();
		System.out.println("SendPtzKey ...");
		if (this.is_connecting && (ptzKey != null))
		{
			m_ctrlMsg.cmd = 13;
			m_ctrlMsg.bAck = false;
			int ptr = 0;
			// The layout is keyState in one byte, then keyCode and ch as little-endian shorts,
			// then param as a little-endian int.
			m_ctrlMsg.param[0] = ptzKey.keyState;

			ptr += Sizeof.sizeof(ptzKey.keyState);
			System.arraycopy(Converter.Short2ByteLH(ptzKey.keyCode), 0, m_ctrlMsg.param, ptr, Sizeof.sizeof(ptzKey.keyCode));

			ptr += Sizeof.sizeof(ptzKey.keyCode);
			System.arraycopy(Converter.Short2ByteLH(ptzKey.ch), 0, m_ctrlMsg.param, ptr, Sizeof.sizeof(ptzKey.ch));

			ptr += Sizeof.sizeof(ptzKey.ch);
			System.arraycopy(Converter.Int2ByteLH(ptzKey.param), 0, m_ctrlMsg.param, ptr, Sizeof.sizeof(ptzKey.param));

			ptr += Sizeof.sizeof(ptzKey.param);
			for (int i = 0; i < ptr; i++)
			{
				System.out.println("" + " " + m_ctrlMsg.param[i]);
			}

			// The length sent is the size of the whole tag, not the ptr total built above.
			m_ctrlMsg.param_len = Sizeof.sizeof(ptzKey);

			long iError = SendMsg(m_ctrlMsg);
			if (iError == 1L)
			{
				System.out.printf("SendPtzKey msg.cmd : %d msg.bAck : %b msg.param_len : %d", m_ctrlMsg.cmd, m_ctrlMsg.bAck, m_ctrlMsg.param_len);
				return 1L;
			}
			else
			{
				return -1L;
			}

		}
		return -1L;
	}

	// get current device time
	public long getTime()
	{
		return 0;
	}

	public boolean GetAlarmExtensionIsSupport()
	{
		// Any positive value counts as supported.
		if (event_status.is_alarmEx_support > 0)
			return true;
		else
			return false;
	}

	public long GetAlarmExtension(Alarm_state aiex)
	{
		aiex.alarmEx_State = event_status.wAIEx;
		return 1L;
	}

	// get current alarm inputs
	public long GetAlarmIn(Alarm_state ao)
	{
		ao.alarmIn_State = event_status.wAI;
		return 1L;
	}

	// get current alarm outputs
	public long GetAlarmOut(Alarm_state ao)
	{

		// Zeroed first so every failure path leaves no outputs reported.
		ao.alarmOut_State = 0x0000;

		m_ctrlMsg.clear();
		if (is_connecting)
		{
			m_ctrlMsg.cmd = 44;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;
			bAck_GetAlarmOState = false;
			long iError = SendMsg(m_ctrlMsg);
			if ((iError == 1L) && WaitFlag(6, 10))
			{
				if (bGet_Ok)
				{
					System.out.println("bAck_GetAlarmOState OK");
					// alarm_o is only copied when the wait succeeded and bGet_Ok is set.
					ao.alarmOut_State = alarm_o;
					return 1L;
				}
				else
				{
					return -1L;
				}

			}
			else
			{
				return -1L;
			}
		}
		else
		{
			return -1L;
		}
	}

	// trigger alarm outputs
	public long TriggerAlarmOut(long ao)
	{
		long ioError = 0;

		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = 43;
		m_ctrlMsg.bAck = false;
		m_ctrlMsg.param_len = Sizeof.sizeof(ao);
		// The whole long is sent low byte first. No acknowledgement is awaited, so 1 means only
		// that the send succeeded.
		System.arraycopy(Converter.Long2ByteLH(ao), 0, m_ctrlMsg.param, 0, m_ctrlMsg.param_len);
		System.out.println("VTC_TRIGGER_ALARM_O send");
		if (SendMsg(m_ctrlMsg) == 1L)
		{
			System.out.println("VTC_TRIGGER_ALARM_O send OK");
			ioError = 1L;
		}
		else
			ioError = -1L;
		return ioError;
	}

	public long Reboot()
	{
		System.out.println("Reboot");
		System.out.println("Reboot ===   m_state :" + m_state);
		return RebootThread();
	}

	/**
	 * Polls once a second for at most 60 tries until connected and logged in, and returns -1 if
	 * that never happens. An interrupt is only printed and does not end the wait.
	 */
	public long RebootThread()
	{
		int retry = 60;
		long ret = -1L;

		// wait up to 60 seconds for the connection and login
		while ((!is_connecting) || (bAck_Login == false))
		{
			System.out.println("TRY " + retry);
			retry--;
			try
			{
				// sleep is static, so this pauses the calling thread, not this Thread object.
				this.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if (retry == 0)
				return ret;
		}

		System.out.println("Connect");

		m_ctrlMsg.clear();

		if (is_connecting)
		{
			System.out.println("Send Reboot");
			m_ctrlMsg.cmd = 47;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;
			bAck_Reboot = false;

			if ((SendMsg(m_ctrlMsg) == 1L) && WaitFlag(7, 20))
			{
				if (bSet_Ok)
					ret = 1L;
				else
					ret = -1L;
			}
			else
				ret = -1L;
		}
		return ret;
	}

	@Override
	public long AudioBroadcast(boolean bOn)
	{
		long ret = -1L;
		System.out.println("=============== AudioBroadcast() ================\n");
		m_ctrlMsg.clear();
		// Device type 1 gets no broadcast command and always returns -1.
		if (m_dev_type != 1)
		{
			if (bOn)
			{
				// The local flag changes even if the command is not sent because there is no
				// connection.
				can_play_remote_audio = true;
				if (!is_connecting)
				{
					System.out.println("=====  !is_connecting ======");
					ret = -1L;
				}
				else
				{
					System.out.println("===== is_connecting() =====");
					m_ctrlMsg.cmd = 11;
					m_ctrlMsg.bAck = true;
					m_ctrlMsg.param_len = Sizeof.sizeof(m_VtAudioBroadcast);
					// icmd 0 starts the broadcast. icmd 1 stops it.
					m_VtAudioBroadcast.icmd = 0;
					bAck_AudioBroadCast = false;
					System.arraycopy(Converter.Int2ByteLH(m_VtAudioBroadcast.icmd), 0, m_ctrlMsg.param, 0, Sizeof.sizeof(m_VtAudioBroadcast.icmd));
					System.out.println("===== SendMsg() WaitFlag(8, 20) bSet_Ok=" + bSet_Ok + "=====");
					if ((SendMsg(m_ctrlMsg) == 1L) && WaitFlag(8, 20))
					{
						if (bSet_Ok)
						{
							System.out.println("=== " + "Config_H.NOERROR" + " === ( bOn )");
							ret = 1L;
						}
						else
						{
							System.out.println("=== " + "ERR" + " === ( bOn  )");
							ret = -1L;
						}
					}
					else
					{
						System.out.println("=== " + "ERR" + " === ( bOn  )");
						ret = -1L;
					}
				}
			}
			else
			{
				// The stop path sends without checking is_connecting, and success depends only on
				// the send and the wait, not on bSet_Ok.
				can_play_remote_audio = false;
				m_ctrlMsg.cmd = 11;
				m_ctrlMsg.bAck = true;
				m_ctrlMsg.param_len = Sizeof.sizeof(m_VtAudioBroadcast);
				m_VtAudioBroadcast.icmd = 1;
				bAck_AudioBroadCast = false;
				System.arraycopy(Converter.Int2ByteLH(m_VtAudioBroadcast.icmd), 0, m_ctrlMsg.param, 0, Sizeof.sizeof(m_VtAudioBroadcast.icmd));
				if ((SendMsg(m_ctrlMsg) == 1L) && WaitFlag(8, 20))
				{
					System.out.println("=== " + "Config_H.NOERROR" + " === ( !bOn )");
					ret = 1L;
				}
				else
				{
					System.out.println("=== " + "ERR" + " === ( !bOn )");
					ret = -1L;
				}
			}
		}
		return ret;
	}

	public boolean RegisterAlarmNotify(boolean bRegister, Reg_AlarmNotify_Param param)
	{

		Log.i("GCM", "=== RegisterAlarmNotify() === dvr_name=" + param.dvr_name);
		m_ctrlMessage.clear();

		int Reg_AlarmNotify_Paramlen = Sizeof.sizeof(param.version) + Sizeof.sizeof(param.m_mobile_id) + 33 + 17 + 81 + Sizeof.sizeof(param.is_first_send)
				+ Sizeof.sizeof(param.control_port) + Sizeof.sizeof(param.reserved) + Sizeof.sizeof(param.token_length) + 1024;
		if (bRegister)
			m_ctrlMessage.cmd = 66;
		else
			m_ctrlMessage.cmd = 67;
		m_ctrlMessage.param_len = Reg_AlarmNotify_Paramlen;
		m_ctrlMessage.bAck = true;
		bAck_AlarmNotify = false;
		bRegister_Ok = false;
		int ptr = 0;
		System.arraycopy(Converter.Short2ByteLH(param.version), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.version));
		ptr += Sizeof.sizeof(param.version);
		System.arraycopy(Converter.Int2ByteLH(param.m_mobile_id), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.m_mobile_id));
		ptr += Sizeof.sizeof(param.m_mobile_id);
		System.arraycopy(param.app_name.getBytes(), 0, m_ctrlMessage.param, ptr, param.app_name.getBytes().length);
		// Each text field takes a fixed slot (app_name 33, dvr_name 17, dvr_url 81, token 1024),
		// and ptr moves by the slot size rather than the string length. This keeps every later
		// field at the same offset. Bytes a shorter string leaves in its slot are whatever clear()
		// put there.
		ptr += 33;
		// dvr_name and dvr_url are cut to their slot size so they cannot run into the next field.
		if (param.dvr_name.getBytes().length > 17)
			System.arraycopy(param.dvr_name.getBytes(), 0, m_ctrlMessage.param, ptr, 17);
		else
			System.arraycopy(param.dvr_name.getBytes(), 0, m_ctrlMessage.param, ptr, param.dvr_name.getBytes().length);
		ptr += 17;
		if (param.dvr_url.getBytes().length > 81)
			System.arraycopy(param.dvr_url.getBytes(), 0, m_ctrlMessage.param, ptr, 81);
		else
			System.arraycopy(param.dvr_url.getBytes(), 0, m_ctrlMessage.param, ptr, param.dvr_url.getBytes().length);
		ptr += 81;

		System.arraycopy(Converter.Bool2ByteLH(param.is_first_send), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.is_first_send));
		ptr += Sizeof.sizeof(param.is_first_send);
		System.arraycopy(Converter.Short2ByteLH(param.control_port), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.control_port));
		ptr += Sizeof.sizeof(param.control_port);
		System.arraycopy(param.reserved, 0, m_ctrlMessage.param, ptr, param.reserved.length);
		ptr += param.reserved.length;
		System.arraycopy(Converter.Short2ByteLH(param.token_length), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.token_length));
		ptr += Sizeof.sizeof(param.token_length);
		System.arraycopy(param.token.getBytes(), 0, m_ctrlMessage.param, ptr, param.token.getBytes().length);

		ptr += 1024;

		if ((SendMsg(m_ctrlMessage) == 1L) && WaitFlag(9, 10))
		{
			// Registering sets bit 0x02. Unregistering keeps only bit 0x01, so every other bit is
			// cleared.
			if (bRegister)
				m_Register_status |= 0x02;
			else
				m_Register_status &= 0x01;
		}

		// bRegister_Ok is cleared before sending, so true can only come from a reply that sets it
		// after this point.
		return bRegister_Ok;
	}

	public long SendGetAlarmNotifyStatusMsg(Reg_AlarmNotify_Param param)
	{
		Log.i("SendGetAlarmNotifyStatusMsg", "=== GetAlarmNotifyStatus() === dev_name=" + m_device_name);
		m_ctrlMessage.clear();

		int Reg_AlarmNotify_Paramlen = Sizeof.sizeof(param.version) + Sizeof.sizeof(param.m_mobile_id) + 33 + 17 + 81 + Sizeof.sizeof(param.is_first_send)
				+ Sizeof.sizeof(param.control_port) + Sizeof.sizeof(param.reserved) + Sizeof.sizeof(param.token_length) + 1024;
		m_ctrlMessage.cmd = 68;

		m_ctrlMessage.param_len = Reg_AlarmNotify_Paramlen;
		m_ctrlMessage.bAck = true;
		bAck_AlarmNotify = false;
		// 0xFF marks the status as pending until a reply overwrites it. As a byte it reads as -1,
		// the same value GetAlarmNotifyStatus returns for device type 2.
		m_Register_status = (byte) 0xFF;
		int ptr = 0;
		System.arraycopy(Converter.Short2ByteLH(param.version), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.version));
		ptr += Sizeof.sizeof(param.version);
		System.arraycopy(Converter.Int2ByteLH(param.m_mobile_id), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.m_mobile_id));
		ptr += Sizeof.sizeof(param.m_mobile_id);
		System.arraycopy(param.app_name.getBytes(), 0, m_ctrlMessage.param, ptr, param.app_name.getBytes().length);
		ptr += 33;
		if (param.dvr_name.getBytes().length > 17)
			System.arraycopy(param.dvr_name.getBytes(), 0, m_ctrlMessage.param, ptr, 17);
		else
			System.arraycopy(param.dvr_name.getBytes(), 0, m_ctrlMessage.param, ptr, param.dvr_name.getBytes().length);
		ptr += 17;
		if (param.dvr_url.getBytes().length > 81)
			System.arraycopy(param.dvr_url.getBytes(), 0, m_ctrlMessage.param, ptr, 81);
		else
			System.arraycopy(param.dvr_url.getBytes(), 0, m_ctrlMessage.param, ptr, param.dvr_url.getBytes().length);
		ptr += 81;

		System.arraycopy(Converter.Bool2ByteLH(param.is_first_send), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.is_first_send));
		ptr += Sizeof.sizeof(param.is_first_send);
		System.arraycopy(Converter.Short2ByteLH(param.control_port), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.control_port));
		ptr += Sizeof.sizeof(param.control_port);
		System.arraycopy(param.reserved, 0, m_ctrlMessage.param, ptr, param.reserved.length);
		ptr += param.reserved.length;
		System.arraycopy(Converter.Short2ByteLH(param.token_length), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.token_length));
		ptr += Sizeof.sizeof(param.token_length);
		System.arraycopy(param.token.getBytes(), 0, m_ctrlMessage.param, ptr, param.token.getBytes().length);

		ptr += 1024;
		// This only sends the query and does not wait. The result is read later through
		// GetAlarmNotifyStatus.
		if (SendMsg(m_ctrlMessage) != 1L)
			return -1L;
		else
			return 1L;
	}

	public byte GetAlarmNotifyStatus()
	{
		// Device type 2 always reports -1 here.
		if (m_dev_type == 2)
		{
			return (byte) -1;
		}
		else
		{
			return m_Register_status;
		}
	}

	@Override
	public int SendData(byte[] byData, int length)
	{
		// Device type 2 sends through the parent stream, tagged with the current magic number. It
		// returns -1 when there is no parent.
		if (m_dev_type == 2)
		{
			if (m_parent_netStream == null)
			{
				return -1;
			}
			else
			{
				return m_parent_netStream.Send_Server_Data(byData, length, m_current_magic_no);
			}
		}
		else
		{
			return netStream.Send_Data(byData, length);
		}
	}

	public void setVedioStream(int videoStream)
	{
		this.m_vediostream_Type = videoStream;
	}

	public GpsCoordinate GetGpsCoordinate(boolean is_playback)
	{
		GpsCoordinate gpsCoordinate = new GpsCoordinate();
		// The playback and live fixes are kept apart, so the flag picks which last fix is
		// converted.
		GPS_Str2Deg(is_playback ? m_lastGps_pb.data : m_lastGps_live.data, gpsCoordinate);
		return gpsCoordinate;
	}

}
