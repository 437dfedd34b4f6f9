/*
 * Bundles a period, a time value, a log-list entry and eight reserved ints.
 */
package velvitro.tw.com.auviss;

class VtOpenPlayback1Tag {
  int pb_period;
  my_tm tm_play; 
  _LOG_LIST_DATA_ lld;
  int[] reserved; // 8 reserved int
  
  VtOpenPlayback1Tag(){
	  reserved = new int[8];
	  lld = new _LOG_LIST_DATA_();
	  tm_play = new my_tm();
  }
    
}
