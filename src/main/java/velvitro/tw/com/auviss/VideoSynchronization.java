/*
 * Gives each video frame a sync time shared across devices and merges frames into one list ordered
 * by that time. putVideoData aligns the frame's device against the head of the sync list. It then
 * waits while that device holds MAX_VIDEO_QUEUE_SIZE queued frames, and adds the frame to the
 * device's queue and to the global list. The worker started by init drains the global list from
 * the front and deletes each frame from both places. syncInfo_list_Lock guards the sync list and
 * device queues, g_dev_list_Lock guards the name list, and the global list uses its own monitor.
 */
package velvitro.tw.com.auviss;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class VideoSynchronization extends Thread {
	/**
	 * Doubly linked list of device names, one node per name, kept under g_dev_list_Lock by the
	 * methods here.
	 */
	private static Device_List_Tag m_devList_head;
	private static Device_List_Tag m_devList_tail;
	/**
	 * Doubly linked list of per-device sync state; the head node is the timing reference that
	 * other devices' offsets are measured against.
	 */
	private static DeviceSyncInfo m_devSync_head;
	private static DeviceSyncInfo m_devSync_tail;
	/* use for lock device list. */
	static final ReentrantLock g_dev_list_Lock = new ReentrantLock();
	/* use for deviceSyncInfo list. */
	static final ReentrantLock syncInfo_list_Lock = new ReentrantLock();
	
	static final int MAX_VIDEO_QUEUE_SIZE = 2; /* the maximum video queue size */ 
	/**
	 * Global frame list sorted by m_vsync_time and drained from index 0 by the worker; the
	 * global-list methods do nothing or return null while it is null.
	 */
	static ArrayList<Frame> m_video_list = null;
	/**
	 * Worker started by init and dropped by stopPutVideo, so a later init starts a new one.
	 */
	private static VideoSyncPutVideoToQueue videoSyncPutVideoToQueue = null;
	
	/**
	 * A repeat call keeps the existing list and starts a worker only if none is held. It must run
	 * before putVideoData, because addFrameToGlobalVideoQueue skips frames while the list is null.
	 */
	public static void init(){
		if(m_video_list == null)
			m_video_list = new ArrayList<Frame>();
		if(videoSyncPutVideoToQueue == null){
			videoSyncPutVideoToQueue = new VideoSyncPutVideoToQueue();
			videoSyncPutVideoToQueue.start();
		}
	}
	
	/**
	 * Appends and sets ptr.prev but leaves ptr.next as given, so a node should arrive unlinked;
	 * callers here hold g_dev_list_Lock.
	 */
	public static void ADD_TO_TAIL(Device_List_Tag ptr){
		Device_List_Tag devList_node_ptr;
		
		if (ptr != null) {
			if(m_devList_tail != null)
				m_devList_tail.next = ptr;
			else
				m_devList_head = ptr;
			
			ptr.prev = m_devList_tail;
			m_devList_tail = ptr;
			
			devList_node_ptr = m_devList_head;
			while(devList_node_ptr !=null){
				devList_node_ptr = devList_node_ptr.next;
			}
		}		
	}
	
	/**
	 * Unlinks ptr by patching its neighbours, or head and tail when it sits at an end; ptr's own
	 * links are left untouched.
	 */
	public static void DEL_FROM_LIST(Device_List_Tag ptr) {
		if (ptr != null) {
			if(ptr.prev != null )
				ptr.prev.next=ptr.next;
			else
				m_devList_head=ptr.next;

			if(ptr.next != null)
				ptr.next.prev=ptr.prev;
			else
				m_devList_tail=ptr.prev;				
		}		
	}
	
	/**
	 * Same tail append for the sync list; callers here hold syncInfo_list_Lock.
	 */
	public static void ADD_TO_TAIL(DeviceSyncInfo ptr) {
		DeviceSyncInfo devSync_node_ptr;
		
		if (ptr != null) {
			if(m_devSync_tail != null)
				m_devSync_tail.next = ptr;
			else
				m_devSync_head = ptr;
			
			ptr.prev = m_devSync_tail;
			m_devSync_tail = ptr;
			
			devSync_node_ptr = m_devSync_head;
			while(devSync_node_ptr !=null){
				devSync_node_ptr = devSync_node_ptr.next;
			}
		}			
	}
	
	/**
	 * Same unlink for the sync list, with the same untouched links on ptr.
	 */
	public static void DEL_FROM_LIST(DeviceSyncInfo ptr) {
		if (ptr != null) {
			if(ptr.prev != null )
				ptr.prev.next=ptr.next;
			else
				m_devSync_head=ptr.next;
			
			if(ptr.next != null)
				ptr.next.prev=ptr.prev;
			else
				m_devSync_tail=ptr.prev;
		}			
	}	
	
	/**
	 * Sets videoFrame.m_vsync_time from the device's offset and registers the device in both lists
	 * on its first frame. The two locks are taken one after the other, never nested.
	 */
	private static int updateDevListData(Frame videoFrame) {
		DeviceSyncInfo deviceSyncInfo_node_ptr;
		DeviceSyncInfo first_deviceSyncInfo_node_ptr;
		DeviceSyncInfo deviceSyncInfo_node = null;
		Device_List_Tag devList_node_ptr;
				
		syncInfo_list_Lock.lock();
		first_deviceSyncInfo_node_ptr = deviceSyncInfo_node_ptr = m_devSync_head;
		while((deviceSyncInfo_node_ptr != null) && !deviceSyncInfo_node_ptr.m_dev_name.equals(videoFrame.m_devName))
			deviceSyncInfo_node_ptr = deviceSyncInfo_node_ptr.next;
		
		if (deviceSyncInfo_node_ptr == null) {
			float nTimeOffset = 0;
			float nUtcTime  = 0;
			
			// The first device seen becomes the reference: its offset is 0, so its sync time is
			// its own pts.
			if (first_deviceSyncInfo_node_ptr == null) {
				nTimeOffset = 0;
				nUtcTime = videoFrame.m_pts;
			} else {
				// A new device is aligned to the reference's last sync time: a reference last time
				// of 1000 and a first pts of 400 give offset 600, so this frame's sync time is
				// 1000.
				nTimeOffset = first_deviceSyncInfo_node_ptr.m_last_time - videoFrame.m_pts;
				nUtcTime = nTimeOffset + videoFrame.m_pts;
			}
			
			deviceSyncInfo_node = new DeviceSyncInfo(videoFrame.m_devName, nUtcTime, nTimeOffset);
			ADD_TO_TAIL(deviceSyncInfo_node);
		} else {
			deviceSyncInfo_node = deviceSyncInfo_node_ptr;
			// The reference keeps its offset; other devices recompute theirs against the
			// reference's last sync time.
			if (first_deviceSyncInfo_node_ptr != deviceSyncInfo_node) {
				float nOffset = first_deviceSyncInfo_node_ptr.m_last_time - videoFrame.m_pts;
						
				// Small drift is ignored. With a stored offset of 600, a new value of 602 keeps
				// 600 and 606 replaces it; a difference of exactly 5 also keeps 600.
				if ((nOffset > deviceSyncInfo_node.m_offset+5) || (nOffset < deviceSyncInfo_node.m_offset-5)) {
					deviceSyncInfo_node.m_offset = nOffset;
				}
			}
		}
		
		if (deviceSyncInfo_node != null){
			// This becomes the value later devices are aligned against whenever this node is the
			// head.
			deviceSyncInfo_node.m_last_time = deviceSyncInfo_node.m_offset + videoFrame.m_pts;
			videoFrame.m_vsync_time = deviceSyncInfo_node.m_offset + videoFrame.m_pts;
		}
		syncInfo_list_Lock.unlock();		
				
		// add the device to the device list if it is not there yet
		g_dev_list_Lock.lock();
		devList_node_ptr = m_devList_head;
		while((devList_node_ptr != null) && !devList_node_ptr.m_dev_name.equals(videoFrame.m_devName))
			devList_node_ptr = devList_node_ptr.next;			
		if (devList_node_ptr == null) {
			devList_node_ptr = new Device_List_Tag();
			devList_node_ptr.m_dev_name = videoFrame.m_devName;
			ADD_TO_TAIL(devList_node_ptr);
		}		
		g_dev_list_Lock.unlock();
		
		// Returns 0 on every path, so putVideoData always goes on to queue the frame.
		return 0;
	}
	
	/**
	 * Counts nodes under the sync lock. A null device gives 0, which lets the wait loop in
	 * updateDevListQueue end before it reads m_isClose.
	 */
	private static int getVideoQueueSize(DeviceSyncInfo deviceSyncInfo) {
		int nCount = 0;
		Video_Queue_Tag vdo_queue_Tag;
		
		syncInfo_list_Lock.lock();
		if (deviceSyncInfo != null) {
			vdo_queue_Tag = deviceSyncInfo.vdo_queue;
			while (vdo_queue_Tag != null) {
				vdo_queue_Tag = vdo_queue_Tag.next;
				nCount++;
			}
		}
		
		syncInfo_list_Lock.unlock();
		return nCount;
	}

	/**
	 * Appends at the tail of the device's queue, or starts the queue when it is empty; a frame
	 * whose device has no sync node is not queued.
	 */
	private static void addFrameToVideoQueue(Frame videoFrame) {
		Video_Queue_Tag vdo_queue_tail_Tag=null, vdo_queue_node;
		DeviceSyncInfo deviceSyncInfo_node, deviceSyncInfo_node_ptr ;
		
		deviceSyncInfo_node = null;
		syncInfo_list_Lock.lock();
		deviceSyncInfo_node_ptr = m_devSync_head;
		while((deviceSyncInfo_node_ptr != null)) {
			if (deviceSyncInfo_node_ptr.m_dev_name.equals(videoFrame.m_devName)) {
				deviceSyncInfo_node = deviceSyncInfo_node_ptr;
				break;
			}
			deviceSyncInfo_node_ptr = deviceSyncInfo_node_ptr.next;
		}
		
		if (deviceSyncInfo_node != null) {
			vdo_queue_tail_Tag = deviceSyncInfo_node.vdo_queue;			
			while ((vdo_queue_tail_Tag != null) && (vdo_queue_tail_Tag.next != null))
				vdo_queue_tail_Tag = vdo_queue_tail_Tag.next;
			
			if (vdo_queue_tail_Tag == null) {
				vdo_queue_tail_Tag = new Video_Queue_Tag();
				vdo_queue_tail_Tag.frame = videoFrame; 
				deviceSyncInfo_node.vdo_queue = vdo_queue_tail_Tag;
			} else {
				vdo_queue_node = new Video_Queue_Tag();
				vdo_queue_tail_Tag.next = vdo_queue_node;	
				vdo_queue_tail_Tag.next.frame = videoFrame;
			}
		}
		syncInfo_list_Lock.unlock();
		
	}
	
	/**
	 * Used for deleting the video frame from video queue.
	 * @param videoFrame - Video frame which you want to delete from video queue. 
	 */
	public static void deleteFrameFromVideoQueue(Frame videoFrame) {
		// The device is found by name, and its queue node is matched by frame reference, not
		// equals.
		Video_Queue_Tag vdo_queue_Tag, vdo_queue_next_head_Tag, vdo_queue_node;
		DeviceSyncInfo deviceSyncInfo_node = null, deviceSyncInfo_node_ptr;
		
		syncInfo_list_Lock.lock();
		deviceSyncInfo_node_ptr = m_devSync_head;
		while((deviceSyncInfo_node_ptr != null)) {
			if (deviceSyncInfo_node_ptr.m_dev_name.equals(videoFrame.m_devName)) {
				deviceSyncInfo_node = deviceSyncInfo_node_ptr;
				break;
			}
			deviceSyncInfo_node_ptr = deviceSyncInfo_node_ptr.next;
		}
				
		if (deviceSyncInfo_node != null) {
			vdo_queue_next_head_Tag = deviceSyncInfo_node.vdo_queue;
			vdo_queue_node = deviceSyncInfo_node.vdo_queue;
			while (vdo_queue_node != null) {
				vdo_queue_Tag = vdo_queue_node;
				if (vdo_queue_Tag.frame == videoFrame) {
					// A match at the head advances the head; a match further on clears the head's
					// next link, which drops every node after the head.
					if (vdo_queue_Tag == vdo_queue_next_head_Tag) {
						deviceSyncInfo_node.vdo_queue = deviceSyncInfo_node.vdo_queue.next;
					} else {
						deviceSyncInfo_node.vdo_queue.next = null;
					}
					break;
				}
				vdo_queue_node = vdo_queue_node.next;
			}
		}
		syncInfo_list_Lock.unlock();
	}
	
	/**
	 * Removes the first entry that is this exact frame object; a frame that is absent is ignored.
	 */
	public static void deleteFrameFromGlobalVideoQueue(Frame videoFrame){
		int i, nCount;
		
		if(m_video_list != null){
			synchronized(m_video_list){
				nCount = m_video_list.size();
				for(i=0; i< nCount; i++){
					if(m_video_list.get(i) == videoFrame){
						m_video_list.remove(i);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Scans from the end and inserts after the first entry that is no later or comes from the same
	 * device, so a new frame always lands after its device's earlier frames. Example: [A 10, B 20]
	 * plus C 15 gives [A 10, C 15, B 20], while plus A 5 gives [A 10, A 5, B 20].
	 */
	private static void addFrameToGlobalVideoQueue(Frame videoFrame) {
		int i, nCount;
		boolean insertToQueue = false;
		
		if(m_video_list != null){
			synchronized(m_video_list){
				nCount = m_video_list.size();
				for(i=nCount-1; i>=0; i--){
					if((m_video_list.get(i).m_vsync_time <= videoFrame.m_vsync_time) ||
						(m_video_list.get(i).m_devName.equals(videoFrame.m_devName))){
						m_video_list.add(i+1, videoFrame);
						insertToQueue = true;
						break;
					}// end if
				}// end for
				
				// This is reached when every entry is later and from another device, or when the
				// list is empty.
				if(!insertToQueue)
					m_video_list.add(0, videoFrame);
			}
		}
	}
	
	/**
	 * Empties the global list; the worker calls it as it exits.
	 */
	public static void removeGlobalVideoQueueFrame(){
		if(m_video_list != null){
			synchronized(m_video_list){
				m_video_list.clear();
			}// end of sync
		}			
	}
	
	/**
	 * Indices of the device's frames are gathered first, then their frames are removed from the
	 * highest index down.
	 */
	private static void removeGlobalVideoQueue(String dev_name){
		int i;
		Frame frame;
		ArrayList<Integer> frameIndexList;
		int allNumOfFrame = 0;
		
		if(m_video_list != null){
			frameIndexList = new ArrayList<Integer>();
			
			synchronized(m_video_list){
				allNumOfFrame = m_video_list.size();
				
				for(i=0; i< allNumOfFrame; i++){
					frame = m_video_list.get(i);
					if(dev_name.equals(frame.m_devName)){
						frameIndexList.add(i);
					}
				}
				
				for(i=frameIndexList.size()-1; i>= 0; i--){
					m_video_list.remove(m_video_list.get(frameIndexList.get(i)));
				}
			}// end of sync
			
			frameIndexList.clear();
		}	
	}
	
	/**
	 * Peeks without removing; the worker removes the frame only after handing it on.
	 */
	public static Frame getFirstFrameFromGlobalVideoQueue(){
		Frame frame;
		
		if(m_video_list == null)
			frame = null;
		else{
			synchronized(m_video_list){
				if(m_video_list.size()>0)
					frame = m_video_list.get(0);
				else
					frame = null;
			}// end of sync
		}
		
		return frame;
	}
	
	/**
	 * Looks up the device and waits in 1 ms sleeps while its queue holds MAX_VIDEO_QUEUE_SIZE
	 * frames. It then queues the frame unless the device was closed meanwhile.
	 */
	private static void updateDevListQueue(Frame videoFrame) {
		DeviceSyncInfo deviceSyncInfo_node_ptr, deviceSyncInfo_node = null;
		
		syncInfo_list_Lock.lock();
		deviceSyncInfo_node_ptr = m_devSync_head;
		while((deviceSyncInfo_node_ptr != null)) {
			if (deviceSyncInfo_node_ptr.m_dev_name.equals(videoFrame.m_devName)) {
				deviceSyncInfo_node = deviceSyncInfo_node_ptr;
				break;
			}
			deviceSyncInfo_node_ptr = deviceSyncInfo_node_ptr.next;
		}
		// The lock is released before waiting, so deleteFrameFromVideoQueue on the worker can take
		// it and free a slot.
		syncInfo_list_Lock.unlock();
		
		//Block until video queue is available for further addition
		while ((getVideoQueueSize(deviceSyncInfo_node) == MAX_VIDEO_QUEUE_SIZE) &&
				!deviceSyncInfo_node.m_isClose) {
			try {				
				Thread.sleep(1); 
			} catch (InterruptedException e) {
				// An interrupt does not end the wait; the loop checks again.
				e.printStackTrace();
			}
		}
		
		// An m_isClose flag set by removeDeviceFromVSyncList during the wait keeps the frame out
		// of both queues.
		if ((deviceSyncInfo_node != null) && !deviceSyncInfo_node.m_isClose) {
			addFrameToVideoQueue(videoFrame);
			addFrameToGlobalVideoQueue(videoFrame);
		} 
	}

	/**
	 * Unlinks the first sync node with this name, if any.
	 */
	private static void removeSyncDeviceInfoNode(String dev_name) {
		DeviceSyncInfo deviceSyncInfo_node;
		
		syncInfo_list_Lock.lock();
		deviceSyncInfo_node = m_devSync_head;
		while((deviceSyncInfo_node != null)) {
			if (deviceSyncInfo_node.m_dev_name.equals(dev_name)) break;
			deviceSyncInfo_node = deviceSyncInfo_node.next;
		}
		
		if (deviceSyncInfo_node != null) {
			DEL_FROM_LIST(deviceSyncInfo_node);	
		}
		syncInfo_list_Lock.unlock();
	}

	/**
	 * Unlinks the first device-list node with this name, if any.
	 */
	private static void removeDevNode(String dev_name) {
		Device_List_Tag devList_node;
		
		g_dev_list_Lock.lock();
		devList_node = m_devList_head;
		while((devList_node != null)) {
			if (devList_node.m_dev_name.equals(dev_name)) break;
			devList_node = devList_node.next;
		}
		
		if (devList_node != null) {
			DEL_FROM_LIST(devList_node);	
		}
		g_dev_list_Lock.unlock();
	}
	
	/**
	 * Takes no lock; the caller must hold syncInfo_list_Lock, as removeDeviceFromVSyncList does.
	 */
	private static DeviceSyncInfo findDeviceInfo(String dev_name) {
		DeviceSyncInfo deviceSyncInfo_node_ptr = null;
		boolean nFound = false;
		
		deviceSyncInfo_node_ptr = m_devSync_head;
		while((deviceSyncInfo_node_ptr != null)) {
			if (deviceSyncInfo_node_ptr.m_dev_name.equals(dev_name)) {
				nFound = true;
				break;
			}
			
			deviceSyncInfo_node_ptr = deviceSyncInfo_node_ptr.next;
		}
		if (!nFound) deviceSyncInfo_node_ptr = null;
		
		return deviceSyncInfo_node_ptr;
	}

	/**
	 * Per-frame entry point; it may block while this device's queue is full.
	 */
	public static void putVideoData(Frame videoFrame) {
		int ret  = updateDevListData(videoFrame);
		
		if (ret >= 0) {
			updateDevListQueue(videoFrame);
		}
	}

	/**
	 * Clears the device's state and marks it closed under the sync lock first, so a producer
	 * waiting in updateDevListQueue stops without queuing. It then removes the device's frames
	 * from the global list and unlinks both its nodes.
	 */
	public static void removeDeviceFromVSyncList(String dev_name) {
		DeviceSyncInfo deviceSyncInfo_node_ptr;
		
		syncInfo_list_Lock.lock(); 
		deviceSyncInfo_node_ptr = findDeviceInfo(dev_name);
		if (deviceSyncInfo_node_ptr == null) {
			syncInfo_list_Lock.unlock();
			return;
		}
		
		deviceSyncInfo_node_ptr.vdo_queue = null;
		deviceSyncInfo_node_ptr.m_isClose = true;
		deviceSyncInfo_node_ptr.m_last_time = 0;
		deviceSyncInfo_node_ptr.m_offset = 0;
		
		syncInfo_list_Lock.unlock();
		removeGlobalVideoQueue(dev_name);
		removeDevNode(dev_name);
		// Once this node is gone, the next sync node, if any, becomes the reference for offsets.
		removeSyncDeviceInfoNode(dev_name);
	}
	
	/**
	 * Only flags the worker and drops the reference, without waiting; the worker clears the global
	 * list itself as it exits.
	 */
	public static void stopPutVideo(){
		Log.i("stopPutVideo", "****stopPutVideo");
		if(videoSyncPutVideoToQueue != null){
			videoSyncPutVideoToQueue.stopPutVideo();
			videoSyncPutVideoToQueue = null;
		}
	}
}
