/*
 * Builds a header record: the constructor calls Init, which fills all 28 reserved bytes with 0xff
 * and resets the nested ADPCM state.
 */
package velvitro.tw.com.auviss;

class ADPCM_HEADER_TAG 
{
	static final int BYTES_SIZE=32;
	byte[]				reserved=new byte[28];
	ADPCM_STATE		state=new ADPCM_STATE();
	ADPCM_HEADER_TAG()
	{
		Init();
	}
	
	public void Init()
	{
		for (int i=0;i<28;i++)
			reserved[i]=(byte) 0xff;
			
		state.Init();
	}
	
}
