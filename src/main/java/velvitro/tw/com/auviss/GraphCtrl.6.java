package velvitro.tw.com.auviss;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

class GraphCtrl extends Thread implements GraphCtrl_H {
	
	
	class PB_Time {
		int msec;
		int sec;
	}
	
	
	boolean dataLoopIsFinish; 	
	
	ArrayBlockingQueue<PB_Time> m_pbTimeQueue;	
	long last_sys_time;
	long current_sys_time;	
	
	boolean m_clear_pb_time_queue; 	
	
	GpsData_Tag m_lastGps_live;
	GpsData_Tag m_lastGps_pb;	
	

	NetStream netStream;
	
	boolean m_DataRecv_Exit; 
	String m_device_name;
	String m_dvrCharset; 
	int m_dev_type; // 0: DVR, 1: server with child devices
	int m_live_chs;        // channel bit mask
	int m_live_auds;
	
	boolean m_is_pb_normal_play;
	

	int m_pb_chs;          // channel bit mask
	int m_pb_auds;
	boolean m_is_playback;
	ADPCM_STATE adpcm_state;	
	Message_H.VideoFormat m_VideoSystem;	
	
	
	void DATAConnect_LOOP() throws IOException
	{	
		
		dataLoopIsFinish = false;		
				
		StrmPktHead_Tag pktHead = new StrmPktHead_Tag();
		StrmPktHead_Tag tmp_pktHead = new StrmPktHead_Tag();
		StrmPktHead_Tag last_pktHead = new StrmPktHead_Tag();
		byte[] bCamTitleEX = new byte[8];
		byte[] AdpcmRawData = new byte[4096];
        short[] pDstData = new short[4096];
		
        
        int i = 0;     
        int ptr;
        
		FrameData_Tag fhead = new FrameData_Tag();		
		
		
		int StrmPktHead_len = 28;
		int len = StrmPktHead_len;
		byte[] pBuf = new byte[StrmPktHead_len];		
		byte[] pBuf_2 = new byte[StrmPktHead_len];		
        boolean bFound = false;
        boolean is_complete = false;
        boolean header_found = false;
	
		
		int FrameData_Tag_len = 573440;				
		byte[] byte_fhead = new byte[FrameData_Tag_len];
		
		
		int magic_no_for_go_back = -1;
		boolean last_pb_state = false;
        
        
		while (m_DataRecv_Exit == false) {
            
            // one attempt to read a packet head and its payload; is_complete tells whether it succeeded
            while (m_DataRecv_Exit == false) 
            {
            	is_complete = false;
            	bFound = false;

    			int read_len = netStream.read_data(pBuf, i, len);
    			if (m_DataRecv_Exit == true) break;
    			if (len != read_len)
    			{
    				try { Thread.sleep(10); } catch (InterruptedException e) { System.out.printf("sleep(10) in method of DATAConnect_LOOP() \n"); }
    				continue;
    			}

    			// scan for the packet start code
    			for (i = 0; i <= (StrmPktHead_len - 8); i++)
    			{
    				int tmp = 0;
    				tmp = Converter.byteArray2Int(pBuf, i);

    				if (tmp == 0xFF5656FF) 
    				{
    					bFound = true;
    					len = StrmPktHead_len - i;
    					break;
    				}
    			}


    			if (bFound == false)
    			{
    				// keep the unscanned tail and read the rest behind it
    				System.arraycopy(pBuf, i, pBuf_2, 0, StrmPktHead_len - i);
    				System.arraycopy(pBuf_2, 0, pBuf, 0, StrmPktHead_len);
    				len = i;
    				i = StrmPktHead_len - len;
    				continue;
    			}

    			if (i != 0)
    			{
    				if (m_DataRecv_Exit == true) break;
    				System.arraycopy(pBuf, i, pBuf_2, 0, StrmPktHead_len - i);
    				System.arraycopy(pBuf_2, 0, pBuf, 0, StrmPktHead_len);
    				int hh = i;
    				int ll = len;
    				if (hh != netStream.read_data(pBuf, ll, hh)) break;  
    				if (m_DataRecv_Exit == true) break;
    				
    			}
    			        			
    			header_found = true;
    			
    			pktHead.dwStartCode = Converter.byteArray2Int(pBuf, 0);
    			pktHead.dwLength = Converter.byteArray2Int(pBuf, 4);
    			pktHead.dwToken = Converter.byteArray2Int(pBuf, 8);
    			pktHead.dwSendNo = Converter.byteArray2Int(pBuf, 12);    			
    			System.arraycopy(pBuf, 16, pktHead.tp, 0, Sizeof.sizeof(pktHead.tp));   			
    			
    			if (pktHead.dwLength <= 573440 && m_DataRecv_Exit == false
    					&& netStream.read_data(byte_fhead, 0, pktHead.dwLength) >= pktHead.dwLength)
    			{
    				if (m_dev_type == 1) 
    				{
    					
    					tmp_pktHead.dwStartCode = Converter.byteArray2Int(pBuf, 0);
    					pktHead.dwStartCode = Converter.byteArray2Int(byte_fhead, 0);
    							
    					tmp_pktHead.dwLength = Converter.byteArray2Int(pBuf, 4);
    					pktHead.dwLength = Converter.byteArray2Int(byte_fhead, 4);
    							
    					tmp_pktHead.dwToken = Converter.byteArray2Int(pBuf, 8);
    					pktHead.dwToken = Converter.byteArray2Int(byte_fhead, 8);
    							
    					tmp_pktHead.dwSendNo = Converter.byteArray2Int(pBuf, 12);
    					pktHead.dwSendNo = Converter.byteArray2Int(byte_fhead, 12);
    							
    					System.arraycopy(pBuf, 16, tmp_pktHead.tp, 0, Sizeof.sizeof(tmp_pktHead.tp));
    					System.arraycopy(byte_fhead, 16, pktHead.tp, 0, Sizeof.sizeof(pktHead.tp));
    				}

    				if (m_DataRecv_Exit == false) {
    					try { Thread.sleep(0); } catch (InterruptedException e) { System.out.printf("sleep(0) in method of DATAConnect_LOOP() \n"); }
    					is_complete = true;
    				}
    			}
    			
    			break;
            } // while
            
            
            if (m_DataRecv_Exit == true) break; //out of while
            
            ptr = (m_dev_type == 1) ? 28 : 0;
 			
			System.arraycopy(byte_fhead, ptr, fhead.byID, 0, Sizeof.sizeof(fhead.byID));
			ptr += 8;			
			fhead.byVersion = byte_fhead[ptr];
			ptr += 1;			
			fhead.byCh = byte_fhead[ptr];
			ptr += 1;			
			fhead.byAudioCh = byte_fhead[ptr];
			ptr += 1;
						
			System.arraycopy(byte_fhead, ptr, fhead.cTag, 0, Sizeof.sizeof(fhead.cTag));
			ptr += 9;			
			System.arraycopy(byte_fhead, ptr, fhead.cTagReserved, 0, Sizeof.sizeof(fhead.cTagReserved));
			ptr += 2;			
			fhead.byStreamType = byte_fhead[ptr];
			ptr += 1;			
			fhead.byFrameType = byte_fhead[ptr];
			ptr += 1;			
			fhead.byEncStandard = byte_fhead[ptr];
			ptr += 1;			
			fhead.byEncSize = byte_fhead[ptr];
			ptr += 1;			
			fhead.byiIPS = byte_fhead[ptr];
			ptr += 1;			
			fhead.byoIPS = byte_fhead[ptr];
			ptr += 1;			
			fhead.dwLength = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.wTimeCode = byte_fhead[ptr];
			ptr += 2;			
			fhead.byStatus = byte_fhead[ptr];
			ptr += 1;			
			System.arraycopy(byte_fhead, ptr, fhead.byReserved1, 0, Sizeof.sizeof(fhead.byReserved1));
			ptr += 5;			
			fhead.dwSec = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwMs = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwHiPTS = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwLoPTS = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwOffPrevGop = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwOffNextGop = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwChSeq = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwSequence = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			System.arraycopy(byte_fhead, ptr, fhead.byReserved2, 0, Sizeof.sizeof(fhead.byReserved2));
			ptr += 16;			
			fhead.dwCheckSum = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
            
                        		
            String camTitleEX="";
            String child_name = "";
            String childCharset="";
            int byData_len;

            if (fhead.dwLength == 100) {
            	byData_len = fhead.dwLength;
            } else {
        		childCharset = MapCtrl.getDVRCharset(m_device_name + "." + GetChildDeviceNameByIndex(tmp_pktHead.dwToken));
                int pes_ext_title_len = 0;
                // high bit marks an extended camera title, low 7 bits give its length
                byte pes_ext_title_len_tmp = byte_fhead[ptr+27];
                if ((pes_ext_title_len_tmp & 0x80) > 0) {
                	pes_ext_title_len = pes_ext_title_len_tmp & 0x7F;
                }            
                if (pes_ext_title_len > 0 && pes_ext_title_len <= 8) {            	
                    System.arraycopy(byte_fhead, ptr+19, bCamTitleEX, 0, pes_ext_title_len);
                    if (this.m_dev_type == 1) {   
                    	
                    	camTitleEX = Converter.convertByteArrayToString(bCamTitleEX, pes_ext_title_len, childCharset);                                
                    } else {					
                    	camTitleEX = Converter.convertByteArrayToString(bCamTitleEX, pes_ext_title_len, m_dvrCharset);
                    }
                } else {
                    camTitleEX = "";
                }  
                ptr += 32;
                byData_len = fhead.dwLength - 32;
            }
            

            try {
            	System.arraycopy(byte_fhead, ptr, fhead.byData, 0, byData_len);
			} catch (Exception e) {
				try { sleep(100); } catch (InterruptedException ie) {ie.printStackTrace();} 
				continue;
			}
			            
			if (m_DataRecv_Exit == true) break;
			
			if (is_complete) {
				
				if (m_dev_type == 1) {
			        child_name = m_device_name + "." + GetChildDeviceNameByIndex(tmp_pktHead.dwToken);
			    } else {
			        child_name = "";
			    }
			        
			    boolean isPlayback = ((pktHead.dwToken & 0x80000000) == 0x80000000);
			    
			    if (m_is_playback == isPlayback) {
			    	
				    String fhead_byID = Converter.convertByteArrayToString(fhead.byID, Sizeof.sizeof(fhead.byID));
			        if (fhead_byID.equals("pteeeld") && ((fhead.dwLength != 100) && (fhead.dwLength < 573440))) { 
			            if (fhead.byStreamType == 2) {             	
			       		    if (!((m_VideoSystem == Message_H.VideoFormat.PAL) && (fhead.byEncSize == 1) && (fhead.byFrameType == 3))) {
			                                    		
			                	if (m_DataRecv_Exit) break;
			                  
			                    if (m_dev_type != 1) {
			                        int channel_bit = 1 << fhead.byCh;                        
			                        if (isPlayback == false) {
			                            if ((this.m_live_chs & channel_bit) != channel_bit) {
			                            	FrameReceiveQueue.m_videoQueue.clear();
			                            	if (header_found && (m_dev_type == 0)) this.SendDataRecvAck(last_pktHead, pktHead);
			                                continue;                               
			                            }
			                        } else {
			                            if ((this.m_pb_chs & channel_bit) != channel_bit) {
			                            	FrameReceiveQueue.m_videoQueue.clear();
			                            	if (header_found && (m_dev_type == 0)) this.SendDataRecvAck(last_pktHead, pktHead);
			                                continue;                                
			                            }                            
			                        }                        
			                    }
				                        
				                Frame recv_frame = new Frame(byData_len); 		
				                recv_frame.m_bytesRead = byData_len;
				                recv_frame.m_byEncSize = fhead.byEncSize;
				                recv_frame.m_ch = fhead.byCh;
				                recv_frame.m_nowTime = fhead.dwSec;
				                
				                if (m_dev_type == 1) {
				                    recv_frame.m_camName = Converter.convertByteArrayToString(fhead.cTag, 9, childCharset) + camTitleEX;
				                } else {
				                    recv_frame.m_camName = Converter.convertByteArrayToString(fhead.cTag, 9, m_dvrCharset) + camTitleEX;
				                }
				                
				                
				                if (m_dev_type == 1)  {
				                    recv_frame.m_devName = child_name;
				                } else {
				                    recv_frame.m_devName = m_device_name;
				                }
				                         		                
				                
				                recv_frame.m_videoFormat = m_VideoSystem;
				                
				                
				                recv_frame.m_byFrameType = fhead.byFrameType;		                
				                if (m_dev_type == 1) {
				                    recv_frame.m_is_sdevice = true;
				                    recv_frame.m_magic_no = tmp_pktHead.dwToken;
				                } else {
				                    recv_frame.m_is_sdevice = false;
				                    recv_frame.m_magic_no = -1;
				                }
				                
				                
				                System.arraycopy(fhead.byData, 0, recv_frame.m_ch_buffer, 0, byData_len);		                		              
				                
				                
				                try {		                								
				                	
				                	if (isPlayback != last_pb_state) {
				                		FrameReceiveQueue.m_videoQueue.clear();		                		
				                	}
				                	last_pb_state = isPlayback;
				                	
				                	FrameReceiveQueue.m_videoQueue.put(recv_frame);
				                    H264Decoder.H264Thread_Wakeup();
				                    
				                } catch (InterruptedException e) {
				                	
				                    Log.i("frame_DATAConnect_LOOP", e.getStackTrace() + " - " + e.getMessage());
				                }
				        		
				                if (isPlayback && this.m_is_pb_normal_play) {		                	
				                	current_sys_time = System.currentTimeMillis() / 1000;		                	
				                    if (magic_no_for_go_back < 0 && 1 == this.m_dev_type) {
				                    	magic_no_for_go_back = tmp_pktHead.dwToken;
				                    }

				                    if (m_pbTimeQueue.size() == 6)
				                    {
				                    	try {
											m_pbTimeQueue.take();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
				                    }		                    
					                
					                if (((m_pbTimeQueue.size() == 0 || ((current_sys_time - last_sys_time) == 1)) && (m_dev_type == 0)) ||
					                        (((m_pbTimeQueue.size() == 0 || ((current_sys_time - last_sys_time) == 1)) && magic_no_for_go_back == tmp_pktHead.dwToken && (1 == this.m_dev_type)))) {
					                	
					                    try {			                		
					                    	PB_Time pbTime = new PB_Time();
						                    pbTime.msec = fhead.dwMs;
						                    pbTime.sec = fhead.dwSec;
		                				    
						                    // playback went back in time: restart the time queue
						                    if (m_pbTimeQueue.size() != 0) {			                        	
					                        	int i_q = m_pbTimeQueue.size();
					                        	Object[] arr = m_pbTimeQueue.toArray();	
					                        	
					                        	if ((((PB_Time) arr[i_q-1]).sec > fhead.dwSec) || 
					                        			(((PB_Time) arr[i_q-1]).sec == fhead.dwSec && ((PB_Time) arr[i_q-1]).msec >= fhead.dwMs)) {
					                        		m_pbTimeQueue.clear();
					                        		magic_no_for_go_back = -1;
					                        	}		               
						                    }

						                    m_pbTimeQueue.put(pbTime);
						                    
					                    } catch (InterruptedException e) {
					                        e.printStackTrace();
					                        
					                    }
					                    last_sys_time = current_sys_time;		                    			                    
					                }
					                calcPB_AvgTime();
				                }
				                
				                if (m_clear_pb_time_queue) {
				                	m_pbTimeQueue.clear();
				                	m_clear_pb_time_queue = false;
				                	magic_no_for_go_back = -1;
				                }
				              		                
				    		}		    		    	
			            } 
			        }
			            
			        
		        	if (fhead.byStreamType == 1) {	        		
		                int newSampleRate = 0;
		                if (fhead.byEncSize == 0x10) {
		                    newSampleRate = 16000;
		                } else {
		                    newSampleRate = 8000;
		                }	                
		                
		                if (Audio_Struct.m_player == null) {
		                	Audio_Struct.AudioThread_Player_Init(newSampleRate);
		                	Audio_Struct.AudioThread_Player_Start();
		                } else if (Audio_Struct.m_player.getSampleRate() != newSampleRate) {
		                	Audio_Struct.AudioThread_Player_Stop();	                	
		                	Audio_Struct.AudioThread_Player_Init(newSampleRate);
		                	Audio_Struct.AudioThread_Player_Start();
		                }
		                
		            }

		            if ((Audio_Struct.m_player != null) && (fhead.byStreamType == 1) && ((m_live_auds != 0) || (m_pb_auds != 0))) {
	                    if ((fhead.byVersion & 0x08) > 0 && byData_len >= 32
	                    		&& (byData_len - 32) <= AdpcmRawData.length
	                    		&& (byData_len - 32) * 2 <= pDstData.length)
	                    {
	                    	                    	
	                    	int ptr_new = 28;
							adpcm_state.valprev[0] = Converter.byteArray2Short(fhead.byData, ptr_new);
	                        adpcm_state.index[0] = Converter.byteArray2Short(fhead.byData, ptr_new+2);
	                        ptr_new += 4;

	                        int len_new = byData_len - 32;                        
	                                               
	                        System.arraycopy(fhead.byData, ptr_new, AdpcmRawData, 0, len_new);
	                        Adpcm2PcmDecoder(AdpcmRawData, pDstData, len_new, adpcm_state.valprev, adpcm_state.index);
	                        
	                        // 16-bit PCM samples, little endian
	                        AudioFrame audio_frame = new AudioFrame(len_new * 4);
	                        for (int c = 0; c < len_new * 2; c++) {
	                        	audio_frame.m_buffer[c*2] = (byte)(pDstData[c] & 0x00FF);
	                    		audio_frame.m_buffer[c*2+1] = (byte)(pDstData[c] >> 8 & 0x00FF);
	                    		
	                        }
	                           
	                        try {
								FrameReceiveQueue.m_audioQueue.put(audio_frame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} catch (InterruptedException e) {
								Log.i("audio_DATAConnect_LOOP", e.getMessage() + e.getStackTrace());
							} 
	                    }
	                  
	                }
	                

	                
	                if (fhead_byID.equals("pteeeld") && (fhead.dwLength < 573440)) {
	                    if (!((m_VideoSystem == Message_H.VideoFormat.PAL) && ((fhead.byEncSize == 1) && (fhead.byFrameType == 3)))) {
	                    	if (fhead.byStreamType == 3 && fhead.byFrameType == 0x10) {
	                    		try {
	                    			GpsCoordinate gps = new GpsCoordinate();
	                    			                    			
	                    			
	                    			byte[] gps_data;
	                    			if (isPlayback) {
	                    				gps_data = m_lastGps_pb.data;
	                    			} else {
	                    				gps_data = m_lastGps_live.data;
	                    			}
	                    				
	                        		System.arraycopy(fhead.byData, 0, gps_data, 0, 100);            		
	                        		
	                        		byte c = 0;
	                        		gps_data[99] = c;
	                        		if (GPS_Str2Deg(gps_data, gps)) {
	                        			GPS_Str2Speedx10(gps_data, gps);
	                        			gps.m_ch = fhead.byCh;
	                        			
	                        			if (m_dev_type == 1) {
	                        				
	                        				gps.m_dev_name = child_name;                            
	                        			} else {         				
	                        				gps.m_dev_name = m_device_name;
	                        			}

	                        			GPSReceiveQueue.m_gpsQueue.put(gps);                        			
	                        			GPSReciver.GPSThread_Wakeup();                        			
	                        		}
	                    		} catch (InterruptedException e) {
									Log.i("gps_DATAConnect_LOOP", e.getMessage()+e.getStackTrace());
								}
	                    	}
			            }

	                }
			    }
			}
            
			try { sleep(0); } catch (InterruptedException e) { System.out.printf("sleep(0) in method of CtrlRecv_Proc() \n"); }
			
			if (m_DataRecv_Exit == true) break;  
			
            if (header_found && (m_dev_type == 0))  
            	this.SendDataRecvAck(last_pktHead, pktHead);            
			
		    if (m_DataRecv_Exit == true) break;  
		    
        }

		Log.i("DATAConnect_LOOP", "=== DATAConnect_LOOP Over === name="+ m_device_name);
		
		dataLoopIsFinish = true;		
	}
	
}
