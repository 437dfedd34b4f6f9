/*
 * Share-memory id and length plus a nested record created at construction.
 */
package velvitro.tw.com.auviss;

class VtAddShareMemTag {
	int share_mem_id;
	NetworkEx_Tag networkEx_data;
	int length;
	
	VtAddShareMemTag()
	{
		networkEx_data = new NetworkEx_Tag();
	}

} // VtAddShareMemTag
