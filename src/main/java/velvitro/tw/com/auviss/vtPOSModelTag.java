package velvitro.tw.com.auviss;

import java.nio.ByteBuffer;

/// <summary>
/// POS Model Name and its properties
/// </summary>
class vtPOSModelTag{		
	char[] POSModel;
	int    id;
	int    BaudRate;
	char   DataBits;
	char   Parity;
	char   StopBits;

	/**
	 * The model name buffer always holds 32 chars, however short the name is.
	 */
	vtPOSModelTag(){
		POSModel =new char[32];
	}

	/**
	 * The name and the three settings are one-byte chars in the reply.
	 */
	void read(ByteBuffer b){
		for (int i = 0; i < 32; i++) POSModel[i] = (char) (b.get() & 0xFF);
		id = b.getInt(); BaudRate = b.getInt();
		DataBits = (char) (b.get() & 0xFF); Parity = (char) (b.get() & 0xFF); StopBits = (char) (b.get() & 0xFF);
	}
	
}
