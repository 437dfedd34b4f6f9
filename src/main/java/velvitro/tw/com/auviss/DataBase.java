/*
 * Keeps the app's device list and its multi-view layout in an SQLite database through
 * SQLiteOpenHelper. Three tables are used: a device table, a table of group rows, and a slot table
 * holding one row per split-window position with the device and channel shown there. onCreate
 * seeds a Custom/Multiple device row and one group row, and onUpgrade walks each version step from
 * the stored version up to the current one. Most public methods get the helper's database, run one
 * unordered full-table query, pick a row by its position in that result, write back through the
 * row's _id, and close the database before returning. Callers therefore pass positions, not ids,
 * and the shared static ContentValues is cleared before each use.
 */
package velvitro.tw.com.auviss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate on first open and onUpgrade when the
 * stored version is below DATABASE_VERSION. getReadableDatabase and getWritableDatabase return the
 * helper's cached database, so a close in one method closes the instance any other holder is
 * using, and the next get call reopens it.
 */
public class DataBase extends SQLiteOpenHelper {

	/**
	 * Column names of the device table. Cursor reads below use fixed indices 0 to 18: 1 type, 2
	 * name, 3 address, 4 and 5 ports, 6 user, 7 password, 8 auto-connect, 9 stream, 10 default
	 * flag, 11 view, 12 cameras, 13 server, 14 RTSP flag, 15 RTSP port, 16 model, 17 ONVIF port,
	 * 18 QR code. Those indices follow the column order in DATABASE_CREATE_SQL.
	 */
	public interface DVR_DataBase {
		/**
		 * onUpgrade repeats this table name as a literal in its ALTER statements, so renaming the
		 * table means changing those strings as well.
		 */
		public static final String Table_Name = "DVR_DataBase";
		public static final String ID = "_id";
		public static final String Device_Type = "Device_Type";
		public static final String Device_Name = "Device_Name";
		public static final String Address = "Address";
		public static final String Control_Port = "Control_Port";
		public static final String Data_Port = "Data_Port";
		public static final String User_Name = "User_Name";
		public static final String Password = "Password";
		public static final String Auto_Connect_State = "Auto_COnnect";
		public static final String Video_Stream = "Video_Stream";
		public static final String Is_Default_DVR = "Is_Default_DVR";
		public static final String Default_View = "Default_View";
		public static final String Number_of_Cameras = "Number_of_Cameras";

		public static final String Server_Name = "Server_Name";

		public static final String Is_RTSP_Stream = "Is_RTSP_Stream";
		public static final String RTSP_Port = "RTSP_Port";
		public static final String IPCAM_Model = "IPCAM_Model";
		public static final String ONVIF_Port = "ONVIF_Port";
		
		public static final String QRCode_String = "QR_Code";
		
	}
	
	/**
	 * Column names of the group row table. Each row holds a group id, the name of the table
	 * holding that group's slots, the fixed device name Custom/Multiple and a Y or N flag for
	 * whether the group has slot data. Cursor reads use index 1 for the group id, 2 for the table
	 * name, 3 for the device name and 4 for the flag.
	 */
	public interface MultipleDevice_DataBase {
		public static final String Table_Name = "MultipleDevice_DataBase";
		public static final String ID = "_ID";
		public static final String Group_ID = "Group_id";
		public static final String Group_Table_Name = "Group_Table_Name";
		public static final String Device_Name = "Device_Name";
		public static final String Have_Data = "Have_Data";
	}

	/**
	 * Column names of the slot table of group 0. Cursor reads use index 1 for the group id, 2 for
	 * the split count, 3 for the page, 4 for the device name, 5 for the camera id, 6 for the
	 * position, 7 for the server name, 8 for the device type and 9 for the RTSP flag.
	 */
	public interface MultipleDeviceGroup_DataBase {
		/**
		 * The ALTER statements in onUpgrade spell this table name out literally, so the two must
		 * stay in step.
		 */
		public static final String Table_Name = "MultipleDeviceGroup_DataBase_0";
		public static final String ID = "_id";
		public static final String Group_ID = "Group_id";
		public static final String Number_of_Split_Windows = "Number_of_Split_Windows";
		public static final String Page_Number_of_4_Split_Windows = "Page_Number_of_4_Split_Windows";
		public static final String Device_Name = "Device_Name";
		public static final String Camera_ID = "Camera_id";
		public static final String Position_Index = "Position_Index";
		
		public static final String CMS_Server_Name = "CMS_Server";
		public static final String DVR_Type = "DVR_Type";
		
		public static final String Is_RTSP_Stream = "Is_RTSP_Stream";
	}

	private static final String DATABASE_NAME = "DVR_db";
	/**
	 * Raising this makes the framework call onUpgrade with the old number. A new schema change
	 * needs a matching if (oldVersion <= n) block there, so that every older database passes
	 * through it.
	 */
	private static final int DATABASE_VERSION = 8;
	/**
	 * Every column is text not null, so numbers are stored as text and each insert must supply
	 * every column. SQLiteDatabase.insert reports a violated constraint by returning -1 instead of
	 * throwing.
	 */
	private static final String DATABASE_CREATE_SQL = "CREATE TABLE "
			+ DVR_DataBase.Table_Name + " (" + DVR_DataBase.ID
			+ " INTEGER primary key autoincrement, " + DVR_DataBase.Device_Type
			+ " text not null, " + DVR_DataBase.Device_Name + " text not null, "
			+ DVR_DataBase.Address + " text not null, "
			+ DVR_DataBase.Control_Port + " text not null, "
			+ DVR_DataBase.Data_Port + " text not null, "
			+ DVR_DataBase.User_Name + " text not null, "
			+ DVR_DataBase.Password + " text not null, "
			+ DVR_DataBase.Auto_Connect_State + " text not null, "
			+ DVR_DataBase.Video_Stream + " text not null , "
			+ DVR_DataBase.Is_Default_DVR + " text not null, "
			+ DVR_DataBase.Default_View + " text not null, "
			+ DVR_DataBase.Number_of_Cameras + " text not null , "

			+ DVR_DataBase.Server_Name + " text not null , "

			+ DVR_DataBase.Is_RTSP_Stream + " text not null , "
			+ DVR_DataBase.RTSP_Port + " text not null , "
			+ DVR_DataBase.IPCAM_Model + " text not null , "
			+ DVR_DataBase.ONVIF_Port + " text not null , "

			+ DVR_DataBase.QRCode_String + " text not null );";
	
	/**
	 * Group row table; the version-3 upgrade step creates it with this same string.
	 */
	private static final String MULTIPLE_DEVICE_DATABASE_CREATE_SQL = "CREATE TABLE "
			+ MultipleDevice_DataBase.Table_Name + " ("
			+ MultipleDevice_DataBase.ID
			+ " INTEGER primary key autoincrement, "
			+ MultipleDevice_DataBase.Group_ID + " text not null, "
			+ MultipleDevice_DataBase.Group_Table_Name + " text not null, "
			+ MultipleDevice_DataBase.Device_Name + " text not null, "
			+ MultipleDevice_DataBase.Have_Data + " text not null );";

	/**
	 * Built from the newest column set. The version-3 upgrade step uses this same string, so a
	 * slot table created during an upgrade already has the columns that the version-4 and
	 * version-5 steps later try to add.
	 */
	private static final String MULTIPLE_DEVICE_GROUP_DATABASE_CREATE_SQL = "CREATE TABLE "
			+ MultipleDeviceGroup_DataBase.Table_Name
			+ " ("
			+ MultipleDeviceGroup_DataBase.ID
			+ " INTEGER primary key autoincrement, "
			+ MultipleDeviceGroup_DataBase.Group_ID
			+ " text not null, "
			+ MultipleDeviceGroup_DataBase.Number_of_Split_Windows
			+ " text not null, "
			+ MultipleDeviceGroup_DataBase.Page_Number_of_4_Split_Windows
			+ " text not null, "
			+ MultipleDeviceGroup_DataBase.Device_Name
			+ " text not null, "
			+ MultipleDeviceGroup_DataBase.Camera_ID
			+ " text not null, "
			+ MultipleDeviceGroup_DataBase.Position_Index
			+ " text not null , "
			+ MultipleDeviceGroup_DataBase.CMS_Server_Name
			+ " text not null, "
			+ MultipleDeviceGroup_DataBase.DVR_Type
			+ " text not null , "
			+ MultipleDeviceGroup_DataBase.Is_RTSP_Stream + " text not null );";

	/**
	 * Final and 0, so every group row and slot row the code writes carries group id 0.
	 */
	private final int m_group_id = 0;

	/**
	 * Only names the database and its current version. Tables are created or migrated on the first
	 * get*Database call, not here.
	 */
	public DataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once for a new database. It creates all three tables, seeds one group row with
	 * Have_Data N pointing at the slot table, and seeds one device row named Custom/Multiple. The
	 * slot table starts empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_SQL);
		db.execSQL(MULTIPLE_DEVICE_DATABASE_CREATE_SQL);
		db.execSQL(MULTIPLE_DEVICE_GROUP_DATABASE_CREATE_SQL);

		// value is the static ContentValues shared by the whole class, so it is cleared before
		// each batch of puts to keep keys from an earlier use out of this insert.
		value.clear();
		value.put(MultipleDevice_DataBase.Group_ID, String.valueOf(m_group_id));
		value.put(MultipleDevice_DataBase.Group_Table_Name,
				MultipleDeviceGroup_DataBase.Table_Name);
		value.put(MultipleDevice_DataBase.Device_Name,
				"Custom/Multiple");
		value.put(MultipleDevice_DataBase.Have_Data, "N");
		db.insert(MultipleDevice_DataBase.Table_Name, null, value);

		// Insert default Multiple device
		value.clear();
		value.put(DVR_DataBase.Device_Type, "DVR");
		value.put(DVR_DataBase.Device_Name, "Custom/Multiple");
		value.put(DVR_DataBase.Address, "");
		value.put(DVR_DataBase.Control_Port, "67");
		value.put(DVR_DataBase.Data_Port, "68");
		value.put(DVR_DataBase.User_Name, "aa");
		value.put(DVR_DataBase.Password, "11");
		value.put(DVR_DataBase.Auto_Connect_State, "N");
		value.put(DVR_DataBase.Video_Stream,
				Config_H.STR_VIDEO_STREAMS[0]);
		value.put(DVR_DataBase.Is_Default_DVR, "0");
		value.put(DVR_DataBase.Default_View,
				Config_H.STR_DEFAULT_VIEWS[1]);
		// Passed as an int into a text column. The text affinity stores it as the text 36, which
		// later getInt and getString reads both handle.
		value.put(DVR_DataBase.Number_of_Cameras, 36);

		value.put(DVR_DataBase.Server_Name, "");

		value.put(DVR_DataBase.Is_RTSP_Stream, "N");
		value.put(DVR_DataBase.RTSP_Port, "554");
		value.put(DVR_DataBase.IPCAM_Model, "");
		value.put(DVR_DataBase.ONVIF_Port, "80");

		value.put(DVR_DataBase.QRCode_String, "");
		
		db.insert(DVR_DataBase.Table_Name, null, value);

	}

	/**
	 * The steps are separate ifs rather than else-ifs, so an old database runs every later step in
	 * order; for example, oldVersion 5 runs the steps for 5, 6 and 7. AlterTable swallows
	 * failures, so a column that already exists is skipped and the step goes on.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion <= 1) {
			// ADD COLUMN appends at the end. Adding columns in the same order as the create
			// statement keeps the fixed cursor indices valid for upgraded databases.
			AlterTable(db, "alter table DVR_DataBase add COLUMN Video_Stream text");
			ContentValues defaultValue = new ContentValues();
			defaultValue.put("Video_Stream", "Extra");
			// An empty where clause updates every row, giving existing devices a value for the new
			// column.
			db.update("DVR_DataBase", defaultValue, "", null);
		}
		
		if (oldVersion <= 2) {
			AlterTable(db, "alter table DVR_DataBase add COLUMN Is_Default_DVR text");
			AlterTable(db, "alter table DVR_DataBase add COLUMN Default_View text");
			AlterTable(db, "alter table DVR_DataBase add COLUMN Number_of_Cameras text");
			ContentValues defaultValue = new ContentValues();
			defaultValue.put("Is_Default_DVR", "0");
			defaultValue.put("Default_View", "4");
			defaultValue.put("Number_of_Cameras", "16");
			db.update("DVR_DataBase", defaultValue, "", null);
		}

		// Adds the group tables and makes sure the device table begins with a Custom/Multiple row,
		// then seeds slots from the first real device.
		if (oldVersion <= 3) {
			boolean is_multi_found, err_found = false;
			Cursor cursor;
			String WHERE;

			// If the group row table cannot be created, for instance because it exists already,
			// err_found skips the whole block. The group row insert and the device reordering
			// therefore run at most once.
			try {
				db.execSQL(MULTIPLE_DEVICE_DATABASE_CREATE_SQL);
			} catch (Exception e) {
				err_found = true;
			}

			if (err_found == false) {
				int i, dev_count, multiple_dev_group_count;
				DeviceData device_data[] = null;

				value.clear();
				value.put(MultipleDevice_DataBase.Group_ID,
						String.valueOf(m_group_id));
				value.put(MultipleDevice_DataBase.Group_Table_Name,
						MultipleDeviceGroup_DataBase.Table_Name);
				value.put(MultipleDevice_DataBase.Device_Name,
						"Custom/Multiple");
				value.put(MultipleDevice_DataBase.Have_Data, "N");
				db.insert(MultipleDevice_DataBase.Table_Name, null, value);

				// 取得目前存於DVR_DataBase中的設備列表
				cursor = db.query(DVR_DataBase.Table_Name, null, null, null,
						null, null, null);
				// Takes a snapshot of every device before anything is deleted, reading only the 13
				// columns that exist at this version.
				dev_count = cursor.getCount();
				cursor.moveToFirst();

				device_data = new DeviceData[dev_count];

				for (i = 0; i < dev_count; i++) {
					cursor.moveToPosition(i);
					device_data[i] = new DeviceData();
					device_data[i].m_dev_type = cursor.getString(1);
					device_data[i].m_dev_name = cursor.getString(2);
					device_data[i].m_ip_addr = cursor.getString(3);
					device_data[i].m_ctrl_port = cursor.getInt(4);
					device_data[i].m_data_port = cursor.getInt(5);
					device_data[i].m_username = cursor.getString(6);
					device_data[i].m_password = cursor.getString(7);
					device_data[i].m_auto_connnect = cursor.getString(8)
							.equals("Y");
					device_data[i].m_video_stream = cursor.getString(9);
					device_data[i].m_is_default_DVR = cursor.getInt(10);
					device_data[i].m_default_view = cursor.getInt(11);
					device_data[i].m_number_of_cameras = cursor.getInt(12);
				}
				cursor.close();

				// With no devices stored, the table simply gets the Custom/Multiple row, and the
				// slot seeding below is skipped because dev_count is 0.
				if (dev_count == 0) {
					// Insert default Multiple device
					value.clear();
					value.put(DVR_DataBase.Device_Type, "");
					value.put(DVR_DataBase.Device_Name,
							"Custom/Multiple");
					value.put(DVR_DataBase.Address, "");
					value.put(DVR_DataBase.Control_Port, "67");
					value.put(DVR_DataBase.Data_Port, "68");
					value.put(DVR_DataBase.User_Name, "aa");
					value.put(DVR_DataBase.Password, "11");
					value.put(DVR_DataBase.Auto_Connect_State, "N");
					value.put(DVR_DataBase.Video_Stream,
							Config_H.STR_VIDEO_STREAMS[0]);
					value.put(DVR_DataBase.Is_Default_DVR, "0");
					value.put(DVR_DataBase.Default_View,
							Config_H.STR_DEFAULT_VIEWS[1]);
					value.put(DVR_DataBase.Number_of_Cameras, "32");
					db.insert(DVR_DataBase.Table_Name, null, value);
				}

				// Entered when the first stored row is a real device. Example: saved rows A and B
				// come back as Custom/Multiple, A, B, so A moves from position 0 to 1. Only
				// columns present at this version are written back.
				if (dev_count > 0 && device_data[0] != null
						&& !device_data[0].m_dev_name.equals("Custom/Multiple")) {
					is_multi_found = false;
					// 將DVR_DataBase中裡面的設備全部清除，用來將多畫面設備加到正確順序
					db.delete(DVR_DataBase.Table_Name, "", null);

					// 將多畫面設備加入到第一順位
					value.clear();
					value.put(DVR_DataBase.Device_Type, "");
					value.put(DVR_DataBase.Device_Name,
							"Custom/Multiple");
					value.put(DVR_DataBase.Address, "");
					value.put(DVR_DataBase.Control_Port, "67");
					value.put(DVR_DataBase.Data_Port, "68");
					value.put(DVR_DataBase.User_Name, "aa");
					value.put(DVR_DataBase.Password, "11");
					value.put(DVR_DataBase.Auto_Connect_State, "N");
					value.put(DVR_DataBase.Video_Stream,
							Config_H.STR_VIDEO_STREAMS[0]);
					value.put(DVR_DataBase.Is_Default_DVR, "0");
					value.put(DVR_DataBase.Default_View,
							Config_H.STR_DEFAULT_VIEWS[1]);
					value.put(DVR_DataBase.Number_of_Cameras, "32");
					db.insert(DVR_DataBase.Table_Name, null, value);

					// 將資料清除前，原本順序在後面的設備全部加回 DVR_DataBase 中
					for (i = 0; i < dev_count; i++) {
						value.clear();
						value.put(DVR_DataBase.Device_Type,
								device_data[i].m_dev_type);
						value.put(DVR_DataBase.Device_Name,
								device_data[i].m_dev_name);
						value.put(DVR_DataBase.Address, device_data[i].m_ip_addr);
						value.put(DVR_DataBase.Control_Port,
								String.valueOf(device_data[i].m_ctrl_port));
						value.put(DVR_DataBase.Data_Port,
								String.valueOf(device_data[i].m_data_port));
						value.put(DVR_DataBase.User_Name,
								device_data[i].m_username);
						value.put(DVR_DataBase.Password,
								device_data[i].m_password);
						value.put(DVR_DataBase.Auto_Connect_State,
								(device_data[i].m_auto_connnect == true ? "Y"
										: "N"));
						value.put(DVR_DataBase.Video_Stream,
								device_data[i].m_video_stream);
						value.put(DVR_DataBase.Is_Default_DVR,
								device_data[i].m_is_default_DVR == 1 ? "1" : "0");
						value.put(DVR_DataBase.Default_View,
								String.valueOf(device_data[i].m_default_view));
						value.put(
								DVR_DataBase.Number_of_Cameras,
								String.valueOf(device_data[i].m_number_of_cameras));

						db.insert(DVR_DataBase.Table_Name, null, value);
					}
				} else {
					// The first row already is Custom/Multiple, so real devices start at saved
					// index 1.
					is_multi_found = true;
				}

				// Creation may fail when the table already exists. The count that follows then
				// decides whether it already holds slots.
				try {
					db.execSQL(MULTIPLE_DEVICE_GROUP_DATABASE_CREATE_SQL);
				} catch (Exception e) {
				}
				cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
						null, null, null, null, null, null);
				multiple_dev_group_count = cursor.getCount();
				cursor.close();

				// Slots are seeded only into an empty table, and only when at least one real
				// device exists. That means at least two rows when Custom/Multiple was found, or
				// one row when it was not.
				if (multiple_dev_group_count == 0) {
					if ((is_multi_found == true && dev_count >= 2)
							|| (is_multi_found == false && dev_count >= 1)) {
						// Seeds 16 slots with camera id and position both equal to i and page i/4;
						// for example, slot 13 lands on page 3. Every slot shows the first real
						// device, taken from saved index 1 or 0 depending on where Custom/Multiple
						// sat.
						for (i = 0; i < 16; i++) {
							value.clear();
							value.put(MultipleDeviceGroup_DataBase.Group_ID,
									String.valueOf(m_group_id));
							value.put(
									MultipleDeviceGroup_DataBase.Number_of_Split_Windows,
									Config_H.STR_DEFAULT_VIEWS[1]);
							value.put(
									MultipleDeviceGroup_DataBase.Page_Number_of_4_Split_Windows,
									String.valueOf(i / 4));
							value.put(
									MultipleDeviceGroup_DataBase.Device_Name,
									device_data[is_multi_found == true ? 1 : 0].m_dev_name);
							value.put(MultipleDeviceGroup_DataBase.Camera_ID,
									String.valueOf(i));
							value.put(
									MultipleDeviceGroup_DataBase.Position_Index,
									String.valueOf(i));
							value.put(
									MultipleDeviceGroup_DataBase.Is_RTSP_Stream,
									device_data[is_multi_found == true ? 1 : 0].m_rtsp);
							db.insert(MultipleDeviceGroup_DataBase.Table_Name,
									null, value);
						}
					}
				}

				// Marks the group row as having data. It is found at position 0 of the group table
				// and updated through its own _ID.
				if (dev_count > 0) {
					cursor = db.query(MultipleDevice_DataBase.Table_Name, null,
							null, null, null, null, null);
					cursor.moveToPosition(0);
					WHERE = MultipleDevice_DataBase.ID + " = "
							+ cursor.getString(0);

					value.clear();
					value.put(MultipleDevice_DataBase.Group_ID,
							String.valueOf(m_group_id));
					value.put(MultipleDevice_DataBase.Group_Table_Name,
							MultipleDeviceGroup_DataBase.Table_Name);
					value.put(MultipleDevice_DataBase.Device_Name,
							"Custom/Multiple");
					value.put(MultipleDevice_DataBase.Have_Data, "Y");
					db.update(MultipleDevice_DataBase.Table_Name, value, WHERE,
							null);
				}
			}
		}
		
		// Adds the server name column, fills empty device types, and gives the slot table its
		// server and type columns.
		if (oldVersion <= 4) {
			/////// add Server_Name column
			AlterTable(db, "alter table DVR_DataBase add COLUMN Server_Name text");
			ContentValues c2 = new ContentValues();
			c2.put(DVR_DataBase.Server_Name, "");
			db.update(DVR_DataBase.Table_Name, c2, "", null);
			
			/////// empty Device_Type becomes DVR
			Cursor dev_cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null,
					null, null);
			dev_cursor.moveToFirst();			
			String WHERE;
			// Each pass runs the same update, setting every row whose Device_Type is empty to DVR.
			// The cursor only sets how many passes run.
			for (int i=0; i<dev_cursor.getCount(); i++) {
				ContentValues values = new ContentValues();
				values.put(DVR_DataBase.Device_Type, "DVR");
				WHERE = DVR_DataBase.Device_Type + " = ?";
				db.update(DVR_DataBase.Table_Name, values, WHERE, new String[] { "" });
				
				dev_cursor.moveToNext();
			}
			dev_cursor.close();
			
			// These columns already exist when the version-3 step created the slot table from the
			// current schema. AlterTable then ignores the failure, and the update below still
			// fills every slot with an empty server and type DVR.
			AlterTable(db, "alter table MultipleDeviceGroup_DataBase_0 add COLUMN CMS_Server text");
			AlterTable(db, "alter table MultipleDeviceGroup_DataBase_0 add COLUMN DVR_Type text");
			ContentValues c3 = new ContentValues();
			c3.put(MultipleDeviceGroup_DataBase.CMS_Server_Name, "");
			c3.put(MultipleDeviceGroup_DataBase.DVR_Type, "DVR");
			db.update(MultipleDeviceGroup_DataBase.Table_Name, c3, "", null);
		}
		
		// Adds the stream columns with RTSP off, RTSP port 554 and ONVIF port 80 for every
		// existing device. Every existing slot gets RTSP off as well.
		if (oldVersion <= 5) {
			AlterTable(db, "alter table DVR_DataBase add COLUMN Is_RTSP_Stream text");
			AlterTable(db, "alter table DVR_DataBase add COLUMN RTSP_Port text");
			AlterTable(db, "alter table DVR_DataBase add COLUMN IPCAM_Model text");
			AlterTable(db, "alter table DVR_DataBase add COLUMN ONVIF_Port text");
			ContentValues c2 = new ContentValues();
			c2.put(DVR_DataBase.Is_RTSP_Stream, "N");
			c2.put(DVR_DataBase.RTSP_Port, "554");
			c2.put(DVR_DataBase.IPCAM_Model, "");
			c2.put(DVR_DataBase.ONVIF_Port, "80");
			db.update(DVR_DataBase.Table_Name, c2, "", null);
			
			AlterTable(db, "alter table MultipleDeviceGroup_DataBase_0 add COLUMN Is_RTSP_Stream text");
			ContentValues c3 = new ContentValues();
			c3.put(MultipleDeviceGroup_DataBase.Is_RTSP_Stream, "N");
			db.update(MultipleDeviceGroup_DataBase.Table_Name, c3, "", null);
		}
		
        if (oldVersion <= 6) {
        	int i, dev_count;        	
			DeviceData device_data[] = null;
			Cursor cursor;
			String WHERE;
			boolean result;
			int multiple_dev_group_count;
			
			cursor = db.query(DVR_DataBase.Table_Name, null, null, null,
					null, null, null);
			// The first row returned gets its camera count set to 36, the same total that the slot
			// padding below reaches.
			result = cursor.moveToFirst();
			if (result == true) {
				WHERE = DVR_DataBase.ID + " = " + cursor.getString(0);
				ContentValues values = new ContentValues();
				values.put(DVR_DataBase.Number_of_Cameras, String.valueOf(36));
				db.update(DVR_DataBase.Table_Name, values, WHERE, null);
			}
	    	cursor.close();

			//MultipleDeviceGroup_DataBase
			cursor = db.query(DVR_DataBase.Table_Name, null, null, null,
					null, null, null);
			dev_count = 0;
			if (cursor != null) {
				dev_count = cursor.getCount();
				cursor.moveToFirst();
				
				// Reads only the first two rows, and only when there are at least two. Index 1 is
				// the device the new slots will show.
				device_data = new DeviceData[2];
				if (dev_count >= 2) {
					for (i = 0; i < 2; i++) {
						cursor.moveToPosition(i);
						device_data[i] = new DeviceData();
						device_data[i].m_dev_type = cursor.getString(1);
						device_data[i].m_dev_name = cursor.getString(2);
						device_data[i].m_ip_addr = cursor.getString(3);
						device_data[i].m_ctrl_port = cursor.getInt(4);
						device_data[i].m_data_port = cursor.getInt(5);
						device_data[i].m_username = cursor.getString(6);
						device_data[i].m_password = cursor.getString(7);
						device_data[i].m_auto_connnect = cursor.getString(8)
								.equals("Y");
						device_data[i].m_video_stream = cursor.getString(9);
						device_data[i].m_is_default_DVR = cursor.getInt(10);
						device_data[i].m_default_view = cursor.getInt(11);
						device_data[i].m_number_of_cameras = cursor.getInt(12);

						device_data[i].m_server_name = cursor.getString(13);

						device_data[i].m_rtsp = cursor.getString(14).equals("Y");
						device_data[i].m_rtsp_port = cursor.getInt(15);
						device_data[i].m_ipcam_model = cursor.getString(16);
						device_data[i].m_onvif_port = cursor.getInt(17);
					}
				}
				cursor.close();
			}

			cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
					null, null, null, null, null, null);
			if (cursor != null && dev_count < 2)
				cursor.close();
			// With at least two devices, the slot table is padded to 36 rows. Example: 16 existing
			// slots gain slots 16 to 35 on pages 4 to 8. Each new slot shows device row 1, its
			// server name, type and RTSP flag, with camera id and position equal to the slot
			// number.
			if (cursor != null && dev_count >= 2) {
				multiple_dev_group_count = cursor.getCount();
				cursor.close();
				if (multiple_dev_group_count < 36) {
					for (i = multiple_dev_group_count; i < 36; i++) {
						value.clear();
						value.put(MultipleDeviceGroup_DataBase.Group_ID,
								String.valueOf(m_group_id));
						value.put(
								MultipleDeviceGroup_DataBase.Number_of_Split_Windows,
								Config_H.STR_DEFAULT_VIEWS[1]);
						value.put(
								MultipleDeviceGroup_DataBase.Page_Number_of_4_Split_Windows,
								String.valueOf(i / 4));
						value.put(MultipleDeviceGroup_DataBase.Device_Name,
								device_data[1].m_dev_name);
						value.put(MultipleDeviceGroup_DataBase.Camera_ID,
								String.valueOf(i));
						value.put(MultipleDeviceGroup_DataBase.Position_Index,
								String.valueOf(i));

						value.put(MultipleDeviceGroup_DataBase.CMS_Server_Name,
								device_data[1].m_server_name);
						value.put(MultipleDeviceGroup_DataBase.DVR_Type,
								device_data[1].m_dev_type);

						value.put(MultipleDeviceGroup_DataBase.Is_RTSP_Stream,
								(device_data[1].m_rtsp == true ? "Y" : "N"));
						db.insert(MultipleDeviceGroup_DataBase.Table_Name,
								null, value);
					}
				}
				cursor.close();
			}
	    }
        
        // Adds the QR code column, empty for every existing device.
        if (oldVersion <= 7) {
			AlterTable(db, "alter table DVR_DataBase add COLUMN QR_Code text");
			ContentValues c2 = new ContentValues();
			c2.put(DVR_DataBase.QRCode_String, "");			
			db.update(DVR_DataBase.Table_Name, c2, "", null);
		}
        
	}
 
	/**
	 * Renames the name Multiple Device to Custom/Multiple in both the device table and the group
	 * row table. In each table the rename runs only when the first row returned carries that name,
	 * and the update then changes every row with that name. A SQLiteException is logged under this
	 * method's name and swallowed.
	 */
	public void changeMultipleDeviceName() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor, myCursor;
			ContentValues values;
			String WHERE;
			boolean result;

			cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null,
					null, null);
			WHERE = DVR_DataBase.Device_Name + " = ?";
			result = cursor.moveToFirst();
			if (result == true) {
				// Index 2 is the device name, and only the first row is examined.
				if (cursor.getString(2).equals("Multiple Device")) {
					values = new ContentValues();
					values.put(DVR_DataBase.Device_Name, "Custom/Multiple");
					db.update(DVR_DataBase.Table_Name, values, WHERE,
							new String[] { "Multiple Device" });
				}
			}
			cursor.close();			
			
			WHERE = MultipleDevice_DataBase.Device_Name + " = ?";
			myCursor = db.query(MultipleDevice_DataBase.Table_Name, null, null, null,
					null, null, null);
			result = myCursor.moveToFirst();
			if (result == true) {
				// Index 3 is the device name column of the group row table.
				if (myCursor.getString(3).equals("Multiple Device")) {
					values = new ContentValues();
					values.put(MultipleDevice_DataBase.Device_Name, "Custom/Multiple");
					db.update(MultipleDevice_DataBase.Table_Name, values, WHERE,
							new String[] { "Multiple Device" });
				}
			}
			myCursor.close();
			
			db.close();
			}catch (SQLiteException e) {
				Log.d("changeMultipleDeviceName", "database open error");
			}
	}

	/**
	 * Runs one SQL statement and discards any exception, so upgrade steps can add columns that may
	 * already exist without aborting onUpgrade.
	 */
	private void AlterTable(SQLiteDatabase db, String sQL) {
		try {
			db.execSQL(sQL);
		} catch (Exception e) {
		}

	}

	/**
	 * Returns an open cursor over the whole device table and closes nothing, so the caller must
	 * close the cursor. Methods here call it after getWritableDatabase, which hands back the same
	 * cached database, so their own db.close also covers it.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null,
				null, null, null, null);
		return cursor;
	}
	
	/**
	 * Counts every device row, so a Custom/Multiple row counts too.
	 */
	public int GetDevicesCount()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null,
				null, null, null, null);
		int dev_count = cursor.getCount();
		cursor.close();		
		db.close();
		return dev_count;
	}

	/**
	 * Counts all group rows.
	 */
	public int GetMultipleDevicesCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(MultipleDevice_DataBase.Table_Name,
				null, null, null, null, null, null);
		int multiple_dev_count = cursor.getCount();
		cursor.close();
		db.close();
		return multiple_dev_count;
	}

	/**
	 * group_id is not read; the count covers every row of the single slot table.
	 */
	public int GetMultipleDevicesGroupCount(int group_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);
		int multiple_dev_group_count = cursor.getCount();
		cursor.close();
		db.close();
		return multiple_dev_group_count;
	}

	/**
	 * Inserts a new device row and returns its row id, or -1 when the insert fails, for example
	 * when a null argument hits a not null column. The parameters run Is_Default_DVR,
	 * Number_of_Cameras, Default_View, which is not the column order, so callers must pass them in
	 * this order.
	 */
	public long addObject(String Device_Type, String Device_Name,
			String Address, String Control_Port, String Data_Port,
			String User_Name, String Password, String Auto_Connect,
			String Video_Stream, String Is_Default_DVR,
			String Number_of_Cameras, String Default_View,
			
			String Server_Name,
			
			String Is_RTSP_Stream, String RTSP_Port, String IPCAM_Model, String ONVIF_Port,
			String QR_Code
			) {
		SQLiteDatabase db = this.getWritableDatabase();		
		value.clear();
		value.put(DVR_DataBase.Device_Type, Device_Type);
		value.put(DVR_DataBase.Device_Name, Device_Name);
		value.put(DVR_DataBase.Address, Address);
		value.put(DVR_DataBase.Control_Port, Control_Port);
		value.put(DVR_DataBase.Data_Port, Data_Port);
		value.put(DVR_DataBase.User_Name, User_Name);
		value.put(DVR_DataBase.Password, Password);
		value.put(DVR_DataBase.Auto_Connect_State, Auto_Connect);
		value.put(DVR_DataBase.Video_Stream, Video_Stream);
		value.put(DVR_DataBase.Is_Default_DVR, Is_Default_DVR);
		value.put(DVR_DataBase.Default_View, Default_View);
		value.put(DVR_DataBase.Number_of_Cameras, Number_of_Cameras);
		
		value.put(DVR_DataBase.Server_Name, Server_Name);
		
		value.put(DVR_DataBase.Is_RTSP_Stream, Is_RTSP_Stream);
		value.put(DVR_DataBase.RTSP_Port, RTSP_Port);
		value.put(DVR_DataBase.IPCAM_Model, IPCAM_Model);
		value.put(DVR_DataBase.ONVIF_Port, ONVIF_Port);
		
		value.put(DVR_DataBase.QRCode_String, QR_Code);
		
		long mInt = db.insert(DVR_DataBase.Table_Name, null, value);
		db.close();
		return mInt;
	}

	/**
	 * Adds one slot row and returns its row id, or -1 on failure. Rtsp is stored as given, and the
	 * readers below treat only the text Y as on.
	 */
	public long addMultipleDeviceGroupObject(String Group_ID,
			String Number_of_Split_Windows,
			String Page_Number_of_4_Split_Windows, String Device_Name,
			String Camera_ID, String Position_Index,
			
			String CMS_Server_Name, String DVR_Type,
			
			String Rtsp) {
		SQLiteDatabase db = this.getWritableDatabase();
		value.clear();
		value.put(MultipleDeviceGroup_DataBase.Group_ID, Group_ID);
		value.put(MultipleDeviceGroup_DataBase.Number_of_Split_Windows,
				Number_of_Split_Windows);
		value.put(MultipleDeviceGroup_DataBase.Page_Number_of_4_Split_Windows,
				Page_Number_of_4_Split_Windows);
		value.put(MultipleDeviceGroup_DataBase.Device_Name, Device_Name);
		value.put(MultipleDeviceGroup_DataBase.Camera_ID, Camera_ID);
		value.put(MultipleDeviceGroup_DataBase.Position_Index, Position_Index);
		
		value.put(MultipleDeviceGroup_DataBase.CMS_Server_Name, CMS_Server_Name);
		value.put(MultipleDeviceGroup_DataBase.DVR_Type, DVR_Type);
		
		value.put(MultipleDeviceGroup_DataBase.Is_RTSP_Stream, Rtsp);
		long mInt = db.insert(MultipleDeviceGroup_DataBase.Table_Name,
				null, value);
		db.close();
		return mInt;
	}
	
	/**
	 * Overwrites every column except _id of the slot at position id in the unordered query. id
	 * must be a valid position, or getString on the cursor throws.
	 */
	public void insertMultipleDeviceGroupObject(int id, String Group_ID,
			String Number_of_Split_Windows,
			String Page_Number_of_4_Split_Windows, String Device_Name,
			String Camera_ID, String Position_Index,
			
			String CMS_Server_Name, String DVR_Type,
			
			String Rtsp) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor myCursor = db.query(
				MultipleDeviceGroup_DataBase.Table_Name, null, null, null, null,
				null, null);
		myCursor.moveToPosition(id);
		String WHERE = MultipleDeviceGroup_DataBase.ID + " = "
				+ myCursor.getString(0);

		value.clear();
		value.put(MultipleDeviceGroup_DataBase.Group_ID, Group_ID);
		value.put(MultipleDeviceGroup_DataBase.Number_of_Split_Windows,
				Number_of_Split_Windows);
		value.put(MultipleDeviceGroup_DataBase.Page_Number_of_4_Split_Windows,
				Page_Number_of_4_Split_Windows);
		value.put(MultipleDeviceGroup_DataBase.Device_Name, Device_Name);
		value.put(MultipleDeviceGroup_DataBase.Camera_ID, Camera_ID);
		value.put(MultipleDeviceGroup_DataBase.Position_Index, Position_Index);
		
		value.put(MultipleDeviceGroup_DataBase.CMS_Server_Name, CMS_Server_Name);
		value.put(MultipleDeviceGroup_DataBase.DVR_Type, DVR_Type);
		
		value.put(MultipleDeviceGroup_DataBase.Is_RTSP_Stream, Rtsp);
		db.update(MultipleDeviceGroup_DataBase.Table_Name, value, WHERE, null);
		myCursor.close();
		db.close();
	}
	
	/**
	 * Changes every slot that names old_dev_name either as its device or as its server. The where
	 * clause picks the Device_Name column when the device name matched, otherwise CMS_Server. Each
	 * update changes every row holding that value, not only the current one, and all matched rows
	 * get the same new name, server, type and RTSP flag. group_id is not read.
	 */
	public void UpdateMDG_DeviceNameByDVR_Name(int group_id,
			String old_dev_name, String new_dev_name, String cms_server_name,
			String dev_type, String rtsp) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor myCursor;
		String WHERE;
		Boolean result;
		int i;

		WHERE = MultipleDeviceGroup_DataBase.Device_Name + " = ?";
		myCursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);

		result = myCursor.moveToFirst();
		int count = myCursor.getCount();
		if (result == true) {
			for (i = 0; i < count; i++) {
				// Index 4 is the slot's device name and index 7 its server name.
				if (myCursor.getString(4).equals(old_dev_name)
						|| myCursor.getString(7).equals(old_dev_name)) {
					ContentValues values = new ContentValues();
					values.put(MultipleDeviceGroup_DataBase.Device_Name,
							new_dev_name);
					values.put(MultipleDeviceGroup_DataBase.CMS_Server_Name,
							cms_server_name);
					values.put(MultipleDeviceGroup_DataBase.DVR_Type, dev_type);
					values.put(MultipleDeviceGroup_DataBase.Is_RTSP_Stream,
							rtsp);

					if (myCursor.getString(4).equals(old_dev_name))
						WHERE = MultipleDeviceGroup_DataBase.Device_Name
								+ " = ?";
					else if (myCursor.getString(7).equals(old_dev_name))
						WHERE = MultipleDeviceGroup_DataBase.CMS_Server_Name
								+ " = ?";

					db.update(MultipleDeviceGroup_DataBase.Table_Name,
							values, WHERE,
							new String[] { old_dev_name });
				}
				myCursor.moveToNext();
			}
		}
		myCursor.close();
		db.close();
	}

	/**
	 * Sets each slot's camera id to its loop position. The update matches Position_Index to the
	 * counter, so slot 7 gets camera 7 only where each row's Position_Index equals its position in
	 * the query.
	 */
	public void UpdateMultipleDeviceGroupAllCH(int group_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor myCursor;
		String WHERE;
		Boolean result;
		int i;

		WHERE = MultipleDeviceGroup_DataBase.Position_Index + " = ?";
		myCursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);

		result = myCursor.moveToFirst();
		if (result == true) {
			int count = myCursor.getCount();
			for (i = 0; i < count; i++) {
				ContentValues values = new ContentValues();
				values.put(MultipleDeviceGroup_DataBase.Camera_ID, String.valueOf(i));

				db.update(MultipleDeviceGroup_DataBase.Table_Name,
						values, WHERE,
						new String[] { String.valueOf(i) });

				myCursor.moveToNext();
			}
		}
		myCursor.close();
		db.close();
	}

	/**
	 * Changes the camera, device, server, type and RTSP flag of the slot whose Position_Index
	 * equals pos. The loop only checks that pos is below the row count, and the where clause does
	 * the actual match, so a pos at or past the count changes nothing.
	 */
	public void UpdateMDG_CHAndDevNameByPos(int group_id, int pos, int ch,
			String dev_name, String cms_server_name, String dev_type,
			String rtsp) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor myCursor;
		String WHERE;
		Boolean result;
		int i;

		WHERE = MultipleDeviceGroup_DataBase.Position_Index + " = ?";
		myCursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);

		result = myCursor.moveToFirst();
		if (result == true) {
			int count = myCursor.getCount();
			for (i = 0; i < count; i++) {
				if (i == pos) {
					ContentValues values = new ContentValues();
					values.put(MultipleDeviceGroup_DataBase.Camera_ID, String.valueOf(ch));
					values.put(MultipleDeviceGroup_DataBase.Device_Name,
							dev_name);
					values.put(MultipleDeviceGroup_DataBase.CMS_Server_Name,
							cms_server_name);
					values.put(MultipleDeviceGroup_DataBase.DVR_Type, dev_type);
					values.put(MultipleDeviceGroup_DataBase.Is_RTSP_Stream,
							rtsp);

					db.update(MultipleDeviceGroup_DataBase.Table_Name,
							values, WHERE,
							new String[] { String.valueOf(pos) });
				}

				myCursor.moveToNext();
			}
		}
		myCursor.close();
		db.close();
	}
	
	/**
	 * Rewrites the group row at position id with the given group id and flag, keeping the fixed
	 * table and device names. With an empty table the update targets _ID 0, which no autoincrement
	 * row has, since those ids start at 1, so nothing changes. A non-empty table needs id to be a
	 * valid position.
	 */
	public void insertMultipleDeviceObject(int id, String Group_ID,
			String Have_Data) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor myCursor = db.query(MultipleDevice_DataBase.Table_Name, null,
				null, null, null, null, null);
		myCursor.moveToPosition(id);
		int size = myCursor.getCount();

		String WHERE;
		if (size > 0) {
			WHERE = MultipleDevice_DataBase.ID + " = "
					+ myCursor.getString(0);
		} else {
			WHERE = MultipleDevice_DataBase.ID + " = "
					+ "0";
		}

		value.clear();
		value.put(MultipleDevice_DataBase.Group_ID, Group_ID);
		value.put(MultipleDevice_DataBase.Group_Table_Name,
				MultipleDeviceGroup_DataBase.Table_Name);
		value.put(MultipleDevice_DataBase.Device_Name,
				"Custom/Multiple");
		value.put(MultipleDevice_DataBase.Have_Data, Have_Data);
		db.update(MultipleDevice_DataBase.Table_Name, value, WHERE,
				null);
		myCursor.close();
		db.close();
	}
	
	/**
	 * Appends a new group row; the id argument is not read.
	 */
	public void addMultipleDeviceObject(int id, String Group_ID, String Have_Data) {
		SQLiteDatabase db = this.getWritableDatabase();
		value.clear();
		value.put(MultipleDevice_DataBase.Group_ID, Group_ID);
		value.put(MultipleDevice_DataBase.Group_Table_Name,
				MultipleDeviceGroup_DataBase.Table_Name);
		value.put(MultipleDevice_DataBase.Device_Name,
				"Custom/Multiple");
		value.put(MultipleDevice_DataBase.Have_Data, Have_Data);
		db.insert(MultipleDevice_DataBase.Table_Name, null, value);
		db.close();
	}
	
	/**
	 * Deletes the device at position id by looking up its _id first. id must be a valid position
	 * in the select query.
	 */
	public void removeObjectAtIndex(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor myCursor = select();
		myCursor.moveToPosition(id);
		String WHERE = DVR_DataBase.ID + " = " + myCursor.getString(0);
		db.delete(DVR_DataBase.Table_Name, WHERE, null);
		myCursor.close();
		db.close();
	}

	public void removeDVR_DataBaseAllObject() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DVR_DataBase.Table_Name, null, null);
		db.close();
	}

	/**
	 * Empties the slot table only. The group row table and its Have_Data flag are left as they
	 * are.
	 */
	public void removeMultiple_DataBaseAllObject() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(MultipleDeviceGroup_DataBase.Table_Name,
				null, null);
		db.close();
	}

	/**
	 * Overwrites the device at position id with the given values. Is_Default_DVR has no parameter
	 * and is copied from the row's current column 10, so the default flag survives the edit.
	 */
	public void insertObject(int id, String Device_Type, String Device_Name,
			String Address, String Control_Port, String Data_Port,
			String User_Name, String Password, String Auto_Connect,
			String Video_Stream,
			String Number_of_Cameras, String Default_View,
			
			String Server_Name,
			
			String Is_RTSP_Stream, String RTSP_Port, String IPCAM_Model, String ONVIF_Port,
			String QR_Code
			) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor myCursor = select();
		myCursor.moveToPosition(id);
		String WHERE = DVR_DataBase.ID + " = " + myCursor.getString(0);

		value.clear();
		value.put(DVR_DataBase.Device_Type, Device_Type);
		value.put(DVR_DataBase.Device_Name, Device_Name);
		value.put(DVR_DataBase.Address, Address);
		value.put(DVR_DataBase.Control_Port, Control_Port);
		value.put(DVR_DataBase.Data_Port, Data_Port);
		value.put(DVR_DataBase.User_Name, User_Name);
		value.put(DVR_DataBase.Password, Password);
		value.put(DVR_DataBase.Auto_Connect_State, Auto_Connect);
		value.put(DVR_DataBase.Video_Stream, Video_Stream);
		value.put(DVR_DataBase.Is_Default_DVR, myCursor.getString(10));
		value.put(DVR_DataBase.Default_View, Default_View);
		value.put(DVR_DataBase.Number_of_Cameras, Number_of_Cameras);
		
		value.put(DVR_DataBase.Server_Name, Server_Name);
		
		value.put(DVR_DataBase.Is_RTSP_Stream, Is_RTSP_Stream);
		value.put(DVR_DataBase.RTSP_Port, RTSP_Port);
		value.put(DVR_DataBase.IPCAM_Model, IPCAM_Model);
		value.put(DVR_DataBase.ONVIF_Port, ONVIF_Port);
		
		value.put(DVR_DataBase.QRCode_String, QR_Code);
		
		db.update(DVR_DataBase.Table_Name, value, WHERE, null);
		myCursor.close();
		db.close();
	}

	/**
	 * Moves one device by swapping the contents of neighbouring rows. The _id values stay put and
	 * only the data travels. Upward, from 1 to 3 swaps 1-2 and then 2-3, so the moved row ends at
	 * position 3 and the old rows 2 and 3 shift to 1 and 2. Both scratch objects are reused for
	 * every swap.
	 */
	public void InsertAfter(int from, int to) {
		int i;
		SQLiteDatabase db = null;
		Cursor myCursor = null;
		NSMutableArray device1 = new NSMutableArray();
		NSMutableArray device2 = new NSMutableArray();

		try {
			if (from < to) {
				for (i = from; i < to; i++) {
					db = this.getWritableDatabase();
					// first
					myCursor = select();
					myCursor.moveToPosition(i);
					device1.deviceType = myCursor.getString(1);
					device1.deviceName = myCursor.getString(2);
					device1.address = myCursor.getString(3);
					device1.controlPort = myCursor.getString(4);
					device1.dataPort = myCursor.getString(5);
					device1.userName = myCursor.getString(6);
					device1.password = myCursor.getString(7);
					device1.autoConnect = myCursor.getString(8);
					device1.videoStream = myCursor.getString(9);
					device1.is_default_DVR = myCursor.getString(10);
					device1.default_view = myCursor.getString(11);
					device1.number_of_Cameras = myCursor.getString(12);
					
					device1.serverName = myCursor.getString(13);
					
					device1.is_rtsp = myCursor.getString(14);
					device1.rtsp_port = myCursor.getString(15);
					device1.ipcam_model = myCursor.getString(16);
					device1.onvif_port = myCursor.getString(17);
					
					device1.qr_code = myCursor.getString(18);

					// second
					myCursor.moveToPosition(i + 1);
					device2.deviceType = myCursor.getString(1);
					device2.deviceName = myCursor.getString(2);
					device2.address = myCursor.getString(3);
					device2.controlPort = myCursor.getString(4);
					device2.dataPort = myCursor.getString(5);
					device2.userName = myCursor.getString(6);
					device2.password = myCursor.getString(7);
					device2.autoConnect = myCursor.getString(8);
					device2.videoStream = myCursor.getString(9);
					device2.is_default_DVR = myCursor.getString(10);
					device2.default_view = myCursor.getString(11);
					device2.number_of_Cameras = myCursor.getString(12);
					
					device2.serverName = myCursor.getString(13);
					
					device2.is_rtsp = myCursor.getString(14);
					device2.rtsp_port = myCursor.getString(15);
					device2.ipcam_model = myCursor.getString(16);
					device2.onvif_port = myCursor.getString(17);
					
					device2.qr_code = myCursor.getString(18);

					// first -> second
					String WHERE_first = DVR_DataBase.ID + " = "
							+ myCursor.getString(0);
					ContentValues value_first = new ContentValues();
					value_first.clear();
					value_first.put(DVR_DataBase.Device_Type,
							device1.deviceType);
					value_first.put(DVR_DataBase.Device_Name,
							device1.deviceName);
					value_first.put(DVR_DataBase.Address, device1.address);
					value_first.put(DVR_DataBase.Control_Port,
							device1.controlPort);
					value_first
							.put(DVR_DataBase.Data_Port, device1.dataPort);
					value_first
							.put(DVR_DataBase.User_Name, device1.userName);
					value_first.put(DVR_DataBase.Password, device1.password);
					value_first.put(DVR_DataBase.Auto_Connect_State,
							device1.autoConnect);
					value_first.put(DVR_DataBase.Video_Stream,
							device1.videoStream);
					value_first.put(DVR_DataBase.Is_Default_DVR,
							device1.is_default_DVR);
					value_first.put(DVR_DataBase.Default_View,
							device1.default_view);
					value_first.put(DVR_DataBase.Number_of_Cameras,
							device1.number_of_Cameras);
					
					value_first.put(DVR_DataBase.Server_Name,
							device1.serverName);
					
					value_first.put(DVR_DataBase.Is_RTSP_Stream,
							device1.is_rtsp);
					value_first.put(DVR_DataBase.RTSP_Port,
							device1.rtsp_port);
					value_first.put(DVR_DataBase.IPCAM_Model,
							device1.ipcam_model);
					value_first.put(DVR_DataBase.ONVIF_Port,
							device1.onvif_port);
					
					value_first.put(DVR_DataBase.QRCode_String,
							device1.qr_code);
					
					db.update(DVR_DataBase.Table_Name, value_first,
							WHERE_first, null);
					// The database is closed and reopened between the two writes, so the cursor is
					// queried again to find the earlier row's id.
					myCursor.close();
					db.close();

					// second -> first
					db = this.getWritableDatabase();
					myCursor = select();
					myCursor.moveToPosition(i);
					String WHERE_second = DVR_DataBase.ID + " = "
							+ myCursor.getString(0);
					ContentValues value_second = new ContentValues();
					value_second.clear();
					value_second.put(DVR_DataBase.Device_Type,
							device2.deviceType);
					value_second.put(DVR_DataBase.Device_Name,
							device2.deviceName);
					value_second.put(DVR_DataBase.Address, device2.address);
					value_second.put(DVR_DataBase.Control_Port,
							device2.controlPort);
					value_second.put(DVR_DataBase.Data_Port,
							device2.dataPort);
					value_second
							.put(DVR_DataBase.User_Name, device2.userName);
					value_second
							.put(DVR_DataBase.Password, device2.password);
					value_second.put(DVR_DataBase.Auto_Connect_State,
							device2.autoConnect);
					value_second.put(DVR_DataBase.Video_Stream,
							device2.videoStream);
					value_second.put(DVR_DataBase.Is_Default_DVR,
							device2.is_default_DVR);
					value_second.put(DVR_DataBase.Default_View,
							device2.default_view);
					value_second.put(DVR_DataBase.Number_of_Cameras,
							device2.number_of_Cameras);
					
					value_second.put(DVR_DataBase.Server_Name,
							device2.serverName);
					
					value_second.put(DVR_DataBase.Is_RTSP_Stream,
							device2.is_rtsp);
					value_second.put(DVR_DataBase.RTSP_Port,
							device2.rtsp_port);
					value_second.put(DVR_DataBase.IPCAM_Model,
							device2.ipcam_model);
					value_second.put(DVR_DataBase.ONVIF_Port,
							device2.onvif_port);
					
					value_second.put(DVR_DataBase.QRCode_String,
							device2.qr_code);
					
					db.update(DVR_DataBase.Table_Name, value_second,
							WHERE_second, null);

					myCursor.close();
					db.close();
				}
			} else {
				// Downward moves stop one short of to. For example, from 5 to 1 swaps 5-4, 4-3 and
				// 3-2, leaving the moved row at position 2, just after to. When from equals to or
				// to+1, nothing changes.
				for (i = from; i > to + 1; i--) {
					db = this.getWritableDatabase();

					// first
					myCursor = select();
					myCursor.moveToPosition(i);
					device1.deviceType = myCursor.getString(1);
					device1.deviceName = myCursor.getString(2);
					device1.address = myCursor.getString(3);
					device1.controlPort = myCursor.getString(4);
					device1.dataPort = myCursor.getString(5);
					device1.userName = myCursor.getString(6);
					device1.password = myCursor.getString(7);
					device1.autoConnect = myCursor.getString(8);
					device1.videoStream = myCursor.getString(9);
					device1.is_default_DVR = myCursor.getString(10);
					device1.default_view = myCursor.getString(11);
					device1.number_of_Cameras = myCursor.getString(12);
					
					device1.serverName = myCursor.getString(13);
					
					device1.is_rtsp = myCursor.getString(14);
					device1.rtsp_port = myCursor.getString(15);
					device1.ipcam_model = myCursor.getString(16);
					device1.onvif_port = myCursor.getString(17);
					
					device1.qr_code = myCursor.getString(18);

					// second
					myCursor.moveToPosition(i - 1);
					device2.deviceType = myCursor.getString(1);
					device2.deviceName = myCursor.getString(2);
					device2.address = myCursor.getString(3);
					device2.controlPort = myCursor.getString(4);
					device2.dataPort = myCursor.getString(5);
					device2.userName = myCursor.getString(6);
					device2.password = myCursor.getString(7);
					device2.autoConnect = myCursor.getString(8);
					device2.videoStream = myCursor.getString(9);
					device2.is_default_DVR = myCursor.getString(10);
					device2.default_view = myCursor.getString(11);
					device2.number_of_Cameras = myCursor.getString(12);
					
					device2.serverName = myCursor.getString(13);
					
					device2.is_rtsp = myCursor.getString(14);
					device2.rtsp_port = myCursor.getString(15);
					device2.ipcam_model = myCursor.getString(16);
					device2.onvif_port = myCursor.getString(17);
					
					device2.qr_code = myCursor.getString(18);

					// first -> second
					String WHERE_first = DVR_DataBase.ID + " = "
							+ myCursor.getString(0);
					ContentValues value_first = new ContentValues();
					value_first.clear();
					value_first.put(DVR_DataBase.Device_Type,
							device1.deviceType);
					value_first.put(DVR_DataBase.Device_Name,
							device1.deviceName);
					value_first.put(DVR_DataBase.Address, device1.address);
					value_first.put(DVR_DataBase.Control_Port,
							device1.controlPort);
					value_first
							.put(DVR_DataBase.Data_Port, device1.dataPort);
					value_first
							.put(DVR_DataBase.User_Name, device1.userName);
					value_first
							.put(DVR_DataBase.Password, device1.password);
					value_first.put(DVR_DataBase.Auto_Connect_State,
							device1.autoConnect);
					value_first.put(DVR_DataBase.Video_Stream,
							device1.videoStream);
					value_first.put(DVR_DataBase.Is_Default_DVR,
							device1.is_default_DVR);
					value_first.put(DVR_DataBase.Default_View,
							device1.default_view);
					value_first.put(DVR_DataBase.Number_of_Cameras,
							device1.number_of_Cameras);
					
					value_first.put(DVR_DataBase.Server_Name,
							device1.serverName);
					
					value_first.put(DVR_DataBase.Is_RTSP_Stream,
							device1.is_rtsp);
					value_first.put(DVR_DataBase.RTSP_Port,
							device1.rtsp_port);
					value_first.put(DVR_DataBase.IPCAM_Model,
							device1.ipcam_model);
					value_first.put(DVR_DataBase.ONVIF_Port,
							device1.onvif_port);
					
					value_first.put(DVR_DataBase.QRCode_String,
							device1.qr_code);
					
					db.update(DVR_DataBase.Table_Name, value_first,
							WHERE_first, null);
					myCursor.close();
					db.close();

					// second -> first
					db = this.getWritableDatabase();
					myCursor = select();
					myCursor.moveToPosition(i);
					String WHERE_second = DVR_DataBase.ID + " = "
							+ myCursor.getString(0);
					ContentValues value_second = new ContentValues();
					value_second.clear();
					value_second.put(DVR_DataBase.Device_Type,
							device2.deviceType);
					value_second.put(DVR_DataBase.Device_Name,
							device2.deviceName);
					value_second.put(DVR_DataBase.Address, device2.address);
					value_second.put(DVR_DataBase.Control_Port,
							device2.controlPort);
					value_second.put(DVR_DataBase.Data_Port,
							device2.dataPort);
					value_second
							.put(DVR_DataBase.User_Name, device2.userName);
					value_second
							.put(DVR_DataBase.Password, device2.password);
					value_second.put(DVR_DataBase.Auto_Connect_State,
							device2.autoConnect);
					value_second.put(DVR_DataBase.Video_Stream,
							device2.videoStream);
					value_second.put(DVR_DataBase.Is_Default_DVR,
							device2.is_default_DVR);
					value_second.put(DVR_DataBase.Default_View,
							device2.default_view);
					value_second.put(DVR_DataBase.Number_of_Cameras,
							device2.number_of_Cameras);
					
					value_second.put(DVR_DataBase.Server_Name,
							device2.serverName);
					
					value_second.put(DVR_DataBase.Is_RTSP_Stream,
							device2.is_rtsp);
					value_second.put(DVR_DataBase.RTSP_Port,
							device2.rtsp_port);
					value_second.put(DVR_DataBase.IPCAM_Model,
							device2.ipcam_model);
					value_second.put(DVR_DataBase.ONVIF_Port,
							device2.onvif_port);
					
					value_second.put(DVR_DataBase.QRCode_String,
							device2.qr_code);
					
					db.update(DVR_DataBase.Table_Name, value_second,
							WHERE_second, null);

					myCursor.close();
					db.close();
				}
			}
		} catch (Exception e) {
			// Any failure closes whatever is open and stops. Swaps already written stay in place,
			// leaving the row partway along its path.
			if (myCursor != null)
				myCursor.close();
			if (db != null)
				db.close();
		}
	}

	/**
	 * Toggles the default flag of the device at position index: 1 becomes 0 and anything else
	 * becomes 1.
	 */
	public void UpdateDefaultDVR(int index) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor myCursor = select();
		myCursor.moveToPosition(index);
		String dvr = "0";
		// parseInt throws NumberFormatException if column 10 does not hold a number, and nothing
		// here catches it.
		if (Integer.parseInt(myCursor.getString(10)) == 1)
			dvr = "0";
		else
			dvr = "1";
		String WHERE = DVR_DataBase.ID + " = " + myCursor.getString(0);
		value.clear();
		value.put(DVR_DataBase.Is_Default_DVR, dvr);
		db.update(DVR_DataBase.Table_Name, value, WHERE, null);
		myCursor.close();
		db.close();
	}

	/**
	 * Sets the default flag of the device at position index to 1 or 0. Other rows are not touched,
	 * so several rows can hold 1.
	 */
	public void UpdateDefaultDVR(int index, boolean isDefault) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor myCursor = select();
		myCursor.moveToPosition(index);
		String dvr = "0";
		if (isDefault)
			dvr = "1";
		
		String WHERE = DVR_DataBase.ID + " = " + myCursor.getString(0);
		value.clear();
		value.put(DVR_DataBase.Is_Default_DVR, dvr);
		db.update(DVR_DataBase.Table_Name, value, WHERE, null);
		myCursor.close();
		db.close();
	}

	/**
	 * Returns a DeviceData filled from the device at position index. An out-of-range index returns
	 * an unfilled object, and any exception is swallowed, returning whatever fields were set
	 * before it.
	 */
	public DeviceData getDeviceData(int index) {
		DeviceData dvr_data = new DeviceData();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null,
					null, null, null, null);
			if (index >= 0 && index < cursor.getCount()) {
				cursor.moveToPosition(index);
				dvr_data.m_dev_type = cursor.getString(1);
				dvr_data.m_dev_name = cursor.getString(2);
				dvr_data.m_ip_addr = cursor.getString(3);
				dvr_data.m_ctrl_port = cursor.getInt(4);
				dvr_data.m_data_port = cursor.getInt(5);
				dvr_data.m_username = cursor.getString(6);
				dvr_data.m_password = cursor.getString(7);
				// Only the exact text Y counts as true. A NULL in this column makes equals throw,
				// and the catch ends the read.
				dvr_data.m_auto_connnect = cursor.getString(8).equals("Y");
				dvr_data.m_video_stream = cursor.getString(9);
				dvr_data.m_is_default_DVR = cursor.getInt(10);
				dvr_data.m_default_view = cursor.getInt(11);
				dvr_data.m_number_of_cameras = cursor.getInt(12);
				
				dvr_data.m_server_name = cursor.getString(13);
				
				dvr_data.m_rtsp = cursor.getString(14).equals("Y");
				dvr_data.m_rtsp_port = cursor.getInt(15);
				dvr_data.m_ipcam_model = cursor.getString(16);
				dvr_data.m_onvif_port = cursor.getInt(17);
				
				dvr_data.m_qrcode_string = cursor.getString(18);
			}

			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return dvr_data;
	}
	
	/**
	 * Together with closeCursor, closeSQLiteDatabase and the three-argument getDeviceData, this
	 * lets a caller run one query and read many rows. The caller owns both the cursor and db and
	 * must close them.
	 */
	public Cursor getDVR_DataBaseTableCursor(SQLiteDatabase db)
	{
		return db.query(DVR_DataBase.Table_Name, null,
				null, null, null, null, null);
	}
	
	public void closeCursor(Cursor cursor)
	{
		if (cursor != null) cursor.close();
	}
	
	public void closeSQLiteDatabase(SQLiteDatabase db)
	{
		if (db != null) db.close();
	}
	
	/**
	 * Unlike getDeviceData(int), it closes nothing. It returns an unfilled DeviceData for a null
	 * db or cursor, a negative index or an index past the end.
	 */
	public DeviceData getDeviceData(SQLiteDatabase db, Cursor cursor, int index) {
		// db: readable SQLiteDatabase
		// cursor: returned value by db.query(DVR_DataBase.Table_Name, null,
		// null, null, null, null, null)
		// index: the position of the device row in the cursor

		DeviceData dvr_data = new DeviceData();
		if (db == null || cursor == null || index < 0)
			return dvr_data;

		try {
			if (index < cursor.getCount()) {
				cursor.moveToPosition(index);
				dvr_data.m_dev_type = cursor.getString(1);
				dvr_data.m_dev_name = cursor.getString(2);
				dvr_data.m_ip_addr = cursor.getString(3);
				dvr_data.m_ctrl_port = cursor.getInt(4);
				dvr_data.m_data_port = cursor.getInt(5);
				dvr_data.m_username = cursor.getString(6);
				dvr_data.m_password = cursor.getString(7);
				dvr_data.m_auto_connnect = cursor.getString(8).equals("Y");
				dvr_data.m_video_stream = cursor.getString(9);
				dvr_data.m_is_default_DVR = cursor.getInt(10);
				dvr_data.m_default_view = cursor.getInt(11);
				dvr_data.m_number_of_cameras = cursor.getInt(12);
				
				dvr_data.m_server_name = cursor.getString(13);
				
				dvr_data.m_rtsp = cursor.getString(14).equals("Y");
				dvr_data.m_rtsp_port = cursor.getInt(15);
				dvr_data.m_ipcam_model = cursor.getString(16);
				dvr_data.m_onvif_port = cursor.getInt(17);
				
				dvr_data.m_qrcode_string = cursor.getString(18);
			}
		} catch (Exception e) {
		}

		return dvr_data;
	}

	/**
	 * Fills a MultipleDeviceData from the group row at position index, or returns it unfilled when
	 * index is out of range.
	 */
	public MultipleDeviceData getMultipleDeviceData(int index) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(MultipleDevice_DataBase.Table_Name,
				null, null, null, null, null, null);
		MultipleDeviceData multiple_dvr_data = new MultipleDeviceData();

		if (index >= 0 && index < cursor.getCount()) {
			cursor.moveToPosition(index);
			multiple_dvr_data.m_group_id = cursor.getInt(1);
			multiple_dvr_data.m_group_table_name = cursor.getString(2);
			multiple_dvr_data.m_dev_name = cursor.getString(3);
			// Have_Data is true only for the exact text Y.
			multiple_dvr_data.m_have_data = cursor.getString(4)
					.equals("Y");
		}
		cursor.close();
		db.close();
		return multiple_dvr_data;
	}

	/**
	 * group_id is not read; index is a position in the slot table. Slot fields come from the fixed
	 * indices 1 to 9, and RTSP is true only for Y.
	 */
	public MultipleDeviceGroupData getMultipleDeviceGroupData(int group_id,
			int index) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);
		MultipleDeviceGroupData multiple_dvr_group_data = new MultipleDeviceGroupData();

		if (index >= 0 && index < cursor.getCount()) {
			cursor.moveToPosition(index);
			multiple_dvr_group_data.m_group_id = cursor.getInt(1);
			multiple_dvr_group_data.m_number_of_split_windows = cursor
					.getInt(2);
			multiple_dvr_group_data.m_page_number_of_split_windows = cursor
					.getInt(3);
			multiple_dvr_group_data.m_dev_name = cursor.getString(4);
			multiple_dvr_group_data.m_camera_id = cursor.getInt(5);
			multiple_dvr_group_data.m_position_index = cursor.getInt(6);
			
			multiple_dvr_group_data.m_cms_server_name = cursor.getString(7);
			multiple_dvr_group_data.m_dev_type = cursor.getString(8);
			
			multiple_dvr_group_data.m_rtsp = cursor.getString(9).equals("Y");
			
		}
		cursor.close();
		db.close();
		return multiple_dvr_group_data;
	}
	
	// column => column index in database table
	public int getMultipleDeviceGroupDataList(String list[], int group_id, int column) {
		// Copies column number column of every slot, by position, into list and returns the count.
		// For example, column 4 gives the device names. list must hold at least as many entries as
		// there are slots, or the copy throws, and group_id is not read.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);
		int count = 0;
		
		if (cursor != null)
			count = cursor.getCount();
		for (int i=0; i<count; i++)
		{
			cursor.moveToPosition(i);
			list[i] = cursor.getString(column);
		}
		if (cursor != null)
			cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Returns the first slot whose Position_Index equals pos, or an unfilled object when none
	 * matches. Rows are matched by their stored position, not by their place in the query.
	 */
	public MultipleDeviceGroupData getMultipleDeviceGroupDataByPos(int group_id, int pos) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);
		int count = cursor.getCount();
		MultipleDeviceGroupData multiple_dvr_group_data = new MultipleDeviceGroupData();

		for (int i=0; i<count; i++)
		{
			cursor.moveToPosition(i);
			if (cursor.getInt(6) == pos) {
				multiple_dvr_group_data.m_group_id = cursor.getInt(1);
				multiple_dvr_group_data.m_number_of_split_windows = cursor
						.getInt(2);
				multiple_dvr_group_data.m_page_number_of_split_windows = cursor
						.getInt(3);
				multiple_dvr_group_data.m_dev_name = cursor.getString(4);
				multiple_dvr_group_data.m_camera_id = cursor.getInt(5);
				multiple_dvr_group_data.m_position_index = cursor.getInt(6);
				
				multiple_dvr_group_data.m_cms_server_name = cursor.getString(7);
				multiple_dvr_group_data.m_dev_type = cursor.getString(8);
				
				multiple_dvr_group_data.m_rtsp = cursor.getString(9).equals("Y");
				
				break;
			}
		}
		cursor.close();
		db.close();
		return multiple_dvr_group_data;
	}
	
	/**
	 * True when every slot has an empty device name, which includes an empty table.
	 */
	public boolean IsAllDeviceNameEmptyForMDG(int group_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);
		int count = cursor.getCount();
		for (int i=0; i<count; i++)
		{
			cursor.moveToPosition(i);
			if (cursor.getString(4).equals("") == false) {
				cursor.close();
				db.close();
				return false;
			}
		}
		cursor.close();
		db.close();
		return true;
	}
	
	/**
	 * Fills slots that have an empty device name with the name, server and type of the first slot
	 * that has a name. The update matches every empty-named row, so the first pass fills them all
	 * and later passes find none.
	 */
	public void UpdateEmptyDeviceNameForMDG(int group_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);
		int count = cursor.getCount();
		String WHERE;
		int i;
		String dev_name = null, cms_server_name = null, dev_type = null;
		for (i=0; i<count; i++)
		{
			cursor.moveToPosition(i);
			if (cursor.getString(4).equals("") == false) {
				dev_name = cursor.getString(4);
				cms_server_name = cursor.getString(7);
				dev_type = cursor.getString(8);
				break;
			}
		}
		
		WHERE = MultipleDeviceGroup_DataBase.Device_Name + " = ?";
		for (i=0; i<count; i++)
		{
			cursor.moveToPosition(i);
			if (cursor.getString(4).equals("")) {
				ContentValues values = new ContentValues();
				values.put(MultipleDeviceGroup_DataBase.Device_Name, dev_name);
				values.put(MultipleDeviceGroup_DataBase.CMS_Server_Name, cms_server_name);
				values.put(MultipleDeviceGroup_DataBase.DVR_Type, dev_type);
				db.update(MultipleDeviceGroup_DataBase.Table_Name, values, WHERE, new String[] { "" });
			}
		}
		cursor.close();
		db.close();
	}

	/**
	 * The position is compared as a quoted text literal, matching how the text column stores it;
	 * for example, 5 becomes Position_Index = '5'.
	 */
	public boolean IsMultipleDeviceGroupPosExist(int group_id, int position_index) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where;
		boolean is_exist = false;

		where = MultipleDeviceGroup_DataBase.Position_Index + " = '"
				+ String.valueOf(position_index) + "'";
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, where, null, null, null, null);

		if (cursor.getCount() > 0)
			is_exist = true;
		cursor.close();
		db.close();
		return is_exist;
	}

	/**
	 * Returns the position of the first device with this name, or -1 when none has it.
	 */
	public int getDeviceIndexByName(String dev_name) {
		SQLiteDatabase db = this.getReadableDatabase();
		int index = -1;
		
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null,
				null, null, null);
		int count = cursor.getCount();
		for (int i=0; i<count; i++)
		{
			cursor.moveToPosition(i);
			if (cursor.getString(2).equals(dev_name)) {
				index = i;
				break;
			}
		}
		cursor.close();
		db.close();
		return index;
	}
	
	/**
	 * Matches by a bound argument. String.valueOf turns a null name into the text null, which is
	 * then matched literally.
	 */
	public boolean IsDeviceNameExist(String dev_name)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String where;
		boolean is_exist = false;
		
		where = DVR_DataBase.Device_Name + " = ?";
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, where,
				new String[] { String.valueOf(dev_name) }, null, null, null);
		if (cursor.getCount() > 0)
			is_exist = true;
		cursor.close();		
		db.close();
		return is_exist;
	}

	/**
	 * Returns the position of the first device with this address, but also 0 when none matches.
	 * Check IsDeviceAddressExist first to tell a miss from a match at position 0.
	 */
	public int getDeviceIndexByAddress(String dvr_address) {
		SQLiteDatabase db = this.getReadableDatabase();
		int index = 0;

		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null,
				null, null, null);
		int count = cursor.getCount();
		for (int i=0; i<count; i++)
		{
			cursor.moveToPosition(i);
			if (cursor.getString(3).equals(dvr_address)) {
				index = i;
				break;
			}
		}
		cursor.close();
		db.close();
		return index;
	}
	
	/**
	 * Matches the address exactly through a bound argument.
	 */
	public boolean IsDeviceAddressExist(String dvr_address) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where;
		boolean is_exist = false;

		where = DVR_DataBase.Address + " = ?";
		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, where,
				new String[] { String.valueOf(dvr_address) }, null, null, null);
		if (cursor.getCount() > 0)
			is_exist = true;
		cursor.close();
		db.close();
		return is_exist;
	}
	
	/**
	 * Copies every field except m_dev_name and m_is_default_DVR, so dest keeps its own name and
	 * default flag.
	 */
	public void copySingleDeviceData(DeviceData src, DeviceData dest)
	{
		dest.m_dev_type = src.m_dev_type;
		dest.m_ip_addr = src.m_ip_addr;
		dest.m_ctrl_port = src.m_ctrl_port;
		dest.m_data_port = src.m_data_port;
		dest.m_username = src.m_username;
		dest.m_password = src.m_password;
		dest.m_auto_connnect = src.m_auto_connnect;
		dest.m_video_stream = src.m_video_stream;
		dest.m_default_view = src.m_default_view;
		dest.m_number_of_cameras = src.m_number_of_cameras;
		
		dest.m_server_name = src.m_server_name;
		
		dest.m_rtsp = src.m_rtsp;
		dest.m_rtsp_port = src.m_rtsp_port;
		dest.m_ipcam_model = src.m_ipcam_model;
		dest.m_onvif_port = src.m_onvif_port;
		
		dest.m_qrcode_string = src.m_qrcode_string;
	}
	
	/**
	 * Renames slots whose type, device name and server all match the old values. The update
	 * targets Position_Index equal to the loop counter, so it reaches the intended slot only where
	 * each row's Position_Index equals its position in the query. group_id is not read.
	 */
	public void UpdateMDG_DevType_DevName_ServerName(int group_id, String old_dev_type,
			String old_dev_name, String old_server_name, String new_dev_type,
			String new_dev_name, String new_server_name)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor myCursor;
		String WHERE;
		Boolean result;
		int i;

		WHERE = MultipleDeviceGroup_DataBase.Position_Index + " = ?";
		myCursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);

		result = myCursor.moveToFirst();
		int count = myCursor.getCount();
		if (result == true) {
			for (i = 0; i < count; i++) {
				if (myCursor.getString(8).equals(old_dev_type)
						&& myCursor.getString(4).equals(old_dev_name)
						&& myCursor.getString(7).equals(old_server_name)
						) {
					ContentValues values = new ContentValues();
					values.put(MultipleDeviceGroup_DataBase.Device_Name,
							new_dev_name);
					values.put(MultipleDeviceGroup_DataBase.CMS_Server_Name,
							new_server_name);
					// The type is always written as DVR/CMS Server; new_dev_type is not read.
					values.put(MultipleDeviceGroup_DataBase.DVR_Type,
							"DVR/CMS Server");
					db.update(MultipleDeviceGroup_DataBase.Table_Name,
							values, WHERE,
							new String[] { String.valueOf(i) });
				}
				myCursor.moveToNext();
			}
		}
		myCursor.close();
		db.close();
	}

	/**
	 * Collects the distinct device names of slots under this server whose type is DVR/CMS Server,
	 * in the order first seen.
	 */
	public ArrayList<String> getNeedConnectChildListByServerName(String server_name) {
		ArrayList<String> childList = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		int i, count;
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);
		String dev_name;
		
		count = cursor.getCount();
		for (i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			if (cursor.getString(7).equals(server_name) && cursor.getString(8)
					.equals("DVR/CMS Server")) {
				dev_name = cursor.getString(4);
				if (childList.contains(dev_name) == false)
					childList.add(dev_name);
			}
		}
		cursor.close();
		db.close();
		return childList;
	}
	
	/**
	 * Returns the server of the first slot of type DVR/CMS Server that shows child_name, or an
	 * empty string when none does.
	 */
	public String getServerNameByChildNameForMDG_Table(String child_name) {		
		SQLiteDatabase db = this.getReadableDatabase();
		int i, count;
		Cursor cursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);
				
		count = cursor.getCount();
		for (i = 0; i < count; i++) {
			cursor.moveToPosition(i);			
			if (cursor.getString(4).equals(child_name) && cursor.getString(8)
					.equals("DVR/CMS Server")) {
				String server_name = cursor.getString(7);
				cursor.close();
				db.close();
				return server_name;
			}
		}
		cursor.close();
		db.close();
		return "";		
	}
	
	/**
	 * Finds a CMS Server device whose name followed by a dot appears anywhere in child_name. For
	 * example, a server named HQ matches the child HQ.Cam1. contains is used rather than a prefix
	 * test, so XHQ.Cam1 matches HQ as well. Returns an empty string when none matches.
	 */
	public String getServerNameByChildName(String child_name) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
		int count = cursor.getCount();
		for (int i=0; i<count; i++)
		{
			cursor.moveToPosition(i);						
			if (cursor.getString(1).equals("CMS Server") 
					&& child_name.contains(cursor.getString(2)+"."))
			{
				String server_name = cursor.getString(2);
				cursor.close();
				db.close();
				return server_name;
			}
		}
		cursor.close();
		db.close();
		return "";
	}
	
	/**
	 * Resets the camera id to 0 for every slot of type IPCAM. Rows are addressed by Position_Index
	 * equal to the loop counter, as in the other slot updates.
	 */
	public void CheckChNumForMDG(int group_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor myCursor;
		String WHERE;
		Boolean result;
		int i;

		WHERE = MultipleDeviceGroup_DataBase.Position_Index + " = ?";
		myCursor = db.query(MultipleDeviceGroup_DataBase.Table_Name,
				null, null, null, null, null, null);

		result = myCursor.moveToFirst();
		if (result == true) {
			int count = myCursor.getCount();
			for (i = 0; i < count; i++) {
				if (myCursor.getString(8).equals("IPCAM")) {
					ContentValues values = new ContentValues();
					values.put(MultipleDeviceGroup_DataBase.Camera_ID, "0");

					db.update(MultipleDeviceGroup_DataBase.Table_Name,
							values, WHERE,
							new String[] { String.valueOf(i) });
				}
				myCursor.moveToNext();
			}
		}
		myCursor.close();
		db.close();
	}
	
	/**
	 * Scans every device for an exact QR code match and keeps going after a hit. A null or empty
	 * code returns false without opening the database, and every other call writes an error-level
	 * log line.
	 */
	public boolean IsDeviceQRCodeExist(String qr_code)
	{
		SQLiteDatabase db;
		Cursor cursor;
		int count;
		boolean is_exist = false;
		int i;		
		
		if (qr_code != null && qr_code.equals("") == false) {
			Log.e("IsDeviceQRCodeExist", "1.qr_code="+qr_code+" is_exist="+is_exist);
			db = this.getReadableDatabase();
			cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				for (i = 0; i < count; i++)
				{
					cursor.moveToPosition(i);
					if (cursor.getString(18).equals(qr_code)) {
						is_exist = true;
					}
				}
				cursor.close();
			}			
			db.close();
		}
				
		return is_exist;
	}
	
	/**
	 * Returns the position of the first device with this QR code. It returns 0 when none matches
	 * or the code is null or empty, so pair it with IsDeviceQRCodeExist.
	 */
	public int getDeviceIndexByQRcode(String qr_code)
	{
		SQLiteDatabase db;
		Cursor cursor;
		int count;
		int i, index = 0;		
		
		if (qr_code != null && qr_code.equals("") == false) {
			db = this.getReadableDatabase();
			cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
			count = cursor.getCount();
			for (i = 0; i < count; i++)
			{
				cursor.moveToPosition(i);
				if (cursor.getString(18).equals(qr_code)) {
					index = i;
					break;
				}
			}
			cursor.close();			
			db.close();
		}
				
		return index;
	}
	
	/**
	 * Copies device names by position into nameList. With includeMD false, row 0 is skipped and
	 * the indices shift down by one; for example, 4 rows fill nameList[0] to [2] from rows 1 to 3.
	 * nameList needs room for the row count, or one less.
	 */
	public void getDBDeviceNameList(String nameList[], boolean includeMD)
	{
		SQLiteDatabase db;
		Cursor cursor;
		int count, i, j;
		
		if (includeMD == true)
			j = 0;
		else j = 1;
		
		db = this.getReadableDatabase();
		cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
		count = cursor.getCount();
		for (i=j; i<count; i++)
		{
			cursor.moveToPosition(i);
			if (includeMD == true)
				nameList[i] = cursor.getString(2);
			else
				nameList[i-1] = cursor.getString(2);
		}
		cursor.close();
		db.close();
	}
	
	// column => column index in database table
	public void getDBColumnValueList(String list[], boolean includeMD, int column)
	{
		// Same positional copy as getDBDeviceNameList, but of any column index, for example 3 for
		// addresses. list must be large enough, and with includeMD false row 0 is skipped.
		SQLiteDatabase db;
		Cursor cursor;
		int count, i, j;
		
		if (includeMD == true)
			j = 0;
		else j = 1;
		
		db = this.getReadableDatabase();
		cursor = db.query(DVR_DataBase.Table_Name, null, null, null, null, null, null);
		count = cursor.getCount();
		for (i=j; i<count; i++)
		{
			cursor.moveToPosition(i);
			if (includeMD == true)
				list[i] = cursor.getString(column);
			else
				list[i-1] = cursor.getString(column);
		}
		cursor.close();
		db.close();
	}	
	
	/**
	 * The single ContentValues shared by every instance and method. Each method that uses it
	 * clears it first.
	 */
	private static ContentValues value = new ContentValues();	
}
