/*
 * Holds thirty-two Camera_Tag entries, each built in the constructor, plus watermark, resolution
 * and compression bytes.
 */
package velvitro.tw.com.auviss;

class Cameras {
    int Cameras_Size = 884 + 8 + 8;
    Camera_Tag[] chs = new Camera_Tag[32];
    boolean bWatermark;
    byte byBestRes;
    byte byCompression;
    byte reserved;

    Cameras() {
        for (int i = 0; i < 32; i++)
           chs[i] = new Camera_Tag();
    }
};
