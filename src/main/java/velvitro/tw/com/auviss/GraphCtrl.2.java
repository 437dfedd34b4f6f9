package velvitro.tw.com.auviss;

import android.os.Handler;
import android.util.Log;
import java.util.ArrayList;

class GraphCtrl extends Thread implements GraphCtrl_H{
	boolean bAck_Login;
	boolean m_CtrlRecv_Exit;
	boolean m_DataRecv_Exit;
	byte m_Login_Err_Msg;
	int m_channelHeight;
	int m_channelWidth;
	int m_connect_result;
	String m_device_name;
	int m_vediostream_Type;
	NetStream netStream;
	VtLoginTag VtLogin;
	VtLiveChsParamTag3 m_VtLiveChsParam;
	Message_Tag m_ctrlMessage;
	Message_Small_Tag m_ctrlMsg;
	String m_User;
	String m_Password;
	String m_cIp;
	int m_CtrlPortNo;
	int m_DataPortNo;
	int m_LocalCtrlPortNo;
	int m_LocalDataPortNo;
	String m_QRCode;
	int m_nat_mapping;
	boolean is_connecting;

	Handler serverDeviceChangeNotify_Handler;

	int m_last_channelWidth;

	int m_last_channelHeight;


	_DCOMMAND_ m_dcmd;
	
	int m_live_chs, m_live_auds, m_live_data_filter,last_live_data_filter, last_live_auds, last_live_chs;
	
	/**
	 * The bytes are decoded with the platform default charset.
	 */
	public void SetChildDevice(int current_magic_no, byte[] current_child_device)
	{
		this.m_current_magic_no = current_magic_no;
		String str = new String(current_child_device);
		this.m_current_child_device = str.toCharArray();
	}
	 /**
	  * child_name must be in the "parent.child" form, since that is what m_server_child_list
	  * holds. Returns -1 when the name is absent or the list is empty.
	  */
	 public int GetChildIndexByName(String child_name)
	 {
		 int index=-1;
		
		 
		 if (m_server_child_list.size()>0)
		 {
			 for(int i=0;i<m_server_child_list.size();i++)
			 {
				 String dev_name = new String(m_server_child_list.get(i).dev_name);
				 if(child_name.equals(dev_name))
				 {
					 index=i;
					 break;
				 }
			 }
		 }
		 return index;
	 }
	 /**
	  * Returns the bare child name, or "" when index is out of range. servDev is left at the entry
	  * for index, or at the last entry when index is past the end.
	  */
	 public String GetChildDeviceNameByIndex(int index)
	 {
		 String child_device_name = "";
		 
		 if (m_server_child_list.size() > 0)
			  {
			   for(int i=0;i < m_server_child_list.size();i++)
			   {
				    servDev = m_server_child_list.get(i);
				    if (i == index)
				    {
				    	child_device_name=m_child_name_list.get(i);
				    	break;
				    }
			   }
			  }
		 
		 return child_device_name;
	 }
	 int m_current_magic_no;
	 NetStream m_parent_netStream;
	 String m_parent_name;
	 MessageQueueHelper queueHelper;
	 ArrayList<VtServerDevTag> m_server_child_list;
	 ArrayList<String> m_child_name_list;
	 char[] m_current_child_device;
	 VtServerDevTag servDev;
	 
	 /**
	  * Logs in to the parent device and rebuilds both child lists from the reply. Returns 1 on
	  * success, and -1 on rejection, timeout, receive error or a device count that does not fit
	  * the reply.
	  */
	 private long ServerLogin()
	 {
		 Log.i("GraphCtrl", "ServerLogin");
		 VtLoginTag2 pLogin;
		 
		 int retry_cnt;
		 boolean bSet_Ok;
		 VtServerDevListTag pServerDevList;
		 
		 retry_cnt = 0;
		 bSet_Ok = false;
		 pServerDevList = new VtServerDevListTag();
		 pLogin = new VtLoginTag2();
		 m_Login_Err_Msg = -1;
		 pLogin.name=m_User.getBytes();
		 pLogin.pwd=m_Password.getBytes();
		 m_ctrlMessage.clear();
		  m_ctrlMessage.cmd = 0x16;
		  m_ctrlMessage.bAck = true;
		  // The length comes from the VtLogin field sizes, while the bytes come from pLogin. The
		  // password goes at byte 15 of param, after the name slot.
		  int login_data_len=Sizeof.sizeof(VtLogin.name)+Sizeof.sizeof(VtLogin.pwd)+Sizeof.sizeof(VtLogin.level);
		  m_ctrlMessage.param_len = login_data_len;
		  System.arraycopy(pLogin.name, 0, m_ctrlMessage.param, 0, pLogin.name.length);
		  System.arraycopy(pLogin.pwd, 0, m_ctrlMessage.param, 15, pLogin.pwd.length);

		  bAck_Login = false;

		  if (SendMsg(m_ctrlMessage)==1) // synchronous sending
	  { 
			 // Each wait lasts one second. Because retry_cnt is checked before it is incremented,
			 // the 42nd timeout in a row gives up, after about 42 seconds. Setting m_CtrlRecv_Exit
			 // also ends the wait.
			 while (!m_CtrlRecv_Exit)
			 {
				 if (IsReadyToRecv(1000)!=1) // wait for receiving ack from server
			  {
				 Log.i("GraphCtrl", "ServerLogin Login isReadyToRecv ERROR retry=" + retry_cnt);
				 if (retry_cnt > 40)
				 break;
				 retry_cnt++;
			  } else
			  {
			   if (RecvMsg(m_ctrlMessage)!=1)
			   {
			    Log.i("GraphCtrl", "ServerLogin Login RecvMsg ERROR");
			    break;
			   }

			   // Replies other than 102 are skipped, and the wait goes on.
			   if (m_ctrlMessage.cmd == 102)
			   {
			    m_Login_Err_Msg = m_ctrlMessage.param[0];
			    if (m_ctrlMessage.param[0] == 0)
			     bSet_Ok = true;
			    else
			     bSet_Ok = false;
			    bAck_Login = true;
			    break;
			   }
			  }
				 
				 
			 }
	  }

		  //Login parent device ok
	  if (bSet_Ok)
	  {
	   	  Log.i("GraphCtrl", "ServerLogin OK");
	   	  
		  m_server_child_list.clear();
		  m_child_name_list.clear();
		  // In the reply, param[0] is the result, param[1..4] is the device count, and 135-byte
		  // records start at byte 5. Child 2 starts at 2*135+5 = 275.
		  int offset=5;
		  pServerDevList.num=Converter.byteArray2Int(m_ctrlMessage.param,1);//array index = 1
		  // Counts that would read past the end of param are rejected, so a bad count cannot throw
		  // during parsing.
		  int max_dev_num = (m_ctrlMessage.param.length - offset) / 135;
		  if (pServerDevList.num < 0 || pServerDevList.num > max_dev_num)
		  {
			  Log.i("GraphCtrl", "ServerLogin invalid device count " + pServerDevList.num);
			  return -1;
		  }
	   	  pServerDevList.sdev= new VtServerDevTag[pServerDevList.num];
	   	  for(int i=0; i<pServerDevList.num; i++)
	   	  {
	   		  	pServerDevList.sdev[i]=new VtServerDevTag();
	   		  	// Each record holds 4 IP bytes, a 2-byte ctrl port, a 2-byte data port, an 81-byte
	   		  	// name, a 15-byte user, a 15-byte password and 16 reserved bytes, 135 in all.
	   		  	int array_offset=i*135+offset;
	   		  	System.arraycopy(m_ctrlMessage.param, array_offset, pServerDevList.sdev[i].dev_ip_addr, 0, 4);
	   		  	pServerDevList.sdev[i].ctrl_port=Converter.byteArray2Short(m_ctrlMessage.param,array_offset+4);
	   		  	pServerDevList.sdev[i].data_port=Converter.byteArray2Short(m_ctrlMessage.param,array_offset+6);
	   		  	pServerDevList.sdev[i].dev_name=Converter.convertByteArrayToCharArray(m_ctrlMessage.param,array_offset+8, 81);
	   		  	pServerDevList.sdev[i].name=Converter.convertByteArrayToCharArray(m_ctrlMessage.param,array_offset+8+81, 15);
	   		  	pServerDevList.sdev[i].pwd=Converter.convertByteArrayToCharArray(m_ctrlMessage.param,array_offset+8+81+15, 15);
	   		  	pServerDevList.sdev[i].resecved=Converter.convertByteArrayToCharArray(m_ctrlMessage.param,array_offset+8+81+30, 16);
	   	  }
	   	  //Save the child devices for later connection
	   	  for(int i=0; i<pServerDevList.num; i++)
	   	  {
	   		  	VtServerDevTag pServDev=new VtServerDevTag();
				pServDev.ctrl_port=pServerDevList.sdev[i].ctrl_port;
				pServDev.data_port=pServerDevList.sdev[i].data_port;
				pServDev.dev_ip_addr=pServerDevList.sdev[i].dev_ip_addr;
				// The server list keeps "parent.child", while the name list keeps the bare child
				// name at the same index. The two lists must stay in step.
				String dev_name = m_device_name+"."+new String(pServerDevList.sdev[i].dev_name);
				pServDev.dev_name= dev_name.toCharArray();
				System.arraycopy(pServerDevList.sdev[i].name, 0, pServDev.name, 0, new String(pServerDevList.sdev[i].name).length());
				System.arraycopy(pServerDevList.sdev[i].pwd, 0, pServDev.pwd, 0, new String(pServerDevList.sdev[i].pwd).length());
				m_server_child_list.add(pServDev);
				String child_name = new String((pServerDevList.sdev[i].dev_name));
				m_child_name_list.add(child_name);
				// The first child becomes current, and its magic number is its list index, 0.
				if (i==0)
				{
					m_current_magic_no=i;
					String magic_name=new String(pServerDevList.sdev[i].dev_name);
					this.m_current_child_device=magic_name.toCharArray();
				}
	   	  }

	   return 1;
	  } else
	  {
		   Log.i("GraphCtrl", "ServerLogin E_FAIL");
		   return -1;
	  }
	 }

	/**
	 * Requests the data port with cmd 23 and waits for ack 103. On success the lock is released
	 * before startRecvData. Every other exit releases it at the bottom.
	 */
	private long ServerConnectDataPort()
	{
		Message_Small_Tag msg = new Message_Small_Tag();
		int retry_cnt = 0;
		long ret = -1;
		DATAPORT_CONNECT_LOCK.lock();
		retry:
		while (true)
		{
			msg.cmd = 23;
			msg.bAck = true;
			msg.param_len = 0;
			int wait_cnts = 0;
			if (SendMsg(msg) != 1)
				break;
			while (!m_CtrlRecv_Exit)
			{
				if (IsReadyToRecv(1000) != 1)
				{
					// The data port is opened on the first timeout, so an ack counts only after at
					// least one timeout. A failed open or 25 timeouts end the attempt.
					wait_cnts++;
					// open the data port after the first timeout
					if (wait_cnts > 25 || (wait_cnts == 1 && netStream.ConnectDataPort(m_cIp, m_DataPortNo, m_LocalDataPortNo) == -1))
						break;
				} else
				{
					if (RecvMsg(msg) != 1)
						break;
					if (msg.cmd == 103)
					{
						if (msg.param[0] == 0 && wait_cnts >= 1)
						{
							DATAPORT_CONNECT_LOCK.unlock();
							startRecvData();
							return 1;
						}
						// A rejected or early ack closes the port and starts over. wait_cnts goes
						// back to 0, so the port is reopened. The third failure posts command 17
						// and returns -1.
						ServerDisconnectDataPort(true);
						if (++retry_cnt >= 3)
						{
							COMMAND_LOCK.lock();
							m_dcmd.d_id = 17;
							m_dcmd.ptr = 0;
							COMMAND_LOCK.unlock();
							ret = -1;
							break;
						}
						continue retry;
					}
				}
			}
			break;
		}
		DATAPORT_CONNECT_LOCK.unlock();
		return ret;
	}

	private long ServerDisconnectDataPort(boolean bSendMsg)
	{
		// The exit flag is set before the port closes. Returns 1 whatever the send result.
		m_DataRecv_Exit = true;
		if (bSendMsg)
		{
			m_ctrlMsg.cmd = 24;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;
			SendMsg(m_ctrlMsg);
		}
		netStream.DisconnectDataPort();
		return 1;
	}

	void ConfigLiveStream()
	{
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = 40;
		m_ctrlMsg.bAck = false;
		// Only param[0] carries the stream type. The rest of the 32 bytes is whatever clear()
		// left.
		m_ctrlMsg.param_len = 32;
		m_ctrlMsg.param[0] = (byte) m_vediostream_Type;
		SendMsg(m_ctrlMsg);
	}

	long IsReadyToRecv(int ms)
	{
		// For m_dev_type 2, replies come from the parent's queue, keyed by parent name and
		// m_current_magic_no.
		if (m_dev_type == 2)
		{
			// child device: poll the parent's message queue once per millisecond
			queueHelper = MessageQueueHelper.sharedInstance();
			boolean result = false;
			// Polls up to ms times with a 1 ms sleep, so an empty wait lasts at least ms
			// milliseconds. An interrupt is printed and polling continues.
			for (int delay = 0; delay < ms; delay++)
			{
				result = MessageQueueHelper.canGetRecvMessage(m_parent_name, m_current_magic_no);
				if (result)
					break;
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (result)
				return 1;
			return -1;
		}
		return netStream.Is_Ready_To_Recv(ms);
	}

	long RecvMsg(Message_Small_Tag msg)
	{
		if (m_dev_type == 2)
		{
			// Always reports success, since the queue read gives no failure result here.
			queueHelper = MessageQueueHelper.sharedInstance();
			MessageQueueHelper.getRecvMessage(m_parent_name, msg, m_current_magic_no);
			return 1;
		}
		return netStream.Recv_Msg(msg);
	}

	long RecvMsg(Message_Tag msg)
	{
		if (m_dev_type == 2)
		{
			queueHelper = MessageQueueHelper.sharedInstance();
			MessageQueueHelper.getRecvMessage(m_parent_name, msg, m_current_magic_no);
			return 1;
		}
		return netStream.Recv_Msg(msg);
	}

	public long SendMsg(Message_Small_Tag msg)
	{
		if (m_dev_type == 2)
		{
			// A child cannot send without a parent stream, so -1 is returned.
			if (m_parent_netStream == null)
				return -1;
			return m_parent_netStream.Send_Server_Msg(msg, m_current_magic_no, m_current_child_device);
		}
		return netStream.Send_Msg(msg);
	}

	@Override
	public long SendMsg(Message_Tag msg)
	{
		if (m_dev_type == 2)
		{
			if (m_parent_netStream == null)
				return -1;
			return m_parent_netStream.Send_Server_Msg(msg, m_current_magic_no, m_current_child_device);
		}
		return netStream.Send_Msg(msg);
	}

	void serverDeviceChangeNotify()
	{
		if (serverDeviceChangeNotify_Handler != null)
		{
			serverDeviceChangeNotify_Handler.sendMessage(serverDeviceChangeNotify_Handler.obtainMessage(0, m_device_name));
		}
	}

	void setServerDeviceChangeNotifyHandler(Handler serverDeviceChangeNotifyHandler)
	{
		serverDeviceChangeNotify_Handler = serverDeviceChangeNotifyHandler;
	}
	 
	int m_dev_type;
	public void setM_dev_type(int dev_type)
	{
		this.m_dev_type=dev_type;
	}
	@Override
	public void SetDevice(String device_name, String cIp)
	 {
	  this.m_device_name = device_name;
	  this.m_cIp = cIp;
	 }
	public void SetDevicePort(long ctrlport, long dataport)
	 {
	  this.m_CtrlPortNo = (int) ctrlport;
	  this.m_DataPortNo = (int) dataport;
	 }
	 public void setDeviceLocalPort(long local_port, boolean is_ctrl_port)
	 {
	  if (is_ctrl_port)
	  {
	   m_LocalCtrlPortNo = (int) local_port;
	  } else
	  {
	   m_LocalDataPortNo = (int) local_port;
	  }
	 }
	 public void SetDevicePort(long port, boolean is_ctrl_port)
	 {
	  if (is_ctrl_port)
	   m_CtrlPortNo = (int) port;
	  else
	   this.m_DataPortNo = (int) port;
	 }
	 public void setDeviceQrcode(String qr_code)
	 {
	  this.m_QRCode = qr_code;
	 }
	 public void setNatMapping(int NatMapping)
	 {
	  m_nat_mapping = NatMapping;
	  if (this.netStream != null)
	  {
	   this.netStream.setNatMapping(m_nat_mapping);
	  }
	 }
	 public void setP2PConnectType(int ConnectResult)
	 {
	  m_connect_result = ConnectResult;
	  if (this.netStream != null)
	  {
	   this.netStream.setConnectResult(m_connect_result);
	  }
	 }
	public void SetUser(String User, String Password)
	{
		this.m_User = User;
		this.m_Password = Password;
	}
	/**
	 * ch_no and data_filter are stored before the connection check. Only a change of channel mask
	 * or channel size triggers a resend. A new filter alone returns 1 without sending.
	 */
	public long SetLiveChs(int ch_no, int data_filter)
	{
		
		int i, offset;
	
		 
		
		offset=0;
		long chs;
		
		m_ctrlMsg.clear();
		m_live_chs = ch_no;
		m_live_data_filter = data_filter;
		if (is_connecting == false)
			return -1;
		// The audio selection is carried over from the last sent value.
		m_live_auds=last_live_auds;	
		if (m_live_chs!=last_live_chs || m_channelWidth != m_last_channelWidth || m_channelHeight != m_last_channelHeight)
		{
						
			m_VtLiveChsParam.liveChs = m_live_chs;
			m_VtLiveChsParam.liveAuds = m_live_auds;
			m_VtLiveChsParam.dataFilter = m_live_data_filter;
			m_VtLiveChsParam.ext_length = 0;
			
			
			// treat the channel mask as unsigned 32-bit
			long max_chs=1;
			// A ch_no at or below zero gets 2^32 added. For example, -1 becomes 4294967295, which
			// sets all 32 bits.
			max_chs=max_chs<<32;
			if (m_live_chs>0)
				chs=m_live_chs;
			else
				chs=m_live_chs + max_chs;
			// Bits 0-15 select the low block and bits 16-31 the high block. Unselected channels
			// get size 0.
			for (i = 0; i < 16; i++)
			{
				// Recording flags are always sent as false.
				m_VtLiveChsParam.is_record[i]=false;
				if ((((1<<i) & chs) > 0))
				{
					m_VtLiveChsParam.ch_width[i] = m_channelWidth;
					m_VtLiveChsParam.ch_height[i] = m_channelHeight;
				}else {
					m_VtLiveChsParam.ch_width[i] = 0;
					m_VtLiveChsParam.ch_height[i] = 0;
				}
			}
			// Sixteen entries of 9 bytes each, matching the three high-block arrays written after
			// it.
			m_VtLiveChsParam.ext_length=16*9;
			for (i = 0; i < 16; i++)
			{
				m_VtLiveChsParam.is_record_hi[i] = false;
				if ((((1<<(i+16)) & chs) > 0))
				{
					m_VtLiveChsParam.ch_width_hi[i] = m_channelWidth;
					m_VtLiveChsParam.ch_height_hi[i] = m_channelHeight;
				}else{
					m_VtLiveChsParam.ch_width_hi[i] =0;
					m_VtLiveChsParam.ch_height_hi[i] =0;
				}
			}
			// The order of the writes below is the wire layout. Each value is written at the
			// running offset.
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.liveChs));
			offset=offset+Sizeof.sizeof(m_VtLiveChsParam.liveChs);
			
			
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.liveAuds));
			offset=offset+Sizeof.sizeof(m_VtLiveChsParam.liveAuds);
			
			
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.dataFilter));
			offset=offset+Sizeof.sizeof(m_VtLiveChsParam.dataFilter);
			
			
			
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.is_record[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.is_record[i]);
			}
			
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]);
			}
			
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]);
			}
			
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ext_length),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.ext_length));			
			offset=offset+Sizeof.sizeof(m_VtLiveChsParam.ext_length);
				
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_hi[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]);
			}
			
			
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_hi[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]);
			}
			
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_hi[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]);
			}
						
			
			
			m_ctrlMsg.cmd = 60;
			// param_len is fixed at 672 whatever the final offset is.
			m_ctrlMsg.param_len = 672;
			m_ctrlMsg.bAck = false;
			
			if (this.SendMsg(m_ctrlMsg)==1)
			{
				 // The last values are saved only after a successful send. After a failed send,
				 // the next call with the same inputs still sees a change and sends again.
				 last_live_chs = m_live_chs;
				 last_live_data_filter = m_live_data_filter;
				 m_live_data_filter = 0;
				 m_last_channelWidth = m_channelWidth;
				 m_last_channelHeight = m_channelHeight;
				 return 1;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return 1;
		}
	}

}
