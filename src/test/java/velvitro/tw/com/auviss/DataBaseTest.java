package velvitro.tw.com.auviss;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device table as DeviceList and EditDevice use it: row 0 is always Custom/Multiple. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
    private DataBase db;

    @Before
    public void open() {
        db = new DataBase(RuntimeEnvironment.getApplication());
        add("one");
        add("two");
        add("three");
    }

    private void add(String name) {
        db.addObject("DVR", name, "127.0.0.1", "67", "68", "admin", "1234", "Y", "Extra", "0",
                "4", "4", "", "N", "554", "", "80", "");
    }

    @Test
    public void editKeepsTheDefaultFlagAndPosition() {
        db.UpdateDefaultDVR(2);
        db.insertObject(2, "DVR", "renamed", "10.0.0.1", "700", "701", "u", "p", "N", "Record",
                "8", "9", "", "N", "554", "", "80", "QR1");
        DeviceData d = db.getDeviceData(2);
        assertEquals("renamed", d.m_dev_name);
        assertEquals(700, d.m_ctrl_port);
        assertFalse(d.m_auto_connnect);
        assertEquals(1, d.m_is_default_DVR);
        assertEquals("Custom/Multiple", db.getDeviceData(0).m_dev_name);
        db.UpdateDefaultDVR(2);
        assertEquals(0, db.getDeviceData(2).m_is_default_DVR);
        assertNull(db.getDeviceData(9).m_dev_name);
    }

    @Test
    public void deleteAndReorderMoveRowsByPosition() {
        db.InsertAfter(1, 3);
        assertEquals("two", db.getDeviceData(1).m_dev_name);
        assertEquals("one", db.getDeviceData(3).m_dev_name);
        db.InsertAfter(3, 0);
        assertEquals("one", db.getDeviceData(1).m_dev_name);
        db.removeObjectAtIndex(2);
        assertEquals(3, db.GetDevicesCount());
        assertEquals("three", db.getDeviceData(2).m_dev_name);
        assertEquals(2, db.getDeviceIndexByName("three"));
    }
}
