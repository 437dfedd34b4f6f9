/*
 * Plays 16-bit mono PCM from the shared FrameReceiveQueue.m_audioQueue through an AudioTrack on
 * its own thread. Producers queue AudioFrame objects and call Notify_Wakeup. run waits while the
 * queue is empty; otherwise it cuts each frame's bytes into 4096-byte writes. free clears
 * m_keep_running and wakes run, which then releases the track and drains the queue.
 */
package velvitro.tw.com.auviss;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class PCMAudioTrack extends Thread
{
	protected AudioTrack            Player;
	/**
	 * Set by free on another thread and read by the run loop.
	 */
	protected volatile boolean      m_keep_running = true;

	PCMAudioTrack(int sampleRate)
	{
		Player = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 8192, AudioTrack.MODE_STREAM);
	}
	
	private void dropFrames()
	{
		while (FrameReceiveQueue.m_audioQueue.size() > 0)
		{
			try
			{
				FrameReceiveQueue.m_audioQueue.take();
			}
			catch (InterruptedException ex)
			{
				// Do nothing.
			}
		}
	}
	
	public void free()
	{
		m_keep_running = false;
		// run holds the monitor until it waits, so this notify reaches a waiting thread. Otherwise
		// the loop sees m_keep_running false when it next checks it.
		Notify_Wakeup();
	}

	/**
	 * run keeps the monitor except while inside wait(), so the synchronized Notify_Wakeup cannot
	 * notify between the empty check and the wait.
	 */
	public synchronized void run()
	{
		int                    last_data_length = 0;
		final int              pcm_buffer_length = 4096;
		int						pcm_need_length = pcm_buffer_length - last_data_length;
		int						audio_consume_length = 0;

		byte[] buffer = new byte[pcm_buffer_length];
		AudioFrame audio_frame;
		
		Player.play();
		while (m_keep_running)
		{
			try
			{
				if (FrameReceiveQueue.m_audioQueue.size() == 0)
					this.wait();
				else
				{
					audio_frame = FrameReceiveQueue.m_audioQueue.take();
					audio_consume_length = 0;
					// Example: with 3000 bytes held, a 3000-byte frame adds 1096 bytes to complete
					// one write, and its last 1904 bytes stay in buffer for the next frame.
					pcm_need_length = pcm_buffer_length - last_data_length;
					// Write out every full PCM buffer; keep the remainder for the next frame
					while (audio_frame.m_buffer.length - audio_consume_length + last_data_length >=
							pcm_buffer_length)
					{
						System.arraycopy(audio_frame.m_buffer,
								audio_consume_length,
								buffer,
								last_data_length,
								pcm_need_length);
						
						Player.write(buffer, 0, buffer.length);
						
						audio_consume_length += pcm_need_length;
						last_data_length = 0;
						pcm_need_length = pcm_buffer_length;
					}
					
					System.arraycopy(audio_frame.m_buffer, audio_consume_length, buffer, last_data_length,
							audio_frame.m_buffer.length - audio_consume_length);
					last_data_length += audio_frame.m_buffer.length -audio_consume_length;
				}
			}
			catch (InterruptedException ex)
			{
				// Do nothing.
			}
		}
		Player.flush();
		Player.stop();
		Player.release();
		Player = null;
		dropFrames();
	}

	public synchronized void Notify_Wakeup()
	{
		this.notify();
	}

	public int getSampleRate() 
	{
		return Player.getSampleRate();
	}
}
