/*
 * A count plus room for 64 ids; 260 equals 4 + 64 × 4.
 */
package velvitro.tw.com.auviss;

class VtGetAddShareMemsTag {
	int counts;
	int VtGetAddShareMemsTag_Size = 260;
	int[] share_mem_id; /*share memory id*/
	
	VtGetAddShareMemsTag()
	{
		share_mem_id = new int[64];
	}

} // VtGetAddShareMemsTag
