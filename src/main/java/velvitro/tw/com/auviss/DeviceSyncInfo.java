/*
 * Doubly linked node carrying a device name, time offset, last time, close flag and video queue.
 */
package velvitro.tw.com.auviss;

class DeviceSyncInfo {
    String m_dev_name;
    float m_offset;
    float m_last_time;
    boolean m_isClose;// true: is CLOSE status

    Video_Queue_Tag vdo_queue;

    DeviceSyncInfo prev;
    DeviceSyncInfo next;

    /**
     * Starts open, with no queue and no neighbours linked.
     */
    public DeviceSyncInfo(String dName, float lastTime, float offset) {
        m_dev_name = dName;
        m_offset = offset;
        m_last_time = lastTime;
        m_isClose = false;
        vdo_queue = null;

        prev = null;
        next = null;
    }

}
