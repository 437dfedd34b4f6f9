/*
 * Maps a touch point to a PTZ direction key and sends it with MapCtrl.SendPTZKeyCode. The axis
 * with the larger offset from the fixed point cen picks right or left, or down or up. keyCode is
 * static and set only on a press, so a release resends the key of the last press.
 */
package velvitro.tw.com.auviss;

import android.graphics.Point;

public class Ptz
{
	static final short PTZ_Autopan = 1204;
	static final short PTZ_AutopanS = 1206;
	static final short PTZ_SEQON = 1205;
	static final short PTZ_SEQOFF = 1207;

	static final short PTZ_F_MINUS = 1301;				/* Focus -	*/
	static final short PTZ_F_PLUS = 1302;				/* Focus +	*/
	static final short PTZ_I_PLUS = 1303;				/* Iris +	*/
	static final short PTZ_I_MINUS = 1304;				/* Iris -	*/
	
	static final short PTZ_Zoomin = 1201;
	static final short PTZ_Zoomout = 1202;
	static short mainChannel =0;
	static int keyCode = -1;
	static boolean Press;

	Message_H.PB_ENUM pb_enum_var;
	
	static Point cen = new Point(ActivityCommonAction.DM_WIDTH / 2, ActivityCommonAction.DM_HEIGHT/352*240 / 2);
	static void PTZ_MoveCtrl(Point point,boolean Press,String dev_name)
	{
		System.out.printf("Point ( %d , %d)", point.x, point.y);
		
		if(Press)
		{
			// A point 30 right of and 10 above cen gives |30| > |10|, so RIGHT is chosen.
			if(Math.abs(point.x-cen.x)>Math.abs(point.y-cen.y))
			{
				if(point.x-cen.x>0)
					keyCode = Message_H.VtSendPtzKey.RM_KEY_RIGHT.get_value();
				else
					keyCode = Message_H.VtSendPtzKey.RM_KEY_LEFT.get_value();
			}
			else
			{
				if(point.y-cen.y>0)
					keyCode = Message_H.VtSendPtzKey.RM_KEY_DOWN.get_value();
				else
					keyCode = Message_H.VtSendPtzKey.RM_KEY_UP.get_value();
			}
		}
		System.out.printf("keyCode %d", keyCode);
		// keyCode stays -1 until the first press.
		if(keyCode != -1)
		MapCtrl.SendPTZKeyCode(dev_name,mainChannel, Press, keyCode, 0);
	}
}
