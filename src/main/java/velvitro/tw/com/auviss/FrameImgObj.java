/*
 * Pairs a decoded Android Bitmap with the name of the device it came from.
 */
package velvitro.tw.com.auviss;

import android.graphics.Bitmap;

class FrameImgObj
{
    String m_devName;
    Bitmap m_img;
}
