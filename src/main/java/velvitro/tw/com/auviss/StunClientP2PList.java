/*
 * Holds one shared static list of StunClientP2P entries and looks them up by device name, by name
 * plus QR code, or by local port. While the list field is null, every method does nothing or
 * returns null, false or an empty string, so the field must be assigned before use. Each method
 * does its search and its change inside a block synchronized on the list object, and a lookup by
 * name acts only on the first matching entry. Methods that act on a found client call into it
 * while still holding the list lock, so the lock order is the list first, then the client.
 */
package velvitro.tw.com.auviss;

import java.net.Socket;
import java.util.ArrayList;

public class StunClientP2PList {
	
	public static ArrayList<StunClientP2P> m_stunClientP2P_list = null;
	
	/**
	 * An entry matching both name and QR code is reused: its query flag is set, and the chosen
	 * channel's port and result are reset along with the shared device address. Otherwise a new
	 * entry is appended with the flag set, and isCtrlPort is not used.
	 */
	public static void createStunClient(String deviceName, String qrCode, boolean isCtrlPort)
	{
		
    	if(m_stunClientP2P_list != null)
    	{
    		// The lookup and the add run under the same lock.
    		synchronized(m_stunClientP2P_list)
    		{
    			// The lookup locks the list again, which works because Java monitors are
    			// reentrant.
    			StunClientP2P stunClientP2P = StunClientP2PList.getStunClientP2PbyDVRNameAndQRcode(deviceName, qrCode);
    			if(stunClientP2P == null)
    			{
    				StunClientP2P stunClientP2P_new = new StunClientP2P(deviceName, qrCode);
    				stunClientP2P_new.setIsCtrlQueryProgress(true);
    				m_stunClientP2P_list.add(stunClientP2P_new);
    			}
    			else
    			{
    				stunClientP2P.setStunClientQRcode(qrCode);
    				stunClientP2P.setIsCtrlQueryProgress(true);
    				stunClientP2P.setDVRInfo("", 0, -2147483638, isCtrlPort);
    			}
    		}
    	}
	}
	
	/**
	 * Returns the first entry whose name equals deviceName, or null when none matches or when the
	 * list or the name is null.
	 */
	public static StunClientP2P getStunClientP2PbyDVRName(String deviceName)
	{
		StunClientP2P stunClientP2P = null;
    	boolean find = false;
    	
    	if(m_stunClientP2P_list != null)
    	{
    		if(deviceName != null)
    		{
    			synchronized(m_stunClientP2P_list)
    			{
    	    		int size = m_stunClientP2P_list.size();
    	   	    	for(int i = 0; i < size; i++)
    				{
    	   	    		stunClientP2P = m_stunClientP2P_list.get(i);
    	   	    		if(stunClientP2P.getDeviceName().equals(deviceName))
    	   	    		{
    	   	    			find = true;
    	   	    			break;
    	   	    		}
    				}
    			}
   	    		// After a full loop with no match, the variable still holds the last entry, so it
   	    		// must be reset here. For example, with entries A and B and a search for C, it
   	    		// would otherwise return B.
   	    		if(!find)
   	    			stunClientP2P = null;
    		}
    	}
    	return stunClientP2P;
	}
	
	
	public static StunClientP2P getStunClientP2PbyDVRNameAndQRcode(String deviceName, String QRCode)
	{
		StunClientP2P stunClientP2P = null;
    	boolean find = false;
    	
    	if(m_stunClientP2P_list != null)
    	{
    		if(deviceName != null)
    		{
    			synchronized(m_stunClientP2P_list)
    			{
    	    		int size = m_stunClientP2P_list.size();
    	   	    	for(int i = 0; i < size; i++)
    				{
    	   	    		stunClientP2P = m_stunClientP2P_list.get(i);
    	   	    		// A null QRCode argument matches nothing, because String.equals returns
    	   	    		// false for null.
    	   	    		if(stunClientP2P.getDeviceName().equals(deviceName) && stunClientP2P.getQRCode().equals(QRCode))
    	   	    		{
    	   	    			find = true;
    	   	    			break;
    	   	    		}
    				}
    			}
   	    		if(!find)
   	    			stunClientP2P = null;
    		}
    	}
    	return stunClientP2P;
	}
	
	/**
	 * Returns the device address of the first entry with that name, or an empty string when there
	 * is none.
	 */
	public static String getStunClientP2PIPAddress(String deviceName)
	{
		StunClientP2P stunClientP2P = null;
    	boolean find = false;
    	
    	if(m_stunClientP2P_list != null)
    	{
    		if(deviceName != null)
    		{
    			synchronized(m_stunClientP2P_list)
    			{
    	    		int size = m_stunClientP2P_list.size();
    	   	    	for(int i = 0; i < size; i++)
    				{
    	   	    		stunClientP2P = m_stunClientP2P_list.get(i);
    	   	    		if(stunClientP2P.getDeviceName().equals(deviceName))
    	   	    		{
    	   	    			find = true;
    	   	    			break;
    	   	    		}
    				}
    			}
    		}
   	    	
   	    	if(find)
   	    		return stunClientP2P.getDeviceIPAddress();
    	}
    	
   	    return "";
	}
	
	/**
	 * Removes entries from the last index down. Only list entries are dropped; nothing is called
	 * on the removed clients.
	 */
	public static void closeAllStunClient()
	{
    	if(m_stunClientP2P_list != null)
    	{
			synchronized(m_stunClientP2P_list)
			{
	    		int size_index = m_stunClientP2P_list.size() - 1;
	    		for(int i = size_index; i >= 0; i--)
	    		{
	    			m_stunClientP2P_list.remove(i);
	    		}
			}
    	}
	}
	
	/**
	 * Resets, for every entry, both channels' address, port and result, and both local ports.
	 * Afterwards getStunClient(CTRL, 0) returns the first entry.
	 */
	public static void clearAllStunClientData()
	{
    	if(m_stunClientP2P_list != null)
    	{
    		synchronized(m_stunClientP2P_list)
    		{
	    		int size = m_stunClientP2P_list.size();
	    		for(int i = 0; i < size; i++)
	    		{
	    			StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
	    			stunClientP2P.setDVRInfo("", 0, -2147483638 , true);
	    			stunClientP2P.setDVRInfo("", 0, -2147483638 , false);
	    			stunClientP2P.setLocalPort(0, true);
	    			stunClientP2P.setLocalPort(0, false);
	    		}
    		}
    	}
	}
	
	/**
	 * Unlike clearAllStunClientData, this touches only the first entry with that name and leaves
	 * its local ports and sockets as they were.
	 */
	public static void clearStunClientP2PData(String deviceName)
	{
    	if(m_stunClientP2P_list != null)
    	{
    		if(deviceName != null)
    		{
    			synchronized(m_stunClientP2P_list)
    			{
		    		int size = m_stunClientP2P_list.size();
		    		for(int i = 0; i < size; i++)
		    		{
		    			StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
		    			if(stunClientP2P.getDeviceName().equals(deviceName))
		    			{
		    				stunClientP2P.setDVRInfo("", 0, -2147483638 , true);
			    			stunClientP2P.setDVRInfo("", 0, -2147483638 , false);
		    				break;
		    			}
		    		}
    			}
    		}
    	}
	}

	public static void setStunClientP2PConnectType(String deviceName, int p2p_connect_type)
	{
    	if(m_stunClientP2P_list != null)
    	{
    		if(deviceName != null)
    		{
    			synchronized(m_stunClientP2P_list)
    			{
		    		int size = m_stunClientP2P_list.size();
		    		for(int i = 0; i < size; i++)
		    		{
		    			StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
		    			if(stunClientP2P.getDeviceName().equals(deviceName))
		    			{
		    				stunClientP2P.setConnectType(p2p_connect_type);
		    				break;
		    			}
		    		}
    			}
    		}
    	}
	}
	
	/**
	 * Opens the listener for the first entry with that name while holding the list lock. Other
	 * list methods therefore wait until the old thread is stopped and the new one is started.
	 */
	public static void openStunClientLitenThread(String deviceName, NetStream_H.ConnectType connectType, int localPort)
	{
    	if(m_stunClientP2P_list != null)
    	{
    		if(deviceName != null)
    		{
    			synchronized(m_stunClientP2P_list)
    			{
		    		int size = m_stunClientP2P_list.size();
		    		for(int i = 0; i < size; i++)
		    		{
		    			StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
		    			if(stunClientP2P.getDeviceName().equals(deviceName))
		    			{
	    			    	stunClientP2P.openListenSocket(connectType, localPort);
	    			    	break;
		    			}
		    		}
    			}
    		}
    	}
	}

	/**
	 * Returning from inside the synchronized block releases the lock; null means no entry has that
	 * name.
	 */
	public static Socket getHolePunchSocket(String deviceName, NetStream_H.ConnectType connectType)
	{
		if(m_stunClientP2P_list != null)
    	{
    		if(deviceName != null)
    		{
    			synchronized(m_stunClientP2P_list)
    			{
		    		int size = m_stunClientP2P_list.size();
		    		for(int i = 0; i < size; i++)
		    		{
		    			StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
		    			if(stunClientP2P.getDeviceName().equals(deviceName))
		    			{
		    				return stunClientP2P.getHolePunchSocket(connectType);
		    			}
		    		}
    			}
    		}
    	}
		return null;
	}

	/**
	 * Passes through to the client, which expects that channel's listener to exist already.
	 */
	public static Socket getStunDVRSocket(String deviceName, NetStream_H.ConnectType connectType)
	{
		if(m_stunClientP2P_list != null)
    	{
    		if(deviceName != null)
    		{
    			synchronized(m_stunClientP2P_list)
    			{
		    		int size = m_stunClientP2P_list.size();
		    		for(int i = 0; i < size; i++)
		    		{
		    			StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
		    			if(stunClientP2P.getDeviceName().equals(deviceName))
		    			{
		    				return stunClientP2P.getStunDVRSocket(connectType);
		    			}
		    		}
    			}
    		}
    	}
		return null;
	}
	
	/**
	 * Returns false both when no entry matches and when the listener has not accepted a connection
	 * yet.
	 */
	public static boolean IsRecvStunDVRSocket(String deviceName, NetStream_H.ConnectType connectType)
	{
		if(m_stunClientP2P_list != null)
    	{
    		if(deviceName != null)
    		{
    			synchronized(m_stunClientP2P_list)
    			{
		    		int size = m_stunClientP2P_list.size();
		    		for(int i = 0; i < size; i++)
		    		{
		    			StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
		    			if(stunClientP2P.getDeviceName().equals(deviceName))
		    			{
		    				return stunClientP2P.IsRecvStunDVRSocket(connectType);
		    			}
		    		}
    			}
    		}
    	}
		return false;
	}

    /**
     * Compares the local control port for CTRL and the local data port for DATA; any other type
     * matches nothing. For example, for DATA and 6000, the first entry whose local data port is
     * 6000 is returned, whatever its control port.
     */
    public static StunClientP2P getStunClient(NetStream_H.ConnectType connectType, int localPort)
	{
    	if(m_stunClientP2P_list != null)
    	{
			synchronized(m_stunClientP2P_list)
			{
	    		int size = m_stunClientP2P_list.size();
	    	    for(int i = 0; i < size; i++)
				{
	    	        StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
	    	        
	    	        if((connectType == NetStream_H.ConnectType.CTRL) && (stunClientP2P.getLocalCtrlPort() == localPort))
	    	        {
	    	        	return stunClientP2P;
	    	        }
	    	        
	    	        if((connectType == NetStream_H.ConnectType.DATA) && (stunClientP2P.getLocalDataPort() == localPort))
	    	        {
	    	        	return stunClientP2P;
	    	        }
	    	        
				}
			}
    	}
    	return null;
	}

}
