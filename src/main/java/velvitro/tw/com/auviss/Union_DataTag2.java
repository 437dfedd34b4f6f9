/*
 * Holds two parallel eleven-slot arrays, and the constructor fills every slot, so no entry is
 * null.
 */
package velvitro.tw.com.auviss;

class Union_DataTag2 {
    _LOG_LIST_DATA_     logListData[] = new _LOG_LIST_DATA_[11];
    _Log_               sysLog[] = new _Log_[11];
    
    Union_DataTag2()
    {
    	for(int i = 0; i < 11; i++)
    	{
    		logListData[i] = new _LOG_LIST_DATA_();
    		sysLog[i] = new _Log_();
    	}
    }
}
