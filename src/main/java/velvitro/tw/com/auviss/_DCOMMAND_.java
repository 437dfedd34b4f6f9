/*
 * Pairs an int id with an untyped payload, and init resets them to 0 and null.
 */
package velvitro.tw.com.auviss;

class _DCOMMAND_{
	int      d_id;
	Object	ptr;

	public void init(){
		d_id =0;
		ptr = null;
	};
};
