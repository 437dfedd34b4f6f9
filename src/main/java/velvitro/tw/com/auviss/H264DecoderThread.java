/*
 * Runs a background thread that takes video frames from the shared FrameReceiveQueue, decodes each
 * through a per-slot H264Decoder channel into one shared RGB_565 pixel array, and posts the
 * picture to the DeviceView as camera-title, bitmap and timer messages. Each of the 36 slots keeps
 * its own last encode size, video format, output dimensions and key-frame-wait flag, and a slot's
 * decoder is reinitialized when a frame's encode size or format changes. A counter of posted
 * messages, raised by each refresh and lowered by decreaseMsgFrameCount, throttles decoding.
 * free() sets the stop flag and wakes the thread, which then releases every decoder slot.
 */
package velvitro.tw.com.auviss;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Class H264DecoderThread.
 */
class H264DecoderThread extends Thread {

    /**
     * The Constant MAX_CH.
     */
    private static final int MAX_CH = 32;

    /**
     * The Constant MAX_VW.
     */
    private static final int MAX_VW = 36;

    /**
     * The maximum number of pixels of a decoded frame.
     */
    private static int MAX_FRAME_PIXEL = 480000;

    /**
     * The m_pixel.
     */
    private byte[] m_pixel = null;

    /**
     * The m_give_width.
     */
    private int[] m_give_width = null;

    /**
     * The m_give_height.
     */
    private int[] m_give_height = null;

    /**
     * The m_out_width.
     */
    private int[] m_out_width = null;

    /**
     * The m_out_height.
     */
    private int[] m_out_height = null;

    /**
     * The m_by enc size.
     */
    private byte[] m_byEncSize = null;

    /**
     * The m_video format.
     */
    Message_H.VideoFormat[] m_videoFormat = null;

    /**
     * The view.
     */
    private DeviceView m_view;

    /**
     * The m_buffer.
     */
    private ByteBuffer m_buffer;

    /**
     * The m_h264_stop requested.
     */
    volatile boolean m_h264_stopRequested;

    /**
     * The m_h264_stop updated.
     */
    volatile boolean m_h264_stopUpdated;

    /**
     * The update frame.
     */
    static volatile boolean updateframe = true;

    /**
     * The Constant UPDATE_FRAME_LOCK.
     */
    final static ReentrantLock UPDATE_FRAME_LOCK = new ReentrantLock();

    /**
     * The Constant notify_LOCK.
     */
    final static ReentrantLock notify_LOCK = new ReentrantLock();

    /**
     * The msg frame queue_lock
     */
    final static ReentrantLock msgFrameQueue_LOCK = new ReentrantLock();
    /**
     * The m_msg frame queue count
     */
    private int m_msgFrameQueueCount = 0;

    /**
     * The Need Wait Next Key Frame
     */
    private boolean[] m_need_wait_next_key_frame = null;

    /**
     * Multiple-device mode as seen on the last frame that got past the throttle and key-frame
     * checks; a change of mode clears every key-frame-wait flag.
     */
    private boolean m_last_multiple = false;

    /**
     * The Multiple Device
     */
    private boolean m_is_multiple = false;

    /**
     * The need decoder reset
     */
    boolean needDecoderReset = false;

    /**
     * Instantiates a new h264 decoder thread.
     *
     * @param view the view
     */
    public H264DecoderThread(DeviceView view) {

        // Per-slot arrays are indexed by channel number in single-device mode and by view position
        // in multiple-device mode, so both must stay below MAX_VW.
        m_videoFormat = new Message_H.VideoFormat[MAX_VW];
        m_byEncSize = new byte[MAX_VW];
        m_give_width = new int[MAX_VW];
        m_give_height = new int[MAX_VW];

        // One-element arrays act as out-parameters that DecoderNal fills with the size of the
        // picture it just wrote.
        m_out_height = new int[1];
        m_out_width = new int[1];

        // Each slot starts at 1x1, so its first decoder init and any bitmap built before a decode
        // get nonzero dimensions; an encode size of -1 makes the first frame with a real size
        // reinitialize the slot.
        for (int i = 0; i < MAX_VW; i++) {
            m_byEncSize[i] = -1;
            m_give_width[i] = 1;
            m_give_height[i] = 1;
        }

        m_out_width[0] = 0;
        m_out_height[0] = 0;

        m_h264_stopRequested = false;
        m_h264_stopUpdated = false;

        m_view = view;

        // MAX_FRAME_PIXEL is static, so this raises it for all later instances and never lowers
        // it. A 1280x720 screen (921600 pixels) raises it to 921600, while a 2560x1440 screen
        // (3686400) is capped at 2073600.
        if ((ActivityCommonAction.DM_WIDTH * ActivityCommonAction.DM_HEIGHT) > H264DecoderThread.MAX_FRAME_PIXEL) {
            if ((ActivityCommonAction.DM_WIDTH * ActivityCommonAction.DM_HEIGHT) > 2073600)// 1920 * 1080
                H264DecoderThread.MAX_FRAME_PIXEL = 2073600;
            else
                H264DecoderThread.MAX_FRAME_PIXEL = (ActivityCommonAction.DM_WIDTH * ActivityCommonAction.DM_HEIGHT);
        }
    }

    /**
     * Free.
     */
    public void free() {
        // The loop tests this flag on each pass, and the wakeup frees a thread parked in wait() on
        // an empty queue so it can see the flag and run its cleanup.
        m_h264_stopRequested = true;
        Notify_Wakeup();
    }

    /**
     * Stop update.
     */
    public void stopUpdate() {
        // While this is set, both refresh methods return at once, so frames are still decoded but
        // nothing is posted and the message counter is not raised.
        m_h264_stopUpdated = true;
    }

    /**
     * Start update.
     */
    public void startUpdate() {
        m_h264_stopUpdated = false;
    }

    /**
     * Checks if is_stop update.
     *
     * @return true, if updating is stopped
     */
    public boolean is_stopUpdate() {
        return m_h264_stopUpdated;
    }

    /**
     * Refresh_ multiple device
     */
    public void Refresh_MultipleDevice(int set_CH, int set_time, String set_camName, String set_devName, int position) {
        // Builds an RGB_565 bitmap from the decoded pixels using the view position's recorded
        // size. It then posts title (what 2) and image (what 1) messages carrying the channel as
        // arg1 and the position as arg2.
        if (m_h264_stopUpdated == true)
            return;

        // copyPixelsFromBuffer reads from the buffer's current position, so the buffer is rewound
        // before each copy; width*height*2 bytes must fit in m_pixel.
        m_buffer.position(0);

        FrameImgObj frameObj = new FrameImgObj();
        FrameCamTitleInfo frameInfo = new FrameCamTitleInfo();

        frameObj.m_devName = set_devName;
        frameObj.m_img = Bitmap.createBitmap(m_give_width[position], m_give_height[position], Bitmap.Config.RGB_565);
        frameObj.m_img.copyPixelsFromBuffer(m_buffer);

        frameInfo.m_devName = set_devName;
        frameInfo.m_camName = set_camName;

        // The count goes up before the messages are posted; run() skips frames while it is above
        // five, and decreaseMsgFrameCount lowers it.
        msgFrameQueue_LOCK.lock();
        {
            m_msgFrameQueueCount++;
        }
        msgFrameQueue_LOCK.unlock();

        // 2: camera title update
        m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(
                2, set_CH, position, frameInfo));

        // 1: frame image update
        m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(
                1, set_CH, position, frameObj));

        // The timer message carries the frame time as arg1, the position as arg2 and the device
        // name as obj.
        m_view.labelTimerHandler.sendMessage(m_view.labelTimerHandler.obtainMessage(
                0, set_time, position, set_devName));
    }

    /**
     * Refresh.
     */
    public void Refresh(int set_CH, int set_time, String set_camName, String set_devName) {
        // Unlike the multiple-device version, title and image messages carry 0 as arg2, and the
        // timer message carries the channel as arg2.
        if (m_h264_stopUpdated == true) return;

        m_buffer.position(0);

        FrameCamTitleInfo frameInfo = new FrameCamTitleInfo();
        frameInfo.m_devName = set_devName;
        frameInfo.m_camName = set_camName;

        FrameImgObj frameObj = new FrameImgObj();
        frameObj.m_devName = set_devName;
        frameObj.m_img = Bitmap.createBitmap(m_give_width[set_CH], m_give_height[set_CH], Bitmap.Config.RGB_565);
        frameObj.m_img.copyPixelsFromBuffer(m_buffer);

        msgFrameQueue_LOCK.lock();
        {
            m_msgFrameQueueCount++;
        }
        msgFrameQueue_LOCK.unlock();

        // 2: camera title update
        m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(
                2, set_CH, 0, frameInfo));

        // 1: frame image update
        m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(
                1, set_CH, 0, frameObj));

        m_view.labelTimerHandler.sendMessage(m_view.labelTimerHandler.obtainMessage(
                0, set_time, set_CH, set_devName));
    }

    /* (non-Javadoc)
     *
     * @see java.lang.Thread#run() */
    @Override
    synchronized public void run() {
        // position is looked up for each frame only in multiple-device mode; in single-device mode
        // it keeps its last value and is not read.
        int position = 0;
        boolean isDecoderNal = false;
        // lastMDto1DState and DeInitCount track a switch from multiple-device to single-device
        // view, so the channel decoder can be reset twice and display held until a key frame
        // follows.
        boolean lastMDto1DState = false;
        int DeInitCount = 0;
        int AfterDecodeStatus = 0;
        {
            System.gc();// 提早執行 Garbage Collector, 以回收記憶體空間
    		/*記憶體配置初始化,Decoder初始化*/
            m_pixel = new byte[MAX_FRAME_PIXEL * 2]; // RGB_565 雙位元空間, let us to show bitmap;
            m_buffer = ByteBuffer.wrap(m_pixel);
            // Frames queued before the decoder exists are discarded.
            DropFrames();
            H264Decoder.Init(); //解碼記憶體初始化

            m_need_wait_next_key_frame = new boolean[MAX_VW];
            for (int i = 0; i < MAX_VW; i++) {
                H264Decoder.InitDecoder(m_give_width[i], m_give_height[i], i); //解碼Channel初始化
                m_need_wait_next_key_frame[i] = false;
            }
            Log.i("H264Decoder", "=== H264Decoder run === FrameReceiveQueue.m_videoQueue.size()=" + FrameReceiveQueue.m_videoQueue.size());
        }
        // run() is synchronized, so it holds this object's monitor for the whole loop and gives it
        // up only inside wait().
        while (m_h264_stopRequested == false) {
            try {
                // The thread sleeps until Notify_Wakeup calls notify(), then rechecks the stop
                // flag and the queue before taking anything.
                if (FrameReceiveQueue.m_videoQueue.size() == 0) {
                    wait();
                    continue;
                }
                Frame frame = FrameReceiveQueue.m_videoQueue.take();
                int set_CH = frame.m_ch;
                int set_time = frame.m_nowTime;
                String set_camName = frame.m_camName;
                String set_devName = frame.m_devName;
                byte byFrameType = frame.m_byFrameType;

                // A frame whose channel lies outside 0..35 is consumed without decoding.
                if ((set_CH >= 0) && (set_CH < MAX_VW)) {
                    m_is_multiple = DeviceView.isMultipleDevice;
                    if (m_is_multiple) {
                        // A negative position means the device and channel have no place on
                        // screen, so the frame is dropped.
                        position = m_view.searchPosition(set_devName, set_CH);
                        if (position < 0)
                            continue;
                    }

                    if (m_last_multiple != m_is_multiple) {
                        for (int k = 0; k < m_need_wait_next_key_frame.length; k++)
                            m_need_wait_next_key_frame[k] = false;
                    }

                    msgFrameQueue_LOCK.lock();
                    {
                        // With more than five posted frames still pending, this frame is dropped
                        // and its slot must wait for a key frame. Inter frames decoded after a gap
                        // would lack their reference picture.
                        if (m_msgFrameQueueCount > 5) {
                            if (m_is_multiple)
                                m_need_wait_next_key_frame[position] = true;
                            else
                                m_need_wait_next_key_frame[set_CH] = true;

                            this.sleep(0);

                            // The lock is released separately on each branch because continue
                            // leaves the block before the else.
                            msgFrameQueue_LOCK.unlock();

                            continue;
                        } else {
                            msgFrameQueue_LOCK.unlock();
                        }
                    }

                    // While a slot waits, only a frame of type 1 clears the flag and goes on to
                    // decoding; every other frame is skipped.
                    if ((m_is_multiple == false && m_need_wait_next_key_frame[set_CH]) ||
                            (m_is_multiple == true && m_need_wait_next_key_frame[position])) {
                        // 1: key frame
                        if (byFrameType != 1) {
                            this.sleep(0);
                            continue;
                        }
                        if (m_is_multiple)
                            m_need_wait_next_key_frame[position] = false;
                        else
                            m_need_wait_next_key_frame[set_CH] = false;
                    }

                    m_last_multiple = m_is_multiple;

                    // While the view has stopped updating, frames are taken off the queue but not
                    // decoded.
                    if (!m_view.stopUpdateView) {
                        if (m_is_multiple) {
                            if (position != -1) {
                                // A change in encode size or video format makes this position's
                                // decoder restart with its recorded dimensions.
                                if ((frame.m_byEncSize != m_byEncSize[position]) || (frame.m_videoFormat != m_videoFormat[position])) {
                                    //此Channel為不同大小的影片
                                    H264Decoder.UninitDecoder(position); //解碼Channel確定不使用
                                    H264Decoder.InitDecoder(m_give_width[position], m_give_height[position], position); //解碼Channel重新初始化
                                    m_byEncSize[position] = frame.m_byEncSize;
                                    m_videoFormat[position] = frame.m_videoFormat;
                                }
                                // DecoderNal writes pixels into m_pixel and the picture size into
                                // the out arrays. It is given the screen frame size and whether
                                // exactly one split view is shown, and its status is kept for the
                                // display check below.
                                AfterDecodeStatus = H264Decoder.DecoderNal(frame.m_ch_buffer, frame.m_bytesRead, m_pixel, m_out_width, m_out_height, position, m_view.getFrameScreenWidth(), m_view.getFrameScreenHeight(), m_view.getCurrentSplitViewCount() == 1);
                            }
                            // isDecoderNal is cleared here and set only by the single-device
                            // branch.
                            isDecoderNal = false;
                            DeInitCount = 0;
                        } else if (DeviceView.dvr_Btn_title.equals(frame.m_devName)) {
                            // Single-device decoding happens only for frames whose device name
                            // equals DeviceView.dvr_Btn_title. During a multiple-to-single switch
                            // the channel is reset on the first frame (DeInitCount 0, previous
                            // state false) and again on the next (DeInitCount 1, previous state
                            // true), making two resets in all.
                            if ((frame.m_byEncSize != m_byEncSize[set_CH]) ||
                                    (frame.m_videoFormat != m_videoFormat[set_CH]) ||
                                    (m_view.m_is_MD_to_1D && !lastMDto1DState && DeInitCount == 0) ||
                                    (m_view.m_is_MD_to_1D && lastMDto1DState && DeInitCount < 2)
                                    ) {
                                //此Channel為不同大小的影片
                                H264Decoder.UninitDecoder(set_CH); //解碼Channel確定不使用
                                H264Decoder.InitDecoder(m_give_width[set_CH], m_give_height[set_CH], set_CH); //解碼Channel重新初始化
                                m_byEncSize[set_CH] = frame.m_byEncSize;
                                m_videoFormat[set_CH] = frame.m_videoFormat;
                                DeInitCount += 1;
                            }
                            AfterDecodeStatus = H264Decoder.DecoderNal(frame.m_ch_buffer, frame.m_bytesRead, m_pixel, m_out_width, m_out_height, set_CH, m_view.getFrameScreenWidth(), m_view.getFrameScreenHeight(), m_view.getCurrentSplitViewCount() == 1);

                            // During the switch a frame is marked for display only after both
                            // resets, when a key frame arrives; outside the switch every frame is
                            // marked. The mark then stays set until a multiple-device frame clears
                            // it.
                            if ((m_view.m_is_MD_to_1D && byFrameType == 1 && DeInitCount >= 2) ||
                                    !m_view.m_is_MD_to_1D)
                                isDecoderNal = true;

                            lastMDto1DState = m_view.m_is_MD_to_1D;
                        }

                        // A positive status with nonzero output size is taken as a finished
                        // picture.
                        if (AfterDecodeStatus > 0 && m_out_width[0] != 0 && m_out_height[0] != 0) {
                            if (!m_is_multiple && DeviceView.dvr_Btn_title.equals(frame.m_devName) && isDecoderNal) {
                                // The recorded size follows the decoder's output, so the bitmap
                                // built in Refresh matches the pixels just written; a 704x480
                                // picture replaces the initial 1x1.
                                if (m_out_width[0] != m_give_width[set_CH] || m_out_height[0] != m_give_height[set_CH]) {
                                    m_give_width[set_CH] = m_out_width[0];
                                    m_give_height[set_CH] = m_out_height[0];
                                }

                                Refresh(set_CH, set_time, set_camName, set_devName);
                            } else if (m_is_multiple) {
                                if (position != -1) {
                                    if (m_out_width[0] != m_give_width[position] || m_out_height[0] != m_give_height[position]) {
                                        m_give_width[position] = m_out_width[0];
                                        m_give_height[position] = m_out_height[0];
                                    }

                                    Refresh_MultipleDevice(set_CH, set_time, set_camName, set_devName, position);
                                } else {
                                    // When no bitmap is posted, updateframe is set under its lock
                                    // instead.
                                    UPDATE_FRAME_LOCK.lock();
                                    updateframe = true;
                                    UPDATE_FRAME_LOCK.unlock();
                                }
                            } else {
                                UPDATE_FRAME_LOCK.lock();
                                updateframe = true;
                                UPDATE_FRAME_LOCK.unlock();
                            }
                        }
                    }//end of stopUpdateView
                }
            }
            catch (InterruptedException e) {
                // An interrupt is only logged and the loop goes on, so only the stop flag ends the
                // thread.
                Log.i("H264Decoder", e.getStackTrace() + " - " + e.getMessage());
            }
        }

        {

            // Cleanup runs once the stop flag is seen. It releases every slot and then the decoder
            // memory, discards queued frames and drops all buffers and the view reference.
            for (int i = 0; i < MAX_VW; i++) {
                H264Decoder.UninitDecoder(i); //解碼Channel確定不使用
                m_videoFormat[i] = null;
            }

            H264Decoder.Uninit(); //解碼記憶體解釋放
            DropFrames();

            m_byEncSize = null;
            m_give_height = null;
            m_give_width = null;
            m_out_height = null;
            m_out_width = null;
            m_pixel = null;
            m_videoFormat = null;
            m_view = null;
            m_buffer = null;

            // The counter is cleared under the same lock that the refresh methods and
            // decreaseMsgFrameCount use.
            msgFrameQueue_LOCK.lock();
            {
                m_msgFrameQueueCount = 0;
            }
            msgFrameQueue_LOCK.unlock();

            m_need_wait_next_key_frame = null;

            Log.i("H264Decoder", "=== H264Decoder Stop === FrameReceiveQueue.m_videoQueue.size()=" + FrameReceiveQueue.m_videoQueue.size());
        }
    }

    /**
     * Reset all channel decoders.
     */
    public void ResetAllChannel_Decoder() {
        // Every slot is torn down and reinitialized with its recorded dimensions, the whole pass
        // runs twice, and then needDecoderReset is cleared.
        for (int tempNum = 0; tempNum < 2; tempNum++) {
            for (int i = 0; i < MAX_VW; i++) {
                H264Decoder.UninitDecoder(i); //解碼Channel確定不使用
                H264Decoder.InitDecoder(m_give_width[i], m_give_height[i], i); //解碼Channel重新初始化
            }
        }
        needDecoderReset = false;
    }

    /**
     * Drop frames.
     */
    public void DropFrames() {
        // The queue is a static shared by every instance, so this discards all pending frames for
        // every reader.
        FrameReceiveQueue.m_videoQueue.clear();
    }

    /**
     * Notify_ wakeup.
     */
    synchronized public void Notify_Wakeup() {
        // Because run() holds the monitor except inside wait(), this method can enter only while
        // the decoder thread waits or is not running. The WAITING check skips notify when the
        // thread is not parked.
        notify_LOCK.lock();
        {
            if (getState().equals(Thread.State.WAITING)) {
                notify();
            }
        }
        notify_LOCK.unlock();
    }

    /**
     * Wait.
     */
    synchronized public void Wait() {
        // Blocks the caller on this object's monitor until notified; while run() holds the
        // monitor, a call from another thread blocks on entry.
        try {
            wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowers the pending-message count, letting run() resume decoding once the count is back to
     * five or fewer.
     */
    public void decreaseMsgFrameCount()
    {
        msgFrameQueue_LOCK.lock();
        {
            m_msgFrameQueueCount--;
        }
        msgFrameQueue_LOCK.unlock();
    }
}
