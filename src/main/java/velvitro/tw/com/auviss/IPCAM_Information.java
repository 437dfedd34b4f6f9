/*
 * Builds an RTSP URI for an IP camera from device data. The device's model name is found in
 * Config_H.STR_IPCAM_MODEL, and that model's template and profile list come from
 * IPCAM_MODEL_FORMAT. Credentials, address, port and a profile chosen by resolution width are then
 * filled in. The URI is built once, in the constructor, and GetRTSPURI returns an empty string
 * when the model was not found.
 */
package velvitro.tw.com.auviss;

public class IPCAM_Information
{
	// Instance Variable
	private int m_model_index;
	private String m_rtsp_uri;
	private String[] m_profile_list;
	
	// Public Constructor
	public IPCAM_Information(DeviceData dev_data, int ch, String resolution)
	{
		// An index of -1 means no match, and then no URI is built.
		m_model_index = GetModelIndex(dev_data.m_ipcam_model);
		if (m_model_index != -1)
			m_rtsp_uri = SetRTSPURI(dev_data, resolution);
	}
	
	// Private Method
	/***
	 * Get RTSP URI from IPCAM Data
	 * @param dev_data
	 * @return RTSP URI
	 */
	private String SetRTSPURI(DeviceData dev_data, String resolution)
	{
		String uri = "";
		// Indexes 1 to 3 map to the three enum models; any other index leaves the template empty
		// and the profile list unset.
		switch (m_model_index)
		{
			case 1: // AMTK
				uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.AMTK.get_uri_format();
				m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.AMTK.get_profile_name_list(); 
				break;
			case 2: // SHANY
				uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.SHANY.get_uri_format();	
				m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.SHANY.get_profile_name_list(); 
				break;
			case 3: // SPC
				uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.SPC.get_uri_format();
				m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.SPC.get_profile_name_list(); 
				break;
			default:
				break;
		}
		
		String ip_addr = ActivityCommonAction.getDVRIPaddress(dev_data);
		
	    // String.replace swaps every literal occurrence of each placeholder, with no regex
	    // handling.
	    uri = uri.replace(IPCAM_MODEL_FORMAT.USERNAME, dev_data.m_username);
	    uri = uri.replace(IPCAM_MODEL_FORMAT.PASSWORD, dev_data.m_password);
	    uri = uri.replace(IPCAM_MODEL_FORMAT.IPADDRESS, ip_addr);
	    uri = uri.replace(IPCAM_MODEL_FORMAT.RTSPPORT, String.valueOf(dev_data.m_rtsp_port));
	    uri = uri.replace(IPCAM_MODEL_FORMAT.PROFILENAME, GetProfileNameByResolution(resolution));
		
		return uri;
	}
	
	// Public Method
	/***
	 * Get RTSP URI
	 * @return
	 */
	public String GetRTSPURI()
	{
		// The -1 check returns an empty string instead of the never-assigned URI.
		if (m_model_index == -1) return "";
		return m_rtsp_uri;
	}
	
	/***
	 * Get IPCAM Model String List Index
	 * @param model_name : IPCAM Model Name
	 * @return IPCAM Model String List Index
	 */
	private int GetModelIndex(String model_name)
	{
		int model_index = -1;
		// A linear search in which the first equal entry wins.
		for (int i = 0; i < Config_H.STR_IPCAM_MODEL.length; i++)
		{
			if (model_name.equals(Config_H.STR_IPCAM_MODEL[i]))
			{
				model_index = i;
				break;
			}
		}
		return model_index;
	}
	
	private String GetProfileNameByResolution(String resolution)
	{
		// The width is the text before the first 'x', so "1280x720" gives 1280 and profile index
		// 1. Widths above 1440 pick index 0, 721 to 1440 pick 1, 401 to 720 pick 2, and the rest
		// pick 3; non-numeric text throws NumberFormatException.
		int width = Integer.parseInt(resolution.split("x")[0]);
		if (width > 1440)
			return m_profile_list[0];
		else if (width > 720)
			return m_profile_list[1];
		else if (width > 400)
			return m_profile_list[2];
		else
			return m_profile_list[3];
	}
}
