/*
 * Holds the placeholder keys, RTSP URI templates and four-entry profile-name lists that
 * IPCAM_Information fills in. Each IPCAM_MODEL constant carries a number, and the two getters pick
 * a template and list by comparing that number. Each list is ordered from the widest resolution
 * tier to the narrowest, matching the index chosen by width.
 */
package velvitro.tw.com.auviss;

interface IPCAM_MODEL_FORMAT
{
	/** The IP camera format key - USERNAME */
	public static final String USERNAME = "[username]";
	/** The IP camera format key - PASSWORD */
	public static final String PASSWORD = "[password]";
	/** The IP camera format key - IPADDRESS */
	public static final String IPADDRESS = "[ip_address]";
	/** The IP camera format key - RTSPPORT */
	public static final String RTSPPORT = "[rtsp_port]";
	/** The IP camera format key - PROFILENAME */
	public static final String PROFILENAME = "[profilename]";
	
	/** The IP camera format enum - IPCAM_MODEL */
	enum IPCAM_MODEL {
		/**
		 * The numbers 1 to 3 match the model indexes that IPCAM_Information switches on.
		 */
		AMTK(1),
		
		SHANY(2),
		
		SPC(3),
		;
		
		private int model_num;
		private IPCAM_MODEL(int new_model_num)
		{
			this.model_num = new_model_num;
		}
		
		public int get_value()
		{
			return this.model_num;
		}
		
		/**
		 * RTSP URI formats and profile name lists of the models
		 */
		static final String AMTK_URI_FORMAT = 
				"rtsp://"+USERNAME+":"+PASSWORD+"@"+IPADDRESS+":"+RTSPPORT+"/media/media.amp?streamprofile="+PROFILENAME;
		/**
		 * The four entries are indexed 0 to 3 by width tier, and a repeated name makes several
		 * tiers share one stream.
		 */
		static final String AMTK_PROFILE_LIST[] = 
				{"profile1", "profile2", "profile2", "profile2"};

		static final String SHANY_URI_FORMAT = 
				"rtsp://"+USERNAME+":"+PASSWORD+"@"+IPADDRESS+":"+RTSPPORT+"/"+PROFILENAME;
		static final String SHANY_PROFILE_LIST[] = 
				{"h264main", "h264sub", "h264sub", "h264sub"};
		
		static final String SPC_URI_FORMAT = 
				"rtsp://"+USERNAME+":"+PASSWORD+"@"+IPADDRESS+":"+RTSPPORT+"/"+PROFILENAME;
		static final String SPC_PROFILE_LIST[] = 
				{"1", "2", "2", "2"};
		
		static final String GKB_URI_FORMAT = 
				"rtsp://"+USERNAME+":"+PASSWORD+"@"+IPADDRESS+":"+RTSPPORT+"/live"+PROFILENAME+".sdp";
		static final String GKB_PROFILE_LIST[] = 
				{"1", "2", "3", "4"};
		
		static final String KCA_URI_FORMAT = 
				"rtsp://"+USERNAME+":"+PASSWORD+"@"+IPADDRESS+":"+RTSPPORT+"/live/ch0"+PROFILENAME+"_0";
		static final String KCA_PROFILE_LIST[] = 
				{"0", "1", "2", "2"};
		
		
		/**
		 * The last branch returns null only for a constant whose number matches none of the three
		 * models.
		 */
		public String get_uri_format()
		{
			if (this.model_num == IPCAM_MODEL.AMTK.get_value()) 
				return AMTK_URI_FORMAT;
			else if (this.model_num == IPCAM_MODEL.SHANY.get_value()) 
				return SHANY_URI_FORMAT;
			else if (this.model_num == IPCAM_MODEL.SPC.get_value())
				return SPC_URI_FORMAT;
			else
				return null;
		}
		/**
		 * Returns the shared static array itself, so writing into it changes every later URI.
		 */
		public String[] get_profile_name_list()
		{
			if (this.model_num == IPCAM_MODEL.AMTK.get_value()) 
				return AMTK_PROFILE_LIST;
			else if (this.model_num == IPCAM_MODEL.SHANY.get_value()) 
				return SHANY_PROFILE_LIST;
			else if (this.model_num == IPCAM_MODEL.SPC.get_value())
				return SPC_PROFILE_LIST;
			else
				return null;					
		}
	}
}
