/*
 * Holds a POS count and 32 model slots, and read fills every slot in order whatever NumOfPOS says.
 */
package velvitro.tw.com.auviss;

import java.nio.ByteBuffer;

class vtPOSInfoTag{
	int    NumOfPOS;
	vtPOSModelTag[] posmodel;

    vtPOSInfoTag(){
    	posmodel = new vtPOSModelTag[32];
        for (int i=0;i<32;i++){
            posmodel[i] = new vtPOSModelTag() ;
        }
	}

	void read(ByteBuffer b){
		NumOfPOS = b.getInt();
		// Each slot takes 32+4+4+3 = 43 bytes, so the whole read is 4+32*43 = 1380 bytes.
		for (int i=0;i<32;i++) posmodel[i].read(b);
	}

}
