/*
 * Edits one device record or creates a new one. onCreate reads a db_index extra, where -1 means a
 * new entry, and picks the layout. It wires the controls in Init_Controls and Set_Funtion_BTN,
 * then fills the form from DataBase with loadDevice or with defaults from newDevice. Spinner and
 * checkbox listeners keep the chosen type, stream, model and view in fields and show or hide table
 * rows by their position in tableRow_id. The OK handler validates the form and adds or overwrites
 * the record, the reboot button reboots the device on a background thread, and while m_checking
 * holds a polling thread asks the main thread once a second to run the shared alarm-notify check.
 */
package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

/**
 * Results go back to the caller through setResult: RESULT_OK after a successful save,
 * RESULT_CANCELED from the cancel button or the back key.
 */
public class EditDevice extends Activity {

	private CheckBox		m_autoConnect_uiswitch, m_cmsServer_uiswitch, m_rtsp_uiswitch, m_qrcode_uiswitch;
	private Button			m_ok_Btn, m_cancel_Btn, m_reboot_Btn, m_scan_Btn;
	private Spinner 		m_deviceType_spinner, m_videoStream_spinner, m_defaultView_spinner, m_ipcamModel_spinner;
	private EditText		m_deviceName_textField, m_address_textField, m_controlPort_textField, m_dataPort_textField, m_userName_textField, m_password_textField, m_numberofCameras_textField, m_rtspPort_textField, m_onvifPort_textField, m_qrcode_result_textField ;
    private ArrayAdapter<String> m_videoStream_adapter, m_defaultView_adapter, m_deviceType_adapter, m_ipcamModel_adapter;
    /**
     * One dialog reference is reused by the duplicate-name, camera-count and reboot dialogs; each
     * new dialog replaces the previous reference.
     */
    private AlertDialog   m_alertDlg = null;
    /**
     * Mirrors of the current spinner choices. The spinner listeners write them, loadDevice or
     * newDevice seed them, and the OK handler reads them instead of querying the spinners.
     */
    private String          m_Device_Type, m_Stream_Type, m_IPCAM_Model;
    /**
     * m_db_index is the record being edited, or -1 for a new one. m_group_id comes from the intent
     * and is passed on only when an existing record is saved.
     */
    private int    m_db_index, m_group_id = -1;

    /**
     * Holds exactly the name of the public method reflection_back_Btn_Function and is handed to
     * showAlarmNotifyMsg, so the string and the method name must be changed together.
     */
    private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
    /**
     * Request code for the ScanQRCode activity, matched again in onActivityResult.
     */
    private static final int    SCAN_QRCODE = 2;
    private static final int    UNREGISTER  = 3;

	/**
	 * The order of this array fixes the indices used elsewhere: 1 is the IPCAM model row, 4 the QR
	 * code text row, 5 the address row, 6 and 7 the port rows, and 17 the ONVIF port row.
	 * Inserting or reordering entries shifts every one of those.
	 */
	private int[] tableRow_id = new int[]{
			R.id.tableRow_deviceType,
			R.id.tableRow_ipcamModel,
			R.id.tableRow_deviceName,
			R.id.tableRow_QRCode,
			R.id.tableRow_QRCode_text,
			R.id.tableRow_address,
			R.id.tableRow_controlPort,
			R.id.tableRow_dataPort,
			R.id.tableRow_userName,
			R.id.tableRow_password,
			R.id.tableRow_numOfCamera,
			R.id.tableRow_defaultView,
			R.id.tableRow_videoStream,
			R.id.tableRow_cmsServer,
			R.id.tableRow_autoConnect,
			R.id.tableRow_rtspOption,
			R.id.tableRow_rtspPort,
			R.id.tableRow_ONVIFPort
	};

	/**
	 * Parallel to tableRow_id: m_tableRow[i] is the view for tableRow_id[i], filled at the start
	 * of Init_Controls.
	 */
	TableRow[] m_tableRow = new TableRow[tableRow_id.length];
	/**
	 * m_checking ends the polling loop. m_check_thread marks the one thread allowed to keep
	 * polling, so an older thread leaves its loop once checkStatus replaces it.
	 */
	private boolean m_checking;
	private volatile Thread m_check_thread;
	/**
	 * Static, so m_defaultView is shared by every EditDevice instance and keeps its value after
	 * this activity finishes.
	 */
	static int m_numberofCameras, m_defaultView;
	boolean m_isIPCAM = false;
	boolean m_is_load = false;


	/**
	 * Built on the main thread with the no-argument constructor, so it is bound to that thread's
	 * looper. Each message from the polling thread therefore runs showAlarmNotifyMsg on the UI
	 * thread with the UNREGISTER code.
	 */
	Handler showAlarmNotifyMsgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            ActivityCommonAction.showAlarmNotifyMsg(EditDevice.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes before
        // the layout is chosen.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_db_index = -1;
        Bundle 	bundle = getIntent().getExtras();
        // -1 marks a new device. Any other value is a record index that is read next to choose the
        // layout.
        m_db_index = bundle.getInt("db_index");
        if (m_db_index == -1) {
        	setContentView(R.layout.editdevice);

        }else{
        	// For an existing record, the stored type decides the layout before any view exists.
        	// IPCAM records get the ipcam layout, and m_isIPCAM also steers Init_Controls.
        	DataBase devTable = new DataBase(this);
      	    DeviceData thisDevice = devTable.getDeviceData(m_db_index);
      	    devTable.close();
      	    m_isIPCAM = thisDevice.m_dev_type.equals("IPCAM");
      	    if(m_isIPCAM){
      	    	setContentView(R.layout.editdevice_ipcam);
      	    }else{
      	    	setContentView(R.layout.editdevice);
      	    }
        }
        
        Log.i("EditDevice", "onCreate");

        ActivityCommonAction.AppInit(this);
        
        // Must run before loadDevice or newDevice, because both write into the views that
        // Init_Controls looks up.
        Init_Controls();
        Set_Funtion_BTN();

        m_group_id = bundle.getInt("Multiple Device Group ID");
        if (m_db_index != -1)   {
        	loadDevice(m_db_index);
        	// The name field now holds the stored name. Auto-connect for that device is switched
        	// off while it is being edited.
        	disconnectDevice(m_deviceName_textField.getText().toString());
        }
        else
        {
        	newDevice();
        }
        // m_checking is set before the thread starts, so the loop runs. onResume, which follows
        // onCreate, then sees true and does not start a second poller.
        m_checking = true;
        checkStatus();
	}

	/**
	 * Runs MapCtrl.SetAutoConnect on a new thread so the UI thread does not wait for it.
	 */
	private void disconnectDevice(final String dev_name) {
		Thread t = new Thread() {
		    public void run() {
		    	MapCtrl.SetAutoConnect(false, dev_name);
		    }
		};
		t.start();
	}

	/**
	 * Fills the form with defaults for a new record. The database is opened only to count the
	 * existing devices.
	 */
	private void newDevice()
    {
    	DataBase devTable = new DataBase(this);
        int count = devTable.GetDevicesCount();
        
        m_deviceType_spinner.setSelection(0);
        m_Device_Type = Config_H.STR_DEVICE_TYPE[0];
        
        m_ipcamModel_spinner.setSelection(0);
        m_IPCAM_Model = Config_H.STR_IPCAM_MODEL[0];

        // The suggested name uses the current device count; for example, three stored devices give
        // "DVR-3".
        m_deviceName_textField.setText("DVR-"+count);
    	m_address_textField.setText("");
    	m_controlPort_textField.setText("67");
    	m_dataPort_textField.setText("68");
    	m_userName_textField.setText("aa");
    	m_videoStream_spinner.setSelection(0);
    	m_Stream_Type = Config_H.STR_VIDEO_STREAMS[0];
    	m_password_textField.setText("11");
    	m_numberofCameras_textField.setText("32");
    	m_defaultView_spinner.setSelection(1);
    	m_defaultView = 4;
    	m_autoConnect_uiswitch.setChecked(false);
    	m_cmsServer_uiswitch.setChecked(false);
        m_rtsp_uiswitch.setChecked(false);
        m_rtspPort_textField.setText("554");
        // The RTSP port field, scan button and reboot button start disabled to match the unticked
        // RTSP and QR switches and the absence of a saved record.
        m_rtspPort_textField.setEnabled(false);
        m_onvifPort_textField.setText("80");
        m_scan_Btn.setEnabled(false);
        m_qrcode_uiswitch.setChecked(false);
        m_reboot_Btn.setEnabled(false);
    	
        // Kept at -1 so the OK handler adds a new record instead of overwriting one.
        m_db_index = -1;
        devTable.close();
    }
    
	/**
	 * Copies record loadNum into the form and the m_ fields. It then sets m_db_index, so a later
	 * save overwrites this record.
	 */
	private void loadDevice(int loadNum){
		m_is_load = true;
    	DataBase devTable = new DataBase(this); 
		DeviceData thisDevice = devTable.getDeviceData(loadNum);
		try {
			m_Device_Type = thisDevice.m_dev_type;
			// Only the first two device types map to spinner positions; any other stored type
			// shows position 0. The catch covers a null type and falls back to the first type.
			if (m_Device_Type.equals(Config_H.STR_DEVICE_TYPE[0])) {
				m_deviceType_spinner.setSelection(0);
			}else if (m_Device_Type.equals(Config_H.STR_DEVICE_TYPE[1])) {
				m_deviceType_spinner.setSelection(1);
			}else{
				m_deviceType_spinner.setSelection(0);
			}
		} catch (Exception e) {
			m_Device_Type = Config_H.STR_DEVICE_TYPE[0];
			m_deviceType_spinner.setSelection(0);
		}
		
		try {
			m_IPCAM_Model = thisDevice.m_ipcam_model;
			// An empty model is treated as the first model. The loop then finds its spinner
			// position, and a model not in STR_IPCAM_MODEL also falls back to position 0.
			if (m_IPCAM_Model.equals("")) {
				m_IPCAM_Model = Config_H.STR_IPCAM_MODEL[0];
            }
			
            int j = 0;
            boolean b_set_model = false;
            for (j=0; j<Config_H.STR_IPCAM_MODEL.length; j++ ) {
                if (m_IPCAM_Model.equals(Config_H.STR_IPCAM_MODEL[j]) ) {
                    m_ipcamModel_spinner.setSelection(j);
                    b_set_model = true;
                    break;
                }
            }
            if (!b_set_model)   {
                m_IPCAM_Model = Config_H.STR_IPCAM_MODEL[0];
                m_ipcamModel_spinner.setSelection(0);
            }

		} catch (Exception e) {
			m_IPCAM_Model = Config_H.STR_IPCAM_MODEL[0];
            m_ipcamModel_spinner.setSelection(0);
		}

    	
		m_deviceName_textField.setText(thisDevice.m_dev_name);
		m_address_textField.setText(thisDevice.m_ip_addr);
		m_controlPort_textField.setText(String.valueOf(thisDevice.m_ctrl_port));
		m_dataPort_textField.setText(String.valueOf(thisDevice.m_data_port));
		m_userName_textField.setText(thisDevice.m_username);
		m_password_textField.setText(thisDevice.m_password);
		m_autoConnect_uiswitch.setChecked(thisDevice.m_auto_connnect);	
		// Only "DVR" and "CMS Server" set the CMS switch; any other type leaves it as it was.
		if("DVR".equals(thisDevice.m_dev_type)){
			m_cmsServer_uiswitch.setChecked(false);
		}else if("CMS Server".equals(thisDevice.m_dev_type)){
			m_cmsServer_uiswitch.setChecked(true);
		}
    	m_rtsp_uiswitch.setChecked(thisDevice.m_rtsp);
    	// The RTSP port field is editable only while the RTSP switch is ticked, as the switch
    	// listener also enforces.
    	if(m_rtsp_uiswitch.isChecked()){
    		m_rtspPort_textField.setEnabled(true);
    	}else{
    		m_rtspPort_textField.setEnabled(false);
    	}
    	m_rtspPort_textField.setText(String.valueOf(thisDevice.m_rtsp_port));
    	m_onvifPort_textField.setText(String.valueOf(thisDevice.m_onvif_port));
    	
        // Ticking the QR switch here fires its listener, which shows the QR row and hides the
        // address and port rows. A non-empty stored QR string therefore switches the form to QR
        // mode.
        if(thisDevice.m_qrcode_string.equals("")){
        	m_qrcode_uiswitch.setChecked(false);
        }else{
        	m_qrcode_uiswitch.setChecked(true);
        }
        m_qrcode_result_textField.setText(thisDevice.m_qrcode_string);

    	try {
    		m_Stream_Type = thisDevice.m_video_stream;
    		// Any stored stream other than the first entry maps to spinner position 1.
    		if (m_Stream_Type.equals(Config_H.STR_VIDEO_STREAMS[0])) {
                m_videoStream_spinner.setSelection(0);
            } else {
            	m_videoStream_spinner.setSelection(1);
            }
		} catch (Exception e) {
			m_Stream_Type = Config_H.STR_VIDEO_STREAMS[0];
			m_videoStream_spinner.setSelection(0);
		}
		
		try {
			m_defaultView = thisDevice.m_default_view;
			// The stored view number is compared as text with each STR_DEFAULT_VIEWS entry. With
			// no match, the spinner keeps its current position while m_defaultView keeps the
			// stored value.
			if ( String.valueOf(m_defaultView).equals(Config_H.STR_DEFAULT_VIEWS[0])) {
				m_defaultView_spinner.setSelection(0);
			} else if ( String.valueOf(m_defaultView).equals(Config_H.STR_DEFAULT_VIEWS[1]) ) {
				m_defaultView_spinner.setSelection(1);
			} else if ( String.valueOf(m_defaultView).equals(Config_H.STR_DEFAULT_VIEWS[2]) ) {
				m_defaultView_spinner.setSelection(2);
			} else if ( String.valueOf(m_defaultView).equals(Config_H.STR_DEFAULT_VIEWS[3]) ) {
				m_defaultView_spinner.setSelection(3);
			}
		} catch (Exception e) {
			// On failure both the field and the spinner fall back to entry 1 of STR_DEFAULT_VIEWS.
			m_defaultView = Integer.parseInt(Config_H.STR_DEFAULT_VIEWS[1]);
			m_defaultView_spinner.setSelection(1);
		}
		m_numberofCameras_textField.setText(String.valueOf(thisDevice.m_number_of_cameras));
		m_reboot_Btn.setEnabled(true);
		m_db_index = loadNum;
		devTable.close();
    }

    /**
     * Opens the QR scanner for a result; the code comes back in onActivityResult under
     * SCAN_QRCODE.
     */
    private void scan_Btn_Function()
    {
    	m_scan_Btn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(EditDevice.this, ScanQRCode.class );
                startActivityForResult( intent, SCAN_QRCODE );
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch( requestCode)
        {
        case SCAN_QRCODE:
        	// Any result other than RESULT_CANCELED is expected to carry a "qrcode" string extra.
        	// It lands in the read-only QR text field.
        	if (resultCode != RESULT_CANCELED) {
        		String str_qrcode = data.getExtras().getString("qrcode");
        		m_qrcode_result_textField.setText(str_qrcode);
        	}
            break;
        default:
            break;
        }
    }

    /**
     * Handed by name to showAlarmNotifyMsg through REFLECTION_FUNCTION_NAME. It delegates to
     * cancel_Btn_Function, which installs the cancel button's click handler.
     */
    public void reflection_back_Btn_Function()
    {
        cancel_Btn_Function();
    }

	/**
	 * Starts a new polling thread and records it as the current one before starting it, so the
	 * loop's identity check passes from the first pass.
	 */
	private void checkStatus() {
		Thread t = new Thread() {
		    public void run() {
		    	checkAlarmNotify();
		    }
		};
		m_check_thread = t;
		t.start();
	}
	
	private void checkAlarmNotify(){
		// Stops when m_checking goes false, or when another checkStatus call has made a newer
		// thread the current one.
		while (m_checking && Thread.currentThread() == m_check_thread) {
			showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
			try {
				// One request per second. An interrupt is only printed and the loop carries on.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Polling is stopped before finishing, so the loop exits at its next check.
	 */
	private void cancel_Btn_Function(){
    	m_cancel_Btn.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View arg0) {
    			m_checking = false;
        		EditDevice.this.setResult(RESULT_CANCELED);
        		EditDevice.this.finish();

    		}
    	});		
		
	}
	
    /**
     * Validates the form, builds an NSMutableArray of string values and writes it with addObject
     * (new) or insertObject (existing). It then returns RESULT_OK; a failed check shows an alert
     * and keeps the activity open.
     */
    private void ok_Btn_Function()
    {
    	m_ok_Btn.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View arg0) {
    			DataBase devTable = new DataBase(EditDevice.this);
    	    	int count = devTable.GetDevicesCount();
    	    	boolean Is_repeat = false;
                // Device names are read from column 2 into an array sized to the current device
                // count.
                String[] devNameList = new String[count];
                devTable.getDBColumnValueList(devNameList, true, 2);

                for (int i = 0; i < count; i++)    {
                    // The position equal to m_db_index is skipped so an edited record may keep its
                    // own name. For a new record (-1) nothing is skipped.
                    if (i == m_db_index)
                        continue;
                    if (m_deviceName_textField.getText().toString().equals(devNameList[i])) {
                        m_alertDlg = new AlertDialog.Builder(EditDevice.this).create();
                        m_alertDlg.setTitle(R.string.ALERT);
                        m_alertDlg.setMessage(ActivityCommonAction.getResString(R.string.STR_DEVICE_NAME_DUP_MSG));
                        m_alertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int n) {
                            }
                        });
                        m_alertDlg.show();
                        devTable.close();
                        return;
                    }
                }

                // The camera count must be non-empty and within 1..32. The empty check comes first
                // so parseInt never sees an empty string; for example, "33" and "0" are both
                // rejected with the same message.
                if (( m_numberofCameras_textField.getText().toString().equals("")) || (Integer.parseInt(m_numberofCameras_textField.getText().toString()) > 32) || ( Integer.parseInt(m_numberofCameras_textField.getText().toString()) < 1)) {
                	m_alertDlg = new AlertDialog.Builder(EditDevice.this).create();
                	
                    m_alertDlg.setTitle(R.string.ALERT);
                    m_alertDlg.setMessage(ActivityCommonAction.getResString(R.string.STR_NUMBER_OF_CAMERAS32_ERROR_MSG));
                    
                    m_alertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int n) {
                        	
                        }
                    });
                    m_alertDlg.show();
                    devTable.close();
                    return;
                }

                Log.i("EditDeivce","m_deviceName_textField.getText().toString="+m_deviceName_textField.getText().toString());
                NSMutableArray saveData = new NSMutableArray();

                saveData.deviceName = m_deviceName_textField.getText().toString();
                
                // The CMS switch overrides the spinner type and reuses the device name as the
                // server name; otherwise the server name is empty.
                if(m_cmsServer_uiswitch.isChecked()){
                	saveData.deviceType = "CMS Server";
                	saveData.serverName = saveData.deviceName;
                }else{
                	saveData.deviceType = m_Device_Type;
                	saveData.serverName = "";
                }
                
                // The IPCAM model is saved only for IPCAM devices.
                if(m_Device_Type.equals("IPCAM")){
                	saveData.ipcam_model = m_IPCAM_Model;
                }else{
                	saveData.ipcam_model = "";
                }
                
                // When a QR code is present, the address is saved empty; the typed address is kept
                // only without a QR code.
                if(m_qrcode_result_textField.getText().toString().equals("")){
                	saveData.address = m_address_textField.getText().toString();
                }else{
                	saveData.address = "";
                }
                saveData.controlPort = m_controlPort_textField.getText().toString();
                saveData.dataPort = m_dataPort_textField.getText().toString();
                saveData.userName = m_userName_textField.getText().toString();
                saveData.videoStream = m_Stream_Type;
                saveData.password = m_password_textField.getText().toString();
                // is_default_DVR is "1" only when exactly one record existed before this save.
                if (count == 1) {
                    saveData.is_default_DVR = "1";
                }
                else {
                    saveData.is_default_DVR = "0";
                }
                saveData.number_of_Cameras = m_numberofCameras_textField.getText().toString();
                saveData.default_view = Integer.toString(m_defaultView);
                // IPCAM records always save one camera and view "1", whatever the form shows.
                if(saveData.deviceType.equals("IPCAM")){
                	saveData.default_view = "1";
                	saveData.number_of_Cameras = "1";
                }

                if(m_autoConnect_uiswitch.isChecked()){
                	saveData.autoConnect = "Y";
                }else{
                	saveData.autoConnect = "N";
                }
                if(m_rtsp_uiswitch.isChecked()){
                	saveData.is_rtsp = "Y";
                }else{
                	saveData.is_rtsp ="N";
                }
                
                // IPCAM records always save RTSP as "Y", overriding the switch.
                if(saveData.deviceType.equals("IPCAM")){
                	saveData.is_rtsp = "Y";
                }
                
                saveData.rtsp_port = m_rtspPort_textField.getText().toString();
                saveData.onvif_port = m_onvifPort_textField.getText().toString();
                
                // IPCAM records never keep a QR code. Unticking the switch also fires its
                // listener, which clears the QR text and restores the address rows.
                if(m_Device_Type.equals("IPCAM")){
                	m_qrcode_uiswitch.setChecked(false);
                	saveData.qr_code = "";
                }else{
                	if(m_qrcode_uiswitch.isChecked()){
         	   			saveData.qr_code = m_qrcode_result_textField.getText().toString();
         	   		}else{
         	   			saveData.qr_code = "";
         	   		}
                }
                
                // Both comparisons read the stored record before anything is written, so they
                // compare the form with the old values.
                boolean isChangeData = isDeviceDataChange(m_db_index, saveData);
    	    	boolean isAddressChange = isDeviceAddressChange(m_db_index, saveData);
    	    	
                if (!Is_repeat) {
                	if (m_db_index == -1)
                        devTable.addObject (saveData.deviceType,saveData.deviceName, saveData.address, saveData.controlPort, saveData.dataPort, saveData.userName, saveData.password, saveData.autoConnect, saveData.videoStream, saveData.is_default_DVR, saveData.number_of_Cameras, saveData.default_view, saveData.serverName, saveData.is_rtsp, saveData.rtsp_port, saveData.ipcam_model, saveData.onvif_port, saveData.qr_code);
                    else  {
                    	DeviceData thisDevice = devTable.getDeviceData(m_db_index);
                    	// Group entries keyed by the old name are updated when the name changed,
                    	// or when any field checked by isDeviceDataChange differs.
                    	if(thisDevice.m_dev_name.equals(saveData.deviceName) == false){
                    		devTable.UpdateMDG_DeviceNameByDVR_Name(m_group_id, thisDevice.m_dev_name,saveData.deviceName,saveData.serverName,saveData.deviceType,saveData.is_rtsp);
                    	}else{
                    		if(isChangeData){
                    			devTable.UpdateMDG_DeviceNameByDVR_Name(m_group_id, thisDevice.m_dev_name,saveData.deviceName,saveData.serverName,saveData.deviceType,saveData.is_rtsp);
                    		}
                    	}
                        // On an address change, the in-memory old record gets an "_Unregister"
                        // suffix. For non-IPCAM devices it is passed to
                        // ConnectToRegisterAlarmNotify with false. The database row itself is
                        // overwritten next by insertObject.
                        if(isAddressChange){
                        	thisDevice.m_dev_name = thisDevice.m_dev_name + "_Unregister";
                        	if(!thisDevice.m_dev_type.equals("IPCAM")){
                        		ActivityCommonAction.ConnectToRegisterAlarmNotify(false, thisDevice);
                        	}
                        }
                        // Overwrites the record at m_db_index. Unlike addObject, it takes no
                        // is_default_DVR value.
                        devTable.insertObject (m_db_index, saveData.deviceType,saveData.deviceName, saveData.address, saveData.controlPort, saveData.dataPort, saveData.userName, saveData.password, saveData.autoConnect, saveData.videoStream, saveData.number_of_Cameras, saveData.default_view, saveData.serverName,saveData.is_rtsp, saveData.rtsp_port, saveData.ipcam_model, saveData.onvif_port, saveData.qr_code);
                    }
                    devTable.close();
                    EditDevice.this.setResult(RESULT_OK);
                    EditDevice.this.finish();
                }
    		}
        });
    }
    
    /**
     * Returns true if any of type, name, address, ports, user, password or RTSP flag differ from
     * the stored record. Ports are compared as text with the stored integers, so a stored 67
     * against a typed "067" counts as a change.
     */
    private boolean isDeviceDataChange(int dvr_index, NSMutableArray saveData){
    	boolean isChange = false;
    	DataBase db = new DataBase(EditDevice.this);
    	DeviceData DvrData = db.getDeviceData(dvr_index);
    	if(saveData.deviceType.equals(DvrData.m_dev_type)==false){
    		isChange = true;
    	}
    	if(saveData.deviceName.equals(DvrData.m_dev_name)==false){
    		isChange = true;
    	}
    	if(saveData.address.equals(DvrData.m_ip_addr)==false){
    		isChange = true;
    	}
    	if(saveData.controlPort.equals(String.valueOf(DvrData.m_ctrl_port))== false){
    		isChange = true;
    	}
    	if(saveData.dataPort.equals(String.valueOf(DvrData.m_data_port))==false){
    		isChange = true;
    	}
    	if(saveData.userName.equals(DvrData.m_username)==false){
    		isChange = true;
    	}
    	if(saveData.password.equals(DvrData.m_password)==false){
    		isChange = true;
    	}
    	// The stored RTSP boolean is mapped to the same "Y"/"N" form the OK handler builds.
    	String str_isRtsp = DvrData.m_rtsp?"Y":"N";
    	if(saveData.is_rtsp.equals(str_isRtsp)==false){
    		isChange = true;
    	}
    	db.close();
    	return isChange;
    }
    
    /**
     * Compares only the address, which may be empty when a QR code was used, with the stored
     * address.
     */
    private boolean isDeviceAddressChange(int dvr_index, NSMutableArray saveData){
    	boolean isChange = false;
    	DataBase db = new DataBase(EditDevice.this);
    	DeviceData DvrData = db.getDeviceData(dvr_index);
    	if(saveData.address.equals(DvrData.m_ip_addr)==false){
    		isChange = true;
    	}
    	db.close();
    	return isChange;
    }
    
    /**
     * Layout for the non-first device type: shows the IPCAM model and ONVIF port rows, shows the
     * address row for IPCAM, and hides the port, camera, view, stream, CMS, auto-connect, RTSP and
     * QR rows.
     */
    private void hide_EditDevice_Option_for_AMTK(){
    	int[] hideOption = new int[]{
    			R.id.tableRow_controlPort,
    			R.id.tableRow_dataPort,
    			R.id.tableRow_numOfCamera,
    			R.id.tableRow_defaultView,
    			R.id.tableRow_videoStream,
    			R.id.tableRow_cmsServer,
    			R.id.tableRow_autoConnect,
    			R.id.tableRow_rtspOption,
    			R.id.tableRow_QRCode,
    			R.id.tableRow_QRCode_text
    			};
    	// Init_Controls calls this before it looks up the reboot button, so the button may still
    	// be null.
    	if(null != m_reboot_Btn){
    		m_reboot_Btn.setVisibility(View.GONE);
    	}
    	// Index 1 is the IPCAM model row and 17 the ONVIF port row.
    	m_tableRow[1].setVisibility(View.VISIBLE);
    	m_tableRow[17].setVisibility(View.VISIBLE);
    	if( null != m_Device_Type)
    	if("IPCAM".equals(m_Device_Type)){
    		m_tableRow[5].setVisibility(View.VISIBLE);
    	}
    	// Rows are matched by resource id rather than by index. The address row is not in
    	// hideOption, so its visibility is left as set above.
    	for(int i=0; i<tableRow_id.length; i++){
    		for(int j=0; j<hideOption.length; j++){
    			if(tableRow_id[i] == hideOption[j]){
    				m_tableRow[i].setVisibility(View.GONE);
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Layout for the first device type: every row except the IPCAM model and ONVIF rows is shown,
     * then the QR switch decides between QR mode and the address and port rows.
     */
    private void show_all_EditDevice_Option(){
    	if(null != m_reboot_Btn){
    		m_reboot_Btn.setVisibility(View.VISIBLE);
    	}
    	for(int i=0; i<tableRow_id.length; i++){
    		// Rows 1 and 17 only apply to the other device type.
    		if(i == 1 || i == 17){
    			m_tableRow[i].setVisibility(View.GONE);
    		}else{
    			m_tableRow[i].setVisibility(View.VISIBLE);
    		}
    			
    	}
    	// During Init_Controls this runs before the QR checkbox is looked up, so the QR block is
    	// skipped there and left to the checkbox listener later.
    	if(null != m_qrcode_uiswitch){
    		if(m_qrcode_uiswitch.isChecked()){
    			//QRCode
    			m_tableRow[4].setVisibility(View.VISIBLE);
    			//addressBy
	   			m_tableRow[5].setVisibility(View.GONE);
	   			//controleport
	   			m_tableRow[6].setVisibility(View.GONE);
	   			//dataport
	   			m_tableRow[7].setVisibility(View.GONE);
	   			m_scan_Btn.setEnabled(true);
    		}else{
  			   	//QRCode
    			m_tableRow[4].setVisibility(View.GONE);
    			//addressBy
	   			m_tableRow[5].setVisibility(View.VISIBLE);
	   			//controleport
	   			m_tableRow[6].setVisibility(View.VISIBLE);
	   			//dataport
	   			m_tableRow[7].setVisibility(View.VISIBLE);
	   			m_scan_Btn.setEnabled(false);
	   			m_qrcode_result_textField.setText("");
    		}
    	}
    }

    /**
     * The reboot button only opens a confirmation dialog; the reboot itself starts from the
     * dialog's OK button.
     */
    private void reboot_Btn_Function() {

    	m_reboot_Btn.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View arg0) {
    	    	alertView();
    		}
    	});
    }
    
    private void alertView(){

    	final String name = m_deviceName_textField.getText().toString();
	    final String ip = m_address_textField.getText().toString();
    	
    	// A port field that does not parse leaves its value at 0.
    	int txt_ctrl_port = 0;
    	int txt_data_port = 0;

    	try {
    		txt_ctrl_port = Integer.parseInt(m_controlPort_textField.getText().toString());
    	}catch (Exception e) {
    		
    	}

    	try {
    		txt_data_port = Integer.parseInt(m_dataPort_textField.getText().toString());
    	}catch (Exception e) {
    		
    	}
    	
    	// The values are captured when the dialog is built. The reboot thread therefore uses the
    	// form as it was when reboot was pressed, not later edits or the stored record.
    	final long ctrl_port = txt_ctrl_port;
    	final long data_port = txt_data_port;
	    final String userName = m_userName_textField.getText().toString();
	    final String password = m_password_textField.getText().toString();
    	
    	m_alertDlg = new AlertDialog.Builder(EditDevice.this).create();

    	m_alertDlg.setTitle(R.string.REBOOT);
    	m_alertDlg.setMessage(ActivityCommonAction.getResString(R.string.STR_REBOOT_MSG));
    	
    	m_alertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface d, int n) {
    			
    			Thread t = new Thread() {
        		    public void run() {
        		    	
        		    	// An existing MapCtrl connection is reused when it reports a value above
        		    	// 0. Otherwise a standalone GraphCtrl connection is built just for the
        		    	// reboot.
        		    	if (MapCtrl.IsDeviceConnected(name) > 0) {
        		    		
            		    	MapCtrl.Reboot(name);
            		    	
        		    	}
        		    	else {
        		    		
        		    		// The order matters: device, ports and user are set before
        		    		// AutoConnect_Device, and Reboot is sent only after it.
        		    		GraphCtrl gc_ptr = new GraphCtrl();
        		    		gc_ptr.SetDevice(name, ip);
        					gc_ptr.SetDevicePort(ctrl_port, data_port);
        					gc_ptr.SetUser(userName, password);
        					gc_ptr.AutoConnect_Device();
        					gc_ptr.Reboot();
        		    		
        		    	}
        		    	
        		    }
        		};
        		t.start();
    		}
    	});
    	
    	m_alertDlg.setButton2(getResources().getText(R.string.CANCEL), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface d, int n) {
    		}
    	});

    	m_alertDlg.show();
    }

    /**
     * Keeps the RTSP, CMS and QR switches mutually exclusive: ticking one unticks the other two,
     * while unticking one leaves the others alone.
     */
    private void Set_Funtion_BTN() {

    	m_rtsp_uiswitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){  
            @Override 
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
            		if (isChecked) {  
                	m_cmsServer_uiswitch.setChecked(!isChecked);
                	m_qrcode_uiswitch.setChecked(!isChecked);
                }

                // The RTSP port field follows the switch both ways, so it is editable only while
                // RTSP is ticked.
                m_rtspPort_textField.setEnabled(isChecked);
            }  
        });
    	
    	m_cmsServer_uiswitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					m_rtsp_uiswitch.setChecked(!isChecked);
					m_qrcode_uiswitch.setChecked(!isChecked);
					
				}
			}
		});
			
    	// Unticking QR here is also reached indirectly when the RTSP or CMS switch is ticked,
    	// through their setChecked calls.
    	m_qrcode_uiswitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					//QRCode
					m_tableRow[4].setVisibility(View.VISIBLE);
					//addressBy
					m_tableRow[5].setVisibility(View.GONE);
					//controleport
					m_tableRow[6].setVisibility(View.GONE);
					//dataport
					m_tableRow[7].setVisibility(View.GONE);
					m_scan_Btn.setEnabled(true);
					
					m_cmsServer_uiswitch.setChecked(!isChecked);
					m_rtsp_uiswitch.setChecked(!isChecked);
				}else{
					//QRCode
					m_tableRow[4].setVisibility(View.GONE);
					//addressBy
					m_tableRow[5].setVisibility(View.VISIBLE);
					//controleport
					m_tableRow[6].setVisibility(View.VISIBLE);
					//dataport
					m_tableRow[7].setVisibility(View.VISIBLE);
					m_scan_Btn.setEnabled(false);
					// Clearing the text makes the OK handler save the typed address and an empty
					// QR code.
					m_qrcode_result_textField.setText("");
				}
			}
		});
    }
    
    
    /**
     * Looks up every view, applies the layout for m_isIPCAM, sizes and tints the buttons, attaches
     * adapters and listeners to the four spinners, and finally installs the click handlers.
     */
    private void Init_Controls() 
    {
    	// Rows come first because hide_EditDevice_Option_for_AMTK and show_all_EditDevice_Option
    	// index into m_tableRow.
    	for (int i=0; i < tableRow_id.length; i++){
    		m_tableRow[i] = (TableRow) findViewById(tableRow_id[i]);
    	}
    	if(m_isIPCAM){
    		hide_EditDevice_Option_for_AMTK();
    	}else{
    		show_all_EditDevice_Option();
    	}
		
        m_cancel_Btn = (Button) findViewById(R.id.cancel_Btn);
        m_cancel_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
        m_cancel_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;

        m_reboot_Btn = (Button) findViewById(R.id.reboot_Btn);
        m_reboot_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
        m_reboot_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;
        
        if(m_isIPCAM){
        	m_reboot_Btn.setVisibility(View.GONE);
        }else{
        	m_reboot_Btn.setVisibility(View.VISIBLE);
        }
        m_ok_Btn = (Button) findViewById(R.id.ok_Btn);
        m_ok_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_ok_Btn_size;
        m_ok_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_ok_Btn_size;

    	m_deviceName_textField = (EditText) findViewById(R.id.deviceName_textField);
    	m_address_textField = (EditText) findViewById(R.id.address_textField);
    	m_controlPort_textField = (EditText) findViewById(R.id.controlPort_textField);
    	m_dataPort_textField = (EditText) findViewById(R.id.dataPort_textField);
    	m_userName_textField = (EditText) findViewById(R.id.userName_textField);
    	m_password_textField = (EditText) findViewById(R.id.password_textField);
    	m_numberofCameras_textField = (EditText) findViewById(R.id.numberofCameras_textField);
    	m_autoConnect_uiswitch = (CheckBox) findViewById(R.id.autoConnect_uiswitch);
    	m_cmsServer_uiswitch = (CheckBox) findViewById(R.id.cmsServer_uiswitch);
    	m_rtsp_uiswitch = (CheckBox) findViewById(R.id.rtsp_uiswitch);
    	m_rtspPort_textField = (EditText) findViewById(R.id.rtspPort_textField);
    	m_onvifPort_textField = (EditText) findViewById(R.id.onvifPort_textField);
    	m_videoStream_spinner = (Spinner) findViewById(R.id.videoStream_spinner);
    	
    	m_qrcode_uiswitch = (CheckBox) findViewById(R.id.qr_uiswitch);
    	m_qrcode_result_textField = (EditText) findViewById(R.id.QR_Code_textField);
    	m_scan_Btn = (Button) findViewById(R.id.scan_Btn);
    	// The QR text field cannot be typed into; it is filled from a scan result or a loaded
    	// record.
    	m_qrcode_result_textField.setEnabled(false);
    	
    	// The localized labels are written into this two-slot array, so STR_VIDEO_STREAMS must
    	// have at most two entries. INT_VIDEO_STREAMS must have at least as many entries as
    	// STR_VIDEO_STREAMS.
    	String[] TMP_VIDEO_STREAMS = {"Extra", "Record"};
    	for (int i = 0; i < Config_H.STR_VIDEO_STREAMS.length; i++) { 
    	    TMP_VIDEO_STREAMS[i] = ActivityCommonAction.getResString(Config_H.INT_VIDEO_STREAMS[i]);
    	} 
    	m_videoStream_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TMP_VIDEO_STREAMS);
		m_videoStream_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_videoStream_spinner.setAdapter(m_videoStream_adapter);
		m_videoStream_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The spinner position indexes STR_VIDEO_STREAMS, so the stored value is the
				// unlocalized name rather than the displayed label.
				m_Stream_Type = Config_H.STR_VIDEO_STREAMS[arg2];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});      

    	
    	m_defaultView_spinner = (Spinner) findViewById(R.id.defaultView_spinner);
		m_defaultView_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Config_H.STR_DEFAULT_VIEWS);
		m_defaultView_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_defaultView_spinner.setAdapter(m_defaultView_adapter);
		m_defaultView_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
	        	// Each STR_DEFAULT_VIEWS entry must parse as an integer, since the choice is
	        	// stored as a number.
	        	m_defaultView = Integer.parseInt(Config_H.STR_DEFAULT_VIEWS[arg2]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		m_deviceType_spinner = (Spinner) findViewById(R.id.deviceType_spinner);
		m_deviceType_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Config_H.STR_DEVICE_TYPE);
		m_deviceType_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_deviceType_spinner.setAdapter(m_deviceType_adapter);
		// Position 0 gives the full form. Any other type ticks RTSP, which through its listener
		// unticks CMS and QR, then switches to the reduced layout.
		m_deviceType_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				m_Device_Type = Config_H.STR_DEVICE_TYPE[arg2];
				if(m_Device_Type.equals(Config_H.STR_DEVICE_TYPE[0])){
					show_all_EditDevice_Option();
				}else{
					if(null != m_rtsp_uiswitch)
						m_rtsp_uiswitch.setChecked(true);
					hide_EditDevice_Option_for_AMTK();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
    	
		m_ipcamModel_spinner = (Spinner) findViewById(R.id.ipcamModel_spinner);
    	m_ipcamModel_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Config_H.STR_IPCAM_MODEL);
    	m_ipcamModel_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	m_ipcamModel_spinner.setAdapter(m_ipcamModel_adapter);
    	m_ipcamModel_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				m_IPCAM_Model = Config_H.STR_IPCAM_MODEL[arg2];
				
				// The ONVIF port field is editable only when the chosen model is "ONVIF".
				if (m_IPCAM_Model.equals("ONVIF") && ( null != m_onvifPort_textField)) {
					m_onvifPort_textField.setEnabled(true);
				} else {
					m_onvifPort_textField.setEnabled(false);
				}
			
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		// The casts require the three button backgrounds to be StateListDrawable.
		StateListDrawable drwBackground_m_cancel_Btn = (StateListDrawable)m_cancel_Btn.getBackground();
		StateListDrawable drwBackground_m_reboot_Btn = (StateListDrawable)m_reboot_Btn.getBackground();
		StateListDrawable drwBackground_m_ok_Btn     = (StateListDrawable)m_ok_Btn.getBackground();
		
		// One tint filter is shared by all three buttons, drawn over each background with
		// SRC_ATOP.
		PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200,73,107,154), PorterDuff.Mode.SRC_ATOP);
		
		drwBackground_m_cancel_Btn.setColorFilter(deepgray);
		drwBackground_m_reboot_Btn.setColorFilter(deepgray);
		drwBackground_m_ok_Btn.setColorFilter(deepgray);
		
        // The click handlers are attached last, after every field they read has been assigned.
        cancel_Btn_Function();
        reboot_Btn_Function();
        ok_Btn_Function();
        scan_Btn_Function();
		
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean useSuper = false;
		Log.i("EditDeivce", "onKeyDown keycode=" + keyCode);

		switch (keyCode) {
			// Back returns RESULT_CANCELED and finishes, and reports the key as handled without
			// calling the superclass. Unlike the cancel button, it does not clear m_checking,
			// which onPause does instead.
			case KeyEvent.KEYCODE_BACK:
				EditDevice.this.setResult(RESULT_CANCELED);
				this.finish();
				
				useSuper = true;
				
				break;
				
			default:
				
				break;
		}
		// Keys other than back go to the default Activity handling.
		if(!useSuper)
			useSuper = super.onKeyDown(keyCode, event);
		
		return useSuper;
	}

    @Override
	protected void onPause() {
		super.onPause();

        // Stops the poller whenever the activity leaves the foreground; onResume restarts it.
        m_checking = false;
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// A new thread starts only when polling had stopped, so the resume right after onCreate
    	// does not start a second one.
    	if (!m_checking){
            m_checking = true;
    		checkStatus();
    	}
    }   
    
}
