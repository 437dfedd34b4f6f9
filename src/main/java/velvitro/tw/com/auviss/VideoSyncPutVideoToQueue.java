/*
 * Worker loop that passes the earliest frame of the global sync list to
 * FrameReceiveQueue.m_videoQueue, calls H264Decoder.H264Thread_Wakeup and then removes the frame.
 * It polls every 1 ms while the list is empty and clears the list once stopped.
 */
package velvitro.tw.com.auviss;

import android.util.Log;

class VideoSyncPutVideoToQueue extends Thread {
	volatile boolean m_stopPutVideo = false;
	
	VideoSyncPutVideoToQueue(){		
	}
	
	public void stopPutVideo(){
		m_stopPutVideo = true;
	}
	
	public void startPutVideo(){
		m_stopPutVideo = false;
	}
	
	@Override
	public synchronized void run(){
		while(!m_stopPutVideo){
			try {
				Frame videoFrame = VideoSynchronization.getFirstFrameFromGlobalVideoQueue();
				if(videoFrame != null){
					FrameReceiveQueue.m_videoQueue.put(videoFrame);

		    	    H264Decoder.H264Thread_Wakeup();
									
					// Removal comes after the hand-off, and freeing the device's queue slot lets a
					// producer waiting in updateDevListQueue continue.
					VideoSynchronization.deleteFrameFromGlobalVideoQueue(videoFrame);
					VideoSynchronization.deleteFrameFromVideoQueue(videoFrame);
				}
				else{
					sleep(1);
				}
			
			}catch (InterruptedException e) {
				Log.i("VideoSyncPutVideoToQueue", e.getStackTrace() + " - " + e.getMessage());
			}			
		}
		
		VideoSynchronization.removeGlobalVideoQueueFrame();
		Log.i("VideoSyncPutVideoToQueue", "end of rtsp sync loop!!");
	}
	
}
