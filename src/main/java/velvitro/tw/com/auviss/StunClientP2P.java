/*
 * Keeps the per-device state for one peer-to-peer link: the device address, the ports and result
 * codes for a control channel and a data channel, the local ports to use, and, for each channel,
 * an outgoing socket and a listening thread. Callers store results with setDVRInfo and local ports
 * with setLocalPort, then call openListenSocket, which replaces that channel's previous socket and
 * thread. The started ListenThread accepts at most one inbound connection within 15 seconds.
 * Callers poll IsRecvStunDVRSocket and then fetch that connection with getStunDVRSocket. The
 * socket and thread accessors are synchronized on this object, like openListenSocket, so they
 * never see a channel halfway through being replaced.
 */
package velvitro.tw.com.auviss;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.conn.util.InetAddressUtils;

public class StunClientP2P {
	
	private String m_device_name = "";
	private String m_dvr_ipaddr = "";
	private String m_qr_code = "";
	
	private int m_dvr_ctrl_port;
	private int m_dvr_data_port;

    private String m_local_ipaddr = ""; //device's own ip address
	private int m_local_ctrl_port;
	private int m_local_data_port;

	/**
	 * Both result fields start at this value, and StunClientP2PList writes the same value back
	 * whenever it resets a client, so a result still equal to it has not been replaced through
	 * setDVRInfo since the last reset.
	 */
	private int m_ctrl_result = -2147483638;
	private int m_data_result = -2147483638;
	private int m_nat_mapping = 0;
	private int m_p2p_connect_type = 0;
	
	/**
	 * This class only binds these sockets; each is closed and replaced when openListenSocket runs
	 * again for its channel.
	 */
	private Socket m_ctrl_hole_punch_socket = null; //hole punch socket
	private Socket m_data_hole_punch_socket = null; //hole punch socket
	
	

	/**
	 * Each channel has at most one listening thread here; openListenSocket stops the old one
	 * before storing the new one.
	 */
	private ListenThread m_ctrl_listen_thread = null;
	private ListenThread m_data_listen_thread = null;
	
    final ReentrantLock ctrl_thread_lock = new ReentrantLock();
    final ReentrantLock data_thread_lock = new ReentrantLock();
    
    private boolean m_is_ctrl_query_progress = false;

	
	StunClientP2P(String dev_name, String qr_code)
	{
		m_device_name = dev_name;
		m_qr_code = qr_code;
	    // Read once at construction; this stays null if no address is found.
	    m_local_ipaddr = getLocalIpAddress();
	}
	
	public int getP2PResult(boolean isCtrl)
	{
		if(isCtrl == true)
			return m_ctrl_result;
		else
		    return m_data_result;
	}
	
	public String getQRCode()
	{
		return m_qr_code;
	}
	
	public String getDeviceName()
	{
		return m_device_name;
	}

	public int getDeviceCtrlPort()
	{
		return m_dvr_ctrl_port;
	}
	
	public int getDeviceDataPort()
	{
		return m_dvr_data_port;
	}

	public String getDeviceIPAddress()
	{
		return m_dvr_ipaddr;
	}
	
	public int getLocalCtrlPort()
	{
		return m_local_ctrl_port;
	}
	
	public int getLocalDataPort()
	{
		return m_local_data_port;
	}
	
    /**
     * Walks every interface and its addresses in the order the system lists them and returns the
     * first non-loopback address whose text form is IPv4, so an IPv6 address listed earlier is
     * skipped. Returns null when none exists or when enumeration throws, which is only logged.
     */
    public String getLocalIpAddress() 
    {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
               NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                   InetAddress inetAddress = enumIpAddr.nextElement();
                   if (!inetAddress.isLoopbackAddress()) {
                       String ipv4 = inetAddress.getHostAddress();

                          if (InetAddressUtils.isIPv4Address(ipv4))
                          {
                              String ip = inetAddress.getHostAddress().toString();

                              System.out.println("ip---::" + ip);
                              return ipv4;
                          }
                   }
               }
            }
        }
        catch (Exception ex) 
        {
        	Log.e("IP Address", ex.toString());
        }
        return null;
    }


	
	public void setLocalPort(int localPort, boolean isCtrlPort)
	{
		if(isCtrlPort == true)
			m_local_ctrl_port = localPort;
		else
		    m_local_data_port = localPort;
	}
	
	/**
	 * The device address is shared by both channels, so storing data-channel info also overwrites
	 * the address stored with the control channel; the port and result go only to the channel
	 * chosen by isCtrl.
	 */
	public void setDVRInfo(String DVRIPaddress, int port, int result, boolean isCtrl)
	{
		m_dvr_ipaddr = DVRIPaddress;
		
		if(isCtrl == true)
		{
			m_ctrl_result = result;
			m_dvr_ctrl_port = port;
		}
		else
		{
		    m_data_result = result;
		    m_dvr_data_port = port;
		}
	}
	
	public void setIsCtrlQueryProgress(boolean progressing)
	{
		m_is_ctrl_query_progress = progressing;
	}
	
	public boolean getIsCtrlQueryProgress()
	{
		return m_is_ctrl_query_progress;
	}
	

	public void setNatMapping(int natMapping)
	{
		m_nat_mapping = natMapping;
	}
	
	public int getNatMapping()
	{
		return m_nat_mapping;
	}
	
	public void setConnectType(int connectType)
	{
		m_p2p_connect_type = connectType;
	}
	
	public int getConnectType()
	{
		return m_p2p_connect_type;
	}
	
	public void clearStunClientQRcode()
	{
		m_qr_code = "";
	}
	
	public void setStunClientQRcode(String qr_code)
	{
		m_qr_code = qr_code;
	}
	
	//for hole punch 
	public synchronized ListenThread getListenThread(NetStream_H.ConnectType type)
	{
		if(type == NetStream_H.ConnectType.CTRL)
			return m_ctrl_listen_thread;
		else
            return m_data_listen_thread;
	}		
		
	public synchronized Socket getHolePunchSocket(NetStream_H.ConnectType type)
	{
		if(type == NetStream_H.ConnectType.CTRL)
		    return m_ctrl_hole_punch_socket;
		else
			return m_data_hole_punch_socket;
	}

    /**
     * Requires openListenSocket to have run for that channel, since the thread fields start null;
     * returns null until that thread has accepted a connection.
     */
    public synchronized Socket getStunDVRSocket(NetStream_H.ConnectType type)
    {
	    if(type == NetStream_H.ConnectType.CTRL)
	        return m_ctrl_listen_thread.getClientSocket();
	    else
		   return m_data_listen_thread.getClientSocket();
    }

	/**
	 * True once the channel's listening thread has accepted a connection; it has the same
	 * precondition as getStunDVRSocket.
	 */
	public synchronized boolean IsRecvStunDVRSocket(NetStream_H.ConnectType type)
	{
		if(type == NetStream_H.ConnectType.CTRL)
		    return m_ctrl_listen_thread.getRemoteSocketInfo();
		else
		    return m_data_listen_thread.getRemoteSocketInfo();
	}
	
	/**
	 * Builds the replacement thread and socket first. Then, for the chosen channel, it stops the
	 * old listener and binds the new socket to the local IP and that channel's stored local port,
	 * not localPort, which goes only to the listener. It closes the previous hole-punch socket and
	 * finally stores and starts the new pieces. A failed bind is only printed, so the unbound
	 * socket is still stored.
	 */
	public synchronized void openListenSocket(NetStream_H.ConnectType type, int localPort)
	{
		ListenThread listenThread = new ListenThread();
		listenThread.setConnectType(type);
		listenThread.setLocalPort(localPort);
		
		Socket dvrSocket = new Socket();
      	String local_ip_address = ActivityCommonAction.getLocalIpAddress();
    	
      	if(type.equals(NetStream_H.ConnectType.CTRL))
      	{
      		//close old
      		if(m_ctrl_listen_thread != null)
      		{
    			// Stopping the old thread releases its listening port and any connection it
    			// accepted.
    			m_ctrl_listen_thread.stopListen();
    			m_ctrl_listen_thread = null;
      		}

      		//open a new ctrl socket port
		   	try {
				SocketAddress localAddress = new InetSocketAddress(InetAddress.getByName(local_ip_address), m_local_ctrl_port);
				// Address reuse must be set before bind to take effect.
				dvrSocket.setReuseAddress(true);
				dvrSocket.bind(localAddress);
			} catch (IOException e) 
		   	{
				e.printStackTrace();
			}
      		
		    //close hole punch socket
           	if(m_ctrl_hole_punch_socket != null)
           	{
               	//close
               	try 
               	{
           			// Only a connected hole-punch socket is shut down before it is closed.
           			if(m_ctrl_hole_punch_socket.isConnected())
      		   		{
                   		m_ctrl_hole_punch_socket.shutdownInput();
                   		m_ctrl_hole_punch_socket.shutdownOutput();
           	   		}
           	   		m_ctrl_hole_punch_socket.close();
           		} catch (IOException e) 
               	{
           			e.printStackTrace();
           			
           		}
                m_ctrl_hole_punch_socket = null;
           	}
           	m_ctrl_hole_punch_socket = dvrSocket;
           	
           	m_ctrl_listen_thread = listenThread;
           	// The thread is started only after being stored, so getListenThread and
           	// getStunDVRSocket already see it while it binds.
           	m_ctrl_listen_thread.start();
      	}
      	else
      	{
      		//close old
      		if(m_data_listen_thread != null)
      		{
    			m_data_listen_thread.stopListen();
    			m_data_listen_thread = null;
      		}

      		//open a new data socket port
		   	try {
				SocketAddress localAddress = new InetSocketAddress(InetAddress.getByName(local_ip_address), m_local_data_port);
				dvrSocket.setReuseAddress(true);
				dvrSocket.bind(localAddress);
			} catch (IOException e) 
		   	{
				e.printStackTrace();
				 
			}
      		       		
           	//close hole punch socket
           	if(m_data_hole_punch_socket != null)
           	{
               	//close
           		try 
           		{
               	    if(m_data_hole_punch_socket.isConnected())
           	   		{
                   		m_data_hole_punch_socket.shutdownInput();
                   		m_data_hole_punch_socket.shutdownOutput();
           	   		}
           	   		m_data_hole_punch_socket.close();
           		} catch (IOException e) 
           		{
           			e.printStackTrace();
           			
           		}
                m_data_hole_punch_socket = null;
           	}
           	m_data_hole_punch_socket = dvrSocket;
           	
           	m_data_listen_thread = listenThread;
           	m_data_listen_thread.start();
      	}
	}
	
    /**
     * Runs one listen-and-accept cycle per instance. Set the port and type before start, because
     * run reads m_localport once. Each attempt needs a new instance, since a Thread can be started
     * only once.
     */
    class ListenThread extends Thread 
    {
    	private int m_localport = 0;
    	private NetStream_H.ConnectType m_connectType;
    	/**
    	 * Written by run and read from other threads through getClientSocket and stopListen.
    	 */
    	private volatile Socket m_clientSocket = null;
    	private boolean m_getRemoteSocketInfo = false;
    	private volatile ServerSocket m_serverSocket = null;
    	private volatile boolean m_stopped = false;
    	
        public void setLocalPort(int port)
        {
        	m_localport = port;
        }
        
        public Socket getClientSocket()
        {
        	return m_clientSocket;
        }
        
        public void setConnectType(NetStream_H.ConnectType type)
        {
        	m_connectType = type;
        }
        
        public boolean getRemoteSocketInfo()
        {
        	return m_getRemoteSocketInfo;
        }
        
        /**
         * Needs an accepted socket; before accept returns, m_clientSocket is null and this throws
         * NullPointerException.
         */
        public int getRemotePort()
        {
        	return m_clientSocket.getPort();
        }
        
        /**
         * Sets the flag before closing. run checks it right after creating the server socket and
         * again right after accept, so it still closes whatever it obtained if this call came in
         * between. Closing the server socket makes a blocked accept end with a SocketException.
         */
        private void stopListen()
        {
        	m_stopped = true;
        	try
        	{
        		if(m_serverSocket != null)
        			m_serverSocket.close();
        		if(m_clientSocket != null)
        			m_clientSocket.close();
        	}
        	catch (IOException e)
        	{
        		e.printStackTrace();
        	}
        }
        
        @Override
        public void run() 
        {
        	m_getRemoteSocketInfo = false;
        	ServerSocket serverSocket = null;
        	        
			try 
			{ 	
				serverSocket = new ServerSocket();
				m_serverSocket = serverSocket;
				// If stopListen already ran, the socket is closed here and the bind below throws,
				// so the thread ends through the catch.
				if(m_stopped)
					serverSocket.close();
				serverSocket.setReuseAddress(true);
				// Binds every local address on m_localport; a port of 0 lets the system pick one.
				serverSocket.bind(new InetSocketAddress(m_localport));
				// After 15000 ms with no incoming connection, accept throws
				// SocketTimeoutException, which the catch prints.
				serverSocket.setSoTimeout(15000); //timeout 15 seconds
				
				m_clientSocket = serverSocket.accept();
				if(m_stopped)
					m_clientSocket.close();

                if(m_clientSocket != null)
                {
                    m_getRemoteSocketInfo = true;
                }
	        } 
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	        }
			finally
			{
				//release the listening port also when accept fails or times out
				if(serverSocket != null)
				{
					try
					{
						serverSocket.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
        }
        
    };
    


}
