/*
 * Wraps a 100-byte buffer that the constructor fills with zeros.
 */
package velvitro.tw.com.auviss;

class GpsData_Tag
{
    byte[] data;
    GpsData_Tag() {
        data = new byte[100];
        for(int i=0; i<100; i++)
            data[i]=0;
    }
}
