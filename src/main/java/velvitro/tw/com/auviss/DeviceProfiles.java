/*
 * Holds a device name plus parallel URL, width and height lists, null until assigned.
 */
package velvitro.tw.com.auviss;

import java.util.ArrayList;

class DeviceProfiles {
    String m_device_name = "";
    ArrayList<String> m_urls = null;
    ArrayList<Integer> m_width = null;
    ArrayList<Integer> m_height = null;
    int profileSize =0;
}
