package velvitro.tw.com.auviss;

class vtPOSInfoTag{
	int    NumOfPOS;
	vtPOSModelTag[] posmodel;

    /**
     * All 32 slots are filled here, so none is null; NumOfPOS is kept apart from the array size.
     */
    vtPOSInfoTag(){
    	posmodel = new vtPOSModelTag[32];
        for (int i=0;i<32;i++){
            posmodel[i] = new vtPOSModelTag() ;
        }
	}


}
