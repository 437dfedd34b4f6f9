/*
 * Shows a screen prefilled from the starting intent with a device's name, address and control
 * port, plus a default data port, user name and password. OK builds a DeviceData from the fields,
 * with the name given an _Unregister suffix. It passes that record with false to
 * ActivityCommonAction.ConnectToRegisterAlarmNotify and closes with RESULT_OK. Cancel and the back
 * key close with RESULT_CANCELED.
 */
package velvitro.tw.com.auviss;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class UnregisterNotification extends Activity {
	
	private String      m_device_name;
	private String      m_device_url;
    private int         m_ctrl_port;
	/**
	 * Copied unchanged into the DeviceData on OK; it has no field on screen.
	 */
	private String      m_qr_code;

	private TextView    m_deviceName_textView;
	private EditText    m_address_textField;
	private EditText	m_controlPort_textField;
	private EditText	m_dataPort_textField;
	private EditText	m_userName_textField;
	private EditText	m_password_textField;
	
	private Button      m_cancel_Btn;
	private Button      m_ok_Btn;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.unregisternotification);
		
		ActivityCommonAction.AppInit(this);
		// Runs after setContentView, because findViewById searches the layout set there and would
		// return null before it.
		Init_Controls();

		// The intent must carry extras, or bundle is null; a missing ctrl_port reads as 0.
		Bundle bundle = this.getIntent().getExtras();
		
		m_device_name = bundle.getString("dev_name"); 
		m_device_url = bundle.getString("dev_url");
		m_ctrl_port = bundle.getInt("ctrl_port");
		m_qr_code = bundle.getString("qr_code");
		
		m_deviceName_textView.setText(m_device_name);
		m_address_textField.setText(m_device_url);
		m_controlPort_textField.setText(String.valueOf(m_ctrl_port));
		m_dataPort_textField.setText("68");
		m_userName_textField.setText("aa");
		m_password_textField.setText("11");
		return;
	}
	
	private void Init_Controls()
	{
		m_cancel_Btn = (Button) findViewById(R.id.cancel_Btn);
		// Layout widths are in pixels, and changing them here takes effect at the next layout
		// pass.
		m_cancel_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;

        m_ok_Btn = (Button) findViewById(R.id.ok_Btn);
        m_ok_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_ok_Btn_size;

		m_deviceName_textView = (TextView) findViewById(R.id.deviceName_textView);
		m_address_textField = (EditText) findViewById(R.id.address_textField);
		m_controlPort_textField = (EditText) findViewById(R.id.controlPort_textField);
		m_dataPort_textField = (EditText) findViewById(R.id.dataPort_textField);
		m_userName_textField = (EditText) findViewById(R.id.userName_textField);
		m_password_textField = (EditText) findViewById(R.id.password_textField);

        // The casts require both button backgrounds to be StateListDrawable, or a
        // ClassCastException is thrown.
        StateListDrawable drwBackground_m_cancel_Btn = (StateListDrawable)m_cancel_Btn.getBackground();
        StateListDrawable drwBackground_m_ok_Btn = (StateListDrawable)m_ok_Btn.getBackground();

        // Alpha is 200 of 255; SRC_ATOP paints the color only over the drawable's non-transparent
        // pixels, so the button keeps its shape.
        PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200, 73, 107, 154), PorterDuff.Mode.SRC_ATOP);
        
       	drwBackground_m_cancel_Btn.setColorFilter(deepgray);
       	drwBackground_m_ok_Btn.setColorFilter(deepgray);

		m_cancel_Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{
				cancel_Btn_Function();
			}
		});
		
		m_ok_Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{
				ok_Btn_Function();
			}
		});
		
	}
	
	private void ok_Btn_Function()
	{
		DeviceData devData = new DeviceData();
		
		// For example, a device named Door becomes Door_Unregister.
		devData.m_dev_name = m_device_name + "_Unregister";
		devData.m_ip_addr = m_address_textField.getText().toString();
	    // Both port fields must hold whole numbers; otherwise OK leaves the screen open.
	    try {
	        devData.m_ctrl_port = Integer.parseInt(m_controlPort_textField.getText().toString());
	        devData.m_data_port = Integer.parseInt(m_dataPort_textField.getText().toString());
	    } catch (NumberFormatException e) {
	        return;
	    }
	    // Reached only after both ports have parsed.
	    devData.m_username = m_userName_textField.getText().toString();
	    devData.m_password = m_password_textField.getText().toString();
	    devData.m_qrcode_string = m_qr_code;
		
		// The result is set and the screen finished only after this call returns.
		ActivityCommonAction.ConnectToRegisterAlarmNotify(false, devData);
       	
		setResult(RESULT_OK);
		finish();
	}
	
	private void cancel_Btn_Function()
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	
    	boolean ret = false;
		// Back is consumed and handled like Cancel; every other key goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			ret = true;
			cancel_Btn_Function();
		}
		
		if(ret == false)
			ret = super.onKeyDown(keyCode, event);
		
		return ret; 
    }
    
    @Override
	protected void onPause() 
	{
    	super.onPause();
	}
    
	
    @Override
    protected void onResume() {
       super.onResume();
    }
    

}
