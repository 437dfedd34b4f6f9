/*
 * Pairs a device name with a camera name and has no behavior.
 */
package velvitro.tw.com.auviss;

class FrameCamTitleInfo
{
    String m_devName;
    String m_camName;
}
