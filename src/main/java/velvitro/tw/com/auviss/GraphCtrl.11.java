package velvitro.tw.com.auviss;
import android.util.Log;

import java.io.IOException;
import java.util.TimeZone;

class GraphCtrl extends Thread implements GraphCtrl_H
{
	_DCOMMAND_ m_dcmd;

	String m_device_name;
    int m_dev_type; // 0: DVR, 1: CMS, 2: DVR_CMS
    boolean m_CtrlRecv_Exit;
    boolean bSysData;
    private TimeZone m_tz;
    SysData_Tag m_sysData;
    NetworkEx_Tag m_networkEx;
    String m_QRCode;
    _SystemInfo2_ sys_info;

    boolean m_is_support_rtsp;
    boolean m_is_rtsp;
    int m_channelWidth;
	int m_channelHeight;
	boolean m_is_rtsp_playback;
	int last_live_auds;
	int last_live_chs;
    public native void Adpcm2PcmDecoder(byte[] src, short[] dst, int len, short[] prevsample, short[] previndex);

	String m_dvrCharset;

    public enum PB_FLAG_ID_ENUM
    {
        IS_PB_NORMAL_PLAY(0),
        IS_PB_CLR_TIME_QUEUE(1)
        ;

        private int PbIdValue;

        private PB_FLAG_ID_ENUM(int value)
        {
            PbIdValue = value;
        }

        /**
         * Returns the numeric value given to the constant, 0 or 1.
         */
        public int get_value()
        {
            return PbIdValue;
        }
    };

    class PB_Time
    {
        int sec;
        int msec;
    }

	
    private void	GPS_Str2Speedx10(byte [] des, GpsCoordinate gps_data)
	{        
        byte [] buf = new byte[32];
        double speed = 0;
		try{			
           String tmp = new String(des);
			
            if (tmp.substring(0, 6).equals("$GPRMC"))
            {
				int i;
                gps_field(7, des,buf);
                for (i = 0; i < buf.length; i++)
                        if (buf[i] == 0) break;
		String s = new String(buf, 0, i);
		speed = Double.parseDouble(s);	                   
                // RMC field 7 is in knots: 12.5 knots * 1.852 * 10 = 231.5, i.e. km/h times ten.
                speed = speed*1.852*10;
            
            }
            else if (tmp.substring(0, 6).equals("$GPVTG"))
			{				
				int i;
				// Speed in km/h
                gps_field(7, des,buf);
					
				for (i = 0; i < buf.length; i++)
					if (buf[i] == 0) 
						break;
					
				String s = new String(buf, 0, i);
				speed = Double.parseDouble(s);	
			   	// VTG field 7 is already in km/h, so it is only scaled by ten.
			   	speed *= 10;
            
            }
	 }
	 catch (Exception e){}
        gps_data.m_speedx10 = speed;
    }

    private boolean GPS_Str2Deg(byte [] const_des,	GpsCoordinate gps_data)
	{
        return gps_coordinate(const_des,gps_data);
    }

    /**
     * Parses latitude and longitude from RMC (fields 3-6), GLL (fields 1-4) or GGA (fields 2-5).
     * It returns true for any of these sentence types even when a field is missing; the old
     * coordinate is then left unchanged. A parse failure zeroes that coordinate and returns false
     * before the sign is applied.
     */
    private boolean gps_coordinate(byte [] des,	GpsCoordinate gps)
	{
		 int i;
       	 byte [] buf = new byte[100];
		byte [] dir = new byte[100];
		boolean sflag=false, wflag=false, result =false;
        String tmp = new String(des);
		
        if (tmp.substring(0, 6).equals("$GPRMC"))
        {
            if (gps_field(3, des,buf) && gps_field(4, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0)
                        break;
               String s = new String(buf, 0, i);
               try
                {
                    gps.m_latitude = GPS2DEG(Double.parseDouble(s));  
                }
                catch (Exception ex)
                {
                    gps.m_latitude = 0;
                    return false;
                }
               
                if (dir[0] == 'S')
                    sflag = true;
            }
         
            if (gps_field(5, des,buf) && gps_field(6, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0) 
                      break;
               String s = new String(buf, 0, i);
               try
                {
                    gps.m_longitude = GPS2DEG(Double.parseDouble(s));
                 }
               catch (Exception ex)
                {
                    gps.m_longitude = 0;
                    return false;
                }
               if (dir[0] == 'W')
                   wflag = true;
            }
            
            result = true;
        }
		else if (tmp.substring(0, 6).equals("$GPGLL"))
        {
            if (gps_field(1, des,buf) && gps_field(2, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0) 
                      break;
			   String s = new String(buf, 0, i);
                try
                {
				   	gps.m_latitude = GPS2DEG(Double.parseDouble(s));
                }
                catch (Exception ex)
                {
                    gps.m_latitude = 0;
                    return false;
                }
               if (dir[0] == 'S')
                   sflag= true;
               
            }
            
            if (gps_field(3, des,buf) && gps_field(4, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0) 
                      break;
               String s = new String(buf, 0, i);
                try
                {
				    gps.m_longitude = GPS2DEG(Double.parseDouble(s));
                 }
                catch (Exception ex)
                {
                    gps.m_longitude = 0;
                    return false;
                }

               if (dir[0] == 'W')
                   wflag=true;
            }
            
            result = true;
        }
        else if (tmp.substring(0, 6).equals("$GPGGA"))
        {
            if (gps_field(2, des,buf) && gps_field(3, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0) 
                      break;
               String s = new String(buf, 0, i);
                try
                {
		       gps.m_latitude= GPS2DEG(Double.parseDouble(s));
                }
                catch (Exception ex)
                {
                    gps.m_latitude=0;
                    return false;
                }
                if (dir[0] == 'S')
                    sflag = true;
            }
         
            if (gps_field(4, des,buf) && gps_field(5, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0) 
                      break;
               String s = new String(buf, 0, i);
                try
                {
		    gps.m_longitude= GPS2DEG(Double.parseDouble(s));
                 }
                catch (Exception ex)
                {
                    gps.m_longitude=0;
                    return false;
                }
               if (dir[0] == 'W')
                   wflag = true;
            }
            
            result = true;
        }       
		
        // The sign is applied only after both values are parsed, so the hemisphere letters never
        // touch a value that failed to parse.
        if (sflag)
		gps.m_latitude *= -1;
        if (wflag)
		gps.m_longitude *= -1;

        return result;
    }

    // Copies the k-th comma/asterisk separated field of an NMEA sentence into des (zero terminated)
    private boolean gps_field(int k, byte [] src, byte [] des)
	{
        int i,j;
        int code_len = src.length;

        j=0;
        des[0] = 0;
        i=1;

        while(j < k && i<code_len)
		{
			if(src[i] == ',' || src[i] == '*')
	    		j++;
        	i++;
    	}
		
        if(j==k)
		{
			j=0;
			while(i<code_len && src[i] != ',' && src[i] != '*' && src[i] != '\r' && src[i] != '\n')
			{
				des[j++]=src[i++];				
			}			
			des[j]=0;
			return true;
		}
        else
			return false;
        
    }

    // Converts NMEA ddmm.mmmm to decimal degrees
    private double	GPS2DEG(double deg)
	{
        double d, m;

        // The integer part of deg/100 is whole degrees and the remainder is minutes. For example,
        // 2503.1234 becomes 25 + 3.1234/60 = 25.05206.
        int x = (int)(deg / 100);
        d = (double)x;
        m = deg - (d * 100);
        m = m/60;

        return (d + m);
    }
    
	
     public void getAuthAndSystem()
	{				
       	getSystem();

      	if(bSysData)
       {
			// This needs m_tz to be non-null. For indices 0..64 the switch below replaces m_tz, so
			// this raw offset only remains for indices above 64. For example, 8 h 30 min gives
			// 3600000*8 + 30*60*1000 = 30600000 ms.
			if (!m_sysData.tzone.isDSTEnable ||
            	m_sysData.tzone.index > 64)
            {
					m_tz.setRawOffset(3600000 * m_sysData.tzone.offset_hour +
								m_sysData.tzone.offset_min * 60 * 1000);
		   }
            switch (m_sysData.tzone.index)
           {
				case 0:
					m_tz =TimeZone.getTimeZone("Pacific/Samoa");
					break;
				case 1:
					m_tz =TimeZone.getTimeZone("US/Hawaii");
					break;            	
				case 2:
					m_tz=TimeZone.getTimeZone("America/Anchorage");
					break;            	
				case 3:
					m_tz=TimeZone.getTimeZone("America/Dawson");
					break;            	
				case 4:
					m_tz =TimeZone.getTimeZone("US/Arizona");
					break;             	
				case 5:
					m_tz=TimeZone.getTimeZone("America/Mazatlan");
					break;            	
				case 6:
					m_tz=TimeZone.getTimeZone("America/Denver");
					break;            	
				case 7:
					m_tz=TimeZone.getTimeZone("Canada/Saskatchewan");
					break;           
				case 8:
					m_tz =TimeZone.getTimeZone("America/Rainy_River");
					break;
				case 9:
				       // TimeZone.getTimeZone returns GMT for an ID it does not know, so the ID is
				       // checked and Mexico_City is used instead.
				       m_tz=TimeZone.getTimeZone("America/Bahia_Banderas");
					if(!m_tz.getID().equals("America/Bahia_Banderas"))
						m_tz=TimeZone.getTimeZone("America/Mexico_City");             	
					break;
				case 10:
					m_tz=TimeZone.getTimeZone("America/Bogota");
					break;            	
				case 11:
					m_tz=TimeZone.getTimeZone("America/New_York");
					break;            	
				case 12:
					m_tz =TimeZone.getTimeZone("America/Halifax");
					break;            	
				case 13:
					m_tz=TimeZone.getTimeZone("America/Caracas");
					break;            	
				case 14:
					m_tz=TimeZone.getTimeZone("America/Santiago");
					break;            	
				case 15:
					m_tz=TimeZone.getTimeZone("America/St_Johns");
					break;            	
				case 16:
					m_tz=TimeZone.getTimeZone("America/Sao_Paulo");
					break;            	
				case 17:
					m_tz=TimeZone.getTimeZone("America/Argentina/Buenos_Aires");
					break;            	
				case 18:
					m_tz=TimeZone.getTimeZone("America/Godthab");
					break;            	
				case 19:
					m_tz=TimeZone.getTimeZone("America/Montevideo");
					break;            	
				case 20:
					m_tz=TimeZone.getTimeZone("Atlantic/Azores");
					break;            	
				case 21:
					m_tz=TimeZone.getTimeZone("Atlantic/Cape_Verde");
					break;            	
				case 22:
					m_tz=TimeZone.getTimeZone("Africa/Casablanca");
					break;            	
				case 23:
					m_tz=TimeZone.getTimeZone("Europe/London");
					break;            	
				case 24:
					m_tz=TimeZone.getTimeZone("Europe/Paris");
					break;            	
				case 25:
					m_tz=TimeZone.getTimeZone("Africa/Lagos");
					break;            	
				case 26:
					m_tz=TimeZone.getTimeZone("Europe/Mariehamn");		
					break;            	
				case 27:
					m_tz=TimeZone.getTimeZone("Africa/Cairo");
					break;            	
				case 28:
					m_tz=TimeZone.getTimeZone("Africa/Harare");
					break;            	
				case 29:
					m_tz=TimeZone.getTimeZone("Europe/Tallinn");
					break;            	                                                
				case 30:
					m_tz=TimeZone.getTimeZone("Asia/Jerusalem");
					break;            	
				case 31:
					m_tz=TimeZone.getTimeZone("Asia/Baghdad");
					break;            	
				case 32:
					m_tz=TimeZone.getTimeZone("Asia/Kuwait");
					break;            	
				case 33:
					m_tz=TimeZone.getTimeZone("Europe/Moscow");
					break;            	
				case 34:
					m_tz=TimeZone.getTimeZone("Asia/Tehran");
					break;            	
				case 35:
					m_tz=TimeZone.getTimeZone("Asia/Muscat");
					break;            	
				case 36:
					m_tz=TimeZone.getTimeZone("Asia/Baku");
					break;            	
				case 37:
					m_tz=TimeZone.getTimeZone("Asia/Kabul");
					break;            	
				case 38:
					m_tz=TimeZone.getTimeZone("Asia/Yekaterinburg");
					break;            	
				case 39:
					m_tz=TimeZone.getTimeZone("Asia/Karachi");
					break;            	
				case 40:
					m_tz=TimeZone.getTimeZone("Asia/Calcutta");
					break;            	
				case 41:
					m_tz=TimeZone.getTimeZone("Asia/Katmandu");
					break;            	
				case 42:
					m_tz=TimeZone.getTimeZone("Asia/Almaty");
					break;            	
				case 43:
					m_tz=TimeZone.getTimeZone("Asia/Dhaka");
					break;            	
				case 44:
					m_tz=TimeZone.getTimeZone("Asia/Rangoon");
					break;            	
				case 45:
					m_tz=TimeZone.getTimeZone("Asia/Bangkok");
					break;            	
				case 46:
					m_tz=TimeZone.getTimeZone("Asia/Krasnoyarsk");
					break;            	
				case 47:
					m_tz=TimeZone.getTimeZone("Asia/Irkutsk");
					break;            	
				case 48:
					m_tz=TimeZone.getTimeZone("Asia/Hong_Kong");
					break;            	
				case 49:
					m_tz=TimeZone.getTimeZone("Asia/Singapore");
					break;            	
				case 50:
					m_tz=TimeZone.getTimeZone("Asia/Taipei");
					break;            	
				case 51:
					m_tz=TimeZone.getTimeZone("Asia/Tokyo");
					break;            	
				case 52:
					m_tz=TimeZone.getTimeZone("Asia/Yakutsk");
					break;            	
				case 53:
					m_tz=TimeZone.getTimeZone("Australia/Adelaide");
					break;            	
				case 54:
					m_tz=TimeZone.getTimeZone("Australia/Darwin");
					break;            	
				case 55:
					m_tz=TimeZone.getTimeZone("Australia/Brisbane");
					break;            	
				case 56:
					m_tz=TimeZone.getTimeZone("Australia/Sydney");
					break;            	
				case 57:
					m_tz=TimeZone.getTimeZone("Australia/Hobart");
					break;            	
				case 58:
					m_tz=TimeZone.getTimeZone("Asia/Vladivostok");
					break;            	
				case 59:
					m_tz=TimeZone.getTimeZone("Asia/Magadan");
					break;            	
				case 60:
					m_tz=TimeZone.getTimeZone("Pacific/Auckland");
					break;            	
				case 61:
					m_tz=TimeZone.getTimeZone("Pacific/Fiji");
					break;            	
				case 62:
					m_tz=TimeZone.getTimeZone("Asia/Kamchatka");
					break;            	
				case 63:
					m_tz=TimeZone.getTimeZone("Asia/Anadyr");
					break;            	
				case 64:
					m_tz=TimeZone.getTimeZone("Pacific/Tongatapu");
					break;            	
				// Unknown indices keep the current m_tz, including any raw offset set above.
				default:
					break;
			}          
             // This is cleared so the zone is applied once for each getSystem result that sets
             // bSysData.
             bSysData = false;                               
       	}

		getAuth();
     }
     public TimeZone getTimeZone()
   	{
   		return m_tz;   		
   	}
	
    private void setConnectCommand()
	{
		m_CtrlRecv_Exit = false;
		last_live_chs = 0;
		last_live_auds = 0;
		String dev_type = getDeviceType();
		boolean isP2PSuccess = true;
		// The P2P query runs only when a QR code is present. Without one, the connect command is
		// always queued.
		if(m_QRCode != null && !m_QRCode.equals("")){
			isP2PSuccess = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name, dev_type, m_QRCode, true);
		}

		if(isP2PSuccess){
			// d_id and ptr are written together under COMMAND_LOCK, so a reader never sees one
			// without the other.
			COMMAND_LOCK.lock();
			m_dcmd.d_id = 16;
			m_dcmd.ptr = null;
			COMMAND_LOCK.unlock();
		}
	}

	public void SetIsRTSP(boolean is_rtsp){
		m_is_rtsp = is_rtsp;
	}

	public boolean IsDVRSupportRTSP(_SystemInfo2_ sysInfo){
		boolean is_support_rtsp;
		// Bit 0x80 of dwAddFields marks RTSP support.
		if((sysInfo.dwAddFields & 0x80) > 0){
			is_support_rtsp = true;
		}else{
			is_support_rtsp = false;
		}
		return is_support_rtsp;
	}

	public boolean GetIsSupportRTSP(){
		return m_is_support_rtsp;
	}

	public void SetRTSPPlaybackFlag(boolean is_rtspPlayback){
		m_is_rtsp_playback = is_rtspPlayback;
	}

	/**
	 * Maps the device language code to a Java charset name. Codes not listed fall back to Cp1252.
	 */
	private String getDVRCharSet(int languageCode)
	{
		String dvrCharset = "";

		switch(languageCode)
		{
			case 0x01:
			case 0x09:
			case 0x21:
				dvrCharset = "Cp1250";
				break;
			case 0x02:
			case 0x07:
			case 0x0a:
			case 0x0b:
				dvrCharset = "Cp1252";
				break;
			case 0x05:
				dvrCharset = "Cp1251";
				break;
			case 0x0d:
				dvrCharset = "Cp1254";
				break;
			case 0x0e:
				dvrCharset = "Cp1253";
				break;
			case 0x0f:
				dvrCharset = "Cp874";
				break;
			case 0x10:
				dvrCharset = "BIG5";
				break;
			case 0x11:
				dvrCharset = "GBK";
				break;
			case 0x12:
				dvrCharset = "EUC_KR";
				break;
			case 0x13:
				dvrCharset = "SJIS";
				break;
			case 0x20:
				dvrCharset = "Cp1255";
				break;
			case 0x22:
				dvrCharset = "CP1133";
				break;
			case 0x23:
			case 0x24:
				dvrCharset = "Cp1256";
				break;
			default:
				dvrCharset = "Cp1252";
		}
		Log.i("getDVRCharSet", "dvrCharset=" + dvrCharset + " languageCode=" + languageCode);
		return dvrCharset;
	}

	public boolean isDVRCharsetEqualUTF8(){
		// This is an exact, case-sensitive match, so "UTF-8" would not count. A null m_dvrCharset
		// throws.
		return (m_dvrCharset.equals("UTF8"));
	}

	public String getDVRCharset(){
		return m_dvrCharset;
	}

	public void setChannelWidthHeight(int width, int height){
		m_channelWidth = width;
		m_channelHeight = height;
	}

	public boolean isDynamicStreamResolution(){
		// Bit 0x40 of dwAddFields must be set, and dynamic_type must be 1 or 2.
		boolean is_support_dynamic_stream = (sys_info.dwAddFields & 0x40) > 0;

		return is_support_dynamic_stream && (m_networkEx.dynamic_type == 1 || m_networkEx.dynamic_type == 2);
	}

	private String getDeviceType()
	{
		String dev_type;
		// Any value other than 1 or 2 is treated as a DVR.
		if(m_dev_type == 1){
			dev_type = "CMS Server";
		}else if(m_dev_type == 2){
			dev_type = "DVR/CMS Server";
		}else{
			dev_type = "DVR";
		}
		return dev_type;
	}

	class Java_CtrlRecv_Thread_Create extends Thread
	{
		public Java_CtrlRecv_Thread_Create(){

		}
		/**
		 * Blocks in CtrlRecv_Proc until it returns. The log line marks the end of the thread.
		 */
		public void run(){
			CtrlRecv_Proc();
			Log.i("GraphCtrl", "===== Java_CtrlRecv_Thread run ==> over over over over =====" + m_device_name);
		}
	}

	class Java_DATAConnect_Thread_Create extends Thread
	{
		public Java_DATAConnect_Thread_Create(){

		}
		public void run(){
			// IOExceptions end the thread after being logged and are not rethrown.
			try {
				DATAConnect_LOOP();
			} catch (IOException e) {
				Log.i("DATAConnect_LOOP", "exception>" + e.getMessage() + e.getStackTrace());
			}
			Log.i("GraphCtrl", "===== Java_DATAConnect_Thread run ==> over over over over =====");
		}
	}
}
