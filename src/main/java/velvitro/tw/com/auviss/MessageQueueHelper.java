/*
 * Keeps received control messages in lists held in one static map, one list per name, so one
 * thread can store a reply and another can collect it later. putRecvMessage copies a message into
 * a ChildMessage tagged with the name and a number. canGetRecvMessage tests whether a match is
 * waiting, and getRecvMessage copies the first match out and removes it. The map is locked while a
 * list is looked up or created, and each list is locked while it is searched or changed. Lists are
 * created on demand and this class never removes one from the map.
 */
package velvitro.tw.com.auviss;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageQueueHelper implements MessageQueueHelper_H {
	/**
	 * Made on the first sharedInstance call; the class has no instance fields, so all state lives
	 * in the static map.
	 */
	private static MessageQueueHelper g_instance = null;
	
	/**
	 * Name to pending messages, shared by every caller of the static methods.
	 */
	private final static HashMap<String,ArrayList<ChildMessage>> m_ctrl_recv_list = new HashMap<String, ArrayList<ChildMessage>>(); 

	private MessageQueueHelper() {
	}
	
	// singleton
	public static synchronized MessageQueueHelper sharedInstance() {
		if (g_instance == null)
			g_instance = new MessageQueueHelper();		
		return g_instance;
	}
	
	/**
	 * Locking the map makes lookup and insert one step; without it two threads could each create a
	 * list, and messages put in the losing list would never be found.
	 */
	public static ArrayList<ChildMessage> getQueueFromDictory(HashMap<String,ArrayList<ChildMessage>> ctrl_recv_list, String parent_name)
	{
		synchronized (ctrl_recv_list) {
			ArrayList<ChildMessage> queue = ctrl_recv_list.get(parent_name);
			if(queue == null)
			{
				queue = new ArrayList<ChildMessage>();
				ctrl_recv_list.put(parent_name, queue);
			}
				
			return queue;
		}
	}

	public static boolean canGetRecvMessage(String parent_name, int magic_no)
	{
		boolean bGet = false;
		
		ArrayList<ChildMessage> ctrl_recv_queue = getQueueFromDictory(m_ctrl_recv_list, parent_name);
		
		synchronized (ctrl_recv_queue) {
			for(int i = 0; i < ctrl_recv_queue.size(); i++)
			{
				ChildMessage msg = ctrl_recv_queue.get(i);
				// putRecvMessage is the only code that adds to these lists, and it stores each
				// message under its own name, so in practice only the number decides.
				if(msg.m_parent_name.equals(parent_name) && msg.m_magic_no == magic_no)
				{
					bGet = true;					
					break;
				}
			}			
		}
		
		return bGet;
	}

	public static void putRecvMessage(String parent_name, Message_Tag msgPtr, int magic_no)
	{
		ArrayList<ChildMessage> ctrl_recv_queue = getQueueFromDictory(m_ctrl_recv_list, parent_name);		
		
		// Fields are copied out, so the caller may reuse msgPtr right after the call.
		ChildMessage msg = new ChildMessage();	
		
		msg.m_magic_no = magic_no;
		msg.m_parent_name = parent_name;		
		msg.m_msg_smallPtr.bAck = msgPtr.bAck;
		msg.m_msg_smallPtr.cmd = msgPtr.cmd;
		msg.m_msg_smallPtr.param_len = msgPtr.param_len;
		System.arraycopy(msgPtr.param, 0, msg.m_msg_smallPtr.param, 0, msgPtr.param_len);
		
		// The copy is built before locking; only the add holds the list.
		synchronized (ctrl_recv_queue) {			
			ctrl_recv_queue.add(msg);
		}
		
	}
	
	/**
	 * Returns nothing and leaves msgPtr untouched when no message matches, so canGetRecvMessage is
	 * the way to learn whether one is waiting.
	 */
	public static void getRecvMessage(String parent_name, Message_Tag msgPtr, int magic_no)
	{
		ArrayList<ChildMessage> ctrl_recv_queue = getQueueFromDictory(m_ctrl_recv_list, parent_name);		
		
		synchronized (ctrl_recv_queue) {
			for(int i = 0; i < ctrl_recv_queue.size(); i++)
			{
				ChildMessage msg = ctrl_recv_queue.get(i);
				
				if(msg.m_parent_name.equals(parent_name) && msg.m_magic_no == magic_no)
				{					
					msgPtr.cmd = msg.m_msg_smallPtr.cmd;
					msgPtr.bAck = msg.m_msg_smallPtr.bAck;
					msgPtr.param_len = msg.m_msg_smallPtr.param_len;					
					System.arraycopy(msg.m_msg_smallPtr.param, 0, msgPtr.param, 0, msg.m_msg_smallPtr.param_len);
					// Breaking right after remove(i) keeps the loop index from skipping the
					// shifted element.
					ctrl_recv_queue.remove(i);
					break;
				}				
			}				
		}
	}
	
	/**
	 * Same search and removal, copied into the smaller message type.
	 */
	public static void getRecvMessage(String parent_name, Message_Small_Tag msgPtr, int magic_no)
	{
		ArrayList<ChildMessage> ctrl_recv_queue = getQueueFromDictory(m_ctrl_recv_list, parent_name);		
		
		synchronized (ctrl_recv_queue) {
			for(int i = 0; i < ctrl_recv_queue.size(); i++)
			{
				ChildMessage msg = ctrl_recv_queue.get(i);
				
				if(msg.m_parent_name.equals(parent_name) && msg.m_magic_no == magic_no)
				{					
					msgPtr.cmd = msg.m_msg_smallPtr.cmd;
					msgPtr.bAck = msg.m_msg_smallPtr.bAck;
					msgPtr.param_len = msg.m_msg_smallPtr.param_len;					
					System.arraycopy(msg.m_msg_smallPtr.param, 0, msgPtr.param, 0, msg.m_msg_smallPtr.param_len);
					ctrl_recv_queue.remove(i);
					break;
				}				
			}				
		}
	}
}
