package velvitro.tw.com.auviss;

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
	
}
