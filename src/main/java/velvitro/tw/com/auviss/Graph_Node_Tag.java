/*
 * Describes one device as a node in a doubly linked list through prev and next, with parent links,
 * event and system log holders, connection settings and peer-to-peer retry state. The constructor
 * creates both log holders and sets the string fields to empty strings, so they are non-null from
 * the start.
 */
package velvitro.tw.com.auviss;

class Graph_Node_Tag {
    int connect_state;
	int dev_type;
	int live_chs;
	int playback_chs;
	int video_stream;
	int disconnect_latency;
	int nat_mapping;
	String device_name;
	String ip_addr;
	long ctrl_port;
	long data_port;
	String username;
	String password;
	String qr_code;
	boolean is_auto_connection;
	boolean need_prompt_disconnect;

	Graph_Node_Tag prev;
	Graph_Node_Tag next;
	Parent_Node_Tag parent_head;
	Parent_Node_Tag parent_tail;
	VtAckGetLogTag2 event_log_handle;
	VtAckGetLogTag2 sys_log_handle;
	GraphCtrl gc_ptr;

	int p2p_result;
	int p2p_retryCount;
	long local_ctrl_port;
	long local_data_port;

	boolean is_rtsp;
	boolean can_play_remote_audio;
	boolean can_receive_audio;

	Graph_Node_Tag()
	{
		event_log_handle = new VtAckGetLogTag2();
		sys_log_handle = new VtAckGetLogTag2();
		device_name = "";
		ip_addr = "";
		username = "";
		password = "";
		prev = (Graph_Node_Tag)null;
		next = (Graph_Node_Tag)null;
		qr_code = "";
		p2p_result = -2147483638;
		// Peer-to-peer attempts start with a retry count of 3.
		p2p_retryCount = 3;
		local_ctrl_port = 0;
		local_data_port = 0;
	}
}
