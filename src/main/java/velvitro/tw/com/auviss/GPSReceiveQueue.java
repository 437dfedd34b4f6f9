/*
 * Provides the static queue of GPS coordinates that GPSThread drains, capped at 20 entries.
 */
package velvitro.tw.com.auviss;

import java.util.concurrent.ArrayBlockingQueue;

public class GPSReceiveQueue
{
	static final int MAX_GPS_QUEUE_SIZE = 20;
	static ArrayBlockingQueue<GpsCoordinate> m_gpsQueue = new ArrayBlockingQueue<GpsCoordinate>(MAX_GPS_QUEUE_SIZE);
}
