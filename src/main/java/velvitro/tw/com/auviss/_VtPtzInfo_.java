/*
 * Holds a PTZ count and a fixed table of 20 models, and read fills them in order from one buffer.
 */
package velvitro.tw.com.auviss;

import java.nio.ByteBuffer;

class _VtPtzInfo_
{
	short NumOfPtz;
	_VtPtzModel_[] PtzModel ;

    _VtPtzInfo_(){
    	PtzModel = new _VtPtzModel_[20];
        for (int i=0;i<20;i++){
            PtzModel[i] = new _VtPtzModel_() ;
        }
	}

	void read(ByteBuffer b)
	{
		NumOfPtz = b.getShort();
		// All 20 entries are read whatever NumOfPtz says, so 2+20*93 = 1862 bytes are consumed.
		for (int i=0;i<20;i++) PtzModel[i].read(b);
	}
}
