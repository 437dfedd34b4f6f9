/*
 * Carries a date and time split into six short fields, a device name, and 32 ints of channel bits,
 * which the constructor sets to zero.
 */
package velvitro.tw.com.auviss;

import java.util.Arrays;

class TimeSearchInfo {
    public short                m_year;
    public short                m_month;
    public short                m_day;
    public short                m_hour;
    public short                m_minute;
    public short                m_second;

    public String                   m_device_name;
    public int[]                    m_ch_bits = new int[32]; //channel bits for the time search

    TimeSearchInfo()
    {
    	Arrays.fill(m_ch_bits, 0);
    }
}
