/*
 * Doubly linked node pairing a device name with its DeviceSyncInfo.
 */
package velvitro.tw.com.auviss;

class Device_List_Tag {
    DeviceSyncInfo deviceSyncInfo = null;
    String m_dev_name;
    Device_List_Tag prev = null;
    Device_List_Tag next = null;
}
