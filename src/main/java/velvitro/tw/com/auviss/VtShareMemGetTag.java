/*
 * A one-field holder for a shared-memory id; it has no behaviour of its own.
 */
package velvitro.tw.com.auviss;

class VtShareMemGetTag {
    int share_mem_id;
}
