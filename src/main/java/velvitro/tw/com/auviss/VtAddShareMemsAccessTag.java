/*
 * Pairs a count with one share-memory record created in the constructor.
 */
package velvitro.tw.com.auviss;

class VtAddShareMemsAccessTag {
	 int counts;
	 VtAddShareMemTag mem;

	 VtAddShareMemsAccessTag()
	 {
		 mem = new VtAddShareMemTag();
	 }
}
