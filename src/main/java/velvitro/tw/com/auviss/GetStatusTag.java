/*
 * Holds a version number, a sub-version and a reserved byte, with no behavior.
 */
package velvitro.tw.com.auviss;

class GetStatusTag
{
	int version;
	byte reserved;
	byte sub_version;
}
