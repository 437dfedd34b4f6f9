package velvitro.tw.com.auviss;

import java.util.concurrent.locks.ReentrantLock;

interface GraphCtrl_H {
	/*--------- static public variable ----------*/
	/**
	 * Interface fields are static, so these four locks are shared by every GraphCtrl. COMMAND_LOCK
	 * guards the pending command, and it is taken while CtrlRecv_Lock is held, so both are
	 * reentrant.
	 */
	static public ReentrantLock COMMAND_LOCK = new ReentrantLock();
	static public ReentrantLock DATAPORT_CONNECT_LOCK = new ReentrantLock();
	static public ReentrantLock CtrlRecv_Lock = new ReentrantLock();
	static public ReentrantLock Connect_Device_Lock = new ReentrantLock();
	
	long SendMsg(Message_Tag msg);
	void SetDevice(String device_name, String cIp);
	void Disconnect_Device(boolean destroy_thread);
	boolean Is_Connect_Ctrl();
	boolean Is_Connect_Data();
	boolean Is_Connect_State();
	long ConnectCtrlPort();
	_SystemInfo2_ GetSysInfoPtr(boolean bRecvMsgAtOnce);
	boolean WaitFlag(int index, int secs);
	long DisconnectCtrlPort();
	long ConnectDataPort();
	long DisconnectDataPort(boolean msg_cmd);
	void startRecvData();
	int getPtz_Cam();
	long is_ERROR();
	long OpenPlayback(_VtOpenPlaybackTag open_param);
	long OpenPlaybackTs(_VtOpenPlaybackTsTag open_param);
	long ClosePlayback();
	long SetPlaybackCmd(int cmd, short unit, short value);
	long GetLog(VtGetLog2Tag get_log, VtAckGetLogTag2 ack_get_log);
	long GetLog(String dev_name, VtGetLog2Tag get_log, VtAckGetLogTag2 ack_get_log);
	void getSystem();
	void getAuth();
	long ShareMemAccess(int d_id, Auth_Tag data, int size, boolean bSet);
	long ShareMemAccess(int d_id, SysData_Tag data, int size, boolean bSet);
	long AudioBroadcast(boolean bOn);
	int SendData(byte[] byData, int length);
}
