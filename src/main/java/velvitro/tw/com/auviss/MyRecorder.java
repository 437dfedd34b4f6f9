package velvitro.tw.com.auviss;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Microphone thread for talking to a device: records mono 16-bit PCM at 8000 Hz and hands every
 * full 4096-byte block (2048 samples, which the encoder turns into one 1024-byte ADPCM packet) to
 * MapCtrl.SendAudioToNetwork, until free() is called.
 */
class MyRecorder extends Thread
{  
    /**
     * A boxed Boolean, so it starts null rather than false.
     */
    Boolean running;    

    static final int SAMPLE_RATE = 8000;
    static final int PCM_BLOCK_LENGTH = 4096;

    public synchronized void free()
    {
        running = false;
    }

    private synchronized boolean isRunning()
    {
        return Boolean.TRUE.equals(running);
    }

    /**
     * The AudioRecord lives only inside run, so it is made, stopped and released on this thread.
     * Without the microphone (no permission or busy) the thread ends without sending.
     */
    public void run()
    {
        byte[] buffer = new byte[PCM_BLOCK_LENGTH];
        int filled = 0;
        int read_length;
        int min_buffer_size = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(min_buffer_size, PCM_BLOCK_LENGTH * 2));

        if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
        {
            recorder.release();
            return;
        }
        recorder.startRecording();
        while (isRunning())
        {
            read_length = recorder.read(buffer, filled, PCM_BLOCK_LENGTH - filled);
            // A negative length is an error code; reading again would return it at once.
            if (read_length < 0)
                break;
            filled += read_length;
            // SendAudioToNetwork encodes the whole array, so only full blocks are sent.
            if (filled == PCM_BLOCK_LENGTH)
            {
                MapCtrl.SendAudioToNetwork(buffer, filled);
                filled = 0;
            }
        }
        recorder.stop();
        recorder.release();
    }
}
