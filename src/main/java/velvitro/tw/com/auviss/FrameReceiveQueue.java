/*
 * Provides static bounded queues that threads share for received video and audio frames; each
 * holds at most 20 entries, after which put blocks and offer returns false.
 */
package velvitro.tw.com.auviss;

import java.util.concurrent.ArrayBlockingQueue;

public class FrameReceiveQueue
{
	static final int MAX_VIDEO_QUEUE_SIZE = 20;
	static final int MAX_AUDIO_QUEUE_SIZE = 20;
	static ArrayBlockingQueue<Frame> m_videoQueue = new ArrayBlockingQueue<Frame>(MAX_VIDEO_QUEUE_SIZE);
	static ArrayBlockingQueue<AudioFrame> m_audioQueue = new ArrayBlockingQueue<AudioFrame>(MAX_AUDIO_QUEUE_SIZE);
	
}
