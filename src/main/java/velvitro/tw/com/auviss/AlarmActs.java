/*
 * Holds sixteen ActionData records, each created by the constructor, so none start null.
 */
package velvitro.tw.com.auviss;

class AlarmActs 
{
	int	AlarmActs_Size=160;
	ActionData[] data=new ActionData[16];
	
	AlarmActs()
	{
		for (int i=0;i<16;i++)
			data[i]=new ActionData();
	}
}
