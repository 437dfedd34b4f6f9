/*
 * Pairs an enable flag with a fixed 65-byte buffer.
 */
package velvitro.tw.com.auviss;

class TSync_Tag {
        boolean             isEnable ;      
        byte                TSP[] = new byte[65];
}
