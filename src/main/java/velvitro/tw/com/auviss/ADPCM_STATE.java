package velvitro.tw.com.auviss;

class ADPCM_STATE 
{
	/**
	 * Each field is a one-element array, so code holding the array sees values written elsewhere;
	 * Init zeroes all of them.
	 */
	short[] valprev=new short[1];
	short[] index=new short[1];
	byte[] pad=new byte[1];				/* For alignment purpose's. */
	
	/* These variables are used to save state between fast pkt encode. */
	short[] EncodePrevPkt_index =new short[1];
	short[] EncodePrevPkt_valpre=new short[1];
	
	ADPCM_STATE()
	{
		Init();
	}
	
	public void Init()
	{
		valprev[0]=0;
		index[0]=0;
		pad[0]=0;
		EncodePrevPkt_index[0] =0;
		EncodePrevPkt_valpre[0]=0;
	}

}
