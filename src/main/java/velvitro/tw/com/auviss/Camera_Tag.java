/*
 * Plain per-camera record of byte, flag and short settings plus a three-byte reserved array and a
 * nine-char strTitle buffer; it has no behavior, so callers fill fields directly.
 */
package velvitro.tw.com.auviss;

class Camera_Tag {
    byte nNormalIPS;
    byte nPreIPS;
    byte nAlarmIPS;
    byte nId;
    byte nCallDispEvent0;
    byte nCallDispDwell0;
    byte nHDSize;
    byte nCallDispEvent1;
    byte nCallDispDwell1;
    byte nSize;
    boolean bResolved;
    boolean bVLossAct;
    boolean bMotionAct;
    boolean bInstalled;
    short nPtzId;
    byte reserved[] = new byte[3];
    char strTitle[] = new char[9];
    boolean bCovered;
    byte nQuality;
    byte nAudioCh;
    byte nGroupId;
    byte nStandard;
    boolean bHD;
};
