/*
 * Shows the stored devices from DataBase as a list whose first row is a combined multiple-device
 * entry, keeps their online icons current, and lets the user open, add, edit, reorder, delete,
 * import and export them. While the screen is visible, onResume starts an auto-connect thread and
 * a refresh thread. Both loop until setLeaveStatus sets m_stop_connect, and the refresh thread
 * hands its work to a main-thread Handler that updates m_device_Table and the adapter. A
 * one-second checker thread polls for alarm notifications for as long as m_isUIActive holds.
 * Import reads a key=value text file from a folder on external storage into per-key buckets in
 * m_sortDevListData, then rewrites both the device table and the multiple-device group. Export
 * writes the same format back out. Row positions, spinner positions and DataBase device indexes
 * are treated as one index space throughout, so every edit keeps m_device_Table, m_allDevices and
 * m_defaultDevice_Index in step.
 */
package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceList extends ListActivity {

    /**
     * Sent as the "ActivityFrom" extra when DeviceView is started, so the started screen gets this
     * value as its origin.
     */
    public static final int DEVICE_LIST_ACTIVITY = 1;
    /**
     * Holder for the row that getView is binding at that moment; getView reassigns it on every
     * call, so it means nothing outside that call.
     */
    private DeviceList_contents List = null;
    /**
     * Lets the 300 ms refresh thread call reloadData; edit mode and onPause clear it so icons are
     * not refreshed while rows are being changed.
     */
    private boolean reloadEnable = true;
    /**
     * rotate_mode and rotate_num mark the one row whose delete toggle is open; rotate_num is -1
     * when no row is open.
     */
    private boolean rotate_mode = false;
    private int rotate_num = -1;
    /**
     * Row drawn with a blue background; onResume resets it to -1, so the highlight only lasts
     * until the user comes back to this screen.
     */
    private int nowSelectDevice = -1;
    /**
     * Row index of the default device, or -1 for none. onCreate uses it to open that device at
     * start, and getView uses it to put the "* " prefix on its name.
     */
    private int m_defaultDevice_Index = -1;
    private enum DeviceListMode { ListMode, EditMode };
    private DeviceListMode m_mode = DeviceListMode.ListMode;
    private Animation rotateAnimation, alpha;
    private Button add_Btn, edit_Btn, import_Btn, export_Btn;
    private TextView Text_Device_List;
    private ListView m_DevListView;
    private MyAdapter m_deviceTableAdapter;
    private ArrayAdapter<String> adapter;
    private List<String> m_allDevices;
    private Spinner spinner;
    /**
     * Source row of a pending spinner move, or -1. While it is -1, spinner selections, including
     * those fired when createTableView installs a new adapter, reorder nothing.
     */
    private int from = -1;
    /**
     * Exit flag checked by both loops started in viewWillAppear; setLeaveStatus sets it and
     * onResume clears it.
     */
    private boolean m_stop_connect = false;
    /**
     * False between onPause and onResume; it stops checkAlarmNotify and makes reloadData do
     * nothing.
     */
    private boolean m_isUIActive = true;
    /**
     * checkAlarmNotify keeps looping only while its own thread is the one stored here, so
     * assigning a new checker makes the previous one end after its current sleep.
     */
    private volatile Thread m_check_thread;
    /**
     * Lets viewWillAppear start its threads once per visit; setLeaveStatus sets it back to true so
     * they are started again on return.
     */
    private boolean m_isFirstRun = true;
    /**
     * True while DeviceView is open; viewWillAppear starts no threads while it is set, and the
     * DEVICEVIEW result clears it.
     */
    private boolean m_isGoToDeviceView = false;
    private AlertDialog m_noDeviceAlertDlg = null;
    /**
     * Multiple-device group used by every group query here; CreateMultipleDeviceData sets it to
     * the row it was called with.
     */
    private int m_group_id = 0;
    /**
     * Set while DeviceView is opened or an import rewrites the database, and cleared when either
     * finishes.
     */
    public boolean stopRetryFlag = false;
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult; UNREGISTER is
     * instead handed to showAlarmNotifyMsg.
     */
    private static final int ADD_DEVICE = 0;
    private static final int EDIT_DEVICE = 1;
    private static final int DEVICEVIEW = 2;
    private static final int UNREGISTER = 3;

    /**
     * Keys of the per-row maps in m_device_Table: name, auto-connect Boolean, and the drawable id
     * of the state icon.
     */
    private static final String STR_AUTO_CONNECT = "AutoConnect";
    private static final String STR_DEVICE_NAME = "DeviceName";
    private static final String STR_DEFAULT_DEVICE = "* ";
    private static final String STR_DEVICE_STATE = "DeviceState";
    /**
     * Folder names under the external storage root; onCreate renames the old folder to the new
     * name if the old one exists.
     */
    private static final String STR_DEVICE_LIST_PATH = "CMS_Device_List";
    private static final String STR_DEVICE_LIST_PATH_OLD = "DVR_Data";
    /**
     * Name of the public method reflection_enter_dev_Btn_Function, passed as a string to
     * showAlarmNotifyMsg along with this activity.
     */
    private static final String REFLECTION_FUNCTION_NAME = "reflection_enter_dev_Btn_Function";
    private AlertDialog.Builder export_builder, import_builder;
    private EditText filename_et;
    /**
     * File names offered by the import dialog; m_fileList_index keeps the tapped position so the
     * confirm dialog can look the name up again.
     */
    private String[] m_filename_list = null;
    /**
     * Buckets of raw file lines, one per key family. The order set by sortDeviceListData (0
     * NumOfDevice, 1 DeviceType, 2 DeviceName, through 17 Channel) must match the get(n) indexes
     * used in overwriteDatabaseFromFile.
     */
    ArrayList<List<String>> m_sortDevListData = new ArrayList<List<String>>();
    /**
     * Number of buckets created; sortDeviceListData fills indexes 0 to 17, so the last two stay
     * empty.
     */
    private int m_num_of_sort_item = 20;
    private String filename = "";
    private int m_fileList_index = -1;
    /**
     * Row maps shown by MyAdapter. Since the adapter reads this field on every call, replacing the
     * list through createTableView takes effect on the next redraw.
     */
    private static List<Map<String, Object>> m_device_Table;

    /**
     * Keeps the activity only through a WeakReference, so a message still in the queue does not
     * hold the finished activity in memory.
     */
    static class MyHandler extends Handler {
        private WeakReference<DeviceList> mOuter;
        public MyHandler(DeviceList activity) {
            mOuter = new WeakReference<DeviceList>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            DeviceList activity = mOuter.get();
        }
    }

    /**
     * View holder stored as the tag of each inflated row, so a recycled row can skip findViewById
     * and the size setup.
     */
    private class DeviceList_contents {
        private LinearLayout m_List_color;
        private ImageView m_Device_State;
        private Button m_enterDeviceView_Btn;
        private ImageButton m_enterEditDevice_Btn;
        private ImageButton m_deleteState_Btn;
        private Button m_delete_Btn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.devicelist);
        // The rename runs before the existence check below, so data from the old folder name is
        // scanned and used under the new name.
        if(checkFileExist(getSdcardPath() + STR_DEVICE_LIST_PATH_OLD)) {
            moveFileDirectory(STR_DEVICE_LIST_PATH_OLD, STR_DEVICE_LIST_PATH);
        }
        // Registers the existing export files with the media scanner, which indexes them for other
        // apps.
        if(checkFileExist(getSdcardPath() + STR_DEVICE_LIST_PATH)) {
            rescanFolder(getSdcardPath() + STR_DEVICE_LIST_PATH);
        }
        // Does nothing when the folder already exists; otherwise creates it together with a
        // .nomedia marker.
        createFolder(getSdcardPath() + STR_DEVICE_LIST_PATH);
        ActivityCommonAction.AppInit(this);
        // Must run before createTableView, which attaches its adapter to the spinner that
        // init_Controls looks up.
        init_Controls();
        // Besides building the rows, this sets m_defaultDevice_Index from the DB default flags;
        // the auto-open step below depends on that.
        m_device_Table = createTableView();
        m_deviceTableAdapter = new MyAdapter(this);
        setListAdapter(m_deviceTableAdapter);
        // Starts MapCtrl and then blocks the main thread for one second before continuing.
        viewDidLoad();
        startAlarmNotificationService();
        Bundle bundle = getIntent().getExtras();
        // When launched from a notification that the queue has already marked CHECKED, opens the
        // alarmed device instead of the default one.
        boolean bStartFromNotify = bundle.getBoolean("isStartByNotify");
        if(bStartFromNotify) {
            if(AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKED) {
                reflection_enter_dev_Btn_Function();
            }
        } else {
            // Auto-opens the default device. Row 0 is the multiple-device entry and needs its
            // group prepared by CreateMultipleDeviceData first.
            if(m_defaultDevice_Index != -1) {
                nowSelectDevice = m_defaultDevice_Index;
                if(m_defaultDevice_Index == 0) {
                    CreateMultipleDeviceData(m_defaultDevice_Index);
                } else {
                    didSelectRowAtIndexPath(nowSelectDevice);
                }
            }
        }
    }

    /**
     * Started on every create and stopped only in closeApp, so the service keeps running across
     * later launches of this screen.
     */
    private void startAlarmNotificationService() {
        Intent intent = new Intent(this, NotificationService.class);
        startService(intent);
    }

    private void stopAlarmNotificationService() {
        Intent intent = new Intent(this, NotificationService.class);
        stopService(intent);
    }

    /**
     * Closes any open delete toggle, because the row index it points to may no longer be valid
     * after the list changes.
     */
    private void statusInit() {
        rotate_mode = false;
        rotate_num = -1;
    }

    /**
     * Makes both polling loops exit at their next flag check, and sets things up so viewWillAppear
     * starts fresh ones on the next resume.
     */
    private void setLeaveStatus() {
        m_stop_connect = true;
        m_isFirstRun = true;
    }

    /**
     * Runs from onResume, but starts threads only on the first visit after creation or after a
     * setLeaveStatus, and never while DeviceView is open.
     */
    private void viewWillAppear() {
        reloadEnable = true;
        if(m_isFirstRun && !m_isGoToDeviceView) {
            new Thread() {
                public void run() {
                    // Auto-connect loop: waits 500 ms, calls autoConnect, then waits up to 60 more
                    // 500 ms steps, so it runs about every 30.5 s but notices m_stop_connect
                    // within half a second.
                    while(!m_stop_connect) {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ActivityCommonAction.autoConnect(DeviceList.this);
                        for(int i = 0; i < 60; i++) {
                            try {
                                if(!m_stop_connect) {
                                    sleep(500);
                                } else {
                                    break;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }
            }.start();
            new Thread() {
                public void run() {
                    // Refresh loop: every 300 ms it calls reloadData, which itself sleeps one
                    // second, so icons refresh about every 1.3 s while reloadEnable holds.
                    while(!m_stop_connect) {
                        try {
                            sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(reloadEnable) {
                            reloadData();
                        }
                    }
                }
            }.start();
            // Also starts the alarm checker here, because onResume only restarts it after a pause.
            checkStatus();
            m_isFirstRun = false;
        }
    }

    /**
     * Replacing m_check_thread ends the loop of any checker started earlier, so at most one keeps
     * posting after its current sleep.
     */
    private void checkStatus() {
        m_check_thread = new Thread() {
            public void run() {
                checkAlarmNotify();
            }
        };
        m_check_thread.start();
    }

    /**
     * Runs on the caller's thread. It posts the update through a short helper thread and then
     * sleeps one second, which throttles the refresh loop.
     */
    private void reloadData() {
        if(m_isUIActive) {
            new Thread() {
                public void run() {
                    reloadDataOnMainThread();
                }
            }.start();
            try {
                Thread.sleep(1000);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The handler is created as a field while the activity is constructed on the main thread, so
     * its messages run on the main thread, where the adapter may be touched.
     */
    private void reloadDataOnMainThread() {
        m_autoConnectHandler.sendMessage(m_autoConnectHandler.obtainMessage());
    }

    /**
     * Recomputes each row's state icon from MapCtrl and redraws the list.
     */
    Handler m_autoConnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateTableViewConnectState(m_device_Table);
            m_deviceTableAdapter.notifyDataSetChanged();
        }
    };

    private void viewDidLoad() {
        MapCtrl.StartRunning();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects the graph of every stored device for which IsDeviceConnected returns 0, except
     * the device at index.
     */
    private void closeDVRsCtrlLoop(int index) {
        DataBase db = new DataBase(this);
        int dev_num = db.GetDevicesCount();
        for (int i = 0; i < dev_num; i++) {
            DeviceData deviceData = db.getDeviceData(i);
            if ((MapCtrl.IsDeviceConnected(deviceData.m_dev_name) == 0) && (i != index)) {
                MapCtrl.DisconnectDeviceGraph(deviceData.m_dev_name);
            }
        }
        db.close();
    }

    /**
     * Opens DeviceView for a row. It first stops this screen's polling, then disconnects every
     * device except those the target view needs, and finally passes the index and a
     * multiple-device flag in the extras.
     */
    private void didSelectRowAtIndexPath(int index) {
    	m_isGoToDeviceView = true;
        setLeaveStatus();
    	stopRetryFlag = true;
    	DataBase db = new DataBase(this);
    	ArrayList<String> keepConnectedDevice = new ArrayList<String>();
    	// Row 0 keeps every distinct device named in group 0's positions; the check below skips
    	// names that fill several positions.
    	if(index == 0) {
    		int count = db.GetMultipleDevicesGroupCount(0);
    		String[] nameList = new String[count];
    		db.getMultipleDeviceGroupDataList(nameList, 0, 4);
    		for(int i = 0; i < count; i++) {
    			if(nameList[i] != null) {
    				if(!keepConnectedDevice.contains(nameList[i])) {
						keepConnectedDevice.add(nameList[i]);
    				}
				}
	    	}
    	}
    	else {
			int count = db.GetDevicesCount();
			// The count check keeps an index past the end of the table, for example one from a
			// notification lookup, from being read.
			if(count > index) {
				DeviceData dev_data = db.getDeviceData(index);
				if(dev_data != null && dev_data.m_dev_name != null) {
					keepConnectedDevice.add(dev_data.m_dev_name);
				}
			}
    	}
    	db.close();
    	// Disconnects everything not in keepConnectedDevice, so at most the target device or group
    	// members stay connected.
    	MapCtrl.DisconnectAllGraph(keepConnectedDevice);
        // The list state is saved before and restored after starting DeviceView, so the scroll
        // position is the same on return.
        Parcelable state = m_DevListView.onSaveInstanceState();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("nowSelectDevice", index);
        bundle.putInt("ActivityFrom", DEVICE_LIST_ACTIVITY);
        if(index == 0) {
        	bundle.putBoolean("isMultipleDevice", true);
        }
        else {
        	bundle.putBoolean("isMultipleDevice", false);
        }
        intent.putExtras(bundle);
        intent.setClass(this, DeviceView.class);
        startActivityForResult(intent, DEVICEVIEW);
        m_DevListView.onRestoreInstanceState(state);
    }

    /**
     * Opens EditDevice for the row with the current group id. A non-cancelled result rebuilds the
     * whole table in onActivityResult.
     */
    public void accessoryButtonTappedWithDBIndex(int index) {
    	setLeaveStatus();
    	Bundle bundle = new Bundle();
    	Intent intent = new Intent();
    	bundle.putInt("db_index", index);
    	bundle.putInt("Multiple Device Group ID", m_group_id);
    	intent.setClass(this, EditDevice.class);
    	intent.putExtras(bundle); 
    	startActivityForResult(intent, EDIT_DEVICE);
    }

    /**
     * Builds one map per DB device row and also fills m_allDevices for the spinner. Row 0 is
     * always labelled with the localized multiple-device string, whatever name the DB stores for
     * it.
     */
    private List<Map<String, Object>> createTableView() {
        DataBase deviceTableData = new DataBase(this);
        deviceTableData.changeMultipleDeviceName();
        int count = deviceTableData.GetDevicesCount();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        m_allDevices = new ArrayList<String>();
        String dev_name;
        // Each array receives one value per device row, indexed the same way as the rows built
        // below.
        String[] devNameList = new String[count];
        String[] defaultDVRList = new String[count];
        String[] autoConnectList = new String[count];
        // column indexes: 2 = device name, 8 = auto connect, 10 = default DVR
        deviceTableData.getDBColumnValueList(devNameList, true, 2);
        deviceTableData.getDBColumnValueList(autoConnectList, true, 8);
        deviceTableData.getDBColumnValueList(defaultDVRList, true, 10);
        boolean is_default_DVR, autoConnect;
        for(int i = 0; i < count; i++) {
            // Only the exact value "Y" turns auto-connect on; a value in the default column that
            // is not a number makes parseInt throw.
            if(autoConnectList[i].equals("Y")) autoConnect = true; else autoConnect = false;
            is_default_DVR = (Integer.parseInt(defaultDVRList[i]) == 1)?true:false;
            Map<String, Object> Cell = new HashMap<String, Object>();
            if(i == 0) {
                dev_name = ActivityCommonAction.getResString(R.string.STR_MULTIPLE_DEVICE_NAME);
            } else {
                dev_name = devNameList[i];
            }
            m_allDevices.add(dev_name);
            Cell.put(STR_DEVICE_NAME, dev_name);
            Cell.put(STR_AUTO_CONNECT, autoConnect);
            // Only the first flagged row is taken, and only while the index is still -1. Example:
            // flags 0,1,1 give index 1; callers reset it to -1 when it must be recomputed.
            if(m_defaultDevice_Index == -1) {
                m_defaultDevice_Index = (is_default_DVR)? i:-1;
            }
            // A row shows online only when auto-connect is on and MapCtrl reports a positive
            // connection state for that name.
            if(autoConnect && MapCtrl.IsDeviceConnected(dev_name) > 0) {
                Cell.put(STR_DEVICE_STATE, R.drawable.online);
            } else {
            	Cell.put(STR_DEVICE_STATE, R.drawable.offline);
            }
            list.add(Cell);
        }
        deviceTableData.close();
        // The spinner lists the same names in the same order, so a spinner position equals a row
        // index when a move is picked.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_allDevices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return list;
    }

    /**
     * Called after EditDevice adds a device. It reads the last DB row, where the new device sits,
     * appends a matching map and name, and redraws both the list and the spinner.
     */
    private void addTableViewItem(List<Map<String, Object>> list) {
        DataBase deviceTableData = new DataBase(this);
        int last_index = deviceTableData.GetDevicesCount() - 1;
        DeviceData thisDevice = deviceTableData.getDeviceData(last_index);
        Map<String, Object> Cell = new HashMap<String, Object>();
        String dev_name = thisDevice.m_dev_name;
        m_allDevices.add(dev_name);
        Cell.put(STR_DEVICE_NAME, dev_name);
        Cell.put(STR_AUTO_CONNECT, thisDevice.m_auto_connnect);

        if(m_defaultDevice_Index == -1) {
        	m_defaultDevice_Index = (thisDevice.m_is_default_DVR == 1)?last_index:-1;
        }

        if(thisDevice.m_auto_connnect && MapCtrl.IsDeviceConnected(dev_name) > 0) {
        	Cell.put(STR_DEVICE_STATE, R.drawable.online);
        } else {
            Cell.put(STR_DEVICE_STATE, R.drawable.offline);
        }
        list.add(Cell);
        deviceTableData.close();
        m_deviceTableAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the same index from both lists so row positions and spinner positions stay aligned.
     */
    private void removeTableViewItem(List<Map<String, Object>> list, int indexPath) {
        list.remove(indexPath);
        m_allDevices.remove(indexPath);
        m_deviceTableAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts at row 1, so row 0 keeps the icon createTableView gave it; the auto-connect value is
     * a Boolean object, read back through toString.
     */
    private void updateTableViewConnectState(List<Map<String, Object>> list) {
        int i;
        Map<String, Object> cell;
        int start = 1;
        for (i = start; i < list.size(); i++) {
            cell = list.get(i);
            if (Boolean.valueOf(cell.get(STR_AUTO_CONNECT).toString())
                    && MapCtrl.IsDeviceConnected(String.valueOf(cell
                            .get(STR_DEVICE_NAME))) > 0) {
                cell.put(STR_DEVICE_STATE, R.drawable.online);
            } else {
                cell.put(STR_DEVICE_STATE, R.drawable.offline);
            }
        }
    }

    /**
     * Deletes the DB device at indexPath. Any group position that refers to it is cleared first,
     * and if that leaves the group empty the group is marked "N". The device's alarm registration
     * is then dropped, and the row and default index are updated.
     */
    private void commitDelete(int indexPath) {
        DataBase deviceTableData = new DataBase(this);
        DeviceData thisDevice = deviceTableData.getDeviceData(indexPath);
        int count = deviceTableData.GetMultipleDevicesGroupCount(m_group_id);
        for (int i = 0; i < count; i++) {
            MultipleDeviceGroupData thisMDG = deviceTableData.getMultipleDeviceGroupData(m_group_id, i);
            // Server-backed positions are matched on their server name, and then the position's
            // own name is the one cleared; other positions are matched and cleared by the device's
            // own name.
            if("DVR/CMS Server".equals(thisMDG.m_dev_type)) {
            	if(thisMDG.m_cms_server_name.equals(thisDevice.m_dev_name)) {
            		deviceTableData.UpdateMDG_DeviceNameByDVR_Name(m_group_id, thisMDG.m_dev_name,
            				"", "", "DVR", "N");
            	}
            }
            else {
            	if(thisMDG.m_dev_name.equals(thisDevice.m_dev_name)) {
            		deviceTableData.UpdateMDG_DeviceNameByDVR_Name(m_group_id, thisDevice.m_dev_name,
            				"", "", "DVR", "N");
            	}
            }
        }
        if(deviceTableData.IsAllDeviceNameEmptyForMDG(m_group_id)) {
        	deviceTableData.insertMultipleDeviceObject(m_group_id, String.valueOf(m_group_id), "N");
        }
        ActivityCommonAction.ConnectToRegisterAlarmNotify(false, thisDevice);
        deviceTableData.removeObjectAtIndex(indexPath);
        statusInit();
        removeTableViewItem(m_device_Table, indexPath);
        m_deviceTableAdapter.notifyDataSetChanged();
        // Keeps the default pointing at the same device. Example: with default 3, deleting row 1
        // gives 2, deleting row 3 gives -1, and deleting row 5 leaves 3.
        if(m_defaultDevice_Index == indexPath) {
        	m_defaultDevice_Index = -1;
        } else if(m_defaultDevice_Index > indexPath) {
        	m_defaultDevice_Index--;
        }
        deviceTableData.close();
    }

    /**
     * Both setting and clearing the default call this with the same index; only the caller's
     * change to m_defaultDevice_Index tells the two apart.
     */
    private void updateDefaultDevice(int indexPath) {
        DataBase deviceTableData = new DataBase(this);
        deviceTableData.UpdateDefaultDVR(indexPath);
        deviceTableData.close();
        m_deviceTableAdapter.notifyDataSetChanged();
    }

    /**
     * Switches between list and edit mode. Edit mode blocks polling and the add, import and export
     * buttons. Leaving edit mode starts one reload on a worker thread, because reloadData sleeps.
     */
    private void edit_Btn_Function() {
        rotate_mode = false;
        rotate_num = -1;
        if (m_mode.equals(DeviceListMode.EditMode)) {
            reloadEnable = true;
            edit_Btn.setText(R.string.EDIT);
            add_Btn.setEnabled(true);
            import_Btn.setEnabled(true);
            export_Btn.setEnabled(true);
            m_mode = DeviceListMode.ListMode;
            new Thread() {
                public void run() {
                    reloadData();
                }
            }.start();
        } else {
            reloadEnable = false;
            edit_Btn.setText(R.string.DONE);
            add_Btn.setEnabled(false);
            import_Btn.setEnabled(false);
            export_Btn.setEnabled(false);
            m_mode = DeviceListMode.EditMode;
        }
        m_deviceTableAdapter.notifyDataSetChanged();
    }

    /**
     * Opens EditDevice with db_index -1 instead of a row index; a non-cancelled result appends the
     * new last DB row to the list.
     */
    private void add_Btn_Function() {
        setLeaveStatus();
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putInt("db_index", -1);
        intent.setClass(this, EditDevice.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, ADD_DEVICE);
    }

    /**
     * Returns null when the folder is missing. Otherwise it returns the names of regular files,
     * leaving out .nomedia and subfolders; for a, .nomedia and sub/ that is {"a"}. A folder with
     * only .nomedia gives an empty array.
     */
    private String[] getFilenameList(String path) {
        String[] filenameList = null;
        File dir = new File(path);
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null && fileList.length > 0) {
                ArrayList<String> arrayList = new ArrayList<String>();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].getName().equals(".nomedia") || fileList[i].isDirectory()) continue;
                    arrayList.add(fileList[i].getName());
                }
                String[] showlist = new String[arrayList.size()];
                filenameList = arrayList.toArray(showlist);
            } else {
                // Reached when listFiles returns null or no entries; in that case the names come
                // from dir.list().
                filenameList = dir.list();
            }
        }
        return filenameList;
    }

    /**
     * Shows the export folder's files. Picking one and confirming the overwrite warning replaces
     * both device tables with the file's contents. OK is set as the negative button and CANCEL as
     * the positive one, so their placement follows those roles.
     */
    private void import_Btn_Function() {
        m_filename_list = null;
        m_filename_list = getFilenameList(getSdcardPath() + STR_DEVICE_LIST_PATH);
        if (m_filename_list != null) {
            import_builder.setTitle(R.string.IMPORT);
            import_builder.setCancelable(false);
            import_builder.setItems(m_filename_list,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_fileList_index = -1;
                        if(which < m_filename_list.length) {
                            m_fileList_index = which;
                            AlertDialog.Builder waringDialog = new AlertDialog.Builder(DeviceList.this);
                            waringDialog.setTitle(R.string.WARNING);
                            waringDialog.setMessage(R.string.STR_OVERWRITE_DATABASE);
                            waringDialog.setCancelable(false);
                            waringDialog.setNegativeButton(getResources().getText(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The name is read again through m_fileList_index, because
                                        // the inner listener's which is the button code, not the
                                        // list position.
                                        String filename = m_filename_list[m_fileList_index];
                                        if (filename != null && filename.length() > 0){
                                            overwriteDatabaseFromFile(filename);
                                        }
                                    }
                                }
                            );
                            waringDialog.setPositiveButton(getResources().getText(R.string.CANCEL),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }
                            );
                            waringDialog.show();
                        }
                    }
                }
            );
            import_builder.setNegativeButton(getResources().getText(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
            );
            import_builder.show();
        }
    }

    /**
     * Accepts a value only if it exactly matches an entry of valueArray, case included. A null or
     * empty value, or an empty array, gives defaultValue. Example: "true" against {"TRUE","FALSE"}
     * returns the default.
     */
    private String checkValues(String value, String[] valueArray, String defaultValue) {
        String retValue = defaultValue;
        if(value != null && value.length() != 0 && valueArray.length != 0) {
            boolean find = false;
            for(int k = 0; k < valueArray.length; k++) {
                if(value.equals(valueArray[k])) {
                    find = true;
                    break;
                }
            }
            retValue = (find)?value:defaultValue;
        }
        return retValue;
    }

    /**
     * Returns the parsed value as a string when it lies in min..max, and defaultValue otherwise.
     * Example: "70000" with 0..65535 and default 67 gives "67"; so do "abc" and null.
     */
    public String checkIntValues(String value, int min, int max, int defaultValue) {
        int intValue;
        int retValue = defaultValue;
        if(value != null) {
	        try {
	            intValue = Integer.parseInt(value);
	        } catch (NumberFormatException e) {
	            intValue = defaultValue;
	        }
	        if(intValue >= min && intValue <= max) retValue = intValue;
        }
        return String.valueOf(retValue);
    }

    /**
     * Replaces every device and group row with a file's contents. readFromFile fills
     * m_sortDevListData, each field is then looked up by its indexed key, checked against its
     * allowed range or values, and written with db.addObject; the 36 group positions are rebuilt
     * after that.
     */
    private void overwriteDatabaseFromFile(String filename) {
        int i;
        // The bucket lists are reused between imports and readFromFile only appends to them, so
        // they are emptied before the file is read.
        for(i = 0; i < m_num_of_sort_item; i++) {
            if(m_sortDevListData.size() > i) m_sortDevListData.get(i).clear();
        }
        String content = readFromFile(getSdcardPath() + STR_DEVICE_LIST_PATH, filename);
        String[] STR_T_F_array = new String[] {"TRUE", "FALSE"};
        // Needs a non-empty file and existing buckets; a missing or unreadable file returns "" and
        // nothing is changed.
        if(!content.equals("") && m_sortDevListData.size() > 0) {
            int deviceCount = getValueFromKey(m_sortDevListData.get(0),
                    "NumOfDevice=" , 0);
            DataBase db = new DataBase(this);
            ArrayList<String> CMSServerList = new ArrayList<String>();
            ArrayList<String> RTSPList = new ArrayList<String>();
            String Device_Type, Device_Name, Address, Control_Port, Data_Port, User_Name, Password;
            String Auto_Connect, Video_Stream, Is_Default_DVR, Default_View, Number_of_Cameras;
            String Server_Name, Rtsp, Rtsp_Port, IPCAM_Model, ONVIF_Port, QRCode;
            String defaultDevice = "-1";
            // A missing or zero NumOfDevice value leaves the database as it is, with no disconnect
            // and no lock taken.
            if(deviceCount > 0) {
                stopRetryFlag = true;
                ActivityCommonAction.disconnectConnectedDevice(this);
                // The lock is held from before the device table is wiped until both tables have
                // been rebuilt.
                ActivityCommonAction.autoConnect_lock.lock();
                db.removeDVR_DataBaseAllObject();
                for(i = 0; i < deviceCount; i++) {
                    Device_Type = "DVR";
                    // Row 0 always gets type "DVR", the name "Custom/Multiple", an empty address,
                    // 36 cameras and view index 1, whatever the file says about it.
                    if(i != 0) {
                        Device_Type = getValueFromKey(m_sortDevListData.get(1),
                                "DeviceType" + i + "=" , "DVR");
                        Device_Type = checkValues(Device_Type, Config_H.STR_DEVICE_ALL_TYPE_FOR_DEVICE_LIST, "DVR");
                    }
                    Device_Name = (i == 0)?"Custom/Multiple":getValueFromKey
                            (m_sortDevListData.get(2), "DeviceName" + i + "=", "DVR-" + i);
                    Address = getValueFromKey(m_sortDevListData.get(3), "IPAddress" + i + "=", "");
                    Address = (i == 0)?"":Address;
                    Control_Port = getValueFromKey(m_sortDevListData.get(4), "CtrlPort" + i + "=", "67");
                    Control_Port = checkIntValues(Control_Port, 0, 65535, 67);
                    Data_Port = getValueFromKey(m_sortDevListData.get(5), "DataPort" + i + "=", "68");
                    Data_Port = checkIntValues(Data_Port, 0, 65535, 68);
                    User_Name = getValueFromKey(m_sortDevListData.get(6), "Username" + i + "=", "aa");
                    Password = getValueFromKey(m_sortDevListData.get(7), "Password" + i + "=", "11");
                    // Only the exact text "TRUE" gives "Y"; anything else stores "N".
                    Auto_Connect = getValueFromKey(m_sortDevListData.get(8), "AutoConnect" + i + "=", "FALSE");
                    Auto_Connect = checkValues(Auto_Connect, STR_T_F_array, "FLASE");
                    Auto_Connect = Auto_Connect.equals("TRUE")?"Y":"N";
                    Video_Stream = getValueFromKey(m_sortDevListData.get(9), "VideoStream" + i + "=", "0");
                    Video_Stream = checkIntValues(Video_Stream, 0, 1, 0);
                    // File value 1 selects STR_VIDEO_STREAMS[1], and anything else selects index
                    // 0; export writes "0" for "Extra" and "1" for other streams.
                    Video_Stream = Video_Stream.equals("1")?Config_H.STR_VIDEO_STREAMS[1]:Config_H.STR_VIDEO_STREAMS[0];
                    // Row 0's DefaultDVR value names the default device for the whole file.
                    // Example: DefaultDVR0=2 stores "1" for device 2 and "0" for the others, and
                    // sets m_defaultDevice_Index to 2.
                    Is_Default_DVR = getValueFromKey(m_sortDevListData.get(10), "DefaultDVR" + i + "=", "-1");
                    if(i == 0) defaultDevice = Is_Default_DVR;
                    try {
                        m_defaultDevice_Index = Integer.parseInt(defaultDevice);
                    } catch(Exception e) {
                        m_defaultDevice_Index = -1;
                    }
                    Is_Default_DVR = defaultDevice.equals(String.valueOf(i))?"1":"0";
                    Default_View = getValueFromKey(m_sortDevListData.get(11), "DefaultView" + i + "=", "1");
                    if(i == 0) {
                        Default_View = Config_H.STR_DEFAULT_VIEWS[1];
                    } else {
                        // View index 0 to 3 with default 1; IPCAM devices are forced to index 0
                        // before the lookup into STR_DEFAULT_VIEWS.
                        Default_View = checkIntValues(Default_View, 0, 3, 1);
                        if(Device_Type.equals("IPCAM")) Default_View = "0";
                        Default_View = Config_H.STR_DEFAULT_VIEWS[Integer.parseInt(Default_View)];
                    }
                    Number_of_Cameras = getValueFromKey(m_sortDevListData.get(12), "NumOfCameras" + i + "=", String.valueOf(32));
                    Number_of_Cameras = (i == 0)?String.valueOf(36):checkIntValues(Number_of_Cameras, 1, 32, 32);
                    Server_Name = "";
                    // CMS servers are recorded under their own names so that group positions below
                    // can find the server they belong to.
                    if(Device_Type.equals("CMS Server")) {
                        Server_Name = Device_Name;
                        CMSServerList.add(Device_Name);
                    }
                    Rtsp = getValueFromKey(m_sortDevListData.get(13), "RTSP" + i + "=", "FALSE");
                    Rtsp = checkValues(Rtsp, STR_T_F_array, "FALSE");
                    Rtsp = Rtsp.equals("TRUE")?"Y":"N";
                    if(Rtsp.equals("Y")) {
                        RTSPList.add(Device_Name);
                    }
                    // RTSPPort lines sit in the RTSP bucket, because the bucket test for "RTSP"
                    // also matches them; "RTSP1=" does not match "RTSPPort1=", so the lookups stay
                    // apart.
                    Rtsp_Port = getValueFromKey(m_sortDevListData.get(13), "RTSPPort" + i + "=", "554");
                    Rtsp_Port = checkIntValues(Rtsp_Port, 0, 65535, 554);
                    IPCAM_Model = getValueFromKey(m_sortDevListData.get(14), "DeviceModel" + i + "=", "ONVIF");
                    IPCAM_Model = checkValues(IPCAM_Model, Config_H.STR_IPCAM_MODEL, "ONVIF");
                    ONVIF_Port = getValueFromKey(m_sortDevListData.get(15), "ONVIFPort" + i + "=", "80");
                    ONVIF_Port = checkIntValues(ONVIF_Port, 0, 65535, 80);
                    QRCode = getValueFromKey(m_sortDevListData.get(16), "QRCode" + i + "=", "");
                    db.addObject(Device_Type, Device_Name, Address, Control_Port, Data_Port, User_Name, Password, Auto_Connect, Video_Stream, Is_Default_DVR, Number_of_Cameras, Default_View, Server_Name, Rtsp, Rtsp_Port, IPCAM_Model, ONVIF_Port, QRCode);
                }
                // The group table is cleared and its group header is written with "Y". The header
                // is added when no multiple-device row remains and inserted otherwise.
                db.removeMultiple_DataBaseAllObject();
                int MDCount = db.GetMultipleDevicesCount();
                String HaveData = "Y";
                if(MDCount == 0) {
                    db.addMultipleDeviceObject(m_group_id, String.valueOf(m_group_id), HaveData);
                } else {
                    db.insertMultipleDeviceObject(m_group_id, String.valueOf(m_group_id), HaveData);
                }
                // Writes 36 positions, four to a page: position 9 is on page 9/4 = 2.
                for(i = 0; i < 36; i++) {
                    String Group_ID = String.valueOf(m_group_id);
                    String Number_of_Split_Windows = Config_H.STR_DEFAULT_VIEWS[1];
                    String Page_Number_of_4_Split_Windows = String.valueOf(i / 4);
                    // Position names live in the DeviceName bucket, since "Position3.DeviceName="
                    // contains "DeviceName".
                    Device_Name = getValueFromKey(m_sortDevListData.get(2), "Position" + i + ".DeviceName" + "=", "");
                    String Camera_ID = getValueFromKey(m_sortDevListData.get(17), "Position" + i + ".Channel" + "=", String.valueOf(i));
                    Camera_ID = checkIntValues(Camera_ID, 0, 35, i);
                    String Position_Index = String.valueOf(i);
                    // A type index from 0 to 3 (default 0) selects an entry of
                    // STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE.
                    String DVR_Type = getValueFromKey(m_sortDevListData.get(1), "Position" + i + ".DeviceType" + "=", "0");
                    DVR_Type = checkIntValues(DVR_Type, 0, 3, 0);
                    DVR_Type = Config_H.STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE[Integer.parseInt(DVR_Type)];
                    String CMS_Server_Name = "";
                    if(DVR_Type.equals("CMS Server")) {
                    	CMS_Server_Name = Device_Name;
                    }
                    else if(DVR_Type.equals("DVR/CMS Server")) {
                    	for(int j = 0; j < CMSServerList.size(); j++) {
                    		String tmpServerName = CMSServerList.get(j);
                    		if(Device_Name.length() > tmpServerName.length()) {
                    			if(Device_Name.charAt(tmpServerName.length()) == '.') {
                    				if(Device_Name.startsWith(tmpServerName)) {
                    					CMS_Server_Name = tmpServerName;
                    					break;
                    				}
                    			}
                    		}
                    	}
                    }
                    // Server-backed positions take the RTSP flag of their owning server; other
                    // positions take the flag of the device they name.
                    Rtsp = "N";
                    if(DVR_Type.equals("DVR/CMS Server")) {
                    	if(RTSPList.contains(CMS_Server_Name)) {
                    		Rtsp = "Y";
                    	}
	    			} else {
	    				if(RTSPList.contains(Device_Name)) {
                    		Rtsp = "Y";
                    	}
	    			}
                    db.addMultipleDeviceGroupObject(Group_ID, Number_of_Split_Windows, Page_Number_of_4_Split_Windows, Device_Name, Camera_ID, Position_Index, CMS_Server_Name, DVR_Type, Rtsp);
                }
                RTSPList.clear();
                CMSServerList.clear();
                ActivityCommonAction.autoConnect_lock.unlock();
                // The rows are rebuilt from the new DB. createTableView keeps the default index
                // set from the file unless it is -1.
                m_device_Table.clear();
                m_device_Table = null;
                m_allDevices.clear();
                m_allDevices = null;
                m_device_Table = createTableView();
            }
            db.close();
        }
        // Cleared even when nothing was imported.
        stopRetryFlag = false;
    }

    /**
     * Writes every device as lines of the form key+index=value with a blank line after each
     * device, then three lines per group position. An empty group produces 36 placeholder
     * positions with channel i and type 0.
     */
    private void writeDeviceListDataToFile(String filename) {
        DataBase db = new DataBase(this);
        int deviceCount = db.GetDevicesCount();
        String content = "NumOfDevice=" + deviceCount + "\n";
        int i;
        for(i = 0; i < deviceCount; i++) {
        	String video_stream;
            DeviceData deviceData = db.getDeviceData(i);
            if(i == 0) {
            	// Row 0's type is written as "Multiple Device"; import ignores row 0's type and
            	// always sets it to DVR.
            	content += "DeviceType" + i + "=" + "Multiple Device" + "\n";
            } else {
            	content += "DeviceType" + i + "=" + deviceData.m_dev_type + "\n";
            }
            content += "DeviceName" + i + "=" + deviceData.m_dev_name + "\n";
            content += "IPAddress" + i + "=" + deviceData.m_ip_addr + "\n";
            content += "CtrlPort" + i + "=" + deviceData.m_ctrl_port + "\n";
            content += "DataPort" + i + "=" + deviceData.m_data_port + "\n";
            content += "Username" + i + "=" + deviceData.m_username + "\n";
            content += "Password" + i + "=" + deviceData.m_password + "\n";
            content += "AutoConnect" + i + "=" + (deviceData.m_auto_connnect?"TRUE":"FALSE") + "\n";
            video_stream = deviceData.m_video_stream.equals("Extra")?"0":"1";
            content += "VideoStream" + i + "=" + video_stream + "\n";
            // Row 0 carries the default device index; the other rows write their own index if
            // flagged and 0 if not, and import reads only row 0's value.
            if(i == 0) content += "DefaultDVR" + i + "=" + m_defaultDevice_Index + "\n";
            else content += "DefaultDVR" + i + "=" + ((deviceData.m_is_default_DVR == 1)?i:0) + "\n";
            // The stored view is written as its index in STR_DEFAULT_VIEWS, 1 if it is not found
            // there, and 0 for IPCAM devices.
            int defaultViewIndex = 1;
            for(int j = 0; j < Config_H.STR_DEFAULT_VIEWS.length; j++) {
                if(Config_H.STR_DEFAULT_VIEWS[j].equals(String.valueOf(deviceData.m_default_view))) {
                    defaultViewIndex = j;
                    break;
                }
            }
            if(deviceData.m_dev_type.equals("IPCAM")) defaultViewIndex = 0;
            content += "DefaultView" + i + "=" + defaultViewIndex + "\n";
            if(i == 0) content += "NumOfCameras" + i + "=" + 36 + "\n";
            else content += "NumOfCameras" + i + "=" + deviceData.m_number_of_cameras + "\n";
            content += "RTSP" + i + "=" + (deviceData.m_rtsp? "TRUE":"FALSE") + "\n";
            content += "RTSPPort" + i + "=" + deviceData.m_rtsp_port + "\n";
            content += "DeviceModel" + i + "=" + deviceData.m_ipcam_model + "\n";
            content += "ONVIFPort" + i + "=" + deviceData.m_onvif_port + "\n";
            content += "QRCode" + i + "=" + deviceData.m_qrcode_string + "\n\n";
        }
        
        int count = db.GetMultipleDevicesGroupCount(m_group_id);
        if(count == 0) {
            for(i = 0; i < 36; i++) {
                content += "Position" + i + ".DeviceName" + "=" + "\n";
                content += "Position" + i + ".Channel" + "=" + i + "\n";
                content += "Position" + i + ".DeviceType" + "=0" + "\n";
            }
        } else {
            for(i = 0; i < count; i++) {
                MultipleDeviceGroupData deviceGroupData = db.getMultipleDeviceGroupData(m_group_id, i);
                content += "Position" + i + ".DeviceName" + "=" + deviceGroupData.m_dev_name + "\n";
                content += "Position" + i + ".Channel" + "=" + deviceGroupData.m_camera_id + "\n";
                // The type is written as its index in STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE, or
                // 0 when it is not found, which matches the range import accepts.
                int deviceType = 0;
                for(int j = 0; j < Config_H.STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE.length; j++) {
                    if(Config_H.STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE[j].equals(deviceGroupData.m_dev_type)) {
                        deviceType = j;
                        break;
                    }
                }
                content += "Position" + i + ".DeviceType" + "=" + deviceType + "\n";
            }
        }
        db.close();
        // Creates the folder again here in case it was removed after onCreate.
        createFolder(getSdcardPath() + STR_DEVICE_LIST_PATH);
        writeToFile(getSdcardPath() + STR_DEVICE_LIST_PATH + "/" + filename, content);
    }

    /**
     * Asks for a file name and writes the export, with an extra confirmation when the file exists.
     * A new EditText is built for each dialog so no view from an earlier dialog is reused.
     */
    private void export_Btn_Function() {
        export_builder.setTitle(getResources().getText(R.string.EXPORT));
        export_builder.setView(null);
        export_builder.setMessage(getResources().getText(R.string.STR_ENTER_FILE_NAME_MSG));
        export_builder.setCancelable(false);
        filename_et = new EditText(this);
        export_builder.setView(filename_et);
        export_builder.setNegativeButton(getResources().getText(R.string.OK),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // An empty name closes the dialog without writing anything.
                    if(filename_et != null) filename = filename_et.getText().toString();
                    if (filename.length() > 0) {
                        if (checkFileExist(getSdcardPath() + STR_DEVICE_LIST_PATH + "/" + filename)) {
                            AlertDialog.Builder waringDialog = new AlertDialog.Builder(DeviceList.this);
                            waringDialog.setTitle(R.string.WARNING);
                            waringDialog.setMessage(R.string.STR_FILENAME_EXIST_MSG);
                            waringDialog.setCancelable(false);
                            waringDialog.setNegativeButton(getResources().getText(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        writeDeviceListDataToFile(filename);
                                    }
                                }
                            );
                            waringDialog.setPositiveButton(getResources().getText(R.string.CANCEL),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }
                            );
                            waringDialog.show();
                        } else {
                            writeDeviceListDataToFile(filename);
                        }
                    }
                    // The confirm dialog's OK reads the filename field rather than the EditText,
                    // so clearing the EditText here does not affect it.
                    filename_et = null;
                }
            }
        );
        export_builder.setPositiveButton(getResources().getText(R.string.CANCEL),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    dialog.dismiss();
                    filename_et = null;
                }
            }
        );
        export_builder.show();
    }

    /**
     * Uses the first line that contains key and splits it at its first '=' only. Example:
     * "NumOfDevice= 3" gives 3 after trimming; no matching line, no '=', or text that is not a
     * number gives defaultvalue.
     */
    private int getValueFromKey(List<String> stringList, String key, int defaultvalue) {
        int value = defaultvalue;
        if(stringList != null) {
            for(int i = 0; i < stringList.size(); i++) {
                if(stringList.get(i).contains(key)) {
                    String[] key_and_value = stringList.get(i).split("=", 2);
                    if(key_and_value.length > 1) {
                        try {
                            value = Integer.parseInt(key_and_value[1].trim());
                        } catch (NumberFormatException e) {
                            value = defaultvalue;
                        }
                    }
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Same lookup without trimming or parsing: "Password1=a=b" gives "a=b", and a matching line
     * with no '=' gives defaultString.
     */
    private String getValueFromKey(List<String> stringList, String key, String defaultString) {
        String value = defaultString;
        if(stringList != null) {
            for(int i = 0; i < stringList.size(); i++) {
                if(stringList.get(i).contains(key)) {
                    String[] key_and_value = stringList.get(i).split("=", 2);
                    if(key_and_value.length > 1) {
                        value = key_and_value[1];
                    }
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Appends the line to bucket index only if it contains key. The remove and re-add put the same
     * list back in the same slot, so the append is the only net change.
     */
    private Boolean addItemToArray(String string, String key, int index) {
        Boolean is_exist = string.contains(key);
        if(is_exist) {
            List<String> itemArray = m_sortDevListData.get(index);
            itemArray.add(string);
            m_sortDevListData.remove(index);
            m_sortDevListData.add(index, itemArray);
        }
        return is_exist;
    }

    /**
     * Sorts one file line into the first bucket whose key it contains. The buckets are created on
     * the first line read. Lines matching no key, such as blank lines, are dropped.
     */
    private void sortDeviceListData(String string) {
        if(string != null) {
            int i;
            if(m_sortDevListData.size() == 0) {
                for(i = 0; i < m_num_of_sort_item; i++) {
                    m_sortDevListData.add(new ArrayList<String>());
                }
            }
            i = 0;
            // each line goes into the first bucket whose key it contains
            do {
                // The i++ on each line numbers the buckets, so adding or reordering a key here
                // changes every later index used by the import.
                if(addItemToArray(string, "NumOfDevice", i++)) break;
                if(addItemToArray(string, "DeviceType", i++)) break;
                if(addItemToArray(string, "DeviceName", i++)) break;
                if(addItemToArray(string, "IPAddress", i++)) break;
                if(addItemToArray(string, "CtrlPort", i++)) break;
                if(addItemToArray(string, "DataPort", i++)) break;
                if(addItemToArray(string, "Username", i++)) break;
                if(addItemToArray(string, "Password", i++)) break;
                if(addItemToArray(string, "AutoConnect", i++)) break;
                if(addItemToArray(string, "VideoStream", i++)) break;
                if(addItemToArray(string, "DefaultDVR", i++)) break;
                if(addItemToArray(string, "DefaultView", i++)) break;
                if(addItemToArray(string, "NumOfCameras", i++)) break;
                if(addItemToArray(string, "RTSP", i++)) break;
                if(addItemToArray(string, "DeviceModel", i++)) break;
                if(addItemToArray(string, "ONVIFPort", i++)) break;
                if(addItemToArray(string, "QRCode", i++)) break;
                if(addItemToArray(string, "Channel", i++)) break;
            } while(false);
        }
    }

    /**
     * Creates the file or overwrites its old content. On failure it logs and shows a toast without
     * throwing. The folder is then rescanned so the new file is indexed.
     */
    private void writeToFile(String filename, String data) {
        File deviceListFile = new File(filename);
        try {
            deviceListFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(deviceListFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(data);
            myOutWriter.close();
            fOut.close();
        } catch (IOException e) {
            Log.e("writeToFile", "File write failed: " + e.toString());
            Toast.makeText(this, "File write failed: " + e.toString(), Toast.LENGTH_LONG).show();
        }
        if(checkFileExist(getSdcardPath() + STR_DEVICE_LIST_PATH)) rescanFolder(getSdcardPath() + STR_DEVICE_LIST_PATH);
    }

    /**
     * Feeds each line to sortDeviceListData while reading, which fills the import buckets as a
     * side effect. Returns the text with a "\n" after every line, or "" when the folder is missing
     * or reading fails.
     */
    private String readFromFile(String path, String file) {
        String ret = "";
        File dir = new File(path);
        File deviceListFile = new File(dir.getPath() + "/" + file);
        if(dir.exists()) {
            try {
                FileInputStream fInput = new FileInputStream(deviceListFile);
                if ( fInput != null ) {
                    InputStreamReader fInputReader = new InputStreamReader(fInput);
                    BufferedReader bufferedReader = new BufferedReader(fInputReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String receiveString = "";
                    while ((receiveString = bufferedReader.readLine()) != null ) {
                        sortDeviceListData(receiveString);
                        stringBuilder.append(receiveString + "\n");
                    }
                    fInput.close();
                    fInputReader.close();
                    ret = stringBuilder.toString();
                }
            } catch (FileNotFoundException e) {
                Log.e("readFromFile", "File not found: " + e.toString());
            } catch (IOException e) {
                Log.e("readFromFile", "Can not read file: " + e.toString());
            }
        }
        return ret;
    }

    /**
     * Only acts when the path does not exist yet. mkdir creates just the last folder, so the
     * parent must already exist. The .nomedia marker is added before the media scan.
     */
    private void createFolder(String path) {
        Log.e("createFolder", "path=" + path);
        File dir = new File(path);
        if(!dir.exists()) {
            boolean mkdir_ok = dir.mkdir();
            if (mkdir_ok || dir.isDirectory()) {
                dir.setExecutable(true);
                dir.setReadable(true);
                dir.setWritable(true);
                try {
                    File tmp = new File(dir.toString() + File.separator + ".nomedia");
                    tmp.createNewFile();
                    rescanFolder(dir.toString());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends only the first regular file of the folder to the media scanner.
     */
    private void refreshFolder(String dest){
        File[] files = new File(dest).listFiles(new FileFilter(){
        public boolean accept(File pathname){
            return pathname.isFile();}});
        if (files.length > 0){
            String paths[] = new String[1];
            for (int co = 0; co < 1; co++){
                paths[co] = files[co].getAbsolutePath();
            }
            MediaScannerConnection.scanFile(this, paths, null, null);
        }
    }

    /**
     * Scans all regular files of the folder in one call, then does the same for each subfolder in
     * turn.
     */
    private void rescanFolder(String dest){
        File[] files = new File(dest).listFiles(new FileFilter(){
            public boolean accept(File pathname){
            return pathname.isFile();}});
        String paths[] = new String[files.length];
        int co;
        for (co = 0; co < files.length; co++){
            paths[co] = files[co].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(this, paths, null, null);

        files = new File(dest).listFiles(new FileFilter(){
            public boolean accept(File pathname){
            return pathname.isDirectory();}});
        for (co = 0; co < files.length; co++){
            rescanFolder(files[co].getAbsolutePath());
        }
    }

    /**
     * Also returns true for directories, which is how the folder checks use it.
     */
    private boolean checkFileExist(String path_and_file) {
        boolean exist = false;
        File file = new File(path_and_file);
        if(file.exists()) exist = true;
        return exist;
    }


    /**
     * Looks up and sizes the title buttons, tints them, wires their clicks, and sets up the
     * spinner that carries out row moves. Must run before createTableView.
     */
    private void init_Controls() {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_animation);
        add_Btn = (Button) findViewById(R.id.add_Btn);
        add_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
        add_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
        add_Btn.setText(R.string.ADD);
        Text_Device_List = (TextView) findViewById(R.id.Text_Device_List);
        Text_Device_List.setText(R.string.DEVICE_LIST);
        edit_Btn = (Button) findViewById(R.id.edit_Btn);
        edit_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
        edit_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
        edit_Btn.setText(R.string.EDIT);
        import_Btn = (Button) findViewById(R.id.import_Btn);
        import_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
        import_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
        import_Btn.setText(R.string.IMPORT);
        export_Btn = (Button) findViewById(R.id.export_Btn);
        export_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
        export_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
        export_Btn.setText(R.string.EXPORT);
        export_builder = new AlertDialog.Builder(this);
        import_builder = new AlertDialog.Builder(this);
        m_DevListView = (ListView) findViewById(android.R.id.list);
        spinner = (Spinner) findViewById(R.id.Spinner01);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int to, long arg3) {
                // A move runs only after the order button has set from and another row is picked.
                // InsertAfter reorders the DB, and the default index is reset to -1 so
                // createTableView recomputes it from the moved DB flags.
                if(from > -1){
                    if(from != to){
                        DataBase database = new DataBase(DeviceList.this);
                        database.InsertAfter(from, to);
                        statusInit();
                        m_defaultDevice_Index = -1;
                        m_device_Table = createTableView();
                        setListAdapter(m_deviceTableAdapter);
                        database.close();
                        from = -1;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200, 73, 107, 154), PorterDuff.Mode.SRC_ATOP);
        // These casts need each button background to be a StateListDrawable.
        StateListDrawable drwBackground_add_Btn = (StateListDrawable)add_Btn.getBackground();
        StateListDrawable drwBackground_edit_Btn = (StateListDrawable)edit_Btn.getBackground();
        StateListDrawable drwBackground_import_Btn = (StateListDrawable)import_Btn.getBackground();
        StateListDrawable drwBackground_export_Btn = (StateListDrawable)export_Btn.getBackground();
        drwBackground_import_Btn.setColorFilter(deepgray);
        drwBackground_export_Btn.setColorFilter(deepgray);
        drwBackground_add_Btn.setColorFilter(deepgray);
        drwBackground_edit_Btn.setColorFilter(deepgray);

        add_Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                add_Btn_Function();
            }
        });
        edit_Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                edit_Btn_Function();
            }
        });
        import_Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                import_Btn_Function();
            }
        });
        export_Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                export_Btn_Function();
            }
        });
    }

    /**
     * Maps the current alarm notification to a device row by address; a result of 0 triggers a
     * second lookup by QR code. The row found is then opened in DeviceView.
     */
    public void reflection_enter_dev_Btn_Function() {
        DataBase deviceTableData = new DataBase(this);
        int dvr_index = deviceTableData.getDeviceIndexByAddress(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url);
        if(dvr_index == 0) {
        	dvr_index = deviceTableData.getDeviceIndexByQRcode(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
        }
        didSelectRowAtIndexPath(dvr_index);
        deviceTableData.close();
    }

    /**
     * Posts to the main thread once per second until the screen pauses or another checker replaces
     * this thread.
     */
    private void checkAlarmNotify() {
        while(m_isUIActive && Thread.currentThread() == m_check_thread) {
            showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The message handler runs on the main thread, so the alarm dialog can be shown from there.
     */
    Handler showAlarmNotifyMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ActivityCommonAction.showAlarmNotifyMsg(DeviceList.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
        }
    };

    /**
     * Adapter over m_device_Table with one item per row; the item id is simply the position.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return m_device_Table.size();
        }

        public Object getItem(int position) {
            return m_device_Table.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row. Because click listeners capture position at bind time, they act on the
         * row index the row had when it was last drawn.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.devicelist2, null);
                List = new DeviceList_contents();
                List.m_Device_State = (ImageView) convertView.findViewById(R.id.DeviceState);
                List.m_Device_State.getLayoutParams().width = ActivityCommonAction.DeviceList_state_icon_width_size;
                List.m_Device_State.getLayoutParams().height = ActivityCommonAction.DeviceList_state_icon_height_size;
                List.m_List_color = (LinearLayout) convertView.findViewById(R.id.LinearLayout01);
                List.m_List_color.getLayoutParams().height = ActivityCommonAction.DeviceList_Table_height;
                List.m_enterDeviceView_Btn = (Button) convertView.findViewById(R.id.enterDeviceView_Btn);
                List.m_enterDeviceView_Btn.getLayoutParams().width = ActivityCommonAction.DM_WIDTH * 2 / 3;
                List.m_enterDeviceView_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Table_height;
                List.m_enterEditDevice_Btn = (ImageButton) convertView.findViewById(R.id.enterEditDevice_Btn);
                List.m_enterEditDevice_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_icon_size;
                List.m_enterEditDevice_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_icon_size;
                List.m_deleteState_Btn = (ImageButton) convertView.findViewById(R.id.DeleteState);
                List.m_deleteState_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_icon_size;
                List.m_deleteState_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_icon_size;
                List.m_delete_Btn = (Button) convertView.findViewById(R.id.delete_Btn);
                List.m_delete_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Delete_icon_width_size;
                List.m_delete_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Delete_icon_height_size;
                convertView.setTag(List);
            } else {
                List = (DeviceList_contents) convertView.getTag();
            }

            if (nowSelectDevice == position && nowSelectDevice != -1) {
                List.m_List_color.setBackgroundColor(Color.BLUE);
            } else {
                List.m_List_color.setBackgroundColor(Color.WHITE);
            }

            // In edit mode row 0's delete button is disabled when its toggle is opened, so the
            // multiple-device row cannot be deleted.
            if (m_mode.equals(DeviceListMode.EditMode)) {
                List.m_deleteState_Btn.setVisibility(View.VISIBLE);
                if(position == 0 && rotate_num == position) {
                    List.m_delete_Btn.setEnabled(false);
                } else {
                    List.m_delete_Btn.setEnabled(true);
                }
                // Open toggle: the delete icon rotates, the edit button hides, and a red-tinted
                // delete button fades in.
                if (rotate_mode && rotate_num == position) {
                    List.m_deleteState_Btn.setAnimation(rotateAnimation);
                    List.m_deleteState_Btn.startAnimation(rotateAnimation);
                    rotateAnimation.setFillAfter(true);
                    List.m_enterEditDevice_Btn.setVisibility(View.GONE);
                    PorterDuffColorFilter red = new PorterDuffColorFilter(Color.argb(200, 255, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    StateListDrawable drwBackground_m_delete_Btn = (StateListDrawable)List.m_delete_Btn.getBackground();
                    drwBackground_m_delete_Btn.setColorFilter(red);
                    List.m_delete_Btn.setVisibility(View.VISIBLE);
                    List.m_delete_Btn.setAnimation(alpha);
                    List.m_delete_Btn.startAnimation(alpha);
                } else {
                    List.m_deleteState_Btn.clearAnimation();
                    List.m_delete_Btn.clearAnimation();
                    List.m_delete_Btn.setVisibility(View.GONE);
                    List.m_enterEditDevice_Btn.setVisibility(View.VISIBLE);
                }
            } else {
                List.m_enterEditDevice_Btn.setVisibility(View.VISIBLE);
                List.m_deleteState_Btn.clearAnimation();
                List.m_deleteState_Btn.setVisibility(View.GONE);
                List.m_delete_Btn.clearAnimation();
                List.m_delete_Btn.setVisibility(View.GONE);
            }

            View.OnClickListener deleteState_Btn_Function = new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Tapping another row moves the open toggle to it, and tapping the open row
                    // closes it, so at most one row is open at a time.
                    if (rotate_num != position) {
                        rotate_mode = true;
                        rotate_num = position;
                    } else {
                        rotate_mode = false;
                        rotate_num = -1;
                    }
                    m_deviceTableAdapter.notifyDataSetChanged();
                }
            };

            View.OnClickListener didSelectRowAtIndexPath = new View.OnClickListener() {
                public void onClick(View arg0) {
                    // In list mode row 0 first prepares its group through
                    // CreateMultipleDeviceData; other rows open DeviceView directly.
                    if (m_mode.equals(DeviceListMode.ListMode)) {
                        if(position == 0) {
                            CreateMultipleDeviceData(position);
                        } else {
                            nowSelectDevice = position;
                            didSelectRowAtIndexPath(position);
                        }
                    } else {
                        if (!rotate_mode) {

                        	// In edit mode a tap sets the default when none exists or clears it
                        	// when the current default is tapped. A tap on any other row changes
                        	// nothing but closes the toggle.
                        	if (m_defaultDevice_Index == -1) {
                                m_defaultDevice_Index = position;
                                updateDefaultDevice(m_defaultDevice_Index);
                            } else if (m_defaultDevice_Index == position) {
                                updateDefaultDevice(m_defaultDevice_Index);
                                m_defaultDevice_Index = -1;
                            }
                        }
                        rotate_mode = false;
                        rotate_num = -1;
                        m_deviceTableAdapter.notifyDataSetChanged();
                    }
                }
            };

            View.OnClickListener accessoryButtonTappedForRowWithIndexPath = new View.OnClickListener() {
                public void onClick(View arg0) {
                    if(m_mode.equals(DeviceListMode.ListMode)) {
                        accessoryButtonTappedWithDBIndex(position);
                    } else {
                        from = position;
                        adapter.notifyDataSetChanged();
                        spinner.setSelection(from);
                        spinner.performClick();
                    }
                }
            };

            View.OnClickListener commitDeleteListener = new View.OnClickListener() {
                public synchronized void onClick(View arg0) {
                    // The button is disabled before deleting so a second tap before the redraw
                    // cannot delete the row that moves into this index.
                    arg0.setEnabled(false);
                    commitDelete(position);
                }
            };

            // The state value is a drawable resource id stored as an Integer.
            List.m_Device_State.setBackgroundResource( (Integer) m_device_Table.get(position).get(STR_DEVICE_STATE));
            if (m_defaultDevice_Index == position && m_defaultDevice_Index != -1) {
                List.m_enterDeviceView_Btn.setText(STR_DEFAULT_DEVICE + (String) m_device_Table.get(position).get(STR_DEVICE_NAME));
            } else {
                List.m_enterDeviceView_Btn.setText((String) m_device_Table.get(position).get(STR_DEVICE_NAME));
            }
            if(m_mode.equals(DeviceListMode.EditMode)) List.m_enterEditDevice_Btn.setImageResource(R.drawable.order);
            else List.m_enterEditDevice_Btn.setImageResource(R.drawable.enter_edit_device);
            // Row 0 never shows the edit or order button, in either mode.
            if(position == 0) List.m_enterEditDevice_Btn.setVisibility(View.GONE);
            List.m_deleteState_Btn.setOnClickListener(deleteState_Btn_Function);
            List.m_enterDeviceView_Btn.setOnClickListener(didSelectRowAtIndexPath);
            List.m_enterEditDevice_Btn.setOnClickListener(accessoryButtonTappedForRowWithIndexPath);
            List.m_delete_Btn.setOnClickListener(commitDeleteListener);

            return convertView;
        }
    }

    /**
     * Prepares row 0 before it is opened. With no other devices it shows an alert. Otherwise it
     * copies a real device's settings into the DB record for the given row, fills or updates the
     * group positions, marks the group "Y" and opens DeviceView.
     */
    public void CreateMultipleDeviceData(int position) {
        Map<String, Object> cell = m_device_Table.get(position);
        if(m_device_Table.size() == 1 && cell.get(STR_DEVICE_NAME).equals(ActivityCommonAction.getResString(R.string.STR_MULTIPLE_DEVICE_NAME))) {
            m_noDeviceAlertDlg = noDVRDevice_alertDialog();
            m_noDeviceAlertDlg.show();
        }
        else {
            DataBase deviceTableData = new DataBase(this);
            MultipleDeviceData mdTableData = deviceTableData.getMultipleDeviceData(position);
            if(m_device_Table.size() > 1) {
                // The empty-name check uses the previous group id, before m_group_id is set to
                // position.
                if(mdTableData.m_have_data && !deviceTableData.IsAllDeviceNameEmptyForMDG(m_group_id)) {
                    m_group_id = position;
                    deviceTableData.UpdateEmptyDeviceNameForMDG(m_group_id);
					MultipleDeviceGroupData mdgTableData = deviceTableData.getMultipleDeviceGroupDataByPos(m_group_id, position);
                    int index;
					// Server-backed positions find their device through the server name; other
					// positions use their own device name.
					if("DVR/CMS Server".equals(mdgTableData.m_dev_type)) {
						index = deviceTableData.getDeviceIndexByName(mdgTableData.m_cms_server_name);
					}
                    else {
                    	index = deviceTableData.getDeviceIndexByName(mdgTableData.m_dev_name);
                    }
                    if(index != -1) {
                        DeviceData mdevice0 = deviceTableData.getDeviceData(position);
                        DeviceData device1 = deviceTableData.getDeviceData(index);
                        deviceTableData.copySingleDeviceData(device1, mdevice0);
						// Rewrites the DB record at position with the copied fields, an empty
						// address, camera count "32", view STR_DEFAULT_VIEWS[1] and an empty QR
						// code.
						deviceTableData.insertObject(position, mdevice0.m_dev_type, mdevice0.m_dev_name, "", String.valueOf(mdevice0.m_ctrl_port), 
							String.valueOf(mdevice0.m_data_port), mdevice0.m_username, mdevice0.m_password, (mdevice0.m_is_default_DVR==1)?"Y":"N", 
							mdevice0.m_video_stream, "32", Config_H.STR_DEFAULT_VIEWS[1], mdevice0.m_server_name, (mdevice0.m_rtsp?"Y":"N"), 
							String.valueOf(mdevice0.m_rtsp_port), mdevice0.m_ipcam_model, String.valueOf(mdevice0.m_onvif_port), "");
                    }
                }
                else {
                    DeviceData mdevice0 = deviceTableData.getDeviceData(position);
                    // With position 0, position + 1 is the first real device, and it is used when
                    // the group holds no data.
                    DeviceData device1 = deviceTableData.getDeviceData(position + 1);
                    deviceTableData.copySingleDeviceData(device1, mdevice0);
					deviceTableData.insertObject(position, mdevice0.m_dev_type, mdevice0.m_dev_name, "", String.valueOf(mdevice0.m_ctrl_port),
							String.valueOf(mdevice0.m_data_port), mdevice0.m_username, mdevice0.m_password, "N", 
							mdevice0.m_video_stream, "32", Config_H.STR_DEFAULT_VIEWS[1], mdevice0.m_server_name, (mdevice0.m_rtsp?"Y":"N"), 
							String.valueOf(mdevice0.m_rtsp_port), mdevice0.m_ipcam_model, String.valueOf(mdevice0.m_onvif_port), "");
					// A new group gets 36 positions that all show this device, with channel i on
					// page i/4.
					if(deviceTableData.GetMultipleDevicesGroupCount(m_group_id) == 0) {
                        for(int i = 0; i < 36; i++) {
                            deviceTableData.addMultipleDeviceGroupObject(String.valueOf(m_group_id), Config_H.STR_DEFAULT_VIEWS[1], String.valueOf(i / 4), 
                                device1.m_dev_name, String.valueOf(i), String.valueOf(i), device1.m_server_name, device1.m_dev_type, device1.m_rtsp?"Y":"N");
                        }
                    }
                    else {
                    	// In an existing group, positions with an empty name take this device, and
                    	// UpdateMultipleDeviceGroupAllCH is then applied to the group.
                    	deviceTableData.UpdateMDG_DeviceNameByDVR_Name(m_group_id, "", 
                    		device1.m_dev_name, device1.m_server_name, device1.m_dev_type, 
                    		device1.m_rtsp?"Y":"N");
                    	deviceTableData.UpdateMultipleDeviceGroupAllCH(m_group_id);
                    }

                }
                deviceTableData.insertMultipleDeviceObject(m_group_id, String.valueOf(m_group_id), "Y");
                deviceTableData.close();
                nowSelectDevice = position;
                didSelectRowAtIndexPath(position);
            }
        }
    }

    /**
     * Builds the alert shown when the multiple-device row is opened with no other devices; its OK
     * button only closes it.
     */
    private AlertDialog noDVRDevice_alertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ALERT);
        builder.setMessage(R.string.MULTIPLE_DEVICE_ALERT);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(getResources().getText(R.string.OK),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }
        );
        return builder.create();
    }

    /**
     * Tears down the service, MapCtrl and the STUN clients, then kills the process, so nothing
     * after this call runs.
     */
    private void closeApp() {
        stopAlarmNotificationService();
        MapCtrl.DeleteObjAll();
        MapCtrl.DisconnectAllGraph();
        MapCtrl.StopRunning();
        StunClientP2PList.closeAllStunClient();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Stops the polling loops and drops dialog and import data. The process is ended only when
     * MapCtrl reports the closing state, which the back key sets.
     */
    protected void onDestroy() {
        super.onDestroy();
        setLeaveStatus();
        reloadEnable = false;
        export_builder.setView(null);
        export_builder = null;
        import_builder = null;
        filename_et = null;
        m_filename_list = null;
        int i;
        if (m_sortDevListData != null) {
            if (m_sortDevListData.size() > 0 ) {
                for(i = m_sortDevListData.size() - 1; i >= 0; i--) {
                    m_sortDevListData.get(i).clear();
                    m_sortDevListData.remove(i);
                }
            }
            m_sortDevListData = null;
        }
        if(MapCtrl.GetIsClosing()){
            closeApp();
        }
    }

    /**
     * Back marks MapCtrl as closing before finishing, so onDestroy goes on to closeApp; other keys
     * get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MapCtrl.SetCloseState();
            finish();
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    /**
     * Clears the highlight and allows the loops again. If viewWillAppear and the block below both
     * start a checker, the later assignment makes the earlier one exit.
     */
    protected void onResume() {
        super.onResume();
        nowSelectDevice = -1;
        m_stop_connect = false;
        viewWillAppear();
        if(!m_isUIActive) {
            m_isUIActive = true;
            checkStatus();
        }
    }

    /**
     * Stops the alarm checker and any reload during its next pass. The polling loops themselves
     * keep running until setLeaveStatus.
     */
    protected void onPause() {
        super.onPause();
        m_isUIActive = false;
        reloadEnable = false;
    }

    /**
     * This runs before onResume. An add appends the new last DB row, an edit rebuilds the whole
     * list, and a return from DeviceView clears its flags and shuts down its connections, decoders
     * and workers before onResume restarts the polling.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case ADD_DEVICE:
                if(resultCode != Activity.RESULT_CANCELED) {
                	addTableViewItem(m_device_Table);
                }
                break;
            case EDIT_DEVICE:
                if(resultCode != Activity.RESULT_CANCELED) {
                    m_device_Table = createTableView();
                    setListAdapter(m_deviceTableAdapter);
                }
                break;
            case DEVICEVIEW: {
	            	Log.i("DeviceList", "DeviceList Back_from_DeviceView");
	            	m_isGoToDeviceView = false;
	    	    	stopRetryFlag = false;
	    	        MapCtrl.DisconnectDeviceAll();
	    	        MapCtrl.DeleteObjAll();
	    	        RTSPConnectList.closeALLRTSPLiveCH();
	    	        VideoSynchronization.stopPutVideo();
	    	        ONVIFDeviceProfileList.removeDeviceProfilesData();
	    	        H264Decoder.H264Thread_Close();
	    	        GPSReciver.GPSThread_Close();
	    	    	break;
                }
            default:
                break;
        }
    }

    /**
     * Returns a path ending in "/". When external storage is not mounted it falls back to
     * "/sdcard/".
     */
    public static String getSdcardPath() {
        boolean sdCardExist = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        String s = "/sdcard/";
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();
            s = sdDir.toString() + "/";
        }
        return s;
    }

    /**
     * Renames the old folder to the new one under the storage root; renameTo's result is not
     * checked, so a failed move goes unnoticed.
     */
    public static void moveFileDirectory(String old_dir, String new_dir) {
    	File from = new File(getSdcardPath() + old_dir);
        File to = new File(getSdcardPath() + new_dir);
        if (from != null && to != null)
        from.renameTo(to);
    }

}
