package velvitro.tw.com.auviss;

import android.util.Log;

class GraphCtrl extends Thread implements GraphCtrl_H{
	
	//device type
	int m_dev_type;
	String m_dvrCharset;
	
	// share memory
	byte share_mem_data[];
	boolean bGet_Ok;
	boolean bAck_ShareMemAccess;
	SysData_Tag m_sysData;
	Auth_Tag m_authData;
	AlarmActs m_alarmActs;	
	Cameras m_cameras;
	NetworkEx_Tag m_networkEx;
	
	// connecting
	boolean is_connecting;
	boolean bSysData,bAuth,bAlarmActs,bCameras,bNetworkEx;
	
	

	
	/**
	 * Returns 0 until the camera block has been read, so callers get 0 rather than an error for a
	 * channel not yet known.
	 */
	public int getCameraSaveToFileSecond(final int ch){
		int delay_tab[][];
		delay_tab=null;
		int saveToFileSecond=0;
		if(bCameras){
			if(m_cameras.chs[ch].bHD){
				// nHDSize 1 picks the FHD table and every other value the HD table.
				if(m_cameras.chs[ch].nHDSize==1){
					delay_tab=Message_H.FHD_delay_tab;
				}else{
					delay_tab=Message_H.HD_delay_tab;
				}
			}else{
				final byte full_d1=1;
				final byte half_d1=2;
				final byte cif=3;
				final byte full_960h=9;
				final byte half_960h=10;
				final byte cif_960h=11;
				if(m_cameras.chs[ch].nSize ==full_d1){			
					delay_tab=Message_H.FD1_delay_tab;
				}else if(m_cameras.chs[ch].nSize==half_d1){
					delay_tab=Message_H.HD1_delay_tab;
				}else if(m_cameras.chs[ch].nSize==cif){
					delay_tab=Message_H.CIF_delay_tab;
				}else if(m_cameras.chs[ch].nSize==full_960h){
					delay_tab=Message_H.FD1_960H_delay_tab;
				}else if(m_cameras.chs[ch].nSize==half_960h){
					delay_tab=Message_H.HD1_960H_delay_tab;
				}else if(m_cameras.chs[ch].nSize==cif_960h){
					delay_tab=Message_H.CIF_960H_delay_tab;
				}else{
					// An unrecognised nSize uses the full D1 table.
					delay_tab=Message_H.FD1_delay_tab;
				}
			}		
			if(delay_tab!=null){
				try{	
					// nPreIPS is treated as 1-based, so 3 reads column 2; a value of 0 (or below)
					// reads column 0 directly.
					if(m_cameras.chs[ch].nPreIPS-1<0){
						saveToFileSecond=delay_tab[m_cameras.chs[ch].nQuality][m_cameras.chs[ch].nPreIPS];
					}else{
						saveToFileSecond=delay_tab[m_cameras.chs[ch].nQuality][m_cameras.chs[ch].nPreIPS-1];
					}
					Log.i("DeviceView", "saveToFileSecond="+saveToFileSecond);
				}catch(Exception e){
					Log.i("DeviceView", "exception="+e.getMessage());
					// Any out-of-range quality or IPS index falls back to the fixed cell at row 4,
					// column 15.
					saveToFileSecond=delay_tab[4][15];
				}
			}
		}	
		return saveToFileSecond;
	}
	
	
	
	
	
	
	public void	getCameras(){
		// Device type 1 never issues these requests.
		if(m_dev_type==1)return;
		if(bCameras)return;
		// The cached flag is set only on success, so a failed read is retried on the next call.
		if(ShareMemAccess(13,m_cameras,m_cameras.Cameras_Size)==1){
			bCameras=true;	
		}
	}
	public void	getAlarmInputActs(){
		if(bAlarmActs)return;
		if(ShareMemAccess(2,m_alarmActs,m_alarmActs.AlarmActs_Size)==1){
			bAlarmActs=true;
		}
	}
	public void	getNetWorkEx(){
		if(m_dev_type==1)return;
		if(bNetworkEx)return;
		if(ShareMemAccess(66,m_networkEx,m_networkEx.NetworkEx_Size)==1){
			bNetworkEx=true;
		}
	}
	@Override
	public void	getSystem(){
		if(m_dev_type==1)return;
		// Unlike the other getters, this one re-reads on every call; bSysData only records that at
		// least one read succeeded.
		long result=ShareMemAccess(10,m_sysData,m_sysData.SysData_Tag_Size,false);
		if(bSysData==false && result==1){
			bSysData=true;
		}
	}
	@Override
	public void	getAuth(){
		if(m_dev_type==1)return;
		// 559 is the auth block size: 18 records of 15 username + 15 password + 1 level bytes,
		// plus one defaultLogin byte, so 18 * 31 + 1 = 559.
		long result =ShareMemAccess(5,m_authData,559,false);
		if(bAuth==false&&result==1){
			bAuth=true;
		}
	}
	
	
	@Override
	public long ShareMemAccess(int d_id, Auth_Tag data, int size, boolean bSet) {
		Log.i("ShareMemAccess", "=== get Auth_Tag ===");
		int ptr = 0;
        Message_Tag msg  =new Message_Tag();
        // Requests are refused for ids of 19 and above, for sizes over 16384, and while not
        // connected.
        if (d_id >= 19)
            return -1;
        
        // 5 reads the block and 4 writes it.
        int cmd = 5;
        if(bSet == true)
            cmd = 4;
            
        if(is_connecting == false || size > 16384)
            return -1;
            
        msg.cmd = (short)cmd;
        msg.bAck = true;	

        if(bSet == true){

            VtShareMemSetTag shMem  = new VtShareMemSetTag();
            shMem.auth_data = data;
            shMem.share_mem_id = d_id;
            
            // The set payload is the id bytes followed by the block laid out in the same field
            // order that the get path decodes.
            msg.param_len = Sizeof.sizeof(shMem.share_mem_id) + size;              

            System.arraycopy(Converter.Int2ByteLH(shMem.share_mem_id), 0, msg.param, 0, Sizeof.sizeof(shMem.share_mem_id));                
            ptr += Sizeof.sizeof(shMem.share_mem_id);
            
            // Each record takes 31 bytes: 15 username, 15 password, 1 level.
            for (int i = 0; i < 18; i++)
            {
                System.arraycopy(shMem.auth_data.data[i].username, 0, msg.param, ptr, 15);
                ptr += 15;
                
                System.arraycopy(shMem.auth_data.data[i].password, 0, msg.param, ptr, 15);
                ptr += 15;
                
                msg.param[ptr] = shMem.auth_data.data[i].level;
                ptr++;
            }
            msg.param[ptr] = shMem.auth_data.defaultLogin;
            ptr++;
        }
        else{
            // A get sends only the id, replacing the whole param buffer.
            msg.param_len = Sizeof.sizeof(d_id);
            msg.param = Converter.Int2ByteLH(d_id);
        }
			
        // Cleared before sending so that only an ack for this request is seen afterwards.
        bAck_ShareMemAccess = false;
        
        // A result is decoded only when the send succeeds, WaitFlag returns true and bGet_Ok is
        // set; anything else returns -1.
        if (SendMsg(msg) == 1 && WaitFlag(0x05, 10)){
            if (bGet_Ok){
                if (bSet == false){
                    ptr = 0;
                    for (int i = 0; i < 18; i++){
                        System.arraycopy(share_mem_data, ptr, data.data[i].username,0, 15);
                        ptr += 15;

                        System.arraycopy(share_mem_data, ptr, data.data[i].password, 0, 15);
                        ptr += 15;
                        
                        data.data[i].level = share_mem_data[ptr];
                        ptr++;
                    }                    
                    data.defaultLogin = share_mem_data[ptr];
                    ptr++;
                }
              
                return 1;
            }            
        }
       
        return -1;
    }
    
    @Override
    public long ShareMemAccess(int d_id, SysData_Tag data, int size, boolean bSet ) {
		Log.i("ShareMemAccess", "=== get SysData_Tag ===");
		int ptr = 0;		
        Message_Tag msg  =new Message_Tag();
        if (d_id >= 19)
            return -1;
        
        int cmd = 5;
        if(bSet == true)
            cmd = 4;
            
        if(is_connecting  == false || size > 16384)
            return -1;
            
        
        msg.cmd = (short)cmd;
        msg.bAck = true;	

        if(bSet == true){

            VtShareMemSetTag shMem  = new VtShareMemSetTag();
            shMem.sysdata_data = data;
            shMem.share_mem_id = d_id;
            
            msg.param_len = Sizeof.sizeof(shMem.share_mem_id) + size;              

            System.arraycopy(Converter.Int2ByteLH(shMem.share_mem_id), 0, msg.param, 0, Sizeof.sizeof(shMem.share_mem_id));                
            ptr += Sizeof.sizeof(shMem.share_mem_id);
            
            msg.param[ptr] = (byte) (shMem.sysdata_data.tsync.isEnable ? 0x01:0x00);
            ptr++;
            
            for (int i = 0; i < 65; i++){
                msg.param[ptr] = shMem.sysdata_data.tsync.TSP[i];
                ptr++;
            }

            msg.param[ptr] = shMem.sysdata_data.tzone.index;
            ptr++;                
            System.arraycopy(Converter.Short2ByteLH(shMem.sysdata_data.tzone.offset_hour), 0, msg.param, ptr, Sizeof.sizeof(shMem.sysdata_data.tzone.offset_hour));
            ptr += Sizeof.sizeof(shMem.sysdata_data.tzone.offset_hour);
            
            System.arraycopy(Converter.Short2ByteLH(shMem.sysdata_data.tzone.offset_min), 0, msg.param, ptr, Sizeof.sizeof(shMem.sysdata_data.tzone.offset_min));
            ptr += Sizeof.sizeof(shMem.sysdata_data.tzone.offset_min);
            
            msg.param[ptr] = (byte) (shMem.sysdata_data.tzone.isDSTEnable ? 0x01:0x00);
            ptr++;                
            
            System.arraycopy(shMem.sysdata_data.tzone.dst, 0, msg.param,ptr,Sizeof.sizeof(shMem.sysdata_data.tzone.dst));
            ptr += Sizeof.sizeof(shMem.sysdata_data.tzone.dst);

            msg.param[ptr] = shMem.sysdata_data.tzone.dateTimeFormat;
            ptr++;
            
            msg.param[ptr] = shMem.sysdata_data.language;
            ptr++;
            
            //reserve
            for(int i=0 ; i< 20 ;i++){
                // 20 reserve bytes are written as zero, ending the set payload.
                msg.param[ptr] = 0;
                ptr++;
            }
            
        }
        else{

            msg.param_len = Sizeof.sizeof(d_id);
            
            msg.param = Converter.Int2ByteLH(d_id);
            
        }
        bAck_ShareMemAccess = false;
        
        if (SendMsg(msg) == 1 && WaitFlag(0x05, 10)){
            if (bGet_Ok){
                if (bSet == false){
                    
					data.tsync.isEnable = (int)share_mem_data[ptr] > 0;  ptr++;
                            
					for (int i = 0;i < 65; i++){
						data.tsync.TSP[i] = share_mem_data[ptr];	ptr++;
					}

					data.tzone.index = share_mem_data[ptr]; ptr ++;

					// The cast to byte keeps only the low byte, so an offset outside -128..127
					// does not survive; the same holds for offset_min.
					data.tzone.offset_hour = (byte)(share_mem_data[ptr] | (share_mem_data[ ptr+1 ]<<8)); ptr += 2;

					data.tzone.offset_min = (byte)(share_mem_data[ptr] | (share_mem_data[ ptr+1 ]<<8)); ptr += 2;

					data.tzone.isDSTEnable = share_mem_data[ptr] > 0; ptr++;

					data.tzone.dst.s_month = share_mem_data[ptr];	ptr++;
					data.tzone.dst.s_day = share_mem_data[ptr];	ptr++;
					data.tzone.dst.s_hour = share_mem_data[ptr];	ptr++;
					data.tzone.dst.e_month = share_mem_data[ptr];	ptr++;
					data.tzone.dst.e_day = share_mem_data[ptr];	ptr++;
					data.tzone.dst.e_hour = share_mem_data[ptr];	ptr++;
					data.tzone.dateTimeFormat = share_mem_data[ptr];	ptr++;
					data.language = share_mem_data[ptr];
					m_dvrCharset=getDVRCharSet(data.language);
					ptr++;
					// These 20 bytes are the same slot that the set path fills with zeros as
					// reserve.
					for ( int i = 0 ; i<4; i++){
						for (int j = 0; j<5; j++ ){
							data.protectionKey[i][j] = share_mem_data[ptr];
							ptr++;
						}
					}
                }
              
                return 1;
            }
        }
        
        //not get <language>
        if(bSet == false && bAck_ShareMemAccess){
			// If an ack arrived but no usable result did, the charset is still taken from offset
			// 79 of whatever share_mem_data holds, which is where language sits: 1 (tsync enable)
			// + 65 (TSP) + 1 (index) + 2 + 2 (offsets) + 1 (DST flag) + 6 (dst) + 1 (format) = 79.
			m_dvrCharset=getDVRCharSet(share_mem_data[79]);
        }
        
        return -1;
    }


   
      
    /**
     * Read only; no set variant exists for alarm actions.
     */
    public long ShareMemAccess(int d_id, AlarmActs act_data, int size) {
		Log.i("ShareMemAccess", "=== get AlarmActs ===");
		int ptr = 0;		
        Message_Tag msg  =new Message_Tag();
        
        if (d_id >= 19)
            return -1;
            
        int cmd = 5;
            
        if(is_connecting == false || size > 16384)
            return -1;
            
        msg.cmd = (short)cmd;
        msg.bAck = true;	

        {
            msg.param_len = Sizeof.sizeof(d_id);
            msg.param = Converter.Int2ByteLH(d_id);
        }
			
        bAck_ShareMemAccess = false;
        
        if (SendMsg(msg) == 1 && WaitFlag(0x05, 10)){
            
            if (bGet_Ok){
            	for (int i = 0; i < 16; i++){
                    // Each alarm entry is 10 bytes: duration 2, flag byte 1, alarm out 1, focus
                    // channel 1, preset 1, pre-record 2, post-record 2. The low byte is masked
                    // with 0xff so its sign does not spill into the high byte.
                    act_data.data[i].nDuration = (short)((share_mem_data[ptr] & 0xff) | (share_mem_data[ptr+1]<<8)); ptr += 2;
                    act_data.data[i].bLog = (share_mem_data[ptr] & 0x01 ) > 0 ? true : false;
                    act_data.data[i].bBuzzer = (share_mem_data[ptr] & 0x02 ) > 0 ? true : false;
                    act_data.data[i].bMail = (share_mem_data[ptr] & 0x04 ) > 0 ? true : false;
                    act_data.data[i].bFtpOut = (share_mem_data[ptr] & 0x08 ) > 0 ? true : false;
                    act_data.data[i].bSMS = (share_mem_data[ptr] & 0x10 ) > 0 ? true : false;
                    act_data.data[i].bScrnMsg = (share_mem_data[ptr] & 0x20 ) > 0 ? true : false;
                    // The top two bits are kept in place rather than shifted, so the value is
                    // 0x00, 0x40, 0x80 or 0xc0 as a byte.
                    act_data.data[i].bResolved = (byte) (share_mem_data[ptr] & 0xc0 );
                    ptr++;
                        
                    act_data.data[i].nAlarmOut = share_mem_data[ptr]; ptr++;
                    act_data.data[i].nFocusCh = share_mem_data[ptr]; ptr++;
                    act_data.data[i].nGoToPreset = share_mem_data[ptr]; ptr++;
                    
                    act_data.data[i].nPreRecord = (short)((share_mem_data[ptr] & 0xff) | (share_mem_data[ptr+1]<<8)); ptr += 2;
                    act_data.data[i].nPostRecord = (short)((share_mem_data[ptr] & 0xff) | (share_mem_data[ptr+1]<<8)); ptr += 2;                        

                }
                return 1;
            }
            return -1;
            
        }
        
        return -1;
    }
    
    public long ShareMemAccess(int d_id, Cameras camera_data, int size){
    	
    	int ptr = 0;		
        Message_Tag msg  =new Message_Tag();
        
        if (d_id >= 19)
            return -1;
            
        int cmd = 5;
            
        if(is_connecting == false || size > 16384)
            return -1;
            
        msg.cmd = (short)cmd;
        msg.bAck = true;	

        {
            msg.param_len = Sizeof.sizeof(d_id);
            msg.param = Converter.Int2ByteLH(d_id);
        }
			
        bAck_ShareMemAccess = false;
        
        if (SendMsg(msg) == 1 && WaitFlag(0x05, 10)){
            
        	
            if (bGet_Ok){
            	
            	// The block opens with four single-byte header fields, then 32 channel records.
            	camera_data.byBestRes = share_mem_data[ptr];	
            	ptr ++;                
            	camera_data.bWatermark = share_mem_data[ptr] > 0; 
            	ptr ++;
            	camera_data.byCompression = share_mem_data[ptr];	
            	ptr ++;
            	camera_data.reserved = share_mem_data[ptr];	
            	ptr ++;

            	// Each channel record holds 25 fixed bytes (id 1, title 9, eight single-byte
            	// settings, PTZ id 2, four call-display bytes, flag byte 1) followed by the
            	// reserved array.
            	for (int i = 0 ; i < 32; i++){                    

					camera_data.chs[i].nId = share_mem_data[ptr];	ptr++;
					for (int j = 0; j< 9; j++){
						camera_data.chs[i].strTitle[j] = (char)share_mem_data[ptr];	ptr++;
					}
					camera_data.chs[i].nSize = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nGroupId = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nStandard = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nQuality = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nPreIPS = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nNormalIPS = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nAlarmIPS = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nAudioCh = share_mem_data[ptr];	ptr++;
					
					camera_data.chs[i].nPtzId = (short)((share_mem_data[ptr] & 0xff) | (share_mem_data[ptr+1]<<8));
	                ptr += 2;
	                
					camera_data.chs[i].nCallDispEvent0 = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nCallDispDwell0 = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nCallDispEvent1 = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nCallDispDwell1 = share_mem_data[ptr];	ptr++;
					
					camera_data.chs[i].bInstalled = (share_mem_data[ptr] & 0x01) > 0;
					camera_data.chs[i].bCovered = (share_mem_data[ptr] & 0x02) > 0;
					camera_data.chs[i].bMotionAct = (share_mem_data[ptr] & 0x04) > 0;
					camera_data.chs[i].bVLossAct = (share_mem_data[ptr] & 0x08) > 0;

					// Bits 4 and 5 give nHDSize in the range 0..3; a value of 1 selects the FHD
					// delay table.
					camera_data.chs[i].nHDSize = (byte) ((share_mem_data[ptr] & 0x30) >> 4);
					camera_data.chs[i].bResolved = (share_mem_data[ptr] & 0x40) > 0;
					camera_data.chs[i].bHD = (share_mem_data[ptr] & 0x80) > 0;
					ptr++;
					System.arraycopy(share_mem_data, ptr, camera_data.chs[i].reserved, 0 ,camera_data.chs[i].reserved.length);
					ptr+=camera_data.chs[i].reserved.length;
				}
                return 1;
            }
            return -1;
            
        }
        
        return -1;
    }
}
