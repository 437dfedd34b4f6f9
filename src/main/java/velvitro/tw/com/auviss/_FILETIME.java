/*
 * Holds a time split into high and low parts, each kept in a long.
 */
package velvitro.tw.com.auviss;

class _FILETIME{
	long dwHighDateTime;
	long dwLowDateTime;
}
