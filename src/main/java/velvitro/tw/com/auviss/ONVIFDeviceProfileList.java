/*
 * Stores stream profiles reported for each device and picks the stream URI whose resolution is
 * nearest a requested size. saveProfileInfo does nothing until some code assigns a list to
 * m_deviceProfiles_list. removeDeviceProfilesData empties the list and sets it back to null, so
 * saving stops again.
 */
package velvitro.tw.com.auviss;

import java.util.ArrayList;

public class ONVIFDeviceProfileList {
	public static ArrayList<DeviceProfiles> m_deviceProfiles_list = null;
	
	public static void saveProfileInfo(String deviceName, int[] width, int[] height, int size, String[] uri)
	{
		ArrayList<DeviceProfiles> profilesList = m_deviceProfiles_list;
		if(profilesList != null)
		{
			DeviceProfiles deviceProfileInfo = new DeviceProfiles();
			deviceProfileInfo.m_device_name = deviceName;
			deviceProfileInfo.m_urls = new ArrayList<String>();
			deviceProfileInfo.m_width = new ArrayList<Integer>();
			deviceProfileInfo.m_height = new ArrayList<Integer>();
			for(int i = 0; i < size; i++)
			{
				// Skipping a profile drops its width, height and URI together, so the three lists
				// stay index-aligned.
				if(uri[i] == null || uri[i].equals(""))
					continue;
				deviceProfileInfo.m_width.add(width[i]);
				deviceProfileInfo.m_height.add(height[i]);
				deviceProfileInfo.m_urls.add(uri[i]);
			}
			
			synchronized (profilesList) {
				profilesList.add(deviceProfileInfo);
			}
		}
	}
	
	public static String getProfileStreamInfo(String deviceName, int width, int height)
	{
		if(m_deviceProfiles_list != null)	
		{
			String uri = "";
			synchronized (m_deviceProfiles_list) {
				int diff = 9999;
				int size = m_deviceProfiles_list.size();
				for(int i = 0; i < size; i++)
				{
					DeviceProfiles deviceProfileInfo = m_deviceProfiles_list.get(i);
					if(deviceProfileInfo.m_device_name.equals(deviceName))
					{
						// Sizes are compared by diagonal: a 1280x720 request gives 1468; a
						// 1920x1080 profile gives 2202 (diff 734) and a 640x480 gives 800 (diff
						// 668), so 640x480 wins.
						int diagonal_len = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
						for(int j = 0; j < deviceProfileInfo.m_width.size(); j++)
						{
							int profile_diagonal_len = (int) Math.sqrt(Math.pow(deviceProfileInfo.m_width.get(j), 2) + Math.pow(deviceProfileInfo.m_height.get(j), 2));
							// Strict less-than keeps the first profile on a tie; a difference of
							// 9999 or more is never chosen, leaving "".
							if(Math.abs(profile_diagonal_len - diagonal_len) < diff)
							{
								diff = Math.abs(profile_diagonal_len - diagonal_len);
								uri = deviceProfileInfo.m_urls.get(j);
								if(uri == null)
									uri = "";
							}
						}
						// Only the first entry with this device name is searched.
						break;
					}
				}
			}
			return uri;
		}
		else 
			return "";
	}
	
	public static void removeDeviceProfilesData()
	{
		if(m_deviceProfiles_list != null)
		{
			synchronized (m_deviceProfiles_list) {
				m_deviceProfiles_list.clear();
				m_deviceProfiles_list = null;
			}
		}
	}
}
