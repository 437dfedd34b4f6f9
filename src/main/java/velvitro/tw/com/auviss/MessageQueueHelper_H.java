/*
 * Names array positions 0, 1 and 2 for a name, a number and a value.
 */
package velvitro.tw.com.auviss;

public interface MessageQueueHelper_H {
	public final static int ARRAY_INDEX_PARENT_NAME = 0;
	public final static int ARRAY_INDEX_MAGIC_NO = 1;
	public final static int ARRAY_INDEX_VALUE = 2;
}
