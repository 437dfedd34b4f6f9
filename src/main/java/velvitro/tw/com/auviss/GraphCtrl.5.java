package velvitro.tw.com.auviss;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

class GraphCtrl extends Thread implements GraphCtrl_H {

	boolean bAck_AddShareMemsAccess;
	boolean bAck_AlarmNotify;
	boolean bAck_AudioBroadCast;
	boolean bAck_ClosePlayback;
	boolean bAck_GetAlarmOState;
	boolean bAck_GetLog;
	boolean bAck_GetSysInfo;
	boolean bAck_OpenPlayback;
	boolean bAck_Reboot;
	boolean bAck_SetPlaybackCmd;
	boolean bAck_ShareMemAccess;

	@Override
	public long ConnectCtrlPort()
	{
		Log.i("GraphCtrl", "ConnectCtrlPort");
		long boo = -1;
		// Type 2 opens no control socket and always reports 1.
		if(m_dev_type == 2)
		{
			boo = 1;
		}
		else
		{
			String device_type = getDeviceType();


			if (m_QRCode != null && !m_QRCode.equals("")) {
				boolean querySuccess = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name, device_type, m_QRCode, true);
				if(!querySuccess)
					return -1;
			}
			boo = netStream.ConnectCtrlPort(m_cIp,m_CtrlPortNo,m_LocalCtrlPortNo);
		}
		return boo;
	}

	@Override
	public _SystemInfo2_ GetSysInfoPtr(boolean bRecvMsgAtOnce)
	{
		Log.i("GraphCtrl", "=============== GetSysInfoPtr() =============");
		if(!is_connecting)
			return null;

		System.out.println("----- is_connecting");
		if(m_is_get_sys_info)
		{
			System.out.println("----- m_is_get_sys_info");
			return sys_info;
		}
		System.out.println("---inverse of -- m_is_get_sys_info");

		Message_Tag msg = new Message_Tag();
		msg.cmd = 48;
		msg.bAck = true;
		msg.param_len = 0;

		if(bRecvMsgAtOnce)
		{
			System.out.println("------- bRecvMsgAtOnce");
			if(SendMsg(msg) != 1)
				return null;

			int retry = 0;
			while(!m_CtrlRecv_Exit)
			{
				if(IsReadyToRecv(1000) != 1)
				{
					System.out.println("retry " + retry);
					if(retry > 20)
						break;
					retry++;
				}
				else
				{
					if(RecvMsg(msg) != 1)
						break;
					if(msg.cmd == 127 && msg.param[0] == 0)
					{
						Log.i("GraphCtrl", "= Message_H.VTS_ACK_GET_SYS_INFO =");
						// the reply fields are packed little-endian
						System.arraycopy(msg.param, 1, sys_info.cModel, 0, 20);
						System.arraycopy(msg.param, 21, sys_info.cSerial, 0, 30);
						// Two bytes form one short; for example param[51] = 0x10 and param[52] =
						// 0x02 give 0x0210.
						sys_info.nHWVersion = (short) (msg.param[51] | msg.param[52] << 8);
						sys_info.nSWVersion = (short) (msg.param[53] | msg.param[54] << 8);
						sys_info.byNumOfCameras = msg.param[55];
						sys_info.byNumOfAudios = msg.param[56];
						sys_info.byNumOfAIs = msg.param[57];
						sys_info.byNumOfAOs = msg.param[58];
						sys_info.byNumOfEncoders = msg.param[59];
						sys_info.byNumOfDecoders = msg.param[60];
						sys_info.nTVSystem = msg.param[61];
						sys_info.custCode = msg.param[62];
						// Extended fields are read only from the longer reply, up to index 140.
						if(msg.param_len >= 140)
						{
							// extended system info
							sys_info.nCustCode2 = msg.param[63] | msg.param[64] << 8 | msg.param[65] << 16 | msg.param[66] << 24;
							sys_info.nHWVersion2 = msg.param[67] | msg.param[68] << 8 | msg.param[69] << 16 | msg.param[70] << 24;
							sys_info.nSWVersion2 = msg.param[71] | msg.param[72] << 8 | msg.param[73] << 16 | msg.param[74] << 24;
							sys_info.dwAddFields = msg.param[75] | msg.param[76] << 8 | msg.param[77] << 16 | msg.param[78] << 24;
							sys_info.wAIExsEnable = (short) (msg.param[79] | msg.param[80] << 8);
							System.arraycopy(msg.param, 81, sys_info.reserved2, 0, 60);
						}
						String cSerial = new String(sys_info.cSerial);
						if(cSerial.contains("S7xx"))
							isS7xx = true;
						if(cSerial.contains("HIxx"))
							isHI353X = true;
						CheckSysInfoMsg(msg);
						m_is_get_sys_info = true;
						return sys_info;
					}
				}
			}
			// loop ended without a valid reply
			m_is_get_sys_info = true;
			return sys_info;
		}

		// Cleared before sending so an ack from an earlier request cannot satisfy the wait;
		// WaitFlag(2, 10) polls this flag up to 400 times.
		bAck_GetSysInfo = false;
		if(SendMsg(msg) == 1 && WaitFlag(2, 10))
		{
			m_is_get_sys_info = true;
			return sys_info;
		}
		return null;
	}

	@Override
	public boolean WaitFlag(int index, int secs)
	{
		boolean flag = false;
		int sleep_time = 25;
		System.out.printf("=============== WaitFlag( %d , %d) ===============\n", index, secs);
		// polls every 25 ms, 40 times per second
		for(int i = 0; is_connecting && i < secs * 40; i++)
		{
			switch(index)
			{
				case 0:
					flag = bAck_ClosePlayback;
					break;
				case 1:
					flag = bAck_GetLog;
					break;
				case 2:
					flag = bAck_GetSysInfo;
					break;
				case 3:
					flag = bAck_OpenPlayback;
					break;
				case 4:
					flag = bAck_SetPlaybackCmd;
					break;
				case 5:
					flag = bAck_ShareMemAccess;
					break;
				case 6:
					flag = bAck_GetAlarmOState;
					break;
				case 7:
					flag = bAck_Reboot;
					break;
				case 8:
					flag = bAck_AudioBroadCast;
					break;
				case 9:
					flag = bAck_AlarmNotify;
					break;
				case 10:
					flag = bAck_AddShareMemsAccess;
					break;
				default:
					break;
			}
			if(flag)
				return true;
			try {
				sleep(sleep_time);
			} catch (InterruptedException e) {
				System.out.printf("sleep(1) in method of WaitFlag() \n");
			}
		}
		return false;
	}

	@Override
	public long DisconnectCtrlPort()
	{
		Log.i("DisconnectCtrlPort" , "DisconnectCtrlPort in");
		// Set first so receive loops waiting on the control port stop before the socket closes.
		m_CtrlRecv_Exit = true;

		netStream.DisconnectCtrlPort();
		Log.i("DisconnectCtrlPort" , " DisconnectCtrlPort OVER");

		// Cleared so the next GetSysInfoPtr queries the device again.
		m_is_get_sys_info = false;

		ctrl_port_connected = false;
		return 0;
	}

	boolean data_port_connected;
	boolean ctrl_port_connected;

	@Override
	public long ConnectDataPort()
	{
		Log.i("GraphCtrl", "ConnectDataPort dev_name="+m_device_name+" type="+m_dev_type);
		String device_type = getDeviceType();

		if (m_QRCode != null && !m_QRCode.equals("")) {
			boolean querySuccess = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name, device_type, m_QRCode, false);
			if(!querySuccess)
				return -1;
		}
		DATAPORT_CONNECT_LOCK.lock();
		long boo = -1;
		Message_Small_Tag msg = new Message_Small_Tag();
		int retry_cnt = 0;
		retry_loop:
		while(true)
		{
			// The fields are reset on every pass because RecvMsg overwrites the same msg object.
			msg.cmd = 58;
			msg.bAck = true;
			msg.param_len = 0;
			if(SendMsg(msg) !=1)
				break;

			if(m_dev_type == 2)
			{
				// For type 2 this stays 1 even when the wait below ends without an ack.
				boo = 1;
			}

			Log.i("GraphCtrl", "Connect to Data Port");

			int n = 0;
			while(!m_CtrlRecv_Exit)
			{
				if(IsReadyToRecv(1000)!=1)
				{
					if(n >= 25)
					{
						break;
					}
					n++;

					// the data port itself is opened on the first wait
					if(n==1 && (m_dev_type != 2))
					{
						if(netStream.ConnectDataPort(m_cIp,m_DataPortNo,m_LocalDataPortNo) == -1)
							break;
					}
				}
				else{
					if(RecvMsg(msg)==1)
					{
						if(msg.cmd == 137)
						{
							Log.i("GraphCtrl", "VTS_ACK_STREAM_CONNECT");
							// The ack counts only after at least one timed-out wait, because the
							// data stream is opened on the first timeout below.
							if(msg.param[0] == 0 && n >= 1)
							{
								// Every exit must release DATAPORT_CONNECT_LOCK exactly once: this
								// success path unlocks here and returns, all other paths fall
								// through to the unlock at the end.
								DATAPORT_CONNECT_LOCK.unlock();

								if (m_dev_type == 2)
									m_DataRecv_Exit = false;
								else
									startRecvData();

								boo = 1;
								return boo;
							}
							else
							{
								Log.i("GraphCtrl", "VTS_ACK_STREAM_CONNECT fail");

								this.DisconnectDataPort(true);

								// Each failed ack closes the data port and resends cmd 58; the
								// third failure instead posts d_id 17 under COMMAND_LOCK and gives
								// up with -1.
								retry_cnt++;
								if(retry_cnt >= 3){
									COMMAND_LOCK.lock();
									m_dcmd.d_id = 17;
									m_dcmd.ptr =0;
									COMMAND_LOCK.unlock();

									boo = -1;
									break;
								}
								else
									continue retry_loop;

							}
						}
					}
					else
						break;
				}
			}

			break;
		}

		DATAPORT_CONNECT_LOCK.unlock();

		return boo;
	}


	@Override
	public long DisconnectDataPort(boolean msg_cmd)
	{

		Log.i("DisconnectDataPort" , "DisconnectDataPort>" + msg_cmd);
		// Set first so the data loop stops before the channels are cleared and the stream is
		// closed.
		m_DataRecv_Exit = true;
		Message_Small_Tag msg = new Message_Small_Tag();

		SetLiveAudio(0);
		SetLiveChs(0, 0);
		SetPBChs(0, 0);

		// With false, only the channels are cleared; cmd 59 is not sent and the data stream stays
		// open.
		if(msg_cmd)
		{
			msg.cmd = 59;
			msg.bAck = true;
			msg.param_len =0;
			SendMsg(msg);
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				System.out.printf("sleep(1000) in method of DisconnectDataPort() \n");
			}
			netStream.DisconnectDataPort();
			data_port_connected = false;
		}

		return 1;

	}

	void CheckSysInfoMsg(Message_Small_Tag msg)
	{
		System.out.println("=============== CheckSysInfoMsg(Message_Small_Tag) =============");
		Arrays.fill(sys_info.cModel,0,20,(byte)0);
		Arrays.fill(sys_info.cSerial,0,30,(byte)0);
		sys_info.nSWVersion = sys_info.nHWVersion =0;
		return;
	}
	void CheckSysInfoMsg(Message_Tag msg)
	{
		System.out.println("=============== CheckSysInfoMsg(Message_Tag) =============");
		if(msg.param_len >=140)
			sys_info.nSWVersion += sys_info.custCode%100;
		else if(msg.param_len >= 63 )
		{
			int custom_code;
			custom_code = msg.param[62]&0xFF;
			sys_info.nCustCode2 = custom_code;
			sys_info.nHWVersion2 = sys_info.nHWVersion;
			sys_info.nSWVersion2 = sys_info.nSWVersion;
		}
		else
		{
			// A reply shorter than 63 bytes clears the model, serial and versions.
			Arrays.fill(sys_info.cModel,0,20,(byte)0);
			Arrays.fill(sys_info.cSerial,0,30,(byte)0);
			sys_info.nSWVersion= sys_info.nHWVersion =0;
		}
		return;
	}
	//receive from ctrl port
	boolean m_CtrlRecv_Exit,m_DataRecv_Exit;
	String m_device_name,m_cIp;
	int m_CtrlPortNo, m_DataPortNo,m_LocalCtrlPortNo,m_LocalDataPortNo;
	String m_QRCode;


	Java_DATAConnect_Thread_Create DATAConnect_Thread = null;


	class Java_DATAConnect_Thread_Create extends Thread{
		public Java_DATAConnect_Thread_Create(){}

		public void run(){
			try{
				DATAConnect_LOOP();
			}catch (IOException e){
				Log.i("DATAConnect_LOOP", "exception>" + e.getMessage() + e.getStackTrace());
			}
			Log.i("GraphCtrl", "===== Java_DATAConnect_Thread run ==> over over over over =====");
		}
	}

	/*************************
	 * port connection usage.
	 **********************************/
	@Override
	public void startRecvData(){
		Log.i("GraphCtrl","=== startRecvData ===");
		// A new receive thread starts only after the previous loop has finished, so two loops
		// never run at once.
		if(dataLoopIsFinish) {
			m_DataRecv_Exit = false;
			DATAConnect_Thread = new Java_DATAConnect_Thread_Create();
			DATAConnect_Thread.start();
			Log.i("GraphCtrl","=== DATAConnect_Thread.start() ===");
		}
	}

	public void setReconnectSuccess_handler(Handler reconnectSuccess_handler) {
		m_reconnectSuccessHandler = reconnectSuccess_handler;
	}
	Handler m_reconnectSuccessHandler;
	public void setNotifyDisconnectDVR_handler(Handler notifyDVR_disconnectedHandler) {
		m_notifyDVR_disconnectedHandler = notifyDVR_disconnectedHandler;
	}
	Handler m_notifyDVR_disconnectedHandler;

	public void setAudioBroadcastEject_handler(Handler audioBroadcastEject_handler) {
		m_audioBroadcastEjectHandler = audioBroadcastEject_handler;
	}
	Handler m_audioBroadcastEjectHandler;

	boolean	m_is_get_sys_info;
	boolean dataLoopIsFinish;  // set when DATAConnect_LOOP has finished
	int  m_dev_type;
	NetStream netStream;
	_DCOMMAND_ m_dcmd ;
	_SystemInfo2_ sys_info;

	boolean is_connecting;
	boolean isS7xx = false;
	boolean isHI353X = false;
}
