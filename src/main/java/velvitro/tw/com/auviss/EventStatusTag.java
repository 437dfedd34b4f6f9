/*
 * Holds five short status words: video loss, motion, AI, HDD, AO.
 */
package velvitro.tw.com.auviss;

class EventStatusTag{
    short wVLoss;
    short wMotion;
    short wAI;
    short wHDDStatus;
    short wAO;
};
