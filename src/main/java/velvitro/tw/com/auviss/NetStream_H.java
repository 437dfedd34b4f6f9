/*
 * Contract for a connection with a control socket and a data socket: connect and disconnect, open
 * either kind of socket, and send or receive messages of both sizes. The shared constants set
 * buffer size and connect timeouts and retries. The four static locks give each socket its own
 * read lock and write lock, shared by every implementer.
 */
package velvitro.tw.com.auviss;

import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

interface NetStream_H {
	int BUFSIZE = 32768;	
	
	int CONNECT_TIMEOUT = 1000; // milliseconds
	/**
	 * At 1000 ms a try, 60 tries can take up to about a minute.
	 */
	int CONNECT_RETRY_COUNT = 60;
	
	int P2P_CONNECT_TIMEOUT = 3000; // milliseconds
	int P2P_CONNECT_RETRY_COUNT = 2;
	int P2P_WAIT_LISTEN_COUNT = 15;
	
	enum ConnectType
	{
		CTRL, DATA
	};
	
	/*--------- static public variable ----------*/
	static public ReentrantLock DATA_SOCKET_READ_LOCK = new ReentrantLock();
	static public ReentrantLock DATA_SOCKET_WRITE_LOCK = new ReentrantLock();
	static public ReentrantLock CTRL_SOCKET_READ_LOCK = new ReentrantLock();
	static public ReentrantLock CTRL_SOCKET_WRITE_LOCK = new ReentrantLock();
	
	long ConnectCtrlPort(String ip_address, int port, int connect_style);
    long DisconnectCtrlPort();
    
    Socket OpenConnectSocket(ConnectType connect_type, boolean bConfigure, int connect_style);
    long Recv_Msg(Message_Tag msgPtr);
    long Recv_Msg(Message_Small_Tag msgPtr);
    long Send_Msg(Message_Tag msgPtr);
    long Send_Msg(Message_Small_Tag msgPtr);
    boolean Is_Connect_Data();
    boolean Is_Connect_Ctrl();
    
    void setNatMapping(int mapping_ip);
}
