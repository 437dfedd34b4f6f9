/*
 * A log entry holding an int Time and a short Type, plus a reserved short.
 */
package velvitro.tw.com.auviss;

class _Log_ {
	int Time;
	short Type;
	short reserved;
}
