/*
 * Pairs a ServerDevTag with a MsgHead_Tag, both created in the constructor.
 */
package velvitro.tw.com.auviss;

class VtServerSendMsgTag {
	final static int BYTES_SIZE = 93;
	
	ServerDevTag sd;
	MsgHead_Tag sd_msg;
	
	VtServerSendMsgTag(){
		sd = new ServerDevTag();
		sd_msg = new MsgHead_Tag();
	}
}
