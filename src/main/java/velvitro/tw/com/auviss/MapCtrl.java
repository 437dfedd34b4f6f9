/*
 * Keeps a process-wide registry of remote device connections and routes each request for a named
 * device to that device's GraphCtrl. All state is static: a doubly linked list of graph nodes (one
 * per device name, holding address, credentials, option bits, connect_state and the GraphCtrl), a
 * list of device nodes that own display object nodes, and per-graph-node parent nodes that tie the
 * two together so UpdateChs can turn camera objects into live and playback channel masks.
 * SetDeviceAttr and AddObj create nodes, and Run sets m_state to 1, which ConnectToDevice requires
 * before it opens any connection. StopRunning and the Disconnect methods close connections and
 * unlink nodes. Alongside this the class drives the native STUN client for P2P setup, feeding its
 * results through StunClientAppResult, turns cached log replies into display strings, and packs
 * recorded audio into ADPCM packets for every node with remote audio on.
 */
package velvitro.tw.com.auviss;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The class extends Thread and implements MapCtrl_H, but the private constructor keeps other
 * classes from creating instances, and callers work through the static methods.
 */
public class MapCtrl extends Thread implements MapCtrl_H {
	
	static {
		// Both libraries are loaded in the static initializer, so they are in place before any
		// native method of this class can run.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("MergeH264AndAdpcm");
	}
	
	// connect_state of a graph node: 0 = off, 1 = being set up, 2 = on
	private static Graph_Node_Tag   m_graph_head;
	/**
	 * m_graph_head and m_graph_tail bound the doubly linked graph-node list;
	 * ADD_TO_TAIL(Graph_Node_Tag) and DEL_FROM_LIST(Graph_Node_Tag) keep both ends consistent,
	 * with head and tail both null when the list is empty.
	 */
	private static Graph_Node_Tag   m_graph_tail;
	/**
	 * Head and tail of the device-node list; AddObj adds at most one device node per name, and
	 * each one owns an object list and points back to the graph node with the same name through
	 * graph_ptr.
	 */
	private static Device_Node_Tag  m_device_head;
	private static Device_Node_Tag  m_device_tail;
	
	/**
	 * Held while a graph node is linked or unlinked and while StunClientAppResult writes a STUN
	 * result into a node.
	 */
	static final ReentrantLock Graph_Node_Lock = new ReentrantLock();
	/**
	 * Guards p2p_init, which the background thread started by P2PStunClientInit writes and
	 * IsP2PInit reads from other threads.
	 */
	static final ReentrantLock p2p_init_Lock = new ReentrantLock();
	/**
	 * Becomes true only when the native StunClientAppInit returns 0; no shown code sets it back to
	 * false.
	 */
	static boolean p2p_init = false;
	
	// m_state: -1 = never started, 0 = stopped, 1 = running, 3 = closing
	private static ADPCM_STATE 	   adpcm_state = new ADPCM_STATE();	
	/**
	 * Set to 1 by SetRunningState and Run, to 0 by StopRunning and to 3 by SetCloseState;
	 * ConnectToDevice only opens a connection while it is 1.
	 */
	private static int 			   m_state = -1;
	private static SysData_Tag     Tzone_date = new SysData_Tag();  //time zone
	/**
	 * Written by SetAudioInput and setAudioBroadcast each time they ask a GraphCtrl to start or
	 * stop audio broadcast.
	 */
	private static boolean         m_is_capturing_audio = false;
	private int Package_SendNo = 0;
	/**
	 * The four log objects below are never filled in this class; GetSysLog and GetEventLog pass
	 * them to Sizeof to learn the byte size of a log reply head and of one log entry.
	 */
	private static _LOG_LIST_DATA_	 Log_List_Data = new _LOG_LIST_DATA_();
	private static VtAckGetLogHeadTag LogHeadTag_GetSize_Ptr = new VtAckGetLogHeadTag();
	private static _Log_ Log_GetSize_Ptr = new _Log_();
	private static VtAckGetLogHeadTag VtAckGetLogHead = new VtAckGetLogHeadTag();
	
	private int m_EncCnts;
	private Byte m_pEncBuf;
	private long m_time_stamp;
	/**
	 * Scratch headers shared by every call to SendAudioToNetwork, which resets all four with Init
	 * before it builds a packet.
	 */
	private static StrmPktHead_Tag   m_strmpkthead  = new StrmPktHead_Tag();
	private static StrmPktData_Tag   m_a_strm_ptr   = new StrmPktData_Tag();
	private static _AUDIO_PES_HEADER_ m_a_pes_header = new _AUDIO_PES_HEADER_();
	private static ADPCM_HEADER_TAG   m_adpcm_header  = new ADPCM_HEADER_TAG();
	
	/**
	 * Receives the raw recorded bytes; SendAudioToNetwork copies the whole recordData array here,
	 * so a recording buffer must not exceed 4096 bytes.
	 */
	private static byte[] m_pcm_data = new byte[4096];         
	/**
	 * Encoder output for one block; SendAudioToNetwork encodes with a length of 1024 and copies
	 * these 1024 bytes into the packet.
	 */
	private static byte[] m_adpcm_data = new byte[1024];
    /**
     * The assembled outgoing audio packet; SendData always receives the full 1116 bytes, whatever
     * the write index reached.
     */
    private static byte[] m_tmp_buf = new byte[1116];  

    /**
     * Name of the device most recently connected through the direct Connect_Device path of
     * ConnectToDevice; auto connections do not change it.
     */
    private static String m_now_connect_device = "";
	
	/**
	 * Because the fields it resets are static, creating an instance replaces the shared log sizing
	 * objects and clears the audio capture flag for the whole process.
	 */
	private MapCtrl() {
		Log_List_Data = new _LOG_LIST_DATA_();
		LogHeadTag_GetSize_Ptr = new VtAckGetLogHeadTag();
		Log_GetSize_Ptr = new _Log_();
		VtAckGetLogHead = new VtAckGetLogHeadTag();
		m_is_capturing_audio = false;
	}
	
	/**
	 * Sets the same running value that Run sets, without connecting anything or starting P2P.
	 */
	public static void SetRunningState(){
		m_state = 1;
	}
	
	/**
	 * Returns false only for the initial -1, so after StopRunning (0) or SetCloseState (3) this
	 * still reports true.
	 */
	public static boolean GetIsRunning(){
		if(m_state == -1){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Marks the controller as closing; GetIsClosing reads this back, and GetIsRunning keeps
	 * returning true.
	 */
	public static void SetCloseState(){
		m_state = 3;
	}
	
	/**
	 * True only after SetCloseState; a later Run or SetRunningState overwrites the 3 with 1.
	 */
	public static boolean GetIsClosing(){
		return ((m_state == 3) ? true : false);
	}
	
	
	/**
	 * Changes the auto-connect flag of the named graph node and immediately connects or
	 * disconnects to match; nothing happens when the flag already has the requested value.
	 */
	public static boolean SetAutoConnect(boolean enable, String dev_name)
	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				break;
			}
		}

		// Return value: true only when enable is set and no graph node has that name; a found
		// node, even one whose flag was toggled, gives false.
		if (graph_node_ptr != null) {
			if (enable && !graph_node_ptr.is_auto_connection) {
				graph_node_ptr.is_auto_connection = enable;
				// With is_auto_connection now true and is_force false, ConnectToDevice takes its
				// AutoConnect_Device path, and only if the node is off, has an address or QR code
				// and m_state is 1.
				ConnectToDevice(dev_name, true, false);
			} else if (!enable && graph_node_ptr.is_auto_connection) {
				graph_node_ptr.is_auto_connection = enable;
				// If the node is not off, ConnectToDevice disconnects it, drops its GraphCtrl and
				// unlinks it from the graph list, so its stored attributes are gone afterwards.
				ConnectToDevice(dev_name, false, false);
			}
		} else if (enable) {
			return true;
		}

		return false;		
	}
	
	/**
	 * Finds a free local port by binding a ServerSocket to port 0, which lets the system pick one,
	 * then reading its number and closing the socket again; an IOException leaves the result at 0.
	 */
	public static int getLocalPort(){
		int localPort = 0;
		try {
			ServerSocket s = new ServerSocket(0);
			localPort = s.getLocalPort();
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return localPort;
	}
	
	/**
	 * Starts STUN client setup on a background thread so the caller does not block on the native
	 * init; Run calls this at its end, so each Run starts another init thread.
	 */
	public static void P2PStunClientInit(){
		// The shared StunClientP2P list is created lazily here, before any P2PQueryStart adds
		// clients to it.
		if(StunClientP2PList.m_stunClientP2P_list == null){
			StunClientP2PList.m_stunClientP2P_list = new ArrayList <StunClientP2P> ();
		}
				
		new Thread(){
			@Override
			public void run(){
				// Server host and port 3478, the standard STUN port, are passed unchanged to the
				// native init.
				String stun_server_ip = "stun1.p2p-relay.example";
				int stun_server_port = 3478;
				
				String local_ipaddr = ActivityCommonAction.getLocalIpAddress();
				// The local address comes from ActivityCommonAction, and 2 and 20 fill the
				// bindtime_dvr and bindTime_decode parameters of the native signature.
				int hr = StunClientAppInit(
					stun_server_ip, 
					stun_server_port, 
					local_ipaddr,
					2,
					20);
				
				// Only a result of 0 marks P2P as ready; any other result leaves p2p_init false,
				// so P2PQueryStart will not start queries.
				p2p_init_Lock.lock();
				if (hr == 0) {
					p2p_init = true;
				}
				p2p_init_Lock.unlock();
			}
		}.start();
	}
	
	/**
	 * Reads the flag under p2p_init_Lock, so a caller on another thread sees the value the init
	 * thread wrote.
	 */
	public static boolean IsP2PInit() {
		boolean init = false;

		p2p_init_Lock.lock();
		init = p2p_init;
		p2p_init_Lock.unlock();

		return init;
	}
	
	/**
	 * StopRunning calls this first, before it checks whether the controller is already stopped.
	 */
	public static void P2PStunClientExit(){
		StunClientAppExit();
	}
	
	/**
	 * Prepares a STUN query for one device and port kind: creates or fetches the StunClientP2P
	 * entry, reserves a fresh local port, and starts the native query when P2P is ready; the
	 * answer comes back later through StunClientAppResult with the same dev_name, isCtrlPort and
	 * localPort.
	 */
	public static boolean P2PQueryStart(String dev_name, String qr_code, boolean isCtrlPort){		
		boolean isP2PInit = MapCtrl.IsP2PInit();
		
		// The client entry is created and the local port recorded even when P2P is not ready yet,
		// so a later query finds them in place.
		StunClientP2PList.createStunClient(dev_name, qr_code, isCtrlPort);
		StunClientP2P clientP2P = StunClientP2PList.getStunClientP2PbyDVRName(dev_name);
		
		int p2p_connect_type = 0;
		// Every call takes a new port from getLocalPort, which is 0 if no socket could be bound.
		int localPort = getLocalPort();
		if(clientP2P != null){
			p2p_connect_type = clientP2P.getConnectType();
			clientP2P.setLocalPort(localPort, isCtrlPort);
			
			int nat_mapping = clientP2P.getNatMapping();
			Log.i("P2PQueryStart", "p2p_connect_tpype=" + p2p_connect_type + " localPort=" + localPort + " nat_mapping=" + nat_mapping);
			
			// For an existing client with NAT mapping 2 and connect type 0x01<<8, the listen
			// thread is opened before the query starts, on the same local port the query reports.
			if(nat_mapping == 2 && p2p_connect_type == (0x01<<8) && isP2PInit){
				if(isCtrlPort){
					StunClientP2PList.openStunClientLitenThread(dev_name, NetStream_H.ConnectType.CTRL, localPort);
				}else{
					StunClientP2PList.openStunClientLitenThread(dev_name, NetStream_H.ConnectType.DATA, localPort);
				}
			}
		}
		
		// Arguments in order: 10 as set_timeout_sec, the name and QR code, 300 as server_port, the
		// port kind, the client's connect type (0 if no client was found) and the reserved local
		// port.
		if (isP2PInit){
			MapCtrl.StunClientAppQueryStart(
					10, 
					dev_name, 
					qr_code, 
					300,
					isCtrlPort,
					p2p_connect_type,
					localPort);		
		}
		
		
		// Callers learn only whether the query could be started; the query result itself arrives
		// asynchronously.
		return isP2PInit;
	}
	
	
	/**
	 * Applies the outcome of a STUN query: first to the StunClientP2P entry for dev_name, then,
	 * under Graph_Node_Lock, to the graph node and its GraphCtrl; result 0 means success, and any
	 * other value clears the endpoint fields of the queried port kind.
	 */
	public static void StunClientAppResult(
			String dev_name,
			String DVRIPaddress, 
			int remoteCtrlPort, 
			int remoteDataPort, 
			int result, 
			int localPort,
			boolean isCtrlPort,
			int natMapping){	
		
		StunClientP2P stunClientP2P = StunClientP2PList.getStunClientP2PbyDVRName(dev_name);
			
		if(stunClientP2P != null){
			// The in-progress flag is cleared for every outcome, so a new query can start even
			// after a failure.
			stunClientP2P.setIsCtrlQueryProgress(false);
			
			if(result == 0){
				if(isCtrlPort){
					// NAT mapping 3 or 4 opens a listen thread on localPort for the port kind that
					// was queried; the control query also stores the mapping on the client entry.
					if(natMapping == 0x03 || natMapping == 0x04){
						StunClientP2PList.openStunClientLitenThread(dev_name, NetStream_H.ConnectType.CTRL, localPort);
					}
					stunClientP2P.setNatMapping(natMapping);
				}else{
					if(natMapping == 0x03 || natMapping == 0x04){
						StunClientP2PList.openStunClientLitenThread(dev_name, NetStream_H.ConnectType.DATA, localPort);
					}
				}
				
				
				// A control-port answer carries both remote ports, so both are recorded; a
				// data-port answer records only the data port.
				if(isCtrlPort){
					stunClientP2P.setDVRInfo(DVRIPaddress, remoteCtrlPort, result, isCtrlPort);
					stunClientP2P.setDVRInfo(DVRIPaddress, remoteDataPort, result, !isCtrlPort);
				}else{
					stunClientP2P.setDVRInfo(DVRIPaddress, remoteDataPort, result, isCtrlPort);					
				}
				
			}else{
				// On failure the local port is reset to 0 and the DVR info is cleared while the
				// failing result code is still stored.
				stunClientP2P.setLocalPort(0, isCtrlPort);
				stunClientP2P.setDVRInfo("", 0, result, isCtrlPort);
			}			
		}
				
		// Lookup and update run under the same lock that ADD_TO_TAIL and DEL_FROM_LIST take, so
		// the node cannot be linked or unlinked halfway through this update.
		Graph_Node_Lock.lock();
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (dev_name.equals(graph_node_ptr.device_name)) {
				break;
			}
		}

		if (graph_node_ptr != null) {
			// The result code is stored on the node for every outcome, success or failure.
			graph_node_ptr.p2p_result = result;
			if (result == 0) {				
				// Both remote ports are taken from every successful answer, including a data-port
				// answer, so remoteCtrlPort overwrites ctrl_port in that case too.
				graph_node_ptr.ctrl_port = remoteCtrlPort;
				graph_node_ptr.data_port = remoteDataPort;

				// Address, local control port and NAT mapping belong to the control query; a data
				// query only updates the local data port.
				if (isCtrlPort) {
					graph_node_ptr.ip_addr = DVRIPaddress;
					graph_node_ptr.local_ctrl_port = localPort;
					graph_node_ptr.nat_mapping = natMapping;
					
					/*儲存connect資訊*/
					if(stunClientP2P != null){
						// When the client's connect type is 0x01<<8 the GraphCtrl is switched to
						// P2P connect type 0x06.
						if(stunClientP2P.getConnectType() == (0x01<<8)){
							if (graph_node_ptr.gc_ptr != null) {
								graph_node_ptr.gc_ptr.setP2PConnectType(0x06);
							}
						}
					}
				} else {
					graph_node_ptr.local_data_port = localPort;
				}
				
				// Pushing the values into a live GraphCtrl matters because ConnectToDevice copies
				// node fields into a GraphCtrl only when it starts a connection.
				if (graph_node_ptr.gc_ptr != null) {
					graph_node_ptr.gc_ptr.setDeviceLocalPort(localPort, isCtrlPort);
					if (isCtrlPort) {
						graph_node_ptr.gc_ptr.SetDevicePort(remoteCtrlPort, isCtrlPort);
						graph_node_ptr.gc_ptr.SetDevicePort(remoteDataPort, !isCtrlPort);
						graph_node_ptr.gc_ptr.SetDevice(dev_name, DVRIPaddress);
						
						graph_node_ptr.gc_ptr.setNatMapping(graph_node_ptr.nat_mapping);
					} else {
						graph_node_ptr.gc_ptr.SetDevicePort(remoteDataPort, isCtrlPort);
					}
				}
			} else {
				// A failed control query empties the address and both control ports but still
				// records the reported NAT mapping; a failed data query only zeroes the data
				// ports.
				if (isCtrlPort) {
					graph_node_ptr.ip_addr = "";
					graph_node_ptr.ctrl_port = 0;
					graph_node_ptr.local_ctrl_port = 0;
					graph_node_ptr.nat_mapping = natMapping;
				} else {
					graph_node_ptr.data_port = 0;
					graph_node_ptr.local_data_port = 0;
				}

				if (graph_node_ptr.gc_ptr != null) {
					graph_node_ptr.gc_ptr.setDeviceLocalPort(0, isCtrlPort);
					graph_node_ptr.gc_ptr.SetDevicePort(0, isCtrlPort);
					if (isCtrlPort) {
						graph_node_ptr.gc_ptr.SetDevice(dev_name, "");
						graph_node_ptr.gc_ptr.setNatMapping(graph_node_ptr.nat_mapping);
					}
				}
			}
		}

		Graph_Node_Lock.unlock();
	}

	/**
	 * Creates the graph node for dev_name if missing, otherwise updates it, and decodes the two
	 * option words; an existing, connected node is reconnected when a connection-relevant
	 * attribute changed. Always returns 0. Example: option1 = 0x1B gives auto connect on, dev_type
	 * 1, vid_type 1 and is_rtsp true.
	 */
	public static long SetDeviceAttr(String dev_name,
			String ip_addr, 
			int ctrl_port, 
			int data_port, 
			String username, 
			String password, 
			short option0, 
			short option1, 
			String qr_code) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		boolean b_need_reconnect = false;
		// dev_type is bits 1-2 of option1 and vid_type bit 3; for option1 = 0x0C, dev_type = (0x0C
		// & 0x06) >> 1 = 2 and vid_type = (0x0C & 0x08) >> 3 = 1.
		int dev_type = (option1 & 0x06) >> 1;
		int vid_type = (option1 & 0x08) >> 3;

		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) // node是否重複
		{
			if (dev_name.equals(graph_node_ptr.device_name)) {
				break;
			}
		}
		// A non-empty QR code marks the device as reached through P2P: its address fields are then
		// neither overwritten nor compared for the reconnect decision.
		boolean qrcode_enable = qr_code.equals("") ? false : true;
		if (graph_node_ptr != null) // if (grp_node_exist)
		{
			// Reconnect is needed when, without a QR code, the address or either port changed, or
			// when the username or password changed, or when a dev_type 0 device asks for a
			// different video stream.
			if (((graph_node_ptr.ip_addr.equals(ip_addr) == false
					|| graph_node_ptr.ctrl_port != ctrl_port 
					|| graph_node_ptr.data_port != data_port) && qrcode_enable == false)
					|| 
					(!graph_node_ptr.username.equals(username)
					|| !graph_node_ptr.password.equals(password)||
					(dev_type == 0 && graph_node_ptr.video_stream != vid_type))
					)	
			{
				Log.i("MapCtrl", "MapCtrl : Graph Node Exist");

				// Dropping the cached log handles makes the next GetSysLog or GetEventLog allocate
				// fresh reply buffers instead of paging through results from the old connection.
				if (graph_node_ptr.event_log_handle != null) {
					graph_node_ptr.event_log_handle = null;
				}

				if (graph_node_ptr.sys_log_handle != null) {
					graph_node_ptr.sys_log_handle = null;
				}

				// Only a node that is not off needs a reconnect; an idle node simply picks up the
				// new attributes at its next connect.
				if (graph_node_ptr.connect_state != 0) {
					b_need_reconnect = true;
				}
			}
		} else {
			// A new node starts off and is appended to the graph list; this method never opens its
			// connection.
			Log.i("MapCtrl", "MapCtrl : New Graph Node");
			graph_node_ptr = new Graph_Node_Tag();
			graph_node_ptr.connect_state = 0;
			graph_node_ptr.device_name = dev_name;

			ADD_TO_TAIL(graph_node_ptr);
		}

		// The address is stored only without a QR code, so a P2P device keeps the address written
		// by StunClientAppResult.
		if (qrcode_enable == false) {
			graph_node_ptr.ip_addr = ip_addr;
			graph_node_ptr.ctrl_port = ctrl_port;
			graph_node_ptr.data_port = data_port;
		}
		graph_node_ptr.username = username;
		graph_node_ptr.password = password;

		// option0 holds flags in bits 0 and 1 and the disconnect latency in bits 2-15; for option0
		// = 0x0029, audio is on, prompt is off and latency = (0x29 & 0xFFFC) >> 2 = 10.
		graph_node_ptr.can_receive_audio = ((option0 & 0x0001) ==1 ? true: false);
		graph_node_ptr.need_prompt_disconnect = ((option0 & 0x0002) >> 1 == 1 ? true: false);
		graph_node_ptr.disconnect_latency = ((option0 & 0xFFFC) >> 2);
		// Bit 0 of option1 is the auto-connect flag, and bit 4 (line below) the RTSP flag.
		graph_node_ptr.is_auto_connection = ((option1 & 0x0001)==1 ? true : false);
		graph_node_ptr.video_stream = vid_type;
		graph_node_ptr.dev_type = dev_type;
		graph_node_ptr.is_rtsp = (option1 & 0x10) >> 4 == 1 ? true:false;
		graph_node_ptr.qr_code = qr_code;

		// An empty address without a QR code disconnects a node that is not off; through
		// ConnectToDevice that also drops its GraphCtrl and unlinks the node from the graph list.
		if ((qrcode_enable == false) && (ip_addr.length() == 0) && (graph_node_ptr.connect_state != 0)) {
			ConnectToDevice(dev_name, false, false);
		} else if (b_need_reconnect) {
			if (graph_node_ptr.is_auto_connection) {
				graph_node_ptr.gc_ptr.Disconnect_Device(false);
			} else {
				ConnectToDevice(dev_name, false, false);
			}
		}
		Log.i("MapCtrl","MapCtrl : ===================END  b_need_reconnect=" + b_need_reconnect);
		return 0;
	}

	/**
	 * Connects or disconnects the named graph node and always returns 0; an unknown name does
	 * nothing. Three cases: disconnect a node that is not off, start a connection on an off node
	 * (or any node when forced), or repeat AutoConnect_Device for an auto node whose GraphCtrl
	 * reports no connection.
	 */
	public static long ConnectToDevice(String dev_name, boolean is_to_connect,
			boolean is_force) {
		Graph_Node_Tag 	graph_node_ptr = m_graph_head;
		Graph_Node_Tag 	m_graph_head; 
		Graph_Node_Tag 	parent_node_ptr;
		m_graph_head = graph_node_ptr;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {	
			if (dev_name.equals(graph_node_ptr.device_name)) {
				break;
			}
		}
		
		// When two branches could match, the first one that applies wins, so disconnect requests
		// are handled before any connect checks.
		if (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state != 0 && is_to_connect == false) {
				Log.i("MapCtrl","MapCtrl : Disconnect Device=" + dev_name);
				// The node is marked off before Disconnect_Device runs, then its GraphCtrl is
				// dropped and the node unlinked; a later connect needs SetDeviceAttr or AddObj to
				// create the node again.
				graph_node_ptr.connect_state = 0;
				graph_node_ptr.gc_ptr.Disconnect_Device(true);
				graph_node_ptr.gc_ptr = null;
				DEL_FROM_LIST(graph_node_ptr);
			}
			else 
			if ((graph_node_ptr.connect_state == 0 || is_force) 
					&& is_to_connect == true 
					&& graph_node_ptr.device_name.length() != 0 
					&& (graph_node_ptr.ip_addr.length() != 0 || graph_node_ptr.qr_code.equals("") == false)
					&& m_state == 1) {
				// State 1 marks the node as being set up; it becomes 2 once Connect_Device or
				// AutoConnect_Device returns, whether or not the link came up, and
				// IsDeviceConnected asks the GraphCtrl for the real link state.
				graph_node_ptr.connect_state = 1;
				// An existing GraphCtrl is reused, for example after DisconnectDeviceGraph set the
				// node off but kept it.
				if (graph_node_ptr.gc_ptr == null)
				{
					graph_node_ptr.gc_ptr = new GraphCtrl();

					graph_node_ptr.connect_state = 1;

					// 要讓chile device 使用parent device 的socket
					if(graph_node_ptr.dev_type == 2){
						parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
						if(parent_node_ptr != null){
							// findParentGraphNode only returns a parent whose GraphCtrl knows this
							// child name, so the index looked up here is not negative; without a
							// connected parent the child gets its own GraphCtrl with no parent
							// stream.
							int child_index = parent_node_ptr.gc_ptr.GetChildIndexByName(dev_name);
							graph_node_ptr.gc_ptr.m_parent_netStream = parent_node_ptr.gc_ptr.netStream;
							graph_node_ptr.gc_ptr.m_parent_name = parent_node_ptr.device_name;
							String child_device_name = parent_node_ptr.gc_ptr.GetChildDeviceNameByIndex(child_index);
							graph_node_ptr.gc_ptr.SetChildDevice(child_index, child_device_name.getBytes());	
						}						
					}
				}
				// Every attribute kept on the node is copied into the GraphCtrl before connecting,
				// because the GraphCtrl is what Connect_Device and AutoConnect_Device read.
				graph_node_ptr.gc_ptr.SetDevice(graph_node_ptr.device_name,
						graph_node_ptr.ip_addr);
				graph_node_ptr.gc_ptr.SetDevicePort(graph_node_ptr.ctrl_port,
						graph_node_ptr.data_port);
				graph_node_ptr.gc_ptr.SetUser(graph_node_ptr.username,
						graph_node_ptr.password);
				// Live, audio and playback selections start empty; UpdateChs sends the real
				// channel masks later from the camera objects.
				graph_node_ptr.gc_ptr.SetLiveChs(0, 0);
				graph_node_ptr.gc_ptr.SetLiveAudio(0);
				graph_node_ptr.gc_ptr.SetPBChs(0, 0);

				graph_node_ptr.gc_ptr.setDisconnectionLatency(graph_node_ptr.disconnect_latency);
				graph_node_ptr.gc_ptr.setVedioStream(graph_node_ptr.video_stream);
				graph_node_ptr.gc_ptr.setM_dev_type(graph_node_ptr.dev_type);
				graph_node_ptr.gc_ptr.SetIsRTSP(graph_node_ptr.is_rtsp);
				Log.i("connecttodevice", "lcp="+graph_node_ptr.local_ctrl_port+" ldp="+graph_node_ptr.local_data_port);
				// Local ports are copied only when a STUN result stored them, so a node without
				// one leaves the GraphCtrl's local ports as they are.
				if(graph_node_ptr.local_ctrl_port != 0){
					graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_ctrl_port, true);
				}
				if(graph_node_ptr.local_data_port != 0){
					graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_data_port, false);
				}
				graph_node_ptr.gc_ptr.setDeviceQrcode(graph_node_ptr.qr_code);
				graph_node_ptr.gc_ptr.setNatMapping(graph_node_ptr.nat_mapping);
				
				// A forced connect always goes through Connect_Device and records
				// m_now_connect_device, even for an auto-connect node.
				if (graph_node_ptr.is_auto_connection && !is_force) {
					graph_node_ptr.gc_ptr.AutoConnect_Device();
				} else {
					m_now_connect_device = graph_node_ptr.device_name;
					graph_node_ptr.gc_ptr.Connect_Device();
				}
				// The node is marked on only after the connect call has returned.
				graph_node_ptr.connect_state = 2;
			} else if (graph_node_ptr.gc_ptr != null
					  && !graph_node_ptr.gc_ptr.Is_Connect_State() 
					  && is_to_connect
					  && graph_node_ptr.device_name.length() != 0 
					  && graph_node_ptr.ip_addr.length() != 0 
					  && m_state == 1
					  && graph_node_ptr.is_auto_connection) 
			{
				// Retry branch: it needs a non-empty address, so a QR-only node is not retried
				// here, and it only runs for auto-connect nodes whose GraphCtrl reports no
				// connection.
				graph_node_ptr.gc_ptr.setDeviceQrcode(graph_node_ptr.qr_code);
				if(graph_node_ptr.local_ctrl_port != 0){
					graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_ctrl_port, true);
				}
				if(graph_node_ptr.local_data_port != 0){
					graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_data_port, false);
				}
				graph_node_ptr.gc_ptr.AutoConnect_Device();
			}
		}
		// The return value carries no outcome; callers check IsDeviceConnected or IsERROR instead.
		return 0;
	}

	/**
	 * Opens the data port on the first node with this name that has a GraphCtrl; returns 1 whether
	 * or not one was found.
	 */
	public static long ConnectDevice_DataPort(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.gc_ptr != null) {
				graph_node_ptr.gc_ptr.ConnectDataPort();
				break;
			}
		}
		// The connect_state is not checked, so a node that is being set up can be asked too.
		return 1;
	}

	/**
	 * Closes the data port of the first matching node with a GraphCtrl; the control connection
	 * stays open and the node stays linked. Returns 1 in every case.
	 */
	public static long DisconnectDevice_DataPort(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.gc_ptr != null) {
				graph_node_ptr.gc_ptr.DisconnectDataPort(true);
				break;
			}
		}
		return 1;
	}

	/**
	 * Disconnects every node that is not off: auto-connect nodes keep their node and GraphCtrl and
	 * only get Disconnect_Device(false), the rest are marked off, lose their GraphCtrl and are
	 * unlinked. Returns 1.
	 */
	public static long DisconnectDeviceAll()
	{
		Graph_Node_Tag	graph_node_ptr;
		
		Log.i("MapCtrl","DisconnectDeviceAll all");

		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.connect_state != 0) {
				// The loop survives unlinking its current node because DEL_FROM_LIST leaves that
				// node's next pointer in place.
				if (graph_node_ptr.is_auto_connection) {
					graph_node_ptr.gc_ptr.Disconnect_Device(false);
				} else {
					// Marking the node off before Disconnect_Device keeps the other lookups, which
					// mostly skip off nodes, from using a GraphCtrl that is being closed.
					graph_node_ptr.connect_state = 0;
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
					DEL_FROM_LIST(graph_node_ptr);
				}
			}
		}

		return 1;
	}

	/**
	 * Removes every node with this name from the graph list, whatever its state, after closing its
	 * GraphCtrl if it has one. Returns 1.
	 */
	public static long DisconnectDevice(String dev_name)
	{
		Graph_Node_Tag	graph_node_ptr;

		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				// Unlike ConnectToDevice, this also removes nodes that are already off or still
				// being set up.
				graph_node_ptr.connect_state = 0;
				if (graph_node_ptr.gc_ptr != null) {
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
				}
				DEL_FROM_LIST(graph_node_ptr);
			}
		}
		return 1;
	}

	/**
	 * Appends a graph node under Graph_Node_Lock; an empty list makes the node both head and tail.
	 * The caller passes a fresh node whose next is still null.
	 */
	public static void ADD_TO_TAIL(Graph_Node_Tag ptr)
	{
		Graph_Node_Tag graph_node_ptr;
		
		Graph_Node_Lock.lock();
		
		// A non-null tail means the list has at least one node, so only the tail's next needs to
		// change; otherwise the new node also becomes the head.
		if (m_graph_tail != null) {
			m_graph_tail.next = ptr;
		} else {
			m_graph_head = ptr;
		}

		ptr.prev = m_graph_tail;
		m_graph_tail = ptr;
		
		for(graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
		}
		Graph_Node_Lock.unlock();
	}

	/**
	 * Appends a device node to the device list; unlike the graph list, this list is changed
	 * without a lock.
	 */
	public static void ADD_TO_TAIL(Device_Node_Tag ptr)
	{
		if (m_device_tail != null) {
			m_device_tail.next = ptr;
		} else {
			m_device_head = ptr;
		}
		ptr.prev = m_device_tail;
		m_device_tail = ptr;
	}

	/**
	 * Appends a parent node to the parent list of one graph node; each parent node points at a
	 * device node that belongs to that graph node.
	 */
	public static void ADD_TO_TAIL(Parent_Node_Tag parent_node_ptr, Graph_Node_Tag graph_node_ptr) {
		if (graph_node_ptr.parent_tail != null) {
			graph_node_ptr.parent_tail.next = parent_node_ptr;
		} else {
			graph_node_ptr.parent_head = parent_node_ptr;
		}
		parent_node_ptr.prev = graph_node_ptr.parent_tail;
		graph_node_ptr.parent_tail = parent_node_ptr;
	}

	/**
	 * Appends an object node to the object list of one device node; AddObj calls this for every
	 * new object.
	 */
	public static void ADD_TO_TAIL(Obj_Node_Tag obj_node_ptr, Device_Node_Tag device_node_ptr)
	{
		if (device_node_ptr.obj_tail != null) {
			device_node_ptr.obj_tail.next = obj_node_ptr;
		} else {
			device_node_ptr.obj_head = obj_node_ptr;
		}

		obj_node_ptr.prev = device_node_ptr.obj_tail;
		device_node_ptr.obj_tail = obj_node_ptr;
	}

	/**
	 * Unlinks a graph node under Graph_Node_Lock by joining its neighbours, moving head or tail
	 * when it sat at an end. The removed node's own prev and next stay as they were, which lets
	 * callers that are walking the list step past it.
	 */
	public static void DEL_FROM_LIST(Graph_Node_Tag ptr)
	{
		Graph_Node_Lock.lock();
		// A null prev means the node is the head, so the head moves to its successor; for a
		// single-node list head and tail both become null.
		if (ptr.prev != null) {
			ptr.prev.next = ptr.next;
		} else {
			m_graph_head = ptr.next;
		}

		// A null next means the node is the tail, so the tail moves back to its predecessor.
		if (ptr.next != null) {
			ptr.next.prev = ptr.prev;
		} else {
			m_graph_tail = ptr.prev;
		}
		Graph_Node_Lock.unlock();
	}

	/**
	 * Unlinks a device node from the device list the same way, without a lock; the node keeps its
	 * own links and its object list.
	 */
	public static void DEL_FROM_LIST(Device_Node_Tag parent_node_ptr)
	{
		if (parent_node_ptr.prev != null) {
			parent_node_ptr.prev.next = parent_node_ptr.next;
		} else {
			m_device_head = parent_node_ptr.next;
		}

		if (parent_node_ptr.next != null) {
			parent_node_ptr.next.prev = parent_node_ptr.prev;
		} else {
			m_device_tail = parent_node_ptr.prev;
		}
	}

	/**
	 * Unlinks a parent node from the parent list of the given graph node; DeleteObj uses it once a
	 * device node has no objects left.
	 */
	public static void DEL_FROM_LIST(Parent_Node_Tag parent_node_ptr, Graph_Node_Tag graph_node_ptr){
		if (parent_node_ptr.prev != null) {
			parent_node_ptr.prev.next = parent_node_ptr.next;
		} else {
			graph_node_ptr.parent_head = parent_node_ptr.next;
		}

		if (parent_node_ptr.next != null) {
			parent_node_ptr.next.prev = parent_node_ptr.prev;
		} else {
			graph_node_ptr.parent_tail = parent_node_ptr.prev;
		}
	}
	
	/**
	 * Unlinks an object node from its device node's object list; DeleteObj calls this before
	 * checking whether the device node became empty.
	 */
	public static void DEL_FROM_LIST(Obj_Node_Tag obj_node_ptr, Device_Node_Tag device_node_ptr)
	{
		if (obj_node_ptr.prev != null) {
			obj_node_ptr.prev.next = obj_node_ptr.next;
		} else {
			device_node_ptr.obj_head = obj_node_ptr.next;
		}

		if (obj_node_ptr.next != null) {
			obj_node_ptr.next.prev = obj_node_ptr.prev;
		} else {
			device_node_ptr.obj_tail = obj_node_ptr.prev;
		}
	}
	
    // bit 0: control port connected, bit 1: data port connected
    public static long IsDeviceConnected(String dev_name) {
        Graph_Node_Tag graph_node_ptr = m_graph_head;
        long b_is_connected = 0;
        for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
            // Only the first node with this name is checked; it counts only in state 2 with a
            // GraphCtrl that reports a connection, so a missing node, a null name or a node still
            // being set up gives 0, and both ports up gives 3.
            if (dev_name != null && dev_name.equals(graph_node_ptr.device_name)) {
                if (graph_node_ptr.connect_state == 2
                && graph_node_ptr.gc_ptr != null 
                && graph_node_ptr.gc_ptr.Is_Connect_State()) {
                	
	                	if (graph_node_ptr.gc_ptr.Is_Connect_Ctrl()){
	                		b_is_connected |= 1;
	                	}
	                        
	                    if (graph_node_ptr.gc_ptr.Is_Connect_Data()){
	                    	b_is_connected |= 2;
	                    }
                    
                }
                break;
            }
        }
        return b_is_connected;
    }

	/**
	 * Returns the GraphCtrl's error code for a node in state 2 and 0 otherwise, so 0 also covers a
	 * missing or unconnected device.
	 */
	public static long IsERROR(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		long error_code = 0;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state == 2) {
					error_code = graph_node_ptr.gc_ptr.is_ERROR();
				}
				break;
			}
		}
		return error_code;
	}

	/**
	 * The handler is attached only to a node in state 2; for any other node the call does nothing
	 * and the handler is not remembered.
	 */
	public static void setNotifyDisconnectDVR_handler(String dev_name, Handler notifyDVR_disconnectedHandler) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.connect_state == 2 && graph_node_ptr.device_name.equals(dev_name)) {
				graph_node_ptr.gc_ptr.setNotifyDisconnectDVR_handler(notifyDVR_disconnectedHandler);
				break;
			}
		}
	}

	/**
	 * Same rule as setNotifyDisconnectDVR_handler: only a node in state 2 receives the handler.
	 */
	public static void setReconnectSuccess_handler(String dev_name, Handler reconnectSuccessHandler) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.connect_state == 2 && graph_node_ptr.device_name.equals(dev_name)) {
				graph_node_ptr.gc_ptr.setReconnectSuccess_handler(reconnectSuccessHandler);
				break;
			}
		}
	}

	/**
	 * Needs only a GraphCtrl, not state 2, so the handler can be set while the connection is still
	 * being set up.
	 */
	public static void setAudioBroadcastEject_handler(String dev_name, Handler AudioBroadcastEjectHandler){
		
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if(graph_node_ptr.gc_ptr != null && graph_node_ptr.device_name.equals(dev_name)){
				graph_node_ptr.gc_ptr.setAudioBroadcastEject_handler(AudioBroadcastEjectHandler);
				break;
			}
		}
	}

	public static void sendObjImage(String dev_name, Obj_UIImageView[] objArrayView) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.connect_state != 0) {
				if (!graph_node_ptr.device_name.equals(dev_name)) {
					continue;
				}
				break;
			}
		}
	}

	/**
	 * Returns the device time from a node in state 2; a missing or unconnected node gives 0.
	 */
	public static long getTime(String dev_name) {
		long time = 0;
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state == 2) {
					time = graph_node_ptr.gc_ptr.getTime();
				}
				break;
			}
		}
		return time;
	}
	
	/**
	 * False unless the first node with this name is in state 2 and its GraphCtrl reports the state
	 * after a playback command.
	 */
	public static boolean IsStatusAfterSendPBCmd(String dev_name) {
		boolean b_result = false;
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state == 2) {
					b_result = graph_node_ptr.gc_ptr.IsStatusAfterSendPBCmd();
				}
				break;
			}
		}
		return b_result;
	}

	/**
	 * -1 means the device is missing or not in state 2; otherwise the GraphCtrl's playback state
	 * is returned.
	 */
	public static int PB_State(String dev_name) {
		int ret = -1;
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state == 2) {
					ret = graph_node_ptr.gc_ptr.PB_State();
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Deletes every object of each device node with this name by deleting the current head until
	 * the list is empty; DeleteObj also unlinks the emptied device node and, when disconnect is
	 * set, may drop its graph node. Always returns 0.
	 */
	public static long DeleteDeviceObj(String dev_name, boolean disconnect) {
		Device_Node_Tag device_node_ptr = m_device_head;
		for (; device_node_ptr != null; device_node_ptr = device_node_ptr.next) {
			if (device_node_ptr.device_name.equals(dev_name)) {
				// Each DeleteObj call removes obj_head from the list, which is what moves this
				// loop forward.
				while ((device_node_ptr.obj_head) != null) {
					DeleteObj(device_node_ptr.obj_head, disconnect);
				}
			}
		}
		return 0;
	}

	/**
	 * Deletes objects one by one from the first device node; DeleteObj unlinks a device node once
	 * its last object is gone, so m_device_head advances until the list is empty. Every emptied
	 * device also has its graph node disconnected and removed.
	 */
	public static long DeleteObjAll()
	{
		while (m_device_head != null) {
			DeleteObj(m_device_head.obj_head, true);
		}
		return 0;
	}

    /** Removes an object node; an emptied device node is unlinked from its graph node. */
	public static long DeleteObj(Obj_Node_Tag obj_node_ptr, boolean disconnect) {
		Device_Node_Tag device_node_ptr;
		Graph_Node_Tag graph_node_ptr;
		Parent_Node_Tag parent_node_ptr;

		Log.i("MapCtrl", "DeleteObj disconnect="+disconnect+" obj_node_ptr="+obj_node_ptr);
		// A null object gives -1 and changes nothing; callers that delete in a loop rely on every
		// other path removing an object.
		if (obj_node_ptr == null) {
			return -1;
		}
		
		// parent_ptr and graph_ptr were set by AddObj when the object and its device node were
		// created.
		device_node_ptr = obj_node_ptr.parent_ptr;
		graph_node_ptr = device_node_ptr.graph_ptr;
		DEL_FROM_LIST(obj_node_ptr, device_node_ptr);
		
		// Only removing the last object of a device node triggers cleanup: the parent node
		// pointing at that device is found in the graph node's parent list and unlinked.
		if (device_node_ptr.obj_head == null) {
			parent_node_ptr = graph_node_ptr.parent_head;
			if (parent_node_ptr != null) {
				// The walk stops at the parent node that refers to this device node; AddObj
				// creates exactly one for each device node.
				while (parent_node_ptr.device_ptr != device_node_ptr) {
					parent_node_ptr = parent_node_ptr.next;
				}
				DEL_FROM_LIST(parent_node_ptr, graph_node_ptr);
				// The graph node is closed and removed only when no device node refers to it any
				// more and the caller asked for a disconnect; otherwise it stays linked for reuse.
				if (graph_node_ptr.parent_head == null && disconnect) 
				{
					if (graph_node_ptr.connect_state != 0) {
						graph_node_ptr.connect_state = 0;
						
						if(graph_node_ptr.gc_ptr != null){
							graph_node_ptr.gc_ptr.Disconnect_Device(true);
							graph_node_ptr.gc_ptr = null;
						}
					}
					DEL_FROM_LIST(graph_node_ptr);
				}
				// The emptied device node leaves the device list whether or not a disconnect was
				// requested.
				DEL_FROM_LIST(device_node_ptr);
			}
		}

		return 0;
	}

	/**
	 * Closes every connection in two passes and returns 1: the first pass skips dev_type 1 nodes,
	 * the second closes whatever is still not off. Closed nodes lose their GraphCtrl and are
	 * unlinked.
	 */
	public static long DisconnectAllGraph()
	{
		Graph_Node_Tag	graph_node_ptr;

		// 關閉所有連線
		System.out.printf("DisconnectAllGraph\n");
        
		// Closing the other nodes first means child nodes, whose GraphCtrl borrows a dev_type 1
		// parent's netStream in ConnectToDevice, are shut down while that stream is still open.
		graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			
			if(graph_node_ptr.dev_type == 1 ) // 若為NVR則不斷線
			{
				continue;
			}
			
			if (graph_node_ptr.connect_state != 0) {
				graph_node_ptr.connect_state = 0;
				if (graph_node_ptr.gc_ptr != null) {
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
				}
				DEL_FROM_LIST(graph_node_ptr);
			}
		}

		// 關閉所有nvr通道連線
		graph_node_ptr = m_graph_head;
		// By now only dev_type 1 nodes and nodes that were already off remain linked, so this pass
		// closes the dev_type 1 connections.
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			System.out.printf("MapCtrl : Disconnect Device:%s\n",graph_node_ptr.device_name);
			if (graph_node_ptr.connect_state != 0) {
				graph_node_ptr.connect_state = 0;
				if (graph_node_ptr.gc_ptr != null) {
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
				}
				DEL_FROM_LIST(graph_node_ptr);
			}
		}

		return 1;
	}

	/**
	 * Same two passes as DisconnectAllGraph, but any node whose name is in keepConnectedDVRList is
	 * skipped in both, so its connection and node stay untouched.
	 */
	public static long DisconnectAllGraph(ArrayList<String> keepConnectedDVRList)
	{
		Graph_Node_Tag	graph_node_ptr;

		// 關閉所有連線
		System.out.printf("DisconnectAllGraph\n");
        
		graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			
			// contains compares names with equals, so the list must hold the exact device names
			// used by the graph nodes.
			if(graph_node_ptr.dev_type == 1 || keepConnectedDVRList.contains(graph_node_ptr.device_name) ) // 若為NVR則不斷線
			{
				continue;
			}
			
			if (graph_node_ptr.connect_state != 0) {
				graph_node_ptr.connect_state = 0;
				if (graph_node_ptr.gc_ptr != null) {
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
				}
				DEL_FROM_LIST(graph_node_ptr);
			}
		}

		// 關閉所有nvr通道連線
		graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			System.out.printf("MapCtrl : Disconnect Device:%s\n",graph_node_ptr.device_name);
			// The keep list is checked again here because the first pass also skipped listed names
			// that were not dev_type 1.
			if (graph_node_ptr.connect_state != 0 && keepConnectedDVRList.contains(graph_node_ptr.device_name) == false ) {
				graph_node_ptr.connect_state = 0;
				if (graph_node_ptr.gc_ptr != null) {
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
				}
				DEL_FROM_LIST(graph_node_ptr);
			}
		}

		return 1;
	}

	/**
	 * Marks matching nodes off and stops the retries of their network stream, but keeps the node
	 * linked and the GraphCtrl attached; a later ConnectToDevice reuses that GraphCtrl instead of
	 * creating one. Returns 1.
	 */
	public static long DisconnectDeviceGraph(String dev_name)
	{
		Graph_Node_Tag			graph_node_ptr;

		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				// Only nodes that are being set up (1) or on (2) are changed; an off node is left
				// as it is.
				if (graph_node_ptr.connect_state == 2 || graph_node_ptr.connect_state == 1) {
					graph_node_ptr.connect_state = 0;
					if (graph_node_ptr.gc_ptr != null) {
						graph_node_ptr.gc_ptr.netStream.StopRetry();
					}
				}
			}
		}
		return 1;
	}

	/**
	 * Returns 1 when a node with this name exists, even if it is off and no reboot was sent, and
	 * -1 when no node has that name.
	 */
	public static long Reboot(String dev_name) {
		Graph_Node_Tag	graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state != 0) {
					graph_node_ptr.gc_ptr.Reboot();
				}
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Adds a display object for dev_name and returns it: finds or creates the device node, and for
	 * a new device node also finds or creates the graph node and links the two through a new
	 * parent node. The obj_ptr argument is replaced by a new node, so callers must use the return
	 * value.
	 */
	public static Obj_Node_Tag AddObj(Obj_Node_Tag obj_ptr, String dev_name, short type, short obj_id) {
		Device_Node_Tag device_node_ptr;
		Graph_Node_Tag graph_node_ptr;
		Parent_Node_Tag parent_node_ptr;
		Log.i("MapCtrl", "MapCtrl : AddObj dev_name="+dev_name+" obj_id="+obj_id);
		device_node_ptr = m_device_head;
		for (; device_node_ptr != null; device_node_ptr = device_node_ptr.next) {
			if (device_node_ptr.device_name.equals(dev_name)) {
				break;
			}
		}

		// A device node is created only once per name; later objects for the same device join its
		// existing object list.
		if (device_node_ptr == null) {
			device_node_ptr = new Device_Node_Tag();
			device_node_ptr.device_name = dev_name;

			ADD_TO_TAIL(device_node_ptr);

			graph_node_ptr = m_graph_head;
			for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
				if (graph_node_ptr.device_name.equals(dev_name)) {
					break;
				}
			}

			// A graph node created here starts off with only a name; SetDeviceAttr must add
			// address and credentials before ConnectToDevice can connect it.
			if (graph_node_ptr == null) {
				graph_node_ptr = new Graph_Node_Tag();
				graph_node_ptr.connect_state = 0;
				graph_node_ptr.device_name = dev_name;

				ADD_TO_TAIL(graph_node_ptr);
			}

			device_node_ptr.graph_ptr = graph_node_ptr;

			// The parent node is how UpdateChs, Run and StopRunning reach this device's objects
			// from its graph node.
			parent_node_ptr = new Parent_Node_Tag();
			parent_node_ptr.device_ptr = device_node_ptr;

			ADD_TO_TAIL(parent_node_ptr, graph_node_ptr);
		}

		// The object starts with is_playback false, so a new camera object counts toward the live
		// mask in UpdateChs.
		obj_ptr = new Obj_Node_Tag();
		obj_ptr.type			= type;
		obj_ptr.obj_id = obj_id;
		obj_ptr.parent_ptr = device_node_ptr;

		ADD_TO_TAIL(obj_ptr,device_node_ptr);

		// State 1 makes the device's camera objects count when UpdateChs builds the channel masks.
		device_node_ptr.state = 1;

		return obj_ptr;
	}

	/**
	 * Returns -1 for a null object and 0 otherwise; the new id only reaches the device when
	 * UpdateChs sends the masks again.
	 */
	public static long SetObjId(Obj_Node_Tag obj_node_ptr, short obj_id) {
		if (obj_node_ptr == null) {
			return -1;
		}
		// obj_id is used as a bit index by UpdateChs, so id 5 stands for mask bit 0x20.
		if (obj_node_ptr.obj_id != obj_id) {
			obj_node_ptr.obj_id = obj_id;
			// object type 101: camera
			if (obj_node_ptr.type == 101) {
				System.out.printf("obj_node_ptr.type == CAMERA\n");
			}
		}		
		return 0;
	}

	/**
	 * Starts the controller: sets m_state to 1, connects the graph node of each device node that
	 * is off and has name and address, marks all device nodes active, then updates channel masks
	 * and applies the auto-connect rules per graph node, and finally starts P2P init. Always
	 * returns 0.
	 */
	public static long Run(boolean force_connect) {
		Device_Node_Tag	device_node_ptr;
		Obj_Node_Tag		obj_node_ptr;
		Parent_Node_Tag	parent_node_ptr;
		Graph_Node_Tag	graph_node_ptr;
		Device_Node_Tag parent_device_node_ptr;

		device_node_ptr = m_device_head;

		// Must come first, because ConnectToDevice refuses to connect while m_state is not 1.
		m_state = 1;

		// A node reached only through a QR code has an empty address and is not connected by this
		// pass.
		for (device_node_ptr = m_device_head; device_node_ptr != null; device_node_ptr = device_node_ptr.next) {
			graph_node_ptr = device_node_ptr.graph_ptr;
			if (graph_node_ptr.connect_state == 0 &&
				graph_node_ptr.device_name.length()  !=  0 && 
				graph_node_ptr.ip_addr.length() != 0) {
				ConnectToDevice(graph_node_ptr.device_name, true, false);
			}
		}

		// Setting every device node to state 1 is what the parent search in the last pass looks
		// for.
		for (device_node_ptr = m_device_head; device_node_ptr != null; device_node_ptr = device_node_ptr.next)	{
			graph_node_ptr = device_node_ptr.graph_ptr;
			device_node_ptr.state = 1;

			for (parent_node_ptr = graph_node_ptr.parent_head; parent_node_ptr != null; parent_node_ptr = parent_node_ptr.next)	{
				parent_device_node_ptr = parent_node_ptr.device_ptr;
				obj_node_ptr = parent_device_node_ptr.obj_head;
				if (parent_device_node_ptr.state == 1 &&
					parent_device_node_ptr == device_node_ptr) 
				{
					while (obj_node_ptr != null) {
						obj_node_ptr = obj_node_ptr.next;
					}
				}
				else{
					if (parent_device_node_ptr.state == 2) 
					{
						while (obj_node_ptr != null) {
							obj_node_ptr = obj_node_ptr.next;
						}
					}
				}
			}
		}

		// UpdateChs runs for every graph node, so nodes that are already on get fresh live and
		// playback masks.
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next)
		 {
			UpdateChs(graph_node_ptr);
			// Stops at the first parent whose device node is active; a null result means no active
			// device uses this graph node.
			if (graph_node_ptr.device_name.length()  !=  0 && graph_node_ptr.ip_addr.length() != 0) {
				// look for a parent device in state 1
				for (parent_node_ptr = graph_node_ptr.parent_head;
					parent_node_ptr != null && parent_node_ptr.device_ptr.state != 1;
					parent_node_ptr = parent_node_ptr.next) {
				}

				// Auto-connect nodes that are off are connected no matter whether any device
				// object uses them.
				if (graph_node_ptr.is_auto_connection) {
					if (graph_node_ptr.connect_state == 0) {
						ConnectToDevice(graph_node_ptr.device_name, true, false);
					}
				} else {
					// A non-auto node with no active device is disconnected and marked off, but
					// keeps its GraphCtrl and stays in the list.
					if (parent_node_ptr == null && graph_node_ptr.connect_state != 0) {
						graph_node_ptr.gc_ptr.Disconnect_Device(true);
						graph_node_ptr.connect_state = 0;
					}
				}
			}
		}
		
		// P2P init starts only after the connections above; ConnectToDevice calls made before it
		// finishes do not depend on it, while P2PQueryStart checks IsP2PInit.
		P2PStunClientInit();
		return 0;
	}
	
	/**
	 * Same as Run(false).
	 */
	static public long StartRunning()
	{
		return Run(false);
	}

	/**
	 * Stops the controller: shuts down the STUN client, returns early if already stopped, sets
	 * every device node to state 0 while recording channel masks, and then disconnects every graph
	 * node that is not auto-connect. Always returns 0.
	 */
	static public long StopRunning()
	{
		// The STUN client is shut down even on a repeated call that returns early below.
		P2PStunClientExit();
		System.out.printf("MapCtrl : StopRunning\n");
		
		Device_Node_Tag	device_node_ptr;
		Obj_Node_Tag		obj_node_ptr;
		Parent_Node_Tag	parent_node_ptr;
		Graph_Node_Tag	graph_node_ptr;
		Device_Node_Tag	parent_device_node_ptr;
		int					live_chs, PB_chs;

		// Only a second StopRunning in a row returns here; an initial -1 or a closing 3 still runs
		// the shutdown.
		if (m_state == 0) {
			return 0;
		}

		m_state = 0;

		// Masks are built while the loop is still clearing states, so for a graph node with device
		// nodes A then B, processing A counts B's cameras because B is still 1 at that point.
		for (device_node_ptr = m_device_head; device_node_ptr != null; device_node_ptr = device_node_ptr.next) 
		{
			graph_node_ptr = device_node_ptr.graph_ptr;
			device_node_ptr.state = 0;

			live_chs = PB_chs = 0;
			for (parent_node_ptr = graph_node_ptr.parent_head; parent_node_ptr != null; parent_node_ptr = parent_node_ptr.next) {
				parent_device_node_ptr = parent_node_ptr.device_ptr;
				obj_node_ptr = parent_device_node_ptr.obj_head;
				// Camera objects of the device node just set to 0 lose their PTZ flag.
				if (parent_device_node_ptr.state == 0 &&
					parent_device_node_ptr == device_node_ptr) {
					while (obj_node_ptr != null) {
						if (obj_node_ptr.type == 101) {
							obj_node_ptr.is_PTZ = false;
						}
						obj_node_ptr = obj_node_ptr.next;
					}
				} else
				if (parent_device_node_ptr.state == 1) {
					// Each camera sets bit obj_id in one mask: obj_id 3 in playback gives PB_chs
					// |= 0x08, otherwise live_chs |= 0x08.
					while (obj_node_ptr != null) {
						if (obj_node_ptr.type == 101) {
							if (obj_node_ptr.is_playback) {
								PB_chs |= (1 << obj_node_ptr.obj_id);
							} else {
								live_chs |= (1 << obj_node_ptr.obj_id);
							}
						}
						obj_node_ptr = obj_node_ptr.next;
					}
				}
			}
			// The masks are stored on the graph node only; this method sends nothing to the
			// GraphCtrl.
			graph_node_ptr.playback_chs = PB_chs;
			graph_node_ptr.live_chs = live_chs;
		}
		// The first loop left every device node at 0, so the search below never finds an active
		// one and every non-auto node is disconnected; auto-connect nodes keep their connection.
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{
			for (parent_node_ptr = graph_node_ptr.parent_head;
				parent_node_ptr != null && parent_node_ptr.device_ptr.state != 1;
				parent_node_ptr = parent_node_ptr.next) 
			{
			}
			// The node stays in the graph list after losing its GraphCtrl, so a later Run can
			// connect it again.
			if (parent_node_ptr == null  &&  graph_node_ptr.is_auto_connection == false) {
				graph_node_ptr.connect_state = 0;
				System.out.printf ("MapCtrl : Disconnect  Device %s", graph_node_ptr.device_name);
				
				if(graph_node_ptr.gc_ptr != null){
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
				}
			}
		}
		return 0;
	}

	/**
	 * Recomputes and sends the channel masks for every node with this name that is not off.
	 */
	public static void UpdateChs(String deviceNmae) {
		/* 用為更新Ch狀態 */
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.connect_state == 0) {
				continue;
			}
			if(graph_node_ptr.device_name.equals(deviceNmae)){
				UpdateChs(graph_node_ptr);
			}
		}
	}
	
	/**
	 * Recomputes the masks of every graph node; off nodes get their stored masks reset but send
	 * nothing.
	 */
	public static void UpdateAllChs() {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			UpdateChs(graph_node_ptr);
		}
	}

	/**
	 * Rebuilds a graph node's live and playback masks from the camera objects of its active device
	 * nodes and sends them to the GraphCtrl. Example: live cameras 0 and 2 plus a playback camera
	 * 1 give live_chs = 0x05 and playback_chs = 0x02.
	 */
	public static void UpdateChs(Graph_Node_Tag graph_node_ptr) {
		if (graph_node_ptr != null) {
			Parent_Node_Tag		parent_node_ptr = graph_node_ptr.parent_head;
			Device_Node_Tag		parent_device_node_ptr;
			Obj_Node_Tag		obj_node_ptr;
			int					live_data_filter = 0,
								PB_data_filter = 0;
	
			// Both masks are cleared first, so objects that were deleted or whose device is no
			// longer active drop out.
			graph_node_ptr.playback_chs = 0;
			graph_node_ptr.live_chs = 0;

			// The walk goes through the parent nodes, which point at each device node attached to
			// this graph node.
			while (parent_node_ptr != null) 
			{
				parent_device_node_ptr = parent_node_ptr.device_ptr;
				// Only device nodes in state 1 count; StopRunning sets them to 0 so their cameras
				// stop counting.
				if (parent_device_node_ptr.state == 1) 
				{
					obj_node_ptr = parent_device_node_ptr.obj_head;

					while (obj_node_ptr != null) 
					{
						if (obj_node_ptr.type == 101) 
						{
							// The id is used directly as a shift, so obj_id 4 gives bit 0x10.
							int ch= (1<<obj_node_ptr.obj_id);
							if (obj_node_ptr.is_playback) 
							{
								graph_node_ptr.playback_chs |= (1 << obj_node_ptr.obj_id);
								PB_data_filter &= ~ch;
							} 
							else 
							{
								graph_node_ptr.live_chs |= (1 << obj_node_ptr.obj_id);
								live_data_filter &= ~ch;
							}
						}
						obj_node_ptr = obj_node_ptr.next;
					}
				}
				parent_node_ptr = parent_node_ptr.next;
			}

			// Masks are sent only to a node that is not off and has a GraphCtrl; for an off node
			// they are just stored.
			if (graph_node_ptr.connect_state != 0 && graph_node_ptr.gc_ptr != null) 
			{
				// RTSP live viewing needs three things: RTSP requested, supported by the device,
				// and not in RTSP playback; then nothing is sent.
				if(graph_node_ptr.gc_ptr.m_is_rtsp && graph_node_ptr.gc_ptr.m_is_support_rtsp && !graph_node_ptr.gc_ptr.m_is_rtsp_playback){
					// rtsp播放 不用送ch資訊
				}else{
					// 傳送通道顯示意圖
					graph_node_ptr.gc_ptr.SetLiveChs(graph_node_ptr.live_chs, live_data_filter);
					graph_node_ptr.gc_ptr.SetPBChs(graph_node_ptr.playback_chs, PB_data_filter);
				}
			}
		}
		return;
	}

	/** =========================================================================
	 * There are some function to control GraphCtrl.
	 * gc_ptr is focus on device.
	 * =========================================================================*/

	public static long OpenPlayback(String dev_name, _VtOpenPlaybackTag open_param)
	{
		// Opens playback on the first node with this name that is not off and returns the
		// GraphCtrl's result; -1 means no such node.
		Graph_Node_Tag	graph_node_ptr = m_graph_head;
		Graph_Node_Tag m_graph_head = graph_node_ptr;
		long			ret = -1;
		for (;graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{
			// Nodes that are off or have another name are skipped, so a node still being set up
			// can receive the request.
			if (graph_node_ptr.connect_state == 0 || !graph_node_ptr.device_name.equals(dev_name)) {
				continue;
			}
			
			Log.i("MapCtrl", "OpenPlayback dev_name="+dev_name+" open_param.lld.ch="+open_param.lld.ch);
			// The playback flag set by the GraphCtrl here is what SetAudioOutput reads to choose
			// playback or live audio.
			ret = graph_node_ptr.gc_ptr.OpenPlayback(open_param);
			
			if(graph_node_ptr.dev_type == 2){
				// keep the parent device's playback flag in step with the child
				Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
				Log.i("MapCtrl", "parent_node_ptr="+parent_node_ptr);			
				if(parent_node_ptr != null){
					parent_node_ptr.gc_ptr.m_is_playback = graph_node_ptr.gc_ptr.m_is_playback;
				}
			}
			break;
		}
		return ret;
	}

	/**
	 * Same as OpenPlayback but with a time-based open parameter, which PlaybackOpenByTime fills.
	 */
	public static long OpenPlaybackTs(String dev_name, _VtOpenPlaybackTsTag open_param)
	{
		Graph_Node_Tag	graph_node_ptr = m_graph_head;
		Graph_Node_Tag	m_graph_head;
		long				ret = -1;

		m_graph_head = graph_node_ptr;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{
			if (graph_node_ptr.connect_state == 0 || !graph_node_ptr.device_name.equals(dev_name)) {
				continue;
			}
			
			Log.i("MapCtrl", "OpenPlayback dev_name="+dev_name+" open_param.lld.ch="+open_param.lld.ch);
			ret = graph_node_ptr.gc_ptr.OpenPlaybackTs(open_param);
			if(graph_node_ptr.dev_type == 2){
				Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
				Log.i("MapCtrl", "parent_node_ptr="+parent_node_ptr);
				if(parent_node_ptr != null){
					parent_node_ptr.gc_ptr.m_is_playback = graph_node_ptr.gc_ptr.m_is_playback;
				}
			}
			break;
		}
		return ret;
	}

	/**
	 * Closes playback on the first node not off with this name and copies the child's playback
	 * flag to its parent, as the open methods do; -1 means no such node.
	 */
	public static long ClosePlayback(String dev_name)
	{
		Graph_Node_Tag	graph_node_ptr = m_graph_head;
		Graph_Node_Tag	m_graph_head;
		long			ret = -1;

		m_graph_head = graph_node_ptr;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{
			if (graph_node_ptr.connect_state == 0 || !graph_node_ptr.device_name.equals(dev_name)) {
				continue;
			}
			ret = graph_node_ptr.gc_ptr.ClosePlayback();
			if(graph_node_ptr.dev_type == 2){
				Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
				if(parent_node_ptr != null){
					parent_node_ptr.gc_ptr.m_is_playback = graph_node_ptr.gc_ptr.m_is_playback;
				}
			}
			break;
		}
		return ret;
	}

	/**
	 * Forwards a playback command to the first node not off with this name; op is narrowed to int.
	 * -1 means no such node.
	 */
	public static long SetPlaybackCmd(String dev_name, long op, short value1, short value2) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next)
		{
			if (graph_node_ptr.connect_state == 0 || !graph_node_ptr.device_name.equals(dev_name)) {
				continue;
			}
			// The GraphCtrl's result is returned directly, so error codes come from GraphCtrl.
			return graph_node_ptr.gc_ptr.SetPlaybackCmd((int) op,value1,value2);
		}
		return -1;
	}

	/**
	 * Opens playback at the event stored at index in the node's cached event log; -1 when the node
	 * is off, no event log is cached, or index is not below readNumber.
	 */
	public static long PlaybackOpenByEvent(String device_name, short index)
	{
		Graph_Node_Tag 			graph_node_ptr;
		_VtOpenPlaybackTag oparam;
		VtAckGetLogTag2		ptr;

		// After this loop graph_node_ptr is the node with this name, which must exist for the
		// checks below.
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{
			if (graph_node_ptr.device_name.equals(device_name)) 
			{
				break;
			}
		}
		
		if (graph_node_ptr.connect_state == 0){
			return -1;
		}

		// The handle is the event log that GetEventLog cached on the node, so GetEventLog_init
		// must have run first for index to refer to the same page.
		ptr = graph_node_ptr.event_log_handle;
		if (ptr != null) {
			System.out.printf("==== ptr.isEvent : %s \t ptr.readNumber : %d \n", ptr.isEvent, ptr.readNumber);
		}
        
		// isEvent is checked because the same reply type also carries system logs, which have no
		// playback data.
		if ((ptr != null) && ptr.isEvent && index < ptr.readNumber ) 
		{
			System.out.println("Inn if((ptr != null) && ptr.isEvent && index < ptr.readNumber )");
			
			oparam = new _VtOpenPlaybackTag();

			oparam.lld.time = ptr.data.logListData[index].time;
			oparam.lld.node_id = ptr.data.logListData[index].node_id;
			oparam.lld.ch	= ptr.data.logListData[index].ch;
			oparam.lld.event_type = ptr.data.logListData[index].event_type;
			oparam.lld.source_id = ptr.data.logListData[index].source_id;
			oparam.lld.hdd_id = ptr.data.logListData[index].hdd_id;
			oparam.lld.prealarm_time = ptr.data.logListData[index].prealarm_time;
			oparam.lld.with_log = ptr.data.logListData[index].with_log;
			oparam.lld.reserved = ptr.data.logListData[index].reserved;

			// Bit 7 of the event type is set before opening, so event type 0x04 is sent as 0x84.
			oparam.lld.event_type |= 0x80;
			return MapCtrl.OpenPlayback(device_name, oparam);
		}
		return -1;
	}

	/**
	 * Opens playback at a wall-clock time in the struct tm layout that OpenPlaybackTs expects, and
	 * returns its result.
	 */
	public static long PlaybackOpenByTime(String dev_name,
									long ch,
									byte event_type,
									short year, short month, short date,
									short hour, short minute, short second){
		_VtOpenPlaybackTsTag oparam;

		oparam =  new _VtOpenPlaybackTsTag();

		// Year and month follow the struct tm convention: years count from 1900 and months from 0.
		oparam.tm_play.tm_year = year - 1900;
        oparam.tm_play.tm_mon = month - 1;
        oparam.tm_play.tm_mday = date;
        oparam.tm_play.tm_hour = hour;
        oparam.tm_play.tm_min = minute;
        oparam.tm_play.tm_sec = second;
        // ch is split into two 16-bit halves: for ch = 0x00030005, lld.ch = 5 and chs_hi = 3.
        oparam.lld.ch = (short)(ch & 0xffff);
        oparam.lld.event_type = event_type;
        oparam.lld.chs_hi = (short)((ch >> 16) & 0xffff);

        return MapCtrl.OpenPlaybackTs(dev_name, oparam);		
	}
	
	/**
	 * Only camera objects (type 101) can be switched; anything else, or null, returns -1.
	 * UpdateChs must run afterwards for the change to reach the device.
	 */
	public static long SetObjPlayback(Obj_Node_Tag obj_node_ptr, boolean is_playback) {
		if (obj_node_ptr != null && obj_node_ptr.type == 101) {
			obj_node_ptr.is_playback = is_playback;
		} else {
			return -1;
		}
		return 0;
	}

	/**
	 * Turns audio broadcast to the named device on or off and starts or stops local recording to
	 * match; returns 1 only when the GraphCtrl's AudioBroadcast returns 1, and -1 otherwise or
	 * when no node not off has this name.
	 */
	public static long SetAudioInput(String dev_name, boolean is_on)  {
	
		Log.i("AudioINTest","===== SetAudioInput()  =====dev_name="+dev_name+" is_on="+is_on);
		
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if ( (graph_node_ptr.connect_state != 0) && graph_node_ptr.device_name.equals(dev_name) ) {
				long returnValue;
				
				// The capture flags are set before the device answers, so they also hold the new
				// value when the broadcast request fails.
				m_is_capturing_audio = is_on;
				graph_node_ptr.can_play_remote_audio = is_on;
				// can_play_remote_audio on the node is one of the two flags SendAudioToNetwork
				// checks before sending a packet to that node.
				returnValue = graph_node_ptr.gc_ptr.AudioBroadcast(is_on);
				if(returnValue == 1){
					System.out.println("returnValue == Config_H.NOERROR ");
					if(is_on){
						// Recording starts only when neither encoder nor recorder exists, so a
						// second on call does not start a second recorder.
						if (Audio_Struct.m_encoder == null && Audio_Struct.m_recorder == null) {
							Audio_Struct.AudioThread_Rec_Init();
							Audio_Struct.AudioThread_Rec_Start();
	                     }
					}else{
					
						// Turning off stops the recorder on success regardless of other devices
						// that may still broadcast.
						Audio_Struct.AudioThread_Rec_Stop();
						Log.i("AudioINTest", "===== Stop : SendSoundToServer =====");						
					}					
					
					return 1;
				}else{
					System.out.println("!(returnValue == Config_H.NOERROR) ");
					return -1;
				}			
			}		
		}
		return -1;		
	}


	/**
	 * Selects the audio channel of the named device, as a one-bit mask: ch 2 gives 0x04, and off
	 * sends 0. Returns the GraphCtrl's result, or -1 when the node is missing, off or has no
	 * GraphCtrl.
	 */
	public static long SetAudioOutput(boolean bOn, String dev_name, int ch) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		int A_Ch = (1 << ch);
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state != 0) {
					// Off is expressed as an empty mask rather than a separate call.
					if (!bOn) {
						A_Ch = 0;
					}

					// For a child device the parent's GraphCtrl gets the same mask too, in its
					// playback or live audio setting depending on the child's playback flag.
					if(graph_node_ptr.dev_type == 2){
						Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
						if(parent_node_ptr != null && graph_node_ptr.gc_ptr != null){	
							if(graph_node_ptr.gc_ptr.m_is_playback){
								parent_node_ptr.gc_ptr.SetPBAudio(A_Ch);
							}else{
								parent_node_ptr.gc_ptr.SetLiveAudio(A_Ch);
							}
						}
					}
					// The child's own playback flag decides between playback and live audio, the
					// same flag OpenPlayback and ClosePlayback maintain.
					if(graph_node_ptr.gc_ptr != null){
						return (graph_node_ptr.gc_ptr.m_is_playback) ?
								graph_node_ptr.gc_ptr.SetPBAudio(A_Ch) : graph_node_ptr.gc_ptr.SetLiveAudio(A_Ch);
					}
				}
				break;
			}
		}
		return -1;
	}

	/**
	 * Returns the system info of the first node not off with this name, or null; GetSysLog and
	 * GetEventLog use it to size log requests.
	 */
	public static _SystemInfo2_ GetDeviceInfo(String dev_name)
	{
		Graph_Node_Tag	graph_node_ptr = m_graph_head;
		
		System.out.println("=============== GetDeviceInfo() =============");

		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{		
			if (graph_node_ptr.connect_state != 0 && graph_node_ptr.device_name.equals(dev_name)) {
				System.out.printf("GetDeviceInfo return\n");
				// GetSysInfoPtr is called with true; what that argument does is decided in
				// GraphCtrl.
				return graph_node_ptr.gc_ptr.GetSysInfoPtr(true);
			}
		}	
		return null;
	}


	/**
	 * Sends a log request through the GraphCtrl of the first node with this name and fills
	 * ack_get_log; -1 when that node is not in state 2 or does not exist.
	 */
	public static long GetLog(String dev_name, VtGetLog2Tag get_log, VtAckGetLogTag2	ack_get_log) 
	{
		Graph_Node_Tag	graph_node_ptr = m_graph_head;
		
		System.out.println("=============== MapCtrl GetLog() =============");
		
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (!dev_name.equals(graph_node_ptr.device_name)) {
				continue;
			}

			// The search stops at the first name match even when that node is not in state 2, so a
			// duplicate name later in the list is never used.
			if (graph_node_ptr.connect_state == 2) {
				return graph_node_ptr.gc_ptr.GetLog(get_log, ack_get_log);
			}
			break;
		}

		return -1;
	}

	/**
	 * Requests a page of system log entries into a reply buffer cached on the graph node and
	 * returns GetLog's result, or -1. The caller's handle is reused only when it is the node's
	 * current sys_log_handle and number does not exceed its readNumber; otherwise a new buffer
	 * replaces the cached one.
	 */
	public static long GetSysLog(VtAckGetLogTag2	handle, 
			String dev_name, int number, long action_flags) 
	{
		VtAckGetLogTag2	ackPtr = null;
		_SystemInfo2_		sys_info_tmp, sys_info_ptr = null;
        
		Log.i("EventLOG", "=========GetSysLog()==========");
		// The device info is copied field by field into a new object, so the computation below
		// keeps working on a stable copy.
		sys_info_tmp = MapCtrl.GetDeviceInfo(dev_name);
		sys_info_ptr = new _SystemInfo2_();
		
		// Without device info the copy is skipped and the new object keeps its initial field
		// values.
		if(sys_info_tmp != null){
			System.arraycopy(sys_info_tmp.cModel, 0, sys_info_ptr.cModel, 0, 20);
			System.arraycopy(sys_info_tmp.cSerial, 0, sys_info_ptr.cSerial, 0, 30);
			sys_info_ptr.nHWVersion = sys_info_tmp.nHWVersion;
			sys_info_ptr.nSWVersion = sys_info_tmp.nSWVersion;
			sys_info_ptr.byNumOfCameras = sys_info_tmp.byNumOfCameras;
			sys_info_ptr.byNumOfAudios = sys_info_tmp.byNumOfAudios;
			sys_info_ptr.byNumOfAIs = sys_info_tmp.byNumOfAIs;
			sys_info_ptr.byNumOfAOs = sys_info_tmp.byNumOfAOs;
			sys_info_ptr.byNumOfEncoders = sys_info_tmp.byNumOfEncoders;
			sys_info_ptr.byNumOfDecoders = sys_info_tmp.byNumOfDecoders;
			sys_info_ptr.nTVSystem =  sys_info_tmp.nTVSystem;
			sys_info_ptr.custCode = sys_info_tmp.custCode;
			sys_info_ptr.nCustCode2 = sys_info_tmp.nCustCode2;
			sys_info_ptr.nHWVersion2 = sys_info_tmp.nHWVersion2;
			sys_info_ptr.nSWVersion2 = sys_info_tmp.nSWVersion2;
			sys_info_ptr.dwAddFields = sys_info_tmp.dwAddFields;
			sys_info_ptr.wAIExsEnable = sys_info_tmp.wAIExsEnable;
			System.arraycopy(sys_info_tmp.reserved2, 0, sys_info_ptr.reserved2, 0, 60);
		}
		
		// This walk assigns the reply buffer before the request goes out, so the node's
		// sys_log_handle already points at it when GetLog fills it.
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while(graph_node_ptr != null){
			if (!graph_node_ptr.device_name.equals(dev_name)) {
				graph_node_ptr = graph_node_ptr.next;
				continue;
			}
			
			// Reuse requires the same object as the cached one, compared by reference; asking for
			// more entries than the cached buffer holds forces a new buffer.
			if (graph_node_ptr.sys_log_handle != null && graph_node_ptr.sys_log_handle == handle) {
				ackPtr = handle;
				if (number > ackPtr.readNumber) {
					System.out.println("(number > ackPtr.readNumber)");
					ackPtr = null;
				}
			}
			
			if (ackPtr == null) {
				ackPtr = new VtAckGetLogTag2();
				graph_node_ptr.sys_log_handle = ackPtr;
			}
			break;
		}

		// max_num caps one request: 20 when nSWVersion is 0, otherwise as many entries as fit into
		// 16384 bytes after the reply head.
		int max_num = 0;
		if(sys_info_ptr != null){
			if(sys_info_ptr.nSWVersion == 0){
				max_num = 20;
			}else{
				// For example, with a 40-byte head and 16-byte entries this gives (16384 - 39) /
				// 16 = 1021 entries.
				max_num = (16384 - (Sizeof.sizeof(LogHeadTag_GetSize_Ptr)-1)) / Sizeof.sizeof(Log_GetSize_Ptr);
			}
		}
		
		VtGetLog2Tag get_log;
		// ackPtr stays null only when no node has this name; then nothing is sent and the method
		// returns -1.
		if (ackPtr != null && sys_info_ptr != null) {
			// action_flags: bit 15 requests a reset, the low 15 bits carry the action type
			get_log = new VtGetLog2Tag();
			get_log.isEvent = false;
			// Bit 15 of action_flags asks for a reset and the low 15 bits give the action, so
			// 0x8001 means reset with action 1.
			get_log.isReset = (action_flags & 0x8000L) > 0 ? true : false;
			get_log.actType = (int) (action_flags & 0x7FFFL);
			// The requested count is capped at max_num, so 11 stays 11 when max_num is 20.
			get_log.readNumber = number > max_num ? max_num : number;
			get_log.srcId = 0;
			get_log.eventType = 0;

			return MapCtrl.GetLog(dev_name, get_log, ackPtr);
		}
		return -1;
	}
	
	/**
	 * Maps a paging action for the named device's system log to the flags GetSysLog expects,
	 * always asking for 11 entries, and returns how many entries the cached reply now holds; 0
	 * when the node is missing or not in state 2.
	 */
	public static long GetSystemLog_init(String dev_name, int action_flags){

		Log.i("GetEventLOG", "GetSystemLog_init()");
		
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if (graph_node_ptr.device_name.equals(dev_name)) {
				break;
			}
		}
		
		// Returning 0 here looks the same as an empty log, so callers cannot tell the two apart.
		if ((graph_node_ptr == null) || graph_node_ptr.connect_state != 2)
		{
	        System.out.println("if ((graph_node_ptr == null) ||  graph_node_ptr.connect_state != CONN_ON)  ==> return 0;");
			return 0;
		}
		
		// Refresh is the only action sent with the reset bit; any value other than 0 to 3 sends
		// nothing and reports the count already cached.
		switch (action_flags){
		case 0: // ACT_REFRESH
			MapCtrl.GetSysLog(graph_node_ptr.sys_log_handle, 
					dev_name, 
					11, 
			    		0x8000L | 1L );
			break;
		case 1: // ACT_PREV_PAGE
			MapCtrl.GetSysLog(graph_node_ptr.sys_log_handle, 
					dev_name, 
					11, 
			    		1L);
			break;
		case 2: // ACT_NEXT_PAGE
			MapCtrl.GetSysLog(graph_node_ptr.sys_log_handle, 
					dev_name,
					11, 
			    		4L );
			break;
		case 3: // ACT_OLDEST
			MapCtrl.GetSysLog(graph_node_ptr.sys_log_handle,
					dev_name, 
					11, 
			    		2L );
			break;
		}

		// The count is read from sys_log_handle after the request, which GetSysLog may have
		// replaced with a new buffer.
		return graph_node_ptr.sys_log_handle.readNumber;
	}
	
	/**
	 * Same as GetSystemLog_init for the event log, passing eventType through and -1 as source_id;
	 * returns the cached event reply's readNumber, or 0 when the node is missing or not in state
	 * 2.
	 */
	public static long GetEventLog_init(String dev_name, int eventType, int action_flags){

		Log.i("GetEventLOG", "GetEventLog_init()");
		
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if (graph_node_ptr.device_name.equals(dev_name)) {
				break;
			}
		}
		
		if ((graph_node_ptr == null) || graph_node_ptr.connect_state != 2)
		{
			return 0;
		}
		
		// The action values map to the same flags as in GetSystemLog_init: refresh adds the reset
		// bit 0x8000.
		switch (action_flags){
		case 0: // ACT_REFRESH
			MapCtrl.GetEventLog(graph_node_ptr.event_log_handle, 
					dev_name, 
					eventType, 
					-1L, 
					11, 
			    		0x8000L | 1L );
			break;
		case 1: // ACT_PREV_PAGE
			MapCtrl.GetEventLog(graph_node_ptr.event_log_handle, 
					dev_name, 
					eventType, 
					-1L, 
					11, 
			    		1L);
			break;
		case 2: // ACT_NEXT_PAGE
			MapCtrl.GetEventLog(graph_node_ptr.event_log_handle, 
					dev_name, 
					eventType, 
					-1L, 
					11, 
			    		4L );
			break;
		case 3: // ACT_OLDEST
			MapCtrl.GetEventLog(graph_node_ptr.event_log_handle, 
					dev_name, 
					eventType, 
					-1L, 
					11, 
			    		2L );
			break;
		}

		// The count comes from event_log_handle as GetEventLog left it after this request.
		return graph_node_ptr.event_log_handle.readNumber;
	}
	
	/**
	 * Requests a page of event log entries into a reply buffer cached on the graph node as
	 * event_log_handle and returns GetLog's result; unlike GetSysLog, it returns -1 without
	 * sending anything when GetDeviceInfo finds no node.
	 */
	static long GetEventLog(VtAckGetLogTag2	handle, 
			String dev_name, long event_type, long source_id,
			int number, long action_flags) {
		
		VtAckGetLogTag2 ackPtr = null;
		_SystemInfo2_		sys_info_ptr = null;
		
		Log.i("GetEventLOG", "=============GetEventLog()=============");
		// The device info is used directly here, not copied, and is only read for nSWVersion.
		sys_info_ptr = MapCtrl.GetDeviceInfo(dev_name);
		Log.i("GetEventLOG", "===GetDeviceInfo() OK===");
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while (graph_node_ptr != null) {
			if (!graph_node_ptr.device_name.equals(dev_name)) {
				graph_node_ptr = graph_node_ptr.next;
				continue;
			}
			
			// As in GetSysLog, the caller's handle is reused only if it is the cached object and
			// holds at least number entries.
			if (graph_node_ptr.event_log_handle != null && graph_node_ptr.event_log_handle == handle) {
				ackPtr = handle;
				if (number > ackPtr.readNumber) {
					ackPtr = null;
				}
			}
			
			if (ackPtr == null) {
				ackPtr = new VtAckGetLogTag2();
				graph_node_ptr.event_log_handle = ackPtr;
			}
			break;
		}
		
		if(sys_info_ptr != null){
			int max_num = 0;
			if(sys_info_ptr.nSWVersion == 0){
				max_num = 20;
			}else{
				// The head size and the trailing 1 are both subtracted, so with a 40-byte head and
				// 16-byte entries (16384 - 40 - 1) / 16 = 1021.
				max_num = (16384 - Sizeof.sizeof(VtAckGetLogHead) - 1) / Sizeof.sizeof(Log_List_Data);
			}

			if (ackPtr != null && sys_info_ptr != null) {
				VtGetLog2Tag get_log = new VtGetLog2Tag();
				get_log.isEvent = true;
				// The masked value is either 0 or 0x8000, so testing >= 1 gives the same answer as
				// > 0.
				get_log.isReset = (action_flags & 0x8000L) >= 1 ? true : false;
				get_log.actType = (int) (action_flags & 0x7FFFL);
				get_log.readNumber = number > max_num ? max_num : number;
				// source_id -1, as passed by GetEventLog_init, stays -1 after the cast to int.
				get_log.srcId = (int) (source_id);
				// Only the low byte of the event type is sent, so 0x104 becomes 0x04.
				get_log.eventType = (byte) (event_type & 0xff);
				// alarm_srcId is always set to 0xFFFFFF for event requests.
				get_log.alarm_srcId = 0xFFFFFF;
				
				System.out.printf("get_log.eventType %x\n", get_log.eventType);
				System.out.println("============= GetEventLog() return GetLog(dev_name, get_log, ackPtr); =========================");
				return MapCtrl.GetLog(dev_name, get_log, ackPtr);
			}
		}
		return -1;
	}

	/**
	 * System log 事件描述
	 */
	public static String SysLogType(VtAckGetLogTag2	   handle, short index,
								Auth_Tag aData,String charset) {
		// Empty result for an invalid index, a null handle or an event reply, because system log
		// types are only decoded from system log replies.
		String 				stringId = "";
		VtAckGetLogTag2	   ptr = handle;
		int					type;
		int					val;
		int					subLog;

		if ((ptr == null) || ptr.isEvent || index >= ptr.readNumber) {
			return stringId;
		}

		// Type picks the message and the reserved field (subLog) carries extra data for some
		// types.
		type = ptr.data.sysLog[index].Type;
		subLog = ptr.data.sysLog[index].reserved;
		
		System.out.printf("now Type %d\n", type);

		// Fixed types map directly to a resource string; ranges and types with extra data are
		// decoded in the default branch.
		switch (type) {
			case 0:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_NORMAL_HDDS_ARE_FULL);
			break;
			case 1:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_ALARM_HDDS_ARE_FULL);
			break;
			case 2:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_POWER_ON);
			break;
			case 3:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_POWER_OFF);
			break;
			case 4:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_EMAIL_ERROR);
			break;
			case 6:
				stringId =  ActivityCommonAction.getResString(R.string.TYPE_FAN_ERROR);
			break;
			case 93:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_FTP_CONNECT_FAILED);
			break;
			case 94:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_FTP_USER_ERROR);
			break;
			case 95:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_FTP_TRANSMISSION_FAILED);
			break;
			case 96:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_FTP_BUSY);
			break;
			case 153:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_BACKUP_GUEST);
			break;
			case 179:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_SMS_ERROR);
			break;
			case 180:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_WRITE_SD_FAILED);
			break;
			case 181:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_SD_BUSY);
			break;
			case 182:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_WRITE_USB_FAILED);
			break;
			case 183:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_USB_BUSY);
			break;
			case 184:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_ALARM_SET);
			break;
			case 185:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_ALARM_UNSET);
			break;
			case 187:
				stringId =  ActivityCommonAction.getResString(R.string.TYPE_PANIC_SET);
			break;
			case 188:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_AUTO_FORMAT);
			break;
			case 189:
				stringId = ActivityCommonAction.getResString(R.string.TYPE_AUTO_FORMAT_FAIL);
			break;
			case 190:
				stringId =   ActivityCommonAction.getResString(R.string.TYPE_PUSH_ALARM_ERROR);
			break;

			default:
			{
				if (type >= 39 && type <= 56) {
					// Types 39-56 are logins with the user slot as offset, so type 41 names the
					// user in aData.data[2].
					val = type - 39;
					stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGIN),
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				} else if (type >= 97 && type <= 114) {
					// Types 97-114 are logouts, so type 99 also names slot 2.
					val = type - 97;
					stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGOUT),
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				} else if (type >= 57 && type <= 74) {
					// Types 57-74 are another login range; type 59 names slot 2.
					val = type - 57;
					stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGIN),
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				} else if (type >= 75 && type <= 92) {
					// Types 75-92 are another logout range; type 77 names slot 2.
					val = type - 75;
					stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGOUT),
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				} else if (type >= 7 && type <= 38) {
					// Types 7-38 report a failed disk numbered type - 6, so type 9 reports disk 3.
					stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_HDD_FAILED),
							type - 6);
				} else if (type == 115) {
					// Sub_Type reads bits 12-15 of subLog: 0 gives the guest backup message,
					// anything else a guest setup message with Sub_Data + 1 as its number.
					if (Sub_Type(subLog) == 0)
						stringId = ActivityCommonAction.getResString(R.string.TYPE_BACKUP_GUEST);
					else
						stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_SETUP) + "-%02d:%s",
								Sub_Data(subLog) + 1,
								ActivityCommonAction.getResString(R.string.TYPE_GUEST));
				} else if (type >= 116 && type <= 133) {
					// Types 116-133 take the user slot from the type and choose format, clear or
					// setup by the sub-type in subLog.
					val = type - 116;
					// For subLog 0x1005 the sub-type is 1 (format) and Sub_Data is 5, shown as
					// "-06".
					long subType = Sub_Type(subLog);
					if (subType == 1) {
						stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_FORMAT) + "-%02d:%s",
								Sub_Data(subLog) + 1,
								Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
					} else if (subType == 2) {
						stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_CLEAR) + "-%02d:%s",
								Sub_Data(subLog) + 1,
								Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
					} else {
						stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_SETUP) + ":%s",
								Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
					}
				} else if (type >= 134 && type <= 151) {
					val = type - 134;
					stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_SETUP) + ":%s",
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				} else if (type == 152) {
					// subLog holds the version as digits: 10203 gives "01.02", the last two digits
					// being dropped.
					stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_UPGRADE) + ":%02d.%02d",
							subLog / 10000, (subLog % 10000) / 100);
				} else if (type == 175) {
					// Here subLog carries two digits fewer, so it is multiplied by 100 first: 102
					// becomes 10200 and shows "01.02".
					stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_UPGRADE) + ":%02d.%02d",
							subLog * 100 / 10000, (subLog * 100 % 10000) / 100);
				} else if (type >= 154 && type <= 171) {
					val = type - 154;
					stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_BACKUP) + ":%s",
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				} else if (type == 174 || (type > 175 && type <= 178)) {
					// RAID failures number the array 1 for type 174 and type - 174 for 176 to 178,
					// so type 177 reports array 3.
					if (type == 174)
						val = 1;
					else
						val = type - 174;

					// The raw reserved value is shown as the second format argument.
					stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_RAID_FAILED),
							val, ptr.data.sysLog[index].reserved);
				} else if (type == 186) {
					String pTemp;
					// subLog holds the channel in its high bits and the duration in the low byte,
					// in units of two minutes.
					int chNo = subLog >> 8;
					int minutes = (subLog & 0xFF) << 1;
					// A duration of 0 is shown as 1 minute.
					if (minutes < 1) {
						minutes = 1;
					}
					// Below 60 minutes the value is shown in minutes; otherwise in hours with one
					// decimal taken from whole 6-minute steps. Examples: low byte 45 gives 90
					// minutes, shown as "1.5" hours; low byte 60 gives 120 minutes, shown as "2"
					// hours.
					if (minutes < 60) {
						pTemp = String.format("%d " + ActivityCommonAction.getResString(R.string.MINUTE), minutes);
					} else if ((minutes % 60) / 6 > 0) {
						pTemp = String.format("%d.%d " + ActivityCommonAction.getResString(R.string.HOUR),
								minutes / 60, (minutes % 60) / 6);
					} else {
						pTemp = String.format("%d " + ActivityCommonAction.getResString(R.string.HOUR), minutes / 60);
					}
					// The channel is shown 1-based, so subLog 0x0205 reads as channel 3 with 10
					// minutes.
					stringId = String.format(ActivityCommonAction.getResString(R.string.TYPE_CH_NO_RECORD),
							chNo + 1, pTemp);
				} else {
					stringId = "";
				}
			}
			break;
		}
		System.out.printf("returnString %s\n", stringId);
		
		return stringId;
	}
	
	/**
	 * Formats the time of a system log entry as "yyyy-MM-dd HH:mm:ss" in the given time zone; an
	 * invalid index, a null handle or an event reply gives an empty string.
	 */
	public static String SysLogTime(TimeZone tz, VtAckGetLogTag2 handle,
			short index){	
		String temp = "";

		// The checks match SysLogType, so the time and type of an index are valid or invalid
		// together.
		if ((handle == null) || handle.isEvent || index >= handle.readNumber) {
			return temp;
		}

		Date date = new Date(handle.data.sysLog[index].Time * 1000L); // seconds to milliseconds
		// The single space in this pattern is what the split in GetSysLogDateByString and
		// GetSysLogTimeByString relies on.
		SimpleDateFormat sdf = getSimpleDateFormat(tz);

		return sdf.format(date);

	}
	
	/**
	 * Builds "time  type" for system log entry index of the named device, using the device's time
	 * zone, user table and charset; an empty string when no reply is cached or index is too large.
	 */
	public static String GetSystemLogByString(String dev_name, int index)
	{
		String charset = "";
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				// The charset decides how user names stored as bytes in the log are turned into
				// text.
				charset = graph_node_ptr.gc_ptr.getDVRCharset();
				break;
			}
		}
		// The node found above is used directly, so the named device must have a graph node.
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;

		if (ptr != null && index < ptr.readNumber) {
			String time = SysLogTime(graph_node_ptr.gc_ptr.getTimeZone(),
						ptr, (short) index);
			String type = SysLogType(ptr, (short) index,
					  graph_node_ptr.gc_ptr.m_authData,charset);
			// Two spaces separate time from type.
			return  String.format("%s  %s",
					time, type);
		}	
		return "";
	}

	/**
	 * Returns only the formatted time of a system log entry, in the device's time zone.
	 */
	public static String GetSystemLogTimeByString(String dev_name, int index)
	{
		String charset = "";
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				charset = graph_node_ptr.gc_ptr.getDVRCharset();
				break;
			}
		}
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;

		if (ptr != null && index < ptr.readNumber) {
			String time = SysLogTime(graph_node_ptr.gc_ptr.getTimeZone(),
						ptr, (short) index);
			// The charset argument has no placeholder in "%s" and is ignored by String.format.
			return  String.format("%s", time,charset);
		}	
		return "";
	}
	
	/**
	 * Returns only the decoded type text of a system log entry, using the device's user table and
	 * charset.
	 */
	public static String GetSystemLogTypeByString(String dev_name, int index) 
	{
		String charset = "";
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				charset = graph_node_ptr.gc_ptr.getDVRCharset();
				break;
			}
		}
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;
		
		if (ptr != null && index < ptr.readNumber) 
		{
			String type = SysLogType(ptr, (short) index,
					  graph_node_ptr.gc_ptr.m_authData,charset);
			return  String.format("%s", type);
		}	
		
		return "";
	}
	
	/**
	 * Builds "channel-source-disk  time  type" for an event log entry, each number shown 1-based;
	 * an empty string unless index is below readNumber and the node is in state 2.
	 */
	public static String GetEventLogByString(String dev_name, short index)
	{
		VtAckGetLogTag2 	ptr;

		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next)
		{
			if (graph_node_ptr.device_name.equals(dev_name)) 
			{
				break;
			}
		}

		// The node must have a cached event log, which GetEventLog_init creates; the handle is
		// read without a null check.
		ptr = graph_node_ptr.event_log_handle;

		// The index is checked against readNumber before the node's state.
		if (index < ptr.readNumber && graph_node_ptr.connect_state == 2) {
			String strType = "";
			int nType = 0;
			nType = EventLogEventType(ptr, (short) index);
			// Event types 2, 4 and 8 name alarm, motion and loss; any other value leaves the type
			// text empty.
			switch (nType) {
			case 2:
				strType = ActivityCommonAction.getResString(R.string.TYPE_ALARM);
				break;
			case 4:
				strType = ActivityCommonAction.getResString(R.string.TYPE_MOTION);
				break;
			case 8:
				strType = ActivityCommonAction.getResString(R.string.TYPE_LOSS);
				break;
			}

			// Channel 0, source 1 and disk 0 are shown as "01-02-01".
			return  String.format(
					"%02d-%02d-%02d  %s  %s",
					EventLogChannel(ptr, (short) index) + 1,
					EventLogSourceId(ptr, (short) index) + 1,
					EventLogHddId(ptr, (short) index) + 1,
					EventLogTime(graph_node_ptr.gc_ptr.getTimeZone(), ptr, (short) index), strType);
		}
		else
			return "";
	}

	/**
	 * Same as GetEventLogByString without the type text.
	 */
	public static String GetEventLogInfoByString(String dev_name, short index) 
	{
		VtAckGetLogTag2 ptr;
		
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{
			if (graph_node_ptr.device_name.equals(dev_name)) 
			{
                break;
			}
		}

		ptr = graph_node_ptr.event_log_handle;
		if (index < ptr.readNumber && graph_node_ptr.connect_state == 2) 
		{
            // Each id is shown 1-based with two digits, followed by the entry time in the device's
            // time zone.
            return String.format("%02d-%02d-%02d  %s",
					EventLogChannel(ptr, (short) index) + 1,
					EventLogSourceId(ptr, (short) index) + 1,
					EventLogHddId(ptr, (short) index) + 1,
					EventLogTime(
							graph_node_ptr.gc_ptr.getTimeZone(),
							ptr, (short) index));
		}
		return "";
	}
	
	/**
	 * Returns the date part of a system log entry's time.
	 */
	public static String GetSysLogDateByString(String dev_name, short index)
	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				graph_node_ptr.gc_ptr.getDVRCharset();
				break;
			}
		}
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;

		if (ptr != null && index < ptr.readNumber) {
			String strDate = SysLogTime(graph_node_ptr.gc_ptr.getTimeZone(),
				ptr, (short) index);
			// Takes the text before the first space of the "yyyy-MM-dd HH:mm:ss" result.
			return strDate.split(" ")[0];
		}	
		return "";
	}

	/**
	 * Returns the time-of-day part of a system log entry's time.
	 */
	public static String GetSysLogTimeByString(String dev_name, short index)
	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				graph_node_ptr.gc_ptr.getDVRCharset();
				break;
			}
		}
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;

		if (ptr != null && index < ptr.readNumber) {
			String strTime = SysLogTime(graph_node_ptr.gc_ptr.getTimeZone(),
				ptr, (short) index);
			// Takes the text after the first space, so it relies on SysLogTime returning a
			// non-empty, space-separated string.
			return strTime.split(" ")[1];
		}
		return "";
	}
	
	/**
	 * Returns only "channel-source-disk" of an event log entry, each 1-based.
	 */
	public static String GetEventLogCHInfoByString(String dev_name, short index) 
	{
		VtAckGetLogTag2 ptr;
		
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{
			if (graph_node_ptr.device_name.equals(dev_name)) 
			{
                break;
			}
		}

		ptr = graph_node_ptr.event_log_handle;
		if (index < ptr.readNumber && graph_node_ptr.connect_state == 2) 
		{
            // Channel 2, source 0 and disk 1 are shown as "03-01-02".
            return String.format("%02d-%02d-%02d",
            		EventLogChannel(ptr, (short) index) + 1,
            		EventLogSourceId(ptr, (short) index) + 1,
            		EventLogHddId(ptr, (short) index) + 1);
		}
		return "";
	}
	
	/**
	 * Returns the date part of an event log entry's time in the device's time zone.
	 */
	public static String GetEventLogDateByString(String dev_name, short index)
	{
		VtAckGetLogTag2 ptr;
		
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{
			if (graph_node_ptr.device_name.equals(dev_name)) 
			{
	            break;
			}
		}
		ptr = graph_node_ptr.event_log_handle;

		if (index < ptr.readNumber && graph_node_ptr.connect_state == 2) {
			String strDate = EventLogTime(graph_node_ptr.gc_ptr.getTimeZone(), ptr, (short) index);
			// The split relies on the single space in the date pattern.
			return strDate.split(" ")[0];
		}
		return "";
	}
	
	/**
	 * Returns the time-of-day part of an event log entry's time.
	 */
	public static String GetEventLogTimeByString(String dev_name, short index)
	{
		VtAckGetLogTag2 ptr;
		
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{
			if (graph_node_ptr.device_name.equals(dev_name)) 
			{
	            break;
			}
		}

		ptr = graph_node_ptr.event_log_handle;
		if (index < ptr.readNumber && graph_node_ptr.connect_state == 2) {
			String strTime = EventLogTime(
						graph_node_ptr.gc_ptr.getTimeZone(), ptr,
						(short) index);
			// The element after the space holds HH:mm:ss.
			return strTime.split(" ")[1];
		}
		return "";
	}
	
	/**
	 * Returns only the alarm, motion or loss text for an event entry, or an empty string for any
	 * other type.
	 */
	public static String GetEventLogTypeByString(String dev_name, short index)
	{
		VtAckGetLogTag2 ptr;
		
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) 
		{
			if (graph_node_ptr.device_name.equals(dev_name)) 
			{
	            break;
			}
		}

		ptr = graph_node_ptr.event_log_handle;
		if (index < ptr.readNumber && graph_node_ptr.connect_state == 2)
		{
			String strType = "";
			int nType = 0;
			nType = EventLogEventType(ptr, (short) index);
			switch (nType) {
			case 2:
				strType = ActivityCommonAction.getResString(R.string.TYPE_ALARM);
				break;
			case 4:
				strType = ActivityCommonAction.getResString(R.string.TYPE_MOTION);
				break;
			case 8:
				strType = ActivityCommonAction.getResString(R.string.TYPE_LOSS);
				break;
			}
			return strType;
		}
		return "";
	}

	
	/**
	 * Formats the time of an event entry; returns an empty string for a null handle, a system log
	 * reply or an index at or beyond readNumber.
	 */
	static String EventLogTime(TimeZone tz, VtAckGetLogTag2 handle, short index) {
		int Idx = index;

		VtAckGetLogTag2 ptr = handle;
		String temp = "";

		// isEvent must be true here, the opposite of SysLogTime, so each formatter only reads its
		// own kind of reply.
		if ((ptr == null) || !ptr.isEvent || Idx >= ptr.readNumber) {
			return temp;
		}

		Date date = new Date(ptr.data.logListData[Idx].time * 1000L); // seconds to milliseconds
		SimpleDateFormat sdf = getSimpleDateFormat(tz);

		return sdf.format(date);

	}

	/**
	 * The event accessors below share one rule: for a null handle, a non-event reply or an index
	 * at or beyond readNumber they return 0, which is also a valid id.
	 */
	static short EventLogChannel(VtAckGetLogTag2 handle, short index) {
		int Idx = index;

		VtAckGetLogTag2 ptr = handle;

		if ((ptr == null) || !ptr.isEvent || Idx >= ptr.readNumber) {
			return (short) 0;
		} else {
			return (short) ptr.data.logListData[Idx].ch;
		}
	}

	/**
	 * Returns the raw event type; GetEventLogByString and GetEventLogTypeByString map 2, 4 and 8
	 * to text.
	 */
	static short EventLogEventType(VtAckGetLogTag2 handle, short index) {
		short Idx = index;

		VtAckGetLogTag2 ptr = handle;

		if ((ptr == null) || !ptr.isEvent || Idx >= ptr.readNumber) {
			return (short) 0;
		} else {
			return (short) ptr.data.logListData[Idx].event_type;
		}
	}

	/**
	 * Returns the source id that GetEventLogByString shows in its second position.
	 */
	static short EventLogSourceId(VtAckGetLogTag2 handle, short index) {
		short Idx = index;

		VtAckGetLogTag2 ptr = handle;

		if ((ptr == null) || !ptr.isEvent || Idx >= ptr.readNumber) {
			return (short) 0;
		} else {
			return (short) ptr.data.logListData[Idx].source_id;
		}
	}

	/**
	 * Returns the disk id that the log strings show in their third position.
	 */
	static short EventLogHddId(VtAckGetLogTag2 handle, short index) {
		short Idx = index;

		VtAckGetLogTag2 ptr = handle;

		if ((ptr == null) || !ptr.isEvent || Idx >= ptr.readNumber) {
			return (short) 0;
		} else {
			return (short) ptr.data.logListData[Idx].hdd_id;
		}
	}

	/**
	 * This accessor is an instance method, unlike the other event accessors, so it needs a MapCtrl
	 * object.
	 */
	short EventLogPrealarmTime(VtAckGetLogTag2 handle, short index) {
		short Idx = index;

		VtAckGetLogTag2 ptr = handle;

		if ((ptr == null) || !ptr.isEvent || Idx >= ptr.readNumber) {
			return (short) 0;
		} else {
			return (short) ptr.data.logListData[Idx].prealarm_time;
		}
	}

	/**
	 * Asks the first node not off with this name to fetch its user and system data; returns 1 when
	 * the request was issued and -1 when no such node exists.
	 */
	public static long getAuthAndSystem(String dev_name) {
		 Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		 for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			 if (graph_node_ptr.device_name.equals(dev_name) 
					 && graph_node_ptr.connect_state != 0) {
				 graph_node_ptr.gc_ptr.getAuthAndSystem();
				 return 1;
			 }
		 }
		 
		 return -1;
	}
	 
	/**
	 * Returns the time zone of the first node not off with this name, or null, which the
	 * getSimpleDateFormat variants that take a name check for.
	 */
	public static TimeZone getDVRTimeZone(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		 for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			 if (graph_node_ptr.device_name.equals(dev_name) 
					 && graph_node_ptr.connect_state != 0) {
				 return graph_node_ptr.gc_ptr.getTimeZone();
			 }
		 }
		 
		 return null;
	 }
	 
	 /**
	  * Needs only a GraphCtrl, not a particular state; returns 0 when the device has none.
	  */
	 public static int getCameraSaveToFileSecond (String dev_name, int channo) {
		 Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		 for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			 if (graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.gc_ptr != null) {
				 return graph_node_ptr.gc_ptr.getCameraSaveToFileSecond(channo);
			 }
		 }
		 
		 return 0;	 
	}
	 
	 /**
	  * Only the name is checked, so the first node with this name must have a GraphCtrl; returns 1
	  * once the request is issued, -1 when no node matches.
	  */
	 public static long getCameras(String dev_name) {
		 Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		 for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			 if (graph_node_ptr.device_name.equals(dev_name)) {
				 graph_node_ptr.gc_ptr.getCameras();
				return 1;
			 }
		 }
		 
		 return -1;
	 }
	 
	 public static long getAlarmInputActs(String dev_name) {
		 Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		 for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			 if (graph_node_ptr.device_name.equals(dev_name)) {
				 graph_node_ptr.gc_ptr.getAlarmInputActs();
				return 1;
			 }
		 }
		 
		 return -1;
	 }
	
	 /**
	  * Same pattern as getCameras: 1 once issued, -1 for an unknown name.
	  */
	 public static long getNetworkEx(String dev_name) {
		 Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		 for (;graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			 if (graph_node_ptr.device_name.equals(dev_name)) {
				 graph_node_ptr.gc_ptr.getNetWorkEx();
				return 1;
			 }
		 }
		 
		 return -1;
	 }
	
	 /**
	  * Sends a status poll through every node with this name in state 2, but stops at the first
	  * matching node that is not in state 2.
	  */
	 public static void sendPollStatus(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		
		for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				// A node that is not fully connected ends the whole call, so later nodes with the
				// same name get no poll.
				if (graph_node_ptr.connect_state != 2) {
					return;
				}
				graph_node_ptr.gc_ptr.sendPollStatus();
			}
		}
	 }
	
	 /**
	  * False unless the first node with this name is in state 2 and its GraphCtrl reports a poll
	  * status.
	  */
	 public static boolean getIsPollStatus(String dev_name) {
		 boolean b_is_ps = false;
		 Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		 for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			 if (graph_node_ptr.device_name.equals(dev_name)) {
				 if (graph_node_ptr.connect_state == 2) {
					 b_is_ps = graph_node_ptr.gc_ptr.getIsPollStatus();
				 }
				 break;
			 }
		 }
		 return b_is_ps;
	 }
	
	 /**
	  * Returns the PTZ camera value from the first matching node in state 2, or 0.
	  */
	 public static int getPtzCam(String dev_name) {
		 int i = 0;
		 Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		 for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			 if (graph_node_ptr.device_name.equals(dev_name)) {
				 if (graph_node_ptr.connect_state == 2) {
					 i =  graph_node_ptr.gc_ptr.getPtz_Cam();
				 }
				 break;
			 }
		 }
		 return i;
	 }
	
	 /**
	  * Builds a PTZ key message and sends it through the first node with this name; returns the
	  * GraphCtrl's result, or -1 when that node is not in state 2 or no node matches.
	  */
	 public static long SendPTZKeyCode(String dev_name, short ch, boolean keySate, int keyCode, int value) {
		System.out.print("SendPTZKeyCode");
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state == 2) {
					VtSendPtzKeyTag sendKeyCode = new VtSendPtzKeyTag();
					// The key state is sent as one byte, 1 for pressed and 0 for released.
					sendKeyCode.keyState = (byte) (keySate ? 1 : 0);
					// keyCode is narrowed to 16 bits, so any higher bits of the int are dropped.
					sendKeyCode.keyCode = (short) keyCode;
					sendKeyCode.ch = ch;
					sendKeyCode.param = value;
					
					System.out.printf("keyState = %d keyCode = %d keyCh = %d keyParam %d \n",
							sendKeyCode.keyState,
							sendKeyCode.keyCode,
							sendKeyCode.ch,
							sendKeyCode.param);
					
					// The first node with the name decides the result; no later duplicates are
					// tried.
					return  graph_node_ptr.gc_ptr.SendPtzKey(sendKeyCode);
				} else {
					return -1;
				}
			}
		}
		return -1;
	 }
	
	 /**
	  * False unless the first node with this name is in state 2 and its GraphCtrl reports alarm
	  * extension support.
	  */
	 public static boolean GetAlarmExIsSupport(String dev_name) {
		 boolean support = false;
		 Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		 for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			 if (graph_node_ptr.device_name.equals(dev_name)) {
				 if (graph_node_ptr.connect_state != 2) {
					 return false;
				 }
				 support = graph_node_ptr.gc_ptr.GetAlarmExtensionIsSupport();
				 break;
			 }
		 }
		 return support;
	 }
	 
	 /**
	  * Fills alarmPtr with alarm extension state from the first matching node; -1 when that node
	  * is not in state 2 or none matches.
	  */
	 public static long GetAlarmExState(String dev_name, Alarm_state alarmPtr) {
		 Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		 for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			 if (graph_node_ptr.device_name.equals(dev_name)) {
				 if (graph_node_ptr.connect_state == 2) {
					 return graph_node_ptr.gc_ptr.GetAlarmExtension(alarmPtr);
				 } else {
					 return -1; 
				 }
			 }
		 }
		 return -1;
	 }
	 
	 /**
	  * Fills alarmPtr with alarm input state under the same rules as GetAlarmExState.
	  */
	 public static long GetAlarmInState(String device_name, Alarm_state alarmPtr) {
		 Graph_Node_Tag graph_node_ptr = m_graph_head;
		
		 for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			 if (graph_node_ptr.device_name.equals(device_name)) {
				 if (graph_node_ptr.connect_state == 2) {
					 return graph_node_ptr.gc_ptr.GetAlarmIn(alarmPtr);
				 } else {
					 return -1;
				 }
			 }
		 }
		 return -1;	
	 }

	/**
	 * Fills alarmPtr with alarm output state under the same rules as GetAlarmExState.
	 */
	public static long GetAlarmOutState(String dev_name, Alarm_state alarmPtr) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state == 2) {
					return graph_node_ptr.gc_ptr.GetAlarmOut(alarmPtr);
				} else {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Sends the requested alarm output state through the first matching node in state 2; -1
	 * otherwise.
	 */
	public static long TriggerAlarmOut(String dev_name, long alarm_state) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state == 2) {
					return graph_node_ptr.gc_ptr.TriggerAlarmOut(alarm_state);
				} else {
					return -1;
				}
			}
		}
		return -1;
	}
	
	
	/**
	 * Resets adpcm_state, whose valprev and index arrays SendAudioToNetwork passes to the encoder
	 * for every block.
	 */
	public static void AudioDataInit() {
		adpcm_state.Init();
	}

	/**
	 * Encodes len bytes of Sample into Code; valprev and index are passed as arrays so the native
	 * side can read and write the encoder state between blocks.
	 */
	public native static void Pcm2AdpcmEncoder(
			byte[] Sample, byte[] Code, int len, short[] valprev, short[] index);

	/**
	 * Encodes one block of recorded PCM to ADPCM, wraps it in a stream header, an audio PES header
	 * and an ADPCM header, and sends the full 1116-byte buffer to every node whose remote audio is
	 * enabled on both the node and its GraphCtrl and which is not off. Always returns 1.
	 */
	public static long SendAudioToNetwork(byte[] recordData, int readLength) {
		long time_stamp = 0;
		int tmp_buf_index = 0;
		short Stream_len = 0;

		// The copy length is recordData.length, not readLength, so the whole array is copied.
		System.arraycopy(recordData, 0, m_pcm_data, 0, recordData.length);

		// All four headers are reset on each call because they are shared static objects.
		m_strmpkthead.Init();
		m_a_strm_ptr.Init();
		m_a_pes_header.Init();
		m_adpcm_header.Init();

		// pkt_number is 1, so the loop below builds exactly one packet per call.
		int pkt_number = 1;
		if (pkt_number != 0)
		{
			// The predictor state is saved before encoding, so the packet header carries the state
			// this block starts from.
			System.arraycopy(adpcm_state.valprev, 0,
					adpcm_state.EncodePrevPkt_valpre, 0,
					adpcm_state.EncodePrevPkt_valpre.length);
			System.arraycopy(adpcm_state.index, 0,
					adpcm_state.EncodePrevPkt_index, 0,
					adpcm_state.EncodePrevPkt_index.length);

			// The encoder is called with a length of 1024 and writes into m_adpcm_data.
			Pcm2AdpcmEncoder(m_pcm_data, m_adpcm_data, 1 * 1024,
					adpcm_state.valprev, adpcm_state.index);

			// dwLength is fixed at 1088, and the PES length below is derived from it.
			m_a_strm_ptr.dwLength = 1088;
			// Each 32-bit field is written in low-high byte order through Int2ByteLH, and
			// tmp_buf_index advances by the field's size after each copy.
			m_a_strm_ptr.dwStartCode = 0xFF5656FF;

			System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwStartCode), 0,
					m_tmp_buf, tmp_buf_index, Sizeof.sizeof(m_a_strm_ptr.dwStartCode));
			tmp_buf_index += Sizeof.sizeof(m_a_strm_ptr.dwStartCode);

			System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwLength), 0,
					m_tmp_buf, tmp_buf_index, Sizeof.sizeof(m_a_strm_ptr.dwLength));
			tmp_buf_index += Sizeof.sizeof(m_a_strm_ptr.dwLength);

			System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwToken), 0,
					m_tmp_buf, tmp_buf_index, Sizeof.sizeof(m_a_strm_ptr.dwToken));
			tmp_buf_index += Sizeof.sizeof(m_a_strm_ptr.dwToken);

			System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwSendNo), 0,
					m_tmp_buf, tmp_buf_index, Sizeof.sizeof(m_a_strm_ptr.dwSendNo));
			tmp_buf_index += Sizeof.sizeof(m_a_strm_ptr.dwSendNo);
	
			// tp is copied as a whole array, so its length, set by StrmPktData_Tag, decides where
			// the PES header starts.
			System.arraycopy( m_a_strm_ptr.tp, 0, m_tmp_buf, tmp_buf_index, m_a_strm_ptr.tp.length );
			tmp_buf_index += m_a_strm_ptr.tp.length;
			
			// 1088 - 6 = 1082 (0x043A).
			Stream_len = (short) (m_a_strm_ptr.dwLength - 6);
			for (int i = 0; i < pkt_number; i++) {
				// The two bytes of the length are swapped: 0x043A becomes 0x3A04 after the cast to
				// short.
				m_a_pes_header.strm_len = (short) ((Stream_len << 8) | (Stream_len >> 8));
				// time_stamp starts at 0 on every call, so with one packet per call each timestamp
				// field carries only its fixed bits: 0x31 for PTS and 0x11 for DTS in the top
				// byte.
				m_a_pes_header.pts_32_30 = (byte) (0x31
						| ((byte) ((time_stamp >> 28) & 0x0E)));
				m_a_pes_header.dts_32_30 = (byte) (0x11
						| ((byte) ((time_stamp >> 28) & 0x0E)));

				// The 29-15 part keeps bits 13-28 of the timestamp with bit 0 forced to 1; for
				// time_stamp 0 this is 1 before the byte swap.
				int tmp = (int) ((time_stamp >> 13) & 0xfffe) | 0x0001;
				byte[] Int2ByteLH = Converter.Int2ByteLH(tmp);
				byteSwap(Int2ByteLH, 2);
				m_a_pes_header.pts_29_15 = m_a_pes_header.dts_29_15 = Converter.byteArray2Short(Int2ByteLH, 0);

				Int2ByteLH = Converter.Int2ByteLH((int) ((time_stamp << 2) & 0xfffe) | 0x0001);
				byteSwap(Int2ByteLH, 2);
				m_a_pes_header.pts_14_0 = m_a_pes_header.dts_14_0 = Converter.byteArray2Short(Int2ByteLH, 0);
				// The increment only affects the next loop pass, which does not happen while
				// pkt_number is 1.
				time_stamp += 11584;

				// From here the PES header fields are copied in a fixed order, each advancing
				// tmp_buf_index by its size, so the order must match what the receiver parses.
				System.arraycopy( m_a_pes_header.prefix, 0, m_tmp_buf, tmp_buf_index, m_a_pes_header.prefix.length);
				tmp_buf_index += m_a_pes_header.prefix.length;

				m_tmp_buf[tmp_buf_index] = m_a_pes_header.strm_id;
				tmp_buf_index++;

				System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.strm_len),
						0, m_tmp_buf, tmp_buf_index,
						Sizeof.sizeof(m_a_pes_header.strm_len));
				tmp_buf_index += Sizeof.sizeof(m_a_pes_header.strm_len);

				System.arraycopy(m_a_pes_header.reserved1, 0, m_tmp_buf,
						tmp_buf_index, m_a_pes_header.reserved1.length);
				tmp_buf_index += m_a_pes_header.reserved1.length;

				m_tmp_buf[tmp_buf_index] = m_a_pes_header.pts_32_30;
				tmp_buf_index++;

				System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.pts_29_15),
						0, m_tmp_buf, tmp_buf_index,
						Sizeof.sizeof(m_a_pes_header.pts_29_15));
				tmp_buf_index += Sizeof.sizeof(m_a_pes_header.pts_29_15);

				System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.pts_14_0),
						0, m_tmp_buf, tmp_buf_index,
						Sizeof.sizeof(m_a_pes_header.pts_14_0));
				tmp_buf_index += Sizeof.sizeof(m_a_pes_header.pts_14_0);

				m_tmp_buf[tmp_buf_index] = m_a_pes_header.dts_32_30;
				tmp_buf_index++;

				System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.dts_29_15),
						0, m_tmp_buf, tmp_buf_index,
						Sizeof.sizeof(m_a_pes_header.dts_29_15));
				tmp_buf_index += Sizeof.sizeof(m_a_pes_header.dts_29_15);
				
				System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.dts_14_0),
						0, m_tmp_buf, tmp_buf_index,
						Sizeof.sizeof(m_a_pes_header.dts_14_0));
				tmp_buf_index += Sizeof.sizeof(m_a_pes_header.dts_14_0);

				System.arraycopy(m_a_pes_header.reserved2, 0, m_tmp_buf,
						tmp_buf_index, m_a_pes_header.reserved2.length);
				tmp_buf_index += m_a_pes_header.reserved2.length;

				m_tmp_buf[tmp_buf_index] = m_a_pes_header.format_tag;
				tmp_buf_index++;

				m_tmp_buf[tmp_buf_index] = m_a_pes_header.channels;
				tmp_buf_index++;

				System.arraycopy(m_a_pes_header.reserved3, 0, m_tmp_buf,
						tmp_buf_index, m_a_pes_header.reserved3.length);
				tmp_buf_index += m_a_pes_header.reserved3.length;

				System.arraycopy(m_adpcm_header.reserved, 0, m_tmp_buf,
						tmp_buf_index, m_adpcm_header.reserved.length);
				// The index advances by 7 * 4 = 28 bytes, the size the ADPCM header's reserved
				// area takes in the packet.
				tmp_buf_index += 7 * 4;

				// The saved predictor value and step index follow, each written low byte first.
				System.arraycopy(Converter.Short2ByteLH(adpcm_state.EncodePrevPkt_valpre[0]), 0,
						m_tmp_buf, tmp_buf_index,
						Sizeof.sizeof(adpcm_state.EncodePrevPkt_valpre[0]));
				tmp_buf_index += Sizeof.sizeof(adpcm_state.EncodePrevPkt_valpre[0]);

				System.arraycopy(Converter.Short2ByteLH(adpcm_state.EncodePrevPkt_index[0]), 0,
						m_tmp_buf, tmp_buf_index,
						Sizeof.sizeof(adpcm_state.EncodePrevPkt_index[0]));
				tmp_buf_index += Sizeof.sizeof(adpcm_state.EncodePrevPkt_index[0]);

				// The 1024 encoded bytes end the packet.
				System.arraycopy(m_adpcm_data, 0, m_tmp_buf, tmp_buf_index,
						1 * 1024);
				tmp_buf_index += 1 * 1024;

				// Every graph node is checked, not only one device, so the same packet goes to
				// each connected device that plays remote audio.
				Graph_Node_Tag graph_node_ptr = m_graph_head;
				for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
					// Both flags must be on: the node's is set by SetAudioInput, the GraphCtrl's
					// is read from the GraphCtrl itself.
					if (graph_node_ptr.can_play_remote_audio && graph_node_ptr.gc_ptr.can_play_remote_audio 
							&& graph_node_ptr.connect_state != 0){
						graph_node_ptr.gc_ptr.SendData(m_tmp_buf,
								m_tmp_buf.length);
					}
				}
			}
			// Only one result is returned, even when no node received the packet.
			return 1;
		} else {
			System.out.println("== (pkt_number = 0) ==");
			return 1;
		}
	}

	/**
	 * Returns the GraphCtrl's remote audio flag for the first node with this name that is not off
	 * and has its data port connected; false otherwise.
	 */
	public static boolean getAudioInCanPlayFlag(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)
					&& graph_node_ptr.connect_state != 0
					&& graph_node_ptr.gc_ptr.Is_Connect_Data()) {
				return graph_node_ptr.gc_ptr.can_play_remote_audio;
			}
		}
		return false;
	}

	/**
	 * Swaps each byte pair in the first len bytes, so len 2 turns [0x01, 0x00] into [0x00, 0x01].
	 */
	public static void byteSwap(byte[] data, int len){
		byte b = 0;
		// len is expected to be even, because each step reads index and index + 1.
		for (int index = 0; index < len; index += 2) {
			b = data[index];
			data[index] = data[index + 1];
			data[index + 1] = b;
		}	
	}
	

	/**
	 * Returns the GraphCtrl's alarm notify status for the first node with this name in state 2; -1
	 * means missing or not connected.
	 */
	public static byte GetAlarmNotifyStatus(String dev_name) {
		byte i = -1;
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state == 2) {
					i = graph_node_ptr.gc_ptr.GetAlarmNotifyStatus();
				}
				break;
			}
		}
		return i;
	}
	
	/**
	 * Sends the alarm notify status request through the first matching node in state 2; -1
	 * otherwise.
	 */
	public static long SendGetAlarmNotifyStatusMsg(String dev_name, Reg_AlarmNotify_Param paramPtr) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state == 2) {
					return graph_node_ptr.gc_ptr.SendGetAlarmNotifyStatusMsg(paramPtr);
				} else {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Reports whether the alarm notify reply has arrived; only the name is checked, so the first
	 * node with this name must have a GraphCtrl.
	 */
	public static boolean Is_AlarmNotifyGetAck(String dev_name){
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		boolean alarm_ack_back = false;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				// No state check is made here, unlike the request method above.
				alarm_ack_back = graph_node_ptr.gc_ptr.Is_Alarm_Ack_back();
				break;
			}
		}
		
		return alarm_ack_back;
	}
	
	/** 註冊推播 */
	public static boolean RegisterAlarmNotify(boolean bRegister, String dev_name, Reg_AlarmNotify_Param paramPtr) {
		// Registers or unregisters alarm notification through the first node with this name; false
		// when that node is not in state 2 or no node matches.
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for (; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.device_name.equals(dev_name)) {
				if (graph_node_ptr.connect_state == 2) {
					return graph_node_ptr.gc_ptr.RegisterAlarmNotify(bRegister, paramPtr);
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Returns the name recorded by the last direct connect in ConnectToDevice, or an empty string
	 * before any.
	 */
	public static String GetNowConnectDevice()
	{
		return m_now_connect_device;
	}
	 
	/**
	 * Returns a "yyyy-MM-dd HH:mm:ss" formatter in the named device's time zone, or null when no
	 * node not off has that name; getDVRTimeZone is called twice, once for the check and once for
	 * the value.
	 */
	public static SimpleDateFormat getSimpleDateFormat(String dev_name) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// In case of the all device are losing connection, the getDVRTimeZone will return null then setTimeZone will throw exception.
		if(getDVRTimeZone(dev_name) == null) {
			sdf = null;
		}else{
			sdf.setTimeZone(getDVRTimeZone(dev_name));
		}
		
		return sdf;
	}
	
	
	/**
	 * Formatter in the given zone; the caller must pass a non-null time zone.
	 */
	public static SimpleDateFormat getSimpleDateFormat(TimeZone tz) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(tz);
		return sdf;
	}

	/**
	 * Like the name-based variant, but with a caller-chosen pattern; a null pattern or one
	 * SimpleDateFormat rejects falls back to "yyyy-MM-dd HH:mm:ss".
	 */
	public static SimpleDateFormat getSimpleDateFormat(
			String dev_name, String format) {
		
		SimpleDateFormat sdf;
		try {
		    if (format != null) {
		    	sdf = new SimpleDateFormat(format);
		    } else {
		    	sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    }
		} catch (Exception e) {
			// SimpleDateFormat throws IllegalArgumentException for an invalid pattern, which lands
			// here.
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		
		// In case of the all device are losing connection, the getDVRTimeZone will return null then setTimeZone will throw exception.
		if(getDVRTimeZone(dev_name) == null) {
			sdf = null;
		}else{
			sdf.setTimeZone(getDVRTimeZone(dev_name));
		}
		
		return sdf;
	}
	
	/**
	 * Bits 12-15 of a log's extra data: 0x2ABC gives 2.
	 */
	public static long Sub_Type (long data) 
	{
		return (long)((data>>12) &0x0f);
	}

	/**
	 * Low 12 bits of a log's extra data: 0x2ABC gives 0xABC.
	 */
	public static long Sub_Data (long data) 
	{
		return (long)(data&0x0FFF);			
	}
	
	/**
	 * Sets one playback flag on the first node with this name in state 2; nodes in other states
	 * are skipped, so a later duplicate in state 2 can still receive it.
	 */
	public static void setPlaybackFlags(String dev_name, int flagID, boolean value) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.connect_state == 2) {
				if (graph_node_ptr.device_name.equals(dev_name)) {
					graph_node_ptr.gc_ptr.setPlaybackFlags(flagID, value);
					break;
				}
			}
		}	
	}
	
	/**
	 * Converts the GraphCtrl's go-back time by multiplying by 5 and dividing by 1000, so 2000
	 * gives 10; 5 is returned when no matching node is in state 2.
	 */
	public static int getGoBackPlaybackTime(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		
		for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.connect_state == 2) {
				if (graph_node_ptr.device_name.equals(dev_name)) {
					// The multiplication is done in long before the division, so no precision is
					// lost to an early integer divide.
					return (int) (graph_node_ptr.gc_ptr.getPB_GoBack_Time() * 5L / 1000L);
				}
			}
		}
		return 5;	
	}
	
	/**
	 * True only when the first matching node in state 2 has bit 0x20 set in its system info's
	 * dwAddFields.
	 */
	public static boolean IsSupportPB_GoBack(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		
		for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.connect_state != 2
				|| !graph_node_ptr.device_name.equals(dev_name)) 
			{
				continue;
			}
			
			// The bit is read from the GraphCtrl's current system info, which is only meaningful
			// once the device has sent it.
			if (((graph_node_ptr.gc_ptr.sys_info.dwAddFields & 0x20) >  0)) {
				return true;
			}
			break;
		}
		return false;
	}
	/**
	 * Returns the GraphCtrl's isHI353X_S7xx answer for the first node with this name in state 2;
	 * false otherwise.
	 */
	public static boolean isDVR_HI353X_S7xx(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		for ( ; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next) {
			if (graph_node_ptr.connect_state != 2 
					|| !graph_node_ptr.device_name.equals(dev_name)) 
			{
				continue;
			}
			return graph_node_ptr.gc_ptr.isHI353X_S7xx();
		}
		return false;
	}

	/**
	 * Initializes the native STUN client; P2PStunClientInit treats a return value of 0 as success.
	 */
	public native static int StunClientAppInit(
			String stun_server_ip,
			int stun_server_port,
			String local_ip,
			int bindtime_dvr,
			int bindTime_decode
	);
	
	/**
	 * Starts a native STUN query; the parameter names give the meaning of the values P2PQueryStart
	 * passes.
	 */
	public native static int StunClientAppQueryStart(
			int set_timeout_sec,
			String dvr_name,
			String qr_code,
			int server_port,
			boolean isCtrlPort,
			int connectTpype,
			int localPort
	);
	
	/**
	 * Shuts down the native STUN client; StopRunning calls it through P2PStunClientExit.
	 */
	public native static int StunClientAppExit();
	
	
	/**
	 * Returns the first dev_type 1 node in state 2 whose GraphCtrl lists the given child name, or
	 * null; child nodes use it to share the parent's stream and to forward playback and audio
	 * settings.
	 */
	private static Graph_Node_Tag findParentGraphNode(String childDeviceName){
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while(graph_node_ptr != null){
			// A parent that is not fully connected is ignored, so a child cannot attach to a
			// parent that is still being set up.
			if(graph_node_ptr.dev_type == 1 && graph_node_ptr.connect_state == 2){
				int child_index = graph_node_ptr.gc_ptr.GetChildIndexByName(childDeviceName);
				if(child_index >= 0){
					return graph_node_ptr;
				}
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		
		return null;
	}
	
	/**
	 * Returns the child list of the dev_type 1 node with this name, whatever its state; null when
	 * no such node exists. The list is the GraphCtrl's own object, not a copy.
	 */
	public static ArrayList<VtServerDevTag> getServerChildList(String deviceName){
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while(graph_node_ptr != null){
			if(graph_node_ptr.device_name.equals(deviceName) && graph_node_ptr.dev_type == 1){
				return graph_node_ptr.gc_ptr.m_server_child_list;
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		
		return null;
	}
	
	/**
	 * Attaches the handler only to a dev_type 1 node with a GraphCtrl; other device types are
	 * skipped.
	 */
	public static void setServerDeviceChangeNotifyHandler(String dev_name, Handler serverDeviceChangeNotify_Handler){
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while(graph_node_ptr != null){
			if (graph_node_ptr.gc_ptr != null 
			&&  graph_node_ptr.device_name.equals(dev_name)
			&&  graph_node_ptr.dev_type == 1 ) 
			{				
				graph_node_ptr.gc_ptr.setServerDeviceChangeNotifyHandler(serverDeviceChangeNotify_Handler);
				break;
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	/**
	 * Turns audio broadcast on or off for every node that is not off, ignoring each call's result;
	 * unlike SetAudioInput it does not start or stop the recorder.
	 */
	public static void setAudioBroadcast(boolean is_on)
	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while(graph_node_ptr != null){
			if (graph_node_ptr.connect_state != 0) 
			{				
				m_is_capturing_audio = is_on;
				graph_node_ptr.gc_ptr.AudioBroadcast(is_on);
				
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}
	
	/**
	 * Returns the GraphCtrl's answer for the first node not off with this name; true when none
	 * matches.
	 */
	public static boolean isdvrCharsetEqualUTF8(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if (graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.connect_state != 0) {
				return graph_node_ptr.gc_ptr.isDVRCharsetEqualUTF8();
			}
		}
		return true;
	}

	/**
	 * Returns the charset of the first node not off with this name, or an empty string.
	 */
	public static String getDVRCharset(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if (graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.connect_state != 0) {
				return graph_node_ptr.gc_ptr.getDVRCharset();
			}
		}
		return "";
	}
	/**
	 * Sends the same channel size to every node that is not off and has a GraphCtrl.
	 */
	public static void setChannelWidthHeight(int channel_width, int channel_height) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if (graph_node_ptr.gc_ptr != null && graph_node_ptr.connect_state != 0) {
				graph_node_ptr.gc_ptr.setChannelWidthHeight(channel_width, channel_height);
			}
		}
	}
	
	/**
	 * False unless the first node not off with this name and a GraphCtrl reports dynamic stream
	 * resolution.
	 */
	public static boolean isDynamicStreamResolution(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		 
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if (graph_node_ptr.gc_ptr != null && graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.connect_state != 0) {
				return graph_node_ptr.gc_ptr.isDynamicStreamResolution();
			}
		}
		return false;
	}

	/**
	 * Reports the GraphCtrl's login acknowledgement flag for the first node not off with this
	 * name; false otherwise.
	 */
	public static boolean IsDeviceLoginAck(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		boolean isLogin = false;
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if (graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.connect_state != 0) {
				isLogin = graph_node_ptr.gc_ptr.bAck_Login;
				break;
			}			
		}	
		return isLogin;
	}

	/**
	 * NTSC is the default when no node not off has this name.
	 */
	public static Message_H.VideoFormat getDeviceVideoStream(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		Message_H.VideoFormat vidoeSystem = Message_H.VideoFormat.NTSC;
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if (graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.connect_state != 0) {
				vidoeSystem = graph_node_ptr.gc_ptr.m_VideoSystem;
				break;
			}			
		}	
		return vidoeSystem;
	}
	
	/**
	 * Reports RTSP support for the first node not off with this name and a GraphCtrl; false
	 * otherwise.
	 */
	public static boolean IsDeviceSupportRtsp(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		boolean isLogin = false;
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if (graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.gc_ptr != null && graph_node_ptr.connect_state != 0) {
				isLogin = graph_node_ptr.gc_ptr.GetIsSupportRTSP();
				break;
			}			
		}	
		return isLogin;
	}
	
	/**
	 * Sets the RTSP playback flag on every node with this name that is not off, not only the
	 * first.
	 */
	public static void SetRtspPlaybackFlag(String dev_name, boolean playbackFlag) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; graph_node_ptr != null; graph_node_ptr = graph_node_ptr.next){
			if (graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.connect_state != 0) {
				graph_node_ptr.gc_ptr.SetRTSPPlaybackFlag(playbackFlag);
			}			
		}	
	}
}
